/*
 * Runs a full-screen task and achievement panel whose state all lives in static fields, so
 * update() and draw() are called once per frame and read whatever the other last left. screenState
 * picks the view: 0 is the tabbed task list, 1 is a task's detail with a claim button and a code
 * field, 2 is a small claim popup, and 3 is the achievement screen, whose own screenMode picks a
 * list, a reward dialog or a popup list. open() lays out the rectangles and sends the first list
 * request. The server's answers come back through onAchieveData, onTaskInfo, onGainResult and
 * onStatusUpdate, which fill the per-category arrays that both the list and the detail view index
 * by [category][entry]. update() returns 0 when the panel should close and -1 otherwise.
 */
package unnamed;

public final class AchievePanel
{
	private static int screenWidth = DeviceInfo.getWidth();
	private static int screenHeight = DeviceInfo.getHeight();
	private static int lineHeight = Canvas2.fontHeight();
	private static int buttonHeight;
	/**
	 * Side gap that scales with screen width, taking 240 pixels as the base: a 480-wide screen
	 * gives 10 and a 240-wide one gives 5.
	 */
	private static int margin = 5 * screenWidth / 240;
	private static int buttonWidth;
	private static int wideButtonWidth;
	private static int detailWidth = 0;
	private static int detailHeight = 0;
	private static int detailTextHeight = 0;
	private static int fontHeight;
	/**
	 * Set when a row is opened, so the next draw() dims the screen once before the tip takes over.
	 */
	private static boolean redrawPending = false;
	/**
	 * True from open() until onAchieveData has parsed a list; while it holds, an empty list shows
	 * the loading text instead of the empty-list text.
	 */
	private static boolean loading;
	/**
	 * Set only in the static block and cleared by updateTip, so the tip's list request goes out at
	 * most once.
	 */
	private static boolean tipPending;
	/**
	 * 0 task list, 1 task detail, 2 claim popup, 3 achievement screen; update() and draw() both
	 * switch on it.
	 */
	private static int screenState;
	/**
	 * One image pair per task tab, in tab order; the count of pairs is the number of tabs open()
	 * adds.
	 */
	private static short[][] tabIcons;
	private static short[] panelRect;
	private static short[] listRect;
	private static short[] contentRect;
	private static short[] actionRect;
	/**
	 * 0 while the task list holds focus, 1 while the button under it does.
	 */
	private static byte listFocus;
	/**
	 * Selected task tab; -1 makes the next update() treat the tab as changed and rebuild the rows.
	 */
	private static byte tabIndex;
	private static short rowPitch;
	/**
	 * Rows in the current tab; -1 means there is no data yet for that tab.
	 */
	private static int itemCount;
	private static int selectedIndex;
	/**
	 * 0 when a list row is the target of the action, 1 when the list is empty and the check button
	 * is the target instead.
	 */
	private static int selectedState;
	private static String checkKey;
	/**
	 * In the detail view, 0 while the scrolling text has focus and 1 while the buttons do.
	 */
	private static byte subState;
	private static byte categoryIndex;
	private static long selectedId;
	/**
	 * Index of the opened task inside its category's arrays, found by id through findEntry.
	 */
	private static int selectedEntry;
	private static String inputText;
	private static int screenMode;
	/**
	 * Where the reward dialog was opened from: 0 from the achievement list, 1 from the popup list.
	 * Closing the dialog goes back to the list for 0 and closes the panel for 1.
	 */
	private static int loadStage;
	/**
	 * Passed on from outside through setAutoReceive; onGainResult rebuilds the task rows only
	 * while it is 0.
	 */
	private static int autoReceive;
	private static short[] rectUnfinished;
	private static short[] rectAchieved;
	private static short[] rectRank;
	private static short[] rectAll;
	private static String labelKey;
	private static String rankListKey;
	/**
	 * Selected label tab on the achievement screen; -1 until a tab has been picked.
	 */
	private static int labelTab;
	/**
	 * Focus on the achievement screen: 0 is the list, 1 to 4 are the buttons under it, and 4 also
	 * closes the panel.
	 */
	private static int subTab;
	private static int rankSelected;
	private static int rankRowHeight;
	private static int rankIndex;
	private static short[] rankArea;
	/**
	 * One flag per label tab, set once a list request for that tab has gone out.
	 */
	private static boolean[] loadedTabs;
	/**
	 * In the reward dialog, 0 while the text has focus and 1 while the buttons do.
	 */
	private static int listCursor;
	private static String panelListKey;
	private static String detailText;
	private static String receiveKey;
	private static int receiveSelected;
	/**
	 * When false, the key that jumps to the first reward-dialog button is swallowed without moving
	 * focus.
	 */
	private static boolean canNavigate;
	private static String titleText;
	private static int rewardType;
	/**
	 * 0 while the popup list has focus, 1 while its buttons do.
	 */
	private static int popupMode;
	private static String popupListKey;
	private static String popupCmdKey;
	private static int popupSelected;
	private static int popupRowHeight;
	private static short[] popupListRect;
	private static int popupRowIndex;
	private static int popupIndex;
	/**
	 * True while a claim or detail answer is awaited; draw() then shows only the tip and not the
	 * panel under it.
	 */
	private static boolean awaitingReward;
	/**
	 * Task ids per category. Within each category the done entries come first and the open ones
	 * after them, as loadData reads them.
	 */
	private static long[][] achieveIds;
	private static String[][] achieveNames;
	private static boolean[][] achieveDone;
	/**
	 * Per-entry state; loadData sets 1 for the done entries and leaves 0 for the rest, which
	 * drives both the check image and the done count.
	 */
	private static byte[][] achieveState;
	/**
	 * Descriptions, targets, guides and rewards start as null and are filled per entry by
	 * onTaskInfo. A null description means the detail still has to be fetched.
	 */
	private static String[][][] achieveTargets;
	private static String[][] achieveDescs;
	private static String[][] achieveGuides;
	private static int[][][][] achieveRewards;
	private static String[][] achieveRewardText;
	/**
	 * Per-category change flag: loadData sets it and update() reads and clears it.
	 */
	private static boolean[] categoryLoaded;
	private static int totalCount;
	/**
	 * Latched from the status message while no list request is in flight; when set, the next
	 * update() asks for the list again.
	 */
	private static boolean requested;
	/**
	 * 1 from requestList until loadData runs, so no second list request is sent while one is
	 * pending.
	 */
	private static int requestStage;
	/**
	 * Set by onStatusUpdate when there is news for the player, and cleared at the start of each
	 * update().
	 */
	private static boolean tipShown;
	private static long[][] rankIds;
	private static long rankSelfId;
	private static int rankPage;
	private static int rankSelectCount;
	private static int rankStatus;
	private static short[][] rankRects;
	private static String[][] rankNames;
	private static byte[][] rankStates;

	static 
	{
		// With margin 10, buttonWidth is 60 and wideButtonWidth is 80; with margin 5 they are 50
		// and 70.
		buttonHeight = TipPanel.getFrameWidth(8);
		buttonWidth = 40 + 2 * margin;
		wideButtonWidth = 60 + 2 * margin;
		fontHeight = Canvas2.fontHeight();
		loading = false;
		tipPending = true;
		tabIcons = (new short[][] {
			new short[] { 2325, 2322 }, new short[] { 2324, 2321 }, new short[] { 2351, 2350 }, new short[] { 2375, 2374 }
		});
		itemCount = -1;
		selectedIndex = 0;
		selectedState = 0;
		checkKey = "comCheckScore";
		subState = 0;
		categoryIndex = 0;
		selectedId = 0L;
		selectedEntry = 0;
		screenMode = 0;
		loadStage = 0;
		autoReceive = 0;
		labelKey = "lableachieve";
		rankListKey = "achievelist";
		loadedTabs = (new boolean[] {
			false, false, false, false
		});
		listCursor = 0;
		panelListKey = "achievepanel";
		detailText = "";
		receiveKey = "receivecom";
		receiveSelected = 0;
		canNavigate = true;
		titleText = "";
		rewardType = 0;
		popupMode = 0;
		popupListKey = "achievepoplist";
		popupCmdKey = "achievepopcom";
		popupSelected = 0;
		popupRowHeight = 0;
		popupRowIndex = 0;
		popupIndex = 0;
		awaitingReward = false;
		categoryLoaded = new boolean[4];
		totalCount = 0;
		requested = false;
		requestStage = 0;
		tipShown = false;
	}

	/**
	 * Must run before update(), because the pointer test there reads actionRect. drawPanel
	 * rebuilds the same rectangles if they are missing.
	 */
	public static void open()
	{
		screenState = 0;
		screenState = 0;
		int tt_title_height = Background.getHeight(1876, 0);
		int bg_height = screenHeight;
		// The panel is 20 pixels narrower than the screen but never under 240 wide. A 320 by 240
		// screen gives panelRect {10,0,300,240} and listRect {20,35,280,170}.
		int bg_width = screenWidth - 20;
		if(bg_width < 240)
			bg_width = 240;
		panelRect = (new short[] {
			(short)((screenWidth - bg_width) / 2), (short)((screenHeight - bg_height) / 2), (short)bg_width, (short)bg_height
		});
		listRect = (new short[] {
			(short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)((panelRect[3] - 35) - 35)
		});
		// The content area starts below the title image and is inset by 5 on each side.
		contentRect = (new short[] {
			(short)(listRect[0] + 5), (short)((listRect[1] + tt_title_height) + 5), (short)(listRect[2] - 10), 
			(short)((listRect[3] - tt_title_height) - 10)
		});
		int button_width = 40 + 2 * margin;
		// The button sits just below the list's bottom-right corner, 2 pixels in from the right
		// edge.
		actionRect = (new short[] {
			(short)((listRect[0] + listRect[2]) - button_width - 2), (short)((listRect[1] + listRect[3]) + 3), (short)button_width, (short)buttonHeight
		});
		// The old tab strip is removed before it is added, so opening the panel again does not
		// stack a second set of tabs.
		TabStrip.removeTab("menu");
		TabStrip.addTab("menu", listRect);
		for(int i = 0; i < tabIcons.length; i++)
			TabStrip.addTabItem("menu", tabIcons[i], "");

		listFocus = 1;
		// -1 differs from any selected tab, so the first update() goes down the tab-changed branch
		// and builds the rows.
		tabIndex = -1;
		requestList();
		loading = true;
		MenuController.setMode(2, false);
	}

	/**
	 * Call each frame while the tip effect plays. The first frame that finds the effect in state 1
	 * asks for page 1 of category 3 and shows a waiting notice.
	 */
	public static void updateTip()
	{
		if(Background.getEffectState("achievetip") == 1 && tipPending)
		{
			tipPending = false;
			sendList(3, 1);
			TipPanel.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\u3002\u3002");
		}
		Background.updateEffect("achievetip");
	}

