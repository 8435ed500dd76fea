package unnamed;

public final class CityScreen {
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    /**
     * Integer scale factor taken from the screen width once at class load: 240 gives 5, 320 gives
     * 6 (1600 / 240 truncated), and 480 gives 10.
     */
    private static int scale = 5 * screenWidth / 240;
    private static int lineHeight = Graphics2.getFontHeight();
    // set when the background has to be cleared once on the next render
    private static boolean busy = false;
    private static boolean busy2 = false;
    private static boolean flagD;
    static long cityId;
    static String cityName;

    static String ownerName2;

    // current screen state, compared against the state values below
    static int cityOwnerId;
    static int mode = 0;
    private static int STATE_COMMAND_AUTO = 1;
    static int stateCityPanel = 2;
    private static int defaultLimit = 3;
    private static int defaultTab = 4;
    private static int STATE_CITY_STEP = 5;
    private static int modeAccess = 6;
    private static int defaultOwnerId = 7;
    /**
     * Five pairs, one tab item each, which gives the tabs 0 to 4.
     */
    private static short[][] colorCodes = {{2253, 2245}, {2257, 2249}, {2293, 2289}, {2294, 2290}, {2295, 2291}};
    private static short[] panelBounds;
    private static short[] flagCodes;
    private static short[] colorCode;
    private static short[] okButtonRect;
    private static short[] footerRect;
    private static short[] cancelButtonRect;
    // 0 = ok button, 1 = tab content, 2 = cancel button
    static int cityCount;
    private static int countB;
    private static int[] intListA;
    private static int[] intListB;
    private static int[] intListC;
    private static int[] intListD;
    private static int[] garrisonRect;
    private static int[] firstActionRect;
    private static int[] intListG;
    private static int rowHeight;
    private static int pendingAction;
    private static int currentStep;

    private static int actionTwo = 2;
    private static int actionEight = 8;
    private static int actionNine = 9;
    private static int actionTen = 10;
    private static int actionFourteen = 14;
    private static int actionFifteen = 15;
    static String announcement2;

    private static int[] countRect;
    private static int[] buttonRect2;

    private static int[] intListL;
    private static int listCursor;

    private static String emptyMessage;
    private static boolean busy3;

    private static int hoverIndex;
    private static int manageRow;
    private static final String MSG_ACCEPT = "\u8ba9\u8d24\u4e2d,\u8bf7\u7a0d\u5019!!";
    static byte alpha = 100;
    static int pendingAction2;
    static String cityDesc2;
    static byte bonusType;
    static byte bonusPercent;
    static int fiefCount;
    static String kingName;
    private static int levyType;
    private static int maxCount;
    private static int currentCount;
    private static long[] cityList;
    static short fiefWidth;
    static short fiefHeight;
    static int cityX;
    static int cityY;
    static long[] fiefIds;
    static String[] fiefNames;
    static String[] fiefOwners;
    static byte[] byteListO;

