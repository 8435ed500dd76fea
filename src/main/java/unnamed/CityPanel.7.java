package unnamed;

public final class CityPanel {

	private static int freeHeight;
	/**
	 * These sizes are fixed once at class load and scale with the screen. For example, a width of
	 * 240 gives unitSize 5 and buttonSize 50, and a height of 320 gives rowHeight 5.
	 */
	private static int unitSize = 5 * CityPanel.screenWidth / 240;
	private static int rowHeight = 5 * CityPanel.screenHeight / 320;
	private static int buttonSize = 40 + 2 * CityPanel.unitSize;
	private static int margin = TipPanel.getFrameWidth(8);
	private static int lineHeight = Graphics2.getFontHeight();
	private static boolean needsRedraw = false;
	static boolean actionDone = false;
	static int mode2;
	private static short[] listBounds;
	private static int pageIndex;
	private static int selectedRow = 0;
	private static int rowHeight2;
	private static long[] cityIds;
	static long cityId;
	static int lastIndex;
	private static String cityName;
	static boolean busy;
	static boolean busy2;
	static String statusText = "";
	static int counter;
	private static boolean loading;
	private static int[] garrisonRect1;
	private static int[] garrisonRect2;
	private static int[] buildTabBounds;
	private static int activeTab;
	private static int garrisonIndex;
	private static String[] rankNames = { "游民", "国民", "都尉", "侍郎",
			"虎威将军", "兵部尚书", "大都督", "丞相",
			"国王" };
	private static int contentWidth;
	private static String taxListKey = "taxList";
	private static short[] helpCmdPositions = { 2734, 2723, 2721, 2729, 2725, 2713, 3280, 2716, 2724 };
	private static int[] cmdBounds;
	private static int[] cmd1Bounds;
	private static int cmdHover;
	private static String homeDownListKey = "homdownlist";
	private static String[] inputKeys = { "bInput1" };
	static String[] cityNameInput = { "" };
	private static final short[] cmdIconIds = { 2547, 2570 };
	private static int generalTroops;
	private static int completedCount = 0;
	private static int archiveCount = 0;
	private static int troopCount = 0;
	private static byte menuCode;	// menu code
	private static int[] listBounds3;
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
	static int equipSlot;

	// -------------------- Garrison panel --------------------

