/*
 * Keeps up to 50 named scrollable lists in parallel static arrays, each indexed by the slot that
 * addList hands out, and turns key and pointer input into a selection and a scroll offset for one
 * list per call. Each list has a layout entry, up to 200 row heights where the first 0 ends the
 * list, and a current index. Row n starts at the sum of height + 3 over the rows before it.
 * Callers add a list, append rows, call handleInput each frame and act on its coded result, and
 * draw the scroll bar with drawList. The drag, tap and key-repeat fields are static, so every list
 * shares them.
 */
package unnamed;

public final class SelectList {
   /**
    * Name of each list slot; null marks a free slot that addList may fill and indexOf skips.
    */
   private static String[] names;
   // per list: left, top, width, height, scroll offset, content height
   private static short[][] entries;
   /**
    * Row heights per list, allocated at 200 by the first appendSlot; the first 0 ends the list, so
    * a height of 0 cannot be stored as a row.
    */
   private static short[][] slotValues;
   /**
    * Selected row per list, set by setIndex and handleInput and reset to 0 when the list is
    * removed.
    */
   private static short[] currentIndex;
   /**
    * Row hit by the current pointer contact, or -1; shared by all lists, and a tap is reported on
    * release only while it is still set.
    */
   private static short selectedIndex = -1;
   /**
    * Pointer y seen on the previous frame of a drag, -1 when no contact is being tracked; the
    * change from it is added to the scroll offset.
    */
   private static int dragY = -1;
   /**
    * Time of first contact; once 250 ms have passed the contact no longer counts as a tap.
    */
   private static long dragTime;
   /**
    * Milliseconds a held key must wait before its next step; it starts at 400 and shrinks while
    * the key is held.
    */
   private static int repeatDelay = 400;
   /**
    * Time of the last key step; 0 means no key is held, which selects the first-press delay.
    */
   private static long lastRepeatTime;
   /**
    * Pointer y at first contact or at the last row hit; moving more than 50 pixels from it cancels
    * the tap.
    */
   private static int startY = -1;

   /**
    * Registers a list in a free name slot and allocates all four arrays at 50 entries on first
    * use. Returns 2 if the name is already taken, 0 after copying layout into a new six-short
    * entry, and 1 when all 50 slots are in use. Values that layout does not give stay 0, so scroll
    * and content height start at 0 unless they are passed. A layout longer than six values throws
    * ArrayIndexOutOfBoundsException.
    */
   public static int addList(String name, short[] layout) {
      if (names == null) {
         names = new String[50];
         entries = new short[50][];
         slotValues = new short[50][];
         currentIndex = new short[50];
      }

      int slot;
      // The duplicate check covers every slot before any free slot is taken, so a name freed
      // earlier in the array cannot hide a later duplicate.
      for(slot = 0; slot < names.length; ++slot) {
         if (names[slot] != null && names[slot].equals(name)) {
            return 2;
         }
      }

      for(slot = 0; slot < names.length; ++slot) {
         if (names[slot] == null) {
            names[slot] = name;
            entries[slot] = new short[6];

            for(int n = 0; n < layout.length; ++n) {
               entries[slot][n] = layout[n];
            }

            return 0;
         }
      }

      DeviceInfo.log("添加列表缓冲区溢出！");
      return 1;
   }

   /**
    * Stores size in the first empty row and rewrites the content height. The loop adds height + 3
    * for each row it passes, including the empty row it fills, and then adds size. With rows 20
    * and 30, appending 10 gives 23 + 33 + 3 + 10 = 69, which is the sum of the heights plus 3 per
    * row. An unknown name does nothing; when all 200 rows are filled the size is dropped and the
    * height becomes the sum over all rows.
    */
   public static void appendSlot(String name, int size) {
      int list;
      if ((list = indexOf(name)) >= 0) {
         if (slotValues[list] == null) {
            slotValues[list] = new short[200];
         }

         int total = 0;

         for(int n = 0; n < slotValues[list].length; ++n) {
            total += slotValues[list][n] + 3;
            if (slotValues[list][n] == 0) {
               slotValues[list][n] = (short)size;
               total += slotValues[list][n];
               break;
            }
         }

         entries[list][5] = (short)total;
      }
   }

