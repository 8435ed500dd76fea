package unnamed;

/**
 * 封地菜单界面（信息、建筑等标签页及相关对话框）
 */
public final class BuildMenu {
	/**
	 * The draw state runs from 0 to 10. drawFrame picks the screen to draw from it.
	 */
	public static int state;
	private static int fontHeight;
	private static int screenWidth;
	private static int screenHeight;
	private static int lineHeight;
	private static int unit;
	static int panelWidth;
	static int panelHeight;
	static int listHeight;
	private static int buttonHeight;
	private static int buttonWidth;
	private static int wideButtonWidth;
	static boolean loaded;
	static long fiefId;
	private static int cityIndex;
	private static long lastTickTime;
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
	static int subState;
	private static int tabIndex;
	private static String bakImageName;
	private static boolean backgroundDrawn;
	private static int buildCount;
	private static int[] cellTypes;
	private static int[] cellSpriteIds;
	private static int[] levelCosts;
	private static int[] bottomRectA;
	private static int[] amounts;
	private static int[] bottomRectC;
	private static int[] bottomRectD;
	private static int panelMode;
	private static int currentMap;
	private static String currentMapName;
	private static int focusIndex;
	private static short[][][] mapLayers;
	private static short[][][] mapLayerBack;
	private static short[][] mapRowData;
	private static int hasBuildings;
	final static int KEY_CODE;
	private static int lastPropIndex;
	static int buildSelection;
	private static int menuState;
	private static int buildState;
	private static int chooseHouseIndex;
	private static int buildSubMode;
	static short buildCost;
	private static int healState;
	private static String confirmText;
	static long[] resourceCosts;
	static long[] cityCosts;
	static long[] timeCosts;
	static int scrollOffset;
	static boolean dirty;
	static int rowHeight2;
	static int colIndex;
    public static int currentCount;
    public static long[] fiefIds;
    public static int[] cityLevels;
    public static String[] fiefNames;
    public static byte[] bufferA;
    public static byte[] bufferB;
    public static int[] fiefCounts;
    public static long[] cityTimers;
    public static String[] cityLabels;


