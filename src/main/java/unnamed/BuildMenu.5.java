package unnamed;

import unnamed.ArrayReader;
import unnamed.Background;
import unnamed.CacheReset;
import unnamed.CityUtil;
import unnamed.DeviceInfo;
import unnamed.GameState;
import unnamed.Graphics2;
import unnamed.Input;
import unnamed.NationPanel;
import unnamed.NetworkSender;
import unnamed.PacketBuilder;
import unnamed.SelectList;
import unnamed.TipPanel;
import unnamed.TroopTypes;

public final class BuildMenu {
   private static int screenWidth = DeviceInfo.getWidth();
   private static int screenHeight = DeviceInfo.getHeight();
   private static int lineHeight = Graphics2.getFontHeight();
   /**
    * Scales by 5 per 240 pixels of width, for example 10 on a 480-wide screen. This makes
    * buttonWidth 50 at 240 and 60 at 480.
    */
   private static int unitWidth = 5 * screenWidth / 240;
   private static int unitHeight = 5 * screenHeight / 320;
   static int panelWidth = 0;
   static int panelHeight = 0;
   static int listHeight = 0;
   private static int bodyHeight = 0;
   private static int buttonHeight = TipPanel.getFrameWidth(8);
   private static int buttonWidth = 40 + 2 * unitWidth;
   private static int wideButtonWidth = 60 + 2 * unitWidth;
   static boolean loaded = false;
   static final int KEY_CODE = Background.getImageWidth(1876, 0);
   private static int buildCount;
   static int buildSelection = 0;
   static short[] panelRect;
   static short[] contentRect;
   static int columnIndex;
   private static short[] btnRectA;
   private static short[] btnRectA2;
   private static short[] btnRectB;
   private static short[] btnRectC;
   static int scrollOffset = 0;
   static int subState;
   static int colIndex;
   private static byte[] buildTypes;
   private static byte selectionIndex;
   static boolean dirty = false;
   private static int buildIndex;
   static long[] resourceCosts;
   static long[] timeCosts;
   public static int currentCount;
   public static long[] fiefIds;
   public static String[] fiefNames;
   private static int[] levelCosts;
   private static int rowHeight;
   private static int[] bottomRectA;
   static long fiefId = -1L;
   static short buildCost;
   public static byte[] bufferA;
   public static byte[] bufferB;
   private static int[] amounts;
   private static int buildTimeSlot;
   private static byte actionMode;
   private static int buildSlot;
   private static boolean awaitingReply;
   private static int actionCode;
   private static byte checkFlag;
   private static int researchId = -1;
   private static short[][] iconIds = new short[][]{{2253, 2245}, {2254, 2246}, {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251}, {2257, 2249}};
   private static int cityIndex;
   public static int state;
   public static long lastFiefId;
   public static long targetFiefId;
   public static int totalCount;
   public static int pageIndex;
   public static int pageCount;
   public static int selectedIndex;

