package unnamed;

public final class CityScreen {
    private static int screenWidth = Screen.getWidth();
    private static int screenHeight = Screen.getHeight();
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Static fields are initialised in textual order, so screenWidth must stay above this line and
     * scale above buttonWidth, or they would read 0. Integer scaling: a 240-wide screen gives 5
     * and a 480-wide one gives 10.
     */
    private static int scale = 5 * CityScreen.screenWidth / 240;
    private static int auxValue = 0;
    private static int lineHeight = Painter.lineHeight();
    private static boolean busy = false;
    private static int buttonHeight = Ui.getFrameWidth(8);
    /**
     * At a 240-wide screen this is 40 + 2*5 = 50, and wideButtonWidth below is 70.
     */
    private static int buttonWidth = 40 + 2 * CityScreen.scale;
    private static int wideButtonWidth = 60 + 2 * CityScreen.scale;
    static long pendingId;
    static String statusText;
    static String promptText;
    private static boolean cityInfoPending = false;
    private static short[] panelBounds;
    private static short[] colorCode;
    static int cityCount;
    private static int countB;
    static int menuMode;
    static int pendingAction2;
    static long cityId;
    static byte menuType;
    static String ownerName;
    static int resultCode;
    private static String announcement;
    private static boolean battleOngoing;
    private static boolean busy2;
    private static String REPORT_GROUP = "Infopanel_Common ";
    private static int[] intListP;
    private static int clickState;
    private static String infoText;
    private static short[] clientRect;
    private static int[] backBounds;
    private static int[] boxMineAlt;
    private static short[][] menuItemRects = {{2217, 2216}, {2219, 2218}};
    private static int rowHeight2;
    private static int selectedIndex;
    private static int activeTab;
    private static int highlightIndex;
    private static int joinState;
    private static int otherCount;
    private static boolean busy4;
    private static int dialogSubState;
    private static short applicantCount;
    private static String[][] candidateNames;
    private static short[][] candidateIcons;
    private static byte[][] byteTableA;
    private static short[][] candidateOffices;

