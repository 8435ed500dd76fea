/*
 * Shows the player's garrisons as a scrolling list above three buttons, and lets the player
 * refresh the list, leave, or recall the focused garrison. open resets the focus, sends the army
 * request and shows a waiting tip. updateScreen runs once per frame: it lets any open tip finish,
 * closes the waiting tip and clamps the focus once ArmyData has new data, resolves a pending
 * recall confirmation, and otherwise moves the focus and acts on the chosen button. drawScreen
 * repaints and moves scrollTop so the focused row stays visible. Both use listRect and buttonRect,
 * so taps land where rows and buttons were drawn.
 */
package unnamed;

/**
 * 驻防（GameState 状态 36）：the player's garrisons (ArmyData's type 3: where each stands, since
 * when, its first general, whether it is fighting), one row each, with the buttons 召回 (recall the
 * focused garrison), 刷新 (ask the army situation again) and 返回. The army situation request is
 * the one ArmyMenu sends (reqArmyAction 0x1600); its answer refreshes ArmyData.
 */
public final class GarrisonPanel {
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int fontHeight = Canvas2.getFontHeight();
    /**
     * At a screen 240 pixels wide this is 40 + 2 * 5 = 50.
     */
    private static int buttonWidth = 40 + 2 * (5 * DeviceInfo.getScreenWidth() / 240);
    private static final String[] BUTTONS = {"召回", "刷新", "返回"};

    /** Focused row; rows count from 0 and BUTTONS follow them when focus is on the buttons. */
    private static int row;
    /**
     * Index into BUTTONS; onButtons says whether the focus is on the buttons or on the list.
     */
    private static int button;
    private static boolean onButtons;
    /**
     * First list row drawn; only drawScreen changes it.
     */
    private static int scrollTop;
    /** 1 while a recall asks for confirmation. */
    private static int confirmStep;

    /** Opens the screen and asks for the army situation. */
    public static void open() {
        row = 0;
        button = 0;
        // This counts the garrisons already in ArmyData, before the answer arrives; with none, the
        // focus starts on the buttons.
        onButtons = garrisonCount() == 0;
        scrollTop = 0;
        confirmStep = 0;
        // the answer (0x8600) goes to ArmyMenu.onMessage, which rebuilds ArmyMenu's list: its layout must exist
        ArmyMenu.setup();
        requestArmies();
        TipPanel.showWaiting("数据读取中..");
    }

