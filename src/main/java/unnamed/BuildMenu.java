package unnamed;

import unnamed.SaveRecord;
import unnamed.Background;
import unnamed.UiLayout;
import unnamed.CityData;
import unnamed.DeviceInfo;
import unnamed.GameState;
import unnamed.Canvas2;
import unnamed.InputState;
import unnamed.NationPanel;
import unnamed.NetSender;
import unnamed.DataReader;
import unnamed.SelectList;
import unnamed.TipPanel;
import unnamed.TroopTypes;

/**
 * 封地菜单界面（信息、建筑等标签页及相关对话框）
 */
/**
 * Static state for the build menu of one city; runMenuStep advances it once per call and
 * drawBuildTab2 paints the building list.
 */
/**
 * 城内建筑的建造、查看与招募面板。
 */
// Idle-soldier, garrison and wound-list panels and the garrison expel flow.
/**
 * Shop purchase screen and owned-city list. All state is static, so only one shop session and one
 * list can be active at a time. Layout sizes are read from the screen once, when the class loads.
 */
/**
 * 封地/城池管理菜单。
 */
public final class BuildMenu {

	/**
	 * The draw state runs from 0 to 10. drawFrame picks the screen to draw from it.
	 */
    /**
     * Selects the panel update() drives. 0 is the overview with its tabs, 1 the list opened from
     * the top button, and 2 the rename, move and increase panels chosen by panelMode. 3 to 10 are
     * sub-panels that drop back to 0 once they report they are done.
     */
    public static int state;
    /**
     * These sizes are read once, when the class loads, so a later change of screen size or font is
     * not picked up here.
     */
    private static int fontHeight = Canvas2.getFontHeight();
    private static int lineHeight = Canvas2.getFontHeight(); //行高
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    /**
     * buttonWidth reads this value, so it must stay declared before it. A 240-pixel screen gives 5
     * and a buttonWidth of 50. Integer division makes a 320 width give 6 rather than 6.67.
     */
    private static int scaleUnit = 5 * BuildMenu.screenWidth / 240;
    //说明窗口的文本区域尺寸
    static int panelWidth = 0;
    static int listHeight = 0;
    private static int buttonHeight = TipPanel.getFrameWidth(8);
    /**
     * Matches fw in the city-move layout below (40 + 2 * scaleUnit).
     */
    private static int buttonWidth = 40 + 2 * scaleUnit;
    static boolean loaded = false;
    static long fiefId = -1;
    private static int cityIndex;
	/**
	 * 标签页 "fTab" 的 7 页，每页一对编号。
	 */
	private static short[][] iconIds = {
			{2253, 2245},
			{2254, 2246},
			{2255, 2247},
			{2256, 2248},
			{2258, 2250},
			{2259, 2251},
			{2257, 2249}
	};
    static short[] buildQueueData;
    static short[] panelRect;
    static short[] contentRect;
    private static short[] btnRectA;
    private static short[] cancelRect;
    private static short[] pageRect;
    private static short[] extraRect;
    /**
     * Overview focus: 0 is the top button (btnRectA), 1 the tab content, 2 cancelRect, 3 pageRect
     * and 4 extraRect. Only tab 5 uses 4.
     */
    static int subState;
    private static int tabIndex;
    private static int buildCount;
    private static int[] cellTypes;
    private static int[] cellSpriteIds;
    private static int[] levelCosts;
    private static int[] bottomRectA;
    private static int[] amounts;
    private static int[] bottomRectC;
    private static int[] bottomRectD;
    private static int panelMode;
    private static int currentMap = -1;
    private static String currentMapName = "";
    private static int focusIndex = 0;
    private static short[][][] mapLayers;
    private static short[][][] mapLayerBack;
    private static int hasBuildings;
	final static int KEY_CODE;
    static int buildSelection = 0;
    private static byte pendingCode;
    private static int buildTimeSlot;
    private static int effectId;
    private static int buildSubMode;
    static short buildCost;
    private static int retryCount;
    private static String command;
    private static byte[] responseBytes;
    private static int woundIndex;
    private static int healState;
    private static byte dismissMode;
    private static byte healType;
    private static int healCount;
    private static int healIndex;
    static int cityCount;
    static long[] resourceCosts;
    private static int hitX;
    static long[] cityCosts;
    static long[] cityIds2;
    static int scrollOffset = 0;
    static boolean dirty = false;
    static int cursor = 0;
    //按钮数据
    // Confirm buttons
    private static int[] confirmRect;
    private static int[] demolishButtonBounds;
    private static int[] buildButtonBounds;
    private static int[] inheritButtonBounds;
    private static boolean hasFiefTabs;
    static int rowHeight2;
    static int columnIndex = 0;
    private static int cursorRow;
    private static short[] cursorSpriteIds;
    private static String cityNameInput;
    private static String cityName;
    private static String[] cityNames;
    private static long cityLastTime;
    public static int maxPage;
    public static int currentCount;
    public static long[] fiefIds;
    public static int[] cityLevels;
    public static String[] fiefNames;
    public static byte[] bufferA;
    public static int[] fiefCounts;
    public static long[] cityTimers;
	private static int unit;
    static int panelHeight = 0;//背景板高
    /**
     * Scales a 5-pixel gap from a 240-wide screen by integer division, e.g. a screenWidth of 240
     * gives 5 and 480 gives 10.
     */
    private static int gapWidth = 5 * BuildMenu.screenWidth / 240;
    /**
     * Static fields initialize in source order, so gapWidth must stay above this line; with
     * gapWidth 5 this gives 70, while moving it above gapWidth would give 60.
     */
    private static int wideButtonWidth = 60 + 2 * BuildMenu.gapWidth;
	private static long lastTickTime;
	private static String bakImageName;
	private static boolean backgroundDrawn;
	private static short[][] mapRowData;
	private static int lastPropIndex;
	private static int menuState;
	private static int buildState;
	private static int chooseHouseIndex;
	private static String confirmText;
	static long[] timeCosts;
	static int colIndex;
    public static byte[] bufferB;
    public static String[] cityLabels;
   /**
    * Scales a 5 px gap from a 240 px wide screen, with integer division; a 480 px screen gives 10.
    */
   private static int gapX = 5 * screenWidth / 240;
    /**
     * Same scaling from a 320-pixel-high base: a 640-high screen gives 10.
     */
    private static int unitHeight = 5 * screenHeight / 320;
   private static int bodyHeight = 0;
   private static byte confirmState;
   private static byte houseFocus = 0;
    // 可建造的房屋列表：房屋，科技，士兵
   /**
    * The position in this array is the index chosen in "choosehouse"; the value at that position
    * is the building type sent with the build request.
    */
   private static short[] buildingTypes = new short[]{1, 2, 3, 4, 5, 6, 8};
   private static int drawX;
   private static byte checkHouseFlag;
   private static int buildLevel;
   private static byte checkHouseSub;
   private static byte militaryState;
   private static byte[] pixelBuffer;
   private static int recruitIndex;
   private static int bufferHeight;
   private static byte cancelMode;
   private static byte militaryFocus;
   private static byte[] militaryCodes;
   private static byte actionMode;
   private static int buildSlot;
   private static int actionCode;
   private static short[] btnRectA2;
   private static short[] btnRectB;
   private static short[] btnRectC;
   public static long cityTimer;
   public static int cursorX;
   public static int garrisonCapacity;
   public static int bonusValue;
    /**
     * Integer scaling from a 240-pixel-wide base: a 240-wide screen gives 5 and a 480-wide screen
     * gives 10. showHouseMenu recomputes this value.
     */
    private static int unitWidth = 5 * screenWidth / 240;
    private static byte buildMode = 0;
    // 建筑选择页签的图标
    private static short[][] buttonIdPairs = {
            {2281, 2273},
            {2282, 2274},
            {2283, 2283},
            {2284, 2276}, {2285, 2277}, {2286, 2278}, {2287, 2279}};
    private static byte[] recruitIndexArray;
    private static byte checkFlag;
    private static byte cancelCode = 0;
   private static byte[] buildTypes;
   private static byte selectionIndex;
   private static int buildIndex;
   private static int rowHeight;
   private static boolean awaitingReply;
   private static int researchId = -1;
   public static long lastFiefId;
   public static long targetFiefId;
   public static int totalCount;
   public static int pageIndex;
   public static int pageCount;
   public static int selectedIndex;
	/**
	 * This scales a 5 pixel gap against a 240-pixel-wide screen, so a 480-wide screen gives 10.
	 */
	private static int spacingX = 5 * screenWidth / 240;
	private static int spacingY = 5 * BuildMenu.screenHeight / 320;
    private static int buildStage, musicPos;
    public static  long copperCost;
    /**
     * This uses integer maths: a width of 240 gives 5, 320 gives 6 and 480 gives 10.
     */
    private static int scale = 5 * BuildMenu.screenWidth / 240;
    private static int effectCount;
    private static byte effectMode;
    private static int[] effectTimes;
    private static int[] effectVolumes;
    private static int netState;
    private static byte expelKind;
    private static long netStartTime;
    private static String netUrl;
    private static long startTimeA;
    private static long checkPlayerId;
    private static byte expelOrigin;
    private static int gapY = 5 * BuildMenu.screenHeight / 320;
    static short[] itemCodes;
    static long[] buildingCosts2;
	//列表属性
    private static int listType;
    private static int listSubType;
    private static int[] extraRect2;
	private static long[] expiryTimes;
	//说明窗口
	private static int[] menuOrder;		//关闭按钮区域
	private static int menuSelected;	//0显示属性说明,1和2显示文本
	private static String menuTitle;	//当前显示的文本
	private static short menuCode;		//背景框,-1表示使用默认框
    private static int buttonBase;
    private static byte buttonMode;
    private static short[] optionCodes;
    private static int cityId;
    private static String[] cityLabels2;
    private static int[][] cityGrid;
	private static byte[] taxRates;
	private static int[] cityIds;
	private static int[] cityCounts;
	private static byte[][] cityTiles;
	public static byte[] troopTypes;
	public static int[] troopCounts;
    private static String[] buttonNames;
    private static int buttonBuy;
    private static int buttonUse;
    private static int buttonReturn;
    private static int buttonRecharge;
    private static int buttonCount;
    private static int[] cursorFrames;
    private static short[] cursorPalette;
    private static String[] prizeNames;
    private static String[] prizeTitles;
    private static int chooseState;
    private static int currentCategory;
    private static byte cityNameMode;
  private static byte gameMode;
  private static byte adjustMode;
  private static boolean buying;
  private static int maxBuyCount;
  private static int bonusValue2;
  private static short[] bonusIds;
  private static boolean bonusReady;
  private static byte bonusMode;
  private static int bonusTimer;
  private static short[] bonusSprites;
  private static byte bonusFlag;
  private static long[] bonusTimes;
  private static long[] cityNameTimes;
  private static int[] cityNameLengths;
  private static short[] cityNameIcons;
  private static short[] cityNameSprites;
  private static byte cityNameFlag;
  public static int selectedValue;
    static boolean waiting = false;
    static int buildMenuMode;
    private static byte slideDirection;
    private static byte subMode = 0;
    static short currentItemId;
    static long[] itemIds;
    private static int returnIndex;
    static int optionIndex;
    private static byte buyPanelMode;
    private static int[] goodsValues;
    private static int[][] cityTileIds;
    public static long selectedId;
    public static int selectedType;
    public static long[] idList;
   private static int healCost;

	static {
		fontHeight = Canvas2.fontHeight();
		screenWidth = DeviceInfo.width();
		screenHeight = DeviceInfo.height();
		lineHeight = Canvas2.fontHeight();
		// Layout scales by 5 px per 240 px of screen width, using integer division, so a 360 px
		// width gives 7.
		unit = 5 * screenWidth / 240;
		panelWidth = 0;
		panelHeight = 0;
		listHeight = 0;
		buttonHeight = TipPanel.buttonHeight(8);
		buttonWidth = 40 + 2 * unit;
		wideButtonWidth = 60 + 2 * unit;
		loaded = false;
		fiefId = -1L;
		bakImageName = "bakImageName";
		backgroundDrawn = false;
		currentMap = -1;
		currentMapName = "";
		focusIndex = 0;
		// This sprite's height is the tab strip height used to offset contentRect.
		KEY_CODE = Background.height(1876, 0);
		buildSelection = 0;
		scrollOffset = 0;
		dirty = false;
	}

    static 
    {
        fiefId = -1L;
        buildSelection = 0;
        scrollOffset = 0;
    }

    /**
     * 每帧更新：按 state 分派当前面板的输入处理。
     */
    public static void update() {
        // While a tip is showing it takes the whole frame. The tip closes once checkTimeout()
        // reports a choice (>= 0), and nothing else in the menu handles input that frame either
        // way.
        if (TipPanel.active) {
            int userChoice;
            if ((userChoice = TipPanel.checkTimeout()) >= 0) {
                TipPanel.active = false;
                return;
            }
            return;
        }

        if (state == 0) {
            // A value of 0 lets this frame's keys and taps reach the overview. A value of 2, like
            // the fire key below, activates whichever button subState points at.
            int resul = TipPanel.getActiveState();
            boolean flag = false;
            if (resul == 0) {
                // This is checked on its own rather than in the else-if chain, and only on tab 5,
                // the one tab where subState 4 exists.
                if (tabIndex == 5 && InputState.isKeyInRect(1,
                        extraRect[0], extraRect[1], extraRect[2], extraRect[3])) {
                    subState = 4;
                    TipPanel.markActive();
                    InputState.consumeKey();
                }
                if (InputState.isKeyInRect(1,
                        btnRectA[0], btnRectA[1], btnRectA[2], btnRectA[3])) {
                    subState = 0;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else if (InputState.isKeyInRect(1,
                        cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])
                        && tabIndex != 4) {
                    // cancelRect is ignored on tab 4, so a tap never puts focus on subState 2
                    // there.
                    subState = 2;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else if (InputState.isKeyInRect(1,
                        pageRect[0], pageRect[1], pageRect[2], pageRect[3])) {
                    subState = 3;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else if (InputState.isKey(262144)) {
                    subState = 3;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else if (InputState.isKey(131072)) {
                    subState = 2;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else {
                    // Arrow keys move between buttons only while focus is outside the content.
                    // Once focus is in the content (subState 1), the tab handler below owns the
                    // keys and hands focus back through stateCode.
                    if (subState != 1) {
                        if (InputState.isKey(1)) {
                            // Tab 5 orders its buttons differently: up goes 3 → 4 → 2 → 1 and down
                            // goes 2 → 4 → 3. Going up from 3, tab 4 skips the ignored cancel
                            // button. Other tabs step by one within 0..3.
                            if (tabIndex == 5) {
                                if (subState == 3) {
                                    subState = 4;
                                } else if (subState == 4) {
                                    subState = 2;
                                } else if (subState == 2) {
                                    subState = 1;
                                }
                            } else if (tabIndex == 4 && subState == 3) {
                                subState = 1;
                            } else if (subState > 0) {
                                subState--;
                            }
                            InputState.consumeKey();
                        } else if (InputState.isKey(2)) {
                            if (tabIndex == 5) {
                                if (subState == 2) {
                                    subState = 4;
                                } else if (subState == 4) {
                                    subState = 3;
                                }
                                InputState.consumeKey();
                            } else {
                                if (subState < 3) {
                                    subState++;
                                }
                                InputState.consumeKey();
                            }
                        } else if (InputState.isKey(65536)) {
                            InputState.consumeKey();
                            flag = true;
                        }
                    }
                    // The tab is compared before and after TabBar handles input. On a switch,
                    // setTab() rebuilds the content instead of feeding this frame's keys to the
                    // old tab.
                    int curTab = tabIndex;
                    TabStrip.handleInput("fTab", 3);
                    int fTabVal = TabStrip.getIndex("fTab");
                    if (curTab == fTabVal) {
                        // Meaning of stateCode from a tab handler: 0 keeps focus, 1 puts it in the
                        // content, 2 moves it to the top button and 3 to the bottom buttons.
                        int stateCode = 0;
                        // Tab 0 has seven info cells, selected by buildCount 0..6. A tap picks the
                        // cell and focuses the content. Up from cell 0 and down from cell 6 leave
                        // the content instead of wrapping.
                        if (tabIndex == 0) {
                            boolean openInfo = false;
                            int stateCode2 = 0;
                            infoTab: {
                                if (InputState.isKeyInRect(1, cellTypes[0], cellTypes[1], cellTypes[2], cellTypes[3])) {
                                    buildCount = 0;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    stateCode = 1;
                                } else if (InputState.isKeyInRect(1, cellSpriteIds[0], cellSpriteIds[1], cellSpriteIds[2], cellSpriteIds[3])) {
                                    buildCount = 1;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    stateCode = 1;
                                } else if (InputState.isKeyInRect(1, levelCosts[0], levelCosts[1], levelCosts[2], levelCosts[3])) {
                                    buildCount = 2;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    stateCode = 1;
                                } else if (InputState.isKeyInRect(1, bottomRectA[0], bottomRectA[1], bottomRectA[2], bottomRectA[3])) {
                                    buildCount = 3;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    stateCode = 1;
                                } else if (InputState.isKeyInRect(1, amounts[0], amounts[1], amounts[2], amounts[3])) {
                                    buildCount = 4;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    stateCode = 1;
                                } else if (InputState.isKeyInRect(1, bottomRectC[0], bottomRectC[1], bottomRectC[2], bottomRectC[3])) {
                                    buildCount = 5;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    stateCode = 1;
                                } else if (InputState.isKeyInRect(1, bottomRectD[0], bottomRectD[1], bottomRectD[2], bottomRectD[3])) {
                                    buildCount = 6;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    stateCode = 1;
                                } else {
                                    if (InputState.isKey(1)) {
                                        if (buildCount <= 0) {
                                            SelectList.setIndex("infotab", 0);
                                            stateCode2 = 2;
                                            stateCode = stateCode2;
                                            break infoTab;
                                        }
                                        buildCount--;
                                        // Only cells 0, 1 and 2 move the infotab list, to rows 0,
                                        // 5 and 6. The other cells leave its index unchanged.
                                        if (buildCount == 2) {
                                            SelectList.setIndex("infotab", 6);
                                        } else if (buildCount == 1) {
                                            SelectList.setIndex("infotab", 5);
                                        } else if (buildCount == 0) {
                                            SelectList.setIndex("infotab", 0);
                                        }
                                    } else if (InputState.isKey(2)) {
                                        if (buildCount >= 6) {
                                            stateCode2 = 3;
                                            stateCode = stateCode2;
                                            break infoTab;
                                        }
                                        buildCount++;
                                        if (buildCount == 2) {
                                            SelectList.setIndex("infotab", 6);
                                        } else if (buildCount == 1) {
                                            SelectList.setIndex("infotab", 5);
                                        } else if (buildCount == 0) {
                                            SelectList.setIndex("infotab", 0);
                                        }
                                    } else if (InputState.isKey(65536)) {
                                        InputState.consumeKey();
                                        openInfo = true;
                                    }
                                    SelectList.handleInput("infotab", 3);
                                    TipPanel.clearActive();
                                    if (openInfo) {
                                        handleAction();
                                    }
                                    stateCode = 0;
                                }
                            }
                        } else if (tabIndex == 1) {
                            // Each non-negative build id gets its row height reset to 30 every
                            // frame, before input is handled.
                            int[] arr = Fief.listBuildIds();
                            for (int ii = 0; ii < arr.length; ii++) {
                                if (arr[ii] >= 0) {
                                    SelectList.replaceSlot("buildTabName", arr[ii], 30);
                                }
                            }
                            int stateCode2 = 0;
                            // SelectList.handleInput() encodes its result. -1 means focus left
                            // above the first row, the slot count means it left below the last
                            // row, index + 10000 means a row was activated, and -(index + 100)
                            // means a row was tapped. For example, 10002 and -102 both name row 2.
                            // The same decoding recurs for every list in this method.
                            buildSelection = SelectList.handleInput("buildTabName", 3);
                            if (buildSelection == -1) {
                                stateCode2 = 2;
                                stateCode = stateCode2;
                            } else if (buildSelection == Fief.getLevelTable()[cityIndex].length) {
                                stateCode2 = 3;
                                stateCode = stateCode2;
                            } else if (buildSelection >= 10000) {
                                buildSelection -= 10000;
                                enterCityMode();
                                stateCode2 = 1;
                                stateCode = stateCode2;
                            } else if (buildSelection <= -100) {
                                buildSelection = -buildSelection - 100;
                                stateCode2 = 1;
                                stateCode = stateCode2;
                            } else {
                                stateCode = 0;
                            }
                        } else if (tabIndex == 2) {
                            stateCode = GeneralPanel.handleInput();
                        } else if (tabIndex == 3) {
                            // The list is synced first so the slot counts checked below match this
                            // frame's data.
                            syncIdleSoldierList();
                            int stateCode2 = 0;
                            idle: {
                                // With an empty list, focus in the content would have nowhere to
                                // go, so up and down leave it directly.
                                if (SelectList.getSlotCount("idlesoldier") <= 0 && subState == 1) {
                                    if (InputState.isKey(2)) {
                                        InputState.consumeKey();
                                        stateCode2 = 3;
                                        stateCode = stateCode2;
                                        break idle;
                                    } else if (InputState.isKey(1)) {
                                        InputState.consumeKey();
                                        stateCode2 = 2;
                                        stateCode = stateCode2;
                                        break idle;
                                    }
                                }
                                effectId = SelectList.handleInput("idlesoldier", 3);
                                // The return code is decoded only when the list has rows. With no
                                // rows, stateCode stays 0.
                                if (SelectList.getSlotCount("idlesoldier") > 0) {
                                    if (effectId >= 10000) {
                                        effectId -= 10000;
                                        enterSoldierSelection();
                                        stateCode2 = 0;
                                        stateCode = stateCode2;
                                    } else if (effectId == -1) {
                                        InputState.consumeKey();
                                        stateCode2 = 2;
                                        stateCode = stateCode2;
                                    } else if (effectId == SelectList.getSlotCount("idlesoldier")) {
                                        InputState.consumeKey();
                                        stateCode2 = 3;
                                        stateCode = stateCode2;
                                    } else if (effectId <= -100) {
                                        effectId = -effectId - 100;
                                        InputState.consumeKey();
                                        stateCode2 = 1;
                                        stateCode = stateCode2;
                                    } else {
                                        stateCode = 0;
                                    }
                                } else {
                                    stateCode = stateCode2;
                                }
                            }
                        } else if (tabIndex == 4) {
                            // Tab 4 splits focus between the wound list (retryCount 0) and the
                            // button row under key "woundlist" (retryCount 1). Both take keys only
                            // while subState is 1.
                            refreshWoundList();
                            String key = "woundlist";
                            byte cachex = UiLayout.readByte("woundlist");
                            int stateCode2 = 0;
                            wound: {
                                // On the first button, up enters the list, or leaves the content
                                // when the list is empty. On the last button, down leaves for the
                                // bottom buttons. A held key is cleared at these edges so it does
                                // not repeat across them.
                                if (retryCount == 1 && subState == 1) {
                                    if (cachex == 0) {
                                        if (InputState.isKey(1)) {
                                            if (SelectList.getSlotCount("woundlist") <= 0) {
                                                stateCode2 = 2;
                                                stateCode = stateCode2;
                                                break wound;
                                            }
                                            retryCount = 0;
                                            InputState.consumeKey();
                                        } else if (InputState.isKeyHeld(1)) {
                                            InputState.clearHold();
                                        }
                                    } else if (cachex == UiLayout.readCount(key) - 1) {
                                        if (InputState.isKey(2)) {
                                            InputState.consumeKey();
                                            stateCode2 = 3;
                                            stateCode = stateCode2;
                                            break wound;
                                        } else if (InputState.isKeyHeld(2)) {
                                            InputState.clearHold();
                                        }
                                    }
                                }
                                // Mode 3 goes to whichever part owns the focus and mode 2 to the
                                // other, both here and for the list below. The last character of
                                // the returned text carries the state: "2" activates the button
                                // and "1" only moves focus onto the row. The text without that
                                // character is kept in command.
                                String buf = UiLayout.readString(key,
                                        (retryCount == 1 && subState == 1) ? 3 : 2);
                                if (buf.endsWith("2")) {
                                    command = buf.substring(0, buf.length() - 1);
                                    handleWoundScreen();
                                    stateCode = 1;
                                } else if (buf.endsWith("1")) {
                                    retryCount = 1;
                                    command = buf.substring(0, buf.length() - 1);
                                    stateCode = 1;
                                } else {
                                    int _r = SelectList.handleInput("woundlist",
                                            ((retryCount == 0 && subState == 1) ? 3 : 2));
                                    // An empty list hands focus to the button row.
                                    if (SelectList.getSlotCount("woundlist") <= 0) {
                                        retryCount = 1;
                                        stateCode = 0;
                                    } else if (_r == -1) {
                                        stateCode = 2;
                                    } else if (_r == SelectList.getSlotCount("woundlist") && retryCount == 0) {
                                        retryCount = 1;
                                        InputState.consumeKey();
                                        stateCode = 0;
                                    } else if (_r >= 10000) {
                                        handleWoundScreen();
                                        stateCode = 0;
                                    } else if (_r <= -100) {
                                        subState = 1;
                                        retryCount = 0;
                                        stateCode = 1;
                                    } else {
                                        stateCode = 0;
                                    }
                                }
                            }
                        } else if (tabIndex == 5) {
                            int stateCode2 = 0;
                            // The prison list is maintained only while resourceCosts has entries.
                            // Otherwise the tab has no rows, and only up and down do anything.
                            if (resourceCosts != null && resourceCosts.length > 0) {
                                // Costs are reloaded every frame. The list is rebuilt only when
                                // the row count changes; the old index is clamped into range, and
                                // entry[4] is restored only when that index still fits.
                                resourceCosts = ItemTable.loadCosts(fiefId, 1);
                                if (resourceCosts.length != SelectList.getSlotCount("prison")) {
                                    int idx = SelectList.getIndex("prison");
                                    short cachexx = SelectList.getEntry("prison")[4];
                                    SelectList.removeList("prison");
                                    // Row height is twice nextValue() but at least 60. A value of
                                    // 25 gives 50, which is raised to 60.
                                    hitX = 2 * Canvas2.nextValue();
                                    if (hitX < 60) {
                                        hitX = 60;
                                    }
                                    int result = SelectList.addList("prison",
                                            new short[]{contentRect[0], contentRect[1], contentRect[2],
                                                    (short) (contentRect[3] - 5)});
                                    if (result == 0) {
                                        for (int k = 0; k < resourceCosts.length; k++) {
                                            SelectList.appendSlot("prison", hitX);
                                        }
                                    }
                                    if (idx < 0) {
                                        SelectList.setIndex("prison", 0);
                                    } else if (idx >= SelectList.getSlotCount("prison")) {
                                        SelectList.setIndex("prison",
                                                SelectList.getSlotCount("prison") - 1);
                                    } else {
                                        SelectList.setIndex("prison", idx);
                                        SelectList.getEntry("prison")[4] = cachexx;
                                    }
                                }
                                cityCount = SelectList.handleInput("prison", 3);
                                if (cityCount == -1) {
                                    stateCode2 = 2;
                                } else if (cityCount == SelectList.getSlotCount("prison")) {
                                    stateCode2 = 3;
                                } else if (cityCount >= 10000) {
                                    cityCount -= 10000;
                                    showGarrison();
                                    stateCode2 = 0;
                                } else if (cityCount <= -100) {
                                    cityCount = -cityCount - 100;
                                    stateCode2 = 1;
                                }
                                stateCode = stateCode2;
                            } else {
                                if (InputState.isKey(2)) {
                                    stateCode2 = 3;
                                } else if (InputState.isKey(1)) {
                                    stateCode2 = 2;
                                }
                                stateCode = stateCode2;
                            }
                        } else if (tabIndex == 6) {
                            stateCode = updateExtraTab();
                        }
                        // Leaving the content at the bottom, tab 4 focuses the page button (3)
                        // because its cancel button is ignored.
                        if (stateCode == 1) {
                            subState = 1;
                        } else if (stateCode == 2) {
                            subState = 0;
                        } else if (stateCode == 3) {
                            if (tabIndex == 4) {
                                subState = 3;
                            } else {
                                subState = 2;
                            }
                        }
                    } else {
                        setTab(fTabVal);
                    }
                }
            }
            // Activates the focused button, through state 2 from TipPanel or the fire key. 0 opens
            // the list (state 1) and 1 runs the tab's own action. 2 opens the garrison on tab 2,
            // does nothing on tab 4 and opens the scene download otherwise. 3 leaves the menu and
            // 4 opens the tab-5 dialog.
            if (resul == 2 || flag) {
                if (subState == 0) {
                    loaded = true;
                    setListType(0, 0);
                    state = 1;
                    InputState.consumeKey();
                    return;
                } else if (subState == 1) {
                    if (tabIndex == 0) {
                        handleAction();
                        return;
                    } else if (tabIndex == 1) {
                        enterCityMode();
                        return;
                    } else if (tabIndex == 2) {
                        GeneralPanel.recruit();
                        return;
                    } else if (tabIndex == 3) {
                        enterSoldierSelection();
                        return;
                    } else if (tabIndex == 4) {
                        handleWoundScreen();
                        return;
                    } else if (tabIndex == 5) {
                        showGarrison();
                        return;
                    } else if (tabIndex == 6) {
                        loaded = true;
                        handleClick();
                        return;
                    }
                } else if (subState == 2) {
                    if (tabIndex == 2) {
                        state = 9;
                        ActionSender.open(fiefId);
                        return;
                    } else if (tabIndex == 4) {
                        return;
                    }
                    // Platform type 3 cannot open the scene and only gets a notice.
                    int platform = Platform.getPlatformType();
                    if (platform == 3) {
                        TipPanel.showConfirm("当前版本客户端不能进行封地场景体验，请您下载豪华版或者标准版进行体验！");
                        return;
                    }
                    SceneDownloader.setPendingRewardId(fiefId);
                    SceneDownloader.open(0);
                    return;
                } else if (subState == 3) {
                    subState = 3;
                    InputState.consumeKey();
                    UiLayout.reset();
                    UiLayout.clearButtons();
                    GameState.restoreScene();
                    return;
                } else if (subState == 4 && tabIndex == 5) {
                    loaded = true;
                    // The dialog text arrives from a request. Until itemMessages[3] is filled, a
                    // press only sends the request, and a later press opens the dialog. Once
                    // non-null, itemMessages needs at least four entries.
                    if (DialogPanel.itemMessages == null || DialogPanel.itemMessages[3] == null) {
                        TipPanel.showNotice("数据请求中。请稍候。。。");
                        DialogPanel.requestUseItem((byte) 3);
                        return;
                    }
                    state = 10;
                    DialogPanel.showDialog(DialogPanel.itemMessages[3], (short) 2592, null);
                    return;
                }
            }
        } else
        if (state == 1) {
            int userChoice;
            // handleListInput() returns 0 when the list closes and 1 when an entry is picked. Any
            // other value keeps the list open.
            if ((userChoice = handleListInput()) != 0) {
                if (userChoice == 1) {
                    // The tab index is read before reset() and reapplied after setCityId(), so the
                    // picked city opens on the tab that was showing.
                    int ret = TabStrip.getIndex("fTab");
                    reset();
                    setCityId(cityCosts[scrollOffset]);
                    setTab(ret);
                }
                return;
            }
            state = 0;
            return;
        } else
        if (state == 2) {
            int _r;
            panel: {
                if (panelMode == 0) {
                    if (hasBuildings <= 0 && focusIndex == 1) {
                        InputState.isKey(1);
                    }
                    if (InputState.isKey(131072)) {
                        TipPanel.markActive();
                        focusIndex = 1;
                        InputState.consumeKey();
                    } else if (InputState.isKey(262144)) {
                        TipPanel.markActive();
                        focusIndex = 2;
                        InputState.consumeKey();
                    }
                    // Focus 0 is the name field, 1 confirm and 2 back. As with SelectList,
                    // activation returns index + 100 and a tap returns -(index + 100).
                    focusIndex = TipPanel.navigateSelection(focusIndex, mapLayers, mapLayerBack, 0, 0, 3);
                    // The name is reread from the text input every frame, so a rename sends
                    // whatever was typed last.
                    currentMapName = InputState.readText("changename");
                    if (focusIndex >= 100) {
                        focusIndex -= 100;
                        if (focusIndex == 0 && hasBuildings > 0) {
                            InputState.openTextInput("changename", "新名字", currentMapName, 0, 3, 10,
                                    0, false);
                            _r = -1;
                        } else if (focusIndex == 1) {
                            // Without buildings, rename is not offered. Confirm opens the city
                            // screen with (11, 4623) in panelMode 2 instead.
                            if (hasBuildings > 0) {
                                if (currentMapName != null && !currentMapName.equals("")) {
                                    DataReader.begin("fiefReName");
                                    DataReader.putLong("fiefReName", fiefId);
                                    DataReader.putString("fiefReName", currentMapName);
                                    byte[] message = DataReader.build("fiefReName");
                                    DataReader.end("fiefReName");
                                    NetSender.send((short) 4623, message);
                                    TipPanel.showNotice("封地改名");
                                } else {
                                    TipPanel.showConfirm("名字不能为空");
                                }
                            } else {
                                openCity(11, 4623);
                                panelMode = 2;
                            }
                            _r = -1;
                        } else if (focusIndex == 2) {
                            _r = 0;
                        } else {
                            _r = -1;
                        }
                    } else {
                        if (focusIndex <= -100) {
                            focusIndex = -focusIndex - 100;
                        }
                        _r = -1;
                    }
                } else if (panelMode == 2) {
                    // handleMenu() returns 1 when confirmed and 0 when closed. Anything
                    // else means still open.
                    int resul = handleMenu();
                    if (resul == 1) {
                        // columnIndex picks what the confirm leads to: 4626 a fief move, 4623 the
                        // rename and 4614 the increase panel.
                        if (columnIndex == 4626) {
                            // A value of 8 moves to a city chosen from a paged list. A value of 6
                            // sends the move at once, with mode 0 and no target.
                            if (cursorSpriteIds[cursorRow] == 8) {
                                panelMode = 8;
                                hasFiefTabs = false;
                                TipPanel.showNotice("获取城池列表");
                                sendMoveAbleCitys(1);
                                hasFiefTabs = true;
                                int city = cityIds2 != null ? cityIds2.length : 0;
                                int fw = 40 + 2 * scaleUnit;
                                int fh = TipPanel.getFrameWidth(8);
                                // frameWidth is the gap left after three buttons of width fw. With
                                // a 220 dialog and fw 50 it is (220 - 10 - 150 - 30) / 3 = 10.
                                int frameWidth = (TipPanel.dialogWidth - 10 - fw * 3 - 30) / 3;
                                // All buttons sit on the bottom row, 5 pixels above the dialog
                                // edge. confirmRect is at the right and closes the panel. Previous
                                // and next page (cursor 1 and 2) sit at the left, and the
                                // page-number button (cursor 3) follows after a gap of frameWidth.
                                confirmRect = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - fw - 5,
                                        TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                if (hasFiefTabs) {
                                    buildButtonBounds = new int[]{TipPanel.dialogX + 5,
                                            TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                    demolishButtonBounds = new int[]{TipPanel.dialogX + 5 + fw,
                                            TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                    inheritButtonBounds = new int[]{TipPanel.dialogX + 5 + fw * 2 + frameWidth,
                                            TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh, fw, fh};
                                }
                                SelectList.removeList("itemlist");
                                // A 60-pixel header row holds the city-name input and its confirm
                                // button. The list starts below it and ends above the bottom
                                // buttons.
                                rowHeight2 = 60;
                                int[] ids = new int[]{-1, 2570};
                                String[] buTonTypes = new String[]{"selectimput", "selectsure"};
                                UiLayout.setFlag("itemlist", true);
                                UiLayout.clear("itemlist");
                                UiLayout.drawButton(buTonTypes[0], (TipPanel.dialogWidth - 5) * 3 / 5, fontHeight);
                                int i = 1;
                                UiLayout.drawButtonWithText(buTonTypes[i], 8, ids[i], ids[i], "", buttonWidth);
                                UiLayout.placeEntry("itemlist", buTonTypes[0], TipPanel.dialogX + 10,
                                        TipPanel.contentY + 5 + (rowHeight2 - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight);
                                UiLayout.placeEntry("itemlist", buTonTypes[1], TipPanel.dialogX + TipPanel.dialogWidth - 10 - buttonWidth,
                                        TipPanel.contentY + 5 + rowHeight2 - 3 - buttonHeight - 3);
                                // With contentY 40, footerY 300 and fh 20, the list starts at y
                                // 105 and is 300 - 15 - 20 - 60 = 205 high.
                                int idx = SelectList.addList("itemlist",
                                        new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + rowHeight2 + 5),
                                                (short) (TipPanel.dialogWidth - 10), (short) (TipPanel.footerY - 15 - fh - rowHeight2)});
                                if (idx == 0) {
                                    // city was taken from cityIds2 right after sendMoveAbleCitys(1).
                                    // A null array gives an empty list.
                                    for (int j = 0; j < city; j++) {
                                        SelectList.appendSlot("itemlist", rowHeight2);
                                    }
                                }
                                SelectList.setIndex("itemlist", 0);
                                scrollOffset = 0;
                                cursor = 0;
                            } else if (cursorSpriteIds[cursorRow] == 6) {
                                TipPanel.showNotice("封地迁封。");
                                sendFiefMove(fiefId, cursorSpriteIds[cursorRow], 0, -1L, null);
                            }
                            _r = -1;
                        } else if (columnIndex == 4623) {
                            panelMode = 0;
                            initRenameMode();
                            _r = -1;
                        } else if (columnIndex == 4614) {
                            panelMode = 4;
                            initIncreaseMode();
                            _r = -1;
                        } else {
                            // currentMap 4 marks a city screen opened from the increase panel (set
                            // in panelMode 4), so closing it returns there instead of leaving.
                            if (currentMap == 4) {
                                currentMap = -1;
                                panelMode = 4;
                                initIncreaseMode();
                                _r = -1;
                            } else {
                                _r = 0;
                            }
                        }
                    } else if (resul == 0) {
                        if (currentMap == 4) {
                            currentMap = -1;
                            panelMode = 4;
                            initIncreaseMode();
                            _r = -1;
                        } else {
                            _r = 0;
                        }
                    } else {
                        _r = -1;
                    }
                } else if (panelMode == 4) {
                    String key = "fiefstate";
                    int left = TipPanel.contentY + 10 + lineHeight; // 行起始Y
                    int buttonX = TipPanel.dialogX + panelWidth - buttonWidth; // 按钮左X

                    // Row 0 is the type value, rows 1..listCount are the item values, and the
                    // alternates follow. The cache row has one more entry after these, index idx +
                    // 1, which closes the panel.
                    int idx = Fief.getListCount() + Fief.getExtraCount();
                    long[] values = new long[idx + 1];
                    values[0] = Fief.getTypeValue(cityIndex, 0);
                    for (int j = 0; j < Fief.getListCount(); j++) {
                        values[j + 1] = Fief.getItemValue(cityIndex, j);
                    }
                    for (int k = 0; k < Fief.getListCount(); k++) {
                        values[1 + Fief.getListCount() + k] = Fief.getItemAlt(cityIndex, k);
                    }
                    // Rows with a positive value are drawn tall (2 * lineHeight - 6) with icon
                    // 2579. Other rows are one line high with icon 2566.
                    for (int i3 = 0; i3 <= idx; i3++) {
                        if (values[i3] > 0) {
                            UiLayout.drawButtonIcon("increaseopen" + i3, 2579, 2579);
                            SelectList.replaceSlot(key, i3, 2 * lineHeight - 6);
                        } else {
                            UiLayout.drawButtonIcon("increaseopen" + i3, 2566, 2566);
                            SelectList.replaceSlot(key, i3, lineHeight);
                        }
                    }
                    // Key 262144 selects the last entry of the row.
                    if (InputState.isKey(262144)) {
                        TipPanel.markActive();
                        UiLayout.writeCount("fiefstate", UiLayout.readCount("fiefstate") - 1);
                        InputState.consumeKey();
                    }
                    String buf = UiLayout.readString("fiefstate", 3);
                    byte cachex = UiLayout.readByte("fiefstate");
                    if (buf.endsWith("2")) {
                        if (cachex == idx + 1) {
                            InputState.consumeKey();
                            UiLayout.setFlag("fiefstate", true);
                            _r = 0;
                            break panel;
                        }
                        state = 2;
                        currentMap = 4;
                        panelMode = 2;
                        // Entry 0 opens the type with (9, 4614). Entries 1..listCount open item
                        // cachex - 1, and later entries open extra cachex - 1 - listCount. With
                        // listCount 3, entry 5 opens extra 1.
                        if (cachex == 0) {
                            openCity(9, 4614);
                        } else if (cachex - 1 < Fief.getListCount()) {
                            openCity(Fief.getItemId(cachex - 1), 4612);
                        } else {
                            openCity(Fief.getExtraId(cachex - 1 - Fief.getListCount()), 4610);
                        }
                    }
                    // Only entries 0..idx sync the list selection, because the close entry has no
                    // list row.
                    if (cachex <= idx) {
                        SelectList.setIndex(key, cachex);
                    }
                    SelectList.handleInput(key, 2);
                    // Icons are repositioned every frame from the slot offsets so they follow the
                    // list as it scrolls.
                    for (int i3 = 0; i3 <= idx; i3++) {
                        UiLayout.placeLabel(key, "increaseopen" + i3, buttonX, left + SelectList.getSlotOffset(key, i3));
                    }
                    _r = -1;
                } else if (panelMode == 5) {
                    int resul = handleListInput();
                    if (resul == 0) {
                        _r = 0;
                    } else {
                        if (resul == 1) {
                            TipPanel.showDialog(("您确定迁封到‘" + cityNames[scrollOffset] + "’吗？"), 0);
                            panelMode = 7;
                        }
                        _r = -1;
                    }
                } else if (panelMode == 6) {
                    // checkTimeout() returns 0 on confirm and 1 on cancel. Any other value means
                    // the dialog is still up.
                    int resul = TipPanel.checkTimeout();
                    if (resul == 0) {
                        DataReader.begin("fiefRemove");
                        DataReader.putLong("fiefRemove", fiefId);
                        byte[] message = DataReader.build("fiefRemove");
                        DataReader.end("fiefRemove");
                        NetSender.send((short) 4627, message);
                        TipPanel.showNotice("放弃封地");
                        state = 0;
                    } else if (resul == 1) {
                        state = 0;
                    }
                    _r = -1;
                } else if (panelMode == 7) {
                    int resul = TipPanel.checkTimeout();
                    if (resul == 0) {
                        TipPanel.showNotice("封地迁封。");
                        // cursor 0 moves to the city picked from the list, by id and name. cursor
                        // 5 sends the typed name with id -1.
                        if (cursor == 0) {
                            sendFiefMove(fiefId, cursorSpriteIds[cursorRow], 1, cityIds2[scrollOffset],
                                    cityNames[scrollOffset]);
                        } else if (cursor == 5) {
                            sendFiefMove(fiefId, cursorSpriteIds[cursorRow], 1, -1L, cityName);
                        }
                    } else if (resul == 1) {
                        // Cancelling returns to the city list rather than closing.
                        panelMode = 8;
                    }
                    _r = -1;
                } else if (panelMode == 8) {
                    // cursor 0 is the city list, 1 previous page, 2 next page, 3 page-number
                    // input, 4 the right-hand button that closes the panel, and 5 the name row
                    // above the list.
                    int pick = 0;
                    int listResult;
                    moveList: {
                        cityList: {
                            int resul;
                            if ((resul = TipPanel.getActiveState()) == 0) {
                                if (InputState.isKeyInRect(1, confirmRect[0],
                                        confirmRect[1], confirmRect[2], confirmRect[3])) {
                                    cursor = 4;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    break cityList;
                                }
                                if (InputState.isKey(262144)) {
                                    cursor = 4;
                                    TipPanel.markActive();
                                    InputState.consumeKey();
                                    break cityList;
                                }
                                if (hasFiefTabs) {
                                    if (InputState.isKeyInRect(1, buildButtonBounds[0],
                                            buildButtonBounds[1], buildButtonBounds[2], buildButtonBounds[3])) {
                                        cursor = 1;
                                        TipPanel.markActive();
                                        InputState.consumeKey();
                                        break cityList;
                                    }
                                    if (InputState.isKeyInRect(1, demolishButtonBounds[0],
                                            demolishButtonBounds[1], demolishButtonBounds[2], demolishButtonBounds[3])) {
                                        cursor = 2;
                                        TipPanel.markActive();
                                        InputState.consumeKey();
                                        break cityList;
                                    }
                                    if (InputState.isKeyInRect(1, inheritButtonBounds[0],
                                            inheritButtonBounds[1], inheritButtonBounds[2], inheritButtonBounds[3])) {
                                        cursor = 3;
                                        TipPanel.markActive();
                                        InputState.consumeKey();
                                        break cityList;
                                    }
                                }
                                // Without page buttons, up returns straight to the list. Down
                                // stops at 4.
                                if (cursor != 0 && cursor != 5) {
                                    if (InputState.isKey(1)) {
                                        if (hasFiefTabs) {
                                            cursor--;
                                        } else {
                                            cursor = 0;
                                        }
                                    } else if (InputState.isKey(65536)) {
                                        pick = 1;
                                    } else if (InputState.isKey(2) && hasFiefTabs && cursor < 4) {
                                        cursor++;
                                    }
                                    InputState.clearHold();
                                }
                                scrollOffset = SelectList.handleInput("itemlist", (cursor == 0 ? 3 : 2));
                                if (SelectList.getSlotCount("itemlist") != 0) {
                                    if (scrollOffset >= 10000) {
                                        scrollOffset -= 10000;
                                        cursor = 0;
                                        pick = 1;
                                    } else if (scrollOffset == SelectList.getSlotCount("itemlist")) {
                                        scrollOffset = SelectList.getSlotCount("itemlist") - 1;
                                        if (hasFiefTabs) {
                                            cursor = 1;
                                        } else {
                                            cursor = 4;
                                        }
                                    } else if (scrollOffset == -1) {
                                        cursor = 5;
                                        UiLayout.writeCount("itemlist", 1);
                                        InputState.consumeKey();
                                    } else if (scrollOffset <= -100) {
                                        scrollOffset = -scrollOffset - 100;
                                        cursor = 0;
                                        break cityList;
                                    }
                                } else {
                                    if (cursor == 0) {
                                        cursor = 4;
                                    }
                                }
                                // An empty read doesn't overwrite cityName, so the last typed name
                                // is kept.
                                String name = InputState.readText(cityNameInput);
                                if (!name.equals("")) {
                                    cityName = name;
                                }
                                // On the name row, up at entry 0 is swallowed, and down from entry
                                // 1 returns to the list.
                                if (cursor == 5 && UiLayout.readByte("itemlist") == 0 && InputState.isKey(1)) {
                                    InputState.consumeKey();
                                } else if (cursor == 5 && UiLayout.readByte("itemlist") == 1 && InputState.isKey(2)) {
                                    cursor = 0;
                                    InputState.consumeKey();
                                }
                                String buf = UiLayout.readString("itemlist", (cursor == 5 ? 3 : 2));
                                if (buf.endsWith("2")) {
                                    cursor = 5;
                                    pick = 1;
                                } else {
                                    if (buf.endsWith("1")) {
                                        cursor = 5;
                                    }
                                }
                            }
                            int refreshPage = 0;
                            int pg = 1;
                            String pageText;
                            // A typed page is applied only if it is valid, differs from the
                            // current page and lies within 1..maxPage. With maxPage 5, an entry of
                            // 7 is cleared and ignored.
                            if (!(pageText = InputState.readText("compage")).equals("") && DeviceInfo.isValidPage(pageText)
                                    && !pageText.equals(currentCount + "")) {
                                pg = DeviceInfo.parsePage(pageText);
                                InputState.clearText("compage");
                                if (pg >= 1 && pg <= maxPage) {
                                    refreshPage = 1;
                                }
                            }
                            if (pick != 0 || resul == 2) {
                                if (cursor == 4) {
                                    InputState.consumeKey();
                                    listResult = 0;
                                    break moveList;
                                }
                                if (cursor == 5) {
                                    // Entry 0 opens the name input. Entry 1 checks that the name
                                    // is 1 to 10 characters before asking for confirmation.
                                    if (UiLayout.readByte("itemlist") == 0) {
                                        InputState.openTextInput(cityNameInput, "输入城池名字", cityName, 0, 1,
                                                10, 3, true);
                                    } else if (UiLayout.readByte("itemlist") == 1) {
                                        if (cityName.length() == 0) {
                                            TipPanel.showConfirm("请输入城池名称！");
                                        } else if (cityName.length() > 10) {
                                            TipPanel.showConfirm("非法输入，请重输！");
                                        } else {
                                            TipPanel.showDialog(("您确定迁封到‘" + cityName + "’吗？"), 0);
                                            panelMode = 7;
                                        }
                                    }
                                }
                                // While dirty is set, list picks and page buttons are not acted
                                // on.
                                if (dirty) {
                                    break cityList;
                                }
                                if (cursor == 0) {
                                    InputState.consumeKey();
                                    listResult = 1;
                                    break moveList;
                                }
                                if (hasFiefTabs) {
                                    if (cursor == 1) {
                                        // Paging stops at page 1 and at maxPage without sending a
                                        // request.
                                        if (currentCount <= 1) {
                                            listResult = -1;
                                            break moveList;
                                        }
                                        currentCount--;
                                        refreshPage = 1;
                                        pg = currentCount;
                                    } else if (cursor == 2) {
                                        if (currentCount >= maxPage) {
                                            listResult = -1;
                                            break moveList;
                                        }
                                        currentCount++;
                                        refreshPage = 1;
                                        pg = currentCount;
                                    } else if (cursor == 3) {
                                        InputState.openTextInput("compage", "请输入页码",
                                                currentCount + "", 0, 1, 5,
                                                1, false);
                                        break cityList;
                                    }
                                }
                                InputState.consumeKey();
                            }
                            // At most one page request per frame, whether from a typed page or a
                            // page button.
                            if (refreshPage != 0) {
                                TipPanel.showNotice("获取迁封城池列表");
                                sendMoveAbleCitys(pg);
                            }
                        }
                        listResult = -1;
                    }
                    if (listResult == 0) {
                        _r = 0;
                    } else {
                        if (listResult == 1) {
                            TipPanel.showDialog(("您确定迁封到‘" + cityNames[scrollOffset] + "’吗？"), 0);
                            panelMode = 7;
                        }
                        _r = -1;
                    }
                } else {
                    _r = -1;
                }
            }
            // 0 closes the panel, returns to the overview and rebuilds its layout.
            if (_r == 0) {
                state = 0;
                initLayout2();
                return;
            }
        } else if (state == 3) {
            if (runMenuStep() == 0) {
                state = 0;
                drawBuildTab();
                return;
            }
        } else if (state == 4) {
            if (GeneralPanel.processState() == 0 || GeneralPanel.consumePendingFlag()) {
                state = 0;
                if (GeneralPanel.pendingAction != 0) {
                    InputState.consumeKey();
                    // The selection is saved before showGeneralPanel() rebuilds the list and put
                    // back afterwards.
                    int idx = SelectList.getIndex(GeneralPanel.tabName);
                    GeneralPanel.showGeneralPanel(GeneralPanel.mode);
                    GeneralPanel.selectedIndex = idx;
                    if (SelectList.getSlotCount(GeneralPanel.tabName) >= idx) {
                        SelectList.setIndex(GeneralPanel.tabName, idx);
                        return;
                    } else {
                        SelectList.setIndex(GeneralPanel.tabName, SelectList.getSlotCount(GeneralPanel.tabName));
                        return;
                    }
                }
            }
        } else if (state == 5) {
            // buildSubMode 6 is the unit panel, and 8 is the amount input it opens on result 3.
            // Cancelling the amount reopens the unit panel for the same pendingCode.
            if (buildSubMode == 6) {
                int panelResult;
                if ((panelResult = pollUnitPanel()) != 0) {
                    if (panelResult == 3) {
                        showAmountInput(1, pendingCode);
                        buildSubMode = 8;
                    }
                    return;
                }
                state = 0;
            } else if (buildSubMode == 8) {
                int panelResult;
                if ((panelResult = handleRecruitDialog()) == 1) {
                    state = 0;
                    return;
                }
                if (panelResult == 0) {
                    buildSubMode = 6;
                    setupUnitPanel(pendingCode, 1);
                }
            }
            return;
        } else if (state == 6) {
            if (updateState() == 0) {
                state = 0;
                return;
            }
        } else if (state == 7) {
            int resulxx;
            // healState 6 is the wound menu, 2 amount input, 8 cost choice after
            // sendCurePreInfo(), 1 gold confirmation, 9 dismiss confirmation and 4 help text.
            // resulxx 0 ends the flow.
            if (healState == 2) {
                int amountResult;
                if ((amountResult = handleRecruitDialog()) == 0) {
                    resulxx = 0;
                } else {
                    if (amountResult == 1) {
                        // The chosen amount is read from buildTimeSlot.
                        healCount = buildTimeSlot;
                        sendCurePreInfo(fiefId, healIndex, healCount);
                        healState = 8;
                        showShellText(0, ("现有铜钱:" + SaveRecord.getCopper() + "\n" +
                                "现有黄金:" + SaveRecord.getGold() + "\n" +
                                "治疗消耗请求中....."));
                    }
                    resulxx = -1;
                }
            } else if (healState == 4) {
                if (handleInput() == 0) {
                    resulxx = 0;
                } else {
                    resulxx = -1;
                }
            } else if (healState == 6) {
                String key = "woundpop";
                String buf = UiLayout.readString(key, 3);
                if (buf.endsWith("2")) {
                    byte pouseIndex = UiLayout.readByte(key);
                    // Entry 0 heals the full count from getHealCost(), 1 chooses an amount, 2
                    // dismisses this troop type, 3 closes and 4 shows help.
                    if (pouseIndex == 0) {
                        healState = 8;
                        healCount = Fief.getHealCost(cityIndex, healIndex);
                        sendCurePreInfo(fiefId, healIndex, healCount);
                        showShellText(0, ("现有铜钱:" + SaveRecord.getCopper() + "\n" +
                                "现有黄金:" + SaveRecord.getGold() + "\n" +
                                "治疗消耗请求中....."));
                        UiLayout.setFlag(key, true);
                        resulxx = -1;
                    } else if (pouseIndex == 1) {
                        showAmountInput(3, responseBytes[woundIndex]);
                        healState = 2;
                        resulxx = -1;
                    } else if (pouseIndex == 2) {
                        dismissMode = 0;
                        TipPanel.showDialog("您确定遣散" + TroopTypes.getName(responseBytes[woundIndex]) + "吗?", 0);
                        healState = 9;
                        UiLayout.setFlag(key, true);
                        resulxx = -1;
                    } else if (pouseIndex == 3) {
                        UiLayout.setFlag(key, true);
                        resulxx = 0;
                    } else {
                        if (pouseIndex == 4) {
                            healState = 4;
                            setWindow(1, "战斗中损失的军队,有部分幸存下来成为伤兵.花费一定的铜钱,伤兵可恢复健康,立即归队.没有及时治疗的伤兵,部分会自动恢复,部分会逐渐死亡.",
                                    (short) 2776);
                        }
                        resulxx = -1;
                    }
                } else {
                    resulxx = -1;
                }
            } else if (healState == 8) {
                String key = "healSoldier";
                if (InputState.isKey(131072)) {
                    TipPanel.markActive();
                    // Key 131072 selects the first entry and 262144 the last.
                    UiLayout.writeCount(key, 0);
                    InputState.consumeKey();
                } else if (InputState.isKey(262144)) {
                    TipPanel.markActive();
                    UiLayout.writeCount(key, UiLayout.readCount(key) - 1);
                    InputState.consumeKey();
                }
                String buf = UiLayout.readString(key, 3);
                if (buf.endsWith("2")) {
                    byte pouseIndex = UiLayout.readByte(key);
                    // Entry 0 pays in copper (last argument 0). Entry 1 pays in gold (1) after a
                    // confirmation. Entry 2 closes.
                    if (pouseIndex == 0) {
                        UiLayout.setFlag(key, true);
                        sendGeneralWithSoldier(fiefId, healType, healIndex, healCount, 0);
                        TipPanel.showNotice("治愈伤兵");
                        resulxx = 0;
                    } else if (pouseIndex == 1) {
                        // Gold must be strictly greater than cityLastTime to reach the gold
                        // confirmation.
                        if (SaveRecord.getGold() > cityLastTime) {
                            healState = 1;
                            TipPanel.showDialog("确定使用黄金治愈吗?", 0);
                        } else {
                            Recharge.show(GameState.getState(), "黄金不足");
                        }
                        resulxx = -1;
                    } else if (pouseIndex == 2) {
                        UiLayout.setFlag(key, true);
                        resulxx = 0;
                    } else {
                        resulxx = -1;
                    }
                } else {
                    resulxx = -1;
                }
            } else if (healState == 1) {
                int pe = TipPanel.checkTimeout();
                if (pe == 0) {
                    UiLayout.setFlag("healSoldier", true);
                    sendGeneralWithSoldier(fiefId, healType, healIndex, healCount, 1);
                    TipPanel.showNotice("治愈伤兵");
                    resulxx = 0;
                } else {
                    if (pe == 1) {
                        // Declining the gold confirmation returns to the cost choice instead of
                        // closing.
                        healState = 8;
                    }
                    resulxx = -1;
                }
            } else if (healState == 9) {
                int pe = TipPanel.checkTimeout();
                if (pe == 0) {
                    // dismissMode 1 sends -1 to dismiss every type, and 0 sends only the selected
                    // troop type. This method only ever sets 0.
                    if (dismissMode == 1) {
                        sendGeneralOrder(fiefId, 1, -1);
                    } else if (dismissMode == 0) {
                        sendGeneralOrder(fiefId, 0, responseBytes[woundIndex]);
                    }
                    TipPanel.showNotice("遣散伤兵");
                    resulxx = 0;
                } else if (pe == 1) {
                    resulxx = 0;
                } else {
                    resulxx = -1;
                }
            } else {
                resulxx = -1;
            }
            if (resulxx == 0) {
                state = 0;
                // The wound list selection is saved before syncWoundList() and restored only
                // while still in range. Row 0 is never restored explicitly.
                int idx = SelectList.getIndex("woundlist");
                syncWoundList();
                if (idx > 0 && idx < SelectList.getSlotCount("woundlist")) {
                    SelectList.setIndex("woundlist", idx);
                }
                return;
            }
        } else if (state == 8) {
            int detail;
            if ((detail = GeneralPanel.updateSubPanel()) == 0) {
                state = 0;
            }
            return;
        } else if (state == 9) {
            // ActionSender.update() stays negative while the panel is open.
            if (ActionSender.update() >= 0) {
                state = 0;
                GeneralPanel.showGeneralPanel(GeneralPanel.mode);
                return;
            }
        } else if (state == 10) {
            // updateDialog() returns 0 once the dialog has closed.
            int changeMapOrder = DialogPanel.updateDialog();
            if (changeMapOrder == 0) {
                state = 0;
            }
        }
    }

	public static void drawFrame() {
		// The flag set by handleAction makes the next frame repaint the panel once and dim it with
		// a translucent fill, so the dialog of the new state is drawn over it. The flag is cleared
		// first, so this runs for one frame only.
		if (loaded) {
			loaded = false;
			drawPanel();
			Canvas2.fillTranslucentRect(1714690, 80, 0, 0, DeviceInfo.width(), DeviceInfo.height());
		}
		if (state == 0) {
			drawPanel();
		} else if (state == 1) {
			drawItemList2();
		} else if (state == 2) {
			if (panelMode == 0) {
				drawPanelFrame((short) 2868);
				TipPanel.drawBox(5, TipPanel.dialogX + 5, TipPanel.dialogY + 5, panelWidth, panelHeight);
				if (hasBuildings > 0) {
					int textY = (screenHeight - 4 * Canvas2.fontHeight()) / 2;
					TipPanel.drawText(new StringBuffer().append("\u539f\u540d\u5b57\uff1a").append(Fief.name(cityIndex)).toString(), TipPanel.dialogX + 5 + 2 * unit, textY, 0, 8421504);
					TipPanel.drawText("\u65b0\u540d\u5b57\uff1a", TipPanel.dialogX + 5 + 2 * unit, textY + Canvas2.fontHeight(), 0, 8421504);
					TipPanel.drawInputBox(TipPanel.dialogX + 5 + 2 * unit + Canvas2.stringWidth("\u65b0\u540d\u5b57\uff1a"), textY + Canvas2.fontHeight(), (panelWidth - Canvas2.stringWidth("\u65b0\u540d\u5b57\uff1a")) * 3 / 4, Canvas2.fontHeight(), currentMapName, focusIndex == 0);
				} else {
					Canvas2.setColor(8421504);
					Canvas2.drawWrappedText("\u60a8\u7f3a\u5c11\u65cc\u65d7\u9053\u5177\uff0c\u786e\u5b9a\u8981\u524d\u5f80\u8d2d\u4e70\u5417?", TipPanel.dialogX + 10, TipPanel.dialogY + 10, TipPanel.dialogX + 10, TipPanel.dialogY + 10, panelWidth - 10, panelHeight);
				}
				TipPanel.drawButton(mapLayers[1][0][0], mapLayers[1][0][1], 8, mapLayerBack[1][0][0], mapRowData[1][0], focusIndex == 1);
				TipPanel.drawButton(mapLayers[2][0][0], mapLayers[2][0][1], 8, mapLayerBack[2][0][0], mapRowData[2][0], focusIndex == 2);
			} else if (panelMode == 2) {
				drawMenu();
			} else if (panelMode == 4) {
				drawFiefPanel();
			} else if (panelMode == 5) {
				drawItemList2();
			} else if (panelMode == 6) {
				TipPanel.drawPopup();
			} else if (panelMode == 7) {
				TipPanel.drawPopup();
			} else if (panelMode == 8) {
				drawItemList();
			}
		} else if (state == 3) {
			render();
		} else if (state == 4) {
			GeneralPanel.drawDialog();
		} else if (state == 5) {
			if (buildSubMode == 6) {
				drawUnitDetail();
			} else if (buildSubMode == 8) {
				closeDialog();
			}
		} else if (state == 6) {
			drawState();
		} else if (state == 7) {
			if (healState == 2) {
				closeDialog();
			} else if (healState == 4) {
				drawWindow();
			} else if (healState == 6) {
				TipPanel.drawBox(4, UiLayout.bounds("woundpop")[0] - 10, UiLayout.bounds("woundpop")[1] - 10, UiLayout.bounds("woundpop")[2] + 20, UiLayout.bounds("woundpop")[3] + 20);
				UiLayout.draw("woundpop", true);
			} else if (healState == 8) {
				drawPanelFrame((short) 2599);
				TipPanel.drawBox(5, TipPanel.dialogX + 5, TipPanel.dialogY + 5, panelWidth, panelHeight);
				int textX = TipPanel.dialogX + 10;
				int textY = TipPanel.dialogY + 10;
				Canvas2.setColor(0xCCCCCC);
				TipPanel.drawWrappedText(confirmText, textX, textY, textX, textY, panelWidth - 10, panelHeight - 10, 0xCCCCCC, 0);
				UiLayout.paint("healSoldier", true, false);
			} else if (healState == 1) {
				TipPanel.drawPopup();
			} else if (healState == 9) {
				TipPanel.drawPopup();
			}
		} else if (state == 8) {
			GeneralPanel.drawOverlay();
		} else if (state == 9) {
			ActionSender.draw();
		} else if (state == 10) {
			DialogPanel.draw();
		}
		// The popup is drawn after every state so it always sits on top. State 9 first paints its
		// own layer that belongs beneath the popup.
		if (TipPanel.active) {
			if (state == 9) {
				ActionSender.drawBehindPopup();
			}
			TipPanel.drawPopup();
		}
	}

	public static void resetCaches() {
		UiLayout.clearAll();
		UiLayout.clearAll();
		SelectList.clearAll();
	}

	public static void setTab(int index) {
		// Indexes outside 0..6, the seven tabs in iconIds, are ignored.
		if (index < 0 || index >= 7) {
			return;
		}
		tabIndex = index;
		TabStrip.setFocus("fTab", 0);
		TabStrip.select("fTab", index);
		if (tabIndex == 0) {
			layoutTabs();
		} else if (tabIndex == 1) {
			drawBuildTab();
		} else if (tabIndex == 2) {
			GeneralPanel.open((byte) 0);
		} else if (tabIndex == 3) {
			SelectList.dispose("idlesoldier");
			// Rows are added only when the list is created, giving one 60 px row for each idle
			// soldier entry.
			if (SelectList.create("idlesoldier", new short[]{contentRect[0], contentRect[1], (short) (contentRect[2] - 15), (short) (contentRect[3] - 5)}) == 0) {
				for (int soldierIndex = 0; soldierIndex < Fief.idleSoldierList(cityIndex).length; soldierIndex++) {
					SelectList.addRow("idlesoldier", 60);
				}
			}
		} else if (tabIndex == 4) {
			syncWoundList();
		} else if (tabIndex == 5) {
			loadPrisonList();
		} else if (tabIndex == 6) {
			// The cached fief ids are dropped before page 1 is loaded again.
			fiefIds = null;
			initLayout(0);
			sendGarrisonList(fiefId, 1);
		}
	}

	static void initLayout2() {
		state = 0;
		// The panel always takes the full screen height. Its width is the screen width minus 20,
		// but never below 240. On a 360 px screen that gives width 340 at x = 10, and panelRect
		// starts at (20, 35) with width 320.
		int panelH = screenHeight;
		int panelW = screenWidth - 20;
		if (panelW < 240) {
			panelW = 240;
		}
		buildQueueData = new short[]{(short) ((screenWidth - panelW) / 2), (short) ((screenHeight - panelH) / 2), (short) panelW, (short) panelH};
		panelRect = new short[]{(short) (buildQueueData[0] + 10), (short) (buildQueueData[1] + 35), (short) (buildQueueData[2] - 20), (short) (buildQueueData[3] - 70)};
		// The content area starts KEY_CODE pixels below the panel top, which leaves room for the
		// tab strip.
		BuildMenu.contentRect = new short[]{(short) (panelRect[0] + 5), (short) (panelRect[1] + KEY_CODE + 5), (short) (panelRect[2] - 10), (short) (panelRect[3] - KEY_CODE - 10)};
		int footerH = TipPanel.buttonHeight(8);
		int btnW = 40 + 2 * unit;
		// This button sits above panelRect, in the header band. The fief name is drawn to its
		// left.
		btnRectA = new short[]{(short) (panelRect[0] + panelRect[2] - btnW - 2), (short) (panelRect[1] - footerH - 5), (short) btnW, (short) footerH};
		cancelRect = new short[]{(short) (panelRect[0] + 2), (short) (panelRect[1] + panelRect[3] + 3), (short) wideButtonWidth, (short) footerH};
		short[] bottomBounds = new short[]{(short) (panelRect[0] + 2), (short) (panelRect[1] + panelRect[3] + 3), (short) btnW, (short) footerH};
		pageRect = new short[]{(short) (panelRect[0] + panelRect[2] - btnW - 2), (short) (panelRect[1] + panelRect[3] + 3), (short) btnW, (short) footerH};
		extraRect = new short[]{(short) (panelRect[0] + panelRect[2] / 2 - btnW / 2 + 5), (short) (panelRect[1] + panelRect[3] + 3), (short) btnW, (short) footerH};
		TabStrip.create("fTab");
		TabStrip.setBounds("fTab", panelRect);
		for (int idx = 0; idx < iconIds.length; idx++) {
			TabStrip.addTab("fTab", iconIds[idx], null);
		}
		// The tab that Tabs reports as selected becomes the active tab before the info layout is
		// built.
		tabIndex = TabStrip.selected("fTab");
		layoutTabs();
		Canvas2.createBuffer(bakImageName, screenWidth, screenHeight);
		// Focus starts on the content area (subState 1). subStates 0, 2, 3 and 4 are the header
		// and footer buttons.
		subState = 1;
	}

	private static void drawPanel() {
		// The background is composed into the offscreen buffer once and then copied every frame.
		if (!backgroundDrawn) {
			Canvas2.beginBuffer(bakImageName);
			Background.draw(1622, (screenWidth - Background.width(1622, 0)) / 2, (screenHeight - Background.height(1622, 0)) / 2, 0);
			TipPanel.drawBox(1, 0, 0, screenWidth, screenHeight);
			Canvas2.endBuffer();
			backgroundDrawn = true;
		}
		Canvas2.drawBuffer(bakImageName, 0, 0, 0, 0);
		TabStrip.draw("fTab");
		if (tabIndex == 0) {
			SelectList.drawScrollBar("infotab", contentRect[0] + contentRect[2] - 5, contentRect[1], contentRect[3] - 15 - TipPanel.buttonHeight(8));
			short rowOffset = SelectList.bounds("infotab")[4];
			int labelX = contentRect[0] + 5;
			int rowY = contentRect[1] - rowOffset;
			String[] labels = {"\u6240\u5728\u57ce\u6c60:", "\u5efa\u7b51:", "\u5c06\u9886:", "\u95f2\u5175:", "\u9a7b\u9632:", "\u4ea7\u94b1:", "\u4ea7\u7cae:", "\u5efa\u7b51\u961f\u5217:", "\u5f81\u5175\u961f\u5217:"};
			String[] values = {Fief.name(Fief.cityId(cityIndex)), new StringBuffer().append(Fief.buildingCount(cityIndex)).append("/").append(Fief.maxBuildings()).toString(), new StringBuffer().append(ItemTable.collectIdsByKey(fiefId, 0).length).append("/").append(SaveRecord.maxGenerals()).toString(), new StringBuffer().append(Fief.idleSoldiers(cityIndex)).append("").toString(), new StringBuffer().append(Fief.garrison(cityIndex)).append("/").append(Fief.maxGarrison(cityIndex)).toString(), new StringBuffer().append(Fief.moneyPerHour(cityIndex)).append("/\u65f6").toString(), new StringBuffer().append(Fief.grainPerHour(cityIndex)).append("/\u65f6").toString(), new StringBuffer().append(Fief.buildQueueUsed(cityIndex)).append("/").append(Fief.buildQueueMax(cityIndex)).toString(), new StringBuffer().append(Fief.recruitQueueUsed(cityIndex)).append("/").append(Fief.recruitQueueMax(cityIndex)).toString()};
			int[] savedClip = Canvas2.getClip();
			Canvas2.setClip(labelX - 5, rowY + rowOffset, contentRect[2], SelectList.bounds("infotab")[3]);
			// Each row's drawn height is the list's total height divided by its row count, less 3.
			// A row is drawn only if part of it lies within the scrolled window.
			int rowH = SelectList.bounds("infotab")[5] / SelectList.rowCount("infotab") - 3;
			// There are nine rows, matching the labels, the values, and the rows added in
			// layoutTabs.
			for (int row = 0; row < 9; row++) {
				int rowPos;
				if ((rowPos = SelectList.rowY("infotab", row)) - rowOffset < SelectList.bounds("infotab")[3] && rowPos - rowOffset + rowH > 0) {
					TipPanel.drawBox(5, labelX - 5, rowY + rowPos, SelectList.bounds("infotab")[2], rowH);
					Canvas2.setColor(8421504);
					Canvas2.drawString(labels[row], labelX, rowY + rowPos, 0);
					Canvas2.drawString(values[row], labelX + Canvas2.stringWidth(labels[row]), rowY + rowPos, 0);
				}
			}
			// The first three buttons move with the list, which is why rowOffset is subtracted and
			// they are drawn inside the clip. The four bottom buttons are fixed and drawn after
			// the clip is restored. buildCount 0..6 is the focused button, and handleAction uses
			// the same numbering.
			TipPanel.drawButton(cellTypes[0], cellTypes[1] - rowOffset, 8, cellTypes[2], 2047, buildCount == 0 && subState == 1);
			TipPanel.drawButton(cellSpriteIds[0], cellSpriteIds[1] - rowOffset, 8, cellSpriteIds[2], 2549, buildCount == 1 && subState == 1);
			TipPanel.drawButton(levelCosts[0], levelCosts[1] - rowOffset, 8, levelCosts[2], 2549, buildCount == 2 && subState == 1);
			Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
			TipPanel.drawButton(bottomRectA[0], bottomRectA[1], 8, bottomRectA[2], 3308, buildCount == 3 && subState == 1);
			TipPanel.drawButton(amounts[0], amounts[1], 8, amounts[2], 2763, buildCount == 4 && subState == 1);
			TipPanel.drawButton(bottomRectC[0], bottomRectC[1], 8, bottomRectC[2], 2582, buildCount == 5 && subState == 1);
			TipPanel.drawButton(bottomRectD[0], bottomRectD[1], 8, bottomRectD[2], 2651, buildCount == 6 && subState == 1);
		} else if (tabIndex == 1) {
			drawBuildTab2();
		} else if (tabIndex == 2) {
			GeneralPanel.drawTab();
		} else if (tabIndex == 3) {
			drawIdleSoldiers();
		} else if (tabIndex == 4) {
			drawWoundList();
		} else if (tabIndex == 5) {
			drawPrisonList();
		} else if (tabIndex == 6) {
			drawGarrison();
		}
		String title;
		TipPanel.drawLabel(title = Fief.name(cityIndex), panelRect[0] + 2, btnRectA[1] + (btnRectA[3] - Canvas2.fontHeight()) / 2, 8321219, 0, 0);
		TipPanel.drawButton(btnRectA[0], btnRectA[1], 8, btnRectA[2], 2548, subState == 0);
		// The left footer button depends on the tab. Tab 2 uses sprite 2546, tab 4 has no left
		// button, and tab 5 adds a middle button with focus index 4.
		if (tabIndex == 2) {
			TipPanel.drawButton(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2546, subState == 2);
		} else if (tabIndex != 4) {
			if (tabIndex == 5) {
				TipPanel.drawButton(extraRect[0], extraRect[1], 8, extraRect[2], 2575, subState == 4);
				TipPanel.drawButton(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2883, subState == 2);
			} else {
				TipPanel.drawButton(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2883, subState == 2);
			}
		}
		TipPanel.drawButton(pageRect[0], pageRect[1], 8, pageRect[2], 2547, subState == 3);
	}

	private static void layoutTabs() {
		short[] infoBounds = new short[]{contentRect[0], contentRect[1], (short) (contentRect[2] * 3 / 4), (short) (contentRect[3] - 10 - TipPanel.buttonHeight(8))};
		SelectList.dispose("infotab");
		int minH;
		// Row height is the font height minus 3, but never less than a button height.
		if ((minH = Canvas2.fontHeight() - 3) < TipPanel.buttonHeight(8)) {
			minH = TipPanel.buttonHeight(8);
		}
		if (SelectList.create("infotab", infoBounds) == 0) {
			for (int k = 0; k < 9; k++) {
				SelectList.addRow("infotab", minH);
			}
		}
		int btnW = 40 + 2 * unit;
		// This spreads four buttons across the content width. For example, with a 360 px screen
		// unit is 7 and btnW is 54; a 300 px content width gives a gap of (300 - 216) / 3 = 28.
		int gap = (contentRect[2] - btnW * 4) / 3;
		// These three buttons line up with info rows 0, 5 and 6. The rows are at least one button
		// high, so the buttons fit.
		cellTypes = new int[]{contentRect[0] + contentRect[2] - btnW - 5, contentRect[1] + SelectList.rowY("infotab", 0), btnW, TipPanel.buttonHeight(8)};
		cellSpriteIds = new int[]{contentRect[0] + contentRect[2] - btnW - 5, contentRect[1] + SelectList.rowY("infotab", 5), btnW, TipPanel.buttonHeight(8)};
		levelCosts = new int[]{contentRect[0] + contentRect[2] - btnW - 5, contentRect[1] + SelectList.rowY("infotab", 6), btnW, TipPanel.buttonHeight(8)};
		bottomRectA = new int[]{contentRect[0], contentRect[1] + contentRect[3] - TipPanel.buttonHeight(8), btnW, TipPanel.buttonHeight(8)};
		amounts = new int[]{contentRect[0] + gap + btnW, contentRect[1] + contentRect[3] - TipPanel.buttonHeight(8), btnW, TipPanel.buttonHeight(8)};
		bottomRectC = new int[]{contentRect[0] + 2 * (gap + btnW), contentRect[1] + contentRect[3] - TipPanel.buttonHeight(8), btnW, TipPanel.buttonHeight(8)};
		bottomRectD = new int[]{contentRect[0] + contentRect[2] - btnW, contentRect[1] + contentRect[3] - TipPanel.buttonHeight(8), btnW, TipPanel.buttonHeight(8)};
	}

	private static void handleAction() {
		loaded = true;
		if (buildCount == 0) {
			long cityId;
			int result;
			// A nonzero load state means the city is not ready. For state 1 the data is requested
			// and a loading message is shown. Any other nonzero value does nothing. Only state 0
			// switches straight to the city scene.
			if ((result = CityData.loadState(cityId = Fief.cityId(cityIndex))) != 0) {
				if (result == 1) {
					CityScreen.request(0, cityId, null);
					CityScreen.setLoadMode(1);
					TipPanel.showLoading("\u8bf7\u6c42\u57ce\u6c60\u6570\u636e...");
				}
				return;
			}
			GameState.setState(10);
			CityScreen.reset();
			CityScreen.enter(cityId);
		} else {
			if (buildCount == 1) {
				state = 2;
				panelMode = 2;
				openCity(7, 4610);
				return;
			}
			if (buildCount == 2) {
				state = 2;
				panelMode = 2;
				openCity(8, 4612);
				return;
			}
			if (buildCount == 3) {
				state = 2;
				setPanelMode(4);
				return;
			}
			if (buildCount == 4) {
				// Fief index 0 cannot be moved, renamed or abandoned. A message is shown and state
				// stays unchanged.
				if (cityIndex == 0) {
					TipPanel.showMessage("\u57fa\u5730\u4e0d\u80fd\u8fc1\u5c01");
					return;
				}
				openCity(10, 4626);
				panelMode = 2;
				state = 2;
				return;
			}
			if (buildCount == 5) {
				if (cityIndex == 0) {
					TipPanel.showMessage("\u57fa\u5730\u4e0d\u80fd\u6539\u540d");
					return;
				}
				state = 2;
				setPanelMode(0);
				return;
			}
			if (buildCount == 6) {
				if (cityIndex == 0) {
					TipPanel.showMessage("\u57fa\u5730\u4e0d\u80fd\u653e\u5f03");
					return;
				}
				state = 2;
				panelMode = 6;
				TipPanel.showConfirm("\u786e\u5b9a\u653e\u5f03\u6b64\u5c01\u5730\u5417\uff1f", 0);
			}
		}
	}

	private static void setPanelMode(int mode) {
		panelMode = mode;
		// Only modes 0 and 4 need setup here. Other modes are assigned directly by callers.
		if (mode == 0) {
			initRenameMode();
		} else if (panelMode == 4) {
			initIncreaseMode();
		}
	}

	private static void initRenameMode() {
		panelWidth = TipPanel.dialogWidth - 10;
		panelHeight = TipPanel.dialogHeight - 15 - buttonHeight;
		// This is the summed inventory value for the first item id of type 11. Above zero, the
		// dialog shows the old name and a name input. Otherwise it shows a prompt and the left
		// button uses sprite 2560 instead of 2570.
		hasBuildings = ItemTable2.sumValuesForKey((long) ItemInfo.idsOfType(11)[0]);
		// Index 0 is the name input, 1 is the left button and 2 is the right button. Focus starts
		// on the left button.
		mapLayers = new short[3][1][2];
		mapLayerBack = new short[3][1][2];
		mapRowData = new short[3][1];
		int rowY = TipPanel.frameY + TipPanel.frameHeight - 5 - buttonHeight;
		mapLayers[0][0][0] = (short) (TipPanel.dialogX + 5 + 2 * unit + Canvas2.stringWidth("\u65b0\u540d\u5b57\uff1a"));
		mapLayers[0][0][1] = (short) ((screenHeight - 4 * Canvas2.fontHeight()) / 2 + Canvas2.fontHeight());
		mapLayerBack[0][0][0] = (short) ((panelWidth - Canvas2.stringWidth("\u65b0\u540d\u5b57\uff1a")) * 3 / 4);
		mapLayerBack[0][0][1] = (short) TipPanel.buttonHeight(8);
		mapLayers[1][0][0] = (short) (TipPanel.dialogX + 5);
		mapLayers[1][0][1] = (short) rowY;
		mapRowData[1][0] = hasBuildings <= 0 ? (short) 2560 : (short) 2570;
		mapLayerBack[1][0][0] = (short) (40 + 2 * unit);
		mapLayerBack[1][0][1] = (short) TipPanel.buttonHeight(8);
		mapLayers[2][0][0] = (short) (TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth);
		mapLayers[2][0][1] = (short) rowY;
		mapRowData[2][0] = 2547;
		mapLayerBack[2][0][0] = (short) (40 + 2 * unit);
		mapLayerBack[2][0][1] = (short) TipPanel.buttonHeight(8);
		focusIndex = 1;
	}

	private static void initIncreaseMode() {
		panelWidth = TipPanel.dialogWidth - 10;
		panelHeight = TipPanel.dialogHeight - 15 - buttonHeight;
		// There are lastIndex + 1 list rows and lastIndex + 2 labels, which is one "increaseopenN"
		// button per row plus "increasereturn". For example, 2 boost types and 1 extra give
		// lastIndex 3, four rows, and five labels.
		int lastIndex = Fief.boostTypeCount() + Fief.extraBoostCount();
		String stateKey = "fiefstate";
		String[] labels = new String[lastIndex + 2];
		for (int idx = 0; idx < labels.length; idx++) {
			if (idx == labels.length - 1) {
				labels[idx] = "increasereturn";
			} else {
				labels[idx] = new StringBuffer().append("increaseopen").append(idx).toString();
			}
		}
		SelectList.dispose(stateKey);
		if (SelectList.create(stateKey, new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.dialogY + 10 + lineHeight), (short) panelWidth, (short) (panelHeight - 10 - lineHeight)}) == 0) {
			for (int idx = 0; idx <= lastIndex; idx++) {
				SelectList.addRow(stateKey, 2 * lineHeight - 3);
			}
		}
		UiLayout.clearAll();
		UiLayout.create(stateKey, true);
		for (int idx = 0; idx < labels.length - 1; idx++) {
			UiLayout.create(labels[idx], 8, 2566, 2566, "", buttonWidth);
		}
		UiLayout.create(labels[labels.length - 1], 8, 2547, 2547, "", buttonWidth);
		// Buttons are placed only while the form is empty, so a form that already exists keeps its
		// earlier positions.
		if (UiLayout.componentCount(stateKey) == 0) {
			int rowTop = TipPanel.dialogY + 10 + lineHeight;
			int colX = TipPanel.dialogX + panelWidth - buttonWidth;
			for (int row = 0; row < labels.length - 1; row++) {
				UiLayout.place(stateKey, labels[row], colX, rowTop + SelectList.rowY("comNm", row));
			}
			UiLayout.place(stateKey, labels[labels.length - 1], colX, TipPanel.frameY + TipPanel.frameHeight - 5 - buttonHeight);
		}
	}

	private static void drawFiefPanel() {
		drawPanelFrame((short) 2774);
		int textX = TipPanel.dialogX + 10;
		int textY = TipPanel.dialogY + 10;
		int count;
		// Row 0 holds the build queue boost. Rows 1..boostTypeCount hold grain boosts, and the
		// money boosts follow them. The loop below runs over the list's rowCount, which
		// initIncreaseMode sets to count + 1.
		long[] times = new long[(count = Fief.boostTypeCount() + Fief.extraBoostCount()) + 1];
		String[] texts = new String[count + 1];
		times[0] = Fief.queueBoostTime(cityIndex, 0);
		texts[0] = new StringBuffer().append("\u540c\u65f6").append(Fief.queueBoostAmount(cityIndex, 0)).append("\u4e2a\u5efa\u7b51\u961f\u5217").toString();
		for (int k = 0; k < Fief.boostTypeCount(); k++) {
			times[k + 1] = Fief.grainBoostTime(cityIndex, k);
			texts[k + 1] = new StringBuffer().append("\u7cae\u98df\u589e\u4ea7").append(Fief.grainBoostPercent(cityIndex, k)).append("%").toString();
		}
		for (int k = 0; k < Fief.boostTypeCount(); k++) {
			times[1 + Fief.boostTypeCount() + k] = Fief.moneyBoostTime(cityIndex, k);
			texts[1 + Fief.boostTypeCount() + k] = new StringBuffer().append("\u94dc\u94b1\u589e\u4ea7").append(Fief.moneyBoostPercent(cityIndex, k)).append("%").toString();
		}
		TipPanel.drawBox(5, TipPanel.dialogX + 5, TipPanel.dialogY + 5, panelWidth, panelHeight);
		UiLayout.paint("fiefstate", true, false);
		TipPanel.drawText("\u5f53\u524d\u5c01\u5730\uff1a", textX, textY, 0, 3381657);
		TipPanel.drawText(Fief.name(cityIndex), textX + Canvas2.stringWidth("\u5f53\u524d\u5c01\u5730\uff1a"), textY, 0, 8321219);
		short topY = SelectList.bounds("fiefstate")[1];
		short listH = SelectList.bounds("fiefstate")[3];
		int rowGap = SelectList.bounds("fiefstate")[5] / SelectList.rowCount("fiefstate") - 3;
		short shift = SelectList.bounds("fiefstate")[4];
		int[] savedClip = Canvas2.getClip();
		Canvas2.setClip(textX, topY, panelWidth, listH);
		for (int row = 0; row < SelectList.rowCount("fiefstate"); row++) {
			int rowPos;
			if ((rowPos = SelectList.rowY("fiefstate", row)) + rowGap - shift > 0 && rowPos - shift <= listH) {
				TipPanel.drawText(texts[row], textX, topY + rowPos - shift, 0, 3381657);
				// The remaining-time line is drawn only for a boost whose time is still positive.
				if (times[row] > 0L) {
					TipPanel.drawText(new StringBuffer().append("\u5269\u4f59\u65f6\u95f4\uff1a").append(TipPanel.formatTime(times[row])).toString(), textX, topY + rowPos - shift + lineHeight, 0, 8321219);
				}
			}
		}
		Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}

	private static void drawBuildTab() {
		if (contentRect == null) {
			return;
		}
		// Build rows are two font heights plus 4 px, with a minimum of 60. Slots with a negative
		// flag get a short 30 px row instead.
		if ((lastPropIndex = (Canvas2.fontHeight() << 1) + 4) < 60) {
			lastPropIndex = 60;
		}
		SelectList.dispose("buildTabName");
		byte[] flags = Fief.buildingSlots()[cityIndex];
		if (SelectList.create("buildTabName", contentRect) == 0) {
			for (int k = 0; k < flags.length; k++) {
				if (flags[k] < 0) {
					SelectList.addRow("buildTabName", 30);
				} else {
					SelectList.addRow("buildTabName", lastPropIndex);
				}
			}
		}
		// The previous build selection is restored on the rebuilt list.
		SelectList.select("buildTabName", buildSelection);
	}

	private static void enterCityMode() {
		state = 3;
		UiLayout.clearAll();
		UiLayout.clearAll();
		openCity(fiefId, buildSelection);
	}

	static void openCity(long cityKey, int selection) {
		setCityId(cityKey);
		buildSelection = selection;
		int cityIdx;
		int state;
		// The local "state" shadows the static field, so these assignments never change
		// BuildMenu.state; the caller sets that. Slot state 0 opens the house menu, 1 opens the
		// build menu, and 2 and 3 open the pop menu.
		if ((state = Fief.slotState(cityIdx = Fief.indexOf(cityKey), selection)) == 0) {
			buildState = 1;
			menuState = 4;
			showHouseMenu();
			loaded = true;
			return;
		}
		if (state == 1) {
			// A built slot below its type's level limit gets buildState 0. At or above the limit
			// it gets 11.
			if (Fief.slotLevel(cityIdx, selection) < Fief.levelLimit(cityKey, Fief.slotType(cityIdx, selection))) {
				buildState = 0;
			} else {
				buildState = 11;
			}
			loaded = true;
			selectBuildMenu();
			menuState = 3;
			return;
		}
		if (state == 2) {
			buildState = 2;
			menuState = 1;
			showPopMenu();
			return;
		}
		if (state == 3) {
			buildState = 10;
			showPopMenu();
			menuState = 1;
		}
	}

   /**
    * Draws the "count/limit" header, then every slot row of cityIndex that is at least partly
    * visible. Rows are clipped to contentRect, and the caller's clip is restored at the end.
    */
   private static void drawBuildTab2() {
      int[] oldClip = Canvas2.getClip();
      SelectList.drawList("buildTabName", contentRect[0] + contentRect[2] - 3, contentRect[1], contentRect[3]);
      short countY = pageRect[1];
      int countX = (screenWidth - 30) / 2;
      int countWidth = TipPanel.drawNumber(1, Fief.getCount(cityIndex), -1, countX, countY + 3, true);
      int slashWidth = TipPanel.drawDigit(11, 1, countX + countWidth, countY + 3);
      TipPanel.drawNumber(1, Fief.getLimit(cityIndex), -1, countX + countWidth + slashWidth, countY + 3, true);
      Canvas2.setClip(contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
      short listTop = SelectList.getEntry("buildTabName")[1];
      short scroll = SelectList.getEntry("buildTabName")[4];

      // An empty slot (list value -1) is 30 px tall; any other slot is lastPropIndex tall. The
      // visibility test, the row and the selection frame must all use this same rule.
      for(int slot = 0; slot < Fief.getSlotLists()[cityIndex].length; ++slot) {
         int rowY;
         // only rows that are at least partly inside the visible area are drawn
         if ((rowY = SelectList.getSlotOffset("buildTabName", slot) + listTop - scroll) - listTop <= contentRect[3]
               && rowY - listTop + (Fief.getSlotLists()[cityIndex][slot] == -1 ? 30 : lastPropIndex) > 0) {
            int x = contentRect[0] + 5;
            int rowWidth = contentRect[2] - 10 - 3;
            int rowHeight = Fief.getSlotLists()[cityIndex][slot] == -1 ? 30 : lastPropIndex;
            int y = rowY;
            byte type = Fief.getSlotLists()[cityIndex][slot];
            int status = Fief.getState(cityIndex, slot);
            byte level = Fief.getLevel(cityIndex, slot);
            x += 2;
            TipPanel.drawFrameGrid(5, x, y, rowWidth, rowHeight);
            x += 4;
            // Status 0 is an empty plot, 1 a finished building, 2 an upgrade in progress and 3 a
            // demolition in progress.
            if (status == 0) {
               Canvas2.setColor(8421504);
               Canvas2.drawString("空地", x, y + (rowHeight - Canvas2.getLineHeight()) / 2, 0);
            } else {
               short image;
               int imageWidth = Background.getWidth(image = TipPanel.pickImage(CityData.getIconId(type, level), 0), 0);
               int imageHeight = Background.getHeight(image, 0);
               int halfHeight = rowHeight / 2;
               Background.draw(image, x, y + (rowHeight - imageHeight) / 2, 0);
               int textX = x + (imageWidth + 2);
               y += 3;
               // The highlight colours apply only while subState is 1 and this slot is the
               // selection; every other row uses the plain colour.
               Canvas2.setColor(subState == 1 && buildSelection == slot ? 8321219 : 8421504);
               Canvas2.drawString(CityData.getTypeName(type), textX, y, 0);
               // Indexed by type, so it is only read for types 0 to 2.
               String[] bonusLabels = new String[]{"铜钱加成", "人口加成", "粮食加成"};
               if (status == 1) {
                  Canvas2.setColor(subState == 1 && buildSelection == slot ? 15204202 : 8421504);
                  Canvas2.drawString("(" + level + "级)", textX + Canvas2.textWidth(CityData.getTypeName(type)) + 1, y, 0);
                  Canvas2.setColor(subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                  // A type 3 building shows the research that is running for this fief, or "idle".
                  // Each branch ends the row early.
                  if (type == 3) {
                     String research = "";

                     for(int k = 0; k < TechTable.getQueueTypes().length; ++k) {
                        byte queueType = TechTable.getQueueTypes()[k];
                        // The first queue entry that is at step 0 and belongs to the current
                        // fiefId is the one shown.
                        if (TechTable.getStep(queueType) == 0 && TechTable.getFiefId(queueType) == fiefId) {
                           research = "正在研究" + TechTable.getResearchName(queueType);
                           break;
                        }
                     }

                     if (!research.equals("")) {
                        TipPanel.drawClippedText(research, textX, y + halfHeight, rowWidth - imageWidth - 10, subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                        continue;
                     }

                     Canvas2.drawString("空闲中", textX, y + halfHeight, 0);
                     continue;
                  }

                  // Types above 3 show a recruit line when the slot has options, and its first id
                  // names the troop.
                  if (type > 3) {
                     if (Fief.getSlotOptions(cityIndex, slot) != null) {
                        String troopName = TroopTypes.getTroopName(Fief.getSlotIds(cityIndex, slot)[0]);
                        Canvas2.drawString("正在招募[" + troopName + "]中...", textX, y + halfHeight, 0);
                     } else {
                        Canvas2.drawString("空闲中", textX, y + halfHeight, 0);
                     }
                  } else if (type == 0) {
                     Canvas2.drawString(bonusLabels[type] + CityData.getCountText(type, level), textX, y + halfHeight, 0);
                  } else if (type == 1) {
                     Canvas2.drawString(bonusLabels[type] + CityData.getExtraText(type, level), textX, y + halfHeight, 0);
                  } else if (type == 2) {
                     Canvas2.drawString(bonusLabels[type] + CityData.getLevelName(type, level), textX, y + halfHeight, 0);
                  }
               } else if (status == 2) {
                  Canvas2.setColor(subState == 1 && buildSelection == slot ? 15204202 : 8421504);
                  Canvas2.drawString("(升级中)", textX + Canvas2.textWidth(CityData.getTypeName(type)), y, 0);
                  // Total is the cost of the next level and is treated as seconds, the same unit
                  // as remain. For total 600 and remain 150 the bar shows 75.
                  int total = CityData.getCost(type, Fief.getLevel(cityIndex, slot) + 1);
                  int remain = Fief.getRemainMillis(cityIndex, slot) / 1000;
                  TipPanel.drawText(TipPanel.formatDuration((long)remain), textX, y + Canvas2.getLineHeight(), 0, subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                  TipPanel.drawProgressBar(textX, y + rowHeight - 3 - 10, rowWidth - imageWidth - 15, (total - remain) * 100 / total, 1);
               } else if (status == 3) {
                  Canvas2.setColor(subState == 1 && buildSelection == slot ? 15204202 : 8421504);
                  Canvas2.drawString("(拆除中)", textX + Canvas2.textWidth(CityData.getTypeName(type)), y, 0);
                  // A demolition uses half the cost of the current level, and its bar counts down.
                  // For total 300 and remain 240, 20 percent has elapsed and the bar shows 80.
                  int total = CityData.getCost(type, Fief.getLevel(cityIndex, slot)) / 2;
                  int remain = Fief.getRemainMillis(cityIndex, slot) / 1000;
                  TipPanel.drawText(TipPanel.formatDuration((long)remain), textX, y + Canvas2.getLineHeight(), 0, subState == 1 && buildSelection == slot ? 15121270 : 8421504);
                  TipPanel.drawProgressBar(textX, y + rowHeight - 3 - 10, rowWidth - imageWidth - 15, 100 - (total - remain) * 100 / total, 1);
               }
            }
         }
      }

      // Drawn after the rows so the frame lies on top. The range check keeps a stale selection
      // from indexing past the slot list.
      if (subState == 1 && buildSelection >= 0 && buildSelection < Fief.getSlotLists()[cityIndex].length) {
         // One pixel above and two pixels taller, so the frame surrounds the row height used
         // above.
         TipPanel.drawFrameGrid(3, contentRect[0] + 4, SelectList.getSlotOffset("buildTabName", buildSelection) + listTop - scroll - 1, contentRect[2] - 10 + 3, (Fief.getSlotLists()[cityIndex][buildSelection] == -1 ? 30 : lastPropIndex) + 2);
      }

      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
   }

   static void resetPanelState() {
      UiLayout.reset();
      UiLayout.reset();
   }

   /**
    * Advances the current menu by one step. It returns -1 to stay open and 0 when the menu should
    * close.
    */
   static int runMenuStep() {
      if (menuState == 1) {
         String popName = "buildPop";
         String[] options = new String[]{"buildPop_level", "buildPop_check", "buildPop_create", "buildPop_speed", "buildPop_cancel", "buildPop_return"};
         String result;
         // A result ending in "2" means an option was activated. The text before that last
         // character is the option name.
         if ((result = UiLayout.readState(popName, 3)).endsWith("2")) {
            UiLayout.ackState(popName, true);
            String option;
            if ((option = result.substring(0, result.length() - 1)).equals(options[5])) {
               return 0;
            }

            // Activating the level option changes nothing here; the menu stays in state 1.
            if (!option.equals(options[0])) {
               if (option.equals(options[1])) {
                  loaded = true;
                  selectBuildMenu();
                  menuState = 3;
               } else if (option.equals(options[2])) {
                  menuState = 4;
                  showHouseMenu();
                  loaded = true;
               } else if (option.equals(options[3])) {
                  loaded = true;
                  menuState = 5;
                  openCity(0, 4616);
               } else if (option.equals(options[4])) {
                  loaded = true;
                  menuState = 6;
                  // buildState 10 opens tab 1 of the cancel view; any other value opens tab 0.
                  if (buildState == 10) {
                     initCancelBuild(1);
                  } else {
                     initCancelBuild(0);
                  }
               }
            }
         }

         return -1;
      }

      if (menuState == 3) {
         // buildLevel below 3 uses the generic building view, 3 goes to research, and anything
         // higher goes to the military view below.
         if (buildLevel < 3) {
            if (checkHouseSub == 0) {
               // Key 1 on the first option while the options have focus gives focus back to the
               // scroll text (flag 0), with no option handling in that frame.
               if (UiLayout.getByte("checkhouse") == 0 && checkHouseFlag == 1 && (InputState.isPressed(1) || InputState.isHeld(1))) {
                  checkHouseFlag = 0;
               } else {
                  // these keys jump to the first and the last option
                  if (InputState.isPressed(131072)) {
                     TipPanel.markActive();
                     UiLayout.setInt("checkhouse", 0);
                     InputState.consume();
                  } else if (InputState.isPressed(262144)) {
                     TipPanel.markActive();
                     UiLayout.setInt("checkhouse", UiLayout.getCount("checkhouse") - 1);
                     InputState.consume();
                  }

                  String result;
                  // Mode 3 is passed only while the options hold focus, so keys reach one control
                  // at a time.
                  if ((result = UiLayout.readState("checkhouse", checkHouseFlag == 1 ? 3 : 2)).endsWith("2")) {
                     String option = result.substring(0, result.length() - 1);
                     UiLayout.ackState("checkhouse", true);
                     if (option.equals("checkhouse_level")) {
                        checkHouseSub = 1;
                        initBuildPanel();
                     } else if (option.equals("checkhouse_remove")) {
                        checkHouseSub = 2;
                        initRemoveTypePanel();
                     } else {
                        if (option.equals("checkhouse_return")) {
                           return 0;
                        }

                        if (option.equals("checkhouse_intoFiefinfo")) {
                           GameState.setState(12);
                           reset();
                        }
                     }
                  }

                  // Focus moves to the options when the scroll step returns 2. It also moves while
                  // the text still has focus and counts[7] is below counts[3].
                  if (ScrollBar.step("buildcheck", checkHouseFlag == 0 ? 3 : 2) == 2 || ScrollBar.getCounts("buildcheck")[7] < ScrollBar.getCounts("buildcheck")[3] && checkHouseFlag == 0) {
                     checkHouseFlag = 1;
                  }
               }

               return -1;
            }

            // Sub views 1 to 4 are level, remove type, remove confirm and handleMenu. A result of
            // 0 from a sub view returns to the overview (sub 0).
            if (checkHouseSub == 1) {
               int choice;
               if ((choice = updateBuildUpgrade()) == 0) {
                  checkHouseSub = 0;
                  showCheckHouse();
               } else if (choice == 1) {
                  return 0;
               }
            } else if (checkHouseSub == 2) {
               int choice;
               if ((choice = updateRemoveType()) == 0) {
                  checkHouseSub = 0;
                  showCheckHouse();
               } else if (choice == 1) {
                  checkHouseSub = 3;
               }
            } else if (checkHouseSub == 3) {
               int choice;
               if ((choice = updateRemoveConfirm()) == 0) {
                  checkHouseSub = 2;
                  initRemoveTypePanel();
               } else if (choice == 1) {
                  checkHouseSub = 4;
               } else if (choice == 2) {
                  return 0;
               }
            } else if (checkHouseSub == 4) {
               int choice;
               if ((choice = handleMenu()) == 0) {
                  checkHouseSub = 0;
                  showCheckHouse();
               } else if (choice == 1) {
                  return 0;
               }
            }

            return -1;
         }

         if (buildLevel == 3) {
            return updateResearch();
         }

         // Overview focus: 0 level button, 1 remove button, 2 troop list, 3 return. Key 2 or 1
         // moves the focus without going past 0 or 3. While the list has focus, its own input
         // handling takes the keys.
         if (militaryState == 0) {
            int activeState = TipPanel.getActiveState();
            int confirm = 0;
            if (activeState == 0) {
               if (InputState.isTapIn(1, btnRectA2[0], btnRectA2[1], btnRectA2[2], btnRectA2[3])) {
                  militaryFocus = 3;
                  TipPanel.markActive();
                  InputState.consume();
               } else if (InputState.isTapIn(1, btnRectB[0], btnRectB[1], btnRectB[2], btnRectB[3])) {
                  militaryFocus = 0;
                  TipPanel.markActive();
                  InputState.consume();
               } else if (InputState.isTapIn(1, btnRectC[0], btnRectC[1], btnRectC[2], btnRectC[3])) {
                  militaryFocus = 1;
                  TipPanel.markActive();
                  InputState.consume();
               } else if (InputState.isPressed(262144)) {
                  militaryFocus = 3;
                  TipPanel.markActive();
                  InputState.consume();
               } else {
                  if (militaryFocus != 2) {
                     if (InputState.isPressed(2)) {
                        if (militaryFocus < 3) {
                           ++militaryFocus;
                        }

                        InputState.consume();
                     } else if (InputState.isPressed(1)) {
                        if (militaryFocus > 0) {
                           --militaryFocus;
                        }

                        InputState.consume();
                     } else if (InputState.isPressed(65536)) {
                        confirm = 1;
                        InputState.consume();
                     }
                  }

                  String listName = "militay";
                  int listResult;
                  // From handleInput: 10000 or more is an activation and -100 or less means the
                  // list took focus. A value equal to the slot count means input moved past the
                  // last row, and -1 means it moved above the first.
                  if ((listResult = SelectList.handleInput("militay", militaryFocus == 2 ? 3 : 2)) >= 10000) {
                     confirm = 1;
                  } else if (listResult <= -100) {
                     militaryFocus = 2;
                  } else if (listResult == SelectList.getSlotCount(listName)) {
                     militaryFocus = 3;
                  } else if (listResult == -1) {
                     militaryFocus = 1;
                  }
               }
            }

            if (activeState == 2 || confirm != 0) {
               if (militaryFocus == 2) {
                  militaryState = 7;
                  // militaryCodes is indexed by the row selected in "militay".
                  setupUnitPanel(militaryCodes[SelectList.getIndex("militay")], 0);
               } else if (militaryFocus == 0) {
                  militaryState = 1;
                  initBuildPanel();
               } else if (militaryFocus == 1) {
                  militaryState = 2;
                  initRemoveTypePanel();
               } else if (militaryFocus == 3) {
                  return 0;
               }
            }

            return -1;
         }

         if (militaryState == 5) {
            // Read fresh on every call. State 1 counts as waiting, and the last entry in state 0
            // or 3 becomes recruitIndex.
            pixelBuffer = Fief.getQueueStates(cityIndex, buildSelection);
            int waiting = 0;
            int queueCount = SelectList.getSlotCount("soldierque");
            recruitIndex = -1;
            if (pixelBuffer != null) {
               // state 1 waits in the queue, states 0 and 3 mark the troop being recruited
               for(int k = 0; k < pixelBuffer.length; ++k) {
                  if (pixelBuffer[k] == 1) {
                     ++waiting;
                  } else if (pixelBuffer[k] == 0 || pixelBuffer[k] == 3) {
                     recruitIndex = k;
                  }
               }

               if (waiting != queueCount) {
                  SelectList.removeLastSlot("soldierque");

                  for(int k = 0; k < waiting; ++k) {
                     SelectList.appendSlot("soldierque", 22);
                  }
               }

               queueCount = waiting;
            } else {
               // With no queue there is nothing to show, so the view drops back to the military
               // overview.
               showUnitSelection();
               militaryState = 0;
            }

            int activeState = TipPanel.getActiveState();
            int confirm = 0;
            if (activeState == 0) {
               if (InputState.isPressed(262144)) {
                  bufferHeight = 1;
                  TipPanel.markActive();
                  UiLayout.setInt("recruiting", UiLayout.getCount("recruiting") - 1);
                  InputState.consume();
               }

               byte option = UiLayout.getByte("recruiting");
               // Focus value 1 is the button row and 0 is the queue list. Key 2 on option 1, or
               // key 1 on option 2, moves focus into the list, but only when the queue is not
               // empty.
               if (queueCount != 0 && bufferHeight == 1) {
                  if (option == 1 && (InputState.isPressed(2) || InputState.isHeld(2))) {
                     bufferHeight = 0;
                     InputState.consume();
                  } else if (option == 2 && (InputState.isPressed(1) || InputState.isHeld(1))) {
                     bufferHeight = 0;
                     InputState.consume();
                  }
               }

               String result;
               if ((result = UiLayout.readState("recruiting", bufferHeight == 1 ? 3 : 2)).endsWith("2")) {
                  confirm = 1;
               } else if (result.endsWith("1")) {
                  bufferHeight = 1;
                  return -1;
               }

               int listResult = SelectList.handleInput("soldierque", bufferHeight == 0 ? 3 : 2);
               // An empty queue cannot keep focus, so focus goes back to the buttons.
               if (bufferHeight == 0 && queueCount <= 0) {
                  bufferHeight = 1;
               } else if (listResult >= 10000) {
                  confirm = 1;
               } else if (listResult <= -100) {
                  bufferHeight = 0;
               } else if (listResult == -1) {
                  bufferHeight = 1;
                  UiLayout.setInt("recruiting", 1);
                  InputState.consume();
               } else if (listResult == queueCount && queueCount > 0) {
                  bufferHeight = 1;
                  UiLayout.setInt("recruiting", 2);
                  InputState.consume();
               }
            }

            if (activeState == 2 || confirm != 0) {
               if (bufferHeight == 0) {
                  showQuestion("确定放弃等待招募吗？", 1);
                  militaryState = 8;
               } else if (bufferHeight == 1) {
                  byte option;
                  if ((option = UiLayout.getByte("recruiting")) == 0) {
                     // State 3 on the troop being recruited blocks speeding up; the message says
                     // the population is full.
                     if (recruitIndex >= 0 && Fief.getQueueStates(cityIndex, buildSelection)[recruitIndex] == 3) {
                        TipPanel.showConfirm("人口已满，无法加速");
                     } else if (recruitIndex >= 0) {
                        openCity(6, 4672);
                        militaryState = 4;
                     } else {
                        TipPanel.showConfirm("没有正在招募的兵种");
                     }
                  } else if (option == 1) {
                     if (recruitIndex >= 0) {
                        // The prompt tells the player only 80% of the resources come back.
                        showQuestion("取消招募队列,只返回80%资源,确定取消吗?", 0);
                        militaryState = 8;
                     } else {
                        TipPanel.showConfirm("没有正在招募的兵种");
                     }
                  } else if (option == 2) {
                     showUnitSelection();
                     militaryState = 0;
                  } else if (option == 3) {
                     return 0;
                  }
               }
            }

            return -1;
         }

         if (militaryState == 1) {
            int choice;
            if ((choice = updateBuildUpgrade()) == 0) {
               militaryState = 0;
               showSoldierMenu();
            } else if (choice == 1) {
               return 0;
            }
         } else if (militaryState == 2) {
            int choice;
            if ((choice = updateRemoveType()) == 0) {
               militaryState = 0;
               showSoldierMenu();
            } else if (choice == 1) {
               militaryState = 3;
            }
         } else if (militaryState == 3) {
            int choice;
            if ((choice = updateRemoveConfirm()) == 0) {
               militaryState = 2;
               initRemoveTypePanel();
            } else if (choice == 1) {
               militaryState = 4;
            } else if (choice == 2) {
               return 0;
            }
         } else if (militaryState == 4) {
            int choice;
            if ((choice = handleMenu()) == 0) {
               showRecruitQueue();
            } else if (choice == 1) {
               return 0;
            }
         } else if (militaryState == 6) {
            int choice;
            if ((choice = handleRecruitDialog()) == 0) {
               militaryState = 7;
               setupUnitPanel(pendingCode, 0);
            } else if (choice == 1) {
               showSoldierMenu();
               militaryState = 5;
            }
         } else if (militaryState == 7) {
            int choice;
            if ((choice = pollRecruitChoice()) == 0) {
               militaryState = 0;
               showSoldierMenu();
            } else if (choice == 1) {
               militaryState = 6;
               showAmountInput(0, pendingCode);
            } else if (choice == 2) {
               militaryState = 6;
               showAmountInput(2, pendingCode);
            }
         } else if (militaryState == 8) {
            // Answer 0 confirms and 1 declines; both return to the queue view (state 5).
            // cancelMode 0 cancels the troop at recruitIndex. Any other cancelMode cancels the
            // waiting entry selected in the list.
            int answer;
            if ((answer = TipPanel.checkTimeout()) == 0) {
               if (cancelMode == 0) {
                  TipPanel.showNotice("取消招募");
                  sendSoldierRecruitCancel(fiefId, Fief.getBuildingUid(cityIndex, buildSelection), Fief.getSlotOptions(cityIndex, buildSelection)[recruitIndex]);
               } else {
                  int waitingIndex = 0;
                  int queueIndex = -1;
                  if (pixelBuffer != null) {
                     // Maps the list row back to the queue position by counting only waiting
                     // entries. For states {0,1,1} and row 1, k is 2.
                     for(int k = 0; k < pixelBuffer.length; ++k) {
                        if (pixelBuffer[k] == 1) {
                           if (SelectList.getIndex("soldierque") == waitingIndex) {
                              queueIndex = k;
                              break;
                           }

                           ++waitingIndex;
                        }
                     }
                  }

                  if (queueIndex >= 0 && Fief.getSlotOptions(cityIndex, buildSelection) != null) {
                     TipPanel.showNotice("取消招募");
                     sendSoldierRecruitCancel(fiefId, Fief.getBuildingUid(cityIndex, buildSelection), Fief.getSlotOptions(cityIndex, buildSelection)[queueIndex]);
                  } else {
                     TipPanel.showConfirm("没有指定正在招募的兵种");
                     showRecruitQueue();
                  }
               }

               militaryState = 5;
            } else if (answer == 1) {
               militaryState = 5;
            }
         } else if (militaryState == 9) {
            int answer;
            if ((answer = TipPanel.checkTimeout()) == 0) {
               // An actionMode of 0 sends 0; any other value sends 1.
               sendSoldierRecruit(fiefId, actionCode, buildSlot, buildTimeSlot, actionMode == 0 ? 0 : 1);
               TipPanel.showNotice("正在招募");
               showSoldierMenu();
               militaryState = 5;
            } else if (answer == 1) {
               militaryState = 6;
            }
         }

         return -1;
      }

      if (menuState == 4) {
         TabStrip.update("choosehouse", 3);
         // Choosing another house resets counts[5] of its description and moves focus to the
         // buttons.
         if (chooseHouseIndex != TabStrip.getSelected("choosehouse")) {
            ScrollBar.getCounts("choosehouse")[5] = 0;
            houseFocus = 1;
         }

         chooseHouseIndex = TabStrip.getSelected("choosehouse");
         if (ScrollBar.step("choosehouse", houseFocus == 0 ? 3 : 2) == 2 || ScrollBar.getCounts("choosehouse")[7] < ScrollBar.getCounts("choosehouse")[3] && houseFocus == 0) {
            houseFocus = 1;
            InputState.consume();
         }

         if (UiLayout.getByte("buildHouse") == 0 && (InputState.isPressed(1) || InputState.isHeld(1)) && houseFocus == 1) {
            houseFocus = 0;
            InputState.consume();
         }

         if (InputState.isPressed(131072)) {
            houseFocus = 1;
            TipPanel.markActive();
            UiLayout.setInt("buildHouse", 0);
            InputState.consume();
         } else if (InputState.isPressed(262144)) {
            houseFocus = 1;
            TipPanel.markActive();
            UiLayout.setInt("buildHouse", UiLayout.getCount("buildHouse") - 1);
            InputState.consume();
         }

         String result;
         if ((result = UiLayout.readState("buildHouse", houseFocus == 1 ? 3 : 2)).endsWith("2")) {
            byte option;
            if ((option = UiLayout.getByte("buildHouse")) == 0) {
               drawX = 0;
               // checkBuildRequirements returns "yes" when building is allowed; otherwise its text is
               // kept in lastMessage and shown.
               if ((TipPanel.lastMessage = checkBuildRequirements(buildingTypes[chooseHouseIndex], 1)).equals("yes")) {
                  // A free build queue sends the request and closes the menu. When the queue is
                  // full, a positive extra queue time shows the 5-queue limit. Otherwise the
                  // player is offered the item that adds a queue.
                  if (Fief.getCount(cityIndex) < Fief.getLimit(cityIndex)) {
                     sendFiefMove(0, fiefId, Fief.getSlotPosition(cityIndex, buildSelection), buildingTypes[chooseHouseIndex]);
                     TipPanel.showNotice("建造");
                     UiLayout.ackState("buildHouse", true);
                     ScrollBar.dispose("choosehouse");
                     return 0;
                  }

                  if (Fief.getExtraQueueTime(cityIndex, 0) > 0L) {
                     TipPanel.showConfirm("封地同时只能有5个建筑队列!");
                  } else {
                     // confirmState 0 records that the queue dialog came from the house chooser,
                     // so states 5 and 20 return there.
                     confirmState = 0;
                     String message = "建筑队列已满，是否使用徭役令。";
                     menuState = 20;
                     TipPanel.showDialog(message, 0);
                  }
               } else {
                  TipPanel.showConfirm(TipPanel.lastMessage);
               }
            } else if (option == 1) {
               UiLayout.ackState("buildHouse", true);
               ScrollBar.dispose("choosehouse");
               return 0;
            }
         }

         return -1;
      }

      if (menuState == 5) {
         int choice;
         if ((choice = handleMenu()) == 0) {
            return 0;
         }

         if (choice == 1) {
            // Returning from state 5 depends on where the queue offer started: 0 goes back to the
            // house chooser, and anything else goes to the building panel.
            if (confirmState == 0) {
               menuState = 4;
               showHouseMenu();
            } else {
               menuState = 3;
               initBuildPanel();
            }
         }
      } else {
         if (menuState == 6) {
            String menuName = "cancelbuild";
            if (InputState.isPressed(131072)) {
               TipPanel.markActive();
               UiLayout.setInt(menuName, 0);
               InputState.consume();
            } else if (InputState.isPressed(262144)) {
               TipPanel.markActive();
               UiLayout.setInt(menuName, UiLayout.getCount(menuName) - 1);
               InputState.consume();
            }

            if (UiLayout.readState(menuName, 3).endsWith("2")) {
               byte option = UiLayout.getByte(menuName);
               UiLayout.ackState(menuName, true);
               if (option == 0) {
                  TipPanel.showNotice("取消操作。。。");
                  // Action 2 cancels the work on the selected slot; action 0 at line 630 builds.
                  sendFiefMove(2, fiefId, Fief.getSlotPosition(cityIndex, buildSelection), Fief.getBuildingType(cityIndex, buildSelection));
                  return 0;
               }

               if (option == 1) {
                  return 0;
               }
            }

            return -1;
         }

         if (menuState == 20) {
            int answer;
            if ((answer = TipPanel.checkTimeout()) == 0) {
               short[] items;
               // The first item of category 9 is used if the player holds one. With no such item,
               // or an empty category, openCity is called with the same code 4614 that the item
               // use sends.
               if ((items = ItemInfo.getByCategory(9)) != null && items.length != 0) {
                  if (ItemTable2.countOf((long)ItemInfo.getByCategory(9)[0]) > 0) {
                     TipPanel.showNotice("增加建筑队列");
                     sendFiefItemUse(4614, fiefId, ItemInfo.getByCategory(9)[0]);
                     if (confirmState == 0) {
                        menuState = 4;
                     } else {
                        menuState = 3;
                        initBuildPanel();
                     }
                  } else {
                     menuState = 5;
                     openCity(9, 4614);
                  }
               } else {
                  menuState = 5;
                  openCity(9, 4614);
               }
            } else if (answer == 1) {
               return 0;
            }
         }
      }

      return -1;
   }

    /**
     * 按当前菜单状态绘制建筑相关面板。
     */
    static void render() {
        if (BuildMenu.loaded) {
            // The flag is cleared before drawing, so the full-screen image is drawn only once each
            // time loaded is set.
            BuildMenu.loaded = false;
            Canvas2.drawImage(1714690, 80, 0, 0,
                    DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }
        if (BuildMenu.menuState == 1) {
            // The pop menu frame is drawn 10 pixels wider on each side than the "buildPop" bounds:
            // x minus 10 and width plus 20.
            TipPanel.drawFrameGrid(4,
                    UiLayout.getBounds("buildPop")[0] - 10,
                    UiLayout.getBounds("buildPop")[1],
                    UiLayout.getBounds("buildPop")[2] + 20,
                    UiLayout.getBounds("buildPop")[3]);
            UiLayout.setVisible("buildPop", true, true);
            return;
        } else if (BuildMenu.menuState == 3) {
            // 绘制检查房屋界面
            if (buildLevel < 3) {
                if (checkHouseSub == 0) {
                    short[] arr = new short[]{2777, 2867, 2765};
                    drawPanelFrame(arr[buildLevel]);
                    TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5,
                            TipPanel.contentY + 5, panelWidth, panelHeight);
                    if (checkHouseFlag == 1) {
                        UiLayout.setActive("checkhouse", true);
                    } else {
                        UiLayout.setActive("checkhouse", false);
                    }
                    // Element 5 of the scroll values is the scroll offset. The show methods reset
                    // it to 0, and here it is subtracted from the text start.
                    short scrollY = ScrollBar.getValues("buildcheck")[5];
                    int textY = TipPanel.contentY + 10;
                    int textX = TipPanel.dialogX + 10;
                    byte level = Fief.getLevel(cityIndex,
                            buildSelection);
                    String[] subTypes = new String[]{"\u589e\u52a0\u94dc\u94b1\u4ea7\u91cf",
                            "\u589e\u52a0\u4eba\u53e3\u4e0a\u9650",
                            "\u589e\u52a0\u7cae\u98df\u4ea7\u91cf"};

                    byte type = Fief.getType(cityIndex, buildSelection);
                    short iconId = CityData.getIconId(type, level);
                    short icon = TipPanel.pickImage(iconId, 0);
                    int iconWidth
                            = Background.getImageWidth(icon, 0);
                    int iconHeight = Background.getImageHeight(icon, 0);
                    Background.drawImage(icon, textX, textY, 0);
                    TipPanel.drawText(CityData.getTypeName(type) + level + "级", textX
                            + iconWidth + 5, textY, 0, 0xF9FF37);
                    TipPanel.drawText(subTypes[buildLevel], textX + iconWidth
                            + 5, textY + iconHeight - lineHeight, 0, 0xcccccc);

                    int sub = textY + iconHeight + 5;
                    TipPanel.drawFrameWithText(textX, sub - 3, 10,
                            panelWidth - 10, "", false);
                    ScrollBar.setPosition("buildcheck",
                            textX + panelWidth - 3 - 10, sub, listHeight);
                    String descText = null;
                    // The clip is saved before narrowing and restored at the end of this branch. A
                    // return in between would leave the narrowed clip on later drawing.
                    int[] clip = Canvas2.saveClip();
                    Canvas2.setClip(textX, sub, panelWidth - 10,
                            listHeight);
                    // Text starts above the list top by the scroll offset. The clip hides whatever
                    // has scrolled out of the list area.
                    int descY = sub - scrollY;
                    Canvas2.setColor(0x32C859);
                    // drawWrapped returns the y after the wrapped text. The effect lines continue
                    // from there, one lineHeight apart.
                    descY = Canvas2.drawWrapped(CityData.getDescription(type), textX,
                            descY, textX, sub, panelWidth - 5 * 3,
                            panelHeight - 20 - iconHeight);
                    // With buildLevel 0, six lines are drawn here. This matches the 6 * lineHeight
                    // that showCheckHouse adds to the scroll content height.
                    if (buildLevel == 0) { //增加铜钱产量
                        TipPanel.drawText("\u3010\u5efa\u7b51\u6548\u679c\u3011", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("铜钱+" +
                                CityData.getCopperOutput(buildLevel, level) + "/小时", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【封地产钱】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(Fief.getCityCopper(cityIndex) +
                                "/小时", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【总产钱】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(SaveRecord.getTotalCopper() +
                                "/小时", textX, descY, 0, 0x32C859);
                    } else if (buildLevel == 1) {
                        TipPanel.drawText("【建筑效果】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("人口上限+" +
                                        CityData.getPopBonus(buildLevel, level)
                                , textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【人口占用状态】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(SaveRecord.getPopCount() +
                                "/" + SaveRecord.getPopMax(), textX, descY, 0, 0x32C859);
                    } else if (buildLevel == 2) {
                        TipPanel.drawText("【建筑效果】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("产量+" +
                                        CityData.getGrainOutput(buildLevel, level) +
                                        "/小时"
                                , textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【封地产粮】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(Fief.getCityGrain(cityIndex)
                                + "/小时", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【总产粮】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(SaveRecord.getTotalGrain()
                                + "/小时", textX, descY, 0, 0x32C859);
                    }
                    Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
                } else if (checkHouseSub == 1) {
                    drawBuildStats();
                } else if (checkHouseSub == 2) {
                    drawRemoveTypePrompt();
                } else if (checkHouseSub == 3) {
                    drawRemoveConfirm();
                } else if (checkHouseSub == 4) {
                    drawMenu();
                }
            } else if (buildLevel == 3) {
                drawResearch();
            } else {
                if (militaryState == 0) {
                    drawUnitSelection();
                } else if (militaryState == 5) {
                    drawRecruitQueue();
                } else if (militaryState == 1) {
                    drawBuildStats();
                } else if (militaryState == 2) {
                    drawRemoveTypePrompt();
                } else if (militaryState == 3) {
                    drawRemoveConfirm();
                } else if (militaryState == 4) {
                    drawMenu();
                } else if (militaryState == 6) {
                    closeDialog();
                } else if (militaryState == 7) {
                    drawUnitDetail();
                } else if (militaryState == 8) {
                    TipPanel.draw();
                } else if (militaryState == 9) {
                    TipPanel.draw();
                }
            }
        } else if (BuildMenu.menuState == 4) {
            drawChooseHouse();
            return;
        } else if (BuildMenu.menuState == 5) {
            drawMenu();
            return;
        } else if (BuildMenu.menuState == 6) {
            drawPanelFrame((short) 2738);
            // cancelCode indexes this two-entry array, so it must be 0 or 1.
            String[] tips = {"取消升级建筑，只返回80%的资源，确定取消吗？",
                    "确定取消拆除操作吗？"};
            TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5,
                    TipPanel.contentY + 5, panelWidth, panelHeight);
            Canvas2.setColor(0x4FFEDB);
            Canvas2.drawWrapped(tips[cancelCode], TipPanel.dialogX + 10,
                    TipPanel.contentY + 10, TipPanel.dialogX + 10,
                    TipPanel.contentY + 5, panelWidth - 20, panelHeight);
            UiLayout.setActive("cancelbuild", true);
        } else if (BuildMenu.menuState == 20) {
            TipPanel.draw();
        }
    }

    /**
     * 根据建筑状态布置弹出菜单按钮。
     */
    private static void showPopMenu() {
        // Maps the building state to buildState: 0 gives 1, 2 gives 2 and 3 gives 10. State 1
        // gives 0 while the level is below Fief.getUpgradeCost, otherwise 11. Any other state
        // leaves buildState as it was.
        int sta = Fief.getState(cityIndex,
                buildSelection);
        if (sta == 0) {
            buildState = 1;
        } else {
            if (sta == 1) {
                if (Fief.getLevel(cityIndex, buildSelection) <
                        Fief.getUpgradeCost(fiefId, Fief.
                                getType(cityIndex,
                                        buildSelection))) {
                    buildState = 0;
                } else {
                    buildState = 11;
                }
            }
            if (sta == 2) {
                buildState = 2;
            }
            if (sta == 3) {
                buildState = 10;
            }
        }
        final int f = wideButtonWidth;
        // Menu height is four frame rows of style 7. With a frame width of 20 this is 80. States 1
        // and 11 pass one row less.
        final int h = TipPanel.getFrameWidth(7) << 2;
        final String list = "buildPop";
        // id and skin are parallel arrays of seven entries. The loop below walks skin.length, so
        // both must keep the same length and order.
        final String[] id = new String[]{"buildPop_level", "buildPop_check",
                "buildPop_create", "buildPop_speed",
                "buildPop_cancel", "buildPop_return",
                "buildPop_speedremove",};
        final short[] skin = new short[]{2573, 2545, 2946, 2945, 2937, 2938,
                2945,};
        // Centres the menu on the screen. For example, on a 240-wide screen with f = 70, left =
        // 85.
        final int top = ((screenHeight - h) / 2);
        final int left = ((screenWidth - f) / 2);
        final int borderWidth = 0;
        UiLayout.setVisible(list, true);
        // All seven buttons are created on every call. Which ones are hidden depends on buildState
        // and runs only when pickButton returns 0.
        for (int k = 0; k < skin.length; ++k) {
            UiLayout.createButton(id[k], 7, skin[k], skin[k], "", wideButtonWidth);
        }
        if (buildState == 0) {
            final int n = UiLayout.pickButton(list, left, top, f, h);
            if (n == 0) {
                UiLayout.hideButton(list, id[0]);
                UiLayout.hideButton(list, id[1]);
                UiLayout.hideButton(list, id[5]);
            }
        } else if (buildState == 1) {
            final int n2 = UiLayout.pickButton(list, left, top, f, h - TipPanel.getFrameWidth(7));
            if (n2 == 0) {
                UiLayout.hideButton(list, id[2]);
                UiLayout.hideButton(list, id[5]);
            }
        } else if (buildState == 2) {
            final int n2 = UiLayout.pickButton(list, left, top, f, h);
            if (n2 == 0) {
                UiLayout.hideButton(list, id[3]);
                UiLayout.hideButton(list, id[4]);
                UiLayout.hideButton(list, id[5]);
            }
        } else if (buildState == 10) {
            final int n2 = UiLayout.pickButton(list, left, top, f, h);
            if (n2 == 0) {
                UiLayout.hideButton(list, id[3]);
                UiLayout.hideButton(list, id[4]);
                UiLayout.hideButton(list, id[5]);
            }
        } else if (buildState == 11) {
            final int h2 = UiLayout.pickButton(list, left, top, f, h - TipPanel.getFrameWidth(7));
            if (h2 == 0) {
                UiLayout.hideButton(list, id[1]);
                UiLayout.hideButton(list, id[5]);
            }
        }
    }

    /**
     * 打开添加建筑候选面板，显示可建列表。
     */
    private static void showHouseMenu() {
        buildMode = 1;
        final int h = TipPanel.footerY;
        final int w = TipPanel.dialogWidth;
        final int h2 = Background.getImageHeight(1876, 0);
        unitWidth = (5 * screenWidth / 240);
        // The selected tab is read before the strip is removed, so the selection survives the
        // rebuild. It is restored only when it is not negative.
        int index = TabStrip.getSelected("choosehouse");
        TabStrip.removeTab("choosehouse");
        final boolean b = TabStrip.addTab("choosehouse", new short[]{
                (short)TipPanel.dialogX, (short)TipPanel.contentY,
                (short) w, (short) h
        });

        if (b) {
            for (int i = 0; i < buttonIdPairs.length; ++i) {
                TabStrip.addTabItem("choosehouse", buttonIdPairs[i], "");
            }
            if (index >= 0) {
                TabStrip.setSelected("choosehouse", index);
            }
        }
        // The list area is the footer height minus the tab image height, one button row and 15
        // pixels of margin.
        panelHeight = h - h2 - buttonHeight - 15;
        panelWidth = w - 2 * 5;
        String startTab = "buildHouse";
        UiLayout.setVisible(startTab, true);
        UiLayout.createButton(startTab+"_create", 8, 2563, 2563, "", buttonWidth);
        UiLayout.createButton(startTab+"_return", 8, 2547, 2547, "", buttonWidth);
        // Buttons are moved only while the layout state is 0. The same check guards the layouts in
        // showCheckHouse and showRecruitQueue.
        if (UiLayout.getLayoutState(startTab) == 0) {
            final int x1 = TipPanel.dialogX + 5;
            final int y2 = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
            UiLayout.moveButton(startTab, startTab+"_create", x1, y2);
            UiLayout.moveButton(startTab, startTab+"_return", x1 + panelWidth - buttonWidth, y2);
        }
        ScrollBar.reset("choosehouse");
        // The first four values are the visible list rectangle. The last two are the content size:
        // panelWidth wide and 12 lines plus 25 pixels high.
        ScrollBar.setBounds("choosehouse", new short[]{(short) (TipPanel.dialogX + 5), (short) (h2 + TipPanel.contentY + 5),
                (short) panelWidth, (short) panelHeight,
                0, 0, (short) panelWidth, (short) (12 * lineHeight + 25)});
        // Every time this panel opens, the list starts at the top.
        ScrollBar.getValues("choosehouse")[5] = 0;
    }

    /**
     * 绘制所选可建建筑的说明、产出与建造需求。
     */
    private static void drawChooseHouse() {
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9,
                TipPanel.dialogWidth, 2755, false);
        TabStrip.paint("choosehouse");
        int x1 = TipPanel.dialogX;
        int y = Background.getImageHeight(
                1876, 0) + TipPanel.contentY + 5;
        TipPanel.drawFrameGrid(5, x1 + 5, y, panelWidth, panelHeight);
        ScrollBar.setPosition("choosehouse", TipPanel.dialogX +
                panelWidth - 5, y + 5, panelHeight - 10);
        UiLayout.setActive("buildHouse", buildMode == 1);
        short scrollY = ScrollBar.getValues("choosehouse")[5];
        int textX = TipPanel.dialogX + 15;
        int listY = 0;
        int[] clip = Canvas2.saveClip();
        Canvas2.setClip(textX, y + 5, panelWidth - 25, panelHeight - 10);
        int lineStartY = y + 5 - scrollY + 5;
        // chooseHouseIndex indexes the seven-entry buildingTypes array, so it must stay within 0
        // to 6. All figures in this panel are for level 1.
        short icon = TipPanel.pickImage(CityData.getIconId(buildingTypes[chooseHouseIndex],
                1), 0);
        Background.drawImage(icon, textX, lineStartY,0);
        Canvas2.setColor(0x808080);
        short sub = buildingTypes[chooseHouseIndex];
        int wImg = Background.getImageWidth(icon,0);
        int drawWrapped = Canvas2.drawWrapped(CityData.getDescription(sub), textX + unitWidth + wImg,
                lineStartY, textX + wImg, Background.getImageHeight(1876, 0) + TipPanel.contentY + unitHeight * 2,
                TipPanel.dialogX + TipPanel.dialogWidth - unitWidth * 2 - (textX + wImg + unitWidth), 5 * Canvas2.getFontHeight());
        int lineEndY = lineStartY + Background.getImageHeight(icon, 0);

        // The requirement block starts below whichever ends lower, the icon or the wrapped
        // description.
        if (drawWrapped > lineEndY
                && drawWrapped > 0) {
            lineEndY = drawWrapped;
        }
        int lineY = lineEndY + 10;
        TipPanel.drawFrameWithText(textX, lineY, 10,
                panelWidth - 15 - unitWidth * 3, "", false);
        lineY += 10;
        Background.drawImage(2485, textX, lineY, 0);
        lineY += unitHeight + Background.getImageHeight(2485, 0);
        // attrNames and textBuf are parallel arrays of four entries. Both loops below use
        // attrNames.length.
        String[] attrNames;
        String[] textBuf;
        String prereqText = "无";
        attrNames =
                new String[]{"\u9700\u8981\u7cae\u98df", "\u9700\u8981\u94dc\u94b1",
                        "\u524d\u63d0\u5efa\u7b51", "\u5efa\u9020\u65f6\u95f4"};
        if (CityData.getPrereqType(sub, 1) != -1) {
            prereqText = CityData.getTypeName(CityData.getPrereqType(sub, 1));
        }
        textBuf = new String[]{CityData.getNeedGrain(sub,
                1) + "",
                CityData.getNeedCopper(sub,
                        1) + "",
                CityData.getPrereqLevel(sub,
                        1)
                        + "级" + prereqText,
                TipPanel.formatDuration(CityData.getBuildTime(sub,
                        1))};
        int idx = 0;
        // Only outputs above zero get a row. idx counts the rows drawn so far, so later rows and
        // the separator image move down by one font height for each row.
        if (CityData.getGrainOutput(sub, 1) > 0) {
            Canvas2.setColor(0x7EF8C3);
            Canvas2.drawString("\u7cae\u98df\u4ea7\u91cf", textX, lineY, 0);
            Canvas2.setColor(0xF9FF37);
            Canvas2.drawString(
                    CityData.getGrainOutput(sub, 1) + "",
                    textX + Canvas2.measureText("\u7cae\u98df\u4ea7\u91cf")
                            + unitWidth + 3 * 5, lineY, 0);
            ++idx;
        }
        if (CityData.getCopperOutput(sub, 1) > 0) {
            Canvas2.setColor(0x7EF8C3);
            Canvas2.drawString("\u94dc\u94b1\u4ea7\u91cf", textX, lineY + idx
                    * Canvas2.getFontHeight(), 0);
            Canvas2.setColor(0xF9FF37);
            Canvas2.drawString(
                    CityData.getCopperOutput(sub, 1) + "",
                    textX + Canvas2.measureText("\u94dc\u94b1\u4ea7\u91cf")
                            + unitWidth + 3 * 5, lineY + idx
                            * Canvas2.getFontHeight(), 0);
            ++idx;
        }

        if (CityData.getPopBonus(sub, 1) > 0) {
            Canvas2.setColor(0x7EF8C3);
            Canvas2.drawString("\u4eba\u53e3\u52a0\u6210", textX, lineY + idx * Canvas2.getFontHeight(), 0);
            Canvas2.setColor(0xF9FF37);
            // Like the other value columns, this x comes from the width of the same label, so all
            // values start in one column.
            Canvas2.drawString(CityData.getPopBonus(sub, 1) + "",
                    textX + Canvas2.measureText("\u94dc\u94b1\u4ea7\u91cf") + unitWidth + 3 * 5,
                    lineY + idx * Canvas2.getFontHeight(), 0);
            ++idx;
        }
        Canvas2.setColor(0x7EF8C3);
        // Indices 2 to 6 of buildingTypes add one extra line. Indices 0 and 1 add none.
        if (chooseHouseIndex == 2) {
            Canvas2.drawString("\u63d0\u5347\u79d1\u6280\u7684\u7b49\u7ea7", textX,
                    lineY + idx * Canvas2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 3) {
            Canvas2.drawString("\u53ef\u62db:\u6c11\u5175", textX,
                    lineY + idx * Canvas2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 4) {
            Canvas2.drawString("\u53ef\u62db:\u5f13\u5175", textX,
                    lineY + idx * Canvas2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 5) {
            Canvas2.drawString("\u53ef\u62db:\u5f29\u8f66", textX,
                    lineY + idx * Canvas2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 6) {
            Canvas2.drawString("\u53ef\u62db:\u8f7b\u9a91\u5175", textX,
                    lineY + idx * Canvas2.getFontHeight(), 0);
            ++idx;
        }
        Canvas2.setColor(0x7EF8C3);
        Background.drawImage(2484, textX, lineY + idx *
                Canvas2.getFontHeight() + 5, 0);
        // Moves past the separator image and the idx output rows, so the requirement table starts
        // below them.
        lineY += 10 + Background.getImageHeight(2485, 0) + idx
                * Canvas2.getFontHeight();
        int i = 0;
        while (i < attrNames.length) {
            Canvas2.drawString(attrNames[i], textX,
                    lineY + i * Canvas2.getFontHeight(), 0);
            ++i;
        }
        Canvas2.setColor(0xF9FF37);
        i = 0;
        while (i < attrNames.length) {
            Canvas2.drawString(textBuf[i], textX + Canvas2.measureText("\u94dc\u94b1\u4ea7\u91cf")
                            + 5 + 3 * 5, lineY + i * Canvas2.getFontHeight(), 0);
            ++i;
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * 根据所选建筑的类型打开相应界面。
     */
    private static void selectBuildMenu() {
        // The building type decides the screen: below 3 is the check-house view, 3 is research and
        // above 3 is the soldier screen. render branches on buildLevel in the same way.
        buildLevel = Fief.getType(cityIndex, buildSelection);
        if (buildLevel < 3) {
            showCheckHouse();
            // checkHouseSub is reset after the panel is built, so the view always reopens on its
            // first sub-view.
            checkHouseSub = 0;
            return;
        } else if (buildLevel > 3) {
            showSoldierMenu();
            return;
        } else if (buildLevel == 3) {
            refreshTechList();
            checkFlag = 0;
            return;
        }
    }

    /**
     * 显示建筑详情、升级与拆除等选项。
     */
    private static void showCheckHouse() {
        checkHouseFlag = 1;
        panelWidth = TipPanel.dialogWidth - 5 * 2;
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        int left = TipPanel.dialogX + 5;
        int top = TipPanel.dialogY + TipPanel.dialogHeight
                - buttonHeight - 5;
        short graphIndex = CityData.getIconId(buildLevel, 1);
        short descIcon = TipPanel.pickImage(graphIndex, 0);
        int descIconHeight = Background.getImageHeight(descIcon, 0);
        // The scroll list gets the panel height minus the icon height and 15 pixels of margin.
        int listTop = panelHeight - descIconHeight - 15;
        listHeight = listTop;
        String type = "checkhouse";
        String[] buttonIds = new String[]{"checkhouse_intoFiefinfo", "checkhouse_level",
                "checkhouse_remove", "checkhouse_return"};
        UiLayout.setVisible(type, true);
        UiLayout.createButton("checkhouse_intoFiefinfo", 8, 2871, 2871, "\u7ba1\u7406\u5c01\u5730",
                wideButtonWidth);
        UiLayout.createButton("checkhouse_level", 8, 2573, 2573, "", buttonWidth);
        UiLayout.createButton("checkhouse_remove", 8, 2552, 2552, "", buttonWidth);
        UiLayout.createButton("checkhouse_return", 8, 2547, 2547, "", buttonWidth);
        // The upgrade button is placed only while the level is below Fief.getUpgradeCost. Type
        // 0 puts the centred wide button where other types put the remove button.
        if (UiLayout.getLayoutState(type) == 0) {
            byte level = Fief.getLevel(cityIndex, buildSelection);
            byte cf = Fief.getType(cityIndex, buildSelection);
            if (level < Fief.getUpgradeCost(fiefId, cf)) {
                UiLayout.moveButton(type, buttonIds[1], left, top);
            }
            if (buildLevel == 0) {
                UiLayout.moveButton(type, buttonIds[0],
                        (screenWidth - wideButtonWidth) / 2, top);
            } else {
                UiLayout.moveButton(type, buttonIds[2],
                        (screenWidth - buttonWidth) / 2, top);
            }
            UiLayout.moveButton(type, buttonIds[3], left + panelWidth - buttonWidth, top);
        }
        ScrollBar.reset("buildcheck");
        int left1 = TipPanel.dialogX + 5;
        int top1 = TipPanel.contentY + 15 + descIconHeight;
        int width = panelWidth;
        int height = listHeight;
        ScrollBar.setBounds("buildcheck", new short[]{(short) left1, (short) top1,
                (short) width, (short) height});

        String desc = CityData.getDescription(buildLevel);
        // The content height is six text lines plus the measured height of the wrapped
        // description, so the whole text can be scrolled into view.
        int actHeight = TipPanel.drawGlass(desc, panelWidth - 2 * 5);
        ScrollBar.setSize("buildcheck", panelWidth, 6 * lineHeight + actHeight);
        ScrollBar.getValues("buildcheck")[5] = 0;
    }

    /**
     * 有招募队列时打开队列界面，否则打开兵种选择界面。
     */
    private static void showSoldierMenu() {
        // A non-empty state array opens the queue view (militaryState 5). A null or empty array opens
        // unit selection (militaryState 0). militaryState is set after the show method returns.
        recruitIndexArray = Fief.getSoldierStates(cityIndex, buildSelection);
        if (recruitIndexArray != null && recruitIndexArray.length > 0) {
            showRecruitQueue();
            militaryState = 5;
            return;
        }
        showUnitSelection();
        militaryState = 0;
    }

    /**
     * 布置招募队列界面：加速、取消、招募与返回按钮及队列列表。
     */
    private static void showRecruitQueue() {
        // 招募队列界面
        byte icon = Fief.getType(cityIndex, buildSelection);
        short iconId = TipPanel.pickImage(CityData.getIconId(icon,
                1), 0);
        int descIconHeight = Background.getImageHeight(iconId, 0);
        final int imgHeight = Background.getImageHeight(2500, 0);
        panelWidth = TipPanel.dialogWidth - 2 * 5;
        // The info panel is the icon height plus 5 pixels above and below. With a 40-pixel icon it
        // is 50.
        panelHeight = descIconHeight + 2 * 5;
        // The queue list gets what is left of the footer after two info panels, the header image,
        // one text line, one button row and 15 pixels.
        listHeight = TipPanel.footerY - panelHeight * 2 - imgHeight -
                lineHeight - 15 - buttonHeight;
        String type = "recruiting";
        String[] buttonIds = new String[]{"recruiting_speed", "recruiting_cancel",
                "recruiting_recruit", "recruiting_return"};
        // The speed and cancel buttons are stacked in the right-hand column, one button height
        // plus 5 pixels apart.
        int infoListX = TipPanel.dialogX + panelWidth - buttonWidth;
        int infoListY = TipPanel.contentY + panelHeight + 2 * 5 + imgHeight;
        int left = TipPanel.dialogX + 5;
        int top = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        UiLayout.setVisible(type, true);
        UiLayout.createButton(buttonIds[0], 8, 2585, 2585, "", buttonWidth);
        UiLayout.createButton(buttonIds[1], 8, 2569, 2569, "", buttonWidth);
        UiLayout.createButton(buttonIds[2], 8, 2589, 2589, "", buttonWidth);
        UiLayout.createButton(buttonIds[3], 8, 2547, 2547, "", buttonWidth);
        if (UiLayout.getLayoutState(type) == 0) { //位置移动
            UiLayout.moveButton(type, buttonIds[0], infoListX, infoListY);
            UiLayout.moveButton(type, buttonIds[1], infoListX, infoListY + buttonHeight + 5);
            UiLayout.moveButton(type, buttonIds[2], left, top);
            UiLayout.moveButton(type, buttonIds[3], left + panelWidth - buttonWidth, top);
        }
        // The states are fetched again here because this method reads them directly.
        recruitIndexArray = Fief.getSoldierStates(cityIndex, buildSelection);
        // Stays -1 when no entry has state 0 or 3. Otherwise it ends as the last such index.
        recruitIndex = -1;
        int listTopY = TipPanel.contentY + 5 + 2 * panelHeight + imgHeight + lineHeight;
        SelectList.removeList("soldierque");
        final boolean d = SelectList.addList("soldierque", new short[]{(short) (TipPanel.dialogX + 5), (short) listTopY,
                (short) panelWidth, (short) listHeight}) == 0;
        // Slots are appended only when addList returned 0. Each entry in state 1 adds one slot of
        // height 22.
        if (d) {
            if (recruitIndexArray != null) {
                for (int i = 0; i < recruitIndexArray.length; ++i) {
                    if (recruitIndexArray[i] == 1) {
                        SelectList.appendSlot("soldierque", 22);
                    } else if (recruitIndexArray[i] == 0
                            || recruitIndexArray[i] == 3) {
                        recruitIndex = i;
                    }
                }
            }
        }
        bufferHeight = 1;
    }

   /**
    * Runs one frame of the recruit, dismiss and urgent-recruit input. A number is entered first;
    * then awaitingReply switches to the confirm menu. It returns 1 once a request has been sent
    * (or for mode 3), 0 when the number input returns -100, and -1 otherwise.
    */
   private static int handleRecruitDialog() {
      String name;
      int action;
      String cmd;
      if (awaitingReply) {
         action = TipPanel.checkTimeout();
         if ((cmd = TipPanel.getCmdText(action)).equals(TipPanel.sureTipKey)) {
            if (actionMode == 0) {
               sendSoldierRecruit(fiefId, Fief.getBuildId(cityIndex, buildSelection), buildSlot, buildTimeSlot, 0);
               TipPanel.showNotice("正在招募");
               return 1;
            }

            if (actionMode == 1) {
               long fief = fiefId;
               int slot = buildSlot;
               int timeSlot = buildTimeSlot;
               // Mode 1 builds its own packet with the fief, troop slot and count.
               DataReader.start(name = "generalWithSoldier");
               DataReader.putLong(name, fief);
               DataReader.putShort(name, (short)slot);
               DataReader.putInt(name, timeSlot);
               byte[] packet = DataReader.build(name);
               DataReader.clear(name);
               NetSender.send((short)4651, packet);
               TipPanel.showNotice("正在解散");
               return 1;
            }

            if (actionMode == 2) {
               sendSoldierRecruit(fiefId, Fief.getBuildId(cityIndex, buildSelection), buildSlot, buildTimeSlot, 1);
               TipPanel.showNotice("正在招募");
               return 1;
            }

            if (actionMode == 3) {
               return 1;
            }
         } else if (cmd.equals(TipPanel.returnTipKey)) {
            awaitingReply = false;
         } else if (cmd.equals("allaverage")) {
            action = -1;
            actionCode = -1;
            sendSoldierAverageRecruit(fiefId, buildSlot, buildTimeSlot, 0, (byte)(actionMode == 0 ? 0 : 1));
            // Clearing awaitingReply goes back to the number input.
            awaitingReply = false;
            TipPanel.showNotice("获取平均招募信息...");
         } else if (cmd.equals("idleaverge")) {
            action = -2;
            actionCode = -2;
            sendSoldierAverageRecruit(fiefId, buildSlot, buildTimeSlot, 1, (byte)(actionMode == 0 ? 0 : 1));
            awaitingReply = false;
            TipPanel.showNotice("获取平均招募信息...");
         }
      } else {
         long input;
         if ((input = NationPanel.updateNumberInput()) == -100L) {
            return 0;
         }

         // Negative values other than -100 keep the number input open.
         if (input >= 0L) {
            awaitingReply = true;
            // The count is narrowed to int.
            buildTimeSlot = (int)input;
            if (actionMode == 0) {
               name = "确定招募" + buildTimeSlot + "个" + TroopTypes.getName(buildSlot) + "吗？";
               TipPanel.showMenu(name, new String[]{TipPanel.sureTipKey, "allaverage", "idleaverge", TipPanel.returnTipKey}, new short[]{3265, 3270, 3263, TipPanel.returnImage[0]}, new String[]{"普通招募", "全部平均", "空闲平均", "返回"}, 0);
            } else if (actionMode == 1) {
               name = "确定解散" + buildTimeSlot + "个" + TroopTypes.getName(buildSlot) + "吗？";
               TipPanel.showDialog(name, 0);
            } else if (actionMode == 2) {
               name = "确定急招" + buildTimeSlot + "个" + TroopTypes.getName(buildSlot) + "吗？";
               TipPanel.showMenu(name, new String[]{TipPanel.sureTipKey, "allaverage", "idleaverge", TipPanel.returnTipKey}, new short[]{3265, 3270, 3263, TipPanel.returnImage[0]}, new String[]{"普通急招", "全部平均", "空闲平均", "返回"}, 0);
            } else if (actionMode == 3) {
               return 1;
            }
         }
      }

      return -1;
   }

   /**
    * Despite its name, this only draws: the dialog while a reply is awaited, otherwise the number
    * input.
    */
   private static void closeDialog() {
      if (awaitingReply) {
         TipPanel.draw();
      } else {
         NationPanel.drawNumberInput();
      }

   }

   /**
    * Reloads the list and returns to the list screen (checkFlag 0).
    */
   public static void reset2() {
      refreshTechList();
      checkFlag = 0;
   }

   /**
    * Runs the research screen for one frame. checkFlag selects the sub-screen: 0 is the list, 1 to
    * 4 are the build, remove and menu steps, 5 is the upgrade panel, and 6 to 8 are the cancel,
    * gold and normal confirm dialogs. It returns 0 when the caller should close the screen and -1
    * to stay open.
    */
   public static int updateResearch() {
      if (checkFlag == 0) {
         // researchId becomes the first study type whose upgrade site is 0 and that belongs to
         // this fief. The layout is rebuilt only when that id changes, so it is not rebuilt every
         // frame. buildTypes must already be filled, for example by reset2.
         int previousId = researchId;
         researchId = -1;

         for(int i = 0; i < buildTypes.length; ++i) {
            if (TechTable.getUpgradeSite(buildTypes[i]) == 0 && TechTable.getFiefId(buildTypes[i]) == fiefId) {
               researchId = buildTypes[i];
               break;
            }
         }

         if (previousId != researchId) {
            if (researchId >= 0) {
               byte buildType = Fief.getBuildType(cityIndex, buildSelection);
               short buildImageId = CityData.getBuildImageId(buildType, 1);
               buildImageId = TipPanel.pickImage(buildImageId, 0);
               int imageWidth = Background.getImageWidth(buildImageId, 0);
               panelWidth = TipPanel.dialogWidth - 10;
               panelHeight = imageWidth + 10;
               // With a research running, the list sits below two panels and two header lines.
               // Example: footerY 400, panelHeight 50, lineHeight 20 and buttonHeight 30 leave
               // 400-100-15-40-30 = 215.
               listHeight = TipPanel.footerY - 2 * panelHeight - 15 - 2 * lineHeight - buttonHeight;
               short buttonX = (short)(TipPanel.dialogX + panelWidth - buttonWidth);
               short buttonY = (short)(TipPanel.contentY + 15 + lineHeight + panelHeight);
               short bottomY = (short)(TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight);
               btnRectA2 = new short[]{buttonX, buttonY, (short)buttonWidth, (short)buttonHeight};
               btnRectB = new short[]{buttonX, (short)(buttonY + buttonHeight + 5), (short)buttonWidth, (short)buttonHeight};
               btnRectC = new short[]{buttonX, bottomY, (short)buttonWidth, (short)buttonHeight};
               buildTypes = TechTable.getStudyTypes();
               SelectList.removeList("itemlist_study");
               short[] listBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 2 * lineHeight + 2 * panelHeight), (short)(TipPanel.dialogWidth - 10), (short)listHeight};
               rowHeight = 2 * Canvas2.getFontHeight();
               // Rows are never shorter than 60, even with a small font.
               if (rowHeight < 60) {
                  rowHeight = 60;
               }

               // Slots are appended only when the list was newly added, giving one slot per build
               // type. Row indexes therefore match buildTypes.
               if (SelectList.addList("itemlist_study", listBounds) == 0) {
                  for(int i = 0; i < buildTypes.length; ++i) {
                     SelectList.appendSlot("itemlist_study", rowHeight);
                  }
               }

               // selectionIndex values: 0 and 1 are the two side buttons, 2 is the list and 3 is
               // the bottom button.
               selectionIndex = 0;
            } else {
               layoutTechList();
            }
         }

         int activeState = TipPanel.getActiveState();
         int resultCode = 0;
         if (activeState == 0) {
            // Touches on the buttons are checked before any key, and a touch consumes the input so
            // later checks in this frame do not see it.
            if (InputState.isInRect(1, btnRectC[0], btnRectC[1], btnRectC[2], btnRectC[3])) {
               selectionIndex = 3;
               TipPanel.markActive();
               InputState.consume();
            } else if (InputState.isInRect(1, btnRectA2[0], btnRectA2[1], btnRectA2[2], btnRectA2[3])) {
               selectionIndex = 0;
               TipPanel.markActive();
               InputState.consume();
            } else if (InputState.isInRect(1, btnRectB[0], btnRectB[1], btnRectB[2], btnRectB[3])) {
               selectionIndex = 1;
               TipPanel.markActive();
               InputState.consume();
            } else if (InputState.isPressed(262144)) {
               selectionIndex = 3;
               TipPanel.markActive();
               InputState.consume();
            } else {
               // While the list has focus it reads the keys itself. Otherwise up and down move
               // between 0 and 3 without wrapping, and the keys are cleared so the list does not
               // act on them too.
               if (selectionIndex != 2) {
                  if (InputState.isPressed(2)) {
                     if (selectionIndex < 3) {
                        ++selectionIndex;
                     }
                  } else if (InputState.isPressed(1)) {
                     if (selectionIndex > 0) {
                        --selectionIndex;
                     }
                  } else if (InputState.isPressed(65536)) {
                     resultCode = 1;
                  }

                  InputState.clearKeys();
               }

               // >= 10000: row confirmed, <= -100: row focused, list length: left below, -1: left above
               buildIndex = SelectList.handleInput("itemlist_study", selectionIndex == 2 ? 3 : 2);
               if (buildIndex >= 10000) {
                  buildIndex -= 10000;
                  resultCode = 1;
               } else if (buildIndex <= -100) {
                  selectionIndex = 2;
                  buildIndex = -buildIndex - 100;
               } else if (buildIndex == buildTypes.length) {
                  selectionIndex = 3;
               } else if (buildIndex == -1) {
                  buildIndex = 0;
                  selectionIndex = 1;
               }
            }
         }

         // A touch activation or the confirm key acts on whatever currently has focus.
         if (activeState == 2 || resultCode != 0) {
            if (selectionIndex == 2) {
               // Only one research may run at a time, so no row can be started while researchId is
               // set.
               if (researchId >= 0) {
                  TipPanel.showConfirm("同时只能研究一个科技");
               } else if (TechTable.getCurrentLevel(buildTypes[buildIndex]) >= TechTable.getMaxLevel(buildTypes[buildIndex])) {
                  TipPanel.showConfirm("已满级");
               } else {
                  checkFlag = 5;
                  initSchoolLevel();
               }
            } else if (selectionIndex == 0) {
               // With a research running, button 0 opens the city request and goes to the menu
               // (4). Without one, it opens the build panel (1).
               if (researchId >= 0) {
                  openCity(0, 4619);
                  checkFlag = 4;
               } else {
                  checkFlag = 1;
                  initBuildPanel();
               }
            } else if (selectionIndex == 1) {
               // With a research running, button 1 asks to cancel it (6). Without one, it opens
               // the remove-type panel (2).
               if (researchId >= 0) {
                  TipPanel.showDialog("取消科技将不返还资源,您确定取消吗?", 0);
                  checkFlag = 6;
               } else {
                  checkFlag = 2;
                  initRemoveTypePanel();
               }
            } else if (selectionIndex == 3) {
               return 0;
            }
         }
      } else {
         int result;
         // In every sub-screen a result of 0 normally returns to the list and refreshes it, and a
         // result of 1 either closes or advances. State 2 moves to 3 and state 3 moves to 4.
         if (checkFlag == 1) {
            result = updateBuildUpgrade();
            if (result == 0) {
               checkFlag = 0;
               refreshTechList();
            } else if (result == 1) {
               return 0;
            }
         } else if (checkFlag == 2) {
            result = updateRemoveType();
            if (result == 0) {
               checkFlag = 0;
               refreshTechList();
            } else if (result == 1) {
               checkFlag = 3;
            }
         } else if (checkFlag == 3) {
            result = updateRemoveConfirm();
            if (result == 0) {
               checkFlag = 2;
               initRemoveTypePanel();
            } else if (result == 1) {
               checkFlag = 4;
            } else if (result == 2) {
               return 0;
            }
         } else if (checkFlag == 4) {
            result = handleMenu();
            if (result == 0) {
               checkFlag = 0;
               refreshTechList();
            } else if (result == 1) {
               return 0;
            }
         } else {
            if (checkFlag == 5) {
               String key = "schoollevel";
               // One key sets the panel's cached value to 0 and the other lowers it by one. Both
               // consume the input.
               if (InputState.isPressed(131072)) {
                  TipPanel.markActive();
                  UiLayout.setValue(key, 0);
                  InputState.consume();
               } else if (InputState.isPressed(262144)) {
                  TipPanel.markActive();
                  UiLayout.setValue(key, UiLayout.getValue(key) - 1);
                  InputState.consume();
               }

               String status = UiLayout.readStatus(key, 3);
               int resultCode;
               // A status ending in "2" means a panel button was activated. The flag tells which:
               // 0 leads to the normal confirm (8), 1 to the gold confirm (7) and 2 back to the
               // list.
               if (status.endsWith("2")) {
                  byte flag = UiLayout.getFlag(key);
                  if (flag == 0) {
                     String message = "确定升级" + TechTable.getTypeName(buildTypes[buildIndex]) + "吗?";
                     TipPanel.showDialog(message, 0);
                     checkFlag = 8;
                     resultCode = -1;
                  } else if (flag == 1) {
                     int nextLevel = TechTable.getCurrentLevel(buildTypes[buildIndex]) + 1;
                     int cost = TechTable.getUpgradeCost(buildTypes[buildIndex], nextLevel);
                     // Example: a cost of 25000 gives 2 + 1 = 3 gold, 30000 gives exactly 3, and 0
                     // gives 0.
                     int remainder = cost % 10000;
                     // one gold for every started 10000 of the upgrade cost
                     int gold = cost / 10000 + (remainder > 0 ? 1 : 0);
                     if (SaveRecord.getGold() >= gold) {
                        checkFlag = 7;
                        String message = "升级" + TechTable.getTypeName(buildTypes[buildIndex]) + "将消耗您" + gold + "黄金。确定黄金升级吗？";
                        TipPanel.showDialog(message, 0);
                     } else {
                        // When gold is short, the screen stays on the upgrade panel (5).
                        Recharge.show(GameState.getState(), "黄金不足");
                     }

                     resultCode = -1;
                  } else {
                     // Flag 2 returns to the list without refreshing it.
                     resultCode = flag == 2 ? 0 : -1;
                  }
               } else {
                  resultCode = -1;
               }

               if (resultCode == 0) {
                  checkFlag = 0;
               }
            } else if (checkFlag == 6) {
               result = TipPanel.checkTimeout();
               // Result 0 sends the cancel request with the building's remaining time and the
               // running research id.
               if (result == 0) {
                  TipPanel.showNotice("取消升级");
                  long remainTime = Fief.getRemainTimeOf(cityIndex, buildSelection);
                  String key = "techResearch";
                  DataReader.start(key);
                  DataReader.putLong(key, fiefId);
                  DataReader.putLong(key, remainTime);
                  DataReader.putShort(key, (short)researchId);
                  byte[] packet = DataReader.build(key);
                  DataReader.clear(key);
                  NetSender.send((short)4676, packet);
               } else if (result == 1) {
                  refreshTechList();
                  checkFlag = 0;
               }
            } else {
               if (checkFlag == 7) {
                  result = TipPanel.checkTimeout();
                  if (result == 0) {
                     // The gold path passes 1 as the last argument and the normal path passes 0.
                     // Both request the current level + 1.
                     sendTechResearch(fiefId, Fief.getBuildId(cityIndex, buildSelection), buildTypes[buildIndex], TechTable.getCurrentLevel(buildTypes[buildIndex]) + 1, 0, 1);
                     TipPanel.showNotice("研究科技请求");
                     checkFlag = 0;
                     refreshTechList();
                  } else if (result == 1) {
                     // Going back from a confirm dialog reopens the upgrade panel.
                     initSchoolLevel();
                     checkFlag = 5;
                  }
               } else if (checkFlag == 8) {
                  result = TipPanel.checkTimeout();
                  if (result == 0) {
                     sendTechResearch(fiefId, Fief.getBuildId(cityIndex, buildSelection), buildTypes[buildIndex], TechTable.getCurrentLevel(buildTypes[buildIndex]) + 1, 0, 0);
                     TipPanel.showNotice("研究科技请求");
                     checkFlag = 0;
                     refreshTechList();
                  } else if (result == 1) {
                     initSchoolLevel();
                     checkFlag = 5;
                  }
               }
            }
         }
      }

      return -1;
   }

   /**
    * Draws whichever sub-screen checkFlag selects. The list layout here must match the rectangles
    * and list bounds set in updateResearch and layoutTechList.
    */
   public static void drawResearch() {
      if (checkFlag == 0) {
         drawPanelFrame((short)2773);
         int x = TipPanel.dialogX + 5;
         int y = TipPanel.contentY + 5;
         TipPanel.drawFrameGrid(5, x, y, panelWidth, panelHeight);
         byte buildType = Fief.getBuildType(cityIndex, buildSelection);
         byte buildLevel = Fief.getBuildLevel(cityIndex, buildSelection);
         short imageId = CityData.getBuildImageId(buildType, buildLevel);
         imageId = TipPanel.pickImage(imageId, 0);
         Background.getImageWidth(imageId, 0);
         int imageSize = Background.getImageHeight(imageId, 0);
         Background.drawImage(imageId, x + 5, y + 3, 0);
         TipPanel.drawOutlinedText("书院(" + buildLevel + "级)", x + imageSize + 10, y, 16383799, 0, 0);
         TipPanel.drawText("研究科技", x + imageSize + 10, y + lineHeight, 0, 13421772);
         int rowY = y + panelHeight;
         int listY;
         if (researchId >= 0) {
            // Places a 16-pixel-high icon in the middle of a text line. Example: lineHeight 24
            // gives an offset of 4.
            Background.drawImage(2538, x, rowY + (lineHeight - 16) / 2, 0);
            int researchY = rowY + lineHeight;
            short researchImage = TipPanel.pickImage(TechTable.getBuildImageIdOf(researchId), 0);
            Background.getImageWidth(researchImage, 0);
            int researchImageSize = Background.getImageHeight(researchImage, 0);
            int level = TechTable.getCurrentLevel(researchId);
            int totalTime = TechTable.getTotalTime(researchId, level + 1);
            int remainTime = TechTable.getRemainTime(researchId);
            TipPanel.drawFrameGrid(5, x, researchY, panelWidth, panelHeight);
            Background.drawImage(researchImage, x + 5, researchY + 3, 0);
            TipPanel.drawText(TechTable.getTypeName(researchId), x + 10 + researchImageSize, researchY + 3, 0, 16383799);
            TipPanel.drawText("(" + level + ">" + (level + 1) + ")", x + 10 + researchImageSize + Canvas2.getTextWidth(TechTable.getTypeName(researchId)), researchY + 3, 0, 8421504);
            TipPanel.drawText(TipPanel.formatDuration((long)remainTime), x + 2 * unitWidth + researchImageSize, researchY + Canvas2.getFontHeight(), 0, 8421504);
            // Percent done; it needs totalTime above zero. Example: total 600 and remaining 150
            // give 450*100/600 = 75.
            TipPanel.drawProgressBar(x + 10 + researchImageSize, researchY + 2 * Canvas2.getFontHeight() + 3, panelWidth - researchImageSize - 20 - buttonWidth, (totalTime - remainTime) * 100 / totalTime, 1);
            int headerY = researchY + panelHeight;
            Background.drawImage(2534, x, headerY + (lineHeight - 16) / 2, 0);
            listY = headerY + lineHeight;
            // With a research running, buttons 0 and 1 use other icons because updateResearch then
            // gives them other actions.
            TipPanel.drawFrameWithIcon(btnRectA2[0], btnRectA2[1], 8, btnRectA2[2], 2585, selectionIndex == 0);
            TipPanel.drawFrameWithIcon(btnRectB[0], btnRectB[1], 8, btnRectB[2], 2569, selectionIndex == 1);
            TipPanel.drawFrameWithIcon(btnRectC[0], btnRectC[1], 8, btnRectC[2], 2547, selectionIndex == 3);
         } else {
            Background.drawImage(2534, x, rowY + (lineHeight - 16) / 2, 0);
            listY = rowY + lineHeight;
            TipPanel.drawFrameWithIcon(btnRectA2[0], btnRectA2[1], 8, btnRectA2[2], 2573, selectionIndex == 0);
            TipPanel.drawFrameWithIcon(btnRectB[0], btnRectB[1], 8, btnRectB[2], 2552, selectionIndex == 1);
            TipPanel.drawFrameWithIcon(btnRectC[0], btnRectC[1], 8, btnRectC[2], 2547, selectionIndex == 3);
         }

         SelectList.drawList("itemlist_study", x + panelWidth - 5, listY, listHeight);
         // The clip is saved here and restored after the loop, so rows scrolled past the list
         // edges are cut off.
         int[] clip = Canvas2.getClip();
         Canvas2.setClip(x, listY, panelWidth, listHeight);
         short scroll = SelectList.getEntry("itemlist_study")[4];
         // Each row is drawn at its slot offset minus the list's scroll.
         int baseY = listY - scroll;

         for(int i = 0; i < buildTypes.length; ++i) {
            int offset;
            // only rows that are at least partly visible are drawn
            if ((offset = SelectList.getSlotOffset("itemlist_study", i)) - scroll < listHeight && offset - scroll + rowHeight > 0) {
               TipPanel.drawFrameGrid(5, x, baseY + offset, panelWidth - 10, rowHeight);
               boolean selected = i == buildIndex && selectionIndex == 2;
               if (selected) {
                  TipPanel.drawFrameGrid(3, x - 2, baseY + offset - 3, panelWidth - 6, rowHeight + 6);
               }

               short iconId = TipPanel.pickImage(TechTable.getBuildImageIdOf(buildTypes[i]), 0);
               int iconSize = Background.getImageWidth(iconId, 0);
               Background.drawImage(iconId, x + unitWidth, baseY + (rowHeight - iconSize) / 2 + offset, 0);
               TipPanel.drawText(TechTable.getTypeName(buildTypes[i]), x + 2 * unitWidth + iconSize, baseY + offset, 0, selected ? 3381657 : 8421504);
               int level = TechTable.getCurrentLevel(buildTypes[i]);
               // Rows with upgrade site 0 show the owning fief's city instead of a level.
               if (TechTable.getUpgradeSite(buildTypes[i]) == 0) {
                  int fiefCity = Fief.getCityIndexOfFief(TechTable.getFiefId(buildTypes[i]));
                  String cityName = Fief.getCityName(fiefCity);
                  TipPanel.drawText("(在" + cityName + "中升级)", x + 2 * unitWidth + iconSize + Canvas2.getTextWidth(TechTable.getTypeName(buildTypes[i])), baseY + offset, 0, selected ? 16383799 : 8421504);
               } else {
                  TipPanel.drawText("(" + level + "级)", x + 2 * unitWidth + iconSize + Canvas2.getTextWidth(TechTable.getTypeName(buildTypes[i])), baseY + offset, 0, selected ? 16383799 : 8421504);
               }

               int descId = TechTable.getDescId(buildTypes[i]);
               boolean maxed = level >= TechTable.getMaxLevel(buildTypes[i]);
               // At max level the description uses the current level's value; otherwise it uses
               // the next level's.
               String description = TechTable.getDescription(descId, TechTable.getLevelValue(buildTypes[i], maxed ? level : level + 1));
               // The division happens first, so panelWidth 230 gives 76 before multiplying. Longer
               // descriptions are cut to maxLength characters and "..." is added.
               int maxLength = panelWidth / 3 * Canvas2.getTextWidth("是");
               if (maxLength < description.length()) {
                  description = description.substring(0, maxLength) + "...";
               }

               String text = maxed ? "已满级" : "升级:" + description;
               TipPanel.drawClippedText(text, x + 2 * unitWidth + iconSize, baseY + rowHeight / 2 + offset, panelWidth - iconSize - 3 * unitWidth, selected ? 8321219 : 8421504);
            }
         }

         Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
      } else if (checkFlag == 1) {
         drawBuildStats();
      } else if (checkFlag == 2) {
         drawRemoveTypePrompt();
      } else if (checkFlag == 3) {
         drawRemoveConfirm();
      } else if (checkFlag == 4) {
         drawMenu();
      } else if (checkFlag == 5) {
         drawBuildInfo();
      } else if (checkFlag == 6) {
         TipPanel.draw();
      } else if (checkFlag == 7) {
         TipPanel.draw();
      } else if (checkFlag == 8) {
         TipPanel.draw();
      }

   }

   /**
    * Reloads the study types and clears researchId. The next updateResearch then recomputes it and
    * rebuilds the layout only if a research turns up.
    */
   private static void refreshTechList() {
      buildTypes = TechTable.getStudyTypes();
      researchId = -1;
      layoutTechList();
   }

   /**
    * Lays out the screen for when no research is running: one panel, with the buttons starting at
    * the top of the content area.
    */
   private static void layoutTechList() {
      byte buildType = Fief.getBuildType(cityIndex, buildSelection);
      short buildImageId = CityData.getBuildImageId(buildType, 1);
      buildImageId = TipPanel.pickImage(buildImageId, 0);
      int imageWidth = Background.getImageWidth(buildImageId, 0);
      int frameWidth = TipPanel.getFrameWidth(12);
      panelWidth = TipPanel.dialogWidth - 10;
      panelHeight = imageWidth + 6;
      // Example: footerY 400, panelHeight 50, frameWidth 20 and buttonHeight 30 give
      // 400-50-20-20-30 = 280.
      listHeight = TipPanel.footerY - panelHeight - 20 - frameWidth - buttonHeight;
      short buttonX = (short)(TipPanel.dialogX + panelWidth - buttonWidth);
      short buttonY = (short)(TipPanel.contentY + 10);
      short bottomY = (short)(TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight);
      btnRectA2 = new short[]{buttonX, buttonY, (short)buttonWidth, (short)buttonHeight};
      btnRectB = new short[]{buttonX, (short)(buttonY + buttonHeight + 5), (short)buttonWidth, (short)buttonHeight};
      btnRectC = new short[]{buttonX, bottomY, (short)buttonWidth, (short)buttonHeight};
      // Removing the list first makes addList start empty, so the slot count follows the reloaded
      // buildTypes.
      SelectList.removeList("itemlist_study");
      short[] listBounds = new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 10 + frameWidth + panelHeight), (short)(TipPanel.dialogWidth - 10), (short)listHeight};
      rowHeight = 2 * Canvas2.getFontHeight();
      if (rowHeight < 60) {
         rowHeight = 60;
      }

      if (SelectList.addList("itemlist_study", listBounds) == 0) {
         for(int i = 0; i < buildTypes.length; ++i) {
            SelectList.appendSlot("itemlist_study", rowHeight);
         }
      }

      // Focus always restarts on button 0 after a relayout.
      selectionIndex = 0;
   }

   /**
    * Sets up the upgrade panel (state 5). This overwrites the shared unitHeight with a value of 3
    * per 320 pixels of height.
    */
   private static void initSchoolLevel() {
      unitHeight = 3 * screenHeight / 320;
      panelWidth = TipPanel.dialogWidth - 10;
      bodyHeight = TipPanel.footerY - 15 - buttonHeight;
      String key = "schoollevel";
      String[] buttonKeys = new String[]{"schoollevel_level", "schoollevel_gold", "schoollevel_return"};
      int left = TipPanel.dialogX + 5;
      int bottomY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
      UiLayout.setOpen(key, true);
      UiLayout.drawButton(buttonKeys[0], 8, 2573, 2573, "", buttonWidth);
      UiLayout.drawButton(buttonKeys[1], 8, 2875, 2875, "黄金升级", wideButtonWidth);
      UiLayout.drawButton(buttonKeys[2], 8, 2547, 2547, "", buttonWidth);
      // Slots are placed only while the panel state is 0, so reopening the panel keeps the
      // existing placement.
      if (UiLayout.getState(key) == 0) {
         UiLayout.placeSlot(key, buttonKeys[0], left, bottomY);
         // Centres the gold button. Example: screen 240 and unitWidth 5 give a width of 70 at x =
         // 85.
         UiLayout.placeSlot(key, buttonKeys[1], (screenWidth - wideButtonWidth) / 2, bottomY);
         UiLayout.placeSlot(key, buttonKeys[2], left + panelWidth - buttonWidth, bottomY);
      }

   }

    private static void drawBuildInfo(){
		int titleColor=3381657, textColor=6280918;
		drawPanelFrame((short)2771);
		TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 5, panelWidth, bodyHeight);
		UiLayout.resetState("schoollevel", true, false);
		int x = TipPanel.dialogX + 10, y = TipPanel.contentY + 10;
		// Every line of the tech panel describes the next level, one above the current one.
		int level = TechTable.getTechLevel(buildTypes[buildIndex])+1;
		TipPanel.drawText(new StringBuffer().append(TechTable.getTechName(buildTypes[buildIndex])).append(level).append("级").toString(), x, y, 0, titleColor);
		y += Canvas2.getLineHeight();
		Background.draw(2487, x, y, 0);
		int b0 = Background.getHeight(2488, 0);
		y += b0;
		int resCount = TechTable.getTechEffect(buildTypes[buildIndex]);
		int buildLevelReq = TechTable.getTechEffectValue(buildTypes[buildIndex], level);
		// drawWrappedText returns the y below the text, so the cost rows follow the effect text.
		y = Canvas2.drawWrappedText(TechTable.describeEffect(resCount, buildLevelReq), x, y, x, y, panelWidth-10, bodyHeight);
		String[] items = {"需要铜钱：", "前提建筑：", "需要时间："};
		String[] itemStrings = {
				new StringBuffer().append(TechTable.getTechCopperCost(buildTypes[buildIndex], level)).append("").toString(),
				new StringBuffer().append(CityData.getBuildingName(TechTable.getTechRequiredBuilding(buildTypes[buildIndex],level))).append("").append(TechTable.getTechRequiredBuildingLevel(buildTypes[buildIndex], level)).append("级").toString(),
				TipPanel.formatDuration(TechTable.getTechTime(buildTypes[buildIndex], level))};
		for (int idx = 0; idx < items.length; idx++) {
			TipPanel.drawText(items[idx], x, y + idx * Canvas2.getLineHeight(), 0, textColor);
			TipPanel.drawText(itemStrings[idx], x + Canvas2.stringWidth(items[idx]), y + idx * Canvas2.getLineHeight(), 0, textColor);
		}
		y += items.length * lineHeight;
		Canvas2.setColor(0xe7ff6a);
		Canvas2.drawWrappedText("如果铜钱不足,您也可以使用黄金升级", x, y, x, TipPanel.contentY + 10, panelWidth-10, bodyHeight-10);
    }

	private static void initBuildPanel(){
		int data2 = Background.getHeight(2487, 0);
		panelHeight = 2*lineHeight+6;
		// The header panel is at least 55 high. For example, lineHeight 16 gives 2*16+6 = 38,
		// which is raised to 55.
		if (panelHeight < 55) {
			panelHeight = 55;
		}
		// The cost list takes the height left above the footer after the header, the button row
		// and the two background strips of height data2.
		listHeight = TipPanel.footerY - 20 - panelHeight - buttonHeight - data2 * 2;
		panelWidth = TipPanel.dialogWidth - 10;
		String keyName = "buildlevel";
		UiLayout.reset("buildlevel", true);
		UiLayout.createButton("buildlevel_level", 8, 2573, 2573, "", buttonWidth);
		UiLayout.createButton("buildlevel_return", 8, 2547, 2547, "", buttonWidth);
		// Buttons are added only when the group has none, so calling init again does not add them
		// twice.
		if (UiLayout.getButtonCount(keyName) == 0) {
			int x = TipPanel.dialogX + 5;
			int y = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
			UiLayout.addButton(keyName, "buildlevel_level", x, y);
			UiLayout.addButton(keyName, "buildlevel_return", x + panelWidth - buttonWidth, y);
		}
		int contentHeight = 6 * lineHeight;
		// Both scroll areas are rebuilt for each building, so scroll offsets do not carry over.
		ScrollBar.remove("levelbuild");
		ScrollBar.remove("levelbuild1");
		ScrollBar.create("levelbuild", 
				new short[]{(short)(TipPanel.dialogX + 5),
				(short)(TipPanel.contentY + 10 + panelHeight + data2*2),
				(short)panelWidth,
				(short)listHeight,
				(short)0,
				(short)0,
				(short)panelWidth,
				(short)contentHeight});
		ScrollBar.getState("levelbuild")[5] = 0;
		buildLevel = Fief.getBuildingType(cityIndex, buildSelection);
		int headerHeight;
		// Types above 3 show recruit queues and troop lists, so their header content is four lines
		// high instead of two.
		if (buildLevel > 3) {
			headerHeight = 4 * lineHeight + 6;
		} else {
			headerHeight = 2 * lineHeight + 6;
		}
		ScrollBar.create("levelbuild1", 
				new short[] { (short)(TipPanel.dialogX + 5),
				(short)(TipPanel.contentY + 5 + data2),
				(short)panelWidth,
				(short) panelHeight,
				(short)0,
				(short)0,
				(short) panelWidth,
				(short) headerHeight });
		ScrollBar.getState("levelbuild")[5] = 0;
		// Focus starts on the button row.
		buildStage = 2;
	}

	/**
	 * Returns 1 when an upgrade request was sent and 0 when the panel closes (maximum level, a
	 * failed requirement or the return button). It returns -1 while the panel stays open,
	 * including after the queue-full prompts.
	 */
	private static int updateBuildUpgrade() {
		byte buildType = Fief.getBuildingType(cityIndex, buildSelection);
		if (Fief.getMaxLevel(fiefId, buildType) == Fief.getBuildingLevel(cityIndex, buildSelection)) {
			TipPanel.showConfirm("建筑已经满级,无法再升级!");
			return 0;
		}
		// Index 7 of the scroll state is the content height and index 3 is the visible height. A
		// positive difference means the list can scroll, so only then may it take focus. For
		// example, content 70 in a view of 55 gives 15.
		int src2UpperLimit = ScrollBar.getState("levelbuild1")[7] - ScrollBar.getState("levelbuild1")[3];
		int src2Current = ScrollBar.getState("levelbuild")[7] - ScrollBar.getState("levelbuild")[3];
		int headerResult = ScrollBar.update("levelbuild1", buildStage == 0 ? 3 : 2);
		int listResult = ScrollBar.update("levelbuild", buildStage == 1 ? 3 : 2);
		// focus moves between the header list (0), the cost list (1) and the buttons (2)
		if (buildStage == 0) {
			if (headerResult == 2) {
				if (src2Current <= 0) {
					buildStage = 2;
					// Clearing the keys stops the same press from also being handled by the group
					// that just gained focus.
					InputState.clearKeys();
				} else {
					buildStage = 1;
				}
			}
		} else if (buildStage == 1) {
			if (listResult == 2) {
				buildStage = 2;
				InputState.clearKeys();
			} else if (listResult == 1) {
				if (src2UpperLimit > 0) {
					buildStage = 0;
				}
			}
		} else if (buildStage == 2) {
			// Key 1 on the first button moves focus up. It prefers the cost list and falls back to
			// the header, but only to a list that can scroll.
			if (UiLayout.getSelection("buildlevel") == 0 && InputState.isKeyPressed(1)) {
				if (src2Current > 0) {
					buildStage = 1;
				} else {
					if (src2UpperLimit > 0) {
						buildStage = 0;
					}
				}
			}
		}
		// These two keys jump straight to the first or the last button.
		if (InputState.isKeyPressed(131072)) {
            TipPanel.markActive();
            UiLayout.setSelection("buildlevel", 0);
			InputState.clearKeys();
		} else if (InputState.isKeyPressed(262144)) {
            TipPanel.markActive();
            UiLayout.setSelection("buildlevel", UiLayout.getItemCount("buildlevel") - 1);
			InputState.clearKeys();
		}
		String menuResult;
		// A result ending in "2" means a button was activated. A result ending in "1" hands focus
		// back to the button row.
		if ((menuResult = UiLayout.update("buildlevel", buildStage == 2 ? 3 : 2)).endsWith("2")) {
			switch (UiLayout.getSelection("buildlevel")) {
            case 0 :
				// drawX 1 makes checkBuildRequirements use the upgrade messages.
				drawX = 1;
				String message;
				if (!(message = checkBuildRequirements(Fief.getBuildingType(cityIndex, buildSelection), Fief.getBuildingLevel(cityIndex, buildSelection))).equals("yes")) {
					ScrollBar.remove("levelbuild");
					ScrollBar.remove("levelbuild1");
					TipPanel.showConfirm(message);
					return 0;
				}
                if (Fief.getQueueCount(cityIndex) < Fief.getQueueLimit(cityIndex)) {
					UiLayout.reset("buildlevel", true);
                    TipPanel.showNotice("升级");
					sendFiefMove(0, fiefId, Fief.getBuildingPosition(cityIndex, buildSelection), Fief.getBuildingType(cityIndex, buildSelection));
					return 1;
				} else {
					// A full queue that already has a bonus gets a refusal. Otherwise the player
					// is offered the item through menuState 20 and confirmState 1. Both paths
					// break and so keep the panel open.
					if (Fief.getQueueBonus(cityIndex, 0) > 0) {
						TipPanel.showConfirm("封地同时只能有5个建筑队列!");
						break;
					}
					confirmState = 1;
					message = "建筑队列已满，是否使用徭役令。";
					menuState = 20;
					TipPanel.showDialog(message, 0);
					break;
				}
            case 1 :
				UiLayout.reset("buildlevel", true);
				ScrollBar.remove("levelbuild");
				ScrollBar.remove("levelbuild1");
				return 0;
			}
		} else {
			if (menuResult.endsWith("1")) {
				buildStage = 2;
			}
		}
		return -1;
	}

	/**
	 * Checks grain, then copper, then the prerequisite building, and the first failure wins.
	 * Returns "yes" when all pass, otherwise the message to show. drawX 0 picks the build wording
	 * and any other value picks the upgrade wording.
	 */
	private static String checkBuildRequirements(int buildType, int level) {
		String[] messages = new String[] { "粮食不足,建造失败!", "粮食不足,升级失败!", "铜钱不足,建造失败!", "铜钱不足,升级失败!" };
		String result = "yes";
		long grainNeeded = CityData.getGrainCost(buildType, level);
		long copperNeeded = CityData.getCopperCost(buildType, level);
		long grain = SaveRecord.getGrain();
		long copper = SaveRecord.getCopper();
		if (grainNeeded > grain) {
			if (drawX == 0) {
				result = "粮食不足,建造失败!";
			} else {
				result = "粮食不足,升级失败!";
			}
		} else if (copperNeeded > copper) {
			if (drawX == 0) {
				result = "铜钱不足,建造失败!";
			} else {
				result = "铜钱不足,升级失败!";
			}
		} else {
			int requiredType;
			// -1 means there is no prerequisite. Otherwise the check passes only when some slot of
			// this city holds the required type at a level above the value from
			// getRequiredBuildingLevel.
			if ((requiredType = CityData.getRequiredBuilding(buildType, level)) != -1) {
				int slot = 0;
				while (true) {
					if (slot >= Fief.getCityBuildings()[cityIndex].length) {
						result = new StringBuffer().append("请先升级").append(CityData.getBuildingName(requiredType)).toString();
						break;
					}
					if (Fief.getCityBuildings()[cityIndex][slot] == requiredType
							&& Fief.getBuildingLevel(cityIndex, slot) > CityData.getRequiredBuildingLevel(buildType, level)) {
						break;
					}
					slot++;
				}
			}
		}
		return result;
	}

	private static void drawBuildStats() {
		byte buildType = Fief.getBuildingType(cityIndex, buildSelection);
		// Nothing is drawn at the maximum level, which matches the early return in
		// updateBuildUpgrade.
		if (Fief.getMaxLevel(fiefId, buildType) == Fief.getBuildingLevel(cityIndex, buildSelection)) {
			return;
		}
		drawPanelFrame((short)2739);
		int data2 = Background.getHeight(2487, 0);
		Background.draw(2487, TipPanel.dialogX + 5, TipPanel.contentY + 5, 0);		
		Background.draw(2486, TipPanel.dialogX + 5, TipPanel.contentY + 10 + panelHeight + data2, 0);
		TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 5 + data2, panelWidth, panelHeight);
        TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 10 + panelHeight + data2 * 2, panelWidth, listHeight);
		
		ScrollBar.draw("levelbuild", TipPanel.dialogX + panelWidth, TipPanel.contentY + 10 + panelHeight + data2*2 + 5, listHeight - 10);
		ScrollBar.draw("levelbuild1",TipPanel.dialogX + panelWidth, TipPanel.contentY + 10 + data2, panelHeight - 10);
		

		UiLayout.draw("buildlevel", buildStage == 2);
		byte buildLevel = Fief.getBuildingLevel(cityIndex, buildSelection);
		int data = 0;
		// BuildMenu.buildLevel is the field that initBuildPanel fills with the building type,
		// while the local buildLevel above it is the level. Type 3 or below lays out two rows, and
		// data splits the spare height into three equal gaps. For example, a panel 55 high with
		// lineHeight 16 leaves 23, so each gap is 7.
		if (BuildMenu.buildLevel <= 3) {
			data = (panelHeight - 2 * lineHeight) / 3;
		}
		short scroll = ScrollBar.getState("levelbuild1")[5];
		int x = TipPanel.dialogX + 10;
		// Header rows move up by the header's scroll offset. The clip set below hides whatever
		// leaves the panel until it is restored after the header.
		int y = TipPanel.contentY + 5  + data2 - scroll;
		String[] resourceTypes = null;
		int[] clip = Canvas2.getClip();
		Canvas2.setClip(TipPanel.dialogX + 10, TipPanel.contentY + 7 + data2, panelWidth, panelHeight - 7);
		// Types 0 to 3 index resourceTypes2 directly, so a new type in this range needs a matching
		// label.
		if (buildType <= 3) {
			String[] resourceTypes2 = new String[] { "铜钱产量", "人口上限", "粮食产量",
			"科技上限等级" };
			int[] counts = new int[] { 0, 0 };
			if (buildType == 0) {
				counts[0] = CityData.getCopperOutput(buildType, buildLevel);
				counts[1] = CityData.getCopperOutput(buildType, buildLevel + 1);

			} else if (buildType == 1) {
				counts[0] = CityData.getPopulationLimit(buildType, buildLevel);
				counts[1] = CityData.getPopulationLimit(buildType, buildLevel + 1);
			} else if (buildType == 2) {
				counts[0] = CityData.getGrainOutput(buildType, buildLevel);
				counts[1] = CityData.getGrainOutput(buildType, buildLevel + 1);
			} else if (buildType == 3) {
				// Type 3 shows its own level as the tech cap.
				counts[0] = buildLevel;
				counts[1] = buildLevel + 1;
			}
			TipPanel.drawText("当前:", x, y + data, 0, 0xd88c4b);
			TipPanel.drawText("下级:", x, y + lineHeight + data * 2, 0,
					0xd88c4b);
			TipPanel.drawText(resourceTypes2[buildType], x + Canvas2.stringWidth("当前:") + 5, y + data, 0, 0x7ef8c3);
			TipPanel.drawText(resourceTypes2[buildType], x + Canvas2.stringWidth("下级:") + 5,
							y + lineHeight + data * 2, 0, 0x7ef8c3);
			// Both value columns start after the width of "当前:" plus the label, so the two rows
			// line up.
			TipPanel.drawText(new StringBuffer().append(counts[0]).append("").toString(), x + Canvas2.stringWidth(
                                                    new StringBuffer().append("当前:").append(resourceTypes2[buildType]).toString()) + 10, y + data, 0, 0xf9ff37);
			TipPanel.drawText(new StringBuffer().append(counts[1]).append("").toString(), x + Canvas2.stringWidth(
                                                    new StringBuffer().append("当前:").append(resourceTypes2[buildType]).toString()) + 10, y + lineHeight + data * 2, 0, 0xf9ff37);
		} else {
			TipPanel.drawText("当前:", x, y, 0, 0xd88c4b);
			TipPanel.drawText(new StringBuffer().append("征兵队列:").append(CityData.getRecruitQueues(buildType, buildLevel)).toString(),
                                        x + Canvas2.stringWidth("当前:") + 5, y, 0, 0x7ef8c3);
			TipPanel.drawText("可招兵种:", x, y + Canvas2.getLineHeight(), 0, 0x7ef8c3);
			Canvas2.setColor(0xf9ff37);
			// troops this building can recruit at the current level
			resourceTypes = new String[TroopTypes.getIds().length];
			for (int index = 0; index < TroopTypes.getIds().length; index++) {
				if (buildLevel >= TroopTypes.getRequiredLevel(TroopTypes.getIds()[index])
						&& buildType == TroopTypes.getBuildingType(TroopTypes.getIds()[index])) {
                    resourceTypes[index] = TroopTypes.getName(TroopTypes.getIds()[index]);
				} else {
					resourceTypes[index] = null;
				}
			}
			y += Canvas2.getLineHeight();
			// drawWrappedButtons returns the y below the wrapped names, so the next-level rows
			// follow them.
			y = drawWrappedButtons(x, y, x + Canvas2.stringWidth("可招兵种:"), panelWidth - 15, resourceTypes);
			TipPanel.drawText("下级:", x, y, 0, 0xd88c4b);
			TipPanel.drawText(new StringBuffer().append("征兵队列:").append(CityData.getRecruitQueues(buildType, buildLevel + 1)).toString(),
                                                x + Canvas2.stringWidth("下级:") + spacingX, y, 0, 0x7ef8c3);
			y += Canvas2.getLineHeight();
			TipPanel.drawText("可招兵种:", x, y, 0, 0x7ef8c3);
			Canvas2.setColor(0xf9ff37);
			// troops this building can recruit at the next level
			resourceTypes = new String[TroopTypes.getIds().length];
			for (int index = 0; index < TroopTypes.getIds().length; index++) {
				if (buildLevel + 1 >= TroopTypes.getRequiredLevel(TroopTypes.getIds()[index])
						&& buildType == TroopTypes.getBuildingType(TroopTypes.getIds()[index])) {
                   resourceTypes[index] = TroopTypes.getName(TroopTypes.getIds()[index]);
				} else {
					resourceTypes[index] = null;
				}
			}
			drawWrappedButtons(x, y, x + Canvas2.stringWidth("可招兵种:"), panelWidth - 15, resourceTypes);
		}
		Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
		short scroll2 = ScrollBar.getState("levelbuild")[5];
		y = TipPanel.contentY + 10 + panelHeight + data2 * 2;
		int h = Background.getHeight(1989, 0);
		clip = Canvas2.getClip();
		resourceTypes = new String[] { "需要粮食:", "需要铜钱:", "前提建筑:",
				"前提科技:", "建造时间:" };
		Canvas2.setClip(TipPanel.dialogX + 5, y, panelWidth - 10, listHeight);
		Canvas2.setColor(0x7ef8c3);
		for (int idx = 0; idx < resourceTypes.length; idx++) {
			Canvas2.drawString(resourceTypes[idx], x, y + lineHeight * idx - scroll2 + 5, 0);
		}
		Canvas2.setColor(0xf9ff37);
		String prerequisiteName = "无";
		if (CityData.getPrerequisiteBuilding(buildType, buildLevel + 1) != -1) {
			prerequisiteName = CityData.getBuildingName(CityData.getPrerequisiteBuilding(buildType, buildLevel + 1));
		}
		String techName = "无";
		if (CityData.getRequiredTech(buildType, buildLevel + 1) != -1) {
			techName = TechTable.getTechName(CityData.getRequiredTech(buildType, buildLevel + 1));
		}
		String[] values = new String[] {
				new StringBuffer().append(CityData.getGrainCost(buildType,
                        buildLevel + 1)).append("").toString(),
				new StringBuffer().append(CityData.getCopperCost(buildType,
                        buildLevel + 1)).append("").toString(),
				new StringBuffer().append(CityData.getRequiredBuildingLevel(buildType,
                        buildLevel + 1)).append("级").append(prerequisiteName).toString(), techName,
				TipPanel.formatDuration(CityData.getBuildTime(buildType, buildLevel + 1)) };
		for (int idx = 0; idx < values.length; idx++) {
			if (idx == 4) {
				// the build time row is drawn after a clock icon
				Background.draw(1989, x + 5 + Canvas2.stringWidth(resourceTypes[0]), y
                                                + (Canvas2.getLineHeight() << 2) - scroll2 + 5 + (lineHeight - h) / 2, 0);
				Canvas2.drawString(values[idx], x + 10 + Canvas2.stringWidth(resourceTypes[0])
						+ Background.getWidth(1989, 0), y + lineHeight * idx
								- scroll2 + 5, 0);
			} else {
				// Every value starts after the width of the first label.
				Canvas2.drawString(values[idx], x + 5 + Canvas2.stringWidth(resourceTypes[0]),
						y + lineHeight * idx - scroll2 + 5, 0);
			}
		}
		Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/**
	 * The remove-type panel covers 5/7 of the area below contentY, and a centred three-item list
	 * sits beneath it.
	 */
	private static void initRemoveTypePanel() {
		panelWidth = TipPanel.dialogWidth - 2 * spacingX;
		int data32 = TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY;
		panelHeight = data32 * 5 / 7;
		int h = TipPanel.getFrameWidth(8);
		// the height left beside the panel and three buttons is split into gaps
		spacingY = data32 - panelHeight - h * 3;
		if (spacingY < 0) {
			panelHeight += spacingY;
			spacingY = 0;
		}
		spacingY /= 5;
		int buttonWidthTemp = wideButtonWidth;
		// The list is three buttons high plus three gaps.
		int h2 = h * 3 + spacingY * 3;

		String keyName = "removetype";
		UiLayout.reset("removetype", false);
        UiLayout.createButton("removetype_one", 8, 2553, 2553, "", wideButtonWidth);
        UiLayout.createButton("removetype_all", 8, 2556, 2556, "", wideButtonWidth);
        UiLayout.createButton("removetype_return", 8, 2547, 2547, "", wideButtonWidth);
		int listX = (screenWidth - buttonWidthTemp) / 2;
		int listY = TipPanel.contentY + panelHeight + spacingY * 2;
		if (UiLayout.createList(keyName, listX, listY, buttonWidthTemp, h2) == 0) {
			// 拆除一级,全部拆除,取消
            UiLayout.addItem(keyName, "removetype_one");
            UiLayout.addItem(keyName, "removetype_all");
            UiLayout.addItem(keyName, "removetype_return");
		}
	}

	/**
	 * Returns 1 when a confirm dialog was opened, 0 on cancel and -1 otherwise. Only the last-item
	 * shortcut is handled here.
	 */
	private static int updateRemoveType() {
		if (InputState.isKeyPressed(262144)) {
            TipPanel.markActive();
            UiLayout.setSelection("removetype", UiLayout.getItemCount("removetype") - 1);
			InputState.clearKeys();
		}
		String menuResult;
		if ((menuResult = UiLayout.update("removetype", 3)).endsWith("2")) {
			byte choice = UiLayout.getSelection("removetype");
			UiLayout.reset("removetype", true);
			switch (choice) {
			// 拆除一级
            case 0 :
				initRemoveConfirm(0);
				return 1;
				// 全部拆除
            case 1 :
				initRemoveConfirm(1);
				return 1;
				// 取消
            case 2 :
				return 0;
			}
		}
		return -1;
	}

	private static void drawRemoveTypePrompt() {
		drawPanelFrame((short)2750);
        TipPanel.drawFrameGrid(5, TipPanel.dialogX + spacingX, TipPanel.contentY + spacingY, panelWidth, panelHeight);
        UiLayout.draw("removetype", true);
		Canvas2.setColor(0xf9ff37);
		Canvas2.drawString("请选择拆除类型", (screenWidth - Canvas2.stringWidth("请选择拆除类型")) / 2, TipPanel.dialogY
				+ spacingY + panelHeight / 2, 0);
	}

	/**
	 * musicPos picks the dialog: 0 removes one level, 1 removes everything and 2 reports the
	 * missing item. drawRemoveConfirm indexes its messages with it, so it must stay within 0 to 2.
	 */
	private static void initRemoveConfirm(int musicIndex) {
        musicPos = musicIndex;
		panelWidth = TipPanel.dialogWidth - 10;
		panelHeight = TipPanel.footerY - buttonHeight - 15;
		String keyName = "removesure";
		UiLayout.reset("removesure", true);
        UiLayout.createButton("removesure_sure", 8, 2570, 2570, "", buttonWidth);
        UiLayout.createButton("removesure_return", 8, 2547, 2547, "", buttonWidth);
		if (UiLayout.getButtonCount(keyName) == 0) {
			int buttonY = TipPanel.dialogHeight + TipPanel.dialogY - 5 - buttonHeight;
			UiLayout.addButton(keyName, "removesure_sure", TipPanel.dialogX + 5, buttonY);
			UiLayout.addButton(keyName, "removesure_return",
					TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, buttonY);
		}
	}

	/**
	 * Returns 2 when a removal request was sent, 1 when openCity was called instead, 0 on cancel
	 * and -1 while the dialog stays open.
	 */
	private static int updateRemoveConfirm() {
		if (InputState.isKeyPressed(131072)) {
            TipPanel.markActive();
            UiLayout.setSelection("removesure", 0);
			InputState.clearKeys();
		} else if (InputState.isKeyPressed(262144)) {
            TipPanel.markActive();
            UiLayout.setSelection("removesure", UiLayout.getItemCount("removesure") - 1);
			InputState.clearKeys();
		}
		String menuResult;
		if ((menuResult = UiLayout.update("removesure", 3)).endsWith("2")) {
			switch (UiLayout.getSelection("removesure")) {
			case 0:
				if (musicPos == 0) {
					int action = 1;
					UiLayout.reset("removesure", true);
					sendFiefMove(action, fiefId,Fief.getBuildingPosition(cityIndex,buildSelection),
                                                Fief.getBuildingType(cityIndex, buildSelection));
                    TipPanel.showNotice("尝试拆除一级。。");
					return 2;
				} else if (musicPos == 1) {
					short[] item;
					// When findItem returns null, openCity is called at once without resetting the
					// dialog.
					if ((item = ItemInfo.findItem(1)) == null) {
						openCity(1, 1357 + 3264);
						return 1;
					}
					int count;
					if ((count = ItemTable2.getCount(item[0])) > 0) {
						UiLayout.reset("removesure", true);
						int buildingId = Fief.getBuildingId(cityIndex, buildSelection);
						sendBuildQueueAdd(fiefId, buildingId);
                        TipPanel.showNotice("尝试拆除全部。。");
						return 2;
					}
					// If the item is held but its count is 0, the dialog stays open with the third
					// message. The next confirm then takes the musicPos 2 branch.
					musicPos = 2;
				} else if (musicPos == 2) {
					UiLayout.reset("removesure", true);
					openCity(1, 1357 + 3264);
					return 1;
				}
				break;
            case 1 :
                // 取消
                UiLayout.reset("removesure", true);
				return 0;
			}
		}
		return -1;
	}

	private static void drawRemoveConfirm() {
		if (musicPos == 0) {
			drawPanelFrame((short)2749);
		} else {
			drawPanelFrame((short)2764);
		}
		String[] messages;
		messages = new String[] {
				"拆除一级建筑,只返回50%的资源,资源将在拆除完成后返回,您确认拆除吗?",
				"彻底拆除将瞬间拆除建筑,且不返还任何资源.彻底拆除需要消耗1个火药桶,您确定彻底拆除吗?",
				"缺少火药桶。拆除失败！是否购买道具?" };
		TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 5,
				panelWidth,panelHeight);
		Canvas2.setColor(0x4FFEDB);
		Canvas2.drawWrappedText(messages[musicPos],
					TipPanel.dialogX + 10, TipPanel.contentY + 10, TipPanel.dialogX + 10, TipPanel.contentY + 10,
					panelWidth - 15, panelHeight);
		UiLayout.draw("removesure", true);
	}

	/**
	 * cancelCode keeps the given code. The layout matches the remove confirm dialog.
	 */
	private static void initCancelBuild(int musicIndex) {
		cancelCode = (byte) musicIndex;
		panelWidth = TipPanel.dialogWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		String keyName = "cancelbuild";
		UiLayout.reset(keyName, true);
        UiLayout.createButton(keyName+"_sure", 8, 0xA0A, 0xA0A, "", buttonWidth);
        UiLayout.createButton(keyName+"_return", 8, 0x9F3, 0x9F3, "", buttonWidth);
		if (UiLayout.getButtonCount(keyName) == 0) {
			int buttonY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
			UiLayout.addButton(keyName, keyName+"_sure", TipPanel.dialogX + 5, buttonY);
			UiLayout.addButton(keyName, keyName+"_return",
					TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, buttonY);
		}
	}

    private static void syncIdleSoldierList() {
        // Rebuilds only when the number of army types changed. Selection and scroll (slot 4) are
        // saved first and restored afterwards, so a refresh does not jump the view.
        if (SelectList.count("idlesoldier") == Fief.getArmyTypes(cityIndex).length) {
            return;
        }
        int selected = SelectList.getIndex("idlesoldier");
        short scroll = SelectList.getSlots("idlesoldier")[4];
        SelectList.clear("idlesoldier");
        if (SelectList.create("idlesoldier", new short[] { contentRect[0], contentRect[1], (short) (contentRect[2] - 15), (short) (contentRect[3] - 5) }) == 0) {
            for (int index = 0; index < Fief.getArmyTypes(cityIndex).length; index++) {
                SelectList.add("idlesoldier", 60);
            }
        }
        // If the list shrank below the old selection, the last row is selected; a negative
        // selection is kept as is.
        if (selected >= 0 && selected >= SelectList.count("idlesoldier")) {
            SelectList.setIndex("idlesoldier", SelectList.count("idlesoldier") - 1);
        } else {
            SelectList.setIndex("idlesoldier", selected);
        }
        SelectList.getSlots("idlesoldier")[4] = scroll;
    }

    private static void enterSoldierSelection() {
        state = 5;
        UiLayout.clear();
        UiLayout.clear();
        state = 5;
        buildSubMode = 6;
        setupUnitPanel(Fief.getArmyTypes(cityIndex)[effectId], 1);
        loaded = true;
    }

    private static void drawIdleSoldiers() {
        int left = contentRect[0] + 5;
        short top = contentRect[1];
        int count;
        if ((count = SelectList.count("idlesoldier")) <= 0) {
            TipPanel.drawFrame(5, left, top, contentRect[2] - 10, contentRect[3]);
            TipPanel.drawMessage("该封地没有闲兵!", left + 5, top + 10, 8321219, 0, 0);
            return;
        }
        SelectList.setBounds("idlesoldier", contentRect[0] + contentRect[2] - 5, contentRect[1] + 5, SelectList.getSlots("idlesoldier")[3]);
        // Each row gets an equal share of slot 5 less a 3 pixel gap, so 189 with 3 rows gives 60.
        int rowHeight = SelectList.getSlots("idlesoldier")[5] / count - 3;
        short rowWidth = SelectList.getSlots("idlesoldier")[2];
        short scroll = SelectList.getSlots("idlesoldier")[4];
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(left - 5, top, contentRect[2], contentRect[3] - 5);
        int originY = top - scroll;

        for (int row = 0; row < count; row++) {
            int rowY;
            // Only rows overlapping the visible band from 0 to contentRect[3] - 5 after scrolling
            // are drawn.
            if ((rowY = SelectList.getValue("idlesoldier", row)) - scroll < contentRect[3] - 5 && rowY - scroll + rowHeight > 0) {
                TipPanel.drawFrame(5, left, originY + rowY, rowWidth, rowHeight);
                if (row == effectId && subState == 1) {
                    TipPanel.drawFrame(3, left - 2, originY - 3 + rowY, rowWidth + 4, rowHeight + 6);
                }

                byte type;
                short icon;
                int iconHeight = Background.height(icon = TipPanel.iconId(TroopTypes.getIconId(type = Fief.getArmyTypes(cityIndex)[row]), 0), 0);
                int iconWidth = Background.width(icon, 0);
                Background.draw(icon, left + 5, originY + (rowHeight - iconHeight) / 2 + rowY, 0);
                TipPanel.drawText(new StringBuffer().append(TroopTypes.getName(type)).append("(数量").append(Fief.getArmyCount(cityIndex, type)).append(")").toString(), left + iconWidth + 10, originY + rowY, 0, 13421772);
                int stat1 = TroopTypes.getStat1(type);
                int stat2 = TroopTypes.getStat2(type);
                int stat3 = TroopTypes.getStat3(type);
                int stat4 = TroopTypes.getStat4(type);
                int stat5 = TroopTypes.getStat5(type);
                int stat6 = TroopTypes.getStat6(type);
                int statX = left + 10 + iconWidth;
                int statY = originY + 20 + rowY;
                int statIconWidth = Background.width(2007, 0);
                int statIconHeight = Background.height(2007, 0);
                // Each stat column is one icon plus the width of "100", so values of up to three
                // digits keep the columns apart. The second stat line sits 16 pixels lower.
                // iconOffset centres each icon on a text line.
                int numberWidth = Canvas2.textWidth("100");
                int iconOffset = (lineHeight - statIconHeight) / 2;
                Background.draw(2009, statX, statY + iconOffset, 0);
                TipPanel.drawText(new StringBuffer().append(stat1).append("").toString(), statX + statIconWidth, statY, 0, 3328089);
                Background.draw(2016, statX + statIconWidth + numberWidth, statY + iconOffset, 0);
                TipPanel.drawText(new StringBuffer().append(stat2).append("").toString(), statX + statIconWidth * 2 + numberWidth, statY, 0, 3328089);
                Background.draw(2007, statX + 2 * (statIconWidth + numberWidth), statY + iconOffset, 0);
                TipPanel.drawText(new StringBuffer().append(stat3).append("").toString(), statX + statIconWidth * 3 + numberWidth * 2, statY, 0, 3328089);
                statY += 16;
                Background.draw(2011, statX, statY + iconOffset, 0);
                TipPanel.drawText(new StringBuffer().append(stat4).append("").toString(), statX + statIconWidth, statY, 0, 3328089);
                Background.draw(2015, statX + statIconWidth + numberWidth, statY + iconOffset, 0);
                TipPanel.drawText(new StringBuffer().append(stat5).append("").toString(), statX + statIconWidth * 2 + numberWidth, statY, 0, 3328089);
                Background.draw(2008, statX + 2 * (statIconWidth + numberWidth), statY + iconOffset, 0);
                TipPanel.drawText(new StringBuffer().append(stat6).append("").toString(), statX + statIconWidth * 3 + numberWidth * 2, statY, 0, 3328089);
            }
        }

        // The caller's clip is put back because it was narrowed to the list area above.
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    static void initLayout(int mode) {
        ActionSender.viewMode = (byte) mode;
        int frameHeight = screenHeight;
        int frameWidth;
        // The frame is the screen width less a 10 pixel margin each side, never under 240. A 320
        // wide screen gives a 300 frame at x 10, and a 250 wide screen gives 240 at x 5.
        if ((frameWidth = screenWidth - 20) < 240) {
            frameWidth = 240;
        }

        buildQueueData = new short[] { (short) ((screenWidth - frameWidth) / 2), (short) ((screenHeight - frameHeight) / 2), (short) frameWidth, (short) frameHeight };
        panelRect = new short[] { (short) (buildQueueData[0] + 10), (short) (buildQueueData[1] + 35), (short) (buildQueueData[2] - 20), (short) (buildQueueData[3] - 70) };
        // The content area insets the panel by 5, and also by KEY_CODE at the top; panelWidth is
        // its width less 10. panelHeight fits two text lines with 3 pixels of padding each.
        panelWidth = (contentRect = new short[] { (short) (panelRect[0] + 5), (short) (panelRect[1] + KEY_CODE + 5), (short) (panelRect[2] - 10),
                (short) (panelRect[3] - KEY_CODE - 10) })[2] - 10;
        panelHeight = 2 * (Canvas2.fontHeight() + 3);
        int headerHeight = TipPanel.dip(8);
        // What remains of the content height after two header strips, the summary panel and 15
        // pixels of spacing.
        listHeight = contentRect[3] - headerHeight * 2 - panelHeight - 15;
        SelectList.clear("garrison");
        // The list top must equal the clip top set in drawGarrison (contentRect[1] + 2 *
        // buttonHeight + panelHeight + 12), or rows are drawn outside the clipped band.
        short[] listRect = new short[] { (short) (contentRect[0] + 5), (short) (contentRect[1] + 2 * buttonHeight + panelHeight + 5 + 5 + 2), (short) (panelWidth - 15), (short) listHeight };
        buildCost = 60;
        // buildCost doubles as the garrison row height. drawGarrison reads it back and places
        // three text lines at 0, 20 and 40 inside it. Rank 5 accounts get no rows.
        if (SelectList.create("garrison", listRect) == 0 && fiefIds != null && SaveRecord.getRank() != 5) {
            for (int index = 0; index < fiefIds.length; index++) {
                SelectList.add("garrison", buildCost);
            }
        }

        int tabHeight = TipPanel.dip(8);
        // effectTimes and effectVolumes are the [x, y, width, height] rects of the two buttons.
        // The first sits in the top-right of the content area and the second is right-aligned
        // under the summary panel. handleClick hit-tests them and drawGarrison draws them.
        effectTimes = new int[] { contentRect[0] + contentRect[2] - (40 + 2 * scale) - 5, contentRect[1] + 5, 40 + 2 * scale, tabHeight };
        effectVolumes = new int[] { contentRect[0] + contentRect[2] - (50 + 2 * scale) - 5, contentRect[1] + panelHeight + headerHeight + 10, 50 + 2 * scale, tabHeight };
        // effectMode tracks focus. 0 and 1 are the two buttons, 2 is a garrison row, and
        // showExpelMenu sets 3 so nothing in the panel shows as focused.
        effectMode = 0;
    }

    /**
     * Returns 1 when a tap or focus change was consumed, and 2 when back is pressed with focus on
     * the first button. It returns 3 when focus tries to move past the list, including into an
     * empty one, and 0 otherwise.
     */
    static int handleClick() {
        boolean confirmPressed = false;
        if (InputState.inRect(1, effectTimes[0], effectTimes[1], effectTimes[2], effectTimes[3])) {
            effectMode = 0;
            TipPanel.markActive();
            InputState.consume();
            return 1;
        }
        if (InputState.inRect(1, effectVolumes[0], effectVolumes[1], effectVolumes[2], effectVolumes[3])) {
            effectMode = 1;
            TipPanel.markActive();
            InputState.consume();
            return 1;
        }
        if (effectMode != 2) {
            if (InputState.isPressed(2)) {
                InputState.consume();
                // Moving down into an empty list is undone, so focus stays on the second button.
                if (++effectMode == 2 && SelectList.count("garrison") == 0) {
                    --effectMode;
                    return 3;
                }
            } else if (InputState.isPressed(1)) {
                InputState.consume();
                if (effectMode > 0) {
                    --effectMode;
                } else if (effectMode == 0) {
                    return 2;
                }
            } else if (InputState.isPressed(65536)) {
                InputState.consume();
                confirmPressed = true;
            }
        }

        if (SelectList.count("garrison") > 0) {
            // handleInput packs its result into one int. -1 means focus left the top of the list,
            // and a value equal to the row count means it left the bottom. 10000 plus a row index
            // means that row was activated, and -(100 plus index) means the row only took focus.
            // For example 10003 activates row 3 and -102 focuses row 2.
            if ((effectCount = SelectList.handleInput("garrison", 3)) == -1) {
                effectMode = 1;
            } else {
                if (effectCount == SelectList.count("garrison")) {
                    return 3;
                }
                if (effectCount >= 10000) {
                    effectCount -= 10000;
                    effectMode = 2;
                    activateSelection();
                } else if (effectCount <= -100) {
                    effectCount = -effectCount - 100;
                    effectMode = 2;
                    return 1;
                }
            }
        }

        if (confirmPressed) {
            loaded = true;
            activateSelection();
        }

        return 0;
    }

    static void activateSelection() {
        if (SaveRecord.getRank() == 5) {
            TipPanel.showNotice("游民无法进行此操作！");
            return;
        }
        // Opens the detail panel. netState 0 makes updateState wait on the ActionSender result.
        if (effectMode == 0) {
            if (ActionSender.viewMode == 0) {
                state = 6;
                ActionSender.setCurrentFief(fiefId);
                ActionSender.openPanel(null, 6, fiefId, Fief.getCityName(Fief.getCityId(fiefId)));
            } else {
                CityPanel.cityId = CityNet.selectedCityId;
                ActionSender.reset();
                ActionSender.openPanel(null, 5, CityScreen.cityId, CityData.getCityTitle(CityScreen.cityId));
            }

            netState = 0;
            return;
        }
        if (effectMode == 1) {
            int rankLevel;
            int requiredRank;
            // The city's level decides which official rank may view its garrison.
            if ((rankLevel = CityData.getRankLevel(CityScreen.cityId)) != 2 && rankLevel != 3) {
                if (rankLevel != 4 && rankLevel != 5) {
                    if (rankLevel != 6 && rankLevel != 7) {
                        if (rankLevel == 8) {
                            requiredRank = 5;
                        } else {
                            // Levels outside 2 to 8 require their own value as the score, so a
                            // level above 8 asks for more than the highest score of 5.
                            requiredRank = rankLevel;
                        }
                    } else {
                        requiredRank = 4;
                    }
                } else {
                    requiredRank = 3;
                }
            } else {
                requiredRank = 2;
            }

            // rankOrder turns account rank r into a score of 5 - r, so rank 0 scores 5 and rank 5
            // scores 0. The account rank must lie in 0 to 5 to index it. For a city of level 6 the
            // required score is 4: rank 1 passes and rank 2 is refused. The city owner skips this
            // check.
            int[] rankOrder = new int[] { 5, 4, 3, 2, 1, 0 };
            if (CityData.getOwnerName(CityScreen.cityId).equals(SaveRecord.getName()) || SaveRecord.getRank() != 5) {
                if (!CityData.getOwnerName(CityScreen.cityId).equals(SaveRecord.getName()) && rankOrder[SaveRecord.getRank()] < requiredRank) {
                    TipPanel.showNotice("城主设置了查看驻防权限，您当前官职太低");
                    return;
                }
                if (fiefIds != null) {
                    if (ActionSender.viewMode == 0) {
                        state = 6;
                    } else {
                        CityPanel.cityId = CityNet.selectedCityId;
                    }

                    // The selection list opens only once fiefIds has arrived.
                    netState = 4;
                    setListType(3, 0);
                }
            }
            return;
        }
        if (effectMode == 2) {
            int rankLevel;
            int requiredRank;
            // Same level-to-score mapping as the view branch above and drawGarrison; all three
            // must agree on who may see and act on the garrison.
            if ((rankLevel = CityData.getRankLevel(CityScreen.cityId)) != 2 && rankLevel != 3) {
                if (rankLevel != 4 && rankLevel != 5) {
                    if (rankLevel != 6 && rankLevel != 7) {
                        if (rankLevel == 8) {
                            requiredRank = 5;
                        } else {
                            requiredRank = rankLevel;
                        }
                    } else {
                        requiredRank = 4;
                    }
                } else {
                    requiredRank = 3;
                }
            } else {
                requiredRank = 2;
            }

            int[] rankOrder = new int[] { 5, 4, 3, 2, 1, 0 };
            if ((CityData.getOwnerName(CityScreen.cityId).equals(SaveRecord.getName()) || SaveRecord.getRank() != 5)
                    && (CityData.getOwnerName(CityScreen.cityId).equals(SaveRecord.getName()) || rankOrder[SaveRecord.getRank()] >= requiredRank)) {
                if (ActionSender.viewMode == 0) {
                    state = 6;
                } else {
                    CityPanel.cityId = CityNet.selectedCityId;
                }

                netState = 10;
                // effectCount must be a valid index into fiefIds and cityTimers; it comes from the
                // decoded list row.
                showExpelMenu(fiefIds[effectCount], cityTimers[effectCount], 0);
            }
        }
    }

    static void drawGarrison() {
        int top = contentRect[1] + 5;
        int left = contentRect[0] + 5;
        // Focus comes from subState in fief view and from CityScreen.cityCount otherwise.
        boolean focused = ActionSender.viewMode == 0 ? subState == 1 : CityScreen.cityCount == 1;
        int headerHeight = TipPanel.dip(8);
        int titleHeight = Background.height(2481, 0);
        Background.draw(2481, left, top + headerHeight - titleHeight, 0);
        int summaryY = top + headerHeight;
        TipPanel.drawFrame(5, left, summaryY, panelWidth, panelHeight);
        if (SaveRecord.getRank() == 5) {
            TipPanel.drawText("游民无法查看驻防详情!", left + 5, summaryY + 3, 0, 6280918);
        } else {
            TipPanel.drawText(new StringBuffer().append("驻防部队：").append(cursorX).append("/").append(garrisonCapacity).toString(),
                    left + 5, summaryY + 3, 0, 6280918);
            TipPanel.drawText(new StringBuffer().append("士兵人数：").append(bonusValue).toString(), left + 5,
                    summaryY + Canvas2.fontHeight() + 6, 0, 6280918);
        }

        int listTitleY = summaryY + (panelHeight + 5);
        Background.draw(2482, left, listTitleY + headerHeight - titleHeight, 0);
        int listY = listTitleY + headerHeight;
        listY += 2;
        int rankLevel;
        int requiredRank;
        if ((rankLevel = CityData.getRankLevel(CityScreen.cityId)) != 2 && rankLevel != 3) {
            if (rankLevel != 4 && rankLevel != 5) {
                if (rankLevel != 6 && rankLevel != 7) {
                    if (rankLevel == 8) {
                        requiredRank = 5;
                    } else {
                        requiredRank = rankLevel;
                    }
                } else {
                    requiredRank = 4;
                }
            } else {
                requiredRank = 3;
            }
        } else {
            requiredRank = 2;
        }

        int[] rankOrder = new int[] { 5, 4, 3, 2, 1, 0 };
        // Non-owners of rank 5, and non-owners scoring below the required rank, see a notice
        // instead of the list; the owner always sees it.
        if (!CityData.getOwnerName(CityScreen.cityId).equals(SaveRecord.getName()) && SaveRecord.getRank() == 5) {
            TipPanel.drawFrame(5, left, listY, panelWidth, listHeight);
            TipPanel.drawText("游民无法查看驻防详情!", left + 5, listY + 3, 0, 6280918);
        } else if (!CityData.getOwnerName(CityScreen.cityId).equals(SaveRecord.getName()) && rankOrder[SaveRecord.getRank()] < requiredRank) {
            TipPanel.drawFrame(5, left, listY, panelWidth, listHeight);
            TipPanel.drawText("城主设置了查看驻防权限，您当前官职太低",
                    left + 5, listY + 3, 0, 6280918);
        } else {
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(contentRect[0], contentRect[1] + 2 * buttonHeight + panelHeight + 5 + 5 + 2, contentRect[2], listHeight + 3);
            SelectList.setBounds("garrison", left + panelWidth - 2, listY, listHeight);
            int rowWidth = panelWidth - 5;
            short rowHeight = buildCost;
            // A null fiefIds means the list has not arrived yet, while an empty array means no
            // general is garrisoned.
            if (fiefIds == null) {
                TipPanel.drawFrame(5, left, listY, panelWidth, listHeight);
                TipPanel.drawText("请求列表中。。", left + 5, listY + 5, 0, 8321219);
            } else if (fiefIds.length == 0) {
                TipPanel.drawFrame(5, left, listY, panelWidth, listHeight);
                TipPanel.drawText("没有驻防将领", left + 5, listY + 5, 0, 8321219);
            } else {
                for (int row = 0; row < SelectList.count("garrison"); row++) {
                    int rowY = SelectList.getValue("garrison", row);
                    short scroll = SelectList.getSlots("garrison")[4];
                    // Rows outside the clipped band of listHeight + 3 are skipped.
                    if (rowY - SelectList.getSlots("garrison")[4] < listHeight + 3 && rowY - SelectList.getSlots("garrison")[4] + rowHeight > 0) {
                        TipPanel.drawFrame(5, left, listY + rowY - scroll, rowWidth, rowHeight);
                        boolean highlighted = row == effectCount && effectMode == 2 && focused;
                        short icon;
                        // cityLevels, fiefNames, bufferA, bufferB, fiefCounts and cityLabels are
                        // read by row alongside fiefIds, so each must be at least as long as the
                        // list.
                        int iconWidth = Background.width(icon = TipPanel.iconId(cityLevels[row], 0), 0);
                        Background.draw(icon, left + 5, listY + rowY + 5 - scroll, 0);
                        TipPanel.drawText(fiefNames[row], left + 5 + scale + iconWidth, listY + rowY - scroll, 0, highlighted ? 8321219 : 8421504);
                        TipPanel.drawText(new StringBuffer().append("(").append(bufferA[row]).append("级)").toString(),
                                left + 5 + 2 * scale + iconWidth + Canvas2.textWidth(fiefNames[row]), listY + rowY - scroll, 0, highlighted ? 16383799 : 8421504);
                        TipPanel.drawText(new StringBuffer().append("带兵：").append(TroopTypes.getName(bufferB[row])).append(fiefCounts[row])
                                .toString(), left + 5 + scale + iconWidth, listY + rowY + 20 - scroll, 0, highlighted ? 6280918 : 8421504);
                        TipPanel.drawText(new StringBuffer().append("君主：").append(cityLabels[row]).toString(), left + 5 + scale + iconWidth,
                                listY + rowY + 40 - scroll, 0, highlighted ? 16383799 : 8421504);
                        if (highlighted) {
                            TipPanel.drawFrame(3, left - 2, listY + rowY - 3 - scroll, rowWidth + 4, rowHeight + 6);
                        }
                    }
                }
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        TipPanel.drawButton(effectTimes[0], effectTimes[1], 8, effectTimes[2], 2544, effectMode == 0 && focused);
        TipPanel.drawButton(effectVolumes[0], effectVolumes[1], 8, effectVolumes[2], 2581, effectMode == 1 && focused);
    }

    /**
     * Advances whichever step of the garrison flow netState names. Returns 0 when the flow ends
     * and -1 while it should keep running.
     */
    static int updateState() {
        if (netState == 0) {
            int result;
            // A result of 0 or -100 ends the wait and switches the tab.
            if ((result = ActionSender.getResult()) == 0 || result == -100) {
                setTab(6);
                return 0;
            }
        } else if (netState == 4) {
            int result;
            if ((result = handleListInput()) == 1) {
                netState = 10;
                // Origin 1 marks the menu as opened from the selection list, so "expel_return"
                // leads back to netState 4 instead of ending the flow.
                showExpelMenu(fiefIds[scrollOffset], cityTimers[scrollOffset], 1);
            } else if (result == 0) {
                return 0;
            }
        } else {
            if (netState == 6) {
                int choice;
                // Choice 0 is confirmation and 1 is cancel; any other value means the dialog is
                // still open.
                if ((choice = TipPanel.pollChoice()) == 0) {
                    TipPanel.showConfirm(expelKind == 0 ? "驱逐" : "派遣");
                    if (expelKind == 0) {
                        if (ActionSender.viewMode == 0) {
                            long fief = fiefId;
                            long general = startTimeA;
                            String packet = "fiefForceExpel";
                            // The payload is the fief id followed by the general id. Its bytes are
                            // taken before the writer named by packet is closed.
                            DataReader.open("fiefForceExpel");
                            DataReader.writeLong(packet, fief);
                            DataReader.writeLong(packet, general);
                            byte[] payload = DataReader.toBytes(packet);
                            DataReader.close(packet);
                            NetSender.send((short) 4655, payload);
                        } else if (ActionSender.viewMode == 1) {
                            CityScreen.requestForceExpel(CityScreen.cityId, null, startTimeA);
                        }
                    } else if (expelKind == 1) {
                        // startTimeA holds the general id set by showExpelMenu, and netStartTime
                        // holds the target picked in netState 12.
                        ActionSender.sendAction(8, new long[] { startTimeA }, netStartTime, (byte) 0, (byte) 0, (byte) 0, -1L);
                    } else {
                        ActionSender.sendSimpleAction(0, new long[] { startTimeA });
                        ActionSender.pageState = 6;
                    }

                    return 0;
                }

                if (choice == 1) {
                    return 0;
                }

                return -1;
            }

            if (netState == 8) {
                return ClanMenu.process();
            }

            if (netState == 10) {
                String choice;
                if ((choice = UiLayout.getChoice("expel")).equals("expel")) {
                    netState = 6;
                    setExpelMode(0);
                } else if (choice.equals("call")) {
                    netState = 6;
                    setExpelMode(2);
                } else if (choice.equals("send")) {
                    setListType(0, 0);
                    cursor = 0;
                    netState = 12;
                } else if (choice.equals("check")) {
                    // Checking one's own general opens the own-profile screen instead of fetching
                    // player data.
                    if (SaveRecord.getId() == checkPlayerId) {
                        CityPanel.initLayout();
                        GameState.setScreen(42);
                    } else {
                        ClanMenu.request(checkPlayerId, null);
                        TipPanel.showConfirm("获取玩家信息");
                        netState = 8;
                        ClanMenu.setMode(0);
                    }
                } else if (choice.equals("expel_return")) {
                    // Origin 0 means the menu came straight from the garrison list, so returning
                    // ends the flow.
                    if (expelOrigin == 0) {
                        return 0;
                    }

                    netState = 4;
                } else {
                    choice.equals(UiLayout.choiceNone);
                }

                return -1;
            }

            if (netState == 12) {
                int result;
                if ((result = handleListInput()) == 0) {
                    return 0;
                }

                if (result == 1) {
                    // The target is the entry picked from the selection list. Its city name is
                    // kept in netUrl for the confirmation text.
                    netUrl = Fief.getCityName(Fief.getCityId(netStartTime = cityCosts[scrollOffset]));
                    setExpelMode(1);
                    netState = 6;
                }
            }
        }

        return -1;
    }

    static void drawState() {
        if (netState == 0) {
            ActionSender.render();
            return;
        }
        if (netState == 4) {
            drawItemList2();
            return;
        }
        if (netState == 6) {
            TipPanel.draw();
            return;
        }
        if (netState == 8) {
            ClanMenu.draw();
            return;
        }
        if (netState == 10) {
            // The frame extends 10 pixels left and right and 5 above and below the popup layout.
            TipPanel.drawFrame(4, UiLayout.getBounds("expel")[0] - 10, UiLayout.getBounds("expel")[1] - 5, UiLayout.getBounds("expel")[2] + 20, UiLayout.getBounds("expel")[3] + 10);
            UiLayout.setActive("expel", true);
            return;
        }
        if (netState == 12) {
            drawItemList2();
        }
    }

    private static void setExpelMode(int kind) {
        if ((expelKind = (byte) kind) == 2) {
            TipPanel.showDialog("确定召回此将领吗？", 0);
            return;
        }
        // For kind 1, netUrl must already be set; netState 12 sets it before calling.
        TipPanel.showDialog(new StringBuffer().append("是否").append(expelKind == 0 ? "驱逐？" : new StringBuffer().append("派遣到").append(netUrl).append("？").toString()).toString(), 0);
    }

    /**
     * Builds the popup for one general. All five buttons are created, but at most three are
     * placed. The first depends on viewMode and on whether the id is among GeneralData ids of set
     * 0. "check" and "expel_return" always follow, which is why menuHeight leaves room for three
     * rows.
     */
    private static void showExpelMenu(long generalId, long playerId, int origin) {
        startTimeA = generalId;
        expelOrigin = (byte) origin;
        checkPlayerId = playerId;
        effectMode = 3;
        boolean ownGeneral = false;

        for (int index = 0; index < ItemTable.getIds(0).length; index++) {
            if (ItemTable.getIds(0)[index] == startTimeA) {
                ownGeneral = true;
                break;
            }
        }

        int menuHeight = 3 * (TipPanel.dip(7) + 5);
        int menuWidth = 50 + 2 * scale;
        UiLayout.setVisible("expel", true);
        UiLayout.create("expel", 7, 2934, 2934, "", menuWidth);
        UiLayout.create("send", 7, 3230, 3230, "", menuWidth);
        UiLayout.create("call", 7, 2961, 2961, "", menuWidth);
        UiLayout.create("check", 7, 2933, 2933, "", menuWidth);
        UiLayout.create("expel_return", 7, 2938, 2938, "", menuWidth);
        // Buttons are placed only when createPanel returns 0.
        if (UiLayout.createPanel("expel", (screenWidth - menuWidth) / 2, (screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
            if (ActionSender.viewMode == 0) {
                UiLayout.select("expel", ownGeneral ? "call" : "expel");
            } else if (ActionSender.viewMode == 1 && ownGeneral) {
                UiLayout.select("expel", "send");
            }

            UiLayout.select("expel", "check");
            UiLayout.select("expel", "expel_return");
        }
    }

    private static void syncWoundList() {
        SelectList.clear("woundlist");
        short[] listRect = new short[] { contentRect[0], contentRect[1], (short) (contentRect[2] - 5), contentRect[3] };
        // One 55 pixel row is added per byte of the wound list.
        responseBytes = Fief.getWoundList(Fief.getCityId(fiefId));
        if (SelectList.create("woundlist", listRect) == 0 && responseBytes != null) {
            for (int index = 0; index < responseBytes.length; index++) {
                SelectList.add("woundlist", 55);
            }
        }

        String layout = "woundlist";
        String[] buttons = new String[] { "woundlist_healall", "woundlist_dismissall", "woundlist_illu" };
        UiLayout.setVisible(layout, true);
        UiLayout.create(buttons[0], 8, 2598, 2598, "", wideButtonWidth);
        UiLayout.create(buttons[1], 8, 2597, 2597, "", wideButtonWidth);
        if (UiLayout.getState(layout) == 0) {
            int buttonX = panelRect[0] + 5;
            int buttonY = panelRect[1] + panelRect[3] + 3;
            // With panelRect[2] of 280 and scale 6, the wide buttons are 72 and buttonWidth is 52,
            // so the gap is (280 - 10 - 144 - 52) / 2 = 37.
            int gap = (panelRect[2] - 10 - 2 * wideButtonWidth - buttonWidth) / 2;
            UiLayout.placeButton(layout, buttons[0], buttonX, buttonY);
            UiLayout.placeButton(layout, buttons[1], buttonX + wideButtonWidth + gap, buttonY);
        }

        retryCount = 0;
    }

    private static void refreshWoundList() {
        // The wound list must be non-null here, since its length is read. Rows are rebuilt only
        // when the count changed, and reset keeps the list's rect.
        if ((responseBytes = Fief.getWoundList(cityIndex)).length == SelectList.count("woundlist")) {
            return;
        }

        int selected = SelectList.getIndex("woundlist");
        short scroll = SelectList.getSlots("woundlist")[4];
        SelectList.reset("woundlist");

        for (int index = 0; index < responseBytes.length; index++) {
            SelectList.add("woundlist", 55);
        }

        // The scroll offset is restored only when the old selection is still in range; a negative
        // or clamped selection keeps the scroll left by reset.
        if (selected < 0) {
            SelectList.setIndex("woundlist", selected);
            return;
        }
        if (selected >= SelectList.count("woundlist")) {
            SelectList.setIndex("woundlist", SelectList.count("woundlist") - 1);
            return;
        }
        SelectList.setIndex("woundlist", selected);
        SelectList.getSlots("woundlist")[4] = scroll;
    }

	static void drawItemList2() {
		if (listType == 0) {
			if (listSubType == 5) {
				drawPanelFrame((short) 2849);
			} else {
				drawPanelFrame((short) 2753);
			}
			
		} else if (listType == 1) {
			drawPanelFrame((short) 2744);
		} else if (listType == 2) {
			drawPanelFrame((short) 2863);
		} else if (listType == 3) {
			drawPanelFrame((short) 2916);
		}
		SelectList.drawList("itemlist", TipPanel.dialogX + TipPanel.dialogWidth -10, TipPanel.contentY+5, SelectList.getBounds("itemlist")[3]);

		// Focus 4 is the confirm button. Focus 1 to 3 are the fief buttons, and 0 is the list.
		TipPanel.drawFrameWithIcon(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, cursor == 4);

		if (hasFiefTabs) {
			TipPanel.drawFrameWithIcon(demolishButtonBounds[0], demolishButtonBounds[1], 8, demolishButtonBounds[2], 2612, cursor == 1);
			TipPanel.drawFrameWithIcon(buildButtonBounds[0], buildButtonBounds[1], 8, buildButtonBounds[2], 2617, cursor == 2);
			// Shows the current page over the last page, e.g. "2/5".
			TipPanel.drawFrameWithText(inheritButtonBounds[0], inheritButtonBounds[1], 8, inheritButtonBounds[2], new StringBuffer()
					.append(currentCount).append("/").append(maxPage).toString(), cursor == 3);
		}

		if(listType == 1&&listSubType==3) {
			// This button shares focus index 1 with the demolish button.
			TipPanel.drawFrameWithIcon(extraRect2[0], extraRect2[1], 8, extraRect2[2], 2546, cursor == 1);
		}

		int listX, listY, listW, rowHeight;
		listX=  TipPanel.dialogX + 10;
		listY = TipPanel.contentY + 10 -  SelectList.getBounds("itemlist")[4];// 列表绘制起点Y(已减去滚动偏移)
		listW =  SelectList.getBounds("itemlist")[2] - 10;
		rowHeight = BuildMenu.rowHeight2;// 单行高度
		// Returns before the clip is changed, so no restore is needed on this path.
		if (SelectList.getCount("itemlist") ==0||dirty) {
			//如果列表为空或者正在加载
			TipPanel.drawFrameGrid(5, listX - 5, TipPanel.contentY + 5, listW + 10, SelectList.getBounds("itemlist")[3]);// 绘制背景
			TipPanel.drawOutlinedText(dirty?"列表请求。。":"列表为空", listX, TipPanel.contentY+10,13421772, 0, 0);//绘制提示文字
			return;
		}
		TipPanel.drawFrameWithText(listX, TipPanel.contentY+5+ SelectList.getBounds("itemlist")[3], 10, listW, "",
				false);
		// Every path after this point must reach the restore at the end of the method, or later
		// drawing stays clipped to the list.
		int[] clip = Canvas2.getClip();//缓存原剪切状态
		Canvas2.setClip(listX - 5, TipPanel.contentY + 5, listW,  SelectList.getBounds("itemlist")[3]);

		for (int i = 0; i < SelectList.getCount("itemlist"); i++) {
			int li = SelectList.getItemY("itemlist", i);// 行在列表中的Y起点
			// Skips rows lying wholly below or above the visible window. With height 200 and
			// scroll 50, a row at 260 gives 210 >= 200 and is skipped. A 40-high row at 0 gives
			// -10 <= 0 and is skipped too.
			if (li - SelectList.getBounds("itemlist")[4] >= SelectList.getBounds("itemlist")[3]
					|| li - SelectList.getBounds("itemlist")[4] + rowHeight <= 0) {
				continue;// 剪切列表之外则忽略
			}
			TipPanel.drawFrameGrid(5, listX - 5, listY - 5 + li, listW, rowHeight);// 绘制背景
			// The pointer frame is drawn only while the list itself has focus.
			if (scrollOffset == i && cursor==0) {
				TipPanel.drawFrameGrid(3, listX - 7, listY - 8 + li,  listW + 4, rowHeight + 6);// 绘制指针
			}	
			if (listType == 0) {
				int mListCur=i;
				int viewH = rowHeight;// 可视区域高度
				int viewY = listY - 5 + li;// 可视区域起点Y
				int viewX = listX;// 可视区域起点X

				int fiefLevel = 0;
				int picH = Background.getHeight(64, 0);
				int picW = Background.getWidth(64, 0);
				short icon;
				
				if (listSubType ==1) {
					icon = TipPanel.resolveIcon(Ranks.levelIcon(0, CityScreen.fiefLevels[mListCur]), 0);
					TipPanel.drawText(new StringBuffer().append(CityScreen.fiefNames[mListCur]).append("(")
					.append(CityScreen.fiefLevels[mListCur]).append("级)").toString(), viewX+picW+gapX, viewY + (viewH - 3*fontHeight) / 4, 0, 16383799);

					// The text block leaves (viewH - 3*fontHeight) spare pixels, split into
					// quarters above, between and below the three lines. With viewH 60 and
					// fontHeight 12, the spare 24 puts the lines at 6, 24 and 42.
					TipPanel.drawText(CityScreen.fiefOwners[mListCur], viewX+picW+gapX, viewY + (viewH - 3*fontHeight)*2/4+fontHeight, 0, 16383799);
					TipPanel.drawText(new StringBuffer().append("所在城：").append(CityScreen.cityLabel).append("(")
					.append(CityScreen.fiefWidth).append(",").append(CityScreen.fiefHeight).append(")").toString(), viewX+picW+gapX, viewY + (viewH - 3*fontHeight)*3/4+2*fontHeight, 0, 3381657);
				}else if (listSubType ==3) {
					icon = TipPanel.resolveIcon(Ranks.levelIcon(0, SearchList.checkBytes[mListCur]), 0);
					TipPanel.drawText(new StringBuffer().append(SearchList.entryNames[mListCur]).append("(").append(SearchList.checkBytes[mListCur]).append("级)").toString(),
							viewX+picW+gapX, viewY , 0, 16383799);
					String type0="正常";
					if (SearchList.repeatCount ==1) {
						type0="免战";
					}else if (SearchList.repeatCount ==2) {
						type0="新手保护";
					}
					TipPanel.drawText(new StringBuffer().append("状态：").append(type0).toString(), viewX+picW+gapX, viewY + viewH/3 , 0, 15204202);
					
					//所在城
					TipPanel.drawText(new StringBuffer().append("所在城：").append(SearchList.fiefTitles[mListCur]).append("(")
							.append(SearchList.cachedChars[mListCur]).append(",").append(SearchList.fiefY[mListCur]).append(")").toString(),
							viewX+picW+gapX, viewY + viewH*2/3 , 0, 3381657);
				}else if (listSubType ==4) {
					icon = TipPanel.resolveIcon(Ranks.levelIcon(0, CityNet.fiefRanks[mListCur]), 0);
					TipPanel.drawText(CityNet.fiefNames[mListCur], viewX+picW+10, viewY , 0, 8321219);
					TipPanel.drawText(new StringBuffer().append(CityNet.fiefKeys[mListCur]).append("(").append(CityNet.fiefRanks[mListCur]).append("级)").toString(),
							viewX+picW+10, viewY + 16 , 0, 16383799);
					String type1="正常";
					if (CityNet.fiefLevels[mListCur] ==1) {
						type1="免战";
					}else if (CityNet.fiefLevels[mListCur] ==2) {
						type1="新手保护";
					}
					TipPanel.drawText(new StringBuffer().append("状态：").append(type1).toString(), viewX+picW+10, viewY + 16*2 , 0, 15204202);
					
				}else{
					// In this branch cityCosts holds player keys. The city line is drawn only when
					// the player's city key resolves to an index >= 0.
					int playerIndex = Fief.indexOf(cityCosts[mListCur]);
					long cityKey = Fief.cityOf(playerIndex);
					int id = CityData.indexOf(cityKey);
					icon = TipPanel.resolveIcon(Ranks.levelIcon(0, Fief.levelOf(playerIndex)), 0);
					// Also moves the icon, because the icon is drawn after this branch with the
					// shifted viewX.
					viewX += 5;
					TipPanel.drawText(new StringBuffer().append(Fief.nameOf(playerIndex)).append("(").append(Fief.levelOf(playerIndex)).append("级)").toString(),
							viewX + picW, viewY + 3, 0, 13421772);
					if (id >= 0) {
						// Shows only the first character of the grade name, so an empty name makes
						// substring throw.
						String grade = CityTable.gradeName(CityData.getGrade(cityKey)).substring(0,1);
						TipPanel.drawText(new StringBuffer().append(CityData.getName(cityKey)).append("(").append(grade)
								.append(" ").append(CityData.getX(cityKey)).append(",").append(CityData.getY(cityKey)).append(")").toString(),
								viewX + picW, viewY + viewH / 2, 0, 3328089);
					}
				}
				// The icon is drawn only after the branch above has picked it. Text offsets use
				// the width of sprite 64, not this icon.
				Background.drawImage(icon, viewX, viewY + (viewH - picH) / 2, 0, false);
			}else if (listType == 1) {
				int mListCur=i;
				int viewH = rowHeight;// 可视区域高度
				int viewY = listY - 5 + li;// 可视区域起点Y
				int viewX = listX;// 可视区域起点X

				int generalIndex = ItemTable.indexOf(0, timeCosts[mListCur]);
				short sprite;
				int spriteH = Background.getHeight(sprite = TipPanel.resolveIcon(ItemTable.iconOf(0, generalIndex), 0), 0);
				int leftW=5+Background.getWidth(sprite, 0);
				Background.drawImage(sprite, viewX+5, viewY  + (viewH - spriteH) / 2,  0);
				
				if (listSubType == 3) {
					// Only rows with a non-negative expiry time get overlay 1640.
					if (expiryTimes[mListCur]>=0){
						Background.drawImage(1640, viewX+5, viewY+5, 0);
					}
				}

				viewX += leftW + 5;
				
				boolean bCur = (scrollOffset == mListCur &&cursor==0);
				Canvas2.setColor(bCur ? 5242587 : 8421504);

				Canvas2.drawString(ItemTable.nameAt(0,mListCur), viewX,
						viewY , 0);
				Canvas2.setColor(bCur ? 16383799 : 8421504);
				// State 0 shows level and rank. Any other state indexes Texts.statusLabels, which
				// needs an entry for every such state.
				if (ItemTable.stateOf(0,generalIndex)==0) {
					Canvas2.drawString(new StringBuffer().append("(").append(ItemTable.levelAt(0,mListCur)).append("级 ").append(ItemTable.rankOf(0,generalIndex)).append(")").toString(),
							viewX +Canvas2.stringWidth( ItemTable.nameAt(0,mListCur))+gapX, viewY , 0);
				}else{
					Canvas2.drawString(new StringBuffer().append("(").append(Texts.statusLabels[ItemTable.stateOf(0,generalIndex)]).append(")").toString(),
							viewX +Canvas2.stringWidth( ItemTable.nameAt(0,mListCur))+gapX, viewY , 0);
				}
				viewY += 20;//第2行

				Canvas2.setColor(bCur ? 5242587 : 8421504);

				Background.drawImage(2004, viewX,
						viewY+4 , 0);
				long tlRC = ItemTable.countOf( ItemTable.troopKeyOf( 0,generalIndex));
				int tcT = ItemTable.typeOf(timeCosts[mListCur]);
				String waitingSquad=null;
				// Falls back to "未配兵" unless both the troop count and the troop type are
				// non-negative.
				if (tlRC >= 0&&tcT>=0) {
					waitingSquad= new StringBuffer().append(
							ItemTable.countOf(ItemTable.troopKeyOf(0,generalIndex)))
							.append("/").append(ItemTable.troopCapacity(0,generalIndex))
							.append("(").append(TroopTypes.nameOf(tcT)).append(")").toString();
					
				}else{
					waitingSquad="未配兵";
				}

				Canvas2.drawString(waitingSquad, viewX+Background.getWidth(2013, 0)+5,
						viewY , 0);
				viewY += 20;//第3行

				Background.drawImage(2007, viewX,
						viewY+3 , 0);
				Canvas2.drawString(new StringBuffer().append(ItemTable.energyOf(0,generalIndex)).append("/").append(ItemTable.maxEnergy(0,generalIndex)).toString(), viewX+Background.getWidth(2013, 0)+gapX,
						viewY  , 0);

			} else if (listType == 2) {
				int viewH = rowHeight;// 可视区域高度
				int viewY = listY - 5 + li;// 可视区域起点Y
				int viewX = listX;// 可视区域起点X
				int mListCur=i;
				int icon;
				icon=1981;
				int leftW=Background.getWidth(icon, 0);
				Background.drawImage(icon, viewX, viewY  + (viewH - Background.getHeight(icon, 0)) / 2,  0);
				viewX += leftW + gapX;
				if (listSubType == 0||listSubType == 1) {
					int lineIndex = 0;
					TipPanel.drawText(CityData.getName(cityIds2[mListCur]), viewX,
							viewY , 0, 16383799);
					TipPanel.drawText(new StringBuffer().append("规模:").append(CityTable.gradeName(CityData.getGrade(cityIds2[mListCur]))).toString()
							, viewX, viewY+18 , 0, 6280918);
					TipPanel.drawText(new StringBuffer().append("坐标(").append(CityData.getX(cityIds2[mListCur])).append(",").append(CityData.getY(cityIds2[mListCur])).append(")").toString()
							, viewX, viewY+36 , 0, 13421772);
				}else{
					// Shows only the first character of the label, so an empty label makes
					// substring throw.
					String grade = cityLabels2[mListCur].substring(0,1);
					TipPanel.drawText(new StringBuffer().append(cityNames[mListCur])
							.append("(").append(grade).append(" ").append(cityGrid[mListCur][0]).append(",").append(cityGrid[mListCur][1]).append(")").toString(), viewX, viewY , 0, 16383799);
					TipPanel.drawText(new StringBuffer().append("税率:").append(taxRates[mListCur]).append("%").toString(), viewX, viewY+18, 0, 6280918);
					// Placed right after the measured width of the tax text, so both share the
					// second line.
					TipPanel.drawText(new StringBuffer().append("天赋:").append(CityData.getGrade(cityTiles[mListCur][0])).append("").toString(), viewX
							+Canvas2.stringWidth(new StringBuffer().append("税率:").append(taxRates[mListCur]).append("%").toString())+gapX, viewY+18, 0, 15204202);
					TipPanel.drawText(new StringBuffer().append("封地:")
							.append(cityIds[mListCur]).append("/").append(cityCounts[mListCur]).toString()
							, viewX, viewY+36 , 0, 13421772);
				}
			} else if (listType == 3) {
				int y = listY + li-5;
				int x = listX;
				boolean bCurious = (i == scrollOffset &&cursor==0);
				
				short icon;
				// This branch indexes cityLevels, fiefNames, fiefCounts, troopTypes, troopCounts
				// and cityLabels by row. Each needs at least as many entries as the list has rows.
				Background.drawImage(icon = TipPanel.resolveIcon(cityLevels[i], 0), x + 5, y + 5, 0);
				int  w=Background.getWidth(icon, 0);
				
				TipPanel.drawText(fiefNames[i], x + 5+gapX+w ,y, 0, bCurious ? 8321219 : 8421504);
				TipPanel.drawText(new StringBuffer().append("(").append(fiefCounts[i]).append("级)").toString(), x + 5+gapX*2+w+Canvas2.stringWidth(fiefNames[i]), y, 0, bCurious ? 16383799 : 8421504);
				TipPanel.drawText(new StringBuffer().append("带兵：").append(TroopTypes.nameOf(troopTypes[i])).append(troopCounts[i]).toString() ,x + 5+gapX+w,y+20, 0, bCurious ? 6280918 : 8421504);
				TipPanel.drawText(new StringBuffer().append("君主：").append(cityLabels[i]).toString() ,x + 5+gapX+w,y+40, 0, bCurious ? 16383799 : 8421504);

			}
		}
		
		Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	  static void setWindow(int type, String text, short imageId) {
	        // The close button sits at the bottom right. With dialogX 0, dialogWidth 240 and gapX
	        // 5, it starts at x 190 and is 45 wide.
	        BuildMenu.menuOrder = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - (40+2*gapX), TipPanel.dialogY + TipPanel.dialogHeight -gapY-5- TipPanel.getFrameWidth(8), 40+gapX, TipPanel.getFrameWidth(8)};
	        BuildMenu.panelWidth =  TipPanel.dialogWidth-10;
	        BuildMenu.panelHeight = TipPanel.footerY - 10-2*gapY- TipPanel.getFrameWidth(8);
	        // The scroller is reset before it gets new bounds and a new content height, so each
	        // window starts from the newly measured text.
	        ScrollBar.reset("illu");
	        ScrollBar.setBounds("illu", new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 10), (short)(BuildMenu.panelWidth - 10), (short)BuildMenu.panelHeight});
	        // Null text becomes "" so that measuring, and later drawing, never gets null.
	        if (text == null) text = "";
	        // Measured at the same width given to the scroller bounds, so the content height
	        // matches the text area.
	        int h = TipPanel.measureWrappedText(text, BuildMenu.panelWidth - 10);
	        ScrollBar.setContentSize("illu", BuildMenu.panelWidth - 10, h);
	        BuildMenu.menuSelected = type;
	        BuildMenu.menuTitle = text;
	        BuildMenu.menuCode = imageId;
	    }

	/**
	 * Returns 0 once the window should close, otherwise -1.
	 */
	static int handleInput() {
        int buttonId = TipPanel.getActiveState();
        if (buttonId == 0) {
            // A tap on the close button only marks the dialog active. The close itself happens on
            // a later call, when the active state reads 2.
            if (InputState.isPointerIn(1, menuOrder[0], menuOrder[1], menuOrder[2], menuOrder[3])) {
                InputState.clear();
                TipPanel.markActive();
            }


            // Scrolls the text by 3 on each call while no button is active.
            ScrollBar.update("illu",3);

            if (InputState.isKeyPressed(262144)) {
                TipPanel.markActive();
                InputState.clear();
            } else if (InputState.isKeyPressed(65536)) {
                // This key closes at once, without first marking the dialog active.
                buttonId = 2;
            }
        }
        if (buttonId == 2) {
            // Clearing the title makes the next window start with no text.
            menuTitle = "";
            return 0;
        }
        return -1;
    }

    static void drawWindow() {
        // Code -1 draws a default frame with a type-9 header over a grid, instead of a stored
        // panel frame.
        if (menuCode != -1) {
            drawPanelFrame(menuCode);
        } else {
            TipPanel.drawFrameWithText(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, null, false);
            TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
        }
        TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
        TipPanel.drawFrameWithIcon(menuOrder[0], menuOrder[1], 8, menuOrder[2], 2547, true);

        ScrollBar.drawScrollBar("illu",TipPanel.dialogX + TipPanel.dialogWidth - 15, ScrollBar.getState("illu")[1], ScrollBar.getState("illu")[3] - 10);
        int[] clip = Canvas2.getClip();
        if(menuSelected==0) {
        	int clipX = TipPanel.dialogX + 10;
            int clipY = TipPanel.contentY + 10;
            int clipW = panelWidth - 10 ;
            int clipH = panelHeight - 10;
            Canvas2.setClip(clipX, clipY, clipW, clipH);
        	 // The clip is read back after it is set, and the wrapped text below is clipped to
        	 // that rectangle.
        	 int[] c2 = Canvas2.getClip();

             int y = TipPanel.contentY + 10-ScrollBar.getState("illu")[5];
             int x = TipPanel.dialogX + 10;

             Canvas2.useDefaultFont();
             Background.drawImage(2490, x, y, 0);
             // Each drawWrappedText returns the y below its text, so the next icon follows it.
             y = TipPanel.drawWrappedText("1点武力增加将领一点攻击力", x,
             		y+Background.getHeight(2490, 0),  c2[0], c2[1], c2[2], c2[3]);
             
             Background.drawImage(2491, x, y, 0);
             y = TipPanel.drawWrappedText("1点智力增加将领一点防御力", x,
             		y+Background.getHeight(2491, 0),  c2[0], c2[1], c2[2], c2[3]);
             
             Background.drawImage(2489, x, y, 0);
             y = TipPanel.drawWrappedText("1点统帅增加将领10个统兵数", x,
             		y+Background.getHeight(2489, 0),  c2[0], c2[1], c2[2], c2[3]);
             
             Background.drawImage(2493, x, y, 0);
             TipPanel.drawWrappedText("成长值越高表明将领在升级后获得的能力的提升也就越高", x,
              		y+Background.getHeight(2493, 0),  c2[0], c2[1], c2[2], c2[3]);
             // Restores the clip before the early return, because the text-window branch below is
             // skipped.
             Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
             return;
        }
        if(menuSelected==1||menuSelected==2) {
             Canvas2.setColor(8421504);
             short scrollY = ScrollBar.getState("illu")[5];
             int x = TipPanel.dialogX + 10;
             int y = TipPanel.contentY + 10;

             int clipW = panelWidth - 10 * 2;
             int clipH = panelHeight - 10;
             // This path passes the clip rectangle only to drawWrappedText. Its width leaves a
             // further 10 pixels of margin.
             TipPanel.drawWrappedText(menuTitle, x, y - scrollY, x, y, clipW, clipH);
        }
       
    }

	   static void openCity(int type,int type3) {
	       buttonMode = 0;

	       BuildMenu.cityId = type;
	 			BuildMenu.columnIndex = type3;
	 			optionCodes=null;
	 			buttonBase=0;
	 				// When a reload is needed, optionCodes stays null for this build, so
	 				// buildPropList has to accept null.
	 				if (ItemInfo.needsReload()) {
	 					ItemInfo.reload();
	    			}else{
	    				optionCodes=ItemInfo.optionsFor(cityId);
	 				}
			
				// The property list is rebuilt on both paths.
				BuildMenu.buildPropList();
	    }

	  static void setOptions(short[] codes,int columnType) {//设置选项
	       // Mode 1 means the caller supplied the codes, while openCity uses mode 0 with codes
	       // looked up by city.
	       buttonMode = 1;
	       columnIndex = columnType;

	       optionCodes = codes;
	       buttonBase = 0;

	      BuildMenu.buildPropList();
	    }

    /**
     * Returns -1 while nothing is decided, 0 or 1 when a handled action ends, with the meaning set
     * by each branch below.
     */
    static int handleMenu()
    {
        int i = -1;
        // Item ids are fetched once, after ItemInfo stops loading; the non-null array then blocks
        // a reload on later frames.
        if(cursorSpriteIds == null && !ItemInfo.isLoading())
        {
            cursorSpriteIds = ItemInfo.getItemIds(cityId);
            buildPropList();
        }
        if(menuState == 0)
        {
            int j = TipPanel.getActiveState();
            boolean confirmed = false;
            if(j == 0)
            {
                // This hit area is the same rectangle drawMenu draws at the bottom right of the
                // dialog, so a tap there moves focus off the list.
                if(InputState.isPointerIn(1, (TipPanel.dialogX + TipPanel.dialogWidth) - 5 - buttonWidth, (TipPanel.dialogY + TipPanel.dialogHeight) - unitHeight - TipPanel.getFrameWidth(8), buttonWidth, TipPanel.getFrameWidth(8)))
                {
                    chooseState = 1;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else
                {
                    if(InputState.isKeyPressed(0x40000))
                    {
                        chooseState = 1;
                        TipPanel.markActive();
                        InputState.consumeKey();
                    }
                    // With chooseState 1 the bottom-right button has focus: key 0x10000 confirms
                    // it, key 1 hands focus back to the list.
                    if(chooseState == 1)
                    {
                        if(InputState.isKeyPressed(0x10000))
                        {
                            confirmed = true;
                            InputState.consumeKey();
                        } else
                        if(InputState.isKeyPressed(1))
                            chooseState = 0;
                        InputState.isKeyPressed(2);
                        InputState.resetKeys();
                    }
                    // The list skips input only when the cursor is on row 0 and key 1 is pressed,
                    // so cursorRow stays 0 in that case.
                    if(cursorRow != 0 || (cursorRow == 0 && !InputState.isKeyPressed(1)))
                        cursorRow = SelectList.handleInput("chooseprop", 3);
                    // handleInput packs several results into one int: the row count means the
                    // cursor moved past the last row, row + 10000 is a confirmed row (10002
                    // confirms row 2), -(row + 100) returns to the list on that row (-103 gives
                    // row 3), and -1 resets to row 0.
                    if(cursorRow == SelectList.getCount("chooseprop") && chooseState == 0)
                        chooseState = 1;
                    else
                    if(cursorRow >= 10000)
                    {
                        cursorRow -= 10000;
                        confirmed = true;
                    } else
                    if(cursorRow <= -100)
                    {
                        cursorRow = -cursorRow - 100;
                        chooseState = 0;
                    } else
                    if(cursorRow == -1)
                        cursorRow = 0;
                }
            }
            // Either state 2 or an in-frame confirmation ends the choice; list focus opens the
            // item popup, button focus returns 0.
            if(j == 2 || confirmed)
                if(chooseState == 0)
                {
                    menuState = buttonUse;
                    unitWidth = 5 * screenWidth / 240;
                    unitHeight = 5 * screenHeight / 320;
                    int k = wideButtonWidth;
                    // The popup is three rows of frame 7 plus a 5/320 screen-height gap each; with
                    // frame width 20 on a 320-tall screen that is 3 * (20 + 5) = 75.
                    int i1 = 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320);
                    String s = "PropPop";
                    UiLayout.clear(s, true);
                    // For cityId 4 the popup gets a fourth row and its buttons are widened by 4/3,
                    // e.g. 70 becomes 93.
                    if(cityId == 4)
                    {
                        i1 = 4 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320);
                        UiLayout.defineButton(buttonNames[0], 7, 2940, 2940, "", (4 * wideButtonWidth) / 3);
                        UiLayout.defineButton(buttonNames[1], 7, 2943, 2943, "", (4 * wideButtonWidth) / 3);
                        UiLayout.defineButton(buttonNames[2], 7, 2938, 2938, "", (4 * wideButtonWidth) / 3);
                        UiLayout.defineButton(buttonNames[9], 7, 3315, 3315, "", (4 * wideButtonWidth) / 3);
                        // Only an item with a positive count gets button 1 (and button 9 here)
                        // ahead of 0 and 2; with none owned the popup falls back to three rows and
                        // buttons 0 and 2.
                        if(cursorFrames[cursorRow] > 0)
                        {
                            // Buttons are added only when create returns 0, so a non-zero result
                            // leaves the popup with the buttons it already holds.
                            if((i = UiLayout.create(s, (screenWidth - k) / 2, (screenHeight - i1) / 2, k, i1)) == 0)
                            {
                                UiLayout.addButton(s, buttonNames[1]);
                                UiLayout.addButton(s, buttonNames[9]);
                                UiLayout.addButton(s, buttonNames[0]);
                                UiLayout.addButton(s, buttonNames[2]);
                            }
                        } else
                        if((i = UiLayout.create(s, (screenWidth - k) / 2, (screenHeight - 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320)) / 2, k, 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320))) == 0)
                        {
                            UiLayout.addButton(s, buttonNames[0]);
                            UiLayout.addButton(s, buttonNames[2]);
                        }
                    } else
                    {
                        UiLayout.defineButton(buttonNames[0], 7, 2940, 2940, "", wideButtonWidth);
                        UiLayout.defineButton(buttonNames[1], 7, 2943, 2943, "", wideButtonWidth);
                        UiLayout.defineButton(buttonNames[2], 7, 2938, 2938, "", wideButtonWidth);
                        if(cursorFrames[cursorRow] > 0)
                        {
                            if((i = UiLayout.create(s, (screenWidth - k) / 2, (screenHeight - i1) / 2, k, i1)) == 0)
                            {
                                UiLayout.addButton(s, buttonNames[1]);
                                UiLayout.addButton(s, buttonNames[0]);
                                UiLayout.addButton(s, buttonNames[2]);
                            }
                        } else
                        if((i = UiLayout.create(s, (screenWidth - k) / 2, (screenHeight - 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320)) / 2, k, 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320))) == 0)
                        {
                            UiLayout.addButton(s, buttonNames[0]);
                            UiLayout.addButton(s, buttonNames[2]);
                        }
                    }
                    // The popup is now the active state, so this frame reports nothing whatever
                    // create returned.
                    i = -1;
                } else
                if(chooseState == 1)
                    i = 0;
                else
                    i = -1;
        } else
        if(menuState == buttonBuy)
        {
            String s1 = "propuse";
            if(InputState.isKeyPressed(0x20000))
            {
                TipPanel.markActive();
                UiLayout.focusIndex(s1, 0);
                InputState.consumeKey();
            } else
            if(InputState.isKeyPressed(0x40000))
            {
                TipPanel.markActive();
                UiLayout.focusIndex(s1, 1);
                InputState.consumeKey();
            }
            String s2 = UiLayout.pollResult(s1, 3);
            // Only a result ending in "2" is acted on; other results leave the confirm dialog
            // open.
            if(s2.endsWith("2"))
            {
                byte choice;
                if((choice = UiLayout.getSelectedIndex(s1)) == 0)
                {
                    // columnIndex picks which request this confirmation sends; each branch sets
                    // its own return value and unlisted values return 0.
                    if(columnIndex == 4616)
                    {
                        TipPanel.showNotice("\u4F7F\u7528\u4E2D\u3002\u3002");
                        sendBuildItemUse(4616, fiefId, cursorSpriteIds[cursorRow], Fief.getBuildingId(cityIndex, buildSelection));
                        i = 0;
                    } else
                    if(columnIndex == 4621)
                    {
                        sendBuildQueueAdd(fiefId, Fief.getBuildingId(cityIndex, buildSelection));
                        TipPanel.showNotice("\u5C1D\u8BD5\u62C6\u9664\u5168\u90E8\u3002\u3002");
                        i = 1;
                    } else
                    if(columnIndex == 4635)
                    {
                        GeneralPanel.sendAddPointByte(GeneralPanel.lastState);
                        TipPanel.showNotice("\u5237\u65B0\u5C06\u9886\u5217\u8868");
                        i = -1;
                    } else
                    if(columnIndex == 4637)
                    {
                        GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(3)[cursorRow], 1);
                        TipPanel.showNotice("\u6D17\u70B9");
                        i = -1;
                    } else
                    if(columnIndex == 4632)
                    {
                        GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(5)[cursorRow], 1);
                        TipPanel.showNotice("\u52A0\u4F53");
                        i = -1;
                    } else
                    if(columnIndex == 4630)
                    {
                        // colIndex 1 means the quantity was entered in the buttonRecharge state
                        // and held in buttonCount; otherwise a single item is used.
                        if(colIndex == 1)
                            GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(4)[cursorRow], buttonCount);
                        else
                            GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(4)[cursorRow], 1);
                        TipPanel.showNotice("\u589E\u52A0\u7ECF\u9A8C");
                        i = 0;
                    } else
                    if(columnIndex == 4672)
                    {
                        TipPanel.showNotice("\u52A0\u901F\u62DB\u52DF");
                        sendBuildItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow], Fief.getBuildingId(cityIndex, buildSelection));
                        i = 0;
                    } else
                    if(columnIndex == 4619)
                    {
                        TipPanel.showNotice("\u79D1\u6280\u52A0\u901F");
                        sendBuildItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow], Fief.getBuildingId(cityIndex, buildSelection));
                        i = 0;
                    } else
                    if(columnIndex == 4623)
                        i = 1;
                    else
                    if(columnIndex == 4626)
                        i = 1;
                    else
                    if(columnIndex == 4612)
                    {
                        TipPanel.showNotice("\u7CAE\u98DF\u589E\u4EA7");
                        sendFiefItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow]);
                        i = 1;
                    } else
                    if(columnIndex == 4610)
                    {
                        TipPanel.showNotice("\u4EA7\u94B1\u589E\u4EA7");
                        sendFiefItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow]);
                        i = 1;
                    } else
                    if(columnIndex == 4614)
                    {
                        TipPanel.showNotice("\u589E\u52A0\u5EFA\u7B51\u961F\u5217");
                        sendFiefItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow]);
                        i = 1;
                    } else
                    if(columnIndex == 5412)
                    {
                        TipPanel.showNotice("\u884C\u519B\u52A0\u901F");
                        ActionSender.speedUpExpedition(ActionSender.speedupArmyId, cursorSpriteIds[cursorRow]);
                        i = 0;
                    } else
                    if(columnIndex == 4418)
                    {
                        TipPanel.showNotice("\u5F00\u542F/\u5EF6\u957F\u72B6\u6001");
                        CityPanel.sendRoleStatusSet((int)CityPanel.cachedItems[SelectList.getSelected("roleStatusList")], cursorSpriteIds[cursorRow], CityPanel.kind);
                        i = 0;
                    } else
                    if(columnIndex == 4650)
                    {
                        TipPanel.showNotice("\u589E\u52A0\u5C06\u9886\u72B6\u6001...");
                        GeneralPanel.sendUseGeneralItem(GeneralPanel.generalIds[GeneralPanel.selectedIndex], cursorSpriteIds[cursorRow]);
                        i = 0;
                    } else
                    if(columnIndex == 4420)
                    {
                        TipPanel.showNotice("\u5F00\u542F\u6750\u6599\u5305....");
                        CityPanel.sendUseItem(((int) (cursorSpriteIds[cursorRow])));
                        CityPanel.setDisplayMode(1);
                        i = 0;
                    } else
                    if(columnIndex == 4896)
                    {
                        TipPanel.showNotice("\u9A71\u9010\u5C01\u5730\u4E2D....");
                        CityScreen.sendFiefExpel(CityPanel.cityId, null, CityScreen.fiefIds[CityPanel.counter]);
                        i = 0;
                    } else
                    {
                        i = 0;
                    }
                } else
                {
                    // Choice 1 cancels back to the list and rebuilds it; any other choice leaves
                    // menuState unchanged.
                    if(choice == 1)
                    {
                        menuState = 0;
                        buildPropList();
                    }
                    i = -1;
                }
            }
        } else
        if(menuState == buttonReturn)
        {
            int l;
            // Results 1 and 0 both return to the rebuilt list; -1 is passed up, and any other
            // value keeps the shop open.
            if((l = stepShopState()) == 1)
            {
                menuState = 0;
                buildPropList();
            } else
            if(l == 0)
            {
                menuState = 0;
                buildPropList();
            } else
            if(l == -1)
                i = -1;
        } else
        if(menuState == buttonUse)
        {
            String s2 = "PropPop";
            if(InputState.isKeyPressed(0x40000))
            {
                TipPanel.markActive();
                UiLayout.focusButton("PropPop", buttonNames[2]);
                InputState.consumeKey();
            }
            String s3 = UiLayout.pollResult(s2, 3);
            // The polled string is the button name with a trailing "2", so stripping one character
            // gives the name to compare.
            if(s3.endsWith("2"))
            {
                String s4 = s3.substring(0, s3.length() - 1);
                // The popup is cleared before dispatch, so every branch below starts without it.
                UiLayout.clear(s2, true);
                if(s4.equals(buttonNames[0]))
                {
                    int i1 = 0;
                    // Button 0 opens the shop for the selected item and returns to the list state
                    // underneath it.
                    cityNameMode = 0;
                    openPropList(cursorSpriteIds[cursorRow]);
                    menuState = 0;
                } else
                if(s4.equals(buttonNames[1]))
                {
                    // 0x124f80 ms is 20 minutes
                    if(cursorSpriteIds[cursorRow] == 80 && ArmyData.getRemainingTime(ArmyData.findArmy(ActionSender.speedupArmyId)) < 0x124f80L)
                    {
                        TipPanel.showConfirm("\u884C\u519b\u65F6\u95F4\u5C11\u4E8E20\u5206\u949F\u7684\u51FA\u5F81\u90E8\u961F\u4E0D\u80FD\u4F7F\u7528\u884C\u519B\u4EE4!");
                        menuState = 0;
                    } else
                    {
                        int j1 = 0;
                        colIndex = 0;
                        menuState = buttonBuy;
                        unitWidth = 5 * screenWidth / 240;
                        unitHeight = 5 * screenHeight / 320;
                        // Room for two button rows is reserved below the panel so the buttons at
                        // the dialog bottom do not overlap the text.
                        int j2 = 2 * (TipPanel.getFrameWidth(8) + unitHeight);
                        String s5 = "propuse";
                        UiLayout.clear(s5, true);
                        UiLayout.defineButton(buttonNames[3], 8, 2570, 2570, "", buttonWidth);
                        UiLayout.defineButton(buttonNames[8], 8, 2547, 2547, "", buttonWidth);
                        int k2 = TipPanel.dialogX + 5;
                        int l2 = (TipPanel.dialogY + TipPanel.dialogHeight) - 5 - buttonHeight;
                        // The two buttons are placed only into an empty "propuse" group, 5 px in
                        // from the left and right dialog edges.
                        if(UiLayout.getButtonCount(s5) == 0)
                        {
                            UiLayout.addButtonAt(s5, buttonNames[3], k2, l2);
                            UiLayout.addButtonAt(s5, buttonNames[8], (TipPanel.dialogX + TipPanel.dialogWidth) - 5 - buttonWidth, l2);
                        }
                        panelWidth = TipPanel.dialogWidth - 2 * unitWidth;
                        panelHeight = ((TipPanel.dialogY + TipPanel.dialogHeight) - TipPanel.contentY - 3 * unitHeight) - j2;
                    }
                } else
                if(s4.equals(buttonNames[2]))
                    menuState = 0;
                else
                if(s4.equals(buttonNames[9]))
                {
                    int k1 = 1;
                    colIndex = 1;
                    menuState = buttonRecharge;
                    // The amount is capped at the owned count or 100, whichever is lower, and
                    // starts at 1.
                    NationPanel.initAdjust(0L, cursorFrames[cursorRow] >= 100 ? 100L : cursorFrames[cursorRow], (new StringBuffer()).append("\u3010\u4F7F\u7528\u6548\u679C\u3011\n\u6BCF\u672C\u4E66").append(ItemInfo.getEffect(cursorSpriteIds[cursorRow])).toString(), "\u8F93\u5165\u9053\u5177");
                    NationPanel.setAdjustValue(1L);
                }
            }
        } else
        if(menuState == buttonRecharge)
        {
            long l1;
            // -100 cancels back to the list; any non-negative value is the entered amount.
            if((l1 = NationPanel.handleAdjustInput()) == -100L)
                menuState = 0;
            else
            if(l1 >= 0L)
            {
                buttonCount = (int)l1;
                // The request is sent only when the owned count covers the amount; menuState is
                // left unchanged on either outcome.
                if(cursorFrames[cursorRow] >= buttonCount)
                {
                    TipPanel.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\uFF0C\u8BF7\u7A0D\u5019\uFF01");
                    GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(4)[cursorRow], buttonCount);
                } else
                {
                    TipPanel.showConfirm("\u60A8\u62E5\u6709\u7684\u5175\u4E66\u6570\u91CF\u4E0D\u591F\uFF01");
                }
            }
        }
        return i;
    }

    /**
     * Each menuState draws the screen that handleMenu reads input for in that same state.
     */
    static void drawMenu()
    {
        if(menuState == 0)
        {
            drawChooseList();
        } else
        if(menuState == buttonBuy)
        {
            drawPanelFrame((short)2740);
            int i = TipPanel.dialogX + unitWidth;
            int j = TipPanel.contentY + unitHeight;
            TipPanel.drawFrameGrid(5, i, j, panelWidth, panelHeight);
            int k = j +(unitHeight + 5);
            int l = i + unitWidth;
            Background.drawImage(2488, l, k, 0);
            k += (unitHeight + 5 + Background.getImageHeight(2488, 0));
            TipPanel.drawFrameWithText(l, k, 10, panelWidth - 2 * unitWidth, "", false);
            k +=(unitHeight + TipPanel.getFrameWidth(10));
            Canvas2.setColor(0x4ffedb);
            Canvas2.drawString("\u60A8\u786E\u5B9A\u4F7F\u7528", (screenWidth - Canvas2.stringWidth("\u60A8\u786E\u5B9A\u4F7F\u7528")) / 2, TipPanel.contentY + panelHeight - unitHeight - 2 * Canvas2.getFontHeight(), 0);
            Canvas2.drawWrappedText(ItemInfo.getEffect(cursorSpriteIds[cursorRow]), l, k, l, k, panelWidth - 2 * unitWidth, panelHeight);
            Canvas2.drawString((new StringBuffer()).append(prizeTitles[cursorRow]).append("\u9053\u5177\u5417").toString(), (screenWidth - Canvas2.stringWidth((new StringBuffer()).append(prizeTitles[cursorRow]).append("\u9053\u5177\u5417").toString())) / 2, TipPanel.contentY + panelHeight - unitHeight - Canvas2.getFontHeight(), 0);
            UiLayout.draw("propuse", true, true);
        } else
        if(menuState == buttonReturn)
            drawShop();
        else
        if(menuState == buttonUse)
        {
            drawChooseList();
            String s = "PropPop";
            // The backing frame extends the popup bounds by 4 units on each side horizontally and
            // 2 units vertically.
            TipPanel.drawFrameGrid(4, UiLayout.getBounds(s)[0] - 4 * unitWidth, UiLayout.getBounds(s)[1] - 2 * unitHeight, UiLayout.getBounds(s)[2] + 8 * unitWidth, UiLayout.getBounds(s)[3] + 4 * unitHeight);
            UiLayout.draw(s, true, true);
        } else
        if(menuState == buttonRecharge)
            NationPanel.drawAdjust();
    }

    /**
     * The four arrays run parallel to cursorSpriteIds: index i describes the same item in each.
     */
    static void buildPropList()
    {
        // With no item ids the old arrays are kept and the list is created empty.
        if(cursorSpriteIds != null)
        {
            cursorFrames = new int[cursorSpriteIds.length];
            cursorPalette = new short[cursorSpriteIds.length];
            prizeTitles = new String[cursorSpriteIds.length];
            prizeNames = new String[cursorSpriteIds.length];
            for(int i = 0; i < cursorSpriteIds.length; i++)
            {
                cursorFrames[i] = ItemTable2.sumValuesForKey(((long)cursorSpriteIds[i]));
                prizeTitles[i] = ItemInfo.getName(cursorSpriteIds[i]);
                cursorPalette[i] = ItemInfo.getIconId(cursorSpriteIds[i]);
                prizeNames[i] = (new StringBuffer()).append(ItemInfo.getDescription(cursorSpriteIds[i])).append(ItemInfo.getEffect(cursorSpriteIds[i])).toString();
            }

        }
        // Rebuilding always returns focus to the list.
        chooseState = 0;
        unitWidth = 5 * screenWidth / 240;
        panelWidth = (TipPanel.dialogWidth - 2 * unitWidth) - 15;
        int j = TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY;
        unitHeight = 5 * screenHeight / 240;
        panelHeight = j - TipPanel.getFrameWidth(8) - 4 * unitHeight;
        // Row height is two font lines plus 4, never below 55: a 16 px font gives 36, raised to
        // 55; a 30 px font gives 64.
        int k = (Canvas2.getFontHeight() << 1) + 4;
        if(k < 55)
            k = 55;
        short[] spriteFrame1;
        // Casting to short wraps any coordinate above 32767.
        spriteFrame1 = (new short[] {
            (short)(TipPanel.dialogX + unitWidth), (short)(TipPanel.contentY + unitHeight), (short)panelWidth, (short)panelHeight
        });
        SelectList.reset("chooseprop");
        int l;
        // Rows are added only when create returns 0, one row per item id.
        if((l = SelectList.create("chooseprop", spriteFrame1)) == 0 && cursorSpriteIds != null)
        {
            for(int i1 = 0; i1 < cursorSpriteIds.length; i1++)
                SelectList.addItem("chooseprop", k);

        }
    }

    private static void drawChooseList()
    {
        drawPanelFrame((short)2745);
        // An empty list shows a placeholder text instead of rows.
        if(SelectList.getCount("chooseprop") <= 0)
        {
            TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + unitHeight, TipPanel.dialogWidth - 10, panelHeight + 6);
            TipPanel.drawOutlinedText("\u8BF7\u6C42\u5217\u8868", TipPanel.dialogX + 10, TipPanel.contentY + unitHeight + 10, 0x7ef8c3, 0, 0);
        } else
        {
            SelectList.drawList("chooseprop", TipPanel.dialogX + TipPanel.dialogWidth - 10, TipPanel.contentY + 5, panelHeight + 6);
            short rowWidth;
            Object obj = null;
            int[] clip = Canvas2.getClip();
            int rowHeight;
            int i = SelectList.getRect("chooseprop")[4];
            // Row height is the list height split evenly across the rows, less 3 px of spacing.
            int k = SelectList.getRect("chooseprop")[5] / SelectList.getCount("chooseprop") - 3;
            // The clip keeps partly scrolled rows inside the panel; the previous clip is restored
            // after the loop.
            Canvas2.setClip(TipPanel.dialogX, TipPanel.contentY + unitHeight, TipPanel.dialogWidth, panelHeight + 6);
            for(int i1 = 0; i1 < cursorSpriteIds.length; i1++)
            {
                int j1;
                // j1 - i is the row top relative to the scroll offset; rows starting below the
                // panel or ending above it are skipped.
                if((j1 = SelectList.getItemY("chooseprop", i1)) - i >= panelHeight + 6)
                    continue;
                if(j1 - i + k <= 0)
                    continue;
                int k1 = TipPanel.dialogX + unitWidth;
                int l1 = TipPanel.contentY + unitHeight + 4 + j1 - i;
                rowWidth = SelectList.getRect("chooseprop")[2];
                boolean selected = cursorRow == i1;
                rowHeight = k;
                short width = rowWidth;
                int i2 = l1;
                int j2 = k1;
                int k2 = i1;
                TipPanel.drawFrameGrid(5, j2, i2, width, rowHeight);
                // The highlight frame is drawn only while the list, not the bottom button, has
                // focus.
                if(selected && chooseState == 0)
                    TipPanel.drawFrameGrid(3, j2 - 4, i2 - 4, width + 8, rowHeight + 8);
                short image = TipPanel.pickImage(cursorPalette[k2], 0);
                int l2 = Background.getImageHeight(image, 0);
                int i3 = Background.getImageWidth(image, 0);
                Background.drawImage(image, j2 + unitWidth, i2 + (rowHeight - l2) / 2, 0);
                Canvas2.setColor(selected ? 0xd8db8a : 0x808080);
                Canvas2.drawString(prizeTitles[k2], j2 + 2 * unitWidth + i3, i2 + unitHeight, 0);
                // This text follows the title and the "(n)" count, so its x uses the width of both
                // strings together.
                Canvas2.drawString("\u4E2A", j2 + 4 * unitWidth + i3 + Canvas2.stringWidth((new StringBuffer()).append(prizeTitles[k2]).append("(").append(cursorFrames[k2]).append(")").toString()), i2 + unitHeight, 0);
                Canvas2.setColor(selected ? 0xff9537 : 0x808080);
                Canvas2.drawString((new StringBuffer()).append("(").append(cursorFrames[k2]).append(")").toString(), j2 + 4 * unitWidth + i3 + Canvas2.stringWidth(prizeTitles[k2]), i2 + unitHeight, 0);
                TipPanel.drawClippedText((new StringBuffer()).append("\u8BF4\u660E\uFF1A").append(prizeNames[k2]).toString(), j2 + 2 * unitWidth + i3, i2 + unitHeight + Canvas2.getFontHeight(), width - 15 - i3, selected ? 0x339999 : 0x808080);
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipPanel.drawFrameWithText(TipPanel.dialogX + unitWidth, TipPanel.contentY + unitHeight +(panelHeight + 6), 10, SelectList.getRect("chooseprop")[2], "", false);
        }
        TipPanel.drawFrameWithIcon(TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, TipPanel.dialogY + TipPanel.dialogHeight - unitHeight - TipPanel.getFrameWidth(8), 8, buttonWidth, 2547, chooseState == 1);
    }

    /**
     * Records the category, sends the shop request, shows a notice and lays out the buy panel, in
     * that order.
     */
    public static void openPropList(int i)
    {
        currentCategory = i;
        sendItemMallRequest(i);
        TipPanel.showNotice("\u83B7\u53D6\u5546\u54C1\u5217\u8868\u4E2D\u3002\u3002");
        layoutBuyPanel();
    }

  /**
   * Advances the shop by one frame. Returns 0 when the user leaves, 1 once a purchase request has
   * been sent, and -1 while the shop stays open. gameMode 0 is the item detail menu, 2 the
   * quantity panel and 4 the recharge screen.
   */
  public static int stepShopState() {
    if (gameMode == 0) {
      String key = "propdec";

      if (InputState.isPressed(131072)) {
        DeviceInfo.playKeySound();
        UiLayout.select(key, 0);
        InputState.clear();
      } else if (InputState.isPressed(262144)) {
        DeviceInfo.playKeySound();
        UiLayout.select(key, 1);
        InputState.clear();
      }

      int result2;
      String event = UiLayout.pollEvent(key, 3);

      // Menu events end in "2" when an item is activated; any other event is ignored here.
      if (event.endsWith("2")) {
        byte res = UiLayout.getSelected(key);

        if (res == 0) {
          sendItemMallRequest(currentCategory);
          TipPanel.showWaiting("\u83b7\u53d6\u5546\u54c1\u5217\u8868\u4e2d\u3002\u3002");
          result2 = -1;
        } else if (res == 1) {
          UiLayout.clearMenu(key, true);
          result2 = 0;
        } else {
          result2 = -1;
        }
      } else {
        result2 = -1;
      }

      if (result2 == 0) {
        return 0;
      }
    } else {
      int result;

      if (gameMode == 2) {
        int outcome = -1;

        if (!buying) {
          String inputText = InputState.getText("buyadjust");

          // Typed text is applied only if it is non-empty, numeric and differs from the current
          // count. It is then clamped to 1..100.
          if (!inputText.equals("") &&
              !inputText.equals(new StringBuffer().append(bonusValue2)
                                                  .append("").toString()) &&
              DeviceInfo.isNumber(inputText)) {
            long v = DeviceInfo.parseNumber(inputText);

            if (v < 1L) {
              bonusValue2 = 1;
            } else if (v > 100L) {
              bonusValue2 = 100;
              TipPanel.showTip("同一道具一次最多只能购买\u0031-100个.");
            } else {
              bonusValue2 = (int) v;
            }

            // Clearing the text stops the same entry from being applied again on later frames.
            InputState.clearText("buyadjust");
          }

          if (InputState.isPointerIn(1, TipPanel.frameX + 5, bonusIds[1], panelWidth,
                bonusIds[3]) ||
              InputState.isPointerIn(8, TipPanel.frameX + 5, bonusIds[1], panelWidth,
                bonusIds[3])) {
            // map the pointer position on the slider to a buy count
            int x = InputState.getPointerX();
            // delta is measured from the slider's left edge, bonusIds[0]. With maxBuyCount 50 and
            // a 200-pixel slider, delta 100 gives 25. Positions left of the bar give 0 and
            // positions past it give maxBuyCount.
            int delta = x - bonusIds[0];

            if ((delta > 0) && (delta < bonusIds[2])) {
              bonusValue2 = (maxBuyCount * delta) / bonusIds[2];
            } else if (delta <= 0) {
              bonusValue2 = 0;
            } else if (delta >= bonusIds[2]) {
              bonusValue2 = maxBuyCount;
            }
          } else if (InputState.isPressed(131072)) {
            DeviceInfo.playKeySound();
            UiLayout.select("buyadjust", 1);
            InputState.clear();
          } else if (InputState.isPressed(262144)) {
            DeviceInfo.playKeySound();
            UiLayout.select("buyadjust", UiLayout.getItemCount("buyadjust") - 1);
            InputState.clear();
          } else {
            // Stepping with keys never goes below 1 or above maxBuyCount.
            if (InputState.isPressed(4) || InputState.isRepeated(4)) {
              if (bonusValue2 > 1) {
                bonusValue2 -= 1;
              }
            } else if ((InputState.isPressed(8) || InputState.isRepeated(8)) &&
                (bonusValue2 < maxBuyCount)) {
              bonusValue2 += 1;
            }

            short[] rect = ScrollBar.getState("buyadjust");
            // When flag is false, focus is forced onto the button row (adjustMode 1). Focus can
            // move back to the scroll area only from button 0, and only while flag is true.
            boolean flag = rect[7] > rect[3];

            // adjustMode chooses which widget gets input code 3; the other gets 2. 0 gives it to
            // the scroll area, 1 to the buttons.
            if ((ScrollBar.handleInput("buyadjust", (adjustMode == 0) ? 3 : 2) == 2) ||
                !flag) {
              adjustMode = 1;
            }

            if ((adjustMode == 1) &&
                (UiLayout.getSelected("buyadjust") == 0) && InputState.isPressed(1) && flag) {
              adjustMode = 0;
              InputState.clear();
            } else {
              String key = "buyadjust";
              String event = UiLayout.pollEvent("buyadjust",
                  (adjustMode == 1) ? 3 : 2);

              if (event.endsWith("2")) {
                adjustMode = 1;

                byte choice = UiLayout.getSelected("buyadjust");

                if (choice == 0) {
                  loaded = true;

                  String msg = "输入购买的数量";
                  String defText = new StringBuffer().append(bonusValue2)
                                                     .append("").toString();

                  InputState.openTextInput(key, msg, defText, 0, 0, 10, 1, false);
                } else if (choice == 1) {
                  // Moves to the currency choice. openTypeSelect clears bonusReady, so the confirm
                  // stage starts fresh each time.
                  buying = true;
                  openTypeSelect();
                } else if (choice == 2) {
                  // Switches to the recharge screen after this frame's checks; see gameMode 4
                  // below.
                  outcome = 2;
                } else if (choice == 3) {
                  UiLayout.clearMenu("buyadjust", true);
                  outcome = 0;
                }
              } else if (event.endsWith("1")) {
                adjustMode = 1;
              }
            }
          }
        } else if (buying) {
          // bonusReady means the confirm dialog is showing. Before that, input goes to the
          // currency menu.
          if (bonusReady) {
            result = TipPanel.getConfirmResult();

            if (result == 0) {
              cityNameFlag = (byte) 0;

              String key = "buyMallGood";

              // The packet carries the item id, the count as a short and the currency mode (0
              // gold, 1 silver). The count is at most 100, so it fits in a short.
              DataReader.begin(key);
              DataReader.writeLong(key, cityIds2[0]);
              DataReader.writeShort(key, (short) bonusValue2);
              DataReader.writeByte(key, (byte) bonusMode);

              byte[] data = DataReader.toBytes(key);

              DataReader.release(key);
              NetSender.send((short) 4354, data);
              TipPanel.showWaiting("\u8d2d\u4e70\u9053\u5177\u3002\u3002");
              result = 1;
            } else if (result == 1) {
              // Cancelling the confirm dialog returns to quantity adjustment by clearing buying.
              result = 0;
            } else {
              result = -1;
            }
          } else {
            String key = "buytype";
            String event = UiLayout.pollEvent("buytype", 3);

            if (event.endsWith("2")) {
              // Strips the trailing event marker to get the item tag.
              event = event.substring(0, event.length() - 1);

              if (event.equals("buytype_gold")) {
                // Total cost is count times unit price; 3 items at 20 gold cost 60.
                if (SaveRecord.getGold() < (bonusValue2 * cityNameIcons[0])) {
                  TipPanel.showTip("\u9ec4\u91d1\u4e0d\u8db3!");
                  result = 0;
                } else {
                  bonusReady = true;
                  bonusMode = 0;
                  TipPanel.showConfirm(new StringBuffer().append("购买")
                                               .append(bonusValue2).append("个")
                                               .append(ItemInfo.getName(
                          currentCategory)).append(",")
                                               .append("需要花费")
                                               .append((bonusValue2 *
                          cityNameIcons[0]))
                                               .append("个黄金。您确定要购买吗?")
                                               .toString(), 0);
                  result = -1;
                }
              } else if (event.equals("buytype_silver")) {
                if (SaveRecord.getSilver() < (bonusValue2 * cityNameSprites[0])) {
                  TipPanel.showTip("\u767d\u94f6\u4e0d\u8db3!");
                  result = 0;
                } else {
                  bonusReady = true;
                  bonusMode = 1;
                  TipPanel.showConfirm(new StringBuffer().append("购买")
                                               .append(bonusValue2).append("个")
                                               .append(ItemInfo.getName(
                          currentCategory)).append(",")
                                               .append("需要花费")
                                               .append((bonusValue2 *
                          cityNameSprites[0]))
                                               .append("个白银。您确定要购买吗?")
                                               .toString(), 0);
                  result = -1;
                }
              } else if (event.equals("buytype_Return")) {
                UiLayout.clearMenu(key, true);
                result = 0;
              } else {
                result = -1;
              }
            } else {
              result = -1;
            }
          }

          // 0 leaves the purchase flow and goes back to the quantity panel. 1 reports the sent
          // purchase to the caller.
          if (result == 0) {
            buying = false;
          } else if (result == 1) {
            outcome = 1;
          }
        }

        if (outcome == 1) {
          return 1;
        }

        if (outcome == 0) {
          return 0;
        }

        if (outcome == 2) {
          gameMode = 4;
          Recharge.requestChannels();
        }
      } else if ((gameMode == 4) && (Recharge.update() == 0)) {
        gameMode = 2;
        layoutBuyPanel();
        computeMaxBuyCount();
      }
    }

    return -1;
  }

  /**
   * Draws the screen that matches gameMode. Positions must match those used by layoutBuyPanel and
   * stepShopState.
   */
  public static void drawShop() {
    int i;

    if (gameMode == 0) {
      drawPanelFrame((short) 2751);
      TipPanel.drawBox(5, TipPanel.frameX + 5, TipPanel.contentY + unitHeight,
        panelWidth, panelHeight);
      UiLayout.drawMenu("propdec", true);

      i = TipPanel.frameX + 10;

      int i_541_ = TipPanel.contentY + (2 * unitHeight);

      Canvas2.setColor(5242587);
      Canvas2.setColor(16383799);
      Canvas2.drawString(ItemInfo.getName(currentCategory), i,
        i_541_ + lineHeight, 0);
      Canvas2.setColor(3328089);
      Canvas2.drawString("\u3010\u540d\u79f0\u3011", i, i_541_, 0);
      Canvas2.drawString("\u3010\u9053\u5177\u8bf4\u660e\u3011",
        i, i_541_ + (2 * Canvas2.getFontHeight()), 0);

      i_541_ += 3 * Canvas2.getFontHeight();

      String str = new StringBuffer().append(ItemInfo.getDescription(currentCategory))
                                     .append(ItemInfo.getEffect(currentCategory))
                                     .toString();

      TipPanel.drawText(str, i, i_541_,
        i, i_541_, panelWidth - 2 * unitWidth,
        panelHeight - 2 * unitHeight);
    } else if (gameMode == 2) {
      drawPanelFrame((short) 2560);
      // Fill percentage of the slider; it is full when nothing is affordable. A count of 25 out of
      // 50 gives 50.
      i = (maxBuyCount <= 0) ? 100
                             : (bonusValue2 * 100) / maxBuyCount;

      if (i > 100) {
        i = 100;
      }

      int knobHeight = Background.getImageHeight(1893, 0);
      int knobWidth = Background.getImageWidth(1893, 0);

      int x = TipPanel.frameX + 5;
      int y = TipPanel.contentY + 5;

      TipPanel.drawBox(5, x, y, panelWidth, panelHeight);

      int cy = y;
      int viewHeight = panelHeight - listHeight - 5;

      ScrollBar.draw("buyadjust", x + panelWidth - 10, y + 3, viewHeight - 6);

      // The clip is saved here and restored after the scrolled content, so the slider and buttons
      // below are not clipped.
      int[] cliprect = Canvas2.getClip();

      Canvas2.setClip(x, y + 5, panelWidth, viewHeight);

      // Content is shifted up by the scroll offset. cy keeps the unscrolled top for the
      // description text.
      int y2 = y - ScrollBar.getState("buyadjust")[5];
      int pw = 5;

      y = y2 + 5;
      x += pw;

      short sprout = TipPanel.getIconId(ItemInfo.getIcon(currentCategory), 0);
      int img_h1 = Background.getImageHeight(sprout, 0);
      int img_w1 = Background.getImageWidth(sprout, 0);

      Background.drawImage(sprout, x, y, 0);
      TipPanel.drawColoredString(ItemInfo.getName(currentCategory),
        x + img_w1 + pw, y, 0, 8321219);

      String stockText = new StringBuffer().append(cityNameLengths[0])
                                           .append("").toString();

      // A negative stock means no limit. computeMaxBuyCount likewise caps by stock only when it is
      // positive.
      if (cityNameLengths[0] < 0) {
        stockText = "无限量";
      }

      TipPanel.drawColoredString(new StringBuffer().append("库存:").append(stockText).toString(),
        x + img_w1 + pw, y + lineHeight, 0, 8321219);
      // The row is as tall as the icon or two text lines, whichever is taller. This is the same
      // rule layoutBuyPanel uses for the content height.
      y = (img_h1 > (2 * lineHeight)) ? (y + img_h1)
                                      : (y + (2 * lineHeight));
      y += 5;

      int tmpx = x;

      TipPanel.drawColoredString("\u552e\u4ef7:", x, y, 0, 6280918);
      x += Canvas2.stringWidth("\u552e\u4ef7\uff1a");

      int iw = Background.getImageWidth(2006, 0);

      Background.drawImage(2006, x, y + 5, 0);
      Canvas2.drawString(new StringBuffer().append(cityNameIcons[0]).append("")
                                    .toString(),
        x + iw + 2, y, 0);

      // The silver price is shown only when it is positive, matching the options offered in
      // openTypeSelect.
      if (cityNameSprites[0] > 0) {
        Canvas2.drawString("\u6216",
          x + iw + 2 + Canvas2.stringWidth(new StringBuffer().append(
                cityNameIcons[0]).append("").toString()), y, 0);

        Background.drawImage(2005,
          x + Canvas2.stringWidth(new StringBuffer().append(cityNameIcons[0]).append(
                " \u6216 ").toString()) + Background.getImageWidth(2006, 0), y + 5, 0);
        Canvas2.drawString(new StringBuffer().append(cityNameSprites[0]).append("")
                                      .toString(),
          x + Canvas2.stringWidth(new StringBuffer().append(cityNameIcons[0]).append(
                " \u6216 ").toString()) + (2 * Background.getImageWidth(2006, 0)), y, 0);
      }

      y += lineHeight;
      x = tmpx + Canvas2.stringWidth("\u73b0\u6709\u9ec4\u91d1\uff1a");
      TipPanel.drawColoredString("\u73b0\u6709\u9ec4\u91d1:", tmpx, y, 0, 6280918);
      Background.drawImage(2006, x, y + 5, 0);
      Canvas2.setColor(8321219);
      Canvas2.drawString(new StringBuffer().append(SaveRecord.getGold()).append("")
                                    .toString(),
        x + Background.getImageWidth(2006, 0) + 2, y, 0);
      y += lineHeight;
      x = tmpx + Canvas2.stringWidth("\u73b0\u6709\u767d\u94f6\uff1a");
      TipPanel.drawColoredString("\u73b0\u6709\u767d\u94f6:", tmpx, y, 0, 6280918);
      Background.drawImage(2005, x, y + 5, 0);
      Canvas2.setColor(8321219);
      Canvas2.drawString(new StringBuffer().append(SaveRecord.getSilver()).append("")
                                    .toString(),
        x + Background.getImageWidth(2006, 0) + 2, y, 0);
      y += lineHeight;
      Canvas2.setColor(3328089);

      TipPanel.drawText(new StringBuffer().append("\u3010\u9053\u5177\u8bf4\u660e\u3011\n")
                                    .append(ItemInfo.getDescription(currentCategory))
                                    .append(ItemInfo.getEffect(currentCategory)).toString(),
        tmpx, y, tmpx, cy, panelWidth - 10 - 10, viewHeight);
      Canvas2.setClip(cliprect[0], cliprect[1], cliprect[2], cliprect[3]);
      y = TipPanel.contentY + 5 + panelHeight - listHeight;
      TipPanel.drawBar(tmpx, y - 5, 10, panelWidth - 10, "", false);
      y += 5;

      int x2 = UiLayout.getItemX("buyadjust", "buyadjust_inputadjust") -
        Canvas2.stringWidth("购买数：");

      TipPanel.drawColoredString("购买数：", x2, y, 0, 3381657);
      TipPanel.drawProgressBar(bonusIds[0], bonusIds[1] + (bonusIds[3] / 3),
        bonusIds[2], i, 2);
      Background.drawImage(1893,
        (bonusIds[0] + ((bonusIds[2] * i) / 100)) - (knobWidth / 2),
        bonusIds[1] + ((bonusIds[3] - knobHeight) / 2) - 3, 0);
      UiLayout.setText("buyadjust_inputadjust",
        new StringBuffer().append(bonusValue2).append("").toString());
      UiLayout.drawMenuWithFocus("buyadjust", adjustMode == 1, true);

      // The currency menu or the confirm dialog is drawn over the panel.
      if (buying) {
        if (bonusReady) {
          TipPanel.drawConfirm();
        } else {
          TipPanel.drawBox(4, UiLayout.getBounds("buytype")[0] - 5,
            UiLayout.getBounds("buytype")[1] - 5,
            UiLayout.getBounds("buytype")[2] + 10,
            UiLayout.getBounds("buytype")[3] + 10);
          UiLayout.drawMenuWithFocus("buytype", true, false);
        }
      }
    } else if (gameMode == 4) {
      Recharge.draw();
    }
  }

  /**
   * Builds the quantity panel. h2 must add up the same rows drawShop draws: icon row, 5-pixel gap,
   * three price/balance lines and the description. Otherwise the scroll range will not match.
   */
  private static void layoutBuyPanel() {
    String key = "buyadjust";
    String[] tags = { "buyadjust_inputadjust", "buyadjust_adjustbuy",
                      "buyadjust_adjustcharge", "buyadjust_adjustreturn" };

    panelWidth = TipPanel.frameWidth - 10;
    panelHeight = TipPanel.contentHeight - buttonHeight - 15;

    int sliderWidth = panelWidth * 3 / 4;
    // The slider area is three knob heights tall. listHeight reserves that plus 35 pixels below
    // the scroll view.
    int sliderHeight = Background.getImageHeight(1893, 0) * 3;

    int h2 = TipPanel.getTextHeight(new StringBuffer().append("【道具说明】\n")
                                          .append(ItemInfo.getDescription(currentCategory))
      .append(ItemInfo.getEffect(currentCategory)).toString(), panelWidth - 20) + lineHeight;

    short icon = TipPanel.getIconId(ItemInfo.getIcon(currentCategory), 0);
    int iconHeight = Background.getImageHeight(icon, 0);

    if (iconHeight > 2 * lineHeight) {
      h2 += iconHeight;
    } else {
      h2 += 2 * lineHeight;
    }

    h2 += 3 * lineHeight + 5;
    listHeight = sliderHeight + 25 + 10;

    int y3 = TipPanel.contentY + 5 + panelHeight - listHeight;
    int x = Canvas2.stringWidth("\u8d2d\u4e70\u6570");

    UiLayout.clearMenu(key, true);
    UiLayout.create(tags[0], 11, -1, -1, "", panelWidth / 2);
    UiLayout.create(tags[1], 8, 2557, 2557, "\u8d2d\u4e70",
      buttonWidth);
    UiLayout.create(tags[2], 8, 2560, 2560, "", buttonWidth);
    UiLayout.create(tags[3], 8, 2547, 2547, "", buttonWidth);
    // Positions are assigned only when the menu holds no items.
    if (UiLayout.getSize(key) == 0) {
      int y2 = TipPanel.frameY + TipPanel.frameHeight - buttonHeight - 5;

      // Centers the label and the input box together, then shifts right by the label width. With
      // screen 240, panelWidth 200 and label 40, x is 90.
      UiLayout.addItem(key, tags[0], (screenWidth -
        (panelWidth / 2 + x)) / 2 + x,
        y3 + 5 + ((25 - TipPanel.getBarHeight(11)) / 2));
      UiLayout.addItem(key, tags[2], TipPanel.frameX + 5, y2);
      UiLayout.addItem(key, tags[1], (screenWidth - buttonWidth) / 2, y2);
      UiLayout.addItem(key, tags[3],
        TipPanel.frameX + TipPanel.frameWidth - 5 - buttonWidth, y2);
    }

    UiLayout.select(key, 1);
    // bonusIds holds the slider rectangle (x, y, width, height). It is used for both pointer hit
    // tests and drawing.
    bonusIds = new short[4];

    bonusIds[0] = (short) ((screenWidth - sliderWidth) / 2);
    bonusIds[1] = (short) (y3 + 30);
    bonusIds[2] = (short) sliderWidth;
    bonusIds[3] = (short) sliderHeight;
    ScrollBar.create(key);
    ScrollBar.setViewport(key, new short[] { (short) (TipPanel.frameX + 10),
      (short) (TipPanel.contentY + 10), (short) panelWidth,
      (short) ((panelHeight - listHeight) - 10) });
    ScrollBar.setContentSize(key, panelWidth - 10, h2);
    buying = false;
  }

  /**
   * The player pays in one currency, so the maximum is whichever currency affords more. 500 gold
   * at 20 gives 25; 300 silver at 50 gives 6; the result is 25. It is then capped by positive
   * stock and by 100.
   */
  private static void computeMaxBuyCount() {
    long gold = SaveRecord.getGold() / cityNameIcons[0];
    long silver = 0L;

    if (cityNameSprites[0] > 0) {
      silver = SaveRecord.getSilver() / cityNameSprites[0];
    }

    maxBuyCount = (int) ((gold > silver) ? gold : silver);

    if ((cityNameLengths[0] > 0) &&
        (cityNameLengths[0] < maxBuyCount)) {
      maxBuyCount = cityNameLengths[0];
    }

    adjustMode = 1;

    // The count starts at 1 when anything is affordable, otherwise at 0.
    if (maxBuyCount >= 1) {
      if (maxBuyCount >= 100) {
        maxBuyCount = 100;
      }

      bonusValue2 = 1;
    } else {
      bonusValue2 = 0;
    }
  }

  private static void openTypeSelect() {
    String key = "buytype";
    String[] keys = { "buytype_gold", "buytype_silver", "buytype_Return" };

    short[] sprouts = { 2874, 2853, 2547 };

    UiLayout.clearMenu(key, true);

    for (int i = 0; i < keys.length; i++) {
      UiLayout.create(keys[i], 7, sprouts[i], sprouts[i], "",
        wideButtonWidth);
    }

    // Three bars plus 10 pixels of padding, centered on screen.
    int h = (3 * TipPanel.getBarHeight(7)) + 10;

    if (UiLayout.setBounds(key, (screenWidth - wideButtonWidth) / 2,
          (screenHeight - h) / 2, wideButtonWidth, h) == 0) {
      for (int i = 0; i < keys.length; i++) {
        // the silver option is only offered when the item has a silver price
        if ((cityNameSprites[0] > 0) || (i != 1)) {
          UiLayout.appendItem(key, keys[i]);
        }
      }
    }

    bonusReady = false;
    bonusMode = 0;
  }

  private static void drawPanelFrame(short bottomId) {
    TipPanel.drawTitleBar(TipPanel.frameX, TipPanel.frameY, 9, TipPanel.frameWidth, bottomId, false);
    TipPanel.drawBox(4, TipPanel.frameX, TipPanel.frameY + TipPanel.getBarHeight(9),
      TipPanel.frameWidth, TipPanel.frameHeight - TipPanel.getBarHeight(9));
  }

  /**
   * Draws labels left to right, skipping null or empty ones, with 3 pixels between them. A label
   * that would pass left + width moves to a new line. Returns the y below the last line.
   */
  private static int drawWrappedButtons(int left, int top, int startX, int width,
                                        String[] labels) {
    int curX = startX;
    int curY = top;

    for (int i = 0; i < labels.length; i++) {
      if ((labels[i] != null) && !labels[i].equals("")) {
        if ((curX + Canvas2.stringWidth(labels[i])) > (left + width)) {
          curX = left;
          curY += Canvas2.getFontHeight();
        }

        Canvas2.drawString(labels[i], curX, curY, 0);
        curX += Canvas2.stringWidth(labels[i]) + 3;
      }
    }

    curY += Canvas2.getFontHeight();

    return curY;
  }

  public static void resetOwnTech() {
    initOwnTechList();
    bonusTimer = 0;
  }

  /**
   * Runs the owned-city list for one frame. Returns 0 when the user leaves and -1 otherwise.
   * bonusTimer 0 runs the list; 1 runs the opened city menu until runMenuStep returns 0, then the
   * list is rebuilt.
   */
  public static int updateOwnTech() {
    // While a dialog is open it takes all input until it returns a result.
    if (TipPanel.active) {
      int i = TipPanel.getConfirmResult();

      if (i >= 0) {
        TipPanel.active = false;
      }

      return -1;
    }

    int result = -1;

    if (bonusTimer == 0) {
      int i = TipPanel.getActiveState();

      int result2;

      if (i == 0) {
        if (InputState.isPointerIn(1, bonusSprites[0], bonusSprites[1],
              bonusSprites[2], bonusSprites[3])) {
          bonusFlag = 1;
          DeviceInfo.playKeySound();
          InputState.clear();
        } else if (InputState.isPressed(262144)) {
          bonusFlag = 1;
          DeviceInfo.playKeySound();
          InputState.clear();
        } else {
          // bonusFlag 0 means focus is on the list and 1 means it is on the bottom button. These
          // keys act only while the button has focus.
          if (bonusFlag != 0) {
            if (InputState.isPressed(2)) {
              bonusFlag = 1;
              InputState.clear();
            } else if (InputState.isPressed(1)) {
              bonusFlag = 0;
              InputState.clear();
            } else if (InputState.isPressed(65536)) {
              i = 2;
              InputState.clear();
            }
          }

          result2 = SelectList.handleInput("owntech",
              (bonusFlag == 0) ? 3 : 2);

          // Results of 10000 or more count as activation. Results of -100 or less move focus up to
          // the list. The slot count moves focus down to the button.
          if (result2 >= 10000) {
            i = 2;
          } else if (result2 <= -100) {
            bonusFlag = 0;
          } else if (result2 == SelectList.getSlotCount("owntech")) {
            bonusFlag = 1;
          }
        }
      }

      if (i == 2) {
        if (bonusFlag == 0) {
          bonusTimer = 1;
          result2 = SelectList.getIndex("owntech");

          // The selected entry yields the record key and level. Both are stored before the shared
          // menu state is reset and the city is opened.
          long recordKey = Fief.getRecordKey(bonusTimes[result2], 0);
          int kindId = Fief.getRecordLevel(bonusTimes[result2]);

          fiefId = recordKey;
          cityIndex = Fief.getRecordIndex(recordKey);
          buildSelection = kindId;

          UiLayout.reset();
          UiLayout.reset();
          openCity(recordKey, kindId);
        } else if (bonusFlag == 1) {
          result = 0;
        }
      }
    } else if ((bonusTimer == 1) && (runMenuStep() == 0)) {
      bonusTimer = 0;
      initOwnTechList();
    }

    return result;
  }

    public static void drawOwnTechPanel() {
        if (bonusTimer == 0) {
            drawPanelFrame((short) 2772);
            TipPanel.drawFrameWithIcon(
                    bonusSprites[0], bonusSprites[1],
                    8, bonusSprites[2], 2547, bonusFlag == 1);
            int innerX = TipPanel.dialogX + 5;
            int innerY = TipPanel.contentY + 5;
            // A null list means no data has arrived yet and gets the initial text; an empty array
            // gets the empty-list text.
            if (bonusTimes == null || bonusTimes.length == 0) {
                TipPanel.drawFrameGrid(5, innerX, innerY, panelWidth, listHeight);
                // Text used until a list is loaded.
                String emptyMsg = "初始列表。。";
                if (bonusTimes != null && bonusTimes.length == 0) {
                    emptyMsg = "列表为空";
                }
                TipPanel.drawOutlinedText(emptyMsg, innerX + 5, innerY + 10,
                        8321219, 0, 0);
            } else {
                // The clip is narrowed to the list while slots draw and restored afterwards, so
                // the frames and button outside it draw normally.
                int[] savedClip = Canvas2.getClip();
                SelectList.drawList("owntech",
                        innerX + panelWidth - 5, innerY, listHeight);
                // Drawn before the clip is set, so this frame below the list is not cut off.
                TipPanel.drawFrameWithText(innerX, innerY + listHeight,
                        10, panelWidth, "", false);
                Canvas2.setClip(innerX, innerY, panelWidth, listHeight);
                int slotW = panelWidth - 10;
                // Slot height is the list's total height split evenly over the rows, less a
                // 3-pixel gap; e.g. 180 over 3 rows gives 57.
                int slotH = SelectList.getBounds("owntech")[5] / SelectList.getRowCount("owntech") - 3;
                short scrollOffY = SelectList.getBounds("owntech")[4];
                for (int si = 0; si < bonusTimes.length; si++) {
                    int slotY = SelectList.getRowY("owntech", si);
                    int renderY = slotY + slotH - scrollOffY;
                    // Skips slots that lie entirely above or below the visible part of the list.
                    if (renderY <= 0 || slotY - scrollOffY >= listHeight) continue;
                    TipPanel.drawFrameGrid(5, innerX,
                            innerY + slotY - scrollOffY, slotW, slotH);
                    if (bonusFlag == 0 && SelectList.getSelected("owntech") == si) {
                        TipPanel.drawFrameGrid(3, innerX - 2,
                                innerY + slotY - scrollOffY - 2, slotW + 6, slotH + 6);
                    }
                    int tx = innerX + 5;
                    // Each packed entry holds a city index in part 1 and a building id in part 0;
                    // the id is matched against research buildings below.
                    int cityIdx = (int) Fief.unpack(bonusTimes[si], 1);
                    long slotId = Fief.unpack(bonusTimes[si], 0);
                    int slotCount = Fief.getSlot(bonusTimes[si]);
                    byte bonusType = Fief.getBuildingLevel(cityIdx, slotCount);
                    int bonusState = Fief.getBuildingState(cityIdx, slotCount);
                    short defaultImg = TipPanel.pickImage(CityData.getBuildingIcon(3, bonusType), 0);
                    int iconW = Background.getWidth(defaultImg, 0);
                    int iconH = Background.getHeight(defaultImg, 0);
                    Background.draw(defaultImg, tx,
                            innerY + (slotH - iconH) / 2 + slotY - scrollOffY, 0);
                    tx += iconW + 5;
                    boolean isSelected = (bonusFlag == 0 && si == SelectList.getSelected("owntech"));
                    TipPanel.drawText("书院", tx,
                            innerY + slotY - scrollOffY, 0, 8321219);
                    Canvas2.setColor(3328089);
                    String cityName = Fief.getCityName(cityIdx);
                    Canvas2.drawString("归属：" + cityName, tx,
                            innerY + 20 + slotY - scrollOffY, 0);
                    if (bonusState == 1) {
                        int descX = tx + Canvas2.stringWidth("书院");
                        TipPanel.drawText("(" + bonusType + "级)", descX,
                                innerY + slotY - scrollOffY, 0, 8321219);
                        // look for a research running in this building
                        String stateMsg = "";
                        // Takes the first research with status 0 that runs in this building; later
                        // matches are ignored.
                        for (int ri = 0; ri < TechTable.getResearchIds().length; ri++) {
                            byte researchId = TechTable.getResearchIds()[ri];
                            int jobStatus = TechTable.getResearchStatus(researchId);
                            if (jobStatus == 0 &&
                                    TechTable.getResearchBuilding(researchId) == slotId) {
                                stateMsg = "正在研究"
                                        + TechTable.getResearchName(researchId);
                                break;
                            }
                        }
                        // An empty message means no running research was found, so the building
                        // shows as idle.
                        if (!stateMsg.equals("")) {
                            TipPanel.drawClippedText(stateMsg, tx,
                                    innerY + slotY - scrollOffY + 40,
                                    slotW - iconW - 10, 3328089);
                        } else {
                            TipPanel.drawText("空闲中", tx,
                                    innerY + 40 + slotY - scrollOffY, 0, 3328089);
                        }
                    } else if (bonusState == 2) {
                        // Progress is measured against the time for the next level, bonusType + 1;
                        // e.g. a full span of 600 with 150 left gives 75 percent.
                        int maxRemain = CityData.getUpgradeTime(3, bonusType + 1);
                        int remaining = Fief.getRemainingTime(cityIdx, slotCount) / 1000;
                        int barW = slotW - iconW - 15;
                        int barH = 4;
                        int pct = (maxRemain - remaining) * 100 / maxRemain;
                        TipPanel.drawProgressBar(tx,
                                innerY + 40 + barH + slotY - scrollOffY, barW, pct, 1);
                        int textColor = isSelected ? 15204202 : 8421504;
                        Canvas2.setColor(textColor);
                        String remainStr = TipPanel.formatDuration(remaining);
                        int descX = tx + Canvas2.stringWidth("书院");
                        Canvas2.drawString("(升级中："
                                + remainStr + ")", descX,
                                innerY + slotY - scrollOffY, 0);
                    } else if (bonusState == 3) {
                        // Demolition progress uses the same next-level time as its full span.
                        int maxRemain = CityData.getUpgradeTime(3, bonusType + 1);
                        int remaining = Fief.getRemainingTime(cityIdx, slotCount) / 1000;
                        int barW = slotW - iconW - 15;
                        int barH = 4;
                        int pct = (maxRemain - remaining) * 100 / maxRemain;
                        TipPanel.drawProgressBar(tx,
                                innerY + 40 + barH + slotY - scrollOffY, barW, pct, 1);
                        int textColor = isSelected ? 15204202 : 8421504;
                        Canvas2.setColor(textColor);
                        String remainStr = TipPanel.formatDuration(remaining);
                        int descX = tx + Canvas2.stringWidth("书院");
                        Canvas2.drawString("(拆除中:"
                                + remainStr + ")", descX,
                                innerY + slotY - scrollOffY, 0);
                    }
                }
                Canvas2.setClip(savedClip[0], savedClip[1],
                        savedClip[2], savedClip[3]);
            }
        } else if (bonusTimer == 1) {
            render();
        }
        // The tip panel is drawn last so it covers the panel in both timer modes.
        if (TipPanel.active) {
            TipPanel.draw();
        }
    }

    // =====================================================================
    // initOwnTechList
    // =====================================================================
    private static void initOwnTechList() {
        bonusTimes = Fief.getOwnTechList();
        // Leaves room below the list for the button row and its margins; e.g. footerY 300 and
        // buttonHeight 24 give 261.
        listHeight = TipPanel.footerY - 5 - 10 - buttonHeight;
        panelWidth = TipPanel.dialogWidth - 10;
        short[] listRect = {
                (short)(TipPanel.dialogX + 5),
                (short)(TipPanel.contentY + 5),
                (short)panelWidth,
                (short)listHeight
        };
        // The old list is destroyed first, so reopening the panel does not stack rows onto it.
        SelectList.destroy("owntech");
        // Rows are added only when create returns 0, one 60-pixel row per entry.
        if (SelectList.create("owntech", listRect) == 0) {
            if (bonusTimes != null) {
                for (int ei = 0; ei < bonusTimes.length; ei++) {
                    SelectList.addRow("owntech", 60);
                }
            }
        }
        // Puts the button in the bottom-right corner of the dialog with a 5-pixel margin.
        int buttonX = TipPanel.dialogX + TipPanel.dialogWidth - 5 - wideButtonWidth;
        int buttonY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        bonusSprites = new short[]{
                (short)buttonX,
                (short)buttonY,
                (short)wideButtonWidth,
                (short)buttonHeight
        };
        // Focus starts on the list; slot highlights are drawn only while bonusFlag is 0.
        bonusFlag = 0;
    }

    // =====================================================================
    // drawItemList
    // =====================================================================
    private static void drawItemList() {
        drawPanelFrame((short) 2863);
        SelectList.drawList("itemlist",
                TipPanel.dialogX + TipPanel.dialogWidth - 10,
                TipPanel.contentY + 5 + rowHeight2,
                SelectList.getBounds("itemlist")[3]);
        TipPanel.drawFrameWithIcon(
                confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, columnIndex == 4);
        // columnIndex picks the focused control: 0 the list, 1 to 3 the fief buttons, 4 confirm
        // and 5 the name input.
        if (hasFiefTabs) {
            TipPanel.drawFrameWithIcon(
                    buildButtonBounds[0], buildButtonBounds[1], 8, buildButtonBounds[2], 2612, columnIndex == 1);
            TipPanel.drawFrameWithIcon(
                    demolishButtonBounds[0], demolishButtonBounds[1], 8, demolishButtonBounds[2], 2617, columnIndex == 2);
            String matStr = currentCount + "/" + maxPage;
            TipPanel.drawFrameWithText(
                    inheritButtonBounds[0], inheritButtonBounds[1], 8, inheritButtonBounds[2], matStr, columnIndex == 3);
        }
        int padLeft = TipPanel.dialogX + 10;
        int padTop = TipPanel.contentY + 10;
        // The header row is rowHeight2 tall, so list rows start below it and move up by the scroll
        // offset, bounds[4].
        int contentYStart = padTop - SelectList.getBounds("itemlist")[4] + rowHeight2;
        int availW = SelectList.getBounds("itemlist")[2] - 10;
        int rowH = rowHeight2;
        TipPanel.drawFrameGrid(5, padLeft - 5, TipPanel.contentY + 5, availW + 10, rowHeight2 - 3);
        TipPanel.drawText("指定城池(请输入城池名称)", padLeft, TipPanel.contentY + 5, 0, 0xFFFFFF);
        // Centres the input box in the header row below the title text; e.g. rowHeight2 60 and
        // fontHeight 16 give (57 - 16 - 20) / 2 + 16 = 26 below contentY + 5.
        int textY = TipPanel.contentY + 5 + (rowHeight2 - 3 - fontHeight - (fontHeight + 4)) / 2 + fontHeight;
        // The input box takes three fifths of the row less 5 pixels, e.g. 115 pixels when availW
        // is 200.
        int textW = availW * 3 / 5 - 5;
        int textH = fontHeight + 4;
        TipPanel.drawBlinkingText(padLeft, textY, textW, textH, cityName, true);
        UiLayout.draw("itemlist", columnIndex == 5, false);
        boolean hasList = SelectList.getRowCount("itemlist") != 0;
        // While dirty is set, a request is still pending and the waiting text is drawn instead of
        // stale rows.
        if (hasList && !dirty) {
            TipPanel.drawFrameWithText(padLeft, TipPanel.contentY + 5 + SelectList.getBounds("itemlist")[3] + rowH, 10, availW, "", false);
            int[] clipState = Canvas2.getClip();
            Canvas2.setClip(padLeft - 5, TipPanel.contentY + 5 + rowHeight2, availW, SelectList.getBounds("itemlist")[3]);
            for (int i = 0; i < SelectList.getRowCount("itemlist"); i++) {
                int listRowH = SelectList.getRowY("itemlist", i);
                // Skips rows that start below the visible list height.
                if (listRowH - SelectList.getBounds("itemlist")[4] >= SelectList.getBounds("itemlist")[3]) {
                    continue;
                }
                // Skips rows that end above the top of the list.
                if (listRowH - SelectList.getBounds("itemlist")[4] + rowH <= 0) {
                    continue;
                }
                TipPanel.drawFrameGrid(5, padLeft - 5, contentYStart - 5 + listRowH, availW, rowH);
                // scrollOffset holds the highlighted row, and the highlight shows only while focus
                // is on the list, column 0.
                if (scrollOffset == i && columnIndex == 0) {
                    TipPanel.drawFrameGrid(3, padLeft - 7, contentYStart - 8 + listRowH, availW + 4, rowH + 6);
                }
                int imgY = contentYStart - 5 + listRowH;
                int gap = rowH;
                int itemX = padLeft;
                int idx = i;
                int imgW = Background.getWidth(1981, 0);
                int imgH = Background.getHeight(1981, 0);
                int iconY = imgY + (gap - imgH) / 2;
                Background.draw(1981, itemX, iconY, 0);
                int textX = itemX + (imgW + gapWidth);
                // Only the first character of the label is shown, so each label needs at least one
                // character.
                String flagName = cityLabels2[idx].substring(0, 1);
                String header = cityNames[idx] + "(" + flagName + " " + cityGrid[idx][0] + "" + cityGrid[idx][1] + ")";
                TipPanel.drawText(header, textX, imgY, 0, 16383799);
                String taxStr = "税率:" + taxRates[idx] + "%";
                TipPanel.drawText(taxStr, textX, imgY + 18, 0, 6280918);
                // Only the first talent byte of the city is shown, so each city needs at least one
                // tile entry.
                String tianmingStr = "天赋:" + CityTable.getTalentName(cityTiles[idx][0]) + "";
                TipPanel.drawText(tianmingStr, textX + Canvas2.stringWidth(taxStr) + gapWidth, imgY + 18, 0, 15204202);
                String fiefStr = "封地:" + cityIds[idx] + "/" + cityCounts[idx];
                TipPanel.drawText(fiefStr, textX, imgY + 36, 0, 13421772);
            }
            Canvas2.setClip(clipState[0], clipState[1], clipState[2], clipState[3]);
        } else {
            TipPanel.drawFrameGrid(5, padLeft - 5, TipPanel.contentY + 5, availW + 10, SelectList.getBounds("itemlist")[3]);
            String emptyText = dirty ? "列表请求。。" : "列表为空";
            TipPanel.drawOutlinedText(emptyText, padLeft, TipPanel.contentY + 10, 13421772, 0, 0);
        }
    }

    // =====================================================================
    private static void sendItemMallRequest(int goodsId) {
        // The same name keys begin, write, toBytes and release, so toBytes must come before
        // release.
        String s = "reqItemMallGoods";
        DataReader.begin(s);
        // The goods id is narrowed to a short before it is written.
        DataReader.write(s, (short) goodsId);
        byte[] data = DataReader.toBytes(s);
        DataReader.release(s);
        NetSender.send((short) 4352, data);
    }

    // =====================================================================
    // setSubState
    // =====================================================================
    public static void setSubState(int value) {
        cityNameMode = (byte) value;
    }

    // =====================================================================
    // loadItemList
    // =====================================================================
    public static void loadItemList(String packetName) {
        // The leading short is read only to move past it, so the following fields line up.
        DataReader.readShort(packetName);
        int count = DataReader.readByte(packetName);
        cityIds2 = new long[count];
        cityNameLengths = new int[count];
        cityNameIcons = new short[count];
        cityNameSprites = new short[count];

        for (int i = 0; i < count; i++) {
            cityIds2[i] = DataReader.readLong(packetName);
            cityNameLengths[i] = DataReader.readInt(packetName);
            cityNameIcons[i] = DataReader.readShort(packetName);
            cityNameSprites[i] = DataReader.readShort(packetName);
        }
        TipPanel.active = false;
        // An empty list shows the sold-out notice; in mode 1 it also resets the chat panel mode
        // before returning.
        if (cityIds2.length <= 0) {
            TipPanel.showConfirm("商品已售完");
            if (cityNameMode != 0) {
                if (cityNameMode == 1) {
                    ChatPanel.mode = 0;
                }
            }
            return;
        }
        // Mode 0 records the return index, and mode 1 opens chat menu 26 before the buy panel is
        // shown.
        if (cityNameMode == 0) {
            returnIndex = buttonReturn;
        } else if (cityNameMode == 1) {
            ChatPanel.showMenu(26);
        }
        gameMode = 2;
        // Layout runs before the maximum count is computed.
        layoutBuyPanel();
        computeMaxBuyCount();
    }

    // =====================================================================
    // setResultMode
    // =====================================================================
    public static void setResultMode(int value) {
        cityNameFlag = (byte) value;
    }

    // =====================================================================
    // onFiefUse
    // Fief item use response: rc, result string, item table, army counts
    // =====================================================================
    public static void onFiefUse(String packetName) {
        byte rc = DataReader.readByte(packetName);
        String resultStr = DataReader.readString(packetName);

        // The item table and army counts are read whatever rc is, so the reply always carries them
        // after the result string.
        ItemTable2.load(packetName);
        Fief.update(
                DataReader.readLong(packetName),
                DataReader.readInt(packetName),
                DataReader.readShort(packetName),
                DataReader.readShort(packetName));

        // The open view is rebuilt before the result is shown, using the city view when buttonMode
        // is 0 and the option list otherwise.
        if (buttonMode == 0) {
            openCity(cityId, optionIndex);
        } else {
            setOptions(cursorSpriteIds, optionIndex);
        }

        if (rc == 0) {
            TipPanel.setActive(false);
            // With cityNameFlag 1, success and failure both end in the same confirm dialog; with
            // flag 0, success only closes the tip.
            if (cityNameFlag == 1) {
                CityPanel.openConfirmDialog(resultStr, (short) 3117, null, null, (short) 3111, true);
                return;
            }
        } else {
            if (cityNameFlag == 1) {
                TipPanel.setActive(false);
                CityPanel.openConfirmDialog(resultStr, (short) 3117, null, null, (short) 3111, true);
                return;
            }
            TipPanel.showDialog(resultStr, 1);
        }
    }

    // =====================================================================
    // sendFiefItemUse
    // Send "fiefItemUse" packet to server
    // =====================================================================
    private static void sendFiefItemUse(int dialogId, long cityId, int itemType) {
        byte[] data;
        String packetName = "fiefItemUse";
        DataReader.begin(packetName);
        DataReader.write(packetName, cityId);
        DataReader.write(packetName, (short) itemType);
        data = DataReader.toBytes(packetName);
        DataReader.release(packetName);
        // The dialog id also serves as the message id sent to the server.
        NetSender.send((short) dialogId, data);
    }

    // =====================================================================
    // onCopperBoost
    // Copper coin boost response: update item table and city
    // =====================================================================
    public static void onCopperBoost(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == -1) {
            Fief.loadCities(packetName);
            CityData.load(packetName);
        } else if (rc == 0) {
            ItemTable2.load(packetName);
            long cityId = DataReader.readLong(packetName);
            int cityIdx = Fief.indexOf(cityId);
            // The boost value and city update are read only when the city is known locally.
            if (cityIdx >= 0) {
                Fief.setCopperBoost(cityIdx, DataReader.readShort(packetName));
                Fief.updateCity(cityIdx, packetName);
            }
        }

        if (rc == 0) {
            // Determine boost percentage from the selected item icon
            int boostType = 0;
            String label = "铜钱增产25%";
            // Icons 105 and 106 mark the larger copper boost and select boost type 1; every other
            // icon falls back to type 0.
            if (cursorSpriteIds[cursorRow] == 105 || cursorSpriteIds[cursorRow] == 106) {
                boostType = 1;
                label = "铜钱增产50%";
            }
            // The remaining time is looked up for the current cityIndex, not for the index
            // resolved from the reply's city id.
            String durationStr = TipPanel.formatDuration(Fief.getCopperBoostTime(cityIndex, boostType));
            String msg = label + "\n" + "剩余时间:" + durationStr + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showConfirm("增产失败");
        }
    }

    // =====================================================================
    // onGrainBoost
    // Grain boost response: same layout as the copper boost
    // =====================================================================
    public static void onGrainBoost(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == -1) {
            Fief.loadCities(packetName);
            CityData.load(packetName);
        } else if (rc == 0) {
            ItemTable2.load(packetName);
            long cityId = DataReader.readLong(packetName);
            int cityIdx = Fief.indexOf(cityId);
            if (cityIdx >= 0) {
                Fief.setGrainBoost(cityIdx, DataReader.readShort(packetName));
                Fief.updateCity(cityIdx, packetName);
            }
        }

        if (rc == 0) {
            int boostType = 0;
            String label = "粮食增产25%";
            // Icons 103 and 104 mark the larger grain boost and select boost type 1; every other
            // icon falls back to type 0.
            if (cursorSpriteIds[cursorRow] == 103 || cursorSpriteIds[cursorRow] == 104) {
                boostType = 1;
                label = "粮食增产50%";
            }
            String durationStr = TipPanel.formatDuration(Fief.getGrainBoostTime(cityIndex, boostType));
            String msg = label + "\n" + "剩余时间:" + durationStr + "\n";
            TipPanel.showDialog(msg, 0);
        } else {
            TipPanel.showConfirm("增产失败");
        }
    }

    // =====================================================================
    // onBuildQueueBoost
    // =====================================================================
    public static void onBuildQueueBoost(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == -1) {
            Fief.loadCities(packetName);
            CityData.load(packetName);
        } else if (rc == 0) {
            ItemTable2.load(packetName);
            long cityId = DataReader.readLong(packetName);
            int cityIdx = Fief.indexOf(cityId);
            if (cityIdx >= 0) {
                // This byte is read only to move past it before the city update.
                DataReader.readByte(packetName);
                Fief.updateCity(cityIdx, packetName);
            }
        }

        if (rc == 0) {

            // Reports the current city's queue limit and the remaining time of queue entry 0.
            String msg = "徭役令使用成功!\n当前最大建筑队列" + Fief.getMaxBuildQueue(cityIndex) + "\n" + "剩余时间：" + TipPanel.formatDuration(
                    Fief.getBuildQueueTime(cityIndex, 0));
            TipPanel.showDialog(msg, 1);
        } else {
            TipPanel.showConfirm("增加失败");
        }
    }

    // =====================================================================
    // onRenameFief
    // Parses fief id + new name and applies it
    // =====================================================================
    public static void onRenameFief(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == 0) {
            long cityId = DataReader.readLong(packetName);
            String newName = DataReader.readString(packetName);
            // Find fief and set new name
            int cityIdx = Fief.indexOf(cityId);
            if (cityIdx >= 0) {
                Fief.setCityName(cityIdx, newName);
            }
        }
        if (rc == 0) {
            TipPanel.active = false;
        } else {
            // Only codes 1 and 2 have their own message; other failures just return to the tab
            // view.
            if (rc == 1) {
                TipPanel.showConfirm("名称不符合");
            } else if (rc == 2) {
                TipPanel.showConfirm("道具不足");
            }
        }
        // The menu returns to state 0 and relays its tabs whatever the result.
        state = 0;
        layoutTabs();
    }

    // =====================================================================
    // sendMoveAbleCitys
    // Send "fiefMoveAbleCitys" packet
    // =====================================================================
    static void sendMoveAbleCitys(int cityId) {
        byte[] data;
        String packetName = "fiefMoveAbleCitys";
        DataReader.begin(packetName);
        DataReader.write(packetName, SaveRecord.getPlayerId());
        // The short argument sits between the player id and the current city's id, taken from
        // cityIndex.
        DataReader.write(packetName, (short) cityId);
        DataReader.write(packetName, Fief.getCityId(cityIndex));
        data = DataReader.toBytes(packetName);
        DataReader.release(packetName);
        NetSender.send((short) 4624, data);
    }

    // =====================================================================
    // loadFiefList
    // Load the list of cities a fief can move to, then rebuild the select list
    // =====================================================================
    public static void loadFiefList(String packetName) {
        byte rc = DataReader.readByte(packetName);
        // Unlike the other replies, a nonzero rc here means the city list follows; with rc 0
        // nothing is read and the arrays from the previous reply stay in place.
        if (rc != 0) {
            maxPage = DataReader.readShort(packetName);
            currentCount = DataReader.readShort(packetName);
            int count = DataReader.readByte(packetName);
            cityNameTimes = new long[count];
            cityNames = new String[count];
            cityLabels2 = new String[count];
            cityGrid = new int[count][2];
            taxRates = new byte[count];
            cityIds = new int[count];
            cityCounts = new int[count];
            cityTiles = new byte[count][];
            cityTileIds = new int[count][];

            for (int i = 0; i < count; i++) {
                cityNameTimes[i] = DataReader.readLong(packetName);
                cityNames[i] = DataReader.readString(packetName);
                taxRates[i] = DataReader.readByte(packetName);
                cityLabels2[i] = DataReader.readString(packetName);
                cityGrid[i][0] = DataReader.readInt(packetName);
                cityGrid[i][1] = DataReader.readInt(packetName);
                cityIds[i] = DataReader.readInt(packetName);
                cityCounts[i] = DataReader.readInt(packetName);
                int tileCount = DataReader.readInt(packetName);
                cityTiles[i] = new byte[tileCount];
                cityTileIds[i] = new int[tileCount];
                for (int j = 0; j < tileCount; j++) {
                    cityTiles[i][j] = DataReader.readByte(packetName);
                    cityTileIds[i][j] = DataReader.readInt(packetName);
                }
            }
        }
        TipPanel.setActive(false);
        SelectList.clearRows("itemlist");
        // Rows are rebuilt from cityNameTimes, so the list has one row per entry of the latest
        // list that carried data.
        for (int i = 0; i < cityNameTimes.length; i++) {
            SelectList.addRow("itemlist", rowHeight2);
        }
        // Reset list position
        SelectList.setPosition("itemlist", 0);
    }

    // =====================================================================
    // sendFiefMove
    // Send "fiefMove" packet to server
    // =====================================================================
    private static void sendFiefMove(long fiefIdA, int fiefIdB, int moveType,
                                     long fiefId, String cityName) {
        byte[] data;
        String packetName = "fiefMove";
        DataReader.begin(packetName);
        DataReader.write(packetName, fiefIdA);
        DataReader.write(packetName, (short) fiefIdB);
        DataReader.write(packetName, (byte) moveType);
        // Move type 0 names the target by id; any other type sends the typed city name instead.
        if (moveType == 0) {
            DataReader.write(packetName, fiefId);
        } else {
            DataReader.writeString(packetName, cityName);
        }
        data = DataReader.toBytes(packetName);
        DataReader.release(packetName);
        NetSender.send((short) 4626, data);
    }

    // =====================================================================
    // onFiefMove
    // Fief move response: rc, fief, item table, player
    // =====================================================================
    public static void onFiefMove(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == 0) {
            fiefId = DataReader.readLong(packetName);
            lastTickTime = DataReader.readLong(packetName);
            // The city's time is set from the reply for the city found by the returned fief id.
            Fief.setCityTime(Fief.indexOf(fiefId), lastTickTime);
            byte itemRc = DataReader.readByte(packetName);
            // The item table and optional player data follow only when this second code is 0.
            if (itemRc == 0) {
                ItemTable2.load(packetName);
                boolean hasPlayer = DataReader.readBoolean(packetName);
                if (hasPlayer) {
                    CityData.load(packetName);
                }
            }
        }
        TipPanel.setActive(false);
        // Each known negative code has its own message; any other nonzero code gets the generic
        // move-failed text.
        if (rc == -1) {
            TipPanel.showConfirm("没有指定的道具");
        } else if (rc == -2) {
            TipPanel.showConfirm("欲迁移到封地无效");
        } else if (rc == -3) {
            TipPanel.showConfirm("指定的城池没有空封地，不可迁移");
        } else if (rc == -4) {
            TipPanel.showConfirm("没有可以迁移的城池");
        } else if (rc == -5) {
            TipPanel.showConfirm("指定城池为原封地所在城池");
        } else if (rc == -6) {
            TipPanel.showConfirm("其他错误");
        } else if (rc == -7) {
            TipPanel.showConfirm("基地不能迁封");
        } else if (rc == -8) {
            TipPanel.showConfirm("该城池不存在");
        } else if (rc == -9) {
            TipPanel.showConfirm("该城不属于您的国家");
        } else if (rc != 0) {
            TipPanel.showConfirm("迁封失败");
        }

        if (rc == 0) {
            state = 0;
            layoutTabs();
        } else {
            // On failure the panel switches to mode 8 instead of going back to the tabs.
            panelMode = 8;
        }
    }

    // =====================================================================
    // onFiefAbandon
    // Fief abandon response: rc, fiefs, (player if flag == 0)
    // =====================================================================
    public static void onFiefAbandon(String packetName) {
        byte rc = DataReader.readByte(packetName);
        // rc -6 is handled like success: the city list is reloaded and the game leaves this menu
        // through state 6.
        if (rc == 0 || rc == -6) {
            Fief.loadCities(packetName);
            // Player data follows only when this flag byte is 0.
            if (DataReader.readByte(packetName) == 0) {
                CityData.load(packetName);
            }
        }
        TipPanel.setActive(false);
        if (rc != 0 && rc != -6) {
            TipPanel.showConfirm("放弃封地失败");
            state = 0;
            layoutTabs();
        } else {
            Background.reset();
            MenuController.reset();
            GameState.setState(6);
        }
    }

    // =====================================================================
    // sendBuildItemUse
    // Send "buildItemUse" packet: [cityId][i16 type][quantity]
    // =====================================================================
    private static void sendBuildItemUse(int dialogId, long cityId, int itemType, long quantity) {
        byte[] data;
        String packetName = "buildItemUse";
        DataReader.begin(packetName);
        DataReader.write(packetName, cityId);
        DataReader.write(packetName, (short) itemType);
        // Quantity is written as a full long after the short item type.
        DataReader.write(packetName, quantity);
        data = DataReader.toBytes(packetName);
        DataReader.release(packetName);
        NetSender.send((short) dialogId, data);
    }

    // =====================================================================
    // onItemUse
    //   rc == -1: fiefs, player
    //   rc ==  0 or -2: city; item table only when rc == 0
    //   else: showConfirm
    // =====================================================================
    public static void onItemUse(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == -1) {
            Fief.loadCities(packetName);
            CityData.load(packetName);
        } else if (rc == 0 || rc == -2) {
            long cityId = DataReader.readLong(packetName);
            Fief.updateCityById(cityId, packetName);
            if (rc == 0) {
                ItemTable2.load(packetName);
            }
        }
        if (rc == 0) {
            TipPanel.active = false;
        } else {
            TipPanel.showConfirm("使用失败");
        }
    }

    // =====================================================================
    // onItemUseAlt
    // Alternative build item use: city data, optional queue data, item table
    // =====================================================================
    public static void onItemUseAlt(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == -1) {
            Fief.loadCities(packetName);
            CityData.load(packetName);
        } else if (rc == 0) {
            Fief.readCityUpdate(packetName);
            // Queue data is present only when this flag byte is 0; the item table always follows.
            if (DataReader.readByte(packetName) == 0) {
                TechTable.readQueueUpdate(packetName);
            }
            ItemTable2.load(packetName);
        } else if (rc == -2) {
            long cityId = DataReader.readLong(packetName);
            Fief.updateCityById(cityId, packetName);
        }
        if (rc == 0) {
            TipPanel.active = false;
        } else {
            TipPanel.showConfirm("使用失败");
        }
    }

    // =====================================================================
    // onSpeedUp
    // Speed-up response: updates the city's build list
    // =====================================================================
    public static void onSpeedUp(String packetName) {
        byte rc = DataReader.readByte(packetName);
        if (rc == -1) {
            Fief.loadCities(packetName);
            CityData.load(packetName);
        } else if (rc == -2) {
            long cityId = DataReader.readLong(packetName);
            Fief.updateCityById(cityId, packetName);
        } else if (rc == 0) {
            Fief.readBuildUpdate(packetName);
            ItemTable2.load(packetName);
            // Parse build entries: 2 parallel arrays
            byte count = DataReader.readByte(packetName);
            byte[] buildTypes = new byte[count];
            int[] buildData = new int[count];
            for (int i = 0; i < count; i++) {
                buildTypes[i] = DataReader.readByte(packetName);
                buildData[i] = DataReader.readInt(packetName);
            }
            // The parallel arrays are stored for the current cityIndex, not for a city id from the
            // reply.
            Fief.setQueueTypes(cityIndex, buildTypes);
            Fief.setQueueData(cityIndex, buildData);
        }

        if (rc == 0) {
            TipPanel.active = false;
        } else {
            TipPanel.showConfirm("加速失败");
        }

        // The build menu is reselected in state 3 whatever the result.
        menuState = 3;
        selectBuildMenu();
    }

    // =====================================================================
    // sendBuildQueueAdd
    // Send "buildQueueAdd" packet: [cityId1][cityId2]
    // =====================================================================
    private static void sendBuildQueueAdd(long cityId1, long cityId2) {
        byte[] data;
        String packetName = "buildQueueAdd";
        DataReader.begin(packetName);
        DataReader.write(packetName, cityId1);
        DataReader.write(packetName, cityId2);
        // Both ids are written as longs in argument order.
        data = DataReader.toBytes(packetName);
        DataReader.release(packetName);
        NetSender.send((short) 4621, data);
    }

   public static void demolish(String data) {
      byte result;
      // The packet is read field by field in this order. Result -1 carries every fief and
      // building, 0 and -2 carry one fief, and only 0 also carries the task queue. Every result
      // but 0 shows the failure text, even when fresh data was applied.
      if((result = DataReader.readByte(data)) == -1) {
         Fief.readFiefs(data);
         CityData.readAll(data);
      } else if(result == 0 || result == -2) {
         long fiefId;
         Fief.updateFief(fiefId = DataReader.readLong(data), data);
         if(result == 0) {
            TechTable.read(data);
         }
      }

      if(result == 0) {
         TipPanel.active = false;
         drawBuildTab();
      } else {
         TipPanel.showConfirm("拆除失败");
      }

   }

   private static void sendFiefMove(int type, long fiefId, int x, int y) {
      Object none = null;
      String key = "fiefMove";
      // The key names the packet being built: bytes are taken with toBytes before close, then sent
      // with the message id.
      DataReader.open("fiefMove");
      DataReader.writeByte(key, (byte)type);
      DataReader.writeLong(key, fiefId);
      // Coordinates are sent as shorts, so values outside -32768..32767 wrap.
      DataReader.writeShort(key, (short)x);
      DataReader.writeShort(key, (short)y);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4608, body);
   }

   public static void handleBuild(String data) {
      byte result = DataReader.readByte(data);
      // This byte is read only to reach the fief id.
      DataReader.readByte(data);
      long fiefId;
      int fiefIndex;
      // An unknown fief id leaves its data unread; nothing else is read from the packet after it.
      if((fiefIndex = Fief.indexOf(fiefId = DataReader.readLong(data))) >= 0) {
         Fief.updateFief(fiefId, data);
      }

      // Results 0 and 6 both count as success; a code not listed below shows an empty message.
      if(result != 0 && result != 6) {
         String message = "";
         if(result == 1) {
            message = "封地不存在";
         } else if(result == 2) {
            message = "建筑不存在";
         } else if(result == 3) {
            message = "建筑位置错误";
         } else if(result == 4) {
            message = "建造条件不足";
         } else if(result == -1) {
            message = "前提建筑(大厅)等级不足";
         } else if(result == -2) {
            message = "前提科技等级不足";
         } else if(result == -3) {
            message = "君主 等级不足";
         } else if(result == -4) {
            message = "人口数量不足";
         } else if(result == -5) {
            message = "前提城池规模不足";
         } else if(result == -6) {
            message = "铜钱不足";
         } else if(result == -7) {
            message = "粮食不足";
         } else if(result == -8) {
            message = "正在训练";
         } else if(result == -9) {
            message = "只能有一个书院";
         } else if(result == 5) {
            message = "建筑队列已满";
         }

         TipPanel.showConfirm(message);
      } else {
         CityScreen.refresh();
         TipPanel.clearActive();
         TipPanel.setActive(false);
         drawBuildTab();
      }

   }

   static void sendCurePreInfo(long fiefId, int soldierType, int count) {
      Object none = null;
      String key = "reqHurtSoldierCurePreInfo";
      DataReader.open("reqHurtSoldierCurePreInfo");
      DataReader.writeLong(key, fiefId);
      DataReader.writeShort(key, (short)soldierType);
      DataReader.writeInt(key, count);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4657, body);
   }

   public static void prepareCure(String data) {
      DataReader.readLong(data);
      short soldierType = DataReader.readShort(data);
      cityLastTime = DataReader.readLong(data);
      long copper = DataReader.readLong(data);
      String text;
      // A negative soldier type means a cure for all wounded soldiers. The gold cost is kept in
      // cityLastTime.
      if(soldierType < 0) {
         text = (new StringBuffer()).append("现有铜钱:").append(SaveRecord.getCopper()).append("\n").append("现有黄金:").append(SaveRecord.getGold()).append("\n").append("治疗全部伤兵需要消耗").append(copper).append("铜钱或者").append(cityLastTime).append("黄金。\n").append("确定要治疗吗?").toString();
      } else {
         String soldierName = TroopTypes.getName(soldierType);
         text = (new StringBuffer()).append("现有铜钱:").append(SaveRecord.getCopper()).append("\n").append("现有黄金:").append(SaveRecord.getGold()).append("\n").append("治疗").append(healCount).append("个").append(soldierName).append("需要消耗").append(copper).append("铜钱或者").append(cityLastTime).append("黄金。\n").append("确定要治疗吗?").toString();
      }

      String result = text;
      // Only the text is stored here; nothing is shown by this method.
      confirmText = text;
   }

   private static void sendGeneralWithSoldier(long fiefId, int type, int soldierType, int count, int mode) {
      Object none = null;
      String key = "generalWithSoldier";
      DataReader.open("generalWithSoldier");
      DataReader.writeLong(key, fiefId);
      DataReader.writeByte(key, (byte)type);
      DataReader.writeShort(key, (short)soldierType);
      DataReader.writeInt(key, count);
      DataReader.writeByte(key, (byte)mode);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4656, body);
   }

   public static void handleCure(String data) {
      byte result = DataReader.readByte(data);
      DataReader.readLong(data);
      DataReader.readLong(data);
      byte status;
      // Soldier lists follow only when this status byte is 0. The wound list is refreshed whether
      // or not the cure succeeded.
      if((status = DataReader.readByte(data)) == 0) {
         readSoldierLists(data);
      }

      refreshWoundList();
      if(result == 0) {
         TipPanel.setActive(false);
      } else {
         String message = "";
         if(result == -1) {
            message = "铜钱不足,治疗失败!";
         } else if(result == -2) {
            message = "治疗失败!";
         } else if(result == -3) {
            message = "黄金不足,治疗失败!";
         }

         TipPanel.showConfirm(message);
      }

   }

   // Reads the fief's soldier list followed by its wounded soldier list.
   private static void readSoldierLists(String data) {
      long fiefId;
      int fiefIndex;
      // For an unknown fief neither list is read. Both counts are signed bytes, so more than 127
      // entries would give a negative array size and throw.
      if((fiefIndex = Fief.indexOf(fiefId = DataReader.readLong(data))) >= 0) {
         byte count;
         byte[] types = new byte[count = DataReader.readByte(data)];
         int[] amounts = new int[count];

         int i;
         for(i = 0; i < count; ++i) {
            types[i] = DataReader.readByte(data);
            amounts[i] = DataReader.readInt(data);
         }

         Fief.setSoldierTypes(fiefIndex, types);
         Fief.setSoldierCounts(fiefIndex, amounts);
         byte woundedCount;
         byte[] woundedTypes = new byte[woundedCount = DataReader.readByte(data)];
         int[] woundedAmounts = new int[woundedCount];

         for(i = 0; i < woundedCount; ++i) {
            woundedTypes[i] = DataReader.readByte(data);
            woundedAmounts[i] = DataReader.readInt(data);
         }

         Fief.setWoundedTypes(fiefIndex, woundedTypes);
         Fief.setWoundedCounts(fiefIndex, woundedAmounts);
      }

   }

   private static void sendGeneralOrder(long fiefId, int type, int soldierType) {
      Object none = null;
      // Uses the same packet key as sendGeneralWithSoldier but a different message id and no count
      // or mode.
      String key = "generalWithSoldier";
      DataReader.open("generalWithSoldier");
      DataReader.writeLong(key, fiefId);
      DataReader.writeByte(key, (byte)type);
      DataReader.writeShort(key, (short)soldierType);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4658, body);
   }

   public static void handleSoldierList(String data) {
      byte result;
      if((result = DataReader.readByte(data)) == 0) {
         readSoldierLists(data);
      }

      TipPanel.setActive(false);
      refreshWoundList();
   }

   static void sendPrisonerCtrl(int action, long prisonerId) {
      Object none = null;
      String key = "reqPrisonerCtrlInfo";
      DataReader.open("reqPrisonerCtrlInfo");
      DataReader.writeByte(key, (byte)action);
      DataReader.writeLong(key, prisonerId);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4659, body);
   }

   public static void handlePrisonerRansom(String data) {
      byte type = DataReader.readByte(data);
      // A second byte of 1 means the prisoner no longer exists; costs follow only for types 0 and
      // 1.
      if(DataReader.readByte(data) == 1) {
         TipPanel.showConfirm("俘虏不存在!");
      } else {
         TipPanel.setActive(false);
         int index;
         // Type 0 is a persuasion offer for a general in table 1; type 1 is a rescue of a general
         // in table 0. actionCode records which one the panel confirms.
         if(type == 0) {
            copperCost = DataReader.readLong(data);
            cityTimer = DataReader.readLong(data);
            index = ItemTable.indexOf(1, GeneralPanel.lastSaveTime);
            GeneralPanel.openPanel((new StringBuffer()).append("劝降俘虏将领").append(ItemTable.getText(1, index)).append(",需要消耗").append(copperCost).append("铜钱或者").append(cityTimer).append("黄金.\n").append("劝降有一定的成功率.但劝降失败,被俘将领有可能会逃脱.您确定劝降?确定劝降吗?").toString());
            GeneralPanel.actionCode = 4;
         } else if(type == 1) {
            copperCost = DataReader.readLong(data);
            cityTimer = DataReader.readLong(data);
            index = ItemTable.indexOf(0, GeneralPanel.lastSaveTime);
            GeneralPanel.openPanel((new StringBuffer()).append("营救被俘将领").append(ItemTable.getText(0, index)).append(",需要消耗").append(copperCost).append("铜钱或者").append(cityTimer).append("黄金,确定营救吗?").toString());
            GeneralPanel.actionCode = 2;
         }
      }
   }

   /**
    * The message id comes from the caller, so one packet layout serves several requests.
    */
   static void sendPrisonerLure(int messageId, long prisonerId, long targetId, int mode) {
      Object none = null;
      String key = "prisonerLure";
      DataReader.open("prisonerLure");
      DataReader.writeLong(key, prisonerId);
      DataReader.writeLong(key, targetId);
      DataReader.writeByte(key, (byte)mode);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)messageId, body);
   }

   public static void handleCapturedRelease(String data) {
      byte result = DataReader.readByte(data);
      String message = DataReader.readString(data);
      // Table 0 is sent only on success, table 1 in every case, so both reads must keep this
      // order.
      if(result == 0) {
         ItemTable.loadItems(0, data);
      }

      ItemTable.loadItems(1, data);
      TipPanel.showDialog(message, 1);
      // State 0 makes the next garrison list load into the garrison panel.
      state = 0;
      loadPrisonList();
      GeneralPanel.open((byte)0);
   }

   public static void handlePrisonerRelease(String data) {
      byte result;
      if((result = DataReader.readByte(data)) == 0) {
         ItemTable.loadItems(1, data);
      }

      TipPanel.setActive(false);
      if(result != 0) {
         TipPanel.showConfirm("释放失败!");
      } else {
         TipPanel.showConfirm("释放成功!");
      }

      state = 0;
      loadPrisonList();
   }

   public static void handleRescue(String data) {
      byte result = DataReader.readByte(data);
      // The flag picks a full reload of table 0 or an update of a single entry.
      if(DataReader.readBoolean(data)) {
         ItemTable.loadItems(0, data);
      } else {
         ItemTable.loadItemAt(0, data);
      }

      TipPanel.setActive(false);
      // -20 is checked before the general failure case because it has its own message.
      if(result == -20) {
         TipPanel.showConfirm("营救失败，该将领已经被劝降了！");
      } else if(result == 0) {
         TipPanel.showConfirm("营救成功!");
      } else {
         TipPanel.showConfirm("营救失败!");
      }

      state = 0;
      GeneralPanel.open((byte)0);
   }

   public static void handleAbandon(String data) {
      byte result;
      if((result = DataReader.readByte(data)) == 0) {
         ItemTable.loadItems(0, data);
      }

      TipPanel.setActive(false);
      if(result != 0) {
         TipPanel.showConfirm("放弃失败!");
      } else {
         TipPanel.showConfirm("放弃成功!");
      }

      state = 0;
      GeneralPanel.open((byte)0);
   }

   private static void sendSoldierRecruit(long fiefId, int type, int soldierType, int count, int mode) {
      Object none = null;
      String key = "soldierRecruit";
      DataReader.open("soldierRecruit");
      DataReader.writeLong(key, fiefId);
      DataReader.writeByte(key, (byte)type);
      DataReader.writeShort(key, (short)soldierType);
      DataReader.writeInt(key, count);
      DataReader.writeByte(key, (byte)mode);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4669, body);
   }

   public static void handleRecruit(String data) {
      byte result = DataReader.readByte(data);
      DataReader.readLong(data);
      for(int count = DataReader.readInt(data), i = 0; i < count; ++i) {
         Fief.readRecruitEntry(data);
      }

      // Copper and food follow the recruit entries whatever the result, so they are always read.
      SaveRecord.setCopper(DataReader.readLong(data));
      SaveRecord.setFood(DataReader.readLong(data));
      if(result == 0) {
         TipPanel.active = false;
      } else {
         Object message = null;
         if(result == 1) {
            message = "资源不足";
         } else if(result == 2) {
            message = "队列已满";
         } else if(result == 3) {
            message = "兵营已满";
         } else if(result == 4) {
            message = "超时";
         } else {
            message = "招募失败";
         }

         TipPanel.showConfirm((String)message);
      }

   }

   /**
    * Unlike sendSoldierRecruit, every field here is written as an int.
    */
   private static void sendSoldierAverageRecruit(long fiefId, int type, int amount, int batches, int mode) {
      String key = "soldierAverageRecuit";
      DataReader.open("soldierAverageRecuit");
      DataReader.writeLong(key, fiefId);
      DataReader.writeInt(key, type);
      DataReader.writeInt(key, amount);
      DataReader.writeInt(key, batches);
      DataReader.writeInt(key, mode);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4680, body);
   }

   public static void handleRecruitStatus(String data) {
      int code = DataReader.readInt(data);
      String message = DataReader.readString(data);
      if(code == 0) {
         TipPanel.setActive(false);
         TipPanel.showDialog(message, 0);
         // Layer 9 is entered only after a successful recruit.
         militaryState = 9;
      } else {
         TipPanel.setActive(true);
         TipPanel.showDialog(message, 1);
      }

   }

   private static void sendSoldierRecruitCancel(long fiefId, long queueId, long soldierId) {
      Object none = null;
      String key = "soldierRecruitCancle";
      DataReader.open("soldierRecruitCancle");
      DataReader.writeLong(key, fiefId);
      DataReader.writeLong(key, queueId);
      DataReader.writeLong(key, soldierId);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4674, body);
   }

   public static void handleRecruitCancel(String data) {
      byte result = DataReader.readByte(data);
      // -3 carries every fief and building, -4 one fief, and 0 the task queue with copper and
      // food; any other code carries none of these.
      if(result == -3) {
         Fief.readFiefs(data);
         CityData.readAll(data);
      } else {
         long fiefId;
         if(result == -4) {
            Fief.updateFief(fiefId = DataReader.readLong(data), data);
         } else if(result == 0) {
            TechTable.read(data);
            SaveRecord.setCopper(DataReader.readLong(data));
            SaveRecord.setFood(DataReader.readLong(data));
         }
      }

      // A recruit entry follows in every case.
      Fief.readRecruitEntry(data);
      if(result == 0) {
         TipPanel.active = false;
      } else {
         TipPanel.showConfirm("取消失败");
      }

      // Menu state 3 is restored after every cancel, successful or not.
      menuState = 3;
      selectBuildMenu();
   }

   // The fifth field is always sent as zero.
   private static void sendTechResearch(long fiefId, int type, int techId, int level, int reserved, int mode) {
      Object none = null;
      String key = "techResearch";
      DataReader.open("techResearch");
      DataReader.writeLong(key, fiefId);
      DataReader.writeByte(key, (byte)type);
      DataReader.writeShort(key, (short)techId);
      // Level is sent as one byte, so values above 127 wrap to negative.
      DataReader.writeByte(key, (byte)level);
      DataReader.writeByte(key, (byte)0);
      DataReader.writeByte(key, (byte)mode);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4671, body);
   }

   public static void handleTechResearch(String data) {
      byte result = DataReader.readByte(data);
      String message = DataReader.readString(data);
      TechTable.readTechQueue(data);
      if(result == 0) {
         TipPanel.setActive(false);
      } else {
         TipPanel.showDialog(message, 1);
      }

   }

   public static void handleTechCancel(String data) {
      byte result = DataReader.readByte(data);
      if(result == -3) {
         Fief.readFiefs(data);
         CityData.readAll(data);
      } else {
         long fiefId;
         if(result == -4) {
            Fief.updateFief(fiefId = DataReader.readLong(data), data);
         } else if(result == 0) {
            TechTable.read(data);
            SaveRecord.setCopper(DataReader.readLong(data));
            SaveRecord.setFood(DataReader.readLong(data));
         }
      }

      // A -5 result carries no tech queue.
      if(result != -5) {
         TechTable.readTechQueue(data);
      }

      if(result == 0) {
         TipPanel.active = false;
         refreshTechList();
         // The flag is reset only after a successful cancel.
         checkFlag = 0;
      } else {
         TipPanel.showDialog("取消失败!\n取消科技将不返还资源,您确定取消吗?", 0);
      }

   }

   public static void handleDisband(String data) {
      byte result = DataReader.readByte(data);
      long fiefId;
      // The soldier list is read and stored whatever the result; any non-negative result counts as
      // success.
      int fiefIndex = Fief.indexOf(fiefId = DataReader.readLong(data));
      byte count;
      byte[] types = new byte[count = DataReader.readByte(data)];
      int[] amounts = new int[count];

      for(int i = 0; i < count; ++i) {
         types[i] = DataReader.readByte(data);
         amounts[i] = DataReader.readInt(data);
      }

      Fief.setSoldierTypes(fiefIndex, types);
      Fief.setSoldierCounts(fiefIndex, amounts);
      if(result >= 0) {
         TipPanel.active = false;
      } else {
         TipPanel.showConfirm("解散失败");
      }

      // The idle list is synced after every disband reply.
      syncIdleSoldierList();
   }

   static void sendGarrisonList(long fiefId, int page) {
      Object none = null;
      String key = "reqGarrisonList";
      DataReader.open("reqGarrisonList");
      DataReader.writeLong(key, fiefId);
      // The page is sent as one byte.
      DataReader.writeByte(key, (byte)page);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4652, body);
   }

   public static void handleGarrisonList(String data) {
      DataReader.readLong(data);
      // Garrison data follows only when this byte is 0; otherwise the fiefs are reloaded.
      if(DataReader.readByte(data) == 0) {
         readGarrisonData(data);
      } else {
         Fief.readFiefs(data);
      }

   }

   public static void handleGarrisonAction(String data) {
      byte result = DataReader.readByte(data);
      DataReader.readLong(data);
      DataReader.readByte(data);
      // Garrison and general states are read only on success; the layout is rebuilt in every case.
      if(result == 0) {
         byte status;
         if((status = DataReader.readByte(data)) == 0) {
            readGarrisonData(data);
         } else {
            Fief.readFiefs(data);
         }

         byte count = DataReader.readByte(data);

         for(int i = 0; i < count; ++i) {
            int index;
            // A general's state byte is applied only when the id is found in table 0.
            if((index = ItemTable.indexOf(0, DataReader.readLong(data))) >= 0) {
               ItemTable.setState(0, index, DataReader.readByte(data));
            }
         }
      }

      TipPanel.setActive(false);
      initLayout(ActionSender.viewMode);
   }

   private static void readGarrisonData(String data) {
      cursorX = DataReader.readShort(data);
      garrisonCapacity = DataReader.readShort(data);
      bonusValue = DataReader.readInt(data);
      maxPage = DataReader.readByte(data);
      currentCount = DataReader.readByte(data);
      byte count;
      fiefIds = new long[count = DataReader.readByte(data)];
      // All eight arrays are parallel and share one count and index, so one fief's fields sit at
      // the same position in each; the count is a signed byte, so at most 127 entries can be held.
      cityLevels = new int[count];
      fiefNames = new String[count];
      bufferA = new byte[count];
      bufferB = new byte[count];
      fiefCounts = new int[count];
      cityTimers = new long[count];
      cityLabels = new String[count];

      for(int i = 0; i < count; ++i) {
         fiefIds[i] = DataReader.readLong(data);
         cityLevels[i] = DataReader.readInt(data);
         fiefNames[i] = DataReader.readString(data);
         bufferA[i] = DataReader.readByte(data);
         bufferB[i] = DataReader.readByte(data);
         fiefCounts[i] = DataReader.readInt(data);
         cityTimers[i] = DataReader.readLong(data);
         cityLabels[i] = DataReader.readString(data);
      }

      int slot;
      // State 0 shows the list inside the garrison panel, otherwise in the item dialog.
      if(state == 0) {
         SelectList.removeList("garrison");
         // One row per fief, added only when the list was newly created and the ally state is not
         // 5. The top edge sits below two text lines and the panel; with contentRect[1] = 30,
         // lineHeight = 12 and panelHeight = 40 it is 30 + 24 + 40 + 10 = 104.
         if(SelectList.addList("garrison", new short[]{(short)(contentRect[0] + 5), (short)(contentRect[1] + 2 * lineHeight + panelHeight + 10), (short)(panelWidth - 15), (short)listHeight}) == 0 && SaveRecord.getState() != 5) {
            for(slot = 0; slot < fiefIds.length; ++slot) {
               SelectList.appendSlot("garrison", buildCost);
            }
         }
      } else {
         TipPanel.setActive(false);
         scrollOffset = 0;
         SelectList.removeList("itemlist");
         // The list height leaves room for the button row; with footerY = 200, contentY = 60 and
         // buttonHeight = 16 it is 200 - 15 - 16 = 169.
         if(SelectList.addList("itemlist", new short[]{(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 5), (short)(TipPanel.dialogWidth - 10), (short)(TipPanel.footerY - 15 - buttonHeight)}) == 0) {
            for(slot = 0; slot < fiefIds.length; ++slot) {
               SelectList.appendSlot("itemlist", rowHeight2);
            }
         }
      }

   }

   public static void handleFiefData(String data) {
      DataReader.readByte(data);
      DataReader.readLong(data);
      // General states and garrison data follow only when this byte is 0; otherwise the fiefs are
      // reloaded.
      if(DataReader.readByte(data) == 0) {
         byte count = DataReader.readByte(data);

         for(int i = 0; i < count; ++i) {
            long generalId = DataReader.readLong(data);
            byte generalState = DataReader.readByte(data);
            int index;
            if((index = ItemTable.indexOf(0, generalId)) >= 0) {
               ItemTable.setState(0, index, generalState);
            }
         }

         // The old list is dropped and the layout rebuilt before the new garrison data is read, so
         // the rows are added to the rebuilt layout.
         fiefIds = null;
         initLayout(ActionSender.viewMode);
         readGarrisonData(data);
      } else {
         Fief.readFiefs(data);
      }

      TipPanel.setActive(false);
   }

   /**
    * The first byte is always sent as zero; type is not written.
    */
   public static void sendFiefInfo(int type, long fiefId) {
      Object none = null;
      String key = "reqFiefInfo";
      DataReader.open("reqFiefInfo");
      DataReader.writeByte(key, (byte)0);
      DataReader.writeLong(key, fiefId);
      byte[] body = DataReader.toBytes(key);
      DataReader.close(key);
      NetSender.send((short)4678, body);
   }

   public static void handleFiefSelect(String data) {
      byte result;
      if((result = DataReader.readByte(data)) == 0) {
         long fiefId;
         // A negative fief id carries no fief info.
         if((fiefId = DataReader.readLong(data)) >= 0L) {
            Fief.readFiefInfo(fiefId, data);
         }
      }

   }

    /** Opens the fief menu on a tab (see setTab); FiefScene calls it after switching to state 12. */
    static void showTab(int index) {
        setTab(index);
    }

    /** Makes fief id the one the fief menu shows (see setCityId). */
    static void setFiefId(long id) {
        setCityId(id);
    }


    // =====================================================================
    // Opening the menu for a fief, and the "itemlist" selection list
    // =====================================================================

    /**
     * Focus inside the troop detail (setupUnitPanel): 0 the scrolling text, 1 the "kingIntro"
     * buttons.
     */
    private static byte unitFocus;

    /**
     * Puts the menu back on its overview (state 0) and rebuilds the overview's panel and tabs.
     * Callers then name the fief with setCityId and, where they need one, pick a tab with setTab.
     */
    public static void reset() {
        initLayout2();
    }

    /**
     * The fief the menu shows from now on: its id and its position in the fief store.
     */
    public static void setCityId(long id) {
        fiefId = id;
        cityIndex = Fief.indexOf(id);
    }

    /** CityPanel's name for setListType (the own-fief list it opens). */
    static void openList(int type, int subType) {
        setListType(type, subType);
    }

    /** CityPanel's name for drawItemList2. */
    static void drawSelectList() {
        drawItemList2();
    }

    /** CityPanel's name for drawResearch (the research screen it runs with updateResearch). */
    static void drawSummary() {
        drawResearch();
    }

    /** Tab 6 (garrison) input: the same stateCode meanings as handleClick, which it is. */
    static int updateExtraTab() {
        return handleClick();
    }

    /**
     * Builds the "itemlist" selection list that drawItemList2 draws and handleListInput runs.
     * Type 0 lists fiefs or cities: subType 0 the own fiefs, 1 the fiefs of a city (the paged
     * answer CityScreen.onFiefList gives), 2 the own fiefs in CityScreen's city, 3 the roles found
     * by a search (SearchList), 4 the fiefs of a city looked up by name (CityNet, paged), 5 the own
     * fiefs except the current one. Type 1 lists generals: subType 0 every own general, any other
     * the generals standing in the current fief, 3 with a mark per chosen general (at most five).
     * Type 2 lists cities: subType 0 all, 1 the loaded ones of kind 3, 3 the cities the fief can
     * move to (paged; loadFiefList fills the rows). Type 3 is the garrison list (paged). A paged
     * source keeps its page and page count in currentCount and maxPage.
     */
    static void setListType(int type, int subType) {
        listType = type;
        listSubType = subType;
        hasFiefTabs = false;
        dirty = false;
        int count = 0;
        if (listType == 0) {
            if (listSubType == 0) {
                cityCosts = Fief.getCityIds();
            } else if (listSubType == 1) {
                hasFiefTabs = true;
                cityCosts = CityScreen.fiefIds == null ? new long[0] : CityScreen.fiefIds;
            } else if (listSubType == 2) {
                cityCosts = Fief.getCityIdsOf(CityScreen.cityId);
            } else if (listSubType == 3) {
                // Only the row count is taken here; the rows draw SearchList's own arrays.
                cityCosts = new long[SearchList.items.length];
            } else if (listSubType == 4) {
                hasFiefTabs = true;
                cityCosts = CityNet.fiefIds == null ? new long[0] : CityNet.fiefIds;
            } else if (listSubType == 5) {
                long[] own = Fief.getCityIds();
                int n = 0;
                for (int k = 0; k < own.length; k++) {
                    if (own[k] != fiefId) {
                        n++;
                    }
                }
                cityCosts = new long[n];
                n = 0;
                for (int k = 0; k < own.length; k++) {
                    if (own[k] != fiefId) {
                        cityCosts[n++] = own[k];
                    }
                }
            }
            count = cityCosts == null ? 0 : cityCosts.length;
        } else if (listType == 1) {
            if (listSubType == 0) {
                timeCosts = ItemTable.getIds(0);
            } else {
                timeCosts = ItemTable.getIds(fiefId, 0);
            }
            if (listSubType == 3) {
                // -1 marks a general that is not chosen.
                expiryTimes = new long[timeCosts.length];
                for (int k = 0; k < expiryTimes.length; k++) {
                    expiryTimes[k] = -1L;
                }
            }
            count = timeCosts.length;
        } else if (listType == 2) {
            if (listSubType == 0) {
                cityIds2 = CityData.getAllIds();
                count = cityIds2.length;
            } else if (listSubType == 1) {
                cityIds2 = CityData.findCities(3, 1);
                count = cityIds2.length;
            } else if (listSubType == 3) {
                // The rows arrive with the answer (loadFiefList).
                TipPanel.showLoading("\u83b7\u53d6\u57ce\u6c60\u5217\u8868");
                sendMoveAbleCitys(1);
                hasFiefTabs = true;
            }
        } else if (listType == 3) {
            hasFiefTabs = true;
            count = fiefIds == null ? 0 : fiefIds.length;
        }
        // Bar: previous and next page at the left, the page number one gap further, return at the
        // right edge, as in the fief-move list (panelMode 8).
        int fw = buttonWidth;
        int fh = buttonHeight;
        int gap = (TipPanel.dialogWidth - 10 - fw * 3 - 30) / 3;
        int barY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - fh;
        confirmRect = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - fw - 5, barY, fw, fh};
        if (hasFiefTabs) {
            buildButtonBounds = new int[]{TipPanel.dialogX + 5, barY, fw, fh};
            demolishButtonBounds = new int[]{TipPanel.dialogX + 5 + fw, barY, fw, fh};
            inheritButtonBounds = new int[]{TipPanel.dialogX + 5 + fw * 2 + gap, barY, fw, fh};
        }
        if (listType == 1 && listSubType == 3) {
            // Sits where the previous-page button would be; this list is never paged.
            extraRect2 = new int[]{TipPanel.dialogX + 5, barY, fw, fh};
        }
        rowHeight2 = 60;
        SelectList.removeList("itemlist");
        if (SelectList.addList("itemlist", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 5),
                (short) (TipPanel.dialogWidth - 10), (short) (TipPanel.footerY - 15 - fh)}) == 0) {
            for (int row = 0; row < count; row++) {
                SelectList.appendSlot("itemlist", rowHeight2);
            }
        }
        // A rebuilt list starts on its first row with the focus on the list.
        SelectList.setIndex("itemlist", 0);
        scrollOffset = 0;
        cursor = 0;
    }

    /**
     * Runs the "itemlist" list. cursor 0 is the list, 1 to 3 previous page, next page and page
     * number (or, for the chosen-generals list, its confirm button on 1), 4 return. Returns 0 when
     * return is chosen, 1 when a row (scrollOffset) or the confirm button is chosen, -1 otherwise.
     */
    static int handleListInput() {
        // A city's fief list asked for by name is rebuilt once its answer is in (CityNet.flag 1).
        if (dirty && listType == 0 && listSubType == 4 && CityNet.flag == 1) {
            setListType(0, 4);
        }
        int confirmed = 0;
        int inputState;
        if ((inputState = TipPanel.getActiveState()) == 0) {
            if (InputState.isKeyInRect(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3])
                    || InputState.isKey(262144)) {
                cursor = 4;
                TipPanel.markActive();
                InputState.consumeKey();
            } else if (hasFiefTabs) {
                if (InputState.isKeyInRect(1, buildButtonBounds[0], buildButtonBounds[1], buildButtonBounds[2], buildButtonBounds[3])) {
                    cursor = 1;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else if (InputState.isKeyInRect(1, demolishButtonBounds[0], demolishButtonBounds[1], demolishButtonBounds[2], demolishButtonBounds[3])) {
                    cursor = 2;
                    TipPanel.markActive();
                    InputState.consumeKey();
                } else if (InputState.isKeyInRect(1, inheritButtonBounds[0], inheritButtonBounds[1], inheritButtonBounds[2], inheritButtonBounds[3])) {
                    cursor = 3;
                    TipPanel.markActive();
                    InputState.consumeKey();
                }
            } else if (listType == 1 && listSubType == 3
                    && InputState.isKeyInRect(1, extraRect2[0], extraRect2[1], extraRect2[2], extraRect2[3])) {
                cursor = 1;
                TipPanel.markActive();
                InputState.consumeKey();
            }
            // Keys steer the bar only while it has focus. Paged, up and down step through 1 to 4
            // and up from 1 goes back to the list; with the return button alone, up goes straight
            // back to the list.
            if (cursor != 0) {
                if (InputState.isKey(1)) {
                    if (hasFiefTabs) {
                        cursor--;
                    } else if (listType == 1 && listSubType == 3) {
                        cursor = cursor == 4 ? 1 : 0;
                    } else {
                        cursor = 0;
                    }
                    InputState.consumeKey();
                } else if (InputState.isKey(65536)) {
                    confirmed = 1;
                    InputState.consumeKey();
                } else if (InputState.isKey(2)) {
                    if (hasFiefTabs) {
                        if (cursor < 4) {
                            cursor++;
                        }
                    } else if (listType == 1 && listSubType == 3 && cursor == 1) {
                        cursor = 4;
                    }
                    InputState.consumeKey();
                }
            }
            // 10000 + row confirms a row, the row count means the cursor left the last row, -1 is
            // kept on row 0, and -(100 + row) puts the focus back on that row.
            int picked = SelectList.handleInput("itemlist", cursor == 0 ? 3 : 2);
            if (SelectList.getSlotCount("itemlist") != 0) {
                if (picked >= 10000) {
                    scrollOffset = picked - 10000;
                    cursor = 0;
                    confirmed = 1;
                } else if (picked == SelectList.getSlotCount("itemlist")) {
                    scrollOffset = picked - 1;
                    cursor = hasFiefTabs || (listType == 1 && listSubType == 3) ? 1 : 4;
                } else if (picked == -1) {
                    scrollOffset = 0;
                } else if (picked <= -100) {
                    scrollOffset = -picked - 100;
                    cursor = 0;
                } else if (picked >= 0) {
                    scrollOffset = picked;
                }
            } else if (cursor == 0) {
                cursor = 4;
            }
        }
        int pageChanged = 0;
        int page = 1;
        String text;
        // A typed page counts once, when it is a number other than the page shown and within
        // 1..maxPage; the text is cleared either way.
        if (!(text = InputState.getText("compage")).equals("") && DeviceInfo.isNumber(text)
                && !text.equals(new StringBuffer().append(currentCount).append("").toString())) {
            page = DeviceInfo.parseInt(text);
            InputState.clearText("compage");
            if (page >= 1 && page <= maxPage) {
                pageChanged = 1;
            }
        }
        if (confirmed != 0 || inputState == 2) {
            if (cursor == 4) {
                InputState.consumeKey();
                return 0;
            }
            // While a page is being fetched only return is taken.
            if (dirty) {
                return -1;
            }
            if (cursor == 0) {
                if (listType != 1 || listSubType != 3) {
                    InputState.consumeKey();
                    return 1;
                }
                // Toggles the general's mark: only an idle general whose time limit has not run
                // out can be chosen, and at most five at a time.
                int slot = ItemTable.indexOf(0, timeCosts[scrollOffset]);
                if (expiryTimes[scrollOffset] < 0L && ItemTable.getState(0, slot) == 0
                        && DeviceInfo.timeLeft(ItemTable.getTimeLimit(0, slot)) >= 0L) {
                    int chosen = 0;
                    for (int k = 0; k < expiryTimes.length; k++) {
                        if (expiryTimes[k] >= 0L) {
                            chosen++;
                        }
                    }
                    if (chosen < 5) {
                        expiryTimes[scrollOffset] = timeCosts[scrollOffset];
                    } else {
                        TipPanel.showTip("\u6700\u591a\u53ea\u80fd5\u4e2a\u5c06\u9886");
                    }
                } else {
                    expiryTimes[scrollOffset] = -1L;
                }
            } else if (hasFiefTabs) {
                if (cursor == 1) {
                    if (currentCount <= 1) {
                        return -1;
                    }
                    page = currentCount - 1;
                    pageChanged = 1;
                } else if (cursor == 2) {
                    if (currentCount >= maxPage) {
                        return -1;
                    }
                    page = currentCount + 1;
                    pageChanged = 1;
                } else if (cursor == 3) {
                    InputState.openTextInput("compage", "\u8bf7\u8f93\u5165\u9875\u7801",
                            new StringBuffer().append(currentCount).append("").toString(), 0, 1, 5, 1, false);
                    return -1;
                }
            } else if (listType == 1 && listSubType == 3 && cursor == 1) {
                InputState.consumeKey();
                return 1;
            }
            InputState.consumeKey();
        }
        // A page is asked for from the source that filled the list.
        if (pageChanged != 0) {
            if (listType == 3) {
                if (ActionSender.viewMode == 0) {
                    sendGarrisonList(fiefId, page);
                } else {
                    CityScreen.requestGarrisonList(CityScreen.cityId, null, page);
                }
                TipPanel.showLoading("\u5237\u65b0\u5217\u8868");
            } else if (listType == 0 && listSubType == 1) {
                CityScreen.setFiefListTarget(1);
                CityScreen.requestFiefList(CityScreen.cityId, null, page);
                TipPanel.showLoading("\u7ffb\u9875");
            } else if (listType == 0 && listSubType == 4) {
                CityNet.sendReqCityFiefList(CityNet.fiefCityId, page);
                // No loading dialog here: dirty keeps the list waiting until the answer is in.
                dirty = true;
            } else if (listType == 2 && listSubType == 3) {
                TipPanel.showLoading("\u83b7\u53d6\u8fc1\u5c01\u57ce\u6c60\u5217\u8868");
                sendMoveAbleCitys(page);
            }
        }
        return -1;
    }

    // =====================================================================
    // Tab 4 (wounded soldiers) and tab 5 (captives)
    // =====================================================================

    /**
     * Acts on the wound tab. With the list focused (retryCount 0) it opens the "woundpop" menu for
     * the selected troop type (healState 6); with the buttons focused (retryCount 1) it runs the
     * button named in command: heal all (cost request, then the heal dialog of healState 8),
     * dismiss all (confirmation, healState 9) or the help text (healState 4). Either way the menu
     * goes to state 7.
     */
    private static void handleWoundScreen() {
        if (retryCount == 0) {
            healState = 6;
            int wide = 60 + 2 * gapX;
            int narrow = 40 + 2 * gapX;
            UiLayout.create("woundpop", true);
            UiLayout.define("woundpop_healall", 8, 2598, 2598, "\u6cbb\u7597\u5168\u90e8", wide);
            UiLayout.define("woundpop_heal", 8, 2599, 2599, "\u6cbb\u7597", narrow);
            UiLayout.define("woundpop_dismiss", 8, 2596, 2596, "\u9063\u6563", narrow);
            UiLayout.define("woundpop_return", 8, 2547, 2547, "\u8fd4\u56de", narrow);
            UiLayout.define("woundpop_illu", 8, 2776, 2776, "\u4f24\u5175\u8bf4\u660e", wide);
            // Five rows, one per button, each a line plus 3 pixels; buttons are added only when
            // the bounds are new, so reopening does not add them twice.
            int height = 5 * (Canvas2.getLineHeight(7) + 3);
            if (UiLayout.setBounds("woundpop", (screenWidth - wide) / 2, (screenHeight - height) / 2, wide, height) == 0) {
                UiLayout.addButton("woundpop", "woundpop_healall");
                UiLayout.addButton("woundpop", "woundpop_heal");
                UiLayout.addButton("woundpop", "woundpop_dismiss");
                UiLayout.addButton("woundpop", "woundpop_return");
                UiLayout.addButton("woundpop", "woundpop_illu");
            }
            woundIndex = SelectList.getSelectedIndex("woundlist");
            healIndex = responseBytes[woundIndex];
        } else if (retryCount == 1) {
            if (command.equals("woundlist_healall")) {
                // -1 for troop type and count asks for every wounded troop at once.
                healType = 2;
                healState = 8;
                healIndex = -1;
                healCount = -1;
                sendCurePreInfo(fiefId, -1, -1);
                showShellText(2, "\u73b0\u6709\u94dc\u94b1:" + SaveRecord.getCopper() + "\n"
                        + "\u73b0\u6709\u9ec4\u91d1:" + SaveRecord.getGold() + "\n"
                        + "\u6cbb\u7597\u6d88\u8017\u8bf7\u6c42\u4e2d.....");
            } else if (command.equals("woundlist_dismissall")) {
                // Nothing is dismissed yet: healState 9 sends it once confirmed.
                dismissMode = 1;
                TipPanel.showConfirm("\u60a8\u786e\u5b9a\u9063\u6563\u5168\u90e8\u5417?", 0);
                healState = 9;
            } else if (command.equals("woundlist_illu")) {
                healState = 4;
                setWindow(1, "\u6218\u6597\u4e2d\u635f\u5931\u7684\u519b\u961f,\u6709\u90e8\u5206\u5e78\u5b58\u4e0b\u6765\u6210\u4e3a\u4f24\u5175.\u82b1\u8d39\u4e00\u5b9a\u7684\u94dc\u94b1,\u4f24\u5175\u53ef\u6062\u590d\u5065\u5eb7,\u7acb\u5373\u5f52\u961f.\u6ca1\u6709\u53ca\u65f6\u6cbb\u7597\u7684\u4f24\u5175,\u90e8\u5206\u4f1a\u81ea\u52a8\u6062\u590d,\u90e8\u5206\u4f1a\u9010\u6e10\u6b7b\u4ea1.",
                        (short) 2776);
            }
        }
        state = 7;
    }

    /**
     * The heal dialog of healState 8: healType (0 one troop type, 2 all) and its text, then the
     * copper, gold and return buttons along the dialog's bottom edge. prepareCure later replaces
     * the text with the cost.
     */
    private static void showShellText(int type, String text) {
        healType = (byte) type;
        confirmText = text;
        panelWidth = TipPanel.dialogWidth - 10;
        panelHeight = TipPanel.contentHeight - buttonHeight - 15;
        String panel = "healSoldier";
        String[] buttons = {"healSoldier_heal", "healSoldier_gold", "healSoldier_return"};
        UiLayout.create(panel, true);
        UiLayout.define(buttons[0], 8, 2901, 2901, "\u94dc\u94b1\u6cbb\u7597", wideButtonWidth);
        UiLayout.define(buttons[1], 8, 2876, 2876, "\u9ec4\u91d1\u6cbb\u7597", wideButtonWidth);
        UiLayout.define(buttons[2], 8, 2547, 2547, "", buttonWidth);
        // Placed only while the panel is empty, so reopening keeps the first layout.
        if (UiLayout.getButtonCount(panel) == 0) {
            int buttonY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
            UiLayout.addButtonAt(panel, buttons[0], TipPanel.dialogX + 5, buttonY);
            UiLayout.addButtonAt(panel, buttons[1], (screenWidth - wideButtonWidth) / 2, buttonY);
            UiLayout.addButtonAt(panel, buttons[2], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, buttonY);
        }
    }

    /** Tab 4: one row per wounded troop type with its count, then the "woundlist" buttons. */
    private static void drawWoundList() {
        short x = SelectList.getRect("woundlist")[0];
        short y = SelectList.getRect("woundlist")[1];
        short width = SelectList.getRect("woundlist")[2];
        short height = SelectList.getRect("woundlist")[3];
        if (SelectList.getItemCount("woundlist") <= 0) {
            TipPanel.drawBox(5, x, y, width, height);
            TipPanel.drawText("\u8be5\u5c01\u5730\u6ca1\u6709\u4f24\u5175!", x + 5, y + 10, 8321219, 0, 0);
        } else {
            SelectList.drawScrollBar("woundlist", x + width, y, height);
            int rowHeight = SelectList.getRect("woundlist")[5] / SelectList.getItemCount("woundlist") - 3;
            short scroll = SelectList.getRect("woundlist")[4];
            int[] counts = Fief.getWoundCounts(cityIndex);
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(x, y, width, height);
            for (int row = 0; row < SelectList.getItemCount("woundlist") && row < responseBytes.length; row++) {
                int itemY;
                // Only rows at least partly visible are drawn; the highlight shows while the list
                // has the focus.
                if ((itemY = SelectList.getItemY("woundlist", row)) + rowHeight - scroll > 0 && itemY - scroll <= height) {
                    boolean selected = SelectList.getSelectedIndex("woundlist") == row && subState == 1 && retryCount == 0;
                    TipPanel.drawBox(5, x, y + itemY - scroll, width, rowHeight);
                    short iconId = TipPanel.getIconId(TroopTypes.getIcon(responseBytes[row]), 0);
                    int iconWidth = Background.getImageWidth(iconId, 0);
                    Background.drawImage(iconId, x + 5, y + itemY - scroll + (rowHeight - Background.getImageHeight(iconId, 0)) / 2, 0);
                    Canvas2.drawString("\u5175\u79cd\uff1a" + TroopTypes.getName(responseBytes[row]), x + 5 + gapY + iconWidth,
                            y + itemY - scroll, 0, selected ? 6280918 : 8421504);
                    Canvas2.drawString("\u4f24\u5175\u4eba\u6570\uff1a" + (counts != null && row < counts.length ? counts[row] : 0),
                            x + 5 + gapY + iconWidth, y + itemY + 27 - scroll, 0, selected ? 16383799 : 8421504);
                    if (selected) {
                        TipPanel.drawBox(3, x - 2, y + itemY - 3 - scroll, width + 4, rowHeight + 6);
                    }
                }
            }
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        // The buttons take the focus only in button mode.
        UiLayout.draw("woundlist", retryCount == 1 && subState == 1, false);
    }

    /** Tab 5: the captives held in the fief (ItemTable table 1), one "prison" row each. */
    private static void loadPrisonList() {
        SelectList.removeList("prison");
        // Rows are two font lines tall but never under 60.
        if ((hitX = 2 * Canvas2.getFontHeight()) < 60) {
            hitX = 60;
        }
        resourceCosts = ItemTable.loadCosts(fiefId, 1);
        if (SelectList.addList("prison", new short[]{contentRect[0], contentRect[1], contentRect[2], (short) (contentRect[3] - 5)}) == 0) {
            for (int row = 0; row < resourceCosts.length; row++) {
                SelectList.appendSlot("prison", hitX);
            }
        }
    }

    private static void drawPrisonList() {
        int top = contentRect[1] + 3;
        short left = contentRect[0];
        if (resourceCosts == null || SelectList.getItemCount("prison") <= 0) {
            TipPanel.drawBox(5, left, contentRect[1], contentRect[2], contentRect[3]);
            TipPanel.drawText("\u8be5\u5c01\u5730\u6ca1\u6709\u4fd8\u864f!", left + 5, top + 10, 8321219, 0, 0);
            return;
        }
        SelectList.drawScrollBar("prison", contentRect[0] + contentRect[2] - 5, contentRect[1] + 5, contentRect[3] - 10);
        int[] clip = Canvas2.getClip();
        short scroll = SelectList.getRect("prison")[4];
        Canvas2.setClip(contentRect[0], contentRect[1], contentRect[2], contentRect[3]);
        for (int row = 0; row < resourceCosts.length && row < SelectList.getItemCount("prison"); row++) {
            int itemY;
            if ((itemY = SelectList.getItemY("prison", row)) - scroll < SelectList.getRect("prison")[3] && itemY - scroll + hitX > 0) {
                boolean selected = subState == 1 && SelectList.getIndex("prison") == row;
                TipPanel.drawBox(5, left, top + itemY - scroll, contentRect[2] - 10, hitX);
                int general = ItemTable.indexOf(1, resourceCosts[row]);
                short iconId = TipPanel.getIconId(ItemTable.getIcon(1, general), 0);
                int iconWidth = Background.getImageWidth(iconId, 0);
                Background.drawImage(iconId, left + 5, top + itemY + 3 - scroll, 0);
                String name = ItemTable.getName(1, general);
                Canvas2.drawString(name, left + iconWidth + gapX + 5, top + itemY - scroll, 0, selected ? 3381657 : 8421504);
                Canvas2.drawString("(" + ItemTable.getLevel(1, general) + "\u7ea7 " + ItemTable.getTitle(1, general) + ")",
                        left + iconWidth + 2 * gapX + 5 + Canvas2.stringWidth(name), top + itemY - scroll, 0, selected ? 16383799 : 8421504);
                String growth = "\u6210\u957f:" + ItemTable.getGrowth(1, general);
                Canvas2.drawString(growth, left + iconWidth + gapX + 5, top + itemY + hitX / 2 - scroll, 0, selected ? 6280918 : 8421504);
                Canvas2.drawString("\u5fe0\u8bda:" + ItemTable.getLoyalty(1, general),
                        left + iconWidth + 2 * gapX + 5 + Canvas2.stringWidth(growth), top + itemY + hitX / 2 - scroll, 0, selected ? 16383799 : 8421504);
                if (selected) {
                    TipPanel.drawBox(3, left - 2, top - 3 + itemY - scroll, contentRect[2] - 6, hitX + 6);
                }
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Tab 5 activation: the selected captive opens in the general panel over the
     * menu (state 4), where he can be persuaded, ransomed or released.
     */
    private static void showGarrison() {
        int row = SelectList.getIndex("prison");
        if (resourceCosts == null || row < 0 || row >= resourceCosts.length) {
            return;
        }
        state = 4;
        GeneralPanel.openCaptive(resourceCosts[row]);
    }

    // =====================================================================
    // Barracks (buildLevel 4 to 8): troop selection, troop detail, amount input, recruit queue
    // =====================================================================

    /**
     * Lays out the troop selection (militaryState 0): the barracks block at the top, the level
     * and remove buttons at its right (btnRectA2, btnRectB), return at the bottom (btnRectC), and
     * one "militay" row per troop type the barracks can train (militaryCodes).
     */
    private static void showUnitSelection() {
        byte type = Fief.getBuildingType(cityIndex, buildSelection);
        short upImage = TipPanel.pickImage(CityData.getBuildingImage(type, Fief.getBuildingLevel(cityIndex, buildSelection)), 0);
        // Without an image for the current level, level 0's image gives the block's height.
        if (upImage < 0) {
            upImage = TipPanel.pickImage(CityData.getBuildingImage(type, 0), 0);
        }
        panelWidth = TipPanel.dialogWidth - 10;
        panelHeight = Background.getImageHeight(upImage, 0) + 6;
        // The list gets what is left above the footer after the block, 20 pixels of margins, one
        // text line and the button row.
        listHeight = TipPanel.footerY - panelHeight - 20 - lineHeight - buttonHeight;
        short x = (short) (TipPanel.dialogX + panelWidth - buttonWidth);
        short y = (short) (TipPanel.contentY + 10);
        short bottomY = (short) (TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight);
        btnRectA2 = new short[]{x, y, (short) buttonWidth, (short) buttonHeight};
        btnRectB = new short[]{x, (short) (y + buttonHeight + 5), (short) buttonWidth, (short) buttonHeight};
        btnRectC = new short[]{x, bottomY, (short) buttonWidth, (short) buttonHeight};
        militaryCodes = TroopTypes.listTroops(type);
        SelectList.removeList("militay");
        // One 55 pixel row per troop type, so a row index picks militaryCodes directly.
        if (SelectList.addList("militay", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 10 + lineHeight + panelHeight),
                (short) (TipPanel.dialogWidth - 15), (short) listHeight}) == 0) {
            for (int k = 0; k < militaryCodes.length; k++) {
                SelectList.appendSlot("militay", 55);
            }
        }
        // militaryFocus: 0 and 1 the two side buttons, 2 the troop list, 3 return.
        militaryFocus = 0;
    }

    private static void drawUnitSelection() {
        short[] frames = new short[]{2781, 2778, 2780, 2779, 2779};
        // Barracks types 4 to 8; types 7 and 8 share a title.
        drawPanelFrame(frames[buildLevel - 4]);
        int startX = TipPanel.dialogX + 5;
        int startY = TipPanel.contentY + 5;
        TipPanel.drawFrameGrid(5, startX, startY, panelWidth, panelHeight);
        byte level = Fief.getBuildingLevel(cityIndex, buildSelection);
        byte type = Fief.getBuildingType(cityIndex, buildSelection);
        short image = TipPanel.pickImage(CityData.getBuildingImage(type, level), 0);
        int imageWidth = Background.getImageWidth(image, 0);
        Background.drawImage(image, startX + 5, startY + 3, 0);
        TipPanel.drawOutlinedText(CityData.getBuildingName(buildLevel) + "(" + level + "\u7ea7)", startX + imageWidth + 10, startY, 16383799, 0, 0);
        TipPanel.drawOutlinedText("\u9020\u5175\u5de5\u5382", startX + imageWidth + 10, startY + lineHeight, 6280918, 0, 0);
        startY += panelHeight + 5;
        TipPanel.drawText("\u3010\u8bf7\u9009\u62e9\u62db\u52df\u5175\u79cd\u3011", startX, startY, 0, 16383799);
        TipPanel.drawFrameWithText(startX, startY + lineHeight - 2, 10, panelWidth, "", false);
        TipPanel.drawFrameWithIcon(btnRectA2[0], btnRectA2[1], 8, btnRectA2[2], 2573, militaryFocus == 0);
        TipPanel.drawFrameWithIcon(btnRectB[0], btnRectB[1], 8, btnRectB[2], 2552, militaryFocus == 1);
        TipPanel.drawFrameWithIcon(btnRectC[0], btnRectC[1], 8, btnRectC[2], 2547, militaryFocus == 3);
        String list = "militay";
        short listX = SelectList.getMetrics(list)[0];
        short listY = SelectList.getMetrics(list)[1];
        short listW = SelectList.getMetrics(list)[2];
        short listH = SelectList.getMetrics(list)[3];
        SelectList.drawList(list, listX + listW, listY, listH);
        if (SelectList.getItemCount(list) <= 0) {
            return;
        }
        // Each row gets an equal share of the list's content height, less a 3 pixel gap.
        int itemHeight = SelectList.getMetrics(list)[5] / SelectList.getItemCount(list) - 3;
        short scroll = SelectList.getMetrics(list)[4];
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(listX, listY, listW, listH);
        int iconWidth = Background.getImageWidth(2007, 0);
        int iconHeight = Background.getImageHeight(2007, 0);
        // A fixed column per value keeps the icons lined up for up to four digits.
        int numberWidth = Canvas2.stringWidth("1000");
        int iconTop = (lineHeight - iconHeight) / 2;
        for (int row = 0; row < SelectList.getItemCount(list) && row < militaryCodes.length; row++) {
            int gap = SelectList.getItemOffset(list, row);
            if (gap + itemHeight - scroll > 0 && gap - scroll <= listH) {
                byte troop = militaryCodes[row];
                TipPanel.drawFrameGrid(5, listX, listY + gap - scroll, listW, itemHeight);
                if (SelectList.getSelectedIndex(list) == row && militaryFocus == 2) {
                    TipPanel.drawFrameGrid(3, listX - 2, listY + gap - 3 - scroll, listW + 4, itemHeight + 6);
                }
                int rowY = listY + gap - scroll;
                short troopIcon = TipPanel.pickImage(TroopTypes.getIcon(troop), 0);
                int troopIconW = Background.getImageWidth(troopIcon, 0);
                Background.drawImage(troopIcon, listX + 5, rowY + (itemHeight - Background.getImageHeight(troopIcon, 0)) / 2, 0);
                String name = TroopTypes.getName(troop);
                // A troop above the barracks level shows the level it needs instead of its count.
                if (TroopTypes.getRequiredLevel(troop) > level) {
                    TipPanel.drawText(name, listX + 10 + troopIconW, rowY, 0, 8421504);
                    TipPanel.drawText("(\u9700\u8981" + TroopTypes.getRequiredLevel(troop) + "\u7ea7\u5175\u8425)", listX + 10 + troopIconW + Canvas2.stringWidth(name), rowY, 0, 16711680);
                } else {
                    TipPanel.drawText(name + "(\u6570\u91cf" + Fief.getTroopCount(cityIndex, troop) + ")", listX + 10 + troopIconW, rowY, 0, 13421772);
                }
                int attrX = listX + 10 + troopIconW;
                int attrY = rowY + 16;
                short[] icons = {2009, 2016, 2007, 2011, 2015, 2008};
                int[] values = {TroopTypes.getAttack(troop), TroopTypes.getDefense(troop), TroopTypes.getHp(troop),
                        TroopTypes.getAttackSpeed(troop), TroopTypes.getMoveSpeed(troop), TroopTypes.getPopulation(troop)};
                // Two lines of three: attack, defence, life; attack speed, move speed, population.
                for (int k = 0; k < 6; k++) {
                    int col = k % 3;
                    int lineY = attrY + (k / 3) * 16;
                    Background.drawImage(icons[k], attrX + col * (iconWidth + numberWidth), lineY + iconTop, 0);
                    TipPanel.drawText(String.valueOf(values[k]), attrX + col * (iconWidth + numberWidth) + iconWidth, lineY, 0, 3328089);
                }
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Opens the detail of troop type code (pendingCode): its text scrolls in "soldierdetail1" and
     * the "kingIntro" buttons sit along the bottom. Mode 0 (troop selection) offers recruit, hurry
     * and return; other modes (idle soldiers) dismiss and return.
     */
    private static void setupUnitPanel(byte code, int mode) {
        pendingCode = code;
        short icon = TipPanel.pickImage(TroopTypes.getIcon(code), 0);
        int headHeight = Background.getImageHeight(icon, 0);
        // The shared panel sizes are overwritten here: the block spans the content down to the
        // button row and the text scrolls in what is left below the troop icon.
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        listHeight = panelHeight - headHeight - 15;
        panelWidth = TipPanel.dialogWidth - 10;
        int left = TipPanel.dialogX + 5;
        int buttonY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        String bar = "kingIntro";
        UiLayout.reset(bar, true);
        UiLayout.define("kingIntro_recruit", 8, 2589, 2589, "", buttonWidth);
        UiLayout.define("kingIntro_hurry", 8, 2584, 2584, "", buttonWidth);
        UiLayout.define("kingIntro_return", 8, 2547, 2547, "", buttonWidth);
        UiLayout.define("kingIntro_dismiss", 8, 2586, 2586, "", buttonWidth);
        if (UiLayout.getButtonCount(bar) == 0) {
            if (mode == 0) {
                UiLayout.addButton(bar, "kingIntro_recruit", left, buttonY);
                UiLayout.addButton(bar, "kingIntro_hurry", (screenWidth - buttonWidth) / 2, buttonY);
            } else {
                UiLayout.addButton(bar, "kingIntro_dismiss", left, buttonY);
            }
            UiLayout.addButton(bar, "kingIntro_return", left + panelWidth - buttonWidth, buttonY);
        }
        ScrollBar.reset("soldierdetail1");
        ScrollBar.create("soldierdetail1", new short[]{(short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 15 + headHeight), (short) panelWidth, (short) listHeight});
        // Thirteen lines for the three headings, six attributes and three costs, plus the wrapped
        // description.
        int contentHeight = 13 * lineHeight + TipPanel.measureWrappedText(TroopTypes.getDescription(code), panelWidth - 20);
        ScrollBar.setContentSize("soldierdetail1", panelWidth, contentHeight);
        unitFocus = 1;
    }

    /**
     * One frame of the troop detail. Returns 1 recruit, 2 hurry, 3 dismiss, 0 return (or an action
     * refused with a message), -1 while nothing was chosen.
     */
    private static int pollRecruitChoice() {
        int option = ScrollBar.update("soldierdetail1", unitFocus == 0 ? 3 : 2);
        // The end of the text, or option 2, hands the focus to the buttons.
        if (option == 2 || ScrollBar.getState("soldierdetail1")[3] >= ScrollBar.getState("soldierdetail1")[7] && unitFocus == 0) {
            unitFocus = 1;
            InputState.clear();
        }
        // Key 1 on the first button gives the focus back to the text.
        if (UiLayout.getFocus("kingIntro") == 0 && (InputState.isPressed(1) || InputState.isReleased(1)) && unitFocus == 1) {
            unitFocus = 0;
            InputState.clear();
        }
        if (InputState.isPressed(131072)) {
            unitFocus = 1;
            TipPanel.markActive();
            UiLayout.setFocus("kingIntro", 0);
            InputState.clear();
        } else if (InputState.isPressed(262144)) {
            unitFocus = 1;
            TipPanel.markActive();
            UiLayout.setFocus("kingIntro", UiLayout.getSize("kingIntro") - 1);
            InputState.clear();
        }
        // An activated button comes back as its name plus "2".
        String chosen = UiLayout.poll("kingIntro", unitFocus == 1 ? 3 : 2);
        if (chosen.endsWith("2")) {
            chosen = chosen.substring(0, chosen.length() - 1);
            UiLayout.reset("kingIntro", true);
            if (chosen.equals("kingIntro_recruit") || chosen.equals("kingIntro_hurry")) {
                // The barracks level is checked before the recruit capacity.
                if (TroopTypes.getRequiredLevel(pendingCode) > Fief.getBuildingLevel(cityIndex, buildSelection)) {
                    TipPanel.showConfirm("\u5175\u8425\u7b49\u7ea7\u4e0d\u591f,\u65e0\u6cd5\u62db\u52df");
                    return 0;
                }
                if (TroopTypes.getMaxRecruitable(pendingCode, 0) <= 0) {
                    TipPanel.showConfirm("\u4eba\u53e3\u4e0a\u9650\u6216\u8d44\u6e90\u4e0d\u8db3,\u65e0\u6cd5\u62db\u52df");
                    return 0;
                }
                return chosen.equals("kingIntro_recruit") ? 1 : 2;
            } else if (chosen.equals("kingIntro_return")) {
                return 0;
            } else if (chosen.equals("kingIntro_dismiss")) {
                return 3;
            }
        }
        return -1;
    }

    /** The idle-soldier panel (state 5) polls the same troop detail. */
    private static int pollUnitPanel() {
        return pollRecruitChoice();
    }

    private static void drawUnitDetail() {
        drawPanelFrame((short) 2770);
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 10;
        short icon = TipPanel.pickImage(TroopTypes.getIcon(pendingCode), 0);
        int iconHeight = Background.getImageHeight(icon, 0);
        int iconWidth = Background.getImageWidth(icon, 0);
        TipPanel.drawFrameGrid(5, x - 5, y - 5, panelWidth, panelHeight);
        Background.drawImage(icon, x, y, 0);
        TipPanel.drawText(TroopTypes.getName(pendingCode), x + iconWidth + 5, y, 0, 16383799);
        TipPanel.drawText("\u6570\u91cf" + Fief.getTroopCount(cityIndex, pendingCode), x + iconWidth + 5, y + iconHeight - lineHeight, 0, 16383799);
        y += iconHeight + 5;
        TipPanel.drawFrameWithText(x, y - 3, 10, panelWidth - 10, "", false);
        ScrollBar.draw("soldierdetail1", x + panelWidth - 15, y + 2, listHeight - 4);
        int[] oldClip = Canvas2.getClip();
        Canvas2.setClip(x, y, panelWidth, listHeight - 10);
        // The narrowed clip is read back so the description wraps inside it; the content moves up
        // by the scroll offset.
        int[] area = Canvas2.getClip();
        y -= ScrollBar.getState("soldierdetail1")[5];
        TipPanel.drawText("\u3010\u5175\u79cd\u5c5e\u6027\u3011", x, y, 0, 3328089);
        y += lineHeight;
        short[] icons = {2009, 2016, 2007, 2011, 2015, 2008};
        String[] titles = {"\u653b\u51fb\u529b:", "\u9632\u5fa1\u529b:", "\u751f\u547d\u529b:", "\u653b\u51fb\u901f\u5ea6:", "\u79fb\u52a8\u901f\u5ea6:", "\u5360\u7528\u4eba\u53e3:"};
        int[] values = {TroopTypes.getAttack(pendingCode), TroopTypes.getDefense(pendingCode), TroopTypes.getHp(pendingCode),
                TroopTypes.getAttackSpeed(pendingCode), TroopTypes.getMoveSpeed(pendingCode), TroopTypes.getPopulation(pendingCode)};
        for (int k = 0; k < titles.length; k++) {
            int w = Background.getImageWidth(icons[k], 0);
            int h = Background.getImageHeight(icons[k], 0);
            Background.drawImage(icons[k], x, y + k * lineHeight + (lineHeight - h) / 2, 0);
            TipPanel.drawText(titles[k], x + w, y + k * lineHeight, 0, 6280918);
            TipPanel.drawText(String.valueOf(values[k]), x + w + Canvas2.stringWidth(titles[k]), y + k * lineHeight, 0, 8321219);
        }
        y += titles.length * lineHeight;
        TipPanel.drawText("\u3010\u5175\u79cd\u8bf4\u660e\u3011", x, y, 0, 3328089);
        y += lineHeight;
        Canvas2.setColor(13421772);
        // Returns the y below the wrapped description.
        y = Canvas2.drawWrappedText(TroopTypes.getDescription(pendingCode), x, y, area[0], area[1], area[2] - 20, area[3]);
        TipPanel.drawText("\u3010\u5175\u79cd\u6210\u672c\u3011", x, y, 0, 3328089);
        y += lineHeight;
        String[] costTitles = {"\u9700\u8981\u7cae\u98df:", "\u9700\u8981\u94dc\u94b1:", "\u9700\u8981\u65f6\u95f4:"};
        String[] costs = {String.valueOf(TroopTypes.getFoodCost(pendingCode)), String.valueOf(TroopTypes.getCopperCost(pendingCode)),
                TipPanel.formatDuration((long) TroopTypes.getRecruitTime(pendingCode))};
        for (int k = 0; k < costs.length; k++) {
            TipPanel.drawText(costTitles[k], x, y + k * lineHeight, 0, 6280918);
            TipPanel.drawText(costs[k], x + Canvas2.stringWidth(costTitles[k]), y + k * lineHeight, 0, 8321219);
        }
        Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        UiLayout.drawButtons("kingIntro", unitFocus == 1, false);
    }

    /**
     * Opens the amount input for troop type troop: type 0 recruit, 2 hurried recruit (double
     * cost), 1 dismiss, 3 heal (the wounded entry at woundIndex). handleRecruitDialog then reads
     * actionMode (the type) and buildSlot (the troop) and puts the amount in buildTimeSlot.
     */
    private static void showAmountInput(int type, byte troop) {
        buildSlot = troop;
        awaitingReply = false;
        String name = TroopTypes.getName(troop);
        if (type == 0 || type == 2) {
            // Resources allow the smaller of copper and grain over the unit cost, doubled for a
            // hurried recruit; the free population over the population one unit takes.
            int factor = type == 2 ? 2 : 1;
            int max = TroopTypes.getMaxRecruitable(troop, type == 2 ? 1 : 0);
            int idle = Fief.getTroopCount(cityIndex, troop);
            int byCopper = (int) (SaveRecord.getCopper() / (TroopTypes.getCopperCost(troop) * factor));
            int byFood = (int) (SaveRecord.getFood() / (TroopTypes.getFoodCost(troop) * factor));
            int byResources = byCopper < byFood ? byCopper : byFood;
            int byPopulation = (int) ((SaveRecord.getPopulationCap() - SaveRecord.getPopulation()) / TroopTypes.getPopulation(troop));
            NationPanel.initAdjust(1L, max, "\u3010\u62db\u52df\u6570\u91cf\u8f93\u5165\u3011\n\u5f53\u524d\u7a7a\u95f2:" + name + " " + idle
                    + "\n\u8d44\u6e90\u53ef\u62db: " + byResources + "\n\u4eba\u53e3\u53ef\u62db: " + byPopulation, "\u62db\u52df\u6570");
        } else if (type == 1) {
            int idle = Fief.getTroopCount(cityIndex, troop);
            NationPanel.initAdjust(1L, idle, "\u3010\u89e3\u6563\u6570\u91cf\u8f93\u5165\u3011\n\u5f53\u524d\u7a7a\u95f2\u6570:" + name + " " + idle, "\u89e3\u6563\u6570");
        } else if (type == 3) {
            int wounded = Fief.getWoundedCount(cityIndex, woundIndex);
            NationPanel.initAdjust(1L, wounded, "\u3010\u6cbb\u6108\u6570\u91cf\u8f93\u5165\u3011\n\u5f53\u524d\u4f24\u5175\u6570:" + name + " " + wounded, "\u6cbb\u7597\u6570");
        }
        // Set last: which kind of amount the answer belongs to.
        actionMode = (byte) type;
    }

    /** Asks a yes/no question about the recruit queue; cancelMode says which (0 the running troop, 1 a waiting one). */
    private static void showQuestion(String text, int mode) {
        TipPanel.showDialog(text, 0);
        cancelMode = (byte) mode;
    }

    /**
     * The recruit queue (militaryState 5): the barracks block, the troop being recruited with its
     * progress, then the waiting entries (state 1) of the "soldierque" list and the "recruiting"
     * buttons.
     */
    private static void drawRecruitQueue() {
        short[] frames = new short[]{2781, 2778, 2780, 2779, 2779};
        drawPanelFrame(frames[buildLevel - 4]);
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 5;
        // The running entry's two lines share the block's height in thirds.
        int k = (panelHeight - lineHeight * 2) / 3;
        int separator = Background.getImageHeight(2500, 0);
        int clockWidth = Background.getImageWidth(1989, 0);
        int clockHeight = Background.getImageHeight(1989, 0);
        byte level = Fief.getBuildingLevel(cityIndex, buildSelection);
        String buildingName = CityData.getBuildingName(buildLevel);
        TipPanel.drawFrameGrid(5, x - 5, y, panelWidth, panelHeight);
        Background.drawImage(TipPanel.pickImage(CityData.getBuildingImage(buildLevel, level), 0), x, y + 2, 0);
        TipPanel.drawText(buildingName, x + Background.getImageWidth(1981, 0) + scaleUnit, y, 0, 16383799);
        TipPanel.drawText(level + "\u7ea7", x + Background.getImageWidth(1981, 0) + 2 * scaleUnit + Canvas2.stringWidth(buildingName), y, 0, 16383799);
        TipPanel.drawText("\u63cf\u8ff0\uff1a\u9020\u5175\u5de5\u5382", x + Background.getImageWidth(1981, 0) + scaleUnit, y + 27, 0, 8321219);
        y += panelHeight;
        Background.drawImage(2500, x, y, 0);
        y += separator;
        TipPanel.drawFrameGrid(5, x - 5, y, panelWidth, panelHeight);
        byte[] states = Fief.getQueueStates(cityIndex, buildSelection);
        short[] troops = Fief.getQueueTroops(cityIndex, buildSelection);
        int[] pending = Fief.getQueuePending(cityIndex, buildSelection);
        int[] times = Fief.getQueueTimes(cityIndex, buildSelection);
        // recruitIndex is the troop being recruited (-1 for none); its block stays empty without one.
        if (states != null && recruitIndex >= 0 && recruitIndex < states.length) {
            int total = Fief.getQueueTotals(cityIndex, buildSelection)[recruitIndex];
            TipPanel.drawText(TroopTypes.getName(troops[recruitIndex]) + ":" + (total - pending[recruitIndex]) + "/" + total, x, y + k, 0, 6280918);
            // State 3 means the population is full; otherwise the time left in seconds.
            String status = states[recruitIndex] == 3 ? "\u4eba\u53e3\u8fbe\u5230\u4e0a\u9650\uff0c\u65e0\u6cd5\u7ee7\u7eed\u62db\u52df"
                    : "\u5269\u4f59\u65f6\u95f4:" + TipPanel.formatDuration((long) (times[recruitIndex] / 1000));
            TipPanel.drawText(status, x, y + k * 2 + lineHeight, 0, 6280918);
        }
        y += panelHeight;
        String header = "\u3010\u7b49\u5f85\u62db\u52df\u961f\u5217\u3011";
        TipPanel.drawText(header, x, y, 0, 16383799);
        int waiting = 0;
        if (states != null) {
            for (int n = 0; n < states.length; n++) {
                if (states[n] == 1) {
                    waiting++;
                }
            }
        }
        int j = Canvas2.stringWidth(header);
        j += TipPanel.drawNumber(1, waiting, -1, x + j, y + 3, true);
        j += TipPanel.drawDigit(11, 1, x + j, y + 3);
        // The queue's capacity less the entry being recruited.
        TipPanel.drawNumber(1, CityData.getQueueCapacity(buildLevel, level) - 1, -1, x + j, y + 3, true);
        y += lineHeight;
        TipPanel.drawFrameGrid(5, x - 5, y, panelWidth, listHeight);
        if (states != null) {
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(x, y, panelWidth, listHeight);
            SelectList.drawList("soldierque", x + panelWidth - 5, y, listHeight);
            short scroll = SelectList.getMetrics("soldierque")[4];
            // row counts only the waiting entries, which are the list's rows.
            int row = 0;
            for (int index = 0; index < states.length; index++) {
                if (states[index] != 1) {
                    continue;
                }
                int offset = SelectList.getItemOffset("soldierque", row);
                if (offset - scroll < listHeight && offset - scroll + 25 > 0) {
                    TipPanel.drawFrameWithText(x, y + 25 - scroll + offset, 10, panelWidth - 10, "", false);
                    // The highlight shows only while the list has the focus (bufferHeight 0).
                    if (row == SelectList.getSelectedIndex("soldierque") && bufferHeight == 0) {
                        TipPanel.drawFrameGrid(3, x, y - scroll + offset, panelWidth - 10, 30);
                    }
                    TipPanel.drawText(TroopTypes.getName(troops[index]) + "  " + pending[index], x + 8, y + 5 - scroll + offset, 0, 3328089);
                    String time = TipPanel.formatDuration((long) (times[index] / 1000));
                    TipPanel.drawText(time, x + panelWidth - Canvas2.stringWidth(time) - 15, y + 5 - scroll + offset, 0, 13421772);
                    Background.drawImage(1989, x + panelWidth - Canvas2.stringWidth(time) - clockWidth - 20, y + 5 - scroll + offset + (lineHeight - clockHeight) / 2, 0);
                }
                row++;
            }
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        UiLayout.drawButtons("recruiting", bufferHeight == 1, false);
    }
}