    public static void update() {
        // While the tip panel is active, nothing else is updated until checkTimeout returns 0.
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() == 0) {
                TipPanel.active = false;
            }
            return;
        } else {
            // A negative cooldown switches to state 7 and shows the dialog. A set flagD suppresses
            // this once and is then cleared.
            if (ConnectionCheck.isLoaded() && ConnectionCheck.getCooldown(cityId) < 0) {
                if (!flagD) {
                    cityOwnerId = defaultOwnerId;
                    TipPanel.showDialog("\u57ce\u6c60\u5df2\u88ab\u653b\u5360", 1);
                    return;
                }
                flagD = false;
            }
        }
        if (cityOwnerId == defaultOwnerId) {
            if (TipPanel.checkTimeout() >= 0) {
                GameState.restoreScene();
            }
        } else if (cityOwnerId == 0) {
            // Set when the confirm key is pressed while focus is on the ok or cancel row, and
            // handled by the same commit step as activeState 2.
            int confirmPressed = 0;
            int activeState;
            menuInput:
            if (((activeState = TipPanel.getActiveState()) == 0)) {
                if (Input.isPressedIn(1, okButtonRect[0], okButtonRect[1], okButtonRect[2], okButtonRect[3])) {
                    cityCount = 0;
                    TipPanel.markActive();
                    Input.consume();
                } else if (Input.isPressedIn(1, cancelButtonRect[0], cancelButtonRect[1], cancelButtonRect[2], cancelButtonRect[3])) {
                    cityCount = 2;
                    TipPanel.markActive();
                    Input.consume();
                } else if (Input.isPressed(262144)) {
                    cityCount = 2;
                    TipPanel.markActive();
                    Input.consume();
                } else {
                    // The up and down keys move focus only between the ok and cancel rows, clamped
                    // to 0..2. While the tab content has focus, the tab handlers move it instead,
                    // through the result codes.
                    if (cityCount != 1) {
                        if (Input.isPressed(1)) {
                            if (cityCount > 0) {
                                --cityCount;
                            }

                            Input.consume();
                        } else if (Input.isPressed(2)) {
                            if (cityCount < 2) {
                                ++cityCount;
                            }

                            Input.consume();
                        } else if (Input.isPressed(65536)) {
                            confirmPressed = 1;
                            Input.consume();
                        }
                    }

                    // A tab's input handler runs only when the selection did not change this
                    // frame. After a change, control falls through to the setup branch for the new
                    // tab below.
                    int previousTab = countB;
                    TabStrip.navigate("citymenu", 3);
                    countB = TabStrip.getSelected("citymenu");
                    if (previousTab == countB) {
                        // Result codes set the focus afterwards: 1 keeps it on the tab content
                        // (cityCount 1), 2 moves it to the ok button (0), 3 moves it to the cancel
                        // button (2), and 0 leaves it unchanged.
                        int result = 0;
                        int confirm;
                        if (countB == 0) {
                            infoTab: {
                                confirm = 0;
                                if (Input.isPressedIn(1, firstActionRect[0], firstActionRect[1], firstActionRect[2], firstActionRect[3])) {
                                    TipPanel.markActive();
                                    pendingAction = 9;
                                    Input.consume();
                                    result = 1;
                                } else if (Input.isPressedIn(1, intListG[0], intListG[1], intListG[2], intListG[3])) {
                                    TipPanel.markActive();
                                    pendingAction = 10;
                                    Input.consume();
                                    result = 1;
                                } else if (Input.isPressed(131072)) {
                                    TipPanel.markActive();
                                    pendingAction = 10;
                                    Input.consume();
                                    result = 1;
                                } else {
                                    // pendingAction 9 and 10 are the two footer buttons. Stepping
                                    // past 10 keeps it at 10 and hands focus to the cancel button.
                                    // Stepping up from 9 gives 8, which puts focus back into the
                                    // list range.
                                    if (pendingAction >= 9) {
                                        if (Input.isPressed(2)) {
                                            ++pendingAction;
                                            Input.consume();
                                            if (pendingAction == 11) {
                                                --pendingAction;
                                                result = 3;
                                                break infoTab;
                                            }
                                        } else if (Input.isPressed(1)) {
                                            --pendingAction;
                                            Input.consume();
                                        } else if (Input.isPressed(65536)) {
                                            confirm = 1;
                                            Input.consume();
                                        }
                                    }

                                    int selected;
                                    // The code reads the list's return value in several ways.
                                    // 10000 or more means row (value - 10000) is confirmed, so
                                    // 10003 confirms row 3. -100 or less focuses row (-value -
                                    // 100) without confirming, so -102 focuses row 2. -1 leaves
                                    // the list upwards. Any other value is taken as the current
                                    // row.
                                    if ((selected = SelectList.handleInput("info", 3)) >= 10000) {
                                        selected -= 10000;
                                        pendingAction = selected;
                                        confirm = 1;
                                    } else {
                                        if (selected <= -100) {
                                            pendingAction = -selected - 100;
                                            result = 1;
                                            break infoTab;
                                        }

                                        // The list's row is only copied while focus is inside the
                                        // list, so focus on a footer button is not overwritten by
                                        // the list's value.
                                        if (pendingAction < 9) {
                                            pendingAction = selected;
                                            if (selected == -1) {
                                                result = 2;
                                                break infoTab;
                                            }
                                        }
                                    }

                                    if (confirm != 0) {
                                        dispatchAction2();
                                        result = 1;
                                    }
                                }
                            }
                        } else if (countB == 1) {
                            result = BuildMenu.handleClick();
                        } else if (countB == 2) {
                            playerTab:
                            {
                                confirm = 0;
                                int slotCount = SelectList.getSlotCount("player");
                                if (Input.isPressedIn(1, countRect[0], countRect[1], countRect[2], countRect[3])) {
                                    listCursor = slotCount;
                                    TipPanel.markActive();
                                    Input.consume();
                                    result = 1;
                                } else if (Input.isPressedIn(1, buttonRect2[0], buttonRect2[1], buttonRect2[2], buttonRect2[3])) {
                                    listCursor = slotCount + 1;
                                    TipPanel.markActive();
                                    Input.consume();
                                    result = 1;
                                } else if (Input.isPressedIn(1, intListL[0], intListL[1], intListL[2], intListL[3])) {
                                    listCursor = slotCount + 2;
                                    TipPanel.markActive();
                                    Input.consume();
                                    result = 1;
                                } else {
                                    // listCursor values slotCount, slotCount + 1 and slotCount + 2
                                    // address the three buttons after the list. With 10 slots they
                                    // are 10, 11 and 12; stepping to 13 snaps back to 12 and moves
                                    // focus to the cancel button.
                                    if (listCursor >= slotCount) {
                                        if (Input.isPressed(2)) {
                                            ++listCursor;
                                            Input.consume();
                                            if (listCursor == slotCount + 3) {
                                                --listCursor;
                                                result = 3;
                                                break playerTab;
                                            }
                                        } else if (Input.isPressed(1)) {
                                            --listCursor;
                                            Input.consume();
                                            // Stepping above row 0 resets the cursor to 0 and
                                            // moves focus to the ok button.
                                            if (listCursor == -1) {
                                                listCursor = 0;
                                                result = 2;
                                                break playerTab;
                                            }
                                        } else if (Input.isPressed(65536)) {
                                            confirm = 1;
                                            Input.consume();
                                        }
                                    }

                                    int selected;
                                    if ((selected = SelectList.handleInput("player", 3)) >= 10000) {
                                        listCursor = selected;
                                        listCursor = selected - 10000;
                                        confirm = 1;
                                    } else {
                                        if (selected <= -100) {
                                            listCursor = -selected - 100;
                                            result = 1;
                                            break playerTab;
                                        }

                                        if (listCursor < slotCount) {
                                            listCursor = selected;
                                            if (selected == -1) {
                                                result = 2;
                                                break playerTab;
                                            }
                                        }
                                    }

                                    // jump to the page number typed into the page field
                                    String pageText;
                                    int page;
                                    // A page request is sent only when the text is non-empty, all
                                    // digits, within 1..maxCount and different from currentCount,
                                    // while a list is loaded and busy3 is false. For example, with
                                    // maxCount 5 and currentCount 2, "2" and "7" are ignored and
                                    // "3" requests page 3. Clearing the field afterwards keeps the
                                    // request from repeating on the next frame.
                                    if (!(pageText = Input.readText("compage")).equals("") && DeviceInfo.isDigits(pageText) && maxCount != 0 && !busy3 && cityList != null && !pageText.equals(new StringBuffer().append(currentCount).append("").toString()) && (page = DeviceInfo.parseId(pageText)) >= 1 && page <= maxCount) {
                                        requestRoleList(page, cityId, ConnectionCheck.getCityName(cityId));
                                        SelectList.removeLastSlot("player");
                                        emptyMessage = "\u6570\u636e\u8bfb\u53d6\u4e2d..";
                                        Input.clearText("compage");
                                    }

                                    // enableGlass is called every frame for as long as cityList
                                    // stays null.
                                    if (cityList == null) {
                                        TipPanel.enableGlass();
                                    }

                                    if (confirm != 0) {
                                        handlePlayerPage();
                                        result = 1;
                                    }
                                }
                            }
                        } else if (countB == 3) {
                            neighborTab:
                            {
                                int slotCount = SelectList.getSlotCount("neighbor");
                                confirm = 0;
                                if (Input.isPressedIn(1, footerRect[0], footerRect[1], footerRect[2], footerRect[3])) {
                                    hoverIndex = slotCount;
                                    TipPanel.markActive();
                                    Input.consume();
                                    result = 1;
                                } else if (Input.isPressed(131072)) {
                                    hoverIndex = slotCount;
                                    TipPanel.markActive();
                                    Input.consume();
                                    result = 1;
                                } else {
                                    // hoverIndex equal to slotCount means the footer button. From
                                    // there, key 2 moves focus to the cancel button and key 1
                                    // steps back into the list.
                                    if (hoverIndex == slotCount) {
                                        if (Input.isPressed(2)) {
                                            Input.consume();
                                            result = 3;
                                            break neighborTab;
                                        }

                                        if (Input.isPressed(1)) {
                                            --hoverIndex;
                                            Input.consume();
                                        } else if (Input.isPressed(65536)) {
                                            confirm = 1;
                                            hoverIndex = slotCount;
                                            Input.consume();
                                        }
                                    }

                                    int selected;
                                    if ((selected = SelectList.handleInput("neighbor", 3)) >= 10000) {
                                        selected -= 10000;
                                        hoverIndex = selected;
                                        confirm = 1;
                                    } else {
                                        if (selected <= -100) {
                                            hoverIndex = -selected - 100;
                                            result = 1;
                                            break neighborTab;
                                        }

                                        if (hoverIndex < slotCount) {
                                            hoverIndex = selected;
                                            if (selected == -1) {
                                                result = 2;
                                                break neighborTab;
                                            }
                                        }
                                    }

                                    if (confirm != 0) {
                                        selectNeighbor();
                                    }
                                }
                            }
                        } else if (countB == 4) {
                            if ((manageRow = SelectList.handleInput("manage", 3)) == -1) {
                                result = 2;
                            } else if (manageRow == SelectList.getSlotCount("manage")) {
                                result = 3;
                            } else if (manageRow >= 10000) {
                                manageRow -= 10000;
                                handleMenuAction();
                                result = 1;
                            } else if (manageRow <= -100) {
                                manageRow = -manageRow - 100;
                                result = 1;
                            } else if (manageRow == -1) {
                                manageRow = 0;
                            }
                        }

                        if (result == 1) {
                            cityCount = 1;
                        } else if (result == 2) {
                            cityCount = 0;
                        } else if (result == 3) {
                            cityCount = 2;
                        }
                        // Leaving the block here skips the tab setup branches below.
                        break menuInput;
                    }

                    if (countB == 0) {
                        layoutPanels();
                        break menuInput;
                    }

                    if (countB == 1) {
                        // BuildMenu's list is cleared before the new request, so stale ids are not
                        // shown.
                        BuildMenu.fiefIds = null;
                        BuildMenu.initLayout(1);
                        requestConnectCities(cityId, null, 1);
                        break menuInput;
                    }

                    // Clearing cityList keeps the glass showing in the player tab until a new list
                    // is set.
                    if (countB == 2) {
                        requestRoleList(1, cityId, ConnectionCheck.getCityName(cityId));
                        emptyMessage = "\u6570\u636e\u8bfb\u53d6\u4e2d..";
                        cityList = null;
                        initPlayerList();
                        break menuInput;
                    }

                    if (countB == 3) {
                        levyType = 2;
                        requestGarrisonList(cityId, ConnectionCheck.getCityName(cityId));
                        refreshCityView();
                        break menuInput;
                    }

                    if (countB != 4) {
                        break menuInput;
                    }

                    requestManageList();
                }
            }

            // Commit step, reached through either activeState 2 or a confirm key while focus is on
            // the ok or cancel button. Focus 0 opens the list state with a one-time background
            // clear. Focus 1 runs the current tab's action. Focus 2 releases resources and leaves
            // the screen.
            if (activeState == 2 || confirmPressed != 0) {
                if (cityCount == 0) {
                    busy = true;
                    BuildMenu.setListType(2, 0);
                    cityOwnerId = modeAccess;
                } else if (cityCount == 1) {
                    if (countB == 0) {
                        dispatchAction2();
                    } else if (countB == 1) {
                        busy = true;
                        BuildMenu.activateSelection();
                    } else if (countB == 2) {
                        handlePlayerPage();
                    } else if (countB == 3) {
                        selectNeighbor();
                    } else if (countB == 4) {
                        handleMenuAction();
                    }
                } else if (cityCount == 2) {
                    Input.consume();
                    CacheReset.release();
                    ButtonDrawer.release();
                    GameState.restoreScene();
                }
            }
        } else if (cityOwnerId == STATE_COMMAND_AUTO) {
            if (runStep() == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == stateCityPanel) {
            // enterState(0) is used instead of setting the state directly, so the layout and tab
            // strip are rebuilt on return.
            if (BuildMenu.updateState() == 0) {
                enterState(0);
            }
        } else if (cityOwnerId == defaultLimit) {
            if (CityDialog.update() == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == defaultTab) {
            if (runCityStep() == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == STATE_CITY_STEP) {
            int stepResult = -1;
            // This set of alpha values has to match the set checked in render, or a sub-state
            // would be updated without being drawn.
            if ((alpha == 99) || (alpha == 98) || (alpha == 97) || (alpha == 95) || (alpha == 94) || (alpha == 96) || (alpha == 93)) {
                stepResult = CityPanel.update2();
            } else if (alpha == 88) {
                switch (TipPanel.checkTimeout()) {
                    case 1:
                    case 0:
                        stepResult = 0;
                }
            } else if (alpha == 75) {
                // Result 1 moves into CityPanel with alpha 94 and stays in this state. 0 sends the
                // request and returns to the menu. -1 keeps waiting.
                switch (TipPanel.checkTimeout()) {
                    case 1:
                        alpha = 94;
                        CityPanel.panelMode = 80;
                        CityPanel.busy = true;
                        CityPanel.initCityList();
                        CityPanel.layoutCommandButtons();
                    case -1:
                    default:
                        break;
                    case 0:
                        TipPanel.showNotice(MSG_ACCEPT);
                        sendYield(cityId, cityName, 0L, CityPanel.cityNameInput[0]);
                        cityOwnerId = 0;
                }
            } else if (alpha == 73) {
                // Results 0 and 1 both return to the menu. -1 keeps this state.
                switch (BuildMenu.handleMenu()) {
                    case 0:
                        cityOwnerId = 0;
                        break;
                    case 1:
                        cityOwnerId = 0;
                    case -1:
                        break;
                }
            }

            if (stepResult == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == modeAccess) {
            int listResult;
            if ((listResult = BuildMenu.handleListInput()) != 0) {
                if (listResult == 1) {
                    // The check is made on the highlighted entry. 0 rebuilds the menu for that
                    // city. 1 shows a notice and requests the city info first. -1 does nothing
                    // this frame.
                    switch (ConnectionCheck.checkCityData(BuildMenu.cityIds2[BuildMenu.scrollOffset])) {
                        case -1:
                            break;
                        case 0:
                            // releaseResources runs before enterState(0) because clearing every
                            // list afterwards would also remove the "info" list that enterState
                            // rebuilds through layoutPanels.
                            releaseResources();
                            enterState(0);
                            setTimestamp(BuildMenu.cityIds2[BuildMenu.scrollOffset]);
                            break;
                        case 1:
                            TipPanel.showNotice("\u8bf7\u6c42\u57ce\u6c60\u6570\u636e...");
                            requestCityInfo(0, BuildMenu.cityIds2[BuildMenu.scrollOffset], null);
                    }
                }
            } else {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == 77 && TipPanel.checkTimeout() == 0) {
            Input.consume();
            CacheReset.release();
            ButtonDrawer.release();
            GameState.restoreScene();
        }

    }

    public static void render() {
        if (busy) {
            busy = false;
            Graphics2.fillArea(1714690, 80, 0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }

        // The menu is drawn first, then dimmed, then the panel is drawn on top; changing this
        // order would hide the panel or leave the menu undimmed.
        if (TipPanel.active) {
            drawMenu();
            Graphics2.fillArea(1714690, 80, 0, 0, screenWidth, screenHeight);
            TipPanel.draw();
        } else {
            // The glass image is centred on the screen. For example, a 100-pixel-wide image on a
            // 240-pixel screen is drawn at x 70.
            if (busy2) {
                TipPanel.drawGlass((DeviceInfo.getScreenWidth() - Background.getImageWidth(3030, 0)) / 2, (DeviceInfo.getScreenHeight() - Background.getImageHeight(3030, 0)) / 2);
            }

            if (cityOwnerId == defaultOwnerId) {
                Graphics2.fillArea(1714690, 80, 0, 0, screenWidth, screenHeight);
                TipPanel.draw();
            } else if (cityOwnerId == 0) {
                drawMenu();
            } else if (cityOwnerId == STATE_COMMAND_AUTO) {
                if (currentStep == 0) {
                    TipPanel.draw();
                } else if (currentStep == actionTwo) {
                    CityDialog.draw();
                } else if (currentStep == actionEight) {
                    BuildMenu.drawItemList2();
                } else if (currentStep == actionNine) {
                    tickState();
                } else if (currentStep == actionTen) {
                    dispatchAction();
                } else if (currentStep == actionFourteen) {
                    drawStepPanel(2788, null);
                } else if (currentStep == actionFifteen) {
                    BuildMenu.drawItemList2();
                }
            } else if (cityOwnerId == stateCityPanel) {
                BuildMenu.drawState();
            } else if (cityOwnerId == defaultLimit) {
                CityDialog.draw();
            } else if (cityOwnerId == defaultTab) {
                drawScreen();
            } else if (cityOwnerId == STATE_CITY_STEP) {
                if ((alpha == 99) || (alpha == 98) || (alpha == 97) || (alpha == 95) || (alpha == 94) || (alpha == 96) || (alpha == 93)) {
                    CityPanel.draw();
                } else if (alpha == 88) {
                    TipPanel.draw();
                } else if (alpha == 75) {
                    TipPanel.draw();
                } else if (alpha == 73) {
                    BuildMenu.drawMenu();
                }
            } else if (cityOwnerId == modeAccess) {
                BuildMenu.drawItemList2();
            } else if (cityOwnerId == 77) {
                Graphics2.fillArea(1714690, 80, 0, 0, screenWidth, screenHeight);
                TipPanel.draw();
            }
        }

    }

    private static void enterState(int state) {
        cityOwnerId = state;
        if (state == 0) {
            // The selected tab is read before the strip is removed and rebuilt, so the selection
            // survives the rebuild and is reapplied through selectMenuItem when it is above 0.
            int tabCount = TabStrip.getSelected("citymenu");
            int tabHeight = Background.getImageHeight(1876, 0);
            int panelH = screenHeight;
            int panelW = screenWidth - 20;
            if (panelW < 240) {
                panelW = 240;
            }

            // Panel width is the screen width minus 20, but at least 240. On a 320x240 screen with
            // a tab height of 20 this gives panelBounds {10,0,300,240}, flagCodes {20,35,280,170}
            // and colorCode {25,60,270,140}. Below 240 pixels wide, the panel x becomes negative.
            panelBounds = new short[]{(short) ((screenWidth - panelW) / 2), (short) ((screenHeight - panelH) / 2), (short) panelW, (short) panelH};
            flagCodes = new short[]{(short) (panelBounds[0] + 10), (short) (panelBounds[1] + 35), (short) (panelBounds[2] - 20), (short) (panelBounds[3] - 70)};
            colorCode = new short[]{(short) (flagCodes[0] + 5), (short) (flagCodes[1] + tabHeight + 5), (short) (flagCodes[2] - 10), (short) (flagCodes[3] - tabHeight - 10)};
            int okH = TipPanel.getFrameWidth(8);
            // The ok button sits above the tab area, 60 pixels in from the panel's right edge. The
            // cancel button sits just below the tab area's bottom edge.
            okButtonRect = new short[]{(short) (panelBounds[0] + panelBounds[2] - 60), (short) (flagCodes[1] - okH - 5), 50, (short) okH};
            cancelButtonRect = new short[]{(short) (flagCodes[0] + flagCodes[2] - 50 - 2), (short) (flagCodes[1] + flagCodes[3] + 3), 40, (short) okH};
            TabStrip.removeTab("citymenu");
            TabStrip.addTab("citymenu", flagCodes);

            // One tab item is added per colorCodes pair, so the number of pairs sets the tab count
            // that countB is compared against (0 to 4).
            for (int i = 0; i < colorCodes.length; ++i) {
                TabStrip.addTabItem("citymenu", colorCodes[i], null);
            }

            layoutPanels();
            cityCount = 0;
            // countB is set to -1 so that on the next update the selected tab differs from
            // previousTab, and that tab's setup branch runs instead of its input handler.
            countB = -1;
            if (tabCount > 0) {
                selectMenuItem(tabCount);
            }
        }

    }

    public static void releaseResources() {
        ButtonDrawer.release();
        CacheReset.release();
        SelectList.clearAll();
    }

    static void drawMenu() {
        Background.drawImage(1622, (screenWidth - Background.getImageWidth(1622, 0)) / 2, (screenHeight - Background.getImageHeight(1622, 0)) / 2, 0);
        TipPanel.drawFrameGrid(1, 0, 0, screenWidth, screenHeight);
        TabStrip.paint("citymenu");
        if (countB == 0) {
            int focused = cityCount == 1 ? 1 : 0;
            SelectList.drawList("info", firstActionRect[0] + 40 + 2 * scale + 5, colorCode[1], SelectList.getEntry("info")[3]);
            int[] savedClip = Graphics2.getClip();
            Graphics2.setClip(colorCode[0], colorCode[1], colorCode[2], SelectList.getEntry("info")[3]);
            // Labels and values are indexed by list row. The "info" list gets exactly nine slots
            // in layoutPanels, so these arrays and that loop have to stay the same length.
            String[] labels = new String[]{"\u89c4\u6a21:", "\u5c5e\u56fd:", "\u57ce\u4e3b:", "\u5929\u8d4b:", "\u7a0e\u7387:", "\u5c01\u5730:", "\u9a7b\u9632:", "\u57ce\u5899:", "\u4fee\u8def:"};
            String[] values = new String[]{ConnectionCheck.levelName(ConnectionCheck.getCityLevel(cityId)), SaveRecord.getPlayerName(), ConnectionCheck.getLordName(cityId), new StringBuffer().append(ConnectionCheck.getTraitValue(ConnectionCheck.getTraitId(cityId))).append("+").append(ConnectionCheck.getTraitBonus(cityId)).append("%").toString(), new StringBuffer().append(ConnectionCheck.getTaxRate(cityId)).append("%").toString(), new StringBuffer().append(ConnectionCheck.getDefense(cityId)).append("/").append(ConnectionCheck.getMaxDefense(cityId)).toString(), new StringBuffer().append(ConnectionCheck.getWall(cityId)).append("/").append(ConnectionCheck.getMaxWall(cityId)).toString(), new StringBuffer().append(ConnectionCheck.getRoadProgress(cityId)[0]).append("/").append(ConnectionCheck.getRoadProgress(cityId)[1]).toString(), new StringBuffer().append(ConnectionCheck.getRoadMax(cityId)[0]).append("/").append(ConnectionCheck.getRoadMax(cityId)[1]).toString()};
            int rowWidth = SelectList.getEntry("info")[2] - (40 + 2 * scale);
            int height = rowHeight;
            short scrollY = SelectList.getEntry("info")[4];
            short left = colorCode[0];
            int top = colorCode[1] - scrollY;

            for (int row = 0; row < SelectList.getSlotCount("info"); ++row) {
                int offset;
                // Only rows that overlap the visible list height are drawn. A row is skipped once
                // its offset minus scrollY exceeds the list height, or its bottom is at or above
                // 0.
                if ((offset = SelectList.getSlotOffset("info", row)) - scrollY <= SelectList.getEntry("info")[3] && offset - scrollY + height > 0) {
                    TipPanel.drawFrameGrid(5, left, top + offset, rowWidth, height);
                    TipPanel.drawText(labels[row], left + 5, top + offset + (height - Graphics2.getFontHeight()) / 2, 0, 8421504);
                    TipPanel.drawText(values[row], left + 5 + Graphics2.stringWidth(labels[row]), top + offset + (height - Graphics2.getFontHeight()) / 2, 0, 8421504);
                    // The row highlight is drawn only for rows 1 to 4. The other rows are
                    // highlighted through their buttons.
                    if (row > 0 && row < 5 && focused != 0 && row == pendingAction) {
                        TipPanel.drawFrameGrid(3, left - 2, top + offset - 3, rowWidth + 4, height + 6);
                    }
                }
            }

            TipPanel.drawFrameWithIcon(intListA[0], intListA[1] - scrollY, 8, intListA[2], 2618, pendingAction == 0 && focused != 0);
            int buttonHeight = TipPanel.getFrameWidth(8);
            int clipBottom = colorCode[1] + SelectList.getEntry("info")[3];
            // A button is drawn only while its bottom edge lies above the clip bottom.
            if (intListB[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(intListB[0], intListB[1] - scrollY, 8, intListB[2], 2545, pendingAction == 5 && focused != 0);
            }

            if (intListC[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(intListC[0], intListC[1] - scrollY, 8, intListC[2], 2545, pendingAction == 6 && focused != 0);
            }

            if (intListD[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(intListD[0], intListD[1] - scrollY, 8, intListD[2], 2619, pendingAction == 7 && focused != 0);
            }

            if (garrisonRect[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(garrisonRect[0], garrisonRect[1] - scrollY, 8, intListD[2], 2619, pendingAction == 8 && focused != 0);
            }

            // The clip is restored before the footer buttons, which lie outside the list area.
            Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            TipPanel.drawFrameWithIcon(firstActionRect[0], firstActionRect[1], 8, firstActionRect[2], 2618, pendingAction == 9 && focused != 0);
            if (CityLinks.getSubCities(cityId).length > 0) {
                TipPanel.drawFrameWithIcon(intListG[0], intListG[1], 8, intListG[2], 2607, pendingAction == 10 && focused != 0);
            } else {
                TipPanel.drawFrameWithIcon(intListG[0], intListG[1], 8, intListG[2], 2050, pendingAction == 10 && focused != 0);
            }

            String notice;
            // An empty announcement is replaced by a fixed text.
            if ((notice = ConnectionCheck.getAnnouncement(cityId)).equals("")) {
                notice = "\u6ca1\u6709\u516c\u544a";
            }

            TipPanel.drawClippedText(new StringBuffer().append("\u516c\u544a\uff1a").append(notice).toString(), left, firstActionRect[1], rowWidth, 16383799);
        } else if (countB == 1) {
            BuildMenu.drawGarrison();
        } else if (countB == 2) {
            drawPlayers();
        } else if (countB == 3) {
            drawNeighbors();
        } else if (countB == 4) {
            drawMenuItems();
        }

        String name = ConnectionCheck.getCityName(cityId);
        int x = ConnectionCheck.getCityX(cityId);
        int y = ConnectionCheck.getCityY(cityId);
        // The title shows the name with its coordinates as "name(x,y)", vertically centred on the
        // ok button row.
        TipPanel.drawOutlinedText(new StringBuffer().append(name).append("(").append(x).append(",").append(y).append(")").toString(), flagCodes[0] + 2, okButtonRect[1] + (okButtonRect[3] - Graphics2.getFontHeight()) / 2, 8321219, 0, 0);
        TipPanel.drawFrameWithIcon(okButtonRect[0], okButtonRect[1], 8, 50, 2548, cityCount == 0);
        TipPanel.drawFrameWithIcon(cancelButtonRect[0], cancelButtonRect[1], 8, 50, 2547, cityCount == 2);
    }

    public static void selectMenuItem(int index) {
        countB = -1;
        TabStrip.setSelected("citymenu", index);
    }

    private static void layoutPanels() {
        // Rows are at least 25 pixels high, even with a smaller font.
        if ((rowHeight = Graphics2.getFontHeight()) < 25) {
            rowHeight = 25;
        }

        int buttonWidth = 40 + 2 * scale;
        int buttonHeight = TipPanel.getFrameWidth(8);
        int buttonX = colorCode[0] + colorCode[2] - 10 - buttonWidth;
        // Buttons follow a pitch of rowHeight + 3. With rowHeight 25, row n sits at colorCode[1] +
        // 28 * n, so row 5 is at +140. buttonWidth is 50 when scale is 5.
        intListA = new int[]{buttonX, colorCode[1] + 2 * (rowHeight + 3), buttonWidth, buttonHeight};
        intListB = new int[]{buttonX, colorCode[1] + 5 * (rowHeight + 3), buttonWidth, buttonHeight};
        intListC = new int[]{buttonX, colorCode[1] + 6 * (rowHeight + 3), buttonWidth, buttonHeight};
        intListD = new int[]{buttonX, colorCode[1] + 7 * (rowHeight + 3), buttonWidth, buttonHeight};
        garrisonRect = new int[]{buttonX, colorCode[1] + 8 * (rowHeight + 3), buttonWidth, buttonHeight};
        firstActionRect = new int[]{buttonX, colorCode[1] + colorCode[3] - Graphics2.getFontHeight(), buttonWidth, buttonHeight};
        intListG = new int[]{flagCodes[0] + 2, flagCodes[1] + flagCodes[3] + 3, 50 + 2 * scale, buttonHeight};
        SelectList.removeList("info");
        // Slots are appended only when addList returns 0.
        if (SelectList.addList("info", new short[]{colorCode[0], colorCode[1], (short) (colorCode[2] - 10 - scale), (short) (colorCode[3] - lineHeight)}) == 0) {
            for (int i = 0; i < 9; ++i) {
                SelectList.appendSlot("info", rowHeight);
            }
        }

        // Focus starts on the first action each time the info tab is laid out.
        pendingAction = 0;
    }

}
