/*
 * Drives the pre-game screens: it handles the server replies for account login, game login and
 * registration, lays out the registration and account-menu widgets, and runs the user agreement
 * pager and the 13-slot settings page. Layout results and page focus live in static fields shared
 * by every method. Each reply handler parses the packet under its own root key, reads the status
 * byte, and branches on it by comparing against the byte fields below. Each handler then ends the
 * read. The init methods set screenState and register widget positions with CacheReset, and the
 * matching input and draw methods read those positions back.
 */
package unnamed;

public final class LoginScreen {
    /** 当前屏幕状态 */
    private static int screenState;

    /** 屏幕与布局尺寸常量 */
    private static final int screenWidth = DeviceInfo.getWidth();
    private static final int screenHeight = DeviceInfo.getHeight();
    private static final int inputHeight = TipPanel.getFrameWidth(1);
    private static final int borderSize = TipPanel.getFrameWidth(2);
    private static final int buttonHeight = TipPanel.getFrameWidth(8);
    private static final int fontHeight = Graphics2.getFontHeight();
    private static boolean bindPromptShown;
    private static int narrowPanelWidth = 40 + 2 * LoginScreen.refreshRate;
    private static int panelWidth = 60 + 2 * LoginScreen.refreshRate;
    private static int frameCount;
    private static int menuIndex;
    private static int panelWidth2;

    /** 面板高度 */
    private static int panelHeight;

    private static boolean backgroundDrawn = false;
    private static short[] buttonIds = {1755, 1762, 1760};
    private static short[] buttonIconIds = {1687, 1688, 1689, 3080, 1690, 1717};
    private static int rowHeight;
    private static int rowGap;

    /** 账号 */
    public static String statusText = "";
    /** 密码 */
    private static String password = "";
    private static boolean autoConnect = true;
    /* 账号登录返回的状态码 */
    private static byte pendingAction = -1;
    private static byte gameMode = 1;
    private static byte modeB = 2;
    private static byte mapLayer = 3;
    private static byte resultMenu8 = 4;
    private static byte phase = 6;
    /** 游戏登录是否已完成，读取后清除 */
    private static boolean dirty;
    private static final short[] checkIds = {1769, 1762};

    private static int registFocus;
    private static int agreeWidth;
    private static int buttonRowHeight;
    private static int leftLabelWidth;
    private static int inputIconWidth;
    private static int sideIconWidth;
    private static int focusIndex2;
    private static int dialogY;

    private static String registListKey = "registList";
    private static String registCmd = "registCmd";
    /** 注册页输入内容：账号、密码、确认密码 */
    private static String[] pendingArgs = {"", "", "", ""};
    /** 用户协议是否同意 */
    private static boolean agreeTreaty = true;
    /* 注册返回的状态码 */
    private static byte modeA = 1;
    private static byte modeC = 2;
    private static byte modeNone = -100;
    /** 协议当前页 */
    private static byte sendFlag = 0;
    /**
     * Chooses which agreement widget gets input mode 3: 0 gives it to the scrolling text, 1 to the
     * button row.
     */
    private static byte netMode;
    /** 协议内容的各页 */
    private static String[] serverList;
    /** 设置菜单焦点：0 为列表，1 为按钮 */
    private static byte connectType;
    /** 设置菜单选项值 */
    private static int[] gamesetChoices = new int[13];
    private static String accountMenuKey = "accM";
    private static int cursorX;
    private static short[] helpIconCodes;
    private static short[] helpItemCodes;
    private static short helpSubCode;
    private static String helpSubText;
    /**
     * Indexed as [group][item][x or y]: groups 0 and 1 are the two icon rows, group 2 is the wide
     * field and groups 3 and 4 are the two stacked buttons; itemSizes has the same shape with
     * width and height.
     */
    private static short[][][] tileGrid;
    private static short[][][] itemSizes;
    private static int highlightHeight;
    private static int colWidth;
    private static int fieldHeight, fieldWidth;
    private static int visibleCount;
    private static int scrollOffset;
    private static int cursorY;
    private static int cityCount;
    private static int cityIndex;

    private static int firstColX;
    private static int rightEdge;
    private static int middleY;
    /** 协议文本区域的宽、高 */
    private static short detailWidth, detailHeight;
    private static int pendingAction2;
    private static int actionArg;

    static String[][] serverKeys;

