package unnamed;

/**
 * Static state for the city panel. The init methods build the button rectangles and list views
 * that draw() reads, so each must run before its mode is drawn, or a rectangle array is still
 * null.
 */
public final class CityPanel {
	static long cityId;

	private static String cityName;
	private static String citySayKey = "Infopanel_CitySay";
	private static int bagTab;

	private static short[] actionRectA;
	private static short[] actionRectB;
	private static short[] actionRectC;
	private static int[] tabRect;
	private static int[] dialogBackRect;

	private static int activeTab;
	private static int[] buildTabBounds;

	private static int tabIndex;
	private static int rowCount;
	private static int[] confirmRect;
	private static int[] secondaryRect;
	private static boolean needsRedraw = false;
	static boolean visible = false;
	private static String homeDownListKey = "homdownlist";
	static byte panelMode;
	static byte eventType;
	private static int[] garrisonRect1;
	private static int[] garrisonRect2;
	private static boolean loading;
	private static String garrisonListKey = "garrisonlistup";
	private static String taxListKey = "taxList";
	static boolean canTax;

	private static int hoverIndex;

	static int lastIndex;
	private static int panelWidth;
	private static int pageOffset;
	private static long[] cityEntries;
	/**
	 * Fixed once at class init from the screen width. For example, 240 gives 5 and 320 gives 6,
	 * because integer division truncates 1600/240.
	 */
	private static int unitSize = 5 * CityPanel.screenWidth / 240;

	/**
	 * Read once at class init, so a later font change is not reflected here.
	 */
	private static int lineHeight = TextDraw.fontHeight();

	private static int selectedRow = 0;

	private static int activeTab2;

	private static int pageIndex2;
	private static int pageCount;
	private static int pageSize;
	static boolean dirty;

	static String statusText = "";

	private static int[] cancelButtonRect;

	private static int[] expelRect;

	private static int expelSelection;

	private static int rowHeight2;
	static int counter;
	private static boolean expelBusy;
	private static int[] expelConfirmRect;
	private static int[] expelCancelRect;

	private static int[] expelTabRect3;
	static int expelCount;

	private static int dialogTab;
	private static int cmdHover;
	static String[] cityNameInput = { "" };

