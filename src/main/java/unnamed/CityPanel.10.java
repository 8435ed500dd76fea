package unnamed;

/**
 * Static-only panel for the equipment screen. The selectedButton codes are 0 recharge, 1 bag, 2
 * the list, 3 expand and 4 equip, as drawn in drawEquipList and handled in onTabSelected.
 */
public final class CityPanel {
   private static int infoBoxWidth;
   private static int infoBoxHeight;
   private static int buttonWidth = 40 + 2 * CityPanel.buttonPadding;
   private static int buttonHeight = TipPanel.getFrameHeight(8);
   private static int lineHeight = Graphics2.getLineHeight();
   private static boolean selectionHandled = false;
   static boolean opened = false;
   static int screenState;
   private static short[] infoRect;
   private static int popupLayer;
   private static int scrollTarget;
   private static byte lastCategory;
   private static int[] slotValues;
   private static int[] slotKinds;
   static boolean refreshRequested;
   static int focusIndex;
   private static boolean loading;
   private static int pageCount;
   private static short[] expandButtonRect;
   private static byte confirmType;
   private static short[] listRect;
   private static short[] rechargeButtonRect;
   private static short[] bagButtonRect;
   private static byte selectedButton;
   private static String equipListKey = "equiment";
   private static short[] equipButtonRect;
   private static int savedListIndex;
   private static byte savedButton;
   private static int savedLayer;
   static byte subScreen;
   private static boolean detailShown = false;
   private static int equipMode;
   static int pendingSelection;
   // image id pairs of the category tabs
   private static short[][] tabImages = {{2145, 2144}, {2143, 2142}, {2151, 2150}, {2147, 2146}, {2149, 2148}};
   private static String itemListKey = "equiementLabeList";
   private static byte currentCategory;
   private static long[] equipItems;
   private static short[] propKeys;
   private static long[] cardItems;
   private static int restoreIndex;

