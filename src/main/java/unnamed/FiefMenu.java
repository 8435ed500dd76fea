/*
 * Builds, draws and handles input for the fief screens: the wounded-soldier list with its command
 * popup and heal dialog, the prisoner list, and a shared "itemlist" that shows cities, generals,
 * map cities or garrison entries. All state is static and shared between the methods. woundMode
 * and selectedCommand choose what handleWoundAction does. initItemList must run before
 * handleItemListInput, because it sets the list kind, the button rectangles and the "itemlist"
 * rows that the input code reads. Server requests and the text window go through BuildMenu, and
 * page requests also go through CityScreen and CityNet.
 */
package unnamed;

// Fief screens: the wounded-soldier list and its popup, the prisoner list and the paged item lists.
public final class FiefMenu {
    public static int state;
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    /**
     * Scales a 5-pixel gap to the screen width, taking 240 as the base, with integer division: a
     * 480-wide screen gives 10, and a 320-wide screen gives 1600/240 = 6.
     */
    private static int gapX = 5 * FiefMenu.screenWidth / 240;
    private static int gapY = 5 * FiefMenu.screenHeight / 320;
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int panelOffset = 0;
    private static int buttonHeight = Canvas2.getLineHeight(8);
    /**
     * Button widths are a fixed 40 or 60 pixels plus gapX on each side, so a gapX of 5 gives 50
     * and 70.
     */
    private static int narrowButtonWidth = 40 + 2 * FiefMenu.gapX;
    private static int wideButtonWidth = 60 + 2 * FiefMenu.gapX;
    static boolean woundPopupOpen = false;
    /**
     * Starts at -1. loadPrisonList, the heal request and the garrison page request read it, so it
     * must be set before those run.
     */
    static long cityId = -1L;
    private static int woundListId;
    static short[] prisonRect;
    static int focusArea;
    private static int subState = 0;
    private static short[][][] layoutTable;
    private static int pendingAction;
    /**
     * Computed once, when the class is first initialised.
     */
    static final int iconHeight = Background.getHeight(1876, 0);
    private static int woundMode;
    private static String selectedCommand;
    /**
     * Holds one troop type per wound-list row. drawWoundList reads it for every row and
     * handleWoundAction reads it for the selected row, so it must be at least as long as the list.
     */
    private static byte[] woundTroopTypes;
    private static int woundSelectedIndex;
    private static int woundStep;
    private static byte dismissMode;
    private static byte healMode;
    private static String healMessage;
    private static int healTarget;
    private static int woundSelectedType;
    static int prisonIndex;
    /**
     * Holds one prisoner id per "prison" row. drawPrisonList loops over this array, so it must
     * match the rows that loadPrisonList built.
     */
    static long[] prisoners;
    private static int prisonRowHeight;
    private static int listType;
    private static int listSubType;
    static long[] cityIds;
    static long[] mapCityIds;
    static long[] generalIds;
    static int selectedIndex = 0;
    /**
     * Set after a CityNet page request. While it is true, any confirm other than the return button
     * yields -1.
     */
    static boolean waitingForPage = false;
    static int buttonCursor = 0;
    private static int[] returnButtonRect;
    private static int[] nextPageRect;
    private static int[] prevPageRect;
    private static int[] pageInputRect;
    private static int[] extraButtonRect;
    private static boolean paged;
    /**
     * Runs parallel to generalIds in the general-selection list (listType 1, subType 3). A value
     * of -1 marks an unchosen row; otherwise the slot holds that row's general id.
     */
    private static long[] chosenGeneralIds;
    static int itemRowHeight;
    static int itemOffset;
    public static long pendingId;
    public static int pendingCount;
    public static int pageCount;
    public static int currentPage;
    /**
     * Entry arrays for listType 3. Only entryIds is read here, to give the row count, so it must
     * be non-null before initItemList(3, ...).
     */
    public static long[] entryIds;
    public static byte[] entryTypes;
    public static byte[] entryFlags;
    public static int[] entryValues;