   /**
    * Removes every row, from the last one back to the first, subtracting each row's height + 3
    * from the content height. Rows 20 and 30 with height 56 end as 0 rows and height 0. Each pass
    * finds the list again, shifts the rows after the removed one down by one and clears the final
    * array cell.
    */
   public static void removeLastSlot(String name) {
      int list;
      if ((list = indexOf(name)) >= 0 && slotValues[list] != null) {
         int count = getSlotCount(name);

         for(int n = count - 1; n >= 0; --n) {
            int slotIndex = n;
            String listName = name;
            int target;
            if ((target = indexOf(name)) >= 0 && slotValues[target] != null && slotIndex >= 0 && slotIndex < slotValues[target].length) {
               entries[target][5] -= slotValues[target][slotIndex] + 3;

               // shift the following slots down by one
               for(int k = 0; k < slotValues[target].length; ++k) {
                  if (k == slotValues[target].length - 1) {
                     slotValues[target][slotValues[target].length - 1] = 0;
                  } else if (k >= slotIndex) {
                     slotValues[target][k] = slotValues[target][k + 1];
                  }
               }
            }
         }

      }
   }

   /**
    * Sets row slot to size and recomputes the content height as the sum of height + 3 over the
    * rows before the first empty one, minus 3: rows 20 and 30 give 23 + 33 - 3 = 53. Size must be
    * positive, since 0 would end the list at that row. A slot past the first empty row gets its
    * old value back and nothing else changes. A slot equal to the row count fills the first empty
    * row, so the scan passes it and the row stays as a new last row.
    */
   public static void replaceSlot(String name, int slot, int size) {
      if (size > 0 && slot >= 0) {
         int list;
         if ((list = indexOf(name)) >= 0 && slotValues[list] != null) {
            short previous = slotValues[list][slot];
            slotValues[list][slot] = (short)size;
            int total = 0;
            int n = 0;

            while(n < slotValues[list].length) {
               if (slotValues[list][n] != 0) {
                  total += slotValues[list][n] + 3;
                  ++n;
                  continue;
               }

               // only an existing slot may be replaced
               if (slot >= n) {
                  slotValues[list][slot] = previous;
                  return;
               }

               break;
            }

            entries[list][5] = (short)(total - 3);
         }
      }
   }

   /**
    * Selects row index when it lies in 0..count-1 and scrolls just enough to show it. A row above
    * the view gets its top placed at the top, because the offset of row 0 is 0. A row below the
    * view gets its bottom placed at the bottom: with rows of 20, index 3 starts at 69, so with
    * height 50 and scroll 0 its end 89 passes 50 and scroll becomes 39. An out-of-range index
    * changes nothing.
    */
   public static void setIndex(String name, int index) {
      int list;
      if ((list = indexOf(name)) >= 0) {
         int count = getSlotCount(name);
         if (index >= 0 && index < count) {
            currentIndex[list] = (short)index;
            int offset = getSlotOffset(name, index);
            short height = entries[list][3];
            short scroll = entries[list][4];
            // scroll so that the selected slot is visible
            if (offset - scroll < 0) {
               entries[list][4] = (short)(offset - getSlotOffset(name, 0));
            } else if (offset + slotValues[list][index] - scroll > height) {
               entries[list][4] = (short)(offset + slotValues[list][index] - height);
            }

         }
      }
   }

   /**
    * Writes the scroll offset as given, without clamping it to the content height.
    */
   public static void setOffset(String name, int offset) {
      int list;
      if ((list = indexOf(name)) >= 0) {
         entries[list][4] = (short)offset;
      }
   }

