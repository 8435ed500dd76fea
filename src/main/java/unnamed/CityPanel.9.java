package unnamed;

public final class CityPanel {
    /**
     * screenWidth and screenHeight must stay declared above unitSize and buttonSize, because
     * static fields are initialised in textual order and those sizes read screenWidth.
     */
    private static int screenWidth = DeviceInfo.getWidth();
    private static int screenHeight = DeviceInfo.getHeight();
    private static int panelWidth;
    private static int detailHeight;
    private static int freeHeight;
    /**
     * Scales with screen width, for example 5 at a width of 240 and 10 at 480, so buttonSize is 50
     * and 60.
     */
    private static int unitSize = 5 * screenWidth / 240;
    private static int buttonSize = 40 + 2 * unitSize;
    private static int margin = TipPanel.getFrameWidth(8);
    private static int lineHeight = Graphics2.getRowTop();
    private static boolean needsRedraw = false;
    static boolean actionDone = false;
    static int mode2;
    private static short[][] buttonCodes = new short[][]{{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    private static short[] headerBounds;
    private static short[] scrollBounds;
    private static short[] listBounds;
    private static short[] footerBounds;
    private static int pageIndex;
    private static int page;
    private static int dropCount = 0;
    private static int[] bagKeys;
    private static int[] bagKeysAlt;
    static boolean dirty;
    static String statusText = "";
    private static boolean loading;
    private static int tabIndex;
    private static int listLength;
    private static byte panelState;
    static byte kind;
    private static short[] treasureBtnBounds;
    private static short[] sortBtnBounds;
    private static short[] collectBtnBounds;
    private static byte tabSelection;
    private static short[] expandTabRect;
    private static byte actionType;
    private static boolean treasureMode = false;
    private static boolean dropPending = false;
    private static int bagTab;
    private static String detailText;
    private static boolean hasBagTab;
    private static boolean autoFocus = true;
    private static boolean hasDiscard;
    private static int[] discardKeys;
    private static String lookKey = "infopanel_look";
    private static int dropType;
    private static long dropValue;
    private static int dropCount2;
    private static long dropExtra;
    private static short[] buttonBounds;
    private static byte lastBagTab;
    private static byte bagSubStep;
    private static short[] bagItems;
    private static int scrollPos;
    private static int subTabIndex;
    private static short[][] equipImageIds = new short[][]{{2159, 2153}, {2160, 2154}, {2161, 2155}, {2162, 2156}, {2229, 2228}, {2239, 2238}};
    private static short[] allTabRect;
    private static short[] cartBounds2;
    private static byte equipTab;
    private static String equipKey = "equiment";
    private static short[] dropBounds;
    private static byte detailMode;
    private static int detailSubMode;
    static byte infoState;
    private static boolean cancelLock = false;
    private static int scrollIndex;
    static long[] cachedItems;
    private static short[] cachedShorts;
    private static boolean[] rewardMarks;
    private static int lastDropType;

    /**
     * Rebuilds the role status list with reward rows first, followed by one row per cached item.
     * The previous selection is read before removeList so it can be put back afterwards.
     */
    private static void drawRoleStatusList() {
        String listName = "roleStatusList";
        int selected = SelectList.getIndex("roleStatusList");
        SelectList.removeList(listName);
        SelectList.addList(listName, new short[]{listBounds[0], listBounds[1], (short)(listBounds[2] - 10), listBounds[3]});
        if (cachedItems != null) {
            int rowCount = cachedItems.length;
            // every marked reward adds one row in front of the items
            if (rewardMarks != null) {
                for(int i = 0; i < rewardMarks.length; ++i) {
                    if (rewardMarks[i]) {
                        ++rowCount;
                    }
                }
            } else {
                rowCount = cachedItems.length;
            }

            listLength = rowCount;

            for(int row = 0; row < rowCount; ++row) {
                int rowHeight = Graphics2.getRowTop();
                // Rows from rowCount - cachedItems.length onward are item rows. An item whose
                // remainingCooldown is positive gets an extra text line plus 12 pixels of height;
                // every other row gets 6.
                if (row >= rowCount - cachedItems.length) {
                    int itemIndex = row - (rowCount - cachedItems.length);
                    if (remainingCooldown((long)cachedShorts[itemIndex]) > 0L) {
                        rowHeight += lineHeight + 12;
                    } else {
                        rowHeight += 6;
                    }
                } else {
                    rowHeight += 6;
                }

                SelectList.appendSlot(listName, rowHeight);
            }

            // The selection is restored only when one existed. It is not clamped to the new row
            // count.
            if (selected >= 0) {
                SelectList.setIndex(listName, selected);
            }

        }
    }

    /**
     * state is expected to be 0 to 3, and each value picks its own button set. Names and images
     * are matched by index, so both arrays must keep the same length.
     */
    private static void showStatePopup(int state) {
        panelState = (byte)state;
        String popupName = "statepop";
        String[] buttonNames = null;
        short[] buttonImages = null;
        if (panelState == 0) {
            buttonNames = new String[]{"stateopen", "statereturn"};
            buttonImages = new short[]{2957, 2938};
        } else if (panelState == 1) {
            buttonNames = new String[]{"statedelay", "statecancel", "statereturn"};
            buttonImages = new short[]{2959, 2937, 2938};
        } else if (panelState == 2) {
            buttonNames = new String[]{"statedelay", "statereturn"};
            buttonImages = new short[]{2959, 2938};
        } else if (panelState == 3) {
            buttonNames = new String[]{"drenation", "statereturn"};
            buttonImages = new short[]{3316, 2938};
        }

        // Each button takes one frame height plus 10, so three buttons give three times that.
        int popupHeight = buttonNames.length * (TipPanel.getFrameWidth(7) + 10);
        int popupWidth = 50 + 2 * unitSize;
        CacheReset.setVisible(popupName, true);

        for(int i = 0; i < buttonNames.length; ++i) {
            ButtonDrawer.prepare(buttonNames[i]);
        }

        for(int i = 0; i < buttonNames.length; ++i) {
            ButtonDrawer.drawButton(buttonNames[i], 7, buttonImages[i], buttonImages[i], "", popupWidth);
        }

        int x = (screenWidth - popupWidth) / 2;
        int y = (screenHeight - popupHeight) / 2;
        // Labels are added only when open reports 0. Any other state keeps the labels the popup
        // already has.
        int openState = CacheReset.open(popupName, x, y, popupWidth, popupHeight);
        if (openState == 0) {
            for(int i = 0; i < buttonNames.length; ++i) {
                CacheReset.addLabel(popupName, buttonNames[i]);
            }
        }

    }

    /**
     * Lays out the wallet block, the four action buttons and the "treasure" list inside
     * listBounds. scrollBounds and headerBounds must already be set.
     */
    private static void layoutTreasurePanel() {
        panelWidth = listBounds[2];
        int coinHeight = Background.getHeight(2005, 0);
        int buttonHeight = TipPanel.getFrameWidth(8);
        // Fits two coin rows plus 6 above and below each. For a coin height of 20 this gives 52.
        detailHeight = coinHeight * 2 + 6 * 2;
        // The list receives whatever height remains below the header line, the button row and the
        // wallet block.
        freeHeight = listBounds[3] - lineHeight - buttonHeight - detailHeight;
        int right = listBounds[0] + listBounds[2];
        int narrowWidth = 40 + 2 * unitSize;
        int wideWidth = 60 + 2 * unitSize;
        int rowTop = listBounds[1] + lineHeight;
        // Vertically centred in the wallet block. For detailHeight 52 and button height 30 it sits
        // 11 below rowTop.
        treasureBtnBounds = new short[]{(short)(right - narrowWidth - 5), (short)(rowTop + (detailHeight - buttonHeight) / 2), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
        rowTop += detailHeight + 1;
        sortBtnBounds = new short[]{(short)(right - wideWidth), (short)rowTop, (short)wideWidth, (short)TipPanel.getFrameWidth(8)};
        collectBtnBounds = new short[]{(short)(listBounds[0] - 3), (short)(scrollBounds[1] + scrollBounds[3] + 3), (short)wideWidth, (short)TipPanel.getFrameWidth(8)};
        expandTabRect = new short[]{(short)(right - narrowWidth - 5), (short)(headerBounds[1] + 10), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
        int selected = SelectList.getIndex("treasure");
        SelectList.removeList("treasure");
        SelectList.addList("treasure", new short[]{listBounds[0], (short)(rowTop + buttonHeight + 1), (short)(listBounds[2] - 10), (short)freeHeight});

        for(int i = 0; i < ItemTable2.getKeys().length; ++i) {
            SelectList.appendSlot("treasure", 60);
        }

        tabSelection = 2;
        // The old selection is kept only while treasureMode is set, and is clamped to the last key
        // if the bag shrank. Otherwise the rebuilt list keeps its default index.
        if (treasureMode) {
            if (selected > ItemTable2.getKeys().length - 1) {
                SelectList.setIndex("treasure", ItemTable2.getKeys().length - 1);
            } else {
                SelectList.setIndex("treasure", selected);
            }
        }
    }

    /**
     * tabSelection identifies the focused control in drawTreasureList. 0 is treasureBtnBounds, 1
     * is sortBtnBounds, 2 is the list row, 3 is collectBtnBounds and 4 is expandTabRect.
     * actionType records which one was used.
     */
    private static void handleAction() {
        if (tabSelection == 0) {
            mode2 = 8;
            actionType = 10;
            Recharge.requestChannels();
            needsRedraw = true;
        } else if (tabSelection == 1) {
            mode2 = 8;
            actionType = 0;
            if (0 == 0) {
                needsRedraw = true;
                showTreasureListTab();
            }
        } else if (tabSelection == 2) {
            mode2 = 8;
            treasureMode = true;
            actionType = 2;
            String text = ItemInfo.getName(ItemTable2.getKeys()[SelectList.getIndex("treasure")]) + ItemInfo.getDescription(ItemTable2.getKeys()[SelectList.getIndex("treasure")]);
            showInfo(text, true);
            needsRedraw = true;
        } else if (tabSelection == 4) {
            // Expansion is refused once ItemTable2.getCount() reaches 100. The confirm text states
            // that each expansion adds 5 slots for 10 gold.
            if (ItemTable2.getCount() >= 100) {
                TipPanel.showConfirm("背包已经达到上限!");
                return;
            }

            mode2 = 8;
            actionType = 5;
            String message = "每次扩容增加5个背包空间，扩容需要花费10黄金。\n\n您确定扩容吗？";
            openConfirmDialog(message, (short)2887, null, null, (short)2855, false);
            needsRedraw = true;
        } else if (tabSelection == 3) {
            mode2 = 8;
            actionType = 8;
            MallScreen.initScreen();
        }

    }

    private static void drawTreasureList() {
        // When consumeLoaded returns true, the layout is rebuilt so the slot count follows the new
        // key set.
        if (ItemTable2.consumeLoaded()) {
            int subTab = 0;
            subTabIndex = 0;
            layoutTreasurePanel();
        }

        short top = listBounds[1];
        short left = listBounds[0];
        int coinWidth = Background.getWidth(2005, 0);
        int coinHeight = Background.getHeight(2005, 0);
        int digitHeight = TipPanel.getDigitHeight(5);
        Background.drawImage(2479, left, top, 0);
        int walletTop = top + lineHeight;
        TipPanel.drawFrameGrid(5, left, walletTop, panelWidth, detailHeight);
        // With detailHeight equal to 2 * coinHeight + 12, this gap is 4. Gold is drawn 4 below
        // walletTop, and coupons are drawn coinHeight + 4 below that.
        int gap = (detailHeight - coinHeight * 2) / 3;
        int goldY = walletTop + gap;
        Background.drawImage(2006, left + 5, walletTop + gap, 0);
        TipPanel.drawNumber(5, (int)GoldWallet.getGold(), -1, left + coinWidth + 10, goldY + (coinHeight - digitHeight) / 2, true);
        int couponY = goldY + (coinHeight + gap);
        Background.drawImage(2005, left + 5, couponY, 0);
        TipPanel.drawNumber(6, (int)GoldWallet.getCoupon(), -1, left + coinWidth + 10, couponY + (coinHeight - digitHeight) / 2, true);
        int walletBottom = walletTop + detailHeight;
        int bagY = (walletBottom + walletBottom + margin - coinHeight) / 2;
        Background.drawImage(2478, left, bagY, 0);
        int digitWidth = TipPanel.getDigitWidth(5);
        int countX = left + 5 + Background.getWidth(2478, 0);
        short listTop = SelectList.getEntry("treasure")[1];
        short listWidth = SelectList.getEntry("treasure")[2];
        short listHeight = SelectList.getEntry("treasure")[3];
        int countY = (bagY + bagY + Background.getHeight(2478, 0) - TipPanel.getDigitHeight(5)) / 2;
        TipPanel.drawDigit(14, 5, countX, countY);
        // Tens and units are drawn in fixed single-digit cells between glyphs 14 and 15, so 7
        // items show as "07".
        TipPanel.drawNumber(5, ItemTable2.getKeys().length / 10, -1, countX + digitWidth, countY, true);
        TipPanel.drawNumber(5, ItemTable2.getKeys().length % 10, -1, countX + 2 * digitWidth, countY, true);
        TipPanel.drawDigit(15, 5, countX + 3 * digitWidth, countY);
        if (SelectList.getSlotCount("treasure") <= 0) {
            TipPanel.drawFrameGrid(5, left, listTop, listBounds[2], listHeight);
            TipPanel.drawOutlinedText(loading ? "请求列表" : "列表为空", left + 5, listTop + 10, 8321219, 0, 0);
        } else {
            SelectList.drawList("treasure", left + listWidth, listTop, listHeight);
            // Average slot height minus 3 for spacing. For example, 5 slots over a total of 300
            // give 57.
            int rowHeight = SelectList.getEntry("treasure")[5] / SelectList.getSlotCount("treasure") - 3;
            short scrollOffset = SelectList.getEntry("treasure")[4];
            // The previous clip is saved and restored after the rows, so later button drawing is
            // not cut to the list area.
            int[] oldClip = Graphics2.getClip();
            Graphics2.setClip(left, listTop, listWidth, listHeight);

            for(int i = 0; i < SelectList.getSlotCount("treasure"); ++i) {
                int slotOffset;
                // Rows lying entirely above or below the visible window are skipped.
                if ((slotOffset = SelectList.getSlotOffset("treasure", i)) + rowHeight - scrollOffset > 0 && slotOffset - scrollOffset <= listHeight) {
                    // The highlight shows only while the list itself has focus (tabSelection 2) on
                    // page 0.
                    boolean selected = SelectList.getIndex("treasure") == i && tabSelection == 2 && pageIndex == 0;
                    TipPanel.drawFrameGrid(5, left, listTop + slotOffset - scrollOffset, listWidth, rowHeight);
                    short icon;
                    int iconWidth = Background.getWidth(icon = TipPanel.pickImage(ItemInfo.getIconId(ItemTable2.getKeys()[i]), 0), 0);
                    int iconHeight = Background.getHeight(icon, 0);
                    // A missing icon (-1) still reserves 48 by 48, so the text column stays
                    // aligned.
                    if (icon == -1) {
                        iconWidth = 48;
                        iconHeight = 48;
                    }

                    Background.drawImage(icon, left + 5, listTop + slotOffset - scrollOffset + (rowHeight - iconHeight) / 2, 0);
                    TipPanel.drawText(ItemInfo.getLabel(ItemTable2.getKeys()[i]), left + 10 + iconWidth, listTop + slotOffset - scrollOffset + (rowHeight - iconHeight) / 2, 0, 15204202);
                    TipPanel.drawText("个数：" + ItemTable2.getValues()[i], left + 10 + iconWidth, listTop + slotOffset - scrollOffset - lineHeight + iconHeight, 0, 15204202);
                    if (selected) {
                        TipPanel.drawFrameGrid(3, left - 2, listTop + slotOffset - 3 - scrollOffset, listWidth + 4, rowHeight + 6);
                    }
                }
            }

            Graphics2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        TipPanel.drawFrameWithIcon(treasureBtnBounds[0], treasureBtnBounds[1], 8, treasureBtnBounds[2], 2557, tabSelection == 0 && pageIndex == 0);
        TipPanel.drawFrameWithIcon(sortBtnBounds[0], sortBtnBounds[1], 8, sortBtnBounds[2], 2648, tabSelection == 1 && pageIndex == 0);
        TipPanel.drawFrameWithIcon(collectBtnBounds[0], collectBtnBounds[1], 8, collectBtnBounds[2], 2839, tabSelection == 3 && pageIndex == 0);
        TipPanel.drawFrameWithIcon(expandTabRect[0], expandTabRect[1], 8, expandTabRect[2], 2887, tabSelection == 4 && pageIndex == 0);
    }

    /**
     * Prepares the item detail view. bagKeys is the right-hand button, discardKeys sits centred
     * between the left column and that button, and bagKeysAlt exists only for items of type 1.
     */
    private static void showInfo(String text, boolean discardable) {
        hasDiscard = discardable;
        hasBagTab = false;
        int leftWidth = 40 + 2 * unitSize;
        int buttonWidth = 40 + 2 * unitSize;
        int buttonY = TipPanel.dialogY + Background.getHeight(2933, 0) + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2 + TipPanel.dialogHeight * 3 / 4 - TipPanel.getFrameWidth(9) - Background.getHeight(2933, 0) - 3;
        int textY = TipPanel.dialogY + 10 + Background.getHeight(2933, 0) + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2;
        int buttonHeight = TipPanel.getFrameWidth(8);
        detailText = text;
        bagKeys = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - 5, buttonY, buttonWidth, buttonHeight};
        discardKeys = new int[]{(TipPanel.dialogX + leftWidth + TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - buttonWidth) / 2, buttonY, buttonWidth, buttonHeight};
        int itemSlot = 0;
        short itemId;
        // In treasureMode the item comes from the "treasure" list. Otherwise it comes from
        // bagItems through the "treasureList" selection, so bagItems must be loaded.
        if (treasureMode) {
            int selected = SelectList.getIndex("treasure");
            itemId = ItemTable2.getKeys()[selected];
        } else {
            itemId = bagItems[SelectList.getIndex("treasureList")];
        }

        int itemType;
        if ((itemType = ItemInfo.getType(itemId)) == 1) {
            hasBagTab = true;
            bagKeysAlt = new int[]{TipPanel.dialogX + 5, buttonY, buttonWidth, buttonHeight};
        }

        // Focus starts on the extra button only when it exists and autoFocus is on. Otherwise it
        // starts at 0.
        if (hasBagTab && autoFocus) {
            bagTab = 1;
        } else {
            bagTab = 0;
        }

        ScrollBar.reset(lookKey);
        short[] textBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)textY, (short)(DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX), (short)(buttonY - TipPanel.dialogY - 10 - buttonHeight - 5)};
        ScrollBar.setBounds(lookKey, textBounds);
        // The leading newline makes the measured height include one blank line above the text.
        int textHeight = TipPanel.measureWrappedText("\n" + detailText, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX + 5);
        ScrollBar.setSize(lookKey, textBounds[2], textHeight);
    }

    /**
     * Only stores the request and opens the dialog. sendDiscardRequest reads these fields once the
     * dialog is answered. For type 0, value is used as an item id.
     */
    private static void confirmDiscard(int type, long value, int count, long extra) {
        dropType = type;
        dropValue = value;
        dropCount2 = count;
        dropExtra = extra;
        Object detail = null;
        String message;
        if (type == 0) {
            message = "确定要丢弃" + count + "个" + ItemInfo.getLabel((int)value) + "？";
        } else {
            message = "确定要丢弃" + InventoryData.formatName(value) + "？";
        }

        TipPanel.showDialog(message, 0);
    }

    /**
     * Returns 0 when the current view stays (treasureMode for type 0, cancelLock for other types).
     * Returns -1 otherwise, including while the dialog has no answer yet.
     */
    private static int sendDiscardRequest() {
        int choice;
        if ((choice = TipPanel.checkTimeout()) == 0) {
            // Keeps the next treasureList rebuild from resetting its selection and sub step.
            // loadTreasureList clears the flag again.
            dropPending = true;
            int type = dropType;
            long value = dropValue;
            int count = dropCount2;
            long extra = dropExtra;
            int packetCount = count;
            long packetValue = value;
            int packetType = type;
            lastDropType = type;
            String packetName = "reqUseItem";
            PacketBuilder.begin("reqUseItem");
            // Field order and widths are byte type, long value, int count and long extra. The
            // receiver reads them in this order.
            PacketBuilder.writeByte(packetName, (byte)packetType);
            PacketBuilder.writeLong(packetName, packetValue);
            PacketBuilder.writeInt(packetName, packetCount);
            PacketBuilder.writeLong(packetName, extra);
            byte[] payload = PacketBuilder.build(packetName);
            PacketBuilder.clear(packetName);
            NetworkSender.send((short)4355, payload);
            TipPanel.showNotice("物品丢弃中...");
            if (dropType == 0) {
                if (treasureMode) {
                    return 0;
                }

                actionType = 0;
                layoutTreasurePanel();
            } else {
                if (cancelLock) {
                    return 0;
                }

                infoState = 0;
            }
        } else if (choice == 1) {
            if (dropType == 0) {
                if (treasureMode) {
                    return 0;
                }

                actionType = 0;
            } else {
                if (cancelLock) {
                    return 0;
                }

                infoState = 0;
            }
        }

        return -1;
    }

    private static void setSubTab(int subTab) {
        subTabIndex = subTab;
    }

    /**
     * The tab selection is read before removeTab so it survives the rebuild, and -1 falls back to
     * tab 0.
     */
    private static void showTreasureListTab() {
        String listName = "treasureList";
        String[] buttonNames = new String[]{"up", "page", "down", "return", "refresh"};
        int headerHeight = Background.getHeight(1876, 0);
        buttonBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + headerHeight + 5), (short)(TipPanel.dialogWidth - 15), (short)(TipPanel.footerY - headerHeight - 10)};
        String[] tabTitles = new String[]{"全部", "宝物", "加速", "生产", "宝箱", "任务"};
        int selectedTab = TabStrip.getSelected("treasureList");
        TabStrip.removeTab(listName);
        SelectList.removeList(listName);
        TabStrip.addTab(listName, new short[]{(short)TipPanel.dialogX, (short)TipPanel.contentY, (short)TipPanel.dialogWidth, (short)TipPanel.footerY});

        // There is one image pair per tab title, so equipImageIds needs at least as many rows as
        // tabTitles.
        for(int i = 0; i < tabTitles.length; ++i) {
            TabStrip.addTabItem(listName, equipImageIds[i], null);
        }

        ButtonDrawer.reset();
        CacheReset.setVisible(listName, false);
        ButtonDrawer.drawButton(buttonNames[4], 8, 2574, 2574, "刷新", buttonSize);
        ButtonDrawer.drawButton(buttonNames[3], 8, 2547, 2547, "", buttonSize);
        if (CacheReset.getState(listName) == 0) {
            int left = TipPanel.dialogX + 5;
            int bottom = TipPanel.contentY + TipPanel.footerY - 5 - margin;
            // The dialog width is split into four button cells with three gaps. Refresh uses cell
            // 0 and return uses cell 3.
            int spacing = (TipPanel.dialogWidth - 10 - 4 * buttonSize) / 3;
            CacheReset.addItem(listName, buttonNames[4], left + 5, bottom);
            CacheReset.addItem(listName, buttonNames[3], left + 3 * (buttonSize + spacing), bottom);
        }

        SelectList.addList(listName, new short[]{buttonBounds[0], buttonBounds[1], buttonBounds[2], (short)(buttonBounds[3] - 5 - 10 - margin)});
        // -1 matches no tab value used by loadTreasureList.
        lastBagTab = -1;
        if (!dropPending) {
            bagSubStep = 0;
        }

        if (selectedTab == -1) {
            TabStrip.setSelected("treasureList", 0);
        } else {
            TabStrip.setSelected("treasureList", selectedTab);
        }

    }

