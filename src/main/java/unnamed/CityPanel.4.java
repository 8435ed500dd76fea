package unnamed;

/**
 * Drawing and update code for the city production list, the boost status panel and the
 * resource point list.
 */
public final class CityPanel {
    /**
     * Screen size is read once when the class loads, so unitSize and freeHeight stay fixed for the
     * whole session.
     */
    private static int screenWidth = DeviceInfo.getWidth();

    private static int screenHeight = DeviceInfo.getHeight();

    private static int panelWidth;

    private static int panelHeight;

    /**
     * Scales with screen width at 5 pixels per 240: a 240-wide screen gives 5 and a 480-wide
     * screen gives 10.
     */
    private static int unitSize   = 5 * CityPanel.screenWidth / 240;

    /**
     * Same formula as the back button width in init(): 50 pixels at width 240 and 60 at width 480.
     * updateStatus() places its buttons this far in from the panel's right edge.
     */
    private static int freeHeight = 40 + 2 * CityPanel.unitSize;  // Button width

    static boolean actionDone = false;

    private static int dropCount = 0;

    private static int[] itemBounds, itemBoundsLeft;

    private static int itemCursor = 0;

    private static int selectedRow      = 0;

    private static int rowHeight2;

    private static long[] cityIds;

    private static long[] productionList;

    static byte panelMode;

    private static int headerOffset;

    private static int headerMargin = 32;

    private static int resourceType;

    private static int totalMoney;

    private static int totalCount;

    private static int itemCount;

    private static boolean stackLines;

    /**
     * 1 means the back button has focus and 0 means the list has focus. Drawing and input both
     * read it this way.
     */
    private static int listState;

    private static int[] listBounds2;

    private static int lastIndex;

    private static int productionCount;

    static int lastStorage;

    private static boolean listEmpty;

    private static int cursorArea;

    static boolean active;

    static boolean pending;

    private static boolean tooltipClosed;

    private static int subState;

    static long[] cachedItems;