	public static void drawFrame() {
		// The flag set by handleAction makes the next frame repaint the panel once and dim it with
		// a translucent fill, so the dialog of the new state is drawn over it. The flag is cleared
		// first, so this runs for one frame only.
		if (loaded) {
			loaded = false;
			drawPanel();
			Gfx.fillTranslucentRect(1714690, 80, 0, 0, Screen.width(), Screen.height());
		}
		if (state == 0) {
			drawPanel();
		} else if (state == 1) {
			drawItemList2();
		} else if (state == 2) {
			if (panelMode == 0) {
				drawPanelFrame((short) 2868);
				Ui.drawBox(5, Ui.dialogX + 5, Ui.dialogY + 5, panelWidth, panelHeight);
				if (hasBuildings > 0) {
					int textY = (screenHeight - 4 * Gfx.fontHeight()) / 2;
					Ui.drawText(new StringBuffer().append("\u539f\u540d\u5b57\uff1a").append(Fief.name(cityIndex)).toString(), Ui.dialogX + 5 + 2 * unit, textY, 0, 8421504);
					Ui.drawText("\u65b0\u540d\u5b57\uff1a", Ui.dialogX + 5 + 2 * unit, textY + Gfx.fontHeight(), 0, 8421504);
					Ui.drawInputBox(Ui.dialogX + 5 + 2 * unit + Gfx.stringWidth("\u65b0\u540d\u5b57\uff1a"), textY + Gfx.fontHeight(), (panelWidth - Gfx.stringWidth("\u65b0\u540d\u5b57\uff1a")) * 3 / 4, Gfx.fontHeight(), currentMapName, focusIndex == 0);
				} else {
					Gfx.setColor(8421504);
					Gfx.drawWrappedText("\u60a8\u7f3a\u5c11\u65cc\u65d7\u9053\u5177\uff0c\u786e\u5b9a\u8981\u524d\u5f80\u8d2d\u4e70\u5417?", Ui.dialogX + 10, Ui.dialogY + 10, Ui.dialogX + 10, Ui.dialogY + 10, panelWidth - 10, panelHeight);
				}
				Ui.drawButton(mapLayers[1][0][0], mapLayers[1][0][1], 8, mapLayerBack[1][0][0], mapRowData[1][0], focusIndex == 1);
				Ui.drawButton(mapLayers[2][0][0], mapLayers[2][0][1], 8, mapLayerBack[2][0][0], mapRowData[2][0], focusIndex == 2);
			} else if (panelMode == 2) {
				render();
			} else if (panelMode == 4) {
				drawFiefPanel();
			} else if (panelMode == 5) {
				drawItemList2();
			} else if (panelMode == 6) {
				Ui.drawPopup();
			} else if (panelMode == 7) {
				Ui.drawPopup();
			} else if (panelMode == 8) {
				drawItemList();
			}
		} else if (state == 3) {
			drawState();
		} else if (state == 4) {
			SidePanel.drawDialog();
		} else if (state == 5) {
			if (buildSubMode == 6) {
				drawUnitDetail();
			} else if (buildSubMode == 8) {
				closeDialog();
			}
		} else if (state == 6) {
			drawOtherState();
		} else if (state == 7) {
			if (healState == 2) {
				closeDialog();
			} else if (healState == 4) {
				drawWindow();
			} else if (healState == 6) {
				Ui.drawBox(4, Forms.bounds("woundpop")[0] - 10, Forms.bounds("woundpop")[1] - 10, Forms.bounds("woundpop")[2] + 20, Forms.bounds("woundpop")[3] + 20);
				Forms.draw("woundpop", true);
			} else if (healState == 8) {
				drawPanelFrame((short) 2599);
				Ui.drawBox(5, Ui.dialogX + 5, Ui.dialogY + 5, panelWidth, panelHeight);
				int textX = Ui.dialogX + 10;
				int textY = Ui.dialogY + 10;
				Gfx.setColor(0xCCCCCC);
				Ui.drawWrappedText(confirmText, textX, textY, textX, textY, panelWidth - 10, panelHeight - 10, 0xCCCCCC, 0);
				Forms.paint("healSoldier", true, false);
			} else if (healState == 1) {
				Ui.drawPopup();
			} else if (healState == 9) {
				Ui.drawPopup();
			}
		} else if (state == 8) {
			SidePanel.drawOverlay();
		} else if (state == 9) {
			PopupView.draw();
		} else if (state == 10) {
			SecondaryView.draw();
		}
		// The popup is drawn after every state so it always sits on top. State 9 first paints its
		// own layer that belongs beneath the popup.
		if (Ui.popupVisible) {
			if (state == 9) {
				PopupView.drawBehindPopup();
			}
			Ui.drawPopup();
		}
	}

	public static void resetCaches() {
		Buttons.clearAll();
		Forms.clearAll();
		ScrollList.clearAll();
	}
	
