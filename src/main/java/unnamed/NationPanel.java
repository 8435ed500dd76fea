package unnamed;

/**
 * 国家面板：国家详情（本国与他国，更换加入国家）、灭国后的国家菜单、军团详情的请求与应答，
 * 以及各界面共用的数量调节框和说明文字框。
 * <p>
 * The record of the country last answered (countryName ... merit) is what LoginScreen's country
 * detail and this panel's pages show; leaderName ... declaration (with memberCount and merit) are
 * the corps last answered, shown by RankScreen's corps detail.
 */
public final class NationPanel {

    // ---------------------------------------------------------------- the country record

    /** Id of the country the record holds, -1 before the first answer. */
    public static long countryId = -1L;
    public static String countryName = "";
    /** The country's flag key (its flag number as text, see Country.idOf). */
    public static String countryCode = "";
    public static String kingName = "";
    public static String scale = "";
    /** Efficiency in percent. */
    public static int efficiency;
    public static int rank;
    public static int techLevel;
    public static int cityCount;
    /** Members of the country last answered, or of the corps last answered. */
    public static int memberCount;
    /** Merit of the country last answered, or of the corps last answered. */
    public static int merit;
    public static String countryDescription = "";

    // ---------------------------------------------------------------- the corps record

    public static String leaderName = "";
    public static int memberMax;
    public static int worldRank;
    public static int countryRank;
    public static String declaration = "";

    // ---------------------------------------------------------------- requests

    /**
     * Where the next country answer is shown: 0 LoginScreen's country detail, 2 RankScreen's
     * country view (screenState 4), 3 CityScreen's country view (pendingAction2 17).
     */
    private static int requestMode;
    /** Kind of the last country-info request other than 0: 1 a country, 2 a corps. */
    private static int pendingKind = 1;

    /** Request 0x100A: country (or corps) information, see sendCountryInfoReq. */
    private static final short REQ_COUNTRY_INFO = 4106;
    /** Request 0x100B: long country id; joins (or changes to) that country. */
    private static final short REQ_CHANGE_COUNTRY = 4107;
    /** Request 0x1004: long -1; enters the game world again (the game login). */
    private static final short REQ_ENTER = 4100;

    // ---------------------------------------------------------------- country pages

    private static final String PAGE = "nationinfo";
    private static final String PAGE_JOIN = "nationinfo_join";
    private static final String PAGE_RETURN = "nationinfo_return";
    private static final String CONFIRM = "nationjoin";
    private static final String CONFIRM_SURE = "nationjoin_sure";
    private static final String CONFIRM_RETURN = "nationjoin_return";
    private static short pageWidth;
    private static short pageHeight;
    /** 0 while the text scrolls, 1 while the buttons have the focus. */
    private static int pageFocus;
    /** The page shows the player's own country (no join button; it waits for the kind 0 answer). */
    private static boolean ownPage;
    /**
     * Steps of the other-country page: 0 the page, 1 the join confirmation, 2 waiting for the
     * change answer, 3 the country was changed.
     */
    private static int infoStep;

    // ---------------------------------------------------------------- country menu (state 52)

    private static final String MENU = "nationmenu";
    private static final String MENU_RELOGIN = "nationmenu_relogin";
    private static final String MENU_TEXT = "您所在的国家已经被灭国了。\n请重新登录，在国家列表中选择加入新的国家。";

    // ---------------------------------------------------------------- number adjust dialog

    private static final String ADJUST = "nationadjust";
    private static final String ADJUST_SURE = "nationadjust_sure";
    private static final String ADJUST_RETURN = "nationadjust_return";
    private static final String ADJUST_EDIT = "nationadjustnum";
    private static long adjustMin;
    private static long adjustMax;
    private static long adjustValue;
    private static String adjustMessage = "";
    private static String adjustLabel = "";
    /** 0 while the value row has the focus, 1 while the buttons have it. */
    private static int adjustFocus;
    /** The screen is dimmed once, on the first frame the dialog is drawn. */
    private static boolean adjustDim;
    private static long repeatAt;
    private static int repeatCount;
    private static int adjustX, adjustY, adjustW, adjustH;
    private static int textH, rowY, fieldX, fieldW, arrowW;