    /**
     * Tab 0 lists every key, and tab 5 lists kind 5. Any other tab n lists kind n - 1, so tabs 1
     * to 4 map to kinds 0 to 3.
     */
    private static void loadTreasureList() {
        SelectList.removeLastSlot("treasureList");
        bagItems = null;
        if (lastBagTab == 5) {
            if ((bagItems = ItemTable2.selectKeysByKind(5)) != null) {
                for(int i = 0; i < ItemTable2.selectKeysByKind(5).length; ++i) {
                    SelectList.appendSlot("treasureList", 60);
                }
            }
        } else if (lastBagTab == 0) {
            if ((bagItems = ItemTable2.getKeys()) != null) {
                for(int i = 0; i < bagItems.length; ++i) {
                    SelectList.appendSlot("treasureList", 60);
                }
            }
        } else if ((bagItems = ItemTable2.selectKeysByKind(lastBagTab - 1)) != null) {
            for(int i = 0; i < ItemTable2.selectKeysByKind(lastBagTab - 1).length; ++i) {
                SelectList.appendSlot("treasureList", 60);
            }
        }

        // After a discard the selection index is left alone once, and the pending flag is consumed
        // here.
        if (!dropPending) {
            SelectList.setIndex("treasureList", 0);
        } else {
            dropPending = false;
        }

        if (lastBagTab == 0) {
            // The saved scroll position is clamped to the last row when the tab holds fewer items.
            // For example, scrollPos 9 with 4 items selects row 3.
            if (scrollPos > bagItems.length - 1) {
                SelectList.setIndex("treasureList", bagItems.length - 1);
            } else {
                SelectList.setIndex("treasureList", scrollPos);
            }
        } else if (scrollPos > ItemTable2.selectKeysByKind(lastBagTab - 1).length - 1) {
            SelectList.setIndex("treasureList", ItemTable2.selectKeysByKind(lastBagTab - 1).length - 1);
        } else {
            SelectList.setIndex("treasureList", scrollPos);
        }

        if (subTabIndex != 0) {
            int subTab = subTabIndex;
            bagSubStep = 0;
        }

    }

