/*
 * Holds the static state and text of the login-side screens: game settings, the account menu,
 * account binding, password change, help pages, activity details, the server list and role
 * selection. Every field is static, so all of these screens share one copy of the state for the
 * whole program. Many fields are parallel arrays that are read with one shared index, so their
 * lengths have to stay equal. The static initializer fills the prompt tables and the starting
 * values. reset() re-lays out the screen, then loads the account, then clears the pending action
 * and the background flag.
 */
package unnamed;

/**
 * 登录、游戏设置、账号绑定、修改密码与帮助等界面的状态和文字。
 */
public final class LoginScreen {
    /** 主菜单当前选中项 */
    private static int selectedIndex;
    private static int frameCount;
    /** 背景图是否已经绘制过 */
    private static boolean backgroundDrawn = false;
    /** 底部状态栏消息 */
    public static String statusText = "";
    private static byte sendFlag = 0;
    private static byte netMode;
    /** 服务器名称列表 */
    private static String[] serverNames;
    /** 当前登录的账号名 */
    private static String accountName = "";
    /** 账号密码 */
    private static String accountPassword;
    private static String accountName2;
    private static byte connectType;
    /** 游戏设置选项（13个设置项） */
    private static int[] gameSettings = new int[13];
    /** 游戏设置项名称 */
    private static String[] GAME_SETTING_NAMES = {
            "联网设置", "画质设置", "音乐", "音效", "内存设置", "缓存设置", "聊天设置",
            "地图图标显示", "封地图标显示", "默认封地进入", "显示账号绑定提示",
            "战场画质", "战场显示"
    };
    /** 游戏设置选项值 */
    private static String[][] GAME_SETTING_VALUES = {
            {"自动", "直连", "代理"}, {"高", "中", "低"}, {"开", "关"}, {"高", "中", "低", "关"},
            {"大", "中", "小"}, {"大", "中", "小", "关"},
            {"全接收", "全不收", "关世界", "关国聊", "关公聊"}, {"全部", "部分", "关"},
            {"全部", "部分", "关"}, {"场景", "列表"}, {"显示", "不显示"}, {"高", "中", "低"}, {"高", "中", "低"}
    };

    /** 账号页按钮编号，与 ACCOUNT_MENU_LABELS 一一对应 */
    private static short[] ACCOUNT_MENU_CODES = {
            1720,  // [0] 账号绑定
            1718,  // [1] 修改密码
            1722,  // [2] 找回密码
            1762   // [3] 返回
    };
    /** 账号页按钮标签 */
    private static String[] ACCOUNT_MENU_LABELS = {
            "账号绑定",
            "修改密码",
            "找回密码",
            "返回"
    };
    private static int accountButtonCount;

    /** 账号页的命令 key */
    private static String accountMenuKey = "accM";
    private static boolean bindFlag;
    private static String bindingAccountTitle;
    /** 找回密码提示文字 */
    private static String bindProUse = "请使用您的绑定手机号发送“asd777+帐号”到106695xxx进行密码找回。每条一元，不含通讯费！";

    /** 绑定页按钮编号 */
    private static short[] CONTEXT_BUTTON_CODES = {
            1751,
            1743,
            1746,
            1725,
            1723
    };
    /** 绑定输入框内容 */
    private static String bindInput1 = "";
    /**
     * These start empty, like bindInput1, so none of the three inputs is ever null. They line up
     * with the first three bindFieldKeys entries; the last two keys there belong to buttons.
     */
    private static String bindInput2 = "";
    private static String bindInput3 = "";

    /** 绑定页命令 key */
    private static String contextInfoKey = "binding";
    private static int bindSelectedIndex;
    /** 绑定页输入框与按钮的 key */
    private static String[] bindFieldKeys = {"bInput1", "bInput2", "bInput3", "bindB1", "bindB2"};

    private static int alterPhase;

    /** 改密页按钮编号 */
    private static short[] ALTER_CONTEXT_CODES = {
            1751,
            1748,
            1747,
            1744,
            1767,
            1762
    };