    // ================================================================= country info requests

    /**
     * Request 0x100A (4106): long id (-1 when asked by name), string name ("" when asked by id),
     * byte kind: 0 the player's own country (the answer refreshes the record quietly), 1 another
     * country (the answer opens the country view of the request mode), 2 a corps (the answer opens
     * RankScreen's corps detail).
     */
    public static void sendCountryInfoReq(long id, String name, int kind) {
        if (kind != 0) {
            pendingKind = kind;
        }
        String key = "reqCountryInfo";
        DataReader.begin(key);
        DataReader.writeLong(key, id);
        DataReader.writeString(key, name);
        DataReader.writeByte(key, kind);
        byte[] body = DataReader.toBytes(key);
        DataReader.endWrite(key);
        NetSender.send(REQ_COUNTRY_INFO, body);
    }

    public static void requestCountry(long id, String name, int kind) {
        sendCountryInfoReq(id, name, kind);
    }

    public static void showCountry(long id, String name, int kind) {
        sendCountryInfoReq(id, name, kind);
    }

    /** Asks for a corps' detail (kind 2); RankScreen's corps detail opens with the answer. */
    public static void requestCorps(long corpsId) {
        sendCountryInfoReq(corpsId, null, 2);
    }

    /** Where the next country answer is shown (see requestMode). */
    public static void setRequestMode(int mode) {
        requestMode = mode;
    }

    public static void setCountryMode(int mode) {
        setRequestMode(mode);
    }

    public static void setStyle(int mode) {
        setRequestMode(mode);
    }

    /** Sends the game login again, so the world is entered with the player's (new) country. */
    public static void sendEnterCountry() {
        String key = "reqEnterCountry";
        DataReader.begin(key);
        DataReader.writeLong(key, -1L);
        byte[] body = DataReader.toBytes(key);
        DataReader.endWrite(key);
        NetSender.send(REQ_ENTER, body);
    }

    /** The waiting popup shown by the caller takes the screen's input until the answer closes it. */
    public static void lockInput() {
        TipPanel.setActive(true);
    }

    /** Drops the keys pressed so far, so the key that sent the request does not act again. */
    public static void startWaiting() {
        InputState.clear();
    }

    // ================================================================= answers

    /**
     * One country record: long id, string name, string flag key, string king name, string scale,
     * byte efficiency (percent), int rank, byte tech level, short city count, int member count,
     * int merit, string description.
     */
    private static void readCountry(String stream) {
        countryId = DataReader.readLong(stream);
        countryName = DataReader.readString(stream);
        countryCode = DataReader.readString(stream);
        kingName = DataReader.readString(stream);
        scale = DataReader.readString(stream);
        efficiency = DataReader.readByte(stream);
        rank = DataReader.readInt(stream);
        techLevel = DataReader.readByte(stream);
        cityCount = DataReader.readShort(stream);
        memberCount = DataReader.readInt(stream);
        merit = DataReader.readInt(stream);
        countryDescription = DataReader.readString(stream);
    }

    /**
     * Answer 0x800A to a kind 0 request. HostPoller has read the two leading bytes (the kind 0 and
     * the status, 0 found; a status 1 answer is dropped there); one country record follows
     * (readCountry). An open own-country page is measured again for the new text.
     */
    public static void readOwnCountry(String stream) {
        readCountry(stream);
        if (ownPage) {
            measurePage();
        }
    }

