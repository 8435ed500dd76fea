package unnamed;

public final class BuildMenu
{
    public static int state;

    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int unitWidth = 5 * screenWidth / 240;
    private static int unitHeight = 5 * screenHeight / 320;
    static int panelWidth;
    static int panelHeight;
    static int listHeight;
    private static int buttonHeight = TipPanel.getFrameWidth(8);
    private static int buttonWidth = 40 + 2 * unitWidth;
    private static int wideButtonWidth = 60 + 2 * unitWidth;
    static boolean loaded;
    static long fiefId;
    private static int cityIndex;
    static short[] contentRect;
    static int subState;
    private static int lastPropIndex;
    static int buildSelection;

    public static long copperCost;
    private static int menuState;
    public static long cityTimer;
    public static int cursorX;
    static int scrollOffset;
    private static String[] buttonNames;
    private static int buttonBase;
    private static int buttonBuy;
    private static int buttonUse;
    private static int buttonReturn;
    private static int buttonRecharge;
    private static int buttonCount;
    static int columnIndex;
    private static int cursorRow;
    private static short[] cursorSpriteIds;
    private static int cityId;
    private static int[] cursorFrames;
    private static short[] cursorPalette;
    private static String[] prizeNames;
    private static String[] prizeTitles;
    private static int chooseState;

    static int colIndex;
    private static int currentCategory;
    private static byte cityNameMode;
    static 
    {
        fiefId = -1L;
        buildSelection = 0;
        scrollOffset = 0;
    }

