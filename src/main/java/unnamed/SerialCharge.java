package unnamed;

/**
 * 充值卡充值：Recharge's form for the card channels (kinds 2713 to 2715). Choosing such a channel
 * asks for an order number (billing request 13) with pending at 1; once it arrives Recharge opens
 * this form (open), runs it in its state 1 (update: 0 back to the list, 2 submit) and draws it.
 * submit() checks the face value, card number and card password and moves Recharge to its confirm
 * step: with a card number and password pending drops to 0 and the confirmed order goes out with
 * them (billing request 12, Recharge.submitOrder); with neither, pending stays 1 and the confirmed
 * order is paid on the payment page instead (PaymentRequest). The billing server decides whether
 * anything was paid; this form credits nothing.
 */
public final class SerialCharge {
    /** 1 from the choice of a card channel until a card is submitted, then 0 (see the top). */
    public static int pending;

    private static final String[] LABELS = {"面额：", "卡号：", "密码："};
    /** Input names of the three fields, their prompts, lengths and input types. */
    static final String[] KEYS = {"serialvalue", "serialcard", "serialpass"};
    private static final String[] PROMPTS = {"请输入充值的面额", "请输入充值卡号", "请输入充值卡密码"};
    private static final int[] LENGTHS = {5, 50, 50};
    private static final int[] TYPES = {1, 0, 0};
    private static final String[] BUTTONS = {"支付", "返回"};

    private static int fontHeight = Canvas2.getFontHeight();
    private static int buttonWidth = 40 + 2 * (5 * DeviceInfo.getScreenWidth() / 240);

    /** Focused field (0 face value, 1 card number, 2 password) or button (fields + button index). */
    private static int focus;

    /** Opens the form for channel index with empty fields. */
    public static void open(int index) {
        Recharge.setSelectedIndex(index);
        clearFields();
        focus = 0;
    }

    /** Empties the face value, account and password and their inputs. */
    static void clearFields() {
        Recharge.amount = "";
        Recharge.account = "";
        Recharge.password = "";
        Recharge.amountValue = 0;
        for (int i = 0; i < KEYS.length; i++) {
            InputState.clearText(KEYS[i]);
        }
    }

    /** One frame of the form: -1 while it stays, 0 back to the channel list, 2 submit. */
    public static int update() {
        int result = runForm(LABELS.length);
        if (result < 0) {
            return -1;
        }
        if (result < LABELS.length) {
            editField(result);
            return -1;
        }
        return result == LABELS.length ? 2 : 0;
    }