    /**
     * Answer 0x800A to a kind 1 or 2 request. HostPoller has read the leading kind byte and passes
     * the status byte (0 found, anything else not found). Kind 1: one country record (readCountry).
     * Kind 2: boolean own corps; the own corps in SaveRecord.loadCorps's form, any other as string
     * leader name, short member count, short member limit, int merit, int world rank, int country
     * rank, string declaration.
     */
    public static void readCountryInfo(String stream, byte status) {
        TipPanel.setActive(false);
        if (requestMode == 0 && pendingKind == 1) {
            // LoginScreen's loading panel is closed by openCountryDetail or here.
            LoginScreen.clearSelection();
        }
        if (status != 0) {
            TipPanel.showConfirm(pendingKind == 2 ? "该军团不存在!" : "该国家不存在!");
            return;
        }
        if (pendingKind == 2) {
            if (DataReader.readBoolean(stream)) {
                SaveRecord.loadCorps(stream);
                RankScreen.sessionOnline = true;
            } else {
                leaderName = DataReader.readString(stream);
                memberCount = DataReader.readShort(stream);
                memberMax = DataReader.readShort(stream);
                merit = DataReader.readInt(stream);
                worldRank = DataReader.readInt(stream);
                countryRank = DataReader.readInt(stream);
                declaration = DataReader.readString(stream);
                RankScreen.sessionOnline = false;
            }
            RankScreen.initCountryDetail();
            RankScreen.screenState = 5;
            return;
        }
        readCountry(stream);
        if (requestMode == 0) {
            LoginScreen.openCountryDetail();
        } else {
            openPage(false);
            if (requestMode == 2) {
                RankScreen.screenState = 4;
            } else if (requestMode == 3) {
                CityScreen.pendingAction2 = 17;
            }
        }
    }

    /**
     * Answer 0x800B to the change request sent from a country page (in state 4 it goes to
     * LoginScreen): byte code (0 changed), string message shown when it failed.
     */
    public static void readChangeResult(String stream) {
        byte code = DataReader.readByte(stream);
        String message = DataReader.readString(stream);
        TipPanel.setActive(false);
        if (code == 0) {
            infoStep = 3;
        } else {
            infoStep = 0;
            TipPanel.showConfirm(message.equals("") ? "更换国家失败!" : message);
        }
    }

    // ================================================================= country pages

    /** Opens the player's own country page (CityScreen, state 8) and asks for its record. */
    public static void init() {
        openOwnCountry();
    }

    /** Opens the player's own country page (RankScreen) and asks for its record. */
    public static void openOwnCountry() {
        openPage(true);
        sendCountryInfoReq(SaveRecord.getCountryId(), null, 0);
    }

    /**
     * Lays out a country page: the record's text in a scroll area and, for another country, a
     * join button ("change and join" when the player has a country) beside the return button.
     */
    private static void openPage(boolean own) {
        ownPage = own;
        infoStep = 0;
        int spacing = 5 * DeviceInfo.getScreenWidth() / 180;
        int buttonHeight = TipPanel.getElementHeight(8);
        int buttonWidth = 50 + spacing * 2;
        pageWidth = (short) (TipPanel.windowWidth - 10);
        pageHeight = (short) (TipPanel.contentHeight - 15 - buttonHeight);
        boolean join = !own && countryId != SaveRecord.getCountryId();
        UiLayout.create(PAGE, true);
        if (join) {
            if (SaveRecord.getCountryId() >= 0L) {
                UiLayout.createButton(PAGE_JOIN, 8, 2869, 2869, "更换加入", buttonWidth);
            } else {
                UiLayout.createButton(PAGE_JOIN, 8, 2851, 2851, "直接加入", buttonWidth);
            }
        }
        UiLayout.createButton(PAGE_RETURN, 8, 2547, 2547, "", buttonWidth);
        if (UiLayout.checkLayout(PAGE) == 0) {
            int buttonY = TipPanel.windowY + TipPanel.windowHeight - 5 - buttonHeight;
            if (join) {
                UiLayout.addButton(PAGE, PAGE_JOIN, TipPanel.windowX + 5, buttonY);
            }
            UiLayout.addButton(PAGE, PAGE_RETURN, TipPanel.windowX + TipPanel.windowWidth - 5 - buttonWidth, buttonY);
        }
        ScrollBar.reset(PAGE);
        ScrollBar.setBounds(PAGE, new short[]{(short) (TipPanel.windowX + 5), (short) (TipPanel.contentY + 5), pageWidth, pageHeight});
        measurePage();
        pageFocus = 1;
    }

    /** Content height: the flag, seven value lines and the wrapped description. */
    private static void measurePage() {
        int flagHeight = Background.getImageHeight(flagIcon(), 0);
        int height = flagHeight + 5 + 8 * Canvas2.getFontHeight() + TipPanel.getTextHeight(countryDescription, pageWidth - 20);
        ScrollBar.setContentSize(PAGE, pageWidth, height);
    }