    static String[][] cellText;

    // ===========================================
    // 登录流程
    // ===========================================
    /** 处理账号登录的服务器返回 */
    public static void handleAccountLogin(byte[] data) {
        String rootKey = "accountLogin";
        PacketBuilder.parse(data, rootKey);
        byte status = PacketBuilder.readByte(rootKey);
        long sessionId = PacketBuilder.readLong(rootKey);
        if (status == pendingAction) {
            GameState.showDisconnectMessage(-2);
            NetworkSender.setSession(sessionId);
        } else if (status == 0) {
            // Status 0 sends the game-login packet at once and stores the account, with the
            // password kept only when autoConnect is set.
            NetworkSender.send((short) 4100, readGameLoginData());
            ArrayReader.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
        } else if (status == gameMode) {
            ArrayReader.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
            NetworkSender.setSession(sessionId);
            readCountryData(rootKey);
            pendingAction2 = -1;
            helpSubCode = 0;
            helpSubText = "";
            // Both cursors start at the combined item count of the two icon rows.
            cursorX = helpIconCodes.length + helpItemCodes.length;
            cursorY = MathUtil.absOf(helpIconCodes.length + helpItemCodes.length);
            highlightHeight = Background.imageHeight(helpIconCodes[0], 0);
            colWidth = Background.imageWidth(helpIconCodes[0], 0);
            cityIndex = Background.imageHeight(1644, 0);
            cityCount = Background.imageWidth(1644, 0);
            fieldHeight = Background.imageHeight(1636, 0) + 6;
            fieldWidth = panelWidth2 - 30 - Background.imageWidth(1636, 0) - 2;
            // Splits the panel height left over after two icon rows, the field and two buttons
            // into four equal gaps; with panelHeight 300, highlightHeight 40, fieldHeight 30 and
            // inputHeight 25 this gives (300 - 80 - 30 - 50) / 4 = 35.
            rowGap = (panelHeight - 2 * highlightHeight - fieldHeight - 2 * inputHeight) / 4;
            tileGrid[0] = new short[helpIconCodes.length][2];
            tileGrid[1] = new short[helpItemCodes.length][2];
            itemSizes[0] = new short[helpIconCodes.length][2];
            itemSizes[1] = new short[helpItemCodes.length][2];
            // Counts how many columns fit between the two side icons, capped at the number of
            // icons; panelWidth2 200, cityCount 20 and colWidth 40 give 160 / 40 = 4.
            if ((visibleCount = (panelWidth2 - 2 * cityCount) / colWidth) > helpIconCodes.length) {
                visibleCount = helpIconCodes.length;
            }
            scrollOffset = 0;
            for (int idx = 0; idx < helpIconCodes.length; idx++) {
                // Centres the visible columns in the panel: with the numbers above the row starts
                // (200 - 160) / 2 = 20 pixels in, and each icon is one colWidth further right.
                tileGrid[0][idx][0] = (short) (frameCount + (panelWidth2 - visibleCount * colWidth) / 2 + idx * colWidth);
                tileGrid[0][idx][1] = (short) (menuIndex + rowGap);
                itemSizes[0][idx][0] = (short) colWidth;
                itemSizes[0][idx][1] = (short) highlightHeight;
            }
            for (int idx = 0; idx < helpItemCodes.length; idx++) {
                tileGrid[1][idx][0] = (short) (frameCount + (panelWidth2 - visibleCount * colWidth) / 2 + idx * colWidth);
                tileGrid[1][idx][1] = (short) (menuIndex + rowGap + highlightHeight);
                itemSizes[1][idx][0] = (short) colWidth;
                itemSizes[1][idx][1] = (short) highlightHeight;
            }
            // The visible strip runs from one side-icon width left of the first column to the
            // right edge of the last visible column; visibleCount must be at least 1 for that
            // index to exist.
            firstColX = tileGrid[0][0][0] - cityCount;
            rightEdge = tileGrid[0][visibleCount - 1][0] + colWidth;
            // Centres the side icon, of height cityIndex, vertically across the span of both icon
            // rows.
            middleY = tileGrid[0][0][1] + (tileGrid[1][0][1] + highlightHeight - tileGrid[0][0][1] - cityIndex) / 2;
            tileGrid[2] = new short[1][2];
            itemSizes[2] = new short[1][2];
            tileGrid[2][0][0] = (short) (frameCount + 15);
            tileGrid[2][0][1] = (short) (menuIndex + 2 * rowGap + 2 * highlightHeight);
            itemSizes[2][0][0] = (short) (panelWidth2 - 30);
            itemSizes[2][0][1] = (short) fieldHeight;
            // The two stacked buttons are half the panel wide and centred horizontally.
            columnWidth = panelWidth2 / 2;
            for (int idx = 0; idx < 2; idx++) {
                tileGrid[idx + 3] = new short[1][2];
                itemSizes[idx + 3] = new short[1][2];
                tileGrid[idx + 3][0][0] = (short) (frameCount + (panelWidth2 - columnWidth) / 2);
                tileGrid[idx + 3][0][1] = (short) (menuIndex + 3 * rowGap + 2 * highlightHeight + fieldHeight
                        + idx * inputHeight);
                itemSizes[idx + 3][0][0] = (short) columnWidth;
                itemSizes[idx + 3][0][1] = (short) inputHeight;
            }
            int pad = 30;

            screenState = 30;
        } else if (status == modeB) {
            ArrayReader.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
            NetworkSender.setSession(sessionId);
            readCountryData(rootKey);
            pendingAction2 = -1;
            openCountryPage();
        } else if (status == mapLayer) {
            drawDetailPanel(8);
        } else if (status == resultMenu8) {
            drawDetailPanel(9);
        } else if (status == phase) {
            String msg = PacketBuilder.readString(rootKey);
            pendingAction2 = -1;
            TipPanel.showDialog(msg, 1);
            TipPanel.setActive(true);
        } else {
            drawDetailPanel(10);
        }
        PacketBuilder.endRead(rootKey);
    }