    /**
     * Takes the typed texts into Recharge's fields and moves the focus over the first `fields`
     * fields and the two buttons. Gives the index activated (fields first, then the buttons) or
     * -1.
     */
    static int runForm(int fields) {
        takeTyped(fields);
        int count = fields + BUTTONS.length;
        int picked = -1;
        if (InputState.isPressed(0x20000)) {
            picked = fields;
        } else if (InputState.isPressed(0x40000)) {
            picked = fields + 1;
        } else if (InputState.isPressed(1)) {
            focus = (focus + count - 1) % count;
        } else if (InputState.isPressed(2)) {
            focus = (focus + 1) % count;
        } else if (InputState.isPressed(4) && focus > fields) {
            focus--;
        } else if (InputState.isPressed(8) && focus >= fields && focus < count - 1) {
            focus++;
        } else if (InputState.isPressed(0x10000)) {
            picked = focus;
        } else {
            for (int i = 0; i < count; i++) {
                int[] r = i < fields ? fieldRect(i, fields) : buttonRect(i - fields);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    focus = i;
                    picked = i;
                }
            }
        }
        if (picked >= 0) {
            InputState.clearKeys();
        }
        return picked;
    }

    private static void takeTyped(int fields) {
        String value = InputState.getText(KEYS[0]);
        if (!value.equals("") && !value.equals(Recharge.amount)) {
            if (DeviceInfo.isNumeric(value)) {
                Recharge.amount = value;
                Recharge.amountValue = DeviceInfo.parseInt(value);
            } else {
                TipPanel.showConfirm("请输入数值型的面额值!");
                InputState.clearText(KEYS[0]);
            }
        }
        if (fields > 1) {
            value = InputState.getText(KEYS[1]);
            if (!value.equals("") && !value.equals(Recharge.account)) {
                Recharge.account = value;
            }
        }
        if (fields > 2) {
            value = InputState.getText(KEYS[2]);
            if (!value.equals("") && !value.equals(Recharge.password)) {
                Recharge.password = value;
            }
        }
    }

    /** Opens the text input of field i with its current value. */
    static void editField(int i) {
        String current = i == 0 ? Recharge.amount : i == 1 ? Recharge.account : Recharge.password;
        InputState.openInput(KEYS[i], PROMPTS[i], current, 0, 0, LENGTHS[i], TYPES[i], i == 2);
    }

    /** Checks the form and moves Recharge to its confirm step (state 2); see the top. */
    public static void submit() {
        if (Recharge.amount.equals("") || Recharge.amountValue <= 0) {
            TipPanel.showConfirm("请输入正确的充值面额!");
            return;
        }
        boolean card = !Recharge.account.equals("");
        boolean pass = !Recharge.password.equals("");
        if (card && !pass) {
            TipPanel.showConfirm("请输入充值卡密码!");
            return;
        }
        if (pass && !card) {
            TipPanel.showConfirm("请输入充值卡号!");
            return;
        }
        pending = card ? 0 : 1;
        Recharge.state = 2;
        if (card) {
            TipPanel.showDialog("您确定用充值卡充值" + Recharge.amount + "元吗?\n卡号:" + Recharge.account, 0);
        } else {
            TipPanel.showDialog("您确定充值" + Recharge.amount + "元吗?\n确定后将打开支付页面完成支付。", 0);
        }
    }

    public static void draw() {
        drawForm(LABELS, LABELS.length);
    }

    /** The form: the channel's name, description and order number, the fields, the buttons. */
    static void drawForm(String[] labels, int fields) {
        Recharge.drawBackground((short) 3075);
        int x = TipPanel.dialogX + 5;
        int y = TipPanel.contentY + 5;
        int width = TipPanel.dialogWidth - 10;
        int index = Recharge.chargeIndex;
        String name = Recharge.channelLabels != null && index < Recharge.channelLabels.length ? Recharge.channelLabels[index] : "";
        String about = Recharge.channelIcons != null && index < Recharge.channelIcons.length && Recharge.channelIcons[index] != null ? Recharge.channelIcons[index] : "";
        Canvas2.drawString(name, x + 5, y, 16637098, 3348224, 0);
        y += fontHeight + 4;
        int top = fieldRect(0, fields)[1] - 5;
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(x, y, width, top - fontHeight - 6 - y);
        Canvas2.setColor(3328089);
        Canvas2.drawWrappedText(about, x + 5, y, x + 5, y, width - 10, top - fontHeight - 6 - y);
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        Canvas2.drawString("订单号:" + (Recharge.orderNo == null ? "" : Recharge.orderNo), x + 5, top - fontHeight - 4, 3381657, 0, 0);
        for (int i = 0; i < fields; i++) {
            int[] r = fieldRect(i, fields);
            Canvas2.drawString(labels[i], x + 5, r[1] + (r[3] - fontHeight) / 2, 13421772, 0, 0);
            TipPanel.drawFrameGrid(5, r[0], r[1], r[2], r[3]);
            String value = i == 0 ? Recharge.amount : i == 1 ? Recharge.account : maskOf(Recharge.password);
            Canvas2.drawString(value, r[0] + 5, r[1] + (r[3] - fontHeight) / 2, 16711680, 0, 0);
            if (focus == i) {
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1);
            }
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            int[] r = buttonRect(i);
            TipPanel.drawFrameWithText(r[0], r[1], 8, r[2], BUTTONS[i], false);
            if (focus == fields + i) {
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1);
            }
        }
    }

    private static String maskOf(String text) {
        StringBuffer mask = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            mask.append('*');
        }
        return mask.toString();
    }

    /** Field i of fields rows, stacked above the buttons: {x, y, width, height}. */
    private static int[] fieldRect(int i, int fields) {
        int height = fontHeight + 8;
        int labelWidth = Canvas2.stringWidth(LABELS[0]) + 10;
        int bottom = buttonRect(0)[1] - 10;
        int y = bottom - (fields - i) * (height + 6);
        return new int[]{TipPanel.dialogX + 5 + labelWidth, y, TipPanel.dialogWidth - 15 - labelWidth, height};
    }

    private static int[] buttonRect(int i) {
        int height = TipPanel.getFrameWidth(8);
        if (height < fontHeight + 6) {
            height = fontHeight + 6;
        }
        int x = i == 0 ? TipPanel.dialogX + 5 : TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth;
        return new int[]{x, TipPanel.dialogY + TipPanel.dialogHeight - 5 - height, buttonWidth, height};
    }

    /** The focus of the form opened last (ExternalCharge shares the form). */
    static void resetFocus() {
        focus = 0;
    }
}
