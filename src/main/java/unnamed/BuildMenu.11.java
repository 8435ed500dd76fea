package unnamed;

public final class BuildMenu {

    public static int state;
    private static int fontHeight = Graphics2.getFontHeight();
    private static int lineHeight = Graphics2.getFontHeight();
    /**
     * Scales a 5-pixel gap from a 240-wide screen by integer division, e.g. a screenWidth of 240
     * gives 5 and 480 gives 10.
     */
    private static int gapWidth = 5 * BuildMenu.screenWidth / 240;
    static int panelWidth = 0;
    static int listHeight = 0;
    static int panelHeight = 0;
    private static int buttonHeight = TipPanel.getFrameWidth(8);
    /**
     * Static fields initialize in source order, so gapWidth must stay above this line; with
     * gapWidth 5 this gives 70, while moving it above gapWidth would give 60.
     */
    private static int wideButtonWidth = 60 + 2 * BuildMenu.gapWidth;
    static boolean waiting = false;
    static long fiefId = -1L;
    private static int cityIndex;
    private static long lastTickTime;
    static short[] buildQueueData;
    static short[] panelRect;
    static short[] contentRect;
    static int buildMenuMode;
    private static int panelMode;
    static final int KEY_CODE = Background.getHeight(1876, 0);
    private static int menuState;
    private static byte slideDirection;
    private static byte subMode = 0;
    private static int subState;
    static short currentItemId;
    static long[] itemIds;
    static long[] cityNameTimes;
    static int scrollOffset = 0;
    static boolean dirty = false;
    static int columnIndex = 0;
    // Confirm buttons
    private static int[] confirmRect;
    private static int[] demolishButtonBounds;
    private static int[] buildButtonBounds;
    private static int[] inheritButtonBounds;
    private static boolean hasFiefTabs;
    static int rowHeight2;
    private static int returnIndex;
    private static int buttonReturn;
    private static byte buttonMode;
    static int optionIndex;
    private static int cursorRow;
    private static short[] cursorSpriteIds;
    private static int cityId;
    private static byte buyPanelMode;
    private static int bonusTimer;
    private static short[] bonusSprites;
    private static byte bonusFlag;
    private static long[] bonusTimes;
    private static String cityName;
    private static byte cityNameMode;
    private static long[] cityIds2;
    private static int[] goodsValues;
    private static short[] cityNameIcons;
    private static short[] cityNameSprites;
    private static byte cityNameFlag;
    private static String[] cityNames;
    private static String[] cityLabels2;
    private static int[][] cityGrid;
    private static byte[] taxRates;
    private static int[] cityIds;
    private static int[] cityCounts;
    private static byte[][] cityTiles;
    private static int[][] cityTileIds;
    public static long selectedId;
    public static int selectedIndex;
    public static int selectedType;
    public static int maxPage;
    public static int currentCount;
    public static long[] idList;

