/*
 * Holds a login screen's state and layout values as static fields only, with no methods. The final
 * sizes are read once at class initialization from Screen, Painter and Canvas2. Several mutable
 * fields repeat those same sources, and refreshRate, buttonWidth and panelWidth are derived from
 * cellWidth in declaration order.
 */
package unnamed;

public final class LoginScreen
{
	private static short[][][] tileGrid; 
	private static int screenState; 
	
	private static final int screenWidth = Screen.getWidth();
	private static final int screenHeight = Screen.getHeight();
	private static final int inputHeight = Painter.scale(1); 
	private static final int borderSize = Painter.scale(2);
	private static final int buttonHeight = Painter.scale(8); 
	private static final int fontHeight = Canvas2.getFontHeight(); 
	private static boolean bindPromptShown;

	private static int cellWidth = Screen.getWidth();
	private static int cellHeight = Screen.getHeight();
	private static int channelId = Canvas2.getFontHeight();
	/**
	 * Integer division: a cellWidth of 480 gives 5 * 480 / 240 = 10, and any width below 48 gives
	 * 0.
	 */
	private static int refreshRate = 5 * LoginScreen.cellWidth / 240;
	/**
	 * With refreshRate 10 this is 60 and panelWidth below is 80; with refreshRate 0 they stay at
	 * 40 and 60.
	 */
	private static int buttonWidth = 40 + 2 * LoginScreen.refreshRate;
	private static int panelWidth = 60 + 2 * LoginScreen.refreshRate;
	private static int buttonHeight2 = Painter.scale(8);
	private static int selectedIndex;
	private static int textHeight = Canvas2.getFontHeight(); 
	private static int frameCount;
	private static int menuIndex;
	private static int panelWidth2;
	private static int panelHeight;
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
	public static String statusText = "";
	private static String password = "";
	private static String errorText = "";
	private static boolean autoConnect = true; 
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
		private static byte mapLayer = 2; 
		private static byte resultMenu8 = 3; 
		private static byte phase = 4; 
		private static byte listMode = 6; 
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
	    private static String[] pendingArgs = new String[] { "", "", "", "" };	
		private static boolean agreeTreaty = true;
		private static byte modeA = 0;
		private static byte modeB = 1;
		private static byte modeC = 2;
		/**
		 * -100 lies outside the 0 to 2 range of modeA, modeB and modeC.
		 */
		private static byte modeNone = -100;
		private static String gameTitle = "《帝王.三国》";

		
}