   /**
    * Runs one frame of input for a list and returns a code. It returns the selected index normally
    * and index + 10000 on confirm. A released pointer tap on a row gives -(index + 100). Key 1 on
    * the first row gives -1, as does a missing list, and key 2 on the last row gives the row
    * count. Bit 1 of mode enables keys and bit 2 the pointer; both are handled only while
    * TipPanel.getActiveState is 0.
    */
   public static int handleInput(String name, int mode) {
      long now = DeviceInfo.getTime();
      int list;
      if ((list = indexOf(name)) >= 0) {
         short current = currentIndex[list];
         int count = getSlotCount(name);
         short left = entries[list][0];
         // The hit area starts 3 pixels below the layout's top.
         int top = entries[list][1] + 3;
         short width = entries[list][2];
         short height = entries[list][3];
         short scroll = entries[list][4];
         int state;
         // Only state 0 lets this list read input; state 2, whether from TipPanel or from key
         // 65536 below, becomes the confirm code at the end.
         if ((state = TipPanel.getActiveState()) == 0) {
            // Key 65536 confirms; the repeat delay is reset and input is cleared so the press is
            // not seen again.
            if ((mode & 1) == 1 && InputState.isPressed(65536)) {
               state = 2;
               repeatDelay = 400;
               InputState.clear();
            } else if ((mode & 1) == 1 && (InputState.isPressed(1) || InputState.isHeld(1))) {
               // key repeat gets faster while the key is held
               if (now - lastRepeatTime < (long)repeatDelay) {
                  return currentIndex[list];
               }

               // A first press sets 420, and subtracting 20 below leaves a 400 ms wait. The next
               // step turns 400 into 120 and then 100, and each later step takes off 20 until 40.
               // Holding key 1 therefore steps after 400, 100, 80, 60, 40, 40... ms.
               if (lastRepeatTime == 0L) {
                  repeatDelay = 420;
               } else if (repeatDelay == 400) {
                  repeatDelay = 120;
               }

               lastRepeatTime = now;
               if (repeatDelay > 40) {
                  repeatDelay -= 20;
               }

               // At the first row the key is reported as -1 and the index stays where it is.
               if (current <= 0) {
                  return -1;
               }

               int offset;
               // Scrolls up only when the row above starts before the view, placing its top at the
               // top of the list area.
               if ((offset = getSlotOffset(name, current - 1)) - scroll < 0) {
                  entries[list][4] = (short)(offset - getSlotOffset(name, 0));
               }

               currentIndex[list]--;
               // Only a press that isPressed reports is cleared; a held key keeps repeating.
               if (InputState.isPressed(1)) {
                  InputState.clear();
               }
            } else if ((mode & 1) == 1 && (InputState.isPressed(2) || InputState.isHeld(2))) {
               if (now - lastRepeatTime < (long)repeatDelay) {
                  return currentIndex[list];
               }

               // Uses the same repeat scheme as key 1, but the second step is 200 and the floor is
               // 60, so the waits run 400, 180, 160, 140... down to 60.
               if (lastRepeatTime == 0L) {
                  repeatDelay = 420;
               } else if (repeatDelay == 400) {
                  repeatDelay = 200;
               }

               lastRepeatTime = now;
               if (repeatDelay > 60) {
                  repeatDelay -= 20;
               }

               // On the last row key 2 returns the row count and nothing moves; in an empty list
               // count - 1 is -1, so 0 is returned.
               if (current >= count - 1) {
                  return count;
               }

               int next = current + 1;
               int offset;
               // Scrolls down only when the next row would end below the view, so that its bottom
               // meets the bottom of the area.
               if ((offset = getSlotOffset(name, next)) + slotValues[list][next] - scroll > height) {
                  entries[list][4] = (short)(offset + slotValues[list][next] - height);
               }

               currentIndex[list]++;
               if (InputState.isPressed(2)) {
                  InputState.clear();
               }
            } else {
               // With no key active, the repeat state returns to its first-press values.
               if ((mode & 1) == 1) {
                  repeatDelay = 400;
                  lastRepeatTime = 0L;
               }

               if ((mode & 2) == 2) {
                  int y = 0;
                  int pointerX = InputState.getPointerX();
                  int pointerY = InputState.getPointerY();
                  // The type-8 test over the whole screen chooses between tracking the pointer
                  // here and the release handling in the else branch.
                  if (InputState.isPointerIn(8, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight())) {
                     // The area grown by 5 pixels on each side is the list's margin; contact
                     // inside the margin but outside the inner area clears input instead of
                     // scrolling or selecting.
                     if (InputState.isPointerIn(8, left - 5, top - 5, width + 10, height + 10)) {
                        // The inner area leaves out the first 10 pixels below top.
                        if (InputState.isPointerIn(8, left, top + 10, width, height - 10)) {
                           // On first contact this records where and when the contact began and
                           // selects the visible row under the pointer. A row counts as visible
                           // when part of it lies between scroll and scroll + height and
                           // compareRects of a 2 × 2 pointer box against it is not 1.
                           if (dragY == -1) {
                              dragY = pointerY;
                              startY = pointerY;
                              dragTime = now;

                              for(int k = 0; k < count; ++k) {
                                 // y is the row's offset in the content, and subtracting scroll
                                 // gives its place in the view.
                                 if (y - scroll < height && y + slotValues[list][k] - scroll > 0 && DeviceInfo.compareRects(pointerX, pointerY, 2, 2, left, y - scroll + top, width, slotValues[list][k]) != 1) {
                                    startY = pointerY;
                                    selectedIndex = (short)k;
                                    currentIndex[list] = (short)k;
                                 }

                                 y += slotValues[list][k] + 3;
                              }
                           } else {
                              // drag scrolls the list, clamped to its content
                              entries[list][4] += dragY - pointerY;
                              dragY = pointerY;
                              // The upper clamp runs before the lower one. With content 200 and
                              // height 80, scroll is capped at 120, and when the content is
                              // shorter than the height the result is 0. Moving the pointer up 10
                              // pixels, from dragY 100 to 90, scrolls down by 10.
                              if (entries[list][4] > entries[list][5] - entries[list][3]) {
                                 entries[list][4] = (short)(entries[list][5] - entries[list][3]);
                              }

                              if (entries[list][4] < 0) {
                                 entries[list][4] = 0;
                              }
                           }

                           // A contact held for 250 ms or longer stops counting as a tap.
                           if (now - dragTime >= 250L) {
                              selectedIndex = -1;
                           }
                        } else {
                           InputState.clear();
                        }
                     }

                     // Moving more than 50 pixels from startY also cancels the tap, even outside
                     // the list.
                     if (MathUtil.absInt(pointerY - startY) > 50) {
                        selectedIndex = -1;
                     }
                  } else {
                     // A tap is reported only when a row is still selected and pointerX is -1. The
                     // negative code keeps it apart from plain indexes: row 0 gives -100 and row 5
                     // gives -105. Drag state is reset and TipPanel is marked active.
                     if (selectedIndex != -1 && pointerX == -1) {
                        TipPanel.markActive();
                        selectedIndex = -1;
                        dragY = -1;
                        InputState.clear();
                        return -(currentIndex[list] + 100);
                     }

                     // A type-1 hit inside the list selects the row under the pointer and scrolls
                     // it fully into view, as setIndex does.
                     if (InputState.isPointerIn(1, left, top, width, height)) {
                        dragY = -1;

                        for(int k = 0; k < count; ++k) {
                           if (y - scroll < height && y + slotValues[list][k] - scroll > 0 && InputState.isPointerIn(1, left, y - scroll + top, width, slotValues[list][k])) {
                              startY = pointerY;
                              selectedIndex = (byte)k;
                              currentIndex[list] = (short)k;
                              int offset;
                              if ((offset = getSlotOffset(name, k)) - scroll < 0) {
                                 entries[list][4] = (short)(offset - getSlotOffset(name, 0));
                              } else if (offset + slotValues[list][k] - scroll > height) {
                                 entries[list][4] = (short)(offset + slotValues[list][k] - height);
                              }
                           }

                           y += slotValues[list][k] + 3;
                        }
                     } else {
                        dragY = -1;
                     }
                  }
               }
            }
         }

         // A confirm overrides any movement in this frame: index 4 becomes 10004, and input is
         // cleared.
         if (state == 2) {
            InputState.clear();
            return currentIndex[list] + 10000;
         } else {
            // Type-8 contact inside the list clears TipPanel's active mark.
            if (InputState.isPointerIn(8, left, top, width, height)) {
               TipPanel.clearActive();
            }

            return currentIndex[list];
         }
      } else {
         return -1;
      }
   }

