/*
 * Holds a login screen's state and layout values as static fields; its methods follow. The final
 * sizes are read once at class initialization from Screen, Painter and Canvas2. Several mutable
 * fields repeat those same sources, and refreshRate, buttonWidth and panelWidth are derived from
 * cellWidth in declaration order.
 */
package unnamed;

public final class LoginScreen
{
	/**
	 * The declaration has no initializer, so this stays null until something assigns it, and any
	 * reader must allocate it or check for null before indexing its three levels.
	 */
	/**
	 * Two tile groups for role creation. The lengths of tileGrid[0] and tileGrid[1] give the group
	 * sizes, and tileGrid[0][0][1] is read as the top y of the tappable grid.
	 */
	/**
	 * Indexed as [group][item][x or y]: groups 0 and 1 are the two icon rows, group 2 is the wide
	 * field and groups 3 and 4 are the two stacked buttons; itemSizes has the same shape with
	 * width and height.
	 */
	/**
	 * Indexed [group][item][x or y]: groups 0 and 1 are the two icon columns, group 2 the text
	 * field, groups 3 and 4 the two bars.
	 */
	private static short[][][] tileGrid; 
	/**
	 * Chooses the branch update runs each frame. Values handled include 0 login form, 4
	 * registration, 8 account menu, 9 binding, 10 password change, 20 help text, 30 role creation,
	 * 32 country choice, 38 game options, 46 registration result, 48 homepage confirm and 50
	 * bulletin list.
	 */
	/** 当前屏幕状态 */
	/**
	 * Page marker set by the layout and open methods (10, 20, 32); nothing in this class reads it
	 * back.
	 */
	/**
	 * Numeric screen selector: showGameOptions sets it to 38, and the resource flow sets it to 28
	 * when it finishes or is abandoned.
	 */
	/**
	 * Screen id for the outer login flow; openScreen sets it to 58 and a successful registration
	 * sets it to 46.
	 */
	/**
	 * Step code written by this class: 28 when the window is built, 50 when the first bottom button
	 * is confirmed, 53 when the update menu is shown, and 40 once the resource check starts.
	 */
	private static int screenState; 
	
	/** 屏幕与布局尺寸常量 */
	/**
	 * These four finals are captured once when the class initializes, so later screen-size changes
	 * are not reflected in them.
	 */
	private static final int screenWidth = DeviceInfo.getWidth();
	private static final int screenHeight = DeviceInfo.getHeight();
	private static final int inputHeight = TipPanel.scale(1); 
	private static final int borderSize = TipPanel.scale(2);
	private static final int buttonHeight = TipPanel.scale(8); 
	private static final int fontHeight = Canvas2.getFontHeight(); 
	private static boolean bindPromptShown;

	/**
	 * cellWidth is the width used to centre the join button in openCountryDetail.
	 */
	private static int cellWidth = DeviceInfo.getWidth();
	private static int cellHeight = DeviceInfo.getHeight();
	/**
	 * Font height, used as the height of one text line when the transfer list is laid out and its
	 * row text is centred.
	 */
	private static int channelId = Canvas2.getFontHeight();
	/**
	 * Integer division: a cellWidth of 480 gives 5 * 480 / 240 = 10, and any width below 48 gives
	 * 0.
	 */
	/**
	 * Static fields initialise in textual order, so this must stay above buttonWidth; integer
	 * division means a cellWidth of 240 gives 5 and buttonWidth 40 + 2 * 5 = 50.
	 */
	private static int refreshRate = 5 * LoginScreen.cellWidth / 240;
	/**
	 * With refreshRate 10 this is 60 and panelWidth below is 80; with refreshRate 0 they stay at
	 * 40 and 60.
	 */
	private static int buttonWidth = 40 + 2 * LoginScreen.refreshRate;
	/**
	 * Passed to createButton for the account button and used as that button's horizontal span when
	 * drawLoginScreen centres its icon and counter.
	 */
	private static int panelWidth = 60 + 2 * LoginScreen.refreshRate;
	/**
	 * Used for the vertical placement of return buttons and for the space kept below the detail
	 * and activity lists.
	 */
	/**
	 * Vertical extent used to centre the account button's icon and digit glyphs.
	 */
	private static int buttonHeight2 = TipPanel.scale(8);
	/** 主菜单当前选中项 */
	private static int selectedIndex;
	private static int textHeight = Canvas2.getFontHeight(); 
	private static int frameCount;
	private static int menuIndex;
	private static int panelWidth2;
	/** 面板高度 */
	private static int panelHeight;
	/** 背景图是否已经绘制过 */
	private static boolean backgroundDrawn = false;
	private static short[] buttonIds = {1755, 1762, 1760};
	private static short[] buttonIconIds = {1687, 1688, 1689, 3080, 1690, 1717};
	/**
	 * Six entries, the same count as buttonIconIds.
	 */
	private static String[] menuLabels = {"注册账号", "游戏设置", "账号管理", "一键注册", "游戏帮助", "访问官网"};
	
	private static int countdownTimer;	
	private static int rowHeight; 
	private static int columnWidth; 
	private static int hoverIndex;
	private static int focusIndex;
	private static int hintHeight; 
	private static int rowGap;
	/**
	 * The only public field, so other classes can read or change it directly; it starts empty
	 * rather than null.
	 */
	/** 底部状态栏消息 */
	// login name
	/** 账号 */
	public static String statusText = "";
	/**
	 * Text last taken from the "passWord" editor. An empty editor result leaves the old value in
	 * place.
	 */
	/** 密码 */
	private static String password = "";
	private static String errorText = "";
	/**
	 * Flipped by login menu item 2.
	 */
	private static boolean autoConnect = true; 
	/**
	 * Menu key for the login form. The selected index of this menu becomes loginMode.
	 */
	private static String currentMenu = "mainMenu";
	private static int loginMode;


		private static String[] buttonIds2 = {"i1", "i2", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9"};
		private static boolean visible = true;
		/**
		 * -1 matches none of the mode bytes declared below.
		 */
		private static byte pendingAction = -1;
		private static byte modeIdle = 0; 
		private static byte gameMode = 1; 
		private static byte listMode = 6; 
		/** 游戏登录是否已完成，读取后清除 */
		private static boolean dirty;
		private static final short[] menuCodes = { 1751, 1743, 1744, 1746 };
		private static final short[] checkIds = { 1769, 1762 };
		private static int registFocus;
		private static int inputWidth;
		private static int columnCount;
		private static int agreeWidth;
		private static int buttonRowHeight;
		private static int leftLabelWidth;
		private static int cursorX;
		private static int cursorY;
		private static int focusIndex2;
		private static int dialogY;
		private static String registListKey = "registList";
		private static String registCmd = "registCmd";
	    /**
	     * Four slots, each starting as an empty string rather than null.
	     */
	    /**
	     * Index 0 account, 1 password, 2 password confirmation, 3 phone. Action 2 logs in with slots 0
	     * and 1, and action 39 with choice 2 registers with slots 0 to 2.
	     */
	    // regist param
	    /** 注册页输入内容：账号、密码、确认密码 */
	    /**
	     * Index 1 is the fallback password when a registration reply carries no third field.
	     */
	    private static String[] pendingArgs = new String[] { "", "", "", "" };	
		/**
		 * Flipped by registration menu item 5.
		 */
		/** 用户协议是否同意 */
		private static boolean agreeTreaty = true;
		private static byte modeC = 2;
		/**
		 * -100 lies outside the 1 to 2 range of modeA and modeC.
		 */
		private static byte modeNone = -100;
		// 游戏名称
		private static String gameTitle = "《帝王.三国》";

		

/*
 * Holds the game's player rules as five static string segments, built once during class
 * initialization by splicing the game title into fixed rule wording, alongside an unset
 * three-dimensional short array; nothing here runs per call, so all the work happens when the
 * class first loads.
 */

/**
 * Static fields initialize in textual order, so gameTitle must stay declared above ruleTexts;
 * moved below, each concatenation would read null and the rules would contain the word "null"
 * wherever the title belongs. Because gameTitle is not final and the segments are built only once,
 * reassigning it later leaves ruleTexts unchanged. The segments split the rules as follows: the
 * first holds sections one to three, the second section four items 1 to 4, the third the twelve
 * banned-content clauses plus item 5, the fourth section five, and the fifth sections six to
 * eight. Each segment ends with a newline.
 */


    // 玩家规则条文，分段存放
    private static String[] ruleTexts =  {

            "一、账号管理规则：\n" +
                    "1、玩家游戏中使用的君主名、封地名、军团名、将领名等自定义命名均不得使用违反国家法规或带侮辱性的词语；" +
                    "\n" +
                    "2、所有注册账号只可用于玩家进行正常的游戏，用户不得对游戏进行恶意攻击或破坏，" + gameTitle + "官方有权对任何不符合游戏规则的账号进行封号和删除；\n" +

                    "二、游戏漏洞规则：\n" +
                    "1、" + gameTitle + "官方鼓励玩家报告游戏中出现的问题和漏洞，一经证实将有机会获得官方的奖励；\n" +
                    "2、所有利用游戏中的漏洞进行非法牟利或恶意攻击的行为被严格禁止，一经发现，账号将被处以回档、封号、删号等处罚；\n" +
                    "3、对于可能导致严重影响游戏平衡性的重大问题，"+gameTitle + "官方有权进行修正，回档或停止服务器运行；\n" +

                    "三、游戏辅助工具规则：\n" +
                    "1、本游戏禁止采用非官方提供的游戏辅助工具，由此带来的任何后果由玩家自己负责；\n" +
                    "2、"+gameTitle + "官方保留对采用游戏辅助工具进行游戏的账号的处置权；\n",

            "四、游戏行为准则：\n" +
                    "1、同意并按照" + gameTitle +"官方不定时发布、变更和修改的本玩家规则及其他规则，接受并使用我们的产品和服务，玩家不得通过不正当的手段或其他不公平的手段使用我们的产品和服务，或参与我们活动；\n" +
                    "2、玩家不得干扰官方正常得提供产品和服务，包括但不限于：\n" +
                    "（1）攻击、侵入官方网站、游戏、论坛服务器或使服务器过载；\n" +
                    "（2）破解、修改官方提供的游戏程序；\n" +
                    "（3）攻击、侵入官方的游戏服务器或游戏服务器端程序或使游戏服务器过载；\n" +
                    "（4）制作、发布、传播任何形式的妨碍游戏公平性的辅助工具或程序（外挂）；\n" +
                    "（5）利用程序的漏洞和错误（BUG）破坏游戏的正常或传播该漏洞或者错误（BUG）；\n" +
                    "（6）使用不合理的行为干扰或阻碍他人使用我们所提供的产品和服务。\n" +
                    "3、玩家必须保管好自己的账号和密码，由于玩家个人的原因导致账号和密码泄露而造成的后果均将由该玩家自行承担；\n" +
                    "4、玩家需对自己账号中的所有活动和时间负责。须遵守有关互联网信息发布的有关法律、法规及通常适用的互联网一般道德和利益的规范，玩家将自行承担其所发布的信息内容的责任。特别的，玩家不得发布下列内容：\n",

            "(1) 反对宪法所确定的基本原则的；\n" +
                    " (2) 危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；\n" +
                    " (3) 损害国家荣誉和利益的；\n" +
                    " (4) 煽动民族仇恨、民族歧视，破坏民族团结的； \n" +
                    "(5) 破坏国家宗教政策，宣扬邪教和封建迷信的； \n" +
                    "(6) 散布谣言，扰乱社会秩序，破坏社会稳定的； \n" +
                    "(7) 散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的； \n" +
                    "(8) 侮辱或者诽谤他人，侵害他人合法权益的； \n" +
                    "(9) 含有法律、行政法规禁止的其他内容的信息。 \n" +
                    "(10) 侵犯任何第三者运营团队的知识产权，版权或公众/私人习惯的。\n" +
                    "(11) 违反任何人文道德、风俗习惯的。\n" +
                    "(12) 任何形式的未经"+gameTitle+"允许的广告都是不允许的。\n" +
                    "5、玩家的游戏账号、游戏角色，以及与官方产品相关的论坛昵称不得包含本规则第四条第5款所禁止发布的内容。\n",


            "五、惩罚规则：\n" +
                    "a、警告：即对违规玩家进行警告。\n" +
                    "b、禁言：即禁止违规玩家发言的权利；\n" +
                    "c、剥夺：即剥夺违规玩家的所有非法所得；\n" +
                    "d、削弱：即削弱违规玩家的包括生产和战争在内的能力；\n" +
                    "e、封号：即封闭违规玩家的账号；\n" +
                    "f、删号：即删除违规玩家的账号；\n" +
                    "g、玩家对惩罚如有解释或意见，可以在游戏内给客服发邮件进行说明。\n",

            "六、服务中断、停止和变更的说明\n" +
                    "发生下列情形之一时，官方有权中断、停止或变更其所提供的服务，对于因此而产生的困扰、不便或损失，官方不承担任何责任；\n" +
                    "1、定期检查或施工，软硬件更新等，即暂停服务，官方将尽快完成维修、维护工作。\n" +
                    "2、服务器遭到任何形式的破坏，无法正常运作。\n" +
                    "3、网络线路或其他导致玩家通过Internet连接到游戏服务器的动作发生滞碍等情形。\n" +
                    "4、自然灾害等不可抗力的因素。\n" +
                    "5、在紧急情况之下为维护国家安全或其他会危及第三者人身安全时。\n" +
                    "6、发生突发性软硬件设备与电子通信设备故障时。\n" +

                    "七、知识产权 \n" +
                    "官方所提供的产品和服务仅供玩家个人及非商业目的使用。与产品和服务有关的全部信息、资料、技术（包括相关的软件）的着作权、专利权、商标、商业秘密、其他知识产权、所有权或其他权利，均为官方或其权利人的合法授权，不得对任何该信息、资料、软件和服务进行修改、拷贝、散步、传送、展示、执行、复制、发型、授权、制作衍生着作、转移或销售。如果玩家未遵守本条款的上述规定，官方可立即终止向其提供产品和服务，玩家同时必须销毁任何获得的上述信息、资料、软件或产品。\n" +
                    "八、游戏规则的解释、更改和添加本规则的解释、效力及适用以中华人民共和国法律为依据。如果本协议的任何内容与法律相抵触，应以法律为准。在此前提下，"+gameTitle+"官方保留解释、更改和添加游戏规则的权利，规则解释、更改和添加自公布之时起生效。请玩家时刻注意本规则。\n"
    };



/*
 * Holds the static state and text of the login-side screens: game settings, the account menu,
 * account binding, password change, help pages, activity details, the server list and role
 * selection. Every field is static, so all of these screens share one copy of the state for the
 * whole program. Many fields are parallel arrays that are read with one shared index, so their
 * lengths have to stay equal. The static initializer fills the prompt tables and the starting
 * values. reset() re-lays out the screen, then loads the account, then clears the pending action
 * and the background flag.
 */

/**
 * 登录、游戏设置、账号绑定、修改密码与帮助等界面的状态和文字。
 */

    /** 协议当前页 */
    private static byte sendFlag = 0;
    /**
     * Reused in state 46 as the focus: 0 while the scroll text has focus, 1 once the menu has it.
     */
    /**
     * Chooses which agreement widget gets input mode 3: 0 gives it to the scrolling text, 1 to the
     * button row.
     */
    private static byte netMode;
    /** 当前登录的账号名 */
    private static String accountName = "";
    /** 账号密码 */
    private static String accountPassword;
    private static String accountName2;
    /** 设置菜单焦点：0 为列表，1 为按钮 */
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
    /**
     * Button keys inside the bind layout: entries 0 to 2 are input fields, 3 and 4 are buttons;
     * entry 4's y anchors the note text.
     */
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
    private static String[] stateHelpInfo;
    private static String helpOpListKey;
    private static int helpOpList;
    private static int currentMenuIndex;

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
    private static int selectedRow;
    private static int rowCount;
    private static int firstVisibleRow;
    private static int visibleRowCount;
    private static int listTop;
    private static short[] rowTextIds;
    private static short menuCode;
    private static short backMenuCode;
    private static byte infoType;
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
    private static String detailListKey;
    /**
     * Focus on the bulletin screen: 0 the list, 1 previous page, 2 page entry, 3 next page, 4
     * return.
     */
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

    private static String[] errorMessages;
    private static byte[] messageBusyFlags;
    private static short[][] messageButtons;
    private static short[][] messageAltButtons;
    /**
     * The screen to return to for states 8, 20, 36, 48 and 55: 0 when opened from the login form,
     * 38 from game options. It also picks what action 39 does: 0 log in, 1 guest account, 2
     * registration.
     */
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
    private static int[] serverStatusColors;
    static String[] statusLabels;
    private static String serverListText;
    private static byte serverListMode;
    private static String serverName;
    private static int serverId;
    /**
     * Per-server parallel arrays. One index selects the address, port, title, description, host,
     * state and role text of a single server.
     */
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
        // The five entries match the five slots in tileGrid and itemSizes.
        helpTabLabels = new String[]{"1", "2", "3", "4", "5"};
        helpMenu = "helpOpList";
        currentMenuIndex = 0;
        // These two arrays have the same length, four each.
        helpIconCodes = new short[]{128, 129, 130, 131};
        helpItemCodes = new short[]{132, 717, 718, 719};
        helpPageIndex = 0;
        helpSubText = "";
        // Only the outer arrays are created here. Reading tileGrid[i][j] before slot i has been
        // assigned throws NullPointerException.
        tileGrid = new short[5][][];
        itemSizes = new short[5][][];
        scrollOffset = 0;
        mapIconCode = 1657;
        // Sets the same -1 start value as the field's comment describes.
        selectedSlot = -1;
        // Written out here even though it has no field initializer, so the starting value appears
        // in one place.
        lastUpdateTime = -1L;
        activityInfo = "activity";
        activityDetailKey = "activityDetail";
        activityDetailText = "";
        // Marks that no account has been loaded yet.
        accountLoaded = false;
        // Holds 41 prompts. A prompt's index is also its index into detailFlags,
        // detailLines and detailColors, so a new prompt needs a matching entry in all four
        // arrays at the same position.
        dialogMessages = new String[]{"\u8d26\u53f7\u6ce8\u518c\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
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
        detailFlags = new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0,
                0, 1, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0};
        // The null entries are exactly the indices that detailFlags marks with 1, so a
        // waiting prompt has no buttons. Entries 5 and 8 hold the single code 0. Entries 23 and 29
        // hold two codes, 1729 and 1723, and every other entry holds one.
        detailLines = new short[][]{null, null, {1729}, {1729}, {1729}, {0}, {1729}, {1729}, {0}, {1729}, {1729},
                {1729}, null, {1730}, null, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729},
                {1729, 1723}, null, {1729}, {1729}, {1729}, null, {1729, 1723}, null, {1729}, {1729}, {1729}, {1729},
                {1729}, null, {1729}, null, {1729}, {1729}};
        // Keeps the same 41-entry length and the same null positions as detailLines, so both
        // tables can be read with an index from dialogMessages.
        detailColors = new short[][]{null, null, {1730}, {1730}, {1730}, {0}, {1730}, {1730}, {0}, {1730}, {1730},
                {1730}, null, {1730}, null, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729}, {1729},
                {1729, 1723}, null, {1729}, {1729}, {1729}, null, {1729, 1723}, null, {1729}, {1729}, {1729}, {1729},
                {1729}, null, {1729}, null, {1729}, {1729}};
        // Both start at -1. reset() sets pendingAction2 back to -1 but leaves actionArg as it is.
        pendingAction2 = -1;
        actionArg = -1;
        // currentCityName starts as "" rather than null, so drawing or comparing it before a city
        // is chosen cannot throw.
        currentCityName = "";
        currentStage = 0;
        // These are RGB ints: 0x808080 for the first two, then 0xFF0000, 0xFFFF00 and 0x00FF00.
        // Index i gives the color for DRA_LOGINFLAG[i].
        BDRGBCOLOR = new int[]{8421504, 8421504, 16711680, 16776960, 65280};
        // Five labels, the same count as BDRGBCOLOR, so any status index from 0 to 4 is
        // valid in both arrays.
        DRA_LOGINFLAG = new String[]{"[\u5173\u95ed]", "[\u7ef4\u62a4]", "[\u7206\u6ee1]", "[\u7e41\u5fd9]",
                "[\u826f\u597d]"};
        // The bind text and the password-retrieval address start empty rather than null.
        bindToken = "";
        lookupInfo = "";
    }

    /**
     * Runs in a fixed order: layout first, then the account load, then the two resets. Only
     * pendingAction2 and backgroundDrawn are cleared here. Selections, inputs, settings and the
     * server and role data keep their values.
     */
    public static void reset() {
        layoutScreen();
        loadAccount();
        // Returns to the same -1 that the static initializer sets, so a pending action from before
        // the reset is dropped.
        pendingAction2 = -1;
        // Setting this false makes the next paint treat the background as not yet drawn.
        backgroundDrawn = false;
    }


