package unnamed;

// Per-frame update logic for the panel's tabs, lists and dialogs.
public final class CityPanel {
    /**
     * Computed once when the class loads, from the screen size at that time.
     */
    private static int screenWidth = Screen.width();
    private static int panelWidth;
    private static int freeHeight;
    /**
     * Integer arithmetic: a width of 480 gives 5 * 480 / 240 = 10 and a buttonSize of 40 + 2 * 10
     * = 60. A width of 500 also gives 10, because the division truncates.
     */
    private static int unitSize = 5 * CityPanel.screenWidth / 240;
    private static int rowHeight = 5 * CityPanel.screenHeight / 320;
    private static int buttonSize = 40 + 2 * unitSize;
    private static int margin = Painter.getFrameWidth(8);
    private static int lineHeight = Canvas2.lineHeight();
    private static boolean needsRedraw = false;
    static boolean actionDone = false;
    /**
     * Selects the sub-screen run by update: 0 is the main page, and 2, 4, 6, 8, 10 and 12 are its
     * flows.
     */
    static int mode2;
    private static short[][] buttonCodes = {{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    private static short[] bankKeysA;
    private static short[] bankKeysB;
    private static short[] listBounds;
    private static short[] scrollBounds;
    /**
     * 0 while focus is on the page content and 1 while it is on the close control.
     */
    private static int pageIndex;
    private static int page;
    private static int dropCount = 0;
    private static int infoMode;
    private static byte mode;
    private static int[] itemBounds;
    private static int[] itemBoundsLeft;
    private static int[] bagKeys;
    private static int[] bagKeysAlt;
    private static int itemCursor = 0;
    private static int selectedRow = 0;
    static byte panelMode;
    private static int itemStart;
    private static int itemCount;
    private static boolean stackLines;
    private static int hoverIndex;
    static int lastIndex;
    static boolean busy;
    static boolean dirty;
    static String statusText = "";
    static int counter;
    private static int tabIndex;
    private static byte menuCode;
    private static boolean hasStatus;
    private static int currentRoleIndex;
    private static byte pendingMode;
    static byte kind;
    private static short[] treasureBtnBounds;
    private static short[] sortBtnBounds;
    private static short[] collectBtnBounds;
    private static byte tabSelection;
    private static short[] expandTabRect;
    private static byte actionType;
    private static boolean treasureMode = false;
    private static boolean dropPending = false;
    /**
     * Held in seconds and compared with the current time divided by 1000.
     */
    private static long lastRefreshSec;
    /**
     * Starts true so the first refresh needs no wait.
     */
    private static boolean canRefresh = true;
    private static int bagTab;
    private static boolean hasBagTab;
    private static boolean autoFocus = true;
    private static boolean hasDiscard;
    private static int[] discardKeys;
    private static String lookKey = "infopanel_look";
    private static byte lastBagTab;
    private static byte bagSubStep;
    private static short[] bagItems;
    private static int highlightFlag;
    private static short[] allTabRect;
    private static short[] cartBounds2;
    private static byte equipTab;
    private static String equipKey = "equiment";
    private static short[] dropBounds;
    private static int equipIndex;
    static byte infoState;
    static int equipSlot;
    private static boolean cancelLock = false;
    private static int isEquipped;
    static int equipUnit;
    private static String equipLabelKey = "equiementLabeList";
    private static byte cardTab;
    private static long[] bagIds;
    private static short[] cardNames;
    private static long[] cardItemsB;
    private static int bagIndex;
    static long[] cachedItems;
    private static short[] cachedShorts;
    private static byte[] cachedBytes;
    private static String[] cachedStrings;
    private static String[] drenNames;
    private static String[] popupNames;
    private static byte lastAction = -1;

    // Runs one frame of input handling for the current panel state.
    public static int update() {
        // While a dialog is up, only its answer is read and all other panel input waits. A dialog
        // closed during the rename flow (mode2 8, actionType 11) with lastAction 0 leaves the
        // panel in treasure mode and otherwise goes back to the bag list at actionType 0.
        if (Painter.active) {
            if (Painter.pollChoice() >= 0) {
                Painter.active = false;
                if (mode2 == 8 && actionType == 11 && lastAction == 0) {
                    if (treasureMode) {
                        mode2 = 0;
                        actionType = -1;
                    } else {
                        actionType = 0;
                    }
                }
            }
        } else {
            if (mode2 == 0) {
                FrameSync.prepare();
                FrameSync.advance();
                boolean confirmed = false;
                int inputState;
                if ((inputState = Painter.getActiveState()) == 0) {
                    if (InputState.isTouchIn(1, scrollBounds[0], scrollBounds[1], scrollBounds[2], scrollBounds[3])) {
                        pageIndex = 1;
                        Painter.clearActive();
                        InputState.consume();
                    } else if (InputState.isKeyDown(262144)) {
                        pageIndex = 1;
                        confirmed = true;
                        InputState.consume();
                    } else {
                        // Keys here only act while focus is on the close control (pageIndex 1).
                        // Key code 1 steps back into the page and key code 65536 confirms.
                        if (pageIndex != 0) {
                            if (InputState.isKeyDown(1)) {
                                pageIndex--;
                                InputState.consume();
                            } else if (InputState.isKeyDown(65536)) {
                                confirmed = true;
                                InputState.consume();
                            }
                        }
                        AreaManager.selectTab("role", 3);
                        int tab;
                        // Input is handled only when the shown tab equals the page already laid
                        // out. On the frame the tab changes, the else branch rebuilds the page and
                        // no input is read.
                        if ((tab = AreaManager.getTab("role")) == page) {
                            int result = -1;
                            if (page == 0) {
                                // infoMode picks the step passed to moveCursor. It is 2 while row
                                // 2 or row 6 holds focus and 3 otherwise.
                                int cursor = ListStore.moveCursor("info", infoMode == 1 ? 2 : 3);
                                String layout = "info";
                                // Slot 4 of the list is used as its scroll offset. Subtracting 3
                                // less than it places the widgets 3 pixels lower. With scroll 13,
                                // slot value 60 and list top 40, a widget lands at 60 - 10 + 40 =
                                // 90.
                                int offset = ListStore.getSlots("info")[4] - 3;
                                int x = UiLayout.getWidgetX(layout, "infocheck1");
                                UiLayout.moveWidget(layout, "inforank", x, ListStore.getSlotValue("info", 0) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infoCheckAchi", x, ListStore.getSlotValue("info", 1) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infoCheckAchiName", x, ListStore.getSlotValue("info", 2) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infocheck1", x, ListStore.getSlotValue("info", 6) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infocheck2", x, ListStore.getSlotValue("info", 7) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infocheck3", x, ListStore.getSlotValue("info", 8) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infoaccess", x, ListStore.getSlotValue("info", 9) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infomana", x, ListStore.getSlotValue("info", 10) - offset + listBounds[1]);
                                infoDone: {
                                    // Moving past the last slot while the list has focus, or above
                                    // the first (-1), gives result 2. That hands focus to the
                                    // close control with pageIndex 1.
                                    if (cursor == ListStore.getSlotCount("info") && pageIndex == 0) {
                                        InputState.consume();
                                        result = 2;
                                    } else {
                                        if (cursor <= -100) {
                                            pageIndex = 0;
                                            InputState.consume();
                                        } else {
                                            if (cursor == -1) {
                                                InputState.consume();
                                                result = 2;
                                                break infoDone;
                                            }
                                            if (cursor >= 10000) {
                                                handleSelection();
                                            }
                                        }
                                        int row = ListStore.getIndex("info");
                                        UiLayout.getState(layout);
                                        // Rows 0 and 1 map directly to widget indexes. Rows 6 and
                                        // above map to row - 3, so row 6 highlights widget 3. Rows
                                        // 3 to 5 only reset infoMode.
                                        if (row < 2) {
                                            UiLayout.setIndex(layout, row);
                                            infoMode = 0;
                                        } else if (row != 3 && row != 4 && row != 5) {
                                            if (row == 2) {
                                                UiLayout.setIndex(layout, row);
                                                infoMode = 1;
                                                if (InputState.isKeyDown(2)) {
                                                    ListStore.selectRow("info", 6);
                                                    // row is 2 here, so this passes -1 and clears the
                                                    // highlight while focus jumps from row 2 over rows 3
                                                    // to 5 to row 6.
                                                    UiLayout.setIndex(layout, row >= 3 ? row - 3 : -1);
                                                    InputState.consume();
                                                } else if (InputState.isKeyDown(1)) {
                                                    ListStore.selectRow("info", 1);
                                                    UiLayout.setIndex(layout, 1);
                                                    infoMode = 1;
                                                } else if (InputState.isKeyDown(65536)) {
                                                    InputState.consume();
                                                    handleSelection();
                                                }
                                            } else if (row == 6) {
                                                UiLayout.setIndex(layout, row >= 3 ? row - 3 : -1);
                                                infoMode = 1;
                                                if (InputState.isKeyDown(1)) {
                                                    // From row 6, key code 1 jumps back over rows 3 to 5
                                                    // to row 2.
                                                    ListStore.selectRow("info", 2);
                                                    UiLayout.setIndex(layout, 2);
                                                    InputState.consume();
                                                } else if (InputState.isKeyDown(2)) {
                                                    // Moving on from row 6 resets infoMode, so the next
                                                    // moveCursor uses step 3.
                                                    infoMode = 0;
                                                    ListStore.selectRow("info", 7);
                                                    InputState.consume();
                                                } else if (InputState.isKeyDown(65536)) {
                                                    InputState.consume();
                                                    handleSelection();
                                                }
                                            } else {
                                                infoMode = 0;
                                                UiLayout.setIndex(layout, row >= 3 ? row - 3 : -1);
                                            }
                                        } else {
                                            infoMode = 0;
                                        }
                                        result = -1;
                                    }
                                }
                            } else if (page == 1) {
                                int cursor;
                                if ((cursor = ListStore.moveCursor("trends", 3)) == ListStore.getSlotCount("trends") && pageIndex == 0) {
                                    result = 2;
                                } else {
                                    if (cursor <= -100) {
                                        pageIndex = 0;
                                    } else if (cursor >= 10000) {
                                        applyTrendsMode();
                                    }
                                    String layout = "trends";
                                    String[] names = {"trendscheck1", "trendscheck2", "trendscheck3", "trendscheck4",
                                            "trendscheck5", "trendscheck6", "trendscheck7"};
                                    int offset = ListStore.getSlots("trends")[4] - 3;
                                    int x = UiLayout.getWidgetX(layout, names[0]);
                                    for (int k = 0; k < names.length; k++) {
                                        UiLayout.moveWidget(layout, names[k], x, ListStore.getSlotValue("trends", k) - offset + listBounds[1]);
                                    }
                                    UiLayout.setIndex(layout, ListStore.getIndex("trends"));
                                    result = -1;
                                }
                            } else if (page == 2) {
                                String list = "roleStatusList";
                                int cursor = ListStore.moveCursor("roleStatusList", 3);
                                // An empty status list gives result 0, which keeps focus on the
                                // page instead of moving it to the close control.
                                if (ListStore.getSlotCount(list) <= 0 && pageIndex == 0) {
                                    result = 0;
                                } else if (cursor >= 10000) {
                                    drawRoleStatusList();
                                    result = -1;
                                } else if (cursor <= -100) {
                                    pageIndex = 0;
                                    InputState.consume();
                                    result = -1;
                                } else if (cursor == ListStore.getSlotCount(list) && pageIndex == 0) {
                                    result = 2;
                                } else {
                                    result = -1;
                                }
                            } else if (page == 3) {
                                // A pending backpack update forces sub-tab 0 and a full relayout
                                // before this frame's input is read.
                                if (Backpack.hasUpdate()) {
                                    setSubTab(0);
                                    layoutTreasurePanel();
                                }
                                treasureDone: {
                                    // tabSelection 0, 1 and 3 are the touch areas tested here, 4
                                    // is the expand area and 2 is the treasure list. A touch moves
                                    // focus and clears the dialog highlight.
                                    if (InputState.isTouchIn(1, treasureBtnBounds[0], treasureBtnBounds[1], treasureBtnBounds[2], treasureBtnBounds[3])) {
                                        tabSelection = 0;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, sortBtnBounds[0], sortBtnBounds[1], sortBtnBounds[2], sortBtnBounds[3])) {
                                        tabSelection = 1;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, collectBtnBounds[0], collectBtnBounds[1], collectBtnBounds[2], collectBtnBounds[3])) {
                                        tabSelection = 3;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isKeyDown(131072)) {
                                        tabSelection = 3;
                                        showTreasureListTab();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, expandTabRect[0], expandTabRect[1], expandTabRect[2], expandTabRect[3])) {
                                        tabSelection = 4;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else {
                                        // Key code 2 cycles focus 4, 0, 1, 2. From 3 it hands
                                        // focus to the close control. Key code 1 walks back. While
                                        // the list itself has focus (2), only the list reads keys.
                                        if (tabSelection != 2) {
                                            if (InputState.isKeyDown(2)) {
                                                if (tabSelection == 2 && ListStore.getSlotCount("treasure") <= 0) {
                                                    tabSelection = 3;
                                                } else {
                                                    if (tabSelection == 3) {
                                                        result = 2;
                                                        break treasureDone;
                                                    }
                                                    if (tabSelection == 4) {
                                                        tabSelection = 0;
                                                    } else if (tabSelection == 0) {
                                                        tabSelection = 1;
                                                    } else if (tabSelection == 1) {
                                                        tabSelection = 2;
                                                    } else if (pageIndex == 1) {
                                                        tabSelection = 0;
                                                    }
                                                }
                                                InputState.consume();
                                            } else if (InputState.isKeyDown(1)) {
                                                if (tabSelection == 1) {
                                                    tabSelection = 0;
                                                } else if (tabSelection == 0) {
                                                    InputState.consume();
                                                    tabSelection = 4;
                                                } else if (tabSelection == 3) {
                                                    tabSelection = 2;
                                                } else if (pageIndex == 1) {
                                                    tabSelection = 3;
                                                }
                                                InputState.consume();
                                            } else if (InputState.isKeyDown(65536)) {
                                                showTreasureListTab();
                                                InputState.consume();
                                            }
                                        }
                                        String list = "treasure";
                                        int cursor;
                                        // The list gets step 3 only while it has focus, otherwise
                                        // 2. A touch inside it (-100 or below) pulls focus into
                                        // the list whichever button held it.
                                        if ((cursor = ListStore.moveCursor("treasure", tabSelection == 2 ? 3 : 2)) <= -100) {
                                            pageIndex = 0;
                                            tabSelection = 2;
                                            InputState.consume();
                                        }
                                        if (tabSelection == 2) {
                                            // Focus cannot stay on an empty list and falls back to
                                            // 1. Moving past the end goes to 3 and moving above
                                            // the top goes to 1.
                                            if (ListStore.getSlotCount(list) <= 0 && pageIndex == 0 && tabSelection == 2) {
                                                tabSelection = 1;
                                            } else if (cursor >= 10000) {
                                                showTreasureListTab();
                                            } else if (cursor <= -100) {
                                                pageIndex = 0;
                                                tabSelection = 2;
                                                InputState.consume();
                                            } else if (cursor == ListStore.getSlotCount(list) && pageIndex == 0 && tabSelection == 2) {
                                                tabSelection = 3;
                                            } else if (cursor == -1) {
                                                pageIndex = 0;
                                                tabSelection = 1;
                                                InputState.consume();
                                            }
                                        }
                                    }
                                    result = -1;
                                }
                            } else if (page == 4) {
                                equipDone: {
                                    // equipTab 0, 1, 3 and 4 are the touch areas tested here and 2
                                    // is the equipment list. Key code 131072 jumps straight to 4.
                                    if (InputState.isTouchIn(1, allTabRect[0], allTabRect[1], allTabRect[2], allTabRect[3])) {
                                        equipTab = 0;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, cartBounds2[0], cartBounds2[1], cartBounds2[2], cartBounds2[3])) {
                                        equipTab = 1;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, expandTabRect[0], expandTabRect[1], expandTabRect[2], expandTabRect[3])) {
                                        equipTab = 3;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, dropBounds[0], dropBounds[1], dropBounds[2], dropBounds[3])) {
                                        equipTab = 4;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isKeyDown(131072)) {
                                        equipTab = 4;
                                        pageIndex = 0;
                                        Painter.clearActive();
                                        InputState.consume();
                                    } else {
                                        if (equipTab != 2) {
                                            // Key code 2 behaves differently per tab. From 4 it
                                            // leaves the page for the close control, and from 3 it
                                            // wraps to 0. From any other tab it steps by one, so 1
                                            // moves into the list at 2.
                                            if (InputState.isKeyDown(2)) {
                                                if (equipTab == 3) {
                                                    equipTab = 0;
                                                } else if (equipTab == 4) {
                                                    if (equipTab == 4) {
                                                        equipTab = 4;
                                                        pageIndex = 1;
                                                        result = 2;
                                                        break equipDone;
                                                    }
                                                } else {
                                                    equipTab++;
                                                }
                                                InputState.consume();
                                            } else if (InputState.isKeyDown(1)) {
                                                if (equipTab == 1) {
                                                    equipTab = 0;
                                                } else if (equipTab == 0) {
                                                    equipTab = 3;
                                                } else if (equipTab == 4) {
                                                    equipTab = 2;
                                                }
                                                InputState.consume();
                                            } else if (InputState.isKeyDown(65536)) {
                                                showPanelList();
                                                InputState.consume();
                                            }
                                        }
                                        int cursor = ListStore.moveCursor(equipKey, 3);
                                        // equipIndex follows the list row every frame, even while
                                        // the list lacks focus.
                                        equipIndex = ListStore.getIndex(equipKey);
                                        if (cursor <= -100) {
                                            pageIndex = 0;
                                            equipTab = 2;
                                            InputState.consume();
                                        }
                                        if (equipTab == 2) {
                                            if (ListStore.getSlotCount(equipKey) <= 0 && pageIndex == 0 && equipTab == 2) {
                                                equipTab = 1;
                                                InputState.consume();
                                            } else if (cursor >= 10000) {
                                                showPanelList();
                                            } else if (cursor <= -100) {
                                                pageIndex = 0;
                                                equipTab = 2;
                                                InputState.consume();
                                            } else if (cursor == ListStore.getSlotCount(equipKey) && pageIndex == 0 && equipTab == 2) {
                                                pageIndex = 0;
                                                equipTab = 4;
                                                InputState.consume();
                                            } else if (cursor == -1) {
                                                pageIndex = 0;
                                                equipTab = 1;
                                                InputState.consume();
                                            }
                                        }
                                    }
                                    // While 4 has focus the selection highlight is left alone.
                                    // Result 2 below still updates it with pageIndex 1.
                                    if (equipTab != 4) {
                                        setSelection(equipTab, pageIndex);
                                    }
                                    result = -1;
                                }
                            }
                            // Result 0 returns focus to the page and result 2 moves it to the
                            // close control. setSelection is given equipTab whatever page is
                            // showing.
                            if (result == 0) {
                                pageIndex = 0;
                            } else if (result == 2) {
                                pageIndex = 1;
                                setSelection(equipTab, pageIndex);
                            }
                        } else {
                            // page is updated first so the next frame handles input for the new
                            // page. This frame only builds its layout.
                            page = tab;
                            if (tab == 0) {
                                initLayout2();
                            } else if (page == 1) {
                                String layout = "trends";
                                String[] names = {"trendscheck1", "trendscheck2", "trendscheck3", "trendscheck4",
                                        "trendscheck5", "trendscheck6", "trendscheck7"};
                                int frameWidth = Painter.getFrameWidth(8);
                                int width = 40 + 2 * unitSize;
                                ButtonFactory.reset();
                                UiLayout.clear();
                                UiLayout.createLayout(layout);
                                ListStore.clearAll("trends");
                                // Slots and buttons are added only when addList returns 0. Slot k
                                // positions names[k], so the 7 names must match the 7 slots.
                                if (ListStore.addList("trends", new short[]{listBounds[0], listBounds[1], listBounds[2], listBounds[3]}) == 0) {
                                    for (int k = 0; k < 7; k++) {
                                        ListStore.appendSlot("trends", frameWidth + 6);
                                        ButtonFactory.addButton(names[k], 8, 2545, 2545, "", width);
                                        UiLayout.placeWidget(layout, names[k], listBounds[0] + listBounds[2] - 10 - width, ListStore.getSlotValue("trends", k) + listBounds[1]);
                                    }
                                }
                            } else if (page == 2) {
                                // The status cache is loaded only while cachedItems is null.
                                // Setting hasStatus keeps the glass effect on for this page each
                                // frame after.
                                if (cachedItems == null) {
                                    initCityList();
                                    hasStatus = true;
                                }
                                drawStatusList();
                            } else if (page == 3) {
                                layoutTreasurePanel();
                            } else if (page == 4) {
                                layoutCategoryPanel();
                            }
                        }
                    }
                }
                // An active state of 2 from Painter counts as a confirm, like the confirm key.
                // With focus on the close control the layout and buttons are torn down, and 0
                // tells the caller the panel is done.
                if (inputState == 2 || confirmed) {
                    if (pageIndex == 0) {
                        if (page == 0) {
                            handleSelection();
                        } else if (page == 1) {
                            applyTrendsMode();
                        } else if (page == 2) {
                            drawRoleStatusList();
                        } else if (page == 3) {
                            showTreasureListTab();
                        } else if (page == 4) {
                            showPanelList();
                        }
                    } else if (pageIndex == 1) {
                        InputState.consume();
                        UiLayout.clear();
                        ButtonFactory.reset();
                        return 0;
                    }
                }
                if (hasStatus && page == 2) {
                    Painter.enableGlass();
                }
                // The main page returns -1 every frame it stays open.
                return -1;
            }
            // mode2 2 runs the sub-flow chosen by mode. A result of 0 from any of them returns to
            // the main page.
            if (mode2 == 2) {
                int result = -1;
                if (mode == 0) {
                    int panelResult;
                    if (panelMode == 0) {
                        itemCount = ListStore.getIndex("itemlists");
                        boolean confirmed = false;
                        int inputState;
                        if ((inputState = Painter.getActiveState()) == 0) {
                            // itemCursor 0 is the list, and 1 and 2 are the two buttons. Both
                            // touch tests run each frame, so when both match the later one (1)
                            // wins.
                            if (InputState.isTouchIn(1, itemBounds[0], itemBounds[1], itemBounds[2], itemBounds[3]) || InputState.isKeyDown(262144)) {
                                itemCursor = 2;
                                Painter.clearActive();
                            }
                            if (InputState.isTouchIn(1, itemBoundsLeft[0], itemBoundsLeft[1], itemBoundsLeft[2], itemBoundsLeft[3]) || InputState.isKeyDown(131072)) {
                                itemCursor = 1;
                                Painter.clearActive();
                            }
                            // While a button has focus, the keys move between buttons within 0 to
                            // 2. Input is then cleared before moveCursor runs below.
                            if (itemCursor != 0) {
                                if (InputState.isKeyDown(1)) {
                                    if (itemCursor != 0) {
                                        itemCursor--;
                                    }
                                } else if (InputState.isKeyDown(65536)) {
                                    confirmed = true;
                                } else if (InputState.isKeyDown(2) && itemCursor != 2) {
                                    itemCursor++;
                                }
                                InputState.clear();
                            }
                            selectedRow = ListStore.moveCursor("itemlists", 3);
                            // With an empty list, list focus is forced onto button 1.
                            if (ListStore.getSlotCount("itemlists") != 0) {
                                if (selectedRow >= 10000) {
                                    // A value of 10000 or more means the row was activated, and
                                    // subtracting 10000 recovers the row: 10002 selects row 2. The
                                    // same ranges are tested against every list in this method.
                                    selectedRow -= 10000;
                                    itemCursor = 0;
                                    confirmed = true;
                                } else if (selectedRow == ListStore.getSlotCount("itemlists")) {
                                    // Moving past the last row keeps the last row selected and
                                    // moves focus to button 1.
                                    if ((selectedRow = ListStore.getSlotCount("itemlists") - 1) == ListStore.getSlotCount("itemlists") - 1) {
                                        itemCursor = 1;
                                    }
                                } else if (selectedRow == -1) {
                                    selectedRow = 0;
                                } else if (selectedRow <= -100) {
                                    // A value of -100 or below carries a touched row as -(row +
                                    // 100), so -103 becomes row 3. Focus moves back into the list.
                                    selectedRow = -selectedRow - 100;
                                    itemCursor = 0;
                                }
                            } else if (itemCursor == 0) {
                                itemCursor = 1;
                            }
                        }
                        if (confirmed || inputState == 2) {
                            if (itemCursor == 2) {
                                InputState.consume();
                                panelResult = 0;
                            } else {
                                if (itemCursor == 1) {
                                    // A cached response for itemStart is sent at once, and
                                    // panelMode 104 waits for it. Without one, data is requested
                                    // and the panel stays in mode 0. itemStart 1 picks code 3674
                                    // and any other value 3675.
                                    if (AppLauncher.responseTexts != null && AppLauncher.responseTexts[itemStart] != null) {
                                        AppLauncher.sendRequest(AppLauncher.responseTexts[itemStart], itemStart == 1 ? (short) 3674 : (short) 3675, null);
                                        panelMode = 104;
                                    } else {
                                        Painter.showProgress("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019\u3002\u3002\u3002");
                                        AppLauncher.requestData((byte) itemStart);
                                    }
                                } else if (itemCursor == 0) {
                                    InputState.consume();
                                    panelMode = 102;
                                    panelWidth = Painter.dialogWidth - 10;
                                    freeHeight = Painter.footerY - 15 - margin;
                                    int count = ArmyCounts.getCityCount();
                                    String list = "status";
                                    // There is one button per city plus a final "return" button.
                                    // With 3 cities the names are open0, open1, open2, return.
                                    String[] names = new String[count + 1];
                                    for (int k = 0; k < names.length; k++) {
                                        if (k == names.length - 1) {
                                            names[k] = "return";
                                        } else {
                                            names[k] = new StringBuffer().append("open").append(k).toString();
                                        }
                                    }
                                    ListStore.clearAll(list);
                                    if (ListStore.addList(list,
                                            new short[]{(short) (Painter.dialogX + 5), (short) (Painter.contentY + 10 + Canvas2.lineHeight()), (short) panelWidth,
                                            (short) (freeHeight - 10 - Canvas2.lineHeight())}) == 0) {
                                        // Slots are appended only when addList returns 0. Each
                                        // slot is two lines tall minus 3 pixels.
                                        for (int k = 0; k < count; k++) {
                                            ListStore.appendSlot(list, 2 * Canvas2.lineHeight() - 3);
                                        }
                                    }
                                    ButtonFactory.setActive("status");
                                    UiLayout.setVisible(list, true);
                                    for (int k = 0; k < names.length - 1; k++) {
                                        ButtonFactory.addButton(names[k], 8, 2566, 2566, "", buttonSize);
                                    }
                                    ButtonFactory.addButton(names[names.length - 1], 8, 2547, 2547, "", buttonSize);
                                    if (UiLayout.createLayout(list) == 0) {
                                        int x = Painter.dialogX + panelWidth - buttonSize;
                                        // Slot 1 is read as the list top and slot 4 as the scroll
                                        // offset. Buttons sit at top + slot value - scroll.
                                        int y = ListStore.getSlots("status")[1];
                                        short scroll = ListStore.getSlots("status")[4];
                                        for (int k = 0; k < names.length - 1; k++) {
                                            int slot = ListStore.getSlotValue("status", k);
                                            UiLayout.placeWidget(list, names[k], x, y + slot - scroll);
                                            // With stackLines set, each later button is pushed one
                                            // more line down on top of its slot offset, so button
                                            // k gains k lines.
                                            if (stackLines) {
                                                y += Canvas2.lineHeight();
                                            }
                                        }
                                        // The last button sits at the dialog bottom rather than on
                                        // a list slot.
                                        UiLayout.placeWidget(list, names[names.length - 1], x, Painter.dialogY + Painter.dialogHeight - 5 - margin);
                                    }
                                }
                                panelResult = -1;
                            }
                        } else {
                            panelResult = -1;
                        }
                    } else if (panelMode == 11) {
                        // panelMode 11 closes when BattleService reports 0. panelMode 103 returns
                        // to the status list (102) on 0 or 1.
                        if (BattleService.poll() == 0) {
                            panelResult = 0;
                        } else {
                            panelResult = -1;
                        }
                    } else if (panelMode == 102) {
                        panelResult = checkStatusCode();
                    } else {
                        if (panelMode == 103) {
                            int polled;
                            if ((polled = BattleService.poll()) == 1 || polled == 0) {
                                panelMode = 102;
                            }
                        } else if (panelMode == 104 && AppLauncher.poll() == 0) {
                            panelMode = 0;
                        }
                        panelResult = -1;
                    }
                    result = panelResult;
                } else if (mode != 0) {
                    if (mode == 4) {
                        // With a single city there is nothing to choose, so the first cost is used
                        // and the screen changes at once.
                        if (ArmyCounts.getCities().length == 1) {
                            BattleService.reset();
                            BattleService.select(BattleService.cityCosts[0]);
                            Cleanup.changeScreen(12);
                        } else {
                            int selection;
                            if ((selection = BattleService.pollSelection()) == 0) {
                                result = 0;
                            } else if (selection == 1) {
                                BattleService.reset();
                                BattleService.select(BattleService.cityCosts[BattleService.selectedIndex]);
                                Cleanup.changeScreen(12);
                            }
                        }
                    } else if (mode == 2) {
                        int polled;
                        if (panelMode == 2) {
                            polled = ActionSender.poll();
                        } else if (panelMode == 3) {
                            int choice;
                            // Choice 0 abandons the resource point at hoverIndex, lowers dropCount
                            // and closes with result 0. Choice 1 goes back to the panelMode 2
                            // poll. No answer keeps waiting.
                            if ((choice = Painter.pollChoice()) == 0) {
                                ActionSender.abandon(CacheManager.getResourcePoints()[hoverIndex]);
                                Painter.showProgress("\u653e\u5f03\u8d44\u6e90\u70b9");
                                dropCount--;
                                polled = 0;
                            } else {
                                if (choice == 1) {
                                    panelMode = 2;
                                }
                                polled = -1;
                            }
                        } else if (panelMode == 5) {
                            polled = ActionSender.poll();
                        } else {
                            polled = -1;
                        }
                        result = polled;
                    } else if (mode == 6) {
                        result = showDropInput();
                    } else if (mode == 1) {
                        result = PlayerState.update();
                    }
                }
                if (result == 0) {
                    mode2 = 0;
                }
            } else if (mode2 == 4) {
                int result = -1;
                // Even menu codes up to 12 go to handleListInput. Codes 14 to 26 only apply the
                // selected city and leave result at -1, so this mode stays open on those paths.
                if (menuCode == 0) {
                    result = handleListInput(0);
                } else if (menuCode == 2) {
                    result = handleListInput(2);
                } else if (menuCode == 4) {
                    result = handleListInput(4);
                } else if (menuCode == 6) {
                    result = handleListInput(6);
                } else if (menuCode == 8) {
                    result = handleListInput(8);
                } else if (menuCode == 10) {
                    result = handleListInput(10);
                } else if (menuCode == 12) {
                    result = handleListInput(12);
                } else if (menuCode == 14) {
                    applySelectedCity();
                } else if (menuCode == 16) {
                    applySelectedCity();
                } else if (menuCode == 18) {
                    applySelectedCity();
                } else if (menuCode == 22) {
                    applySelectedCity();
                } else if (menuCode == 24) {
                    applySelectedCity();
                } else if (menuCode == 26) {
                    applySelectedCity();
                } else if (menuCode == 28 && (result = BattleService.pollDetail()) == 0) {
                    menuCode = 4;
                }
                if (result == 0) {
                    mode2 = 0;
                }
            } else if (mode2 == 6) {
                int result;
                if (pendingMode == 0) {
                    // The popup reports an activated entry as its widget name plus a trailing "2".
                    // The suffix is stripped before the name prefix is matched.
                    String choice = UiLayout.getText("statepop", 3);
                    if (InputState.isKeyDown(262144)) {
                        Painter.clearActive();
                        UiLayout.setIndex("statepop", UiLayout.getValue("statepop") - 1);
                        InputState.consume();
                    }
                    if (choice.endsWith("2")) {
                        String action;
                        if ((action = choice.substring(0, choice.length() - 1)).startsWith("stateopen")) {
                            // The status list starts with popupNames.length extra rows, so the
                            // cache arrays are indexed by row minus that count. With 2 extra rows,
                            // row 5 reads entry 3.
                            BattleService.sendCommand(cachedBytes[ListStore.getIndex("roleStatusList") - popupNames.length], 4418);
                            pendingMode = 111;
                            kind = 0;
                            InputState.consume();
                            result = -1;
                        } else if (action.startsWith("statedelay")) {
                            ListStore.getIndex("roleStatusList");
                            BattleService.sendCommand(cachedBytes[ListStore.getIndex("roleStatusList") - popupNames.length], 4418);
                            pendingMode = 111;
                            kind = 0;
                            InputState.consume();
                            result = -1;
                        } else if (action.startsWith("statecancel")) {
                            InputState.consume();
                            pendingMode = 112;
                            // The remaining cooldown for the row's cachedShorts entry is divided
                            // by 1000 before formatting.
                            Painter.showDialog(new StringBuffer().append("\u8fd8\u6709")
                                    .append(Painter.formatDuration(remainingCooldown((long) cachedShorts[ListStore.getIndex("roleStatusList") - popupNames.length]) / 1000L))
                                    .append("\u7ed3\u675f,\u60a8\u786e\u5b9a\u53d6\u6d88")
                                    .append(cachedStrings[ListStore.getIndex("roleStatusList") - popupNames.length])
                                    .append("\u7684\u72b6\u6001\u5417\uff1f").toString(), 0);
                            result = -1;
                        } else if (action.startsWith("drenation")) {
                            // needsRedraw is raised before the dialog opens. pendingMode 113 waits
                            // for the dialog to close.
                            needsRedraw = true;
                            pendingMode = 113;
                            Dialog.open(drenNames[currentRoleIndex]);
                            result = -1;
                        } else if (action.startsWith("statereturn")) {
                            InputState.consume();
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (pendingMode == 1) {
                    result = BattleService.poll();
                } else if (pendingMode == 111) {
                    int polled;
                    // After the command is acknowledged, the cache is reloaded so the list matches
                    // the new state.
                    if ((polled = BattleService.poll()) == 0) {
                        initCityList();
                    }
                    result = polled;
                } else if (pendingMode == 112) {
                    int choice;
                    if ((choice = Painter.pollChoice()) == 0) {
                        kind = 1;
                        Painter.showProgress("\u53d6\u6d88\u72b6\u6001");
                        // The selected row's cached item and byte are sent with kind 1. The cache
                        // is then reloaded before the popup closes.
                        cancelState((int) cachedItems[ListStore.getIndex("roleStatusList") - popupNames.length], cachedBytes[ListStore.getIndex("roleStatusList") - popupNames.length], kind);
                        initCityList();
                        result = 0;
                    } else if (choice == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    if (pendingMode == 113 && Dialog.poll() == 0) {
                        InputState.consume();
                        result = 0;
                    } else {
                        result = -1;
                    }
                }
                if (result == 0) {
                    mode2 = 0;
                }
            } else if (mode2 == 8) {
                int result;
                // actionType picks the bag step. 0 is the list, 1 the popup, 2 item info, 3 a
                // message, 4 discard, 5 to 7 expansion, 8 the shop, 10 the mall and 11 rename.
                if (actionType == 0) {
                    String list = "treasureList";
                    boolean confirmed = false;
                    int inputState = Painter.getActiveState();
                    AreaManager.selectTab(list, 3);
                    int tab;
                    highlightFlag = tab = AreaManager.getTab(list);
                    // A backpack update resets to sub-tab 0 and clears pending state before any
                    // input is read this frame.
                    if (Backpack.hasUpdate()) {
                        setSubTab(0);
                        clearPending();
                    }
                    if (inputState == 0) {
                        // Input is read only when the shown tab matches lastBagTab. A tab change
                        // records the new tab and rebuilds, unless an update is pending, which the
                        // check above already handled.
                        if (lastBagTab == tab) {
                            // bagSubStep 0 means the list has focus (step 3) and 1 means the
                            // buttons (step 2).
                            int cursor = ListStore.moveCursor(list, bagSubStep == 0 ? 3 : 2);
                            if (ListStore.getSlotCount(list) == 0 && bagSubStep == 0) {
                                bagSubStep = 1;
                                InputState.consume();
                            } else if (cursor == ListStore.getSlotCount(list) && bagSubStep == 0) {
                                bagSubStep = 1;
                                InputState.consume();
                                UiLayout.setIndex(list, 0);
                            } else if (cursor <= -100) {
                                bagSubStep = 0;
                            } else if (cursor >= 10000) {
                                bagSubStep = 0;
                                confirmed = true;
                            }
                            if ((inputState = Painter.getActiveState()) == 0) {
                                if (UiLayout.getState(list) == 0 && InputState.isKeyDown(1)) {
                                    bagSubStep = 0;
                                    InputState.consume();
                                }
                                String choice;
                                // A text ending in "2", or key code 262144, confirms button index
                                // 1. Key code 131072 confirms index 0. A text ending in "1" only
                                // moves focus to the buttons.
                                if (!(choice = UiLayout.getText(list, bagSubStep == 1 ? 3 : 2)).endsWith("2") && !InputState.isKeyDown(262144)) {
                                    if (!choice.endsWith("2") && !InputState.isKeyDown(131072)) {
                                        if (choice.endsWith("1")) {
                                            bagSubStep = 1;
                                            InputState.consume();
                                        }
                                    } else {
                                        confirmed = true;
                                        bagSubStep = 1;
                                        UiLayout.setIndex(list, 0);
                                    }
                                } else {
                                    confirmed = true;
                                    bagSubStep = 1;
                                    UiLayout.setIndex(list, 1);
                                }
                            }
                        } else if (lastBagTab != tab) {
                            lastBagTab = (byte) tab;
                            if (!Backpack.hasUpdate()) {
                                setSubTab(1);
                                clearPending();
                            }
                        }
                    }
                    int action;
                    selectDone: {
                        if (inputState == 2 || confirmed) {
                            // Confirming on the list shows the item info (action 1). On the
                            // buttons, state 0 refreshes (action 2) and state 1 closes (action 0).
                            if (bagSubStep == 0) {
                                action = 1;
                                break selectDone;
                            }
                            if (bagSubStep == 1) {
                                byte state;
                                if ((state = UiLayout.getState(list)) == 0) {
                                    action = 2;
                                    break selectDone;
                                }
                                if (state == 1) {
                                    action = 0;
                                    break selectDone;
                                }
                            }
                        }
                        if (Backpack.hasUpdate()) {
                            Painter.enableGlass();
                        }
                        action = -1;
                    }
                    if (action == 0) {
                        layoutTreasurePanel();
                        result = 0;
                    } else {
                        if (action == 1) {
                            treasureMode = false;
                            actionType = 2;
                            String name = PropData.getName(bagItems[ListStore.getIndex("treasureList")]);
                            showInfo(new StringBuffer().append(name).append(PropData.getDescription(bagItems[ListStore.getIndex("treasureList")])).toString(),
                                    true);
                            needsRedraw = true;
                        } else if (action == 2) {
                            // Refresh is limited to once per 5 seconds. After a refresh at 100 s,
                            // a request at 104 s only shows a message and one at 105 s goes
                            // through. canRefresh starts true, so the first request always passes.
                            if (Cleanup.currentTime() / 1000L - lastRefreshSec >= 5L) {
                                canRefresh = true;
                            }
                            if (canRefresh) {
                                canRefresh = false;
                                lastRefreshSec = Cleanup.currentTime() / 1000L;
                                ListStore.resetList("treasureList");
                                Backpack.requestRefresh();
                            } else {
                                Painter.showMessage("\u60a8\u5237\u65b0\u8fc7\u5feb\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01");
                            }
                        }
                        result = -1;
                    }
                } else if (actionType == 1) {
                    String choice;
                    if ((choice = UiLayout.getText("treasurepop", 3)).endsWith("2")) {
                        String action;
                        if ((action = choice.substring(0, choice.length() - 1)).startsWith("treasureuse")) {
                            setDisplayMode(0);
                            sendUseItem((int) bagItems[ListStore.getIndex("treasureList")]);
                            Painter.showProgress("\u4f7f\u7528\u9053\u5177");
                            actionType = 0;
                            InputState.consume();
                            result = -1;
                        } else if (action.startsWith("treasureopen")) {
                            setDisplayMode(0);
                            sendUseItem((int) bagItems[ListStore.getIndex("treasureList")]);
                            Painter.showProgress("\u6253\u5f00\u793c\u5305");
                            actionType = 0;
                            InputState.consume();
                            result = -1;
                        } else if (action.startsWith("treasurereturn")) {
                            if (treasureMode) {
                                result = 0;
                            } else {
                                actionType = 0;
                                InputState.consume();
                                result = -1;
                            }
                        } else {
                            if (action.startsWith("treasurelook")) {
                                actionType = 2;
                                String name;
                                if (treasureMode) {
                                    name = PropData.getName(Backpack.getItemIds()[ListStore.getIndex("treasure")]);
                                } else {
                                    name = PropData.getName(bagItems[ListStore.getIndex("treasureList")]);
                                }
                                showInfo(name, true);
                                InputState.consume();
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionType == 2) {
                    boolean confirmed = false;
                    int inputState;
                    if ((inputState = Painter.getActiveState()) == 0) {
                        // Without a discard option the text only scrolls, and focus stays where it
                        // is.
                        if (!hasDiscard) {
                            Analytics.scroll(lookKey, 3);
                        } else if (hasBagTab && autoFocus) {
                            // bagTab 4 means the info text scrolls. Reaching its end (scroll
                            // returns 2, or metric 3 reaches metric 7) moves focus to the use
                            // button (1), or to 2 when use is not offered.
                            if (Analytics.scroll(lookKey, bagTab == 4 ? 3 : 2) == 2 || Analytics.getMetrics(lookKey)[3] >= Analytics.getMetrics(lookKey)[7] && bagTab == 4) {
                                bagTab = 1;
                            }
                            if (bagTab == 1 && (InputState.isKeyDown(1) || InputState.isHeld(1))) {
                                bagTab = 4;
                                InputState.consume();
                            }
                        } else {
                            if (Analytics.scroll(lookKey, bagTab == 4 ? 3 : 2) == 2 || Analytics.getMetrics(lookKey)[3] >= Analytics.getMetrics(lookKey)[7] && bagTab == 4) {
                                bagTab = 2;
                            }
                            if (bagTab == 2 && (InputState.isKeyDown(1) || InputState.isHeld(1))) {
                                bagTab = 4;
                                InputState.consume();
                            }
                        }
                        // bagTab 0 is back, 1 is use (only with hasBagTab and autoFocus), 2 is
                        // discard and 4 is the text. Several tests can match in one frame, and the
                        // last match wins.
                        if (InputState.isTouchIn(1, bagKeys[0], bagKeys[1], bagKeys[2], bagKeys[3]) || InputState.isKeyDown(262144)) {
                            bagTab = 0;
                            Painter.clearActive();
                            InputState.consume();
                        }
                        if (hasDiscard && InputState.isTouchIn(1, discardKeys[0], discardKeys[1], discardKeys[2], discardKeys[3])) {
                            bagTab = 2;
                            Painter.clearActive();
                            InputState.consume();
                        }
                        if (hasBagTab && autoFocus && (InputState.isTouchIn(1, bagKeysAlt[0], bagKeysAlt[1], bagKeysAlt[2], bagKeysAlt[3]) || InputState.isKeyDown(131072))) {
                            bagTab = 1;
                            Painter.clearActive();
                            InputState.consume();
                        }
                        // Key code 1 cycles 1, 0, 2 when use is offered and toggles 0 and 2
                        // otherwise. Key code 2 steps 1, 2, 0 and never leaves 0.
                        if (InputState.isKeyDown(1)) {
                            if (hasBagTab && autoFocus) {
                                if (bagTab == 1) {
                                    bagTab = 0;
                                } else if (bagTab == 0) {
                                    bagTab = 2;
                                } else if (bagTab == 2) {
                                    bagTab = 1;
                                }
                            } else if (bagTab == 2) {
                                bagTab = 0;
                            } else if (bagTab == 0) {
                                bagTab = 2;
                            }
                            InputState.consume();
                        }
                        if (InputState.isKeyDown(2)) {
                            if (hasBagTab && autoFocus) {
                                if (bagTab == 1) {
                                    bagTab = 2;
                                } else if (bagTab == 2) {
                                    bagTab = 0;
                                }
                            } else if (bagTab == 2) {
                                bagTab = 0;
                            }
                            InputState.consume();
                        }
                        if (InputState.isKeyDown(65536)) {
                            confirmed = true;
                            InputState.consume();
                        }
                    }
                    if (confirmed || inputState == 2) {
                        if (hasBagTab && autoFocus) {
                            if (bagTab == 0) {
                                if (treasureMode) {
                                    result = 0;
                                } else {
                                    actionType = 0;
                                    result = -1;
                                }
                            } else {
                                if (bagTab == 1) {
                                    if (treasureMode) {
                                        // Item id 31 moves to actionType 11, whose branch sends
                                        // the rename request, instead of sending a use request.
                                        // Other items are used and dropPending is set.
                                        if (Backpack.getItemIds()[ListStore.getIndex("treasure")] == 31) {
                                            actionType = 11;
                                            layoutPanel();
                                        } else {
                                            setDisplayMode(0);
                                            sendUseItem((int) Backpack.getItemIds()[ListStore.getIndex("treasure")]);
                                            // highlightFlag holds the bag tab read this frame. Tab
                                            // 1 picks the first progress message and any other tab
                                            // the second.
                                            if (highlightFlag == 1) {
                                                Painter.showProgress("\u4f7f\u7528\u9053\u5177\u4e2d......");
                                            } else {
                                                Painter.showProgress("\u5f00\u542f\u5b9d\u7bb1\u4e2d......");
                                            }
                                            dropPending = true;
                                        }
                                    } else if (bagItems[ListStore.getIndex("treasureList")] == 31) {
                                        actionType = 11;
                                        layoutPanel();
                                    } else {
                                        setDisplayMode(0);
                                        sendUseItem((int) bagItems[ListStore.getIndex("treasureList")]);
                                        if (highlightFlag == 1) {
                                            Painter.showProgress("\u4f7f\u7528\u9053\u5177\u4e2d......");
                                        } else {
                                            Painter.showProgress("\u5f00\u542f\u5b9d\u7bb1\u4e2d......");
                                        }
                                        dropPending = true;
                                    }
                                } else if (bagTab == 2) {
                                    if (hasDiscard) {
                                        ListStore.getIndex("treasure");
                                        short itemId;
                                        short amount;
                                        if (treasureMode) {
                                            int row = ListStore.getIndex("treasure");
                                            itemId = Backpack.getItemIds()[row];
                                            amount = Backpack.getItemCounts()[row];
                                        } else {
                                            int row = ListStore.getIndex("treasureList");
                                            itemId = bagItems[row];
                                            // Tab 0 reads overall counts. Tab n reads the counts
                                            // of tab n - 1, so tab 3 reads getTabCounts(2).
                                            if (lastBagTab == 0) {
                                                amount = Backpack.getItemCounts()[row];
                                            } else {
                                                amount = Backpack.getTabCounts(lastBagTab - 1)[row];
                                            }
                                        }
                                        // actionType 4 is set before confirmDiscard, so the next
                                        // frames poll the discard answer in handleTreasureAction.
                                        actionType = 4;
                                        confirmDiscard(0, itemId, amount, -1L);
                                    } else {
                                        Painter.showMessage("\u6b64\u4e22\u5f03\u529f\u80fd\u6682\u672a\u5f00\u653e\uff01");
                                    }
                                }
                                result = -1;
                            }
                        } else if (bagTab == 0) {
                            // On this path autoFocus is set back to true when leaving the info
                            // view.
                            if (treasureMode) {
                                autoFocus = true;
                                result = 0;
                            } else {
                                autoFocus = true;
                                actionType = 0;
                                result = -1;
                            }
                        } else {
                            if (bagTab == 2) {
                                if (hasDiscard) {
                                    ListStore.getIndex("treasure");
                                    short itemId;
                                    short amount;
                                    if (treasureMode) {
                                        int row = ListStore.getIndex("treasure");
                                        itemId = Backpack.getItemIds()[row];
                                        amount = Backpack.getItemCounts()[row];
                                    } else {
                                        int row = ListStore.getIndex("treasureList");
                                        itemId = bagItems[row];
                                        if (lastBagTab == 0) {
                                            amount = Backpack.getItemCounts()[row];
                                        } else if (lastBagTab == 5) {
                                            amount = Backpack.getTabCounts(5)[row];
                                        } else {
                                            amount = Backpack.getTabCounts(lastBagTab - 1)[row];
                                        }
                                    }
                                    actionType = 4;
                                    confirmDiscard(0, itemId, amount, -1L);
                                } else {
                                    Painter.showMessage("\u4e22\u5f03\u5931\u8d25\uff01");
                                }
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionType == 3) {
                    int choice;
                    // Only choice 0 closes. Choice 1 or no answer keeps waiting.
                    if ((choice = Painter.pollChoice()) != 1 && choice == 0) {
                        if (treasureMode) {
                            result = 0;
                        } else {
                            actionType = 0;
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (actionType == 4) {
                    result = handleTreasureAction();
                } else if (actionType == 5) {
                    int answer;
                    // pollExpand returns 1 on confirm. Any other value is passed on, and 0 ends
                    // this mode.
                    if ((answer = pollExpand()) != 1) {
                        result = answer == 0 ? 0 : answer;
                    } else {
                        // Expansion needs 10 gold. With less, the not-enough dialog (actionType 6)
                        // is shown instead of sending a request.
                        if (Wallet.getGold() < 10L) {
                            String text = "\u9ec4\u91d1\u4e0d\u8db3,\u65e0\u6cd5\u6269\u5bb9!";
                            actionType = 6;
                            openConfirmDialog(text, (short) 2557, null, null, (short) 2855, false);
                        } else {
                            NetSender.send((short) 4448, new byte[]{0});
                            Painter.showProgress("\u8bf7\u6c42\u6269\u5bb9\u4e2d,\u8bf7\u7a0d\u5019!");
                        }
                        result = -1;
                    }
                } else if (actionType == 7) {
                    int answer;
                    if ((answer = pollExpand()) != 1) {
                        result = answer;
                    } else {
                        // A capacity of 100 or more only shows a message, and the expansion prompt
                        // is not opened.
                        if (Backpack.getCapacity() >= 100) {
                            Painter.showMessage("\u80cc\u5305\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650!");
                        } else {
                            mode2 = 8;
                            actionType = 5;
                            String text = "\u6bcf\u6b21\u6269\u5bb9\u589e\u52a05\u4e2a\u80cc\u5305\u7a7a\u95f4\uff0c\u6269\u5bb9\u9700\u8981\u82b1\u8d3910\u9ec4\u91d1\u3002\n\n\u60a8\u786e\u5b9a\u6269\u5bb9\u5417\uff1f";
                            openConfirmDialog(text, (short) 2887, null, null, (short) 2855, false);
                        }
                        result = -1;
                    }
                } else if (actionType == 6) {
                    int answer;
                    if ((answer = pollExpand()) != 1) {
                        result = answer == 0 ? 0 : answer;
                    } else {
                        // Confirming the not-enough-gold dialog opens the mall, which is polled at
                        // actionType 10.
                        mode2 = 8;
                        actionType = 10;
                        MallScreen.open();
                        result = -1;
                    }
                } else if (actionType == 8) {
                    ShopScreen.update();
                    result = -1;
                } else if (actionType == 10) {
                    int state;
                    // When the mall returns 0, the whole panel goes back to the main page, yet
                    // this frame reports -1.
                    if ((state = MallScreen.update()) != 0) {
                        result = state;
                    } else {
                        mode2 = 0;
                        result = -1;
                    }
                } else if (actionType == 11) {
                    if (Painter.active && Painter.pollChoice() >= 0) {
                        Painter.active = false;
                    }
                    int answer;
                    // Answer 0 leaves rename: the panel closes in treasure mode and goes back to
                    // the bag list otherwise. Answer 1 sends the entered name.
                    if ((answer = GeneralDetailScreen.updateDialog(1)) == 0) {
                        if (treasureMode) {
                            result = 0;
                        } else {
                            actionType = 0;
                            result = -1;
                        }
                    } else {
                        if (answer == 1) {
                            Painter.showProgress("\u541b\u4e3b\u6539\u540d\u4e2d\uff0c\u8bf7\u7a0d\u5019\uff01\uff01");
                            String newName = GeneralDetailScreen.inputText;
                            String request = "reqRoleRename";
                            DataReader.begin("reqRoleRename");
                            DataReader.putString(request, newName);
                            // The bytes are taken from the named request before it is released.
                            byte[] payload = DataReader.toBytes(request);
                            DataReader.release(request);
                            NetSender.send((short) 4424, payload);
                        }
                        result = -1;
                    }
                } else {
                    result = -1;
                }
                if (result == 0) {
                    mode2 = 0;
                }
            } else if (mode2 == 10) {
                int result;
                if (infoState == 0) {
                    String list = equipLabelKey;
                    boolean confirmed = false;
                    int inputState = Painter.getActiveState();
                    AreaManager.selectTab(list, 3);
                    int tab = AreaManager.getTab(list);
                    bagIndex = ListStore.getIndex(list);
                    if (inputState == 0) {
                        // cardTab follows the shown tab. A tab change records it and resets the
                        // panel instead of reading input. Here equipTab means 0 for the list and 1
                        // for the buttons.
                        if (cardTab == tab) {
                            int cursor = ListStore.moveCursor(list, equipTab == 0 ? 3 : 2);
                            if (ListStore.getSlotCount(list) == 0 && equipTab == 0) {
                                equipTab = 1;
                            } else if (cursor == ListStore.getSlotCount(list) && equipTab == 0) {
                                equipTab = 1;
                                InputState.consume();
                            } else if (cursor <= -100) {
                                equipTab = 0;
                            } else if (cursor >= 10000) {
                                equipTab = 0;
                                confirmed = true;
                            } else if (cursor <= -1) {
                                equipTab = 1;
                            }
                            if ((inputState = Painter.getActiveState()) == 0) {
                                if (InputState.isKeyDown(1) && UiLayout.getState(list) == 0) {
                                    equipTab = 0;
                                    InputState.consume();
                                }
                                String choice;
                                // A text ending in "2", or key code 262144, confirms while focus
                                // moves to the buttons, and equipTab 1 then closes.
                                if (!(choice = UiLayout.getText(list, equipTab == 1 ? 3 : 2)).endsWith("2") && !InputState.isKeyDown(262144)) {
                                    if (choice.endsWith("1")) {
                                        equipTab = 1;
                                        InputState.consume();
                                    }
                                } else {
                                    confirmed = true;
                                    equipTab = 1;
                                }
                            }
                        } else if (cardTab != tab) {
                            cardTab = (byte) tab;
                            resetPanel();
                        }
                    }
                    if (inputState == 2 || confirmed) {
                        if (equipTab == 0) {
                            // Tab 4 only shows the item name in a dialog that infoState 9 waits
                            // on.
                            if (4 == cardTab) {
                                infoState = 9;
                                Painter.showDialog(PropData.getName(cardNames[bagIndex]), 1);
                            } else if (isEquipped == 1) {
                                mode2 = 10;
                                infoState = 1;
                                // Rows below bagIds.length are bag items, and later rows index
                                // cardItemsB. With 4 bag items, row 6 reads cardItemsB[2].
                                if (bagIndex < bagIds.length) {
                                    GeneralDetailScreen.open(bagIds[bagIndex], -1, -1L, 2);
                                    // The pending selection records which array the opened item
                                    // came from: 0 for bagIds and 1 for cardItemsB.
                                    setPendingSelection(0);
                                } else {
                                    int cardIndex = bagIndex - bagIds.length;
                                    GeneralDetailScreen.open(cardItemsB[cardIndex], -1, EquipInfo.getOwnerId(cardItemsB[cardIndex]), 2);
                                    setPendingSelection(1);
                                }
                                GeneralDetailScreen.setMode(1);
                                GeneralDetailScreen.setTab(1);
                            } else {
                                infoState = 3;
                                cancelLock = false;
                                String stars = "";
                                String text;
                                if (bagIndex < bagIds.length) {
                                    // The four quality names map to 1 to 4 stars. Any other
                                    // quality leaves the star string empty.
                                    if (EquipInfo.getQuality(bagIds[bagIndex]).equals("\u666e\u901a")) {
                                        stars = "\u2605";
                                    } else if (EquipInfo.getQuality(bagIds[bagIndex]).equals("\u826f\u597d")) {
                                        stars = "\u2605\u2605";
                                    } else if (EquipInfo.getQuality(bagIds[bagIndex]).equals("\u4f18\u79c0")) {
                                        stars = "\u2605\u2605\u2605";
                                    } else if (EquipInfo.getQuality(bagIds[bagIndex]).equals("\u5353\u8d8a")) {
                                        stars = "\u2605\u2605\u2605\u2605";
                                    }
                                    text = new StringBuffer().append("\u7b49\u7ea7: ").append(EquipInfo.getLevel(bagIds[bagIndex]))
                                            .append("\u7ea7\n").append(EquipInfo.getName(bagIds[bagIndex])).append(EquipInfo.nameSuffix).append("\n")
                                            .append("\u54c1\u8d28: ").append(stars).append("(").append(EquipInfo.getQuality(bagIds[bagIndex]))
                                            .append(")").toString();
                                } else {
                                    int cardIndex = bagIndex - bagIds.length;
                                    if (EquipInfo.getQuality(cardItemsB[cardIndex]).equals("\u666e\u901a")) {
                                        stars = "\u2605";
                                    } else if (EquipInfo.getQuality(cardItemsB[cardIndex]).equals("\u826f\u597d")) {
                                        stars = "\u2605\u2605";
                                    } else if (EquipInfo.getQuality(cardItemsB[cardIndex]).equals("\u4f18\u79c0")) {
                                        stars = "\u2605\u2605\u2605";
                                    } else if (EquipInfo.getQuality(cardItemsB[cardIndex]).equals("\u5353\u8d8a")) {
                                        stars = "\u2605\u2605\u2605\u2605";
                                    }
                                    String base = new StringBuffer().append("\u7b49\u7ea7: ").append(EquipInfo.getLevel(cardItemsB[cardIndex]))
                                            .append("\u7ea7\n").append(EquipInfo.getName(cardItemsB[cardIndex])).append(EquipInfo.nameSuffix).append("\n")
                                            .append("\u54c1\u8d28: ").append(stars).append("(").append(EquipInfo.getQuality(cardItemsB[cardIndex]))
                                            .append(")").toString();
                                    // Card items also show the name of the general found through
                                    // the item's owner id.
                                    int generalIndex = GeneralData.indexOf(0, EquipInfo.getOwnerId(cardItemsB[cardIndex]));
                                    text = new StringBuffer().append(base).append("\n\u88c5\u5907\u5c06\u9886\uff1a")
                                            .append(GeneralData.getName(0, generalIndex)).toString();
                                }
                                showEquipDialog(text);
                                needsRedraw = true;
                            }
                            result = -1;
                        } else if (equipTab == 1) {
                            result = 0;
                        } else {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (infoState == 1) {
                    int state;
                    if ((state = GeneralDetailScreen.pollDetail()) == 0) {
                        layoutCategoryPanel();
                        result = 0;
                    } else if (state == -1) {
                        result = state;
                    } else {
                        result = -1;
                    }
                } else if (infoState == 3) {
                    result = showEquipMenu();
                } else if (infoState == 4) {
                    int selection;
                    if ((selection = BattleService.pollSelection()) != 1) {
                        result = selection;
                    } else {
                        long generalId = BattleService.generalIds[BattleService.getSelectedIndex()];
                        int generalIndex;
                        equipSlot = generalIndex = GeneralData.indexOf(0, generalId);
                        // Only a general in state 0 can be equipped. States 3, 6, 5, 1 and 2 each
                        // get their own message, and any other non-zero state gets a general one.
                        if (GeneralData.getState(0, generalIndex) == 3) {
                            Painter.showMessage("\u4fd8\u864f\u5c06\u9886\u4e0d\u80fd\u88c5\u5907!");
                        } else if (GeneralData.getState(0, generalIndex) == 6) {
                            Painter.showMessage("\u5c06\u9886\u4f5c\u6218\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (GeneralData.getState(0, generalIndex) == 5) {
                            Painter.showMessage("\u5c06\u9886\u4fee\u70bc\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (GeneralData.getState(0, generalIndex) == 1) {
                            Painter.showMessage("\u5c06\u9886\u51fa\u5f81\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (GeneralData.getState(0, generalIndex) == 2) {
                            Painter.showMessage("\u5c06\u9886\u9632\u5b88\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (GeneralData.getState(0, generalIndex) != 0) {
                            Painter.showMessage("\u5c06\u9886\u5728\u5fd9\u4e0d\u80fd\u88c5\u5907!");
                        } else {
                            // infoState 5 is set before the equip request is sent.
                            infoState = 5;
                            Painter.showProgress("\u88c5\u5907\u4e2d,\u8bf7\u7a0d\u4faf...");
                            GeneralDetailScreen.equipMode = 1;
                            if (cancelLock) {
                                if (ListStore.getIndex(equipKey) < EquipInfo.getEquippedIds().length) {
                                    GeneralDetailScreen.equipMode = 1;
                                    GeneralDetailScreen.equip(generalId, EquipInfo.getEquippedIds()[ListStore.getIndex(equipKey)], 0);
                                } else {
                                    int offsetIndex = ListStore.getIndex(equipKey) - EquipInfo.getEquippedIds().length;
                                    GeneralDetailScreen.equipMode = 1;
                                    GeneralDetailScreen.equip(generalId, EquipInfo.getEquippedIds()[offsetIndex], 0);
                                }
                            } else if (bagIndex < bagIds.length) {
                                GeneralDetailScreen.equipMode = 1;
                                GeneralDetailScreen.equip(generalId, bagIds[bagIndex], 0);
                            } else {
                                int cardIndex = bagIndex - bagIds.length;
                                GeneralDetailScreen.equipMode = 1;
                                GeneralDetailScreen.equip(generalId, cardItemsB[cardIndex], 0);
                            }
                        }
                        result = -1;
                    }
                } else if (infoState == 6) {
                    result = showSellMenu();
                } else if (infoState == 7) {
                    int state;
                    // When the detail screen returns 0, the panel goes back to the main page and
                    // the category panel is rebuilt.
                    if ((state = GeneralDetailScreen.update()) != 0) {
                        result = state;
                    } else {
                        mode2 = 0;
                        layoutCategoryPanel();
                        result = -1;
                    }
                } else if (infoState == 8) {
                    int choice;
                    // Any answer is passed through, and 0 ends this mode.
                    result = (choice = Painter.pollChoice()) == 0 ? 0 : choice;
                } else if (infoState == 9) {
                    // Dismissing the name dialog returns to the list at infoState 0.
                    if (Painter.pollChoice() == 0) {
                        infoState = 0;
                    }
                    result = -1;
                } else if (infoState == 10) {
                    result = handleTreasureAction();
                } else if (infoState == 12) {
                    result = MallScreen.update();
                } else {
                    result = -1;
                }
                if (result == 0) {
                    mode2 = 0;
                }
            } else if (mode2 == 12) {
                // mode2 12 hands the sender's result straight to the caller, and no result here
                // resets mode2.
                return ActionSender.update();
            }
        }
        return -1;
    }
}
