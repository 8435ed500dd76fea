package unnamed;

public final class CityPanel {
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    /**
     * The multiplication comes before the integer division so small screens keep precision. Width
     * 240 gives 5 and width 480 gives 10, so buttonSize is 50 or 60.
     */
    private static int unitSize = 5 * screenWidth / 240;
    private static int buttonSize = 40 + 2 * unitSize;
    private static int lineHeight = Graphics2.getFontHeight();
    private static boolean needsRedraw = false;
    static boolean actionDone = false;
    static int mode2;
    private static short[] bankKeysA;
    private static short[] bankKeysB;
    private static short[] listBounds;
    private static short[] scrollBounds;
    private static int pageIndex;
    private static int page;
    private static int dropCount = 0;
    private static int sortMode;
    private static byte mode;
    private static int[] itemBounds;
    private static int[] itemBoundsLeft;
    private static int[] bagKeys;
    private static int[] bagKeysAlt;
    private static int itemCursor = 0;
    private static int selectedRow = 0;
    private static int rowHeight2;
    private static long[] cityIds;
    static byte panelMode;
    private static int contentHeight;
    private static int headerHeight = 32;
    private static int itemStart;
    private static int totalMoney;
    private static int totalCount;
    static long cityId;
    static int lastIndex;
    private static long[] cityEntries;
    static boolean busy;
    static boolean busy2;
    private static String citySayKey = "Infopanel_CitySay";
    private static int pageIndex2;
    static String statusText = "";
    static int counter;
    private static int tabIndex;
    private static byte menuCode;
    private static int activeTimerCount;
    private static int currentRoleIndex;
    private static byte pendingMode;
    private static byte actionType;
    private static int bagTab;
    private static String detailText;
    private static boolean hasBagTab;
    private static boolean autoFocus = true;
    private static boolean hasDiscard;
    private static int[] discardKeys;
    private static String lookKey = "infopanel_look";
    private static int highlightFlag;
    private static String equipKey = "equiment";
    static byte infoState;
    public static long resultValue;
    private static boolean cancelLock = false;
    static int equipUnit;
    private static long[] bagIds;
    private static long[] cardItemsB;
    private static int bagIndex;
    private static int cursor;
    private static int[] bottomRect;
    private static int[] slot0Rect;
    private static int[] slot1Rect;
    private static int[] slot2Rect;
    private static int[] okRect;
    private static int[] cancelRect;
    private static short[] cachedShorts;
    private static byte[] cachedBytes;
    private static String[] cachedStrings;
    private static long[] cachedLongs;
    private static String[] popupNames;
    static boolean listReady;
    static long[] cachedItems;

