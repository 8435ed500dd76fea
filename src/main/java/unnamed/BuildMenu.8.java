package unnamed;

public final class BuildMenu {

    public static int state;

    private static int fontHeight = Painter.useDefaultFont();
    /**
     * Scales a 5-pixel gap from a 240x320 layout with integer division: a 360-pixel-wide screen
     * gives 1800/240 = 7, and 480 gives 10.
     */
    private static int gapX = 5 * BuildMenu.screenWidth / 240;
    private static int gapY = 5 * BuildMenu.screenHeight / 320;

    //说明窗口的文本区域尺寸
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int listHeight = 0;
    static boolean loaded = false;
    static short[] itemCodes;
    static int buildSelection = 0;
    static int cityCount;
    static long[] buildingCosts2;

	//列表属性
    private static int listType;
    private static int listSubType;
	static long[] cityCosts;
	static long[] cityIds2;
	static long[] timeCosts;
    static int scrollOffset = 0;		//当前选中行
    static boolean dirty = false;//是否正在请求
    static int cursor = 0;				//当前焦点,0为列表,其余为按钮

    //按钮数据
    private static int[] confirmRect;
    private static int[] buildButtonBounds;
    private static int[] demolishButtonBounds;
    private static int[] inheritButtonBounds;
    private static int[] extraRect2;
	private static boolean hasFiefTabs;
	private static long[] expiryTimes;

    static int rowHeight2;

	//说明窗口
	private static int[] menuOrder;		//关闭按钮区域
	private static int menuSelected;	//0显示属性说明,1和2显示文本
	private static String menuTitle;	//当前显示的文本
	private static short menuCode;		//背景框,-1表示使用默认框

    private static int buttonBase;
    private static byte buttonMode;
	static int columnIndex;
    private static short[] optionCodes;
    private static int cityId;

    private static String[] cityNames;
    private static String[] cityLabels2;
    private static int[][] cityGrid;
	private static byte[] taxRates;
	private static int[] cityIds;
	private static int[] cityCounts;
	private static byte[][] cityTiles;

	public static long copperCost;
	public static long cityTimer;
	public static int cursorX;
	public static int garrisonCapacity;
	public static int bonusValue;
	public static int maxPage;
	public static int currentCount;
	public static long[] resourceCosts;
	public static int[] cityLevels;
	public static String[] fiefNames;
	public static byte[] fiefCounts;
	public static byte[] troopTypes;
	public static int[] troopCounts;
	public static long[] fiefIds;
	public static String[] cityLabels;

