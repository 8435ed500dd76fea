package unnamed;

public final class CityPanel {

    /**
     * Read once when the class initializes, so a later change in screen size is not picked up by
     * any field derived from it.
     */
    /**
     * Computed once when the class loads, from the screen size at that time.
     */
    /**
     * Screen size is read once when the class loads, so unitSize and buttonSize stay fixed for the
     * whole session.
     */
    /**
     * Layout values are scaled from a 240x320 base. For example, a 480-wide screen gives keyalt 10.
     */
    /**
     * screenWidth and screenHeight must stay declared above unitSize and buttonSize, because
     * static fields are initialised in textual order and those sizes read screenWidth.
     */
    private static int screenWidth = DeviceInfo.getWidth();

    /**
     * Static initializers run once, in textual order, when the class is first loaded. Device and
     * font measures are therefore read a single time here.
     */
    private static int screenHeight = DeviceInfo.getHeight();

    private static int panelWidth;

    private static int detailHeight;

    private static int freeHeight;

    /**
     * Scales with screen width from a 240-pixel base, using integer division: a width of 240 gives
     * 5 and 480 gives 10. It must stay declared after screenWidth, because static fields
     * initialize in textual order.
     */
    private static int scrollStep = 5 * CityPanel.screenWidth / 240;

    /**
     * Scales with screen height from a 320-pixel base: a height of 320 gives 5 and 640 gives 10.
     */
    private static int padding = 5 * CityPanel.screenHeight / 320;

    /**
     * Depends on scrollStep already being set, so it has to stay below it. With scrollStep 5 this
     * is 50.
     */
    private static int modeColumnWidth = 40 + 2 * CityPanel.scrollStep;

    /**
     * Read once at class init, so a later font change is not reflected here.
     */
    private static int lineHeight = Canvas2.getLineHeight();

    private static boolean needsRedraw = false;

    static boolean shown = false;

    /**
     * Selects the sub-screen run by update: 0 is the main page, and 2, 4, 6, 8, 10 and 12 are its
     * flows.
     */
    static int mode2;

    /**
     * Each row is registered in this order as one button of the "role" area by initLayout.
     */
    private static short[][] buttonPositions = {
            new short[]{2170, 2165},
            new short[]{2171, 2166},
            new short[]{2172, 2167},
            new short[]{2173, 2168},
            new short[]{2129, 2128}
    };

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

    private static int pendingCount;

    private static byte mode;

    private static int[] roleValues;

    private static int[] roleMaxValues;

    private static int[] roleIcons;

    private static int[] roleColors;

    private static int scrollOffset = 0;

    private static int scrollTarget = 0;

    private static int scrollMax;

    private static long[] itemIds;

    private static long[] itemCounts;

    static byte listType;

    private static int selectedRow;

    private static int visibleRows;

    private static int firstRow;

    private static int rowCount;

    private static int dragStartY;

    private static boolean dragging;

    private static String[] buttonLabels = new String[]{"popup_pro", "popup_in", "popup_return", "resouup_Garrison", "resouup_giveup", "resouup_back", "city_manager", "Garrison_expel", "Garrison_send", "expel_look"};

    private static short[][] buttonImageIds = {{2549, 2549}, {2942, 2942}, {2938, 2938}, {2544, 2544}, {2544, 2544}, {2933, 2933}, {2823, 2823}, {2934, 2934}, {3230, 3230}, {2933, 2933}};

    /**
     * 1 means the back button has focus and 0 means the list has focus. Drawing and input both
     * read it this way.
     */
    private static int listState;

    private static int[] menuRect;

    private static int hoverIndex;

    static long cityId;

    private static int productionCount;

    static int lastIndex;

    private static boolean cityListLoaded;

    private static int activeTab2;

    private static int[] cityListRect;

    private static String cityName;

    static byte eventType;

    private static long[] cityEntries;

    static boolean busy;

    static boolean busy2;

    private static String citySayText = "您尚未拥有任何城池！\n【城池特权】\n拥有一组城池，您将享受收取税收的特权！\n【攻城说明】\n1.城池之间依靠道路连接，如果出征的道路被他国城池阻隔，则无法通过，所以一般情况下只能攻打国家周边的城池\n2.本国和同盟国的城池不可攻打。\n3.只有将防守部队完全消灭并把城墙攻破才算攻城成功。";

    private static String citySayKey = "Infopanel_CitySay";

    private static short[] actionRectA;

    private static short[] actionRectB;

    private static short[] actionRectC;

    private static int pageIndex2;

    private static int pageCount;

    private static int pageSize;

    static boolean cityInfoReady;

    static String statusText = "";

    private static int[] taxRect;

    private static String lordTaxHelp = "\n【城主征收说明】\n1.只有城主才可以进行城主征收.\n2.每个城每天可以被城主征收1次.\n3.进行征收后,城主可以获得一定的资源.\n4.都城及其周边与之相联的门户城池不能进行征收.\n";

    private static int[] expelRect;

    private static int expelSelection;

    static int counter;

    private static boolean loading;

    static int permissionLevel;

    private static int memberCountCached;

    private static int[] expelConfirmRect;

    private static int[] expelCancelRect;

    private static int[] expelTabRect;

    private static boolean expelBusy;

    private static int[] garrisonRect;

    private static int[] garrisonListRect;

    private static int dialogTab;

    static boolean canTax;

    static boolean fleeFlag = false;

    private static int[] rankRect;

    private static int[] rankValues;

    private static int[] rankIcons;

    private static int garrisonCount;

    private static int garrisonPage;

    private static int garrisonSelection;

    private static String[] rankNames = {"\u6e38\u6c11", "\u56fd\u6c11", "\u90fd\u5c09", "\u4f8d\u90ce",
            "\u864e\u5a01\u5c06\u519b", "\u5175\u90e8\u5c1a\u4e66", "\u5927\u90fd\u7763", "\u4e1e\u76f8",
            "\u56fd\u738b"};

    private static String garrisonListKey = "garrisonlistup";

    static boolean pendingSave;

    private static int contentWidth;

    private static String taxListKey = "taxList";

    static int taxCount;

    private static short[] rankImageIds = {2734, 2723, 2721, 2729, 2725, 2713, 3280, 2716, 2724};

    private static int[] taxValues;

    private static int[] taxLimits;

    private static int cmdHover;

    private static String homeDownListKey = "homdownlist";

    private static String[] inputKeys = new String[]{"bInput1"};

    static String[] inputValues = new String[]{""};

    private static final short[] inputImageIds = {2547, 2570};

    private static int tabIndex;

    private static int archiveCount = 0;

    private static int troopCount = 0;

    private static int buildQueueCount = 0;

    // menu code
    private static byte menuCode;

    private static int[] buildRect;

    /**
     * Lookup key for every ScrollLists call on the city card list. Changing it switches which list
     * is read.
     */
    private static String buildListKey = "bulidlist";

    private static int dragState;

    private static int unitSlotsA = 0;

    private static int leadCount = 0;

    private static int buildSlots = 0;

    private static int buildCount = 0;

    private static int recruitSoldiers = 0;

    private static int recruitCount = 0;

    private static int researchCount = 0;

    private static int researchPoints = 0;

    private static int garrisonCityCount;

    private static int cityCount;

    private static int hoverIndex2;

    private static boolean hasStatus;

    private static int rowExtent;

    private static int activeTimerCount;

    private static int listLength;

    private static byte panelState;

    private static byte tabSelection;

    static byte kind;

    private static short[] bagRect;

    private static short[] bagListRect;

    private static short[] bagButtonRect;

    private static byte actionType;

    private static short[] bagTabRect;

    private static byte bagMode;

    private static boolean bagDirty = false;

    private static boolean bagLoading = false;

    /**
     * Held in seconds and compared with the current time divided by 1000.
     */
    private static long lastRefreshSec;

    /**
     * Starts true so the first refresh needs no wait.
     */
    private static boolean canRefresh = true;

    private static int bagTab;

    private static String bagTitle;

    private static boolean hasBagTab;

    private static boolean autoFocus = true;

    private static boolean hasDiscard;

    private static int[] discardRect;

    private static String lookKey = "infopanel_look";

    private static int dropType;

    private static long dropValue;

    private static int dropCount2;

    private static long dropExtra;

    private static short[] bagItems;

    private static byte bagSubStep;

    private static byte equipSubStep;

    private static int scrollPos;

    private static int subTabIndex;

    private static int equipHover;

    private static short[][] equipImageIds = {{2159, 2153}, {2160, 2154}, {2161, 2155}, {2162, 2156}, {2229, 2228}, {2239, 2238}};

    private static short[] cartBounds;

    private static short[] cartBounds2;

    private static byte equipTab;

    private static String equipKey = "equiment";

    private static short[] equipRect;

    private static int equipIndex;

    private static byte detailMode;

    private static int isEquipped;

    static byte infoState;

    static int equipSlot;

    public static long resultValue;

    private static boolean cancelLock = false;

    private static int labelIndex;

    static int equipUnit;

    private static short[][] labelImageIds = {{2145, 2144}, {2143, 2142}, {2151, 2150}, {2147, 2146}, {2149, 2148}};

    private static String equipLabelKey = "equiementLabeList";

    private static byte cardTab;

    private static long[] cardIds;

    private static short[] cardRect;

    private static long[] cardValues;

    private static int cardCount;

    private static int[] slot0Rect;

    private static int[] slot1Rect;

    private static int[] slot2Rect;

    private static int[] slot3Rect;

    static boolean singleColumn;

    private static int scrollIndex;

    private static boolean confirmShown;

    private static int targetHandle;

    private static int[] leftRect;

    private static int[] rightRect;

    private static String titleText;

    private static short iconCode;

    private static String contentText;

    private static String fallbackText;

    private static short fallbackIcon;

    private static int[] okRect;

    private static int[] cancelRect;

    private static int choice;

    static long[] selectedIds;

    private static short[] cachedShorts;

    private static byte[] cachedBytes;

    private static String[] cachedStrings;

    private static long[] cachedLongs;

    private static boolean[] cachedFlags;

    private static String[] labels;

    private static String[] drenNames;

    private static String[] popupNames;

    private static int displayMode;

    private static int lastDropType;

    private static byte lastAction = -1;

    /**
     * Rebuilds every panel rectangle from the current screen size and re-registers the "role"
     * touch area. It also resets paging, so calling it again discards the current page.
     */
    public static void initLayout() {
        // Runs before any rectangle or area is rebuilt below.
        release();

        dropCount = SaveRecord.getCount();

        int helpHeight = Background.getHeight(1876, 0);
        // The body takes the full screen height, so the vertical offset computed below is always
        // 0.
        int bodyHeight = screenHeight;
        // panel is 20px narrower than the screen, but never below 240
        int width = screenWidth - 20;
        if (width < 240) {
            width = 240;
        }

        // The outer panel as {x, y, width, height}, centred horizontally. For example, a 320-wide
        // screen gives width 300 and x 10. Each value is cast to short, so it must fit in 16 bits.
        bankKeysA = new short[]{
                (short) ((screenWidth - width) / 2),
                (short) ((screenHeight - bodyHeight) / 2),
                (short) width,
                (short) bodyHeight
        };

        // The inner area is inset 10 pixels on each side and 35 pixels at top and bottom, since 70
        // minus the 35 top offset leaves 35 below. A 300-wide panel gives an inner width of 280.
        bankKeysB = new short[]{
                (short) (bankKeysA[0] + 10),
                (short) (bankKeysA[1] + 35),
                (short) (bankKeysA[2] - 20),
                (short) (bankKeysA[3] - 70)
        };

        // The list sits below the help image, whose height is helpHeight, with a 5-pixel gap on
        // every side. That is why the height shrinks by helpHeight plus 10.
        listBounds = new short[]{
                (short) (bankKeysB[0] + 5),
                (short) (bankKeysB[1] + helpHeight + 5),
                (short) (bankKeysB[2] - 10),
                (short) (bankKeysB[3] - helpHeight - 10)
        };

        int rowH = Canvas2.getFontHeight(8);
        // Right-aligned 2 pixels inside the inner area and placed 3 pixels below its bottom edge,
        // one font row tall. The x offset uses the same 40 + 2 * scrollStep as modeColumnWidth.
        // The width uses padding instead, so the two only match when scrollStep equals padding, as
        // on a 240x320 screen, where both are 50.
        scrollBounds = new short[]{
                (short) (bankKeysB[0] + bankKeysB[2] - (40 + 2 * scrollStep) - 2),
                (short) (bankKeysB[1] + bankKeysB[3] + 3),
                (short) (40 + 2 * padding),
                (short) rowH
        };

        // The area must exist before its bounds are set and its buttons are added.
        TabStrip.create("role");
        TabStrip.setBounds("role", bankKeysB);
        for (int i = 0; i < buttonPositions.length; i++) {
            // The null third argument is passed for every button.
            TabStrip.addButton("role", buttonPositions[i], null);
        }

        // pageIndex restarts at 0, while page is set to -1 rather than 0.
        pageIndex = 0;
        page = -1;
        // Both flags are raised so the rebuilt layout is applied and drawn on the next frame.
        GameState.needsRepaint = true;
        GameState.needsLayout = true;
        mode2 = 0;
    }