	private static void drawGarrisonPanel() {
		// While fiefIds is null the list is treated as still loading. The empty frame then shows
		// "请求中" instead of the rows.
		if (BuildMenu.fiefIds == null)
			loading = true;
		else
			loading = false;
		long selectedCity = cityId;
		drawHeader((short) 3282);
		int titleW = Background.getImageHeight(3491, 0);
		int titleH = Background.getImageHeight(2468, 0);
		Background.drawImage(3491, TipPanel.dialogX + 5,
				TipPanel.contentY
						+ (titleH + 5 + 5 + 5 - titleW) / 2,
				0);
		TipPanel.drawTab(garrisonRect1[0], garrisonRect1[1], 8,
				garrisonRect1[2], 2547, activeTab == 3);
		TipPanel.drawTab(garrisonRect2[0], garrisonRect2[1],
				8, garrisonRect2[2], 3279, activeTab == 2);
		TipPanel.drawTab(buildTabBounds[0],
				buildTabBounds[1], 8, buildTabBounds[2], 3281, activeTab == 0);
		int fieldW = 40 + 2 * unitSize;
		int listX = TipPanel.dialogX + 10;
		int listW = 0;
		int frameX = 0;
		int ownerIdx = 0;
		int ownerLevel = 0;
		// For packet type 96 the rank is read for the packet's id. Otherwise it is read for the
		// selected city.
		if (Packet.type == 96)
			ownerLevel = ConnectionCheck.getRank(Packet.id);
		else
			ownerLevel = ConnectionCheck.getRank(selectedCity);
		// A rank of -1 shows the fetching text. Any negative rank is clamped to 0 so it can index
		// rankNames, which has 9 entries, so ranks above 8 would fall outside it.
		if (ownerLevel < 0)
			ownerIdx = 0;
		else
			ownerIdx = ownerLevel;
		TipPanel.drawFrame(5, listX - 5,
						TipPanel.contentY
										+ 5 + titleH + 5 + 5,
						Screen.getWidth() - 2*TipPanel.dialogX - 15
								- fieldW, 25);
		TipPanel
						.drawText(
										ownerLevel == -1 ? "权限获取中..." : rankNames[ownerIdx],
										listX,
										TipPanel.contentY
														+ 5 + 5 + titleH + 5,
										8321219, 0, 0);
		Background.drawImage(2482, TipPanel.dialogX + 5, TipPanel.contentY + titleH + 5 + 5 + 5 + 25 + 5,
				0);
		if (SelectList.getCount("garrisonlist") != 0
				&& !loading) {
			listW = SelectList.getBounds("garrisonlist")[2] - 10;
			frameX = rowHeight2;
			int listBottom = TipPanel.contentY + titleH * 2 + 25 + 10 + SelectList.getBounds("garrisonlist")[3];
			int listTop = TipPanel.contentY + 10 + titleH * 2 + 20 + 25 - SelectList.getBounds("garrisonlist")[4];
			SelectList.drawScrollBar("garrisonlist", TipPanel.dialogX + TipPanel.dialogWidth - 10, TipPanel.contentY + titleH + 5 + 5 + 5 + 25 + 5 + titleH + 5,
							listBottom - 5 - (TipPanel.contentY + titleH + 5 + 5 + 5 + 25 + 5)
									- titleH);
			TipPanel.drawDivider(listX, TipPanel.contentY + titleH * 2 + 25 + 10
							+ SelectList.getBounds("garrisonlist")[3] + 3
							+ titleH, 10, listW, "", false);
			// The list clip is temporary. The saved clip is restored after the rows so later
			// drawing is not cut off.
			int[] clipBackup = Graphics2.getClip();
			Graphics2.setClip(listX - 5, TipPanel.contentY + titleH * 2 + 20 + 25 + 5, listW, SelectList.getBounds("garrisonlist")[3]);
			for (int i = 0; i < SelectList.getCount("garrisonlist"); i++) {
				int itemY = 0;
				itemY = SelectList.getItemY("garrisonlist", i);
				// Rows starting at or below the visible height are skipped. Rows scrolled above
				// the top are still drawn and only hidden by the clip.
				if (itemY - SelectList.getBounds("garrisonlist")[4] >= SelectList.getBounds("garrisonlist")[3]
								|| itemY - SelectList.getBounds("garrisonlist")[4] > SelectList.getBounds("garrisonlist")[3])
					continue;
				TipPanel.drawFrame(5, listX - 5, listTop - 5 + itemY, listW, frameX);
				if (selectedRow == i && activeTab == 1)
					TipPanel.drawFrame(3, listX - 7, listTop - 8 + itemY,
									listW + 4, frameX + 6);
				int y = listTop - 5 + itemY;
				int x = listX;
				int idx = i;
				boolean selected = (activeTab == 1)
						&& garrisonIndex == idx;
				// The BuildMenu arrays are read as parallel arrays by row index. Each must hold at
				// least as many entries as "garrisonlist" has rows.
				short image = TipPanel.pickImage(BuildMenu.cityLevels[idx], 0);
				int imageHeight = Background.getImageHeight(image, 0);
				int imageWidth = Background.getImageWidth(image, 0);
				Background
						.drawImage(image,
										x,
										y
														+ (frameX - imageHeight)
														/ 2, 0);
				x += 5;
				TipPanel.drawString(BuildMenu.fiefNames[idx]
								+ "(" + BuildMenu.bufferA[idx] + "级"
								+ GeneralData.formatCount(
												(int) BuildMenu.fiefIds[idx])
								+ "将)",
								x + imageWidth + unitSize, y, 0,
								selected ? 8321219 : 8421504);
				TipPanel.drawString(
								TroopTypes.getName(BuildMenu.bufferB[idx])
										+ ":" + BuildMenu.fiefCounts[idx]
										+ "",
								x + imageWidth + unitSize, y + Graphics2.getFontHeight(),
								0, selected ? 16777215 : 8421504);
				TipPanel.drawString("君主: ", x + imageWidth
								+ unitSize, y + 2 * Graphics2.getFontHeight(),
								0, selected ? 3381657 : 8421504);
				TipPanel.drawString(
								BuildMenu.cityLabels[idx],
								x + imageWidth
										+ unitSize + Graphics2.stringWidth("君主:"),
								y + 2 * Graphics2.getFontHeight(), 0,
								selected ? 16777215 : 8421504);
			}
			Graphics2.setClip(clipBackup[0], clipBackup[1], clipBackup[2], clipBackup[3]);
		} else {
			TipPanel.drawFrame(5,
							listX - 5,
							TipPanel.contentY + titleH * 2
											+ 20 + 25 + 5,
							Screen.getWidth() - 2*TipPanel.dialogX - 15,
							TipPanel.footerY - 15 - margin - 10 - 25 - titleH * 3
							);
			TipPanel.drawText(loading ? "请求中" : "列表为空",
							listX,
							TipPanel.contentY + titleH * 2
											+ 20 + 25 + 10, 13421772, 0, 0);
		}
	}