    /**
     * Returns -1 while nothing is decided, 0 or 1 when a handled action ends, with the meaning set
     * by each branch below.
     */
    static int handleMenu()
    {
        int i = -1;
        // Item ids are fetched once, after ItemInfo stops loading; the non-null array then blocks
        // a reload on later frames.
        if(cursorSpriteIds == null && !ItemInfo.isLoading())
        {
            cursorSpriteIds = ItemInfo.getItemIds(cityId);
            buildPropList();
        }
        if(menuState == 0)
        {
            int j = TipPanel.getActiveState();
            boolean confirmed = false;
            if(j == 0)
            {
                // This hit area is the same rectangle drawMenu draws at the bottom right of the
                // dialog, so a tap there moves focus off the list.
                if(Input.isPointerIn(1, (TipPanel.dialogX + TipPanel.dialogWidth) - 5 - buttonWidth, (TipPanel.dialogY + TipPanel.dialogHeight) - unitHeight - TipPanel.getFrameWidth(8), buttonWidth, TipPanel.getFrameWidth(8)))
                {
                    chooseState = 1;
                    TipPanel.markActive();
                    Input.consumeKey();
                } else
                {
                    if(Input.isKeyPressed(0x40000))
                    {
                        chooseState = 1;
                        TipPanel.markActive();
                        Input.consumeKey();
                    }
                    // With chooseState 1 the bottom-right button has focus: key 0x10000 confirms
                    // it, key 1 hands focus back to the list.
                    if(chooseState == 1)
                    {
                        if(Input.isKeyPressed(0x10000))
                        {
                            confirmed = true;
                            Input.consumeKey();
                        } else
                        if(Input.isKeyPressed(1))
                            chooseState = 0;
                        Input.isKeyPressed(2);
                        Input.resetKeys();
                    }
                    // The list skips input only when the cursor is on row 0 and key 1 is pressed,
                    // so cursorRow stays 0 in that case.
                    if(cursorRow != 0 || (cursorRow == 0 && !Input.isKeyPressed(1)))
                        cursorRow = SelectList.handleInput("chooseprop", 3);
                    // handleInput packs several results into one int: the row count means the
                    // cursor moved past the last row, row + 10000 is a confirmed row (10002
                    // confirms row 2), -(row + 100) returns to the list on that row (-103 gives
                    // row 3), and -1 resets to row 0.
                    if(cursorRow == SelectList.getCount("chooseprop") && chooseState == 0)
                        chooseState = 1;
                    else
                    if(cursorRow >= 10000)
                    {
                        cursorRow -= 10000;
                        confirmed = true;
                    } else
                    if(cursorRow <= -100)
                    {
                        cursorRow = -cursorRow - 100;
                        chooseState = 0;
                    } else
                    if(cursorRow == -1)
                        cursorRow = 0;
                }
            }
            // Either state 2 or an in-frame confirmation ends the choice; list focus opens the
            // item popup, button focus returns 0.
            if(j == 2 || confirmed)
                if(chooseState == 0)
                {
                    menuState = buttonUse;
                    unitWidth = 5 * screenWidth / 240;
                    unitHeight = 5 * screenHeight / 320;
                    int k = wideButtonWidth;
                    // The popup is three rows of frame 7 plus a 5/320 screen-height gap each; with
                    // frame width 20 on a 320-tall screen that is 3 * (20 + 5) = 75.
                    int i1 = 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320);
                    String s = "PropPop";
                    CacheReset.clear(s, true);
                    // For cityId 4 the popup gets a fourth row and its buttons are widened by 4/3,
                    // e.g. 70 becomes 93.
                    if(cityId == 4)
                    {
                        i1 = 4 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320);
                        ButtonDrawer.defineButton(buttonNames[0], 7, 2940, 2940, "", (4 * wideButtonWidth) / 3);
                        ButtonDrawer.defineButton(buttonNames[1], 7, 2943, 2943, "", (4 * wideButtonWidth) / 3);
                        ButtonDrawer.defineButton(buttonNames[2], 7, 2938, 2938, "", (4 * wideButtonWidth) / 3);
                        ButtonDrawer.defineButton(buttonNames[9], 7, 3315, 3315, "", (4 * wideButtonWidth) / 3);
                        // Only an item with a positive count gets button 1 (and button 9 here)
                        // ahead of 0 and 2; with none owned the popup falls back to three rows and
                        // buttons 0 and 2.
                        if(cursorFrames[cursorRow] > 0)
                        {
                            // Buttons are added only when create returns 0, so a non-zero result
                            // leaves the popup with the buttons it already holds.
                            if((i = CacheReset.create(s, (screenWidth - k) / 2, (screenHeight - i1) / 2, k, i1)) == 0)
                            {
                                CacheReset.addButton(s, buttonNames[1]);
                                CacheReset.addButton(s, buttonNames[9]);
                                CacheReset.addButton(s, buttonNames[0]);
                                CacheReset.addButton(s, buttonNames[2]);
                            }
                        } else
                        if((i = CacheReset.create(s, (screenWidth - k) / 2, (screenHeight - 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320)) / 2, k, 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320))) == 0)
                        {
                            CacheReset.addButton(s, buttonNames[0]);
                            CacheReset.addButton(s, buttonNames[2]);
                        }
                    } else
                    {
                        ButtonDrawer.defineButton(buttonNames[0], 7, 2940, 2940, "", wideButtonWidth);
                        ButtonDrawer.defineButton(buttonNames[1], 7, 2943, 2943, "", wideButtonWidth);
                        ButtonDrawer.defineButton(buttonNames[2], 7, 2938, 2938, "", wideButtonWidth);
                        if(cursorFrames[cursorRow] > 0)
                        {
                            if((i = CacheReset.create(s, (screenWidth - k) / 2, (screenHeight - i1) / 2, k, i1)) == 0)
                            {
                                CacheReset.addButton(s, buttonNames[1]);
                                CacheReset.addButton(s, buttonNames[0]);
                                CacheReset.addButton(s, buttonNames[2]);
                            }
                        } else
                        if((i = CacheReset.create(s, (screenWidth - k) / 2, (screenHeight - 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320)) / 2, k, 3 * (TipPanel.getFrameWidth(7) + 5 * screenHeight / 320))) == 0)
                        {
                            CacheReset.addButton(s, buttonNames[0]);
                            CacheReset.addButton(s, buttonNames[2]);
                        }
                    }
                    // The popup is now the active state, so this frame reports nothing whatever
                    // create returned.
                    i = -1;
                } else
                if(chooseState == 1)
                    i = 0;
                else
                    i = -1;
        } else
        if(menuState == buttonBuy)
        {
            String s1 = "propuse";
            if(Input.isKeyPressed(0x20000))
            {
                TipPanel.markActive();
                CacheReset.focusIndex(s1, 0);
                Input.consumeKey();
            } else
            if(Input.isKeyPressed(0x40000))
            {
                TipPanel.markActive();
                CacheReset.focusIndex(s1, 1);
                Input.consumeKey();
            }
            String s2 = CacheReset.pollResult(s1, 3);
            // Only a result ending in "2" is acted on; other results leave the confirm dialog
            // open.
            if(s2.endsWith("2"))
            {
                byte choice;
                if((choice = CacheReset.getSelectedIndex(s1)) == 0)
                {
                    // columnIndex picks which request this confirmation sends; each branch sets
                    // its own return value and unlisted values return 0.
                    if(columnIndex == 4616)
                    {
                        TipPanel.showNotice("\u4F7F\u7528\u4E2D\u3002\u3002");
                        sendFiefMove(4616, fiefId, cursorSpriteIds[cursorRow], CityUtil.getBuildingId(cityIndex, buildSelection));
                        i = 0;
                    } else
                    if(columnIndex == 4621)
                    {
                        openCity(fiefId, CityUtil.getBuildingId(cityIndex, buildSelection));
                        TipPanel.showNotice("\u5C1D\u8BD5\u62C6\u9664\u5168\u90E8\u3002\u3002");
                        i = 1;
                    } else
                    if(columnIndex == 4635)
                    {
                        GeneralPanel.sendAddPointByte(GeneralPanel.lastState);
                        TipPanel.showNotice("\u5237\u65B0\u5C06\u9886\u5217\u8868");
                        i = -1;
                    } else
                    if(columnIndex == 4637)
                    {
                        GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(3)[cursorRow], 1);
                        TipPanel.showNotice("\u6D17\u70B9");
                        i = -1;
                    } else
                    if(columnIndex == 4632)
                    {
                        GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(5)[cursorRow], 1);
                        TipPanel.showNotice("\u52A0\u4F53");
                        i = -1;
                    } else
                    if(columnIndex == 4630)
                    {
                        // colIndex 1 means the quantity was entered in the buttonRecharge state
                        // and held in buttonCount; otherwise a single item is used.
                        if(colIndex == 1)
                            GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(4)[cursorRow], buttonCount);
                        else
                            GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(4)[cursorRow], 1);
                        TipPanel.showNotice("\u589E\u52A0\u7ECF\u9A8C");
                        i = 0;
                    } else
                    if(columnIndex == 4672)
                    {
                        TipPanel.showNotice("\u52A0\u901F\u62DB\u52DF");
                        sendFiefMove(columnIndex, fiefId, cursorSpriteIds[cursorRow], CityUtil.getBuildingId(cityIndex, buildSelection));
                        i = 0;
                    } else
                    if(columnIndex == 4619)
                    {
                        TipPanel.showNotice("\u79D1\u6280\u52A0\u901F");
                        sendFiefMove(columnIndex, fiefId, cursorSpriteIds[cursorRow], CityUtil.getBuildingId(cityIndex, buildSelection));
                        i = 0;
                    } else
                    if(columnIndex == 4623)
                        i = 1;
                    else
                    if(columnIndex == 4626)
                        i = 1;
                    else
                    if(columnIndex == 4612)
                    {
                        TipPanel.showNotice("\u7CAE\u98DF\u589E\u4EA7");
                        sendFiefItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow]);
                        i = 1;
                    } else
                    if(columnIndex == 4610)
                    {
                        TipPanel.showNotice("\u4EA7\u94B1\u589E\u4EA7");
                        sendFiefItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow]);
                        i = 1;
                    } else
                    if(columnIndex == 4614)
                    {
                        TipPanel.showNotice("\u589E\u52A0\u5EFA\u7B51\u961F\u5217");
                        sendFiefItemUse(columnIndex, fiefId, cursorSpriteIds[cursorRow]);
                        i = 1;
                    } else
                    if(columnIndex == 5412)
                    {
                        TipPanel.showNotice("\u884C\u519B\u52A0\u901F");
                        GarrisonPanel.speedUpExpedition(GarrisonPanel.armyId, cursorSpriteIds[cursorRow]);
                        i = 0;
                    } else
                    if(columnIndex == 4418)
                    {
                        TipPanel.showNotice("\u5F00\u542F/\u5EF6\u957F\u72B6\u6001");
                        CityPanel.sendRoleStatusSet((int)CityPanel.cachedItems[SelectList.getSelected("roleStatusList")], cursorSpriteIds[cursorRow], CityPanel.kind);
                        i = 0;
                    } else
                    if(columnIndex == 4650)
                    {
                        TipPanel.showNotice("\u589E\u52A0\u5C06\u9886\u72B6\u6001...");
                        GeneralPanel.sendUseGeneralItem(GeneralPanel.generalIds[GeneralPanel.selectedIndex], cursorSpriteIds[cursorRow]);
                        i = 0;
                    } else
                    if(columnIndex == 4420)
                    {
                        TipPanel.showNotice("\u5F00\u542F\u6750\u6599\u5305....");
                        CityPanel.sendUseItem(((int) (cursorSpriteIds[cursorRow])));
                        CityPanel.setDisplayMode(1);
                        i = 0;
                    } else
                    if(columnIndex == 4896)
                    {
                        TipPanel.showNotice("\u9A71\u9010\u5C01\u5730\u4E2D....");
                        CityScreen.sendFiefExpel(CityPanel.cityId, null, CityScreen.fiefIds[CityPanel.counter]);
                        i = 0;
                    } else
                    {
                        i = 0;
                    }
                } else
                {
                    // Choice 1 cancels back to the list and rebuilds it; any other choice leaves
                    // menuState unchanged.
                    if(choice == 1)
                    {
                        menuState = 0;
                        buildPropList();
                    }
                    i = -1;
                }
            }
        } else
        if(menuState == buttonReturn)
        {
            int l;
            // Results 1 and 0 both return to the rebuilt list; -1 is passed up, and any other
            // value keeps the shop open.
            if((l = stepShopState()) == 1)
            {
                menuState = 0;
                buildPropList();
            } else
            if(l == 0)
            {
                menuState = 0;
                buildPropList();
            } else
            if(l == -1)
                i = -1;
        } else
        if(menuState == buttonUse)
        {
            String s2 = "PropPop";
            if(Input.isKeyPressed(0x40000))
            {
                TipPanel.markActive();
                CacheReset.focusButton("PropPop", buttonNames[2]);
                Input.consumeKey();
            }
            String s3 = CacheReset.pollResult(s2, 3);
            // The polled string is the button name with a trailing "2", so stripping one character
            // gives the name to compare.
            if(s3.endsWith("2"))
            {
                String s4 = s3.substring(0, s3.length() - 1);
                // The popup is cleared before dispatch, so every branch below starts without it.
                CacheReset.clear(s2, true);
                if(s4.equals(buttonNames[0]))
                {
                    int i1 = 0;
                    // Button 0 opens the shop for the selected item and returns to the list state
                    // underneath it.
                    cityNameMode = 0;
                    openPropList(cursorSpriteIds[cursorRow]);
                    menuState = 0;
                } else
                if(s4.equals(buttonNames[1]))
                {
                    // 0x124f80 ms is 20 minutes
                    if(cursorSpriteIds[cursorRow] == 80 && BattleResultHandler.getRemainingTime(BattleResultHandler.findArmy(GarrisonPanel.armyId)) < 0x124f80L)
                    {
                        TipPanel.showConfirm("\u884C\u519b\u65F6\u95F4\u5C11\u4E8E20\u5206\u949F\u7684\u51FA\u5F81\u90E8\u961F\u4E0D\u80FD\u4F7F\u7528\u884C\u519B\u4EE4!");
                        menuState = 0;
                    } else
                    {
                        int j1 = 0;
                        colIndex = 0;
                        menuState = buttonBuy;
                        unitWidth = 5 * screenWidth / 240;
                        unitHeight = 5 * screenHeight / 320;
                        // Room for two button rows is reserved below the panel so the buttons at
                        // the dialog bottom do not overlap the text.
                        int j2 = 2 * (TipPanel.getFrameWidth(8) + unitHeight);
                        String s5 = "propuse";
                        CacheReset.clear(s5, true);
                        ButtonDrawer.defineButton(buttonNames[3], 8, 2570, 2570, "", buttonWidth);
                        ButtonDrawer.defineButton(buttonNames[8], 8, 2547, 2547, "", buttonWidth);
                        int k2 = TipPanel.dialogX + 5;
                        int l2 = (TipPanel.dialogY + TipPanel.dialogHeight) - 5 - buttonHeight;
                        // The two buttons are placed only into an empty "propuse" group, 5 px in
                        // from the left and right dialog edges.
                        if(CacheReset.getButtonCount(s5) == 0)
                        {
                            CacheReset.addButtonAt(s5, buttonNames[3], k2, l2);
                            CacheReset.addButtonAt(s5, buttonNames[8], (TipPanel.dialogX + TipPanel.dialogWidth) - 5 - buttonWidth, l2);
                        }
                        panelWidth = TipPanel.dialogWidth - 2 * unitWidth;
                        panelHeight = ((TipPanel.dialogY + TipPanel.dialogHeight) - TipPanel.contentY - 3 * unitHeight) - j2;
                    }
                } else
                if(s4.equals(buttonNames[2]))
                    menuState = 0;
                else
                if(s4.equals(buttonNames[9]))
                {
                    int k1 = 1;
                    colIndex = 1;
                    menuState = buttonRecharge;
                    // The amount is capped at the owned count or 100, whichever is lower, and
                    // starts at 1.
                    NationPanel.initAdjust(0L, cursorFrames[cursorRow] >= 100 ? 100L : cursorFrames[cursorRow], (new StringBuffer()).append("\u3010\u4F7F\u7528\u6548\u679C\u3011\n\u6BCF\u672C\u4E66").append(ItemInfo.getEffect(cursorSpriteIds[cursorRow])).toString(), "\u8F93\u5165\u9053\u5177");
                    NationPanel.setAdjustValue(1L);
                }
            }
        } else
        if(menuState == buttonRecharge)
        {
            long l1;
            // -100 cancels back to the list; any non-negative value is the entered amount.
            if((l1 = NationPanel.handleAdjustInput()) == -100L)
                menuState = 0;
            else
            if(l1 >= 0L)
            {
                buttonCount = (int)l1;
                // The request is sent only when the owned count covers the amount; menuState is
                // left unchanged on either outcome.
                if(cursorFrames[cursorRow] >= buttonCount)
                {
                    TipPanel.showNotice("\u6570\u636E\u8BF7\u6C42\u4E2D\uFF0C\u8BF7\u7A0D\u5019\uFF01");
                    GeneralPanel.sendUseItem(columnIndex, GeneralPanel.generalIds[GeneralPanel.selectedIndex], ItemInfo.getItemIds(4)[cursorRow], buttonCount);
                } else
                {
                    TipPanel.showConfirm("\u60A8\u62E5\u6709\u7684\u5175\u4E66\u6570\u91CF\u4E0D\u591F\uFF01");
                }
            }
        }
        return i;
    }

    /**
     * Each menuState draws the screen that handleMenu reads input for in that same state.
     */
    static void drawMenu()
    {
        if(menuState == 0)
        {
            drawChooseList();
        } else
        if(menuState == buttonBuy)
        {
            drawPanelFrame((short)2740);
            int i = TipPanel.dialogX + unitWidth;
            int j = TipPanel.contentY + unitHeight;
            TipPanel.drawFrameGrid(5, i, j, panelWidth, panelHeight);
            int k = j +(unitHeight + 5);
            int l = i + unitWidth;
            Background.drawImage(2488, l, k, 0);
            k += (unitHeight + 5 + Background.getImageHeight(2488, 0));
            TipPanel.drawFrameWithText(l, k, 10, panelWidth - 2 * unitWidth, "", false);
            k +=(unitHeight + TipPanel.getFrameWidth(10));
            Graphics2.setColor(0x4ffedb);
            Graphics2.drawString("\u60A8\u786E\u5B9A\u4F7F\u7528", (screenWidth - Graphics2.stringWidth("\u60A8\u786E\u5B9A\u4F7F\u7528")) / 2, TipPanel.contentY + panelHeight - unitHeight - 2 * Graphics2.getFontHeight(), 0);
            Graphics2.drawWrappedText(ItemInfo.getEffect(cursorSpriteIds[cursorRow]), l, k, l, k, panelWidth - 2 * unitWidth, panelHeight);
            Graphics2.drawString((new StringBuffer()).append(prizeTitles[cursorRow]).append("\u9053\u5177\u5417").toString(), (screenWidth - Graphics2.stringWidth((new StringBuffer()).append(prizeTitles[cursorRow]).append("\u9053\u5177\u5417").toString())) / 2, TipPanel.contentY + panelHeight - unitHeight - Graphics2.getFontHeight(), 0);
            CacheReset.draw("propuse", true, true);
        } else
        if(menuState == buttonReturn)
            drawShop();
        else
        if(menuState == buttonUse)
        {
            drawChooseList();
            String s = "PropPop";
            // The backing frame extends the popup bounds by 4 units on each side horizontally and
            // 2 units vertically.
            TipPanel.drawFrameGrid(4, CacheReset.getBounds(s)[0] - 4 * unitWidth, CacheReset.getBounds(s)[1] - 2 * unitHeight, CacheReset.getBounds(s)[2] + 8 * unitWidth, CacheReset.getBounds(s)[3] + 4 * unitHeight);
            CacheReset.draw(s, true, true);
        } else
        if(menuState == buttonRecharge)
            NationPanel.drawAdjust();
    }

    /**
     * The four arrays run parallel to cursorSpriteIds: index i describes the same item in each.
     */
    static void buildPropList()
    {
        // With no item ids the old arrays are kept and the list is created empty.
        if(cursorSpriteIds != null)
        {
            cursorFrames = new int[cursorSpriteIds.length];
            cursorPalette = new short[cursorSpriteIds.length];
            prizeTitles = new String[cursorSpriteIds.length];
            prizeNames = new String[cursorSpriteIds.length];
            for(int i = 0; i < cursorSpriteIds.length; i++)
            {
                cursorFrames[i] = ItemTable2.sumValuesForKey(((long)cursorSpriteIds[i]));
                prizeTitles[i] = ItemInfo.getName(cursorSpriteIds[i]);
                cursorPalette[i] = ItemInfo.getIconId(cursorSpriteIds[i]);
                prizeNames[i] = (new StringBuffer()).append(ItemInfo.getDescription(cursorSpriteIds[i])).append(ItemInfo.getEffect(cursorSpriteIds[i])).toString();
            }

        }
        // Rebuilding always returns focus to the list.
        chooseState = 0;
        unitWidth = 5 * screenWidth / 240;
        panelWidth = (TipPanel.dialogWidth - 2 * unitWidth) - 15;
        int j = TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY;
        unitHeight = 5 * screenHeight / 240;
        panelHeight = j - TipPanel.getFrameWidth(8) - 4 * unitHeight;
        // Row height is two font lines plus 4, never below 55: a 16 px font gives 36, raised to
        // 55; a 30 px font gives 64.
        int k = (Graphics2.getFontHeight() << 1) + 4;
        if(k < 55)
            k = 55;
        short[] spriteFrame1;
        // Casting to short wraps any coordinate above 32767.
        spriteFrame1 = (new short[] {
            (short)(TipPanel.dialogX + unitWidth), (short)(TipPanel.contentY + unitHeight), (short)panelWidth, (short)panelHeight
        });
        SelectList.reset("chooseprop");
        int l;
        // Rows are added only when create returns 0, one row per item id.
        if((l = SelectList.create("chooseprop", spriteFrame1)) == 0 && cursorSpriteIds != null)
        {
            for(int i1 = 0; i1 < cursorSpriteIds.length; i1++)
                SelectList.addItem("chooseprop", k);

        }
    }

    private static void drawChooseList()
    {
        drawPanelFrame((short)2745);
        // An empty list shows a placeholder text instead of rows.
        if(SelectList.getCount("chooseprop") <= 0)
        {
            TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + unitHeight, TipPanel.dialogWidth - 10, panelHeight + 6);
            TipPanel.drawOutlinedText("\u8BF7\u6C42\u5217\u8868", TipPanel.dialogX + 10, TipPanel.contentY + unitHeight + 10, 0x7ef8c3, 0, 0);
        } else
        {
            SelectList.drawList("chooseprop", TipPanel.dialogX + TipPanel.dialogWidth - 10, TipPanel.contentY + 5, panelHeight + 6);
            short rowWidth;
            Object obj = null;
            int[] clip = Graphics2.getClip();
            int rowHeight;
            int i = SelectList.getRect("chooseprop")[4];
            // Row height is the list height split evenly across the rows, less 3 px of spacing.
            int k = SelectList.getRect("chooseprop")[5] / SelectList.getCount("chooseprop") - 3;
            // The clip keeps partly scrolled rows inside the panel; the previous clip is restored
            // after the loop.
            Graphics2.setClip(TipPanel.dialogX, TipPanel.contentY + unitHeight, TipPanel.dialogWidth, panelHeight + 6);
            for(int i1 = 0; i1 < cursorSpriteIds.length; i1++)
            {
                int j1;
                // j1 - i is the row top relative to the scroll offset; rows starting below the
                // panel or ending above it are skipped.
                if((j1 = SelectList.getItemY("chooseprop", i1)) - i >= panelHeight + 6)
                    continue;
                if(j1 - i + k <= 0)
                    continue;
                int k1 = TipPanel.dialogX + unitWidth;
                int l1 = TipPanel.contentY + unitHeight + 4 + j1 - i;
                rowWidth = SelectList.getRect("chooseprop")[2];
                boolean selected = cursorRow == i1;
                rowHeight = k;
                short width = rowWidth;
                int i2 = l1;
                int j2 = k1;
                int k2 = i1;
                TipPanel.drawFrameGrid(5, j2, i2, width, rowHeight);
                // The highlight frame is drawn only while the list, not the bottom button, has
                // focus.
                if(selected && chooseState == 0)
                    TipPanel.drawFrameGrid(3, j2 - 4, i2 - 4, width + 8, rowHeight + 8);
                short image = TipPanel.pickImage(cursorPalette[k2], 0);
                int l2 = Background.getImageHeight(image, 0);
                int i3 = Background.getImageWidth(image, 0);
                Background.drawImage(image, j2 + unitWidth, i2 + (rowHeight - l2) / 2, 0);
                Graphics2.setColor(selected ? 0xd8db8a : 0x808080);
                Graphics2.drawString(prizeTitles[k2], j2 + 2 * unitWidth + i3, i2 + unitHeight, 0);
                // This text follows the title and the "(n)" count, so its x uses the width of both
                // strings together.
                Graphics2.drawString("\u4E2A", j2 + 4 * unitWidth + i3 + Graphics2.stringWidth((new StringBuffer()).append(prizeTitles[k2]).append("(").append(cursorFrames[k2]).append(")").toString()), i2 + unitHeight, 0);
                Graphics2.setColor(selected ? 0xff9537 : 0x808080);
                Graphics2.drawString((new StringBuffer()).append("(").append(cursorFrames[k2]).append(")").toString(), j2 + 4 * unitWidth + i3 + Graphics2.stringWidth(prizeTitles[k2]), i2 + unitHeight, 0);
                TipPanel.drawClippedText((new StringBuffer()).append("\u8BF4\u660E\uFF1A").append(prizeNames[k2]).toString(), j2 + 2 * unitWidth + i3, i2 + unitHeight + Graphics2.getFontHeight(), width - 15 - i3, selected ? 0x339999 : 0x808080);
            }

            Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipPanel.drawFrameWithText(TipPanel.dialogX + unitWidth, TipPanel.contentY + unitHeight +(panelHeight + 6), 10, SelectList.getRect("chooseprop")[2], "", false);
        }
        TipPanel.drawFrameWithIcon(TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, TipPanel.dialogY + TipPanel.dialogHeight - unitHeight - TipPanel.getFrameWidth(8), 8, buttonWidth, 2547, chooseState == 1);
    }

    /**
     * Records the category, sends the shop request, shows a notice and lays out the buy panel, in
     * that order.
     */
    public static void openPropList(int i)
    {
        currentCategory = i;
        sendItemMallRequest(i);
        TipPanel.showNotice("\u83B7\u53D6\u5546\u54C1\u5217\u8868\u4E2D\u3002\u3002");
        layoutBuyPanel();
    }
}
