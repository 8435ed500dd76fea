package unnamed;

public final class CityScreen {
   private static int panelWidth;
   private static int panelHeight;
   /**
    * Scales with screen width: a width of 240 gives 5 and 480 gives 10. It must stay declared
    * above buttonWidth2, which reads it during static initialization.
    */
   private static int scale = 5 * CityScreen.screenWidth / 240;
   private static int lineHeight = Graphics2.fontHeight();
   private static boolean busy = false;
   private static int margin = TipPanel.getFrameWidth(8);
   /**
    * Width of the two wall and road buttons; with scale 5 this is 70.
    */
   private static int buttonWidth2 = 60 + 2 * CityScreen.scale;
   static long cityId;
   static String ownerName2;
   static int cityOwnerId;
   private static int columns = 1;
   static int cityCount;
   private static int pendingAction;
   private static int currentStep;
   private static int actionTwo = 2;
   private static int actionEight = 8;
   private static int actionNine = 9;
   private static int actionTen = 10;
   private static int actionFourteen = 14;
   private static int actionFifteen = 15;
   private static byte applyPhase;
   private static byte applyResult;
   private static long fiefId;
   private static long copperCost;
   private static byte cityType;
   private static int posX;
   private static int posY;
   private static byte repairStep;
   private static long garrisonFief;
   private static int[] garrisonX;
   private static int[] garrisonY;
   private static short[] cityRect;
   private static short[] buttonRect;
   private static byte repairKind;
   private static byte exitMode;
   private static byte wallFocus;
   private static int panelTop;
   private static String repairWallKey = "repairwall";
   private static int baseTickPlus = Graphics2.fontHeight() + 10;
   private static short[] buttonRectA;
   private static short[] buttonRectB;
   private static short[] repairRectA;
   private static short[] repairRectB;
   private static short[] repairRectC;
   private static int pageTarget;
   private static int pageMode;
   private static boolean[] dirty = {false, false, false, false};
   private static int selectedRow;
   private static byte resourceType;
   private static long costAmount;
   static String announcement2;
   static byte announceStep;
   static byte bonusPercent;
   static int fiefCount;
   static int cityIndex;
   static byte cityFlag;
   static String countryName;
   static int extraValue;
   private static int selectedIndex;
   static String cityLabel;
   private static String cityDesc;
   static long[] fiefIds;
   static String[] fiefNames;
   static String[] fiefOwners;
   private static byte[] fiefKinds;
   static byte[] fiefFlags;
   private static byte[] fiefMarks;
   private static int loadingStep;
   private static int[] cityLevels;
   private static long[] cityIdList;
   private static short[][] pageRanges;
   private static int[][] rankInts;
   private static long[][] rankIds;
   private static String[][] rankNames;
   private static long[][] rankValues;