/*
 * Runs a multi-screen front end as a per-frame state machine, with screens for login,
 * registration, role creation, country choice, account binding, password change and retrieval, a
 * game-options menu, a paged bulletin board and several confirm dialogs. update reads screenState,
 * runs exactly one branch and returns. Almost all state sits in static fields shared across
 * branches, so one branch often sets a field such as actionArg or bindStatus that a later branch
 * reads to know which screen to go back to. A pending progress action (pendingAction2 >= 0) or an
 * open dialog uses up the whole frame before any screen branch runs. Network traffic goes out
 * through NetSender.send, with packets built in DataStore under a temporary key, or through
 * HttpClient requests whose query values are percent-encoded.
 */

    private static final int bottomPadding = TipPanel.scale(8);
    /**
     * While true, an open dialog's choice 0 starts sendBindRequest, and choice 1 drops the query
     * and closes the dialog.
     */
    /**
     * Set once onLoginResult has opened the modal dialog shown for an empty third field of the
     * first reply line.
     */
    private static boolean bindQueryPending;

    private static boolean listEnabled = true;
    /**
     * True while a confirm dialog opened from state 9 or state 34 waits for a choice. While it is
     * set, those states only poll the dialog.
     */
    private static boolean accountBindFlag;
    private static String bindPhone;
    /**
     * Raw typed values of the bind form; the password is never drawn as typed, only masked.
     */
    private static String bindAccount = "";
    private static String bindPassword = "";
    private static String bindTelNum = "";
    /**
     * Menu key shared by states 9 and 34, so bindInputState holds the selected index of whichever
     * of those menus is active.
     */
    private static String bindActionKey = "binding";
    /**
     * Index 0 to 2 of the bind field that has focus; the matching field is drawn with its focused
     * flag set.
     */
    private static int bindInputState;
    /**
     * Focused edit row (0 to 3) of the edit form; layoutAlterButtons resets it to 0.
     */
    private static int alterStep;
    private static String alterAccount = "";
    private static String alterValue1 = "";
    private static String alterValue2 = "";
    private static String alterValue3 = "";
    private static String alterKey = "alterPW";
    /**
     * Help page number, kept between 0 and 4 by the previous and next items of state 21.
     */
    private static short helpIndex = -1;
    /** 帮助页操作菜单 key */
    private static String helpMenu;
    private static int helpOpIndex;
    /**
     * Cursor in role creation. 0 up to g0+g1-1 covers the tiles of both groups (g0 and g1 being
     * the lengths of tileGrid[0] and tileGrid[1]), g0+g1 is the name field, g0+g1+1 is submit and
     * g0+g1+2 is the country step. Adding 100 marks a value as a selection.
     */
    private static int cursorRow;
    private static short selectedGroup;
    private static String helpSubText;
    private static short[][][] itemSizes;
    private static int highlightHeight;
    private static int colWidth;
    private static int visibleCount;
    /**
     * Index over both groups combined, not within one group, so it also indexes the eight-entry
     * avatarIds array used when the world is entered. -1 is treated as no choice made.
     */
    /**
     * Flat index over both columns: column 1 numbering starts at tileGrid[0].length.
     */
    /**
     * Starts at -1, so at first no row index from 0 to rowCount - 1 matches it.
     */
    private static int selectedSlot;
    private static int gridOffsetX;
    private static int firstColX;
    private static int rightEdge;
    private static int middleY;
    /**
     * Sub-mode of state 32: 0 list and buttons, 2 confirming a country, 4 help text.
     */
    private static byte countryMode;
    /**
     * Page 0 or 1 of the country list, and the first index into charIdTable.
     */
    private static short countryIndex;
    /**
     * Focus in state 32: 1 means the chooseCountry menu buttons, 0 means the country list.
     */
    private static byte buildingType;
    /**
     * Holds the chosen country id between its confirmation in state 32 and action 23, which sends
     * it as a long.
     */
    /**
     * Starts at -1L, a value no System.currentTimeMillis() result takes, so no update time has
     * been recorded yet.
     */
    private static long lastUpdateTime;
    private static long[][] countryIds;
    /** 活动列表命令 key */
    private static String activityInfo;
    private static short[] returnButtonBounds;
    private static int[] prevButtonBounds;
    private static int[] nextButtonBounds;
    private static int[] pageButtonBounds;
    private static int bulletinIndex;
    private static int chatIndex;
    /**
     * Loading flag of the bulletin screen. While it is true, a loading indicator is drawn and page
     * changes are refused.
     */
    private static boolean chatEnabled;
    /** 活动详情命令 key */
    private static String activityDetailKey;
    /**
     * Focus in state 52: 0 the scroll text, 1 the menu.
     */
    private static int activityDetailIndex;
    /**
     * True while the quit confirmation from the game-options menu is open.
     */
    private static boolean friendEnabled;
    /**
     * Messages stored by action number. Action 38 writes its connection result here.
     */
    /** 提示文字（进度、成功与错误提示） */
    private static String[] dialogMessages;
    /**
     * -1 when idle. Otherwise the number of the action whose progress update polls before any
     * screen is handled.
     */
    private static int pendingAction2;
    private static String[] promptTexts;
    /**
     * This array and the [tab][row] arrays below are parallel. Row 0 of tab 0 also supplies the
     * recent-login entry.
     */
    /**
     * Tables indexed [category][server in that category], filled in reply order by onLoginResult.
     */
    static String[][] serverKeys;
    static String[][] cellText;
    private static String bindToken;
    /**
     * Screen restored when the state 59 text panel closes.
     */
    private static byte bindStatus;
    private static String lookupInfo;
    private static String[] bulletinIds;
    private static String[] bulletinTitles;
    private static String[] bulletinContents;
    /**
     * Page count of the bulletin list. Typed page numbers above it are refused.
     */
    private static int bonusA;
    /**
     * Current bulletin page, 1-based. Previous only moves while it is above 1, next only while it
     * is below bonusA.
     */
    private static int bonusC;
    /**
     * Copied into chatIndex whenever the bulletin list is not waiting for its first load.
     */
    private static int bonusB;

    /**
     * Called once per frame. Every branch ends in a return, so a pending action, an open dialog or
     * one screen state handles the frame, never more than one.
     */
    public static void update() {
        // Panel 36 is left over the login screen once the map is laid out by centerCamera (after
        // the opening cartoon): the map is shown.
        if (pendingAction2 == 36) {
            pendingAction2 = -1;
            CityMapScreen.open();
            return;
        }
        if (pendingAction2 >= 0) {
            int result;
            // A negative poll result is moved up by 100, so -100 becomes 0, the value actions 23
            // and 29 require. -50 becomes 50, which fails those checks, and the action is dropped
            // at the "!= 39" test.
            if ((result = TipPanel.pollProgress()) < 0) {
                result += 100;
                // For actions 0, 1, 12, 14, 24 and 28 a negative result does nothing, so
                // pendingAction2 keeps its value and is polled again next frame.
                if (pendingAction2 != 0 && pendingAction2 != 1 && pendingAction2 != 12 && pendingAction2 != 14
                        && pendingAction2 != 24 && pendingAction2 != 28) {
                    // Action 2 shows panel 1 and sends the account and password from pendingArgs.
                    // pendingAction2 is not reset here.
                    if (pendingAction2 == 2) {
                        drawDetailPanel(1);
                        NetSender.send((short) 4096, DataReader.encode(pendingArgs[0], pendingArgs[1]));
                        DeviceInfo.log("发起登录：name=" + pendingArgs[0]);
                        return;
                    }
                    if (pendingAction2 == 18) {
                        pendingAction2 = -1;
                        // If the world is ready, the login resources are released and the world is
                        // entered with the typed name and the avatar chosen by selectedSlot.
                        // Otherwise the country page opens.
                        if (GameConfig.isSoundEnabled()) {
                            GameConfig.soundEnabled = false;
                            GameState.prepare(4);
                            Background.release("loginBakImage");
                            Background.release(GameScreen.message);
                            Background.clearCache();
                            Background.clearFrames();
                            CartonScene.start(2);
                            // Eight entries, so selectedSlot must be in 0..7 when this runs.
                            short[] avatarIds = new short[]{128, 129, 130, 131, 132, 717, 718, 719};
                            GameConfig.setPlayerInfo(helpSubText, avatarIds[selectedSlot]);
                            return;
                        }
                        openCountryPage();
                        return;
                    }
                    // Sends the country id kept in lastUpdateTime as a single long and moves on to
                    // panel 24.
                    if (pendingAction2 == 23 && result == 0) {
                        long countryId = lastUpdateTime;
                        DataReader.create("data");
                        DataReader.writeLong("data", countryId);
                        byte[] packet = DataReader.toBytes("data");
                        DataReader.remove("data");
                        NetSender.send((short) 4107, packet);
                        drawDetailPanel(24);
                        return;
                    }
                    if (pendingAction2 == 29 && result == 0) {
                        pendingAction2 = -1;
                        requestClientUpdate();
                        return;
                    }
                    // Any other action with a negative result is simply cleared. Only 39 goes on
                    // to the follow-up chosen by actionArg.
                    if (pendingAction2 != 39) {
                        pendingAction2 = -1;
                        return;
                    }
                    // actionArg is read before pendingAction2 is cleared. The login item sets it
                    // to 0 and the guest item to 1 just before they call drawDetailPanel(38).
                    int choice = actionArg;
                    pendingAction2 = -1;
                    if (choice == 0) {
                        doLogin();
                    } else if (choice == 1) {
                        // The wait allows 30000 per configured server: 3 servers give 90000.
                        sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                        TipPanel.showWaiting("游客帐号生成中....");
                        TipPanel.setWaitTimeout(ServerConfig.serverUrls.length * 30000);
                    } else if (choice == 2) {
                        // Registration passes an empty string where the guest path passes null,
                        // with mode 0 instead of 1.
                        sendRegisterRequest(pendingArgs[0], pendingArgs[1], pendingArgs[2], "", 0);
                        TipPanel.showWaiting("注册中...\n账号:" + pendingArgs[0] + "\n" + "密码:" + pendingArgs[1]);
                        // One extra server's worth of wait: 3 servers give (3+1)*30000 = 120000.
                        TipPanel.setWaitTimeout((ServerConfig.serverUrls.length + 1) * 30000);
                    }
                }
            } else if (result == 200) {
                // A poll result of 200 swaps the action for a follow-up panel: 0 to 6, 1 to 7, 14
                // to 17, 28 to 37, anything else to 35.
                if (pendingAction2 == 0) {
                    drawDetailPanel(6);
                } else if (pendingAction2 == 1) {
                    drawDetailPanel(7);
                } else if (pendingAction2 == 14) {
                    drawDetailPanel(17);
                } else if (pendingAction2 == 28) {
                    drawDetailPanel(37);
                } else {
                    drawDetailPanel(35);
                }
            } else if (pendingAction2 == 38) {
                // Applies the proxy address and reports one of three outcomes: -1 failed and falls
                // back to direct, 0 proxy, anything else direct.
                int mode = NetSender.applyConnection(ServerConfig.getProxyAddress());
                drawDetailPanel(39);
                String message;
                if (mode == -1) {
                    message = "配置失败，默认使用连接方式：直连！";
                } else if (mode == 0) {
                    message = "配置成功，连接方式：代理！";
                } else {
                    message = "配置成功，连接方式：直连！";
                }

                // The message goes to the index pendingAction2 holds after drawDetailPanel(39) has
                // run.
                dialogMessages[pendingAction2] = message;
            }
            return;
        }

        // An open dialog blocks every screen. Choice 0 accepts, 1 declines, and any other value
        // returns so the dialog is polled again next frame.
        if (TipPanel.isDialogShown()) {
            if (bindQueryPending) {
                int choice;
                if ((choice = TipPanel.getDialogChoice()) != 0) {
                    if (choice == 1) {
                        bindQueryPending = false;
                        TipPanel.setDialogShown(false);
                    }
                    return;
                }
                bindQueryPending = false;
                sendBindRequest();
                TipPanel.setDialogShown(false);
                TipPanel.showWaiting("获取账号绑定信息");
            } else if (TipPanel.getDialogChoice() >= 0) {
                TipPanel.setDialogShown(false);
            }
            return;
        }

        // Login form. Editor results are copied into statusText and password before the menu is
        // updated, so an item acted on this frame sees the newest text.
        if (screenState == 0) {
            String input;
            if (!(input = InputState.getText("account")).equals("")) {
                statusText = input;
            }

            if (!(input = InputState.getText("passWord")).equals("")) {
                password = input;
            }

            // Key 262144 on its own, without 131072, moves the selection to item "b8".
            if (!InputState.isPressed(131072) && InputState.isPressed(262144)) {
                DeviceInfo.playKeySound();
                UiLayout.selectById(currentMenu, "b8");
                InputState.clear();
            }

            // Read before UiLayout.update, so the key click plays only when the previous selection was
            // the account or password field.
            byte selected = UiLayout.getSelected(currentMenu);
            // These key presses are swallowed after the optional click, so the menu never sees
            // them.
            if (InputState.isPressed(8192) || InputState.isPressed(16) || InputState.isPressed(32) || InputState.isPressed(64) || InputState.isPressed(128) || InputState.isPressed(256) || InputState.isPressed(512) || InputState.isPressed(1024)
                    || InputState.isPressed(2048) || InputState.isPressed(4096) || InputState.isPressed(16384) || InputState.isPressed(32768) || InputState.isPressed(4) || InputState.isPressed(8)) {
                if (selected == 0 || selected == 1) {
                    DeviceInfo.playKeySound();
                }

                InputState.clear();
            }

            // A state ending in "2" is treated as activation of the item selected after this
            // update.
            String state = UiLayout.update(currentMenu, 3);
            loginMode = UiLayout.getSelected(currentMenu);
            if (state != null && state.endsWith("2")) {
                if (loginMode == 0) {
                    InputState.openEditor("account", "账号", statusText, 0, 3, 16, 3, false);
                } else if (loginMode == 1) {
                    InputState.openEditor("passWord", "密码", password, 0, 6, 12, 3, true);
                } else if (loginMode == 2) {
                    autoConnect = !autoConnect;
                } else if (loginMode == 3) {
                    // With connection mode 0 the connection panel 38 comes first. Action 39 then
                    // logs in, because actionArg was set to 0.
                    if (NetSender.getConnectionMode() != 0) {
                        doLogin();
                    } else {
                        actionArg = 0;
                        drawDetailPanel(38);
                    }
                } else if (loginMode == 4) {
                    GameState.setScene(2);
                    GameScreen.enterRunning();
                } else if (loginMode == 5) {
                    initRegisterLayout();
                } else if (loginMode == 6) {
                    actionArg = 0;
                    showGameSettings();
                } else if (loginMode == 7) {
                    actionArg = 0;
                    initAccountButtons();
                } else if (loginMode == 8) {
                    // Same ordering as login: with connection mode 0, actionArg 1 makes action 39
                    // create the guest account after the connection is configured.
                    if (NetSender.getConnectionMode() == 0) {
                        actionArg = 1;
                        drawDetailPanel(38);
                    } else {
                        sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                        TipPanel.showWaiting("游客帐号生成中....");
                        // Here the server count comes from AppInfo rather than ServerConfig.
                        TipPanel.setWaitTimeout((Platform.getServers().length + 1) * 30000);
                    }
                } else if (loginMode == 9) {
                    actionArg = 0;
                    screenState = 20;
                    // Help text in state 20. actionArg 0 brings the player back to this form when
                    // it closes.
                    ScrollBar.show(mapOperationHelp);
                } else if (loginMode == 10) {
                    // Channel ids starting with "000036" get a not-available message. Others get a
                    // confirm dialog that state 48 handles.
                    if (Platform.getChannelId().startsWith("000036")) {
                        TipPanel.showMessage("功能暂未开放");
                    } else {
                        TipPanel.showConfirm("是否前往官网并退出游戏", 0);
                        screenState = 48;
                        actionArg = 0;
                    }
                }
            }

            return;
        }

        // Registration. Each editor result is stored only when it is non-empty and changed, and
        // the phone number only when it is numeric.
        if (screenState == 4) {
            String input;
            if (!(input = InputState.getText("registAccount")).equals("") && !input.equals(pendingArgs[0])) {
                pendingArgs[0] = input;
            }

            if (!(input = InputState.getText("registPassword")).equals("") && !input.equals(pendingArgs[1])) {
                pendingArgs[1] = input;
            }

            if (!(input = InputState.getText("registPasswordSure")).equals("") && !input.equals(pendingArgs[2])) {
                pendingArgs[2] = input;
            }

            // The else-if chain means the submit and back keys are only checked on frames when the
            // phone field did not change.
            if (!(input = InputState.getText("registTel")).equals("") && !input.equals(pendingArgs[3]) && DeviceInfo.isNumber(input)) {
                pendingArgs[3] = input;
            } else if (InputState.isPressed(131072)) {
                submitRegister();
                InputState.clear();
            } else if (InputState.isPressed(262144)) {
                DeviceInfo.playKeySound();
                // Key 262144 jumps to the last menu item, which activates leaveRegister.
                UiLayout.select(registListKey, UiLayout.getCount(registListKey) - 1);
                InputState.clear();
            }

            // Items 0 to 3 are the text fields. The key click on the swallowed keys below plays
            // only for them.
            registFocus = UiLayout.getSelected(registListKey);
            if (InputState.isPressed(8192) || InputState.isPressed(16) || InputState.isPressed(32) || InputState.isPressed(64) || InputState.isPressed(128) || InputState.isPressed(256) || InputState.isPressed(512) || InputState.isPressed(1024)
                    || InputState.isPressed(2048) || InputState.isPressed(4096) || InputState.isPressed(16384) || InputState.isPressed(32768)) {
                if (registFocus >= 0 && registFocus <= 3) {
                    DeviceInfo.playKeySound();
                }

                InputState.clear();
            }

            if (UiLayout.update(registListKey, 3).endsWith("2")) {
                if (registFocus == 0) {
                    InputState.openEditor("registAccount", "账号", pendingArgs[0], 0, 3, 16, 3, false);
                } else if (registFocus == 1) {
                    InputState.openEditor("registPassword", "密码", pendingArgs[1], 0, 6, 12, 3, false);
                } else if (registFocus == 2) {
                    InputState.openEditor("registPasswordSure", "确认密码", pendingArgs[2], 0, 6, 12, 3, false);
                } else if (registFocus == 3) {
                    InputState.openEditor("registTel", "手机号码", pendingArgs[3], 0, 3, 11, 1, false);
                } else if (registFocus == 4) {
                    screenState = 42;
                    // Shows the treaty. State 42 returns to state 4 once handleTreatyInput reports 0.
                    showTreaty(ruleTexts);
                } else if (registFocus == 5) {
                    agreeTreaty = !agreeTreaty;
                } else if (registFocus == 6) {
                    submitRegister();
                } else if (registFocus == 7) {
                    leaveRegister();
                }

                InputState.clear();
            }

            return;
        }

        // Role creation: pick a tile from one of two groups, type a name, then submit.
        if (screenState == 30) {
            String name;
            if (!(name = InputState.getText("registPlayername")).equals("")) {
                helpSubText = name;
            }

            // Touching the left arrow moves the cursor back but never below 0.
            if (InputState.isTouched(1, firstColX, middleY, Background.getWidth(1644, 0), Background.getHeight(1644, 0))) {
                if (cursorRow > 0) {
                    cursorRow--;
                }

                InputState.clear();
            } else if (InputState.isTouched(1, rightEdge, middleY, Background.getWidth(1644, 0), Background.getHeight(1644, 0))) {
                // Touching the right arrow moves the cursor forward, but never past the last tile
                // (g0+g1-1).
                if (cursorRow < tileGrid[0].length + tileGrid[1].length - 1) {
                    cursorRow++;
                }

                InputState.clear();
            } else if (InputState.isTouched(1, firstColX + cityCount, tileGrid[0][0][1], 3 * colWidth, 2 * highlightHeight)) {
                int column = (InputState.getPointerX() - (firstColX + cityCount)) / colWidth;
                int row = (InputState.getPointerY() - tileGrid[0][0][1]) / highlightHeight;
                // With g0 = 4, scrollOffset 1 and a tap on row 1, column 2: 4 + 2 + 1 = 7, and the
                // added 100 gives 107, which the next step treats as a selection of tile 7.
                cursorRow = (row == 1 ? tileGrid[0].length : 0) + column + scrollOffset;
                cursorRow += 100;
                InputState.clear();
            }

            // results offset by 100 mark a selection
            if ((cursorRow = TipPanel.navigateGrid(cursorRow, tileGrid, itemSizes, 0, 0, 3)) >= 100) {
                // After the 100 is taken off, a tile index below g0 sets group 1 and one below
                // g0+g1 sets group 0. Either way the cursor then jumps to the name field.
                if ((cursorRow -= 100) < tileGrid[0].length) {
                    selectedGroup = 1;
                    selectedSlot = cursorRow;
                    cursorRow = tileGrid[0].length + tileGrid[1].length;
                } else if (cursorRow < tileGrid[0].length + tileGrid[1].length) {
                    selectedGroup = 0;
                    selectedSlot = cursorRow;
                    cursorRow = tileGrid[0].length + tileGrid[1].length;
                } else if (cursorRow == tileGrid[0].length + tileGrid[1].length) {
                    InputState.openEditor("registPlayername", "名字", helpSubText, 0, 3, 10, 0, false);
                } else if (cursorRow == tileGrid[0].length + tileGrid[1].length + 1) {
                    // A name that is empty or contains a space gets panel 15. One shorter than two
                    // characters gets panel 40. Without a tile choice, panel 16 shows and the
                    // cursor returns to the first tile.
                    if (!helpSubText.equals("") && helpSubText.indexOf(" ") < 0) {
                        if (helpSubText.length() < 2) {
                            drawDetailPanel(40);
                            cursorRow = tileGrid[0].length + tileGrid[1].length;
                        } else if (selectedSlot == -1) {
                            drawDetailPanel(16);
                            cursorRow = 0;
                        } else {
                            // The group is derived again from selectedSlot, so the packet stays
                            // consistent even if the group was last set by a different selection.
                            if (selectedSlot < tileGrid[0].length) {
                                selectedGroup = 1;
                            } else if (selectedSlot < tileGrid[0].length + tileGrid[1].length) {
                                selectedGroup = 0;
                            }

                            // Packet 4102 carries the name, then the group and the combined slot,
                            // each as a single byte.
                            DataReader.create("data");
                            DataReader.writeString("data", helpSubText);
                            DataReader.writeByte("data", (byte) selectedGroup);
                            DataReader.writeByte("data", (byte) selectedSlot);
                            byte[] packet = DataReader.toBytes("data");
                            DataReader.remove("data");
                            NetSender.send((short) 4102, packet);
                            drawDetailPanel(14);
                        }
                    } else {
                        drawDetailPanel(15);
                        cursorRow = tileGrid[0].length + tileGrid[1].length;
                    }
                } else if (cursorRow == tileGrid[0].length + tileGrid[1].length + 2) {
                    openCountryDetail();
                }
            } else if (cursorRow <= -100) {
                // A value of -100 or less is turned back into a plain cursor: -103 becomes 3.
                cursorRow = -cursorRow - 100;
            }

            // Scrolling keeps the cursor's column within the visible window. With visibleCount 3,
            // column 4 gives offset 2, and any column below 3 gives offset 0.
            if (cursorRow >= 0 && cursorRow < tileGrid[0].length + tileGrid[1].length) {
                int column = cursorRow - (cursorRow >= tileGrid[0].length ? tileGrid[0].length : 0);
                if (column + 1 - visibleCount > 0) {
                    scrollOffset = column + 1 - visibleCount;
                } else {
                    scrollOffset = 0;
                }
            }

            return;
        }

        // Country choice. Focus moves between the chooseCountry menu (buildingType 1) and the
        // country list (buildingType 0). A soft key result of 2, or an activation, confirms the
        // focused item.
        if (screenState == 32) {
            if (countryMode == 0) {
                boolean confirmed = false;
                int softKey;
                if ((softKey = TipPanel.pollSoftKey()) == 0) {
                    if (InputState.isPressed(131072)) {
                        buildingType = 1;
                        DeviceInfo.playKeySound();
                        UiLayout.select("chooseCountry", 0);
                        InputState.clear();
                        return;
                    }

                    if (InputState.isPressed(262144)) {
                        buildingType = 1;
                        DeviceInfo.playKeySound();
                        UiLayout.select("chooseCountry", UiLayout.getCount("chooseCountry") - 1);
                        InputState.clear();
                        return;
                    }

                    // With the first menu button focused, a press of key 1 moves focus to the
                    // list. A held key 1 is swallowed instead.
                    if (buildingType == 1 && UiLayout.getSelected("chooseCountry") == 0) {
                        if (InputState.isPressed(1)) {
                            buildingType = 0;
                        } else if (InputState.isDown(1)) {
                            InputState.clear();
                        }
                    }

                    String state;
                    // The focused component is updated in mode 3 and the other in mode 2. A menu
                    // state ending in "1" pulls focus to the menu.
                    if ((state = UiLayout.update("chooseCountry", buildingType == 1 ? 3 : 2)).endsWith("2")) {
                        confirmed = true;
                        InputState.clear();
                    } else if (state.endsWith("1")) {
                        buildingType = 1;
                        return;
                    }

                    int listResult = SelectList.update("chooseCountry", buildingType == 0 ? 3 : 2);
                    // On the list, a result equal to the count (one past the last row) moves focus
                    // to the menu, -100 or less pulls focus to the list, and 10000 or more
                    // confirms the row. An empty list is ignored while it has focus.
                    if (SelectList.getCount("chooseCountry") > 0 || buildingType != 0) {
                        if (listResult == SelectList.getCount("chooseCountry") && buildingType == 0) {
                            buildingType = 1;
                            InputState.clear();
                        } else if (listResult <= -100) {
                            buildingType = 0;
                        } else if (listResult >= 10000) {
                            confirmed = true;
                            buildingType = 0;
                        }
                    }
                }

                if (softKey == 2 || confirmed) {
                    if (buildingType == 0) {
                        NationPanel.setStyle(0);
                        // Shows the selected country from the current page, then panel 30.
                        NationPanel.showCountry(charIdTable[countryIndex][SelectList.getSelected("chooseCountry")], null, 1);
                        drawDetailPanel(30);
                    } else if (buildingType == 1) {
                        byte option;
                        // Button 0 switches between pages 0 and 1 and records the switch. Button 1
                        // shows help text, and button 2 goes to openCountryDetail.
                        if ((option = UiLayout.getSelected("chooseCountry")) == 0) {
                            if (countryIndex == 0) {
                                setupCountryPage((short) 1);
                                DeviceInfo.record("countrylist_change", 3137, 3137);
                            } else if (countryIndex == 1) {
                                setupCountryPage((short) 0);
                                DeviceInfo.record("countrylist_change", 3138, 3138);
                            }
                        } else if (option == 1) {
                            countryMode = 4;
                            ScrollBar.show("1.城池数:国家拥有的城池数越多,国家实力越强.\n2.国家区别:不同的国家有不同的名将会帮你守城,国家分布在世界各地.\n3.更多说明:等你强大了,可以建立自己的国家.");
                        } else if (option == 2) {
                            openCountryDetail();
                        }
                    }
                }
            } else if (countryMode == 2) {
                int answer;
                // pollCountryDetailChoice returning 0 goes back to page 0. Returning 1 keeps the
                // chosen id for action 23.
                if ((answer = pollCountryDetailChoice()) == 0) {
                    setupCountryPage((short) 0);
                } else if (answer == 1) {
                    lastUpdateTime = charIdTable[countryIndex][SelectList.getSelected("chooseCountry")];
                    drawDetailPanel(23);
                }
            } else if (countryMode == 4) {
                if (ScrollBar.update() == 0) {
                    countryMode = 0;
                }
            }

            return;
        }

        // Account menu. Item 3 returns to the screen stored in actionArg.
        if (screenState == 8) {
            if (InputState.isPressed(262144)) {
                DeviceInfo.playKeySound();
                UiLayout.select(accountMenuKey, UiLayout.getCount(accountMenuKey) - 1);
                InputState.clear();
            }

            if (UiLayout.update(accountMenuKey, 3).endsWith("2")) {
                byte option;
                if ((option = UiLayout.getSelected(accountMenuKey)) == 0) {
                    // The binding text is requested only once. After that, bindToken is shown
                    // directly in state 59.
                    if (bindToken.equals("")) {
                        sendBindRequest();
                        TipPanel.showWaiting("获取账号绑定信息");
                    } else {
                        screenState = 59;
                        ScrollBar.show(bindToken);
                    }
                } else if (option == 1) {
                    layoutAlterButtons();
                } else if (option == 2) {
                    // The password-retrieval address is fetched over HTTP only when lookupInfo is
                    // empty. After that it opens directly in state 60.
                    if (lookupInfo.equals("")) {
                        NetSender.request(6, "system/user/reset-password.action?channelId=" + Platform.getChannelId());
                        TipPanel.showWaiting("获取找回密码信息");
                    } else {
                        screenState = 60;
                        DialogPanel.showDialog(lookupInfo, (short) 1722, "找回密码");
                    }
                } else if (option == 3) {
                    screenState = actionArg;
                }
            }

            return;
        }

        if (screenState == 20) {
            // Any result of 0 or more closes the help text.
            if (ScrollBar.update() >= 0) {
                screenState = actionArg;
            }

            return;
        }

        if (screenState == 21) {
            // Read before UiLayout.update, like the other screens, so the action uses the item that
            // was selected before this frame's movement.
            helpOpIndex = UiLayout.getSelected(helpMenu);
            if (UiLayout.update(helpMenu, 3).endsWith("2")) {
                if (helpOpIndex == 0) {
                    if (--helpIndex < 0) {
                        helpIndex = 0;
                    }
                } else if (helpOpIndex == 1) {
                    if (++helpIndex > 4) {
                        helpIndex = 4;
                    }
                } else if (helpOpIndex == 2) {
                    leaveHelpPage();
                }

                InputState.clear();
            }

            return;
        }

        if (screenState == 9) {
            // A confirmed dialog checks the fields: a missing account or password gives panel 3, a
            // password under six characters gives panel 5, and otherwise panel 12 continues.
            if (accountBindFlag) {
                int choice;
                if ((choice = TipPanel.getDialogChoice()) != 0) {
                    if (choice == 1) {
                        accountBindFlag = false;
                    }
                    return;
                }

                int nextAction;
                if (!bindAccount.equals("") && !bindPassword.equals("")) {
                    if (bindPassword.length() < 6) {
                        nextAction = 5;
                    } else {
                        nextAction = 12;
                    }
                } else {
                    nextAction = 3;
                }

                drawDetailPanel(nextAction);
                accountBindFlag = false;
            } else {
                String input;
                // Editor results are copied only when non-empty.
                if (!(input = InputState.getText("bindingAccount")).equals("")) {
                    bindAccount = input;
                }

                if (!(input = InputState.getText("bindingPassWord")).equals("")) {
                    bindPassword = input;
                }

                if (!(input = InputState.getText("bindingTelNum")).equals("")) {
                    bindTelNum = input;
                }

                bindInputState = UiLayout.getSelected(bindActionKey);
                if (UiLayout.update(bindActionKey, 3).endsWith("2")) {
                    if (bindInputState == 0) {
                        InputState.openEditor("bindingAccount", "账号", bindAccount, 0, 3, 16, 0, false);
                    } else if (bindInputState == 1) {
                        InputState.openEditor("bindingPassWord", "密码", bindPassword, 0, 3, 10, 0, true);
                    } else if (bindInputState == 2) {
                        InputState.openEditor("bindingTelNum", "手机号码", bindTelNum, 0, 3, 11, 0, true);
                    } else if (bindInputState == 3) {
                        TipPanel.showConfirm("将使用您的手机号码发送一条短信到106695xxx进行账号绑定。本条信息免费，只收取通讯费。\n您确定发送吗?", 0);
                        accountBindFlag = true;
                    } else if (bindInputState == 4) {
                        initAccountButtons();
                    }
                }
            }

            return;
        }

        // Password change. Each field is stored only when it is non-empty and changed.
        if (screenState == 10) {
            String input;
            if (!(input = InputState.getText("alterAcc")).equals("") && !input.equals(alterAccount)) {
                alterAccount = input;
            }

            if (!(input = InputState.getText("originPassword")).equals("") && !input.equals(alterValue1)) {
                alterValue1 = input;
            }

            if (!(input = InputState.getText("newPassword")).equals("") && !input.equals(alterValue2)) {
                alterValue2 = input;
            }

            if (!(input = InputState.getText("surePassword")).equals("") && !input.equals(alterValue3)) {
                alterValue3 = input;
            }

            alterStep = UiLayout.getSelected(alterKey);
            if (UiLayout.update(alterKey, 3).endsWith("2")) {
                if (alterStep == 0) {
                    InputState.openEditor("alterAcc", "请输入账号", alterAccount, 0, 3, 16, 0, false);
                } else if (alterStep == 1) {
                    InputState.openEditor("originPassword", "请输入原密码", alterValue1, 0, 6, 12, 0, false);
                } else if (alterStep == 2) {
                    InputState.openEditor("newPassword", "请输入新密码", alterValue2, 0, 6, 12, 0, false);
                } else if (alterStep == 3) {
                    InputState.openEditor("surePassword", "确认密码", alterValue3, 0, 6, 12, 0, false);
                } else if (alterStep == 4) {
                    // Checks run in a fixed order: account, old password, new password, repeat,
                    // then match, then length. Only the first failure is shown.
                    if (alterAccount.equals("")) {
                        TipPanel.showMessage("请输入账号!");
                        return;
                    }

                    if (alterValue1.equals("")) {
                        TipPanel.showMessage("请输入原密码!");
                        return;
                    }

                    if (alterValue2.equals("")) {
                        TipPanel.showMessage("请输入新密码!");
                        return;
                    }

                    if (alterValue3.equals("")) {
                        TipPanel.showMessage("请输入二次新密码!");
                        return;
                    }

                    if (!alterValue3.equals(alterValue2)) {
                        TipPanel.showMessage("两次输入的密码不相符!");
                        return;
                    }

                    // The repeat equals the new password at this point, so its length is the new
                    // password's length. "abc12" fails, "abc123" passes.
                    if (alterValue3.length() < 6) {
                        TipPanel.showMessage("新密码不能少于6位！");
                    } else {
                        String account = alterAccount;
                        String oldPassword = alterValue1;
                        String newPassword = alterValue2;
                        String repeatPassword = alterValue3;
                        // Every value is percent-encoded before it goes into the query string.
                        NetSender.request(2, "system/user/password.action?username=" + encodeQueryValue(account) + "&oldPassword=" + encodeQueryValue(oldPassword) + "&newPassword=" + encodeQueryValue(newPassword) + "&repeatPassword=" + encodeQueryValue(repeatPassword));
                        TipPanel.showWaiting("请求修改密码,请稍候...");
                    }
                } else if (alterStep == 5) {
                    initAccountButtons();
                }
            }

            return;
        }

        if (screenState == 28) {
            handleLoginInput();
            return;
        }

        if (screenState == 34) {
            // In this screen both choices only clear the flag. Other values leave the dialog
            // waiting.
            if (accountBindFlag) {
                int choice;
                if ((choice = TipPanel.getDialogChoice()) == 0) {
                    accountBindFlag = false;
                } else if (choice == 1) {
                    accountBindFlag = false;
                }
            } else {
                String input;
                if (!(input = InputState.getText("findAccount")).equals("")) {
                    bindPhone = input;
                }

                bindInputState = UiLayout.getSelected(bindActionKey);
                if (UiLayout.update(bindActionKey, 3).endsWith("2")) {
                    if (bindInputState == 0) {
                        InputState.openEditor("findAccount", "账号", bindPhone, 0, 3, 10, 0, false);
                    } else if (bindInputState == 1) {
                        // An empty account is refused before any confirmation is shown.
                        if (bindPhone.equals("")) {
                            TipPanel.showMessage("账号不能为空");
                        } else {
                            accountBindFlag = true;
                            TipPanel.showConfirm("您的账号是:" + bindPhone + "\n" + "是否发送短信到106695xxx进行密码找回。每条一元，不含通讯费！", 0);
                        }
                    } else if (bindInputState == 2) {
                        initAccountButtons();
                    }
                }
            }

            return;
        }

        if (screenState == 36) {
            if (handleGamesetInput() >= 0) {
                screenState = actionArg;
            }

            return;
        }

        if (screenState == 40) {
            updateResourceDownload();
            return;
        }

        if (screenState == 38) {
            // friendEnabled doubles as the quit-confirm flag. Choice 0 ends the game, choice 1
            // cancels.
            if (friendEnabled) {
                int choice;
                if ((choice = TipPanel.getDialogChoice()) != 0) {
                    if (choice == 1) {
                        friendEnabled = false;
                    }
                    return;
                }
                GameState.setScene(0);
                Platform.quit(1);
                return;
            }

            String menuKey = "gameoption";
            String state;
            // Items are told apart by their ids appearing in the activated state string, not by
            // index.
            if ((state = UiLayout.update("gameoption", 3)).endsWith("2")) {
                UiLayout.getSelected(menuKey);
                if (state.indexOf("gp_set") >= 0) {
                    // actionArg 38 makes the settings, account and help screens return to this
                    // menu.
                    actionArg = 38;
                    showGameSettings();
                } else if (state.indexOf("gp_manage") >= 0) {
                    actionArg = 38;
                    initAccountButtons();
                } else if (state.indexOf("gp_help") >= 0) {
                    actionArg = 38;
                    screenState = 20;
                    ScrollBar.show(mapOperationHelp);
                } else if (state.indexOf("gp_net") >= 0) {
                    // Three channel-id patterns get a not-available message. All others get the
                    // homepage confirm.
                    if (!Platform.getChannelId().startsWith("000036") && !Platform.getChannelId().equals("0000400000")
                            && !Platform.getChannelId().startsWith("000041")) {
                        TipPanel.showConfirm("是否前往官网并退出游戏", 0);
                        screenState = 48;
                        actionArg = 38;
                    } else {
                        TipPanel.showMessage("功能暂未开放");
                    }
                } else if (state.indexOf("gp_about") >= 0) {
                    TipPanel.showMessage("SampleSoft出品\n晨星互娱发行");
                } else if (state.indexOf("gp_quit") >= 0) {
                    friendEnabled = true;
                    TipPanel.showConfirm("是否退出游戏?", 0);
                } else if (state.indexOf("gp_return") >= 0) {
                    GameScreen.enterRunning();
                    GameState.setScene(2);
                }
            }

            return;
        }

        // Once handleTreatyInput reports 0, the treaty menu and text are disposed before going back to
        // registration.
        if (screenState == 42) {
            if (handleTreatyInput() == 0) {
                UiLayout.dispose("treaty", true);
                ScrollBar.close("treaty");
                screenState = 4;
            }
            return;
        }

        if (screenState == 44) {
            if (ScrollBar.update() == 0) {
                screenState = 38;
            }
            return;
        }

        if (screenState == 46) {
            String menuKey = "registsuc";
            int scrollResult;
            // Focus moves to the menu when the text returns 2 or its metric 3 has reached metric
            // 7. The input is swallowed only in the first case.
            if ((scrollResult = ScrollBar.update("registsuc", netMode == 0 ? 3 : 2)) == 2 || ScrollBar.getMetrics(menuKey)[3] >= ScrollBar.getMetrics(menuKey)[7]) {
                netMode = 1;
                if (scrollResult == 2) {
                    InputState.clear();
                }
            }

            // Read before UiLayout.update. Key 1 on the first item hands focus back to the text.
            byte option = UiLayout.getSelected(menuKey);
            if (InputState.isPressed(1) && netMode == 1 && option == 0) {
                netMode = 0;
                InputState.clear();
            }

            if (InputState.isPressed(262144)) {
                netMode = 1;
                DeviceInfo.playKeySound();
                UiLayout.select(menuKey, UiLayout.getCount(menuKey) - 1);
                InputState.clear();
            } else if (InputState.isPressed(131072)) {
                netMode = 1;
                DeviceInfo.playKeySound();
                UiLayout.select(menuKey, 0);
                InputState.clear();
            }

            if (UiLayout.update(menuKey, netMode == 1 ? 3 : 2).endsWith("2")) {
                if (option == 0) {
                    // Option 0 logs in the new account, configuring the connection first when the
                    // mode is 0. Option 1 closes this view and returns to the login form.
                    if (NetSender.getConnectionMode() == 0) {
                        drawDetailPanel(38);
                    } else {
                        doLogin();
                    }
                } else if (option == 1) {
                    ScrollBar.close(menuKey);
                    UiLayout.dispose(menuKey, true);
                    screenState = 0;
                }
            }

            return;
        }

        if (screenState == 48) {
            int choice;
            // Choice 1 returns to actionArg. Choice 0 opens the homepage and exits.
            if ((choice = TipPanel.getDialogChoice()) != 0) {
                if (choice == 1) {
                    screenState = actionArg;
                }
                return;
            }
            Platform.openUrl(Platform.getHomepage());
            Platform.exit();
            return;
        }

        if (screenState == 50) {
            // No titles yet on the first page means still loading. Otherwise chatIndex is copied
            // from bonusB, and the list is loaded while it stays 0.
            if (activityNames == null && chatIndex == 0) {
                chatEnabled = true;
            } else {
                chatEnabled = false;
                chatIndex = bonusB;
            }

            if (activityNames != null && chatIndex == 0) {
                updateCountryScroll();
            }

            boolean selected = false;
            int action;
            // Each button hit sets focus, swallows the input and leaves the block with no action,
            // so only one button reacts per frame.
            buttons:
            {
                int softKey;
                if ((softKey = TipPanel.pollSoftKey()) == 0) {
                    if (InputState.isTouched(1, activityCodes[0], activityCodes[1], activityCodes[2], activityCodes[3]) || InputState.isPressed(262144)) {
                        activityIndex = 4;
                        DeviceInfo.playKeySound();
                        InputState.clear();
                        action = -1;
                        break buttons;
                    }

                    if (InputState.isTouched(1, activeTabBounds[0], activeTabBounds[1], activeTabBounds[2], activeTabBounds[3]) || InputState.isPressed(131072)) {
                        activityIndex = 1;
                        DeviceInfo.playKeySound();
                        InputState.clear();
                        action = -1;
                        break buttons;
                    }

                    if (InputState.isTouched(1, activityStartTimes[0], activityStartTimes[1], activityStartTimes[2], activityStartTimes[3])) {
                        activityIndex = 3;
                        DeviceInfo.playKeySound();
                        InputState.clear();
                        action = -1;
                        break buttons;
                    }

                    if (InputState.isTouched(1, activityEndTimes[0], activityEndTimes[1], activityEndTimes[2], activityEndTimes[3])) {
                        activityIndex = 2;
                        DeviceInfo.playKeySound();
                        InputState.clear();
                        action = -1;
                        break buttons;
                    }

                    // Keys 1 and 2 step focus through 0..4, and key 65536 activates it. Key 1 from
                    // 1 returns to the list.
                    if (activityIndex != 0) {
                        if (InputState.isPressed(1)) {
                            if (activityIndex <= 4) {
                                activityIndex--;
                            }

                            InputState.clear();
                        } else if (InputState.isPressed(2)) {
                            if (activityIndex >= 1) {
                                activityIndex++;
                            }

                            InputState.clear();
                        } else if (InputState.isPressed(65536)) {
                            selected = true;
                            InputState.clear();
                        }
                    }

                    bulletinIndex = SelectList.getSelected(activityInfo);
                    int listResult = SelectList.update(activityInfo, 3);
                    // An empty list is ignored. A result equal to the count moves focus to the
                    // previous button, -100 or less back to the list, and 10000 or more opens the
                    // row.
                    if (SelectList.getCount(activityInfo) != 0) {
                        if (listResult == SelectList.getCount(activityInfo)) {
                            activityIndex = 1;
                        } else if (listResult <= -100) {
                            activityIndex = 0;
                        } else if (listResult >= 10000) {
                            activityIndex = 0;
                            selected = true;
                            InputState.clear();
                        }
                    }
                }

                String pageText;
                int page;
                // A typed page is accepted only if it is numeric, differs from the current page,
                // lies in 1..bonusA, and no load is running. With bonusA 5 and bonusC 2, "4" loads
                // page 4 and "7" is ignored.
                if (!(pageText = InputState.getText("compage")).equals("") && DeviceInfo.isNumber(pageText) && bonusC != 0
                        && !pageText.equals(bonusC + "") && !chatEnabled
                        && (page = DeviceInfo.parseNumber(pageText)) >= 1 && page <= bonusA) {
                    bonusC = page;
                    requestBulletin(bonusC);
                    clearActivityList();
                    chatEnabled = true;
                    InputState.clearText("compage");
                }

                if (chatEnabled) {
                    TipPanel.drawLoading();
                }

                if (selected || softKey == 2) {
                    if (activityIndex == 0) {
                        action = 0;
                    } else if (activityIndex == 1) {
                        action = 1;
                    } else if (activityIndex == 2) {
                        action = 2;
                    } else if (activityIndex == 3) {
                        action = 3;
                    } else if (activityIndex == 4) {
                        action = 4;
                    } else {
                        action = -1;
                    }
                } else {
                    action = -1;
                }
            }

            if (action == 0) {
                // The id is looked up again through indexOf2, so if ids repeat, the first
                // matching entry's cached content is used.
                int index = indexOf2(bulletinIds, bulletinIds[bulletinIndex]);
                // Cached content opens at once in state 52. Otherwise the bulletin is fetched with
                // the current session.
                if (bulletinUrls[index] != null) {
                    screenState = 52;
                    showSysDetail(bulletinUrls[index]);
                    return;
                }
                TipPanel.showWaiting("数据请求中，请稍候！！");
                String bulletinId = bulletinIds[bulletinIndex];
                NetSender.request(8, "common/bulletin/read.action?session=" + NetSender.getSession() + "&bulletinId=" + bulletinId + "&target=1,6,91");
            } else if (action == 1) {
                if (!chatEnabled && bonusC > 1) {
                    bonusC--;
                    requestBulletin(bonusC);
                    clearActivityList();
                }
            } else if (action == 2) {
                InputState.openEditor("compage", "请输入页码", bonusC + "", 0, 1, 5, 1, false);
            } else if (action == 3) {
                if (!chatEnabled && bonusC < bonusA) {
                    bonusC++;
                    requestBulletin(bonusC);
                    clearActivityList();
                }
            } else if (action == 4) {
                screenState = 28;
            }

            return;
        }

        if (screenState == 52) {
            // Focus moves to the menu when the text returns 2, or when metric 3 exceeds metric 7
            // while the text still has focus.
            if (ScrollBar.update(activityDetailKey, activityDetailIndex == 0 ? 3 : 2) == 2 || ScrollBar.getMetrics(activityDetailKey)[3] > ScrollBar.getMetrics(activityDetailKey)[7] && activityDetailIndex == 0) {
                activityDetailIndex = 1;
            }

            String menuKey = "sysDetail";
            if (InputState.isPressed(262144)) {
                DeviceInfo.playKeySound();
                UiLayout.select(menuKey, UiLayout.getCount(menuKey) - 1);
                InputState.clear();
            }

            if (UiLayout.getSelected(menuKey) == 0 && activityDetailIndex == 1 && InputState.isPressed(1)) {
                activityDetailIndex = 0;
                InputState.clear();
            }

            int result;
            // The menu is disposed on any activation. Only option 0 leads back to the bulletin
            // list.
            if (UiLayout.update(menuKey, activityDetailIndex == 1 ? 3 : 2).endsWith("2")) {
                byte option = UiLayout.getSelected(menuKey);
                UiLayout.dispose(menuKey, true);
                if (option == 0) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }

            if (result == 1) {
                screenState = 50;
            }

            return;
        }

        if (screenState == 53) {
            int choice;
            // Choice 1 loads the default pack and shows the reconnect screen with promptTexts.
            // Choice 0 requests the client update and returns to the role screen.
            if ((choice = TipPanel.getDialogChoice()) != 0) {
                if (choice == 1) {
                    Background.loadSet(ServerConfig.backupUrl, promptTexts[0], 5120);
                    Background.setMemoryLimit(GameConfig.memoryLimits[GameConfig.getSlot(4)]);
                    startResourceCheck(0, promptTexts[1]);
                    screenState = 40;
                }
                return;
            }
            requestClientUpdate();
            screenState = 28;
            return;
        }

        if (screenState == 54) {
            long characterId;
            // 0 returns to the role screen. A positive id is sent in packet 4118. A negative id
            // just waits another frame.
            if ((characterId = updateCharatorPanel()) != 0L) {
                if (characterId > 0L) {
                    String key = "reqSelCharater";
                    DataReader.create("reqSelCharater");
                    DataReader.writeLong(key, characterId);
                    byte[] packet = DataReader.toBytes(key);
                    DataReader.remove(key);
                    NetSender.send((short) 4118, packet);
                    drawDetailPanel(1);
                }

                return;
            }

            screenState = 28;
            return;
        }

        if (screenState == 55) {
            int choice;
            // Choice 1 returns to actionArg. Choice 0 opens a download page chosen by channel-id
            // prefix and exits.
            if ((choice = TipPanel.getDialogChoice()) != 0) {
                if (choice == 1) {
                    screenState = actionArg;
                }
                return;
            }

            if (Platform.getChannelId().startsWith("000037")) {
                Platform.openUrl("http://g.uc.cn");
            } else if (Platform.getChannelId().startsWith("000038")) {
                Platform.openUrl("http://9Game.CN/Url.Aspx?Id=1026");
            } else {
                Platform.openUrl("http://9Game.CN/Url.Aspx?Id=1026&Type=Go");
            }

            Platform.exit();
            return;
        }

        if (screenState == 58) {
            if (updateTransferState() == 0) {
                screenState = 28;
            }
        } else if (screenState == 59) {
            if (ScrollBar.update() == 0) {
                screenState = bindStatus;
            }
        } else if (screenState == 60) {
            if (DialogPanel.update() == 0) {
                screenState = 8;
            }
        }
    }

    /**
     * Percent-encodes the UTF-8 bytes of a value for a query string. Letters, digits, '-', '_',
     * '.' and '~' pass through, and every other byte becomes '%' and two upper-case hex digits: a
     * space gives "%20", and "é" (bytes C3 A9) gives "%C3%A9". If UTF-8 is unavailable, the
     * platform default encoding is used.
     */
    private static String encodeQueryValue(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes the byte 0..255, so c >> 4 and c & 0x0F both index the 16-character
            // digit string.
            int c = bytes[i] & 0xFF;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                out.append((char) c);
            } else {
                out.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
            }
        }
        return out.toString();
    }

   private static boolean checkInput = true;
   /**
    * One help button per entry; the last entry gets button type 1 and is pinned to the bottom of
    * the panel.
    */
   private static short[] helpCodes = new short[]{1665, 1666, 1667, 1668, 1669, 1762};
   private static short helpButtonWidth;
   /**
    * Set in the static initializer to five entries, the same count as tileGrid and
    * itemSizes.
    */
   private static String[] helpTabLabels;
   /** 协议文本区域的宽、高 */
   private static short detailWidth;
   private static short detailHeight;
   private static String activityDetailText;
   private static boolean friendOnline;
   /**
    * State of updateTransferState: 0 list and buttons, 1 character panel, 2 illustration, 3
    * confirmation dialog, 4 dialog before connecting; openScreen starts at 4.
    */
   private static byte cityStatus;
   private static String[] activityNames;

   // Draws the current screen, then any pending message or popup on top of it.
   public static void paint() {
      if (screenState == 0) {
         drawBackground();
         UiLayout.paint(currentMenu, true, false);

         for(int index = 0; index < 4; ++index) {
            int itemX = UiLayout.getX(currentMenu, buttonIds2[index]);
            int itemY = UiLayout.getY(currentMenu, buttonIds2[index]);
            int itemWidth = UiLayout.getWidth(buttonIds2[index]);
            int itemHeight = UiLayout.getHeight(buttonIds2[index]);
            if (index == 0 || index == 1) {
               int labelImage = index == 0 ? 1751 : 1743;
               Background.draw(labelImage, itemX, itemY + (itemHeight - Background.getHeight(labelImage, 0)) / 2, 0);
               TipPanel.drawBlinkingText(itemX + Background.getWidth(labelImage, 0) + 4, itemY, itemWidth, itemHeight, index == 0 ? statusText : (password.length() == 0 ? "" : "******"), loginMode == index);
            } else if (index == 2) {
               TipPanel.drawSmallIcon(itemX, itemY + (itemHeight - Background.getHeight(1656, 0)), autoConnect);
               Background.draw(1740, itemX + itemWidth - hoverIndex, itemY, 0);
               if (loginMode == index) {
                  TipPanel.drawFrameGrid(3, itemX - 6, itemY - 6, itemWidth + 12, itemHeight + 12);
               }
            }
         }
      } else if (screenState == 4) {
         drawBackground();

         for(int index = 0; index < 6; ++index) {
            String itemName = new StringBuffer().append(registCmd).append(index).toString();
            int itemX = UiLayout.getX(registListKey, itemName);
            int itemY = UiLayout.getY(registListKey, itemName);
            int itemHeight = UiLayout.getHeight(itemName);
            if (index != 4 && index != 5) {
               short labelImage = menuCodes[index];
               int labelWidth = index < 2 ? leftLabelWidth : inputIconWidth;
               Background.draw(labelImage, itemX - labelWidth - 2, itemY + (rowHeight - buttonRowHeight) / 2, 0);
               TipPanel.drawBlinkingText(itemX, itemY, inputWidth, rowHeight, (index == 1 || index == 2) && !pendingArgs[index].equals("") ? "******" : pendingArgs[index], registFocus == index);
               if (index < 3) {
                  Background.draw(1742, itemX + inputWidth + 2, itemY + (rowHeight - focusIndex2) / 2, 0);
               }
            } else if (index == 4) {
               TipPanel.drawOutlinedText("用户协议", itemX, itemY + (buttonRowHeight - fontHeight) / 2, 8321219, 0, 0);
               if (registFocus == index) {
                  TipPanel.drawFrameGrid(3, itemX - 6, itemY - 3, Canvas2.stringWidth("用户协议") + 12, itemHeight + 6);
               }
            } else {
               int boxWidth = Background.getWidth(1656, 0);
               Background.draw(1656, itemX + 5, itemY + (buttonRowHeight - Background.getHeight(1656, 0)) / 2, 0);
               TipPanel.drawOutlinedText("同意", itemX + boxWidth + 10, itemY + (buttonRowHeight - fontHeight) / 2, 8321219, 0, 0);
               if (agreeTreaty) {
                  Background.draw(1657, itemX + 5, itemY, 0);
               }

               if (registFocus == index) {
                  TipPanel.drawFrameGrid(3, itemX - 6, itemY - 3, boxWidth + agreeWidth + 5 + 12, itemHeight + 6);
               }
            }
         }

         int hintWidth = panelWidth2 - 30;
         int hintAreaHeight = fontHeight + 2 << 1;
         String hint = "";
         int hintFlags = 0;
         if (registFocus == 0) {
            hint = "注：账号为3~16位且只能由数字和字母组成。";
            hintFlags = 3;
         } else if (registFocus == 1 || registFocus == 2) {
            hint = "注：密码为6~12位且只能由数字和字母组成。";
            hintFlags = 3;
         } else if (registFocus == 3) {
            hint = "注：手机号只能输入数字。";
            hintAreaHeight = (fontHeight + 2) * 3;
            hintFlags = 2;
         } else if (registFocus == 4) {
            hint = "注：请阅读并同意用户协议完成注册。";
            hintAreaHeight = (fontHeight + 2) * 3;
            hintFlags = 2;
         } else if (registFocus == 5) {
            hint = "注：请阅读并同意用户协议完成注册。";
            hintAreaHeight = (fontHeight + 2) * 3;
            hintFlags = 2;
         }

         if (hintFlags != 0) {
            int hintX = frameCount + 15;
            int hintY = UiLayout.getY(registListKey, new StringBuffer().append(registCmd).append(6).toString()) - columnCount - (fontHeight + 2) * 3;
            TipPanel.drawShadowText(hint, hintX, hintY, hintX, hintY, hintWidth, hintAreaHeight, 8708054, 19736);
            TipPanel.drawOutlinedText("注：", hintX, hintY, 16737288, 4851720, 0);
            // bit 0: the field is required, so add the required-field note
            if ((hintFlags & 1) == 1) {
               TipPanel.drawOutlinedText("“*”标注内容为必填项!", hintX, hintY + (fontHeight + 2 << 1), 8708054, 19736, 0);
            }
         }

         UiLayout.paint(registListKey, true, false);
      } else if (screenState == 30) {
         drawMainPanel();
      } else if (screenState == 32) {
         if (countryMode == 0) {
            drawCountryList();
         } else if (countryMode == 2) {
            drawCountryDetail();
         } else if (countryMode == 4) {
            DialogPanel.drawIllu(null, (short)3139);
         }
      } else if (screenState == 8) {
         drawBackground();
         UiLayout.paint(accountMenuKey, true, false);
      } else if (screenState == 20) {
         DialogPanel.drawIllu(null, (short)3081);
      } else if (screenState == 21) {
         drawBackground();
         int textTop = menuIndex + 10;
         TipPanel.drawFrameWithIcon((screenWidth - helpButtonWidth) / 2, textTop, 0, helpButtonWidth, helpCodes[helpIndex], false);
         UiLayout.paint(helpMenu, true, false);
         textTop += TipPanel.getFrameWidth(0) + 5;
         TipPanel.drawShadowText(helpTabLabels[helpIndex], frameCount + 10, textTop, frameCount + 10, textTop, panelWidth2 - 20, UiLayout.getY(helpMenu, "helpOpCmd0") - textTop - 20, 16777215, 0);
      } else if (screenState == 9) {
         drawRegisterPanel();
      } else if (screenState == 10) {
         drawAlterButtons();
      } else if (screenState == 28) {
         drawLoginScreen();
      } else if (screenState == 34) {
         drawBackground();
         UiLayout.paint(bindActionKey, true, false);
         int fieldX = UiLayout.getX(bindActionKey, bindFieldKeys[0]);
         int fieldY = UiLayout.getY(bindActionKey, bindFieldKeys[0]);
         int fieldWidth = UiLayout.getWidth(bindFieldKeys[0]);
         int fieldHeight = UiLayout.getHeight(bindFieldKeys[0]);
         Background.draw(1751, fieldX, fieldY + (fieldHeight - Background.getHeight(1751, 0)) / 2, 0);
         TipPanel.drawBlinkingText(fieldX + Background.getWidth(1751, 0) + 4, fieldY, fieldWidth, fieldHeight, bindPhone, bindInputState == 0);
         int textX = UiLayout.getX(bindActionKey, bindFieldKeys[0]);
         int screenH;
         int textY = (screenH = DeviceInfo.getHeight()) / 2 + 20;
         TipPanel.drawShadowText(new StringBuffer().append("\n").append(bindProUse).toString(), textX, textY, textX, textY, panelWidth2 - 30, screenH / 2, 8708054, 19736);
         TipPanel.drawOutlinedText("找回密码说明：", textX, textY, 16737288, 4851720, 0);
         if (accountBindFlag) {
            Canvas2.fillAlphaRect(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
            TipPanel.draw();
         }
      } else if (screenState == 36) {
         drawGameset();
      } else if (screenState == 40) {
         if (friendOnline) {
            drawLoginScreen();
            friendOnline = false;
         }

         TipPanel.draw();
      } else if (screenState == 38) {
         drawBackground();
         UiLayout.paint("gameoption", true, true);
         if (friendEnabled) {
            TipPanel.draw();
         }
      } else if (screenState == 42) {
         drawTreaty((short)3306);
      } else if (screenState == 44) {
         DialogPanel.drawIllu("游戏关于", (short)-1);
      } else if (screenState == 46) {
         TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 3505, false);
         TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
         TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 5, detailWidth, detailHeight);
         String menuName = "registsuc";
         UiLayout.paint(menuName, netMode == 1, true);
         int textX = TipPanel.dialogX + 10;
         int textY = TipPanel.contentY + 10;
         ScrollBar.draw(menuName, textX + detailWidth - 15, textY, detailHeight - 10);
         short scrollOffset = ScrollBar.getState(menuName)[5];
         Canvas2.setColor(8321219);
         Canvas2.drawWrappedText(accountName, textX, textY - scrollOffset, textX, textY, detailWidth - 15, detailHeight - 10);
      } else if (screenState == 48) {
         TipPanel.draw();
      } else if (screenState == 50) {
         drawActivityList();
      } else if (screenState == 52) {
         drawTitleBar((short)3259);
         int boxX = TipPanel.dialogX + 5;
         int boxY = TipPanel.contentY + 5;
         TipPanel.drawFrameGrid(5, boxX, boxY, detailWidth, textHeight + 6);
         TipPanel.drawText(new StringBuffer().append("标题：").append(activityNames[bulletinIndex]).toString(), boxX + 5, boxY + 3, 0, 16777215);
         boxY += textHeight + 11;
         TipPanel.drawFrameGrid(5, boxX, boxY, detailWidth, selectedIndex - (textHeight + 11));
         ScrollBar.draw(activityDetailKey, boxX + detailWidth - 7, boxY + 5, selectedIndex - (textHeight + 11) - 10);
         String content = "内容获取失败";
         short scrollOffset = ScrollBar.getState(activityDetailKey)[5];
         if (activityDetailText != null) {
            content = activityDetailText;
         }

         Canvas2.drawWrappedText(content, boxX + 5, boxY + 5 - scrollOffset, boxX + 5, boxY + 5, detailWidth - 10, selectedIndex - (textHeight + 11) - 10);
         UiLayout.paint("sysDetail", activityDetailIndex == 1, true);
      } else if (screenState == 53) {
         TipPanel.draw();
      } else if (screenState == 54) {
         drawCharatorList();
      } else if (screenState == 55) {
         TipPanel.draw();
      } else if (screenState != 56) {
         if (screenState == 58) {
            if (cityStatus == 0) {
               drawServerList();
            } else if (cityStatus == 1) {
               drawCharatorList();
            } else if (cityStatus == 2) {
               DialogPanel.drawIllu(null, (short)3540);
            } else if (cityStatus == 3 || cityStatus == 4) {
               TipPanel.draw();
            }
         } else if (screenState == 59) {
            DialogPanel.drawIllu("", (short)-1);
         } else if (screenState == 60) {
            DialogPanel.drawDialog();
         }
      }

      if (pendingAction2 >= 0) {
         Canvas2.fillAlphaRect(-2139062144, 50, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
         String message = dialogMessages[pendingAction2];
         if (pendingAction2 == 2) {
            message = new StringBuffer().append(message).append("您的账号为：").append(pendingArgs[0]).append("，密码为：").append(pendingArgs[1]).append("。").toString();
         }

         TipPanel.drawTip(message, 0, 0, 0);
      } else if (TipPanel.isActive()) {
         Canvas2.fillAlphaRect(-2139062144, 50, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
         TipPanel.draw();
      }
   }

   public static void releaseResources() {
      Background.clear();
      Background.releaseImage("loginBakImage");
      Background.releaseImage(GameScreen.message);
   }

   private static void layoutScreen() {
      panelWidth2 = (screenWidth + 240) * 220 / 480;
      panelHeight = screenHeight;
      frameCount = (screenWidth - panelWidth2) / 2;
      menuIndex = (screenHeight - panelHeight) / 2;
      Canvas2.createBuffer("loginBakImage", DeviceInfo.getWidth(), DeviceInfo.getHeight());
   }

   // The background is rendered once into an off-screen buffer and then reused.
   private static void drawBackground() {
      if (!backgroundDrawn) {
         backgroundDrawn = true;
         Canvas2.beginBuffer("loginBakImage");
         Background.draw(1622, (screenWidth - Background.getWidth(1622, 0)) / 2, (screenHeight - Background.getHeight(1622, 0)) / 2, 0);
         TipPanel.drawFrameGrid(1, frameCount, menuIndex, panelWidth2, panelHeight);
         Canvas2.endBuffer();
      }

      Canvas2.drawBuffer("loginBakImage", 0, 0, 0, 0);
   }

   private static void loadAccount() {
      screenState = 0;
      DataReader.load();
      statusText = DataReader.getAccount();
      password = DataReader.getPassword();
      layoutMenu();
   }

   // Lays out the login menu: two input fields, an option row, two buttons and a 2x3 button grid.
   private static void layoutMenu() {
      screenState = 0;
      loginMode = 0;
      rowHeight = Canvas2.getFontHeight() + 6;
      hoverIndex = Background.getWidth(1740, 0);
      focusIndex = Background.getHeight(1740, 0);
      Background.getWidth(1745, 0);
      hintHeight = Background.getHeight(1745, 0);
      int contentHeight = (rowHeight << 1) + focusIndex + (inputHeight << 1) + (borderSize << 1);
      rowGap = (panelHeight - contentHeight - 30) / 9;
      countdownTimer = panelWidth2 - 30 - (Background.getWidth(1751, 0) + 4);
      int left = frameCount + 15;
      UiLayout.create(currentMenu, true);
      UiLayout.clear(currentMenu);
      int item = 0;
      int top = menuIndex + rowGap + 15;
      UiLayout.setSize(buttonIds2[item], countdownTimer, rowHeight);
      UiLayout.setPosition(currentMenu, buttonIds2[item++], left, top);
      top += rowHeight + rowGap;
      UiLayout.setSize(buttonIds2[item], countdownTimer, rowHeight);
      UiLayout.setPosition(currentMenu, buttonIds2[item++], left, top);
      top += rowHeight + rowGap;
      UiLayout.setSize(buttonIds2[item], hoverIndex + 30, hintHeight);
      UiLayout.setPosition(currentMenu, buttonIds2[item++], left + (panelWidth2 - 30 - (hoverIndex << 1)) / 2, top);
      top += focusIndex + rowGap;
      int buttonWidth = Background.getWidth(1760, 0) + 10;

      for(int button = 0; button < 2; ++button) {
         UiLayout.createButton(buttonIds2[item], 1, buttonIds[button], buttonIds[button], null, buttonWidth);
         UiLayout.setPosition(currentMenu, buttonIds2[item++], left + (panelWidth2 - 30 - buttonWidth) / 2, top);
         top += inputHeight + rowGap;
      }

      top += rowGap + 7;
      int cellWidth = (panelWidth2 - 18) / 3;

      for(int row = 0; row < 2; ++row) {
         for(int column = 0; column < 3; ++column) {
            UiLayout.createButton(buttonIds2[item], 2, buttonIconIds[row * 3 + column], buttonIconIds[row * 3 + column], menuLabels[row * 3 + column], cellWidth);
            UiLayout.setPosition(currentMenu, buttonIds2[item++], left - 6 + cellWidth * column, top);
         }

         top += borderSize + rowGap;
      }

   }

   static void startLogin() {
      if (!statusText.equals("") && !password.equals("")) {
         drawDetailPanel(1);
         NetSender.send((short)4097, DataReader.login(statusText, SyncTask.getSessionKey()));
         SyncTask.cancelSync();
      } else {
         drawDetailPanel(3);
      }

   }

   // Checks the entered account and password, then sends the pass login request.
   private static void doLogin() {
      boolean ready = !checkInput;
      if (!ready) {
         if (!statusText.equals("") && !password.equals("")) {
            if (DeviceInfo.isValid(statusText) && DeviceInfo.isValid(password)) {
               ready = true;
            } else {
               TipPanel.showConfirm("账号或者密码不符合规范！");
            }
         } else {
            TipPanel.showConfirm("账号或者密码不能为空！");
         }
      }

      if (ready) {
         TipPanel.showNotice("通行证登入，请稍候...");
         TipPanel.setTimeout((ServerConfig.serverUrls.length + 1) * 30000);
         String name = statusText;
         String pass = password;
         String session = errorText;
         String clientInfo = new StringBuffer().append("cType=").append(ServerConfig.buildSessionKey()).append("&cVersion=").append(ServerConfig.getIntSetting()).toString();
         String channel = Platform.getChannelId();
         String target = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,31,32,33,34,41,91";
         String gameKey = "diwang.sanguo";
         String source = "diwang.sanguo";
         String url = "common/area/list.action?";
         if (session != null && !session.equals("")) {
            url = new StringBuffer().append(url).append("session=").append(session).append("&").toString();
         }

         url = new StringBuffer().append(url).append("username=").append(name).toString();
         url = new StringBuffer().append(url).append("&password=").append(pass).toString();
         url = new StringBuffer().append(url).append("&channelId=").append(channel).toString();
         url = new StringBuffer().append(url).append("&imei=").append("").toString();
         url = new StringBuffer().append(url).append("&source=").append(source).toString();
         if (clientInfo != null) {
            if (!clientInfo.startsWith("&")) {
               clientInfo = new StringBuffer().append("&").append(clientInfo).toString();
            }

            url = new StringBuffer().append(url).append(clientInfo).toString();
         }

         url = new StringBuffer().append(url).append("&gameKey=").append(gameKey).toString();
         url = new StringBuffer().append(url).append("&target=").append(target).toString();
         SyncTask.scheduleSync(0, url);
         DeviceInfo.log(new StringBuffer().append("发起通行证登录：name=").append(statusText).append("; pwd=").append("******").toString());
      }
   }

/*
 * Drives the pre-game screens: it handles the server replies for account login, game login and
 * registration, lays out the registration and account-menu widgets, and runs the user agreement
 * pager and the 13-slot settings page. Layout results and page focus live in static fields shared
 * by every method. Each reply handler parses the packet under its own root key, reads the status
 * byte, and branches on it by comparing against the byte fields below. Each handler then ends the
 * read. The init methods set screenState and register widget positions with CacheReset, and the
 * matching input and draw methods read those positions back.
 */

    private static int narrowPanelWidth = 40 + 2 * LoginScreen.refreshRate;
    /* 账号登录返回的状态码 */
    private static byte modeB = 2;
    private static byte mapLayer = 3;
    private static byte resultMenu8 = 4;
    private static byte phase = 6;
    private static int inputIconWidth;
    private static int sideIconWidth;
    /* 注册返回的状态码 */
    private static byte modeA = 1;
    /** 协议内容的各页 */
    private static String[] serverList;
    /** 设置菜单选项值 */
    private static int[] gamesetChoices = new int[13];
    /**
     * Both arrays are filled in the static initializer with four codes each.
     */
    private static short[] helpIconCodes;
    private static short[] helpItemCodes;
    private static short helpSubCode;
    private static int fieldHeight, fieldWidth;
    private static int cityCount;
    private static int cityIndex;

    // ===========================================
    // 登录流程
    // ===========================================
    /** 处理账号登录的服务器返回 */
    public static void handleAccountLogin(byte[] data) {
        String rootKey = "accountLogin";
        DataReader.parse(data, rootKey);
        byte status = DataReader.readByte(rootKey);
        long sessionId = DataReader.readLong(rootKey);
        if (status == pendingAction) {
            GameState.showDisconnectMessage(-2);
            NetSender.setSession(sessionId);
        } else if (status == 0) {
            // Status 0 sends the game-login packet at once and stores the account, with the
            // password kept only when autoConnect is set.
            NetSender.send((short) 4100, readGameLoginData());
            SaveRecord.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
        } else if (status == gameMode) {
            SaveRecord.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
            NetSender.setSession(sessionId);
            readCountryData(rootKey);
            pendingAction2 = -1;
            selectedGroup = 0;
            helpSubText = "";
            // Both cursors start at the combined item count of the two icon rows.
            cursorRow = helpIconCodes.length + helpItemCodes.length;
            selectedSlot = MathUtil.absOf(helpIconCodes.length + helpItemCodes.length);
            highlightHeight = Background.imageHeight(helpIconCodes[0], 0);
            colWidth = Background.imageWidth(helpIconCodes[0], 0);
            cityIndex = Background.imageHeight(1644, 0);
            cityCount = Background.imageWidth(1644, 0);
            fieldHeight = Background.imageHeight(1636, 0) + 6;
            fieldWidth = panelWidth2 - 30 - Background.imageWidth(1636, 0) - 2;
            // Splits the panel height left over after two icon rows, the field and two buttons
            // into four equal gaps; with panelHeight 300, highlightHeight 40, fieldHeight 30 and
            // inputHeight 25 this gives (300 - 80 - 30 - 50) / 4 = 35.
            rowGap = (panelHeight - 2 * highlightHeight - fieldHeight - 2 * inputHeight) / 4;
            tileGrid[0] = new short[helpIconCodes.length][2];
            tileGrid[1] = new short[helpItemCodes.length][2];
            itemSizes[0] = new short[helpIconCodes.length][2];
            itemSizes[1] = new short[helpItemCodes.length][2];
            // Counts how many columns fit between the two side icons, capped at the number of
            // icons; panelWidth2 200, cityCount 20 and colWidth 40 give 160 / 40 = 4.
            if ((visibleCount = (panelWidth2 - 2 * cityCount) / colWidth) > helpIconCodes.length) {
                visibleCount = helpIconCodes.length;
            }
            scrollOffset = 0;
            for (int idx = 0; idx < helpIconCodes.length; idx++) {
                // Centres the visible columns in the panel: with the numbers above the row starts
                // (200 - 160) / 2 = 20 pixels in, and each icon is one colWidth further right.
                tileGrid[0][idx][0] = (short) (frameCount + (panelWidth2 - visibleCount * colWidth) / 2 + idx * colWidth);
                tileGrid[0][idx][1] = (short) (menuIndex + rowGap);
                itemSizes[0][idx][0] = (short) colWidth;
                itemSizes[0][idx][1] = (short) highlightHeight;
            }
            for (int idx = 0; idx < helpItemCodes.length; idx++) {
                tileGrid[1][idx][0] = (short) (frameCount + (panelWidth2 - visibleCount * colWidth) / 2 + idx * colWidth);
                tileGrid[1][idx][1] = (short) (menuIndex + rowGap + highlightHeight);
                itemSizes[1][idx][0] = (short) colWidth;
                itemSizes[1][idx][1] = (short) highlightHeight;
            }
            // The visible strip runs from one side-icon width left of the first column to the
            // right edge of the last visible column; visibleCount must be at least 1 for that
            // index to exist.
            firstColX = tileGrid[0][0][0] - cityCount;
            rightEdge = tileGrid[0][visibleCount - 1][0] + colWidth;
            // Centres the side icon, of height cityIndex, vertically across the span of both icon
            // rows.
            middleY = tileGrid[0][0][1] + (tileGrid[1][0][1] + highlightHeight - tileGrid[0][0][1] - cityIndex) / 2;
            tileGrid[2] = new short[1][2];
            itemSizes[2] = new short[1][2];
            tileGrid[2][0][0] = (short) (frameCount + 15);
            tileGrid[2][0][1] = (short) (menuIndex + 2 * rowGap + 2 * highlightHeight);
            itemSizes[2][0][0] = (short) (panelWidth2 - 30);
            itemSizes[2][0][1] = (short) fieldHeight;
            // The two stacked buttons are half the panel wide and centred horizontally.
            columnWidth = panelWidth2 / 2;
            for (int idx = 0; idx < 2; idx++) {
                tileGrid[idx + 3] = new short[1][2];
                itemSizes[idx + 3] = new short[1][2];
                tileGrid[idx + 3][0][0] = (short) (frameCount + (panelWidth2 - columnWidth) / 2);
                tileGrid[idx + 3][0][1] = (short) (menuIndex + 3 * rowGap + 2 * highlightHeight + fieldHeight
                        + idx * inputHeight);
                itemSizes[idx + 3][0][0] = (short) columnWidth;
                itemSizes[idx + 3][0][1] = (short) inputHeight;
            }
            int pad = 30;

            screenState = 30;
        } else if (status == modeB) {
            SaveRecord.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
            NetSender.setSession(sessionId);
            readCountryData(rootKey);
            pendingAction2 = -1;
            openCountryPage();
        } else if (status == mapLayer) {
            drawDetailPanel(8);
        } else if (status == resultMenu8) {
            drawDetailPanel(9);
        } else if (status == phase) {
            String msg = DataReader.readString(rootKey);
            pendingAction2 = -1;
            TipPanel.showDialog(msg, 1);
            TipPanel.setActive(true);
        } else {
            drawDetailPanel(10);
        }
        DataReader.endRead(rootKey);
    }

    /** 该方法是读取游戏登录的服务器返回数据作为处理 */
    public static void handleGameLogin(byte[] data) {
        String rootKey = "gameLogin";
        DataReader.parse(data, rootKey);
        byte status;
        if ((status = DataReader.readByte(rootKey)) == 0
                && DataReader.readByte(rootKey) == 0) {
            SaveRecord.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
            GameConfig.loadScripts();
            GameState.setServerTime(DataReader.readLong(rootKey));
            SaveRecord.readPlayer(rootKey);
            drawDetailPanel(1);
            ItemTable2.sendHandshake();
            ChatPanel.sendReceiveStyle(GameConfig.getSlot(6));
            // Raised here and cleared by consumeLoginResult, so the caller sees each completed
            // login exactly once.
            dirty = true;
            InputState.clear();

        }
        DataReader.endRead(rootKey);
    }

    /**
     * Returns whether a game login finished since the last call, and resets the flag.
     */
    public static boolean consumeLoginResult() {
        boolean wasDone = dirty;
        dirty = false;
        return wasDone;
    }

    /**
     * When the sound flag is on, it clears the flag, frees the login images and background, starts
     * scene 2 and returns before the camera is centred; otherwise it goes straight to
     * centerCamera.
     */
    public static void enterLoginScreen() {
        InputState.clear();
        drawDetailPanel(36);
        GameConfig.setPlayerInfo(SaveRecord.getPlayerName(), SaveRecord.getPlayerIcon());
        if (GameConfig.isSoundEnabled()) {
            GameConfig.soundEnabled = false;
            GameState.setPreviousState(6);
            Background.releaseImage("loginBakImage");
            Background.releaseImage(GameScreen.message);
            Background.clear();
            Background.reset();
            CartonScene.start(2);
            return;
        }
        centerCamera();
    }

    /**
     * Centres the city map on the first entry from CityData, with its tile coordinates
     * shifted left by 6 (times 64), or on (1120, 1120) when there is none. The offset subtracts
     * half the view size and is clamped at 0; a 240-wide screen gives (240 - 128) / 2 = 56, so x
     * 1120 becomes 1064.
     */
    public static void centerCamera() {
        int count = CityData.getCount();
        int mapW = 1120;
        int mapH = 1120;
        if (count > 0) {
            long id;
            mapW = CityData.getX(id = CityData.getIds()[0]) << 6;
            mapH = CityData.getY(id) << 6;
        }
        CityMapScreen.open();
        CityMapScreen.setCenter(mapW, mapH);
        int offX = mapW - (DeviceInfo.getWidth() - 128) / 2;
        int offY = mapH - (DeviceInfo.getHeight() - 64) / 2;
        if (offX < 0) {
            offX = 0;
        }
        if (offY < 0) {
            offY = 0;
        }
        CityMapScreen.setOffset(offX, offY);
    }

    /** 游戏登录包 */
    private static byte[] readGameLoginData() {
        Object unused = null;
        String rootKey = "gameLogin";
        DataReader.begin(rootKey);
        DataReader.writeLong(rootKey, -1L);
        byte[] data = DataReader.toBytes(rootKey);
        DataReader.endWrite(rootKey);
        return data;
    }

    // ===========================================
    // 注册页面
    // ===========================================

    private static void initRegisterLayout() {
        screenState = 4;
        registFocus = 0;
        int narrow = screenHeight < 320 ? 1 : 0;
        agreeWidth = Background.imageWidth(1656, 0)
                + Canvas2.stringWidth("\u540c\u610f");
        buttonRowHeight = narrow != 0 ? 20 : 30;
        leftLabelWidth = Background.imageWidth(1751, 0);
        inputIconWidth = Background.imageWidth(1746, 0);
        sideIconWidth = Background.imageWidth(1742, 0);
        focusIndex2 = Background.imageHeight(1742, 0);
        // rowHeight is the font height plus 6, times 4 for the fields, plus the option row and
        // three text lines; a 12-pixel font in the normal layout gives 18 * 4 + 30 + 14 * 3 = 144.
        int topH = ((rowHeight = Canvas2.getFontHeight() + 6) << 2) + buttonRowHeight
                + (fontHeight + 2) * 3;
        int gap = inputHeight;
        // columnCount is the spacing left after all content, shared over eight gaps; panelHeight
        // 300, topH 144 and inputHeight 25 give (300 - 194 - 20) / 8 = 10.
        columnCount = (panelHeight - (topH + gap * (narrow != 0 ? 1 : 2)) - 20) / 8;
        int x0 = frameCount + 15;
        int y0 = menuIndex + columnCount + 10;
        inputWidth = panelWidth2 - 30 - (inputIconWidth + 2) - (sideIconWidth + 2);

        UiLayout.clear(registListKey, true);
        UiLayout.open(registListKey);
        Object unused = null;
        // Fields registCmd0 to registCmd3 are stacked, each rowHeight + columnCount below the last
        // and indented past the input icon.
        for (int row = 0; row < 4; row++) {
            String name;
            UiLayout.createField(name = new StringBuffer().append(registCmd).append(row).toString(),
                    inputWidth, rowHeight);
            UiLayout.add(registListKey, name, x0 + inputIconWidth + 2, y0);
            y0 += rowHeight + columnCount;
        }
        int tabW = Canvas2.stringWidth("\u7528\u6237\u534f\u8bae");
        // Centres the pair of option fields 4 and 5 on the whole screen width, with a 10-pixel gap
        // and a 2-pixel margin between them.
        int startX = (DeviceInfo.getWidth() - tabW - agreeWidth - 14) / 2;
        String name4;
        UiLayout.createField(name4 = new StringBuffer().append(registCmd).append(4).toString(),
                tabW + 2, buttonRowHeight);
        UiLayout.add(registListKey, name4, startX, y0);
        String name5;
        UiLayout.createField(name5 = new StringBuffer().append(registCmd).append(5).toString(),
                agreeWidth + 2, buttonRowHeight);
        UiLayout.add(registListKey, name5, startX + 2 + tabW + 10, y0);
        int btnY;
        int nextY = (btnY = y0 + (buttonRowHeight + columnCount)) + ((fontHeight + 2) * 3 + columnCount);
        dialogY = (panelWidth2 - 30) / 2;
        // Buttons registCmd6 and registCmd7 sit on one row at both edges in compact mode;
        // otherwise both are centred and stacked one button height plus spacing apart.
        for (int idx = 0; idx < 2; idx++) {
            String nameJ;
            UiLayout.createButton(nameJ = new StringBuffer().append(registCmd).append(idx + 6).toString(),
                    narrow != 0 ? 2 : 1, checkIds[idx], checkIds[idx],
                    (String) null, dialogY);
            int offA = 0;
            int offB = 0;
            int posX;
            int posY;
            if (narrow != 0) {
                posX = idx == 0 ? x0 : x0 + panelWidth2 - 30 - dialogY;
                posY = nextY;
            } else {
                posX = x0 + (panelWidth2 - 30 - dialogY) / 2;
                posY = nextY;
                nextY += inputHeight + columnCount + 4;
            }
            UiLayout.add(registListKey, nameJ, posX, posY);
        }
    }

    /**
     * Runs its checks in order, and the first failure shows a message and stops. The checks are:
     * no empty entry, valid account and password, matching confirmation, a password of at least 6
     * characters, and an agreed treaty. Only after all of them does it send or defer.
     */
    private static void submitRegister() {
        if (pendingArgs[0].equals("") || pendingArgs[1].equals("")
                || pendingArgs[2].equals("")) {
            TipPanel
                    .showConfirm("\u8d26\u53f7\u6216\u8005\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        if (!DeviceInfo.isValidAccount(pendingArgs[0])
                || !DeviceInfo.isValidAccount(pendingArgs[1])) {
            TipPanel.showConfirm("\u8d26\u53f7\u6216\u8005\u5bc6\u7801\u4e0d\u7b26\u5408\u89c4\u8303\uff01");
            return;
        }
        if (!pendingArgs[1].equals(pendingArgs[2])) {
            TipPanel.showConfirm("\u8f93\u5165\u5bc6\u7801\u4e0e\u786e\u8ba4\u5bc6\u7801\u4e0d\u76f8\u540c\uff01");
            return;
        }
        if (pendingArgs[1].length() < 6) {
            TipPanel.showConfirm("\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d\uff01");
            return;
        }
        if (!agreeTreaty) {
            TipPanel
                    .showConfirm("\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u5b8c\u6210\u6ce8\u518c\uff01");
            return;
        }
        // When the packet state is 0, nothing is sent; panel 38 is shown with actionArg set to 2
        // instead.
        if (NetSender.getConnectionMode() == 0) {
            int mode = 2;
            actionArg = 2;
            drawDetailPanel(38);
            return;
        }
        sendRegisterRequest(pendingArgs[0], pendingArgs[1],
                pendingArgs[2], "", 0);
        TipPanel.showNotice(new StringBuffer().append("\u6ce8\u518c\u4e2d...\n\u8d26\u53f7:").append(pendingArgs[0])
                .append("\n").append("\u5bc6\u7801:").append(pendingArgs[1]).toString());
        // The notice timeout allows 30 seconds per server URL plus one; two URLs give 3 * 30000 =
        // 90000.
        TipPanel.setTimeout((ServerConfig.serverUrls.length + 1)
                * 30000);
    }

    /** 处理注册请求的服务器返回 */
    public static void handleRegResponse(byte[] data) {
        String rootKey = "reg";
        DataReader.parse(data, rootKey);
        byte status;
        if ((status = DataReader.readByte(rootKey)) == 0) {
            drawDetailPanel(2);
            readCountryData(rootKey);
            statusText = pendingArgs[0];
            password = pendingArgs[1];
            SaveRecord.saveAccount(statusText, autoConnect ? password : "", "");
        } else if (status == modeA) {
            drawDetailPanel(11);
        } else if (status == modeC) {
            drawDetailPanel(3);
        } else if (status == 4) {
            drawDetailPanel(11);
        } else if (status == modeNone) {
            drawDetailPanel(6);
        }
        DataReader.endRead(rootKey);
    }

    // ===========================================
    // 用户协议页面
    // ===========================================

    /** list 为协议内容的各页，须在进入该屏幕前赋值 */
    public static void showTreaty(String[] list) {
        serverList = list;
        String tag = "treaty";
        String[] keys = {"treaty_up", "treaty_down", "treaty_return",};
        detailWidth = (short) (TipPanel.dialogWidth - 10);
        detailHeight = (short) (TipPanel.footerY - 15 - buttonHeight);

        // Button width grows with screen width: 240 pixels give 40 + 10 = 50 and 480 give 60; gapX
        // sets the spacing between the first and second buttons.
        int btnW = 40 + 10 * DeviceInfo.getWidth() / 240;
        int gapX = (TipPanel.dialogWidth - btnW * 4 - 10) / 3;

        UiLayout.clear(tag, true);
        UiLayout.createButton(keys[0], 8, 2612, 2612, "", btnW);
        UiLayout.createButton(keys[1], 8, 2617, 2617, "", btnW);
        UiLayout.createButton(keys[2], 8, 2547, 2547, "", btnW);
        // Button positions are added only when open returns 0.
        if (UiLayout.open(tag) == 0) {
            int rowY = TipPanel.dialogY + TipPanel.dialogHeight - 5
                    - TipPanel.getFrameWidth(8);
            UiLayout.add(tag, keys[0], TipPanel.dialogX + 5, rowY);
            UiLayout.add(tag, keys[1], TipPanel.dialogX + 5 + btnW + gapX, rowY);
            UiLayout.add(tag, keys[2], TipPanel.dialogX + TipPanel.dialogWidth - 5 - btnW, rowY);
        }
        showTreatyText(serverList[0]);
        netMode = 0;
        sendFlag = 0;
    }

    /**
     * Resets the scroll state and sizes the scroll content to the page's wrapped text height at
     * the text area width minus 15.
     */
    private static void showTreatyText(String name) {
        String tag = "treaty";
        ScrollBar.reset(tag);
        ScrollBar.setBounds(tag, new short[]{
                (short) (TipPanel.dialogX + 10),
                (short) (TipPanel.contentY + 10),
                (short) (detailWidth - 10), (short) (detailHeight - 10),});
        int textH = TipPanel.measureWrappedText(name, detailWidth - 15);
        ScrollBar.setContent(tag, detailWidth - 15, textH);
    }

    /**
     * Returns 0 once the return button is chosen and -1 otherwise. Focus moves to the buttons when
     * the scroll input returns 2 or the scroll value at index 3 reaches the one at index 7. Key 1
     * with the first button selected moves focus back to the text.
     */
    public static int handleTreatyInput() {
        String tag = "treaty";
        int state;
        if ((state = ScrollBar.handleInput(tag, netMode == 0 ? 3 : 2)) == 2
                || ScrollBar.getState(tag)[3] >= ScrollBar.getState(tag)[7]) {
            netMode = 1;
            if (state == 2) {
                InputState.clear();
            }
        }
        byte sel = UiLayout.getSelected(tag);
        if (InputState.isPressed(1) && netMode == 1
                && sel == 0) {
            netMode = 0;
            InputState.clear();
        }
        // This key jumps the selection to the last button, the return button.
        if (InputState.isPressed(262144)) {
            TipPanel.markActive();
            UiLayout.setSelected(tag, UiLayout.count(tag) - 1);
            InputState.clear();
        }
        String val;
        // Button 0 pages back and button 1 pages forward, each doing nothing at the ends; button 2
        // drops the pages and leaves.
        if ((val = UiLayout.handleInput(tag, netMode == 1 ? 3 : 2)).endsWith("2")) {
            if (sel == 0) {
                if (sendFlag > 0) {
                    sendFlag--;
                    showTreatyText(serverList[sendFlag]);
                }
            } else if (sel == 1) {
                if (sendFlag < serverList.length - 1) {
                    sendFlag++;
                    showTreatyText(serverList[sendFlag]);
                }
            } else if (sel == 2) {
                serverList = null;
                return 0;
            }
        }
        return -1;
    }

    /** 显示协议内容 */
    public static void drawTreaty(short iconId) {
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9,
                TipPanel.dialogWidth, iconId, false);
        TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY
                + TipPanel.getFrameWidth(9), TipPanel.dialogWidth,
                TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
        TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5,
                TipPanel.contentY + 5, detailWidth, detailHeight);
        String tag = "treaty";
        UiLayout.draw(tag, netMode == 1, true);
        int bottom = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        int half = DeviceInfo.getWidth() / 2;
        int selW = TipPanel.drawNumber(1, sendFlag + 1, -1, half,
                bottom + 3, true);
        int midW = TipPanel.drawDigit(11, 1, half + selW, bottom + 3);
        TipPanel.drawNumber(1, serverList.length, -1, half + selW
                + midW, bottom + 3, true);
        int tx = TipPanel.dialogX + 10;
        int ty = TipPanel.contentY + 10;
        ScrollBar.draw(tag, tx + detailWidth - 15, ty, detailHeight - 10);
        short lineH = ScrollBar.getState(tag)[5];
        Canvas2.setColor(8321219);
        Canvas2.drawWrappedText(serverList[sendFlag], tx, ty - lineH, tx, ty, detailWidth - 15,
                detailHeight - 10);
    }

    // ===========================================
    // 系统设置页面
    // ===========================================


    public static void showGameSettings() {
        screenState = 36;
        int btnH = TipPanel.getFrameWidth(8);
        int avail;
        int rowH;
        if ((rowH = (avail = TipPanel.footerY - btnH - 15) / 13 - 3) < 30) {
            rowH = 30;
        }
        String tag = "gameset";
        String[] keys = {"gameset_sure", "gameset_return", };
        SelectList.reset(tag);
        if (SelectList.setBounds(tag, new short[]{
                (short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 5),
                (short) (TipPanel.dialogWidth - 15),
                (short) (TipPanel.footerY - btnH - 15)
        }) == 0) {
            for (int idx = 0; idx < 13; idx++) {
                SelectList.addSlot(tag, rowH);
            }
        }
        UiLayout.clear(tag, true);
        UiLayout.createButton(keys[0], 8, 2570, 2570, "", 70);
        UiLayout.createButton(keys[1], 8, 2547, 2547, "", 70);
        if (UiLayout.open(tag) == 0) {
            int rowY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - btnH;
            UiLayout.add(tag, keys[0], TipPanel.dialogX + 5,
                    rowY);
            UiLayout.add(tag, keys[1], TipPanel.dialogX
                    + TipPanel.dialogWidth - 5 - 70, rowY);
        }
        // The working copy starts from the stored configuration, so returning without saving drops
        // any changes.
        for (int idx = 0; idx < 13; idx++) {
            gamesetChoices[idx] = GameConfig.getSlot(idx);
        }
    }

    /** 处理设置页输入：1 为保存，0 为返回，-1 为继续 */
    static int handleGamesetInput() {
        String tag = "gameset";
        int ret = 0;
        int touch;
        if ((touch = TipPanel.getActiveState()) == 0) {
            // These two keys jump the selection to the first button (save) and the last button
            // (return).
            if (InputState.isPressed(131072)) {
                connectType = 1;
                TipPanel.markActive();
                UiLayout.setSelected(tag, 0);
                InputState.clear();
            } else if (InputState.isPressed(262144)) {
                connectType = 1;
                TipPanel.markActive();
                UiLayout.setSelected(tag, UiLayout.count(tag) - 1);
                InputState.clear();
            }
            if (connectType == 1
                    && (InputState.isPressed(1) || InputState
                    .isHeld(1)) && UiLayout.getSelected(tag) == 0) {
                connectType = 0;
                InputState.clear();
            }
            String val;
            if ((val = UiLayout.handleInput(tag,
                    connectType == 1 ? 3 : 2)).endsWith("2")) {
                ret = 1;
                InputState.clear();
            } else if (val.endsWith("1")) {
                connectType = 1;
                return -1;
            }
            int idx;
            // When the list returns its slot count, focus moves to the buttons; -100 or below
            // moves it to the list, and 10000 or above also acts on the current row.
            if ((idx = SelectList.handleInput(tag,
                    connectType == 0 ? 3 : 2)) == SelectList
                    .getSlotCount(tag)
                    && connectType == 0) {
                connectType = 1;
                InputState.clear();
            } else if (idx <= -100) {
                connectType = 0;
            } else if (idx >= 10000) {
                connectType = 0;
                ret = 1;
            }
        }
        if (touch == 2 || ret != 0) {
            if (connectType == 0) {
                int ci = SelectList.getIndex(tag);
                // Acting on a list row cycles its option and wraps around, so with three options
                // the value 2 goes back to 0.
                if (gamesetChoices[ci] < GAME_SETTING_VALUES[ci].length - 1) {
                    gamesetChoices[ci]++;
                } else {
                    gamesetChoices[ci] = 0;
                }
            } else if (connectType == 1) {
                byte cmd;
                // Button 0 writes all 13 working values to GameConfig and saves them; button 1
                // only closes. Both clear the page's button group.
                if ((cmd = UiLayout.getSelected(tag)) == 0) {
                    for (int slot = 0; slot < 13; slot++) {
                        GameConfig.setSlot(slot, gamesetChoices[slot]);
                    }
                    GameConfig.saveInfo();
                    UiLayout.clear(tag, true);
                    return 1;
                }
                if (cmd == 1) {
                    UiLayout.clear(tag, true);
                    return 0;
                }

            }
        }
        return -1;
    }

    /** 绘制设置页 */
    static void drawGameset() {
        NationPanel.drawIlluBackground((short) 2910);
        String tag = "gameset";
        UiLayout.draw("gameset", connectType == 1, true);
        short left = SelectList.getEntry(tag)[0];
        short top = SelectList.getEntry(tag)[1];
        short width = SelectList.getEntry(tag)[2];
        short height = SelectList.getEntry(tag)[3];
        SelectList.drawList(tag, left + width + 2, top, height);
        short scroll = SelectList
                .getEntry(tag)[4];
        int[] saved = Canvas2.getClip();
        Canvas2.setClip(left, top, width, height);
        for (int idx = 0; idx < SelectList.getSlotCount(tag); idx++) {
            int ey;
            // A row is drawn only if part of it falls between the top and bottom of the scrolled
            // view.
            if ((ey = SelectList.getSlotOffset(tag, idx)) + 30
                    - scroll > 0
                    && ey - scroll <= height) {
                int sel = SelectList.getIndex(tag) == idx
                        && connectType == 0
                        ? 1
                        : 0;
                TipPanel.drawFrameGrid(5, left, top + ey
                                - scroll, width, 30);
                int rowY = top - scroll + ey;
                TipPanel.drawText(GAME_SETTING_NAMES[idx], left
                        + 5, rowY + (30 - fontHeight) / 2, 0,
                        sel != 0 ? 8321219 : 8421504);
                TipPanel.drawText(new StringBuffer().append("[")
                        .append(GAME_SETTING_VALUES[idx][gamesetChoices[idx]])
                        .append("]").toString(), left
                        + width
                        - Canvas2.stringWidth(new StringBuffer().append(
                        "[").append(GAME_SETTING_VALUES[idx][gamesetChoices[idx]])
                        .append("]").toString()) - 10, rowY
                        + (30 - fontHeight) / 2, 0, sel != 0 ? 16383799
                        : 8421504);
                if (sel != 0) {
                    TipPanel.drawFrameGrid(3, left - 2, top + ey
                            - 3 - scroll, width + 4, 36);
                }
            }
        }
        Canvas2.setClip(saved[0], saved[1], saved[2], saved[3]);
        TipPanel.drawFrameWithText(left, top + height, 10, width, "",
                false);
    }

    /**
     * Builds the account menu: the first three buttons are stacked and centred vertically, each
     * one item height plus 10 apart. The fourth uses style 1 and sits 20 pixels above the footer
     * frame. All are half the screen wide and centred horizontally.
     */
    private static void initAccountButtons() {
        screenState = 8;
        accButtonSize = (short) (screenWidth / 2);
        int footH = TipPanel.getFrameWidth(0);
        int itemH = TipPanel.getFrameWidth(1);
        // With screenHeight 320 and item height 30, the three stacked buttons start at (320 - 40 *
        // 3) / 2 = 100.
        int startY = (screenHeight - (itemH + 10)
                * (accButtonIds.length - 1)) / 2;
        UiLayout.clear(accountMenuKey, true);
        UiLayout.open(accountMenuKey);
        for (int idx = 0; idx < accButtonIds.length; idx++) {
            String name;
            UiLayout.createButton(name = new StringBuffer().append("accCmd")
                            .append(idx).toString(),
                    idx == 3 ? 1 : 0, accButtonIds[idx],
                    accButtonIds[idx], accButtonLabels[idx], accButtonSize);
            UiLayout.add(accountMenuKey, name,
                    (screenWidth - accButtonSize) / 2,
                    idx == 3 ? screenHeight - 20 - footH
                            : startY + idx * (itemH + 10));
        }
    }

    /**
     * Icon ids and labels are parallel arrays, so index n gives button accCmdn.
     */
    private static short[] accButtonIds = {1720, 1718, 1722, 1762};
    private static String[] accButtonLabels = {"账号绑定", "修改密码", "找回密码",
            "返回"};
    private static int accButtonSize;