    /**
     * Rebuilds the "cityinfo" button group and its scroll list. Call it after ownerName, cityId
     * and battleOngoing are set, because it reads them once here.
     */
    private static void buildCityInfoMenu() {
        cityInfoPending = false;
        String group = "cityinfo";
        Object first = null;
        Object second = null;
        int bottomY = Ui.dialogY + Ui.dialogHeight - 5 - buttonHeight;
        int spare = 0;
        int left = Ui.dialogX + 5;
        panelWidth = Ui.dialogWidth - 10;
        short titleIcon = Ui.pickImage(63, 0);
        int titleHeight = Images.getHeight(titleIcon, 0);
        int top = Ui.contentY + 15 + titleHeight;
        ButtonLayout.create(group, true);
        ButtonLayout.clear(group);
        // the city's owner gets the management buttons, everyone else the attack buttons
        if (GameData.getPlayerName().equals(ownerName)) {
            panelHeight = Ui.footerY - 2 * buttonHeight - 20;
            int rowY = bottomY - buttonHeight - 5;
            // A city with no fiefs that is also not open for fiefs gets the fixed layout.
            // Otherwise the bottom-left slot is chosen by fief count further down.
            if (Fiefs.getFiefs(cityId).length == 0 && !Cities.isFiefOpen(cityId)) {
                // ids and icons are parallel arrays, and every define/place call indexes both by
                // position. Reordering one array without the other mismatches labels, icons and
                // placements.
                String[] ids = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "city_levy", "country_levy",
                        "cityelection", "kinginfoopen", "intoownercity", "cityinforeturn", "watchbattle",
                        "cityinfogarrison", "cityinforepair"};
                short[] icons = {2545, 2545, 2545, 2832, 2672, 2840, 2050, 2048, 2547, 3255, 2544, 2667};
                Buttons.define(ids[0], 8, icons[0], icons[0], "\u67e5\u770b", buttonWidth);
                Buttons.define(ids[1], 8, icons[1], icons[1], "\u67e5\u770b", buttonWidth);
                Buttons.define(ids[2], 8, icons[2], icons[2], "\u67e5\u770b", buttonWidth);
                Buttons.define(ids[3], 8, icons[3], icons[3], "\u57ce\u4e3b\u5f81\u6536", wideButtonWidth);
                Buttons.define(ids[4], 8, icons[4], icons[4], "\u56fd\u5bb6\u5f81\u6536", wideButtonWidth);
                Buttons.define(ids[5], 8, icons[5], icons[5], "\u7ade\u9009", wideButtonWidth);
                Buttons.define(ids[6], 8, icons[6], icons[6], "\u5f00\u8f9f\u5c01\u5730", wideButtonWidth);
                Buttons.define(ids[7], 8, icons[7], icons[7], "\u8fdb\u5165\u57ce\u6c60", wideButtonWidth);
                Buttons.define(ids[8], 8, icons[8], icons[8], "\u653e\u56de", wideButtonWidth);
                Buttons.define(ids[9], 8, icons[9], icons[9], "\u89c2\u6218", wideButtonWidth);
                Buttons.define(ids[10], 8, icons[10], icons[10], "\u9a7b\u9632", buttonWidth);
                Buttons.define(ids[11], 8, icons[11], icons[11], "\u4fee\u7b51\u57ce\u6c60", wideButtonWidth);
                // The right-hand column sits on rows 0, 1, 4 and 5 of the scroll list. Rows 2 and
                // 3 hold only text.
                ButtonLayout.place(group, ids[0], Ui.dialogX + panelWidth - buttonWidth - 10, top);
                ButtonLayout.place(group, ids[1], Ui.dialogX + panelWidth - buttonWidth - 10, top + lineHeight);
                ButtonLayout.place(group, ids[10], Ui.dialogX + panelWidth - buttonWidth - 10, top + 4 * lineHeight);
                ButtonLayout.place(group, ids[2], Ui.dialogX + panelWidth - buttonWidth - 10, top + 5 * lineHeight);
                ButtonLayout.place(group, ids[3], left, rowY);
                ButtonLayout.place(group, ids[4], (screenWidth - wideButtonWidth) / 2, rowY);
                // Only one of the watch-battle and election buttons takes the right slot of the
                // first row, depending on whether a battle is running.
                if (battleOngoing) {
                    ButtonLayout.place(group, ids[9], left + panelWidth - wideButtonWidth, rowY);
                } else {
                    ButtonLayout.place(group, ids[5], left + panelWidth - wideButtonWidth, rowY);
                }
                ButtonLayout.place(group, ids[6], left, rowY + 5 + buttonHeight);
                ButtonLayout.place(group, ids[11], (screenWidth - wideButtonWidth) / 2, rowY + 5 + buttonHeight);
                ButtonLayout.place(group, ids[8], left + panelWidth - wideButtonWidth, rowY + 5 + buttonHeight);
            } else {
                String[] ids = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "city_levy", "country_levy",
                        "cityelection", "intocityfief", "intoownercity", "cityinforeturn", "watchbattle",
                        "cityinfogarrison", "cityinforepair", "kinginfoopen"};
                short[] icons = {2545, 2545, 2545, 2832, 2672, 2840, 2826, 2048, 2547, 3255, 2544, 2667, 2050};
                Buttons.define(ids[0], 8, icons[0], icons[0], "\u67e5\u770b", buttonWidth);
                Buttons.define(ids[1], 8, icons[1], icons[1], "\u67e5\u770b", buttonWidth);
                Buttons.define(ids[2], 8, icons[2], icons[2], "\u67e5\u770b", buttonWidth);
                Buttons.define(ids[3], 8, icons[3], icons[3], "\u57ce\u4e3b\u5f81\u6536", wideButtonWidth);
                Buttons.define(ids[4], 8, icons[4], icons[4], "\u56fd\u5bb6\u5f81\u6536", wideButtonWidth);
                Buttons.define(ids[5], 8, icons[5], icons[5], "\u7ade\u9009", wideButtonWidth);
                Buttons.define(ids[6], 8, icons[6], icons[6], "\u8fdb\u5165\u5c01\u5730", wideButtonWidth);
                Buttons.define(ids[7], 8, icons[7], icons[7], "\u8fdb\u5165\u57ce\u6c60", wideButtonWidth);
                Buttons.define(ids[8], 8, icons[8], icons[8], "\u8fd4\u56de", wideButtonWidth);
                Buttons.define(ids[9], 8, icons[9], icons[9], "\u89c2\u6218", wideButtonWidth);
                Buttons.define(ids[10], 8, icons[10], icons[10], "\u9a7b\u9632", buttonWidth);
                Buttons.define(ids[11], 8, icons[11], icons[11], "\u4fee\u7b51\u57ce\u6c60", wideButtonWidth);
                Buttons.define(ids[12], 8, icons[12], icons[12], "\u5f00\u8f9f\u5c01\u5730", wideButtonWidth);
                ButtonLayout.place(group, ids[0], Ui.dialogX + panelWidth - buttonWidth - 10, top);
                ButtonLayout.place(group, ids[1], Ui.dialogX + panelWidth - buttonWidth - 10, top + lineHeight);
                ButtonLayout.place(group, ids[10], Ui.dialogX + panelWidth - buttonWidth - 10, top + 4 * lineHeight);
                ButtonLayout.place(group, ids[2], Ui.dialogX + panelWidth - buttonWidth - 10, top + 5 * lineHeight);
                ButtonLayout.place(group, ids[3], left, rowY);
                ButtonLayout.place(group, ids[4], (screenWidth - wideButtonWidth) / 2, rowY);
                if (battleOngoing) {
                    ButtonLayout.place(group, ids[9], left + panelWidth - wideButtonWidth, rowY);
                } else {
                    ButtonLayout.place(group, ids[5], left + panelWidth - wideButtonWidth, rowY);
                }
                // This check repeats the fief count. A city that already has fiefs gets the enter
                // button here, and one without fiefs gets the open button.
                if (Fiefs.getFiefs(cityId).length == 0) {
                    ButtonLayout.place(group, ids[12], left, rowY + 5 + buttonHeight);
                } else {
                    ButtonLayout.place(group, ids[6], left, rowY + 5 + buttonHeight);
                }
                ButtonLayout.place(group, ids[7], (screenWidth - wideButtonWidth) / 2, rowY + 5 + buttonHeight);
                ButtonLayout.place(group, ids[8], left + panelWidth - wideButtonWidth, rowY + 5 + buttonHeight);
            }
            ButtonLayout.setFocus(group, 7);
        } else {
            panelHeight = Ui.footerY - buttonHeight - 15;
            String[] ids = {"countryinfocheck", "kinginfocheck", "kinginfofiefcheck", "detectenemy", "attackenemy",
                    "citycollect", "watchbattle", "cityinforeturn"};
            // The -1 for watchbattle is a placeholder that the setIcons call right after the loop
            // replaces.
            short[] icons = {2545, 2545, 2545, 2623, 2604, 2614, -1, 2547};
            for (int i = 0; i < ids.length; i++) {
                Buttons.define(ids[i], 8, icons[i], icons[i], "", buttonWidth);
            }
            Buttons.setIcons("watchbattle", 3255, 3255);
            // Four buttons share the row with three equal gaps. For example, dialogWidth 230 with
            // buttonWidth 50 gives (230 - 10 - 200) / 3 = 6. A dialog narrower than 4*buttonWidth
            // + 10 makes the gap negative and the buttons overlap.
            int gap = (Ui.dialogWidth - 10 - 4 * buttonWidth) / 3;
            ButtonLayout.place(group, ids[0], Ui.dialogX + panelWidth - buttonWidth - 10, top);
            ButtonLayout.place(group, ids[1], Ui.dialogX + panelWidth - buttonWidth - 10, top + lineHeight);
            ButtonLayout.place(group, ids[2], Ui.dialogX + panelWidth - buttonWidth - 10, top + 5 * lineHeight);
            ButtonLayout.place(group, ids[3], left, bottomY);
            ButtonLayout.place(group, ids[4], left + buttonWidth + gap, bottomY);
            if (battleOngoing) {
                ButtonLayout.place(group, ids[6], left + 2 * (buttonWidth + gap), bottomY);
            } else {
                ButtonLayout.place(group, ids[5], left + 2 * (buttonWidth + gap), bottomY);
            }
            ButtonLayout.place(group, ids[7], left + 3 * (buttonWidth + gap), bottomY);
            ButtonLayout.setFocus(group, 4);
        }
        // The old list is removed first so that a rebuild starts from a fresh list. Slots are
        // appended only when addList returns 0.
        ScrollList.removeList(group);
        if (ScrollList.addList(group, new short[]{(short) left, (short) top, (short) panelWidth,
                (short) (panelHeight - titleHeight - 15)}) == 0) {
            // The two first rows carry buttons, so each is as tall as the taller of a button and a
            // text line. Six text rows follow, then one announcement row. Every slot is 3 px
            // shorter than its content.
            for (int i = 0; i < 2; i++) {
                if (buttonHeight > lineHeight) {
                    ScrollList.appendSlot(group, buttonHeight - 3);
                } else {
                    ScrollList.appendSlot(group, lineHeight - 3);
                }
            }
            for (int i = 0; i < 6; i++) {
                ScrollList.appendSlot(group, lineHeight - 3);
            }
            // A null announcement is stored back as "", because string concatenation would
            // otherwise render the word "null".
            if (announcement == null) {
                announcement = "";
            }
            // The last row's height depends on the wrapped announcement, so it grows with longer
            // text.
            ScrollList.appendSlot(group,
                    Ui.measureWrappedText("\u516c\u544a\uff1a" + announcement, panelWidth - 10) - 3);
        }
    }

    /**
     * Opens a scrolling text panel with a back button at the bottom right. intListP holds that
     * button as {x, y, width, height} for both the hit test and drawing.
     */
    static void openInfoPanel(String text) {
        intListP = new int[4];
        intListP[2] = 40 + 2 * scale;
        intListP[3] = Ui.getFrameWidth(8);
        intListP[0] = Ui.dialogX + Ui.dialogWidth - intListP[2] - 5;
        intListP[1] = Ui.dialogY + Ui.dialogHeight - 2 - intListP[3];

        int textTop = Ui.dialogY
                + 10
                + Images.getHeight(2933, 0);
        // drawInfoPanel repeats this height, and the textTop formula above, with the same
        // constants. The two must change together or the scroll range and the drawn box will
        // disagree.
        int textHeight = Ui.dialogY + Ui.dialogHeight - 2 - intListP[3] - 20 - textTop;
        clickState = 0;
        busy = true;
        infoText = text;
        short[] bounds = new short[]{
                (short) (Ui.dialogX + 5),
                (short) (textTop + 5),
                (short) (Screen.getWidth() - 10 - 2 * Ui.dialogX),
                (short) textHeight
        };
        TextScroller.create(REPORT_GROUP, bounds);
        // The content height is measured against the static panelWidth that buildCityInfoMenu last
        // set, not against bounds[2].
        int contentHeight = Ui.measureWrappedText(text, panelWidth - 10);
        TextScroller.setContentSize(REPORT_GROUP, bounds[2], contentHeight);
    }

    /**
     * Returns 0 when a confirm or the active state 2 arrives while Hud.busy or busy4 is set. Every
     * other path returns -1, and on a confirm with neither flag set it also clears pendingAction2.
     */
    static int updateInfoPanel() {
        boolean changed = false;
        int state = Ui.getActiveState();
        if (state == 0) {
            // A tap on the back button or key code 262144 marks the dialog active. Input is
            // cleared so the same press is not handled again this frame.
            if (Input.isTappedIn(1, intListP[0], intListP[1], intListP[2], intListP[3])
                    || Input.isPressed(262144)) {
                clickState = 0;
                Ui.markActive();
                Input.clear();
            }
            if (Input.isPressed(65536)) {
                changed = true;
            }
            TextScroller.update(REPORT_GROUP, 3);
        }
        if (changed || state == 2) {
            Input.clear();
            if (Hud.busy) {
                return 0;
            }
            if (busy4) {
                return 0;
            }
            pendingAction2 = 0;
        }
        return -1;
    }

    static void drawInfoPanel() {
        int titleHeight = Ui.getFrameWidth(8);
        if (busy4) {
            Hud.drawHeader((short) 3284);
        } else {
            Hud.drawHeader((short) 2659);
        }
        int x = Ui.dialogX + 5;
        int textTop = Ui.dialogY + 10 + Images.getHeight(2933, 0);
        int textHeight = Ui.dialogY + Ui.dialogHeight - 2 - titleHeight - 20 - textTop;
        // Entry 5 of the scroller state is used as the scroll offset. The text is drawn shifted up
        // by it and clipped at textTop + 5.
        short offset = TextScroller.getState(REPORT_GROUP)[5];
        Ui.drawFrameGrid(
                5,
                x,
                textTop,
                Screen.getWidth() - 10 - 2 * Ui.dialogX,
                textHeight);
        Ui.drawShadowText(
                infoText,
                x + 5,
                textTop + 5 - offset,
                x + 5,
                textTop + 5,
                Screen.getWidth() - 10 - 2 * Ui.dialogX - 15,
                textHeight - 15,
                0xFFFFFF,
                0);
        TextScroller.drawScrollBar(REPORT_GROUP, x + Screen.getWidth() - 10 - 2 * Ui.dialogX - 8,
                textTop + 2, textHeight - 4);
        Ui.drawFrameWithIcon(intListP[0], intListP[1], 8,
                intListP[2], 2547, true);
    }

    /**
     * The panel width is clamped to at least 240. On a 220-wide screen the width becomes 240 and x
     * becomes (220 - 240) / 2 = -10, so the panel spills off both edges. y is always 0 because the
     * panel height equals screenHeight.
     */
    private static void initMenuLayout() {
        int titleHeight = Images.getHeight(1876, 0);
        int panelHeight = screenHeight;
        int panelWidth = screenWidth - 20;
        if (panelWidth < 240) {
            panelWidth = 240;
        }
        int x = (screenWidth - panelWidth) / 2;
        int y = (screenHeight - panelHeight) / 2;
        panelBounds = new short[]{(short) x, (short) y,
                (short) panelWidth, (short) panelHeight};
        // The fourth entry is Ui.footerY as it stands, and colorCode below derives its height from
        // it.
        clientRect = new short[]{
                (short) Ui.dialogX,
                (short) Ui.contentY,
                (short) Ui.dialogWidth,
                (short) Ui.footerY
        };
        // This is the client rect inset by 5 px on each side, starting below the title image.
        colorCode = new short[]{
                (short) (clientRect[0] + 5),
                (short) (clientRect[1] + titleHeight + 5),
                (short) (clientRect[2] - 10),
                (short) (clientRect[3] - titleHeight - 10)
        };

        TabMenu.removeTab("compmenu");
        TabMenu.addTab("compmenu", clientRect);
        for (int i = 0; i < menuItemRects.length; i++) {
            TabMenu.addTabItem("compmenu", menuItemRects[i], null);
        }
        // Counters are reset every time the menu is laid out, with countB set to -1.
        cityCount = 0;
        countB = -1;
    }

    /**
     * The slot count comes from dialogSubState. Rows are three text lines tall with a 60 px floor:
     * a 16 px line gives 48 and is raised to 60, while a 24 px line gives 72.
     */
    private static void initSupportList() {
        int count = dialogSubState;
        int titleHeight = Ui.getFrameWidth(8);
        ScrollList.removeList("MySupport");

        // rowHeight2 is shared with the other list, so whichever list was opened last decides the
        // row height both draw with.
        rowHeight2 = 3 * Painter.lineHeight();
        if (rowHeight2 < 60) {
            rowHeight2 = 60;
        }

        int len = ScrollList.addList("MySupport", new short[]{
                (short) (Ui.dialogX + 5),
                (short) (Ui.contentY + 25 + 5),
                (short) (Ui.dialogWidth - 15),
                (short) (Ui.footerY - 15 - titleHeight - 20)
        });
        if (len == 0) {
            for (int i = 0; i < count; i++) {
                ScrollList.appendSlot("MySupport", rowHeight2);
            }
        }
        ScrollList.setIndex("MySupport", 0);
    }

    private static void drawSupportList() {
        int titleHeight = Ui.getFrameWidth(8);
        Ui.drawFrameWithIcon(backBounds[0], backBounds[1],
                8, backBounds[2], 2547,
                activeTab == 2);
        Ui.drawFrameWithIcon(boxMineAlt[0], boxMineAlt[1],
                8, 4 * boxMineAlt[2] / 3, 2666,
                activeTab == 1);

        int x = Ui.dialogX + 10;
        // An empty list draws only the placeholder frame and message, then returns before the clip
        // is changed.
        if (ScrollList.getSlotCount("MySupport") == 0) {
            Ui.drawFrameGrid(5, x - 5, Ui.contentY + 25,
                    Screen.getWidth() - 2 * Ui.dialogX - 15,
                    Ui.footerY - Ui.contentY - titleHeight - 10);
            Ui.drawOutlinedText("\u6211\u7684\u652f\u6301\u8005\u5217\u8868\u4e3a\u7a7a",
                    x, Ui.contentY + 25 + 5, 0xCCCCCC, 0, 0);
            return;
        }

        short boxWidth = ScrollList.getEntry("MySupport")[2];
        int rowHeight = rowHeight2;
        int footerWidth = Screen.getWidth() - 2 * Ui.dialogX - 20;
        Ui.drawFrameWithText(x, Ui.dialogY + Ui.dialogHeight - 2 - titleHeight - titleHeight / 2, 10,
                footerWidth, "", false);
        ScrollList.drawList("MySupport", Ui.dialogX + Ui.dialogWidth - 10, ScrollList.getEntry("MySupport")[1],
                ScrollList.getEntry("MySupport")[3]);
        int contentY = Ui.contentY
                + 10
                + 25
                - ScrollList.getEntry("MySupport")[4];
        // The clip is saved and restored around the row loop. No return may be placed between
        // setClip and the restore, or later drawing stays clipped.
        int[] saved2 = Painter.getClip();
        Painter.setClip(x - 5, Ui.contentY + 25 + 5, boxWidth, ScrollList.getEntry("MySupport")[3]);
        for (int i = 0; i < ScrollList.getSlotCount("MySupport"); i++) {
            int offset = ScrollList.getSlotOffset("MySupport", i);
            // Off-screen rows are skipped. A row is skipped when its scrolled top is at or past
            // the visible height (entry 3), or when it ends at or above the top. The row's end is
            // estimated from entry 5 divided by the slot count.
            if (offset - ScrollList.getEntry("MySupport")[4] >= ScrollList.getEntry("MySupport")[3]
                    || offset - ScrollList.getEntry("MySupport")[4]
                    + ScrollList.getEntry("MySupport")[5]
                    / ScrollList.getSlotCount("MySupport") - 3 <= 0) {
                continue;
            }
            Ui.drawFrameGrid(5, x - 5, contentY - 5 + offset, boxWidth, rowHeight);
            if (selectedIndex == i && activeTab == 0) {
                Ui.drawFrameGrid(3, x - 7,
                        contentY - 8 + offset, boxWidth + 4, rowHeight + 6);
            }
            int rowY = contentY - 5 + offset;
            int textX = x;
            boolean selected = activeTab == 0 && highlightIndex == i;
            // Row i reads index i of row 0 of each candidate table. The slot count must not exceed
            // those lengths.
            short iconId = Ui.pickImage(candidateIcons[0][i], 0);
            int iconH = Images.getHeight(iconId, 0);
            int iconW = Images.getWidth(iconId, 0);
            Images.draw(iconId, textX, rowY + (rowHeight - iconH) / 2, 0);
            textX += 5;
            Ui.drawText(candidateNames[0][i] + "(" + byteTableA[0][i] + "\u7ea7)", textX + iconW + scale,
                    rowY + Painter.lineHeight() / 3, 0,
                    selected ? 0x7EF8C3 : 0x808080);
            String official = GameData.getUnitName(candidateOffices[0][i]);
            Ui.drawText("\u5b98\u804c: " + official, textX + iconW + scale,
                    rowY + 4 * Painter.lineHeight() / 3, 0,
                    selected ? 0x339999 : 0x808080);
        }
        Painter.setClip(saved2[0], saved2[1], saved2[2], saved2[3]);
    }

    /**
     * The back button sits at the bottom right and boxMineAlt at the bottom left, both the same
     * size. The selection and focus are reset to the first row of the list.
     */
    private static void openOtherCompList(int count) {
        otherCount = count;
        int width = 40 + 2 * scale;
        int buttonHeight = Ui.getFrameWidth(8);
        backBounds = new int[]{
                Ui.dialogX + Ui.dialogWidth - width - 5,
                Ui.dialogY + Ui.dialogHeight - 2 - buttonHeight,
                width,
                buttonHeight
        };
        boxMineAlt = new int[]{
                Ui.dialogX + 5,
                Ui.dialogY + Ui.dialogHeight - 2 - buttonHeight,
                width,
                buttonHeight
        };

        int slots = otherCount;
        int titleHeight = Ui.getFrameWidth(8);
        ScrollList.removeList("OtherCompList");

        rowHeight2 = 3 * Painter.lineHeight();
        if (rowHeight2 < 60) {
            rowHeight2 = 60;
        }

        int len = ScrollList.addList("OtherCompList", new short[]{
                (short) (Ui.dialogX + 5),
                (short) (Ui.contentY + 25 + 5),
                (short) (Ui.dialogWidth - 15),
                (short) (Ui.footerY - 15 - titleHeight - 20)
        });
        if (len == 0) {
            for (int i = 0; i < slots; i++) {
                ScrollList.appendSlot("OtherCompList", rowHeight2);
            }
        }
        ScrollList.setIndex("OtherCompList", 0);
        selectedIndex = 0;
        joinState = 0;
    }

    /**
     * joinState 1 means focus is on the back button and 0 means focus is on the list. The method
     * returns 1 on a confirm with focus on back, 0 on a confirm with focus on the list, and -1
     * otherwise.
     */
    private static int updateOtherCompList() {
        highlightIndex = ScrollList.getIndex("OtherCompList");
        boolean changed = false;
        int state = Ui.getActiveState();
        if (state == 0) {
            if (Input.isTappedIn(1, backBounds[0], backBounds[1],
                    backBounds[2], backBounds[3]) || Input.isPressed(262144)) {
                joinState = 1;
                Ui.markActive();
                Input.clear();
            }

            // While focus is on back, key 1 or 2 toggles focus and 65536 confirms. The input is
            // then flushed for this frame.
            if (joinState != 0) {
                if (Input.isPressed(1)) {
                    if (joinState == 1) {
                        joinState = 0;
                    }
                    Input.clear();
                } else if (Input.isPressed(65536)) {
                    changed = true;
                    Input.clear();
                } else if (Input.isPressed(2)) {
                    if (joinState == 0) {
                        joinState = 1;
                    } else if (joinState == 1) {
                        joinState = 0;
                    }
                    Input.clear();
                }

                Input.flush();
            }

            selectedIndex = ScrollList.handleInput("OtherCompList", 3);
            if (ScrollList.getSlotCount("OtherCompList") != 0) {
                // Decoding of handleInput results: a value of 10000 or more is a direct pick, so
                // 10003 selects row 3 and confirms. A value equal to the slot count means the
                // cursor moved past the last row, and focus goes to back.
                if (selectedIndex >= 10000) {
                    selectedIndex -= 10000;
                    joinState = 0;
                    changed = true;
                } else if (selectedIndex == ScrollList.getSlotCount("OtherCompList")) {
                    selectedIndex = ScrollList.getSlotCount("OtherCompList") - 1;
                    if (selectedIndex == ScrollList.getSlotCount("OtherCompList") - 1) {
                        joinState = 1;
                    }
                } else if (selectedIndex == -1) {
                    selectedIndex = 1;
                    joinState = 1;
                } else if (selectedIndex <= -100) {
                    selectedIndex = -selectedIndex - 100;
                    joinState = 0;
                }
            } else if (selectedIndex == 0) {
                joinState = 1;
            }
        }

        if (changed || state == 2) {
            if (joinState == 1) {
                Input.clear();
                return 1;
            }
            if (joinState == 0) {
                return 0;
            }
        }
        return -1;
    }

    private static void drawOtherCompList() {
        int titleHeight = Ui.getFrameWidth(8);
        int listY = Ui.contentY + 10 + 25
                - ScrollList.getEntry("OtherCompList")[4];
        Ui.drawFrameWithIcon(backBounds[0], backBounds[1], 8,
                backBounds[2], 2547, joinState == 1);
        int x = Ui.dialogX + 10;
        // busy2 shows the empty message even when slots exist.
        if (ScrollList.getSlotCount("OtherCompList") == 0 || busy2) {
            int saved = Ui.contentY + 20 + 25 + 5;
            Ui.drawFrameGrid(5, x - 5, saved,
                    Screen.getWidth() - 2 * Ui.dialogX - 15,
                    Ui.dialogHeight - listY + Ui.dialogY - titleHeight - 20);
            Ui.drawOutlinedText("\u5217\u8868\u4e3a\u7a7a",
                    x,
                    saved + 5,
                    0xCCCCCC, 0, 0);
            return;
        }

        short boxWidth = ScrollList.getEntry("OtherCompList")[2];
        int rowHeight = rowHeight2;
        int savedY = Ui.contentY
                + 10
                + Painter.lineHeight()
                + ScrollList.getEntry("OtherCompList")[3] - 5;
        Ui.drawFrameWithText(x, savedY, 10, boxWidth, "", false);
        ScrollList.drawList("OtherCompList", Ui.dialogX + Ui.dialogWidth - 10, ScrollList.getEntry("OtherCompList")[1],
                ScrollList.getEntry("OtherCompList")[3]);
        int listTop = Ui.contentY
                + 10
                + 25
                - ScrollList.getEntry("OtherCompList")[4];
        int[] saved2 = Painter.getClip();
        Painter.setClip(x - 5, ScrollList.getEntry("OtherCompList")[1], boxWidth,
                ScrollList.getEntry("OtherCompList")[3]);
        for (int i = 0; i < ScrollList.getSlotCount("OtherCompList"); i++) {
            int offset = ScrollList.getSlotOffset("OtherCompList", i);
            // The +5 keeps a row drawn until it starts more than 5 px below the visible height.
            if (offset - ScrollList.getEntry("OtherCompList")[4] >= ScrollList.getEntry("OtherCompList")[3] + 5
                    || offset - ScrollList.getEntry("OtherCompList")[4]
                    + ScrollList.getEntry("OtherCompList")[5]
                    / ScrollList.getSlotCount("OtherCompList") - 3 <= 0) {
                continue;
            }
            Ui.drawFrameGrid(5, x - 5, listTop - 5 + offset,
                    boxWidth, rowHeight);
            if (selectedIndex == i && joinState == 0) {
                Ui.drawFrameGrid(3, x - 7,
                        listTop - 8 + offset,
                        boxWidth + 4, rowHeight + 6);
            }
            drawReportRow(i, x, listTop - 5 + offset, rowHeight);
        }
        Painter.setClip(saved2[0], saved2[1], saved2[2], saved2[3]);
        // The total is drawn after the clip is restored so the footer is not cut off.
        Ui.drawText("\u7ade\u9009\u8005\u603b\u4eba\u6570\uff1a" + applicantCount,
                Ui.dialogX + 5,
                Ui.dialogY + Ui.dialogHeight - 2 - titleHeight, 0, 0x99FF33);
    }

    /**
     * Same as drawOtherCompList except that a title is sent first and rows are anchored 20 px
     * above the list's top entry instead of at the content top minus the scroll offset.
     */
    private static void drawOtherCompListTitled() {
        sendText("\u5176\u4ed6\u7ade\u9009\u8005");
        int titleHeight = Ui.getFrameWidth(8);
        int listY = Ui.contentY
                + 10
                + 25
                - ScrollList.getEntry("OtherCompList")[4];
        Ui.drawFrameWithIcon(backBounds[0], backBounds[1], 8,
                backBounds[2], 2547, joinState == 1);
        int x = Ui.dialogX + 10;
        if (ScrollList.getSlotCount("OtherCompList") == 0 || busy2) {
            int saved = Ui.contentY
                    + 20
                    + 25
                    + 5;
            Ui.drawFrameGrid(5, x - 5, saved,
                    Screen.getWidth() - 2 * Ui.dialogX - 15,
                    Ui.dialogHeight - listY + Ui.dialogY - titleHeight - 20);
            Ui.drawOutlinedText("\u5217\u8868\u4e3a\u7a7a",
                    x,
                    saved + 5,
                    0xCCCCCC, 0, 0);
            return;
        }

        short boxWidth = ScrollList.getEntry("OtherCompList")[2];
        int rowHeight = rowHeight2;
        int savedY = Ui.contentY
                + 10
                + Painter.lineHeight()
                + ScrollList.getEntry("OtherCompList")[3] - 5;
        Ui.drawFrameWithText(x, savedY, 10, boxWidth, "", false);
        ScrollList.drawList("OtherCompList", Ui.dialogX + Ui.dialogWidth - 10, ScrollList.getEntry("OtherCompList")[1],
                ScrollList.getEntry("OtherCompList")[3]);
        int savedY2 = ScrollList.getEntry("OtherCompList")[1] - 20;
        int[] saved2 = Painter.getClip();
        Painter.setClip(x - 5, savedY2 - 5, boxWidth,
                ScrollList.getEntry("OtherCompList")[3]);
        for (int i = 0; i < ScrollList.getSlotCount("OtherCompList"); i++) {
            int offset = ScrollList.getSlotOffset("OtherCompList", i);
            if (offset - ScrollList.getEntry("OtherCompList")[4] >= ScrollList.getEntry("OtherCompList")[3] + 5
                    || offset - ScrollList.getEntry("OtherCompList")[4]
                    + ScrollList.getEntry("OtherCompList")[5]
                    / ScrollList.getSlotCount("OtherCompList") - 3 <= 0) {
                continue;
            }
            Ui.drawFrameGrid(5, x - 5, savedY2 - 5 + offset,
                    boxWidth, rowHeight);
            if (selectedIndex == i && joinState == 0) {
                Ui.drawFrameGrid(3, x - 7,
                        savedY2 - 8 + offset,
                        boxWidth + 4, rowHeight + 6);
            }
            drawReportRow(i, x, savedY2 - 5 + offset, rowHeight);
        }
        Painter.setClip(saved2[0], saved2[1], saved2[2], saved2[3]);
        Ui.drawText("\u7ade\u9009\u8005\u603b\u4eba\u6570\uff1a" + applicantCount,
                Ui.dialogX + 5,
                Ui.dialogY + Ui.dialogHeight - 2 - titleHeight, 0, 0x99FF33);
    }

}
