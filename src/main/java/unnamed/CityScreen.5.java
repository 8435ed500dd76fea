package unnamed;

public final class CityScreen {
    /**
     * Static fields initialise in textual order, so screenWidth and screenHeight must stay above
     * scale, and scale above buttonWidth. lineHeight and margin are read once at class load, so
     * later changes to the font or frame sizes are not picked up here.
     */
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Multiplying before dividing keeps the integer result exact enough: a 240-wide screen gives
     * 5, a 480-wide one gives 10, and a 200-wide one gives 4.
     */
    private static int scale = 5 * screenWidth / 240;
    private static int lineHeight = Graphics2.getFontHeight();
    private static boolean busy = false;
    private static int margin = TipPanel.getFrameWidth(8);
    /**
     * With scale 5 this is 50. layoutSpyButtons computes the same value again as pairWidth.
     */
    private static int buttonWidth = 40 + 2 * scale;
    static long cityId;
    static String cityName;
    static String ownerName2;
    static int cityOwnerId;
    static int mode = 0;
    private static int defaultTab = 4;
    private static int fiveIndex = 5;
    private static short[] flagCodes;
    private static short[] colorCode;
    private static short[] footerRect;
    static int cityCount;
    static String announcement2;
    static byte announceStep;
    private static int[] countRect;
    private static int[] buttonRect2;
    private static int[] buttonRect3;
    private static int listCursor;
    private static String emptyMessage;
    private static boolean busy3;
    private static int hoverIndex;
    private static int lastScroll;
    /**
     * One icon per manage row, indexed by row number. The "manage" list must never hold more than
     * these seven slots, or drawMenuItems indexes past the end.
     */
    private static short[] rowIconIds = {2033, 2034, 2035, 2036, 2037, 2038, 2032};
    private static int manageRow;
    static byte alpha = 100;
    static int index;
    private static String ownerName;
    private static byte regionId;
    private static short posX2;
    private static short posY2;
    private static String nationName;
    private static String cityName2;
    static long fiefId;
    static String cityTitle;
    private static String governorName;
    private static int governorLevel;
    static byte lordType;
    private static byte fiefLevel;
    private static byte fiefStatus;
    private static byte taskState;
    private static byte detectChoice;
    private static long lastCostId;
    static int pendingAction2;
    static int searchTicks;
    private static int flag;
    static long cityId2;
    static String cityDesc2;
    /**
     * The neighbor arrays below are parallel to cityKeys. Row i of the "neighbor" list reads index
     * i from every one of them, so all must be at least cityKeys.length long.
     */
    private static long[] cityKeys;
    private static byte[] neighborRegions;
    private static String[] cityOwners;
    private static short[] cityWidths;
    private static short[] cityHeights;
    private static byte[] neighborLevels;
    private static byte[] neighborStates;
    private static byte[] neighborLordTypes;
    private static int[] neighborCounts;
    private static int[] neighborTotals;
    private static int[] neighborLimits;
    private static int[] neighborScores;
    private static int[] neighborRanks;
    private static int[] neighborPoints;
    private static short[] cityAreas;
    private static short[] cityLayers;
    private static String[] cityNames;
    private static byte[] neighborFlags;
    private static String[] cityLeaders;
    private static String[] cityAlliances;
    private static int maxCount;
    private static int currentCount;
    private static long[] cityList;
    private static String[] memberNames;
    private static byte[] memberGenders;
    private static byte[] memberLevels;
    private static String[] memberTitles;
    private static short[] memberIcons;
    static int cityX;
    static int cityY;
    static long[] fiefIds;
    static String[] fiefNames;
    static String[] fiefOwners;
    static byte[] fiefFlags;
    private static int loadingStep;
    private static int garrisonMode;