    /**
     * The body is the single byte 7, sent under 5632 (0x1600); the DataReader buffer under this
     * key is released once its bytes are taken.
     */
    private static void requestArmies() {
        String key = "reqArmyAction";
        DataReader.begin(key);
        DataReader.writeByte(key, 7);
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 5632, data);
    }

    private static int garrisonCount() {
        // No groups counts as zero garrisons.
        short[][] groups = ArmyData.getGroups(3);
        return groups == null ? 0 : groups.length;
    }

    /** One frame: -1 while the screen stays, 0 to leave it (GameState then restores the scene). */
    public static int updateScreen() {
        // While a tip is shown, input is ignored; the flag drops once checkTimeout returns 0 or
        // more.
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return -1;
        }
        // After new data the row may point past the shorter list: with 0 garrisons the first clamp
        // gives -1 and the second gives 0.
        if (ArmyData.isUpdated()) {
            TipPanel.closeWaiting();
            if (row >= garrisonCount()) {
                row = garrisonCount() - 1;
            }
            if (row < 0) {
                row = 0;
            }
        }
        // Answer to the dialog opened below: 0 recalls the garrison at row as it is now, 1
        // cancels, anything else keeps waiting.
        if (confirmStep == 1) {
            int answer = TipPanel.checkTimeout();
            if (answer == 0) {
                confirmStep = 0;
                ActionSender.recallType = 3;
                ActionSender.sendRecall(1, new long[]{ArmyData.getGarrisonId(row)});
                TipPanel.showWaiting("召回驻军");
            } else if (answer == 1) {
                confirmStep = 0;
            }
            return -1;
        }
        int count = garrisonCount();
        int chosen = -1;
        // 0x40000 chooses 返回 at once; bits 1 and 2 move through the list, 4 and 8 through the
        // buttons, and 0x10000 selects.
        if (InputState.isPressed(0x40000)) {
            chosen = 2;
        } else if (InputState.isPressed(1)) {
            if (onButtons) {
                // Moving up from the buttons goes back to the list unless it is empty.
                onButtons = count == 0;
            } else if (row > 0) {
                row--;
            }
        } else if (InputState.isPressed(2)) {
            if (!onButtons) {
                if (row < count - 1) {
                    row++;
                } else {
                    // Moving down past the last row moves the focus to the buttons; with an empty
                    // list this happens at once.
                    onButtons = true;
                }
            }
        } else if (InputState.isPressed(4)) {
            if (onButtons) {
                // The focus wraps around: from button 0, (0 + 3 - 1) % 3 = 2.
                button = (button + BUTTONS.length - 1) % BUTTONS.length;
            }
        } else if (InputState.isPressed(8)) {
            if (onButtons) {
                button = (button + 1) % BUTTONS.length;
            }
        } else if (InputState.isPressed(0x10000)) {
            // Selecting on the list means recall (button 0) for the focused row.
            chosen = onButtons ? button : 0;
        } else {
            // A tap on a button chooses it; a tap on a row only focuses it, and only rows drawn
            // whole inside the list area count.
            for (int i = 0; i < BUTTONS.length; i++) {
                int[] r = buttonRect(i);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    onButtons = true;
                    button = i;
                    chosen = i;
                }
            }
            int[] list = listRect();
            for (int i = 0; i < count; i++) {
                int y = list[1] + (i - scrollTop) * rowHeight();
                if (i >= scrollTop && y + rowHeight() <= list[1] + list[3] && InputState.isTapped(1, list[0], y, list[2], rowHeight())) {
                    row = i;
                    onButtons = false;
                }
            }
        }
        if (chosen < 0) {
            return -1;
        }
        // Clearing the input keeps the same press from acting again on the next frame.
        InputState.clear();
        if (chosen == 2) {
            return 0;
        }
        if (chosen == 1) {
            requestArmies();
            TipPanel.showWaiting("数据读取中..");
        } else if (count == 0) {
            TipPanel.showConfirm("当前没有驻防部队");
        } else if (ArmyData.getGarrisonBattleState(row) == 1) {
            TipPanel.showConfirm("战斗中的驻军不能召回");
        } else {
            TipPanel.showDialog("确定召回驻守在" + ArmyData.getGarrisonPlace(row) + "的部队吗？", 0);
            confirmStep = 1;
        }
        return -1;
    }

    public static void drawScreen() {
        Canvas2.setClip(0, 0, screenWidth, screenHeight);
        Canvas2.clear(0);
        int x = TipPanel.dialogX;
        int y = TipPanel.dialogY;
        int width = TipPanel.dialogWidth;
        int height = TipPanel.dialogHeight;
        TipPanel.drawFrameGrid(4, x, y, width, height);
        String title = "驻防";
        Canvas2.drawString(title, x + (width - Canvas2.stringWidth(title)) / 2, y + 5, 16637098, 3348224, 0);
        int[] list = listRect();
        TipPanel.drawFrameGrid(5, list[0], list[1], list[2], list[3]);
        int count = garrisonCount();
        int rowH = rowHeight();
        // Number of whole rows that fit: a list 100 high with rows 34 high holds 2.
        int visible = list[3] / rowH;
        if (row < scrollTop) {
            scrollTop = row;
        } else if (row >= scrollTop + visible) {
            scrollTop = row - visible + 1;
        }
        // The old clip is saved and restored after the list, so the extra, partly shown row that
        // the loop draws is cut off at the list's edge.
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(list[0], list[1], list[2], list[3]);
        if (count == 0) {
            Canvas2.drawString("当前没有驻防部队", list[0] + 5, list[1] + 5, 8321219, 0, 0);
        }
        for (int i = scrollTop; i < count && i < scrollTop + visible + 1; i++) {
            int top = list[1] + (i - scrollTop) * rowH;
            long[] generals = ArmyData.getGarrisonGenerals(i);
            // The name of the first general comes from ItemTable table 0; it is empty when there
            // are no generals or the id is not found.
            int slot = generals != null && generals.length > 0 ? ItemTable.findIndex(0, generals[0]) : -1;
            String general = slot >= 0 ? ItemTable.getName(0, slot) : "";
            String line1 = "【驻守】" + (general == null ? "" : general) + " " + ArmyData.getGarrisonPlace(i);
            // The start time is taken from server time and the difference is divided by 1000
            // before formatting: a difference of 90000 gives 90.
            String line2 = ArmyData.getGarrisonBattleState(i) == 1 ? "状态:战斗中" : "持续时间:" + TipPanel.formatDuration((GameState.getServerTime() - ArmyData.getGarrisonStart(i)) / 1000L);
            Canvas2.drawString(line1, list[0] + 5, top + 3, 8321219, 0, 0);
            Canvas2.drawString(line2, list[0] + 10, top + 3 + fontHeight + 2, ArmyData.getGarrisonBattleState(i) == 1 ? 16711680 : 3328089, 0, 0);
            if (i == row && !onButtons) {
                TipPanel.drawFrameGrid(3, list[0] + 1, top + 1, list[2] - 2, rowH - 2);
                Canvas2.setColor(16776960);
                Canvas2.drawRect(list[0] + 1, top + 1, list[2] - 3, rowH - 3);
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        for (int i = 0; i < BUTTONS.length; i++) {
            int[] r = buttonRect(i);
            TipPanel.drawFrameWithText(r[0], r[1], 8, r[2], BUTTONS[i], false);
            if (onButtons && i == button) {
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1);
            }
        }
        // The dialog is drawn last so it covers the list, both for a tip and for a pending
        // confirmation.
        if (TipPanel.active || confirmStep == 1) {
            TipPanel.draw();
        }
    }

    private static int rowHeight() {
        // Two text lines plus padding: at a font height of 12 this is 34.
        return 2 * fontHeight + 10;
    }

    /** The list area inside the frame: {x, y, width, height}. */
    private static int[] listRect() {
        // The list runs from below the title to 5 pixels above the button row.
        int top = TipPanel.dialogY + fontHeight + 10;
        int bottom = buttonRect(0)[1] - 5;
        return new int[]{TipPanel.dialogX + 5, top, TipPanel.dialogWidth - 10, bottom - top};
    }

    private static int[] buttonRect(int i) {
        // The buttons use frame 8's size as their height, but never less than the font height plus
        // 6.
        int height = TipPanel.getFrameWidth(8);
        if (height < fontHeight + 6) {
            height = fontHeight + 6;
        }
        // Spreads the three buttons across the dialog width minus 10 pixels of margin: with a
        // width of 220 and buttons 50 wide, the gap is (210 - 150) / 2 = 30.
        int gap = (TipPanel.dialogWidth - 10 - BUTTONS.length * buttonWidth) / (BUTTONS.length - 1);
        int x = TipPanel.dialogX + 5 + i * (buttonWidth + gap);
        return new int[]{x, TipPanel.dialogY + TipPanel.dialogHeight - 5 - height, buttonWidth, height};
    }
}
