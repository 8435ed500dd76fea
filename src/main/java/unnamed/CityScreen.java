package unnamed;

/**
 * All members are static, so every caller shares one set of screen fields and the class holds no
 * per-instance state.
 */
public final class CityScreen {
    // 布局尺寸 / 坐标（由屏幕缩放计算而来）
    private static int screenWidth = Screen.getWidth();
    /**
     * Read once, when the class initializes. Later changes to the screen size do not reach these
     * fields or anything derived from them below.
     */
    private static int screenHeight = Screen.getHeight();
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Must stay below screenWidth. Static fields initialize in text order, so if this moved above
     * it, it would read 0. Multiplying before dividing keeps precision: a 240-wide screen gives 5,
     * a 480-wide screen gives 10, and a 300-wide screen gives 1500/240 = 6 after truncation.
     */
    private static int scale = 5 * CityScreen.screenWidth / 240;
    private static int tabIndex = 0;
    /**
     * Fixed at class initialization, like baseTickPlus further down, so both use the line height
     * of that moment.
     */
    private static int lineHeight = Canvas2.getLineHeight();
    private static boolean busy = false;
    private static int margin = Painter.scaled(8);
    /**
     * Relies on scale being set first. With scale 5 this is 50, and buttonWidth2 on the next line
     * is 70.
     */
    private static int buttonWidth = 40 + 2 * CityScreen.scale;
    private static int buttonWidth2 = 60 + 2 * CityScreen.scale;

    // 当前查看的城池（由外部通过 setTimestamp 设置）
    static long cityId;
    static String cityName;
    static String ownerName2;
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
    private static short[][] colorCodes = {{2253, 2245}, {2257, 2249}, {2293, 2289}, {2294, 2290}, {2295, 2291}};
    private static short[] panelBounds;

    private static short[] flagCodes;
    private static short[] colorCode;
    private static short[] okButtonRect;
    private static short[] footerRect;
    private static short[] cancelButtonRect;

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

    private static byte byteD;
    private static long garrisonFief;
    private static int[] garrisonX;
    private static int[] garrisonY;

    private static short[] cityRect;
    private static short[] buttonRect;

    private static byte repairKind;
    private static byte byteF;
    private static byte byteG;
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
    private static boolean[] dirty = {false, false, false, false};

    private static int selectedRow;
    private static byte byteH;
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
    private static boolean flagF;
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
    private static short[] clientRect;
    private static int[] backBounds;

    private static int[] boxMineAlt;

    private static short[][] menuItemRects = {{2217, 2216}, {2219, 2218}};

    private static int entryCount2;
    private static int rowHeight2;
    private static int selectedIndex;
    private static int activeTab;
    private static int roleCount;
    private static int highlightIndex;
    private static int joinIndex;
    private static int joinState;
    private static int otherCount;
    private static int[] barBounds;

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
    private static byte byteV;
    private static boolean campaignActive;
    private static boolean busy4;
    private static int dialogSubState;

    private static int menuSelection;
    private static int selectedPage;
    private static int levyType;
    private static String notice;
    private static boolean flagM;
    private static long[] cityKeys;
    private static byte[] byteListA;
    private static String[] cityOwners;
    private static short[] cityWidths;
    private static short[] cityHeights;

    private static byte[] byteListB;
    private static byte[] byteListC;
    private static byte[] byteListD;

    private static int[] intListAH;
    private static int[] intListAI;
    private static int[] intListAJ;
    private static int[] intListAK;
    private static int[] intListAL;
    private static int[] intListAM;
    private static short[] cityAreas;
    private static short[] cityLayers;
    private static String[] cityNames;
    private static byte[] byteListE;
    private static String[] cityLeaders;
    private static String[] cityAlliances;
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
    private static short[] roleSpeeds;

    static String cityLabel;
    static short fiefWidth;
    static short fiefHeight;
    private static String cityDesc;

    static int cityX;
    static int cityY;
    static long[] fiefIds;
    static String[] fiefNames;
    static String[] fiefOwners;
    private static byte[] byteListM;
    private static byte[] byteListN;
    static byte[] byteListO;
    private static byte[] byteListP;
    private static int loadingStep;
    private static int garrisonMode;
    private static int[] cityLevels;
    private static long[] cityIdList;
    private static short[][] pageRanges;
    private static int[][] intTableA;
    private static long[][] longTableA;
    private static String[][] rankNames;
    private static long[][] longTableB;
    private static int cityListIndex;
    private static byte byteW;
    private static int campaignKind;
    private static long campaignEnd;
    private static short applicantCount;
    private static int roleState;
    private static byte[] byteListQ;
    private static String[] fallbackNames;
    private static short[] rankIcons;
    private static byte[] byteListR;
    private static short[] roleValues;
    private static String[][] candidateNames;
    private static short[][] candidateIcons;
    private static byte[][] byteTableA;
    private static short[][] candidateOffices;
    private static String[] compNames;
    private static short[] compIcons;
    private static byte[] byteListS;
    private static short[] compJobs;
    private static int campaignBonusA;
    private static int campaignBonusB;
    private static String[] joinNames;
    private static short[] joinIcons;
    private static byte[] byteListT;
    private static short[] joinSupports;
    private static int[] intListAP;
    private static String[] itemNames;
    private static short[] itemX;
    private static byte[] byteListU;
    private static long[] battleIds;
    private static long[] itemEnds;
    private static boolean[] flagArrayB;
    private static short[] itemY;
    private static int[] intListAQ;
    private static int[] enemiesLeft;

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
        byteW = -1;
        campaignKind = -1;
    }

    /**
     * releaseResources runs before enterState(0). Swapping the two calls would run the release
     * after state 0 has been entered.
     */
    public static void init() {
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
}