	// Draws the panel for the current panel mode.
	public static void draw() {
		// Paged city list. Each row maps to entry pageIndex2 * pageSize + row in cityEntries.
		if (panelMode == 6) {
			int hdrH = Images.height(2784, 0);
			drawHeader((short) 2784);
			ListViews.drawScrollBar("citylist", UiKit.panelX + UiKit.panelWidth - 10,
					UiKit.contentY + 5, ListViews.bounds("citylist")[3]);
			UiKit.drawButton(tabRect[0], tabRect[1], 8, tabRect[2],
					2547, activeTab2 == 4);
			UiKit.drawButton(actionRectA[0], actionRectA[1], 8, actionRectA[2],
					2612, activeTab2 == 1);
			UiKit.drawButton(actionRectB[0], actionRectB[1], 8, actionRectB[2],
					2617, activeTab2 == 3);
			UiKit.drawTextButton(actionRectC[0], actionRectC[1], 8, actionRectC[2],
					(pageIndex2 + 1) + "/" + pageCount,
					activeTab2 == 2);
			int listX = UiKit.panelX + 10;
			// Subtracting the scroll offset (bounds[4]) lets listY + rowPos give the on-screen top
			// of a row.
			int listY = UiKit.contentY + hdrH - ListViews.bounds("citylist")[4];
			int listW = ListViews.bounds("citylist")[2] - 10;
			int rowH = rowHeight2;
			if (ListViews.rowCount("citylist") != 0) {
				UiKit.drawTextButton(listX,
						UiKit.contentY + 5 + 10 + ListViews.bounds("citylist")[3],
						10, listW, "", false);
				// The clip is saved here and restored before returning, so rows cut at the list
				// edge do not bleed into the rest of the panel.
				int[] clip = TextDraw.getClip();
				TextDraw.setClip(listX - 5, UiKit.contentY + 5, listW,
						ListViews.bounds("citylist")[3]);
				for (int row = 0; row < ListViews.rowCount("citylist"); row++) {
					int rowPos;
					// only rows inside the visible area are drawn
					if ((rowPos = ListViews.rowPosition("citylist", row))
							- ListViews.bounds("citylist")[4] < ListViews.bounds("citylist")[3]) {
						// The row is skipped once its top plus bounds[5] divided by the row count,
						// less 3, is no longer below the top of the view.
						if ((rowPos - ListViews.bounds("citylist")[4]
								+ ListViews.bounds("citylist")[5] / ListViews.rowCount("citylist")
								- 3) > 0) {
							UiKit.drawFrame(5, listX - 5, listY - 5 + rowPos,
									listW, rowH);
							if (selectedRow == row && activeTab2 == 0) {
								// Selection frame sits 2 px left and 3 px above the row frame, and
								// is 4 px wider and 6 px taller, so it encloses it.
								UiKit.drawFrame(3, listX - 7, listY - 8 + rowPos,
										listW + 4, rowH + 6);
							}
							int cellH = rowH;
							int cellW = listW;
							int cellY = listY - 5 + rowPos;
							int textX = listX;
							int slot = row;
							// Page 2 (index 1) with pageSize 10 and row 3 reads entry 13.
							long cityRec = cityEntries[pageIndex2 * pageSize + slot];
							int highlight = activeTab2 == 0 && hoverIndex == slot ? 1 : 0;
							int cityClass;
							int cityIcon = CityData.iconFor(cityClass = CityData.typeOf(cityRec));
							int iconW = Images.height(cityIcon, 0);
							int iconWidth = Images.width(cityIcon, 0);
							Images.draw(cityIcon, textX, cellY + (cellH - iconW) / 2, 0);
							// textX cancels out, so this is cellW - 5 - iconWidth - unitSize. With
							// width 200, icon 30 and unit 5, that leaves 160 px.
							int spaceLeft = textX - 5 + cellW - textX - iconWidth - unitSize;
							int fullTextW = TextDraw.stringWidth(
									CityData.nameOf(cityRec) + "(" + CityData.typeName(cityClass) + "  "
											+ CityData.coordX(cityRec) + "," + CityData.coordY(cityRec) + ")");
							String fullText = CityData.nameOf(cityRec) + "(" + CityData.typeName(cityClass)
									+ "  " + CityData.coordX(cityRec) + "," + CityData.coordY(cityRec) + ")";
							int fontH = TextDraw.fontHeight();
							// Top margin so that one line starts near the top third. With cell 60
							// and font 16, this is (60 - 48) / 3 = 4.
							int lineOneY = (cellH - 3 * TextDraw.fontHeight()) / 3;
							// Centers two lines in the cell. With cell 60 and font 16, this is (60
							// - 32) / 2 = 14.
							int lineTwoY = (cellH - 2 * lineHeight) / 2;
							textX += 5;
							// A text that fits goes on one line. Otherwise it is wrapped into two
							// line heights, one "0" width narrower than the free space.
							if (spaceLeft >= fullTextW) {
								UiKit.drawLabel(
										CityData.nameOf(cityRec) + "(" + CityData.typeName(cityClass) + "  "
												+ CityData.coordX(cityRec) + ", " + CityData.coordY(cityRec) + ")",
										textX + iconWidth + unitSize,
										cellY + lineOneY + TextDraw.fontHeight(),
										0,
										highlight != 0 ? 8321219 : 8421504);
							} else if (spaceLeft < fullTextW) {
								TextDraw.drawClippedText(fullText,
										textX + iconWidth + unitSize, cellY + lineTwoY,
										textX + iconWidth + unitSize, cellY + lineTwoY,
										spaceLeft - TextDraw.stringWidth("0"),
										fontH * 2);
							}
						}
					}
				}
				TextDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
				return;
			}
			UiKit.drawFrame(5, listX - 5, UiKit.contentY + 5, listW + 15,
					ListViews.bounds("citylist")[3]);
			UiKit.drawText("\u57ce\u6c60\u5217\u8868\u4e3a\u7a7a", listX,
					UiKit.contentY + 10, 13421772, 0, 0);
			return;
		}
		// Every mode except 7 draws inside this block and returns. Mode 7 falls through to the
		// scrolling text after it, and unknown modes draw nothing.
		if (panelMode != 7) {
			if (panelMode == 29) {
				drawHeader((short) 2832);
				Object spare = null;
				// An empty statusText means the reply has not arrived yet, so the pending message
				// is shown instead.
				if (statusText.equals("")) {
					loading = true;
				} else {
					loading = false;
				}
				String msg;
				if (loading) {
					msg = "\u8bf7\u6c42\u4e2d";
				} else if (dirty) {
					msg = "\u5f81\u6536\u6210\u529f\n" + statusText;
				} else {
					msg = statusText;
				}
				int boxX = UiKit.panelX + 5;
				int boxY = UiKit.panelY + 10 + Images.height(2933, 0);
				int boxH = UiKit.panelY + UiKit.panelHeight - 2 - TextDraw.fontHeight() - 20 - boxY;
				UiKit.drawFrame(5, boxX, boxY, Screen.width() - 10 - 2 * UiKit.panelX, boxH);
				UiKit.drawWrappedText(msg, boxX + 5, boxY + 5, boxX + 5, boxY + 5,
						Screen.width() - 10 - 2 * UiKit.panelX - 10, boxH - 10,
						16777215, 0);
				UiKit.drawButton(dialogBackRect[0], dialogBackRect[1], 8,
						dialogBackRect[2], 2547, bagTab == 0);
				UiKit.drawButton(cancelButtonRect[0], cancelButtonRect[1], 8,
						cancelButtonRect[2], 2659, bagTab == 1);
				return;
			}
			if (panelMode == 31) {
				Game.drawSubPanel();
				return;
			}
			if (panelMode == 30) {
				drawExpelPanel();
				return;
			}
			if (panelMode == 34) {
				UiKit.drawOverlay();
				return;
			}
			if (panelMode == 32) {
				Troops.drawDetail();
				return;
			}
			String msg;
			int lineGap;
			int labelW;
			if (panelMode == 40) {
				// canTax is true while an upgrade is still running. It then switches between the
				// remaining-time view and the cost view, and it also hides the secondary button.
				if (CityData.remainingUpgradeTime(cityId) <= 0) {
					canTax = false;
				} else {
					canTax = true;
				}
				int glyphW = TextDraw.stringWidth("\u5929");
				drawHeader((short) 2732);
				lineGap = Images.height(2467, 0);
				labelW = Images.height(2002, 0);
				int boxX = UiKit.panelX + 5;
				int boxW = Screen.width() - 2 * UiKit.panelX - 10;
				int frameH = UiKit.buttonHeight(8);
				UiKit.drawTextButton(boxX,
						UiKit.panelY + UiKit.panelHeight - 2 - frameH - frameH / 2,
						10, boxW, "", false);
				UiKit.drawFrame(5, boxX, UiKit.contentY + 5, boxW,
						UiKit.panelY + UiKit.panelHeight - 2 - frameH - frameH - UiKit.contentY - 5);
				UiKit.drawLabel("\u3010\u5f53\u524d\u5929\u8d4b\u3011", UiKit.panelX + 10,
						UiKit.contentY + 5 + 5, 0, 10092339);
				UiKit.drawText(CityData.talentName(CityData.talentType(cityId)) + "\u589e\u957f" + "",
						boxX + 5, UiKit.contentY + 10 + 5 + lineGap,
						8321219, 0, 0);
				UiKit.drawText(CityData.talentPercent(cityId) + "%",
						boxX + TextDraw.stringWidth(
								CityData.talentName(CityData.talentType(cityId)) + "\u589e\u957f" + "")
								+ 5 + 5,
						UiKit.contentY + 10 + 5 + lineGap,
						8321219, 0, 0);
				if (canTax) {
					UiKit.drawText("\u5929\u8d4b\u6b63\u5728\u5347\u7ea7\u4e2d", boxX + 5,
							UiKit.contentY + 10 + 5 + lineGap + TextDraw.fontHeight(),
							8321219, 0, 0);
					UiKit.drawText("\u5269\u4f59\u65f6\u95f4: ", boxX + 5,
							UiKit.contentY + 10 + 5 + lineGap + 2 * TextDraw.fontHeight(),
							16777215, 0, 0);
					// Integer division by 1000 drops the remainder, so 90500 is formatted as 90.
					UiKit.drawText(UiKit.formatTime((long) (CityData.remainingUpgradeTime(cityId) / 1000)),
							boxX + glyphW * 5,
							UiKit.contentY + 10 + 5 + lineGap + 2 * TextDraw.fontHeight(),
							16777215, 0, 0);
				} else {
					UiKit.drawWrappedText(
							msg = "\u63d0\u5347\u5230\u4e0b\u4e00\u7ea7\u9700\u8981"
									+ CityData.upgradeCoinCost(cityId)
									+ "\u94dc\u94b1\u548c"
									+ CityData.upgradeGrainCost(cityId)
									+ "\u7cae\u98df",
							boxX + 5, UiKit.contentY + 10 + 5 + lineGap + TextDraw.fontHeight(),
							boxX + 5, UiKit.contentY + 10 + 5 + lineGap + TextDraw.fontHeight(),
							boxW, 2 * TextDraw.fontHeight(),
							8321219, 0);
					Images.draw(2002, boxX + 5,
							UiKit.contentY + 10 + 5 + lineGap + 3 * TextDraw.fontHeight() + 3, 0);
					UiKit.drawText(": " + Player.coins(), boxX + labelW + 5,
							UiKit.contentY + 10 + 5 + lineGap + 3 * TextDraw.fontHeight(),
							16777215, 0, 0);
					Images.draw(2003, boxX + 5,
							UiKit.contentY + 10 + 5 + lineGap + 4 * TextDraw.fontHeight() + 3, 0);
					UiKit.drawText(": " + Player.grain(), boxX + labelW + 5,
							UiKit.contentY + 10 + 5 + lineGap + 4 * TextDraw.fontHeight(),
							16777215, 0, 0);
					UiKit.drawText("\u5347\u7ea7\u65f6\u95f4: ", boxX + 5,
							UiKit.contentY + 10 + 5 + lineGap + 5 * TextDraw.fontHeight(),
							16777215, 0, 0);
					UiKit.drawText(UiKit.formatTime((long) (CityData.upgradeTime(cityId) / 1000)),
							boxX + glyphW * 5,
							UiKit.contentY + 10 + 5 + lineGap + 5 * TextDraw.fontHeight(),
							16777215, 0, 0);
				}
				UiKit.drawButton(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547,
						dialogTab == 1);
				if (!canTax) {
					UiKit.drawButton(secondaryRect[0], secondaryRect[1], 8, secondaryRect[2], 2573,
							dialogTab == 0);
				}
				return;
			}
			if (panelMode == 50) {
				SidePanel.draw();
				return;
			}
			if (panelMode == 60) {
				drawGarrisonPanel();
				return;
			}
			if (panelMode == 61) {
				Game.drawMessage(2788, null);
				return;
			}
			if (panelMode == 23) {
				// Same framed menu as mode 53. The frame extends 5 px beyond the menu bounds on
				// every side.
				UiKit.drawFrame(4,
						Menus.bounds(garrisonListKey)[0] - 5,
						Menus.bounds(garrisonListKey)[1] - 5,
						Menus.bounds(garrisonListKey)[2] + 10,
						Menus.bounds(garrisonListKey)[3] + 10);
				Menus.draw(garrisonListKey, true);
				return;
			}
			if (panelMode == 70) {
				drawHeader((short) 2722);
				Menus.drawList(taxListKey, true, false);
				return;
			}
			if (panelMode == 80) {
				drawHeader((short) 2717);
				int frameH = UiKit.buttonHeight(8);
				int boxX = UiKit.panelX + 5;
				int boxW = Screen.width() - 2 * UiKit.panelX - 10;
				int boxH = UiKit.panelY + UiKit.panelHeight - 2 - frameH - frameH - UiKit.contentY - 5;
				UiKit.drawTextButton(boxX,
						UiKit.panelY + UiKit.panelHeight - 2 - frameH - frameH / 2,
						10, boxW, "", false);
				UiKit.drawFrame(5, boxX, UiKit.contentY + 5, boxW, boxH);
				UiKit.drawText("\u8bf7\u8f93\u5165\u65b0\u57ce\u4e3b\u540d \uff1a",
						boxX + 5, UiKit.contentY + 10 + 5,
						8321219, 0, 0);
				UiKit.drawInputField(boxX + 5,
						UiKit.contentY + 10 + 5 + 2 * TextDraw.fontHeight(),
						boxW - 20,
						TextDraw.fontHeight() + 5,
						cityNameInput[0],
						cmdHover == 0);
				Menus.drawList(homeDownListKey, true, false);
				return;
			}
			if (panelMode == 53) {
				UiKit.drawFrame(4,
						Menus.bounds(garrisonListKey)[0] - 5,
						Menus.bounds(garrisonListKey)[1] - 5,
						Menus.bounds(garrisonListKey)[2] + 10,
						Menus.bounds(garrisonListKey)[3] + 10);
				Menus.draw(garrisonListKey, true);
				return;
			}
			if (panelMode == 21) {
				Game.drawListPanel();
				return;
			}
			if (panelMode == 24) {
				Troops.drawList();
				return;
			}
			if (panelMode == 2) {
				ReportPanel.draw();
				return;
			}
			if (panelMode == 63) {
				Troops.drawList();
				return;
			}
			if (panelMode == 22) {
				Game.drawInfoPanel();
				return;
			}
			if (panelMode == 64) {
				ReportPanel.draw();
				return;
			}
			return;
		}
		drawHeader((short) 3498);
		int listX = UiKit.panelX + 5;
		int listY = UiKit.panelY + 10 + Images.height(2933, 0);
		int listH = UiKit.panelY + UiKit.panelHeight - 2 - TextDraw.fontHeight() - 10 - listY;
		// The scroll offset shifts the text up, while the clip stays at listY + 5.
		short scrollShift = ScrollText.bounds(citySayKey)[5];
		UiKit.drawFrame(5, listX, listY,
				Screen.width() - 10 - 2 * UiKit.panelX,
				listH);
		ScrollText.drawScrollBar(citySayKey,
				listX + Screen.width() - 10 - 2 * UiKit.panelX - 8,
				listY + 2, listH - 4);
		TextDraw.drawClippedText(citySayText,
				listX + 5, listY + 2 - scrollShift,
				listX + 5, listY + 5,
				Screen.width() - 10 - 2 * UiKit.panelX - 10,
				listH - 4);
		UiKit.drawButton(dialogBackRect[0], dialogBackRect[1], 8, dialogBackRect[2], 2547,
				bagTab == 0);
	}