    public static void drawOwnTechPanel() {
        if (bonusTimer == 0) {
            drawPanelFrame((short) 2772);
            TipPanel.drawFrameWithIcon(
                    bonusSprites[0], bonusSprites[1],
                    8, bonusSprites[2], 2547, bonusFlag == 1);
            int innerX = TipPanel.dialogX + 5;
            int innerY = TipPanel.contentY + 5;
            // A null list means no data has arrived yet and gets the initial text; an empty array
            // gets the empty-list text.
            if (bonusTimes == null || bonusTimes.length == 0) {
                TipPanel.drawFrameGrid(5, innerX, innerY, panelWidth, listHeight);
                // Text used until a list is loaded.
                String emptyMsg = "初始列表。。";
                if (bonusTimes != null && bonusTimes.length == 0) {
                    emptyMsg = "列表为空";
                }
                TipPanel.drawOutlinedText(emptyMsg, innerX + 5, innerY + 10,
                        8321219, 0, 0);
            } else {
                // The clip is narrowed to the list while slots draw and restored afterwards, so
                // the frames and button outside it draw normally.
                int[] savedClip = Graphics2.getClip();
                SelectList.drawList("owntech",
                        innerX + panelWidth - 5, innerY, listHeight);
                // Drawn before the clip is set, so this frame below the list is not cut off.
                TipPanel.drawFrameWithText(innerX, innerY + listHeight,
                        10, panelWidth, "", false);
                Graphics2.setClip(innerX, innerY, panelWidth, listHeight);
                int slotW = panelWidth - 10;
                // Slot height is the list's total height split evenly over the rows, less a
                // 3-pixel gap; e.g. 180 over 3 rows gives 57.
                int slotH = SelectList.getBounds("owntech")[5] / SelectList.getRowCount("owntech") - 3;
                short scrollOffY = SelectList.getBounds("owntech")[4];
                for (int si = 0; si < bonusTimes.length; si++) {
                    int slotY = SelectList.getRowY("owntech", si);
                    int renderY = slotY + slotH - scrollOffY;
                    // Skips slots that lie entirely above or below the visible part of the list.
                    if (renderY <= 0 || slotY - scrollOffY >= listHeight) continue;
                    TipPanel.drawFrameGrid(5, innerX,
                            innerY + slotY - scrollOffY, slotW, slotH);
                    if (bonusFlag == 0 && SelectList.getSelected("owntech") == si) {
                        TipPanel.drawFrameGrid(3, innerX - 2,
                                innerY + slotY - scrollOffY - 2, slotW + 6, slotH + 6);
                    }
                    int tx = innerX + 5;
                    // Each packed entry holds a city index in part 1 and a building id in part 0;
                    // the id is matched against research buildings below.
                    int cityIdx = (int) CityUtil.unpack(bonusTimes[si], 1);
                    long slotId = CityUtil.unpack(bonusTimes[si], 0);
                    int slotCount = CityUtil.getSlot(bonusTimes[si]);
                    byte bonusType = CityUtil.getBuildingLevel(cityIdx, slotCount);
                    int bonusState = CityUtil.getBuildingState(cityIdx, slotCount);
                    short defaultImg = TipPanel.pickImage(CityUtil.getBuildingIcon(3, bonusType), 0);
                    int iconW = Background.getWidth(defaultImg, 0);
                    int iconH = Background.getHeight(defaultImg, 0);
                    Background.draw(defaultImg, tx,
                            innerY + (slotH - iconH) / 2 + slotY - scrollOffY, 0);
                    tx += iconW + 5;
                    boolean isSelected = (bonusFlag == 0 && si == SelectList.getSelected("owntech"));
                    TipPanel.drawText("书院", tx,
                            innerY + slotY - scrollOffY, 0, 8321219);
                    Graphics2.setColor(3328089);
                    String cityName = CityUtil.getCityName(cityIdx);
                    Graphics2.drawString("归属：" + cityName, tx,
                            innerY + 20 + slotY - scrollOffY, 0);
                    if (bonusState == 1) {
                        int descX = tx + Graphics2.stringWidth("书院");
                        TipPanel.drawText("(" + bonusType + "级)", descX,
                                innerY + slotY - scrollOffY, 0, 8321219);
                        // look for a research running in this building
                        String stateMsg = "";
                        // Takes the first research with status 0 that runs in this building; later
                        // matches are ignored.
                        for (int ri = 0; ri < CityUtil.getResearchIds().length; ri++) {
                            byte researchId = CityUtil.getResearchIds()[ri];
                            int jobStatus = CityUtil.getResearchStatus(researchId);
                            if (jobStatus == 0 &&
                                    CityUtil.getResearchBuilding(researchId) == slotId) {
                                stateMsg = "正在研究"
                                        + CityUtil.getResearchName(researchId);
                                break;
                            }
                        }
                        // An empty message means no running research was found, so the building
                        // shows as idle.
                        if (!stateMsg.equals("")) {
                            TipPanel.drawClippedText(stateMsg, tx,
                                    innerY + slotY - scrollOffY + 40,
                                    slotW - iconW - 10, 3328089);
                        } else {
                            TipPanel.drawText("空闲中", tx,
                                    innerY + 40 + slotY - scrollOffY, 0, 3328089);
                        }
                    } else if (bonusState == 2) {
                        // Progress is measured against the time for the next level, bonusType + 1;
                        // e.g. a full span of 600 with 150 left gives 75 percent.
                        int maxRemain = CityUtil.getUpgradeTime(3, bonusType + 1);
                        int remaining = CityUtil.getRemainingTime(cityIdx, slotCount) / 1000;
                        int barW = slotW - iconW - 15;
                        int barH = 4;
                        int pct = (maxRemain - remaining) * 100 / maxRemain;
                        TipPanel.drawProgressBar(tx,
                                innerY + 40 + barH + slotY - scrollOffY, barW, pct, 1);
                        int textColor = isSelected ? 15204202 : 8421504;
                        Graphics2.setColor(textColor);
                        String remainStr = TipPanel.formatDuration(remaining);
                        int descX = tx + Graphics2.stringWidth("书院");
                        Graphics2.drawString("(升级中："
                                + remainStr + ")", descX,
                                innerY + slotY - scrollOffY, 0);
                    } else if (bonusState == 3) {
                        // Demolition progress uses the same next-level time as its full span.
                        int maxRemain = CityUtil.getUpgradeTime(3, bonusType + 1);
                        int remaining = CityUtil.getRemainingTime(cityIdx, slotCount) / 1000;
                        int barW = slotW - iconW - 15;
                        int barH = 4;
                        int pct = (maxRemain - remaining) * 100 / maxRemain;
                        TipPanel.drawProgressBar(tx,
                                innerY + 40 + barH + slotY - scrollOffY, barW, pct, 1);
                        int textColor = isSelected ? 15204202 : 8421504;
                        Graphics2.setColor(textColor);
                        String remainStr = TipPanel.formatDuration(remaining);
                        int descX = tx + Graphics2.stringWidth("书院");
                        Graphics2.drawString("(拆除中:"
                                + remainStr + ")", descX,
                                innerY + slotY - scrollOffY, 0);
                    }
                }
                Graphics2.setClip(savedClip[0], savedClip[1],
                        savedClip[2], savedClip[3]);
            }
        } else if (bonusTimer == 1) {
            render();
        }
        // The tip panel is drawn last so it covers the panel in both timer modes.
        if (TipPanel.active) {
            TipPanel.draw();
        }
    }