    private static void drawTreasureItems() {
        if (ItemTable2.consumeLoaded()) {
            int subTab = 0;
            subTabIndex = 0;
            loadTreasureList();
        }

        String listName = "treasureList";
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 2648, false);
        TabStrip.paint(listName);
        // The list buttons accept input only in sub step 1. Row highlighting below applies only in
        // step 0.
        CacheReset.setEnabled(listName, bagSubStep == 1, false);
        int column = 0;
        int row = 0;
        int offsetX = 0;
        int offsetY = 0;
        short[] bounds;
        short left = (bounds = new short[]{buttonBounds[0], buttonBounds[1], buttonBounds[2], (short)(buttonBounds[3] - 5 - 10 - margin)})[0];
        short top = bounds[1];
        short width = bounds[2];
        short height = bounds[3];
        if (SelectList.getSlotCount(listName) <= 0) {
            TipPanel.drawFrameGrid(5, left, top, width, height);
            // The request text shows while loading or when fresh data has just arrived. "List
            // empty" shows only when neither is true.
            TipPanel.drawOutlinedText(!loading && !ItemTable2.consumeLoaded() ? "列表为空" : "数据请求中。。。", left + 5, top + 10, 8321219, 0, 0);
            return;
        }

        TipPanel.drawFrameWithText(left, TipPanel.contentY + 10 + Graphics2.getRowTop() + SelectList.getEntry(listName)[3], 10, width, "", false);
        SelectList.drawList(listName, left + width, top, height);
        int rowHeight = SelectList.getEntry(listName)[5] / SelectList.getSlotCount(listName) - 3;
        short scrollOffset = SelectList.getEntry(listName)[4];
        int[] oldClip = Graphics2.getClip();
        Graphics2.setClip(left, top, width, height);