   /**
    * Runs one frame of the recruit, dismiss and urgent-recruit input. A number is entered first;
    * then awaitingReply switches to the confirm menu. It returns 1 once a request has been sent
    * (or for mode 3), 0 when the number input returns -100, and -1 otherwise.
    */
   private static int handleRecruitDialog() {
      String name;
      int action;
      String cmd;
      if (awaitingReply) {
         action = TipPanel.checkTimeout();
         if ((cmd = TipPanel.getCmdText(action)).equals(TipPanel.sureTipKey)) {
            if (actionMode == 0) {
               sendSoldierRecruit(fiefId, CityUtil.getBuildId(cityIndex, buildSelection), buildSlot, buildTimeSlot, 0);
               TipPanel.showNotice("正在招募");
               return 1;
            }

            if (actionMode == 1) {
               long fief = fiefId;
               int slot = buildSlot;
               int timeSlot = buildTimeSlot;
               // Mode 1 builds its own packet with the fief, troop slot and count.
               PacketBuilder.start(name = "generalWithSoldier");
               PacketBuilder.putLong(name, fief);
               PacketBuilder.putShort(name, (short)slot);
               PacketBuilder.putInt(name, timeSlot);
               byte[] packet = PacketBuilder.build(name);
               PacketBuilder.clear(name);
               NetworkSender.send((short)4651, packet);
               TipPanel.showNotice("正在解散");
               return 1;
            }

            if (actionMode == 2) {
               sendSoldierRecruit(fiefId, CityUtil.getBuildId(cityIndex, buildSelection), buildSlot, buildTimeSlot, 1);
               TipPanel.showNotice("正在招募");
               return 1;
            }

            if (actionMode == 3) {
               return 1;
            }
         } else if (cmd.equals(TipPanel.returnTipKey)) {
            awaitingReply = false;
         } else if (cmd.equals("allaverage")) {
            action = -1;
            actionCode = -1;
            sendSoldierAverageRecruit(fiefId, buildSlot, buildTimeSlot, 0, (byte)(actionMode == 0 ? 0 : 1));
            // Clearing awaitingReply goes back to the number input.
            awaitingReply = false;
            TipPanel.showNotice("获取平均招募信息...");
         } else if (cmd.equals("idleaverge")) {
            action = -2;
            actionCode = -2;
            sendSoldierAverageRecruit(fiefId, buildSlot, buildTimeSlot, 1, (byte)(actionMode == 0 ? 0 : 1));
            awaitingReply = false;
            TipPanel.showNotice("获取平均招募信息...");
         }
      } else {
         long input;
         if ((input = NationPanel.updateNumberInput()) == -100L) {
            return 0;
         }

         // Negative values other than -100 keep the number input open.
         if (input >= 0L) {
            awaitingReply = true;
            // The count is narrowed to int.
            buildTimeSlot = (int)input;
            if (actionMode == 0) {
               name = "确定招募" + buildTimeSlot + "个" + TroopTypes.getName(buildSlot) + "吗？";
               TipPanel.showMenu(name, new String[]{TipPanel.sureTipKey, "allaverage", "idleaverge", TipPanel.returnTipKey}, new short[]{3265, 3270, 3263, TipPanel.returnImage[0]}, new String[]{"普通招募", "全部平均", "空闲平均", "返回"}, 0);
            } else if (actionMode == 1) {
               name = "确定解散" + buildTimeSlot + "个" + TroopTypes.getName(buildSlot) + "吗？";
               TipPanel.showDialog(name, 0);
            } else if (actionMode == 2) {
               name = "确定急招" + buildTimeSlot + "个" + TroopTypes.getName(buildSlot) + "吗？";
               TipPanel.showMenu(name, new String[]{TipPanel.sureTipKey, "allaverage", "idleaverge", TipPanel.returnTipKey}, new short[]{3265, 3270, 3263, TipPanel.returnImage[0]}, new String[]{"普通急招", "全部平均", "空闲平均", "返回"}, 0);
            } else if (actionMode == 3) {
               return 1;
            }
         }
      }

      return -1;
   }

   /**
    * Despite its name, this only draws: the dialog while a reply is awaited, otherwise the number
    * input.
    */
   private static void closeDialog() {
      if (awaitingReply) {
         TipPanel.draw();
      } else {
         NationPanel.drawNumberInput();
      }

   }

   /**
    * Reloads the list and returns to the list screen (checkFlag 0).
    */
   public static void reset2() {
      refreshTechList();
      checkFlag = 0;
   }

