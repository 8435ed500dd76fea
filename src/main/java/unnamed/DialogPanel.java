/*
 * Shows a scrollable text dialog built from static state shared between calls. show stores the
 * text, sizes the "illu" scroll area from TipPanel's panel geometry and places one return button.
 * update runs once per frame, moving focus between the scroll area (focus 0) and the button (focus
 * 1), and returns 0 once the button fires and the state is cleared. paint draws the title, frame,
 * button, scroll bar and the text shifted by the scroll position. requestUseItem sends an item
 * byte and remembers it, and onUseItemResponse uses that byte to store the returned text and then
 * open this dialog or switch another screen's mode.
 */
package unnamed;

public final class DialogPanel {
    static int screenWidth = DeviceInfo.getWidth();
    static int screenHeight = DeviceInfo.getHeight();
    /**
     * Scales 5 pixels at a width of 240; a 480-wide screen gives 10, which makes buttonWidth 40 +
     * 2 * 10 = 60.
     */
    private static int margin = 5 * screenWidth / 240;
    private static short textWidth;
    private static short textHeight;
    static int lineSpacing = Canvas2.getFontHeight();
    static int buttonHeight = TipPanel.getRowHeight(8);
    static int buttonWidth = 40 + 2 * margin;
    /** The same button height and line height under the names other screens use. */
    static int buttonSize = buttonHeight;
    static int lineHeight = lineSpacing;
    private static String text;
    /**
     * 1 while the return button has focus, 0 while the scroll area has it; show starts with 1.
     */
    private static byte focus;
    private static short titleId;
    private static String title;
    /**
     * Server texts indexed by item byte; 10 entries allocated on the first response, so item bytes
     * must be 0 to 9.
     */
    public static String[] itemMessages;
    private static byte usedItem;

    public static void init()
    {
        UiLayout.init();
        UiLayout.init();
        SelectList.init();
        ScrollBar.init();
        SelectList.init();
        Canvas2.init();
    }

    static void drawTitle(final short id) {
        TipPanel.drawTitle(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, id, false);
        TipPanel.drawFrame(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getRowHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getRowHeight(9));
    }

    static void drawBackground() {
        Canvas2.fillAlphaRect(1714690, 80, TipPanel.panelX, TipPanel.panelY, TipPanel.panelWidth, TipPanel.panelHeight);
    }