	private static void setPage2(int pageIndex) {
		int hdrH = Images.height(2784, 0);
		int frameH = UiKit.buttonHeight(8);
		pageIndex2 = pageIndex;
		int start = 0;
		int count;
		// Only the last page can be short. With 23 cities and pageSize 10, page index 2 gets 23 %
		// 10 = 3 rows, and the others get 10.
		if (CityData.cities().length % pageSize != 0
				&& pageIndex2 + 1 == pageCount) {
			count = CityData.cities().length % pageSize;
		} else {
			count = pageSize;
		}
		ListViews.reset("citylist");
		// Row height is at least 60 px. A 16 px font gives 48 and is raised to 60, while 24 px
		// gives 72.
		if ((rowHeight2 = 3 * TextDraw.fontHeight()) < 60) {
			rowHeight2 = 60;
		}
		// Rows are added only when create returns 0. The view is reset first, so rows from a
		// previous page never remain.
		if (ListViews.create("citylist",
				new short[] {
						(short) (UiKit.panelX + 5),
						(short) (UiKit.contentY + hdrH + 5),
						(short) (UiKit.panelWidth - 15),
						(short) (UiKit.contentHeight - 15 - frameH - 10) }) == 0) {
			for (int idx = 0; idx < count; idx++) {
				ListViews.addRow("citylist", rowHeight2);
			}
		}
		ListViews.scrollTo("citylist", 0);
	}

