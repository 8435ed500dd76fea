/*
 * Runs a four-state menu for two server-driven flows: a staged flow over hurdle lists, where each
 * hurdle's guards are taken in order, and a list of grab cities with detail pages and battle info,
 * plus an info notice. runFrame handles one frame of input for the current state and returns -1 to
 * stay, or another code for the caller; paint draws the same state, and two draw methods feed
 * values back into input handling (drawChooseLevel sets chooseLevelEmpty, drawCityDetail sets
 * noOpenBusy). Request methods send numbered packets through NetSender, and the public load
 * methods parse replies with DataReader into the static arrays and move the state machines on.
 * tick must be called regularly: it counts down the timers whose expiry flags make runFrame ask
 * for data again. All state is static and shared by every screen, so each setup method must run
 * before the update and draw methods that read the rectangles and list keys it builds.
 */
package unnamed;

public final class SiegeMenu {
  /**
   * Top-level state, holding one of the four STATE_ values below. It starts at 0, which matches
   * none of them, so until setPage sets STATE_MAIN runFrame only returns -1 and paint draws
   * nothing.
   */
  private static byte screenState;
  /**
   * Each group of state and step constants uses distinct values, and code compares only against
   * the named constants of its own group, so only uniqueness within a group matters.
   */
  private static byte STATE_MAIN = 1;
  private static byte STATE_HURDLE = 3;
  private static byte STATE_CITY = 5;
  private static byte STATE_INFO = 7;
  /**
   * Screen and font metrics are read once, when the class is initialised; a later change of screen
   * size is not picked up by these fields.
   */
  private static int screenWidth = DeviceInfo.getWidth();
  private static int screenHeight = DeviceInfo.getHeight();
  private static int fontHeight = Canvas2.getFontHeight();
  /**
   * Starting list width; resetMainList, setupCommonList and setupBattleInfo recompute it from
   * TipPanel.areaWidth.
   */
  private static int listWidth = TipPanel.areaWidth - 15;
  /**
   * Height available to lists: contentHeight minus 15 and one button height. It stays 0 until
   * resetMainList, setupCommonList or setupBattleInfo sets it, so layouts built before one of
   * those calls get a wrong height.
   */
  private static int listHeight;
  /**
   * Scales button padding to the screen width in integer steps: a 240-pixel screen gives 5, 320
   * gives 6 (1600 / 240 truncates), 480 gives 10.
   */
  private static int cellUnit = 5 * screenWidth / 240;
  /**
   * Standard button width, e.g. 40 + 2 * 5 = 50 on a 240-pixel screen; the wide variant below
   * gives 70 there.
   */
  private static int buttonWidth = 40 + 2 * cellUnit;
  private static int wideButtonWidth = 60 + 2 * cellUnit;
  /**
   * Height of the bottom buttons, taken from bar style 8, the style every bottom button here is
   * drawn with.
   */
  private static int buttonHeight = TipPanel.getBarHeight(8);
  /**
   * Row the main list selects when resetMainList rebuilds it; set by setPage.
   */
  private static int pageIndex;
  /**
   * Status shown under main row 0. loadMainData sets it to one of the four status constants below
   * in some modes, and paint picks the text by comparing against them.
   */
  private static byte statusCode;
  private static byte statusChallenge = 7;
  private static byte statusLimit = 5;
  private static byte statusCooldown = 3;
  private static byte statusOpen = 1;
  private static String mainListKey = "mainitemlist";
  /**
   * 0 while the main list rows have focus, 1 while the button bar does; it decides which of
   * SelectList and UiLayout gets the active input mode (3) and which the passive mode (2) each
   * frame.
   */
  private static int mainListState;
  private static String hurdleNotice = "\u3010\u65e0\u635f\u95ef\u5173\u3011\n\u95ef\u5173\u65f6\u635f\u8017\u7684\u5175\u529b\u5c06\u5728\u6218\u6597\u7ed3\u675f\u540e\u81ea\u52a8\u5168\u90e8\u6062\u590d!\n\u3010\u62a2\u57ce\u593a\u5b9d\u3011\n\u62a2\u57ce\u4f18\u80dc\u56fd\u5bb6\u7684\u56fd\u5e93\u548c\u4e2a\u4eba\u4f18\u80dc\u8005\u90fd\u5c06\u83b7\u5f97\u6d77\u91cf\u7684\u8d44\u6e90\u5956\u52b1.";
  private static int subIndex;
  /**
   * Copied from reloadFlag each time the hurdle state is entered. When true, startHurdle asks the
   * server first, and the loaders route to the challenge list (DIALOG_HURDLE) instead of the guard
   * list of subMode 1.
   */
  private static boolean needsReload;
  /**
   * Set by loadBattleResult: 2 when NO_VALUE is 0 or hurdleKey is -1, else 0. In DIALOG_NUMBER a
   * value of 2 lets the third button build the hurdle screen at once; any other value fetches the
   * hurdle list first. Both paths set it to -1 afterwards.
   */
  private static int requestPhase;
  /**
   * Selects the DIALOG_CITY sub-flow: 0 steps through cityDialogVar, 1 through chooseLevelStep, 2
   * through tabState. loadMainData picks it from NO_VALUE.
   */
  private static int subMode;
  /**
   * Set to 1 or 2 just before requestMainData so that loadMainData re-enters the hurdle state once
   * the fresh data has arrived; loadMainData resets it to 0.
   */
  private static int refreshRequest;
  /**
   * Sub-state inside STATE_HURDLE, holding one of the DIALOG_ constants.
   */
  private static byte dialogState;
  private static byte DIALOG_NUMBER = 2;
  private static byte DIALOG_HURDLE = 4;
  private static byte DIALOG_CITY = 6;
  private static byte DIALOG_WAIT = 8;
  /**
   * Battle result buttons, each {x, y, width, height}; loadBattleResult builds them with A at
   * bottom right, C at bottom left and B centred between.
   */
  private static int[] hurdleButtonsA;
  private static int[] hurdleButtonsB;
  private static int[] hurdleButtonsC;
  /**
   * Scrollable text of the battle result, built by loadBattleResult from the mail title, content
   * and extra text.
   */
  private static String infoText;
  private static String battleResultKey = "Infopanel_BattleResult";
  /**
   * Focused button of the battle result view: 0, 1 or 2 for hurdleButtonsA, B and C.
   */
  private static int battleResultSel;
  /**
   * 1 while key input scrolls the result text instead of moving between buttons; it goes back to 0
   * when the scroll bar reports its end.
   */
  private static int battleResultSub;
  /**
   * Return button rectangle shared by the challenge list and the common list; each of their setup
   * calls rebuilds it.
   */
  private static int[] hurdleListRect;
  /**
   * 0 when the return button of the challenge list has focus, 1 when the list has.
   */
  private static int hurdleSelect;
  private static String challengeStartKey = "challgestart";
  /**
   * Header or row height shared by many screens; the challenge list, subMode 2 list, kill list,
   * guard list, battle info and city detail setups each overwrite it, so a draw method must run
   * after its own setup.
   */
  private static int listRowHeight;
  /**
   * Row selected in the challenge list, sampled at the start of each frame in DIALOG_HURDLE.
   */
  private static int challengeCount;
  private static int[] cityButtonsA;
  private static int[] cityButtonsB;
  private static int[] cityButtonsC;
  /**
   * Focused button on the STEP_ONE page: 0 = cityButtonsA, 1 = cityButtonsC, 2 = cityButtonsB.
   */
  private static int cityChoice;
  /**
   * Set by loadMainData: 0 when the flow is open with no hurdle chosen (hurdleKey -1), 2 when open
   * with a hurdle chosen, 1 while a cooldown runs. It selects which screens and button layouts
   * subMode 1 uses.
   */
  private static int playerRank;
  /**
   * Step of subMode 0, holding one of the STEP_ constants.
   */
  private static byte cityDialogVar;
  private static byte STEP_ONE = 1;
  private static byte STEP_TWO = 3;
  private static byte STEP_THREE = 5;
  private static byte STEP_FOUR = 7;
  private static byte STEP_FIVE = 9;
  private static byte STEP_SIX = 11;
  /**
   * Focus in the common list: 0 for the rows, 1 for the return button; updateCommonList returns it
   * as its result on confirm.
   */
  private static int hurdleFlag;
  private static String commonListKey = "commonlist";
  /**
   * 0 while the common list shows record groups, 1 while it shows the entries of one group;
   * drawCommonList picks its title and row format from it.
   */
  private static int commonListMode;
  /**
   * Row selected in the common list this frame. setupCommonList(1) sizes its rows from
   * killLevelNames at this index, so it must still hold the group row when that call is made.
   */
  private static int commonCity;
  /**
   * Entry index inside the chosen group; together with commonCityIndex it indexes the record
   * arrays for battle info and course requests.
   */
  private static int commonIndex;
  /**
   * Group index that stays fixed while the entries of that group are listed, because it only
   * follows the selection while commonLoadMode is 0.
   */
  private static int commonCityIndex;
  /**
   * Copy of the mode last passed to setupCommonList, read by updateCommonList.
   */
  private static int commonLoadMode;
  /**
   * Where the return button of the record list goes in subMode 1 when a challenge was done today
   * and no cooldown runs: 0 refreshes the main data, 1 returns to CHOOSE_1.
   */
  private static int waitMode;
  private static String ruleText = "\u3010\u65e0\u635f\u95ef\u5173\u3011\n1.\u95ef\u5173\u53ef\u4ee5\u5728\u51fb\u8d25\u5b88\u536b\u65f6\u83b7\u53d6\u5927\u91cf\u7684\u7ecf\u9a8c\u503c\u548c\u4e30\u539a\u7684\u6218\u5229\u54c1.\u7ea7\u522b\u8d8a\u9ad8\u7684\u5173\u5361,\u5b88\u536b\u8d8a\u5f3a,\u76f8\u5e94\u7684\u5956\u52b1\u4e5f\u8d8a\u4e30\u539a.\n2.\u95ef\u5173\u65f6\u635f\u8017\u7684\u5175\u529b\u5c06\u5728\u6218\u6597\u7ed3\u675f\u540e\u81ea\u52a8\u5168\u90e8\u6062\u590d!\n3.\u95ef\u5173\u6bcf\u65e5\u53ef\u4ee5\u8fdb\u884c5\u6b21.\u6bcf\u6b21\u95ef\u5173\u7ed3\u675f\u540e\u9700\u8981\u7b49\u5f85\u95ef\u5173\u91cd\u65b0\u5f00\u542f.\u95ef\u8fc7\u7684\u5173\u6570\u8d8a\u591a,\u7b49\u5f85\u7684\u65f6\u95f4\u8d8a\u957f\n4.\u4eca\u65e5\u672a\u5b8c\u6210\u7684\u95ef\u5173\u6b21\u6570\u4e0d\u7d2f\u8ba1\u5230\u7b2c\u4e8c\u5929\u7684\u95ef\u5173\u6b21\u6570\u4e2d.\n5.\u95ef\u5173\u65f6\u5fc5\u987b\u4ece\u4f4e\u7ea7\u7684\u5b88\u536b\u6253\u8d77.\u53ea\u6709\u6d88\u706d\u4e86\u4f4e\u7ea7\u7684\u5b88\u536b,\u624d\u80fd\u6311\u6218\u4e0b\u4e00\u7ea7\u7684\u5b88\u536b.\n6.\u95ef\u5173\u7684\u6bcf\u6b21\u6311\u6218\u53ea\u80fd\u6d3e\u51fa\u4e00\u652f\u90e8\u961f.\n7.\u5f00\u59cb\u95ef\u5173\u540e,\u6d3e\u5175\u6d88\u706d\u6240\u6709\u7684\u5173\u5361\u5b88\u536b\u540e\u95ef\u5173\u6210\u529f.\n8.\u5728\u95ef\u5173\u8fc7\u7a0b\u4e2d,\u5982\u679c\u88ab\u5173\u5361\u5b88\u536b\u51fb\u8d25\u6216\u8005\u4e2d\u9014\u64a4\u519b,\u5219\u95ef\u5173\u5931\u8d25.\n9.\u95ef\u5173\u6210\u529f\u548c\u5931\u8d25\u90fd\u7b97\u4f5c1\u6b21\u95ef\u5173\u7684\u7ed3\u675f.\n";
  /**
   * Tab shown in subMode 2: TAB_A is the guard list of the active hurdle, TAB_B the kill list.
   */
  private static byte tabState;
  private static byte TAB_A = 2;
  private static byte TAB_B = 6;
  /**
   * Set to 1 in subMode 2 when a timer ends and main data is requested again, so loadMainData
   * re-enters the hurdle state; resetMainList clears it.
   */
  private static int refreshPending;
  /**
   * Set to 0 by loadMainData for mode 3; in TAB_A only the value 0 lets a confirmed row open a
   * battle.
   */
  private static int attackMode;
  /**
   * Return button rectangle of the subMode 2 list.
   */
  private static int[] poBattleBounds;
  private static String poBattleListKey = "pobattlelist";
  /**
   * 0 while the subMode 2 list has focus, 1 while its return button has.
   */
  private static int poBattleSel;
  /**
   * Row selected in the subMode 2 list this frame.
   */
  private static int poBattleCount;
  /**
   * List rectangle {x, y, width, height} of the subMode 2 list, used both when rows are added and
   * when they are drawn.
   */
  private static short[] poBattleLayout;
  /**
   * Number of guards in the active hurdle once loaded; 0 together with a null hurdleTexts makes
   * TAB_A send the hurdle list request.
   */
  private static int poBattleTotal;
  /**
   * Kill list buttons: A at bottom right, B at bottom left, C at the right end of the header row;
   * see setupKillList.
   */
  private static int[] killBtnRectC;
  private static int[] killBtnRectB;
  private static String killListKey = "killlist";
  private static int[] killBtnRectA;
  /**
   * Focus in the kill list: 0 = button A, 1 = button B, 2 = list rows, 3 = button C;
   * updateKillList returns it on confirm.
   */
  private static int killMode;
  /**
   * Number of troops read by loadChallengeData; setupKillList adds one row per troop.
   */
  private static int killCount;
  /**
   * Step of subMode 1, holding one of the CHOOSE_ constants.
   */
  private static byte chooseLevelStep;
  private static byte CHOOSE_1 = 1;
  private static byte CHOOSE_2 = 3;
  private static byte CHOOSE_3 = 5;
  private static byte CHOOSE_4 = 7;
  private static byte CHOOSE_5 = 9;
  private static byte CHOOSE_6 = 11;
  private static byte CHOOSE_7 = 13;
  private static byte CHOOSE_8 = 15;
  private static byte CHOOSE_9 = 17;
  private static byte CHOOSE_10 = 19;
  private static byte CHOOSE_11 = 21;
  private static byte CHOOSE_12 = 23;
  private static byte CHOOSE_13 = 25;
  private static byte CHOOSE_14 = 27;
  /**
   * Hurdle choice buttons: A at bottom right, B at bottom left with 1.5 times the button width;
   * the middle button of that screen reuses cityButtonsC.
   */
  private static int[] chooseLevelButtonsA;
  private static int[] chooseLevelButtonsB;
  private static String chooseLevelListKey = "chooselevlelist";
  /**
   * Focus on the hurdle choice screen: 0 = list, 1 = button B, 2 = the middle button or, in the
   * two-button layout, button A, 3 = button A in the three-button layout.
   */
  private static int chooseSel;
  /**
   * Number of hurdles read by loadHurdleList; the hurdle choice list gets one row per hurdle.
   */
  private static int chooseCount;
  /**
   * Index of the hurdle being worked on. updateChooseLevel sets it from the list selection and
   * loadHurdleList from hurdleKey; the guard list, the kill list header and the level packet all
   * read it.
   */
  private static int curCityIndex;
  /**
   * 0 while no hurdle list has been loaded for the hurdle choice screen; while it is 0 and
   * hurdleNames is null, updateChooseLevel sends the list request again on each call.
   */
  private static int chooseLevelCountCache;
  private static short[] chooseLevelLayout;
  private static int chooseLevelRowH;
  /**
   * Set by drawChooseLevel from hurdleNames == null and read by updateChooseLevel to run the
   * loading animation, so it reflects the last paint rather than the current frame.
   */
  private static boolean chooseLevelEmpty;
  /**
   * Guard list buttons: A at bottom right, B at bottom left with 1.5 times the button width; B is
   * drawn and handled only when subIndex is 0.
   */
  private static int[] pointButtonsA;
  private static int[] pointButtonsB;
  private static String choosePointListKey = "choosepointlist";
  /**
   * Focus on the guard list: 0 = list; with subIndex 0, 1 = button B and 2 = button A; with
   * subIndex 1, 1 = button A.
   */
  private static int pointSel;
  /**
   * Height kept free below the guard list for the note panel.
   */
  private static int pointRowsHeight;
  /**
   * Guard row selected this frame; only the row equal to the hurdle's current guard index can be
   * requested.
   */
  private static int pointIndex;
  private static String pointNote = "\u6ce8:\u4e00\u65e6\u5f00\u59cb\u6311\u6218,\u672c\u6b21\u95ef\u5173\u5c31\u4e0d\u80fd\u518d\u91cd\u9009\u5176\u4ed6\u7684\u5173\u5361\u7ea7\u522b\u4e86.";
  /**
   * Cooldown page buttons: A at bottom right, B wide and centred, D wide at bottom left, C wide
   * just above D.
   */
  private static int[] battleInfoBtnA;
  private static int[] battleInfoBtnB;
  private static int[] battleInfoBtnC;
  private static int[] battleInfoBtnD;
  /**
   * Focus on the cooldown page: 0 = A, 1 = B, 2 = D, 3 = C; setupHurdleScreen starts it at 3.
   */
  private static int battleInfoSel;
  private static String battleInfoListKey = "battleinfolist";
  /**
   * 0 while the battle info rows have focus, 1 while its button bar does.
   */
  private static int battleInfoMode;
  /**
   * Measured height of the battle info header text, at least 60.
   */
  private static int battleInfoTextHeight;
  /**
   * Sub-state inside STATE_CITY, holding one of the DLG_ constants.
   */
  private static byte dlgState;
  private static byte DLG_LIST = 1;
  private static byte DLG_REFRESH = 3;
  private static byte DLG_DETAIL = 5;
  private static byte DLG_INPUT = 7;
  private static byte DLG_DONE = 9;
  /**
   * True when the selected city has a non-negative time and state 1; its detail pages are then
   * requested instead of its battle info.
   */
  private static boolean hasPendingData;
  /**
   * When true the battle info view uses the four-button bar and its own texts and level check;
   * when false the three-button bar. requestCityBattle and the timer checks set it from the city
   * state.
   */
  private static boolean isAttackerMode;
  private static String helpText = "\u3010\u62a2\u57ce\u593a\u5b9d\u3011\n1.\u62a2\u57ce\u593a\u5b9d\u6d3b\u52a8\u8fc7\u7a0b\u4e2d\u53ef\u4ee5\u4ece\u5b88\u519b\u8eab\u4e0a\u83b7\u5f97\u6218\u5229\u54c1\u548c\u7ecf\u9a8c\u503c.\n2.\u53c2\u4e0e\u62a2\u57ce\u6218\u6597\u65f6\u635f\u8017\u7684\u5175\u529b\u5c06\u5728\u6218\u6597\u7ed3\u675f\u540e\u81ea\u52a8\u5168\u90e8\u6062\u590d!\n3.\u53c2\u4e0e\u6d3b\u52a8\u7684\u73a9\u5bb6\u5c06\u7531\u7cfb\u7edf\u81ea\u52a8\u5206\u914d\u9002\u5408\u81ea\u5df1\u7b49\u7ea7\u7684\u57ce\u6c60.\n4.\u62a2\u57ce\u593a\u5b9d\u6d3b\u52a8\u5728\u6bcf\u5929\u665a\u4e0a7:30\u5f00\u542f.\u5f00\u542f\u540e\u7b2c30\u5206\u949f\u653b\u57ce\u6218\u6597\u6b63\u5f0f\u6253\u54cd.\u653b\u57ce\u6709\u4e00\u5b9a\u7684\u65f6\u95f4\u9650\u5236.\n5.\u6d3b\u52a8\u5f00\u542f\u540e,\u73a9\u5bb6\u53ef\u4ee5\u6d3e\u5175\u8fdb\u653b\u57ce\u6c60.\u6d88\u706d\u5b88\u519b\u6216\u8005\u7834\u574f\u57ce\u5899\u5747\u53ef\u83b7\u5f97\u79ef\u5206.\n6.\u653b\u7834\u57ce\u6c60\u540e,\u83b7\u53d6\u79ef\u5206\u6700\u9ad8\u7684\u4e2a\u4eba\u548c\u56fd\u5bb6\u5747\u53ef\u83b7\u5f97\u4e00\u5b9a\u7684\u5956\u52b1.\n7.\u5982\u5728\u9650\u5b9a\u65f6\u95f4\u5185\u6ca1\u6709\u653b\u7834\u57ce\u6c60,\u5219\u653b\u57ce\u5931\u8d25,\u6ca1\u6709\u4f18\u80dc\u5956\u52b1.\n8.\u6218\u6597\u7ed3\u675f\u6216\u8005\u63d0\u524d\u79bb\u5f00\u6218\u573a,\u90fd\u9700\u89815\u5206\u949f\u7684\u64a4\u79bb\u65f6\u95f4.";
  /**
   * Report text built up by loadLastBattleReport; it is set to an empty string just before the
   * report is requested, because the loader appends to it.
   */
  private static String previousReport;
  /**
   * Read by loadBattleInfo and requestCityBattle: 1 makes a list reply continue into the selected
   * city and picks the other loading text. Every list request here sets it to 0 first.
   */
  private static int refreshCheck;
  private static String indianaListKey = "indianalist";
  private static int[] indBtnA;
  private static int indCount;
  private static int[] indBtnB;
  /**
   * Focus on the city list: 0 = list, 1 = indBtnB, 2 = indBtnC, 3 = indBtnA.
   */
  private static int indSel;
  /**
   * Request guard for the city list: set to 0 when the list screen opens and to indCount after
   * each request, so a null grabNames triggers a request only while it is still 0.
   */
  private static int indLastSel;
  /**
   * City list rectangle {x, y, width, height}, built when the list screen opens.
   */
  private static short[] indLayout;
  /**
   * City row chosen in the list, kept while that city's detail screens are shown; it indexes every
   * grab array.
   */
  private static int selCityIndex;
  private static int[] indBtnC;
  private static String battleInfoText = "\u8ddd\u79bb\u6d3b\u52a8\u5f00\u59cb\u65f6\u95f4\u5269\u4f5922:25:41 \n\u6c38\u53bf(\u53bf\u57ce)\n\u57ce\u5899:600000";
  private static int[] commonBtnB;
  private static int[] commonBtnC;
  private static int[] commonBtnD;
  private static int[] commonBtnA;
  private static String noOpenListKey = "noopenlist";
  /**
   * Focus on the city detail page: 0 = list, 1 = previous page, 2 = next page, 3 = return.
   */
  private static int noOpenSel;
  /**
   * True while the entries of the current page are not loaded; set by drawCityDetail and used to
   * block paging.
   */
  private static boolean noOpenBusy;
  /**
   * Number of entries on the current detail page.
   */
  private static int noOpenCount;
  /**
   * Detail page being shown, starting at 1; paging keeps it between 1 and the second grabStrength
   * value of the city.
   */
  private static int noOpenLevel;
  /**
   * Rectangle of the detail page list, built by loadLastBattle.
   */
  private static short[] noOpenLayout;
  /**
   * Step inside DLG_DETAIL, holding one of the CITY_DLG_ constants.
   */
  private static byte cityDialogState;
  private static byte CITY_DLG_A = 2;
  private static byte CITY_DLG_B = 6;
  private static byte CITY_DLG_C = 8;
  private static byte CITY_DLG_D = 10;
  private static String startInfoKey = "startInfo";
  /**
   * Tab chosen in the battle info view: 0 shows remaining forces, 1 shows the two leader names.
   */
  private static int infoKind;
  /**
   * Focused button index of the battle info bar, read before the bar handles the frame's input.
   */
  private static int startInfoSel;
  /**
   * Icon id pairs for the two battle info tabs, one pair per tab.
   */
  private static short[][] btnIconIds = {{3226, 3229}, {3228, 3227}};
  private static String commonInfoKey = "Infopanel_Common ";
  /**
   * Close button rectangle of the notice view, built by showNotice.
   */
  private static int[] commonInfoBounds;
  private static int noticeSel;
  /**
   * Text drawn by drawNotice, stored by showNotice.
   */
  private static String noticeText;
  /**
   * Mode byte from the server, -1 until loadMainData or loadBattleResult supplies it. Values 0, 3
   * and 4 get their own handling and any other value is treated as open. While it is -1, main row
   * 0 ignores confirms and shows a loading text.
   */
  public static byte NO_VALUE = -1;
  /**
   * Challenges left and done today, read by loadMainData; they pick button layouts, routing and
   * header text in subMode 1.
   */
  private static byte dailyRemaining;
  private static byte dailyDone;
  /**
   * Cooldown left in milliseconds, -1 when the mode carries none. tick counts it down and raises
   * timerExpired when it reaches 0.
   */
  private static long cooldownMillis = -1L;
  /**
   * Key of the chosen hurdle, -1 when none; indexOfHurdle maps it to a position in the hurdle
   * arrays.
   */
  private static long hurdleKey;
  private static String currentHurdleName;
  /**
   * Challenge id of the current guard, -1 when none; findHurdleLevel turns it into {hurdle index,
   * guard index}.
   */
  private static short hurdleCode = -1;
  /**
   * Key passed to ArmyMenu.openBattle when a guard row is confirmed in subMode 2.
   */
  private static long grabKey;
  /**
   * Gold cost shown in the pay dialog of the cooldown page.
   */
  private static int goldCost;
  /**
   * Flag from the main data; copied into needsReload each time the hurdle state is entered.
   */
  private static boolean reloadFlag = false;
  /**
   * One-shot timer of 60000 ms started when the mode is 3; when tick brings it to 0 it raises
   * timerExpired, which makes subMode 2 refresh the main data.
   */
  private static long pendingTimerMillis = -1L;
  /**
   * Raised by tick when the cooldown or the one-shot timer ends and cleared by consumeRefreshFlag,
   * so each expiry triggers one refresh.
   */
  private static boolean timerExpired = false;
  /**
   * Mail id of the battle result, used for the course request from its second button.
   */
  private static long battleMailId;
  private static String mailTitle;
  private static String mailContent;
  private static String mailExtra;
  /**
   * Hurdle list from loadHurdleList, index-aligned per hurdle: key, level byte, name, and parallel
   * arrays of guard challenge ids and guard texts.
   */
  private static long[] hurdleKeys;
  private static byte[] hurdleLevels;
  private static String[] hurdleNames;
  private static short[][] hurdleChallengeIds;
  private static String[][] hurdleTexts;
  private static String fiefName;
  /**
   * Troops of the requested guard from loadChallengeData, index-aligned per troop.
   */
  private static String[] indNames;
  private static int[] indIds;
  private static String[] indNames2;
  private static int[] indLevels;
  private static int[] indCounts;
  /**
   * Record groups from loadCityList, each indexed [group][entry]; killDetails adds a third level
   * of detail lines per entry.
   */
  private static long[][] cityIdsByKind;
  private static String[][] killMsg;
  private static String[][] killDmg;
  private static String[][] killNames;
  private static String[][] killLevelNames;
  private static String[][] killStates;
  private static String[][][] killDetails;
  /**
   * Number of record groups, which is the row count of the group list.
   */
  private static int hurdleTotal;
  /**
   * Entry count of the last group read by loadCityList; drawRecordRow scans that many results of
   * every group.
   */
  private static int killListLen;
  /**
   * City list from loadBattleInfo, index-aligned per city. grabLevelRange holds {lowest, highest}
   * level, grabTimes milliseconds that tick counts down, and grabTimerDone the flags tick raises
   * when a time reaches 0.
   */
  private static long[] grabKeys;
  private static short[] grabCodes;
  private static String[] grabNames;
  private static byte[][] grabLevelRange;
  private static long[] grabCosts;
  private static byte[] grabStates;
  private static long[] grabTimes;
  private static boolean[] grabTimerDone;
  /**
   * Detail pages per city from loadLastBattle: grabStrength holds two numbers drawn as a/b, the
   * second also being the last page; the other arrays hold one element per row of the page last
   * loaded.
   */
  private static short[][] grabStrength;
  private static String[][] grabNamesList;
  private static int[][] grabIcons;
  private static int[][] grabCountList;
  private static long[][] grabValues;
  private static String[][] grabArmies;
  /**
   * Battle info of the selected city, filled by loadBattleInfoDetail and drawn on the two tabs.
   */
  private static long attackRemain;
  private static long defendRemain;
  private static int wallRemain;
  private static String nationName;
  private static String personalName;
  /**
   * Time of the previous tick in milliseconds; -1 until the first call, which then measures an
   * elapsed time of 0.
   */
  private static long lastTickMillis = -1L;