	public static void setTab(int index) {
		// Indexes outside 0..6, the seven tabs in iconIds, are ignored.
		if (index < 0 || index >= 7) {
			return;
		}
		tabIndex = index;
		Tabs.setFocus("fTab", 0);
		Tabs.select("fTab", index);
		if (tabIndex == 0) {
			layoutTabs();
		} else if (tabIndex == 1) {
			drawBuildTab();
		} else if (tabIndex == 2) {
			SidePanel.open((byte) 0);
		} else if (tabIndex == 3) {
			ScrollList.dispose("idlesoldier");
			// Rows are added only when the list is created, giving one 60 px row for each idle
			// soldier entry.
			if (ScrollList.create("idlesoldier", new short[]{contentRect[0], contentRect[1], (short) (contentRect[2] - 15), (short) (contentRect[3] - 5)}) == 0) {
				for (int soldierIndex = 0; soldierIndex < Fief.idleSoldierList(cityIndex).length; soldierIndex++) {
					ScrollList.addRow("idlesoldier", 60);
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
			loadFiefPage(fiefId, 1);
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
		int footerH = Ui.buttonHeight(8);
		int btnW = 40 + 2 * unit;
		// This button sits above panelRect, in the header band. The fief name is drawn to its
		// left.
		btnRectA = new short[]{(short) (panelRect[0] + panelRect[2] - btnW - 2), (short) (panelRect[1] - footerH - 5), (short) btnW, (short) footerH};
		cancelRect = new short[]{(short) (panelRect[0] + 2), (short) (panelRect[1] + panelRect[3] + 3), (short) wideButtonWidth, (short) footerH};
		short[] bottomBounds = new short[]{(short) (panelRect[0] + 2), (short) (panelRect[1] + panelRect[3] + 3), (short) btnW, (short) footerH};
		pageRect = new short[]{(short) (panelRect[0] + panelRect[2] - btnW - 2), (short) (panelRect[1] + panelRect[3] + 3), (short) btnW, (short) footerH};
		extraRect = new short[]{(short) (panelRect[0] + panelRect[2] / 2 - btnW / 2 + 5), (short) (panelRect[1] + panelRect[3] + 3), (short) btnW, (short) footerH};
		Tabs.create("fTab");
		Tabs.setBounds("fTab", panelRect);
		for (int idx = 0; idx < iconIds.length; idx++) {
			Tabs.addTab("fTab", iconIds[idx], null);
		}
		// The tab that Tabs reports as selected becomes the active tab before the info layout is
		// built.
		tabIndex = Tabs.selected("fTab");
		layoutTabs();
		Gfx.createBuffer(bakImageName, screenWidth, screenHeight);
		// Focus starts on the content area (subState 1). subStates 0, 2, 3 and 4 are the header
		// and footer buttons.
		subState = 1;
	}

	private static void drawPanel() {
		// The background is composed into the offscreen buffer once and then copied every frame.
		if (!backgroundDrawn) {
			Gfx.beginBuffer(bakImageName);
			Sprites.draw(1622, (screenWidth - Sprites.width(1622, 0)) / 2, (screenHeight - Sprites.height(1622, 0)) / 2, 0);
			Ui.drawBox(1, 0, 0, screenWidth, screenHeight);
			Gfx.endBuffer();
			backgroundDrawn = true;
		}
		Gfx.drawBuffer(bakImageName, 0, 0, 0, 0);
		Tabs.draw("fTab");
		if (tabIndex == 0) {
			ScrollList.drawScrollBar("infotab", contentRect[0] + contentRect[2] - 5, contentRect[1], contentRect[3] - 15 - Ui.buttonHeight(8));
			short rowOffset = ScrollList.bounds("infotab")[4];
			int labelX = contentRect[0] + 5;
			int rowY = contentRect[1] - rowOffset;
			String[] labels = {"\u6240\u5728\u57ce\u6c60:", "\u5efa\u7b51:", "\u5c06\u9886:", "\u95f2\u5175:", "\u9a7b\u9632:", "\u4ea7\u94b1:", "\u4ea7\u7cae:", "\u5efa\u7b51\u961f\u5217:", "\u5f81\u5175\u961f\u5217:"};
			String[] values = {Cities.name(Fief.cityId(cityIndex)), new StringBuffer().append(Fief.buildingCount(cityIndex)).append("/").append(Fief.maxBuildings()).toString(), new StringBuffer().append(Generals.collectIdsByKey(fiefId, 0).length).append("/").append(Player.maxGenerals()).toString(), new StringBuffer().append(Fief.idleSoldiers(cityIndex)).append("").toString(), new StringBuffer().append(Fief.garrison(cityIndex)).append("/").append(Fief.maxGarrison(cityIndex)).toString(), new StringBuffer().append(Fief.moneyPerHour(cityIndex)).append("/\u65f6").toString(), new StringBuffer().append(Fief.grainPerHour(cityIndex)).append("/\u65f6").toString(), new StringBuffer().append(Fief.buildQueueUsed(cityIndex)).append("/").append(Fief.buildQueueMax(cityIndex)).toString(), new StringBuffer().append(Fief.recruitQueueUsed(cityIndex)).append("/").append(Fief.recruitQueueMax(cityIndex)).toString()};
			int[] savedClip = Gfx.getClip();
			Gfx.setClip(labelX - 5, rowY + rowOffset, contentRect[2], ScrollList.bounds("infotab")[3]);
			// Each row's drawn height is the list's total height divided by its row count, less 3.
			// A row is drawn only if part of it lies within the scrolled window.
			int rowH = ScrollList.bounds("infotab")[5] / ScrollList.rowCount("infotab") - 3;
			// There are nine rows, matching the labels, the values, and the rows added in
			// layoutTabs.
			for (int row = 0; row < 9; row++) {
				int rowPos;
				if ((rowPos = ScrollList.rowY("infotab", row)) - rowOffset < ScrollList.bounds("infotab")[3] && rowPos - rowOffset + rowH > 0) {
					Ui.drawBox(5, labelX - 5, rowY + rowPos, ScrollList.bounds("infotab")[2], rowH);
					Gfx.setColor(8421504);
					Gfx.drawString(labels[row], labelX, rowY + rowPos, 0);
					Gfx.drawString(values[row], labelX + Gfx.stringWidth(labels[row]), rowY + rowPos, 0);
				}
			}
			// The first three buttons move with the list, which is why rowOffset is subtracted and
			// they are drawn inside the clip. The four bottom buttons are fixed and drawn after
			// the clip is restored. buildCount 0..6 is the focused button, and handleAction uses
			// the same numbering.
			Ui.drawButton(cellTypes[0], cellTypes[1] - rowOffset, 8, cellTypes[2], 2047, buildCount == 0 && subState == 1);
			Ui.drawButton(cellSpriteIds[0], cellSpriteIds[1] - rowOffset, 8, cellSpriteIds[2], 2549, buildCount == 1 && subState == 1);
			Ui.drawButton(levelCosts[0], levelCosts[1] - rowOffset, 8, levelCosts[2], 2549, buildCount == 2 && subState == 1);
			Gfx.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
			Ui.drawButton(bottomRectA[0], bottomRectA[1], 8, bottomRectA[2], 3308, buildCount == 3 && subState == 1);
			Ui.drawButton(amounts[0], amounts[1], 8, amounts[2], 2763, buildCount == 4 && subState == 1);
			Ui.drawButton(bottomRectC[0], bottomRectC[1], 8, bottomRectC[2], 2582, buildCount == 5 && subState == 1);
			Ui.drawButton(bottomRectD[0], bottomRectD[1], 8, bottomRectD[2], 2651, buildCount == 6 && subState == 1);
		} else if (tabIndex == 1) {
			drawBuildTab2();
		} else if (tabIndex == 2) {
			SidePanel.drawTab();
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
		Ui.drawLabel(title = Fief.name(cityIndex), panelRect[0] + 2, btnRectA[1] + (btnRectA[3] - Gfx.fontHeight()) / 2, 8321219, 0, 0);
		Ui.drawButton(btnRectA[0], btnRectA[1], 8, btnRectA[2], 2548, subState == 0);
		// The left footer button depends on the tab. Tab 2 uses sprite 2546, tab 4 has no left
		// button, and tab 5 adds a middle button with focus index 4.
		if (tabIndex == 2) {
			Ui.drawButton(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2546, subState == 2);
		} else if (tabIndex != 4) {
			if (tabIndex == 5) {
				Ui.drawButton(extraRect[0], extraRect[1], 8, extraRect[2], 2575, subState == 4);
				Ui.drawButton(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2883, subState == 2);
			} else {
				Ui.drawButton(cancelRect[0], cancelRect[1], 8, cancelRect[2], 2883, subState == 2);
			}
		}
		Ui.drawButton(pageRect[0], pageRect[1], 8, pageRect[2], 2547, subState == 3);
	}

	private static void layoutTabs() {
		short[] infoBounds = new short[]{contentRect[0], contentRect[1], (short) (contentRect[2] * 3 / 4), (short) (contentRect[3] - 10 - Ui.buttonHeight(8))};
		ScrollList.dispose("infotab");
		int minH;
		// Row height is the font height minus 3, but never less than a button height.
		if ((minH = Gfx.fontHeight() - 3) < Ui.buttonHeight(8)) {
			minH = Ui.buttonHeight(8);
		}
		if (ScrollList.create("infotab", infoBounds) == 0) {
			for (int k = 0; k < 9; k++) {
				ScrollList.addRow("infotab", minH);
			}
		}
		int btnW = 40 + 2 * unit;
		// This spreads four buttons across the content width. For example, with a 360 px screen
		// unit is 7 and btnW is 54; a 300 px content width gives a gap of (300 - 216) / 3 = 28.
		int gap = (contentRect[2] - btnW * 4) / 3;
		// These three buttons line up with info rows 0, 5 and 6. The rows are at least one button
		// high, so the buttons fit.
		cellTypes = new int[]{contentRect[0] + contentRect[2] - btnW - 5, contentRect[1] + ScrollList.rowY("infotab", 0), btnW, Ui.buttonHeight(8)};
		cellSpriteIds = new int[]{contentRect[0] + contentRect[2] - btnW - 5, contentRect[1] + ScrollList.rowY("infotab", 5), btnW, Ui.buttonHeight(8)};
		levelCosts = new int[]{contentRect[0] + contentRect[2] - btnW - 5, contentRect[1] + ScrollList.rowY("infotab", 6), btnW, Ui.buttonHeight(8)};
		bottomRectA = new int[]{contentRect[0], contentRect[1] + contentRect[3] - Ui.buttonHeight(8), btnW, Ui.buttonHeight(8)};
		amounts = new int[]{contentRect[0] + gap + btnW, contentRect[1] + contentRect[3] - Ui.buttonHeight(8), btnW, Ui.buttonHeight(8)};
		bottomRectC = new int[]{contentRect[0] + 2 * (gap + btnW), contentRect[1] + contentRect[3] - Ui.buttonHeight(8), btnW, Ui.buttonHeight(8)};
		bottomRectD = new int[]{contentRect[0] + contentRect[2] - btnW, contentRect[1] + contentRect[3] - Ui.buttonHeight(8), btnW, Ui.buttonHeight(8)};
	}

	private static void handleAction() {
		loaded = true;
		if (buildCount == 0) {
			long cityId;
			int result;
			// A nonzero load state means the city is not ready. For state 1 the data is requested
			// and a loading message is shown. Any other nonzero value does nothing. Only state 0
			// switches straight to the city scene.
			if ((result = Cities.loadState(cityId = Fief.cityId(cityIndex))) != 0) {
				if (result == 1) {
					CityScene.request(0, cityId, null);
					CityScene.setLoadMode(1);
					Ui.showLoading("\u8bf7\u6c42\u57ce\u6c60\u6570\u636e...");
				}
				return;
			}
			Game.setState(10);
			CityScene.reset();
			CityScene.enter(cityId);
		} else {
			if (buildCount == 1) {
				state = 2;
				panelMode = 2;
				openActionDialog(7, 4610);
				return;
			}
			if (buildCount == 2) {
				state = 2;
				panelMode = 2;
				openActionDialog(8, 4612);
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
					Ui.showMessage("\u57fa\u5730\u4e0d\u80fd\u8fc1\u5c01");
					return;
				}
				openActionDialog(10, 4626);
				panelMode = 2;
				state = 2;
				return;
			}
			if (buildCount == 5) {
				if (cityIndex == 0) {
					Ui.showMessage("\u57fa\u5730\u4e0d\u80fd\u6539\u540d");
					return;
				}
				state = 2;
				setPanelMode(0);
				return;
			}
			if (buildCount == 6) {
				if (cityIndex == 0) {
					Ui.showMessage("\u57fa\u5730\u4e0d\u80fd\u653e\u5f03");
					return;
				}
				state = 2;
				panelMode = 6;
				Ui.showConfirm("\u786e\u5b9a\u653e\u5f03\u6b64\u5c01\u5730\u5417\uff1f", 0);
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
		panelWidth = Ui.dialogWidth - 10;
		panelHeight = Ui.dialogHeight - 15 - buttonHeight;
		// This is the summed inventory value for the first item id of type 11. Above zero, the
		// dialog shows the old name and a name input. Otherwise it shows a prompt and the left
		// button uses sprite 2560 instead of 2570.
		hasBuildings = Inventory.sumValuesForKey((long) ItemCatalog.idsOfType(11)[0]);
		// Index 0 is the name input, 1 is the left button and 2 is the right button. Focus starts
		// on the left button.
		mapLayers = new short[3][1][2];
		mapLayerBack = new short[3][1][2];
		mapRowData = new short[3][1];
		int rowY = Ui.frameY + Ui.frameHeight - 5 - buttonHeight;
		mapLayers[0][0][0] = (short) (Ui.dialogX + 5 + 2 * unit + Gfx.stringWidth("\u65b0\u540d\u5b57\uff1a"));
		mapLayers[0][0][1] = (short) ((screenHeight - 4 * Gfx.fontHeight()) / 2 + Gfx.fontHeight());
		mapLayerBack[0][0][0] = (short) ((panelWidth - Gfx.stringWidth("\u65b0\u540d\u5b57\uff1a")) * 3 / 4);
		mapLayerBack[0][0][1] = (short) Ui.buttonHeight(8);
		mapLayers[1][0][0] = (short) (Ui.dialogX + 5);
		mapLayers[1][0][1] = (short) rowY;
		mapRowData[1][0] = hasBuildings <= 0 ? (short) 2560 : (short) 2570;
		mapLayerBack[1][0][0] = (short) (40 + 2 * unit);
		mapLayerBack[1][0][1] = (short) Ui.buttonHeight(8);
		mapLayers[2][0][0] = (short) (Ui.dialogX + Ui.dialogWidth - 5 - buttonWidth);
		mapLayers[2][0][1] = (short) rowY;
		mapRowData[2][0] = 2547;
		mapLayerBack[2][0][0] = (short) (40 + 2 * unit);
		mapLayerBack[2][0][1] = (short) Ui.buttonHeight(8);
		focusIndex = 1;
	}

	private static void initIncreaseMode() {
		panelWidth = Ui.dialogWidth - 10;
		panelHeight = Ui.dialogHeight - 15 - buttonHeight;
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
		ScrollList.dispose(stateKey);
		if (ScrollList.create(stateKey, new short[]{(short) (Ui.dialogX + 5), (short) (Ui.dialogY + 10 + lineHeight), (short) panelWidth, (short) (panelHeight - 10 - lineHeight)}) == 0) {
			for (int idx = 0; idx <= lastIndex; idx++) {
				ScrollList.addRow(stateKey, 2 * lineHeight - 3);
			}
		}
		Buttons.clearAll();
		Forms.create(stateKey, true);
		for (int idx = 0; idx < labels.length - 1; idx++) {
			Buttons.create(labels[idx], 8, 2566, 2566, "", buttonWidth);
		}
		Buttons.create(labels[labels.length - 1], 8, 2547, 2547, "", buttonWidth);
		// Buttons are placed only while the form is empty, so a form that already exists keeps its
		// earlier positions.
		if (Forms.componentCount(stateKey) == 0) {
			int rowTop = Ui.dialogY + 10 + lineHeight;
			int colX = Ui.dialogX + panelWidth - buttonWidth;
			for (int row = 0; row < labels.length - 1; row++) {
				Forms.place(stateKey, labels[row], colX, rowTop + ScrollList.rowY("comNm", row));
			}
			Forms.place(stateKey, labels[labels.length - 1], colX, Ui.frameY + Ui.frameHeight - 5 - buttonHeight);
		}
	}

	private static void drawFiefPanel() {
		drawPanelFrame((short) 2774);
		int textX = Ui.dialogX + 10;
		int textY = Ui.dialogY + 10;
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
		Ui.drawBox(5, Ui.dialogX + 5, Ui.dialogY + 5, panelWidth, panelHeight);
		Forms.paint("fiefstate", true, false);
		Ui.drawText("\u5f53\u524d\u5c01\u5730\uff1a", textX, textY, 0, 3381657);
		Ui.drawText(Fief.name(cityIndex), textX + Gfx.stringWidth("\u5f53\u524d\u5c01\u5730\uff1a"), textY, 0, 8321219);
		short topY = ScrollList.bounds("fiefstate")[1];
		short listH = ScrollList.bounds("fiefstate")[3];
		int rowGap = ScrollList.bounds("fiefstate")[5] / ScrollList.rowCount("fiefstate") - 3;
		short shift = ScrollList.bounds("fiefstate")[4];
		int[] savedClip = Gfx.getClip();
		Gfx.setClip(textX, topY, panelWidth, listH);
		for (int row = 0; row < ScrollList.rowCount("fiefstate"); row++) {
			int rowPos;
			if ((rowPos = ScrollList.rowY("fiefstate", row)) + rowGap - shift > 0 && rowPos - shift <= listH) {
				Ui.drawText(texts[row], textX, topY + rowPos - shift, 0, 3381657);
				// The remaining-time line is drawn only for a boost whose time is still positive.
				if (times[row] > 0L) {
					Ui.drawText(new StringBuffer().append("\u5269\u4f59\u65f6\u95f4\uff1a").append(Ui.formatTime(times[row])).toString(), textX, topY + rowPos - shift + lineHeight, 0, 8321219);
				}
			}
		}
		Gfx.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
	}

	private static void drawBuildTab() {
		if (contentRect == null) {
			return;
		}
		// Build rows are two font heights plus 4 px, with a minimum of 60. Slots with a negative
		// flag get a short 30 px row instead.
		if ((lastPropIndex = (Gfx.fontHeight() << 1) + 4) < 60) {
			lastPropIndex = 60;
		}
		ScrollList.dispose("buildTabName");
		byte[] flags = Fief.buildingSlots()[cityIndex];
		if (ScrollList.create("buildTabName", contentRect) == 0) {
			for (int k = 0; k < flags.length; k++) {
				if (flags[k] < 0) {
					ScrollList.addRow("buildTabName", 30);
				} else {
					ScrollList.addRow("buildTabName", lastPropIndex);
				}
			}
		}
		// The previous build selection is restored on the rebuilt list.
		ScrollList.select("buildTabName", buildSelection);
	}

	private static void enterCityMode() {
		state = 3;
		Buttons.clearAll();
		Forms.clearAll();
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

	static {
		fontHeight = Gfx.fontHeight();
		screenWidth = Screen.width();
		screenHeight = Screen.height();
		lineHeight = Gfx.fontHeight();
		// Layout scales by 5 px per 240 px of screen width, using integer division, so a 360 px
		// width gives 7.
		unit = 5 * screenWidth / 240;
		panelWidth = 0;
		panelHeight = 0;
		listHeight = 0;
		buttonHeight = Ui.buttonHeight(8);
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
		KEY_CODE = Sprites.height(1876, 0);
		buildSelection = 0;
		scrollOffset = 0;
		dirty = false;
	}
}
