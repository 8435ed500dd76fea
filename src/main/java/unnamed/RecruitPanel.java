/*
 * Draws and drives a recruitment panel for one building. Its screens are the building header with
 * active and waiting recruit queues, a scrollable list of the troop types the building offers, and
 * a detail view of one troop with action buttons, plus a numeric amount prompt. initLayout sizes
 * the panel from the building image and fills the "militay" select list that drawUnitSelection
 * renders. showRecruitDetail resizes the same static layout fields and builds the "kingIntro"
 * buttons and "soldierdetail1" scroll area that pollRecruitChoice and drawUnitDetail read. All
 * fields are static and keyed by building and current_select, so whichever of initLayout or
 * showRecruitDetail ran last decides the layout.
 */
package unnamed;

/**
 * 兵营招募面板：等待招募队列、兵种选择列表、兵种详情与数量输入。
 */
public final class RecruitPanel
{

    public static int current_panel_state;

	//面板基本尺寸
	private static int fontHeight = Canvas2.fontHeight();
	private static int screenWidth = DeviceInfo.getWidth();
	private static int screenHeight = DeviceInfo.getHeight();
	private static int lineSpace = Canvas2.fontHeight();
	/**
	 * Scales with screen width at 5 px per 240 px, using integer division: 240 gives 5 and 480
	 * gives 10.
	 */
	private static int space1 = (screenWidth*5)/240;
	/**
	 * The three sizes below stay zero until initLayout or showRecruitDetail runs, and each of
	 * those methods overwrites them with its own layout.
	 */
	static int all_panel_width = 0;
	static int detail_panel_width = 0;
	static int sliderHeight = 0;
	private static int buttonHeight = TipPanel.getButtonHeight(8);
	// 按钮宽
	private static int buttonWidth = 2*space1+40;
	private static int wideButtonWidth = 2*space1+60;
	static boolean loaded = false;
    private static int building;
    private static long time;
    static short[] queue;
    static short all_panel_bg[];
    static short detail_panel_bg[];
    static int subState;
    static final int KEY_CODE = Background.imageHeight(1876, 0);
   	static int current_select = 0;
    private static int build_level;
    // 等待招募队列，值为 1 的项才显示
    private static byte[] queueFlags;
    /**
     * A negative value means no active queue entry; drawRecruitQueue then skips the progress and
     * time lines.
     */
    private static int activeQueueIndex;
    /**
     * In the queue screen, 0 gives focus to the list, which draws the row highlight, and 1 gives
     * focus to the "recruiting" buttons.
     */
    private static int queueFocus;
    /**
     * Holds the int passed to showMessage, truncated to a byte.
     */
    private static byte cancelMode;
    /**
     * Selects the highlight in the unit-selection screen: 0 for the first button, 1 for the
     * second, 2 for the selected list row and 3 for the return button; initLayout resets it to 0.
     */
    private static byte blendMode;
	// 充当缓存器，保存当前需要显示的 兵种 Index
	private static byte showTroopArr[];
    /**
     * In the detail view, 1 gives focus to the button row and 0 gives it to the scrolling content;
     * pollRecruitChoice switches between them.
     */
    private static byte item_type;
    /**
     * The troop index shown by drawUnitDetail and checked by pollRecruitChoice; showRecruitDetail
     * sets it.
     */
    private static byte selectedTroop;
    /**
     * Upper bound passed to NationPanel.initAdjust for the current amount prompt; the lower bound
     * is always 1.
     */
    private static int inputMax;
    /**
     * Action type of the last prompt opened by showAmountInput.
     */
    private static byte choose;
    private static int inputTroop;
    private static boolean awaitingReply;
    /**
     * These rectangles are {x, y, width, height} as shorts, built by initLayout and read when
     * drawing unit selection.
     */
    private static short[] returnButtonRect;
    private static short[] firstButtonRect;
    private static short[] secondButtonRect;
    static short scrollValue;
    /**
     * Index passed to Fief.getWoundedCount when the type 3 prompt computes its maximum.
     */
    private static int woundIndex;
	static long[]                   resourceCosts;
    static long[]                 timeCosts;
    static int buy = 0;
	static boolean updateInfo = false;

	public static int currentCount;
	public static long[] cityTimers;
	public static String[] cityLabels;