/*
 * Builds and draws the login-side pages: a bind/register form, a four-field edit form, a help
 * button list, a two-column icon picker with a text field, and the country choose/detail pages. It
 * also maps server replies to detail panels. Each layout method sets screenState, builds a named
 * UiLayout from ButtonFactory buttons and stores geometry in static fields. The matching draw or
 * poll method reads those fields every frame. All state is static and shared, so a layout or open
 * method must run before its draw method. The country pages also depend on readCountryData having
 * filled the country tables first.
 */

   private static int lineHeight = Canvas2.getFontHeight();
   /**
    * Base width 40 or 60, plus 2 per unit of refreshRate; buttonWidth2 sizes all four bottom
    * controls in layoutCountryControls.
    */
   private static int buttonWidth2 = 40 + 2 * LoginScreen.refreshRate;
   private static int buttonWidth3 = 60 + 2 * LoginScreen.refreshRate;
   /**
    * Icon ids for the bind form, indexed in step with bindFieldKeys; only the first three are
    * drawn, one beside each input field.
    */
   private static short[] bindCodes = {
      1751, 1743, 1746, 1725, 1723
   };
   /**
    * Entries 0 to 3 are drawn left of the four edit fields; entries 4 and 5 are the images of the
    * two bottom buttons.
    */
   private static short alterButtonIcons[] = {
      1751, 1748, 1747, 1744, 1767, 1762
   };
   /**
    * Appending a row number gives button names alterCmd0 to alterCmd5: rows 0 to 3 are fields, 4
    * and 5 are buttons.
    */
   private static String alterCmdPrefix = "alterCmd";
   private static String helpListKey = "helpList";
   private static short mapIconCode;
   private static short countryFlagIds[];
   private static short countryRowHeight;
   /**
    * These country tables each hold two sets indexed [set][country], filled by readCountryData;
    * countryIndex picks the set shown.
    */
   private static long charIdTable[][];
   private static String countryCodes[][];
   private static String kingNames[][];
   private static byte flagTable[][];
   private static int cityPoolSizes[][];
   /**
    * 1 when focus is on the detail buttons, 0 when input scrolls the detail content.
    */
   private static byte detailState;
   /**
    * Touch rectangle for the return button, read as x, y, width, height.
    */
   private static short activityCodes[];
   /**
    * Like activityStartTimes and activityEndTimes, this holds an x, y, width, height rectangle for
    * one bottom control.
    */
   /**
    * activityCodes, activeTabBounds, activityStartTimes and activityEndTimes are read as x, y,
    * width triples for the four tab frames under the activity list.
    */
   private static int activeTabBounds[];
   private static int activityStartTimes[];
   private static int activityEndTimes[];
   /**
    * x, y, width, height handed to SelectList.create for the bulletin list.
    */
   /**
    * Read as left, top, width, height of the activity list area.
    */
   private static short listBounds[];
   private static int chatMessageCount;

   /**
    * Draws the bind form each frame from the layout named by bindActionKey. The loop covers only
    * the three input keys; the two buttons come from drawButtons.
    */
   private static void drawRegisterPanel() {
      drawBackground();
      UiLayout.drawButtons(bindActionKey, true, false);
      
      // 绘制输入框
      for (int i = 0; i < 3; i++) {
         int fieldX = UiLayout.getButtonX(bindActionKey, bindFieldKeys[i]);
         int fieldY = UiLayout.getButtonY(bindActionKey, bindFieldKeys[i]);
         int fieldW = UiLayout.getWidth(bindFieldKeys[i]);
         int fieldH = UiLayout.getHeight(bindFieldKeys[i]);
         
         // 绘制图标
         short icon = bindCodes[i];
         // Centres the icon vertically in the field: a 30-high field with a 20-high icon puts it 5
         // px down.
         Background.drawImage(icon, fieldX, fieldY + (fieldH - Background.getHeight(icon, 0)) / 2, 0);
         
         // 绘制输入框
         String text = "";
         // A non-empty password always shows six asterisks, so its length is not drawn; an empty
         // one stays blank.
         if (i == 0) text = bindAccount;
         else if (i == 1) text = bindPassword.equals("") ? "" : "******";
         else if (i == 2) text = bindTelNum;
         
         // Every row offsets its field by the width of bindCodes[2] plus 4 px, so all three fields
         // start at the same x.
         TipPanel.drawTextField(fieldX + Background.getWidth(bindCodes[2], 0) + 4, fieldY, 
            fieldW, fieldH, text, bindInputState == i);
      }
      
      // 绘制说明
      int informX = UiLayout.getButtonX(bindActionKey, bindFieldKeys[0]);
      int informY = DeviceInfo.getHeight();
      // The note text is placed 20 px below the top of the last bind button.
      int informMaxHeight = UiLayout.getButtonY(bindActionKey, bindFieldKeys[4]) + 20;
      
      TipPanel.drawWrappedText("\n\u6ce8\uff1a\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u5b8c\u6210\u6ce8\u518c\u3002", 
         informX, informMaxHeight, informX, informMaxHeight, 
         panelWidth - 30, informY / 2, 0x84DFD6, 0x4D18);
      
      TipPanel.drawText("\u7ed1\u5b9a\u8bf4\u660e\uff1a", informX, informMaxHeight, 0xFF6408, 0x4A0808, 0);
      
      // Drawn last so the translucent dimming and the overlay cover the whole form.
      if (accountBindFlag) {
         Canvas2.fillTranslucentRect(0x1A2A02, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
         TipPanel.drawOverlay();
      }
   }

   /**
    * Opens the edit form: sets page 10, builds the alterPW layout with four stacked fields and two
    * centred bottom buttons, clears the values and starts text input. Rows step by rowGap +
    * rowHeight. For example, a font of 12 gives rowHeight 18; with rowGap 4, rows sit at firstY,
    * +22, +44 and +66.
    */
   private static void layoutAlterButtons() {
      screenState = 10;
      alterStep = 0;
      rowHeight = Canvas2.getFontHeight() + 6;
      // The icon width reserves room left of each field; frameCount + 15 acts as the left x and
      // menuIndex as the top y of the panel.
      int buttonWidth = Background.getWidth(1744, 0);
      int buttonX = frameCount + 15;
      int firstY = menuIndex + panelHeight / 10;
      
      // Buttons are added whatever checkLayout returns, unlike the country pages, which add only
      // on 0.
      UiLayout.create(alterKey, true);
      UiLayout.checkLayout(alterKey);
      
      // 创建所有编辑框
      for (int row = 0; row < 4; row++) {
         String buttonName = alterCmdPrefix + row;
         // Each field is panelWidth - 30 wide less the icon width, so icon and field together span
         // panelWidth - 30.
         UiLayout.createField(buttonName, panelWidth - 30 - buttonWidth, rowHeight);
         UiLayout.addButton(alterKey, buttonName, buttonX + buttonWidth, 
            firstY + row * (rowGap + rowHeight));
      }
      
      // 创建底部按钮
      int gap = TipPanel.getElementHeight(1);
      // Two button rows, gap + 10 apart, end 5 px above the bottom. For screenHeight 320 and gap
      // 20: 320 - 5 - 60 = 255, so the buttons sit at 255 and 285.
      int bottomZ = screenHeight - 5 - 2 * (gap + 10);
      int buttonX_start = (screenWidth - accButtonSize) / 2;
      
      for (int i = 0; i < 2; i++) {
         int row = i + 4;  // 索引是4和5
         String buttonName = alterCmdPrefix + row;
         UiLayout.createButton(buttonName, 1, alterButtonIcons[row], alterButtonIcons[row], 
            null, accButtonSize);
         UiLayout.addButton(alterKey, buttonName, buttonX_start, bottomZ + i * (gap + 10));
      }
      
      // 初始化编辑框值
      alterAccount = "";
      alterValue1 = "";
      alterValue2 = "";
      alterValue3 = "";
      
      // Text input starts only after the fields exist.
      InputState.startTextInput();
   }

   /**
    * Draws the edit form built by layoutAlterButtons. The labels order matches alterCmd0 to
    * alterCmd3 and icons 0 to 3; only the first field shows plain text.
    */
   private static void drawAlterButtons() {
      // 绘制背景
      drawBackground();
      
      // 刷新编辑框内容
      String labels[] = {
         alterAccount,
         alterValue1.equals("") ? "" : "******",
         alterValue2.equals("") ? "" : "******",
         alterValue3.equals("") ? "" : "******"
      };
      
      // 绘制编辑框
      for (int i = 0; i < 4; i++) {
         String buttonName = alterCmdPrefix + i;
         int buttonX = UiLayout.getButtonX(alterKey, buttonName);
         int buttonY = UiLayout.getButtonY(alterKey, buttonName);
         int buttonW = UiLayout.getWidth(buttonName);
         // The icon is drawn right-aligned against the field's left edge (x minus icon width) and
         // vertically centred on the field height.
         int buttonH = UiLayout.getHeight(buttonName);
         
         // 绘制图标
         Background.drawImage(alterButtonIcons[i], 
            buttonX - Background.getWidth(alterButtonIcons[i], 0), 
            buttonY + (buttonH - Background.getHeight(alterButtonIcons[i], 0)) / 2, 0);
         
         // 绘制编辑框
         TipPanel.drawTextField(buttonX, buttonY - 4, buttonW, buttonH, labels[i], i == alterStep);
      }
      
      // 绘制按钮
      UiLayout.drawButtons(alterKey, true, false);
   }

   /**
    * Sets page 20 and lays out one half-screen-wide centred button per help code. rowSpacing
    * divides what is left after seven rows into seven gaps: panelHeight 280 with rows of 30 gives
    * (280 - 210) / 7 = 10, so button i sits at menuIndex + (i + 1) * 10 + i * 30.
    */
   private static void layoutHelpList() {
      screenState = 20;
      helpButtonWidth = (short)(screenWidth / 2);
      int rowHeight1 = TipPanel.getElementHeight(0);
      int gap = TipPanel.getElementHeight(1);
      int rowSpacing = (panelHeight - rowHeight1 * 7) / 7;
      
      UiLayout.create(helpListKey, true);
      UiLayout.checkLayout(helpListKey);
      
      int count = helpCodes.length;
      for (int i = 0; i < count; i++) {
         // Type 1 marks the last button, which is placed rowSpacing + gap above the panel bottom
         // instead of in the sequence.
         String buttonName = "helpCmd" + i;
         
         // 创建按钮
         UiLayout.createButton(buttonName, i == count - 1 ? 1 : 0, helpCodes[i], helpCodes[i], 
            null, helpButtonWidth);
         
         // 布局按钮
         UiLayout.addButton(helpListKey, buttonName, 
            (screenWidth - helpButtonWidth) / 2,
            i == count - 1 ? 
            menuIndex + panelHeight - rowSpacing - gap : 
            menuIndex + (i + 1) * rowSpacing + i * rowHeight1);
      }
   }

   /**
    * Reads the reply as a byte code followed by a string. Codes 0 to 3 select panels 18 to 21, and
    * any other value, negative included, selects 22.
    */
   public static void handleCreatePlayerResult(byte[] result) {
      String dsName = "createPlayer";
      DataReader.open(result, dsName);
      byte errorCode = DataReader.readByte(dsName);
      // The string is read only to advance past it; its value is unused.
      DataReader.readString(dsName);
      
      if (errorCode == 0) {
         drawDetailPanel(18);
      } else if (errorCode == 1) {
         drawDetailPanel(19);
      } else if (errorCode == 2) {
         drawDetailPanel(20);
      } else if (errorCode == 3) {
         drawDetailPanel(21);
      } else {
         drawDetailPanel(22);
      }
      // Closed after the panel choice so the named stream is not left open.
      DataReader.close(dsName);
   }

   /**
    * Draws the picker with one flat focus numbering: column 0 items, then column 1 from
    * tileGrid[0].length, then the field and two bars. With four items per column, the field is
    * slot 8 and the bars are slots 9 and 10.
    */
   private static void drawMainPanel() {
      // 绘制背景
      drawBackground();
      
      Background.drawImage(1644, firstColX, middleY, 2);
      Background.drawImage(1644, rightEdge, middleY, 0);
      
      // 第一列
      int set = 0;
      // The code arrays must have at least scrollOffset + visibleCount entries, and each tileGrid
      // column must have visibleCount positions.
      for (int i = 0; i < visibleCount; i++) {
         // The selection mark is drawn over the icon; the focus frame extends 3 px past the cell
         // on every side.
         Background.drawImage(helpIconCodes[scrollOffset + i], 
            tileGrid[0][i][0], tileGrid[0][i][1], 2);
         
         // 绘制选中标记
         if (i + set + scrollOffset == selectedSlot) {
            Background.drawImage(mapIconCode, 
               tileGrid[0][i][0], tileGrid[0][i][1], 0);
         }
         
         // 绘制焦点框
         if (scrollOffset + i == cursorRow) {
            TipPanel.drawFrame(3, 
               tileGrid[0][i][0] - 3, tileGrid[0][i][1] - 3,
               colWidth + 6, highlightHeight + 6);
         }
      }
      
      // 第二列
      set += tileGrid[0].length;
      
      // The second column takes its images from helpItemCodes with the same scroll offset as the
      // first.
      for (int i = 0; i < visibleCount; i++) {
         Background.drawImage(helpItemCodes[i + scrollOffset], 
            tileGrid[1][i][0], tileGrid[1][i][1], 2);
         
         // 绘制选中标记
         if (set + i + scrollOffset == selectedSlot) {
            Background.drawImage(mapIconCode, 
               tileGrid[1][i][0], tileGrid[1][i][1], 0);
         }
         
         // 绘制焦点框
         if (scrollOffset + i + tileGrid[0].length == cursorRow) {
            TipPanel.drawFrame(3, 
               tileGrid[1][i][0] - 3, tileGrid[1][i][1] - 3,
               colWidth + 6, highlightHeight + 6);
         }
      }
      
      // 输入框和两个按钮的焦点序号接在两列之后
      int slot = set + tileGrid[1].length;
      
      // Slot counting continues from the end of column 1, so cursorRow values stay unique across
      // all five groups.
      Background.drawImage(1636, 
         tileGrid[2][0][0], tileGrid[2][0][1], 0);
      TipPanel.drawTextField(tileGrid[2][0][0] + Background.getWidth(1636, 0), 
         tileGrid[2][0][1], fieldWidth, fieldHeight, helpSubText, 
         cursorRow == slot);
      slot++;
      
      TipPanel.drawIconBar(tileGrid[3][0][0], tileGrid[3][0][1], 
         1, columnWidth, 1753, cursorRow == slot);
      slot++;
      
      TipPanel.drawIconBar(tileGrid[4][0][0], tileGrid[4][0][1], 
         1, columnWidth, 1762, cursorRow == slot);
   }

   /**
    * Shows the country chooser at page 32, starting with set 0.
    */
   public static void openCountryPage() {
      screenState = 32;
      setupCountryPage((short)0);
   }

   /**
    * Rebuilds the chooser for one country set: flag ids, one 55-px list row per country, and three
    * bottom buttons. The set is remembered in countryIndex for drawCountryList. readCountryData
    * must have run first.
    */
   private static void setupCountryPage(short selectedCountry) {
      countryMode = 0;
      countryIndex = selectedCountry;
      
      // 国旗图标
      countryFlagIds = new short[charIdTable[selectedCountry].length];
      for (int i = 0; i < charIdTable[selectedCountry].length; i++) {
         countryFlagIds[i] = Country.getIconId(countryCodes[selectedCountry][i]);
      }
      
      countryRowHeight = 55;
      
      SelectList.clear("chooseCountry");
      // Rows are added only when create returns 0; the list leaves room for the button row below
      // it.
      if (SelectList.create("chooseCountry", new short[] {
         (short)(TipPanel.windowX + 5), (short)(TipPanel.contentY + 5), 
         (short)(TipPanel.windowWidth - 15), (short)(TipPanel.contentHeight - 15 - buttonHeight)
      }) == 0) {
         for (int i = 0; i < charIdTable[selectedCountry].length; i++) {
            SelectList.addRow("chooseCountry", countryRowHeight);
         }
      }
      
      columnWidth = panelWidth / 3;
      // Widths scale with screen width: 240 gives 50 and 70. Evaluation runs left to right in
      // integers, so a width of 320 gives 10 * 320 / 240 = 13 extra.
      int buttonXY = 40 + 10 * DeviceInfo.getWidth() / 240;
      int buttonWN = 60 + 10 * DeviceInfo.getWidth() / 240;
      String buttonNames[] = {"countrylist_change", "countrylist_illu", "countrylist_return"};
      
      UiLayout.create("chooseCountry", true);
      
      UiLayout.createButton(buttonNames[0], 8, 3137, 3137, 
         "\u56fd\u5bb6", buttonWN);
      
      UiLayout.createButton(buttonNames[1], 8, 3139, 3139, 
         "\u9009\u56fd\u8bf4\u660e", buttonWN);
      
      UiLayout.createButton(buttonNames[2], 8, 2547, 2547, "", buttonXY);
      
      // Buttons are placed only when checkLayout returns 0: one left, one centred and one
      // right-aligned, all on one bottom row.
      if (UiLayout.checkLayout("chooseCountry") == 0) {
         int buttonXN = TipPanel.windowY + TipPanel.windowHeight - 5 - buttonHeight;
         UiLayout.addButton("chooseCountry", buttonNames[0], TipPanel.windowX + 5, buttonXN);
         UiLayout.addButton("chooseCountry", buttonNames[1], (DeviceInfo.getWidth() - buttonWN) / 2, buttonXN);
         UiLayout.addButton("chooseCountry", buttonNames[2], TipPanel.windowX + TipPanel.windowWidth - 5 - buttonXY, buttonXN);
      }
      
      // 0 keeps focus on the list: rows are highlighted only at 0, and buttons only at 1.
      buildingType = 0;
   }

   /**
    * Fills both country sets from the stream. Each set starts with a byte count, then each country
    * holds a long, name, code, king name, byte and int, in exactly this order. The count is a
    * signed byte, so values above 127 read as negative.
    */
   private static void readCountryData(String dataSource) {
      charIdTable = new long[2][];
      countryCodes = new String[2][];
      countryNames = new String[2][];
      kingNames = new String[2][];
      flagTable = new byte[2][];
      cityPoolSizes = new int[2][];
      
      for (int i = 0; i < 2; i++) {
         byte countryCount = DataReader.readByte(dataSource);
         
         charIdTable[i] = new long[countryCount];
         countryCodes[i] = new String[countryCount];
         countryNames[i] = new String[countryCount];
         kingNames[i] = new String[countryCount];
         flagTable[i] = new byte[countryCount];
         cityPoolSizes[i] = new int[countryCount];
         for (int j = 0; j < countryCount; j++) {
            charIdTable[i][j] = DataReader.readLong(dataSource);
            countryNames[i][j] = DataReader.readString(dataSource);
            countryCodes[i][j] = DataReader.readString(dataSource);
            kingNames[i][j] = DataReader.readString(dataSource);
            flagTable[i][j] = DataReader.readByte(dataSource);
            cityPoolSizes[i][j] = DataReader.readInt(dataSource);
         }
      }
   }

   /**
    * Code 0 sends message 4100 with readGameLoginData's payload and shows panel 1; any other code
    * shows panel 26. The caller owns opening and closing dataSource.
    */
   public static void handleCountryResult(String dataSource) {
      byte errorCode = DataReader.readByte(dataSource);
      DataReader.readString(dataSource);
      
      if (errorCode == 0) {
         NetSender.send((short)4100, readGameLoginData());
         drawDetailPanel(1);
      } else {
         drawDetailPanel(26);
      }
   }

   /**
    * Draws the chooser inside a title bar and frame. An empty list shows a message and returns
    * before the scroll bar and clipping.
    */
   private static void drawCountryList() {
      TipPanel.drawIconBar(TipPanel.windowX, TipPanel.windowY, 9, TipPanel.windowWidth, 2872, false);
      TipPanel.drawFrame(4, TipPanel.windowX, TipPanel.windowY + TipPanel.getElementHeight(9), TipPanel.windowWidth, TipPanel.windowHeight - TipPanel.getElementHeight(9));
      
      UiLayout.drawButtons("chooseCountry", buildingType == 1, true);
      
      // State entries 0 to 3 are the list bounds; entry 4 is subtracted from row y as the scroll
      // offset.
      short listX = SelectList.getState("chooseCountry")[0];
      short listY = SelectList.getState("chooseCountry")[1];
      short listW = SelectList.getState("chooseCountry")[2];
      short listH = SelectList.getState("chooseCountry")[3];
      
      if (SelectList.getRowCount("chooseCountry") <= 0) {
         // 列表为空
         TipPanel.drawFrame(5, listX, listY, listW, listH);
         TipPanel.drawText("\u5217\u8868\u4e3a\u7a7a", listX + 5, listY + 10, 0x7EF8C3, 0, 0);
         return;
      }
      
      SelectList.drawScrollBar("chooseCountry", listX + listW, listY, listH);
      
      // Entry 5 is split evenly over the rows, minus 3 px for a gap; for example, 220 over 4 rows
      // gives 52.
      int rowHeight = SelectList.getState("chooseCountry")[5] / SelectList.getRowCount("chooseCountry") - 3;
      short listItemCount = SelectList.getState("chooseCountry")[4];
      
      // 保存原始剪切区
      int clip[] = Canvas2.getClip();
      // Clipping cuts partly visible rows at the list edges; the saved clip is restored
      // afterwards.
      Canvas2.setClip(listX, listY, listW, listH);
      
      int minY = 0;
      int maxY = 0;
      
      for (int i = 0; i < SelectList.getRowCount("chooseCountry"); i++) {
         minY = SelectList.getRowY("chooseCountry", i);
         maxY = minY + rowHeight;
         
         // A row is drawn when its bottom is below the scroll top and its top is not below the
         // list height.
         if (maxY - listItemCount > 0 && minY - listItemCount <= listH) {
            boolean isSelected = SelectList.getSelectedIndex("chooseCountry") == i && 
                               buildingType == 0;
                  
            // 绘制背景
            TipPanel.drawFrame(5, listX, listY + minY - listItemCount, listW, rowHeight);
            
            int startX = listX;
            int startY = listY - listItemCount + minY;
            
            // 绘制国旗
            short flagIcon = TipPanel.resolveImage(countryFlagIds[i], 0);
            int flagH = Background.getHeight(flagIcon, 0);
            int flagW = Background.getWidth(flagIcon, 0);
            
            // The flag is centred in countryRowHeight, and the three text lines start at startY,
            // startY + 18 and startY + 34 for a row of 55.
            Background.drawImage(flagIcon, startX + 5, 
               startY + (countryRowHeight - flagH) / 2, 0);
            
            // 绘制国家名称和首领
            String countryNameLine = countryNames[countryIndex][i] + "(" + 
               countryCodes[countryIndex][i] + ")";
            TipPanel.drawText(countryNameLine, startX + flagW + 15, startY, 0x7EF8C3, 0, 0);
            
            String kingLine = "\u56fd\u738b:" + kingNames[countryIndex][i] + "(" + 
               flagTable[countryIndex][i] + "\u7ea7)";
            TipPanel.drawText(kingLine, startX + flagW + 15, startY + countryRowHeight / 3, 
               0x339999, 0, 0);
            
            String cityPool = "\u57ce\u6c60:" + cityPoolSizes[countryIndex][i];
            TipPanel.drawText(cityPool, startX + flagW + 15, 
               startY + countryRowHeight / 3 + 16, 0x339999, 0, 0);
            
            // 绘制选择状态
            if (isSelected) {
               // The selection frame extends 2 px past the row on each side and 3 px above and
               // below.
               TipPanel.drawFrame(3, listX - 2, listY + minY - 3 - listItemCount, 
                  listW + 4, rowHeight + 6);
            }
         }
      }
      
      // 恢复剪切区
      Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
      
      TipPanel.drawTextBar(listX, listY + listH, 10, listW, "", false);
   }

   /**
    * Builds the detail page (countryMode 2). When SaveRecord.getCountryId() is non-negative, it adds
    * a second button and a centred join button; otherwise only a left join button. The scroll
    * content height is icon height + 5 + 8 text lines + the wrapped description: 40 + 5 + 8 * 16 +
    * 64 = 237.
    */
   static void openCountryDetail() {
      countryMode = 2;
      pendingAction2 = -1;
      String dsName = "countrydetail";
      String myBtnNames[] = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
      // varS scales with screen width: 240 gives 6, so varWN is 62.
      int varS = 5 * screenWidth / 180;
      int varWH = TipPanel.getElementHeight(8);
      int varWN = 50 + varS * 2;
      detailWidth = (short)(TipPanel.windowWidth - 10);
      detailHeight = (short)(TipPanel.contentHeight - 15 - varWH);
      
      UiLayout.create(dsName, true);
      if (SaveRecord.getCountryId() >= 0L) {
         UiLayout.createButton(myBtnNames[0], 8, 2869, 2869, "\u66f4\u6362\u52a0\u5165", varWN);
         UiLayout.createButton(myBtnNames[2], 8, 3616, 3616, "\u52bf\u529b\u5730\u56fe", varWN);
      } else {
         UiLayout.createButton(myBtnNames[0], 8, 2851, 2851, "\u76f4\u63a5\u52a0\u5165", varWN);
      }
      UiLayout.createButton(myBtnNames[1], 8, 2547, 2547, "", varWN);
      if (UiLayout.checkLayout(dsName) == 0) {
         int varXN = TipPanel.windowY + TipPanel.windowHeight - 5 - varWH;
         if (SaveRecord.getCountryId() >= 0L) {
            UiLayout.addButton(dsName, myBtnNames[2], TipPanel.windowX + 5, varXN);
            UiLayout.addButton(dsName, myBtnNames[0], (cellWidth - varWN) / 2, varXN);
         }else
            UiLayout.addButton(dsName, myBtnNames[0], TipPanel.windowX + 5, varXN);
         
         UiLayout.addButton(dsName, myBtnNames[1], TipPanel.windowX + TipPanel.windowWidth - 5 - varWN, varXN);
      }
      
      ScrollBar.create(dsName);
      ScrollBar.setBounds(dsName, new short[] {
         (short)(TipPanel.windowX + 5), (short)(TipPanel.contentY + 5), detailWidth, detailHeight
      });
      // The returned index is discarded.
      SelectList.getSelectedIndex("chooseCountry");
      
      // 计算详情内容高度
      int infoH = Background.getHeight(2126, 0);
      String str = NationPanel.countryDescription;
      int c_h = infoH + 5 + 8 * fontHeight + TipPanel.getTextHeight(str, detailWidth - 20);
      
      ScrollBar.setContentSize(dsName, detailWidth, c_h);
      
      // Opening puts focus on the buttons.
      detailState = 1;
   }

   /**
    * Returns 1 for join, 0 for return, 2 for the third button, and -1 when nothing is activated
    * this frame. In content mode (0), reaching the end (state[3] >= state[7]) or handleInput
    * returning 2 moves focus back to the buttons. Key 1 on the first button moves it into the
    * content.
    */
   static int pollCountryDetailChoice() {
      String dsName = "countrydetail";
      int nextAct;
      
      if ((nextAct = ScrollBar.handleInput("countrydetail", (detailState == 0 ? 3 : 2))) == 2
          || ScrollBar.getState(dsName)[3] >= ScrollBar.getState(dsName)[7] && detailState == 0) {
         detailState = 1;
         InputState.clearKeys();
      }
      
      if (detailState == 1 && UiLayout.getFocusIndex(dsName) == 0
          && (InputState.isPressed(1) || InputState.isHeld(1))) {
         detailState = 0;
         InputState.clearKeys();
      }
      
      // These two keys jump focus to the first or last button, and clearing keys stops them firing
      // again next frame.
      if (InputState.isPressed(131072)) {
         detailState = 1;
         TipPanel.markActive();
         UiLayout.setFocusIndex(dsName, 0);
         InputState.clearKeys();
      } else if (InputState.isPressed(262144)) {
         detailState = 1;
         TipPanel.markActive();
         UiLayout.setFocusIndex(dsName, UiLayout.getButtonCount(dsName) - 1);
         InputState.clearKeys();
      }
      
      String myKey = UiLayout.pollButton(dsName, (detailState == 1 ? 3 : 2));
      // Only names ending in 2 are acted on; any other return from pollButton yields -1.
      if (myKey.endsWith("2")) {
         String myBtnNames[] = {"countrydetail_join", "countrydetail_return", "countrydetail_force"};
         if (myKey.startsWith(myBtnNames[0])) {
            return 1;
         } else if (myKey.startsWith(myBtnNames[1])) {
            return 0;
         } else if (myKey.startsWith(myBtnNames[2])) {
            return 2;
         }
      }
      
      return -1;
   }

   /**
    * Draws the detail page from the Dialog fields. The header holds the flag, name and king; below
    * it, seven stat lines and the description scroll by state[5] inside a clip under the header.
    */
   static void drawCountryDetail() {
      TipPanel.drawIconBar(TipPanel.windowX, TipPanel.windowY, 9, TipPanel.windowWidth, 2835, false);
      TipPanel.drawFrame(4, TipPanel.windowX, TipPanel.windowY + TipPanel.getElementHeight(9), TipPanel.windowWidth, TipPanel.windowHeight - TipPanel.getElementHeight(9));
      
      String dsName = "countrydetail";
      UiLayout.drawButtons("countrydetail", detailState == 1, false);
      
      int x = TipPanel.windowX + 5;
      int y = TipPanel.contentY + 5;
      
      // 绘制外框
      TipPanel.drawFrame(5, x, y, detailWidth, detailHeight);
      x += 5;
      y += 5;
      
      // 绘制国旗
      short flagIcon = TipPanel.resolveImage(Country.getIconId(NationPanel.countryCode), 0);
      int flagH = Background.getHeight(flagIcon, 0);
      int flagW = Background.getWidth(flagIcon, 0);
      
      Background.drawImage(flagIcon, x, y, 0);
      
      String nameinfo = NationPanel.countryName + "(" + NationPanel.countryCode + ")";
      TipPanel.drawColoredText(nameinfo, x + flagW + 5, y + 3, 0, 0xF9FF37);
      
      String kingInfo = "\u56fd\u738b:" + NationPanel.kingName;
      TipPanel.drawColoredText(kingInfo, x + flagW + 5, y + flagH / 2, 0, 0xCCCCCC);
      
      y += flagH + 5;
      
      TipPanel.drawTextBar(x, y - 2, 10, detailWidth - 10, "", false);
      ScrollBar.drawScrollBar(dsName, x + detailWidth - 15, y + 3, detailHeight - flagH - 20);
      
      // 设置剪切区
      int clip[] = Canvas2.getClip();
      Canvas2.setClip(x, y, detailWidth, detailHeight - flagH - 15);
      
      // ny keeps the unscrolled top so the wrapped description's bound stays fixed while y moves.
      int ny = y;
      y -= ScrollBar.getState(dsName)[5];
      
      // 国家信息
      String infos[] = {"\u89c4\u6a21:", "\u6548\u7387:", "\u6392\u540d:", "\u79d1\u6280:", 
         "\u57ce\u6c60\u6570:", "\u6210\u5458:", "\u6218\u529f:"};
      String values[] = {
         NationPanel.scale, "" + NationPanel.efficiency + "%", "" + NationPanel.rank,
         "" + NationPanel.techLevel + "\u7ea7", "" + NationPanel.cityCount, "" + NationPanel.memberCount, "" + NationPanel.merit
      };
      
      for (int i = 0; i < infos.length; i++) {
         TipPanel.drawColoredText(infos[i], x, y + i * fontHeight, 0, 0x339999);
         // Each value starts right after its label's pixel width.
         TipPanel.drawColoredText(values[i], x + Canvas2.stringWidth(infos[i]), 
            y + i * fontHeight, 0, 0x7EF8C3);
      }
      
      // 绘制国家介绍
      y += values.length * fontHeight;
      Canvas2.setColor(0x32C859);
      
      Canvas2.drawWrappedText(NationPanel.countryDescription, x, y, x, ny, 
         detailWidth - 20, detailHeight - flagH - 15);
      
      // 恢复剪切区
      Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
   }

   /**
    * Computes the four bottom control rectangles and the list bounds, then loads or rebuilds the
    * bulletin list. Four controls of width buttonWidth2 share the window width minus 10, with
    * three gaps. For a window of 230 and buttonWidth2 of 50, padding is 6 and controls sit at +5,
    * +61 and +117, plus one right-aligned.
    */
   private static void layoutCountryControls() {
      TipPanel.getElementHeight(9);
      int padding = (TipPanel.windowWidth - 10 - 4 * buttonWidth2) / 3;
      detailWidth = (short)(TipPanel.windowWidth - 15);
      selectedIndex = TipPanel.contentHeight - 15 - buttonHeight2;
      
      activityCodes = new short[4];
      activityCodes[0] = (short)(TipPanel.windowX + TipPanel.windowWidth - 5 - buttonWidth2);
      activityCodes[1] = (short)(TipPanel.windowY + TipPanel.windowHeight - 5 - buttonHeight2);
      activityCodes[2] = (short)buttonWidth2;
      activityCodes[3] = (short)buttonHeight2;
      
      listBounds = new short[4];
      listBounds[0] = (short)(TipPanel.windowX + 5);
      listBounds[1] = (short)(TipPanel.contentY + 5);
      listBounds[2] = detailWidth;
      // selectedIndex holds the list height here; the bounds leave 5 px under it.
      listBounds[3] = (short)(selectedIndex - 5);
      
      activeTabBounds = new int[4];
      activeTabBounds[0] = TipPanel.windowX + 5;
      activeTabBounds[1] = TipPanel.windowY + TipPanel.windowHeight - 2 - buttonHeight2;
      activeTabBounds[2] = buttonWidth2;
      activeTabBounds[3] = buttonHeight2;
      activityStartTimes = new int[4];
      activityStartTimes[0] = TipPanel.windowX + 5 + 2 * buttonWidth2 + padding * 2;
      activityStartTimes[1] = TipPanel.windowY + TipPanel.windowHeight - 2 - buttonHeight2;
      activityStartTimes[2] = buttonWidth2;
      activityStartTimes[3] = buttonHeight2;
      activityEndTimes = new int[4];
      activityEndTimes[0] = TipPanel.windowX + 5 + buttonWidth2 + padding;
      activityEndTimes[1] = TipPanel.windowY + TipPanel.windowHeight - 2 - buttonHeight2;
      activityEndTimes[2] = buttonWidth2;
      activityEndTimes[3] = buttonHeight2;
      
      SelectList.clear(activityInfo);
      // With no names loaded, a bulletin is requested; a bonusC of 0 is sent as 1. Otherwise the
      // list is rebuilt from chatMessageCount.
      if (activityNames == null) {
         chatIndex = 0;
         if (bonusC == 0)
            requestBulletin(1);
         else
            requestBulletin(bonusC);
      } else {
         updateCountryScroll();
      }
      
      activityIndex = 0;
   }

   /**
    * Rebuilds the bulletin list with one row per message. Row height is twice lineHeight but never
    * under 50: 16 gives 50 and 30 gives 60. Rows are added only when create returns 0.
    */
   private static void updateCountryScroll() {
      SelectList.clear(activityInfo);
      // 行高至少为50
      int itemHeight;
      if ((itemHeight = 2 * lineHeight) < 50)
         itemHeight = 50;
      if (SelectList.create(activityInfo, listBounds) == 0)
         for (int i = 0; i < chatMessageCount; i++)
            SelectList.addRow(activityInfo, itemHeight);
   }

/*
 * Static helpers for a login screen that set up, update and draw several dialog panels: an
 * activity list, a scrolling system detail view, a character chooser, the game options menu, a
 * resource update flow and a popup detail menu. Layout, focus and scroll values live in private
 * static fields that each panel's set-up method writes and its update and draw methods read. Lists
 * and button groups are registered under string keys with SelectList, CacheReset and ScrollBar,
 * and the draw code reads their geometry back from those entries, so a set-up call must come
 * before the matching update or draw. The resource flow is a step counter kept in friendCount,
 * advanced once per call and finished by startLogin.
 */

    private static int panelX;
    private static int panelY;
    /**
     * 0 while the character list has focus, 1 while the button row has focus.
     */
    private static byte charatorState;
    private static int friendIndex;
    /**
     * Step of the resource flow: 0 waiting for the file list, 1 waiting on the update dialog, 2
     * downloading, 3 after a failure notice.
     */
    private static int friendCount;
    private static String friendName;

    private static String[] friendNames;
    /**
     * One entry per name in friendNames, null until that file's bytes have arrived.
     */
    private static byte[][] friendFlags;

    /**
     * Time of the last progress in the resource flow, the start of each 60000 ms timeout.
     */
    private static long friendTime;
    /** 与 dialogMessages 对应，1 表示等待中的提示 */
    private static byte[] detailFlags;
    /** 与 dialogMessages 对应的按钮编号 */
    private static short[][] detailLines;
    /**
     * Parallel to detailLines with the same null slots. It holds 1730 where detailLines
     * holds 1729 at indices 2, 3, 4, 6, 7, 9, 10 and 11. From index 13 onward the two tables are
     * identical.
     */
    private static short[][] detailColors;
    private static String[] itemDescs;
    private static String[] endTimes;
    /**
     * The character arrays are parallel and indexed by list row; charatorValues also fixes the
     * number of rows.
     */
    private static long[] charatorValues;
    private static String[] charatorNames;
    private static int[] charatorIconIds;
    private static byte[] charatorLevels;
    private static String[] charatorGuilds;
    private static String[] charatorGuildLevels;

    /**
     * Draws the activity dialog each frame: an empty message when the list has no slots, otherwise
     * the rows that fall inside the scroll window, then the four tabs, each highlighted when
     * activityIndex matches (4, 1, 3, 2 in drawing order).
     */
    private static void drawActivityList() {
        int loadingFlag;
        // activityNames is null until names arrive (clearActivityList resets it), which picks the
        // empty message shown below.
        if (activityNames == null) {
            loadingFlag = 1;    // requests list
        }
        else {
            loadingFlag = 0;
        }
        drawTitleBar((short) 3499);
        short left = listBounds[0];
        short top = listBounds[1];
        short width = listBounds[2];
        short height = listBounds[3];
        if (SelectList.getSlotCount(activityInfo) <= 0) {
            TipPanel.drawFrameGrid(5, left, top, width, height);
            TipPanel.drawOutlinedText(loadingFlag != 0 ? "\u8bf7\u6c42\u5217\u8868" : "\u5217\u8868\u4e3a\u7a7a",
                    left + 5, top + 10, 8321219, 0, 0);
        } else {
            int innerWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.dialogX - 20;
            TipPanel.drawFrameWithText(left, TipPanel.dialogY + TipPanel.dialogHeight - 2
                            - buttonHeight2 - buttonHeight2 / 2,
                    10, innerWidth, "", false);
            SelectList.drawList(activityInfo, left + width, top, height);
            // Content height entry[5] is split evenly among the slots, less a 3 px gap; 300 px
            // over 5 slots gives 57. Only this branch divides, and it runs only with at least one
            // slot.
            int rowHeight = SelectList.getEntry(activityInfo)[5] / SelectList.getSlotCount(activityInfo) - 3;
            // entry[4] is the scroll offset in pixels, subtracted from every slot offset below.
            short scrollOffset = SelectList.getEntry(activityInfo)[4];
            // The clip is saved and put back after the loop so rows partly scrolled out are cut at
            // the list edges and later drawing is not clipped.
            int[] savedClip = Canvas2.getClip();
            Canvas2.setClip(left, top, width, height);

            for (int i = 0; i < SelectList.getSlotCount(activityInfo); i++) {
                String tooltip = "(\u5f00\u59cb\u65f6\u95f4: " + itemDescs[i] + "    "
                        + "\u7ed3\u675f\u65f6\u95f4: " + endTimes[i] + ")";
                int rowY;
                // Skips rows wholly above or below the window; slot offset 120, row height 57 and
                // scroll 200 give 120 + 57 - 200 = -23, so that row is not drawn.
                if ((rowY = SelectList.getSlotOffset(activityInfo, i)) + rowHeight - scrollOffset > 0
                        && rowY - scrollOffset <= height) {
                    // A row is highlighted only when it is the list's current index and
                    // activityIndex is 0, so no tab holds focus.
                    int selected = SelectList.getIndex(activityInfo) == i && activityIndex == 0 ? 1 : 0;
                    TipPanel.drawFrameGrid(5, left, top + rowY - scrollOffset, width, rowHeight);
                    // (top + top + rowHeight - 2 * channelId) / 2 equals top + (rowHeight - 2 *
                    // channelId) / 2, centring a two-line block of name and times; a 57 px row and
                    // 16 px font give 12 px.
                    TipPanel.drawText(i + 1 + "\u3001" + activityNames[i],
                            left + 5, (top + top + rowHeight - 2 * channelId) / 2 + rowY - scrollOffset,
                            0, 3381657);
                    // The per-row key keeps a separate scroll position for each row, and the text
                    // only scrolls on the selected row when it is wider than width - 10.
                    TipPanel.drawScrollingText("ActivityTime" + i, tooltip,
                            left + 5, (top + top + rowHeight - 2 * channelId) / 2 + rowY - scrollOffset + channelId,
                            width - 10, selected != 0 && width - 10 < Canvas2.stringWidth(tooltip), 3328089);
                    if (selected != 0) {
                        TipPanel.drawFrameGrid(3, left - 2, top + rowY - 3 - scrollOffset, width + 4, rowHeight + 6);
                    }
                }
            }
            Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        TipPanel.drawFrameWithIcon(activityCodes[0], activityCodes[1], 8, activityCodes[2], 2547, activityIndex == 4);
        TipPanel.drawFrameWithIcon(activeTabBounds[0], activeTabBounds[1], 8, activeTabBounds[2], 2612, activityIndex == 1);
        TipPanel.drawFrameWithIcon(activityStartTimes[0], activityStartTimes[1], 8, activityStartTimes[2], 2617, activityIndex == 3);
        // The last tab shows the two counters as text, bonusC first, such as 3/10.
        TipPanel.drawFrameWithText(activityEndTimes[0], activityEndTimes[1], 8, activityEndTimes[2],
                new StringBuffer().append(bonusC).append("/").append(bonusA).toString(), activityIndex == 2);
    }

    /**
     * Makes the next drawActivityList show the loading message rather than the empty one.
     */
    private static void clearActivityList() {
        activityNames = null;
        chatIndex = 0;
    }

    /**
     * Rebuilds the "sysDetail" group with one return button and focus on it, then resets and
     * resizes the scroll area keyed by activityDetailKey; when text is null, activityDetailText
     * keeps its previous value.
     */
    private static void showSysDetail(String text) {
        int returnY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight2;
        detailWidth = (short) (TipPanel.dialogWidth - 15);
        // selectedIndex here holds the bottom limit of the text area: the footer less padding and
        // button height.
        selectedIndex = TipPanel.footerY - 15 - buttonHeight2;
        String listKey = "sysDetail";
        String[] buttonNames = {"sysDetail_return"};
        UiLayout.resetGroup(listKey, true);
        UiLayout.defineButton(buttonNames[0], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        // The count check means a repeated call never adds a second return button while the group
        // still holds one.
        if (UiLayout.getButtonCount(listKey) == 0) {
            UiLayout.addButton(listKey, buttonNames[0], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, returnY);
        }
        UiLayout.setFocus(listKey, 1);
        ScrollBar.reset(activityDetailKey);
        // The top skips one text line plus 6 px below contentY + 10, and the height subtracts that
        // header and a 10 px margin from the bottom limit.
        short[] bounds = new short[]{(short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 10 + (textHeight + 6)),
                detailWidth, (short) (selectedIndex - (textHeight + 11) - 10)};
        ScrollBar.setBounds(activityDetailKey, bounds);
        if (text != null) {
            // Wrapping is measured 30 px narrower than the area, while the content width given to
            // ScrollBar is 10 px narrower.
            int wrappedHeight = TipPanel.measureWrappedText(text, detailWidth - 30);
            activityDetailText = text;
            ScrollBar.setContentSize(activityDetailKey, detailWidth - 10, wrappedHeight);
        }
        activityDetailIndex = 0;
    }

    /**
     * Sets up the character chooser rather than drawing it: focus goes to the list, the return
     * button is defined, and the "charators" list is recreated with one 55 px slot per
     * charatorValues entry.
     */
    private static void drawCharatorPanel() {
        charatorState = 0;
        String listKey = "charators";
        UiLayout.clear("charators");
        UiLayout.defineButton("charators_return", 8, 2547, 2547, "", buttonWidth);
        if (UiLayout.getButtonCount(listKey) == 0) {
            UiLayout.addButton(listKey, "charators_return",
                    TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth,
                    TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight2);
        }
        SelectList.removeList(listKey);

        // Slots are appended only when addList returns 0 and values exist, so with null
        // charatorValues the list stays empty and drawCharatorList shows its empty message.
        if (SelectList.addList(listKey, new short[]{(short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 5),
                (short) (TipPanel.dialogWidth - 15),
                (short) (TipPanel.footerY - 15 - buttonHeight)}) == 0 && charatorValues != null) {
            for (int i = 0; i < charatorValues.length; i++) {
                SelectList.appendSlot(listKey, 55);
            }
        }
    }

    /**
     * Per-frame input for the character chooser: returns -1 while nothing is chosen, the
     * charatorValues entry at the list index when a row is confirmed, and 0 when confirming while
     * the button row has focus.
     */
    private static long updateCharatorPanel() {
        String listKey = "charators";
        int forceResult = 0;
        int state;
        if ((state = TipPanel.getActiveState()) == 0) {
            // Key 1, down or released while the button row holds focus 0, moves focus back to the
            // list and consumes the frame.
            if (charatorState == 1 && UiLayout.getFocus(listKey) == 0) {
                if (InputState.isKeyDown(1)) {
                    charatorState = 0;
                    InputState.clearKeys();
                    return -1L;
                }

                if (InputState.isKeyReleased(1)) {
                    charatorState = 0;
                    InputState.clearKeys();
                    return -1L;
                }
            }

            // Key 262144 moves focus to the button row and marks the panel active before any other
            // handling this frame.
            if (InputState.isKeyDown(262144)) {
                charatorState = 1;
                UiLayout.setFocus(listKey, 0);
                TipPanel.markActive();
                InputState.clearKeys();
                return -1L;
            }

            String response;
            // The button group is polled with 3 while it has focus and 2 otherwise; a reply ending
            // in "2" confirms, one ending in "1" moves focus to the buttons.
            if ((response = UiLayout.pollSelection(listKey, charatorState == 1 ? 3 : 2)).endsWith("2")) {
                forceResult = 1;
                InputState.clearKeys();
            } else if (response.endsWith("1")) {
                charatorState = 1;
                return -1L;
            }
            // A result equal to the slot count means moving past the last row to the buttons; -100
            // or less returns focus to the list; 10000 or more confirms the current row.
            int inputResult = SelectList.handleInput(listKey, charatorState == 0 ? 3 : 2);
            // With an empty list and list focus these results are ignored, so nothing can be
            // picked from an empty list.
            if (SelectList.getSlotCount(listKey) > 0 || charatorState != 0) {
                if (inputResult == SelectList.getSlotCount(listKey) && charatorState == 0) {
                    charatorState = 1;
                    InputState.clearKeys();
                } else if (inputResult <= -100) {
                    charatorState = 0;
                } else if (inputResult >= 10000) {
                    forceResult = 1;
                    charatorState = 0;
                }
            }
        }
        if (state == 2 || forceResult != 0) {
            if (charatorState == 0) {
                int index = SelectList.getIndex(listKey);
                // The index comes from SelectList; drawCharatorPanel appends exactly one slot per
                // value, so it stays inside charatorValues.
                return charatorValues[index];
            }

            if (charatorState == 1) {
                return 0L;
            }
        }
        return -1L;
    }

    /**
     * Draws the dialog frame, the button group (highlighted while charatorState is 1) and the
     * visible character rows, each with an icon, name and level, plus guild and guild level when
     * charatorGuilds holds one.
     */
    private static void drawCharatorList() {
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 3299, false);
        TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
        String listKey = "charators";
        UiLayout.draw("charators", charatorState == 1, true);
        short left = SelectList.getEntry(listKey)[0];
        short top = SelectList.getEntry(listKey)[1];
        short width = SelectList.getEntry(listKey)[2];
        short height = SelectList.getEntry(listKey)[3];
        if (SelectList.getSlotCount(listKey) <= 0) {
            TipPanel.drawFrameGrid(5, left, top, width, height);
            TipPanel.drawOutlinedText("\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
        } else {
            SelectList.drawList(listKey, left + width, top, height);
            // Same even split as the activity list; 220 px of content over 4 slots gives 52.
            int rowHeight = SelectList.getEntry(listKey)[5] / SelectList.getSlotCount(listKey) - 3;
            short scrollOffset = SelectList.getEntry(listKey)[4];
            int[] savedClip = Canvas2.getClip();
            Canvas2.setClip(left, top, width, height);
            for (int i = 0; i < SelectList.getSlotCount(listKey); i++) {
                int rowY;
                if ((rowY = SelectList.getSlotOffset(listKey, i)) + rowHeight - scrollOffset > 0
                        && rowY - scrollOffset <= height) {
                    int selected = SelectList.getIndex(listKey) == i && charatorState == 0 ? 1 : 0;
                    TipPanel.drawFrameGrid(5, left, top + rowY - scrollOffset, width, rowHeight);
                    int textY = top - scrollOffset + rowY;
                    short iconId;
                    // nameWidth is the icon's image width; with the icon at left + 5 the text
                    // starts at left + nameWidth + 15, leaving 10 px between them.
                    int nameWidth = Background.getImageWidth(iconId = TipPanel.pickImage(charatorIconIds[i], 0), 0);
                    // (rowHeight - image height) / 2 centres the icon vertically in the row.
                    Background.drawImage(iconId, left + 5, textY + (rowHeight - Background.getImageHeight(iconId, 0)) / 2, 0);
                    if (charatorGuilds[i] != null) {
                        TipPanel.drawOutlinedText(new StringBuffer().append(charatorNames[i]).append("(").append(charatorLevels[i]).append("\u7ea7)").toString(),
                                left + nameWidth + 15, textY,
                                8321219, 0, 0);
                        TipPanel.drawOutlinedText(new StringBuffer().append(charatorGuilds[i]).append("(").append(charatorGuildLevels[i]).append(")").toString(),
                                left + nameWidth + 15, textY + rowHeight / 2,
                                3381657, 0, 0);
                    } else {
                        // With no guild only one line is drawn, centred by (rowHeight -
                        // textHeight) / 2.
                        TipPanel.drawOutlinedText(new StringBuffer().append(charatorNames[i]).append("(").append(charatorLevels[i]).append("\u7ea7)").toString(),
                                left + nameWidth + 15, textY + (rowHeight - textHeight) / 2,
                                8321219, 0, 0);
                    }

                    if (selected != 0) {
                        TipPanel.drawFrameGrid(3, left - 2, top + rowY - 3 - scrollOffset, width + 4, rowHeight + 6);
                    }
                }
            }
            Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            TipPanel.drawFrameWithText(left, top + height, 10, width, "", false);
        }
    }

    /**
     * Sets screenState to 38 and lays out seven option buttons in a column; the key, icon id and
     * label arrays are parallel and must keep the same length.
     */
    public static void showGameOptions() {
        screenState = 38;
        String listKey = "gameoption";
        String[] buttonKeys = {"gp_set", "gp_manage", "gp_help", "gp_net", "gp_about", "gp_quit", "gp_return"};
        short[] buttonIds = {3086, 3087, 3081, 3083, 3084, 3085, 3082};
        String[] labels = {"\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u7ba1\u7406", "\u6e38\u620f\u5e2e\u52a9",
                "\u8bbf\u95ee\u5b98\u7f51", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f", "\u8fd4\u56de\u5c01\u9762"};
        UiLayout.resetGroup(listKey, true);
        if (UiLayout.getButtonCount(listKey) == 0) {
            // Buttons start a quarter of the way across and are half the panel wide, so they sit
            // centred.
            int startX = frameCount + panelWidth2 / 4;
            int rowHeight = TipPanel.getFrameWidth(2);
            int count = buttonKeys.length;
            // Space left after the button rows and 30 px top and bottom margins is split into
            // count + 1 gaps; panelHeight 400 with 30 px rows gives (400 - 210 - 60) / 8 = 16, so
            // buttons sit 46 px apart.
            int gap = (panelHeight - count * rowHeight - 60) / (count + 1);
            int startY = menuIndex + 30 + gap;
            for (int i = 0; i < buttonKeys.length; i++) {
                UiLayout.defineButton(buttonKeys[i], 2, buttonIds[i], buttonIds[i], labels[i], panelWidth2 / 2);
                UiLayout.addButton(listKey, buttonKeys[i], startX, startY + i * (rowHeight + gap));
            }
        }
        friendEnabled = false;
    }

    /**
     * Resets the resource state and, with friendIndex set to 0, takes the request path: asks
     * GameConfig for the list under name, shows a waiting notice and starts the 60000 ms timer.
     */
    private static void startResourceCheck(int mode, String name) {
        friendIndex = 0;
        friendName = name;
        friendNames = null;
        friendFlags = null;
        if (friendIndex == 0) {
            friendCount = 0;
            GameConfig.requestList(name);
            TipPanel.showNotice("\u6b63\u5728\u68c0\u67e5\u8d44\u6e90\u7248\u672c\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
            TipPanel.setActive(false);
            friendOnline = true;
            friendTime = DeviceInfo.getTime();
            return;
        }
        if (friendIndex == 1) {
            friendCount = 2;
            TipPanel.showNotice("\u8d44\u6e90\u4e0b\u8f7d\u4e2d...\u5f53\u524d\u8fd8\u9700\u8981\u4e0b\u8f7dxx\u4e2a\u8d44\u6e90\u624d\u80fd\u8fdb\u884c\u6e38\u620f\uff0c\u53ef\u80fd\u9700\u8981\u82b1\u8d39\u7684\u65f6\u95f4\u6bd4\u8f83\u957f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85...");
            TipPanel.setActive(false);
            friendOnline = true;
        }
    }

    /**
     * Advances the resource flow one step per call and always returns -1; progress is seen only
     * through screenState and the startLogin call.
     */
    private static int updateResourceDownload() {
        if (friendIndex == 0) {
            if (friendCount == 0) {
                if (friendNames == null) {
                    if ((friendNames = GameConfig.takePendingList()) != null) {
                        for (int i = 0; i < friendNames.length; i++) {
                            // keep only the part after the last '/'
                            int nameStart = 0;
                            int slash = 0;
                            while (slash >= 0) {
                                if ((slash = friendNames[i].indexOf("/", nameStart)) >= 0) {
                                    nameStart = slash + 1;
                                }
                            }
                            friendNames[i] = friendNames[i].substring(nameStart, friendNames[i].length());
                        }
                        friendFlags = new byte[friendNames.length][];
                        // An empty list skips the dialog and goes straight to step 2, which then
                        // finishes on the next call since zero files are all ready.
                        if (friendNames.length > 0) {
                            TipPanel.showDialog("\u5f53\u524d\u6e38\u620f\u7684\u5185\u5bb9\u9700\u8981\u66f4\u65b0\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", 0);
                            TipPanel.setActive(false);
                            TipPanel.setPending(true);
                            friendOnline = true;
                            friendCount = 1;
                        } else {
                            friendCount = 2;
                        }
                    }
                    else if (DeviceInfo.getTime() - friendTime >= 60000L) {
                        TipPanel.showConfirm("\u7f51\u7edc\u5f02\u5e38\uff0c\u8054\u7f51\u8d85\u65f6\uff01");
                        TipPanel.setActive(false);
                        friendCount = 3;
                    }
                }
            } else if (friendCount == 1) {
                int timeoutState;
                // A result of 0 starts downloading and restarts the timer, 1 sets screenState 28
                // with no download, and any other value keeps waiting.
                if ((timeoutState = TipPanel.checkTimeout()) == 0) {
                    friendCount = 2;
                    TipPanel.showNotice("");
                    TipPanel.setActive(false);
                    friendOnline = true;
                    friendTime = DeviceInfo.getTime();
                } else if (timeoutState == 1) {
                    screenState = 28;
                }
            } else if (friendCount == 2) {
                if (friendNames != null) {
                    int allReady = 1;
                    int readyCount = 0;
                    for (int i = 0; i < friendNames.length; i++) {
                        if (friendFlags[i] == null) {
                            // Only missing files are requested again, and each success refreshes
                            // friendTime, so the 60 s timeout counts from the last progress rather
                            // than the start.
                            friendFlags[i] = Background.download(ServerConfig.backupUrl, friendName, friendNames[i], false);
                            if (friendFlags[i] != null) {
                                friendTime = DeviceInfo.getTime();
                            }
                        }
                        if (friendFlags[i] == null) {
                            allReady = 0;
                        } else {
                            readyCount++;
                        }
                    }
                    // Progress title counts files received, such as [3/7].
                    TipPanel.setTitle(new StringBuffer().append("\u6e38\u620f\u66f4\u65b0\u4e2d...[").append(readyCount).append("/").append(friendFlags.length).append("]").toString());
                    TipPanel.setTimeout(30000);
                    if (allReady != 0) {
                        if (friendNames.length > 0) {
                            // Scripts are fetched only when the server value is newer than the
                            // stored timestamp.
                            if (ServerConfig.getLongSetting() > GameConfig.getScriptTimestamp()) {
                                GameConfig.downloadScripts();
                            }
                            // stamp built from the date fields 1, 2 and 5 of the current time
                            long now;
                            int dateStamp;
                            // Date fields 1, 2 and 5 of values 7, 3 and 9 give 7 * 10000 + 3 * 100
                            // + 9 = 70309.
                            GameConfig.setScriptTimestamp((long) ((dateStamp = (DeviceInfo.getDateField(now = DeviceInfo.getTime(), 1) * 10000)
                                    + DeviceInfo.getDateField(now, 2) * 100 + DeviceInfo.getDateField(now, 5))));
                        }
                        // Each file's bytes are stored under its trimmed name before the state is
                        // cleared and login starts.
                        for (int i = 0; i < friendNames.length; i++) {
                            GameConfig.storeScript(friendNames[i], friendFlags[i]);
                        }
                        screenState = 28;
                        startLogin();
                        friendNames = null;
                        friendFlags = null;
                    }
                    else if (DeviceInfo.getTime() - friendTime >= 60000L) {
                        TipPanel.showConfirm("\u8054\u7f51\u8d85\u65f6\uff0c\u66f4\u65b0\u5931\u8d25");
                        TipPanel.setActive(false);
                        friendCount = 3;
                    }
                }
            } else {
                int timeoutState;
                // After a failure notice the flow waits for checkTimeout to return 0, then goes on
                // to login without storing anything.
                if (friendCount == 3 && (timeoutState = TipPanel.checkTimeout()) == 0) {
                    screenState = 28;
                    startLogin();
                    friendNames = null;
                    friendFlags = null;
                }
            }
        } else if (friendNames != null) {
            int allReady = 1;
            byte[] emptyData = new byte[]{0};
            for (int i = 0; i < friendNames.length; i++) {
                if (friendFlags[i] == null && Background.isLoaded(0)) {
                    friendFlags[i] = emptyData;
                }
                if (friendFlags[i] == null) {
                    allReady = 0;
                }
            }
            if (allReady != 0 && allReady != 0) {
                startLogin();
            }
        }
        return -1;
    }

    /**
     * Stores the slot and opens a 200 by 130 menu at y 50, centred horizontally (480 px screen
     * gives x 140), with one button per icon id in detailLines[slot]; a detailFlags value of 1
     * passes 40000, any other passes 0.
     */
    public static void drawDetailPanel(int slot) {
        pendingAction2 = slot;
        short x =(short) ((DeviceInfo.getScreenWidth() - 200) / 2);
        String[] labels = null;
        if (detailLines[slot] != null && detailLines[slot].length > 0) {
            // All buttons take their width from the first icon's image width plus 40.
            int labelWidth = Background.getImageWidth(detailLines[slot][0], 0) + 40;
            labels = new String[detailLines[slot].length];
            for (int i = 0; i < detailLines[slot].length; i++) {
                // The button key is the icon id written as decimal text, so id 3081 becomes
                // "3081".
                labels[i] = new StringBuffer().append(detailLines[slot][i]).append("").toString();
                UiLayout.defineButton(labels[i], 0, detailLines[slot][i], detailColors[slot][i], null, labelWidth);
            }
        }
        TipPanel.setupMenu(x, 50, 200, 130, labels, detailFlags[pendingAction2] == 1 ? 40000 : 0, detailFlags[pendingAction2]);
    }

    /**
     * -1 marks that no detail slot is pending.
     */
    public static void clearSelection() {
        pendingAction2 = -1;
    }

/*
 * Runs the login server picker: a full-height window with a tab strip of server categories, a
 * single recent-login row, a scrolling server list and two bottom buttons, all registered under
 * the "LoginPartition" key. initPartitionWindow builds the widgets and the shared rectangles
 * WNDRECT and SERVERLISTRECT. handleLoginInput moves focus among list, buttons and recent row
 * through TempSerN and requests lists when the tab changes. On a confirmation it shows a panel,
 * asks for character info, or calls connectToServer. drawLoginScreen paints from the same static
 * state, so initPartitionWindow must run before it, because SERVERLISTRECT is dereferenced without
 * a null check.
 */

  private static int subStep;
  private static final int LIST_FONT_HEIGHT = Canvas2.getFontHeight();
  private static int savedStep;
  private static int savedIndex;
  private static int savedValue;
  public static String tip_info = "";
  private static String errorInfo = "";
  private static boolean _first_ = true;
  private static byte STEP_LOGIN_NONE = -1;
  private static byte STEP_LOGIN_REFRESHLIST = 0;
  private static byte STEP_LOGIN_LASTAREA = 1;
  private static short[][][] partitionLayouts;
  /**
   * Server list frame as x, y, width, height. It is set only in initPartitionWindow and read by
   * drawLoginScreen without a null check.
   */
  private static short[] SERVERLISTRECT;

  // focused area: 0 = server list, 1 = bottom buttons, 2 = recent login entry
  private static byte TempSerN;

  // index of the selected tab
  private static byte LogToGame;
  /**
   * Window rectangle as x, y, width, height. Input handling and drawing rebuild it with the same
   * centring formula whenever it is null.
   */
  private static short[] WNDRECT;
  private static String[] cityNames;
  private static String ipAdrTemp;
  /**
   * Height of the recent-login row, set to 28 in initPartitionWindow; both its frame and its touch
   * test use it.
   */
  private static int LOGLISTHEIGHT;
  private static String IPS;
  private static String[] areaTypeIds;
  private static String[] DRA_LOGIN_TAB;
  private static byte[] tabLoadState;
  private static String[][] partitionServers;
  private static String[][] serverAddresses;
  static byte[][] servertype;
  private static int[][] requiredVersions;
  private static int[][] serverversion;
  private static String[][] ipadr;
  private static String[][] TLOG;
  private static String[][][] IDSCANEL;
  /**
   * Text colour per server state value, indexed by serverFlags.
   */
  /** 服务器状态颜色，与 DRA_LOGINFLAG 对应 */
  private static int[] BDRGBCOLOR;
  /**
   * State label per server state value, indexed by serverFlags and drawn right-aligned beside each
   * server name.
   */
  /** 服务器状态文字 */
  static String[] DRA_LOGINFLAG;
  private static int yDisplacement;
  private static int subState;

  private static void initPartitionWindow()
  {
    GameState.setMode(4);
    clearSelection();
    screenState = 28;
    String partition = "LoginPartition";
    LOGLISTHEIGHT = 28;
    // Height of the tab strip image; the server list starts below it.
    int tabHeight = Background.getImageHeight(1876, 0);
    int wndHeight = screenHeight;
    int wndWidth;
    if ((wndWidth = TipPanel.dialogWidth) < 240) {
      wndWidth = TipPanel.dialogWidth;
    }
    // One pair of image ids per tab label, picked by the position of the matching label test
    // below.
    short[][] tabIcons = { { 3464, 3463 }, { 3450, 3449 }, { 3460, 3459 }, { 3470, 3469 }, { 3436, 3435 }, { 3454, 3453 },
      { 3422, 3421 }, { 3414, 3413 }, { 3442, 3441 }, { 3466, 3465 }, { 3420, 3419 }, { 3486, 3485 }, { 3404, 3487 },
      { 3482, 3481 }, { 3484, 3483 }, { 3448, 3447 }, { 3408, 3407 }, { 3444, 3443 }, { 3412, 3411 }, { 3476, 3475 },
      { 3446, 3445 }, { 3410, 3409 }, { 3406, 3405 }, { 3426, 3425 }, { 3428, 3427 }, { 3452, 3451 }, { 3438, 3437 },
      { 3474, 3473 }, { 3430, 3429 }, { 3432, 3431 }, { 3480, 3479 }, { 3462, 3461 }, { 3424, 3423 }, { 3416, 3415 },
      { 3478, 3477 }, { 3440, 3439 }, { 3458, 3457 }, { 3418, 3417 }, { 3456, 3455 } };

    String[] buttonNames = { "PartitionAccount", "PartitionReturn" };

    // The account button is created with id -1 and the return button with id 2547.
    short[] buttonIds = { -1, 2547 };

    // Centres the window. Example: a 320x480 screen with dialogWidth 240 gives x 40, y 0, width
    // 240, height 480.
    WNDRECT = new short[] { (short)((screenWidth - wndWidth) / 2), (short)((screenHeight - wndHeight) / 2), (short)wndWidth, (short)wndHeight };

    // Tab area inset 10 px on each side. It starts 35 px plus the recent row below the window top
    // and leaves 70 px plus that row for header and buttons. With the example window this gives
    // 50, 63, 220, 382.
    short[] tabRect = { (short)(WNDRECT[0] + 10), (short)(WNDRECT[1] + 35 + LOGLISTHEIGHT), (short)(WNDRECT[2] - 20), (short)(WNDRECT[3] - 70 - LOGLISTHEIGHT) };

    UiLayout.createDialog(partition, true);

    TabStrip.removeTab(partition);

    UiLayout.createButton(buttonNames[0], 8, buttonIds[0], buttonIds[0], "", panelWidth);
    UiLayout.createButton(buttonNames[1], 8, buttonIds[1], buttonIds[1], "", buttonWidth);
    // Controls are added only while the dialog has no buttons, so a repeat call does not add the
    // pair twice. Both sit 3 px below the tab area.
    if (UiLayout.getButtonCount(partition) == 0) {
      UiLayout.addControl(partition, buttonNames[0], (short)(TipPanel.dialogX + 10), (short)(tabRect[1] + tabRect[3] + 3));
      UiLayout.addControl(partition, buttonNames[1], (short)(TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - 10), (short)(tabRect[1] + tabRect[3] + 3));
    }
    TabStrip.addTab(partition, tabRect);
    // When tab 0's server array is empty, the first label is skipped and later labels shift down
    // one. Example: 5 labels give 4 tabs, built from labels 1 to 4.
    for (int tab = 0; tab < cityHints.length - (serverNames[0].length <= 0 ? 1 : 0); tab++) {
      String label = cityHints[(tab + (serverNames[0].length <= 0 ? 1 : 0))];
      // Each label is compared with fixed strings to choose its icon pair; labels that match none
      // get pair 15.
      if (label.equals("\u63a8\u8350"))
        TabStrip.addTabItem(partition, tabIcons[0], null);
      else if (label.equals("\u5168\u90e8"))
        TabStrip.addTabItem(partition, tabIcons[1], null);
      else if (label.equals("\u53cc\u7ebf"))
        TabStrip.addTabItem(partition, tabIcons[2], null);
      else if (label.equals("\u79fb\u52a8"))
        TabStrip.addTabItem(partition, tabIcons[3], null);
      else if (label.equals("\u8054\u901a"))
        TabStrip.addTabItem(partition, tabIcons[4], null);
      else if (label.equals("\u4e09\u7ebf"))
        TabStrip.addTabItem(partition, tabIcons[5], null);
      else if (label.equals("\u591a\u7ebf"))
        TabStrip.addTabItem(partition, tabIcons[6], null);
      else if (label.equals("\u5317\u65b9"))
        TabStrip.addTabItem(partition, tabIcons[7], null);
      else if (label.equals("\u5357\u65b9"))
        TabStrip.addTabItem(partition, tabIcons[8], null);
      else if (label.equals("\u7f51\u901a"))
        TabStrip.addTabItem(partition, tabIcons[9], null);
      else if (label.equals("\u7535\u4fe1"))
        TabStrip.addTabItem(partition, tabIcons[10], null);
      else if (label.equals("\u6700\u70ed"))
        TabStrip.addTabItem(partition, tabIcons[11], null);
      else if (label.equals("\u6700\u65b0"))
        TabStrip.addTabItem(partition, tabIcons[12], null);
      else if (label.equals("\u6700\u706b"))
        TabStrip.addTabItem(partition, tabIcons[13], null);
      else if (label.equals("\u6700\u8fd1")) {
        // this label gets no tab item
      }
      else if (label.equals("\u5176\u4ed6"))
        TabStrip.addTabItem(partition, tabIcons[15], null);
      else if (label.equals("IOS"))
        TabStrip.addTabItem(partition, tabIcons[16], null);
      else if (label.equals("\u8bfa\u57fa\u4e9a"))
        TabStrip.addTabItem(partition, tabIcons[17], null);
      else if (label.equals("\u5b89\u5353"))
        TabStrip.addTabItem(partition, tabIcons[18], null);
      else if (label.equals("\u667a\u80fd"))
        TabStrip.addTabItem(partition, tabIcons[19], null);
      else if (label.equals("\u666e\u901a"))
        TabStrip.addTabItem(partition, tabIcons[20], null);
      else if (label.equals("IPHONE"))
        TabStrip.addTabItem(partition, tabIcons[21], null);
      else if (label.equals("ANDROID"))
        TabStrip.addTabItem(partition, tabIcons[22], null);
      else if (label.equals("\u6d77\u5916"))
        TabStrip.addTabItem(partition, tabIcons[23], null);
      else if (label.equals("\u97e9\u56fd"))
        TabStrip.addTabItem(partition, tabIcons[24], null);
      else if (label.equals("\u65e5\u672c"))
        TabStrip.addTabItem(partition, tabIcons[25], null);
      else if (label.equals("\u7f8e\u56fd"))
        TabStrip.addTabItem(partition, tabIcons[26], null);
      else if (label.equals("\u8d8a\u5357"))
        TabStrip.addTabItem(partition, tabIcons[27], null);
      else if (label.equals("\u5408\u533a"))
        TabStrip.addTabItem(partition, tabIcons[28], null);
      else if (label.equals("\u6df7\u533a"))
        TabStrip.addTabItem(partition, tabIcons[29], null);
      else if (label.equals("\u7efc\u5408"))
        TabStrip.addTabItem(partition, tabIcons[30], null);
      else if (label.equals("\u6311\u6218"))
        TabStrip.addTabItem(partition, tabIcons[31], null);
      else if (label.equals("\u9ad8\u7ea7"))
        TabStrip.addTabItem(partition, tabIcons[32], null);
      else if (label.equals("\u521d\u7ea7"))
        TabStrip.addTabItem(partition, tabIcons[33], null);
      else if (label.equals("\u4e2d\u7ea7"))
        TabStrip.addTabItem(partition, tabIcons[34], null);
      else if (label.equals("\u514d\u8d39"))
        TabStrip.addTabItem(partition, tabIcons[35], null);
      else if (label.equals("\u6536\u8d39"))
        TabStrip.addTabItem(partition, tabIcons[36], null);
      else if (label.equals("\u9053\u5177"))
        TabStrip.addTabItem(partition, tabIcons[37], null);
      else if (label.equals("\u65f6\u95f4"))
        TabStrip.addTabItem(partition, tabIcons[38], null);
      else {
        TabStrip.addTabItem(partition, tabIcons[15], null);
      }
    }
    int listTop = tabRect[1] + tabHeight + 5;

    // List frame inset 5 px inside the tab area. Example: tabRect 50, 63, 220, 382 with a 30 px
    // tab image gives listTop 98 and a rect of 55, 98, 210, 342.
    SERVERLISTRECT = new short[] { (short)(tabRect[0] + 5), (short)listTop, (short)(tabRect[2] - 10), (short)(tabRect[1] + tabRect[3] - listTop - 5) };

    // The selectable area is inset 3 px top and bottom, matching the clip drawLoginScreen sets for
    // the rows.
    SelectList.addList(partition, new short[] { SERVERLISTRECT[0], (short)(SERVERLISTRECT[1] + 3), SERVERLISTRECT[2], (short)(SERVERLISTRECT[3] - 6) });

    // -1 means no tab has been read yet; drawLoginScreen turns it into 0. Focus starts on the
    // recent row.
    LogToGame = -1;
    TempSerN = 2;
  }

  /**
   * Always returns -1. Results are carried by static fields, scheduled requests and the panels it
   * opens.
   */
  private static int handleLoginInput()
  {
    // Set to 1 when a list row or the recent row is chosen.
    int confirmed = 0;

    String partition = "LoginPartition";
    int state;

    // Navigation runs only when the panel state is 0. Any other state skips it, and a state of 2
    // is then treated as a button confirmation below.
    if ((state = TipPanel.getActiveState()) == 0) {
      byte previousTab = LogToGame;
      LogToGame = (byte)TabStrip.getSelected(partition);

      TabStrip.navigate(partition, 3);

      // The stored tab is the strip's selection plus one, so strip tab 0 reads row 1 of the
      // per-tab arrays.
      LogToGame = (byte)(TabStrip.getSelected(partition) + 1);
      // Focus keys are processed only while the tab is unchanged; a tab change goes to the loading
      // branch instead.
      if (previousTab == LogToGame) {
        // These two keys jump straight to the first or the last bottom button.
        if (InputState.isKeyDown(131072))
        {
          TempSerN = 1;
          TipPanel.refresh();
          UiLayout.setFocus(partition, 0);
          InputState.clearKeys();
        }
        else if (InputState.isKeyDown(262144))
        {
          TempSerN = 1;

          TipPanel.refresh();
          UiLayout.setFocus(partition, UiLayout.getItemCount(partition) - 1);

          InputState.clearKeys();
        }
        else
        {
          // Buttons focused: key 1 on the first button leaves for the list, or for the recent row
          // when the list is empty. Key 2 on the last button is swallowed.
          if (TempSerN == 1) {
            if (((!InputState.isKeyPressed(2)) && (!InputState.isKeyDown(2))) || (UiLayout.getFocus(partition) != UiLayout.getItemCount(partition) - 1))
            {
              if (((InputState.isKeyPressed(1)) || (InputState.isKeyDown(1))) && (UiLayout.getFocus(partition) == 0)) {
                if (SelectList.getSlotCount(partition) <= 0)
                  TempSerN = 2;
                else {
                  TempSerN = 0;
                }

                InputState.clearKeys();
                return -1;
              }
            }
            else {
              InputState.clearKeys();
            }
          } else if (TempSerN == 2) {
            // Recent row focused: key 2 moves to the list, or to the buttons when it is empty. Key
            // 65536 confirms the recent entry.
            if (InputState.isKeyPressed(2)) {
              if (SelectList.getSlotCount(partition) <= 0)
                TempSerN = 1;
              else {
                TempSerN = 0;
              }
              InputState.clearKeys();
              return -1;
            }
            if (InputState.isKeyPressed(65536))
            {
              confirmed = 1;
              InputState.clearKeys();
            }
          }
          String command;
          // The dialog gets mode 3 only while it holds focus. A command ending in "2" confirms a
          // button, and one ending in "1" moves focus to the buttons.
          if ((command = UiLayout.handleInput(partition, TempSerN == 1 ? 3 : 2)).endsWith("2")) {
            state = 2;
          }
          else if (command.endsWith("1")) {
            TempSerN = 1;
            InputState.clearKeys();
            return -1;
          }

          if (WNDRECT == null)
          {
            int wndHeight = screenHeight;
            int wndWidth;
            if ((wndWidth = TipPanel.dialogWidth) < 240) {
              wndWidth = TipPanel.dialogWidth;
            }

            WNDRECT = new short[] { (short)((screenWidth - wndWidth) / 2), (short)((screenHeight - wndHeight) / 2), (short)wndWidth, (short)wndHeight };
          }

          int recentHeight = TipPanel.getFrameWidth(12);

          // A touch inside the recent row, the same rectangle drawLoginScreen frames, moves focus
          // there.
          if (InputState.isTouched(1, WNDRECT[0] + 10, WNDRECT[1] + 10 + recentHeight + 1, WNDRECT[2] - 20, LOGLISTHEIGHT))
          {
            TempSerN = 2;
            TipPanel.refresh();
            InputState.clearKeys();
          }

          // List result codes: 10000 or more confirms a row; a value equal to the slot count moves
          // to the buttons; -1 moves to the recent row; -100 or less only gives the list focus.
          int listResult = SelectList.handleInput(partition, TempSerN == 0 ? 3 : 2);
          if (SelectList.getSlotCount(partition) != 0)
            if (listResult >= 10000)
            {
              TempSerN = 0;
              confirmed = 1;
            }
            else if (listResult == SelectList.getSlotCount(partition))
            {
              SelectList.getSlotCount(partition);
              TempSerN = 1;
              InputState.clearKeys();
            } else if (listResult == -1) {
              TempSerN = 2;
              InputState.clearKeys();
            } else if (listResult <= -100)
            {
              TempSerN = 0;
            }
        }
      }
      else
      {
        // If the new tab's state is negative, every tab from index 3 on is marked pending (100)
        // and requested in one call. Example: with 5 states the ids at 3 and 4 are sent as
        // "id3,id4".
        if (cityFlags[LogToGame] < 0)
        {
          String typeIds = "";

          for (int i = 3; i < cityFlags.length; i++) {
            cityFlags[i] = 100;

            typeIds = new StringBuffer().append(typeIds).append(categoryNames[i]).append(i != cityFlags.length - 1 ? "," : "").toString();
          }

          SyncTask.scheduleSync(9, new StringBuffer().append("common/area/type.action?session=").append(SyncTask.getSessionKey()).append("&channelId=").append(Platform.getChannelId()).append("&gameKey=").append("diwang.sanguo").append("&typeId=").append(typeIds).append("&target=11,12,13,14,15,16,17,18,19,20,21,91").toString());
        }

        // Slots are rebuilt for the new tab whether or not a request was sent.
        refreshServerList();
      }
    }

    if ((state != 2) && (confirmed == 0))
    {
      return -1;
    }

    // Buttons: focus 0 opens country selection, and focus 1 loads the account and clears the
    // server data.
    if (TempSerN == 1) {
      byte focus;

      if ((focus = UiLayout.getFocus("LoginPartition")) == 0) {
        screenState = 50;

        subState = 1;
        clearActivityList();

        layoutCountryControls();
      } else if (focus == 1) {
        loadAccount();

        clearServerData();
      }
    } else if ((TempSerN == 0) || (TempSerN == 2)) {
      Object serverEntry = null;
      Object versionEntry = null;
      Object addressEntry = null;
      Object nameEntry = null;
      int typeValue = 0;
      int versionValue = 0;
      int stateValue = 0;

      int selectedIndex = SelectList.getIndex("LoginPartition");
      String serverKey;
      int requiredVersion;
      int version;
      String address;
      String backupUrl;
      String[] cityIds;
      byte serverState;

      // The recent row always reads entry [0][0] and returns early when there is none; list picks
      // read the selected row of the current tab.
      if (TempSerN == 2) {
        if ((cellText == null) || (cellText[0] == null) || (cellText[0].length == 0)) {
          return -1;
        }
        serverKey = serverKeys[0][0];
        requiredVersion = menuCounts[0][0];
        version = menuOffsets[0][0];
        address = menuItems[0][0];
        backupUrl = menuDescs[0][0];
        cityIds = menuGroups[0][0];
        serverState = serverFlags[0][0];
        ipAdrTemp = buildUpdateUrl(serverTags[0][0]);
      } else {
        serverKey = serverKeys[LogToGame][selectedIndex];
        requiredVersion = menuCounts[LogToGame][selectedIndex];
        version = menuOffsets[LogToGame][selectedIndex];
        address = menuItems[LogToGame][selectedIndex];
        backupUrl = menuDescs[LogToGame][selectedIndex];
        cityIds = menuGroups[LogToGame][selectedIndex];
        serverState = serverFlags[LogToGame][selectedIndex];
        ipAdrTemp = buildUpdateUrl(serverTags[LogToGame][selectedIndex]);
      }
      ServerConfig.backupUrl = backupUrl;
      // A required version above the local setting opens panel 29. State 0 requests character info
      // and keeps the server key for the reply. Any other state connects.
      if (requiredVersion > ServerConfig.getIntSetting()) {
        drawDetailPanel(29);
      } else if (serverState == 0) {
        ServerConfig.mirrorUrl = address;
        TipPanel.showNotice("\u8bf7\u6c42\u8f6c\u670d\u4e2d\u89d2\u8272\u4fe1\u606f...");
        cityDesc = serverKey;
        SyncTask.scheduleSync(101, new StringBuffer().append("/getCharacterInfo?session=").append(SyncTask.getSessionKey()).append("&channel=").append(Platform.getChannelId()).append("&serverKey=").append(serverKey).toString());
      }
      else
      {
        connectToServer(version, address, backupUrl, cityIds, serverState);
      }
    }

    return -1;
  }

  /**
   * Sets the backup URL and the channel path "<serverKey>/kingWapServer/HttpClient" before any
   * check. States 0, 1 and 2 open panels 32, 33 and 34 and stop there.
   */
  private static void connectToServer(int minVersion, String serverKey, String ip, String[] serverNames, int state)
  {
    ServerConfig.backupUrl = ip;
    ServerConfig.channel = new StringBuffer().append(serverKey).append("/kingWapServer/HttpClient").toString();

    ServerConfig.setRetryCount(minVersion);

    if (state == 0) {
      drawDetailPanel(32);
      return;
    }
    if (state == 1) {
      drawDetailPanel(33);
      return;
    }
    if (state == 2) {
      drawDetailPanel(34);
      return;
    }
    // offer the update at most once a week
    if ((minVersion > ServerConfig.getIntSetting()) && (DeviceInfo.currentTime() - GameConfig.gameTimestamp >= 604800000L))
    {
      // The timestamp is stored before the menu opens, so another prompt waits a full interval.
      // The names are kept in promptTexts for after the menu.
      GameConfig.setGameTimestamp(DeviceInfo.currentTime());
      screenState = 53;

      String[] commands = { "update", TipPanel.returnTipKey };
      short[] commandIds = { 3295, 2547 };
      String[] labels = { "\u7248\u672c\u66f4\u65b0", "\u8fd4\u56de" };

      TipPanel.showMenu(new StringBuffer().append("\u60a8\u5f53\u524d\u7684\u7248\u672c\u4e3a\uff1a").append(Platform.getVersion()).append("\n\u6700\u65b0\u7248\u672c\u4e3a\uff1a").append(minVersion).append(",\n\u662f\u5426\u8981\u66f4\u65b0\u5230\u6700\u65b0\u7248\u672c?").toString(), commands, commandIds, labels, 0);

      promptTexts = serverNames;
      return;
    }
    // The server names array needs at least two entries: 0 names the pack and 1 the resource
    // check.
    Background.loadPack(ServerConfig.backupUrl, serverNames[0], 5120);

    // The memory limit comes from GameConfig's table at the index held in slot 4.
    Background.setMemoryLimit(GameConfig.memoryLimits[GameConfig.getSlot(4)]);

    startResourceCheck(0, serverNames[1]);

    screenState = 40;
  }

  private static void drawLoginScreen()
  {
    String partition = "LoginPartition";

    Background.drawImage(1622, (screenWidth - Background.getImageWidth(1622, 0)) / 2, (screenHeight - Background.getImageHeight(1622, 0)) / 2, 0);

    TipPanel.drawFrame(1, (screenWidth - TipPanel.dialogWidth) / 2, 0, TipPanel.dialogWidth, screenHeight);

    TabStrip.paint(partition);

    TipPanel.drawFrame(5, SERVERLISTRECT[0], SERVERLISTRECT[1], SERVERLISTRECT[2], SERVERLISTRECT[3]);

    if (WNDRECT == null)
    {
      int wndHeight = screenHeight;
      int wndWidth;
      if ((wndWidth = TipPanel.dialogWidth) < 240) {
        wndWidth = TipPanel.dialogWidth;
      }

      WNDRECT = new short[] { (short)((screenWidth - wndWidth) / 2), (short)((screenHeight - wndHeight) / 2), (short)wndWidth, (short)wndHeight };
    }

    int recentHeight = TipPanel.getFrameWidth(12);

    TipPanel.drawFrameWithText(WNDRECT[0] + 10, WNDRECT[1] + 10, 12, WNDRECT[2] - 20, "", false);

    Background.drawImage(1700, WNDRECT[0] + 15, WNDRECT[1] + 10 + (recentHeight - Background.getImageHeight(1700, 0)) / 2, 0);

    TipPanel.drawFrame(5, WNDRECT[0] + 10, WNDRECT[1] + 10 + recentHeight + 1, WNDRECT[2] - 20, LOGLISTHEIGHT);

    // The focus frame is 2 px wider on the left, 3 px taller above and 6 px larger than the row.
    if (TempSerN == 2) {
      TipPanel.drawFrame(3, WNDRECT[0] + 10 - 2, WNDRECT[1] + 10 + recentHeight + 1 - 3, WNDRECT[2] - 20 + 6, LOGLISTHEIGHT + 6);
    }
    if ((cellText != null) && (cellText[0] != null) && (cellText[0].length != 0))
    {
      // The name scrolls only while the recent row has focus and the text is wider than the row.
      TipPanel.draw("ServerRecentlyName", cellText[0][0], WNDRECT[0] + 10 + 10, WNDRECT[1] + 10 + recentHeight + 1 + (25 - fontHeight) / 2, WNDRECT[2] - 20 - 10, (TempSerN == 2) && (Canvas2.stringWidth(cellText[0][0]) > WNDRECT[2] - 20 - 10), 8321219);

      String stateLabel = DRA_LOGINFLAG[serverFlags[0][0]];

      // The state label is right-aligned 5 px inside the row and coloured by its state value.
      TipPanel.drawText(stateLabel, WNDRECT[0] + 10 + 10 + (WNDRECT[2] - 20 - 10) - 5 - Canvas2.stringWidth(stateLabel), WNDRECT[1] + 10 + recentHeight + 1 + (25 - fontHeight) / 2, BDRGBCOLOR[serverFlags[0][0]], 0, 0);
    } else {
      TipPanel.drawText("\u65e0\u6700\u8fd1\u767b\u5f55\u4fe1\u606f", WNDRECT[0] + 10 + 10, WNDRECT[1] + 10 + recentHeight + 1 + (28 - fontHeight) / 2, 8321219, 0, 0);
    }

    // With no slots, one of three messages is shown: state 0, state 100, or any other value,
    // including not yet requested.
    if (SelectList.getSlotCount(partition) <= 0) {
      if (LogToGame == -1) {
        LogToGame = 0;
      }

      byte loadState = cityFlags[LogToGame];
      Object pendingMessage = null;
      String message;
      if (loadState == 0)
        message = "\u6682\u65e0\u6b64\u670d\u52a1\u5668\u5217\u8868\u4fe1\u606f";
      else if (loadState == 100)
        message = "\u670d\u52a1\u5668\u5217\u8868\u6b63\u5728\u8bf7\u6c42\u4e2d...";
      else {
        message = "\u670d\u52a1\u5668\u5217\u8868\u8bf7\u6c42\u5931\u8d25";
      }
      TipPanel.drawText(message, SERVERLISTRECT[0] + 10, SERVERLISTRECT[1] + 5, 8321219, 0, 0);
    }
    else
    {
      if (LogToGame == -1) {
        LogToGame = 0;
      }

      SelectList.drawList(partition, SERVERLISTRECT[0] + SERVERLISTRECT[2] - 10, SERVERLISTRECT[1] + 7, SERVERLISTRECT[3] - 14);

      // The current clip is saved, narrowed to the list rows, and restored after the loop.
      int[] clip = Canvas2.getClip();
      Canvas2.setClip(SERVERLISTRECT[0], SERVERLISTRECT[1] + 3, SERVERLISTRECT[2], SERVERLISTRECT[3] - 6);

      short scrollY = SelectList.getEntry(partition)[4];
      // Row height is the list's total height divided by the slot count, minus 3. Example: 168 px
      // over 6 slots gives 25.
      int itemHeight = SelectList.getEntry(partition)[5] / SelectList.getSlotCount(partition) - 3;
      int nameWidth = SERVERLISTRECT[2] - Canvas2.stringWidth(DRA_LOGINFLAG[0]) - 30;
      int innerWidth = SERVERLISTRECT[2] - 15;
      int left = SERVERLISTRECT[0] + 3;
      int top = SERVERLISTRECT[1] + 3;
      for (int row = 0; row < SelectList.getSlotCount(partition); row++) {
        int offset;

        // Rows are drawn only if their scrolled offset plus height is above 0 and the offset does
        // not pass the frame bottom.
        if (((offset = SelectList.getSlotOffset(partition, row) - scrollY) + itemHeight > 0) && (offset <= SERVERLISTRECT[1] + SERVERLISTRECT[3])) {
          // A row is highlighted only while the list itself holds focus.
          boolean selected = (SelectList.getIndex(partition) == row) && (TempSerN == 0);
          // Tab 0 can be padded to three slots, so rows past its data show a placeholder text
          // instead.
          if ((LogToGame == 0) && (row >= cellText[LogToGame].length)) {
            TipPanel.drawText("\u65e0\u6700\u8fd1\u767b\u5f55\u4fe1\u606f", left + 5, top + offset + (itemHeight - LIST_FONT_HEIGHT) / 2, 8321219, 0, 0);
          }
          else
          {
            TipPanel.draw(new StringBuffer().append("targetName").append(row).toString(), cellText[LogToGame][row], left + 5, top + offset + (itemHeight - LIST_FONT_HEIGHT) / 2, nameWidth, selected && (Canvas2.stringWidth(cellText[LogToGame][row]) > nameWidth), 8321219);

            String stateLabel = DRA_LOGINFLAG[serverFlags[LogToGame][row]];

            TipPanel.drawText(stateLabel, left + innerWidth - 5 - Canvas2.stringWidth(stateLabel), top + offset + (itemHeight - LIST_FONT_HEIGHT) / 2, BDRGBCOLOR[serverFlags[LogToGame][row]], 0, 0);
          }

          // A separator is drawn 25 px below each row's top.
          TipPanel.drawFrameWithText(left + 5, top + offset + 25, 10, innerWidth - 10, "", false);

          if (selected) {
            TipPanel.drawFrame(3, left - 2, top + offset - 3, innerWidth + 6, itemHeight + 9);
          }
        }
      }

      Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
    UiLayout.paint(partition, TempSerN == 1, true);

    int digitWidth = TipPanel.getDigitWidth(5);
    int digitHeight = TipPanel.getDigitHeight(5);

    // The icon and a four-digit-wide counter are packed against the right end of the panelWidth
    // span. Example: span 80 with 8 px digits puts the glyph at +48, the number at +56 and the
    // closing glyph at +64.
    int iconTop = (buttonHeight2 - Background.getImageHeight(2788, 0)) / 2;
    int buttonX = UiLayout.getControlX(partition, "PartitionAccount");
    int buttonY = UiLayout.getControlY(partition, "PartitionAccount");
    Background.drawImage(2788, buttonX + (panelWidth - digitWidth * 4 - Background.getImageWidth(2788, 0)) / 2, buttonY + iconTop, 0);

    int digitTop = (buttonHeight2 - digitHeight) / 2;
    TipPanel.drawDigit(14, 5, buttonX + panelWidth - digitWidth * 4, buttonY + digitTop);
    TipPanel.drawNumber(5, cursorFrame, -1, buttonX + panelWidth - digitWidth * 3, buttonY + digitTop, true);
    TipPanel.drawDigit(15, 5, buttonX + panelWidth - digitWidth * 2, buttonY + digitTop);
  }

  private static void refreshServerList()
  {
    String partition = "LoginPartition";
    // Removes the old last slot before appending this tab's rows.
    SelectList.removeLastSlot("LoginPartition");

    int length = serverNames[LogToGame].length;
    // the first tab always shows at least three rows
    if ((LogToGame == 0) && (serverNames[LogToGame].length < 3) && (serverNames[LogToGame].length > 0)) {
      // Example: one server on tab 0 still yields 3 slots, and the two extra slots draw the
      // placeholder.
      length = 3;
    }
    if (length == 0)
    {
      // An empty tab moves focus to the recent row, since the list has nothing to select.
      TempSerN = 2;
    }
    for (int i = 0; i < length; i++) {
      // Each slot is appended with height 25; the index is reset to the first row afterwards.
      SelectList.appendSlot(partition, 25);
    }
    SelectList.setIndex(partition, 0);
  }

/*
 * Drives the login flow's server transfer screen and parses the login and registration replies.
 * onLoginResult splits a login reply into categories and per-category server tables kept in static
 * arrays. updateTransferState reads category 2 of those tables, and drawServerList draws them. The
 * shared static fields carry state between calls, so layoutTransferPanel must run before the list
 * is drawn or updated. sendRegisterRequest queues a registration request, and onRegisterResult
 * builds the success panel when the reply comes back.
 */

    private static boolean firstRun = true;
    private static String password2;
    private static String registeredPassword;
    /**
     * Character picked for transfer; -1 means none, and the request is sent only when it is 0 or
     * more.
     */
    private static long characterId;
    /**
     * Server key of the last server for which character info was requested.
     */
    private static String cityDesc;
    private static String cityIcon;
    private static String cityLabel;
    /**
     * Maps each transfer-list row to a column index in the category 2 tables, such as
     * serverKeys[2] and cellText[2].
     */
    private static int[] allyIndexes;
    /**
     * Keyboard focus on the transfer screen: 0 is the server list, 1 is the button row.
     */
    private static int cityColorIndex;
    /**
     * Height of the description frame above the list, set by layoutTransferPanel to at least 70.
     */
    private static int cityColorCount;
    /**
     * Category ids, hint texts and flags built by onLoginResult; the first three entries are fixed
     * and the rest come from the reply.
     */
    /**
     * Type ids indexed like cityFlags; entries from index 3 upward are joined into the area
     * request.
     */
    private static String[] categoryNames;
    private static String[] cityHints;
    // per-tab list state: 0 = empty, 100 = request pending, negative = not requested yet
    private static byte[] cityFlags;
    /** 服务器名称列表 */
    /**
     * Per-tab server arrays; only their lengths are read here, to size the list and to decide
     * whether the first tab label is skipped.
     */
    private static String[][] serverNames;
    private static String[][] menuItems;
    static byte[][] serverFlags;
    private static int[][] menuCounts;
    private static int[][] menuOffsets;
    private static String[][] serverTags;
    private static byte[][] menuTypes;
    private static String[][] menuDescs;
    private static String[][][] menuGroups;
    private static int[][] menuWeights;
    /**
     * Number drawn between two digit glyphs on the account button.
     */
    private static int cursorFrame;
    private static String pendingUrl;

    /**
     * Enters state 4, in which updateTransferState waits on this non-cancelable dialog before it
     * connects to the server named by cityIcon.
     */
    private static void openScreen(final String screen) {
        screenState = 58;
        cityStatus = 4;
        TipPanel.showDialog(screen, 0);
        TipPanel.setCancelable(false);
        TipPanel.setModal(false);
    }

    /**
     * Runs one update of the transfer state machine and returns -1 to stay on the screen or 0 to
     * leave it. Every state change is stored in cityStatus, so the next call goes on from there.
     */
    private static int updateTransferState() {
        int n = -1;
        if (cityStatus == 0) {
            final String s = "ChallengeOneCom";
            final int key = TipPanel.getSoftKey();
            final byte button = UiLayout.getSelectedButton(s);
            boolean confirmed = false;
            // Direction keys and list input are handled only while getSoftKey reports 0; a soft
            // key value of 2 skips straight to the confirmation below.
            if (key == 0) {
                // With focus on the buttons and the first button selected, key 1 moves focus back
                // to the list.
                if (cityColorIndex == 1 && UiLayout.getSelectedButton(s) == 0) {
                    if (InputState.isKeyPressed(1)) {
                        cityColorIndex = 0;
                        InputState.clearKeys();
                    }
                }
                // These two keys jump to the last button, or to the first button with focus moved
                // to the button row.
                if (InputState.isKeyPressed(262144)) {
                    UiLayout.setSelectedButton(s, UiLayout.getButtonCount(s) - 1);
                    TipPanel.refresh();
                    InputState.clearKeys();
                }
                if (InputState.isKeyPressed(131072)) {
                    UiLayout.setSelectedButton(s, 0);
                    cityColorIndex = 1;
                    TipPanel.refresh();
                    InputState.clearKeys();
                }
                final String action;
                // Button input uses mode 3 while the buttons have focus and 2 otherwise. A result
                // ending in "2" confirms, and one ending in "1" moves focus to the buttons and
                // ends this update early.
                if ((action = UiLayout.handleInput(s, (cityColorIndex == 1) ? 3 : 2)).endsWith("2")) {
                    confirmed = true;
                    InputState.clearKeys();
                }
                else if (action.endsWith("1")) {
                    cityColorIndex = 1;
                    InputState.clearKeys();
                    return -1;
                }
                listInput: {
                    // When the list is empty and focus is on it, this block is skipped and the
                    // line after it moves focus to the buttons, so focus never rests on an empty
                    // list.
                    if (SelectList.getItemCount(s) > 0 || cityColorIndex != 0) {
                        int n2;
                        // processInput returns the item count when the cursor moves past the last
                        // row, which hands focus to the buttons. A value of -100 or less puts
                        // focus back on the list, and 10000 or more confirms the selected row.
                        if ((n2 = SelectList.processInput(s, (cityColorIndex == 0) ? 3 : 2)) == SelectList.getItemCount(s) && cityColorIndex == 0) {
                            cityColorIndex = 1;
                            InputState.clearKeys();
                            break listInput;
                        }
                        else if (n2 <= -100) {
                            cityColorIndex = 0;
                            break listInput;
                        }
                        else if (n2 >= 10000) {
                            cityColorIndex = 0;
                            confirmed = true;
                            break listInput;
                        }
                        else {
                            break listInput;
                        }
                    }
                    cityColorIndex = 1;
                }
            }
            if (key == 2 || confirmed) {
                if (cityColorIndex == 0) {
                    final int selected = SelectList.getSelectedIndex(s);
                    // Confirming a row records its target server key, then asks for confirmation
                    // in state 3.
                    cityIcon = serverKeys[2][allyIndexes[selected]];
                    TipPanel.showDialog("\u786e\u5b9a\u5c06\u60a8\u7684\u89d2\u8272\u4fe1\u606f\u8f6c\u5165\"" + cellText[2][allyIndexes[selected]] + "\"\u4e2d\uff1f", 0);
                    cityStatus = 3;
                    n = -1;
                }
                else if (cityColorIndex == 1) {
                    // Button 1, the second one placed, opens the character panel (state 1). Button
                    // 0 opens the illustration at pendingUrl, or requests the instruction data
                    // when no URL is set.
                    if (button == 1) {
                        n = 0;
                    }
                    else if (button == 0) {
                        n = 1;
                    }
                }
            }
            if (n == 0) {
                cityStatus = 1;
            }
            else if (n == 1) {
                if (pendingUrl != null && !pendingUrl.equals("")) {
                    cityStatus = 2;
                    NationPanel.initIllu(pendingUrl);
                }
                else {
                    SyncTask.scheduleSync(103, "/instruction");
                    TipPanel.showNotice("\u8bf7\u6c42\u8f6c\u670d\u8bf4\u660e,\u8bf7\u7a0d\u5019...");
                }
            }
        }
        else if (cityStatus == 1) {
            long selectedId;
            // updateCharatorPanel returns 0 on cancel, which leaves the screen with no character,
            // and a positive id once one is chosen. Any negative value keeps waiting in state 1.
            if ((selectedId = LoginScreen.updateCharatorPanel()) == 0L) {
                characterId = -1L;
                return 0;
            }
            else if (selectedId > 0L) {
                characterId = selectedId;
                // The panel is laid out again after a character is chosen, and focus is reset to
                // the list.
                layoutTransferPanel();
                cityStatus = 0;
            }
        }
        else if (cityStatus == 2) {
            if (NationPanel.updateIllu() == 0) {
                cityStatus = 0;
            }
        }
        else if (cityStatus == 3) {
            final int checkTimeout;
            // A checkTimeout result of 0 means the dialog was accepted and 1 means it was
            // dismissed; any other value keeps waiting.
            if ((checkTimeout = TipPanel.checkTimeout()) == 0) {
                // The source server key, the target key and the character are checked in that
                // order, and only the first missing one is reported.
                if (cityDesc == null || cityDesc.equals("")) {
                    TipPanel.showConfirm("\u8f6c\u670d\u670d\u52a1\u5668\u4e0d\u80fd\u4e3a\u7a7a!");
                }
                else if (cityIcon == null || cityIcon.equals("")) {
                    TipPanel.showConfirm("\u76ee\u6807\u6311\u6218\u670d\u52a1\u5668\u4e0d\u80fd\u4e3a\u7a7a!");
                }
                else if (characterId >= 0L) {
                    TipPanel.showNotice("\u8f6c\u670d\u8bf7\u6c42...");
                    final String s2 = cityDesc;
                    final long characterId2 = characterId;
                    final String s3 = cityIcon;
                    // The transfer request carries the session, the channel, the source key, the
                    // character id and the target key, and the screen is left at once.
                    SyncTask.scheduleSync(102, "/moveData?session=" + SyncTask.getSessionKey() + "&channel=" + Platform.getChannel() + "&serverKey=" + s2 + "&characterID=" + characterId2 + "&destServerKey=" + s3);
                    return 0;
                }
                else {
                    TipPanel.showConfirm("\u89d2\u8272\u4e0d\u80fd\u4e3a\u7a7a!");
                }
            }
            else if (checkTimeout == 1) {
                cityStatus = 0;
            }
        }
        else if (cityStatus == 4) {
            final int checkTimeout2;
            if ((checkTimeout2 = TipPanel.checkTimeout()) == 0) {
                int n3 = -1;
                // Looks up the target key in category 2. The connection then uses the parallel
                // tables at the same index, so those tables must stay aligned with serverKeys[2].
                for (int i = 0; i < serverKeys[2].length; ++i) {
                    if (cityIcon.equals(serverKeys[2][i])) {
                        n3 = i;
                        break;
                    }
                }
                if (n3 >= 0) {
                    connectToServer(menuOffsets[2][n3], menuItems[2][n3], menuDescs[2][n3], menuGroups[2][n3], serverFlags[2][n3]);
                    return -1;
                }
                // A target key missing from category 2 shows a message and leaves the screen.
                TipPanel.showConfirm("\u767b\u5f55\u5931\u8d25,\u8bf7\u91cd\u65b0\u767b\u5f55!");
                return 0;
            }
            else if (checkTimeout2 == 1) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Builds the buttons, the description frame height and the list bounds for the transfer
     * screen; drawServerList and updateTransferState read what it sets.
     */
    private static void layoutTransferPanel() {
        final String s = "ChallengeOneCom";
        final String[] array = { "challenge_return", "challenge_deranation" };
        UiLayout.createGroup(s, true);
        UiLayout.defineButton(array[1], 8, 3540, 3540, "\u8f6c\u670d\u8bf4\u660e", 4 * buttonWidth / 3);
        UiLayout.defineButton(array[0], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when the group has none yet, so laying out again never adds them
        // twice.
        if (UiLayout.getPlacedCount(s) == 0) {
            UiLayout.addButton(s, array[1], TipPanel.areaX + 5, TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight2);
            UiLayout.addButton(s, array[0], TipPanel.areaX + TipPanel.areaWidth - 5 - buttonWidth, TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight2);
        }
        SelectList.reset(s);
        final int textHeight = TipPanel.getTextHeight(cityLabel, TipPanel.areaWidth - 20);
        // The frame is the text height with a floor of 60, plus 10. A text height of 45 gives 70,
        // and 80 gives 90.
        cityColorCount = ((textHeight < 60) ? 60 : textHeight) + 10;
        final int n = TipPanel.areaWidth - 15;
        // The list height is the content height minus the margins, the button row, the description
        // frame and one text line. The list top on the next lines sits below the frame and that
        // line.
        final int n2 = TipPanel.contentHeight - 25 - buttonHeight2 - cityColorCount - channelId;
        final short[] array2 = new short[4];
        array2[0] = (short)(TipPanel.areaX + 5);
        array2[1] = (short)(TipPanel.contentY + 15 + cityColorCount + channelId);
        array2[2] = (short)n;
        array2[3] = (short)n2;
        // Rows are added only when setBounds returns 0 and allyIndexes exists, one row per entry
        // of allyIndexes.
        if (SelectList.setBounds(s, array2) == 0 && allyIndexes != null) {
            for (int j = 0; j < allyIndexes.length; ++j) {
                SelectList.addItem(s, 30);
            }
        }
        cityColorIndex = 0;
    }

    /**
     * Draws the title, the buttons, the description frame, an image centred between the frame and
     * the list, and then the visible rows of the server list clipped to the list bounds.
     */
    private static void drawServerList() {
        final String s = "ChallengeOneCom";
        drawTitleBar((short)3542);
        UiLayout.drawButtons(s, cityColorIndex == 1, false);
        final short x = SelectList.getBounds(s)[0];
        final short y = SelectList.getBounds(s)[1];
        final short n = SelectList.getBounds(s)[2];
        final short n2 = SelectList.getBounds(s)[3];
        TipPanel.drawFrame(5, x, TipPanel.contentY + 5, TipPanel.areaWidth - 10, cityColorCount);
        TipPanel.drawClippedText(cityLabel, x + 5, TipPanel.contentY + 10, x + 5, TipPanel.contentY + 5, TipPanel.areaWidth - 10, cityColorCount, 8321219, 0);
        final int imageHeight = Background.getImageHeight(3538, 0);
        // The image is centred in the gap between the bottom of the frame and the top of the list.
        // With the frame bottom at 100, the list top at 140 and an image 20 high, it is drawn at
        // 110.
        Background.drawImage(3538, x, TipPanel.contentY + 5 + cityColorCount + (y - (TipPanel.contentY + 5 + cityColorCount) - imageHeight) / 2, 0);
        // An empty list draws one frame with a notice instead of rows; this also keeps the
        // division below from running with a count of zero.
        if (SelectList.getItemCount(s) <= 0) {
            TipPanel.drawFrame(5, x, y, n, n2);
            TipPanel.drawText("\u6ca1\u6709\u53ef\u9009\u7684\u6311\u6218\u670d", x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        SelectList.drawScrollBar(s, x + n, y, n2);
        // Row height is bounds[5] divided by the row count, minus 3, and bounds[4] is the scroll
        // offset. For example, 330 over 10 rows gives rows 27 high.
        final int n3 = SelectList.getBounds(s)[5] / SelectList.getItemCount(s) - 3;
        final short n4 = SelectList.getBounds(s)[4];
        final int[] clip = Canvas2.getClip();
        Canvas2.setClip(x, y, n, n2);
        for (int i = 0; i < SelectList.getItemCount(s); ++i) {
            final int n5;
            // Only rows that overlap the viewport after scrolling are drawn.
            if ((n5 = SelectList.getItemY(s, i)) + n3 - n4 > 0 && n5 - n4 <= n2) {
                final int n6 = (SelectList.getSelectedIndex(s) == i && cityColorIndex == 0) ? 1 : 0;
                TipPanel.drawFrame(5, x, y + n5 - n4, n, n3);
                int n7;
                // The text clip rectangle is cut to the viewport. A row starting 8 above the list
                // top is clipped from y, and one running past the bottom is shortened to end
                // there.
                if ((n7 = y + n5 - n4) < y) {
                    n7 = y;
                }
                int n8 = n3;
                if (n7 + n8 > y + n2) {
                    n8 = y + n2 - n7;
                }
                TipPanel.drawClippedText(cellText[2][allyIndexes[i]] + "", x + 5 + 5, y + n5 - n4 + (n3 - channelId) / 2, x + 5 + 5, n7, n, n8, 8321219, 0);
                // The highlight frame is drawn only when the row is selected and the list has
                // focus.
                if (n6 != 0) {
                    TipPanel.drawFrame(3, x - 2, y + n5 - 3 - n4, n + 4, n3 + 6);
                }
            }
        }
        // Puts back the clip saved before the rows were drawn, so later drawing is not limited to
        // the list.
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        final int n9 = DeviceInfo.getScreenWidth() - 2 * TipPanel.areaX - 20;
        TipPanel.drawBottomBar(x, TipPanel.areaY + TipPanel.areaHeight - buttonHeight2 - buttonHeight2 / 2, 10, n9, "", false);
    }

    /**
     * Draws a title bar with the given image id, then a frame that fills the rest of the area
     * below it.
     */
    private static void drawTitleBar(final short n) {
        TipPanel.drawTitle(TipPanel.areaX, TipPanel.areaY, 9, TipPanel.areaWidth, n, false);
        TipPanel.drawFrame(4, TipPanel.areaX, TipPanel.areaY + TipPanel.getBarHeight(9), TipPanel.areaWidth, TipPanel.areaHeight - TipPanel.getBarHeight(9));
    }

    /**
     * Queues a registration request with the username s, the password s2 and the repeated password
     * s3. When n is 1, quick is set to 1 and the target list gains a 4.
     */
    private static void sendRegisterRequest(final String s, final String s2, final String s3, final String s4, final int n) {
        final String cType = "cType=" + ServerConfig.buildSessionKey();
        String string;
        if (n == 1) {
            string = "1,3,4,91";
        }
        else {
            string = "1,3,91";
        }
        final String target = string;
        final String channel = Platform.getChannel();
        final int quick = n;
        final String value = target;
        final String value2 = cType;
        final String value3 = "diwang.sanguo";
        final String value4 = channel;
        final String value5 = s3;
        final String value6 = s2;
        String s7 = "system/user/register.action?" + "username=" + s;
        s7 = s7 + "&password=" + value6;
        s7 = s7 + "&repeatPassword=" + value5;
        s7 = s7 + "&channelId=" + value4;
        s7 = s7 + "&imei=" + "";
        s7 = s7 + "&source=" + value3;
        s7 = s7 + "&quick=" + quick;
        String value7 = s7;
        // cType always starts with "cType=", so an ampersand is always added before it is
        // appended.
        if (value2 != null) {
            String value8 = value2;
            if (!value8.startsWith("&")) {
                value8 = "&" + value8;
            }
            value7 = value7 + value8;
        }
        final String s8 = value7 + "&target=" + value;
        SyncTask.scheduleSync(1, s8);
    }

    /**
     * Handles a registration reply. The codes -1, -8 and -9 show an error; any other reply is read
     * as backtick-separated fields: session key, account, and an optional password.
     */
    public static void onRegisterResult(final String s) {
        if (s.equals("-1")) {
            DeviceInfo.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
            TipPanel.showConfirm("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
        }
        else if (s.equals("-8")) {
            DeviceInfo.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
            TipPanel.showConfirm("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
        }
        else if (s.equals("-9")) {
            DeviceInfo.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
            TipPanel.showConfirm("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
        }
        else {
            DeviceInfo.showMessage("\u6ce8\u518c\u6210\u529f" + s);
            final String[] splitText = TextUtils.splitText(s, "`", true);
            SyncTask.setSessionKey(splitText[0]);
            password2 = splitText[1];
            // Without a third field, the password stays the one held in pendingArgs[1].
            if (splitText.length >= 3) {
                registeredPassword = splitText[2];
            }
            else {
                registeredPassword = pendingArgs[1];
            }
            final String message;
            final String s2 = (message = "\u6ce8\u518c\u6210\u529f!\n" + "\u8d26\u53f7:" + password2 + "\n" + "\u5bc6\u7801:" + registeredPassword);
            screenState = 46;
            // The new account and password go into the login fields and into the detail text shown
            // on the success panel.
            statusText = password2;
            password = registeredPassword;
            accountName = message;
            InputState.resetKeys();
            final String s3 = "registsuc";
            final String[] array = { "registsuc_login", "registsuc_return" };
            detailWidth = (short)(TipPanel.areaWidth - 10);
            detailHeight = (short)(TipPanel.contentHeight - 15 - buttonHeight);
            // Button width grows with the screen width: 240 gives 50 and 480 gives 60.
            final int n = 40 + 10 * DeviceInfo.getScreenWidth() / 240;
            UiLayout.createGroup(s3, true);
            UiLayout.defineButton(array[0], 8, 1737, 1737, "", n);
            UiLayout.defineButton(array[1], 8, 2547, 2547, "", n);
            if (UiLayout.getPlacedCount(s3) == 0) {
                final int buttonY = TipPanel.areaY + TipPanel.areaHeight - 5 - TipPanel.getBarHeight(8);
                UiLayout.addButton(s3, array[0], TipPanel.areaX + 5, buttonY);
                UiLayout.addButton(s3, array[1], TipPanel.areaX + TipPanel.areaWidth - 5 - n, buttonY);
            }
            final String s4 = accountName = s2;
            final String s5 = "registsuc";
            accountName = s4;
            ScrollBar.reset(s5);
            // The scroll area is inset 10 from the detail box, and its scroll height is measured
            // from the text at width detailWidth - 15.
            ScrollBar.setBounds(s5, new short[]{(short)(TipPanel.areaX + 10), (short)(TipPanel.contentY + 10), (short)(detailWidth - 10), (short)(detailHeight - 10)});
            ScrollBar.setScroll(s5, detailWidth - 15, TipPanel.getTextHeight(accountName, detailWidth - 15));
            netMode = 1;
            TipPanel.setModal(false);
        }
    }

    /**
     * Drops most of the server tables so they are built again by the next login reply.
     */
    static void clearServerData() {
        serverNames = null;
        cellText = null;
        menuItems = null;
        serverFlags = null;
        menuCounts = null;
        serverTags = null;
        menuTypes = null;
        menuDescs = null;
        menuGroups = null;
        menuWeights = null;
    }

    public static void onLoginResult(final String s) {
        final String[] splitText;
        // A first field with a leading minus that parses below zero is a failure; field 1 is shown
        // as the message if present, and nothing else is changed.
        if ((splitText = TextUtils.splitText(s, "`", true))[0].startsWith("-")) {
            if (DeviceInfo.parseInt(splitText[0]) < 0) {
                if (splitText.length < 2) {
                    TipPanel.showConfirm("\u767b\u9646\u5931\u8d25");
                }
                else {
                    TipPanel.showConfirm(splitText[1]);
                }
                return;
            }
        }
        TipPanel.setModal(false);
        final String[] splitText2 = TextUtils.splitText(s, "\n", false);
        final String[] splitText3 = TextUtils.splitText(splitText2[0], "`", true);
        SyncTask.setSessionKey(splitText3[0]);
        // An empty third field while config slot 10 is 0 opens a modal dialog and sets
        // bindQueryPending.
        if (splitText3[2].equals("") && GameConfig.getSlot(10) == 0) {
            TipPanel.setModal(true);
            bindQueryPending = true;
            TipPanel.showDialog("\u60a8\u7684\u8d26\u53f7\u5c1a\u672a\u8fdb\u884c\u7ed1\u5b9a\uff0c\u4e3a\u4e86\u60a8\u7684\u8d26\u53f7\u5b89\u5168\uff0c\u5efa\u8bae\u60a8\u8fdb\u884c\u8d26\u53f7\u7ed1\u5b9a\u3002", 0);
        }
        // A non-empty second-to-last field is shown in a dialog of type 1.
        if (!splitText3[splitText3.length - 2].equals("") && splitText3.length > 4) {
            TipPanel.setModal(true);
            TipPanel.showDialog(splitText3[splitText3.length - 2], 1);
        }
        DeviceInfo.parseInt(splitText3[splitText3.length - 1]);
        String[] array = new String[0];
        if (!splitText2[1].equals("")) {
            array = TextUtils.splitText(splitText2[1], "`", false);
        }
        final String[] array2 = { "\u6700\u8fd1", "\u63a8\u8350", "\u5168\u90e8" };
        categoryNames = new String[3 + array.length];
        cityHints = new String[3 + array.length];
        cityFlags = new byte[3 + array.length];
        // Categories 0 to 2 get the ids "1", "2" and "3", the fixed hints and flag 0. Each extra
        // category takes its id and hint from the part before and after the colon, with flag -100.
        for (int i = 0; i < 3 + array.length; ++i) {
            if (i < 3) {
                categoryNames[i] = (i + 1) + "";
                cityHints[i] = array2[i];
                cityFlags[i] = 0;
            }
            else {
                final String[] splitText4 = TextUtils.splitText(array[i - 3], ":", true);
                categoryNames[i] = splitText4[0];
                cityHints[i] = splitText4[1];
                cityFlags[i] = -100;
            }
        }
        final String[] array3 = new String[splitText2.length - 3];
        final String[] array4 = new String[splitText2.length - 3];
        final String[] array5 = new String[splitText2.length - 3];
        final String[] array6 = new String[splitText2.length - 3];
        final String[] array7 = new String[splitText2.length - 3];
        final String[] array8 = new String[splitText2.length - 3];
        final int[] array9 = new int[splitText2.length - 3];
        final int[] array10 = new int[splitText2.length - 3];
        final int[] array11 = new int[splitText2.length - 3];
        final byte[] array12 = new byte[splitText2.length - 3];
        final String[] array13 = new String[splitText2.length - 3];
        final byte[] array14 = new byte[splitText2.length - 3];
        final int[] array15 = new int[categoryNames.length];
        for (int j = 0; j < splitText2.length - 3; ++j) {
            final String[] splitText5 = TextUtils.splitText(splitText2[j + 2], "`", true);
            array3[j] = splitText5[0];
            array4[j] = splitText5[1];
            // A row whose category id matches no category is counted under category 2, though the
            // second pass below places only rows whose id matches exactly.
            int n = 3 - 1;
            for (int k = 0; k < categoryNames.length; ++k) {
                if (categoryNames[k].equals(array3[j])) {
                    n = k;
                    break;
                }
            }
            ++array15[n];
            array5[j] = splitText5[2];
            array6[j] = splitText5[3];
            array7[j] = splitText5[4];
            array9[j] = DeviceInfo.parseInt(splitText5[5]);
            array10[j] = DeviceInfo.parseInt(splitText5[6]);
            array12[j] = (byte)DeviceInfo.parseInt(splitText5[7]);
            array13[j] = splitText5[8];
            array14[j] = (byte)DeviceInfo.parseInt(splitText5[9]);
            array11[j] = DeviceInfo.parseInt(splitText5[10]);
            array8[j] = splitText5[11];
        }
        // Second pass: each category gets arrays of the counted size, filled with its rows in
        // reply order. Every table at [l][n2] then describes the same server.
        serverNames = new String[3 + array.length][];
        menuCounts = new int[3 + array.length][];
        serverKeys = new String[3 + array.length][];
        cellText = new String[3 + array.length][];
        menuItems = new String[3 + array.length][];
        serverFlags = new byte[3 + array.length][];
        menuOffsets = new int[3 + array.length][];
        menuWeights = new int[3 + array.length][];
        serverTags = new String[3 + array.length][];
        menuTypes = new byte[3 + array.length][];
        menuDescs = new String[3 + array.length][];
        menuGroups = new String[3 + array.length][][];
        final String s2 = "/game/" + Platform.getChannel();
        for (int l = 0; l < 3 + array.length; ++l) {
            serverNames[l] = new String[array15[l]];
            serverKeys[l] = new String[array15[l]];
            cellText[l] = new String[array15[l]];
            menuItems[l] = new String[array15[l]];
            serverFlags[l] = new byte[array15[l]];
            menuCounts[l] = new int[array15[l]];
            menuOffsets[l] = new int[array15[l]];
            serverTags[l] = new String[array15[l]];
            menuTypes[l] = new byte[array15[l]];
            menuDescs[l] = new String[array15[l]];
            menuGroups[l] = new String[array15[l]][];
            menuWeights[l] = new int[array15[l]];
            int n2 = 0;
            for (int n3 = 0; n3 < splitText2.length - 3; ++n3) {
                if (array3[n3].equals(categoryNames[l])) {
                    serverNames[l][n2] = array4[n3];
                    cellText[l][n2] = array5[n3];
                    menuItems[l][n2] = array6[n3];
                    serverFlags[l][n2] = array14[n3];
                    menuCounts[l][n2] = array10[n3];
                    menuOffsets[l][n2] = array11[n3];
                    serverTags[l][n2] = array13[n3];
                    menuTypes[l][n2] = array12[n3];
                    // Field 4 is split on "Y". Part 0 is the description, and parts 1 and 2, when
                    // present, become the pair in menuGroups; otherwise the pair is
                    // /game/<channel>/res/ and /game/<channel>/other/.
                    final String[] splitText6 = TextUtils.splitText(array7[n3], "Y", true);
                    menuDescs[l][n2] = splitText6[0];
                    if (splitText6.length > 1) {
                        menuGroups[l][n2] = new String[] {splitText6[1], splitText6[2] };
                    }
                    else {
                        menuGroups[l][n2] = new String[] {s2 + "/res/", s2 + "/other/" };
                    }
                    menuWeights[l][n2] = array9[n3];
                    serverKeys[l][n2] = array8[n3];
                    ++n2;
                }
            }
        }
        final String s4;
        // The last line sets cursorFrame only when it is non-empty and numeric.
        if ((s4 = splitText2[splitText2.length - 1]) != null && !s4.equals("") && DeviceInfo.isNumeric(s4)) {
            cursorFrame = DeviceInfo.parseInt(s4);
        }
        // Once the tables are built, the server window is built, its input is handled once and the current
        // account and password are stored.
        initPartitionWindow();
        handleLoginInput();
        SaveRecord.store(statusText, password, "");
    }

    /**
     * Sets the flag of every category from index 3 on, leaving the three fixed categories
     * unchanged.
     */
    private static void fillServerFlags(final int n) {
        for (int i = 3; i < cityFlags.length; ++i) {
            cityFlags[i] = (byte)n;
        }
    }



    // ── 状态与布局 ────────────────────────────────────────────────────────────
    private static int sState = 0;
    private static final int screenW = DeviceInfo.getScreenWidth();
    private static final int MARGIN = TipPanel.getFrameWidth(2);
    private static final int BTN_H = TipPanel.getFrameWidth(8);
    private static boolean hasItems;
    private static int screenH = DeviceInfo.getScreenHeight();
    private static int springGravity = Canvas2.getLineHeight();
    private static int rowSpacing = 5 * LoginScreen.cellWidth / 240;
    private static int panelPadding = TipPanel.getFrameWidth(8);
    private static int elasticOffset;
    private static int elasticVelocity;

    // ── 状态文本 ──────────────────────────────────────────────────────────────

    // ── 模式标记 ──────────────────────────────────────────────────────────────
    private static boolean cursorBlink = true;
    private static byte selectColor = 6;
    private static short[][][] layoutTable;

    // ── 公告 / 角色 / 转服 ────────────────────────────────────────────────────
    private static String cityName;

    // ── 服务器列表（按类别分组） ──────────────────────────────────────────────
    private static String[][] serverNameGroups;
    static String[][] serverAliasGroups;
    private static String[][] serverStatusGroups;
    static byte[][] onlineCountGroups;
    private static int[][] weightGroups;
    private static int[][] resourceSizeGroups;
    private static String[][] serverTagGroups;
    private static byte[][] listTypeGroups;
    private static String[][] serverAddressGroups;
    private static int[][] priorityGroups;

    // ── 绑定 / 找回密码 ───────────────────────────────────────────────────────
    private static String bindUserId;
    private static byte bindType;
    private static String lastHttpRequestKey;

    // ── 公告列表 ──────────────────────────────────────────────────────────────
    private static int[] itemCounts;
    private static byte[] itemLevels;
    private static String[] bulletinUrls;

    // ── 角色列表 ──────────────────────────────────────────────────────────────

    /**
     * 解析服务器列表数据
     * 每行一个服务器，字段以 ` 分隔，并按类别归入分组数组
     */
    public static void applyServerList(String data) {
        // 特殊标记值
        if (data.equals("-1")) {
            fillServerFlags(-1);
            return;
        } else if (data.equals("-2")) {
            fillServerFlags(-2);
            return;
        } else if (data.equals("-3")) {
            fillServerFlags(-3);
            return;
        }

        String entrySep = "\n";
        String fieldSep = "`";
        fillServerFlags(0);
        String[] entries = TextUtils.splitText(data, entrySep, true);
        String[] categories = new String[entries != null ? entries.length : 0];
        String[] serverNames = new String[categories.length];
        String[] serverAliases = new String[categories.length];
        String[] serverStatuses = new String[categories.length];
        String[] serverLimits = new String[categories.length];
        String[] otherData = new String[categories.length];
        String[] serverTags = new String[categories.length];
        int[] priorities = new int[categories.length];
        int[] weights = new int[categories.length];
        byte[] onlineCounts = new byte[categories.length];
        int[] resourceSizes = new int[categories.length];
        byte[] listTypes = new byte[categories.length];
        int[] totalCounts = new int[categoryNames.length];

        for (int i = 0; i < categories.length; ++i) {
            String entry = entries[i];
            String[] fields = TextUtils.splitText(entry, fieldSep, true);
            categories[i] = fields[0];
            serverNames[i] = fields[1];
            int categoryIndex = 2;// 未匹配的类别计入索引 2

            for (int j = 0; j < categoryNames.length; ++j) {
                if (categoryNames[j].equals(categories[i])) {
                    categoryIndex = j;
                    break;
                }
            }

            ++totalCounts[categoryIndex];
            serverAliases[i] = fields[2];
            serverStatuses[i] = fields[3];
            serverLimits[i] = fields[4];
            priorities[i] = DeviceInfo.parseInt(fields[5]);
            weights[i] = DeviceInfo.parseInt(fields[6]);
            listTypes[i] = (byte)DeviceInfo.parseInt(fields[7]);
            serverTags[i] = fields[8];
            onlineCounts[i] = (byte)DeviceInfo.parseInt(fields[9]);
            resourceSizes[i] = DeviceInfo.parseInt(fields[10]);
            otherData[i] = fields[11];
        }

        String platformPath = "/game/" + Platform.getChannelId();

        for (int i = 0; i < categoryNames.length; ++i) {
            int serverIndex = 0;

            for (int j = 0; j < categories.length; ++j) {
                if (categories[j].equals(categoryNames[i])) {
                    if (LoginScreen.serverNames[i] == null || LoginScreen.serverNames[i].length <= 0) {
                        LoginScreen.serverNames[i] = new String[totalCounts[i]];
                        serverKeys[i] = new String[totalCounts[i]];
                        cellText[i] = new String[totalCounts[i]];
                        menuItems[i] = new String[totalCounts[i]];
                        serverFlags[i] = new byte[totalCounts[i]];
                        menuCounts[i] = new int[totalCounts[i]];
                        menuOffsets[i] = new int[totalCounts[i]];
                        LoginScreen.serverTags[i] = new String[totalCounts[i]];
                        menuTypes[i] = new byte[totalCounts[i]];
                        menuDescs[i] = new String[totalCounts[i]];
                        menuGroups[i] = new String[totalCounts[i]][];
                        menuWeights[i] = new int[totalCounts[i]];
                    }

                    LoginScreen.serverNames[i][serverIndex] = serverNames[j];
                    cellText[i][serverIndex] = serverAliases[j];
                    menuItems[i][serverIndex] = serverStatuses[j];
                    serverFlags[i][serverIndex] = onlineCounts[j];
                    menuCounts[i][serverIndex] = weights[j];
                    menuOffsets[i][serverIndex] = resourceSizes[j];
                    LoginScreen.serverTags[i][serverIndex] = serverTags[j];
                    menuTypes[i][serverIndex] = listTypes[j];
                    String[] urlParts = TextUtils.splitText(serverLimits[j], "Y", true);
                    menuDescs[i][serverIndex] = urlParts[0];
                    if (urlParts.length > 1) {
                        menuGroups[i][serverIndex] = new String[]{urlParts[1], urlParts[2]};
                    } else {
                        menuGroups[i][serverIndex] = new String[]{platformPath + "/res/", platformPath + "/other/"};
                    }

                    menuWeights[i][serverIndex] = priorities[j];
                    serverKeys[i][serverIndex] = otherData[j];
                    ++serverIndex;
                }
            }
        }

        refreshServerList();
    }

    /**
     * 构建客户端更新地址
     */
    private static String buildUpdateUrl(String urlPrefix) {
        Object dataArray = null;
        String extension = ".jad";
        String updateUrl;

        if (!urlPrefix.endsWith("/")) {
            urlPrefix = urlPrefix + "/";
        }

        updateUrl = urlPrefix + "resource/get.action?name=/client/" +
                Platform.getChannelId() + "/" + Platform.getClientVersion() + "/" +
                Platform.getClientName() + "/" + extension;

        return updateUrl;
    }

    // =====================================================================
    //  数据处理方法
    // =====================================================================

    /**
     * 处理服务器返回的密码修改结果
     */
    public static void showPasswordResult(String raw) {
        if (raw.equals("1")) {
            DeviceInfo.showMessage("修改密码成功");
            TipPanel.showConfirm("修改密码成功");
        } else {
            DeviceInfo.showMessage("修改密码失败");
            TipPanel.showConfirm("修改密码失败");
        }
    }

    public static void setBindKey(String raw) {
        raw.equals("1");
    }

    public static void setBindTime(String raw) {
        raw.equals("1");
    }

    /**
     * 发起绑定请求
     */
    private static void sendBindRequest() {
        bindStatus = (byte)screenState;
        String url = "system/user/bind.action?channelId=" + Platform.getChannelId();
        SyncTask.scheduleSync(5, url);
    }

    /**
     * 处理绑定请求返回
     */
    public static void onBindResult(String raw) {
        if (raw.equals("-1")) {
            TipPanel.showConfirm("获取失败!");
            return;
        } else {
            bindToken = raw;
            TipPanel.setActive(false);
            screenState = 59;
            NationPanel.initIllu(bindToken);
        }
    }

    /**
     * 处理找回密码结果
     */
    public static void onFindPasswordResult(String raw) {
        if (raw.equals("-1")) {
            TipPanel.showConfirm("信息获取失败!");
            return;
        } else {
            lookupInfo = raw;
            DialogPanel.showDialog(raw, (short)-1, "找回密码");
            screenState = 60;
            TipPanel.setActive(false);
        }
    }

    // =====================================================================
    //  公告处理方法
    // =====================================================================

    /**
     * 请求指定页的公告列表
     */
    private static void requestBulletin(int pageNumber) {
        String url = "common/bulletin/list.action?session=" +
                SyncTask.getSessionKey() + "&currentPage=" + pageNumber +
                "&target=1,2,3,4,5,7,8,9,10,11,91";
        SyncTask.scheduleSync(7, url);
    }

    /**
     * 解析公告列表数据
     * 每行一条记录，字段以 ` 分隔；最后一行为汇总信息
     */
    public static void parseItemList(String raw) {
        String entrySep = "\n";
        String fieldSep = "`";

        String[] parts = TextUtils.splitText(raw, fieldSep, true);
        if (parts[0].startsWith("-") && DeviceInfo.parseInt(parts[0]) < 0) {
            TipPanel.showConfirm(parts[1]);
        } else {
            String[] entries = TextUtils.splitText(raw, entrySep, true);
            chatMessageCount = entries.length - 1;// 最后一行不是记录
            bulletinIds = new String[chatMessageCount];
            itemCounts = new int[chatMessageCount];
            itemDescs = new String[chatMessageCount];
            endTimes = new String[chatMessageCount];
            activityNames = new String[chatMessageCount];
            bulletinUrls = new String[chatMessageCount];
            itemLevels = new byte[chatMessageCount];

            for (int i = 0; i < chatMessageCount; ++i) {
                String entry = entries[i];
                String[] fields = TextUtils.splitText(entry, fieldSep, true);
                if (fields.length > 0) {
                    bulletinIds[i] = fields[0];

                    if (DeviceInfo.isNumeric(fields[1])) {
                        itemCounts[i] = DeviceInfo.parseInt(fields[1]);
                    }

                    itemDescs[i] = fields[2];
                    endTimes[i] = fields[3];
                    activityNames[i] = fields[4];

                    if (DeviceInfo.isNumeric(fields[5])) {
                        itemLevels[i] = (byte)DeviceInfo.parseInt(fields[5]);
                    }
                } else {
                    bulletinIds[i] = "";
                    itemCounts[i] = 0;
                    itemDescs[i] = "";
                    endTimes[i] = "";
                    activityNames[i] = "";
                    itemLevels[i] = 0;
                }
            }

            String[] lastEntry = TextUtils.splitText(entries[chatMessageCount], fieldSep, true);
            if (DeviceInfo.isNumeric(lastEntry[0])) {
                DeviceInfo.parseInt(lastEntry[0]);
            }

            if (DeviceInfo.isNumeric(lastEntry[1])) {
                bonusA = DeviceInfo.parseInt(lastEntry[1]);
            }

            if (DeviceInfo.isNumeric(lastEntry[2])) {
                bonusB = DeviceInfo.parseInt(lastEntry[2]);
            }

            if (DeviceInfo.isNumeric(lastEntry[3])) {
                bonusC = DeviceInfo.parseInt(lastEntry[3]);
            }

            updateCountryScroll();
        }
    }

    /**
     * 在数组中查找内容的索引
     */
    private static int indexOf2(String[] ids, String target) {
        if (ids != null) {
            for (int i = 0; i < ids.length; ++i) {
                if (ids[i] != null && ids[i].equals(target)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 处理公告详情返回
     */
    public static void onItemInfo(String raw) {
        String fieldSep = "`";
        String[] parts = TextUtils.splitText(raw, fieldSep, true);
        if (parts[0].startsWith("-") && DeviceInfo.parseInt(parts[0]) < 0) {
            TipPanel.showConfirm(parts[1]);
            return;
        }
        String[] data = TextUtils.splitText(raw, fieldSep, true);
        String idStr = data[0];
        int index = indexOf2(bulletinIds, idStr);
        bulletinUrls[index] = data[1];
        activityDetailText = bulletinUrls[index];
        screenState = 52;
        showSysDetail(activityDetailText);
        TipPanel.setActive(false);
    }

    // =====================================================================
    //  角色处理方法
    // =====================================================================

    /**
     * 解析角色列表数据
     */
    public static void parseRoleList(String raw) {
        byte state = DataReader.readByte(raw);
        pendingAction2 = -1;// 重置待处理动作

        if (state == 0) {
            byte roleCount = DataReader.readByte(raw);
            charatorValues = new long[roleCount];
            charatorNames = new String[roleCount];
            charatorIconIds = new int[roleCount];
            charatorLevels = new byte[roleCount];
            charatorGuilds = new String[roleCount];
            charatorGuildLevels = new String[roleCount];

            for (int i = 0; i < roleCount; ++i) {
                charatorValues[i] = DataReader.readLong(raw);
                charatorNames[i] = DataReader.readString(raw);
                charatorIconIds[i] = DataReader.readInt(raw);
                charatorLevels[i] = DataReader.readByte(raw);
                charatorGuilds[i] = DataReader.readString(raw);
                charatorGuildLevels[i] = DataReader.readString(raw);
            }

            drawCharatorPanel();// 绘制角色面板
            screenState = 54;
            return;
        }

        TipPanel.showConfirm("获取角色列表失败");
    }

    /**
     * 处理角色操作结果
     */
    public static void onRoleResult(String raw) {
        byte state = DataReader.readByte(raw);
        String name = DataReader.readString(raw);
        pendingAction2 = -1;  // 重置待处理动作

        if (state == 0) {
            TipPanel.setActive(false);  // 关闭弹窗
            return;
        }

        TipPanel.showConfirm(name);
    }

    /**
     * 请求客户端更新地址
     */
    public static void requestClientUpdate() {
        Object request = null;
        String url = "resource/client.action?channel=" +
                Platform.getChannelId() +
                "&client=" + Platform.getClientName() +
                "%2f" + Platform.getClientVersion() +
                "&name=" + ".jad";
        SyncTask.scheduleSync(81, url);  // 发送请求
        TipPanel.showNotice("获取客户端更新地址...");
    }

    /**
     * 处理客户端更新地址返回
     */
    public static void onClientUrl(String raw) {
        if (raw.equals("-1")) {
            TipPanel.showConfirm("获取客户端更新地址失败!请尝试重新请求!");
            return;
        } else {
            cityName = raw;// 更新URL
            if (!raw.equals("")) {
                Platform.openUrl(cityName);
                Platform.quit();
            }
        }
    }

    /**
     * 处理转服角色列表结果
     */
    public static void onTransferResult(String raw) {
        String separator = "`";
        String[] parts = TextUtils.splitText(raw, separator, true);// 解析字段
        if (parts != null && parts.length > 0) {
            int fieldIndex = 1;
            if (parts[0].equals("1")) {
                int charCount = DeviceInfo.parseInt(parts[fieldIndex++]);// 角色数量

                charatorValues = new long[charCount];
                charatorNames = new String[charCount];
                charatorIconIds = new int[charCount];
                charatorLevels = new byte[charCount];
                charatorGuilds = new String[charCount];
                charatorGuildLevels = new String[charCount];

                for (int i = 0; i < charCount; ++i) {
                    charatorValues[i] = DeviceInfo.parseLong(parts[fieldIndex++]);
                    charatorNames[i] = parts[fieldIndex++];
                    charatorLevels[i] = (byte)DeviceInfo.parseInt(parts[fieldIndex++]);
                    charatorIconIds[i] = DeviceInfo.parseInt(parts[fieldIndex++]);
                    charatorGuilds[i] = null;
                    charatorGuildLevels[i] = null;
                }

                int allyCount = DeviceInfo.parseInt(parts[fieldIndex++]);
                int matchCount = 0;
                String[] allyNames = new String[allyCount];

                for (int i = 0; i < allyCount; ++i) {
                    String allyName = parts[fieldIndex++];
                    allyNames[i] = allyName;

                    for (int j = 0; j < serverKeys[2].length; ++j) {
                        if (allyName.equals(serverKeys[2][j])) {
                            ++matchCount;// 统计能在服务器列表中找到的项
                            break;
                        }
                    }
                }

                allyIndexes = new int[matchCount];  // 只保存找到的项的索引
                int allyIndex = 0;
                for (int i = 0; i < allyCount; ++i) {
                    for (int j = 0; j < serverKeys[2].length; ++j) {
                        if (allyNames[i].equals(serverKeys[2][j])) {
                            allyIndexes[allyIndex++] = j;
                            break;
                        }
                    }
                }

                cityLabel = parts[fieldIndex];
                screenState = 58;
                cityStatus = (byte)1;// 设置状态为1
                drawCharatorPanel();// 绘制角色面板
                characterId = -1;
                cityIcon = null;
                TipPanel.setActive(false);// 关闭弹窗
                return;
            }
            if (parts.length == 1) {
                TipPanel.showConfirm("请求转服角色失败!请重新尝试");
                return;
            } else {
                TipPanel.showConfirm(parts[1]);
                return;
            }
        } else {
            TipPanel.showConfirm("请求转服中的角色失败!请重新尝试");
            return;
        }
    }

    /**
     * 处理转服提示
     */
    public static void onTransferPrompt(String raw) {
        String separator = "`";
        String[] parts = TextUtils.splitText(raw, separator, true);
        if (parts == null || parts.length <= 0) {
            TipPanel.showConfirm("转服请求失败!请重新尝试");
        } else if (parts.length != 1) {
            String message = parts[1].trim();
            if (parts[0].equals("1")) {
                String content = message + "\n" + "是否直接登录？";
                openScreen(content);
            } else {
                TipPanel.showConfirm(message);
            }
        } else if (parts[0].equals("1")) {
            String content = "你的角色成功转入挑战服中." + "是否直接登录？";
            openScreen(content);
        } else {
            TipPanel.showConfirm("请求转服角色失败!请重新尝试");
        }
    }

    /**
     * 处理待处理的URL
     */
    public static void onPendingUrl(String raw) {
        if (raw != null) {
            pendingUrl = raw;
            cityStatus = (byte)2;  // 设置状态为2
            NationPanel.initIllu(pendingUrl);
        }

        TipPanel.setActive(false);  // 关闭弹窗
    }


    /**
     * Back from the registration form (state 4) to the login form (state 0); the login menu it came
     * from is still laid out, and the typed fields are kept for the next visit.
     */
    private static void leaveRegister() {
        screenState = 0;
    }

    /**
     * Back from the help pages (state 21) to the screen stored in actionArg, as the help text of
     * state 20 does when it closes.
     */
    private static void leaveHelpPage() {
        screenState = actionArg;
    }
}