    /** 该方法是读取游戏登录的服务器返回数据作为处理 */
    public static void handleGameLogin(byte[] data) {
        String rootKey = "gameLogin";
        PacketBuilder.parse(data, rootKey);
        byte status;
        if ((status = PacketBuilder.readByte(rootKey)) == 0
                && PacketBuilder.readByte(rootKey) == 0) {
            ArrayReader.saveAccount(statusText, autoConnect ? password : "",
                    LayoutConstants.spaceText);
            GameConfig.loadScripts();
            GameState.setServerTime(PacketBuilder.readLong(rootKey));
            AllyStore.readPlayer(rootKey);
            drawDetailPanel(1);
            ItemTable2.sendHandshake();
            ChatPanel.sendReceiveStyle(GameConfig.getSlot(6));
            // Raised here and cleared by consumeLoginResult, so the caller sees each completed
            // login exactly once.
            dirty = true;
            Input.clear();

        }
        PacketBuilder.endRead(rootKey);
    }

    /**
     * Returns whether a game login finished since the last call, and resets the flag.
     */
    public static boolean consumeLoginResult() {
        boolean wasDone = dirty;
        dirty = false;
        return wasDone;
    }

    /**
     * When the sound flag is on, it clears the flag, frees the login images and background, starts
     * scene 2 and returns before the camera is centred; otherwise it goes straight to
     * centerCamera.
     */
    public static void enterLoginScreen() {
        Input.clear();
        drawDetailPanel(36);
        GameConfig.setPlayerInfo(AllyStore.getPlayerId(), AllyStore.getPlayerName());
        if (GameConfig.isSoundEnabled()) {
            GameConfig.soundEnabled = false;
            GameState.setPreviousState(6);
            Graphics2.releaseImage("loginBakImage");
            Graphics2.releaseImage(GameScreen.message);
            Background.clear();
            Background.reset();
            CartonScene.start(2);
            return;
        }
        centerCamera();
    }

    /**
     * Centres the city map on the first entry from ConnectionCheck, with its tile coordinates
     * shifted left by 6 (times 64), or on (1120, 1120) when there is none. The offset subtracts
     * half the view size and is clamped at 0; a 240-wide screen gives (240 - 128) / 2 = 56, so x
     * 1120 becomes 1064.
     */
    public static void centerCamera() {
        int count = ConnectionCheck.getCount();
        int mapW = 1120;
        int mapH = 1120;
        if (count > 0) {
            long id;
            mapW = ConnectionCheck.getX(id = ConnectionCheck.getIds()[0]) << 6;
            mapH = ConnectionCheck.getY(id) << 6;
        }
        CityMapScreen.open();
        CityMapScreen.setCenter(mapW, mapH);
        int offX = mapW - (DeviceInfo.getWidth() - 128) / 2;
        int offY = mapH - (DeviceInfo.getHeight() - 64) / 2;
        if (offX < 0) {
            offX = 0;
        }
        if (offY < 0) {
            offY = 0;
        }
        CityMapScreen.setOffset(offX, offY);
    }