	public static void initCityList() {
		int hdrH = Images.height(2784, 0);
		pageSize = 10;
		// pageCount is worked out while pageSize is still 10, before the clamp below. With no
		// cities this gives 0 pages instead of a modulo by zero.
		if (CityData.cities().length % pageSize == 0) {
			pageCount = CityData.cities().length / pageSize;
		} else {
			pageCount = CityData.cities().length / pageSize + 1;
		}
		// With fewer than ten cities the first page holds exactly that many rows. For example, 7
		// cities gives pageSize 7 and pageCount 1.
		if (pageSize > CityData.cities().length) {
			pageSize = CityData.cities().length;
		}
		CityData.cities();
		int btnW = 40 + 2 * unitSize;
		int frameH = UiKit.buttonHeight(8);
		// Four equal buttons across the panel with three gaps. With width 240 and btnW 50, the gap
		// is (240 - 10 - 200) / 3 = 10, and the buttons sit at x 5, 65, 125 and 185.
		int gap = (UiKit.panelWidth - 10 - btnW * 4) / 3;
		tabRect = new int[] {
				UiKit.panelX + UiKit.panelWidth - btnW - 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				btnW, frameH };
		// Slot 0. actionRectC is slot 1, actionRectB is slot 2, and tabRect is the right-aligned
		// slot 3.
		actionRectA = new short[] {
				(short) (UiKit.panelX + 5),
				(short) (UiKit.panelY + UiKit.panelHeight - 2 - frameH),
				(short) btnW,
				(short) frameH };
		actionRectB = new short[] {
				(short) (UiKit.panelX + 5 + btnW * 2 + gap * 2),
				(short) (UiKit.panelY + UiKit.panelHeight - 2 - frameH),
				(short) btnW,
				(short) frameH };
		actionRectC = new short[] {
				(short) (UiKit.panelX + 5 + btnW + gap),
				(short) (UiKit.panelY + UiKit.panelHeight - 2 - frameH),
				(short) btnW,
				(short) frameH };
		ListViews.reset("citylist");
		if ((rowHeight2 = 3 * TextDraw.fontHeight()) < 60) {
			rowHeight2 = 60;
		}
		if (ListViews.create("citylist",
				new short[] {
						(short) (UiKit.panelX + 5),
						(short) (UiKit.contentY + hdrH + 5),
						(short) (UiKit.panelWidth - 15),
						(short) (UiKit.contentHeight - 15 - frameH - 10) }) == 0) {
			// The first page is always full, or the whole list when it is shorter. setPage2
			// rebuilds the rows for a short last page.
			for (int idx = 0; idx < pageSize; idx++) {
				ListViews.addRow("citylist", rowHeight2);
			}
		}
		ListViews.scrollTo("citylist", 0);
		activeTab2 = 0;
		selectedRow = 0;
		SoftKeys.show("compage");
	}