   /**
    * Draws a scroll bar only when the content is taller than the list. Its range is content height
    * minus list height, and its position is the scroll offset, except that selecting the last row
    * pins it to the end of the range. x, y and height place the bar and are not taken from the
    * layout.
    */
   public static void drawList(String name, int x, int y, int height) {
      int list;
      if ((list = indexOf(name)) >= 0 && entries[list][3] < entries[list][5]) {
         TipPanel.drawBar(x, y, height, entries[list][5] - entries[list][3], currentIndex[list] >= getSlotCount(name) - 1 ? entries[list][5] - entries[list][3] : entries[list][4]);
      }
   }

   /**
    * Returns the stored layout array itself, so writes through it change the list; returns null
    * for an unknown name.
    */
   public static short[] getEntry(String name) {
      int list;
      if ((list = indexOf(name)) >= 0) {
         return entries[list];
      } else {
         return null;
      }
   }

   /**
    * Returns the selected row, or -1 when no list has this name.
    */
   public static int getIndex(String name) {
      int list;
      if ((list = indexOf(name)) >= 0) {
         return currentIndex[list];
      } else {
         return -1;
      }
   }

   /**
    * Frees the name slot for a later addList; the shared arrays stay allocated.
    */
   public static void removeList(String name) {
      int list;
      if ((list = indexOf(name)) >= 0) {
         names[list] = null;
         entries[list] = null;
         slotValues[list] = null;
         currentIndex[list] = 0;
      }
   }

