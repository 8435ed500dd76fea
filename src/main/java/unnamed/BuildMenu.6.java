package unnamed;

public final class BuildMenu {

    public static int state;
    private static int screenWidth = DeviceScreen.getWidth();
	private static int lineHeight = Graphics2.getLineHeight();
	/**
	 * This scales a 5 pixel gap against a 240-pixel-wide screen, so a 480-wide screen gives 10.
	 */
	private static int spacingX = 5 * screenWidth / 240;
	private static int spacingY = 5 * BuildMenu.screenHeight / 320;
    static int panelWidth=0;
    static int panelHeight=0;
	static int listHeight=0;
	private static int bodyHeight=0;
	/**
	 * Button widths include spacingX on each side, so a 240-wide screen gives 50 and 70.
	 */
	private static int buttonHeight = TipPanel.getFrameWidth(8), buttonWidth = 40+2*spacingX, wideButtonWidth = 60+2*spacingX;
	static boolean loaded = false;
    static long fiefId = -1;
    private static int cityIndex;
	static short[] cityLevels;
	static short[] fiefNames;
	static short[] bufferA;
	private static int buildCount;
	private static int[] levelCosts;
	private static int[] bottomRectA;
	private static int[] amounts;
    static int buildSelection = 0;
    private static int menuState;
    private static byte confirmState;
	private static int drawX;
    private static int buildLevel, buildIndex;
    private static byte[] buildTypes;
    private static int buildStage, musicPos;

	private static byte cancelCode = 0;
	static short buildCost;
	static long cityCosts[];
	static long resourceCosts[];
	
	static int scrollOffset = 0;
	static int cursor = 0;
	static int rowHeight2;
	static int columnIndex;
    public static  long copperCost;

	public static  long cityTimer;
    public static  int cursorX;
	public static int garrisonCapacity;
	public static int bonusValue;
	public static int maxPage;
	public static int currentCount;