    /** 改密输入框内容 */
    private static String alterInput1 = "";
    /**
     * These start as "" and not null, so a length or equals check on any of the three inputs
     * before the user types anything cannot throw.
     */
    private static String alterInput2 = "";
    private static String alterInput3 = "";
    private static String alterScreenTitle = "";
    /** 改密输入框 key */
    private static String alterPW = "alterPW";
    /** 改密按钮命令 key */
    private static String alterCmd = "alterCmd";

    /** 操作帮助文字（世界地图、封地场景、标签信息界面、普通信息界面） */
    private static String mapOperationHelp = "【世界地图操作】\n在世界地图页面中，使用方向键可以拉动地图；\n确认键进入选中的城池；左软键系统主菜单；\n右软键商城；*键聊天；#键地图跳转；\n0键调节快捷图标的隐藏和显示；\n1键军情动态；\n2键出征；\n3键生产（就是进入封地场景）；\n4键信息邮件；\n5键国家；\n6键宝库；\n7键任务列表；\n8键战场活动；\n9键君主信息。\n【封地场景操作】\n在封地场景页面中，长按方向键可以拉动地图；\n点击方向键可以选择场景中的空地和建筑；\n确认键选中的空地或者建筑；\n左软键系统主菜单；\n右软键返回世界地图；\n*键聊天；\n#键切换封地信息的查看；\n0键调节快捷图标的隐藏和显示；\n1键军情动态；\n2键出征；\n3键生产（就是进入封地场景）；\n4键信息邮件；\n5键国家；\n6键宝库；\n7键任务列表；\n8键战场活动；\n9键君主信息。\n【标签信息界面操作】\n在标签信息页面中，左右键切换标签；\n上下键选择标签页面中的按钮；\n确认键选定按钮；\n左软键为快捷按钮或者是确认按钮；\n右软键返回。\n【普通信息界面操作】\n在普通的信息页面中，用上下键选择页面中的按钮；\n确认键选定按钮；\n左软键为快捷按钮或者是确认按钮；\n右软键返回。";

    /** 帮助页按钮编号（最后一项为返回） */
    private static short[] HELP_MENU_CODES = {
            1665,
            1666,
            1667,
            1668,
            1669,
            1762
    };
    /** 帮助列表命令 key */
    private static String helpCmdListKey = "helpList";
    /**
     * Starts at -1, which is below every valid array index. Any code that uses it as an index has
     * to test it first.
     */
    private static short editFieldIndex = -1;
    private static short editFieldWidth;
    /**
     * Set in the static initializer to five entries, the same count as helpLayouts and
     * helpOpLayouts.
     */
    private static String[] stateHelpInfo;
    /** 帮助页操作菜单 key */
    private static String helpOpListKey;
    private static int helpOpList;
    private static int currentMenuIndex;

    /**
     * Both arrays are filled in the static initializer with four codes each.
     */
    private static short[] BIND_OPTION_CODES;
    private static short[] BIND_BUTTON_CODES;

    private static short helpPageIndex;
    private static String helpText;
    /**
     * Each array has five outer slots, one for each HELP_MENU_CODES entry before the final return
     * code.
     */
    private static short[][][] helpLayouts;
    private static short[][][] helpOpLayouts;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static int contentHeight;
    private static int scrollOffset;
    private static short titleTextId;
    /**
     * Starts at -1, so at first no row index from 0 to rowCount - 1 matches it.
     */
    private static int selectedRow;
    private static int rowCount;
    private static int firstVisibleRow;
    private static int visibleRowCount;
    private static int rowHeight;
    private static int listTop;
    private static byte listMode;
    private static short[] rowTextIds;
    private static short menuCode;
    private static short backMenuCode;
    private static byte infoType;
    /**
     * Starts at -1L, a value no System.currentTimeMillis() result takes, so no update time has
     * been recorded yet.
     */
    private static long militaryInfoUpdateTime;
    /**
     * Country arrays that are meant to be read with the same pair of indices.
     */
    private static long[][] characterIds;
    private static String[][] countryNames;
    private static String[][] countryShorts;
    private static String[][] countryHours;
    private static byte[][] countryFlags;
    private static int[][] countryCityScores;
    private static short detailGridW;
    private static short detailGridH;
    private static byte detailPage;
    /** 活动列表命令 key */
    private static String detailListKey;
    private static int activityIndex;
    private static short[] activeTabIds;
    private static int[] activeTabPositions;
    private static int[] activeTabXPositions;
    private static int[] activeTabYPositions;
    private static short[] listTypes;
    private static int activityTabIndex;
    private static int retryCount;
    private static boolean detailLoaded;
    private static int detailIndex;
    /** 活动详情命令 key */
    private static String detailCmdKey;
    private static int frameIndex;
    private static String detailText;