   /**
    * Empties every slot without releasing the 50-entry arrays; before the first addList there is
    * nothing to clear.
    */
   public static void clearAll() {
      if (names != null) {
         for(int list = 0; list < names.length; ++list) {
            names[list] = null;
            entries[list] = null;
            slotValues[list] = null;
            currentIndex[list] = 0;
         }

      }
   }

   /**
    * Sums height + 3 over the rows before index, so heights 20 and 30 give 0, 23 and 56 for
    * indexes 0 to 2. The sum does not stop at the last row, so an index past it adds 3 per empty
    * cell. Returns -1 for an unknown list, for a list with no rows yet, or for an index outside
    * the 200-cell array.
    */
   public static int getSlotOffset(String name, int index) {
      int list;
      short[] values;
      if ((list = indexOf(name)) >= 0 && (values = slotValues[list]) != null) {
         int offset = 0;

         for(int n = 0; n < values.length; ++n) {
            if (n == index) {
               return offset;
            }

            offset += values[n] + 3;
         }
      }

      return -1;
   }

   /**
    * Returns the height of one row, 0 for an empty cell, and -1 when the list, its rows or the
    * index are missing.
    */
   public static int getSlotValue(String name, int index) {
      int list;
      short[] values;
      if ((list = indexOf(name)) >= 0 && (values = slotValues[list]) != null && index < values.length && index >= 0) {
         return values[index];
      } else {
         return -1;
      }
   }

   /**
    * Counts rows up to the first 0; rows stored after a 0 are not counted.
    */
   public static int getSlotCount(String name) {
      int list;
      if ((list = indexOf(name)) < 0) {
         return 0;
      } else {
         int count = 0;
         if (slotValues[list] != null) {
            int n = 0;

            while(n < slotValues[list].length && slotValues[list][n] != 0) {
               ++count;
               ++n;
            }
         }

         return count;
      }
   }