    /**
     * Draw the city production item list.
     */
    private static void drawItemList2() {
        if (resourceType == 1) {
            drawHeader((short) 0xA9B);
        } else if (resourceType == 2) {
            drawHeader((short) 0xA9A);
        }
        
        int imgHeight = Background.getHeight(0x9A4, 0);
        
        headerOffset = imgHeight + headerMargin;
        
        if (resourceType == 1) {
            Background.draw(0x9A4, (TipPanel.contentX + 5), (TipPanel.contentY + headerMargin), 0);
        } else if (resourceType == 2) {
            Background.draw(0x9A3, (TipPanel.contentX + 5), (TipPanel.contentY + headerMargin), 0);
        }

        // Upper-left corner of the list
        int itemX = TipPanel.contentX + 10;
        // Subtracting entry[4] shifts every row up by the scroll offset, so rows scroll under the
        // clip set below.
        int itemY = TipPanel.contentY + 10 + headerOffset - SelectList.getEntry("itemlists")[4];
        
        // List width
        int listWidth = SelectList.getEntry("itemlists")[2] - 10;
        
        // Display height of each list item
        int itemDisplayHeight = rowHeight2;
        int frameSize = TipPanel.getFrameWidth(8);

        // Draw the total output per hour.
        if (resourceType == 1) {
            TipPanel.drawFrameGrid(5, (itemX - 5), (TipPanel.contentY + 5), (listWidth + 15), 25);
            TipPanel.drawOutlinedText("\u603b\u4ea7\u94b1 :" + totalMoney + "/\u65f6", itemX, TipPanel.contentY + 5 + 12 - Graphics2.getFontHeight() / 2, 8321219, 0, 0);
        } else if (resourceType == 2) {
            TipPanel.drawFrameGrid(5, (itemX - 5), (TipPanel.contentY + 5), (listWidth + 15), 25);
            TipPanel.drawOutlinedText("\u603b\u4ea7\u7cae :" + totalCount + "/\u65f6", itemX, TipPanel.contentY + 5 + 12 - Graphics2.getFontHeight() / 2, 8321219, 0, 0);
        }

        // Draw the list's scroll area.
        int x = TipPanel.contentX + TipPanel.contentWidth - 10;
        int y = TipPanel.contentY + headerMargin + imgHeight + 5;
        SelectList.drawList("itemlists", x, y, SelectList.getEntry("itemlists")[3]);
        // Draw the two buttons
        TipPanel.drawFrameWithIcon(itemBounds[0], itemBounds[1], 8, itemBounds[2], 2547, itemCursor == 2);
        TipPanel.drawFrameWithIcon(itemBoundsLeft[0], itemBoundsLeft[1], 8, itemBoundsLeft[2], 2575, itemCursor == 1);
        
        // Start drawing the actual content
        int startY = itemY - 5;

        // Empty list
        if (SelectList.getSlotCount("itemlists") == 0) {
            TipPanel.drawFrameGrid(5, (itemX - 5), (TipPanel.contentY + 5), (listWidth + 15), SelectList.getEntry("itemlists")[3]);
            TipPanel.drawOutlinedText("\u5217\u8868\u4e3a\u7a7a", itemX, TipPanel.contentY + 10, 13421772, 0, 0);
        } else {

            TipPanel.drawFrameWithText(itemX, (TipPanel.contentY + frameSize + imgHeight + 25 + SelectList
                    .getEntry("itemlists")[3]), 10, listWidth, "", false);

            // Draw the city entries.
            int[] prevClip = Graphics2.getClip();
            // The clip keeps partly scrolled rows inside the list area. It is restored after the
            // loop so that later drawing is not cut off.
            Graphics2.setClip((itemX - 5), (TipPanel.contentY + headerOffset + 5), listWidth, SelectList
                    .getEntry("itemlists")[3]);
            for (int q = 0; q < SelectList.getSlotCount("itemlists"); q++) {
                
                int ly = SelectList.getSlotOffset("itemlists", q);
                // Skips rows that lie wholly below the visible height (entry[3]) or wholly above
                // the top after the scroll offset is applied.
                if (ly - SelectList.getEntry("itemlists")[4] >= SelectList.getEntry(
                    "itemlists")[3]
                    || ly - SelectList.getEntry("itemlists")[4] + itemDisplayHeight <= 0) {
                    continue;
                }
                TipPanel.drawFrameGrid(5, (itemX - 5), startY + ly, listWidth, itemDisplayHeight);
                if (selectedRow == q && itemCursor == 0) {
                    // The focus frame is 2 pixels wider on each side and 3 taller on each side
                    // than the row frame, so it outlines the row.
                    TipPanel.drawFrameGrid(3, (itemX - 7), startY + ly - 3, listWidth + 4, itemDisplayHeight + 6);
                }
                
                // Only types 1 and 2 draw row content. Any other value leaves the row as a bare
                // frame.
                if (resourceType == 1) {

                    int i = q;
                            
                    int x2 = itemX;
                    int y2 = startY + ly;
                    int height = itemDisplayHeight;

                    boolean isSelected = itemCursor == 0
                            && itemCount == i;

                    // cityIds[i] must have an entry for every slot in "itemlists", or this index
                    // goes out of range.
                    int cityIdx = CityUtil
                            .indexOf(cityIds[i]);

                    int iImgId = TipPanel.pickImage(CityUtil
                            .getIconId(0, CityUtil.getType(cityIdx)), 0);
                    int imgH = Background.getHeight(iImgId, 0);
                    int imgW = Background.getWidth(iImgId, 0);
                    // img
                    Background.draw(iImgId, x2,
                            y2 + (height - imgH) / 2, 0);

                    // name
                    int nameH = x2 + 5 + imgW;
                    TipPanel.drawText(CityUtil.getName(cityIdx),
                            nameH,
                            y2 + (height - imgH) / 2, 0,
                            isSelected ? 8321219
                                    : 8421504);
                    // output per hour
                    int text2H = Graphics2.getFontHeight();
                    TipPanel.drawText(
                            CityUtil.getGoldOutput(cityIdx)
                                    + "/\u65f6",
                            nameH,
                            y2 + (height - imgH) / 2
                                    + text2H, 0, isSelected ? 16777215
                                    : 8421504);
                } else if (resourceType == 2) {
                    int i = q;
                    int x2 = itemX;
                    int y2 = startY + ly;
                    int height = itemDisplayHeight;
                    boolean isSelected = itemCursor == 0
                            && itemCount == i;

                    int cityIdx = CityUtil
                            .indexOf(cityIds[i]);

                    // icon
                    int iFoodImgId = TipPanel.pickImage(CityUtil
                            .getIconId(2, CityUtil.getType(cityIdx)), 0);
                    int foodImgH = Background.getHeight(iFoodImgId,
                            0);
                    int foodImgW = Background.getWidth(
                            iFoodImgId, 0);
                    Background.draw(iFoodImgId, x2,
                            y2 + (height - foodImgH) / 2, 0);
                    // name
                    int nameH = x2 + 5 + foodImgW;
                    TipPanel.drawText(CityUtil.getName(cityIdx),
                            nameH,
                            y2 + (height - foodImgH) / 2, 0,
                            isSelected ? 8321219
                                    : 8421504);
                    // output per hour
                    int text2H = Graphics2.getFontHeight();
                    TipPanel.drawText(
                            CityUtil.getFoodOutput(cityIdx)
                                    + "/\u65f6",
                            nameH,
                            y2 + (height - foodImgH) / 2
                                    + text2H, 0, isSelected ? 16777215
                                    : 8421504);
                }
            }
            Graphics2.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
    }

    /**
     * Update the status panel.
     *
     * @return 0 once the panel closes, otherwise -1.
     */
    private static int updateStatus() {
        String cs = "status";
        int by1 = TipPanel.contentY + 10 + Graphics2.getFontHeight();
        int bx = TipPanel.contentX + panelWidth - freeHeight;
        
        int numcitys = 0;
        if (resourceType == 1) {
            numcitys = CityUtil.getGoldBoostCount();
        } else if (resourceType == 2) {
            numcitys = CityUtil.getGoldBoostCount();
        }

        // One slot per boost plus one extra final slot. Selecting that last slot closes the panel.
        long[] tsss = new long[numcitys + 1];

        int nowselected_cityidx = CityUtil.indexOf(cityIds[itemCount]);
        
        tsss[0] = CityUtil.getStatusTime(nowselected_cityidx, 0);
        
        if (resourceType == 2) {
            for (int q = 0; q < CityUtil.getGoldBoostCount(); q++) {

                tsss[q] = CityUtil.getFoodBoostTime(nowselected_cityidx, q);
            }
        } else if (resourceType == 1) {
            for (int q = 0; q < CityUtil.getGoldBoostCount(); q++) {
                tsss[q] = CityUtil.getGoldBoostTime(nowselected_cityidx, q);
            }
        }

        for (int q = 0; q <= numcitys; q++) {

            // A boost with time left gets the running image and a taller slot. The extra height
            // holds the remaining-time line that drawFiefInfo() draws under the ratio.
            if (tsss[q] > 0L) {

                // Boost running
                Button.setImages("open" + q, 2579, 2579);

                // Leave room for the remaining time line
                SelectList.replaceSlot(cs, q, 2 * Graphics2.getFontHeight() - 6);
            } else {

                Button.setImages("open" + q, 2566, 2566);

                SelectList.replaceSlot(cs, q, Graphics2.getFontHeight());
            }
        }

        // Selected entry
        String sel = UiLayout.getAction("status", 3);
        byte prelsel = UiLayout.getSelectedIndex("status");

        // Only an action string ending in "2" acts on the selected entry. Other actions just move
        // the selection.
        if (sel.endsWith("2")) {
            
            // Index numcitys is the extra last slot, so it closes instead of sending a request.
            if (prelsel == numcitys) {
                // The last entry closes the panel.
                InputState.consumeAll();
                UiLayout.close("status", true);
                
                return 0;
            }

            panelMode = 103;
            BattleService.initLayout2();
            
            BattleService.setCityId(cityIds[itemCount]);

            if (resourceType == 1) {
                // Only entries 0 and 1 send a request. A higher index sets panelMode and the city
                // id but sends nothing.
                if (prelsel == 0) {
                    BattleService.sendGarrisonList(
                            CityUtil.getGoldBoostItem(0), 4610);
                } else if (prelsel == 1) {
                    BattleService.sendGarrisonList(
                            CityUtil.getGoldBoostItem(1), 4610);
                }
            } else if (resourceType == 2) {
                if (prelsel == 0) {
                    BattleService.sendGarrisonList(
                            CityUtil.getFoodBoostItem(0), 4612);
                } else if (prelsel == 1) {
                    BattleService.sendGarrisonList(
                            CityUtil.getFoodBoostItem(1), 4612);
                }
            }

            InputState.consumeAll();
        }

        // Re-applies the layout's selection to the list, but only while it is within the numcitys
        // + 1 slots.
        if (prelsel <= numcitys) {
            SelectList.setIndex(cs, prelsel);
        }

        SelectList.handleInput(cs, 2);
        // Buttons follow their slots' offsets, so they move when a slot's height changes above.
        for (int q = 0; q <= numcitys; q++) {
            UiLayout.placeButton(cs, "open" + q, bx,
                    by1 + SelectList.getSlotOffset(cs, q));
        }

        // Return
        if (InputState.isPressed(262144)) {
            
            InputState.consumeAll();
            UiLayout.close("status", true);
            
            return 0;
        }
        return -1;
    }
    
    /**
     * Draw the selected fief's production boosts.
     */
    private static void drawFiefInfo() {

        drawHeader((short) 0xAD6);

        int x = TipPanel.contentX + 10;
        int y = TipPanel.contentY + 10;

        // Any resourceType other than 1 or 2 leaves both arrays empty.
        int numoflines = 0;
        if (resourceType == 1) {
            numoflines = CityUtil.getGoldBoostCount();
        } else if (resourceType == 2) {
            numoflines = CityUtil.getFoodBoostCount();
        }

        long[] costtimes = new long[numoflines];
        String[] ratios = new String[numoflines];

        // itemCount selects the city. It must index into cityIds.
        int nowselected_cityidx = CityUtil.indexOf(cityIds[itemCount]);
        if (resourceType == 1) {

            for (int q = 0; q < CityUtil.getGoldBoostCount(); q++) {
                costtimes[q] = CityUtil.getGoldBoostTime(nowselected_cityidx,
                        q);

                ratios[q] = "\u94dc\u94b1\u589e\u4ea7" + CityUtil.getGoldBoostPercent(nowselected_cityidx, q)  + "%";
            }
        } else if (resourceType == 2) {

            for (int q = 0; q < CityUtil.getFoodBoostCount(); q++) {

                costtimes[q] = CityUtil.getFoodBoostTime(nowselected_cityidx, q);
                ratios[q] = "\u7cae\u98df\u589e\u4ea7"
                        + CityUtil.getFoodBoostPercent(nowselected_cityidx,
                                q)  + "%";
            }
        }

        TipPanel.drawFrameGrid(5, (TipPanel.contentX + 5), (TipPanel.contentY + 5), panelWidth, panelHeight);

        // Current fief
        TipPanel.drawText("\u5f53\u524d\u5c01\u5730\uff1a", x, y, 0, 3381657);
        TipPanel.drawText(CityUtil.getName(nowselected_cityidx), (x + Graphics2.stringWidth("\u5f53\u524d\u5c01\u5730\uff1a")), y, 0, 8321219);

        int py = SelectList.getEntry("status")[1];
        short ppp = SelectList.getEntry("status")[3];
        int tmpy = SelectList.getEntry("status")[4];

        // The clip extends 50 pixels below the list height so that a second line in the last slot
        // is still visible.
        final short lth = 50;

        int[] prevClip = Graphics2.getClip();
        Graphics2.setClip(x, py, panelWidth, ppp + lth);
        // Stops one short of the slot count because the last slot is the close entry and has no
        // ratio. The arrays must hold at least slotCount - 1 entries.
        for (int q = 0; q < SelectList.getSlotCount("status") - 1; q++) {
            int ly = SelectList.getSlotOffset("status", q);
            TipPanel.drawText(ratios[q], x, py + ly - tmpy, 0, 3381657);
            UiLayout.refresh("status", true, false);
            if (costtimes[q] > 0L) {
                TipPanel.drawText("\u5269\u4f59\u65f6\u95f4\uff1a" + TipPanel.formatDuration(costtimes[q]), x,
                        py + ly - tmpy + Graphics2.getFontHeight(), 0, 8321219);

                py += Graphics2.getFontHeight();
                tmpy += Graphics2.getFontHeight();
                stackLines = true;
            } else {
                stackLines = false;
            }

        }
        Graphics2.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
    }

    /**
     * Initialize the resource point list.
     */
    public static void init() {

        // The money total is captured when the list opens. drawResourcePanel() reads Account again
        // on every frame.
        dropCount = Account.getMoney();
        productionList = ProductionData.getList();

        int bw2 = 40 + 2 * unitSize;
        int bh = TipPanel.getFrameWidth(8);
        // The back button sits in the bottom-right corner, 5 pixels in from the content edge and 2
        // pixels above the frame bottom. listBounds2 is both drawn and hit-tested.
        listBounds2 = new int[] { TipPanel.contentX + TipPanel.contentWidth - bw2 - 5,
                TipPanel.frameY + TipPanel.frameHeight - 2 - bh, bw2, bh, };

        // A null list means the data has not arrived yet. It gets zero slots, and
        // drawResourcePanel() shows the waiting text.
        if (productionList == null) {
            productionCount = 0;
        } else {
            productionCount = productionList.length;
        }
        bh = TipPanel.getFrameWidth(8);
        int imgHeight = Background.getHeight(2474, 0);
        // Removing the list first stops a second init() from adding slots on top of the old ones.
        SelectList.removeList("resourcelist");

        // Each row draws three text lines (name, output, storage) and is at least 60 pixels tall.
        // For example, a font height of 16 gives 48, which is raised to 60, while 24 gives 72.
        rowHeight2 = Graphics2.getFontHeight() * 3;
        if (rowHeight2 < 60) {
            rowHeight2 = 60;
        }
        // The list height leaves room for the header image above and the back button row below.
        SelectList.addList("resourcelist", new short[] {
                (short) (TipPanel.contentX + 5),
                (short) (TipPanel.contentY + imgHeight + 10),
                (short) (TipPanel.contentWidth - 15),
                (short) (TipPanel.contentHeight - 15 - imgHeight - bh
                        - 10 - 5) });
        if (productionList != null) {
            for (int i = 0; i < productionCount; i++) {
                SelectList.appendSlot("resourcelist", rowHeight2);
            }
            SelectList.setIndex("resourcelist", 0);
        }

        listState = 1;
        selectedRow = 0;
    }

    /**
     * Handle input for the resource point list.
     *
     * @return 0 once the list closes, otherwise -1.
     */
    public static int handleInput() {
        int clicked = 0;
        int activeState = TipPanel.getActiveState();

        // Input is only read in state 0. In other states only the close/detail check below runs.
        if (activeState == 0) {

            // Back button or back key
            if (InputState.isPressedIn(1, listBounds2[0],
                    listBounds2[1], listBounds2[2], listBounds2[3])
                    || InputState.isPressed(262144)) {
                // Back does not close the list at once. It moves focus to the back button and
                // marks the panel active. A later call with clicked set or activeState 2, while
                // listState is still 1, returns 0.
                listState = 1;
                TipPanel.markActive();

                return -1;
            }

            if (listState != 0) {

                // Key 1 moves focus from the back button to the list. Key 65536 activates whatever
                // has focus.
                if (InputState.isPressed(1)) {
                    if (listState == 1) {
                        listState = 0;
                    }
                } else if (InputState.isPressed(65536)) {
                    clicked = 1;
                } else if (InputState.isPressed(2) && listState == 1) {
                    listState = 0;
                }

                // Pressed keys are cleared only while the back button had focus, so keys pressed
                // while the list has focus still reach SelectList.handleInput below.
                InputState.clearPressed();
            }

            // The return value encodes more than an index. 10000 + i is a click on row i.
            // slotCount means the cursor moved past the end. -(i + 100) selects row i; for
            // example, -103 gives row 3.
            selectedRow = SelectList.handleInput("resourcelist", 3);
            if (SelectList.getSlotCount("resourcelist") != 0) {
                // Clicked on an entry
                if (selectedRow >= 10000) {
                    selectedRow -= 10000;
                    listState = 0;
                    clicked = 1;
                }

                // Moved past the end of the list
                else if (selectedRow == SelectList.getSlotCount("resourcelist")) {
                    selectedRow = SelectList
                            .getSlotCount("resourcelist") - 1;
                    if (selectedRow == (SelectList
                            .getSlotCount("resourcelist") - 1)) {
                        listState = 1;
                    }
                } else if (selectedRow == -1) {
                    selectedRow = 1;
                } else if (selectedRow <= -100) {
                    selectedRow = -selectedRow - 100;
                    listState = 0;
                }
            }
        }

        if (listEmpty) {
            TipPanel.enableGlass();
        }

        // lastIndex is taken after the list has handled input, so the detail below uses this
        // frame's selection.
        lastIndex = SelectList.getIndex("resourcelist");

        if ((clicked != 0)
                || (activeState == 2)) {
            if (listState == 1) {

                InputState.consumeAll();
                return 0;
            }

            // Shows the detail only when the list has focus. lastIndex must be within
            // ProductionData.getList(), and that list must be non-null here.
            if (listState == 0) {
                ActionSender.showDetail(ProductionData
                        .getList()[lastIndex], lastIndex);
                ActionSender.counterQ = 1;
            }
        }

        return -1;
    }

    /**
     * Draw the resource point list.
     */
    public static void drawResourcePanel() {

        // A null list means the request is still pending. listEmpty copies this flag, and
        // handleInput() then turns on the glass.
        if (productionList == null) {
            tooltipClosed = true;
        } else {
            tooltipClosed = false;
        }

        listEmpty = tooltipClosed;

        int digW = TipPanel.getDigitWidth(5);
        // Starts the digit row six digit widths in from the right edge of the content area.
        int cx = TipPanel.contentX + 5 + TipPanel.contentWidth - 10 - digW * 6;

        // Shared title
        drawHeader((short) 2811);

        // Main background
        int iBg = 2474;
        int imgHeight = Background.getHeight(iBg, 0);

        // Centres the digits between the top of the header image (contentY + 5) and contentY +
        // imgHeight + 7. For example, contentY 20, imgHeight 30 and digit height 10 give (25 + 57)
        // / 2 - 5 = 36.
        int tempy = (TipPanel.contentY + 5 + TipPanel.contentY + imgHeight + 5 + 2) / 2
                - TipPanel.getDigitHeight(5) / 2;

        Background.draw(iBg, TipPanel.contentX + 5, TipPanel.contentY + 5, 0);
        TipPanel.drawDigit(14, 5, cx, tempy);
        TipPanel.drawNumber(5, Account.getMoney(), -1, cx + digW, tempy, true);

        cx += digW + digW;
        TipPanel.drawDigit(11, 5, cx, tempy);
        TipPanel.drawNumber(5, Account.getGrain(), -1, cx + digW, tempy, true);

        cx += digW + digW;
        TipPanel.drawDigit(15, 5, cx, tempy);

        TipPanel.drawFrameWithIcon(listBounds2[0], listBounds2[1], 8,
                listBounds2[2], 2547, listState == 1);

        int x = TipPanel.contentX + 10;
        int bh = rowHeight2;
        // The empty frame is shown both while waiting for the list and when the list arrived with
        // no entries. The text tells the two cases apart.
        if (SelectList.getSlotCount("resourcelist") == 0 || tooltipClosed) {
            TipPanel.drawFrameGrid(5, (x - 5), (TipPanel.contentY + imgHeight
                    + 2 + 5), (TipPanel.contentWidth - 15), (2 * DeviceInfo.getHeight() / 3));
            // Still waiting for the list, or no resource points held
            TipPanel.drawOutlinedText(
                    (tooltipClosed ? "\u8bf7\u6c42\u4e2d"
                            : "\u76ee\u524d\u8fd8\u672a\u5360\u9886\u4efb\u4f55\u8d44\u6e90\u70b9\uff01"), x,
                    TipPanel.contentY + imgHeight + 2 + 10, 13421772,
                    0, 0);
        } else {
            int listY = (TipPanel.contentY + 10 + imgHeight + 10)
                    - SelectList.getEntry("resourcelist")[4];
            int listWidth = SelectList.getEntry("resourcelist")[2]
                    - 10;
            SelectList.drawList("resourcelist", TipPanel.contentX + TipPanel.contentWidth
                    - 10, TipPanel.contentY + imgHeight + 5,
                    SelectList.getEntry("resourcelist")[3]);
            TipPanel.drawFrameWithText(x, (TipPanel.contentY + imgHeight + 10
                    + 5 + SelectList.getEntry("resourcelist")[3]), 10, listWidth, "", false);
            int[] prevClip = Graphics2.getClip();
            Graphics2.setClip((x - 5), (TipPanel.contentY + imgHeight + 10), listWidth, SelectList
                    .getEntry("resourcelist")[3]);
            for (int q = 0; q < SelectList.getSlotCount("resourcelist"); q++) {
                int ly = SelectList.getSlotOffset("resourcelist", q);
                // Rows are culled using the average slot height (entry[5] / slotCount), which is
                // then reduced by 3. The division is safe because this branch runs only when
                // slotCount is not 0.
                if (ly - SelectList.getEntry("resourcelist")[4] >= SelectList
                        .getEntry("resourcelist")[3]
                        || ly - SelectList.getEntry("resourcelist")[4]
                                + (SelectList.getEntry("resourcelist")[5] / SelectList
                                        .getSlotCount("resourcelist")) - 3 <= 0) {
                    continue;
                }
                TipPanel.drawFrameGrid(5, (x - 5), listY - 5 + ly, listWidth, bh);
                if (selectedRow == q && listState == 0) {
                    TipPanel.drawFrameGrid(3, (x - 7), listY - 8 + ly, listWidth + 4, bh + 6);
                }

                int i = q;
                int x2 = x;
                int y = listY - 5 + ly;
                int height = bh;
                // Highlights by cursorArea and lastIndex, while the frame above uses selectedRow
                // and listState.
                boolean isSelected = cursorArea == 0
                        && lastIndex == i;

                int cityIdx = ProductionData
                        .indexOf(productionList[i]);

                // This is overwritten for every row drawn. After the loop it holds the storage of
                // the last row that was not culled.
                lastStorage = ProductionData.getStorage(cityIdx);

                int id = ProductionData.getType(cityIdx);
                int imgId = ProductionData.getIconId(id);

                int imgH = Background.getHeight(imgId, 0);
                int imgW = Background.getWidth(imgId, 0);
                // img
                Background.draw(imgId, x2, y + (height - imgH) / 2,
                        0);

                // level and name
                x2 += 5;
                TipPanel.drawText(
                        ""
                                + ProductionData
                                        .getLevel(cityIdx)
                                + "\u7ea7"
                                + ProductionData.getName(cityIdx),
                        x2 + imgW + unitSize, y, 0,
                        isSelected ? 8321219
                                : 8421504);
                // output
                TipPanel.drawText("\u4ea7\u91cf\uff1a", x2 + imgW + unitSize,
                        y + Graphics2.getFontHeight(), 0,
                        isSelected ? 3381657
                                : 8421504);

                TipPanel.drawText(
                        ProductionData.getOutput(cityIdx)
                                + "/\u65f6",
                        x2 + imgW + unitSize
                                + Graphics2
                                        .stringWidth("\u4ea7\u91cf: "),
                        y + Graphics2.getFontHeight(), 0,
                        isSelected ? 16777215
                                : 8421504);
                // storage
                TipPanel.drawText("\u50a8\u91cf\uff1a", x2 + imgW + unitSize,
                        y + 2 * Graphics2.getFontHeight(), 0,
                        isSelected ? 3381657
                                : 8421504);
                TipPanel.drawText(
                        ""
                                + ProductionData
                                        .getStorage(cityIdx),
                        x2 + imgW + unitSize
                                + Graphics2
                                        .stringWidth("\u50a8\u91cf: "),
                        y + 2 * Graphics2.getFontHeight(), 0,
                        isSelected ? 16777215
                                : 8421504);
            }
            Graphics2.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
    }
}