    private static byte isLogin;
    private static boolean accountLoaded;
    private static int lastAccountIndex;
    private static int accountCount;
    private static String savedAccount;
    private static String[] savedAccounts;
    /**
     * One byte array per saved account, next to savedAccounts.
     */
    private static byte[][] savedAccountData;
    private static long lastRequestTime;
    private static boolean requestPending;

    /** 提示文字（进度、成功与错误提示） */
    private static String[] errorMessages;
    /** 与 errorMessages 对应，1 表示等待中的提示 */
    private static byte[] messageBusyFlags;
    /** 与 errorMessages 对应的按钮编号 */
    private static short[][] messageButtons;
    /**
     * Parallel to messageButtons with the same null slots. It holds 1730 where messageButtons
     * holds 1729 at indices 2, 3, 4, 6, 7, 9, 10 and 11. From index 13 onward the two tables are
     * identical.
     */
    private static short[][] messageAltButtons;

    private static int pendingAction;
    private static int actionArg;
    /**
     * serverIconIds and serverCodes have no initializer, so they stay null until assigned.
     */
    private static short[] serverIconIds;
    private static byte loginStep;
    private static byte selectedServerIndex;
    private static short[] serverCodes;
    private static String[] cityOptions;
    private static String currentCityName;
    private static int currentCityId;
    private static byte currentStage;
    private static long currentCharacterId;
    private static String characterName;
    private static String characterTitle;
    private static String characterInfo;
    private static int[] characterValues;
    private static int characterCount;
    private static int selectedCharacterIndex;
    private static String[] characterNames;
    private static String[] characterDescriptions;
    private static byte[] characterStates;
    private static String[][] characterDetails;
    static String[][] tableRows;
    static String[][] tableColumns;
    private static String[][] tableCells;
    static byte[][] tableFlags;
    private static int[][] tableValues;
    private static int[][] tableColors;
    private static String[][] tableTexts;
    private static byte[][] tableTypes;
    private static String[][] tableTitles;
    private static String[][][] tableDetails;
    private static int[][] tableNumbers;
    /** 服务器状态颜色，与 statusLabels 对应 */
    private static int[] serverStatusColors;
    /** 服务器状态文字 */
    static String[] statusLabels;
    private static String serverListText;
    private static byte serverListMode;
    private static String serverName;
    private static int serverId;
    /**
     * Per-server parallel arrays. One index selects the address, port, title, description, host,
     * state and role text of a single server.
     */
    private static String[] serverAddresses;
    private static int[] serverPorts;
    private static String[] serverTitles;
    private static String[] serverDescriptions;
    private static String[] serverHosts;
    private static byte[] serverStates;
    private static String[] serverRoles;
    /**
     * serverCount has no initializer and starts at 0.
     */
    private static int serverCount;
    private static int serverPage;
    private static int serverSelection;
    /**
     * Per-role parallel arrays that share one index, giving id, name, level, state, country and
     * city.
     */
    private static long[] roleIds;
    private static String[] roleNames;
    private static int[] roleLevels;
    private static byte[] roleStates;
    private static String[] roleCountries;
    private static String[] roleCities;
    private static String roleText;

