package unnamed;

/**
 * 城内建筑的建造、查看与招募面板。
 */
public final class BuildMenu {
    public static int state;
    /**
     * These sizes are read once, when the class loads, so a later change of screen size or font is
     * not picked up here.
     */
    private static int fontHeight = Graphics2.getFontHeight();
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int lineHeight = Graphics2.getFontHeight(); //行高
    /**
     * Integer scaling from a 240-pixel-wide base: a 240-wide screen gives 5 and a 480-wide screen
     * gives 10. showHouseMenu recomputes this value.
     */
    private static int unitWidth = 5 * screenWidth / 240;
    /**
     * Same scaling from a 320-pixel-high base: a 640-high screen gives 10.
     */
    private static int unitHeight = 5 * screenHeight / 320;
    static int panelWidth = 0; //背景板宽度
    static int panelHeight = 0;//背景板高
    static int listHeight = 0; //列表高
    private static int bodyHeight = 0;
    private static int buttonHeight = TipPanel.getFrameWidth(8);
    private static int buttonWidth = 40 + 2 * unitWidth;
    private static int wideButtonWidth = 60 + 2 * unitWidth;
    static boolean loaded = false;
    static long fiefId = -1;
    private static int cityIndex;
    private static long lastTickTime;
    static short[] panelRect;
    static short[] contentRect;
    private static short[] btnRectA;
    private static int buildCount;
    private static int[] levelCosts;
    private static int[] amounts;
    final static int KEY_CODE = Background.getImageHeight(1876, 0);
    static int buildSelection = 0;
    private static int menuState;
    private static int buildState;
    private static byte buildMode = 0;
    private static int chooseHouseIndex;
    // 可建造的房屋列表：房屋，科技，士兵
    private static short[] buildingTypes = {1, 2, 3, 4, 5, 6, 8};
    // 建筑选择页签的图标
    private static short[][] buttonIdPairs = {
            {2281, 2273},
            {2282, 2274},
            {2283, 2283},
            {2284, 2276}, {2285, 2277}, {2286, 2278}, {2287, 2279}};
    private static byte checkHouseFlag;
    private static int buildLevel;
    private static byte checkHouseSub;
    private static byte layerMode;
    private static byte[] recruitIndexArray;
    private static int recruitIndex;
    private static int bufferHeight;
    private static byte checkFlag;
    private static byte cancelCode = 0;


    static short buildCost;
    static long[] resourceCosts;
    static long[] timeCosts;
    static int scrollOffset = 0;
    static boolean dirty = false;
    static int colIndex;
    public static int garrisonCapacity;
    public static int bonusValue;
    public static int maxPage;
    public static long[] cityTimers;