   /**
    * Acts on the menu choice in pendingAction and chooses which flow runStep drives next. busy is
    * set only for the garrison, announcement and existing-fief-list flows.
    */
   private static void dispatchAction() {
      busy = false;
      if (pendingAction == 2) {
         // The owner goes straight to the city panel; anyone else triggers a role-info request for
         // the owner and waits in the clan dialog step.
         if (ConnectionCheck.getOwnerName(cityId).equals(AllyStore.getPlayerName())) {
            CityPanel.open();
            GameState.setState(42);
            return;
         }
         ClanMenu.requestRoleInfo(-1L, ConnectionCheck.getOwnerName(cityId));
         TipPanel.showNotice("请求君主信息");
         cityOwnerId = columns;
         currentStep = actionTwo;
         return;
      }
      if (pendingAction == 5) {
         cityOwnerId = columns;
         currentStep = actionEight;
         loadingStep = 1;
         BuildMenu.setListType(0, 1);
         requestFiefList(cityId, null, 1);
         TipPanel.showNotice("请求封地列表");
         return;
      }
      if (pendingAction == 6) {
         SelectList.setSelected("citymenu", 1);
         return;
      }
      if (pendingAction == 7) {
         busy = true;
         startGarrison(0, cityId, ConnectionCheck.getGarrisonXs(cityId), ConnectionCheck.getGarrisonYs(cityId), ConnectionCheck.getGarrisonMode(cityId));
         cityOwnerId = columns;
         currentStep = actionTen;
         return;
      }
      if (pendingAction == 8) {
         busy = true;
         cityOwnerId = columns;
         currentStep = actionTen;
         startGarrison(1, cityId, ConnectionCheck.getGarrisonXs(cityId), ConnectionCheck.getGarrisonYs(cityId), ConnectionCheck.getGarrisonMode(cityId));
         return;
      }
      if (pendingAction == 9) {
         busy = true;
         cityOwnerId = columns;
         currentStep = actionFourteen;
         showAnnouncement(ConnectionCheck.getAnnouncement(cityId));
         return;
      }
      // If the city already has fiefs, the fief list is shown. If it has none, the player is asked
      // to open one and runStep continues in applyFief (step 0).
      if (pendingAction == 10) {
         if (CityUtil.getCityIdsFor(cityId).length > 0) {
            busy = true;
            cityOwnerId = columns;
            currentStep = actionFifteen;
            BuildMenu.setListType(0, 2);
            return;
         }
         cityOwnerId = columns;
         currentStep = 0;
         confirmOpenFief(cityId, ConnectionCheck.getCityName(cityId), (byte)ConnectionCheck.getCityType(cityId), ConnectionCheck.getPosX(cityId), ConnectionCheck.getPosY(cityId));
      }
   }

   /**
    * Runs one frame of the current flow. Returns -1 while the flow is still active, otherwise 0 or
    * the sub-flow's own result.
    */
   private static int runStep() {
      if (currentStep == 0) {
         return applyFief();
      }
      if (currentStep == actionTwo) {
         return ClanMenu.processDialogState();
      }
      if (currentStep == actionEight) {
         int choice;
         if ((choice = BuildMenu.handleListInput()) == 0) {
            return 0;
         }
         if (choice == 1) {
            long[] fightingIds = CityUtil.getFightingCityIds();
            int found = 0;
            // scrollOffset indexes cityCosts and the fief arrays alike, so these must stay
            // parallel and of equal length.
            int index = BuildMenu.scrollOffset;
            for (int i = 0; i < fightingIds.length; i++) {
               if (fightingIds[i] == BuildMenu.cityCosts[index]) {
                  found = 1;
               }
            }
            // A fief whose id is among the fighting cities jumps to state 12 for that id; any
            // other opens the view driven by updateSpyTask.
            if (found != 0) {
               GameState.setPreviousState(GameState.getPreviousState());
               BuildMenu.reset();
               GameState.setState(12);
               BuildMenu.setCityId(BuildMenu.cityCosts[index]);
            } else {
               currentStep = actionNine;
               setCityInfo(cityLabel, (byte)ConnectionCheck.getCityType(cityId), (short)ConnectionCheck.getPosX(cityId), (short)ConnectionCheck.getPosY(cityId), cityDesc, GuildStore.getGuildName(), fiefNames[index], fiefOwners[index], (byte)ConnectionCheck.getCityLevel(cityId),
                     fiefKinds[index], fiefIds[index], fiefFlags[index], fiefMarks[index]);
            }
         }
      } else {
         if (currentStep == actionNine) {
            return updateSpyTask();
         }
         if (currentStep == actionTen) {
            return runWallRepair();
         }
         if (currentStep == actionFourteen) {
            int state;
            if ((state = pollAnnounceState()) == 1) {
               if (!ConnectionCheck.getOwnerName(cityId).equals(AllyStore.getPlayerName())) {
                  TipPanel.showConfirm("城主才能修改公告");
                  cityOwnerId = 0;
               } else {
                  Input.openInput("announce", "修改公告", announcement2, 0, 0, 15, 0, false);
               }
            } else {
               if (state == 0) {
                  return 0;
               }
               // An update is sent only when the edited text differs from the stored announcement.
               // An unchanged edit sends nothing and the step keeps running.
               if (state == 2 && !announcement2.equals(ConnectionCheck.getAnnouncement(cityId))) {
                  requestModifyNotice(cityId, null, announcement2);
                  TipPanel.showNotice("修改公告");
                  return 0;
               }
            }
         } else if (currentStep == actionFifteen) {
            int choice;
            if ((choice = BuildMenu.handleListInput()) == 0) {
               return 0;
            }
            if (choice == 1) {
               GameState.setPreviousState(GameState.getPreviousState());
               GameState.setState(12);
               BuildMenu.setCityId(BuildMenu.cityCosts[BuildMenu.scrollOffset]);
               BuildMenu.reset();
            }
         }
      }
      return -1;
   }

