package unnamed;

/**
 * 外部充值：Recharge's form for the outside payment channel (kind 9900): the face value and the
 * account to be charged on the outside channel. Recharge opens it once the order number of such a
 * channel has arrived (open), runs it in its state 1 (update: 0 back to the list, 2 submit) and
 * draws it; submit() checks the fields and moves Recharge to its confirm step, after which
 * Recharge sends the order (billing request 12) with chargeResult 0. The billing server decides
 * whether anything was paid; this form credits nothing.
 */
public final class ExternalCharge {
    private static final String[] LABELS = {"面额：", "账号："};

    /** Opens the form for channel index with empty fields. */
    public static void open(int index) {
        Recharge.setSelectedIndex(index);
        SerialCharge.clearFields();
        SerialCharge.resetFocus();
    }

    /** One frame of the form: -1 while it stays, 0 back to the channel list, 2 submit. */
    public static int update() {
        int result = SerialCharge.runForm(LABELS.length);
        if (result < 0) {
            return -1;
        }
        if (result < LABELS.length) {
            SerialCharge.editField(result);
            return -1;
        }
        return result == LABELS.length ? 2 : 0;
    }

    /** Checks the face value and account and moves Recharge to its confirm step (state 2). */
    public static void submit() {
        if (Recharge.amount.equals("") || Recharge.amountValue <= 0) {
            TipPanel.showConfirm("请输入正确的充值面额!");
            return;
        }
        if (Recharge.account.equals("")) {
            TipPanel.showConfirm("请输入充值账号!");
            return;
        }
        Recharge.chargeResult = 0;
        Recharge.state = 2;
        TipPanel.showDialog("您确定充值" + Recharge.amount + "元吗?\n账号:" + Recharge.account, 0);
    }

    public static void draw() {
        SerialCharge.drawForm(LABELS, LABELS.length);
    }
}