	static void drawItemList2() {
		if (listType == 0) {
			if (listSubType == 5) {
				drawPanelFrame((short) 2849);
			} else {
				drawPanelFrame((short) 2753);
			}
			
		} else if (listType == 1) {
			drawPanelFrame((short) 2744);
		} else if (listType == 2) {
			drawPanelFrame((short) 2863);
		} else if (listType == 3) {
			drawPanelFrame((short) 2916);
		}
		ScrollList.drawList("itemlist", DialogUi.dialogX + DialogUi.dialogWidth -10, DialogUi.contentY+5, ScrollList.getBounds("itemlist")[3]);

		// Focus 4 is the confirm button. Focus 1 to 3 are the fief buttons, and 0 is the list.
		DialogUi.drawFrameWithIcon(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, cursor == 4);

		if (hasFiefTabs) {
			DialogUi.drawFrameWithIcon(demolishButtonBounds[0], demolishButtonBounds[1], 8, demolishButtonBounds[2], 2612, cursor == 1);
			DialogUi.drawFrameWithIcon(buildButtonBounds[0], buildButtonBounds[1], 8, buildButtonBounds[2], 2617, cursor == 2);
			// Shows the current page over the last page, e.g. "2/5".
			DialogUi.drawFrameWithText(inheritButtonBounds[0], inheritButtonBounds[1], 8, inheritButtonBounds[2], new StringBuffer()
					.append(currentCount).append("/").append(maxPage).toString(), cursor == 3);
		}

		if(listType == 1&&listSubType==3) {
			// This button shares focus index 1 with the demolish button.
			DialogUi.drawFrameWithIcon(extraRect2[0], extraRect2[1], 8, extraRect2[2], 2546, cursor == 1);
		}

		int listX, listY, listW, rowHeight;
		listX=  DialogUi.dialogX + 10;
		listY = DialogUi.contentY + 10 -  ScrollList.getBounds("itemlist")[4];// 列表绘制起点Y(已减去滚动偏移)
		listW =  ScrollList.getBounds("itemlist")[2] - 10;
		rowHeight = BuildMenu.rowHeight2;// 单行高度
		// Returns before the clip is changed, so no restore is needed on this path.
		if (ScrollList.getCount("itemlist") ==0||dirty) {
			//如果列表为空或者正在加载
			DialogUi.drawFrameGrid(5, listX - 5, DialogUi.contentY + 5, listW + 10, ScrollList.getBounds("itemlist")[3]);// 绘制背景
			DialogUi.drawOutlinedText(dirty?"列表请求。。":"列表为空", listX, DialogUi.contentY+10,13421772, 0, 0);//绘制提示文字
			return;
		}
		DialogUi.drawFrameWithText(listX, DialogUi.contentY+5+ ScrollList.getBounds("itemlist")[3], 10, listW, "",
				false);
		// Every path after this point must reach the restore at the end of the method, or later
		// drawing stays clipped to the list.
		int[] clip = Painter.getClip();//缓存原剪切状态
		Painter.setClip(listX - 5, DialogUi.contentY + 5, listW,  ScrollList.getBounds("itemlist")[3]);

		for (int i = 0; i < ScrollList.getCount("itemlist"); i++) {
			int li = ScrollList.getItemY("itemlist", i);// 行在列表中的Y起点
			// Skips rows lying wholly below or above the visible window. With height 200 and
			// scroll 50, a row at 260 gives 210 >= 200 and is skipped. A 40-high row at 0 gives
			// -10 <= 0 and is skipped too.
			if (li - ScrollList.getBounds("itemlist")[4] >= ScrollList.getBounds("itemlist")[3]
					|| li - ScrollList.getBounds("itemlist")[4] + rowHeight <= 0) {
				continue;// 剪切列表之外则忽略
			}
			DialogUi.drawFrameGrid(5, listX - 5, listY - 5 + li, listW, rowHeight);// 绘制背景
			// The pointer frame is drawn only while the list itself has focus.
			if (scrollOffset == i && cursor==0) {
				DialogUi.drawFrameGrid(3, listX - 7, listY - 8 + li,  listW + 4, rowHeight + 6);// 绘制指针
			}	
			if (listType == 0) {
				int mListCur=i;
				int viewH = rowHeight;// 可视区域高度
				int viewY = listY - 5 + li;// 可视区域起点Y
				int viewX = listX;// 可视区域起点X

				int fiefLevel = 0;
				int picH = Sprites.getHeight(64, 0);
				int picW = Sprites.getWidth(64, 0);
				short icon;
				
				if (listSubType ==1) {
					icon = DialogUi.resolveIcon(Players.levelIcon(0, MemberList.byteListO[mListCur]), 0);
					DialogUi.drawText(new StringBuffer().append(MemberList.fiefNames[mListCur]).append("(")
					.append(MemberList.byteListO[mListCur]).append("级)").toString(), viewX+picW+gapX, viewY + (viewH - 3*fontHeight) / 4, 0, 16383799);

					// The text block leaves (viewH - 3*fontHeight) spare pixels, split into
					// quarters above, between and below the three lines. With viewH 60 and
					// fontHeight 12, the spare 24 puts the lines at 6, 24 and 42.
					DialogUi.drawText(MemberList.fiefOwners[mListCur], viewX+picW+gapX, viewY + (viewH - 3*fontHeight)*2/4+fontHeight, 0, 16383799);
					DialogUi.drawText(new StringBuffer().append("所在城：").append(MemberList.cityLabel).append("(")
					.append(MemberList.fiefWidth).append(",").append(MemberList.fiefHeight).append(")").toString(), viewX+picW+gapX, viewY + (viewH - 3*fontHeight)*3/4+2*fontHeight, 0, 3381657);
				}else if (listSubType ==3) {
					icon = DialogUi.resolveIcon(Players.levelIcon(0, SearchList.checkBytes[mListCur]), 0);
					DialogUi.drawText(new StringBuffer().append(SearchList.entryNames[mListCur]).append("(").append(SearchList.checkBytes[mListCur]).append("级)").toString(),
							viewX+picW+gapX, viewY , 0, 16383799);
					String type0="正常";
					if (SearchList.repeatCount ==1) {
						type0="免战";
					}else if (SearchList.repeatCount ==2) {
						type0="新手保护";
					}
					DialogUi.drawText(new StringBuffer().append("状态：").append(type0).toString(), viewX+picW+gapX, viewY + viewH/3 , 0, 15204202);
					
					//所在城
					DialogUi.drawText(new StringBuffer().append("所在城：").append(SearchList.fiefTitles[mListCur]).append("(")
							.append(SearchList.cachedChars[mListCur]).append(",").append(SearchList.fiefY[mListCur]).append(")").toString(),
							viewX+picW+gapX, viewY + viewH*2/3 , 0, 3381657);
				}else if (listSubType ==4) {
					icon = DialogUi.resolveIcon(Players.levelIcon(0, RankList.ranks[mListCur]), 0);
					DialogUi.drawText(RankList.titles[mListCur], viewX+picW+10, viewY , 0, 8321219);
					DialogUi.drawText(new StringBuffer().append(RankList.names[mListCur]).append("(").append(RankList.levels[mListCur]).append("级)").toString(),
							viewX+picW+10, viewY + 16 , 0, 16383799);
					String type1="正常";
					if (RankList.states[mListCur] ==1) {
						type1="免战";
					}else if (RankList.states[mListCur] ==2) {
						type1="新手保护";
					}
					DialogUi.drawText(new StringBuffer().append("状态：").append(type1).toString(), viewX+picW+10, viewY + 16*2 , 0, 15204202);
					
				}else{
					// In this branch cityCosts holds player keys. The city line is drawn only when
					// the player's city key resolves to an index >= 0.
					int playerIndex = Players.indexOf(cityCosts[mListCur]);
					long cityKey = Players.cityOf(playerIndex);
					int id = Cities.indexOf(cityKey);
					icon = DialogUi.resolveIcon(Players.levelIcon(0, Players.levelOf(playerIndex)), 0);
					// Also moves the icon, because the icon is drawn after this branch with the
					// shifted viewX.
					viewX += 5;
					DialogUi.drawText(new StringBuffer().append(Players.nameOf(playerIndex)).append("(").append(Players.levelOf(playerIndex)).append("级)").toString(),
							viewX + picW, viewY + 3, 0, 13421772);
					if (id >= 0) {
						// Shows only the first character of the grade name, so an empty name makes
						// substring throw.
						String grade = Cities.gradeName(Cities.getGrade(cityKey)).substring(0,1);
						DialogUi.drawText(new StringBuffer().append(Cities.getName(cityKey)).append("(").append(grade)
								.append(" ").append(Cities.getX(cityKey)).append(",").append(Cities.getY(cityKey)).append(")").toString(),
								viewX + picW, viewY + viewH / 2, 0, 3328089);
					}
				}
				// The icon is drawn only after the branch above has picked it. Text offsets use
				// the width of sprite 64, not this icon.
				Sprites.drawImage(icon, viewX, viewY + (viewH - picH) / 2, 0, false);
			}else if (listType == 1) {
				int mListCur=i;
				int viewH = rowHeight;// 可视区域高度
				int viewY = listY - 5 + li;// 可视区域起点Y
				int viewX = listX;// 可视区域起点X

				int generalIndex = Generals.indexOf(0, timeCosts[mListCur]);
				short sprite;
				int spriteH = Sprites.getHeight(sprite = DialogUi.resolveIcon(Generals.iconOf(0, generalIndex), 0), 0);
				int leftW=5+Sprites.getWidth(sprite, 0);
				Sprites.drawImage(sprite, viewX+5, viewY  + (viewH - spriteH) / 2,  0);
				
				if (listSubType == 3) {
					// Only rows with a non-negative expiry time get overlay 1640.
					if (expiryTimes[mListCur]>=0){
						Sprites.drawImage(1640, viewX+5, viewY+5, 0);
					}
				}

				viewX += leftW + 5;
				
				boolean bCur = (scrollOffset == mListCur &&cursor==0);
				Painter.setColor(bCur ? 5242587 : 8421504);

				Painter.drawString(Generals.nameAt(0,mListCur), viewX,
						viewY , 0);
				Painter.setColor(bCur ? 16383799 : 8421504);
				// State 0 shows level and rank. Any other state indexes Texts.statusLabels, which
				// needs an entry for every such state.
				if (Generals.stateOf(0,generalIndex)==0) {
					Painter.drawString(new StringBuffer().append("(").append(Generals.levelAt(0,mListCur)).append("级 ").append(Generals.rankOf(0,generalIndex)).append(")").toString(),
							viewX +Painter.stringWidth( Generals.nameAt(0,mListCur))+gapX, viewY , 0);
				}else{
					Painter.drawString(new StringBuffer().append("(").append(Texts.statusLabels[Generals.stateOf(0,generalIndex)]).append(")").toString(),
							viewX +Painter.stringWidth( Generals.nameAt(0,mListCur))+gapX, viewY , 0);
				}
				viewY += 20;//第2行

				Painter.setColor(bCur ? 5242587 : 8421504);

				Sprites.drawImage(2004, viewX,
						viewY+4 , 0);
				long tlRC = Troops.countOf( Generals.troopKeyOf( 0,generalIndex));
				int tcT = Troops.typeOf(timeCosts[mListCur]);
				String waitingSquad=null;
				// Falls back to "未配兵" unless both the troop count and the troop type are
				// non-negative.
				if (tlRC >= 0&&tcT>=0) {
					waitingSquad= new StringBuffer().append(
							Troops.countOf(Generals.troopKeyOf(0,generalIndex)))
							.append("/").append(Generals.troopCapacity(0,generalIndex))
							.append("(").append(TroopTypes.nameOf(tcT)).append(")").toString();
					
				}else{
					waitingSquad="未配兵";
				}

				Painter.drawString(waitingSquad, viewX+Sprites.getWidth(2013, 0)+5,
						viewY , 0);
				viewY += 20;//第3行

				Sprites.drawImage(2007, viewX,
						viewY+3 , 0);
				Painter.drawString(new StringBuffer().append(Generals.energyOf(0,generalIndex)).append("/").append(Generals.maxEnergy(0,generalIndex)).toString(), viewX+Sprites.getWidth(2013, 0)+gapX,
						viewY  , 0);

			} else if (listType == 2) {
				int viewH = rowHeight;// 可视区域高度
				int viewY = listY - 5 + li;// 可视区域起点Y
				int viewX = listX;// 可视区域起点X
				int mListCur=i;
				int icon;
				icon=1981;
				int leftW=Sprites.getWidth(icon, 0);
				Sprites.drawImage(icon, viewX, viewY  + (viewH - Sprites.getHeight(icon, 0)) / 2,  0);
				viewX += leftW + gapX;
				if (listSubType == 0||listSubType == 1) {
					int lineIndex = 0;
					DialogUi.drawText(Cities.getName(cityIds2[mListCur]), viewX,
							viewY , 0, 16383799);
					DialogUi.drawText(new StringBuffer().append("规模:").append(Cities.gradeName(Cities.getGrade(cityIds2[mListCur]))).toString()
							, viewX, viewY+18 , 0, 6280918);
					DialogUi.drawText(new StringBuffer().append("坐标(").append(Cities.getX(cityIds2[mListCur])).append(",").append(Cities.getY(cityIds2[mListCur])).append(")").toString()
							, viewX, viewY+36 , 0, 13421772);
				}else{
					// Shows only the first character of the label, so an empty label makes
					// substring throw.
					String grade = cityLabels2[mListCur].substring(0,1);
					DialogUi.drawText(new StringBuffer().append(cityNames[mListCur])
							.append("(").append(grade).append(" ").append(cityGrid[mListCur][0]).append(",").append(cityGrid[mListCur][1]).append(")").toString(), viewX, viewY , 0, 16383799);
					DialogUi.drawText(new StringBuffer().append("税率:").append(taxRates[mListCur]).append("%").toString(), viewX, viewY+18, 0, 6280918);
					// Placed right after the measured width of the tax text, so both share the
					// second line.
					DialogUi.drawText(new StringBuffer().append("天赋:").append(Cities.getGrade(cityTiles[mListCur][0])).append("").toString(), viewX
							+Painter.stringWidth(new StringBuffer().append("税率:").append(taxRates[mListCur]).append("%").toString())+gapX, viewY+18, 0, 15204202);
					DialogUi.drawText(new StringBuffer().append("封地:")
							.append(cityIds[mListCur]).append("/").append(cityCounts[mListCur]).toString()
							, viewX, viewY+36 , 0, 13421772);
				}
			} else if (listType == 3) {
				int y = listY + li-5;
				int x = listX;
				boolean bCurious = (i == scrollOffset &&cursor==0);
				
				short icon;
				// This branch indexes cityLevels, fiefNames, fiefCounts, troopTypes, troopCounts
				// and cityLabels by row. Each needs at least as many entries as the list has rows.
				Sprites.drawImage(icon = DialogUi.resolveIcon(cityLevels[i], 0), x + 5, y + 5, 0);
				int  w=Sprites.getWidth(icon, 0);
				
				DialogUi.drawText(fiefNames[i], x + 5+gapX+w ,y, 0, bCurious ? 8321219 : 8421504);
				DialogUi.drawText(new StringBuffer().append("(").append(fiefCounts[i]).append("级)").toString(), x + 5+gapX*2+w+Painter.stringWidth(fiefNames[i]), y, 0, bCurious ? 16383799 : 8421504);
				DialogUi.drawText(new StringBuffer().append("带兵：").append(TroopTypes.nameOf(troopTypes[i])).append(troopCounts[i]).toString() ,x + 5+gapX+w,y+20, 0, bCurious ? 6280918 : 8421504);
				DialogUi.drawText(new StringBuffer().append("君主：").append(cityLabels[i]).toString() ,x + 5+gapX+w,y+40, 0, bCurious ? 16383799 : 8421504);

			}
		}
		
		Painter.setClip(clip[0], clip[1], clip[2], clip[3]);
	}
	  static void setWindow(int type, String text, short imageId) {
	        // The close button sits at the bottom right. With dialogX 0, dialogWidth 240 and gapX
	        // 5, it starts at x 190 and is 45 wide.
	        BuildMenu.menuOrder = new int[]{DialogUi.dialogX + DialogUi.dialogWidth - (40+2*gapX), DialogUi.dialogY + DialogUi.dialogHeight -gapY-5- DialogUi.getFrameWidth(8), 40+gapX, DialogUi.getFrameWidth(8)};
	        BuildMenu.panelWidth =  DialogUi.dialogWidth-10;
	        BuildMenu.panelHeight = DialogUi.footerY - 10-2*gapY- DialogUi.getFrameWidth(8);
	        // The scroller is reset before it gets new bounds and a new content height, so each
	        // window starts from the newly measured text.
	        TextScroller.reset("illu");
	        TextScroller.setBounds("illu", new short[]{(short)(DialogUi.dialogX + 5), (short)(DialogUi.contentY + 10), (short)(BuildMenu.panelWidth - 10), (short)BuildMenu.panelHeight});
	        // Null text becomes "" so that measuring, and later drawing, never gets null.
	        if (text == null) text = "";
	        // Measured at the same width given to the scroller bounds, so the content height
	        // matches the text area.
	        int h = DialogUi.measureWrappedText(text, BuildMenu.panelWidth - 10);
	        TextScroller.setContentSize("illu", BuildMenu.panelWidth - 10, h);
	        BuildMenu.menuSelected = type;
	        BuildMenu.menuTitle = text;
	        BuildMenu.menuCode = imageId;
	    }
	