    // Opens the wound popup, or carries out the command chosen from the wound list
    private static void handleWoundAction() {
        // woundMode 0 means a row of the wound list was confirmed, so the popup opens for that
        // row.
        if (woundMode == 0) {
            woundPopupOpen = true;
            woundStep = 6;
            UiLayout.create("woundpop", true);
            UiLayout.define("woundpop_healall", 8, 2598, 2598, "\u6cbb\u7597\u5168\u90e8", 60 + 2 * gapX);
            UiLayout.define("woundpop_heal", 8, 2599, 2599, "\u6cbb\u7597", 40 + 2 * gapX);
            UiLayout.define("woundpop_dismiss", 8, 2596, 2596, "\u9063\u6563", 40 + 2 * gapX);
            UiLayout.define("woundpop_return", 8, 2547, 2547, "\u8fd4\u56de", 40 + 2 * gapX);
            UiLayout.define("woundpop_illu", 8, 2776, 2776, "\u4f24\u5175\u8bf4\u660e", 60 + 2 * gapX);
            // The popup is five rows tall, each of line height 7 plus 3 pixels; a line height of
            // 20 gives 115. The width equals the wide button width, and the popup is centred by
            // halving the leftover space on each axis.
            int height = 5 * (Canvas2.getLineHeight(7) + 3);
            int width = 60 + 2 * gapX;
            // The five buttons are added only when setBounds returns 0.
            if (UiLayout.setBounds("woundpop", (screenWidth - width) / 2, (screenHeight - height) / 2, width, height) == 0) {
                UiLayout.addButton("woundpop", "woundpop_healall");
                UiLayout.addButton("woundpop", "woundpop_heal");
                UiLayout.addButton("woundpop", "woundpop_dismiss");
                UiLayout.addButton("woundpop", "woundpop_return");
                UiLayout.addButton("woundpop", "woundpop_illu");
            }
            // The selected row and its troop type are captured now, so the popup's later commands
            // act on the row that was open when it appeared.
            woundSelectedIndex = SelectList.getSelectedIndex("woundlist");
            woundSelectedType = woundTroopTypes[woundSelectedIndex];
        } else if (woundMode == 1) {
            if (selectedCommand.equals("woundlist_healall")) {
                healMode = 2;
                woundStep = 8;
                // A heal target of -1 with the -1, -1 request covers every wounded soldier. The
                // dialog shows the current copper and gold until the cost reply arrives.
                healTarget = -1;
                sendHealRequest(cityId, -1, -1);
                openHealDialog(2, new StringBuffer().append("\u73b0\u6709\u94dc\u94b1:").append(SaveRecord.getCopper()).append("\n")
                        .append("\u73b0\u6709\u9ec4\u91d1:").append(SaveRecord.getGold()).append("\n")
                        .append("\u6cbb\u7597\u6d88\u8017\u8bf7\u6c42\u4e2d.....").toString());
            } else if (selectedCommand.equals("woundlist_dismissall")) {
                // dismissMode records that the confirm shown next is for dismissing everything;
                // woundStep 9 marks that the confirm is pending.
                dismissMode = 1;
                TipPanel.showConfirm("\u60a8\u786e\u5b9a\u9063\u6563\u5168\u90e8\u5417?", 0);
                woundStep = 9;
            } else if (selectedCommand.equals("woundlist_illu")) {
                woundStep = 4;
                showMessage(1, "\u6218\u6597\u4e2d\u635f\u5931\u7684\u519b\u961f,\u6709\u90e8\u5206\u5e78\u5b58\u4e0b\u6765\u6210\u4e3a\u4f24\u5175.\u82b1\u8d39\u4e00\u5b9a\u7684\u94dc\u94b1,\u4f24\u5175\u53ef\u6062\u590d\u5065\u5eb7,\u7acb\u5373\u5f52\u961f.\u6ca1\u6709\u53ca\u65f6\u6cbb\u7597\u7684\u4f24\u5175,\u90e8\u5206\u4f1a\u81ea\u52a8\u6062\u590d,\u90e8\u5206\u4f1a\u9010\u6e10\u6b7b\u4ea1.",
                        (short) 2776);
            }
        }
        // Runs after every branch, including an unmatched command or a woundMode other than 0 or
        // 1, so the menu always ends in state 7.
        FiefMenu.state = 7;
    }

