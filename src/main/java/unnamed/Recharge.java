/*
 * Runs the in-game recharge screen as a state machine in static fields, which update() advances
 * and draw() paints each frame. State 0 lists the payment channels fetched from the server. State
 * 1 shows the card form for the chosen channel, or hands off to ExternalCharge or SerialCharge by
 * channel kind. State 2 waits on a confirm dialog before sending the order, state 3 is the
 * gold-amount panel after an order number arrives, and state 4 is a two-command menu. Server
 * replies come back through parseChannels, onOrderCreated and onOrderSubmitted, which fill the
 * shared arrays and switch states.
 */
package unnamed;

public final class Recharge {
    /**
     * Layout sizes are computed once in the static block, and panelWidth and panelHeight are
     * recomputed by each screen that lays itself out.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int panelWidth;
    private static int panelHeight;
    private static int padding;
    private static int borderSize;
    private static int fontHeight;
    private static int buttonWidth;
    /**
     * Current screen: 0 list, 1 form, 2 confirm, 3 gold panel, 4 menu; update() returns 0 at once
     * for 5 and 10.
     */
    public static byte state;
    /**
     * True from the list request until parseChannels runs; while set, draw() shows the loading
     * text instead of rows.
     */
    private static boolean listLoading;
    /**
     * Set true in the static block and only read by state 3, which returns 0 while it is false.
     */
    private static boolean enabled;
    /**
     * The channel arrays run in parallel, indexed by list position; channelTypes[i] is sent as
     * typeId when an order is submitted.
     */
    private static String[] channelTypes;
    /**
     * Channel ids key the icon cache through indexOf, not the list position.
     */
    private static int[] channelIds;
    private static int[] iconIds;
    public static String[] channelLabels;
    /**
     * Text passed to the wrapped-text measuring and drawing calls under each channel label; an
     * empty string when a row has only five fields.
     */
    public static String[] channelIcons;
    public static String[] channelImages;
    /**
     * Kind picks the flow: 9900 and 2713 to 2715 go to other screens, and every other kind uses
     * the card form.
     */
    public static int[] channelKinds;
    /**
     * Parallel to iconIds and kept across list reloads, so each downloaded icon is loaded once per
     * channel id; a null entry means not loaded yet.
     */
    private static byte[][] iconCache;
    /**
     * Both come from the last row of the channel reply and are passed to Background.load for every
     * icon.
     */
    private static String iconExt;
    private static String iconPath;
    /**
     * List position chosen in state 0; every kind check in update() and draw() indexes
     * channelKinds with it.
     */
    public static int chargeIndex;
    /**
     * Read for kind 9900: state 2 submits only when it is 0, and onOrderCreated opens
     * ExternalCharge only when it is 1.
     */
    public static int chargeResult;
    /**
     * Focus in state 0: 0 means the channel list has it, 1 means the layout buttons have it.
     */
    private static byte selectedType;
    /**
     * Top-left of the centred gold panel, set in onOrderCreated and used by draw() in state 3.
     */
    private static short panelX;
    private static short panelY;
    /**
     * Null until onOrderCreated receives a valid number; state 3 neither handles input nor draws
     * while it is null.
     */
    public static String orderNo;
    private static String orderTail;
    public static String amount;
    /**
     * Parsed from amount; submitOrder sends it multiplied by 100.
     */
    public static int amountValue;
    public static String account;
    public static String password;
    private static String goldNum;
    /**
     * Focus in the card form: 0 means the scrolling info block has it, 1 means the input fields
     * and buttons do.
     */
    private static byte infoState;
    /**
     * Height of the scrolling image-and-text block above the form rows, clamped so the rows keep
     * at least 85 pixels.
     */
    private static int infoBlockHeight;
    /**
     * Channel whose details the form shows and whose type state 2 submits; it can differ from
     * chargeIndex when setSelectedIndex is called.
     */
    private static short selectedIndex;

    static {
        Recharge.screenWidth = DeviceInfo.getWidth();
        Recharge.screenHeight = DeviceInfo.getHeight();
        Recharge.panelWidth = TipPanel.dialogWidth - 10;
        // Padding scales with screen width, 5 pixels at 240 wide, so a 480-wide screen gives 10
        // and buttonWidth becomes 40 + 20 = 60.
        Recharge.padding = 5 * Recharge.screenWidth / 240;
        Recharge.borderSize = TipPanel.getFrameWidth(8);
        Recharge.fontHeight = Canvas2.getFontHeight();
        Recharge.buttonWidth = 40 + 2 * Recharge.padding;
        Recharge.chargeResult = 0;
        Recharge.goldNum = "";
        Recharge.orderTail = "";
        Recharge.amount = "";
        Recharge.account = "";
        Recharge.password = "";
        Recharge.enabled = true;
    }

    /**
     * Always returns to state 0 and rebuilds the list layout. The server is asked only when no
     * list is cached, and update() clears the cache on exit, so each fresh open refetches while a
     * return from the form reuses the list.
     */
    public static void requestChannels() {
        Recharge.state = 0;
        if (Recharge.channelTypes == null) {
            Recharge.listLoading = true;
            NetSender.send(11, "asset/type/list.action?session=" + NetSender.getSession() + "&target=1,2,3,5,6,7,21,91");
        }
        layoutList();
    }