   /**
    * Runs the research screen for one frame. checkFlag selects the sub-screen: 0 is the list, 1 to
    * 4 are the build, remove and menu steps, 5 is the upgrade panel, and 6 to 8 are the cancel,
    * gold and normal confirm dialogs. It returns 0 when the caller should close the screen and -1
    * to stay open.
    */
   public static int updateResearch() {
      if (checkFlag == 0) {
         // researchId becomes the first study type whose upgrade site is 0 and that belongs to
         // this fief. The layout is rebuilt only when that id changes, so it is not rebuilt every
         // frame. buildTypes must already be filled, for example by reset2.
         int previousId = researchId;
         researchId = -1;

         for(int i = 0; i < buildTypes.length; ++i) {
            if (CityUtil.getUpgradeSite(buildTypes[i]) == 0 && CityUtil.getFiefId(buildTypes[i]) == fiefId) {
               researchId = buildTypes[i];
               break;
            }
         }

         if (previousId != researchId) {
            if (researchId >= 0) {
               byte buildType = CityUtil.getBuildType(cityIndex, buildSelection);
               short buildImageId = CityUtil.getBuildImageId(buildType, 1);
               buildImageId = TipPanel.pickImage(buildImageId, 0);
               int imageWidth = Background.getImageWidth(buildImageId, 0);
               panelWidth = TipPanel.dialogWidth - 10;
               panelHeight = imageWidth + 10;
               // With a research running, the list sits below two panels and two header lines.
               // Example: footerY 400, panelHeight 50, lineHeight 20 and buttonHeight 30 leave
               // 400-100-15-40-30 = 215.
               listHeight = TipPanel.footerY - 2 * panelHeight - 15 - 2 * lineHeight - buttonHeight;
               short buttonX = (short)(TipPanel.dialogX + panelWidth - buttonWidth);
               short buttonY = (short)(TipPanel.contentY + 15 + lineHeight + panelHeight);
               short bottomY = (short)(TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight);
               btnRectA2 = new short[]{buttonX, buttonY, (short)buttonWidth, (short)buttonHeight};
               btnRectB = new short[]{buttonX, (short)(buttonY + buttonHeight + 5), (short)buttonWidth, (short)buttonHeight};
               btnRectC = new short[]{buttonX, bottomY, (short)buttonWidth, (short)buttonHeight};
               buildTypes = CityUtil.getStudyTypes();
               SelectList.removeList("itemlist_study");
               short[] listBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 2 * lineHeight + 2 * panelHeight), (short)(TipPanel.dialogWidth - 10), (short)listHeight};
               rowHeight = 2 * Graphics2.getFontHeight();
               // Rows are never shorter than 60, even with a small font.
               if (rowHeight < 60) {
                  rowHeight = 60;
               }

               // Slots are appended only when the list was newly added, giving one slot per build
               // type. Row indexes therefore match buildTypes.
               if (SelectList.addList("itemlist_study", listBounds) == 0) {
                  for(int i = 0; i < buildTypes.length; ++i) {
                     SelectList.appendSlot("itemlist_study", rowHeight);
                  }
               }

               // selectionIndex values: 0 and 1 are the two side buttons, 2 is the list and 3 is
               // the bottom button.
               selectionIndex = 0;
            } else {
               layoutTechList();
            }
         }

         int activeState = TipPanel.getActiveState();
         int resultCode = 0;
         if (activeState == 0) {
            // Touches on the buttons are checked before any key, and a touch consumes the input so
            // later checks in this frame do not see it.
            if (Input.isInRect(1, btnRectC[0], btnRectC[1], btnRectC[2], btnRectC[3])) {
               selectionIndex = 3;
               TipPanel.markActive();
               Input.consume();
            } else if (Input.isInRect(1, btnRectA2[0], btnRectA2[1], btnRectA2[2], btnRectA2[3])) {
               selectionIndex = 0;
               TipPanel.markActive();
               Input.consume();
            } else if (Input.isInRect(1, btnRectB[0], btnRectB[1], btnRectB[2], btnRectB[3])) {
               selectionIndex = 1;
               TipPanel.markActive();
               Input.consume();
            } else if (Input.isPressed(262144)) {
               selectionIndex = 3;
               TipPanel.markActive();
               Input.consume();
            } else {
               // While the list has focus it reads the keys itself. Otherwise up and down move
               // between 0 and 3 without wrapping, and the keys are cleared so the list does not
               // act on them too.
               if (selectionIndex != 2) {
                  if (Input.isPressed(2)) {
                     if (selectionIndex < 3) {
                        ++selectionIndex;
                     }
                  } else if (Input.isPressed(1)) {
                     if (selectionIndex > 0) {
                        --selectionIndex;
                     }
                  } else if (Input.isPressed(65536)) {
                     resultCode = 1;
                  }

                  Input.clearKeys();
               }

               // >= 10000: row confirmed, <= -100: row focused, list length: left below, -1: left above
               buildIndex = SelectList.handleInput("itemlist_study", selectionIndex == 2 ? 3 : 2);
               if (buildIndex >= 10000) {
                  buildIndex -= 10000;
                  resultCode = 1;
               } else if (buildIndex <= -100) {
                  selectionIndex = 2;
                  buildIndex = -buildIndex - 100;
               } else if (buildIndex == buildTypes.length) {
                  selectionIndex = 3;
               } else if (buildIndex == -1) {
                  buildIndex = 0;
                  selectionIndex = 1;
               }
            }
         }