        for(int i = 0; i < SelectList.getSlotCount(listName); ++i) {
            int slotOffset;
            if ((slotOffset = SelectList.getSlotOffset(listName, i)) + rowHeight - scrollOffset > 0 && slotOffset - scrollOffset <= height) {
                boolean selected = SelectList.getIndex(listName) == i && bagSubStep == 0;
                TipPanel.drawFrameGrid(5, left, top + slotOffset - scrollOffset, width, rowHeight);
                short icon;
                int iconWidth = Background.getWidth(icon = TipPanel.pickImage(ItemInfo.getIconId(bagItems[i]), 0), 0);
                int iconHeight = Background.getHeight(icon, 0);
                if (icon == -1) {
                    iconWidth = 48;
                    iconHeight = 48;
                }

                Background.drawImage(icon, left + 5, top + slotOffset - scrollOffset + (rowHeight - iconHeight) / 2, 0);
                TipPanel.drawText(ItemInfo.getLabel(bagItems[i]), left + 10 + iconWidth, top + slotOffset - scrollOffset + (rowHeight - iconHeight) / 2, 0, 15204202);
                // The count column uses the same tab-to-kind mapping as loadTreasureList, so index
                // i lines up with bagItems[i].
                if (lastBagTab == 0) {
                    TipPanel.drawText("个数：" + ItemTable2.getValues()[i], left + 10 + iconWidth, top + slotOffset - scrollOffset - lineHeight + iconHeight, 0, 15204202);
                } else if (lastBagTab == 5) {
                    TipPanel.drawText("个数：" + ItemTable2.selectValuesByKind(5)[i], left + 10 + iconWidth, top + slotOffset - scrollOffset - lineHeight + iconHeight, 0, 15204202);
                } else {
                    TipPanel.drawText("个数：" + ItemTable2.selectValuesByKind(lastBagTab - 1)[i], left + 10 + iconWidth, top + slotOffset - scrollOffset - lineHeight + iconHeight, 0, 15204202);
                }

                if (selected) {
                    TipPanel.drawFrameGrid(3, left - 2, top + slotOffset - 3 - scrollOffset, width + 4, rowHeight + 6);
                }
            }
        }