    // =====================================================================
    // initOwnTechList
    // =====================================================================
    private static void initOwnTechList() {
        bonusTimes = CityUtil.getOwnTechList();
        // Leaves room below the list for the button row and its margins; e.g. footerY 300 and
        // buttonHeight 24 give 261.
        listHeight = TipPanel.footerY - 5 - 10 - buttonHeight;
        panelWidth = TipPanel.dialogWidth - 10;
        short[] listRect = {
                (short)(TipPanel.dialogX + 5),
                (short)(TipPanel.contentY + 5),
                (short)panelWidth,
                (short)listHeight
        };
        // The old list is destroyed first, so reopening the panel does not stack rows onto it.
        SelectList.destroy("owntech");
        // Rows are added only when create returns 0, one 60-pixel row per entry.
        if (SelectList.create("owntech", listRect) == 0) {
            if (bonusTimes != null) {
                for (int ei = 0; ei < bonusTimes.length; ei++) {
                    SelectList.addRow("owntech", 60);
                }
            }
        }
        // Puts the button in the bottom-right corner of the dialog with a 5-pixel margin.
        int buttonX = TipPanel.dialogX + TipPanel.dialogWidth - 5 - wideButtonWidth;
        int buttonY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        bonusSprites = new short[]{
                (short)buttonX,
                (short)buttonY,
                (short)wideButtonWidth,
                (short)buttonHeight
        };
        // Focus starts on the list; slot highlights are drawn only while bonusFlag is 0.
        bonusFlag = 0;
    }

