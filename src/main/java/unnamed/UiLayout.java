package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Buttons and button layouts, both kept by name.
 * <p>
 * A button is defined once by name (style, normal and focused image, caption, width); its height
 * is the height of frame row {@code style} ({@link TipPanel#getFrameWidth(int)}). An input field
 * is a button of style 11 with a given width and height; its text is entered and drawn by the
 * callers.
 * <p>
 * A layout is a named set of placed buttons with one focus index. Buttons are placed at given
 * positions ({@link #place}) or, in a list layout with bounds ({@link #createList}), stacked in
 * equal rows inside the bounds ({@link #addItem}). {@link #handleInput} returns the name of the
 * button concerned followed by one digit: "2" when it was activated (fire key, or a pointer
 * tapped on it), "1" when the pointer touched it while the layout had no keys (focus moves into
 * this layout), "0" when nothing happened. Mode bit 1 enables keys (the layout has the focus),
 * bit 2 the pointer.
 */
public final class UiLayout {

   /** Narrowest dialog button; 50 on a 240-wide screen. */
   public static int baseOffset = 40 + 10 * DeviceInfo.getWidth() / 240;

   // button name -> {style, image, focused image, width, height, field (1/0), enabled (1/0)}
   private static Hashtable buttonSpecs = new Hashtable();
   private static Hashtable buttonTexts = new Hashtable();

   // layout name -> Layout
   private static Hashtable layouts = new Hashtable();

   private static final class Layout {
      Vector names = new Vector();
      // per entry: x, y
      Vector positions = new Vector();
      // x, y, width, height; null until set
      short[] bounds;
      byte focus;
      // arrows: left/right move the focus as well as up/down
      boolean allKeys = true;
      // entries are stacked in the bounds
      boolean list;
      // entry pressed by the pointer and not yet released, -1 for none
      int pressed = -1;
   }

   // ---------------------------------------------------------------- buttons

   /**
    * Defines (or redefines) a button. Style is the frame row it is drawn with, the images are the
    * normal and focused icons (negative for none) and text is the caption used when there is no
    * icon.
    */
   public static void define(String name, int style, int image, int focusImage, String text, int width) {
      short[] spec = new short[]{(short)style, (short)image, (short)focusImage, (short)width, (short)TipPanel.getFrameWidth(style), 0, 1};
      short[] old = (short[])buttonSpecs.get(name);
      if (old != null) {
         spec[6] = old[6];
      }

      buttonSpecs.put(name, spec);
      if (text != null) {
         buttonTexts.put(name, text);
      } else {
         buttonTexts.remove(name);
      }
   }

   /** Defines an input field of the given size. */
   public static void createField(String name, int width, int height) {
      define(name, 11, -1, -1, null, width);
      short[] spec = (short[])buttonSpecs.get(name);
      spec[4] = (short)height;
      spec[5] = 1;
   }

   public static void create(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void createButton(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void defineButton(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void addButton(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void add(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void draw(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void drawButton(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void drawButtonWithText(String name, int style, int image, int focusImage, String text, int width) {
      define(name, style, image, focusImage, text, width);
   }

   public static void createInput(String name, int width, int height) {
      createField(name, width, height);
   }

   public static void createInputBox(String name, int width, int height) {
      createField(name, width, height);
   }

   public static void drawButton(String name, int width, int height) {
      createField(name, width, height);
   }

   /** Width of a defined button, 0 for an unknown name. */
   public static int getWidth(String name) {
      short[] spec = (short[])buttonSpecs.get(name);
      return spec == null ? 0 : spec[3];
   }

   public static int getButtonWidth(String name) {
      return getWidth(name);
   }

   /** Height of a defined button, 0 for an unknown name. */
   public static int getHeight(String name) {
      short[] spec = (short[])buttonSpecs.get(name);
      return spec == null ? 0 : spec[4];
   }

   public static void setSize(String name, int width, int height) {
      short[] spec = (short[])buttonSpecs.get(name);
      if (spec != null) {
         spec[3] = (short)width;
         spec[4] = (short)height;
      }
   }

   public static void setText(String name, String text) {
      if (buttonSpecs.get(name) != null) {
         if (text != null) {
            buttonTexts.put(name, text);
         } else {
            buttonTexts.remove(name);
         }
      }
   }

   public static void setLabel(String name, String text) {
      setText(name, text);
   }

   /** Replaces the normal and focused icon of a button. */
   public static void setImages(String name, int image, int focusImage) {
      short[] spec = (short[])buttonSpecs.get(name);
      if (spec != null) {
         spec[1] = (short)image;
         spec[2] = (short)focusImage;
      }
   }

   public static void setIcons(String name, int image, int focusImage) {
      setImages(name, image, focusImage);
   }

   public static void drawButtonIcon(String name, int image, int focusImage) {
      setImages(name, image, focusImage);
   }

   /** A disabled button is drawn but can be neither focused by the pointer nor activated. */
   public static void setEnabledState(String name, boolean enabled) {
      short[] spec = (short[])buttonSpecs.get(name);
      if (spec != null) {
         spec[6] = (short)(enabled ? 1 : 0);
      }
   }

   // switches by number (the tutorial turns them on and off step by step)
   private static boolean[] switches = new boolean[128];

   /** Turns numbered switch id (0 to 127) on or off; see isEnabledState. */
   public static void setEnabledState(int id, boolean enabled) {
      if (id >= 0 && id < switches.length) {
         switches[id] = enabled;
      }
   }

   public static boolean isEnabledState(int id) {
      return id >= 0 && id < switches.length && switches[id];
   }

   /** Forgets one button definition. */
   public static void removeButton(String name) {
      buttonSpecs.remove(name);
      buttonTexts.remove(name);
   }

   public static void prepare(String name) {
      removeButton(name);
   }

   public static void setActive(String name) {
      removeButton(name);
   }

   /** Forgets every button and every layout. */
   public static void clear() {
      buttonSpecs.clear();
      buttonTexts.clear();
      layouts.clear();
   }

   public static void clearAll() {
      clear();
   }

   public static void clearButtons() {
      clear();
   }

   public static void release() {
      clear();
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

   // ---------------------------------------------------------------- layouts

   private static Layout get(String name) {
      return name == null ? null : (Layout)layouts.get(name);
   }

   /**
    * Adds an empty layout. Returns 0 when the layout is empty (just added, or started anew by
    * create(name, flag)), so the caller places its buttons, and 1 when it already has buttons.
    */
   public static int create(String name) {
      Layout layout = get(name);
      if (layout != null) {
         return layout.names.size() == 0 ? 0 : 1;
      }

      layouts.put(name, new Layout());
      return 0;
   }

   public static int createLayout(String name) {
      return create(name);
   }

   public static int createList(String name) {
      return create(name);
   }

   public static int open(String name) {
      return create(name);
   }

   public static int begin(String name) {
      return create(name);
   }

   public static int init(String name) {
      return create(name);
   }

   /**
    * Starts a layout anew: one of that name is dropped with its buttons, so the caller's "count is
    * 0" check places the buttons again with the current state. With allKeys false only up and down
    * move the focus, leaving left and right to other widgets (a tab strip, say). Returns 0.
    */
   public static int create(String name, boolean allKeys) {
      remove(name, true);
      create(name);
      get(name).allKeys = allKeys;
      return 0;
   }

   public static int createGroup(String name, boolean allKeys) {
      return create(name, allKeys);
   }

   public static int createDialog(String name, boolean allKeys) {
      return create(name, allKeys);
   }

   public static int setVisible(String name, boolean allKeys) {
      return create(name, allKeys);
   }

   public static int setOpen(String name, boolean allKeys) {
      return create(name, allKeys);
   }

   /** Drops a layout; the next create builds it anew. The button definitions are kept. */
   public static void remove(String name, boolean all) {
      if (name != null) {
         layouts.remove(name);
      }
   }

   public static void reset(String name, boolean all) {
      remove(name, all);
   }

   public static void clear(String name, boolean all) {
      remove(name, all);
   }

   public static void close(String name, boolean all) {
      remove(name, all);
   }

   public static void ackState(String name, boolean all) {
      remove(name, all);
   }

   public static void clearMenu(String name, boolean all) {
      remove(name, all);
   }

   public static void dispose(String name, boolean all) {
      remove(name, all);
   }

   public static void removeList(String name, boolean all) {
      remove(name, all);
   }

   public static void setEnabled(String name, boolean all) {
      remove(name, all);
   }

   public static void setFlag(String name, boolean all) {
      remove(name, all);
   }

   public static void resetGroup(String name, boolean all) {
      remove(name, all);
   }

   public static void resetLayout(String name, boolean all) {
      remove(name, all);
   }

   public static void clearButtons(String name) {
      remove(name, true);
   }

   /** Takes every button out of a layout (creating it if needed) and puts the focus on 0. */
   public static void clear(String name) {
      create(name);
      Layout layout = get(name);
      layout.names.removeAllElements();
      layout.positions.removeAllElements();
      layout.focus = 0;
      layout.pressed = -1;
   }

   public static void endGroup(String name) {
      clear(name);
   }

   /**
    * Adds a list layout whose items are stacked in the given bounds. Returns 0 when the layout is
    * empty (the caller adds its items) and 1 when it already has items (its bounds are then left
    * as they were).
    */
   public static int createList(String name, int x, int y, int width, int height) {
      if (create(name) != 0) {
         return 1;
      }

      setBounds(name, x, y, width, height);
      return 0;
   }

   public static int create(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   public static int createPanel(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   public static int open(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   public static int runMenu(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   public static int pickButton(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   public static int hitTest(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   public static int addButton(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   public static int place(String name, int x, int y, int width, int height) {
      return createList(name, x, y, width, height);
   }

   /** Sets the bounds of a layout (creating it if needed) and restacks its list items. */
   public static int setBounds(String name, int x, int y, int width, int height) {
      int result = create(name);
      Layout layout = get(name);
      layout.bounds = new short[]{(short)x, (short)y, (short)width, (short)height};
      layout.list = true;
      stack(layout);
      return result;
   }

   /** Sets one bound (0 x, 1 y, 2 width, 3 height) and restacks the list items. */
   public static void setBound(String name, int index, int value) {
      Layout layout = get(name);
      if (layout != null) {
         if (layout.bounds == null) {
            layout.bounds = getBounds(name);
         }

         layout.bounds[index] = (short)value;
         stack(layout);
      }
   }

   /**
    * The bounds of a layout. A layout placed button by button gets the rectangle around its
    * buttons. The array is live for a list layout.
    */
   public static short[] getBounds(String name) {
      Layout layout = get(name);
      if (layout == null) {
         return new short[4];
      } else if (layout.bounds != null) {
         return layout.bounds;
      } else {
         int left = 0;
         int top = 0;
         int right = 0;
         int bottom = 0;

         for(int i = 0; i < layout.names.size(); ++i) {
            short[] pos = (short[])layout.positions.elementAt(i);
            String button = (String)layout.names.elementAt(i);
            if (i == 0 || pos[0] < left) {
               left = pos[0];
            }

            if (i == 0 || pos[1] < top) {
               top = pos[1];
            }

            if (i == 0 || pos[0] + getWidth(button) > right) {
               right = pos[0] + getWidth(button);
            }

            if (i == 0 || pos[1] + getHeight(button) > bottom) {
               bottom = pos[1] + getHeight(button);
            }
         }

         return new short[]{(short)left, (short)top, (short)(right - left), (short)(bottom - top)};
      }
   }

   public static short[] getListPosition(String name) {
      return getBounds(name);
   }

   public static short[] bounds(String name) {
      return getBounds(name);
   }

   public static short[] getRect(String name) {
      return getBounds(name);
   }

   // Each item gets an equal row of the bounds and is centred in it.
   private static void stack(Layout layout) {
      if (layout.list && layout.bounds != null) {
         int count = layout.names.size();

         for(int i = 0; i < count; ++i) {
            String button = (String)layout.names.elementAt(i);
            short[] pos = (short[])layout.positions.elementAt(i);
            int row = layout.bounds[3] / count;
            pos[0] = (short)(layout.bounds[0] + (layout.bounds[2] - getWidth(button)) / 2);
            pos[1] = (short)(layout.bounds[1] + i * row + (row - getHeight(button)) / 2);
         }
      }
   }

   /** Appends a button to a list layout; the items are restacked in the bounds. */
   public static void addItem(String name, String button) {
      create(name);
      Layout layout = get(name);
      layout.list = true;
      layout.names.addElement(button);
      layout.positions.addElement(new short[2]);
      stack(layout);
   }

   public static void addButton(String name, String button) {
      addItem(name, button);
   }

   public static void appendItem(String name, String button) {
      addItem(name, button);
   }

   public static void addLabel(String name, String button) {
      addItem(name, button);
   }

   public static void attachButton(String name, String button) {
      addItem(name, button);
   }

   public static void link(String name, String button) {
      addItem(name, button);
   }

   public static void hideButton(String name, String button) {
      addItem(name, button);
   }

   public static void select(String name, String button) {
      addItem(name, button);
   }

   /**
    * Places a button at x, y (top left), creating the layout if needed. A button already in the
    * layout is only moved.
    */
   public static void place(String name, String button, int x, int y) {
      create(name);
      Layout layout = get(name);
      int index = layout.names.indexOf(button);
      if (index < 0) {
         layout.names.addElement(button);
         layout.positions.addElement(new short[]{(short)x, (short)y});
      } else {
         short[] pos = (short[])layout.positions.elementAt(index);
         pos[0] = (short)x;
         pos[1] = (short)y;
      }
   }

   public static void addButton(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void placeButton(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void add(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void addButtonAt(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void addItem(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void addItemAt(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void addCommand(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void addControl(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void placeEntry(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void placeLabel(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void placeSlot(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void placeWidget(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void setPosition(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void setButton(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   public static void moveButton(String name, String button, int x, int y) {
      place(name, button, x, y);
   }

   /** Moves a button of the layout; a button not in it is left out. */
   public static void move(String name, String button, int x, int y) {
      Layout layout = get(name);
      int index;
      if (layout != null && (index = layout.names.indexOf(button)) >= 0) {
         short[] pos = (short[])layout.positions.elementAt(index);
         pos[0] = (short)x;
         pos[1] = (short)y;
      }
   }

   public static void moveWidget(String name, String button, int x, int y) {
      move(name, button, x, y);
   }

   /** Puts another button in the place of one, keeping its position. */
   public static void replaceButton(String name, String button, String replacement) {
      Layout layout = get(name);
      int index;
      if (layout != null && (index = layout.names.indexOf(button)) >= 0) {
         layout.names.setElementAt(replacement, index);
      }
   }

   /** Number of buttons in a layout, 0 for an unknown one. */
   public static int getCount(String name) {
      Layout layout = get(name);
      return layout == null ? 0 : layout.names.size();
   }

   public static int count(String name) {
      return getCount(name);
   }

   public static int size(String name) {
      return getCount(name);
   }

   public static int buttonCount(String name) {
      return getCount(name);
   }

   public static int getButtonCount(String name) {
      return getCount(name);
   }

   public static int getPlacedCount(String name) {
      return getCount(name);
   }

   public static int checkLayout(String name) {
      return getCount(name);
   }

   public static int componentCount(String name) {
      return getCount(name);
   }

   public static int getItemCount(String name) {
      return getCount(name);
   }

   public static int getSize(String name) {
      return getCount(name);
   }

   public static int getOptionCount(String name) {
      return getCount(name);
   }

   public static int getCommandCount(String name) {
      return getCount(name);
   }

   public static int itemCount(String name) {
      return getCount(name);
   }

   public static int getState(String name) {
      return getCount(name);
   }

   public static int getLayoutState(String name) {
      return getCount(name);
   }

   public static int getValue(String name) {
      return getCount(name);
   }

   public static int getInt(String name) {
      return getCount(name);
   }

   public static int readCount(String name) {
      return getCount(name);
   }

   public static boolean hasButtons(String name) {
      return getCount(name) > 0;
   }

   /** Index of the focused button, 0 for an unknown layout. */
   public static byte getFocus(String name) {
      Layout layout = get(name);
      return layout == null ? 0 : layout.focus;
   }

   public static byte focus(String name) {
      return getFocus(name);
   }

   public static byte getFocusIndex(String name) {
      return getFocus(name);
   }

   public static byte getByte(String name) {
      return getFocus(name);
   }

   public static byte getSelected(String name) {
      return getFocus(name);
   }

   public static byte getSelectedIndex(String name) {
      return getFocus(name);
   }

   public static byte selectedIndex(String name) {
      return getFocus(name);
   }

   public static byte getSelection(String name) {
      return getFocus(name);
   }

   public static byte getSelectedButton(String name) {
      return getFocus(name);
   }

   public static byte getOption(String name) {
      return getFocus(name);
   }

   public static byte getFlag(String name) {
      return getFocus(name);
   }

   public static byte getKind(String name) {
      return getFocus(name);
   }

   public static byte readMode(String name) {
      return getFocus(name);
   }

   public static byte readByte(String name) {
      return getFocus(name);
   }

   /** Focuses button index; an index outside the layout is ignored. */
   public static void setFocus(String name, int index) {
      Layout layout = get(name);
      if (layout != null && index >= 0 && index < layout.names.size()) {
         layout.focus = (byte)index;
      }
   }

   public static void setFocusIndex(String name, int index) {
      setFocus(name, index);
   }

   public static void setInt(String name, int index) {
      setFocus(name, index);
   }

   public static void setIndex(String name, int index) {
      setFocus(name, index);
   }

   public static void setSelected(String name, int index) {
      setFocus(name, index);
   }

   public static void setSelectedIndex(String name, int index) {
      setFocus(name, index);
   }

   public static void selectIndex(String name, int index) {
      setFocus(name, index);
   }

   public static void select(String name, int index) {
      setFocus(name, index);
   }

   public static void setSelection(String name, int index) {
      setFocus(name, index);
   }

   public static void setSelectedButton(String name, int index) {
      setFocus(name, index);
   }

   public static void setOption(String name, int index) {
      setFocus(name, index);
   }

   public static void setCount(String name, int index) {
      setFocus(name, index);
   }

   public static void setValue(String name, int index) {
      setFocus(name, index);
   }

   public static void writeCount(String name, int index) {
      setFocus(name, index);
   }

   public static void focusIndex(String name, int index) {
      setFocus(name, index);
   }

   public static void finish(String name, int index) {
      setFocus(name, index);
   }

   /** Keeps the focus of a layout on one of its buttons. */
   public static void show(String name) {
      Layout layout = get(name);
      if (layout != null && layout.focus >= layout.names.size()) {
         layout.focus = (byte)(layout.names.size() > 0 ? layout.names.size() - 1 : 0);
      }
   }

   /** Focuses the named button of a layout. */
   public static void setFocus(String name, String button) {
      Layout layout = get(name);
      if (layout != null) {
         setFocus(name, layout.names.indexOf(button));
      }
   }

   public static void focusButton(String name, String button) {
      setFocus(name, button);
   }

   public static void selectKey(String name, String button) {
      setFocus(name, button);
   }

   public static void selectById(String name, String button) {
      setFocus(name, button);
   }

   /** Name of the button at index, null when there is none. */
   public static String getButtonName(String name, int index) {
      Layout layout = get(name);
      return layout != null && index >= 0 && index < layout.names.size() ? (String)layout.names.elementAt(index) : null;
   }

   /**
    * The command (button name) at index, "" when there is none: TipPanel.getCmdText callers
    * compare the command of a choice that is still -1.
    */
   public static String getCommand(String name, int index) {
      String command = getButtonName(name, index);
      return command == null ? "" : command;
   }

   public static String itemName(String name, int index) {
      return getButtonName(name, index);
   }

   private static short[] position(String name, String button) {
      Layout layout = get(name);
      int index;
      return layout != null && (index = layout.names.indexOf(button)) >= 0 ? (short[])layout.positions.elementAt(index) : null;
   }

   /** Left edge of a placed button, -1 when it is not in the layout. */
   public static int getButtonX(String name, String button) {
      short[] pos = position(name, button);
      return pos == null ? -1 : pos[0];
   }

   /** Top edge of a placed button, -1 when it is not in the layout. */
   public static int getButtonY(String name, String button) {
      short[] pos = position(name, button);
      return pos == null ? -1 : pos[1];
   }

   public static int getWidgetX(String name, String button) {
      return getButtonX(name, button);
   }

   public static int getItemX(String name, String button) {
      return getButtonX(name, button);
   }

   public static int getControlX(String name, String button) {
      return getButtonX(name, button);
   }

   public static int getX(String name, String button) {
      return getButtonX(name, button);
   }

   public static int getItemY(String name, String button) {
      return getButtonY(name, button);
   }

   public static int getControlY(String name, String button) {
      return getButtonY(name, button);
   }

   public static int getY(String name, String button) {
      return getButtonY(name, button);
   }

   private static boolean enabled(String button) {
      short[] spec = (short[])buttonSpecs.get(button);
      return spec == null || spec[6] == 1;
   }

   /**
    * Reads keys (mode bit 1) and the pointer (mode bit 2) for a layout; see the class comment for
    * the result. Input is read only while the tip panel has no pending action; its state 2 (a
    * soft key that marked it active and moved the focus 100 ms ago) activates the focused button
    * of the layout that has the keys. An unknown layout gives "".
    */
   public static String handleInput(String name, int mode) {
      Layout layout = get(name);
      if (layout == null) {
         return "";
      }

      int count = layout.names.size();
      if (count == 0) {
         return "0";
      }

      if (layout.focus >= count) {
         layout.focus = (byte)(count - 1);
      }

      String current = (String)layout.names.elementAt(layout.focus);
      boolean focused = (mode & 1) == 1;
      if (focused) {
         int state = TipPanel.getActiveState();
         if (state == 2) {
            InputState.clear();
            return current + "2";
         } else if (state != 0) {
            return current + "0";
         }

         int previous = layout.allKeys ? 1 | 4 : 1;
         int next = layout.allKeys ? 2 | 8 : 2;
         if (InputState.isPressed(65536)) {
            InputState.clear();
            if (enabled(current)) {
               return current + "2";
            }

            return current + "0";
         }

         if (InputState.isPressed(previous)) {
            InputState.clear();
            if (layout.focus > 0) {
               --layout.focus;
            }

            return (String)layout.names.elementAt(layout.focus) + "0";
         }

         if (InputState.isPressed(next)) {
            InputState.clear();
            if (layout.focus < count - 1) {
               ++layout.focus;
            }

            return (String)layout.names.elementAt(layout.focus) + "0";
         }
      }

      if ((mode & 2) == 2) {
         // Without the keys the layout has no focus yet: touching one of its buttons only moves
         // the focus here ("1"). With the keys a tap (pressed and let go on a button) activates it.
         for(int i = 0; i < count; ++i) {
            String button = (String)layout.names.elementAt(i);
            short[] pos = (short[])layout.positions.elementAt(i);
            if (enabled(button) && InputState.isTapped(1, pos[0], pos[1], getWidth(button), getHeight(button))) {
               layout.focus = (byte)i;
               layout.pressed = -1;
               InputState.clear();
               return button + (focused ? "2" : "1");
            }
         }

         for(int i = 0; i < count; ++i) {
            String button = (String)layout.names.elementAt(i);
            short[] pos = (short[])layout.positions.elementAt(i);
            if (enabled(button) && InputState.isPointerIn(1, pos[0], pos[1], getWidth(button), getHeight(button))) {
               boolean first = layout.pressed != i;
               layout.pressed = i;
               layout.focus = (byte)i;
               return button + (first && !focused ? "1" : "0");
            }
         }

         layout.pressed = -1;
      }

      return (String)layout.names.elementAt(layout.focus) + "0";
   }

   public static String update(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String readState(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String getText(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String getAction(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String pollMenu(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String pollCommand(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String pollButton(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String pollEvent(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String poll(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String pollResult(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String pollSelection(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String getEvent(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String getValue(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String getOption(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String selectOption(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String readOption(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String readString(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String readStatus(String name, int mode) {
      return handleInput(name, mode);
   }

   public static String readText(String name, int mode) {
      return handleInput(name, mode);
   }

   // ---------------------------------------------------------------- drawing

   /**
    * Draws one button at x, y. A field is an empty input frame; a button shows its icon, or its
    * caption when it has no icon. The focused look uses the mirrored frame and the focused icon.
    */
   public static void drawButton(String button, int x, int y, boolean focused) {
      short[] spec = (short[])buttonSpecs.get(button);
      if (spec != null) {
         int style = spec[0];
         int image = focused ? spec[2] : spec[1];
         if (spec[5] == 1) {
            TipPanel.drawFrameWithText(x, y, style, spec[3], null, focused);
         } else if (image >= 0) {
            TipPanel.drawFrameWithIcon(x, y, style, spec[3], image, focused);
         } else {
            TipPanel.drawFrameWithText(x, y, style, spec[3], (String)buttonTexts.get(button), focused);
         }
      }
   }

   /** Draws one button of a layout where it is placed. */
   public static void drawItem(String name, String button, boolean focused, boolean marked) {
      short[] pos = position(name, button);
      if (pos != null) {
         drawButton(button, pos[0], pos[1], focused);
      }
   }

   /**
    * Draws the buttons of a layout. The focused button gets the focused look while the layout has
    * the focus, or always when marked is true.
    */
   public static void draw(String name, boolean focused, boolean marked) {
      Layout layout = get(name);
      if (layout != null) {
         for(int i = 0; i < layout.names.size(); ++i) {
            short[] pos = (short[])layout.positions.elementAt(i);
            drawButton((String)layout.names.elementAt(i), pos[0], pos[1], i == layout.focus && (focused || marked));
         }
      }
   }

   public static void draw(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void drawMenu(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void drawPopup(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void drawGroup(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void paintList(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void drawList(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void drawButtons(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void setActive(String name, boolean focused) {
      draw(name, focused, false);
   }

   public static void drawButtons(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void drawBar(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void drawGroup(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void drawLayout(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void drawList(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void drawMenuWithFocus(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void paint(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void paintButtons(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void refresh(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void setVisible(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void setVisibleFlags(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void setFlags(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void setEnabled(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   public static void resetState(String name, boolean focused, boolean marked) {
      draw(name, focused, marked);
   }

   // ---------------------------------------------------------------- help text

   /** Opens the help text in the dialog panel; it is drawn with draw(title image, title). */
   public static void setText(String text) {
      DialogPanel.show(text, (short)-1, null);
   }

   /** -1 while the help text is open, 0 once it was closed. */
   public static int update() {
      return DialogPanel.update();
   }

   /** Draws the open help text under the title image id, or under title when that is set. */
   public static void draw(int titleImage, String title) {
      DialogPanel.drawIllu(title, (short)titleImage);
   }

   /** What {@link #getChoice} gives while no button of the layout was activated. */
   public static final String choiceNone = "";

   /**
    * Polls a popup layout (keys and pointer) and gives the name of the button activated this
    * frame (as "expel" or "expel_return"), or {@link #choiceNone} when none was.
    */
   public static String getChoice(String name) {
      String result = handleInput(name, 3);
      return result.endsWith("2") ? result.substring(0, result.length() - 1) : choiceNone;
   }
}
