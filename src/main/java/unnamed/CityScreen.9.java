package unnamed;

public final class CityScreen {
	/**
	 * Multiplication comes before the integer division so small widths keep precision. For
	 * example, a width of 320 gives 1600 / 240 = 6, and 240 gives 5. This is computed once, at
	 * class initialisation.
	 */
	private static int scale = 5 * CityScreen.screenWidth / 240;
	/**
	 * This row height is read once at class initialisation. The list setup methods call
	 * Painter.getRowHeight() again each time they run.
	 */
	private static int lineHeight = Painter.getRowHeight();
	private static boolean freeze = false;
	private static int buttonHeight = Gui.getFrameWidth(8);
	/**
	 * Scales with screen width. With scale 5 this is 70.
	 */
	private static int wideButtonWidth = 60 + 2 * CityScreen.scale;
	static long recordId;
	static String infoText;
	static String titleText;
	private static int stateRank = 1;
	private static int stateReport = 3;
	private static int stateSupport = 4;
	private static int stateJoin = 6;
	private static int stateAccess = 7;
	static String statusText;
	static short requestCode;
	private static int[] panelOkButton;
	private static int panelFocus;
	private static int[] joinOkButton;
	private static int candidateCount;
	private static int itemHeight;
	private static int focusIndex;
	private static int supporterCount;
	private static int selectedIndex;
	private static int candidateIndex;
	private static int listArea;
	private static int[] leaderBox;
	private static int[] rankSecondButton;
	private static int[] rankOkButton;
	private static int[] rankLabelBox;
	private static int rankFocus;
	private static int[] reportSecondButton;
	private static int reportFocus;
	private static int reportCount;
	private static int supportFocus;
	private static int[] supportOkButton;
	private static String panelText;
	private static int listIndex;
	private static int joinFocus;
	private static int accessFocus;
	private static int[] accessOkButton;
	private static String[] leaderNames;
	private static short[] leaderIcons;
	private static byte[] leaderLevels;
	private static String[][] groupNames;
	private static short[][] groupIcons;
	private static byte[][] groupLevels;
	private static short[][] groupTitles;
	private static String[] candidateNames;
	private static short[] candidateIcons;
	private static byte[] candidateLevels;
	private static short[] candidateTitles;
	private static String[] joinNames;
	private static short[] joinIcons;
	private static byte[] joinLevels;
	private static short[] joinSupports;
	private static int[] joinTroops;

	/**
	 * The text is offset by the icon width, the scale and the extra 5. The two text lines are
	 * centred within itemHeight: with itemHeight 60 and lineHeight 16 the first line starts 14
	 * below y.
	 */
	private static void drawReportRow(int index, int x, int y, int rowH) {
		boolean sel = selectedIndex == index && listArea == 0;
		short icon;
		int iconHeight = Icons.measureHeight(icon = Gui.pickImage(candidateIcons[index], 0), 0);
		int iconWidth = Icons.measureWidth(icon, 0);
		Icons.drawIcon(icon, x, y + (rowH - iconHeight) / 2, 0);
		x += 5;
		Gui.drawText(candidateNames[index] + "(" + candidateLevels[index] + "级)", x + iconWidth + scale,
			y + (itemHeight - 2 * lineHeight) / 2, 0, sel
			? 8321219 : 8421504);
		Gui.drawText("官职: " + Ranks.titleOf((int) candidateTitles[index]), x + iconWidth + scale,
			y + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, sel
			? 3381657 : 8421504);
	}