   /**
    * Stores the target and shows the cost prompt; applyFief then drives the dialog and the
    * request.
    */
   public static void confirmOpenFief(long newFiefId, String cityName, byte newCityType, int newX, int newY) {
      int[] costs = new int[]{1000, 2000, 5000, 10000, 20000, 80000, 200000, 500000, 1500000};
      // the cost grows with the number of fiefs already owned
      int costIndex;
      // The index is owned fiefs minus one, clamped to 0..8. Owning 0 or 1 costs 1000, owning 3
      // costs 5000, and owning 9 or more costs 1500000.
      if ((costIndex = CityUtil.getOwnedCityIds().length - 1) < 0) {
         costIndex = 0;
      } else if (costIndex > 8) {
         costIndex = 8;
      }
      copperCost = (long)costs[costIndex];
      fiefId = newFiefId;
      cityType = newCityType;
      posX = newX;
      posY = newY;
      applyPhase = 0;
      String name = cityName;
      // Takes the first character of the type name; an empty type name would throw
      // StringIndexOutOfBoundsException here.
      String typeInitial = ConnectionCheck.getTypeName(cityType).substring(0, 1);
      TipPanel.showDialog((new StringBuffer()).append("开辟封地需要").append(copperCost).append("铜钱\n").append("确定在城池").append(name).append("(").append(typeInitial).append(" ").append(posX).append(",").append(posY).append(")").append("开辟封地吗？").toString(), 0);
      // A negative value means the confirmation dialog is still open. applyFief sets 0 once the
      // request is sent, reads 1 as success and reads 2 as the end of the flow.
      applyResult = -1;
   }

   /**
    * Returns -1 while the flow runs and 0 when it ends. Phase 0 covers the cost confirmation and
    * the request; phase 1 is the offer to enter the new fief.
    */
   public static int applyFief() {
      if (applyPhase == 0) {
         // Nothing happens while a request is pending (0). Values 1 and 2 are reset to -1 so each
         // is acted on only once.
         if (applyResult >= 0) {
            if (applyResult == 1) {
               applyResult = -1;
               // Assumes the city now lists at least one fief; an empty array throws
               // ArrayIndexOutOfBoundsException.
               int fiefType = CityUtil.getFiefType(CityUtil.getCityIdsFor(fiefId)[0]);
               TipPanel.showDialog((new StringBuffer()).append("是否马上进入").append(CityUtil.getFiefName(fiefType)).append("封地吗？").toString(), 0);
               applyPhase = 1;
            } else if (applyResult == 2) {
               applyResult = -1;
               return 0;
            }
         } else {
            int choice;
            if ((choice = TipPanel.checkTimeout()) == 0) {
               // Checked before anything is sent, so a player short of copper gets a notice and no
               // request is made.
               if (copperCost > AllyStore.getGold()) {
                  TipPanel.showConfirm("铜钱不足");
                  return 0;
               }
               String packetKey = "reqApplyFief";
               // The body is two zero bytes followed by the fief id as a long.
               PacketBuilder.begin("reqApplyFief");
               PacketBuilder.putByte(packetKey, (byte)0);
               PacketBuilder.putByte(packetKey, (byte)0);
               PacketBuilder.putLong(packetKey, fiefId);
               byte[] data = PacketBuilder.toBytes(packetKey);
               PacketBuilder.reset(packetKey);
               NetworkSender.send((short)4875, data);
               TipPanel.showNotice("开辟封地");
               applyResult = 0;
            } else if (choice == 1) {
               return 0;
            }
         }
         return -1;
      }
      // Confirming selects the fief's first city id on the map. The flow stays active until the
      // dialog reports 1.
      if (applyPhase == 1) {
         int choice;
         if ((choice = TipPanel.checkTimeout()) == 0) {
            long[] ids = CityUtil.getCityIdsFor(fiefId);
            CityMapScreen.selectCity(-1, ids[0]);
         } else if (choice == 1) {
            return 0;
         }
         return -1;
      }
      return -1;
   }

