package unnamed;

public final class CityPanel {

    /**
     * Read once when the class initializes, so a later change in screen size is not picked up by
     * any field derived from it.
     */
    private static int screenWidth = Screen.getWidth();

    private static int screenHeight = Screen.getHeight();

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

    private static int margin = Painter.getFontHeight(8);

    private static int lineHeight = Canvas2.getLineHeight();

    private static boolean needsRedraw = false;

    static boolean shown = false;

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

    private static int rowHeight = 32;

    private static int visibleRows;

    private static int firstRow;

    private static int rowCount;

    private static int dragStartY;

    private static boolean dragging;

    private static String[] buttonLabels = new String[]{"popup_pro", "popup_in", "popup_return", "resouup_Garrison", "resouup_giveup", "resouup_back", "city_manager", "Garrison_expel", "Garrison_send", "expel_look"};

    private static short[][] buttonImageIds = {{2549, 2549}, {2942, 2942}, {2938, 2938}, {2544, 2544}, {2544, 2544}, {2933, 2933}, {2823, 2823}, {2934, 2934}, {3230, 3230}, {2933, 2933}};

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

    private static String noCityMessage = "您尚未拥有任何城池！\n【城池特权】\n拥有一组城池，您将享受收取税收的特权！\n【攻城说明】\n1.城池之间依靠道路连接，如果出征的道路被他国城池阻隔，则无法通过，所以一般情况下只能攻打国家周边的城池\n2.本国和同盟国的城池不可攻打。\n3.只有将防守部队完全消灭并把城墙攻破才算攻城成功。";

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

    private static byte menuCode;

    private static int[] buildRect;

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

    private static int pendingMode;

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

    private static long lastRefreshSec;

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

    private static short[] equipItems;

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

    private static int bottomRect;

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

        dropCount = Account.getCount();

        int helpHeight = ImageDrawer.getHeight(1876, 0);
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

        int rowH = Painter.getFontHeight(8);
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
        AreaManager.create("role");
        AreaManager.setBounds("role", bankKeysB);
        for (int i = 0; i < buttonPositions.length; i++) {
            // The null third argument is passed for every button.
            AreaManager.addButton("role", buttonPositions[i], null);
        }

        // pageIndex restarts at 0, while page is set to -1 rather than 0.
        pageIndex = 0;
        page = -1;
        // Both flags are raised so the rebuilt layout is applied and drawn on the next frame.
        GameFlags.needsRepaint = true;
        GameFlags.needsLayout = true;
        mode2 = 0;
    }

}