   /**
    * Draws the info box (gold, tickets, points), then the equipment and card list or a
    * placeholder, then the four buttons. infoRect, all button rects and the equipListKey list
    * entry must already exist.
    */
   private static void drawEquipList() {
      short top = infoRect[1];
      short left = infoRect[0];
      int coinWidth = Background.getImageWidth(2005, 0);
      int coinHeight = Background.getImageHeight(2005, 0);
      int digitHeight = TipPanel.getDigitHeight(5);
      Background.drawImage(2479, left, top, 0);
      int infoTop = top + lineHeight;
      TipPanel.drawFrameGrid(5, left, infoTop, infoBoxWidth, infoBoxHeight);
      // Splits the height left after two coin rows into three equal gaps: above gold, between the
      // rows, and below tickets. For example, box 100 and coin 20 give a gap of 20, with gold at
      // +20 and tickets at +60.
      int rowGap = (infoBoxHeight - coinHeight * 2) / 3;
      int goldY = infoTop + rowGap;
      Background.drawImage(2006, left + 5, infoTop + rowGap, 0);
      TipPanel.drawNumber(5, (int)ArrayReader.getGoldCount(), -1, left + coinWidth + 10, goldY + (coinHeight - digitHeight) / 2, true);
      int ticketY = goldY + (coinHeight + rowGap);
      Background.drawImage(2005, left + 5, ticketY, 0);
      TipPanel.drawNumber(6, (int)ArrayReader.getTicketCount(), -1, left + coinWidth + 10, ticketY + (coinHeight - digitHeight) / 2, true);
      int infoBottom;
      // Centers a coin-high image between the info box bottom and that bottom plus one button
      // height. For example, bottom 200, button 40 and coin 20 give (200 + 200 + 40 - 20) / 2 =
      // 210.
      int capacityY = ((infoBottom = infoTop + infoBoxHeight) + infoBottom + buttonHeight - coinHeight) / 2;
      Background.drawImage(2480, left, capacityY, 0);
      short listY = SelectList.getEntry(equipListKey)[1];
      short listWidth = SelectList.getEntry(equipListKey)[2];
      short listHeight = SelectList.getEntry(equipListKey)[3];
      int digitWidth = TipPanel.getDigitWidth(5);
      int pointsX = left + 5 + Background.getImageWidth(2478, 0);
      int pointsY = (capacityY + capacityY + Background.getImageHeight(2478, 0) - TipPanel.getDigitHeight(5)) / 2;
      // Points are drawn as digit glyph 14, then the tens digit, the ones digit and glyph 15, each
      // one digit width apart. For example, 37 is drawn as 3 and 7.
      TipPanel.drawDigit(14, 5, pointsX, pointsY);
      TipPanel.drawNumber(5, InventoryData.getPoints() / 10, -1, pointsX + digitWidth, pointsY, true);
      TipPanel.drawNumber(5, InventoryData.getPoints() % 10, -1, pointsX + 2 * digitWidth, pointsY, true);
      TipPanel.drawDigit(15, 5, pointsX + 3 * digitWidth, pointsY);
      // With no slots, a placeholder is shown instead. The loading flag picks which text.
      if (SelectList.getSlotCount(equipListKey) <= 0) {
         TipPanel.drawFrameGrid(5, left, listY, infoRect[2], listHeight);
         TipPanel.drawOutlinedText(loading ? "\u8bf7\u6c42\u5217\u8868" : "\u5217\u8868\u4e3a\u7a7a", left + 5, listY + 10, 8321219, 0, 0);
      } else {
         SelectList.drawList(equipListKey, left + listWidth, listY, listHeight);
         // Spreads the list's total content height (entry[5]) evenly over the slots and leaves a 3
         // px gap. For example, 315 over 5 slots gives 60. The division is only reached when the
         // slot count is positive.
         int rowHeight = SelectList.getEntry(equipListKey)[5] / SelectList.getSlotCount(equipListKey) - 3;
         short scrollY = SelectList.getEntry(equipListKey)[4];
         // The clip is saved here and restored after the loop, so partly visible rows cannot paint
         // outside the list box. Any early exit from the loop must still restore it.
         int[] savedClip = Graphics2.saveClip();
         Graphics2.setClip(left, listY, listWidth, listHeight);

         for(int row = 0; row < SelectList.getSlotCount(equipListKey); row++) {
            int rowOffset;
            // Draws a row only if some part of it falls inside the visible window from scrollY to
            // scrollY + listHeight. Rows fully scrolled out are skipped.
            if ((rowOffset = SelectList.getSlotOffset(equipListKey, row)) + rowHeight - scrollY > 0 && rowOffset - scrollY <= listHeight) {
               boolean highlighted = SelectList.getIndex(equipListKey) == row && selectedButton == 2 && popupLayer == 0;
               TipPanel.drawFrameGrid(5, left, listY + rowOffset - scrollY, listWidth, rowHeight);
               // List rows hold all equipment ids first, then all card ids. A row past the
               // equipment count maps to card index row minus that count. onTabSelected and
               // refreshItemList use the same order, so all three must change together.
               if (row < InventoryData.getEquipIds().length) {
                  int index = row;
                  short iconId = 0;
                  // Qualities 0 to 3 pick a frame icon, and any other quality leaves 0. A valid
                  // custom icon replaces either.
                  if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 0) {
                     iconId = 2122;
                  } else if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 1) {
                     iconId = 2121;
                  } else if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 2) {
                     iconId = 2124;
                  } else if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 3) {
                     iconId = 2125;
                  }

                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(InventoryData.getEquipIds()[index]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  // An icon id of -1 is sized as 48x48 so the text offset and centering still
                  // work.
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  Background.drawImage(iconId, left + 5, listY + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  long item = InventoryData.getEquipIds()[index];
                  // The string starts with one star and adds one per star count, so a count of n
                  // shows n + 1 stars.
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  String name = InventoryData.getName(item);
                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex;
                  // Clamps the star count into 0 to levels.length - 1. The % 4 below keeps the
                  // index inside the four-entry color array even if levels is longer.
                  if ((colorIndex = InventoryData.getStarCount(item)) < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  // Equipment rows center a two-line text block in the row. Card rows center three
                  // lines, because they add a general line.
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(item)).append("\u7ea7)").toString()
                        , left + 10 + iconWidth, listY + rowOffset - scrollY + (rowHeight - 2 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, listY + rowOffset - scrollY + lineHeight + (rowHeight - 2 * lineHeight) / 2, 0, colors[colorIndex % 4]);
               } else {
                  int index = row - InventoryData.getEquipIds().length;
                  short iconId = 0;
                  if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 0) {
                     iconId = 2122;
                  } else if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 1) {
                     iconId = 2121;
                  } else if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 2) {
                     iconId = 2124;
                  } else if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 3) {
                     iconId = 2125;
                  }

                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(InventoryData.getCardIds()[index]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  Background.drawImage(iconId, left + 5, listY + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  long item = InventoryData.getCardIds()[index];
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  String name = InventoryData.getName(item);
                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex = InventoryData.getStarCount(item);
                  // The item's text id is resolved through table 0 to an id. That id is resolved
                  // again through table 0 to the text drawn on the third line.
                  int generalId = ItemTable.getText(0, InventoryData.getTextId(item));
                  if (colorIndex < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(item)).append("\u7ea7)").toString()
                        , left + 10 + iconWidth, listY + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, listY + rowOffset - scrollY + lineHeight + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u88c5\u5907\u5c06\u9886: ").append(ItemTable.getText(0, generalId)).toString(), left + 10 + iconWidth, listY + rowOffset - scrollY + 2 * lineHeight + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
               }

               // The highlight frame is 2 px wider on each side and 3 px taller above and below
               // than the row.
               if (highlighted) {
                  TipPanel.drawFrameGrid(3, left - 2, listY + rowOffset - 3 - scrollY, listWidth + 4, rowHeight + 6);
               }
            }
         }

         Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

      // A button shows as selected only while no popup is open (popupLayer 0).
      TipPanel.drawFrameWithIcon(rechargeButtonRect[0], rechargeButtonRect[1], 8, rechargeButtonRect[2], 2557, selectedButton == 0 && popupLayer == 0);
      TipPanel.drawFrameWithIcon(bagButtonRect[0], bagButtonRect[1], 8, bagButtonRect[2], 2648, selectedButton == 1 && popupLayer == 0);
      TipPanel.drawFrameWithIcon(expandButtonRect[0], expandButtonRect[1], 8, expandButtonRect[2], 2887, selectedButton == 3 && popupLayer == 0);
      TipPanel.drawFrameWithIcon(equipButtonRect[0], equipButtonRect[1], 8, equipButtonRect[2], 2655, selectedButton == 4 && popupLayer == 0);
   }

   /**
    * Acts on the focused button and sets selectionHandled in every branch.
    */
   private static void onTabSelected() {
      if (selectedButton == 0) {
         screenState = 10;
         subScreen = 12;
         int listMode = 0;
         equipMode = 0;
         layoutButtons();
         selectionHandled = true;
      } else if (selectedButton == 1) {
         screenState = 10;
         subScreen = 0;
         int listMode = 0;
         equipMode = 0;
         layoutButtons();
         selectionHandled = true;
      } else if (selectedButton == 2) {
         screenState = 10;
         subScreen = 3;
         detailShown = true;
         String stars = "★";
         Object selectedItem = null;
         long item;
         // Same equipment-then-card split as the list rows.
         if (SelectList.getIndex(equipListKey) < InventoryData.getEquipIds().length) {
            int index = SelectList.getIndex(equipListKey);
            item = InventoryData.getEquipIds()[index];
         } else {
            int index = SelectList.getIndex(equipListKey) - InventoryData.getEquipIds().length;
            item = InventoryData.getCardIds()[index];
         }

         for(int star = 0; star < InventoryData.getStarCount(item); star++) {
            stars = new StringBuffer().append(stars).append("★").toString();
         }

         String detail = new StringBuffer().append("\u7b49\u7ea7: ").append(InventoryData.getLevel(item)).append("\u7ea7\n").append(InventoryData.getTypeName(item)).append("(").append("\u57fa\u7840\u503c").append(InventoryData.getBaseValue(item)).append("+").append("\u5f3a\u5316\u503c").append(InventoryData.getEnhanceValue(item)).append(")").append("\n").append("\u54c1\u8d28: ").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString();
         int generalId = ItemTable.getText(0, InventoryData.getTextId(item));
         // Only card items get the extra general line.
         if (SelectList.getIndex(equipListKey) >= InventoryData.getEquipIds().length) {
            detail = new StringBuffer().append(detail).append("\n\u88c5\u5907\u5c06\u9886\uff1a").append(ItemTable.getText(0, generalId)).toString();
         }

         layoutSlots(detail);
         selectionHandled = true;
      } else if (selectedButton == 3) {
         // At 100 or more entries, only a message is shown and no confirmation opens.
         // selectionHandled is still set below.
         if (ItemTable2.getCount() >= 100) {
            TipPanel.showConfirm("\u80cc\u5305\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650!");
         } else {
            screenState = 8;
            confirmType = 5;
            String message = "\u6bcf\u6b21\u6269\u5bb9\u589e\u52a05\u4e2a\u80cc\u5305\u7a7a\u95f4\uff0c\u6269\u5bb9\u9700\u8981\u82b1\u8d3910\u9ec4\u91d1\u3002\n\n\u60a8\u786e\u5b9a\u6269\u5bb9\u5417\uff1f";
            showConfirmation("\u6bcf\u6b21\u6269\u5bb9\u589e\u52a05\u4e2a\u80cc\u5305\u7a7a\u95f4\uff0c\u6269\u5bb9\u9700\u8981\u82b1\u8d3910\u9ec4\u91d1\u3002\n\n\u60a8\u786e\u5b9a\u6269\u5bb9\u5417\uff1f", (short)2887, null, null, (short)2855, false);
         }

         selectionHandled = true;
      } else if (selectedButton == 4) {
         screenState = 10;
         subScreen = 0;
         int listMode = 1;
         equipMode = 1;
         layoutButtons();
         selectionHandled = true;
         // This applies only when the saved focus was on the list with no popup. The tab matching
         // the saved item's quality is then preselected.
         if (savedButton == 2 && savedLayer == 0) {
            long emptyItem = 0L;
            long item;
            if (savedListIndex < InventoryData.getEquipIds().length) {
               item = InventoryData.getEquipIds()[savedListIndex];
            } else {
               int index = savedListIndex - InventoryData.getEquipIds().length;
               item = InventoryData.getCardIds()[index];
            }

            int quality = InventoryData.getQuality(item);
            TabStrip.setSelected(itemListKey, quality);
         }
      }

   }

   private static void setPendingSelection(int selection) {
      pendingSelection = selection;
   }

   /**
    * Only subScreen 0 builds the tab strip, button and list. subScreen 12 only requests recharge
    * channels, and subScreen 3 does nothing here.
    */
   private static void layoutButtons() {
      if (subScreen == 0) {
         String key = itemListKey;
         String[] buttonNames = {"up", "page", "down", "return"};
         int titleHeight = Background.getImageHeight(1876, 0);
         listRect = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + titleHeight + 5), (short)(TipPanel.dialogWidth - 15), (short)(TipPanel.footerY - titleHeight - 10)};
         // The tab strip and list are removed before they are added, so repeated calls replace the
         // entries instead of adding more.
         TabStrip.removeTab(key);
         TabStrip.addTab(key, new short[]{(short)TipPanel.dialogX, (short)TipPanel.contentY, (short)TipPanel.dialogWidth, (short)TipPanel.footerY});
         // the equip list leaves out the last tab
         if (equipMode == 1) {
            for(int tab = 0; tab < tabImages.length - 1; tab++) {
               TabStrip.addTabItem(key, tabImages[tab], null);
            }
         } else {
            for(int tab = 0; tab < tabImages.length; tab++) {
               TabStrip.addTabItem(key, tabImages[tab], null);
            }
         }

         ButtonDrawer.clearButtons();
         // The footer is split into four equal button slots with three gaps, and the return button
         // goes in the fourth. For example, width 250 and button 50 give a gap of (250 - 10 - 200)
         // / 3 = 13 and x = dialogX + 5 + 3 * 63 = dialogX + 194. The position is only set when
         // the layout state is 0.
         CacheReset.resetLayout(key, false);
         ButtonDrawer.addButton(buttonNames[3], 8, 2547, 2547, "", buttonWidth);
         if (CacheReset.getLayoutState(key) == 0) {
            int buttonX = TipPanel.dialogX + 5;
            int buttonY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
            int gap = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
            CacheReset.placeButton(key, buttonNames[3], buttonX + 3 * (buttonWidth + gap), buttonY);
         }

         SelectList.removeList(key);
         // The list is shortened by one button height plus 15 px so it ends above the footer
         // buttons.
         SelectList.addList(key, new short[]{listRect[0], listRect[1], listRect[2], (short)(listRect[3] - 5 - 10 - buttonHeight)});
         // -1 is outside the category values 0 to 4 used in the list code.
         currentCategory = -1;
      } else if (subScreen != 3) {
         if (subScreen == 12) {
            Recharge.requestChannels();
         }
      }

   }

   /**
    * Draws the item list for currentCategory. The header icon depends on equipMode.
    */
   private static void drawItemList() {
      String key = itemListKey;
      TipPanel.drawFrameGrid(6, TipPanel.dialogX, TipPanel.contentY, TipPanel.dialogWidth, TipPanel.footerY);
      if (equipMode == 1) {
         TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 3305, false);
      } else {
         TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 2648, false);
      }

      TabStrip.paint(key);
      CacheReset.drawLayout(key, selectedButton == 1, false);
      short left = SelectList.getEntry(key)[0];
      short top = SelectList.getEntry(key)[1];
      short width = SelectList.getEntry(key)[2];
      short height = SelectList.getEntry(key)[3];
      if (SelectList.getSlotCount(key) <= 0) {
         TipPanel.drawFrameGrid(5, left, top, width, height);
         TipPanel.drawOutlinedText(loading ? "\u8bf7\u6c42\u5217\u8868" : "\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
      } else {
         TipPanel.drawFrameWithText(left, TipPanel.contentY + 10 + Graphics2.getLineHeight() + SelectList.getEntry(key)[3], 10, width, "", false);
         SelectList.drawList(key, left + width, top, height);
         int rowHeight = SelectList.getEntry(key)[5] / SelectList.getSlotCount(key) - 3;
         short scrollY = SelectList.getEntry(key)[4];
         int[] savedClip = Graphics2.saveClip();
         Graphics2.setClip(left, top, width, height);

         for(int row = 0; row < SelectList.getSlotCount(key); row++) {
            int rowOffset;
            if ((rowOffset = SelectList.getSlotOffset(key, row)) + rowHeight - scrollY > 0 && rowOffset - scrollY <= height) {
               // Here the list highlight follows selectedButton 0, not 2 as in the equipment list.
               boolean highlighted = SelectList.getIndex(key) == row && selectedButton == 0;
               TipPanel.drawFrameGrid(5, left, top + rowOffset - scrollY, width, rowHeight);
               short iconId = 0;
               if (currentCategory == 0) {
                  iconId = 2122;
               } else if (currentCategory == 1) {
                  iconId = 2121;
               } else if (currentCategory == 2) {
                  iconId = 2124;
               } else if (currentCategory == 3) {
                  iconId = 2123;
               }

               // Category 4 lists props from ItemTable2. propKeys and selectValuesByKind(4) are
               // read with the same row index, so they must stay in the same order and length.
               if (4 == currentCategory) {
                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(ItemInfo.getIconId(propKeys[row]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  Background.drawImage(iconId, left + 5, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  TipPanel.drawText(ItemInfo.getItemName(propKeys[row]), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0, 15204202);
                  TipPanel.drawText(new StringBuffer().append("\u4e2a\u6570\uff1a").append(ItemTable2.selectValuesByKind(4)[row]).toString(), left + 10 + iconWidth, top + rowOffset - scrollY - lineHeight + iconHeight, 0, 15204202);
               } else if (row < equipItems.length) {
                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(equipItems[row]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  long item;
                  String name = InventoryData.getName(item = equipItems[row]);
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex;
                  if ((colorIndex = InventoryData.getStarCount(item)) < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  Background.drawImage(iconId, left + 5, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(equipItems[row])).append("\u7ea7)").toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, top + rowOffset - scrollY - lineHeight + iconHeight, 0, colors[colorIndex % 4]);
               } else {
                  int index = row - equipItems.length;
                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(cardItems[index]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  long item;
                  String name = InventoryData.getName(item = cardItems[index]);
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex;
                  if ((colorIndex = InventoryData.getStarCount(item)) < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  Background.drawImage(iconId, left + 5, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(cardItems[index])).append("\u7ea7)").toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2 + lineHeight, 0, colors[colorIndex % 4]);
                  int generalId = ItemTable.getText(0, InventoryData.getTextId(cardItems[index]));
                  TipPanel.drawText(new StringBuffer().append("\u88c5\u5907\u5c06\u9886:").append(ItemTable.getText(0, generalId)).toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2 + 2 * lineHeight, 0, colors[colorIndex % 4]);
               }

               if (highlighted) {
                  TipPanel.drawFrameGrid(3, left - 2, top + rowOffset - 3 - scrollY, width + 4, rowHeight + 6);
               }
            }
         }

         Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }
   }

   /**
    * Rebuilds the list slots for currentCategory, each 60 high. It then restores the list index,
    * clamped to the last row, and resets focus to the list.
    */
   static void refreshItemList() {
      SelectList.removeLastSlot(itemListKey);
      equipItems = null;
      propKeys = null;
      cardItems = null;
      if (4 == currentCategory) {
         if ((propKeys = ItemTable2.selectKeysByKind(4)) != null) {
            for(int slot = 0; slot < ItemTable2.selectKeysByKind(4).length; ++slot) {
               SelectList.appendSlot(itemListKey, 60);
            }
         }
      } else {
         equipItems = InventoryData.getItemIds(1, currentCategory);
         cardItems = InventoryData.getItemIds(2, currentCategory);
         // Card slots are added only when the equipment array is non-null.
         if (equipItems != null) {
            for(int slot = 0; slot < equipItems.length + cardItems.length; ++slot) {
               SelectList.appendSlot(itemListKey, 60);
            }
         }
      }

      // Clamps the restored index to the last combined row. For example, 3 equipment and 2 cards
      // with restoreIndex 7 select index 4. Two empty arrays give -1.
      if (restoreIndex > InventoryData.getItemIds(1, currentCategory).length + InventoryData.getItemIds(2, currentCategory).length - 1) {
         SelectList.setIndex(itemListKey, InventoryData.getItemIds(1, currentCategory).length + InventoryData.getItemIds(2, currentCategory).length - 1);
      } else {
         SelectList.setIndex(itemListKey, restoreIndex);
      }

      selectedButton = 0;
   }
}