   /**
    * Searches the names linearly; returns -1 before the first addList or when no slot matches.
    */
   private static int indexOf(String name) {
      if (names != null) {
         for(int list = 0; list < names.length; ++list) {
            if (names[list] != null && name.equals(names[list])) {
               return list;
            }
         }
      }

      return -1;
   }

   // ---------------------------------------------------------------- other names of the members above

   public static int create(String name, short[] layout) {
      return addList(name, layout);
   }

   public static int setup(String name, short[] layout) {
      return addList(name, layout);
   }

   public static int init(String name, short[] layout) {
      return addList(name, layout);
   }

   /**
    * Sets the left, top, width and height of a list. A missing list is added with that layout and
    * 0 is returned; an existing one keeps its slots and 2 is returned.
    */
   public static int setBounds(String name, short[] layout) {
      short[] entry;
      if ((entry = getEntry(name)) == null) {
         return addList(name, layout);
      } else {
         // Only left, top, width and height are copied, so the scroll offset, the content height
         // and the rows are kept.
         for(int n = 0; n < 4 && n < layout.length; ++n) {
            entry[n] = layout[n];
         }

         return 2;
      }
   }

   /** Drops the list so that the next addList or setBounds builds it anew. */
   public static void create(String name) {
      removeList(name);
   }

   public static void createList(String name) {
      removeList(name);
   }

   public static void clear(String name) {
      removeList(name);
   }

   public static void clearAll(String name) {
      removeList(name);
   }

   public static void reset(String name) {
      removeList(name);
   }

   public static void remove(String name) {
      removeList(name);
   }

   public static void dispose(String name) {
      removeList(name);
   }

   public static void release(String name) {
      removeList(name);
   }

   public static void resetList(String name) {
      removeList(name);
   }

   public static void clear() {
      clearAll();
   }

   public static void init() {
      clearAll();
   }

   public static void resetAll() {
      clearAll();
   }

   public static void addRow(String name, int size) {
      appendSlot(name, size);
   }

   public static void addItem(String name, int size) {
      appendSlot(name, size);
   }

   public static void add(String name, int size) {
      appendSlot(name, size);
   }

   public static void addSlot(String name, int size) {
      appendSlot(name, size);
   }

   public static void clearRows(String name) {
      // Removes all rows, as removeLastSlot does.
      removeLastSlot(name);
   }

   public static void destroy(String name) {
      removeList(name);
   }

   public static void setPosition(String name, int index) {
      setIndex(name, index);
   }

   public static void clearItems(String name) {
      removeLastSlot(name);
   }

   public static short[] getBounds(String name) {
      return getEntry(name);
   }

   public static short[] getLayout(String name) {
      return getEntry(name);
   }

   public static short[] bounds(String name) {
      return getEntry(name);
   }

   public static short[] getRect(String name) {
      return getEntry(name);
   }

   public static short[] getSlots(String name) {
      // Returns the layout entry, not the row heights.
      return getEntry(name);
   }

   public static short[] getState(String name) {
      return getEntry(name);
   }

   public static short[] getMetrics(String name) {
      return getEntry(name);
   }

   public static short[] layout(String name) {
      return getEntry(name);
   }

   public static int getSelected(String name) {
      return getIndex(name);
   }

   public static int getSelectedIndex(String name) {
      return getIndex(name);
   }

   public static int selectedIndex(String name) {
      return getIndex(name);
   }

   public static int selected(String name) {
      return getIndex(name);
   }

   public static int getSelectedRow(String name) {
      return getIndex(name);
   }

   public static int getTop(String name) {
      // Returns the selected index, not a position.
      return getIndex(name);
   }

   public static int getCount(String name) {
      return getSlotCount(name);
   }

   public static int count(String name) {
      return getSlotCount(name);
   }

   public static int size(String name) {
      return getSlotCount(name);
   }

   public static int itemCount(String name) {
      return getSlotCount(name);
   }