	public static void layoutTip()
	{
		int h = Background.getHeight(3374, 0);
		int w = Background.getWidth(3374, 0);
		// Centres the effect across the screen and places its top a third of the way down, less a
		// third of its own height.
		Background.setEffectPosition("achievetip", screenWidth / 2 - w / 2, screenHeight / 3 - h / 3);
		Background.setEffectFrame("achievetip", 0);
	}

	/**
	 * Runs one frame of input for whichever view is showing. Returns 0 when the caller should
	 * close the panel and -1 otherwise.
	 */
	public static int update()
	{
		tipShown = false;
		// A tip or notice blocks all input. Once its timeout reports 0, any pending claim wait
		// ends and the tip is dismissed.
		if(TipPanel.active)
		{
			if(TipPanel.checkTimeout() == 0)
			{
				awaitingReward = false;
				TipPanel.setActive(false);
			}
			return -1;
		}
		if(screenState == 0)
		{
			// Input is read only while the tip panel reports 0. A report of 2, or the back key,
			// triggers the action on whatever has focus.
			int btn_action = TipPanel.getActiveState();
			boolean back = false;
			if(btn_action == 0)
				if(InputState.isPointerIn(1, actionRect[0], actionRect[1], actionRect[2], actionRect[3]))
				{
					listFocus = 1;
					TipPanel.markActive();
					InputState.clearKeys();
				} else
				if(InputState.isKeyPressed(0x40000))
				{
					listFocus = 1;
					TipPanel.markActive();
					InputState.clearKeys();
				} else
				{
					// While the button has focus, key 1 moves focus up to the list, key 2 keeps it
					// on the button, and key 0x10000 backs out.
					if(listFocus != 0)
					{
						if(InputState.isKeyPressed(1))
						{
							listFocus = 0;
							selectedState = 0;
							InputState.clearKeys();
						} else
						if(InputState.isKeyPressed(2))
						{
							listFocus = 1;
							InputState.clearKeys();
						} else
						if(InputState.isKeyPressed(0x10000))
						{
							InputState.clearKeys();
							back = true;
						}
					}
					byte oldTab = tabIndex;
					TabStrip.navigate("menu", 3);
					tabIndex = (byte)TabStrip.getSelected("menu");
					// Same tab as last frame, so this frame handles list input and any data that
					// has arrived.
					if(oldTab == tabIndex)
					{
						// Asks again when there is no data yet or the status message flagged news,
						// but never while a request is already pending.
						if((achieveIds == null || requested) && requestStage == 0)
							requestList();
						byte tab = tabIndex;
						// Read and clear the change flag set by loadData, so the refresh and
						// KingGuide.trigger run once per load.
						boolean changed = categoryLoaded[tab];
						categoryLoaded[tab] = false;
						if(changed)
						{
							refreshList();
							KingGuide.trigger((byte)5);
						}
						int list_action = TipPanel.getActiveState();
						UiLayout.getSelected(checkKey);
						// refreshList is cheap when the row count has not changed, so calling it
						// every frame only rebuilds the list after the data has changed size.
						refreshList();
						// a row index equal to the row count moves the focus down to the button
						boolean toButton = false;
						// SelectList.update reports everything in one int. -1 means nothing
						// happened, a row index means a move, row + 10000 means an activated row,
						// and -(row + 100) means a touched row. The list gets mode 3 only while it
						// holds focus and no button is chosen.
						int row = SelectList.update("task", listFocus == 0 && selectedState == 0 ? 3 : 2);
						// For example, 10003 selects row 3 and opens it straight away, and -102
						// only selects row 2.
						if(row >= 10000)
						{
							row -= 10000;
							selectedIndex = (byte)row;
							listFocus = 0;
							selectedState = 0;
							applyEntryCheck();
						} else
						if(row <= -100)
						{
							selectedIndex = (byte)(-row - 100);
							listFocus = 0;
							selectedState = 0;
						} else
						if(itemCount != 0 && row == itemCount)
							toButton = true;
						else
						if(row != -1)
							selectedIndex = (byte)row;
						if(toButton)
							listFocus = 1;
						else
						if(list_action == 2)
							applyEntryCheck();
					} else
					{
						// the tab changed: rebuild the rows for it
						if(tabIndex == 0)
						{
							itemCount = -1;
							if(achieveIds != null && achieveIds[0] != null)
								itemCount = achieveIds[0].length;
							int header_height = Background.getHeight(2523, 0);
							int listLimit = contentRect[3] - header_height;
							rowPitch = (short)(Background.getHeight(1992, 0) + 3);
							UiLayout.reset(checkKey, true);
							String ui_panel_list[] = {
								"checkScore"
							};
							short out[] = {
								2843
							};
							short list_rect[] = {
								contentRect[0], (short)(contentRect[1] + header_height), contentRect[2], (short)listLimit
							};
							SelectList.remove("task");
							if(SelectList.create("task", list_rect) == 0)
							{
								for(int i = 0; i < itemCount; i++)
									SelectList.addRow("task", rowPitch);

							}
							if(itemCount == 0)
								selectedState = 1;
							else
								selectedState = 0;
							listFocus = 0;
						} else
						if(tabIndex == 1)
						{
							itemCount = -1;
							if(achieveIds != null && achieveIds[1] != null)
								itemCount = achieveIds[1].length;
							int header_height = Background.getHeight(2523, 0);
							int listLimit = contentRect[3] - header_height;
							rowPitch = (short)(Background.getHeight(1992, 0) + 3);
							UiLayout.reset(checkKey, true);
							String ui_panel_list[] = {
								"checkScore"
							};
							short out[] = {
								2843
							};
							short list_rect[] = {
								contentRect[0], (short)(contentRect[1] + header_height), contentRect[2], (short)listLimit
							};
							SelectList.remove("task");
							if(SelectList.create("task", list_rect) == 0)
							{
								for(int i = 0; i < itemCount; i++)
									SelectList.addRow("task", rowPitch);

							}
							if(itemCount == 0)
								selectedState = 1;
							else
								selectedState = 0;
							listFocus = 0;
						} else
						{
							itemCount = -1;
							if(achieveIds != null && achieveIds[tabIndex] != null)
								itemCount = achieveIds[tabIndex].length;
							int listLimit = contentRect[3] - 20;
							rowPitch = (short)(Background.getHeight(1992, 0) + 3);
							short list_rect[] = {
								contentRect[0], (short)(contentRect[1] + 20), contentRect[2], (short)listLimit
							};
							UiLayout.reset(checkKey, true);
							String ui_panel_list[] = {
								"checkScore"
							};
							short out[] = {
								2843
							};
							SelectList.remove("task");
							if(SelectList.create("task", list_rect) == 0)
							{
								for(int i = 0; i < itemCount; i++)
									SelectList.addRow("task", rowPitch);

							}
							if(itemCount == 0)
								selectedState = 1;
							else
								selectedState = 0;
							listFocus = 0;
						}
						// Clears any pending button state so the tab switch does not also trigger
						// the button.
						TipPanel.reset();
					}
				}
			if(btn_action == 2 || back)
			{
				// With focus on the button, the action closes the panel after removing the shared
				// scroll bar and list.
				if(listFocus == 1)
				{
					InputState.clearKeys();
					ScrollBar.remove("menu");
					SelectList.remove("task");
					TipPanel.reset();
					return 0;
				}
				if(listFocus == 0)
				{
					// Tab 0 switches to the detail view at once, even while its text is still
					// being fetched. Tab 1, and the other tabs through applyEntryCheck, switch
					// only when the description is already cached; otherwise onTaskInfo switches.
					if(tabIndex == 0)
					{
						if(selectedState == 0)
						{
							redrawPending = true;
							screenState = 1;
							showDetail(0, achieveIds[0][selectedIndex]);
							if(achieveDescs[categoryIndex][selectedEntry] == null)
							{
								sendTaskInfo(categoryIndex, selectedId);
								TipPanel.showNotice("\u83B7\u53D6\u4FE1\u606F");
							} else
							{
								screenState = 1;
							}
						} else
						if(selectedState == 1 && UiLayout.getSelected(checkKey) == 0)
						{
							UiLayout.reset(checkKey, true);
							screenState = 3;
							screenMode = 0;
							setupScreen();
						}
					} else
					if(tabIndex == 1)
					{
						if(selectedState == 0)
						{
							redrawPending = true;
							showDetail(tabIndex, achieveIds[tabIndex][selectedIndex]);
							if(achieveDescs[categoryIndex][selectedEntry] == null)
							{
								sendTaskInfo(categoryIndex, selectedId);
								TipPanel.showNotice("\u83B7\u53D6\u4FE1\u606F");
							} else
							{
								screenState = 1;
							}
						} else
						if(selectedState == 1 && UiLayout.getSelected(checkKey) == 0)
						{
							UiLayout.reset(checkKey, true);
							screenState = 3;
							screenMode = 0;
							setupScreen();
						}
					} else
					{
						applyEntryCheck();
					}
				}
			}
			return -1;
		} else
		if(screenState == 1)
		{
			// The detail text takes scroll input while it has focus. When the scroll state's value
			// at index 3 reaches the one at index 7, or the scroll reports 2, focus moves to the
			// buttons.
			int btn_action = ScrollBar.update("task", subState == 0 ? 3 : 2);
			if(btn_action == 2 || ScrollBar.getState("task")[3] >= ScrollBar.getState("task")[7] && subState == 0)
			{
				subState = 1;
				if(btn_action == 2)
					InputState.clearKeys();
			}
			String text = InputState.getInputText("task");
			// Copies only new, non-empty text, so an empty read between entries does not wipe a
			// code already typed.
			if(!text.equals("") && !text.equals(inputText))
				inputText = text;
			String ui_panel_list = "task";
			// Key 1, pressed or held on the first button, hands focus back to the text.
			if(subState == 1 && UiLayout.getSelected(ui_panel_list) == 0 && (InputState.isKeyPressed(1) || InputState.isKeyHeld(1)))
				subState = 0;
			// Key 0x20000 jumps to the claim button and key 0x40000 to the return button. Both
			// only select; the press is handled by UiLayout.update below.
			if(InputState.isKeyPressed(0x20000))
			{
				subState = 1;
				TipPanel.markActive();
				UiLayout.selectKey(ui_panel_list, "task_aword");
				InputState.clearKeys();
			} else
			if(InputState.isKeyPressed(0x40000))
			{
				subState = 1;
				TipPanel.markActive();
				UiLayout.selectKey(ui_panel_list, "task_return");
				InputState.clearKeys();
			}
			// The result is the button key followed by a digit; a trailing 2 means the button was
			// activated.
			String s = UiLayout.update(ui_panel_list, subState == 1 ? 3 : 2);
			if(s.endsWith("2"))
			{
				String cmd_list_item = s.substring(0, s.length() - 1);
				if(cmd_list_item.equals("task_aword"))
				{
					// A task already marked done is claimed without a code. Otherwise a typed code
					// is sent with the claim, and an empty field only shows a prompt.
					if(achieveDone[categoryIndex][selectedEntry])
					{
						sendGainAward(selectedId, null);
						autoReceive = 0;
						TipPanel.showNotice("\u9886\u53D6\u4EFB\u52A1\u5956\u52B1");
						screenState = 0;
						UiLayout.reset(ui_panel_list, true);
					} else
					if(!inputText.equals(""))
					{
						TipPanel.showNotice("\u9886\u53D6\u4EFB\u52A1\u5956\u52B1");
						screenState = 0;
						UiLayout.reset(ui_panel_list, true);
						sendGainAward(selectedId, inputText);
						autoReceive = 0;
					} else
					{
						TipPanel.showConfirm("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801!");
					}
				} else
				if(cmd_list_item.equals("task_return"))
				{
					screenState = 0;
					UiLayout.reset(ui_panel_list, true);
				} else
				if(cmd_list_item.equals("task_input"))
					InputState.openTextInput("task", "\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801", inputText, 0, 0, 100, 0, false);
			}
		} else
		if(screenState == 2)
		{
			// Popup choice 0 claims the reward without a code and returns to the list, 2 just
			// returns, and 1 does nothing.
			String s = UiLayout.update("taskpop", 3);
			if(s.endsWith("2"))
			{
				byte code = UiLayout.getSelected("taskpop");
				if(code == 0)
				{
					autoReceive = 0;
					sendGainAward(selectedId, null);
					TipPanel.showNotice("\u9886\u53D6\u4EFB\u52A1\u5956\u52B1");
					screenState = 0;
				} else
				if(code == 1)
					;
				else
				if(code == 2)
					screenState = 0;
			}
		} else
		if(screenState == 3)
			if(screenMode == 0)
			{
				boolean back = false;
				int btn_action = TipPanel.getActiveState();
				if(btn_action == 0)
				{
					int before = labelTab;
					TabStrip.navigate(labelKey, 3);
					labelTab = TabStrip.getSelected(labelKey);
					// A touch on one of the four buttons only moves focus to it: all is 4,
					// achieved is 3, the page button is 2 and unfinished is 1.
					if(InputState.isPointerIn(1, rectAll[0], rectAll[1], rectAll[2], rectAll[3]))
					{
						subTab = 4;
						InputState.clearKeys();
						TipPanel.markActive();
					} else
					if(InputState.isPointerIn(1, rectAchieved[0], rectAchieved[1], rectAchieved[2], rectAchieved[3]))
					{
						subTab = 3;
						InputState.clearKeys();
						TipPanel.markActive();
					} else
					if(InputState.isPointerIn(1, rectRank[0], rectRank[1], rectRank[2], rectRank[3]))
					{
						subTab = 2;
						InputState.clearKeys();
						TipPanel.markActive();
					} else
					if(InputState.isPointerIn(1, rectUnfinished[0], rectUnfinished[1], rectUnfinished[2], rectUnfinished[3]))
					{
						subTab = 1;
						InputState.clearKeys();
						TipPanel.markActive();
					} else
					if(InputState.isKeyPressed(0x40000))
					{
						subTab = 4;
						TipPanel.markActive();
						InputState.clearKeys();
					} else
					{
						// Keys 1 and 2 step focus through the buttons only while a button has
						// focus; subTab stays within 0 to 4.
						if(subTab != 0)
						{
							if(InputState.isKeyPressed(1))
							{
								if(subTab > 0)
									subTab--;
								InputState.clearKeys();
							} else
							if(InputState.isKeyPressed(2))
							{
								if(subTab < 4)
									subTab++;
								InputState.clearKeys();
							} else
							if(InputState.isKeyPressed(0x10000))
							{
								back = true;
								InputState.clearKeys();
							}
						}
						// A new label tab empties the list and marks that tab as requested. Tab 3
						// builds a page-1 rank request, and the others ask for page 1 of their
						// category.
						if(before != labelTab)
						{
							if(labelTab == -1)
								labelTab = 0;
							SelectList.clear(rankListKey);
							if(labelTab == 3)
							{
								loadedTabs[labelTab] = true;
								int max_action = 1;
								String ranki_panel_list = "reqChieveRank";
								DataReader.begin("reqChieveRank");
								DataReader.writeShort(ranki_panel_list, (short)max_action);
								DataReader.build(ranki_panel_list);
								DataReader.release(ranki_panel_list);
							} else
							{
								loadedTabs[labelTab] = true;
								sendList(labelTab, 1);
							}
						}
						// Uses the same encoding as the task list: 10000 plus a row activates it,
						// the row count moves to button 1, and -(row + 100) selects a touched row.
						rankSelected = SelectList.update(rankListKey, 3);
						rankIndex = SelectList.getSelected(rankListKey);
						if(SelectList.getRowCount(rankListKey) != 0)
							if(rankSelected >= 10000)
							{
								rankSelected -= 10000;
								subTab = 0;
								back = true;
							} else
							if(rankSelected == SelectList.getRowCount(rankListKey))
							{
								rankSelected = SelectList.getRowCount(rankListKey) - 1;
								subTab = 1;
							} else
							if(rankSelected != -1 && rankSelected <= -100)
							{
								rankSelected = -rankSelected - 100;
								subTab = 0;
							}
					}
				}
				// Both branches read the page typed into "compage"; submitPageText clears the
				// text, so each entry is applied only once.
				if(labelTab == 3)
				{
					String s = InputState.getInputText("compage");
					if(!s.equals(""))
						AchievePanel.submitPageText(s);
				} else
				{
					String s = InputState.getInputText("compage");
					if(!s.equals(""))
						AchievePanel.submitPageText(s);
				}
				if(labelTab == -1)
					labelTab = 0;
				// Once the current tab has asked for data, the glass overlay is shown while it
				// waits.
				if(loadedTabs[labelTab])
					TipPanel.enableGlass();
				// Without an action or a back key the frame ends here; what follows runs only on a
				// press.
				if(btn_action != 2 && !back)
					return -1;
				if(labelTab == 3)
				{
					if(subTab == 0)
						;
					else
					if(subTab == 1)
					{
						if(labelTab >= 0)
							;
					} else
					if(subTab == 2)
						InputState.openTextInput("compage", "\u8BF7\u8F93\u5165\u9875\u7801", (new StringBuffer()).append(((short[])null)[0]).append("").toString(), 0, 1, 5, 1, false);
					else
					if(subTab == 3)
					{
						if(labelTab >= 0)
							;
					} else
					if(subTab == 4)
						return 0;
				} else
				if(subTab == 0)
				{
					if(((byte[])null)[rankIndex] != 0)
					{
						loadStage = 0;
						TipPanel.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\uFF0C\u8BF7\u7A0D\u5019 ");
						titleText = null;
						rewardType = ((byte[])null)[rankIndex];
						awaitingReward = true;
						sendDetail(((long[])null)[rankIndex]);
					}
				} else
				if(subTab == 1)
				{
					if(labelTab >= 0)
						;
				} else
				if(subTab == 2)
					InputState.openTextInput("compage", "\u8BF7\u8F93\u5165\u9875\u7801", (new StringBuffer()).append(((short[])null)[1]).append("").toString(), 0, 1, 5, 1, false);
				else
				if(subTab == 3)
				{
					if(labelTab >= 0)
						;
				} else
				if(subTab == 4)
					return 0;
			} else
			if(screenMode == 1)
			{
				int btn_action = TipPanel.getActiveState();
				// Read before the input so the edge checks below compare against the button
				// focused last frame.
				receiveSelected = UiLayout.getSelected(receiveKey);
				if(btn_action == 0)
				{
					// Key 2 on the last button and key 1 on the first are consumed here; the one
					// on the first button also hands focus back to the text.
					if(listCursor == 1 && InputState.isKeyPressed(2) && receiveSelected == UiLayout.getCount(receiveKey) - 1)
						InputState.clearKeys();
					else
					if(listCursor == 1 && InputState.isKeyPressed(1) && receiveSelected == 0)
					{
						InputState.clearKeys();
						listCursor = 0;
					}
					if(InputState.isKeyPressed(0x20000))
					{
						if(canNavigate)
						{
							listCursor = 1;
							TipPanel.markActive();
							UiLayout.selectIndex(receiveKey, 0);
						}
						InputState.clearKeys();
					}
					if(InputState.isKeyPressed(0x40000))
					{
						listCursor = 1;
						TipPanel.markActive();
						UiLayout.selectIndex(receiveKey, UiLayout.getCount(receiveKey) - 1);
						InputState.clearKeys();
					}
					// A trailing 2 turns the button press into this frame's action; a trailing 1
					// only means focus went to a button, so the frame ends there.
					String s = UiLayout.update(receiveKey, listCursor == 1 ? 3 : 2);
					if(s.endsWith("2"))
						btn_action = 2;
					else
					if(s.endsWith("1"))
					{
						listCursor = 1;
						return -1;
					}
					// The text scrolls while it has focus and hands focus to the buttons once
					// scrolled to the end, using the same test as the detail view.
					int ret = ScrollBar.update(panelListKey, listCursor == 0 ? 3 : 2);
					if(listCursor == 0 && (ret == 2 || ScrollBar.getState(panelListKey)[3] >= ScrollBar.getState(panelListKey)[7]))
					{
						listCursor = 1;
						if(ret == 2)
							InputState.clearKeys();
					}
				}
				boolean closed = false;
				if(btn_action == 2)
					if(rewardType == 2)
					{
						if(receiveSelected == 0)
						{
							awaitingReward = true;
							TipPanel.showNotice("\u9886\u53D6\u6210\u5C31\u5956\u52B1\u4E2D\uFF0C\u8BF7\u7A0D\u5019\uFF01\uFF01");
							autoReceive = 1;
							if(loadStage == 0)
								sendGainAward(((long[])null)[rankIndex], null);
							else
							if(loadStage == 1)
								sendGainAward(((long[])null)[popupIndex], null);
						} else
						if(receiveSelected == 1)
							closed = true;
					} else
					if(receiveSelected == 0)
						closed = true;
				// Closing returns to the achievement list when the dialog came from there
				// (loadStage 0) and closes the panel when it came from the popup (loadStage 1).
				if(closed)
					if(loadStage == 0)
						screenMode = 0;
					else
					if(loadStage == 1)
						return 0;
			} else
			if(screenMode == 2)
			{
				boolean back = false;
				int btn_state = TipPanel.getActiveState();
				popupSelected = UiLayout.getSelected(popupCmdKey);
				if(btn_state == 0)
				{
					// The same edge handling as the reward dialog, except that key 1 on the first
					// button does not hand focus back to the list.
					if(popupMode == 1 && InputState.isKeyPressed(2) && popupSelected == UiLayout.getCount(popupCmdKey) - 1)
						InputState.clearKeys();
					else
					if(popupMode == 1 && InputState.isKeyPressed(1) && popupSelected == 0)
						InputState.clearKeys();
					if(InputState.isKeyPressed(0x20000))
					{
						popupMode = 1;
						TipPanel.markActive();
						UiLayout.selectIndex(popupCmdKey, 0);
						InputState.clearKeys();
					}
					if(InputState.isKeyPressed(0x40000))
					{
						popupMode = 1;
						TipPanel.markActive();
						UiLayout.selectIndex(popupCmdKey, UiLayout.getCount(popupCmdKey) - 1);
						InputState.clearKeys();
					}
					String s = UiLayout.update(popupCmdKey, popupMode == 1 ? 3 : 2);
					if(s.endsWith("2"))
						btn_state = 2;
					else
					if(s.endsWith("1"))
					{
						popupMode = 1;
						return -1;
					}
					// The selection is read before the update, so an activation acts on the row
					// selected before this frame's move.
					popupIndex = SelectList.getSelected(popupListKey);
					popupRowIndex = SelectList.update(popupListKey, popupMode == 0 ? 3 : 2);
					if(SelectList.getRowCount(popupListKey) != 0)
						if(popupRowIndex >= 10000)
						{
							popupRowIndex -= 10000;
							popupMode = 0;
							back = true;
						} else
						if(popupRowIndex == SelectList.getRowCount(popupListKey))
						{
							popupRowIndex = SelectList.getRowCount(popupListKey) - 1;
							if(popupRowIndex == SelectList.getRowCount(popupListKey) - 1)
								popupMode = 1;
						} else
						if(popupRowIndex == -1)
							popupRowIndex = 0;
						else
						if(popupRowIndex <= -100)
						{
							popupRowIndex = -popupRowIndex - 100;
							popupMode = 0;
						}
				}
				if(btn_state == 2 || back)
					if(popupMode == 0)
					{
						// Any popup row except index 2 opens its reward detail and marks the
						// dialog as coming from the popup. Row 2 is drawn as a filler line.
						if(popupIndex != 2)
						{
							loadStage = 1;
							TipPanel.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\uFF0C\u8BF7\u7A0D\u5019 ");
							awaitingReward = true;
							titleText = null;
							rewardType = ((byte[])null)[popupIndex];
							sendDetail(((long[])null)[popupIndex]);
						}
					} else
					if(popupMode == 1)
					{
						// Popup button 0 rebuilds the achievement list screen and button 1 closes
						// the panel.
						if(popupSelected == 0)
						{
							screenMode = 0;
							setupScreen();
						} else
						if(popupSelected == 1)
							return 0;
					}
			}
		return -1;
	}