         // A touch activation or the confirm key acts on whatever currently has focus.
         if (activeState == 2 || resultCode != 0) {
            if (selectionIndex == 2) {
               // Only one research may run at a time, so no row can be started while researchId is
               // set.
               if (researchId >= 0) {
                  TipPanel.showConfirm("同时只能研究一个科技");
               } else if (CityUtil.getCurrentLevel(buildTypes[buildIndex]) >= CityUtil.getMaxLevel(buildTypes[buildIndex])) {
                  TipPanel.showConfirm("已满级");
               } else {
                  checkFlag = 5;
                  initSchoolLevel();
               }
            } else if (selectionIndex == 0) {
               // With a research running, button 0 opens the city request and goes to the menu
               // (4). Without one, it opens the build panel (1).
               if (researchId >= 0) {
                  openCity(0, 4619);
                  checkFlag = 4;
               } else {
                  checkFlag = 1;
                  initBuildPanel();
               }
            } else if (selectionIndex == 1) {
               // With a research running, button 1 asks to cancel it (6). Without one, it opens
               // the remove-type panel (2).
               if (researchId >= 0) {
                  TipPanel.showDialog("取消科技将不返还资源,您确定取消吗?", 0);
                  checkFlag = 6;
               } else {
                  checkFlag = 2;
                  initRemoveTypePanel();
               }
            } else if (selectionIndex == 3) {
               return 0;
            }
         }
      } else {
         int result;
         // In every sub-screen a result of 0 normally returns to the list and refreshes it, and a
         // result of 1 either closes or advances. State 2 moves to 3 and state 3 moves to 4.
         if (checkFlag == 1) {
            result = updateBuildUpgrade();
            if (result == 0) {
               checkFlag = 0;
               refreshTechList();
            } else if (result == 1) {
               return 0;
            }
         } else if (checkFlag == 2) {
            result = updateRemoveType();
            if (result == 0) {
               checkFlag = 0;
               refreshTechList();
            } else if (result == 1) {
               checkFlag = 3;
            }
         } else if (checkFlag == 3) {
            result = updateRemoveConfirm();
            if (result == 0) {
               checkFlag = 2;
               initRemoveTypePanel();
            } else if (result == 1) {
               checkFlag = 4;
            } else if (result == 2) {
               return 0;
            }
         } else if (checkFlag == 4) {
            result = handleMenu();
            if (result == 0) {
               checkFlag = 0;
               refreshTechList();
            } else if (result == 1) {
               return 0;
            }
         } else {
            if (checkFlag == 5) {
               String key = "schoollevel";
               // One key sets the panel's cached value to 0 and the other lowers it by one. Both
               // consume the input.
               if (Input.isPressed(131072)) {
                  TipPanel.markActive();
                  CacheReset.setValue(key, 0);
                  Input.consume();
               } else if (Input.isPressed(262144)) {
                  TipPanel.markActive();
                  CacheReset.setValue(key, CacheReset.getValue(key) - 1);
                  Input.consume();
               }

               String status = CacheReset.readStatus(key, 3);
               int resultCode;
               // A status ending in "2" means a panel button was activated. The flag tells which:
               // 0 leads to the normal confirm (8), 1 to the gold confirm (7) and 2 back to the
               // list.
               if (status.endsWith("2")) {
                  byte flag = CacheReset.getFlag(key);
                  if (flag == 0) {
                     String message = "确定升级" + CityUtil.getTypeName(buildTypes[buildIndex]) + "吗?";
                     TipPanel.showDialog(message, 0);
                     checkFlag = 8;
                     resultCode = -1;
                  } else if (flag == 1) {
                     int nextLevel = CityUtil.getCurrentLevel(buildTypes[buildIndex]) + 1;
                     int cost = CityUtil.getUpgradeCost(buildTypes[buildIndex], nextLevel);
                     // Example: a cost of 25000 gives 2 + 1 = 3 gold, 30000 gives exactly 3, and 0
                     // gives 0.
                     int remainder = cost % 10000;
                     // one gold for every started 10000 of the upgrade cost
                     int gold = cost / 10000 + (remainder > 0 ? 1 : 0);
                     if (ArrayReader.getGold() >= gold) {
                        checkFlag = 7;
                        String message = "升级" + CityUtil.getTypeName(buildTypes[buildIndex]) + "将消耗您" + gold + "黄金。确定黄金升级吗？";
                        TipPanel.showDialog(message, 0);
                     } else {
                        // When gold is short, the screen stays on the upgrade panel (5).
                        MessageBox.show(GameState.getState(), "黄金不足");
                     }

                     resultCode = -1;
                  } else {
                     // Flag 2 returns to the list without refreshing it.
                     resultCode = flag == 2 ? 0 : -1;
                  }
               } else {
                  resultCode = -1;
               }

               if (resultCode == 0) {
                  checkFlag = 0;
               }
            } else if (checkFlag == 6) {
               result = TipPanel.checkTimeout();
               // Result 0 sends the cancel request with the building's remaining time and the
               // running research id.
               if (result == 0) {
                  TipPanel.showNotice("取消升级");
                  long remainTime = CityUtil.getRemainTimeOf(cityIndex, buildSelection);
                  String key = "techResearch";
                  PacketBuilder.start(key);
                  PacketBuilder.putLong(key, fiefId);
                  PacketBuilder.putLong(key, remainTime);
                  PacketBuilder.putShort(key, (short)researchId);
                  byte[] packet = PacketBuilder.build(key);
                  PacketBuilder.clear(key);
                  NetworkSender.send((short)4676, packet);
               } else if (result == 1) {
                  refreshTechList();
                  checkFlag = 0;
               }
            } else {
               if (checkFlag == 7) {
                  result = TipPanel.checkTimeout();
                  if (result == 0) {
                     // The gold path passes 1 as the last argument and the normal path passes 0.
                     // Both request the current level + 1.
                     sendTechResearch(fiefId, CityUtil.getBuildId(cityIndex, buildSelection), buildTypes[buildIndex], CityUtil.getCurrentLevel(buildTypes[buildIndex]) + 1, 0, 1);
                     TipPanel.showNotice("研究科技请求");
                     checkFlag = 0;
                     refreshTechList();
                  } else if (result == 1) {
                     // Going back from a confirm dialog reopens the upgrade panel.
                     initSchoolLevel();
                     checkFlag = 5;
                  }
               } else if (checkFlag == 8) {
                  result = TipPanel.checkTimeout();
                  if (result == 0) {
                     sendTechResearch(fiefId, CityUtil.getBuildId(cityIndex, buildSelection), buildTypes[buildIndex], CityUtil.getCurrentLevel(buildTypes[buildIndex]) + 1, 0, 0);
                     TipPanel.showNotice("研究科技请求");
                     checkFlag = 0;
                     refreshTechList();
                  } else if (result == 1) {
                     initSchoolLevel();
                     checkFlag = 5;
                  }
               }
            }
         }
      }

      return -1;
   }

   /**
    * Draws whichever sub-screen checkFlag selects. The list layout here must match the rectangles
    * and list bounds set in updateResearch and layoutTechList.
    */
   public static void drawResearch() {
      if (checkFlag == 0) {
         drawPanelFrame((short)2773);
         int x = TipPanel.dialogX + 5;
         int y = TipPanel.contentY + 5;
         TipPanel.drawFrameGrid(5, x, y, panelWidth, panelHeight);
         byte buildType = CityUtil.getBuildType(cityIndex, buildSelection);
         byte buildLevel = CityUtil.getBuildLevel(cityIndex, buildSelection);
         short imageId = CityUtil.getBuildImageId(buildType, buildLevel);
         imageId = TipPanel.pickImage(imageId, 0);
         Background.getImageWidth(imageId, 0);
         int imageSize = Background.getImageHeight(imageId, 0);
         Background.drawImage(imageId, x + 5, y + 3, 0);
         TipPanel.drawOutlinedText("书院(" + buildLevel + "级)", x + imageSize + 10, y, 16383799, 0, 0);
         TipPanel.drawText("研究科技", x + imageSize + 10, y + lineHeight, 0, 13421772);
         int rowY = y + panelHeight;
         int listY;
         if (researchId >= 0) {
            // Places a 16-pixel-high icon in the middle of a text line. Example: lineHeight 24
            // gives an offset of 4.
            Background.drawImage(2538, x, rowY + (lineHeight - 16) / 2, 0);
            int researchY = rowY + lineHeight;
            short researchImage = TipPanel.pickImage(CityUtil.getBuildImageIdOf(researchId), 0);
            Background.getImageWidth(researchImage, 0);
            int researchImageSize = Background.getImageHeight(researchImage, 0);
            int level = CityUtil.getCurrentLevel(researchId);
            int totalTime = CityUtil.getTotalTime(researchId, level + 1);
            int remainTime = CityUtil.getRemainTime(researchId);
            TipPanel.drawFrameGrid(5, x, researchY, panelWidth, panelHeight);
            Background.drawImage(researchImage, x + 5, researchY + 3, 0);
            TipPanel.drawText(CityUtil.getTypeName(researchId), x + 10 + researchImageSize, researchY + 3, 0, 16383799);
            TipPanel.drawText("(" + level + ">" + (level + 1) + ")", x + 10 + researchImageSize + Graphics2.getTextWidth(CityUtil.getTypeName(researchId)), researchY + 3, 0, 8421504);
            TipPanel.drawText(TipPanel.formatDuration((long)remainTime), x + 2 * unitWidth + researchImageSize, researchY + Graphics2.getFontHeight(), 0, 8421504);
            // Percent done; it needs totalTime above zero. Example: total 600 and remaining 150
            // give 450*100/600 = 75.
            TipPanel.drawProgressBar(x + 10 + researchImageSize, researchY + 2 * Graphics2.getFontHeight() + 3, panelWidth - researchImageSize - 20 - buttonWidth, (totalTime - remainTime) * 100 / totalTime, 1);
            int headerY = researchY + panelHeight;
            Background.drawImage(2534, x, headerY + (lineHeight - 16) / 2, 0);
            listY = headerY + lineHeight;
            // With a research running, buttons 0 and 1 use other icons because updateResearch then
            // gives them other actions.
            TipPanel.drawFrameWithIcon(btnRectA2[0], btnRectA2[1], 8, btnRectA2[2], 2585, selectionIndex == 0);
            TipPanel.drawFrameWithIcon(btnRectB[0], btnRectB[1], 8, btnRectB[2], 2569, selectionIndex == 1);
            TipPanel.drawFrameWithIcon(btnRectC[0], btnRectC[1], 8, btnRectC[2], 2547, selectionIndex == 3);
         } else {
            Background.drawImage(2534, x, rowY + (lineHeight - 16) / 2, 0);
            listY = rowY + lineHeight;
            TipPanel.drawFrameWithIcon(btnRectA2[0], btnRectA2[1], 8, btnRectA2[2], 2573, selectionIndex == 0);
            TipPanel.drawFrameWithIcon(btnRectB[0], btnRectB[1], 8, btnRectB[2], 2552, selectionIndex == 1);
            TipPanel.drawFrameWithIcon(btnRectC[0], btnRectC[1], 8, btnRectC[2], 2547, selectionIndex == 3);
         }

         SelectList.drawList("itemlist_study", x + panelWidth - 5, listY, listHeight);
         // The clip is saved here and restored after the loop, so rows scrolled past the list
         // edges are cut off.
         int[] clip = Graphics2.getClip();
         Graphics2.setClip(x, listY, panelWidth, listHeight);
         short scroll = SelectList.getEntry("itemlist_study")[4];
         // Each row is drawn at its slot offset minus the list's scroll.
         int baseY = listY - scroll;

         for(int i = 0; i < buildTypes.length; ++i) {
            int offset;
            // only rows that are at least partly visible are drawn
            if ((offset = SelectList.getSlotOffset("itemlist_study", i)) - scroll < listHeight && offset - scroll + rowHeight > 0) {
               TipPanel.drawFrameGrid(5, x, baseY + offset, panelWidth - 10, rowHeight);
               boolean selected = i == buildIndex && selectionIndex == 2;
               if (selected) {
                  TipPanel.drawFrameGrid(3, x - 2, baseY + offset - 3, panelWidth - 6, rowHeight + 6);
               }

               short iconId = TipPanel.pickImage(CityUtil.getBuildImageIdOf(buildTypes[i]), 0);
               int iconSize = Background.getImageWidth(iconId, 0);
               Background.drawImage(iconId, x + unitWidth, baseY + (rowHeight - iconSize) / 2 + offset, 0);
               TipPanel.drawText(CityUtil.getTypeName(buildTypes[i]), x + 2 * unitWidth + iconSize, baseY + offset, 0, selected ? 3381657 : 8421504);
               int level = CityUtil.getCurrentLevel(buildTypes[i]);
               // Rows with upgrade site 0 show the owning fief's city instead of a level.
               if (CityUtil.getUpgradeSite(buildTypes[i]) == 0) {
                  int fiefCity = CityUtil.getCityIndexOfFief(CityUtil.getFiefId(buildTypes[i]));
                  String cityName = CityUtil.getCityName(fiefCity);
                  TipPanel.drawText("(在" + cityName + "中升级)", x + 2 * unitWidth + iconSize + Graphics2.getTextWidth(CityUtil.getTypeName(buildTypes[i])), baseY + offset, 0, selected ? 16383799 : 8421504);
               } else {
                  TipPanel.drawText("(" + level + "级)", x + 2 * unitWidth + iconSize + Graphics2.getTextWidth(CityUtil.getTypeName(buildTypes[i])), baseY + offset, 0, selected ? 16383799 : 8421504);
               }

               int descId = CityUtil.getDescId(buildTypes[i]);
               boolean maxed = level >= CityUtil.getMaxLevel(buildTypes[i]);
               // At max level the description uses the current level's value; otherwise it uses
               // the next level's.
               String description = CityUtil.getDescription(descId, CityUtil.getLevelValue(buildTypes[i], maxed ? level : level + 1));
               // The division happens first, so panelWidth 230 gives 76 before multiplying. Longer
               // descriptions are cut to maxLength characters and "..." is added.
               int maxLength = panelWidth / 3 * Graphics2.getTextWidth("是");
               if (maxLength < description.length()) {
                  description = description.substring(0, maxLength) + "...";
               }

               String text = maxed ? "已满级" : "升级:" + description;
               TipPanel.drawClippedText(text, x + 2 * unitWidth + iconSize, baseY + rowHeight / 2 + offset, panelWidth - iconSize - 3 * unitWidth, selected ? 8321219 : 8421504);
            }
         }

         Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
      } else if (checkFlag == 1) {
         drawBuildStats();
      } else if (checkFlag == 2) {
         drawRemoveTypePrompt();
      } else if (checkFlag == 3) {
         drawRemoveConfirm();
      } else if (checkFlag == 4) {
         drawMenu();
      } else if (checkFlag == 5) {
         drawBuildInfo();
      } else if (checkFlag == 6) {
         TipPanel.draw();
      } else if (checkFlag == 7) {
         TipPanel.draw();
      } else if (checkFlag == 8) {
         TipPanel.draw();
      }

   }

   /**
    * Reloads the study types and clears researchId. The next updateResearch then recomputes it and
    * rebuilds the layout only if a research turns up.
    */
   private static void refreshTechList() {
      buildTypes = CityUtil.getStudyTypes();
      researchId = -1;
      layoutTechList();
   }

   /**
    * Lays out the screen for when no research is running: one panel, with the buttons starting at
    * the top of the content area.
    */
   private static void layoutTechList() {
      byte buildType = CityUtil.getBuildType(cityIndex, buildSelection);
      short buildImageId = CityUtil.getBuildImageId(buildType, 1);
      buildImageId = TipPanel.pickImage(buildImageId, 0);
      int imageWidth = Background.getImageWidth(buildImageId, 0);
      int frameWidth = TipPanel.getFrameWidth(12);
      panelWidth = TipPanel.dialogWidth - 10;
      panelHeight = imageWidth + 6;
      // Example: footerY 400, panelHeight 50, frameWidth 20 and buttonHeight 30 give
      // 400-50-20-20-30 = 280.
      listHeight = TipPanel.footerY - panelHeight - 20 - frameWidth - buttonHeight;
      short buttonX = (short)(TipPanel.dialogX + panelWidth - buttonWidth);
      short buttonY = (short)(TipPanel.contentY + 10);
      short bottomY = (short)(TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight);
      btnRectA2 = new short[]{buttonX, buttonY, (short)buttonWidth, (short)buttonHeight};
      btnRectB = new short[]{buttonX, (short)(buttonY + buttonHeight + 5), (short)buttonWidth, (short)buttonHeight};
      btnRectC = new short[]{buttonX, bottomY, (short)buttonWidth, (short)buttonHeight};
      // Removing the list first makes addList start empty, so the slot count follows the reloaded
      // buildTypes.
      SelectList.removeList("itemlist_study");
      short[] listBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 10 + frameWidth + panelHeight), (short)(TipPanel.dialogWidth - 10), (short)listHeight};
      rowHeight = 2 * Graphics2.getFontHeight();
      if (rowHeight < 60) {
         rowHeight = 60;
      }

      if (SelectList.addList("itemlist_study", listBounds) == 0) {
         for(int i = 0; i < buildTypes.length; ++i) {
            SelectList.appendSlot("itemlist_study", rowHeight);
         }
      }

      // Focus always restarts on button 0 after a relayout.
      selectionIndex = 0;
   }

   /**
    * Sets up the upgrade panel (state 5). This overwrites the shared unitHeight with a value of 3
    * per 320 pixels of height.
    */
   private static void initSchoolLevel() {
      unitHeight = 3 * screenHeight / 320;
      panelWidth = TipPanel.dialogWidth - 10;
      bodyHeight = TipPanel.footerY - 15 - buttonHeight;
      String key = "schoollevel";
      String[] buttonKeys = new String[]{"schoollevel_level", "schoollevel_gold", "schoollevel_return"};
      int left = TipPanel.dialogX + 5;
      int bottomY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
      CacheReset.setOpen(key, true);
      ButtonDrawer.drawButton(buttonKeys[0], 8, 2573, 2573, "", buttonWidth);
      ButtonDrawer.drawButton(buttonKeys[1], 8, 2875, 2875, "黄金升级", wideButtonWidth);
      ButtonDrawer.drawButton(buttonKeys[2], 8, 2547, 2547, "", buttonWidth);
      // Slots are placed only while the panel state is 0, so reopening the panel keeps the
      // existing placement.
      if (CacheReset.getState(key) == 0) {
         CacheReset.placeSlot(key, buttonKeys[0], left, bottomY);
         // Centres the gold button. Example: screen 240 and unitWidth 5 give a width of 70 at x =
         // 85.
         CacheReset.placeSlot(key, buttonKeys[1], (screenWidth - wideButtonWidth) / 2, bottomY);
         CacheReset.placeSlot(key, buttonKeys[2], left + panelWidth - buttonWidth, bottomY);
      }

   }
}