    static {
        short[] codes = {1731, 1734, 1723};
        // The five entries match the five slots in helpLayouts and helpOpLayouts.
        stateHelpInfo = new String[]{"1", "2", "3", "4", "5"};
        helpOpListKey = "helpOpList";
        currentMenuIndex = 0;
        // These two arrays have the same length, four each.
        BIND_OPTION_CODES = new short[]{128, 129, 130, 131};
        BIND_BUTTON_CODES = new short[]{132, 717, 718, 719};
        helpPageIndex = 0;
        helpText = "";
        // Only the outer arrays are created here. Reading helpLayouts[i][j] before slot i has been
        // assigned throws NullPointerException.
        helpLayouts = new short[5][][];
        helpOpLayouts = new short[5][][];
        scrollOffset = 0;
        titleTextId = 1657;
        // Sets the same -1 start value as the field's comment describes.
        selectedRow = -1;
        // Written out here even though it has no field initializer, so the starting value appears
        // in one place.
        militaryInfoUpdateTime = -1L;
        detailListKey = "activity";
        detailCmdKey = "activityDetail";
        detailText = "";
        // Marks that no account has been loaded yet.
        accountLoaded = false;
        // Holds 41 prompts. A prompt's index is also its index into messageBusyFlags,
        // messageButtons and messageAltButtons, so a new prompt needs a matching entry in all four
        // arrays at the same position.
        errorMessages = new String[]{"\u8d26\u53f7\u6ce8\u518c\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
                "\u4fe1\u606f\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
                "\u606d\u559c\u60a8\u8d26\u53f7\u6ce8\u518c\u6210\u529f\uff0c",
                "\u8d26\u53f7\u6216\u8005\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
                "\u8f93\u5165\u7684\u5bc6\u7801\u548c\u786e\u8ba4\u5bc6\u7801\u4e0d\u76f8\u540c",
                "\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d", "\u7f51\u7edc\u5f02\u5e38\uff0c\u6ce8\u518c\u5931\u8d25",
                "\u7f51\u7edc\u5f02\u5e38\uff0c\u767b\u5f55\u5931\u8d25",
                "\u767b\u5f55\u5931\u8d25\uff0c\u7528\u6237\u540d\u4e0d\u5b58\u5728",
                "\u767b\u5f55\u5931\u8d25\uff0c\u5bc6\u7801\u9519\u8bef",
                "\u767b\u5f55\u5931\u8d25\uff0c\u672a\u77e5\u9519\u8bef",
                "\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u7ecf\u5b58\u5728",
                "\u7cfb\u7edf\u6b63\u5728\u53d1\u9001\uff0c\u8bf7\u7a0d\u5019...",
                "\u606d\u559c\u60a8\uff0c\u8d26\u53f7\u7ed1\u5b9a\u6210\u529f\uff01",
                "\u521b\u5efa\u89d2\u8272\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
                "\u89d2\u8272\u540d\u4e0d\u7b26\u5408\u89c4\u8303\uff01",
                "\u8bf7\u60a8\u5148\u9009\u62e9\u89d2\u8272\u5934\u50cf\uff01",
                "\u7f51\u7edc\u5f02\u5e38\uff0c\u521b\u5efa\u5931\u8d25",
                "\u606d\u559c\u60a8\u521b\u5efa\u89d2\u8272\u6210\u529f\uff01",
                "\u521b\u5efa\u5931\u8d25\uff0c\u89d2\u8272\u540d\u4e0d\u7b26\u5408\u8981\u6c42",
                "\u521b\u5efa\u5931\u8d25\uff0c\u89d2\u8272\u540d\u5df2\u5b58\u5728",
                "\u521b\u5efa\u5931\u8d25\uff0c\u89d2\u8272\u6570\u91cf\u8fbe\u5230\u4e0a\u9650",
                "\u521b\u5efa\u5931\u8d25\uff0c\u672a\u77e5\u9519\u8bef",
                "\u662f\u5426\u52a0\u5165\u5f53\u524d\u9009\u4e2d\u7684\u56fd\u5bb6\uff1f",
                "\u52a0\u5165\u56fd\u5bb6\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
                "\u7f51\u7edc\u5f02\u5e38\uff0c\u7533\u8bf7\u52a0\u5165\u5931\u8d25",
                "\u7533\u8bf7\u52a0\u5165\u5931\u8d25,\u8bf7\u91cd\u65b0\u7533\u8bf7\uff01",
                "\u7533\u8bf7\u52a0\u5165\u5931\u8d25,\u60a8\u9009\u62e9\u7684\u56fd\u5bb6\u4e0d\u5b58\u5728\uff01",
                "\u901a\u884c\u8bc1\u767b\u5165\uff0c\u8bf7\u7a0d\u5019...",
                "\u5ba2\u6237\u7aef\u7248\u672c\u8fc7\u4f4e\uff0c\u662f\u5426\u524d\u53bb\u4e0b\u8f7d\u6700\u65b0\u7684\u5ba2\u6237\u7aef",
                "\u8bf7\u6c42\u56fd\u5bb6\u8be6\u60c5...",
                "\u8d26\u53f7\u5bc6\u7801\u9519\u8bef\uff0c\u767b\u5f55\u5931\u8d25\uff01",
                "\u670d\u52a1\u5668\u5df2\u7ecf\u5173\u95ed\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u670d\u52a1\u5668\uff01",
                "\u670d\u52a1\u5668\u7ef4\u62a4\u4e2d\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u670d\u52a1\u5668\uff01",
                "\u670d\u52a1\u5668\u7206\u6ee1\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u670d\u52a1\u5668\uff01",
                "\u7f51\u7edc\u5f02\u5e38\uff01", "\u5730\u56fe\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
                "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u5c1d\u8bd5\u66f4\u6539\u7f51\u7edc\u8bbe\u7f6e\u5e76\u91cd\u542f\u6e38\u620f\u8fdb\u884c\u518d\u6b21\u767b\u5f55\uff01",
                "\u6b63\u5728\u4e3a\u4f60\u9002\u914d\u7f51\u7edc...",
                "\u7f51\u7edc\u914d\u7f6e\u5931\u8d25\uff0c\u9ed8\u8ba4\u4f7f\u7528\u76f4\u8fde\uff01",
                "\u89d2\u8272\u540d\u4e0d\u80fd\u5c0f\u4e8e2\u4f4d"};
        // Also 41 entries. Only indices 0, 1, 12, 14, 24, 28, 30, 36 and 38 hold 1.
        messageBusyFlags = new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
                0, 1, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0};
        // The null entries are exactly the indices that messageBusyFlags marks with 1, so a
        // waiting prompt has no buttons. Entries 5 and 8 hold the single code 0. Entries 23 and 29
        // hold two codes, 1729 and 1723, and every other entry holds one.
        messageButtons = new short[][]{null, null, {1729}, {1729}, {1729}, {0}, {1729}, {1729}, {0}, {1729}, {1729},
                {1729}, null, {1730}, null, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729},
                {1729, 1723}, null, {1729}, {1729}, {1729}, null, {1729, 1723}, null, {1729}, {1729}, {1729}, {1729},
                {1729}, null, {1729}, null, {1729}, {1729}};
        // Keeps the same 41-entry length and the same null positions as messageButtons, so both
        // tables can be read with an index from errorMessages.
        messageAltButtons = new short[][]{null, null, {1730}, {1730}, {1730}, {0}, {1730}, {1730}, {0}, {1730}, {1730},
                {1730}, null, {1730}, null, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729},
                {1729, 1723}, null, {1729}, {1729}, {1729}, null, {1729, 1723}, null, {1729}, {1729}, {1729}, {1729},
                {1729}, null, {1729}, null, {1729}, {1729}};
        // Both start at -1. reset() sets pendingAction back to -1 but leaves actionArg as it is.
        pendingAction = -1;
        actionArg = -1;
        // currentCityName starts as "" rather than null, so drawing or comparing it before a city
        // is chosen cannot throw.
        currentCityName = "";
        currentStage = 0;
        // These are RGB ints: 0x808080 for the first two, then 0xFF0000, 0xFFFF00 and 0x00FF00.
        // Index i gives the color for statusLabels[i].
        serverStatusColors = new int[]{8421504, 8421504, 16711680, 16776960, 65280};
        // Five labels, the same count as serverStatusColors, so any status index from 0 to 4 is
        // valid in both arrays.
        statusLabels = new String[]{"[\u5173\u95ed]", "[\u7ef4\u62a4]", "[\u7206\u6ee1]", "[\u7e41\u5fd9]",
                "[\u826f\u597d]"};
        // Both server strings start empty rather than null.
        serverListText = "";
        serverName = "";
    }

    /**
     * Runs in a fixed order: layout first, then the account load, then the two resets. Only
     * pendingAction and backgroundDrawn are cleared here. Selections, inputs, settings and the
     * server and role data keep their values.
     */
    public static void reset() {
        layoutScreen();
        loadAccount();
        // Returns to the same -1 that the static initializer sets, so a pending action from before
        // the reset is dropped.
        pendingAction = -1;
        // Setting this false makes the next paint treat the background as not yet drawn.
        backgroundDrawn = false;
    }

}