    private static void drawBuildInfo(){
		int titleColor=3381657, textColor=6280918;
		drawPanelFrame((short)2771);
		TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 5, panelWidth, bodyHeight);
		CacheReset.resetState("schoollevel", true, false);
		int x = TipPanel.dialogX + 10, y = TipPanel.contentY + 10;
		// Every line of the tech panel describes the next level, one above the current one.
		int level = CityUtil.getTechLevel(buildTypes[buildIndex])+1;
		TipPanel.drawText(new StringBuffer().append(CityUtil.getTechName(buildTypes[buildIndex])).append(level).append("级").toString(), x, y, 0, titleColor);
		y += Graphics2.getLineHeight();
		Background.draw(2487, x, y, 0);
		int b0 = Background.getHeight(2488, 0);
		y += b0;
		int resCount = CityUtil.getTechEffect(buildTypes[buildIndex]);
		int buildLevelReq = CityUtil.getTechEffectValue(buildTypes[buildIndex], level);
		// drawWrappedText returns the y below the text, so the cost rows follow the effect text.
		y = Graphics2.drawWrappedText(CityUtil.describeEffect(resCount, buildLevelReq), x, y, x, y, panelWidth-10, bodyHeight);
		String[] items = {"需要铜钱：", "前提建筑：", "需要时间："};
		String[] itemStrings = {
				new StringBuffer().append(CityUtil.getTechCopperCost(buildTypes[buildIndex], level)).append("").toString(),
				new StringBuffer().append(CityUtil.getBuildingName(CityUtil.getTechRequiredBuilding(buildTypes[buildIndex],level))).append("").append(CityUtil.getTechRequiredBuildingLevel(buildTypes[buildIndex], level)).append("级").toString(),
				TipPanel.formatDuration(CityUtil.getTechTime(buildTypes[buildIndex], level))};
		for (int idx = 0; idx < items.length; idx++) {
			TipPanel.drawText(items[idx], x, y + idx * Graphics2.getLineHeight(), 0, textColor);
			TipPanel.drawText(itemStrings[idx], x + Graphics2.stringWidth(items[idx]), y + idx * Graphics2.getLineHeight(), 0, textColor);
		}
		y += items.length * lineHeight;
		Graphics2.setColor(0xe7ff6a);
		Graphics2.drawWrappedText("如果铜钱不足,您也可以使用黄金升级", x, y, x, TipPanel.contentY + 10, panelWidth-10, bodyHeight-10);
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
		CacheReset.reset("buildlevel", true);
		ButtonDrawer.createButton("buildlevel_level", 8, 2573, 2573, "", buttonWidth);
		ButtonDrawer.createButton("buildlevel_return", 8, 2547, 2547, "", buttonWidth);
		// Buttons are added only when the group has none, so calling init again does not add them
		// twice.
		if (CacheReset.getButtonCount(keyName) == 0) {
			int x = TipPanel.dialogX + 5;
			int y = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
			CacheReset.addButton(keyName, "buildlevel_level", x, y);
			CacheReset.addButton(keyName, "buildlevel_return", x + panelWidth - buttonWidth, y);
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
		buildLevel = CityUtil.getBuildingType(cityIndex, buildSelection);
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
		byte buildType = CityUtil.getBuildingType(cityIndex, buildSelection);
		if (CityUtil.getMaxLevel(fiefId, buildType) == CityUtil.getBuildingLevel(cityIndex, buildSelection)) {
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
					Input.clearKeys();
				} else {
					buildStage = 1;
				}
			}
		} else if (buildStage == 1) {
			if (listResult == 2) {
				buildStage = 2;
				Input.clearKeys();
			} else if (listResult == 1) {
				if (src2UpperLimit > 0) {
					buildStage = 0;
				}
			}
		} else if (buildStage == 2) {
			// Key 1 on the first button moves focus up. It prefers the cost list and falls back to
			// the header, but only to a list that can scroll.
			if (CacheReset.getSelection("buildlevel") == 0 && Input.isKeyPressed(1)) {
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
		if (Input.isKeyPressed(131072)) {
            TipPanel.markActive();
            CacheReset.setSelection("buildlevel", 0);
			Input.clearKeys();
		} else if (Input.isKeyPressed(262144)) {
            TipPanel.markActive();
            CacheReset.setSelection("buildlevel", CacheReset.getItemCount("buildlevel") - 1);
			Input.clearKeys();
		}
		String menuResult;
		// A result ending in "2" means a button was activated. A result ending in "1" hands focus
		// back to the button row.
		if ((menuResult = CacheReset.update("buildlevel", buildStage == 2 ? 3 : 2)).endsWith("2")) {
			switch (CacheReset.getSelection("buildlevel")) {
            case 0 :
				// drawX 1 makes checkBuildRequirements use the upgrade messages.
				drawX = 1;
				String message;
				if (!(message = checkBuildRequirements(CityUtil.getBuildingType(cityIndex, buildSelection), CityUtil.getBuildingLevel(cityIndex, buildSelection))).equals("yes")) {
					ScrollBar.remove("levelbuild");
					ScrollBar.remove("levelbuild1");
					TipPanel.showConfirm(message);
					return 0;
				}
                if (CityUtil.getQueueCount(cityIndex) < CityUtil.getQueueLimit(cityIndex)) {
					CacheReset.reset("buildlevel", true);
                    TipPanel.showNotice("升级");
					sendFiefMove(0, fiefId, CityUtil.getBuildingPosition(cityIndex, buildSelection), CityUtil.getBuildingType(cityIndex, buildSelection));
					return 1;
				} else {
					// A full queue that already has a bonus gets a refusal. Otherwise the player
					// is offered the item through menuState 20 and confirmState 1. Both paths
					// break and so keep the panel open.
					if (CityUtil.getQueueBonus(cityIndex, 0) > 0) {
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
				CacheReset.reset("buildlevel", true);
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
		long grainNeeded = CityUtil.getGrainCost(buildType, level);
		long copperNeeded = CityUtil.getCopperCost(buildType, level);
		long grain = AllyStore.getGrain();
		long copper = AllyStore.getCopper();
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
			if ((requiredType = CityUtil.getRequiredBuilding(buildType, level)) != -1) {
				int slot = 0;
				while (true) {
					if (slot >= CityUtil.getCityBuildings()[cityIndex].length) {
						result = new StringBuffer().append("请先升级").append(CityUtil.getBuildingName(requiredType)).toString();
						break;
					}
					if (CityUtil.getCityBuildings()[cityIndex][slot] == requiredType
							&& CityUtil.getBuildingLevel(cityIndex, slot) > CityUtil.getRequiredBuildingLevel(buildType, level)) {
						break;
					}
					slot++;
				}
			}
		}
		return result;
	}

	private static void drawBuildStats() {
		byte buildType = CityUtil.getBuildingType(cityIndex, buildSelection);
		// Nothing is drawn at the maximum level, which matches the early return in
		// updateBuildUpgrade.
		if (CityUtil.getMaxLevel(fiefId, buildType) == CityUtil.getBuildingLevel(cityIndex, buildSelection)) {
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
		

		CacheReset.draw("buildlevel", buildStage == 2);
		byte buildLevel = CityUtil.getBuildingLevel(cityIndex, buildSelection);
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
		int[] clip = Graphics2.getClip();
		Graphics2.setClip(TipPanel.dialogX + 10, TipPanel.contentY + 7 + data2, panelWidth, panelHeight - 7);
		// Types 0 to 3 index resourceTypes2 directly, so a new type in this range needs a matching
		// label.
		if (buildType <= 3) {
			String[] resourceTypes2 = new String[] { "铜钱产量", "人口上限", "粮食产量",
			"科技上限等级" };
			int[] counts = new int[] { 0, 0 };
			if (buildType == 0) {
				counts[0] = CityUtil.getCopperOutput(buildType, buildLevel);
				counts[1] = CityUtil.getCopperOutput(buildType, buildLevel + 1);

			} else if (buildType == 1) {
				counts[0] = CityUtil.getPopulationLimit(buildType, buildLevel);
				counts[1] = CityUtil.getPopulationLimit(buildType, buildLevel + 1);
			} else if (buildType == 2) {
				counts[0] = CityUtil.getGrainOutput(buildType, buildLevel);
				counts[1] = CityUtil.getGrainOutput(buildType, buildLevel + 1);
			} else if (buildType == 3) {
				// Type 3 shows its own level as the tech cap.
				counts[0] = buildLevel;
				counts[1] = buildLevel + 1;
			}
			TipPanel.drawText("当前:", x, y + data, 0, 0xd88c4b);
			TipPanel.drawText("下级:", x, y + lineHeight + data * 2, 0,
					0xd88c4b);
			TipPanel.drawText(resourceTypes2[buildType], x + Graphics2.stringWidth("当前:") + 5, y + data, 0, 0x7ef8c3);
			TipPanel.drawText(resourceTypes2[buildType], x + Graphics2.stringWidth("下级:") + 5,
							y + lineHeight + data * 2, 0, 0x7ef8c3);
			// Both value columns start after the width of "当前:" plus the label, so the two rows
			// line up.
			TipPanel.drawText(new StringBuffer().append(counts[0]).append("").toString(), x + Graphics2.stringWidth(
                                                    new StringBuffer().append("当前:").append(resourceTypes2[buildType]).toString()) + 10, y + data, 0, 0xf9ff37);
			TipPanel.drawText(new StringBuffer().append(counts[1]).append("").toString(), x + Graphics2.stringWidth(
                                                    new StringBuffer().append("当前:").append(resourceTypes2[buildType]).toString()) + 10, y + lineHeight + data * 2, 0, 0xf9ff37);
		} else {
			TipPanel.drawText("当前:", x, y, 0, 0xd88c4b);
			TipPanel.drawText(new StringBuffer().append("征兵队列:").append(CityUtil.getRecruitQueues(buildType, buildLevel)).toString(),
                                        x + Graphics2.stringWidth("当前:") + 5, y, 0, 0x7ef8c3);
			TipPanel.drawText("可招兵种:", x, y + Graphics2.getLineHeight(), 0, 0x7ef8c3);
			Graphics2.setColor(0xf9ff37);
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
			y += Graphics2.getLineHeight();
			// drawWrappedButtons returns the y below the wrapped names, so the next-level rows
			// follow them.
			y = drawWrappedButtons(x, y, x + Graphics2.stringWidth("可招兵种:"), panelWidth - 15, resourceTypes);
			TipPanel.drawText("下级:", x, y, 0, 0xd88c4b);
			TipPanel.drawText(new StringBuffer().append("征兵队列:").append(CityUtil.getRecruitQueues(buildType, buildLevel + 1)).toString(),
                                                x + Graphics2.stringWidth("下级:") + spacingX, y, 0, 0x7ef8c3);
			y += Graphics2.getLineHeight();
			TipPanel.drawText("可招兵种:", x, y, 0, 0x7ef8c3);
			Graphics2.setColor(0xf9ff37);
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
			drawWrappedButtons(x, y, x + Graphics2.stringWidth("可招兵种:"), panelWidth - 15, resourceTypes);
		}
		Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
		short scroll2 = ScrollBar.getState("levelbuild")[5];
		y = TipPanel.contentY + 10 + panelHeight + data2 * 2;
		int h = Background.getHeight(1989, 0);
		clip = Graphics2.getClip();
		resourceTypes = new String[] { "需要粮食:", "需要铜钱:", "前提建筑:",
				"前提科技:", "建造时间:" };
		Graphics2.setClip(TipPanel.dialogX + 5, y, panelWidth - 10, listHeight);
		Graphics2.setColor(0x7ef8c3);
		for (int idx = 0; idx < resourceTypes.length; idx++) {
			Graphics2.drawString(resourceTypes[idx], x, y + lineHeight * idx - scroll2 + 5, 0);
		}
		Graphics2.setColor(0xf9ff37);
		String prerequisiteName = "无";
		if (CityUtil.getPrerequisiteBuilding(buildType, buildLevel + 1) != -1) {
			prerequisiteName = CityUtil.getBuildingName(CityUtil.getPrerequisiteBuilding(buildType, buildLevel + 1));
		}
		String techName = "无";
		if (CityUtil.getRequiredTech(buildType, buildLevel + 1) != -1) {
			techName = CityUtil.getTechName(CityUtil.getRequiredTech(buildType, buildLevel + 1));
		}
		String[] values = new String[] {
				new StringBuffer().append(CityUtil.getGrainCost(buildType,
                        buildLevel + 1)).append("").toString(),
				new StringBuffer().append(CityUtil.getCopperCost(buildType,
                        buildLevel + 1)).append("").toString(),
				new StringBuffer().append(CityUtil.getRequiredBuildingLevel(buildType,
                        buildLevel + 1)).append("级").append(prerequisiteName).toString(), techName,
				TipPanel.formatDuration(CityUtil.getBuildTime(buildType, buildLevel + 1)) };
		for (int idx = 0; idx < values.length; idx++) {
			if (idx == 4) {
				// the build time row is drawn after a clock icon
				Background.draw(1989, x + 5 + Graphics2.stringWidth(resourceTypes[0]), y
                                                + (Graphics2.getLineHeight() << 2) - scroll2 + 5 + (lineHeight - h) / 2, 0);
				Graphics2.drawString(values[idx], x + 10 + Graphics2.stringWidth(resourceTypes[0])
						+ Background.getWidth(1989, 0), y + lineHeight * idx
								- scroll2 + 5, 0);
			} else {
				// Every value starts after the width of the first label.
				Graphics2.drawString(values[idx], x + 5 + Graphics2.stringWidth(resourceTypes[0]),
						y + lineHeight * idx - scroll2 + 5, 0);
			}
		}
		Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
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
		CacheReset.reset("removetype", false);
        ButtonDrawer.createButton("removetype_one", 8, 2553, 2553, "", wideButtonWidth);
        ButtonDrawer.createButton("removetype_all", 8, 2556, 2556, "", wideButtonWidth);
        ButtonDrawer.createButton("removetype_return", 8, 2547, 2547, "", wideButtonWidth);
		int listX = (screenWidth - buttonWidthTemp) / 2;
		int listY = TipPanel.contentY + panelHeight + spacingY * 2;
		if (CacheReset.createList(keyName, listX, listY, buttonWidthTemp, h2) == 0) {
			// 拆除一级,全部拆除,取消
            CacheReset.addItem(keyName, "removetype_one");
            CacheReset.addItem(keyName, "removetype_all");
            CacheReset.addItem(keyName, "removetype_return");
		}
	}

	/**
	 * Returns 1 when a confirm dialog was opened, 0 on cancel and -1 otherwise. Only the last-item
	 * shortcut is handled here.
	 */
	private static int updateRemoveType() {
		if (Input.isKeyPressed(262144)) {
            TipPanel.markActive();
            CacheReset.setSelection("removetype", CacheReset.getItemCount("removetype") - 1);
			Input.clearKeys();
		}
		String menuResult;
		if ((menuResult = CacheReset.update("removetype", 3)).endsWith("2")) {
			byte choice = CacheReset.getSelection("removetype");
			CacheReset.reset("removetype", true);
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
        CacheReset.draw("removetype", true);
		Graphics2.setColor(0xf9ff37);
		Graphics2.drawString("请选择拆除类型", (screenWidth - Graphics2.stringWidth("请选择拆除类型")) / 2, TipPanel.dialogY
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
		CacheReset.reset("removesure", true);
        ButtonDrawer.createButton("removesure_sure", 8, 2570, 2570, "", buttonWidth);
        ButtonDrawer.createButton("removesure_return", 8, 2547, 2547, "", buttonWidth);
		if (CacheReset.getButtonCount(keyName) == 0) {
			int buttonY = TipPanel.dialogHeight + TipPanel.dialogY - 5 - buttonHeight;
			CacheReset.addButton(keyName, "removesure_sure", TipPanel.dialogX + 5, buttonY);
			CacheReset.addButton(keyName, "removesure_return",
					TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, buttonY);
		}
	}

	/**
	 * Returns 2 when a removal request was sent, 1 when openCity was called instead, 0 on cancel
	 * and -1 while the dialog stays open.
	 */
	private static int updateRemoveConfirm() {
		if (Input.isKeyPressed(131072)) {
            TipPanel.markActive();
            CacheReset.setSelection("removesure", 0);
			Input.clearKeys();
		} else if (Input.isKeyPressed(262144)) {
            TipPanel.markActive();
            CacheReset.setSelection("removesure", CacheReset.getItemCount("removesure") - 1);
			Input.clearKeys();
		}
		String menuResult;
		if ((menuResult = CacheReset.update("removesure", 3)).endsWith("2")) {
			switch (CacheReset.getSelection("removesure")) {
			case 0:
				if (musicPos == 0) {
					int action = 1;
					CacheReset.reset("removesure", true);
					sendFiefMove(action, fiefId,CityUtil.getBuildingPosition(cityIndex,buildSelection),
                                                CityUtil.getBuildingType(cityIndex, buildSelection));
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
						CacheReset.reset("removesure", true);
						int buildingId = CityUtil.getBuildingId(cityIndex, buildSelection);
						sendRemoveAll(fiefId, buildingId);
                        TipPanel.showNotice("尝试拆除全部。。");
						return 2;
					}
					// If the item is held but its count is 0, the dialog stays open with the third
					// message. The next confirm then takes the musicPos 2 branch.
					musicPos = 2;
				} else if (musicPos == 2) {
					CacheReset.reset("removesure", true);
					openCity(1, 1357 + 3264);
					return 1;
				}
				break;
            case 1 :
                // 取消
                CacheReset.reset("removesure", true);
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
		Graphics2.setColor(0x4FFEDB);
		Graphics2.drawWrappedText(messages[musicPos],
					TipPanel.dialogX + 10, TipPanel.contentY + 10, TipPanel.dialogX + 10, TipPanel.contentY + 10,
					panelWidth - 15, panelHeight);
		CacheReset.draw("removesure", true);
	}
	
	/**
	 * cancelCode keeps the given code. The layout matches the remove confirm dialog.
	 */
	private static void initCancelBuild(int musicIndex) {
		cancelCode = (byte) musicIndex;
		panelWidth = TipPanel.dialogWidth - 10;
		panelHeight = TipPanel.footerY - 15 - buttonHeight;
		String keyName = "cancelbuild";
		CacheReset.reset(keyName, true);
        ButtonDrawer.createButton(keyName+"_sure", 8, 0xA0A, 0xA0A, "", buttonWidth);
        ButtonDrawer.createButton(keyName+"_return", 8, 0x9F3, 0x9F3, "", buttonWidth);
		if (CacheReset.getButtonCount(keyName) == 0) {
			int buttonY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
			CacheReset.addButton(keyName, keyName+"_sure", TipPanel.dialogX + 5, buttonY);
			CacheReset.addButton(keyName, keyName+"_return",
					TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, buttonY);
		}
	}

}