   public static int getItemCount(String name) {
      return getSlotCount(name);
   }

   public static int getRowCount(String name) {
      return getSlotCount(name);
   }

   public static int rowCount(String name) {
      return getSlotCount(name);
   }

   public static int getItemY(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int itemY(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int rowY(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int getRowY(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int rowOffset(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int getRowOffset(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int getRowTop(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int rowPosition(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int getItemOffset(String name, int index) {
      return getSlotOffset(name, index);
   }

   public static int getValue(String name, int index) {
      // Returns the row's offset from getSlotOffset, not its height; getSlotValue gives the
      // height.
      return getSlotOffset(name, index);
   }

   public static void select(String name, int index) {
      setIndex(name, index);
   }

   public static void selectRow(String name, int index) {
      setIndex(name, index);
   }

   public static void setSelected(String name, int index) {
      setIndex(name, index);
   }

   public static void setSelectedIndex(String name, int index) {
      setIndex(name, index);
   }

   public static void scrollTo(String name, int offset) {
      setOffset(name, offset);
   }

   public static int update(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int processInput(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int moveCursor(String name, int mode) {
      return handleInput(name, mode);
   }

   public static int updateList(String name, int mode) {
      return handleInput(name, mode);
   }

   public static void drawScrollBar(String name, int x, int y, int height) {
      drawList(name, x, y, height);
   }

   public static void drawBar(String name, int x, int y, int height) {
      drawList(name, x, y, height);
   }

   public static void setBounds(String name, int x, int y, int height) {
      // Draws the scroll bar through drawList and leaves the list's layout unchanged.
      drawList(name, x, y, height);
   }

   // ---------------------------------------------------------------- shared list view

   /** Selected row of the shared list view, -1 for none. */
   public static int selection = -1;
   /** Rows of the shared list view; null draws an empty panel. */
   public static String[] listEntries;
   /** Detail text of each row of the shared list view. */
   public static String[] details;

   /** Draws the shared list view: one text row per entry, the selected one framed. */
   public static void draw() {
      // Rows are font height + 6 apart, inside a frame inset 5 pixels from TipPanel's content
      // area.
      int x = TipPanel.dialogX + 5;
      int y = TipPanel.contentY + 5;
      int width = TipPanel.dialogWidth - 10;
      int rowHeight = Canvas2.getFontHeight() + 6;
      TipPanel.drawFrameGrid(5, x, y, width, TipPanel.contentHeight - 10);
      if (listEntries != null) {
         // The caller's clip is saved, narrowed to the frame so rows past its bottom are cut off,
         // and restored after the loop; nothing scrolls, so only rows that fit are seen.
         int[] clip = Canvas2.getClip();
         Canvas2.setClip(x, y, width, TipPanel.contentHeight - 10);

         for(int n = 0; n < listEntries.length; ++n) {
            int rowY = y + 3 + n * rowHeight;
            // Only the row equal to selection gets a frame; -1 frames none.
            if (n == selection) {
               TipPanel.drawFrameGrid(3, x + 2, rowY, width - 4, rowHeight);
            }

            if (listEntries[n] != null) {
               Canvas2.setColor(16777215);
               Canvas2.drawString(listEntries[n], x + 6, rowY + 3, 0);
            }
         }

         Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
      }
   }

   /** Draws the detail text of the selected row of the shared list view. */
   public static void drawDetail() {
      int x = TipPanel.dialogX + 5;
      int y = TipPanel.contentY + 5;
      int width = TipPanel.dialogWidth - 10;
      int height = TipPanel.contentHeight - 10;
      TipPanel.drawFrameGrid(5, x, y, width, height);
      // Text is drawn only when selection falls inside details and its text is not null; otherwise
      // the empty frame remains.
      if (details != null && selection >= 0 && selection < details.length && details[selection] != null) {
         Canvas2.setColor(16777215);
         Canvas2.drawWrappedText(details[selection], x + 5, y + 5, x + 5, y + 5, width - 10, height - 10);
      }
   }
}
