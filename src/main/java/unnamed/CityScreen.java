package unnamed;

/**
 * Static state and per-frame logic for the city info screen. pendingAction2 selects the active
 * sub-screen, and subState selects a page inside sub-screen 12.
 */
/**
 * All screen state is static. drawScreen chooses what to draw from pendingAction2 and, inside
 * state 12, from byteV.
 */
/**
 * All state is held in static fields, and lists and label bars are looked up by name strings. Only
 * one instance of each panel exists at a time, and each init method overwrites the previous
 * layout.
 */
// City requests sent to the server and the handlers for their responses
/**
 * All members are static, so every caller shares one set of screen fields and the class holds no
 * per-instance state.
 */
public final class CityScreen {
    // 布局尺寸 / 坐标（由屏幕缩放计算而来）
    /**
     * Static fields initialise in textual order, so screenWidth and screenHeight must stay above
     * scale, and scale above buttonWidth. lineHeight and margin are read once at class load, so
     * later changes to the font or frame sizes are not picked up here.
     */
    /**
     * These are read once, when the class is initialised, and are not refreshed later in this
     * class.
     */
    private static int screenWidth = DeviceInfo.getWidth();
    /**
     * Read once, when the class initializes. Later changes to the screen size do not reach these
     * fields or anything derived from them below.
     */
    private static int screenHeight = DeviceInfo.getHeight();
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Must stay below screenWidth. Static fields initialize in text order, so if this moved above
     * it, it would read 0. Multiplying before dividing keeps precision: a 240-wide screen gives 5,
     * a 480-wide screen gives 10, and a 300-wide screen gives 1500/240 = 6 after truncation.
     */
    /**
     * Integer scale factor taken from the screen width once at class load: 240 gives 5, 320 gives
     * 6 (1600 / 240 truncated), and 480 gives 10.
     */
   /**
    * Scales with screen width: a width of 240 gives 5 and 480 gives 10. It must stay declared
    * above buttonWidth2, which reads it during static initialization.
    */
    /**
     * Static fields initialise in textual order, so this reads CityScreen.screenWidth as it stands
     * then. A width of 240 gives scale 5, and 480 gives 10.
     */
    /**
     * Multiplying before dividing keeps the integer result exact enough: a 240-wide screen gives
     * 5, a 480-wide one gives 10, and a 200-wide one gives 4.
     */
	/**
	 * scale is 5 per 240 px of screen width, using integer division. Width 240 gives 5 and width
	 * 480 gives 10.
	 */
    /**
     * Static fields are initialised in textual order, so screenWidth must stay above this line and
     * scale above buttonWidth, or they would read 0. Integer scaling: a 240-wide screen gives 5
     * and a 480-wide one gives 10.
     */
	/**
	 * Multiplication comes before the integer division so small widths keep precision. For
	 * example, a width of 320 gives 1600 / 240 = 6, and 240 gives 5. This is computed once, at
	 * class initialisation.
	 */
    /**
     * This scales 5 px with screen width: 240 gives 5, 480 gives 10, and 200 gives 4 through
     * integer division.
     */
    private static int scale = 5 * CityScreen.screenWidth / 240;
    private static int tabIndex = 0;
    /**
     * Fixed at class initialization, like baseTickPlus further down, so both use the line height
     * of that moment.
     */
	/**
	 * This row height is read once at class initialisation. The list setup methods call
	 * TipPanel.getRowHeight() again each time they run.
	 */
    private static int lineHeight = Canvas2.getLineHeight();
    // set when the background has to be cleared once on the next render
    private static boolean busy = false;
    private static int margin = TipPanel.scaled(8);
    /**
     * Relies on scale being set first. With scale 5 this is 50, and buttonWidth2 on the next line
     * is 70.
     */
    /**
     * This must stay below scale, or it would read scale as 0. With scale 5 the button is 50 wide.
     */
    /**
     * With scale 5 this is 50. layoutSpyButtons computes the same value again as pairWidth.
     */
	/**
	 * Static fields initialise in the order written, so scale must stay declared above this line.
	 * With scale 5 the button is 50 px wide.
	 */
    /**
     * At a 240-wide screen this is 40 + 2*5 = 50, and wideButtonWidth below is 70.
     */
    private static int buttonWidth = 40 + 2 * CityScreen.scale;
   /**
    * Width of the two wall and road buttons; with scale 5 this is 70.
    */
    private static int buttonWidth2 = 60 + 2 * CityScreen.scale;

    // 当前查看的城池（由外部通过 setTimestamp 设置）
    static long cityId;
    static String cityName;
    static String ownerName2;
    // current screen state, compared against the state values below
    static int cityOwnerId;

    /**
     * mode, columns and stateCityPanel start at 0, 1 and 2, and the five fields below continue
     * with 3 to 7. None is final, so any assignment changes the value for every reader.
     */
    static int mode = 0;
    private static int columns = 1;
    static int stateCityPanel = 2;

    private static int defaultLimit = 3;
    private static int defaultTab = 4;
    private static int fiveIndex = 5;
    private static int modeAccess = 6;
    private static int defaultOwnerId = 7;

    private static boolean busy2 = false;
    private static boolean alreadyJoined = false;
    private static int countA;
    private static boolean flagD;

    /**
     * Five rows of two shorts, so an index into this needs a row below 5 and a column below 2.
     */
    /**
     * Five pairs, one tab item each, which gives the tabs 0 to 4.
     */
    private static short[][] colorCodes = {{2253, 2245}, {2257, 2249}, {2293, 2289}, {2294, 2290}, {2295, 2291}};
    //面板
    private static short[] panelBounds;

    private static short[] flagCodes;
    private static short[] colorCode;
    private static short[] okButtonRect;
    private static short[] footerRect;
    private static short[] cancelButtonRect;
    // 0 = ok button, 1 = tab content, 2 = cancel button
    static int cityCount;

    private static int countB;
    private static int[] intListA;
    private static int[] intListB;
    private static int[] intListC;
    private static int[] intListD;
    private static int[] garrisonRect;
    private static int[] firstActionRect;
    private static int[] intListG;
    private static int rowHeight;

    private static int pendingAction;
    private static int currentStep;

    private static int zeroStateA = 0;
    private static int actionTwo = 2;
    private static int actionEight = 8;
    private static int actionNine = 9;
    private static int actionTen = 10;
    private static int actionFourteen = 14;
    private static int actionFifteen = 15;

    private static byte applyPhase;
    private static byte applyResult;

    private static long fiefId;
    private static long copperCost;

    private static byte byteC;
    private static int posX;
    private static int posY;

    private static byte repairStep;
    private static long garrisonFief;
    private static int[] garrisonX;
    private static int[] garrisonY;

    private static short[] cityRect;
    private static short[] buttonRect;

    private static byte repairKind;
    private static byte exitMode;
    private static byte wallFocus;
    private static int panelTop;

    // 修复城墙相关 UI 辅助字段
    private static String repairWallKey = "repairwall";
    /**
     * The same line-height read as lineHeight, plus 10, and also fixed when the class initializes.
     */
    private static int baseTickPlus = Canvas2.getLineHeight() + 10;
    private static short[] buttonRectA;
    private static short[] buttonRectB;

    private static short[] repairRectA;
    private static short[] repairRectB;
    private static short[] repairRectC;

    private static int pageTarget;
    private static int pageMode;

    /**
     * Four flags, all starting false. An index into this must be below 4.
     */
    /**
     * One flag per ranking group 0..3, indexed by pageTarget. True means a page request is
     * outstanding, which blocks further paging for that group until clearRepairList receives a
     * non-empty reply.
     */
	/**
	 * One flag per rank table; there are 4, matching the sizes allocated in onRepairRank.
	 */
    private static boolean[] dirty = {false, false, false, false};

    private static int selectedRow;
    private static byte resourceType;
    private static long costAmount;

    static String announcement2;
    private static byte announceState;
    static byte announceStep;

    private static int[] countRect;
    private static int[] buttonRect2;
    private static int[] intListL;

    private static int listCursor;
    private static String emptyMessage;
    private static boolean busy3;
    private static int scrollOffset;
    private static int hoverIndex;
    private static int lastScroll;

    /**
     * Seven entries, so an index into this must be below 7. The last value breaks the ascending
     * run of the first six.
     */
    /**
     * One icon per manage row, indexed by row number. The "manage" list must never hold more than
     * these seven slots, or drawMenuItems indexes past the end.
     */
    private static short[] rowIconIds = {2033, 2034, 2035, 2036, 2037, 2038, 2032};
    private static int manageRow;

    /**
     * A byte, so values above 127 need a cast and then wrap to negative.
     */
    static byte alpha = 100;
    static int index = 0;

    private static String ownerName;

    private static byte byteK;
    private static short posX2;
    private static short posY2;

    private static String nationName;
    private static String cityName2;
    static long longE;
    static String cityTitle;
    private static String governorName;
    private static int governorLevel;
    static byte byteL;
    private static byte byteM;
    private static byte byteN;
    private static byte byteO;
    private static byte byteP;
    private static long lastCostId;
    public static boolean enabled;
    static int pendingAction2;
    static int searchTicks = 0;
    private static int flag;

    static long cityId2;
    static byte cityType2;
    static String cityDesc2;
    static short cityPosA;
    static short cityPosB;

    private static byte byteR;
    static byte bonusType;
    static byte bonusPercent;

    private static int posX0;
    private static int posY0;
    private static int currentGarrison;
    private static int maxGarrison;

    static int fiefCount;
    static int cityIndex;
    static String kingName;
    static byte byteU;

    static String countryName;
    private static String kingRank;
    static int extraA;

    static int cityType;
    private static String announcement;
    private static boolean battleOngoing;
    private static int[] collectBox;
    private static int collectChoice;
    private static boolean flagG;
    private static int capitalWait;
    private static int collectCountToday;
    private static int collectLimit;
    private static long copperCoin;
    private static long copperMax;
    private static long costC;
    private static long costD;
    private static boolean collected;
    /**
     * Starts as a non-null String, unlike the other String fields here, which start null.
     */
    private static String announcementText = "";

    private static int[] boxLeft;
    private static int[] boxRight;

    /**
     * Written as Unicode escapes. It begins and ends with a newline and puts each numbered item on
     * its own line.
     */
    private static String nationalLevyNotice = "\n\u3010\u56fd\u5bb6\u5f81\u6536\u8bf4\u660e\u3011\n1.\u8fdb\u884c\u56fd\u5bb6\u5f81\u6536,\u56fd\u5e93\u548c\u5f81\u6536\u8005\u53ef\u5e73\u5206\u8be5\u57ce\u7684\u7d2f\u79ef\u8d44\u6e90.\n2.\u53ea\u6709\u56fd\u5bb6\u7684\u5b98\u5458\u624d\u53ef\u4ee5\u8fdb\u884c\u56fd\u5bb6\u5f81\u6536.\n3.\u90fd\u5c09\u4f8d\u90ce\u6bcf\u5929\u53ef\u4ee5\u8fdb\u884c2\u6b21\u56fd\u5bb6\u5f81\u6536;\u5176\u4ed6\u5b98\u804c(\u5305\u62ec\u56fd\u738b)\u6bcf\u5929\u53ef\u4ee5\u8fdb\u884c5\u6b21\u56fd\u5bb6\u5f81\u6536.\n4.\u6bcf\u6b21\u5f81\u6536\u540e,\u57ce\u6c60\u7684\u8d44\u6e90\u9700\u8981\u91cd\u65b0\u7d2f\u79ef.\u7d2f\u79ef\u8d44\u6e90\u6bcf\u4e2a\u5c0f\u65f6\u589e\u957f\u4e00\u6b21,\u7d2f\u79ef\u65f6\u95f4\u8d8a\u957f,\u8d44\u6e90\u589e\u957f\u901f\u5ea6\u8d8a\u5feb;\u7d2f\u79ef\u8d44\u6e90\u8fbe\u5230\u4e0a\u9650\u4ee5\u540e\u5c06\u505c\u6b62\u589e\u957f.\n5.\u57ce\u6c60\u89c4\u6a21\u8d8a\u5927,\u7d2f\u79ef\u8d44\u6e90\u7684\u4e0a\u9650\u503c\u8d8a\u5927;\u6ca1\u6709\u7d2f\u79ef\u8d44\u6e90\u65f6,\u5c06\u65e0\u6cd5\u8fdb\u884c\u56fd\u5bb6\u5f81\u6536.\n6.\u90fd\u57ce\u53ca\u5176\u5468\u8fb9\u4e0e\u4e4b\u76f8\u8054\u7684\u95e8\u6237\u57ce\u6c60\u4e0d\u80fd\u8fdb\u884c\u56fd\u5bb6\u5f81\u6536.\n";
    private static String panelName = "Infopanel_Common ";
    private static int[] intListP;
    private static int clickState;
    private static String infoText;
    private static int supporterChoice;

    private static int[] battleButtonPos;
    private static int[] battleButtonPos2;
    private static boolean flagI;
    private static boolean campaignOpen;

    /**
     * Same layout as nationalLevyNotice: a leading and trailing newline, with one numbered item
     * per line.
     */
    private static String contestNotice = "\n\u3010\u7ade\u9009\u8bf4\u660e\u3011\n1.\u6bcf\u4e2a\u57ce\u6c60(\u90fd\u57ce\u53ca\u5176\u5468\u8fb9\u4e0e\u4e4b\u76f8\u8054\u7684\u95e8\u6237\u57ce\u6c60\u9664\u5916)\u5c06\u5728\u6bcf\u5468\u8fdb\u884c\u4e00\u6b21\u65b0\u7684\u57ce\u4e3b\u7ade\u9009.\n2.\u672c\u57ce\u62e5\u6709\u5c01\u5730\u7684\u541b\u4e3b\u90fd\u53ef\u4ee5\u5728\u62a5\u540d\u671f\u62a5\u540d\u53c2\u52a0\u65b0\u57ce\u4e3b\u7ade\u9009.\u539f\u57ce\u4e3b\u81ea\u52a8\u62a5\u540d.\n3.\u672c\u57ce\u62e5\u6709\u5c01\u5730\u7684\u541b\u4e3b\u9664\u4e86\u62a5\u540d\u5916,\u8fd8\u53ef\u4ee5\u81ea\u7531\u9009\u62e9\u652f\u6301\u5bf9\u8c61,\u652f\u6301\u81ea\u5df1\u559c\u6b22\u7684\u7ade\u9009\u8005.\u6bcf\u4f4d\u53ea\u80fd\u652f\u6301\u4e00\u4f4d\u7ade\u9009\u8005,\u62a5\u540d\u53c2\u52a0\u7ade\u9009\u8005\u4e0d\u80fd\u6210\u4e3a\u652f\u6301\u8005.\n4.\u62a5\u540d\u671f\u622a\u81f3\u540e,\u5c06\u76f4\u63a5\u8fdb\u5165\u57ce\u4e3b\u7ade\u9009\u7684\u6218\u6597\u9636\u6bb5.\u5728\u8be5\u9636\u6bb5,\u6240\u6709\u7684\u62a5\u540d\u8005\u53ef\u4ee5\u548c\u81ea\u5df1\u7684\u652f\u6301\u8005\u6d3e\u9063\u90e8\u961f\u8fdb\u884c\u5404\u81ea\u7684\u672c\u57ce\u865a\u62df\u653b\u57ce\u6218\u6597.\n5.\u53c2\u4e0e\u4e89\u593a\u6218\u65f6\u635f\u8017\u7684\u5175\u529b\u5c06\u5728\u6218\u6597\u7ed3\u675f\u540e\u81ea\u52a8\u5168\u90e8\u6062\u590d!\n6.\u7b2c1\u4e2a\u653b\u4e0b\u57ce\u6c60\u7684\u62a5\u540d\u7ade\u9009\u8005\u6210\u4e3a\u65b0\u57ce\u4e3b.\u5982\u679c\u6ca1\u6709\u7ade\u9009\u8005\u653b\u4e0b\u57ce\u6c60,\u5219\u5728\u6218\u6597\u7ed3\u675f\u6216\u8005\u65f6\u95f4\u5b8c\u7ed3\u540e,\u83b7\u53d6\u79ef\u5206\u6700\u9ad8\u7684\u62a5\u540d\u8005\u5c06\u6210\u4e3a\u65b0\u57ce\u4e3b.(\u5728\u6218\u6597\u4e2d\u6d88\u706d\u5b88\u519b\u6216\u8005\u7834\u574f\u57ce\u5899\u5747\u53ef\u83b7\u5f97\u79ef\u5206,\u62a5\u540d\u8005\u548c\u5176\u652f\u6301\u8005\u83b7\u5f97\u7684\u79ef\u5206\u5c06\u7d2f\u52a0\u5230\u4e00\u8d77)\n7.\u5982\u6ca1\u6709\u4eba\u53c2\u52a0\u4e89\u593a,\u6216\u8005\u6ca1\u6709\u4eba\u83b7\u5f97\u79ef\u5206,\u5219\u539f\u57ce\u4e3b\u81ea\u52a8\u8fde\u4efb.\n8.\u6218\u6597\u7ed3\u675f\u6216\u8005\u63d0\u524d\u79bb\u5f00\u6218\u573a,\u6bcf\u652f\u53c2\u6218\u90e8\u961f\u90fd\u9700\u89815\u5206\u949f\u7684\u64a4\u79bb\u65f6\u95f4.\n";
    //客户区
    private static short[] clientRect;
    private static int[] backBounds;

    private static int[] boxMineAlt;

    private static short[][] menuItemRects = {{2217, 2216}, {2219, 2218}};

    private static int entryCount2;
    private static int rowHeight2;
    private static int selectedIndex;
    private static int activeTab;
    private static int roleCount;
    private static int selectedEntry;
    private static int candidateIndex;
    private static int joinState;
    private static int otherCount;
    private static int[] leaderBox;

    private static int[] boxGarrisonB;
    private static int[] boxGarrisonC;
    private static int[] intListX;

    private static int focusIndex;
    private static int[] boxReport;
    private static int reportChoice;
    private static int entryCount;

    private static int[] battleListRect;
    private static int[] intListAA;
    private static int[] compareRect;
    private static int[] compareListRect;
    private static int buttonState;

    private static int fiefIndex;
    private static int supportMode;
    private static int[] intListAD;
    private static String stringL;

    private static int battleChoice;
    private static int battleTab;
    private static int listIndex;
    /**
     * Its first row holds the same values as the first row of battleLabelKeys.
     */
    private static short[][] labelKeys = {{2213, 2212}, {2211, 2210}};
    private static int joinChoice;
    private static int accessChoice;
    private static int[] accessRect;
    private static short[][] battleLabelKeys = {{2213, 2212}, {2209, 2208}};
    private static int[] battleButtons;
    private static int[] battleButtons2;

    private static int rowHeightAlt;
    private static int battleInfoChoice;

    private static String[] popupKeys = {"popup_pro", "popup_in"};
    private static String popupKey = "proPopup";
    private static byte subState;
    private static boolean campaignActive;
    private static boolean busy4;
    private static int dialogSubState;

    private static int menuSelection;
    private static int selectedPage;
    private static int levyType;
    private static String notice;
    private static boolean flagM;
    /**
     * The neighbor arrays below are parallel to cityKeys. Row i of the "neighbor" list reads index
     * i from every one of them, so all must be at least cityKeys.length long.
     */
    private static long[] cityKeys;
    private static byte[] neighborRegions;
    private static String[] connectedCityNames;
    private static short[] cityWidths;
    private static short[] cityHeights;

    private static byte[] connectedCityLevels;
    private static byte[] connectedCityStates;
    private static byte[] connectedCityFlags;

    private static int[] connectedCityHp;
    private static int[] connectedCityMaxHp;
    private static int[] connectedCityWall;
    private static int[] connectedCityMaxWall;
    private static int[] connectedCityPopulation;
    private static int[] connectedCityWealth;
    private static short[] connectedCityRanks;
    private static short[] connectedCityCountryIds;
    private static String[] connectedCityOwners;
    private static byte[] connectedCityCamps;
    private static String[] cityLeaders;
    private static String[] cityAlliances;
    private static int maxCount;
    private static int currentCount;
    private static long[] cityList;
    private static byte[] roleTypes;
    private static String[] memberNames;
    private static byte[] roleLevels;
    private static byte[] roleJobs;
    private static String[] roleTitles;
    private static String[] roleCountries;
    private static long[] roleGuildIds;
    private static int[] intListAN;
    private static String[] roleGuildNames;
    private static long[] roleExp;
    private static long[] roleMaxExp;
    private static short[] roleFiefCounts;
    private static byte[] roleStatus;
    private static byte[] roleOnline;
    private static byte[] roleVip;
    private static String[] roleSpouses;
    private static byte[] roleRanks;
    private static short[] memberIcons;
    private static short[] roleXs;
    private static short[] roleYs;

    static String cityLabel;
    static short fiefWidth;
    static short fiefHeight;
    private static String cityDesc;

    static int cityX;
    static int cityY;
    static long[] fiefIds;
    static String[] fiefNames;
    static String[] fiefOwners;
    static byte[] fiefLevels;
    private static byte[] fiefMarks;
    static byte[] fiefTypes;
    private static byte[] fiefStates;
    private static int loadingStep;
    private static int garrisonMode;
    private static int[] rankTotals;
    private static long[] cityIdList;
    private static short[][] pageRanges;
    private static int[][] rankValues;
    private static long[][] rankIds;
    private static String[][] rankNames;
    private static long[][] rankScores;
    private static int cityListIndex;
    private static byte cityInfoState;
    private static int campaignKind;
    private static long campaignEnd;
    private static short applicantCount;
    private static int roleState;
    private static byte[] roleEntryTypes;
    private static String[] fallbackNames;
    private static short[] rankIcons;
    private static byte[] roleGrades;
    private static short[] roleValues;
    private static String[][] candidateNames;
    private static short[][] candidateIcons;
    private static byte[][] candidateGrades;
    private static short[][] candidateOffices;
    private static String[] compNames;
    private static short[] compIcons;
    private static byte[] candidateLevels;
    private static short[] compJobs;
    private static int campaignBonusA;
    private static int campaignBonusB;
    private static String[] joinNames;
    private static short[] joinIcons;
    private static byte[] joinLevels;
    private static short[] joinSupports;
    private static int[] joinTroops;
    private static String[] itemNames;
    private static short[] itemX;
    private static byte[] rivalLevels;
    private static long[] battleIds;
    private static long[] itemEnds;
    private static boolean[] battleOver;
    private static short[] itemY;
    private static int[] itemValues;
    private static int[] enemiesLeft;

    /**
     * releaseResources runs before enterState(0). Swapping the two calls would run the release
     * after state 0 has been entered.
     */
    public static void refresh() {
        releaseResources();
        enterState(0);
    }

    /**
     * The argument is stored as cityId. The name and owner are looked up with that same value, so
     * the three fields always change together. cityOwnerId and the other city fields are not
     * touched here.
     */
    public static void setTimestamp(long temp) {
        cityId = temp;
        cityName = CityData.getCityName(temp);
        ownerName2 = CityData.getOwnerName(temp);
    }
    private static int STATE_COMMAND_AUTO = 1;
    private static int STATE_CITY_STEP = 5;
    private static final String MSG_ACCEPT = "\u8ba9\u8d24\u4e2d,\u8bf7\u7a0d\u5019!!";

    public static void update() {
        // While the tip panel is active, nothing else is updated until checkTimeout returns 0.
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() == 0) {
                TipPanel.active = false;
            }
            return;
        } else {
            // A negative cooldown switches to state 7 and shows the dialog. A set flagD suppresses
            // this once and is then cleared.
            if (CityData.isLoaded() && CityData.getCooldown(cityId) < 0) {
                if (!flagD) {
                    cityOwnerId = defaultOwnerId;
                    TipPanel.showDialog("\u57ce\u6c60\u5df2\u88ab\u653b\u5360", 1);
                    return;
                }
                flagD = false;
            }
        }
        if (cityOwnerId == defaultOwnerId) {
            if (TipPanel.checkTimeout() >= 0) {
                GameState.restoreScene();
            }
        } else if (cityOwnerId == 0) {
            // Set when the confirm key is pressed while focus is on the ok or cancel row, and
            // handled by the same commit step as activeState 2.
            int confirmPressed = 0;
            int activeState;
            menuInput:
            if (((activeState = TipPanel.getActiveState()) == 0)) {
                if (InputState.isPressedIn(1, okButtonRect[0], okButtonRect[1], okButtonRect[2], okButtonRect[3])) {
                    cityCount = 0;
                    TipPanel.markActive();
                    InputState.consume();
                } else if (InputState.isPressedIn(1, cancelButtonRect[0], cancelButtonRect[1], cancelButtonRect[2], cancelButtonRect[3])) {
                    cityCount = 2;
                    TipPanel.markActive();
                    InputState.consume();
                } else if (InputState.isPressed(262144)) {
                    cityCount = 2;
                    TipPanel.markActive();
                    InputState.consume();
                } else {
                    // The up and down keys move focus only between the ok and cancel rows, clamped
                    // to 0..2. While the tab content has focus, the tab handlers move it instead,
                    // through the result codes.
                    if (cityCount != 1) {
                        if (InputState.isPressed(1)) {
                            if (cityCount > 0) {
                                --cityCount;
                            }

                            InputState.consume();
                        } else if (InputState.isPressed(2)) {
                            if (cityCount < 2) {
                                ++cityCount;
                            }

                            InputState.consume();
                        } else if (InputState.isPressed(65536)) {
                            confirmPressed = 1;
                            InputState.consume();
                        }
                    }

                    // A tab's input handler runs only when the selection did not change this
                    // frame. After a change, control falls through to the setup branch for the new
                    // tab below.
                    int previousTab = countB;
                    TabStrip.navigate("citymenu", 3);
                    countB = TabStrip.getSelected("citymenu");
                    if (previousTab == countB) {
                        // Result codes set the focus afterwards: 1 keeps it on the tab content
                        // (cityCount 1), 2 moves it to the ok button (0), 3 moves it to the cancel
                        // button (2), and 0 leaves it unchanged.
                        int result = 0;
                        int confirm;
                        if (countB == 0) {
                            infoTab: {
                                confirm = 0;
                                if (InputState.isPressedIn(1, firstActionRect[0], firstActionRect[1], firstActionRect[2], firstActionRect[3])) {
                                    TipPanel.markActive();
                                    pendingAction = 9;
                                    InputState.consume();
                                    result = 1;
                                } else if (InputState.isPressedIn(1, intListG[0], intListG[1], intListG[2], intListG[3])) {
                                    TipPanel.markActive();
                                    pendingAction = 10;
                                    InputState.consume();
                                    result = 1;
                                } else if (InputState.isPressed(131072)) {
                                    TipPanel.markActive();
                                    pendingAction = 10;
                                    InputState.consume();
                                    result = 1;
                                } else {
                                    // pendingAction 9 and 10 are the two footer buttons. Stepping
                                    // past 10 keeps it at 10 and hands focus to the cancel button.
                                    // Stepping up from 9 gives 8, which puts focus back into the
                                    // list range.
                                    if (pendingAction >= 9) {
                                        if (InputState.isPressed(2)) {
                                            ++pendingAction;
                                            InputState.consume();
                                            if (pendingAction == 11) {
                                                --pendingAction;
                                                result = 3;
                                                break infoTab;
                                            }
                                        } else if (InputState.isPressed(1)) {
                                            --pendingAction;
                                            InputState.consume();
                                        } else if (InputState.isPressed(65536)) {
                                            confirm = 1;
                                            InputState.consume();
                                        }
                                    }

                                    int selected;
                                    // The code reads the list's return value in several ways.
                                    // 10000 or more means row (value - 10000) is confirmed, so
                                    // 10003 confirms row 3. -100 or less focuses row (-value -
                                    // 100) without confirming, so -102 focuses row 2. -1 leaves
                                    // the list upwards. Any other value is taken as the current
                                    // row.
                                    if ((selected = SelectList.handleInput("info", 3)) >= 10000) {
                                        selected -= 10000;
                                        pendingAction = selected;
                                        confirm = 1;
                                    } else {
                                        if (selected <= -100) {
                                            pendingAction = -selected - 100;
                                            result = 1;
                                            break infoTab;
                                        }

                                        // The list's row is only copied while focus is inside the
                                        // list, so focus on a footer button is not overwritten by
                                        // the list's value.
                                        if (pendingAction < 9) {
                                            pendingAction = selected;
                                            if (selected == -1) {
                                                result = 2;
                                                break infoTab;
                                            }
                                        }
                                    }

                                    if (confirm != 0) {
                                        dispatchAction2();
                                        result = 1;
                                    }
                                }
                            }
                        } else if (countB == 1) {
                            result = BuildMenu.handleClick();
                        } else if (countB == 2) {
                            playerTab:
                            {
                                confirm = 0;
                                int slotCount = SelectList.getSlotCount("player");
                                if (InputState.isPressedIn(1, countRect[0], countRect[1], countRect[2], countRect[3])) {
                                    listCursor = slotCount;
                                    TipPanel.markActive();
                                    InputState.consume();
                                    result = 1;
                                } else if (InputState.isPressedIn(1, buttonRect2[0], buttonRect2[1], buttonRect2[2], buttonRect2[3])) {
                                    listCursor = slotCount + 1;
                                    TipPanel.markActive();
                                    InputState.consume();
                                    result = 1;
                                } else if (InputState.isPressedIn(1, intListL[0], intListL[1], intListL[2], intListL[3])) {
                                    listCursor = slotCount + 2;
                                    TipPanel.markActive();
                                    InputState.consume();
                                    result = 1;
                                } else {
                                    // listCursor values slotCount, slotCount + 1 and slotCount + 2
                                    // address the three buttons after the list. With 10 slots they
                                    // are 10, 11 and 12; stepping to 13 snaps back to 12 and moves
                                    // focus to the cancel button.
                                    if (listCursor >= slotCount) {
                                        if (InputState.isPressed(2)) {
                                            ++listCursor;
                                            InputState.consume();
                                            if (listCursor == slotCount + 3) {
                                                --listCursor;
                                                result = 3;
                                                break playerTab;
                                            }
                                        } else if (InputState.isPressed(1)) {
                                            --listCursor;
                                            InputState.consume();
                                            // Stepping above row 0 resets the cursor to 0 and
                                            // moves focus to the ok button.
                                            if (listCursor == -1) {
                                                listCursor = 0;
                                                result = 2;
                                                break playerTab;
                                            }
                                        } else if (InputState.isPressed(65536)) {
                                            confirm = 1;
                                            InputState.consume();
                                        }
                                    }

                                    int selected;
                                    if ((selected = SelectList.handleInput("player", 3)) >= 10000) {
                                        listCursor = selected;
                                        listCursor = selected - 10000;
                                        confirm = 1;
                                    } else {
                                        if (selected <= -100) {
                                            listCursor = -selected - 100;
                                            result = 1;
                                            break playerTab;
                                        }

                                        if (listCursor < slotCount) {
                                            listCursor = selected;
                                            if (selected == -1) {
                                                result = 2;
                                                break playerTab;
                                            }
                                        }
                                    }

                                    // jump to the page number typed into the page field
                                    String pageText;
                                    int page;
                                    // A page request is sent only when the text is non-empty, all
                                    // digits, within 1..maxCount and different from currentCount,
                                    // while a list is loaded and busy3 is false. For example, with
                                    // maxCount 5 and currentCount 2, "2" and "7" are ignored and
                                    // "3" requests page 3. Clearing the field afterwards keeps the
                                    // request from repeating on the next frame.
                                    if (!(pageText = InputState.readText("compage")).equals("") && DeviceInfo.isDigits(pageText) && maxCount != 0 && !busy3 && cityList != null && !pageText.equals(new StringBuffer().append(currentCount).append("").toString()) && (page = DeviceInfo.parseId(pageText)) >= 1 && page <= maxCount) {
                                        requestRoleList(page, cityId, CityData.getCityName(cityId));
                                        SelectList.removeLastSlot("player");
                                        emptyMessage = "\u6570\u636e\u8bfb\u53d6\u4e2d..";
                                        InputState.clearText("compage");
                                    }

                                    // enableGlass is called every frame for as long as cityList
                                    // stays null.
                                    if (cityList == null) {
                                        TipPanel.enableGlass();
                                    }

                                    if (confirm != 0) {
                                        handlePlayerPage();
                                        result = 1;
                                    }
                                }
                            }
                        } else if (countB == 3) {
                            neighborTab:
                            {
                                int slotCount = SelectList.getSlotCount("neighbor");
                                confirm = 0;
                                if (InputState.isPressedIn(1, footerRect[0], footerRect[1], footerRect[2], footerRect[3])) {
                                    hoverIndex = slotCount;
                                    TipPanel.markActive();
                                    InputState.consume();
                                    result = 1;
                                } else if (InputState.isPressed(131072)) {
                                    hoverIndex = slotCount;
                                    TipPanel.markActive();
                                    InputState.consume();
                                    result = 1;
                                } else {
                                    // hoverIndex equal to slotCount means the footer button. From
                                    // there, key 2 moves focus to the cancel button and key 1
                                    // steps back into the list.
                                    if (hoverIndex == slotCount) {
                                        if (InputState.isPressed(2)) {
                                            InputState.consume();
                                            result = 3;
                                            break neighborTab;
                                        }

                                        if (InputState.isPressed(1)) {
                                            --hoverIndex;
                                            InputState.consume();
                                        } else if (InputState.isPressed(65536)) {
                                            confirm = 1;
                                            hoverIndex = slotCount;
                                            InputState.consume();
                                        }
                                    }

                                    int selected;
                                    if ((selected = SelectList.handleInput("neighbor", 3)) >= 10000) {
                                        selected -= 10000;
                                        hoverIndex = selected;
                                        confirm = 1;
                                    } else {
                                        if (selected <= -100) {
                                            hoverIndex = -selected - 100;
                                            result = 1;
                                            break neighborTab;
                                        }

                                        if (hoverIndex < slotCount) {
                                            hoverIndex = selected;
                                            if (selected == -1) {
                                                result = 2;
                                                break neighborTab;
                                            }
                                        }
                                    }

                                    if (confirm != 0) {
                                        selectNeighbor();
                                    }
                                }
                            }
                        } else if (countB == 4) {
                            if ((manageRow = SelectList.handleInput("manage", 3)) == -1) {
                                result = 2;
                            } else if (manageRow == SelectList.getSlotCount("manage")) {
                                result = 3;
                            } else if (manageRow >= 10000) {
                                manageRow -= 10000;
                                handleMenuAction();
                                result = 1;
                            } else if (manageRow <= -100) {
                                manageRow = -manageRow - 100;
                                result = 1;
                            } else if (manageRow == -1) {
                                manageRow = 0;
                            }
                        }

                        if (result == 1) {
                            cityCount = 1;
                        } else if (result == 2) {
                            cityCount = 0;
                        } else if (result == 3) {
                            cityCount = 2;
                        }
                        // Leaving the block here skips the tab setup branches below.
                        break menuInput;
                    }

                    if (countB == 0) {
                        layoutPanels();
                        break menuInput;
                    }

                    if (countB == 1) {
                        // BuildMenu's list is cleared before the new request, so stale ids are not
                        // shown.
                        BuildMenu.fiefIds = null;
                        BuildMenu.initLayout(1);
                        requestGarrisonList(cityId, null, 1);
                        break menuInput;
                    }

                    // Clearing cityList keeps the glass showing in the player tab until a new list
                    // is set.
                    if (countB == 2) {
                        requestRoleList(1, cityId, CityData.getCityName(cityId));
                        emptyMessage = "\u6570\u636e\u8bfb\u53d6\u4e2d..";
                        cityList = null;
                        initPlayerList();
                        break menuInput;
                    }

                    if (countB == 3) {
                        levyType = 2;
                        requestConnectCities(cityId, CityData.getCityName(cityId));
                        refreshCityView();
                        break menuInput;
                    }

                    if (countB != 4) {
                        break menuInput;
                    }

                    requestManageList();
                }
            }

            // Commit step, reached through either activeState 2 or a confirm key while focus is on
            // the ok or cancel button. Focus 0 opens the list state with a one-time background
            // clear. Focus 1 runs the current tab's action. Focus 2 releases resources and leaves
            // the screen.
            if (activeState == 2 || confirmPressed != 0) {
                if (cityCount == 0) {
                    busy = true;
                    BuildMenu.setListType(2, 0);
                    cityOwnerId = modeAccess;
                } else if (cityCount == 1) {
                    if (countB == 0) {
                        dispatchAction2();
                    } else if (countB == 1) {
                        busy = true;
                        BuildMenu.activateSelection();
                    } else if (countB == 2) {
                        handlePlayerPage();
                    } else if (countB == 3) {
                        selectNeighbor();
                    } else if (countB == 4) {
                        handleMenuAction();
                    }
                } else if (cityCount == 2) {
                    InputState.consume();
                    UiLayout.release();
                    UiLayout.release();
                    GameState.restoreScene();
                }
            }
        } else if (cityOwnerId == STATE_COMMAND_AUTO) {
            if (runStep() == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == stateCityPanel) {
            // enterState(0) is used instead of setting the state directly, so the layout and tab
            // strip are rebuilt on return.
            if (BuildMenu.updateState() == 0) {
                enterState(0);
            }
        } else if (cityOwnerId == defaultLimit) {
            if (ClanMenu.processDialogState() == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == defaultTab) {
            if (runCityStep() == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == STATE_CITY_STEP) {
            int stepResult = -1;
            // This set of alpha values has to match the set checked in render, or a sub-state
            // would be updated without being drawn.
            if ((alpha == 99) || (alpha == 98) || (alpha == 97) || (alpha == 95) || (alpha == 94) || (alpha == 96) || (alpha == 93)) {
                stepResult = CityPanel.update2();
            } else if (alpha == 88) {
                switch (TipPanel.checkTimeout()) {
                    case 1:
                    case 0:
                        stepResult = 0;
                }
            } else if (alpha == 75) {
                // Result 1 moves into CityPanel with alpha 94 and stays in this state. 0 sends the
                // request and returns to the menu. -1 keeps waiting.
                switch (TipPanel.checkTimeout()) {
                    case 1:
                        alpha = 94;
                        CityPanel.panelMode = 80;
                        CityPanel.busy = true;
                        CityPanel.initCityList();
                        CityPanel.layoutCommandButtons();
                    case -1:
                    default:
                        break;
                    case 0:
                        TipPanel.showNotice(MSG_ACCEPT);
                        sendYield(cityId, cityName, 0L, CityPanel.cityNameInput[0]);
                        cityOwnerId = 0;
                }
            } else if (alpha == 73) {
                // Results 0 and 1 both return to the menu. -1 keeps this state.
                switch (BuildMenu.handleMenu()) {
                    case 0:
                        cityOwnerId = 0;
                        break;
                    case 1:
                        cityOwnerId = 0;
                    case -1:
                        break;
                }
            }

            if (stepResult == 0) {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == modeAccess) {
            int listResult;
            if ((listResult = BuildMenu.handleListInput()) != 0) {
                if (listResult == 1) {
                    // The check is made on the highlighted entry. 0 rebuilds the menu for that
                    // city. 1 shows a notice and requests the city info first. -1 does nothing
                    // this frame.
                    switch (CityData.checkCityData(BuildMenu.cityIds2[BuildMenu.scrollOffset])) {
                        case -1:
                            break;
                        case 0:
                            // releaseResources runs before enterState(0) because clearing every
                            // list afterwards would also remove the "info" list that enterState
                            // rebuilds through layoutPanels.
                            releaseResources();
                            enterState(0);
                            setTimestamp(BuildMenu.cityIds2[BuildMenu.scrollOffset]);
                            break;
                        case 1:
                            TipPanel.showNotice("\u8bf7\u6c42\u57ce\u6c60\u6570\u636e...");
                            requestCityInfo(0, BuildMenu.cityIds2[BuildMenu.scrollOffset], null);
                    }
                }
            } else {
                cityOwnerId = 0;
            }
        } else if (cityOwnerId == 77 && TipPanel.checkTimeout() == 0) {
            InputState.consume();
            UiLayout.release();
            UiLayout.release();
            GameState.restoreScene();
        }

    }

    public static void render() {
        if (busy) {
            busy = false;
            Canvas2.fillArea(1714690, 80, 0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }

        // The menu is drawn first, then dimmed, then the panel is drawn on top; changing this
        // order would hide the panel or leave the menu undimmed.
        if (TipPanel.active) {
            drawMenu();
            Canvas2.fillArea(1714690, 80, 0, 0, screenWidth, screenHeight);
            TipPanel.draw();
        } else {
            // The glass image is centred on the screen. For example, a 100-pixel-wide image on a
            // 240-pixel screen is drawn at x 70.
            if (busy2) {
                TipPanel.drawGlass((DeviceInfo.getScreenWidth() - Background.getImageWidth(3030, 0)) / 2, (DeviceInfo.getScreenHeight() - Background.getImageHeight(3030, 0)) / 2);
            }

            if (cityOwnerId == defaultOwnerId) {
                Canvas2.fillArea(1714690, 80, 0, 0, screenWidth, screenHeight);
                TipPanel.draw();
            } else if (cityOwnerId == 0) {
                drawMenu();
            } else if (cityOwnerId == STATE_COMMAND_AUTO) {
                if (currentStep == 0) {
                    TipPanel.draw();
                } else if (currentStep == actionTwo) {
                    ClanMenu.draw();
                } else if (currentStep == actionEight) {
                    BuildMenu.drawItemList2();
                } else if (currentStep == actionNine) {
                    tickState();
                } else if (currentStep == actionTen) {
                    dispatchAction();
                } else if (currentStep == actionFourteen) {
                    drawAnnounce(2788, null);
                } else if (currentStep == actionFifteen) {
                    BuildMenu.drawItemList2();
                }
            } else if (cityOwnerId == stateCityPanel) {
                BuildMenu.drawState();
            } else if (cityOwnerId == defaultLimit) {
                ClanMenu.draw();
            } else if (cityOwnerId == defaultTab) {
                drawScreen();
            } else if (cityOwnerId == STATE_CITY_STEP) {
                if ((alpha == 99) || (alpha == 98) || (alpha == 97) || (alpha == 95) || (alpha == 94) || (alpha == 96) || (alpha == 93)) {
                    CityPanel.draw();
                } else if (alpha == 88) {
                    TipPanel.draw();
                } else if (alpha == 75) {
                    TipPanel.draw();
                } else if (alpha == 73) {
                    BuildMenu.drawMenu();
                }
            } else if (cityOwnerId == modeAccess) {
                BuildMenu.drawItemList2();
            } else if (cityOwnerId == 77) {
                Canvas2.fillArea(1714690, 80, 0, 0, screenWidth, screenHeight);
                TipPanel.draw();
            }
        }

    }

    private static void enterState(int state) {
        cityOwnerId = state;
        if (state == 0) {
            // The selected tab is read before the strip is removed and rebuilt, so the selection
            // survives the rebuild and is reapplied through selectMenuItem when it is above 0.
            int tabCount = TabStrip.getSelected("citymenu");
            int tabHeight = Background.getImageHeight(1876, 0);
            int panelH = screenHeight;
            int panelW = screenWidth - 20;
            if (panelW < 240) {
                panelW = 240;
            }

            // Panel width is the screen width minus 20, but at least 240. On a 320x240 screen with
            // a tab height of 20 this gives panelBounds {10,0,300,240}, flagCodes {20,35,280,170}
            // and colorCode {25,60,270,140}. Below 240 pixels wide, the panel x becomes negative.
            panelBounds = new short[]{(short) ((screenWidth - panelW) / 2), (short) ((screenHeight - panelH) / 2), (short) panelW, (short) panelH};
            flagCodes = new short[]{(short) (panelBounds[0] + 10), (short) (panelBounds[1] + 35), (short) (panelBounds[2] - 20), (short) (panelBounds[3] - 70)};
            colorCode = new short[]{(short) (flagCodes[0] + 5), (short) (flagCodes[1] + tabHeight + 5), (short) (flagCodes[2] - 10), (short) (flagCodes[3] - tabHeight - 10)};
            int okH = TipPanel.getFrameWidth(8);
            // The ok button sits above the tab area, 60 pixels in from the panel's right edge. The
            // cancel button sits just below the tab area's bottom edge.
            okButtonRect = new short[]{(short) (panelBounds[0] + panelBounds[2] - 60), (short) (flagCodes[1] - okH - 5), 50, (short) okH};
            cancelButtonRect = new short[]{(short) (flagCodes[0] + flagCodes[2] - 50 - 2), (short) (flagCodes[1] + flagCodes[3] + 3), 40, (short) okH};
            TabStrip.removeTab("citymenu");
            TabStrip.addTab("citymenu", flagCodes);

            // One tab item is added per colorCodes pair, so the number of pairs sets the tab count
            // that countB is compared against (0 to 4).
            for (int i = 0; i < colorCodes.length; ++i) {
                TabStrip.addTabItem("citymenu", colorCodes[i], null);
            }

            layoutPanels();
            cityCount = 0;
            // countB is set to -1 so that on the next update the selected tab differs from
            // previousTab, and that tab's setup branch runs instead of its input handler.
            countB = -1;
            if (tabCount > 0) {
                selectMenuItem(tabCount);
            }
        }

    }

    public static void releaseResources() {
        UiLayout.release();
        UiLayout.release();
        SelectList.clearAll();
    }

    static void drawMenu() {
        Background.drawImage(1622, (screenWidth - Background.getImageWidth(1622, 0)) / 2, (screenHeight - Background.getImageHeight(1622, 0)) / 2, 0);
        TipPanel.drawFrameGrid(1, 0, 0, screenWidth, screenHeight);
        TabStrip.paint("citymenu");
        if (countB == 0) {
            int focused = cityCount == 1 ? 1 : 0;
            SelectList.drawList("info", firstActionRect[0] + 40 + 2 * scale + 5, colorCode[1], SelectList.getEntry("info")[3]);
            int[] savedClip = Canvas2.getClip();
            Canvas2.setClip(colorCode[0], colorCode[1], colorCode[2], SelectList.getEntry("info")[3]);
            // Labels and values are indexed by list row. The "info" list gets exactly nine slots
            // in layoutPanels, so these arrays and that loop have to stay the same length.
            String[] labels = new String[]{"\u89c4\u6a21:", "\u5c5e\u56fd:", "\u57ce\u4e3b:", "\u5929\u8d4b:", "\u7a0e\u7387:", "\u5c01\u5730:", "\u9a7b\u9632:", "\u57ce\u5899:", "\u4fee\u8def:"};
            String[] values = new String[]{CityTable.levelName(CityData.getCityLevel(cityId)), SaveRecord.getPlayerName(), CityData.getLordName(cityId), new StringBuffer().append(CityTable.getTraitValue(CityData.getTraitId(cityId))).append("+").append(CityData.getTraitBonus(cityId)).append("%").toString(), new StringBuffer().append(CityData.getTaxRate(cityId)).append("%").toString(), new StringBuffer().append(CityData.getDefense(cityId)).append("/").append(CityData.getMaxDefense(cityId)).toString(), new StringBuffer().append(CityData.getWall(cityId)).append("/").append(CityData.getMaxWall(cityId)).toString(), new StringBuffer().append(CityData.getRoadProgress(cityId)[0]).append("/").append(CityData.getRoadProgress(cityId)[1]).toString(), new StringBuffer().append(CityData.getRoadMax(cityId)[0]).append("/").append(CityData.getRoadMax(cityId)[1]).toString()};
            int rowWidth = SelectList.getEntry("info")[2] - (40 + 2 * scale);
            int height = rowHeight;
            short scrollY = SelectList.getEntry("info")[4];
            short left = colorCode[0];
            int top = colorCode[1] - scrollY;

            for (int row = 0; row < SelectList.getSlotCount("info"); ++row) {
                int offset;
                // Only rows that overlap the visible list height are drawn. A row is skipped once
                // its offset minus scrollY exceeds the list height, or its bottom is at or above
                // 0.
                if ((offset = SelectList.getSlotOffset("info", row)) - scrollY <= SelectList.getEntry("info")[3] && offset - scrollY + height > 0) {
                    TipPanel.drawFrameGrid(5, left, top + offset, rowWidth, height);
                    TipPanel.drawText(labels[row], left + 5, top + offset + (height - Canvas2.getFontHeight()) / 2, 0, 8421504);
                    TipPanel.drawText(values[row], left + 5 + Canvas2.stringWidth(labels[row]), top + offset + (height - Canvas2.getFontHeight()) / 2, 0, 8421504);
                    // The row highlight is drawn only for rows 1 to 4. The other rows are
                    // highlighted through their buttons.
                    if (row > 0 && row < 5 && focused != 0 && row == pendingAction) {
                        TipPanel.drawFrameGrid(3, left - 2, top + offset - 3, rowWidth + 4, height + 6);
                    }
                }
            }

            TipPanel.drawFrameWithIcon(intListA[0], intListA[1] - scrollY, 8, intListA[2], 2618, pendingAction == 0 && focused != 0);
            int buttonHeight = TipPanel.getFrameWidth(8);
            int clipBottom = colorCode[1] + SelectList.getEntry("info")[3];
            // A button is drawn only while its bottom edge lies above the clip bottom.
            if (intListB[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(intListB[0], intListB[1] - scrollY, 8, intListB[2], 2545, pendingAction == 5 && focused != 0);
            }

            if (intListC[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(intListC[0], intListC[1] - scrollY, 8, intListC[2], 2545, pendingAction == 6 && focused != 0);
            }

            if (intListD[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(intListD[0], intListD[1] - scrollY, 8, intListD[2], 2619, pendingAction == 7 && focused != 0);
            }

            if (garrisonRect[1] - scrollY + buttonHeight < clipBottom) {
                TipPanel.drawFrameWithIcon(garrisonRect[0], garrisonRect[1] - scrollY, 8, intListD[2], 2619, pendingAction == 8 && focused != 0);
            }

            // The clip is restored before the footer buttons, which lie outside the list area.
            Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            TipPanel.drawFrameWithIcon(firstActionRect[0], firstActionRect[1], 8, firstActionRect[2], 2618, pendingAction == 9 && focused != 0);
            if (Fief.getSubCities(cityId).length > 0) {
                TipPanel.drawFrameWithIcon(intListG[0], intListG[1], 8, intListG[2], 2607, pendingAction == 10 && focused != 0);
            } else {
                TipPanel.drawFrameWithIcon(intListG[0], intListG[1], 8, intListG[2], 2050, pendingAction == 10 && focused != 0);
            }

            String notice;
            // An empty announcement is replaced by a fixed text.
            if ((notice = CityData.getAnnouncement(cityId)).equals("")) {
                notice = "\u6ca1\u6709\u516c\u544a";
            }

            TipPanel.drawClippedText(new StringBuffer().append("\u516c\u544a\uff1a").append(notice).toString(), left, firstActionRect[1], rowWidth, 16383799);
        } else if (countB == 1) {
            BuildMenu.drawGarrison();
        } else if (countB == 2) {
            drawPlayers();
        } else if (countB == 3) {
            drawNeighbors();
        } else if (countB == 4) {
            drawMenuItems();
        }

        String name = CityData.getCityName(cityId);
        int x = CityData.getCityX(cityId);
        int y = CityData.getCityY(cityId);
        // The title shows the name with its coordinates as "name(x,y)", vertically centred on the
        // ok button row.
        TipPanel.drawOutlinedText(new StringBuffer().append(name).append("(").append(x).append(",").append(y).append(")").toString(), flagCodes[0] + 2, okButtonRect[1] + (okButtonRect[3] - Canvas2.getFontHeight()) / 2, 8321219, 0, 0);
        TipPanel.drawFrameWithIcon(okButtonRect[0], okButtonRect[1], 8, 50, 2548, cityCount == 0);
        TipPanel.drawFrameWithIcon(cancelButtonRect[0], cancelButtonRect[1], 8, 50, 2547, cityCount == 2);
    }

    public static void selectMenuItem(int index) {
        countB = -1;
        TabStrip.setSelected("citymenu", index);
    }

    private static void layoutPanels() {
        // Rows are at least 25 pixels high, even with a smaller font.
        if ((rowHeight = Canvas2.getFontHeight()) < 25) {
            rowHeight = 25;
        }

        int buttonWidth = 40 + 2 * scale;
        int buttonHeight = TipPanel.getFrameWidth(8);
        int buttonX = colorCode[0] + colorCode[2] - 10 - buttonWidth;
        // Buttons follow a pitch of rowHeight + 3. With rowHeight 25, row n sits at colorCode[1] +
        // 28 * n, so row 5 is at +140. buttonWidth is 50 when scale is 5.
        intListA = new int[]{buttonX, colorCode[1] + 2 * (rowHeight + 3), buttonWidth, buttonHeight};
        intListB = new int[]{buttonX, colorCode[1] + 5 * (rowHeight + 3), buttonWidth, buttonHeight};
        intListC = new int[]{buttonX, colorCode[1] + 6 * (rowHeight + 3), buttonWidth, buttonHeight};
        intListD = new int[]{buttonX, colorCode[1] + 7 * (rowHeight + 3), buttonWidth, buttonHeight};
        garrisonRect = new int[]{buttonX, colorCode[1] + 8 * (rowHeight + 3), buttonWidth, buttonHeight};
        firstActionRect = new int[]{buttonX, colorCode[1] + colorCode[3] - Canvas2.getFontHeight(), buttonWidth, buttonHeight};
        intListG = new int[]{flagCodes[0] + 2, flagCodes[1] + flagCodes[3] + 3, 50 + 2 * scale, buttonHeight};
        SelectList.removeList("info");
        // Slots are appended only when addList returns 0.
        if (SelectList.addList("info", new short[]{colorCode[0], colorCode[1], (short) (colorCode[2] - 10 - scale), (short) (colorCode[3] - lineHeight)}) == 0) {
            for (int i = 0; i < 9; ++i) {
                SelectList.appendSlot("info", rowHeight);
            }
        }

        // Focus starts on the first action each time the info tab is laid out.
        pendingAction = 0;
    }
   static byte cityFlag;
   static int extraValue;

   /**
    * Acts on the menu choice in pendingAction and chooses which flow runStep drives next. busy is
    * set only for the garrison, announcement and existing-fief-list flows.
    */
   private static void dispatchAction2() {
      busy = false;
      if (pendingAction == 2) {
         // The owner goes straight to the city panel; anyone else triggers a role-info request for
         // the owner and waits in the clan dialog step.
         if (CityData.getOwnerName(cityId).equals(SaveRecord.getPlayerName())) {
            CityPanel.open();
            GameState.setState(42);
            return;
         }
         ClanMenu.requestRoleInfo(-1L, CityData.getOwnerName(cityId));
         TipPanel.showNotice("请求君主信息");
         cityOwnerId = columns;
         currentStep = actionTwo;
         return;
      }
      if (pendingAction == 5) {
         cityOwnerId = columns;
         currentStep = actionEight;
         setFiefListTarget(1);
         BuildMenu.setListType(0, 1);
         requestFiefList(cityId, null, 1);
         TipPanel.showNotice("请求封地列表");
         return;
      }
      if (pendingAction == 6) {
         SelectList.setSelected("citymenu", 1);
         return;
      }
      if (pendingAction == 7) {
         busy = true;
         startGarrison(0, cityId, CityData.getGarrisonXs(cityId), CityData.getGarrisonYs(cityId), CityData.getGarrisonMode(cityId));
         cityOwnerId = columns;
         currentStep = actionTen;
         return;
      }
      if (pendingAction == 8) {
         busy = true;
         cityOwnerId = columns;
         currentStep = actionTen;
         startGarrison(1, cityId, CityData.getGarrisonXs(cityId), CityData.getGarrisonYs(cityId), CityData.getGarrisonMode(cityId));
         return;
      }
      if (pendingAction == 9) {
         busy = true;
         cityOwnerId = columns;
         currentStep = actionFourteen;
         showAnnouncement(CityData.getAnnouncement(cityId));
         return;
      }
      // If the city already has fiefs, the fief list is shown. If it has none, the player is asked
      // to open one and runStep continues in applyFief (step 0).
      if (pendingAction == 10) {
         if (Fief.getCityIdsFor(cityId).length > 0) {
            busy = true;
            cityOwnerId = columns;
            currentStep = actionFifteen;
            BuildMenu.setListType(0, 2);
            return;
         }
         cityOwnerId = columns;
         currentStep = 0;
         confirmOpenFief(cityId, CityData.getCityName(cityId), (byte)CityTable.getCityType(cityId), CityData.getPosX(cityId), CityData.getPosY(cityId));
      }
   }

   /**
    * Runs one frame of the current flow. Returns -1 while the flow is still active, otherwise 0 or
    * the sub-flow's own result.
    */
   private static int runStep() {
      if (currentStep == 0) {
         return applyFief();
      }
      if (currentStep == actionTwo) {
         return ClanMenu.processDialogState();
      }
      if (currentStep == actionEight) {
         int choice;
         if ((choice = BuildMenu.handleListInput()) == 0) {
            return 0;
         }
         if (choice == 1) {
            long[] fightingIds = Fief.getFightingCityIds();
            int found = 0;
            // scrollOffset indexes cityCosts and the fief arrays alike, so these must stay
            // parallel and of equal length.
            int index = BuildMenu.scrollOffset;
            for (int i = 0; i < fightingIds.length; i++) {
               if (fightingIds[i] == BuildMenu.cityCosts[index]) {
                  found = 1;
               }
            }
            // A fief whose id is among the fighting cities jumps to state 12 for that id; any
            // other opens the view driven by updateSpyTask.
            if (found != 0) {
               GameState.setPreviousState(GameState.getPreviousState());
               BuildMenu.reset();
               GameState.setState(12);
               BuildMenu.setCityId(BuildMenu.cityCosts[index]);
            } else {
               currentStep = actionNine;
               setCityInfo(cityLabel, (byte)CityTable.getCityType(cityId), (short)CityData.getPosX(cityId), (short)CityData.getPosY(cityId), cityDesc, SaveRecord.getGuildName(), fiefNames[index], fiefOwners[index], (byte)CityData.getCityLevel(cityId),
                     fiefTypes[index], fiefIds[index], fiefLevels[index], fiefStates[index]);
            }
         }
      } else {
         if (currentStep == actionNine) {
            return updateSpyTask();
         }
         if (currentStep == actionTen) {
            return runWallRepair();
         }
         if (currentStep == actionFourteen) {
            int state;
            if ((state = pollAnnounceState()) == 1) {
               if (!CityData.getOwnerName(cityId).equals(SaveRecord.getPlayerName())) {
                  TipPanel.showConfirm("城主才能修改公告");
                  cityOwnerId = 0;
               } else {
                  InputState.openInput("announce", "修改公告", announcement2, 0, 0, 15, 0, false);
               }
            } else {
               if (state == 0) {
                  return 0;
               }
               // An update is sent only when the edited text differs from the stored announcement.
               // An unchanged edit sends nothing and the step keeps running.
               if (state == 2 && !announcement2.equals(CityData.getAnnouncement(cityId))) {
                  requestModifyNotice(cityId, null, announcement2);
                  TipPanel.showNotice("修改公告");
                  return 0;
               }
            }
         } else if (currentStep == actionFifteen) {
            int choice;
            if ((choice = BuildMenu.handleListInput()) == 0) {
               return 0;
            }
            if (choice == 1) {
               GameState.setPreviousState(GameState.getPreviousState());
               GameState.setState(12);
               BuildMenu.setCityId(BuildMenu.cityCosts[BuildMenu.scrollOffset]);
               BuildMenu.reset();
            }
         }
      }
      return -1;
   }

   /**
    * Stores the target and shows the cost prompt; applyFief then drives the dialog and the
    * request.
    */
   public static void confirmOpenFief(long newFiefId, String cityName, byte newCityType, int newX, int newY) {
      int[] costs = new int[]{1000, 2000, 5000, 10000, 20000, 80000, 200000, 500000, 1500000};
      // the cost grows with the number of fiefs already owned
      int costIndex;
      // The index is owned fiefs minus one, clamped to 0..8. Owning 0 or 1 costs 1000, owning 3
      // costs 5000, and owning 9 or more costs 1500000.
      if ((costIndex = Fief.getOwnedCityIds().length - 1) < 0) {
         costIndex = 0;
      } else if (costIndex > 8) {
         costIndex = 8;
      }
      copperCost = (long)costs[costIndex];
      fiefId = newFiefId;
      byteC = newCityType;
      posX = newX;
      posY = newY;
      applyPhase = 0;
      String name = cityName;
      // Takes the first character of the type name; an empty type name would throw
      // StringIndexOutOfBoundsException here.
      String typeInitial = CityTable.getTypeName(byteC).substring(0, 1);
      TipPanel.showDialog((new StringBuffer()).append("开辟封地需要").append(copperCost).append("铜钱\n").append("确定在城池").append(name).append("(").append(typeInitial).append(" ").append(posX).append(",").append(posY).append(")").append("开辟封地吗？").toString(), 0);
      // A negative value means the confirmation dialog is still open. applyFief sets 0 once the
      // request is sent, reads 1 as success and reads 2 as the end of the flow.
      applyResult = -1;
   }

   /**
    * Returns -1 while the flow runs and 0 when it ends. Phase 0 covers the cost confirmation and
    * the request; phase 1 is the offer to enter the new fief.
    */
   public static int applyFief() {
      if (applyPhase == 0) {
         // Nothing happens while a request is pending (0). Values 1 and 2 are reset to -1 so each
         // is acted on only once.
         if (applyResult >= 0) {
            if (applyResult == 1) {
               applyResult = -1;
               // Assumes the city now lists at least one fief; an empty array throws
               // ArrayIndexOutOfBoundsException.
               int fiefType = Fief.getFiefType(Fief.getCityIdsFor(fiefId)[0]);
               TipPanel.showDialog((new StringBuffer()).append("是否马上进入").append(Fief.getFiefName(fiefType)).append("封地吗？").toString(), 0);
               applyPhase = 1;
            } else if (applyResult == 2) {
               applyResult = -1;
               return 0;
            }
         } else {
            int choice;
            if ((choice = TipPanel.checkTimeout()) == 0) {
               // Checked before anything is sent, so a player short of copper gets a notice and no
               // request is made.
               if (copperCost > SaveRecord.getCopper()) {
                  TipPanel.showConfirm("铜钱不足");
                  return 0;
               }
               String packetKey = "reqApplyFief";
               // The body is two zero bytes followed by the fief id as a long.
               DataReader.begin("reqApplyFief");
               DataReader.putByte(packetKey, (byte)0);
               DataReader.putByte(packetKey, (byte)0);
               DataReader.putLong(packetKey, fiefId);
               byte[] data = DataReader.toBytes(packetKey);
               DataReader.reset(packetKey);
               NetSender.send((short)4875, data);
               TipPanel.showNotice("开辟封地");
               applyResult = 0;
            } else if (choice == 1) {
               return 0;
            }
         }
         return -1;
      }
      // Confirming selects the fief's first city id on the map. The flow stays active until the
      // dialog reports 1.
      if (applyPhase == 1) {
         int choice;
         if ((choice = TipPanel.checkTimeout()) == 0) {
            long[] ids = Fief.getCityIdsFor(fiefId);
            CityMapScreen.selectCity(-1, ids[0]);
         } else if (choice == 1) {
            return 0;
         }
         return -1;
      }
      return -1;
   }

   public static void closeDialog() {
      TipPanel.dismiss();
   }

   /**
    * mode is passed to resetSelection as the starting tab, the same way the tab index is passed
    * when the panel is rebuilt.
    */
   private static void startGarrison(int mode, long fief, int[] xs, int[] ys, int garrisonMode) {
      garrisonFief = fief;
      garrisonX = xs;
      garrisonY = ys;
      repairStep = 1;
      initRepairPanel();
      resetSelection(mode);
   }

   private static void setGarrisonSlots(int[] xs, int[] ys, int count) {
      garrisonX = xs;
      garrisonY = ys;
   }

   /**
    * Step 1 is the four-tab panel (0 wall, 1 road, 2 and 3 rankings). Step 2 waits for an amount,
    * and step 3 confirms it and sends the request. Returns 0 only when the panel is closed.
    */
   private static int runWallRepair() {
      if (repairStep == 1) {
         String cityKey = "fixcity";
         int backPressed = 0;
         int activeState;
         if ((activeState = TipPanel.getActiveState()) == 0) {
            SelectList.handleInput(cityKey, 2);
            int tab = SelectList.getSelected(cityKey);
            if (InputState.isTappedIn(1, buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3])) {
               exitMode = 1;
               TipPanel.markActive();
               InputState.consume();
               return -1;
            }
            // Tapping the close rectangle and key code 262144 both arm exitMode 1 and end this
            // frame early.
            if (InputState.isPressed(262144)) {
               exitMode = 1;
               TipPanel.markActive();
               InputState.consume();
               return -1;
            }
            // While exit is armed, key 1 disarms it, and rank tabs move focus to the third bottom
            // button. Key 65536 confirms the exit through backPressed.
            if (exitMode == 1) {
               if (InputState.isPressed(1)) {
                  exitMode = 0;
                  if (repairKind == 2 || repairKind == 3) {
                     pageMode = 3;
                  }
                  InputState.consume();
               } else if (InputState.isPressed(65536)) {
                  exitMode = 1;
                  backPressed = 1;
                  InputState.consume();
               }
            }
            // If repairKind still equals the selected tab, no tab change happened this frame and
            // input is handled. Otherwise the branch below rebuilds the layout for the new tab.
            if (tab == repairKind) {
               int result = -1;
               if (repairKind != 0 && repairKind != 1) {
                  if (repairKind == 2 || repairKind == 3) {
                     int previousPage = pageTarget;
                     int pageResult;
                     // Breaking out of this block skips list handling and page loading, and the
                     // value set just before the break becomes the result.
                     pageInput: {
                        // pageMode 1, 2 and 3 name the bottom buttons from left to right: A sits
                        // at the left edge, C one button plus gap further, B two.
                        if (InputState.isTappedIn(1, repairRectA[0], repairRectA[1], repairRectA[2], repairRectA[3])) {
                           pageMode = 1;
                           cityCount = 0;
                           TipPanel.markActive();
                           InputState.consume();
                        } else if (InputState.isTappedIn(1, repairRectC[0], repairRectC[1], repairRectC[2], repairRectC[3])) {
                           pageMode = 2;
                           cityCount = 0;
                           TipPanel.markActive();
                           InputState.consume();
                        } else if (InputState.isTappedIn(1, repairRectB[0], repairRectB[1], repairRectB[2], repairRectB[3])) {
                           pageMode = 3;
                           cityCount = 0;
                           TipPanel.markActive();
                           InputState.consume();
                        } else if (InputState.isTappedIn(1, buttonRectA[0], buttonRectA[1], buttonRectA[2], buttonRectA[3])) {
                           if (repairKind == 2) {
                              pageTarget = 0;
                           } else {
                              pageTarget = 2;
                           }
                           InputState.consume();
                        } else if (InputState.isTappedIn(1, buttonRectB[0], buttonRectB[1], buttonRectB[2], buttonRectB[3])) {
                           if (repairKind == 2) {
                              pageTarget = 1;
                           } else {
                              pageTarget = 3;
                           }
                           InputState.consume();
                        } else {
                           // Key 8 steps forward through the tab's pages and then on to the next
                           // tab; key 4 steps backwards. Together with tabs 0 and 1, the tabs form
                           // the ring 0, 1, 2, 3, 0. Kind 2 owns pages 0 and 1, kind 3 owns pages
                           // 2 and 3.
                           if (InputState.isPressed(8)) {
                              if (repairKind == 2) {
                                 if (pageTarget == 1) {
                                    SelectList.setSelected("fixcity", 3);
                                 } else {
                                    pageTarget++;
                                 }
                              } else if (repairKind == 3) {
                                 if (pageTarget == 3) {
                                    SelectList.setSelected("fixcity", 0);
                                 } else {
                                    pageTarget++;
                                 }
                              }
                              InputState.consume();
                           } else if (InputState.isPressed(4)) {
                              if (repairKind == 2) {
                                 if (pageTarget > 0) {
                                    pageTarget--;
                                 } else if (pageTarget == 0) {
                                    SelectList.setSelected("fixcity", 1);
                                 }
                              } else if (repairKind == 3) {
                                 if (pageTarget > 2) {
                                    pageTarget--;
                                 } else if (pageTarget == 2) {
                                    SelectList.setSelected("fixcity", 2);
                                 }
                              }
                           }
                           // On the bottom buttons, key 2 moves right, and moving past button 3
                           // yields 1. Key 1 moves left, down to 0. Key 65536 returns the
                           // rank-entry result. While exit is armed, key 2 sets pageMode to -1.
                           if (pageMode != 0) {
                              if (InputState.isPressed(2)) {
                                 if (exitMode == 1) {
                                    pageMode = -1;
                                 } else if (pageMode < 3) {
                                    pageMode++;
                                 } else if (pageMode == 3) {
                                    pageMode = -1;
                                    pageResult = 1;
                                    break pageInput;
                                 }
                                 InputState.consume();
                              } else {
                                 if (InputState.isPressed(65536)) {
                                    pageResult = openRankEntry();
                                    break pageInput;
                                 }
                                 if (InputState.isPressed(1)) {
                                    if (pageMode > 0) {
                                       pageMode--;
                                    }
                                    InputState.consume();
                                 }
                              }
                           }
                           // The list reports special positions as offset values. 10000 plus a row
                           // activates that row, so 10003 opens row 3. A value equal to the count
                           // is clamped to the last row and moves focus to button 1. -1 becomes
                           // row 0. -100 minus a row selects that row and returns focus to the
                           // list, so -102 selects row 2.
                           selectedIndex = SelectList.handleInput(repairWallKey, 3);
                           selectedRow = SelectList.getTop(repairWallKey);
                           if (SelectList.getCount(repairWallKey) != 0) {
                              // the list reports special positions through offset values
                              if (selectedIndex >= 10000) {
                                 selectedIndex -= 10000;
                                 pageMode = 0;
                                 openRankEntry();
                              } else if (selectedIndex == SelectList.getCount(repairWallKey)) {
                                 if ((selectedIndex = SelectList.getCount(repairWallKey) - 1) == SelectList.getCount(repairWallKey) - 1) {
                                    pageMode = 1;
                                 }
                              } else if (selectedIndex == -1) {
                                 selectedIndex = 0;
                              } else if (selectedIndex <= -100) {
                                 selectedIndex = -selectedIndex - 100;
                                 pageMode = 0;
                              }
                           }
                        }
                        // pageTarget -1 is set when a rank tab is laid out, forcing the first
                        // load; it then falls back to the tab's first page (0 or 2). dirty has
                        // four entries, so pageTarget must stay within 0..3.
                        if (previousPage != pageTarget || pageTarget == -1) {
                           if (repairKind == 3) {
                              if (pageTarget == -1) {
                                 pageTarget = 2;
                              }
                           } else if (pageTarget == -1) {
                              pageTarget = 0;
                           }
                           // Pages that are cached or already requested are redrawn; otherwise the
                           // list is cleared and page 1 of the target is requested.
                           if (rankValues != null && rankValues[pageTarget] != null || dirty[pageTarget]) {
                              refreshRankPage();
                           } else {
                              SelectList.clearItems(repairWallKey);
                              requestRepairRank(pageTarget, 1);
                              dirty[pageTarget] = true;
                           }
                           dirty[pageTarget] = true;
                           refreshRankPage();
                        }
                        String pageText;
                        int page;
                        // A page typed into "compage" is used only if it is numeric and differs
                        // from the current page (pageRanges entry 0). No load may be pending, and
                        // the page must lie between 1 and the page count (entry 1). The parameter
                        // is then cleared so it triggers only once.
                        if (!(pageText = InputState.getParam("compage")).equals("") && DeviceInfo.isNumeric(pageText) && pageRanges != null && pageRanges[pageTarget] != null
                              && !pageText.equals((new StringBuffer()).append(pageRanges[pageTarget][0]).append("").toString())
                              && !dirty[pageTarget] && (page = DeviceInfo.parseInt(pageText)) >= 1 && page <= pageRanges[pageTarget][1]) {
                           SelectList.clearItems(repairWallKey);
                           requestRepairRank(pageTarget, page);
                           dirty[pageTarget] = true;
                           InputState.clearParam("compage");
                        }
                        // The waiting indicator is redrawn every frame while the page is marked as
                        // requested.
                        if (dirty[pageTarget]) {
                           TipPanel.showWaiting();
                        }
                        pageResult = -1;
                     }
                     result = pageResult;
                  }
               } else {
                  String wallKey = "fixwall";
                  // Focus moves to the buttons (1) when the scroll bar reports mode 2. With focus
                  // on the text, it also moves when range value 7 is not above range value 3.
                  if (ScrollBar.getMode("fixwall", wallFocus == 0 ? 3 : 2) == 2 || wallFocus == 0 && ScrollBar.getRange(wallKey)[7] <= ScrollBar.getRange(wallKey)[3]) {
                     wallFocus = 1;
                  }
                  if (InputState.isPressed(8)) {
                     if (repairKind == 0) {
                        SelectList.setSelected("fixcity", 1);
                     } else if (repairKind == 1) {
                        SelectList.setSelected("fixcity", 2);
                     }
                  } else if (InputState.isPressed(4)) {
                     if (repairKind == 0) {
                        SelectList.setSelected("fixcity", 3);
                     } else if (repairKind == 1) {
                        SelectList.setSelected("fixcity", 0);
                     }
                  }
                  int wallResult;
                  // With focus on the buttons and the group in state 1, key 1 ends the tab with
                  // result 1, which arms the exit.
                  if (wallFocus == 1 && UiLayout.getFocus(wallKey) == 1 && (InputState.isPressed(1) || InputState.isHeld(1))) {
                     InputState.consume();
                     wallResult = 1;
                  } else {
                     if (InputState.isPressed(131072)) {
                        wallFocus = 1;
                        TipPanel.markActive();
                        UiLayout.setOption(wallKey, 0);
                        InputState.consume();
                     }
                     String option;
                     // An option ending in "2" starts the purchase; one ending in "1" yields 0.
                     if ((option = UiLayout.getOption(wallKey, wallFocus == 1 ? 3 : 2)).endsWith("2")) {
                        startRepairPurchase();
                        wallResult = -1;
                     } else if (option.endsWith("1")) {
                        wallFocus = 1;
                        wallResult = 0;
                     } else {
                        wallResult = -1;
                     }
                  }
                  result = wallResult;
               }
               // Only a finished result is kept. A value of 0 later runs the tab's action and 1
               // closes the panel, both once activeState is 2 or the exit has been confirmed.
               if (result >= 0) {
                  exitMode = (byte)result;
               }
            } else if ((repairKind = (byte)tab) != 0 && repairKind != 1) {
               if (repairKind == 2 || repairKind == 3) {
                  panelTop = Canvas2.fontHeight() + 10;
                  int buttonWidth = 40 + 2 * scale;
                  int buttonHeight = TipPanel.getFrameWidth(8);
                  // Spacing for four buttons across the dialog: with dialogWidth 250 and
                  // buttonWidth 50, the gap is (250 - 10 - 200) / 3 = 13.
                  int gap = (TipPanel.dialogWidth - 10 - buttonWidth * 4) / 3;
                  int listWidth = DeviceInfo.getScreenHeight() - 2 * TipPanel.dialogX - 10;
                  int tabTop = TipPanel.dialogY + 2 * Canvas2.fontHeight() + 10 + baseTickPlus;
                  SelectList.removeList(repairWallKey);
                  short[] listBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.dialogY + 2 * Canvas2.fontHeight() + baseTickPlus + buttonHeight + 10 + 5), (short)listWidth, (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight - tabTop - 40)};
                  SelectList.addList(repairWallKey, listBounds);
                  repairRectA = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
                  repairRectB = new short[]{(short)(TipPanel.dialogX + 5 + buttonWidth * 2 + gap * 2), (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
                  repairRectC = new short[]{(short)(TipPanel.dialogX + 5 + buttonWidth + gap), (short)(TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight), (short)buttonWidth, (short)buttonHeight};
                  buttonRectA = new short[]{(short)(TipPanel.dialogX + 5), (short)tabTop, (short)buttonWidth, (short)buttonHeight};
                  buttonRectB = new short[]{(short)(TipPanel.dialogX + 5 + buttonWidth + 5), (short)tabTop, (short)buttonWidth, (short)buttonHeight};
                  // -1 makes the page check below load the tab's first page.
                  pageTarget = -1;
                  selectedIndex = 0;
                  InputState.clearParam("compage");
               }
            } else {
               String wallKey = "fixwall";
               String[] buttonKeys = new String[]{"fixwall_fix", "fixwall_quick"};
               UiLayout.setEnabled(wallKey, true);
               UiLayout.drawButton(buttonKeys[0], 8, 2619, 2619, "", buttonWidth2);
               UiLayout.drawButton(buttonKeys[1], 8, 2674, 2674, "", buttonWidth2);
               // Buttons are placed only while the group is empty, so returning to the tab does
               // not add them again.
               if (UiLayout.getCount(wallKey) == 0) {
                  int buttonTop = TipPanel.dialogHeight + TipPanel.dialogY - 5 - margin;
                  UiLayout.placeButton(wallKey, buttonKeys[0], TipPanel.dialogX + 5, buttonTop);
                  UiLayout.placeButton(wallKey, buttonKeys[1], TipPanel.dialogX + 10 + buttonWidth2, buttonTop);
               }
               ScrollBar.reset(wallKey);
               ScrollBar.setBounds(wallKey, new short[]{(short)(cityRect[0] + 5), (short)(cityRect[1] + 5), (short)panelWidth, (short)panelHeight});
               String description = "";
               if (repairKind == 0) {
                  description = "【修墙说明】\n修筑城墙能提高城池的防御值;城池防御值越高,驻防在里面的部队战斗力越高.";
               } else if (repairKind == 1) {
                  description = "【修路说明】\n修筑道路能提高城池道路值;道路值越高,军队行动速度越快.";
               }
               // Content height is the wrapped text plus two lines: 60 pixels of text with
               // lineHeight 12 gives 84.
               int textHeight = TipPanel.measureWrappedText(description, panelWidth - 10);
               int contentHeight = textHeight + 2 * lineHeight;
               ScrollBar.setSize(wallKey, panelWidth, contentHeight);
               wallFocus = 1;
            }
         }

         if (activeState == 2 || backPressed != 0) {
            if (exitMode == 0) {
               if (repairKind != 0 && repairKind != 1) {
                  if (repairKind == 2 || repairKind == 3) {
                     openRankEntry();
                  }
               } else {
                  startRepairPurchase();
               }
            } else if (exitMode == 1) {
               // Closing releases the slot and drops all cached rank data before returning 0.
               SelectList.removeLastSlot(cityKey);
               UiLayout.setEnabled("fixwall", true);
               UiLayout.setEnabled("fixrank", true);
               rankTotals = null;
               rankValues = null;
               cityIdList = null;
               pageRanges = null;
               rankIds = null;
               rankNames = null;
               rankScores = null;
               return 0;
            }
         }
         return -1;
      }
      if (repairStep == 2) {
         long amount;
         // -100 means the amount dialog was cancelled, and the panel is rebuilt on the same tab.
         // Other negative values mean the dialog is still waiting.
         if ((amount = NationPanel.handleAdjustInput()) == -100L) {
            repairStep = 1;
            int tab = SelectList.getSelected("fixcity");
            initRepairPanel();
            resetSelection(tab);
         } else if (amount >= 0L) {
            costAmount = amount;
            String message = "";
            if (repairKind == 0) {
               // These figures appear only in the prompt and use integer division; the request
               // carries the raw amount. For walls, 6000 of resource 0 reads 100 wall and 2
               // points, and 2999 earns 0 points. 3 of resource 1 reads 3000 wall and 60 points.
               // Any other resource type leaves the message empty.
               if (resourceType == 0) {
                  message = (new StringBuffer()).append(amount).append("粮食可以修筑").append(amount / 60L).append("城墙").append(",获得").append(amount / 3000L).append("点贡献值。\n确定修筑吗？").toString();
               } else if (resourceType == 1) {
                  message = (new StringBuffer()).append(amount).append("黄金可以修筑").append(1000L * amount).append("城墙").append(",获得").append(20L * amount).append("点贡献值。\n确定修筑吗？").toString();
               }
            } else if (repairKind == 1) {
               // For roads, 6000 of resource 0 reads 20 road and 2 points, and 3 of resource 1
               // reads 1500 road and 150 points.
               if (resourceType == 0) {
                  message = (new StringBuffer()).append(amount).append("粮食可以修筑").append(amount / 300L).append("道路").append(",获得").append(amount / 3000L).append("点贡献值。\n确定修筑吗？").toString();
               } else if (resourceType == 1) {
                  message = (new StringBuffer()).append(amount).append("黄金可以修筑").append(500L * amount).append("道路").append(",获得").append(50L * amount).append("点贡献值。\n确定修筑吗？").toString();
               }
            }
            TipPanel.showDialog(message, 0);
            repairStep = 3;
         }
      } else if (repairStep == 3) {
         int choice;
         // Confirming sends the request and returns to the panel; declining goes back to amount
         // entry.
         if ((choice = TipPanel.checkTimeout()) == 0) {
            UiLayout.setEnabled("adjust", true);
            TipPanel.showNotice(repairKind == 1 ? "修路" : "修墙");
            String packetKey = "reqCityGarrisonList";
            DataReader.begin("reqCityGarrisonList");
            DataReader.putByte(packetKey, (byte)0);
            DataReader.putLong(packetKey, garrisonFief);
            // The kind is sent one-based: 1 for walls, 2 for roads.
            DataReader.putByte(packetKey, (byte)(repairKind + 1));
            DataReader.putByte(packetKey, resourceType);
            DataReader.putLong(packetKey, costAmount);
            byte[] data = DataReader.toBytes(packetKey);
            DataReader.reset(packetKey);
            NetSender.send((short)4868, data);
            repairStep = 1;
            int tab = SelectList.getSelected("fixcity");
            initRepairPanel();
            resetSelection(tab);
         } else if (choice == 1) {
            repairStep = 2;
         }
      }
      return -1;
   }

    /**
     * byteD selects the view: 1 repair dialog, 2 amount adjuster, 3 tip. Any other value draws
     * nothing.
     */
    private static void dispatchAction() {
        if (repairStep == 1) {
            String cityKey = "fixcity";
            TipPanel.drawFrameGrid(6, TipPanel.dialogX + 1, TipPanel.dialogY, TipPanel.dialogWidth - 2, 50);
            TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 2619, false);
            TabStrip.paint(cityKey);
            if (repairKind == 0 || repairKind == 1) {
                String wallKey = "fixwall";
                // The confirm button is enabled only when byteG is 1 and byteF is 0.
                UiLayout.setFlags("fixwall", wallFocus == 1 && exitMode == 0, false);
                int left = cityRect[0];
                int top = cityRect[1];
                TipPanel.drawFrameGrid(5, left, top, panelWidth, panelHeight);
                ScrollBar.getMetrics(wallKey);
                // The clip is restored below so wrapped text cannot spill outside the panel; every
                // path in between must reach the restore.
                int[] savedClip = Canvas2.saveClip();
                Canvas2.setClip(left, top, panelWidth, panelHeight);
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
                Canvas2.setColor(3328089);
                Canvas2.drawWrappedText(description, left, textY, startX, startY, panelWidth, panelHeight);
                Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            } else if (repairKind == 2 || repairKind == 3) {
                drawRepairPanel();
            }
            TipPanel.drawFrameWithIcon(buttonRect[0], buttonRect[1], 8, buttonRect[2], 2547, exitMode == 1);
            return;
        }
        if (repairStep == 2) {
            NationPanel.drawAdjust();
            return;
        }
        if (repairStep == 3) {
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
        exitMode = (byte)0;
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
        if (wallFocus == 1) {
            byte repairType = UiLayout.getKind("fixwall");
            Object unused = null;
            if (repairType == 0) {
                // byteH records the chosen resource, 0 for grain and 1 for gold.
                resourceType = 0;
                long budget = SaveRecord.getBudget();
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
                repairStep = 2;
                return;
            } else if (repairType == 1) {
                resourceType = 1;
                long goldCost;
                // With no gold the method stops at the message and byteD is unchanged.
                if ((goldCost = SaveRecord.countGold()) <= 0L) {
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
                repairStep = 2;
            }
        }
    }

    /**
     * pageMode 0 is the list, 1 previous, 2 page entry, 3 next. Every path returns -1.
     */
    private static int openRankEntry() {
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
                InputState.promptInput("compage", "请输入页码", new StringBuilder().append(pageRanges[pageTarget][0]).append("").toString(), 0, 1, 5, 1, false);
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
        int listTop = TipPanel.dialogY + 2 * Canvas2.getFontHeight() + baseTickPlus + frameWidth + 10 + 5;
        int bottomOffset = TipPanel.dialogY + 2 * Canvas2.getFontHeight() + 10 + baseTickPlus + frameWidth * 2;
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
        TipPanel.drawFrameWithText(TipPanel.dialogX + 5, TipPanel.dialogY + 2 * Canvas2.getFontHeight() + baseTickPlus + frameWidth + 10, 10, innerWidth, "", false);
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
            TipPanel.drawShadowText(dirty[safeGroup] ? "数据请求中......" : "列表为空,无排名!", TipPanel.dialogX + 10, hintY, TipPanel.dialogX + 10, hintY, innerWidth, Canvas2.getFontHeight(), 13421772, 0);
            return;
        }
        String[] labels = {"我的修筑值: ", "我的修筑值: ", "我的修筑值: ", "我的修筑值: "};
        // Reached only when slots exist, which assumes pageTarget is at least 0 and cityIdList is
        // filled for it.
        TipPanel.drawShadowText(new StringBuilder().append(labels[pageTarget]).append(cityIdList[pageTarget]).toString(), TipPanel.dialogX + 10, hintY, TipPanel.dialogX + 10, hintY, innerWidth, Canvas2.getFontHeight(), 13421772, 0);
        SelectList.drawList(repairWallKey, TipPanel.dialogX + innerWidth, listTop, TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameWidth - frameWidth / 2 - (TipPanel.dialogY + 2 * Canvas2.getFontHeight() + baseTickPlus + frameWidth + 10) - 10);
        int[] savedClip = Canvas2.saveClip();
        Canvas2.setClip(TipPanel.dialogX + 5, listTop, innerWidth, TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameWidth - bottomOffset);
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
                TipPanel.drawText(new StringBuilder().append(rankValues[pageTarget][row]).append(". ").append(rankNames[pageTarget][row]).toString(), left + 5, listTop + 5 + rowY - scrollY, 0, selected != 0 ? 16777215 : 8321219);
                TipPanel.drawText(new StringBuilder().append("(").append(rankScores[pageTarget][row]).append(")").toString(), left + 5 + Canvas2.measureText(new StringBuilder().append(row + 1).append(". ").append(rankNames[pageTarget][row]).toString()) + 20, listTop + 5 + rowY - scrollY, 0, selected != 0 ? 16777215 : 8321219);
                if (selected != 0) {
                    TipPanel.drawFrameGrid(3, left - 2, listTop + rowY - 3 - scrollY, innerWidth - 6, panelTop + 6);
                }
            }
            ++row;
        }
        Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Rebuilds one slot per received rank entry. The group is unmarked only when at least one
     * entry arrived, so an empty reply keeps the panel showing the requesting text. pageTarget
     * must be 0..3 here.
     */
    private static void refreshRankPage() {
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
        InputState.resetInput("announce");
        announceStep = 0;
    }

    /**
     * Index 0 places repair/return and index 1 places sure/cancel. Placement happens only while
     * the button group state is 0.
     */
    static void initAnnounceButtons(int index) {
        String key = "announce";
        String[] buttonKeys = {"announce_repair", "announce_return", "announce_sure", "announce_cancel"};
        UiLayout.reset(key, true);
        UiLayout.drawButton(buttonKeys[0], 8, 2848, 2848, "", buttonWidth);
        UiLayout.drawButton(buttonKeys[1], 8, 2547, 2547, "", buttonWidth);
        UiLayout.drawButton(buttonKeys[2], 8, 2570, 2570, "", buttonWidth);
        UiLayout.drawButton(buttonKeys[3], 8, 2569, 2569, "", buttonWidth);
        if (UiLayout.getState(key) == 0) {
            int rowY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - margin;
            if (index == 0) {
                UiLayout.placeButton(key, buttonKeys[0], TipPanel.dialogX + 5, rowY);
                UiLayout.placeButton(key, buttonKeys[1], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, rowY);
                return;
            }
            if (index == 1) {
                UiLayout.placeButton(key, buttonKeys[2], TipPanel.dialogX + 5, rowY);
                UiLayout.placeButton(key, buttonKeys[3], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, rowY);
            }
        }
    }

    static int pollAnnounceState() {
        String input;
        // Empty input is ignored so a cleared field does not overwrite the stored text.
        if (!(input = InputState.readText("announce")).equals("") && !input.equals(announcement2)) {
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
        if (announceState == 1 && UiLayout.getKind(key) == 0 && (InputState.keyPressed(1) || InputState.keyHeld(1))) {
            announceState = (byte)0;
            InputState.clearKeys();
        }
        // Both keys move focus to the buttons. The first resets the count to 0 and the second
        // decrements it.
        if (InputState.keyPressed(131072)) {
            announceState = (byte)1;
            TipPanel.markActive();
            UiLayout.setCount(key, 0);
            InputState.clearKeys();
        } else if (InputState.keyPressed(262144)) {
            announceState = (byte)1;
            TipPanel.markActive();
            UiLayout.setCount(key, UiLayout.getCount(key) - 1);
            InputState.clearKeys();
        }
        String answer;
        // An answer ending in "2" is taken as a press. It returns 1 on switching to confirm
        // buttons, 2 on confirming, 0 on returning at step 0, and -1 otherwise.
        if ((answer = UiLayout.readText(key, 3)).endsWith("2")) {
            byte kind;
            if ((kind = UiLayout.getKind(key)) == 0) {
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
                    UiLayout.reset(key, true);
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
        UiLayout.setFlags("announce", announceState == 1, false);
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
        InputState.resetInput("compage");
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
            if (memberNames[listCursor].equals(SaveRecord.getPlayerName())) {
                CityPanel.initLayout();
                GameState.setState(42);
                return;
            }
            ClanMenu.setTargetInfo(memberNames[listCursor], roleTypes[listCursor], cityList[listCursor], roleLevels[listCursor], roleJobs[listCursor], roleTitles[listCursor], roleCountries[listCursor], roleGuildIds[listCursor], rolePowers[listCursor], roleGuildNames[listCursor], roleExp[listCursor], roleFiefCounts[listCursor], roleStatus[listCursor], roleOnline[listCursor], roleMaxExp[listCursor], roleVip[listCursor], roleSpouses[listCursor], roleRanks[listCursor], memberIcons[listCursor], roleXs[listCursor], roleXs[listCursor]);
            ClanMenu.resetDialogState(0);
            scrollOffset = 0;
            cityOwnerId = defaultLimit;
            busy = true;
            return;
        }
        if (listCursor == count) {
            InputState.promptInput("compage", "请输入页码", new StringBuilder().append(currentCount).append("").toString(), 0, 1, 5, 1, false);
            return;
        }
        if (listCursor == count + 1) {
            // Previous page only from page 2 on; next page only while below maxCount.
            if (currentCount > 1) {
                requestRoleList(currentCount - 1, cityId, CityData.lookupName(cityId));
                // Slots are dropped and the loading message shown until the reply refills the
                // list.
                SelectList.removeLastSlot("player");
                emptyMessage = "数据读取中..";
            }
            return;
        }
        if (listCursor == count + 2 && currentCount < maxCount) {
            requestRoleList(currentCount + 1, cityId, CityData.lookupName(cityId));
            SelectList.removeLastSlot("player");
            emptyMessage = "数据读取中..";
        }
    }
    private static byte regionId;
    static byte lordType;
    private static byte fiefLevel;
    private static byte fiefStatus;
    private static byte taskState;
    private static byte detectChoice;
    static byte[] fiefFlags;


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
            int[] clip = Canvas2.getClip();
            // The clip reaches 3 pixels above and below the list so the highlight frame, drawn 3
            // pixels outside the row, is not cut off.
            Canvas2.setClip(left, top - 3, colorCode[2], SelectList.getEntry("player")[3] + 6);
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
                    TipPanel.drawText("(" + (roleLevels[row] == 0 ? "\u5973" : "\u7537") + ")",
                            left + 5 + iconWidth + scale + Canvas2.stringWidth(memberNames[row]), baseY + offset, 0, 16383799);
                    TipPanel.drawText("\u7b49\u7ea7\uff1a" + roleJobs[row], left + 5 + iconWidth + scale, baseY + offset + 20, 0, 15204202);
                    TipPanel.drawText("\u5b98\u804c\uff1a" + roleGuildNames[row], left + 5 + iconWidth + scale, baseY + offset + 40, 0, 3381657);
                    if (listCursor == row && focused) {
                        TipPanel.drawFrameGrid(3, left - 2, baseY + offset - 3, width + 4, rowHeight + 6);
                    }
                }
            }

            // Restores the caller's clip, which every path that changes it must do.
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            busy3 = true;
            TipPanel.drawFrameGrid(5, SelectList.getEntry("player")[0], SelectList.getEntry("player")[1], SelectList.getEntry("player")[2], SelectList.getEntry("player")[3]);
            TipPanel.drawText(emptyMessage, SelectList.getEntry("player")[0] + 5, SelectList.getEntry("player")[1] + 5, 0, 13421772);
        }

        TipPanel.drawFrameWithText(countRect[0], countRect[1], 8, countRect[2], currentCount + "/" + maxCount, listCursor == count && focused);
        TipPanel.drawFrameWithIcon(buttonRect2[0], buttonRect2[1], 8, buttonRect2[2], 2612, listCursor == count + 1 && focused);
        TipPanel.drawFrameWithIcon(intListL[0], intListL[1], 8, intListL[2], 2617, listCursor == count + 2 && focused);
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
            setCityInfo(connectedCityNames[hoverIndex], connectedCityOwners[hoverIndex], connectedCityCamps[hoverIndex], cityLeaders[hoverIndex], cityAlliances[hoverIndex], cityKeys[hoverIndex], connectedCityHp[hoverIndex], connectedCityMaxHp[hoverIndex], connectedCityWall[hoverIndex], connectedCityMaxWall[hoverIndex], cityWidths[hoverIndex], cityHeights[hoverIndex], connectedCityPopulation[hoverIndex], connectedCityWealth[hoverIndex], neighborRegions[hoverIndex], connectedCityLevels[hoverIndex], connectedCityStates[hoverIndex], connectedCityFlags[hoverIndex], connectedCityRanks[hoverIndex], connectedCityCountryIds[hoverIndex], false, "", (byte) -1, null, null);
            pendingAction2 = 0;
            resetState();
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
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(left, top, width, height);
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
                    int iconHeight = Background.getImageHeight(icon = TipPanel.pickImage(CityTable.getRegionIcon(neighborRegions[row]), 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    Background.drawImage(icon, left + 5, baseY + offset + (rowHeight - iconHeight) / 2, 0);
                    // Takes the first character of the region name. An empty name would throw.
                    String region = CityTable.getRegionName(neighborRegions[row]).substring(0, 1);
                    // The first line ends at the row's vertical middle and the second starts
                    // there.
                    TipPanel.drawText(connectedCityNames[row] + "(" + region + " " + cityWidths[row] + "," + cityHeights[row] + ")",
                            left + 10 + iconWidth, baseY + offset + (rowHeight / 2 - lineHeight), 0, 15121270);
                    TipPanel.drawText("\u5c5e\u56fd\uff1a" + cityLeaders[row] + "(" + cityAlliances[row] + ")",
                            left + 10 + iconWidth, baseY + offset + rowHeight / 2, 0, 15204202);
                    if (row == hoverIndex && focused) {
                        TipPanel.drawFrameGrid(3, left - 2, baseY + offset - 3, width - 6, rowHeight + 6);
                    }
                }
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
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
            if (CityData.getCityLordName(cityId).equals(SaveRecord.getPlayerName())) {
                alpha = 99;
                CityPanel.panelMode = 30;
                CityPanel.busy = true;
                CityPanel.initCityList();
                // The answer is routed to the fief list (target 0) before the list is
                // requested.
                setFiefListTarget(0);
                TipPanel.showNotice("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019!!");
                requestFiefList(cityId, null, 1);
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 1) {
            cityOwnerId = fiveIndex;
            if (CityData.getCityLordName(cityId).equals(SaveRecord.getPlayerName())) {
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
            if (CityData.getCityLordName(cityId).equals(SaveRecord.getPlayerName())) {
                alpha = 97;
                CityPanel.panelMode = 50;
                CityPanel.busy = true;
                CityPanel.initCityList();
                // The bounds 5 and 30 match the 5%-30% range written into the prompt text, and the
                // current rate is appended for comparison.
                NationPanel.initAdjust(5L, 30L, "\u3010\u7a0e\u7387\u8303\u56f4\u3011\n5%-30%\n\u3010\u5f53\u524d\u7a0e\u7387\u3011\n" + CityData.getTaxRate(cityId) + "%" + "\n\u6ce8\u610f\uff1a\u6309\u5de6\u53f3\u8c03\u6574\u65b0\u7a0e\u7387\n", "\u65b0\u7a0e\u7387 : ");
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 3) {
            cityOwnerId = fiveIndex;
            if (CityData.getCityLordName(cityId).equals(SaveRecord.getPlayerName())) {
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
            if (CityData.getCityLordName(cityId).equals(SaveRecord.getPlayerName())) {
                alpha = 95;
                CityPanel.panelMode = 61;
                CityPanel.busy = true;
                // showAnnouncement runs before the editor opens so announcement2 already holds the
                // current text as the editor's initial value.
                showAnnouncement(CityData.getAnnouncement(cityId));
                InputState.openTextEditor("announce", "\u7f16\u8f91\u516c\u544a", announcement2, 0, 0, 15, 0, false);
            } else {
                alpha = 88;
                showNotCityLordError();
            }
        } else if (manageRow == 5) {
            cityOwnerId = fiveIndex;
            if (CityData.getCityLordName(cityId).equals(SaveRecord.getPlayerName())) {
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
            CityData.getCityLordName(cityId).equals(SaveRecord.getPlayerName());
            alpha = 93;
            CityPanel.panelMode = 29;
            CityPanel.busy = true;
            sendRequest(2);
        }

    }

    private static void drawMenuItems() {
        int[] clip = Canvas2.getClip();
        short[] area = SelectList.getEntry("manage");
        // The clip takes its horizontal extent from flagCodes but its vertical extent from the
        // "manage" list.
        Canvas2.setClip(flagCodes[0], area[1], flagCodes[2], area[3]);
        int left = colorCode[0] + colorCode[2] / 4;
        int baseY = SelectList.getEntry("manage")[1] - SelectList.getEntry("manage")[4];
        int count = SelectList.getSlotCount("manage");

        for (int row = 0; row < count; ++row) {
            TipPanel.drawFrameWithIcon(left, baseY + SelectList.getSlotOffset("manage", row), 22, colorCode[2] / 2, rowIconIds[row], manageRow == row && cityCount == 1);
        }

        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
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
                ActionSender.resetTick();
                ActionSender.startBattle(null, 1, fiefId, cityTitle);
                index = 2;
            } else if (action.equals(actions[2])) {
                searchTicks = 4;
                CityNet.addFavoriteSpace(2, fiefId, 0);
                TipPanel.showNotice("\u6536\u85cf\u5c01\u5730");
            } else if (action.equals(actions[3])) {
                ActionSender.resetTick();
                ActionSender.startBattle(null, 6, fiefId, cityTitle);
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
                CityNet.sendReqDetect(lastCostId, 1, fiefId);
                layoutSpyButtons();
            } else if (result == 1) {
                index = 0;
                layoutSpyButtons();
            }
        } else if (index == 2) {
            int result;
            // A result of 0 or -100 goes back to the button view; any other value keeps the panel
            // running.
            if ((result = ActionSender.updateState2()) != 0 && result != -100) {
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
                CityNet.sendDetectConsume(lastCostId = BuildMenu.cityCosts[BuildMenu.scrollOffset], 1, fiefId, cityTitle);
                index = 1;
                TipPanel.showNotice("\u4fa6\u67e5\u6d88\u8017");
            }
        } else if (index == 4) {
            int result;
            // Result 1 sends the request but stays in state 4; only result 0 leaves.
            if ((result = CityPanel.handleConfirmInput()) == 1) {
                CityNet.addFavoriteSpace(2, fiefId, 1);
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
            ActionSender.render2();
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
        UiLayout.createGroup(group, true);

        for (int i = 0; i < actions.length; ++i) {
            UiLayout.addButton(actions[i], 8, icons[i], icons[i], "\u4fa6\u67e5\u4e2d", buttonWidth);
        }

        UiLayout.endGroup(group);
        // Cached so pollSpyStatus can tell when the task state changes. State 7 shows the
        // detecting button in place of detect.
        taskState = (byte) ArmyData.getTaskState(1, fiefId);
        int gap;
        // Role 1 with no city found for ownerName gets the full detect row. Role 1 with the fief
        // in Fief gets only garrison and return, the return button right-aligned. Any other
        // role-1 case puts garrison in the first slot.
        if (SaveRecord.getRoleOf(cityName2) == 1) {
            if (CityData.findCity(ownerName) < 0) {
                int spacing = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
                if (taskState == 7) {
                    UiLayout.placeButton(group, actions[5], x, y);
                } else {
                    UiLayout.placeButton(group, actions[0], x, y);
                }

                UiLayout.placeButton(group, actions[1], x + spacing + buttonWidth, y);
                UiLayout.placeButton(group, actions[2], x + 2 * (spacing + buttonWidth), y);
                UiLayout.placeButton(group, actions[4], x + 3 * (spacing + buttonWidth), y);
                UiLayout.setFocus(group, 1);
                return;
            }

            if (Fief.indexOf(fiefId) >= 0) {
                UiLayout.placeButton(group, actions[3], x, y);
                UiLayout.placeButton(group, actions[4], x + panelWidth - pairWidth, y);
                return;
            }

            gap = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
            UiLayout.placeButton(group, actions[3], x, y);
        } else {
            if (SaveRecord.getRoleOf(cityName2) == 3) {
                int spacing = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
                if (taskState == 7) {
                    UiLayout.placeButton(group, actions[5], x, y);
                } else {
                    UiLayout.placeButton(group, actions[0], x, y);
                }

                UiLayout.placeButton(group, actions[1], x + spacing + buttonWidth, y);
                UiLayout.placeButton(group, actions[2], x + 2 * (spacing + buttonWidth), y);
                UiLayout.placeButton(group, actions[4], x + 3 * (spacing + buttonWidth), y);
                UiLayout.setFocus(group, 1);
                return;
            }

            gap = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
            if (taskState == 7) {
                UiLayout.placeButton(group, actions[5], x, y);
            } else {
                UiLayout.placeButton(group, actions[0], x, y);
            }
        }

        UiLayout.placeButton(group, actions[1], x + gap + buttonWidth, y);
        UiLayout.placeButton(group, actions[2], x + 2 * (gap + buttonWidth), y);
        UiLayout.placeButton(group, actions[4], x + 3 * (gap + buttonWidth), y);
        UiLayout.setFocus(group, 1);
    }

    static String pollSpyStatus() {
        String group = "comfief";
        byte state;
        if ((state = (byte) ArmyData.getTaskState(1, fiefId)) != taskState) {
            // Swapping the button in place keeps it in step with the task state without a full
            // relayout.
            if ((taskState = state) == 7) {
                UiLayout.replaceButton(group, "comfief_detect", "comfief_detecting");
            } else {
                UiLayout.replaceButton(group, "comfief_detecting", "comfief_detect");
            }
        }

        String menu = "comfief";
        // These two action bits move focus to the first and the last button and are then cleared.
        if (InputState.hasAction(131072)) {
            TipPanel.markActive();
            UiLayout.setFocus(menu, 0);
            InputState.clearActions();
        } else if (InputState.hasAction(262144)) {
            TipPanel.markActive();
            UiLayout.setFocus(menu, UiLayout.getButtonCount(menu) - 1);
            InputState.clearActions();
        }

        // A confirmed button comes back as its id followed by "2".
        String selected;
        if ((selected = UiLayout.pollSelection(menu, 3)).endsWith("2")) {
            return selected.substring(0, selected.length() - 1);
        }
        return null;
    }

    static void drawCityInfo() {
        sendCommand((short) 2787);
        int x = TipPanel.dialogX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawFrameGrid(5, x, y, panelWidth, panelHeight);
        x += 5;
        y += 5;
        UiLayout.drawGroup("comfief", true, false);
        // First character only; an empty region name would throw.
        String region = CityTable.getRegionName(regionId).substring(0, 1);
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
            TipPanel.drawText(values[row], x + Canvas2.stringWidth(labels[row]), y + row * lineHeight, 0, 16383799);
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
        resetState();
    }
	private static int panelGap;
	static long timestamp;
	private static int lineGap = 4;
	private static int lineCount = 7;
	private static short[] offsets;
	static String headerText;
	static byte category;
	static byte percent = 100;
	static int counter;
	static String message;
	static byte extraType;
	static byte extraLevel;
	static int cityState;
	private static boolean countryCollectLocked;
	private static long pendingId;
	private static int candidateRow;
	private static boolean reportMode;
	private static int compListIndex;
	private static int candidateEntry;
	private static int tabResult;
	private static boolean countryInfoLoaded;
	private static int joinStatus;
	private static byte[] campaignStatus;

	// Runs one step of the city info screen: 0 leaves it, -1 stays, other values come from the active sub-screen.
	static int runCityStep() {
		// The glass is enabled at the top of every frame while busy2 is set, before any input is
		// read.
		if (busy2) {
			TipPanel.enableGlass();
		}

		// While a popup is up, all sub-screen logic is paused until the popup's timeout check
		// returns 0.
		if (TipPanel.active) {
			if (TipPanel.checkTimeout() == 0) {
				TipPanel.active = false;
			}
		} else {
			if (pendingAction2 == 2) {
				int viewResult;
				if ((viewResult = ActionSender.updateState2()) == 0 || viewResult == -100) {
					resetScroll();
				}
			} else if (pendingAction2 == 0) {
				if (InputState.isPressed(262144)) {
					TipPanel.markActive();
					UiLayout.setInt("cityinfo", UiLayout.getInt("cityinfo") - 1);
					InputState.consume();
				}
				byte infoType = UiLayout.getByte("cityinfo");
				String cityInfoKey;
				// Menu keys ending in "2" are activated buttons. The action name is the key with
				// that suffix removed, so "kinginfocheck2" becomes "kinginfocheck".
				if (!(cityInfoKey = UiLayout.readString("cityinfo", 3)).endsWith("2")) {
					if (TipPanel.getActiveState() == 0) {
						SelectList.handleInput("cityinfo", 2);
						// The list position is reset only when the page byte changed this frame.
						// Pages 0 and 1 go back to row 0 and other pages go to row 8.
						if (infoType != UiLayout.getByte("cityinfo")) {
							byte infoType2;
							if ((infoType2 = UiLayout.getByte("cityinfo")) == 0 || infoType2 == 1) {
								SelectList.setIndex("cityinfo", 0);
							} else {
								SelectList.setIndex("cityinfo", 8);
							}
						}
						TipPanel.clearActive();
					}
					// Entry fields [1] and [4] are the list's base y and its scroll offset.
					short slotOffset = SelectList.getEntry("cityinfo")[4];
					short slotBase = SelectList.getEntry("cityinfo")[1];
					// Buttons are right-aligned 10 px inside the panel. Their y follows the row
					// position minus the scroll offset, so they scroll with rows 0, 1, 4 and 5.
					int buttonX = TipPanel.dialogX + panelWidth - buttonWidth - 10;
					UiLayout.setButton("cityinfo", "countryinfocheck", buttonX,
							slotBase + SelectList.getSlotOffset("cityinfo", 0) - slotOffset);
					UiLayout.setButton("cityinfo", "kinginfocheck", buttonX,
							slotBase + SelectList.getSlotOffset("cityinfo", 1) - slotOffset);
					UiLayout.setButton("cityinfo", "cityinfogarrison", buttonX,
							slotBase + SelectList.getSlotOffset("cityinfo", 4) - slotOffset);
					UiLayout.setButton("cityinfo", "kinginfofiefcheck", buttonX,
							slotBase + SelectList.getSlotOffset("cityinfo", 5) - slotOffset);
				} else {
					String action;
					if ((action = cityInfoKey.substring(0, cityInfoKey.length() - 1)).equals("kinginfocheck")) {
						// An empty king name means the city has no owner, so no request is sent.
						if (!kingName.equals("")) {
							// The player's own king opens the local screen with no request. Anyone
							// else is fetched and then handled in sub-screen 5.
							if (kingName.equals(SaveRecord.getSelfName())) {
								CityPanel.initLayout();
								GameState.setState(42);
								GameState.setPreviousState(6);
							} else {
								pendingAction2 = 5;
								ClanMenu.sendRoleInfoRequest(-1L, kingName);
								ClanMenu.resetDialogState(0);
								TipPanel.showNotice("\u67e5\u770b\u541b\u4e3b\u4fe1\u606f");
							}
						} else {
							TipPanel.showConfirm("\u6ca1\u6709\u57ce\u4e3b");
						}
					} else if (action.equals("kinginfoopen")) {
						int length;
						// A new fief is allowed only while the count is below the player's
						// maximum. Otherwise the maximum is shown in the message.
						if ((length = Fief.getFiefs().length) < SaveRecord.getMaxFiefs()) {
							pendingAction2 = 6;
							confirmOpenFief(cityId2, cityDesc2, cityType2, cityPosA, cityPosB);
						} else {
							TipPanel.showConfirm(new StringBuffer().append("\u60a8\u7684\u7b49\u7ea7\u53ea\u80fd\u5f00\u8f9f")
									.append(SaveRecord.getMaxFiefs()).append("\u5757\u5c01\u5730").toString());
						}
					} else if (action.equals("intoownercity")) {
						int checkResult;
						// City state 0 enters at once and state 1 requests the city data first.
						// Any other state does nothing.
						if ((checkResult = CityData.getCityState(cityId2)) == 0) {
							GameState.setState(10);
							refresh();
							setTimestamp(cityId2);
						} else if (checkResult == 1) {
							requestCityInfo(0, cityId2, null);
							setCityListIndex(1);
							TipPanel.showNotice("\u8bf7\u6c42\u57ce\u6c60\u6570\u636e...");
						}
					} else if (action.equals("detectenemy")) {
						pendingAction2 = 3;
						TipPanel.showNotice("\u4fa6\u67e5\u4fe1\u606f\u83b7\u53d6");
						CityNet.sendReqDetect(CityNet.selectedCityId, 0, cityId2, cityDesc2);
					} else if (action.equals("attackenemy")) {
						TipPanel.showNotice("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
						CityNet.sendReqCityAttAword(cityId2);
					} else if (action.equals("cityinforeturn")) {
						// Setting the flag before returning 0 is what leaves the screen.
						UiLayout.setFlag("cityinfo", true);
						return 0;
					} else if (action.equals("citycollect")) {
						setSearchTicks(0);
						CityNet.addFavoriteSpace(1, cityId2, 0);
						TipPanel.showNotice("\u6536\u85cf\u57ce\u6c60");
					} else if (action.equals("city_levy")) {
						enabled = true;
						if (Fief.hasFief(cityId2)) {
							pendingAction2 = 9;
							CityPanel.panelMode = 29;
							CityPanel.busy = true;
							sendRequest(1);
						} else {
							pendingAction2 = 9;
							CityPanel.panelMode = 29;
							CityPanel.busy = true;
							sendRequest(1);
						}
					} else if (action.equals("country_levy")) {
						// A city whose type name equals this literal is refused before any
						// connection is made.
						if (CityTable.getCityTypeName(cityType2).equals("\u90fd\u57ce")) {
							TipPanel.showConfirm("\u90fd\u57ce\u4e0d\u80fd\u8fdb\u884c\u56fd\u5bb6\u5f81\u6536!");
						} else {
							TipPanel.showNotice("\u8f7d\u5165\u4e2d.\u8bf7\u7a0d\u4faf!!");
							// levyType tells the connect reply which flow asked for it: 1 here and
							// 0 for the election.
							levyType = 1;
							requestConnectCities(0L, SaveRecord.getServerAddress());
						}
					} else if (action.equals("intocityfief")) {
						if (Fief.getFiefsOf(cityId2).length > 0) {
							CityMapScreen.selectCity(-1, Fief.getFiefsOf(cityId2)[0]);
						} else {
							TipPanel.showConfirm("\u672c\u57ce\u6ca1\u6709\u60a8\u7684\u5c01\u5730");
						}
					} else if (action.equals("cityelection")) {
						if (SaveRecord.getIdentity() == 5) {
							TipPanel.showConfirm("\u60a8\u5c5e\u4e8e\u6e38\u6c11\uff0c\u4e0d\u80fd\u53c2\u52a0\u57ce\u4e3b\u7ade\u9009");
						} else {
							TipPanel.showNotice("\u8f7d\u5165\u4e2d.\u8bf7\u7a0d\u4faf!!");
							levyType = 0;
							requestConnectCities(0L, SaveRecord.getServerAddress());
						}
					} else if (action.equals("countryinfocheck")) {
						// An empty country name means the city belongs to no country. The player's
						// own country opens the local screen; any other is requested.
						if (countryName.equals("")) {
							TipPanel.showConfirm("\u8be5\u57ce\u4e3a\u91ce\u57ce,\u65e0\u5f52\u5c5e\u56fd\u5bb6!");
						} else if (SaveRecord.getPlayerName().equals(countryName)) {
							NationPanel.init();
							GameState.setState(8);
							GameState.setPreviousState(6);
						} else {
							NationPanel.sendCountryInfoReq(-1L, countryName, 1);
							NationPanel.setCountryMode(3);
							TipPanel.showNotice("\u8bf7\u6c42\u56fd\u5bb6\u8be6\u60c5");
						}
					} else if (action.equals("kinginfofiefcheck")) {
						// The fief list is requested only when fiefCount is positive.
						if (fiefCount <= 0) {
							TipPanel.showConfirm("\u8be5\u57ce\u65e0\u5c01\u5730!");
						} else {
							pendingAction2 = 7;
							BuildMenu.setListType(0, 4);
							CityNet.sendReqCityFiefList(cityDesc2, 1);
							BuildMenu.dirty = true;
							CityNet.flag = 0;
						}
					} else if (action.equals("watchbattle")) {
						ArmyMenu.openBattle(cityId2, 3);
					} else if (action.equals("cityinfogarrison")) {
						ActionSender.sendCityRequest(null, 5, cityId2, cityDesc2);
						pendingAction2 = 2;
					} else if (action.equals("cityinforepair")) {
						// The garrison maximum, current value and position are passed in as fresh
						// two-element arrays.
						startGarrison(0, cityId2, new int[] { maxGarrison, currentGarrison },
								new int[] { posX0, posY0 }, 0);
						pendingAction2 = 14;
					}
				}
			} else if (pendingAction2 == 16) {
				int attackResult;
				// -100 leaves the whole screen. Results 0, 1 and 2 start the garrison, detect or
				// watch/collect flow.
				if ((attackResult = CityNet.checkAttackInfo()) == -100) {
					return 0;
				}
				if (attackResult == 0) {
					ActionSender.sendCityRequest(null, 0, cityId2, cityDesc2);
					pendingAction2 = 2;
				} else if (attackResult == 1) {
					pendingAction2 = 3;
					TipPanel.showNotice("\u4fa6\u67e5\u4fe1\u606f\u83b7\u53d6");
					CityNet.sendReqDetect(CityNet.selectedCityId, 0, cityId2, cityDesc2);
				} else if (attackResult == 2) {
					if (battleOngoing) {
						ArmyMenu.openBattle(cityId2, 3);
					} else {
						CityNet.addFavoriteSpace(1, cityId2, 0);
						TipPanel.showNotice("\u6536\u85cf\u57ce\u6c60");
					}
				}
			} else if (pendingAction2 == 3) {
				int detectResult;
				// Popup result 0 confirms the detect request and 1 cancels it. Both return to the
				// scroll view, and other values keep waiting.
				if ((detectResult = TipPanel.checkTimeout()) == 0) {
					TipPanel.showNotice("\u8bf7\u6c42\u4fa6\u67e5");
					CityNet.sendDetectConfirm(CityNet.selectedCityId, 0, cityId2);
					resetScroll();
				} else if (detectResult == 1) {
					resetScroll();
				}
			} else if (pendingAction2 == 5) {
				int dialogResult;
				if ((dialogResult = ClanMenu.processDialogState()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 6) {
				int fiefResult;
				if ((fiefResult = applyFief()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 7) {
				int listResult;
				if ((listResult = BuildMenu.handleListInput()) == 0) {
					pendingAction2 = 0;
					resetState();
				} else if (listResult == 1) {
					pendingAction2 = 8;
					// BuildMenu.scrollOffset indexes every fief array in parallel, so it must be in
					// range for all of them.
					int scrollIndex = BuildMenu.scrollOffset;
					setCityInfo(CityNet.fiefCityId, cityType2, CityNet.adjustKey, CityNet.bonus, CityNet.footerText,
							kingRank, CityNet.fiefNames[scrollIndex], CityNet.fiefKeys[scrollIndex], byteU,
							CityNet.fiefStates[scrollIndex], CityNet.fiefIds[scrollIndex],
							CityNet.fiefRanks[scrollIndex], CityNet.fiefLevels[scrollIndex]);
				}
			} else if (pendingAction2 == 8) {
				int spyResult;
				if ((spyResult = updateSpyTask()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 9) {
				return getPanelState();
			} else if (pendingAction2 == 10) {
				// The collect info is requested only for non-capital cities, and only while none
				// is loaded and no request id is pending.
				if (!CityTable.getCityTypeName(cityType2).equals("\u90fd\u57ce") && !countryInfoLoaded && pendingId == 0L) {
					sendCountryCollectInfo(cityId2, cityDesc2);
				}

				int exitFlag = 0;
				int activeState;
				if ((activeState = TipPanel.getActiveState()) == 0) {
					if (InputState.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])) {
						collectChoice = 0;
						TipPanel.markActive();
						InputState.consume();
					} else if (InputState.isPressed(262144)) {
						collectChoice = 0;
						TipPanel.markActive();
						InputState.consume();
					}

					// Option 1 can be reached only while country collect is unlocked and
					// capitalWait is 0.
					if (!countryCollectLocked && capitalWait == 0
							&& (InputState.hitInRect(1, boxLeft[0], boxLeft[1], boxLeft[2], boxLeft[3])
									|| InputState.isPressed(131072))) {
						collectChoice = 1;
						TipPanel.markActive();
						InputState.consume();
					}

					if (InputState.hitInRect(1, boxRight[0], boxRight[1], boxRight[2], boxRight[3])) {
						collectChoice = 2;
						TipPanel.markActive();
						InputState.consume();
					}

					// Key 1 cycles 1→0→2→1 when option 1 is available and toggles 0 and 2
					// otherwise. Key 2 below runs the same cycles the other way.
					if (InputState.isPressed(1)) {
						if (!countryCollectLocked && capitalWait == 0) {
							if (collectChoice == 1) {
								collectChoice = 0;
							} else if (collectChoice == 0) {
								collectChoice = 2;
							} else if (collectChoice == 2) {
								collectChoice = 1;
							}
						} else if (collectChoice == 2) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 2;
						}

						InputState.consume();
					}

					if (InputState.isPressed(2)) {
						if (!countryCollectLocked && capitalWait == 0) {
							if (collectChoice == 1) {
								collectChoice = 2;
							} else if (collectChoice == 0) {
								collectChoice = 1;
							} else if (collectChoice == 2) {
								collectChoice = 0;
							}
						} else if (collectChoice == 2) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 2;
						}

						InputState.consume();
					}

					if (InputState.isPressed(65536)) {
						exitFlag = 1;
						InputState.consume();
					}
				}

				// A confirm key or popup state 2 acts on the current choice. Choice 0 closes this
				// panel and clears the loaded flag, so the info is fetched again next time.
				if (exitFlag != 0 || activeState == 2) {
					if (collectChoice == 0) {
						countryInfoLoaded = false;
						pendingAction2 = 0;
					} else {
						if (collectChoice == 1) {
							pendingAction2 = 11;
							int popupWidth = 40 + 2 * scale;
							int frameHeight = TipPanel.getFrameWidth(8);
							// The box for state 11 is raised above the bottom edge by a further
							// dialogHeight / 8. A 200 px dialog lifts it by 25 px.
							collectBox = new int[] { TipPanel.dialogX + TipPanel.dialogWidth - popupWidth - 5, TipPanel.dialogY
									+ TipPanel.dialogHeight - 2 - frameHeight - TipPanel.dialogHeight / 4 / 2, popupWidth,
									frameHeight };
							collectChoice = 0;
							long id = cityId2;
							String desc = cityDesc2;
							long cityIdCopy = id;
							String reqName = "reqCityCountryCollect";
							// The city is named by its description when there is one and by its id
							// otherwise. A leading byte of 1 or 0 tells which follows.
							DataReader.begin("reqCityCountryCollect");
							if (desc != null) {
								DataReader.putByte(reqName, (byte) 1);
								DataReader.putString(reqName, desc);
							} else {
								DataReader.putByte(reqName, (byte) 0);
								DataReader.putLong(reqName, cityIdCopy);
							}

							byte[] packet = DataReader.build(reqName);
							// The packet is built first and its builder released before sending,
							// so the name can be reused for the next request.
							DataReader.release(reqName);
							NetSender.send((short) 4916, packet);
							// busy stays set until the collect reply arrives.
							busy = true;
						} else if (collectChoice == 2) {
							pendingAction2 = 13;
							openInfoPanel(nationalLevyNotice);
						}
					}
				}
			} else if (pendingAction2 == 11) {
				int exitFlag = 0;
				int activeState;
				if ((activeState = TipPanel.getActiveState()) == 0) {
					if (InputState.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])) {
						collectChoice = 0;
						TipPanel.markActive();
						InputState.consume();
					}

					if (InputState.isPressed(1)) {
						if (collectChoice == 1) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 1;
						}

						InputState.consume();
					}

					if (InputState.isPressed(2)) {
						if (collectChoice == 1) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 1;
						}

						InputState.consume();
					}

					if (InputState.isPressed(65536)) {
						exitFlag = 1;
						InputState.consume();
					}
				}

				// This panel returns -1 every frame except when choice 0 is confirmed, so
				// confirming choice 1 does nothing here.
				if ((exitFlag != 0 || activeState == 2) && collectChoice == 0) {
					return 0;
				}
				return -1;
			} else if (pendingAction2 == 12) {
				if (subState == 0) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = TipPanel.getActiveState()) == 0) {
						if (InputState.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])
								|| InputState.isPressed(262144)) {
							collectChoice = 0;
							TipPanel.markActive();
							InputState.consume();
						}

						if (InputState.hitInRect(1, battleButtonPos[0], battleButtonPos[1], battleButtonPos[2],
								battleButtonPos[3])) {
							collectChoice = 1;
							TipPanel.markActive();
							InputState.consume();
						}

						if (InputState.hitInRect(1, battleButtonPos2[0], battleButtonPos2[1], battleButtonPos2[2],
								battleButtonPos2[3]) || InputState.isPressed(131072)) {
							collectChoice = 2;
							TipPanel.markActive();
							InputState.consume();
						}

						// Keys 8 and 2 move the same way, and so do keys 4 and 1. Choices cycle
						// through 0, 1 and 2.
						if (InputState.isPressed(8) || InputState.isPressed(2)) {
							if (collectChoice == 1) {
								collectChoice = 0;
							} else if (collectChoice == 0) {
								collectChoice = 2;
							} else if (collectChoice == 2) {
								collectChoice = 1;
							}

							InputState.consume();
						}

						if (InputState.isPressed(4) || InputState.isPressed(1)) {
							if (collectChoice == 1) {
								collectChoice = 2;
							} else if (collectChoice == 0) {
								collectChoice = 1;
							} else if (collectChoice == 2) {
								collectChoice = 0;
							}

							InputState.consume();
						}

						if (InputState.isPressed(65536)) {
							exitFlag = 1;
							InputState.consume();
						}
					}

					int resultChoice;
					// Each break leaves the block with a chosen result and skips the list refresh
					// below. The refresh and the glass only run on frames where nothing was
					// chosen.
					choice: {
						if (exitFlag != 0 || activeState == 2) {
							if (collectChoice == 0) {
								resultChoice = 4;
								break choice;
							}
							if (collectChoice == 1) {
								resultChoice = 5;
								break choice;
							}
							if (collectChoice == 2) {
								// campaignStatus[0] picks the page: 0 opens report mode, 1 opens
								// the list view and 2 opens the comp menu. Any other value falls
								// through as if nothing had been chosen.
								if (campaignStatus[0] == 0) {
									setSelectedPage(0);
									busy2 = true;
									reportMode = true;
									resultChoice = 0;
									break choice;
								}
								if (campaignStatus[0] == 1) {
									setSelectedPage(1);
									busy2 = true;
									reportMode = false;
									resultChoice = 1;
									break choice;
								}
								if (campaignStatus[0] == 2) {
									setSelectedPage(2);
									reportMode = false;
									resultChoice = 2;
									break choice;
								}
							}
						}

						// no choice made: refresh the campaign lists once they are due
						if (remainingCampaignTime() == 0L) {
							sendCampaignRoleList(cityId2, cityDesc2);
							sendOwnerCampaignInfo(cityId2, cityDesc2);
							busy2 = true;
						}

						if (busy2) {
							TipPanel.enableGlass();
						}

						resultChoice = -1;
					}

					int resultChoice2 = resultChoice;
					// Results 0 and 1 both fetch the role list again for the page that was just
					// set.
					if (resultChoice == 0) {
						sendCampaignRoleList(cityId2, cityDesc2);
					} else if (resultChoice2 == 1) {
						sendCampaignRoleList(cityId2, cityDesc2);
					} else if (resultChoice2 == 2) {
						// The comp menu takes the current role count as its starting sub-state.
						dialogSubState = roleCount;
						subState = 2;
						initMenuLayout();
					} else if (resultChoice2 == 4) {
						return 0;
					} else if (resultChoice2 == 5) {
						busy4 = true;
						subState = 67;
						openInfoPanel(contestNotice);
					}
				} else if (subState == 6) {
					selectedEntry = SelectList.getIndex("SupportSB");
					int exitFlag = 0;
					int activeState;
					if ((activeState = TipPanel.getActiveState()) == 0) {
						if (InputState.hitInRect(1, boxGarrisonC[0], boxGarrisonC[1], boxGarrisonC[2], boxGarrisonC[3])) {
							focusIndex = 4;
							TipPanel.markActive();
							InputState.consume();
						} else if (InputState.hitInRect(1, boxGarrisonB[0], boxGarrisonB[1], boxGarrisonB[2],
								boxGarrisonB[3])) {
							focusIndex = 1;
							TipPanel.markActive();
							InputState.consume();
						} else if (InputState.hitInRect(1, leaderBox[0], leaderBox[1], leaderBox[2], leaderBox[3])) {
							focusIndex = 0;
							TipPanel.markActive();
							InputState.consume();
						}

						// While focusIndex is 2 the list has focus and the keys go only to the
						// list. Key 2 moves focus 0→1→2→4 and key 1 moves it back.
						if (focusIndex != 2) {
							if (InputState.isPressed(1)) {
								if (focusIndex == 1) {
									focusIndex = 0;
								} else if (focusIndex == 2) {
									focusIndex = 1;
								} else if (focusIndex == 4) {
									focusIndex = 2;
								}

								InputState.release();
							} else if (InputState.isPressed(65536)) {
								exitFlag = 1;
								InputState.consume();
							} else if (InputState.isPressed(2)) {
								if (focusIndex == 0) {
									focusIndex = 1;
								} else if (focusIndex == 1) {
									focusIndex = 2;
								} else if (focusIndex == 2) {
									focusIndex = 4;
								}

								InputState.release();
							}
						}

						// values of 10000 and up, -1 and -100 and below mark a cursor that left the list
						entryCount2 = SelectList.handleInput("SupportSB", 3);
						// Decode only when the list has rows; on an empty list the raw value is
						// kept and no focus moves.
						if (SelectList.getSlotCount("SupportSB") != 0) {
							if (entryCount2 >= 10000) {
								entryCount2 -= 10000;
								focusIndex = 2;
								exitFlag = 1;
							} else if (entryCount2 == SelectList.getSlotCount("SupportSB")) {
								entryCount2 = SelectList.getSlotCount("SupportSB") - 1;
								if (entryCount2 == SelectList.getSlotCount("SupportSB") - 1) {
									focusIndex = 4;
								}
							} else if (entryCount2 == -1) {
								entryCount2 = 1;
								focusIndex = 1;
							} else if (entryCount2 <= -100) {
								entryCount2 = -entryCount2 - 100;
								focusIndex = 2;
							}
						}
					}

					int resultChoice2;
					if (exitFlag != 0 || activeState == 2) {
						// focusIndex 3 and 4 both lead back to the main page.
						if (focusIndex == 3) {
							resultChoice2 = 4;
						} else if (focusIndex == 2) {
							resultChoice2 = 2;
						} else if (focusIndex == 1) {
							resultChoice2 = 1;
						} else if (focusIndex == 0) {
							resultChoice2 = 0;
						} else if (focusIndex == 4) {
							resultChoice2 = 4;
						} else {
							resultChoice2 = -1;
						}
					} else {
						resultChoice2 = -1;
					}

					if (resultChoice2 == 2) {
						setListIndex(0);
						TipPanel.showNotice("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019......");
						sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
					} else if (resultChoice2 == 1) {
						subState = 8;
						openOtherCompList(compListIndex);
					} else if (resultChoice2 != 3) {
						if (resultChoice2 == 4) {
							subState = 0;
						} else if (resultChoice2 == 0) {
							setListIndex(0);
							sendRoleCampaignInfo(0L, cityDesc2, 0L, fallbackNames[0]);
						}
					}
				} else if (subState == 4) {
					selectedEntry = SelectList.getIndex("ReportCompList");
					int exitFlag = 0;
					int activeState;
					if ((activeState = TipPanel.getActiveState()) == 0) {
						if (InputState.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
								|| InputState.isPressed(262144)) {
							reportChoice = 2;
							TipPanel.markActive();
							InputState.consume();
						}

						if (InputState.hitInRect(1, boxMineAlt[0], boxMineAlt[1], boxMineAlt[2], boxMineAlt[3])
								|| InputState.isPressed(131072)) {
							reportChoice = 1;
							TipPanel.markActive();
							InputState.consume();
						}

						// While reportChoice is 0 the list has focus and the button keys are
						// ignored.
						if (reportChoice != 0) {
							if (InputState.isPressed(1)) {
								if (reportChoice == 1) {
									reportChoice = 0;
								} else if (reportChoice == 2) {
									reportChoice = 1;
								}

								InputState.release();
							} else if (InputState.isPressed(65536)) {
								exitFlag = 1;
								InputState.release();
							} else if (InputState.isPressed(2)) {
								if (reportChoice == 2) {
									reportChoice = 0;
								} else if (reportChoice == 1) {
									reportChoice = 2;
								}

								InputState.release();
							}
						}

						entryCount2 = SelectList.handleInput("ReportCompList", 3);
						if (SelectList.getSlotCount("ReportCompList") != 0) {
							if (entryCount2 >= 10000) {
								entryCount2 -= 10000;
								reportChoice = 0;
								exitFlag = 1;
							} else if (entryCount2 == SelectList.getSlotCount("ReportCompList")) {
								entryCount2 = SelectList.getSlotCount("ReportCompList") - 1;
								if (entryCount2 == SelectList.getSlotCount("ReportCompList") - 1) {
									reportChoice = 1;
								}
							} else if (entryCount2 == -1) {
								entryCount2 = 1;
								reportChoice = 2;
							} else if (entryCount2 <= -100) {
								entryCount2 = -entryCount2 - 100;
								reportChoice = 0;
							}
						}
					}

					int resultChoice2b;
					reportResult: {
						if (exitFlag != 0 || activeState == 2) {
							// The key is consumed before the choice is acted on, so the same press
							// cannot also reach the next page.
							InputState.consume();
							if (reportChoice == 2) {
								resultChoice2b = 0;
								break reportResult;
							}
							if (reportChoice == 0) {
								resultChoice2b = 1;
								break reportResult;
							}
							if (reportChoice == 1) {
								resultChoice2b = 2;
								break reportResult;
							}
						}

						// campaignOpen keeps the glass up until the campaign reply arrives.
						if (campaignOpen) {
							TipPanel.enableGlass();
						}

						resultChoice2b = -1;
					}

					int resultChoice3 = resultChoice2b;
					if (resultChoice2b == 0) {
						subState = 0;
					} else if (resultChoice3 == 1) {
						campaignOpen = true;
						setListIndex(0);
						sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
					} else if (resultChoice3 == 2) {
						TipPanel.showNotice("\u62a5\u540d\u4e2d,\u8bf7\u7a0d\u5019!");
						sendCampaignControl(cityId2, cityDesc2, 0L, null, 0);
					}
				} else if (subState == 2) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = TipPanel.getActiveState()) == 0) {
						TabStrip.navigate("compmenu", 3);
						int tabValue = TabStrip.getSelected("compmenu");
						if (InputState.isPressed(65536)) {
							exitFlag = 1;
							InputState.consume();
						}

						// A changed tab is only set up on this frame; its input is handled from
						// the next frame on.
						if (tabValue == countB) {
							int resultCode = -1;
							if (countB == 1) {
								selectedEntry = SelectList.getIndex("MySupport");
								if (!InputState.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
										&& !InputState.isPressed(262144)) {
									if (InputState.hitInRect(1, backBounds[0], backBounds[1], backBounds[2],
											backBounds[3])) {
										activeTab = 1;
										TipPanel.markActive();
										InputState.consume();
									} else {
										if (activeTab != 0) {
											if (InputState.isPressed(1)) {
												if (SelectList.getSlotCount("MySupport") == 0) {
													if (activeTab == 1) {
														activeTab = 2;
													} else if (activeTab == 2) {
														activeTab = 1;
													}
												} else if (activeTab == 1) {
													activeTab = 0;
												} else if (activeTab == 2) {
													activeTab = 1;
												}

												InputState.consume();
											} else if (!InputState.isPressed(65536)) {
												if (InputState.isPressed(2)) {
													if (SelectList.getSlotCount("MySupport") == 0) {
														if (activeTab == 1) {
															activeTab = 2;
														} else if (activeTab == 2) {
															activeTab = 1;
														}
													} else if (activeTab == 2) {
														activeTab = 0;
													} else if (activeTab == 1) {
														activeTab = 2;
													}

													InputState.consume();
												}
											} else {
												InputState.consume();
											}
										}

										// Mode 3 lets the list take confirm keys while it has
										// focus; mode 2 is used while a button has focus.
										entryCount2 = SelectList.handleInput("MySupport", activeTab == 0 ? 3 : 2);
										if (SelectList.getSlotCount("MySupport") != 0) {
											// A confirmed row moves focus to row mode and a wrap
											// past either end moves it to a button. This matches
											// the decoding used for the other lists.
											if (entryCount2 >= 10000) {
												entryCount2 -= 10000;
												activeTab = 0;
											} else if (entryCount2 == SelectList.getSlotCount("MySupport")) {
												entryCount2 = SelectList.getSlotCount("MySupport") - 1;
												if (entryCount2 == SelectList.getSlotCount("MySupport") - 1) {
													activeTab = 1;
												}
											} else if (entryCount2 == -1) {
												entryCount2 = 1;
												activeTab = 2;
											} else if (entryCount2 <= -100) {
												entryCount2 = -entryCount2 - 100;
												activeTab = 0;
											}
										}
									}
								} else {
									activeTab = 2;
									TipPanel.markActive();
									InputState.consume();
								}

								resultCode = -1;
							} else if (countB == 0) {
								resultCode = updateOtherCompList();
							}

							if (resultCode == 0) {
								cityCount = 0;
							}
						} else {
							countB = tabValue;
							// Tab 1 rebuilds its two bottom buttons from the current dialog size,
							// with a back box on the left and a report box on the right.
							if (tabValue == 1) {
								int popupWidth = 40 + 2 * scale;
								int frameHeight = TipPanel.getFrameWidth(8);
								boxReport = new int[] { TipPanel.dialogX + TipPanel.dialogWidth - popupWidth - 5,
										TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								backBounds = new int[] { TipPanel.dialogX + 5,
										TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								initSupportList();
								entryCount2 = 0;
								activeTab = 2;
							} else if (countB == 0) {
								openOtherCompList(compListIndex);
							}
						}
					}

					// Leaving the comp menu acts only when the list state is 0.
					if (activeState == 2 || exitFlag != 0) {
						if (cityCount == 0) {
							if (countB == 1) {
								if (activeTab == 2) {
									subState = 0;
								} else if (activeTab == 1) {
									TipPanel.showNotice("\u9000\u51fa\u7ade\u9009\u4e2d\uff0c\u8bf7\u7a0d\u5019......");
									sendCampaignControl(cityId2, cityDesc2, 0L, null, 2);
								} else if (activeTab == 0) {
									setPageIndex(4);
									ClanMenu.setReturnState(0);
									ClanMenu.sendRoleInfoRequest(-1L, candidateNames[0][selectedEntry]);
									TipPanel.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
									subState = 65;
								}
							} else if (countB == 0) {
								if (joinState == 1) {
									subState = 0;
								} else if (joinState == 0 && !busy2) {
									// candidateRow picks row 0 when the selected name is the
									// player's own and row 1 otherwise. Sub-screen 68 later reads
									// it.
									if (SaveRecord.getSelfName().equals(compNames[selectedEntry])) {
										candidateRow = 0;
									} else {
										candidateRow = 1;
									}

									busy2 = true;
									setListIndex(0);
									sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
								}
							}
						}
					}

					if (busy2) {
						TipPanel.enableGlass();
					}
				} else if (subState == 12) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = TipPanel.getActiveState()) == 0) {
						TabStrip.navigate("Access_LabelName", 3);
						int tabValue = TabStrip.getSelected("Access_LabelName");
						if (InputState.isPressed(65536)) {
							exitFlag = 1;
							InputState.consume();
						}

						if (tabValue == battleTab) {
							int resultCode = -1;
							if (battleTab == 0) {
								int sub3 = 0;
								if (!InputState.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])
										&& !InputState.isPressed(262144)) {
									if (!InputState.hitInRect(1, battleButtonPos[0], battleButtonPos[1],
											2 * battleButtonPos[2], battleButtonPos[3]) && !InputState.isPressed(131072)) {
										if (InputState.isPressed(1)) {
											if (collectChoice == 1) {
												collectChoice = 0;
											} else if (collectChoice == 0) {
												collectChoice = 1;
											}

											InputState.consume();
										}

										if (InputState.isPressed(2)) {
											if (collectChoice == 1) {
												collectChoice = 0;
											} else if (collectChoice == 0) {
												collectChoice = 1;
											}

											InputState.consume();
										}

										if (InputState.isPressed(65536)) {
											sub3 = 1;
											TipPanel.markActive();
											InputState.consume();
										}
									} else {
										collectChoice = 1;
										TipPanel.markActive();
										InputState.consume();
									}
								} else {
									collectChoice = 0;
									TipPanel.markActive();
									InputState.consume();
								}

								int sub4;
								if (sub3 != 0) {
									if (collectChoice == 0) {
										sub4 = 0;
									} else if (collectChoice == 1) {
										sub4 = 1;
									} else {
										sub4 = -1;
									}
								} else {
									sub4 = -1;
								}

								resultCode = sub4;
							} else if (battleTab == 1) {
								candidateIndex = selectedEntry = SelectList.getIndex("JoinBallteList");
								int sub3 = 0;
								if (InputState.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
										|| InputState.isPressed(262144)) {
									joinChoice = 1;
									TipPanel.markActive();
									InputState.consume();
								}

								if (joinChoice != 0) {
									if (InputState.isPressed(1)) {
										if (joinChoice == 1) {
											joinChoice = 0;
										}

										InputState.consume();
									} else if (InputState.isPressed(65536)) {
										sub3 = 1;
										TipPanel.markActive();
										InputState.consume();
									} else if (InputState.isPressed(2)) {
										if (joinChoice == 1) {
											joinChoice = 0;
										}

										InputState.consume();
									}
								}

								entryCount2 = SelectList.handleInput("JoinBallteList", 3);
								if (SelectList.getSlotCount("JoinBallteList") != 0) {
									if (entryCount2 >= 10000) {
										entryCount2 -= 10000;
										joinChoice = 0;
										sub3 = 1;
									} else if (entryCount2 == SelectList.getSlotCount("JoinBallteList")) {
										entryCount2 = SelectList.getSlotCount("JoinBallteList") - 1;
										if (entryCount2 == SelectList.getSlotCount("JoinBallteList") - 1) {
											joinChoice = 1;
										}
									} else if (entryCount2 == -1) {
										entryCount2 = 1;
										joinChoice = 1;
									} else if (entryCount2 <= -100) {
										entryCount2 = -entryCount2 - 100;
										joinChoice = 0;
									}
								} else if (entryCount2 == 0) {
									joinChoice = 0;
								}

								int sub4;
								if (sub3 != 0) {
									if (joinChoice == 0) {
										sub4 = 0;
									} else if (joinChoice == 1) {
										sub4 = 1;
									} else {
										sub4 = -1;
									}
								} else {
									sub4 = -1;
								}

								resultCode = sub4;
							}

							if (resultCode == 0) {
								tabResult = 0;
							}
						} else {
							battleTab = tabValue;
							if (tabValue == 0) {
								int popupWidth = 40 + 2 * scale;
								int frameHeight = TipPanel.getFrameWidth(8);
								collectBox = new int[] { TipPanel.dialogX + TipPanel.dialogWidth - popupWidth - 5,
										TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								battleButtonPos = new int[] { TipPanel.dialogX + 5,
										TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								collectChoice = 0;
							} else if (battleTab == 1) {
								initJoinList();
							}
						}
					}

					if (activeState == 2 || exitFlag != 0) {
						if (battleTab == 0) {
							if (collectChoice == 1) {
								// Join status 0 only shows a tip. Status 1 or 2 may send troops
								// only with an entry or a fief in this city.
								if (joinStatus == 0) {
									subState = 54;
									openSupportPanel("\u60a8\u672a\u62a5\u540d\u53c2\u52a0\u7ade\u9009\uff0c\u4e5f\u4e0d\u662f\u652f\u6301\u8005\uff0c\u4e0d\u80fd\u6d3e\u5175\u53c2\u52a0\u57ce\u4e3b\u4e89\u593a\u6218\u3002");
								}

								if (joinStatus == 1 || joinStatus == 2) {
									boolean hasCity;
									if (!(hasCity = hasEntry(cityId2)) && !Fief.hasFief(cityId2)) {
										TipPanel.showConfirm("\u60a8\u5728\u8be5\u57ce\u6c60\u65e0\u5c01\u5730,\u65e0\u6cd5\u6d3e\u5175\u53c2\u52a0!");
									} else {
										subState = 64;
										ActionSender.sendCityRequest(null, 13, cityId2, cityDesc2);
									}
								}
							} else if (collectChoice == 0) {
								pendingAction2 = 0;
							}
						} else if (battleTab == 1) {
							if (joinChoice == 0) {
								// Selecting the player's own name opens the access list; any other
								// name requests that role's campaign info.
								if (joinNames[selectedEntry].equals(SaveRecord.getSelfName())) {
									subState = 14;
									initAccessList();
								} else {
									reportMode = false;
									setListIndex(1);
									sendRoleCampaignInfo(cityId2, cityDesc2, 0L, joinNames[selectedEntry]);
								}
							} else if (joinChoice == 1) {
								pendingAction2 = 0;
							}
						}
					}

					// The campaign lists are polled whenever the refresh time is due, whatever was
					// chosen this frame.
					if (remainingCampaignTime() == 0L) {
						sendCampaignRoleList(cityId2, cityDesc2);
						sendOwnerCampaignInfo(cityId2, cityDesc2);
					}
				} else if (subState == 14) {
					selectedEntry = SelectList.getIndex("AccessSupportList");
					int exitFlag = 0;
					int activeState;
					if ((activeState = TipPanel.getActiveState()) == 0) {
						if (InputState.hitInRect(1, accessRect[0], accessRect[1], accessRect[2], accessRect[3])
								|| InputState.isPressed(262144)) {
							accessChoice = 1;
							TipPanel.markActive();
							InputState.consume();
						}

						if (accessChoice != 0) {
							if (InputState.isPressed(1)) {
								if (accessChoice == 1) {
									accessChoice = 0;
								}

								InputState.consume();
							} else if (InputState.isPressed(65536)) {
								exitFlag = 1;
								InputState.consume();
							} else if (InputState.isPressed(2)) {
								if (accessChoice == 1) {
									accessChoice = 0;
								}

								InputState.consume();
							}
						}

						entryCount2 = SelectList.handleInput("AccessSupportList", 3);
						if (SelectList.getSlotCount("AccessSupportList") != 0) {
							if (entryCount2 >= 10000) {
								entryCount2 -= 10000;
								// In the access list every wrap or confirm moves focus to the back
								// button.
								accessChoice = 1;
								exitFlag = 1;
							} else if (entryCount2 == SelectList.getSlotCount("AccessSupportList")) {
								entryCount2 = SelectList.getSlotCount("AccessSupportList") - 1;
								if (entryCount2 == SelectList.getSlotCount("AccessSupportList") - 1) {
									accessChoice = 1;
								}
							} else if (entryCount2 == -1) {
								entryCount2 = 1;
								accessChoice = 1;
							} else if (entryCount2 <= -100) {
								entryCount2 = -entryCount2 - 100;
								accessChoice = 1;
							}
						}
					}

					int resultChoice2b2;
					if (exitFlag != 0 || activeState == 2) {
						if (accessChoice == 1) {
							resultChoice2b2 = 0;
						} else if (accessChoice == 0) {
							resultChoice2b2 = 1;
						} else {
							resultChoice2b2 = -1;
						}
					} else {
						resultChoice2b2 = -1;
					}

					if (resultChoice2b2 == 0) {
						subState = 12;
					} else if (resultChoice2b2 == 1) {
						setPageIndex(0);
						ClanMenu.setReturnState(0);
						ClanMenu.sendRoleInfoRequest(-1L, compNames[selectedEntry]);
						TipPanel.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
						subState = 65;
					}
				} else if (subState == 18) {
					int inputResult2;
					if ((inputResult2 = handleCandidateInput()) == 4) {
						subState = 12;
					} else if (inputResult2 != 3) {
						if (inputResult2 == 2) {
							setPageIndex(1);
							ClanMenu.setReturnState(0);
							ClanMenu.sendRoleInfoRequest(-1L, candidateNames[1][candidateEntry]);
							TipPanel.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						} else if (inputResult2 != 1 && inputResult2 == 0) {
							setPageIndex(1);
							ClanMenu.setReturnState(0);
							ClanMenu.sendRoleInfoRequest(-1L, joinNames[selectedEntry]);
							TipPanel.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						}
					}
				} else if (subState == 64) {
					int viewResult;
					if ((viewResult = ActionSender.updateState2()) == 0 || viewResult == -100) {
						return 0;
					}
				} else if (subState == 65) {
					int queryResult;
					if ((queryResult = ClanMenu.getRelationState()) == 0) {
						return 0;
					}

					// Relation state -1 is reset and waited on again on the next frame.
					if (queryResult == -1) {
						ClanMenu.resetRelationState();
					} else if (queryResult == 1) {
						int dialogResult;
						if ((dialogResult = ClanMenu.processDialogState()) == 0) {
							// After the role dialog closes, selectedPage picks the page to return
							// to, and any other value leaves the screen.
							if (selectedPage == 0) {
								subState = 14;
							} else if (selectedPage == 1) {
								subState = 18;
							} else if (selectedPage == 2) {
								subState = 52;
							} else if (selectedPage == 3) {
								subState = 68;
							} else if (selectedPage == 4) {
								subState = 2;
							} else {
								return 0;
							}
						}
					}
				} else if (subState == 22) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = TipPanel.getActiveState()) == 0) {
						TabStrip.navigate("battle_lablname", 3);
						int tabValue = TabStrip.getSelected("battle_lablname");
						if (InputState.isPressed(65536)) {
							exitFlag = 1;
							InputState.consume();
						}

						if (tabValue == battleTab) {
							int resultCode = -1;
							if (battleTab == 0) {
								int sub4 = 0;
								if (!InputState.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])
										&& !InputState.isPressed(262144)) {
									if (!InputState.hitInRect(1, battleButtons[0], battleButtons[1], battleButtons[2],
											battleButtons[3]) && !InputState.isPressed(131072)) {
										if (InputState.hitInRect(1, battleButtons2[0], battleButtons2[1],
												battleButtons2[2], battleButtons2[3])) {
											collectChoice = 2;
											TipPanel.markActive();
											InputState.consume();
										} else if (InputState.isPressed(65536)) {
											InputState.consume();
											sub4 = 1;
										}
									} else {
										collectChoice = 1;
										TipPanel.markActive();
										InputState.consume();
									}
								} else {
									collectChoice = 0;
									TipPanel.markActive();
									InputState.consume();
								}

								int sub5;
								if (sub4 != 0) {
									if (collectChoice == 0) {
										sub5 = 0;
									} else if (collectChoice == 1) {
										sub5 = 1;
									} else if (collectChoice == 2) {
										sub5 = 2;
									} else {
										sub5 = -1;
									}
								} else {
									sub5 = -1;
								}

								resultCode = sub5;
							} else if (battleTab == 1) {
								selectedEntry = SelectList.getIndex("battleinfolist");
								if (InputState.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
										|| InputState.isPressed(262144)) {
									battleInfoChoice = 1;
									TipPanel.markActive();
									InputState.consume();
								}

								if (battleInfoChoice != 0) {
									if (InputState.isPressed(1)) {
										if (battleInfoChoice == 1) {
											battleInfoChoice = 0;
										}

										InputState.consume();
									} else if (!InputState.isPressed(65536)) {
										if (InputState.isPressed(2)) {
											if (battleInfoChoice == 1) {
												battleInfoChoice = 0;
											}

											InputState.consume();
										}
									} else {
										InputState.consume();
									}
								}

								entryCount2 = SelectList.handleInput("battleinfolist", 3);
								if (SelectList.getSlotCount("battleinfolist") != 0) {
									if (entryCount2 >= 10000) {
										entryCount2 -= 10000;
										battleInfoChoice = 0;
									} else if (entryCount2 == SelectList.getSlotCount("battleinfolist")) {
										entryCount2 = SelectList.getSlotCount("battleinfolist") - 1;
										if (entryCount2 == SelectList.getSlotCount("battleinfolist") - 1) {
											battleInfoChoice = 1;
										}
									} else if (entryCount2 == -1) {
										entryCount2 = 1;
										battleInfoChoice = 1;
									} else if (entryCount2 <= -100) {
										entryCount2 = -entryCount2 - 100;
										battleInfoChoice = 0;
									}
								}

								resultCode = -1;
							}

							if (resultCode == 0) {
								tabResult = 0;
							}
						} else {
							battleTab = tabValue;
							if (tabValue == 0) {
								int popupWidth = 40 + 2 * scale;
								int frameHeight = TipPanel.getFrameWidth(8);
								collectBox = new int[] { TipPanel.dialogX + TipPanel.dialogWidth - popupWidth - 5,
										TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								battleButtons = new int[] { TipPanel.dialogX + 5,
										TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								// Centres a third button of the same width between the left and
								// right ones. For dialogX 0, dialogWidth 240 and width 50, the
								// left button covers 5..55 and the right one 185..235, so (55 +
								// 185 - 50) / 2 = 95 places this button at 95..145, with 40 px on
								// each side.
								battleButtons2 = new int[] {
										(TipPanel.dialogX + 5 + popupWidth + TipPanel.dialogX + TipPanel.dialogWidth - popupWidth
												- 5 - popupWidth) / 2,
										TipPanel.dialogY + TipPanel.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								collectChoice = 0;
							} else if (battleTab == 1) {
								initBattleList();
							}
						}
					}

					if (activeState == 2 || exitFlag != 0) {
						if (battleTab == 0) {
							if (collectChoice == 1) {
								subState = 64;
								ActionSender.sendCityRequest(null, 13, cityId2, cityDesc2);
							} else if (collectChoice == 2) {
								TipPanel.showConfirm("\u89c2\u6218\u529f\u80fd\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85\u3002");
							} else if (collectChoice == 0) {
								pendingAction2 = 0;
							}
						} else if (battleTab == 1) {
							if (battleInfoChoice == 0) {
								// selectedEntry must be in range for battleIds.
								ArmyMenu.openBattle(battleIds[selectedEntry], 2);
							} else if (battleInfoChoice == 1) {
								// Leaving from the battle info tab clears menus and layers before
								// the previous scene is restored.
								InputState.consume();
								UiLayout.reset();
								Background.clear();
								GameState.restoreScene();
							}
						}
					}

					if (remainingCampaignTime() == 0L) {
						sendCampaignRoleList(cityId2, cityDesc2);
						sendOwnerCampaignInfo(cityId2, cityDesc2);
						busy2 = true;
					}

					if (busy2) {
						TipPanel.enableGlass();
					}
				} else if (subState == 52) {
					int inputResult;
					if ((inputResult = handleCandidateInput()) == 0) {
						// Looking up the player's own name is refused before any request is sent.
						if (compNames[selectedEntry].equals(SaveRecord.getSelfName())) {
							TipPanel.showConfirm("\u4e0d\u80fd\u67e5\u8be2\u81ea\u5df1\uff01");
						} else {
							setPageIndex(2);
							ClanMenu.setReturnState(0);
							ClanMenu.sendRoleInfoRequest(-1L, compNames[selectedEntry]);
							TipPanel.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						}
					} else if (inputResult == 1) {
						subState = 68;
						initSupportList2();
					} else if (inputResult == 2) {
						if (candidateNames[1][candidateEntry].equals(SaveRecord.getSelfName())) {
							TipPanel.showConfirm("\u4e0d\u80fd\u67e5\u8be2\u81ea\u5df1\uff01");
						} else {
							setPageIndex(2);
							ClanMenu.setReturnState(0);
							ClanMenu.sendRoleInfoRequest(-1L, candidateNames[1][candidateEntry]);
							TipPanel.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						}
					} else if (inputResult == 3) {
						sendCampaignControl(cityId2, cityDesc2, 0L, compNames[selectedEntry], 1);
						TipPanel.showNotice("\u6570\u636e\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u5019......");
					} else if (inputResult == 4) {
						// Back returns to report mode first if it was set, then to the main page
						// for status 1, and otherwise to the comp menu.
						if (reportMode) {
							subState = 4;
						} else if (campaignStatus[0] == 1) {
							subState = 0;
						} else {
							subState = 2;
						}
					}
				} else if (subState == 54) {
					int result;
					return result = pollSupportPanel();
				} else if (subState == 66) {
					String popupKeyLocal;
					String keyValue;
					String keyBase;
					// Popup keys ending in "2" lose the suffix. Keys ending in 1, 3, 4 or 5 are
					// kept whole and anything else becomes "no".
					if ((keyValue = UiLayout.readString(popupKeyLocal = popupKey, 3)).endsWith("2")) {
						keyBase = keyValue.substring(0, keyValue.length() - 1);
						String keyName = keyBase;
					} else {
						keyBase = keyValue.endsWith("1") ? keyValue
								: (keyValue.endsWith("3") ? keyValue
										: (keyValue.endsWith("4") ? keyValue
												: (keyValue.endsWith("5") ? keyValue : "no")));
					}

					String keyName = keyBase;
					if (keyBase.equals(popupKeys[0])) {
						ArmyMenu.openBattle(battleIds[selectedEntry], 0);
					}

					keyName.equals(popupKeys[1]);
				} else if (subState == 67) {
					int infoResult;
					if ((infoResult = updateInfoPanel()) == 0) {
						subState = 0;
						busy4 = false;
					}
				} else if (subState == 68) {
					int handleResult;
					if ((handleResult = handleSupportInput()) == 1) {
						subState = 52;
					} else if (handleResult == 0) {
						// menuSelection 2 reads the row chosen in candidateRow; 1 and 0 always
						// read row 1.
						if (menuSelection == 2) {
							ClanMenu.sendRoleInfoRequest(-1L, candidateNames[candidateRow][selectedEntry]);
						} else if (menuSelection == 1) {
							ClanMenu.sendRoleInfoRequest(-1L, candidateNames[1][selectedEntry]);
						} else if (menuSelection == 0) {
							ClanMenu.sendRoleInfoRequest(-1L, candidateNames[1][selectedEntry]);
						}

						setPageIndex(3);
						TipPanel.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
						subState = 65;
						ClanMenu.setReturnState(0);
					}
				} else if (subState == 8) {
					int supportResult;
					if ((supportResult = updateOtherCompList()) == 1) {
						subState = 6;
					} else if (supportResult == 0) {
						setListIndex(0);
						sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
					}
				}

				// The glass is refreshed after every page of sub-screen 12 while busy2 is set.
				if (busy2) {
					TipPanel.enableGlass();
				}
				return -1;
			} else if (pendingAction2 == 13) {
				return updateInfoPanel();
			} else if (pendingAction2 == 14) {
				int wallResult;
				if ((wallResult = runWallRepair()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 17) {
				int countryResult;
				// Result 0 goes back to the info view, 1 leaves the screen and other values keep
				// waiting.
				if ((countryResult = NationPanel.runCountryChange()) == 0) {
					pendingAction2 = 0;
					resetState();
				} else if (countryResult == 1) {
					return 0;
				}
			} else if (pendingAction2 == 19) {
				int attackResult2;
				// Unlike sub-screen 16, -100 here only returns to the info view rather than
				// leaving the screen.
				if ((attackResult2 = CityNet.checkAttackInfo()) == -100) {
					pendingAction2 = 0;
				} else if (attackResult2 == 0) {
					ActionSender.sendCityRequest(null, 0, cityId2, cityDesc2);
					pendingAction2 = 2;
				} else if (attackResult2 == 1) {
					pendingAction2 = 3;
					TipPanel.showNotice("\u4fa6\u67e5\u4fe1\u606f\u83b7\u53d6");
					CityNet.sendReqDetect(CityNet.selectedCityId, 0, cityId2, cityDesc2);
				} else if (attackResult2 == 2) {
					if (battleOngoing) {
						ArmyMenu.openBattle(cityId2, 3);
					} else {
						setSearchTicks(1);
						CityNet.addFavoriteSpace(1, cityId2, 0);
						TipPanel.showNotice("\u6536\u85cf\u57ce\u6c60");
					}
				}
			} else if (pendingAction2 == 20) {
				int collectResult;
				// Result 1 removes the city from favourites and 0 closes the panel.
				if ((collectResult = CityPanel.pollExpand()) == 1) {
					CityNet.addFavoriteSpace(1, cityId2, 1);
					TipPanel.showNotice("\u53d6\u6d88\u8be5\u6536\u85cf\u7684\u57ce\u6c60");
				} else if (collectResult == 0) {
					pendingAction2 = 0;
				}
			}
		}

		// Every path that does not return early keeps the screen open.
		return -1;
	}

    static void drawScreen() {
        // The loading check comes before every state, so while TipPanel.active is set no
        // state-specific drawing happens.
        if (TipPanel.active) {
            TipPanel.drawLoading();
            return;
        }
        // Each state returns after drawing, and any value not matched draws nothing.
        if (pendingAction2 == 2) {
            ActionSender.draw();
            return;
        }
        if (pendingAction2 == 0) {
            sendCommand((short) 2784);
            final int a5 = TipPanel.contentX + 5;
            final int n = TipPanel.infoY + 5;
            TipPanel.drawFrame(5, a5, n, CityScreen.panelWidth, CityScreen.panelHeight);
            final int n2 = a5 + 5;
            final int n3 = n + 5;
            final int c = CityTable.iconOf(cityType2);
          short  short2 = TipPanel.imageFor(c, 0);
            final int a6 = Background.width(short2, 0);
            final int a7 = Background.height(short2, 0);
            Background.draw(short2, n2, n3, 0);
            Canvas2.drawString(CityScreen.cityDesc2, n2 + a6 + 5, n3, 0, 16383799);
            Canvas2.drawString("(" + CityScreen.cityPosA + "," + CityScreen.cityPosB + ")", n2 + a6 + 5 + Canvas2.textWidth(CityScreen.cityDesc2), n3, 0, 16383799);
            Canvas2.drawString("规模:", n2 + a6 + 5, n3 + CityScreen.lineHeight, 0, 3381657);
            Canvas2.drawString(CityTable.sizeName(cityType2), n2 + a6 + 5 + Canvas2.textWidth("城主:"), n3 + CityScreen.lineHeight, 0, 15204202);
            final int n4 = TipPanel.infoY + 15 + a7;
            TipPanel.drawBarText(n2, n4 - 5, 10, CityScreen.panelWidth - 10, "", false);
            SelectList.drawScrollBar("cityinfo", n2 + CityScreen.panelWidth - 15, n4, SelectList.layout("cityinfo")[3] - 3);
            // The clip saved here is restored at line 132. Everything drawn in between, including
            // the scrolling notice, is cut to the list area below the icon.
            final int[] b = Canvas2.getClip();
            // The list area height is the panel height minus the icon height minus 15. For
            // example, a panel 200 high with a 40-high icon leaves 145.
            final int n5 = CityScreen.panelHeight - a7 - 15;
            Canvas2.setClip(n2, n4, CityScreen.panelWidth, n5);
            final String s = CityScreen.kingName;
            String s2 = CityScreen.countryName + "(" + CityScreen.kingRank + ")";
            String s3;
            // kingName and countryName are dereferenced here without a null check, so both must be
            // non-null whenever state 0 is drawn; an empty string shows a fixed placeholder
            // instead.
            if (CityScreen.kingName.equals("")) {
                s3 = "\u65e0";
            }
            else {
                s3 = s + "(" + CityScreen.byteU + "\u7ea7)";
            }
            if (CityScreen.countryName.equals("")) {
                s2 = "\u65e0";
            }
           String s4;
            if (CityScreen.currentGarrison >= 0 && CityScreen.maxGarrison >= 0) {
                s4 = CityScreen.currentGarrison + "/" + CityScreen.maxGarrison;
            }
           final short[] b2 = SelectList.layout("cityinfo");
            // This offset from the scroll layout is subtracted from every row position, so rows
            // and the notice move together with the scroll bar.
            final int n6 = b2[4];
            final String[] array = { "国家：", "城主：", "天赋：", "税率：", "驻防：", "封地：" };
            // The value array runs parallel to the label array and is indexed with the label
            // array's length. Keep both the same length and order, or a shorter value array throws
            // here.
            final String[] array2 = { s2, s3, CityTable.talentName(CityScreen.bonusType) + "+" + CityScreen.bonusPercent + "%", CityScreen.byteR + "%", CityScreen.extraA + "/" + CityScreen.cityType, CityScreen.fiefCount + "/" + CityScreen.cityIndex };
            for (int i = 0; i < array.length; ++i) {
                final int n7 = SelectList.rowY("cityinfo", i) - n6;
                Canvas2.drawString(array[i], n2 + 5, n4 + n7, 0, 3381657);
                Canvas2.drawString(array2[i], n2 + 5 + Canvas2.textWidth(array[i]), n4 + n7, 0, 15204202);
            }
            // The notice takes the row index just after the last label, which is array.length.
            final int n8 = SelectList.rowY("cityinfo", array.length) - n6;
            String q = CityData.noticeOf(CityScreen.cityId2);
            if (q == null) {
                q = "没有公告";
            }
            Canvas2.setColor(3328089);
            TipPanel.drawScrollText("公告:" + q, n2 + 5, n4 + n8, n2 + 5, n4, CityScreen.panelWidth - 15, CityScreen.panelHeight - a7 - 15);
            Canvas2.setClip(b[0], b[1], b[2], b[3]);
            // Each item is highlighted by comparing this selected index with the item's position
            // in the menu.
            final byte d = UiLayout.selectedIndex("cityinfo");
            final int[] b3 = Canvas2.getClip();
            Canvas2.setClip(TipPanel.contentX, n4, TipPanel.contentWidth, CityScreen.panelHeight - a7 - 15);
            final String[] array3 = { "countryinfocheck", "kinginfocheck", "cityinfogarrison", "kinginfofiefcheck" };
            // The info entries are drawn inside the list area, the remaining menu items afterwards without clipping
            for (int j = 0; j < UiLayout.itemCount("cityinfo"); ++j) {
                final String s5 = UiLayout.itemName("cityinfo", j);
                for (int k = 0; k < array3.length; ++k) {
                    if (s5.equals(array3[k])) {
                        UiLayout.drawItem("cityinfo", array3[k], d == j, true);
                    }
                }
            }
            Canvas2.setClip(b3[0], b3[1], b3[2], b3[3]);
            // This is a second pass over the same menu. Only items not listed in array3 are drawn
            // here, with the outer clip already restored, so they are never cut off by the list
            // area.
            for (int l = 0; l < UiLayout.itemCount("cityinfo"); ++l) {
                final String c2 = UiLayout.itemName("cityinfo", l);
                boolean b4 = true;
                for (int n9 = 0; n9 < array3.length; ++n9) {
                    if (c2.equals(array3[n9])) {
                        b4 = false;
                        break;
                    }
                }
                if (b4) {
                    UiLayout.drawItem("cityinfo", c2, d == l, true);
                }
            }
            return;
        }
        if (pendingAction2 == 16) {
            CityNet.drawDetail();
            return;
        }
        if (pendingAction2 == 3) {
            TipPanel.drawLoading();
            return;
        }
        if (pendingAction2 == 5) {
            ClanMenu.draw();
            return;
        }
        if (pendingAction2 == 6) {
            TipPanel.drawLoading();
            return;
        }
        if (pendingAction2 == 7) {
            BuildMenu.drawItemList2();
            return;
        }
        if (pendingAction2 == 8) {
            // State 8 runs tickState instead of drawing, and state 14 below runs dispatchAction.
            tickState();
            return;
        }
        if (pendingAction2 == 9) {
            CityPanel.draw();
            return;
        }
        if (pendingAction2 == 10) {
            DialogPanel.drawTitle((short) 2672);
            final String s6 = "";
            String s7 = "";
            // The capital check comes first, then the gateway flag, then the data and permission
            // codes. A capital or gateway city therefore never shows resource totals, and flagG is
            // left unchanged in those two branches.
            if (CityTable.sizeName(CityScreen.cityType2).equals("都城")) {
                s7 = "都城不能进行国家征收!";
         }
            else if (CityScreen.flagM) {
                s7 = "门户城池不允许参加国家征收！";
            }
            else {
                // No collection data has arrived yet while the copper limit is still zero
                if (CityScreen.copperMax == 0L) {
                    CityScreen.flagG = true;
                }
                else {
                    CityScreen.flagG = false;
                }
                if (CityScreen.flagG) {
                    s7 = "请求中";
                }
                else if (CityScreen.capitalWait == 1) {
                    final String s8 = "【资源累积】\n铜钱: " + CityScreen.copperCoin + "/" + CityScreen.copperMax + "\n粮食: " + CityScreen.costC + "/" + CityScreen.costD + "\n";
                    s7 = s8 + "无法进行征收！只有国家官员可以使用国家征收功能。";
                }
                else if (CityScreen.capitalWait == 2) {
                    s7 = "该官员今日进行国家征收的次数已满" + CityScreen.collectLimit + "次，已达上限，无法进行再次征收";
                }
                else if (CityScreen.capitalWait == 3) {
                    final String s9 = "【资源累积】\n铜钱: " + CityScreen.copperCoin + "/" + CityScreen.copperMax + "\n粮食: " + CityScreen.costC + "/" + CityScreen.costD + "\n";
                    s7 = s9 + "无法进行征收！该城目前还没有累积资源，请稍候再来征收";
                }
                else if (CityScreen.capitalWait == 0) {
                    final String s10 = "【资源累积】\n铜钱: " + CityScreen.copperCoin + "/" + CityScreen.copperMax + "\n粮食: " + CityScreen.costC + "/" + CityScreen.costD + "\n今日征收次数" + CityScreen.collectCountToday + "/" + CityScreen.collectLimit + "\n是否进行本次国家征收";
                    s7 = s10 + "";
                }
            }
            final int a8 = TipPanel.contentX + 5;
            final int n10 = TipPanel.contentY + 10 + Background.height(2933, 0);
            // The frame height runs from the frame top down to the content bottom, less 2, one
            // font line and 20 for the button row. With contentY 20, contentHeight 300, font 16
            // and an image height of 30, the top is 60 and the height is 222.
            final int n11 = TipPanel.contentY + TipPanel.contentHeight - 2 - Canvas2.fontHeight() - 20 - n10;
            TipPanel.drawFrame(5, a8, n10, DeviceInfo.width() - 10 - 2 * TipPanel.contentX, n11);
            TipPanel.drawTextBox(s7 + s6, a8 + 5, n10 + 5, a8 + 5, n10 + 5, DeviceInfo.width() - 10 - 2 * TipPanel.contentX - 10, n11 - 15, 16777215, 0);
            TipPanel.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
            // The confirm bar appears only when flagG is false, capitalWait is 0 and flagM is
            // false. The cancel and right-hand bars are always drawn.
            if (!CityScreen.flagG && CityScreen.capitalWait == 0 && !CityScreen.flagM) {
                TipPanel.drawBar(CityScreen.boxLeft[0], CityScreen.boxLeft[1], 8, CityScreen.boxLeft[2], 2570, CityScreen.collectChoice == 1);
            }
            TipPanel.drawBar(CityScreen.boxRight[0], CityScreen.boxRight[1], 8, CityScreen.boxRight[2], 2659, CityScreen.collectChoice == 2);
            return;
        }
        if (pendingAction2 == 11) {
            // Zero copperMax doubles as the in-progress marker in this state as well, choosing
            // both the caption and the body text.
            if (CityScreen.copperMax == 0L) {
                DialogPanel.drawCaption("征收中...");
            }
            else {
                DialogPanel.drawTitle((short) 3319);
            }
            String s11 = null;
            if (CityScreen.copperMax == 0L) {
                CityScreen.flagG = true;
            }
            else {
                CityScreen.flagG = false;
            }
            if (CityScreen.flagG) {
                s11 = "请求中";
            }
            else if (CityScreen.announcementText == null) {
                s11 = "未知";
            }
            else {
                s11 = CityScreen.announcementText;
            }
            final int a9 = TipPanel.contentX + 5;
            // The frame is pushed down by half of the quarter content height plus one bar height.
            // With contentHeight 300 and a bar height of 20 that is (75 + 20) / 2 = 47.
            final int n12 = TipPanel.contentY + 10 + Background.height(2933, 0) + (TipPanel.contentHeight / 4 + TipPanel.barHeight(9)) / 2;
            TipPanel.drawFrame(5, a9, n12, DeviceInfo.width() - 10 - 2 * TipPanel.contentX, DeviceInfo.height() / 2);
            TipPanel.drawTextBox(s11, a9 + 5, n12 + 5, a9 + 5, n12 + 5, DeviceInfo.width() - 10 - 2 * TipPanel.contentX - 10, DeviceInfo.height() / 2 - 15, 16777215, 0);
            TipPanel.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
            return;
        }
        if (pendingAction2 == 12) {
            if (CityScreen.subState == 0) {
                DialogPanel.drawTitle((short) 3283);
                final String s12 = null;
                String s13 = "";
                // A campaign end time of zero or less means no campaign data has arrived. The
                // panel then shows a waiting text and skips the countdown.
                if (CityScreen.campaignEnd <= 0L) {
                    CityScreen.flagG = true;
                }
                else {
                    CityScreen.flagG = false;
                }
                String s14;
                if (CityScreen.flagG) {
                    s14 = "数据请求中......";
                }
                else {
                    s14 = "当前城主: " + CityScreen.kingName;
                    // remainingCampaignTime() is divided by 1000 before formatting, so formatTime
                    // receives seconds. For example, 90500 becomes 90.
                    s13 = "报名截止剩余: " + TipPanel.formatTime(remainingCampaignTime() / 1000L) + "\n" + "报名竞选人数: " + CityScreen.applicantCount + "\n";
                }
                final int a10 = TipPanel.contentX + 5;
                final int n13 = TipPanel.contentY + 10 + Background.height(2933, 0);
                final int n14 = TipPanel.contentY + TipPanel.contentHeight - 2 - Canvas2.fontHeight() - 20 - n13;
                TipPanel.drawFrame(5, a10, n13, DeviceInfo.width() - 10 - 2 * TipPanel.contentX, n14);
                TipPanel.drawTextBox(s14, a10 + 5, n13 + 5, a10 + 5, n13 + 5, DeviceInfo.width() - 10 - 2 * TipPanel.contentX - 15, n14 - 15, 8321219, 0);
                TipPanel.drawTextBox(s13, a10 + 5, n13 + 5 + Canvas2.fontHeight(), a10 + 5, n13 + 5 + Canvas2.fontHeight(), DeviceInfo.width() - 10 - 2 * TipPanel.contentX - 10, DeviceInfo.height() / 2 - 15, 16777215, 0);
                TipPanel.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
                TipPanel.drawBar(CityScreen.battleButtonPos[0], CityScreen.battleButtonPos[1], 8, CityScreen.battleButtonPos[2], 2575, CityScreen.collectChoice == 1);
                TipPanel.drawBar(CityScreen.battleButtonPos2[0], CityScreen.battleButtonPos2[1], 8, CityScreen.battleButtonPos2[2], 2673, CityScreen.collectChoice == 2);
                return;
            }
            if (CityScreen.subState == 6) {
                drawRankPanel();
                return;
            }
            if (CityScreen.subState == 4) {
                drawReportList();
                return;
            }
            if (CityScreen.subState == 2) {
                TipPanel.drawFrame(6, TipPanel.contentX, TipPanel.contentY + Canvas2.fontHeight(), TipPanel.contentWidth, 2 * Background.height(2213, 0));
                TipPanel.drawBar(TipPanel.contentX, TipPanel.contentY, 9, TipPanel.contentWidth, 3284, false);
                TabStrip.draw("compmenu");
                if (CityScreen.countB == 1) {
                    drawSupportList();
                }
                else if (CityScreen.countB == 0) {
                    drawOtherCompList();
                }
                return;
            }
            if (CityScreen.subState == 12) {
                TipPanel.drawFrame(6, TipPanel.contentX, TipPanel.contentY + Canvas2.fontHeight(), TipPanel.contentWidth, 2 * Background.height(2213, 0));
                TipPanel.drawBar(TipPanel.contentX, TipPanel.contentY, 9, TipPanel.contentWidth, 3284, false);
                TabStrip.draw("Access_LabelName");
                if (CityScreen.battleTab == 0) {
                    final int a11 = TipPanel.barHeight(8);
                    String s15 = null;
                    String s16 = "";
                    if (CityScreen.campaignEnd <= 0L) {
                        CityScreen.flagG = true;
                    }
                    else {
                        CityScreen.flagG = false;
                    }
                    if (CityScreen.flagG) {
                        s15 = "请求中";
                    }
                    else {
                        s15 = "距离竞选争夺战开启时间还剩下: " + TipPanel.formatTime(remainingCampaignTime() / 1000L) + "\n" + "各竞选者可带领自己的支持队伍开始战斗了\n";
                        s16 = "【竞选战守城部队】\n" + "守方部队: " + CityScreen.campaignBonusA + "\n" + "城墙: " + CityScreen.campaignBonusB + "\n";
                    }
                    final String s17 = s15 + s16;
                    final int a12 = TipPanel.contentX + 5;
                    final int n15 = TipPanel.contentY + 10 + Background.height(2933, 0) + Canvas2.fontHeight() + 5;
                    TipPanel.drawFrame(5, a12, n15, DeviceInfo.width() - 10 - 2 * TipPanel.contentX, TipPanel.contentHeight - n15 + TipPanel.contentY - a11 - 10);
                    TipPanel.drawTextBox(s17, a12 + 5, n15 + 5, a12 + 5, n15 + 5, DeviceInfo.width() - 10 - 2 * TipPanel.contentX - 10, TipPanel.contentHeight - n15 + TipPanel.contentY - a11 - 10 - 15, 16777215, 0);
                    TipPanel.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
                    // This bar is drawn twice as wide as battleButtonPos[2] because it is the only
                    // button beside the cancel bar.
                    TipPanel.drawBar(CityScreen.battleButtonPos[0], CityScreen.battleButtonPos[1], 8, 2 * CityScreen.battleButtonPos[2], 2675, CityScreen.collectChoice == 1);
                }
                else if (CityScreen.battleTab == 1) {
                    drawJoinList();
                }
                return;
            }
            if (CityScreen.subState == 14) {
                drawSupportList3();
                return;
            }
            if (CityScreen.subState == 18) {
                drawHistoryPanel();
                return;
            }
            if (CityScreen.subState == 22) {
                TipPanel.drawFrame(6, TipPanel.contentX, TipPanel.contentY + Canvas2.fontHeight(), TipPanel.contentWidth, 2 * Background.height(2213, 0));
                TipPanel.drawBar(TipPanel.contentX, TipPanel.contentY, 9, TipPanel.contentWidth, 3669, false);
                TabStrip.draw("battle_lablname");
                if (CityScreen.battleTab == 0) {
                    final int a13 = TipPanel.barHeight(8);
                    String s18 = null;
                    if (CityScreen.campaignEnd <= 0L) {
                        CityScreen.flagG = true;
                    }
                    else {
                        CityScreen.flagG = false;
                    }
                    if (CityScreen.flagG) {
                        s18 = "数据请求中......";
                    }
                    else {
                        s18 = "新一届的城主竞选争夺战已经开启。\n 距离争夺战关闭时间还剩：" + TipPanel.formatTime(remainingCampaignTime() / 1000L) + "\n请各位竞选者把握机会争取最好的胜利";
                    }
                    final int a14 = TipPanel.contentX + 5;
                    final int n16 = TipPanel.contentY + 10 + Background.height(2933, 0) + Canvas2.fontHeight() + 5;
                    TipPanel.drawFrame(5, a14, n16, TipPanel.contentWidth - 10, TipPanel.contentHeight - n16 + TipPanel.contentY - a13 - 20);
                    TipPanel.drawTextBox(s18, a14 + 5, n16 + 5, a14 + 5, n16 + 5, DeviceInfo.width() - 10 - 2 * TipPanel.contentX - 10, DeviceInfo.height() / 2 - 15, 16777215, 0);
                    TipPanel.drawBar(CityScreen.collectBox[0], CityScreen.collectBox[1], 8, CityScreen.collectBox[2], 2547, CityScreen.collectChoice == 0);
                    TipPanel.drawBar(CityScreen.battleButtons[0], CityScreen.battleButtons[1], 8, CityScreen.battleButtons[2], 2675, CityScreen.collectChoice == 1);
                    TipPanel.drawBar(CityScreen.battleButtons2[0], CityScreen.battleButtons2[1], 8, CityScreen.battleButtons2[2], 3255, CityScreen.collectChoice == 2);
                }
                else if (CityScreen.battleTab == 1) {
                    drawBattleList();
                }
                return;
            }
            if (CityScreen.subState == 52) {
                drawHistoryPanel();
                return;
            }
            if (CityScreen.subState == 54) {
                drawSupportPanel();
                return;
            }
            if (CityScreen.subState == 64) {
                ActionSender.draw();
                return;
            }
            if (CityScreen.subState == 65) {
                ClanMenu.draw();
                return;
            }
            if (CityScreen.subState == 66) {
                // The popup frame pads the menu bounds by 5 on every side: x and y minus 5, width
                // and height plus 10.
                TipPanel.drawFrame(4, UiLayout.bounds(CityScreen.popupKey)[0] - 5, UiLayout.bounds(CityScreen.popupKey)[1] - 5, UiLayout.bounds(CityScreen.popupKey)[2] + 10, UiLayout.bounds(CityScreen.popupKey)[3] + 10);
                UiLayout.draw(CityScreen.popupKey, true);
                return;
            }
            if (CityScreen.subState == 67) {
                drawInfoPanel();
                return;
            }
            if (CityScreen.subState == 68) {
                drawSupportList2();
                return;
            }
            // Any byteV value not matched above draws nothing in state 12. Values 18 and 52 share
            // the history panel.
            if (CityScreen.subState == 8) {
                drawOtherCompListTitled();
            }
            return;
        }
        else {
            if (CityScreen.pendingAction2 == 13) {
                drawInfoPanel();
                return;
            }
            if (CityScreen.pendingAction2 == 14) {
                dispatchAction();
                return;
            }
            if (CityScreen.pendingAction2 == 17) {
                NationPanel.paintInfo();
                return;
            }
            if (CityScreen.pendingAction2 == 19) {
                CityNet.drawDetail();
                return;
            }
            if (CityScreen.pendingAction2 == 20) {
                CityPanel.drawConfirmDialog();
                return;
            }
        }
    }

    /**
     * setCityInfo copies the server values into the static fields read by state 0. The parameters
     * b, array and array2 are accepted but not stored.
     */
    static void setCityInfo(final String cityDesc2, final String kingName, final int n, final String countryName, final String kingRank, final long cityId2, final int posX0, final int posY0, final int currentGarrison, final int maxGarrison, final short cityPosA, final short cityPosB, final int fiefCount, final int cityIndex, final byte cityType2, final byte byteR, final byte bonusType, final byte bonusPercent, final int extraA, final int cityType, final boolean flagF, final String announcement, final byte b, final byte[] array, final long[] array2) {
        CityScreen.cityId2 = cityId2;
        CityScreen.cityType2 = cityType2;
        CityScreen.cityDesc2 = cityDesc2;
        CityScreen.cityPosA = cityPosA;
        CityScreen.cityPosB = cityPosB;
        CityScreen.byteR = byteR;
        CityScreen.bonusType = bonusType;
        CityScreen.bonusPercent = bonusPercent;
        CityScreen.posX0 = posX0;
        CityScreen.posY0 = posY0;
        CityScreen.currentGarrison = currentGarrison;
        CityScreen.maxGarrison = maxGarrison;
        CityScreen.fiefCount = fiefCount;
        CityScreen.cityIndex = cityIndex;
        CityScreen.kingName = kingName;
        // The level is narrowed to a byte, so values above 127 wrap around; for example, 200 is
        // stored as -56.
        CityScreen.byteU = (byte)n;
        CityScreen.countryName = countryName;
        CityScreen.kingRank = kingRank;
        CityScreen.extraA = extraA;
        CityScreen.cityType = cityType;
        CityScreen.battleOngoing = flagF;
        CityScreen.announcement = announcement;
        // The shared list view is reset to no selection and no entries or details, so the next
        // list view starts empty instead of reusing another city's data.
        CityNet.selection = -1;
        CityNet.listEntries = null;
        CityNet.details = null;
    }
    private static int auxValue = 0;
    private static int buttonHeight = TipPanel.getFrameWidth(8);
	/**
	 * Scales with screen width. With scale 5 this is 70.
	 */
    private static int wideButtonWidth = 60 + 2 * CityScreen.scale;
    static String statusText;
    static String promptText;
    private static boolean cityInfoPending = false;
    static int menuMode;
    static byte menuType;
    static int resultCode;
    private static String REPORT_GROUP = "Infopanel_Common ";

    /**
     * Rebuilds the "cityinfo" button group and its scroll list. Call it after ownerName, cityId
     * and battleOngoing are set, because it reads them once here.
     */
    private static void resetState() {
        cityInfoPending = false;
        String group = "cityinfo";
        Object first = null;
        Object second = null;
        int bottomY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        int spare = 0;
        int left = TipPanel.dialogX + 5;
        panelWidth = TipPanel.dialogWidth - 10;
        short titleIcon = TipPanel.pickImage(63, 0);
        int titleHeight = Background.getHeight(titleIcon, 0);
        int top = TipPanel.contentY + 15 + titleHeight;
        UiLayout.create(group, true);
        UiLayout.clear(group);
        // the city's owner gets the management buttons, everyone else the attack buttons
        if (SaveRecord.getPlayerName().equals(ownerName)) {
            panelHeight = TipPanel.footerY - 2 * buttonHeight - 20;
            int rowY = bottomY - buttonHeight - 5;
            // A city with no fiefs that is also not open for fiefs gets the fixed layout.
            // Otherwise the bottom-left slot is chosen by fief count further down.
            if (Fief.getFiefs(cityId).length == 0 && !CityData.isFiefOpen(cityId)) {
                // ids and icons are parallel arrays, and every define/place call indexes both by
                // position. Reordering one array without the other mismatches labels, icons and
                // placements.
                String[] ids = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "city_levy", "country_levy",
                        "cityelection", "kinginfoopen", "intoownercity", "cityinforeturn", "watchbattle",
                        "cityinfogarrison", "cityinforepair"};
                short[] icons = {2545, 2545, 2545, 2832, 2672, 2840, 2050, 2048, 2547, 3255, 2544, 2667};
                UiLayout.define(ids[0], 8, icons[0], icons[0], "\u67e5\u770b", buttonWidth);
                UiLayout.define(ids[1], 8, icons[1], icons[1], "\u67e5\u770b", buttonWidth);
                UiLayout.define(ids[2], 8, icons[2], icons[2], "\u67e5\u770b", buttonWidth);
                UiLayout.define(ids[3], 8, icons[3], icons[3], "\u57ce\u4e3b\u5f81\u6536", wideButtonWidth);
                UiLayout.define(ids[4], 8, icons[4], icons[4], "\u56fd\u5bb6\u5f81\u6536", wideButtonWidth);
                UiLayout.define(ids[5], 8, icons[5], icons[5], "\u7ade\u9009", wideButtonWidth);
                UiLayout.define(ids[6], 8, icons[6], icons[6], "\u5f00\u8f9f\u5c01\u5730", wideButtonWidth);
                UiLayout.define(ids[7], 8, icons[7], icons[7], "\u8fdb\u5165\u57ce\u6c60", wideButtonWidth);
                UiLayout.define(ids[8], 8, icons[8], icons[8], "\u653e\u56de", wideButtonWidth);
                UiLayout.define(ids[9], 8, icons[9], icons[9], "\u89c2\u6218", wideButtonWidth);
                UiLayout.define(ids[10], 8, icons[10], icons[10], "\u9a7b\u9632", buttonWidth);
                UiLayout.define(ids[11], 8, icons[11], icons[11], "\u4fee\u7b51\u57ce\u6c60", wideButtonWidth);
                // The right-hand column sits on rows 0, 1, 4 and 5 of the scroll list. Rows 2 and
                // 3 hold only text.
                UiLayout.place(group, ids[0], TipPanel.dialogX + panelWidth - buttonWidth - 10, top);
                UiLayout.place(group, ids[1], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + lineHeight);
                UiLayout.place(group, ids[10], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + 4 * lineHeight);
                UiLayout.place(group, ids[2], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + 5 * lineHeight);
                UiLayout.place(group, ids[3], left, rowY);
                UiLayout.place(group, ids[4], (screenWidth - wideButtonWidth) / 2, rowY);
                // Only one of the watch-battle and election buttons takes the right slot of the
                // first row, depending on whether a battle is running.
                if (battleOngoing) {
                    UiLayout.place(group, ids[9], left + panelWidth - wideButtonWidth, rowY);
                } else {
                    UiLayout.place(group, ids[5], left + panelWidth - wideButtonWidth, rowY);
                }
                UiLayout.place(group, ids[6], left, rowY + 5 + buttonHeight);
                UiLayout.place(group, ids[11], (screenWidth - wideButtonWidth) / 2, rowY + 5 + buttonHeight);
                UiLayout.place(group, ids[8], left + panelWidth - wideButtonWidth, rowY + 5 + buttonHeight);
            } else {
                String[] ids = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "city_levy", "country_levy",
                        "cityelection", "intocityfief", "intoownercity", "cityinforeturn", "watchbattle",
                        "cityinfogarrison", "cityinforepair", "kinginfoopen"};
                short[] icons = {2545, 2545, 2545, 2832, 2672, 2840, 2826, 2048, 2547, 3255, 2544, 2667, 2050};
                UiLayout.define(ids[0], 8, icons[0], icons[0], "\u67e5\u770b", buttonWidth);
                UiLayout.define(ids[1], 8, icons[1], icons[1], "\u67e5\u770b", buttonWidth);
                UiLayout.define(ids[2], 8, icons[2], icons[2], "\u67e5\u770b", buttonWidth);
                UiLayout.define(ids[3], 8, icons[3], icons[3], "\u57ce\u4e3b\u5f81\u6536", wideButtonWidth);
                UiLayout.define(ids[4], 8, icons[4], icons[4], "\u56fd\u5bb6\u5f81\u6536", wideButtonWidth);
                UiLayout.define(ids[5], 8, icons[5], icons[5], "\u7ade\u9009", wideButtonWidth);
                UiLayout.define(ids[6], 8, icons[6], icons[6], "\u8fdb\u5165\u5c01\u5730", wideButtonWidth);
                UiLayout.define(ids[7], 8, icons[7], icons[7], "\u8fdb\u5165\u57ce\u6c60", wideButtonWidth);
                UiLayout.define(ids[8], 8, icons[8], icons[8], "\u8fd4\u56de", wideButtonWidth);
                UiLayout.define(ids[9], 8, icons[9], icons[9], "\u89c2\u6218", wideButtonWidth);
                UiLayout.define(ids[10], 8, icons[10], icons[10], "\u9a7b\u9632", buttonWidth);
                UiLayout.define(ids[11], 8, icons[11], icons[11], "\u4fee\u7b51\u57ce\u6c60", wideButtonWidth);
                UiLayout.define(ids[12], 8, icons[12], icons[12], "\u5f00\u8f9f\u5c01\u5730", wideButtonWidth);
                UiLayout.place(group, ids[0], TipPanel.dialogX + panelWidth - buttonWidth - 10, top);
                UiLayout.place(group, ids[1], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + lineHeight);
                UiLayout.place(group, ids[10], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + 4 * lineHeight);
                UiLayout.place(group, ids[2], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + 5 * lineHeight);
                UiLayout.place(group, ids[3], left, rowY);
                UiLayout.place(group, ids[4], (screenWidth - wideButtonWidth) / 2, rowY);
                if (battleOngoing) {
                    UiLayout.place(group, ids[9], left + panelWidth - wideButtonWidth, rowY);
                } else {
                    UiLayout.place(group, ids[5], left + panelWidth - wideButtonWidth, rowY);
                }
                // This check repeats the fief count. A city that already has fiefs gets the enter
                // button here, and one without fiefs gets the open button.
                if (Fief.getFiefs(cityId).length == 0) {
                    UiLayout.place(group, ids[12], left, rowY + 5 + buttonHeight);
                } else {
                    UiLayout.place(group, ids[6], left, rowY + 5 + buttonHeight);
                }
                UiLayout.place(group, ids[7], (screenWidth - wideButtonWidth) / 2, rowY + 5 + buttonHeight);
                UiLayout.place(group, ids[8], left + panelWidth - wideButtonWidth, rowY + 5 + buttonHeight);
            }
            UiLayout.setFocus(group, 7);
        } else {
            panelHeight = TipPanel.footerY - buttonHeight - 15;
            String[] ids = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "detectenemy", "attackenemy",
                    "citycollect", "watchbattle", "cityinforeturn"};
            // The -1 for watchbattle is a placeholder that the setIcons call right after the loop
            // replaces.
            short[] icons = {2545, 2545, 2545, 2623, 2604, 2614, -1, 2547};
            for (int i = 0; i < ids.length; i++) {
                UiLayout.define(ids[i], 8, icons[i], icons[i], "", buttonWidth);
            }
            UiLayout.setIcons("watchbattle", 3255, 3255);
            // Four buttons share the row with three equal gaps. For example, dialogWidth 230 with
            // buttonWidth 50 gives (230 - 10 - 200) / 3 = 6. A dialog narrower than 4*buttonWidth
            // + 10 makes the gap negative and the buttons overlap.
            int gap = (TipPanel.dialogWidth - 10 - 4 * buttonWidth) / 3;
            UiLayout.place(group, ids[0], TipPanel.dialogX + panelWidth - buttonWidth - 10, top);
            UiLayout.place(group, ids[1], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + lineHeight);
            UiLayout.place(group, ids[2], TipPanel.dialogX + panelWidth - buttonWidth - 10, top + 5 * lineHeight);
            UiLayout.place(group, ids[3], left, bottomY);
            UiLayout.place(group, ids[4], left + buttonWidth + gap, bottomY);
            if (battleOngoing) {
                UiLayout.place(group, ids[6], left + 2 * (buttonWidth + gap), bottomY);
            } else {
                UiLayout.place(group, ids[5], left + 2 * (buttonWidth + gap), bottomY);
            }
            UiLayout.place(group, ids[7], left + 3 * (buttonWidth + gap), bottomY);
            UiLayout.setFocus(group, 4);
        }
        // The old list is removed first so that a rebuild starts from a fresh list. Slots are
        // appended only when addList returns 0.
        SelectList.removeList(group);
        if (SelectList.addList(group, new short[]{(short) left, (short) top, (short) panelWidth,
                (short) (panelHeight - titleHeight - 15)}) == 0) {
            // The two first rows carry buttons, so each is as tall as the taller of a button and a
            // text line. Six text rows follow, then one announcement row. Every slot is 3 px
            // shorter than its content.
            for (int i = 0; i < 2; i++) {
                if (buttonHeight > lineHeight) {
                    SelectList.appendSlot(group, buttonHeight - 3);
                } else {
                    SelectList.appendSlot(group, lineHeight - 3);
                }
            }
            for (int i = 0; i < 6; i++) {
                SelectList.appendSlot(group, lineHeight - 3);
            }
            // A null announcement is stored back as "", because string concatenation would
            // otherwise render the word "null".
            if (announcement == null) {
                announcement = "";
            }
            // The last row's height depends on the wrapped announcement, so it grows with longer
            // text.
            SelectList.appendSlot(group,
                    TipPanel.measureWrappedText("\u516c\u544a\uff1a" + announcement, panelWidth - 10) - 3);
        }
    }

    /**
     * Opens a scrolling text panel with a back button at the bottom right. intListP holds that
     * button as {x, y, width, height} for both the hit test and drawing.
     */
    static void openInfoPanel(String text) {
        intListP = new int[4];
        intListP[2] = 40 + 2 * scale;
        intListP[3] = TipPanel.getFrameWidth(8);
        intListP[0] = TipPanel.dialogX + TipPanel.dialogWidth - intListP[2] - 5;
        intListP[1] = TipPanel.dialogY + TipPanel.dialogHeight - 2 - intListP[3];

        int textTop = TipPanel.dialogY
                + 10
                + Background.getHeight(2933, 0);
        // drawInfoPanel repeats this height, and the textTop formula above, with the same
        // constants. The two must change together or the scroll range and the drawn box will
        // disagree.
        int textHeight = TipPanel.dialogY + TipPanel.dialogHeight - 2 - intListP[3] - 20 - textTop;
        clickState = 0;
        busy = true;
        infoText = text;
        short[] bounds = new short[]{
                (short) (TipPanel.dialogX + 5),
                (short) (textTop + 5),
                (short) (DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX),
                (short) textHeight
        };
        ScrollBar.create(REPORT_GROUP, bounds);
        // The content height is measured against the static panelWidth that buildCityInfoMenu last
        // set, not against bounds[2].
        int contentHeight = TipPanel.measureWrappedText(text, panelWidth - 10);
        ScrollBar.setContentSize(REPORT_GROUP, bounds[2], contentHeight);
    }

    /**
     * Returns 0 when a confirm or the active state 2 arrives while CityPanel.busy or busy4 is set. Every
     * other path returns -1, and on a confirm with neither flag set it also clears pendingAction2.
     */
    static int updateInfoPanel() {
        boolean changed = false;
        int state = TipPanel.getActiveState();
        if (state == 0) {
            // A tap on the back button or key code 262144 marks the dialog active. Input is
            // cleared so the same press is not handled again this frame.
            if (InputState.isTappedIn(1, intListP[0], intListP[1], intListP[2], intListP[3])
                    || InputState.isPressed(262144)) {
                clickState = 0;
                TipPanel.markActive();
                InputState.clear();
            }
            if (InputState.isPressed(65536)) {
                changed = true;
            }
            ScrollBar.update(REPORT_GROUP, 3);
        }
        if (changed || state == 2) {
            InputState.clear();
            if (CityPanel.busy) {
                return 0;
            }
            if (busy4) {
                return 0;
            }
            pendingAction2 = 0;
        }
        return -1;
    }

    static void drawInfoPanel() {
        int titleHeight = TipPanel.getFrameWidth(8);
        if (busy4) {
            DialogPanel.drawTitle((short) 3284);
        } else {
            DialogPanel.drawTitle((short) 2659);
        }
        int x = TipPanel.dialogX + 5;
        int textTop = TipPanel.dialogY + 10 + Background.getHeight(2933, 0);
        int textHeight = TipPanel.dialogY + TipPanel.dialogHeight - 2 - titleHeight - 20 - textTop;
        // Entry 5 of the scroller state is used as the scroll offset. The text is drawn shifted up
        // by it and clipped at textTop + 5.
        short offset = ScrollBar.getState(REPORT_GROUP)[5];
        TipPanel.drawFrameGrid(
                5,
                x,
                textTop,
                DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX,
                textHeight);
        TipPanel.drawShadowText(
                infoText,
                x + 5,
                textTop + 5 - offset,
                x + 5,
                textTop + 5,
                DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 15,
                textHeight - 15,
                0xFFFFFF,
                0);
        ScrollBar.drawScrollBar(REPORT_GROUP, x + DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 8,
                textTop + 2, textHeight - 4);
        TipPanel.drawFrameWithIcon(intListP[0], intListP[1], 8,
                intListP[2], 2547, true);
    }

    /**
     * The panel width is clamped to at least 240. On a 220-wide screen the width becomes 240 and x
     * becomes (220 - 240) / 2 = -10, so the panel spills off both edges. y is always 0 because the
     * panel height equals screenHeight.
     */
    private static void initMenuLayout() {
        int titleHeight = Background.getHeight(1876, 0);
        int panelHeight = screenHeight;
        int panelWidth = screenWidth - 20;
        if (panelWidth < 240) {
            panelWidth = 240;
        }
        int x = (screenWidth - panelWidth) / 2;
        int y = (screenHeight - panelHeight) / 2;
        panelBounds = new short[]{(short) x, (short) y,
                (short) panelWidth, (short) panelHeight};
        // The fourth entry is TipPanel.footerY as it stands, and colorCode below derives its height from
        // it.
        clientRect = new short[]{
                (short) TipPanel.dialogX,
                (short) TipPanel.contentY,
                (short) TipPanel.dialogWidth,
                (short) TipPanel.footerY
        };
        // This is the client rect inset by 5 px on each side, starting below the title image.
        colorCode = new short[]{
                (short) (clientRect[0] + 5),
                (short) (clientRect[1] + titleHeight + 5),
                (short) (clientRect[2] - 10),
                (short) (clientRect[3] - titleHeight - 10)
        };

        TabStrip.removeTab("compmenu");
        TabStrip.addTab("compmenu", clientRect);
        for (int i = 0; i < menuItemRects.length; i++) {
            TabStrip.addTabItem("compmenu", menuItemRects[i], null);
        }
        // Counters are reset every time the menu is laid out, with countB set to -1.
        cityCount = 0;
        countB = -1;
    }

    /**
     * The slot count comes from dialogSubState. Rows are three text lines tall with a 60 px floor:
     * a 16 px line gives 48 and is raised to 60, while a 24 px line gives 72.
     */
    private static void initSupportList() {
        int count = dialogSubState;
        int titleHeight = TipPanel.getFrameWidth(8);
        SelectList.removeList("MySupport");

        // rowHeight2 is shared with the other list, so whichever list was opened last decides the
        // row height both draw with.
        rowHeight2 = 3 * Canvas2.lineHeight();
        if (rowHeight2 < 60) {
            rowHeight2 = 60;
        }

        int len = SelectList.addList("MySupport", new short[]{
                (short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 25 + 5),
                (short) (TipPanel.dialogWidth - 15),
                (short) (TipPanel.footerY - 15 - titleHeight - 20)
        });
        if (len == 0) {
            for (int i = 0; i < count; i++) {
                SelectList.appendSlot("MySupport", rowHeight2);
            }
        }
        SelectList.setIndex("MySupport", 0);
    }

    private static void drawSupportList() {
        int titleHeight = TipPanel.getFrameWidth(8);
        TipPanel.drawFrameWithIcon(backBounds[0], backBounds[1],
                8, backBounds[2], 2547,
                activeTab == 2);
        TipPanel.drawFrameWithIcon(boxMineAlt[0], boxMineAlt[1],
                8, 4 * boxMineAlt[2] / 3, 2666,
                activeTab == 1);

        int x = TipPanel.dialogX + 10;
        // An empty list draws only the placeholder frame and message, then returns before the clip
        // is changed.
        if (SelectList.getSlotCount("MySupport") == 0) {
            TipPanel.drawFrameGrid(5, x - 5, TipPanel.contentY + 25,
                    DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15,
                    TipPanel.footerY - TipPanel.contentY - titleHeight - 10);
            TipPanel.drawOutlinedText("\u6211\u7684\u652f\u6301\u8005\u5217\u8868\u4e3a\u7a7a",
                    x, TipPanel.contentY + 25 + 5, 0xCCCCCC, 0, 0);
            return;
        }

        short boxWidth = SelectList.getEntry("MySupport")[2];
        int rowHeight = rowHeight2;
        int footerWidth = DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 20;
        TipPanel.drawFrameWithText(x, TipPanel.dialogY + TipPanel.dialogHeight - 2 - titleHeight - titleHeight / 2, 10,
                footerWidth, "", false);
        SelectList.drawList("MySupport", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getEntry("MySupport")[1],
                SelectList.getEntry("MySupport")[3]);
        int contentY = TipPanel.contentY
                + 10
                + 25
                - SelectList.getEntry("MySupport")[4];
        // The clip is saved and restored around the row loop. No return may be placed between
        // setClip and the restore, or later drawing stays clipped.
        int[] saved2 = Canvas2.getClip();
        Canvas2.setClip(x - 5, TipPanel.contentY + 25 + 5, boxWidth, SelectList.getEntry("MySupport")[3]);
        for (int i = 0; i < SelectList.getSlotCount("MySupport"); i++) {
            int offset = SelectList.getSlotOffset("MySupport", i);
            // Off-screen rows are skipped. A row is skipped when its scrolled top is at or past
            // the visible height (entry 3), or when it ends at or above the top. The row's end is
            // estimated from entry 5 divided by the slot count.
            if (offset - SelectList.getEntry("MySupport")[4] >= SelectList.getEntry("MySupport")[3]
                    || offset - SelectList.getEntry("MySupport")[4]
                    + SelectList.getEntry("MySupport")[5]
                    / SelectList.getSlotCount("MySupport") - 3 <= 0) {
                continue;
            }
            TipPanel.drawFrameGrid(5, x - 5, contentY - 5 + offset, boxWidth, rowHeight);
            if (selectedIndex == i && activeTab == 0) {
                TipPanel.drawFrameGrid(3, x - 7,
                        contentY - 8 + offset, boxWidth + 4, rowHeight + 6);
            }
            int rowY = contentY - 5 + offset;
            int textX = x;
            boolean selected = activeTab == 0 && selectedEntry == i;
            // Row i reads index i of row 0 of each candidate table. The slot count must not exceed
            // those lengths.
            short iconId = TipPanel.pickImage(candidateIcons[0][i], 0);
            int iconH = Background.getHeight(iconId, 0);
            int iconW = Background.getWidth(iconId, 0);
            Background.draw(iconId, textX, rowY + (rowHeight - iconH) / 2, 0);
            textX += 5;
            TipPanel.drawText(candidateNames[0][i] + "(" + candidateGrades[0][i] + "\u7ea7)", textX + iconW + scale,
                    rowY + Canvas2.lineHeight() / 3, 0,
                    selected ? 0x7EF8C3 : 0x808080);
            String official = SaveRecord.getUnitName(candidateOffices[0][i]);
            TipPanel.drawText("\u5b98\u804c: " + official, textX + iconW + scale,
                    rowY + 4 * Canvas2.lineHeight() / 3, 0,
                    selected ? 0x339999 : 0x808080);
        }
        Canvas2.setClip(saved2[0], saved2[1], saved2[2], saved2[3]);
    }

    /**
     * The back button sits at the bottom right and boxMineAlt at the bottom left, both the same
     * size. The selection and focus are reset to the first row of the list.
     */
    private static void openOtherCompList(int count) {
        otherCount = count;
        int width = 40 + 2 * scale;
        int buttonHeight = TipPanel.getFrameWidth(8);
        backBounds = new int[]{
                TipPanel.dialogX + TipPanel.dialogWidth - width - 5,
                TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight,
                width,
                buttonHeight
        };
        boxMineAlt = new int[]{
                TipPanel.dialogX + 5,
                TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight,
                width,
                buttonHeight
        };

        int slots = otherCount;
        int titleHeight = TipPanel.getFrameWidth(8);
        SelectList.removeList("OtherCompList");

        rowHeight2 = 3 * Canvas2.lineHeight();
        if (rowHeight2 < 60) {
            rowHeight2 = 60;
        }

        int len = SelectList.addList("OtherCompList", new short[]{
                (short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 25 + 5),
                (short) (TipPanel.dialogWidth - 15),
                (short) (TipPanel.footerY - 15 - titleHeight - 20)
        });
        if (len == 0) {
            for (int i = 0; i < slots; i++) {
                SelectList.appendSlot("OtherCompList", rowHeight2);
            }
        }
        SelectList.setIndex("OtherCompList", 0);
        selectedIndex = 0;
        joinState = 0;
    }

    /**
     * joinState 1 means focus is on the back button and 0 means focus is on the list. The method
     * returns 1 on a confirm with focus on back, 0 on a confirm with focus on the list, and -1
     * otherwise.
     */
    private static int updateOtherCompList() {
        selectedEntry = SelectList.getIndex("OtherCompList");
        boolean changed = false;
        int state = TipPanel.getActiveState();
        if (state == 0) {
            if (InputState.isTappedIn(1, backBounds[0], backBounds[1],
                    backBounds[2], backBounds[3]) || InputState.isPressed(262144)) {
                joinState = 1;
                TipPanel.markActive();
                InputState.clear();
            }

            // While focus is on back, key 1 or 2 toggles focus and 65536 confirms. The input is
            // then flushed for this frame.
            if (joinState != 0) {
                if (InputState.isPressed(1)) {
                    if (joinState == 1) {
                        joinState = 0;
                    }
                    InputState.clear();
                } else if (InputState.isPressed(65536)) {
                    changed = true;
                    InputState.clear();
                } else if (InputState.isPressed(2)) {
                    if (joinState == 0) {
                        joinState = 1;
                    } else if (joinState == 1) {
                        joinState = 0;
                    }
                    InputState.clear();
                }

                InputState.flush();
            }

            selectedIndex = SelectList.handleInput("OtherCompList", 3);
            if (SelectList.getSlotCount("OtherCompList") != 0) {
                // Decoding of handleInput results: a value of 10000 or more is a direct pick, so
                // 10003 selects row 3 and confirms. A value equal to the slot count means the
                // cursor moved past the last row, and focus goes to back.
                if (selectedIndex >= 10000) {
                    selectedIndex -= 10000;
                    joinState = 0;
                    changed = true;
                } else if (selectedIndex == SelectList.getSlotCount("OtherCompList")) {
                    selectedIndex = SelectList.getSlotCount("OtherCompList") - 1;
                    if (selectedIndex == SelectList.getSlotCount("OtherCompList") - 1) {
                        joinState = 1;
                    }
                } else if (selectedIndex == -1) {
                    selectedIndex = 1;
                    joinState = 1;
                } else if (selectedIndex <= -100) {
                    selectedIndex = -selectedIndex - 100;
                    joinState = 0;
                }
            } else if (selectedIndex == 0) {
                joinState = 1;
            }
        }

        if (changed || state == 2) {
            if (joinState == 1) {
                InputState.clear();
                return 1;
            }
            if (joinState == 0) {
                return 0;
            }
        }
        return -1;
    }

    private static void drawOtherCompList() {
        int titleHeight = TipPanel.getFrameWidth(8);
        int listY = TipPanel.contentY + 10 + 25
                - SelectList.getEntry("OtherCompList")[4];
        TipPanel.drawFrameWithIcon(backBounds[0], backBounds[1], 8,
                backBounds[2], 2547, joinState == 1);
        int x = TipPanel.dialogX + 10;
        // busy2 shows the empty message even when slots exist.
        if (SelectList.getSlotCount("OtherCompList") == 0 || busy2) {
            int saved = TipPanel.contentY + 20 + 25 + 5;
            TipPanel.drawFrameGrid(5, x - 5, saved,
                    DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15,
                    TipPanel.dialogHeight - listY + TipPanel.dialogY - titleHeight - 20);
            TipPanel.drawOutlinedText("\u5217\u8868\u4e3a\u7a7a",
                    x,
                    saved + 5,
                    0xCCCCCC, 0, 0);
            return;
        }

        short boxWidth = SelectList.getEntry("OtherCompList")[2];
        int rowHeight = rowHeight2;
        int savedY = TipPanel.contentY
                + 10
                + Canvas2.lineHeight()
                + SelectList.getEntry("OtherCompList")[3] - 5;
        TipPanel.drawFrameWithText(x, savedY, 10, boxWidth, "", false);
        SelectList.drawList("OtherCompList", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getEntry("OtherCompList")[1],
                SelectList.getEntry("OtherCompList")[3]);
        int listTop = TipPanel.contentY
                + 10
                + 25
                - SelectList.getEntry("OtherCompList")[4];
        int[] saved2 = Canvas2.getClip();
        Canvas2.setClip(x - 5, SelectList.getEntry("OtherCompList")[1], boxWidth,
                SelectList.getEntry("OtherCompList")[3]);
        for (int i = 0; i < SelectList.getSlotCount("OtherCompList"); i++) {
            int offset = SelectList.getSlotOffset("OtherCompList", i);
            // The +5 keeps a row drawn until it starts more than 5 px below the visible height.
            if (offset - SelectList.getEntry("OtherCompList")[4] >= SelectList.getEntry("OtherCompList")[3] + 5
                    || offset - SelectList.getEntry("OtherCompList")[4]
                    + SelectList.getEntry("OtherCompList")[5]
                    / SelectList.getSlotCount("OtherCompList") - 3 <= 0) {
                continue;
            }
            TipPanel.drawFrameGrid(5, x - 5, listTop - 5 + offset,
                    boxWidth, rowHeight);
            if (selectedIndex == i && joinState == 0) {
                TipPanel.drawFrameGrid(3, x - 7,
                        listTop - 8 + offset,
                        boxWidth + 4, rowHeight + 6);
            }
            drawReportRow(i, x, listTop - 5 + offset, rowHeight);
        }
        Canvas2.setClip(saved2[0], saved2[1], saved2[2], saved2[3]);
        // The total is drawn after the clip is restored so the footer is not cut off.
        TipPanel.drawText("\u7ade\u9009\u8005\u603b\u4eba\u6570\uff1a" + applicantCount,
                TipPanel.dialogX + 5,
                TipPanel.dialogY + TipPanel.dialogHeight - 2 - titleHeight, 0, 0x99FF33);
    }

    /**
     * Same as drawOtherCompList except that a title is sent first and rows are anchored 20 px
     * above the list's top entry instead of at the content top minus the scroll offset.
     */
    private static void drawOtherCompListTitled() {
        drawTitledPanelText("\u5176\u4ed6\u7ade\u9009\u8005");
        int titleHeight = TipPanel.getFrameWidth(8);
        int listY = TipPanel.contentY
                + 10
                + 25
                - SelectList.getEntry("OtherCompList")[4];
        TipPanel.drawFrameWithIcon(backBounds[0], backBounds[1], 8,
                backBounds[2], 2547, joinState == 1);
        int x = TipPanel.dialogX + 10;
        if (SelectList.getSlotCount("OtherCompList") == 0 || busy2) {
            int saved = TipPanel.contentY
                    + 20
                    + 25
                    + 5;
            TipPanel.drawFrameGrid(5, x - 5, saved,
                    DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15,
                    TipPanel.dialogHeight - listY + TipPanel.dialogY - titleHeight - 20);
            TipPanel.drawOutlinedText("\u5217\u8868\u4e3a\u7a7a",
                    x,
                    saved + 5,
                    0xCCCCCC, 0, 0);
            return;
        }

        short boxWidth = SelectList.getEntry("OtherCompList")[2];
        int rowHeight = rowHeight2;
        int savedY = TipPanel.contentY
                + 10
                + Canvas2.lineHeight()
                + SelectList.getEntry("OtherCompList")[3] - 5;
        TipPanel.drawFrameWithText(x, savedY, 10, boxWidth, "", false);
        SelectList.drawList("OtherCompList", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getEntry("OtherCompList")[1],
                SelectList.getEntry("OtherCompList")[3]);
        int savedY2 = SelectList.getEntry("OtherCompList")[1] - 20;
        int[] saved2 = Canvas2.getClip();
        Canvas2.setClip(x - 5, savedY2 - 5, boxWidth,
                SelectList.getEntry("OtherCompList")[3]);
        for (int i = 0; i < SelectList.getSlotCount("OtherCompList"); i++) {
            int offset = SelectList.getSlotOffset("OtherCompList", i);
            if (offset - SelectList.getEntry("OtherCompList")[4] >= SelectList.getEntry("OtherCompList")[3] + 5
                    || offset - SelectList.getEntry("OtherCompList")[4]
                    + SelectList.getEntry("OtherCompList")[5]
                    / SelectList.getSlotCount("OtherCompList") - 3 <= 0) {
                continue;
            }
            TipPanel.drawFrameGrid(5, x - 5, savedY2 - 5 + offset,
                    boxWidth, rowHeight);
            if (selectedIndex == i && joinState == 0) {
                TipPanel.drawFrameGrid(3, x - 7,
                        savedY2 - 8 + offset,
                        boxWidth + 4, rowHeight + 6);
            }
            drawReportRow(i, x, savedY2 - 5 + offset, rowHeight);
        }
        Canvas2.setClip(saved2[0], saved2[1], saved2[2], saved2[3]);
        TipPanel.drawText("\u7ade\u9009\u8005\u603b\u4eba\u6570\uff1a" + applicantCount,
                TipPanel.dialogX + 5,
                TipPanel.dialogY + TipPanel.dialogHeight - 2 - titleHeight, 0, 0x99FF33);
    }
	private static boolean freeze = false;
	static long recordId;
	static String titleText;
	private static int stateRank = 1;
	private static int stateReport = 3;
	private static int stateSupport = 4;
	private static int stateJoin = 6;
	private static int stateAccess = 7;
	static short requestCode;
	private static int[] panelOkButton;
	private static int panelFocus;
	private static int[] joinOkButton;
	private static int candidateCount;
	private static int itemHeight;
	private static int supporterCount;
	private static int listArea;
	private static int[] boxGarrisonA;
	private static int rankFocus;
	private static int supportFocus;
	private static int[] supportOkButton;
	private static String panelText;
	private static int joinFocus;

	/**
	 * The text is offset by the icon width, the scale and the extra 5. The two text lines are
	 * centred within itemHeight: with itemHeight 60 and lineHeight 16 the first line starts 14
	 * below y.
	 */
	private static void drawReportRow(int index, int x, int y, int rowH) {
		boolean sel = selectedIndex == index && listArea == 0;
		short icon;
		int iconHeight = Background.measureHeight(icon = TipPanel.pickImage(compIcons[index], 0), 0);
		int iconWidth = Background.measureWidth(icon, 0);
		Background.drawIcon(icon, x, y + (rowH - iconHeight) / 2, 0);
		x += 5;
		TipPanel.drawText(compNames[index] + "(" + candidateLevels[index] + "级)", x + iconWidth + scale,
			y + (itemHeight - 2 * lineHeight) / 2, 0, sel
			? 8321219 : 8421504);
		TipPanel.drawText("官职: " + Ranks.titleOf((int) compJobs[index]), x + iconWidth + scale,
			y + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, sel
			? 3381657 : 8421504);
	}

	private static void drawRankPanel() {
		int btnHeight = TipPanel.getFrameWidth(8);
		short icon;
		int iconHeight = Background.measureHeight(icon = TipPanel.pickImage(rankIcons[0], 0), 0);
		int iconWidth = Background.measureWidth(icon, 0);
		sendCommand((short) 3284);
		Background.drawIcon(2527, TipPanel.dialogX + 5, TipPanel.contentY + 5, 0);
		int titleHeight = Background.measureHeight(2468, 0);
		TipPanel.drawFrameWithIcon(boxGarrisonC[0], boxGarrisonC[1], 8, boxGarrisonC[2], 2547, rankFocus == 4);
		TipPanel.drawFrameWithIcon(boxGarrisonB[0], boxGarrisonB[1], 8, boxGarrisonB[2], 3254, rankFocus == 1);
		int labelWidth = 80 + 2 * scale;
		int left = TipPanel.dialogX + 10;
		int boxTop = leaderBox[1];
		int listTop = TipPanel.contentY + 25 + titleHeight * 2 + leaderBox[3];
		TipPanel.drawFrame(5, leaderBox[0], leaderBox[1], leaderBox[2], leaderBox[3]);
		Background.drawIcon(2529, TipPanel.dialogX + 5, (leaderBox[1] + leaderBox[3] + listTop - 5 - titleHeight) / 2, 0);
		Background.drawIcon(icon, left, TipPanel.contentY + titleHeight + 10 + (itemHeight - iconHeight) / 2, 0);
		TipPanel.drawText(fallbackNames[0] + "(" + roleGrades[0] + "级)", left + iconWidth + scale,
			boxTop + (itemHeight - 2 * lineHeight) / 2, 0, rankFocus == 0 ? 3381657 : 8421504);
		TipPanel.drawText("官职: " + fallbackNames[0], left + iconWidth + scale,
			boxTop + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, rankFocus == 0 ? 8321219 : 8421504);
		// Every candidate array is indexed by list row, so each one must hold at least as many
		// entries as "SupportSB" has rows.
		if (SelectList.size("SupportSB") == 0) {
			TipPanel.drawFrame(5, left - 5, TipPanel.contentY + 20 + 25 + 5, DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15, TipPanel.dialogY + TipPanel.dialogHeight - 2 - btnHeight - 5 - TipPanel.contentY - 50);
			TipPanel.drawOutlinedText("列表为空", left, TipPanel.contentY + 20 + 25 + 10, 13421772, 0, 0);
		} else {
			int rowWidth = SelectList.getBounds("SupportSB")[2] - 10;
			int rowHeight = itemHeight;
			int frameWidth = DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 20;
			TipPanel.drawFrameWithText(left, TipPanel.dialogY + TipPanel.dialogHeight - 2 - btnHeight - btnHeight / 2, 10, frameWidth, "", false);
			SelectList.drawScrollBar("SupportSB", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getBounds("SupportSB")[1], SelectList.getBounds("SupportSB")[3]);
			TipPanel.drawText("竞选者: " + candidateCount, (TipPanel.dialogX + 5 + labelWidth + boxGarrisonC[0] - Canvas2.measureText("支持数: ")) / 2, boxGarrisonA[1], 0, 3407667);
			// The clip is saved here and restored after the loop, so drawing after the list is not
			// limited to the list bounds.
			int[] saveClip = Canvas2.saveClip();
			// Read once before the loop. Each row's y subtracts it, which turns the slot offset
			// into a screen position.
			short scrollOffset = SelectList.getBounds("SupportSB")[4];
			Canvas2.setClip(SelectList.getBounds("SupportSB")[0], SelectList.getBounds("SupportSB")[1], SelectList.getBounds("SupportSB")[2], SelectList.getBounds("SupportSB")[3]);
			for (int i = 0; i < SelectList.size("SupportSB"); ++i) {
				int slotOffset;
				// A row is drawn only while it overlaps the visible area. Its top, taken relative
				// to the scroll offset in bounds[4], must be above the visible height in
				// bounds[3]. Its bottom, estimated as bounds[5] divided by the row count less 3,
				// must be below the top. This branch only runs when the size is nonzero, so the
				// division cannot fail. For example, with scroll 100, height 200, bounds[5] 600
				// and 10 rows, a row at offset 50 gives -50 + 60 - 3 = 7 > 0 and is drawn.
				if ((slotOffset = SelectList.getSlotOffset("SupportSB", i)) - SelectList.getBounds("SupportSB")[4] < SelectList.getBounds("SupportSB")[3] && slotOffset - SelectList.getBounds("SupportSB")[4] + SelectList.getBounds("SupportSB")[5] / SelectList.size("SupportSB") - 3 > 0) {
					TipPanel.drawFrame(5, left - 5, listTop - 5 + slotOffset - scrollOffset, rowWidth, rowHeight);
					if (focusIndex == i && rankFocus == 2) {
						TipPanel.drawFrame(3, left - 7, listTop - 8 + slotOffset - scrollOffset, rowWidth + 4, rowHeight + 6);
					}
					int rowY = listTop - 5 + slotOffset - scrollOffset;
					int rowX = left - 5;
					boolean sel = rankFocus == 2 && selectedIndex == i;
					short rowIcon;
					int rowIconHeight = Background.measureHeight(rowIcon = TipPanel.pickImage(compIcons[i], 0), 0);
					int rowIconWidth = Background.measureWidth(rowIcon, 0);
					Background.drawIcon(rowIcon, rowX + 5, rowY + (rowHeight - rowIconHeight) / 2, 0);
					rowX += 5;
					TipPanel.drawText(compNames[i] + "(" + candidateLevels[i] + "级)", rowX + rowIconWidth + scale,
						rowY + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 3381657 : 8421504);
					TipPanel.drawText("官职: " + Ranks.titleOf((int) compJobs[i]), rowX + rowIconWidth + scale,
						rowY + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 8321219 : 8421504);
				}
			}
			Canvas2.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
		if (rankFocus == 0) {
			TipPanel.drawFrame(3, leaderBox[0], leaderBox[1], leaderBox[2], leaderBox[3]);
		}
	}


	private static void initReportList() {
		int count = entryCount;
		int btnHeight = TipPanel.getFrameWidth(8);
		SelectList.reset("ReportCompList");
		// Rows are three text lines high but never under 60. Row height 16 gives 48, which is
		// raised to 60; row height 24 gives 72.
		if ((itemHeight = 3 * TipPanel.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		// The bounds are narrowed to short. Rows are added only when create returns 0. Otherwise
		// the list keeps whatever rows it has after the reset, and the select below still runs.
		if (SelectList.create("ReportCompList", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.dialogWidth - 15), (short) (TipPanel.contentHeight - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; ++i) {
				SelectList.addRow("ReportCompList", itemHeight);
			}
		}
		SelectList.select("ReportCompList", 0);
	}

	private static void drawReportList() {
		sendCommand((short) 3285);
		TipPanel.drawFrameWithIcon(joinOkButton[0], joinOkButton[1], 8, joinOkButton[2], 2547, reportChoice == 2);
		TipPanel.drawFrameWithIcon(boxReport[0], boxReport[1], 8, boxReport[2], 2670, reportChoice == 1);
		int left = TipPanel.dialogX + 10;
		if (SelectList.size("ReportCompList") == 0) {
			TipPanel.drawFrame(5, left - 5, TipPanel.contentY + 20 + 25 + 5, DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15, TipPanel.contentY + 20 + 25 + 5);
			TipPanel.drawOutlinedText("列表为空", left, TipPanel.contentY + 20 + 25 + 10, 13421772, 0, 0);
		} else {
			int rowWidth = SelectList.getBounds("ReportCompList")[2] - 10;
			int rowHeight = itemHeight;
			SelectList.drawScrollBar("ReportCompList", TipPanel.dialogX + TipPanel.dialogWidth - 10, TipPanel.contentY + 5, TipPanel.contentY + 10 + TipPanel.getRowHeight() + SelectList.getBounds("ReportCompList")[3] - SelectList.getBounds("ReportCompList")[3]);
			// The scroll offset is already subtracted here, so the row positions below use
			// slotOffset without subtracting it again.
			int listTop = TipPanel.contentY + 10 - SelectList.getBounds("ReportCompList")[4];
			TipPanel.drawFrameWithText(left, TipPanel.contentY + 10 + TipPanel.getRowHeight() + SelectList.getBounds("ReportCompList")[3], 10, rowWidth, "", false);
			int[] saveClip = Canvas2.saveClip();
			Canvas2.setClip(SelectList.getBounds("ReportCompList")[0], SelectList.getBounds("ReportCompList")[1], SelectList.getBounds("ReportCompList")[2], SelectList.getBounds("ReportCompList")[3]);
			for (int i = 0; i < SelectList.size("ReportCompList"); ++i) {
				int slotOffset;
				// Same visibility test as the rank panel. The division is guarded by the nonzero
				// size checked above.
				if ((slotOffset = SelectList.getSlotOffset("ReportCompList", i)) - SelectList.getBounds("ReportCompList")[4] < SelectList.getBounds("ReportCompList")[3] && slotOffset - SelectList.getBounds("ReportCompList")[4] + SelectList.getBounds("ReportCompList")[5] / SelectList.size("ReportCompList") - 3 > 0) {
					TipPanel.drawFrame(5, left - 5, listTop - 5 + slotOffset, rowWidth, rowHeight);
					if (focusIndex == i && reportChoice == 0) {
						TipPanel.drawFrame(3, left - 7, listTop - 8 + slotOffset, rowWidth + 4, rowHeight + 6);
					}
					int rowY = listTop - 5 + slotOffset;
					int rowX = left;
					boolean sel = reportChoice == 0 && selectedIndex == i;
					short icon;
					int iconHeight = Background.measureHeight(icon = TipPanel.pickImage(compIcons[i], 0), 0);
					int iconWidth = Background.measureWidth(icon, 0);
					Background.drawIcon(icon, rowX, rowY + (rowHeight - iconHeight) / 2, 0);
					rowX += 5;
					TipPanel.drawText(compNames[i] + "(" + candidateLevels[i] + "级)", rowX + iconWidth + scale,
						rowY + TipPanel.getRowHeight() / 3, 0, sel ? 8321219 : 8421504);
					TipPanel.drawText("官职: " + Ranks.titleOf((int) compJobs[i]), rowX + iconWidth + scale,
						rowY + 4 * TipPanel.getRowHeight() / 3, 0, sel ? 3381657 : 8421504);
				}
			}
			Canvas2.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
	}

	/**
	 * Rebuilds the list, resets focus to its first row and places the OK button at the bottom
	 * right. The button is 40 + 2 * scale wide, which is 50 with scale 5.
	 */
	private static void initSupportList2() {
		int count = supporterCount;
		int btnWidth = 40 + 2 * scale;
		int btnHeight = TipPanel.getFrameWidth(8);
		supportOkButton = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - btnWidth - 5, TipPanel.dialogY + TipPanel.dialogHeight - 2 - btnHeight, btnWidth, btnHeight};
		focusIndex = 0;
		supportFocus = 0;
		SelectList.reset("SupportList");
		if ((itemHeight = 3 * TipPanel.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		// The list height leaves room for the button row below it.
		if (SelectList.create("SupportList", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.dialogWidth - 10), (short) (TipPanel.contentHeight - 20 - btnHeight)}) == 0) {
			for (int i = 0; i < count; ++i) {
				SelectList.addRow("SupportList", itemHeight);
			}
		}
		SelectList.select("SupportList", 0);
	}

	// Returns the focused area (0 list, 1 button) once confirmed, otherwise -1.
	private static int handleSupportInput() {
		selectedIndex = SelectList.getSelected("SupportList");
		boolean confirmed = false;
		int dialogState;
		if ((dialogState = TipPanel.getDialogState()) == 0) {
			// A touch on the OK button or key 262144 moves focus to the button and also sets
			// accessFocus to 1. Focus and input are cleared so the same press is not handled
			// again.
			if (InputState.isTouchIn(1, supportOkButton[0], supportOkButton[1], supportOkButton[2], supportOkButton[3]) || InputState.isKeyPressed(262144)) {
				accessChoice = 1;
				supportFocus = 1;
				TipPanel.clearFocus();
				InputState.clear();
			}
			// While the button has focus, keys 1 and 2 return focus to the list and key 65536
			// confirms.
			if (supportFocus != 0) {
				if (InputState.isKeyPressed(1)) {
					if (supportFocus == 1) {
						supportFocus = 0;
					}
					InputState.clear();
				} else if (InputState.isKeyPressed(65536)) {
					confirmed = true;
					InputState.clear();
				} else if (InputState.isKeyPressed(2)) {
					if (supportFocus == 1) {
						supportFocus = 0;
					}
					InputState.clear();
				}
			}
			// The list result is read only when the list has rows. A value of 10000 or more is a
			// confirmed row whose index is the value minus 10000. The row count means the cursor
			// ran past the last row. -1 and -100 or less carry an index, so -103 selects row 3.
			focusIndex = SelectList.handleInput("SupportList", 3);
			if (SelectList.size("SupportList") != 0) {
				if (focusIndex >= 10000) {
					focusIndex -= 10000;
					supportFocus = 0;
					confirmed = true;
				} else if (focusIndex == SelectList.size("SupportList")) {
					// Clamps the index to the last row. The comparison always holds, so focus
					// always moves to the button.
					if ((focusIndex = SelectList.size("SupportList") - 1) == SelectList.size("SupportList") - 1) {
						supportFocus = 1;
					}
				} else if (focusIndex == -1) {
					focusIndex = 1;
					supportFocus = 1;
				} else if (focusIndex <= -100) {
					focusIndex = -focusIndex - 100;
					supportFocus = 0;
				}
			}
		}
		// This also returns while the dialog state is 2, even if no key confirmed. supportFocus
		// only ever holds 0 or 1 here.
		if ((confirmed || dialogState == 2) && (supportFocus == 1 || supportFocus == 0)) {
			return supportFocus;
		}
		return -1;
	}

	private static void drawSupportList2() {
		sendCommand((short) 3504);
		TipPanel.drawFrameWithIcon(supportOkButton[0], supportOkButton[1], 8, supportOkButton[2], 2547, supportFocus == 1);
		int left = TipPanel.dialogX + 10;
		if (SelectList.size("SupportList") == 0) {
			TipPanel.drawFrame(5, left - 5, TipPanel.contentY + 5, DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15, TipPanel.contentHeight - 20 - buttonHeight);
			TipPanel.drawOutlinedText("暂无支持者！！", left, TipPanel.contentY + 20, 13421772, 0, 0);
		} else {
			int rowWidth = SelectList.getBounds("SupportList")[2] - 10;
			int rowHeight = itemHeight;
			TipPanel.drawFrameWithText(left, TipPanel.contentY + 10 + SelectList.getBounds("SupportList")[3], 10, rowWidth, "", false);
			SelectList.drawScrollBar("SupportList", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getBounds("SupportList")[1], SelectList.getBounds("SupportList")[3]);
			int listTop = TipPanel.contentY + 10;
			int[] saveClip = Canvas2.saveClip();
			Canvas2.setClip(SelectList.getBounds("SupportList")[0], SelectList.getBounds("SupportList")[1], SelectList.getBounds("SupportList")[2], SelectList.getBounds("SupportList")[3]);
			short scrollOffset = SelectList.getBounds("SupportList")[4];
			for (int i = 0; i < SelectList.size("SupportList"); ++i) {
				int slotOffset;
				// Rows read group 1 of the group arrays, so group 1 must hold at least as many
				// entries as the list has rows.
				if ((slotOffset = SelectList.getSlotOffset("SupportList", i)) - SelectList.getBounds("SupportList")[4] < SelectList.getBounds("SupportList")[3] && slotOffset - SelectList.getBounds("SupportList")[4] + SelectList.getBounds("SupportList")[5] / SelectList.size("SupportList") - 3 > 0) {
					TipPanel.drawFrame(5, left - 5, listTop - 5 + slotOffset - scrollOffset, rowWidth, rowHeight);
					if (focusIndex == i && supportFocus == 0) {
						TipPanel.drawFrame(3, left - 7, listTop - 8 + slotOffset - scrollOffset, rowWidth + 4, rowHeight + 6);
					}
					int rowY = listTop - 5 + slotOffset - scrollOffset;
					int rowX = left - 5;
					boolean sel = supportFocus == 0 && selectedIndex == i;
					short icon;
					int iconHeight = Background.measureHeight(icon = TipPanel.pickImage(candidateIcons[1][i], 0), 0);
					int iconWidth = Background.measureWidth(icon, 0);
					Background.drawIcon(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
					rowX += 5;
					TipPanel.drawText(candidateNames[1][i] + "(" + candidateGrades[1][i] + "级)", rowX + iconWidth + scale + 5,
						rowY + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 3381657 : 8421504);
					TipPanel.drawText("官职: " + Ranks.titleOf((int) candidateOffices[1][i]), rowX + iconWidth + scale + 5,
						rowY + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 8321219 : 8421504);
				}
			}
			Canvas2.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
	}

	/**
	 * Freezes the screen and stores the text shown by drawSupportPanel. The OK button is raised by
	 * dialogHeight / 8 with integer division, so a dialog height of 200 lifts it 25.
	 */
	static void openSupportPanel(final String text) {
		panelText = text;
		int btnWidth = 40 + 2 * scale;
		int btnHeight = TipPanel.getFrameWidth(8);
		panelOkButton = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - btnWidth - 5, TipPanel.dialogY + TipPanel.dialogHeight - 2 - btnHeight - TipPanel.dialogHeight / 4 / 2, btnWidth, btnHeight};
		panelFocus = 0;
		freeze = true;
	}

	/**
	 * Returns 0 once key 65536 or dialog state 2 confirms while the button has focus; otherwise
	 * returns -1. A touch on the button only sets focus and clears input.
	 */
	static int pollSupportPanel() {
		boolean confirmed = false;
		final int dialogState;
		if ((dialogState = TipPanel.getDialogState()) == 0) {
			if (InputState.isTouchIn(1, panelOkButton[0], panelOkButton[1], panelOkButton[2], panelOkButton[3]) || InputState.isKeyPressed(262144)) {
				panelFocus = 0;
				TipPanel.clearFocus();
				InputState.clear();
			}
			if (InputState.isKeyPressed(65536)) {
				InputState.clear();
				confirmed = true;
			}
		}
		if ((confirmed || dialogState == 2) && panelFocus == 0) {
			return 0;
		}
		return -1;
	}

	static void drawSupportPanel() {
		CityPanel.drawLowerFrameById((short) 2938);
		final int left = TipPanel.dialogX + 5;
		// The panel starts below the 2933 icon and is pushed down by half of a quarter of the
		// dialog height plus the frame width.
		final int top = TipPanel.dialogY + 10 + Background.measureHeight(2933, 0) + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2;
		TipPanel.drawFrame(5, left, top, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX, DeviceInfo.getHeight() / 2);
		TipPanel.drawShadowText(panelText, left + 5, top + 5, left + 5, top + 5, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 10, DeviceInfo.getHeight() / 2 - 15, 3381657, 0);
		TipPanel.drawFrameWithIcon(panelOkButton[0], panelOkButton[1], 8, panelOkButton[2], 2547, panelFocus == 0);
	}

	private static void setListIndex(final int index) {
		listIndex = index;
	}

	/**
	 * Returns false when no ids are owned. It compares each owned id's city id with the given id.
	 */
	private static boolean hasEntry(final long id) {
		final long[] ownedIds;
		for (int length = (ownedIds = Fief.getOwnedIds()).length, i = 0; i < length; ++i) {
			if (Fief.cityIdAt(Fief.getCityIndex(ownedIds[i])) == id) {
				return true;
			}
		}
		return false;
	}

	private static void initJoinList() {
		final int count = candidateCount;
		final int btnWidth = 40 + 2 * scale;
		final int btnHeight = TipPanel.getFrameWidth(8);
		joinOkButton = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - btnWidth - 5, TipPanel.dialogY + TipPanel.dialogHeight - 2 - btnHeight, btnWidth, btnHeight};
		focusIndex = 0;
		joinFocus = 0;
		SelectList.reset("JoinBallteList");
		if ((itemHeight = 3 * TipPanel.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		if (SelectList.create("JoinBallteList", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 25 + 5), (short) (TipPanel.dialogWidth - 15), (short) (TipPanel.contentHeight - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; ++i) {
				SelectList.addRow("JoinBallteList", itemHeight);
			}
		}
		SelectList.select("JoinBallteList", 0);
	}

	private static void drawJoinList() {
		TipPanel.drawFrameWithIcon(joinOkButton[0], joinOkButton[1], 8, joinOkButton[2], 2547, joinFocus == 1);
		final int left = TipPanel.dialogX + 10;
		if (SelectList.size("JoinBallteList") == 0) {
			TipPanel.drawFrame(5, left - 5, TipPanel.contentY + 20 + 25 + 5, DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15, 120);
			TipPanel.drawOutlinedText("列表为空", left, TipPanel.contentY + 20 + 25 + 10, 13421772, 0, 0);
		} else {
			final int rowWidth = SelectList.getBounds("JoinBallteList")[2] - 10;
			final int rowHeight = itemHeight;
			TipPanel.drawFrameWithText(left, TipPanel.contentY + 10 + TipPanel.getRowHeight() + SelectList.getBounds("JoinBallteList")[3], 10, rowWidth, "", false);
			TipPanel.drawText("竞选者总人数: " + SelectList.size("JoinBallteList"), TipPanel.dialogX + 5, joinOkButton[1], 0, 3407667);
			// The scroll offset is subtracted once here, as in the report list, and the scroll bar
			// is placed from this value.
			final int listTop = TipPanel.contentY + 10 + 25 - SelectList.getBounds("JoinBallteList")[4];
			SelectList.drawScrollBar("JoinBallteList", TipPanel.dialogX + TipPanel.dialogWidth - 10, listTop, SelectList.getBounds("JoinBallteList")[3]);
			final int[] saveClip = Canvas2.saveClip();
			// The clip top, contentY + 30, matches the list top given to SelectList.create in
			// initJoinList.
			Canvas2.setClip(left - 5, TipPanel.contentY + 25 + 5, rowWidth, SelectList.getBounds("JoinBallteList")[3]);
			for (int i = 0; i < SelectList.size("JoinBallteList"); ++i) {
				int slotOffset;
				if ((slotOffset = SelectList.getSlotOffset("JoinBallteList", i)) - SelectList.getBounds("JoinBallteList")[4] < SelectList.getBounds("JoinBallteList")[3] && slotOffset - SelectList.getBounds("JoinBallteList")[4] + SelectList.getBounds("JoinBallteList")[5] / SelectList.size("JoinBallteList") - 3 > 0) {
					TipPanel.drawFrame(5, left - 5, listTop - 5 + slotOffset, rowWidth, rowHeight);
					if (focusIndex == i && joinFocus == 0) {
						TipPanel.drawFrame(3, left - 7, listTop - 8 + slotOffset, rowWidth + 4, rowHeight + 6);
					}
					final boolean sel = joinFocus == 0 && selectedIndex == i;
					final short icon;
					final int iconHeight = Background.measureHeight(icon = TipPanel.pickImage(joinIcons[i], 0), 0);
					final int iconWidth = Background.measureWidth(icon, 0);
					Background.drawIcon(icon, left, slotOffset + listTop - 5 + (rowHeight - iconHeight) / 2, 0);
					TipPanel.drawText(joinNames[i] + "(" + joinLevels[i] + "级)", left + 5 + iconWidth + scale, slotOffset + listTop - 5, 0, sel ? 8321219 : 8421504);
					TipPanel.drawText("支持人数: " + joinSupports[i], left + 5 + iconWidth + scale, slotOffset + listTop - 5 + TipPanel.getRowHeight(), 0, sel ? 3381657 : 8421504);
					TipPanel.drawText("参战部队: " + joinTroops[i], left + 5 + iconWidth + scale, slotOffset + listTop - 5 + 2 * TipPanel.getRowHeight(), 0, sel ? 3381657 : 8421504);
				}
			}
			Canvas2.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
	}

	private static void initAccessList() {
		// The row count comes from the support total of the chosen candidate, so candidateIndex
		// must be a valid index into joinSupports.
		final short count = joinSupports[candidateIndex];
		final int btnWidth = 40 + 2 * scale;
		final int btnHeight = TipPanel.getFrameWidth(8);
		accessRect = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - btnWidth - 5, TipPanel.dialogY + TipPanel.dialogHeight - 2 - btnHeight, btnWidth, btnHeight};
		focusIndex = 0;
		accessChoice = 0;
		SelectList.reset("AccessSupportList");
		if ((itemHeight = 3 * TipPanel.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		if (SelectList.create("AccessSupportList", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.dialogWidth - 15), (short) (TipPanel.contentHeight - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; ++i) {
				SelectList.addRow("AccessSupportList", itemHeight);
			}
		}
		SelectList.select("AccessSupportList", 0);
	}
    private static int auxCounter;
    private static boolean showCompare;
    private static int[] detailButtonRect;

    private static void drawSupportList3()
    {
        drawTitledPanelText("我的支持者");
        TipPanel.drawFrameWithIcon(accessRect[0], accessRect[1], 8, accessRect[2], 2547, accessChoice == 1);
        int x = TipPanel.dialogX + 10;
        // This early return happens before the clip is changed. It also keeps the per-row height
        // division in the loop below (bounds[5] / row count) from ever running with zero rows.
        if (SelectList.getRowCount("AccessSupportList") == 0)
        {
            TipPanel.drawFrameGrid(5, x - 5, TipPanel.contentY + 5, DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15, 2 * DeviceInfo.getHeight() / 3);
            TipPanel.drawOutlinedText("暂无支持者！！", x, TipPanel.contentY + 10, 13421772, 0, 0);
            return;
        }
        int rowWidth = SelectList.getBounds("AccessSupportList")[2] - 10;
        int rowHeight = rowHeight2;
        TipPanel.drawFrameWithText(x, TipPanel.contentY + 10 + Canvas2.getFontHeight() + SelectList.getBounds("AccessSupportList")[3], 10, rowWidth, "", false);
        SelectList.drawScrollBar("AccessSupportList", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getBounds("AccessSupportList")[1], SelectList.getBounds("AccessSupportList")[3]);
        int top = TipPanel.contentY + 10;
        // The clip is saved before narrowing it to the list. Rows skipped with continue still
        // reach the restore after the loop.
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(SelectList.getBounds("AccessSupportList")[0], SelectList.getBounds("AccessSupportList")[1], SelectList.getBounds("AccessSupportList")[2], SelectList.getBounds("AccessSupportList")[3]);
        for (int row = 0; row < SelectList.getRowCount("AccessSupportList"); row++)
        {
            int rowY;
            // skip rows outside the visible part of the list
            if ((rowY = SelectList.getRowY("AccessSupportList", row)) - SelectList.getBounds("AccessSupportList")[4] >= SelectList.getBounds("AccessSupportList")[3] || rowY - SelectList.getBounds("AccessSupportList")[4] + SelectList.getBounds("AccessSupportList")[5] / SelectList.getRowCount("AccessSupportList") - 3 <= 0)
            {
                continue;
            }
            TipPanel.drawFrameGrid(5, x - 5, (top - 5) + rowY, rowWidth, rowHeight);
            // The focus frame extends the row frame by 2 px on each side and 3 px above and below.
            if (selectedIndex == row && accessChoice == 0)
            {
                TipPanel.drawFrameGrid(3, x - 5 - 2, (top - 5) - 3 + rowY, rowWidth + 4, rowHeight + 6);
            }
            int rowTop = (top - 5) + rowY;
            int itemX = x;
            boolean highlighted = accessChoice == 0 && selectedEntry == row;
            short icon;
            // The supporter list reads slot 0 of the candidate arrays, while the compare list
            // reads slot 1. Each slot needs at least as many entries as the list has rows.
            int iconHeight = Background.getHeight(icon = TipPanel.pickImage(candidateIcons[0][row], 0), 0);
            int iconWidth = Background.getWidth(icon, 0);
            Background.draw(icon, itemX, rowTop + (rowHeight - iconHeight) / 2, 0);
            itemX += 5;
            TipPanel.drawText(candidateNames[0][row] + "(" + candidateGrades[0][row] + "级)", itemX + iconWidth + scale + 5, rowTop + Canvas2.getFontHeight() / 3, 0, highlighted ? 3381657 : 8421504);
            TipPanel.drawText("官职: " + Ranks.getOfficeName((int) candidateOffices[0][row]), itemX + iconWidth + scale + 5, rowTop + Canvas2.getFontHeight() * 4 / 3, 0, highlighted ? 3381657 : 8421504);
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void initBattleList()
    {
        int buttonWidth = 40 + 2 * scale;
        int buttonHeight = TipPanel.getFrameWidth(8);
        backBounds = (new int[]
                {
                    (TipPanel.dialogX + TipPanel.dialogWidth) - buttonWidth - 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - buttonHeight, buttonWidth, buttonHeight
                });
        // resetPanelState runs first, then selection and focus are reset to the first row and the
        // list.
        resetPanelState();
        selectedIndex = 0;
        battleInfoChoice = 0;
        int count = entryCount2;
        SelectList.createList("battleinfolist");
        rowHeight2 = 3 * Canvas2.getFontHeight();
        rowHeightAlt = 6 * Canvas2.getFontHeight();
        // Only rowHeight2 is clamped to 60. For example, with a 14 px font rowHeight2 is 42,
        // raised to 60, and rowHeightAlt stays at 84.
        if (rowHeight2 < 60)
        {
            rowHeight2 = 60;
        }
        // Rows are added only when setBounds returns 0; otherwise no rows are added here, but row
        // 0 is still selected.
        if (SelectList.setBounds("battleinfolist", new short[]
                    {
                        (short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 25 + 5), (short) (TipPanel.dialogWidth - 15), (short) ((TipPanel.footerY - 15) - buttonHeight - 20)
                    })
                == 0)
        {
            for (int row = 0; row < count; row++)
            {
                // Live battles get the taller row because drawRivalInfo writes five text lines for
                // them and only three for finished ones.
                if (!battleOver[row])
                {
                    SelectList.addRow("battleinfolist", rowHeightAlt);
                }
                else
                {
                    SelectList.addRow("battleinfolist", rowHeight2);
                }
            }
        }
        SelectList.selectRow("battleinfolist", 0);
    }

    private static void drawBattleList()
    {
        TipPanel.drawFrameWithIcon(backBounds[0], backBounds[1], 8, backBounds[2], 2547, battleInfoChoice == 1);
        int x = TipPanel.dialogX + 10;
        if (SelectList.getRowCount("battleinfolist") == 0)
        {
            TipPanel.drawFrameGrid(5, x - 5, TipPanel.contentY + 20 + 25 + 5, DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15, 40 * 3);
            TipPanel.drawOutlinedText("列表为空", x, TipPanel.contentY + 20 + 25 + 10, 13421772, 0, 0);
            return;
        }
        int rowWidth = SelectList.getBounds("battleinfolist")[2] - 10;
        int rowHeight = rowHeight2;
        SelectList.drawScrollBar("battleinfolist", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getBounds("battleinfolist")[1], SelectList.getBounds("battleinfolist")[3]);
        // Unlike the other lists, top already has the scroll offset bounds[4] subtracted, so rowY
        // is added without it below.
        int top = TipPanel.contentY + Canvas2.getFontHeight() + 5 + 10 - SelectList.getBounds("battleinfolist")[4];
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(x - 5, TipPanel.contentY + 25 + 5, rowWidth, SelectList.getBounds("battleinfolist")[3]);
        for (int row = 0; row < SelectList.getRowCount("battleinfolist"); row++)
        {
            int rowY;
            // skip rows outside the visible part of the list
            if ((rowY = SelectList.getRowY("battleinfolist", row)) - SelectList.getBounds("battleinfolist")[4] >= SelectList.getBounds("battleinfolist")[3] || rowY - SelectList.getBounds("battleinfolist")[4] + SelectList.getBounds("battleinfolist")[5] / SelectList.getRowCount("battleinfolist") - 3 <= 0)
            {
                continue;
            }
            if (!battleOver[row])
            {
                TipPanel.drawFrameGrid(5, x - 5, (top - 5) + rowY, rowWidth, rowHeightAlt);
                if (selectedIndex == row && battleInfoChoice == 0)
                {
                    TipPanel.drawFrameGrid(3, x - 5 - 2, (top - 5) - 3 + rowY, rowWidth + 4, rowHeightAlt + 6);
                }
                drawRivalInfo(row, x, (top - 5) + rowY);
            }
            else
            {
                TipPanel.drawFrameGrid(5, x - 5, (top - 5) + rowY, rowWidth, rowHeight);
                // Finished-battle rows get a larger focus margin, 5 px above and 10 px extra
                // height, than live rows.
                if (selectedIndex == row && battleInfoChoice == 0)
                {
                    TipPanel.drawFrameGrid(3, x - 5 - 2, (top - 5) - 5 + rowY, rowWidth + 4, rowHeight + 10);
                }
                drawRivalInfo(row, x, (top - 5) + rowY);
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawRivalInfo(int row, int x, int y)
    {
        // Text is indented 5 px inside the row frame.
        x += 5;
        String summary = "竞选者: " + itemNames[row] + (new StringBuilder()).append("(").append(rivalLevels[row]).append(")\n").toString() + "积分: " + itemEnds[row] + "\n" + "战斗已经结束";
        if (!battleOver[row])
        {
            Canvas2.drawString("竞选者: " + itemNames[row] + (new StringBuilder()).append("(").append(rivalLevels[row]).append(")").toString(), x, y, 0);
            Canvas2.drawString("积分: " + itemEnds[row], x, y + Canvas2.getFontHeight(), 0);
            Canvas2.drawString("进攻部队" + itemY[row], x, y + 2 * Canvas2.getFontHeight(), 0);
            Canvas2.drawString("剩余敌人: " + enemiesLeft[row], x, y + 3 * Canvas2.getFontHeight(), 0);
            Canvas2.drawString("城墙剩余: " + itemValues[row], x, y + 4 * Canvas2.getFontHeight(), 0);
        }
        else
        {
            Canvas2.drawString("竞选者: " + itemNames[row] + (new StringBuilder()).append("(").append(rivalLevels[row]).append(")").toString(), x, y, 0);
            Canvas2.drawString("积分: " + itemEnds[row], x, y + Canvas2.getFontHeight(), 0);
            Canvas2.drawString("战斗已经结束" + itemY[row], x, y + 2 * Canvas2.getFontHeight(), 0);
        }
    }

    private static void setPageIndex(int index)
    {
        menuSelection = index;
    }

    private static void resetLayout(String s)
    {
        campaignActive = false;
        if (subState == 0)
        {
            int buttonWidth = 40 + 2 * scale;
            int wideButtonWidth = 80 + 2 * scale;
            int buttonHeight = TipPanel.getFrameWidth(8);
            Background.getHeight(2933, 0);
            Canvas2.getFontHeight();
            collectBox = (new int[]
                    {
                        (TipPanel.dialogX + TipPanel.dialogWidth) - buttonWidth - 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - buttonHeight, buttonWidth, buttonHeight
                    });
            // This centres a buttonWidth-wide button in the gap between the right edge of the wide
            // left button and 5 px left of collectBox. For example, with dialogX 0, dialogWidth
            // 240 and scale 5: buttonWidth is 50 and the wide width is 90. The gap runs from 95 to
            // 180, and x = (95 + 180 − 50) / 2 = 112.
            battleButtonPos = new int[]
                {
                    (TipPanel.dialogX + 5 + wideButtonWidth + TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - 10 - buttonWidth) / 2,
                    ((TipPanel.dialogY + TipPanel.dialogHeight) - 2) - buttonHeight, buttonWidth, buttonHeight
                };
            battleButtonPos2 = (new int[]
                    {
                        TipPanel.dialogX + 5, (TipPanel.dialogY + TipPanel.dialogHeight) - 2 - buttonHeight, wideButtonWidth, buttonHeight
                    });
            collectChoice = 0;
            busy = true;
            announceState = 0;
        }
        else if (subState == 12)
        {
            int titleHeight = Background.getHeight(1876, 0);
            int panelHeight = screenHeight;
            int panelWidth;
            // The panel is screen width minus 20 but never under 240, and always full height, so
            // its y is 0. For example, 320 gives width 300 at x 10, while 200 gives width 240 at x
            // −20.
            if ((panelWidth = screenWidth - 20) < 240)
            {
                panelWidth = 240;
            }
            panelBounds = (new short[]
                    {
                        (short) ((screenWidth - panelWidth) / 2), (short) ((screenHeight - panelHeight) / 2), (short) panelWidth, (short) panelHeight
                    });
            // The fourth entry holds TipPanel.footerY as it stands. flagCodes insets that rectangle
            // by 5 px at each side and by titleHeight plus 5 at the top.
            clientRect = (new short[]
                    {
                        (short) TipPanel.dialogX, (short) TipPanel.contentY, (short) TipPanel.dialogWidth, (short) TipPanel.footerY
                    });
            flagCodes = (new short[]
                    {
                        (short) (clientRect[0] + 5), (short) (clientRect[1] + titleHeight + 5), (short) (clientRect[2] - 10), (short) (clientRect[3] - titleHeight - 10)
                    });
            TabStrip.create("Access_LabelName");
            TabStrip.setBounds("Access_LabelName", clientRect);
            // One label is added per key pair, so this bar has as many tabs as labelKeys has rows,
            // currently two.
            for (int k = 0; k < labelKeys.length; k++)
            {
                TabStrip.addLabel("Access_LabelName", labelKeys[k], null);
            }
            battleChoice = 0;
            // Each layout pass restarts with battleChoice 0 and battleTab −1.
            battleTab = -1;
        }
        else if (subState == 22)
        {
            int titleHeight = Background.getHeight(1876, 0);
            int panelHeight = screenHeight;
            int panelWidth;
            if ((panelWidth = screenWidth - 20) < 240)
            {
                panelWidth = 240;
            }
            panelBounds = (new short[]
                    {
                        (short) ((screenWidth - panelWidth) / 2), (short) ((screenHeight - panelHeight) / 2), (short) panelWidth, (short) panelHeight
                    });
            clientRect = (new short[]
                    {
                        (short) TipPanel.dialogX, (short) TipPanel.contentY, (short) TipPanel.dialogWidth, (short) TipPanel.footerY
                    });
            flagCodes = (new short[]
                    {
                        (short) (clientRect[0] + 5), (short) (clientRect[1] + titleHeight + 5), (short) (clientRect[2] - 10), (short) (clientRect[3] - titleHeight - 10)
                    });
            TabStrip.create("battle_lablname");
            TabStrip.setBounds("battle_lablname", clientRect);
            for (int k = 0; k < battleLabelKeys.length; k++)
            {
                TabStrip.addLabel("battle_lablname", battleLabelKeys[k], null);
            }
            battleChoice = 0;
            battleTab = -1;
        }
    }

    private static void showCampaignRoles()
    {
        int buttonWidth = 40 + 2 * scale;
        int titleHeight = Background.getHeight(2468, 0);
        int buttonHeight = TipPanel.getFrameWidth(8);
        rowHeight2 = 3 * Canvas2.getFontHeight();
        // compareListRect sits at the bottom right and compareRect at the bottom left, both 5 px
        // higher than the back button used by the battle list.
        compareListRect = (new int[]
                {
                    (TipPanel.dialogX + TipPanel.dialogWidth) - buttonWidth - 5, ((TipPanel.dialogY + TipPanel.dialogHeight) - 2 - buttonHeight) - 5, buttonWidth, buttonHeight
                });
        compareRect = (new int[]
                {
                    TipPanel.dialogX + 5, ((TipPanel.dialogY + TipPanel.dialogHeight) - 2 - buttonHeight) - 5, buttonWidth, buttonHeight
                });
        // This height takes rowHeight2 before the clamp to 60 below. Moving the clamp above this
        // line would change the header frame height, while listBounds already uses the clamped
        // value.
        battleListRect = (new int[]
                {
                    TipPanel.dialogX + 5, TipPanel.contentY + titleHeight + 10, TipPanel.dialogWidth - 15, rowHeight2
                });
        if (rowHeight2 < 60)
        {
            rowHeight2 = 60;
        }
        // The list starts below the header row and a second title strip. Its height is what
        // remains above the button row, less the margins.
        short listBounds[] = new short[]
        {
            (short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + titleHeight * 2 + 20 + rowHeight2), (short) (DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 5), (short) (TipPanel.footerY - rowHeight2 - titleHeight * 2 - buttonHeight - 20 - 15)
        };
        // The y value centres the detail button between the bottom of the header frame and the top
        // of the list.
        detailButtonRect = (new int[]
                {
                    (TipPanel.dialogX + TipPanel.dialogWidth) - buttonWidth - 5, (battleListRect[1] + rowHeight2 + (listBounds[1] - buttonHeight)) / 2, buttonWidth, buttonHeight
                });
        // Every call finds the list only by this exact name string, so all uses must spell it the
        // same way.
        SelectList.createList("ComperDeatilList");
        SelectList.setBounds("ComperDeatilList", listBounds);
        int rows;
        // At most five rows are created even when roleCount is larger. The full roleCount is still
        // printed as the support count.
        if (roleCount <= 5)
        {
            rows = roleCount;
        }
        else
        {
            rows = 5;
        }
        for (int row = 0; row < rows; row++)
        {
            SelectList.addRow("ComperDeatilList", rowHeight2);
        }
        SelectList.selectRow("ComperDeatilList", 0);
        selectedIndex = 0;
        buttonState = 0;
    }

    // Returns the focused button once the choice is confirmed, otherwise -1.
    private static int handleCandidateInput()
    {
        // fiefIndex is read before SelectList.processInput runs further down. The row highlighted
        // by drawComparePanel is therefore the selection as it stood when this call began, not the
        // one this call may move to.
        fiefIndex = SelectList.getSelectedRow("ComperDeatilList");
        int confirmed = 0;
        int state;
        if ((state = TipPanel.getDialogState()) == 0)
        {
            if (showCompare)
            {
                // Key codes 131072 and 262144 jump focus straight to the compare and back buttons.
                // Clearing the pointer after a hit stops the later rectangle checks from matching
                // the same tap.
                if (InputState.isPointerIn(1, compareRect[0], compareRect[1], compareRect[2], compareRect[3]) || InputState.isKeyPressed(131072))
                {
                    buttonState = 3;
                    TipPanel.markActive();
                    InputState.clearPointer();
                }
            }
            if (InputState.isPointerIn(1, compareListRect[0], compareListRect[1], compareListRect[2], compareListRect[3]) || InputState.isKeyPressed(262144))
            {
                buttonState = 4;
                TipPanel.markActive();
                InputState.clearPointer();
            }
            else
            if (InputState.isPointerIn(1, detailButtonRect[0], detailButtonRect[1], detailButtonRect[2], detailButtonRect[3]))
            {
                buttonState = 1;
                TipPanel.markActive();
                InputState.clearPointer();
            }
            else
            if (InputState.isPointerIn(1, battleListRect[0], battleListRect[1], battleListRect[2], battleListRect[3]))
            {
                buttonState = 0;
                TipPanel.markActive();
                InputState.clearPointer();
            }
            // Focus values here are 0 for the header frame, 1 for the detail button, 2 for the
            // list rows, 3 for the compare button (only while showCompare) and 4 for the back
            // button. While a row has focus (2), this whole block is skipped and the keys are not
            // cleared, so SelectList.processInput below still receives them.
            if (buttonState != 2)
            {
                // Key code 1 steps focus backward and key code 2 forward through 0, 1, 2, 3, 4 and
                // round again. State 2 is left out when the list is empty, and 3 is left out when
                // showCompare is false. For example, with no rows and no compare button, code 2
                // cycles 0 → 1 → 4 → 0.
                if (InputState.isKeyPressed(1))
                {
                    if (showCompare)
                    {
                        if (SelectList.getRowCount("ComperDeatilList") == 0)
                        {
                            if (buttonState == 1)
                            {
                                buttonState = 0;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 0)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 3;
                            }
                        }
                        else
                        {
                            if (buttonState == 1)
                            {
                                buttonState = 0;
                            }
                            else
                            if (buttonState == 2)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 2;
                            }
                            else
                            if (buttonState == 0)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 3;
                            }
                        }
                    }
                    else
                    if (SelectList.getRowCount("ComperDeatilList") == 0)
                    {
                        if (buttonState == 1)
                        {
                            buttonState = 0;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 0)
                        {
                            buttonState = 4;
                        }
                    }
                    else
                    {
                        if (buttonState == 1)
                        {
                            buttonState = 0;
                        }
                        else
                        if (buttonState == 2)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 2;
                        }
                        else
                        if (buttonState == 0)
                        {
                            buttonState = 4;
                        }
                    }
                }
                else
                if (InputState.isKeyPressed(65536))
                {
                    confirmed = 1;
                }
                else
                if (InputState.isKeyPressed(2))
                {
                    if (showCompare)
                    {
                        if (SelectList.getRowCount("ComperDeatilList") == 0)
                        {
                            if (buttonState == 0)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 1)
                            {
                                buttonState = 3;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 0;
                            }
                        }
                        else
                        {
                            if (buttonState == 0)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 1)
                            {
                                buttonState = 2;
                            }
                            else
                            if (buttonState == 2)
                            {
                                buttonState = 3;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 0;
                            }
                        }
                    }
                    else
                    if (SelectList.getRowCount("ComperDeatilList") == 0)
                    {
                        if (buttonState == 0)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 1)
                        {
                            buttonState = 4;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 0;
                        }
                    }
                    else
                    {
                        if (buttonState == 0)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 1)
                        {
                            buttonState = 2;
                        }
                        else
                        if (buttonState == 2)
                        {
                            buttonState = 4;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 0;
                        }
                    }
                }
                InputState.clearKeys();
            }
            // The return value of processInput is decoded below, and only when the list has rows.
            // With zero rows the value is ignored and selectedIndex keeps whatever processInput
            // returned.
            selectedIndex = SelectList.processInput("ComperDeatilList", 3);
            if (SelectList.getRowCount("ComperDeatilList") != 0)
            {
                // A value of 10000 or more means a row was confirmed. For example, 10003 selects
                // row 3, moves focus to the list (2) and confirms in the same call.
                if (selectedIndex >= 10000)
                {
                    selectedIndex -= 10000;
                    buttonState = 2;
                    confirmed = 1;
                }
                else
                if (selectedIndex == SelectList.getRowCount("ComperDeatilList"))
                {
                    // A value equal to the row count means the selection moved past the last row.
                    // Focus then moves to the compare button if it is shown, otherwise to the back
                    // button.
                    selectedIndex = SelectList.getRowCount("ComperDeatilList") - 1;
                    if (selectedIndex == SelectList.getRowCount("ComperDeatilList") - 1)
                    {
                        if (showCompare)
                        {
                            buttonState = 3;
                        }
                        else
                        {
                            buttonState = 4;
                        }
                    }
                }
                else
                if (selectedIndex == -1)
                {
                    // A value of -1 means the selection moved above the first row, and focus goes
                    // to the detail button.
                    selectedIndex = 1;
                    buttonState = 1;
                }
                else
                if (selectedIndex <= -100)
                {
                    // Values of -100 and below encode a focused row as -(row + 100). For example,
                    // -102 gives row 2 and -100 gives row 0.
                    selectedIndex = -selectedIndex - 100;
                    buttonState = 2;
                }
            }
        }
        // Dialog state 2 counts as a confirmation just like key code 65536. Any focus value
        // outside 0..4 falls through and returns -1.
        if (confirmed != 0 || state == 2)
        {
            if (buttonState == 3)
            {
                return 3;
            }
            if (buttonState == 2)
            {
                return 2;
            }
            if (buttonState == 1)
            {
                return 1;
            }
            if (buttonState == 0)
            {
                return 0;
            }
            if (buttonState == 4)
            {
                return 4;
            }
        }
        return -1;
    }

    private static void drawHistoryPanel()
    {
        int buttonHeight = TipPanel.getFrameWidth(8);
        sendCommand((short) 3261);
        short icon = 0;
        // listIndex 0 shows the comp arrays and 1 the join arrays, both at highlightIndex. Any
        // other value leaves icon 0 and draws no name text.
        if (listIndex == 0)
        {
            icon = TipPanel.pickImage(compIcons[selectedEntry], 0);
        }
        else
        if (listIndex == 1)
        {
            icon = TipPanel.pickImage(joinIcons[selectedEntry], 0);
        }
        int iconHeight = Background.getHeight(icon, 0);
        int iconWidth = Background.getWidth(icon, 0);
        Background.draw(2529, TipPanel.dialogX + 5, TipPanel.contentY + 5, 0);
        int titleHeight = Background.getHeight(2468, 0);
        TipPanel.drawFrameWithIcon(compareListRect[0], compareListRect[1], 8, compareListRect[2], 2547, buttonState == 4);
        if (showCompare)
        {
            TipPanel.drawFrameWithIcon(compareRect[0], compareRect[1], 8, compareRect[2], 2669, buttonState == 3);
        }
        TipPanel.drawFrameWithIcon(detailButtonRect[0], detailButtonRect[1], 8, detailButtonRect[2], 3254, buttonState == 1);
        int buttonWidth = 40 + 2 * scale;
        int x = TipPanel.dialogX + 10;
        int top = battleListRect[1];
        TipPanel.drawFrameGrid(5, battleListRect[0], battleListRect[1], battleListRect[2], battleListRect[3]);
        Background.draw(2528, TipPanel.dialogX + 5, TipPanel.contentY + titleHeight + 5 + 5 + 5 + rowHeight2, 0);
        Background.draw(icon, x, battleListRect[1] + (rowHeight2 - iconHeight) / 2, 0);
        if (listIndex == 0)
        {
            TipPanel.drawText(compNames[selectedEntry] + (new StringBuilder()).append("(").append(candidateLevels[selectedEntry]).append("级)").toString(), x + iconWidth + scale, top + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 3381657 : 8421504);
            TipPanel.drawText("官职: " + Ranks.getOfficeName((int) compJobs[selectedEntry]), x + iconWidth + scale, top + lineHeight + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 8321219 : 8421504);
        }
        else
        if (listIndex == 1)
        {
            TipPanel.drawText(joinNames[selectedEntry] + (new StringBuilder()).append("(").append(joinLevels[selectedEntry]).append("级)").toString(), x + iconWidth + scale, top + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 3381657 : 8421504);
            TipPanel.drawText("参与部队: " + joinTroops[selectedEntry], x + iconWidth + scale, top + lineHeight + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 8321219 : 8421504);
        }
        if (SelectList.getRowCount("ComperDeatilList") == 0)
        {
            TipPanel.drawFrameGrid(5, x - 5, TipPanel.contentY + titleHeight + 5 + 5 + 5 + rowHeight2 + titleHeight + 5, DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 15, TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight - 5 - TipPanel.contentY - titleHeight * 2 - rowHeight2 - 25);
            TipPanel.drawOutlinedText("列表为空", x, TipPanel.contentY + titleHeight + 5 + 5 + 5 + rowHeight2 + titleHeight + 10, 13421772, 0, 0);
        }
        else
        {
            int rowWidth = SelectList.getBounds("ComperDeatilList")[2] - 10;
            int rowHeight = rowHeight2;
            SelectList.drawScrollBar("ComperDeatilList", TipPanel.dialogX + TipPanel.dialogWidth - 10, SelectList.getBounds("ComperDeatilList")[1], SelectList.getBounds("ComperDeatilList")[3]);
            TipPanel.drawFrameWithText(x, TipPanel.contentY + rowHeight2 + titleHeight * 2 + 25 + SelectList.getBounds("ComperDeatilList")[3], 10, rowWidth, "", false);
            // The x value centres the label in the gap between the right edge of the left button
            // and the left edge of the back button.
            TipPanel.drawText("支持数: " + roleCount, (TipPanel.dialogX + 5 + buttonWidth + compareListRect[0] - Canvas2.stringWidth("支持数: ")) / 2, compareListRect[1], 0, 3407667);
            int listTop = TipPanel.contentY + titleHeight + 5 + 5 + 5 + rowHeight2 + titleHeight + 10;
            int clip[] = Canvas2.getClip();
            Canvas2.setClip(SelectList.getBounds("ComperDeatilList")[0], SelectList.getBounds("ComperDeatilList")[1], SelectList.getBounds("ComperDeatilList")[2], SelectList.getBounds("ComperDeatilList")[3]);
            short scrollY = SelectList.getBounds("ComperDeatilList")[4];
            // rowSpan is computed only in this branch, where the row count is non-zero.
            int rowSpan = SelectList.getBounds("ComperDeatilList")[5] / SelectList.getRowCount("ComperDeatilList") - 3;
            for (int row = 0; row < SelectList.getRowCount("ComperDeatilList"); row++)
            {
                int rowY;
                // A row is drawn when any part of it overlaps the visible height of the list.
                if ((rowY = SelectList.getRowY("ComperDeatilList", row)) - scrollY + rowSpan > 0 && rowY - scrollY <= SelectList.getBounds("ComperDeatilList")[3])
                {
                    TipPanel.drawFrameGrid(5, x - 5, (listTop - 5) + rowY - scrollY, rowWidth, rowHeight);
                    if (selectedIndex == row && buttonState == 2)
                    {
                        TipPanel.drawFrameGrid(3, x - 5 - 2, (listTop - 5) - 3 + rowY - scrollY, rowWidth + 4, rowHeight + 6);
                    }
                    int rowTop = (listTop - 5) + rowY - scrollY;
                    int itemX = x;
                    boolean highlighted = buttonState == 2 && fiefIndex == row;
                    short rowIcon;
                    int rowIconHeight = Background.getHeight(rowIcon = TipPanel.pickImage(candidateIcons[1][row], 0), 0);
                    int rowIconWidth = Background.getWidth(rowIcon, 0);
                    Background.draw(rowIcon, itemX, rowTop + (rowHeight - rowIconHeight) / 2, 0);
                    itemX += 5;
                    TipPanel.drawText(candidateNames[1][row] + (new StringBuilder()).append("(").append(candidateGrades[1][row]).append("级)").toString(), itemX + rowIconWidth + scale, rowTop + (rowHeight2 - 2 * lineHeight) / 2, 0, highlighted ? 3381657 : 8421504);
                    TipPanel.drawText("官职: " + Ranks.getOfficeName((int) candidateOffices[1][row]), itemX + rowIconWidth + scale, rowTop + lineHeight + (rowHeight2 - 2 * lineHeight) / 2, 0, highlighted ? 3381657 : 8421504);
                }
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        if (buttonState == 0)
        {
            // When focus is 0, a focus frame is drawn around the header row.
            TipPanel.drawFrameGrid(3, battleListRect[0] - 3, battleListRect[1] - 4, battleListRect[2] + 4 + 3, battleListRect[3] + 6);
        }
    }
    private static void setSelectedPage(int page)
    {
        selectedPage = page;
    }

	static long askedCityId;

	static String CityOwerName;

	private static int rolePowers[];

	private static void sendCommand(short titleId)
	{
		TipPanel.drawTitleBar(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, titleId, false);
		// The body starts below the 9-unit title bar and shrinks by the same amount, so its bottom
		// stays at panelY + panelHeight.
		TipPanel.fillPanel(4, TipPanel.panelX, TipPanel.panelY + TipPanel.scale(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.scale(9));
	}

	private static void drawTitledPanelText(String title)
	{
		TipPanel.drawTitleBarText(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, title, false);
		TipPanel.fillPanel(4, TipPanel.panelX, TipPanel.panelY + TipPanel.scale(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.scale(9));
	}

	/**
	 * Handles the fief application reply: result 0 is success and any other value is a failure
	 * with its own message. applyState becomes 1 on success and 2 on any failure.
	 */
	public static void onApplyFief(String reson)
	{
		byte result;
		if((result = DataReader.readByte(reson)) == 0)
		{
			Fief.read(reson);
			// The city record is optional and is only read when bytes remain after the fief data.
			if(!DataReader.isAtEnd(reson))
			{
				CityData.readCity(reson);
			}
		}
		// The waiting state is cleared before the result is checked, so it ends on every outcome.
		TipPanel.setWaiting(false);
		if(result == 0)
		{
			applyResult = 1;
			return;
		}
		applyResult = 2;
		if(result == -1)
		{
			TipPanel.showMessage("\u6ca1\u6709\u7a7a\u4f4d");
			return;
		}
		if(result == -2)
		{
			TipPanel.showMessage("\u5c01\u5730\u6570\u5df2\u8fbe\u6700\u4e0a\u9650");
			return;
		}
		if(result == -3)
		{
			TipPanel.showMessage("\u94dc\u94b1\u4e0d\u8db3");
			return;
		}
		if(result == -4)
		{
			TipPanel.showMessage("\u91d1\u94b1\u4e0d\u8db3");
			return;
		}
		if(result == -5)
		{
			TipPanel.showMessage("\u7b49\u5f85\u57ce\u4e3b\u5904\u7406");
			return;
		} else
		{
			TipPanel.showMessage("\u7533\u8bf7\u5931\u8d25");
			return;
		}
	}

	/**
	 * The server accepts either a city name or an id. The selector byte (1 = name, 0 = id) must
	 * come first, and a non-null name wins over the id.
	 */
	private static void requestConnectCities(long id, String str)
	{
		String session = "reqCityConnectCities";
		DataReader.createPacket("reqCityConnectCities");
		if(str != null)
		{
			DataReader.writeByte(session, (byte)1);
			DataReader.writeString(session, str);
		} else
		{
			DataReader.writeByte(session, (byte)0);
			DataReader.writeLong(session, id);
		}
		// The bytes are taken before the packet is released, because release ends the
		// "reqCityConnectCities" buffer that the session key names.
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4891, out);
	}

	/**
	 * Fills the connected-city arrays, which are parallel and share index i. The reads must follow
	 * the server's field order exactly. levyType then decides what happens next.
	 */
	public static void onConnectCities(String data)
	{
		byte result = DataReader.readByte(data);
		// On failure the count stays 0. The arrays keep the previous reply, but countA = 0 means
		// none of it is scanned.
		byte count = 0;
		if(result == 0)
		{
			// The count is a signed byte, so at most 127 entries. A wire value above 127 arrives
			// negative, and the array allocation then throws.
			cityKeys = new long[count = DataReader.readByte(data)];
			neighborRegions = new byte[count];
			connectedCityNames = new String[count];
			cityWidths = new short[count];
			cityHeights = new short[count];
			connectedCityLevels = new byte[count];
			connectedCityStates = new byte[count];
			connectedCityFlags = new byte[count];
			connectedCityHp = new int[count];
			connectedCityMaxHp = new int[count];
			connectedCityWall = new int[count];
			connectedCityMaxWall = new int[count];
			connectedCityPopulation = new int[count];
			connectedCityWealth = new int[count];
			connectedCityRanks = new short[count];
			connectedCityCountryIds = new short[count];
			connectedCityOwners = new String[count];
			connectedCityCamps = new byte[count];
			cityLeaders = new String[count];
			cityAlliances = new String[count];
			for(int i = 0; i < count; i++)
			{
				cityKeys[i] = DataReader.readLong(data);
				neighborRegions[i] = DataReader.readByte(data);
				connectedCityNames[i] = DataReader.readString(data);
				cityWidths[i] = DataReader.readShort(data);
				cityHeights[i] = DataReader.readShort(data);
				connectedCityLevels[i] = DataReader.readByte(data);
				connectedCityStates[i] = DataReader.readByte(data);
				connectedCityFlags[i] = DataReader.readByte(data);
				connectedCityHp[i] = DataReader.readInt(data);
				connectedCityMaxHp[i] = DataReader.readInt(data);
				connectedCityWall[i] = DataReader.readInt(data);
				connectedCityMaxWall[i] = DataReader.readInt(data);
				connectedCityPopulation[i] = DataReader.readInt(data);
				connectedCityWealth[i] = DataReader.readInt(data);
				connectedCityRanks[i] = DataReader.readShort(data);
				connectedCityCountryIds[i] = DataReader.readShort(data);
				connectedCityOwners[i] = DataReader.readString(data);
				connectedCityCamps[i] = DataReader.readByte(data);
				cityLeaders[i] = DataReader.readString(data);
				cityAlliances[i] = DataReader.readString(data);
			}

		}
		// levyType 0 checks campaign eligibility, 1 checks levy eligibility, and 2 only shows the
		// list.
		if(levyType == 0)
		{
			busy2 = false;
			countA = count;
			for(int i = 0; i < countA; i++)
			{
				// cityDesc2 must be non-null here whenever at least one city came back.
				if(!cityDesc2.equals(connectedCityNames[i]))
				{
					continue;
				}
				alreadyJoined = true;
				break;
			}

			if(alreadyJoined)
			{
				TipPanel.active = false;
				TipPanel.showMessage("\u95e8\u6237\u57ce\u6c60\u4e0d\u5141\u8bb8\u53c2\u52a0\u7ade\u9009\uff01\uff01");
				// The flag is reset before returning so the next reply starts the scan from false.
				alreadyJoined = false;
				return;
			}
			// A city whose type name matches this string is refused before any campaign request is
			// sent.
			if(CityTable.getTypeName(cityType2).equals("\u90fd\u57ce"))
			{
				TipPanel.active = false;
				TipPanel.showMessage((new StringBuffer()).append(CityTable.getTypeName(cityType2)).append("\u4e0d\u5141\u8bb8\u53c2\u52a0\u7ade\u9009\uff01\uff01").toString());
				return;
			} else
			{
				sendOwnerCampaignInfo(cityId2, cityDesc2);
				sendCampaignRoleList(cityId2, cityDesc2);
				return;
			}
		}
		if(levyType == 1)
		{
			busy2 = false;
			// levyType is reset to 0 first, so the next reply takes the campaign path unless a
			// caller sets it again.
			levyType = 0;
			notice = "";
			countA = count;
			for(int i = 0; i < countA; i++)
			{
				if(!cityDesc2.equals(connectedCityNames[i]))
				{
					continue;
				}
				alreadyJoined = true;
				break;
			}

			if(alreadyJoined)
			{
				TipPanel.active = false;
				flagM = true;
				notice = "\u95e8\u6237\u57ce\u6c60\u4e0d\u5141\u8bb8\u53c2\u52a0\u56fd\u5bb6\u5f81\u6536\uff01";
				alreadyJoined = false;
				TipPanel.showMessage(notice);
				return;
			}
			flagM = false;
			TipPanel.active = false;
			TipPanel.showWaiting("\u8f7d\u5165\u4e2d..\u8bf7\u7a0d\u4faf!!");
			sendCountryCollectInfo(cityId2, cityDesc2);
			return;
		}
		if(levyType == 2)
		{
			TipPanel.active = false;
			refreshCityView();
		}
	}

	/**
	 * The layout is selector, then name or id, then the port byte last.
	 */
	private static void requestRoleList(int port, long id, String str)
	{
		String session = "reqCityRoleList";
		DataReader.createPacket("reqCityRoleList");
		if(str != null)
		{
			DataReader.writeByte(session, (byte)1);
			DataReader.writeString(session, str);
		} else
		{
			DataReader.writeByte(session, (byte)0);
			DataReader.writeLong(session, id);
		}
		DataReader.writeByte(session, (byte)port);
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4877, out);
	}

	public static void onRoleList(String data)
	{
		byte result;
		if((result = DataReader.readByte(data)) == 0)
		{
			// The total and page count come before the entry count and must be read in that order.
			maxCount = DataReader.readInt(data);
			currentCount = DataReader.readInt(data);
			byte player_count;
			cityList = new long[player_count = DataReader.readByte(data)];
			roleTypes = new byte[player_count];
			memberNames = new String[player_count];
			roleLevels = new byte[player_count];
			roleJobs = new byte[player_count];
			roleTitles = new String[player_count];
			roleCountries = new String[player_count];
			roleGuildIds = new long[player_count];
			rolePowers = new int[player_count];
			roleGuildNames = new String[player_count];
			roleExp = new long[player_count];
			roleMaxExp = new long[player_count];
			roleFiefCounts = new short[player_count];
			roleStatus = new byte[player_count];
			roleOnline = new byte[player_count];
			roleVip = new byte[player_count];
			roleSpouses = new String[player_count];
			roleRanks = new byte[player_count];
			memberIcons = new short[player_count];
			roleXs = new short[player_count];
			roleYs = new short[player_count];
			for(int i = 0; i < player_count; i++)
			{
				// The read order differs from the allocation order: the type comes before the id,
				// and the icon follows the name.
				roleTypes[i] = DataReader.readByte(data);
				cityList[i] = DataReader.readLong(data);
				memberNames[i] = DataReader.readString(data);
				memberIcons[i] = DataReader.readShort(data);
				roleLevels[i] = DataReader.readByte(data);
				roleJobs[i] = DataReader.readByte(data);
				roleTitles[i] = DataReader.readString(data);
				roleCountries[i] = DataReader.readString(data);
				roleGuildIds[i] = DataReader.readLong(data);
				rolePowers[i] = DataReader.readInt(data);
				roleGuildNames[i] = DataReader.readString(data);
				roleSpouses[i] = DataReader.readString(data);
				roleRanks[i] = DataReader.readByte(data);
				roleExp[i] = DataReader.readLong(data);
				roleMaxExp[i] = DataReader.readLong(data);
				roleFiefCounts[i] = DataReader.readShort(data);
				roleStatus[i] = DataReader.readByte(data);
				roleOnline[i] = DataReader.readByte(data);
				roleVip[i] = DataReader.readByte(data);
				roleXs[i] = DataReader.readShort(data);
				roleYs[i] = DataReader.readShort(data);
			}

			if(cityList.length == 0)
			{
				emptyMessage = "\u6ca1\u6709\u540c\u57ce\u73a9\u5bb6!";
			}
		} else
		{
			cityList = null;
			memberNames = null;
			roleJobs = null;
			roleTitles = null;
			roleCountries = null;
			roleGuildIds = null;
			rolePowers = null;
			roleGuildNames = null;
			roleExp = null;
			roleFiefCounts = null;
			roleStatus = null;
			roleOnline = null;
			emptyMessage = "\u6ca1\u6709\u540c\u57ce\u73a9\u5bb6!";
		}
		// The list is refreshed on both success and failure, and only then is busy2 cleared.
		initPlayerList();
		busy2 = false;
	}

	public static void requestFiefList(long cityId, String charName, int type)
	{
		String session = "reqCityFiefList";
		DataReader.createPacket("reqCityFiefList");
		// A constant leading 0 byte comes before the name/id selector.
		DataReader.writeByte(session, (byte)0);
		if(charName != null)
		{
			DataReader.writeByte(session, (byte)1);
			DataReader.writeString(session, charName);
		} else
		{
			DataReader.writeByte(session, (byte)0);
			DataReader.writeLong(session, cityId);
		}
		DataReader.writeByte(session, (byte)type);
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4864, out);
	}

	/**
	 * Chooses what onFiefList opens: 0 the fief list, 1 the garrison view, 2 a refresh of the fief
	 * list. Any other value stores the data without opening anything.
	 */
	public static void setFiefListTarget(int port)
	{
		activeTab = port;
	}

	public static void onFiefList(String data)
	{
		if(DataReader.readByte(data) == 0)
		{
			cityLabel = DataReader.readString(data);
			fiefWidth = DataReader.readShort(data);
			fiefHeight = DataReader.readShort(data);
			cityDesc = DataReader.readString(data);
			cityX = DataReader.readInt(data);
			cityY = DataReader.readInt(data);
			// The city coordinates are mirrored into BuildMenu. readGarrisons later overwrites
			// them with byte-sized values.
			BuildMenu.maxPage = cityX;
			BuildMenu.currentCount = cityY;
			byte fief_count;
			fiefIds = new long[fief_count = DataReader.readByte(data)];
			fiefNames = new String[fief_count];
			fiefOwners = new String[fief_count];
			fiefLevels = new byte[fief_count];
			fiefMarks = new byte[fief_count];
			fiefTypes = new byte[fief_count];
			fiefStates = new byte[fief_count];
			CityPanel.expelCount = fief_count;
			for(int i = 0; i < fief_count; i++)
			{
				fiefIds[i] = DataReader.readLong(data);
				fiefNames[i] = DataReader.readString(data);
				fiefTypes[i] = DataReader.readByte(data);
				fiefOwners[i] = DataReader.readString(data);
				fiefLevels[i] = DataReader.readByte(data);
				fiefStates[i] = DataReader.readByte(data);
				// a state of 100 or more carries the mark flag
				if(fiefStates[i] >= 100)
				{
					// For example, a wire state of 103 becomes state 3 with mark 1. Because the
					// byte is signed, only 100..127 qualify. Marks stay 0 otherwise, since new
					// arrays start zeroed.
					fiefStates[i] -= 100;
					fiefMarks[i] = 1;
				}
			}

			TipPanel.setWaiting(false);
			if(activeTab == 0)
			{
				// nextState is set before showFiefList, which runs with it already in place.
				CityPanel.panelMode = 30;
				CityPanel.showFiefList();
			} else
			if(activeTab == 1)
			{
				BuildMenu.setListType(0, 1);
			} else
			if(activeTab == 2)
			{
				CityPanel.refreshFiefList();
			}
		} else
		{
			TipPanel.showMessage("\u57ce\u5e02\u4e0d\u5b58\u5728");
		}
	}

	static void requestGarrisonList(long cityId, String charName, int type)
	{
		String session = "reqCityGarrisonList";
		DataReader.createPacket("reqCityGarrisonList");
		if(charName != null)
		{
			DataReader.writeByte(session, (byte)1);
			DataReader.writeString(session, charName);
		} else
		{
			DataReader.writeByte(session, (byte)0);
			DataReader.writeLong(session, cityId);
		}
		DataReader.writeByte(session, (byte)type);
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4866, out);
	}

	public static void onGarrisonList(String data)
	{
		if(DataReader.readByte(data) == 0)
		{
			// Java evaluates arguments left to right, so the long is read before the byte,
			// matching the wire order.
			CityData.updateGarrisonState(DataReader.readLong(data), DataReader.readByte(data));
			readGarrisons(data);
		} else
		{
			// An empty array, not null, lets views show zero rows after a failure.
			BuildMenu.fiefIds = new long[0];
		}
		TipPanel.setWaiting(false);
		if(garrisonMode == 0)
		{
			CityPanel.panelMode = 60;
			CityPanel.showGarrisonList();
		}
	}

	/**
	 * Reads the garrison block shared by the list, expel, recall and garrison replies. It then
	 * rebuilds the list box chosen by cityOwnerId.
	 */
	private static void readGarrisons(String data)
	{
		long cityId = DataReader.readLong(data);
		BuildMenu.cursorX = DataReader.readShort(data);
		BuildMenu.garrisonCapacity = DataReader.readShort(data);
		BuildMenu.bonusValue = DataReader.readInt(data);
		BuildMenu.maxPage = DataReader.readByte(data);
		BuildMenu.currentCount = DataReader.readByte(data);
		byte count;
		BuildMenu.fiefIds = new long[count = DataReader.readByte(data)];
		BuildMenu.fiefNames = new String[count];
		BuildMenu.cityLevels = new int[count];
		BuildMenu.bufferA = new byte[count];
		BuildMenu.bufferB = new byte[count];
		BuildMenu.fiefCounts = new int[count];
		BuildMenu.cityTimers = new long[count];
		BuildMenu.cityLabels = new String[count];
		// The cached garrison count is updated only for cities already in CityData.
		if(CityData.indexOf(cityId) >= 0)
		{
			CityData.setGarrisonCount(cityId, (short)BuildMenu.cursorX);
		}
		for(int i = 0; i < count; i++)
		{
			BuildMenu.fiefIds[i] = DataReader.readLong(data);
			BuildMenu.cityLevels[i] = DataReader.readInt(data);
			BuildMenu.fiefNames[i] = DataReader.readString(data);
			BuildMenu.bufferA[i] = DataReader.readByte(data);
			BuildMenu.bufferB[i] = DataReader.readByte(data);
			BuildMenu.fiefCounts[i] = DataReader.readInt(data);
			BuildMenu.cityTimers[i] = DataReader.readLong(data);
			BuildMenu.cityLabels[i] = DataReader.readString(data);
		}

		if(cityOwnerId == 0)
		{
			SelectList.reset("garrison");
			// The list sits below two text lines plus the header, with 5 px inset on the left and
			// 15 px narrower than the view.
			short bounds[] = {
					(short)(BuildMenu.contentRect[0] + 5), (short)((BuildMenu.contentRect[1] + 2 * lineHeight + BuildMenu.panelHeight) + 10), (short)(BuildMenu.panelWidth - 15), (short)BuildMenu.listHeight
			};
			// Rows are added only when create returns 0 and the view mode is not 5.
			if(SelectList.create("garrison", bounds) == 0 && SaveRecord.getViewMode() != 5)
			{
				for(int i = 0; i < BuildMenu.fiefIds.length; i++)
				{
					SelectList.addRow("garrison", BuildMenu.buildCost);
				}

			}
		} else
		{
			TipPanel.setWaiting(false);
			BuildMenu.scrollOffset = 0;
			SelectList.reset("itemlist");
			if(SelectList.create("itemlist", new short[] {
					(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.panelWidth - 10), (short)((TipPanel.contentHeight - 15) - margin)
			}) == 0)
			{
				for(int i = 0; i < BuildMenu.fiefIds.length; i++)
				{
					SelectList.addRow("itemlist", BuildMenu.rowHeight2);
				}

			}
		}
	}

	public static void onRepair(String data)
	{
		// The next two ints and the byte before them are read only to advance past them.
		byte type = DataReader.readByte(data);
		DataReader.readByte(data);
		DataReader.readInt(data);
		DataReader.readInt(data);
		// Gold, copper and food update whatever the result code is.
		SaveRecord.setGold(DataReader.readLong(data));
		SaveRecord.setCopper(DataReader.readLong(data));
		SaveRecord.setFood(DataReader.readLong(data));
		long garrison_id;
		// An id of -1 means no city block follows.
		if((garrison_id = DataReader.readLong(data)) != -1L)
		{
			int i = CityData.indexOf(garrison_id);
			// Array initializers run left to right, so pos[0] is read before pos[1], and both
			// before hp.
			int pos[] = {
					DataReader.readInt(data), DataReader.readInt(data)
			};
			int hp[] = {
					DataReader.readInt(data), DataReader.readInt(data)
			};
			if(i >= 0)
			{
				CityData.setPos(garrison_id, pos);
				CityData.setHp(garrison_id, hp);
				CityData.setRepairState(garrison_id, 0);
				setGarrisonSlots(pos, hp, 0);
			} else
			{
				setGarrisonSlots(pos, hp, 0);
				currentGarrison = pos[0];
				maxGarrison = pos[1];
				posX0 = hp[0];
				posY0 = hp[1];
				if(cityKeys != null)
				{
					for(int j = 0; j < cityKeys.length; j++)
					{
						if(garrison_id != cityKeys[j])
						{
							continue;
						}
						connectedCityWall[j] = pos[0];
						connectedCityMaxWall[j] = pos[1];
						connectedCityHp[j] = hp[0];
						connectedCityMaxHp[j] = hp[1];
						break;
					}

				}
				CityData.update(garrison_id, pos, hp);
				CityData.updateCity(garrison_id, pos[0], pos[1], hp[0], hp[1]);
			}
		}
		TipPanel.setWaiting(false);
		if(type != 0)
		{
			Object obj = null;
			String str;
			if(type == -8)
			{
				// This reads further data from the reply, so it must stay in this branch.
				ItemTable.removeFromPacket(0, data);
				str = "\u5c06\u9886\u4e0d\u5b58\u5728";
			} else
			if(type == -4)
			{
				str = "\u5c06\u9886\u6ca1\u6709\u8db3\u591f\u4f53\u529b";
			} else
			if(type == -5)
			{
				str = "\u94dc\u94b1\u4e0d\u591f";
			} else
			if(type == -6)
			{
				str = "\u7cae\u98df\u4e0d\u591f";
			} else
			{
				str = "\u4fee\u7406\u5931\u8d25";
			}
			TipPanel.showMessage(str);
		}
	}

	public static void onRepairState(String data)
	{
		byte result = DataReader.readByte(data);
		// A result of 1 carries nothing more. Any other value is followed by a city id and an int
		// state.
		if(result != 1)
		{
			long cityId = DataReader.readLong(data);
			int garrison = DataReader.readInt(data);
			CityData.setRepairState(cityId, garrison);
		}
	}

	private static void requestRepairRank(int type, int cityId)
	{
		String session = "reqRepairRank";
		DataReader.createPacket("reqRepairRank");
		DataReader.writeByte(session, (byte)type);
		// The city id is narrowed to a short, so ids outside -32768..32767 wrap. For example,
		// 40000 is sent as -25536.
		DataReader.writeShort(session, (short)cityId);
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4870, out);
	}

	/**
	 * Stores one of four rank tables, chosen by the first byte. That byte must be 0..3 or indexing
	 * throws.
	 */
	public static void onRepairRank(String data)
	{
		if(rankTotals == null)
		{
			rankTotals = new int[4];
			rankValues = new int[4][];
			cityIdList = new long[4];
			pageRanges = new short[4][2];
			rankIds = new long[4][];
			rankNames = new String[4][];
			rankScores = new long[4][];
		}
		byte mine = DataReader.readByte(data);
		rankTotals[mine] = DataReader.readInt(data);
		cityIdList[mine] = DataReader.readLong(data);
		// Page slot 1 arrives before slot 0.
		pageRanges[mine][1] = DataReader.readShort(data);
		pageRanges[mine][0] = DataReader.readShort(data);
		short count = DataReader.readShort(data);
		rankIds[mine] = new long[count];
		rankNames[mine] = new String[count];
		rankScores[mine] = new long[count];
		rankValues[mine] = new int[count];
		for(int i = 0; i < count; i++)
		{
			rankValues[mine][i] = DataReader.readInt(data);
			rankIds[mine][i] = DataReader.readLong(data);
			rankNames[mine][i] = DataReader.readString(data);
			rankScores[mine][i] = DataReader.readLong(data);
		}

		// Only the table being viewed is redrawn. Every table's dirty flag is cleared once it is
		// stored.
		if(pageTarget == mine)
		{
			refreshRankPage();
		}
		dirty[mine] = false;
	}

	static void requestModifyNotice(long ID, String name, String announcement)
	{
		String session = "reqModifyNotice";
		DataReader.createPacket("reqModifyNotice");
		DataReader.writeByte(session, (byte)0);
		DataReader.writeLong(session, ID);
		DataReader.writeString(session, announcement);
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4872, out);
	}

	public static void onModifyNotice(String data)
	{
		byte result = DataReader.readByte(data);
		TipPanel.setWaiting(false);
		if(result == 0)
		{
			// The city id and notice text are present only on success. Arguments are read id
			// first.
			CityData.setNotice(DataReader.readLong(data), DataReader.readString(data));
		} else
		{
			TipPanel.showMessage("\u4fee\u6539\u516c\u544a\u5931\u8d25");
		}
	}

	public static void requestForceExpel(long playerId, String name, long cityId)
	{
		String session = "reqCityForceExpel";
		DataReader.createPacket("reqCityForceExpel");
		DataReader.writeByte(session, (byte)0);
		DataReader.writeLong(session, playerId);
		DataReader.writeLong(session, cityId);
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4882, out);
	}

	public static void onForceExpel(String data)
	{
		byte result = DataReader.readByte(data);
		// The garrison block follows the result byte on every outcome, so it is read before the
		// result is checked.
		readGarrisons(data);
		TipPanel.setWaiting(false);
		if(result == 0)
		{
			TipPanel.showMessage("\u9a71\u9010\u6210\u529f!");
			CityPanel.panelMode = 60;
			CityPanel.showGarrisonList();
			return;
		}
		String str = "";
		if(result == -1)
		{
			str = "\u6ca1\u6709\u519b\u961f";
		} else
		if(result == -2)
		{
			str = "\u6ca1\u6709\u6743\u9650";
		} else
		if(result == -2)
		{
			str = "\u9a71\u9010\u5931\u8d25";
		}
		TipPanel.showMessage(str);
	}

	public static void onRecall(String data)
	{
		byte result = DataReader.readByte(data);
		readGarrisons(data);
		TipPanel.setWaiting(false);
		if(result == 0)
		{
			ItemTable.readRecalled(0, data);
		} else
		{
			String str = "";
			if(result == -1)
			{
				str = "\u6ca1\u6709\u6b64\u519b\u961f";
			} else
			if(result == -2)
			{
				str = "\u6ca1\u6709\u6743\u9650";
			} else
			if(result == 2)
			{
				str = "\u53ec\u56de\u5931\u8d25";
			}
			TipPanel.showMessage(str);
		}
	}

	public static void onGarrison(String data)
	{
		byte result = DataReader.readByte(data);
		readGarrisons(data);
		TipPanel.setWaiting(false);
		if(result == 0)
		{
			// On success the garrison block is followed by a count, then an id and a status byte
			// per general.
			byte count = DataReader.readByte(data);
			for(int i = 0; i < count; i++)
			{
				int garrison;
				if((garrison = ItemTable.indexOf(0, DataReader.readLong(data))) >= 0)
				{
					ItemTable.setStatus(0, garrison, DataReader.readByte(data));
				}
			}

		} else
		{
			TipPanel.showMessage("\u9a7b\u9632\u5931\u8d25");
		}
	}

	static void requestCityInfo(int type, long cityId, String process)
	{
		String session = "reqCityInfo";
		DataReader.createPacket("reqCityInfo");
		if(process != null)
		{
			DataReader.writeByte(session, (byte)1);
			DataReader.writeString(session, process);
		} else
		{
			DataReader.writeByte(session, (byte)0);
			DataReader.writeLong(session, cityId);
		}
		DataReader.writeByte(session, (byte)type);
		byte out[] = DataReader.getBytes(session);
		DataReader.releasePacket(session);
		NetSender.send((short)4888, out);
		int i = -1;
		// cityInfoState is -1 from the moment a request is sent.
		cityInfoState = (byte)-1;
	}

	public static void setCityListIndex(int infoMode)
	{
		cityListIndex = infoMode;
	}

	public static byte getCityInfoState() {
		return cityInfoState;
	}

	private static int stepIndex;
	private static boolean ownerTransferred;
	private static boolean collectPending;

	public static void applyCityInfo(String data) {
		// The first byte 1 means the city was not found. Otherwise a second byte picks the layout:
		// 0 means the city record goes into the CityData cache and is read back by key; anything
		// else means the fields follow inline.
		if (DataReader.readByte(data) == 1) {
			TipPanel.show("城池不存在");
			int status = 1;
			cityInfoState = (byte) 1;
		} else {
			TipPanel.setWaiting(false);
			int status = 0;
			cityInfoState = (byte) 0;
			if (DataReader.readByte(data) == 0) {
				long key = CityData.parseCity(data);
				// cityListIndex says which caller asked for this lookup. It is always reset to 0
				// at the end, so a reply nobody asked for takes the default branch 0.
				if (cityListIndex == 0) {
					releaseResources();
					enterState(0);
					setTimestamp(key);
					GameState.setState(10);
				} else if (cityListIndex == 1) {
					TipPanel.setWaiting(false);
					cityId2 = key;
					cityType2 = (byte) CityData.getKind(key);
					cityDesc2 = CityData.getName(key);
					cityPosA = (short) CityData.getX(key);
					cityPosB = (short) CityData.getY(key);
					byteR = (byte) CityData.getStatus(key);
					bonusType = (byte) CityData.getBonusType(key);
					bonusPercent = (byte) CityData.getBonusPercent(key);
					posX0 = CityData.getPosition(key)[0];
					posY0 = CityData.getPosition(key)[1];
					currentGarrison = CityData.getGarrison(key)[0];
					maxGarrison = CityData.getGarrison(key)[1];
					fiefCount = (short) CityData.getFiefCount(key);
					cityIndex = (short) CityData.getIndex(key);
					kingName = new StringBuffer().append(CityData.getKingName(key)).append("(")
							.append(CityData.getKingLevel(key)).append("级)").toString();
					byteU = (byte) CityData.getKingLevel(key);
					countryName = Country.getName();
					kingRank = Country.getRank();
					extraA = CityData.getExtra(key);
					cityType = CityData.getCityType(key);
					announcement = CityData.getAnnouncement(key);

					// All fields are copied before prepareCityState runs, so it sees this city.
					// releaseResources then has to run before enterState.
					mode = 0;
					resetState();
					releaseResources();
					enterState(0);
					setTimestamp(cityId2);
					GameState.setState(10);
				} else if (cityListIndex == 2) {
					CityPanel.panelMode = 22;
					GameState.setState(10);

					releaseResources();
					enterState(0);
					setTimestamp(CityPanel.cityId);
					selectMenuItem(4);
				} else if (cityListIndex == 3) {
					cityId2 = key;
					ActionSender.open(key, CityData.getName(cityId2), (byte) CityData.getKind(cityId2),
							(byte) CityData.getBonusType(cityId2), (byte) CityData.getBonusPercent(cityId2),
							(short) CityData.getX(cityId2), (short) CityData.getY(cityId2),
							(short) CityData.getIndex(cityId2), (short) CityData.getFiefCount(cityId2),
							Country.getName(), Country.getRank(), SaveRecord.getName(), (short) SaveRecord.getLevel(),
							CityData.getExtra(cityId2), CityData.getCityType(cityId2),
							CityData.getGarrison(cityId2)[0], CityData.getPosition(cityId2)[0]);
					ActionSender.visible = true;
					ActionSender.refresh();
					ActionSender.tab = 2;
				}
			} else if (cityListIndex == 1) {
				TipPanel.setWaiting(false);
				cityId2 = DataReader.readLong(data);
				cityType2 = DataReader.readByte(data);
				cityDesc2 = DataReader.readString(data);
				cityPosA = DataReader.readShort(data);
				cityPosB = DataReader.readShort(data);
				byteR = DataReader.readByte(data);
				bonusType = DataReader.readByte(data);
				bonusPercent = DataReader.readByte(data);
				posX0 = DataReader.readInt(data);
				posY0 = DataReader.readInt(data);
				currentGarrison = DataReader.readInt(data);
				maxGarrison = DataReader.readInt(data);
				fiefCount = DataReader.readInt(data);
				cityIndex = DataReader.readInt(data);
				extraA = DataReader.readShort(data);
				cityType = DataReader.readShort(data);
				kingName = DataReader.readString(data);
				byteU = DataReader.readByte(data);
				countryName = DataReader.readString(data);
				kingRank = DataReader.readString(data);

				mode = 0;
				resetState();
				int flagValue = 1;
				flag = 1;
			}
		}
		cityListIndex = 0;
	}

	static void sendFiefExpel(long id, String name, long targetId) {
		String key = "reqCityFiefExpel";
		// Every request builder uses its name string as the packet handle, and must release the
		// packet after toBytes. Selector byte 1 means a city name follows; selector byte 0 means a
		// long id follows.
		DataReader.create("reqCityFiefExpel");
		// Selector 0 is always written here, so the city is addressed by id, followed by the
		// target id.
		DataReader.writeByte(key, (byte) 0);
		DataReader.writeLong(key, id);
		DataReader.writeLong(key, targetId);
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4896, bytes);
	}

	public static void onFiefExpelResult(String data) {
		TipPanel.active = false;
		byte code;
		if ((code = DataReader.readByte(data)) == 0) {
			TipPanel.show("驱逐成功!!");
		} else if (code == -1) {
			TipPanel.show("已经没有其他封地可以分配");
		} else if (code == -2) {
			TipPanel.show("没有足够权限");
		} else if (code == -3) {
			TipPanel.show("已经是一个空闲的封地");
		} else if (code == -4) {
			TipPanel.show("其他错误");
		} else if (code == -5) {
			TipPanel.show("基地不能放弃和驱逐");
		} else if (code == -6) {
			TipPanel.show("没有驱逐令");
		}
		Session.expelPending = false;
	}

	static void sendTraitInfo(long id, String name) {
		String key = "reqCityTraitInfo";
		DataReader.create("reqCityTraitInfo");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4898, bytes);
	}

	public static void applyCityTrait(String data) {
		if (DataReader.readByte(data) == 0) {
			long entryId;
			// Read order matters. The Java argument order evaluates readLong before readByte, so
			// the id comes first on the wire, then the level, copper, grain, time and effect.
			CityData.setTraitLevel(entryId = DataReader.readLong(data), (int) DataReader.readByte(data));
			CityData.setTraitCopper(entryId, DataReader.readInt(data));
			CityData.setTraitGrain(entryId, DataReader.readInt(data));
			CityData.setTraitTime(entryId, DataReader.readInt(data));
			CityData.setTraitEffect(entryId, DataReader.readInt(data));
		}
	}

	static void sendTraitLevelUp(long id, String name) {
		String key = "reqCityTraitLevelUp";
		DataReader.create("reqCityTraitLevelUp");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4900, bytes);
	}

	public static void onTraitLevelUpResult(String data) {
		// This reply has two header bytes: an outer status, then a result code. Only code 0
		// carries the trait fields, in the same layout as applyCityTrait.
		if (DataReader.readByte(data) == 0) {
			byte code;
			if ((code = DataReader.readByte(data)) == 0) {
				String key = data;
				long entryId;
				CityData.setTraitLevel(entryId = DataReader.readLong(data), (int) DataReader.readByte(key));
				CityData.setTraitCopper(entryId, DataReader.readInt(key));
				CityData.setTraitGrain(entryId, DataReader.readInt(key));
				CityData.setTraitTime(entryId, DataReader.readInt(key));
				CityData.setTraitEffect(entryId, DataReader.readInt(key));
				TipPanel.show("请求成功。");
				Session.traitUpdated = true;
			} else if (code == -4) {
				TipPanel.show("铜钱不足");
			} else if (code == -5) {
				TipPanel.show("粮食不足");
			} else if (code == -1) {
				TipPanel.show("天赋正在升级中。");
			} else if (code == -2) {
				TipPanel.show("天赋已达最高级。");
			}
		}
	}

	static void sendResetTax(long id, String name, int value) {
		String key = "reqCityResetTax";
		DataReader.create("reqCityResetTax");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		DataReader.writeInt(key, value);
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4902, bytes);
	}

	public static void onAdjustResult(String data) {
		TipPanel.active = false;
		byte code;
		if ((code = DataReader.readByte(data)) == 0) {
			CityData.setTax(DataReader.readLong(data), DataReader.readInt(data));
			TipPanel.show("调整成功 ");
			Session.taxUpdated = true;
		} else if (code == 1) {
			TipPanel.show("城池不存在");
		} else if (code == 2) {
			TipPanel.show("没有权限");
		}
	}

	static void sendChangeResidePermission(long id, String name, int permission) {
		String key = "reqCityChangeShowResidePermission";
		DataReader.create("reqCityChangeShowResidePermission");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		DataReader.writeByte(key, (byte) permission);
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4907, bytes);
	}

	public static void applyResidence(String data) {
		byte code = DataReader.readByte(data);
		TipPanel.setWaiting(false);
		if (code == 0) {
			CityData.setResidePermission(DataReader.readLong(data), DataReader.readByte(data));
			Session.residenceUpdated = true;
			// This runs after the received value is stored. If the ids match, the session's own
			// permission overwrites the server's value for the current city.
			CityData.setResidePermission(CityPanel.cityId, CityPanel.permissionLevel);
		}
	}

	static void sendYield(long id, String name, long targetId, String name2) {
		String key = "reqCityYield";
		DataReader.create("reqCityYield");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		// When no second name is given, the target is sent as selector 0 with id 0.
		if (name2 != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name2);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, 0L);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4909, bytes);
	}

	public static void onTransferResult(String data) {
		TipPanel.active = false;
		byte code = DataReader.readByte(data);
		// Only the result code is read before handleError gets the rest of the buffer. Here
		// success is code 1, and failures are negative.
		CityData.handleError(data);
		if (code == -4) {
			TipPanel.show("没有在本国找到指定的君主让贤。");
		} else if (code == 1) {
			ownerTransferred = true;
			// After a successful transfer the owner id falls back to defaultOwnerId. The message
			// names the first entry of CityPanel.cityNameInput.
			cityOwnerId = defaultOwnerId;
			// The title is cleared only when it equals that exact string.
			if (SaveRecord.getTitle() != null && SaveRecord.getTitle().equals("军阀")) {
				SaveRecord.setTitle("");
			}
			TipPanel.show(new StringBuffer().append("让贤成功。新城主为:").append(CityPanel.cityNameInput[0]).toString(), 1);

		} else if (code == -2) {
			TipPanel.show("没有权限.");
		} else if (code == -5) {
			TipPanel.show("不能指定自己作为让贤对象.");
		} else if (code == -3) {
			TipPanel.show("错误.");
		} else if (code == -6) {
			TipPanel.show("都城不能让贤！");
		}
	}

	static void sendCollection(long id, String name) {
		String key = "reqCityCollection";
		DataReader.create("reqCityCollection");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4912, bytes);
	}

	public static void applyCollectionResult(String data) {
		TipPanel.active = false;
		// The success flag and message come before the status byte. Status 1 means error data
		// follows; otherwise the new copper and grain balances follow. The message is shown in
		// both cases.
		boolean flagValue = DataReader.readBoolean(data);
		String text = DataReader.readString(data);
		if (DataReader.readByte(data) == 1) {
			CityData.handleError(data);
		} else {
			SaveRecord.setCopper(DataReader.readLong(data));
			SaveRecord.setGrain(DataReader.readLong(data));
		}
		if (flagValue) {
			CityPanel.statusText = text;
			CityPanel.dirty = true;
			CityPanel.initConfirmDialog();
		} else {
			CityPanel.dirty = false;
			CityPanel.statusText = text;
			CityPanel.initConfirmDialog();
		}
	}

	private static void sendCountryCollectInfo(long id, String name) {
		String key = "reqCityCountryCollectInfo";
		DataReader.create("reqCityCountryCollectInfo");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4914, bytes);
	}

	public static void applyCityInitState(String data) {
		TipPanel.active = false;
		if (DataReader.readByte(data) == 1) {
			CityData.handleError(data);
			return;
		}
		byte b1 = DataReader.readByte(data);
		byte b2 = DataReader.readByte(data);
		byte b3 = DataReader.readByte(data);
		long e1 = DataReader.readLong(data);
		long e2 = DataReader.readLong(data);
		long e3 = DataReader.readLong(data);
		long e4 = DataReader.readLong(data);

		capitalWait = b1;
		collectCountToday = b2;
		collectLimit = b3;
		copperCoin = e1;
		copperMax = e2;
		costC = e3;
		costD = e4;
		// Fields are stored before the boxes are built. busy is set last, so the boxes exist
		// before it is true.
		pendingAction2 = 10;
		countryInfoLoaded = true;

		// Button boxes along the bottom edge of the popup: right, left and centered between them.
		int rowHeight = 40 + 2 * scale;
		// rowHeight grows with screen width. Example: screenWidth 240 gives scale 5, so rowHeight
		// is 50.
		int buttonHeight = Canvas2.lineHeight(8);
		collectBox = new int[] { TipPanel.x + TipPanel.width - rowHeight - 5, TipPanel.y + TipPanel.height - 2 - buttonHeight,
				rowHeight, buttonHeight };
		boxLeft = new int[] { TipPanel.x + 5, TipPanel.y + TipPanel.height - 2 - buttonHeight, rowHeight, buttonHeight };
		// The x reduces to TipPanel.x + (width - rowHeight) / 2, which centres the box. Example: x 0,
		// width 200, rowHeight 50 gives 75, so the box spans 75 to 125.
		boxRight = new int[] {
				(TipPanel.x + 5 + rowHeight + TipPanel.x + TipPanel.width - rowHeight - 5 - rowHeight) / 2,
				TipPanel.y + TipPanel.height - 2 - buttonHeight, rowHeight, buttonHeight };

		// The collect option is preselected only when nothing is pending, capitalWait is 0 and
		// collecting is not blocked. Otherwise choice 0 is selected.
		if (!collectPending && capitalWait == 0 && !busy4) {
			collectChoice = 1;
		} else {
			collectChoice = 0;
		}
		busy = true;
	}

	public static void onCollectResult(String data) {
		boolean flagValue = DataReader.readBoolean(data);
		String text = DataReader.readString(data);
		// Same header as applyCollectionResult, but a success also carries the country treasury
		// and granary after the player balances.
		if (DataReader.readByte(data) == 1) {
			CityData.handleError(data);
		} else {
			SaveRecord.setCopper(DataReader.readLong(data));
			SaveRecord.setGrain(DataReader.readLong(data));
			Country.setTreasury(DataReader.readLong(data));
			Country.setGranary(DataReader.readLong(data));
		}
		collected = flagValue;
		announcementText = text;
		// A null message falls back to a default text chosen by the success flag.
		if (text == null) {
			if (collected) {
				announcementText = "征收成功!";
			} else {
				announcementText = "征收失败!";
			}
		}
	}

	// Time left until the campaign ends, never negative.
	private static long remainingCampaignTime() {
		long remain;
		if ((remain = campaignEnd - DeviceInfo.currentTime()) < 0L) {
			remain = 0L;
		}
		return remain;
	}

	private static void sendOwnerCampaignInfo(long id, String name) {
		String key = "reqCityOwnerCampaignInfo";
		DataReader.create("reqCityOwnerCampaignInfo");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4928, bytes);
	}

	public static void onOwnerCampaignInfo(String data) {
		if (DataReader.readByte(data) == 1) {
			CityData.handleError(data);
			return;
		}

		applyCampaignInfo(data);
	}

	private static void applyCampaignInfo(String data) {
		// now is taken before parsing. The server sends time remaining, which becomes an absolute
		// end time here.
		long now = DeviceInfo.currentTime();
		long id = DataReader.readLong(data);
		// A reply for a city other than cityId2 is dropped. In that case campaignLoading and
		// TipPanel.active are left as they were.
		if (cityId2 != id) {
			return;
		}
		// Kind 0 carries an unused string, the applicant count and role slot 0. Kind 1 carries two
		// bonus values. Kind 2 carries only state and time. Any other kind reads nothing more and
		// keeps the current page.
		if ((campaignKind = DataReader.readByte(data)) == 0) {
			DataReader.readString(data);
			campaignEnd = DataReader.readInt(data) + now;
			applicantCount = DataReader.readShort(data);
			applyCampaignRoles(0, data);
		} else if (campaignKind == 1) {
			roleState = DataReader.readByte(data);
			campaignEnd = DataReader.readInt(data) + now;
			campaignBonusA = DataReader.readInt(data);
			campaignBonusB = DataReader.readInt(data);
		} else if (campaignKind == 2) {
			roleState = DataReader.readByte(data);
			campaignEnd = DataReader.readInt(data) + now;
		}
		if (campaignKind == 0) {
			pendingAction2 = 12;
			subState = 0;
			resetLayout(cityDesc2);
		} else if (campaignKind == 1) {
			pendingAction2 = 12;
			subState = 12;
			resetLayout(cityDesc2);
		} else if (campaignKind == 2) {
			pendingAction2 = 12;
			subState = 22;
			resetLayout(cityDesc2);
		}
		busy2 = false;
		TipPanel.active = false;
	}

	private static void sendCampaignControl(long id, String name, long targetId, String name2, int value) {
		String key = "reqCityOwnerCampaignCtrl";
		DataReader.create("reqCityOwnerCampaignCtrl");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		if (name2 != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name2);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, 0L);
		}
		DataReader.writeByte(key, (byte) value);
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4934, bytes);
	}

	public static void onCampaignControl(String data) {
		TipPanel.active = false;
		if (DataReader.readByte(data) == 1) {
			CityData.handleError(data);
			return;
		}

		// The flag is read only to advance the buffer; the campaign layout follows the message
		// text.
		DataReader.readBoolean(data);
		String text = DataReader.readString(data);
		applyCampaignInfo(data);
		// Page 54 is set after applyCampaignInfo, so it overrides the page chosen there.
		campaignActive = false;
		subState = 54;
		openSupportPanel(text);
	}

	/**
	 * There are two role slots. Slot 0 is filled from campaign info and slot 1 from role campaign
	 * info. The arrays are created once, with size 2.
	 */
	private static void applyCampaignRoles(int index, String data) {
		if (roleEntryTypes == null) {
			roleEntryTypes = new byte[2];
			fallbackNames = new String[2];
			rankIcons = new short[2];
			roleGrades = new byte[2];
			roleValues = new short[2];
			candidateNames = new String[2][];
			candidateIcons = new short[2][];
			candidateGrades = new byte[2][];
			candidateOffices = new short[2][];
		}
		roleEntryTypes[index] = DataReader.readByte(data);
		// Only slot 0 updates roleState.
		if (index == 0) {
			roleState = roleEntryTypes[index];
		}
		// Type 1 is a single holder entry and type 2 is a candidate list. Any other type leaves
		// the slot's old data in place.
		if (roleEntryTypes[index] == 1) {
			fallbackNames[index] = DataReader.readString(data);
			rankIcons[index] = DataReader.readShort(data);
			roleGrades[index] = DataReader.readByte(data);
			roleValues[index] = DataReader.readShort(data);
		} else if (roleEntryTypes[index] == 2) {
			short count;
			// roleCount holds the count of whichever slot was read last. A count of 0 gives empty
			// arrays; a negative count makes the array allocation throw.
			roleCount = count = DataReader.readShort(data);
			candidateNames[index] = new String[count];
			candidateIcons[index] = new short[count];
			candidateGrades[index] = new byte[count];
			candidateOffices[index] = new short[count];
			for (int j = 0; j < count; j++) {
				candidateNames[index][j] = DataReader.readString(data);
				candidateIcons[index][j] = DataReader.readShort(data);
				candidateGrades[index][j] = DataReader.readByte(data);
				candidateOffices[index][j] = DataReader.readShort(data);
			}
		}
	}

	private static void sendRoleCampaignInfo(long id, String name, long targetId, String name2) {
		String key = "reqCityOwnerRoleCampaignInfo";
		DataReader.create("reqCityOwnerRoleCampaignInfo");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		if (name2 != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name2);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, 0L);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4930, bytes);
	}

	public static void onRoleCampaignInfo(String data) {
		TipPanel.active = false;
		// The first byte 1 skips all parsing. Otherwise a second status byte follows, where 1
		// means error data.
		if (DataReader.readByte(data) != 1) {
			if (DataReader.readByte(data) == 1) {
				CityData.handleError(data);
			} else {
				applyCampaignRoles(1, data);
			}
		}
		// The page changes only for kinds 0 and 1. The loading flags are cleared for every kind.
		if (campaignKind == 0) {
			subState = 52;
			showCampaignRoles();
		} else if (campaignKind == 1) {
			subState = 18;
			showCampaignRoles();
		}
		campaignOpen = false;
		busy2 = false;
	}

	private static void sendCampaignRoleList(long id, String name) {
		String key = "reqCityOwnerCampaignRoleList";
		DataReader.create("reqCityOwnerCampaignRoleList");
		if (name != null) {
			DataReader.writeByte(key, (byte) 1);
			DataReader.writeString(key, name);
		} else {
			DataReader.writeByte(key, (byte) 0);
			DataReader.writeLong(key, id);
		}
		byte[] bytes = DataReader.toBytes(key);
		DataReader.release(key);
		NetSender.send((short) 4932, bytes);
	}
    private static byte screenState;
    private static byte[] layoutModes;

	public static void loadLayout(String screenName) {
		// This local shadows the static entryCount, which is only assigned from entryCount2 when
		// the type 0 list layout is built.
		int entryCount = 0;
		
		if (DataReader.readByte(screenName) == 1) {
			CityData.process(screenName);
		} else {
			applyCampaignInfo(screenName);
			// The report type selects which lists are read and which layout is built
			byte reportType = DataReader.readByte(screenName);
			switch(reportType) {
			case 0:
				entryCount = DataReader.readShort(screenName);
				
				compNames = new String[entryCount];
				compIcons = new short[entryCount];
				candidateLevels = new byte[entryCount];
				compJobs = new short[entryCount];
				
				for(int i = 0; i < entryCount; i++) {
					compNames[i] = DataReader.readString(screenName);
					compIcons[i] = DataReader.readShort(screenName);
					candidateLevels[i] = DataReader.readByte(screenName);
					compJobs[i] = DataReader.readShort(screenName);
				}
				
				break;
			case 1:
				entryCount = DataReader.readShort(screenName);
				
				joinNames = new String[entryCount];
				joinIcons = new short[entryCount];
				joinLevels = new byte[entryCount];
				joinSupports = new short[entryCount];
				joinTroops = new int[entryCount];
				
				for(int i = 0; i < entryCount; i++) {
					joinNames[i] = DataReader.readString(screenName);
					joinIcons[i] = DataReader.readShort(screenName);
					joinLevels[i] = DataReader.readByte(screenName);
					joinSupports[i] = DataReader.readShort(screenName);
					joinTroops[i] = DataReader.readInt(screenName);
				}
				
				break;
			case 2:
				entryCount = DataReader.readShort(screenName);
				
				itemNames = new String[entryCount];
				itemX = new short[entryCount];
				rivalLevels = new byte[entryCount];
				battleIds = new long[entryCount];
				itemEnds = new long[entryCount];
				battleOver = new boolean[entryCount];
				itemY = new short[entryCount];
				itemValues = new int[entryCount];
				enemiesLeft = new int[entryCount];
				
				for(int i = 0; i < entryCount; i++) {
					itemNames[i] = DataReader.readString(screenName);
					itemX[i] = DataReader.readShort(screenName);
					rivalLevels[i] = DataReader.readByte(screenName);
					battleIds[i] = DataReader.readLong(screenName);
					itemEnds[i] = DataReader.readLong(screenName);
					battleOver[i] = DataReader.readBoolean(screenName);
					// Extra values are only sent for entries without the flag
					if(!battleOver[i]) {
						// For flagged entries these three slots keep Java's default 0 from the
						// fresh arrays.
						itemY[i] = DataReader.readShort(screenName);
						itemValues[i] = DataReader.readInt(screenName);
						enemiesLeft[i] = DataReader.readInt(screenName);
					}
				}
				
				break;
			// An unknown report type reads no list, so entryCount2 becomes 0.
			default:
			}
			entryCount2 = entryCount;
			
			if(reportType == 0) {
				// Only report type 0 builds a layout. Types 1 and 2 just store their lists.
				if(layoutModes[0] == 0) {
					screenState = 4;
					
					CityScreen.entryCount = entryCount2;
					// With offset 5 this gives 90 px for the report box and 50 px for the back
					// button.
					int entryWidth = 80 + scale * 2;
					int entryHeight = TipPanel.buttonHeight(8);
					int buttonWidth = 40 + scale * 2;
					
					backBounds = new int[] {
							TipPanel.left + TipPanel.width - buttonWidth - 5,
							TipPanel.top + TipPanel.height - 2 - entryHeight,
							buttonWidth,
							entryHeight
					};

					boxReport = new int[] { 
							TipPanel.left + 5,
							TipPanel.top + TipPanel.height - 2 - entryHeight,
							entryWidth,
							entryHeight 
					};
					
					initReportList();
					selectedIndex = 0;
					reportChoice = 0;
				} else if(layoutModes[0] == 1) {
					int totalOffset;
					screenState = 6;
					
					int buttonWidth = 40 + scale * 2;
					int entryWidth = 60 + scale * 2;
					int fontHeight = Background.imageHeight(2468, 0);
					int entryHeight = TipPanel.buttonHeight(8);
					
					rowHeight2 = 3 * Canvas2.lineHeight();

					boxGarrisonC = new int[] {
							TipPanel.left + TipPanel.width - buttonWidth - 5,
							TipPanel.top + TipPanel.height - 2 - entryHeight - 5,
							buttonWidth,
							entryHeight
					};
					
					boxGarrisonA = new int[] {
							TipPanel.left + 5,
							TipPanel.top + TipPanel.height - 2 - entryHeight - 5,
							entryWidth,
							entryHeight
					};
					
					leaderBox = new int[] {
							TipPanel.left + 5,
							TipPanel.contentTop + fontHeight + 10,
							TipPanel.width - 15,
							rowHeight2,
							
					};
					
					// Used only to centre boxGarrisonB vertically, halfway between the bar's
					// bottom edge and this offset less the button height.
					totalOffset = TipPanel.contentTop + (fontHeight * 2) + (int) (25) + leaderBox[3];
					
					boxGarrisonB = new int[] {
							DeviceInfo.getWidth() - TipPanel.left - 10 - buttonWidth,
							(leaderBox[1] + leaderBox[3] + totalOffset - 5 - TipPanel.buttonHeight(8)) / 2,
							buttonWidth,
							entryHeight
					};
					
					// The minimum of 60 is applied after barBounds and totalOffset took the
					// unclamped value. The bar keeps three line heights while list rows use at
					// least 60.
					if(rowHeight2 < 60) rowHeight2 = 60; 

					// The bounds are cast to short, so values outside the short range wrap.
					short[] bounds = new short[] { 
							(short) (TipPanel.left + 5),
							(short) (TipPanel.contentTop + (fontHeight * 2) + 20 + rowHeight2),
							(short) (DeviceInfo.getWidth() - 2 * TipPanel.left - 5),
							(short) (TipPanel.contentHeight - rowHeight2 - (fontHeight * 2) - entryHeight - 20 - 15)
					};
					
					int rowCount = entryCount2;
					// At most five rows are added, however many entries were read.
					if(entryCount2 > 5) rowCount = 5;
					
					SelectList.create("SupportSB");
					SelectList.setBounds("SupportSB", bounds);
					for(int i = 0; i < rowCount; i++) {
						SelectList.addItem("SupportSB", rowHeight2);
					}
					SelectList.select("SupportSB", 0);
					
					selectedIndex = 0;
					focusIndex = 0;
				}
			}
		}
		
		// Both flags are cleared on every path, including when CityData handles the screen.
		busy2 = false;
		TipPanel.active = false;
		
	}

    static {
        short[][] iconPairs = {{2942, 2942}, {2938, 2938}};
        // The static block comes last in the class text, so it runs after every field initializer
        // above. These three flags are set to false, which is already their default.
        campaignActive = false;
        busy4 = false;
        flagM = false;
        // An empty array rather than null, so reading its length gives 0 instead of a
        // NullPointerException.
        fiefIds = new long[0];
        cityListIndex = 0;
        // byteW and campaignKind start at -1 instead of the default 0.
        cityInfoState = -1;
        campaignKind = -1;
    }

    static {
        // lineHeight and margin are read once when the class loads, so a later font or bar size
        // change does not update them.
        CityScreen.lineHeight = Canvas2.fontHeight();
        CityScreen.margin = TipPanel.barHeight(8);
        // Button widths grow by 2 for each unit of scale. For example, a scale of 3 gives 46 and
        // 66.
        CityScreen.buttonWidth = 40 + 2 * CityScreen.scale;
        CityScreen.buttonWidth2 = 60 + 2 * CityScreen.scale;
        CityScreen.defaultLimit = 3;
        CityScreen.modeAccess = 6;
        // colorCodes holds five pairs of codes and is indexed by pair, then by element 0 or 1.
        CityScreen.colorCodes = new short[][] { { 2253, 2245 }, { 2257, 2249 }, { 2293, 2289 }, { 2294, 2290 }, { 2295, 2291 } };
        CityScreen.alpha = 100;
        CityScreen.announcementText = "";
        CityScreen.popupKey = "proPopup";
    }

    /** Requests the city's data for the city screen (see requestCityInfo). */
    static void request(int type, long cityId, String process) {
        requestCityInfo(type, cityId, process);
    }

    /** Which flow the city data reply opens (see setCityListIndex). */
    static void setLoadMode(int infoMode) {
        setCityListIndex(infoMode);
    }

    /** Rebuilds the city screen from its first state (see refresh). */
    static void reset() {
        refresh();
    }

    /** Shows city id on the city screen (see setTimestamp). */
    static void enter(long id) {
        setTimestamp(id);
    }

    /** CityPanel's name for setFiefListTarget: what the next fief-list answer opens (2 refreshes the rows). */
    static void setLoadState(int port) {
        setFiefListTarget(port);
    }

    /** Clears the button layouts before a panel lays out its own (as BuildMenu.resetPanelState). */
    private static void resetPanelState() {
        UiLayout.reset();
    }

    /** The collection panel's request (see sendCollection): the city by id, or by name when given. */
    private static void sendCityRequest(long id, String name) {
        sendCollection(id, name);
    }
}
