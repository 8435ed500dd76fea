/*
 * Draws the game's interface pieces from numbered images and runs one modal dialog over the
 * screen. showMenu, reached through showConfirm, showNotice, showDialog and their aliases, sizes
 * the panel and passes it to setupMenu, which stores the rectangle, style, timeout and button list
 * in static fields. draw or drawTip then paint that dialog, and pollChoice or checkTimeout read
 * the answer, so a show call must come before drawing or polling. A shared 100 ms latch in
 * lastActionTime, armed by markActive and read by getActiveState, gates navigateSelection and the
 * dialog keys. Most public methods further down forward to these helpers under other names.
 */
package unnamed;

public final class TipPanel {

	/**
	 * Frame rows for the bar drawn by drawFrame, picked by index. Entries 0 and 1 are the end cap
	 * and the middle tile; entries 2 and 3 replace them when mirrored is set. Row 1 alone has a
	 * fifth image, drawn centred on each end of the bar. getFrameWidth reports the height of entry
	 * 0, and the layout uses that as the row height of the style.
	 */
	private static final short[][] frameIds = new short[][] {
			new short[] { 1646, 1648, 1647, 1649 },
			new short[] { 1646, 1648, 1647, 1649, 1645 },
			new short[] { 1652, 1654, 1653, 1655 },
			new short[] { 1650, 1651, 1650, 1651 },
			new short[] { 1866, 1865, 1868, 1867 },
			new short[] { 1857, 1858, 1857, 1858 },
			new short[] { 1861, 1862, 1863, 1864 },
			new short[] { 1859, 1860, 1857, 1858 },
			new short[] { 1863, 1864, 1861, 1862 },
			new short[] { 1996, 1995, 1996, 1995 },
			new short[] { 1997, 1997, 1997, 1997 },
			new short[] { 2044, 2045, 2044, 2045 },
			new short[] { 1885, 1884, 1885, 1884 },
			new short[] { 1873, 1875, 1873, 1875 },
			new short[] { 1869, 1870, 1871, 1872 },
			new short[] { 2067, 2068, 2067, 2068 },
			new short[] { 1897, 1898, 1897, 1898 },
			new short[] { 1789, 1790, 1789, 1790 },
			new short[] { 1791, 1792, 1791, 1792 },
			new short[] { 1964, 1964, 1964, 1964 },
			new short[] { 2087, 2087, 2087, 2087 },
			new short[] { 2086, 2086, 2086, 2086 },
			new short[] { 2040, 2042, 2041, 2043 },
			new short[] { 1961, 1962, 1961, 1962 },
			new short[] { 3078, 3079, 3078, 3079 }, };

	/**
	 * Box styles for drawFrameGrid. In each row entry 0 is the corner, drawn with parts 0 to 3 for
	 * the four corners. Entry 1 is the horizontal edge (part 0 top, part 1 bottom), entry 2 the
	 * vertical edge (part 0 left, part 2 right) and entry 3 the fill tile. Style 3 is drawn
	 * hollow: drawFrameGrid skips its fill.
	 */
	private static final short[][] buttonIds = new short[][] {

	new short[] { 1785, 1786, 1787, 1788 },

	new short[] { 1624, 1625, 1626, 1623 },

	new short[] { 1679, 1680, 1681, 1682 },

	new short[] { 1639, 1638, 1637, 1637 },

	new short[] { 1968, 1969, 1970, 1971 },

	new short[] { 1973, 1974, 1975, 1972 },

	new short[] { 2018, 2019, 2020, 2017 },

	new short[] { 2082, 2083, 2084, 2081 },

	new short[] { 2095, 2096, 2097, 2098 },

	new short[] { 1789, 1790, 1791, 1792 },

	new short[] { 2086, 2086, 2086, 2086 },

	new short[] { 581, 580, 580, 580 } };

	/**
	 * Time of the last accepted action, or 0 when the latch is idle. getActiveState compares it
	 * with the clock and sets it back to 0 once 100 ms have passed.
	 */
	private static long lastActionTime;
	/**
	 * Read once at class load, like every layout figure below, so a later change of screen size is
	 * not picked up.
	 */
	private static int screenHeight = DeviceInfo.getScreenHeight();
	/**
	 * Scales a base width of 170 with the screen width: a 240-wide screen gives 170 * 416 / 320 =
	 * 221.
	 */
	public static int dialogWidth = 170
			* (DeviceInfo.getScreenWidth() + 176) / 320;
	/**
	 * Screens under 320 tall take almost their full height. Taller ones scale 195 with the height,
	 * so a height of 400 gives 195 * 608 / 340 = 348.
	 */
	public static int dialogHeight = (screenHeight < 320
			? screenHeight - 5
			: 195 * (DeviceInfo.getScreenHeight() + 208)
					/ 340);
	/**
	 * Centres the dialog; integer halving leaves an odd spare pixel on the right, and the same
	 * holds for the bottom below.
	 */
	public static int dialogX = (DeviceInfo.getScreenWidth()
			- dialogWidth) / 2;
	public static int dialogY = (DeviceInfo.getScreenHeight()
			- dialogHeight) / 2;
	/**
	 * Top of the area under the title bar: the dialog top plus the height of frame row 9. frameIds
	 * is declared above, so it is already filled when this initializer runs.
	 */
	public static int contentY = (DeviceInfo.getScreenHeight()
			- dialogHeight) / 2
			+ getFrameWidth(9);
	/**
	 * Equals dialogHeight less the title bar height: a title bar 20 tall in a dialog 300 tall
	 * gives 280.
	 */
	public static int footerY = dialogY + dialogHeight
			- contentY;
	/**
	 * Height of the dialog under its title bar, from contentY to the bottom edge (the same figure
	 * as footerY).
	 */
	public static int contentHeight = footerY;
	/**
	 * The screens name the dialog rectangle in several ways. All of these are the figures above,
	 * fixed when the class loads.
	 */
	public static int areaX = dialogX, areaY = dialogY, areaWidth = dialogWidth, areaHeight = dialogHeight;
	public static int viewX = dialogX, viewY = dialogY, viewWidth = dialogWidth, viewHeight = dialogHeight;
	public static int frameX = dialogX, frameY = dialogY, frameWidth = dialogWidth, frameHeight = dialogHeight;
	public static int popupX = dialogX, popupY = dialogY, popupW = dialogWidth, popupH = dialogHeight;
	public static int windowX = dialogX, windowY = dialogY, windowWidth = dialogWidth, windowHeight = dialogHeight;
	public static int x = dialogX, y = dialogY, width = dialogWidth, height = dialogHeight;
	public static int left = dialogX, top = dialogY, titleY = dialogY;
	public static int contentX = dialogX, contentWidth = dialogWidth;
	static short panelX = (short) dialogX, panelY = (short) dialogY, panelWidth = (short) dialogWidth, panelHeight = (short) dialogHeight;
	/** Top of the content area under the title bar, and its height. */
	public static int bodyY = contentY, bodyH = contentHeight, infoY = contentY, contentTop = contentY;
	/** The y at which the content starts, as the text-area figures of the market use it. */
	public static int footerHeight = contentY;
	/**
	 * Whether the dialog is up. showConfirm(String), showNotice and the show methods set it;
	 * checkTimeout clears it on an answer, and dismiss or setActive(false) clear it directly.
	 */
	static boolean active = false;
	/**
	 * When set, the next draw call dims the whole screen and clears the flag, so the translucent
	 * fill is laid down once per show rather than on every frame.
	 */
	private static boolean needsRedraw = false;
	/**
	 * Image ids for the confirm, return and cancel buttons; only entry 0 of each pair is read
	 * here.
	 */
	private static short[] sureImage = { 2570, 2570 };
	static short[] returnImage = { 2547, 2547 };
	private static short[] cancelImage = { 2569, 2569 };
	/**
	 * Command keys that the buttons are registered under in UiLayout; pollChoice reports the
	 * position of the selected button, not its key.
	 */
	public static String sureTipKey = "tip_sure";
	public static String returnTipKey = "tipreturn";
	private static String cancelTipKey = "tipcancle";
	public static String rechargeTipKey = "tiprecharge";
	/**
	 * Body text drawn by draw; showMenu sets it to the text it was given.
	 */
	static String title;
	/**
	 * Lines for the scrolling tip that draw shows in styles 1 and 2; tipIndex picks one at random.
	 */
	private static String[] tips = new String[] {
			"完成成长任务,回报丰厚奖励", "升级大厅可以增加铜钱产量",
			"0键可调节快捷图标的显示数量",
			"等级提升后,可以挑战更高级黄巾贼",
			"将领的忠诚度越低,越容易被劝降",
			"利用好兵种相克可以以弱胜强",
			"遇到问题,可以选择MM帮助寻求答案",
			"在伤兵营中可快速恢复伤兵",
			"将领的突围能力越高,越不容易被俘虏",
			"空闲的将领,体力会逐渐恢复",
			"在更高天赋的城池开辟封地,好处更多",
			"忠诚度全满的将领不会被敌人俘虏",
			"双击2键可以随时管理当前封地将领",
			"等级越高的玩家越有机会招募到好将领",
			"找不到将领和军队时，可以尝试切换封地",
			"白银可用来购买资源和部分商城道具", };
	/**
	 * Pixel offset of the scrolling tip line. nextTipTime is the time of its last step; showMenu
	 * and draw set it 1500 ms ahead, which holds a fresh line still for that long before it starts
	 * moving.
	 */
	private static int scrollOffset = 0;
	private static long nextTipTime = 0L;
	private static byte tipIndex;
	/**
	 * The dialog rectangle as setupMenu last set it, read by draw and drawTip.
	 */
	static short tipX;
	static short tipY;
	static short tipWidth;
	static short tipHeight;
	/**
	 * Timeout for pollChoice in ms, counted from startTime; 0 or less turns it off.
	 */
	private static int timeoutMs;
	private static long startTime;
	/**
	 * 0 for a plain dialog, 1 for the moving scroll bar with the tip line, 2 for the progress bar
	 * with the tip line.
	 */
	private static int style;
	/**
	 * UiLayout list holding the dialog buttons, or null when the dialog has none. cmdHeight is the
	 * height the button rows take at the bottom of the panel.
	 */
	static String cmdListKey;
	static int cmdHeight;
	/**
	 * When false, a timed-out dialog closes at once in checkTimeout instead of staying up;
	 * checkTimeout sets it back to true afterwards.
	 */
	private static boolean persistent = true;

