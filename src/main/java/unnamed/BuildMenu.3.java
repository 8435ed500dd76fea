package unnamed;

/**
 * Static state for the build menu of one city; runMenuStep advances it once per call and
 * drawBuildTab2 paints the building list.
 */
public final class BuildMenu {
   public static int state;
   private static int screenWidth = DeviceInfo.getWidth();
   private static int lineHeight = Graphics2.getLineHeight();
   /**
    * Scales a 5 px gap from a 240 px wide screen, with integer division; a 480 px screen gives 10.
    */
   private static int gapX = 5 * screenWidth / 240;
   private static int unitHeight = 5 * screenHeight / 320;
   static int panelWidth = 0;
   static int listHeight = 0;
   private static int bodyHeight = 0;
   /**
    * Static fields are set in the order written, so gapX must stay above this line; if it came
    * later, this would read 0 and give 40.
    */
   private static int buttonWidth = 40 + 2 * gapX;
   static boolean loaded = false;
   static long fiefId = -1L;
   private static int cityIndex;
   private static short[][] iconIds = new short[][]{{2253, 2245}, {2254, 2246}, {2255, 2247}, {2256, 2248}, {2258, 2250}, {2259, 2251}, {2257, 2249}};
   static short[] buildQueueData;
   static short[] panelRect;
   static short[] contentRect;
   private static short[] pageRect;
   static int subState;
   private static int[] bottomRectA;
   private static int lastPropIndex;
   static int buildSelection = 0;
   private static int menuState;
   private static byte confirmState;
   private static int buildState;
   private static byte houseFocus = 0;
   private static int chooseHouseIndex;
   /**
    * The position in this array is the index chosen in "choosehouse"; the value at that position
    * is the building type sent with the build request.
    */
   private static short[] buildingTypes = new short[]{1, 2, 3, 4, 5, 6, 8};
   private static int drawX;
   private static byte checkHouseFlag;
   private static int buildLevel;
   private static byte checkHouseSub;
   private static byte militaryState;
   private static byte[] pixelBuffer;
   private static int recruitIndex;
   private static int bufferHeight;
   private static byte cancelMode;
   private static byte militaryFocus;
   private static byte[] militaryCodes;
   private static byte pendingCode;
   private static int buildTimeSlot;
   private static byte actionMode;
   private static int buildSlot;
   private static int actionCode;
   private static short[] btnRectA2;
   private static short[] btnRectB;
   private static short[] btnRectC;
   static short buildCost;
   static long[] resourceCosts;
   static long[] cityCosts;
   static long[] timeCosts;
   static int scrollOffset = 0;
   static boolean dirty = false;
   static int columnIndex;
   public static long cityTimer;
   public static int cursorX;
   public static int garrisonCapacity;
   public static int bonusValue;
   public static int maxPage;
   public static int[] fiefCounts;
   public static long[] cityTimers;
   public static String[] cityLabels;