    private static short flagIcon() {
        return TipPanel.resolveImage(Country.idOf(countryCode), 0);
    }

    /**
     * One frame of a country page: 1 for the join button, 0 for the return button, -1 otherwise.
     * Scrolling to the end of the text (or past it) gives the buttons the focus, and key up on
     * the first button gives it back to the text.
     */
    private static int pollPage() {
        int scroll = ScrollBar.handleInput(PAGE, pageFocus == 0 ? 3 : 2);
        if (scroll == 2 || ScrollBar.getState(PAGE)[3] >= ScrollBar.getState(PAGE)[7] && pageFocus == 0) {
            pageFocus = 1;
            InputState.clearKeys();
        }
        if (pageFocus == 1 && UiLayout.getFocus(PAGE) == 0 && InputState.isPressed(1)) {
            pageFocus = 0;
            InputState.clearKeys();
        }
        // The soft keys focus the first or the last button, which is activated 100 ms later.
        if (InputState.isPressed(131072)) {
            pageFocus = 1;
            TipPanel.markActive();
            UiLayout.setFocus(PAGE, 0);
            InputState.clearKeys();
        } else if (InputState.isPressed(262144)) {
            pageFocus = 1;
            TipPanel.markActive();
            UiLayout.setFocus(PAGE, UiLayout.getCount(PAGE) - 1);
            InputState.clearKeys();
        }
        String key = UiLayout.update(PAGE, pageFocus == 1 ? 3 : 2);
        if (key.endsWith("2")) {
            if (key.startsWith(PAGE_JOIN)) {
                return 1;
            }
            if (key.startsWith(PAGE_RETURN)) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * One frame of the other-country page with its join flow. Returns 0 when the page is left
     * with the return button, 1 once the player's country was changed (the country notice of
     * GameState follows), -1 otherwise.
     */
    private static int pollInfo() {
        if (infoStep == 0) {
            int choice = pollPage();
            if (choice == 1) {
                openConfirm();
                infoStep = 1;
            } else if (choice == 0) {
                InputState.clear();
                return 0;
            }
        } else if (infoStep == 1) {
            // The confirmation's buttons: the first sends the change, the second goes back.
            if (InputState.isPressed(131072)) {
                TipPanel.markActive();
                UiLayout.setFocus(CONFIRM, 0);
                InputState.clearKeys();
            } else if (InputState.isPressed(262144)) {
                TipPanel.markActive();
                UiLayout.setFocus(CONFIRM, UiLayout.getCount(CONFIRM) - 1);
                InputState.clearKeys();
            }
            String key = UiLayout.update(CONFIRM, 3);
            if (key.endsWith("2")) {
                if (key.startsWith(CONFIRM_SURE)) {
                    String name = "reqChangeCountry";
                    DataReader.begin(name);
                    DataReader.writeLong(name, countryId);
                    byte[] body = DataReader.toBytes(name);
                    DataReader.endWrite(name);
                    NetSender.send(REQ_CHANGE_COUNTRY, body);
                    TipPanel.showWaiting("更换国家中,请稍候...");
                    infoStep = 2;
                } else {
                    infoStep = 0;
                }
                InputState.clear();
            }
        } else if (infoStep == 2) {
            // The waiting popup was closed without an answer (it timed out).
            if (!TipPanel.isActive()) {
                infoStep = 0;
            }
        } else if (infoStep == 3) {
            infoStep = 0;
            SaveRecord.setSessionId(countryId);
            GameState.showCountryMessage(1);
            return 1;
        }
        return -1;
    }

    private static void openConfirm() {
        int spacing = 5 * DeviceInfo.getScreenWidth() / 180;
        int buttonWidth = 50 + spacing * 2;
        int buttonHeight = TipPanel.getElementHeight(8);
        UiLayout.create(CONFIRM, true);
        UiLayout.createButton(CONFIRM_SURE, 8, 2570, 2570, "确定", buttonWidth);
        UiLayout.createButton(CONFIRM_RETURN, 8, 2547, 2547, "返回", buttonWidth);
        int width = TipPanel.windowWidth - 40;
        int x = (DeviceInfo.getScreenWidth() - width) / 2;
        int y = (DeviceInfo.getScreenHeight() + confirmTextHeight(width)) / 2 + 5;
        UiLayout.addButton(CONFIRM, CONFIRM_SURE, x + 10, y);
        UiLayout.addButton(CONFIRM, CONFIRM_RETURN, x + width - 10 - buttonWidth, y);
        UiLayout.setFocus(CONFIRM, 0);
    }

    private static String confirmText() {
        return (SaveRecord.getCountryId() >= 0L ? "您确定要更换加入" : "您确定要加入") + countryName + "吗？";
    }

    private static int confirmTextHeight(int width) {
        return TipPanel.getTextHeight(confirmText(), width - 20);
    }

    /** The join confirmation over the page: its text and its two buttons. */
    private static void drawConfirm() {
        int width = TipPanel.windowWidth - 40;
        int buttonHeight = TipPanel.getElementHeight(8);
        int textHeight = confirmTextHeight(width);
        int height = textHeight + buttonHeight + 25;
        int x = (DeviceInfo.getScreenWidth() - width) / 2;
        int y = (DeviceInfo.getScreenHeight() - textHeight) / 2 - 10;
        TipPanel.drawFrameGrid(4, x, y, width, height);
        Canvas2.setColor(8321219);
        Canvas2.drawWrappedText(confirmText(), x + 10, y + 10, x + 10, y + 10, width - 20, textHeight);
        UiLayout.draw(CONFIRM, true, false);
    }

    /**
     * Draws a country page from the record: the flag, name and king in the header; the seven
     * value lines and the description scroll inside the frame below it.
     */
    private static void drawPage() {
        TipPanel.drawIconBar(TipPanel.windowX, TipPanel.windowY, 9, TipPanel.windowWidth, 2835, false);
        TipPanel.drawFrame(4, TipPanel.windowX, TipPanel.windowY + TipPanel.getElementHeight(9), TipPanel.windowWidth, TipPanel.windowHeight - TipPanel.getElementHeight(9));
        UiLayout.draw(PAGE, pageFocus == 1 && infoStep == 0, false);
        int x = TipPanel.windowX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawFrame(5, x, y, pageWidth, pageHeight);
        x += 5;
        y += 5;
        int fontHeight = Canvas2.getFontHeight();
        if (ownPage && countryId != SaveRecord.getCountryId()) {
            TipPanel.drawColoredText("数据请求中,请稍候...", x, y + 3, 0, 0xCCCCCC);
            return;
        }
        short flag = flagIcon();
        int flagHeight = Background.getImageHeight(flag, 0);
        int flagWidth = Background.getImageWidth(flag, 0);
        Background.drawImage(flag, x, y, 0);
        TipPanel.drawColoredText(countryName + "(" + countryCode + ")", x + flagWidth + 5, y + 3, 0, 0xF9FF37);
        TipPanel.drawColoredText("国王:" + kingName, x + flagWidth + 5, y + flagHeight / 2, 0, 0xCCCCCC);
        y += flagHeight + 5;
        TipPanel.drawTextBar(x, y - 2, 10, pageWidth - 10, "", false);
        ScrollBar.draw(PAGE, x + pageWidth - 15, y + 3, pageHeight - flagHeight - 20);
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(x, y, pageWidth, pageHeight - flagHeight - 15);
        int top = y;
        y -= ScrollBar.getState(PAGE)[5];
        String[] labels = {"规模:", "效率:", "排名:", "科技:", "城池数:", "成员:", "战功:"};
        String[] values = {scale, efficiency + "%", "" + rank, techLevel + "级", "" + cityCount, "" + memberCount, "" + merit};
        for (int i = 0; i < labels.length; i++) {
            TipPanel.drawColoredText(labels[i], x, y + i * fontHeight, 0, 0x339999);
            TipPanel.drawColoredText(values[i], x + Canvas2.stringWidth(labels[i]), y + i * fontHeight, 0, 0x7EF8C3);
        }
        y += labels.length * fontHeight;
        Canvas2.setColor(0x32C859);
        Canvas2.drawWrappedText(countryDescription, x, y, x, top, pageWidth - 20, pageHeight - flagHeight - 15);
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /** RankScreen screenState 4: the other country's page; 0 or 1 closes it. */
    public static int updateInfo() {
        return pollInfo();
    }

    /** CityScreen pendingAction2 17: 0 back to the city info, 1 the country was changed. */
    public static int runCountryChange() {
        return pollInfo();
    }

    public static void paintInfo() {
        drawPage();
        if (infoStep == 1) {
            drawConfirm();
        }
    }

    /** RankScreen screenState 6: the own country's page; the return button goes back to the list. */
    public static void updateOwnCountry() {
        if (pollPage() == 0) {
            InputState.clear();
            RankScreen.screenState = 1;
        }
    }

    public static void paintOwnCountry() {
        drawPage();
    }

    /** State 8: the own country's page over the map; the return button goes back to the map. */
    public static void updateScreen() {
        if (pollPage() == 0) {
            InputState.clear();
            GameState.restoreScene();
        }
    }

    public static void render() {
        Canvas2.clear(0);
        drawPage();
        if (TipPanel.isActive()) {
            TipPanel.draw();
        }
    }

    // ================================================================= country menu (state 52)

    /** The country was destroyed: the menu that sends the player back to choose a new country. */
    public static void openCountryMenu() {
        int buttonHeight = TipPanel.getElementHeight(8);
        int buttonWidth = 80 + 10 * DeviceInfo.getScreenWidth() / 240;
        UiLayout.create(MENU, true);
        UiLayout.createButton(MENU_RELOGIN, 8, -1, -1, "重新选择国家", buttonWidth);
        UiLayout.addButton(MENU, MENU_RELOGIN, (DeviceInfo.getScreenWidth() - buttonWidth) / 2,
                TipPanel.windowY + TipPanel.windowHeight - 5 - buttonHeight);
        UiLayout.setFocus(MENU, 0);
        InputState.clear();
    }

    /** 0 once the player chose to go back to the login (to choose a new country), -1 otherwise. */
    public static int updateCountry() {
        if (InputState.isPressed(131072) || InputState.isPressed(262144)) {
            TipPanel.markActive();
            UiLayout.setFocus(MENU, 0);
            InputState.clearKeys();
        }
        if (UiLayout.update(MENU, 3).endsWith("2")) {
            UiLayout.remove(MENU, true);
            InputState.clear();
            return 0;
        }
        return -1;
    }

    public static void drawCountryState() {
        Canvas2.clear(0);
        TipPanel.drawIconBar(TipPanel.windowX, TipPanel.windowY, 9, TipPanel.windowWidth, 2835, false);
        TipPanel.drawFrame(4, TipPanel.windowX, TipPanel.windowY + TipPanel.getElementHeight(9), TipPanel.windowWidth, TipPanel.windowHeight - TipPanel.getElementHeight(9));
        int x = TipPanel.windowX + 5;
        int y = TipPanel.contentY + 5;
        int width = TipPanel.windowWidth - 10;
        int height = TipPanel.contentHeight - 15 - TipPanel.getElementHeight(8);
        TipPanel.drawFrame(5, x, y, width, height);
        Canvas2.setColor(8321219);
        Canvas2.drawWrappedText(MENU_TEXT, x + 5, y + 5, x + 5, y + 5, width - 10, height - 10);
        UiLayout.draw(MENU, true, false);
    }

    // ================================================================= number adjust dialog

    /**
     * Opens the number dialog: the message, then label and a value between min and max (starting
     * at min) that left and right change; fire (or a tap) on the value opens a number editor.
     */
    public static void initAdjust(long min, long max, String message, String label) {
        adjustMin = min;
        adjustMax = max;
        adjustValue = min;
        adjustMessage = message == null ? "" : message;
        adjustLabel = label == null ? "" : label;
        adjustFocus = 0;
        adjustDim = true;
        repeatCount = 0;
        InputState.clearText(ADJUST_EDIT);
        int fontHeight = Canvas2.getFontHeight();
        int buttonHeight = TipPanel.getElementHeight(8);
        int spacing = 5 * DeviceInfo.getScreenWidth() / 180;
        int buttonWidth = 50 + spacing * 2;
        adjustW = TipPanel.dialogWidth - 20;
        adjustX = (DeviceInfo.getScreenWidth() - adjustW) / 2;
        textH = TipPanel.getTextHeight(adjustMessage, adjustW - 20);
        // The message gives way when the dialog would be taller than the screen's dialog area.
        int rest = 10 + fontHeight + 10 + fontHeight + 10 + buttonHeight + 10;
        if (textH + 10 + rest > TipPanel.dialogHeight) {
            textH = TipPanel.dialogHeight - 10 - rest;
        }
        adjustH = 10 + textH + rest;
        adjustY = (DeviceInfo.getScreenHeight() - adjustH) / 2;
        rowY = adjustY + 10 + textH + 10;
        arrowW = Canvas2.stringWidth("<") + 10;
        fieldX = adjustX + 10 + Canvas2.stringWidth(adjustLabel) + arrowW;
        fieldW = adjustX + adjustW - 10 - arrowW - fieldX;
        UiLayout.create(ADJUST, true);
        UiLayout.createButton(ADJUST_SURE, 8, 2570, 2570, "确定", buttonWidth);
        UiLayout.createButton(ADJUST_RETURN, 8, 2547, 2547, "返回", buttonWidth);
        int buttonY = adjustY + adjustH - 10 - buttonHeight;
        UiLayout.addButton(ADJUST, ADJUST_SURE, adjustX + 10, buttonY);
        UiLayout.addButton(ADJUST, ADJUST_RETURN, adjustX + adjustW - 10 - buttonWidth, buttonY);
    }

    /** Sets the value shown, kept between the dialog's min and max. */
    public static void setAdjustValue(long value) {
        adjustValue = clampAdjust(value);
    }

    private static long clampAdjust(long value) {
        if (value > adjustMax) {
            value = adjustMax;
        }
        if (value < adjustMin) {
            value = adjustMin;
        }
        return value;
    }

    /**
     * One frame of the number dialog: the chosen value (0 or more) when it is confirmed, -100 when
     * it is left with the return button, -1 while it stays open.
     */
    public static long handleAdjustInput() {
        String typed = InputState.getText(ADJUST_EDIT);
        if (!typed.equals("")) {
            InputState.clearText(ADJUST_EDIT);
            try {
                adjustValue = clampAdjust(Long.parseLong(typed.trim()));
            } catch (NumberFormatException e) {
                // Not a number: the value stays.
            }
        }
        long now = DeviceInfo.currentTimeMillis();
        if (adjustFocus == 0) {
            if (InputState.isPressed(4)) {
                stepAdjust(-1L);
                repeatAt = now + 400L;
                repeatCount = 0;
            } else if (InputState.isPressed(8)) {
                stepAdjust(1L);
                repeatAt = now + 400L;
                repeatCount = 0;
            } else if (InputState.isHeld(4) || InputState.isHeld(8)) {
                // A held key repeats every 80 ms, by 10 after ten steps and by 100 after thirty.
                if (now >= repeatAt) {
                    long step = repeatCount < 10 ? 1L : (repeatCount < 30 ? 10L : 100L);
                    stepAdjust(InputState.isHeld(4) ? -step : step);
                    repeatAt = now + 80L;
                    repeatCount++;
                }
            } else if (InputState.isPressed(2)) {
                adjustFocus = 1;
                UiLayout.setFocus(ADJUST, 0);
                InputState.clearKeys();
            } else if (InputState.isPressed(65536)) {
                openAdjustEditor();
            }
        } else if (InputState.isPressed(1)) {
            adjustFocus = 0;
            InputState.clearKeys();
        }
        if (InputState.isTapped(1, fieldX - arrowW, rowY - 5, arrowW, Canvas2.getFontHeight() + 10)) {
            adjustFocus = 0;
            stepAdjust(-1L);
        } else if (InputState.isTapped(1, fieldX + fieldW, rowY - 5, arrowW, Canvas2.getFontHeight() + 10)) {
            adjustFocus = 0;
            stepAdjust(1L);
        } else if (InputState.isTapped(1, fieldX, rowY - 5, fieldW, Canvas2.getFontHeight() + 10)) {
            adjustFocus = 0;
            openAdjustEditor();
        }
        // The soft keys focus the confirm or the return button, which is activated 100 ms later.
        if (InputState.isPressed(131072)) {
            adjustFocus = 1;
            TipPanel.markActive();
            UiLayout.setFocus(ADJUST, 0);
            InputState.clearKeys();
        } else if (InputState.isPressed(262144)) {
            adjustFocus = 1;
            TipPanel.markActive();
            UiLayout.setFocus(ADJUST, 1);
            InputState.clearKeys();
        }
        String key = UiLayout.update(ADJUST, adjustFocus == 1 ? 3 : 2);
        if (key.endsWith("2")) {
            InputState.clear();
            if (key.startsWith(ADJUST_SURE)) {
                return adjustValue;
            }
            return -100L;
        }
        if (key.endsWith("1")) {
            adjustFocus = 1;
        }
        return -1L;
    }

    private static void stepAdjust(long delta) {
        adjustValue = clampAdjust(adjustValue + delta);
    }

    private static void openAdjustEditor() {
        InputState.clearKeys();
        InputState.openInput(ADJUST_EDIT, adjustLabel, "" + adjustValue, 0, 1, 18, 1, false);
    }

    /** Draws the number dialog over the screen, which is dimmed on its first frame. */
    public static void drawAdjust() {
        if (adjustDim) {
            adjustDim = false;
            Canvas2.fillAlphaRect(1714690, 80, 0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight());
        }
        int fontHeight = Canvas2.getFontHeight();
        TipPanel.drawFrameGrid(4, adjustX, adjustY, adjustW, adjustH);
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(adjustX + 10, adjustY + 10, adjustW - 20, textH);
        Canvas2.setColor(8321219);
        Canvas2.drawWrappedText(adjustMessage, adjustX + 10, adjustY + 10, adjustX + 10, adjustY + 10, adjustW - 20, textH);
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawColoredText(adjustLabel, adjustX + 10, rowY, 0, 0x339999);
        TipPanel.drawFrameGrid(5, fieldX, rowY - 3, fieldW, fontHeight + 6);
        String value = "" + adjustValue;
        TipPanel.drawColoredText(value, fieldX + (fieldW - Canvas2.stringWidth(value)) / 2, rowY, 0, 0xF9FF37);
        int arrowColor = adjustFocus == 0 ? 0xF9FF37 : 0x808080;
        TipPanel.drawColoredText("<", fieldX - arrowW + 5, rowY, 0, arrowColor);
        TipPanel.drawColoredText(">", fieldX + fieldW + 5, rowY, 0, arrowColor);
        if (adjustFocus == 0) {
            TipPanel.drawFrameGrid(3, fieldX - 2, rowY - 5, fieldW + 4, fontHeight + 10);
        }
        String range = "(" + adjustMin + "-" + adjustMax + ")";
        TipPanel.drawColoredText(range, adjustX + (adjustW - Canvas2.stringWidth(range)) / 2, rowY + fontHeight + 5, 0, 0x808080);
        UiLayout.draw(ADJUST, adjustFocus == 1, false);
    }

    public static long updateNumberInput() {
        return handleAdjustInput();
    }

    public static void drawNumberInput() {
        drawAdjust();
    }

    /** CityPanel's tax-rate dialog (panelMode 50) is the number dialog. */
    public static void draw() {
        drawAdjust();
    }

    // ================================================================= text dialog (DialogPanel)

    /** Opens a scrolling text with a return button in the dialog panel ("illu"). */
    public static void initIllu(String text) {
        DialogPanel.show(text, (short) -1, null);
    }

    /** 0 once the text dialog was closed, -1 while it is open. */
    public static int updateIllu() {
        return DialogPanel.update();
    }

    /** The dialog frame under the title image, as a page background. */
    public static void drawIlluBackground(short titleId) {
        DialogPanel.drawTitleBar(titleId);
    }

    /** Draws the open text dialog under the title text, or the title image when title is null. */
    public static void showInfo(String title, short titleId) {
        DialogPanel.drawIllu(title, titleId);
    }
}