    /**
     * Rows are drawn only while the list has data. Cursor positions count, count+1 and count+2
     * address the three footer controls after the last row.
     */
    private static void drawPlayers() {
        // The cursor highlight is shown only when cityCount is 1.
        boolean focused = cityCount == 1;

        Background.drawImage(3309, colorCode[0], colorCode[1], 0);
        SelectList.drawList("player", colorCode[0] + SelectList.getEntry("player")[2] + 5, SelectList.getEntry("player")[1], SelectList.getEntry("player")[3]);
        int count = SelectList.getSlotCount("player");
        // A null cityList or a list with no slots falls through to the empty message and sets
        // busy3.
        if (cityList != null && SelectList.getSlotCount("player") != 0) {
            busy3 = false;
            short left = SelectList.getEntry("player")[0];
            short top = SelectList.getEntry("player")[1];
            short width = SelectList.getEntry("player")[2];
            // Entry element 5 is split evenly among the slots, minus a 3-pixel gap. For example,
            // 300 over 5 slots gives rows 57 high.
            int rowHeight = SelectList.getEntry("player")[5] / SelectList.getSlotCount("player") - 3;
            int[] clip = Graphics2.getClip();
            // The clip reaches 3 pixels above and below the list so the highlight frame, drawn 3
            // pixels outside the row, is not cut off.
            Graphics2.setClip(left, top - 3, colorCode[2], SelectList.getEntry("player")[3] + 6);
            int baseY = top - SelectList.getEntry("player")[4];
            for (int row = 0; row < count; ++row) {
                int offset;
                // A row is drawn only if its top is at or above the visible bottom and its bottom
                // is below the visible top. Element 4 is subtracted from every offset, so the rows
                // move up as it grows.
                if ((offset = SelectList.getSlotOffset("player", row)) - SelectList.getEntry("player")[4] <= SelectList.getEntry("player")[3]
                        && offset - SelectList.getEntry("player")[4] + rowHeight > 0) {
                    TipPanel.drawFrameGrid(5, left, baseY + offset, width, rowHeight);
                    short icon;
                    // The icon is centred vertically: (rowHeight - iconHeight) / 2.
                    Background.drawImage(icon = TipPanel.pickImage(memberIcons[row], 0), left + 5, baseY + offset + (rowHeight - Background.getImageHeight(icon, 0)) / 2, 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    // The text lines sit at +0, +20 and +40, so rows must be at least that tall
                    // plus a line height.
                    TipPanel.drawText(memberNames[row], left + 5 + iconWidth + scale, baseY + offset, 0, 13421772);
                    // Gender 0 picks the first label; any other value picks the second.
                    TipPanel.drawText("(" + (memberGenders[row] == 0 ? "\u5973" : "\u7537") + ")",
                            left + 5 + iconWidth + scale + Graphics2.stringWidth(memberNames[row]), baseY + offset, 0, 16383799);
                    TipPanel.drawText("\u7b49\u7ea7\uff1a" + memberLevels[row], left + 5 + iconWidth + scale, baseY + offset + 20, 0, 15204202);
                    TipPanel.drawText("\u5b98\u804c\uff1a" + memberTitles[row], left + 5 + iconWidth + scale, baseY + offset + 40, 0, 3381657);
                    if (listCursor == row && focused) {
                        TipPanel.drawFrameGrid(3, left - 2, baseY + offset - 3, width + 4, rowHeight + 6);
                    }
                }
            }

            // Restores the caller's clip, which every path that changes it must do.
            Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            busy3 = true;
            TipPanel.drawFrameGrid(5, SelectList.getEntry("player")[0], SelectList.getEntry("player")[1], SelectList.getEntry("player")[2], SelectList.getEntry("player")[3]);
            TipPanel.drawText(emptyMessage, SelectList.getEntry("player")[0] + 5, SelectList.getEntry("player")[1] + 5, 0, 13421772);
        }

        TipPanel.drawFrameWithText(countRect[0], countRect[1], 8, countRect[2], currentCount + "/" + maxCount, listCursor == count && focused);
        TipPanel.drawFrameWithIcon(buttonRect2[0], buttonRect2[1], 8, buttonRect2[2], 2612, listCursor == count + 1 && focused);
        TipPanel.drawFrameWithIcon(buttonRect3[0], buttonRect3[1], 8, buttonRect3[2], 2617, listCursor == count + 2 && focused);
    }

    private static void refreshCityView() {
        int frameHeight = TipPanel.getFrameWidth(8);

        // The footer button sits 2 pixels right of and 3 pixels below the flagCodes rectangle. It
        // is 50 wide and one type-8 frame high.
        footerRect = new short[]{(short) (flagCodes[0] + 2), (short) (flagCodes[1] + flagCodes[3] + 3), 50, (short) frameHeight};
        // Removing the list first stops a rebuild from stacking slots onto the old list. Slots,
        // one 55-pixel slot per key, are added only when addList returns 0 and cityKeys exists.
        SelectList.removeList("neighbor");
        if (SelectList.addList("neighbor", new short[]{colorCode[0], colorCode[1], colorCode[2], colorCode[3]}) == 0 && cityKeys != null) {
            for (int i = 0; i < cityKeys.length; ++i) {
                SelectList.appendSlot("neighbor", 55);
            }
        }

    }

    private static void selectNeighbor() {
        int count = SelectList.getSlotCount("neighbor");
        // hoverIndex equal to the slot count means the footer button, so only real rows open the
        // detail view.
        if (hoverIndex != count && hoverIndex < count) {
            busy = true;
            showFiefDetail(cityOwners[hoverIndex], cityNames[hoverIndex], neighborFlags[hoverIndex], cityLeaders[hoverIndex], cityAlliances[hoverIndex], cityKeys[hoverIndex], neighborCounts[hoverIndex], neighborTotals[hoverIndex], neighborLimits[hoverIndex], neighborScores[hoverIndex], cityWidths[hoverIndex], cityHeights[hoverIndex], neighborRanks[hoverIndex], neighborPoints[hoverIndex], neighborRegions[hoverIndex], neighborLevels[hoverIndex], neighborStates[hoverIndex], neighborLordTypes[hoverIndex], cityAreas[hoverIndex], cityLayers[hoverIndex], false, "", (byte) -1, null, null);
            pendingAction2 = 0;
            resetLayout();
            cityOwnerId = defaultTab;
            lastScroll = 0;
        }
    }

    private static void drawNeighbors() {
        boolean focused = cityCount == 1;
        int count = SelectList.getSlotCount("neighbor");
        short left = colorCode[0];
        short top = colorCode[1];
        short width = SelectList.getEntry("neighbor")[2];
        short height = SelectList.getEntry("neighbor")[3];
        // A null cityKeys means the list has not arrived yet, while a non-null but empty list
        // means there is nothing to show. Each case gets its own message.
        if (cityKeys == null || count == 0) {
            TipPanel.drawFrameGrid(5, left, top, width, height);
            String message = "";
            if (cityKeys == null) {
                message = "\u5217\u8868\u8bf7\u6c42\u4e2d";
            } else if (count == 0) {
                message = "\u5217\u8868\u4e3a\u7a7a";
            }

            TipPanel.drawText(message, left + 5, top + 5, 0, 8321219);
        } else {
            int[] clip = Graphics2.getClip();
            Graphics2.setClip(left, top, width, height);
            int baseY = top - SelectList.getEntry("neighbor")[4];
            // The empty case was handled above, so the slot count here is non-zero and the
            // division cannot fail.
            int rowHeight = SelectList.getEntry("neighbor")[5] / SelectList.getSlotCount("neighbor") - 3;
            for (int row = 0; row < count; ++row) {
                int offset;
                if ((offset = SelectList.getSlotOffset("neighbor", row)) - SelectList.getEntry("neighbor")[4] <= height
                        && offset - SelectList.getEntry("neighbor")[4] + rowHeight > 0) {
                    TipPanel.drawFrameGrid(5, left, baseY + offset, width - 10, rowHeight);
                    short icon;
                    int iconHeight = Background.getImageHeight(icon = TipPanel.pickImage(ConnectionCheck.getRegionIcon(neighborRegions[row]), 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    Background.drawImage(icon, left + 5, baseY + offset + (rowHeight - iconHeight) / 2, 0);
                    // Takes the first character of the region name. An empty name would throw.
                    String region = ConnectionCheck.getRegionName(neighborRegions[row]).substring(0, 1);
                    // The first line ends at the row's vertical middle and the second starts
                    // there.
                    TipPanel.drawText(cityOwners[row] + "(" + region + " " + cityWidths[row] + "," + cityHeights[row] + ")",
                            left + 10 + iconWidth, baseY + offset + (rowHeight / 2 - lineHeight), 0, 15121270);
                    TipPanel.drawText("\u5c5e\u56fd\uff1a" + cityLeaders[row] + "(" + cityAlliances[row] + ")",
                            left + 10 + iconWidth, baseY + offset + rowHeight / 2, 0, 15204202);
                    if (row == hoverIndex && focused) {
                        TipPanel.drawFrameGrid(3, left - 2, baseY + offset - 3, width - 6, rowHeight + 6);
                    }
                }
            }

            Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        // The footer button is highlighted when hoverIndex sits one past the last row.
        TipPanel.drawFrameWithIcon(footerRect[0], footerRect[1], 8, footerRect[2], 2554, focused && hoverIndex == count);
    }

    private static void requestManageList() {
        CityPanel.eventType = 43;
        int halfWidth = colorCode[2] / 2;
        int rowHeight = TipPanel.getFrameWidth(22);

        SelectList.removeList("manage");
        // The menu is centred horizontally: it starts a quarter of the way in and spans half the
        // width. With width 200 it starts 50 in and is 100 wide. It is inset 10 pixels top and
        // bottom.
        if (SelectList.addList("manage", new short[]{(short) (colorCode[0] + colorCode[2] / 4), (short) (colorCode[1] + 10), (short) halfWidth, (short) (colorCode[3] - 20)}) == 0) {
            // Seven slots, matching rowIconIds and manageRow values 0 to 6 in handleMenuAction.
            for (int i = 0; i < 7; ++i) {
                SelectList.appendSlot("manage", rowHeight);
            }
        }

    }

    /**
     * Rows 0 to 5 proceed only when the city lord's name equals the player's name. Otherwise alpha
     * becomes 88 and a row-specific dialog is shown. Each accepted row sets its own alpha (99 down
     * to 93) and panel mode. cityOwnerId is set before the check in every branch.
     */
    private static void handleMenuAction() {
        if (manageRow == 0) {
            cityOwnerId = fiveIndex;
            if (ConnectionCheck.getCityLordName(cityId).equals(AllyStore.getPlayerName())) {
                alpha = 99;
                CityPanel.panelMode = 30;
                CityPanel.busy = true;
                CityPanel.initCityList();
                // loadingStep is cleared before the fief list is requested, so paging starts
                // fresh.
                loadingStep = 0;
                TipPanel.showNotice("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019!!");
                requestFiefList(cityId, null, 1);
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 1) {
            cityOwnerId = fiveIndex;
            if (ConnectionCheck.getCityLordName(cityId).equals(AllyStore.getPlayerName())) {
                alpha = 98;
                CityPanel.panelMode = 40;
                CityPanel.busy = true;
                CityPanel.initDialogButtons();
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 2) {
            cityOwnerId = fiveIndex;
            if (ConnectionCheck.getCityLordName(cityId).equals(AllyStore.getPlayerName())) {
                alpha = 97;
                CityPanel.panelMode = 50;
                CityPanel.busy = true;
                CityPanel.initCityList();
                // The bounds 5 and 30 match the 5%-30% range written into the prompt text, and the
                // current rate is appended for comparison.
                NationPanel.initAdjust(5L, 30L, "\u3010\u7a0e\u7387\u8303\u56f4\u3011\n5%-30%\n\u3010\u5f53\u524d\u7a0e\u7387\u3011\n" + ConnectionCheck.getTaxRate(cityId) + "%" + "\n\u6ce8\u610f\uff1a\u6309\u5de6\u53f3\u8c03\u6574\u65b0\u7a0e\u7387\n", "\u65b0\u7a0e\u7387 : ");
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 3) {
            cityOwnerId = fiveIndex;
            if (ConnectionCheck.getCityLordName(cityId).equals(AllyStore.getPlayerName())) {
                alpha = 96;
                CityPanel.panelMode = 60;
                CityPanel.busy = true;
                CityPanel.initCityList();
                TipPanel.showNotice("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019!!");
                // garrisonMode is reset before the request so the garrison list opens in mode 0.
                garrisonMode = 0;
                requestGarrisonList(cityId, cityName, 0);
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 4) {
            cityOwnerId = fiveIndex;
            if (ConnectionCheck.getCityLordName(cityId).equals(AllyStore.getPlayerName())) {
                alpha = 95;
                CityPanel.panelMode = 61;
                CityPanel.busy = true;
                // showAnnouncement runs before the editor opens so announcement2 already holds the
                // current text as the editor's initial value.
                showAnnouncement(ConnectionCheck.getAnnouncement(cityId));
                Input.openTextEditor("announce", "\u7f16\u8f91\u516c\u544a", announcement2, 0, 0, 15, 0, false);
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 5) {
            cityOwnerId = fiveIndex;
            if (ConnectionCheck.getCityLordName(cityId).equals(AllyStore.getPlayerName())) {
                alpha = 94;
                CityPanel.panelMode = 80;
                CityPanel.busy = true;
                CityPanel.initCityList();
                CityPanel.layoutCommandButtons();
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 6) {
            cityOwnerId = fiveIndex;
            ConnectionCheck.getCityLordName(cityId).equals(AllyStore.getPlayerName());
            alpha = 93;
            CityPanel.panelMode = 29;
            CityPanel.busy = true;
            sendRequest(2);
        }

    }

    private static void drawMenuItems() {
        int[] clip = Graphics2.getClip();
        short[] area = SelectList.getEntry("manage");
        // The clip takes its horizontal extent from flagCodes but its vertical extent from the
        // "manage" list.
        Graphics2.setClip(flagCodes[0], area[1], flagCodes[2], area[3]);
        int left = colorCode[0] + colorCode[2] / 4;
        int baseY = SelectList.getEntry("manage")[1] - SelectList.getEntry("manage")[4];
        int count = SelectList.getSlotCount("manage");

        for (int row = 0; row < count; ++row) {
            TipPanel.drawFrameWithIcon(left, baseY + SelectList.getSlotOffset("manage", row), 22, colorCode[2] / 2, rowIconIds[row], manageRow == row && cityCount == 1);
        }

        Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
        // The scroll bar appears only on screens under 320 high with more than one row. count > 1
        // also keeps the division below off zero.
        if (count > 1 && screenHeight < 320) {
            // manageRow is clamped to 0..count-1. Row 3 of 7 gives 3 * 100 / 6 = 50 percent.
            int position = manageRow < 0 ? 0 : (manageRow >= count ? count - 1 : manageRow);
            TipPanel.drawBar(left + colorCode[2] / 2 + 10, area[1], area[3], 100, position * 100 / (count - 1));
        }

    }

    /**
     * The message is chosen by manageRow. A value outside 0 to 6 shows nothing.
     */
    private static void showNotCityLordError() {
        if (manageRow == 0) {
            TipPanel.showDialog("\u60a8\u4e0d\u662f\u57ce\u4e3b\uff0c\u65e0\u6cd5\u9a71\u9010\u5c01\u5730\u3002", 1);
        } else if (manageRow == 1) {
            TipPanel.showDialog("\u60a8\u4e0d\u662f\u57ce\u4e3b\uff0c\u65e0\u6cd5\u63d0\u5347\u5929\u8d4b\u3002", 1);
        } else if (manageRow == 2) {
            TipPanel.showDialog("\u60a8\u4e0d\u662f\u57ce\u4e3b\uff0c\u65e0\u6cd5\u8c03\u6574\u7a0e\u7387\u3002", 1);
        } else if (manageRow == 3) {
            TipPanel.showDialog("\u60a8\u4e0d\u662f\u57ce\u4e3b\uff0c\u65e0\u6cd5\u8fdb\u884c\u9a7b\u9632\u7ba1\u7406\u3002", 1);
        } else if (manageRow == 4) {
            TipPanel.showDialog("\u60a8\u4e0d\u662f\u57ce\u4e3b\uff0c\u65e0\u6cd5\u7f16\u8f91\u516c\u544a\u3002", 1);
        } else if (manageRow == 5) {
            TipPanel.showDialog("\u60a8\u4e0d\u662f\u57ce\u4e3b\uff0c\u65e0\u6cd5\u8fdb\u884c\u57ce\u4e3b\u8ba9\u8d24\u3002", 1);
        } else if (manageRow == 6) {
            TipPanel.showDialog("\u60a8\u4e0d\u662f\u57ce\u4e3b\uff0c\u65e0\u6cd5\u8fdb\u884c\u57ce\u4e3b\u5f81\u6536\u3002", 1);
        }

    }

    private static int getPanelState() {
        return CityPanel.update2();
    }

    /**
     * Input is disabled and busy set before sending. Kind 1 sends cityId2 and cityDesc2, kind 2
     * sends cityId and cityName, and any other kind only shows the notice.
     */
    private static void sendRequest(int kind) {
        CityPanel.inputEnabled = false;
        busy = true;
        CityPanel.initCityList();
        TipPanel.showNotice("\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
        if (kind == 1) {
            sendCityRequest(cityId2, cityDesc2);
        } else if (kind == 2) {
            sendCityRequest(cityId, cityName);
        }

    }

    /**
     * Every call returns the view to state 0 and rebuilds the buttons for the new fief. lord is
     * narrowed to a byte.
     */
    static void setCityInfo(String owner, byte region, short x, short y, String nation, String nationCity, String title, String governor, int governorLvl, int lord, long id, byte level, byte status) {
        index = 0;
        ownerName = owner;
        regionId = region;
        posX2 = x;
        posY2 = y;
        nationName = nation;
        cityName2 = nationCity;
        fiefId = id;
        cityTitle = title;
        governorName = governor;
        governorLevel = governorLvl;
        fiefLevel = level;
        fiefStatus = status;
        lordType = (byte) lord;
        layoutSpyButtons();
    }

    /**
     * State machine shared with tickState: 0 is buttons, 1 is a dialog, 2 is the battle panel, 3
     * is the cost list, 4 is a confirm dialog. It returns 0 only for the return button and -1
     * otherwise. The action ids must match layoutSpyButtons.
     */
    static int updateSpyTask() {
        if (index == 0) {
            String action = pollSpyStatus();
            String[] actions = new String[]{"comfief_detect", "comfief_capture", "comfief_collect", "comfief_garrison", "comfief_return", "comfief_detecting"};
            if (action == null) {
                return -1;
            }

            if (action.equals(actions[0])) {
                // Detection is refused when lordType is 1.
                if (lordType == 1) {
                    TipPanel.showConfirm("NPC\u541b\u4e3b\u65e0\u6cd5\u4fa6\u67e5!");
                } else {
                    BuildMenu.setListType(0, 0);
                    detectChoice = 0;
                    index = 3;
                }
            } else if (action.equals(actions[1])) {
                GarrisonPanel.resetTick();
                GarrisonPanel.startBattle(null, 1, fiefId, cityTitle);
                index = 2;
            } else if (action.equals(actions[2])) {
                searchTicks = 4;
                GarrisonPanel.addFavoriteSpace(2, fiefId, 0);
                TipPanel.showNotice("\u6536\u85cf\u5c01\u5730");
            } else if (action.equals(actions[3])) {
                GarrisonPanel.resetTick();
                GarrisonPanel.startBattle(null, 6, fiefId, cityTitle);
                index = 2;
            } else {
                if (action.equals(actions[4])) {
                    return 0;
                }

                if (action.equals(actions[5])) {
                    ArmyMenu.initialize();
                    GameState.setState(32);
                }
            }
        } else if (index == 1) {
            int result;
            if ((result = TipPanel.getDialogResult()) == 0) {
                TipPanel.showNotice("\u8bf7\u6c42\u4fa6\u67e5");
                index = 0;
                GarrisonPanel.sendReqDetect(lastCostId, 1, fiefId);
                layoutSpyButtons();
            } else if (result == 1) {
                index = 0;
                layoutSpyButtons();
            }
        } else if (index == 2) {
            int result;
            // A result of 0 or -100 goes back to the button view; any other value keeps the panel
            // running.
            if ((result = GarrisonPanel.updateState2()) != 0 && result != -100) {
                if (result == -100) {
                    return 0;
                }
            } else {
                index = 0;
                layoutSpyButtons();
            }
        } else if (index == 3) {
            int choice;
            if ((choice = BuildMenu.handleListInput()) == 0) {
                index = 0;
                layoutSpyButtons();
            } else if (choice == 1) {
                // lastCostId records the chosen cost so the confirmation in state 1 resends the
                // same id.
                GarrisonPanel.sendDetectConsume(lastCostId = BuildMenu.cityCosts[BuildMenu.scrollOffset], 1, fiefId, cityTitle);
                index = 1;
                TipPanel.showNotice("\u4fa6\u67e5\u6d88\u8017");
            }
        } else if (index == 4) {
            int result;
            // Result 1 sends the request but stays in state 4; only result 0 leaves.
            if ((result = CityPanel.handleConfirmInput()) == 1) {
                GarrisonPanel.addFavoriteSpace(2, fiefId, 1);
                TipPanel.showNotice("\u53d6\u6d88\u6536\u85cf\u4e2d\u3002\u3002\u3002");
            } else if (result == 0) {
                index = 0;
            }
        }

        return -1;
    }

    static void tickState() {
        if (index == 0) {
            drawCityInfo();
        } else if (index == 1) {
            TipPanel.draw();
        } else if (index == 2) {
            GarrisonPanel.render2();
        } else if (index == 3) {
            BuildMenu.drawItemList2();
        } else if (index == 4) {
            CityPanel.drawConfirmDialog();
        }

    }

    /**
     * Rebuilds the "comfief" group from scratch, adding all six buttons, then places four or two
     * depending on role. Four-slot spacing is (dialogWidth - 10 - 4 * buttonWidth) / 3. For
     * example, 240 and 50 give 10, placing buttons at x, x+60, x+120 and x+180.
     */
    static void layoutSpyButtons() {
        int frameHeight = TipPanel.getFrameWidth(8);
        int pairWidth = 40 + 2 * scale;
        panelWidth = TipPanel.dialogWidth - 10;
        panelHeight = TipPanel.footerY - frameHeight - 15;
        String group = "comfief";
        String[] actions = new String[]{"comfief_detect", "comfief_capture", "comfief_collect", "comfief_garrison", "comfief_return", "comfief_detecting"};
        short[] icons = new short[]{2623, 2611, 2614, 2544, 2547, -1};
        int x = TipPanel.dialogX + 5;
        int y = TipPanel.dialogY + TipPanel.dialogHeight - 5 - margin;
        CacheReset.createGroup(group, true);

        for (int i = 0; i < actions.length; ++i) {
            ButtonDrawer.addButton(actions[i], 8, icons[i], icons[i], "\u4fa6\u67e5\u4e2d", buttonWidth);
        }

        CacheReset.endGroup(group);
        // Cached so pollSpyStatus can tell when the task state changes. State 7 shows the
        // detecting button in place of detect.
        taskState = (byte) BattleResultHandler.getTaskState(1, fiefId);
        int gap;
        // Role 1 with no city found for ownerName gets the full detect row. Role 1 with the fief
        // in CityUtil gets only garrison and return, the return button right-aligned. Any other
        // role-1 case puts garrison in the first slot.
        if (SaveRecord.getRoleOf(cityName2) == 1) {
            if (ConnectionCheck.findCity(ownerName) < 0) {
                int spacing = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
                if (taskState == 7) {
                    CacheReset.placeButton(group, actions[5], x, y);
                } else {
                    CacheReset.placeButton(group, actions[0], x, y);
                }

                CacheReset.placeButton(group, actions[1], x + spacing + buttonWidth, y);
                CacheReset.placeButton(group, actions[2], x + 2 * (spacing + buttonWidth), y);
                CacheReset.placeButton(group, actions[4], x + 3 * (spacing + buttonWidth), y);
                CacheReset.setFocus(group, 1);
                return;
            }

            if (CityUtil.indexOf(fiefId) >= 0) {
                CacheReset.placeButton(group, actions[3], x, y);
                CacheReset.placeButton(group, actions[4], x + panelWidth - pairWidth, y);
                return;
            }

            gap = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
            CacheReset.placeButton(group, actions[3], x, y);
        } else {
            if (SaveRecord.getRoleOf(cityName2) == 3) {
                int spacing = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
                if (taskState == 7) {
                    CacheReset.placeButton(group, actions[5], x, y);
                } else {
                    CacheReset.placeButton(group, actions[0], x, y);
                }

                CacheReset.placeButton(group, actions[1], x + spacing + buttonWidth, y);
                CacheReset.placeButton(group, actions[2], x + 2 * (spacing + buttonWidth), y);
                CacheReset.placeButton(group, actions[4], x + 3 * (spacing + buttonWidth), y);
                CacheReset.setFocus(group, 1);
                return;
            }

            gap = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
            if (taskState == 7) {
                CacheReset.placeButton(group, actions[5], x, y);
            } else {
                CacheReset.placeButton(group, actions[0], x, y);
            }
        }

        CacheReset.placeButton(group, actions[1], x + gap + buttonWidth, y);
        CacheReset.placeButton(group, actions[2], x + 2 * (gap + buttonWidth), y);
        CacheReset.placeButton(group, actions[4], x + 3 * (gap + buttonWidth), y);
        CacheReset.setFocus(group, 1);
    }

    static String pollSpyStatus() {
        String group = "comfief";
        byte state;
        if ((state = (byte) BattleResultHandler.getTaskState(1, fiefId)) != taskState) {
            // Swapping the button in place keeps it in step with the task state without a full
            // relayout.
            if ((taskState = state) == 7) {
                CacheReset.replaceButton(group, "comfief_detect", "comfief_detecting");
            } else {
                CacheReset.replaceButton(group, "comfief_detecting", "comfief_detect");
            }
        }

        String menu = "comfief";
        // These two action bits move focus to the first and the last button and are then cleared.
        if (Input.hasAction(131072)) {
            TipPanel.markActive();
            CacheReset.setFocus(menu, 0);
            Input.clearActions();
        } else if (Input.hasAction(262144)) {
            TipPanel.markActive();
            CacheReset.setFocus(menu, CacheReset.getButtonCount(menu) - 1);
            Input.clearActions();
        }

        // A confirmed button comes back as its id followed by "2".
        String selected;
        if ((selected = CacheReset.pollSelection(menu, 3)).endsWith("2")) {
            return selected.substring(0, selected.length() - 1);
        }
        return null;
    }

    static void drawCityInfo() {
        drawTitle((short) 2787);
        int x = TipPanel.dialogX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawFrameGrid(5, x, y, panelWidth, panelHeight);
        x += 5;
        y += 5;
        CacheReset.drawGroup("comfief", true, false);
        // First character only; an empty region name would throw.
        String region = ConnectionCheck.getRegionName(regionId).substring(0, 1);
        // fiefStatus 1 and 2 choose other labels; any other value keeps the default.
        String status = "\u6b63\u5e38";
        if (fiefStatus == 1) {
            status = "\u514d\u6218";
        } else if (fiefStatus == 2) {
            status = "\u65b0\u624b\u4fdd\u62a4";
        }

        // labels[0] is empty because row 0, the title, is drawn alone in its own colour. Rows 1 to
        // 5 put each value just after its label, one lineHeight apart.
        String[] labels = new String[]{"", "\u7b49\u7ea7\uff1a", "\u72b6\u6001\uff1a", "\u56fd\u5bb6\uff1a", "\u6240\u5728\uff1a", "\u541b\u4e3b\uff1a"};
        String[] values;
        TipPanel.drawText((values = new String[]{cityTitle, fiefLevel + "\u7ea7", status, nationName + "(" + cityName2 + ")", ownerName + "(" + region + " " + posX2 + "," + posY2 + ")", governorName + "(" + governorLevel + "\u7ea7)"})[0], x, y, 0, 15204202);

        for (int row = 1; row < labels.length; ++row) {
            TipPanel.drawText(labels[row], x, y + row * lineHeight, 0, 6280918);
            TipPanel.drawText(values[row], x + Graphics2.stringWidth(labels[row]), y + row * lineHeight, 0, 16383799);
        }

    }

    static void setSearchTicks(int ticks) {
        searchTicks = ticks;
    }

    /**
     * Stored in flag and read back by getRetainCount.
     */
    static void setRetainCount(int count) {
        flag = count;
    }

    static int getRetainCount() {
        return flag;
    }

    /**
     * Same reset that selectNeighbor performs after opening a detail view.
     */
    static void resetScroll() {
        pendingAction2 = 0;
        resetLayout();
    }
}