	static void initConfirmDialog() {
		int btnW = 40 + 2 * unitSize;
		int frameH = UiKit.buttonHeight(8);
		Images.height(2933, 0);
		// The target city is replaced only for these request states. Otherwise the previously
		// selected city stays.
		if (Game.requestCode == 93 || Game.subMode == 9) {
			cityId = Game.targetCityId;
			cityName = Game.selectedCityName;
		}
		dialogBackRect = new int[] {
				UiKit.panelX + UiKit.panelWidth - btnW - 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				btnW, frameH };
		// Centered between the left and right button slots. With panelX 0, width 240 and btnW 50,
		// x = (55 + 185 - 50) / 2 = 95, so the button spans 95 to 145 around the center at 120.
		cancelButtonRect = new int[] {
				(UiKit.panelX + 5 + btnW + UiKit.panelX + UiKit.panelWidth - btnW - 5 - btnW) / 2,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				btnW, frameH };
		bagTab = 0;
		needsRedraw = true;
	}

	public static void initExpelPanel() {
		int btnW = 40 + 2 * unitSize;
		int gap = (UiKit.panelWidth - 10 - btnW * 4) / 3;
		if (Game.requestCode == 99) {
			cityId = Game.selectedCityId;
			cityName = Game.selectedCityName;
		}
		int frameH = UiKit.buttonHeight(8);
		expelRect = new int[] {
				UiKit.panelX + UiKit.panelWidth - btnW - 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				btnW, frameH };
		expelConfirmRect = new int[] {
				UiKit.panelX + 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				btnW, frameH };
		expelCancelRect = new int[] {
				UiKit.panelX + 5 + btnW * 2 + gap * 2,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				btnW, frameH };
		expelTabRect3 = new int[] {
				UiKit.panelX + 5 + btnW + gap,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				btnW, frameH };
		initExpelList();
		selectedRow = 0;
		// Focus starts on expelRect, the button drawn highlighted when expelSelection is 1.
		expelSelection = 1;
	}