    private static void drawWoundList() {
        // Rect slots 0 to 3 are x, y, width and height. Slot 4 is the scroll offset, and slot 5 is
        // the total content height of the rows.
        short x = SelectList.getRect("woundlist")[0];
        short y = SelectList.getRect("woundlist")[1];
        short width = SelectList.getRect("woundlist")[2];
        short height = SelectList.getRect("woundlist")[3];
        if (SelectList.getItemCount("woundlist") <= 0) {
            TipPanel.drawBox(5, x, y, width, height);
            TipPanel.drawText("\u8be5\u5c01\u5730\u6ca1\u6709\u4f24\u5175!", x + 5, y + 10, 8321219, 0, 0);
        } else {
            SelectList.drawScrollBar("woundlist", x + width, y, height);
            // The content height is split evenly over the rows, minus 3 pixels of spacing: 200
            // over 4 rows gives 47.
            int rowHeight = SelectList.getRect("woundlist")[5] / SelectList.getItemCount("woundlist") - 3;
            short scroll = SelectList.getRect("woundlist")[4];
            // The current clip is saved and restored after the loop, so rows scrolled past the box
            // are cut off without limiting later drawing.
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(x, y, width, height);
            for (int row = 0; row < SelectList.getItemCount("woundlist"); row++) {
                int itemY;
                // only rows that are at least partly visible are drawn
                if ((itemY = SelectList.getItemY("woundlist", row)) + rowHeight - scroll > 0 && itemY - scroll <= height) {
                    // A row is highlighted only when the list has focus and the popup is not open
                    // (woundMode 0).
                    int selected = SelectList.getSelectedIndex("woundlist") == row && focusArea == 1 && woundMode == 0 ? 1 : 0;
                    TipPanel.drawBox(5, x, y + itemY - scroll, width, rowHeight);
                    short iconId;
                    // The icon's width sets the text indent, and the icon is centred vertically in
                    // the row.
                    int iconWidth = Background.getWidth(iconId = TipPanel.getIconId(TroopTypes.getIcon(woundTroopTypes[row]), 0), 0);
                    Background.draw(iconId, x + 5, y + itemY - scroll + (rowHeight - Background.getHeight(iconId, 0)) / 2, 0);
                    Canvas2.drawString(new StringBuffer().append("\u5175\u79cd\uff1a").append(TroopTypes.getName(woundTroopTypes[row])).toString(), x + 5 + gapY + iconWidth,
                            y + itemY - scroll, 0, selected != 0 ? 6280918 : 8421504);
                    // The wounded count comes from Fief for woundListId, indexed by the same row,
                    // and is drawn a fixed 27 pixels below the troop name.
                    Canvas2.drawString(new StringBuffer().append("\u4f24\u5175\u4eba\u6570\uff1a").append(Fief.getWoundCounts(woundListId)[row]).toString(),
                            x + 5 + gapY + iconWidth, y + itemY + 27 - scroll, 0, selected != 0 ? 16383799 : 8421504);
                    if (selected != 0) {
                        // The selection frame reaches 2 pixels past the row on each side and 3
                        // pixels above and below it.
                        TipPanel.drawBox(3, x - 2, y + itemY - 3 - scroll, width + 4, rowHeight + 6);
                    }
                }
            }
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // The button bar is drawn active only in command mode (woundMode 1) while the list area
        // has focus.
        UiLayout.draw("woundlist", woundMode == 1 && focusArea == 1, false);
    }

    private static void openHealDialog(int mode, String message) {
        healMode = (byte) mode;
        FiefMenu.healMessage = message;
        // The panel fills the dialog's content area less a 5-pixel margin on each side and the
        // button row.
        panelWidth = TipPanel.dialogWidth - 10;
        panelHeight = TipPanel.contentHeight - buttonHeight - 15;
        String panel = "healSoldier";
        String[] buttons = {"healSoldier_heal", "healSoldier_gold", "healSoldier_return"};
        UiLayout.create(panel, true);
        UiLayout.define(buttons[0], 8, 2901, 2901, "\u94dc\u94b1\u6cbb\u7597", wideButtonWidth);
        UiLayout.define(buttons[1], 8, 2876, 2876, "\u9ec4\u91d1\u6cbb\u7597", wideButtonWidth);
        UiLayout.define(buttons[2], 8, 2547, 2547, "", narrowButtonWidth);
        // Buttons are placed only when the panel has none, so opening the dialog again keeps the
        // existing placement.
        if (UiLayout.getButtonCount(panel) == 0) {
            // All three buttons share one row, 5 pixels above the dialog's bottom: copper on the
            // left, gold centred on the screen and return on the right.
            int buttonY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
            UiLayout.addButtonAt(panel, buttons[0], TipPanel.dialogX + 5, buttonY);
            UiLayout.addButtonAt(panel, buttons[1], (screenWidth - wideButtonWidth) / 2, buttonY);
            UiLayout.addButtonAt(panel, buttons[2], TipPanel.dialogX + TipPanel.dialogWidth - 5 - narrowButtonWidth, buttonY);
        }
    }

    private static void loadPrisonList() {
        SelectList.clear("prison");
        // Each row is twice the font height, with a minimum of 60: a font of 16 gives 60, and a
        // font of 35 gives 70.
        if ((prisonRowHeight = 2 * Canvas2.getFontHeight()) < 60) {
            prisonRowHeight = 60;
        }
        prisoners = ItemTable.getIds(cityId, 1);
        // The list box is prisonRect shortened by 5 pixels, and rows are added only when create
        // returns 0. prisonRect must be set before this runs.
        if (SelectList.create("prison", new short[]{FiefMenu.prisonRect[0], FiefMenu.prisonRect[1], FiefMenu.prisonRect[2], (short) (FiefMenu.prisonRect[3] - 5)}) == 0) {
            for (int row = 0; row < prisoners.length; row++) {
                SelectList.addItem("prison", prisonRowHeight);
            }
        }
    }

    private static void openPrisoner() {
        // State 8 hands control to the captive panel. prisonIndex must be a valid index into
        // prisoners.
        state = 8;
        GeneralPanel.openCaptive(prisoners[prisonIndex]);
    }

    private static void drawPrisonList() {
        // Rows are drawn 3 pixels below the list's top edge; the empty message is drawn 10 pixels
        // below that.
        int top = FiefMenu.prisonRect[1] + 3;
        short left = FiefMenu.prisonRect[0];
        if (SelectList.getItemCount("prison") <= 0) {
            TipPanel.drawBox(5, left, FiefMenu.prisonRect[1], FiefMenu.prisonRect[2], FiefMenu.prisonRect[3]);
            TipPanel.drawText("\u8be5\u5c01\u5730\u6ca1\u6709\u4fd8\u864f!", left + 5, top + 10, 8321219, 0, 0);
            return;
        }
        // The scroll bar sits 5 pixels inside the right edge and is 10 pixels shorter than the
        // box.
        SelectList.drawScrollBar("prison", FiefMenu.prisonRect[0] + FiefMenu.prisonRect[2] - 5, FiefMenu.prisonRect[1] + 5, FiefMenu.prisonRect[3] - 10);
        int[] clip = Canvas2.getClip();
        short scroll = SelectList.getRect("prison")[4];
        Canvas2.setClip(FiefMenu.prisonRect[0], FiefMenu.prisonRect[1], FiefMenu.prisonRect[2], FiefMenu.prisonRect[3]);
        for (int row = 0; row < prisoners.length; row++) {
            int itemY;
            // A row is drawn when its scrolled top is above the box bottom and its scrolled bottom
            // is below the box top.
            if ((itemY = SelectList.getItemY("prison", row)) - SelectList.getRect("prison")[4] < SelectList.getRect("prison")[3] && itemY - SelectList.getRect("prison")[4] + prisonRowHeight > 0) {
                int selected = focusArea == 1 && prisonIndex == row ? 1 : 0;
                TipPanel.drawBox(5, left, top + itemY - scroll, FiefMenu.prisonRect[2] - 10, prisonRowHeight);
                // Looks up the prisoner in item table 1. The resulting index feeds the icon, name,
                // level, title, growth and loyalty below.
                int general = ItemTable.indexOf(1, prisoners[row]);
                short iconId;
                int iconWidth = Background.getWidth(iconId = TipPanel.getIconId(ItemTable.getIcon(1, general), 0), 0);
                Background.draw(iconId, left + 5, top + itemY + 3 - scroll, 0);
                Canvas2.drawString(ItemTable.getName(1, general), left + iconWidth + gapX + 5, top + itemY - scroll, 0, selected != 0 ? 3381657 : 8421504);
                // The level and title are drawn after the name, moved right by the name's pixel
                // width plus one more gap.
                Canvas2.drawString(new StringBuffer().append("(").append(ItemTable.getLevel(1, general)).append("\u7ea7 ").append(ItemTable.getTitle(1, general)).append(")")
                        .toString(), left + iconWidth + 2 * gapX + 5 + Canvas2.stringWidth(ItemTable.getName(1, general)), top + itemY - scroll, 0, selected != 0 ? 16383799 : 8421504);
                // The second line of each row starts at half the row height.
                Canvas2.drawString(new StringBuffer().append("\u6210\u957f:").append(ItemTable.getGrowth(1, general)).toString(), left + iconWidth + gapX + 5,
                        top + itemY + prisonRowHeight / 2 - scroll, 0, selected != 0 ? 6280918 : 8421504);
                // The loyalty text sits to the right of the growth text, which is measured the
                // same way as the name above.
                Canvas2.drawString(new StringBuffer().append("\u5fe0\u8bda:").append(ItemTable.getLoyalty(1, general)).toString(),
                        left + iconWidth + 2 * gapX + 5
                        + Canvas2.stringWidth(new StringBuffer().append("\u6210\u957f:").append(ItemTable.getGrowth(1, general)).toString()),
                        top + itemY + prisonRowHeight / 2 - scroll, 0, selected != 0 ? 16383799 : 8421504);
                if (selected != 0) {
                    TipPanel.drawBox(3, left - 2, top - 3 + itemY - scroll, FiefMenu.prisonRect[2] - 6, prisonRowHeight + 6);
                }
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Sets listType and listSubType, loads the ids they select, and rebuilds the "itemlist" rows
     * and the bottom button rectangles. It resets the selection to row 0.
     */
    static void initItemList(int type, int subType) {
        FiefMenu.listType = type;
        FiefMenu.listSubType = subType;
        int count = 0;
        paged = false;
        if (FiefMenu.listType == 0) {
            if (FiefMenu.listSubType == 0) {
                cityIds = Fief.getCityIds();
            } else if (FiefMenu.listSubType == 1) {
                // Fief-list pages start from the page number and page count held in BuildMenu.
                paged = true;
                currentPage = BuildMenu.currentCount;
                pageCount = BuildMenu.maxPage;
                cityIds = CityScreen.fiefIds;
            } else if (FiefMenu.listSubType == 2) {
                paged = false;
                cityIds = Fief.getCityIdsOf(CityScreen.cityId);
            } else if (FiefMenu.listSubType == 3) {
                paged = false;
                // Sized to the number of search results, so the list has one row per result.
                cityIds = new long[SearchList.items.length];
            } else if (FiefMenu.listSubType == 4) {
                currentPage = BuildMenu.currentCount;
                pageCount = BuildMenu.maxPage;
                // A null CityNet list becomes an empty array, so count is 0 rather than a null
                // dereference.
                if (CityNet.fiefIds == null) {
                    cityIds = new long[0];
                } else {
                    cityIds = CityNet.fiefIds;
                }
                paged = true;
            } else if (FiefMenu.listSubType == 5) {
                // every city except the current one
                cityIds = new long[Fief.getCityIds().length - 1];
                // Copies every id except BuildMenu.fiefId: ids {11, 22, 33} with fiefId 22 give
                // {11, 33}.
                int next = 0;
                for (int n = 0; n < Fief.getCityIds().length; n++) {
                    if (Fief.getCityIds()[n] != BuildMenu.fiefId) {
                        cityIds[next] = Fief.getCityIds()[n];
                        next++;
                    }
                }
            }
            // The number of ids fixes the number of list rows created below.
            count = cityIds.length;
        } else if (FiefMenu.listType == 1) {
            if (FiefMenu.listSubType == 0) {
                generalIds = ItemTable.getIds(1);
            } else if (FiefMenu.listSubType == 1) {
                generalIds = ItemTable.getIds(0);
            } else if (FiefMenu.listSubType == 3) {
                // The selection list shows the fief's generals, and every slot starts unchosen at
                // -1.
                chosenGeneralIds = new long[(generalIds = ItemTable.getIds(BuildMenu.fiefId, 0)).length];
                for (int n = 0; n < chosenGeneralIds.length; n++) {
                    chosenGeneralIds[n] = -1L;
                }
            } else if (FiefMenu.listSubType == 2) {
                generalIds = ItemTable.getIds(BuildMenu.fiefId, 0);
            }
            count = generalIds.length;
        } else if (FiefMenu.listType == 2) {
            if (FiefMenu.listSubType == 0) {
                mapCityIds = CityData.getAllIds();
            } else if (FiefMenu.listSubType == 1) {
                mapCityIds = CityData.findCities(3, 1);
            } else if (FiefMenu.listSubType == 3) {
                TipPanel.showLoading("\u83b7\u53d6\u57ce\u6c60\u5217\u8868");
                // Sub-type 3 leaves mapCityIds as it was and asks the server for page 1, so the
                // row count here comes from the previous array.
                sendMoveAbleCitys(1);
                paged = true;
            }
            if (mapCityIds != null) {
                count = mapCityIds.length;
            } else {
                count = 0;
            }
        } else if (FiefMenu.listType == 3) {
            paged = true;
            // For garrison entries the rows always page, and the count comes from entryIds.
            count = entryIds.length;
        }
        int buttonWidth = 40 + 2 * gapX;
        int lineHeight = Canvas2.getLineHeight(8);
        // Splits the space left after three buttons, 10 pixels of margin and 30 more into three
        // gaps: a dialog width of 230 with 50-pixel buttons gives (230 - 10 - 150 - 30) / 3 = 13.
        int gap = (TipPanel.dialogWidth - 10 - buttonWidth * 3 - 30) / 3;
        // The return button sits at the dialog's bottom right, 5 pixels from both edges, on the
        // same row as the page buttons.
        returnButtonRect = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - 5, TipPanel.dialogY + TipPanel.dialogHeight - 5 - lineHeight, buttonWidth, lineHeight};
        if (paged) {
            // Previous and next sit side by side at the bottom left, and the page-number field
            // follows after one gap.
            prevPageRect = new int[]{TipPanel.dialogX + 5, TipPanel.dialogY + TipPanel.dialogHeight - 5 - lineHeight, buttonWidth, lineHeight};
            nextPageRect = new int[]{TipPanel.dialogX + 5 + buttonWidth, TipPanel.dialogY + TipPanel.dialogHeight - 5 - lineHeight, buttonWidth, lineHeight};
            pageInputRect = new int[]{TipPanel.dialogX + 5 + buttonWidth * 2 + gap, TipPanel.dialogY + TipPanel.dialogHeight - 5 - lineHeight, buttonWidth, lineHeight};
        }
        if (FiefMenu.listType == 1 && FiefMenu.listSubType == 3) {
            // The extra button takes the previous-page spot; this list kind is never paged, so the
            // two never overlap.
            extraButtonRect = new int[]{TipPanel.dialogX + 5, TipPanel.dialogY + TipPanel.dialogHeight - 5 - lineHeight, buttonWidth, lineHeight};
        }
        SelectList.clear("itemlist");
        // Listed kinds 0 to 3 use a fixed 60-pixel row. Any other kind uses three font heights,
        // with a minimum of 60.
        if (FiefMenu.listType != 0 && FiefMenu.listType != 1 && FiefMenu.listType != 2 && FiefMenu.listType != 3) {
            if ((itemRowHeight = 3 * Canvas2.getFontHeight()) < 60) {
                itemRowHeight = 60;
            }
        } else {
            itemRowHeight = 60;
        }
        // The list fills the content area, 5 pixels in from the sides, and stops above the bottom
        // button row.
        if (SelectList.create("itemlist",
                new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.dialogWidth - 10), (short) (TipPanel.contentHeight - 15 - lineHeight)}) == 0) {
            for (int row = 0; row < count; row++) {
                SelectList.addItem("itemlist", itemRowHeight);
            }
        }
        // The selection always restarts at row 0 with the cursor on the list, so indexes from a
        // previous list never carry over.
        SelectList.setSelectedIndex("itemlist", 0);
        selectedIndex = 0;
        buttonCursor = 0;
    }

    public static long getSelectedMapCityId() {
        // Returns -1 when there are no map cities. Otherwise selectedIndex must lie within
        // mapCityIds.
        if (mapCityIds != null && mapCityIds.length != 0) {
            return mapCityIds[selectedIndex];
        }
        return -1L;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    // Button cursor: 0 is the list, 1 to 3 the page buttons (or the extra button), 4 the return button
    static int handleItemListInput() {
        // Returns 0 when the return button is confirmed and 1 when a list row or the extra button
        // is confirmed. It returns -1 in every other case, including page changes and selection
        // toggles.
        int confirmed = 0;
        int inputState;
        if ((inputState = TipPanel.getInputState()) == 0) {
            // Taps are tested in a fixed order: return first, then the page buttons or the extra
            // button. The first hit sets the cursor and consumes the input.
            if (InputState.isTapped(1, returnButtonRect[0], returnButtonRect[1], returnButtonRect[2], returnButtonRect[3])) {
                buttonCursor = 4;
                TipPanel.acknowledgeInput();
                InputState.clearKeys();
            } else if (InputState.isKeyPressed(262144)) {
                buttonCursor = 4;
                TipPanel.acknowledgeInput();
                InputState.clearKeys();
            } else if (paged) {
                if (InputState.isTapped(1, prevPageRect[0], prevPageRect[1], prevPageRect[2], prevPageRect[3])) {
                    buttonCursor = 1;
                    TipPanel.acknowledgeInput();
                    InputState.clearKeys();
                } else if (InputState.isTapped(1, nextPageRect[0], nextPageRect[1], nextPageRect[2], nextPageRect[3])) {
                    buttonCursor = 2;
                    TipPanel.acknowledgeInput();
                    InputState.clearKeys();
                } else if (InputState.isTapped(1, pageInputRect[0], pageInputRect[1], pageInputRect[2], pageInputRect[3])) {
                    buttonCursor = 3;
                    TipPanel.acknowledgeInput();
                    InputState.clearKeys();
                }
            } else if (listType == 1 && listSubType == 3 && InputState.isTapped(1, extraButtonRect[0], extraButtonRect[1], extraButtonRect[2], extraButtonRect[3])) {
                buttonCursor = 1;
                TipPanel.acknowledgeInput();
                InputState.clearKeys();
            }
            // Key handling on the button row applies only while the cursor is off the list.
            if (buttonCursor != 0) {
                if (InputState.isKeyPressed(1)) {
                    // On paged lists the cursor steps back one slot at a time, so from 1 it
                    // returns to the list at 0. Lists without extra buttons jump straight back to
                    // row 0.
                    if (paged) {
                        buttonCursor--;
                    } else if (listType == 1 && listSubType == 3) {
                        if (buttonCursor == 3) {
                            buttonCursor = 1;
                        } else {
                            buttonCursor--;
                        }
                    } else {
                        buttonCursor = 0;
                    }
                } else if (InputState.isKeyPressed(65536)) {
                    confirmed = 1;
                } else if (InputState.isKeyPressed(2)) {
                    if (paged) {
                        // The cursor stops at 4, the return button. In the selection list, a step
                        // forward from the extra button goes straight to return.
                        if (buttonCursor < 4) {
                            buttonCursor++;
                        }
                    } else if (listType == 1 && listSubType == 3 && buttonCursor == 1) {
                        buttonCursor = 4;
                    }
                }
                InputState.releaseKeys();
            }
            // SelectList.handleInput packs events into its result: 10000 plus a row means that
            // row was confirmed (10003 selects row 3), exactly the item count means the cursor
            // moved past the last row, -1 is clamped to row 0, and -100 minus a row puts the
            // cursor back on that row (-102 gives row 2).
            FiefMenu.selectedIndex = SelectList.handleInput("itemlist", 3);
            if (SelectList.getItemCount("itemlist") != 0) {
                if (FiefMenu.selectedIndex >= 10000) {
                    FiefMenu.selectedIndex -= 10000;
                    buttonCursor = 0;
                    confirmed = 1;
                } else if (FiefMenu.selectedIndex == SelectList.getItemCount("itemlist")) {
                    FiefMenu.selectedIndex = SelectList.getItemCount("itemlist") - 1;
                    if (paged) {
                        buttonCursor = 1;
                    } else if (listType == 1 && listSubType == 3) {
                        buttonCursor = 1;
                    } else {
                        buttonCursor = 4;
                    }
                } else if (FiefMenu.selectedIndex == -1) {
                    FiefMenu.selectedIndex = 0;
                } else if (FiefMenu.selectedIndex <= -100) {
                    FiefMenu.selectedIndex = -FiefMenu.selectedIndex - 100;
                    buttonCursor = 0;
                }
            } else if (buttonCursor == 0) {
                buttonCursor = 4;
            }
        }
        int pageChanged = 0;
        int page = 1;
        String text;
        // A typed page counts only when it is numeric and differs from currentPage. With
        // currentPage 2 and pageCount 5, typing "4" requests page 4, while typing "9" is cleared
        // with no request. currentPage itself is not updated on this path.
        if (!(text = InputState.getText("compage")).equals("") && DeviceInfo.isNumber(text)
                && !text.equals(new StringBuffer().append(currentPage).append("").toString())) {
            page = DeviceInfo.parseInt(text);
            InputState.clearText("compage");
            if (page >= 1 && page <= pageCount) {
                pageChanged = 1;
            }
        }
        // Input state 2 from the panel is handled the same as a confirm key.
        if (confirmed != 0 || inputState == 2) {
            if (buttonCursor == 4) {
                InputState.clearKeys();
                return 0;
            }
            if (waitingForPage) {
                return -1;
            }
            if (buttonCursor == 0) {
                if (listType != 1 || listSubType != 3) {
                    InputState.clearKeys();
                    return 1;
                }
                // toggles the general in the selection, at most five at a time
                if (chosenGeneralIds[FiefMenu.selectedIndex] < 0L && ItemTable.getState(0, ItemTable.indexOf(0, generalIds[FiefMenu.selectedIndex])) == 0 && DeviceInfo.timeLeft(ItemTable.getTimeLimit(0, ItemTable.indexOf(0, generalIds[FiefMenu.selectedIndex]))) >= 0L) {
                    int chosen = 0;
                    for (int n = 0; n < chosenGeneralIds.length; n++) {
                        if (chosenGeneralIds[n] >= 0L) {
                            chosen++;
                        }
                    }
                    if (chosen < 5) {
                        chosenGeneralIds[FiefMenu.selectedIndex] = generalIds[FiefMenu.selectedIndex];
                    } else {
                        TipPanel.showTip("\u6700\u591a\u53ea\u80fd5\u4e2a\u5c06\u9886");
                    }
                } else {
                    chosenGeneralIds[FiefMenu.selectedIndex] = -1L;
                }
            } else if (paged) {
                if (buttonCursor == 1) {
                    // Previous on page 1 and next on the last page return -1 without sending a
                    // request.
                    if (currentPage <= 1) {
                        return -1;
                    }
                    currentPage--;
                    pageChanged = 1;
                    page = currentPage;
                } else if (buttonCursor == 2) {
                    if (currentPage >= pageCount) {
                        return -1;
                    }
                    currentPage++;
                    pageChanged = 1;
                    page = currentPage;
                } else if (buttonCursor == 3) {
                    // Opens a text field seeded with the current page; a later call reads the
                    // typed value in the check above.
                    InputState.openTextInput("compage", "\u8bf7\u8f93\u5165\u9875\u7801",
                            new StringBuffer().append(currentPage).append("").toString(), 0, 1, 5, 1, false);
                    return -1;
                }
            } else if (listType == 1 && listSubType == 3 && buttonCursor == 1) {
                InputState.clearKeys();
                return 1;
            }
            InputState.clearKeys();
        }
        // The page request depends on the list: garrison pages go through BuildMenu or CityScreen
        // depending on viewMode, fief pages through CityScreen or CityNet, and movable cities
        // through BuildMenu. Only the CityNet request sets waitingForPage.
        if (pageChanged != 0) {
            if (listType == 3) {
                if (ActionSender.viewMode == 0) {
                    sendGarrisonList(cityId, page);
                } else {
                    CityScreen.requestGarrisonList(CityScreen.cityId, null, page);
                }
                TipPanel.showLoading("\u5237\u65b0\u5217\u8868");
            } else if (listType == 0) {
                if (listSubType == 1) {
                    CityScreen.setFiefListTarget(1);
                    CityScreen.requestFiefList(CityScreen.cityId, null, page);
                    TipPanel.showLoading("\u7ffb\u9875");
                } else if (listSubType == 4) {
                    CityNet.sendReqCityFiefList(CityNet.fiefCityId, page);
                    CityNet.flag = 0;
                    waitingForPage = true;
                }
            } else if (listType == 2 && listSubType == 3) {
                TipPanel.showLoading("\u83b7\u53d6\u8fc1\u5c01\u57ce\u6c60\u5217\u8868");
                sendMoveAbleCitys(page);
            }
        }
        return -1;
    }


    // The requests and the text window of these screens are BuildMenu's (the same fief screens):
    // heal cost info for a troop type and count (-1, -1 for all wounded), the cities a fief can
    // move to, a garrison page, and the scrolling text window with its title image.
    private static void sendHealRequest(long fiefId, int soldierType, int count) {
        BuildMenu.sendCurePreInfo(fiefId, soldierType, count);
    }

    private static void sendMoveAbleCitys(int page) {
        BuildMenu.sendMoveAbleCitys(page);
    }

    private static void sendGarrisonList(long fiefId, int page) {
        BuildMenu.sendGarrisonList(fiefId, page);
    }

    private static void showMessage(int type, String text, short imageId) {
        BuildMenu.setWindow(type, text, imageId);
    }
}