	/**
	 * Draws a horizontal bar of frame row index at x, y, width wide, and returns its height, that
	 * of the cap image. The cap is drawn at the left and again with part 2 at the right. The
	 * middle image is tiled between them, and the last tile is clipped to the gap that remains, so
	 * the bar does not run past x + width.
	 */
	private static int drawFrame(int x,
			int y, int index, int width, boolean mirrored) {
		int[] clip = null;
		int pad1 = 0;
		int pad2 = 0;
		int pad3 = 0;

		// mirrored selects entries 2 and 3 of the row in place of 0 and 1.
		short leftImage = frameIds[index][mirrored
				? 2 + 0 : 0 + 0];
		short midImage = frameIds[index][mirrored
				? 2 + 1 : 0 + 1];
		int leftWidth = Background.getImageWidth(leftImage, 0);
		int height = Background.getImageHeight(leftImage, 0);
		int midWidth = Background.getImageWidth(midImage, 0);
		// The fifth image is drawn first, centred on each end at x and at x + width, so the caps
		// drawn afterwards lie over it.
		if (frameIds[index].length > 4) {
			int iconWidth = Background.getImageWidth(
					frameIds[index][4], 0);
			int iconHeight = Background.getImageHeight(
					frameIds[index][4], 0);
			Background.drawImage(
					frameIds[index][4],
					x - iconWidth / 2,
					y
							+ (height - iconHeight)
									/ 2,
					0);
			Background.drawImage(
					frameIds[index][4],
					x + width - iconWidth / 2,
					y
							+ (height - iconHeight)
									/ 2,
					2);
		}

		Background.drawImage(leftImage, x, y, 0);
		// A bar no wider than its cap gets the left cap only, so the two caps are not stacked on
		// the same pixels.
		if (width > leftWidth) {
			int pad4 = 0;
			Background.drawImage(leftImage,
					x + (width - leftWidth), y,
					2);
		}

		int innerWidth;
		// Number of middle tiles, rounded up. Width 104 with a cap of 10 and a tile of 16 leaves
		// 84 pixels: 5 whole tiles plus 1 partial, so 6. A width of two caps or less gives 0.
		int tileCount = (innerWidth = width - (leftWidth
				<< 1)) > 0
						? innerWidth / midWidth
								+ (innerWidth
										% midWidth == 0
												? 0
												: 1)
						: 0;

		for (int i = 0; i < tileCount; i++) {
			int tileX = x + leftWidth + i * midWidth;
			if (i == tileCount - 1) {
				// the last tile is clipped so it does not overlap the right edge
				int clipX = (clip = Canvas2
						.getClip())[0];
				int clipY = clip[1];
				int clipW = clip[2];
				int clipH = clip[3];
				int tileH = height;
				// Pixels left between this tile and the right cap: in the example above, 104 - 10
				// - 90 = 4. The clip set below is this strip intersected with the clip already in
				// force, so drawing is never widened past either.
				int remW = x + width - leftWidth
						- tileX;
				int tileY = y;
				int hTile = tileX;
				int clipHt = clipH;
				int clipWt = clipW;
				int clipYt = clipY;
				int clipXt = clipX;
				int newX = MathUtil
						.max(clipXt, hTile);
				int newY = MathUtil
						.max(clipYt, tileY);
				if (hTile + remW > clipXt + clipWt)
					remW = clipXt + clipWt - hTile;
				if (tileY + tileH > clipYt + clipHt)
					tileH = clipYt + clipHt - tileY;
				Canvas2.setClip(newX, newY, remW,
						tileH);
			}

			Background.drawImage(midImage, tileX, y, 0);
		}

		// clip is non-null only when a last tile was clipped; putting it back leaves the caller's
		// clip as it was.
		if (clip != null) {
			Canvas2.setClip(clip[0], clip[1], clip[2],
					clip[3]);
		}

		return height;
	}

	/**
	 * Draws the bar as drawFrame does, centres iconImage on it both ways, and returns the bar
	 * height.
	 */
	public static int drawFrameWithIcon(int x,
			int y, int index, int width,
			int iconImage, boolean mirrored) {
		int height = drawFrame(x, y, index, width,
				mirrored);
		int iconWidth = Background.getImageWidth(iconImage, 0);
		int iconHeight = Background.getImageHeight(iconImage, 0);
		Background.drawImage(iconImage,
				x + (width - iconWidth) / 2,
				y
						+ (height - iconHeight) / 2,
				0);
		return height;
	}

	/**
	 * Draws the bar and centres text on it in the current font. red both picks the mirrored images
	 * and the first of the two text colours; null text draws the bar alone.
	 */
	public static int drawFrameWithText(int x,
			int y, int index, int width,
			String text, boolean red) {
		int height = drawFrame(x, y, index, width,
				red);
		if (text != null) {
			Canvas2.setColor(red ? 16711680 : 16776960);
			Canvas2.drawString(text,
					x
							+ (width
									- Canvas2
											.stringWidth(
													text))
									/ 2,
					y
							+ (height
									- Canvas2
											.getFontHeight())
									/ 2,
					0);
		}

		return height;
	}

	/**
	 * Moves a selection over items laid out in groups and returns the new flat index. groups[g][k]
	 * holds an item's x and y and bounds[g][k] its width and height for the pointer test; selected
	 * counts items across the groups in order. A pointer hit returns -(n + 100) for item n at
	 * once, and key 65536 arms the latch and keeps the selection. The first call after the latch
	 * expires returns selected + 100, which is how that key's choice reaches the caller 100 ms
	 * later. extra1 and extra2 are not read.
	 */
	public static int navigateSelection(int selected,
			short[][][] groups,
			short[][][] bounds, int extra1,
			int mode, int extra2) {
		int state = getActiveState();
		int result = 0;
		// Input is read only while the latch is idle; within 100 ms of an accepted action the
		// selection comes back unchanged.
		if (state == 0) {
			int group = -1;
			int item = -1;
			int counter = 0;

			// Turns the flat index into a group and an item. With groups of 3 and 2 items,
			// selected 4 gives group 1, item 1.
			for (int g = 0; g < groups.length; g++) {
				for (int k = 0; k < groups[g].length; k++) {
					if (counter == selected) {
						group = g;
						item = k;
						break;
					}

					counter++;
				}

				if (group >= 0) {
					break;
				}
			}

			boolean moved = false;
			if (InputState.isKeyPressed(65536)) {
				moved = true;
			} else if (mode == 0) {
				// Mode 0 treats groups as rows. Codes 1 and 2 move to the previous or next group,
				// stopping at the first and last, and clamp the item to that group's last index:
				// item 2 moving into a group of 2 items becomes item 1.
				if (InputState.isKeyPressed(1)) {
					if (group > 0) {
						group--;
						if (item >= groups[group].length) {
							item = groups[group].length
									- 1;
						}
					}
				} else if (InputState.isKeyPressed(2)) {
					if (group < groups.length - 1) {
						group++;
						if (item >= groups[group].length) {
							item = groups[group].length
									- 1;
						}
					}
				} else if (InputState.isKeyPressed(4)) {
					// Codes 4 and 8 step within the group and wrap round at its ends.
					item--;
					if (item < 0) {
						item = groups[group].length
								- 1;
					}
				} else if (InputState.isKeyPressed(8)) {
					item++;
					if (item >= groups[group].length) {
						item = 0;
					}
				} else {
					// With no key, the pointer is tested against each item in the same flat order,
					// so n is the item's flat index. A hit on item 2 returns -102, arms the latch
					// and clears the input.
					int n = 0;

					for (int g = 0; g < groups.length; g++) {
						for (int k = 0; k < groups[g].length; k++) {
							if (InputState.isPointerIn(1,
									groups[g][k][0],
									groups[g][k][1],
									bounds[g][k][0],
									bounds[g][k][1])) {
								result = -(n + 100);
								lastActionTime = DeviceInfo
										.currentTimeMillis();
								InputState.clearInput();
								return result;
							}

							n++;
						}
					}
				}
			} else if (mode == 1) {
				// Mode 1 treats all groups as one list. Code 1 steps back, crossing into the last
				// item of the previous group; code 2 steps forward into the first item of the
				// next. Neither wraps past the first or last item.
				if (InputState.isKeyPressed(1)) {
					if (item == 0) {
						if (group > 0) {
							item = groups[group - 1].length
									- 1;
							group--;
						}
					} else {
						item--;
					}
				} else if (InputState.isKeyPressed(2)) {
					if (item >= groups[group].length
							- 1) {
						if (group < groups.length - 1) {
							group++;
							item = 0;
						}
					} else {
						item++;
					}
				} else {
					// The same pointer test as in mode 0.
					int n = 0;

					for (int g = 0; g < groups.length; g++) {
						for (int k = 0; k < groups[g].length; k++) {
							if (InputState.isPointerIn(1,
									groups[g][k][0],
									groups[g][k][1],
									bounds[g][k][0],
									bounds[g][k][1])) {
								result = -(n + 100);
								lastActionTime = DeviceInfo
										.currentTimeMillis();
								InputState.clearInput();
								return result;
							}

							n++;
						}
					}
				}
			}

			// Turns the possibly moved group and item back into a flat index, the reverse of the
			// search at the top.
			if (!moved) {
				int n = 0;

				for (int g = 0; g < groups.length; g++) {
					boolean found = false;

					for (int k = 0; k < groups[g].length; k++) {
						if (group == g && item == k) {
							selected = n;
							found = true;
							break;
						}

						n++;
					}

					if (found) {
						break;
					}
				}
			} else {
				// Key 65536: the latch is armed so that the next call after 100 ms reports the
				// choice.
				lastActionTime = DeviceInfo.currentTimeMillis();
			}
		} else if (state == 2) {
			result = 1;
		}

		// A choice adds 100 to the index, so callers tell a choice from a move by a result of 100
		// or more.
		return selected + (result == 0 ? 0 : 100);
	}

	/**
	 * Arms the latch: getActiveState then reports 1 for 100 ms and 2 on the first read after that.
	 */
	public static void markActive() {
		lastActionTime = DeviceInfo.currentTimeMillis();
	}

	/**
	 * Drops the latch so no pending 2 is reported.
	 */
	public static void clearActive() {
		lastActionTime = 0L;
	}

