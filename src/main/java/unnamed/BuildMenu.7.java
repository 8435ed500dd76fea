package unnamed;

// Idle-soldier, garrison and wound-list panels and the garrison expel flow.
public final class BuildMenu {
    public static int state;

    private static int screenWidth = Screen.width();

    private static int screenHeight = Screen.height();

    private static int lineHeight = Canvas2.fontHeight();

    /**
     * This uses integer maths: a width of 240 gives 5, 320 gives 6 and 480 gives 10.
     */
    private static int scale = 5 * BuildMenu.screenWidth / 240;

    static int panelWidth = 0;

    static int panelHeight = 0;

    static int listHeight = 0;

    private static int buttonHeight = Painter.dip(8);

    private static int buttonWidth = 40 + 2 * BuildMenu.scale;

    private static int wideButtonWidth = 60 + 2 * BuildMenu.scale;

    static boolean loaded = false;

    static long fiefId = -1L;

    private static int cityIndex;

    static short[] buildQueueData;

    static short[] panelRect;

    static short[] contentRect;

    static int subState;

    private static int[] bottomRectD;

    private static int currentMap = -1;

    private static String currentMapName = "";

    static final int KEY_CODE = ImageDrawer.height(1876, 0);

    private static int effectId;

    private static int buildSubMode;

    private static int effectCount;

    private static byte effectMode;

    private static int[] effectTimes;

    private static int[] effectVolumes;

    static short buildCost;

    private static int netState;

    private static byte expelKind;

    private static long netStartTime;

    private static String netUrl;

    private static long startTimeA;

    private static long checkPlayerId;

    private static byte expelOrigin;

    private static int retryCount;

    private static byte[] responseBytes;

    static long[] resourceCosts;

    static long[] cityCosts;

    static long[] timeCosts;

    static int scrollOffset = 0;

    static boolean dirty = false;

    static int cursor = 0;

    static int colIndex;

    public static long copperCost;

    public static int cursorX;

    public static int garrisonCapacity;

    public static int bonusValue;

    public static long[] fiefIds;

    public static int[] cityLevels;

    public static String[] fiefNames;

    public static byte[] bufferA;

    public static byte[] bufferB;

    public static int[] fiefCounts;

    public static long[] cityTimers;

    public static String[] cityLabels;

    private static void syncIdleSoldierList() {
        // Rebuilds only when the number of army types changed. Selection and scroll (slot 4) are
        // saved first and restored afterwards, so a refresh does not jump the view.
        if (ListStore.count("idlesoldier") == ArmyCounts.getArmyTypes(cityIndex).length) {
            return;
        }
        int selected = ListStore.getIndex("idlesoldier");
        short scroll = ListStore.getSlots("idlesoldier")[4];
        ListStore.clear("idlesoldier");
        if (ListStore.create("idlesoldier", new short[] { contentRect[0], contentRect[1], (short) (contentRect[2] - 15), (short) (contentRect[3] - 5) }) == 0) {
            for (int index = 0; index < ArmyCounts.getArmyTypes(cityIndex).length; index++) {
                ListStore.add("idlesoldier", 60);
            }
        }
        // If the list shrank below the old selection, the last row is selected; a negative
        // selection is kept as is.
        if (selected >= 0 && selected >= ListStore.count("idlesoldier")) {
            ListStore.setIndex("idlesoldier", ListStore.count("idlesoldier") - 1);
        } else {
            ListStore.setIndex("idlesoldier", selected);
        }
        ListStore.getSlots("idlesoldier")[4] = scroll;
    }

    private static void enterSoldierSelection() {
        state = 5;
        ButtonFactory.clear();
        UiLayout.clear();
        state = 5;
        buildSubMode = 6;
        setupUnitPanel(ArmyCounts.getArmyTypes(cityIndex)[effectId], 1);
        loaded = true;
    }