    // =====================================================================
    // drawItemList
    // =====================================================================
    private static void drawItemList() {
        drawPanelFrame((short) 2863);
        SelectList.drawList("itemlist",
                TipPanel.dialogX + TipPanel.dialogWidth - 10,
                TipPanel.contentY + 5 + rowHeight2,
                SelectList.getBounds("itemlist")[3]);
        TipPanel.drawFrameWithIcon(
                confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, columnIndex == 4);
        // columnIndex picks the focused control: 0 the list, 1 to 3 the fief buttons, 4 confirm
        // and 5 the name input.
        if (hasFiefTabs) {
            TipPanel.drawFrameWithIcon(
                    buildButtonBounds[0], buildButtonBounds[1], 8, buildButtonBounds[2], 2612, columnIndex == 1);
            TipPanel.drawFrameWithIcon(
                    demolishButtonBounds[0], demolishButtonBounds[1], 8, demolishButtonBounds[2], 2617, columnIndex == 2);
            String matStr = currentCount + "/" + maxPage;
            TipPanel.drawFrameWithText(
                    inheritButtonBounds[0], inheritButtonBounds[1], 8, inheritButtonBounds[2], matStr, columnIndex == 3);
        }
        int padLeft = TipPanel.dialogX + 10;
        int padTop = TipPanel.contentY + 10;
        // The header row is rowHeight2 tall, so list rows start below it and move up by the scroll
        // offset, bounds[4].
        int contentYStart = padTop - SelectList.getBounds("itemlist")[4] + rowHeight2;
        int availW = SelectList.getBounds("itemlist")[2] - 10;
        int rowH = rowHeight2;
        TipPanel.drawFrameGrid(5, padLeft - 5, TipPanel.contentY + 5, availW + 10, rowHeight2 - 3);
        TipPanel.drawText("指定城池(请输入城池名称)", padLeft, TipPanel.contentY + 5, 0, 0xFFFFFF);
        // Centres the input box in the header row below the title text; e.g. rowHeight2 60 and
        // fontHeight 16 give (57 - 16 - 20) / 2 + 16 = 26 below contentY + 5.
        int textY = TipPanel.contentY + 5 + (rowHeight2 - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight;
        // The input box takes three fifths of the row less 5 pixels, e.g. 115 pixels when availW
        // is 200.
        int textW = availW * 3 / 5 - 5;
        int textH = fontHeight + 4;
        TipPanel.drawBlinkingText(padLeft, textY, textW, textH, cityName, true);
        ListFocus.draw("itemlist", columnIndex == 5, false);
        boolean hasList = SelectList.getRowCount("itemlist") != 0;
        // While dirty is set, a request is still pending and the waiting text is drawn instead of
        // stale rows.
        if (hasList && !dirty) {
            TipPanel.drawFrameWithText(padLeft, TipPanel.contentY + 5 + SelectList.getBounds("itemlist")[3] + rowH, 10, availW, "", false);
            int[] clipState = Graphics2.getClip();
            Graphics2.setClip(padLeft - 5, TipPanel.contentY + 5 + rowHeight2, availW, SelectList.getBounds("itemlist")[3]);
            for (int i = 0; i < SelectList.getRowCount("itemlist"); i++) {
                int listRowH = SelectList.getRowY("itemlist", i);
                // Skips rows that start below the visible list height.
                if (listRowH - SelectList.getBounds("itemlist")[4] >= SelectList.getBounds("itemlist")[3]) {
                    continue;
                }
                // Skips rows that end above the top of the list.
                if (listRowH - SelectList.getBounds("itemlist")[4] + rowH <= 0) {
                    continue;
                }
                TipPanel.drawFrameGrid(5, padLeft - 5, contentYStart - 5 + listRowH, availW, rowH);
                // scrollOffset holds the highlighted row, and the highlight shows only while focus
                // is on the list, column 0.
                if (scrollOffset == i && columnIndex == 0) {
                    TipPanel.drawFrameGrid(3, padLeft - 7, contentYStart - 8 + listRowH, availW + 4, rowH + 6);
                }
                int imgY = contentYStart - 5 + listRowH;
                int gap = rowH;
                int itemX = padLeft;
                int idx = i;
                int imgW = Background.getWidth(1981, 0);
                int imgH = Background.getHeight(1981, 0);
                int iconY = imgY + (gap - imgH) / 2;
                Background.draw(1981, itemX, iconY, 0);
                int textX = itemX + (imgW + gapWidth);
                // Only the first character of the label is shown, so each label needs at least one
                // character.
                String flagName = cityLabels2[idx].substring(0, 1);
                String header = cityNames[idx] + "(" + flagName + " " + cityGrid[idx][0] + "" + cityGrid[idx][1] + ")";
                TipPanel.drawText(header, textX, imgY, 0, 16383799);
                String taxStr = "税率:" + taxRates[idx] + "%";
                TipPanel.drawText(taxStr, textX, imgY + 18, 0, 6280918);
                // Only the first talent byte of the city is shown, so each city needs at least one
                // tile entry.
                String tianmingStr = "天赋:" + ConnectionCheck.getTalentName(cityTiles[idx][0]) + "";
                TipPanel.drawText(tianmingStr, textX + Graphics2.stringWidth(taxStr) + gapWidth, imgY + 18, 0, 15204202);
                String fiefStr = "封地:" + cityIds[idx] + "/" + cityCounts[idx];
                TipPanel.drawText(fiefStr, textX, imgY + 36, 0, 13421772);
            }
            Graphics2.setClip(clipState[0], clipState[1], clipState[2], clipState[3]);
        } else {
            TipPanel.drawFrameGrid(5, padLeft - 5, TipPanel.contentY + 5, availW + 10, SelectList.getBounds("itemlist")[3]);
            String emptyText = dirty ? "列表请求。。" : "列表为空";
            TipPanel.drawOutlinedText(emptyText, padLeft, TipPanel.contentY + 10, 13421772, 0, 0);
        }
    }

    // =====================================================================
    private static void sendItemMallRequest(int goodsId) {
        // The same name keys begin, write, toBytes and release, so toBytes must come before
        // release.
        String s = "reqItemMallGoods";
        PacketBuilder.begin(s);
        // The goods id is narrowed to a short before it is written.
        PacketBuilder.write(s, (short) goodsId);
        byte[] data = PacketBuilder.toBytes(s);
        PacketBuilder.release(s);
        NetworkSender.send((short) 4352, data);
    }

    // =====================================================================
    // setSubState
    // =====================================================================
    public static void setSubState(int value) {
        cityNameMode = (byte) value;
    }

    // =====================================================================
    // loadItemList
    // =====================================================================
    public static void loadItemList(String packetName) {
        // The leading short is read only to move past it, so the following fields line up.
        PacketBuilder.readShort(packetName);
        int count = PacketBuilder.readByte(packetName);
        cityIds2 = new long[count];
        goodsValues = new int[count];
        cityNameIcons = new short[count];
        cityNameSprites = new short[count];

        for (int i = 0; i < count; i++) {
            cityIds2[i] = PacketBuilder.readLong(packetName);
            goodsValues[i] = PacketBuilder.readInt(packetName);
            cityNameIcons[i] = PacketBuilder.readShort(packetName);
            cityNameSprites[i] = PacketBuilder.readShort(packetName);
        }
        TipPanel.active = false;
        // An empty list shows the sold-out notice; in mode 1 it also resets the chat panel mode
        // before returning.
        if (cityIds2.length <= 0) {
            TipPanel.showConfirm("商品已售完");
            if (cityNameMode != 0) {
                if (cityNameMode == 1) {
                    ChatPanel.mode = 0;
                }
            }
            return;
        }
        // Mode 0 records the return index, and mode 1 opens chat menu 26 before the buy panel is
        // shown.
        if (cityNameMode == 0) {
            returnIndex = buttonReturn;
        } else if (cityNameMode == 1) {
            ChatPanel.showMenu(26);
        }
        buyPanelMode = 2;
        // Layout runs before the maximum count is computed.
        layoutBuyPanel();
        computeMaxBuyCount();
    }

    // =====================================================================
    // setResultMode
    // =====================================================================
    public static void setResultMode(int value) {
        cityNameFlag = (byte) value;
    }

    // =====================================================================
    // onFiefUse
    // Fief item use response: rc, result string, item table, army counts
    // =====================================================================
    public static void onFiefUse(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        String resultStr = PacketBuilder.readString(packetName);

        // The item table and army counts are read whatever rc is, so the reply always carries them
        // after the result string.
        ItemTable2.load(packetName);
        ArmyCounts.update(
                PacketBuilder.readLong(packetName),
                PacketBuilder.readInt(packetName),
                PacketBuilder.readShort(packetName),
                PacketBuilder.readShort(packetName));

        // The open view is rebuilt before the result is shown, using the city view when buttonMode
        // is 0 and the option list otherwise.
        if (buttonMode == 0) {
            openCity(cityId, optionIndex);
        } else {
            setOptions(cursorSpriteIds, optionIndex);
        }

        if (rc == 0) {
            TipPanel.setActive(false);
            // With cityNameFlag 1, success and failure both end in the same confirm dialog; with
            // flag 0, success only closes the tip.
            if (cityNameFlag == 1) {
                Session.openConfirmDialog(resultStr, (short) 3117, null, null, (short) 3111, true);
                return;
            }
        } else {
            if (cityNameFlag == 1) {
                TipPanel.setActive(false);
                Session.openConfirmDialog(resultStr, (short) 3117, null, null, (short) 3111, true);
                return;
            }
            TipPanel.showDialog(resultStr, 1);
        }
    }

    // =====================================================================
    // sendFiefItemUse
    // Send "fiefItemUse" packet to server
    // =====================================================================
    private static void sendFiefItemUse(int dialogId, long cityId, int itemType) {
        byte[] data;
        String packetName = "fiefItemUse";
        PacketBuilder.begin(packetName);
        PacketBuilder.write(packetName, cityId);
        PacketBuilder.write(packetName, (short) itemType);
        data = PacketBuilder.toBytes(packetName);
        PacketBuilder.release(packetName);
        // The dialog id also serves as the message id sent to the server.
        NetworkSender.send((short) dialogId, data);
    }
    // =====================================================================
    // onCopperBoost
    // Copper coin boost response: update item table and city
    // =====================================================================
    public static void onCopperBoost(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == -1) {
            CityUtil.loadCities(packetName);
            ConnectionCheck.load(packetName);
        } else if (rc == 0) {
            ItemTable2.load(packetName);
            long cityId = PacketBuilder.readLong(packetName);
            int cityIdx = CityUtil.indexOf(cityId);
            // The boost value and city update are read only when the city is known locally.
            if (cityIdx >= 0) {
                CityUtil.setCopperBoost(cityIdx, PacketBuilder.readShort(packetName));
                CityUtil.updateCity(cityIdx, packetName);
            }
        }

        if (rc == 0) {
            // Determine boost percentage from the selected item icon
            int boostType = 0;
            String label = "铜钱增产25%";
            // Icons 105 and 106 mark the larger copper boost and select boost type 1; every other
            // icon falls back to type 0.
            if (cursorSpriteIds[cursorRow] == 105 || cursorSpriteIds[cursorRow] == 106) {
                boostType = 1;
                label = "铜钱增产50%";
            }
            // The remaining time is looked up for the current cityIndex, not for the index
            // resolved from the reply's city id.
            String durationStr = TipPanel.formatDuration(CityUtil.getCopperBoostTime(cityIndex, boostType));
            String msg = label + "\n" + "剩余时间:" + durationStr + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showConfirm("增产失败");
        }
    }