    public static void show(final String text, final short titleId, final String title) {
        DialogPanel.text = text;
        DialogPanel.titleId = titleId;
        DialogPanel.title = title;
        DialogPanel.textWidth = (short) (TipPanel.panelWidth - 10);
        // Leaves room below the text area for the button plus a 15-pixel margin.
        DialogPanel.textHeight = (short) (TipPanel.contentHeight - 15 - DialogPanel.buttonHeight);
        // Scroll range is the wrapped text height at 20 pixels narrower than the area, plus one
        // spare line.
        final int contentHeight = TipPanel.getTextHeight(DialogPanel.text, DialogPanel.textWidth - 20) + DialogPanel.lineSpacing;
        ScrollBar.reset("illu");
        ScrollBar.setBounds("illu", new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), DialogPanel.textWidth, DialogPanel.textHeight });
        ScrollBar.setContentSize("illu", DialogPanel.textWidth, contentHeight);
        UiLayout.clear("illu", true);
        UiLayout.create("illureturn", 8, 2547, 2547, "", DialogPanel.buttonWidth);
        // The button is right-aligned to the text area and 5 pixels above the panel's bottom edge;
        // it is added to "illu" only when place returns 0.
        if (UiLayout.place("illu", TipPanel.panelX + DialogPanel.textWidth - DialogPanel.buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 5 - DialogPanel.buttonHeight, DialogPanel.buttonWidth, DialogPanel.buttonHeight) == 0) {
            UiLayout.addButton("illu", "illureturn"); // 将"illureturn"按钮添加到"illu"的按钮列表
        }
        DialogPanel.focus = 1;
    }

    public static int update() {
        final int scrollResult;
        // The scroll area is updated in mode 3 while it has focus and in mode 2 otherwise; a
        // result of 2, or state entry 3 reaching entry 7, moves focus to the button, and input is
        // cleared only for result 2.
        if ((scrollResult = ScrollBar.update("illu", (DialogPanel.focus == 0) ? 3 : 2)) == 2 || ScrollBar.getState("illu")[3] >= ScrollBar.getState("illu")[7]) {
            DialogPanel.focus = 1;
            if (scrollResult == 2) {
                InputState.clear();
            }
        }
        // Key 1 pressed while the button has focus hands focus back to the scroll area.
        if (InputState.isPressed(1) && DialogPanel.focus == 1) {
            DialogPanel.focus = 0;
            InputState.clear();
        }
        if (InputState.isPressed(262144)) {
            TipPanel.refresh();
            UiLayout.setFocus("illu", UiLayout.getFocus("illu") - 1);
            InputState.clear();
        }
        // The layout is updated in mode 3 while the button has focus; a returned button name
        // ending in "2" closes the dialog.
        final String pressed = UiLayout.update("illu", (DialogPanel.focus == 1) ? 3 : 2);
        if (pressed.endsWith("2"))
        {
            DialogPanel.text = null;
            UiLayout.clear("illu", true);
            ScrollBar.reset("illu");
            return 0;
        }
        return -1;
    }

    public static void paint() {
        // A title string takes precedence; only when it is null is the title image titleId drawn.
        if (DialogPanel.title != null) //出现文本框且文本框有标题
        {
            final String titleText = DialogPanel.title;
            TipPanel.drawTitleText(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, titleText, false);
            TipPanel.drawFrame(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getRowHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getRowHeight(9));
        } else {
            drawTitle(DialogPanel.titleId);
        }
        UiLayout.draw("illu", DialogPanel.focus == 1, false);
        final int x = TipPanel.panelX + 5;
        final int y = TipPanel.contentY + 5;
        final short scroll = ScrollBar.getState("illu")[5];
        TipPanel.drawFrame(5, x, y, DialogPanel.textWidth, DialogPanel.textHeight);
        ScrollBar.drawScrollBar("illu", x + DialogPanel.textWidth - 5, y + 3, DialogPanel.textHeight - 6);
        Canvas2.setColor(6280918);
        // The text starts at the top edge minus the scroll amount from state entry 5 and is
        // clipped to the inner rectangle, so scrolling slides it upward.
        Canvas2.drawWrappedText(DialogPanel.text, x + 5, y + 5 - scroll, x + 5, y + 5, DialogPanel.textWidth - 15, DialogPanel.textHeight - 10);
    }

    /**
     * usedItem is kept so the response handler knows which item it answers.
     */
    public static void requestUseItem(final byte item) {
        DialogPanel.usedItem = item;
        final String name = "reqUseItem";
        // The payload is written into the named buffer "reqUseItem", copied out and closed before
        // it is sent as message 4120.
        DataReader.open(name);
        DataReader.writeByte(name, item);
        final byte[] data = DataReader.toByteArray(name);
        DataReader.close(name);
        NetSender.send((short) 4120, data);
    }

    public static void onUseItemResponse(final String s) {
        TipPanel.setLoading(false);
        final byte result = DataReader.readByte(s);
        if (DialogPanel.itemMessages == null) {
            DialogPanel.itemMessages = new String[10];
        }
        // Result 0 stores the text under usedItem; items 1 and 2 show it and set
        // CityPanel.panelMode to 104, items 3 to 5 set their screen's state before showing it, and
        // items 6 to 8 open a GeneralRoster view without showing the dialog.
        if (result == 0) {
            DialogPanel.itemMessages[DialogPanel.usedItem] = DataReader.readString(s);
            if (DialogPanel.usedItem == 1) {
                show(DialogPanel.itemMessages[1], (short) 3674, null);
                CityPanel.panelMode = 104;
            } else if (DialogPanel.usedItem == 2) {
                show(DialogPanel.itemMessages[2], (short) 3675, null);
                CityPanel.panelMode = 104;
            } else {
                if (DialogPanel.usedItem == 3) {
                    BuildMenu.state = 10;
                    show(DialogPanel.itemMessages[3], (short) 2592, null);
                    return;
                }
                if (DialogPanel.usedItem == 4) {
                    ActionSender.state = 16;
                    show(DialogPanel.itemMessages[4], (short) 3503, null);
                    return;
                }
                if (DialogPanel.usedItem == 5) {
                    Dialog.type = 2;
                    Dialog.action = 19;
                    show(DialogPanel.itemMessages[5], (short) 2822, null);
                    return;
                }
                if (DialogPanel.usedItem == 6) {
                    GeneralRoster.mode = 4;
                    GeneralRoster.openTraining(20);
                    return;
                }
                if (DialogPanel.usedItem == 7) {
                    GeneralRoster.mode = 6;
                    GeneralRoster.openReform(13);
                    return;
                }
                if (DialogPanel.usedItem == 8) {
                    GeneralRoster.mode = 2;
                    GeneralRoster.openCompound(8);
                }
            }
        } else {
            // Any nonzero result shows a failure message and stores nothing.
            TipPanel.showMessage("请求失败!");
        }
    }

    /** Opens the dialog (show): GameState's server message and the rule texts. */
    public static void showDialog(final String text, final short titleId, final String title) {
        show(text, titleId, title);
    }

    /** Runs one frame of the dialog (update): 0 once it was closed, -1 while it stays. */
    public static int updateDialog() {
        return update();
    }

    public static void drawDialog() {
        // Same as paint.
        paint();
    }

    public static void draw() {
        // Same as paint.
        paint();
    }

    static void drawTitleBar(final short id) {
        drawTitle(id);
    }

    /** The dialog frame with a caption in the title bar instead of a title image. */
    static void drawCaption(final String caption) {
        TipPanel.drawTitleText(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, caption, false);
        TipPanel.drawFrame(4, TipPanel.panelX, TipPanel.panelY + TipPanel.getRowHeight(9), TipPanel.panelWidth, TipPanel.panelHeight - TipPanel.getRowHeight(9));
    }

    /** Drops the text, the "illu" scroll area and its buttons, as update does on closing. */
    public static void close() {
        DialogPanel.text = null;
        UiLayout.clear("illu", true);
        ScrollBar.reset("illu");
    }

    public static void dismiss() {
        // Same as close.
        close();
    }

    /** paint, with the title text, or the title image titleId when the text is null. */
    public static void drawIllu(final String title, final short titleId) {
        DialogPanel.title = title;
        DialogPanel.titleId = titleId;
        paint();
    }
}
