package unnamed;

import java.util.Hashtable;

/**
 * Text scrollers kept by name. Each has an eight-short state, returned live by
 * {@link #getState(String)}: 0 left, 1 top, 2 width, 3 height of the visible area, 4 content
 * width, 5 vertical scroll offset, 6 horizontal scroll offset, 7 content height. Callers draw the
 * content shifted up by entry 5 and clipped to entries 0 to 3, and the bar with
 * {@link #draw(String, int, int, int)}.
 */
public final class ScrollBar {
   private static Hashtable states = new Hashtable();
   // scroller being dragged by the pointer, and the last pointer y
   private static String dragName;
   private static int dragY;
   private static long lastStepTime;

   /** Adds a scroller with an empty state; an existing one is kept. */
   public static void create(String name) {
      if (states.get(name) == null) {
         states.put(name, new short[8]);
      }
   }

   /** Adds a scroller (an existing one is replaced) showing the given area. */
   public static void create(String name, short[] bounds) {
      reset(name);
      setBounds(name, bounds);
   }

   /** Replaces a scroller by an empty one. */
   public static void reset(String name) {
      states.put(name, new short[8]);
   }

   public static void init(String name) {
      reset(name);
   }

   public static void clear(String name) {
      reset(name);
   }

   public static void remove(String name) {
      states.remove(name);
      if (name.equals(dragName)) {
         dragName = null;
      }
   }

   public static void dispose(String name) {
      remove(name);
   }

   public static void close(String name) {
      remove(name);
   }

   public static void record(String name) {
      remove(name);
   }

   /** Drops every scroller. */
   public static void clear() {
      states.clear();
      dragName = null;
   }

   public static void reset() {
      clear();
   }

   public static void resetAll() {
      clear();
   }

   public static void init() {
      clear();
   }

   /**
    * The live state of a scroller (see the class comment). An unknown name gives a new zero state
    * that is not kept.
    */
   public static short[] getState(String name) {
      short[] state = (short[])states.get(name);
      return state == null ? new short[8] : state;
   }

   public static short[] getValues(String name) {
      return getState(name);
   }

   public static short[] getCounts(String name) {
      return getState(name);
   }

   public static short[] getMetrics(String name) {
      return getState(name);
   }

   public static short[] getBounds(String name) {
      return getState(name);
   }

   public static short[] getRange(String name) {
      return getState(name);
   }

   public static short[] getSizes(String name) {
      return getState(name);
   }

   public static short[] bounds(String name) {
      return getState(name);
   }

   /** Sets the visible area (left, top, width, height), adding the scroller if needed. */
   public static void setBounds(String name, short[] bounds) {
      create(name);
      short[] state = getState(name);

      for(int i = 0; i < 4 && i < bounds.length; ++i) {
         state[i] = bounds[i];
      }

      clamp(state);
   }

   public static void setRect(String name, short[] bounds) {
      setBounds(name, bounds);
   }

   public static void setViewport(String name, short[] bounds) {
      setBounds(name, bounds);
   }

   public static void setValues(String name, short[] bounds) {
      setBounds(name, bounds);
   }

   /** Sets the content size, adding the scroller if needed; the offsets stay in range. */
   public static void setContentSize(String name, int width, int height) {
      create(name);
      short[] state = getState(name);
      state[4] = (short)width;
      state[7] = (short)height;
      clamp(state);
   }

   public static void setSize(String name, int width, int height) {
      setContentSize(name, width, height);
   }

   public static void setOffset(String name, int width, int height) {
      setContentSize(name, width, height);
   }

   public static void setPosition(String name, int width, int height) {
      setContentSize(name, width, height);
   }

   public static void setContent(String name, int width, int height) {
      setContentSize(name, width, height);
   }

   public static void setScroll(String name, int width, int height) {
      setContentSize(name, width, height);
   }

   private static void clamp(short[] state) {
      int maxY = state[7] - state[3];
      if (state[5] > maxY) {
         state[5] = (short)maxY;
      }

      if (state[5] < 0) {
         state[5] = 0;
      }

      int maxX = state[4] - state[2];
      if (state[6] > maxX) {
         state[6] = (short)maxX;
      }

      if (state[6] < 0) {
         state[6] = 0;
      }
   }