	private static void initHelpCommands() {
		// The buttons are half the dialog's inner width, truncated to short.
		contentWidth = (short) ((Screen.getWidth() - 2*TipPanel.dialogX) / 2);
		int lineH = TipPanel.getFrameWidth(0);
		int startY = Screen.getHeight() / 6;
		UiLayout.setEnabled(taxListKey, true);
		UiLayout.create(taxListKey);
		int length = helpCmdPositions.length;
		for (int i = 0; i < length; i++) {
			String name = "helpCmd1" + i;
			// Only buttons 6 and 7 carry a text label. The rest show their image alone. Names run
			// "helpCmd10" to "helpCmd18", and rows are spaced one frame height apart from a sixth
			// of the screen height down.
			if (i == 7)
				ButtonDrawer.createButton(name, 8,
						helpCmdPositions[i],
						helpCmdPositions[i], "丞相",
						contentWidth);
			else if (i == 6)
				ButtonDrawer.createButton(name, 8,
						helpCmdPositions[i],
						helpCmdPositions[i], "大都督",
						contentWidth);
			else
				ButtonDrawer.createButton(name, 8,
								helpCmdPositions[i],
								helpCmdPositions[i], null,
								contentWidth);
			UiLayout.addButton(taxListKey, name, (Screen.getWidth() - contentWidth) / 2, startY+i*lineH);
		}
	}