	private static void drawRankPanel() {
		int btnHeight = Gui.getFrameWidth(8);
		short icon;
		int iconHeight = Icons.measureHeight(icon = Gui.pickImage(leaderIcons[0], 0), 0);
		int iconWidth = Icons.measureWidth(icon, 0);
		sendCommand((short) 3284);
		Icons.drawIcon(2527, Gui.dialogX + 5, Gui.contentY + 5, 0);
		int titleHeight = Icons.measureHeight(2468, 0);
		Gui.drawFrameWithIcon(rankOkButton[0], rankOkButton[1], 8, rankOkButton[2], 2547, rankFocus == 4);
		Gui.drawFrameWithIcon(rankSecondButton[0], rankSecondButton[1], 8, rankSecondButton[2], 3254, rankFocus == 1);
		int labelWidth = 80 + 2 * scale;
		int left = Gui.dialogX + 10;
		int boxTop = leaderBox[1];
		int listTop = Gui.contentY + 25 + titleHeight * 2 + leaderBox[3];
		Gui.drawFrame(5, leaderBox[0], leaderBox[1], leaderBox[2], leaderBox[3]);
		Icons.drawIcon(2529, Gui.dialogX + 5, (leaderBox[1] + leaderBox[3] + listTop - 5 - titleHeight) / 2, 0);
		Icons.drawIcon(icon, left, Gui.contentY + titleHeight + 10 + (itemHeight - iconHeight) / 2, 0);
		Gui.drawText(leaderNames[0] + "(" + leaderLevels[0] + "级)", left + iconWidth + scale,
			boxTop + (itemHeight - 2 * lineHeight) / 2, 0, rankFocus == 0 ? 3381657 : 8421504);
		Gui.drawText("官职: " + leaderNames[0], left + iconWidth + scale,
			boxTop + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, rankFocus == 0 ? 8321219 : 8421504);
		// Every candidate array is indexed by list row, so each one must hold at least as many
		// entries as "SupportSB" has rows.
		if (Lists.size("SupportSB") == 0) {
			Gui.drawFrame(5, left - 5, Gui.contentY + 20 + 25 + 5, Screen.getWidth() - 2 * Gui.dialogX - 15, Gui.dialogY + Gui.dialogHeight - 2 - btnHeight - 5 - Gui.contentY - 50);
			Gui.drawOutlinedText("列表为空", left, Gui.contentY + 20 + 25 + 10, 13421772, 0, 0);
		} else {
			int rowWidth = Lists.getBounds("SupportSB")[2] - 10;
			int rowHeight = itemHeight;
			int frameWidth = Screen.getWidth() - 2 * Gui.dialogX - 20;
			Gui.drawFrameWithText(left, Gui.dialogY + Gui.dialogHeight - 2 - btnHeight - btnHeight / 2, 10, frameWidth, "", false);
			Lists.drawScrollBar("SupportSB", Gui.dialogX + Gui.dialogWidth - 10, Lists.getBounds("SupportSB")[1], Lists.getBounds("SupportSB")[3]);
			Gui.drawText("竞选者: " + candidateCount, (Gui.dialogX + 5 + labelWidth + rankOkButton[0] - Painter.measureText("支持数: ")) / 2, rankLabelBox[1], 0, 3407667);
			// The clip is saved here and restored after the loop, so drawing after the list is not
			// limited to the list bounds.
			int[] saveClip = Painter.saveClip();
			// Read once before the loop. Each row's y subtracts it, which turns the slot offset
			// into a screen position.
			short scrollOffset = Lists.getBounds("SupportSB")[4];
			Painter.setClip(Lists.getBounds("SupportSB")[0], Lists.getBounds("SupportSB")[1], Lists.getBounds("SupportSB")[2], Lists.getBounds("SupportSB")[3]);
			for (int i = 0; i < Lists.size("SupportSB"); ++i) {
				int slotOffset;
				// A row is drawn only while it overlaps the visible area. Its top, taken relative
				// to the scroll offset in bounds[4], must be above the visible height in
				// bounds[3]. Its bottom, estimated as bounds[5] divided by the row count less 3,
				// must be below the top. This branch only runs when the size is nonzero, so the
				// division cannot fail. For example, with scroll 100, height 200, bounds[5] 600
				// and 10 rows, a row at offset 50 gives -50 + 60 - 3 = 7 > 0 and is drawn.
				if ((slotOffset = Lists.getSlotOffset("SupportSB", i)) - Lists.getBounds("SupportSB")[4] < Lists.getBounds("SupportSB")[3] && slotOffset - Lists.getBounds("SupportSB")[4] + Lists.getBounds("SupportSB")[5] / Lists.size("SupportSB") - 3 > 0) {
					Gui.drawFrame(5, left - 5, listTop - 5 + slotOffset - scrollOffset, rowWidth, rowHeight);
					if (focusIndex == i && rankFocus == 2) {
						Gui.drawFrame(3, left - 7, listTop - 8 + slotOffset - scrollOffset, rowWidth + 4, rowHeight + 6);
					}
					int rowY = listTop - 5 + slotOffset - scrollOffset;
					int rowX = left - 5;
					boolean sel = rankFocus == 2 && selectedIndex == i;
					short rowIcon;
					int rowIconHeight = Icons.measureHeight(rowIcon = Gui.pickImage(candidateIcons[i], 0), 0);
					int rowIconWidth = Icons.measureWidth(rowIcon, 0);
					Icons.drawIcon(rowIcon, rowX + 5, rowY + (rowHeight - rowIconHeight) / 2, 0);
					rowX += 5;
					Gui.drawText(candidateNames[i] + "(" + candidateLevels[i] + "级)", rowX + rowIconWidth + scale,
						rowY + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 3381657 : 8421504);
					Gui.drawText("官职: " + Ranks.titleOf((int) candidateTitles[i]), rowX + rowIconWidth + scale,
						rowY + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 8321219 : 8421504);
				}
			}
			Painter.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
		if (rankFocus == 0) {
			Gui.drawFrame(3, leaderBox[0], leaderBox[1], leaderBox[2], leaderBox[3]);
		}
	}


	private static void initReportList() {
		int count = reportCount;
		int btnHeight = Gui.getFrameWidth(8);
		Lists.reset("ReportCompList");
		// Rows are three text lines high but never under 60. Row height 16 gives 48, which is
		// raised to 60; row height 24 gives 72.
		if ((itemHeight = 3 * Painter.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		// The bounds are narrowed to short. Rows are added only when create returns 0. Otherwise
		// the list keeps whatever rows it has after the reset, and the select below still runs.
		if (Lists.create("ReportCompList", new short[]{(short) (Gui.dialogX + 5), (short) (Gui.contentY + 5), (short) (Gui.dialogWidth - 15), (short) (Gui.contentHeight - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; ++i) {
				Lists.addRow("ReportCompList", itemHeight);
			}
		}
		Lists.select("ReportCompList", 0);
	}

	private static void drawReportList() {
		sendCommand((short) 3285);
		Gui.drawFrameWithIcon(joinOkButton[0], joinOkButton[1], 8, joinOkButton[2], 2547, reportFocus == 2);
		Gui.drawFrameWithIcon(reportSecondButton[0], reportSecondButton[1], 8, reportSecondButton[2], 2670, reportFocus == 1);
		int left = Gui.dialogX + 10;
		if (Lists.size("ReportCompList") == 0) {
			Gui.drawFrame(5, left - 5, Gui.contentY + 20 + 25 + 5, Screen.getWidth() - 2 * Gui.dialogX - 15, Gui.contentY + 20 + 25 + 5);
			Gui.drawOutlinedText("列表为空", left, Gui.contentY + 20 + 25 + 10, 13421772, 0, 0);
		} else {
			int rowWidth = Lists.getBounds("ReportCompList")[2] - 10;
			int rowHeight = itemHeight;
			Lists.drawScrollBar("ReportCompList", Gui.dialogX + Gui.dialogWidth - 10, Gui.contentY + 5, Gui.contentY + 10 + Painter.getRowHeight() + Lists.getBounds("ReportCompList")[3] - Lists.getBounds("ReportCompList")[3]);
			// The scroll offset is already subtracted here, so the row positions below use
			// slotOffset without subtracting it again.
			int listTop = Gui.contentY + 10 - Lists.getBounds("ReportCompList")[4];
			Gui.drawFrameWithText(left, Gui.contentY + 10 + Painter.getRowHeight() + Lists.getBounds("ReportCompList")[3], 10, rowWidth, "", false);
			int[] saveClip = Painter.saveClip();
			Painter.setClip(Lists.getBounds("ReportCompList")[0], Lists.getBounds("ReportCompList")[1], Lists.getBounds("ReportCompList")[2], Lists.getBounds("ReportCompList")[3]);
			for (int i = 0; i < Lists.size("ReportCompList"); ++i) {
				int slotOffset;
				// Same visibility test as the rank panel. The division is guarded by the nonzero
				// size checked above.
				if ((slotOffset = Lists.getSlotOffset("ReportCompList", i)) - Lists.getBounds("ReportCompList")[4] < Lists.getBounds("ReportCompList")[3] && slotOffset - Lists.getBounds("ReportCompList")[4] + Lists.getBounds("ReportCompList")[5] / Lists.size("ReportCompList") - 3 > 0) {
					Gui.drawFrame(5, left - 5, listTop - 5 + slotOffset, rowWidth, rowHeight);
					if (focusIndex == i && reportFocus == 0) {
						Gui.drawFrame(3, left - 7, listTop - 8 + slotOffset, rowWidth + 4, rowHeight + 6);
					}
					int rowY = listTop - 5 + slotOffset;
					int rowX = left;
					boolean sel = reportFocus == 0 && selectedIndex == i;
					short icon;
					int iconHeight = Icons.measureHeight(icon = Gui.pickImage(candidateIcons[i], 0), 0);
					int iconWidth = Icons.measureWidth(icon, 0);
					Icons.drawIcon(icon, rowX, rowY + (rowHeight - iconHeight) / 2, 0);
					rowX += 5;
					Gui.drawText(candidateNames[i] + "(" + candidateLevels[i] + "级)", rowX + iconWidth + scale,
						rowY + Painter.getRowHeight() / 3, 0, sel ? 8321219 : 8421504);
					Gui.drawText("官职: " + Ranks.titleOf((int) candidateTitles[i]), rowX + iconWidth + scale,
						rowY + 4 * Painter.getRowHeight() / 3, 0, sel ? 3381657 : 8421504);
				}
			}
			Painter.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
	}

	/**
	 * Rebuilds the list, resets focus to its first row and places the OK button at the bottom
	 * right. The button is 40 + 2 * scale wide, which is 50 with scale 5.
	 */
	private static void initSupportList2() {
		int count = supporterCount;
		int btnWidth = 40 + 2 * scale;
		int btnHeight = Gui.getFrameWidth(8);
		supportOkButton = new int[]{Gui.dialogX + Gui.dialogWidth - btnWidth - 5, Gui.dialogY + Gui.dialogHeight - 2 - btnHeight, btnWidth, btnHeight};
		focusIndex = 0;
		supportFocus = 0;
		Lists.reset("SupportList");
		if ((itemHeight = 3 * Painter.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		// The list height leaves room for the button row below it.
		if (Lists.create("SupportList", new short[]{(short) (Gui.dialogX + 5), (short) (Gui.contentY + 5), (short) (Gui.dialogWidth - 10), (short) (Gui.contentHeight - 20 - btnHeight)}) == 0) {
			for (int i = 0; i < count; ++i) {
				Lists.addRow("SupportList", itemHeight);
			}
		}
		Lists.select("SupportList", 0);
	}

	// Returns the focused area (0 list, 1 button) once confirmed, otherwise -1.
	private static int handleSupportInput() {
		selectedIndex = Lists.getSelected("SupportList");
		boolean confirmed = false;
		int dialogState;
		if ((dialogState = Gui.getDialogState()) == 0) {
			// A touch on the OK button or key 262144 moves focus to the button and also sets
			// accessFocus to 1. Focus and input are cleared so the same press is not handled
			// again.
			if (Input.isTouchIn(1, supportOkButton[0], supportOkButton[1], supportOkButton[2], supportOkButton[3]) || Input.isKeyPressed(262144)) {
				accessFocus = 1;
				supportFocus = 1;
				Gui.clearFocus();
				Input.clear();
			}
			// While the button has focus, keys 1 and 2 return focus to the list and key 65536
			// confirms.
			if (supportFocus != 0) {
				if (Input.isKeyPressed(1)) {
					if (supportFocus == 1) {
						supportFocus = 0;
					}
					Input.clear();
				} else if (Input.isKeyPressed(65536)) {
					confirmed = true;
					Input.clear();
				} else if (Input.isKeyPressed(2)) {
					if (supportFocus == 1) {
						supportFocus = 0;
					}
					Input.clear();
				}
			}
			// The list result is read only when the list has rows. A value of 10000 or more is a
			// confirmed row whose index is the value minus 10000. The row count means the cursor
			// ran past the last row. -1 and -100 or less carry an index, so -103 selects row 3.
			focusIndex = Lists.handleInput("SupportList", 3);
			if (Lists.size("SupportList") != 0) {
				if (focusIndex >= 10000) {
					focusIndex -= 10000;
					supportFocus = 0;
					confirmed = true;
				} else if (focusIndex == Lists.size("SupportList")) {
					// Clamps the index to the last row. The comparison always holds, so focus
					// always moves to the button.
					if ((focusIndex = Lists.size("SupportList") - 1) == Lists.size("SupportList") - 1) {
						supportFocus = 1;
					}
				} else if (focusIndex == -1) {
					focusIndex = 1;
					supportFocus = 1;
				} else if (focusIndex <= -100) {
					focusIndex = -focusIndex - 100;
					supportFocus = 0;
				}
			}
		}
		// This also returns while the dialog state is 2, even if no key confirmed. supportFocus
		// only ever holds 0 or 1 here.
		if ((confirmed || dialogState == 2) && (supportFocus == 1 || supportFocus == 0)) {
			return supportFocus;
		}
		return -1;
	}

	private static void drawSupportList2() {
		sendCommand((short) 3504);
		Gui.drawFrameWithIcon(supportOkButton[0], supportOkButton[1], 8, supportOkButton[2], 2547, supportFocus == 1);
		int left = Gui.dialogX + 10;
		if (Lists.size("SupportList") == 0) {
			Gui.drawFrame(5, left - 5, Gui.contentY + 5, Screen.getWidth() - 2 * Gui.dialogX - 15, Gui.contentHeight - 20 - buttonHeight);
			Gui.drawOutlinedText("暂无支持者！！", left, Gui.contentY + 20, 13421772, 0, 0);
		} else {
			int rowWidth = Lists.getBounds("SupportList")[2] - 10;
			int rowHeight = itemHeight;
			Gui.drawFrameWithText(left, Gui.contentY + 10 + Lists.getBounds("SupportList")[3], 10, rowWidth, "", false);
			Lists.drawScrollBar("SupportList", Gui.dialogX + Gui.dialogWidth - 10, Lists.getBounds("SupportList")[1], Lists.getBounds("SupportList")[3]);
			int listTop = Gui.contentY + 10;
			int[] saveClip = Painter.saveClip();
			Painter.setClip(Lists.getBounds("SupportList")[0], Lists.getBounds("SupportList")[1], Lists.getBounds("SupportList")[2], Lists.getBounds("SupportList")[3]);
			short scrollOffset = Lists.getBounds("SupportList")[4];
			for (int i = 0; i < Lists.size("SupportList"); ++i) {
				int slotOffset;
				// Rows read group 1 of the group arrays, so group 1 must hold at least as many
				// entries as the list has rows.
				if ((slotOffset = Lists.getSlotOffset("SupportList", i)) - Lists.getBounds("SupportList")[4] < Lists.getBounds("SupportList")[3] && slotOffset - Lists.getBounds("SupportList")[4] + Lists.getBounds("SupportList")[5] / Lists.size("SupportList") - 3 > 0) {
					Gui.drawFrame(5, left - 5, listTop - 5 + slotOffset - scrollOffset, rowWidth, rowHeight);
					if (focusIndex == i && supportFocus == 0) {
						Gui.drawFrame(3, left - 7, listTop - 8 + slotOffset - scrollOffset, rowWidth + 4, rowHeight + 6);
					}
					int rowY = listTop - 5 + slotOffset - scrollOffset;
					int rowX = left - 5;
					boolean sel = supportFocus == 0 && selectedIndex == i;
					short icon;
					int iconHeight = Icons.measureHeight(icon = Gui.pickImage(groupIcons[1][i], 0), 0);
					int iconWidth = Icons.measureWidth(icon, 0);
					Icons.drawIcon(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
					rowX += 5;
					Gui.drawText(groupNames[1][i] + "(" + groupLevels[1][i] + "级)", rowX + iconWidth + scale + 5,
						rowY + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 3381657 : 8421504);
					Gui.drawText("官职: " + Ranks.titleOf((int) groupTitles[1][i]), rowX + iconWidth + scale + 5,
						rowY + lineHeight + (itemHeight - 2 * lineHeight) / 2, 0, sel ? 8321219 : 8421504);
				}
			}
			Painter.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
	}

	/**
	 * Freezes the screen and stores the text shown by drawSupportPanel. The OK button is raised by
	 * dialogHeight / 8 with integer division, so a dialog height of 200 lifts it 25.
	 */
	static void openSupportPanel(final String text) {
		panelText = text;
		int btnWidth = 40 + 2 * scale;
		int btnHeight = Gui.getFrameWidth(8);
		panelOkButton = new int[]{Gui.dialogX + Gui.dialogWidth - btnWidth - 5, Gui.dialogY + Gui.dialogHeight - 2 - btnHeight - Gui.dialogHeight / 4 / 2, btnWidth, btnHeight};
		panelFocus = 0;
		freeze = true;
	}

	/**
	 * Returns 0 once key 65536 or dialog state 2 confirms while the button has focus; otherwise
	 * returns -1. A touch on the button only sets focus and clears input.
	 */
	static int pollSupportPanel() {
		boolean confirmed = false;
		final int dialogState;
		if ((dialogState = Gui.getDialogState()) == 0) {
			if (Input.isTouchIn(1, panelOkButton[0], panelOkButton[1], panelOkButton[2], panelOkButton[3]) || Input.isKeyPressed(262144)) {
				panelFocus = 0;
				Gui.clearFocus();
				Input.clear();
			}
			if (Input.isKeyPressed(65536)) {
				Input.clear();
				confirmed = true;
			}
		}
		if ((confirmed || dialogState == 2) && panelFocus == 0) {
			return 0;
		}
		return -1;
	}

	static void drawSupportPanel() {
		Session.openPanel((short) 2938);
		final int left = Gui.dialogX + 5;
		// The panel starts below the 2933 icon and is pushed down by half of a quarter of the
		// dialog height plus the frame width.
		final int top = Gui.dialogY + 10 + Icons.measureHeight(2933, 0) + (Gui.dialogHeight / 4 + Gui.getFrameWidth(9)) / 2;
		Gui.drawFrame(5, left, top, Screen.getWidth() - 10 - 2 * Gui.dialogX, Screen.getHeight() / 2);
		Gui.drawShadowText(panelText, left + 5, top + 5, left + 5, top + 5, Screen.getWidth() - 10 - 2 * Gui.dialogX - 10, Screen.getHeight() / 2 - 15, 3381657, 0);
		Gui.drawFrameWithIcon(panelOkButton[0], panelOkButton[1], 8, panelOkButton[2], 2547, panelFocus == 0);
	}

	private static void setListIndex(final int index) {
		listIndex = index;
	}

	/**
	 * Returns false when no ids are owned. It compares each owned id's city id with the given id.
	 */
	private static boolean hasEntry(final long id) {
		final long[] ownedIds;
		for (int length = (ownedIds = CityUtil.getOwnedIds()).length, i = 0; i < length; ++i) {
			if (CityUtil.cityIdAt(CityUtil.getCityIndex(ownedIds[i])) == id) {
				return true;
			}
		}
		return false;
	}

	private static void initJoinList() {
		final int count = candidateCount;
		final int btnWidth = 40 + 2 * scale;
		final int btnHeight = Gui.getFrameWidth(8);
		joinOkButton = new int[]{Gui.dialogX + Gui.dialogWidth - btnWidth - 5, Gui.dialogY + Gui.dialogHeight - 2 - btnHeight, btnWidth, btnHeight};
		focusIndex = 0;
		joinFocus = 0;
		Lists.reset("JoinBallteList");
		if ((itemHeight = 3 * Painter.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		if (Lists.create("JoinBallteList", new short[]{(short) (Gui.dialogX + 5), (short) (Gui.contentY + 25 + 5), (short) (Gui.dialogWidth - 15), (short) (Gui.contentHeight - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; ++i) {
				Lists.addRow("JoinBallteList", itemHeight);
			}
		}
		Lists.select("JoinBallteList", 0);
	}

	private static void drawJoinList() {
		Gui.drawFrameWithIcon(joinOkButton[0], joinOkButton[1], 8, joinOkButton[2], 2547, joinFocus == 1);
		final int left = Gui.dialogX + 10;
		if (Lists.size("JoinBallteList") == 0) {
			Gui.drawFrame(5, left - 5, Gui.contentY + 20 + 25 + 5, Screen.getWidth() - 2 * Gui.dialogX - 15, 120);
			Gui.drawOutlinedText("列表为空", left, Gui.contentY + 20 + 25 + 10, 13421772, 0, 0);
		} else {
			final int rowWidth = Lists.getBounds("JoinBallteList")[2] - 10;
			final int rowHeight = itemHeight;
			Gui.drawFrameWithText(left, Gui.contentY + 10 + Painter.getRowHeight() + Lists.getBounds("JoinBallteList")[3], 10, rowWidth, "", false);
			Gui.drawText("竞选者总人数: " + Lists.size("JoinBallteList"), Gui.dialogX + 5, joinOkButton[1], 0, 3407667);
			// The scroll offset is subtracted once here, as in the report list, and the scroll bar
			// is placed from this value.
			final int listTop = Gui.contentY + 10 + 25 - Lists.getBounds("JoinBallteList")[4];
			Lists.drawScrollBar("JoinBallteList", Gui.dialogX + Gui.dialogWidth - 10, listTop, Lists.getBounds("JoinBallteList")[3]);
			final int[] saveClip = Painter.saveClip();
			// The clip top, contentY + 30, matches the list top given to Lists.create in
			// initJoinList.
			Painter.setClip(left - 5, Gui.contentY + 25 + 5, rowWidth, Lists.getBounds("JoinBallteList")[3]);
			for (int i = 0; i < Lists.size("JoinBallteList"); ++i) {
				int slotOffset;
				if ((slotOffset = Lists.getSlotOffset("JoinBallteList", i)) - Lists.getBounds("JoinBallteList")[4] < Lists.getBounds("JoinBallteList")[3] && slotOffset - Lists.getBounds("JoinBallteList")[4] + Lists.getBounds("JoinBallteList")[5] / Lists.size("JoinBallteList") - 3 > 0) {
					Gui.drawFrame(5, left - 5, listTop - 5 + slotOffset, rowWidth, rowHeight);
					if (focusIndex == i && joinFocus == 0) {
						Gui.drawFrame(3, left - 7, listTop - 8 + slotOffset, rowWidth + 4, rowHeight + 6);
					}
					final boolean sel = joinFocus == 0 && selectedIndex == i;
					final short icon;
					final int iconHeight = Icons.measureHeight(icon = Gui.pickImage(joinIcons[i], 0), 0);
					final int iconWidth = Icons.measureWidth(icon, 0);
					Icons.drawIcon(icon, left, slotOffset + listTop - 5 + (rowHeight - iconHeight) / 2, 0);
					Gui.drawText(joinNames[i] + "(" + joinLevels[i] + "级)", left + 5 + iconWidth + scale, slotOffset + listTop - 5, 0, sel ? 8321219 : 8421504);
					Gui.drawText("支持人数: " + joinSupports[i], left + 5 + iconWidth + scale, slotOffset + listTop - 5 + Painter.getRowHeight(), 0, sel ? 3381657 : 8421504);
					Gui.drawText("参战部队: " + joinTroops[i], left + 5 + iconWidth + scale, slotOffset + listTop - 5 + 2 * Painter.getRowHeight(), 0, sel ? 3381657 : 8421504);
				}
			}
			Painter.setClip(saveClip[0], saveClip[1], saveClip[2], saveClip[3]);
		}
	}

	private static void initAccessList() {
		// The row count comes from the support total of the chosen candidate, so candidateIndex
		// must be a valid index into joinSupports.
		final short count = joinSupports[candidateIndex];
		final int btnWidth = 40 + 2 * scale;
		final int btnHeight = Gui.getFrameWidth(8);
		accessOkButton = new int[]{Gui.dialogX + Gui.dialogWidth - btnWidth - 5, Gui.dialogY + Gui.dialogHeight - 2 - btnHeight, btnWidth, btnHeight};
		focusIndex = 0;
		accessFocus = 0;
		Lists.reset("AccessSupportList");
		if ((itemHeight = 3 * Painter.getRowHeight()) < 60) {
			itemHeight = 60;
		}
		if (Lists.create("AccessSupportList", new short[]{(short) (Gui.dialogX + 5), (short) (Gui.contentY + 5), (short) (Gui.dialogWidth - 15), (short) (Gui.contentHeight - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; ++i) {
				Lists.addRow("AccessSupportList", itemHeight);
			}
		}
		Lists.select("AccessSupportList", 0);
	}

}