        Graphics2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }

    private static void setSelection(byte mode, int subMode) {
        detailMode = mode;
        detailSubMode = subMode;
    }

    /**
     * Uses the same wallet and button geometry as layoutTreasurePanel. The list is keyed by
     * equipKey and holds one slot per InventoryData count plus one per id.
     */
    static void layoutCategoryPanel() {
        panelWidth = listBounds[2];
        int coinHeight = Background.getHeight(2005, 0);
        int buttonHeight = TipPanel.getFrameWidth(8);
        detailHeight = coinHeight * 2 + 6 * 2;
        freeHeight = listBounds[3] - lineHeight - buttonHeight - detailHeight;
        int right = listBounds[0] + listBounds[2];
        int narrowWidth = 40 + 2 * unitSize;
        int wideWidth = 60 + 2 * unitSize;
        int rowTop = listBounds[1] + lineHeight;
        allTabRect = new short[]{(short)(right - narrowWidth - 5), (short)(rowTop + (detailHeight - buttonHeight) / 2), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
        rowTop += detailHeight + 1;
        cartBounds2 = new short[]{(short)(right - wideWidth), (short)rowTop, (short)wideWidth, (short)TipPanel.getFrameWidth(8)};
        expandTabRect = new short[]{(short)(right - narrowWidth - 5), (short)(headerBounds[1] + 10), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
        dropBounds = new short[]{(short)(listBounds[0] - 3), (short)(scrollBounds[1] + scrollBounds[3] + 3), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
        SelectList.removeList(equipKey);
        short[] equipBounds = new short[]{listBounds[0], (short)(rowTop + buttonHeight + 1), (short)(listBounds[2] - 10), (short)freeHeight};
        int slotHeight;
        // Slots are at least 60 high, and taller rows get 4 extra. A lineHeight of 16 gives 60,
        // and 22 gives 70.
        if ((slotHeight = 3 * lineHeight) < 60) {
            slotHeight = 60;
        } else {
            slotHeight = 3 * lineHeight + 4;
        }

        SelectList.addList(equipKey, equipBounds);
        int idCount = InventoryData.getIds().length;
        int slotCount = InventoryData.getCount() + idCount;

        for(int i = 0; i < slotCount; ++i) {
            SelectList.appendSlot(equipKey, slotHeight);
        }

        equipTab = 2;
        // The remembered index is clamped to the last slot when the list shrank.
        if (scrollIndex > slotCount - 1) {
            SelectList.setIndex(equipKey, slotCount - 1);
        } else {
            SelectList.setIndex(equipKey, scrollIndex);
        }

    }
}