	public static void layoutCommandButtons() {
		// A type 94 packet retargets the panel to the packet's city before the buttons are laid
		// out.
		if (Packet.type == 94) {
			cityId = Packet.id;
			cityName = Packet.name;
		}
		int fieldW = 40 + 2 * unitSize;
		int btnH = TipPanel.getFrameWidth(8);
		int innerWidth = Screen.getWidth() - 2*TipPanel.dialogX - 10;
		// cmd1 sits at the left edge and cmd at the right edge. Both sit 2 pixels above the dialog
		// bottom.
		cmd1Bounds = new int[] {
				TipPanel.dialogX + 5,
				TipPanel.dialogY
						+ TipPanel.dialogHeight - 2 - btnH,
				fieldW, btnH };
		cmdBounds = new int[] {
				TipPanel.dialogX + innerWidth + 5 - fieldW,
				TipPanel.dialogY
						+ TipPanel.dialogHeight - 2 - btnH,
				fieldW, btnH };
		UiLayout.create(homeDownListKey);
		int inputWidth = TipPanel.dialogWidth - 10;
		int inputHeight = 2 * Graphics2.getFontHeight() + 5;
		ButtonDrawer.createInput(inputKeys[0], inputWidth, inputHeight);
		UiLayout.addButton(homeDownListKey, inputKeys[0],
				TipPanel.dialogX, TipPanel.contentY + 10 + 5 + 2
						* Graphics2.getFontHeight());
		ButtonDrawer.createButton(
				"cmd",
				8,
				cmdIconIds[0],
				cmdIconIds[0],
				null,
				cmdBounds[2]);
		UiLayout.addButton(homeDownListKey, "cmd",
				cmdBounds[0], cmdBounds[1]);
		ButtonDrawer.createButton(
				"cmd1",
				8,
				cmdIconIds[1],
				cmdIconIds[1],
				null,
				cmd1Bounds[2]);
		UiLayout.addButton(homeDownListKey, "cmd1",
				cmd1Bounds[0], cmd1Bounds[1]);
		// The hover starts on the first button after each layout.
		cmdHover = 0;
	}

	// -------------------- Trends overview --------------------

	private static void applyTrendsMode() {
		int trendIdx;
		// Trend row n selects menuCode 2n and the matching list mode, so row 3 gives code 6.
		// Indexes outside 0 to 6 leave the mode unchanged.
		if ((trendIdx = SelectList.getSelectedIndex("trends")) == 0) {
			mode2 = 4;
			menuCode = 0;
			setupListMode(0);
			needsRedraw = true;
			return;
		} else if (trendIdx == 1) {
			mode2 = 4;
			menuCode = 2;
			setupListMode(2);
			needsRedraw = true;
			return;
		} else if (trendIdx == 2) {
			mode2 = 4;
			menuCode = 4;
			setupListMode(4);
			needsRedraw = true;
			return;
		} else if (trendIdx == 3) {
			mode2 = 4;
			menuCode = 6;
			setupListMode(6);
			needsRedraw = true;
			return;
		} else if (trendIdx == 4) {
			mode2 = 4;
			menuCode = 8;
			setupListMode(8);
			needsRedraw = true;
			return;
		}else if (trendIdx == 5) {
			mode2 = 4;
			menuCode = 10;
			setupListMode(10);
			needsRedraw = true;
			return;
		}else if (trendIdx == 6) {
			mode2 = 4;
			menuCode = 12;
			setupListMode(12);
			needsRedraw = true;
		}
	}

