package unnamed;

public final class AchievePanel
{
	private static int screenWidth = Screen.getWidth();
	private static int screenHeight = Screen.getHeight();
	private static int lineHeight = Painter.fontHeight();
	private static int buttonHeight;
	/**
	 * Scales with screen width using integer division: 5 at 240, 6 at 320.
	 */
	private static int margin = 5 * screenWidth / 240;
	private static int buttonWidth;
	private static int wideButtonWidth;
	private static int detailWidth = 0;
	private static int detailHeight = 0;
	private static int detailTextHeight = 0;
	private static int fontHeight;
	private static boolean redrawPending = false;
	private static boolean loading;
	private static boolean tipPending;
	private static int screenState;
	private static short[][] tabIcons;
	private static short[] panelRect;
	private static short[] listRect;
	private static short[] contentRect;
	private static short[] actionRect;
	private static byte listFocus;
	private static byte tabIndex;
	private static short rowPitch;
	private static int itemCount;
	private static int selectedIndex;
	private static int selectedState;
	private static String checkKey;
	private static byte subState;
	private static byte categoryIndex;
	private static long selectedId;
	private static int selectedEntry;
	private static String inputText;
	private static int screenMode;
	private static int loadStage;
	private static int autoReceive;
	private static short[] rectUnfinished;
	private static short[] rectAchieved;
	private static short[] rectRank;
	private static short[] rectAll;
	private static String labelKey;
	private static String rankListKey;
	private static int labelTab;
	private static int subTab;
	private static int rankSelected;
	private static int rankRowHeight;
	private static int rankIndex;
	private static short[] rankArea;
	private static boolean[] loadedTabs;
	private static int listCursor;
	private static String panelListKey;
	private static String detailText;
	private static String receiveKey;
	private static int receiveSelected;
	private static boolean canNavigate;
	private static String titleText;
	private static int rewardType;
	private static int popupMode;
	private static String popupListKey;
	private static String popupCmdKey;
	private static int popupSelected;
	private static int popupRowHeight;
	private static short[] popupListRect;
	private static int popupRowIndex;
	private static int popupIndex;
	private static boolean awaitingReward;
	private static long[][] achieveIds;
	private static String[][] achieveNames;
	private static boolean[][] achieveDone;
	private static byte[][] achieveState;
	private static String[][][] achieveTargets;
	private static String[][] achieveDescs;
	private static String[][] achieveGuides;
	private static int[][][][] achieveRewards;
	private static String[][] achieveRewardText;
	private static boolean[] categoryLoaded;
	private static int totalCount;
	private static boolean requested;
	private static int requestStage;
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
		buttonHeight = Ui.getFrameWidth(8);
		// 40 plus a margin on each side, which is 50 on a 240-wide screen.
		buttonWidth = 40 + 2 * margin;
		wideButtonWidth = 60 + 2 * margin;
		fontHeight = Painter.fontHeight();
		loading = false;
		tipPending = true;
		tabIcons = (new short[][] {
			new short[] { 2325, 2322 }, new short[] { 2324, 2321 }, new short[] { 2351, 2350 }, new short[] { 2375, 2374 }
		});
		// -1 until rows are built for a tab.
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
	 * Lays out the task list, recreates the menu tab bar and requests the list. tabIndex -1 makes
	 * the first update build the rows.
	 */
	public static void open()
	{
		screenState = 0;
		screenState = 0;
		int tt_title_height = Images.getHeight(1876, 0);
		int bg_height = screenHeight;
		int bg_width = screenWidth - 20;
		// The panel is at least 240 wide. A 240-wide screen gives x 0 and width 240, and a
		// 320-wide screen gives x 10 and width 300.
		if(bg_width < 240)
			bg_width = 240;
		panelRect = (new short[] {
			(short)((screenWidth - bg_width) / 2), (short)((screenHeight - bg_height) / 2), (short)bg_width, (short)bg_height
		});
		// List area is 10 in from each side, 35 below the panel top and 35 above its bottom for
		// the button row.
		listRect = (new short[] {
			(short)(panelRect[0] + 10), (short)(panelRect[1] + 35), (short)(panelRect[2] - 20), (short)((panelRect[3] - 35) - 35)
		});
		contentRect = (new short[] {
			(short)(listRect[0] + 5), (short)((listRect[1] + tt_title_height) + 5), (short)(listRect[2] - 10), 
			(short)((listRect[3] - tt_title_height) - 10)
		});
		int button_width = 40 + 2 * margin;
		// The action button sits right-aligned just below the list area.
		actionRect = (new short[] {
			(short)((listRect[0] + listRect[2]) - button_width - 2), (short)((listRect[1] + listRect[3]) + 3), (short)button_width, (short)buttonHeight
		});
		TabBar.removeTab("menu");
		TabBar.addTab("menu", listRect);
		for(int i = 0; i < tabIcons.length; i++)
			TabBar.addTabItem("menu", tabIcons[i], "");

		listFocus = 1;
		tabIndex = -1;
		requestList();
		loading = true;
		Hud.setMode(2, false);
	}

	/**
	 * The first time the tip effect reports state 1, page 1 of category 3 is requested. tipPending
	 * is only ever set true in the static block, so this happens once.
	 */
	public static void updateTip()
	{
		if(Images.getEffectState("achievetip") == 1 && tipPending)
		{
			tipPending = false;
			sendList(3, 1);
			Ui.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\u3002\u3002");
		}
		Images.updateEffect("achievetip");
	}

	public static void layoutTip()
	{
		int h = Images.getHeight(3374, 0);
		int w = Images.getWidth(3374, 0);
		// Centred horizontally, and vertically at a third of the screen height less a third of the
		// image height.
		Images.setEffectPosition("achievetip", screenWidth / 2 - w / 2, screenHeight / 3 - h / 3);
		Images.setEffectFrame("achievetip", 0);
	}