	/**
	 * Returns 0 once the window should close, otherwise -1.
	 */
	static int handleInput() {
        int buttonId = DialogUi.getActiveState();
        if (buttonId == 0) {
            // A tap on the close button only marks the dialog active. The close itself happens on
            // a later call, when the active state reads 2.
            if (Input.isPointerIn(1, menuOrder[0], menuOrder[1], menuOrder[2], menuOrder[3])) {
                Input.clear();
                DialogUi.markActive();
            }


            // Scrolls the text by 3 on each call while no button is active.
            TextScroller.update("illu",3);

            if (Input.isKeyPressed(262144)) {
                DialogUi.markActive();
                Input.clear();
            } else if (Input.isKeyPressed(65536)) {
                // This key closes at once, without first marking the dialog active.
                buttonId = 2;
            }
        }
        if (buttonId == 2) {
            // Clearing the title makes the next window start with no text.
            menuTitle = "";
            return 0;
        }
        return -1;
    }


    static void drawWindow() {
        // Code -1 draws a default frame with a type-9 header over a grid, instead of a stored
        // panel frame.
        if (menuCode != -1) {
            drawPanelFrame(menuCode);
        } else {
            DialogUi.drawFrameWithText(DialogUi.dialogX, DialogUi.dialogY, 9, DialogUi.dialogWidth, null, false);
            DialogUi.drawFrameGrid(4, DialogUi.dialogX, DialogUi.dialogY + DialogUi.getFrameWidth(9), DialogUi.dialogWidth, DialogUi.dialogHeight - DialogUi.getFrameWidth(9));
        }
        DialogUi.drawFrameGrid(5, DialogUi.dialogX + 5, DialogUi.contentY + 5, panelWidth, panelHeight);
        DialogUi.drawFrameWithIcon(menuOrder[0], menuOrder[1], 8, menuOrder[2], Texts.commandCodePairs[13][0], true);

        TextScroller.drawScrollBar("illu",DialogUi.dialogX + DialogUi.dialogWidth - 15, TextScroller.getState("illu")[1], TextScroller.getState("illu")[3] - 10);
        int[] clip = Painter.getClip();
        if(menuSelected==0) {
        	int clipX = DialogUi.dialogX + 10;
            int clipY = DialogUi.contentY + 10;
            int clipW = panelWidth - 10 ;
            int clipH = panelHeight - 10;
            Painter.setClip(clipX, clipY, clipW, clipH);
        	 // The clip is read back after it is set, and the wrapped text below is clipped to
        	 // that rectangle.
        	 int[] c2 = Painter.getClip();

             int y = DialogUi.contentY + 10-TextScroller.getState("illu")[5];
             int x = DialogUi.dialogX + 10;

             Painter.useDefaultFont();
             Sprites.drawImage(2490, x, y, 0);
             // Each drawWrappedText returns the y below its text, so the next icon follows it.
             y = Painter.drawWrappedText("1点武力增加将领一点攻击力", x,
             		y+Sprites.getHeight(2490, 0),  c2[0], c2[1], c2[2], c2[3]);
             
             Sprites.drawImage(2491, x, y, 0);
             y = Painter.drawWrappedText("1点智力增加将领一点防御力", x,
             		y+Sprites.getHeight(2491, 0),  c2[0], c2[1], c2[2], c2[3]);
             
             Sprites.drawImage(2489, x, y, 0);
             y = Painter.drawWrappedText("1点统帅增加将领10个统兵数", x,
             		y+Sprites.getHeight(2489, 0),  c2[0], c2[1], c2[2], c2[3]);
             
             Sprites.drawImage(2493, x, y, 0);
             Painter.drawWrappedText("成长值越高表明将领在升级后获得的能力的提升也就越高", x,
              		y+Sprites.getHeight(2493, 0),  c2[0], c2[1], c2[2], c2[3]);
             // Restores the clip before the early return, because the text-window branch below is
             // skipped.
             Painter.setClip(clip[0], clip[1], clip[2], clip[3]);
             return;
        }
        if(menuSelected==1||menuSelected==2) {
             Painter.setColor(8421504);
             short scrollY = TextScroller.getState("illu")[5];
             int x = DialogUi.dialogX + 10;
             int y = DialogUi.contentY + 10;

             int clipW = panelWidth - 10 * 2;
             int clipH = panelHeight - 10;
             // This path passes the clip rectangle only to drawWrappedText. Its width leaves a
             // further 10 pixels of margin.
             Painter.drawWrappedText(menuTitle, x, y - scrollY, x, y, clipW, clipH);
        }
       
    }

	  
	   static void openCity(int type,int type3) {
	       buttonMode = 0;

	       BuildMenu.cityId = type;
	 			BuildMenu.columnIndex = type3;
	 			optionCodes=null;
	 			buttonBase=0;
	 				// When a reload is needed, optionCodes stays null for this build, so
	 				// buildPropList has to accept null.
	 				if (OptionData.needsReload()) {
	 					OptionData.reload();
	    			}else{
	    				optionCodes=OptionData.optionsFor(cityId);
	 				}
			
				// The property list is rebuilt on both paths.
				BuildMenu.buildPropList();
	    }
	 
	  static void setOptions(short[] codes,int columnType) {//设置选项
	       // Mode 1 means the caller supplied the codes, while openCity uses mode 0 with codes
	       // looked up by city.
	       buttonMode = 1;
	       columnIndex = columnType;

	       optionCodes = codes;
	       buttonBase = 0;

	      BuildMenu.buildPropList();
	    }
}