    // Per-frame update logic for the panel's tabs, lists and dialogs.
    /**
     * Integer arithmetic: a width of 480 gives 5 * 480 / 240 = 10 and a buttonSize of 40 + 2 * 10
     * = 60. A width of 500 also gives 10, because the division truncates.
     */
    /**
     * The multiplication comes before the integer division so small screens keep precision. Width
     * 240 gives 5 and width 480 gives 10, so buttonSize is 50 or 60.
     */
    /**
     * Scales with screen width at 5 pixels per 240: a 240-wide screen gives 5 and a 480-wide
     * screen gives 10.
     */
    /**
     * Fixed once at class init from the screen width. For example, 240 gives 5 and 320 gives 6,
     * because integer division truncates 1600/240.
     */
    /**
     * These sizes are fixed once at class load and scale with the screen. For example, a width of
     * 240 gives unitSize 5 and buttonSize 50, and a height of 320 gives rowHeight 5.
     */
    /**
     * Scales with screen width, for example 5 at a width of 240 and 10 at 480, so buttonSize is 50
     * and 60.
     */
    private static int unitSize = 5 * CityPanel.screenWidth / 240;
    private static int rowHeight = 5 * CityPanel.screenHeight / 320;
    /**
     * Same formula as the back button width in init(): 50 pixels at width 240 and 60 at width 480.
     * updateStatus() places its buttons this far in from the panel's right edge.
     */
    // Button width
    private static int buttonSize = 40 + 2 * unitSize;
    static boolean actionDone = false;
    private static short[][] buttonCodes = {{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    private static int infoMode;
    private static int[] bagKeys;
    private static int[] bagKeysAlt;
    private static int itemCursor = 0;
    // panel current mode
    static byte panelMode;
    private static int itemStart;
    private static int itemCount;
    private static boolean stackLines;
    static boolean dirty;
    private static int currentRoleIndex;
    private static byte pendingMode;
    private static short[] treasureBtnBounds;
    private static short[] sortBtnBounds;
    private static short[] collectBtnBounds;
    private static short[] expandTabRect;
    private static boolean treasureMode = false;
    private static boolean dropPending = false;
    private static int[] discardKeys;
    private static byte lastBagTab;
    private static int highlightFlag;
    private static short[] allTabRect;
    private static short[] dropBounds;
    private static long[] bagIds;
    private static short[] cardNames;
    private static long[] cardItemsB;
    private static int bagIndex;
    static long[] cachedItems;

    // Runs one frame of input handling for the current panel state.
    public static int update() {
        // While a dialog is up, only its answer is read and all other panel input waits. A dialog
        // closed during the rename flow (mode2 8, actionType 11) with lastAction 0 leaves the
        // panel in treasure mode and otherwise goes back to the bag list at actionType 0.
        if (TipPanel.active) {
            if (TipPanel.pollChoice() >= 0) {
                TipPanel.active = false;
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
                Background.prepare();
                Background.advance();
                boolean confirmed = false;
                int inputState;
                if ((inputState = TipPanel.getActiveState()) == 0) {
                    if (InputState.isTouchIn(1, scrollBounds[0], scrollBounds[1], scrollBounds[2], scrollBounds[3])) {
                        pageIndex = 1;
                        TipPanel.clearActive();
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
                        TabStrip.selectTab("role", 3);
                        int tab;
                        // Input is handled only when the shown tab equals the page already laid
                        // out. On the frame the tab changes, the else branch rebuilds the page and
                        // no input is read.
                        if ((tab = TabStrip.getTab("role")) == page) {
                            int result = -1;
                            if (page == 0) {
                                // infoMode picks the step passed to moveCursor. It is 2 while row
                                // 2 or row 6 holds focus and 3 otherwise.
                                int cursor = SelectList.moveCursor("info", infoMode == 1 ? 2 : 3);
                                String layout = "info";
                                // Slot 4 of the list is used as its scroll offset. Subtracting 3
                                // less than it places the widgets 3 pixels lower. With scroll 13,
                                // slot value 60 and list top 40, a widget lands at 60 - 10 + 40 =
                                // 90.
                                int offset = SelectList.getSlots("info")[4] - 3;
                                int x = UiLayout.getWidgetX(layout, "infocheck1");
                                UiLayout.moveWidget(layout, "inforank", x, SelectList.getSlotOffset("info", 0) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infoCheckAchi", x, SelectList.getSlotOffset("info", 1) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infoCheckAchiName", x, SelectList.getSlotOffset("info", 2) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infocheck1", x, SelectList.getSlotOffset("info", 6) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infocheck2", x, SelectList.getSlotOffset("info", 7) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infocheck3", x, SelectList.getSlotOffset("info", 8) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infoaccess", x, SelectList.getSlotOffset("info", 9) - offset + listBounds[1]);
                                UiLayout.moveWidget(layout, "infomana", x, SelectList.getSlotOffset("info", 10) - offset + listBounds[1]);
                                infoDone: {
                                    // Moving past the last slot while the list has focus, or above
                                    // the first (-1), gives result 2. That hands focus to the
                                    // close control with pageIndex 1.
                                    if (cursor == SelectList.getSlotCount("info") && pageIndex == 0) {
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
                                        int row = SelectList.getIndex("info");
                                        UiLayout.getFocus(layout);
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
                                                    SelectList.selectRow("info", 6);
                                                    // row is 2 here, so this passes -1 and clears the
                                                    // highlight while focus jumps from row 2 over rows 3
                                                    // to 5 to row 6.
                                                    UiLayout.setIndex(layout, row >= 3 ? row - 3 : -1);
                                                    InputState.consume();
                                                } else if (InputState.isKeyDown(1)) {
                                                    SelectList.selectRow("info", 1);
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
                                                    SelectList.selectRow("info", 2);
                                                    UiLayout.setIndex(layout, 2);
                                                    InputState.consume();
                                                } else if (InputState.isKeyDown(2)) {
                                                    // Moving on from row 6 resets infoMode, so the next
                                                    // moveCursor uses step 3.
                                                    infoMode = 0;
                                                    SelectList.selectRow("info", 7);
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
                                if ((cursor = SelectList.moveCursor("trends", 3)) == SelectList.getSlotCount("trends") && pageIndex == 0) {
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
                                    int offset = SelectList.getSlots("trends")[4] - 3;
                                    int x = UiLayout.getWidgetX(layout, names[0]);
                                    for (int k = 0; k < names.length; k++) {
                                        UiLayout.moveWidget(layout, names[k], x, SelectList.getSlotOffset("trends", k) - offset + listBounds[1]);
                                    }
                                    UiLayout.setIndex(layout, SelectList.getIndex("trends"));
                                    result = -1;
                                }
                            } else if (page == 2) {
                                String list = "roleStatusList";
                                int cursor = SelectList.moveCursor("roleStatusList", 3);
                                // An empty status list gives result 0, which keeps focus on the
                                // page instead of moving it to the close control.
                                if (SelectList.getSlotCount(list) <= 0 && pageIndex == 0) {
                                    result = 0;
                                } else if (cursor >= 10000) {
                                    updateSelection();
                                    result = -1;
                                } else if (cursor <= -100) {
                                    pageIndex = 0;
                                    InputState.consume();
                                    result = -1;
                                } else if (cursor == SelectList.getSlotCount(list) && pageIndex == 0) {
                                    result = 2;
                                } else {
                                    result = -1;
                                }
                            } else if (page == 3) {
                                // A pending backpack update forces sub-tab 0 and a full relayout
                                // before this frame's input is read.
                                if (ItemTable2.hasUpdate()) {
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
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, sortBtnBounds[0], sortBtnBounds[1], sortBtnBounds[2], sortBtnBounds[3])) {
                                        tabSelection = 1;
                                        pageIndex = 0;
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, collectBtnBounds[0], collectBtnBounds[1], collectBtnBounds[2], collectBtnBounds[3])) {
                                        tabSelection = 3;
                                        pageIndex = 0;
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isKeyDown(131072)) {
                                        tabSelection = 3;
                                        handleAction();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, expandTabRect[0], expandTabRect[1], expandTabRect[2], expandTabRect[3])) {
                                        tabSelection = 4;
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else {
                                        // Key code 2 cycles focus 4, 0, 1, 2. From 3 it hands
                                        // focus to the close control. Key code 1 walks back. While
                                        // the list itself has focus (2), only the list reads keys.
                                        if (tabSelection != 2) {
                                            if (InputState.isKeyDown(2)) {
                                                if (tabSelection == 2 && SelectList.getSlotCount("treasure") <= 0) {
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
                                                handleAction();
                                                InputState.consume();
                                            }
                                        }
                                        String list = "treasure";
                                        int cursor;
                                        // The list gets step 3 only while it has focus, otherwise
                                        // 2. A touch inside it (-100 or below) pulls focus into
                                        // the list whichever button held it.
                                        if ((cursor = SelectList.moveCursor("treasure", tabSelection == 2 ? 3 : 2)) <= -100) {
                                            pageIndex = 0;
                                            tabSelection = 2;
                                            InputState.consume();
                                        }
                                        if (tabSelection == 2) {
                                            // Focus cannot stay on an empty list and falls back to
                                            // 1. Moving past the end goes to 3 and moving above
                                            // the top goes to 1.
                                            if (SelectList.getSlotCount(list) <= 0 && pageIndex == 0 && tabSelection == 2) {
                                                tabSelection = 1;
                                            } else if (cursor >= 10000) {
                                                handleAction();
                                            } else if (cursor <= -100) {
                                                pageIndex = 0;
                                                tabSelection = 2;
                                                InputState.consume();
                                            } else if (cursor == SelectList.getSlotCount(list) && pageIndex == 0 && tabSelection == 2) {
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
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, cartBounds2[0], cartBounds2[1], cartBounds2[2], cartBounds2[3])) {
                                        equipTab = 1;
                                        pageIndex = 0;
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, expandTabRect[0], expandTabRect[1], expandTabRect[2], expandTabRect[3])) {
                                        equipTab = 3;
                                        pageIndex = 0;
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isTouchIn(1, dropBounds[0], dropBounds[1], dropBounds[2], dropBounds[3])) {
                                        equipTab = 4;
                                        pageIndex = 0;
                                        TipPanel.clearActive();
                                        InputState.consume();
                                    } else if (InputState.isKeyDown(131072)) {
                                        equipTab = 4;
                                        pageIndex = 0;
                                        TipPanel.clearActive();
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
                                        int cursor = SelectList.moveCursor(equipKey, 3);
                                        // savedListIndex follows the list row every frame, even while
                                        // the list lacks focus.
                                        savedListIndex = SelectList.getIndex(equipKey);
                                        if (cursor <= -100) {
                                            pageIndex = 0;
                                            equipTab = 2;
                                            InputState.consume();
                                        }
                                        if (equipTab == 2) {
                                            if (SelectList.getSlotCount(equipKey) <= 0 && pageIndex == 0 && equipTab == 2) {
                                                equipTab = 1;
                                                InputState.consume();
                                            } else if (cursor >= 10000) {
                                                showPanelList();
                                            } else if (cursor <= -100) {
                                                pageIndex = 0;
                                                equipTab = 2;
                                                InputState.consume();
                                            } else if (cursor == SelectList.getSlotCount(equipKey) && pageIndex == 0 && equipTab == 2) {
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
                                int frameWidth = TipPanel.getFrameWidth(8);
                                int width = 40 + 2 * unitSize;
                                UiLayout.reset();
                                UiLayout.clear();
                                UiLayout.createLayout(layout);
                                SelectList.clearAll("trends");
                                // Slots and buttons are added only when addList returns 0. Slot k
                                // positions names[k], so the 7 names must match the 7 slots.
                                if (SelectList.addList("trends", new short[]{listBounds[0], listBounds[1], listBounds[2], listBounds[3]}) == 0) {
                                    for (int k = 0; k < 7; k++) {
                                        SelectList.appendSlot("trends", frameWidth + 6);
                                        UiLayout.addButton(names[k], 8, 2545, 2545, "", width);
                                        UiLayout.placeWidget(layout, names[k], listBounds[0] + listBounds[2] - 10 - width, SelectList.getSlotOffset("trends", k) + listBounds[1]);
                                    }
                                }
                            } else if (page == 2) {
                                // The status cache is loaded only while cachedItems is null.
                                // Setting hasStatus keeps the glass effect on for this page each
                                // frame after.
                                if (cachedItems == null) {
                                    requestStatusList();
                                    hasStatus = true;
                                }
                                drawRoleStatusList();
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
                            updateSelection();
                        } else if (page == 3) {
                            handleAction();
                        } else if (page == 4) {
                            showPanelList();
                        }
                    } else if (pageIndex == 1) {
                        InputState.consume();
                        UiLayout.clear();
                        UiLayout.reset();
                        return 0;
                    }
                }
                if (hasStatus && page == 2) {
                    TipPanel.enableGlass();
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
                        itemCount = SelectList.getIndex("itemlists");
                        boolean confirmed = false;
                        int inputState;
                        if ((inputState = TipPanel.getActiveState()) == 0) {
                            // itemCursor 0 is the list, and 1 and 2 are the two buttons. Both
                            // touch tests run each frame, so when both match the later one (1)
                            // wins.
                            if (InputState.isTouchIn(1, itemBounds[0], itemBounds[1], itemBounds[2], itemBounds[3]) || InputState.isKeyDown(262144)) {
                                itemCursor = 2;
                                TipPanel.clearActive();
                            }
                            if (InputState.isTouchIn(1, itemBoundsLeft[0], itemBoundsLeft[1], itemBoundsLeft[2], itemBoundsLeft[3]) || InputState.isKeyDown(131072)) {
                                itemCursor = 1;
                                TipPanel.clearActive();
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
                            selectedRow = SelectList.moveCursor("itemlists", 3);
                            // With an empty list, list focus is forced onto button 1.
                            if (SelectList.getSlotCount("itemlists") != 0) {
                                if (selectedRow >= 10000) {
                                    // A value of 10000 or more means the row was activated, and
                                    // subtracting 10000 recovers the row: 10002 selects row 2. The
                                    // same ranges are tested against every list in this method.
                                    selectedRow -= 10000;
                                    itemCursor = 0;
                                    confirmed = true;
                                } else if (selectedRow == SelectList.getSlotCount("itemlists")) {
                                    // Moving past the last row keeps the last row selected and
                                    // moves focus to button 1.
                                    if ((selectedRow = SelectList.getSlotCount("itemlists") - 1) == SelectList.getSlotCount("itemlists") - 1) {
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
                                    // A cached response for resourceType is sent at once, and
                                    // panelMode 104 waits for it. Without one, data is requested
                                    // and the panel stays in mode 0. resourceType 1 picks code 3674
                                    // and any other value 3675.
                                    if (DialogPanel.itemMessages != null && DialogPanel.itemMessages[resourceType] != null) {
                                        DialogPanel.show(DialogPanel.itemMessages[resourceType], resourceType == 1 ? (short) 3674 : (short) 3675, null);
                                        panelMode = 104;
                                    } else {
                                        TipPanel.showProgress("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019\u3002\u3002\u3002");
                                        DialogPanel.requestUseItem((byte) resourceType);
                                    }
                                } else if (itemCursor == 0) {
                                    InputState.consume();
                                    panelMode = 102;
                                    panelWidth = TipPanel.dialogWidth - 10;
                                    freeHeight = TipPanel.footerY - 15 - margin;
                                    int count = Fief.getCityCount();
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
                                    SelectList.clearAll(list);
                                    if (SelectList.addList(list,
                                            new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 10 + Canvas2.lineHeight()), (short) panelWidth,
                                            (short) (freeHeight - 10 - Canvas2.lineHeight())}) == 0) {
                                        // Slots are appended only when addList returns 0. Each
                                        // slot is two lines tall minus 3 pixels.
                                        for (int k = 0; k < count; k++) {
                                            SelectList.appendSlot(list, 2 * Canvas2.lineHeight() - 3);
                                        }
                                    }
                                    UiLayout.setActive("status");
                                    UiLayout.setVisible(list, true);
                                    for (int k = 0; k < names.length - 1; k++) {
                                        UiLayout.addButton(names[k], 8, 2566, 2566, "", buttonSize);
                                    }
                                    UiLayout.addButton(names[names.length - 1], 8, 2547, 2547, "", buttonSize);
                                    if (UiLayout.createLayout(list) == 0) {
                                        int x = TipPanel.dialogX + panelWidth - buttonSize;
                                        // Slot 1 is read as the list top and slot 4 as the scroll
                                        // offset. Buttons sit at top + slot value - scroll.
                                        int y = SelectList.getSlots("status")[1];
                                        short scroll = SelectList.getSlots("status")[4];
                                        for (int k = 0; k < names.length - 1; k++) {
                                            int slot = SelectList.getSlotOffset("status", k);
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
                                        UiLayout.placeWidget(list, names[names.length - 1], x, TipPanel.dialogY + TipPanel.dialogHeight - 5 - margin);
                                    }
                                }
                                panelResult = -1;
                            }
                        } else {
                            panelResult = -1;
                        }
                    } else if (panelMode == 11) {
                        // panelMode 11 closes when BuildMenu reports 0. panelMode 103 returns
                        // to the status list (102) on 0 or 1.
                        if (BuildMenu.handleMenu() == 0) {
                            panelResult = 0;
                        } else {
                            panelResult = -1;
                        }
                    } else if (panelMode == 102) {
                        panelResult = updateStatus();
                    } else {
                        if (panelMode == 103) {
                            int polled;
                            if ((polled = BuildMenu.handleMenu()) == 1 || polled == 0) {
                                panelMode = 102;
                            }
                        } else if (panelMode == 104 && DialogPanel.update() == 0) {
                            panelMode = 0;
                        }
                        panelResult = -1;
                    }
                    result = panelResult;
                } else if (mode != 0) {
                    if (mode == 4) {
                        // With a single city there is nothing to choose, so the first cost is used
                        // and the screen changes at once.
                        if (Fief.getCities().length == 1) {
                            BuildMenu.reset();
                            BuildMenu.setCityId(BuildMenu.cityCosts[0]);
                            GameState.changeScreen(12);
                        } else {
                            int selection;
                            if ((selection = BuildMenu.handleListInput()) == 0) {
                                result = 0;
                            } else if (selection == 1) {
                                BuildMenu.reset();
                                BuildMenu.setCityId(BuildMenu.cityCosts[BuildMenu.scrollOffset]);
                                GameState.changeScreen(12);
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
                            if ((choice = TipPanel.pollChoice()) == 0) {
                                ActionSender.abandon(ProductionData.getResourcePoints()[hoverIndex]);
                                TipPanel.showProgress("\u653e\u5f03\u8d44\u6e90\u70b9");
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
                        result = update2();
                    } else if (mode == 1) {
                        result = RankScreen.update();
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
                } else if (menuCode == 28 && (result = BuildMenu.updateResearch()) == 0) {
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
                        TipPanel.clearActive();
                        UiLayout.setIndex("statepop", UiLayout.getValue("statepop") - 1);
                        InputState.consume();
                    }
                    if (choice.endsWith("2")) {
                        String action;
                        if ((action = choice.substring(0, choice.length() - 1)).startsWith("stateopen")) {
                            // The status list starts with popupNames.length extra rows, so the
                            // cache arrays are indexed by row minus that count. With 2 extra rows,
                            // row 5 reads entry 3.
                            BuildMenu.openCity(cachedBytes[SelectList.getIndex("roleStatusList") - popupNames.length], 4418);
                            pendingMode = 111;
                            kind = 0;
                            InputState.consume();
                            result = -1;
                        } else if (action.startsWith("statedelay")) {
                            SelectList.getIndex("roleStatusList");
                            BuildMenu.openCity(cachedBytes[SelectList.getIndex("roleStatusList") - popupNames.length], 4418);
                            pendingMode = 111;
                            kind = 0;
                            InputState.consume();
                            result = -1;
                        } else if (action.startsWith("statecancel")) {
                            InputState.consume();
                            pendingMode = 112;
                            // The remaining cooldown for the row's cachedShorts entry is divided
                            // by 1000 before formatting.
                            TipPanel.showDialog(new StringBuffer().append("\u8fd8\u6709")
                                    .append(TipPanel.formatDuration(remainingCooldown((long) cachedShorts[SelectList.getIndex("roleStatusList") - popupNames.length]) / 1000L))
                                    .append("\u7ed3\u675f,\u60a8\u786e\u5b9a\u53d6\u6d88")
                                    .append(cachedStrings[SelectList.getIndex("roleStatusList") - popupNames.length])
                                    .append("\u7684\u72b6\u6001\u5417\uff1f").toString(), 0);
                            result = -1;
                        } else if (action.startsWith("drenation")) {
                            // needsRedraw is raised before the dialog opens. pendingMode 113 waits
                            // for the dialog to close.
                            needsRedraw = true;
                            pendingMode = 113;
                            NationPanel.initIllu(drenNames[currentRoleIndex]);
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
                    result = BuildMenu.handleMenu();
                } else if (pendingMode == 111) {
                    int polled;
                    // After the command is acknowledged, the cache is reloaded so the list matches
                    // the new state.
                    if ((polled = BuildMenu.handleMenu()) == 0) {
                        requestStatusList();
                    }
                    result = polled;
                } else if (pendingMode == 112) {
                    int choice;
                    if ((choice = TipPanel.pollChoice()) == 0) {
                        kind = 1;
                        TipPanel.showProgress("\u53d6\u6d88\u72b6\u6001");
                        // The selected row's cached item and byte are sent with kind 1. The cache
                        // is then reloaded before the popup closes.
                        sendRoleStatusSet((int) cachedItems[SelectList.getIndex("roleStatusList") - popupNames.length], cachedBytes[SelectList.getIndex("roleStatusList") - popupNames.length], kind);
                        requestStatusList();
                        result = 0;
                    } else if (choice == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    if (pendingMode == 113 && NationPanel.updateIllu() == 0) {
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
                    int inputState = TipPanel.getActiveState();
                    TabStrip.selectTab(list, 3);
                    int tab;
                    highlightFlag = tab = TabStrip.getTab(list);
                    // A backpack update resets to sub-tab 0 and clears pending state before any
                    // input is read this frame.
                    if (ItemTable2.hasUpdate()) {
                        setSubTab(0);
                        loadTreasureList();
                    }
                    if (inputState == 0) {
                        // Input is read only when the shown tab matches lastBagTab. A tab change
                        // records the new tab and rebuilds, unless an update is pending, which the
                        // check above already handled.
                        if (lastBagTab == tab) {
                            // bagSubStep 0 means the list has focus (step 3) and 1 means the
                            // buttons (step 2).
                            int cursor = SelectList.moveCursor(list, bagSubStep == 0 ? 3 : 2);
                            if (SelectList.getSlotCount(list) == 0 && bagSubStep == 0) {
                                bagSubStep = 1;
                                InputState.consume();
                            } else if (cursor == SelectList.getSlotCount(list) && bagSubStep == 0) {
                                bagSubStep = 1;
                                InputState.consume();
                                UiLayout.setIndex(list, 0);
                            } else if (cursor <= -100) {
                                bagSubStep = 0;
                            } else if (cursor >= 10000) {
                                bagSubStep = 0;
                                confirmed = true;
                            }
                            if ((inputState = TipPanel.getActiveState()) == 0) {
                                if (UiLayout.getFocus(list) == 0 && InputState.isKeyDown(1)) {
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
                            if (!ItemTable2.hasUpdate()) {
                                setSubTab(1);
                                loadTreasureList();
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
                                if ((state = UiLayout.getFocus(list)) == 0) {
                                    action = 2;
                                    break selectDone;
                                }
                                if (state == 1) {
                                    action = 0;
                                    break selectDone;
                                }
                            }
                        }
                        if (ItemTable2.hasUpdate()) {
                            TipPanel.enableGlass();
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
                            String name = ItemInfo.getName(bagItems[SelectList.getIndex("treasureList")]);
                            showInfo(new StringBuffer().append(name).append(ItemInfo.getDescription(bagItems[SelectList.getIndex("treasureList")])).toString(),
                                    true);
                            needsRedraw = true;
                        } else if (action == 2) {
                            // Refresh is limited to once per 5 seconds. After a refresh at 100 s,
                            // a request at 104 s only shows a message and one at 105 s goes
                            // through. canRefresh starts true, so the first request always passes.
                            if (DeviceInfo.currentTime() / 1000L - lastRefreshSec >= 5L) {
                                canRefresh = true;
                            }
                            if (canRefresh) {
                                canRefresh = false;
                                lastRefreshSec = DeviceInfo.currentTime() / 1000L;
                                SelectList.resetList("treasureList");
                                ItemTable2.requestRefresh();
                            } else {
                                TipPanel.showMessage("\u60a8\u5237\u65b0\u8fc7\u5feb\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\uff01");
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
                            sendUseItem((int) bagItems[SelectList.getIndex("treasureList")]);
                            TipPanel.showProgress("\u4f7f\u7528\u9053\u5177");
                            actionType = 0;
                            InputState.consume();
                            result = -1;
                        } else if (action.startsWith("treasureopen")) {
                            setDisplayMode(0);
                            sendUseItem((int) bagItems[SelectList.getIndex("treasureList")]);
                            TipPanel.showProgress("\u6253\u5f00\u793c\u5305");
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
                                    name = ItemInfo.getName(ItemTable2.getItemIds()[SelectList.getIndex("treasure")]);
                                } else {
                                    name = ItemInfo.getName(bagItems[SelectList.getIndex("treasureList")]);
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
                    if ((inputState = TipPanel.getActiveState()) == 0) {
                        // Without a discard option the text only scrolls, and focus stays where it
                        // is.
                        if (!hasDiscard) {
                            ScrollBar.scroll(lookKey, 3);
                        } else if (hasBagTab && autoFocus) {
                            // bagTab 4 means the info text scrolls. Reaching its end (scroll
                            // returns 2, or metric 3 reaches metric 7) moves focus to the use
                            // button (1), or to 2 when use is not offered.
                            if (ScrollBar.scroll(lookKey, bagTab == 4 ? 3 : 2) == 2 || ScrollBar.getMetrics(lookKey)[3] >= ScrollBar.getMetrics(lookKey)[7] && bagTab == 4) {
                                bagTab = 1;
                            }
                            if (bagTab == 1 && (InputState.isKeyDown(1) || InputState.isHeld(1))) {
                                bagTab = 4;
                                InputState.consume();
                            }
                        } else {
                            if (ScrollBar.scroll(lookKey, bagTab == 4 ? 3 : 2) == 2 || ScrollBar.getMetrics(lookKey)[3] >= ScrollBar.getMetrics(lookKey)[7] && bagTab == 4) {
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
                            TipPanel.clearActive();
                            InputState.consume();
                        }
                        if (hasDiscard && InputState.isTouchIn(1, discardKeys[0], discardKeys[1], discardKeys[2], discardKeys[3])) {
                            bagTab = 2;
                            TipPanel.clearActive();
                            InputState.consume();
                        }
                        if (hasBagTab && autoFocus && (InputState.isTouchIn(1, bagKeysAlt[0], bagKeysAlt[1], bagKeysAlt[2], bagKeysAlt[3]) || InputState.isKeyDown(131072))) {
                            bagTab = 1;
                            TipPanel.clearActive();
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
                                        if (ItemTable2.getItemIds()[SelectList.getIndex("treasure")] == 31) {
                                            actionType = 11;
                                            layoutPanel();
                                        } else {
                                            setDisplayMode(0);
                                            sendUseItem((int) ItemTable2.getItemIds()[SelectList.getIndex("treasure")]);
                                            // highlightFlag holds the bag tab read this frame. Tab
                                            // 1 picks the first progress message and any other tab
                                            // the second.
                                            if (highlightFlag == 1) {
                                                TipPanel.showProgress("\u4f7f\u7528\u9053\u5177\u4e2d......");
                                            } else {
                                                TipPanel.showProgress("\u5f00\u542f\u5b9d\u7bb1\u4e2d......");
                                            }
                                            dropPending = true;
                                        }
                                    } else if (bagItems[SelectList.getIndex("treasureList")] == 31) {
                                        actionType = 11;
                                        layoutPanel();
                                    } else {
                                        setDisplayMode(0);
                                        sendUseItem((int) bagItems[SelectList.getIndex("treasureList")]);
                                        if (highlightFlag == 1) {
                                            TipPanel.showProgress("\u4f7f\u7528\u9053\u5177\u4e2d......");
                                        } else {
                                            TipPanel.showProgress("\u5f00\u542f\u5b9d\u7bb1\u4e2d......");
                                        }
                                        dropPending = true;
                                    }
                                } else if (bagTab == 2) {
                                    if (hasDiscard) {
                                        SelectList.getIndex("treasure");
                                        short itemId;
                                        short amount;
                                        if (treasureMode) {
                                            int row = SelectList.getIndex("treasure");
                                            itemId = ItemTable2.getItemIds()[row];
                                            amount = ItemTable2.getItemCounts()[row];
                                        } else {
                                            int row = SelectList.getIndex("treasureList");
                                            itemId = bagItems[row];
                                            // Tab 0 reads overall counts. Tab n reads the counts
                                            // of tab n - 1, so tab 3 reads getTabCounts(2).
                                            if (lastBagTab == 0) {
                                                amount = ItemTable2.getItemCounts()[row];
                                            } else {
                                                amount = ItemTable2.getTabCounts(lastBagTab - 1)[row];
                                            }
                                        }
                                        // actionType 4 is set before confirmDiscard, so the next
                                        // frames poll the discard answer in handleTreasureAction.
                                        actionType = 4;
                                        confirmDiscard(0, itemId, amount, -1L);
                                    } else {
                                        TipPanel.showMessage("\u6b64\u4e22\u5f03\u529f\u80fd\u6682\u672a\u5f00\u653e\uff01");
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
                                    SelectList.getIndex("treasure");
                                    short itemId;
                                    short amount;
                                    if (treasureMode) {
                                        int row = SelectList.getIndex("treasure");
                                        itemId = ItemTable2.getItemIds()[row];
                                        amount = ItemTable2.getItemCounts()[row];
                                    } else {
                                        int row = SelectList.getIndex("treasureList");
                                        itemId = bagItems[row];
                                        if (lastBagTab == 0) {
                                            amount = ItemTable2.getItemCounts()[row];
                                        } else if (lastBagTab == 5) {
                                            amount = ItemTable2.getTabCounts(5)[row];
                                        } else {
                                            amount = ItemTable2.getTabCounts(lastBagTab - 1)[row];
                                        }
                                    }
                                    actionType = 4;
                                    confirmDiscard(0, itemId, amount, -1L);
                                } else {
                                    TipPanel.showMessage("\u4e22\u5f03\u5931\u8d25\uff01");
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
                    if ((choice = TipPanel.pollChoice()) != 1 && choice == 0) {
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
                        if (SaveRecord.getGold() < 10L) {
                            String text = "\u9ec4\u91d1\u4e0d\u8db3,\u65e0\u6cd5\u6269\u5bb9!";
                            actionType = 6;
                            openConfirmDialog(text, (short) 2557, null, null, (short) 2855, false);
                        } else {
                            NetSender.send((short) 4448, new byte[]{0});
                            TipPanel.showProgress("\u8bf7\u6c42\u6269\u5bb9\u4e2d,\u8bf7\u7a0d\u5019!");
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
                        if (ItemTable2.getCapacity() >= 100) {
                            TipPanel.showMessage("\u80cc\u5305\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650!");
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
                        Recharge.requestChannels();
                        result = -1;
                    }
                } else if (actionType == 8) {
                    MallScreen.update();
                    result = -1;
                } else if (actionType == 10) {
                    int state;
                    // When the mall returns 0, the whole panel goes back to the main page, yet
                    // this frame reports -1.
                    if ((state = Recharge.update()) != 0) {
                        result = state;
                    } else {
                        mode2 = 0;
                        result = -1;
                    }
                } else if (actionType == 11) {
                    if (TipPanel.active && TipPanel.pollChoice() >= 0) {
                        TipPanel.active = false;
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
                            TipPanel.showProgress("\u541b\u4e3b\u6539\u540d\u4e2d\uff0c\u8bf7\u7a0d\u5019\uff01\uff01");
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
                    int inputState = TipPanel.getActiveState();
                    TabStrip.selectTab(list, 3);
                    int tab = TabStrip.getTab(list);
                    bagIndex = SelectList.getIndex(list);
                    if (inputState == 0) {
                        // currentCategory follows the shown tab. A tab change records it and resets the
                        // panel instead of reading input. Here equipTab means 0 for the list and 1
                        // for the buttons.
                        if (currentCategory == tab) {
                            int cursor = SelectList.moveCursor(list, equipTab == 0 ? 3 : 2);
                            if (SelectList.getSlotCount(list) == 0 && equipTab == 0) {
                                equipTab = 1;
                            } else if (cursor == SelectList.getSlotCount(list) && equipTab == 0) {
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
                            if ((inputState = TipPanel.getActiveState()) == 0) {
                                if (InputState.isKeyDown(1) && UiLayout.getFocus(list) == 0) {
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
                        } else if (currentCategory != tab) {
                            currentCategory = (byte) tab;
                            refreshItemList();
                        }
                    }
                    if (inputState == 2 || confirmed) {
                        if (equipTab == 0) {
                            // Tab 4 only shows the item name in a dialog that infoState 9 waits
                            // on.
                            if (4 == currentCategory) {
                                infoState = 9;
                                TipPanel.showDialog(ItemInfo.getName(propKeys[bagIndex]), 1);
                            } else if (equipMode == 1) {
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
                                    GeneralDetailScreen.open(cardItemsB[cardIndex], -1, InventoryData.getOwnerId(cardItemsB[cardIndex]), 2);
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
                                    text = new StringBuffer().append("\u7b49\u7ea7: ").append(InventoryData.getLevel(bagIds[bagIndex]))
                                            .append("\u7ea7\n").append(InventoryData.getName(bagIds[bagIndex])).append(InventoryData.nameSuffix).append("\n")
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
                                    String base = new StringBuffer().append("\u7b49\u7ea7: ").append(InventoryData.getLevel(cardItemsB[cardIndex]))
                                            .append("\u7ea7\n").append(InventoryData.getName(cardItemsB[cardIndex])).append(InventoryData.nameSuffix).append("\n")
                                            .append("\u54c1\u8d28: ").append(stars).append("(").append(EquipInfo.getQuality(cardItemsB[cardIndex]))
                                            .append(")").toString();
                                    // Card items also show the name of the general found through
                                    // the item's owner id.
                                    int generalIndex = ItemTable.indexOf(0, InventoryData.getOwnerId(cardItemsB[cardIndex]));
                                    text = new StringBuffer().append(base).append("\n\u88c5\u5907\u5c06\u9886\uff1a")
                                            .append(ItemTable.getName(0, generalIndex)).toString();
                                }
                                initEquipActions(text);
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
                    result = updateEquipActions();
                } else if (infoState == 4) {
                    int selection;
                    if ((selection = BuildMenu.handleListInput()) != 1) {
                        result = selection;
                    } else {
                        long generalId = BuildMenu.timeCosts[BuildMenu.scrollOffset];
                        int generalIndex;
                        equipSlot = generalIndex = ItemTable.indexOf(0, generalId);
                        // Only a general in state 0 can be equipped. States 3, 6, 5, 1 and 2 each
                        // get their own message, and any other non-zero state gets a general one.
                        if (ItemTable.getState(0, generalIndex) == 3) {
                            TipPanel.showMessage("\u4fd8\u864f\u5c06\u9886\u4e0d\u80fd\u88c5\u5907!");
                        } else if (ItemTable.getState(0, generalIndex) == 6) {
                            TipPanel.showMessage("\u5c06\u9886\u4f5c\u6218\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (ItemTable.getState(0, generalIndex) == 5) {
                            TipPanel.showMessage("\u5c06\u9886\u4fee\u70bc\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (ItemTable.getState(0, generalIndex) == 1) {
                            TipPanel.showMessage("\u5c06\u9886\u51fa\u5f81\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (ItemTable.getState(0, generalIndex) == 2) {
                            TipPanel.showMessage("\u5c06\u9886\u9632\u5b88\u4e2d\u4e0d\u80fd\u88c5\u5907!");
                        } else if (ItemTable.getState(0, generalIndex) != 0) {
                            TipPanel.showMessage("\u5c06\u9886\u5728\u5fd9\u4e0d\u80fd\u88c5\u5907!");
                        } else {
                            // infoState 5 is set before the equip request is sent.
                            infoState = 5;
                            TipPanel.showProgress("\u88c5\u5907\u4e2d,\u8bf7\u7a0d\u4faf...");
                            GeneralDetailScreen.equipMode = 1;
                            if (cancelLock) {
                                if (SelectList.getIndex(equipKey) < InventoryData.getEquippedIds().length) {
                                    GeneralDetailScreen.equipMode = 1;
                                    GeneralDetailScreen.equip(generalId, InventoryData.getEquippedIds()[SelectList.getIndex(equipKey)], 0);
                                } else {
                                    int offsetIndex = SelectList.getIndex(equipKey) - InventoryData.getEquippedIds().length;
                                    GeneralDetailScreen.equipMode = 1;
                                    GeneralDetailScreen.equip(generalId, InventoryData.getEquippedIds()[offsetIndex], 0);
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
                    result = updateReplaceConfirm();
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
                    result = (choice = TipPanel.pollChoice()) == 0 ? 0 : choice;
                } else if (infoState == 9) {
                    // Dismissing the name dialog returns to the list at infoState 0.
                    if (TipPanel.pollChoice() == 0) {
                        infoState = 0;
                    }
                    result = -1;
                } else if (infoState == 10) {
                    result = handleTreasureAction();
                } else if (infoState == 12) {
                    result = Recharge.update();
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
    private static int sortMode;
    private static int rowHeight2;
    private static long[] cityIds;
    private static int contentHeight;
    private static int headerHeight = 32;
    private static int totalMoney;
    private static int totalCount;
    private static String detailText;
    private static int cursor;
    private static int[] bottomRect;
    static boolean listReady;

    public static void render() {
        // The dimming layer is painted once after handleSelection sets the flag. The flag is
        // cleared first, so later frames skip it until it is set again.
        if (needsRedraw) {
            needsRedraw = false;
            Canvas2.fillTranslucent(1714690, 80, 0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }
        if (mode2 == 0) {
            Background.drawImage(1622, (screenWidth - Background.getImageWidth(1622, 0)) / 2, (screenHeight - Background.getImageHeight(1622, 0)) / 2, 0);
            TipPanel.drawPanel(1, 0, 0, screenWidth, screenHeight);
            TipPanel.drawPanel(6, bankKeysB[0], bankKeysA[1] + 8, bankKeysB[2], listBounds[1] - bankKeysA[1]);
            TabStrip.draw("role");
            String label = SaveRecord.getName();
            String levelText = "" + SaveRecord.getLevel();
            if (page == 0) {
                drawInfoPage();
            } else if (page == 1) {
                drawTrends();
            } else if (page == 2) {
                drawRoleList();
            } else if (page == 3) {
                drawTreasureList();
            } else if (page == 4) {
                drawEquipList();
            }
            if (page == 3) {
                TipPanel.drawLabel(new StringBuffer().append("背包上限: ").append(ItemTable2.getItems().length + InventoryData.getExtraCount()).append("/").append(ItemTable2.getCapacity()).toString(), bankKeysB[0] + 2, bankKeysA[1] + 10, 8321219, 0, 0);
            } else if (page == 4) {
                TipPanel.drawLabel(new StringBuffer().append("背包上限: ").append(ItemTable2.getItems().length + InventoryData.getExtraCount()).append("/").append(ItemTable2.getCapacity()).toString(), bankKeysB[0] + 2, bankKeysA[1] + 10, 8321219, 0, 0);
            } else if (page == 2) {
                TipPanel.drawLabel(new StringBuffer().append("君主状态: ").append(activeTimerCount).append("/9").toString(), bankKeysB[0] + 2, bankKeysA[1] + 10, 8321219, 0, 0);
            } else {
                int stateIndex = 0;
                if (AchievementScreen.nicknameIds != null) {
                    stateIndex = (int) AchievementScreen.findStateOf(AchievementScreen.nicknameId);
                }
                TipPanel.drawText(label, bankKeysB[0] + 2, bankKeysA[1] + 10, 0, 8321219);
                TipPanel.drawText(AchievementScreen.nicknames != null && !AchievementScreen.nicknameCurrent.equals("\u65e0") && !AchievementScreen.nicknameCurrent.equals("") ? new StringBuffer().append("<").append(AchievementScreen.nicknameCurrent).append(">").toString() : "", bankKeysB[0] + 2 + Canvas2.stringWidth(label), bankKeysA[1] + 10, 0, AchievementScreen.itemColors[stateIndex <= 0 ? 0 : stateIndex - 1]);
                // The level text starts after the combined width of the name and the bracketed
                // title. It rebuilds the same title string as the line above, so the two
                // conditions must stay identical.
                TipPanel.drawText(new StringBuffer().append("(").append(levelText).append("级)").toString(), bankKeysB[0] + 2 + Canvas2.stringWidth(new StringBuffer().append(label).append(AchievementScreen.nicknames != null && !AchievementScreen.nicknameCurrent.equals("\u65e0") && !AchievementScreen.nicknameCurrent.equals("") ? new StringBuffer().append("<").append(AchievementScreen.nicknameCurrent).append(">").toString() : "").toString()), bankKeysA[1] + 10, 0, 8321219);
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
                    if (Fief.getCities().length != 1) {
                        BuildMenu.drawSelectList();
                    }
                } else if (mode == 2) {
                    if (panelMode == 2) {
                        ActionSender.drawList();
                    } else if (panelMode == 3) {
                        TipPanel.drawDialog();
                    } else if (panelMode == 5) {
                        ActionSender.drawList();
                    }
                } else if (mode == 6) {
                    draw();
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
                    if (Fief.getCities().length != 1) {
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
                drawTreasureItems();
            } else if (actionType == 1) {
                TipPanel.drawPanel(4, UiLayout.getBounds("treasurepop")[0] - 10, UiLayout.getBounds("treasurepop")[1] - 10, UiLayout.getBounds("treasurepop")[2] + 20, UiLayout.getBounds("treasurepop")[3] + 20);
                UiLayout.drawButtons("treasurepop", true, false);
            } else if (actionType == 2) {
                int left = TipPanel.dialogX + 5;
                drawLowerFrameById((short) 2933);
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
                MallScreen.render();
            } else if (actionType == 10) {
                Recharge.draw();
            } else if (actionType == 11) {
                GeneralDetailScreen.drawPage(1);
                if (TipPanel.active) {
                    Canvas2.fillTranslucent(1714690, 80, 0, 0, screenWidth, screenHeight);
                    TipPanel.drawDialog();
                }
            }
        } else if (mode2 == 10) {
            if (infoState == 0) {
                drawItemList();
            } else if (infoState == 1) {
                GeneralDetailScreen.drawSelect();
            } else if (infoState == 3) {
                drawLowerFrameById((short) 2933);
                int left = TipPanel.dialogX + 5;
                int top = TipPanel.dialogY + 10 + Background.getImageHeight(2933, 0) + ((TipPanel.dialogHeight / 4) + TipPanel.getButtonHeight(9)) / 2;
                int slotIndex = 0;
                long entryCode;
                if (cancelLock) {
                    // With the lock set, the entry comes from the equipped list and then the
                    // stored list, read as one sequence through the equipKey selection. Otherwise
                    // it comes from bagIds and then cardItemsB, through bagIndex. With three
                    // equipped entries, selection 4 reads stored index 1.
                    if (SelectList.getSelected(equipKey) < InventoryData.getEquipped().length) {
                        entryCode = InventoryData.getEquipped()[SelectList.getSelected(equipKey)];
                    } else {
                        int subIndex = SelectList.getSelected(equipKey) - InventoryData.getEquipped().length;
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
                TipPanel.drawButton(closeButton[0], closeButton[1], 8, closeButton[2], 2547, focus == 2);
                TipPanel.drawButton(detailButton[0], detailButton[1], 8, detailButton[2], 2655, focus == 1);
                // Only entries from the first sequence get the two extra buttons on slot2 and
                // slot0. Entries from the second sequence get a single different button on slot0.
                // The focus values 0..3 must stay matched to these buttons.
                if (cancelLock) {
                    if (SelectList.getSelected(equipKey) < InventoryData.getEquipped().length) {
                        TipPanel.drawButton(moreButton[0], moreButton[1], 8, moreButton[2], 2865, focus == 3);
                        TipPanel.drawButton(equipButton[0], equipButton[1], 8, equipButton[2], 2918, focus == 0);
                    } else {
                        TipPanel.drawButton(equipButton[0], equipButton[1], 8, equipButton[2], 3304, focus == 0);
                    }
                } else if (bagIndex < bagIds.length) {
                    TipPanel.drawButton(moreButton[0], moreButton[1], 8, moreButton[2], 2865, focus == 3);
                    TipPanel.drawButton(equipButton[0], equipButton[1], 8, equipButton[2], 2918, focus == 0);
                } else {
                    TipPanel.drawButton(equipButton[0], equipButton[1], 8, equipButton[2], 3304, focus == 0);
                }
            } else if (infoState == 4) {
                BuildMenu.drawSelectList();
            } else if (infoState == 6) {
                drawLowerFrameById((short) 2933);
                int left = TipPanel.dialogX + 5;
                int top = TipPanel.dialogY + 10 + Background.getImageHeight(2933, 0) + ((TipPanel.dialogHeight / 4) + TipPanel.getButtonHeight(9)) / 2;
                TipPanel.drawPanel(5, left, top, DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX), DeviceInfo.getScreenHeight() / 2);
                TipPanel.drawText("", left, top, 0, 16777215);
                Canvas2.drawWrappedText(detailText, left + 5, top + 5, left + 5, top + 5, (DeviceInfo.getScreenWidth() - 10 - (2 * TipPanel.dialogX)) - 10, (DeviceInfo.getScreenHeight() / 2) - 15);
                TipPanel.drawButton(replaceCancelButton[0], replaceCancelButton[1], 8, replaceCancelButton[2], 2547, focus == 1);
                TipPanel.drawButton(replaceConfirmButton[0], replaceConfirmButton[1], 8, replaceConfirmButton[2], 2856, focus == 0);
            } else if (infoState == 7) {
                GeneralDetailScreen.draw();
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
            ActionSender.draw();
        }
        // In mode2 2 the dialog is drawn without the dimming layer and the method ends here. Every
        // other mode dims the whole screen first.
        if (TipPanel.active) {
            if (mode2 == 2) {
                TipPanel.drawDialog();
                return;
            }
            Canvas2.fillTranslucent(1714690, 80, 0, 0, screenWidth, screenHeight);
            TipPanel.drawDialog();
        }
    }

    /**
     * The cached arrays are dropped together with the shared stores, so the next open has to build
     * them again.
     */
    public static void release() {
        SelectList.clear();
        UiLayout.clear();
        UiLayout.clear();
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
        dropCount = SaveRecord.getResourcePoints();
        String listName = "info";
        String[] rowNames = {"inforank", "infoCheckAchi", "infoCheckAchiName", "infocheck1", "infocheck2", "infocheck3", "infoaccess", "infomana"};
        short[][] rowIcons = {{2891, 2891}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2545, 2545}, {2823, 2823}};
        int iconSize = TipPanel.getButtonHeight(8);
        int rowOffset = 40 + 2 * unitSize;
        SelectList.reset("info");
        // Rows are added only when setBounds returns 0. The 11 rows must match the 11 labels and
        // values in drawInfoPage, which indexes both arrays by row.
        if (SelectList.setBounds("info", new short[] {listBounds[0], listBounds[1], listBounds[2], listBounds[3]}) == 0) {
            for (int row = 0; row < 11; row++) {
                SelectList.addRow("info", iconSize + 6);
            }
        }
        UiLayout.clear();
        for (int row = 0; row < rowNames.length; row++) {
            if (row == 0) {
                UiLayout.create(rowNames[row], 8, rowIcons[row][0], rowIcons[row][1], "", rowOffset);
            } else {
                UiLayout.create(rowNames[row], 8, rowIcons[row][0], rowIcons[row][1], "", rowOffset);
            }
        }
        // the buttons sit beside the list rows, starting at the fifth row
        if (UiLayout.getCount(listName) == 0) {
            for (int row = 0; row < rowNames.length; row++) {
                UiLayout.addButton(listName, rowNames[row], listBounds[0] + listBounds[2] - 10 - rowOffset, SelectList.getRowY("info", row + 4) + listBounds[1]);
            }
        }
        // The selection starts on row 1, not row 0.
        SelectList.setSelected(listName, 1);
    }

    private static void handleSelection() {
        int choice;
        // Choices 1 and 2 leave through a state switch and return before needsRedraw is set.
        // Choices 3 to 5, and anything above 10, return without changing the panel.
        if ((choice = SelectList.getSelected("info")) == 0) {
            mode2 = 2;
            mode = 1;
            RankScreen.open();
        } else {
            if (choice == 1) {
                GameState.setState(66);
                AchievementScreen.setScrollIndex(0);
                AchievementScreen.setCategory(0);
                return;
            }
            if (choice == 2) {
                GameState.setState(66);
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
                ActionSender.open();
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
                int length = CityData.getIds().length;
                for (int index = 0; index < length; index++) {
                    long entryId;
                    // The same keys are walked twice. The first pass only counts, so cityEntries
                    // can be sized exactly before the second pass fills it. Both passes index
                    // getKeys and getIds with the same index, bounded by getIds().length, so the
                    // two arrays must stay parallel.
                    if (CityData.isActive(entryId = CityData.getKeys()[index])) {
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
                        if (CityData.isActive(entryId = CityData.getKeys()[index])) {
                            cityEntries[found] = CityData.getIds()[index];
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
        SelectList.drawScrollBar("info", listBounds[0] + listBounds[2] - 5, listBounds[1], listBounds[3]);
        // The caller's clip is saved here and restored at the end, since the rows are clipped to
        // the list area.
        int[] savedClip = Canvas2.getClip();
        Canvas2.setClip(listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
        short panelX = listBounds[0];
        short panelY = listBounds[1];
        int textWidth = listBounds[2] - 10 - (40 + 2 * unitSize);
        // The row height is the list's height value divided by its row count, less 3 for a gap
        // between row panels. For example, 330 over 11 rows gives 27.
        int rowHeight = SelectList.getState("info")[5] / SelectList.getRowCount("info") - 3;
        short scrollY = SelectList.getState("info")[4];
        int selected = SelectList.getSelected("info");
        Object placeholderA = null;
        Object placeholderB = null;
        String fiefSummary;
        if (AchievementScreen.achieveLevels == null) {
            fiefSummary = "0/0";
        } else {
            fiefSummary = new StringBuffer().append("").append(AchievementScreen.unlockedCount).append("/").append(AchievementScreen.totalCount).toString();
        }
        String cityText;
        if (AchievementScreen.nicknames == null) {
            cityText = "0/0";
        } else {
            cityText = new StringBuffer().append("").append(AchievementScreen.nicknameIds.length).append("/").append(AchievementScreen.nicknameTotal).toString();
        }
        String[] labels = {"\u58f0\u671b:", "\u6210\u5c31:", "\u79f0\u53f7:", "\u94dc\u94b1:", "\u7cae\u98df:", "\u4eba\u53e3:", "\u4ea7\u94b1:", "\u4ea7\u7cae:", "\u8d44\u6e90\u70b9:", "\u5c01\u5730:", "\u57ce\u6c60:"};
        String[] values = {new StringBuffer().append("").append(SaveRecord.getPrestige()).toString(), fiefSummary, cityText, new StringBuffer().append("").append(SaveRecord.getCopper()).toString(), new StringBuffer().append("").append(SaveRecord.getGrain()).toString(), new StringBuffer().append("").append(SaveRecord.getPopulation()).append("/").append(SaveRecord.getMaxPopulation()).toString(), new StringBuffer().append("").append(SaveRecord.getCopperRate()).append("/\u65f6").toString(), new StringBuffer().append("").append(SaveRecord.getGrainRate()).append("/\u65f6").toString(), new StringBuffer().append("").append(SaveRecord.getResourcePoints()).append("/").append(SaveRecord.getMaxResourcePoints()).toString(), new StringBuffer().append("").append(Fief.getCities().length).append("/").append(SaveRecord.getMaxFiefs()).toString(), new StringBuffer().append("").append(CityData.getCities().length).toString()};
        for (int row = 0; row < SelectList.getRowCount("info"); row++) {
            int rowY;
            // only rows at least partly inside the visible area are drawn
            if ((rowY = SelectList.getRowY("info", row)) - scrollY <= listBounds[3] && rowY - scrollY + rowHeight > 0) {
                TipPanel.drawPanel(5, panelX, (panelY + rowY) - scrollY, textWidth, rowHeight);
                int highlight = pageIndex == 0 && selected == row ? 1 : 0;
                TipPanel.drawText(labels[row], panelX + 5, (panelY + rowY - scrollY) + ((rowHeight - lineHeight) / 2), 0, highlight != 0 ? 16383799 : 8321219);
                TipPanel.drawText(values[row], panelX + 5 + Canvas2.stringWidth(labels[row]), (panelY + rowY - scrollY) + ((rowHeight - lineHeight) / 2), 0, highlight != 0 ? 16383799 : 8321219);
            }
        }
        // The side buttons react only while the list has focus and the selected row is 0 to 2 or 6
        // and above. Those are the rows handleSelection acts on besides returning.
        UiLayout.drawButtons("info", (selected >= 6 || selected <= 2) && pageIndex == 0, false);
        Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    private static void initItemList(int startPage) {
        panelMode = 0;
        int cursorA = startPage;
        int ownerA = startPage;
        totalMoney = 0;
        totalCount = 0;
        resourceType = ownerA;
        int startIndex = 0;
        int length = (cityIds = Fief.getCities()).length;
        int panelW = 40 + 2 * unitSize;
        int footerH = TipPanel.getButtonHeight(8);
        int headerH;
        // The content offset is the header image height plus the fixed 32-pixel header.
        contentHeight = (headerH = Background.getImageHeight(2468, 0)) + headerHeight;
        // The right button sits 5 pixels inside the dialog's right edge. The left one sits 5
        // pixels inside its left edge, and both sit 2 pixels above the bottom.
        itemBounds = new int[] {(TipPanel.dialogX + TipPanel.dialogWidth) - panelW - 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - footerH, panelW, footerH};
        itemBoundsLeft = new int[] {TipPanel.dialogX + 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - footerH, panelW, footerH};
        SelectList.reset("itemlists");
        // The row height is three lines of text, but never below 60. A 16-pixel font gives 48, so
        // 60 is used.
        if ((rowHeight2 = 3 * Canvas2.getFontHeight()) < 60) {
            rowHeight2 = 60;
        }
        if (SelectList.setBounds("itemlists", new short[] {(short) (TipPanel.dialogX + 5), (short) ((TipPanel.frameY + contentHeight) + 5), (short) (TipPanel.dialogWidth - 15), (short) (((TipPanel.frameHeight - 15) - footerH - headerH) - 25 - 15)}) == 0) {
            // The money and count totals are summed only while rows are being added. When
            // setBounds returns non-zero, both totals stay at 0.
            for (int index = 0; index < length; index++) {
                int cityKey = Fief.indexOf(cityIds[index]);
                totalMoney += Fief.getMoney(cityKey);
                totalCount += Fief.getFoodOutput(cityKey);
                SelectList.addRow("itemlists", rowHeight2);
            }
        }
        // The selection, the selected row and the item cursor all restart at the first city on
        // every open.
        SelectList.setSelected("itemlists", 0);
        selectedRow = 0;
        itemCursor = 0;
    }

    /**
     * Drawing and update code for the city production list, the boost status panel and the
     * resource point list.
     */
    private static int panelHeight;

    private static int[] itemBounds, itemBoundsLeft;

    private static long[] productionList;

    private static int headerOffset;

    private static int headerMargin = 32;

    private static int resourceType;

    private static int[] listBounds2;

    static int lastStorage;

    private static boolean listEmpty;

    private static int cursorArea;

    static boolean active;

    static boolean pending;

    private static boolean tooltipClosed;

    private static int subState;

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
            TipPanel.drawOutlinedText("\u603b\u4ea7\u94b1 :" + totalMoney + "/\u65f6", itemX, TipPanel.contentY + 5 + 12 - Canvas2.getFontHeight() / 2, 8321219, 0, 0);
        } else if (resourceType == 2) {
            TipPanel.drawFrameGrid(5, (itemX - 5), (TipPanel.contentY + 5), (listWidth + 15), 25);
            TipPanel.drawOutlinedText("\u603b\u4ea7\u7cae :" + totalCount + "/\u65f6", itemX, TipPanel.contentY + 5 + 12 - Canvas2.getFontHeight() / 2, 8321219, 0, 0);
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
            int[] prevClip = Canvas2.getClip();
            // The clip keeps partly scrolled rows inside the list area. It is restored after the
            // loop so that later drawing is not cut off.
            Canvas2.setClip((itemX - 5), (TipPanel.contentY + headerOffset + 5), listWidth, SelectList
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
                    int cityIdx = Fief
                            .indexOf(cityIds[i]);

                    int iImgId = TipPanel.pickImage(CityData
                            .getIconId(0, Fief.getType(cityIdx)), 0);
                    int imgH = Background.getHeight(iImgId, 0);
                    int imgW = Background.getWidth(iImgId, 0);
                    // img
                    Background.draw(iImgId, x2,
                            y2 + (height - imgH) / 2, 0);

                    // name
                    int nameH = x2 + 5 + imgW;
                    TipPanel.drawText(Fief.getName(cityIdx),
                            nameH,
                            y2 + (height - imgH) / 2, 0,
                            isSelected ? 8321219
                                    : 8421504);
                    // output per hour
                    int text2H = Canvas2.getFontHeight();
                    TipPanel.drawText(
                            Fief.getGoldOutput(cityIdx)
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

                    int cityIdx = Fief
                            .indexOf(cityIds[i]);

                    // icon
                    int iFoodImgId = TipPanel.pickImage(CityData
                            .getIconId(2, Fief.getType(cityIdx)), 0);
                    int foodImgH = Background.getHeight(iFoodImgId,
                            0);
                    int foodImgW = Background.getWidth(
                            iFoodImgId, 0);
                    Background.draw(iFoodImgId, x2,
                            y2 + (height - foodImgH) / 2, 0);
                    // name
                    int nameH = x2 + 5 + foodImgW;
                    TipPanel.drawText(Fief.getName(cityIdx),
                            nameH,
                            y2 + (height - foodImgH) / 2, 0,
                            isSelected ? 8321219
                                    : 8421504);
                    // output per hour
                    int text2H = Canvas2.getFontHeight();
                    TipPanel.drawText(
                            Fief.getFoodOutput(cityIdx)
                                    + "/\u65f6",
                            nameH,
                            y2 + (height - foodImgH) / 2
                                    + text2H, 0, isSelected ? 16777215
                                    : 8421504);
                }
            }
            Canvas2.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
    }

    /**
     * Update the status panel.
     *
     * @return 0 once the panel closes, otherwise -1.
     */
    private static int updateStatus() {
        String cs = "status";
        int by1 = TipPanel.contentY + 10 + Canvas2.getFontHeight();
        int bx = TipPanel.contentX + panelWidth - buttonSize;
        
        int numcitys = 0;
        if (resourceType == 1) {
            numcitys = Fief.getGoldBoostCount();
        } else if (resourceType == 2) {
            numcitys = Fief.getGoldBoostCount();
        }

        // One slot per boost plus one extra final slot. Selecting that last slot closes the panel.
        long[] tsss = new long[numcitys + 1];

        int nowselected_cityidx = Fief.indexOf(cityIds[itemCount]);
        
        tsss[0] = Fief.getStatusTime(nowselected_cityidx, 0);
        
        if (resourceType == 2) {
            for (int q = 0; q < Fief.getGoldBoostCount(); q++) {

                tsss[q] = Fief.getFoodBoostTime(nowselected_cityidx, q);
            }
        } else if (resourceType == 1) {
            for (int q = 0; q < Fief.getGoldBoostCount(); q++) {
                tsss[q] = Fief.getGoldBoostTime(nowselected_cityidx, q);
            }
        }

        for (int q = 0; q <= numcitys; q++) {

            // A boost with time left gets the running image and a taller slot. The extra height
            // holds the remaining-time line that drawFiefInfo() draws under the ratio.
            if (tsss[q] > 0L) {

                // Boost running
                UiLayout.setImages("open" + q, 2579, 2579);

                // Leave room for the remaining time line
                SelectList.replaceSlot(cs, q, 2 * Canvas2.getFontHeight() - 6);
            } else {

                UiLayout.setImages("open" + q, 2566, 2566);

                SelectList.replaceSlot(cs, q, Canvas2.getFontHeight());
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
            BuildMenu.initLayout2();
            
            BuildMenu.setCityId(cityIds[itemCount]);

            if (resourceType == 1) {
                // Only entries 0 and 1 send a request. A higher index sets panelMode and the city
                // id but sends nothing.
                if (prelsel == 0) {
                    BuildMenu.openCity(
                            Fief.getGoldBoostItem(0), 4610);
                } else if (prelsel == 1) {
                    BuildMenu.openCity(
                            Fief.getGoldBoostItem(1), 4610);
                }
            } else if (resourceType == 2) {
                if (prelsel == 0) {
                    BuildMenu.openCity(
                            Fief.getFoodBoostItem(0), 4612);
                } else if (prelsel == 1) {
                    BuildMenu.openCity(
                            Fief.getFoodBoostItem(1), 4612);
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
            numoflines = Fief.getGoldBoostCount();
        } else if (resourceType == 2) {
            numoflines = Fief.getFoodBoostCount();
        }

        long[] costtimes = new long[numoflines];
        String[] ratios = new String[numoflines];

        // itemCount selects the city. It must index into cityIds.
        int nowselected_cityidx = Fief.indexOf(cityIds[itemCount]);
        if (resourceType == 1) {

            for (int q = 0; q < Fief.getGoldBoostCount(); q++) {
                costtimes[q] = Fief.getGoldBoostTime(nowselected_cityidx,
                        q);

                ratios[q] = "\u94dc\u94b1\u589e\u4ea7" + Fief.getGoldBoostPercent(nowselected_cityidx, q)  + "%";
            }
        } else if (resourceType == 2) {

            for (int q = 0; q < Fief.getFoodBoostCount(); q++) {

                costtimes[q] = Fief.getFoodBoostTime(nowselected_cityidx, q);
                ratios[q] = "\u7cae\u98df\u589e\u4ea7"
                        + Fief.getFoodBoostPercent(nowselected_cityidx,
                                q)  + "%";
            }
        }

        TipPanel.drawFrameGrid(5, (TipPanel.contentX + 5), (TipPanel.contentY + 5), panelWidth, panelHeight);

        // Current fief
        TipPanel.drawText("\u5f53\u524d\u5c01\u5730\uff1a", x, y, 0, 3381657);
        TipPanel.drawText(Fief.getName(nowselected_cityidx), (x + Canvas2.stringWidth("\u5f53\u524d\u5c01\u5730\uff1a")), y, 0, 8321219);

        int py = SelectList.getEntry("status")[1];
        short ppp = SelectList.getEntry("status")[3];
        int tmpy = SelectList.getEntry("status")[4];

        // The clip extends 50 pixels below the list height so that a second line in the last slot
        // is still visible.
        final short lth = 50;

        int[] prevClip = Canvas2.getClip();
        Canvas2.setClip(x, py, panelWidth, ppp + lth);
        // Stops one short of the slot count because the last slot is the close entry and has no
        // ratio. The arrays must hold at least slotCount - 1 entries.
        for (int q = 0; q < SelectList.getSlotCount("status") - 1; q++) {
            int ly = SelectList.getSlotOffset("status", q);
            TipPanel.drawText(ratios[q], x, py + ly - tmpy, 0, 3381657);
            UiLayout.refresh("status", true, false);
            if (costtimes[q] > 0L) {
                TipPanel.drawText("\u5269\u4f59\u65f6\u95f4\uff1a" + TipPanel.formatDuration(costtimes[q]), x,
                        py + ly - tmpy + Canvas2.getFontHeight(), 0, 8321219);

                py += Canvas2.getFontHeight();
                tmpy += Canvas2.getFontHeight();
                stackLines = true;
            } else {
                stackLines = false;
            }

        }
        Canvas2.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
    }

    /**
     * Initialize the resource point list.
     */
    public static void init() {

        // The money total is captured when the list opens. drawResourcePanel() reads Account again
        // on every frame.
        dropCount = SaveRecord.getMoney();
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
        rowHeight2 = Canvas2.getFontHeight() * 3;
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
        TipPanel.drawNumber(5, SaveRecord.getMoney(), -1, cx + digW, tempy, true);

        cx += digW + digW;
        TipPanel.drawDigit(11, 5, cx, tempy);
        TipPanel.drawNumber(5, SaveRecord.getGrain(), -1, cx + digW, tempy, true);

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
            int[] prevClip = Canvas2.getClip();
            Canvas2.setClip((x - 5), (TipPanel.contentY + imgHeight + 10), listWidth, SelectList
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
                        y + Canvas2.getFontHeight(), 0,
                        isSelected ? 3381657
                                : 8421504);

                TipPanel.drawText(
                        ProductionData.getOutput(cityIdx)
                                + "/\u65f6",
                        x2 + imgW + unitSize
                                + Canvas2
                                        .stringWidth("\u4ea7\u91cf: "),
                        y + Canvas2.getFontHeight(), 0,
                        isSelected ? 16777215
                                : 8421504);
                // storage
                TipPanel.drawText("\u50a8\u91cf\uff1a", x2 + imgW + unitSize,
                        y + 2 * Canvas2.getFontHeight(), 0,
                        isSelected ? 3381657
                                : 8421504);
                TipPanel.drawText(
                        ""
                                + ProductionData
                                        .getStorage(cityIdx),
                        x2 + imgW + unitSize
                                + Canvas2
                                        .stringWidth("\u50a8\u91cf: "),
                        y + 2 * Canvas2.getFontHeight(), 0,
                        isSelected ? 16777215
                                : 8421504);
            }
            Canvas2.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
    }

    /**
     * 城池详情面板。
     */
  private static int layoutSize;
  private static int keyalt = 5 * screenWidth / 240;
  private static int row_h = 5 * screenHeight / 320;
  /**
   * items_button and strId_button are parallel, so the same index picks a button key and its text
   * ids.
   */
  private static String[] items_button = { "popup_pro", "popup_in", "popup_return", "resouup_Garrison", "resouup_giveup", "resouup_back", "city_manager", "Garrison_expel", "Garrison_send", "expel_look" };
  private static short[][] strId_button = { { 2549, 2549 }, { 2942, 2942 }, { 2938, 2938 }, { 2544, 2544 }, { 2544, 2544 }, { 2933, 2933 }, { 2823, 2823 }, { 2934, 2934 }, { 3230, 3230 }, { 2933, 2933 } };
  static int panelValue;
  private static int[] tabRect;
  private static String citySay = "Infopanel_CitySay";
  static boolean panelShown;
  private static int[] cancelButtonRect;
  private static int[] expelBackRect;
  private static int expelTab;
  static int expelCount;
  private static int expelListSize;
  private static int[] expelPrevRect;
  private static int[] expelNextRect;
  private static int[] garrisonRect1;
  private static int[] garrisonRect2;
  private static int[] buildTabBounds;
  private static int[] sendRect;
  private static int[] permissionRect;
  private static int activeTab;
  private static int garrisonIndex;
  private static String garrisonlistup = "garrisonlistup";
  private static String taxList = "taxList";
  private static String homdownlist = "homdownlist";
  static String[] cityNameInput = { "" };
  private static int panelIndex;

  /**
   * Returns -1 to keep the panel open and 0 to close it. Any other value comes from a sub-handler
   * and is passed up unchanged. Which block runs depends only on panelMode.
   */
  public static int update2() {
    int setValue;
    String input;
    if (panelMode == 6) {
      hoverIndex = SelectList.getIndex("citylist");
      // The entry index spans pages. For example, with pageIndex2 1, pageSize 10 and hoverIndex 3,
      // entry 13 is read. This runs every frame, so cityId and cityName always follow the hovered
      // row.
      cityName = CityData.cityName((cityId = cityEntries[pageIndex2 * pageSize + hoverIndex]));
      boolean entered = false;
      // Touch and key input are read only while the tip state is 0. The chosen tab acts once the
      // state reaches 2 after markActive, or at once when key 65536 sets entered.
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        if (InputState.touchIn(1, tabRect[0], tabRect[1], tabRect[2], tabRect[3]) || InputState.keyPressed(262144)) {
          activeTab2 = 4;
          TipPanel.markActive();
        } else if (InputState.touchIn(1, actionRectA[0], actionRectA[1], actionRectA[2], actionRectA[3]) || InputState.keyPressed(131072)) {
          activeTab2 = 1;
          TipPanel.markActive();
        } else if (InputState.touchIn(1, actionRectB[0], actionRectB[1], actionRectB[2], actionRectB[3])) {
          activeTab2 = 3;
          TipPanel.markActive();
        } else if (InputState.touchIn(1, actionRectC[0], actionRectC[1], actionRectC[2], actionRectC[3])) {
          activeTab2 = 2;
          TipPanel.markActive();
        }
        
        // Tab 0 means the list has focus, so the keys here only move between the buttons: 1 is
        // previous page, 2 is page input, 3 is next page and 4 closes. Key 1 steps down to 0 at
        // the lowest, and key 2 steps up to 4 at the highest.
        if(activeTab2 != 0){
        
          if (InputState.keyPressed(1)) {
            if(activeTab2 >= 1){
              activeTab2--;
            }
          } else if (InputState.keyPressed(65536)) {
            entered = true;
          } else if (InputState.keyPressed(2)) {
            if(activeTab2 < 4){
              activeTab2++;
            }
          }
          InputState.consume();
          
        }

        // The return value packs several events: 10000 plus a row means that row was confirmed,
        // the slot count means focus moved past the last row, and -(row + 100) means a row was
        // picked. For example, 10002 confirms row 2 and -103 picks row 3.
        selectedRow = SelectList.handleInput("citylist", 3);

        if (SelectList.getSlotCount("citylist") != 0) {
            if (selectedRow >= 10000) {
              selectedRow = selectedRow - 10000;
              activeTab2 = 0;
              entered = true;
            } else if (selectedRow == SelectList.getSlotCount("citylist")) {
              selectedRow = SelectList.getSlotCount("citylist") - 1;
              if (selectedRow == SelectList.getSlotCount("citylist") - 1) {
                activeTab2 = 1;
              }
            } else if (selectedRow <= -100) {
              selectedRow = -selectedRow - 100;
              activeTab2 = 0;
            }
        }else{
          if (selectedRow == 0) {
            activeTab2 = 1;
          }
        }
      }

      // The typed page is 1-based and stored 0-based, so "3" calls setPage2(2). Empty, non-numeric
      // or current-page text is ignored, and so is any text when there are no pages. Out-of-range
      // text is not cleared, so it is checked again every frame.
      if (!((input = InputState.getText("compage")).equals("")) && DeviceInfo.isNumeric(input) && pageCount != 0 && !input.equals(String.valueOf(pageIndex2 + 1))) {
        int curPage = DeviceInfo.parseInt(input);
        if (curPage >= 1 && curPage <= pageCount) {
          setPage2(curPage - 1);
          InputState.clearText("compage");
        }
      }
      if (entered || setValue == 2) {
        if (activeTab2 == 4) {

          InputState.clear();
          return 0;
        } else if (activeTab2 == 0) {
          setValue = CityData.poolStatus(cityId);

          // A pool status of 0 opens the city screen directly. A status of 1 asks for the city
          // data first and stays in this mode.
          if (setValue == 0) {

            panelMode = 22;
            CityScreen.setTimestamp(cityId);
            CityScreen.refresh();

            GameState.setState(10);
            CityScreen.selectMenuItem(4);

          } else if (setValue == 1) {
            CityScreen.setCityListIndex(2);
            CityScreen.requestCityInfo(0, cityId, null);
            TipPanel.showNotice("请求城池数据...");
          }
        } else if (activeTab2 == 1) {
          // The page moves only when it is above the first. setPage2 still runs when the page is
          // unchanged.
          if (pageIndex2 + 1 > 1) {
            pageIndex2--;
          }
          setPage2(pageIndex2);
        } else if (activeTab2 == 2) {
          InputState.openTextInput("compage", "请输入页码", pageIndex2 + 1 + "", 0, 1, 5, 1, false);
        } else if (activeTab2 == 3) {
          if (pageIndex2 < pageCount - 1) {
            pageIndex2++;
          }
          setPage2(pageIndex2);
        }
      }
    } else if (panelMode == 7) {
        
      boolean backButton = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        if (InputState.touchIn(1, bagKeys[0], bagKeys[1], bagKeys[2], bagKeys[3]) || InputState.keyPressed(262144)) {
          bagTab = 0;
          TipPanel.markActive();
        }

        if (InputState.keyPressed(65536)) {
          backButton = true;
        }

        ScrollBar.show(citySay, 3);
      }


      if (backButton || setValue == 2) {

        if (bagTab == 0) {

          return 0;
        }
      }
    } else if (panelMode == 29) {
      // The collection request is sent every frame while statusText is still empty.
      if (statusText.equals("")) {
        CityScreen.sendCollection(cityId, cityName);
      }
      int result;
      boolean backButton = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0){
        if(InputState.touchIn(1, bagKeys[0], bagKeys[1], bagKeys[2], bagKeys[3]) || InputState.keyPressed(262144)){
          bagTab = 0;
          TipPanel.markActive();
          InputState.consume();
        }else if(InputState.touchIn(1, cancelButtonRect[0], cancelButtonRect[1], cancelButtonRect[2], cancelButtonRect[3])){
          bagTab = 1;
          TipPanel.markActive();
          InputState.consume();
        }else{
          // Both keys toggle the same two-way choice between bagTab 0 and 1.
          if (InputState.keyPressed(1)) {
            if(bagTab==1){
              bagTab = 0;
            }else if(bagTab==0){
              bagTab = 1;
            }
          }
          if (InputState.keyPressed(2)) {
            if(bagTab==1){
              bagTab = 0;
            }else if(bagTab==0){
              bagTab = 1;
            }
          }
  
          if (InputState.keyPressed(65536)) {
            backButton = true;
          }
  
        }

      }

      if (backButton || setValue == 2) {

        if (bagTab == 0) {

          if (CityScreen.enabled) {
      
            CityScreen.pendingAction2 = 0;
            CityScreen.enabled = false;
            result = -1;
          } else {
            result = 0;
          }
        } else {
          if (bagTab == 1) {
            panelMode = 31;
            CityScreen.openInfoPanel(lordTaxHelp);
          }
          result = -1;
        }
      } else {
        result = -1;
      }
      // A close with CityScreen.alpha 93 closes the panel. Any other value returns to mode 20.
      if (result == 0) {
        if (CityScreen.alpha == 93) {
          
          return 0;
        }
        panelMode = 20;
      }

    } else if (panelMode == 30) {
      boolean entered = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        if (InputState.touchIn(1, expelRect[0], expelRect[1], expelRect[2], expelRect[3]) || InputState.keyPressed(262144)) {
          expelTab = 1;
          TipPanel.markActive();
          InputState.clear();
        } else if (InputState.touchIn(1, expelConfirmRect[0], expelConfirmRect[1], expelConfirmRect[2], expelConfirmRect[3])) {
          expelTab = 2;
          TipPanel.markActive();
          InputState.clear();
        } else if (InputState.touchIn(1, expelCancelRect[0], expelCancelRect[1], expelCancelRect[2], expelCancelRect[3])) {
          expelTab = 3;
          TipPanel.markActive();
          InputState.clear();
        }

        // Tab 0 is the list, 1 closes, 2 is the previous page and 3 is the next page. Key 1 cycles
        // 1, 3, 2, 0 and key 2 cycles 2, 3, 1, 0.
        if (expelTab != 0) {
          if (InputState.keyPressed(1)) {
            if (expelTab == 1) {
              expelTab = 3;
            } else if (expelTab == 3) {
              expelTab = 2;
            } else if (expelTab == 2) {
              expelTab = 0;
            }
          } else if (InputState.keyPressed(65536)) {
            entered = true;
          } else if (InputState.keyPressed(2)) {
            if (expelTab == 3) {
              expelTab = 1;
            } else if (expelTab == 1) {
              expelTab = 0;
            } else if (expelTab == 2) {
              expelTab = 3;
            }
          }
          InputState.consume();
        }

        selectedRow = SelectList.handleInput("expellist", 3);
        counter = SelectList.getIndex("expellist");

        if (SelectList.getSlotCount("expellist") != 0) {
          if (selectedRow >= 10000) {
            selectedRow = selectedRow - 10000;
            expelTab = 0;
            entered = true;
          } else if (selectedRow == SelectList.getSlotCount("expellist")) {
            selectedRow = SelectList.getSlotCount("expellist") - 1;
            if (selectedRow == SelectList.getSlotCount("expellist") - 1) {
              expelTab = 2;
            }
          } else if (selectedRow == -1) {
            selectedRow = 0;
          } else if (selectedRow <= -100) {
            selectedRow = -selectedRow - 100;
            expelTab = 0;
          }
        }
      }

      if (entered || setValue == 2) {
        if (expelTab == 1) {
          InputState.clear();
          // When CityScreen.alpha is 99 the panel is closed through CityScreen.cityOwnerId instead of
          // going back to mode 20. The alpha checks for 93 to 98 in other modes follow the same
          // pattern.
          if (CityScreen.alpha == 99) {
            CityScreen.cityOwnerId = 0;
          } else {
            panelMode = 20;
          }
        } else if (expelTab == 0) {
          panelMode = 53;
          // Menu sizing example: on a 240x320 screen keyalt is 5 and row_h is 3. The menu is then
          // 70 wide and holds buttons 60 wide, and it is centred on the screen.
          row_h = 960 / screenHeight;
          int rspHeight = 5 * (TipPanel.getFrameWidth(7) + row_h + 5);
          int rspWidth = 50 + keyalt * 2 + 10;
          String ownerName;
          if (CityScreen.alpha == 99) {
            ownerName = CityScreen.kingName;
          } else {
            ownerName = CityData.ownerName(cityId);
          }
          UiLayout.draw(items_button[7], 7, strId_button[7][0], strId_button[7][1], "", 50 + keyalt * 2);
          UiLayout.draw(items_button[9], 7, strId_button[9][0], strId_button[9][1], "", 50 + keyalt * 2);
          UiLayout.draw(items_button[2], 7, strId_button[2][0], strId_button[2][1], "", 50 + keyalt * 2);
          UiLayout.setVisible(garrisonlistup, false);
          if (UiLayout.runMenu(garrisonlistup, (screenWidth - rspWidth) / 2, (screenHeight - rspHeight) / 2, rspWidth, rspHeight) == 0) {
            // A fief held by the city owner offers expel_look, while any other fief offers
            // Garrison_expel. Mode 53 makes the same owner check to interpret the choice.
            if (ownerName.equals(CityScreen.fiefOwners[counter])) {
              UiLayout.addItem(garrisonlistup, items_button[9]);
            } else {
              UiLayout.addItem(garrisonlistup, items_button[7]);
            }
            UiLayout.addItem(garrisonlistup, items_button[2]);
          }
          UiLayout.show(garrisonlistup);
        } else if (expelTab == 2) {
          CityScreen.setLoadState(2);
          if (!expelBusy) {
            CityScreen.fiefIds = null;
            // Previous page is requested only above page 1 (cityY is the page shown, cityX the
            // page count). Next page is requested only while cityY is below cityX. Both are
            // skipped while expelBusy is set, and fiefIds is cleared before any request.
            if (CityScreen.cityY > 1) {
              SelectList.reset("expellist");
              CityScreen.requestFiefList(cityId, cityName, CityScreen.cityY - 1);
            }
          }
        } else if (expelTab == 3) {
          CityScreen.setLoadState(2);
          if (!expelBusy) {
            CityScreen.fiefIds = null;
            if (CityScreen.cityY < CityScreen.cityX) {
              SelectList.reset("expellist");
              CityScreen.requestFiefList(cityId, cityName, CityScreen.cityY + 1);
            }
          }
        }
      }

      // 列表数据到达后初始化一次
      if (expelListSize == 0 && CityScreen.fiefIds != null) {
        // expelListSize stays 0 until entries arrive. If the entry array is empty it also stays 0,
        // so initExpelList runs again on every frame.
        expelListSize = expelCount = CityScreen.fiefIds.length;
        initExpelList();
      }
      // This mode always keeps the panel open.
      return -1;
    } else if (panelMode == 31) {
      if ((setValue = CityScreen.updateInfoPanel()) == 0) {
        panelMode = 29;
      }
    } else if (panelMode == 34) {
      int rspOption;
      // Any nonzero timeout result ends this frame with that value. Otherwise page 1 of the fief
      // list is requested again on every frame while the panel is in this mode.
      if ((rspOption = TipPanel.checkTimeout()) != 0) {
        return rspOption;
      }

      TipPanel.showNotice("刷新列表中，请稍候！");
      CityScreen.requestFiefList(cityId, cityName, 1);
    } else if (panelMode == 32) {

      int menuResult = -1;

      // A menu result of 1 is turned into -1 so the panel stays open.
      if ((menuResult = BuildMenu.handleMenu()) == 1) {
        menuResult = -1;
      }

      return menuResult;
    } else if (panelMode == 40) {
      // canTax is recomputed every frame from the garrison count. When it is true, only
      // garrisonRect1 and key 262144 are handled here.
      if (CityData.garrisonCount(cityId) <= 0) {
        canTax = false;
      } else {
        canTax = true;
      }

      boolean entered = false;
      int t = TipPanel.getActiveState();
      if (t == 0) {
        if (InputState.touchIn(1, garrisonRect1[0], garrisonRect1[1], garrisonRect1[2], garrisonRect1[3]) || InputState.keyPressed(262144)) {
          dialogTab = 1;
          TipPanel.markActive();
        }

        if (!canTax) {
          if (InputState.touchIn(1, garrisonRect2[0], garrisonRect2[1], garrisonRect2[2], garrisonRect2[3])) {
            dialogTab = 0;
            TipPanel.markActive();
          }
          if (InputState.keyPressed(1)) {
            if(dialogTab==1){
              dialogTab = 0;
            }else if(dialogTab==0){
              dialogTab = 1;
            }
          } else if (InputState.keyPressed(65536)) {
            entered = true;
          } else if (InputState.keyPressed(2)) {
            if(dialogTab==0){
              dialogTab = 1;
            }else if(dialogTab==1){
              dialogTab = 0;
            }

            InputState.consume();
          }

        }
      }

      if (entered || t == 2) {
        if (dialogTab == 1) {
          InputState.clear();
          if (CityScreen.alpha == 98) {
            CityScreen.cityOwnerId = 0;
          } else {
            panelMode = 20;
          }
        } else if (dialogTab == 0) {
          InputState.clear();
          if (CityScreen.alpha == 98) {
            // When CityScreen.alpha is 98 the level-up targets CityScreen's city rather than this
            // panel's.
            CityScreen.sendTraitLevelUp(CityScreen.cityId, CityScreen.cityName);
          } else {
            CityScreen.sendTraitLevelUp(cityId, cityName);
          }
          panelMode = 40;

          initDialogButtons();
        }
      }
    } else if (panelMode == 50) {
      // -100 cancels and 0 or more is the chosen rate. Other negative values mean the adjuster is
      // still open, so nothing happens.
      long rate = NationPanel.handleAdjustInput();
      if (CityScreen.alpha == 97) {
        if (rate == -100L) {
          CityScreen.cityOwnerId = 0;
        } else if (rate >= 0L) {
          TipPanel.showNotice("税率调整中，请稍候......");
          CityScreen.sendResetTax(CityScreen.cityId, CityScreen.cityName, (int) rate);
          CityScreen.cityOwnerId = 0;
        }
      } else {
        if (rate == -100L) {
          panelMode = 20;
        } else if (rate >= 0L) {
          CityScreen.sendResetTax(cityId, CityData.cityName(cityId), (int) rate);
          if (fleeFlag) {
            panelMode = 20;
          }
        }
      }
    } else if (panelMode == 60) {
      // The garrison list is built once, when BuildMenu first holds data.
      if (garrisonCount == 0 && BuildMenu.fiefIds != null) {
        garrisonCount = BuildMenu.fiefIds.length;
        initGarrisonList();
      }

      garrisonIndex = SelectList.getIndex("garrisonlist");

      boolean entered = false;
      setValue = TipPanel.getActiveState();
      if (setValue == 0) {
        
        // The send button returns at once, which skips key handling and the list for this frame.
        if(InputState.touchIn(1, garrisonRect1[0], garrisonRect1[1], garrisonRect1[2], garrisonRect1[3]) || InputState.keyPressed(131072)){
          activeTab = 2;
          TipPanel.markActive();
          return -1;
        }else
        if(InputState.touchIn(1, buildTabBounds[0], buildTabBounds[1], buildTabBounds[2], buildTabBounds[3]) || InputState.keyPressed(262144)){
          activeTab = 3;
          TipPanel.markActive();
        }else
        if( InputState.touchIn(1, garrisonRect2[0], garrisonRect2[1], garrisonRect2[2], garrisonRect2[3]) ){
          activeTab = 0;
          TipPanel.markActive();
        }
        // Tab 1 is the list. Key 2 cycles 0, 1, 2, 3, 0, and key 1 cycles the same tabs in
        // reverse.
        if (activeTab != 1) {
          if (InputState.keyPressed(1)) {
            if(activeTab==1){
              activeTab = 0;
            }else if(activeTab==2){
              activeTab = 1;
            }else if(activeTab==3){
              activeTab = 2;
            }else if(activeTab==0){
              activeTab = 3;
            }
          } else if (InputState.keyPressed(65536)) {
            entered = true;
          } else if (InputState.keyPressed(2)) {
            if(activeTab==0){
              activeTab = 1;
            }else if(activeTab==1){
              activeTab = 2;
            }else if(activeTab==2){
              activeTab = 3;
            }else if(activeTab==3){
              activeTab = 0;
            }
          }
          InputState.consume();
        }

        hoverIndex = SelectList.getIndex("garrisonlist");

        selectedRow = SelectList.handleInput("garrisonlist", 3);

        if (SelectList.getSlotCount("garrisonlist") != 0) {
            if (selectedRow >= 10000) {
              selectedRow = selectedRow - 10000;
              activeTab = 1;
              entered = true;
            } else if (selectedRow == SelectList.getSlotCount("garrisonlist")) {
              selectedRow = SelectList.getSlotCount("garrisonlist") - 1;
              if (selectedRow == SelectList.getSlotCount("garrisonlist") - 1) {
                activeTab = 2;
              }
            } else if (selectedRow == -1) {
              selectedRow = 1;
              activeTab = 0;
            } else if (selectedRow <= -100) {
              selectedRow = -selectedRow - 100;
              activeTab = 1;
            }
        }

      }

      if (entered || setValue == 2) {
        if (activeTab == 3) {

          if (CityScreen.alpha == 96) {
            CityScreen.cityOwnerId = 0;
          }
        } else if (activeTab == 2) {
          panelMode = 2;

          ActionSender.startBattle(null, 5, cityId, cityName);
        } else if (activeTab == 1) {
          // The command menu opens only when the current name equals the label of the hovered
          // city.
          if (SaveRecord.currentName().equals(BuildMenu.cityLabels[hoverIndex])) {
            panelMode = 23;
            row_h = 960 / screenHeight;
            int rspHeight = 5 * (TipPanel.getFrameWidth(7) + row_h + 5);
            int rspWidth = 50 + keyalt * 2 + 10;
            UiLayout.draw(items_button[7], 7, strId_button[7][0], strId_button[7][1], "", 50 + keyalt * 2);
            UiLayout.draw(items_button[8], 7, strId_button[8][0], strId_button[8][1], "", 50 + keyalt * 2);
            UiLayout.draw(items_button[2], 7, strId_button[2][0], strId_button[2][1], "", 50 + keyalt * 2);
            UiLayout.setVisible(garrisonlistup, false);
            if (UiLayout.runMenu(garrisonlistup, (screenWidth - rspWidth) / 2, (screenHeight - rspHeight) / 2, rspWidth, rspHeight) == 0) {
              if (!SaveRecord.currentName().equals(BuildMenu.cityLabels[hoverIndex])) {
                UiLayout.addItem(garrisonlistup, items_button[7]);
              } else {
                UiLayout.addItem(garrisonlistup, items_button[8]);
              }

              UiLayout.addItem(garrisonlistup, items_button[2]);
            }

            UiLayout.show(garrisonlistup);
          }
        } else if (activeTab == 0) {
          panelMode = 70;
          initHelpCommands();
        }
      }
    } else if (panelMode == 61) {
      int rspInner = CityScreen.pollAnnounceState();
      if (rspInner == 0) {
        if (CityScreen.alpha == 95) {
          CityScreen.cityOwnerId = 0;
        } else {
          panelMode = 20;
        }
      } else if (rspInner == 1) {
        if (!CityScreen.announcement2.equals(CityData.notice(cityId))) {
          CityScreen.requestModifyNotice(cityId, null, CityScreen.announcement2);
          TipPanel.showNotice("修改公告");
        }

        if (CityScreen.alpha == 95) {
          CityScreen.cityOwnerId = 0;
        } else {
          panelMode = 20;
        }
      }
    } else if (panelMode == 23) {
      // Each menu command is matched by its item key. Return goes back to the garrison list, and
      // expel sends the fief id at hoverIndex.
      String cmdKey = getSelectedItemName(garrisonlistup);
      if (cmdKey.equals(items_button[2])) {
        panelMode = 60;
      } else if (cmdKey.equals(items_button[7])) {
        TipPanel.showNotice("驱逐中,请稍侯!!");
        CityScreen.requestForceExpel(cityId, null, BuildMenu.fiefIds[hoverIndex]);
        panelMode = 60;
      } else if (cmdKey.equals(items_button[8])) {
        panelMode = 63;
        BuildMenu.setListType(0, 0);
      }
    } else if (panelMode == 70) {
      long b;
      if (CityScreen.alpha == 96) {
        b = CityScreen.cityId;
      } else {
        b = cityId;
      }

      permissionLevel = UiLayout.getSelected(taxList);
      // The choice is applied only once the list value at index 3 ends in "2", the same confirm
      // marker as in homdownlist.
      if ((UiLayout.getValue(taxList, 3)).endsWith("2")) {
        TipPanel.showNotice("权限设置中.请稍侯!!");
        CityScreen.sendChangeResidePermission(CityData.cityId(b), CityData.cityName(b), permissionLevel);
        if (pendingSave) {
          pendingSave = false;
        }
        panelMode = 60;
      }
    } else if (panelMode == 80) {
      String inputText;
      // A non-empty typed name replaces the stored one, so an empty result keeps the previous
      // name.
      if (!(inputText = InputState.getText(inputKeys[0])).equals("")) {
        cityNameInput[0] = inputText;
      }

      cmdHover = UiLayout.getSelected(homdownlist);
      if ((UiLayout.getValue(homdownlist, 3)).endsWith("2")) { // 确定
        if (cmdHover == 0) {
          InputState.openTextInput(inputKeys[0], "新名字", cityNameInput[0], 0, 3, 16, 0, false);
        } else if (cmdHover == 2) {
          // When CityScreen.alpha is 94 the yield first asks for confirmation and sets alpha to
          // 75. Otherwise the yield request is sent at once.
          if (CityScreen.alpha == 94) {
            TipPanel.showDialog("确定要将" + cityName + "城池城主职位让贤给" + cityNameInput[0] + "?", 0);
            CityScreen.alpha = 75;
          } else {
            CityScreen.sendYield(cityId, cityName, 0L, inputText);
          }

          panelMode = 20;
        } else if (cmdHover == 1) { // 取消操作
          if (CityScreen.alpha == 94) {
            CityScreen.cityOwnerId = 0;
          } else {
            panelMode = 20;
          }
        }
        InputState.clear();
      }

      // Key 262144 cancels and key 131072 yields, the same as menu items 1 and 2.
      if (InputState.keyPressed(262144)) {
        if (CityScreen.alpha == 94) {
          CityScreen.cityOwnerId = 0;
        } else {
          panelMode = 20;
        }
      } else if (InputState.keyPressed(131072)) {
        if (CityScreen.alpha == 94) {
          TipPanel.showDialog("确定要将" + cityName + "城池城主职位让贤给" + cityNameInput[0] + "?", 0);
          CityScreen.alpha = 75;
        } else {
          CityScreen.sendYield(cityId, cityName, 0L, inputText);
        }

        panelMode = 20;
      }

    } else if (panelMode == 53) {
      String ownerName;
      if (CityScreen.alpha == 99) {
        ownerName = CityScreen.kingName;
      } else {
        ownerName = CityData.ownerName(cityId);
      }
      String cmdKey = getSelectedItemName(garrisonlistup);
      // The owner check matches the one used when the menu was built, so the same item keys are
      // expected here.
      if (ownerName.equals(CityScreen.fiefOwners[counter])) {
        if (cmdKey.equals(items_button[2]))
        {
          panelMode = 30;
        } else if (cmdKey.equals(items_button[9])) {
          BuildMenu.reset();
          BuildMenu.setCityId(CityScreen.fiefIds[counter]);
          GameState.setState(12);
        }
      } else
      {

        if (cmdKey.equals(items_button[2]))
        {
          panelMode = 30;
        } else if (cmdKey.equals(items_button[7])) {
          BuildMenu.setResultMode(0);
          CityScreen.alpha = 73;
          short[] opts = new short[1];
          opts[0] = 101;
          BuildMenu.setOptions(opts, 4896);
        }
      }

    } else if (panelMode == 21) {
      CityScreen.setTimestamp(cityId);
      GameState.setState(10);
    } else if (panelMode == 24) {
      int rspState = BuildMenu.handleListInput();
      if (rspState == 0) {
        return 0;
      } else if (rspState == 1) {
        panelMode = 2;
        ActionSender.startBattle(null, 5, cityId, cityName);
      }
    } else if (panelMode == 2) {
      int rspState;
      // Both 0 and -100 close the panel.
      if ((rspState = ActionSender.updateState2()) == 0 || rspState == -100) {
        return 0;
      }
    } else if (panelMode == 63) {
      int rspState;
      // 1 starts a type-8 request for the hovered fief. The cost is taken from cityCosts at
      // scrollOffset. 0 returns to the garrison list, and any other value is passed up.
      if ((rspState = BuildMenu.handleListInput()) == 1) {
        panelMode = 64;
        long[] ids = new long[]{BuildMenu.fiefIds[hoverIndex]};
        ActionSender.selectedCost = (int) BuildMenu.cityCosts[BuildMenu.scrollOffset];
        ActionSender.startBattle(ids, 8, ActionSender.selectedCost, cityName);
      } else if (rspState != 0) {
        return rspState;
      } else {
        panelMode = 60;
      }
    } else if (panelMode == 22) {

      CityScreen.update();
          
    } else if (panelMode == 64) { 
            
      int rspState;
      // -100 closes the panel. Any other value, including -1, is passed up unchanged.
      if ((rspState = ActionSender.updateState2()) == -100) {
        return 0;
      } else {
        return rspState;
      }
          
    }
    
    return -1;
  }

    /**
     * Static state for the city panel. The init methods build the button rectangles and list views
     * that draw() reads, so each must run before its mode is drawn, or a rectangle array is still
     * null.
     */
	private static int[] dialogBackRect;
	private static int[] confirmRect;
	private static int[] secondaryRect;
	static boolean visible = false;
	private static int pageOffset;

	private static int[] expelTabRect3;

	// Draws the panel for the current panel mode.
	public static void draw() {
		// Paged city list. Each row maps to entry pageIndex2 * pageSize + row in cityEntries.
		if (panelMode == 6) {
			int hdrH = Background.height(2784, 0);
			drawHeader((short) 2784);
			SelectList.drawScrollBar("citylist", TipPanel.panelX + TipPanel.panelWidth - 10,
					TipPanel.contentY + 5, SelectList.bounds("citylist")[3]);
			TipPanel.drawButton(tabRect[0], tabRect[1], 8, tabRect[2],
					2547, activeTab2 == 4);
			TipPanel.drawButton(actionRectA[0], actionRectA[1], 8, actionRectA[2],
					2612, activeTab2 == 1);
			TipPanel.drawButton(actionRectB[0], actionRectB[1], 8, actionRectB[2],
					2617, activeTab2 == 3);
			TipPanel.drawTextButton(actionRectC[0], actionRectC[1], 8, actionRectC[2],
					(pageIndex2 + 1) + "/" + pageCount,
					activeTab2 == 2);
			int listX = TipPanel.panelX + 10;
			// Subtracting the scroll offset (bounds[4]) lets listY + rowPos give the on-screen top
			// of a row.
			int listY = TipPanel.contentY + hdrH - SelectList.bounds("citylist")[4];
			int listW = SelectList.bounds("citylist")[2] - 10;
			int rowH = rowHeight2;
			if (SelectList.rowCount("citylist") != 0) {
				TipPanel.drawTextButton(listX,
						TipPanel.contentY + 5 + 10 + SelectList.bounds("citylist")[3],
						10, listW, "", false);
				// The clip is saved here and restored before returning, so rows cut at the list
				// edge do not bleed into the rest of the panel.
				int[] clip = Canvas2.getClip();
				Canvas2.setClip(listX - 5, TipPanel.contentY + 5, listW,
						SelectList.bounds("citylist")[3]);
				for (int row = 0; row < SelectList.rowCount("citylist"); row++) {
					int rowPos;
					// only rows inside the visible area are drawn
					if ((rowPos = SelectList.rowPosition("citylist", row))
							- SelectList.bounds("citylist")[4] < SelectList.bounds("citylist")[3]) {
						// The row is skipped once its top plus bounds[5] divided by the row count,
						// less 3, is no longer below the top of the view.
						if ((rowPos - SelectList.bounds("citylist")[4]
								+ SelectList.bounds("citylist")[5] / SelectList.rowCount("citylist")
								- 3) > 0) {
							TipPanel.drawFrame(5, listX - 5, listY - 5 + rowPos,
									listW, rowH);
							if (selectedRow == row && activeTab2 == 0) {
								// Selection frame sits 2 px left and 3 px above the row frame, and
								// is 4 px wider and 6 px taller, so it encloses it.
								TipPanel.drawFrame(3, listX - 7, listY - 8 + rowPos,
										listW + 4, rowH + 6);
							}
							int cellH = rowH;
							int cellW = listW;
							int cellY = listY - 5 + rowPos;
							int textX = listX;
							int slot = row;
							// Page 2 (index 1) with pageSize 10 and row 3 reads entry 13.
							long cityRec = cityEntries[pageIndex2 * pageSize + slot];
							int highlight = activeTab2 == 0 && hoverIndex == slot ? 1 : 0;
							int cityClass;
							int cityIcon = CityTable.iconFor(cityClass = CityData.typeOf(cityRec));
							int iconW = Background.height(cityIcon, 0);
							int iconWidth = Background.width(cityIcon, 0);
							Background.draw(cityIcon, textX, cellY + (cellH - iconW) / 2, 0);
							// textX cancels out, so this is cellW - 5 - iconWidth - unitSize. With
							// width 200, icon 30 and unit 5, that leaves 160 px.
							int spaceLeft = textX - 5 + cellW - textX - iconWidth - unitSize;
							int fullTextW = Canvas2.stringWidth(
									CityData.nameOf(cityRec) + "(" + CityTable.typeName(cityClass) + "  "
											+ CityData.coordX(cityRec) + "," + CityData.coordY(cityRec) + ")");
							String fullText = CityData.nameOf(cityRec) + "(" + CityTable.typeName(cityClass)
									+ "  " + CityData.coordX(cityRec) + "," + CityData.coordY(cityRec) + ")";
							int fontH = Canvas2.fontHeight();
							// Top margin so that one line starts near the top third. With cell 60
							// and font 16, this is (60 - 48) / 3 = 4.
							int lineOneY = (cellH - 3 * Canvas2.fontHeight()) / 3;
							// Centers two lines in the cell. With cell 60 and font 16, this is (60
							// - 32) / 2 = 14.
							int lineTwoY = (cellH - 2 * lineHeight) / 2;
							textX += 5;
							// A text that fits goes on one line. Otherwise it is wrapped into two
							// line heights, one "0" width narrower than the free space.
							if (spaceLeft >= fullTextW) {
								TipPanel.drawLabel(
										CityData.nameOf(cityRec) + "(" + CityTable.typeName(cityClass) + "  "
												+ CityData.coordX(cityRec) + ", " + CityData.coordY(cityRec) + ")",
										textX + iconWidth + unitSize,
										cellY + lineOneY + Canvas2.fontHeight(),
										0,
										highlight != 0 ? 8321219 : 8421504);
							} else if (spaceLeft < fullTextW) {
								TipPanel.drawClippedText(fullText,
										textX + iconWidth + unitSize, cellY + lineTwoY,
										textX + iconWidth + unitSize, cellY + lineTwoY,
										spaceLeft - Canvas2.stringWidth("0"),
										fontH * 2);
							}
						}
					}
				}
				Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
				return;
			}
			TipPanel.drawFrame(5, listX - 5, TipPanel.contentY + 5, listW + 15,
					SelectList.bounds("citylist")[3]);
			TipPanel.drawText("\u57ce\u6c60\u5217\u8868\u4e3a\u7a7a", listX,
					TipPanel.contentY + 10, 13421772, 0, 0);
			return;
		}
		// Every mode except 7 draws inside this block and returns. Mode 7 falls through to the
		// scrolling text after it, and unknown modes draw nothing.
		if (panelMode != 7) {
			if (panelMode == 29) {
				drawHeader((short) 2832);
				Object spare = null;
				// An empty statusText means the reply has not arrived yet, so the pending message
				// is shown instead.
				if (statusText.equals("")) {
					loading = true;
				} else {
					loading = false;
				}
				String msg;
				if (loading) {
					msg = "\u8bf7\u6c42\u4e2d";
				} else if (dirty) {
					msg = "\u5f81\u6536\u6210\u529f\n" + statusText;
				} else {
					msg = statusText;
				}
				int boxX = TipPanel.panelX + 5;
				int boxY = TipPanel.panelY + 10 + Background.height(2933, 0);
				int boxH = TipPanel.panelY + TipPanel.panelHeight - 2 - Canvas2.fontHeight() - 20 - boxY;
				TipPanel.drawFrame(5, boxX, boxY, DeviceInfo.width() - 10 - 2 * TipPanel.panelX, boxH);
				TipPanel.drawWrappedText(msg, boxX + 5, boxY + 5, boxX + 5, boxY + 5,
						DeviceInfo.width() - 10 - 2 * TipPanel.panelX - 10, boxH - 10,
						16777215, 0);
				TipPanel.drawButton(dialogBackRect[0], dialogBackRect[1], 8,
						dialogBackRect[2], 2547, bagTab == 0);
				TipPanel.drawButton(cancelButtonRect[0], cancelButtonRect[1], 8,
						cancelButtonRect[2], 2659, bagTab == 1);
				return;
			}
			if (panelMode == 31) {
				CityScreen.drawInfoPanel();
				return;
			}
			if (panelMode == 30) {
				drawExpelPanel();
				return;
			}
			if (panelMode == 34) {
				TipPanel.drawOverlay();
				return;
			}
			if (panelMode == 32) {
				BuildMenu.drawMenu();
				return;
			}
			String msg;
			int lineGap;
			int labelW;
			if (panelMode == 40) {
				// canTax is true while an upgrade is still running. It then switches between the
				// remaining-time view and the cost view, and it also hides the secondary button.
				if (CityData.remainingUpgradeTime(cityId) <= 0) {
					canTax = false;
				} else {
					canTax = true;
				}
				int glyphW = Canvas2.stringWidth("\u5929");
				drawHeader((short) 2732);
				lineGap = Background.height(2467, 0);
				labelW = Background.height(2002, 0);
				int boxX = TipPanel.panelX + 5;
				int boxW = DeviceInfo.width() - 2 * TipPanel.panelX - 10;
				int frameH = TipPanel.buttonHeight(8);
				TipPanel.drawTextButton(boxX,
						TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - frameH / 2,
						10, boxW, "", false);
				TipPanel.drawFrame(5, boxX, TipPanel.contentY + 5, boxW,
						TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - frameH - TipPanel.contentY - 5);
				TipPanel.drawLabel("\u3010\u5f53\u524d\u5929\u8d4b\u3011", TipPanel.panelX + 10,
						TipPanel.contentY + 5 + 5, 0, 10092339);
				TipPanel.drawText(CityTable.talentName(CityData.talentType(cityId)) + "\u589e\u957f" + "",
						boxX + 5, TipPanel.contentY + 10 + 5 + lineGap,
						8321219, 0, 0);
				TipPanel.drawText(CityData.talentPercent(cityId) + "%",
						boxX + Canvas2.stringWidth(
								CityTable.talentName(CityData.talentType(cityId)) + "\u589e\u957f" + "")
								+ 5 + 5,
						TipPanel.contentY + 10 + 5 + lineGap,
						8321219, 0, 0);
				if (canTax) {
					TipPanel.drawText("\u5929\u8d4b\u6b63\u5728\u5347\u7ea7\u4e2d", boxX + 5,
							TipPanel.contentY + 10 + 5 + lineGap + Canvas2.fontHeight(),
							8321219, 0, 0);
					TipPanel.drawText("\u5269\u4f59\u65f6\u95f4: ", boxX + 5,
							TipPanel.contentY + 10 + 5 + lineGap + 2 * Canvas2.fontHeight(),
							16777215, 0, 0);
					// Integer division by 1000 drops the remainder, so 90500 is formatted as 90.
					TipPanel.drawText(TipPanel.formatTime((long) (CityData.remainingUpgradeTime(cityId) / 1000)),
							boxX + glyphW * 5,
							TipPanel.contentY + 10 + 5 + lineGap + 2 * Canvas2.fontHeight(),
							16777215, 0, 0);
				} else {
					TipPanel.drawWrappedText(
							msg = "\u63d0\u5347\u5230\u4e0b\u4e00\u7ea7\u9700\u8981"
									+ CityData.upgradeCoinCost(cityId)
									+ "\u94dc\u94b1\u548c"
									+ CityData.upgradeGrainCost(cityId)
									+ "\u7cae\u98df",
							boxX + 5, TipPanel.contentY + 10 + 5 + lineGap + Canvas2.fontHeight(),
							boxX + 5, TipPanel.contentY + 10 + 5 + lineGap + Canvas2.fontHeight(),
							boxW, 2 * Canvas2.fontHeight(),
							8321219, 0);
					Background.draw(2002, boxX + 5,
							TipPanel.contentY + 10 + 5 + lineGap + 3 * Canvas2.fontHeight() + 3, 0);
					TipPanel.drawText(": " + SaveRecord.coins(), boxX + labelW + 5,
							TipPanel.contentY + 10 + 5 + lineGap + 3 * Canvas2.fontHeight(),
							16777215, 0, 0);
					Background.draw(2003, boxX + 5,
							TipPanel.contentY + 10 + 5 + lineGap + 4 * Canvas2.fontHeight() + 3, 0);
					TipPanel.drawText(": " + SaveRecord.grain(), boxX + labelW + 5,
							TipPanel.contentY + 10 + 5 + lineGap + 4 * Canvas2.fontHeight(),
							16777215, 0, 0);
					TipPanel.drawText("\u5347\u7ea7\u65f6\u95f4: ", boxX + 5,
							TipPanel.contentY + 10 + 5 + lineGap + 5 * Canvas2.fontHeight(),
							16777215, 0, 0);
					TipPanel.drawText(TipPanel.formatTime((long) (CityData.upgradeTime(cityId) / 1000)),
							boxX + glyphW * 5,
							TipPanel.contentY + 10 + 5 + lineGap + 5 * Canvas2.fontHeight(),
							16777215, 0, 0);
				}
				TipPanel.drawButton(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547,
						dialogTab == 1);
				if (!canTax) {
					TipPanel.drawButton(secondaryRect[0], secondaryRect[1], 8, secondaryRect[2], 2573,
							dialogTab == 0);
				}
				return;
			}
			if (panelMode == 50) {
				NationPanel.draw();
				return;
			}
			if (panelMode == 60) {
				drawGarrisonPanel();
				return;
			}
			if (panelMode == 61) {
				CityScreen.drawAnnounce(2788, null);
				return;
			}
			if (panelMode == 23) {
				// Same framed menu as mode 53. The frame extends 5 px beyond the menu bounds on
				// every side.
				TipPanel.drawFrame(4,
						UiLayout.bounds(garrisonListKey)[0] - 5,
						UiLayout.bounds(garrisonListKey)[1] - 5,
						UiLayout.bounds(garrisonListKey)[2] + 10,
						UiLayout.bounds(garrisonListKey)[3] + 10);
				UiLayout.draw(garrisonListKey, true);
				return;
			}
			if (panelMode == 70) {
				drawHeader((short) 2722);
				UiLayout.drawList(taxListKey, true, false);
				return;
			}
			if (panelMode == 80) {
				drawHeader((short) 2717);
				int frameH = TipPanel.buttonHeight(8);
				int boxX = TipPanel.panelX + 5;
				int boxW = DeviceInfo.width() - 2 * TipPanel.panelX - 10;
				int boxH = TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - frameH - TipPanel.contentY - 5;
				TipPanel.drawTextButton(boxX,
						TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - frameH / 2,
						10, boxW, "", false);
				TipPanel.drawFrame(5, boxX, TipPanel.contentY + 5, boxW, boxH);
				TipPanel.drawText("\u8bf7\u8f93\u5165\u65b0\u57ce\u4e3b\u540d \uff1a",
						boxX + 5, TipPanel.contentY + 10 + 5,
						8321219, 0, 0);
				TipPanel.drawInputField(boxX + 5,
						TipPanel.contentY + 10 + 5 + 2 * Canvas2.fontHeight(),
						boxW - 20,
						Canvas2.fontHeight() + 5,
						cityNameInput[0],
						cmdHover == 0);
				UiLayout.drawList(homeDownListKey, true, false);
				return;
			}
			if (panelMode == 53) {
				TipPanel.drawFrame(4,
						UiLayout.bounds(garrisonListKey)[0] - 5,
						UiLayout.bounds(garrisonListKey)[1] - 5,
						UiLayout.bounds(garrisonListKey)[2] + 10,
						UiLayout.bounds(garrisonListKey)[3] + 10);
				UiLayout.draw(garrisonListKey, true);
				return;
			}
			if (panelMode == 21) {
				CityScreen.render();
				return;
			}
			if (panelMode == 24) {
				BuildMenu.drawState();
				return;
			}
			if (panelMode == 2) {
				ActionSender.draw();
				return;
			}
			if (panelMode == 63) {
				BuildMenu.drawState();
				return;
			}
			if (panelMode == 22) {
				CityScreen.render();
				return;
			}
			if (panelMode == 64) {
				ActionSender.draw();
				return;
			}
			return;
		}
		drawHeader((short) 3498);
		int listX = TipPanel.panelX + 5;
		int listY = TipPanel.panelY + 10 + Background.height(2933, 0);
		int listH = TipPanel.panelY + TipPanel.panelHeight - 2 - Canvas2.fontHeight() - 10 - listY;
		// The scroll offset shifts the text up, while the clip stays at listY + 5.
		short scrollShift = ScrollBar.bounds(citySayKey)[5];
		TipPanel.drawFrame(5, listX, listY,
				DeviceInfo.width() - 10 - 2 * TipPanel.panelX,
				listH);
		ScrollBar.drawScrollBar(citySayKey,
				listX + DeviceInfo.width() - 10 - 2 * TipPanel.panelX - 8,
				listY + 2, listH - 4);
		TipPanel.drawClippedText(citySayText,
				listX + 5, listY + 2 - scrollShift,
				listX + 5, listY + 5,
				DeviceInfo.width() - 10 - 2 * TipPanel.panelX - 10,
				listH - 4);
		TipPanel.drawButton(dialogBackRect[0], dialogBackRect[1], 8, dialogBackRect[2], 2547,
				bagTab == 0);
	}

	private static void setPage2(int pageIndex) {
		int hdrH = Background.height(2784, 0);
		int frameH = TipPanel.buttonHeight(8);
		pageIndex2 = pageIndex;
		int start = 0;
		int count;
		// Only the last page can be short. With 23 cities and pageSize 10, page index 2 gets 23 %
		// 10 = 3 rows, and the others get 10.
		if (CityData.cities().length % pageSize != 0
				&& pageIndex2 + 1 == pageCount) {
			count = CityData.cities().length % pageSize;
		} else {
			count = pageSize;
		}
		SelectList.reset("citylist");
		// Row height is at least 60 px. A 16 px font gives 48 and is raised to 60, while 24 px
		// gives 72.
		if ((rowHeight2 = 3 * Canvas2.fontHeight()) < 60) {
			rowHeight2 = 60;
		}
		// Rows are added only when create returns 0. The view is reset first, so rows from a
		// previous page never remain.
		if (SelectList.create("citylist",
				new short[] {
						(short) (TipPanel.panelX + 5),
						(short) (TipPanel.contentY + hdrH + 5),
						(short) (TipPanel.panelWidth - 15),
						(short) (TipPanel.contentHeight - 15 - frameH - 10) }) == 0) {
			for (int idx = 0; idx < count; idx++) {
				SelectList.addRow("citylist", rowHeight2);
			}
		}
		SelectList.scrollTo("citylist", 0);
	}

	public static void initCityList() {
		int hdrH = Background.height(2784, 0);
		pageSize = 10;
		// pageCount is worked out while pageSize is still 10, before the clamp below. With no
		// cities this gives 0 pages instead of a modulo by zero.
		if (CityData.cities().length % pageSize == 0) {
			pageCount = CityData.cities().length / pageSize;
		} else {
			pageCount = CityData.cities().length / pageSize + 1;
		}
		// With fewer than ten cities the first page holds exactly that many rows. For example, 7
		// cities gives pageSize 7 and pageCount 1.
		if (pageSize > CityData.cities().length) {
			pageSize = CityData.cities().length;
		}
		CityData.cities();
		int btnW = 40 + 2 * unitSize;
		int frameH = TipPanel.buttonHeight(8);
		// Four equal buttons across the panel with three gaps. With width 240 and btnW 50, the gap
		// is (240 - 10 - 200) / 3 = 10, and the buttons sit at x 5, 65, 125 and 185.
		int gap = (TipPanel.panelWidth - 10 - btnW * 4) / 3;
		tabRect = new int[] {
				TipPanel.panelX + TipPanel.panelWidth - btnW - 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				btnW, frameH };
		// Slot 0. actionRectC is slot 1, actionRectB is slot 2, and tabRect is the right-aligned
		// slot 3.
		actionRectA = new short[] {
				(short) (TipPanel.panelX + 5),
				(short) (TipPanel.panelY + TipPanel.panelHeight - 2 - frameH),
				(short) btnW,
				(short) frameH };
		actionRectB = new short[] {
				(short) (TipPanel.panelX + 5 + btnW * 2 + gap * 2),
				(short) (TipPanel.panelY + TipPanel.panelHeight - 2 - frameH),
				(short) btnW,
				(short) frameH };
		actionRectC = new short[] {
				(short) (TipPanel.panelX + 5 + btnW + gap),
				(short) (TipPanel.panelY + TipPanel.panelHeight - 2 - frameH),
				(short) btnW,
				(short) frameH };
		SelectList.reset("citylist");
		if ((rowHeight2 = 3 * Canvas2.fontHeight()) < 60) {
			rowHeight2 = 60;
		}
		if (SelectList.create("citylist",
				new short[] {
						(short) (TipPanel.panelX + 5),
						(short) (TipPanel.contentY + hdrH + 5),
						(short) (TipPanel.panelWidth - 15),
						(short) (TipPanel.contentHeight - 15 - frameH - 10) }) == 0) {
			// The first page is always full, or the whole list when it is shorter. setPage2
			// rebuilds the rows for a short last page.
			for (int idx = 0; idx < pageSize; idx++) {
				SelectList.addRow("citylist", rowHeight2);
			}
		}
		SelectList.scrollTo("citylist", 0);
		activeTab2 = 0;
		selectedRow = 0;
		InputState.clearText("compage");
	}

	static void initConfirmDialog() {
		int btnW = 40 + 2 * unitSize;
		int frameH = TipPanel.buttonHeight(8);
		Background.height(2933, 0);
		// The target city is replaced only for these request states. Otherwise the previously
		// selected city stays.
		if (CityScreen.alpha == 93 || CityScreen.pendingAction2 == 9) {
			cityId = CityScreen.cityId2;
			cityName = CityScreen.cityName;
		}
		dialogBackRect = new int[] {
				TipPanel.panelX + TipPanel.panelWidth - btnW - 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				btnW, frameH };
		// Centered between the left and right button slots. With panelX 0, width 240 and btnW 50,
		// x = (55 + 185 - 50) / 2 = 95, so the button spans 95 to 145 around the center at 120.
		cancelButtonRect = new int[] {
				(TipPanel.panelX + 5 + btnW + TipPanel.panelX + TipPanel.panelWidth - btnW - 5 - btnW) / 2,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				btnW, frameH };
		bagTab = 0;
		needsRedraw = true;
	}

	public static void initExpelPanel() {
		int btnW = 40 + 2 * unitSize;
		int gap = (TipPanel.panelWidth - 10 - btnW * 4) / 3;
		if (CityScreen.alpha == 99) {
			cityId = CityScreen.cityId;
			cityName = CityScreen.cityName;
		}
		int frameH = TipPanel.buttonHeight(8);
		expelRect = new int[] {
				TipPanel.panelX + TipPanel.panelWidth - btnW - 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				btnW, frameH };
		expelConfirmRect = new int[] {
				TipPanel.panelX + 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				btnW, frameH };
		expelCancelRect = new int[] {
				TipPanel.panelX + 5 + btnW * 2 + gap * 2,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				btnW, frameH };
		expelTabRect3 = new int[] {
				TipPanel.panelX + 5 + btnW + gap,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				btnW, frameH };
		initExpelList();
		selectedRow = 0;
		// Focus starts on expelRect, the button drawn highlighted when expelTab is 1.
		expelTab = 1;
	}

	static void initExpelList() {
		// Without fief names the old list view is left in place. The row count comes from
		// expelCount, not from the array length.
		if (CityScreen.fiefNames != null) {
			int frameH = TipPanel.buttonHeight(8);
			SelectList.reset("expellist");
			if ((rowHeight2 = 3 * Canvas2.fontHeight()) < 60) {
				rowHeight2 = 60;
			}
			if (SelectList.create("expellist",
					new short[] {
							(short) (TipPanel.panelX + 5),
							(short) (TipPanel.contentY + 5),
							(short) (TipPanel.panelWidth - 15),
							(short) (TipPanel.contentHeight - 15 - frameH - 15) }) == 0) {
				for (int idx = 0; idx < expelCount; idx++) {
					SelectList.addRow("expellist", rowHeight2);
				}
			}
			SelectList.scrollTo("expellist", 0);
		}
	}

	private static void drawExpelPanel() {
		drawHeader((short) 2727);
		int frameH = TipPanel.buttonHeight(8);
		int boxW = DeviceInfo.width() - 2 * TipPanel.panelX - 20;
		boolean empty;
		// A null fiefData selects the pending message when the list is empty.
		if (CityScreen.fiefIds == null) {
			empty = true;
		} else {
			empty = false;
		}
		expelBusy = empty;
		int boxX = TipPanel.panelX + 10;
		int rowH = rowHeight2;
		int panelH = TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - frameH - TipPanel.contentY - 5;
		if (SelectList.rowCount("expellist") <= 0) {
			TipPanel.drawTextButton(boxX,
					TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - frameH / 2,
					10, boxW, "", false);
			TipPanel.drawFrame(5, boxX - 5, TipPanel.contentY + 5,
					DeviceInfo.width() - 2 * TipPanel.panelX - 10,
					panelH);
			TipPanel.drawText(
					empty
							? "\u6570\u636e\u8bf7\u6c42\u4e2d......"
							: "\u57ce\u6c60\u7684\u5c01\u5730\u5217\u8868\u4e3a\u7a7a",
					boxX, TipPanel.contentY + 10,
					13421772, 0, 0);
		} else {
			TipPanel.drawLabel(CityScreen.cityY + "/" + CityScreen.cityX,
					expelTabRect3[0], expelRect[1], 0, 65280);
			int listW = SelectList.bounds("expellist")[2] - 10;
			int listY = TipPanel.contentY + 10 - SelectList.bounds("expellist")[4];
			TipPanel.drawTextButton(boxX,
					TipPanel.contentY + 15 + 5 + SelectList.bounds("expellist")[3],
					10, listW, "", false);
			SelectList.drawScrollBar("expellist",
					TipPanel.panelX + TipPanel.panelWidth - 10,
					TipPanel.contentY + 5,
					SelectList.bounds("expellist")[3]);
			int[] clip = Canvas2.getClip();
			Canvas2.setClip(boxX - 5, TipPanel.contentY + 5, listW,
					SelectList.bounds("expellist")[3]);
			for (int row = 0; row < SelectList.rowCount("expellist"); row++) {
				int rowPos;
				// only rows inside the visible area are drawn
				if ((rowPos = SelectList.rowPosition("expellist", row))
						- SelectList.bounds("expellist")[4] < SelectList.bounds("expellist")[3]) {
					if ((rowPos - SelectList.bounds("expellist")[4]
							+ SelectList.bounds("expellist")[5] / SelectList.rowCount("expellist")
							- 3) > 0) {
						TipPanel.drawFrame(5, boxX - 5, listY - 5 + rowPos, listW, rowH);
						if (selectedRow == row && expelTab == 0) {
							TipPanel.drawFrame(3, boxX - 7, listY - 8 + rowPos,
									listW + 4, rowH + 6);
						}
						int cellH = rowH;
						int cellY = listY - 5 + rowPos;
						int cellX = boxX;
						int slot = row;
						int highlight = expelTab == 0 && counter == slot ? 1 : 0;
						// Row contents are skipped while counter is -1, which leaves only the
						// empty row frames.
						if (counter != -1) {
							short cellIcon;
							int iconH = Background.height(
									cellIcon = TipPanel.levelIcon(Ranks.forLevel(0, CityScreen.fiefLevels[slot]), 0),
									0);
							int iconW = Background.width(cellIcon, 0);
							Background.draw(cellIcon, cellX, cellY + (cellH - iconH) / 2, 0);
							cellX += 5;
							TipPanel.drawLabel(
									CityScreen.fiefNames[slot] + "(" + CityScreen.fiefLevels[slot] + "\u7ea7)",
									cellX + iconW + unitSize,
									cellY + (cellH - iconH) / 2,
									0,
									highlight != 0 ? 8321219 : 8421504);
							TipPanel.drawLabel(
									"\u541b\u4e3b\uff1a" + CityScreen.fiefOwners[slot],
									cellX + iconW + unitSize,
									cellY + (cellH - iconH) / 2 + Canvas2.fontHeight(),
									0,
									highlight != 0 ? 3381657 : 8421504);
						}
					}
				}
			}
			Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		TipPanel.drawButton(expelRect[0], expelRect[1], 8, expelRect[2], 2547,
				expelTab == 1);
		TipPanel.drawButton(expelConfirmRect[0], expelConfirmRect[1], 8,
				expelConfirmRect[2], 2612, expelTab == 2);
		TipPanel.drawButton(expelCancelRect[0], expelCancelRect[1], 8,
				expelCancelRect[2], 2617, expelTab == 3);
	}

	public static void initDialogButtons() {
		if (eventType == 43) {
			cityId = CityScreen.cityId;
			cityName = CityScreen.cityName;
		}
		// Called in every case, so the selection in CityScreen follows cityId even when eventType is not
		// 43.
		CityScreen.setTimestamp(cityId);
		int leftW = 40 + 2 * unitSize;
		int rightW = 40 + 2 * unitSize;
		int frameH = TipPanel.buttonHeight(8);
		secondaryRect = new int[] {
				TipPanel.panelX + 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				leftW, frameH };
		confirmRect = new int[] {
				TipPanel.panelX + TipPanel.panelWidth - rightW - 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH,
				rightW, frameH };
	}

	public static void initGarrisonPanel() {
		if (CityScreen.alpha == 96) {
			cityId = CityScreen.cityId;
			cityName = CityScreen.cityName;
		}
		int btnW = 40 + 2 * unitSize;
		int wideW = 80 + 2 * unitSize;
		int titleH = Background.height(2468, 0);
		int frameH = TipPanel.buttonHeight(8);
		buildTabBounds = new int[] {
				TipPanel.panelX + TipPanel.panelWidth - btnW - 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - 5, btnW, frameH };
		garrisonRect1 = new int[] {
				TipPanel.panelX + 5,
				TipPanel.panelY + TipPanel.panelHeight - 2 - frameH - 5, wideW, frameH };
		garrisonRect2 = new int[] {
				TipPanel.panelX + TipPanel.panelWidth - btnW - 5,
				TipPanel.contentY + 5 + 5 + titleH + 5,
				btnW, frameH };
		initGarrisonList();
	}

	private static void initGarrisonList() {
		int titleH = Background.height(2468, 0);
		// Without entries the list, selectedRow and activeTab all keep their previous values.
		if (BuildMenu.fiefIds != null) {
			int frameH = TipPanel.buttonHeight(8);
			if ((rowHeight2 = 3 * Canvas2.fontHeight()) < 60) {
				rowHeight2 = 60;
			}
			// The list starts below two title heights plus 50 px of header, and its height shrinks
			// by the same kind of space, leaving room for garrisonRect2 above it.
			short[] listRect = {
					(short) (TipPanel.panelX + 5),
					(short) (TipPanel.contentY + titleH * 2 + 20 + 25 + 5),
					(short) (TipPanel.panelWidth - 15),
					(short) (TipPanel.contentHeight - 15 - frameH - 10 - 25 - titleH * 3) };
			SelectList.reset("garrisonlist");
			SelectList.create("garrisonlist", listRect);
			for (int idx = 0; idx < BuildMenu.fiefIds.length; idx++) {
				SelectList.addRow("garrisonlist", rowHeight2);
			}
			SelectList.scrollTo("garrisonlist", 0);
			selectedRow = 0;
			activeTab = 0;
		}
	}
	private static int margin = TipPanel.getFrameWidth(8);
	private static short[] helpCmdPositions = { 2734, 2723, 2721, 2729, 2725, 2713, 3280, 2716, 2724 };
	private static int[] cmdBounds;
	private static int[] cmd1Bounds;
	private static final short[] cmdIconIds = { 2547, 2570 };
	private static int generalTroops;
	private static int completedCount = 0;
	private static int[] listBounds3;

	// -------------------- Garrison panel --------------------

	private static void drawGarrisonPanel() {
		// While fiefIds is null the list is treated as still loading. The empty frame then shows
		// "请求中" instead of the rows.
		if (BuildMenu.fiefIds == null)
			loading = true;
		else
			loading = false;
		long selectedCity = cityId;
		drawHeader((short) 3282);
		int titleW = Background.getImageHeight(3491, 0);
		int titleH = Background.getImageHeight(2468, 0);
		Background.drawImage(3491, TipPanel.dialogX + 5,
				TipPanel.contentY
						+ (titleH + 5 + 5 + 5 - titleW) / 2,
				0);
		TipPanel.drawTab(buildTabBounds[0], buildTabBounds[1], 8,
				buildTabBounds[2], 2547, activeTab == 3);
		TipPanel.drawTab(garrisonRect1[0], garrisonRect1[1],
				8, garrisonRect1[2], 3279, activeTab == 2);
		TipPanel.drawTab(garrisonRect2[0],
				garrisonRect2[1], 8, garrisonRect2[2], 3281, activeTab == 0);
		int fieldW = 40 + 2 * unitSize;
		int listX = TipPanel.dialogX + 10;
		int listW = 0;
		int frameX = 0;
		int ownerIdx = 0;
		int ownerLevel = 0;
		// For packet type 96 the rank is read for the packet's id. Otherwise it is read for the
		// selected city.
		if (CityScreen.alpha == 96)
			ownerLevel = CityData.getRank(CityScreen.cityId);
		else
			ownerLevel = CityData.getRank(selectedCity);
		// A rank of -1 shows the fetching text. Any negative rank is clamped to 0 so it can index
		// rankNames, which has 9 entries, so ranks above 8 would fall outside it.
		if (ownerLevel < 0)
			ownerIdx = 0;
		else
			ownerIdx = ownerLevel;
		TipPanel.drawFrame(5, listX - 5,
						TipPanel.contentY
										+ 5 + titleH + 5 + 5,
						DeviceInfo.getWidth() - 2*TipPanel.dialogX - 15
								- fieldW, 25);
		TipPanel
						.drawText(
										ownerLevel == -1 ? "权限获取中..." : rankNames[ownerIdx],
										listX,
										TipPanel.contentY
														+ 5 + 5 + titleH + 5,
										8321219, 0, 0);
		Background.drawImage(2482, TipPanel.dialogX + 5, TipPanel.contentY + titleH + 5 + 5 + 5 + 25 + 5,
				0);
		if (SelectList.getCount("garrisonlist") != 0
				&& !loading) {
			listW = SelectList.getBounds("garrisonlist")[2] - 10;
			frameX = rowHeight2;
			int listBottom = TipPanel.contentY + titleH * 2 + 25 + 10 + SelectList.getBounds("garrisonlist")[3];
			int listTop = TipPanel.contentY + 10 + titleH * 2 + 20 + 25 - SelectList.getBounds("garrisonlist")[4];
			SelectList.drawScrollBar("garrisonlist", TipPanel.dialogX + TipPanel.dialogWidth - 10, TipPanel.contentY + titleH + 5 + 5 + 5 + 25 + 5 + titleH + 5,
							listBottom - 5 - (TipPanel.contentY + titleH + 5 + 5 + 5 + 25 + 5)
									- titleH);
			TipPanel.drawDivider(listX, TipPanel.contentY + titleH * 2 + 25 + 10
							+ SelectList.getBounds("garrisonlist")[3] + 3
							+ titleH, 10, listW, "", false);
			// The list clip is temporary. The saved clip is restored after the rows so later
			// drawing is not cut off.
			int[] clipBackup = Canvas2.getClip();
			Canvas2.setClip(listX - 5, TipPanel.contentY + titleH * 2 + 20 + 25 + 5, listW, SelectList.getBounds("garrisonlist")[3]);
			for (int i = 0; i < SelectList.getCount("garrisonlist"); i++) {
				int itemY = 0;
				itemY = SelectList.getItemY("garrisonlist", i);
				// Rows starting at or below the visible height are skipped. Rows scrolled above
				// the top are still drawn and only hidden by the clip.
				if (itemY - SelectList.getBounds("garrisonlist")[4] >= SelectList.getBounds("garrisonlist")[3]
								|| itemY - SelectList.getBounds("garrisonlist")[4] > SelectList.getBounds("garrisonlist")[3])
					continue;
				TipPanel.drawFrame(5, listX - 5, listTop - 5 + itemY, listW, frameX);
				if (selectedRow == i && activeTab == 1)
					TipPanel.drawFrame(3, listX - 7, listTop - 8 + itemY,
									listW + 4, frameX + 6);
				int y = listTop - 5 + itemY;
				int x = listX;
				int idx = i;
				boolean selected = (activeTab == 1)
						&& garrisonIndex == idx;
				// The BuildMenu arrays are read as parallel arrays by row index. Each must hold at
				// least as many entries as "garrisonlist" has rows.
				short image = TipPanel.pickImage(BuildMenu.cityLevels[idx], 0);
				int imageHeight = Background.getImageHeight(image, 0);
				int imageWidth = Background.getImageWidth(image, 0);
				Background
						.drawImage(image,
										x,
										y
														+ (frameX - imageHeight)
														/ 2, 0);
				x += 5;
				TipPanel.drawString(BuildMenu.fiefNames[idx]
								+ "(" + BuildMenu.bufferA[idx] + "级"
								+ ItemTable.formatCount(
												(int) BuildMenu.fiefIds[idx])
								+ "将)",
								x + imageWidth + unitSize, y, 0,
								selected ? 8321219 : 8421504);
				TipPanel.drawString(
								TroopTypes.getName(BuildMenu.bufferB[idx])
										+ ":" + BuildMenu.fiefCounts[idx]
										+ "",
								x + imageWidth + unitSize, y + Canvas2.getFontHeight(),
								0, selected ? 16777215 : 8421504);
				TipPanel.drawString("君主: ", x + imageWidth
								+ unitSize, y + 2 * Canvas2.getFontHeight(),
								0, selected ? 3381657 : 8421504);
				TipPanel.drawString(
								BuildMenu.cityLabels[idx],
								x + imageWidth
										+ unitSize + Canvas2.stringWidth("君主:"),
								y + 2 * Canvas2.getFontHeight(), 0,
								selected ? 16777215 : 8421504);
			}
			Canvas2.setClip(clipBackup[0], clipBackup[1], clipBackup[2], clipBackup[3]);
		} else {
			TipPanel.drawFrame(5,
							listX - 5,
							TipPanel.contentY + titleH * 2
											+ 20 + 25 + 5,
							DeviceInfo.getWidth() - 2*TipPanel.dialogX - 15,
							TipPanel.footerY - 15 - margin - 10 - 25 - titleH * 3
							);
			TipPanel.drawText(loading ? "请求中" : "列表为空",
							listX,
							TipPanel.contentY + titleH * 2
											+ 20 + 25 + 10, 13421772, 0, 0);
		}
	}

	private static void initHelpCommands() {
		// The buttons are half the dialog's inner width, truncated to short.
		contentWidth = (short) ((DeviceInfo.getWidth() - 2*TipPanel.dialogX) / 2);
		int lineH = TipPanel.getFrameWidth(0);
		int startY = DeviceInfo.getHeight() / 6;
		UiLayout.setEnabled(taxListKey, true);
		UiLayout.create(taxListKey);
		int length = helpCmdPositions.length;
		for (int i = 0; i < length; i++) {
			String name = "helpCmd1" + i;
			// Only buttons 6 and 7 carry a text label. The rest show their image alone. Names run
			// "helpCmd10" to "helpCmd18", and rows are spaced one frame height apart from a sixth
			// of the screen height down.
			if (i == 7)
				UiLayout.createButton(name, 8,
						helpCmdPositions[i],
						helpCmdPositions[i], "丞相",
						contentWidth);
			else if (i == 6)
				UiLayout.createButton(name, 8,
						helpCmdPositions[i],
						helpCmdPositions[i], "大都督",
						contentWidth);
			else
				UiLayout.createButton(name, 8,
								helpCmdPositions[i],
								helpCmdPositions[i], null,
								contentWidth);
			UiLayout.addButton(taxListKey, name, (DeviceInfo.getWidth() - contentWidth) / 2, startY+i*lineH);
		}
	}

	public static void layoutCommandButtons() {
		// A type 94 packet retargets the panel to the packet's city before the buttons are laid
		// out.
		if (CityScreen.alpha == 94) {
			cityId = CityScreen.cityId;
			cityName = CityScreen.cityName;
		}
		int fieldW = 40 + 2 * unitSize;
		int btnH = TipPanel.getFrameWidth(8);
		int innerWidth = DeviceInfo.getWidth() - 2*TipPanel.dialogX - 10;
		// cmd1 sits at the left edge and cmd at the right edge. Both sit 2 pixels above the dialog
		// bottom.
		cmd1Bounds = new int[] {
				TipPanel.dialogX + 5,
				TipPanel.dialogY
						+ TipPanel.dialogHeight - 2 - btnH,
				fieldW, btnH };
		cmdBounds = new int[] {
				TipPanel.dialogX + innerWidth + 5 - fieldW,
				TipPanel.dialogY
						+ TipPanel.dialogHeight - 2 - btnH,
				fieldW, btnH };
		UiLayout.create(homeDownListKey);
		int inputWidth = TipPanel.dialogWidth - 10;
		int inputHeight = 2 * Canvas2.getFontHeight() + 5;
		UiLayout.createInput(inputKeys[0], inputWidth, inputHeight);
		UiLayout.addButton(homeDownListKey, inputKeys[0],
				TipPanel.dialogX, TipPanel.contentY + 10 + 5 + 2
						* Canvas2.getFontHeight());
		UiLayout.createButton(
				"cmd",
				8,
				cmdIconIds[0],
				cmdIconIds[0],
				null,
				cmdBounds[2]);
		UiLayout.addButton(homeDownListKey, "cmd",
				cmdBounds[0], cmdBounds[1]);
		UiLayout.createButton(
				"cmd1",
				8,
				cmdIconIds[1],
				cmdIconIds[1],
				null,
				cmd1Bounds[2]);
		UiLayout.addButton(homeDownListKey, "cmd1",
				cmd1Bounds[0], cmd1Bounds[1]);
		// The hover starts on the first button after each layout.
		cmdHover = 0;
	}

	// -------------------- Trends overview --------------------

	private static void applyTrendsMode() {
		int trendIdx;
		// Trend row n selects menuCode 2n and the matching list mode, so row 3 gives code 6.
		// Indexes outside 0 to 6 leave the mode unchanged.
		if ((trendIdx = SelectList.getSelectedIndex("trends")) == 0) {
			mode2 = 4;
			menuCode = 0;
			setupListMode(0);
			needsRedraw = true;
			return;
		} else if (trendIdx == 1) {
			mode2 = 4;
			menuCode = 2;
			setupListMode(2);
			needsRedraw = true;
			return;
		} else if (trendIdx == 2) {
			mode2 = 4;
			menuCode = 4;
			setupListMode(4);
			needsRedraw = true;
			return;
		} else if (trendIdx == 3) {
			mode2 = 4;
			menuCode = 6;
			setupListMode(6);
			needsRedraw = true;
			return;
		} else if (trendIdx == 4) {
			mode2 = 4;
			menuCode = 8;
			setupListMode(8);
			needsRedraw = true;
			return;
		}else if (trendIdx == 5) {
			mode2 = 4;
			menuCode = 10;
			setupListMode(10);
			needsRedraw = true;
			return;
		}else if (trendIdx == 6) {
			mode2 = 4;
			menuCode = 12;
			setupListMode(12);
			needsRedraw = true;
		}
	}

	private static void drawTrends() {
		SelectList.drawScrollBar("trends", listBounds[0]
						+ listBounds[2] - 5,
				listBounds[1],
				listBounds[3]);
		int[] clipBackup = Canvas2.getClip();
		Canvas2.setClip(listBounds[0],
				listBounds[1],
				listBounds[2],
				listBounds[3]);
		short left = listBounds[0];
		short top = listBounds[1];
		int labelWidth = listBounds[2] - 10 - (40 + 2 * unitSize);
		// Row height is the average row height minus a 3 pixel gap. The "trends" list must not be
		// empty, or this divides by zero.
		int rowH = SelectList.getBounds("trends")[5]
				/ SelectList.getCount("trends") - 3;
		short scrollTop = SelectList.getBounds("trends")[4];
		int trendIdx = SelectList.getSelectedIndex("trends");
		completedCount = 0;
		int sumA = 0;
		int sumB = 0;
		int sumC = 0;
		int sumD = 0;
		int sumE = 0;
		int sumF = 0;
		archiveCount = 0;
		troopCount = 0;
		long[] ids = Fief.getCityIdList();
		troopCount = 0;
		// Negative ids are skipped. The research counts are not per city, so they are assigned
		// rather than summed.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] >= 0) {
				int cityIdx = Fief.indexOf(ids[i]);
				sumA += Fief.getBuildQueueUsed(cityIdx);
				sumB += Fief.getBuildQueueSize(cityIdx);
				sumC += Fief.getRecruitQueueUsed(cityIdx);
				sumD += Fief.getRecruitQueueSize(cityIdx);
				completedCount = TechTable.getResearchQueueUsed();
				archiveCount = TechTable.getResearchQueueSize();
				int[] counts = Fief.getWounded(cityIdx);
				for (int j = 0; j < counts.length; j++)
					sumE += counts[j];
				int[] troops = Fief.getTroops()[cityIdx];
				for (int j = 0; j < troops.length; j++)
					troopCount += troops[j];
			}
		}
		// Soldiers led by generals in list 0 are kept apart and later added to the city troops for
		// the strength line.
		for (int i = 0; i < ItemTable.getList(0).length; i++)
			sumF += ItemTable.getSoldierCount(ItemTable.getList(0)[i]);
		generalTroops = sumF;
		// labels and values line up by row. The "trends" list must not have more than 7 rows.
		String[] labels = { "建筑队列：", "征兵队列：",
				"研究队列：", "将领：", "俘虏：", "兵力：", "伤兵：" };
		String[] values = {
				new StringBuffer().append(sumA).append("/").append(sumB)
						.toString(),
				new StringBuffer().append(sumC).append("/").append(sumD)
						.toString(),
				new StringBuffer().append(completedCount).append("/")
						.append(archiveCount).toString(),
				new StringBuffer().append(ItemTable.getList(0).length)
						.append("/").append(SaveRecord.getGeneralLimit()).toString(),
				new StringBuffer().append("").append(ItemTable.getList(1).length)
						.append("/").append(SaveRecord.getGeneralLimit()).toString(),
				new StringBuffer().append("").append(troopCount + generalTroops).toString(),
				new StringBuffer().append("").append(sumE).toString() };
		for (int i = 0; i < SelectList.getCount("trends"); i++) {
			int offset = 0;
			offset = SelectList.getItemY("trends", i);
			// Rows lying wholly below or wholly above the visible window are not drawn.
			if (offset - scrollTop > listBounds[3]
							|| offset - scrollTop + rowH <= 0)
				continue;
			TipPanel.drawFrame(5,
							left,
							top + offset - scrollTop,
							labelWidth, rowH);
			// The highlight only shows while page 0 has focus.
			boolean hlActive = pageIndex == 0 && trendIdx == i;
			TipPanel
					.drawString(labels[i],
							left
									+ 5,
							top + offset - scrollTop
									+ (rowH - lineHeight) / 2, 0,
							hlActive ? 16383799 : 8321219);
			TipPanel
					.drawString(values[i], left
							+ 5
							+ Canvas2.stringWidth(labels[i]), top
							+ offset - scrollTop
							+ (rowH - lineHeight) / 2, 0,
							hlActive ? 16383799 : 8321219);
		}
		UiLayout.drawButtons("trends", pageIndex == 0, false);
		Canvas2.setClip(clipBackup[0], clipBackup[1], clipBackup[2], clipBackup[3]);
	}

	// -------------------- Tab command handling --------------------

	private static void applySelectedCity() {
		// With a single own city the first id is opened. Otherwise the hovered row is opened. In
		// both cases cityIds comes from setupListMode. Codes 16, 14, 18, 24 and 26 pick tabs 2, 1,
		// 5, 3 and 4. Other codes keep the current tab but still switch state.
		if (Fief.getOwnCityIds().length == 1) {
			BuildMenu.reset();
			BuildMenu.setCityId(cityIds[0]);
			if (menuCode == 16)
				BuildMenu.setTab(2);
			else if (menuCode == 14 || menuCode == 22)
				BuildMenu.setTab(1);
			else if (menuCode == 18 || menuCode == 22)
				BuildMenu.setTab(5);
			else if (menuCode==24)
				BuildMenu.setTab(3);
			else if (menuCode==26)
				BuildMenu.setTab(4);
			GameState.setState(12);
			return;
		} else {
			BuildMenu.reset();
			BuildMenu.setCityId(cityIds[hoverIndex2]);
			if (menuCode == 16)
				BuildMenu.setTab(2);
			else if (menuCode == 14)
				BuildMenu.setTab(1);
			else if (menuCode == 18)
				BuildMenu.setTab(5);
			else if(menuCode==24)
				BuildMenu.setTab(3);
			else if(menuCode==26)
				BuildMenu.setTab(4);
			GameState.setState(12);
		}
	}

	// -------------------- List mode --------------------

	private static void setupListMode(int mode) {
		int unused = 0;
		int btnH = Background.getImageHeight(2470, 0);
		buildSlots = 0;
		buildCount = 0;
		recruitCount = 0;
		recruitSoldiers = 0;
		researchCount = 0;
		researchPoints = 0;
		garrisonCityCount = 0;
		cityCount = 0;
		// The city ids are refreshed here. Only the counters for the given mode are accumulated.
		// Modes 10 and 12 gather no totals.
		int length = (cityIds = Fief.getOwnCityIds()).length;
		leadCount = 0;
		unitSlotsA = 0;
		for (int i = 0; i < length; i++) {
			int cityIdx = Fief.indexOf(cityIds[i]);
			if (mode == 0) {
				buildCount += Fief.getBuildingCount(cityIdx);
				buildSlots += Fief.getBuildQueueSize(cityIdx);
			} else if (mode == 2) {
				recruitCount += Fief.getRecruitQueueUsed(cityIdx);
				recruitSoldiers += Fief.getRecruitQueueSize(cityIdx);
			} else if (mode == 4) {
				researchCount += TechTable.getResearchQueueUsed();
				researchPoints += TechTable.getResearchQueueSize();
			}else if(mode==10||mode==12){
			} else if (mode == 8)
				garrisonCityCount += ItemTable.getList(1).length;
			else if (mode == 6)
				cityCount += ItemTable.getList(0).length;
		}
		int panelW = 40 + 2 * unitSize;
		int btnSize = TipPanel.getFrameWidth(8);
		listBounds3 = new int[] {
				TipPanel.dialogX
						+ TipPanel.dialogWidth
						- panelW - 5,
				TipPanel.dialogY
						+ TipPanel.dialogHeight - 2 - btnSize,
				panelW, btnSize };
		SelectList.clear(buildListKey);
		// Rows are three text lines tall, but never less than 60. A font height of 16 gives 60,
		// and 24 gives 72.
		int z = 3 * Canvas2.getFontHeight();
		if (z < 60)
			rowHeight2 = 60;
		else
			rowHeight2 = z;
		// The list bounds are stored as shorts, so each value must fit in 16 bits.
		short[] bounds = {
				(short) (TipPanel.dialogX + 5),
				(short) (TipPanel.contentY + btnH + 5
								+ 5),
				(short) (TipPanel.dialogWidth - 15),
				(short) (TipPanel.footerY
								- 15
								- btnSize
								- btnH
								- 15) };
		// Rows and the level and troop totals are only built when init returns 0.
		if (SelectList.init(buildListKey, bounds) == 0) {
			for (int i = 0; i < length; i++) {
				SelectList.addItem(buildListKey, rowHeight2);
				int cityIdx = Fief.indexOf(cityIds[i]);
				int[] levels = Fief.getLevels()[cityIdx];
				int[] troops = Fief.getTroops()[cityIdx];
				int sumLevels = 0;
				int sumTroops = 0;
				for (int j = 0; j < levels.length; j++)
					sumLevels += levels[j];
				for (int j = 0; j < troops.length; j++)
					sumTroops += troops[j];
				leadCount += sumTroops;
				unitSlotsA += sumLevels;
			}
		}
		// Every rebuild starts on the first row with the list focused.
		SelectList.select(buildListKey, 0);
		selectedRow = 0;
		dragState = 0;
	}

	private static int handleListInput(int mode) {
		int ret = 0;
		int state;
		// Keys are only read while the panel state is 0. State 2 goes straight to the confirm step
		// below.
		if ((state = TipPanel.getState()) == 0) {
			if (InputState.isPressedIn(
							1,
							listBounds3[0],
							listBounds3[1],
							listBounds3[2],
							listBounds3[3])
					|| InputState.isPressed(262144)) {
				// Touching the button area or key 262144 moves focus from the list to the button.
				dragState = 1;
				TipPanel.markActive();
				InputState.clear();
			}
			if (dragState != 0) {
				if (InputState.isPressed(1)) {
					if (dragState == 1) {
						dragState = 0;
						InputState.clear();
					} else if (dragState == 0) {
						dragState = 1;
						InputState.clear();
					}
				} else if (InputState.isPressed(65536)) {
					ret = 1;
					InputState.clear();
				} else if (InputState.isPressed(2)) {
					if (dragState == 0)
						dragState = 1;
					else if (dragState == 1)
						dragState = 0;
					InputState.clear();
				}
			}
			// 10000 and above carries a confirmed row, -100 and below a picked row
			selectedRow = SelectList.handleInput(
							buildListKey, 3);
			hoverIndex2 = SelectList.getSelectedIndex(
							buildListKey);
			if (SelectList.getCount(buildListKey) != 0) {
				// A confirmed row comes back offset by 10000. For example, 10003 confirms row 3.
				if (selectedRow >= 10000) {
					selectedRow -= 10000;
					dragState = 0;
					ret = 1;
				} else if (selectedRow == SelectList.getCount(buildListKey)) {
					if ((selectedRow = SelectList
									.getCount(buildListKey) - 1) == SelectList
									.getCount(buildListKey) - 1)
						dragState = 1;
				} else if (selectedRow == -1)
					selectedRow = 0;
				else if (selectedRow <= -100) {
					// A picked row comes back as -100 minus the row. For example, -103 picks row
					// 3.
					selectedRow = -selectedRow - 100;
					dragState = 0;
				}
			} else if (dragState == 0)
				dragState = 1;
		}
		// A confirm while the button has focus is consumed and returns 0. Every other path returns
		// -1.
		if (ret != 0 || state == 2) {
			if (dragState == 1) {
				InputState.clear();
				return 0;
			} else if (dragState == 0) {
				if (mode == 0)
					menuCode = 14;
				else {
					if (mode == 6){
						menuCode = 16;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if(mode==8){
						menuCode = 18;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if(mode==10){
						menuCode=24;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if(mode==12){
						menuCode=26;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if (mode == 4) {
						// In mode 4, a city with a current research whose state is not 2 opens
						// that research directly as menuCode 28. Otherwise it falls through to
						// menuCode 14.
						if (Fief
										.getCurrentResearch(
						Fief
										.indexOf(cityIds[hoverIndex2]))!= -1L
						&& Fief
										.getResearchState(
														Fief
																		.indexOf(cityIds[hoverIndex2]),
														Fief
																		.indexOfResearch(
																						Fief
										.getCurrentResearch(
						Fief
										.indexOf(cityIds[hoverIndex2])))) != 2) {
							menuCode = 28;
							BuildMenu.setCityId(cityIds[hoverIndex2]);
							BuildMenu.buildSelection = Fief
							.indexOfResearch(
							Fief
							.getCurrentResearch(
							Fief
							.indexOf(cityIds[hoverIndex2])));
							BuildMenu.reset2();
							return -1;
						}
					} else if (mode != 2)
						return -1;
					menuCode = 14;
					BuildMenu.setListType(0, 0);
				}
			}
		}
		return -1;
	}

    /**
     * Static-only panel that draws a per-mode list of city cards and a role status list. All of its
     * state lives in static fields, so it is shared by every caller.
     */
    private static int focusIndex;
    static int tickCount;

    /**
     * Draws the header for the given mode, then the scroll bar, the slider and the visible city
     * cards. A mode other than 0, 2, 4, 6, 8, 10 or 12 gets no header but still gets the list.
     */
    private static void drawModeButtons(int mode) {
        int spacing = TipPanel.digitWidth(5);
        int iconSize = TipPanel.digitHeight(5);
        int titleWidth = Background.width(2726, 0);
        int titleHeight = Background.height(2726, 0);
        int rowY = TipPanel.barHeight(9);
        if (mode == 0) {
            drawHeaderText("");
            Background.draw(2470, TipPanel.left + 5, TipPanel.top + 5, 0);
            // The header group is centred: its width is the title width + 10 + 5 digit widths.
            // With width 240, title 60 and spacing 8, the group is 110 wide, so it starts at left
            // + (240 - 110) / 2 + 5 = left + 70.
            Background.draw(2726, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + 5,
                    TipPanel.titleY + (rowY - titleHeight) / 2, 0);
            // Numbers sit in fixed digit-width slots after the title. Here one slot is for
            // pageIndex, one for symbol 11 and one for buildSlots. A number wider than its slot
            // runs under the next symbol.
            TipPanel.drawSymbol(14, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 - spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            TipPanel.drawNumber(5, buildCount, -1, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(11, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            TipPanel.drawNumber(5, buildSlots, -1, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 2 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(15, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 3 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
        } else if (mode == 2) {
            drawHeaderText("");
            Background.draw(2473, TipPanel.left + 5, TipPanel.top + 5, 0);
            Background.draw(2735, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + 5,
                    TipPanel.titleY + (rowY - titleHeight) / 2, 0);
            TipPanel.drawSymbol(14, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 - spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            // Modes 2 and 6 give each number two slots: symbol 11 at +2 spacing, the second number
            // at +3 and the closing symbol at +5.
            TipPanel.drawNumber(5, recruitCount, -1, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(11, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 2 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            TipPanel.drawNumber(5, recruitSoldiers, -1, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 3 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(15, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 5 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
        } else if (mode == 4) {
            drawHeaderText("");
            Background.draw(2472, TipPanel.left + 5, TipPanel.top + 5, 0);
            Background.draw(2733, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + 5,
                    TipPanel.titleY + (rowY - titleHeight) / 2, 0);
            TipPanel.drawSymbol(14, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 - spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            TipPanel.drawNumber(5, archiveCount, -1, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(15, 5, TipPanel.left + (TipPanel.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
        } else if (mode == 10) {
            drawHeaderText("");
            int tabWidth = Background.width(2737, 0);
            int tabHeight = Background.height(2737, 0);
            Background.draw(2466, TipPanel.left + 5, TipPanel.top + 5, 0);
            Background.draw(2737, TipPanel.left + (TipPanel.width - (tabWidth + 10 + spacing * 5)) / 2 + 5,
                    TipPanel.titleY + (rowY - tabHeight) / 2, 0);
            TipPanel.drawSymbol(14, 5, TipPanel.left + (TipPanel.width - (tabWidth + 10 + spacing * 5)) / 2 + tabWidth + 10 - spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            // Unlike the fixed-slot modes, this uses the width returned by drawNumber, so the
            // closing symbol follows the number whatever its digit count.
            int controlWidth = TipPanel.drawNumber(5, leadCount + generalTroops, -1, TipPanel.left + (TipPanel.width - (tabWidth + 10 + spacing * 5)) / 2 + tabWidth + 10 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(15, 5, TipPanel.left + (TipPanel.width - (tabWidth + 10 + spacing * 5)) / 2 + tabWidth + 10 + controlWidth + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
        } else if (mode == 6) {
            int avgWidth = Background.width(2838, 0);
            int avgHeight = Background.height(2838, 0);
            drawHeaderText("");
            Background.draw(2476, TipPanel.left + 5, TipPanel.top + 5, 0);
            Background.draw(2838, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + 5,
                    TipPanel.titleY + (rowY - avgHeight) / 2, 0);
            TipPanel.drawSymbol(14, 5, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 - spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            TipPanel.drawNumber(5, ItemTable.byType(0).length, -1, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(11, 5, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + spacing * 2 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            TipPanel.drawNumber(5, ItemTable.capacity(), -1, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + spacing * 3 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(15, 5, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + spacing * 5 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
        } else if (mode == 8) {
            int avgWidth = Background.width(2838, 0);
            int avgHeight = Background.height(2838, 0);
            drawHeaderText("");
            Background.draw(2475, TipPanel.left + 5, TipPanel.top + 5, 0);
            Background.draw(2834, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + 5,
                    TipPanel.titleY + (rowY - avgHeight) / 2, 0);
            TipPanel.drawSymbol(14, 5, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 - spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            int controlWidth = TipPanel.drawNumber(5, ItemTable.byType(1).length, -1, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(15, 5, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + controlWidth + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
        } else if (mode == 12) {
            int avgWidth = Background.width(2838, 0);
            int avgHeight = Background.height(2838, 0);
            drawHeaderText("");
            Background.draw(2471, TipPanel.left + 5, TipPanel.top + 5, 0);
            Background.draw(2728, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + 5,
                    TipPanel.titleY + (rowY - avgHeight) / 2, 0);
            TipPanel.drawSymbol(14, 5, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 - spacing + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
            int controlWidth = TipPanel.drawNumber(5, unitSlotsA, -1, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2, true);
            TipPanel.drawSymbol(15, 5, TipPanel.left + (TipPanel.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + controlWidth + 5,
                    TipPanel.titleY + (rowY - iconSize) / 2);
        }

        // The height of image 2470 sets the list top for every mode, so all modes share one list
        // position.
        int tipHeight = Background.height(2470, 0);
        // From their uses here, SelectList.bounds holds x, y, width, visible height and scroll
        // offset at indexes 0 to 4.
        SelectList.drawBar(buildListKey, TipPanel.left + TipPanel.width - 10, TipPanel.top + tipHeight + 5 + 5,
                SelectList.bounds(buildListKey)[3]);
        TipPanel.drawSlider(listBounds3[0], listBounds3[1], 8, listBounds3[2], 2547,
                dragState == 1);
        int startX = TipPanel.left + 10;
        // The scroll offset is subtracted once here, so each itemY only has to be added to get the
        // on-screen position.
        int startY = TipPanel.top + 5 + tipHeight + 5 - SelectList.bounds(buildListKey)[4];
        int cardWidth = SelectList.bounds(buildListKey)[2] - 10;
        int cardHeight = rowHeight2;
        // On an empty list, only a frame and a label are drawn, and the method returns before the
        // clip is saved, so the clip is left untouched.
        if (SelectList.size(buildListKey) == 0) {
            TipPanel.drawFrame(5, startX - 5, TipPanel.top + tipHeight + 5 + 5, cardWidth + 15,
                    SelectList.bounds(buildListKey)[3]);
            TipPanel.drawLabel("\u5217\u8868\u4e3a\u7a7a", startX, TipPanel.top + tipHeight + 5 + 10,
                    0xCCCCCC, 0, 0);
            return;
        }
        TipPanel.drawHint(startX, TipPanel.top + tipHeight + 10 + SelectList.bounds(buildListKey)[3], 10,
                cardWidth, "", false);
        // The clip is restored after the loop. The loop only uses continue, so the restore is
        // always reached once the clip has been changed.
        int[] savedClip = Canvas2.getClip();
        Canvas2.setClip(startX - 5, TipPanel.top + tipHeight + 5, cardWidth,
                SelectList.bounds(buildListKey)[3]);
        for (int i = 0; i < SelectList.size(buildListKey); i++) {
            int cardY;
            // Culling: skip a card whose top is at or below the visible height. Also skip one
            // whose top, plus its average share of bounds[5] minus 3, is at or above the list top.
            // The earlier return guarantees size > 0 for the division. For example, with bounds[5]
            // 300 and 5 items, the share is 60.
            if ((cardY = SelectList.itemY(buildListKey, i)) - SelectList
                    .bounds(buildListKey)[4] >= SelectList
                    .bounds(buildListKey)[3]
                    || cardY
                    - SelectList.bounds(buildListKey)[4]
                    + SelectList.bounds(buildListKey)[5]
                    / SelectList.size(buildListKey) - 3 <= 0) {
                continue;
            }
            TipPanel.drawFrame(5, startX - 5, startY - 5 + cardY, cardWidth,
                    cardHeight);
            // The selection frame is hidden while dragState is 1, which is also the state that
            // highlights the slider.
            if (selectedRow == i && dragState == 0) {
                TipPanel.drawFrame(3, startX - 7, startY - 8 + cardY,
                        cardWidth + 4, cardHeight + 6);
            }
            int finalMode = mode;
            int finalRowHeight = cardHeight;
            int cardWidth1 = cardWidth;
            int cardY2 = startY - 5 + cardY;
            int cardX = startX;
            int currentRow = i;
            // Hover highlighting likewise applies only when not dragging. It picks the bright
            // colour of each text pair below.
            boolean hasTime = dragState == 0 && hoverIndex2 == currentRow;
            // cityIds is indexed by list row, so it must hold at least as many entries as the list
            // has items.
            int cityIndex = Fief.indexOf(cityIds[currentRow]);
            short iconId;
            int iconHeight = Background.height(iconId = Background.iconFor(Ranks.imageKey(0, Fief.level(cityIndex)), 0), 0);
            int iconWidth = Background.width(iconId, 0);
            Background.draw(iconId, cardX, cardY2 + (finalRowHeight - iconHeight) / 2, 0);
            int[] woundedCounts = Fief.woundedTable()[cityIndex];
            int woundedTotal = 0;
            int troopTotal = 0;
            int activeCount = 0;
            int batchCount = 0;
            // Holds the indexes of research queue slots in state 0. It has completedCount entries,
            // and each state-0 slot takes one, so there must be at least that many.
            int[] researchingItems = new int[completedCount];
            byte researchItem = 0;
            int count = 0;
            int inResearch = 0;
            // collect the queue slots whose research state is 0
            for (int k = 0; k < TechTable.researchQueue().length; k++) {
                if (TechTable.researchState(TechTable.researchQueue()[k]) == 0) {
                    researchingItems[count] = k;
                    count++;
                }
            }
            // researchItem keeps the queue entry last tested. After the break it is the entry
            // belonging to this card's city, which mode 4 uses for name and time left.
            for (int k = 0; k < researchingItems.length; k++) {
                if (TechTable.researchCity(researchItem = TechTable.researchQueue()[researchingItems[k]]) == cityIds[currentRow]) {
                    inResearch = 1;
                    break;
                }
            }
            if (finalMode == 0) {
                activeCount = Fief.buildQueueUsed(currentRow);
                batchCount = Fief.buildQueueMax(currentRow);
            } else if (finalMode == 2) {
                activeCount = Fief.recruitQueueUsed(currentRow);
                batchCount = Fief.recruitQueueMax(currentRow);
            } else if (finalMode == 4) {
                activeCount = TechTable.researchUsed();
                batchCount = TechTable.researchMax();
            } else if (finalMode == 12) {
                for (int k = 0; k < woundedCounts.length; k++) {
                    woundedTotal += woundedCounts[k];
                }
            }
            // This reset is done once per card, before the generals of the city are read.
            ItemTable.reset((byte) 0);
            for (int k = 0; k < ItemTable.inCity(cityIds[currentRow], 0).length; k++) {
                // The long soldier counts are added and cast back to int on every step.
                troopTotal = (int) (troopTotal + ItemTable.soldiers(ItemTable.lookup(ItemTable.inCity(cityIds[currentRow], 0)[k])));
            }
            cardX += 5;
            // After cardX += 5, this works out to cardWidth1 - 5 - iconWidth - unitSize. With card
            // 200, icon 40 and unitSize 5, it is 150, which is compared with the width of the
            // name-plus-level text.
            int availWidth = cardX - 5 + cardWidth1 - cardX - iconWidth - unitSize;
            int iconWidth2 = Canvas2.textWidth(new StringBuffer()
                    .append(Fief.name(cityIndex))
                    .append("(").append(Fief.level(cityIndex))
                    .append("\u7ea7").append(")")
                    .toString());
            int lineOffset = 0;
            int textY = 0;
            int academySlot = Fief.buildingSlot(Fief.academyId(Fief.indexOf(cityIds[currentRow])));
            if (availWidth >= iconWidth2) {
                // Mode 10 shows three text lines (name, troops, reserve), so it centres 3 line
                // heights in the card. Other modes centre on the icon height.
                if (finalMode == 10) {
                    TipPanel.drawText(Fief.name(cityIndex), cardX + iconWidth,
                            cardY2 + (finalRowHeight - 3 * Canvas2.lineHeight()) / 2, 0,
                            hasTime ? 8321219 : 8421504);
                    TipPanel.drawText(new StringBuffer().append("(").append(Fief.level(cityIndex))
                                    .append("\u7ea7").append(")").toString(),
                            cardX + iconWidth + Canvas2.textWidth(Fief.name(cityIndex)),
                            cardY2 + (finalRowHeight - 3 * Canvas2.lineHeight()) / 2, 0,
                            hasTime ? 16383799 : 8421504);
                } else {
                    TipPanel.drawText(Fief.name(cityIndex), cardX + iconWidth,
                            cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                            hasTime ? 8321219 : 8421504);
                    TipPanel.drawText(new StringBuffer().append("(").append(Fief.level(cityIndex))
                                    .append("\u7ea7").append(")").toString(),
                            cardX + iconWidth + Canvas2.textWidth(Fief.name(cityIndex)),
                            cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                            hasTime ? 16383799 : 8421504);
                }
                // The detail line is drawn one line height below the name line.
                lineOffset = Canvas2.lineHeight();
                textY = cardY2 + (finalRowHeight - iconHeight) / 2;
            } else if (availWidth < iconWidth2) {
                TipPanel.drawText(Fief.name(cityIndex), cardX + iconWidth,
                        cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                        hasTime ? 8321219 : 8421504);
                TipPanel.drawText(new StringBuffer().append("(").append(Fief.level(cityIndex))
                                .append("\u7ea7").append(")").toString(),
                        cardX + iconWidth + Canvas2.textWidth(Fief.name(cityIndex)),
                        cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                        hasTime ? 16383799 : 8421504);
                lineOffset = Canvas2.lineHeight();
                textY = cardY2 + (finalRowHeight - iconHeight) / 2;
            }
            if (finalMode == 10) {
                int detailY = cardY2 + (finalRowHeight - 3 * Canvas2.lineHeight()) / 2;
                TipPanel.drawText("\u5c06\u9886\u5e26\u5175: ", cardX + iconWidth, detailY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                TipPanel.drawText(new StringBuffer().append("").append(troopTotal).toString(),
                        cardX + iconWidth + Canvas2.textWidth("\u5c06\u9886\u5e26\u5175: "),
                        detailY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
                TipPanel.drawText("\u9884\u5907\u5175: ", cardX + iconWidth,
                        detailY + lineOffset + Canvas2.lineHeight(), 0,
                        hasTime ? 3381657 : 8421504);
                TipPanel.drawText(new StringBuffer().append("").append(Fief.reserveSoldiers(cityIndex)).toString(),
                        cardX + iconWidth + Canvas2.textWidth("\u9884\u5907\u5175: "),
                        detailY + lineOffset + Canvas2.lineHeight(), 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 12) {
                TipPanel.drawText("\u4f24\u5175:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                TipPanel.drawText(new StringBuffer().append(woundedTotal).append("").toString(),
                        cardX + iconWidth + Canvas2.textWidth("\u4f24\u5175:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 4) {
                // An academy id of -1 means the city has none. This check must come first, because
                // the later branches look up research and the academy building state.
                if (Fief.academyId(Fief.indexOf(cityIds[currentRow])) == -1L) {
                    TipPanel.drawText("\u65e0\u4e66\u9662:", cardX + iconWidth, textY + lineOffset, 0,
                            hasTime ? 3381657 : 8421504);
                } else if (inResearch != 0) {
                    TipPanel.drawText(new StringBuffer()
                                    .append(TechTable.researchName(researchItem))
                                    .append("\u7814\u7a76\u4e2d")
                                    .append(TipPanel.formatTime((long) TechTable.researchTimeLeft(researchItem)))
                                    .toString(), cardX + iconWidth, textY + lineOffset, 0,
                            hasTime ? 16777215 : 8421504);
                } else if (Fief.buildingState(Fief.indexOf(cityIds[currentRow]), academySlot) == 2) {
                    TipPanel.drawText("\u4e66\u9662\u6b63\u5728\u5347\u7ea7\u4e2d", cardX + iconWidth,
                            textY + lineOffset, 0,
                            hasTime ? 16777215 : 8421504);
                } else {
                    TipPanel.drawText("\u65e0\u7814\u7a76\u961f\u5217", cardX + iconWidth,
                            textY + lineOffset, 0,
                            hasTime ? 16777215 : 8421504);
                }
            } else if (finalMode == 6) {
                TipPanel.drawText("\u5c06\u9886:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                TipPanel.drawText(new StringBuffer().append(ItemTable.inCity(cityIds[currentRow], 0).length)
                                .append("").toString(),
                        cardX + iconWidth + Canvas2.textWidth("\u5c06\u9886: "),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 8) {
                TipPanel.drawText("\u4fd8\u864f:", cardX + iconWidth, textY + lineOffset, 0,
                        activeTab2 == 0 ? 3381657 : 8421504);
                TipPanel.drawText(new StringBuffer().append(ItemTable.inCity(cityIds[currentRow], 1).length)
                                .append("").toString(),
                        cardX + iconWidth + Canvas2.textWidth("\u4fd8\u864f:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 0) {
                TipPanel.drawText("\u5efa\u7b51\u961f\u5217:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                TipPanel.drawText(new StringBuffer().append(activeCount).append("/").append(batchCount).toString(),
                        cardX + iconWidth + Canvas2.textWidth("\u5efa\u7b51\u961f\u5217:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else {
                TipPanel.drawText("\u5f81\u5175\u961f\u5217:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                TipPanel.drawText(new StringBuffer().append(activeCount).append("/").append(batchCount).toString(),
                        cardX + iconWidth + Canvas2.textWidth("\u5f81\u5175\u961f\u5217:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            }
        }
        // Restores the clip saved before the card loop.
        Canvas2.setClip(savedClip[0], savedClip[1],
                savedClip[2], savedClip[3]);
    }

    /**
     * Maps the selected role row to a popup state. The first listLength - cachedItems.length rows
     * are fixed entries, and the rest map onto cachedItems. cachedItems must not be null here.
     */
    private static void updateSelection() {
        int rowIndex;
        currentRoleIndex = rowIndex = SelectList
                .selected("roleStatusList");
        // mode2 and pendingMode are set before showStatePopup is called.
        mode2 = 6;
        pendingMode = 0;
        if (rowIndex >= listLength
                - cachedItems.length) {
            // For example, with listLength 7 and 3 cached items, rows 4 to 6 map to idx 0 to 2.
            int idx = rowIndex
                    - (listLength - cachedItems.length);
            // A positive cached value leads to popup state 1. Zero or a negative value leads to
            // state 0, and a fixed row leads to state 3.
            if (cachedItems[idx] > 0L) {
                if (cachedItems[idx] == 21L) {
                    showStatePopup(1);
                } else {
                    showStatePopup(1);
                }
            } else {
                showStatePopup(0);
            }
        } else {
            showStatePopup(3);
        }
    }

    /**
     * Draws the role status list. A row with a running cooldown takes two lines plus a timer.
     * activeTimerCount is rebuilt from the rows drawn in this call.
     */
    private static void drawRoleList() {
        // A null cachedItems selects the first of the two empty-list labels. Once the list has
        // items, cachedItems must be set, because each row reads its length.
        if (cachedItems == null) {
            hasStatus = true;
        } else {
            hasStatus = false;
        }
        activeTimerCount = 0;
        short sc_x = SelectList.bounds("roleStatusList")[0];
        short sc_y = SelectList.bounds("roleStatusList")[1];
        short sc_w = SelectList.bounds("roleStatusList")[2];
        short sc_h = SelectList.bounds("roleStatusList")[3];
        if (SelectList.size("roleStatusList") <= 0) {
            TipPanel.drawFrame(5, sc_x, sc_y, sc_w, sc_h);
            TipPanel.drawLabel(
                    hasStatus ? "\u8bf7\u6c42\u5217\u8868"
                            : "\u5217\u8868\u4e3a\u7a7a", sc_x + 5, sc_y + 10,
                    8321219, 0, 0);
        } else {
            SelectList.drawBar("roleStatusList", sc_x + sc_w + 5, sc_y, sc_h);
            // Rows with a timer grow rowHeight, so it is reset to one line per row inside the
            // loop.
            rowHeight = lineHeight;
            short r_h = SelectList.bounds("roleStatusList")[4];
            int[] saved = Canvas2.getClip();
            Canvas2.setClip(sc_x, sc_y, sc_w, sc_h);
            for (int i = 0; i < SelectList.size("roleStatusList"); i++) {
                rowHeight = lineHeight;
                int y = SelectList.itemY("roleStatusList", i);
                boolean isSelected = pageIndex == 0
                        && SelectList.selected("roleStatusList") == i;
                // A row is drawn when its bottom, measured as two rows so that timer rows count,
                // is below the top edge, and its top is not past the visible height.
                if (y + 2 * rowHeight - r_h > 0
                        && y - r_h <= sc_h) {
                    boolean isScroll = SelectList.selected("roleStatusList") == i
                            && pageIndex == 0;
                    // The same split as in updateSelection: rows before s_y come from popupNames,
                    // and the rest come from the cached arrays at i - s_y.
                    int s_y = listLength - cachedItems.length;
                    if (i < s_y) {
                        TipPanel.drawFrame(5, sc_x, sc_y + y - r_h, sc_w,
                                rowHeight + 6);
                        TipPanel.drawText(
                                new StringBuffer().append(i + 1).append("\u3001")
                                        .append(popupNames[i])
                                        .toString(),
                                sc_x + 5, sc_y + y - r_h
                                        + (rowHeight + 6 - Canvas2.lineHeight()) / 2, 0,
                                isSelected ? 8321219 : 8421504);
                        // An unselected fixed row is done. A selected one falls through to the
                        // one-line selection frame at the end.
                        if (!isScroll)
                            continue;
                    } else {
                        int idx = i - s_y;
                        // remainingCooldown is in milliseconds and is divided by 1000 before
                        // formatting. Only a positive remainder makes the row two lines tall, with
                        // a frame 12 taller instead of 6.
                        if (remainingCooldown((long) cachedShorts[idx]) > 0L) {
                            rowHeight += lineHeight;
                            TipPanel.drawFrame(5, sc_x, sc_y + y - r_h, sc_w,
                                    rowHeight + 12);
                            TipPanel.drawText(
                                    new StringBuffer().append("\u5269\u4f59\u65f6\u95f4\uff1a")
                                            .append(TipPanel.formatTime(remainingCooldown((long) cachedShorts[idx]) / 1000L))
                                            .toString(),
                                    sc_x + 5 + Canvas2.textWidth(new StringBuffer().append(idx).append("\u3001").toString()),
                                    sc_y + y - r_h + Canvas2.lineHeight()
                                            + (rowHeight + 12 - 2 * Canvas2.lineHeight()) / 2, 0,
                                    isSelected ? 16777215 : 8421504);
                            // idx + s_y + 1 equals i + 1, so cached rows continue the numbering of
                            // the fixed rows.
                            TipPanel.drawText(
                                    new StringBuffer().append(idx + s_y + 1).append("\u3001")
                                            .append(cachedStrings[idx])
                                            .toString(),
                                    sc_x + 5, sc_y + y - r_h
                                            + (rowHeight + 12 - 2 * Canvas2.lineHeight()) / 2, 0,
                                    isSelected ? 8321219 : 8421504);
                            // Only rows that pass the visibility test are counted.
                            activeTimerCount++;
                        } else {
                            TipPanel.drawFrame(5, sc_x, sc_y + y - r_h, sc_w,
                                    rowHeight + 6);
                            TipPanel.drawText(
                                    new StringBuffer().append(idx + s_y + 1).append("\u3001")
                                            .append(cachedStrings[idx])
                                            .append("(\u672a\u5f00\u542f)")
                                            .toString(),
                                    sc_x + 5, sc_y + y - r_h
                                            + (rowHeight + 6 - Canvas2.lineHeight()) / 2, 0,
                                    isSelected ? 8321219 : 8421504);
                        }
                        if (!isScroll)
                            continue;
                        // A selected timer row needs the taller frame, 2 lines + 18. The continue
                        // skips the one-line frame below.
                        if (remainingCooldown((long) cachedShorts[idx]) > 0L) {
                            TipPanel.drawFrame(3, sc_x - 2, sc_y + y - 3 - r_h, sc_w + 4,
                                    2 * lineHeight + 12 + 6);
                            continue;
                        }
                    }
                    // One-line selection frame for selected fixed rows and selected rows without a
                    // cooldown.
                    TipPanel.drawFrame(3, sc_x - 2, sc_y + y - 3 - r_h, sc_w + 4,
                            rowHeight + 6 + 6);
                }
            }
            Canvas2.setClip(saved[0], saved[1], saved[2],
                    saved[3]);
        }
    }
    private static short[] headerBounds;
    private static short[] footerBounds;
    private static short[] buttonBounds;
    private static int detailSubMode;
    private static boolean[] rewardMarks;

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
                int rowHeight = Canvas2.getRowTop();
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
        UiLayout.setVisible(popupName, true);

        for(int i = 0; i < buttonNames.length; ++i) {
            UiLayout.prepare(buttonNames[i]);
        }

        for(int i = 0; i < buttonNames.length; ++i) {
            UiLayout.drawButton(buttonNames[i], 7, buttonImages[i], buttonImages[i], "", popupWidth);
        }

        int x = (screenWidth - popupWidth) / 2;
        int y = (screenHeight - popupHeight) / 2;
        // Labels are added only when open reports 0. Any other state keeps the labels the popup
        // already has.
        int openState = UiLayout.open(popupName, x, y, popupWidth, popupHeight);
        if (openState == 0) {
            for(int i = 0; i < buttonNames.length; ++i) {
                UiLayout.addLabel(popupName, buttonNames[i]);
            }
        }

    }

    /**
     * Lays out the wallet block, the four action buttons and the "treasure" list inside
     * listBounds. bankKeysB and bankKeysA must already be set.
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
        collectBtnBounds = new short[]{(short)(listBounds[0] - 3), (short)(bankKeysB[1] + bankKeysB[3] + 3), (short)wideWidth, (short)TipPanel.getFrameWidth(8)};
        expandTabRect = new short[]{(short)(right - narrowWidth - 5), (short)(bankKeysA[1] + 10), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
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
        TipPanel.drawNumber(5, (int)SaveRecord.getGold(), -1, left + coinWidth + 10, goldY + (coinHeight - digitHeight) / 2, true);
        int couponY = goldY + (coinHeight + gap);
        Background.drawImage(2005, left + 5, couponY, 0);
        TipPanel.drawNumber(6, (int)SaveRecord.getCoupon(), -1, left + coinWidth + 10, couponY + (coinHeight - digitHeight) / 2, true);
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
            int[] oldClip = Canvas2.getClip();
            Canvas2.setClip(left, listTop, listWidth, listHeight);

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

            Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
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
     * Only stores the request and opens the dialog. handleTreasureAction reads these fields once the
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
    private static int handleTreasureAction() {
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
            DataReader.begin("reqUseItem");
            // Field order and widths are byte type, long value, int count and long extra. The
            // receiver reads them in this order.
            DataReader.writeByte(packetName, (byte)packetType);
            DataReader.writeLong(packetName, packetValue);
            DataReader.writeInt(packetName, packetCount);
            DataReader.writeLong(packetName, extra);
            byte[] payload = DataReader.build(packetName);
            DataReader.clear(packetName);
            NetSender.send((short)4355, payload);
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

        UiLayout.reset();
        UiLayout.setVisible(listName, false);
        UiLayout.drawButton(buttonNames[4], 8, 2574, 2574, "刷新", buttonSize);
        UiLayout.drawButton(buttonNames[3], 8, 2547, 2547, "", buttonSize);
        if (UiLayout.getState(listName) == 0) {
            int left = TipPanel.dialogX + 5;
            int bottom = TipPanel.contentY + TipPanel.footerY - 5 - margin;
            // The dialog width is split into four button cells with three gaps. Refresh uses cell
            // 0 and return uses cell 3.
            int spacing = (TipPanel.dialogWidth - 10 - 4 * buttonSize) / 3;
            UiLayout.addItem(listName, buttonNames[4], left + 5, bottom);
            UiLayout.addItem(listName, buttonNames[3], left + 3 * (buttonSize + spacing), bottom);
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
        UiLayout.setEnabled(listName, bagSubStep == 1, false);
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

        TipPanel.drawFrameWithText(left, TipPanel.contentY + 10 + Canvas2.getRowTop() + SelectList.getEntry(listName)[3], 10, width, "", false);
        SelectList.drawList(listName, left + width, top, height);
        int rowHeight = SelectList.getEntry(listName)[5] / SelectList.getSlotCount(listName) - 3;
        short scrollOffset = SelectList.getEntry(listName)[4];
        int[] oldClip = Canvas2.getClip();
        Canvas2.setClip(left, top, width, height);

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

        Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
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
        expandTabRect = new short[]{(short)(right - narrowWidth - 5), (short)(bankKeysA[1] + 10), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
        dropBounds = new short[]{(short)(listBounds[0] - 3), (short)(bankKeysB[1] + bankKeysB[3] + 3), (short)narrowWidth, (short)TipPanel.getFrameWidth(8)};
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

    /**
     * Static-only panel for the equipment screen. The equipTab codes are 0 recharge, 1 bag, 2
     * the list, 3 expand and 4 equip, as drawn in drawEquipList and handled in showPanelList.
     */
   private static int infoBoxWidth;
   private static int infoBoxHeight;
    /**
     * Multiplying before dividing keeps the scaling in integers: a screenHeight of 240 gives 5,
     * 320 gives 6 and 480 gives 10.
     */
    private static int buttonPadding = 5 * unnamed.CityPanel.screenHeight / 240;
   private static int buttonWidth = 40 + 2 * CityPanel.buttonPadding;
   private static int buttonHeight = TipPanel.getFrameHeight(8);
   private static boolean selectionHandled = false;
   static boolean opened = false;
   static int screenState;
   private static short[] infoRect;
   private static int popupLayer;
   private static byte lastCategory;
   private static int[] slotValues;
   private static int[] slotKinds;
   static boolean refreshRequested;
   private static short[] expandButtonRect;
   private static byte confirmType;
   private static short[] listRect;
   private static short[] rechargeButtonRect;
   private static byte selectedButton;
   private static String equipListKey = "equiment";
   private static short[] equipButtonRect;
   private static int savedListIndex;
   private static byte savedButton;
   private static int savedLayer;
   static byte subScreen;
   private static boolean detailShown = false;
   private static int equipMode;
   static int pendingSelection;
   // image id pairs of the category tabs
   private static short[][] tabImages = {{2145, 2144}, {2143, 2142}, {2151, 2150}, {2147, 2146}, {2149, 2148}};
   private static String itemListKey = "equiementLabeList";
   private static byte currentCategory;
   private static long[] equipItems;
   private static short[] propKeys;
   private static long[] cardItems;
   private static int restoreIndex;

   /**
    * Draws the info box (gold, tickets, points), then the equipment and card list or a
    * placeholder, then the four buttons. listBounds, all button rects and the equipListKey list
    * entry must already exist.
    */
   private static void drawEquipList() {
      short top = listBounds[1];
      short left = listBounds[0];
      int coinWidth = Background.getImageWidth(2005, 0);
      int coinHeight = Background.getImageHeight(2005, 0);
      int digitHeight = TipPanel.getDigitHeight(5);
      Background.drawImage(2479, left, top, 0);
      int infoTop = top + lineHeight;
      TipPanel.drawFrameGrid(5, left, infoTop, panelWidth, detailHeight);
      // Splits the height left after two coin rows into three equal gaps: above gold, between the
      // rows, and below tickets. For example, box 100 and coin 20 give a gap of 20, with gold at
      // +20 and tickets at +60.
      int rowGap = (detailHeight - coinHeight * 2) / 3;
      int goldY = infoTop + rowGap;
      Background.drawImage(2006, left + 5, infoTop + rowGap, 0);
      TipPanel.drawNumber(5, (int)SaveRecord.getGoldCount(), -1, left + coinWidth + 10, goldY + (coinHeight - digitHeight) / 2, true);
      int ticketY = goldY + (coinHeight + rowGap);
      Background.drawImage(2005, left + 5, ticketY, 0);
      TipPanel.drawNumber(6, (int)SaveRecord.getTicketCount(), -1, left + coinWidth + 10, ticketY + (coinHeight - digitHeight) / 2, true);
      int infoBottom;
      // Centers a coin-high image between the info box bottom and that bottom plus one button
      // height. For example, bottom 200, button 40 and coin 20 give (200 + 200 + 40 - 20) / 2 =
      // 210.
      int capacityY = ((infoBottom = infoTop + detailHeight) + infoBottom + buttonHeight - coinHeight) / 2;
      Background.drawImage(2480, left, capacityY, 0);
      short listY = SelectList.getEntry(equipListKey)[1];
      short listWidth = SelectList.getEntry(equipListKey)[2];
      short listHeight = SelectList.getEntry(equipListKey)[3];
      int digitWidth = TipPanel.getDigitWidth(5);
      int pointsX = left + 5 + Background.getImageWidth(2478, 0);
      int pointsY = (capacityY + capacityY + Background.getImageHeight(2478, 0) - TipPanel.getDigitHeight(5)) / 2;
      // Points are drawn as digit glyph 14, then the tens digit, the ones digit and glyph 15, each
      // one digit width apart. For example, 37 is drawn as 3 and 7.
      TipPanel.drawDigit(14, 5, pointsX, pointsY);
      TipPanel.drawNumber(5, InventoryData.getPoints() / 10, -1, pointsX + digitWidth, pointsY, true);
      TipPanel.drawNumber(5, InventoryData.getPoints() % 10, -1, pointsX + 2 * digitWidth, pointsY, true);
      TipPanel.drawDigit(15, 5, pointsX + 3 * digitWidth, pointsY);
      // With no slots, a placeholder is shown instead. The loading flag picks which text.
      if (SelectList.getSlotCount(equipListKey) <= 0) {
         TipPanel.drawFrameGrid(5, left, listY, listBounds[2], listHeight);
         TipPanel.drawOutlinedText(loading ? "\u8bf7\u6c42\u5217\u8868" : "\u5217\u8868\u4e3a\u7a7a", left + 5, listY + 10, 8321219, 0, 0);
      } else {
         SelectList.drawList(equipListKey, left + listWidth, listY, listHeight);
         // Spreads the list's total content height (entry[5]) evenly over the slots and leaves a 3
         // px gap. For example, 315 over 5 slots gives 60. The division is only reached when the
         // slot count is positive.
         int rowHeight = SelectList.getEntry(equipListKey)[5] / SelectList.getSlotCount(equipListKey) - 3;
         short scrollY = SelectList.getEntry(equipListKey)[4];
         // The clip is saved here and restored after the loop, so partly visible rows cannot paint
         // outside the list box. Any early exit from the loop must still restore it.
         int[] savedClip = Canvas2.saveClip();
         Canvas2.setClip(left, listY, listWidth, listHeight);

         for(int row = 0; row < SelectList.getSlotCount(equipListKey); row++) {
            int rowOffset;
            // Draws a row only if some part of it falls inside the visible window from scrollY to
            // scrollY + listHeight. Rows fully scrolled out are skipped.
            if ((rowOffset = SelectList.getSlotOffset(equipListKey, row)) + rowHeight - scrollY > 0 && rowOffset - scrollY <= listHeight) {
               boolean highlighted = SelectList.getIndex(equipListKey) == row && equipTab == 2 && pageIndex == 0;
               TipPanel.drawFrameGrid(5, left, listY + rowOffset - scrollY, listWidth, rowHeight);
               // List rows hold all equipment ids first, then all card ids. A row past the
               // equipment count maps to card index row minus that count. showPanelList and
               // refreshItemList use the same order, so all three must change together.
               if (row < InventoryData.getEquipIds().length) {
                  int index = row;
                  short iconId = 0;
                  // Qualities 0 to 3 pick a frame icon, and any other quality leaves 0. A valid
                  // custom icon replaces either.
                  if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 0) {
                     iconId = 2122;
                  } else if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 1) {
                     iconId = 2121;
                  } else if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 2) {
                     iconId = 2124;
                  } else if (InventoryData.getQuality(InventoryData.getEquipIds()[index]) == 3) {
                     iconId = 2125;
                  }

                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(InventoryData.getEquipIds()[index]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  // An icon id of -1 is sized as 48x48 so the text offset and centering still
                  // work.
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  Background.drawImage(iconId, left + 5, listY + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  long item = InventoryData.getEquipIds()[index];
                  // The string starts with one star and adds one per star count, so a count of n
                  // shows n + 1 stars.
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  String name = InventoryData.getName(item);
                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex;
                  // Clamps the star count into 0 to levels.length - 1. The % 4 below keeps the
                  // index inside the four-entry color array even if levels is longer.
                  if ((colorIndex = InventoryData.getStarCount(item)) < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  // Equipment rows center a two-line text block in the row. Card rows center three
                  // lines, because they add a general line.
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(item)).append("\u7ea7)").toString()
                        , left + 10 + iconWidth, listY + rowOffset - scrollY + (rowHeight - 2 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, listY + rowOffset - scrollY + lineHeight + (rowHeight - 2 * lineHeight) / 2, 0, colors[colorIndex % 4]);
               } else {
                  int index = row - InventoryData.getEquipIds().length;
                  short iconId = 0;
                  if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 0) {
                     iconId = 2122;
                  } else if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 1) {
                     iconId = 2121;
                  } else if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 2) {
                     iconId = 2124;
                  } else if (InventoryData.getQuality(InventoryData.getCardIds()[index]) == 3) {
                     iconId = 2125;
                  }

                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(InventoryData.getCardIds()[index]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  Background.drawImage(iconId, left + 5, listY + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  long item = InventoryData.getCardIds()[index];
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  String name = InventoryData.getName(item);
                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex = InventoryData.getStarCount(item);
                  // The item's text id is resolved through table 0 to an id. That id is resolved
                  // again through table 0 to the text drawn on the third line.
                  int generalId = ItemTable.getText(0, InventoryData.getTextId(item));
                  if (colorIndex < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(item)).append("\u7ea7)").toString()
                        , left + 10 + iconWidth, listY + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, listY + rowOffset - scrollY + lineHeight + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u88c5\u5907\u5c06\u9886: ").append(ItemTable.getText(0, generalId)).toString(), left + 10 + iconWidth, listY + rowOffset - scrollY + 2 * lineHeight + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
               }

               // The highlight frame is 2 px wider on each side and 3 px taller above and below
               // than the row.
               if (highlighted) {
                  TipPanel.drawFrameGrid(3, left - 2, listY + rowOffset - 3 - scrollY, listWidth + 4, rowHeight + 6);
               }
            }
         }

         Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

      // A button shows as selected only while no popup is open (pageIndex 0).
      TipPanel.drawFrameWithIcon(allTabRect[0], allTabRect[1], 8, allTabRect[2], 2557, equipTab == 0 && pageIndex == 0);
      TipPanel.drawFrameWithIcon(cartBounds2[0], cartBounds2[1], 8, cartBounds2[2], 2648, equipTab == 1 && pageIndex == 0);
      TipPanel.drawFrameWithIcon(expandTabRect[0], expandTabRect[1], 8, expandTabRect[2], 2887, equipTab == 3 && pageIndex == 0);
      TipPanel.drawFrameWithIcon(dropBounds[0], dropBounds[1], 8, dropBounds[2], 2655, equipTab == 4 && pageIndex == 0);
   }

   /**
    * Acts on the focused button and sets needsRedraw in every branch.
    */
   private static void showPanelList() {
      if (equipTab == 0) {
         mode2 = 10;
         infoState = 12;
         int listMode = 0;
         equipMode = 0;
         layoutButtons();
         needsRedraw = true;
      } else if (equipTab == 1) {
         mode2 = 10;
         infoState = 0;
         int listMode = 0;
         equipMode = 0;
         layoutButtons();
         needsRedraw = true;
      } else if (equipTab == 2) {
         mode2 = 10;
         infoState = 3;
         cancelLock = true;
         String stars = "★";
         Object selectedItem = null;
         long item;
         // Same equipment-then-card split as the list rows.
         if (SelectList.getIndex(equipListKey) < InventoryData.getEquipIds().length) {
            int index = SelectList.getIndex(equipListKey);
            item = InventoryData.getEquipIds()[index];
         } else {
            int index = SelectList.getIndex(equipListKey) - InventoryData.getEquipIds().length;
            item = InventoryData.getCardIds()[index];
         }

         for(int star = 0; star < InventoryData.getStarCount(item); star++) {
            stars = new StringBuffer().append(stars).append("★").toString();
         }

         String detail = new StringBuffer().append("\u7b49\u7ea7: ").append(InventoryData.getLevel(item)).append("\u7ea7\n").append(InventoryData.getTypeName(item)).append("(").append("\u57fa\u7840\u503c").append(InventoryData.getBaseValue(item)).append("+").append("\u5f3a\u5316\u503c").append(InventoryData.getEnhanceValue(item)).append(")").append("\n").append("\u54c1\u8d28: ").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString();
         int generalId = ItemTable.getText(0, InventoryData.getTextId(item));
         // Only card items get the extra general line.
         if (SelectList.getIndex(equipListKey) >= InventoryData.getEquipIds().length) {
            detail = new StringBuffer().append(detail).append("\n\u88c5\u5907\u5c06\u9886\uff1a").append(ItemTable.getText(0, generalId)).toString();
         }

         initEquipActions(detail);
         needsRedraw = true;
      } else if (equipTab == 3) {
         // At 100 or more entries, only a message is shown and no confirmation opens.
         // needsRedraw is still set below.
         if (ItemTable2.getCount() >= 100) {
            TipPanel.showConfirm("\u80cc\u5305\u5df2\u7ecf\u8fbe\u5230\u4e0a\u9650!");
         } else {
            mode2 = 8;
            actionType = 5;
            String message = "\u6bcf\u6b21\u6269\u5bb9\u589e\u52a05\u4e2a\u80cc\u5305\u7a7a\u95f4\uff0c\u6269\u5bb9\u9700\u8981\u82b1\u8d3910\u9ec4\u91d1\u3002\n\n\u60a8\u786e\u5b9a\u6269\u5bb9\u5417\uff1f";
            openConfirmDialog("\u6bcf\u6b21\u6269\u5bb9\u589e\u52a05\u4e2a\u80cc\u5305\u7a7a\u95f4\uff0c\u6269\u5bb9\u9700\u8981\u82b1\u8d3910\u9ec4\u91d1\u3002\n\n\u60a8\u786e\u5b9a\u6269\u5bb9\u5417\uff1f", (short)2887, null, null, (short)2855, false);
         }

         needsRedraw = true;
      } else if (equipTab == 4) {
         mode2 = 10;
         infoState = 0;
         int listMode = 1;
         equipMode = 1;
         layoutButtons();
         needsRedraw = true;
         // This applies only when the saved focus was on the list with no popup. The tab matching
         // the saved item's quality is then preselected.
         if (detailMode == 2 && detailSubMode == 0) {
            long emptyItem = 0L;
            long item;
            if (savedListIndex < InventoryData.getEquipIds().length) {
               item = InventoryData.getEquipIds()[savedListIndex];
            } else {
               int index = savedListIndex - InventoryData.getEquipIds().length;
               item = InventoryData.getCardIds()[index];
            }

            int quality = InventoryData.getQuality(item);
            TabStrip.setSelected(itemListKey, quality);
         }
      }

   }

   private static void setPendingSelection(int selection) {
      pendingSelection = selection;
   }

   /**
    * Only infoState 0 builds the tab strip, button and list. infoState 12 only requests recharge
    * channels, and infoState 3 does nothing here.
    */
   private static void layoutButtons() {
      if (infoState == 0) {
         String key = itemListKey;
         String[] buttonNames = {"up", "page", "down", "return"};
         int titleHeight = Background.getImageHeight(1876, 0);
         listRect = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + titleHeight + 5), (short)(TipPanel.dialogWidth - 15), (short)(TipPanel.footerY - titleHeight - 10)};
         // The tab strip and list are removed before they are added, so repeated calls replace the
         // entries instead of adding more.
         TabStrip.removeTab(key);
         TabStrip.addTab(key, new short[]{(short)TipPanel.dialogX, (short)TipPanel.contentY, (short)TipPanel.dialogWidth, (short)TipPanel.footerY});
         // the equip list leaves out the last tab
         if (equipMode == 1) {
            for(int tab = 0; tab < tabImages.length - 1; tab++) {
               TabStrip.addTabItem(key, tabImages[tab], null);
            }
         } else {
            for(int tab = 0; tab < tabImages.length; tab++) {
               TabStrip.addTabItem(key, tabImages[tab], null);
            }
         }

         UiLayout.clearButtons();
         // The footer is split into four equal button slots with three gaps, and the return button
         // goes in the fourth. For example, width 250 and button 50 give a gap of (250 - 10 - 200)
         // / 3 = 13 and x = dialogX + 5 + 3 * 63 = dialogX + 194. The position is only set when
         // the layout state is 0.
         UiLayout.resetLayout(key, false);
         UiLayout.addButton(buttonNames[3], 8, 2547, 2547, "", buttonWidth);
         if (UiLayout.getLayoutState(key) == 0) {
            int buttonX = TipPanel.dialogX + 5;
            int buttonY = TipPanel.contentY + TipPanel.footerY - 5 - buttonHeight;
            int gap = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
            UiLayout.placeButton(key, buttonNames[3], buttonX + 3 * (buttonWidth + gap), buttonY);
         }

         SelectList.removeList(key);
         // The list is shortened by one button height plus 15 px so it ends above the footer
         // buttons.
         SelectList.addList(key, new short[]{listRect[0], listRect[1], listRect[2], (short)(listRect[3] - 5 - 10 - buttonHeight)});
         // -1 is outside the category values 0 to 4 used in the list code.
         currentCategory = -1;
      } else if (infoState != 3) {
         if (infoState == 12) {
            Recharge.requestChannels();
         }
      }

   }

   /**
    * Draws the item list for currentCategory. The header icon depends on equipMode.
    */
   private static void drawItemList() {
      String key = itemListKey;
      TipPanel.drawFrameGrid(6, TipPanel.dialogX, TipPanel.contentY, TipPanel.dialogWidth, TipPanel.footerY);
      if (equipMode == 1) {
         TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 3305, false);
      } else {
         TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 2648, false);
      }

      TabStrip.paint(key);
      UiLayout.drawLayout(key, equipTab == 1, false);
      short left = SelectList.getEntry(key)[0];
      short top = SelectList.getEntry(key)[1];
      short width = SelectList.getEntry(key)[2];
      short height = SelectList.getEntry(key)[3];
      if (SelectList.getSlotCount(key) <= 0) {
         TipPanel.drawFrameGrid(5, left, top, width, height);
         TipPanel.drawOutlinedText(loading ? "\u8bf7\u6c42\u5217\u8868" : "\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
      } else {
         TipPanel.drawFrameWithText(left, TipPanel.contentY + 10 + Canvas2.getLineHeight() + SelectList.getEntry(key)[3], 10, width, "", false);
         SelectList.drawList(key, left + width, top, height);
         int rowHeight = SelectList.getEntry(key)[5] / SelectList.getSlotCount(key) - 3;
         short scrollY = SelectList.getEntry(key)[4];
         int[] savedClip = Canvas2.saveClip();
         Canvas2.setClip(left, top, width, height);

         for(int row = 0; row < SelectList.getSlotCount(key); row++) {
            int rowOffset;
            if ((rowOffset = SelectList.getSlotOffset(key, row)) + rowHeight - scrollY > 0 && rowOffset - scrollY <= height) {
               // Here the list highlight follows equipTab 0, not 2 as in the equipment list.
               boolean highlighted = SelectList.getIndex(key) == row && equipTab == 0;
               TipPanel.drawFrameGrid(5, left, top + rowOffset - scrollY, width, rowHeight);
               short iconId = 0;
               if (currentCategory == 0) {
                  iconId = 2122;
               } else if (currentCategory == 1) {
                  iconId = 2121;
               } else if (currentCategory == 2) {
                  iconId = 2124;
               } else if (currentCategory == 3) {
                  iconId = 2123;
               }

               // Category 4 lists props from ItemTable2. propKeys and selectValuesByKind(4) are
               // read with the same row index, so they must stay in the same order and length.
               if (4 == currentCategory) {
                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(ItemInfo.getIconId(propKeys[row]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  Background.drawImage(iconId, left + 5, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  TipPanel.drawText(ItemInfo.getItemName(propKeys[row]), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0, 15204202);
                  TipPanel.drawText(new StringBuffer().append("\u4e2a\u6570\uff1a").append(ItemTable2.selectValuesByKind(4)[row]).toString(), left + 10 + iconWidth, top + rowOffset - scrollY - lineHeight + iconHeight, 0, 15204202);
               } else if (row < bagIds.length) {
                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(bagIds[row]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  long item;
                  String name = InventoryData.getName(item = bagIds[row]);
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex;
                  if ((colorIndex = InventoryData.getStarCount(item)) < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  Background.drawImage(iconId, left + 5, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(bagIds[row])).append("\u7ea7)").toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, top + rowOffset - scrollY - lineHeight + iconHeight, 0, colors[colorIndex % 4]);
               } else {
                  int index = row - bagIds.length;
                  short customIcon;
                  if (Background.isValidImage(customIcon = TipPanel.pickImage(InventoryData.getIconId(cardItemsB[index]), 0))) {
                     iconId = customIcon;
                  }

                  int iconWidth = Background.getImageWidth(iconId, 0);
                  int iconHeight = Background.getImageHeight(iconId, 0);
                  if (iconId == -1) {
                     iconWidth = 48;
                     iconHeight = 48;
                  }

                  long item;
                  String name = InventoryData.getName(item = cardItemsB[index]);
                  String stars = "★";

                  for(int star = 0; star < InventoryData.getStarCount(item); star++) {
                     stars = new StringBuffer().append(stars).append("★").toString();
                  }

                  if (InventoryData.getBonus(item) > 0) {
                     name = new StringBuffer().append(name).append("+").append(InventoryData.getBonus(item)).toString();
                  }

                  int colorIndex;
                  if ((colorIndex = InventoryData.getStarCount(item)) < 0) {
                     colorIndex = 0;
                  }
                  if (colorIndex >= InventoryData.levels.length) {
                     colorIndex = InventoryData.levels.length - 1;
                  }

                  int[] colors = new int[]{14013395, 2342629, 2420745, 16776960};
                  Background.drawImage(iconId, left + 5, top + rowOffset - scrollY + (rowHeight - iconHeight) / 2, 0);
                  TipPanel.drawText(new StringBuffer().append(name).append("(").append(InventoryData.getLevel(cardItemsB[index])).append("\u7ea7)").toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2, 0, colors[colorIndex % 4]);
                  TipPanel.drawText(new StringBuffer().append("\u54c1\u8d28:").append(stars).append("(").append(InventoryData.getDescription(item)).append(")").toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2 + lineHeight, 0, colors[colorIndex % 4]);
                  int generalId = ItemTable.getText(0, InventoryData.getTextId(cardItemsB[index]));
                  TipPanel.drawText(new StringBuffer().append("\u88c5\u5907\u5c06\u9886:").append(ItemTable.getText(0, generalId)).toString(), left + 10 + iconWidth, top + rowOffset - scrollY + (rowHeight - 3 * lineHeight) / 2 + 2 * lineHeight, 0, colors[colorIndex % 4]);
               }

               if (highlighted) {
                  TipPanel.drawFrameGrid(3, left - 2, top + rowOffset - 3 - scrollY, width + 4, rowHeight + 6);
               }
            }
         }

         Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }
   }

   /**
    * Rebuilds the list slots for currentCategory, each 60 high. It then restores the list index,
    * clamped to the last row, and resets focus to the list.
    */
   static void refreshItemList() {
      SelectList.removeLastSlot(itemListKey);
      bagIds = null;
      propKeys = null;
      cardItemsB = null;
      if (4 == currentCategory) {
         if ((propKeys = ItemTable2.selectKeysByKind(4)) != null) {
            for(int slot = 0; slot < ItemTable2.selectKeysByKind(4).length; ++slot) {
               SelectList.appendSlot(itemListKey, 60);
            }
         }
      } else {
         bagIds = InventoryData.getItemIds(1, currentCategory);
         cardItemsB = InventoryData.getItemIds(2, currentCategory);
         // Card slots are added only when the equipment array is non-null.
         if (bagIds != null) {
            for(int slot = 0; slot < bagIds.length + cardItemsB.length; ++slot) {
               SelectList.appendSlot(itemListKey, 60);
            }
         }
      }

      // Clamps the restored index to the last combined row. For example, 3 equipment and 2 cards
      // with bagIndex 7 select index 4. Two empty arrays give -1.
      if (bagIndex > InventoryData.getItemIds(1, currentCategory).length + InventoryData.getItemIds(2, currentCategory).length - 1) {
         SelectList.setIndex(itemListKey, InventoryData.getItemIds(1, currentCategory).length + InventoryData.getItemIds(2, currentCategory).length - 1);
      } else {
         SelectList.setIndex(itemListKey, bagIndex);
      }

      equipTab = 0;
   }
    private static boolean confirmOpen = false;
    static boolean replaceConfirmed = false;
    private static short[][] tabTextIds = {{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    private static short[] labelIds;
    private static int originX;
    private static int originY;
    private static int scrollX = 0;
    private static int scrollY = 0;
    static long lastTime;
    static int selectedEntry;
    static boolean loaded;
    static String message = "";
    private static int frameCounter;
    private static boolean statusPending;
    static byte returnState;
    private static byte treasureState;
    private static boolean useFromStatus = false;
    private static String panelTitle;
    private static boolean firstOpen = true;
    private static int treasureIndex;
    static int roleSlot;
    public static long selectedRoleId;
    private static boolean useEquipList = false;
    static int detailKind;
    private static String equipLabelListKey = "equiementLabeList";
    private static long[] primaryItems;
    private static long[] secondaryItems;
    private static int itemIndex;
    private static int focus;
    private static int[] closeButton;
    private static int[] equipButton;
    private static int[] detailButton;
    private static int[] moreButton;
    static boolean actionTaken;
    private static int compareIndex;
    private static boolean twoActionLayout;
    private static int ownerIndex;
    private static int[] replaceConfirmButton;
    private static int[] replaceCancelButton;
    private static String dialogText;
    private static short leftLabelId;
    private static String leftLabel;
    private static String dialogTitle;
    private static short dialogTitleId;
    private static int[] dialogLeftButton;
    private static int[] dialogRightButton;
    private static int dialogFocus;
    static long[] statusDurations;
    private static short[] statusIds;
    private static byte[] statusTypes;
    private static String[] statusNames;
    private static long[] statusExpiry;
    private static boolean[] buffActive;
    private static String[] buffTexts;
    private static String[] activeBuffTexts;
    private static String[] activeBuffNames;
    private static int useTarget;
    private static int returnMode;
    private static byte lastResult = -1;

    /**
     * Lays out the action row: close at the right edge, with equip, detail and more on the left.
     * Only two action buttons are shown when the selection lies past the first part of the
     * combined list.
     */
    private static void initEquipActions(String title) {
        int spacing = 40 + 2 * buttonPadding;
        int buttonWidth = 40 + 2 * buttonPadding;
        int buttonHeight = Canvas2.fontHeight(8);
        detailText = title;
        // Four button widths and a 10-pixel margin are spread over three gaps. With padding 5
        // (spacing 50) and a panelWidth of 230, gapThree = (230-10-200)/3 = 6 and gapTwo =
        // (230-10-150)/2 = 35.
        int gapThree = (TipPanel.panelWidth - 10 - spacing * 4) / 3;
        int gapTwo = (TipPanel.panelWidth - 10 - spacing * 3) / 2;
        // The two Background.frameHeight(2933, 0) terms cancel. The row therefore sits fontHeight(9)
        // + 3 above the bottom of the frame drawn by drawLowerFrame, which ends at panelY +
        // (panelHeight/4 + fontHeight(9))/2 + panelHeight*3/4.
        int buttonY = TipPanel.panelY + Background.frameHeight(2933, 0) + (TipPanel.panelHeight / 4 + Canvas2.fontHeight(9)) / 2 + TipPanel.panelHeight * 3 / 4 - Canvas2.fontHeight(9) - Background.frameHeight(2933, 0) - 3;
        closeButton = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, buttonY, buttonWidth, buttonHeight};
        if (cancelLock) {
            // The list holds the equipped items first and the bag items after them, so an index at
            // or past equippedItems().length selects a bag item.
            if (SelectList.getIndex(equipListKey) < InventoryData.equippedItems().length) {
                twoActionLayout = false;
                equipButton = new int[]{TipPanel.panelX + 5, buttonY, buttonWidth, buttonHeight};
                detailButton = new int[]{TipPanel.panelX + 5 + spacing + gapThree, buttonY, buttonWidth, buttonHeight};
                moreButton = new int[]{TipPanel.panelX + 5 + spacing * 2 + gapThree * 2, buttonY, buttonWidth, buttonHeight};
            } else {
                twoActionLayout = true;
                equipButton = new int[]{TipPanel.panelX + 5, buttonY, buttonWidth, buttonHeight};
                detailButton = new int[]{TipPanel.panelX + 5 + spacing + gapTwo, buttonY, buttonWidth, buttonHeight};
                // A zero-size rectangle at the origin stands in for the hidden third button. Arrow
                // keys only cycle focus through 0, 1 and 2 in this layout.
                moreButton = new int[]{0, 0, 0, 0};
            }
        } else if (bagIndex < bagIds.length) {
            twoActionLayout = false;
            equipButton = new int[]{TipPanel.panelX + 5, buttonY, buttonWidth, buttonHeight};
            detailButton = new int[]{TipPanel.panelX + 5 + spacing + gapThree, buttonY, buttonWidth, buttonHeight};
            moreButton = new int[]{TipPanel.panelX + 5 + spacing * 2 + gapThree * 2, buttonY, buttonWidth, buttonHeight};
        } else {
            twoActionLayout = true;
            equipButton = new int[]{TipPanel.panelX + 5, buttonY, buttonWidth, buttonHeight};
            detailButton = new int[]{TipPanel.panelX + 5 + spacing + gapTwo, buttonY, buttonWidth, buttonHeight};
            moreButton = new int[]{0, 0, 0, 0};
        }
        // Focus always starts on the equip button when the row is laid out.
        focus = 0;
    }

    // Returns 0 when the panel should close, -1 otherwise.
    private static int updateEquipActions() {
        actionTaken = false;
        int confirmed = 0;
        int inputState;
        // Buttons and keys are read only when pollInput returns 0. A return of 2 confirms whatever
        // button has focus, just as key 65536 does.
        if ((inputState = TipPanel.pollInput()) == 0) {
            // A tap or key here only moves focus. The action itself runs in the confirm block
            // below.
            if (InputState.pointerIn(1, equipButton[0], equipButton[1], equipButton[2], equipButton[3]) || InputState.keyPressed(131072)) {
                focus = 0;
                DeviceInfo.playClick();
                InputState.clear();
            }
            if (InputState.pointerIn(1, detailButton[0], detailButton[1], detailButton[2], detailButton[3])) {
                focus = 1;
                DeviceInfo.playClick();
                InputState.clear();
            }
            if (InputState.pointerIn(1, closeButton[0], closeButton[1], closeButton[2], closeButton[3]) || InputState.keyPressed(262144)) {
                focus = 2;
                DeviceInfo.playClick();
                InputState.clear();
            }
            if (InputState.pointerIn(1, moreButton[0], moreButton[1], moreButton[2], moreButton[3])) {
                focus = 3;
                DeviceInfo.playClick();
                InputState.clear();
            }
            if (InputState.keyPressed(65536)) {
                confirmed = 1;
                InputState.clear();
            }
            // From left to right the buttons are equip (0), detail (1), more (3) and close (2).
            // Key 1 steps one button left and wraps from equip to close.
            if (InputState.keyPressed(1)) {
                if (twoActionLayout) {
                    if (focus == 0) {
                        focus = 2;
                    } else if (focus == 1) {
                        focus = 0;
                    } else if (focus == 2) {
                        focus = 1;
                    }
                } else if (focus == 0) {
                    focus = 2;
                } else if (focus == 1) {
                    focus = 0;
                } else if (focus == 2) {
                    focus = 3;
                } else if (focus == 3) {
                    focus = 1;
                }
                InputState.clear();
            }
            // Key 2 steps one button right and wraps from close back to equip.
            if (InputState.keyPressed(2)) {
                if (twoActionLayout) {
                    if (focus == 0) {
                        focus = 1;
                    } else if (focus == 1) {
                        focus = 2;
                    } else if (focus == 2) {
                        focus = 0;
                    }
                } else if (focus == 0) {
                    focus = 1;
                } else if (focus == 1) {
                    focus = 3;
                } else if (focus == 3) {
                    focus = 2;
                } else if (focus == 2) {
                    focus = 0;
                }
                InputState.clear();
            }
        }
        if (confirmed != 0 || inputState == 2) {
            if (focus == 2) {
                // Only the equipment-list mode closes the panel. Otherwise close just returns to
                // screen state 0 and the method still returns -1.
                if (cancelLock) {
                    return 0;
                }
                infoState = 0;
            } else if (focus == 1) {
                infoState = 1;
                if (cancelLock) {
                    if (SelectList.getIndex(equipListKey) < InventoryData.equippedItems().length) {
                        int bagIndex = 0;
                        detailKind = 0;
                        // Equipped items are opened with owner -1L. Bag items are opened with the
                        // owner looked up from the bag entry.
                        GeneralDetailScreen.open(InventoryData.equippedItems()[SelectList.getIndex(equipListKey)], -1, -1L, 2);
                    } else {
                        // Bag positions follow the equipped ones. With 4 equipped items, list
                        // index 6 is bag index 2.
                        int bagIndex = SelectList.getIndex(equipListKey) - InventoryData.equippedItems().length;
                        int kind = 1;
                        detailKind = 1;
                        GeneralDetailScreen.open(InventoryData.bagItems()[bagIndex], -1, InventoryData.ownerOf(InventoryData.bagItems()[bagIndex]), 2);
                    }
                } else if (bagIndex < bagIds.length) {
                    int secondaryIndex = 0;
                    detailKind = 0;
                    GeneralDetailScreen.open(bagIds[bagIndex], -1, -1L, 2);
                } else {
                    int secondaryIndex = bagIndex - bagIds.length;
                    InventoryData.ownerOf(cardItemsB[secondaryIndex]);
                    int kind = 1;
                    detailKind = 1;
                    GeneralDetailScreen.open(cardItemsB[secondaryIndex], -1, InventoryData.ownerOf(cardItemsB[secondaryIndex]), 2);
                }
                // Details always open on tab 1, page 1.
                GeneralDetailScreen.setTab(1);
                GeneralDetailScreen.setPage(1);
            } else if (focus == 0) {
                if (cancelLock) {
                    if (SelectList.getIndex(equipListKey) < InventoryData.equippedItems().length) {
                        infoState = 4;
                        BuildMenu.setListType(1, 0);
                    } else {
                        int bagIndex = SelectList.getIndex(equipListKey) - InventoryData.equippedItems().length;
                        // updateReplaceConfirm reads ownerIndex later as the role index when
                        // GeneralDetailScreen.openedFrom is 1.
                        ownerIndex = ItemTable.indexOf(0, InventoryData.ownerOf(InventoryData.bagItems()[bagIndex]));
                        GeneralDetailScreen.actionType = 1;
                        GeneralDetailScreen.requestUnequip(InventoryData.ownerOf(InventoryData.bagItems()[bagIndex]), InventoryData.bagItems()[bagIndex], 1);
                        TipPanel.showToast("\u5378\u8f7d\u6389\u88c5\u5907");
                    }
                } else if (bagIndex < bagIds.length) {
                    infoState = 4;
                    BuildMenu.setListType(1, 0);
                } else {
                    int secondaryIndex = bagIndex - bagIds.length;
                    GeneralDetailScreen.actionType = 1;
                    GeneralDetailScreen.requestUnequip(InventoryData.ownerOf(cardItemsB[secondaryIndex]), cardItemsB[secondaryIndex], 1);
                    TipPanel.showToast("\u5378\u8f7d\u6389\u88c5\u5907");
                }
            } else if (focus == 3) {
                long unusedId = 0L;
                int listIndex = 0;
                long itemId;
                if (cancelLock) {
                    if (SelectList.getIndex(equipListKey) < InventoryData.equippedItems().length) {
                        listIndex = SelectList.getIndex(equipListKey);
                        itemId = InventoryData.equippedItems()[listIndex];
                    } else {
                        int bagIndex = SelectList.getIndex(equipListKey) - InventoryData.equippedItems().length;
                        itemId = InventoryData.bagItems()[bagIndex];
                    }
                    // A bag item leaves scrollIndex at 0. An equipped item uses its list index.
                    scrollIndex = listIndex;
                } else {
                    if (bagIndex < bagIds.length) {
                        itemId = bagIds[bagIndex];
                    } else {
                        int secondaryIndex = bagIndex - bagIds.length;
                        itemId = cardItemsB[secondaryIndex];
                    }
                    scrollIndex = SelectList.getIndex(equipLabelListKey);
                }
                infoState = 10;
                confirmDiscard(1, itemId, 1, -1L);
            }
        }
        return -1;
    }

    static void initReplaceConfirm(String title) {
        int buttonWidth = 40 + 2 * buttonPadding;
        int buttonHeight = Canvas2.fontHeight(8);
        detailText = title;
        // Cancel sits at the right edge and confirm, twice as wide, at the left. Both rows sit
        // panelHeight/4/2 plus 2 above the panel bottom: a panelHeight of 200 lifts them 27 pixels
        // plus the button height.
        replaceCancelButton = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - TipPanel.panelHeight / 4 / 2, buttonWidth, buttonHeight};
        replaceConfirmButton = new int[]{TipPanel.panelX + 10 - 5, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - TipPanel.panelHeight / 4 / 2, buttonWidth * 2, buttonHeight};
        // Focus starts on cancel, so a confirm press with no other input backs out.
        focus = 1;
        confirmOpen = true;
    }

    // Returns 0 when the prompt is cancelled, -1 otherwise.
    private static int updateReplaceConfirm() {
        replaceConfirmed = false;
        int confirmed = 0;
        int inputState;
        if ((inputState = TipPanel.pollInput()) == 0) {
            if (InputState.pointerIn(1, replaceConfirmButton[0], replaceConfirmButton[1], replaceConfirmButton[2], replaceConfirmButton[3]) || InputState.keyPressed(131072)) {
                focus = 0;
                DeviceInfo.playClick();
                InputState.clear();
            }
            if (InputState.pointerIn(1, replaceCancelButton[0], replaceCancelButton[1], replaceCancelButton[2], replaceCancelButton[3]) || InputState.keyPressed(262144)) {
                focus = 1;
                DeviceInfo.playClick();
                InputState.clear();
            }
            if (InputState.keyPressed(65536)) {
                confirmed = 1;
                InputState.clear();
            }
            // There are only two buttons, so both arrow keys simply toggle focus.
            if (InputState.keyPressed(1)) {
                if (focus == 0) {
                    focus = 1;
                } else if (focus == 1) {
                    focus = 0;
                }
                InputState.clear();
            }
            if (InputState.keyPressed(2)) {
                if (focus == 0) {
                    focus = 1;
                } else if (focus == 1) {
                    focus = 0;
                }
                InputState.clear();
            }
        }
        if (confirmed != 0 || inputState == 2) {
            if (focus == 1) {
                InputState.clear();
                return 0;
            }
            if (focus == 0) {
                // The role is taken from equipSlot before ItemDetail is prepared, which relies on
                // it.
                selectedRoleId = ItemTable.idAt(0, equipSlot);
                infoState = 7;
                GeneralDetailScreen.viewMode = 2;
                GeneralDetailScreen.setOrigin((byte) 1);
                GeneralDetailScreen.prepare();
                // When the detail was opened from the bag path, the role index comes from
                // ownerIndex. Otherwise the picker's current role is used.
                if (GeneralDetailScreen.openedFrom == 1) {
                    GeneralDetailScreen.roleIndex = ownerIndex;
                } else {
                    int openedFrom = GeneralDetailScreen.openedFrom;
                    GeneralDetailScreen.roleIndex = ItemTable.indexOf(0, BuildMenu.timeCosts[BuildMenu.scrollOffset]);
                }
                replaceConfirmed = true;
                InputState.clear();
            }
        }
        return -1;
    }

    private static void closeItemDetail() {
        GeneralDetailScreen.close();
    }

    static void drawHeader(short titleId) {
        TipPanel.drawLabelBox(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, titleId, false);
        TipPanel.drawPanel(4, TipPanel.panelX, TipPanel.panelY + Canvas2.fontHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - Canvas2.fontHeight(9));
    }

    static void drawLowerFrameById(short titleId) {
        // The lower frame starts partway down the panel. With panelHeight 200 and fontHeight(9)
        // 20, the label sits at panelY+35, the body at panelY+55 with height 130, and the bottom
        // at panelY+185.
        TipPanel.drawLabelBox(TipPanel.panelX, TipPanel.panelY + (TipPanel.panelHeight / 4 + Canvas2.fontHeight(9)) / 2, 9, TipPanel.panelWidth, titleId, false);
        TipPanel.drawPanel(4, TipPanel.panelX, TipPanel.panelY + Canvas2.fontHeight(9) + (TipPanel.panelHeight / 4 + Canvas2.fontHeight(9)) / 2, TipPanel.panelWidth, TipPanel.panelHeight * 3 / 4 - Canvas2.fontHeight(9));
    }

    private static void drawHeaderText(String title) {
        TipPanel.drawTextBox(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, title, false);
        TipPanel.drawPanel(4, TipPanel.panelX, TipPanel.panelY + Canvas2.fontHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - Canvas2.fontHeight(9));
    }

    static void drawLowerFrame(String title) {
        TipPanel.drawTextBox(TipPanel.panelX, TipPanel.panelY + (TipPanel.panelHeight / 4 + Canvas2.fontHeight(9)) / 2, 9, TipPanel.panelWidth, title, false);
        TipPanel.drawPanel(4, TipPanel.panelX, TipPanel.panelY + Canvas2.fontHeight(9) + (TipPanel.panelHeight / 4 + Canvas2.fontHeight(9)) / 2, TipPanel.panelWidth, TipPanel.panelHeight * 3 / 4 - Canvas2.fontHeight(9));
    }

    /**
     * Text ending in "2" loses that last character. Text ending in 1, 3, 4 or 5 is returned whole.
     * Any other ending yields "no".
     */
    private static String getSelectedItemName(String key) {
        String text;
        if ((text = UiLayout.getValue(key, 3)).endsWith("2")) {
            String trimmed;
            return trimmed = text.substring(0, text.length() - 1);
        }
        if (text.endsWith("1")) {
            return text;
        }
        if (text.endsWith("3")) {
            return text;
        }
        if (text.endsWith("4")) {
            return text;
        }
        if (text.endsWith("5")) {
            return text;
        }
        return "no";
    }

    static void openConfirmDialog(String text, short leftLabelIdValue, String leftLabelValue, String title, short titleId, boolean wideLeftButton) {
        int buttonWidth = 40 + 2 * buttonPadding;
        int wideWidth = 60 + 2 * buttonPadding;
        int buttonHeight = Canvas2.fontHeight(8);
        int buttonY = TipPanel.panelY + Background.frameHeight(2933, 0) + (TipPanel.panelHeight / 4 + Canvas2.fontHeight(9)) / 2 + TipPanel.panelHeight * 3 / 4 - Canvas2.fontHeight(9) - Background.frameHeight(2933, 0) - 3;
        dialogText = text;
        leftLabel = leftLabelValue;
        leftLabelId = leftLabelIdValue;
        dialogTitleId = titleId;
        dialogTitle = title;
        dialogRightButton = new int[]{TipPanel.panelX + TipPanel.panelWidth - buttonWidth - 5, buttonY, buttonWidth, buttonHeight};
        // wideLeftButton widens only the left button, to 60 + 2*padding.
        dialogLeftButton = new int[]{TipPanel.panelX + 5, buttonY, wideLeftButton ? wideWidth : buttonWidth, buttonHeight};
        // The dialog opens with focus on the left button.
        dialogFocus = 1;
    }

    // Returns the chosen button (0 right, 1 left), or -1 while undecided.
    static int pollExpand() {
        int confirmed = 0;
        int inputState;
        if ((inputState = TipPanel.pollInput()) == 0) {
            // A hit on the right button takes precedence over the left one in the same frame.
            // Arrow and confirm keys are checked only when neither button was hit.
            if (!InputState.pointerIn(1, dialogRightButton[0], dialogRightButton[1], dialogRightButton[2], dialogRightButton[3]) && !InputState.keyPressed(262144)) {
                if (!InputState.pointerIn(1, dialogLeftButton[0], dialogLeftButton[1], dialogLeftButton[2], dialogLeftButton[3]) && !InputState.keyPressed(131072)) {
                    if (InputState.keyPressed(1)) {
                        if (dialogFocus == 0) {
                            dialogFocus = 1;
                        } else if (dialogFocus == 1) {
                            dialogFocus = 0;
                        }
                        InputState.clear();
                    }
                    if (InputState.keyPressed(2)) {
                        if (dialogFocus == 0) {
                            dialogFocus = 1;
                        } else if (dialogFocus == 1) {
                            dialogFocus = 0;
                        }
                        InputState.clear();
                    }
                    if (InputState.keyPressed(65536)) {
                        confirmed = 1;
                        InputState.clear();
                    }
                } else {
                    dialogFocus = 1;
                    DeviceInfo.playClick();
                    InputState.clear();
                }
            } else {
                dialogFocus = 0;
                DeviceInfo.playClick();
                InputState.clear();
            }
        }
        if (confirmed != 0 || inputState == 2) {
            if (dialogFocus == 0) {
                return 0;
            }
            if (dialogFocus == 1) {
                return 1;
            }
        }
        return -1;
    }

    static void drawConfirmDialog() {
        // A null title makes the frame fall back to the title text id.
        if (dialogTitle == null) {
            drawLowerFrameById(dialogTitleId);
        } else {
            drawLowerFrame(dialogTitle);
        }
        int left = TipPanel.panelX + 5;
        int top = TipPanel.panelY + 10 + Background.frameHeight(2933, 0) + (TipPanel.panelHeight / 4 + Canvas2.fontHeight(9)) / 2;
        // The text box is DeviceInfo.height()/2 tall. The wrapped text inside is inset by 5 pixels on
        // each side.
        TipPanel.drawPanel(5, left, top, DeviceInfo.width() - 10 - 2 * TipPanel.panelX, DeviceInfo.height() / 2);
        TipPanel.drawWrappedText(dialogText, left + 5, top + 5, left + 5, top + 5, DeviceInfo.width() - 10 - 2 * TipPanel.panelX - 10, DeviceInfo.height() / 2 - 15, 8321219, 0);
        TipPanel.drawLabelBox(dialogRightButton[0], dialogRightButton[1], 8, dialogRightButton[2], (short) 2547, dialogFocus == 0);
        // The left button is drawn only when exactly one of leftLabel and leftLabelId is set. With
        // both or neither set, only the right button appears.
        if (leftLabel == null && leftLabelId != 0) {
            TipPanel.drawLabelBox(dialogLeftButton[0], dialogLeftButton[1], 8, dialogLeftButton[2], leftLabelId, dialogFocus == 1);
            return;
        }
        if (leftLabel != null && leftLabelId == 0) {
            TipPanel.drawTextBox(dialogLeftButton[0], dialogLeftButton[1], 8, dialogLeftButton[2], leftLabel, dialogFocus == 1);
        }
    }

    // Time left on a status; an expired status is marked with a duration of -1.
    private static long remainingCooldown(long statusId) {
        // An id missing from cachedShorts yields 0.
        long remaining = 0L;
        int index = 0;
        while (index < cachedShorts.length) {
            if (statusId != cachedShorts[index]) {
                index++;
                continue;
            }
            if ((remaining = cachedLongs[index] - DeviceInfo.now()) < 0L) {
                remaining = 0L;
                // -1 is the same value readStatusList uses for a status that carries no expiry
                // field. The entry is then read as untimed from here on.
                cachedItems[index] = -1L;
            }
            break;
        }
        return remaining;
    }

    private static void requestStatusList() {
        NetSender.send((short) 4416, new byte[]{0});
    }

    public static void onStatusList(String packet) {
        readStatusList(packet);
        drawRoleStatusList();
        // The pending flag is cleared only after the view has been rebuilt from the new list.
        statusPending = false;
    }

    private static void readStatusList(String packet) {
        long now = DeviceInfo.now();
        byte statusCount;
        // Every field is read in sequence from the packet, so the read order must match the
        // sender's layout exactly. The count is a signed byte.
        cachedItems = new long[statusCount = DataReader.readByte(packet)];
        cachedShorts = new short[statusCount];
        cachedStrings = new String[statusCount];
        cachedLongs = new long[statusCount];
        cachedBytes = new byte[statusCount];
        for (int index = 0; index < statusCount; index++) {
            cachedShorts[index] = DataReader.readShort(packet);
            cachedBytes[index] = DataReader.readByte(packet);
            cachedStrings[index] = DataReader.readString(packet);
            cachedItems[index] = DataReader.readLong(packet);
            // a timed status carries its remaining time as a further field
            if (cachedItems[index] != -1L) {
                cachedLongs[index] = now + DataReader.readLong(packet);
            }
        }
        byte buffCount;
        rewardMarks = new boolean[buffCount = DataReader.readByte(packet)];
        buffTexts = new String[buffCount];
        // Buff names are matched to buff flags by position. Only the first three buffs can be
        // active without overrunning this table.
        String[] buffNames = {"\u65b0\u624b\u4fdd\u62a4", "\u738b\u8005\u4e4b\u5e08", "\u5e08\u5f92\u52a0\u6210"};
        for (int index = 0; index < buffCount; index++) {
            rewardMarks[index] = DataReader.readBoolean(packet);
            buffTexts[index] = DataReader.readString(packet);
        }
        // The active buffs are counted first so that the compacted arrays are sized exactly.
        int activeCount = 0;
        for (int index = 0; index < rewardMarks.length; index++) {
            if (rewardMarks[index]) {
                activeCount++;
            }
        }
        drenNames = new String[activeCount];
        popupNames = new String[activeCount];
        int target = 0;
        for (int index = 0; index < rewardMarks.length; index++) {
            if (rewardMarks[index]) {
                drenNames[target] = buffTexts[index];
                popupNames[target] = buffNames[index];
                target++;
            }
        }
    }

    public static void sendRoleStatusSet(int roleId, int statusId, int option) {
        String key = "reqRoleStatusSet";
        DataReader.begin("reqRoleStatusSet");
        // The role id is widened to a long on the wire. The field order long, short, byte must
        // match what the receiver expects.
        DataReader.writeLong(key, (long) roleId);
        DataReader.writeShort(key, (short) statusId);
        DataReader.writeByte(key, (byte) option);
        byte[] payload = DataReader.toBytes(key);
        // The payload is taken before the builder is released under the same key.
        DataReader.release(key);
        NetSender.send((short) 4418, payload);
    }

    public static void onRoleStatusSet(String packet) {
        byte result = DataReader.readByte(packet);
        // Player info and the status list are read before the result is checked, so they are
        // refreshed even when the request failed.
        ItemTable2.read(packet);
        readStatusList(packet);
        if (result == 0) {
            TipPanel.setWaiting(false);
            return;
        }
        // Codes without a branch here, such as 3, show an empty message.
        String text = "";
        if (result == 1) {
            text = "\u9053\u5177\u4e0d\u8db3";
        } else if (result == 2) {
            text = "\u5f00\u542f\u6761\u4ef6\u4e0d\u8db3";
        } else if (result == 4) {
            text = "\u5f00\u542f\u5931\u8d25";
        } else if (result == 5) {
            text = "\u8bf7\u6c42\u8d85\u65f6";
        } else if (result == -1) {
            text = "\u6ca1\u6709\u6307\u5b9a\u6548\u679c";
        } else if (result == -2) {
            text = "\u60a8\u76ee\u524d\u5df2\u62e5\u6709\u4e86\u5176\u4ed6\u6548\u679c\u7684\u540c\u7c7b\u72b6\u6001\uff0c\u56e0\u6b64\u65e0\u6cd5\u4f7f\u7528\u8be5\u9053\u5177\u3002";
        }
        TipPanel.showMessage(text);
    }

    public static void sendUseItem(int itemId) {
        String key = "reqUseItem";
        DataReader.begin("reqUseItem");
        DataReader.writeShort(key, (short) itemId);
        byte[] payload = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 4420, payload);
    }

    public static void setDisplayMode(int target) {
        useTarget = target;
    }

    public static void onUseItem(String packet) {
        TipPanel.active = false;
        byte result;
        // Waiting ends only for results 0 and -1. The rest of the packet is read whatever the
        // result.
        if ((result = DataReader.readByte(packet)) == 0) {
            TipPanel.setWaiting(false);
        } else if (result == -1) {
            TipPanel.setWaiting(false);
        }
        String text = DataReader.readString(packet);
        ItemTable2.read(packet);
        SaveRecord.setCoins(DataReader.readLong(packet));
        SaveRecord.setGems(DataReader.readLong(packet));
        // useTarget selects the follow-up. 0 refreshes statuses and reopens the treasure panel, 1
        // shows the text in mode 1, and any other value only applies the wallet and player data.
        if (useTarget == 0) {
            readStatusList(packet);
            if (!treasureMode) {
                // The list position is saved before the list is rebuilt, so the selection can be
                // restored.
                scrollPos = SelectList.getIndex("treasureList");
                loadTreasureList();
            } else {
                layoutTreasurePanel();
            }
            actionType = 2;
            autoFocus = false;
            showInfo(text, false);
            return;
        }
        if (useTarget == 1) {
            TipPanel.showMessageWithMode(text, 1);
        }
    }

    public static void onTreasureAction(String packet) {
        // The leading byte is read only to advance to the text field.
        DataReader.readByte(packet);
        String text = DataReader.readString(packet);
        ItemTable2.read(packet);
        // lastDropType 0 goes back to the treasure or status view. Any other value reloads equipment
        // and returns to the screen the action came from.
        if (lastDropType == 0) {
            if (!treasureMode) {
                scrollPos = SelectList.getIndex("treasureList");
                loadTreasureList();
                resetTreasureScroll();
            } else {
                layoutTreasurePanel();
            }
        } else {
            reloadEquipment();
            refreshRoleView();
            if (cancelLock) {
                infoState = 6;
            } else {
                infoState = 0;
            }
        }
        TipPanel.showMessage(text);
    }

    public static void onReplacePrompt(String packet) {
        String text = DataReader.readString(packet);
        ItemTable2.read(packet);
        TipPanel.active = false;
        actionType = 7;
        // Opens the dialog with a wide left button labelled by text id and a title taken by id.
        openConfirmDialog(text, (short) 3293, null, null, (short) 2888, true);
    }

    public static void onRedeemResult(String packet) {
        TipPanel.setWaiting(false);
        byte result;
        lastResult = result = DataReader.readByte(packet);
        String text = DataReader.readString(packet);
        // An update string follows only when the result is 0, so it must not be read otherwise.
        if (result == 0) {
            String update;
            SaveRecord.applyUpdate(update = DataReader.readString(packet));
        }
        TipPanel.showMessage(text);
    }

    /** Opens the fief list once it has arrived (see initExpelPanel). */
    static void showFiefList() {
        initExpelPanel();
    }

    /** Opens the garrison list once it has arrived (see initGarrisonPanel). */
    static void showGarrisonList() {
        initGarrisonPanel();
    }

    /** Rebuilds the rows of the fief list for a new page (see initExpelList). */
    static void refreshFiefList() {
        initExpelList();
    }


    /**
     * Cleared by CityScreen before it sends a city-panel request (CityScreen.sendRequest); nothing
     * here reads it back.
     */
    static boolean inputEnabled = true;

    /** Opens the king's own panel (state 42), as initLayout. */
    public static void open() {
        initLayout();
    }

    /** RankScreen's name for render (the king's own panel shown from the ranking). */
    public static void paint() {
        render();
    }

    /** CityScreen's name for pollExpand: 1 the left (confirm) button, 0 the right one, -1 undecided. */
    static int handleConfirmInput() {
        return pollExpand();
    }

    /**
     * Lays out the king rename dialog (actionType 11): polled with GeneralDetailScreen.updateDialog(1),
     * drawn with GeneralDetailScreen.drawPage(1); the typed name is GeneralDetailScreen.inputText.
     */
    private static void layoutPanel() {
        GeneralDetailScreen.openDialog(1, "\u541b\u4e3b\u6539\u540d", SaveRecord.getPlayerName());
    }

    /**
     * After the bag list was rebuilt, its scroll goes back to the top and then down just far enough
     * to show the kept selection.
     */
    private static void resetTreasureScroll() {
        SelectList.setOffset("treasureList", 0);
        SelectList.setIndex("treasureList", SelectList.getIndex("treasureList"));
    }

    /** Rebuilds the equipment list of the current category from the bag just read (refreshItemList). */
    private static void reloadEquipment() {
        refreshItemList();
    }

    /** Rebuilds the king's equipped-item panel (layoutCategoryPanel) from the bag just read. */
    private static void refreshRoleView() {
        layoutCategoryPanel();
    }

    /** Whether the equipment action panel was opened from the equipment page's list (page 4), not from the bag. */
    static boolean fromEquipList() {
        return cancelLock;
    }
}
