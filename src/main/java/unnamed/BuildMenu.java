package unnamed;

/**
 * 封地/城池管理菜单。
 */
public final class BuildMenu {

    /**
     * Selects the panel update() drives. 0 is the overview with its tabs, 1 the list opened from
     * the top button, and 2 the rename, move and increase panels chosen by panelMode. 3 to 10 are
     * sub-panels that drop back to 0 once they report they are done.
     */
    public static int state;
    private static int fontHeight = Graphics2.nextValue();
    private static int lineHeight = Graphics2.nextValue();
    /**
     * buttonWidth reads this value, so it must stay declared before it. A 240-pixel screen gives 5
     * and a buttonWidth of 50. Integer division makes a 320 width give 6 rather than 6.67.
     */
    private static int scaleUnit = 5 * BuildMenu.screenWidth / 240;
    static int panelWidth = 0;
    static int listHeight = 0;
    private static int buttonHeight = TipPanel.getFrameWidth(8);
    /**
     * Matches fw in the city-move layout below (40 + 2 * scaleUnit).
     */
    private static int buttonWidth = 40 + 2 * scaleUnit;
    static boolean loaded = false;
    static long fiefId = -1;
    private static int cityIndex;
    private static short[][] iconIds = {
            {2253, 2245}, {2254, 2246}, {2255, 2247}, {2256, 2248},
            {2258, 2250}, {2259, 2251}, {2257, 2249}
    };
    static short[] buildQueueData;
    static short[] panelRect;
    static short[] contentRect;
    private static short[] btnRectA;
    private static short[] cancelRect;
    private static short[] pageRect;
    private static short[] extraRect;
    /**
     * Overview focus: 0 is the top button (btnRectA), 1 the tab content, 2 cancelRect, 3 pageRect
     * and 4 extraRect. Only tab 5 uses 4.
     */
    static int subState;
    private static int tabIndex;
    private static int buildCount;
    private static int[] cellTypes;
    private static int[] cellSpriteIds;
    private static int[] levelCosts;
    private static int[] bottomRectA;
    private static int[] amounts;
    private static int[] bottomRectC;
    private static int[] bottomRectD;
    private static int panelMode;
    private static int currentMap = -1;
    private static String currentMapName = "";
    private static int focusIndex = 0;
    private static short[][][] mapLayers;
    private static short[][][] mapLayerBack;
    private static int hasBuildings;
    static final int KEY_CODE = Background.keyOf(1876, 0);
    static int buildSelection = 0;
    private static byte pendingCode;
    private static int buildTimeSlot;
    private static int effectId;
    private static int buildSubMode;
    static short buildCost;
    private static int retryCount;
    private static String command;
    private static byte[] responseBytes;
    private static int woundIndex;
    private static int healState;
    private static byte dismissMode;
    private static byte healType;
    private static int healCount;
    private static int healIndex;
    static int cityCount;
    static long[] resourceCosts;
    private static int hitX;
    static long[] cityCosts;
    static long[] cityIds2;
    static int scrollOffset = 0;
    static boolean dirty = false;
    static int cursor = 0;
    private static int[] confirmRect;
    private static int[] demolishButtonBounds;
    private static int[] buildButtonBounds;
    private static int[] inheritButtonBounds;
    private static boolean hasFiefTabs;
    static int rowHeight2;
    static int columnIndex;
    private static int cursorRow;
    private static short[] cursorSpriteIds;
    private static String cityNameInput;
    private static String cityName;
    private static String[] cityNames;
    private static long cityLastTime;
    public static int maxPage;
    public static int currentCount;
    public static long[] fiefIds;
    public static int[] cityLevels;
    public static String[] fiefNames;
    public static byte[] bufferA;
    public static int[] fiefCounts;
    public static long[] cityTimers;
    /**
     * 每帧更新：按 state 分派当前面板的输入处理。
     */
    public static void update() {
        // While a tip is showing it takes the whole frame. The tip closes once checkTimeout()
        // reports a choice (>= 0), and nothing else in the menu handles input that frame either
        // way.
        if (TipPanel.active) {
            int userChoice;
            if ((userChoice = TipPanel.checkTimeout()) >= 0) {
                TipPanel.active = false;
                return;
            }
            return;
        }

        if (state == 0) {
            // A value of 0 lets this frame's keys and taps reach the overview. A value of 2, like
            // the fire key below, activates whichever button subState points at.
            int resul = TipPanel.getActiveState();
            boolean flag = false;
            if (resul == 0) {
                // This is checked on its own rather than in the else-if chain, and only on tab 5,
                // the one tab where subState 4 exists.
                if (tabIndex == 5 && Input.isKeyInRect(1,
                        extraRect[0], extraRect[1], extraRect[2], extraRect[3])) {
                    subState = 4;
                    TipPanel.markActive();
                    Input.consumeKey();
                }
                if (Input.isKeyInRect(1,
                        btnRectA[0], btnRectA[1], btnRectA[2], btnRectA[3])) {
                    subState = 0;
                    TipPanel.markActive();
                    Input.consumeKey();
                } else if (Input.isKeyInRect(1,
                        cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])
                        && tabIndex != 4) {
                    // cancelRect is ignored on tab 4, so a tap never puts focus on subState 2
                    // there.
                    subState = 2;
                    TipPanel.markActive();
                    Input.consumeKey();
                } else if (Input.isKeyInRect(1,
                        pageRect[0], pageRect[1], pageRect[2], pageRect[3])) {
                    subState = 3;
                    TipPanel.markActive();
                    Input.consumeKey();
                } else if (Input.isKey(262144)) {
                    subState = 3;
                    TipPanel.markActive();
                    Input.consumeKey();
                } else if (Input.isKey(131072)) {
                    subState = 2;
                    TipPanel.markActive();
                    Input.consumeKey();
                } else {
                    // Arrow keys move between buttons only while focus is outside the content.
                    // Once focus is in the content (subState 1), the tab handler below owns the
                    // keys and hands focus back through stateCode.
                    if (subState != 1) {
                        if (Input.isKey(1)) {
                            // Tab 5 orders its buttons differently: up goes 3 → 4 → 2 → 1 and down
                            // goes 2 → 4 → 3. Going up from 3, tab 4 skips the ignored cancel
                            // button. Other tabs step by one within 0..3.
                            if (tabIndex == 5) {
                                if (subState == 3) {
                                    subState = 4;
                                } else if (subState == 4) {
                                    subState = 2;
                                } else if (subState == 2) {
                                    subState = 1;
                                }
                            } else if (tabIndex == 4 && subState == 3) {
                                subState = 1;
                            } else if (subState > 0) {
                                subState--;
                            }
                            Input.consumeKey();
                        } else if (Input.isKey(2)) {
                            if (tabIndex == 5) {
                                if (subState == 2) {
                                    subState = 4;
                                } else if (subState == 4) {
                                    subState = 3;
                                }
                                Input.consumeKey();
                            } else {
                                if (subState < 3) {
                                    subState++;
                                }
                                Input.consumeKey();
                            }
                        } else if (Input.isKey(65536)) {
                            Input.consumeKey();
                            flag = true;
                        }
                    }
                    // The tab is compared before and after TabBar handles input. On a switch,
                    // setTab() rebuilds the content instead of feeding this frame's keys to the
                    // old tab.
                    int curTab = tabIndex;
                    TabBar.handleInput("fTab", 3);
                    int fTabVal = TabBar.getIndex("fTab");
                    if (curTab == fTabVal) {
                        // Meaning of stateCode from a tab handler: 0 keeps focus, 1 puts it in the
                        // content, 2 moves it to the top button and 3 to the bottom buttons.
                        int stateCode = 0;
                        // Tab 0 has seven info cells, selected by buildCount 0..6. A tap picks the
                        // cell and focuses the content. Up from cell 0 and down from cell 6 leave
                        // the content instead of wrapping.
                        if (tabIndex == 0) {
                            boolean openInfo = false;
                            int stateCode2 = 0;
                            infoTab: {
                                if (Input.isKeyInRect(1, cellTypes[0], cellTypes[1], cellTypes[2], cellTypes[3])) {
                                    buildCount = 0;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    stateCode = 1;
                                } else if (Input.isKeyInRect(1, cellSpriteIds[0], cellSpriteIds[1], cellSpriteIds[2], cellSpriteIds[3])) {
                                    buildCount = 1;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    stateCode = 1;
                                } else if (Input.isKeyInRect(1, levelCosts[0], levelCosts[1], levelCosts[2], levelCosts[3])) {
                                    buildCount = 2;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    stateCode = 1;
                                } else if (Input.isKeyInRect(1, bottomRectA[0], bottomRectA[1], bottomRectA[2], bottomRectA[3])) {
                                    buildCount = 3;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    stateCode = 1;
                                } else if (Input.isKeyInRect(1, amounts[0], amounts[1], amounts[2], amounts[3])) {
                                    buildCount = 4;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    stateCode = 1;
                                } else if (Input.isKeyInRect(1, bottomRectC[0], bottomRectC[1], bottomRectC[2], bottomRectC[3])) {
                                    buildCount = 5;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    stateCode = 1;
                                } else if (Input.isKeyInRect(1, bottomRectD[0], bottomRectD[1], bottomRectD[2], bottomRectD[3])) {
                                    buildCount = 6;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    stateCode = 1;
                                } else {
                                    if (Input.isKey(1)) {
                                        if (buildCount <= 0) {
                                            SelectList.setIndex("infotab", 0);
                                            stateCode2 = 2;
                                            stateCode = stateCode2;
                                            break infoTab;
                                        }
                                        buildCount--;
                                        // Only cells 0, 1 and 2 move the infotab list, to rows 0,
                                        // 5 and 6. The other cells leave its index unchanged.
                                        if (buildCount == 2) {
                                            SelectList.setIndex("infotab", 6);
                                        } else if (buildCount == 1) {
                                            SelectList.setIndex("infotab", 5);
                                        } else if (buildCount == 0) {
                                            SelectList.setIndex("infotab", 0);
                                        }
                                    } else if (Input.isKey(2)) {
                                        if (buildCount >= 6) {
                                            stateCode2 = 3;
                                            stateCode = stateCode2;
                                            break infoTab;
                                        }
                                        buildCount++;
                                        if (buildCount == 2) {
                                            SelectList.setIndex("infotab", 6);
                                        } else if (buildCount == 1) {
                                            SelectList.setIndex("infotab", 5);
                                        } else if (buildCount == 0) {
                                            SelectList.setIndex("infotab", 0);
                                        }
                                    } else if (Input.isKey(65536)) {
                                        Input.consumeKey();
                                        openInfo = true;
                                    }
                                    SelectList.handleInput("infotab", 3);
                                    TipPanel.clearActive();
                                    if (openInfo) {
                                        handleAction();
                                    }
                                    stateCode = 0;
                                }
                            }
                        } else if (tabIndex == 1) {
                            // Each non-negative build id gets its row height reset to 30 every
                            // frame, before input is handled.
                            int[] arr = CityUtil.listBuildIds();
                            for (int ii = 0; ii < arr.length; ii++) {
                                if (arr[ii] >= 0) {
                                    SelectList.replaceSlot("buildTabName", arr[ii], 30);
                                }
                            }
                            int stateCode2 = 0;
                            // SelectList.handleInput() encodes its result. -1 means focus left
                            // above the first row, the slot count means it left below the last
                            // row, index + 10000 means a row was activated, and -(index + 100)
                            // means a row was tapped. For example, 10002 and -102 both name row 2.
                            // The same decoding recurs for every list in this method.
                            buildSelection = SelectList.handleInput("buildTabName", 3);
                            if (buildSelection == -1) {
                                stateCode2 = 2;
                                stateCode = stateCode2;
                            } else if (buildSelection == CityUtil.getLevelTable()[cityIndex].length) {
                                stateCode2 = 3;
                                stateCode = stateCode2;
                            } else if (buildSelection >= 10000) {
                                buildSelection -= 10000;
                                enterCityMode();
                                stateCode2 = 1;
                                stateCode = stateCode2;
                            } else if (buildSelection <= -100) {
                                buildSelection = -buildSelection - 100;
                                stateCode2 = 1;
                                stateCode = stateCode2;
                            } else {
                                stateCode = 0;
                            }
                        } else if (tabIndex == 2) {
                            stateCode = GeneralPanel.handleInput();
                        } else if (tabIndex == 3) {
                            // The list is synced first so the slot counts checked below match this
                            // frame's data.
                            syncIdleSoldierList();
                            int stateCode2 = 0;
                            idle: {
                                // With an empty list, focus in the content would have nowhere to
                                // go, so up and down leave it directly.
                                if (SelectList.getSlotCount("idlesoldier") <= 0 && subState == 1) {
                                    if (Input.isKey(2)) {
                                        Input.consumeKey();
                                        stateCode2 = 3;
                                        stateCode = stateCode2;
                                        break idle;
                                    } else if (Input.isKey(1)) {
                                        Input.consumeKey();
                                        stateCode2 = 2;
                                        stateCode = stateCode2;
                                        break idle;
                                    }
                                }
                                effectId = SelectList.handleInput("idlesoldier", 3);
                                // The return code is decoded only when the list has rows. With no
                                // rows, stateCode stays 0.
                                if (SelectList.getSlotCount("idlesoldier") > 0) {
                                    if (effectId >= 10000) {
                                        effectId -= 10000;
                                        enterSoldierSelection();
                                        stateCode2 = 0;
                                        stateCode = stateCode2;
                                    } else if (effectId == -1) {
                                        Input.consumeKey();
                                        stateCode2 = 2;
                                        stateCode = stateCode2;
                                    } else if (effectId == SelectList.getSlotCount("idlesoldier")) {
                                        Input.consumeKey();
                                        stateCode2 = 3;
                                        stateCode = stateCode2;
                                    } else if (effectId <= -100) {
                                        effectId = -effectId - 100;
                                        Input.consumeKey();
                                        stateCode2 = 1;
                                        stateCode = stateCode2;
                                    } else {
                                        stateCode = 0;
                                    }
                                } else {
                                    stateCode = stateCode2;
                                }
                            }
                        } else if (tabIndex == 4) {
                            // Tab 4 splits focus between the wound list (retryCount 0) and the
                            // button row under key "woundlist" (retryCount 1). Both take keys only
                            // while subState is 1.
                            refreshWoundList();
                            String key = "woundlist";
                            byte cachex = CacheReset.readByte("woundlist");
                            int stateCode2 = 0;
                            wound: {
                                // On the first button, up enters the list, or leaves the content
                                // when the list is empty. On the last button, down leaves for the
                                // bottom buttons. A held key is cleared at these edges so it does
                                // not repeat across them.
                                if (retryCount == 1 && subState == 1) {
                                    if (cachex == 0) {
                                        if (Input.isKey(1)) {
                                            if (SelectList.getSlotCount("woundlist") <= 0) {
                                                stateCode2 = 2;
                                                stateCode = stateCode2;
                                                break wound;
                                            }
                                            retryCount = 0;
                                            Input.consumeKey();
                                        } else if (Input.isKeyHeld(1)) {
                                            Input.clearHold();
                                        }
                                    } else if (cachex == CacheReset.readCount(key) - 1) {
                                        if (Input.isKey(2)) {
                                            Input.consumeKey();
                                            stateCode2 = 3;
                                            stateCode = stateCode2;
                                            break wound;
                                        } else if (Input.isKeyHeld(2)) {
                                            Input.clearHold();
                                        }
                                    }
                                }
                                // Mode 3 goes to whichever part owns the focus and mode 2 to the
                                // other, both here and for the list below. The last character of
                                // the returned text carries the state: "2" activates the button
                                // and "1" only moves focus onto the row. The text without that
                                // character is kept in command.
                                String buf = CacheReset.readString(key,
                                        (retryCount == 1 && subState == 1) ? 3 : 2);
                                if (buf.endsWith("2")) {
                                    command = buf.substring(0, buf.length() - 1);
                                    handleWoundScreen();
                                    stateCode = 1;
                                } else if (buf.endsWith("1")) {
                                    retryCount = 1;
                                    command = buf.substring(0, buf.length() - 1);
                                    stateCode = 1;
                                } else {
                                    int _r = SelectList.handleInput("woundlist",
                                            ((retryCount == 0 && subState == 1) ? 3 : 2));
                                    // An empty list hands focus to the button row.
                                    if (SelectList.getSlotCount("woundlist") <= 0) {
                                        retryCount = 1;
                                        stateCode = 0;
                                    } else if (_r == -1) {
                                        stateCode = 2;
                                    } else if (_r == SelectList.getSlotCount("woundlist") && retryCount == 0) {
                                        retryCount = 1;
                                        Input.consumeKey();
                                        stateCode = 0;
                                    } else if (_r >= 10000) {
                                        handleWoundScreen();
                                        stateCode = 0;
                                    } else if (_r <= -100) {
                                        subState = 1;
                                        retryCount = 0;
                                        stateCode = 1;
                                    } else {
                                        stateCode = 0;
                                    }
                                }
                            }
                        } else if (tabIndex == 5) {
                            int stateCode2 = 0;
                            // The prison list is maintained only while resourceCosts has entries.
                            // Otherwise the tab has no rows, and only up and down do anything.
                            if (resourceCosts != null && resourceCosts.length > 0) {
                                // Costs are reloaded every frame. The list is rebuilt only when
                                // the row count changes; the old index is clamped into range, and
                                // entry[4] is restored only when that index still fits.
                                resourceCosts = ItemTable.loadCosts(fiefId, 1);
                                if (resourceCosts.length != SelectList.getSlotCount("prison")) {
                                    int idx = SelectList.getIndex("prison");
                                    short cachexx = SelectList.getEntry("prison")[4];
                                    SelectList.removeList("prison");
                                    // Row height is twice nextValue() but at least 60. A value of
                                    // 25 gives 50, which is raised to 60.
                                    hitX = 2 * Graphics2.nextValue();
                                    if (hitX < 60) {
                                        hitX = 60;
                                    }
                                    int result = SelectList.addList("prison",
                                            new short[]{contentRect[0], contentRect[1], contentRect[2],
                                                    (short) (contentRect[3] - 5)});
                                    if (result == 0) {
                                        for (int k = 0; k < resourceCosts.length; k++) {
                                            SelectList.appendSlot("prison", hitX);
                                        }
                                    }
                                    if (idx < 0) {
                                        SelectList.setIndex("prison", 0);
                                    } else if (idx >= SelectList.getSlotCount("prison")) {
                                        SelectList.setIndex("prison",
                                                SelectList.getSlotCount("prison") - 1);
                                    } else {
                                        SelectList.setIndex("prison", idx);
                                        SelectList.getEntry("prison")[4] = cachexx;
                                    }
                                }
                                cityCount = SelectList.handleInput("prison", 3);
                                if (cityCount == -1) {
                                    stateCode2 = 2;
                                } else if (cityCount == SelectList.getSlotCount("prison")) {
                                    stateCode2 = 3;
                                } else if (cityCount >= 10000) {
                                    cityCount -= 10000;
                                    showGarrison();
                                    stateCode2 = 0;
                                } else if (cityCount <= -100) {
                                    cityCount = -cityCount - 100;
                                    stateCode2 = 1;
                                }
                                stateCode = stateCode2;
                            } else {
                                if (Input.isKey(2)) {
                                    stateCode2 = 3;
                                } else if (Input.isKey(1)) {
                                    stateCode2 = 2;
                                }
                                stateCode = stateCode2;
                            }
                        } else if (tabIndex == 6) {
                            stateCode = updateExtraTab();
                        }
                        // Leaving the content at the bottom, tab 4 focuses the page button (3)
                        // because its cancel button is ignored.
                        if (stateCode == 1) {
                            subState = 1;
                        } else if (stateCode == 2) {
                            subState = 0;
                        } else if (stateCode == 3) {
                            if (tabIndex == 4) {
                                subState = 3;
                            } else {
                                subState = 2;
                            }
                        }
                    } else {
                        setTab(fTabVal);
                    }
                }
            }
            // Activates the focused button, through state 2 from TipPanel or the fire key. 0 opens
            // the list (state 1) and 1 runs the tab's own action. 2 opens the garrison on tab 2,
            // does nothing on tab 4 and opens the scene download otherwise. 3 leaves the menu and
            // 4 opens the tab-5 dialog.
            if (resul == 2 || flag) {
                if (subState == 0) {
                    loaded = true;
                    setListType(0, 0);
                    state = 1;
                    Input.consumeKey();
                    return;
                } else if (subState == 1) {
                    if (tabIndex == 0) {
                        handleAction();
                        return;
                    } else if (tabIndex == 1) {
                        enterCityMode();
                        return;
                    } else if (tabIndex == 2) {
                        GeneralPanel.recruit();
                        return;
                    } else if (tabIndex == 3) {
                        enterSoldierSelection();
                        return;
                    } else if (tabIndex == 4) {
                        handleWoundScreen();
                        return;
                    } else if (tabIndex == 5) {
                        showGarrison();
                        return;
                    } else if (tabIndex == 6) {
                        loaded = true;
                        handleClick();
                        return;
                    }
                } else if (subState == 2) {
                    if (tabIndex == 2) {
                        state = 9;
                        GarrisonPanel.open(fiefId);
                        return;
                    } else if (tabIndex == 4) {
                        return;
                    }
                    // Platform type 3 cannot open the scene and only gets a notice.
                    int platform = Platform.getPlatformType();
                    if (platform == 3) {
                        TipPanel.showConfirm("当前版本客户端不能进行封地场景体验，请您下载豪华版或者标准版进行体验！");
                        return;
                    }
                    SceneDownloader.setPendingRewardId(fiefId);
                    SceneDownloader.open(0);
                    return;
                } else if (subState == 3) {
                    subState = 3;
                    Input.consumeKey();
                    CacheReset.reset();
                    ButtonDrawer.clearButtons();
                    GameState.restoreScene();
                    return;
                } else if (subState == 4 && tabIndex == 5) {
                    loaded = true;
                    // The dialog text arrives from a request. Until responseTexts[3] is filled, a
                    // press only sends the request, and a later press opens the dialog. Once
                    // non-null, responseTexts needs at least four entries.
                    if (DialogPanel.responseTexts == null || DialogPanel.responseTexts[3] == null) {
                        TipPanel.showNotice("数据请求中。请稍候。。。");
                        DialogPanel.requestUseItem((byte) 3);
                        return;
                    }
                    state = 10;
                    DialogPanel.showDialog(DialogPanel.responseTexts[3], (short) 2592, null);
                    return;
                }
            }
        } else
        if (state == 1) {
            int userChoice;
            // handleListInput() returns 0 when the list closes and 1 when an entry is picked. Any
            // other value keeps the list open.
            if ((userChoice = handleListInput()) != 0) {
                if (userChoice == 1) {
                    // The tab index is read before reset() and reapplied after setCityId(), so the
                    // picked city opens on the tab that was showing.
                    int ret = TabBar.getIndex("fTab");
                    reset();
                    setCityId(cityCosts[scrollOffset]);
                    setTab(ret);
                }
                return;
            }
            state = 0;
            return;
        } else
        if (state == 2) {
            int _r;
            panel: {
                if (panelMode == 0) {
                    if (hasBuildings <= 0 && focusIndex == 1) {
                        Input.isKey(1);
                    }
                    if (Input.isKey(131072)) {
                        TipPanel.markActive();
                        focusIndex = 1;
                        Input.consumeKey();
                    } else if (Input.isKey(262144)) {
                        TipPanel.markActive();
                        focusIndex = 2;
                        Input.consumeKey();
                    }
                    // Focus 0 is the name field, 1 confirm and 2 back. As with SelectList,
                    // activation returns index + 100 and a tap returns -(index + 100).
                    focusIndex = TipPanel.navigateSelection(focusIndex, mapLayers, mapLayerBack, 0, 0, 3);
                    // The name is reread from the text input every frame, so a rename sends
                    // whatever was typed last.
                    currentMapName = Input.readText("changename");
                    if (focusIndex >= 100) {
                        focusIndex -= 100;
                        if (focusIndex == 0 && hasBuildings > 0) {
                            Input.openTextInput("changename", "新名字", currentMapName, 0, 3, 10,
                                    0, false);
                            _r = -1;
                        } else if (focusIndex == 1) {
                            // Without buildings, rename is not offered. Confirm opens the city
                            // screen with (11, 4623) in panelMode 2 instead.
                            if (hasBuildings > 0) {
                                if (currentMapName != null && !currentMapName.equals("")) {
                                    PacketBuilder.begin("fiefReName");
                                    PacketBuilder.putLong("fiefReName", fiefId);
                                    PacketBuilder.putString("fiefReName", currentMapName);
                                    byte[] message = PacketBuilder.build("fiefReName");
                                    PacketBuilder.end("fiefReName");
                                    NetworkSender.send((short) 4623, message);
                                    TipPanel.showNotice("封地改名");
                                } else {
                                    TipPanel.showConfirm("名字不能为空");
                                }
                            } else {
                                openCity(11, 4623);
                                panelMode = 2;
                            }
                            _r = -1;
                        } else if (focusIndex == 2) {
                            _r = 0;
                        } else {
                            _r = -1;
                        }
                    } else {
                        if (focusIndex <= -100) {
                            focusIndex = -focusIndex - 100;
                        }
                        _r = -1;
                    }
                } else if (panelMode == 2) {
                    // pollRecruitChoice() returns 1 when confirmed and 0 when closed. Anything
                    // else means still open.
                    int resul = pollRecruitChoice();
                    if (resul == 1) {
                        // columnIndex picks what the confirm leads to: 4626 a fief move, 4623 the
                        // rename and 4614 the increase panel.
                        if (columnIndex == 4626) {
                            // A value of 8 moves to a city chosen from a paged list. A value of 6
                            // sends the move at once, with mode 0 and no target.
                            if (cursorSpriteIds[cursorRow] == 8) {
                                panelMode = 8;
                                hasFiefTabs = false;
                                TipPanel.showNotice("获取城池列表");
                                requestCityPage(1);
                                hasFiefTabs = true;
                                int city = cityIds2 != null ? cityIds2.length : 0;
                                int fw = 40 + 2 * scaleUnit;
                                int fh = TipPanel.getFrameWidth(8);
                                // frameWidth is the gap left after three buttons of width fw. With
                                // a 220 dialog and fw 50 it is (220 - 10 - 150 - 30) / 3 = 10.
                                int frameWidth = (TipPanel.dialogWidth - 10 - fw * 3 - 30) / 3;
                                // All buttons sit on the bottom row, 5 pixels above the dialog
                                // edge. confirmRect is at the right and closes the panel. Previous
                                // and next page (cursor 1 and 2) sit at the left, and the
                                // page-number button (cursor 3) follows after a gap of frameWidth.
                                confirmRect = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - fw - 5,
                                        TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                if (hasFiefTabs) {
                                    buildButtonBounds = new int[]{TipPanel.dialogX + 5,
                                            TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                    demolishButtonBounds = new int[]{TipPanel.dialogX + 5 + fw,
                                            TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                    inheritButtonBounds = new int[]{TipPanel.dialogX + 5 + fw * 2 + frameWidth,
                                            TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                }
                                SelectList.removeList("itemlist");
                                // A 60-pixel header row holds the city-name input and its confirm
                                // button. The list starts below it and ends above the bottom
                                // buttons.
                                rowHeight2 = 60;
                                int[] ids = new int[]{-1, 2570};
                                String[] buTonTypes = new String[]{"selectimput", "selectsure"};
                                CacheReset.setFlag("itemlist", true);
                                CacheReset.clear("itemlist");
                                ButtonDrawer.drawButton(buTonTypes[0], (TipPanel.dialogWidth - 5) * 3 / 5, fontHeight);
                                int i = 1;
                                ButtonDrawer.drawButtonWithText(buTonTypes[i], 8, ids[i], ids[i], "", buttonWidth);
                                CacheReset.placeEntry("itemlist", buTonTypes[0], TipPanel.dialogX + 10,
                                        TipPanel.contentY + 5 + (rowHeight2 - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight);
                                CacheReset.placeEntry("itemlist", buTonTypes[1], TipPanel.dialogX + TipPanel.dialogWidth - 10 - buttonWidth,
                                        TipPanel.contentY + 5 + rowHeight2 - 3 - buttonHeight - 3);
                                // With contentY 40, footerY 300 and fh 20, the list starts at y
                                // 105 and is 300 - 15 - 20 - 60 = 205 high.
                                int idx = SelectList.addList("itemlist",
                                        new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + rowHeight2 + 5),
                                                (short) (TipPanel.dialogWidth - 10), (short) (TipPanel.footerY - 15 - fh - rowHeight2)});
                                if (idx == 0) {
                                    // city was taken from cityIds2 right after requestCityPage(1).
                                    // A null array gives an empty list.
                                    for (int j = 0; j < city; j++) {
                                        SelectList.appendSlot("itemlist", rowHeight2);
                                    }
                                }
                                SelectList.setIndex("itemlist", 0);
                                scrollOffset = 0;
                                cursor = 0;
                            } else if (cursorSpriteIds[cursorRow] == 6) {
                                TipPanel.showNotice("封地迁封。");
                                sendFiefMove(fiefId, cursorSpriteIds[cursorRow], 0, -1L, null);
                            }
                            _r = -1;
                        } else if (columnIndex == 4623) {
                            panelMode = 0;
                            handleRename();
                            _r = -1;
                        } else if (columnIndex == 4614) {
                            panelMode = 4;
                            initIncreaseMode();
                            _r = -1;
                        } else {
                            // currentMap 4 marks a city screen opened from the increase panel (set
                            // in panelMode 4), so closing it returns there instead of leaving.
                            if (currentMap == 4) {
                                currentMap = -1;
                                panelMode = 4;
                                initIncreaseMode();
                                _r = -1;
                            } else {
                                _r = 0;
                            }
                        }
                    } else if (resul == 0) {
                        if (currentMap == 4) {
                            currentMap = -1;
                            panelMode = 4;
                            initIncreaseMode();
                            _r = -1;
                        } else {
                            _r = 0;
                        }
                    } else {
                        _r = -1;
                    }
                } else if (panelMode == 4) {
                    String key = "fiefstate";
                    int left = TipPanel.contentY + 10 + lineHeight; // 行起始Y
                    int buttonX = TipPanel.dialogX + panelWidth - buttonWidth; // 按钮左X

                    // Row 0 is the type value, rows 1..listCount are the item values, and the
                    // alternates follow. The cache row has one more entry after these, index idx +
                    // 1, which closes the panel.
                    int idx = CityUtil.getListCount() + CityUtil.getExtraCount();
                    long[] values = new long[idx + 1];
                    values[0] = CityUtil.getTypeValue(cityIndex, 0);
                    for (int j = 0; j < CityUtil.getListCount(); j++) {
                        values[j + 1] = CityUtil.getItemValue(cityIndex, j);
                    }
                    for (int k = 0; k < CityUtil.getListCount(); k++) {
                        values[1 + CityUtil.getListCount() + k] = CityUtil.getItemAlt(cityIndex, k);
                    }
                    // Rows with a positive value are drawn tall (2 * lineHeight - 6) with icon
                    // 2579. Other rows are one line high with icon 2566.
                    for (int i3 = 0; i3 <= idx; i3++) {
                        if (values[i3] > 0) {
                            ButtonDrawer.drawButtonIcon("increaseopen" + i3, 2579, 2579);
                            SelectList.replaceSlot(key, i3, 2 * lineHeight - 6);
                        } else {
                            ButtonDrawer.drawButtonIcon("increaseopen" + i3, 2566, 2566);
                            SelectList.replaceSlot(key, i3, lineHeight);
                        }
                    }
                    // Key 262144 selects the last entry of the row.
                    if (Input.isKey(262144)) {
                        TipPanel.markActive();
                        CacheReset.writeCount("fiefstate", CacheReset.readCount("fiefstate") - 1);
                        Input.consumeKey();
                    }
                    String buf = CacheReset.readString("fiefstate", 3);
                    byte cachex = CacheReset.readByte("fiefstate");
                    if (buf.endsWith("2")) {
                        if (cachex == idx + 1) {
                            Input.consumeKey();
                            CacheReset.setFlag("fiefstate", true);
                            _r = 0;
                            break panel;
                        }
                        state = 2;
                        currentMap = 4;
                        panelMode = 2;
                        // Entry 0 opens the type with (9, 4614). Entries 1..listCount open item
                        // cachex - 1, and later entries open extra cachex - 1 - listCount. With
                        // listCount 3, entry 5 opens extra 1.
                        if (cachex == 0) {
                            openCity(9, 4614);
                        } else if (cachex - 1 < CityUtil.getListCount()) {
                            openCity(CityUtil.getItemId(cachex - 1), 4612);
                        } else {
                            openCity(CityUtil.getExtraId(cachex - 1 - CityUtil.getListCount()), 4610);
                        }
                    }
                    // Only entries 0..idx sync the list selection, because the close entry has no
                    // list row.
                    if (cachex <= idx) {
                        SelectList.setIndex(key, cachex);
                    }
                    SelectList.handleInput(key, 2);
                    // Icons are repositioned every frame from the slot offsets so they follow the
                    // list as it scrolls.
                    for (int i3 = 0; i3 <= idx; i3++) {
                        CacheReset.placeLabel(key, "increaseopen" + i3, buttonX, left + SelectList.getSlotOffset(key, i3));
                    }
                    _r = -1;
                } else if (panelMode == 5) {
                    int resul = handleListInput();
                    if (resul == 0) {
                        _r = 0;
                    } else {
                        if (resul == 1) {
                            TipPanel.showDialog(("您确定迁封到‘" + cityNames[scrollOffset] + "’吗？"), 0);
                            panelMode = 7;
                        }
                        _r = -1;
                    }
                } else if (panelMode == 6) {
                    // checkTimeout() returns 0 on confirm and 1 on cancel. Any other value means
                    // the dialog is still up.
                    int resul = TipPanel.checkTimeout();
                    if (resul == 0) {
                        PacketBuilder.begin("fiefRemove");
                        PacketBuilder.putLong("fiefRemove", fiefId);
                        byte[] message = PacketBuilder.build("fiefRemove");
                        PacketBuilder.end("fiefRemove");
                        NetworkSender.send((short) 4627, message);
                        TipPanel.showNotice("放弃封地");
                        state = 0;
                    } else if (resul == 1) {
                        state = 0;
                    }
                    _r = -1;
                } else if (panelMode == 7) {
                    int resul = TipPanel.checkTimeout();
                    if (resul == 0) {
                        TipPanel.showNotice("封地迁封。");
                        // cursor 0 moves to the city picked from the list, by id and name. cursor
                        // 5 sends the typed name with id -1.
                        if (cursor == 0) {
                            sendFiefMove(fiefId, cursorSpriteIds[cursorRow], 1, cityIds2[scrollOffset],
                                    cityNames[scrollOffset]);
                        } else if (cursor == 5) {
                            sendFiefMove(fiefId, cursorSpriteIds[cursorRow], 1, -1L, cityName);
                        }
                    } else if (resul == 1) {
                        // Cancelling returns to the city list rather than closing.
                        panelMode = 8;
                    }
                    _r = -1;
                } else if (panelMode == 8) {
                    // cursor 0 is the city list, 1 previous page, 2 next page, 3 page-number
                    // input, 4 the right-hand button that closes the panel, and 5 the name row
                    // above the list.
                    int pick = 0;
                    int listResult;
                    moveList: {
                        cityList: {
                            int resul;
                            if ((resul = TipPanel.getActiveState()) == 0) {
                                if (Input.isKeyInRect(1, confirmRect[0],
                                        confirmRect[1], confirmRect[2], confirmRect[3])) {
                                    cursor = 4;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    break cityList;
                                }
                                if (Input.isKey(262144)) {
                                    cursor = 4;
                                    TipPanel.markActive();
                                    Input.consumeKey();
                                    break cityList;
                                }
                                if (hasFiefTabs) {
                                    if (Input.isKeyInRect(1, buildButtonBounds[0],
                                            buildButtonBounds[1], buildButtonBounds[2], buildButtonBounds[3])) {
                                        cursor = 1;
                                        TipPanel.markActive();
                                        Input.consumeKey();
                                        break cityList;
                                    }
                                    if (Input.isKeyInRect(1, demolishButtonBounds[0],
                                            demolishButtonBounds[1], demolishButtonBounds[2], demolishButtonBounds[3])) {
                                        cursor = 2;
                                        TipPanel.markActive();
                                        Input.consumeKey();
                                        break cityList;
                                    }
                                    if (Input.isKeyInRect(1, inheritButtonBounds[0],
                                            inheritButtonBounds[1], inheritButtonBounds[2], inheritButtonBounds[3])) {
                                        cursor = 3;
                                        TipPanel.markActive();
                                        Input.consumeKey();
                                        break cityList;
                                    }
                                }
                                // Without page buttons, up returns straight to the list. Down
                                // stops at 4.
                                if (cursor != 0 && cursor != 5) {
                                    if (Input.isKey(1)) {
                                        if (hasFiefTabs) {
                                            cursor--;
                                        } else {
                                            cursor = 0;
                                        }
                                    } else if (Input.isKey(65536)) {
                                        pick = 1;
                                    } else if (Input.isKey(2) && hasFiefTabs && cursor < 4) {
                                        cursor++;
                                    }
                                    Input.clearHold();
                                }
                                scrollOffset = SelectList.handleInput("itemlist", (cursor == 0 ? 3 : 2));
                                if (SelectList.getSlotCount("itemlist") != 0) {
                                    if (scrollOffset >= 10000) {
                                        scrollOffset -= 10000;
                                        cursor = 0;
                                        pick = 1;
                                    } else if (scrollOffset == SelectList.getSlotCount("itemlist")) {
                                        scrollOffset = SelectList.getSlotCount("itemlist") - 1;
                                        if (hasFiefTabs) {
                                            cursor = 1;
                                        } else {
                                            cursor = 4;
                                        }
                                    } else if (scrollOffset == -1) {
                                        cursor = 5;
                                        CacheReset.writeCount("itemlist", 1);
                                        Input.consumeKey();
                                    } else if (scrollOffset <= -100) {
                                        scrollOffset = -scrollOffset - 100;
                                        cursor = 0;
                                        break cityList;
                                    }
                                } else {
                                    if (cursor == 0) {
                                        cursor = 4;
                                    }
                                }
                                // An empty read doesn't overwrite cityName, so the last typed name
                                // is kept.
                                String name = Input.readText(cityNameInput);
                                if (!name.equals("")) {
                                    cityName = name;
                                }
                                // On the name row, up at entry 0 is swallowed, and down from entry
                                // 1 returns to the list.
                                if (cursor == 5 && CacheReset.readByte("itemlist") == 0 && Input.isKey(1)) {
                                    Input.consumeKey();
                                } else if (cursor == 5 && CacheReset.readByte("itemlist") == 1 && Input.isKey(2)) {
                                    cursor = 0;
                                    Input.consumeKey();
                                }
                                String buf = CacheReset.readString("itemlist", (cursor == 5 ? 3 : 2));
                                if (buf.endsWith("2")) {
                                    cursor = 5;
                                    pick = 1;
                                } else {
                                    if (buf.endsWith("1")) {
                                        cursor = 5;
                                    }
                                }
                            }
                            int refreshPage = 0;
                            int pg = 1;
                            String pageText;
                            // A typed page is applied only if it is valid, differs from the
                            // current page and lies within 1..maxPage. With maxPage 5, an entry of
                            // 7 is cleared and ignored.
                            if (!(pageText = Input.readText("compage")).equals("") && DeviceInfo.isValidPage(pageText)
                                    && !pageText.equals(currentCount + "")) {
                                pg = DeviceInfo.parsePage(pageText);
                                Input.clearText("compage");
                                if (pg >= 1 && pg <= maxPage) {
                                    refreshPage = 1;
                                }
                            }
                            if (pick != 0 || resul == 2) {
                                if (cursor == 4) {
                                    Input.consumeKey();
                                    listResult = 0;
                                    break moveList;
                                }
                                if (cursor == 5) {
                                    // Entry 0 opens the name input. Entry 1 checks that the name
                                    // is 1 to 10 characters before asking for confirmation.
                                    if (CacheReset.readByte("itemlist") == 0) {
                                        Input.openTextInput(cityNameInput, "输入城池名字", cityName, 0, 1,
                                                10, 3, true);
                                    } else if (CacheReset.readByte("itemlist") == 1) {
                                        if (cityName.length() == 0) {
                                            TipPanel.showConfirm("请输入城池名称！");
                                        } else if (cityName.length() > 10) {
                                            TipPanel.showConfirm("非法输入，请重输！");
                                        } else {
                                            TipPanel.showDialog(("您确定迁封到‘" + cityName + "’吗？"), 0);
                                            panelMode = 7;
                                        }
                                    }
                                }
                                // While dirty is set, list picks and page buttons are not acted
                                // on.
                                if (dirty) {
                                    break cityList;
                                }
                                if (cursor == 0) {
                                    Input.consumeKey();
                                    listResult = 1;
                                    break moveList;
                                }
                                if (hasFiefTabs) {
                                    if (cursor == 1) {
                                        // Paging stops at page 1 and at maxPage without sending a
                                        // request.
                                        if (currentCount <= 1) {
                                            listResult = -1;
                                            break moveList;
                                        }
                                        currentCount--;
                                        refreshPage = 1;
                                        pg = currentCount;
                                    } else if (cursor == 2) {
                                        if (currentCount >= maxPage) {
                                            listResult = -1;
                                            break moveList;
                                        }
                                        currentCount++;
                                        refreshPage = 1;
                                        pg = currentCount;
                                    } else if (cursor == 3) {
                                        Input.openTextInput("compage", "请输入页码",
                                                currentCount + "", 0, 1, 5,
                                                1, false);
                                        break cityList;
                                    }
                                }
                                Input.consumeKey();
                            }
                            // At most one page request per frame, whether from a typed page or a
                            // page button.
                            if (refreshPage != 0) {
                                TipPanel.showNotice("获取迁封城池列表");
                                requestCityPage(pg);
                            }
                        }
                        listResult = -1;
                    }
                    if (listResult == 0) {
                        _r = 0;
                    } else {
                        if (listResult == 1) {
                            TipPanel.showDialog(("您确定迁封到‘" + cityNames[scrollOffset] + "’吗？"), 0);
                            panelMode = 7;
                        }
                        _r = -1;
                    }
                } else {
                    _r = -1;
                }
            }
            // 0 closes the panel, returns to the overview and rebuilds its layout.
            if (_r == 0) {
                state = 0;
                initLayout();
                return;
            }
        } else if (state == 3) {
            if (runAction() == 0) {
                state = 0;
                refreshBuildTab();
                return;
            }
        } else if (state == 4) {
            if (GeneralPanel.processState() == 0 || GeneralPanel.consumePendingFlag()) {
                state = 0;
                if (GeneralPanel.pendingAction != 0) {
                    Input.consumeKey();
                    // The selection is saved before showGeneralPanel() rebuilds the list and put
                    // back afterwards.
                    int idx = SelectList.getIndex(GeneralPanel.tabName);
                    GeneralPanel.showGeneralPanel(GeneralPanel.mode);
                    GeneralPanel.selectedIndex = idx;
                    if (SelectList.getSlotCount(GeneralPanel.tabName) >= idx) {
                        SelectList.setIndex(GeneralPanel.tabName, idx);
                        return;
                    } else {
                        SelectList.setIndex(GeneralPanel.tabName, SelectList.getSlotCount(GeneralPanel.tabName));
                        return;
                    }
                }
            }
        } else if (state == 5) {
            // buildSubMode 6 is the unit panel, and 8 is the amount input it opens on result 3.
            // Cancelling the amount reopens the unit panel for the same pendingCode.
            if (buildSubMode == 6) {
                int panelResult;
                if ((panelResult = pollUnitPanel()) != 0) {
                    if (panelResult == 3) {
                        showAmountInput(1, pendingCode);
                        buildSubMode = 8;
                    }
                    return;
                }
                state = 0;
            } else if (buildSubMode == 8) {
                int panelResult;
                if ((panelResult = pollAmountInput()) == 1) {
                    state = 0;
                    return;
                }
                if (panelResult == 0) {
                    buildSubMode = 6;
                    setupUnitPanel(pendingCode, 1);
                }
            }
            return;
        } else if (state == 6) {
            if (updateState() == 0) {
                state = 0;
                return;
            }
        } else if (state == 7) {
            int resulxx;
            // healState 6 is the wound menu, 2 amount input, 8 cost choice after
            // sendCurePreInfo(), 1 gold confirmation, 9 dismiss confirmation and 4 help text.
            // resulxx 0 ends the flow.
            if (healState == 2) {
                int amountResult;
                if ((amountResult = pollAmountInput()) == 0) {
                    resulxx = 0;
                } else {
                    if (amountResult == 1) {
                        // The chosen amount is read from buildTimeSlot.
                        healCount = buildTimeSlot;
                        sendCurePreInfo(fiefId, healIndex, healCount);
                        healState = 8;
                        showShellText(0, ("现有铜钱:" + Wallet.getCopper() + "\n" +
                                "现有黄金:" + GoldAccount.getGold() + "\n" +
                                "治疗消耗请求中....."));
                    }
                    resulxx = -1;
                }
            } else if (healState == 4) {
                if (handleInput() == 0) {
                    resulxx = 0;
                } else {
                    resulxx = -1;
                }
            } else if (healState == 6) {
                String key = "woundpop";
                String buf = CacheReset.readString(key, 3);
                if (buf.endsWith("2")) {
                    byte pouseIndex = CacheReset.readByte(key);
                    // Entry 0 heals the full count from getHealCost(), 1 chooses an amount, 2
                    // dismisses this troop type, 3 closes and 4 shows help.
                    if (pouseIndex == 0) {
                        healState = 8;
                        healCount = CityUtil.getHealCost(cityIndex, healIndex);
                        sendCurePreInfo(fiefId, healIndex, healCount);
                        showShellText(0, ("现有铜钱:" + Wallet.getCopper() + "\n" +
                                "现有黄金:" + GoldAccount.getGold() + "\n" +
                                "治疗消耗请求中....."));
                        CacheReset.setFlag(key, true);
                        resulxx = -1;
                    } else if (pouseIndex == 1) {
                        showAmountInput(3, responseBytes[woundIndex]);
                        healState = 2;
                        resulxx = -1;
                    } else if (pouseIndex == 2) {
                        dismissMode = 0;
                        TipPanel.showDialog("您确定遣散" + TroopTypes.getName(responseBytes[woundIndex]) + "吗?", 0);
                        healState = 9;
                        CacheReset.setFlag(key, true);
                        resulxx = -1;
                    } else if (pouseIndex == 3) {
                        CacheReset.setFlag(key, true);
                        resulxx = 0;
                    } else {
                        if (pouseIndex == 4) {
                            healState = 4;
                            setWindow(1, "战斗中损失的军队,有部分幸存下来成为伤兵.花费一定的铜钱,伤兵可恢复健康,立即归队.没有及时治疗的伤兵,部分会自动恢复,部分会逐渐死亡.",
                                    (short) 2776);
                        }
                        resulxx = -1;
                    }
                } else {
                    resulxx = -1;
                }
            } else if (healState == 8) {
                String key = "healSoldier";
                if (Input.isKey(131072)) {
                    TipPanel.markActive();
                    // Key 131072 selects the first entry and 262144 the last.
                    CacheReset.writeCount(key, 0);
                    Input.consumeKey();
                } else if (Input.isKey(262144)) {
                    TipPanel.markActive();
                    CacheReset.writeCount(key, CacheReset.readCount(key) - 1);
                    Input.consumeKey();
                }
                String buf = CacheReset.readString(key, 3);
                if (buf.endsWith("2")) {
                    byte pouseIndex = CacheReset.readByte(key);
                    // Entry 0 pays in copper (last argument 0). Entry 1 pays in gold (1) after a
                    // confirmation. Entry 2 closes.
                    if (pouseIndex == 0) {
                        CacheReset.setFlag(key, true);
                        sendGeneralWithSoldier(fiefId, healType, healIndex, healCount, 0);
                        TipPanel.showNotice("治愈伤兵");
                        resulxx = 0;
                    } else if (pouseIndex == 1) {
                        // Gold must be strictly greater than cityLastTime to reach the gold
                        // confirmation.
                        if (GoldAccount.getGold() > cityLastTime) {
                            healState = 1;
                            TipPanel.showDialog("确定使用黄金治愈吗?", 0);
                        } else {
                            Toast.show(GameState.getState(), "黄金不足");
                        }
                        resulxx = -1;
                    } else if (pouseIndex == 2) {
                        CacheReset.setFlag(key, true);
                        resulxx = 0;
                    } else {
                        resulxx = -1;
                    }
                } else {
                    resulxx = -1;
                }
            } else if (healState == 1) {
                int pe = TipPanel.checkTimeout();
                if (pe == 0) {
                    CacheReset.setFlag("healSoldier", true);
                    sendGeneralWithSoldier(fiefId, healType, healIndex, healCount, 1);
                    TipPanel.showNotice("治愈伤兵");
                    resulxx = 0;
                } else {
                    if (pe == 1) {
                        // Declining the gold confirmation returns to the cost choice instead of
                        // closing.
                        healState = 8;
                    }
                    resulxx = -1;
                }
            } else if (healState == 9) {
                int pe = TipPanel.checkTimeout();
                if (pe == 0) {
                    // dismissMode 1 sends -1 to dismiss every type, and 0 sends only the selected
                    // troop type. This method only ever sets 0.
                    if (dismissMode == 1) {
                        sendGeneralOrder(fiefId, 1, -1);
                    } else if (dismissMode == 0) {
                        sendGeneralOrder(fiefId, 0, responseBytes[woundIndex]);
                    }
                    TipPanel.showNotice("遣散伤兵");
                    resulxx = 0;
                } else if (pe == 1) {
                    resulxx = 0;
                } else {
                    resulxx = -1;
                }
            } else {
                resulxx = -1;
            }
            if (resulxx == 0) {
                state = 0;
                // The wound list selection is saved before resetWoundState() and restored only
                // while still in range. Row 0 is never restored explicitly.
                int idx = SelectList.getIndex("woundlist");
                resetWoundState();
                if (idx > 0 && idx < SelectList.getSlotCount("woundlist")) {
                    SelectList.setIndex("woundlist", idx);
                }
                return;
            }
        } else if (state == 8) {
            int detail;
            if ((detail = GeneralPanel.updateSubPanel()) == 0) {
                state = 0;
            }
            return;
        } else if (state == 9) {
            // GarrisonPanel.update() stays negative while the panel is open.
            if (GarrisonPanel.update() >= 0) {
                state = 0;
                GeneralPanel.showGeneralPanel(GeneralPanel.mode);
                return;
            }
        } else if (state == 10) {
            // updateDialog() returns 0 once the dialog has closed.
            int changeMapOrder = DialogPanel.updateDialog();
            if (changeMapOrder == 0) {
                state = 0;
            }
        }
    }
}