    /** 游戏登录包 */
    private static byte[] readGameLoginData() {
        Object unused = null;
        String rootKey = "gameLogin";
        PacketBuilder.begin(rootKey);
        PacketBuilder.writeLong(rootKey, -1L);
        byte[] data = PacketBuilder.toBytes(rootKey);
        PacketBuilder.endWrite(rootKey);
        return data;
    }

    // ===========================================
    // 注册页面
    // ===========================================

    private static void initRegisterLayout() {
        screenState = 4;
        registFocus = 0;
        int narrow = screenHeight < 320 ? 1 : 0;
        agreeWidth = Background.imageWidth(1656, 0)
                + Graphics2.stringWidth("\u540c\u610f");
        buttonRowHeight = narrow != 0 ? 20 : 30;
        leftLabelWidth = Background.imageWidth(1751, 0);
        inputIconWidth = Background.imageWidth(1746, 0);
        sideIconWidth = Background.imageWidth(1742, 0);
        focusIndex2 = Background.imageHeight(1742, 0);
        // rowHeight is the font height plus 6, times 4 for the fields, plus the option row and
        // three text lines; a 12-pixel font in the normal layout gives 18 * 4 + 30 + 14 * 3 = 144.
        int topH = ((rowHeight = Graphics2.getFontHeight() + 6) << 2) + buttonRowHeight
                + (fontHeight + 2) * 3;
        int gap = inputHeight;
        // columnCount is the spacing left after all content, shared over eight gaps; panelHeight
        // 300, topH 144 and inputHeight 25 give (300 - 194 - 20) / 8 = 10.
        columnCount = (panelHeight - (topH + gap * (narrow != 0 ? 1 : 2)) - 20) / 8;
        int x0 = frameCount + 15;
        int y0 = menuIndex + columnCount + 10;
        inputWidth = panelWidth2 - 30 - (inputIconWidth + 2) - (sideIconWidth + 2);

        CacheReset.clear(registListKey, true);
        CacheReset.open(registListKey);
        Object unused = null;
        // Fields registCmd0 to registCmd3 are stacked, each rowHeight + columnCount below the last
        // and indented past the input icon.
        for (int row = 0; row < 4; row++) {
            String name;
            ButtonDrawer.createField(name = new StringBuffer().append(registCmd).append(row).toString(),
                    inputWidth, rowHeight);
            CacheReset.add(registListKey, name, x0 + inputIconWidth + 2, y0);
            y0 += rowHeight + columnCount;
        }
        int tabW = Graphics2.stringWidth("\u7528\u6237\u534f\u8bae");
        // Centres the pair of option fields 4 and 5 on the whole screen width, with a 10-pixel gap
        // and a 2-pixel margin between them.
        int startX = (DeviceInfo.getWidth() - tabW - agreeWidth - 14) / 2;
        String name4;
        ButtonDrawer.createField(name4 = new StringBuffer().append(registCmd).append(4).toString(),
                tabW + 2, buttonRowHeight);
        CacheReset.add(registListKey, name4, startX, y0);
        String name5;
        ButtonDrawer.createField(name5 = new StringBuffer().append(registCmd).append(5).toString(),
                agreeWidth + 2, buttonRowHeight);
        CacheReset.add(registListKey, name5, startX + 2 + tabW + 10, y0);
        int btnY;
        int nextY = (btnY = y0 + (buttonRowHeight + columnCount)) + ((fontHeight + 2) * 3 + columnCount);
        dialogY = (panelWidth2 - 30) / 2;
        // Buttons registCmd6 and registCmd7 sit on one row at both edges in compact mode;
        // otherwise both are centred and stacked one button height plus spacing apart.
        for (int idx = 0; idx < 2; idx++) {
            String nameJ;
            ButtonDrawer.createButton(nameJ = new StringBuffer().append(registCmd).append(idx + 6).toString(),
                    narrow != 0 ? 2 : 1, checkIds[idx], checkIds[idx],
                    (String) null, dialogY);
            int offA = 0;
            int offB = 0;
            int posX;
            int posY;
            if (narrow != 0) {
                posX = idx == 0 ? x0 : x0 + panelWidth2 - 30 - dialogY;
                posY = nextY;
            } else {
                posX = x0 + (panelWidth2 - 30 - dialogY) / 2;
                posY = nextY;
                nextY += inputHeight + columnCount + 4;
            }
            CacheReset.add(registListKey, nameJ, posX, posY);
        }
    }