    /**
     * Returns 0 when the recharge screen should close and -1 to keep running. While TipPanel is
     * active, input goes only to it, and a non-negative timeout result dismisses it.
     */
    public static int update() {
        if (TipPanel.isActive()) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.setActive(false);
            }
        }
        else {
            if (Recharge.state == 10) {
                return 0;
            }
            if (Recharge.state == 0) {
                // Set when a layout button or a list row reports activation, so the selection
                // branch runs as if TipPanel had reached state 2.
                boolean forceSelect = false;
                final String listKey = "rechargelist";
                int listResult;
                // Each break out of this block skips the selection branch with listResult -1, so
                // the screen stays open.
                select: {
                    final int activeState;
                    // Input is handled only in active state 0; state 2 means a choice is already
                    // confirmed and goes straight to selection.
                    if ((activeState = TipPanel.getActiveState()) == 0) {
                        // Key 1 on the first layout button moves focus back to the channel list.
                        if (Recharge.selectedType == 1 && UiLayout.getFocus(listKey) == 0 && InputState.isPressed(1)) {
                            Recharge.selectedType = 0;
                            InputState.clearKeys();
                        }
                        // Key 262144 jumps focus to the layout buttons and marks the panel active
                        // without selecting anything this frame.
                        if (InputState.isPressed(262144)) {
                            Recharge.selectedType = 1;
                            TipPanel.markActive();
                            InputState.clearKeys();
                            listResult = -1;
                            break select;
                        }
                        // The layout gets mode 3 while it has focus and mode 2 otherwise; a result
                        // ending in 2 counts as activation and one ending in 1 takes focus.
                        final String layoutResult = UiLayout.handleInput(listKey, (Recharge.selectedType == 1) ? 3 : 2);
                        if (layoutResult.endsWith("2")) {
                            forceSelect = true;
                            InputState.clearKeys();
                        } else if (layoutResult.endsWith("1")) {
                            Recharge.selectedType = 1;
                            InputState.clearKeys();
                            listResult = -1;
                            break select;
                        }
                        // An empty list cannot hold focus, so it passes straight to the buttons.
                        if (SelectList.getCount(listKey) <= 0 && Recharge.selectedType == 0) {
                            Recharge.selectedType = 1;
                        } else {
                            final int n7;
                            // The list returns its item count when focus moves past the last row,
                            // which passes focus to the buttons; -100 or less returns it to the
                            // list, and 10000 or more selects the current row.
                            if ((n7 = SelectList.handleInput(listKey, (Recharge.selectedType == 0) ? 3 : 2)) == SelectList.getCount(listKey) && Recharge.selectedType == 0) {
                                Recharge.selectedType = 1;
                                InputState.clearKeys();
                            } else if (n7 <= -100) {
                                Recharge.selectedType = 0;
                            } else if (n7 >= 10000) {
                                Recharge.selectedType = 0;
                                forceSelect = true;
                            }
                        }
                    }
                    // Neither a confirmed panel nor a forced selection means nothing was chosen
                    // this frame.
                    if (activeState != 2 && !forceSelect) {
                        listResult = -1;
                    }
                    else if (Recharge.selectedType == 0) {
                        final int index = SelectList.getSelected(listKey);
                        TipPanel.setPending(false);
                        Recharge.chargeIndex = index;
                        // Kind 9900 and kinds 2713-2715 are handled by their own screens
                        if (Recharge.channelKinds[Recharge.chargeIndex] == 9900) {
                            // Kind 9900 only clears chargeResult here and stays in state 0.
                            Recharge.chargeResult = 0;
                        } else if (Recharge.channelKinds[Recharge.chargeIndex] == 2713 || Recharge.channelKinds[Recharge.chargeIndex] == 2714 || Recharge.channelKinds[Recharge.chargeIndex] == 2715) {
                            // Serial kinds ask for an order serial (request 13) and clear orderNo;
                            // pending 1 makes onOrderCreated open SerialCharge when the reply
                            // arrives.
                            NetSender.send(13, "asset/charge/order-serial.action?session=" + NetSender.getSession());
                            Recharge.orderNo = null;
                            SerialCharge.pending = 1;
                        } else {
                            Recharge.selectedIndex = (short)Recharge.chargeIndex;
                            Recharge.panelWidth = TipPanel.dialogWidth - 10;
                            // The form panel fills the dialog down to the footer, less the border.
                            Recharge.panelHeight = TipPanel.footerY - 15 - Recharge.borderSize;
                            final String key = "chargeInfo";
                            final String[] array2 = { "chargeInfo_value", "chargeInfo_account", "chargeInfo_password", "chargeInfo_charge", "chargeInfo_game" };
                            // Width of a row label; the input boxes start after it, and n8 is what
                            // is left for their width.
                            final int a = Canvas2.stringWidth("\u5bc6\u7801\uff1a");
                            final int n8 = Recharge.panelWidth - 25 - a;
                            Canvas2.stringWidth("\u91cd\u65b0\u9009\u62e9\u5145\u503c\u65b9\u5f0f");
                            int e;
                            // Falls back to 48 pixels when the channel image is not loaded yet, so
                            // the block still has a height.
                            if ((e = Background.getImageHeight(Recharge.channelImages[Recharge.selectedIndex])) <= 0) {
                                e = 48;
                            }
                            final int textHeight = TipPanel.measureWrappedText(Recharge.channelIcons[Recharge.selectedIndex], Recharge.panelWidth - 15);
                            final int imageHeight;
                            // Info block = icon height + wrapped text + 5.
                            Recharge.infoBlockHeight = (imageHeight = Background.getHeight(e, 0)) + textHeight + 5;
                            int n9;
                            // The three form rows need 75 pixels plus 10 of spacing. With
                            // panelHeight 200 and an info block of 150, n9 is 50, so it is raised
                            // to 85 and the info block shrinks to 115 and scrolls.
                            if ((n9 = Recharge.panelHeight - Recharge.infoBlockHeight) < 85) {
                                n9 = 85;
                                Recharge.infoBlockHeight = Recharge.panelHeight - 85;
                            }
                            ScrollBar.reset(key);
                            ScrollBar.setBounds(key, new short[] { (short)(TipPanel.dialogX + 10), (short)(TipPanel.contentY + 10), (short)(Recharge.panelWidth - 15), (short)Recharge.infoBlockHeight });
                            // Content is taller than the viewport by the 10 pixels of padding, and
                            // the scrollbar uses the difference to decide whether to scroll.
                            ScrollBar.setContentSize(key, Recharge.panelWidth - 15, imageHeight + textHeight + 10);
                            // Spare height is split into four gaps around the three rows: n9 125
                            // gives (125 - 85) / 4 = 10, and n9 85 gives 0.
                            final int n10 = (n9 - 75 - 10) / 4;
                            final int frameWidth = TipPanel.getFrameWidth(11);
                            // Create order sets focus indices 0 to 4 (value, account, password,
                            // pay, back), which the focus switch in state 1 relies on.
                            UiLayout.reset(key, true);
                            UiLayout.create(array2[0], 24, -1, -1, "", n8);
                            UiLayout.create(array2[1], 24, -1, -1, "", n8);
                            UiLayout.create(array2[2], 24, -1, -1, "", n8);
                            UiLayout.create(array2[3], 8, 3076, 3076, "\u652f\u4ed8", Recharge.buttonWidth);
                            UiLayout.create(array2[4], 8, 2547, 2547, "\u8fd4\u56de", Recharge.buttonWidth);
                            // Positions are set only on a layout with nothing placed, so an
                            // existing placement is not moved.
                            if (UiLayout.getPlacedCount(key) == 0) {
                                // Each row is 25 high; the box is centred in it by (25 -
                                // frameWidth) / 2, and rows are spaced n10 + 25 apart.
                                UiLayout.place(key, array2[0], TipPanel.dialogX + 5 + 10 + a, TipPanel.contentY + 5 + Recharge.infoBlockHeight + 5 + n10 + (25 - frameWidth) / 2);
                                UiLayout.place(key, array2[1], TipPanel.dialogX + 5 + 10 + a, TipPanel.contentY + 5 + Recharge.infoBlockHeight + 5 + n10 + n10 + 25 + (25 - frameWidth) / 2);
                                UiLayout.place(key, array2[2], TipPanel.dialogX + 5 + 10 + a, TipPanel.contentY + 5 + Recharge.infoBlockHeight + 5 + n10 + 2 * (n10 + 25) + (25 - frameWidth) / 2);
                                // Pay and back buttons sit on the bottom frame edge, left and
                                // right.
                                final int n11 = TipPanel.dialogHeight + TipPanel.dialogY - 10 - 2 * Recharge.borderSize;
                                UiLayout.place(key, array2[3], TipPanel.dialogX + 5, n11 + 5 + Recharge.borderSize);
                                UiLayout.place(key, array2[4], TipPanel.dialogX + TipPanel.dialogWidth - 5 - Recharge.buttonWidth, n11 + 5 + Recharge.borderSize);
                            }
                            // A new form always starts empty, so values typed for another channel
                            // are not carried over.
                            final String s = "";
                            Recharge.amount = s;
                            Recharge.account = s;
                            Recharge.password = s;
                            Recharge.amountValue = 0;
                            // Focus starts on the form fields, not the scrolling info.
                            Recharge.infoState = 1;
                            Recharge.state = 1;
                        }
                        // Every selection path resets the panel, including the kinds that stay in
                        // state 0.
                        TipPanel.reset();
                        listResult = -1;
                    }
                    else if (Recharge.selectedType == 1) {
                        // Confirming while the buttons have focus means the back button, which
                        // closes the screen below.
                        listResult = 0;
                    }
                    else {
                        TipPanel.reset();
                        listResult = -1;
                    }
                }
                // Leaving clears both layouts, the form list, typed input and the cached channel
                // list, so the next requestChannels fetches again.
                if (listResult == 0) {
                    UiLayout.reset("rechargelist", true);
                    UiLayout.reset("chargeInfo", true);
                    SelectList.reset("chargeInfo");
                    InputState.resetInput();
                    Recharge.channelTypes = null;
                    return 0;
                }
            }
            else if (Recharge.state == 1) {
                int result;
                // For kinds 9900 and 2713 to 2715 the other screen's update supplies the same
                // result codes: 0 back to the list, 2 submit.
                if (Recharge.channelKinds[Recharge.chargeIndex] == 9900) {
                    result = ExternalCharge.update();
                }
                else if (Recharge.channelKinds[Recharge.chargeIndex] == 2713 || Recharge.channelKinds[Recharge.chargeIndex] == 2714 || Recharge.channelKinds[Recharge.chargeIndex] == 2715) {
                    result = SerialCharge.update();
                }
                else {
                    final String a3;
                    // Text from the input dialog is copied only when non-empty and changed; a
                    // non-numeric amount shows a message and clears the field, so amount keeps its
                    // last valid value.
                    if (!(a3 = InputState.getText("value")).equals("") && !a3.equals(Recharge.amount)) {
                        if (DeviceInfo.isNumeric(a3)) {
                            Recharge.amount = a3;
                            Recharge.amountValue = DeviceInfo.parseInt(a3);
                        }
                        else {
                            TipPanel.showConfirm("\u8bf7\u8f93\u5165\u6570\u503c\u578b\u7684\u9762\u989d\u503c!");
                            InputState.clearText("value");
                        }
                    }
                    final String a4;
                    if (!(a4 = InputState.getText("chargeaccount")).equals("") && !a4.equals(Recharge.account)) {
                        Recharge.account = a4;
                    }
                    final String a5;
                    if (!(a5 = InputState.getText("chargepass")).equals("") && !a5.equals(Recharge.password)) {
                        Recharge.password = a5;
                    }
                    final String s3 = "chargeInfo";
                    final int layoutState;
                    // The scroll block gives focus back on result 2, and also whenever its content
                    // fits (bounds 3 at least bounds 7), since then there is nothing to scroll.
                    if ((layoutState = ScrollBar.handleInput("chargeInfo", (Recharge.infoState == 0) ? 3 : 2)) == 2 || ScrollBar.getBounds(s3)[3] >= ScrollBar.getBounds(s3)[7]) {
                        Recharge.infoState = 1;
                        if (layoutState == 2) {
                            InputState.clearKeys();
                        }
                    }
                    // Key 131072 jumps to the pay button and key 262144 to the back button.
                    if (InputState.isPressed(131072)) {
                        Recharge.infoState = 1;
                        TipPanel.markActive();
                        UiLayout.focusButton(s3, "chargeInfo_charge");
                        InputState.clearKeys();
                    }
                    else if (InputState.isPressed(262144)) {
                        Recharge.infoState = 1;
                        TipPanel.markActive();
                        UiLayout.focusButton(s3, "chargeInfo_game");
                        InputState.clearKeys();
                    }
                    // Key 1 on the first field moves focus up into the info block; a held key 1 is
                    // swallowed so it does not repeat into the layout.
                    if (Recharge.infoState == 1 && UiLayout.getFocus(s3) == 0) {
                        if (InputState.isPressed(1)) {
                            Recharge.infoState = 0;
                            InputState.clearKeys();
                        }
                        else if (InputState.isHeld(1)) {
                            InputState.clearKeys();
                        }
                    }
                    final String layoutResult2 = UiLayout.handleInput(s3, (Recharge.infoState == 1) ? 3 : 2);
                    if (layoutResult2.endsWith("2")) {
                        final byte b3;
                        // Focus 0 to 2 open the input dialog for that field and return -1; the
                        // typed text is picked up on a later frame by the checks above.
                        if ((b3 = UiLayout.getFocus(s3)) == 0) {
                            InputState.openInput("value", "\u8bf7\u8f93\u5165\u5145\u503c\u7684\u9762\u989d", Recharge.amount, 0, 0, 5, 1, false);
                            result = -1;
                        }
                        else if (b3 == 1) {
                            InputState.openInput("chargeaccount", "\u8bf7\u8f93\u5165\u5145\u503c\u5361\u53f7", Recharge.account, 0, 0, 50, 0, false);
                            result = -1;
                        }
                        else if (b3 == 2) {
                            InputState.openInput("chargepass", "\u8bf7\u8f93\u5165\u5145\u503c\u5bc6\u7801", Recharge.password, 0, 0, 50, 0, false);
                            result = -1;
                        }
                        else if (b3 == 3) {
                            result = 2;
                        }
                        else if (b3 == 4) {
                            // Back clears typed input and returns 0, which rebuilds the list in
                            // state 0.
                            InputState.resetInput();
                            result = 0;
                        }
                        else {
                            result = -1;
                        }
                    }
                    else {
                        // A result of exactly 1 keeps focus on the form.
                        if (layoutResult2.equals("1")) {
                            Recharge.infoState = 1;
                        }
                        result = -1;
                    }
                }
                // Result 0 goes back to the list and 2 submits; -1 stays in state 1.
                if (result == 0) {
                    Recharge.state = 0;
                    layoutList();
                }
                else if (result == 2) {
                    if (Recharge.channelKinds[Recharge.chargeIndex] == 9900) {
                        ExternalCharge.submit();
                    }
                    else if (Recharge.channelKinds[Recharge.chargeIndex] == 2713 || Recharge.channelKinds[Recharge.chargeIndex] == 2714 || Recharge.channelKinds[Recharge.chargeIndex] == 2715) {
                        SerialCharge.submit();
                    }
                    else if (Recharge.amount.equals("")) {
                        TipPanel.showConfirm("\u8bf7\u8f93\u5165\u5145\u503c\u9762\u989d!");
                    }
                    else if (Recharge.amountValue <= 0) {
                        TipPanel.showConfirm("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5145\u503c\u9762\u989d!");
                    }
                    else if (Recharge.account.equals("")) {
                        TipPanel.showConfirm("\u8bf7\u8f93\u5165\u5145\u503c\u5361\u53f7!");
                    }
                    else if (Recharge.password.equals("")) {
                        TipPanel.showConfirm("\u8bf7\u8f93\u5165\u5145\u503c\u5361\u5bc6\u7801!");
                    }
                    else {
                        // State 2 waits on this dialog, which repeats amount, card number and
                        // password for the user to confirm.
                        Recharge.state = 2;
                        TipPanel.showDialog("\u60a8\u786e\u5b9a\u5145\u503c" + Recharge.amount + "\u5143\u5417?\n" + "\u5361\u53f7:" + Recharge.account + "\n" + "\u5bc6\u7801:" + Recharge.password, 0);
                    }
                }
            }
            else if (Recharge.state == 2) {
                final int checkTimeout;
                // checkTimeout 0 means confirmed and 1 means cancelled; any other value waits.
                if ((checkTimeout = TipPanel.checkTimeout()) == 0) {
                    if (Recharge.channelKinds[Recharge.chargeIndex] == 9900) {
                        // Kind 9900 sends the order only when chargeResult is 0; otherwise it
                        // drops back to state 0.
                        if (Recharge.chargeResult == 0) {
                            // Amount goes out multiplied by 100, so an entered 50 is sent as 5000.
                            final int i2 = Recharge.amountValue * 100;
                            submitOrder(Recharge.channelTypes[Recharge.selectedIndex], i2, Recharge.account, Recharge.password);
                            TipPanel.showNotice("\u5145\u503c\u4e2d\u3002\u3002");
                            // Returns to the form while the notice shows; the server's reply
                            // arrives through onOrderSubmitted.
                            Recharge.state = 1;
                            InputState.resetInput();
                        }
                        else {
                            Recharge.state = 0;
                        }
                    }
                    else if (Recharge.channelKinds[Recharge.chargeIndex] == 2713 || Recharge.channelKinds[Recharge.chargeIndex] == 2714 || Recharge.channelKinds[Recharge.chargeIndex] == 2715) {
                        if (SerialCharge.pending == 0) {
                            final int j = Recharge.amountValue * 100;
                            submitOrder(Recharge.channelTypes[Recharge.selectedIndex], j, Recharge.account, Recharge.password);
                            TipPanel.showNotice("\u5145\u503c\u4e2d\u3002\u3002");
                            Recharge.state = 1;
                            InputState.resetInput();
                        }
                        else {
                            Recharge.state = 0;
                            // With SerialCharge still pending, the payment URL is built instead of
                            // a card order.
                            PaymentRequest.buildPaymentUrl();
                        }
                    }
                    else {
                        final int k = Recharge.amountValue * 100;
                        submitOrder(Recharge.channelTypes[Recharge.selectedIndex], k, Recharge.account, Recharge.password);
                        TipPanel.showNotice("\u5145\u503c\u4e2d\u3002\u3002");
                        Recharge.state = 1;
                        InputState.resetInput();
                    }
                }
                else if (checkTimeout == 1) {
                    // Cancelling returns to a rebuilt list.
                    Recharge.state = 0;
                    layoutList();
                }
            }
            else if (Recharge.state == 3) {
                // The panel waits in this state until onOrderCreated stores an order number.
                if (!Recharge.enabled) {
                    return 0;
                }
                if (Recharge.orderNo == null) {
                    return 0;
                }
                final String key2 = "buynum";
                String s8;
                if (!(s8 = InputState.getText("goldnum")).equals("") && !s8.equals(Recharge.goldNum)) {
                    Recharge.goldNum = s8;
                }
                // Key 131072 focuses the buy button and key 262144 the last button.
                if (InputState.isPressed(131072)) {
                    TipPanel.markActive();
                    UiLayout.setFocusIndex(key2, 1);
                    InputState.clearKeys();
                }
                else if (InputState.isPressed(262144)) {
                    TipPanel.markActive();
                    UiLayout.setFocusIndex(key2, UiLayout.getButtonCount(key2) - 1);
                    InputState.clearKeys();
                }
                final String layoutResult3 = UiLayout.handleInput(key2, 3);
                int n24;
                if (layoutResult3.endsWith("2")) {
                    final byte b10;
                    // Focus follows create order in onOrderCreated: 0 input, 1 buy, 2 return.
                    if ((b10 = UiLayout.getFocus(key2)) == 0) {
                        InputState.openInput("goldnum", "\u8f93\u5165\u9ec4\u91d1\u6570", Recharge.goldNum, 0, 0, 16, 1, false);
                        n24 = -1;
                    }
                    else if (b10 == 1) {
                        n24 = 1;
                    }
                    else if (b10 == 2) {
                        UiLayout.reset(key2, true);
                        TipPanel.reset();
                        n24 = 0;
                    }
                    else {
                        n24 = -1;
                    }
                }
                else {
                    n24 = -1;
                }
                if (n24 == 0) {
                    return 0;
                }
                // Buy always closes the screen: a non-numeric or empty amount, or an order number
                // that is missing, shows a message first; otherwise it returns 0 with no message.
                if (n24 == 1) {
                    if (!Recharge.goldNum.equals("") && DeviceInfo.isNumeric(Recharge.goldNum)) {
                        if (Recharge.orderNo == null || Recharge.orderNo.equals("")) {
                            TipPanel.showConfirm("\u83b7\u53d6\u8ba2\u5355\u53f7\u5931\u8d25!");
                        }
                    }
                    else {
                        TipPanel.showConfirm("\u8d2d\u4e70\u6570\u91cf\u8f93\u5165\u4e0d\u5408\u6cd5!");
                    }
                    return 0;
                }
            }
            else if (Recharge.state == 4) {
                int n26;
                // A negative result means the menu is still open.
                if ((n26 = TipPanel.checkTimeout()) < 0) {
                    return -1;
                }
                final String s9;
                // Any command other than the recharge one closes the screen; the recharge command
                // restarts the channel list.
                if (!(s9 = TipPanel.getCmdText(n26)).equals(TipPanel.rechargeTipKey)) {
                    return 0;
                }
                requestChannels();
            }
            else if (Recharge.state == 5) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Paints the current state; an active TipPanel covers everything else.
     */
    public static void draw() {
        if (TipPanel.isActive()) {
            TipPanel.draw();
            return;
        }
        if (Recharge.state == 0) {
            drawBackground((short)3290);
            final String key = "rechargelist";
            UiLayout.draw(key, Recharge.selectedType == 1, true);
            Background.draw(3294, TipPanel.dialogX + 5, TipPanel.contentY + 5, 0);
            // Bounds 0 to 3 are the list viewport x, y, width and height.
            final short n = SelectList.getBounds(key)[0];
            final short n2 = SelectList.getBounds(key)[1];
            final short n3 = SelectList.getBounds(key)[2];
            final short n4 = SelectList.getBounds(key)[3];
            // While loading, or when the list is empty, only a message is drawn in the empty
            // frame.
            if (SelectList.getCount(key) <= 0 || Recharge.listLoading) {
                if (Recharge.listLoading) {
                    TipPanel.enableGlass();
                }
                TipPanel.drawFrameGrid(5, n, n2, n3, n4);
                TipPanel.drawOutlinedText(Recharge.listLoading ? "\u6b63\u5728\u4e0b\u8f7d\u5145\u503c\u5217\u8868...\u8bf7\u7a0d\u5019!" : "\u5145\u503c\u6682\u672a\u5f00\u653e!", n + 5, n2 + 10, 8321219, 0, 0);
                return;
            }
            SelectList.drawScrollBar(key, n + n3, n2, n4);
            // Bounds 5 divided by the item count gives the row pitch, less 3 for spacing: 250 for
            // five rows gives 47.
            final int n5 = SelectList.getBounds(key)[5] / SelectList.getCount(key) - 3;
            // Scroll offset, subtracted from every row's y.
            final short n6 = SelectList.getBounds(key)[4];
            final int[] b;
            // The clip is saved so it can be restored after the rows are clipped to the viewport.
            final int n8 = (b = Canvas2.getClip())[0];
            final int n9 = b[1];
            final int n10 = b[2];
            final int n11 = b[3];
            Canvas2.setClip(n, n2, n3, n4);
            for (int i = 0; i < SelectList.getCount(key); ++i) {
                final int n12;
                // A row is drawn only when its bottom is below the viewport top and its top is not
                // below the viewport bottom.
                if ((n12 = SelectList.getItemY(key, i)) + n5 - n6 > 0 && n12 - n6 <= n4) {
                    // The highlight shows only while the list, not the buttons, has focus.
                    final int n13 = (SelectList.getSelected(key) == i && Recharge.selectedType == 0) ? 1 : 0;
                    TipPanel.drawFrameGrid(5, n, n2 + n12 - n6, n3, n5);
                    final int n14 = n2 - n6 + n12;
                    final int index = indexOf(Recharge.channelIds[i]);
                    int n15;
                    // On a cache miss the icon is loaded and registered, and placeholder sprite
                    // 2126 stands in for this frame; later frames draw the loaded image.
                    if (Recharge.iconCache[index] == null) {
                        byte[] bytes = null;
                        if (Recharge.channelImages[i] != null && !Recharge.channelImages[i].equals("")) {
                            bytes = Background.load(Recharge.iconPath, Recharge.iconExt, Recharge.channelImages[i], false);
                        }
                        if (bytes != null) {
                            Recharge.iconCache[index] = bytes;
                            Background.registerImage(Recharge.channelImages[i], Recharge.iconCache[index]);
                        }
                        n15 = Background.getWidth(2126, 0);
                        Background.draw(2126, n + 5, n14 + (n5 - Background.getHeight(2126, 0)) / 2, 0);
                    }
                    else {
                        n15 = Background.getImageWidth(Recharge.channelImages[i]);
                        final int n16 = Background.getImageHeight(Recharge.channelImages[i]);
                        Background.drawImage(Recharge.channelImages[i], n + 5, n14 + (n5 - n16) / 2, 0, 0);
                    }
                    // The label sits in the upper third of the row and the text line below it,
                    // both right of the icon width n15.
                    TipPanel.drawText(Recharge.channelLabels[i], n + 10 + n15, n14 + (n5 - 2 * Recharge.fontHeight) / 3, 0, 8321219);
                    final int n17 = n3 - 15 - n15;
                    // The text line scrolls only on the selected row and only when it is wider
                    // than the space left.
                    TipPanel.draw("channelName" + i, Recharge.channelIcons[i], n + 10 + n15, n14 + 2 * (n5 - 2 * Recharge.fontHeight) / 3 + Recharge.fontHeight, n17, n13 != 0 && n17 < Canvas2.stringWidth(Recharge.channelIcons[i]), 3328089);
                    if (n13 != 0) {
                        // The highlight frame is drawn 2 to 3 pixels outside the row on each side.
                        TipPanel.drawFrameGrid(3, n - 2, n2 + n12 - 3 - n6, n3 + 4, n5 + 6);
                    }
                }
            }
            Canvas2.setClip(n8, n9, n10, n11);
            TipPanel.drawFrameWithText(n, n2, 10, n3, "", false);
            TipPanel.drawFrameWithText(n, n2 + n4, 10, n3, "", false);
        }
        else {
            if (Recharge.state == 1) {
                if (Recharge.channelKinds[Recharge.chargeIndex] == 9900) {
                    ExternalCharge.draw();
                    return;
                }
                if (Recharge.channelKinds[Recharge.chargeIndex] != 2713 && Recharge.channelKinds[Recharge.chargeIndex] != 2714 && Recharge.channelKinds[Recharge.chargeIndex] != 2715) {
                    drawBackground((short)3075);
                    TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, TipPanel.contentY + 5, Recharge.panelWidth, Recharge.panelHeight);
                    final String s = "chargeInfo";
                    UiLayout.draw("chargeInfo", Recharge.infoState == 1, true);
                    final int n38 = TipPanel.dialogX + 10;
                    final int n42 = TipPanel.contentY + 5;
                    ScrollBar.drawScrollBar(s, n38 + Recharge.panelWidth - 15, n42 + 2, Recharge.infoBlockHeight - 7);
                    final int[] b10 = Canvas2.getClip();
                    Canvas2.setClip(n38, n42 + 5, Recharge.panelWidth - 10, Recharge.infoBlockHeight - 5);
                    final short n45 = ScrollBar.getBounds(s)[5];
                    final int[] b11;
                    // The icon is drawn shifted up by the scroll offset, and its size places the
                    // label above its bottom edge and the wrapped text below it.
                    final int n49 = (b11 = getIconSize(Recharge.selectedIndex, n38, n42 + 5 - n45))[0];
                    final int n50 = b11[1];
                    TipPanel.drawText(Recharge.channelLabels[Recharge.selectedIndex], n38 + 5 + n49, n42 + 5 + n50 - Recharge.fontHeight - n45, 0, 8321219);
                    Canvas2.setColor(3328089);
                    Canvas2.drawWrappedText(Recharge.channelIcons[Recharge.selectedIndex], n38, n42 + 5 + n50 - n45, n38, n42 + 5, Recharge.panelWidth - 10, Recharge.infoBlockHeight - 5);
                    Canvas2.setClip(b10[0], b10[1], b10[2], b10[3]);
                    TipPanel.drawFrameWithText(n38, n42 + Recharge.infoBlockHeight, 10, Recharge.panelWidth - 10, "", false);
                    final int a = UiLayout.getWidth("chargeInfo_password");
                    // Same gap formula as the form layout in update(), so the labels line up with
                    // the placed input boxes.
                    final int n51 = (Recharge.panelHeight - 75 - Recharge.infoBlockHeight - 10) / 4;
                    final int n52 = n42 + (n51 + Recharge.infoBlockHeight + 5);
                    final int c = UiLayout.getButtonX(s, "chargeInfo_value");
                    TipPanel.drawText("\u9762\u989d\uff1a", n38 + 10, n52 + (25 - Recharge.fontHeight) / 2, 0, 13421772);
                    // Typed values are clipped to the password box width, the same for all three
                    // rows.
                    TipPanel.drawClippedText(Recharge.amount, c + 5, n52 + (25 - Recharge.fontHeight) / 2, a, 16711680);
                    final int n53 = n52 + (n51 + 25);
                    final int c2 = UiLayout.getButtonX(s, "chargeInfo_account");
                    TipPanel.drawText("\u5361\u53f7\uff1a", n38 + 10, n53 + (25 - Recharge.fontHeight) / 2, 0, 13421772);
                    TipPanel.drawClippedText(Recharge.account, c2 + 5, n53 + (25 - Recharge.fontHeight) / 2, a, 16711680);
                    final int n54 = n53 + (n51 + 25);
                    final int c3 = UiLayout.getButtonX(s, "chargeInfo_password");
                    TipPanel.drawText("\u5bc6\u7801\uff1a", n38 + 10, n54 + (25 - Recharge.fontHeight) / 2, 0, 13421772);
                    TipPanel.drawClippedText(Recharge.password, c3 + 5, n54 + (25 - Recharge.fontHeight) / 2, a, 16711680);
                    return;
                }
                SerialCharge.draw();
            }
            else if (Recharge.state == 2) {
                TipPanel.draw();
            }
            else {
                if (Recharge.state == 3) {
                    if (Recharge.orderNo == null) {
                        return;
                    }
                    final int n55 = TipPanel.getFrameWidth(9);
                    // The gold panel is centred on the screen using the sizes set in
                    // onOrderCreated.
                    TipPanel.drawFrameWithIcon((Recharge.screenWidth - Recharge.panelWidth) / 2, (Recharge.screenHeight - Recharge.panelHeight) / 2, 9, Recharge.panelWidth, 3076, false);
                    TipPanel.drawFrameGrid(4, (Recharge.screenWidth - Recharge.panelWidth) / 2, (Recharge.screenHeight - Recharge.panelHeight) / 2 + n55, Recharge.panelWidth, Recharge.panelHeight - n55);
                    TipPanel.drawFrameGrid(5, Recharge.panelX + 5, Recharge.panelY + n55 + 5, Recharge.panelWidth - 10, Recharge.panelHeight - n55 - 15 - Recharge.borderSize);
                    final String key = "buynum";
                    UiLayout.drawButtons(key, true);
                    final int n56 = Recharge.panelX + 10;
                    final int n58 = (Recharge.panelHeight - n55 - 15 - Recharge.borderSize - 2 * Recharge.fontHeight) / 3;
                    // Shows the order number followed by orderTail.
                    final String string = "\u8ba2\u5355\u53f7:" + Recharge.orderNo + Recharge.orderTail;
                    final int d = UiLayout.getButtonY(key, "buynum_input");
                    TipPanel.drawText("\u8d2d\u4e70\u9ec4\u91d1\u6570\uff1a", n56, d - (Recharge.fontHeight - TipPanel.getFrameWidth(11)) / 2, 0, 3381657);
                    TipPanel.draw("illu", string, n56, d + Recharge.fontHeight + n58, Recharge.panelWidth - 20, Canvas2.stringWidth(string) > Recharge.panelWidth - 20, 3328089);
                    if (!Recharge.goldNum.equals("")) {
                        final int c4 = UiLayout.getButtonX(key, "buynum_input");
                        TipPanel.drawClippedText(Recharge.goldNum, c4, d - (Recharge.fontHeight - TipPanel.getFrameWidth(11)) / 2, Recharge.panelWidth / 2, 16383799);
                    }
                }
                else if (Recharge.state == 4) {
                    TipPanel.draw();
                }
            }
        }
    }

    /**
     * Shows a two-command menu (recharge, back) and enters state 4, where update() reads the
     * chosen command.
     */
    public static void showConfirm(final String s) {
        TipPanel.showMenu(s, new String[] { TipPanel.rechargeTipKey, TipPanel.returnTipKey }, new short[] { 2557, 2547 }, new String[] { "\u5145\u503c", "\u8fd4\u56de" }, 0);
        Recharge.state = 4;
    }

    /**
     * Builds the channel list screen: one return button and one list row per cached channel. Rows
     * are max(2 * fontHeight, 50) high, so a 16-pixel font gives 50 and a 30-pixel font gives 60.
     * Rows are added only when setBounds returns 0 and a list is cached, so before the reply
     * arrives the list is empty and draw() shows the loading text. Focus always goes back to the
     * list.
     */
    private static void layoutList() {
        final String key = "rechargelist";
        final String[] array = { "rechargelist_return" };
        Recharge.panelWidth = TipPanel.dialogWidth - 15;
        // One font line is kept above the list for the header sprite.
        Recharge.panelHeight = TipPanel.footerY - 15 - Recharge.borderSize - Recharge.fontHeight;
        UiLayout.reset(key, true);
        UiLayout.create(array[0], 8, 2547, 2547, "", Recharge.buttonWidth);
        if (UiLayout.getPlacedCount(key) == 0) {
            UiLayout.place(key, array[0], TipPanel.dialogX + TipPanel.dialogWidth - 5 - Recharge.buttonWidth, TipPanel.dialogY + TipPanel.dialogHeight - 5 - Recharge.borderSize);
        }
        SelectList.reset(key);
        int i;
        if ((i = 2 * Recharge.fontHeight) < 50) {
            i = 50;
        }
        if (SelectList.setBounds(key, new short[] { (short)(TipPanel.dialogX + 5), (short)(TipPanel.contentY + 5 + Recharge.fontHeight), (short)Recharge.panelWidth, (short)Recharge.panelHeight }) == 0 && Recharge.channelTypes != null) {
            for (int j = 0; j < Recharge.channelTypes.length; ++j) {
                SelectList.addItem(key, i);
            }
        }
        Recharge.selectedType = 0;
    }

    /**
     * Draws channel n's icon at (n2, n3) and returns {width, height}. On a cache miss it starts
     * the load and draws placeholder sprite 2126, returning that sprite's size.
     */
    public static int[] getIconSize(final int n, final int n2, final int n3) {
        int d;
        int e;
        final int index;
        if (Recharge.iconCache[index = indexOf(Recharge.channelIds[n])] == null) {
            byte[] a = null;
            if (Recharge.channelImages[n] != null && !Recharge.channelImages[n].equals("")) {
                a = Background.load(Recharge.iconPath, Recharge.iconExt, Recharge.channelImages[n], false);
            }
            if (a != null) {
                Recharge.iconCache[index] = a;
                Background.registerImage(Recharge.channelImages[n], Recharge.iconCache[index]);
            }
            d = Background.getWidth(2126, 0);
            e = Background.getHeight(2126, 0);
            Background.draw(2126, n2, n3, 0);
        }
        else {
            d = Background.getImageWidth(Recharge.channelImages[n]);
            e = Background.getImageHeight(Recharge.channelImages[n]);
            Background.drawImage(Recharge.channelImages[n], n2, n3, 0, 0);
        }
        return new int[] { d, e };
    }

    /**
     * Draws the dialog title frame with sprite n and the body frame below it; every full-dialog
     * state draws this first.
     */
    public static void drawBackground(final short n) {
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, n, false);
        TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
    }

    /**
     * Handles the order-number reply: "-1" shows a failure message and clears orderNo. Any other
     * value is stored, and the flow is chosen by the chosen channel's kind: ExternalCharge if
     * chargeResult is 1, SerialCharge if it is pending, and otherwise the centred gold panel in
     * state 3.
     */
    public static void onOrderCreated(final String orderNo) {
        if (orderNo.equals("-1")) {
            TipPanel.showConfirm("\u83b7\u53d6\u8ba2\u5355\u53f7\u5931\u8d25!");
            Recharge.orderNo = null;
            return;
        }
        Recharge.orderNo = orderNo;
        if (Recharge.channelKinds[Recharge.chargeIndex] == 9900) {
            TipPanel.setActive(false);
            if (Recharge.chargeResult == 1) {
                ExternalCharge.open(Recharge.chargeIndex);
                Recharge.state = 1;
            }
        }
        else if (Recharge.channelKinds[Recharge.chargeIndex] == 2713 || Recharge.channelKinds[Recharge.chargeIndex] == 2714 || Recharge.channelKinds[Recharge.chargeIndex] == 2715) {
            TipPanel.setActive(false);
            if (SerialCharge.pending == 1) {
                SerialCharge.open(Recharge.chargeIndex);
                Recharge.state = 1;
            }
        }
        else {
            TipPanel.setActive(false);
            Recharge.state = 3;
            final String key = "buynum";
            final String[] array = { "buynum_input", "buynum_sure", "buynum_return" };
            final int frameHeight = TipPanel.getFrameWidth(9);
            // The panel is four fifths of the dialog width and half the footer height; a
            // dialogWidth of 200 gives 160.
            Recharge.panelWidth = (TipPanel.dialogWidth * 4) / 5;
            Recharge.panelHeight = TipPanel.footerY / 2;
            Recharge.panelX = (short)((Recharge.screenWidth - Recharge.panelWidth) / 2);
            Recharge.panelY = (short)((Recharge.screenHeight - Recharge.panelHeight) / 2);
            // Spare height split into three gaps around two text lines.
            final int n7 = (Recharge.panelHeight - frameHeight - 15 - Recharge.borderSize - 2 * Recharge.fontHeight) / 3;
            // The input box gets half the panel, capped by the space left after the label: panel
            // 160 with an 84-pixel label gives 160 - 20 - 84 = 56, below 80, so 56.
            int n8 = Recharge.panelWidth / 2;
            if (Recharge.panelWidth - 20 - Canvas2.stringWidth("\u8d2d\u4e70\u9ec4\u91d1\u6570\uff1a") < n8) {
                n8 = Recharge.panelWidth - 20 - Canvas2.stringWidth("\u8d2d\u4e70\u9ec4\u91d1\u6570\uff1a");
            }
            UiLayout.reset(key, true);
            UiLayout.create(array[0], 11, -1, -1, "", n8);
            UiLayout.create(array[1], 8, 2570, 2570, "", Recharge.buttonWidth);
            UiLayout.create(array[2], 8, 2547, 2547, "", Recharge.buttonWidth);
            if (UiLayout.getPlacedCount(key) == 0) {
                UiLayout.place(key, array[0], Recharge.panelX + 10 + Canvas2.stringWidth("\u8d2d\u4e70\u9ec4\u91d1\u6570\uff1a"), Recharge.panelY + frameHeight + 5 + n7);
                UiLayout.place(key, array[1], Recharge.panelX + 5, Recharge.panelY + Recharge.panelHeight - 5 - Recharge.borderSize);
                UiLayout.place(key, array[2], Recharge.panelX + Recharge.panelWidth - 5 - Recharge.buttonWidth, Recharge.panelY + Recharge.panelHeight - 5 - Recharge.borderSize);
            }
        }
    }

    /**
     * Linear search of iconIds for a channel id; returns the cache slot or -1 when the id is
     * absent.
     */
    private static int indexOf(final int n) {
        for (int i = 0; i < Recharge.iconIds.length; ++i) {
            if (Recharge.iconIds[i] == n) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses the channel-list reply. A first backtick field that parses negative is an error, and
     * field 1 is shown as the message. Otherwise each line but the last is one channel: type, id,
     * label, kind, then an image name or a text line and an image name. The last line holds the
     * icon path and extension. The lists are rebuilt, the first kind-9900 channel is removed, and
     * new ids get icon cache slots.
     */
    public static void parseChannels(final String s) {
        Recharge.listLoading = false;
        final String[] a;
        if ((a = DeviceInfo.split(s, "`", true))[0].startsWith("-") && DeviceInfo.parseInt(a[0]) < 0) {
            TipPanel.showConfirm(a[1]);
            return;
        }
        final String[] a2;
        final int length;
        if ((length = (a2 = DeviceInfo.split(s, "\n", false)).length) > 0 && !a2[0].equals("")) {
            // The last line is not a channel, so every array holds length - 1 entries.
            Recharge.channelTypes = new String[length - 1];
            Recharge.channelIds = new int[length - 1];
            Recharge.channelLabels = new String[length - 1];
            Recharge.channelIcons = new String[length - 1];
            Recharge.channelImages = new String[length - 1];
            Recharge.channelKinds = new int[length - 1];
            for (int i = 0; i < length - 1; ++i) {
                final String[] a3 = DeviceInfo.split(a2[i], "`", true);
                Recharge.channelTypes[i] = a3[0];
                Recharge.channelIds[i] = DeviceInfo.parseInt(a3[1]);
                Recharge.channelLabels[i] = a3[2];
                Recharge.channelKinds[i] = DeviceInfo.parseInt(a3[3]);
                // Five fields means no text line; six or more puts the text at 4 and the image at
                // 5; fewer leaves both null.
                if (a3.length == 5) {
                    Recharge.channelIcons[i] = "";
                    Recharge.channelImages[i] = a3[4];
                }
                else if (a3.length > 5) {
                    Recharge.channelIcons[i] = a3[4];
                    Recharge.channelImages[i] = a3[5];
                }
            }
            int n = -1;
            // Only the first kind-9900 channel is found and removed; later ones stay.
            for (int j = 0; j < Recharge.channelKinds.length; ++j) {
                if (Recharge.channelKinds[j] == 9900) {
                    n = j;
                    break;
                }
            }
            // Drop the first kind-9900 channel from the lists
            if (n >= 0) {
                final int size = Recharge.channelTypes.length - 1;
                final String[] array = new String[size];
                final int[] array9 = new int[size];
                final String[] array4 = new String[size];
                final String[] array8 = new String[size];
                final String[] array6 = new String[size];
                final int[] array11 = new int[size];
                for (int k = 0; k < array.length; ++k) {
                    // Entries before the removed index keep their place and later ones shift down
                    // one: with n = 2, slots 0 and 1 copy 0 and 1, and slot 2 copies 3.
                    final int n2 = (k < n) ? k : (k + 1);
                    array[k] = Recharge.channelTypes[n2];
                    array9[k] = Recharge.channelIds[n2];
                    array4[k] = Recharge.channelLabels[n2];
                    array11[k] = Recharge.channelKinds[n2];
                    array8[k] = Recharge.channelIcons[n2];
                    array6[k] = Recharge.channelImages[n2];
                }
                Recharge.channelTypes = array;
                Recharge.channelIds = array9;
                Recharge.channelLabels = array4;
                Recharge.channelKinds = array11;
                Recharge.channelIcons = array8;
                Recharge.channelImages = array6;
            }
            final String[] a4;
            Recharge.iconPath = (a4 = DeviceInfo.split(a2[length - 1], "`", true))[0];
            Recharge.iconExt = a4[1];
            // The icon table is created once; -1 marks a free slot, and it is kept across reloads
            // so loaded icons persist.
            if (Recharge.iconIds == null) {
                Recharge.iconIds = new int[Recharge.channelIds.length];
                Recharge.iconCache = new byte[Recharge.channelIds.length][];
                for (int l = 0; l < Recharge.iconIds.length; ++l) {
                    Recharge.iconIds[l] = -1;
                }
            }
            // Each channel id not already cached takes the first free slot, or the table grows by
            // one when none is free; ids already cached keep their bytes.
            for (int n3 = 0; n3 < Recharge.channelIds.length; ++n3) {
                if (MathUtil.indexOfInt(Recharge.channelIds[n3], Recharge.iconIds) == -1) {
                    final int indexOfInt;
                    if ((indexOfInt = MathUtil.indexOfInt(-1, Recharge.iconIds)) >= 0) {
                        Recharge.iconIds[indexOfInt] = Recharge.channelIds[n3];
                        Recharge.iconCache[indexOfInt] = null;
                    }
                    else {
                        final int[] iconIds = Recharge.iconIds;
                        final byte[][] iconCache = Recharge.iconCache;
                        final int[] iconIds2 = new int[iconIds.length + 1];
                        final byte[][] iconCache2 = new byte[iconIds2.length][];
                        for (int n4 = 0; n4 < iconIds.length; ++n4) {
                            iconIds2[n4] = iconIds[n4];
                            iconCache2[n4] = iconCache[n4];
                        }
                        iconIds2[iconIds2.length - 1] = Recharge.channelIds[n3];
                        iconCache2[iconIds2.length - 1] = null;
                        Recharge.iconIds = iconIds2;
                        Recharge.iconCache = iconCache2;
                    }
                }
            }
            layoutList();
            return;
        }
        // An empty reply is logged and shown as a closed-recharge message.
        DeviceInfo.log(s);
        TipPanel.showConfirm("\u5145\u503c\u6682\u672a\u5f00\u653e\uff01");
    }

    /**
     * Sends a card order (request 12) with the amount already multiplied by 100; card number and
     * password are percent-encoded, and the type id is appended as is.
     */
    private static void submitOrder(final String s, final int i, final String s2, final String s3) {
        NetSender.send(12, "asset/charge/order.action?session=" + NetSender.getSession() + "&typeId=" + s + "&amount=" + i + "&account=" + encodeParam(s2) + "&password=" + encodeParam(s3) + "&target=1,91");
    }

    /**
     * Percent-encodes a value over its UTF-8 bytes: letters, digits and - _ . ~ pass through, and
     * every other byte becomes %XX in upper-case hex. A space becomes %20, '@' becomes %40, and a
     * two-byte character gives two escapes. If UTF-8 is unavailable, the text is returned
     * unchanged.
     */
    private static String encodeParam(final String s) {
        final byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
        final String hex = "0123456789ABCDEF";
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            final int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '~') {
                sb.append((char)c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xF));
            }
        }
        return sb.toString();
    }

    /**
     * Handles the order-submit reply: a negative first field shows field 1 as an error; otherwise
     * field 1 is shown as the order number in a success message.
     */
    public static void onOrderSubmitted(final String s) {
        final String[] a;
        if ((a = DeviceInfo.split(s, "`", true))[0].startsWith("-") && DeviceInfo.parseInt(a[0]) < 0) {
            TipPanel.showConfirm(a[1]);
            return;
        }
        TipPanel.showConfirm("\u63d0\u4ea4\u6210\u529f\uff01\n\u8ba2\u5355\u53f7\uff1a" + a[1]);
    }


    /**
     * The gold-short notice of a screen that stays where it is: returnState is the caller's state,
     * kept while a message with one confirm button stands over it.
     */
    public static void show(final int returnState, final String text) {
        // The game state is set first, so the confirm message stands over the screen the caller
        // returns to.
        GameState.setState(returnState);
        TipPanel.showConfirm(text);
    }

    /**
     * Opens the recharge screen (the list of channels), as Market and MallScreen call it; update()
     * and draw() run it.
     */
    public static void open() {
        requestChannels();
    }

    /**
     * The channel whose order the confirm step submits (state 2 sends channelTypes[selectedIndex]);
     * the card and outside-channel forms set it when they open.
     */
    static void setSelectedIndex(final int index) {
        Recharge.selectedIndex = (short)index;
    }
}
