package unnamed;

public final class CityScreen {
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Static fields initialise in textual order, so this reads CityScreen.screenWidth as it stands
     * then. A width of 240 gives scale 5, and 480 gives 10.
     */
    private static int scale = 5 * CityScreen.screenWidth / 240;
    private static int lineHeight = Graphics2.getFontHeight();
    private static boolean busy = false;
    private static int margin = TipPanel.getFrameWidth(8);
    /**
     * This must stay below scale, or it would read scale as 0. With scale 5 the button is 50 wide.
     */
    private static int buttonWidth = 40 + 2 * CityScreen.scale;
    static long cityId;
    static String cityName;
    static String ownerName2;
    static int cityOwnerId;
    private static int defaultLimit = 3;
    private static short[] flagCodes;
    private static short[] colorCode;
    private static byte byteD;
    private static int[] garrisonX;
    private static int[] garrisonY;
    private static short[] cityRect;
    private static short[] buttonRect;
    private static byte repairKind;
    private static byte byteF;
    private static byte byteG;
    private static int panelTop;
    private static String repairWallKey = "repairwall";
    private static int baseTickPlus = Graphics2.getFontHeight() + 10;
    private static short[] buttonRectA;
    private static short[] buttonRectB;
    private static short[] repairRectA;
    private static short[] repairRectC;
    private static short[] repairRectB;
    private static int pageTarget;
    private static int pageMode;
    /**
     * One flag per ranking group 0..3, indexed by pageTarget. True means a page request is
     * outstanding, which blocks further paging for that group until clearRepairList receives a
     * non-empty reply.
     */
    private static boolean[] dirty = {false, false, false, false};
    private static int selectedRow;
    private static byte byteH;
    static String announcement2;
    private static byte announceState;
    static byte announceStep;
    private static int[] countRect;
    private static int[] buttonRect2;
    private static int[] intListL;
    private static int listCursor;
    private static String emptyMessage;
    private static int scrollOffset;
    static String kingName;
    static byte byteU;
    static String countryName;
    static int extraA;
    static int cityType;
    private static int maxCount;
    private static int currentCount;
    private static long[] cityList;
    private static byte[] byteListF;
    private static String[] memberNames;
    private static byte[] byteListG;
    private static byte[] byteListH;
    private static String[] playerGuild;
    private static String[] playerTitle;
    private static long[] longListC;
    private static int[] intListAN;
    private static String[] memberTitles;
    private static long[] longListD;
    private static long[] longListE;
    private static short[] playerIconId;
    private static byte[] byteListI;
    private static byte[] byteListJ;
    private static byte[] byteListK;
    private static String[] playerNote;
    private static byte[] byteListL;
    private static short[] memberIcons;
    private static short[] playerSlotB;
    static String cityLabel;
    static short fiefWidth;
    static short fiefHeight;
    private static long[] cityIdList;
    private static short[][] pageRanges;
    private static int[][] intTableA;
    private static String[][] rankNames;
    private static long[][] longTableB;