    /**
     * Renders the building header, the active queue entry with progress and remaining time, and
     * the clipped, scrolling list of waiting entries.
     */
    private static void drawRecruitQueue() {
        // The title image is picked by build_level - 4, so build_level must lie in 4..8 or the
        // index throws; 5, for example, picks the second entry.
        short[] frames = new short[]{2781, 2778, 2780, 2779, 2779};
        int image_id = frames[build_level - 4];
        drawPanelFrame(image_id);
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 5;
        // Splits the header height, less two text lines, into thirds so the two status lines sit
        // at k and 2k + lineSpace and are evenly spaced.
        int k = (detail_panel_width - lineSpace * 2) / 3;
        int padding = Background.imageHeight(2500, 0);
        int clockWidth = Background.imageWidth(1989, 0);
        int clockHeight = Background.imageHeight(1989, 0);
        TipPanel.drawFrameGrid(5, x - 5, y, all_panel_width, detail_panel_width);
		Background.drawImage(TipPanel.pickImage(CityData.getBuildingImage(build_level, Fief.getBuildingLevel(building, current_select)), 0), x, y + 2, 0);

        TipPanel.drawText(CityData.getBuildingName(build_level), x + Background.imageWidth(1981, 0) + space1, y, 0, 16383799);
        TipPanel.drawText(new StringBuffer().append(Fief.getBuildingLevel(building, current_select)).append("\u7ea7").toString(), x + Background.imageWidth(1981, 0) + 2 * space1 + Canvas2.stringWidth(CityData.getBuildingName(build_level)), y, 0, 16383799);
        TipPanel.drawText("\u63cf\u8ff0\uff1a\u9020\u5175\u5de5\u5382", x + Background.imageWidth(1981, 0) + space1, y + 27, 0, 8321219);
        y += detail_panel_width;
        Background.drawImage(2500, x, y, 0);
        y += padding;
        TipPanel.drawFrameGrid(5, x - 5, y, all_panel_width, detail_panel_width);
        if (activeQueueIndex >= 0) {
            short troop = Fief.getQueueTroops(building, current_select)[activeQueueIndex];
            int pending = Fief.getQueuePending(building, current_select)[activeQueueIndex];
            int total = Fief.getQueueTotals(building, current_select)[activeQueueIndex];
            // Shows completed out of total as total minus pending: a total of 10 with 4 pending
            // reads "6/10".
            TipPanel.drawText(new StringBuffer().append(TroopTypes.getName(troop)).append(":").append(total - pending).append("/").append(total).toString(), x, y + k, 0, 6280918);
            byte by = Fief.getQueueStates(building, current_select)[activeQueueIndex];
            // State 3 replaces the countdown with a fixed message; otherwise the queue time, held
            // in milliseconds, is divided by 1000 and formatted as seconds.
            String s = by == 3 ? "\u4eba\u53e3\u8fbe\u5230\u4e0a\u9650\uff0c\u65e0\u6cd5\u7ee7\u7eed\u62db\u52df" : new StringBuffer().append("\u5269\u4f59\u65f6\u95f4:").append(TipPanel.formatDuration((long) (Fief.getQueueTimes(building, current_select)[activeQueueIndex] / 1000))).toString();
            TipPanel.drawText(s, x, y + k * 2 + lineSpace, 0, 6280918);
        }
        y += detail_panel_width;
        TipPanel.drawText("\u3010\u7b49\u5f85\u62db\u52df\u961f\u5217\u3011", x, y, 0, 16383799);
        int waiting = 0;
        if (queueFlags != null) {
            // The waiting count is the flag array's length minus one, clamped to zero when the
            // array is empty.
            waiting = queueFlags.length - 1;
            if (waiting < 0) {
                waiting = 0;
            }
        }
        int j = Canvas2.stringWidth("\u3010\u7b49\u5f85\u62db\u52df\u961f\u5217\u3011");
        // drawNumber returns the width it drew, which advances j so that the separator digit and
        // then the capacity (minus one) follow directly after.
        int i = TipPanel.drawNumber(1, waiting, -1, x + j, y + 3, true);
        j += i;
        j += TipPanel.drawDigit(11, 1, x + j, y + 3);
        TipPanel.drawNumber(1, CityData.getQueueCapacity(build_level, Fief.getBuildingLevel(building, current_select)) - 1, -1, x + j, y + 3, true);
        y += lineSpace;
        TipPanel.drawFrameGrid(5, x - 5, y, all_panel_width, sliderHeight);
        if (queueFlags != null) {
            // Saves the current clip so it can be restored after the rows are clipped to the list
            // area.
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(x, y, all_panel_width, sliderHeight);
            SelectList.drawList("soldierque", x + all_panel_width - 5, y, sliderHeight);
            // Element 4 of the list metrics is the scroll offset subtracted from every row
            // position.
            short scroll = SelectList.getMetrics("soldierque")[4];
            // row 为列表中的序号，只统计需要显示的队列项
            int row = 0;
            for (int index = 0; index < queueFlags.length; ++index) {
            	if (queueFlags[index] != 1) continue;
            	int offset = SelectList.getItemOffset("soldierque", row);
				// Skips rows wholly below or above the viewport but still advances row so it stays
				// aligned with the list's indices; with sliderHeight 100 and scroll 40, offset 150
				// gives 110, which is skipped.
				if (offset - scroll >= sliderHeight || offset - scroll + 25 <= 0) {
					row++;
					continue;
				}
            	TipPanel.drawFrameWithText(x, y + 25 - scroll + offset, 10, all_panel_width - 10, "", false);
                // The selection frame is drawn only while the list, not the buttons, has focus.
                if (row == SelectList.getSelectedIndex("soldierque") && queueFocus == 0) {
                    TipPanel.drawFrameGrid(3, x, y - scroll + offset, all_panel_width - 10, 30);
                }
                short troop = Fief.getQueueTroops(building, current_select)[index];
                int count = Fief.getQueuePending(building, current_select)[index];
                TipPanel.drawText(new StringBuffer().append(TroopTypes.getName(troop)).append("  ").append(count).toString(), x + 8, y + 5 - scroll + offset, 0, 3328089);
                int seconds = Fief.getQueueTimes(building, current_select)[index] / 1000;
                String s = TipPanel.formatDuration((long) seconds);
                TipPanel.drawText(s, x + all_panel_width - Canvas2.stringWidth(s) - 15, y + 5 - scroll + offset, 0, 13421772);
                Background.drawImage(1989, x + all_panel_width - Canvas2.stringWidth(s) - clockWidth - 20, y + 5 - scroll + offset + (lineSpace - clockHeight) / 2, 0);
                row++;
            }
            // Restores the saved clip so later drawing is not confined to the list.
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        UiLayout.drawButtons("recruiting", queueFocus == 1, false);
    }

    private static void showMessage(String s, int i) {
		// Stores the mode after opening the dialog.
		TipPanel.showDialog(s, 0);
		cancelMode = (byte) i;
	}

	/**
	 * Computes panel sizes and button rectangles from the building image, and builds one "militay"
	 * list slot per troop type the building offers.
	 */
	private static void initLayout() {
        byte level = Fief.getBuildingType(building, current_select);
		short upImage = TipPanel.pickImage(CityData.getBuildingImage(level, Fief.getBuildingLevel(building, current_select)), 0);
		// If no image exists for the current building level (negative id), falls back to the level
		// 0 image so the header height is still defined.
		if (upImage < 0) {
			upImage = TipPanel.pickImage(CityData.getBuildingImage(level, 0), 0);
		}
		int offset = Background.imageHeight(upImage, 0);
    	all_panel_width = TipPanel.dialogWidth - 10;
    	// The header height is the image height plus 6 pixels.
    	detail_panel_width = offset + 6;
        // The list gets the remaining height: footerY 300, header 56, lineSpace 16 and
        // buttonHeight 24 give 300 - 56 - 20 - 16 - 24 = 184.
        sliderHeight = TipPanel.footerY - detail_panel_width - 20 - lineSpace - buttonHeight;
        // Buttons are right-aligned in the panel; the second sits one button height plus 5 px
        // below the first, and the return button sits 5 px above the dialog's bottom edge.
        int x = TipPanel.dialogX + all_panel_width - buttonWidth;
        int y = TipPanel.contentY + 10;
        int i = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        firstButtonRect = new short[] { (short) x, (short) y, (short) buttonWidth, (short) buttonHeight };
        secondButtonRect = new short[] { (short) x, (short) (y + buttonHeight + 5), (short) buttonWidth, (short) buttonHeight };
        returnButtonRect = new short[] { (short) x, (short) i, (short) buttonWidth, (short) buttonHeight };
		//加载开放的工种
		showTroopArr = TroopTypes.listTroops(Fief.getBuildingType(building,current_select));
		//加载军队列表
		String s = "militay";
		// Removing first means a repeat call builds a fresh list; slots are appended only when
		// addList returns 0, one slot of 55 per troop.
		SelectList.removeList(s);
		if(SelectList.addList(s,new short[]{
			(short)(TipPanel.dialogX + 5),
			(short)(TipPanel.contentY + 10 + lineSpace + detail_panel_width),
			(short)(TipPanel.dialogWidth - 15),
			(short)sliderHeight}) == 0){
			for(int ii = 0;ii<showTroopArr.length;ii++)
				SelectList.appendSlot(s,55);
		}
    	blendMode = 0;
    }

    /**
     * Renders the building header, the three side buttons and the clipped troop list, with stats
     * and recruit status on each row.
     */
    private static void drawUnitSelection() {
        short[] frames = new short[]{2781, 2778, 2780, 2779, 2779};
        int image_id = frames[build_level - 4];
        drawPanelFrame(image_id);
        int startX = TipPanel.dialogX + 5;
        int startY = TipPanel.contentY + 5;
        TipPanel.drawFrameGrid(5, startX, startY, all_panel_width, detail_panel_width);
        byte levelCompare = Fief.getBuildingLevel(building, current_select);
        byte level = Fief.getBuildingType(building, current_select);
		short image = TipPanel.pickImage(CityData.getBuildingImage(level, levelCompare), 0);
		Background.imageHeight(image, 0);
		int now = Background.imageWidth(image, 0);
		Background.drawImage(image, startX+5,startY+3, 0);
        TipPanel.drawOutlinedText(new StringBuffer().append(CityData.getBuildingName(build_level)).append("(").append(levelCompare).append("\u7ea7)").toString(), startX + now + 10, startY, 16383799, 0, 0);
        TipPanel.drawOutlinedText("\u9020\u5175\u5de5\u5382", startX + now + 10, startY + lineSpace, 6280918, 0, 0);
        startY += (detail_panel_width + 5);
        TipPanel.drawText("\u3010\u8bf7\u9009\u62e9\u62db\u52df\u5175\u79cd\u3011", startX, startY, 0, 16383799);
        TipPanel.drawFrameWithText(startX,startY+lineSpace-2, 10, all_panel_width, "", false);
		// The three buttons light for blendMode 0, 1 and 3; value 2 highlights the list row
		// instead.
		TipPanel.drawFrameWithIcon(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2573, blendMode == 0);
		TipPanel.drawFrameWithIcon(secondButtonRect[0], secondButtonRect[1], 8, secondButtonRect[2], 2552, blendMode == 1);
		TipPanel.drawFrameWithIcon(returnButtonRect[0], returnButtonRect[1], 8, returnButtonRect[2], 2547, blendMode == 3);
		String ss = "militay";
		short listX = SelectList.getMetrics(ss)[0];
		short listY = SelectList.getMetrics(ss)[1];
		short listW = SelectList.getMetrics(ss)[2];
		short listH = SelectList.getMetrics(ss)[3];
		// The list's scroll bar is drawn at the list's right edge.
		SelectList.drawList(ss, listX+listW, listY, listH);
		// Row height is metrics element 5 divided by the item count, less 3 px of gap: 4 rows
		// totalling 220 give 52.
		int thisItemHeight = (SelectList.getMetrics(ss)[5] / SelectList.getItemCount(ss)) - 3;
		short thisScroll = SelectList.getMetrics(ss)[4];
		int[] clip = Canvas2.getClip();
		Canvas2.setClip(listX, listY, listW, listH);
		for(int le = 0;le<SelectList.getItemCount(ss);le++){
			int thisGap = SelectList.getItemOffset(ss,le);
			// A row is drawn only if its bottom is below the viewport top and its top is not past
			// the viewport bottom.
			if(thisGap+thisItemHeight-thisScroll > 0 && thisGap-thisScroll<=listH){
				boolean selected = (SelectList.getSelectedIndex(ss)==le && blendMode==2);
				TipPanel.drawFrameGrid(5,listX,listY+thisGap-thisScroll,listW,thisItemHeight);
				if(selected)
					TipPanel.drawFrameGrid(3,listX-2,listY+thisGap-3-thisScroll,listW+4,thisItemHeight+6);
				int j = listY+thisGap-thisScroll;
				short img1 = TipPanel.pickImage(TroopTypes.getIcon(showTroopArr[le]), 0);
				int image_height = Background.imageHeight(img1,0);
				int image_left = Background.imageWidth(img1,0);
                int num = Fief.getTroopCount(building, showTroopArr[le]);    //已招数量
				int attack = TroopTypes.getAttack(showTroopArr[le]);
				int defense = TroopTypes.getDefense(showTroopArr[le]);
				int hp = TroopTypes.getHp(showTroopArr[le]);
				int attackSpeed = TroopTypes.getAttackSpeed(showTroopArr[le]);
				int moveSpeed = TroopTypes.getMoveSpeed(showTroopArr[le]);
				int population = TroopTypes.getPopulation(showTroopArr[le]);
				int t_l = TroopTypes.getRequiredLevel(showTroopArr[le]);
                String sss = TroopTypes.getName(showTroopArr[le]);
				Background.drawImage(img1, listX+5,j+(thisItemHeight-image_height)/2, 0);
				// A troop whose required level exceeds the building level shows its name plus the
				// required level; otherwise it shows the name with the count already recruited.
				if (t_l > Fief.getBuildingLevel(building, current_select)) {
					TipPanel.drawText(sss, listX + 10 + image_left, j, 0, 8421504);
					TipPanel.drawText(new StringBuffer().append("(\u9700\u8981").append(t_l).append("\u7ea7\u5175\u8425)").toString(), listX + 10 + image_left + Canvas2.stringWidth(sss), j, 0, 16711680);
				} else
					TipPanel.drawText(new StringBuffer().append(sss).append("(\u6570\u91cf").append(num).append(")").toString(), listX + 10 + image_left, j, 0, 13421772);
				// Two attribute rows of three icon/value pairs sit 16 px apart, and each column
				// steps by iconWidth plus the width of "1000", so values up to four digits fit
				// without overlap.
				int attrX = listX + 10 + image_left;
				int attrY = j + 16;
				int iconWidth = Background.imageWidth(2007, 0);
				int iconHeight = Background.imageHeight(2007, 0);
				int numberWidth = Canvas2.stringWidth("1000");
				// Offsets each icon to centre it vertically within a text line.
				int iconTop = (lineSpace - iconHeight) / 2;
				Background.drawImage(2009, attrX, attrY + iconTop, 0);
				TipPanel.drawText(new StringBuffer().append(attack).append("").toString(), attrX + iconWidth, attrY, 0, 3328089);
				Background.drawImage(2016, attrX + iconWidth + numberWidth, attrY + iconTop, 0);
				TipPanel.drawText(new StringBuffer().append(defense).append("").toString(), attrX + iconWidth * 2 + numberWidth, attrY, 0, 3328089);
				Background.drawImage(2007, attrX + 2 * (iconWidth + numberWidth), attrY + iconTop, 0);
				TipPanel.drawText(new StringBuffer().append(hp).append("").toString(), attrX + iconWidth * 3 + numberWidth * 2, attrY, 0, 3328089);
				attrY += 16;
				Background.drawImage(2011, attrX, attrY + iconTop, 0);
				TipPanel.drawText(new StringBuffer().append(attackSpeed).append("").toString(), attrX + iconWidth, attrY, 0, 3328089);
				Background.drawImage(2015, attrX + iconWidth + numberWidth, attrY + iconTop, 0);
				TipPanel.drawText(new StringBuffer().append(moveSpeed).append("").toString(), attrX + iconWidth * 2 + numberWidth, attrY, 0, 3328089);
				Background.drawImage(2008, attrX + 2 * (iconWidth + numberWidth), attrY + iconTop, 0);
				TipPanel.drawText(new StringBuffer().append(population).append("").toString(), attrX + iconWidth * 3 + numberWidth * 2, attrY, 0, 3328089);
			}
		}
		Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

		/**
		 * Prepares the detail view for troop index level: mode 0 adds recruit, hurry and return
		 * buttons, and any other mode adds dismiss and return; it also sizes the description
		 * scroll area.
		 */
		private static void showRecruitDetail(byte level, int mode) {
			selectedTroop = level;
			short img1 = TipPanel.pickImage(TroopTypes.getIcon(level), 0);
			int headHeight = Background.imageHeight(img1, 0);
			// Overwrites the shared layout fields, so the list screen needs initLayout again
			// before it is drawn.
			detail_panel_width = TipPanel.footerY - 15 - buttonHeight;
			sliderHeight = detail_panel_width - headHeight - 15;
			all_panel_width = TipPanel.dialogWidth - 10;
			int i = TipPanel.dialogX + 5;
			int j = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
			String ss = "kingIntro";
		    UiLayout.reset(ss,true);
		    UiLayout.define("kingIntro_recruit", 8, 2589, 2589, "", buttonWidth);
		    UiLayout.define("kingIntro_hurry", 8, 2584, 2584, "", buttonWidth);
		    UiLayout.define("kingIntro_return", 8, 2547, 2547, "", buttonWidth);
		    UiLayout.define("kingIntro_dismiss", 8, 2586, 2586, "", buttonWidth);
		    int count = UiLayout.getButtonCount(ss);
		    // Buttons are added only when the layout holds none, so calling this again does not
		    // duplicate them.
		    if(count==0){
		    	if(mode==0){
		    		UiLayout.addButton(ss, "kingIntro_recruit", i, j);// 征募 开始
		    		UiLayout.addButton(ss, "kingIntro_hurry", (screenWidth-buttonWidth)/2, j);
		    	}else
		    		UiLayout.addButton(ss, "kingIntro_dismiss", i, j);
		    	UiLayout.addButton(ss, "kingIntro_return", i+all_panel_width-buttonWidth, j);//返回 关闭
		    }
		    ScrollBar.reset("soldierdetail1");
		    ScrollBar.create("soldierdetail1", new short[]{(short)(TipPanel.dialogX + 5),(short)(TipPanel.contentY + 15 + headHeight),(short)all_panel_width,(short)sliderHeight});
		    // Content height is 13 fixed lines plus the height drawGlass returns for the
		    // description wrapped to the panel width less 20; with lineSpace 16, that is 208 plus
		    // the description.
		    int k = 13 * lineSpace;
		    int contentHeight = k + TipPanel.drawGlass(TroopTypes.getDescription(selectedTroop), all_panel_width - 20);
		    ScrollBar.setContentSize("soldierdetail1", all_panel_width, contentHeight);
		    // Focus starts on the button row.
		    item_type = 1;
		}

		/**
		 * Returns -1 while no choice is made, 0 for return or a refused recruit, 1 for recruit, 2
		 * for hurry and 3 for dismiss.
		 */
		private static int pollRecruitChoice() {
			// Passes mode 3 while the scroll content has focus and 2 while the buttons do.
			int option = ScrollBar.update("soldierdetail1", item_type == 0 ? 3 : 2);
			// Because && binds tighter than ||, focus returns to the buttons when update returns
			// 2, or when the content has focus and state element 3 has reached element 7.
			if(option == 2 || ScrollBar.getState("soldierdetail1")[3] >= ScrollBar.getState("soldierdetail1")[7] && item_type == 0){
				item_type = 1;
				InputState.clear();
			}
			// Key 1 on the first button moves focus into the scrolling content; clearing input
			// stops the same press being handled twice.
			if(UiLayout.getFocus("kingIntro")==0&&(InputState.isPressed(1) || InputState.isReleased(1)) && item_type == 1){
				item_type = 0;
				InputState.clear();
			}
			// These two key codes jump focus to the first and to the last button respectively.
			if(InputState.isPressed(131072)){
				item_type = 1;
				TipPanel.markActive();
				UiLayout.setFocus("kingIntro", 0);
				InputState.clear();
			}
			else if(InputState.isPressed(262144)){
				item_type = 1;
				TipPanel.markActive();
				UiLayout.setFocus("kingIntro",UiLayout.getSize("kingIntro")-1);
				InputState.clear();
			}

			String ss = UiLayout.poll("kingIntro", item_type==1?3:2);
			// A name ending in "2" marks an activated button; the suffix is stripped and the
			// layout reset before the name is compared.
			if(ss.endsWith("2")){
				ss = ss.substring(0,ss.length()-1);
				UiLayout.reset("kingIntro", true);
				if(ss.equals("kingIntro_recruit")){
					// Recruit and hurry run the same level and getMaxRecruitable checks and differ
					// only in the code they return.
					if(TroopTypes.getRequiredLevel(selectedTroop)>Fief.getBuildingLevel(building,current_select)){
						TipPanel.showConfirm("\u5175\u8425\u7b49\u7ea7\u4e0d\u591f,\u65e0\u6cd5\u62db\u52df");
						return 0;
					}
					if(TroopTypes.getMaxRecruitable(selectedTroop, 0)>0)
						return 1;
					else {
						TipPanel.showConfirm("\u4eba\u53e3\u4e0a\u9650\u6216\u8d44\u6e90\u4e0d\u8db3,\u65e0\u6cd5\u62db\u52df");
						return 0;
					}
				 }else if(ss.equals("kingIntro_hurry")){
						if(TroopTypes.getRequiredLevel(selectedTroop)>Fief.getBuildingLevel(building,current_select)){
							TipPanel.showConfirm("\u5175\u8425\u7b49\u7ea7\u4e0d\u591f,\u65e0\u6cd5\u62db\u52df");
							return 0;
						}
						if(TroopTypes.getMaxRecruitable(selectedTroop, 0)>0)
							return 2;
						else {
							TipPanel.showConfirm("\u4eba\u53e3\u4e0a\u9650\u6216\u8d44\u6e90\u4e0d\u8db3,\u65e0\u6cd5\u62db\u52df");
							return 0;
						}
				 }
				else if(ss.equals("kingIntro_return"))
					return 0;
				else if(ss.equals("kingIntro_dismiss"))
					return 3;
			}
			return -1;
		}

		/**
		 * Renders the troop header, then inside a clip the scrolled attributes, description and
		 * costs, and finally the button row.
		 */
		private static void drawUnitDetail() {
			drawPanelFrame(2770);
			int loadx = TipPanel.dialogX + 10;
			int loady = TipPanel.contentY + 10;
			short img1 = TipPanel.pickImage(TroopTypes.getIcon(selectedTroop), 0);
			int k = Background.imageHeight(img1, 0);
			int now = Background.imageWidth(img1, 0);
			int strl_img = Fief.getTroopCount(building, selectedTroop);
			String s = TroopTypes.getName(selectedTroop);
			short img[] = new short[]{
				2009,
				2016,
				2007,
				2011,
				2015,
				2008,
			};
			TipPanel.drawFrameGrid(5, loadx - 5, loady - 5, all_panel_width,detail_panel_width);
			Background.drawImage(img1, loadx, loady, 0);
			TipPanel.drawText(s, loadx + now + 5, loady, 0, 16383799);
			TipPanel.drawText(new StringBuffer().append("\u6570\u91cf").append(strl_img).toString(), loadx + now + 5, loady + k - lineSpace, 0, 16383799);
			loady += (k + 5);
			TipPanel.drawFrameWithText(loadx, loady - 3, 10, all_panel_width - 10, "", false);
			// The scroll bar runs 4 px shorter than the content area, starting 2 px lower.
			ScrollBar.draw("soldierdetail1", loadx + all_panel_width - 15, loady + 2, sliderHeight - 4);
			int ai_clip[] = Canvas2.getClip();
			Canvas2.setClip(loadx, loady, all_panel_width, sliderHeight - 10);
			// Reads back the clip just set and passes it as the bounds for the wrapped
			// description.
			int ai_scroll[] = Canvas2.getClip();
			// Shifts all content up by the scroll offset in state element 5.
			loady -= ScrollBar.getState("soldierdetail1")[5];
			TipPanel.drawText("\u3010\u5175\u79cd\u5c5e\u6027\u3011", loadx, loady, 0, 3328089);
			loady += lineSpace;
			String s_title[] = new String[]{
				"\u653b\u51fb\u529b:",
				"\u9632\u5fa1\u529b:",
				"\u751f\u547d\u529b:",
				"\u653b\u51fb\u901f\u5ea6:",
				"\u79fb\u52a8\u901f\u5ea6:",
				"\u5360\u7528\u4eba\u53e3:",
			};
			String s_value[] = new String[6];
			s_value[0] = new StringBuffer().append(TroopTypes.getAttack(selectedTroop)).append("").toString();
			s_value[1] = new StringBuffer().append(TroopTypes.getDefense(selectedTroop)).append("").toString();
			s_value[2] = new StringBuffer().append(TroopTypes.getHp(selectedTroop)).append("").toString();
			s_value[3] = new StringBuffer().append(TroopTypes.getAttackSpeed(selectedTroop)).append("").toString();
			s_value[4] = new StringBuffer().append(TroopTypes.getMoveSpeed(selectedTroop)).append("").toString();
			s_value[5] = new StringBuffer().append(TroopTypes.getPopulation(selectedTroop)).append("").toString();
			// Icon, title and value arrays share index t, so all three must keep six entries.
			for (int t = 0; t < s_value.length; ++t) {
				int j2 = Background.imageWidth(img[t], 0);
				int k2 = Background.imageHeight(img[t], 0);
				Background.drawImage(img[t], loadx, loady + t * lineSpace + (lineSpace - k2) / 2, 0);
				TipPanel.drawText(s_title[t], loadx + j2, loady + t * lineSpace, 0, 6280918);
				TipPanel.drawText(s_value[t], loadx + j2 + Canvas2.stringWidth(s_title[t]), loady + t * lineSpace, 0, 8321219);
			}
			loady += (s_value.length * lineSpace);
			TipPanel.drawText("\u3010\u5175\u79cd\u8bf4\u660e\u3011", loadx, loady, 0, 3328089);
			loady += lineSpace;
			Canvas2.setColor(13421772);
			// 返回说明文字之后的 y 坐标
			loady = Canvas2.drawWrappedText(TroopTypes.getDescription(selectedTroop), loadx, loady, ai_scroll[0], ai_scroll[1], ai_scroll[2] - 20, ai_scroll[3]);
			TipPanel.drawText("\u3010\u5175\u79cd\u6210\u672c\u3011", loadx, loady, 0, 3328089);
			loady += lineSpace;
			String s1[] = new String[]{
				"\u9700\u8981\u7cae\u98df:",
				"\u9700\u8981\u94dc\u94b1:",
				"\u9700\u8981\u65f6\u95f4:",
			};
			String s2[] = new String[3];
			s2[0] = new StringBuffer().append(TroopTypes.getFoodCost(selectedTroop)).append("").toString();
			s2[1] = new StringBuffer().append(TroopTypes.getCopperCost(selectedTroop)).append("").toString();
			// Recruit time is formatted by the same helper used for queue countdowns.
			s2[2] = TipPanel.formatDuration((long) TroopTypes.getRecruitTime(selectedTroop));
			for (int ii = 0; ii < s2.length; ii++) {
				TipPanel.drawText(s1[ii], loadx, loady + ii * lineSpace, 0, 6280918);
				TipPanel.drawText(s2[ii], loadx + Canvas2.stringWidth(s1[ii]), loady + ii * lineSpace, 0, 8321219);
			}
			// Restores the clip saved before the scrolling content was drawn.
			Canvas2.setClip(ai_clip[0], ai_clip[1], ai_clip[2], ai_clip[3]);
			UiLayout.drawButtons("kingIntro", item_type==1, false);
		}

		/**
		 * 弹出数量输入框：0、2 为招募（2 按双倍资源计算），1 为解散，3 为治疗。
		 */
		private static void showAmountInput(int type, int armayId) {
			// Records the troop and clears the reply flag before opening the prompt.
			inputTroop = armayId;
			awaitingReply = false;
			if (type == 0) {
				// The prompt's maximum comes from getMaxRecruitable with flag 0, while the text
				// shows resource and population limits separately.
				inputMax = TroopTypes.getMaxRecruitable(inputTroop, 0);
				String s = TroopTypes.getName(armayId);
				int cityGate = Fief.getTroopCount(building, armayId);
				// Affordable count is the smaller of copper / copper cost and food / food cost:
				// copper 500 at 20 gives 25, food 300 at 30 gives 10, so 10 is shown.
				int res = (int) (SaveRecord.getCopper() / TroopTypes.getCopperCost(armayId));
				int peo = (int) (SaveRecord.getFood() / TroopTypes.getFoodCost(armayId));
				int uper = res < peo ? res : peo;
				// Population room is (cap - current) / per-unit population, truncated: cap 100,
				// current 70 and 3 per unit give 10.
				int dd = (int) ((SaveRecord.getPopulationCap() - SaveRecord.getPopulation()) / TroopTypes.getPopulation(armayId));
				NationPanel.initAdjust(1L, inputMax, "\u3010\u62db\u52df\u6570\u91cf\u8f93\u5165\u3011\n\u5f53\u524d\u7a7a\u95f2:" + s
						+ " " + cityGate + "\n\u8d44\u6e90\u53ef\u62db:" + " " + uper + "\n\u4eba\u53e3\u53ef\u62db:"
						+ " " + dd, "\u62db\u52df\u6570");
			} else if (type == 2) {
				// This branch passes flag 1 where the type 0 branch passes 0.
				inputMax = TroopTypes.getMaxRecruitable(inputTroop, 1);
				String s = TroopTypes.getName(armayId);
				int cityGate = Fief.getTroopCount(building, armayId);
				int res = (int) (SaveRecord.getCopper() / (TroopTypes.getCopperCost(armayId) << 1));
				int peo = (int) (SaveRecord.getFood() / (TroopTypes.getFoodCost(armayId) << 1));
				int uper = res < peo ? res : peo;
				int dd = (int) ((SaveRecord.getPopulationCap() - SaveRecord.getPopulation()) / TroopTypes.getPopulation(armayId));
				NationPanel.initAdjust(1L, inputMax, "\u3010\u62db\u52df\u6570\u91cf\u8f93\u5165\u3011\n\u5f53\u524d\u7a7a\u95f2:" + s
						+ " " + cityGate + "\n\u8d44\u6e90\u53ef\u62db:" + " " + uper + "\n\u4eba\u53e3\u53ef\u62db:"
						+ " " + dd, "\u62db\u52df\u6570");
			}
			/* 解散 */
			else if (type == 1) {
				// Dismissal is capped by the count of that troop in the building.
				inputMax = Fief.getTroopCount(building, inputTroop);
				int cityGate = Fief.getTroopCount(building, armayId);
				String s = TroopTypes.getName(armayId);
				NationPanel.initAdjust(1L, inputMax, "\u3010\u89e3\u6563\u6570\u91cf\u8f93\u5165\u3011\n\u5f53\u524d\u7a7a\u95f2\u6570:" + s
						+ " " + cityGate, "\u89e3\u6563\u6570");
			} else if (type == 3) {
				// The heal maximum uses woundIndex rather than armayId to look up the wounded
				// count.
				inputMax = Fief.getWoundedCount(building, woundIndex);
				String s = TroopTypes.getName(armayId);
				NationPanel.initAdjust(1L, inputMax, "\u3010\u6cbb\u6108\u6570\u91cf\u8f93\u5165\u3011\n\u5f53\u524d\u4f24\u5175\u6570:" + s
						+ " " + inputMax, "\u6cbb\u7597\u6570");
			}
			// Stored after every call; a type outside 0..3 opens no prompt but is still recorded.
			choose = (byte) type;
		}

	

	/**
	 * 面板外框：标题条（图片 titleId）加下方的框体，与 BuildMenu 各面板相同。
	 */
	private static void drawPanelFrame(int titleId) {
		// The box starts below the title bar's height and is shortened by the same amount, so bar
		// and box together fill frameHeight without overlapping.
		TipPanel.drawTitleBar(TipPanel.frameX, TipPanel.frameY, 9, TipPanel.frameWidth, (short) titleId, false);
		TipPanel.drawBox(4, TipPanel.frameX, TipPanel.frameY + TipPanel.getBarHeight(9),
			TipPanel.frameWidth, TipPanel.frameHeight - TipPanel.getBarHeight(9));
	}
}