   /**
    * Scrolls with the up and down keys (mode bit 1) and by dragging inside the visible area (mode
    * bit 2). Returns 1 when up is pressed at the top, 2 when down is pressed at the end (or with
    * nothing to scroll), otherwise 0. A held key keeps scrolling every 80 ms.
    */
   public static int handleInput(String name, int mode) {
      short[] state = (short[])states.get(name);
      if (state == null) {
         return 0;
      }

      long now = DeviceInfo.getTime();
      int step = Canvas2.getFontHeight();
      int maxY = state[7] - state[3];
      if ((mode & 1) == 1) {
         if (InputState.isPressed(1)) {
            InputState.clear();
            lastStepTime = now;
            if (state[5] <= 0) {
               return 1;
            }

            state[5] = (short)(state[5] - step);
            clamp(state);
            return 0;
         }

         if (InputState.isPressed(2)) {
            InputState.clear();
            lastStepTime = now;
            if (state[5] >= maxY) {
               return 2;
            }

            state[5] = (short)(state[5] + step);
            clamp(state);
            return 0;
         }

         if (now - lastStepTime >= 80L) {
            if (InputState.isHeld(1) && state[5] > 0) {
               lastStepTime = now;
               state[5] = (short)(state[5] - step / 2);
               clamp(state);
               return 0;
            }

            if (InputState.isHeld(2) && state[5] < maxY) {
               lastStepTime = now;
               state[5] = (short)(state[5] + step / 2);
               clamp(state);
               return 0;
            }
         }
      }

      if ((mode & 2) == 2) {
         int pointerY = InputState.getPointerY();
         if (InputState.getPointerX() == -1) {
            if (name.equals(dragName)) {
               dragName = null;
            }
         } else if (name.equals(dragName)) {
            state[5] = (short)(state[5] + dragY - pointerY);
            dragY = pointerY;
            clamp(state);
         } else if (InputState.isPointerIn(1, state[0], state[1], state[2], state[3])) {
            dragName = name;
            dragY = pointerY;
         }
      }

      return 0;
   }

   public static int update(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int step(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int pollStep(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int getMode(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int handleKeys(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int scroll(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int show(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int setState(String name, int mode) {
      return handleInput(name, mode);
   }

   /**
    * Draws the vertical bar of a scroller at x, y with the given length; nothing is drawn while
    * the content fits.
    */
   public static void draw(String name, int x, int y, int height) {
      short[] state = (short[])states.get(name);
      if (state != null && state[7] > state[3]) {
         TipPanel.drawBar(x, y, height, state[7] - state[3], state[5]);
      }
   }

   public static void drawScrollBar(String name, int x, int y, int height) {
      draw(name, x, y, height);
   }

   public static void drawScrollbar(String name, int x, int y, int height) {
      draw(name, x, y, height);
   }

   public static void drawBar(String name, int x, int y, int height) {
      draw(name, x, y, height);
   }

   public static void setBounds(String name, int x, int y, int height) {
      draw(name, x, y, height);
   }

   public static void setPosition(String name, int x, int y, int height) {
      draw(name, x, y, height);
   }

   public static void setViewport(String name, int x, int y, int height) {
      draw(name, x, y, height);
   }

   // ---------------------------------------------------------------- text panel

   private static int textStyle;
   private static long countryId = -1L;

   /** Opens a scrolling text in the dialog panel; it closes when update() gives 0. */
   public static void show(String text) {
      DialogPanel.show(text, (short)(textStyle == 0 ? -1 : textStyle), null);
   }

   /** -1 while the text panel is open, 0 once it was closed. */
   public static int update() {
      return DialogPanel.update();
   }

   /** Title image id of the next text shown; 0 for none. */
   public static void setStyle(int style) {
      textStyle = style;
   }

   /** Remembers the country the text panel is about and shows its text when there is one. */
   public static void showCountry(long id, String text, int kind) {
      countryId = id;
      if (text != null) {
         show(text);
      }
   }
}