	/**
	 * 0 when idle, 1 within 100 ms of markActive, 2 once the 100 ms are up. Reading 2 resets the
	 * latch to 0, so only the first caller after expiry sees it.
	 */
	public static int getActiveState() {
		if (lastActionTime == 0L) {
			return 0;
		} else if (DeviceInfo
				.currentTimeMillis() - lastActionTime >= 100L) {
			lastActionTime = 0L;
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Height of entry 0 of frame row index, used throughout as the height of that bar style; an
	 * index past the table gives 0.
	 */
	public static int getFrameWidth(int index) {
		return index >= frameIds.length ? 0
				: Background.getImageHeight(frameIds[index][0], 0);
	}

	/**
	 * Draws image 1656 and, when highlighted, 1657 aligned to its bottom edge. Returns the width
	 * of 1657 for the caller to advance by.
	 */
	public static int drawSmallIcon(int x,
			int y, boolean highlighted) {
		Background.drawImage(1656, x, y, 0);
		if (highlighted) {
			Background.drawImage(1657, x,
					y
							+ (Background.getImageHeight(1656, 0)
									- Background
											.getImageHeight(1657, 0)),
					0);
		}

		return Background.getImageWidth(1657, 0);
	}

	/**
	 * Draws a box of buttonIds style index over x, y, width, height from corner, edge and fill
	 * tiles; rows and cols count the middle tiles down and across, rounded up. Whole tiles are
	 * drawn first. Then come the bottom edge, the right edge, the bottom-right corner, the last
	 * partial row, the last partial column and the tile where these meet. Each is drawn under the
	 * caller's clip narrowed to its band, so partial tiles are cut at the box edge, and the
	 * caller's clip is restored at the end.
	 */
	public static void drawFrameGrid(int index,
			int x, int y, int width,
			int height) {
		// A style past the table draws nothing.
		if (index >= buttonIds.length) return;
		short[] ids;
		int leftW = Background.getImageWidth((ids = buttonIds[index])[0], 0);
		int topH = Background.getImageHeight(ids[0], 0);
		int midW = Background.getImageWidth(ids[1], 0);
		int midH = Background.getImageHeight(ids[2], 0);
		// Middle rows, rounded up: height 50 with an edge of 10 and a tile of 12 leaves 30, giving
		// 2 whole rows plus 1 partial, so 3. Columns are found the same way.
		int rows = (height - (topH << 1)) / midH
				+ ((height - (topH << 1)) % midH
						== 0 ? 0 : 1);
		int cols = (width - (leftW << 1)) / midW
				+ ((width - (leftW << 1)) % midW
						== 0 ? 0 : 1);
		// A box no taller or wider than two edges gets no middle tiles, and negative counts from
		// very small sizes are raised to 0.
		if (height <= topH << 1) rows = 0;
		if (width <= leftW << 1) cols = 0;
		if (rows < 0) rows = 0;
		if (cols < 0) cols = 0;
		int pad2 = 0;
		int pad3 = 0;
		int pad4 = 0;
		int pad5 = 0;
		int baseY = y;
		int baseX = x;
		// The caller's clip. Every clipIntersect below narrows this same saved rectangle, not the
		// band left by the step before, and it is put back at the end.
		int[] clip = Canvas2.getClip();
		int rowsPlus = rows + 1;
		int colsPlus = cols + 1;

		// First pass: y and cx step by the edge size after index 0 and by the tile size after
		// that. It covers the top row, the left column and the whole middle tiles. Row rows and
		// column cols are the partial ones and are left for later unless that count is 0; style 3
		// skips its inner cells.
		for (int r = 0; r < rowsPlus; r++) {
			y += r == 0 ? 0
					: (r == 1 ? topH : midH);
			int cx = baseX;

			for (int c = 0; c < colsPlus; c++) {
				cx += c == 0 ? 0
						: c == 1 ? leftW : midW;
				if ((r != rows || rows == 0)
						&& (c != cols || cols == 0)
						&& (index != 3 || (r <= 0
								|| r >= rows + 1 || c <= 0
								|| c >= cols + 1))) {
					short img;
					int part;
					if (r == 0) {
						if (c == 0) {
							img = ids[0];
							part = 0;
						} else if (c == cols + 1) {
							img = ids[0];
							part = 2;
						} else {
							img = ids[1];
							part = 0;
						}
					} else if (r == rows + 1) {
						if (c == 0) {
							img = ids[0];
							part = 1;
						} else if (c == cols + 1) {
							img = ids[0];
							part = 3;
						} else {
							img = ids[1];
							part = 1;
						}
					} else if (c == 0) {
						img = ids[2];
						part = 0;
					} else if (c == cols + 1) {
						img = ids[2];
						part = 2;
					} else {
						img = ids[3];
						part = 0;
					}

					Background.drawImage(img, cx, y, part);
				}
			}
		}

		// Bottom edge. topY serves as the running x, starting at baseX. With no middle rows the
		// band starts under the top edge, so a box shorter than two edges shows the bottom edge
		// only below the top one: height 15 with an edge of 10 draws it at baseY + 5 but keeps
		// only baseY + 10 to baseY + 15.
		int topY = baseX;
		int botY;
		int botY2 = botY = baseY + height - topH;
		int botH;
		if (rows > 0) {
			botH = topH;
		} else {
			botH = height - topH;
			botY2 = baseY + topH;
		}

		if (clipIntersect(baseX, botY2, width,
				botH, clip)) {
			// The partial column cols is skipped here and drawn with the last column further down.
			for (int i20 = 0; i20 < cols + 1; i20++) {
				if (i20 != cols || cols == 0) {
					topY += i20 == 0 ? 0
							: i20 == 1 ? leftW : midW;
					short img;
					if (i20 == 0) {
						img = ids[0];
					} else {
						img = ids[1];
					}

					Background.drawImage(img, topY, botY,
							1);
				}
			}
		}

		// Right edge, built the same way: leftX serves as the running y from baseY, and with no
		// middle columns the band starts to the right of the left edge.
		int leftX = baseY;
		int rightX;
		int rightX2 = rightX = baseX + width
				- leftW;
		int rightW;
		if (cols > 0) {
			rightW = leftW;
		} else {
			rightW = width - leftW;
			rightX2 = baseX + leftW;
		}

		if (clipIntersect(rightX2, baseY, rightW,
				height, clip)) {
			for (int i24 = 0; i24 < rows + 1; i24++) {
				leftX += i24 == 0 ? 0
						: i24 == 1 ? topH : midH;
				if (i24 != rows || rows == 0) {
					short img;
					if (i24 == 0) {
						img = ids[0];
					} else {
						img = ids[2];
					}

					Background.drawImage(img, rightX, leftX,
							2);
				}
			}
		}

		// The bottom-right corner, with part 3, inside the band where the bottom-edge and
		// right-edge bands cross.
		clipIntersect(rightX2, botY2, rightW,
				botH, clip);
		Background.drawImage(ids[0],
				baseX + width - leftW,
				baseY + height - topH, 3);
		// Last partial row: its height is what remains between the whole rows and the bottom edge.
		// In the example above it is 50 - (20 + 2 * 12) = 6 pixels, from baseY + 34. Column cols +
		// 1 jumps straight to the right-edge position.
		if (rows > 0) {
			int segH = height
					- ((topH << 1)
							+ (rows - 1) * midH);
			int segX = baseX;
			int segY = baseY + topH
					+ (rows - 1) * midH;
			if (clipIntersect(baseX, segY, width,
					segH, clip)) {
				for (int r = 0; r < cols + 2; r++) {
					if (r != cols) {
						if (r == cols + 1) {
							segX = baseX + width
									- leftW;
						} else {
							segX += r == 0 ? 0
									: r == 1 ? leftW
											: midW;
						}

						if (index != 3
								|| r <= 0 || r >= cols + 1) {
							short img;
							int part;
							if (r == 0) {
								img = ids[2];
								part = 0;
							} else if (r == cols + 1) {
								img = ids[2];
								part = 2;
							} else {
								img = ids[3];
								part = 0;
							}

							Background.drawImage(img, segX,
									segY, part);
						}
					}
				}
			}
		}

		// Last partial column, built like the partial row with rows and columns swapped; its top
		// and bottom cells come from the horizontal edge image.
		if (cols > 0) {
			int segW = width
					- ((leftW << 1)
							+ (cols - 1) * midW);
			int segX = baseX + leftW
					+ (cols - 1) * midW;
			int segY = baseY;
			if (clipIntersect(segX, baseY, segW,
					height, clip)) {
				for (int r = 0; r < rows + 2; r++) {
					if (r != rows) {
						if (r == rows + 1) {
							segY = baseY + height
									- topH;
						} else {
							segY += r == 0 ? 0
									: r == 1 ? topH
											: midH;
						}

						if (index != 3
								|| r <= 0 || r >= rows + 1) {
							short img;
							int part;
							if (r == 0) {
								img = ids[1];
								part = 0;
							} else if (r == rows + 1) {
								img = ids[1];
								part = 1;
							} else {
								img = ids[3];
								part = 0;
							}

							Background.drawImage(img, segX,
									segY, part);
						}
					}
				}
			}
		}

		// The tile where the partial row and the partial column meet. It is the fill tile, or the
		// matching edge when a count is 0: no middle rows gives ids[1], no middle columns ids[2],
		// neither ids[0]. The hollow style 3 draws it only when a count is 0; other styles draw it
		// when there is at least one middle row or column.
		if (index == 3 && (rows == 0 || cols == 0)
				|| index != 3 && (rows > 0 || cols > 0)) {
			int cornerX = baseX
					+ (cols > 0 ? leftW
							+ (cols - 1) * midW : 0);
			int cornerY = baseY + (rows > 0
					? topH + (rows - 1) * midH : 0);
			if (clipIntersect(cornerX, cornerY,
					width
							- ((leftW << 1)
									+ (cols - 1) * midW),
					height
							- ((topH << 1)
									+ (rows - 1) * midH),
					clip)) {
				Background.drawImage(
						ids[3 - (rows == 0 ? 2 : 0)
								- (cols == 0 ? 1 : 0)],
						cornerX, cornerY, 0);
			}
		}

		Canvas2.setClip(clip[0], clip[1], clip[2],
				clip[3]);
	}

	/**
	 * Shows an active dialog with the single confirm button; checkTimeout then returns 0 once it
	 * is answered.
	 */
	public static void showConfirm(String text) {
		active = true;
		needsRedraw = true;
		showMenu(text, new String[] { sureTipKey },
				new short[] { sureImage[0] },
				new String[] { "确定" }, 0);
	}

	/**
	 * Shows the active waiting dialog: no buttons, mode 1 so the tip line runs, and a 30000 ms
	 * timeout. With no buttons pollChoice returns 100 until the timeout gives 200.
	 */
	public static void showNotice(String text) {
		showMenu(text, null, null, null, 1);
		active = true;
		needsRedraw = true;
	}

	/**
	 * Sets up the dialog with the buttons of type and leaves the dimming off and active unchanged;
	 * an unknown type gets no buttons.
	 */
	public static void showDialog(String text,
			int type) {
		needsRedraw = false;
		String[] labels = null;
		short[] images = null;
		String[] captions = null;
		if (type == 2) {
			// Type 2 registers the cancel button here at a width scaled from the screen, 55 on a
			// 240-wide screen, before showMenu registers it again under the same key with its
			// measured width.
			UiLayout.addButton(cancelTipKey,
					8, cancelImage[0],
					cancelImage[0], "取消",
					50 + 5 * DeviceInfo.getScreenWidth() / 240);
			labels = new String[] { cancelTipKey };
			images = new short[] { cancelImage[0] };
			captions = new String[] { "取消" };
		} else if (type == 0) {
			labels = new String[] { sureTipKey,
					returnTipKey };
			images = new short[] { sureImage[0],
					returnImage[0] };
			captions = new String[] { "确定", "返回" };
		} else if (type == 1) {
			labels = new String[] { sureTipKey };
			images = new short[] { sureImage[0] };
			captions = new String[] { "确定" };
		}

		showMenu(text, labels, images, captions, 0);
	}

	/**
	 * Lays out the dialog for text and its buttons, then hands the rectangle to setupMenu. keys,
	 * images and captions run in parallel, and a negative image means the button shows its
	 * caption. Mode 0 is a plain dialog; any other mode makes room for the bar and tip line, and
	 * only mode 1 sets the 30000 ms timeout. mode also becomes the drawing style.
	 */
	static void showMenu(String text,
			String[] keys, short[] images,
			String[] captions, int mode) {
		// The previous dialog's button list is removed before the buttons are registered again.
		UiLayout.removeList(cmdListKey, true);
		if (keys != null && keys.length > 0) {
			for (int k = 0; k < keys.length; k++) {
				int w = 0;
				int bw;
				if (images[k] >= 0) {
					w = Background.getImageWidth(images[k], 0);
					bw = w + 10;
				} else {
					w = Canvas2.stringWidth(captions[k]);
					bw = w + 10;
				}

				// Buttons narrower than UiLayout.baseOffset are widened to it.
				if (bw < UiLayout.baseOffset) {
					bw = UiLayout.baseOffset;
				}

				UiLayout.addButton(keys[k],
						8, images[k],
						images[k],
						captions[k], bw);
			}
		}

		// Non-plain modes start a fresh random tip, held still for 1500 ms.
		if (mode >= 1) {
			nextTipTime = DeviceInfo.currentTimeMillis() + 1500L;
			tipIndex = (byte) MathUtil
					.randomInt(tips.length);
			scrollOffset = 0;
		}

		int k = 0;
		// Panel width starts at four fifths of dialogWidth, so 221 gives 176. With more than two
		// buttons it grows to the widest button row plus 10, using setupMenu's split: the first
		// row takes keys.length % 3 keys and each later row 3.
		int panelW = (dialogWidth << 2) / 5;
		if (keys != null && keys.length > 2) {
			int rowIdx = 0;
			// 4 keys give 2 rows of 1 and 3; 6 keys give 3 rows of 0, 3 and 3.
			int rowCount = keys.length / 3 + 1;
			int lastRowCount = keys.length % 3;
			int keyIdx = 0;
			int maxRowW = 0;

			for (int r = 0; r < rowCount; r++) {
				int perRow = 3;
				int rowW = 0;
				if (r == 0) {
					perRow = lastRowCount;
				}

				for (int c = 0; c < perRow; c++) {
					rowW += UiLayout
							.getButtonWidth(keys[keyIdx + c]);
				}

				keyIdx += perRow;
				maxRowW = maxRowW > rowW ? maxRowW
						: rowW;
			}

			if (panelW < maxRowW + 10) {
				panelW = maxRowW + 10;
			}
		}

		// Height of the button rows, each as tall as frame row 8, plus 5; 0 without buttons.
		int btnRows = keys == null ? 0
				: (keys.length / 3 + 1)
						* getFrameWidth(8) + 5;
		int panelH;
		// A plain dialog fits the wrapped text, 20 pixels and the buttons, with a floor of 100.
		if (mode == 0) {
			int textH = measureWrappedText(text,
					panelW - 20);
			if ((panelH = textH + 5 + 15
					+ btnRows) < 100) {
				panelH = 100;
			}

			if (textH + 5 + 5 + btnRows > panelH) {
				panelH = textH + 5 + 5 + btnRows;
			}
		} else {
			// Other modes add one text line for the tip, 30 pixels for the bar, and margins on top
			// of the wrapped text and the buttons.
			panelH = 5
					+ (measureWrappedText(text,
							panelW - 20) + 10)
					+ 30 + Canvas2.getFontHeight() + 5
					+ btnRows;
		}

		String t = text;
		title = text;
		// The panel is centred on the screen.
		setupMenu((DeviceInfo.getScreenWidth()
				- panelW) / 2,
				(DeviceInfo.getScreenHeight()
						- panelH) / 2,
				panelW, panelH, keys,
				mode == 1 ? 30000 : 0, mode);
	}

	public static void setTimeout(int ms) {
		timeoutMs = ms;
	}

	/**
	 * Stores the dialog rectangle, timeout and style, restarts the timeout clock, and lays the
	 * buttons out in rows at the bottom of the rectangle under the list key tipCmdlist. Without
	 * keys the list key becomes null, which pollChoice and draw read as no buttons.
	 */
	public static void setupMenu(int x, int y,
			int width, int height,
			String[] keys, int timeout,
			int menuStyle) {

		tipX = (short) x;
		tipY = (short) y;
		tipWidth = (short) width;
		tipHeight = (short) height;
		timeoutMs = timeout;
		startTime = DeviceInfo.currentTimeMillis();
		style = menuStyle;
		if (keys != null && keys.length > 0) {
			cmdListKey = "tipCmdlist";
			UiLayout.removeList("tipCmdlist", false);
			UiLayout.createList(cmdListKey);
			int rowCount = keys.length / 3 + 1;
			int lastRowCount = keys.length % 3;
			int keyIdx = 0;
			// Each row takes the height of frame row 8 plus 5, and the first row starts that many
			// rows above the bottom edge.
			cmdHeight = getFrameWidth(8)
					* rowCount + rowCount * 5;
			int rowY = tipY + tipHeight
					- cmdHeight;

			for (int r = 0; r < rowCount; r++) {
				int perRow = 3;
				// A row of zero keys, the first row when keys.length is a multiple of 3, places
				// nothing but still takes its height.
				if (r == 0) {
					perRow = lastRowCount;
				}

				// A single button is centred in its row.
				if (perRow == 1) {
					int w = UiLayout
							.getButtonWidth(keys[keyIdx]);
					UiLayout.addCommand(cmdListKey,
							keys[keyIdx],
							x
									+ (tipWidth
											- w) / 2,
							rowY);
					++keyIdx;
				} else {
					int totalW = 0;

					int offX;
					for (offX = 0; offX < perRow; offX++) {
						totalW += UiLayout
								.getButtonWidth(keys[keyIdx
										+ offX]);
					}

					// Several buttons are spread so the first starts 5 pixels in and the last ends
					// 5 pixels before the right edge. Width 200 with three buttons of 50: gap (200
					// - 150 - 10) / 2 = 20 gives offsets 5, 75 and 145, the last ending at 195.
					int gap = (width - totalW
							- 10) / (perRow - 1);
					offX = 0;

					for (int c = 0; c < perRow; c++) {
						UiLayout.addCommand(cmdListKey,
								keys[keyIdx + c],
								x + 5 + c * gap
										+ offX,
								rowY);
						offX += UiLayout
								.getButtonWidth(keys[keyIdx
										+ c]);
					}

					keyIdx += perRow;
				}

				rowY += 5 + getFrameWidth(8);
			}
		} else {
			cmdListKey = null;
		}
	}

	/**
	 * The command key at index in the current dialog's list.
	 */
	public static String getCmdText(int index) {
		String s;
		return s = UiLayout
				.getCommand(cmdListKey, index);
	}

	/**
	 * Reads the dialog buttons once. Returns 200 once the timeout has run out, 100 when nothing
	 * was chosen or there are no buttons, and otherwise the selected index. A string from
	 * UiLayout.pollCommand ending in "2" gives the index less 100, so button 1 comes back as -99.
	 * Key 262144 moves the selection to the last button and 131072 to the first, each arming the
	 * latch.
	 */
	public static int pollChoice() {
		if (timeoutMs > 0 && DeviceInfo
				.currentTimeMillis() - startTime >= timeoutMs)
			return 200;
		if (cmdListKey == null) {
			return 100;
		} else {
			if (InputState.isKeyPressed(262144)) {
				lastActionTime = DeviceInfo.currentTimeMillis();
				UiLayout.setSelected(cmdListKey,
						UiLayout
								.getCommandCount(cmdListKey)
								- 1);
				InputState.clearInput();
			} else if (InputState.isKeyPressed(131072)) {
				lastActionTime = DeviceInfo.currentTimeMillis();
				UiLayout.setSelected(cmdListKey, 0);
				InputState.clearInput();
			}

			String s;
			if ((s = UiLayout.pollCommand(cmdListKey,
					3)) == null) {
				return 100;
			} else {
				int choice = UiLayout
						.getSelected(cmdListKey);
				return s.endsWith("2") ? choice -= 100
						: choice;
			}
		}
	}

	/**
	 * Draws the dialog rectangle as a box of frameIndex with text inside, then its buttons and,
	 * for styles 1 and 2, the bar; the last parameter is not read. Text that fits the inner width,
	 * width - 20, is centred on one line; longer text starts at the inner left and wraps. The text
	 * starts charH - 10 below the top, charH being the height of image 1785, the corner of box
	 * style 0.
	 */
	public static void drawTip(String text,
			int color, int frameIndex,
			int unused) {
		short left = tipX;
		short top = tipY;
		short width = tipWidth;
		short height = tipHeight;
		String cmdKey = cmdListKey;
		short heightCopy = height;
		short widthCopy = width;
		short topCopy = top;
		short leftCopy = left;
		int frameCopy = frameIndex;
		int colorCopy = color;
		String textCopy = text;
		short heightCopy2 = heightCopy;
		short widthCopy2 = widthCopy;
		short topCopy2 = topCopy;
		short leftCopy2 = leftCopy;
		int indexCopy = frameCopy;
		int colorCopy2 = colorCopy;
		String textCopy2 = text;
		drawFrameGrid(indexCopy, leftCopy2,
				topCopy2, widthCopy2,
				heightCopy2);
		if (textCopy2 != null
				&& !textCopy2.equals("")) {
			int textW = Canvas2
					.stringWidth(textCopy2);
			int charH = Background
					.getImageHeight(1785, 0);
			int innerX = leftCopy2 + 10;
			int innerY = topCopy2 + charH - 10;
			int innerW = widthCopy2 - 20;
			int innerH = heightCopy2 - charH;
			Canvas2.setColor(colorCopy2);
			if (textW <= innerW) {
				Canvas2.drawTextInBox(textCopy2,
						innerX
								+ (innerW - textW)
										/ 2,
						innerY, innerX, innerY,
						innerW, innerH);
			} else {
				Canvas2.drawTextInBox(textCopy2, innerX,
						innerY, innerX, innerY,
						innerW, innerH);
			}
		}

		if (cmdKey != null) {
			UiLayout.drawList(cmdKey, true);
		}

		if (style == 0) {
			return;
		} else {
			// The bar is two thirds of the dialog width and centred, placed 10 pixels above the
			// button list's position; when there is no position it sits at the bottom, one edge
			// height up.
			int iconW = (tipWidth << 1) / 3;
			int iconX = tipX
					+ (tipWidth - iconW) / 2;
			int iconY = 0;
			short[] ss;
			if (cmdListKey != null && (ss = UiLayout
					.getListPosition(cmdListKey)) != null) {
				iconY = ss[1] - 10;
			}

			if (iconY == 0) {
				iconY = tipY + tipHeight
						- Background.getImageHeight(
								buttonIds[0][1],
								0);
			}

			if (style == 1) {
				drawScrollBar(iconX, iconY,
						iconW);
			} else if (style == 2) {
				drawProgressBar(iconX, iconY,
						iconW, 0, 0);
			}
		}
	}

	/**
	 * Polls the dialog and turns the result into an answer: the button index, or -1 while there is
	 * none. On timeout it shows a fixed message with a single confirm button in place of the
	 * dialog, and closes it at once when setCancelable(false) was called. An answer, a negative
	 * poll result, closes the dialog and clears the input, so -99 becomes 1. A non-negative index
	 * from pollChoice is not taken as an answer and gives -1.
	 */
	public static int checkTimeout() {
		int result;
		if ((result = pollChoice())
				== 200) {
			showConfirm("联网超时");
			if (!persistent) {
				active = false;
				persistent = true;
				needsRedraw = false;
			}
		}

		if (result < 0) {
			active = false;
			InputState.clearInput();
			result += 100;
			return result;
		}

		return -1;
	}

	/**
	 * Paints the dialog from the fields setupMenu set. The order is the once-per-show dimming, the
	 * outer box of style 4, an inner box of style 5 inset 5 pixels and ending above the buttons,
	 * and the title. Then come the bar and tip line for styles 1 and 2, and the buttons last so
	 * they lie on top.
	 */
	public static void draw() {
		if (needsRedraw) {
			needsRedraw = false;
			Canvas2.fillTranslucentRect(1714690, 80, 0, 0,
					DeviceInfo.getScreenWidth(),
					DeviceInfo.getScreenHeight());
		}

		drawFrameGrid(4, tipX, tipY,
				tipWidth, tipHeight);
		int extra = 0;
		if (cmdListKey != null) {
			extra = cmdHeight;
		}

		drawFrameGrid(5, tipX + 5,
				tipY + 5, tipWidth - 10,
				tipHeight - 10 - extra);
		Canvas2.setColor(8321219);
		// The title is centred only when it fits on one line: narrower than the box, with no
		// forced break, since measureWrappedText gives one font height for a single line.
		if (Canvas2
				.stringWidth(title) < tipWidth - 14
				&& measureWrappedText(title,
						tipWidth - 14) <= Canvas2
								.getFontHeight()) {
			Canvas2.drawTextInBox(title,
					tipX + 10
							+ (tipWidth - 14
									- Canvas2
											.stringWidth(title))
									/ 2,
					tipY + 7, tipX + 10,
					tipY + 7,
					tipWidth - 20,
					tipHeight - 10 - extra);
		} else {
			Canvas2.drawTextInBox(title, tipX + 10,
					tipY + 7, tipX + 10,
					tipY + 7, tipWidth - 20,
					tipHeight - 10 - extra);
		}

		if (style >= 1) {
			if (style == 1) {
				// The bar sits 30 pixels plus a text line above the buttons; the tip line is drawn
				// 13 pixels below the bar.
				drawScrollBar(tipX + 20,
						tipY + tipHeight
								- 30 - Canvas2.getFontHeight()
								- extra,
						tipWidth - 40);
			} else if (style == 2) {
				drawProgressBar(tipX + 20,
						tipY + tipHeight
								- 30 - Canvas2.getFontHeight()
								- extra,
						tipWidth - 40, 0, 0);
			}

			int tx = tipX + 10;
			int ty = tipY + tipHeight - 17
					- Canvas2.getFontHeight() - extra;
			int tw = tipWidth - 20;
			int ty2 = ty;
			int tx2 = tx;
			String label = "[提示]";
			int textW = Canvas2
					.stringWidth(label
							+ tips[tipIndex]);
			// scroll the tip line; pick a new tip once it has scrolled out
			if (DeviceInfo
					.currentTimeMillis() - nextTipTime >= 30L) {
				nextTipTime = DeviceInfo.currentTimeMillis();
				// The line moves 2 pixels per step of at least 30 ms. Once it has moved its full
				// width, bracketed label plus tip, it restarts at 0 with a new random tip, and
				// nextTipTime set 1500 ms ahead holds it still until then.
				if ((scrollOffset += 2) >= textW) {
					scrollOffset = 0;
					tipIndex = (byte) MathUtil
							.randomInt(tips.length);
					nextTipTime += 1500L;
				}
			}

			// Clips to one text line across the inner width so the moving text is cut at both
			// sides; the caller's clip is restored afterwards.
			int[] clip = Canvas2.getClip();
			Canvas2.setClip(tx2, ty2, tw,
					Canvas2.getFontHeight() + 4);
			drawText(label, tx2 - scrollOffset,
					ty2, 0, 16383799);
			drawText(tips[tipIndex],
					tx2 - scrollOffset
							+ Canvas2
									.stringWidth(label),
					ty2, 0, 3328089);
			Canvas2.setClip(clip[0], clip[1],
					clip[2], clip[3]);
		}

		UiLayout.drawList(cmdListKey, true);
	}

	public static void setActive(
			boolean value) {
		active = value;
	}

	static boolean isActive() {
		return active;
	}

	public static void setTitle(String value) {
		title = value;
	}

	public static void setPending(
			boolean value) {
		needsRedraw = value;
	}

	/**
	 * Draws a box of style 2 with text 5 pixels in and centred in height. When blink is set, a "|"
	 * cursor follows the text on 20 of every 40 calls. tick counts calls across all fields and
	 * drops back to 0 past 500, checked only while the cursor is shown.
	 */
	public static void drawBlinkingText(int x,
			int y, int width, int height,
			String text, boolean blink) {
		drawFrameGrid(2, x, y, width, height);
		int textX = x + 5;
		int textY = y + (height - Canvas2.getFontHeight())
				/ 2;
		Canvas2.setColor(16777215);
		Canvas2.drawString(text, textX, textY, 0);
		++tick;
		if (blink && tick % 40 < 20) {
			if (tick > 500) {
				tick = 0;
			}

			Canvas2.drawString("|",
					textX + Canvas2.stringWidth(text),
					textY, 0);
		}

	}

	private static int tick;

	/**
	 * Draws text four times in outline, one pixel to the left, right, up and down, then once in
	 * color on top; the last parameter is not read.
	 */
	public static void drawOutlinedText(
			String text, int x, int y,
			int color, int outline,
			int unused) {
		Canvas2.setColor(outline);
		Canvas2.drawString(text, x - 1, y, 0);
		Canvas2.drawString(text, x + 1, y, 0);
		Canvas2.drawString(text, x, y - 1, 0);
		Canvas2.drawString(text, x, y + 1, 0);
		Canvas2.setColor(color);
		Canvas2.drawString(text, x, y, 0);
	}

	/**
	 * The outline for wrapped text: four shifted copies in the colour passed as font, with the
	 * clip box moved alongside each, then the text in color. Returns what drawTextInBox gave for
	 * the copy one pixel down.
	 */
	public static int drawShadowText(String text,
			int x, int y, int clipX, int clipY,
			int clipW, int clipH, int color,
			int font) {
		Canvas2.setColor(font);
		Canvas2.drawTextInBox(text, x - 1, y,
				clipX - 1, clipY, clipW, clipH);
		Canvas2.drawTextInBox(text, x + 1, y,
				clipX + 1, clipY, clipW, clipH);
		Canvas2.drawTextInBox(text, x, y - 1, clipX,
				clipY - 1, clipW, clipH);
		int lastY = Canvas2.drawTextInBox(text, x, y + 1,
				clipX, clipY + 1, clipW, clipH);
		Canvas2.setColor(color);
		Canvas2.drawTextInBox(text, x, y, clipX, clipY,
				clipW, clipH);
		return lastY;
	}

	/**
	 * Draws the rail of barImages row level, then fills percent of its width: width 120 at 50
	 * percent fills 60 pixels. The fill is clipped to that length from x + 1 and drawn with entry
	 * 2 at the start, entry 3 between, and entry 2 with part 2 ending at the fill edge. It is
	 * centred in height on the end cap.
	 */
	public static void drawProgressBar(int x,
			int y, int width, int percent,
			int level) {
		drawRail(x, y, width, level);
		int fillW = width * percent / 100;
		int leftW = Background
				.getImageHeight(barImages[level][0], 0);
		int rightH = Background
				.getImageHeight(barImages[level][3], 0);
		int midW = Background
				.getImageWidth(barImages[level][3], 0);
		int textY = y + (leftW - rightH) / 2;
		int[] clip = Canvas2.getClip();
		// Fill tiles, rounded up.
		int tiles = fillW / midW
				+ (fillW % midW > 0 ? 1 : 0);
		clipIntersect(x + 1, y, fillW, leftW,
				clip);
		Background.drawImage(
				barImages[level][2], x, textY,
				0);

		for (int i = 1; i < tiles - 1; i++) {
			Background.drawImage(
					barImages[level][i == 0 ? 2
							: 3],
					x + i * midW, textY, 0);
		}

		if (tiles - 1 > 0) {
			Background.drawImage(
					barImages[level][2],
					x + fillW - midW, textY, 2);
		}

		Canvas2.setClip(clip[0], clip[1],
				clip[2], clip[3]);
	}

	/**
	 * Draws one cell of digit strip index: cell digit, getDigitWidth wide, cut from the strip at w
	 * * digit. Strip 7 maps cell 16, the separator drawTimeLine asks for, to cell 10. Returns the
	 * cell width to advance by.
	 */
	public static int drawDigit(int digit,
			int index, int x, int y) {
		int w = getDigitWidth(index);
		if (index == 7 && digit == 16) {
			digit = 10;
		}

		Background.drawImageRegion(digitImages[index], x, y,
				w * digit, 0, w,
				getDigitHeight(index), 0, false);
		return w;
	}

	/**
	 * One strip image per index; getDigitWidth says how many cells each is cut into.
	 */
	private static short[] digitImages = {
			1670, 1671, 1672, 1673, 1674,
			1675, 1676, 579, 1677, 1678 };

	/**
	 * Width of value written with this strip: one cell per character of its decimal text, the
	 * minus sign included, so -45 takes 3 cells.
	 */
	public static int measureNumber(int index,
			int value) {
		return getDigitWidth(index)
				* ("" + value).length();
	}

	/**
	 * Strip 7 is cut into 11 cells, strip 9 into 12, and any other strip into 19.
	 */
	public static int getDigitWidth(int index) {
		if (index == 7) {
			return Background
					.getImageWidth(digitImages[index], 0)
					/ 11;
		} else {
			return index == 9 ? Background.getImageWidth(
					digitImages[index], 0) / 12
					: Background.getImageWidth(
							digitImages[index],
							0)
							/ 19;
		}
	}

	public static int getDigitHeight(int index) {
		return Background
				.getImageHeight(digitImages[index], 0);
	}

	/**
	 * Draws the absolute value of value left to right, padded with leading zero cells to
	 * minDigits; -1 means no padding. With draw false it only measures. Value 7 with minDigits 2
	 * draws 0 then 7. The result is minDigits cells, which for -1 is the digit count.
	 */
	public static int drawNumber(int index,
			int value, int minDigits, int x,
			int y, boolean draw) {
		int absValue = MathUtil.abs(value);
		String digits;
		int length = (digits = "" + absValue)
				.length();
		if (minDigits == -1) {
			minDigits = length;
		}

		int dw = getDigitWidth(index);

		int pad;
		for (pad = minDigits - length; pad > 0; --pad) {
			if (draw) {
				drawDigit(0, index, x, y);
			}

			x += dw;
		}

		for (int i = 0; i < length; i++) {
			// Each character is parsed back into its digit to pick the cell.
			int c = DeviceInfo.parseInt(
					digits.substring(i, i + 1));
			if (draw) {
				drawDigit(c, index, x, y);
			}

			x += dw;
		}

		return minDigits * dw;
	}

	/**
	 * Height of text wrapped to maxWidth one character at a time. A newline, a "<br/>" tag, or a
	 * character that would pass maxWidth starts a new line, adding one font height plus 2, and the
	 * last line adds one font height. Three lines give 2 * (h + 2) + h, and empty text gives h.
	 */
	public static int measureWrappedText(
			String text, int maxWidth) {
		int lineCount = 0;
		int lineW = 0;
		int totalH = 0;
		int length = text.length();

		for (int i = 0; i < length; i++) {
			String ch;
			if ((ch = text.substring(i, i + 1))
					.equals("\n")) {
				lineW = 0;
				totalH += Canvas2.getFontHeight() + 2;
			} else if (i + 4 < length
					&& ch.equals("<") && text
							.substring(i + 1,
									i + 2)
							.equals("b")
					&& text.substring(i + 2,
							i + 3).equals("r")
					&& text.substring(i + 3,
							i + 4).equals("/")
					&& text.substring(i + 4,
							i + 5)
							.equals(">")) {
				// The tag counts only when all five characters are present; i += 4 plus the loop
				// step moves past them.
				lineW = 0;
				totalH += Canvas2.getFontHeight() + 2;
				i += 4;
			} else {
				if (lineW + Canvas2.stringWidth(ch) > maxWidth) {
					lineW = 0;
					totalH += Canvas2.getFontHeight() + 2;
				}

				lineW += Canvas2.stringWidth(ch);
			}
		}

		int total;
		return total = totalH
				+ Canvas2.getFontHeight();
	}

	/**
	 * Draws text one character at a time from x in color. It stops with "..." when a character,
	 * counted at twice its width, would reach x + maxX; the "..." takes that character's place.
	 * The last character is never replaced, so a string that overruns only by its last character
	 * is drawn whole.
	 */
	public static void drawClippedText(
			String text, int x, int y,
			int maxX, int color) {
		Canvas2.setColor(color);
		int curX = x;
		int curY = y;
		int pad = 0;
		int length = text.length();

		for (int i = 0; i < length; i++) {
			String ch;
			int w = Canvas2
					.stringWidth(ch = text
							.substring(i,
									i + 1));
			if (i <= length - 2
					&& curX + w * 2 >= maxX
							+ x) {
				Canvas2.drawString("...", curX, curY,
						0);
				return;
			}

			Canvas2.drawString(ch, curX, curY, 0);
			curX += w;
		}

	}

	/**
	 * Set by enableGlass and its aliases and cleared only by disableGlass; drawGlass draws nothing
	 * while it is false.
	 */
	private static boolean glassEnabled;

	public static void enableGlass() {
		glassEnabled = true;
	}

	public static void disableGlass() {
		glassEnabled = false;
	}

	/**
	 * Each call while the flag is set calls createSprite under the name glass, sets action 0 and
	 * the position, then draws and updates the sprite.
	 */
	public static void drawGlass(int x, int y) {
		if (glassEnabled) {
			String name = "glass";
			Background.createSprite(name, 3030, x, y,
					false);
			Background.setSpriteAction(name, 0, -1);
			Background.setSpritePosition(name, x, y);
			Background.drawSprite(name);
			Background.updateSprite(name, 0);
		}
	}

	/**
	 * Returns image when Background reports it loaded; otherwise a placeholder, the first for side
	 * 0 and the second for any other side.
	 */
	public static short pickImage(int image,
			int side) {
		if (Background.isImageLoaded(image)) {
			return (short) image;
		} else {
			return side == 0 ? (short) 2126
					: (short) 2127;
		}
	}

	/**
	 * Pieces of the rich text, split by parseRichText and read by drawRichText, so parseRichText
	 * must be called first.
	 */
	private static String[] segments;

	/**
	 * Splits text at each "%" into segments.
	 */
	public static void parseRichText(
			String text) {
		String sep = "%";
		String copy = text;
		segments = TextUtils.splitText(text,
				sep, true);
	}

	/**
	 * Flows the parsed segments from x, y inside the box left, top, right, bottom, and returns the
	 * height used, from y to the bottom of the last line. A segment starting with p is an image
	 * id; c is followed by six hex digits of colour and then text; n opens an indented paragraph;
	 * any other is plain text. Each segment starts in the default colour.
	 */
	public static int drawRichText(int x, int y,
			int left, int top, int right,
			int bottom) {
		int curX = x;
		int curY = y;

		for (int i = 0; i < segments.length; i++) {
			Canvas2.setColor(8321219);
			String s;
			int rgb;
			// An image takes a line of its own: a line in progress is ended first, and the next
			// segment starts at left below the image. A numeric id not yet loaded shows one fixed
			// text line instead, and a non-numeric id another.
			if (segments[i].startsWith("p")) {
				int[] clip = Canvas2.getClip();
				Canvas2.setClip(left, top, right,
						bottom);
				if (curX != left) {
					curY += Canvas2.getFontHeight()
							+ 3;
					curX = left;
				}

				String path;
				if (DeviceInfo.isNumber(
						path = segments[i]
								.substring(1))) {
					int image;
					if (Background.isImageLoaded(
							image = DeviceInfo
									.parseInt(path))) {
						Background.drawImage(image,
								curX, curY, 0);
						curY += Background.getImageHeight(
								image, 0) + 3;
					} else {
						Canvas2.drawString(
								"[图片加载中..]",
								curX, curY, 0);
						curY += Canvas2.getFontHeight()
								+ 3;
					}

					curX = left;
				} else {
					Canvas2.drawString("[图片错误]", curX,
							curY, 0);
					curY += Canvas2.getFontHeight() + 3;
					curX = left;
				}

				Canvas2.setClip(clip[0], clip[1],
						clip[2], clip[3]);
			} else {
				s = segments[i];
				// A segment of the form cRRGGBBtext draws text in that colour; the colour lasts
				// for this segment only.
				if (segments[i].startsWith("c")) {
					String hex = segments[i]
							.substring(1, 7);
					s = segments[i].substring(7);
					Canvas2.setColor(rgb = DeviceInfo
							.parseColor(hex));
				} else if (segments[i]
						.startsWith("n")) {
					// At the start of a line the paragraph is indented 20 pixels; in the middle of
					// a line it first moves down one line.
					if (curX == left) {
						curX += 20;
					} else {
						curY += Canvas2.getFontHeight();
						curX = left + 20;
					}

					curY += 3;
					s = segments[i].substring(1);
				}

				int[] box;
				// drawTextFlow returns the end position. When less than the width of one
				// full-width glyph is left before x + right, the next segment starts a new line at
				// left. Otherwise it continues on the same line, box[1] less one font height
				// giving that line's y.
				if ((box = Canvas2.drawTextFlow(s, curX,
						curY, left, top, right,
						bottom, 0))[0]
						+ Canvas2
								.stringWidth("王") > x + right) {
					curX = left;
					curY = box[1];
				} else {
					curX = box[0];
					curY = box[1]
							- Canvas2.getFontHeight();
				}
			}
		}

		return curY + Canvas2.getFontHeight() - y;
	}

	/**
	 * Draws a vertical gauge at x, y whose length along y is width. Image 1886 caps both ends
	 * (part 1 at the top, part 0 at the bottom) and 1888 is tiled between. 1889 is then filled to
	 * value / total of the length, and the marker 1890 goes at the end of the fill. Width 100 with
	 * total 10 and value 3 fills 30 pixels.
	 */
	public static void drawBar(int x, int y,
			int width, int total, int value) {
		int bw = Background
				.getImageHeight(1886, 0);
		int tileH = Background
				.getImageHeight(1888, 0);
		int tiles = 0;
		if (width > bw * 2) {
			tiles = (width - bw * 2) / tileH
					+ ((width - bw * 2) % tileH
							== 0 ? 0 : 1);
		}

		for (int i = 0; i < tiles; i++) {
			Background.drawImage(1888, x, y + bw
					+ i * tileH, 0);
		}

		Background.drawImage(1886, x, y, 1);
		Background.drawImage(1886, x, y + width - bw,
				0);
		int fillW = width * value / total;
		int[] clip = Canvas2.getClip();
		// The fill is clipped to start 2 pixels down and stop 4 pixels short of its length.
		Canvas2.setClip(x, y + 2,
				Background.getImageWidth(1886, 0),
				fillW - 4);
		int fillTiles = fillW / tileH
				+ (fillW % tileH == 0 ? 0 : 1);

		for (int i = 0; i < fillTiles; i++) {
			Background.drawImage(1889, x, y + 2 + i
					* tileH, 0);
		}

		Canvas2.setClip(clip[0], clip[1], clip[2],
				clip[3]);
		// The marker is centred across the gauge at the fill end, moved up by its own height once
		// the fill runs past one tile.
		Background.drawImage(1890,
				x + (Background
						.getImageWidth(1886, 0)
						- Background
								.getImageWidth(1890, 0))
								/ 2,
				y + fillW
						- (fillTiles > 1
								? Background
										.getImageHeight(1890,
												0)
								: 0),
				0);
	}

	/**
	 * Sets color and draws text; the fourth parameter is not read.
	 */
	public static void drawText(String text,
			int x, int y, int unused, int color) {
		Canvas2.setColor(color);
		Canvas2.drawString(text, x, y, 0);
	}

	/**
	 * Clears every UiLayout button and list, then registers each name by its prefix. popup names
	 * get width 50 + 2 * offset, passing 7 where the others pass 8; big gets 60 + 2 * offset and
	 * small 40 + 2 * offset. positions[i] fills the two image slots. A name with any other prefix
	 * is skipped.
	 */
	static void drawPopups(String[] names,
			short[][] positions, int offset) {
		UiLayout.clearButtons();
		UiLayout.clearAll();

		for (int i = 0; i < names.length; i++) {
			if (names[i].startsWith("popup")) {
				UiLayout.addButton(names[i],
						7, positions[i][0],
						positions[i][1], "",
						50 + offset * 2);
			} else if (names[i]
					.startsWith("big")) {
				UiLayout.addButton(names[i],
						8, positions[i][0],
						positions[i][1], "",
						60 + offset * 2);
			} else if (names[i]
					.startsWith("small")) {
				UiLayout.addButton(names[i],
						8, positions[i][0],
						positions[i][1], "",
						30 + offset * 2 + 10);
			}
		}

	}

	/**
	 * Formats seconds as HH:MM:SS with each field padded to two digits. Hours are not capped, so
	 * 3725 gives 01:02:05 and 360000 gives 100:00:00. Negative input gives 00:00:00.
	 */
	public static String formatDuration(
			long seconds) {
		if (seconds < 0L) return "00:00:00";
		int hours = (int) (seconds / 3600L);
		int minutes = (int) (seconds % 3600L)
				/ 60;
		int secs = (int) (seconds % 3600L)
				% 60;
		String hs = hours + "";
		if (hours <= 9)
			hs = "0" + hours;
		String ms = minutes + "";
		if (minutes <= 9)
			ms = "0" + minutes;
		String ss = secs + "";
		if (secs <= 9)
			ss = "0" + secs;
		return hs + ":" + ms + ":" + ss;
	}

	/**
	 * Builds a date and time from six DeviceInfo.getTimeField fields: the first three joined by
	 * "-" without padding, a space, then the last three joined by ":" and padded to two digits.
	 */
	public static String formatDateTime(
			long time) {
		String s = null;
		s = DeviceInfo.getTimeField(time,
				1)
				+ "-";
		s += DeviceInfo.getTimeField(time,
				2)
				+ "-";
		s += DeviceInfo.getTimeField(time, 5)
				+ " ";
		int hour;
		if ((hour = DeviceInfo.getTimeField(
				time, 11)) < 10) {
			s += "0" + hour + ":";
		} else {
			s += hour + ":";
		}

		int minute;
		if ((minute = DeviceInfo.getTimeField(
				time, 12)) < 10) {
			s += "0" + minute + ":";
		} else {
			s += minute + ":";
		}

		int second;
		if ((second = DeviceInfo.getTimeField(
				time, 13)) < 10) {
			s += "0" + second;
		} else {
			s += second + "";
		}

		return s;
	}

	/**
	 * Draws seconds as hours, separator, minutes, separator, seconds in digit strip index. Hours
	 * are unpadded, minutes and seconds take two cells each, and each separator, cell 16, sits one
	 * pixel higher. Each part starts where the previous part's returned width ends, so 3725 draws
	 * 1, 02, 05.
	 */
	public static void drawTimeLine(long seconds,
			int index, int x, int y) {
		int hours = (int) (seconds / 3600L);
		int minutes = (int) (seconds % 3600L)
				/ 60;
		int seconds1 = (int) (seconds % 3600L)
				% 60;
		int hoursEnd = x
				+ drawNumber(index, hours, -1, x, y, true);
		int colonEnd = hoursEnd
				+ drawDigit(16, index, hoursEnd, y - 1);
		int minutesEnd = colonEnd
				+ drawNumber(index, minutes, 2, colonEnd,
						y, true);
		drawNumber(index, seconds1, 2,
				minutesEnd + drawDigit(16, index,
						minutesEnd, y - 1),
				y, true);

	}

	/**
	 * When the rectangle touches clip, touching edges included, sets the canvas clip to their
	 * intersection and returns true. Otherwise it returns false and leaves the canvas clip as it
	 * was, which may be a band set by an earlier call. Clip (0, 0, 100, 100) with the rectangle
	 * (90, 10, 20, 5) gives (90, 10, 10, 5). Callers restore their saved clip afterwards.
	 */
	private static boolean clipIntersect(int x,
			int y, int w, int h, int[] clip) {
		if (x <= clip[0] + clip[2]
				&& x + w >= clip[0]
				&& y <= clip[1] + clip[3]
				&& y + h >= clip[1]) {
			int nx = clip[0] > x ? clip[0] : x;
			int ny = clip[1] > y ? clip[1] : y;
			Canvas2.setClip(nx, ny,
					(clip[0] + clip[2] < x + w
							? clip[0] + clip[2]
							: x + w)
							- nx,
					(clip[1] + clip[3] < y + h
							? clip[1] + clip[3]
							: y + h)
							- ny);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rows for drawRail and drawProgressBar, picked by level: entry 0 is the end cap, 1 the rail
	 * tile, 2 and 3 the fill pieces. drawScrollBar uses row 0's images by id.
	 */
	private static final short[][] barImages = new short[][] {

	new short[] { 1854, 1853, 1855, 1856 },

	new short[] { 1998, 1999, 2000, 2001 },

	new short[] { 1895, 1894, 1891, 1892 },

	new short[] { 482, 483, 484, 485 }, };

	/**
	 * Position of the moving piece and the time of its last step, shared by every scroll bar
	 * drawn.
	 */
	private static int scrollX;
	private static long lastScrollTime;

	/**
	 * Draws the rail of row 0 and a piece that moves 8 pixels per step of at least 60 ms. It goes
	 * back to half the cap width once its right end reaches width less half a cap. With width 100,
	 * a cap of 10 and a tile of 16 it wraps on the step that takes scrollX to 79 or more.
	 */
	private static void drawScrollBar(int x,
			int y, int width) {
		int leftW = Background.getImageWidth(1854, 0);
		int midW = Background.getImageWidth(1853, 0);
		drawRail(x, y, width, 0);
		if (DeviceInfo
				.currentTimeMillis() - lastScrollTime >= 60L) {
			lastScrollTime = DeviceInfo.currentTimeMillis();
			if ((scrollX += 8) + midW >= width
					- leftW / 2) {
				scrollX = leftW / 2;
			}
		}

		Background.drawImage(1856, x + scrollX, y, 0);
	}

	/**
	 * Tiles the rail image across the width, rounded up, then draws the caps over both ends, the
	 * right one with part 2, so the caps lie over the ends of the tiles.
	 */
	private static void drawRail(int x, int y,
			int width, int level) {
		int leftW = Background
				.getImageWidth(barImages[level][0], 0);
		int midW = Background
				.getImageWidth(barImages[level][1], 0);
		int tiles = (width - (leftW << 1)) / midW
				+ ((width - (leftW << 1)) % midW
						== 0 ? 0 : 1);

		for (int i = 0; i < tiles; i++) {
			Background.drawImage(barImages[level][1],
					x + leftW + i * midW, y, 0);
		}

		Background.drawImage(barImages[level][0], x,
				y, 0);
		Background.drawImage(barImages[level][0],
				x + width - leftW, y, 2);
	}

	// ---- The modal dialog under the names the screens call it by ----

	/** A message with one confirm button. It is active until answered. */
	public static void showMessage(String text) {
		showConfirm(text);
	}

	public static void showTip(String text) {
		showConfirm(text);
	}

	public static void showToast(String text) {
		showConfirm(text);
	}

	public static void show(String text) {
		showConfirm(text);
	}

	/**
	 * A dialog with the buttons of showDialog: type 0 confirm and return, 1 confirm only, 2 cancel
	 * only. It is not made active: the screen that shows it polls it (checkTimeout, pollDialog,
	 * getDialogChoice give the index of the chosen button) and draws it in a state of its own, so
	 * its own "while a tip is active" branch does not take the answer first.
	 */
	public static void showConfirm(String text, int type) {
		showDialog(text, type);
		needsRedraw = true;
	}

	/** As showConfirm(text, type), but active: taken and drawn as a tip over the screen. */
	public static void show(String text, int type) {
		showConfirm(text, type);
		active = true;
	}

	/** The buttons of showDialog without making the dialog active. */
	public static void setDialogText(String text, int type) {
		showDialog(text, type);
	}

	/** A menu of commands over the screen, active until a command is chosen. */
	public static void show(String text, String[] keys, short[] images,
			String[] captions, int mode) {
		showMenu(text, keys, images, captions, mode);
		active = true;
		needsRedraw = true;
	}

	/**
	 * The waiting dialog: no buttons, the tip line scrolling, and the timeout message after 30
	 * seconds. The answer to the request closes it (setWaiting(false)).
	 */
	public static void showWaiting(String text) {
		// showNotice builds no buttons, so polling answers -1 until the 30000 ms run out and
		// checkTimeout replaces the dialog with its fixed message.
		showNotice(text);
	}

	/**
	 * Without a text: the loading glass (drawGlass) for this frame only. The screens call it every
	 * frame while their request is outstanding, and the answer clears their flag.
	 */
	public static void showWaiting() {
		// Only sets the flag that drawGlass reads; nothing here clears it except disableGlass.
		enableGlass();
	}

	public static void showLoading(String text) {
		showNotice(text);
	}

	/** As showWaiting(): the loading glass for this frame. */
	public static void showLoading() {
		enableGlass();
	}

	public static void setWaiting(boolean value) {
		// Only sets active; the dimming flag, the button list and the timeout stay as they are.
		setActive(value);
	}

	public static void setLoading(boolean value) {
		setActive(value);
	}

	public static void closeWaiting() {
		setActive(false);
	}

	public static void setDialogShowing(boolean value) {
		setActive(value);
	}

	public static void setDialogMode(boolean value) {
		setActive(value);
	}

	public static void setModal(boolean value) {
		setActive(value);
	}

	public static void setVisible(boolean value) {
		setActive(value);
	}

	public static void setPopupEnabled(boolean value) {
		setActive(value);
	}

	public static boolean isDialogShown() {
		return active;
	}

	public static boolean isVisible() {
		return active;
	}

	/**
	 * false lets a timed-out waiting dialog close by itself instead of staying up with the timeout
	 * message (checkTimeout restores true afterwards).
	 */
	public static void setCancelable(boolean value) {
		persistent = value;
	}

	/** The index of the answered button (0 the first), or -1 while the dialog is unanswered. */
	public static int pollDialog() {
		// Each of these runs checkTimeout, so polling through any of them closes the dialog when
		// an answer comes.
		return checkTimeout();
	}

	public static int getDialogResult() {
		return checkTimeout();
	}

	public static int dialogResult() {
		return checkTimeout();
	}

	public static int confirmResult() {
		return checkTimeout();
	}

	public static int getConfirmResult() {
		return checkTimeout();
	}

	public static int updatePopup() {
		return checkTimeout();
	}

	public static int updateDialog() {
		return checkTimeout();
	}

	public static int update() {
		return checkTimeout();
	}

	public static int getSelectedIndex() {
		return checkTimeout();
	}

	public static int getDialogChoice() {
		return checkTimeout();
	}

	/** The command key of button index of the dialog shown last. */
	public static String getOptionKey(int index) {
		return getCmdText(index);
	}

	public static void drawDialog() {
		// Draws the dialog whether or not it is active; drawOverlay is the form that checks.
		draw();
	}

	public static void drawPopup() {
		draw();
	}

	public static void paintPopup() {
		draw();
	}

	public static void drawConfirm() {
		draw();
	}

	public static void drawLoading() {
		draw();
	}

	// ---- The 100 ms action latch (markActive / getActiveState) under other names ----

	public static void releasePointer() {
		// Each of these only stamps lastActionTime, arming the 100 ms latch; none of them touches
		// the dialog, the buttons or the focus.
		markActive();
	}

	public static void releaseFocus() {
		markActive();
	}

	public static void acknowledgeInput() {
		markActive();
	}

	public static void requestRepaint() {
		markActive();
	}

	public static void onButtonPressed() {
		markActive();
	}

	public static void refresh() {
		markActive();
	}

	public static void skip() {
		markActive();
	}

	public static void clearButtons() {
		markActive();
	}

	public static void clearFocus() {
		markActive();
	}

	public static int getTouchState() {
		// Reading 2 through any of these resets the latch, so when two are read in the same frame
		// after expiry only the first gets 2.
		return getActiveState();
	}

	public static int getInputState() {
		return getActiveState();
	}

	public static int getState() {
		return getActiveState();
	}

	public static int getDialogState() {
		return getActiveState();
	}

	public static int pollAction() {
		return getActiveState();
	}

	public static int pollCommand() {
		return getActiveState();
	}

	public static int getCommand() {
		return getActiveState();
	}

	public static int pollSoftKey() {
		return getActiveState();
	}

	public static int getSoftKey() {
		return getActiveState();
	}

	public static int pollButtons() {
		return getActiveState();
	}

	public static int pollInput() {
		return getActiveState();
	}

	/** The loading glass, drawn by drawGlass on frames where a screen enabled it. */
	public static void showBusyIndicator() {
		// Sets the glass flag only, as showWaiting() does.
		enableGlass();
	}

	public static void animateLoading() {
		enableGlass();
	}

	// ---- Layout figures: heights of the frame rows, digits and text ----

	public static int getRowHeight(int index) {
		// Each of these gives the height of entry 0 of frame row index, or 0 past the table.
		return getFrameWidth(index);
	}

	public static int getBarHeight(int index) {
		return getFrameWidth(index);
	}

	public static int getStyleHeight(int index) {
		return getFrameWidth(index);
	}

	public static int getButtonHeight(int index) {
		return getFrameWidth(index);
	}

	public static int getFrameHeight(int index) {
		return getFrameWidth(index);
	}

	public static int getElementHeight(int index) {
		return getFrameWidth(index);
	}

	public static int buttonHeight(int index) {
		return getFrameWidth(index);
	}

	public static int elementHeight(int index) {
		return getFrameWidth(index);
	}

	public static int frameHeight(int index) {
		return getFrameWidth(index);
	}

	public static int barHeight(int index) {
		return getFrameWidth(index);
	}

	public static int scale(int index) {
		return getFrameWidth(index);
	}

	public static int scaled(int index) {
		return getFrameWidth(index);
	}

	/** A tab of frame row kind is drawn this much above the strip's base line. */
	public static int getLabelOffset(int kind) {
		return getFrameWidth(kind);
	}

	/** Height of one text row. */
	public static int getRowHeight() {
		// One text line, without the 2-pixel gap that measureWrappedText adds between lines.
		return Canvas2.getFontHeight();
	}

	public static int digitWidth(int index) {
		return getDigitWidth(index);
	}

	public static int numberHeight(int index) {
		return getDigitHeight(index);
	}

	public static int getNumberHeight(int index) {
		return getDigitHeight(index);
	}

	public static int numberWidth(int index, int value) {
		return measureNumber(index, value);
	}

	public static int getNumberWidth(int index, int value) {
		return measureNumber(index, value);
	}

	public static int textHeight(String text, int maxWidth) {
		return measureWrappedText(text, maxWidth);
	}

	public static int measureTextHeight(String text, int maxWidth) {
		return measureWrappedText(text, maxWidth);
	}

	public static int getTextHeight(String text, int maxWidth) {
		return measureWrappedText(text, maxWidth);
	}

	public static String formatTime(long seconds) {
		return formatDuration(seconds);
	}

	// ---- Frames, bars and buttons ----

	/** A nine-slice box of style index (drawFrameGrid). */
	public static void drawFrame(int index, int x, int y, int width, int height) {
		// Unlike the private drawFrame, which takes a boolean last and draws a one-row bar, this
		// overload fills a box of the given height.
		drawFrameGrid(index, x, y, width, height);
	}

	public static void drawBox(int index, int x, int y, int width, int height) {
		drawFrameGrid(index, x, y, width, height);
	}

	public static void drawPanel(int index, int x, int y, int width, int height) {
		drawFrameGrid(index, x, y, width, height);
	}

	public static void fillPanel(int index, int x, int y, int width, int height) {
		drawFrameGrid(index, x, y, width, height);
	}

	/**
	 * A bar of frame row index with an image centred on it; selected draws the highlighted
	 * variant. Returns the bar height.
	 */
	public static int drawButton(int x, int y, int index, int width, int image, boolean selected) {
		// selected is passed on as mirrored, so it swaps the cap and tile images.
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static int drawBar(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static int drawTitle(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static int drawTitleBar(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static int drawImageTab(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static int drawSlider(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	/** A bar of frame row index with a caption centred on it (red when selected). */
	public static int drawButton(int x, int y, int index, int width, String text, boolean selected) {
		// selected also picks the first of the two text colours.
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawBar(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawTextButton(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawLabelBar(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawLabelButton(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawBarText(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawBottomBar(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawTitleText(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawTitleBarText(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawTextTab(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	// ---- Digits and numbers from the digit strips ----

	public static int drawSymbol(int digit, int index, int x, int y) {
		return drawDigit(digit, index, x, y);
	}

	public static int drawCorner(int digit, int index, int x, int y) {
		return drawDigit(digit, index, x, y);
	}

	public static int drawValue(int index, int value, int minDigits, int x, int y, boolean draw) {
		return drawNumber(index, value, minDigits, x, y, draw);
	}

	/** A duration in seconds as H:MM:SS from strip index (drawTimeLine). */
	public static void drawNumber(long seconds, int index, int x, int y) {
		// A call with an int index first and a long value second resolves to the long drawNumber
		// at the end of the class, not to this method.
		drawTimeLine(seconds, index, x, y);
	}

	// ---- Text ----

	public static void drawText(String text, int x, int y, int anchor) {
		// Draws in the colour already set, passing anchor straight to Canvas2.drawString.
		Canvas2.drawString(text, x, y, anchor);
	}

	/** Text in color with a one-pixel outline in the second colour (drawOutlinedText). */
	public static void drawText(String text, int x, int y, int color, int outline, int unused) {
		drawOutlinedText(text, x, y, color, outline, unused);
	}

	public static void drawLabel(String text, int x, int y, int color, int outline, int unused) {
		drawOutlinedText(text, x, y, color, outline, unused);
	}

	public static void drawMessage(String text, int x, int y, int color, int outline, int unused) {
		drawOutlinedText(text, x, y, color, outline, unused);
	}

	public static void drawHint(String text, int x, int y, int color, int outline, int unused) {
		drawOutlinedText(text, x, y, color, outline, unused);
	}

	public static void drawTextLine(String text, int x, int y, int color, int outline, int unused) {
		drawOutlinedText(text, x, y, color, outline, unused);
	}

	public static void drawColoredText(String text, int x, int y, int color, int outline, int unused) {
		drawOutlinedText(text, x, y, color, outline, unused);
	}

	public static void drawTitle(String text, int x, int y, int color, int outline, int unused) {
		drawOutlinedText(text, x, y, color, outline, unused);
	}

	public static void drawLabel(String text, int x, int y, int unused, int color) {
		drawText(text, x, y, unused, color);
	}

	public static void drawColoredString(String text, int x, int y, int unused, int color) {
		drawText(text, x, y, unused, color);
	}

	/**
	 * Wrapped text at x, y inside the clip box, in the current colour. Returns the y after the last
	 * line (Canvas2.drawTextInBox).
	 */
	public static int drawText(String text, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		return Canvas2.drawTextInBox(text, x, y, clipX, clipY, clipW, clipH);
	}

	public static int drawWrappedText(String text, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		return Canvas2.drawTextInBox(text, x, y, clipX, clipY, clipW, clipH);
	}

	public static int drawScrollText(String text, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		return Canvas2.drawTextInBox(text, x, y, clipX, clipY, clipW, clipH);
	}

	/** Wrapped text in color with an outline in the last colour (drawShadowText). */
	public static int drawText(String text, int x, int y, int clipX, int clipY, int clipW, int clipH,
			int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	public static int drawWrappedText(String text, int x, int y, int clipX, int clipY, int clipW,
			int clipH, int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	public static int drawTextArea(String text, int x, int y, int clipX, int clipY, int clipW,
			int clipH, int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	public static int drawTextBlock(String text, int x, int y, int clipX, int clipY, int clipW,
			int clipH, int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	public static int drawTextBox(String text, int x, int y, int clipX, int clipY, int clipW,
			int clipH, int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	public static int drawClippedText(String text, int x, int y, int clipX, int clipY, int clipW,
			int clipH, int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	/**
	 * Flowing text from x, y inside the box; returns the end position {x, y}
	 * (Canvas2.drawTextFlow).
	 */
	public static int[] drawRichText(String text, int x, int y, int left, int top, int right,
			int bottom, int anchor) {
		return Canvas2.drawTextFlow(text, x, y, left, top, right, bottom, anchor);
	}

	/** Splits rich text into the segments that drawScrollText then draws (parseRichText). */
	public static void setText(String text) {
		// drawScrollText(x, y, left, top, right, bottom) draws the segments from this call until
		// the next one replaces them.
		parseRichText(text);
	}

	public static int drawScrollText(int x, int y, int left, int top, int right, int bottom) {
		return drawRichText(x, y, left, top, right, bottom);
	}

	/** The image, or a placeholder of side while it is not loaded (pickImage). */
	public static short getIconId(int image, int side) {
		return pickImage(image, side);
	}

	public static short getIconImage(int image, int side) {
		return pickImage(image, side);
	}

	public static short imageFor(int image, int side) {
		return pickImage(image, side);
	}

	public static short resolveIcon(int image, int side) {
		return pickImage(image, side);
	}

	public static short resolveImage(int image, int side) {
		return pickImage(image, side);
	}

	public static short iconFor(int image, int side) {
		return pickImage(image, side);
	}

	public static short levelIcon(int image, int side) {
		return pickImage(image, side);
	}

	/** Scratch text a screen keeps between a check and the message that reports it. */
	public static String lastMessage;

	// ---- Marquee: a line of text that scrolls sideways when it does not fit ----

	private static java.util.Hashtable marquees = new java.util.Hashtable();

	/**
	 * Draws text at x, y within width. With scroll set the text moves 2 pixels every 30 ms and
	 * starts over once it has passed; each key keeps its own position. Without scroll the text is
	 * cut with "..." (drawClippedText).
	 */
	public static void draw(String key, String text, int x, int y,
			int width, boolean scroll, int color) {
		if (!scroll) {
			drawClippedText(text, x, y, width, color);
			return;
		}
		// pos[0] is the scroll offset and pos[1] the time of the last step; a new key waits 1000
		// ms before its first step because its time starts in the future.
		long[] pos = (long[]) marquees.get(key);
		if (pos == null) {
			pos = new long[] { 0L, DeviceInfo.currentTimeMillis() + 1000L };
			// Entries stay in the table until reset; nothing removes a single key.
			marquees.put(key, pos);
		}
		long now = DeviceInfo.currentTimeMillis();
		if (now - pos[1] >= 30L) {
			pos[1] = now;
			// Once the offset passes the text width it jumps to -width, so the text comes back in
			// from the right edge of the box: with width 80 it is next drawn at x + 80.
			if ((pos[0] += 2) >= Canvas2.stringWidth(text)) {
				pos[0] = -width;
			}
		}
		int[] clip = Canvas2.getClip();
		// Drawn only when the line touches the clip, and cut to the line's box; the clip is put
		// back either way.
		if (clipIntersect(x, y, width, Canvas2.getFontHeight() + 2, clip)) {
			Canvas2.setColor(color);
			Canvas2.drawString(text, x - (int) pos[0], y, 0);
		}
		Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	/** Every marquee starts again from its first character. */
	public static void reset() {
		marquees.clear();
	}

	// ---- Soft keys ----

	/** {left x, y, width, height, right x} of the two soft-key labels drawn last. */
	private static int[] keyRects = new int[5];

	/**
	 * Draws the soft-key labels in the bottom corners: leftImage at the left, rightImage at the
	 * right, -1 for none. framed puts each on a button bar. getKeyRects gives their rectangles.
	 */
	public static void setKeys(int leftImage, int rightImage, boolean framed) {
		// Both labels share one width, the wider image plus 10; a negative id is left out of the
		// width and not drawn.
		int w = 0;
		if (leftImage >= 0) {
			w = Background.getImageWidth(leftImage, 0);
		}
		if (rightImage >= 0 && Background.getImageWidth(rightImage, 0) > w) {
			w = Background.getImageWidth(rightImage, 0);
		}
		w += 10;
		// Height of frame row 8, placed 2 pixels above the bottom; the right label ends 2 pixels
		// from the right edge.
		int h = getFrameWidth(8);
		int keyY = DeviceInfo.getScreenHeight() - h - 2;
		int rightX = DeviceInfo.getScreenWidth() - w - 2;
		// A new array on each call, so an array that getKeyRects returned earlier keeps the old
		// figures. The right label shares y, width and height with the left.
		keyRects = new int[] { 2, keyY, w, h, rightX };
		int[] images = { leftImage, rightImage };
		int[] xs = { 2, rightX };
		for (int i = 0; i < 2; i++) {
			if (images[i] < 0) {
				continue;
			}
			if (framed) {
				drawFrameWithIcon(xs[i], keyY, 8, w, images[i], false);
			} else {
				Background.drawImage(images[i], xs[i] + (w - Background.getImageWidth(images[i], 0)) / 2,
						keyY + (h - Background.getImageHeight(images[i], 0)) / 2, 0);
			}
		}
	}

	public static int[] getKeyRects() {
		// Returns the array itself, not a copy: the one setKeys stored last.
		return keyRects;
	}

	/** The modal dialog, drawn only while it is active. */
	public static void drawOverlay() {
		// Draws only while active, unlike drawDialog and its aliases.
		if (active) {
			draw();
		}
	}

	public static void setDialogShown(boolean value) {
		setActive(value);
	}

	public static void setWaitTimeout(int ms) {
		setTimeout(ms);
	}

	/** The raw poll of the dialog buttons (pollChoice). */
	public static int pollProgress() {
		// Unlike pollDialog, this gives pollChoice's raw codes (200, 100, an index, or an index
		// less 100) and neither closes the dialog nor replaces it on timeout.
		return pollChoice();
	}

	public static int navigateGrid(int selected, short[][][] groups,
			short[][][] bounds, int extra1, int mode, int extra2) {
		return navigateSelection(selected, groups, bounds, extra1, mode, extra2);
	}

	public static int dip(int index) {
		return getFrameWidth(index);
	}

	public static short iconId(int image, int side) {
		return pickImage(image, side);
	}

	public static int drawIconBar(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static int drawTab(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static int drawTextBar(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	/** A text entry box with a blinking cursor while focused (drawBlinkingText). */
	public static void drawTextField(int x, int y, int width, int height, String text, boolean focused) {
		// focused becomes blink, so the cursor shows only while focused.
		drawBlinkingText(x, y, width, height, text, focused);
	}

	public static void drawInputBox(int x, int y, int width, int height, String text, boolean focused) {
		drawBlinkingText(x, y, width, height, text, focused);
	}

	public static void drawInputField(int x, int y, int width, int height, String text, boolean focused) {
		drawBlinkingText(x, y, width, height, text, focused);
	}

	/** Closes the modal dialog unanswered. */
	public static void dismiss() {
		// The button list stays registered in UiLayout until the next showMenu removes it.
		active = false;
		needsRedraw = false;
	}

	public static int countLines(String text, int maxWidth) {
		return measureWrappedText(text, maxWidth);
	}

	public static void drawString(String text, int x, int y, int unused, int color) {
		drawText(text, x, y, unused, color);
	}

	public static void drawTime(long seconds, int index, int x, int y) {
		drawTimeLine(seconds, index, x, y);
	}

	public static int drawDivider(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static void drawScrollingText(String key, String text, int x, int y,
			int width, boolean scroll, int color) {
		draw(key, text, x, y, width, scroll, color);
	}

	public static int drawScrollingText(String text, int x, int y, int clipX, int clipY,
			int clipW, int clipH, int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	public static int drawScrollText(String text, int x, int y, int clipX, int clipY, int clipW,
			int clipH, int color, int outline) {
		return drawShadowText(text, x, y, clipX, clipY, clipW, clipH, color, outline);
	}

	/** Wrapped text cut to the clip box, in the current colour (Canvas2.drawTextInBox). */
	public static int drawClippedText(String text, int x, int y, int clipX, int clipY, int clipW, int clipH) {
		return Canvas2.drawTextInBox(text, x, y, clipX, clipY, clipW, clipH);
	}

	public static int drawTextBox(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static void drawColoredText(String text, int x, int y, int unused, int color) {
		drawText(text, x, y, unused, color);
	}

	public static int digitHeight(int index) {
		return getDigitHeight(index);
	}

	public static int drawLabelBox(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	/** The waiting dialog (showNotice). */
	public static void showProgress(String text) {
		showNotice(text);
	}

	/** An active message with the buttons of showDialog type (showConfirm). */
	public static void showMessageWithMode(String text, int type) {
		// showConfirm(text, type) sets the dimming flag and leaves active unchanged; show(text,
		// type) is the form that sets it.
		showConfirm(text, type);
	}

	public static short getImageId(int image, int side) {
		return pickImage(image, side);
	}

	public static short mapIcon(int image, int side) {
		return pickImage(image, side);
	}

	/** The height the text takes wrapped to maxWidth (measureWrappedText). */
	public static int drawGlass(String text, int maxWidth) {
		return measureWrappedText(text, maxWidth);
	}

	public static int drawHint(int x, int y, int index, int width, String text, boolean selected) {
		return drawFrameWithText(x, y, index, width, text, selected);
	}

	public static int drawFrameWithText(int x, int y, int index, int width, int image, boolean selected) {
		return drawFrameWithIcon(x, y, index, width, image, selected);
	}

	public static short troopTypeIcon(int image, int side) {
		return pickImage(image, side);
	}

	/** drawNumber for a long value, such as a resource total. */
	public static int drawNumber(int index, long value, int minDigits, int x,
			int y, boolean draw) {
		// Like the int form but for long values: the sign is dropped by negation, and each cell is
		// the character's code less '0'.
		String digits = "" + (value < 0L ? -value : value);
		int length = digits.length();
		if (minDigits == -1) {
			minDigits = length;
		}
		int dw = getDigitWidth(index);
		for (int pad = minDigits - length; pad > 0; --pad) {
			if (draw) {
				drawDigit(0, index, x, y);
			}
			x += dw;
		}
		for (int i = 0; i < length; i++) {
			if (draw) {
				drawDigit(digits.charAt(i) - '0', index, x, y);
			}
			x += dw;
		}
		// As in the int form, the result is minDigits cells.
		return minDigits * dw;
	}
}
