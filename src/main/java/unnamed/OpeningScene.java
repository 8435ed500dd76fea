package unnamed;

/**
 * 公告：GameState state 56, the full-screen view of a system notice (a message of kind 48) that
 * MailScreen opens with show() once its content has arrived. The text scrolls with the up and down
 * keys or a drag; the return button, fire or either soft key goes back to the state MailScreen
 * saved with GameState.setReturnState.
 */
public final class OpeningScene {
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int fontHeight = Canvas2.getFontHeight();
    private static int buttonWidth = 40 + 2 * (5 * DeviceInfo.getScreenWidth() / 240);
    /** Pixels the text moves for one key press. */
    private static int step = Canvas2.getFontHeight() + 2;

    private static String title = "";
    private static String body = "";
    private static long date;
    private static int scroll;
    private static int textHeight;
    /** Pointer y of the last frame while it drags the text, -1 when it is up. */
    private static int dragY = -1;

    /** Shows a notice (its id, title, body and date) in state 56, which the caller has set. */
    public static void show(long id, String title, String body, long date) {
        OpeningScene.title = title == null ? "" : title;
        OpeningScene.body = body == null ? "" : body;
        OpeningScene.date = date;
        scroll = 0;
        dragY = -1;
        int[] text = textRect();
        textHeight = TipPanel.getTextHeight(OpeningScene.body, text[2] - 10) + fontHeight;
        InputState.clear();
    }

    /** One frame of state 56; the notice closes back to the saved return state. */
    public static void update() {
        int[] text = textRect();
        int maxScroll = textHeight - text[3] + 10;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        int[] button = buttonRect();
        boolean close = InputState.isPressed(0x10000) || InputState.isPressed(0x20000) || InputState.isPressed(0x40000)
                || InputState.isTapped(1, button[0], button[1], button[2], button[3]);
        if (close) {
            InputState.clear();
            GameState.setState(GameState.getReturnState());
            return;
        }
        if (InputState.isPressed(1) || InputState.isHeld(1)) {
            scroll -= step;
        } else if (InputState.isPressed(2) || InputState.isHeld(2)) {
            scroll += step;
        }
        if (InputState.isPointerIn(1, text[0], text[1], text[2], text[3])) {
            int y = InputState.getPointerY();
            if (dragY >= 0) {
                scroll += dragY - y;
            }
            dragY = y;
        } else {
            dragY = -1;
        }
        if (scroll > maxScroll) {
            scroll = maxScroll;
        }
        if (scroll < 0) {
            scroll = 0;
        }
    }

    public static void draw() {
        Canvas2.setClip(0, 0, screenWidth, screenHeight);
        Canvas2.clear(0);
        int x = TipPanel.dialogX;
        int y = TipPanel.dialogY;
        int width = TipPanel.dialogWidth;
        int height = TipPanel.dialogHeight;
        TipPanel.drawFrameGrid(4, x, y, width, height);
        String head = title;
        while (head.length() > 1 && Canvas2.stringWidth(head) > width - 10) {
            head = head.substring(0, head.length() - 1);
        }
        Canvas2.drawString(head, x + (width - Canvas2.stringWidth(head)) / 2, y + 5, 16637098, 3348224, 0);
        if (date > 0L) {
            String when = TipPanel.formatDateTime(date);
            Canvas2.drawString(when, x + width - 5 - Canvas2.stringWidth(when), y + 8 + fontHeight, 3328089, 0, 0);
        }
        int[] text = textRect();
        TipPanel.drawFrameGrid(5, text[0], text[1], text[2], text[3]);
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(text[0] + 2, text[1] + 2, text[2] - 4, text[3] - 4);
        Canvas2.setColor(8321219);
        Canvas2.drawWrappedText(body, text[0] + 5, text[1] + 5 - scroll, text[0] + 5, text[1] + 5, text[2] - 10, text[3] - 10);
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        if (textHeight > text[3] - 10) {
            // the scroll position as a bar along the right edge
            int barHeight = text[3] * (text[3] - 10) / textHeight;
            int maxScroll = textHeight - text[3] + 10;
            int barY = text[1] + (text[3] - barHeight) * scroll / (maxScroll > 0 ? maxScroll : 1);
            Canvas2.setColor(16776960);
            Canvas2.fillRect(text[0] + text[2] - 4, barY, 3, barHeight);
        }
        int[] button = buttonRect();
        TipPanel.drawFrameWithText(button[0], button[1], 8, button[2], "返回", false);
    }

    /** The text box: {x, y, width, height}. */
    private static int[] textRect() {
        int top = TipPanel.dialogY + 2 * fontHeight + 14;
        int bottom = buttonRect()[1] - 5;
        return new int[]{TipPanel.dialogX + 5, top, TipPanel.dialogWidth - 10, bottom - top};
    }

    private static int[] buttonRect() {
        int height = TipPanel.getFrameWidth(8);
        if (height < fontHeight + 6) {
            height = fontHeight + 6;
        }
        return new int[]{TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, TipPanel.dialogY + TipPanel.dialogHeight - 5 - height, buttonWidth, height};
    }
}