	/**
	 * Handles input for the current screen and returns 0 when the whole panel should close, -1 to
	 * stay open. screenState 0 is the task list, 1 the task detail, 2 the taskpop menu and 3 the
	 * achievement screens chosen by screenMode.
	 */
	public static int update()
	{
		tipShown = false;
		// While a modal notice is up, nothing else is handled. When its timeout reaches 0 it is
		// closed and the reward wait is dropped.
		if(Ui.active)
		{
			if(Ui.checkTimeout() == 0)
			{
				awaitingReward = false;
				Ui.setActive(false);
			}
			return -1;
		}
		if(screenState == 0)
		{
			int btn_action = Ui.getActiveState();
			boolean back = false;
			if(btn_action == 0)
				if(Input.isPointerIn(1, actionRect[0], actionRect[1], actionRect[2], actionRect[3]))
				{
					listFocus = 1;
					Ui.markActive();
					Input.clearKeys();
				} else
				if(Input.isKeyPressed(0x40000))
				{
					listFocus = 1;
					Ui.markActive();
					Input.clearKeys();
				} else
				{
					if(listFocus != 0)
					{
						if(Input.isKeyPressed(1))
						{
							listFocus = 0;
							selectedState = 0;
							Input.clearKeys();
						} else
						if(Input.isKeyPressed(2))
						{
							listFocus = 1;
							Input.clearKeys();
						} else
						if(Input.isKeyPressed(0x10000))
						{
							Input.clearKeys();
							back = true;
						}
					}
					// tabIndex is -1 after open() and selectTab(), so the first update after
					// either always takes the rebuild branch below.
					byte oldTab = tabIndex;
					TabBar.navigate("menu", 3);
					tabIndex = (byte)TabBar.getSelected("menu");
					if(oldTab == tabIndex)
					{
						// Fetch the list when none is loaded or onStatusUpdate flagged a change,
						// but not while a request is already in flight.
						if((achieveIds == null || requested) && requestStage == 0)
							requestList();
						byte tab = tabIndex;
						// Read and clear the change flag set by loadData, so the refresh and
						// Guide.trigger run once per load.
						boolean changed = categoryLoaded[tab];
						categoryLoaded[tab] = false;
						if(changed)
						{
							refreshList();
							Guide.trigger((byte)5);
						}
						int list_action = Ui.getActiveState();
						ButtonGroup.getSelected(checkKey);
						refreshList();
						// a row index equal to the row count moves the focus down to the button
						boolean toButton = false;
						// ScrollList.update reports everything in one int. -1 means nothing
						// happened, a row index means a move, row + 10000 means an activated row,
						// and -(row + 100) means a touched row. The list gets mode 3 only while it
						// holds focus and no button is chosen.
						int row = ScrollList.update("task", listFocus == 0 && selectedState == 0 ? 3 : 2);
						// Activated row: 10003 selects row 3 and opens it through applyEntryCheck.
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
							// Touched row: -103 selects row 3 without opening it.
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
							// Stays -1 while this tab has no rows loaded, and drawPanel treats
							// that like an empty list.
							itemCount = -1;
							if(achieveIds != null && achieveIds[0] != null)
								itemCount = achieveIds[0].length;
							// Tabs 0 and 1 start the list below the header image's height, while
							// the other tabs use a fixed 20.
							int header_height = Images.getHeight(2523, 0);
							int listLimit = contentRect[3] - header_height;
							rowPitch = (short)(Images.getHeight(1992, 0) + 3);
							ButtonGroup.reset(checkKey, true);
							String ui_panel_list[] = {
								"checkScore"
							};
							short out[] = {
								2843
							};
							short list_rect[] = {
								contentRect[0], (short)(contentRect[1] + header_height), contentRect[2], (short)listLimit
							};
							ScrollList.remove("task");
							if(ScrollList.create("task", list_rect) == 0)
							{
								for(int i = 0; i < itemCount; i++)
									ScrollList.addRow("task", rowPitch);

							}
							// With no rows, focus goes to the check button instead of the list.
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
							int header_height = Images.getHeight(2523, 0);
							int listLimit = contentRect[3] - header_height;
							rowPitch = (short)(Images.getHeight(1992, 0) + 3);
							ButtonGroup.reset(checkKey, true);
							String ui_panel_list[] = {
								"checkScore"
							};
							short out[] = {
								2843
							};
							short list_rect[] = {
								contentRect[0], (short)(contentRect[1] + header_height), contentRect[2], (short)listLimit
							};
							ScrollList.remove("task");
							if(ScrollList.create("task", list_rect) == 0)
							{
								for(int i = 0; i < itemCount; i++)
									ScrollList.addRow("task", rowPitch);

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
							rowPitch = (short)(Images.getHeight(1992, 0) + 3);
							short list_rect[] = {
								contentRect[0], (short)(contentRect[1] + 20), contentRect[2], (short)listLimit
							};
							ButtonGroup.reset(checkKey, true);
							String ui_panel_list[] = {
								"checkScore"
							};
							short out[] = {
								2843
							};
							ScrollList.remove("task");
							if(ScrollList.create("task", list_rect) == 0)
							{
								for(int i = 0; i < itemCount; i++)
									ScrollList.addRow("task", rowPitch);

							}
							if(itemCount == 0)
								selectedState = 1;
							else
								selectedState = 0;
							listFocus = 0;
						}
						Marquee.reset();
					}
				}
			// On confirm or back with the action button focused, the lists are torn down and 0
			// closes the panel. With the list focused, the selected row is opened instead.
			if(btn_action == 2 || back)
			{
				if(listFocus == 1)
				{
					Input.clearKeys();
					ScrollPanel.remove("menu");
					ScrollList.remove("task");
					Marquee.reset();
					return 0;
				}
				if(listFocus == 0)
				{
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
								Ui.showNotice("\u83B7\u53D6\u4FE1\u606F");
							} else
							{
								screenState = 1;
							}
						} else
						if(selectedState == 1 && ButtonGroup.getSelected(checkKey) == 0)
						{
							ButtonGroup.reset(checkKey, true);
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
								Ui.showNotice("\u83B7\u53D6\u4FE1\u606F");
							} else
							{
								screenState = 1;
							}
						} else
						if(selectedState == 1 && ButtonGroup.getSelected(checkKey) == 0)
						{
							ButtonGroup.reset(checkKey, true);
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
			int btn_action = ScrollPanel.update("task", subState == 0 ? 3 : 2);
			// Focus moves to the buttons on an action, or once the text is scrolled to its end
			// (state[3] reaching state[7]).
			if(btn_action == 2 || ScrollPanel.getState("task")[3] >= ScrollPanel.getState("task")[7] && subState == 0)
			{
				subState = 1;
				if(btn_action == 2)
					Input.clearKeys();
			}
			String text = Input.getInputText("task");
			// An empty result is ignored, so the stored code is replaced only by a non-empty entry
			// that differs from it.
			if(!text.equals("") && !text.equals(inputText))
				inputText = text;
			String ui_panel_list = "task";
			// Key 1 on the first button hands focus back to the text.
			if(subState == 1 && ButtonGroup.getSelected(ui_panel_list) == 0 && (Input.isKeyPressed(1) || Input.isKeyHeld(1)))
				subState = 0;
			if(Input.isKeyPressed(0x20000))
			{
				subState = 1;
				Ui.markActive();
				ButtonGroup.selectKey(ui_panel_list, "task_aword");
				Input.clearKeys();
			} else
			if(Input.isKeyPressed(0x40000))
			{
				subState = 1;
				Ui.markActive();
				ButtonGroup.selectKey(ui_panel_list, "task_return");
				Input.clearKeys();
			}
			String s = ButtonGroup.update(ui_panel_list, subState == 1 ? 3 : 2);
			// A result ending in 2 means the named button was activated, and stripping that suffix
			// gives the button key.
			if(s.endsWith("2"))
			{
				String cmd_list_item = s.substring(0, s.length() - 1);
				if(cmd_list_item.equals("task_aword"))
				{
					// A done entry is claimed without a code. Otherwise the code entered is sent,
					// and an empty code only shows a prompt.
					if(achieveDone[categoryIndex][selectedEntry])
					{
						sendGainAward(selectedId, null);
						autoReceive = 0;
						Ui.showNotice("\u9886\u53D6\u4EFB\u52A1\u5956\u52B1");
						screenState = 0;
						ButtonGroup.reset(ui_panel_list, true);
					} else
					if(!inputText.equals(""))
					{
						Ui.showNotice("\u9886\u53D6\u4EFB\u52A1\u5956\u52B1");
						screenState = 0;
						ButtonGroup.reset(ui_panel_list, true);
						sendGainAward(selectedId, inputText);
						autoReceive = 0;
					} else
					{
						Ui.showConfirm("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801!");
					}
				} else
				if(cmd_list_item.equals("task_return"))
				{
					screenState = 0;
					ButtonGroup.reset(ui_panel_list, true);
				} else
				if(cmd_list_item.equals("task_input"))
					Input.openTextInput("task", "\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801", inputText, 0, 0, 100, 0, false);
			}
		} else
		if(screenState == 2)
		{
			String s = ButtonGroup.update("taskpop", 3);
			if(s.endsWith("2"))
			{
				// Button 0 claims the reward and button 2 closes the menu, while button 1 leaves
				// it open.
				byte code = ButtonGroup.getSelected("taskpop");
				if(code == 0)
				{
					autoReceive = 0;
					sendGainAward(selectedId, null);
					Ui.showNotice("\u9886\u53D6\u4EFB\u52A1\u5956\u52B1");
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
				int btn_action = Ui.getActiveState();
				if(btn_action == 0)
				{
					// Kept to detect a label tab change after navigation.
					int before = labelTab;
					TabBar.navigate(labelKey, 3);
					labelTab = TabBar.getSelected(labelKey);
					if(Input.isPointerIn(1, rectAll[0], rectAll[1], rectAll[2], rectAll[3]))
					{
						subTab = 4;
						Input.clearKeys();
						Ui.markActive();
					} else
					if(Input.isPointerIn(1, rectAchieved[0], rectAchieved[1], rectAchieved[2], rectAchieved[3]))
					{
						subTab = 3;
						Input.clearKeys();
						Ui.markActive();
					} else
					if(Input.isPointerIn(1, rectRank[0], rectRank[1], rectRank[2], rectRank[3]))
					{
						subTab = 2;
						Input.clearKeys();
						Ui.markActive();
					} else
					if(Input.isPointerIn(1, rectUnfinished[0], rectUnfinished[1], rectUnfinished[2], rectUnfinished[3]))
					{
						subTab = 1;
						Input.clearKeys();
						Ui.markActive();
					} else
					if(Input.isKeyPressed(0x40000))
					{
						subTab = 4;
						Ui.markActive();
						Input.clearKeys();
					} else
					{
						// subTab 0 is the list and 1 to 4 are the buttons. Keys 1 and 2 step
						// between them within 0 to 4.
						if(subTab != 0)
						{
							if(Input.isKeyPressed(1))
							{
								if(subTab > 0)
									subTab--;
								Input.clearKeys();
							} else
							if(Input.isKeyPressed(2))
							{
								if(subTab < 4)
									subTab++;
								Input.clearKeys();
							} else
							if(Input.isKeyPressed(0x10000))
							{
								back = true;
								Input.clearKeys();
							}
						}
						// On a label tab change the list is emptied and loadedTabs marks the tab
						// as waiting, which drawAchievePanel shows while it has no rows.
						if(before != labelTab)
						{
							if(labelTab == -1)
								labelTab = 0;
							ScrollList.clear(rankListKey);
							if(labelTab == 3)
							{
								loadedTabs[labelTab] = true;
								int max_action = 1;
								String ranki_panel_list = "reqChieveRank";
								Message.begin("reqChieveRank");
								Message.writeShort(ranki_panel_list, (short)max_action);
								Message.build(ranki_panel_list);
								Message.release(ranki_panel_list);
							} else
							{
								loadedTabs[labelTab] = true;
								// Any tab other than 3 asks for page 1.
								sendList(labelTab, 1);
							}
						}
						// Same encoding as the task list: row + 10000 activates, -(row + 100)
						// touches, and a value equal to the row count moves to button 1.
						rankSelected = ScrollList.update(rankListKey, 3);
						rankIndex = ScrollList.getSelected(rankListKey);
						if(ScrollList.getRowCount(rankListKey) != 0)
							if(rankSelected >= 10000)
							{
								rankSelected -= 10000;
								subTab = 0;
								back = true;
							} else
							if(rankSelected == ScrollList.getRowCount(rankListKey))
							{
								rankSelected = ScrollList.getRowCount(rankListKey) - 1;
								subTab = 1;
							} else
							if(rankSelected != -1 && rankSelected <= -100)
							{
								rankSelected = -rankSelected - 100;
								subTab = 0;
							}
					}
				}
				if(labelTab == 3)
				{
					String s = Input.getInputText("compage");
					if(!s.equals(""))
						Screen.submitPageText(s);
				} else
				{
					String s = Input.getInputText("compage");
					if(!s.equals(""))
						Screen.submitPageText(s);
				}
				// -1 means no label tab has been chosen yet, so it is set to 0 before it indexes
				// loadedTabs.
				if(labelTab == -1)
					labelTab = 0;
				if(loadedTabs[labelTab])
					Ui.enableGlass();
				// Only a confirm or back goes on to the button handling below.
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
						Input.openTextInput("compage", "\u8BF7\u8F93\u5165\u9875\u7801", (new StringBuffer()).append(((short[])null)[0]).append("").toString(), 0, 1, 5, 1, false);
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
						Ui.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\uFF0C\u8BF7\u7A0D\u5019 ");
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
					Input.openTextInput("compage", "\u8BF7\u8F93\u5165\u9875\u7801", (new StringBuffer()).append(((short[])null)[1]).append("").toString(), 0, 1, 5, 1, false);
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
				// Reward detail view, where listCursor 0 gives input to the text panel and 1 to
				// the buttons.
				int btn_action = Ui.getActiveState();
				receiveSelected = ButtonGroup.getSelected(receiveKey);
				if(btn_action == 0)
				{
					// Key 2 on the last button and key 1 on the first are swallowed, and key 1 on
					// the first also returns focus to the text.
					if(listCursor == 1 && Input.isKeyPressed(2) && receiveSelected == ButtonGroup.getCount(receiveKey) - 1)
						Input.clearKeys();
					else
					if(listCursor == 1 && Input.isKeyPressed(1) && receiveSelected == 0)
					{
						Input.clearKeys();
						listCursor = 0;
					}
					// This key jumps to the first button only while canNavigate is set, whereas
					// the other soft key always jumps to the last.
					if(Input.isKeyPressed(0x20000))
					{
						if(canNavigate)
						{
							listCursor = 1;
							Ui.markActive();
							ButtonGroup.selectIndex(receiveKey, 0);
						}
						Input.clearKeys();
					}
					if(Input.isKeyPressed(0x40000))
					{
						listCursor = 1;
						Ui.markActive();
						ButtonGroup.selectIndex(receiveKey, ButtonGroup.getCount(receiveKey) - 1);
						Input.clearKeys();
					}
					String s = ButtonGroup.update(receiveKey, listCursor == 1 ? 3 : 2);
					if(s.endsWith("2"))
						btn_action = 2;
					else
					if(s.endsWith("1"))
					{
						listCursor = 1;
						return -1;
					}
					int ret = ScrollPanel.update(panelListKey, listCursor == 0 ? 3 : 2);
					// As in the task detail, reaching the end of the text hands focus to the
					// buttons.
					if(listCursor == 0 && (ret == 2 || ScrollPanel.getState(panelListKey)[3] >= ScrollPanel.getState(panelListKey)[7]))
					{
						listCursor = 1;
						if(ret == 2)
							Input.clearKeys();
					}
				}
				boolean closed = false;
				// With rewardType 2 the first button claims and the second closes. For any other
				// type the first button closes.
				if(btn_action == 2)
					if(rewardType == 2)
					{
						if(receiveSelected == 0)
						{
							awaitingReward = true;
							Ui.showNotice("\u9886\u53D6\u6210\u5C31\u5956\u52B1\u4E2D\uFF0C\u8BF7\u7A0D\u5019\uFF01\uFF01");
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
				// Closing returns to the achievement list when the detail came from it (loadStage
				// 0), and closes the panel when it came from the popup (loadStage 1).
				if(closed)
					if(loadStage == 0)
						screenMode = 0;
					else
					if(loadStage == 1)
						return 0;
			} else
			if(screenMode == 2)
			{
				// Popup list with two buttons, where popupMode 0 gives input to the list and 1 to
				// the buttons.
				boolean back = false;
				int btn_state = Ui.getActiveState();
				popupSelected = ButtonGroup.getSelected(popupCmdKey);
				if(btn_state == 0)
				{
					if(popupMode == 1 && Input.isKeyPressed(2) && popupSelected == ButtonGroup.getCount(popupCmdKey) - 1)
						Input.clearKeys();
					else
					if(popupMode == 1 && Input.isKeyPressed(1) && popupSelected == 0)
						Input.clearKeys();
					if(Input.isKeyPressed(0x20000))
					{
						popupMode = 1;
						Ui.markActive();
						ButtonGroup.selectIndex(popupCmdKey, 0);
						Input.clearKeys();
					}
					if(Input.isKeyPressed(0x40000))
					{
						popupMode = 1;
						Ui.markActive();
						ButtonGroup.selectIndex(popupCmdKey, ButtonGroup.getCount(popupCmdKey) - 1);
						Input.clearKeys();
					}
					String s = ButtonGroup.update(popupCmdKey, popupMode == 1 ? 3 : 2);
					if(s.endsWith("2"))
						btn_state = 2;
					else
					if(s.endsWith("1"))
					{
						popupMode = 1;
						return -1;
					}
					popupIndex = ScrollList.getSelected(popupListKey);
					popupRowIndex = ScrollList.update(popupListKey, popupMode == 0 ? 3 : 2);
					if(ScrollList.getRowCount(popupListKey) != 0)
						if(popupRowIndex >= 10000)
						{
							popupRowIndex -= 10000;
							popupMode = 0;
							back = true;
						} else
						if(popupRowIndex == ScrollList.getRowCount(popupListKey))
						{
							popupRowIndex = ScrollList.getRowCount(popupListKey) - 1;
							if(popupRowIndex == ScrollList.getRowCount(popupListKey) - 1)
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
						// Row 2 is the ellipsis row drawn by drawPopup and cannot be opened.
						if(popupIndex != 2)
						{
							loadStage = 1;
							Ui.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\uFF0C\u8BF7\u7A0D\u5019 ");
							awaitingReward = true;
							titleText = null;
							rewardType = ((byte[])null)[popupIndex];
							sendDetail(((long[])null)[popupIndex]);
						}
					} else
					if(popupMode == 1)
					{
						// The first button goes back to the achievement screen and rebuilds its
						// layout, and the second closes the panel.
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

	public static void draw()
	{
		// Dims the screen once, on the first frame after a detail was opened.
		if(redrawPending)
		{
			redrawPending = false;
			Painter.fillAlpha(1714690, 80, 0, 0, Screen.getWidth(), Screen.getHeight());
		}
		if(Ui.active)
		{
			// While a reward claim is pending only the dialog is drawn. Otherwise the list is
			// drawn dimmed behind it.
			if(!awaitingReward)
			{
				drawPanel();
				Painter.fillAlpha(1714690, 80, 0, 0, Screen.getWidth(), Screen.getHeight());
			}
			Ui.draw();
			return;
		}
		if(screenState == 0)
		{
			drawPanel();
		} else
		if(screenState == 1)
		{
			drawBackdrop((short)2813);
			int x = Ui.dialogX + 5;
			int y = Ui.contentY + 5;
			Ui.drawFrameGrid(5, x, y, detailWidth, detailTextHeight);
			Ui.drawShadowText(achieveNames[categoryIndex][selectedEntry], x + 5, y + 3, x + 5, y + 3, detailWidth, detailTextHeight, 16383799, 0);
			y += detailTextHeight + 5;
			Ui.drawFrameGrid(5, x, y, detailWidth, detailHeight);
			if(achieveDescs[categoryIndex][selectedEntry] == null)
			{
				Ui.drawOutlinedText("\u5185\u5BB9\u83B7\u53D6\u5931\u8D25", x + 5, y + 5, 16383799, 0, 0);
			} else
			{
				int old_clip[] = Painter.getClip();
				Painter.setClip(x, y + 5, detailWidth, detailHeight - 10);
				ScrollPanel.drawScrollBar("task", x + detailWidth - 5, y + 3, detailHeight - 6);
				int desc_top = y;
				// Text scrolls by the panel offset state[5], while desc_top keeps the unscrolled
				// top that each wrapped block clips to.
				y -= ScrollPanel.getState("task")[5] - 5;
				x += 5;
				Ui.drawText("\u3010\u4EFB\u52A1\u63CF\u8FF0\u3011", x, y, 0, 3328089);
				Painter.setColor(8321219);
				y = Painter.drawWrappedText(achieveDescs[categoryIndex][selectedEntry], x, y + lineHeight, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
				String taskList[] = achieveTargets[categoryIndex][selectedEntry];
				if(taskList != null && taskList.length > 0)
				{
					Ui.drawText("\u3010\u4EFB\u52A1\u76EE\u6807\u3011", x, y, 0, 3328089);
					y += lineHeight;
					Painter.setColor(8321219);
					for(int i = 0; i < taskList.length; i++)
						y = Painter.drawWrappedText(taskList[i], x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);

				}
				String guide = achieveGuides[categoryIndex][selectedEntry];
				if(guide != null && !guide.equals(""))
				{
					Ui.drawText("\u3010\u4EFB\u52A1\u6307\u5F15\u3011", x, y, 0, 3328089);
					y += lineHeight;
					Painter.setColor(8321219);
					y = Painter.drawWrappedText(guide, x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
				}
				Ui.drawText("\u3010\u4EFB\u52A1\u5956\u52B1\u3011", x, y, 0, 3328089);
				y += lineHeight;
				Painter.setColor(8321219);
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
							// A negative type picks a currency name counting from -1: -1 is entry
							// 0 and -6 is entry 5.
							if(type < 0)
							{
								y = Painter.drawWrappedText((new StringBuffer()).append("\u83B7\u53D6").append(rewardNames[-type - 1]).append("\uFF1A").append(count).toString(), x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
							} else
							{
								String prop_name = Items.getName(type);
								y = Painter.drawWrappedText((new StringBuffer()).append("\u83B7\u53D6").append(prop_name).append("\uFF1A").append(count).toString(), x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
							}
						}

					} else
					{
						Ui.drawText("\u65E0", x, y, 0, 8321219);
					}
				} else
				{
					String aiGuide = achieveRewardText[categoryIndex][selectedEntry];
					if(aiGuide != null)
					{
						Painter.setColor(8321219);
						Painter.drawWrappedText(aiGuide, x, y, x, desc_top + 5, detailWidth - 15, detailHeight - 10);
					} else
					{
						Ui.drawText("\u65E0", x, y, 0, 8321219);
					}
				}
				Painter.setClip(old_clip[0], old_clip[1], old_clip[2], old_clip[3]);
			}
			if(achieveDone[categoryIndex][selectedEntry])
			{
				ButtonGroup.draw("task", subState == 1, true);
			} else
			{
				// Same strip position as in showDetail: dialogY + dialogHeight - buttonHeight -
				// 40.
				y = (Ui.dialogY + Ui.dialogHeight) - buttonHeight - 30 - 10;
				Ui.drawFrameGrid(5, x - 5, y, detailWidth, 30);
				ButtonGroup.draw("task", subState == 1, true);
				int cx = ButtonGroup.getButtonX("task", "task_input");
				int cw = Buttons.getWidth("task_input");
				// The label ends where the input button starts and is centred vertically in the
				// 30-pixel strip.
				Ui.drawOutlinedText("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801:", cx - Painter.textWidth("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801:"), y + (30 - lineHeight) / 2, 8321219, 0, 0);
				Ui.drawClippedText(inputText, cx + 5, y + (30 - lineHeight) / 2, cw - 10, 15204202);
			}
		} else
		if(screenState == 2)
		{
			Ui.drawFrameGrid(4, ButtonGroup.getRect("taskpop")[0] - 10, ButtonGroup.getRect("taskpop")[1] - 10, ButtonGroup.getRect("taskpop")[2] + 20, ButtonGroup.getRect("taskpop")[3] + 20);
			ButtonGroup.drawPopup("taskpop", true);
		} else
		if(screenState == 3)
			if(screenMode == 0)
			{
				drawAchievePanel();
			} else
			if(screenMode == 1)
			{
				drawBackdrop((short)3497);
				int x = Ui.dialogX + 5;
				int y = Ui.dialogY + 10 + Images.getHeight(2933, 0) + 10;
				int width = Screen.getWidth() - 10 - 2 * Ui.dialogX;
				int height = Ui.dialogY + Ui.dialogHeight - 4 - buttonHeight - 5 - y;
				Ui.drawFrameGrid(5, x, y - 6, width, 0);
				Ui.drawFrameWithText(x + 5, y - 3, 10, width - 10, "", false);
				Ui.drawText(titleText, x + 5, y - 6 + (0 - fontHeight) / 2, 0, 8321219);
				short off = ScrollPanel.getState(panelListKey)[5];
				Ui.drawFrameGrid(5, x, y, Screen.getWidth() - 20 - 2 * Ui.dialogX, height);
				Ui.drawShadowText(detailText, x + 5, y + 5 - off, x + 5, y + 5, Screen.getWidth() - 20 - 2 * Ui.dialogX - 15, height - 15, 8321219, 0);
				ScrollPanel.drawScrollBar(panelListKey, x + Screen.getWidth() - 10 - 2 * Ui.dialogX - 8, y + 2, height - 4);
				ButtonGroup.draw(receiveKey, listCursor == 1, false);
			} else
			if(screenMode == 2)
				drawPopup();
	}

	/**
	 * Drops all cached lists and details. Because achieveIds becomes null, the next check of the
	 * list tab requests the list again.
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
	 * tabIndex -1 makes the next update rebuild the rows for the tab chosen here, and a negative
	 * tab picks tab 0.
	 */
	public static void selectTab(int tab)
	{
		tabIndex = -1;
		if(tab >= 0)
			TabBar.setSelected("menu", tab);
		else
			TabBar.setSelected("menu", 0);
	}

	/**
	 * Draws the task list screen, first rebuilding the rects with the same formulas as open() if
	 * they are not set.
	 */
	private static void drawPanel()
	{
		int x = (screenWidth - Images.getWidth(1622, 0)) / 2;
		int y = (screenHeight - Images.getHeight(1622, 0)) / 2;
		int image_index = 1622;
		Images.draw(image_index, x, y, 0);
		Ui.drawFrameGrid(1, 0, 0, screenWidth, screenHeight);
		if(panelRect == null || listRect == null || contentRect == null || actionRect == null)
		{
			int tt_title_height = Images.getHeight(1876, 0);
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
		Ui.drawFrameGrid(6, listRect[0], panelRect[1] + 6, listRect[2], contentRect[1] - panelRect[1]);
		TabBar.paint("menu");
		if(tabIndex >= 0)
		{
			int contentX = contentRect[0];
			int contentY = contentRect[1];
			short mini_tips_image_index[] = {
				2522, 2523, 2533, 2536
			};
			if(tabIndex >= 0)
			{
				Images.draw(mini_tips_image_index[tabIndex], contentX, contentY, 0);
				contentY += 20;
			}
			int achieveNum = 0;
			int completeNum = 0;
			// Covers both -1 (no rows built) and 0 rows, and the text depends on whether a list
			// load is pending.
			if(itemCount <= 0)
			{
				Ui.drawFrameGrid(5, contentX, contentY, contentRect[2], contentRect[3] - 20);
				Ui.drawOutlinedText(loading ? "\u4EFB\u52A1\u8F7D\u5165\u4E2D..." : "\u6CA1\u6709\u4EFB\u52A1!", contentX + 5, contentY + 10, 8321219, 0, 0);
			} else
			{
				ScrollList.drawScrollBar("task", (contentRect[0] + contentRect[2]) - 5, contentY + 3, contentRect[3] - 20 - 6);
				int old_clip[] = Painter.getClip();
				Painter.setClip(contentRect[0], contentY, contentRect[2], contentRect[3] - 20);
				short scroll = ScrollList.getState("task")[4];
				// The counters run before the visibility test, so the done/total figure includes
				// off-screen rows too.
				for(int i = 0; i < itemCount; i++)
				{
					achieveNum++;
					if(achieveState[tabIndex][i] == 1)
						completeNum++;
					int top = ScrollList.getRowTop("task", i);
					// Skips rows wholly above the view or starting below its height.
					if(top + rowPitch - scroll <= 0 || top - scroll > contentRect[3])
						continue;
					boolean focused = listFocus == 0 && selectedIndex == i && selectedState == 0;
					Ui.drawFrameGrid(5, contentX, contentY + top - scroll, contentRect[2] - 10, rowPitch);
					String text_color = achieveNames[tabIndex][i];
					String explain_text = "(\u672A\u5B8C\u6210)";
					if(achieveState[tabIndex][i] == 1)
					{
						explain_text = "";
						Images.draw(1992, contentX + contentRect[2] - 10 - Images.getWidth(1991, 0), contentY + top - scroll, 0);
					}
					int textY = (contentY + top) - scroll + (rowPitch - lineHeight) / 2;
					// The marquee scrolls only for the focused row, and only when its text is
					// wider than the row.
					Marquee.draw((new StringBuffer()).append("task").append(i).toString(), (new StringBuffer()).append(text_color).append(explain_text).toString(), contentX + 5, textY, contentRect[2] - 16, focused && contentRect[2] - 10 < Painter.textWidth((new StringBuffer()).append(text_color).append(explain_text).toString()), 3328089);
					if(focused)
						Ui.drawFrameGrid(3, contentX - 2, (contentY + top) - 3 - scroll, contentRect[2] - 6, rowPitch + 6);
				}

				Painter.setClip(old_clip[0], old_clip[1], old_clip[2], old_clip[3]);
			}
			// For 3 done rows out of 8 this shows "3/8".
			String values = (new StringBuffer()).append(completeNum).append("/").append(achieveNum).toString();
			Ui.drawOutlinedText(values, (contentX + contentRect[2]) - 50, contentY - 20, 16383799, 0, 0);
		}
		String texts = "\u4EFB\u52A1\u5217\u8868";
		Ui.drawOutlinedText(texts, listRect[0] + 5, panelRect[1] + (listRect[1] - panelRect[1] - lineHeight) / 2, 8321219, 0, 0);
		int btn_image_index = 2547;
		Ui.drawFrameWithIcon(actionRect[0], actionRect[1], 8, actionRect[2], btn_image_index, listFocus == 1);
	}

	/**
	 * Rebuilds the task rows only when the row count changed. If the list grew, the first new row
	 * (at the old count) is selected and the scroll offset is kept. If it shrank, the last row is
	 * selected.
	 */
	private static void refreshList()
	{
		// With no data loaded the list has no rows. Otherwise tabIndex must be a valid category.
		if(achieveIds == null)
			itemCount = 0;
		else
			itemCount = achieveIds[tabIndex].length;
		if(itemCount == ScrollList.getRowCount("task"))
			return;
		int oldCount = ScrollList.getRowCount("task");
		short topIndex = ScrollList.getState("task")[4];
		int listLimit = contentRect[3] - 20;
		rowPitch = (short)(Images.getHeight(1992, 0) + 3);
		ButtonGroup.reset(checkKey, true);
		String ui_panel_list[] = {
			"checkScore"
		};
		short out[] = {
			2843
		};
		short list_rect[] = {
			contentRect[0], (short)(contentRect[1] + 20), contentRect[2], (short)listLimit
		};
		ScrollList.remove("task");
		if(ScrollList.create("task", list_rect) == 0)
		{
			for(int i = 0; i < itemCount; i++)
				ScrollList.addRow("task", rowPitch);

		}
		if(oldCount < 0)
			ScrollList.setSelected("task", 0);
		else
		if(oldCount >= ScrollList.getRowCount("task"))
			ScrollList.setSelected("task", ScrollList.getRowCount("task") - 1);
		else
		{
			ScrollList.setSelected("task", oldCount);
			ScrollList.getState("task")[4] = topIndex;
		}
	}

	/**
	 * Opens the selected row, either showing its details when already fetched or requesting them
	 * and leaving onTaskInfo to switch to screen 1. With the check button focused it opens the
	 * achievement screen instead.
	 */
	private static void applyEntryCheck()
	{
		if(selectedState == 0)
		{
			redrawPending = true;
			showDetail(tabIndex, achieveIds[tabIndex][selectedIndex]);
			if(achieveDescs[categoryIndex][selectedEntry] == null)
			{
				sendTaskInfo(categoryIndex, selectedId);
				Ui.showNotice("\u83B7\u53D6\u4FE1\u606F");
			} else
			{
				screenState = 1;
			}
		} else
		if(selectedState == 1 && ButtonGroup.getSelected(checkKey) == 0)
		{
			ButtonGroup.reset(checkKey, true);
			screenState = 3;
			screenMode = 0;
			setupScreen();
		}
	}

	/**
	 * Selects the entry and lays out the detail screen: title height from the name, scroll panel
	 * below it, then the buttons. An entry that is not done gets the code field and the claim
	 * button. A done entry gets the claim button only when its state is 1. The return button is
	 * always added.
	 */
	private static void showDetail(int category, long entryId)
	{
		categoryIndex = (byte)category;
		selectedId = entryId;
		selectedEntry = findEntry(categoryIndex, selectedId);
		detailWidth = Ui.dialogWidth - 10;
		detailTextHeight = Ui.measureTextHeight(achieveNames[categoryIndex][selectedEntry], detailWidth) + 6;
		detailHeight = Ui.footerY - 20 - buttonHeight - detailTextHeight;
		int textWidth = 50 + 2 * margin;
		String key = "task";
		String text[] = {
			"task_aword", "task_return", "task_input"
		};
		int cx = Painter.textWidth("\u8BF7\u8F93\u5165\u6FC0\u6D3B\u7801:");
		int cw = detailWidth - 20 - cx;
		// The code field is at most three quarters of the detail width.
		if(cw > detailWidth * 3 / 4)
			cw = detailWidth * 3 / 4;
		ButtonGroup.reset(key, true);
		Buttons.define(text[0], 8, 2639, 2639, "", textWidth);
		Buttons.define(text[1], 8, 2547, 2547, "", textWidth);
		Buttons.define(text[2], 11, -1, -1, "", cw);
		if(ButtonGroup.create(key) == 0)
		{
			int ty = (Ui.dialogY + Ui.dialogHeight) - buttonHeight - 5;
			if(!achieveDone[categoryIndex][selectedEntry])
			{
				// The extra 30 + 5 pixels make room for the code strip.
				detailHeight = Ui.footerY - 25 - buttonHeight - detailTextHeight - 30;
				// The field and its label of width cx are centred together across the screen, so
				// the field itself starts cx past that left edge.
				ButtonGroup.addButton(key, text[2], (screenWidth - (cx + cw)) / 2 + cx, ty - 5 - 30 + (30 - Ui.getFrameWidth(11)) / 2);
				ButtonGroup.addButton(key, text[0], Ui.dialogX + 5, ty);
			} else
			if(achieveState[categoryIndex][selectedEntry] == 1)
				ButtonGroup.addButton(key, text[0], Ui.dialogX + 5, ty);
			ButtonGroup.addButton(key, text[1], (Ui.dialogX + Ui.dialogWidth) - 5 - textWidth, ty);
		}
		ScrollPanel.remove("task");
		ScrollPanel.setRect("task", new short[] {
			(short)(Ui.dialogX + 5), (short)(Ui.contentY + 16 + 2 * lineHeight), (short)detailWidth, (short)detailHeight
		});
		layoutDetail();
		inputText = "";
		// The detail opens with the buttons focused.
		subState = 1;
	}

	/**
	 * Measures the detail text the way draw() lays it out, with one header line per section plus
	 * the wrapped text, and sets that plus 20 as the scroll content height. It does nothing while
	 * the description is not fetched.
	 */
	private static void layoutDetail()
	{
		if(achieveDescs[categoryIndex][selectedEntry] != null)
		{
			int yaya = lineHeight;
			yaya += Ui.measureTextHeight(achieveDescs[categoryIndex][selectedEntry], detailWidth - 20);
			String taskList[] = achieveTargets[categoryIndex][selectedEntry];
			if(taskList != null && taskList.length > 0)
			{
				yaya += lineHeight;
				for(int i = 0; i < taskList.length; i++)
					yaya += Ui.measureTextHeight(taskList[i], detailWidth - 20);

			}
			String guide = achieveGuides[categoryIndex][selectedEntry];
			if(guide != null && !guide.equals(""))
			{
				yaya += lineHeight;
				yaya += Ui.measureTextHeight(guide, detailWidth - 20);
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
							yaya += Ui.measureTextHeight((new StringBuffer()).append("\u83B7\u53D6\u91D1\u94B1\uFF1A").append(count).toString(), detailWidth - 20);
						} else
						{
							String prop_name = Items.getName(type);
							yaya += Ui.measureTextHeight((new StringBuffer()).append("\u83B7\u53D6").append(prop_name).append("\uFF1A").append(count).toString(), detailWidth - 20);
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
					yaya += Ui.measureTextHeight(aiGuide, detailWidth - 20);
				else
					yaya += lineHeight;
			}
			// Scroll offsets go back to the top for the new content.
			ScrollPanel.getState("task")[5] = (short)0;
			ScrollPanel.getState("task")[6] = (short)0;
			int m = detailWidth;
			int n = yaya;
			ScrollPanel.setContentSize("task", m, n + 20);
		}
	}

	public static void setAutoReceive(int value)
	{
		autoReceive = value;
	}

	/**
	 * Builds the layout for screenMode 0 (achievement tabs, four buttons and the list) or
	 * screenMode 2 (popup list with two buttons). Mode 1 has no layout here.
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
			Images.getHeight(1876, 0);
			int bg_height = screenHeight;
			int bg_width = screenWidth - 20;
			// Unlike open(), a narrow screen here uses the full screen width.
			if(bg_width < 240)
				bg_width = screenWidth;
			panelRect = (new short[] {
				(short)((screenWidth - bg_width) / 2), (short)((screenHeight - bg_height) / 2), (short)bg_width, (short)bg_height
			});
			rankArea = (new short[] {
				(short)(panelRect[0] + 10), (short)(panelRect[1] + 3 * fontHeight + 5 + 10), (short)(panelRect[2] - 20), (short)(panelRect[3] - 3 * fontHeight - 5 - 10 - 35)
			});
			ButtonGroup.reset(checkKey, true);
			TabBar.removeTab(labelKey);
			TabBar.addTab(labelKey, rankArea);
			for(int tab_index = 0; tab_index < images.length; tab_index++)
				TabBar.addTabItem(labelKey, images[tab_index], null);

			// Four buttons fill the width with three equal gaps, left to right: unfinished, rank,
			// achieved, all. With width 220 and buttonWidth 50, gap = (220 - 4 - 200) / 3 = 5.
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
			ScrollList.create(rankListKey, list_rect);
			// No label tab is chosen yet and the all button starts focused.
			labelTab = -1;
			subTab = 4;
			Input.resetInput("compage");
		} else
		if(screenMode != 1 && screenMode == 2)
		{
			int title_height = Images.getHeight(2933, 0);
			popupRowHeight = 40;
			int listTop = Ui.dialogY + (Ui.dialogHeight / 4 + Ui.getFrameWidth(9)) / 2 + title_height + 10;
			int listBottom = Ui.dialogY + Images.getHeight(2933, 0) + (Ui.dialogHeight / 4 + Ui.getFrameWidth(9)) / 2 + Ui.dialogHeight * 3 / 4 - Ui.getFrameWidth(9) - Images.getHeight(2933, 0) - 3;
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
			Buttons.define(key[0], 8, frame[0], frame[0], text[0], wideButtonWidth);
			Buttons.define(key[1], 8, frame[1], frame[1], text[1], buttonWidth);
			if(ButtonGroup.create(popupCmdKey) == 0)
			{
				ButtonGroup.addButton(popupCmdKey, key[0], (short)(Ui.dialogX + 5), (short)listBottom);
				ButtonGroup.addButton(popupCmdKey, key[1], (short)(Ui.dialogX + Ui.dialogWidth - buttonWidth - 5), (short)listBottom);
			}
			popupListRect = (new short[] {
				(short)(Ui.dialogX + 5), (short)listTop, (short)(Screen.getWidth() - 10 - 2 * Ui.dialogX), (short)listHeight
			});
			ScrollList.clear(popupListKey);
			ScrollList.create(popupListKey, popupListRect);
			popupMode = 1;
		}
	}

	/**
	 * Draws the achievement screen: header, tab bar, summary box, the list or a placeholder, and
	 * the four buttons.
	 */
	private static void drawAchievePanel()
	{
		int tt_title_height = Images.getHeight(1876, 0);
		int x = (screenWidth - Images.getWidth(1622, 0)) / 2;
		int y = (screenHeight - Images.getHeight(1622, 0)) / 2;
		int image_index = 1622;
		Images.draw(image_index, x, y, 0);
		Ui.drawFrameGrid(1, 0, 0, screenWidth, screenHeight);
		Ui.drawFrameWithIcon((screenWidth - rankArea[2]) / 2, rankArea[1] - 3 * fontHeight - 5 - 2, 9, rankArea[2], 3502, false);
		TabBar.paint(labelKey);
		Ui.drawFrameGrid(5, rankArea[0] + 2, rankArea[1] - 3 * fontHeight - 2 - 5 + buttonHeight + 2, rankArea[2] - 4, 2 * fontHeight + 5);
		String pointText = "\u5F53\u524D\u6210\u5C31\u70B9\u6570\uFF1A";
		String rankText = (new StringBuffer()).append("\u6392\u884C\uFF1A").append(0).append(" ").toString();
		String progressText = (new StringBuffer()).append("\u5B8C\u6210\u5EA6\uFF1A").append(0).append("/").append(0).toString();
		int textY = rankArea[1] - 3 * fontHeight - 5 - 2 + buttonHeight + 2 + (2 * fontHeight + 5 - 2 * fontHeight) / 2;
		Ui.drawText((new StringBuffer()).append(pointText).append(0L).append("\u70B9").toString(), rankArea[0] + 5, textY, 0, 8321219);
		Ui.drawText(rankText, rankArea[0] + 5, textY + fontHeight, 0, 8321219);
		Ui.drawText(progressText, rankArea[0] + 5 + Painter.textWidth(pointText), textY + fontHeight, 0, 8321219);
		int listTop = rankArea[1] - fontHeight + 2 * fontHeight + 5;
		int listWidth = rankArea[2] - 10;
		int listLeft = rankArea[0] + 5;
		if(labelTab != -1)
		{
			if(ScrollList.getRowCount(rankListKey) <= 0)
			{
				Ui.drawFrameGrid(5, rankArea[0] + 5, rankArea[1] - Painter.fontHeight() + 2 * Painter.fontHeight() + 5, rankArea[2] - 10, rankArea[3] - tt_title_height - 10);
				if(labelTab >= 0)
					Ui.drawOutlinedText(loadedTabs[labelTab] ? "\u6210\u5C31\u5217\u8868\u8BF7\u6C42\u4E2D......" : "\u6682\u65E0\u6210\u5C31\u4FE1\u606F", rankArea[0] + 5, rankArea[1] - Painter.fontHeight() + 2 * Painter.fontHeight() + 5 + 5, 8321219, 0, 0);
				else
					Ui.drawOutlinedText("\u6682\u65E0\u6210\u5C31\u4FE1\u606F", rankArea[0] + 5, rankArea[1] - Painter.fontHeight() + 2 * Painter.fontHeight() + 5 + 5, 8321219, 0, 0);
			} else
			{
				ScrollList.drawScrollBar(rankListKey, rankArea[0] + listWidth, listTop, rankArea[3] - tt_title_height - 10);
				int old_clip13[] = Painter.getClip();
				Painter.setClip(rankArea[0] + 5, listTop, listWidth, (rankArea[1] + rankArea[3]) - listTop - 8);
				short scroll = ScrollList.getState(rankListKey)[4];
				for(int i = 0; i < ScrollList.getRowCount(rankListKey); i++)
				{
					if(labelTab == -1)
						labelTab = 0;
					int top = ScrollList.getRowTop(rankListKey, i);
					if(top + rankRowHeight - scroll <= 0 || top - scroll > (rankArea[1] + rankArea[3]) - listTop - 10)
						continue;
					if(labelTab != 3 && ((byte[])null)[i] == 0)
						Ui.drawFrameGrid(8, listLeft, listTop + top - scroll, listWidth - 10, rankRowHeight);
					else
						Ui.drawFrameGrid(5, listLeft, listTop + top - scroll, listWidth - 10, rankRowHeight);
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
						Ui.drawText((new StringBuffer()).append(((short[])null)[iVal1]).append(".").append((String)null).append("(").append(((long[])null)[iVal1]).append(")").toString(), rowLeft + 5, rowTop + (rowHeight - Painter.fontHeight()) / 2, 0, 8321219);
					} else
					{
						if(((byte[])null)[iVal1] == 0)
							((Object[])null)[iVal1] = "??????";
						StringBuffer pre_txt = (new StringBuffer()).append((((short[])null)[1] - 1) * 10 + (iVal1 + 1)).append(".");
						Ui.drawText(pre_txt.append((String)null).append(completeText[((byte[])null)[iVal1]]).toString(), rowLeft + 5, rowTop + (rowHeight - Painter.fontHeight()) / 2, 0, 8321219);
						if(((byte[])null)[iVal1] == 3 || ((byte[])null)[iVal1] == 2)
						{
							int checked_content_y = Images.getHeight(imageIndex[((byte[])null)[iVal1]], 0);
							int checked_content_x = Images.getWidth(imageIndex[((byte[])null)[iVal1]], 0);
							Images.draw(imageIndex[((byte[])null)[iVal1]], (rowLeft + rowWidth) - checked_content_x - 5, rowTop + (rowHeight - checked_content_y) / 2, 0);
						}
					}
					if(rankSelected == i && subTab == 0)
						Ui.drawFrameGrid(3, listLeft - 2, listTop + top - 3 - scroll, listWidth - 6, rankRowHeight + 6);
				}

				Painter.setClip(old_clip13[0], old_clip13[1], old_clip13[2], old_clip13[3]);
			}
			Ui.drawFrameWithIcon(rectAll[0], rectAll[1], 8, rectAll[2], 2547, subTab == 4);
			Ui.drawFrameWithIcon(rectUnfinished[0], rectUnfinished[1], 8, rectUnfinished[2], 2612, subTab == 1);
			Ui.drawFrameWithIcon(rectAchieved[0], rectAchieved[1], 8, rectAchieved[2], 2617, subTab == 3);
			if(labelTab >= 0)
			{
				Ui.drawFrameWithText(rectRank[0], rectRank[1], 8, rectRank[2], loadedTabs[labelTab] ? "0/0" : labelTab == 3 ? (new StringBuffer()).append(((short[])null)[0]).append("/").append(((short[])null)[1]).toString() : (new StringBuffer()).append(((short[])null)[1]).append("/").append(((short[])null)[0]).toString(), subTab == 2);
				return;
			}
			Ui.drawFrameWithText(rectRank[0], rectRank[1], 8, rectRank[2], "0/0", subTab == 2);
		}
	}

	/**
	 * Draws the popup list, showing a placeholder and returning early when there are no rows.
	 */
	private static void drawPopup()
	{
		Images.getHeight(2933, 0);
		int image_index8 = 3501;
		Ui.drawFrameWithIcon(Ui.dialogX, Ui.dialogY + (Ui.dialogHeight / 4 + Ui.getFrameWidth(9)) / 2, 9, Ui.dialogWidth, 3501, false);
		Ui.drawFrameGrid(4, Ui.dialogX, Ui.dialogY + Ui.getFrameWidth(9) + (Ui.dialogHeight / 4 + Ui.getFrameWidth(9)) / 2, Ui.dialogWidth, Ui.dialogHeight * 3 / 4 - Ui.getFrameWidth(9));
		ButtonGroup.draw(popupCmdKey, popupMode == 1, false);
		int listTop = Ui.dialogY + (Ui.dialogHeight / 4 + Ui.getFrameWidth(9)) / 2 + Ui.getFrameWidth(9) + 5;
		int listBottom = Ui.dialogY + Images.getHeight(2933, 0) + (Ui.dialogHeight / 4 + Ui.getFrameWidth(9)) / 2 + Ui.dialogHeight * 3 / 4 - Ui.getFrameWidth(9) - Images.getHeight(2933, 0) - 3;
		int listHeight = listBottom - listTop - 10;
		if(popupListRect == null)
			popupListRect = (new short[] {
				(short)(Ui.dialogX + 5), (short)listTop, (short)(Screen.getWidth() - 10 - 2 * Ui.dialogX), (short)listHeight
			});
		if(ScrollList.getRowCount(popupListKey) <= 0)
		{
			Ui.drawFrameGrid(5, Ui.dialogX + 5, listTop, popupListRect[2], listHeight + 5);
			Ui.drawOutlinedText("\u6682\u65E0\u6210\u5C31\u4FE1\u606F", Ui.dialogX + 5, listTop + 10, 8321219, 0, 0);
			return;
		}
		short x = popupListRect[2];
		short y = popupListRect[1];
		short dst_x = popupListRect[0];
		ScrollList.drawScrollBar(popupListKey, popupListRect[0] + x - 10, popupListRect[1], popupListRect[3]);
		Ui.drawFrameWithText(dst_x + 5, listBottom - (listBottom - (popupListRect[1] + popupListRect[3])) / 2, 10, x - 5, "", false);
		int old_clip[] = Painter.getClip();
		Painter.setClip(popupListRect[0], y, x, (popupListRect[1] + popupListRect[3]) - y);
		short scroll = ScrollList.getState(popupListKey)[4];
		for(int i = 0; i < ScrollList.getRowCount(popupListKey); i++)
		{
			int top = ScrollList.getRowTop(popupListKey, i);
			if(top + popupRowHeight - scroll <= 0 || top - scroll > popupListRect[1] + popupListRect[3] - y - 10)
				continue;
			Ui.drawFrameGrid(5, dst_x, y + top - scroll, x - 10, popupRowHeight);
			if(i == 2)
			{
				Ui.drawText("......", dst_x + 5, (y + top) - scroll + (popupRowHeight - Painter.fontHeight()) / 2, 0, 8321219);
			} else
			{
				int height2 = popupRowHeight;
				int width2 = x - 10;
				int y2 = y + top - scroll;
				short x2 = dst_x;
				Ui.drawText((new StringBuffer()).append(i + 1).append(".").append((String)null).toString(), x2 + 5, y2 + (height2 - Painter.fontHeight()) / 2, 0, 8321219);
				int checked_content_y = Images.getHeight(1992, 0);
				Images.draw(1992, (x2 + width2) - Images.getWidth(1992, 0) - 5, y2 + (height2 - checked_content_y) / 2, 0);
			}
			if(popupRowIndex == i && popupMode == 0)
				Ui.drawFrameGrid(3, dst_x - 2, (y + top) - 3 - scroll, x - 6, popupRowHeight + 6);
		}

		Painter.setClip(old_clip[0], old_clip[1], old_clip[2], old_clip[3]);
	}

	/**
	 * Title bar with the given icon, then the body frame below it, together filling the dialog.
	 */
	private static void drawBackdrop(short backdropImageIndex)
	{
		Ui.drawFrameWithIcon(Ui.dialogX, Ui.dialogY, 9, Ui.dialogWidth, backdropImageIndex, false);
		Ui.drawFrameGrid(4, Ui.dialogX, Ui.dialogY + Ui.getFrameWidth(9), Ui.dialogWidth, Ui.dialogHeight - Ui.getFrameWidth(9));
	}

	/**
	 * Status push holding a byte count and a boolean change flag. The flag is taken only while no
	 * flag is already pending and no list request is in flight. The tip shows when the count rises
	 * (3 to 5, say), or when a change is flagged while the count was already above zero.
	 */
	public static void onStatusUpdate(String data)
	{
		int oldCount = totalCount;
		totalCount = Message.readByte(data);
		boolean flag = Message.readBoolean(data);
		if(!requested && requestStage == 0)
		{
			requested = flag;
			if(flag && oldCount > 0)
				tipShown = true;
		}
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

	private static void loadData(String data)
	{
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
			byte done_count = Message.readByte(data);
			byte todo_count = Message.readByte(data);
			// Keep the previous arrays so details already fetched can be carried over by id once
			// the rows are reallocated.
			long _achieveIds[] = achieveIds[i];
			String _achieveDescs[] = achieveDescs[i];
			String _achieveTargets[][] = achieveTargets[i];
			String _achieveGuides[] = achieveGuides[i];
			int _achieveRewards[][][] = achieveRewards[i];
			String _achieveRewardText[] = achieveRewardText[i];
			int rank_count = done_count + todo_count;
			// Rows are reallocated on every load, so row indices from before a reload must be
			// looked up again by id through findEntry.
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
				achieveIds[i][j] = Message.readLong(data);
				achieveNames[i][j] = Message.readString(data);
				achieveDone[i][j] = Message.readBoolean(data);
				achieveState[i][j] = 1;
				totalCount++;
			}

			for(int j = 0; j < todo_count; j++)
			{
				achieveIds[i][j + done_count] = Message.readLong(data);
				achieveNames[i][j + done_count] = Message.readString(data);
				achieveDone[i][j + done_count] = Message.readBoolean(data);
			}

			// keep the details already fetched for entries that are still present
			if(_achieveIds != null)
			{
				// For each new row the old rows are searched by id, and the first match supplies
				// the details. Rows with no match keep null details, which makes the detail view
				// fetch them with reqTaskInfo.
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
			// Signals update() that this category's rows changed. update() clears the flag the
			// next time it checks the tab.
			categoryLoaded[i] = true;
		}

		// The message ends with a short that is read only to move past it.
		Message.readShort(data);
		// A completed load ends any pending request and hides the new-achievement tip.
		requested = false;
		requestStage = 0;
		tipShown = false;
	}

	/**
	 * Returns the row index of entryId in the category, or -1 when no list is loaded, the category
	 * has no rows or the id is absent. The first match wins.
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
	 * Marks a list request as in flight, and update() sends no other while requestStage is 1.
	 * loadData sets it back to 0. The body is a single zero byte.
	 */
	private static void requestList()
	{
		requestStage = 1;
		requested = false;
		Net.send((short)4400, new byte[] {
			0
		});
	}

	/**
	 * Loads the list and clears the loading text shown for an empty list.
	 */
	public static void onAchieveData(String data)
	{
		loadData(data);
		loading = false;
	}

	/**
	 * Request: category byte, then entry id.
	 */
	private static void sendTaskInfo(int category, long entryId)
	{
		String _remoteExecutes = "reqTaskInfo";
		Message.begin("reqTaskInfo");
		Message.writeByte(_remoteExecutes, (byte)category);
		Message.writeLong(_remoteExecutes, entryId);
		byte out[] = Message.build(_remoteExecutes);
		Message.release(_remoteExecutes);
		Net.send((short)4402, out);
	}

	/**
	 * Reply fields, read strictly in this order: status byte (0 is success), category byte, entry
	 * id, description, target count and targets, guide. Category 0 then has a reward count with
	 * type and amount pairs, and categories 1 to 3 have one reward text. When the id is no longer
	 * in the list, the remaining fields are left unread.
	 */
	public static void onTaskInfo(String data)
	{
		byte ok = Message.readByte(data);
		// Closes the waiting notice on both success and failure.
		Ui.setActive(false);
		if(ok == 0)
		{
			String reader = data;
			byte category = Message.readByte(data);
			int index = findEntry(category, Message.readLong(reader));
			if(index >= 0)
			{
				achieveDescs[category][index] = Message.readString(reader);
				byte target_count = Message.readByte(reader);
				achieveTargets[category][index] = new String[target_count];
				for(int i = 0; i < target_count; i++)
					achieveTargets[category][index][i] = Message.readString(reader);

				achieveGuides[category][index] = Message.readString(reader);
				if(category == 0)
				{
					byte reward_value = Message.readByte(reader);
					achieveRewards[category][index] = new int[reward_value][2];
					for(int k = 0; k < reward_value; k++)
					{
						// A negative type is a currency with an int amount, and a non-negative
						// type is an item id with a short amount. The amount's width depends on
						// that sign, so the type has to be read first.
						achieveRewards[category][index][k][0] = Message.readShort(reader);
						if(achieveRewards[category][index][k][0] < 0)
							achieveRewards[category][index][k][1] = Message.readInt(reader);
						else
							achieveRewards[category][index][k][1] = Message.readShort(reader);
					}

				} else
				if(category == 1 || category == 2 || category == 3)
					achieveRewardText[category][index] = Message.readString(reader);
			}
			// Re-measures the entry currently selected in the detail view (categoryIndex,
			// selectedEntry), then shows the detail screen.
			layoutDetail();
			screenState = 1;
		} else
		{
			Ui.showConfirm("\u83B7\u53D6\u5185\u5BB9\u5931\u8D25");
		}
	}

	/**
	 * Request: entry id, then a byte that is 1 when an activation code follows and 0 when not,
	 * then the code string only when it is non-null.
	 */
	static void sendGainAward(long entryId, String activationCode)
	{
		String _remoteExecutes = "reqGainAward";
		Message.begin("reqGainAward");
		Message.writeLong(_remoteExecutes, entryId);
		Message.writeByte(_remoteExecutes, (byte)(activationCode != null ? 1 : 0));
		if(activationCode != null)
			Message.writeString(_remoteExecutes, activationCode);
		byte out[] = Message.build(_remoteExecutes);
		Message.release(_remoteExecutes);
		Net.send((short)4404, out);
	}

	/**
	 * Every reply carries the list right after the status byte, so loadData runs before the status
	 * is checked. Only on success do level (byte), experience, silver and gold (longs) and the
	 * inventory follow. The message text comes last in both cases.
	 */
	public static void onGainResult(String data)
	{
		byte ok = Message.readByte(data);
		loadData(data);
		if(ok == 0)
		{
			Player.setLevel(Message.readByte(data));
			Player.setExperience(Message.readLong(data));
			Player.setSilver(Message.readLong(data));
			Player.setGold(Message.readLong(data));
			Inventory.read(data);
		}
		String text = Message.readString(data);
		if(ok == 0)
			text = (new StringBuffer()).append("\u9886\u53D6\u6210\u529F!\n").append(text).toString();
		Popups.setPopupEnabled(true);
		Ui.showDialog(text, 1);
		// With autoReceive at 0 the claim came from the task list, whose row count may have
		// changed with the reload.
		if(autoReceive == 0)
			refreshList();
		Marquee.reset();
	}

	/**
	 * Request: category byte, then page as a short.
	 */
	private static void sendList(int category, int page)
	{
		String _remoteExecutes = "reqChieveList";
		Message.begin("reqChieveList");
		Message.writeByte(_remoteExecutes, (byte)category);
		Message.writeShort(_remoteExecutes, (short)page);
		byte out[] = Message.build(_remoteExecutes);
		Message.release(_remoteExecutes);
		Net.send((short)4480, out);
	}

	/**
	 * Request: entry id only.
	 */
	private static void sendDetail(long entryIds)
	{
		String _remoteExecutes = "reqChieveDetail";
		Message.begin("reqChieveDetail");
		Message.writeLong(_remoteExecutes, entryIds);
		byte out[] = Message.build(_remoteExecutes);
		Message.release(_remoteExecutes);
		Net.send((short)4484, out);
	}
}