  /**
   * Enters the main list and stores the row that resetMainList selects when it rebuilds the list.
   */
  public static void setPage(int page) {
    screenState = STATE_MAIN;
    resetMainList();
    pageIndex = page;
  }

  /**
   * Handles one frame of input for the current state. While a TipPanel dialog is active it only
   * waits for a result and then clears the flag, so no state logic runs under a dialog. Returns -1
   * to keep the screen; the main list's button index 1 returns 0, and sub-flows pass other codes
   * up unchanged.
   */
  public static int runFrame() {
    if (TipPanel.active) {
      if (TipPanel.getDialogResult() >= 0) {
        TipPanel.active = false;
      }
    } else {
      // Main list: four rows plus a two-button bar, built by resetMainList.
      if (screenState == STATE_MAIN) {
        // An ended timer forces the main data to be fetched again; NO_VALUE goes back to -1 so row
        // 0 shows its loading text until the reply arrives.
        if (consumeRefreshFlag()) {
          NO_VALUE = -1;
          resetMainList();
        }
        String listKey = mainListKey;
        boolean tapped = false;
        int touch = TipPanel.getTouchState();
        // Selection and bar focus are sampled before input is handled, so a confirm acts on what
        // was focused at the start of the frame.
        int selected = SelectList.getSelected(listKey);
        byte focus = UiLayout.getFocus(listKey);
        // Touch state 0 means this frame reads key and pointer input; state 2 counts as a confirm.
        if (touch == 0) {
          // Key 1 while button index 0 has focus moves focus from the bar back to the rows.
          if (mainListState == 1 && UiLayout.getFocus(listKey) == 0 && InputState.isPressed(1)) {
            mainListState = 0;
            InputState.clear();
          }
          // Key 262144 focuses the last bar button and key 131072 the first; both end the frame at
          // once.
          if (InputState.isPressed(262144)) {
            mainListState = 1;
            TipPanel.releasePointer();
            UiLayout.setFocus(listKey, UiLayout.getButtonCount(listKey) - 1);
            InputState.clear();
            return -1;
          }
          if (InputState.isPressed(131072)) {
            mainListState = 1;
            TipPanel.releasePointer();
            UiLayout.setFocus(listKey, 0);
            InputState.clear();
            return -1;
          }
          // UiLayout reports a command string: one ending in 2 confirms the focused button, one
          // ending in 1 only moves focus onto the bar.
          String command = UiLayout.handleInput(listKey, mainListState == 1 ? 3 : 2);
          if (command.endsWith("2")) {
            tapped = true;
            InputState.clear();
          } else if (command.endsWith("1")) {
            mainListState = 1;
            InputState.clear();
            return -1;
          }
          // An empty list cannot hold focus, so it moves to the bar.
          if (SelectList.getCount(listKey) <= 0 && mainListState == 0) {
            mainListState = 1;
          } else {
            // SelectList result codes, read the same way throughout this class: a value equal to
            // the row count moves past the last row onto the buttons, -100 or less puts focus on
            // the rows, 10000 or more confirms a row.
            int pos = SelectList.handleInput(listKey, mainListState == 0 ? 3 : 2);
            if (pos == SelectList.getCount(listKey) && mainListState == 0) {
              mainListState = 1;
            } else if (pos <= -100) {
              mainListState = 0;
            } else if (pos >= 10000) {
              mainListState = 0;
              tapped = true;
              InputState.clear();
            }
          }
        }
        // On the rows, 0 and 1 open the two flows and 2 and 3 only show a message; on the bar,
        // button index 1 returns 0 to the caller and index 0 opens the info notice.
        if (touch == 2 || tapped) {
          if (mainListState == 0) {
            if (selected == 0) {
              // Row 0 does nothing until main data has arrived.
              if (NO_VALUE != -1) {
                screenState = STATE_HURDLE;
                needsReload = reloadFlag;
                startHurdle();
              }
            } else if (selected == 1) {
              // Entering the city list clears grabNames and indLastSel so the list is requested on
              // the next frame, and builds its three bottom buttons.
              screenState = STATE_CITY;
              dlgState = DLG_LIST;
              grabNames = null;
              if (null == null)
                indLastSel = 0;
              indBtnA = new int[]{
                  TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
                  TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - 3,
                  buttonWidth,
                  buttonHeight};
              indBtnB = new int[]{
                  TipPanel.areaX + 5,
                  TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - 3,
                  buttonWidth,
                  buttonHeight};
              // indBtnC is twice the button width and centred in the gap between indBtnB and
              // indBtnA: with areaX 0, areaWidth 240 and width 50, B spans 5 to 55, A 185 to 235,
              // and C starts at (55 + 85) / 2 = 70 and spans 70 to 170.
              indBtnC = new int[]{
                  (TipPanel.areaX + 5 + buttonWidth + indBtnA[0] - 2 * buttonWidth) / 2,
                  TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - 3,
                  2 * buttonWidth,
                  buttonHeight};
              SelectList.reset(indianaListKey);
              indLayout = new short[]{
                  (short) (TipPanel.areaX + 5),
                  (short) (TipPanel.contentY + 5),
                  (short) listWidth,
                  (short) (listHeight - 5)};
              indSel = 0;
            } else if (selected == 2) {
              TipPanel.showMessage("\u529f\u80fd\u6682\u672a\u5f00\u653e,\u656c\u8bf7\u671f\u5f85\uff01");
            } else if (selected == 3) {
              TipPanel.showMessage("\u529f\u80fd\u6682\u672a\u5f00\u653e,\u656c\u8bf7\u671f\u5f85\uff01");
            }
          } else if (mainListState == 1) {
            if (focus == 1) {
              return 0;
            }
            if (focus == 0) {
              screenState = STATE_INFO;
              showNotice(hurdleNotice);
            }
          }
        }
        return -1;
      }
      // Hurdle flow; rc carries the code this branch returns.
      if (screenState == STATE_HURDLE) {
        int rc = -1;
        // Battle result view built by loadBattleResult: scrollable text and three buttons.
        if (dialogState == DIALOG_NUMBER) {
          boolean confirmed = false;
          int touch = TipPanel.getTouchState();
          if (touch == 0) {
            // A tap on a button, or its key, only selects it; the choice is acted on when a
            // confirm arrives.
            if (InputState.isPointerIn(1, hurdleButtonsA[0], hurdleButtonsA[1],
                hurdleButtonsA[2], hurdleButtonsA[3])
                || InputState.isPressed(262144)) {
              battleResultSel = 0;
              battleResultSub = 0;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (InputState.isPointerIn(1, hurdleButtonsB[0], hurdleButtonsB[1],
                hurdleButtonsB[2], hurdleButtonsB[3])) {
              battleResultSel = 1;
              battleResultSub = 0;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (InputState.isPointerIn(1, hurdleButtonsC[0], hurdleButtonsC[1],
                hurdleButtonsC[2], hurdleButtonsC[3])
                || InputState.isPressed(131072)) {
              battleResultSel = 2;
              battleResultSub = 0;
              TipPanel.releasePointer();
              InputState.clear();
            } else {
              // Keys 1 and 2 step through the three buttons; stepping past either end hands keys
              // to the scroll bar (battleResultSub 1) until handleInput returns 2 or state entry 3
              // is at least entry 7, after which focus lands on button C.
              int scrollState = ScrollBar.handleInput(battleResultKey,
                  battleResultSub == 1 ? 3 : 2);
              if (battleResultSub == 0) {
                if (InputState.isPressed(1)) {
                  if (battleResultSel == 2) {
                    battleResultSub = 1;
                  } else {
                    battleResultSel += 1;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(2)) {
                  if (battleResultSel == 0) {
                    battleResultSub = 1;
                  } else {
                    battleResultSel -= 1;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(65536)) {
                  confirmed = true;
                  InputState.clear();
                }
              } else if (battleResultSub == 1) {
                if (scrollState == 2 || ScrollBar.getState(
                    battleResultKey)[3] >= ScrollBar.getState(
                        battleResultKey)[7]) {
                  battleResultSub = 0;
                  battleResultSel = 2;
                }
              }
            }
          }
          // A confirm maps the focused button to rc: 0 returns to the main list, 1 shows the
          // battle course, 2 continues the flow.
          if (confirmed || touch == 2) {
            if (battleResultSel == 0) {
              rc = 0;
            } else if (battleResultSel == 1) {
              rc = 1;
            } else if (battleResultSel == 2) {
              rc = 2;
            }
          }
          if (rc == 0) {
            screenState = STATE_MAIN;
            resetMainList();
            return -1;
          }
          if (rc == 1) {
            dialogState = DIALOG_WAIT;
            MailScreen.initProcessView(1);
            requestCourse(battleMailId, 1);
          } else if (rc == 2) {
            // Mode 4 blocks continuing with a message; requestPhase 2 means the data on hand is
            // enough to build the screen, otherwise the hurdle list is fetched and loadHurdleList
            // carries on.
            if (NO_VALUE == 4) {
              TipPanel.showMessage("\u95ef\u5173\u6b21\u6570\u5df2\u6ee1\uff0c\u4e0d\u80fd\u5728\u7ee7\u7eed\u95ef\u5173\uff01");
            } else if (requestPhase == 2) {
              dialogState = DIALOG_CITY;
              setupHurdleScreen();
              requestPhase = -1;
            } else {
              requestPhase = -1;
              requestHurdleList();
              TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
            }
          }
        } else if (dialogState == DIALOG_HURDLE) {
          if (indexOfHurdle(hurdleKey) >= 0 && hurdleKey >= 0L) {
            boolean confirmed = false;
            int touch = TipPanel.getTouchState();
            challengeCount = SelectList.getSelected(challengeStartKey);
            // Keys are read only while the button has focus; key 1 then moves focus to the list.
            if (touch == 0) {
              if (InputState.isPointerIn(1, hurdleListRect[0], hurdleListRect[1],
                  hurdleListRect[2], hurdleListRect[3])
                  || InputState.isPressed(262144)) {
                hurdleSelect = 0;
                TipPanel.releasePointer();
                InputState.clear();
              } else if (hurdleSelect != 1) {
                if (InputState.isPressed(1)) {
                  if (hurdleSelect == 0) {
                    hurdleSelect = 1;
                  } else if (hurdleSelect == 1) {
                    hurdleSelect = 0;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(2)) {
                  if (hurdleSelect == 1) {
                    hurdleSelect = 0;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(65536)) {
                  confirmed = true;
                  InputState.clear();
                }
              }
            }
            // The list takes input in active mode on every frame here, whichever element has
            // focus.
            int pos = SelectList.handleInput(challengeStartKey, 3);
            if (SelectList.getCount(challengeStartKey) != 0) {
              if (pos == SelectList.getCount(challengeStartKey)) {
                int lastPos = SelectList
                    .getCount(challengeStartKey) - 1;
                if (lastPos == SelectList
                    .getCount(challengeStartKey) - 1) {
                  hurdleSelect = 0;
                }
              } else if (pos <= -100) {
                hurdleSelect = 1;
              } else if (pos >= 10000) {
                hurdleSelect = 1;
                confirmed = true;
                InputState.clear();
              }
            }
            if (confirmed || touch == 2) {
              if (hurdleSelect == 0) {
                rc = 0;
              } else if (hurdleSelect == 1) {
                rc = 1;
              }
            }
          } else {
            rc = 0;
          }
          if (rc == 0) {
            dialogState = DIALOG_NUMBER;
            return -1;
          }
          // Only a confirm on the row equal to the current guard index requests data; with
          // hurdleCode at guard 2, only row 2 (the third) sends the request.
          if (rc == 1) {
            int[] hurdleLevel = findHurdleLevel((long) hurdleCode);
            if (challengeCount >= hurdleLevel[1] && challengeCount == hurdleLevel[1]) {
              requestHurdleData();
              TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
            }
          }
        } else if (dialogState == DIALOG_CITY) {
          int rc2 = -1;
          // subMode 0 (set when the mode is 4 and dailyRemaining is 0): a three-button page,
          // record lists, battle info and course view chained through cityDialogVar.
          if (subMode == 0) {
            int step = -1;
            int stepResult;
            // STEP_ONE: button A leaves for the main list, C requests the record groups, B shows
            // the rules text.
            if (cityDialogVar == STEP_ONE) {
              boolean confirmed = false;
              int touch = TipPanel.getTouchState();
              if (touch == 0) {
                if (InputState.isPointerIn(1, cityButtonsA[0],
                    cityButtonsA[1], cityButtonsA[2],
                    cityButtonsA[3])
                    || InputState.isPressed(262144)) {
                  cityChoice = 0;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPointerIn(1, cityButtonsB[0],
                    cityButtonsB[1], cityButtonsB[2],
                    cityButtonsA[3])
                    || InputState.isPressed(131072)) {
                  cityChoice = 2;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPointerIn(1, cityButtonsC[0],
                    cityButtonsC[1], cityButtonsC[2],
                    cityButtonsC[3])) {
                  cityChoice = 1;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPressed(1)) {
                  if (cityChoice == 2) {
                    cityChoice = 0;
                  } else {
                    cityChoice += 1;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(2)) {
                  if (cityChoice == 0) {
                    cityChoice = 2;
                  } else {
                    cityChoice -= 1;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(65536)) {
                  confirmed = true;
                  InputState.clear();
                }
              }
              int choice = -1;
              if (confirmed || touch == 2) {
                if (cityChoice == 0) {
                  choice = 0;
                } else if (cityChoice == 1) {
                  choice = 1;
                } else if (cityChoice == 2) {
                  choice = 2;
                }
              }
              // A choice of 0 leads to the main list below; choices 1 and 2 are also passed up as
              // the frame's result.
              step = choice;
              if (choice == 0) {
                stepResult = 0;
              } else {
                if (step == 1) {
                  requestCityList();
                  TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
                } else if (step == 2) {
                  cityDialogVar = STEP_THREE;
                  showNotice(ruleText);
                }
                stepResult = step;
              }
            } else if (cityDialogVar == STEP_TWO) {
              int listResult = updateCommonList();
              if (listResult == 1) {
                cityDialogVar = STEP_ONE;
                stepResult = -1;
              } else if (listResult != 0) {
                stepResult = listResult;
              } else {
                dialogState = DIALOG_CITY;
                cityDialogVar = STEP_FOUR;
                setupCommonList(1);
                stepResult = -1;
              }
            } else if (cityDialogVar == STEP_THREE) {
              int noticeResult = updateNotice();
              if (noticeResult == 0) {
                cityDialogVar = STEP_ONE;
                stepResult = -1;
              } else {
                stepResult = noticeResult;
              }
            } else if (cityDialogVar == STEP_FOUR) {
              step = updateCommonList();
              if (step == 0) {
                cityDialogVar = STEP_FIVE;
                setupBattleInfo();
                stepResult = -1;
              } else {
                if (step == 1) {
                  cityDialogVar = STEP_TWO;
                  setupCommonList(0);
                }
                stepResult = step;
              }
            } else if (cityDialogVar == STEP_FIVE) {
              step = updateBattleInfo();
              if (step == 0) {
                cityDialogVar = STEP_FOUR;
                stepResult = -1;
              } else {
                if (step == 1) {
                  cityDialogVar = STEP_SIX;
                  MailScreen.initProcessView(1);
                  requestCourse(cityIdsByKind[commonCityIndex][commonIndex], 1);
                }
                stepResult = step;
              }
            } else if (cityDialogVar == STEP_SIX) {
              step = MailScreen.updateProcessView();
              if (step == 0) {
                cityDialogVar = STEP_FIVE;
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else {
              stepResult = step;
            }
            // In subMode 0 a step result of 0 leads back to the main list here; subModes 1 and 2
            // hand their 0 to the caller instead.
            if (stepResult == 0) {
              screenState = STATE_MAIN;
              resetMainList();
              rc2 = -1;
            } else {
              rc2 = stepResult;
            }
          } else if (subMode == 1) {
            int step = -1;
            int stepResult;
            // CHOOSE_1 picks a hurdle: confirming a row sends its level byte as packet 6408 and
            // shows a loading text; loadChallengeResult moves on to the guard list.
            if (chooseLevelStep == CHOOSE_1) {
              step = updateChooseLevel();
              if (step == 0) {
                TipPanel.showLoading("\u9009\u62e9\u5173\u5361\u4e2d,\u8bf7\u7a0d\u4faf......");
                byte level = hurdleLevels[curCityIndex];
                // Packets are built in the order begin, write, toBytes, end, with the packet name
                // passed as the handle to every write.
                String packet = "reqHurdleSelect";
                DataReader.begin("reqHurdleSelect");
                DataReader.writeInt(packet, (int) level);
                byte[] payload = DataReader.toBytes(packet);
                DataReader.end(packet);
                NetSender.send((short) 6408, payload);
                stepResult = -1;
              } else {
                // Code 2 is button A or the middle button depending on layout: with no challenge
                // done today (and rank not 1) it leaves for the main list, otherwise it requests
                // the record groups with waitMode 1.
                if (step == 1) {
                  chooseLevelStep = CHOOSE_4;
                  showNotice(ruleText);
                } else if (step == 2) {
                  if (playerRank != 1 && dailyDone <= 0) {
                    screenState = STATE_MAIN;
                    resetMainList();
                  } else {
                    waitMode = 1;
                    requestCityList();
                    TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
                  }
                } else if (step == 3) {
                  screenState = STATE_MAIN;
                  resetMainList();
                }
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_2) {
              if (consumeRefreshFlag()) {
                refreshRequest = 1;
                requestMainData();
                TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
              }
              boolean confirmed = false;
              int touch = TipPanel.getTouchState();
              if (touch == 0) {
                if (InputState.isPointerIn(1, battleInfoBtnA[0],
                    battleInfoBtnA[1], battleInfoBtnA[2],
                    battleInfoBtnA[3])
                    || InputState.isPressed(262144)) {
                  battleInfoSel = 0;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPointerIn(1, battleInfoBtnC[0],
                    battleInfoBtnC[1], battleInfoBtnC[2],
                    battleInfoBtnC[3])
                    || InputState.isPressed(131072)) {
                  battleInfoSel = 3;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPointerIn(1, battleInfoBtnD[0],
                    battleInfoBtnD[1], battleInfoBtnD[2],
                    battleInfoBtnD[3])) {
                  battleInfoSel = 2;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPointerIn(1, battleInfoBtnB[0],
                    battleInfoBtnB[1], battleInfoBtnB[2],
                    battleInfoBtnB[3])) {
                  battleInfoSel = 1;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPressed(1)) {
                  if (battleInfoSel != 3) {
                    battleInfoSel += 1;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(2)) {
                  if (battleInfoSel != 0) {
                    battleInfoSel -= 1;
                  }
                  InputState.clear();
                } else if (InputState.isPressed(65536)) {
                  confirmed = true;
                  InputState.clear();
                }
              }
              int choice = -1;
              if (confirmed || touch == 2) {
                if (battleInfoSel == 0) {
                  choice = 0;
                } else if (battleInfoSel == 1) {
                  choice = 1;
                } else if (battleInfoSel == 2) {
                  choice = 2;
                } else if (battleInfoSel == 3) {
                  choice = 3;
                }
              }
              step = choice;
              if (step == 1) {
                chooseLevelStep = CHOOSE_4;
                showNotice(ruleText);
                stepResult = step;
              } else if (step == 2) {
                waitMode = 0;
                requestCityList();
                TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
                stepResult = step;
              } else if (step == 3) {
                String note = new StringBuffer()
                    .append("\u7acb\u5373\u95ef\u5173\u9700\u8981\u82b1\u8d39\u9ec4\u91d1").append(goldCost)
                    .append("\n").append("\n")
                    .append("\u786e\u5b9a\u7acb\u5373\u95ef\u5173?").toString();
                chooseLevelStep = CHOOSE_8;
                TipPanel.showDialog(note, 0);
                stepResult = step;
              } else if (step == 0) {
                screenState = STATE_MAIN;
                resetMainList();
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_3) {
              boolean confirmed = false;
              int touch = TipPanel.getTouchState();
              pointIndex = SelectList.getSelected(choosePointListKey);
              if (touch == 0) {
                if (InputState.isPointerIn(1, pointButtonsA[0],
                    pointButtonsA[1], pointButtonsA[2],
                    pointButtonsA[3])
                    || InputState.isPressed(262144)) {
                  // Button A maps to focus 2 when button B exists (subIndex 0) and to 1 otherwise,
                  // so the return button always has the highest focus value.
                  if (subIndex == 0) {
                    pointSel = 2;
                  } else {
                    pointSel = 1;
                  }
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (InputState.isPointerIn(1, pointButtonsB[0],
                    pointButtonsB[1], pointButtonsB[2],
                    pointButtonsB[3])
                    || InputState.isPressed(131072)) {
                  if (subIndex == 0) {
                    TipPanel.releasePointer();
                    InputState.clear();
                    pointSel = 1;
                  }
                } else if (pointSel != 0) {
                  if (InputState.isPressed(1)) {
                    if (pointSel == 1) {
                      pointSel = 0;
                    } else {
                      pointSel -= 1;
                    }
                    InputState.clear();
                  } else if (InputState.isPressed(2)) {
                    if (subIndex == 0) {
                      if (pointSel != 2) {
                        pointSel += 1;
                      }
                      InputState.clear();
                    } else {
                      if (pointSel != 1) {
                        pointSel += 1;
                      }
                      InputState.clear();
                    }
                  } else if (InputState.isPressed(65536)) {
                    confirmed = true;
                    InputState.clear();
                  }
                }
              }
              // List navigation reads the same SelectList codes as the main list.
              int movePos = SelectList.handleInput(choosePointListKey, 3);
              if (SelectList.getCount(choosePointListKey) != 0) {
                if (movePos == SelectList.getCount(choosePointListKey)) {
                  int lastPos = SelectList.getCount(
                      choosePointListKey)
                      - 1;
                  if (lastPos == SelectList.getCount(
                      choosePointListKey)
                      - 1) {
                    pointSel = 1;
                  }
                } else if (movePos <= -100) {
                  pointSel = 0;
                } else if (movePos >= 10000) {
                  pointSel = 0;
                  confirmed = true;
                  InputState.clear();
                }
              }
              // finalRc: 0 is a guard row, 1 and 2 are the buttons mapped above, -1 means nothing
              // was confirmed.
              int finalRc;
              if (confirmed || touch == 2) {
                if (subIndex == 0) {
                  if (pointSel == 0) {
                    finalRc = 0;
                  } else if (pointSel == 1) {
                    finalRc = 1;
                  } else if (pointSel == 2) {
                    finalRc = 2;
                  } else {
                    finalRc = -1;
                  }
                } else if (pointSel == 0) {
                  finalRc = 0;
                } else if (pointSel == 1) {
                  finalRc = 1;
                } else {
                  finalRc = -1;
                }
              } else {
                finalRc = -1;
              }
              step = finalRc;
              // Code 2 (button A with subIndex 0) leaves by playerRank: rank 2 to the main list,
              // rank 0 back to hurdle choice, rank 1 to CHOOSE_9.
              if (step == 2) {
                if (playerRank == 2) {
                  screenState = STATE_MAIN;
                  resetMainList();
                } else if (playerRank == 0) {
                  chooseLevelStep = CHOOSE_1;
                  setupChooseLevel();
                } else if (playerRank == 1) {
                  chooseLevelStep = CHOOSE_9;
                }
                stepResult = step;
              } else if (step == 0) {
                int[] range = findHurdleLevel((long) hurdleCode);
                if (pointIndex == range[1]) {
                  requestHurdleData();
                  TipPanel.showLoading("\u8bf7\u6c42\u6570\u636e\u4e2d,\u8bf7\u7a0d\u5019......");
                } else if (pointIndex < range[1]) {
                  TipPanel.showMessage("\u8be5\u5b88\u536b\u5df2\u88ab\u6d88\u706d!");
                }
                stepResult = -1;
              } else {
                // Code 1 is button B under subIndex 0 but button A under subIndex 1, so the two
                // cases route differently for each playerRank.
                if (step == 1) {
                  if (subIndex == 0) {
                    if (playerRank == 2) {
                      chooseLevelStep = CHOOSE_1;
                      setupChooseLevel();
                    } else if (playerRank == 0) {
                      chooseLevelStep = CHOOSE_1;
                    } else if (playerRank == 1) {
                      chooseLevelStep = CHOOSE_9;
                    }
                  } else if (playerRank == 2) {
                    screenState = STATE_MAIN;
                    resetMainList();
                  } else if (playerRank == 0) {
                    chooseLevelStep = CHOOSE_1;
                    setupChooseLevel();
                  } else if (playerRank == 1) {
                    chooseLevelStep = CHOOSE_9;
                  }
                }
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_4) {
              step = updateNotice();
              if (step == 0) {
                if (playerRank == 1) {
                  chooseLevelStep = CHOOSE_2;
                } else if (playerRank == 0) {
                  chooseLevelStep = CHOOSE_1;
                } else if (playerRank == 2) {
                  chooseLevelStep = CHOOSE_1;
                }
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_6) {
              step = updateKillList();
              if (step == 0) {
                if (needsReload) {
                  dialogState = DIALOG_NUMBER;
                  dialogState = DIALOG_HURDLE;
                  setupChallengeList();
                } else {
                  chooseLevelStep = CHOOSE_3;
                  setupChoosePoint();
                }
                stepResult = -1;
              } else {
                if (step == 1) {
                  chooseLevelStep = CHOOSE_10;
                  ActionSender.open(null, 11, SaveRecord.getId(), hurdleTexts[curCityIndex][pointIndex]);
                }
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_5) {
              step = updateCommonList();
              if (step == 0) {
                chooseLevelStep = CHOOSE_7;
                setupCommonList(1);
                stepResult = -1;
              } else {
                if (step == 1) {
                  // E.g. dailyDone 1 and cooldownMillis 0 with waitMode 0 refreshes main data
                  // through refreshRequest 2; with cooldownMillis 5000, or dailyDone 0, it goes to
                  // the cooldown page.
                  if (dailyDone > 0 && cooldownMillis <= 0L) {
                    if (waitMode == 0) {
                      refreshRequest = 2;
                      requestMainData();
                      TipPanel.showLoading("\u5237\u65b0\u4e2d,\u8bf7\u7a0d\u5019!");
                    } else if (waitMode == 1) {
                      chooseLevelStep = CHOOSE_1;
                    }
                  } else {
                    chooseLevelStep = CHOOSE_2;
                  }
                }
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_7) {
              step = updateCommonList();
              if (step == 0) {
                chooseLevelStep = CHOOSE_11;
                setupBattleInfo();
                stepResult = -1;
              } else {
                if (step == 1) {
                  chooseLevelStep = CHOOSE_5;
                  setupCommonList(0);
                }
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_8) {
              step = TipPanel.getDialogResult();
              if (step == 1) {
                chooseLevelStep = CHOOSE_2;
                stepResult = step;
              } else if (step == 0) {
                NetSender.send((short) 6410, new byte[]{0});
                TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u4faf......");
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_9) {
              step = updateChooseLevel();
              if (step == 0) {
                chooseLevelStep = CHOOSE_3;
                setupChoosePoint();
                stepResult = -1;
              } else {
                if (step == 1) {
                  chooseLevelStep = CHOOSE_4;
                  showNotice(ruleText);
                } else if (step == 3) {
                  screenState = STATE_MAIN;
                  resetMainList();
                }
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_10) {
              step = ActionSender.update();
              if (step == 0 || step == -100) {
                stepResult = 0;
              } else {
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_11) {
              step = updateBattleInfo();
              if (step == 0) {
                chooseLevelStep = CHOOSE_12;
                MailScreen.initProcessView(1);
                requestCourse(cityIdsByKind[commonCityIndex][commonIndex], 1);
                stepResult = -1;
              } else if (step == 1) {
                chooseLevelStep = CHOOSE_7;
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_12) {
              step = MailScreen.updateProcessView();
              if (step == 0) {
                chooseLevelStep = CHOOSE_11;
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_13) {
              step = TipPanel.getDialogResult();
              if (step == 1) {
                refreshRequest = 1;
                requestMainData();
                TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
                stepResult = step;
              } else if (step == 0) {
                refreshRequest = 1;
                requestMainData();
                TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else if (chooseLevelStep == CHOOSE_14) {
              step = TipPanel.getDialogResult();
              if (step == 1) {
                chooseLevelStep = CHOOSE_2;
                stepResult = step;
              } else if (step == 0) {
                chooseLevelStep = CHOOSE_2;
                stepResult = -1;
              } else {
                stepResult = step;
              }
            } else {
              stepResult = step;
            }
            rc2 = stepResult;
          } else if (subMode == 2) {
            if (consumeRefreshFlag()) {
              requestMainData();
              TipPanel.showLoading("\u5237\u65b0\u4e2d!");
              refreshPending = 1;
            }
            int stepResult;
            if (tabState == TAB_A) {
              boolean confirmed = false;
              // While hurdleTexts is null and poBattleTotal is 0, each frame sends the hurdle list
              // request; once data exists, rows are set up and the guard count is refreshed.
              if (hurdleTexts == null && poBattleTotal == 0) {
                requestHurdleList();
              } else {
                fillPoBattleList();
                poBattleTotal = hurdleTexts[indexOfHurdle(hurdleKey)].length;
              }
              int touch = TipPanel.getTouchState();
              poBattleCount = SelectList.getSelected(poBattleListKey);
              if (touch == 0) {
                if (InputState.isPointerIn(1, poBattleBounds[0], poBattleBounds[1],
                    poBattleBounds[2], poBattleBounds[3])
                    || InputState.isPressed(262144)) {
                  poBattleSel = 1;
                  TipPanel.releasePointer();
                  InputState.clear();
                } else if (poBattleSel != 0) {
                  if (InputState.isPressed(1)) {
                    if (poBattleSel == 0) {
                      poBattleSel = 1;
                    } else if (poBattleSel == 1) {
                      poBattleSel = 0;
                    }
                    InputState.clear();
                  } else if (InputState.isPressed(2)) {
                    if (poBattleSel == 0) {
                      poBattleSel = 1;
                    }
                    InputState.clear();
                  } else if (InputState.isPressed(65536)) {
                    confirmed = true;
                    InputState.clear();
                  }
                }
                int movePos = SelectList.handleInput(poBattleListKey, 3);
                if (SelectList.getCount(poBattleListKey) != 0) {
                  if (movePos == SelectList.getCount(poBattleListKey)) {
                    int lastPos = SelectList.getCount(poBattleListKey) - 1;
                    if (lastPos == SelectList.getCount(poBattleListKey) - 1) {
                      poBattleSel = 1;
                    }
                  } else if (movePos <= -100) {
                    poBattleSel = 0;
                  } else if (movePos >= 10000) {
                    poBattleSel = 0;
                    confirmed = true;
                  }
                }
              }
              int choice = -1;
              if (confirmed || touch == 2) {
                if (poBattleSel == 0) {
                  choice = 0;
                } else if (poBattleSel == 1) {
                  choice = 1;
                }
              }
              // Only the current guard row opens a battle with grabKey; earlier rows show a
              // message. The return button hands 0 to the caller.
              if (choice == 0) {
                if (attackMode == 0) {
                  int[] range = findHurdleLevel((long) hurdleCode);
                  if (poBattleCount == range[1]) {
                    ArmyMenu.openBattle(grabKey, 2);
                  } else if (poBattleCount < range[1]) {
                    TipPanel.showMessage("\u8be5\u5b88\u536b\u5df2\u88ab\u6d88\u706d!");
                  }
                } else if (attackMode == 1) {
                }
                stepResult = -1;
              } else if (choice == 1) {
                stepResult = 0;
              } else {
                stepResult = -1;
              }
            } else {
              // TAB_B returns to TAB_A when the kill list reports button A.
              if (tabState == TAB_B && updateKillList() == 0) {
                tabState = TAB_A;
              }
              stepResult = -1;
            }
            rc2 = stepResult;
          }
          rc = rc2;
        } else if (dialogState == DIALOG_WAIT) {
          rc = MailScreen.updateProcessView();
          if (rc == 0) {
            dialogState = DIALOG_NUMBER;
            return -1;
          }
        }
        return rc;
      }
      // City flow; dlgState picks the sub-screen and rc is returned to the caller.
      if (screenState == STATE_CITY) {
        int rc = -1;
        if (dlgState == DLG_LIST) {
          // A city whose timer reached 0 clears the list and requests it again.
          if (grabNames != null && anyGrabTimerDone()) {
            refreshCheck = 0;
            requestGrabList();
            indLastSel = indCount;
          }
          // On first entry the list is requested; later frames only set up its rows.
          if (grabNames == null && indLastSel == 0) {
            refreshCheck = 0;
            requestGrabList();
            indLastSel = indCount;
          } else {
            fillIndianaList();
          }
          boolean confirmed = false;
          int touch = TipPanel.getTouchState();
          selCityIndex = SelectList.getSelected(indianaListKey);
          if (touch == 0) {
            if (InputState.isPointerIn(1, indBtnA[0], indBtnA[1], indBtnA[2], indBtnA[3])
                || InputState.isPressed(262144)) {
              indSel = 3;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (InputState.isPointerIn(1, indBtnB[0], indBtnB[1], indBtnB[2], indBtnB[3])
                || InputState.isPressed(131072)) {
              indSel = 1;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (InputState.isPointerIn(1, indBtnC[0], indBtnC[1], indBtnC[2], indBtnC[3])) {
              indSel = 2;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (indSel != 0) {
              // Keys act only while a button has focus: key 1 moves toward the rows (from indBtnB
              // straight onto them), key 2 toward indBtnA.
              if (InputState.isPressed(1)) {
                if (indSel == 1) {
                  indSel = 0;
                } else {
                  indSel -= 1;
                }
                InputState.clear();
              } else if (InputState.isPressed(2)) {
                if (indSel != 3) {
                  indSel += 1;
                }
                InputState.clear();
              } else if (InputState.isPressed(65536)) {
                confirmed = true;
                InputState.clear();
              }
            }
          }
          int movePos = SelectList.handleInput(indianaListKey, 3);
          if (SelectList.getCount(indianaListKey) != 0) {
            if (movePos == SelectList.getCount(indianaListKey)) {
              int lastPos = SelectList.getCount(indianaListKey) - 1;
              if (lastPos == SelectList.getCount(indianaListKey) - 1) {
                indSel = 1;
              }
            } else if (movePos <= -100) {
              indSel = 0;
            } else if (movePos >= 10000) {
              indSel = 0;
              confirmed = true;
            }
          }
          // grabNames stays null until the list reply arrives; meanwhile the loading animation
          // runs.
          if (grabNames == null) {
            TipPanel.animateLoading();
          }
          if (confirmed || touch == 2) {
            if (indSel == 0) {
              rc = 0;
            } else if (indSel == 1) {
              rc = 1;
            } else if (indSel == 2) {
              rc = 2;
            } else if (indSel == 3) {
              rc = 3;
            }
          }
          // Confirming a row: a city in state 1 with a non-negative time shows its detail pages
          // from page 1; any other city shows its battle info.
          if (rc == 0) {
            if (grabTimes[selCityIndex] >= 0L && grabStates[selCityIndex] == 1) {
              hasPendingData = true;
            } else {
              hasPendingData = false;
            }
            if (hasPendingData) {
              noOpenLevel = 1;
              requestCityDetail(grabKeys[selCityIndex], 1);
              TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019!");
            } else {
              dlgState = DLG_DETAIL;
              requestCityBattle();
            }
            return -1;
          }
          if (rc == 1) {
            dlgState = DLG_INPUT;
            showNotice(helpText);
          } else if (rc == 2) {
            // previousReport is emptied before packet 6420 because loadLastBattleReport appends to
            // it.
            previousReport = "";
            NetSender.send((short) 6420, new byte[]{0});
            TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
          } else if (rc == 3) {
            screenState = STATE_MAIN;
            resetMainList();
          }
        } else if (dlgState == DLG_INPUT) {
          rc = updateNotice();
          if (rc == 0) {
            dlgState = DLG_LIST;
            return -1;
          }
        } else if (dlgState == DLG_REFRESH) {
          if (consumeGrabTimer(indexOfGrab(grabKeys[selCityIndex]))) {
            dlgState = DLG_DETAIL;
            isAttackerMode = false;
            requestGrabBattleInfo(grabKeys[selCityIndex]);
            TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
          }
          boolean confirmed = false;
          int touch = TipPanel.getTouchState();
          SelectList.getSelected(noOpenListKey);
          if (touch == 0) {
            if (InputState.isPointerIn(1, commonBtnA[0], commonBtnA[1], commonBtnA[2], commonBtnA[3])
                || InputState.isPressed(262144)) {
              noOpenSel = 3;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (InputState.isPointerIn(1, commonBtnB[0], commonBtnB[1], commonBtnB[2], commonBtnB[3])
                || InputState.isPressed(131072)) {
              noOpenSel = 1;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (InputState.isPointerIn(1, commonBtnC[0], commonBtnC[1], commonBtnC[2], commonBtnC[3])) {
              noOpenSel = 2;
              TipPanel.releasePointer();
              InputState.clear();
            } else if (noOpenSel != 0) {
              // Same key pattern as the city list: key 1 toward the rows, key 2 toward the return
              // button.
              if (InputState.isPressed(1)) {
                if (noOpenSel == 1) {
                  noOpenSel = 0;
                } else {
                  noOpenSel -= 1;
                }
                InputState.clear();
              } else if (InputState.isPressed(2)) {
                if (noOpenSel != 3) {
                  noOpenSel += 1;
                }
                InputState.clear();
              } else if (InputState.isPressed(65536)) {
                confirmed = true;
                InputState.clear();
              }
            }
          }
          int movePos = SelectList.handleInput(noOpenListKey, 3);
          if (SelectList.getCount(noOpenListKey) != 0) {
            if (movePos == SelectList.getCount(noOpenListKey)) {
              int lastPos = SelectList.getCount(noOpenListKey) - 1;
              if (lastPos == SelectList.getCount(noOpenListKey) - 1) {
                noOpenSel = 1;
              }
            } else if (movePos <= -100) {
              noOpenSel = 0;
            } else if (movePos >= 10000) {
              noOpenSel = 0;
              confirmed = true;
              InputState.clear();
            }
          }
          // noOpenBusy comes from the last paint and is true while the page entries are not
          // loaded; it also blocks paging below.
          if (noOpenBusy) {
            TipPanel.animateLoading();
          }
          if (confirmed || touch == 2) {
            if (noOpenSel == 0) {
              rc = 0;
            } else if (noOpenSel == 1) {
              if (!noOpenBusy) {
                rc = 1;
              }
            } else if (noOpenSel == 2) {
              if (!noOpenBusy) {
                rc = 2;
              }
            } else if (noOpenSel == 3) {
              rc = 3;
            }
          }
          // A confirmed row does nothing.
          if (rc == 0) {
            return -1;
          }
          // Paging clears grabNamesList so loadLastBattle reallocates the detail arrays and the
          // list shows loading. With a second grabStrength value of 3, pages run 1, 2, 3 and stop
          // at either end.
          if (rc == 1) {
            if (noOpenLevel != 1) {
              noOpenLevel--;
              grabNamesList = null;
              SelectList.reset(noOpenListKey);
              requestCityDetail(grabKeys[selCityIndex], noOpenLevel);
            }
          } else if (rc == 2) {
            if (noOpenLevel != grabStrength[selCityIndex][1]) {
              noOpenLevel++;
              grabNamesList = null;
              SelectList.reset(noOpenListKey);
              requestCityDetail(grabKeys[selCityIndex], noOpenLevel);
            }
          } else if (rc == 3) {
            dlgState = DLG_LIST;
          }
        } else if (dlgState == DLG_DETAIL) {
          int choice = -1;
          int stepResult;
          if (cityDialogState == CITY_DLG_A) {
            // When the timer ends, a city in state 2 is reloaded with the four-button bar and one
            // in state 3 leads back to the main list.
            if (consumeGrabTimer(indexOfGrab(grabKeys[selCityIndex]))) {
              if (grabStates[selCityIndex] == 2) {
                dlgState = DLG_DETAIL;
                isAttackerMode = true;
                requestGrabBattleInfo(grabKeys[selCityIndex]);
                TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
              } else if (grabStates[selCityIndex] == 3) {
                screenState = STATE_MAIN;
                resetMainList();
              }
            }
            // Focus is read before the tab strip and bar handle this frame's input, so a confirm
            // acts on the button focused at frame start.
            startInfoSel = UiLayout.getFocus(startInfoKey);
            TabStrip.handleInput(startInfoKey, 3);
            infoKind = TabStrip.getSelected(startInfoKey);
            String command = UiLayout.handleInput(startInfoKey, 3);
            int pressed;
            // A confirm reports the focused index: 0 to 3 with the four-button bar, 0 to 2 with
            // the three-button bar. Key 262144 picks the last button of either.
            if (command.endsWith("2")) {
              if (isAttackerMode) {
                if (startInfoSel == 0) {
                  InputState.clear();
                  TipPanel.releaseFocus();
                  pressed = 0;
                } else if (startInfoSel == 1) {
                  InputState.clear();
                  TipPanel.releaseFocus();
                  pressed = 1;
                } else if (startInfoSel == 2) {
                  InputState.clear();
                  TipPanel.releaseFocus();
                  pressed = 2;
                } else if (startInfoSel == 3) {
                  InputState.clear();
                  TipPanel.releaseFocus();
                  pressed = 3;
                } else {
                  pressed = -1;
                }
              } else if (startInfoSel == 0) {
                InputState.clear();
                TipPanel.releaseFocus();
                pressed = 0;
              } else if (startInfoSel == 1) {
                InputState.clear();
                TipPanel.releaseFocus();
                pressed = 1;
              } else if (startInfoSel == 2) {
                InputState.clear();
                TipPanel.releaseFocus();
                pressed = 2;
              } else {
                pressed = -1;
              }
            } else if (isAttackerMode) {
              if (InputState.isPressed(262144)) {
                InputState.clear();
                TipPanel.releaseFocus();
                pressed = 3;
              } else {
                pressed = -1;
              }
            } else if (InputState.isPressed(262144)) {
              InputState.clear();
              TipPanel.releaseFocus();
              pressed = 2;
            } else {
              pressed = -1;
            }
            choice = pressed;
            // Four-button bar: 0 opens a battle, 1 opens ActionSender only if the player level is
            // strictly inside the range, 2 shows help, 3 returns to the list. A range of 10 to 20
            // admits levels 11 to 19.
            if (isAttackerMode) {
              if (choice == 0) {
                ArmyMenu.openBattle(grabKeys[selCityIndex], 2);
                stepResult = -1;
              } else {
                if (choice == 1) {
                  if (grabLevelRange[selCityIndex][0] < SaveRecord.getLevel()
                      && grabLevelRange[selCityIndex][1] > SaveRecord.getLevel()) {
                    cityDialogState = CITY_DLG_C;
                    ActionSender.open(null, 12, grabKeys[selCityIndex], grabNames[selCityIndex]);
                  } else {
                    TipPanel.showMessage("\u7b49\u7ea7\u4e0d\u7b26\u5408!");
                  }
                } else if (choice == 2) {
                  cityDialogState = CITY_DLG_B;
                  showNotice(helpText);
                } else if (choice == 3) {
                  dlgState = DLG_LIST;
                }
                stepResult = choice;
              }
            } else if (choice == 0) {
              if (grabLevelRange[selCityIndex][0] <= SaveRecord.getLevel()
                  && grabLevelRange[selCityIndex][1] >= SaveRecord.getLevel()) {
                cityDialogState = CITY_DLG_C;
                ActionSender.open(null, 12, grabKeys[selCityIndex], grabNames[selCityIndex]);
              } else {
                TipPanel.showMessage("\u7b49\u7ea7\u4e0d\u7b26\u5408!");
              }
              stepResult = -1;
            } else {
              if (choice == 1) {
                cityDialogState = CITY_DLG_B;
                showNotice(helpText);
              } else if (choice == 2) {
                dlgState = DLG_LIST;
              }
              stepResult = choice;
            }
          } else if (cityDialogState == CITY_DLG_B) {
            if (updateNotice() == 0) {
              cityDialogState = CITY_DLG_A;
            }
            stepResult = -1;
          } else if (cityDialogState == CITY_DLG_C) {
            choice = ActionSender.update();
            if (choice == 0 || choice == -100) {
              stepResult = 0;
            } else {
              stepResult = choice;
            }
          } else if (cityDialogState == CITY_DLG_D) {
            choice = TipPanel.getDialogResult();
            if (choice == 0) {
              cityDialogState = CITY_DLG_A;
              stepResult = -1;
            } else {
              if (choice == -1) {
                cityDialogState = CITY_DLG_A;
              }
              stepResult = choice;
            }
          } else {
            stepResult = choice;
          }
          rc = stepResult;
        } else if (dlgState == DLG_DONE) {
          rc = updateNotice();
          if (rc == 0) {
            dlgState = DLG_LIST;
            return -1;
          }
        }
        return rc;
      }
      // Info notice from the main list; closing it rebuilds the main list.
      if (screenState == STATE_INFO && updateNotice() == 0) {
        screenState = STATE_MAIN;
        resetMainList();
      }
    }
    return -1;
  }

  /**
   * Draws the current state, following the same branches as runFrame; it reads the rectangles and
   * layouts that the setup and load methods build, so those must have run first.
   */
  public static void paint() {
    if (TipPanel.active) {
      TipPanel.drawDialog();
      return;
    }
    if (screenState == STATE_MAIN) {
      // Captured before drawing so the empty-list message can tell loading from a list with no
      // rows.
      boolean loading = NO_VALUE == -1;
      drawFrame((short) 3197);
      UiLayout.draw(mainListKey, mainListState == 1, false);
      short x = SelectList.getLayout(mainListKey)[0];
      short y = SelectList.getLayout(mainListKey)[1];
      short w = SelectList.getLayout(mainListKey)[2];
      short h = SelectList.getLayout(mainListKey)[3];
      if (SelectList.getCount(mainListKey) > 0) {
        // A label bar spanning the frame width is drawn behind the buttons.
        int barWidth = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
        TipPanel.drawLabelButton(x, TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
            - buttonHeight / 2, 10, barWidth, "", false);
        SelectList.drawScrollBar(mainListKey, x + w, y, h);
        // Row height is layout entry 5 divided by the row count, minus 3 for spacing, e.g. 240
        // over 4 rows gives 57; entry 4 is subtracted from every row position.
        int cellH = SelectList.getLayout(mainListKey)[5] / SelectList.getCount(mainListKey) - 3;
        short contentH = SelectList.getLayout(mainListKey)[4];
        int[] oldClip = Canvas2.getClip();
        Canvas2.setClip(x, y, w, h);
        for (int row = 0; row < SelectList.getCount(mainListKey); row++) {
          int itemY = SelectList.getItemY(mainListKey, row);
          // Rows lying wholly outside the clip area are skipped.
          if (itemY + cellH - contentH > 0 && itemY - contentH <= h) {
            boolean isHighlight = SelectList.getSelected(mainListKey) == row && mainListState == 0;
            TipPanel.drawPanel(5, x, y + itemY - contentH, w, cellH);
            int rowTop = y + itemY - contentH;
            int rowLeft = x - 2;
            int iconSize = Background.getHeight(3160, 0);
            int textW = Background.getWidth(3160, 0);
            if (row == 0) {
              Background.draw(3159, rowLeft + 5, rowTop + (cellH - iconSize) / 2, 0);
              // Row 0 is centred as two text lines because its status line goes beneath; the other
              // rows are centred as one line.
              Canvas2.drawString(new StringBuffer().append(row + 1).append(". ")
                  .append(row == 0 ? "\u65e0\u635f\u95ef\u5173" : "\u62a2\u57ce\u593a\u5b9d")
                  .toString(), rowLeft + textW + 5 + 5,
                  row == 0 ? rowTop + (cellH - 2 * Canvas2.getFontHeight()) / 2
                      : rowTop + (cellH - Canvas2.getFontHeight()) / 2,
                  0, 8321219);
            } else if (row == 1) {
              Background.draw(3171, rowLeft + 5, rowTop + (cellH - iconSize) / 2, 0);
              Canvas2.drawString(new StringBuffer().append(row + 1).append(". ")
                  .append("\u62a2\u57ce\u593a\u5b9d").toString(), rowLeft + textW + 5 + 5,
                  row == 0 ? rowTop + (cellH - 2 * Canvas2.getFontHeight()) / 2
                      : rowTop + (cellH - Canvas2.getFontHeight()) / 2,
                  0, 8321219);
            } else if (row == 2) {
              Background.draw(3160, rowLeft + 5, rowTop + (cellH - iconSize) / 2, 0);
              Canvas2.drawString(new StringBuffer().append(row + 1).append(". ")
                  .append("\u4e2a\u4eba\u7ade\u6280").toString(), rowLeft + textW + 5 + 5,
                  row == 0 ? rowTop + (cellH - 2 * Canvas2.getFontHeight()) / 2
                      : rowTop + (cellH - Canvas2.getFontHeight()) / 2,
                  0, 8321219);
            } else if (row == 3) {
              Background.draw(3176, rowLeft + 5, rowTop + (cellH - iconSize) / 2, 0);
              Canvas2.drawString(new StringBuffer().append(row + 1).append(". ")
                  .append("\u6218\u5f79\u5bf9\u6218").toString(), rowLeft + textW + 5 + 5,
                  row == 0 ? rowTop + (cellH - 2 * Canvas2.getFontHeight()) / 2
                      : rowTop + (cellH - Canvas2.getFontHeight()) / 2,
                  0, 8321219);
            }
            if (row == 0) {
              // The status line under row 0 follows NO_VALUE and statusCode; the cooldown is shown
              // as formatted seconds.
              int statusY = rowTop + (cellH - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight();
              if (NO_VALUE == -1) {
                Canvas2.drawString("\u6570\u636e\u8bf7\u6c42\u4e2d......",
                    rowLeft + textW + 5 + 5
                        + Canvas2.stringWidth(new StringBuffer().append(row + 1).append(". ").toString()),
                    statusY, 0, 16777215);
              } else if (statusCode == statusChallenge) {
                Canvas2.drawString(new StringBuffer().append("\u6b63\u5728\u6311\u6218").append(currentHurdleName)
                    .toString(), rowLeft + textW + 5 + 5, statusY, 0, 16777215);
              } else if (statusCode == statusLimit) {
                Canvas2.drawString("\u672c\u65e5\u6311\u6218\u6b21\u6570\u5df2\u6ee1", rowLeft + textW + 5 + 5,
                    statusY, 0, 16777215);
              } else if (statusCode == statusCooldown) {
                Canvas2.drawString(new StringBuffer().append("\u51b7\u5374\u65f6\u95f4: ")
                    .append(TipPanel.formatTime(cooldownMillis / 1000L)).toString(),
                    rowLeft + textW + 5 + 5, statusY, 0, 16777215);
              } else if (statusCode == statusOpen) {
                Canvas2.drawString("(\u5173\u5361\u5df2\u5f00\u542f)", rowLeft + textW + 5 + 5,
                    statusY, 0, 16777215);
              }
            }
            if (isHighlight) {
              TipPanel.drawPanel(3, x - 2, y + itemY - 3 - contentH, w + 4, cellH + 6);
            }
          }
        }
        Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        return;
      }
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage(loading ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a",
          x + 5, y + 10, 8321219, 0, 0);
    } else if (screenState == STATE_HURDLE) {
      if (dialogState == DIALOG_NUMBER) {
        drawFrame((short) 3209);
        int left = TipPanel.areaX + 5;
        // The text area starts below the title and ends 20 pixels above the buttons; the text is
        // shifted up by entry 5 of the scroll state.
        int top = TipPanel.areaY + 10 + 15 + 5 + 5;
        int height = TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - 20 - top;
        short scroll = ScrollBar.getState(battleResultKey)[5];
        TipPanel.drawPanel(5, left, top, DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX, height);
        TipPanel.drawTextArea(infoText, left + 5, top + 5 - scroll, left + 5, top + 5,
            DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX - 15, height - 15, 16777215, 0);
        ScrollBar.drawScrollBar(battleResultKey, left + DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX - 8,
            top + 2, height - 4);
        TipPanel.drawButton(hurdleButtonsA[0], hurdleButtonsA[1], 8, hurdleButtonsA[2], 2547,
            battleResultSel == 0);
        TipPanel.drawButton(hurdleButtonsB[0], hurdleButtonsB[1], 8, hurdleButtonsB[2], 2857,
            battleResultSel == 1);
        TipPanel.drawButton(hurdleButtonsC[0], hurdleButtonsC[1], 8, hurdleButtonsC[2], 3205,
            battleResultSel == 2);
      } else if (dialogState == DIALOG_HURDLE) {
        drawChallengeList();
      } else if (dialogState == DIALOG_CITY) {
        if (subMode == 0) {
          if (cityDialogVar == STEP_ONE) {
            int left = TipPanel.areaX + 5;
            int top = TipPanel.contentY + 5;
            drawFrame((short) 3219);
            TipPanel.drawPanel(5, left, top, DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX,
                TipPanel.areaHeight - buttonHeight - 5 - 5 - Canvas2.getFontHeight() - 10);
            TipPanel.drawTextArea("\u60a8\u4eca\u65e5\u7684\u95ef\u5173\u6b21\u6570\u5df2\u7528\u5b8c,\u8bf7\u660e\u65e5\u518d\u6765.",
                left + 5, top + 5, left + 5, top + 5, DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX - 10,
                DeviceInfo.getHeight() / 2 - 15, 16777215, 0);
            TipPanel.drawButton(cityButtonsA[0], cityButtonsA[1], 8, cityButtonsA[2], 2547, cityChoice == 0);
            TipPanel.drawButton(cityButtonsB[0], cityButtonsB[1], 8, cityButtonsB[2], 3192, cityChoice == 2);
            TipPanel.drawButton(cityButtonsC[0], cityButtonsC[1], 8, cityButtonsC[2], 3214, cityChoice == 1);
          } else if (cityDialogVar == STEP_TWO) {
            drawCommonList();
          } else if (cityDialogVar == STEP_THREE) {
            drawNotice((short) 3192, null);
          } else if (cityDialogVar == STEP_FOUR) {
            drawCommonList();
          } else if (cityDialogVar == STEP_FIVE) {
            drawBattleInfo();
          } else if (cityDialogVar == STEP_SIX) {
            MailScreen.drawProcessView();
          }
        } else if (subMode == 1) {
          if (chooseLevelStep == CHOOSE_1) {
            drawChooseLevel();
          } else if (chooseLevelStep == CHOOSE_2) {
            drawFrame((short) 3219);
            int left = TipPanel.areaX + 5;
            int top = TipPanel.contentY + 5;
            int width = TipPanel.areaWidth - 10;
            int height = TipPanel.contentHeight - 2 * buttonHeight - 20;
            TipPanel.drawPanel(5, left, top, width, height);
            // Shows the challenges done and left today and the cooldown in seconds.
            TipPanel.drawTextArea(new StringBuffer().append("\u60a8\u4eca\u65e5\u5df2\u95ef\u5173").append(dailyDone)
                .append("\u6b21,\u8fd8\u53ef\u4ee5\u95ef\u5173").append(dailyRemaining).append("\u6b21.")
                .append("\n").append("\u8ddd\u79bb\u4e0b\u6b21\u95ef\u5173\u8fd8\u5269: ")
                .append(TipPanel.formatTime(cooldownMillis / 1000L)).toString(), left + 5, top + 5, left + 5,
                top + 5, width - 5, height, 8321219, 0);
            TipPanel.drawButton(battleInfoBtnA[0], battleInfoBtnA[1], 8, battleInfoBtnA[2], 2547,
                battleInfoSel == 0);
            TipPanel.drawButton(battleInfoBtnB[0], battleInfoBtnB[1], 8, battleInfoBtnB[2], 3192,
                battleInfoSel == 1);
            TipPanel.drawButton(battleInfoBtnC[0], battleInfoBtnC[1], 8, battleInfoBtnC[2], 3216,
                battleInfoSel == 3);
            TipPanel.drawButton(battleInfoBtnD[0], battleInfoBtnD[1], 8, battleInfoBtnD[2], 3214,
                battleInfoSel == 2);
          } else if (chooseLevelStep == CHOOSE_3) {
            drawChoosePoint();
          } else if (chooseLevelStep == CHOOSE_4) {
            drawNotice((short) 3192, null);
          } else if (chooseLevelStep == CHOOSE_6) {
            drawKillList();
          } else if (chooseLevelStep == CHOOSE_5) {
            drawCommonList();
          } else if (chooseLevelStep == CHOOSE_7) {
            drawCommonList();
          } else if (chooseLevelStep == CHOOSE_8) {
            TipPanel.drawDialog();
          } else if (chooseLevelStep == CHOOSE_9) {
            drawChooseLevel();
          } else if (chooseLevelStep == CHOOSE_10) {
            ActionSender.draw();
          } else if (chooseLevelStep == CHOOSE_11) {
            drawBattleInfo();
          } else if (chooseLevelStep == CHOOSE_12) {
            MailScreen.drawProcessView();
          } else if (chooseLevelStep == CHOOSE_13) {
            TipPanel.drawDialog();
          } else if (chooseLevelStep == CHOOSE_14) {
            TipPanel.drawDialog();
          }
        } else if (subMode == 2) {
          if (tabState == TAB_A) {
            drawPoBattleList();
          } else if (tabState == TAB_B) {
            drawKillList();
          }
        }
      } else if (dialogState == DIALOG_WAIT) {
        MailScreen.drawProcessView();
      }
    } else if (screenState == STATE_CITY) {
      if (dlgState == DLG_LIST) {
        drawIndianaList();
      } else if (dlgState == DLG_INPUT) {
        drawNotice((short) 3207, null);
      } else if (dlgState == DLG_REFRESH) {
        drawCityDetail();
      } else if (dlgState == DLG_DETAIL) {
        if (cityDialogState == CITY_DLG_A) {
          drawFrame((short) 3215);
          int barH = TipPanel.getBarHeight(8);
          TabStrip.draw(startInfoKey);
          UiLayout.draw(startInfoKey, true, false);
          int panelW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 10;
          int panelX = TipPanel.areaX + 5;
          int panelY = TipPanel.areaY + 60 + 2 * Canvas2.getFontHeight();
          int headerH = TipPanel.contentY + 60 - TipPanel.contentY - 5;
          int headerY = TipPanel.areaY + 25;
          int panelH = TipPanel.areaY + TipPanel.areaHeight - 2 - barH - barH - TipPanel.contentY - 60 - 25;
          TipPanel.drawPanel(5, panelX, panelY + 5 + 3, panelW, panelH);
          TipPanel.drawPanel(5, panelX, TipPanel.areaY + 20 + 5, panelW,
              TipPanel.contentY + 60 - TipPanel.contentY - 5);
          short[] iconKeys = {3153, 3157, 3154, 3155, 3156};
          short iconKey = iconKeys[selCityIndex % 5];
          int iconSize = Background.getHeight(iconKey, 0);
          int textW = Background.getWidth(iconKey, 0);
          Background.draw(iconKey, panelX + 5, headerY + (headerH - iconSize) / 2, 0);
          // The second header line labels the city's time differently in the two bar modes.
          if (isAttackerMode) {
            Canvas2.drawString(grabNames[selCityIndex], panelX + textW + 10,
                headerY + (headerH - 2 * fontHeight) / 2, 0, 8321219);
            Canvas2.drawString(new StringBuffer().append("\u7ed3\u675f\u65f6\u95f4:")
                .append(TipPanel.formatTime(grabTimes[selCityIndex] / 1000L)).toString(), panelX + textW + 10,
                headerY + (headerH - 2 * fontHeight) / 2 + Canvas2.getFontHeight(), 0, 16777215);
          } else {
            Canvas2.drawString(grabNames[selCityIndex], panelX + textW + 10,
                headerY + (headerH - 2 * fontHeight) / 2, 0, 8321219);
            Canvas2.drawString(new StringBuffer().append("\u6d3e\u5175\u65f6\u95f4: ")
                .append(TipPanel.formatTime(grabTimes[selCityIndex] / 1000L)).toString(), panelX + textW + 10,
                headerY + (headerH - 2 * fontHeight) / 2 + Canvas2.getFontHeight(), 0, 16777215);
          }
          TipPanel.drawLabelButton(panelX, TipPanel.areaY + TipPanel.areaHeight - 2 - barH - barH / 2, 10,
              panelW, "", false);
          // Tab 0 shows remaining attackers, defenders and wall; tab 1 shows the two leader names,
          // or a fixed text when both are null.
          if (infoKind == 0) {
            String summary;
            if (isAttackerMode) {
              summary = new StringBuffer().append("\n\u653b\u65b9\u5269\u4f59: ").append(attackRemain)
                  .append("\n\u5b88\u65b9\u5269\u4f59: ").append(defendRemain)
                  .append("\n\u57ce\u5899\u5269\u4f59: ").append(wallRemain).toString();
            } else {
              summary = new StringBuffer().append("\n\u653b\u65b9\u90e8\u961f: ").append(attackRemain)
                  .append("\n\u5b88\u65b9\u90e8\u961f: ").append(defendRemain)
                  .append("\n\u57ce\u5899: ").append(wallRemain).toString();
            }
            TipPanel.drawTextArea(summary, panelX + 5, panelY + 10, panelX + 5, panelY, panelW, panelH - 10,
                16777215, 0);
            return;
          }
          if (infoKind == 1) {
            String leaders;
            if (nationName == null && personalName == null) {
              leaders = "\u56fd\u5bb6: \u65e0\n\u4e2a\u4eba: \u65e0";
            } else {
              leaders = new StringBuffer().append("\u56fd\u5bb6: ").append(nationName)
                  .append("\n\u4e2a\u4eba: ").append(personalName).toString();
            }
            TipPanel.drawTextArea(leaders, panelX + 5, panelY + 10, panelX + 5, panelY, panelW, panelH - 10,
                16777215, 0);
          }
        } else if (cityDialogState == CITY_DLG_B) {
          drawNotice((short) 3207, null);
        } else if (cityDialogState == CITY_DLG_C) {
          ActionSender.draw();
        } else if (cityDialogState == CITY_DLG_D) {
          TipPanel.drawDialog();
        }
      } else if (dlgState == DLG_DONE) {
        drawNotice((short) 3208, null);
      }
    } else if (screenState == STATE_INFO) {
      drawNotice((short) 3503, null);
    }
  }

  /**
   * Rebuilds the main list and asks for fresh main data, so NO_VALUE is -1 until loadMainData
   * answers. Buttons are placed only while getPlacedCount reports none, and the four rows are
   * added only when setup returns 0.
   */
  private static void resetMainList() {
    refreshPending = 0;
    NO_VALUE = -1;
    requestMainData();
    String[] btnKeys = {"mainlist_return", "mainlist_deranation"};
    listWidth = TipPanel.areaWidth - 15;
    listHeight = TipPanel.contentHeight - 15 - buttonHeight;
    UiLayout.create(mainListKey, true);
    UiLayout.create(btnKeys[1], 8, 2575, 2575, "", buttonWidth);
    UiLayout.create(btnKeys[0], 8, 2547, 2547, "", buttonWidth);
    if (UiLayout.getPlacedCount(mainListKey) == 0) {
      UiLayout.placeButton(mainListKey, btnKeys[1],
          TipPanel.areaX + 5, TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight);
      UiLayout.placeButton(mainListKey, btnKeys[0],
          TipPanel.areaX + TipPanel.areaWidth - 5 - buttonWidth,
          TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight);
    }
    SelectList.reset(mainListKey);
    // Rows are three font heights tall but at least 60 pixels: a 16-pixel font gives 60, a
    // 24-pixel font gives 72.
    int rowHeight = 3 * fontHeight;
    if (rowHeight < 60) {
      rowHeight = 60;
    }
    short[] layout = {
        (short) (TipPanel.areaX + 5),
        (short) (TipPanel.contentY + 5),
        (short) listWidth,
        (short) (listHeight - 5)};
    if (SelectList.setup(mainListKey, layout) == 0) {
      for (int rowIdx = 0; rowIdx < 4; rowIdx++) {
        SelectList.addRow(mainListKey, rowHeight);
      }
    }
    mainListState = 0;
    SelectList.setSelected(mainListKey, pageIndex);
  }

  /**
   * With needsReload set, sends packet 6402 and shows a loading text; otherwise builds the
   * DIALOG_CITY screen for the current subMode at once.
   */
  private static void startHurdle() {
    if (needsReload) {
      NetSender.send((short) 6402, new byte[]{0});
      TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
    } else {
      if (!needsReload) {
        dialogState = DIALOG_CITY;
        setupHurdleScreen();
      }
    }
  }

  /**
   * Builds the challenge list for the hurdle in hurdleKey with one row per guard, focus on the
   * list; if the key is not loaded it falls back to the subMode screen.
   */
  private static void setupChallengeList() {
    if (indexOfHurdle(hurdleKey) >= 0 && hurdleKey >= 0L) {
      hurdleListRect = new int[]{
          TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
          TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
          buttonWidth,
          buttonHeight};
      listRowHeight = 30;
      SelectList.reset(challengeStartKey);
      // Rows are twice the font height, raised to 50 when that is 50 or less.
      int rowHeight = 2 * fontHeight;
      if (rowHeight <= 50) {
        rowHeight = 50;
      }
      // The list starts below a 30-pixel header and one caption line.
      short[] layout = {
          (short) (TipPanel.areaX + 5),
          (short) (TipPanel.contentY + 5 + listRowHeight + fontHeight),
          (short) listWidth,
          (short) (listHeight - (listRowHeight + fontHeight))};
      if (SelectList.setup(challengeStartKey, layout) == 0) {
        for (int i = 0; i < hurdleTexts[indexOfHurdle(hurdleKey)].length; i++) {
          SelectList.addRow(challengeStartKey, rowHeight);
        }
      }
      hurdleSelect = 1;
    } else {
      dialogState = DIALOG_CITY;
      setupHurdleScreen();
    }
  }

  /**
   * Draws the hurdle name header, a caption, each guard with a state tag, and the return button.
   */
  private static void drawChallengeList() {
    drawFrame((short) 3206);
    short itemX = SelectList.getLayout(challengeStartKey)[0];
    short itemY = SelectList.getLayout(challengeStartKey)[1];
    short itemW = SelectList.getLayout(challengeStartKey)[2];
    short itemH = SelectList.getLayout(challengeStartKey)[3];
    TipPanel.drawPanel(5, itemX, TipPanel.contentY + 5, itemW + 5, listRowHeight);
    Canvas2.drawString(new StringBuffer()
        .append("\u95ef\u5173\u7ea7\u522b: ").append(hurdleNames[indexOfHurdle(hurdleKey)]).toString(),
        itemX + 5, TipPanel.contentY + 5
            + (listRowHeight - fontHeight) / 2,
        0, 8321219);
    Canvas2.drawString("\u3010\u9009\u62e9\u5b88\u536b\u5f00\u59cb\u6311\u6218\u3011", TipPanel.areaX + 5,
        itemY - fontHeight + 2, 0, 65331);
    if (SelectList.getCount(challengeStartKey) <= 0) {
      TipPanel.drawPanel(5, itemX, itemY, itemW, itemH);
      TipPanel.drawMessage("\u5217\u8868\u4e3a\u7a7a", itemX + 5, itemY + 10, 8321219, 0, 0);
    } else {
      SelectList.drawScrollBar(challengeStartKey, itemX + itemW - 1, itemY, itemH);
      int cellH = SelectList.getLayout(challengeStartKey)[5]
          / SelectList.getCount(challengeStartKey) - 3;
      short contentH = SelectList.getLayout(challengeStartKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(itemX, itemY, itemW, itemH);
      for (int row = 0; row < SelectList.getCount(challengeStartKey); row++) {
        int itemTop = SelectList.getItemY(challengeStartKey, row);
        if (itemTop + cellH - contentH > 0
            && itemTop - contentH <= itemH) {
          boolean isHighlight = SelectList.getSelected(challengeStartKey) == row
              && hurdleSelect == 1;
          TipPanel.drawPanel(5, itemX, itemY + itemTop - contentH, itemW, cellH);
          short[] iconKeys = {3183, 3186, 3187, 3185, 3184};
          int iconSize = Background.getHeight(iconKeys[row % 5], 0);
          int textW = Background.getWidth(iconKeys[row % 5], 0);
          Background.draw(iconKeys[row % 5], itemX + 5,
              itemY + (cellH - iconSize) / 2 + itemTop - contentH, 0);
          int hurdleIdx = indexOfHurdle(hurdleKey);
          int[] levelRef = findHurdleLevel((long) hurdleCode);
          String label = new StringBuffer().append(row + 1)
              .append(". ").append(hurdleTexts[hurdleIdx][row]).toString();
          int textY = itemY + (cellH - Canvas2.getFontHeight()) / 2 + itemTop - contentH;
          Canvas2.drawString(label, itemX + 5 + textW + 5, textY, 0, 8321219);
          // Rows before the current guard index, the current row and later rows each get their own
          // tag; with index 2, rows 0 and 1 get the first tag and row 2 the second.
          if (row < levelRef[1]) {
            Canvas2.drawString("(\u5df2\u6d88\u706d)",
                itemX + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
          } else if (row == levelRef[1]) {
            Canvas2.drawString("(\u53ef\u6311\u6218)",
                itemX + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
          } else if (row > levelRef[1]) {
            Canvas2.drawString("(\u4e0d\u80fd\u6311\u6218)",
                itemX + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
          }
          if (isHighlight) {
            TipPanel.drawPanel(3, itemX - 2, itemY + itemTop
                - 3 - contentH, itemW + 4,
                cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
    TipPanel.drawButton(hurdleListRect[0], hurdleListRect[1], 8,
        hurdleListRect[2], 2547,
        hurdleSelect == 0);
  }

  /**
   * Builds the DIALOG_CITY screen for subMode: subMode 0 gets three buttons; subMode 1 goes by
   * playerRank to hurdle choice, the cooldown page, or a hurdle list request whose reply carries
   * on; subMode 2 sets up the guard list of the active hurdle.
   */
  private static void setupHurdleScreen() {
    if (subMode == 0) {
      dialogState = DIALOG_CITY;
      cityDialogVar = STEP_ONE;
      int y = TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - 3;
      cityButtonsA = new int[]{
          TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5, y,
          buttonWidth, buttonHeight};
      // cityButtonsC is centred in the gap between the wide left button and the right button: with
      // areaX 0, areaWidth 240 and widths 50 and 70 it starts at (70 + 120) / 2 = 95.
      cityButtonsC = new int[]{
          (TipPanel.areaX + wideButtonWidth + TipPanel.areaX + TipPanel.areaWidth
              - buttonWidth - wideButtonWidth) / 2,
          y, buttonWidth, buttonHeight};
      cityButtonsB = new int[]{
          TipPanel.areaX + 5, y, wideButtonWidth, buttonHeight};
      cityChoice = 0;
    } else {
      if (subMode == 1) {
        if (playerRank == 0) {
          chooseLevelStep = CHOOSE_1;
          setupChooseLevel();
        } else {
          if (playerRank == 1) {
            chooseLevelStep = CHOOSE_2;
            battleInfoBtnA = new int[]{
                TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
                TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
                buttonWidth,
                buttonHeight};
            battleInfoBtnB = new int[]{
                (TipPanel.areaX + wideButtonWidth + TipPanel.areaX
                    + TipPanel.areaWidth - buttonWidth - wideButtonWidth) / 2,
                TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
                wideButtonWidth,
                buttonHeight};
            battleInfoBtnD = new int[]{
                TipPanel.areaX + 5,
                TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
                wideButtonWidth,
                buttonHeight};
            battleInfoBtnC = new int[]{
                TipPanel.areaX + 5,
                TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - 5 - buttonHeight,
                wideButtonWidth,
                buttonHeight};
            // Focus starts on button C, the pay button.
            battleInfoSel = 3;
          } else if (playerRank == 2) {
            requestHurdleList();
            TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!");
          }
        }
      } else if (subMode == 2) {
        tabState = TAB_A;
        // Without hurdle data the count is reset so TAB_A keeps requesting it.
        if (hurdleTexts == null) {
          poBattleTotal = 0;
        }
        poBattleBounds = new int[]{
            TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
            TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
            buttonWidth,
            buttonHeight};
        listRowHeight = 3 * fontHeight;
        SelectList.reset(poBattleListKey);
        poBattleLayout = new short[]{
            (short) (TipPanel.areaX + 5),
            (short) (TipPanel.contentY + 5
                + listRowHeight + 5),
            (short) listWidth,
            (short) (listHeight - (listRowHeight
                + 5 + 5))};
        poBattleSel = 0;
      }
    }
  }

  /**
   * Builds the common list: cmd 0 lists record groups (hurdleTotal rows), cmd 1 lists the entries
   * of group commonCity and leaves room above for the group name. Focus starts on the list.
   */
  private static void setupCommonList(int cmd) {
    Background.getHeight(2933, 0);
    TipPanel.getBarHeight(9);
    TipPanel.getBarHeight(9);
    listWidth = TipPanel.areaWidth - 15;
    listHeight = TipPanel.contentHeight - 15 - buttonHeight;
    hurdleListRect = new int[]{
        TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        buttonWidth,
        buttonHeight};
    SelectList.reset(commonListKey);
    int rowHeight = 2 * fontHeight;
    if (rowHeight <= 50) {
      rowHeight = 50;
    }
    short[] areaRect;
    if (cmd == 1) {
      areaRect = new short[]{
          (short) (TipPanel.areaX + 5),
          (short) (TipPanel.contentY + 5 + fontHeight + 5),
          (short) listWidth,
          (short) (listHeight - (fontHeight + 5))};
    } else {
      areaRect = new short[]{
          (short) (TipPanel.areaX + 5),
          (short) (TipPanel.contentY + 5),
          (short) listWidth,
          (short) listHeight};
    }
    if (SelectList.setup(commonListKey, areaRect) == 0) {
      for (int i = 0; i < (cmd == 0
          ? hurdleTotal
          : killLevelNames[commonCity].length); i++) {
        SelectList.addRow(commonListKey, rowHeight);
      }
    }
    commonListMode = cmd;
    hurdleFlag = 0;
    commonLoadMode = cmd;
  }

  /**
   * Handles one frame of the common list and returns 0 when a row is confirmed, 1 when the return
   * button is, else -1. It copies the selection into commonIndex and commonCity, and into
   * commonCityIndex only while the group list is shown.
   */
  private static int updateCommonList() {
    boolean confirmed = false;
    int sel = TipPanel.getTouchState();
    int selected = SelectList.getSelected(commonListKey);
    commonIndex = selected;
    commonCity = selected;
    if (commonLoadMode == 0) {
      commonCityIndex = commonCity;
    }
    if (sel == 0) {
      if (InputState.isPointerIn(1, hurdleListRect[0], hurdleListRect[1],
          hurdleListRect[2], hurdleListRect[3])
          || InputState.isPressed(262144)) {
        hurdleFlag = 1;
        TipPanel.releasePointer();
        InputState.clear();
      } else if (hurdleFlag != 0) {
        if (InputState.isPressed(1)) {
          if (hurdleFlag == 0) {
            hurdleFlag = 1;
          } else if (hurdleFlag == 1) {
            hurdleFlag = 0;
          }
          InputState.clear();
        } else if (InputState.isPressed(2)) {
          if (hurdleFlag == 0) {
            hurdleFlag = 1;
          }
          InputState.clear();
        } else if (InputState.isPressed(65536)) {
          confirmed = true;
          InputState.clear();
        }
      }
      int movePos = SelectList.handleInput(commonListKey, 3);
      if (SelectList.getCount(commonListKey) != 0) {
        if (movePos == SelectList.getCount(commonListKey)) {
          int lastPos = SelectList.getCount(commonListKey) - 1;
          if (lastPos == SelectList.getCount(commonListKey)
              - 1) {
            hurdleFlag = 1;
          }
        } else if (movePos <= -100) {
          hurdleFlag = 0;
          if (commonLoadMode == 0) {
            commonCityIndex = commonCity;
          }
        } else if (movePos >= 10000) {
          hurdleFlag = 0;
          confirmed = true;
          InputState.clear();
          if (commonLoadMode == 0) {
            commonCityIndex = commonCity;
          }
        }
      }
    }
    if (confirmed || sel == 2) {
      if (hurdleFlag == 0) {
        return 0;
      }
      if (hurdleFlag == 1) {
        return 1;
      }
    }
    return -1;
  }

  /**
   * Draws group rows through drawRecordRow (mode 0) or entry rows with cycling icons and their
   * result text (mode 1), then the return button.
   */
  private static void drawCommonList() {
    short x = SelectList.getLayout(commonListKey)[0];
    short y = SelectList.getLayout(commonListKey)[1];
    short w = SelectList.getLayout(commonListKey)[2];
    short h = SelectList.getLayout(commonListKey)[3];
    if (commonListMode == 0) {
      drawFrame((short) 3224);
    } else if (commonListMode == 1) {
      drawFrame((short) 3223);
      Canvas2.drawString(new StringBuffer().append("\u3010")
          .append(killNames[commonCityIndex][0]).append("\u3011")
          .toString(), x, y - (fontHeight + 5), 0, 65331);
    }
    if (SelectList.getCount(commonListKey) <= 0) {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage("\u5217\u8868\u4e3a\u7a7a", x + 5, y + 10, 8321219, 0, 0);
    } else {
      int btnW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
      TipPanel.drawLabelButton(x,
          TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
              - buttonHeight / 2,
          10, btnW, "", false);
      SelectList.drawScrollBar(commonListKey, x + w, y, h);
      int cellH = SelectList.getLayout(commonListKey)[5]
          / SelectList.getCount(commonListKey) - 3;
      short contentH = SelectList.getLayout(commonListKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(x, y, w, h);
      for (int i = 0; i < SelectList.getCount(commonListKey); i++) {
        int itemTop = SelectList.getItemY(commonListKey, i);
        if (itemTop + cellH - contentH > 0
            && itemTop - contentH <= h) {
          boolean isHighlight = SelectList.getSelected(
              commonListKey) == i
              && hurdleFlag == 0;
          TipPanel.drawPanel(5, x, y + itemTop - contentH, w, cellH);
          if (commonListMode == 0) {
            drawRecordRow(i, x - 2, y + itemTop - contentH, cellH);
          } else {
            short[] iconKeys = {3183, 3186, 3187,
                3185, 3184};
            short iconKey = iconKeys[i % 5];
            int iconSize = Background.getHeight(iconKey, 0);
            int textW = Background.getWidth(iconKey, 0);
            Background.draw(iconKey, x - 2 + 5,
                y + (cellH - iconSize) / 2 + itemTop
                    - contentH,
                0);
            Canvas2.drawString(new StringBuffer().append(i + 1)
                .append(killLevelNames[commonCityIndex][i])
                .append("(")
                .append(killDmg[commonCityIndex][i])
                .append(")").toString(),
                x - 2 + 7 + textW + 5,
                y + (cellH - fontHeight) / 2
                    + itemTop - contentH,
                0, 8321219);
          }
          if (isHighlight) {
            TipPanel.drawPanel(3, x - 2,
                y + itemTop - 3 - contentH, w + 4,
                cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
    TipPanel.drawButton(hurdleListRect[0], hurdleListRect[1], 8, hurdleListRect[2],
        2547, hurdleFlag == 1);
  }

  /**
   * Draws one record group row. The icon comes from matching the group's first message against ten
   * strings built from the row number and the numbers 1 to 10: the last match wins and no match
   * keeps icon 0. The result label starts as one text and switches to the other if any of the
   * group's first killListLen results equals it.
   */
  private static void drawRecordRow(int i, int x, int y, int cellH) {
    short[] iconKeys = {3188, 3189, 3190, 3191, 3177,
        3178, 3179, 3180, 3181, 3182};
    String[] names = {"\u4e00", "\u4e8c", "\u4e09",
        "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b",
        "\u4e5d", "\u5341"};
    int[] idxMap = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
    int msgSuffix = 0;
    for (int i3 = 0; i3 < names.length; i3++) {
      if (killMsg[i][0].equals(
          new StringBuffer().append(i + 1)
              .append("\u6d88\u706d").append(idxMap[i3])
              .append("\u7ea7\u5173\u5361\u7684\u536b\u5175,\u80dc\u5229!").toString())) {
        msgSuffix = i3;
      }
    }
    String state = "\u80dc\u5229";
    for (int i3 = 0; i3 < killListLen; i3++) {
      if (killDmg[i][i3].equals("\u5931\u8d25")) {
        state = "\u5931\u8d25";
      }
    }
    int iconSize = Background.getHeight(iconKeys[msgSuffix], 0);
    int textW = Background.getWidth(iconKeys[msgSuffix], 0);
    Background.draw(iconKeys[msgSuffix], x + 5, y + (cellH
        - iconSize) / 2, 0);
    Canvas2.drawString(new StringBuffer().append(killNames[i][0])
        .append("(").append(state).append(")")
        .toString(),
        x + 7 + textW + 5, y + (cellH - fontHeight) / 2,
        0, 8321219);
  }

  /**
   * Adds one 50-pixel row per guard of the active hurdle, only on a call where setup returns 0 and
   * hurdle data is loaded.
   */
  private static void fillPoBattleList() {
    if (SelectList.setup(poBattleListKey, poBattleLayout) == 0 && hurdleTexts != null
        && indexOfHurdle(hurdleKey) >= 0) {
      for (int i = 0; i < hurdleTexts[indexOfHurdle(hurdleKey)].length; i++) {
        SelectList.addRow(poBattleListKey, 50);
      }
    }
  }

  /**
   * Draws the active hurdle header, its guards with state tags, and the return button; before data
   * arrives the empty list shows a loading text.
   */
  private static void drawPoBattleList() {
    boolean empty = hurdleTexts == null;
    drawFrame((short) 3206);
    short x = poBattleLayout[0];
    short y = poBattleLayout[1];
    short w = poBattleLayout[2];
    short h = poBattleLayout[3];
    TipPanel.drawPanel(5, x, TipPanel.contentY + 5, w, listRowHeight);
    if (attackMode == 0) {
      TipPanel.drawTextArea(new StringBuffer()
          .append("\u95ef\u5173\u7ea7\u522b: ").append(currentHurdleName)
          .append("\n\u6b63\u5728\u6311\u6218\u4e2d").toString(),
          x + 5, TipPanel.contentY + 5
              + (listRowHeight - 2 * fontHeight) / 2,
          x + 5, TipPanel.contentY + 5
              + (listRowHeight - 2 * fontHeight) / 2,
          w - 15, listRowHeight, 8321219, 0);
    } else if (attackMode == 1) {
      TipPanel.drawTextArea(new StringBuffer().append("\u95ef\u5173\u7ea7\u522b:\n")
          .append(currentHurdleName).append("\u9009\u62e9\u5b88\u536b\u5f00\u59cb\u6311\u6218")
          .toString(),
          x + 5, TipPanel.contentY + 5
              + (listRowHeight - 2 * fontHeight) / 2,
          x + 5, TipPanel.contentY + 5
              + (listRowHeight - 2 * fontHeight) / 2,
          w - 15, listRowHeight, 8321219, 0);
    }
    if (SelectList.getCount(poBattleListKey) <= 0) {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage(empty ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a",
          x + 5, y + 10, 8321219, 0, 0);
    } else {
      int btnW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
      TipPanel.drawLabelButton(x, TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
          - buttonHeight / 2, 10, btnW, "", false);
      SelectList.drawScrollBar(poBattleListKey, x + w, y, h);
      int cellH = SelectList.getLayout(poBattleListKey)[5]
          / SelectList.getCount(poBattleListKey) - 3;
      short contentH = SelectList.getLayout(poBattleListKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(x, y, w, h);
      for (int i = 0; i < SelectList.getCount(poBattleListKey); i++) {
        int itemY = SelectList.getItemY(poBattleListKey, i);
        if (itemY + cellH - contentH > 0 && itemY - contentH <= h) {
          boolean isHighlight = SelectList.getSelected(
              poBattleListKey) == i
              && poBattleSel == 0;
          TipPanel.drawPanel(5, x, y + itemY - contentH, w, cellH);
          short[] iconKeys = {3183, 3186, 3187, 3185,
              3184};
          int iconSize = Background.getHeight(iconKeys[i % 5], 0);
          int textW = Background.getWidth(iconKeys[i % 5], 0);
          Background.draw(iconKeys[i % 5],
              x + 5, y + (cellH - iconSize)
                  / 2 + itemY - contentH,
              0);
          int hurdleIdx = indexOfHurdle(hurdleKey);
          int[] levelRef = findHurdleLevel((long) hurdleCode);
          String label = new StringBuffer().append(i + 1)
              .append(". ").append(hurdleTexts[hurdleIdx][i]).toString();
          int textY = y + (cellH - Canvas2.getFontHeight()) / 2 + itemY - contentH;
          Canvas2.drawString(label, x + 5 + textW + 5, textY, 0, 8321219);
          if (i < levelRef[1]) {
            Canvas2.drawString("(\u5df2\u6d88\u706d)",
                x + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 8321219);
          } else if (i == levelRef[1]) {
            // While the mode is 3 the current guard gets a tag of its own rather than the one the
            // other guard lists use.
            if (NO_VALUE == 3) {
              Canvas2.drawString("(\u6b63\u5728\u6311\u6218)",
                  x + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
            } else {
              Canvas2.drawString("(\u53ef\u6311\u6218)",
                  x + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
            }
          } else if (i > levelRef[1]) {
            Canvas2.drawString("(\u4e0d\u80fd\u6311\u6218)",
                x + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
          }
          if (isHighlight) {
            TipPanel.drawPanel(3, x - 2, y + itemY - 3 - contentH,
                w + 4, cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
    TipPanel.drawButton(poBattleBounds[0], poBattleBounds[1], 8,
        poBattleBounds[2], 2547,
        poBattleSel == 1);
  }

  /**
   * Builds the troop list of the requested guard: button C sits at the right end of the header
   * row, rows are three font heights, and focus starts on button B.
   */
  private static void setupKillList() {
    listRowHeight = fontHeight + 5;
    killBtnRectA = new int[]{
        TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        buttonWidth, buttonHeight};
    killBtnRectB = new int[]{
        TipPanel.areaX + 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        buttonWidth, buttonHeight};
    killBtnRectC = new int[]{
        TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 10,
        TipPanel.contentY + (5 + listRowHeight - buttonHeight) / 2,
        buttonWidth, buttonHeight};
    SelectList.reset(killListKey);
    int rowHeight = 3 * fontHeight;
    short[] layout = {
        (short) (TipPanel.areaX + 5),
        (short) (TipPanel.contentY + 5 + listRowHeight
            + fontHeight),
        (short) listWidth,
        (short) (listHeight
            - (listRowHeight + 5 + fontHeight + 5))};
    if (SelectList.setup(killListKey, layout) == 0) {
      for (int i = 0; i < killCount; i++) {
        SelectList.addRow(killListKey, rowHeight);
      }
    }
    killMode = 1;
  }

  /**
   * Handles one frame of the troop list and returns killMode (0 to 3) on confirm, else -1.
   */
  private static int updateKillList() {
    boolean inputUsed = false;
    int sel = TipPanel.getTouchState();
    SelectList.getSelected(killListKey);
    if (sel == 0) {
      if (InputState.isPointerIn(1, killBtnRectA[0], killBtnRectA[1],
          killBtnRectA[2], killBtnRectA[3])
          || InputState.isPressed(262144)) {
        killMode = 0;
        TipPanel.releasePointer();
        InputState.clear();
      } else if (InputState.isPointerIn(1, killBtnRectB[0], killBtnRectB[1],
          killBtnRectB[2], killBtnRectB[3])
          || InputState.isPressed(131072)) {
        killMode = 1;
        TipPanel.releasePointer();
        InputState.clear();
      } else if (InputState.isPointerIn(1, killBtnRectC[0], killBtnRectC[1],
          killBtnRectC[2], killBtnRectC[3])) {
        killMode = 3;
        TipPanel.releasePointer();
        InputState.clear();
      } else if (killMode != 2) {
        // Keys are read only off the list: key 1 from button B jumps onto the list, otherwise
        // steps up to 3; key 2 from C goes onto the list, otherwise steps down to 0.
        if (InputState.isPressed(1)) {
          if (killMode == 1) {
            killMode = 2;
          } else if (killMode != 3) {
            killMode += 1;
          }
          InputState.clear();
        } else if (InputState.isPressed(2)) {
          if (killMode == 3) {
            killMode = 2;
          } else if (killMode != 0) {
            killMode -= 1;
          }
          InputState.clear();
        } else if (InputState.isPressed(65536)) {
          inputUsed = true;
          InputState.clear();
        }
      }
      int navDelta = SelectList.handleInput(killListKey, 3);
      if (SelectList.getCount(killListKey) != 0) {
        if (navDelta == SelectList.getCount(killListKey)) {
          int lastPos = SelectList.getCount(killListKey)
              - 1;
          if (lastPos == SelectList.getCount(killListKey)
              - 1) {
            killMode = 1;
          }
        } else if (navDelta <= -100) {
          killMode = 2;
        } else if (navDelta >= 10000) {
          killMode = 2;
          inputUsed = true;
          InputState.clear();
        }
      }
    }
    if (inputUsed || sel == 2) {
      if (killMode == 0) {
        return 0;
      }
      if (killMode == 1) {
        return 1;
      }
      if (killMode == 2) {
        return 2;
      }
      if (killMode == 3) {
        return 3;
      }
    }
    return -1;
  }

  private static void drawKillList() {
    drawFrame((short) 3220);
    short x = SelectList.getLayout(killListKey)[0];
    short y = SelectList.getLayout(killListKey)[1];
    short w = SelectList.getLayout(killListKey)[2];
    short h = SelectList.getLayout(killListKey)[3];
    // fiefName stays null until loadChallengeData has run, so before that an empty list shows the
    // loading text.
    boolean empty = fiefName == null;
    TipPanel.drawPanel(5, x, TipPanel.contentY + 5, w + 5, listRowHeight);
    TipPanel.drawTextArea(new StringBuffer().append(hurdleNames[curCityIndex])
        .append(hurdleTexts[curCityIndex][pointIndex])
        .toString(),
        x + 5, TipPanel.contentY + 5
            + (listRowHeight - fontHeight) / 2,
        x + 5, TipPanel.contentY + 5
            + (listRowHeight - fontHeight) / 2,
        w - buttonWidth - 5, listRowHeight,
        16777215, 0);
    int itemW = Background.getHeight(3488, 0);
    Background.draw(3488, x, TipPanel.contentY + 5
        + listRowHeight + ((y
            - (TipPanel.contentY + 5 + listRowHeight))
            - itemW)
            / 2,
        0);
    if (SelectList.getCount(killListKey) <= 0) {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage(empty ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a",
          x + 5, y + 10, 8321219, 0, 0);
    } else {
      int btnW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
      TipPanel.drawLabelButton(x, TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
          - buttonHeight / 2, 10, btnW, "", false);
      SelectList.drawScrollBar(killListKey, x + w, y, h);
      int cellH = SelectList.getLayout(killListKey)[5]
          / SelectList.getCount(killListKey) - 3;
      short contentH = SelectList.getLayout(killListKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(x, y, w, h);
      for (int i = 0; i < SelectList.getCount(killListKey); i++) {
        int itemTop = SelectList.getItemY(killListKey, i);
        if (itemTop + cellH - contentH > 0 && itemTop - contentH <= h) {
          boolean isHighlight = SelectList.getSelected(killListKey) == i
              && killMode == 2;
          TipPanel.drawPanel(5, x, y + itemTop - contentH, w, cellH);
          short iconKey = TipPanel.getIconId(indIds[i], 0);
          int iconSize = Background.getHeight(iconKey, 0);
          int textW = Background.getWidth(iconKey, 0);
          Background.draw(iconKey,
              x + 5, y + (cellH - iconSize)
                  / 2 + itemTop - contentH,
              0);
          Canvas2.drawString(new StringBuffer().append(i + 1)
              .append(". ")
              .append(indNames[i])
              .append("(")
              .append(indLevels[i])
              .append(" \u7ea7)")
              .toString(),
              x + 5 + textW + 5,
              y + (cellH - 2 * fontHeight)
                  / 2 + itemTop - contentH,
              0, 8321219);
          Canvas2.drawString(new StringBuffer().append("\u5175\u529b:")
              .append(indNames2[i])
              .append(indCounts[i])
              .toString(),
              x + 5 + textW + 5,
              y + (cellH - 2 * fontHeight)
                  / 2 + itemTop - contentH
                  + fontHeight,
              0, 16777215);
          if (isHighlight) {
            TipPanel.drawPanel(3, x - 2,
                y + itemTop - 3 - contentH, w + 4,
                cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
    TipPanel.drawButton(killBtnRectA[0], killBtnRectA[1], 8, killBtnRectA[2],
        2547, killMode == 0);
    TipPanel.drawButton(killBtnRectB[0], killBtnRectB[1], 8, killBtnRectB[2],
        3204, killMode == 1);
  }

  /**
   * Builds the hurdle choice layout and buttons; its rows are added later by updateChooseLevel
   * once the list is loaded. The middle button overwrites cityButtonsC, which subMode 0 also uses.
   */
  private static void setupChooseLevel() {
    if (hurdleNames == null) {
      chooseLevelCountCache = 0;
    }
    chooseLevelRowH = fontHeight + 5;
    chooseLevelLayout = new short[]{
        (short) (TipPanel.areaX + 5),
        (short) (TipPanel.contentY + 5 + chooseLevelRowH + 5 + fontHeight),
        (short) listWidth,
        (short) (listHeight - (chooseLevelRowH + 5 + fontHeight + 5))};
    chooseLevelButtonsA = new int[]{
        TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        buttonWidth, buttonHeight};
    // The middle button is 1.5 widths wide and centred in the gap: with areaX 0, areaWidth 240 and
    // width 50 it is 75 wide and starts at (75 + 115) / 2 = 95.
    cityButtonsC = new int[]{
        (TipPanel.areaX + 3 * buttonWidth / 2 + TipPanel.areaX + TipPanel.areaWidth
            - buttonWidth - 3 * buttonWidth / 2) / 2,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        3 * buttonWidth / 2, buttonHeight};
    chooseLevelButtonsB = new int[]{
        TipPanel.areaX + 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        3 * buttonWidth / 2, buttonHeight};
    SelectList.reset(chooseLevelListKey);
    chooseSel = 0;
    SelectList.setSelected(chooseLevelListKey, 0);
  }

  /**
   * Handles one frame of hurdle choice and returns chooseSel (0 to 3) on confirm, else -1. With no
   * challenge done today and rank other than 1 there are two buttons, A (2) and B (1); otherwise A
   * (3), the middle button (2) and B (1).
   */
  private static int updateChooseLevel() {
    // While no hurdle list is loaded, the request is sent again on each call; once loaded,
    // chooseCount rows are set up.
    if (hurdleNames == null && chooseLevelCountCache == 0) {
      requestHurdleList();
    } else {
      chooseLevelCountCache = chooseCount;
      chooseLevelRowH = fontHeight + 5;
      int rowHeight = 2 * fontHeight;
      if (rowHeight < 50) {
        rowHeight = 50;
      }
      short[] areaRect = {
          (short) (TipPanel.areaX + 5),
          (short) (TipPanel.contentY + 5
              + chooseLevelRowH + 5 + fontHeight),
          (short) listWidth,
          (short) (listHeight - (chooseLevelRowH + 5
              + fontHeight + 5))};
      if (SelectList.setup(chooseLevelListKey, areaRect) == 0) {
        for (int i = 0; i < chooseCount; i++) {
          SelectList.addRow(chooseLevelListKey, rowHeight);
        }
      }
    }
    boolean inputUsed = false;
    int sel = TipPanel.getTouchState();
    curCityIndex = SelectList.getSelected(chooseLevelListKey);
    if (sel == 0) {
      if (InputState.isPointerIn(1, chooseLevelButtonsA[0],
          chooseLevelButtonsA[1],
          chooseLevelButtonsA[2], chooseLevelButtonsA[3])
          || InputState.isPressed(262144)) {
        if (playerRank != 1 && dailyDone <= 0) {
          if (playerRank == 0 || playerRank == 2) {
            chooseSel = 2;
          }
        } else {
          chooseSel = 3;
        }
        TipPanel.releasePointer();
        InputState.clear();
      } else if (InputState.isPointerIn(1, cityButtonsC[0],
          cityButtonsC[1],
          cityButtonsC[2], cityButtonsC[3])) {
        if (playerRank == 1 || dailyDone > 0) {
          chooseSel = 2;
          TipPanel.releasePointer();
        }
        InputState.clear();
      } else if (InputState.isPointerIn(1, chooseLevelButtonsB[0],
          chooseLevelButtonsB[1],
          chooseLevelButtonsB[2], chooseLevelButtonsB[3])
          || InputState.isPressed(131072)) {
        chooseSel = 1;
        TipPanel.releasePointer();
        InputState.clear();
      } else {
        if (chooseSel != 0) {
          if (InputState.isPressed(1)) {
            if (chooseSel == 1) {
              chooseSel = 0;
            } else {
              chooseSel -= 1;
            }
            InputState.clear();
          } else if (InputState.isPressed(2)) {
            if (playerRank != 1 && dailyDone <= 0) {
              if ((playerRank == 0 || playerRank == 2) && chooseSel != 2) {
                chooseSel += 1;
              }
            } else if (chooseSel != 3) {
              chooseSel += 1;
            }
            InputState.clear();
          } else if (InputState.isPressed(65536)) {
            inputUsed = true;
            InputState.clear();
          }
        }
      }
      int navDelta = SelectList.handleInput(chooseLevelListKey, 3);
      if (SelectList.getCount(chooseLevelListKey) != 0) {
        if (navDelta == SelectList.getCount(chooseLevelListKey)) {
          int lastPos = SelectList.getCount(chooseLevelListKey)
              - 1;
          if (lastPos == SelectList.getCount(chooseLevelListKey)
              - 1) {
            chooseSel = 1;
          }
        } else if (navDelta <= -100) {
          chooseSel = 0;
        } else if (navDelta >= 10000) {
          chooseSel = 0;
          inputUsed = true;
          InputState.clear();
        }
      }
    }
    // chooseLevelEmpty is set by drawChooseLevel on the previous paint.
    if (chooseLevelEmpty)
      TipPanel.animateLoading();
    if (inputUsed || sel == 2) {
      if (chooseSel == 0) {
        return 0;
      }
      if (chooseSel == 1) {
        return 1;
      }
      if (chooseSel == 2) {
        return 2;
      }
      if (chooseSel == 3) {
        return 3;
      }
    }
    return -1;
  }

  /**
   * Draws the daily header, the hurdle rows with icons cycling over ten, and the buttons of
   * whichever layout applies.
   */
  private static void drawChooseLevel() {
    drawFrame((short) 3194);
    boolean empty = hurdleNames == null;
    chooseLevelEmpty = empty;
    short x = chooseLevelLayout[0];
    short y = chooseLevelLayout[1];
    short w = chooseLevelLayout[2];
    short h = chooseLevelLayout[3];
    TipPanel.drawPanel(5, x, TipPanel.contentY + 5, w + 5, chooseLevelRowH + 5);
    // The header shows a fixed text when no challenge is done today (rank 0 or 2), else the
    // challenges left.
    if (playerRank != 1 && dailyDone <= 0) {
      if (playerRank == 0 || playerRank == 2) {
        Canvas2.drawString("\u60a8\u4eca\u65e5\u8fd8\u672a\u5f00\u59cb\u95ef\u5173", x + 5, TipPanel.contentY + 5
            + (chooseLevelRowH - fontHeight) / 2, 0, 16777215);
      }
    } else {
      Canvas2.drawString(new StringBuffer().append("\u4eca\u65e5\u5269\u4f59\u95ef\u5173\u6b21\u6570: ")
          .append(dailyRemaining).toString(),
          x + 5, TipPanel.contentY + 5
              + (chooseLevelRowH - fontHeight) / 2,
          0, 16777215);
    }
    int iconSize = Background.getHeight(3198, 0);
    Background.draw(3198, x,
        TipPanel.contentY + 5 + chooseLevelRowH
            + ((y - (TipPanel.contentY + 5 + chooseLevelRowH))
                - iconSize)
                / 2,
        0);
    if (SelectList.getCount(chooseLevelListKey) > 0 && !empty) {
      int btnW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
      TipPanel.drawLabelButton(x, TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
          - buttonHeight / 2, 10, btnW, "", false);
      SelectList.drawScrollBar(chooseLevelListKey, x + w, y, h);
      int cellH = SelectList.getLayout(chooseLevelListKey)[5]
          / SelectList.getCount(chooseLevelListKey) - 3;
      short contentH = SelectList.getLayout(chooseLevelListKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(x, y, w, h);
      for (int i = 0; i < SelectList.getCount(chooseLevelListKey); i++) {
        int itemY = SelectList.getItemY(chooseLevelListKey, i);
        if (itemY + cellH - contentH > 0 && itemY - contentH <= h) {
          boolean isHighlight = SelectList.getSelected(
              chooseLevelListKey) == i
              && chooseSel == 0;
          TipPanel.drawPanel(5, x, y + itemY - contentH, w, cellH);
          short[] iconKeys = {3188, 3189, 3190, 3191,
              3177, 3178, 3179,
              3180, 3181, 3182};
          int rowIconSize = Background.getHeight(iconKeys[i % 10], 0);
          int textW = Background.getWidth(iconKeys[i % 10], 0);
          Background.draw(iconKeys[i % 10],
              x + 5, y + (cellH - rowIconSize)
                  / 2 + itemY - contentH,
              0);
          Canvas2.drawString(hurdleNames[i], x + 5 + textW + 5,
              y + (cellH - Canvas2.getFontHeight()) / 2
                  + itemY - contentH,
              0, 8321219);
          if (isHighlight) {
            TipPanel.drawPanel(3, x - 2,
                y + itemY - 3 - contentH, w + 4,
                cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    } else {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage(empty ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a",
          x + 5, y + 10, 8321219, 0, 0);
    }
    if (playerRank != 1 && dailyDone <= 0) {
      if (playerRank == 0 || playerRank == 2) {
        TipPanel.drawButton(chooseLevelButtonsA[0],
            chooseLevelButtonsA[1], 8,
            chooseLevelButtonsA[2], 2547,
            chooseSel == 2);
        TipPanel.drawButton(chooseLevelButtonsB[0],
            chooseLevelButtonsB[1], 8,
            chooseLevelButtonsB[2], 3192,
            chooseSel == 1);
      }
      return;
    }
    TipPanel.drawButton(chooseLevelButtonsA[0],
        chooseLevelButtonsA[1], 8,
        chooseLevelButtonsA[2], 2547,
        chooseSel == 3);
    TipPanel.drawButton(cityButtonsC[0],
        cityButtonsC[1], 8,
        cityButtonsC[2], 3214,
        chooseSel == 2);
    TipPanel.drawButton(chooseLevelButtonsB[0],
        chooseLevelButtonsB[1], 8,
        chooseLevelButtonsB[2], 3192,
        chooseSel == 1);
  }

  /**
   * Builds the guard list of the hurdle at curCityIndex with one row per challenge id; its height
   * leaves room for the note panel below. Focus starts on the list.
   */
  private static void setupChoosePoint() {
    pointButtonsA = new int[]{
        TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        buttonWidth, buttonHeight};
    pointButtonsB = new int[]{
        TipPanel.areaX + 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        3 * buttonWidth / 2,
        buttonHeight};
    listRowHeight = fontHeight + 5;
    pointRowsHeight = 2 * fontHeight;
    SelectList.reset(choosePointListKey);
    int rowHeight = 2 * fontHeight;
    if (rowHeight < 50) {
      rowHeight = 50;
    }
    short[] areaRect = {
        (short) (TipPanel.areaX + 5),
        (short) (TipPanel.contentY + 5 + listRowHeight + 5),
        (short) listWidth,
        (short) (listHeight
            - (listRowHeight + 5 + fontHeight + 5)
            - pointRowsHeight)};
    if (SelectList.setup(choosePointListKey, areaRect) == 0) {
      for (int i = 0; i < hurdleChallengeIds[curCityIndex].length; i++) {
        SelectList.addRow(choosePointListKey, rowHeight);
      }
    }
    pointSel = 0;
  }

  private static void drawChoosePoint() {
    drawFrame((short) 3206);
    short[] layout = SelectList.getLayout(choosePointListKey);
    // A missing layout falls back to zeros so the rest of the screen can still be drawn.
    if (layout == null) {
      layout = new short[]{0, 0, 0, 0, 0, 0};
    }
    short x = layout[0];
    short y = layout[1];
    short w = layout[2];
    short h = layout[3];
    TipPanel.drawPanel(5, x, TipPanel.contentY + 5, w + 5, listRowHeight);
    Canvas2.drawString(new StringBuffer().append("\u5173\u5361\u7ea7\u522b: ")
        .append(hurdleNames[curCityIndex]).toString(),
        x + 5, TipPanel.contentY + 5
            + (listRowHeight - fontHeight) / 2,
        0, 16777215);
    // The note panel fills the space between the list bottom and the buttons.
    TipPanel.drawPanel(5, x, y + h + 5, w + 5,
        pointButtonsA[1] - (y + h + 5) - 5);
    TipPanel.drawTextArea(pointNote,
        x + 5, y + h + 5,
        x + 5, y + h + 5,
        w, pointButtonsA[1] - (y + h + 5) - 5,
        8321219, 0);
    if (SelectList.getCount(choosePointListKey) <= 0) {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage("\u5217\u8868\u4e3a\u7a7a", x + 5, y + 10, 8321219, 0, 0);
    } else {
      SelectList.drawScrollBar(choosePointListKey, x + w, y, h);
      int cellH = SelectList.getLayout(choosePointListKey)[5]
          / SelectList.getCount(choosePointListKey) - 3;
      short contentH = SelectList.getLayout(choosePointListKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(x, y, w, h);
      for (int i = 0; i < SelectList.getCount(choosePointListKey); i++) {
        int itemY = SelectList.getItemY(choosePointListKey, i);
        if (itemY + cellH - contentH > 0 && itemY - contentH <= h) {
          boolean isHighlight = SelectList.getSelected(
              choosePointListKey) == i
              && pointSel == 0;
          TipPanel.drawPanel(5, x, y + itemY - contentH, w, cellH);
          short[] iconKeys = {3183, 3186, 3187, 3185,
              3184};
          int iconSize = Background.getHeight(iconKeys[i % 5], 0);
          int textW = Background.getWidth(iconKeys[i % 5], 0);
          Background.draw(iconKeys[i % 5],
              x + 5, y + (cellH - iconSize)
                  / 2 + itemY - contentH,
              0);
          String label = new StringBuffer().append(i + 1)
              .append(". ").append(hurdleTexts[curCityIndex][i]).toString();
          int textY = y + (cellH - Canvas2.getFontHeight()) / 2 + itemY - contentH;
          Canvas2.drawString(label, x + 5 + textW + 5, textY, 0, 8321219);
          int[] levelRef = findHurdleLevel((long) hurdleCode);
          if (i < levelRef[1]) {
            Canvas2.drawString("(\u5df2\u6d88\u706d)",
                x + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 8321219);
          } else if (i == levelRef[1]) {
            Canvas2.drawString("(\u53ef\u6311\u6218)",
                x + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
          } else if (i > levelRef[1]) {
            Canvas2.drawString("(\u4e0d\u80fd\u6311\u6218)",
                x + 5 + textW + 5 + Canvas2.stringWidth(label), textY, 0, 16777215);
          }
          if (isHighlight) {
            TipPanel.drawPanel(3, x - 2,
                y + itemY - 3 - contentH, w + 4,
                cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
    if (subIndex == 0) {
      TipPanel.drawButton(pointButtonsA[0],
          pointButtonsA[1], 8,
          pointButtonsA[2], 2547,
          pointSel == 2);
      TipPanel.drawButton(pointButtonsB[0],
          pointButtonsB[1], 8,
          pointButtonsB[2], 3211,
          pointSel == 1);
      return;
    }
    TipPanel.drawButton(pointButtonsA[0],
        pointButtonsA[1], 8,
        pointButtonsA[2], 2547,
        pointSel == 1);
  }

  /**
   * Builds the battle info of entry commonIndex in group commonCityIndex: a header sized to its
   * text, a two-button bar and one 60-pixel row per detail line. Focus starts on the list.
   */
  private static void setupBattleInfo() {
    String[] btnKeys = {"battleInfo_return", "battleInfo_deranation"};
    listWidth = TipPanel.areaWidth - 15;
    listHeight = TipPanel.contentHeight - 15 - buttonHeight;
    UiLayout.create(battleInfoListKey, true);
    UiLayout.create(btnKeys[1], 8, 2857, 2857, "", 2 * buttonWidth);
    UiLayout.create(btnKeys[0], 8, 2547, 2547, "", buttonWidth);
    if (UiLayout.getPlacedCount(battleInfoListKey) == 0) {
      UiLayout.placeButton(battleInfoListKey, btnKeys[1],
          TipPanel.areaX + 5, TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight);
      UiLayout.placeButton(battleInfoListKey, btnKeys[0],
          TipPanel.areaX + TipPanel.areaWidth - 5 - buttonWidth,
          TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight);
    }
    SelectList.reset(battleInfoListKey);
    // The header height is the measured height of the group's first message and the entry's state,
    // at least 60, plus 5.
    int rowHeight = TipPanel.measureTextHeight(new StringBuffer()
        .append(killMsg[commonCityIndex][0])
        .append("\n").append(killStates[commonCityIndex][commonIndex])
        .toString(), listWidth);
    if (rowHeight < 60) {
      rowHeight = 60;
    }
    listRowHeight = rowHeight + 5;
    battleInfoTextHeight = rowHeight;
    short[] layout = {
        (short) (TipPanel.areaX + 5),
        (short) (TipPanel.contentY + 5 + listRowHeight + fontHeight),
        (short) listWidth,
        (short) (listHeight - listRowHeight - fontHeight - 5)};
    if (SelectList.setup(battleInfoListKey, layout) == 0) {
      for (int i = 0; i < killDetails[commonCityIndex][commonIndex].length; i++) {
        SelectList.addRow(battleInfoListKey, 60);
      }
    }
    battleInfoMode = 0;
  }

  /**
   * Handles one frame of battle info. Returns 1 or 0 when the bar button at that focus index is
   * confirmed, -1 otherwise, including when a list row is confirmed.
   */
  private static int updateBattleInfo() {
    String listKey = battleInfoListKey;
    boolean inputUsed = false;
    int sel = TipPanel.getTouchState();
    SelectList.getSelected(listKey);
    // Bar focus is read before input so the result follows the button focused at frame start.
    byte listState = UiLayout.getFocus(listKey);
    if (sel == 0) {
      if (battleInfoMode == 1 && UiLayout.getFocus(listKey) == 0 && InputState.isPressed(1)) {
        battleInfoMode = 0;
        InputState.clear();
      }
      // Key 262144 focuses the last button without switching battleInfoMode; key 131072 focuses
      // the first button and switches to the bar.
      if (InputState.isPressed(262144)) {
        UiLayout.setFocus(battleInfoListKey,
            UiLayout.getButtonCount(listKey) - 1);
        TipPanel.releasePointer();
        InputState.clear();
      }
      if (InputState.isPressed(131072)) {
        UiLayout.setFocus(battleInfoListKey, 0);
        battleInfoMode = 1;
        TipPanel.releasePointer();
        InputState.clear();
      }
      String uiCmd = UiLayout.handleInput(listKey,
          battleInfoMode == 1 ? 3 : 2);
      if (uiCmd.endsWith("2")) {
        inputUsed = true;
        InputState.clear();
      } else if (uiCmd.endsWith("1")) {
        battleInfoMode = 1;
        InputState.clear();
        return -1;
      }
      if (SelectList.getCount(listKey) <= 0 && battleInfoMode == 0) {
        battleInfoMode = 1;
      } else {
        int movePos = SelectList.handleInput(listKey,
            battleInfoMode == 0 ? 3 : 2);
        if (movePos == SelectList.getCount(listKey) && battleInfoMode == 0) {
          battleInfoMode = 1;
          InputState.clear();
        } else if (movePos <= -100) {
          battleInfoMode = 0;
        } else if (movePos >= 10000) {
          battleInfoMode = 0;
          inputUsed = true;
        }
      }
    }
    if ((sel == 2 || inputUsed) && battleInfoMode != 0 && battleInfoMode == 1) {
      if (listState == 1) {
        return 1;
      }
      if (listState == 0) {
        return 0;
      }
    }
    return -1;
  }

  /**
   * Draws the header text, a caption, and each detail line clipped to the list.
   */
  private static void drawBattleInfo() {
    drawFrame((short) 3222);
    UiLayout.draw(battleInfoListKey, battleInfoMode == 1, false);
    short x = SelectList.getLayout(battleInfoListKey)[0];
    short y = SelectList.getLayout(battleInfoListKey)[1];
    short w = SelectList.getLayout(battleInfoListKey)[2];
    short h = SelectList.getLayout(battleInfoListKey)[3];
    String infoTitle = new StringBuffer()
        .append(killMsg[commonCityIndex][0])
        .append("\n")
        .append(killStates[commonCityIndex][commonIndex]).toString();
    TipPanel.drawPanel(5, x, TipPanel.contentY + 2, w + 5, listRowHeight + 2);
    TipPanel.drawTextArea(infoTitle, x + 5, TipPanel.contentY + 5
        + (listRowHeight - battleInfoTextHeight) / 2,
        x + 5,
        TipPanel.contentY + 5
            + (listRowHeight - battleInfoTextHeight) / 2,
        w, listRowHeight, 8321219, 0);
    Canvas2.drawString("\u3010\u5c06\u9886\u4fe1\u606f\u3011", x,
        TipPanel.contentY + 5 + listRowHeight, 0, 10092339);
    if (SelectList.getCount(battleInfoListKey) <= 0) {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage("\u5217\u8868\u4e3a\u7a7a", x + 5, y + 10, 8321219, 0, 0);
      return;
    }
    int btnW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
    TipPanel.drawLabelButton(x, TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
        - buttonHeight / 2, 10, btnW, "", false);
    SelectList.drawScrollBar(battleInfoListKey, x + w, y, h);
    int cellH = SelectList.getLayout(battleInfoListKey)[5]
        / SelectList.getCount(battleInfoListKey) - 3;
    short contentH = SelectList.getLayout(battleInfoListKey)[4];
    int[] oldClip = Canvas2.getClip();
    Canvas2.setClip(x, y, w, h);
    for (int i = 0; i < SelectList.getCount(battleInfoListKey); i++) {
      int itemY = SelectList.getItemY(battleInfoListKey, i);
      if (itemY + cellH - contentH > 0 && itemY - contentH <= h) {
        boolean isHighlight = SelectList.getSelected(
            battleInfoListKey) == i
            && battleInfoMode == 0;
        TipPanel.drawPanel(5, x, y + itemY - contentH, w, cellH);
        // the visible part of the row is clipped to the list area
        int displayY = y + itemY - contentH;
        // A row starting 10 pixels above the list top is drawn from the top; one running 10 pixels
        // past the bottom loses those 10 pixels of height.
        if (displayY < y) {
          displayY = y;
        }
        int displayH = cellH;
        if (displayY + displayH > y + h) {
          displayH = y + h - displayY;
        }
        String detail = new StringBuffer()
            .append(killDetails[commonCityIndex][commonIndex][i])
            .append("").toString();
        TipPanel.drawTextArea(detail,
            x + 5 + 5, y + itemY - contentH
                + (cellH - 2 * fontHeight) / 2,
            x + 5 + 5, displayY, w, displayH,
            8321219, 0);
        if (isHighlight) {
          TipPanel.drawPanel(3, x - 2,
              y + itemY - 3 - contentH, w + 4,
              cellH + 6);
        }
      }
    }
    Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
  }

  /**
   * Called on every frame of the city list; rows, three font heights each, are added only on a
   * call where setup returns 0.
   */
  private static void fillIndianaList() {
    short[] layout = {
        (short) (TipPanel.areaX + 5),
        (short) (TipPanel.contentY + 5),
        (short) listWidth,
        (short) listHeight};
    int rowHeight = 3 * fontHeight;
    if (SelectList.setup(indianaListKey, layout) == 0) {
      for (int i = 0; i < indCount; i++) {
        SelectList.addRow(indianaListKey, rowHeight);
      }
    }
  }

  /**
   * Draws each city with an icon, name, level range and a state label with its time, then the
   * three buttons.
   */
  private static void drawIndianaList() {
    boolean empty = grabNames == null;
    drawFrame((short) 3195);
    short x = indLayout[0];
    short y = indLayout[1];
    short w = indLayout[2];
    short h = indLayout[3];
    if (SelectList.getCount(indianaListKey) > 0 && !empty) {
      int btnW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
      TipPanel.drawLabelButton(x, TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
          - buttonHeight / 2, 10, btnW, "", false);
      SelectList.drawScrollBar(indianaListKey, x + w, y, h);
      int cellH = SelectList.getLayout(indianaListKey)[5]
          / SelectList.getCount(indianaListKey) - 3;
      short contentH = SelectList.getLayout(indianaListKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(x, y, w, h);
      for (int i = 0; i < SelectList.getCount(indianaListKey); i++) {
        int itemY = SelectList.getItemY(indianaListKey, i);
        if (itemY + cellH - contentH > 0 && itemY - contentH <= h) {
          boolean isHighlight = SelectList.getSelected(
              indianaListKey) == i && indSel == 0;
          TipPanel.drawPanel(5, x, y + itemY - contentH, w, cellH);
          String[] actionLabels = {"", "\u5f00\u59cb", "\u6d3e\u5175", "\u6218\u6597",
              "\u7ed3\u675f"};
          int iconKey;
          // Rows 0 to 4 have their own icons; later rows reuse the row 0 icon.
          if (i != 0) {
            if (i == 1) {
              iconKey = 3157;
            } else if (i == 2) {
              iconKey = 3154;
            } else if (i == 3) {
              iconKey = 3155;
            } else if (i == 4) {
              iconKey = 3156;
            } else {
              iconKey = 3153;
            }
          } else {
            iconKey = 3153;
          }
          int iconSize = Background.getHeight(iconKey, 0);
          int textW = Background.getWidth(iconKey, 0);
          Background.draw(iconKey, x - 2 + 5,
              y + (cellH - iconSize) / 2 + itemY
                  - contentH,
              0);
          Canvas2.drawString(grabNames[i],
              x - 2 + textW + 5 + 5,
              y + (cellH - 3 * Canvas2.getFontHeight()) / 2 + itemY
                  - contentH,
              0, 3381657);
          Canvas2.drawString(new StringBuffer()
              .append("\u8fdb\u573a\u7ea7\u522b: ")
              .append(grabLevelRange[i][0])
              .append("-")
              .append(grabLevelRange[i][1])
              .append("\u7ea7")
              .toString(),
              x - 2 + textW + 5 + 5,
              y + (cellH - 3 * Canvas2.getFontHeight()) / 2
                  + fontHeight + itemY - contentH,
              0, 8321219);
          // The state byte picks the label in front of the formatted time; state 0 has an empty
          // label.
          Canvas2.drawString(new StringBuffer()
              .append(actionLabels[grabStates[i]])
              .append("\u65f6\u95f4: ")
              .append(TipPanel.formatTime(grabTimes[i]
                  / 1000L))
              .toString(),
              x - 2 + textW + 5 + 5,
              y + (cellH - 3 * Canvas2.getFontHeight()) / 2
                  + 2 * fontHeight + itemY - contentH,
              0, 16777215);
          if (isHighlight) {
            TipPanel.drawPanel(3, x - 2,
                y + itemY - 3 - contentH, w + 4,
                cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    } else {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage(empty ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a",
          x + 5, y + 10, 8321219, 0, 0);
    }
    TipPanel.drawButton(indBtnA[0], indBtnA[1], 8, indBtnA[2],
        2547, indSel == 3);
    TipPanel.drawButton(indBtnB[0], indBtnB[1], 8, indBtnB[2],
        2575, indSel == 1);
    TipPanel.drawButton(indBtnC[0], indBtnC[1], 8, indBtnC[2],
        3208, indSel == 2);
  }

  /**
   * Draws the chosen city's header, the page counter a/b from grabStrength, the page entries and
   * three buttons. It also sets noOpenBusy, which runFrame reads.
   */
  private static void drawCityDetail() {
    boolean empty = grabNamesList == null;
    drawFrame((short) 2784);
    short x = noOpenLayout[0];
    short y = noOpenLayout[1];
    short w = noOpenLayout[2];
    short h = noOpenLayout[3];
    short[] iconKeys = {3153, 3157, 3154, 3155, 3156};
    short iconKey = iconKeys[selCityIndex % 5];
    int itemW = Background.getHeight(iconKey, 0);
    int itemH = Background.getWidth(iconKey, 0);
    TipPanel.drawPanel(5, x, TipPanel.contentY + 5, w, listRowHeight);
    Background.draw(iconKey,
        x + 5,
        TipPanel.contentY + 5 + (listRowHeight - itemW) / 2,
        0);
    // battleInfoText is rebuilt on each paint from the city's name, time and grabCosts value.
    battleInfoText = new StringBuffer()
        .append(grabNames[selCityIndex]).append("\n")
        .append("\u5f00\u59cb\u65f6\u95f4: ")
        .append(TipPanel.formatTime(grabTimes[selCityIndex] / 1000L))
        .append("\n\u57ce\u5899: ")
        .append(grabCosts[selCityIndex])
        .toString();
    TipPanel.drawTextArea(battleInfoText, x + 5 + itemH + 5,
        TipPanel.contentY + 5
            + (listRowHeight - 3 * fontHeight) / 2,
        x + 5 + itemH + 5,
        TipPanel.contentY + 5
            + (listRowHeight - 3 * fontHeight) / 2,
        w, listRowHeight, 8321219, 0);
    int arrowH = Background.getHeight(3488, 0);
    Background.draw(3488, x,
        TipPanel.contentY + 5 + listRowHeight
            + ((y - (TipPanel.contentY + 5 + listRowHeight))
                - arrowH)
                / 2,
        0);
    TipPanel.drawLabelButton(commonBtnD[0], commonBtnD[1], 8, commonBtnD[2],
        empty ? "0/0"
            : new StringBuffer()
                .append(grabStrength[selCityIndex][0])
                .append("/").append(grabStrength[selCityIndex][1])
                .toString(),
        false);
    noOpenBusy = empty;
    if (SelectList.getCount(noOpenListKey) <= 0) {
      TipPanel.drawPanel(5, x, y, w, h);
      TipPanel.drawMessage(empty ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a",
          x + 5, y + 10, 8321219, 0, 0);
    } else {
      int btnW = DeviceInfo.getWidth() - 2 * TipPanel.areaX - 20;
      TipPanel.drawLabelButton(x, TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight
          - buttonHeight / 2, 10, btnW, "", false);
      SelectList.drawScrollBar(noOpenListKey, x + w, y, h);
      int cellH = SelectList.getLayout(noOpenListKey)[5]
          / SelectList.getCount(noOpenListKey) - 3;
      short contentH = SelectList.getLayout(noOpenListKey)[4];
      int[] oldClip = Canvas2.getClip();
      Canvas2.setClip(x, y, w, h);
      for (int i = 0; i < SelectList.getCount(noOpenListKey); i++) {
        int itemY = SelectList.getItemY(noOpenListKey, i);
        if (itemY + cellH - contentH > 0 && itemY - contentH <= h) {
          boolean isHighlight = SelectList.getSelected(noOpenListKey) == i
              && noOpenSel == 0;
          TipPanel.drawPanel(5, x, y + itemY - contentH, w, cellH);
          short armyIcon = TipPanel.getIconId(grabIcons[selCityIndex][i], 0);
          int itemNameW = Background.getHeight(armyIcon, 0);
          int itemNameH = Background.getWidth(armyIcon, 0);
          Background.draw(armyIcon, x + 5,
              y + (cellH - itemNameW) / 2 + itemY
                  - contentH,
              0);
          Canvas2.drawString(new StringBuffer()
              .append(i + 1)
              .append(". ")
              .append(grabNamesList[selCityIndex][i])
              .append(grabCountList[selCityIndex][i])
              .toString(),
              x + 5 + itemNameH + 5,
              y + (cellH - 2 * Canvas2.getFontHeight()) / 2
                  + itemY - contentH,
              0, 8321219);
          Canvas2.drawString(new StringBuffer().append("\u5175\u529b: ")
              .append(grabArmies[selCityIndex][i])
              .append(grabValues[selCityIndex][i])
              .toString(),
              x + 5 + itemNameH + 5,
              y + (cellH - 2 * Canvas2.getFontHeight()) / 2
                  + fontHeight + itemY - contentH,
              0, 16777215);
          if (isHighlight) {
            TipPanel.drawPanel(3, x - 2,
                y + itemY - 3 - contentH, w + 4,
                cellH + 6);
          }
        }
      }
      Canvas2.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
    TipPanel.drawButton(commonBtnA[0], commonBtnA[1], 8, commonBtnA[2],
        2547, noOpenSel == 3);
    TipPanel.drawButton(commonBtnB[0], commonBtnB[1], 8,
        commonBtnB[2],
        2612,
        noOpenSel == 1);
    TipPanel.drawButton(commonBtnC[0], commonBtnC[1], 8,
        commonBtnC[2],
        2617,
        noOpenSel == 2);
  }

  /**
   * Sets the bar mode from the city state (2 gives false, 3 gives true, others keep the current
   * mode) and requests the chosen city's battle info.
   */
  private static void requestCityBattle() {
    if (grabStates[selCityIndex] == 2) {
      isAttackerMode = false;
    } else if (grabStates[selCityIndex] == 3) {
      isAttackerMode = true;
    }
    requestGrabBattleInfo(grabKeys[selCityIndex]);
    String msg = refreshCheck == 1
        ? "\u5237\u65b0\u4e2d\u3002\u3002\u3002\u3002"
        : "\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019!";
    TipPanel.showLoading(msg);
  }

  /**
   * Draws the title bar (style 9) at the top of the area and the body panel below it.
   */
  private static void drawFrame(short titleId) {
    TipPanel.drawButton(TipPanel.areaX, TipPanel.areaY, 9,
        TipPanel.areaWidth, titleId, false);
    TipPanel.drawPanel(4, TipPanel.areaX, TipPanel.areaY + TipPanel.getBarHeight(9),
        TipPanel.areaWidth, TipPanel.areaHeight - TipPanel.getBarHeight(9));
  }

  /**
   * Prepares a scrollable notice: stores the text, places the close button at bottom right, and
   * sizes the scroll bar to the text measured at listWidth - 10. Must run before updateNotice and
   * drawNotice.
   */
  static void showNotice(String text) {
    commonInfoBounds = new int[]{
        TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
        TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
        buttonWidth,
        buttonHeight};
    int btnY = TipPanel.areaY + 10 + Background.getHeight(2933, 0);
    int btnH = TipPanel.areaY + TipPanel.areaHeight - 2 - buttonWidth - 20 - btnY;
    noticeSel = 0;
    noticeText = text;
    ScrollBar.create(commonInfoKey);
    short[] bounds = {
        (short) (TipPanel.areaX + 5),
        (short) (btnY + 5),
        (short) (DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX),
        (short) btnH};
    ScrollBar.setBounds(commonInfoKey, bounds);
    int textHeight = TipPanel.measureTextHeight(text, listWidth - 10);
    ScrollBar.setContentSize(commonInfoKey, bounds[2], textHeight);
  }

  /**
   * Returns 0 when the notice is closed with key 65536 or touch state 2, else -1. A tap on the
   * close button or key 262144 only resets noticeSel; the scroll bar takes the rest of the input.
   */
  static int updateNotice() {
    boolean escPressed = false;
    int sel = TipPanel.getTouchState();
    if (sel == 0) {
      if (InputState.isPointerIn(1, commonInfoBounds[0],
          commonInfoBounds[1], commonInfoBounds[2],
          commonInfoBounds[3])
          || InputState.isPressed(262144)) {
        noticeSel = 0;
        TipPanel.releasePointer();
        InputState.clear();
      }
      if (InputState.isPressed(65536)) {
        escPressed = true;
        InputState.clear();
      }
      ScrollBar.handleInput(commonInfoKey, 3);
    }
    return escPressed || sel == 2 ? 0 : -1;
  }

  /**
   * Draws the title, the notice text shifted by entry 5 of the scroll state, its scroll bar and
   * the close button.
   */
  static void drawNotice(short titleId, String text) {
    drawFrame(titleId);
    int msgX = TipPanel.areaX + 5;
    int msgY = TipPanel.areaY + 10 + Background.getHeight(2933, 0);
    int msgH = TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - 15
        - msgY;
    short delta = ScrollBar.getState(commonInfoKey)[5];
    TipPanel.drawPanel(5, msgX, msgY,
        DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX, msgH);
    TipPanel.drawTextArea(noticeText,
        msgX + 5, msgY + 5 - delta,
        msgX + 5, msgY + 5,
        DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX - 15,
        msgH - 15,
        8321219, 0);
    ScrollBar.drawScrollBar(commonInfoKey,
        msgX + DeviceInfo.getWidth() - 10
            - 2 * TipPanel.areaX - 8,
        msgY + 2,
        msgH - 4);
    TipPanel.drawButton(commonInfoBounds[0],
        commonInfoBounds[1], 8, commonInfoBounds[2],
        2547, true);
  }

  /**
   * Sends packet 6400 with a single 0 byte.
   */
  private static void requestMainData() {
    NetSender.send((short) 6400, new byte[]{0});
  }

  /**
   * Parses the main data: key, mode byte NO_VALUE, today's counts and the reload flag, then a tail
   * that depends on the mode. It then sets statusCode, subMode and playerRank, and when
   * refreshPending or refreshRequest is set it re-enters the hurdle state with the new data.
   */
  public static void loadMainData(String data) {
    TipPanel.setLoading(false);
    pendingTimerMillis = -1L;
    cooldownMillis = -1L;
    grabKey = DataReader.readLong(data);
    NO_VALUE = DataReader.readByte(data);
    dailyRemaining = DataReader.readByte(data);
    dailyDone = DataReader.readByte(data);
    reloadFlag = DataReader.readBoolean(data);
    // Mode 0 carries a cooldown and a gold cost and clears the hurdle; mode 3 carries the hurdle,
    // a skipped byte and a name and starts the 60-second timer; any other mode carries only the
    // hurdle key and guard id.
    if (NO_VALUE == 0) {
      cooldownMillis = DataReader.readLong(data);
      goldCost = DataReader.readInt(data);
      hurdleKey = -1L;
      hurdleCode = -1;
    } else if (NO_VALUE == 3) {
      hurdleKey = DataReader.readLong(data);
      hurdleCode = DataReader.readShort(data);
      DataReader.readByte(data);
      currentHurdleName = DataReader.readString(data);
      pendingTimerMillis = 60000L;
    } else {
      hurdleKey = DataReader.readLong(data);
      hurdleCode = DataReader.readShort(data);
    }
    timerExpired = false;
    // Mode 0 with no cooldown left and mode 4 with challenges still left change none of
    // statusCode, subMode or playerRank.
    if (NO_VALUE == 0) {
      if (cooldownMillis > 0L) {
        statusCode = statusCooldown;
        subMode = 1;
        playerRank = 1;
      }
    } else if (NO_VALUE == 4) {
      if (dailyRemaining == 0) {
        statusCode = statusLimit;
        subMode = 0;
      }
    } else if (NO_VALUE == 3) {
      statusCode = statusChallenge;
      subMode = 2;
      attackMode = 0;
    } else {
      // Any other mode counts as open: rank 0 without a hurdle, rank 2 with one.
      statusCode = statusOpen;
      subMode = 1;
      if (hurdleKey == -1L) {
        playerRank = 0;
      } else {
        playerRank = 2;
      }
    }
    if (refreshPending == 1) {
      refreshPending = 0;
      screenState = STATE_HURDLE;
      needsReload = reloadFlag;
      startHurdle();
    }
    if (refreshRequest == 1 || refreshRequest == 2) {
      refreshRequest = 0;
      screenState = STATE_HURDLE;
      needsReload = reloadFlag;
      startHurdle();
    }
  }

  /**
   * Returns true once per timer expiry and clears the flag, so only the first caller after an
   * expiry sees it.
   */
  private static boolean consumeRefreshFlag() {
    if (timerExpired) {
      timerExpired = false;
      return true;
    }
    return false;
  }

  /**
   * Parses a battle result: -1 shows a message; 0 stores the mode byte, mail id and three texts,
   * switches to DIALOG_NUMBER, builds the three buttons and the scroll area, and focuses button C.
   */
  public static void loadBattleResult(String data) {
    TipPanel.setLoading(false);
    byte result = DataReader.readByte(data);
    if (result == -1) {
      TipPanel.showMessage("\u6ca1\u6709\u672a\u8bfb\u90ae\u4ef6 ");
      return;
    }
    if (result == 0) {
      NO_VALUE = DataReader.readByte(data);
      battleMailId = DataReader.readLong(data);
      mailTitle = DataReader.readString(data);
      mailContent = DataReader.readString(data);
      mailExtra = DataReader.readString(data);
      dialogState = DIALOG_NUMBER;
      if (NO_VALUE != 0 && hurdleKey != -1L) {
        requestPhase = 0;
      } else {
        requestPhase = 2;
      }
      int btn1W = 40 + 2 * cellUnit;
      int btnH = TipPanel.getBarHeight(8);
      int btn2W = 60 + 2 * cellUnit;
      int btn0W = 80 + 2 * cellUnit;
      hurdleButtonsA = new int[]{
          TipPanel.areaX + TipPanel.areaWidth - btn1W - 5,
          TipPanel.areaY + TipPanel.areaHeight - 2 - btnH,
          btn1W,
          btnH};
      hurdleButtonsC = new int[]{
          TipPanel.areaX + 5,
          TipPanel.areaY + TipPanel.areaHeight - 2 - btnH,
          btn2W,
          btnH};
      // Button B is 80 + 2 * cellUnit wide and centred in the gap: on a 240-pixel screen with
      // areaX 0 and areaWidth 240, C spans 5 to 75, A 185 to 235, and B starts at (70 + 100) / 2 =
      // 85 and ends at 175.
      hurdleButtonsB = new int[]{
          (TipPanel.areaX + btn2W + TipPanel.areaX + TipPanel.areaWidth - btn1W - btn0W) / 2,
          TipPanel.areaY + TipPanel.areaHeight - 2 - btnH,
          btn0W,
          btnH};
      ScrollBar.create(battleResultKey);
      int infoX = TipPanel.areaY + 10
          + Background.getHeight(2933, 0);
      int infoH = TipPanel.areaY + TipPanel.areaHeight - 2 - buttonWidth
          - 20 - infoX;
      // The text joins the title, the content under one heading and the extra text under another.
      infoText = new StringBuffer().append(mailTitle).append("\n")
          .append("\u3010\u5956\u52b1\u4fe1\u606f\u3011\n").append(mailContent).append("\n")
          .append("\u3010\u5c06\u9886\u4fe1\u606f\u3011").append(mailExtra).toString();
      short[] infoBounds = {
          (short) (TipPanel.areaX + 5),
          (short) (infoX + 5),
          (short) (DeviceInfo.getWidth() - 10 - 2 * TipPanel.areaX),
          (short) infoH};
      ScrollBar.setBounds(battleResultKey, infoBounds);
      int infoHeight = TipPanel.measureTextHeight(infoText, listWidth - 10);
      ScrollBar.setContentSize(battleResultKey, infoBounds[2], infoHeight);
      battleResultSel = 2;
      battleResultSub = 0;
    }
  }

  /**
   * Linear search for a hurdle key; -1 when the list is not loaded or the key is absent.
   */
  private static int indexOfHurdle(long val) {
    if (hurdleKeys == null) {
      return -1;
    }
    for (int i = 0; i < hurdleKeys.length; i++) {
      if (hurdleKeys[i] == val) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Searches each hurdle's challenge ids for val and returns {hurdle index, guard index} of the
   * first match, or null for -1 or no match. Callers read element 1, the position of the current
   * guard in its hurdle.
   */
  private static int[] findHurdleLevel(long val) {
    if (val == -1L) {
      return null;
    }
    for (int i = 0; i < hurdleChallengeIds.length; i++) {
      for (int j = 0; j < hurdleChallengeIds[i].length; j++) {
        if (hurdleChallengeIds[i][j] == val) {
          return new int[]{i, j};
        }
      }
    }
    return null;
  }

  /**
   * Sends packet 6404 with a single 0 byte.
   */
  private static void requestHurdleList() {
    NetSender.send((short) 6404, new byte[]{0});
  }

  /**
   * Reads count hurdles, each with key, level, name and a counted list of (challenge id, text)
   * pairs, then goes on to the challenge list when needsReload, to the guard list for rank 2, and
   * otherwise only sets subIndex to 0.
   */
  public static void loadHurdleList(String data) {
    TipPanel.setLoading(false);
    int count = DataReader.readInt(data);
    hurdleKeys = new long[count];
    hurdleLevels = new byte[count];
    hurdleNames = new String[count];
    hurdleChallengeIds = new short[count][];
    hurdleTexts = new String[count][];
    for (int i = 0; i < count; i++) {
      hurdleKeys[i] = DataReader.readLong(data);
      hurdleLevels[i] = DataReader.readByte(data);
      hurdleNames[i] = DataReader.readString(data);
      int subCount = DataReader.readInt(data);
      hurdleChallengeIds[i] = new short[subCount];
      hurdleTexts[i] = new String[subCount];
      for (int j = 0; j < subCount; j++) {
        hurdleChallengeIds[i][j] = DataReader.readShort(data);
        hurdleTexts[i][j] = DataReader.readString(data);
      }
    }
    chooseCount = count;
    if (needsReload) {
      dialogState = DIALOG_HURDLE;
      setupChallengeList();
    } else if (playerRank == 2) {
      // subIndex is 0 when the current guard is the first (index 0), which gives the guard list
      // its extra button, and 1 otherwise.
      int[] range = findHurdleLevel((long) hurdleCode);
      if (range[1] <= 0) {
        subIndex = 0;
        curCityIndex = indexOfHurdle(hurdleKey);
        chooseLevelStep = CHOOSE_3;
        setupChoosePoint();
      } else {
        subIndex = 1;
        curCityIndex = indexOfHurdle(hurdleKey);
        chooseLevelStep = CHOOSE_3;
        setupChoosePoint();
      }
    } else {
      subIndex = 0;
    }
  }

  /**
   * Reads a result and a message; on 0 stores the chosen hurdle key and guard id and shows the
   * guard list, otherwise shows the message.
   */
  public static void loadChallengeResult(String data) {
    TipPanel.setLoading(false);
    int result = DataReader.readInt(data);
    String message = DataReader.readString(data);
    if (result == 0) {
      hurdleKey = DataReader.readLong(data);
      hurdleCode = DataReader.readShort(data);
      dialogState = DIALOG_CITY;
      chooseLevelStep = CHOOSE_3;
      setupChoosePoint();
    } else {
      TipPanel.showMessage(message);
    }
  }

  /**
   * Sends packet 6406 with a single 0 byte.
   */
  private static void requestHurdleData() {
    NetSender.send((short) 6406, new byte[]{0});
  }

  /**
   * Reads the troops of the current guard after two discarded fields and a name, then shows them
   * in CHOOSE_6. When needsReload is set, dialogState also moves to DIALOG_CITY so the troop list
   * is drawn from the challenge list path.
   */
  public static void loadChallengeData(String data) {
    TipPanel.setLoading(false);
    byte result = DataReader.readByte(data);
    if (result == -1) {
      TipPanel.showMessage("\u6ca1\u6709\u9009\u62e9\u5173\u5361");
      return;
    }
    DataReader.readShort(data);
    DataReader.readString(data);
    fiefName = DataReader.readString(data);
    int count = DataReader.readInt(data);
    indNames = new String[count];
    indLevels = new int[count];
    indCounts = new int[count];
    indNames2 = new String[count];
    indIds = new int[count];
    for (int i = 0; i < count; i++) {
      indNames[i] = DataReader.readString(data);
      indIds[i] = DataReader.readInt(data);
      indLevels[i] = DataReader.readInt(data);
      indNames2[i] = DataReader.readString(data);
      indCounts[i] = DataReader.readInt(data);
    }
    killCount = count;
    if (needsReload) {
      dialogState = DIALOG_CITY;
    }
    chooseLevelStep = CHOOSE_6;
    setupKillList();
  }

  /**
   * The combat id is stored on MailScreen before sending. The packet holds the long id and a
   * short page.
   */
  static void requestCourse(long combatId, int page) {
    MailScreen.currentMessageId = combatId;
    String packet = "reqCheckCourseOfCombat";
    DataReader.begin("reqCheckCourseOfCombat");
    DataReader.writeLong(packet, combatId);
    DataReader.writeShort(packet, (short) page);
    byte[] key = DataReader.toBytes(packet);
    DataReader.end(packet);
    NetSender.send((short) 6422, key);
  }

  /**
   * Reads the result, a message and the new gold total, stores the gold, and shows a success
   * dialog (CHOOSE_13) or the server's message (CHOOSE_14).
   */
  public static void loadCityCheck(String data) {
    TipPanel.setLoading(false);
    int result = DataReader.readInt(data);
    String message = DataReader.readString(data);
    long gold = DataReader.readLong(data);
    SaveRecord.setGold(gold);
    if (result == 0) {
      chooseLevelStep = CHOOSE_13;
      TipPanel.showDialog("\u6210\u529f\uff01\u5173\u5361\u5df2\u5f00\u542f!", 0);
    } else {
      chooseLevelStep = CHOOSE_14;
      TipPanel.showDialog(message, 0);
    }
  }

  /**
   * Sends packet 6412 with a single 0 byte.
   */
  private static void requestCityList() {
    NetSender.send((short) 6412, new byte[]{0});
  }

  /**
   * Reads record groups into arrays indexed [group][entry], with a counted list of detail lines
   * per entry, then shows the group list: in CHOOSE_5 while challenges remain today, in STEP_TWO
   * otherwise. Result -1 shows a message.
   */
  public static void loadCityList(String data) {
    TipPanel.setLoading(false);
    int result = DataReader.readInt(data);
    if (result == 0) {
      int count = DataReader.readInt(data);
      cityIdsByKind = new long[count][];
      killMsg = new String[count][];
      killDmg = new String[count][];
      killNames = new String[count][];
      killLevelNames = new String[count][];
      killStates = new String[count][];
      killDetails = new String[count][][];
      for (int i = 0; i < count; i++) {
        int subCount = DataReader.readInt(data);
        cityIdsByKind[i] = new long[subCount];
        killMsg[i] = new String[subCount];
        killDmg[i] = new String[subCount];
        killNames[i] = new String[subCount];
        killLevelNames[i] = new String[subCount];
        killStates[i] = new String[subCount];
        killDetails[i] = new String[subCount][];
        for (int j = 0; j < subCount; j++) {
          cityIdsByKind[i][j] = DataReader.readLong(data);
          killMsg[i][j] = DataReader.readString(data);
          killDmg[i][j] = DataReader.readString(data);
          killNames[i][j] = DataReader.readString(data);
          killLevelNames[i][j] = DataReader.readString(data);
          killStates[i][j] = DataReader.readString(data);
          int detailCount = DataReader.readInt(data);
          killDetails[i][j] = new String[detailCount];
          for (int k = 0; k < detailCount; k++) {
            killDetails[i][j][k] = DataReader.readString(data);
          }
        }
        // Overwritten for each group, so it ends as the last group's entry count.
        killListLen = subCount;
      }
      hurdleTotal = count;
      if (dailyRemaining > 0) {
        chooseLevelStep = CHOOSE_5;
        setupCommonList(0);
      } else {
        cityDialogVar = STEP_TWO;
        setupCommonList(0);
      }
    } else if (result == -1) {
      TipPanel.showMessage("\u6ca1\u6709\u6218\u7ee9");
    }
  }

  /**
   * Linear search for a city key; -1 when the list is not loaded or the key is absent.
   */
  private static int indexOfGrab(long val) {
    if (grabKeys == null) {
      return -1;
    }
    for (int i = 0; i < grabKeys.length; i++) {
      if (grabKeys[i] == val) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Sends packet 6414 with a single 0 byte.
   */
  private static void requestGrabList() {
    NetSender.send((short) 6414, new byte[]{0});
  }

  /**
   * Reads the city list (key, code, name, level range, cost value, state, time) and clears every
   * timer flag; -1 clears the list. When refreshCheck is 1 it then opens the chosen city the same
   * way confirming its row does.
   */
  public static void loadBattleInfo(String data) {
    int code = DataReader.readInt(data);
    if (code == 0) {
      int count = DataReader.readInt(data);
      grabKeys = new long[count];
      grabCodes = new short[count];
      grabNames = new String[count];
      grabLevelRange = new byte[count][2];
      grabCosts = new long[count];
      grabStates = new byte[count];
      grabTimerDone = new boolean[count];
      grabTimes = new long[count];
      for (int i = 0; i < count; i++) {
        grabKeys[i] = DataReader.readLong(data);
        grabCodes[i] = DataReader.readShort(data);
        grabNames[i] = DataReader.readString(data);
        grabLevelRange[i][0] = DataReader.readByte(data);
        grabLevelRange[i][1] = DataReader.readByte(data);
        grabCosts[i] = DataReader.readLong(data);
        grabStates[i] = DataReader.readByte(data);
        grabTimes[i] = DataReader.readLong(data);
        grabTimerDone[i] = false;
      }
      indCount = count;
    } else if (code == -1) {
      clearGrabList();
    }
    if (refreshCheck == 1) {
      if (grabTimes[selCityIndex] >= 0L
          && grabStates[selCityIndex] == 1) {
        hasPendingData = true;
      } else {
        hasPendingData = false;
      }
      if (hasPendingData) {
        noOpenLevel = 0;
        requestCityDetail(grabKeys[selCityIndex], 1);
        TipPanel.showLoading("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019!");
        return;
      }
      dlgState = DLG_DETAIL;
      requestCityBattle();
    }
  }

  /**
   * Drops the city list so the list screen requests it again and tick stops counting;
   * grabTimerDone and grabCodes are kept.
   */
  private static void clearGrabList() {
    grabKeys = null;
    grabNames = null;
    grabLevelRange = null;
    grabCosts = null;
    grabStates = null;
    grabTimes = null;
  }

  /**
   * Returns true and clears the flag if the city's timer ended. tick raises the flag again on each
   * call while the time is 0, so this returns true again on later frames until a loader replaces
   * the time.
   */
  private static boolean consumeGrabTimer(int idx) {
    if (grabTimerDone[idx]) {
      grabTimerDone[idx] = false;
      return true;
    }
    return false;
  }

  /**
   * On the first ended timer it clears the city list, resets that flag and returns true; the
   * caller then requests the list again.
   */
  private static boolean anyGrabTimerDone() {
    for (int i = 0; i < grabTimerDone.length; i++) {
      if (grabTimerDone[i]) {
        clearGrabList();
        grabTimerDone[i] = false;
        return true;
      }
    }
    return false;
  }

  /**
   * Sends packet 6416 with the city key and the page number as a short.
   */
  private static void requestCityDetail(long cityKey, int page) {
    String packet = "reqGrabCityDetail";
    DataReader.begin("reqGrabCityDetail");
    DataReader.writeLong(packet, cityKey);
    DataReader.writeShort(packet, (short) page);
    byte[] packed = DataReader.toBytes(packet);
    DataReader.end(packet);
    NetSender.send((short) 6416, packed);
  }

  /**
   * Reads one detail page of a city. The per-city arrays are allocated for all cities whenever
   * grabNamesList is null, which paging causes, so only the page just read stays filled. It then
   * switches to DLG_REFRESH and builds four bottom buttons and the page list.
   */
  public static void loadLastBattle(String data) {
    TipPanel.setLoading(false);
    if (grabNamesList == null) {
      int length = grabKeys.length;
      grabStrength = new short[length][2];
      grabNamesList = new String[length][];
      grabIcons = new int[length][];
      grabCountList = new int[length][];
      grabValues = new long[length][];
      grabArmies = new String[length][];
    }
    int result = DataReader.readInt(data);
    if (result == 0) {
      long cityKey = DataReader.readLong(data);
      int idx = indexOfGrab(cityKey);
      int subCount = 0;
      if (idx >= 0) {
        grabStates[idx] = DataReader.readByte(data);
        grabTimes[idx] = DataReader.readLong(data);
        grabTimerDone[idx] = false;
        grabStrength[idx][0] = DataReader.readShort(data);
        grabStrength[idx][1] = DataReader.readShort(data);
        subCount = DataReader.readInt(data);
        grabNamesList[idx] = new String[subCount];
        grabIcons[idx] = new int[subCount];
        grabCountList[idx] = new int[subCount];
        grabValues[idx] = new long[subCount];
        grabArmies[idx] = new String[subCount];
        for (int j = 0; j < subCount; j++) {
          grabNamesList[idx][j] = DataReader.readString(data);
          grabIcons[idx][j] = DataReader.readInt(data);
          grabCountList[idx][j] = DataReader.readInt(data);
          grabArmies[idx][j] = DataReader.readString(data);
          grabValues[idx][j] = DataReader.readLong(data);
        }
      }
      noOpenCount = subCount;
      dlgState = DLG_REFRESH;
      // Four buttons share the width with equal gaps: with areaWidth 240 and width 50 the gap is
      // (240 - 20 - 200) / 3 = 6, putting B at 5, C at 61, D at 117 and A at 185 from areaX.
      int spacing = (TipPanel.areaWidth - 20 - 4 * buttonWidth) / 3;
      commonBtnA = new int[]{
          TipPanel.areaX + TipPanel.areaWidth - buttonWidth - 5,
          TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
          buttonWidth,
          buttonHeight};
      commonBtnB = new int[]{
          TipPanel.areaX + 5,
          TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
          buttonWidth, buttonHeight};
      commonBtnC = new int[]{
          TipPanel.areaX + 5 + buttonWidth + spacing,
          TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
          buttonWidth, buttonHeight};
      // commonBtnD is drawn as a label holding the page counter.
      commonBtnD = new int[]{
          TipPanel.areaX + 5 + 2 * buttonWidth + spacing * 2,
          TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight,
          buttonWidth, buttonHeight};
      int[] rowLayout = {
          TipPanel.areaX + 5,
          TipPanel.areaY + TipPanel.areaHeight - 2 - buttonHeight - buttonHeight - 5,
          2 * buttonWidth, buttonHeight};
      listRowHeight = 3 * fontHeight;
      SelectList.reset(noOpenListKey);
      int rowHeight = 3 * fontHeight;
      if (rowHeight < 60) {
        rowHeight = 60;
      }
      noOpenLayout = new short[]{
          (short) (TipPanel.areaX + 5),
          (short) (TipPanel.contentY + 5
              + listRowHeight + fontHeight),
          (short) listWidth,
          (short) (listHeight - (listRowHeight + 5
              + fontHeight))};
      if (SelectList.setup(noOpenListKey, noOpenLayout) == 0) {
        for (int i = 0; i < noOpenCount; i++) {
          SelectList.addRow(noOpenListKey, rowHeight);
        }
      }
      noOpenSel = 0;
    } else if (result == 1) {
      TipPanel.showMessage("\u57ce\u6c60\u4e0d\u5b58\u57281");
    }
  }

  /**
   * Sends packet 6418 with the city key.
   */
  private static void requestGrabBattleInfo(long cityKey) {
    String packet = "reqGrabBattleInfo";
    DataReader.begin("reqGrabBattleInfo");
    DataReader.writeLong(packet, cityKey);
    byte[] packed = DataReader.toBytes(packet);
    DataReader.end(packet);
    NetSender.send((short) 6418, packed);
  }

  /**
   * Reads the battle info of one city, then rebuilds the detail view: two tabs and a button bar
   * whose layout depends on isAttackerMode. Tab 0 is selected afterwards.
   */
  public static void loadBattleInfoDetail(String data) {
    TipPanel.setLoading(false);
    int result = DataReader.readInt(data);
    if (result == 0) {
      long cityKey = DataReader.readLong(data);
      int idx = indexOfGrab(cityKey);
      if (idx >= 0) {
        grabStates[idx] = DataReader.readByte(data);
        grabTimes[idx] = DataReader.readLong(data);
        grabTimerDone[idx] = false;
        attackRemain = DataReader.readLong(data);
        defendRemain = DataReader.readLong(data);
        wallRemain = DataReader.readInt(data);
        nationName = DataReader.readString(data);
        personalName = DataReader.readString(data);
        DataReader.readBoolean(data);
      }
      cityDialogState = CITY_DLG_A;
      int tabHeight = Background.getHeight(1876, 0);
      String[] btnLabels = {"check", "joinBattle", "drenation", "return"};
      short[] tabBounds = {
          (short) (TipPanel.areaX + 5),
          (short) (TipPanel.contentY + tabHeight + 5),
          (short) (TipPanel.areaWidth - 15),
          (short) (TipPanel.contentHeight - tabHeight - 10)};
      String label2 = isAttackerMode
          ? "\u76ee\u524d\u79ef\u5206\u6700\u9ad8"
          : "\u76ee\u524d\u53c2\u6218\u6570\u6700\u9ad8";
      String[] tabLabels = {"\u76ee\u524d\u6218\u51b5", label2};
      TabStrip.create(startInfoKey);
      short[] areaMargins = {
          (short) TipPanel.areaX,
          (short) (TipPanel.contentY + 60),
          (short) TipPanel.areaWidth,
          (short) (TipPanel.contentHeight - 80 + buttonHeight)};
      TabStrip.setBounds(startInfoKey, areaMargins);
      for (int i = 0; i < tabLabels.length; i++) {
        TabStrip.addTab(startInfoKey, btnIconIds[i], null);
      }
      UiLayout.clear();
      UiLayout.create(startInfoKey, false);
      if (isAttackerMode) {
        UiLayout.create(btnLabels[0], 8, 3225, 3225,
            "", 3 * buttonWidth / 2);
      }
      UiLayout.create(btnLabels[1], 8, 3213, 3213,
          "", 3 * buttonWidth / 2);
      UiLayout.create(btnLabels[2], 8, 2659, 2659, "", buttonWidth);
      UiLayout.create(btnLabels[3], 8, 2547, 2547, "", buttonWidth);
      if (UiLayout.getPlacedCount(startInfoKey) == 0) {
        int btnX = TipPanel.areaX + 5;
        int btnY = TipPanel.contentY + TipPanel.contentHeight - 5 - buttonHeight;
        int spacing = (TipPanel.areaWidth - 10 - 5 * buttonWidth) / 3;
        // Four-button bar: the first three buttons spaced from the left and the return button
        // pinned to the right edge.
        if (isAttackerMode) {
          UiLayout.placeButton(startInfoKey, btnLabels[0], btnX, btnY);
          UiLayout.placeButton(startInfoKey, btnLabels[1],
              btnX + 3 * buttonWidth / 2 + spacing, btnY);
          UiLayout.placeButton(startInfoKey, btnLabels[2],
              btnX + 2 * (3 * buttonWidth / 2 + spacing), btnY);
          UiLayout.placeButton(startInfoKey, btnLabels[3],
              btnX + TipPanel.areaWidth - 10 - buttonWidth, btnY);
        } else {
          // Three-button bar: with areaWidth 240 and width 50 the gap is (240 - 10 - 175) / 2 =
          // 27, placing buttons at 5, 107 and 185 from areaX.
          int spacing2 = (TipPanel.areaWidth - 10 - 7 * buttonWidth / 2) / 2;
          UiLayout.placeButton(startInfoKey, btnLabels[1], btnX, btnY);
          UiLayout.placeButton(startInfoKey, btnLabels[2],
              btnX + (3 * buttonWidth / 2 + spacing2), btnY);
          UiLayout.placeButton(startInfoKey, btnLabels[3],
              btnX + TipPanel.areaWidth - 10 - buttonWidth, btnY);
        }
      }
      infoKind = 0;
    } else if (result == -1) {
      TipPanel.showMessage("\u57ce\u6c60\u4e0d\u5b58\u5728!");
    }
  }

  /**
   * Appends each report line, numbered from 1, to previousReport; an empty line is replaced by a
   * name from a five-entry table plus a fixed text. Then shows the text as a notice in DLG_DONE.
   * Result -1 shows a message.
   */
  public static void loadLastBattleReport(String data) {
    TipPanel.setLoading(false);
    int result = DataReader.readInt(data);
    if (result == 0) {
      int count = DataReader.readInt(data);
      String[] reportLines = new String[count];
      for (int i = 0; i < count; i++) {
        reportLines[i] = DataReader.readString(data);
        if (reportLines[i].equals("")) {
          String[] cityNames = {"\u767d\u95e8\u697c", "\u65b0\u91ce", "\u6a0a\u57ce",
              "\u864e\u7262\u5173", "\u6d1b\u9633"};
          previousReport = new StringBuffer().append(previousReport)
              .append(i + 1).append(". ")
              .append(cityNames[i])
              .append("\n  \u6ca1\u6709\u4e0a\u4e00\u8f6e\u6218\u62a5\u3002")
              .append("\n").toString();
        } else {
          previousReport = new StringBuffer().append(previousReport)
              .append(i + 1).append(". ")
              .append(reportLines[i]).append("\n").toString();
        }
      }
      dlgState = DLG_DONE;
      showNotice(previousReport);
    } else if (result == -1) {
      TipPanel.showMessage("\u6ca1\u6709\u4e0a\u4e00\u8f6e\u6218\u62a5!");
    }
  }

  /**
   * Counts all timers down by the real time since the last call. Calls at 1000 and 1250 ms take
   * 250 ms off each; a cooldown of 300 drops to 50, and a call at 1400 takes it to -100, which is
   * clamped to 0 and raises timerExpired once.
   */
  public static void tick() {
    long nowMs = DeviceInfo.now();
    if (lastTickMillis <= 0L) {
      lastTickMillis = nowMs;
    }
    long elapsed = nowMs - lastTickMillis;
    lastTickMillis = nowMs;
    // City timers clamp at 0 and raise their flag; because the stored time stays 0, the flag is
    // raised again on every later tick.
    if (grabTimes != null) {
      for (int i = 0; i < grabTimes.length; i++) {
        grabTimes[i] -= elapsed;
        if (grabTimes[i] <= 0L) {
          grabTimerDone[i] = true;
          grabTimes[i] = 0L;
        }
      }
    }
    if (cooldownMillis > 0L) {
      cooldownMillis -= elapsed;
      if (cooldownMillis <= 0L) {
        timerExpired = true;
        cooldownMillis = 0L;
      }
    }
    if (pendingTimerMillis > 0L) {
      pendingTimerMillis -= elapsed;
      if (pendingTimerMillis <= 0L) {
        timerExpired = true;
        pendingTimerMillis = 0L;
      }
    }
    // CityData's timer is counted down here as well and clamped at 0.
    long cityTimer = CityData.getTimer();
    if (cityTimer > 0L) {
      long remaining = cityTimer - elapsed;
      if (remaining <= 0L) {
        remaining = 0L;
      }
      CityData.setTimer(remaining);
    }
  }

  /**
   * GameState's per-frame name for tick().
   */
  public static void tickTimers() {
    tick();
  }

  /** Opens the siege screen (state 60) on a page of its main list (see setPage). */
  static void open(int page) {
    setPage(page);
  }

  /** Asks for one page of a report's course (see requestCourse); MailScreen pages through it. */
  static void requestPage(long combatId, int page) {
    requestCourse(combatId, page);
  }
}