    /**
     * Runs its checks in order, and the first failure shows a message and stops. The checks are:
     * no empty entry, valid account and password, matching confirmation, a password of at least 6
     * characters, and an agreed treaty. Only after all of them does it send or defer.
     */
    private static void submitRegister() {
        if (pendingArgs[0].equals("") || pendingArgs[1].equals("")
                || pendingArgs[2].equals("")) {
            TipPanel
                    .showConfirm("\u8d26\u53f7\u6216\u8005\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        if (!DeviceInfo.isValidAccount(pendingArgs[0])
                || !DeviceInfo.isValidAccount(pendingArgs[1])) {
            TipPanel.showConfirm("\u8d26\u53f7\u6216\u8005\u5bc6\u7801\u4e0d\u7b26\u5408\u89c4\u8303\uff01");
            return;
        }
        if (!pendingArgs[1].equals(pendingArgs[2])) {
            TipPanel.showConfirm("\u8f93\u5165\u5bc6\u7801\u4e0e\u786e\u8ba4\u5bc6\u7801\u4e0d\u76f8\u540c\uff01");
            return;
        }
        if (pendingArgs[1].length() < 6) {
            TipPanel.showConfirm("\u5bc6\u7801\u4e0d\u80fd\u5c11\u4e8e6\u4f4d\uff01");
            return;
        }
        if (!agreeTreaty) {
            TipPanel
                    .showConfirm("\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u7528\u6237\u534f\u8bae\u5b8c\u6210\u6ce8\u518c\uff01");
            return;
        }
        // When the packet state is 0, nothing is sent; panel 38 is shown with actionArg set to 2
        // instead.
        if (PacketBuilder.getState() == 0) {
            int mode = 2;
            actionArg = 2;
            drawDetailPanel(38);
            return;
        }
        sendRegisterRequest(pendingArgs[0], pendingArgs[1],
                pendingArgs[2], "", 0);
        TipPanel.showNotice(new StringBuffer().append("\u6ce8\u518c\u4e2d...\n\u8d26\u53f7:").append(pendingArgs[0])
                .append("\n").append("\u5bc6\u7801:").append(pendingArgs[1]).toString());
        // The notice timeout allows 30 seconds per server URL plus one; two URLs give 3 * 30000 =
        // 90000.
        TipPanel.setTimeout((ServerConfig.serverUrls.length + 1)
                * 30000);
    }

    /** 处理注册请求的服务器返回 */
    public static void handleRegResponse(byte[] data) {
        String rootKey = "reg";
        PacketBuilder.parse(data, rootKey);
        byte status;
        if ((status = PacketBuilder.readByte(rootKey)) == 0) {
            drawDetailPanel(2);
            readCountryData(rootKey);
            statusText = pendingArgs[0];
            password = pendingArgs[1];
            ArrayReader.saveAccount(statusText, autoConnect ? password : "", "");
        } else if (status == modeA) {
            drawDetailPanel(11);
        } else if (status == modeC) {
            drawDetailPanel(3);
        } else if (status == 4) {
            drawDetailPanel(11);
        } else if (status == modeNone) {
            drawDetailPanel(6);
        }
        PacketBuilder.endRead(rootKey);
    }

    // ===========================================
    // 用户协议页面
    // ===========================================

    /** list 为协议内容的各页，须在进入该屏幕前赋值 */
    public static void showTreaty(String[] list) {
        serverList = list;
        String tag = "treaty";
        String[] keys = {"treaty_up", "treaty_down", "treaty_return",};
        detailWidth = (short) (TipPanel.dialogWidth - 10);
        detailHeight = (short) (TipPanel.footerY - 15 - buttonHeight);

        // Button width grows with screen width: 240 pixels give 40 + 10 = 50 and 480 give 60; gapX
        // sets the spacing between the first and second buttons.
        int btnW = 40 + 10 * DeviceInfo.getWidth() / 240;
        int gapX = (TipPanel.dialogWidth - btnW * 4 - 10) / 3;

        CacheReset.clear(tag, true);
        ButtonDrawer.createButton(keys[0], 8, 2612, 2612, "", btnW);
        ButtonDrawer.createButton(keys[1], 8, 2617, 2617, "", btnW);
        ButtonDrawer.createButton(keys[2], 8, 2547, 2547, "", btnW);
        // Button positions are added only when open returns 0.
        if (CacheReset.open(tag) == 0) {
            int rowY = TipPanel.dialogY + TipPanel.dialogHeight - 5
                    - TipPanel.getFrameWidth(8);
            CacheReset.add(tag, keys[0], TipPanel.dialogX + 5, rowY);
            CacheReset.add(tag, keys[1], TipPanel.dialogX + 5 + btnW + gapX, rowY);
            CacheReset.add(tag, keys[2], TipPanel.dialogX + TipPanel.dialogWidth - 5 - btnW, rowY);
        }
        showTreatyText(serverList[0]);
        netMode = 0;
        sendFlag = 0;
    }

    /**
     * Resets the scroll state and sizes the scroll content to the page's wrapped text height at
     * the text area width minus 15.
     */
    private static void showTreatyText(String name) {
        String tag = "treaty";
        ScrollBar.reset(tag);
        ScrollBar.setBounds(tag, new short[]{
                (short) (TipPanel.dialogX + 10),
                (short) (TipPanel.contentY + 10),
                (short) (detailWidth - 10), (short) (detailHeight - 10),});
        int textH = TipPanel.measureWrappedText(name, detailWidth - 15);
        ScrollBar.setContent(tag, detailWidth - 15, textH);
    }

    /**
     * Returns 0 once the return button is chosen and -1 otherwise. Focus moves to the buttons when
     * the scroll input returns 2 or the scroll value at index 3 reaches the one at index 7. Key 1
     * with the first button selected moves focus back to the text.
     */
    public static int handleTreatyInput() {
        String tag = "treaty";
        int state;
        if ((state = ScrollBar.handleInput(tag, netMode == 0 ? 3 : 2)) == 2
                || ScrollBar.getState(tag)[3] >= ScrollBar.getState(tag)[7]) {
            netMode = 1;
            if (state == 2) {
                Input.clear();
            }
        }
        byte sel = CacheReset.getSelected(tag);
        if (Input.isPressed(1) && netMode == 1
                && sel == 0) {
            netMode = 0;
            Input.clear();
        }
        // This key jumps the selection to the last button, the return button.
        if (Input.isPressed(262144)) {
            TipPanel.markActive();
            CacheReset.setSelected(tag, CacheReset.count(tag) - 1);
            Input.clear();
        }
        String val;
        // Button 0 pages back and button 1 pages forward, each doing nothing at the ends; button 2
        // drops the pages and leaves.
        if ((val = CacheReset.handleInput(tag, netMode == 1 ? 3 : 2)).endsWith("2")) {
            if (sel == 0) {
                if (sendFlag > 0) {
                    sendFlag--;
                    showTreatyText(serverList[sendFlag]);
                }
            } else if (sel == 1) {
                if (sendFlag < serverList.length - 1) {
                    sendFlag++;
                    showTreatyText(serverList[sendFlag]);
                }
            } else if (sel == 2) {
                serverList = null;
                return 0;
            }
        }
        return -1;
    }

    /** 显示协议内容 */
    public static void drawTreaty(short iconId) {
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9,
                TipPanel.dialogWidth, iconId, false);
        TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY
                + TipPanel.getFrameWidth(9), TipPanel.dialogWidth,
                TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
        TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5,
                TipPanel.contentY + 5, detailWidth, detailHeight);
        String tag = "treaty";
        CacheReset.draw(tag, netMode == 1, true);
        int bottom = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight;
        int half = DeviceInfo.getWidth() / 2;
        int selW = TipPanel.drawNumber(1, sendFlag + 1, -1, half,
                bottom + 3, true);
        int midW = TipPanel.drawDigit(11, 1, half + selW, bottom + 3);
        TipPanel.drawNumber(1, serverList.length, -1, half + selW
                + midW, bottom + 3, true);
        int tx = TipPanel.dialogX + 10;
        int ty = TipPanel.contentY + 10;
        ScrollBar.draw(tag, tx + detailWidth - 15, ty, detailHeight - 10);
        short lineH = ScrollBar.getState(tag)[5];
        Graphics2.setColor(8321219);
        Graphics2.drawWrappedText(serverList[sendFlag], tx, ty - lineH, tx, ty, detailWidth - 15,
                detailHeight - 10);
    }

    // ===========================================
    // 系统设置页面
    // ===========================================


    public static void showGameSettings() {
        screenState = 36;
        int btnH = TipPanel.getFrameWidth(8);
        int avail;
        int rowH;
        if ((rowH = (avail = TipPanel.footerY - btnH - 15) / 13 - 3) < 30) {
            rowH = 30;
        }
        String tag = "gameset";
        String[] keys = {"gameset_sure", "gameset_return", };
        SelectList.reset(tag);
        if (SelectList.setBounds(tag, new short[]{
                (short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 5),
                (short) (TipPanel.dialogWidth - 15),
                (short) (TipPanel.footerY - btnH - 15)
        }) == 0) {
            for (int idx = 0; idx < 13; idx++) {
                SelectList.addSlot(tag, rowH);
            }
        }
        CacheReset.clear(tag, true);
        ButtonDrawer.createButton(keys[0], 8, 2570, 2570, "", 70);
        ButtonDrawer.createButton(keys[1], 8, 2547, 2547, "", 70);
        if (CacheReset.open(tag) == 0) {
            int rowY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - btnH;
            CacheReset.add(tag, keys[0], TipPanel.dialogX + 5,
                    rowY);
            CacheReset.add(tag, keys[1], TipPanel.dialogX
                    + TipPanel.dialogWidth - 5 - 70, rowY);
        }
        // The working copy starts from the stored configuration, so returning without saving drops
        // any changes.
        for (int idx = 0; idx < 13; idx++) {
            gamesetChoices[idx] = GameConfig.getSlot(idx);
        }
    }

    /** 处理设置页输入：1 为保存，0 为返回，-1 为继续 */
    static int handleGamesetInput() {
        String tag = "gameset";
        int ret = 0;
        int touch;
        if ((touch = TipPanel.getActiveState()) == 0) {
            // These two keys jump the selection to the first button (save) and the last button
            // (return).
            if (Input.isPressed(131072)) {
                TipPanel.markActive();
                CacheReset.setSelected(tag, 0);
                Input.clear();
            } else if (Input.isPressed(262144)) {
                TipPanel.markActive();
                CacheReset.setSelected(tag, CacheReset.count(tag) - 1);
                Input.clear();
            }
            if (connectType == 1
                    && (Input.isPressed(1) || Input
                    .isHeld(1)) && CacheReset.getSelected(tag) == 0) {
                connectType = 0;
                Input.clear();
            }
            String val;
            if ((val = CacheReset.handleInput(tag,
                    connectType == 1 ? 3 : 2)).endsWith("2")) {
                ret = 1;
                Input.clear();
            } else if (val.endsWith("1")) {
                connectType = 1;
                return -1;
            }
            int idx;
            // When the list returns its slot count, focus moves to the buttons; -100 or below
            // moves it to the list, and 10000 or above also acts on the current row.
            if ((idx = SelectList.handleInput(tag,
                    connectType == 0 ? 3 : 2)) == SelectList
                    .getSlotCount(tag)
                    && connectType == 0) {
                connectType = 1;
                Input.clear();
            } else if (idx <= -100) {
                connectType = 0;
            } else if (idx >= 10000) {
                connectType = 0;
                ret = 1;
            }
        }
        if (touch == 2 || ret != 0) {
            if (connectType == 0) {
                int ci = SelectList.getIndex(tag);
                // Acting on a list row cycles its option and wraps around, so with three options
                // the value 2 goes back to 0.
                if (gamesetChoices[ci] < settingOptions[ci].length - 1) {
                    gamesetChoices[ci]++;
                } else {
                    gamesetChoices[ci] = 0;
                }
            } else if (connectType == 1) {
                byte cmd;
                // Button 0 writes all 13 working values to GameConfig and saves them; button 1
                // only closes. Both clear the page's button group.
                if ((cmd = CacheReset.getSelected(tag)) == 0) {
                    for (int slot = 0; slot < 13; slot++) {
                        GameConfig.setSlot(slot, gamesetChoices[slot]);
                    }
                    GameConfig.saveInfo();
                    CacheReset.clear(tag, true);
                    return 1;
                }
                if (cmd == 1) {
                    CacheReset.clear(tag, true);
                    return 0;
                }

            }
        }
        return -1;
    }

    /** 绘制设置页 */
    static void drawGameset() {
        NationPanel.drawIlluBackground((short) 2910);
        String tag = "gameset";
        CacheReset.draw("gameset", connectType == 1, true);
        short left = SelectList.getEntry(tag)[0];
        short top = SelectList.getEntry(tag)[1];
        short width = SelectList.getEntry(tag)[2];
        short height = SelectList.getEntry(tag)[3];
        SelectList.drawList(tag, left + width + 2, top, height);
        short scroll = SelectList
                .getEntry(tag)[4];
        int[] saved = Graphics2.getClip();
        Graphics2.setClip(left, top, width, height);
        for (int idx = 0; idx < SelectList.getSlotCount(tag); idx++) {
            int ey;
            // A row is drawn only if part of it falls between the top and bottom of the scrolled
            // view.
            if ((ey = SelectList.getSlotOffset(tag, idx)) + 30
                    - scroll > 0
                    && ey - scroll <= height) {
                int sel = SelectList.getIndex(tag) == idx
                        && connectType == 0
                        ? 1
                        : 0;
                TipPanel.drawFrameGrid(5, left, top + ey
                                - scroll, width, 30);
                int rowY = top - scroll + ey;
                TipPanel.drawText(settingNames[idx], left
                        + 5, rowY + (30 - fontHeight) / 2, 0,
                        sel != 0 ? 8321219 : 8421504);
                TipPanel.drawText(new StringBuffer().append("[")
                        .append(settingOptions[idx][gamesetChoices[idx]])
                        .append("]").toString(), left
                        + width
                        - Graphics2.stringWidth(new StringBuffer().append(
                        "[").append(settingOptions[idx][gamesetChoices[idx]])
                        .append("]").toString()) - 10, rowY
                        + (30 - fontHeight) / 2, 0, sel != 0 ? 16383799
                        : 8421504);
                if (sel != 0) {
                    TipPanel.drawFrameGrid(3, left - 2, top + ey
                            - 3 - scroll, width + 4, 36);
                }
            }
        }
        Graphics2.setClip(saved[0], saved[1], saved[2], saved[3]);
        TipPanel.drawFrameWithText(left, top + height, 10, width, "",
                false);
    }

    /**
     * Builds the account menu: the first three buttons are stacked and centred vertically, each
     * one item height plus 10 apart. The fourth uses style 1 and sits 20 pixels above the footer
     * frame. All are half the screen wide and centred horizontally.
     */
    private static void initAccountButtons() {
        screenState = 8;
        accButtonSize = (short) (screenWidth / 2);
        int footH = TipPanel.getFrameWidth(0);
        int itemH = TipPanel.getFrameWidth(1);
        // With screenHeight 320 and item height 30, the three stacked buttons start at (320 - 40 *
        // 3) / 2 = 100.
        int startY = (screenHeight - (itemH + 10)
                * (accButtonIds.length - 1)) / 2;
        CacheReset.clear(accountMenuKey, true);
        CacheReset.open(accountMenuKey);
        for (int idx = 0; idx < accButtonIds.length; idx++) {
            String name;
            ButtonDrawer.createButton(name = new StringBuffer().append("accCmd")
                            .append(idx).toString(),
                    idx == 3 ? 1 : 0, accButtonIds[idx],
                    accButtonIds[idx], accButtonLabels[idx], accButtonSize);
            CacheReset.add(accountMenuKey, name,
                    (screenWidth - accButtonSize) / 2,
                    idx == 3 ? screenHeight - 20 - footH
                            : startY + idx * (itemH + 10));
        }
    }

    /**
     * Icon ids and labels are parallel arrays, so index n gives button accCmdn.
     */
    private static short[] accButtonIds = {1720, 1718, 1722, 1762};
    private static String[] accButtonLabels = {"账号绑定", "修改密码", "找回密码",
            "返回"};
    private static int accButtonSize;
    private static int inputWidth;
    private static int columnCount;

    private static int columnWidth;

}