    // =====================================================================
    // onGrainBoost
    // Grain boost response: same layout as the copper boost
    // =====================================================================
    public static void onGrainBoost(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == -1) {
            CityUtil.loadCities(packetName);
            ConnectionCheck.load(packetName);
        } else if (rc == 0) {
            ItemTable2.load(packetName);
            long cityId = PacketBuilder.readLong(packetName);
            int cityIdx = CityUtil.indexOf(cityId);
            if (cityIdx >= 0) {
                CityUtil.setGrainBoost(cityIdx, PacketBuilder.readShort(packetName));
                CityUtil.updateCity(cityIdx, packetName);
            }
        }

        if (rc == 0) {
            int boostType = 0;
            String label = "粮食增产25%";
            // Icons 103 and 104 mark the larger grain boost and select boost type 1; every other
            // icon falls back to type 0.
            if (cursorSpriteIds[cursorRow] == 103 || cursorSpriteIds[cursorRow] == 104) {
                boostType = 1;
                label = "粮食增产50%";
            }
            String durationStr = TipPanel.formatDuration(CityUtil.getGrainBoostTime(cityIndex, boostType));
            String msg = label + "\n" + "剩余时间:" + durationStr + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showConfirm("增产失败");
        }
    }

    // =====================================================================
    // onBuildQueueBoost
    // =====================================================================
    public static void onBuildQueueBoost(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == -1) {
            CityUtil.loadCities(packetName);
            ConnectionCheck.load(packetName);
        } else if (rc == 0) {
            ItemTable2.load(packetName);
            long cityId = PacketBuilder.readLong(packetName);
            int cityIdx = CityUtil.indexOf(cityId);
            if (cityIdx >= 0) {
                // This byte is read only to move past it before the city update.
                PacketBuilder.readByte(packetName);
                CityUtil.updateCity(cityIdx, packetName);
            }
        }

        if (rc == 0) {

            // Reports the current city's queue limit and the remaining time of queue entry 0.
            String msg = "徭役令使用成功!\n当前最大建筑队列" + CityUtil.getMaxBuildQueue(cityIndex) + "\n" + "剩余时间：" + TipPanel.formatDuration(
                    CityUtil.getBuildQueueTime(cityIndex, 0));
            TipPanel.showDialog(msg, 1);
        } else {
            TipPanel.showConfirm("增加失败");
        }
    }

    // =====================================================================
    // onRenameFief
    // Parses fief id + new name and applies it
    // =====================================================================
    public static void onRenameFief(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == 0) {
            long cityId = PacketBuilder.readLong(packetName);
            String newName = PacketBuilder.readString(packetName);
            // Find fief and set new name
            int cityIdx = CityUtil.indexOf(cityId);
            if (cityIdx >= 0) {
                CityUtil.setCityName(cityIdx, newName);
            }
        }
        if (rc == 0) {
            TipPanel.active = false;
        } else {
            // Only codes 1 and 2 have their own message; other failures just return to the tab
            // view.
            if (rc == 1) {
                TipPanel.showConfirm("名称不符合");
            } else if (rc == 2) {
                TipPanel.showConfirm("道具不足");
            }
        }
        // The menu returns to state 0 and relays its tabs whatever the result.
        state = 0;
        layoutTabs();
    }

    // =====================================================================
    // sendMoveAbleCitys
    // Send "fiefMoveAbleCitys" packet
    // =====================================================================
    private static void sendMoveAbleCitys(int cityId) {
        byte[] data;
        String packetName = "fiefMoveAbleCitys";
        PacketBuilder.begin(packetName);
        PacketBuilder.write(packetName, AllyStore.getPlayerId());
        // The short argument sits between the player id and the current city's id, taken from
        // cityIndex.
        PacketBuilder.write(packetName, (short) cityId);
        PacketBuilder.write(packetName, CityUtil.getCityId(cityIndex));
        data = PacketBuilder.toBytes(packetName);
        PacketBuilder.release(packetName);
        NetworkSender.send((short) 4624, data);
    }

    // =====================================================================
    // loadFiefList
    // Load the list of cities a fief can move to, then rebuild the select list
    // =====================================================================
    public static void loadFiefList(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        // Unlike the other replies, a nonzero rc here means the city list follows; with rc 0
        // nothing is read and the arrays from the previous reply stay in place.
        if (rc != 0) {
            maxPage = PacketBuilder.readShort(packetName);
            currentCount = PacketBuilder.readShort(packetName);
            int count = PacketBuilder.readByte(packetName);
            cityNameTimes = new long[count];
            cityNames = new String[count];
            cityLabels2 = new String[count];
            cityGrid = new int[count][2];
            taxRates = new byte[count];
            cityIds = new int[count];
            cityCounts = new int[count];
            cityTiles = new byte[count][];
            cityTileIds = new int[count][];

            for (int i = 0; i < count; i++) {
                cityNameTimes[i] = PacketBuilder.readLong(packetName);
                cityNames[i] = PacketBuilder.readString(packetName);
                taxRates[i] = PacketBuilder.readByte(packetName);
                cityLabels2[i] = PacketBuilder.readString(packetName);
                cityGrid[i][0] = PacketBuilder.readInt(packetName);
                cityGrid[i][1] = PacketBuilder.readInt(packetName);
                cityIds[i] = PacketBuilder.readInt(packetName);
                cityCounts[i] = PacketBuilder.readInt(packetName);
                int tileCount = PacketBuilder.readInt(packetName);
                cityTiles[i] = new byte[tileCount];
                cityTileIds[i] = new int[tileCount];
                for (int j = 0; j < tileCount; j++) {
                    cityTiles[i][j] = PacketBuilder.readByte(packetName);
                    cityTileIds[i][j] = PacketBuilder.readInt(packetName);
                }
            }
        }
        TipPanel.setActive(false);
        SelectList.clearRows("itemlist");
        // Rows are rebuilt from cityNameTimes, so the list has one row per entry of the latest
        // list that carried data.
        for (int i = 0; i < cityNameTimes.length; i++) {
            SelectList.addRow("itemlist", rowHeight2);
        }
        // Reset list position
        SelectList.setPosition("itemlist", 0);
    }

    // =====================================================================
    // sendFiefMove
    // Send "fiefMove" packet to server
    // =====================================================================
    private static void sendFiefMove(long fiefIdA, int fiefIdB, int moveType,
                                     long fiefId, String cityName) {
        byte[] data;
        String packetName = "fiefMove";
        PacketBuilder.begin(packetName);
        PacketBuilder.write(packetName, fiefIdA);
        PacketBuilder.write(packetName, (short) fiefIdB);
        PacketBuilder.write(packetName, (byte) moveType);
        // Move type 0 names the target by id; any other type sends the typed city name instead.
        if (moveType == 0) {
            PacketBuilder.write(packetName, fiefId);
        } else {
            PacketBuilder.writeString(packetName, cityName);
        }
        data = PacketBuilder.toBytes(packetName);
        PacketBuilder.release(packetName);
        NetworkSender.send((short) 4626, data);
    }

    // =====================================================================
    // onFiefMove
    // Fief move response: rc, fief, item table, player
    // =====================================================================
    public static void onFiefMove(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == 0) {
            fiefId = PacketBuilder.readLong(packetName);
            lastTickTime = PacketBuilder.readLong(packetName);
            // The city's time is set from the reply for the city found by the returned fief id.
            CityUtil.setCityTime(CityUtil.indexOf(fiefId), lastTickTime);
            byte itemRc = PacketBuilder.readByte(packetName);
            // The item table and optional player data follow only when this second code is 0.
            if (itemRc == 0) {
                ItemTable2.load(packetName);
                boolean hasPlayer = PacketBuilder.readBoolean(packetName);
                if (hasPlayer) {
                    ConnectionCheck.load(packetName);
                }
            }
        }
        TipPanel.setActive(false);
        // Each known negative code has its own message; any other nonzero code gets the generic
        // move-failed text.
        if (rc == -1) {
            TipPanel.showConfirm("没有指定的道具");
        } else if (rc == -2) {
            TipPanel.showConfirm("欲迁移到封地无效");
        } else if (rc == -3) {
            TipPanel.showConfirm("指定的城池没有空封地，不可迁移");
        } else if (rc == -4) {
            TipPanel.showConfirm("没有可以迁移的城池");
        } else if (rc == -5) {
            TipPanel.showConfirm("指定城池为原封地所在城池");
        } else if (rc == -6) {
            TipPanel.showConfirm("其他错误");
        } else if (rc == -7) {
            TipPanel.showConfirm("基地不能迁封");
        } else if (rc == -8) {
            TipPanel.showConfirm("该城池不存在");
        } else if (rc == -9) {
            TipPanel.showConfirm("该城不属于您的国家");
        } else if (rc != 0) {
            TipPanel.showConfirm("迁封失败");
        }

        if (rc == 0) {
            state = 0;
            layoutTabs();
        } else {
            // On failure the panel switches to mode 8 instead of going back to the tabs.
            panelMode = 8;
        }
    }

    // =====================================================================
    // onFiefAbandon
    // Fief abandon response: rc, fiefs, (player if flag == 0)
    // =====================================================================
    public static void onFiefAbandon(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        // rc -6 is handled like success: the city list is reloaded and the game leaves this menu
        // through state 6.
        if (rc == 0 || rc == -6) {
            CityUtil.loadCities(packetName);
            // Player data follows only when this flag byte is 0.
            if (PacketBuilder.readByte(packetName) == 0) {
                ConnectionCheck.load(packetName);
            }
        }
        TipPanel.setActive(false);
        if (rc != 0 && rc != -6) {
            TipPanel.showConfirm("放弃封地失败");
            state = 0;
            layoutTabs();
        } else {
            Background.reset();
            MenuController.reset();
            GameState.setState(6);
        }
    }

    // =====================================================================
    // sendBuildItemUse
    // Send "buildItemUse" packet: [cityId][i16 type][quantity]
    // =====================================================================
    private static void sendBuildItemUse(int dialogId, long cityId, int itemType, long quantity) {
        byte[] data;
        String packetName = "buildItemUse";
        PacketBuilder.begin(packetName);
        PacketBuilder.write(packetName, cityId);
        PacketBuilder.write(packetName, (short) itemType);
        // Quantity is written as a full long after the short item type.
        PacketBuilder.write(packetName, quantity);
        data = PacketBuilder.toBytes(packetName);
        PacketBuilder.release(packetName);
        NetworkSender.send((short) dialogId, data);
    }
    // =====================================================================
    // onItemUse
    //   rc == -1: fiefs, player
    //   rc ==  0 or -2: city; item table only when rc == 0
    //   else: showConfirm
    // =====================================================================
    public static void onItemUse(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == -1) {
            CityUtil.loadCities(packetName);
            ConnectionCheck.load(packetName);
        } else if (rc == 0 || rc == -2) {
            long cityId = PacketBuilder.readLong(packetName);
            CityUtil.updateCityById(cityId, packetName);
            if (rc == 0) {
                ItemTable2.load(packetName);
            }
        }
        if (rc == 0) {
            TipPanel.active = false;
        } else {
            TipPanel.showConfirm("使用失败");
        }
    }
    // =====================================================================
    // onItemUseAlt
    // Alternative build item use: city data, optional queue data, item table
    // =====================================================================
    public static void onItemUseAlt(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == -1) {
            CityUtil.loadCities(packetName);
            ConnectionCheck.load(packetName);
        } else if (rc == 0) {
            CityUtil.readCityUpdate(packetName);
            // Queue data is present only when this flag byte is 0; the item table always follows.
            if (PacketBuilder.readByte(packetName) == 0) {
                CityUtil.readQueueUpdate(packetName);
            }
            ItemTable2.load(packetName);
        } else if (rc == -2) {
            long cityId = PacketBuilder.readLong(packetName);
            CityUtil.updateCityById(cityId, packetName);
        }
        if (rc == 0) {
            TipPanel.active = false;
        } else {
            TipPanel.showConfirm("使用失败");
        }
    }
    // =====================================================================
    // onSpeedUp
    // Speed-up response: updates the city's build list
    // =====================================================================
    public static void onSpeedUp(String packetName) {
        byte rc = PacketBuilder.readByte(packetName);
        if (rc == -1) {
            CityUtil.loadCities(packetName);
            ConnectionCheck.load(packetName);
        } else if (rc == -2) {
            long cityId = PacketBuilder.readLong(packetName);
            CityUtil.updateCityById(cityId, packetName);
        } else if (rc == 0) {
            CityUtil.readBuildUpdate(packetName);
            ItemTable2.load(packetName);
            // Parse build entries: 2 parallel arrays
            byte count = PacketBuilder.readByte(packetName);
            byte[] buildTypes = new byte[count];
            int[] buildData = new int[count];
            for (int i = 0; i < count; i++) {
                buildTypes[i] = PacketBuilder.readByte(packetName);
                buildData[i] = PacketBuilder.readInt(packetName);
            }
            // The parallel arrays are stored for the current cityIndex, not for a city id from the
            // reply.
            CityUtil.setQueueTypes(cityIndex, buildTypes);
            CityUtil.setQueueData(cityIndex, buildData);
        }

        if (rc == 0) {
            TipPanel.active = false;
        } else {
            TipPanel.showConfirm("加速失败");
        }

        // The build menu is reselected in state 3 whatever the result.
        menuState = 3;
        selectBuildMenu();
    }

    // =====================================================================
    // sendBuildQueueAdd
    // Send "buildQueueAdd" packet: [cityId1][cityId2]
    // =====================================================================
    private static void sendBuildQueueAdd(long cityId1, long cityId2) {
        byte[] data;
        String packetName = "buildQueueAdd";
        PacketBuilder.begin(packetName);
        PacketBuilder.write(packetName, cityId1);
        PacketBuilder.write(packetName, cityId2);
        // Both ids are written as longs in argument order.
        data = PacketBuilder.toBytes(packetName);
        PacketBuilder.release(packetName);
        NetworkSender.send((short) 4621, data);
    }

}