   /**
    * Draws the "count/limit" header, then every slot row of cityIndex that is at least partly
    * visible. Rows are clipped to contentRect, and the caller's clip is restored at the end.
    */
   private static void drawBuildTab2() {
      int[] oldClip = Graphics2.getClip();
      ListStore.drawList("buildTabName", contentRect[0] + contentRect[2] - 3, contentRect[1], contentRect[3]);
      short countY = pageRect[1];
      int countX = (screenWidth - 30) / 2;
      int countWidth = TipPanel.drawNumber(1, CityUtil.getCount(cityIndex), -1, countX, countY + 3, true);
      int slashWidth = TipPanel.drawDigit(11, 1, countX + countWidth, countY + 3);
      TipPanel.drawNumber(1, CityUtil.getLimit(cityIndex), -1, countX + countWidth + slashWidth, countY + 3, true);
      Graphics2.setClip(contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
      short listTop = ListStore.getEntry("buildTabName")[1];
      short scroll = ListStore.getEntry("buildTabName")[4];

      // An empty slot (list value -1) is 30 px tall; any other slot is lastPropIndex tall. The
      // visibility test, the row and the selection frame must all use this same rule.
      for(int slot = 0; slot < CityUtil.getSlotLists()[cityIndex].length; ++slot) {
         int rowY;
         // only rows that are at least partly inside the visible area are drawn
         if ((rowY = ListStore.getSlotOffset("buildTabName", slot) + listTop - scroll) - listTop <= contentRect[3]
               && rowY - listTop + (CityUtil.getSlotLists()[cityIndex][slot] == -1 ? 30 : lastPropIndex) > 0) {
            int x = contentRect[0] + 5;
            int rowWidth = contentRect[2] - 10 - 3;
            int rowHeight = CityUtil.getSlotLists()[cityIndex][slot] == -1 ? 30 : lastPropIndex;
            int y = rowY;
            byte type = CityUtil.getSlotLists()[cityIndex][slot];
            int status = CityUtil.getState(cityIndex, slot);
            byte level = CityUtil.getLevel(cityIndex, slot);
            x += 2;
            TipPanel.drawFrameGrid(5, x, y, rowWidth, rowHeight);
            x += 4;
            // Status 0 is an empty plot, 1 a finished building, 2 an upgrade in progress and 3 a
            // demolition in progress.
            if (status == 0) {
               Graphics2.setColor(8421504);
               Graphics2.drawString("空地", x, y + (rowHeight - Graphics2.getLineHeight()) / 2, 0);
            } else {
               short image;
               int imageWidth = ImageDrawer.getWidth(image = TipPanel.pickImage(CityUtil.getIconId(type, level), 0), 0);
               int imageHeight = ImageDrawer.getHeight(image, 0);
               int halfHeight = rowHeight / 2;
               ImageDrawer.draw(image, x, y + (rowHeight - imageHeight) / 2, 0);
               int textX = x + (imageWidth + 2);
               y += 3;
               // The highlight colours apply only while subState is 1 and this slot is the
               // selection; every other row uses the plain colour.
               Graphics2.setColor(subState == 1 && buildSelection == slot ? 8321219 : 8421504);
               Graphics2.drawString(CityUtil.getTypeName(type), textX, y, 0);
               // Indexed by type, so it is only read for types 0 to 2.
               String[] bonusLabels = new String[]{"铜钱加成", "人口加成", "粮食加成"};
               if (status == 1) {
                  Graphics2.setColor(subState == 1 && buildSelection == slot ? 15204202 : 8421504);
                  Graphics2.drawString("(" + level + "级)", textX + Graphics2.textWidth(CityUtil.getTypeName(type)) + 1, y, 0);
                  Graphics2.setColor(subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                  // A type 3 building shows the research that is running for this fief, or "idle".
                  // Each branch ends the row early.
                  if (type == 3) {
                     String research = "";

                     for(int k = 0; k < CityUtil.getQueueTypes().length; ++k) {
                        byte queueType = CityUtil.getQueueTypes()[k];
                        // The first queue entry that is at step 0 and belongs to the current
                        // fiefId is the one shown.
                        if (CityUtil.getStep(queueType) == 0 && CityUtil.getFiefId(queueType) == fiefId) {
                           research = "正在研究" + CityUtil.getResearchName(queueType);
                           break;
                        }
                     }

                     if (!research.equals("")) {
                        TipPanel.drawClippedText(research, textX, y + halfHeight, rowWidth - imageWidth - 10, subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                        continue;
                     }

                     Graphics2.drawString("空闲中", textX, y + halfHeight, 0);
                     continue;
                  }

                  // Types above 3 show a recruit line when the slot has options, and its first id
                  // names the troop.
                  if (type > 3) {
                     if (CityUtil.getSlotOptions(cityIndex, slot) != null) {
                        String troopName = Troops.getTroopName(CityUtil.getSlotIds(cityIndex, slot)[0]);
                        Graphics2.drawString("正在招募[" + troopName + "]中...", textX, y + halfHeight, 0);
                     } else {
                        Graphics2.drawString("空闲中", textX, y + halfHeight, 0);
                     }
                  } else if (type == 0) {
                     Graphics2.drawString(bonusLabels[type] + CityUtil.getCountText(type, level), textX, y + halfHeight, 0);
                  } else if (type == 1) {
                     Graphics2.drawString(bonusLabels[type] + CityUtil.getExtraText(type, level), textX, y + halfHeight, 0);
                  } else if (type == 2) {
                     Graphics2.drawString(bonusLabels[type] + CityUtil.getLevelName(type, level), textX, y + halfHeight, 0);
                  }
               } else if (status == 2) {
                  Graphics2.setColor(subState == 1 && buildSelection == slot ? 15204202 : 8421504);
                  Graphics2.drawString("(升级中)", textX + Graphics2.textWidth(CityUtil.getTypeName(type)), y, 0);
                  // Total is the cost of the next level and is treated as seconds, the same unit
                  // as remain. For total 600 and remain 150 the bar shows 75.
                  int total = CityUtil.getCost(type, CityUtil.getLevel(cityIndex, slot) + 1);
                  int remain = CityUtil.getRemainMillis(cityIndex, slot) / 1000;
                  TipPanel.drawText(TipPanel.formatDuration((long)remain), textX, y + Graphics2.getLineHeight(), 0, subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                  TipPanel.drawProgressBar(textX, y + rowHeight - 3 - 10, rowWidth - imageWidth - 15, (total - remain) * 100 / total, 1);
               } else if (status == 3) {
                  Graphics2.setColor(subState == 1 && buildSelection == slot ? 15204202 : 8421504);
                  Graphics2.drawString("(拆除中)", textX + Graphics2.textWidth(CityUtil.getTypeName(type)), y, 0);
                  // A demolition uses half the cost of the current level, and its bar counts down.
                  // For total 300 and remain 240, 20 percent has elapsed and the bar shows 80.
                  int total = CityUtil.getCost(type, CityUtil.getLevel(cityIndex, slot)) / 2;
                  int remain = CityUtil.getRemainMillis(cityIndex, slot) / 1000;
                  TipPanel.drawText(TipPanel.formatDuration((long)remain), textX, y + Graphics2.getLineHeight(), 0, subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                  TipPanel.drawProgressBar(textX, y + rowHeight - 3 - 10, rowWidth - imageWidth - 15, 100 - (total - remain) * 100 / total, 1);
               }
            }
         }
      }

      // Drawn after the rows so the frame lies on top. The range check keeps a stale selection
      // from indexing past the slot list.
      if (subState == 1 && buildSelection >= 0 && buildSelection < CityUtil.getSlotLists()[cityIndex].length) {
         // One pixel above and two pixels taller, so the frame surrounds the row height used
         // above.
         TipPanel.drawFrameGrid(3, contentRect[0] + 4, ListStore.getSlotOffset("buildTabName", buildSelection) + listTop - scroll - 1, contentRect[2] - 10 + 3, (CityUtil.getSlotLists()[cityIndex][buildSelection] == -1 ? 30 : lastPropIndex) + 2);
      }

      Graphics2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
   }

   static void resetPanelState() {
      ButtonDrawer.reset();
      UiLayout.reset();
   }

   /**
    * Advances the current menu by one step. It returns -1 to stay open and 0 when the menu should
    * close.
    */
   static int runMenuStep() {
      if (menuState == 1) {
         String popName = "buildPop";
         String[] options = new String[]{"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel", "buildPop_return"};
         String result;
         // A result ending in "2" means an option was activated. The text before that last
         // character is the option name.
         if ((result = UiLayout.readState(popName, 3)).endsWith("2")) {
            UiLayout.ackState(popName, true);
            String option;
            if ((option = result.substring(0, result.length() - 1)).equals(options[5])) {
               return 0;
            }

            // Activating the level option changes nothing here; the menu stays in state 1.
            if (!option.equals(options[0])) {
               if (option.equals(options[1])) {
                  loaded = true;
                  selectBuildMenu();
                  menuState = 3;
               } else if (option.equals(options[2])) {
                  menuState = 4;
                  showHouseMenu();
                  loaded = true;
               } else if (option.equals(options[3])) {
                  loaded = true;
                  menuState = 5;
                  openCity(0, 4616);
               } else if (option.equals(options[4])) {
                  loaded = true;
                  menuState = 6;
                  // buildState 10 opens tab 1 of the cancel view; any other value opens tab 0.
                  if (buildState == 10) {
                     setTab(1);
                  } else {
                     setTab(0);
                  }
               }
            }
         }

         return -1;
      }

      if (menuState == 3) {
         // buildLevel below 3 uses the generic building view, 3 goes to research, and anything
         // higher goes to the military view below.
         if (buildLevel < 3) {
            if (checkHouseSub == 0) {
               // Key 1 on the first option while the options have focus gives focus back to the
               // scroll text (flag 0), with no option handling in that frame.
               if (UiLayout.getByte("checkhouse") == 0 && checkHouseFlag == 1 && (InputState.isPressed(1) || InputState.isHeld(1))) {
                  checkHouseFlag = 0;
               } else {
                  // these keys jump to the first and the last option
                  if (InputState.isPressed(131072)) {
                     TipPanel.markActive();
                     UiLayout.setInt("checkhouse", 0);
                     InputState.consume();
                  } else if (InputState.isPressed(262144)) {
                     TipPanel.markActive();
                     UiLayout.setInt("checkhouse", UiLayout.getCount("checkhouse") - 1);
                     InputState.consume();
                  }

                  String result;
                  // Mode 3 is passed only while the options hold focus, so keys reach one control
                  // at a time.
                  if ((result = UiLayout.readState("checkhouse", checkHouseFlag == 1 ? 3 : 2)).endsWith("2")) {
                     String option = result.substring(0, result.length() - 1);
                     UiLayout.ackState("checkhouse", true);
                     if (option.equals("checkhouse_level")) {
                        checkHouseSub = 1;
                        initBuildPanel();
                     } else if (option.equals("checkhouse_remove")) {
                        checkHouseSub = 2;
                        initRemoveTypePanel();
                     } else {
                        if (option.equals("checkhouse_return")) {
                           return 0;
                        }

                        if (option.equals("checkhouse_intoFiefinfo")) {
                           GameState.setState(12);
                           reset();
                        }
                     }
                  }

                  // Focus moves to the options when the scroll step returns 2. It also moves while
                  // the text still has focus and counts[7] is below counts[3].
                  if (ScrollBar.step("buildcheck", checkHouseFlag == 0 ? 3 : 2) == 2 || ScrollBar.getCounts("buildcheck")[7] < ScrollBar.getCounts("buildcheck")[3] && checkHouseFlag == 0) {
                     checkHouseFlag = 1;
                  }
               }

               return -1;
            }

            // Sub views 1 to 4 are level, remove type, remove confirm and handleMenu. A result of
            // 0 from a sub view returns to the overview (sub 0).
            if (checkHouseSub == 1) {
               int choice;
               if ((choice = pollChoice()) == 0) {
                  checkHouseSub = 0;
                  resetBuildView();
               } else if (choice == 1) {
                  return 0;
               }
            } else if (checkHouseSub == 2) {
               int choice;
               if ((choice = updateRemoveType()) == 0) {
                  checkHouseSub = 0;
                  resetBuildView();
               } else if (choice == 1) {
                  checkHouseSub = 3;
               }
            } else if (checkHouseSub == 3) {
               int choice;
               if ((choice = updateRemoveConfirm()) == 0) {
                  checkHouseSub = 2;
                  initRemoveTypePanel();
               } else if (choice == 1) {
                  checkHouseSub = 4;
               } else if (choice == 2) {
                  return 0;
               }
            } else if (checkHouseSub == 4) {
               int choice;
               if ((choice = handleMenu()) == 0) {
                  checkHouseSub = 0;
                  resetBuildView();
               } else if (choice == 1) {
                  return 0;
               }
            }

            return -1;
         }

         if (buildLevel == 3) {
            return updateResearch();
         }

         // Overview focus: 0 level button, 1 remove button, 2 troop list, 3 return. Key 2 or 1
         // moves the focus without going past 0 or 3. While the list has focus, its own input
         // handling takes the keys.
         if (militaryState == 0) {
            int activeState = TipPanel.getActiveState();
            int confirm = 0;
            if (activeState == 0) {
               if (InputState.isTapIn(1, btnRectA2[0], btnRectA2[1], btnRectA2[2], btnRectA2[3])) {
                  militaryFocus = 3;
                  TipPanel.markActive();
                  InputState.consume();
               } else if (InputState.isTapIn(1, btnRectB[0], btnRectB[1], btnRectB[2], btnRectB[3])) {
                  militaryFocus = 0;
                  TipPanel.markActive();
                  InputState.consume();
               } else if (InputState.isTapIn(1, btnRectC[0], btnRectC[1], btnRectC[2], btnRectC[3])) {
                  militaryFocus = 1;
                  TipPanel.markActive();
                  InputState.consume();
               } else if (InputState.isPressed(262144)) {
                  militaryFocus = 3;
                  TipPanel.markActive();
                  InputState.consume();
               } else {
                  if (militaryFocus != 2) {
                     if (InputState.isPressed(2)) {
                        if (militaryFocus < 3) {
                           ++militaryFocus;
                        }

                        InputState.consume();
                     } else if (InputState.isPressed(1)) {
                        if (militaryFocus > 0) {
                           --militaryFocus;
                        }

                        InputState.consume();
                     } else if (InputState.isPressed(65536)) {
                        confirm = 1;
                        InputState.consume();
                     }
                  }

                  String listName = "militay";
                  int listResult;
                  // From handleInput: 10000 or more is an activation and -100 or less means the
                  // list took focus. A value equal to the slot count means input moved past the
                  // last row, and -1 means it moved above the first.
                  if ((listResult = ListStore.handleInput("militay", militaryFocus == 2 ? 3 : 2)) >= 10000) {
                     confirm = 1;
                  } else if (listResult <= -100) {
                     militaryFocus = 2;
                  } else if (listResult == ListStore.getSlotCount(listName)) {
                     militaryFocus = 3;
                  } else if (listResult == -1) {
                     militaryFocus = 1;
                  }
               }
            }

            if (activeState == 2 || confirm != 0) {
               if (militaryFocus == 2) {
                  militaryState = 7;
                  // militaryCodes is indexed by the row selected in "militay".
                  setupUnitPanel(militaryCodes[ListStore.getIndex("militay")], 0);
               } else if (militaryFocus == 0) {
                  militaryState = 1;
                  initBuildPanel();
               } else if (militaryFocus == 1) {
                  militaryState = 2;
                  initRemoveTypePanel();
               } else if (militaryFocus == 3) {
                  return 0;
               }
            }

            return -1;
         }

         if (militaryState == 5) {
            // Read fresh on every call. State 1 counts as waiting, and the last entry in state 0
            // or 3 becomes recruitIndex.
            pixelBuffer = CityUtil.getQueueStates(cityIndex, buildSelection);
            int waiting = 0;
            int queueCount = ListStore.getSlotCount("soldierque");
            recruitIndex = -1;
            if (pixelBuffer != null) {
               // state 1 waits in the queue, states 0 and 3 mark the troop being recruited
               for(int k = 0; k < pixelBuffer.length; ++k) {
                  if (pixelBuffer[k] == 1) {
                     ++waiting;
                  } else if (pixelBuffer[k] == 0 || pixelBuffer[k] == 3) {
                     recruitIndex = k;
                  }
               }

               if (waiting != queueCount) {
                  ListStore.removeLastSlot("soldierque");

                  for(int k = 0; k < waiting; ++k) {
                     ListStore.appendSlot("soldierque", 22);
                  }
               }

               queueCount = waiting;
            } else {
               // With no queue there is nothing to show, so the view drops back to the military
               // overview.
               initCancelBuild();
               militaryState = 0;
            }

            int activeState = TipPanel.getActiveState();
            int confirm = 0;
            if (activeState == 0) {
               if (InputState.isPressed(262144)) {
                  bufferHeight = 1;
                  TipPanel.markActive();
                  UiLayout.setInt("recruiting", UiLayout.getCount("recruiting") - 1);
                  InputState.consume();
               }

               byte option = UiLayout.getByte("recruiting");
               // Focus value 1 is the button row and 0 is the queue list. Key 2 on option 1, or
               // key 1 on option 2, moves focus into the list, but only when the queue is not
               // empty.
               if (queueCount != 0 && bufferHeight == 1) {
                  if (option == 1 && (InputState.isPressed(2) || InputState.isHeld(2))) {
                     bufferHeight = 0;
                     InputState.consume();
                  } else if (option == 2 && (InputState.isPressed(1) || InputState.isHeld(1))) {
                     bufferHeight = 0;
                     InputState.consume();
                  }
               }

               String result;
               if ((result = UiLayout.readState("recruiting", bufferHeight == 1 ? 3 : 2)).endsWith("2")) {
                  confirm = 1;
               } else if (result.endsWith("1")) {
                  bufferHeight = 1;
                  return -1;
               }

               int listResult = ListStore.handleInput("soldierque", bufferHeight == 0 ? 3 : 2);
               // An empty queue cannot keep focus, so focus goes back to the buttons.
               if (bufferHeight == 0 && queueCount <= 0) {
                  bufferHeight = 1;
               } else if (listResult >= 10000) {
                  confirm = 1;
               } else if (listResult <= -100) {
                  bufferHeight = 0;
               } else if (listResult == -1) {
                  bufferHeight = 1;
                  UiLayout.setInt("recruiting", 1);
                  InputState.consume();
               } else if (listResult == queueCount && queueCount > 0) {
                  bufferHeight = 1;
                  UiLayout.setInt("recruiting", 2);
                  InputState.consume();
               }
            }

            if (activeState == 2 || confirm != 0) {
               if (bufferHeight == 0) {
                  showQuestion("确定放弃等待招募吗？", 1);
                  militaryState = 8;
               } else if (bufferHeight == 1) {
                  byte option;
                  if ((option = UiLayout.getByte("recruiting")) == 0) {
                     // State 3 on the troop being recruited blocks speeding up; the message says
                     // the population is full.
                     if (recruitIndex >= 0 && CityUtil.getQueueStates(cityIndex, buildSelection)[recruitIndex] == 3) {
                        TipPanel.showConfirm("人口已满，无法加速");
                     } else if (recruitIndex >= 0) {
                        openCity(6, 4672);
                        militaryState = 4;
                     } else {
                        TipPanel.showConfirm("没有正在招募的兵种");
                     }
                  } else if (option == 1) {
                     if (recruitIndex >= 0) {
                        // The prompt tells the player only 80% of the resources come back.
                        showQuestion("取消招募队列,只返回80%资源,确定取消吗?", 0);
                        militaryState = 8;
                     } else {
                        TipPanel.showConfirm("没有正在招募的兵种");
                     }
                  } else if (option == 2) {
                     initCancelBuild();
                     militaryState = 0;
                  } else if (option == 3) {
                     return 0;
                  }
               }
            }

            return -1;
         }

         if (militaryState == 1) {
            int choice;
            if ((choice = pollChoice()) == 0) {
               militaryState = 0;
               refreshMilitaryView();
            } else if (choice == 1) {
               return 0;
            }
         } else if (militaryState == 2) {
            int choice;
            if ((choice = updateRemoveType()) == 0) {
               militaryState = 0;
               refreshMilitaryView();
            } else if (choice == 1) {
               militaryState = 3;
            }
         } else if (militaryState == 3) {
            int choice;
            if ((choice = updateRemoveConfirm()) == 0) {
               militaryState = 2;
               initRemoveTypePanel();
            } else if (choice == 1) {
               militaryState = 4;
            } else if (choice == 2) {
               return 0;
            }
         } else if (militaryState == 4) {
            int choice;
            if ((choice = handleMenu()) == 0) {
               refreshRecruitQueue();
            } else if (choice == 1) {
               return 0;
            }
         } else if (militaryState == 6) {
            int choice;
            if ((choice = handleRecruitDialog()) == 0) {
               militaryState = 7;
               setupUnitPanel(pendingCode, 0);
            } else if (choice == 1) {
               refreshMilitaryView();
               militaryState = 5;
            }
         } else if (militaryState == 7) {
            int choice;
            if ((choice = pollRecruitChoice()) == 0) {
               militaryState = 0;
               refreshMilitaryView();
            } else if (choice == 1) {
               militaryState = 6;
               showAmountInput(0, pendingCode);
            } else if (choice == 2) {
               militaryState = 6;
               showAmountInput(2, pendingCode);
            }
         } else if (militaryState == 8) {
            // Answer 0 confirms and 1 declines; both return to the queue view (state 5).
            // cancelMode 0 cancels the troop at recruitIndex. Any other cancelMode cancels the
            // waiting entry selected in the list.
            int answer;
            if ((answer = TipPanel.checkTimeout()) == 0) {
               if (cancelMode == 0) {
                  TipPanel.showNotice("取消招募");
                  sendRecruitCancel(fiefId, CityUtil.getBuildingUid(cityIndex, buildSelection), CityUtil.getSlotOptions(cityIndex, buildSelection)[recruitIndex]);
               } else {
                  int waitingIndex = 0;
                  int queueIndex = -1;
                  if (pixelBuffer != null) {
                     // Maps the list row back to the queue position by counting only waiting
                     // entries. For states {0,1,1} and row 1, k is 2.
                     for(int k = 0; k < pixelBuffer.length; ++k) {
                        if (pixelBuffer[k] == 1) {
                           if (ListStore.getIndex("soldierque") == waitingIndex) {
                              queueIndex = k;
                              break;
                           }

                           ++waitingIndex;
                        }
                     }
                  }

                  if (queueIndex >= 0 && CityUtil.getSlotOptions(cityIndex, buildSelection) != null) {
                     TipPanel.showNotice("取消招募");
                     sendRecruitCancel(fiefId, CityUtil.getBuildingUid(cityIndex, buildSelection), CityUtil.getSlotOptions(cityIndex, buildSelection)[queueIndex]);
                  } else {
                     TipPanel.showConfirm("没有指定正在招募的兵种");
                     refreshRecruitQueue();
                  }
               }

               militaryState = 5;
            } else if (answer == 1) {
               militaryState = 5;
            }
         } else if (militaryState == 9) {
            int answer;
            if ((answer = TipPanel.checkTimeout()) == 0) {
               // An actionMode of 0 sends 0; any other value sends 1.
               sendSoldierRecruit(fiefId, actionCode, buildSlot, buildTimeSlot, actionMode == 0 ? 0 : 1);
               TipPanel.showNotice("正在招募");
               refreshMilitaryView();
               militaryState = 5;
            } else if (answer == 1) {
               militaryState = 6;
            }
         }

         return -1;
      }

      if (menuState == 4) {
         ChoiceList.update("choosehouse", 3);
         // Choosing another house resets counts[5] of its description and moves focus to the
         // buttons.
         if (chooseHouseIndex != ChoiceList.getSelected("choosehouse")) {
            ScrollBar.getCounts("choosehouse")[5] = 0;
            houseFocus = 1;
         }

         chooseHouseIndex = ChoiceList.getSelected("choosehouse");
         if (ScrollBar.step("choosehouse", houseFocus == 0 ? 3 : 2) == 2 || ScrollBar.getCounts("choosehouse")[7] < ScrollBar.getCounts("choosehouse")[3] && houseFocus == 0) {
            houseFocus = 1;
            InputState.consume();
         }

         if (UiLayout.getByte("buildHouse") == 0 && (InputState.isPressed(1) || InputState.isHeld(1)) && houseFocus == 1) {
            houseFocus = 0;
            InputState.consume();
         }

         if (InputState.isPressed(131072)) {
            houseFocus = 1;
            TipPanel.markActive();
            UiLayout.setInt("buildHouse", 0);
            InputState.consume();
         } else if (InputState.isPressed(262144)) {
            houseFocus = 1;
            TipPanel.markActive();
            UiLayout.setInt("buildHouse", UiLayout.getCount("buildHouse") - 1);
            InputState.consume();
         }

         String result;
         if ((result = UiLayout.readState("buildHouse", houseFocus == 1 ? 3 : 2)).endsWith("2")) {
            byte option;
            if ((option = UiLayout.getByte("buildHouse")) == 0) {
               drawX = 0;
               // checkBuildCondition returns "yes" when building is allowed; otherwise its text is
               // kept in lastMessage and shown.
               if ((TipPanel.lastMessage = checkBuildCondition(buildingTypes[chooseHouseIndex], 1)).equals("yes")) {
                  // A free build queue sends the request and closes the menu. When the queue is
                  // full, a positive extra queue time shows the 5-queue limit. Otherwise the
                  // player is offered the item that adds a queue.
                  if (CityUtil.getCount(cityIndex) < CityUtil.getLimit(cityIndex)) {
                     sendBuildAction(0, fiefId, CityUtil.getSlotPosition(cityIndex, buildSelection), buildingTypes[chooseHouseIndex]);
                     TipPanel.showNotice("建造");
                     UiLayout.ackState("buildHouse", true);
                     ScrollBar.dispose("choosehouse");
                     return 0;
                  }

                  if (CityUtil.getExtraQueueTime(cityIndex, 0) > 0L) {
                     TipPanel.showConfirm("封地同时只能有5个建筑队列!");
                  } else {
                     // confirmState 0 records that the queue dialog came from the house chooser,
                     // so states 5 and 20 return there.
                     confirmState = 0;
                     String message = "建筑队列已满，是否使用徭役令。";
                     menuState = 20;
                     TipPanel.showDialog(message, 0);
                  }
               } else {
                  TipPanel.showConfirm(TipPanel.lastMessage);
               }
            } else if (option == 1) {
               UiLayout.ackState("buildHouse", true);
               ScrollBar.dispose("choosehouse");
               return 0;
            }
         }

         return -1;
      }

      if (menuState == 5) {
         int choice;
         if ((choice = handleMenu()) == 0) {
            return 0;
         }

         if (choice == 1) {
            // Returning from state 5 depends on where the queue offer started: 0 goes back to the
            // house chooser, and anything else goes to the building panel.
            if (confirmState == 0) {
               menuState = 4;
               showHouseMenu();
            } else {
               menuState = 3;
               initBuildPanel();
            }
         }
      } else {
         if (menuState == 6) {
            String menuName = "cancelbuild";
            if (InputState.isPressed(131072)) {
               TipPanel.markActive();
               UiLayout.setInt(menuName, 0);
               InputState.consume();
            } else if (InputState.isPressed(262144)) {
               TipPanel.markActive();
               UiLayout.setInt(menuName, UiLayout.getCount(menuName) - 1);
               InputState.consume();
            }

            if (UiLayout.readState(menuName, 3).endsWith("2")) {
               byte option = UiLayout.getByte(menuName);
               UiLayout.ackState(menuName, true);
               if (option == 0) {
                  TipPanel.showNotice("取消操作。。。");
                  // Action 2 cancels the work on the selected slot; action 0 at line 630 builds.
                  sendBuildAction(2, fiefId, CityUtil.getSlotPosition(cityIndex, buildSelection), CityUtil.getBuildingType(cityIndex, buildSelection));
                  return 0;
               }

               if (option == 1) {
                  return 0;
               }
            }

            return -1;
         }

         if (menuState == 20) {
            int answer;
            if ((answer = TipPanel.checkTimeout()) == 0) {
               short[] items;
               // The first item of category 9 is used if the player holds one. With no such item,
               // or an empty category, openCity is called with the same code 4614 that the item
               // use sends.
               if ((items = ItemCatalog.getByCategory(9)) != null && items.length != 0) {
                  if (Inventory.countOf((long)ItemCatalog.getByCategory(9)[0]) > 0) {
                     TipPanel.showNotice("增加建筑队列");
                     sendItemUse(4614, fiefId, ItemCatalog.getByCategory(9)[0]);
                     if (confirmState == 0) {
                        menuState = 4;
                     } else {
                        menuState = 3;
                        initBuildPanel();
                     }
                  } else {
                     menuState = 5;
                     openCity(9, 4614);
                  }
               } else {
                  menuState = 5;
                  openCity(9, 4614);
               }
            } else if (answer == 1) {
               return 0;
            }
         }
      }

      return -1;
   }

}