    public static void render() {
        // The dimming layer is painted once after handleSelection sets the flag. The flag is
        // cleared first, so later frames skip it until it is set again.
        if (needsRedraw) {
            needsRedraw = false;
            Graphics2.fillTranslucent(1714690, 80, 0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }
        if (mode2 == 0) {
            Background.drawImage(1622, (screenWidth - Background.getImageWidth(1622, 0)) / 2, (screenHeight - Background.getImageHeight(1622, 0)) / 2, 0);
            TipPanel.drawPanel(1, 0, 0, screenWidth, screenHeight);
            TipPanel.drawPanel(6, bankKeysB[0], bankKeysA[1] + 8, bankKeysB[2], listBounds[1] - bankKeysA[1]);
            TabStrip.draw("role");
            String label = AllyStore.getName();
            String levelText = "" + AllyStore.getLevel();
            if (page == 0) {
                drawInfoPage();
            } else if (page == 1) {
                drawTrends();
            } else if (page == 2) {
                drawRoleList();
            } else if (page == 3) {
                drawTreasureList();
            } else if (page == 4) {
                drawEquipPanel();
            }
            if (page == 3) {
                TipPanel.drawLabel(new StringBuffer().append("背包上限: ").append(ItemTable2.getItems().length + InventoryData.getExtraCount()).append("/").append(ItemTable2.getCapacity()).toString(), bankKeysB[0] + 2, bankKeysA[1] + 10, 8321219, 0, 0);
            } else if (page == 4) {
                TipPanel.drawLabel(new StringBuffer().append("背包上限: ").append(ItemTable2.getItems().length + InventoryData.getExtraCount()).append("/").append(ItemTable2.getCapacity()).toString(), bankKeysB[0] + 2, bankKeysA[1] + 10, 8321219, 0, 0);
            } else if (page == 2) {
                TipPanel.drawLabel(new StringBuffer().append("君主状态: ").append(activeTimerCount).append("/9").toString(), bankKeysB[0] + 2, bankKeysA[1] + 10, 8321219, 0, 0);
            } else {
                int stateIndex = 0;
                if (AchievementScreen.titleIds != null) {
                    stateIndex = (int) AchievementScreen.getTitleIndex(AchievementScreen.currentTitleId);
                }
                TipPanel.drawText(label, bankKeysB[0] + 2, bankKeysA[1] + 10, 0, 8321219);
                TipPanel.drawText(AchievementScreen.titleData != null && !AchievementScreen.currentTitleName.equals("\u65e0") && !AchievementScreen.currentTitleName.equals("") ? new StringBuffer().append("<").append(AchievementScreen.currentTitleName).append(">").toString() : "", bankKeysB[0] + 2 + Graphics2.stringWidth(label), bankKeysA[1] + 10, 0, AchievementScreen.titleColors[stateIndex <= 0 ? 0 : stateIndex - 1]);
                // The level text starts after the combined width of the name and the bracketed
                // title. It rebuilds the same title string as the line above, so the two
                // conditions must stay identical.
                TipPanel.drawText(new StringBuffer().append("(").append(levelText).append("级)").toString(), bankKeysB[0] + 2 + Graphics2.stringWidth(new StringBuffer().append(label).append(AchievementScreen.titleData != null && !AchievementScreen.currentTitleName.equals("\u65e0") && !AchievementScreen.currentTitleName.equals("") ? new StringBuffer().append("<").append(AchievementScreen.currentTitleName).append(">").toString() : "").toString()), bankKeysA[1] + 10, 0, 8321219);
            }
            // The button is drawn as selected while pageIndex is 1.
            TipPanel.drawButton(scrollBounds[0], scrollBounds[1], 8, 40 + 2 * unitSize, 2547, pageIndex == 1);
        } else if (mode2 == 2) {
            if (mode == 0) {
                if (panelMode == 0) {
                    drawItemList2();
                } else if (panelMode == 11) {
                    BuildMenu.drawMenu();
                } else if (panelMode == 102) {
                    drawFiefInfo();
                } else if (panelMode == 103) {
                    BuildMenu.drawMenu();
                } else if (panelMode == 104) {
                    DialogPanel.draw();
                }
            } else if (mode != 0) {
                if (mode == 4) {
                    if (CityUtil.getCities().length != 1) {
                        BuildMenu.drawSelectList();
                    }
                } else if (mode == 2) {
                    if (panelMode == 2) {
                        GarrisonPanel.drawList();
                    } else if (panelMode == 3) {
                        TipPanel.drawDialog();
                    } else if (panelMode == 5) {
                        GarrisonPanel.drawList();
                    }
                } else if (mode == 6) {
                    drawCityList();
                } else if (mode == 1) {
                    RankScreen.draw();
                }
            }
        } else if (mode2 == 4) {
            if (menuCode == 0) {
                drawModeButtons(0);
            } else if (menuCode == 2) {
                drawModeButtons(2);
            } else if (menuCode == 4) {
                drawModeButtons(4);
            } else if (menuCode == 6) {
                drawModeButtons(6);
            } else if (menuCode == 8) {
                drawModeButtons(8);
            } else if (menuCode == 10) {
                drawModeButtons(10);
            } else if (menuCode == 12) {
                drawModeButtons(12);
            } else if (menuCode != 14) {
                if (menuCode == 16) {
                    if (CityUtil.getCities().length != 1) {
                        BuildMenu.drawSelectList();
                    }
                } else if (menuCode != 22 && menuCode == 28) {
                    BuildMenu.drawSummary();
                }
            }
        } else if (mode2 == 6) {
            if (pendingMode == 0) {
                TipPanel.drawPanel(4, UiLayout.getBounds("statepop")[0] - 10, UiLayout.getBounds("statepop")[1] - 10, UiLayout.getBounds("statepop")[2] + 20, UiLayout.getBounds("statepop")[3] + 20);
                UiLayout.drawButtons("statepop", true, false);
            } else if (pendingMode == 1) {
                BuildMenu.drawMenu();
            } else if (pendingMode == 111) {
                BuildMenu.drawMenu();
            } else if (pendingMode == 112) {
                TipPanel.drawDialog();
            } else if (pendingMode == 113) {
                // The popup text is chosen by the name at currentRoleIndex. Two names share id
                // 3302, and any other name falls back to 2659.
                if (popupNames[currentRoleIndex].equals("师徒加成")) {
                    NationPanel.showInfo(null, (short) 3301);
                } else if (popupNames[currentRoleIndex].equals("新手保护")) {
                    NationPanel.showInfo(null, (short) 3302);
                } else if (popupNames[currentRoleIndex].equals("王者之师")) {
                    NationPanel.showInfo(null, (short) 3302);
                } else {
                    NationPanel.showInfo(null, (short) 2659);
                }
            }
        } else if (mode2 == 8) {
            if (actionType == 0) {
                drawTreasurePanel();
            } else if (actionType == 1) {
                TipPanel.drawPanel(4, UiLayout.getBounds("treasurepop")[0] - 10, UiLayout.getBounds("treasurepop")[1] - 10, UiLayout.getBounds("treasurepop")[2] + 20, UiLayout.getBounds("treasurepop")[3] + 20);
                UiLayout.drawButtons("treasurepop", true, false);
            } else if (actionType == 2) {
                int left = TipPanel.dialogX + 5;
                drawHeaderText((short) 2933);
                int boxX = TipPanel.dialogX + 5;
                // The box starts below the header image, offset by half of a quarter of the dialog
                // height plus one button height.
                int boxY = TipPanel.dialogY + 10 + Background.getImageHeight(2933, 0) + (TipPanel.dialogHeight / 4 + TipPanel.getButtonHeight(9)) / 2;
                TipPanel.drawPanel(5, boxX, boxY, DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX), DeviceInfo.getScreenHeight() / 2);
                TipPanel.drawButton(bagKeys[0], bagKeys[1], 8, bagKeys[2], 2547, bagTab == 0);
                if (hasDiscard) {
                    TipPanel.drawButton(discardKeys[0], discardKeys[1], 8, discardKeys[2], 2865, bagTab == 2);
                }
                if (hasBagTab && autoFocus) {
                    TipPanel.drawButton(bagKeysAlt[0], bagKeysAlt[1], 8, bagKeysAlt[2], highlightFlag == 1 ? 2899 : 2566, bagTab == 1);
                }
                short textHeight = ScrollBar.getBounds(lookKey)[5];
                // The first position is moved up by element 5 of the scroll state. The second
                // position stays at the box origin.
                TipPanel.drawScrollText(detailText, boxX + 5, boxY + 5 - textHeight, boxX + 5, boxY + 5, (DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX)) - 10, (DeviceInfo.getScreenHeight() / 2) - 15, 16777215, 0);
                ScrollBar.draw(lookKey, (left + DeviceInfo.getScreenWidth()) - 10 - (2 * TipPanel.dialogX) - 8 + 3, boxY + 3, (DeviceInfo.getScreenHeight() / 2) - 4);
            } else if (actionType == 3) {
                TipPanel.drawDialog();
            } else if (actionType == 4) {
                TipPanel.drawDialog();
            } else if (actionType == 5) {
                drawConfirmDialog();
            } else if (actionType == 7) {
                drawConfirmDialog();
            } else if (actionType == 6) {
                drawConfirmDialog();
            } else if (actionType == 8) {
                MallScreen.draw();
            } else if (actionType == 10) {
                Recharge.draw();
            } else if (actionType == 11) {
                GeneralPanel.drawPage(1);
                if (TipPanel.dialogVisible) {
                    Graphics2.fillTranslucent(1714690, 80, 0, 0, screenWidth, screenHeight);
                    TipPanel.drawDialog();
                }
            }
        } else if (mode2 == 10) {
            if (infoState == 0) {
                drawItemList();
            } else if (infoState == 1) {
                GeneralPanel.drawSelect();
            } else if (infoState == 3) {
                drawHeaderText((short) 2933);
                int left = TipPanel.dialogX + 5;
                int top = TipPanel.dialogY + 10 + Background.getImageHeight(2933, 0) + ((TipPanel.dialogHeight / 4) + TipPanel.getButtonHeight(9)) / 2;
                int slotIndex = 0;
                long entryCode;
                if (cancelLock) {
                    // With the lock set, the entry comes from the equipped list and then the
                    // stored list, read as one sequence through the equipKey selection. Otherwise
                    // it comes from bagIds and then cardItemsB, through bagIndex. With three
                    // equipped entries, selection 4 reads stored index 1.
                    if (ListStore.getSelected(equipKey) < InventoryData.getEquipped().length) {
                        entryCode = InventoryData.getEquipped()[ListStore.getSelected(equipKey)];
                    } else {
                        int subIndex = ListStore.getSelected(equipKey) - InventoryData.getEquipped().length;
                        entryCode = InventoryData.getStored()[subIndex];
                    }
                } else if (bagIndex < bagIds.length) {
                    entryCode = bagIds[bagIndex];
                } else {
                    int subIndex = bagIndex - bagIds.length;
                    entryCode = cardItemsB[subIndex];
                }
                int colorIndex;
                // The quality is clamped to 0..qualityLevels.length-1 before it picks a color. The
                // modulo on the four-entry color array below keeps any larger level in range, so
                // level 5 takes the second color.
                if ((colorIndex = InventoryData.getQuality(entryCode)) < 0) {
                    colorIndex = 0;
                }
                if (colorIndex >= InventoryData.qualityLevels.length) {
                    colorIndex = InventoryData.qualityLevels.length - 1;
                }
                int[] colors = {14013395, 2342629, 2420745, 16776960};
                TipPanel.drawPanel(5, left, top, DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX), DeviceInfo.getScreenHeight() / 2);
                TipPanel.drawScrollText(detailText, left + 5, top + 5, left + 5, top + 5, (DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX)) - 10, (DeviceInfo.getScreenHeight() / 2) - 15, colors[colorIndex % 4], 0);
                TipPanel.drawButton(bottomRect[0], bottomRect[1], 8, bottomRect[2], 2547, cursor == 2);
                TipPanel.drawButton(slot1Rect[0], slot1Rect[1], 8, slot1Rect[2], 2655, cursor == 1);
                // Only entries from the first sequence get the two extra buttons on slot2 and
                // slot0. Entries from the second sequence get a single different button on slot0.
                // The cursor values 0..3 must stay matched to these buttons.
                if (cancelLock) {
                    if (ListStore.getSelected(equipKey) < InventoryData.getEquipped().length) {
                        TipPanel.drawButton(slot2Rect[0], slot2Rect[1], 8, slot2Rect[2], 2865, cursor == 3);
                        TipPanel.drawButton(slot0Rect[0], slot0Rect[1], 8, slot0Rect[2], 2918, cursor == 0);
                    } else {
                        TipPanel.drawButton(slot0Rect[0], slot0Rect[1], 8, slot0Rect[2], 3304, cursor == 0);
                    }
                } else if (bagIndex < bagIds.length) {
                    TipPanel.drawButton(slot2Rect[0], slot2Rect[1], 8, slot2Rect[2], 2865, cursor == 3);
                    TipPanel.drawButton(slot0Rect[0], slot0Rect[1], 8, slot0Rect[2], 2918, cursor == 0);
                } else {
                    TipPanel.drawButton(slot0Rect[0], slot0Rect[1], 8, slot0Rect[2], 3304, cursor == 0);
                }
            } else if (infoState == 4) {
                BuildMenu.drawSelectList();
            } else if (infoState == 6) {
                drawHeaderText((short) 2933);
                int left = TipPanel.dialogX + 5;
                int top = TipPanel.dialogY + 10 + Background.getImageHeight(2933, 0) + ((TipPanel.dialogHeight / 4) + TipPanel.getButtonHeight(9)) / 2;
                TipPanel.drawPanel(5, left, top, DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX), DeviceInfo.getScreenHeight() / 2);
                TipPanel.drawText("", left, top, 0, 16777215);
                Graphics2.drawWrappedText(detailText, left + 5, top + 5, left + 5, top + 5, (DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX)) - 10, (DeviceInfo.getScreenHeight() / 2) - 15);
                TipPanel.drawButton(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2547, cursor == 1);
                TipPanel.drawButton(okRect[0], okRect[1], 8, okRect[2], 2856, cursor == 0);
            } else if (infoState == 7) {
                GeneralPanel.draw();
            } else if (infoState == 8) {
                TipPanel.drawDialog();
            } else if (infoState == 9) {
                TipPanel.drawDialog();
            } else if (infoState == 10) {
                TipPanel.drawDialog();
            } else if (infoState == 12) {
                Recharge.draw();
            }
        } else if (mode2 == 12) {
            GarrisonPanel.draw();
        }
        // In mode2 2 the dialog is drawn without the dimming layer and the method ends here. Every
        // other mode dims the whole screen first.
        if (TipPanel.dialogVisible) {
            if (mode2 == 2) {
                TipPanel.drawDialog();
                return;
            }
            Graphics2.fillTranslucent(1714690, 80, 0, 0, screenWidth, screenHeight);
            TipPanel.drawDialog();
        }
    }

    /**
     * The cached arrays are dropped together with the shared stores, so the next open has to build
     * them again.
     */
    public static void release() {
        ListStore.clear();
        UiLayout.clear();
        ButtonFactory.clear();
        ScrollBar.clear();
        TabStrip.clear();
        cachedItems = null;
        cachedShorts = null;
        cachedBytes = null;
        cachedStrings = null;
        cachedLongs = null;
    }

    /**
     * Setting page to -1 makes no page branch in render match until page is assigned again. The
     * requested tab goes to the strip.
     */
    public static void setPage(int newPage) {
        page = -1;
        TabStrip.select("role", newPage);
    }

    public static void initLayout2() {
        int titleH = Background.getImageHeight(1876, 0);
        int height = screenHeight;
        int width;
        // The panel is never narrower than 240. On a screen 220 wide the panel is 240 and its x
        // becomes -10, so it overhangs both edges.
        if ((width = screenWidth - 20) < 240) {
            width = 240;
        }
        // The outer rect fills the full screen height, so its y is always 0.
        bankKeysA = new short[] {(short) ((screenWidth - width) / 2), (short) ((screenHeight - height) / 2), (short) width, (short) height};
        // The inner rect is inset 10 on each side, 35 from the top and 35 from the bottom.
        bankKeysB = new short[] {(short) (bankKeysA[0] + 10), (short) (bankKeysA[1] + 35), (short) (bankKeysA[2] - 20), (short) (bankKeysA[3] - 70)};
        // The list area starts below the title image and keeps a further 5 pixel margin on each
        // side.
        listBounds = new short[] {(short) (bankKeysB[0] + 5), (short) (bankKeysB[1] + titleH + 5), (short) (bankKeysB[2] - 10), (short) ((bankKeysB[3] - titleH) - 10)};
        listBounds = new short[] {(short) (bankKeysB[0] + 5), (short) (bankKeysB[1] + titleH + 5), (short) (bankKeysB[2] - 10), (short) ((bankKeysB[3] - titleH) - 10)};
        dropCount = AllyStore.getResourcePoints();
        String listName = "info";
        String[] rowNames = {"inforank", "infoCheckAchi", "infoCheckAchiName", "infocheck1", "infocheck2", "infocheck3", "infoaccess", "infomana"};
        short[][] rowIcons = {{2891, 2891}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2823, 2823}};
        int iconSize = TipPanel.getButtonHeight(8);
        int rowOffset = 40 + 2 * unitSize;
        ListStore.reset("info");
        // Rows are added only when setBounds returns 0. The 11 rows must match the 11 labels and
        // values in drawInfoPage, which indexes both arrays by row.
        if (ListStore.setBounds("info", new short[] {listBounds[0], listBounds[1], listBounds[2], listBounds[3]}) == 0) {
            for (int row = 0; row < 11; row++) {
                ListStore.addRow("info", iconSize + 6);
            }
        }
        ButtonFactory.clear();
        for (int row = 0; row < rowNames.length; row++) {
            if (row == 0) {
                ButtonFactory.create(rowNames[row], 8, rowIcons[row][0], rowIcons[row][1], "", rowOffset);
            } else {
                ButtonFactory.create(rowNames[row], 8, rowIcons[row][0], rowIcons[row][1], "", rowOffset);
            }
        }
        // the buttons sit beside the list rows, starting at the fifth row
        if (UiLayout.getCount(listName) == 0) {
            for (int row = 0; row < rowNames.length; row++) {
                UiLayout.addButton(listName, rowNames[row], listBounds[0] + listBounds[2] - 10 - rowOffset, ListStore.getRowY("info", row + 4) + listBounds[1]);
            }
        }
        // The selection starts on row 1, not row 0.
        ListStore.setSelected(listName, 1);
    }

    private static void handleSelection() {
        int choice;
        // Choices 1 and 2 leave through a state switch and return before needsRedraw is set.
        // Choices 3 to 5, and anything above 10, return without changing the panel.
        if ((choice = ListStore.getSelected("info")) == 0) {
            mode2 = 2;
            mode = 1;
            RankScreen.open();
        } else {
            if (choice == 1) {
                GameState.switchState(66);
                AchievementScreen.setScrollIndex(0);
                AchievementScreen.setCategory(0);
                return;
            }
            if (choice == 2) {
                GameState.switchState(66);
                AchievementScreen.setCategory(1);
                AchievementScreen.setScrollIndex(0);
                return;
            }
            if (choice == 6) {
                mode2 = 2;
                mode = 0;
                initItemList(1);
            } else if (choice == 7) {
                mode2 = 2;
                mode = 0;
                initItemList(2);
            } else if (choice == 8) {
                mode2 = 2;
                mode = 2;
                panelMode = 2;
                GarrisonPanel.open();
            } else if (choice == 9) {
                mode2 = 2;
                mode = 4;
                BuildMenu.openList(0, 0);
            } else {
                if (choice != 10) {
                    return;
                }
                mode2 = 2;
                mode = 6;
                busy = false;
                CityScreen.alpha = 100;
                CityScreen.pendingAction2 = 100;
                int spare = 0;
                int availableCount = 0;
                int length = ConnectionCheck.getIds().length;
                for (int index = 0; index < length; index++) {
                    long entryId;
                    // The same keys are walked twice. The first pass only counts, so cityEntries
                    // can be sized exactly before the second pass fills it. Both passes index
                    // getKeys and getIds with the same index, bounded by getIds().length, so the
                    // two arrays must stay parallel.
                    if (ConnectionCheck.isActive(entryId = ConnectionCheck.getKeys()[index])) {
                        availableCount++;
                    }
                }
                // With no active entry, the panel shows a scrolling text view with one button
                // instead of the city list.
                if (availableCount == 0) {
                    panelMode = 7;
                    ScrollBar.reset(citySayKey);
                    int buttonW = 40 + 2 * unitSize;
                    int footerH = TipPanel.getButtonHeight(8);
                    int top = TipPanel.dialogY + 10 + Background.getImageHeight(2933, 0);
                    int listTop = (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - footerH - 20 - top;
                    bagKeys = new int[] {(TipPanel.dialogX + TipPanel.dialogWidth) - buttonW - 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - footerH, buttonW, footerH};
                    bagTab = 0;
                    short[] bounds = {(short) (TipPanel.dialogX + 5), (short) (top + 5), (short) (DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX)), (short) listTop};
                    ScrollBar.setBounds(citySayKey, bounds);
                    int lineCount = TipPanel.countLines(citySayText, DeviceInfo.getScreenWidth() - 10);
                    ScrollBar.setContentSize(citySayKey, bounds[2], lineCount);
                } else {
                    cityEntries = new long[availableCount];
                    int found = 0;
                    for (int index = 0; index < length; index++) {
                        long entryId;
                        if (ConnectionCheck.isActive(entryId = ConnectionCheck.getKeys()[index])) {
                            cityEntries[found] = ConnectionCheck.getIds()[index];
                            found++;
                        }
                    }
                    panelMode = 6;
                    pageIndex2 = 0;
                    initCityList();
                }
            }
        }
        // Only choices that open a sub-panel reach this line and trigger the one-time dimming in
        // render.
        needsRedraw = true;
    }

    private static void drawInfoPage() {
        ListStore.drawScrollBar("info", listBounds[0] + listBounds[2] - 5, listBounds[1], listBounds[3]);
        // The caller's clip is saved here and restored at the end, since the rows are clipped to
        // the list area.
        int[] savedClip = Graphics2.getClip();
        Graphics2.setClip(listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
        short panelX = listBounds[0];
        short panelY = listBounds[1];
        int textWidth = listBounds[2] - 10 - (40 + 2 * unitSize);
        // The row height is the list's height value divided by its row count, less 3 for a gap
        // between row panels. For example, 330 over 11 rows gives 27.
        int rowHeight = ListStore.getState("info")[5] / ListStore.getRowCount("info") - 3;
        short scrollY = ListStore.getState("info")[4];
        int selected = ListStore.getSelected("info");
        Object placeholderA = null;
        Object placeholderB = null;
        String fiefSummary;
        if (AchievementScreen.achievements == null) {
            fiefSummary = "0/0";
        } else {
            fiefSummary = new StringBuffer().append("").append(AchievementScreen.achievedCount).append("/").append(AchievementScreen.achievementTotal).toString();
        }
        String cityText;
        if (AchievementScreen.titleData == null) {
            cityText = "0/0";
        } else {
            cityText = new StringBuffer().append("").append(AchievementScreen.titleIds.length).append("/").append(AchievementScreen.titleTotal).toString();
        }
        String[] labels = {"\u58f0\u671b:", "\u6210\u5c31:", "\u79f0\u53f7:", "\u94dc\u94b1:", "\u7cae\u98df:", "\u4eba\u53e3:", "\u4ea7\u94b1:", "\u4ea7\u7cae:", "\u8d44\u6e90\u70b9:", "\u5c01\u5730:", "\u57ce\u6c60:"};
        String[] values = {new StringBuffer().append("").append(AllyStore.getPrestige()).toString(), fiefSummary, cityText, new StringBuffer().append("").append(AllyStore.getCopper()).toString(), new StringBuffer().append("").append(AllyStore.getGrain()).toString(), new StringBuffer().append("").append(AllyStore.getPopulation()).append("/").append(AllyStore.getMaxPopulation()).toString(), new StringBuffer().append("").append(AllyStore.getCopperRate()).append("/\u65f6").toString(), new StringBuffer().append("").append(AllyStore.getGrainRate()).append("/\u65f6").toString(), new StringBuffer().append("").append(AllyStore.getResourcePoints()).append("/").append(AllyStore.getMaxResourcePoints()).toString(), new StringBuffer().append("").append(CityUtil.getCities().length).append("/").append(AllyStore.getMaxFiefs()).toString(), new StringBuffer().append("").append(ConnectionCheck.getCities().length).toString()};
        for (int row = 0; row < ListStore.getRowCount("info"); row++) {
            int rowY;
            // only rows at least partly inside the visible area are drawn
            if ((rowY = ListStore.getRowY("info", row)) - scrollY <= listBounds[3] && rowY - scrollY + rowHeight > 0) {
                TipPanel.drawPanel(5, panelX, (panelY + rowY) - scrollY, textWidth, rowHeight);
                int highlight = pageIndex == 0 && selected == row ? 1 : 0;
                TipPanel.drawText(labels[row], panelX + 5, (panelY + rowY - scrollY) + ((rowHeight - lineHeight) / 2), 0, highlight != 0 ? 16383799 : 8321219);
                TipPanel.drawText(values[row], panelX + 5 + Graphics2.stringWidth(labels[row]), (panelY + rowY - scrollY) + ((rowHeight - lineHeight) / 2), 0, highlight != 0 ? 16383799 : 8321219);
            }
        }
        // The side buttons react only while the list has focus and the selected row is 0 to 2 or 6
        // and above. Those are the rows handleSelection acts on besides returning.
        UiLayout.drawButtons("info", (selected >= 6 || selected <= 2) && pageIndex == 0, false);
        Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    private static void initItemList(int startPage) {
        panelMode = 0;
        int cursorA = startPage;
        int ownerA = startPage;
        totalMoney = 0;
        totalCount = 0;
        itemStart = ownerA;
        int startIndex = 0;
        int length = (cityIds = CityUtil.getCities()).length;
        int panelW = 40 + 2 * unitSize;
        int footerH = TipPanel.getButtonHeight(8);
        int headerH;
        // The content offset is the header image height plus the fixed 32-pixel header.
        contentHeight = (headerH = Background.getImageHeight(2468, 0)) + headerHeight;
        // The right button sits 5 pixels inside the dialog's right edge. The left one sits 5
        // pixels inside its left edge, and both sit 2 pixels above the bottom.
        itemBounds = new int[] {(TipPanel.dialogX + TipPanel.dialogWidth) - panelW - 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - footerH, panelW, footerH};
        itemBoundsLeft = new int[] {TipPanel.dialogX + 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - footerH, panelW, footerH};
        ListStore.reset("itemlists");
        // The row height is three lines of text, but never below 60. A 16-pixel font gives 48, so
        // 60 is used.
        if ((rowHeight2 = 3 * Graphics2.getFontHeight()) < 60) {
            rowHeight2 = 60;
        }
        if (ListStore.setBounds("itemlists", new short[] {(short) (TipPanel.dialogX + 5), (short) ((TipPanel.frameY + contentHeight) + 5), (short) (TipPanel.dialogWidth - 15), (short) (((TipPanel.frameHeight - 15) - footerH - headerH) - 25 - 15)}) == 0) {
            // The money and count totals are summed only while rows are being added. When
            // setBounds returns non-zero, both totals stay at 0.
            for (int index = 0; index < length; index++) {
                int cityKey = CityUtil.indexOf(cityIds[index]);
                totalMoney += CityUtil.getMoney(cityKey);
                totalCount += CityUtil.getCount(cityKey);
                ListStore.addRow("itemlists", rowHeight2);
            }
        }
        // The selection, the selected row and the item cursor all restart at the first city on
        // every open.
        ListStore.setSelected("itemlists", 0);
        selectedRow = 0;
        itemCursor = 0;
    }

}