	static void initExpelList() {
		// Without fief names the old list view is left in place. The row count comes from
		// expelCount, not from the array length.
		if (Game.fiefNames != null) {
			int frameH = UiKit.buttonHeight(8);
			ListViews.reset("expellist");
			if ((rowHeight2 = 3 * TextDraw.fontHeight()) < 60) {
				rowHeight2 = 60;
			}
			if (ListViews.create("expellist",
					new short[] {
							(short) (UiKit.panelX + 5),
							(short) (UiKit.contentY + 5),
							(short) (UiKit.panelWidth - 15),
							(short) (UiKit.contentHeight - 15 - frameH - 15) }) == 0) {
				for (int idx = 0; idx < expelCount; idx++) {
					ListViews.addRow("expellist", rowHeight2);
				}
			}
			ListViews.scrollTo("expellist", 0);
		}
	}

	private static void drawExpelPanel() {
		drawHeader((short) 2727);
		int frameH = UiKit.buttonHeight(8);
		int boxW = Screen.width() - 2 * UiKit.panelX - 20;
		boolean empty;
		// A null fiefData selects the pending message when the list is empty.
		if (Game.fiefData == null) {
			empty = true;
		} else {
			empty = false;
		}
		expelBusy = empty;
		int boxX = UiKit.panelX + 10;
		int rowH = rowHeight2;
		int panelH = UiKit.panelY + UiKit.panelHeight - 2 - frameH - frameH - UiKit.contentY - 5;
		if (ListViews.rowCount("expellist") <= 0) {
			UiKit.drawTextButton(boxX,
					UiKit.panelY + UiKit.panelHeight - 2 - frameH - frameH / 2,
					10, boxW, "", false);
			UiKit.drawFrame(5, boxX - 5, UiKit.contentY + 5,
					Screen.width() - 2 * UiKit.panelX - 10,
					panelH);
			UiKit.drawText(
					empty
							? "\u6570\u636e\u8bf7\u6c42\u4e2d......"
							: "\u57ce\u6c60\u7684\u5c01\u5730\u5217\u8868\u4e3a\u7a7a",
					boxX, UiKit.contentY + 10,
					13421772, 0, 0);
		} else {
			UiKit.drawLabel(Game.fiefPage + "/" + Game.fiefPageCount,
					expelTabRect3[0], expelRect[1], 0, 65280);
			int listW = ListViews.bounds("expellist")[2] - 10;
			int listY = UiKit.contentY + 10 - ListViews.bounds("expellist")[4];
			UiKit.drawTextButton(boxX,
					UiKit.contentY + 15 + 5 + ListViews.bounds("expellist")[3],
					10, listW, "", false);
			ListViews.drawScrollBar("expellist",
					UiKit.panelX + UiKit.panelWidth - 10,
					UiKit.contentY + 5,
					ListViews.bounds("expellist")[3]);
			int[] clip = TextDraw.getClip();
			TextDraw.setClip(boxX - 5, UiKit.contentY + 5, listW,
					ListViews.bounds("expellist")[3]);
			for (int row = 0; row < ListViews.rowCount("expellist"); row++) {
				int rowPos;
				// only rows inside the visible area are drawn
				if ((rowPos = ListViews.rowPosition("expellist", row))
						- ListViews.bounds("expellist")[4] < ListViews.bounds("expellist")[3]) {
					if ((rowPos - ListViews.bounds("expellist")[4]
							+ ListViews.bounds("expellist")[5] / ListViews.rowCount("expellist")
							- 3) > 0) {
						UiKit.drawFrame(5, boxX - 5, listY - 5 + rowPos, listW, rowH);
						if (selectedRow == row && expelSelection == 0) {
							UiKit.drawFrame(3, boxX - 7, listY - 8 + rowPos,
									listW + 4, rowH + 6);
						}
						int cellH = rowH;
						int cellY = listY - 5 + rowPos;
						int cellX = boxX;
						int slot = row;
						int highlight = expelSelection == 0 && counter == slot ? 1 : 0;
						// Row contents are skipped while counter is -1, which leaves only the
						// empty row frames.
						if (counter != -1) {
							short cellIcon;
							int iconH = Images.height(
									cellIcon = UiKit.levelIcon(Ranks.forLevel(0, Game.fiefLevels[slot]), 0),
									0);
							int iconW = Images.width(cellIcon, 0);
							Images.draw(cellIcon, cellX, cellY + (cellH - iconH) / 2, 0);
							cellX += 5;
							UiKit.drawLabel(
									Game.fiefNames[slot] + "(" + Game.fiefLevels[slot] + "\u7ea7)",
									cellX + iconW + unitSize,
									cellY + (cellH - iconH) / 2,
									0,
									highlight != 0 ? 8321219 : 8421504);
							UiKit.drawLabel(
									"\u541b\u4e3b\uff1a" + Game.fiefLords[slot],
									cellX + iconW + unitSize,
									cellY + (cellH - iconH) / 2 + TextDraw.fontHeight(),
									0,
									highlight != 0 ? 3381657 : 8421504);
						}
					}
				}
			}
			TextDraw.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		UiKit.drawButton(expelRect[0], expelRect[1], 8, expelRect[2], 2547,
				expelSelection == 1);
		UiKit.drawButton(expelConfirmRect[0], expelConfirmRect[1], 8,
				expelConfirmRect[2], 2612, expelSelection == 2);
		UiKit.drawButton(expelCancelRect[0], expelCancelRect[1], 8,
				expelCancelRect[2], 2617, expelSelection == 3);
	}

	public static void initDialogButtons() {
		if (eventType == 43) {
			cityId = Game.selectedCityId;
			cityName = Game.selectedCityName;
		}
		// Called in every case, so the selection in Game follows cityId even when eventType is not
		// 43.
		Game.selectCity(cityId, CityData.nameOf(cityId));
		int leftW = 40 + 2 * unitSize;
		int rightW = 40 + 2 * unitSize;
		int frameH = UiKit.buttonHeight(8);
		secondaryRect = new int[] {
				UiKit.panelX + 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				leftW, frameH };
		confirmRect = new int[] {
				UiKit.panelX + UiKit.panelWidth - rightW - 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH,
				rightW, frameH };
	}

	public static void initGarrisonPanel() {
		if (Game.requestCode == 96) {
			cityId = Game.selectedCityId;
			cityName = Game.selectedCityName;
		}
		int btnW = 40 + 2 * unitSize;
		int wideW = 80 + 2 * unitSize;
		int titleH = Images.height(2468, 0);
		int frameH = UiKit.buttonHeight(8);
		buildTabBounds = new int[] {
				UiKit.panelX + UiKit.panelWidth - btnW - 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH - 5, btnW, frameH };
		garrisonRect1 = new int[] {
				UiKit.panelX + 5,
				UiKit.panelY + UiKit.panelHeight - 2 - frameH - 5, wideW, frameH };
		garrisonRect2 = new int[] {
				UiKit.panelX + UiKit.panelWidth - btnW - 5,
				UiKit.contentY + 5 + 5 + titleH + 5,
				btnW, frameH };
		initGarrisonList();
	}

	private static void initGarrisonList() {
		int titleH = Images.height(2468, 0);
		// Without entries the list, selectedRow and activeTab all keep their previous values.
		if (Troops.entries != null) {
			int frameH = UiKit.buttonHeight(8);
			if ((rowHeight2 = 3 * TextDraw.fontHeight()) < 60) {
				rowHeight2 = 60;
			}
			// The list starts below two title heights plus 50 px of header, and its height shrinks
			// by the same kind of space, leaving room for garrisonRect2 above it.
			short[] listRect = {
					(short) (UiKit.panelX + 5),
					(short) (UiKit.contentY + titleH * 2 + 20 + 25 + 5),
					(short) (UiKit.panelWidth - 15),
					(short) (UiKit.contentHeight - 15 - frameH - 10 - 25 - titleH * 3) };
			ListViews.reset("garrisonlist");
			ListViews.create("garrisonlist", listRect);
			for (int idx = 0; idx < Troops.entries.length; idx++) {
				ListViews.addRow("garrisonlist", rowHeight2);
			}
			ListViews.scrollTo("garrisonlist", 0);
			selectedRow = 0;
			activeTab = 0;
		}
	}
}