	private static void drawTrends() {
		SelectList.drawScrollBar("trends", listBounds[0]
						+ listBounds[2] - 5,
				listBounds[1],
				listBounds[3]);
		int[] clipBackup = Graphics2.getClip();
		Graphics2.setClip(listBounds[0],
				listBounds[1],
				listBounds[2],
				listBounds[3]);
		short left = listBounds[0];
		short top = listBounds[1];
		int labelWidth = listBounds[2] - 10 - (40 + 2 * unitSize);
		// Row height is the average row height minus a 3 pixel gap. The "trends" list must not be
		// empty, or this divides by zero.
		int rowH = SelectList.getBounds("trends")[5]
				/ SelectList.getCount("trends") - 3;
		short scrollTop = SelectList.getBounds("trends")[4];
		int trendIdx = SelectList.getSelectedIndex("trends");
		completedCount = 0;
		int sumA = 0;
		int sumB = 0;
		int sumC = 0;
		int sumD = 0;
		int sumE = 0;
		int sumF = 0;
		archiveCount = 0;
		troopCount = 0;
		long[] ids = CityUtil.getCityIdList();
		troopCount = 0;
		// Negative ids are skipped. The research counts are not per city, so they are assigned
		// rather than summed.
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] >= 0) {
				int cityIdx = CityUtil.indexOf(ids[i]);
				sumA += CityUtil.getBuildQueueUsed(cityIdx);
				sumB += CityUtil.getBuildQueueSize(cityIdx);
				sumC += CityUtil.getRecruitQueueUsed(cityIdx);
				sumD += CityUtil.getRecruitQueueSize(cityIdx);
				completedCount = CityUtil.getResearchQueueUsed();
				archiveCount = CityUtil.getResearchQueueSize();
				int[] counts = CityUtil.getWounded(cityIdx);
				for (int j = 0; j < counts.length; j++)
					sumE += counts[j];
				int[] troops = CityUtil.getTroops()[cityIdx];
				for (int j = 0; j < troops.length; j++)
					troopCount += troops[j];
			}
		}
		// Soldiers led by generals in list 0 are kept apart and later added to the city troops for
		// the strength line.
		for (int i = 0; i < GeneralData.getList(0).length; i++)
			sumF += GeneralCheck.getSoldierCount(GeneralData.getList(0)[i]);
		generalTroops = sumF;
		// labels and values line up by row. The "trends" list must not have more than 7 rows.
		String[] labels = { "建筑队列：", "征兵队列：",
				"研究队列：", "将领：", "俘虏：", "兵力：", "伤兵：" };
		String[] values = {
				new StringBuffer().append(sumA).append("/").append(sumB)
						.toString(),
				new StringBuffer().append(sumC).append("/").append(sumD)
						.toString(),
				new StringBuffer().append(completedCount).append("/")
						.append(archiveCount).toString(),
				new StringBuffer().append(GeneralData.getList(0).length)
						.append("/").append(AllyStore.getGeneralLimit()).toString(),
				new StringBuffer().append("").append(GeneralData.getList(1).length)
						.append("/").append(AllyStore.getGeneralLimit()).toString(),
				new StringBuffer().append("").append(troopCount + generalTroops).toString(),
				new StringBuffer().append("").append(sumE).toString() };
		for (int i = 0; i < SelectList.getCount("trends"); i++) {
			int offset = 0;
			offset = SelectList.getItemY("trends", i);
			// Rows lying wholly below or wholly above the visible window are not drawn.
			if (offset - scrollTop > listBounds[3]
							|| offset - scrollTop + rowH <= 0)
				continue;
			TipPanel.drawFrame(5,
							left,
							top + offset - scrollTop,
							labelWidth, rowH);
			// The highlight only shows while page 0 has focus.
			boolean hlActive = pageIndex == 0 && trendIdx == i;
			TipPanel
					.drawString(labels[i],
							left
									+ 5,
							top + offset - scrollTop
									+ (rowH - lineHeight) / 2, 0,
							hlActive ? 16383799 : 8321219);
			TipPanel
					.drawString(values[i], left
							+ 5
							+ Graphics2.stringWidth(labels[i]), top
							+ offset - scrollTop
							+ (rowH - lineHeight) / 2, 0,
							hlActive ? 16383799 : 8321219);
		}
		UiLayout.drawButtons("trends", pageIndex == 0, false);
		Graphics2.setClip(clipBackup[0], clipBackup[1], clipBackup[2], clipBackup[3]);
	}

	// -------------------- Tab command handling --------------------

	private static void applySelectedCity() {
		// With a single own city the first id is opened. Otherwise the hovered row is opened. In
		// both cases cityIds comes from setupListMode. Codes 16, 14, 18, 24 and 26 pick tabs 2, 1,
		// 5, 3 and 4. Other codes keep the current tab but still switch state.
		if (CityUtil.getOwnCityIds().length == 1) {
			BuildMenu.closeDialog();
			BuildMenu.setCityId(cityIds[0]);
			if (menuCode == 16)
				BuildMenu.setTab(2);
			else if (menuCode == 14 || menuCode == 22)
				BuildMenu.setTab(1);
			else if (menuCode == 18 || menuCode == 22)
				BuildMenu.setTab(5);
			else if (menuCode==24)
				BuildMenu.setTab(3);
			else if (menuCode==26)
				BuildMenu.setTab(4);
			GameState.setState(12);
			return;
		} else {
			BuildMenu.closeDialog();
			BuildMenu.setCityId(cityIds[hoverIndex2]);
			if (menuCode == 16)
				BuildMenu.setTab(2);
			else if (menuCode == 14)
				BuildMenu.setTab(1);
			else if (menuCode == 18)
				BuildMenu.setTab(5);
			else if(menuCode==24)
				BuildMenu.setTab(3);
			else if(menuCode==26)
				BuildMenu.setTab(4);
			GameState.setState(12);
		}
	}

	// -------------------- List mode --------------------

	private static void setupListMode(int mode) {
		int unused = 0;
		int btnH = Background.getImageHeight(2470, 0);
		buildSlots = 0;
		buildCount = 0;
		recruitCount = 0;
		recruitSoldiers = 0;
		researchCount = 0;
		researchPoints = 0;
		garrisonCityCount = 0;
		cityCount = 0;
		// The city ids are refreshed here. Only the counters for the given mode are accumulated.
		// Modes 10 and 12 gather no totals.
		int length = (cityIds = CityUtil.getOwnCityIds()).length;
		leadCount = 0;
		unitSlotsA = 0;
		for (int i = 0; i < length; i++) {
			int cityIdx = CityUtil.indexOf(cityIds[i]);
			if (mode == 0) {
				buildCount += CityUtil.getBuildingCount(cityIdx);
				buildSlots += CityUtil.getBuildQueueSize(cityIdx);
			} else if (mode == 2) {
				recruitCount += CityUtil.getRecruitQueueUsed(cityIdx);
				recruitSoldiers += CityUtil.getRecruitQueueSize(cityIdx);
			} else if (mode == 4) {
				researchCount += CityUtil.getResearchQueueUsed();
				researchPoints += CityUtil.getResearchQueueSize();
			}else if(mode==10||mode==12){
			} else if (mode == 8)
				garrisonCityCount += GeneralData.getList(1).length;
			else if (mode == 6)
				cityCount += GeneralData.getList(0).length;
		}
		int panelW = 40 + 2 * unitSize;
		int btnSize = TipPanel.getFrameWidth(8);
		listBounds3 = new int[] {
				TipPanel.dialogX
						+ TipPanel.dialogWidth
						- panelW - 5,
				TipPanel.dialogY
						+ TipPanel.dialogHeight - 2 - btnSize,
				panelW, btnSize };
		SelectList.clear(buildListKey);
		// Rows are three text lines tall, but never less than 60. A font height of 16 gives 60,
		// and 24 gives 72.
		int z = 3 * Graphics2.getFontHeight();
		if (z < 60)
			rowHeight2 = 60;
		else
			rowHeight2 = z;
		// The list bounds are stored as shorts, so each value must fit in 16 bits.
		short[] bounds = {
				(short) (TipPanel.dialogX + 5),
				(short) (TipPanel.contentY + btnH + 5
								+ 5),
				(short) (TipPanel.dialogWidth - 15),
				(short) (TipPanel.footerY
								- 15
								- btnSize
								- btnH
								- 15) };
		// Rows and the level and troop totals are only built when init returns 0.
		if (SelectList.init(buildListKey, bounds) == 0) {
			for (int i = 0; i < length; i++) {
				SelectList.addItem(buildListKey, rowHeight2);
				int cityIdx = CityUtil.indexOf(cityIds[i]);
				int[] levels = CityUtil.getLevels()[cityIdx];
				int[] troops = CityUtil.getTroops()[cityIdx];
				int sumLevels = 0;
				int sumTroops = 0;
				for (int j = 0; j < levels.length; j++)
					sumLevels += levels[j];
				for (int j = 0; j < troops.length; j++)
					sumTroops += troops[j];
				leadCount += sumTroops;
				unitSlotsA += sumLevels;
			}
		}
		// Every rebuild starts on the first row with the list focused.
		SelectList.select(buildListKey, 0);
		selectedRow = 0;
		dragState = 0;
	}

	private static int handleListInput(int mode) {
		int ret = 0;
		int state;
		// Keys are only read while the panel state is 0. State 2 goes straight to the confirm step
		// below.
		if ((state = TipPanel.getState()) == 0) {
			if (InputState.isPressedIn(
							1,
							listBounds3[0],
							listBounds3[1],
							listBounds3[2],
							listBounds3[3])
					|| InputState.isPressed(262144)) {
				// Touching the button area or key 262144 moves focus from the list to the button.
				dragState = 1;
				TipPanel.markActive();
				InputState.clear();
			}
			if (dragState != 0) {
				if (InputState.isPressed(1)) {
					if (dragState == 1) {
						dragState = 0;
						InputState.clear();
					} else if (dragState == 0) {
						dragState = 1;
						InputState.clear();
					}
				} else if (InputState.isPressed(65536)) {
					ret = 1;
					InputState.clear();
				} else if (InputState.isPressed(2)) {
					if (dragState == 0)
						dragState = 1;
					else if (dragState == 1)
						dragState = 0;
					InputState.clear();
				}
			}
			// 10000 and above carries a confirmed row, -100 and below a picked row
			selectedRow = SelectList.handleInput(
							buildListKey, 3);
			hoverIndex2 = SelectList.getSelectedIndex(
							buildListKey);
			if (SelectList.getCount(buildListKey) != 0) {
				// A confirmed row comes back offset by 10000. For example, 10003 confirms row 3.
				if (selectedRow >= 10000) {
					selectedRow -= 10000;
					dragState = 0;
					ret = 1;
				} else if (selectedRow == SelectList.getCount(buildListKey)) {
					if ((selectedRow = SelectList
									.getCount(buildListKey) - 1) == SelectList
									.getCount(buildListKey) - 1)
						dragState = 1;
				} else if (selectedRow == -1)
					selectedRow = 0;
				else if (selectedRow <= -100) {
					// A picked row comes back as -100 minus the row. For example, -103 picks row
					// 3.
					selectedRow = -selectedRow - 100;
					dragState = 0;
				}
			} else if (dragState == 0)
				dragState = 1;
		}
		// A confirm while the button has focus is consumed and returns 0. Every other path returns
		// -1.
		if (ret != 0 || state == 2) {
			if (dragState == 1) {
				InputState.clear();
				return 0;
			} else if (dragState == 0) {
				if (mode == 0)
					menuCode = 14;
				else {
					if (mode == 6){
						menuCode = 16;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if(mode==8){
						menuCode = 18;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if(mode==10){
						menuCode=24;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if(mode==12){
						menuCode=26;
						BuildMenu.setListType(0, 0);
						return -1;
					}else if (mode == 4) {
						// In mode 4, a city with a current research whose state is not 2 opens
						// that research directly as menuCode 28. Otherwise it falls through to
						// menuCode 14.
						if (CityUtil
										.getCurrentResearch(
						CityUtil
										.indexOf(cityIds[hoverIndex2]))!= -1L
						&& CityUtil
										.getResearchState(
														CityUtil
																		.indexOf(cityIds[hoverIndex2]),
														CityUtil
																		.indexOfResearch(
																						CityUtil
										.getCurrentResearch(
						CityUtil
										.indexOf(cityIds[hoverIndex2])))) != 2) {
							menuCode = 28;
							BuildMenu.setCityId(cityIds[hoverIndex2]);
							BuildMenu.buildSelection = CityUtil
							.indexOfResearch(
							CityUtil
							.getCurrentResearch(
							CityUtil
							.indexOf(cityIds[hoverIndex2])));
							BuildMenu.reset2();
							return -1;
						}
					} else if (mode != 2)
						return -1;
					menuCode = 14;
					BuildMenu.setListType(0, 0);
				}
			}
		}
		return -1;
	}
}
