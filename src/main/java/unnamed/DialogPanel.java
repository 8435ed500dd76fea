package unnamed;

public final class DialogPanel {
    static int screenWidth = Screen.getWidth();
    static int screenHeight = Screen.getHeight();
    /**
     * Scales 5 pixels on a 240-wide screen; at 480 wide the margin is 10, which makes buttonWidth
     * 60.
     */
    private static int margin = 5 * screenWidth / 240;
    private static short textWidth;
    private static short textHeight;
    static int lineSpacing = Canvas2.getFontHeight();
    static int buttonHeight = Painter.getRowHeight(8);
    static int buttonWidth = 40 + 2 * margin;
    private static String text;
    private static byte focus;
    private static short titleId;
    private static String title;
    public static String[] itemMessages;
    private static byte usedItem;

    /**
     * Initializes the helper modules that the "illu" dialog uses.
     */
    public static void init()
    {
        ButtonFactory.init();
        UiLayout.init();
        ListStore.init();
        Analytics.init();
        AreaManager.init();
        TextRenderer.init();
    }

    static void drawTitle(final short id) {
        Painter.drawTitle(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, id, false);
        Painter.drawFrame(4, Painter.panelX, Painter.panelY + Painter.getRowHeight(9), Painter.panelWidth, Painter.panelHeight - Painter.getRowHeight(9));
    }

    static void drawBackground() {
        Canvas2.fillAlphaRect(1714690, 80, Painter.panelX, Painter.panelY, Painter.panelWidth, Painter.panelHeight);
    }

    /**
     * Every call resets the "illu" scroll area and its buttons, and replaces any dialog shown
     * before.
     */
    public static void show(final String text, final short titleId, final String title) {
        DialogPanel.text = text;
        DialogPanel.titleId = titleId;
        DialogPanel.title = title;
        DialogPanel.textWidth = (short) (Painter.panelWidth - 10);
        DialogPanel.textHeight = (short) (Painter.contentHeight - 15 - DialogPanel.buttonHeight);
        // The text height is measured at textWidth - 20, plus one spare line so the last line can
        // scroll fully into view.
        final int contentHeight = Painter.getTextHeight(DialogPanel.text, DialogPanel.textWidth - 20) + DialogPanel.lineSpacing;
        Analytics.reset("illu");
        Analytics.setBounds("illu", new short[] { (short) (Painter.panelX + 5), (short) (Painter.contentY + 5), DialogPanel.textWidth, DialogPanel.textHeight });
        Analytics.setContentSize("illu", DialogPanel.textWidth, contentHeight);
        UiLayout.clear("illu", true);
        ButtonFactory.create("illureturn", 8, 2547, 2547, "", DialogPanel.buttonWidth);
        // The return button is added only when the placement call returns 0.
        if (UiLayout.place("illu", Painter.panelX + DialogPanel.textWidth - DialogPanel.buttonWidth, Painter.panelY + Painter.panelHeight - 5 - DialogPanel.buttonHeight, DialogPanel.buttonWidth, DialogPanel.buttonHeight) == 0) {
            UiLayout.addButton("illu", "illureturn"); // 将"illureturn"按钮添加到"illu"的按钮列表
        }
        // Focus 1 means the buttons are active; focus 0 means the text scrolls.
        DialogPanel.focus = 1;
    }

    public static int update() {
        final int scrollResult;
        // Reaching the end of the text, or a scroll result of 2, hands focus to the buttons.
        if ((scrollResult = Analytics.update("illu", (DialogPanel.focus == 0) ? 3 : 2)) == 2 || Analytics.getState("illu")[3] >= Analytics.getState("illu")[7]) {
            DialogPanel.focus = 1;
            if (scrollResult == 2) {
                InputState.clear();
            }
        }
        if (InputState.isPressed(1) && DialogPanel.focus == 1) {
            DialogPanel.focus = 0;
            InputState.clear();
        }
        // Moves the button focus back one step.
        if (InputState.isPressed(262144)) {
            Painter.refresh();
            UiLayout.setFocus("illu", UiLayout.getFocus("illu") - 1);
            InputState.clear();
        }
        final String pressed = UiLayout.update("illu", (DialogPanel.focus == 1) ? 3 : 2);
        // Only a button id ending in "2" closes the dialog; it clears the text and scroll state,
        // then returns 0. Otherwise this returns -1.
        if (pressed.endsWith("2"))
        {
            DialogPanel.text = null;
            UiLayout.clear("illu", true);
            Analytics.reset("illu");
            return 0;
        }
        return -1;
    }

    public static void paint() {
        if (DialogPanel.title != null) //出现文本框且文本框有标题
        {
            final String titleText = DialogPanel.title;
            Painter.drawTitleText(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, titleText, false);
            Painter.drawFrame(4, Painter.panelX, Painter.panelY + Painter.getRowHeight(9), Painter.panelWidth, Painter.panelHeight - Painter.getRowHeight(9));
        } else {
            drawTitle(DialogPanel.titleId);
        }
        UiLayout.draw("illu", DialogPanel.focus == 1, false);
        final int x = Painter.panelX + 5;
        final int y = Painter.contentY + 5;
        // The text is drawn shifted up by the scroll offset and clipped to the frame.
        final short scroll = Analytics.getState("illu")[5];
        Painter.drawFrame(5, x, y, DialogPanel.textWidth, DialogPanel.textHeight);
        Analytics.drawScrollBar("illu", x + DialogPanel.textWidth - 5, y + 3, DialogPanel.textHeight - 6);
        Canvas2.setColor(6280918);
        Canvas2.drawWrappedText(DialogPanel.text, x + 5, y + 5 - scroll, x + 5, y + 5, DialogPanel.textWidth - 15, DialogPanel.textHeight - 10);
    }

    /**
     * The item is remembered so that the response can be matched to it; the request body is that
     * single byte.
     */
    public static void requestUseItem(final byte item) {
        DialogPanel.usedItem = item;
        final String name = "reqUseItem";
        DataReader.open(name);
        DataReader.writeByte(name, item);
        final byte[] data = DataReader.toByteArray(name);
        DataReader.close(name);
        NetSender.send((short) 4120, data);
    }

    public static void onUseItemResponse(final String s) {
        Painter.setLoading(false);
        final byte result = DataReader.readByte(s);
        // Messages are stored by item number, so item numbers must be 0 to 9.
        if (DialogPanel.itemMessages == null) {
            DialogPanel.itemMessages = new String[10];
        }
        // Result 0 means success. Items 1 to 5 show the returned text, while items 6 to 8 open
        // roster screens and only store it.
        if (result == 0) {
            DialogPanel.itemMessages[DialogPanel.usedItem] = DataReader.readString(s);
            if (DialogPanel.usedItem == 1) {
                show(DialogPanel.itemMessages[1], (short) 3674, null);
                Session.state = 104;
            } else if (DialogPanel.usedItem == 2) {
                show(DialogPanel.itemMessages[2], (short) 3675, null);
                Session.state = 104;
            } else {
                if (DialogPanel.usedItem == 3) {
                    BattleService.state = 10;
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
            Painter.showMessage("请求失败!");
        }
    }
}