    /**
     * byteD selects the view: 1 repair dialog, 2 amount adjuster, 3 tip. Any other value draws
     * nothing.
     */
    private static void dispatchAction() {
        if (byteD == 1) {
            String cityKey = "fixcity";
            TipPanel.drawFrameGrid(6, TipPanel.dialogX + 1, TipPanel.dialogY, TipPanel.dialogWidth - 2, 50);
            TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 2619, false);
            TabStrip.paint(cityKey);
            if (repairKind == 0 || repairKind == 1) {
                String wallKey = "fixwall";
                // The confirm button is enabled only when byteG is 1 and byteF is 0.
                CacheReset.setFlags("fixwall", byteG == 1 && byteF == 0, false);
                int left = cityRect[0];
                int top = cityRect[1];
                TipPanel.drawFrameGrid(5, left, top, panelWidth, panelHeight);
                ScrollBar.getMetrics(wallKey);
                // The clip is restored below so wrapped text cannot spill outside the panel; every
                // path in between must reach the restore.
                int[] savedClip = Graphics2.saveClip();
                Graphics2.setClip(left, top, panelWidth, panelHeight);
                int startX = left;
                int startY = top;
                left += 5;
                top += 5;
                // Both labels are built, but only repairKind 0 or 1 indexes them here.
                String[] statLabels = {new StringBuilder().append("城墙:").append(garrisonX[0]).append("/").append(garrisonX[1]).toString(), new StringBuilder().append("道路:").append(garrisonY[0]).append("/").append(garrisonY[1]).toString()};
                String[] bonusLabels = {"攻防加成:未知", ""};
                TipPanel.drawText(statLabels[repairKind], left, top, 0, 8321219);
                // Text starts two lines below top+5. With lineHeight 16 and top 100, the label is
                // at 105 and the text at 137.
                int textY = (top = top + lineHeight) + lineHeight;
                String description = "";
                if (repairKind == 0) {
                    description = "【修墙说明】\n修筑城墙能提高城池的防御值;城池防御值越高,驻防在里面的部队战斗力越高.";
                } else if (repairKind == 1) {
                    description = "【修路说明】\n修筑道路能提高城池道路值;道路值越高,军队行动速度越快.";
                }
                Graphics2.setColor(3328089);
                Graphics2.drawWrappedText(description, left, textY, startX, startY, panelWidth, panelHeight);
                Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            } else if (repairKind == 2 || repairKind == 3) {
                drawRepairPanel();
            }
            TipPanel.drawFrameWithIcon(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2547, byteF == 1);
            return;
        }
        if (byteD == 2) {
            NationPanel.drawAdjust();
            return;
        }
        if (byteD == 3) {
            TipPanel.draw();
        }
    }

    /**
     * Lays out the body under a bar image and leaves margin+5 at the bottom for the button row.
     */
    private static void initRepairPanel() {
        String cityKey = "fixcity";
        int barHeight = Background.scaled(1876, 0);
        // cityRect is {dialogX+5, contentY+bar+5, dialogWidth-10, footerY-bar-10}. A dialog 230
        // wide gives panelWidth 220.
        panelWidth = (cityRect = new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + barHeight + 5), (short) (TipPanel.dialogWidth - 10), (short) (TipPanel.footerY - barHeight - 10)})[2];
        panelHeight = cityRect[3] - margin - 5;
        short[][] rankIconIds = {{2223, 2222}, {2221, 2220}, {3313, 3312}, {3311, 3310}};
        String[] rankTitles = {"修墙排行", "修路排行"};
        // Removing first keeps repeated entry from stacking duplicate tabs.
        TabStrip.removeTab(cityKey);
        TabStrip.addTab(cityKey, new short[]{(short) TipPanel.dialogX, (short) TipPanel.contentY, (short) TipPanel.dialogWidth, (short) TipPanel.footerY});
        int i = 0;
        while (i < rankIconIds.length) {
            TabStrip.addTabItem(cityKey, rankIconIds[i], null);
            ++i;
        }
        buttonRect = new short[]{(short) (TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth), (short) (TipPanel.contentY + TipPanel.footerY - 5 - margin), (short) buttonWidth, (short) margin};
        // -1 means no tab is chosen, so dispatchAction draws no body until one is picked.
        repairKind = -1;
        byteF = (byte)0;
    }

    /**
     * A negative index clears the choice but leaves the tab strip selection untouched.
     */
    private static void resetSelection(int index) {
        repairKind = -1;
        if (index >= 0) {
            TabStrip.setSelected("fixcity", index);
        }
    }

    /**
     * Acts only when byteG is 1. Selector kind 0 pays in grain, 1 pays in gold. On success byteD
     * becomes 2 so the adjuster is drawn.
     */
    private static void startRepairPurchase() {
        if (byteG == 1) {
            byte repairType = CacheReset.getKind("fixwall");
            Object unused = null;
            if (repairType == 0) {
                // byteH records the chosen resource, 0 for grain and 1 for gold.
                byteH = 0;
                long budget = AllyStore.getBudget();
                String message;
                if (repairKind == 0) {
                    int diff;
                    if ((diff = garrisonX[1] - garrisonX[0]) <= 0) {
                        TipPanel.showConfirm("城墙已经达到最大值");
                        return;
                    }
                    // Caps the grain slider at what filling the gap needs. Wall 700/1000 gives
                    // diff 300 and a cap of 90000. The product is int, so it stays exact only
                    // while diff is at most 7158278.
                    if (diff * 300 < budget) {
                        budget = diff * 300;
                    }
                    message = new StringBuilder().append("城墙:").append(garrisonX[0]).append("/").append(garrisonX[1]).append("\n").append("使用粮食修筑城墙。60粮食可以修筑1点城墙\n").toString();
                } else {
                    int diff;
                    if ((diff = garrisonY[1] - garrisonY[0]) <= 0) {
                        TipPanel.showConfirm("道路已经达到最大值");
                        return;
                    }
                    if (diff * 300 < budget) {
                        budget = diff * 300;
                    }
                    message = new StringBuilder().append("道路:").append(garrisonY[0]).append("/").append(garrisonY[1]).append("\n").append("使用粮食修筑道路。300粮食可以修筑1点道路\n").toString();
                }
                NationPanel.initAdjust(0L, budget, message, "粮食数");
                byteD = 2;
                return;
            } else if (repairType == 1) {
                byteH = 1;
                long goldCost;
                // With no gold the method stops at the message and byteD is unchanged.
                if ((goldCost = ArrayReader.countGold()) <= 0L) {
                    TipPanel.showConfirm("没有黄金!");
                    return;
                }
                String message;
                if (repairKind == 0) {
                    int diff;
                    if ((diff = garrisonX[1] - garrisonX[0]) <= 0) {
                        TipPanel.showConfirm("城墙已经达到最大值");
                        return;
                    }
                    // Integer division rounds down. A gap under 500 gives 0 and is raised to a
                    // minimum of 1. Diff 1200 with 10 gold caps at 2; diff 300 caps at 1.
                    if (diff / 500 < goldCost) {
                        goldCost = diff / 500;
                        if (goldCost == 0L && diff % 500 > 0) {
                            goldCost = 1L;
                        }
                    }
                    message = new StringBuilder().append("城墙:").append(garrisonX[0]).append("/").append(garrisonX[1]).append("\n").append("使用黄金修筑城墙。1点黄金可以修筑1000点城墙\n").toString();
                } else {
                    int diff;
                    if ((diff = garrisonY[1] - garrisonY[0]) <= 0) {
                        TipPanel.showConfirm("道路已经达到最大值");
                        return;
                    }
                    if (diff / 500 < goldCost) {
                        goldCost = diff / 500;
                        if (goldCost == 0L && diff % 500 > 0) {
                            goldCost = 1L;
                        }
                    }
                    message = new StringBuilder().append("道路:").append(garrisonY[0]).append("/").append(garrisonY[1]).append("\n").append("使用黄金修筑道路。1点黄金可以修筑500点道路\n").toString();
                }
                NationPanel.initAdjust(0L, goldCost, message, "黄金数");
                byteD = 2;
            }
        }
    }

    /**
     * pageMode 0 is the list, 1 previous, 2 page entry, 3 next. Every path returns -1.
     */
    private static int handleSpinnerInput() {
        if (pageMode == 0) {
            return -1;
        }
        if (pageMode == 1) {
            int page;
            // Steps back only from page 2 on and only with no reply pending. Setting the flag
            // stops repeated presses from sending duplicate requests.
            if (pageTarget >= 0 && pageRanges != null && pageRanges[pageTarget] != null && ((page = pageRanges[pageTarget][0]) > 1 && !dirty[pageTarget])) {
                page--;
                // Dropping slots before the request makes the list show the requesting text until
                // the reply rebuilds it.
                SelectList.removeLastSlot(repairWallKey);
                byte savedKind = repairKind;
                requestRepairRank(pageTarget, page);
                dirty[pageTarget] = true;
            }
        } else if (pageMode == 2) {
            if (pageTarget >= 0 && pageRanges != null && pageRanges[pageTarget] != null) {
                Input.promptInput("compage", "请输入页码", new StringBuilder().append(pageRanges[pageTarget][0]).append("").toString(), 0, 1, 5, 1, false);
            }
        } else {
            int page;
            // pageRanges[g] holds {current, total}; next is allowed only while current is below
            // total.
            if (pageMode == 3 && pageTarget >= 0 && pageRanges != null && pageRanges[pageTarget] != null && (page = pageRanges[pageTarget][0]) < pageRanges[pageTarget][1] && !dirty[pageTarget]) {
                page++;
                SelectList.removeLastSlot(repairWallKey);
                byte savedKind = repairKind;
                requestRepairRank(pageTarget, page);
                dirty[pageTarget] = true;
            }
        }
        return -1;
    }

    /**
     * Used for repairKind 2 and 3. Kind 3 highlights groups 2/3 and any other kind highlights
     * groups 0/1.
     */
    private static void drawRepairPanel() {
        int frameWidth = TipPanel.getFrameWidth(8);
        int left = TipPanel.dialogX + 5;
        int listTop = TipPanel.dialogY + 2 * Graphics2.getFontHeight() + baseTickPlus + frameWidth + 10 + 5;
        int bottomOffset = TipPanel.dialogY + 2 * Graphics2.getFontHeight() + 10 + baseTickPlus + frameWidth * 2;
        int innerWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.dialogX - 10;
        TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.dialogY + 2 * TipPanel.getFrameWidth(8) + 5, innerWidth, baseTickPlus);
        int hintY = TipPanel.dialogY + 2 * TipPanel.getFrameWidth(8) + 5 + 5;
        TipPanel.drawFrameWithIcon(repairRectA[0], repairRectA[1], 8, repairRectA[2], 2612, pageMode == 1);
        String statusText = "请求中";
        // Until a group's page range arrives the counter shows the requesting text.
        if (pageTarget >= 0 && pageRanges != null && pageRanges[pageTarget] != null) {
            statusText = new StringBuilder().append(pageRanges[pageTarget][0]).append("/").append(pageRanges[pageTarget][1]).toString();
        }
        TipPanel.drawFrameWithText(repairRectB[0], repairRectB[1], 8, repairRectB[2], statusText, pageMode == 2);
        TipPanel.drawFrameWithIcon(repairRectC[0], repairRectC[1], 8, repairRectC[2], 2617, pageMode == 3);
        if (repairKind == 3) {
            TipPanel.drawFrameWithIcon(buttonRectA[0], buttonRectA[1], 12, buttonRectA[2], pageTarget == 2 ? 2444 : 2445, pageTarget == 2);
            TipPanel.drawFrameWithIcon(buttonRectB[0], buttonRectB[1], 12, buttonRectB[2], pageTarget == 3 ? 2454 : 2455, pageTarget == 3);
        } else {
            TipPanel.drawFrameWithIcon(buttonRectA[0], buttonRectA[1], 12, buttonRectA[2], pageTarget == 0 ? 2444 : 2445, pageTarget == 0);
            TipPanel.drawFrameWithIcon(buttonRectB[0], buttonRectB[1], 12, buttonRectB[2], pageTarget == 1 ? 2454 : 2455, pageTarget == 1);
        }
        TipPanel.drawFrameWithText(TipPanel.dialogX + 5, TipPanel.dialogY + 2 * Graphics2.getFontHeight() + baseTickPlus + frameWidth + 10, 10, innerWidth, "", false);
        TipPanel.drawFrameWithText(left, TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameWidth - frameWidth / 2, 10, innerWidth, "", false);
        if (SelectList.getSlotCount(repairWallKey) <= 0) {
            int safeGroup;
            // pageTarget is -1 before any group is chosen; clamping keeps the dirty lookup in
            // range.
            if ((safeGroup = pageTarget) < 0) {
                safeGroup = 0;
            }
            TipPanel.drawFrameGrid(5, left, listTop, innerWidth, TipPanel.dialogHeight - listTop - 5 - frameWidth);
            TipPanel.drawOutlinedText(dirty[safeGroup] ? "数据请求中......" : "列表为空!", left + 5, listTop + 10, 8321219, 0, 0);
            TipPanel.drawShadowText(dirty[safeGroup] ? "数据请求中......" : "列表为空,无排名!", TipPanel.dialogX + 10, hintY, TipPanel.dialogX + 10, hintY, innerWidth, Graphics2.getFontHeight(), 13421772, 0);
            return;
        }
        String[] labels = {"我的修筑值: ", "我的修筑值: ", "我的修筑值: ", "我的修筑值: "};
        // Reached only when slots exist, which assumes pageTarget is at least 0 and cityIdList is
        // filled for it.
        TipPanel.drawShadowText(new StringBuilder().append(labels[pageTarget]).append(cityIdList[pageTarget]).toString(), TipPanel.dialogX + 10, hintY, TipPanel.dialogX + 10, hintY, innerWidth, Graphics2.getFontHeight(), 13421772, 0);
        SelectList.drawList(repairWallKey, TipPanel.dialogX + innerWidth, listTop, TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameWidth - frameWidth / 2 - (TipPanel.dialogY + 2 * Graphics2.getFontHeight() + baseTickPlus + frameWidth + 10) - 10);
        int[] savedClip = Graphics2.saveClip();
        Graphics2.setClip(TipPanel.dialogX + 5, listTop, innerWidth, TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameWidth - bottomOffset);
        short scrollY = SelectList.getEntry(repairWallKey)[4];
        int row = 0;
        while (row < SelectList.getSlotCount(repairWallKey)) {
            int rowY;
            // Draws only rows that overlap the visible band: the row's bottom is below the top
            // edge and its top is not past the bottom.
            if ((rowY = SelectList.getSlotOffset(repairWallKey, row)) + panelTop - scrollY > 0 && rowY - scrollY <= TipPanel.dialogHeight - listTop - 5) {
                TipPanel.drawFrameGrid(5, left, listTop + rowY - scrollY, innerWidth - 10, panelTop);
                // Highlight only while focus is on the list (pageMode 0), not on the paging
                // buttons.
                int selected = pageMode == 0 && selectedRow == row ? 1 : 0;
                TipPanel.drawText(new StringBuilder().append(intTableA[pageTarget][row]).append(". ").append(rankNames[pageTarget][row]).toString(), left + 5, listTop + 5 + rowY - scrollY, 0, selected != 0 ? 16777215 : 8321219);
                TipPanel.drawText(new StringBuilder().append("(").append(longTableB[pageTarget][row]).append(")").toString(), left + 5 + Graphics2.measureText(new StringBuilder().append(row + 1).append(". ").append(rankNames[pageTarget][row]).toString()) + 20, listTop + 5 + rowY - scrollY, 0, selected != 0 ? 16777215 : 8321219);
                if (selected != 0) {
                    TipPanel.drawFrameGrid(3, left - 2, listTop + rowY - 3 - scrollY, innerWidth - 6, panelTop + 6);
                }
            }
            ++row;
        }
        Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Rebuilds one slot per received rank entry. The group is unmarked only when at least one
     * entry arrived, so an empty reply keeps the panel showing the requesting text. pageTarget
     * must be 0..3 here.
     */
    private static void clearRepairList() {
        SelectList.removeLastSlot(repairWallKey);
        // Nothing is appended if no names have arrived yet, leaving the list empty.
        if (rankNames != null && rankNames[pageTarget] != null) {
            int j = 0;
            while (j < rankNames[pageTarget].length) {
                SelectList.appendSlot(repairWallKey, panelTop);
                ++j;
            }
            if (rankNames[pageTarget].length != 0) {
                dirty[pageTarget] = false;
            }
        }
        SelectList.setIndex(repairWallKey, 0);
    }

    static void showAnnouncement(String text) {
        panelWidth = TipPanel.dialogWidth - 10;
        panelHeight = TipPanel.footerY - 15 - margin;
        initAnnounceButtons(0);
        ScrollBar.reset("announce");
        ScrollBar.setBounds("announce", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 5), (short) panelWidth, (short) panelHeight});
        announcement2 = text;
        // Wrap width panelWidth-10 matches the 5-pixel inset on each side used in drawAnnounce.
        int textHeight = TipPanel.measureWrappedText(text, panelWidth - 10);
        ScrollBar.setContentSize("announce", panelWidth, textHeight);
        Input.resetInput("announce");
        announceStep = 0;
    }

    /**
     * Index 0 places repair/return and index 1 places sure/cancel. Placement happens only while
     * the button group state is 0.
     */
    static void initAnnounceButtons(int index) {
        String key = "announce";
        String[] buttonKeys = {"announce_repair", "announce_return", "announce_sure", "announce_cancel"};
        CacheReset.setActive(key, true);
        ButtonDrawer.drawButton(buttonKeys[0], 8, 2848, 2848, "", buttonWidth);
        ButtonDrawer.drawButton(buttonKeys[1], 8, 2547, 2547, "", buttonWidth);
        ButtonDrawer.drawButton(buttonKeys[2], 8, 2570, 2570, "", buttonWidth);
        ButtonDrawer.drawButton(buttonKeys[3], 8, 2569, 2569, "", buttonWidth);
        if (CacheReset.getState(key) == 0) {
            int rowY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - margin;
            if (index == 0) {
                CacheReset.placeButton(key, buttonKeys[0], TipPanel.dialogX + 5, rowY);
                CacheReset.placeButton(key, buttonKeys[1], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, rowY);
                return;
            }
            if (index == 1) {
                CacheReset.placeButton(key, buttonKeys[2], TipPanel.dialogX + 5, rowY);
                CacheReset.placeButton(key, buttonKeys[3], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, rowY);
            }
        }
    }

    static int pollAnnounceState() {
        String input;
        // Empty input is ignored so a cleared field does not overwrite the stored text.
        if (!(input = Input.readText("announce")).equals("") && !input.equals(announcement2)) {
            announcement2 = input;
        }
        int scrollState;
        // Focus leaves scrolling when the scroll bar reports 2, or when the content already fits
        // (metrics[7] <= metrics[3]) so there is nothing to scroll.
        if ((scrollState = ScrollBar.update("announce", announceState == 0 ? 3 : 2)) == 2 || announceState == 0 && ScrollBar.getMetrics("announce")[7] <= ScrollBar.getMetrics("announce")[3]) {
            announceState = (byte)1;
        }
        String key = "announce";
        // In button focus with kind 0, key 1 hands focus back to scrolling and consumes the key.
        if (announceState == 1 && CacheReset.getKind(key) == 0 && (Input.keyPressed(1) || Input.keyHeld(1))) {
            announceState = (byte)0;
            Input.clearKeys();
        }
        // Both keys move focus to the buttons. The first resets the count to 0 and the second
        // decrements it.
        if (Input.keyPressed(131072)) {
            announceState = (byte)1;
            TipPanel.markActive();
            CacheReset.setCount(key, 0);
            Input.clearKeys();
        } else if (Input.keyPressed(262144)) {
            announceState = (byte)1;
            TipPanel.markActive();
            CacheReset.setCount(key, CacheReset.getCount(key) - 1);
            Input.clearKeys();
        }
        String answer;
        // An answer ending in "2" is taken as a press. It returns 1 on switching to confirm
        // buttons, 2 on confirming, 0 on returning at step 0, and -1 otherwise.
        if ((answer = CacheReset.readText(key, 3)).endsWith("2")) {
            byte kind;
            if ((kind = CacheReset.getKind(key)) == 0) {
                if (announceStep == 0) {
                    announceStep = (byte)1;
                    initAnnounceButtons(1);
                    return 1;
                }
                if (announceStep == 1) {
                    return 2;
                }
            } else if (kind == 1) {
                if (announceStep == 0) {
                    CacheReset.setActive(key, true);
                    return 0;
                }
                if (announceStep == 1) {
                    announceStep = (byte)0;
                    initAnnounceButtons(0);
                }
            }
        }
        return -1;
    }

    static void resetAnnounce(int unused) {
        announceStep = (byte)0;
        initAnnounceButtons(0);
    }

    static void drawAnnounce(int index, String label) {
        sendCommand((short)index);
        int x = TipPanel.dialogX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawFrameGrid(5, x, y, panelWidth, panelHeight);
        ScrollBar.setViewport("announce", x + panelWidth, y + 3, panelHeight - 6);
        String shownText = "没有公告";
        // An empty text shows the placeholder instead.
        if (!announcement2.equals("")) {
            shownText = announcement2;
        }
        // Text is shifted up by the scroll offset and bounded to the panel rectangle.
        TipPanel.drawShadowText(shownText, x + 5, y + 5 - ScrollBar.getMetrics("announce")[5], x, y, panelWidth, panelHeight, 13421772, 0);
        CacheReset.setFlags("announce", announceState == 1, false);
    }

    private static void initPlayerList() {
        int iconWidth = Background.scaled(2503, 0);
        short[] listRect = {colorCode[0], (short)(colorCode[1] + iconWidth + 5), (short)(colorCode[2] - 10), (short)(colorCode[3] - iconWidth - 5)};
        SelectList.removeList("player");
        // Slots of 60 pixels are added only when the list is created with result 0 and cityList
        // exists.
        if (SelectList.addList("player", listRect) == 0 && cityList != null) {
            int i = 0;
            while (i < cityList.length) {
                SelectList.appendSlot("player", 60);
                ++i;
            }
        }
        int frameWidth = TipPanel.getFrameWidth(8);
        // Three buttons of widths 50+2s, 40+2s and 40+2s share the row. Scale 5 in a 220 row gives
        // gap (220-60-150)/3 = 3.
        int gap = (flagCodes[2] - (50 + 2 * scale) - 3 * (40 + 2 * scale)) / 3;
        buttonRect2 = new int[]{flagCodes[0], flagCodes[1] + flagCodes[3] + 3, 50 + 2 * scale, frameWidth};
        countRect = new int[]{flagCodes[0] + gap + (50 + 2 * scale), flagCodes[1] + flagCodes[3] + 3, 40 + 2 * scale, frameWidth};
        intListL = new int[]{flagCodes[0] + gap * 2 + (50 + 2 * scale) + (40 + 2 * scale), flagCodes[1] + flagCodes[3] + 3, 40 + 2 * scale, frameWidth};
        listCursor = 0;
        Input.resetInput("compage");
    }

    /**
     * listCursor below count picks a member. count opens the page prompt, count+1 goes to the
     * previous page and count+2 to the next.
     */
    private static void handlePlayerPage() {
        int count = SelectList.getSlotCount("player");
        if (listCursor < count) {
            // Picking one's own name opens the city layout in state 42 instead of the member
            // dialog.
            if (memberNames[listCursor].equals(AllyStore.getPlayerName())) {
                CityPanel.initLayout();
                GameState.setState(42);
                return;
            }
            ClanMenu.setTargetInfo(memberNames[listCursor], byteListF[listCursor], cityList[listCursor], byteListG[listCursor], byteListH[listCursor], playerGuild[listCursor], playerTitle[listCursor], longListC[listCursor], intListAN[listCursor], memberTitles[listCursor], longListD[listCursor], playerIconId[listCursor], byteListI[listCursor], byteListJ[listCursor], longListE[listCursor], byteListK[listCursor], playerNote[listCursor], byteListL[listCursor], memberIcons[listCursor], playerSlotB[listCursor], playerSlotB[listCursor]);
            ClanMenu.resetDialogState(0);
            scrollOffset = 0;
            cityOwnerId = defaultLimit;
            busy = true;
            return;
        }
        if (listCursor == count) {
            Input.promptInput("compage", "请输入页码", new StringBuilder().append(currentCount).append("").toString(), 0, 1, 5, 1, false);
            return;
        }
        if (listCursor == count + 1) {
            // Previous page only from page 2 on; next page only while below maxCount.
            if (currentCount > 1) {
                requestRoleList(currentCount - 1, cityId, ConnectionCheck.lookupName(cityId));
                // Slots are dropped and the loading message shown until the reply refills the
                // list.
                SelectList.removeLastSlot("player");
                emptyMessage = "数据读取中..";
            }
            return;
        }
        if (listCursor == count + 2 && currentCount < maxCount) {
            requestRoleList(currentCount + 1, cityId, ConnectionCheck.lookupName(cityId));
            SelectList.removeLastSlot("player");
            emptyMessage = "数据读取中..";
        }
    }
}