    /**
     * 按当前菜单状态绘制建筑相关面板。
     */
    static void render() {
        if (BuildMenu.loaded) {
            // The flag is cleared before drawing, so the full-screen image is drawn only once each
            // time loaded is set.
            BuildMenu.loaded = false;
            Graphics2.drawImage(1714690, 80, 0, 0,
                    DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }
        if (BuildMenu.menuState == 1) {
            // The pop menu frame is drawn 10 pixels wider on each side than the "buildPop" bounds:
            // x minus 10 and width plus 20.
            TipPanel.drawFrameGrid(4,
                    CacheReset.getBounds("buildPop")[0] - 10,
                    CacheReset.getBounds("buildPop")[1],
                    CacheReset.getBounds("buildPop")[2] + 20,
                    CacheReset.getBounds("buildPop")[3]);
            CacheReset.setVisible("buildPop", true, true);
            return;
        } else if (BuildMenu.menuState == 3) {
            // 绘制检查房屋界面
            if (buildLevel < 3) {
                if (checkHouseSub == 0) {
                    short[] arr = new short[]{2777, 2867, 2765};
                    drawPanelFrame(arr[buildLevel]);
                    TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5,
                            TipPanel.contentY + 5, panelWidth, panelHeight);
                    if (checkHouseFlag == 1) {
                        CacheReset.setActive("checkhouse", true);
                    } else {
                        CacheReset.setActive("checkhouse", false);
                    }
                    // Element 5 of the scroll values is the scroll offset. The show methods reset
                    // it to 0, and here it is subtracted from the text start.
                    short scrollY = ScrollBar.getValues("buildcheck")[5];
                    int textY = TipPanel.contentY + 10;
                    int textX = TipPanel.dialogX + 10;
                    byte level = CityUtil.getLevel(cityIndex,
                            buildSelection);
                    String[] subTypes = new String[]{"\u589e\u52a0\u94dc\u94b1\u4ea7\u91cf",
                            "\u589e\u52a0\u4eba\u53e3\u4e0a\u9650",
                            "\u589e\u52a0\u7cae\u98df\u4ea7\u91cf"};

                    byte type = CityUtil.getType(cityIndex, buildSelection);
                    short iconId = CityUtil.getIconId(type, level);
                    short icon = TipPanel.pickImage(iconId, 0);
                    int iconWidth
                            = Background.getImageWidth(icon, 0);
                    int iconHeight = Background.getImageHeight(icon, 0);
                    Background.drawImage(icon, textX, textY, 0);
                    TipPanel.drawText(CityUtil.getTypeName(type) + level + "级", textX
                            + iconWidth + 5, textY, 0, 0xF9FF37);
                    TipPanel.drawText(subTypes[buildLevel], textX + iconWidth
                            + 5, textY + iconHeight - lineHeight, 0, 0xcccccc);

                    int sub = textY + iconHeight + 5;
                    TipPanel.drawFrameWithText(textX, sub - 3, 10,
                            panelWidth - 10, "", false);
                    ScrollBar.setPosition("buildcheck",
                            textX + panelWidth - 3 - 10, sub, listHeight);
                    String descText = null;
                    // The clip is saved before narrowing and restored at the end of this branch. A
                    // return in between would leave the narrowed clip on later drawing.
                    int[] clip = Graphics2.saveClip();
                    Graphics2.setClip(textX, sub, panelWidth - 10,
                            listHeight);
                    // Text starts above the list top by the scroll offset. The clip hides whatever
                    // has scrolled out of the list area.
                    int descY = sub - scrollY;
                    Graphics2.setColor(0x32C859);
                    // drawWrapped returns the y after the wrapped text. The effect lines continue
                    // from there, one lineHeight apart.
                    descY = Graphics2.drawWrapped(CityUtil.getDescription(type), textX,
                            descY, textX, sub, panelWidth - 5 * 3,
                            panelHeight - 20 - iconHeight);
                    // With buildLevel 0, six lines are drawn here. This matches the 6 * lineHeight
                    // that showCheckHouse adds to the scroll content height.
                    if (buildLevel == 0) { //增加铜钱产量
                        TipPanel.drawText("\u3010\u5efa\u7b51\u6548\u679c\u3011", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("铜钱+" +
                                CityUtil.getCopperOutput(buildLevel, level) + "/小时", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【封地产钱】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(CityUtil.getCityCopper(cityIndex) +
                                "/小时", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【总产钱】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(AllyStore.getTotalCopper() +
                                "/小时", textX, descY, 0, 0x32C859);
                    } else if (buildLevel == 1) {
                        TipPanel.drawText("【建筑效果】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("人口上限+" +
                                        CityUtil.getPopBonus(buildLevel, level)
                                , textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【人口占用状态】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(AllyStore.getPopCount() +
                                "/" + AllyStore.getPopMax(), textX, descY, 0, 0x32C859);
                    } else if (buildLevel == 2) {
                        TipPanel.drawText("【建筑效果】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("产量+" +
                                        CityUtil.getGrainOutput(buildLevel, level) +
                                        "/小时"
                                , textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【封地产粮】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(CityUtil.getCityGrain(cityIndex)
                                + "/小时", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText("【总产粮】", textX, descY, 0, 0x32C859);
                        descY = descY + lineHeight;
                        TipPanel.drawText(AllyStore.getTotalGrain()
                                + "/小时", textX, descY, 0, 0x32C859);
                    }
                    Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
                } else if (checkHouseSub == 1) {
                    drawBuildStats();
                } else if (checkHouseSub == 2) {
                    drawRemoveTypePrompt();
                } else if (checkHouseSub == 3) {
                    drawRemoveConfirm();
                } else if (checkHouseSub == 4) {
                    drawMenu();
                }
            } else if (buildLevel == 3) {
                drawResearch();
            } else {
                if (layerMode == 0) {
                    drawUnitSelection();
                } else if (layerMode == 5) {
                    drawRecruitQueue();
                } else if (layerMode == 1) {
                    drawBuildStats();
                } else if (layerMode == 2) {
                    drawRemoveTypePrompt();
                } else if (layerMode == 3) {
                    drawRemoveConfirm();
                } else if (layerMode == 4) {
                    drawMenu();
                } else if (layerMode == 6) {
                    closeDialog();
                } else if (layerMode == 7) {
                    drawUnitDetail();
                } else if (layerMode == 8) {
                    TipPanel.draw();
                } else if (layerMode == 9) {
                    TipPanel.draw();
                }
            }
        } else if (BuildMenu.menuState == 4) {
            drawChooseHouse();
            return;
        } else if (BuildMenu.menuState == 5) {
            drawMenu();
            return;
        } else if (BuildMenu.menuState == 6) {
            drawPanelFrame((short) 2738);
            // cancelCode indexes this two-entry array, so it must be 0 or 1.
            String[] tips = {"取消升级建筑，只返回80%的资源，确定取消吗？",
                    "确定取消拆除操作吗？"};
            TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5,
                    TipPanel.contentY + 5, panelWidth, panelHeight);
            Graphics2.setColor(0x4FFEDB);
            Graphics2.drawWrapped(tips[cancelCode], TipPanel.dialogX + 10,
                    TipPanel.contentY + 10, TipPanel.dialogX + 10,
                    TipPanel.contentY + 5, panelWidth - 20, panelHeight);
            CacheReset.setActive("cancelbuild", true);
        } else if (BuildMenu.menuState == 20) {
            TipPanel.draw();
        }
    }


    /**
     * 根据建筑状态布置弹出菜单按钮。
     */
    private static void showPopMenu() {
        // Maps the building state to buildState: 0 gives 1, 2 gives 2 and 3 gives 10. State 1
        // gives 0 while the level is below CityUtil.getUpgradeCost, otherwise 11. Any other state
        // leaves buildState as it was.
        int sta = CityUtil.getState(cityIndex,
                buildSelection);
        if (sta == 0) {
            buildState = 1;
        } else {
            if (sta == 1) {
                if (CityUtil.getLevel(cityIndex, buildSelection) <
                        CityUtil.getUpgradeCost(fiefId, CityUtil.
                                getType(cityIndex,
                                        buildSelection))) {
                    buildState = 0;
                } else {
                    buildState = 11;
                }
            }
            if (sta == 2) {
                buildState = 2;
            }
            if (sta == 3) {
                buildState = 10;
            }
        }
        final int f = wideButtonWidth;
        // Menu height is four frame rows of style 7. With a frame width of 20 this is 80. States 1
        // and 11 pass one row less.
        final int h = TipPanel.getFrameWidth(7) << 2;
        final String list = "buildPop";
        // id and skin are parallel arrays of seven entries. The loop below walks skin.length, so
        // both must keep the same length and order.
        final String[] id = new String[]{"buildPop_level", "buildPop_check",
                "buildPop_create", "buildPop_speed",
                "buildPop_cancel", "buildPop_return",
                "buildPop_speedremove",};
        final short[] skin = new short[]{2573, 2545, 2946, 2945, 2937, 2938,
                2945,};
        // Centres the menu on the screen. For example, on a 240-wide screen with f = 70, left =
        // 85.
        final int top = ((screenHeight - h) / 2);
        final int left = ((screenWidth - f) / 2);
        final int borderWidth = 0;
        CacheReset.setVisible(list, true);
        // All seven buttons are created on every call. Which ones are hidden depends on buildState
        // and runs only when pickButton returns 0.
        for (int k = 0; k < skin.length; ++k) {
            ButtonDrawer.createButton(id[k], 7, skin[k], skin[k], "", wideButtonWidth);
        }
        if (buildState == 0) {
            final int n = CacheReset.pickButton(list, left, top, f, h);
            if (n == 0) {
                CacheReset.hideButton(list, id[0]);
                CacheReset.hideButton(list, id[1]);
                CacheReset.hideButton(list, id[5]);
            }
        } else if (buildState == 1) {
            final int n2 = CacheReset.pickButton(list, left, top, f, h - TipPanel.getFrameWidth(7));
            if (n2 == 0) {
                CacheReset.hideButton(list, id[2]);
                CacheReset.hideButton(list, id[5]);
            }
        } else if (buildState == 2) {
            final int n2 = CacheReset.pickButton(list, left, top, f, h);
            if (n2 == 0) {
                CacheReset.hideButton(list, id[3]);
                CacheReset.hideButton(list, id[4]);
                CacheReset.hideButton(list, id[5]);
            }
        } else if (buildState == 10) {
            final int n2 = CacheReset.pickButton(list, left, top, f, h);
            if (n2 == 0) {
                CacheReset.hideButton(list, id[3]);
                CacheReset.hideButton(list, id[4]);
                CacheReset.hideButton(list, id[5]);
            }
        } else if (buildState == 11) {
            final int h2 = CacheReset.pickButton(list, left, top, f, h - TipPanel.getFrameWidth(7));
            if (h2 == 0) {
                CacheReset.hideButton(list, id[1]);
                CacheReset.hideButton(list, id[5]);
            }
        }
    }

    /**
     * 打开添加建筑候选面板，显示可建列表。
     */
    private static void showHouseMenu() {
        buildMode = 1;
        final int h = TipPanel.footerY;
        final int w = TipPanel.dialogWidth;
        final int h2 = Background.getImageHeight(1876, 0);
        unitWidth = (5 * screenWidth / 240);
        // The selected tab is read before the strip is removed, so the selection survives the
        // rebuild. It is restored only when it is not negative.
        int index = TabStrip.getSelected("choosehouse");
        TabStrip.removeTab("choosehouse");
        final boolean b = TabStrip.addTab("choosehouse", new short[]{
                (short)TipPanel.dialogX, (short)TipPanel.contentY,
                (short) w, (short) h
        });

        if (b) {
            for (int i = 0; i < buttonIdPairs.length; ++i) {
                TabStrip.addTabItem("choosehouse", buttonIdPairs[i], "");
            }
            if (index >= 0) {
                TabStrip.setSelected("choosehouse", index);
            }
        }
        // The list area is the footer height minus the tab image height, one button row and 15
        // pixels of margin.
        panelHeight = h - h2 - buttonHeight - 15;
        panelWidth = w - 2 * 5;
        String startTab = "buildHouse";
        CacheReset.setVisible(startTab, true);
        ButtonDrawer.createButton(startTab+"_create", 8, 2563, 2563, "", buttonWidth);
        ButtonDrawer.createButton(startTab+"_return", 8, 2547, 2547, "", buttonWidth);
        // Buttons are moved only while the layout state is 0. The same check guards the layouts in
        // showCheckHouse and showRecruitQueue.
        if (CacheReset.getLayoutState(startTab) == 0) {
            final int x1 = TipPanel.dialogX + 5;
            final int y2 = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
            CacheReset.moveButton(startTab, startTab+"_create", x1, y2);
            CacheReset.moveButton(startTab, startTab+"_return", x1 + panelWidth - buttonWidth, y2);
        }
        ScrollBar.reset("choosehouse");
        // The first four values are the visible list rectangle. The last two are the content size:
        // panelWidth wide and 12 lines plus 25 pixels high.
        ScrollBar.setBounds("choosehouse", new short[]{(short) (TipPanel.dialogX + 5), (short) (h2 + TipPanel.contentY + 5),
                (short) panelWidth, (short) panelHeight,
                0, 0, (short) panelWidth, (short) (12 * lineHeight + 25)});
        // Every time this panel opens, the list starts at the top.
        ScrollBar.getValues("choosehouse")[5] = 0;
    }


    /**
     * 绘制所选可建建筑的说明、产出与建造需求。
     */
    private static void drawChooseHouse() {
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9,
                TipPanel.dialogWidth, 2755, false);
        TabStrip.paint("choosehouse");
        int x1 = TipPanel.dialogX;
        int y = Background.getImageHeight(
                1876, 0) + TipPanel.contentY + 5;
        TipPanel.drawFrameGrid(5, x1 + 5, y, panelWidth, panelHeight);
        ScrollBar.setPosition("choosehouse", TipPanel.dialogX +
                panelWidth - 5, y + 5, panelHeight - 10);
        CacheReset.setActive("buildHouse", buildMode == 1);
        short scrollY = ScrollBar.getValues("choosehouse")[5];
        int textX = TipPanel.dialogX + 15;
        int listY = 0;
        int[] clip = Graphics2.saveClip();
        Graphics2.setClip(textX, y + 5, panelWidth - 25, panelHeight - 10);
        int lineStartY = y + 5 - scrollY + 5;
        // chooseHouseIndex indexes the seven-entry buildingTypes array, so it must stay within 0
        // to 6. All figures in this panel are for level 1.
        short icon = TipPanel.pickImage(CityUtil.getIconId(buildingTypes[chooseHouseIndex],
                1), 0);
        Background.drawImage(icon, textX, lineStartY,0);
        Graphics2.setColor(0x808080);
        short sub = buildingTypes[chooseHouseIndex];
        int wImg = Background.getImageWidth(icon,0);
        int drawWrapped = Graphics2.drawWrapped(CityUtil.getDescription(sub), textX + unitWidth + wImg,
                lineStartY, textX + wImg, Background.getImageHeight(1876, 0) + TipPanel.contentY + unitHeight * 2,
                TipPanel.dialogX + TipPanel.dialogWidth - unitWidth * 2 - (textX + wImg + unitWidth), 5 * Graphics2.getFontHeight());
        int lineEndY = lineStartY + Background.getImageHeight(icon, 0);

        // The requirement block starts below whichever ends lower, the icon or the wrapped
        // description.
        if (drawWrapped > lineEndY
                && drawWrapped > 0) {
            lineEndY = drawWrapped;
        }
        int lineY = lineEndY + 10;
        TipPanel.drawFrameWithText(textX, lineY, 10,
                panelWidth - 15 - unitWidth * 3, "", false);
        lineY += 10;
        Background.drawImage(2485, textX, lineY, 0);
        lineY += unitHeight + Background.getImageHeight(2485, 0);
        // attrNames and textBuf are parallel arrays of four entries. Both loops below use
        // attrNames.length.
        String[] attrNames;
        String[] textBuf;
        String prereqText = "无";
        attrNames =
                new String[]{"\u9700\u8981\u7cae\u98df", "\u9700\u8981\u94dc\u94b1",
                        "\u524d\u63d0\u5efa\u7b51", "\u5efa\u9020\u65f6\u95f4"};
        if (CityUtil.getPrereqType(sub, 1) != -1) {
            prereqText = CityUtil.getTypeName(CityUtil.getPrereqType(sub, 1));
        }
        textBuf = new String[]{CityUtil.getNeedGrain(sub,
                1) + "",
                CityUtil.getNeedCopper(sub,
                        1) + "",
                CityUtil.getPrereqLevel(sub,
                        1)
                        + "级" + prereqText,
                TipPanel.formatDuration(CityUtil.getBuildTime(sub,
                        1))};
        int idx = 0;
        // Only outputs above zero get a row. idx counts the rows drawn so far, so later rows and
        // the separator image move down by one font height for each row.
        if (CityUtil.getGrainOutput(sub, 1) > 0) {
            Graphics2.setColor(0x7EF8C3);
            Graphics2.drawString("\u7cae\u98df\u4ea7\u91cf", textX, lineY, 0);
            Graphics2.setColor(0xF9FF37);
            Graphics2.drawString(
                    CityUtil.getGrainOutput(sub, 1) + "",
                    textX + Graphics2.measureText("\u7cae\u98df\u4ea7\u91cf")
                            + unitWidth + 3 * 5, lineY, 0);
            ++idx;
        }
        if (CityUtil.getCopperOutput(sub, 1) > 0) {
            Graphics2.setColor(0x7EF8C3);
            Graphics2.drawString("\u94dc\u94b1\u4ea7\u91cf", textX, lineY + idx
                    * Graphics2.getFontHeight(), 0);
            Graphics2.setColor(0xF9FF37);
            Graphics2.drawString(
                    CityUtil.getCopperOutput(sub, 1) + "",
                    textX + Graphics2.measureText("\u94dc\u94b1\u4ea7\u91cf")
                            + unitWidth + 3 * 5, lineY + idx
                            * Graphics2.getFontHeight(), 0);
            ++idx;
        }

        if (CityUtil.getPopBonus(sub, 1) > 0) {
            Graphics2.setColor(0x7EF8C3);
            Graphics2.drawString("\u4eba\u53e3\u52a0\u6210", textX, lineY + idx * Graphics2.getFontHeight(), 0);
            Graphics2.setColor(0xF9FF37);
            // Like the other value columns, this x comes from the width of the same label, so all
            // values start in one column.
            Graphics2.drawString(CityUtil.getPopBonus(sub, 1) + "",
                    textX + Graphics2.measureText("\u94dc\u94b1\u4ea7\u91cf") + unitWidth + 3 * 5,
                    lineY + idx * Graphics2.getFontHeight(), 0);
            ++idx;
        }
        Graphics2.setColor(0x7EF8C3);
        // Indices 2 to 6 of buildingTypes add one extra line. Indices 0 and 1 add none.
        if (chooseHouseIndex == 2) {
            Graphics2.drawString("\u63d0\u5347\u79d1\u6280\u7684\u7b49\u7ea7", textX,
                    lineY + idx * Graphics2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 3) {
            Graphics2.drawString("\u53ef\u62db:\u6c11\u5175", textX,
                    lineY + idx * Graphics2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 4) {
            Graphics2.drawString("\u53ef\u62db:\u5f13\u5175", textX,
                    lineY + idx * Graphics2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 5) {
            Graphics2.drawString("\u53ef\u62db:\u5f29\u8f66", textX,
                    lineY + idx * Graphics2.getFontHeight(), 0);
            ++idx;
        } else if (chooseHouseIndex == 6) {
            Graphics2.drawString("\u53ef\u62db:\u8f7b\u9a91\u5175", textX,
                    lineY + idx * Graphics2.getFontHeight(), 0);
            ++idx;
        }
        Graphics2.setColor(0x7EF8C3);
        Background.drawImage(2484, textX, lineY + idx *
                Graphics2.getFontHeight() + 5, 0);
        // Moves past the separator image and the idx output rows, so the requirement table starts
        // below them.
        lineY += 10 + Background.getImageHeight(2485, 0) + idx
                * Graphics2.getFontHeight();
        int i = 0;
        while (i < attrNames.length) {
            Graphics2.drawString(attrNames[i], textX,
                    lineY + i * Graphics2.getFontHeight(), 0);
            ++i;
        }
        Graphics2.setColor(0xF9FF37);
        i = 0;
        while (i < attrNames.length) {
            Graphics2.drawString(textBuf[i], textX + Graphics2.measureText("\u94dc\u94b1\u4ea7\u91cf")
                            + 5 + 3 * 5, lineY + i * Graphics2.getFontHeight(), 0);
            ++i;
        }
        Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * 根据所选建筑的类型打开相应界面。
     */
    private static void selectBuildMenu() {
        // The building type decides the screen: below 3 is the check-house view, 3 is research and
        // above 3 is the soldier screen. render branches on buildLevel in the same way.
        buildLevel = CityUtil.getType(cityIndex, buildSelection);
        if (buildLevel < 3) {
            showCheckHouse();
            // checkHouseSub is reset after the panel is built, so the view always reopens on its
            // first sub-view.
            checkHouseSub = 0;
            return;
        } else if (buildLevel > 3) {
            showSoldierMenu();
            return;
        } else if (buildLevel == 3) {
            refreshTechList();
            checkFlag = 0;
            return;
        }
    }

    /**
     * 显示建筑详情、升级与拆除等选项。
     */
    private static void showCheckHouse() {
        checkHouseFlag = 1;
        panelWidth = TipPanel.dialogWidth - 5 * 2;
        panelHeight = TipPanel.footerY - 15 - buttonHeight;
        int left = TipPanel.dialogX + 5;
        int top = TipPanel.dialogY + TipPanel.dialogHeight
                - buttonHeight - 5;
        short graphIndex = CityUtil.getIconId(buildLevel, 1);
        short descIcon = TipPanel.pickImage(graphIndex, 0);
        int descIconHeight = Background.getImageHeight(descIcon, 0);
        // The scroll list gets the panel height minus the icon height and 15 pixels of margin.
        int listTop = panelHeight - descIconHeight - 15;
        listHeight = listTop;
        String type = "checkhouse";
        String[] buttonIds = new String[]{"checkhouse_intoFiefinfo", "checkhouse_level",
                "checkhouse_remove", "checkhouse_return"};
        CacheReset.setVisible(type, true);
        ButtonDrawer.createButton("checkhouse_intoFiefinfo", 8, 2871, 2871, "\u7ba1\u7406\u5c01\u5730",
                wideButtonWidth);
        ButtonDrawer.createButton("checkhouse_level", 8, 2573, 2573, "", buttonWidth);
        ButtonDrawer.createButton("checkhouse_remove", 8, 2552, 2552, "", buttonWidth);
        ButtonDrawer.createButton("checkhouse_return", 8, 2547, 2547, "", buttonWidth);
        // The upgrade button is placed only while the level is below CityUtil.getUpgradeCost. Type
        // 0 puts the centred wide button where other types put the remove button.
        if (CacheReset.getLayoutState(type) == 0) {
            byte level = CityUtil.getLevel(cityIndex, buildSelection);
            byte cf = CityUtil.getType(cityIndex, buildSelection);
            if (level < CityUtil.getUpgradeCost(fiefId, cf)) {
                CacheReset.moveButton(type, buttonIds[1], left, top);
            }
            if (buildLevel == 0) {
                CacheReset.moveButton(type, buttonIds[0],
                        (screenWidth - wideButtonWidth) / 2, top);
            } else {
                CacheReset.moveButton(type, buttonIds[2],
                        (screenWidth - buttonWidth) / 2, top);
            }
            CacheReset.moveButton(type, buttonIds[3], left + panelWidth - buttonWidth, top);
        }
        ScrollBar.reset("buildcheck");
        int left1 = TipPanel.dialogX + 5;
        int top1 = TipPanel.contentY + 15 + descIconHeight;
        int width = panelWidth;
        int height = listHeight;
        ScrollBar.setBounds("buildcheck", new short[]{(short) left1, (short) top1,
                (short) width, (short) height});

        String desc = CityUtil.getDescription(buildLevel);
        // The content height is six text lines plus the measured height of the wrapped
        // description, so the whole text can be scrolled into view.
        int actHeight = TipPanel.drawGlass(desc, panelWidth - 2 * 5);
        ScrollBar.setSize("buildcheck", panelWidth, 6 * lineHeight + actHeight);
        ScrollBar.getValues("buildcheck")[5] = 0;
    }

    /**
     * 有招募队列时打开队列界面，否则打开兵种选择界面。
     */
    private static void showSoldierMenu() {
        // A non-empty state array opens the queue view (layerMode 5). A null or empty array opens
        // unit selection (layerMode 0). layerMode is set after the show method returns.
        recruitIndexArray = CityUtil.getSoldierStates(cityIndex, buildSelection);
        if (recruitIndexArray != null && recruitIndexArray.length > 0) {
            showRecruitQueue();
            layerMode = 5;
            return;
        }
        showUnitSelection();
        layerMode = 0;
    }

    /**
     * 布置招募队列界面：加速、取消、招募与返回按钮及队列列表。
     */
    private static void showRecruitQueue() {
        // 招募队列界面
        byte icon = CityUtil.getType(cityIndex, buildSelection);
        short iconId = TipPanel.pickImage(CityUtil.getIconId(icon,
                1), 0);
        int descIconHeight = Background.getImageHeight(iconId, 0);
        final int imgHeight = Background.getImageHeight(2500, 0);
        panelWidth = TipPanel.dialogWidth - 2 * 5;
        // The info panel is the icon height plus 5 pixels above and below. With a 40-pixel icon it
        // is 50.
        panelHeight = descIconHeight + 2 * 5;
        // The queue list gets what is left of the footer after two info panels, the header image,
        // one text line, one button row and 15 pixels.
        listHeight = TipPanel.footerY - panelHeight * 2 - imgHeight -
                lineHeight - 15 - buttonHeight;
        String type = "recruiting";
        String[] buttonIds = new String[]{"recruiting_speed", "recruiting_cancel",
                "recruiting_recruit", "recruiting_return"};
        // The speed and cancel buttons are stacked in the right-hand column, one button height
        // plus 5 pixels apart.
        int infoListX = TipPanel.dialogX + panelWidth - buttonWidth;
        int infoListY = TipPanel.contentY + panelHeight + 2 * 5 + imgHeight;
        int left = TipPanel.dialogX + 5;
        int top = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        CacheReset.setVisible(type, true);
        ButtonDrawer.createButton(buttonIds[0], 8, 2585, 2585, "", buttonWidth);
        ButtonDrawer.createButton(buttonIds[1], 8, 2569, 2569, "", buttonWidth);
        ButtonDrawer.createButton(buttonIds[2], 8, 2589, 2589, "", buttonWidth);
        ButtonDrawer.createButton(buttonIds[3], 8, 2547, 2547, "", buttonWidth);
        if (CacheReset.getLayoutState(type) == 0) { //位置移动
            CacheReset.moveButton(type, buttonIds[0], infoListX, infoListY);
            CacheReset.moveButton(type, buttonIds[1], infoListX, infoListY + buttonHeight + 5);
            CacheReset.moveButton(type, buttonIds[2], left, top);
            CacheReset.moveButton(type, buttonIds[3], left + panelWidth - buttonWidth, top);
        }
        // The states are fetched again here because this method reads them directly.
        recruitIndexArray = CityUtil.getSoldierStates(cityIndex, buildSelection);
        // Stays -1 when no entry has state 0 or 3. Otherwise it ends as the last such index.
        recruitIndex = -1;
        int listTopY = TipPanel.contentY + 5 + 2 * panelHeight + imgHeight + lineHeight;
        SelectList.removeList("soldierque");
        final boolean d = SelectList.addList("soldierque", new short[]{(short) (TipPanel.dialogX + 5), (short) listTopY,
                (short) panelWidth, (short) listHeight}) == 0;
        // Slots are appended only when addList returned 0. Each entry in state 1 adds one slot of
        // height 22.
        if (d) {
            if (recruitIndexArray != null) {
                for (int i = 0; i < recruitIndexArray.length; ++i) {
                    if (recruitIndexArray[i] == 1) {
                        SelectList.appendSlot("soldierque", 22);
                    } else if (recruitIndexArray[i] == 0
                            || recruitIndexArray[i] == 3) {
                        recruitIndex = i;
                    }
                }
            }
        }
        bufferHeight = 1;
    }

}
