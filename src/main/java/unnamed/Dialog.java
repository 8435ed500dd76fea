package unnamed;

/**
 * The number input dialog that Market opens over its exchange (openInput / updateInput /
 * drawInput): it is NationPanel's number-adjust dialog, which the city panel's tax rate uses too.
 *
 * HostPoller also routes here the answers 0x814B, 0x814D and 0x8404 to 0x8454 (0x8420 in two
 * forms, told apart by a leading byte HostPoller reads). Their requests (0x114B, 0x114D, 0x1404 to
 * 0x1454) are sent by no screen of this client, so no state waits for them; each is read as byte
 * result, string message, and a non-empty message is shown.
 */
public final class Dialog {
    /**
     * Set by DialogPanel when the text of use-item 5 is shown (type 2, action 19); the screen that
     * asks for item 5 is not in this client, so nothing else reads them.
     */
    public static int type;
    public static int action;

    /** Opens the number dialog: a value from min to max, with the message above and the label. */
    public static void openInput(long min, long max, String message, String label) {
        NationPanel.initAdjust(min, max, message, label);
    }

    /** One frame of the number dialog: -100 cancelled, 0 or more the chosen value, else still open. */
    public static long updateInput() {
        return NationPanel.handleAdjustInput();
    }

    public static void drawInput() {
        NationPanel.drawAdjust();
    }

    /** An answer no request of this client asks for: byte result, string message. */
    private static void readNotice(String s) {
        DataReader.readByte(s);
        String message = DataReader.readString(s);
        TipPanel.closeWaiting();
        if (message.length() > 0) {
            TipPanel.showConfirm(message);
        }
    }

    public static void handle814B(String s) {
        readNotice(s);
    }

    public static void handle814D(String s) {
        readNotice(s);
    }

    public static void handle8404(String s) {
        readNotice(s);
    }

    public static void handle8406(String s) {
        readNotice(s);
    }

    public static void handle8408(String s) {
        readNotice(s);
    }

    public static void handle840A(String s) {
        readNotice(s);
    }

    public static void handle840C(String s) {
        readNotice(s);
    }

    public static void handle840E(String s) {
        readNotice(s);
    }

    public static void handle8410(String s) {
        readNotice(s);
    }

    public static void handle8412(String s) {
        readNotice(s);
    }

    public static void handle8414(String s) {
        readNotice(s);
    }

    public static void handle8416(String s) {
        readNotice(s);
    }

    public static void handle8418(String s) {
        readNotice(s);
    }

    public static void handle841A(String s) {
        readNotice(s);
    }

    public static void handle841C(String s) {
        readNotice(s);
    }

    public static void handle841D(String s) {
        readNotice(s);
    }

    public static void handle841E(String s) {
        readNotice(s);
    }

    public static void handle8420Default(String s) {
        readNotice(s);
    }

    public static void handle8420Variant(String s) {
        readNotice(s);
    }

    public static void handle8422(String s) {
        readNotice(s);
    }

    public static void handle8424(String s) {
        readNotice(s);
    }

    public static void handle8426(String s) {
        readNotice(s);
    }

    public static void handle8428(String s) {
        readNotice(s);
    }

    public static void handle842A(String s) {
        readNotice(s);
    }

    public static void handle842C(String s) {
        readNotice(s);
    }

    public static void handle842D(String s) {
        readNotice(s);
    }

    public static void handle842E(String s) {
        readNotice(s);
    }

    public static void handle842F(String s) {
        readNotice(s);
    }

    public static void handle8430(String s) {
        readNotice(s);
    }

    public static void handle8432(String s) {
        readNotice(s);
    }

    public static void handle8434(String s) {
        readNotice(s);
    }

    public static void handle8436(String s) {
        readNotice(s);
    }

    public static void handle8438(String s) {
        readNotice(s);
    }

    public static void handle843A(String s) {
        readNotice(s);
    }

    public static void handle843C(String s) {
        readNotice(s);
    }

    public static void handle843E(String s) {
        readNotice(s);
    }

    public static void handle843F(String s) {
        readNotice(s);
    }

    public static void handle8440(String s) {
        readNotice(s);
    }

    public static void handle8442(String s) {
        readNotice(s);
    }

    public static void handle8446(String s) {
        readNotice(s);
    }

    public static void handle8448(String s) {
        readNotice(s);
    }

    public static void handle844B(String s) {
        readNotice(s);
    }

    public static void handle844D(String s) {
        readNotice(s);
    }

    public static void handle844F(String s) {
        readNotice(s);
    }

    public static void handle8450(String s) {
        readNotice(s);
    }

    public static void handle8452(String s) {
        readNotice(s);
    }

    public static void handle8454(String s) {
        readNotice(s);
    }
}