    private static void drawIdleSoldiers() {
        int left = contentRect[0] + 5;
        short top = contentRect[1];
        int count;
        if ((count = ListStore.count("idlesoldier")) <= 0) {
            Painter.drawFrame(5, left, top, contentRect[2] - 10, contentRect[3]);
            Painter.drawMessage("该封地没有闲兵!", left + 5, top + 10, 8321219, 0, 0);
            return;
        }
        ListStore.setBounds("idlesoldier", contentRect[0] + contentRect[2] - 5, contentRect[1] + 5, ListStore.getSlots("idlesoldier")[3]);
        // Each row gets an equal share of slot 5 less a 3 pixel gap, so 189 with 3 rows gives 60.
        int rowHeight = ListStore.getSlots("idlesoldier")[5] / count - 3;
        short rowWidth = ListStore.getSlots("idlesoldier")[2];
        short scroll = ListStore.getSlots("idlesoldier")[4];
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(left - 5, top, contentRect[2], contentRect[3] - 5);
        int originY = top - scroll;

        for (int row = 0; row < count; row++) {
            int rowY;
            // Only rows overlapping the visible band from 0 to contentRect[3] - 5 after scrolling
            // are drawn.
            if ((rowY = ListStore.getValue("idlesoldier", row)) - scroll < contentRect[3] - 5 && rowY - scroll + rowHeight > 0) {
                Painter.drawFrame(5, left, originY + rowY, rowWidth, rowHeight);
                if (row == effectId && subState == 1) {
                    Painter.drawFrame(3, left - 2, originY - 3 + rowY, rowWidth + 4, rowHeight + 6);
                }

                byte type;
                short icon;
                int iconHeight = ImageDrawer.height(icon = Painter.iconId(ArmyTypeName.getIconId(type = ArmyCounts.getArmyTypes(cityIndex)[row]), 0), 0);
                int iconWidth = ImageDrawer.width(icon, 0);
                ImageDrawer.draw(icon, left + 5, originY + (rowHeight - iconHeight) / 2 + rowY, 0);
                Painter.drawText(new StringBuffer().append(ArmyTypeName.getName(type)).append("(数量").append(ArmyCounts.getArmyCount(cityIndex, type)).append(")").toString(), left + iconWidth + 10, originY + rowY, 0, 13421772);
                int stat1 = ArmyTypeName.getStat1(type);
                int stat2 = ArmyTypeName.getStat2(type);
                int stat3 = ArmyTypeName.getStat3(type);
                int stat4 = ArmyTypeName.getStat4(type);
                int stat5 = ArmyTypeName.getStat5(type);
                int stat6 = ArmyTypeName.getStat6(type);
                int statX = left + 10 + iconWidth;
                int statY = originY + 20 + rowY;
                int statIconWidth = ImageDrawer.width(2007, 0);
                int statIconHeight = ImageDrawer.height(2007, 0);
                // Each stat column is one icon plus the width of "100", so values of up to three
                // digits keep the columns apart. The second stat line sits 16 pixels lower.
                // iconOffset centres each icon on a text line.
                int numberWidth = Canvas2.textWidth("100");
                int iconOffset = (lineHeight - statIconHeight) / 2;
                ImageDrawer.draw(2009, statX, statY + iconOffset, 0);
                Painter.drawText(new StringBuffer().append(stat1).append("").toString(), statX + statIconWidth, statY, 0, 3328089);
                ImageDrawer.draw(2016, statX + statIconWidth + numberWidth, statY + iconOffset, 0);
                Painter.drawText(new StringBuffer().append(stat2).append("").toString(), statX + statIconWidth * 2 + numberWidth, statY, 0, 3328089);
                ImageDrawer.draw(2007, statX + 2 * (statIconWidth + numberWidth), statY + iconOffset, 0);
                Painter.drawText(new StringBuffer().append(stat3).append("").toString(), statX + statIconWidth * 3 + numberWidth * 2, statY, 0, 3328089);
                statY += 16;
                ImageDrawer.draw(2011, statX, statY + iconOffset, 0);
                Painter.drawText(new StringBuffer().append(stat4).append("").toString(), statX + statIconWidth, statY, 0, 3328089);
                ImageDrawer.draw(2015, statX + statIconWidth + numberWidth, statY + iconOffset, 0);
                Painter.drawText(new StringBuffer().append(stat5).append("").toString(), statX + statIconWidth * 2 + numberWidth, statY, 0, 3328089);
                ImageDrawer.draw(2008, statX + 2 * (statIconWidth + numberWidth), statY + iconOffset, 0);
                Painter.drawText(new StringBuffer().append(stat6).append("").toString(), statX + statIconWidth * 3 + numberWidth * 2, statY, 0, 3328089);
            }
        }

        // The caller's clip is put back because it was narrowed to the list area above.
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    static void initLayout(int mode) {
        ActionSender.viewMode = (byte) mode;
        int frameHeight = screenHeight;
        int frameWidth;
        // The frame is the screen width less a 10 pixel margin each side, never under 240. A 320
        // wide screen gives a 300 frame at x 10, and a 250 wide screen gives 240 at x 5.
        if ((frameWidth = screenWidth - 20) < 240) {
            frameWidth = 240;
        }

        buildQueueData = new short[] { (short) ((screenWidth - frameWidth) / 2), (short) ((screenHeight - frameHeight) / 2), (short) frameWidth, (short) frameHeight };
        panelRect = new short[] { (short) (buildQueueData[0] + 10), (short) (buildQueueData[1] + 35), (short) (buildQueueData[2] - 20), (short) (buildQueueData[3] - 70) };
        // The content area insets the panel by 5, and also by KEY_CODE at the top; panelWidth is
        // its width less 10. panelHeight fits two text lines with 3 pixels of padding each.
        panelWidth = (contentRect = new short[] { (short) (panelRect[0] + 5), (short) (panelRect[1] + KEY_CODE + 5), (short) (panelRect[2] - 10),
                (short) (panelRect[3] - KEY_CODE - 10) })[2] - 10;
        panelHeight = 2 * (Canvas2.fontHeight() + 3);
        int headerHeight = Painter.dip(8);
        // What remains of the content height after two header strips, the summary panel and 15
        // pixels of spacing.
        listHeight = contentRect[3] - headerHeight * 2 - panelHeight - 15;
        ListStore.clear("garrison");
        // The list top must equal the clip top set in drawGarrison (contentRect[1] + 2 *
        // buttonHeight + panelHeight + 12), or rows are drawn outside the clipped band.
        short[] listRect = new short[] { (short) (contentRect[0] + 5), (short) (contentRect[1] + 2 * buttonHeight + panelHeight + 5 + 5 + 2), (short) (panelWidth - 15), (short) listHeight };
        buildCost = 60;
        // buildCost doubles as the garrison row height. drawGarrison reads it back and places
        // three text lines at 0, 20 and 40 inside it. Rank 5 accounts get no rows.
        if (ListStore.create("garrison", listRect) == 0 && fiefIds != null && Account.getRank() != 5) {
            for (int index = 0; index < fiefIds.length; index++) {
                ListStore.add("garrison", buildCost);
            }
        }

        int tabHeight = Painter.dip(8);
        // effectTimes and effectVolumes are the [x, y, width, height] rects of the two buttons.
        // The first sits in the top-right of the content area and the second is right-aligned
        // under the summary panel. handleClick hit-tests them and drawGarrison draws them.
        effectTimes = new int[] { contentRect[0] + contentRect[2] - (40 + 2 * scale) - 5, contentRect[1] + 5, 40 + 2 * scale, tabHeight };
        effectVolumes = new int[] { contentRect[0] + contentRect[2] - (50 + 2 * scale) - 5, contentRect[1] + panelHeight + headerHeight + 10, 50 + 2 * scale, tabHeight };
        // effectMode tracks focus. 0 and 1 are the two buttons, 2 is a garrison row, and
        // showExpelMenu sets 3 so nothing in the panel shows as focused.
        effectMode = 0;
    }

    /**
     * Returns 1 when a tap or focus change was consumed, and 2 when back is pressed with focus on
     * the first button. It returns 3 when focus tries to move past the list, including into an
     * empty one, and 0 otherwise.
     */
    static int handleClick() {
        boolean confirmPressed = false;
        if (InputState.inRect(1, effectTimes[0], effectTimes[1], effectTimes[2], effectTimes[3])) {
            effectMode = 0;
            Painter.reset();
            InputState.consume();
            return 1;
        }
        if (InputState.inRect(1, effectVolumes[0], effectVolumes[1], effectVolumes[2], effectVolumes[3])) {
            effectMode = 1;
            Painter.reset();
            InputState.consume();
            return 1;
        }
        if (effectMode != 2) {
            if (InputState.isPressed(2)) {
                InputState.consume();
                // Moving down into an empty list is undone, so focus stays on the second button.
                if (++effectMode == 2 && ListStore.count("garrison") == 0) {
                    --effectMode;
                    return 3;
                }
            } else if (InputState.isPressed(1)) {
                InputState.consume();
                if (effectMode > 0) {
                    --effectMode;
                } else if (effectMode == 0) {
                    return 2;
                }
            } else if (InputState.isPressed(65536)) {
                InputState.consume();
                confirmPressed = true;
            }
        }

        if (ListStore.count("garrison") > 0) {
            // handleInput packs its result into one int. -1 means focus left the top of the list,
            // and a value equal to the row count means it left the bottom. 10000 plus a row index
            // means that row was activated, and -(100 plus index) means the row only took focus.
            // For example 10003 activates row 3 and -102 focuses row 2.
            if ((effectCount = ListStore.handleInput("garrison", 3)) == -1) {
                effectMode = 1;
            } else {
                if (effectCount == ListStore.count("garrison")) {
                    return 3;
                }
                if (effectCount >= 10000) {
                    effectCount -= 10000;
                    effectMode = 2;
                    activateSelection();
                } else if (effectCount <= -100) {
                    effectCount = -effectCount - 100;
                    effectMode = 2;
                    return 1;
                }
            }
        }

        if (confirmPressed) {
            loaded = true;
            activateSelection();
        }

        return 0;
    }

    static void activateSelection() {
        if (Account.getRank() == 5) {
            Painter.showNotice("游民无法进行此操作！");
            return;
        }
        // Opens the detail panel. netState 0 makes updateState wait on the ActionSender result.
        if (effectMode == 0) {
            if (ActionSender.viewMode == 0) {
                state = 6;
                ActionSender.setCurrentFief(fiefId);
                ActionSender.openPanel(null, 6, fiefId, ArmyCounts.getCityName(ArmyCounts.getCityId(fiefId)));
            } else {
                CityPageData.currentCityId = CityPageData.selectedCityId;
                ActionSender.reset();
                ActionSender.openPanel(null, 5, CityPageData.cityId, CityData.getCityTitle(CityPageData.cityId));
            }

            netState = 0;
            return;
        }
        if (effectMode == 1) {
            int rankLevel;
            int requiredRank;
            // The city's level decides which official rank may view its garrison.
            if ((rankLevel = CityData.getRankLevel(CityPageData.cityId)) != 2 && rankLevel != 3) {
                if (rankLevel != 4 && rankLevel != 5) {
                    if (rankLevel != 6 && rankLevel != 7) {
                        if (rankLevel == 8) {
                            requiredRank = 5;
                        } else {
                            // Levels outside 2 to 8 require their own value as the score, so a
                            // level above 8 asks for more than the highest score of 5.
                            requiredRank = rankLevel;
                        }
                    } else {
                        requiredRank = 4;
                    }
                } else {
                    requiredRank = 3;
                }
            } else {
                requiredRank = 2;
            }

            // rankOrder turns account rank r into a score of 5 - r, so rank 0 scores 5 and rank 5
            // scores 0. The account rank must lie in 0 to 5 to index it. For a city of level 6 the
            // required score is 4: rank 1 passes and rank 2 is refused. The city owner skips this
            // check.
            int[] rankOrder = new int[] { 5, 4, 3, 2, 1, 0 };
            if (CityData.getOwnerName(CityPageData.cityId).equals(Account.getName()) || Account.getRank() != 5) {
                if (!CityData.getOwnerName(CityPageData.cityId).equals(Account.getName()) && rankOrder[Account.getRank()] < requiredRank) {
                    Painter.showNotice("城主设置了查看驻防权限，您当前官职太低");
                    return;
                }
                if (fiefIds != null) {
                    if (ActionSender.viewMode == 0) {
                        state = 6;
                    } else {
                        CityPageData.currentCityId = CityPageData.selectedCityId;
                    }

                    // The selection list opens only once fiefIds has arrived.
                    netState = 4;
                    setListType(3, 0);
                }
            }
            return;
        }
        if (effectMode == 2) {
            int rankLevel;
            int requiredRank;
            // Same level-to-score mapping as the view branch above and drawGarrison; all three
            // must agree on who may see and act on the garrison.
            if ((rankLevel = CityData.getRankLevel(CityPageData.cityId)) != 2 && rankLevel != 3) {
                if (rankLevel != 4 && rankLevel != 5) {
                    if (rankLevel != 6 && rankLevel != 7) {
                        if (rankLevel == 8) {
                            requiredRank = 5;
                        } else {
                            requiredRank = rankLevel;
                        }
                    } else {
                        requiredRank = 4;
                    }
                } else {
                    requiredRank = 3;
                }
            } else {
                requiredRank = 2;
            }

            int[] rankOrder = new int[] { 5, 4, 3, 2, 1, 0 };
            if ((CityData.getOwnerName(CityPageData.cityId).equals(Account.getName()) || Account.getRank() != 5)
                    && (CityData.getOwnerName(CityPageData.cityId).equals(Account.getName()) || rankOrder[Account.getRank()] >= requiredRank)) {
                if (ActionSender.viewMode == 0) {
                    state = 6;
                } else {
                    CityPageData.currentCityId = CityPageData.selectedCityId;
                }

                netState = 10;
                // effectCount must be a valid index into fiefIds and cityTimers; it comes from the
                // decoded list row.
                showExpelMenu(fiefIds[effectCount], cityTimers[effectCount], 0);
            }
        }
    }

    static void drawGarrison() {
        int top = contentRect[1] + 5;
        int left = contentRect[0] + 5;
        // Focus comes from subState in fief view and from CityPageData.mode otherwise.
        boolean focused = ActionSender.viewMode == 0 ? subState == 1 : CityPageData.mode == 1;
        int headerHeight = Painter.dip(8);
        int titleHeight = ImageDrawer.height(2481, 0);
        ImageDrawer.draw(2481, left, top + headerHeight - titleHeight, 0);
        int summaryY = top + headerHeight;
        Painter.drawFrame(5, left, summaryY, panelWidth, panelHeight);
        if (Account.getRank() == 5) {
            Painter.drawText("游民无法查看驻防详情!", left + 5, summaryY + 3, 0, 6280918);
        } else {
            Painter.drawText(new StringBuffer().append("驻防部队：").append(cursorX).append("/").append(garrisonCapacity).toString(),
                    left + 5, summaryY + 3, 0, 6280918);
            Painter.drawText(new StringBuffer().append("士兵人数：").append(bonusValue).toString(), left + 5,
                    summaryY + Canvas2.fontHeight() + 6, 0, 6280918);
        }

        int listTitleY = summaryY + (panelHeight + 5);
        ImageDrawer.draw(2482, left, listTitleY + headerHeight - titleHeight, 0);
        int listY = listTitleY + headerHeight;
        listY += 2;
        int rankLevel;
        int requiredRank;
        if ((rankLevel = CityData.getRankLevel(CityPageData.cityId)) != 2 && rankLevel != 3) {
            if (rankLevel != 4 && rankLevel != 5) {
                if (rankLevel != 6 && rankLevel != 7) {
                    if (rankLevel == 8) {
                        requiredRank = 5;
                    } else {
                        requiredRank = rankLevel;
                    }
                } else {
                    requiredRank = 4;
                }
            } else {
                requiredRank = 3;
            }
        } else {
            requiredRank = 2;
        }

        int[] rankOrder = new int[] { 5, 4, 3, 2, 1, 0 };
        // Non-owners of rank 5, and non-owners scoring below the required rank, see a notice
        // instead of the list; the owner always sees it.
        if (!CityData.getOwnerName(CityPageData.cityId).equals(Account.getName()) && Account.getRank() == 5) {
            Painter.drawFrame(5, left, listY, panelWidth, listHeight);
            Painter.drawText("游民无法查看驻防详情!", left + 5, listY + 3, 0, 6280918);
        } else if (!CityData.getOwnerName(CityPageData.cityId).equals(Account.getName()) && rankOrder[Account.getRank()] < requiredRank) {
            Painter.drawFrame(5, left, listY, panelWidth, listHeight);
            Painter.drawText("城主设置了查看驻防权限，您当前官职太低",
                    left + 5, listY + 3, 0, 6280918);
        } else {
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(contentRect[0], contentRect[1] + 2 * buttonHeight + panelHeight + 5 + 5 + 2, contentRect[2], listHeight + 3);
            ListStore.setBounds("garrison", left + panelWidth - 2, listY, listHeight);
            int rowWidth = panelWidth - 5;
            short rowHeight = buildCost;
            // A null fiefIds means the list has not arrived yet, while an empty array means no
            // general is garrisoned.
            if (fiefIds == null) {
                Painter.drawFrame(5, left, listY, panelWidth, listHeight);
                Painter.drawText("请求列表中。。", left + 5, listY + 5, 0, 8321219);
            } else if (fiefIds.length == 0) {
                Painter.drawFrame(5, left, listY, panelWidth, listHeight);
                Painter.drawText("没有驻防将领", left + 5, listY + 5, 0, 8321219);
            } else {
                for (int row = 0; row < ListStore.count("garrison"); row++) {
                    int rowY = ListStore.getValue("garrison", row);
                    short scroll = ListStore.getSlots("garrison")[4];
                    // Rows outside the clipped band of listHeight + 3 are skipped.
                    if (rowY - ListStore.getSlots("garrison")[4] < listHeight + 3 && rowY - ListStore.getSlots("garrison")[4] + rowHeight > 0) {
                        Painter.drawFrame(5, left, listY + rowY - scroll, rowWidth, rowHeight);
                        boolean highlighted = row == effectCount && effectMode == 2 && focused;
                        short icon;
                        // cityLevels, fiefNames, bufferA, bufferB, fiefCounts and cityLabels are
                        // read by row alongside fiefIds, so each must be at least as long as the
                        // list.
                        int iconWidth = ImageDrawer.width(icon = Painter.iconId(cityLevels[row], 0), 0);
                        ImageDrawer.draw(icon, left + 5, listY + rowY + 5 - scroll, 0);
                        Painter.drawText(fiefNames[row], left + 5 + scale + iconWidth, listY + rowY - scroll, 0, highlighted ? 8321219 : 8421504);
                        Painter.drawText(new StringBuffer().append("(").append(bufferA[row]).append("级)").toString(),
                                left + 5 + 2 * scale + iconWidth + Canvas2.textWidth(fiefNames[row]), listY + rowY - scroll, 0, highlighted ? 16383799 : 8421504);
                        Painter.drawText(new StringBuffer().append("带兵：").append(ArmyTypeName.getName(bufferB[row])).append(fiefCounts[row])
                                .toString(), left + 5 + scale + iconWidth, listY + rowY + 20 - scroll, 0, highlighted ? 6280918 : 8421504);
                        Painter.drawText(new StringBuffer().append("君主：").append(cityLabels[row]).toString(), left + 5 + scale + iconWidth,
                                listY + rowY + 40 - scroll, 0, highlighted ? 16383799 : 8421504);
                        if (highlighted) {
                            Painter.drawFrame(3, left - 2, listY + rowY - 3 - scroll, rowWidth + 4, rowHeight + 6);
                        }
                    }
                }
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        Painter.drawButton(effectTimes[0], effectTimes[1], 8, effectTimes[2], 2544, effectMode == 0 && focused);
        Painter.drawButton(effectVolumes[0], effectVolumes[1], 8, effectVolumes[2], 2581, effectMode == 1 && focused);
    }

    /**
     * Advances whichever step of the garrison flow netState names. Returns 0 when the flow ends
     * and -1 while it should keep running.
     */
    static int updateState() {
        if (netState == 0) {
            int result;
            // A result of 0 or -100 ends the wait and switches the tab.
            if ((result = ActionSender.getResult()) == 0 || result == -100) {
                setTab(6);
                return 0;
            }
        } else if (netState == 4) {
            int result;
            if ((result = handleListInput()) == 1) {
                netState = 10;
                // Origin 1 marks the menu as opened from the selection list, so "expel_return"
                // leads back to netState 4 instead of ending the flow.
                showExpelMenu(fiefIds[scrollOffset], cityTimers[scrollOffset], 1);
            } else if (result == 0) {
                return 0;
            }
        } else {
            if (netState == 6) {
                int choice;
                // Choice 0 is confirmation and 1 is cancel; any other value means the dialog is
                // still open.
                if ((choice = Painter.pollChoice()) == 0) {
                    Painter.showConfirm(expelKind == 0 ? "驱逐" : "派遣");
                    if (expelKind == 0) {
                        if (ActionSender.viewMode == 0) {
                            long fief = fiefId;
                            long general = startTimeA;
                            String packet = "fiefForceExpel";
                            // The payload is the fief id followed by the general id. Its bytes are
                            // taken before the writer named by packet is closed.
                            DataReader.open("fiefForceExpel");
                            DataReader.writeLong(packet, fief);
                            DataReader.writeLong(packet, general);
                            byte[] payload = DataReader.toBytes(packet);
                            DataReader.close(packet);
                            NetSender.send((short) 4655, payload);
                        } else if (ActionSender.viewMode == 1) {
                            CityPageData.expelFief(CityPageData.cityId, null, startTimeA);
                        }
                    } else if (expelKind == 1) {
                        // startTimeA holds the general id set by showExpelMenu, and netStartTime
                        // holds the target picked in netState 12.
                        ActionSender.sendAction(8, new long[] { startTimeA }, netStartTime, (byte) 0, (byte) 0, (byte) 0, -1L);
                    } else {
                        ActionSender.sendSimpleAction(0, new long[] { startTimeA });
                        ActionSender.pageState = 6;
                    }

                    return 0;
                }

                if (choice == 1) {
                    return 0;
                }

                return -1;
            }

            if (netState == 8) {
                return GeneralRoster.process();
            }

            if (netState == 10) {
                String choice;
                if ((choice = GeneralDetailScreen.getChoice("expel")).equals("expel")) {
                    netState = 6;
                    setExpelMode(0);
                } else if (choice.equals("call")) {
                    netState = 6;
                    setExpelMode(2);
                } else if (choice.equals("send")) {
                    setListType(0, 0);
                    cursor = 0;
                    netState = 12;
                } else if (choice.equals("check")) {
                    // Checking one's own general opens the own-profile screen instead of fetching
                    // player data.
                    if (Account.getId() == checkPlayerId) {
                        Session.clear();
                        Cleanup.setScreen(42);
                    } else {
                        GeneralRoster.request(checkPlayerId, null);
                        Painter.showConfirm("获取玩家信息");
                        netState = 8;
                        GeneralRoster.setMode(0);
                    }
                } else if (choice.equals("expel_return")) {
                    // Origin 0 means the menu came straight from the garrison list, so returning
                    // ends the flow.
                    if (expelOrigin == 0) {
                        return 0;
                    }

                    netState = 4;
                } else {
                    choice.equals(GeneralDetailScreen.choiceNone);
                }

                return -1;
            }

            if (netState == 12) {
                int result;
                if ((result = handleListInput()) == 0) {
                    return 0;
                }

                if (result == 1) {
                    // The target is the entry picked from the selection list. Its city name is
                    // kept in netUrl for the confirmation text.
                    netUrl = ArmyCounts.getCityName(ArmyCounts.getCityId(netStartTime = cityCosts[scrollOffset]));
                    setExpelMode(1);
                    netState = 6;
                }
            }
        }

        return -1;
    }

    static void drawState() {
        if (netState == 0) {
            ActionSender.render();
            return;
        }
        if (netState == 4) {
            drawSelectionList();
            return;
        }
        if (netState == 6) {
            Painter.draw();
            return;
        }
        if (netState == 8) {
            GeneralRoster.draw();
            return;
        }
        if (netState == 10) {
            // The frame extends 10 pixels left and right and 5 above and below the popup layout.
            Painter.drawFrame(4, UiLayout.getBounds("expel")[0] - 10, UiLayout.getBounds("expel")[1] - 5, UiLayout.getBounds("expel")[2] + 20, UiLayout.getBounds("expel")[3] + 10);
            UiLayout.setActive("expel", true);
            return;
        }
        if (netState == 12) {
            drawSelectionList();
        }
    }

    private static void setExpelMode(int kind) {
        if ((expelKind = (byte) kind) == 2) {
            Painter.showDialog("确定召回此将领吗？", 0);
            return;
        }
        // For kind 1, netUrl must already be set; netState 12 sets it before calling.
        Painter.showDialog(new StringBuffer().append("是否").append(expelKind == 0 ? "驱逐？" : new StringBuffer().append("派遣到").append(netUrl).append("？").toString()).toString(), 0);
    }

    /**
     * Builds the popup for one general. All five buttons are created, but at most three are
     * placed. The first depends on viewMode and on whether the id is among GeneralData ids of set
     * 0. "check" and "expel_return" always follow, which is why menuHeight leaves room for three
     * rows.
     */
    private static void showExpelMenu(long generalId, long playerId, int origin) {
        startTimeA = generalId;
        expelOrigin = (byte) origin;
        checkPlayerId = playerId;
        effectMode = 3;
        boolean ownGeneral = false;

        for (int index = 0; index < GeneralData.getIds(0).length; index++) {
            if (GeneralData.getIds(0)[index] == startTimeA) {
                ownGeneral = true;
                break;
            }
        }

        int menuHeight = 3 * (Painter.dip(7) + 5);
        int menuWidth = 50 + 2 * scale;
        UiLayout.setVisible("expel", true);
        ButtonFactory.create("expel", 7, 2934, 2934, "", menuWidth);
        ButtonFactory.create("send", 7, 3230, 3230, "", menuWidth);
        ButtonFactory.create("call", 7, 2961, 2961, "", menuWidth);
        ButtonFactory.create("check", 7, 2933, 2933, "", menuWidth);
        ButtonFactory.create("expel_return", 7, 2938, 2938, "", menuWidth);
        // Buttons are placed only when createPanel returns 0.
        if (UiLayout.createPanel("expel", (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
            if (ActionSender.viewMode == 0) {
                UiLayout.select("expel", ownGeneral ? "call" : "expel");
            } else if (ActionSender.viewMode == 1 && ownGeneral) {
                UiLayout.select("expel", "send");
            }

            UiLayout.select("expel", "check");
            UiLayout.select("expel", "expel_return");
        }
    }

    private static void syncWoundList() {
        ListStore.clear("woundlist");
        short[] listRect = new short[] { contentRect[0], contentRect[1], (short) (contentRect[2] - 5), contentRect[3] };
        // One 55 pixel row is added per byte of the wound list.
        responseBytes = ArmyCounts.getWoundList(ArmyCounts.getCityId(fiefId));
        if (ListStore.create("woundlist", listRect) == 0 && responseBytes != null) {
            for (int index = 0; index < responseBytes.length; index++) {
                ListStore.add("woundlist", 55);
            }
        }

        String layout = "woundlist";
        String[] buttons = new String[] { "woundlist_healall", "woundlist_dismissall", "woundlist_illu" };
        UiLayout.setVisible(layout, true);
        ButtonFactory.create(buttons[0], 8, 2598, 2598, "", wideButtonWidth);
        ButtonFactory.create(buttons[1], 8, 2597, 2597, "", wideButtonWidth);
        if (UiLayout.getState(layout) == 0) {
            int buttonX = panelRect[0] + 5;
            int buttonY = panelRect[1] + panelRect[3] + 3;
            // With panelRect[2] of 280 and scale 6, the wide buttons are 72 and buttonWidth is 52,
            // so the gap is (280 - 10 - 144 - 52) / 2 = 37.
            int gap = (panelRect[2] - 10 - 2 * wideButtonWidth - buttonWidth) / 2;
            UiLayout.placeButton(layout, buttons[0], buttonX, buttonY);
            UiLayout.placeButton(layout, buttons[1], buttonX + wideButtonWidth + gap, buttonY);
        }

        retryCount = 0;
    }

    private static void refreshWoundList() {
        // The wound list must be non-null here, since its length is read. Rows are rebuilt only
        // when the count changed, and reset keeps the list's rect.
        if ((responseBytes = ArmyCounts.getWoundList(cityIndex)).length == ListStore.count("woundlist")) {
            return;
        }

        int selected = ListStore.getIndex("woundlist");
        short scroll = ListStore.getSlots("woundlist")[4];
        ListStore.reset("woundlist");

        for (int index = 0; index < responseBytes.length; index++) {
            ListStore.add("woundlist", 55);
        }

        // The scroll offset is restored only when the old selection is still in range; a negative
        // or clamped selection keeps the scroll left by reset.
        if (selected < 0) {
            ListStore.setIndex("woundlist", selected);
            return;
        }
        if (selected >= ListStore.count("woundlist")) {
            ListStore.setIndex("woundlist", ListStore.count("woundlist") - 1);
            return;
        }
        ListStore.setIndex("woundlist", selected);
        ListStore.getSlots("woundlist")[4] = scroll;
    }
}