   public static void closeDialog() {
      TipPanel.dismiss();
   }

   /**
    * mode is passed to resetSelection as the starting tab, the same way the tab index is passed
    * when the panel is rebuilt.
    */
   private static void startGarrison(int mode, long fief, int[] xs, int[] ys, int garrisonMode) {
      garrisonFief = fief;
      garrisonX = xs;
      garrisonY = ys;
      repairStep = 1;
      initRepairPanel();
      resetSelection(mode);
   }

   private static void setGarrisonSlots(int[] xs, int[] ys, int count) {
      garrisonX = xs;
      garrisonY = ys;
   }

   /**
    * Step 1 is the four-tab panel (0 wall, 1 road, 2 and 3 rankings). Step 2 waits for an amount,
    * and step 3 confirms it and sends the request. Returns 0 only when the panel is closed.
    */
   private static int runWallRepair() {
      if (repairStep == 1) {
         String cityKey = "fixcity";
         int backPressed = 0;
         int activeState;
         if ((activeState = TipPanel.getActiveState()) == 0) {
            SelectList.handleInput(cityKey, 2);
            int tab = SelectList.getSelected(cityKey);
            if (Input.isTappedIn(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3])) {
               exitMode = 1;
               TipPanel.markActive();
               Input.consume();
               return -1;
            }
            // Tapping the close rectangle and key code 262144 both arm exitMode 1 and end this
            // frame early.
            if (Input.isPressed(262144)) {
               exitMode = 1;
               TipPanel.markActive();
               Input.consume();
               return -1;
            }
            // While exit is armed, key 1 disarms it, and rank tabs move focus to the third bottom
            // button. Key 65536 confirms the exit through backPressed.
            if (exitMode == 1) {
               if (Input.isPressed(1)) {
                  exitMode = 0;
                  if (repairKind == 2 || repairKind == 3) {
                     pageMode = 3;
                  }
                  Input.consume();
               } else if (Input.isPressed(65536)) {
                  exitMode = 1;
                  backPressed = 1;
                  Input.consume();
               }
            }
            // If repairKind still equals the selected tab, no tab change happened this frame and
            // input is handled. Otherwise the branch below rebuilds the layout for the new tab.
            if (tab == repairKind) {
               int result = -1;
               if (repairKind != 0 && repairKind != 1) {
                  if (repairKind == 2 || repairKind == 3) {
                     int previousPage = pageTarget;
                     int pageResult;
                     // Breaking out of this block skips list handling and page loading, and the
                     // value set just before the break becomes the result.
                     pageInput: {
                        // pageMode 1, 2 and 3 name the bottom buttons from left to right: A sits
                        // at the left edge, C one button plus gap further, B two.
                        if (Input.isTappedIn(1, repairRectA[0], repairRectA[1], repairRectA[2], repairRectA[3])) {
                           pageMode = 1;
                           cityCount = 0;
                           TipPanel.markActive();
                           Input.consume();
                        } else if (Input.isTappedIn(1, repairRectC[0], repairRectC[1], repairRectC[2], repairRectC[3])) {
                           pageMode = 2;
                           cityCount = 0;
                           TipPanel.markActive();
                           Input.consume();
                        } else if (Input.isTappedIn(1, repairRectB[0], repairRectB[1], repairRectB[2], repairRectB[3])) {
                           pageMode = 3;
                           cityCount = 0;
                           TipPanel.markActive();
                           Input.consume();
                        } else if (Input.isTappedIn(1, buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3])) {
                           if (repairKind == 2) {
                              pageTarget = 0;
                           } else {
                              pageTarget = 2;
                           }
                           Input.consume();
                        } else if (Input.isTappedIn(1, buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3])) {
                           if (repairKind == 2) {
                              pageTarget = 1;
                           } else {
                              pageTarget = 3;
                           }
                           Input.consume();
                        } else {
                           // Key 8 steps forward through the tab's pages and then on to the next
                           // tab; key 4 steps backwards. Together with tabs 0 and 1, the tabs form
                           // the ring 0, 1, 2, 3, 0. Kind 2 owns pages 0 and 1, kind 3 owns pages
                           // 2 and 3.
                           if (Input.isPressed(8)) {
                              if (repairKind == 2) {
                                 if (pageTarget == 1) {
                                    SelectList.setSelected("fixcity", 3);
                                 } else {
                                    pageTarget++;
                                 }
                              } else if (repairKind == 3) {
                                 if (pageTarget == 3) {
                                    SelectList.setSelected("fixcity", 0);
                                 } else {
                                    pageTarget++;
                                 }
                              }
                              Input.consume();
                           } else if (Input.isPressed(4)) {
                              if (repairKind == 2) {
                                 if (pageTarget > 0) {
                                    pageTarget--;
                                 } else if (pageTarget == 0) {
                                    SelectList.setSelected("fixcity", 1);
                                 }
                              } else if (repairKind == 3) {
                                 if (pageTarget > 2) {
                                    pageTarget--;
                                 } else if (pageTarget == 2) {
                                    SelectList.setSelected("fixcity", 2);
                                 }
                              }
                           }
                           // On the bottom buttons, key 2 moves right, and moving past button 3
                           // yields 1. Key 1 moves left, down to 0. Key 65536 returns the
                           // rank-entry result. While exit is armed, key 2 sets pageMode to -1.
                           if (pageMode != 0) {
                              if (Input.isPressed(2)) {
                                 if (exitMode == 1) {
                                    pageMode = -1;
                                 } else if (pageMode < 3) {
                                    pageMode++;
                                 } else if (pageMode == 3) {
                                    pageMode = -1;
                                    pageResult = 1;
                                    break pageInput;
                                 }
                                 Input.consume();
                              } else {
                                 if (Input.isPressed(65536)) {
                                    pageResult = openRankEntry();
                                    break pageInput;
                                 }
                                 if (Input.isPressed(1)) {
                                    if (pageMode > 0) {
                                       pageMode--;
                                    }
                                    Input.consume();
                                 }
                              }
                           }
                           // The list reports special positions as offset values. 10000 plus a row
                           // activates that row, so 10003 opens row 3. A value equal to the count
                           // is clamped to the last row and moves focus to button 1. -1 becomes
                           // row 0. -100 minus a row selects that row and returns focus to the
                           // list, so -102 selects row 2.
                           selectedIndex = ListView.handleInput(repairWallKey, 3);
                           selectedRow = ListView.getTop(repairWallKey);
                           if (ListView.getCount(repairWallKey) != 0) {
                              // the list reports special positions through offset values
                              if (selectedIndex >= 10000) {
                                 selectedIndex -= 10000;
                                 pageMode = 0;
                                 openRankEntry();
                              } else if (selectedIndex == ListView.getCount(repairWallKey)) {
                                 if ((selectedIndex = ListView.getCount(repairWallKey) - 1) == ListView.getCount(repairWallKey) - 1) {
                                    pageMode = 1;
                                 }
                              } else if (selectedIndex == -1) {
                                 selectedIndex = 0;
                              } else if (selectedIndex <= -100) {
                                 selectedIndex = -selectedIndex - 100;
                                 pageMode = 0;
                              }
                           }
                        }
                        // pageTarget -1 is set when a rank tab is laid out, forcing the first
                        // load; it then falls back to the tab's first page (0 or 2). dirty has
                        // four entries, so pageTarget must stay within 0..3.
                        if (previousPage != pageTarget || pageTarget == -1) {
                           if (repairKind == 3) {
                              if (pageTarget == -1) {
                                 pageTarget = 2;
                              }
                           } else if (pageTarget == -1) {
                              pageTarget = 0;
                           }
                           // Pages that are cached or already requested are redrawn; otherwise the
                           // list is cleared and page 1 of the target is requested.
                           if (rankInts != null && rankInts[pageTarget] != null || dirty[pageTarget]) {
                              refreshRankPage();
                           } else {
                              ListView.clear(repairWallKey);
                              requestRankPage(pageTarget, 1);
                              dirty[pageTarget] = true;
                           }
                           dirty[pageTarget] = true;
                           refreshRankPage();
                        }
                        String pageText;
                        int page;
                        // A page typed into "compage" is used only if it is numeric and differs
                        // from the current page (pageRanges entry 0). No load may be pending, and
                        // the page must lie between 1 and the page count (entry 1). The parameter
                        // is then cleared so it triggers only once.
                        if (!(pageText = Input.getParam("compage")).equals("") && DeviceInfo.isNumeric(pageText) && pageRanges != null && pageRanges[pageTarget] != null
                              && !pageText.equals((new StringBuffer()).append(pageRanges[pageTarget][0]).append("").toString())
                              && !dirty[pageTarget] && (page = DeviceInfo.parseInt(pageText)) >= 1 && page <= pageRanges[pageTarget][1]) {
                           ListView.clear(repairWallKey);
                           requestRankPage(pageTarget, page);
                           dirty[pageTarget] = true;
                           Input.clearParam("compage");
                        }
                        // The waiting indicator is redrawn every frame while the page is marked as
                        // requested.
                        if (dirty[pageTarget]) {
                           TipPanel.showWaiting();
                        }
                        pageResult = -1;
                     }
                     result = pageResult;
                  }
               } else {
                  String wallKey = "fixwall";
                  // Focus moves to the buttons (1) when the scroll bar reports mode 2. With focus
                  // on the text, it also moves when range value 7 is not above range value 3.
                  if (ScrollBar.getMode("fixwall", wallFocus == 0 ? 3 : 2) == 2 || wallFocus == 0 && ScrollBar.getRange(wallKey)[7] <= ScrollBar.getRange(wallKey)[3]) {
                     wallFocus = 1;
                  }
                  if (Input.isPressed(8)) {
                     if (repairKind == 0) {
                        SelectList.setSelected("fixcity", 1);
                     } else if (repairKind == 1) {
                        SelectList.setSelected("fixcity", 2);
                     }
                  } else if (Input.isPressed(4)) {
                     if (repairKind == 0) {
                        SelectList.setSelected("fixcity", 3);
                     } else if (repairKind == 1) {
                        SelectList.setSelected("fixcity", 0);
                     }
                  }
                  int wallResult;
                  // With focus on the buttons and the group in state 1, key 1 ends the tab with
                  // result 1, which arms the exit.
                  if (wallFocus == 1 && CacheReset.getState(wallKey) == 1 && (Input.isPressed(1) || Input.isHeld(1))) {
                     Input.consume();
                     wallResult = 1;
                  } else {
                     if (Input.isPressed(131072)) {
                        wallFocus = 1;
                        TipPanel.markActive();
                        CacheReset.setOption(wallKey, 0);
                        Input.consume();
                     }
                     String option;
                     // An option ending in "2" starts the purchase; one ending in "1" yields 0.
                     if ((option = CacheReset.getOption(wallKey, wallFocus == 1 ? 3 : 2)).endsWith("2")) {
                        startRepairPurchase();
                        wallResult = -1;
                     } else if (option.endsWith("1")) {
                        wallFocus = 1;
                        wallResult = 0;
                     } else {
                        wallResult = -1;
                     }
                  }
                  result = wallResult;
               }
               // Only a finished result is kept. A value of 0 later runs the tab's action and 1
               // closes the panel, both once activeState is 2 or the exit has been confirmed.
               if (result >= 0) {
                  exitMode = (byte)result;
               }
            } else if ((repairKind = (byte)tab) != 0 && repairKind != 1) {
               if (repairKind == 2 || repairKind == 3) {
                  panelTop = Graphics2.fontHeight() + 10;
                  int buttonWidth = 40 + 2 * scale;
                  int buttonHeight = TipPanel.getFrameWidth(8);
                  // Spacing for four buttons across the dialog: with dialogWidth 250 and
                  // buttonWidth 50, the gap is (250 - 10 - 200) / 3 = 13.
                  int gap = (TipPanel.dialogWidth - 10 - buttonWidth * 4) / 3;
                  int listWidth = DeviceInfo.getScreenHeight() - 2 * TipPanel.dialogX - 10;
                  int tabTop = TipPanel.dialogY + 2 * Graphics2.fontHeight() + 10 + baseTickPlus;
                  ListView.removeList(repairWallKey);
                  short[] listBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.dialogY + 2 * Graphics2.fontHeight() + baseTickPlus + buttonHeight + 10 + 5), (short)listWidth, (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight - tabTop - 40)};
                  ListView.addList(repairWallKey, listBounds);
                  repairRectA = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
                  repairRectB = new short[]{(short)(TipPanel.dialogX + 5 + buttonWidth * 2 + gap * 2), (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
                  repairRectC = new short[]{(short)(TipPanel.dialogX + 5 + buttonWidth + gap), (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
                  buttonRectA = new short[]{(short)(TipPanel.dialogX + 5), (short)tabTop, (short)buttonWidth, (short)buttonHeight};
                  buttonRectB = new short[]{(short)(TipPanel.dialogX + 5 + buttonWidth + 5), (short)tabTop, (short)buttonWidth, (short)buttonHeight};
                  // -1 makes the page check below load the tab's first page.
                  pageTarget = -1;
                  selectedIndex = 0;
                  Input.clearParam("compage");
               }
            } else {
               String wallKey = "fixwall";
               String[] buttonKeys = new String[]{"fixwall_fix", "fixwall_quick"};
               CacheReset.setEnabled(wallKey, true);
               ButtonDrawer.drawButton(buttonKeys[0], 8, 2619, 2619, "", buttonWidth2);
               ButtonDrawer.drawButton(buttonKeys[1], 8, 2674, 2674, "", buttonWidth2);
               // Buttons are placed only while the group is empty, so returning to the tab does
               // not add them again.
               if (CacheReset.getCount(wallKey) == 0) {
                  int buttonTop = TipPanel.dialogHeight + TipPanel.dialogY - 5 - margin;
                  CacheReset.placeButton(wallKey, buttonKeys[0], TipPanel.dialogX + 5, buttonTop);
                  CacheReset.placeButton(wallKey, buttonKeys[1], TipPanel.dialogX + 10 + buttonWidth2, buttonTop);
               }
               ScrollBar.reset(wallKey);
               ScrollBar.setBounds(wallKey, new short[]{(short)(cityRect[0] + 5), (short)(cityRect[1] + 5), (short)panelWidth, (short)panelHeight});
               String description = "";
               if (repairKind == 0) {
                  description = "【修墙说明】\n修筑城墙能提高城池的防御值;城池防御值越高,驻防在里面的部队战斗力越高.";
               } else if (repairKind == 1) {
                  description = "【修路说明】\n修筑道路能提高城池道路值;道路值越高,军队行动速度越快.";
               }
               // Content height is the wrapped text plus two lines: 60 pixels of text with
               // lineHeight 12 gives 84.
               int textHeight = TipPanel.measureWrappedText(description, panelWidth - 10);
               int contentHeight = textHeight + 2 * lineHeight;
               ScrollBar.setSize(wallKey, panelWidth, contentHeight);
               wallFocus = 1;
            }
         }

         if (activeState == 2 || backPressed != 0) {
            if (exitMode == 0) {
               if (repairKind != 0 && repairKind != 1) {
                  if (repairKind == 2 || repairKind == 3) {
                     openRankEntry();
                  }
               } else {
                  startRepairPurchase();
               }
            } else if (exitMode == 1) {
               // Closing releases the slot and drops all cached rank data before returning 0.
               SelectList.removeLastSlot(cityKey);
               CacheReset.setEnabled("fixwall", true);
               CacheReset.setEnabled("fixrank", true);
               cityLevels = null;
               rankInts = null;
               cityIdList = null;
               pageRanges = null;
               rankIds = null;
               rankNames = null;
               rankValues = null;
               return 0;
            }
         }
         return -1;
      }
      if (repairStep == 2) {
         long amount;
         // -100 means the amount dialog was cancelled, and the panel is rebuilt on the same tab.
         // Other negative values mean the dialog is still waiting.
         if ((amount = AmountDialog.pollValue()) == -100L) {
            repairStep = 1;
            int tab = SelectList.getSelected("fixcity");
            initRepairPanel();
            resetSelection(tab);
         } else if (amount >= 0L) {
            costAmount = amount;
            String message = "";
            if (repairKind == 0) {
               // These figures appear only in the prompt and use integer division; the request
               // carries the raw amount. For walls, 6000 of resource 0 reads 100 wall and 2
               // points, and 2999 earns 0 points. 3 of resource 1 reads 3000 wall and 60 points.
               // Any other resource type leaves the message empty.
               if (resourceType == 0) {
                  message = (new StringBuffer()).append(amount).append("粮食可以修筑").append(amount / 60L).append("城墙").append(",获得").append(amount / 3000L).append("点贡献值。\n确定修筑吗？").toString();
               } else if (resourceType == 1) {
                  message = (new StringBuffer()).append(amount).append("黄金可以修筑").append(1000L * amount).append("城墙").append(",获得").append(20L * amount).append("点贡献值。\n确定修筑吗？").toString();
               }
            } else if (repairKind == 1) {
               // For roads, 6000 of resource 0 reads 20 road and 2 points, and 3 of resource 1
               // reads 1500 road and 150 points.
               if (resourceType == 0) {
                  message = (new StringBuffer()).append(amount).append("粮食可以修筑").append(amount / 300L).append("道路").append(",获得").append(amount / 3000L).append("点贡献值。\n确定修筑吗？").toString();
               } else if (resourceType == 1) {
                  message = (new StringBuffer()).append(amount).append("黄金可以修筑").append(500L * amount).append("道路").append(",获得").append(50L * amount).append("点贡献值。\n确定修筑吗？").toString();
               }
            }
            TipPanel.showDialog(message, 0);
            repairStep = 3;
         }
      } else if (repairStep == 3) {
         int choice;
         // Confirming sends the request and returns to the panel; declining goes back to amount
         // entry.
         if ((choice = TipPanel.checkTimeout()) == 0) {
            CacheReset.setEnabled("adjust", true);
            TipPanel.showNotice(repairKind == 1 ? "修路" : "修墙");
            String packetKey = "reqCityGarrisonList";
            PacketBuilder.begin("reqCityGarrisonList");
            PacketBuilder.putByte(packetKey, (byte)0);
            PacketBuilder.putLong(packetKey, garrisonFief);
            // The kind is sent one-based: 1 for walls, 2 for roads.
            PacketBuilder.putByte(packetKey, (byte)(repairKind + 1));
            PacketBuilder.putByte(packetKey, resourceType);
            PacketBuilder.putLong(packetKey, costAmount);
            byte[] data = PacketBuilder.toBytes(packetKey);
            PacketBuilder.reset(packetKey);
            NetworkSender.send((short)4868, data);
            repairStep = 1;
            int tab = SelectList.getSelected("fixcity");
            initRepairPanel();
            resetSelection(tab);
         } else if (choice == 1) {
            repairStep = 2;
         }
      }
      return -1;
   }
}