	/**
	 * Paints the view chosen by screenState and screenMode. It only reads state, apart from the
	 * one-shot redrawPending dim.
	 */
	public static void draw()
	{
		if(redrawPending)
		{
			redrawPending = false;
			Canvas2.fillAlpha(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
		}
		// While a tip is up, the task list is painted dimmed under it unless a claim or detail
		// answer is awaited; in that case only the tip is drawn.
		if(TipPanel.active)
		{
			if(!awaitingReward)
			{
				drawPanel();
				Canvas2.fillAlpha(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
			}
			TipPanel.draw();
			return;
		}
		if(screenState == 0)
		{
			drawPanel();
		} else
		if(screenState == 1)
		{
			drawBackdrop((short)2813);
			int x = TipPanel.dialogX + 5;
			int y = TipPanel.contentY + 5;
			// The title box is as tall as the name text measured in showDetail; the body box takes
			// the height left over above the buttons.
			TipPanel.drawFrameGrid(5, x, y, detailWidth, detailTextHeight);
			TipPanel.drawShadowText(achieveNames[categoryIndex][selectedEntry], x + 5, y + 3, x + 5, y + 3, detailWidth, detailTextHeight, 16383799, 0);
			y += detailTextHeight + 5;
			TipPanel.drawFrameGrid(5, x, y, detailWidth, detailHeight);
			if(achieveDescs[categoryIndex][selectedEntry] == null)
			{
				TipPanel.drawOutlinedText("\u5185\u5BB9\u83B7\u53D6\u5931\u8D25", x + 5, y + 5, 16383799, 0, 0);
			} else
			{
				int old_clip[] = Canvas2.getClip();
				Canvas2.setClip(x, y + 5, detailWidth, detailHeight - 10);
				ScrollBar.drawScrollBar("task", x + detailWidth - 5, y + 3, detailHeight - 6);
				int desc_top = y;
				// The body is drawn shifted up by the scroll offset at index 5 and clipped to the
				// box. Each section moves y down by the height that drawWrappedText returns.
				y -= ScrollBar.getState("task")[5] - 5;
				x += 5;
				TipPanel.drawText("\u3010\u4EFB\u52A1\u63CF\u8FF0\u3011", x, y, 0, 3328089);
				Canvas2.setColor(8321219);
				y = TipPanel.drawWrappedText(achieveDescs[categoryIndex][selectedEntry], x, y + lineHeight, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
				String taskList[] = achieveTargets[categoryIndex][selectedEntry];
				if(taskList != null && taskList.length > 0)
				{
					TipPanel.drawText("\u3010\u4EFB\u52A1\u76EE\u6807\u3011", x, y, 0, 3328089);
					y += lineHeight;
					Canvas2.setColor(8321219);
					for(int i = 0; i < taskList.length; i++)
						y = TipPanel.drawWrappedText(taskList[i], x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);

				}
				String guide = achieveGuides[categoryIndex][selectedEntry];
				if(guide != null && !guide.equals(""))
				{
					TipPanel.drawText("\u3010\u4EFB\u52A1\u6307\u5F15\u3011", x, y, 0, 3328089);
					y += lineHeight;
					Canvas2.setColor(8321219);
					y = TipPanel.drawWrappedText(guide, x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
				}
				TipPanel.drawText("\u3010\u4EFB\u52A1\u5956\u52B1\u3011", x, y, 0, 3328089);
				y += lineHeight;
				Canvas2.setColor(8321219);
				// Only category 0 has structured rewards. A negative type picks a fixed name: -1
				// gives rewardNames[0] and -6 gives rewardNames[5]. A type of 0 or more is an item
				// looked up by ItemInfo. The other categories show their reward text.
				if(categoryIndex == 0)
				{
					if(achieveRewards[categoryIndex][selectedEntry] != null)
					{
						String rewardNames[] = {
							"\u767D\u94F6", "\u9EC4\u91D1", "\u7CAE\u98DF", "\u94DC\u94B1", "\u58F0\u671B", "\u58F0\u671B"
						};
						for(int i = 0; i < achieveRewards[categoryIndex][selectedEntry].length; i++)
						{
							int type = achieveRewards[categoryIndex][selectedEntry][i][0];
							int count = achieveRewards[categoryIndex][selectedEntry][i][1];
							if(type < 0)
							{
								y = TipPanel.drawWrappedText((new StringBuffer()).append("\u83B7\u53D6").append(rewardNames[-type - 1]).append("\uFF1A").append(count).toString(), x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
							} else
							{
								String prop_name = ItemInfo.getName(type);
								y = TipPanel.drawWrappedText((new StringBuffer()).append("\u83B7\u53D6").append(prop_name).append("\uFF1A").append(count).toString(), x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
							}
						}

					} else
					{
						TipPanel.drawText("\u65E0", x, y, 0, 8321219);
					}
				} else
				{
					String aiGuide = achieveRewardText[categoryIndex][selectedEntry];
					if(aiGuide != null)
					{
						Canvas2.setColor(8321219);
						TipPanel.drawWrappedText(aiGuide, x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
					} else
					{
						TipPanel.drawText("\u65E0", x, y, 0, 8321219);
					}
				}
				// The earlier clip is restored, so the buttons below are not clipped to the body
				// box.
				Canvas2.setClip(old_clip[0], old_clip[1], old_clip[2], old_clip[3]);
			}
			if(achieveDone[categoryIndex][selectedEntry])
			{
				UiLayout.draw("task", subState == 1, true);
			} else
			{
				// Open tasks get a 30-pixel strip above the buttons for the code field; its label
				// is right-aligned against the field's left edge.
				y = (TipPanel.dialogY + TipPanel.dialogHeight) - buttonHeight - 30 - 10;
				TipPanel.drawFrameGrid(5, x - 5, y, detailWidth, 30);
				UiLayout.draw("task", subState == 1, true);
				int cx = UiLayout.getButtonX("task", "task_input");
				int cw = UiLayout.getWidth("task_input");
				TipPanel.drawOutlinedText("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801:", cx - Canvas2.textWidth("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801:"), y + (30 - lineHeight) / 2, 8321219, 0, 0);
				TipPanel.drawClippedText(inputText, cx + 5, y + (30 - lineHeight) / 2, cw - 10, 15204202);
			}
		} else
		if(screenState == 2)
		{
			// The popup frame is 10 pixels larger than the popup rectangle on every side.
			TipPanel.drawFrameGrid(4, UiLayout.getRect("taskpop")[0] - 10, UiLayout.getRect("taskpop")[1] - 10, UiLayout.getRect("taskpop")[2] + 20, UiLayout.getRect("taskpop")[3] + 20);
			UiLayout.drawPopup("taskpop", true);
		} else
		if(screenState == 3)
			if(screenMode == 0)
			{
				drawAchievePanel();
			} else
			if(screenMode == 1)
			{
				drawBackdrop((short)3497);
				int x = TipPanel.dialogX + 5;
				int y = TipPanel.dialogY + 10 + Background.getHeight(2933, 0) + 10;
				int width = DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX;
				int height = TipPanel.dialogY + TipPanel.dialogHeight - 4 - buttonHeight - 5 - y;
				TipPanel.drawFrameGrid(5, x, y - 6, width, 0);
				TipPanel.drawFrameWithText(x + 5, y - 3, 10, width - 10, "", false);
				TipPanel.drawText(titleText, x + 5, y - 6 + (0 - fontHeight) / 2, 0, 8321219);
				short off = ScrollBar.getState(panelListKey)[5];
				TipPanel.drawFrameGrid(5, x, y, DeviceInfo.getWidth() - 20 - 2 * TipPanel.dialogX, height);
				TipPanel.drawShadowText(detailText, x + 5, y + 5 - off, x + 5, y + 5, DeviceInfo.getWidth() - 20 - 2 * TipPanel.dialogX - 15, height - 15, 8321219, 0);
				ScrollBar.drawScrollBar(panelListKey, x + DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 8, y + 2, height - 4);
				UiLayout.draw(receiveKey, listCursor == 1, false);
			} else
			if(screenMode == 2)
				drawPopup();
	}

	/**
	 * Drops all cached lists, details and rank data, so the next visit has to ask the server
	 * again.
	 */
	public static void reset()
	{
		achieveIds = null;
		achieveNames = null;
		achieveDone = null;
		achieveState = null;
		achieveDescs = null;
		achieveTargets = null;
		achieveGuides = null;
		achieveRewards = null;
		achieveRewardText = null;
		categoryLoaded = new boolean[4];
		requested = false;
		tipShown = false;
		totalCount = 0;
		rankSelfId = 0L;
		rankPage = 0;
		rankSelectCount = 0;
		rankStatus = 0;
		rankIds = null;
		rankRects = null;
		rankNames = null;
		rankStates = null;
	}

	/**
	 * Sets tabIndex to -1 so the next update() rebuilds the rows for the chosen tab; a negative
	 * tab selects tab 0.
	 */
	public static void selectTab(int tab)
	{
		tabIndex = -1;
		if(tab >= 0)
			TabStrip.setSelected("menu", tab);
		else
			TabStrip.setSelected("menu", 0);
	}

	/**
	 * Paints the task list view. It rebuilds the layout rectangles with the same sums as open() if
	 * draw runs before open has set them.
	 */
	private static void drawPanel()
	{
		int x = (screenWidth - Background.getWidth(1622, 0)) / 2;
		int y = (screenHeight - Background.getHeight(1622, 0)) / 2;
		int image_index = 1622;
		Background.draw(image_index, x, y, 0);
		TipPanel.drawFrameGrid(1, 0, 0, screenWidth, screenHeight);
		if(panelRect == null || listRect == null || contentRect == null || actionRect == null)
		{
			int tt_title_height = Background.getHeight(1876, 0);
			int bg_height = screenHeight;
			int bg_width = screenWidth - 20;
			if(bg_width < 240)
				bg_width = 240;
			panelRect = (new short[] {
				(short)((screenWidth - bg_width) / 2), (short)((screenHeight - bg_height) / 2), (short)bg_width, (short)bg_height
			});
			listRect = (new short[] {
				(short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)((panelRect[3] - 35) - 35)
			});
			contentRect = (new short[] {
				(short)(listRect[0] + 5), (short)((listRect[1] + tt_title_height) + 5), (short)(listRect[2] - 10), 
				(short)((listRect[3] - tt_title_height) - 10)
			});
			actionRect = (new short[] {
				(short)((listRect[0] + listRect[2]) - buttonWidth - 2), (short)((listRect[1] + listRect[3]) + 3), (short)buttonWidth, (short)buttonHeight
			});
		}
		TipPanel.drawFrameGrid(6, listRect[0], panelRect[1] + 6, listRect[2], contentRect[1] - panelRect[1]);
		TabStrip.paint("menu");
		if(tabIndex >= 0)
		{
			int contentX = contentRect[0];
			int contentY = contentRect[1];
			short mini_tips_image_index[] = {
				2522, 2523, 2533, 2536
			};
			// The header image is drawn per tab, and the rows start 20 pixels below it.
			if(tabIndex >= 0)
			{
				Background.draw(mini_tips_image_index[tabIndex], contentX, contentY, 0);
				contentY += 20;
			}
			int achieveNum = 0;
			int completeNum = 0;
			if(itemCount <= 0)
			{
				TipPanel.drawFrameGrid(5, contentX, contentY, contentRect[2], contentRect[3] - 20);
				TipPanel.drawOutlinedText(loading ? "\u4EFB\u52A1\u8F7D\u5165\u4E2D..." : "\u6CA1\u6709\u4EFB\u52A1!", contentX + 5, contentY + 10, 8321219, 0, 0);
			} else
			{
				SelectList.drawScrollBar("task", (contentRect[0] + contentRect[2]) - 5, contentY + 3, contentRect[3] - 20 - 6);
				int old_clip[] = Canvas2.getClip();
				Canvas2.setClip(contentRect[0], contentY, contentRect[2], contentRect[3] - 20);
				short scroll = SelectList.getState("task")[4];
				// Done entries are counted before the visibility check, so the done/total figure
				// covers every row and not only those on screen.
				for(int i = 0; i < itemCount; i++)
				{
					achieveNum++;
					if(achieveState[tabIndex][i] == 1)
						completeNum++;
					int top = SelectList.getRowTop("task", i);
					// Rows that are fully above the top or start below the content area are
					// skipped; drawing is clipped as well.
					if(top + rowPitch - scroll <= 0 || top - scroll > contentRect[3])
						continue;
					boolean focused = listFocus == 0 && selectedIndex == i && selectedState == 0;
					TipPanel.drawFrameGrid(5, contentX, contentY + top - scroll, contentRect[2] - 10, rowPitch);
					String text_color = achieveNames[tabIndex][i];
					String explain_text = "(\u672A\u5B8C\u6210)";
					if(achieveState[tabIndex][i] == 1)
					{
						explain_text = "";
						Background.draw(1992, contentX + contentRect[2] - 10 - Background.getWidth(1991, 0), contentY + top - scroll, 0);
					}
					int textY = (contentY + top) - scroll + (rowPitch - lineHeight) / 2;
					// The name scrolls only when the row is focused and the text is wider than the
					// row; otherwise it is drawn still.
					TipPanel.draw((new StringBuffer()).append("task").append(i).toString(), (new StringBuffer()).append(text_color).append(explain_text).toString(), contentX + 5, textY, contentRect[2] - 16, focused && contentRect[2] - 10 < Canvas2.textWidth((new StringBuffer()).append(text_color).append(explain_text).toString()), 3328089);
					if(focused)
						TipPanel.drawFrameGrid(3, contentX - 2, (contentY + top) - 3 - scroll, contentRect[2] - 6, rowPitch + 6);
				}

				Canvas2.setClip(old_clip[0], old_clip[1], old_clip[2], old_clip[3]);
			}
			String values = (new StringBuffer()).append(completeNum).append("/").append(achieveNum).toString();
			TipPanel.drawOutlinedText(values, (contentX + contentRect[2]) - 50, contentY - 20, 16383799, 0, 0);
		}
		String texts = "\u4EFB\u52A1\u5217\u8868";
		TipPanel.drawOutlinedText(texts, listRect[0] + 5, panelRect[1] + (listRect[1] - panelRect[1] - lineHeight) / 2, 8321219, 0, 0);
		int btn_image_index = 2547;
		TipPanel.drawFrameWithIcon(actionRect[0], actionRect[1], 8, actionRect[2], btn_image_index, listFocus == 1);
	}

	/**
	 * Rebuilds the task rows only when the current tab's entry count differs from the list's row
	 * count, and tries to keep the cursor sensible.
	 */
	private static void refreshList()
	{
		if(achieveIds == null)
			itemCount = 0;
		else
			itemCount = achieveIds[tabIndex].length;
		// An unchanged count returns at once, which keeps the current selection and scroll
		// position.
		if(itemCount == SelectList.getRowCount("task"))
			return;
		int oldCount = SelectList.getRowCount("task");
		short topIndex = SelectList.getState("task")[4];
		int listLimit = contentRect[3] - 20;
		rowPitch = (short)(Background.getHeight(1992, 0) + 3);
		UiLayout.reset(checkKey, true);
		String ui_panel_list[] = {
			"checkScore"
		};
		short out[] = {
			2843
		};
		short list_rect[] = {
			contentRect[0], (short)(contentRect[1] + 20), contentRect[2], (short)listLimit
		};
		SelectList.remove("task");
		if(SelectList.create("task", list_rect) == 0)
		{
			for(int i = 0; i < itemCount; i++)
				SelectList.addRow("task", rowPitch);

		}
		// Going from 5 rows to 7 selects row 5, the first new one, and keeps the scroll top. Going
		// from 7 to 5 selects the last row, row 4.
		if(oldCount < 0)
			SelectList.setSelected("task", 0);
		else
		if(oldCount >= SelectList.getRowCount("task"))
			SelectList.setSelected("task", SelectList.getRowCount("task") - 1);
		else
		{
			SelectList.setSelected("task", oldCount);
			SelectList.getState("task")[4] = topIndex;
		}
	}

	/**
	 * Opens the selected row, or, with an empty list and the check button chosen, switches to the
	 * achievement screen.
	 */
	private static void applyEntryCheck()
	{
		if(selectedState == 0)
		{
			redrawPending = true;
			showDetail(tabIndex, achieveIds[tabIndex][selectedIndex]);
			// A null description means the detail has not been fetched yet. The request goes out,
			// and onTaskInfo switches to the detail view when it answers.
			if(achieveDescs[categoryIndex][selectedEntry] == null)
			{
				sendTaskInfo(categoryIndex, selectedId);
				TipPanel.showNotice("\u83B7\u53D6\u4FE1\u606F");
			} else
			{
				screenState = 1;
			}
		} else
		if(selectedState == 1 && UiLayout.getSelected(checkKey) == 0)
		{
			UiLayout.reset(checkKey, true);
			screenState = 3;
			screenMode = 0;
			setupScreen();
		}
	}

	/**
	 * Selects the entry and lays out the detail view. It must run before the detail is drawn,
	 * because draw() reads the sizes and buttons set here.
	 */
	private static void showDetail(int category, long entryId)
	{
		categoryIndex = (byte)category;
		selectedId = entryId;
		selectedEntry = findEntry(categoryIndex, selectedId);
		detailWidth = TipPanel.dialogWidth - 10;
		detailTextHeight = TipPanel.measureTextHeight(achieveNames[categoryIndex][selectedEntry], detailWidth) + 6;
		detailHeight = TipPanel.footerY - 20 - buttonHeight - detailTextHeight;
		int textWidth = 50 + 2 * margin;
		String key = "task";
		String text[] = {
			"task_aword", "task_return", "task_input"
		};
		int cx = Canvas2.textWidth("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801:");
		// The code field takes the width left after its label, but at most three quarters of the
		// box. With a 200-wide box and an 80-wide label it is 100; with a 20-wide label it is
		// capped at 150.
		int cw = detailWidth - 20 - cx;
		if(cw > detailWidth * 3 / 4)
			cw = detailWidth * 3 / 4;
		UiLayout.reset(key, true);
		UiLayout.define(text[0], 8, 2639, 2639, "", textWidth);
		UiLayout.define(text[1], 8, 2547, 2547, "", textWidth);
		UiLayout.define(text[2], 11, -1, -1, "", cw);
		if(UiLayout.create(key) == 0)
		{
			int ty = (TipPanel.dialogY + TipPanel.dialogHeight) - buttonHeight - 5;
			// An open task gets the code field and a claim button, and its body box shrinks by the
			// 30-pixel strip. A done task gets the claim button only when its state is 1. The
			// return button is always added at the right.
			if(!achieveDone[categoryIndex][selectedEntry])
			{
				detailHeight = TipPanel.footerY - 25 - buttonHeight - detailTextHeight - 30;
				UiLayout.addButton(key, text[2], (screenWidth - (cx + cw)) / 2 + cx, ty - 5 - 30 + (30 - TipPanel.getFrameWidth(11)) / 2);
				UiLayout.addButton(key, text[0], TipPanel.dialogX + 5, ty);
			} else
			if(achieveState[categoryIndex][selectedEntry] == 1)
				UiLayout.addButton(key, text[0], TipPanel.dialogX + 5, ty);
			UiLayout.addButton(key, text[1], (TipPanel.dialogX + TipPanel.dialogWidth) - 5 - textWidth, ty);
		}
		ScrollBar.remove("task");
		ScrollBar.setRect("task", new short[] {
			(short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 16 + 2 * lineHeight), (short)detailWidth, (short)detailHeight
		});
		layoutDetail();
		inputText = "";
		// Focus starts on the buttons, and any code typed before is cleared.
		subState = 1;
	}

	/**
	 * Measures the detail body with the same sections as draw() and sets the scroll content size
	 * to match. Changing one without the other breaks the scrolling.
	 */
	private static void layoutDetail()
	{
		if(achieveDescs[categoryIndex][selectedEntry] != null)
		{
			int yaya = lineHeight;
			yaya += TipPanel.measureTextHeight(achieveDescs[categoryIndex][selectedEntry], detailWidth - 20);
			String taskList[] = achieveTargets[categoryIndex][selectedEntry];
			if(taskList != null && taskList.length > 0)
			{
				yaya += lineHeight;
				for(int i = 0; i < taskList.length; i++)
					yaya += TipPanel.measureTextHeight(taskList[i], detailWidth - 20);

			}
			String guide = achieveGuides[categoryIndex][selectedEntry];
			if(guide != null && !guide.equals(""))
			{
				yaya += lineHeight;
				yaya += TipPanel.measureTextHeight(guide, detailWidth - 20);
			}
			yaya += lineHeight;
			if(categoryIndex == 0)
			{
				if(achieveRewards[categoryIndex][selectedEntry] != null)
				{
					for(int i = 0; i < achieveRewards[categoryIndex][selectedEntry].length; i++)
					{
						int type = achieveRewards[categoryIndex][selectedEntry][i][0];
						int count = achieveRewards[categoryIndex][selectedEntry][i][1];
						if(type < 0)
						{
							yaya += TipPanel.measureTextHeight((new StringBuffer()).append("\u83B7\u53D6\u91D1\u94B1\uFF1A").append(count).toString(), detailWidth - 20);
						} else
						{
							String prop_name = ItemInfo.getName(type);
							yaya += TipPanel.measureTextHeight((new StringBuffer()).append("\u83B7\u53D6").append(prop_name).append("\uFF1A").append(count).toString(), detailWidth - 20);
						}
					}

				} else
				{
					yaya += lineHeight;
				}
			} else
			{
				String aiGuide = achieveRewardText[categoryIndex][selectedEntry];
				if(aiGuide != null)
					yaya += TipPanel.measureTextHeight(aiGuide, detailWidth - 20);
				else
					yaya += lineHeight;
			}
			// The scroll position goes back to the top for each newly laid out entry.
			ScrollBar.getState("task")[5] = (short)0;
			ScrollBar.getState("task")[6] = (short)0;
			int m = detailWidth;
			int n = yaya;
			// 20 pixels are added to the height so the last line can be scrolled clear of the box
			// edge.
			ScrollBar.setContentSize("task", m, n + 20);
		}
	}

	public static void setAutoReceive(int value)
	{
		autoReceive = value;
	}

	/**
	 * Builds the layout for screenMode 0, the label tabs, list and four buttons, or 2, the popup
	 * list and its buttons. Mode 1 builds nothing here.
	 */
	private static void setupScreen()
	{
		if(screenMode == 0)
		{
			short images[][] = {
				new short[] { 3450, 3449 }, new short[] { 3468, 3467 }, new short[] { 3472, 3471 }, new short[] { 2215, 2214 }
			};
			String content_name_ex[] = {
				"\u5168\u90E8", "\u672A\u8FBE\u6210", "\u5DF2\u8FBE\u6210", "\u6392\u884C\u699C"
			};
			Background.getHeight(1876, 0);
			int bg_height = screenHeight;
			int bg_width = screenWidth - 20;
			// Unlike open(), a screen under 260 wide makes the panel the full screen width instead
			// of clamping it to 240.
			if(bg_width < 240)
				bg_width = screenWidth;
			panelRect = (new short[] {
				(short)((screenWidth - bg_width) / 2), (short)((screenHeight - bg_height) / 2), (short)bg_width, (short)bg_height
			});
			rankArea = (new short[] {
				(short)(panelRect[0] + 10), (short)(panelRect[1] + 3 * fontHeight + 5 + 10), (short)(panelRect[2] - 20), (short)(panelRect[3] - 3 * fontHeight - 5 - 10 - 35)
			});
			UiLayout.reset(checkKey, true);
			TabStrip.removeTab(labelKey);
			TabStrip.addTab(labelKey, rankArea);
			for(int tab_index = 0; tab_index < images.length; tab_index++)
				TabStrip.addTabItem(labelKey, images[tab_index], null);

			// Gap between the four buttons. A 280-wide area with 60-wide buttons gives (276 - 240)
			// / 3 = 12. From the left they are unfinished, page, achieved and all.
			int gap = (rankArea[2] - 4 - 4 * buttonWidth) / 3;
			rectAll = (new short[] {
				(short)((rankArea[0] + rankArea[2]) - buttonWidth - 2), (short)((rankArea[1] + rankArea[3]) + 3), (short)buttonWidth, (short)buttonHeight
			});
			rectUnfinished = (new short[] {
				(short)(rankArea[0] + 2), (short)((rankArea[1] + rankArea[3]) + 3), (short)buttonWidth, (short)buttonHeight
			});
			rectAchieved = (new short[] {
				(short)(rankArea[0] + 2 + 2 * buttonWidth + gap * 2), (short)((rankArea[1] + rankArea[3]) + 3), (short)buttonWidth, (short)buttonHeight
			});
			rectRank = (new short[] {
				(short)(rankArea[0] + 2 + buttonWidth + gap), (short)((rankArea[1] + rankArea[3]) + 3), (short)buttonWidth, (short)buttonHeight
			});
			int listTop = rankArea[1] - fontHeight + 2 * fontHeight + 5;
			short list_rect[] = {
				(short)(rankArea[0] + 5), (short)(rankArea[1] - fontHeight + 2 * fontHeight + 5), (short)(rankArea[2] - 20), (short)(rankArea[1] + rankArea[3] - listTop - 10)
			};
			SelectList.create(rankListKey, list_rect);
			// labelTab -1 makes the first update() see a tab change and request data; focus starts
			// on the all button.
			labelTab = -1;
			subTab = 4;
			InputState.resetInput("compage");
		} else
		if(screenMode != 1 && screenMode == 2)
		{
			int title_height = Background.getHeight(2933, 0);
			popupRowHeight = 40;
			// The list runs from below the title, inside the lower three quarters of the dialog,
			// down to the buttons at listBottom.
			int listTop = TipPanel.dialogY + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2 + title_height + 10;
			int listBottom = TipPanel.dialogY + Background.getHeight(2933, 0) + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2 + TipPanel.dialogHeight * 3 / 4 - TipPanel.getFrameWidth(9) - Background.getHeight(2933, 0) - 3;
			int listHeight = listBottom - listTop - 10;
			String key[] = {
				"CheckAchiName", "AchievePopReturn"
			};
			String text[] = {
				"\u67E5\u770B\u6210\u5C31", "\u8FD4\u56DE"
			};
			short frame[] = {
				3496, 2547
			};
			UiLayout.define(key[0], 8, frame[0], frame[0], text[0], wideButtonWidth);
			UiLayout.define(key[1], 8, frame[1], frame[1], text[1], buttonWidth);
			if(UiLayout.create(popupCmdKey) == 0)
			{
				UiLayout.addButton(popupCmdKey, key[0], (short)(TipPanel.dialogX + 5), (short)listBottom);
				UiLayout.addButton(popupCmdKey, key[1], (short)(TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - 5), (short)listBottom);
			}
			popupListRect = (new short[] {
				(short)(TipPanel.dialogX + 5), (short)listTop, (short)(DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX), (short)listHeight
			});
			SelectList.clear(popupListKey);
			SelectList.create(popupListKey, popupListRect);
			popupMode = 1;
		}
	}

	/**
	 * Paints the achievement screen: a title frame, the label tabs, a two-line summary box, the
	 * list or an empty message, and the four buttons.
	 */
	private static void drawAchievePanel()
	{
		int tt_title_height = Background.getHeight(1876, 0);
		int x = (screenWidth - Background.getWidth(1622, 0)) / 2;
		int y = (screenHeight - Background.getHeight(1622, 0)) / 2;
		int image_index = 1622;
		Background.draw(image_index, x, y, 0);
		TipPanel.drawFrameGrid(1, 0, 0, screenWidth, screenHeight);
		TipPanel.drawFrameWithIcon((screenWidth - rankArea[2]) / 2, rankArea[1] - 3 * fontHeight - 5 - 2, 9, rankArea[2], 3502, false);
		TabStrip.paint(labelKey);
		TipPanel.drawFrameGrid(5, rankArea[0] + 2, rankArea[1] - 3 * fontHeight - 2 - 5 + buttonHeight + 2, rankArea[2] - 4, 2 * fontHeight + 5);
		String pointText = "\u5F53\u524D\u6210\u5C31\u70B9\u6570\uFF1A";
		String rankText = (new StringBuffer()).append("\u6392\u884C\uFF1A").append(0).append(" ").toString();
		String progressText = (new StringBuffer()).append("\u5B8C\u6210\u5EA6\uFF1A").append(0).append("/").append(0).toString();
		int textY = rankArea[1] - 3 * fontHeight - 5 - 2 + buttonHeight + 2 + (2 * fontHeight + 5 - 2 * fontHeight) / 2;
		TipPanel.drawText((new StringBuffer()).append(pointText).append(0L).append("\u70B9").toString(), rankArea[0] + 5, textY, 0, 8321219);
		TipPanel.drawText(rankText, rankArea[0] + 5, textY + fontHeight, 0, 8321219);
		TipPanel.drawText(progressText, rankArea[0] + 5 + Canvas2.textWidth(pointText), textY + fontHeight, 0, 8321219);
		int listTop = rankArea[1] - fontHeight + 2 * fontHeight + 5;
		int listWidth = rankArea[2] - 10;
		int listLeft = rankArea[0] + 5;
		// Nothing below is drawn until a label tab has been picked.
		if(labelTab != -1)
		{
			// An empty list shows a waiting text when the tab's request has gone out and an empty
			// text otherwise.
			if(SelectList.getRowCount(rankListKey) <= 0)
			{
				TipPanel.drawFrameGrid(5, rankArea[0] + 5, rankArea[1] - Canvas2.fontHeight() + 2 * Canvas2.fontHeight() + 5, rankArea[2] - 10, rankArea[3] - tt_title_height - 10);
				if(labelTab >= 0)
					TipPanel.drawOutlinedText(loadedTabs[labelTab] ? "\u6210\u5C31\u5217\u8868\u8BF7\u6C42\u4E2D......" : "\u6682\u65E0\u6210\u5C31\u4FE1\u606F", rankArea[0] + 5, rankArea[1] - Canvas2.fontHeight() + 2 * Canvas2.fontHeight() + 5 + 5, 8321219, 0, 0);
				else
					TipPanel.drawOutlinedText("\u6682\u65E0\u6210\u5C31\u4FE1\u606F", rankArea[0] + 5, rankArea[1] - Canvas2.fontHeight() + 2 * Canvas2.fontHeight() + 5 + 5, 8321219, 0, 0);
			} else
			{
				SelectList.drawScrollBar(rankListKey, rankArea[0] + listWidth, listTop, rankArea[3] - tt_title_height - 10);
				int old_clip13[] = Canvas2.getClip();
				Canvas2.setClip(rankArea[0] + 5, listTop, listWidth, (rankArea[1] + rankArea[3]) - listTop - 8);
				short scroll = SelectList.getState(rankListKey)[4];
				for(int i = 0; i < SelectList.getRowCount(rankListKey); i++)
				{
					if(labelTab == -1)
						labelTab = 0;
					int top = SelectList.getRowTop(rankListKey, i);
					// The same culling as the task list, against the list area's height.
					if(top + rankRowHeight - scroll <= 0 || top - scroll > (rankArea[1] + rankArea[3]) - listTop - 10)
						continue;
					if(labelTab != 3 && ((byte[])null)[i] == 0)
						TipPanel.drawFrameGrid(8, listLeft, listTop + top - scroll, listWidth - 10, rankRowHeight);
					else
						TipPanel.drawFrameGrid(5, listLeft, listTop + top - scroll, listWidth - 10, rankRowHeight);
					int rowHeight = rankRowHeight;
					int rowWidth = listWidth - 10;
					int rowTop = listTop + top - scroll;
					int rowLeft = listLeft;
					int iVal1 = i;
					String completeText[] = {
						"(\u672A\u5F00\u542F)", "(\u672A\u5B8C\u6210)", "(\u5DF2\u5B8C\u6210)", "(\u5DF2\u8FBE\u6210)"
					};
					short imageIndex[] = {
						0, 0, 1992, 3377
					};
					if(labelTab == 3)
					{
						TipPanel.drawText((new StringBuffer()).append(((short[])null)[iVal1]).append(".").append((String)null).append("(").append(((long[])null)[iVal1]).append(")").toString(), rowLeft + 5, rowTop + (rowHeight - Canvas2.fontHeight()) / 2, 0, 8321219);
					} else
					{
						if(((byte[])null)[iVal1] == 0)
							((Object[])null)[iVal1] = "??????";
						StringBuffer pre_txt = (new StringBuffer()).append((((short[])null)[1] - 1) * 10 + (iVal1 + 1)).append(".");
						TipPanel.drawText(pre_txt.append((String)null).append(completeText[((byte[])null)[iVal1]]).toString(), rowLeft + 5, rowTop + (rowHeight - Canvas2.fontHeight()) / 2, 0, 8321219);
						if(((byte[])null)[iVal1] == 3 || ((byte[])null)[iVal1] == 2)
						{
							int checked_content_y = Background.getHeight(imageIndex[((byte[])null)[iVal1]], 0);
							int checked_content_x = Background.getWidth(imageIndex[((byte[])null)[iVal1]], 0);
							Background.draw(imageIndex[((byte[])null)[iVal1]], (rowLeft + rowWidth) - checked_content_x - 5, rowTop + (rowHeight - checked_content_y) / 2, 0);
						}
					}
					if(rankSelected == i && subTab == 0)
						TipPanel.drawFrameGrid(3, listLeft - 2, listTop + top - 3 - scroll, listWidth - 6, rankRowHeight + 6);
				}

				Canvas2.setClip(old_clip13[0], old_clip13[1], old_clip13[2], old_clip13[3]);
			}
			// The focused button is drawn highlighted; the page button shows "page/total" text in
			// place of an icon.
			TipPanel.drawFrameWithIcon(rectAll[0], rectAll[1], 8, rectAll[2], 2547, subTab == 4);
			TipPanel.drawFrameWithIcon(rectUnfinished[0], rectUnfinished[1], 8, rectUnfinished[2], 2612, subTab == 1);
			TipPanel.drawFrameWithIcon(rectAchieved[0], rectAchieved[1], 8, rectAchieved[2], 2617, subTab == 3);
			if(labelTab >= 0)
			{
				TipPanel.drawFrameWithText(rectRank[0], rectRank[1], 8, rectRank[2], loadedTabs[labelTab] ? "0/0" : labelTab == 3 ? (new StringBuffer()).append(((short[])null)[0]).append("/").append(((short[])null)[1]).toString() : (new StringBuffer()).append(((short[])null)[1]).append("/").append(((short[])null)[0]).toString(), subTab == 2);
				return;
			}
			TipPanel.drawFrameWithText(rectRank[0], rectRank[1], 8, rectRank[2], "0/0", subTab == 2);
		}
	}

	/**
	 * Paints the popup list with its buttons. An empty list shows only a message.
	 */
	private static void drawPopup()
	{
		Background.getHeight(2933, 0);
		int image_index8 = 3501;
		TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2, 9, TipPanel.dialogWidth, 3501, false);
		TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9) + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2, TipPanel.dialogWidth, TipPanel.dialogHeight * 3 / 4 - TipPanel.getFrameWidth(9));
		UiLayout.draw(popupCmdKey, popupMode == 1, false);
		int listTop = TipPanel.dialogY + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2 + TipPanel.getFrameWidth(9) + 5;
		int listBottom = TipPanel.dialogY + Background.getHeight(2933, 0) + (TipPanel.dialogHeight / 4 + TipPanel.getFrameWidth(9)) / 2 + TipPanel.dialogHeight * 3 / 4 - TipPanel.getFrameWidth(9) - Background.getHeight(2933, 0) - 3;
		int listHeight = listBottom - listTop - 10;
		if(popupListRect == null)
			popupListRect = (new short[] {
				(short)(TipPanel.dialogX + 5), (short)listTop, (short)(DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX), (short)listHeight
			});
		if(SelectList.getRowCount(popupListKey) <= 0)
		{
			TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, listTop, popupListRect[2], listHeight + 5);
			TipPanel.drawOutlinedText("\u6682\u65E0\u6210\u5C31\u4FE1\u606F", TipPanel.dialogX + 5, listTop + 10, 8321219, 0, 0);
			return;
		}
		short x = popupListRect[2];
		short y = popupListRect[1];
		short dst_x = popupListRect[0];
		SelectList.drawScrollBar(popupListKey, popupListRect[0] + x - 10, popupListRect[1], popupListRect[3]);
		TipPanel.drawFrameWithText(dst_x + 5, listBottom - (listBottom - (popupListRect[1] + popupListRect[3])) / 2, 10, x - 5, "", false);
		int old_clip[] = Canvas2.getClip();
		Canvas2.setClip(popupListRect[0], y, x, (popupListRect[1] + popupListRect[3]) - y);
		short scroll = SelectList.getState(popupListKey)[4];
		for(int i = 0; i < SelectList.getRowCount(popupListKey); i++)
		{
			int top = SelectList.getRowTop(popupListKey, i);
			if(top + popupRowHeight - scroll <= 0 || top - scroll > popupListRect[1] + popupListRect[3] - y - 10)
				continue;
			TipPanel.drawFrameGrid(5, dst_x, y + top - scroll, x - 10, popupRowHeight);
			// Row 2 is drawn as a filler line, which matches update() ignoring an activation on
			// it.
			if(i == 2)
			{
				TipPanel.drawText("......", dst_x + 5, (y + top) - scroll + (popupRowHeight - Canvas2.fontHeight()) / 2, 0, 8321219);
			} else
			{
				int height2 = popupRowHeight;
				int width2 = x - 10;
				int y2 = y + top - scroll;
				short x2 = dst_x;
				TipPanel.drawText((new StringBuffer()).append(i + 1).append(".").append((String)null).toString(), x2 + 5, y2 + (height2 - Canvas2.fontHeight()) / 2, 0, 8321219);
				int checked_content_y = Background.getHeight(1992, 0);
				Background.draw(1992, (x2 + width2) - Background.getWidth(1992, 0) - 5, y2 + (height2 - checked_content_y) / 2, 0);
			}
			if(popupRowIndex == i && popupMode == 0)
				TipPanel.drawFrameGrid(3, dst_x - 2, (y + top) - 3 - scroll, x - 6, popupRowHeight + 6);
		}

		Canvas2.setClip(old_clip[0], old_clip[1], old_clip[2], old_clip[3]);
	}

	/**
	 * Draws the titled dialog frame shared by the detail view and the reward dialog.
	 */
	private static void drawBackdrop(short backdropImageIndex)
	{
		TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, backdropImageIndex, false);
		TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
	}

	/**
	 * Handles the status message: a count byte, then a flag. The flag is latched only while no
	 * list request is pending and none is already flagged.
	 */
	public static void onStatusUpdate(String data)
	{
		int oldCount = totalCount;
		totalCount = DataReader.readByte(data);
		boolean flag = DataReader.readBoolean(data);
		if(!requested && requestStage == 0)
		{
			requested = flag;
			if(flag && oldCount > 0)
				tipShown = true;
		}
		// A rise in the count, for example from 3 to 5, also raises the tip flag.
		if(totalCount > oldCount)
			tipShown = true;
	}

	public static int getTotalCount()
	{
		return totalCount;
	}

	public static boolean isTipShown()
	{
		return tipShown;
	}

	/**
	 * Reads four categories in order. Each has a done count, an open count, then the entries: id,
	 * name and done flag. The arrays are replaced with the new sizes, and done entries get state 1
	 * and add to totalCount.
	 */
	private static void loadData(String data)
	{
		// The outer arrays are made once and kept; only their per-category rows are replaced.
		if(achieveIds == null)
		{
			achieveIds = new long[4][];
			achieveNames = new String[4][];
			achieveDone = new boolean[4][];
			achieveState = new byte[4][];
			achieveDescs = new String[4][];
			achieveTargets = new String[4][][];
			achieveGuides = new String[4][];
			achieveRewards = new int[4][][][];
			achieveRewardText = new String[4][];
		}
		totalCount = 0;
		for(int i = 0; i < 4; i++)
		{
			byte done_count = DataReader.readByte(data);
			byte todo_count = DataReader.readByte(data);
			long _achieveIds[] = achieveIds[i];
			String _achieveDescs[] = achieveDescs[i];
			String _achieveTargets[][] = achieveTargets[i];
			String _achieveGuides[] = achieveGuides[i];
			int _achieveRewards[][][] = achieveRewards[i];
			String _achieveRewardText[] = achieveRewardText[i];
			int rank_count = done_count + todo_count;
			achieveIds[i] = new long[rank_count];
			achieveNames[i] = new String[rank_count];
			achieveDone[i] = new boolean[rank_count];
			achieveState[i] = new byte[rank_count];
			achieveTargets[i] = new String[rank_count][];
			achieveDescs[i] = new String[rank_count];
			achieveGuides[i] = new String[rank_count];
			achieveRewards[i] = new int[rank_count][][];
			achieveRewardText[i] = new String[rank_count];
			for(int j = 0; j < done_count; j++)
			{
				achieveIds[i][j] = DataReader.readLong(data);
				achieveNames[i][j] = DataReader.readString(data);
				achieveDone[i][j] = DataReader.readBoolean(data);
				achieveState[i][j] = 1;
				totalCount++;
			}

			for(int j = 0; j < todo_count; j++)
			{
				achieveIds[i][j + done_count] = DataReader.readLong(data);
				achieveNames[i][j + done_count] = DataReader.readString(data);
				achieveDone[i][j + done_count] = DataReader.readBoolean(data);
			}

			// keep the details already fetched for entries that are still present
			if(_achieveIds != null)
			{
				// Details fetched earlier are carried over to any entry whose id still appears. An
				// entry that is gone loses its detail, and a new one starts as null, so the detail
				// view fetches it.
				for(int j = 0; j < rank_count; j++)
				{
					int k;
					for(k = 0; k < _achieveIds.length; k++)
					{
						if(_achieveIds[k] != achieveIds[i][j])
							continue;
						achieveTargets[i][j] = _achieveTargets[k];
						achieveDescs[i][j] = _achieveDescs[k];
						achieveGuides[i][j] = _achieveGuides[k];
						achieveRewards[i][j] = _achieveRewards[k];
						achieveRewardText[i][j] = _achieveRewardText[k];
						break;
					}

				}

			}
			categoryLoaded[i] = true;
		}

		// The message ends with a short that is read and dropped, which keeps the reader in step
		// for any fields that follow.
		DataReader.readShort(data);
		requested = false;
		requestStage = 0;
		tipShown = false;
	}

	/**
	 * Returns the position of the id within its category, or -1 when there is no data or no match.
	 */
	private static int findEntry(int category, long entryId)
	{
		if(achieveIds == null)
			return -1;
		long ids[] = achieveIds[category];
		if(ids == null)
			return -1;
		for(int i = 0; i < ids.length; i++)
			if(ids[i] == entryId)
				return i;

		return -1;
	}

	/**
	 * Sends message 4400 with one zero byte, marks a request as pending and clears the flag from
	 * the status message.
	 */
	private static void requestList()
	{
		requestStage = 1;
		requested = false;
		NetSender.send((short)4400, new byte[] {
			0
		});
	}

	public static void onAchieveData(String data)
	{
		loadData(data);
		loading = false;
	}

	/**
	 * Message 4402 carries the category byte and the entry id. Its answer arrives at onTaskInfo.
	 */
	private static void sendTaskInfo(int category, long entryId)
	{
		String _remoteExecutes = "reqTaskInfo";
		DataReader.begin("reqTaskInfo");
		DataReader.writeByte(_remoteExecutes, (byte)category);
		DataReader.writeLong(_remoteExecutes, entryId);
		byte out[] = DataReader.build(_remoteExecutes);
		DataReader.release(_remoteExecutes);
		NetSender.send((short)4402, out);
	}

	/**
	 * Answer to sendTaskInfo: a result byte, then on 0 the category, the id, the description, a
	 * counted target list and the guide. Category 0 follows with a counted reward list and
	 * categories 1 to 3 with a reward text.
	 */
	public static void onTaskInfo(String data)
	{
		byte ok = DataReader.readByte(data);
		// The waiting notice is dismissed whether or not the fetch succeeded.
		TipPanel.setActive(false);
		if(ok == 0)
		{
			String reader = data;
			byte category = DataReader.readByte(data);
			int index = findEntry(category, DataReader.readLong(reader));
			if(index >= 0)
			{
				achieveDescs[category][index] = DataReader.readString(reader);
				byte target_count = DataReader.readByte(reader);
				achieveTargets[category][index] = new String[target_count];
				for(int i = 0; i < target_count; i++)
					achieveTargets[category][index][i] = DataReader.readString(reader);

				achieveGuides[category][index] = DataReader.readString(reader);
				if(category == 0)
				{
					byte reward_value = DataReader.readByte(reader);
					achieveRewards[category][index] = new int[reward_value][2];
					for(int k = 0; k < reward_value; k++)
					{
						// A negative reward type is followed by an int amount and any other type
						// by a short. Type -2 with 500 reads a short and then an int.
						achieveRewards[category][index][k][0] = DataReader.readShort(reader);
						if(achieveRewards[category][index][k][0] < 0)
							achieveRewards[category][index][k][1] = DataReader.readInt(reader);
						else
							achieveRewards[category][index][k][1] = DataReader.readShort(reader);
					}

				} else
				if(category == 1 || category == 2 || category == 3)
					achieveRewardText[category][index] = DataReader.readString(reader);
			}
			// Sizes the scroll for the open entry and then shows the detail view, even when the id
			// was not found.
			layoutDetail();
			screenState = 1;
		} else
		{
			TipPanel.showConfirm("\u83B7\u53D6\u5185\u5BB9\u5931\u8D25");
		}
	}

	/**
	 * Message 4404 carries the entry id, a byte that is 1 when a code follows, and then the code.
	 * A null code sends only the 0 byte.
	 */
	static void sendGainAward(long entryId, String activationCode)
	{
		String _remoteExecutes = "reqGainAward";
		DataReader.begin("reqGainAward");
		DataReader.writeLong(_remoteExecutes, entryId);
		DataReader.writeByte(_remoteExecutes, (byte)(activationCode != null ? 1 : 0));
		if(activationCode != null)
			DataReader.writeString(_remoteExecutes, activationCode);
		byte out[] = DataReader.build(_remoteExecutes);
		DataReader.release(_remoteExecutes);
		NetSender.send((short)4404, out);
	}

	/**
	 * The claim answer starts with a result byte and a full list in loadData's format. On 0,
	 * level, experience, silver, gold and an item table follow. A message string always comes last
	 * and is shown in a dialog.
	 */
	public static void onGainResult(String data)
	{
		byte ok = DataReader.readByte(data);
		loadData(data);
		if(ok == 0)
		{
			SaveRecord.setLevel(DataReader.readByte(data));
			SaveRecord.setExperience(DataReader.readLong(data));
			SaveRecord.setSilver(DataReader.readLong(data));
			SaveRecord.setGold(DataReader.readLong(data));
			ItemTable2.read(data);
		}
		String text = DataReader.readString(data);
		if(ok == 0)
			text = (new StringBuffer()).append("\u9886\u53D6\u6210\u529F!\n").append(text).toString();
		TipPanel.setPopupEnabled(true);
		TipPanel.showDialog(text, 1);
		// The task rows are rebuilt only when the claim did not come with autoReceive set.
		if(autoReceive == 0)
			refreshList();
		TipPanel.reset();
	}

	/**
	 * Message 4480 carries the category byte and the page number as a short.
	 */
	private static void sendList(int category, int page)
	{
		String _remoteExecutes = "reqChieveList";
		DataReader.begin("reqChieveList");
		DataReader.writeByte(_remoteExecutes, (byte)category);
		DataReader.writeShort(_remoteExecutes, (short)page);
		byte out[] = DataReader.build(_remoteExecutes);
		DataReader.release(_remoteExecutes);
		NetSender.send((short)4480, out);
	}

	/**
	 * Message 4484 carries only the entry id.
	 */
	private static void sendDetail(long entryIds)
	{
		String _remoteExecutes = "reqChieveDetail";
		DataReader.begin("reqChieveDetail");
		DataReader.writeLong(_remoteExecutes, entryIds);
		byte out[] = DataReader.build(_remoteExecutes);
		DataReader.release(_remoteExecutes);
		NetSender.send((short)4484, out);
	}

	/**
	 * GameState's name for update(): 0 closes the panel, -1 stays.
	 */
	public static int poll()
	{
		return update();
	}

	/**
	 * Applies the page typed into "compage" once: a number from 1 up that is not the page shown
	 * empties the list and asks for that page of the current label tab. The text is cleared so the
	 * same page is not asked for again.
	 */
	static void submitPageText(String s)
	{
		InputState.clearInputText("compage");
		if(!DeviceInfo.isNumber(s))
			return;
		int page = DeviceInfo.parseInt(s);
		// Page numbers below 1 are ignored, as is the page already shown and any page typed before
		// a label tab is picked. With page 2 shown, typing "2" does nothing.
		if(page < 1 || page == rankPage || labelTab < 0)
			return;
		rankPage = page;
		SelectList.clear(rankListKey);
		loadedTabs[labelTab] = true;
		if(labelTab == 3)
		{
			// Built as on the switch to tab 3, with the page in place of 1.
			String ranki_panel_list = "reqChieveRank";
			DataReader.begin("reqChieveRank");
			DataReader.writeShort(ranki_panel_list, (short)page);
			DataReader.build(ranki_panel_list);
			DataReader.release(ranki_panel_list);
		} else
		{
			sendList(labelTab, page);
		}
	}

	/**
	 * AchievementScreen's name for sendGainAward: claims the reward of an achievement (no code).
	 */
	static void request(long entryId, String activationCode)
	{
		sendGainAward(entryId, activationCode);
	}

	/**
	 * AchievementScreen's name for setAutoReceive (2: the claim came from the achievement screen).
	 */
	public static void setMode(int value)
	{
		setAutoReceive(value);
	}
}
