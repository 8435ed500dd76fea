package unnamed;

/**
 * 将领面板。
 * <p>
 * 封地菜单（BuildMenu）第 2 页是本封地将领的列表（open/showGeneralPanel 建表，handleInput 处理输入，
 * drawTab 绘制），最后一行是“招募将领”。选中一行（recruit）打开该将领的详情或招募页，封地菜单随之进入
 * 状态 4（processState/drawDialog）；详情里对将领使用道具时，封地菜单进入状态 8，运行它自己的道具选择框
 * （updateSubPanel/drawOverlay）。面板也可单独打开（GameState 状态 16，mode 1：全部将领的列表，
 * processState/draw）。排行榜查看他人的将领时只显示 show 给出的数据（mode 2，getCommand/paint）。
 * <p>
 * 请求（NetSender.send 的消息号与内容）：
 * 0x1214 招募列表 {long 封地}；0x121B 用道具刷新招募列表 {byte 列表种类, long 封地}；0x121F 招募
 * {long 封地, long 候选将领}；0x1220 解雇 {long 将领}；0x1226 将领详情 {long 将领}；
 * 0x1216 经验书、0x1218 体力、0x121D 洗点 {long 将领, short 道具, int 个数}；0x122A 将领状态道具
 * {long 将领, short 道具}。营救/劝降/放弃俘虏走 BuildMenu.sendPrisonerCtrl/sendPrisonerLure。
 */
public final class GeneralPanel {
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int lineHeight = Canvas2.getFontHeight();

    /** Name of the generals list (the fief tab's list, or the list of the panel on its own). */
    public static String tabName = "generalTab";
    /** The generals listed: those standing in the fief (mode 0) or all the player's own (mode 1). */
    public static long[] generalIds = new long[0];
    /** The general acted on, as an index into generalIds. */
    public static int selectedIndex;
    /** 0 the fief menu's general tab, 1 the panel on its own (state 16), 2 another player's general. */
    public static int mode;
    /**
     * Raised by an answer that changed the player's generals; BuildMenu rebuilds the tab list
     * (showGeneralPanel) when the panel closes, and showGeneralPanel clears it.
     */
    public static int pendingAction;
    /** Kind of the recruit list on show; a refresh (sendAddPointByte) asks for the same kind. */
    public static int lastState;
    /** The general a prisoner offer is about: an own captured general or a captive (table 1). */
    public static long lastSaveTime = -1L;
    /** What the pay dialog (openPanel) confirms: 2 rescuing an own general, 4 persuading a captive. */
    public static int actionCode;

    private static final int VIEW_CLOSED = 0;
    private static final int VIEW_LIST = 1;
    private static final int VIEW_DETAIL = 2;
    private static final int VIEW_PROPS = 3;
    private static final int VIEW_PAY = 4;
    private static final int VIEW_CONFIRM = 5;
    private static final int VIEW_RECRUIT = 6;
    private static final int VIEW_OTHER = 7;
    private static final int VIEW_CAPTIVE = 8;
    private static int view;

    /** Item kinds (ItemInfo) offered by the prop chooser for each use. */
    private static final int KIND_RESET = 3;
    private static final int KIND_EXP = 4;
    private static final int KIND_ENERGY = 5;
    private static final int KIND_STATUS = 14;
    private static final int KIND_REFRESH = 2;

    private static final short REQ_RECRUIT_LIST = 4628;
    private static final short REQ_USE_EXP = 4630;
    private static final short REQ_USE_ENERGY = 4632;
    private static final short REQ_REFRESH = 4635;
    private static final short REQ_USE_RESET = 4637;
    private static final short REQ_HIRE = 4639;
    private static final short REQ_DISMISS = 4640;
    private static final short REQ_DETAIL = 4646;
    private static final short REQ_USE_STATUS = 4650;
    private static final int REQ_PERSUADE = 4660;
    private static final int REQ_RESCUE = 4662;
    private static final int REQ_RELEASE = 4664;
    private static final int REQ_ABANDON = 4667;

    private static final String DETAIL_KEY = "genDetail";
    private static final String PAY_KEY = "genPay";
    private static final String CONFIRM_KEY = "genConfirm";
    private static final String RECRUIT_KEY = "genRecruit";
    private static final String RECRUIT_LIST = "genRecruitList";
    private static final String OTHER_KEY = "genOther";
    private static final String LIST_KEY = "genListButtons";
    private static final String CAPTIVE_KEY = "genCaptive";

    /** Closes the panel once (consumePendingFlag), after an answer ended what it showed. */
    private static boolean closeRequested;
    /** The text of the pay or confirm dialog. */
    private static String panelText = "";
    /** What the confirm dialog does: 1 dismiss the general, 2 give up the captured general, 3 release the captive. */
    private static int confirmAction;
    /** 0 the list of the recruit page has the keys, 1 its buttons. */
    private static int recruitFocus;
    /** 0 the list of the panel on its own has the keys, 1 its return button. */
    private static int listFocus;
    /** The view the prop chooser goes back to: the detail or the recruit page. */
    private static int propsReturn = VIEW_DETAIL;

    private static long[] recruitIds = new long[0];
    private static String[] recruitNames;
    private static short[] recruitIcons;
    private static short[] recruitLevels;
    private static short[] recruitAttacks;
    private static short[] recruitDefenses;
    private static int[] recruitGrowths;
    private static long[] recruitCosts;
    private static boolean recruitPending;

    /** The general of another player, as show() gives him. */
    private static String otherName = "";
    private static byte otherLevel;
    private static boolean otherMark;
    private static short[] otherStats = new short[5];
    private static short otherPower;
    private static String command = "";

    /**
     * Opens the list: mode 0 the generals of the fief shown by BuildMenu (its tab 2), mode 1 all the
     * player's generals for the panel on its own. The answers that reopen the fief tab call this
     * with 0 also while the panel runs on its own; it then keeps its own list.
     */
    public static void open(byte m) {
        if (m == 0 && mode == 1 && GameState.getState() == 16) {
            m = 1;
        }
        showGeneralPanel(m);
        if (m == 1) {
            view = VIEW_LIST;
            listFocus = 0;
            layoutListButtons();
        } else if (view != VIEW_PAY) {
            view = VIEW_CLOSED;
        }
    }

    /**
     * Rebuilds generalIds and the list rows for mode: 0 the fief's generals, 1 all of them (mode 2,
     * another player's general, has no list: it gives the fief's).
     */
    public static void showGeneralPanel(int m) {
        if (m == 2) {
            m = 0;
        }
        mode = m;
        pendingAction = 0;
        ItemTable.reset(0);
        generalIds = m == 0 ? ItemTable.getIds(BuildMenu.fiefId, 0) : ItemTable.getIds(0);
        short[] bounds = listBounds();
        SelectList.dispose(tabName);
        if (bounds != null && SelectList.create(tabName, bounds) == 0) {
            // One row per general, and in the fief tab one more row for the recruit page.
            int rows = generalIds.length + (m == 0 ? 1 : 0);
            for (int i = 0; i < rows; i++) {
                SelectList.addRow(tabName, 60);
            }
        }
        if (selectedIndex >= SelectList.getSlotCount(tabName)) {
            selectedIndex = SelectList.getSlotCount(tabName) - 1;
        }
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        SelectList.setIndex(tabName, selectedIndex);
    }

    private static short[] listBounds() {
        if (mode == 0) {
            short[] r = BuildMenu.contentRect;
            return r == null ? null : new short[]{r[0], r[1], (short) (r[2] - 15), (short) (r[3] - 5)};
        }
        return dialogListBounds();
    }

    /** The list area of the panel's own dialog, above its row of buttons. */
    private static short[] dialogListBounds() {
        return new short[]{(short) (TipPanel.dialogX + 10), (short) (TipPanel.contentY + 5), (short) (TipPanel.dialogWidth - 25),
                (short) (TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY - 15 - TipPanel.getFrameWidth(8))};
    }

    /** Sets the mode without rebuilding anything (RankScreen: 2 before show). */
    public static void setMode(int m) {
        mode = m;
    }

    // ------------------------------------------------------------------ the fief tab

    /**
     * The fief tab's input: 0 keeps the focus, 1 puts it in the list, 2 hands it to the button
     * above, 3 to the buttons below (as BuildMenu's other tabs).
     */
    public static int handleInput() {
        int count = SelectList.getSlotCount(tabName);
        if (count <= 0 && BuildMenu.subState == 1) {
            if (InputState.isKey(2)) {
                InputState.consumeKey();
                return 3;
            } else if (InputState.isKey(1)) {
                InputState.consumeKey();
                return 2;
            }
            return 0;
        }
        int row = SelectList.handleInput(tabName, 3);
        if (row == -1) {
            return 2;
        } else if (row == count) {
            return 3;
        } else if (row >= 10000) {
            selectedIndex = row - 10000;
            recruit();
            return 1;
        } else if (row <= -100) {
            selectedIndex = -row - 100;
            return 1;
        }
        selectedIndex = row;
        return 0;
    }

    /**
     * Acts on the row picked in the list: a general opens his detail, the last row of the fief tab
     * the recruit page. In the fief menu the panel then runs as its state 4.
     */
    public static void recruit() {
        int row = SelectList.getIndex(tabName);
        if (row < 0) {
            return;
        }
        selectedIndex = row;
        if (row >= generalIds.length) {
            if (mode != 0) {
                return;
            }
            openRecruit();
        } else {
            openDetail();
        }
        if (mode == 0) {
            BuildMenu.state = 4;
        }
    }

    public static void drawTab() {
        short[] b = SelectList.getBounds(tabName);
        if (b == null) {
            return;
        }
        int left = b[0] + 5;
        int count = SelectList.getSlotCount(tabName);
        int rowHeight = 60;
        short scroll = b[4];
        SelectList.drawScrollBar(tabName, b[0] + b[2] + 5, b[1] + 5, b[3]);
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(left - 5, b[1], b[2] + 5, b[3]);
        for (int row = 0; row < count; row++) {
            int rowY = SelectList.getItemY(tabName, row);
            if (rowY - scroll >= b[3] || rowY - scroll + rowHeight <= 0) {
                continue;
            }
            int y = b[1] + rowY - scroll;
            boolean focused = row == SelectList.getIndex(tabName) && (mode == 0 ? BuildMenu.subState == 1 : listFocus == 0);
            TipPanel.drawFrame(5, left, y, b[2] - 5, rowHeight);
            if (focused) {
                TipPanel.drawFrame(3, left - 2, y - 3, b[2] - 1, rowHeight + 6);
            }
            if (row < generalIds.length) {
                drawGeneralRow(generalIds[row], left + 5, y, rowHeight, focused);
            } else {
                TipPanel.drawText("\u62db\u52df\u5c06\u9886", left + 10, y + (rowHeight - lineHeight) / 2, 0, focused ? 16383799 : 8321219);
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        if (count <= 0) {
            TipPanel.drawText("\u6ca1\u6709\u5c06\u9886!", left + 5, b[1] + 10, 0, 8321219);
        }
    }

    private static void drawGeneralRow(long id, int x, int y, int rowHeight, boolean focused) {
        int slot = ItemTable.indexOf(0, id);
        if (slot < 0) {
            return;
        }
        short icon = TipPanel.resolveIcon(ItemTable.iconOf(0, slot), 0);
        Background.drawImage(icon, x, y + (rowHeight - Background.getImageHeight(icon, 0)) / 2, 0);
        int textX = x + Background.getImageWidth(icon, 0) + 5;
        int state = ItemTable.stateOf(0, slot);
        String status = state == 0 ? ItemTable.rankOf(0, slot) : Texts.statusLabels[state];
        TipPanel.drawText(new StringBuffer().append(ItemTable.nameAt(0, slot)).append("(").append(ItemTable.levelAt(0, slot))
                .append("\u7ea7 ").append(status).append(")").toString(), textX, y + 2, 0, focused ? 16383799 : 8421504);
        int type = ItemTable.typeOf(id);
        String troops = type >= 0 ? new StringBuffer().append(ItemTable.getTroopCount(id)).append("/").append(ItemTable.troopCapacity(0, slot))
                .append("(").append(TroopTypes.nameOf(type)).append(")").toString() : "\u672a\u914d\u5175";
        Background.drawImage(2004, textX, y + 4 + lineHeight, 0);
        TipPanel.drawText(troops, textX + Background.getImageWidth(2004, 0) + 5, y + 2 + lineHeight, 0, 3328089);
        Background.drawImage(2007, textX, y + 4 + 2 * lineHeight, 0);
        TipPanel.drawText(new StringBuffer().append(ItemTable.energyOf(0, slot)).append("/").append(ItemTable.maxEnergy(0, slot)).toString(),
                textX + Background.getImageWidth(2007, 0) + 5, y + 2 + 2 * lineHeight, 0, 3328089);
    }

    // ------------------------------------------------------------------ running the panel

    /**
     * One frame of the panel: the detail, the recruit page, the pay or confirm dialog, or (on its
     * own) the list and the prop chooser. Returns 0 once the panel has closed and -1 while it stays.
     * Closing the panel that runs on its own goes back to the previous scene.
     */
    public static int processState() {
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return -1;
        }
        if (GeneralRoster.mode != 0) {
            if (GeneralRoster.update() == 0) {
                GeneralRoster.mode = 0;
                refreshDetail();
            }
            return -1;
        }
        int result = -1;
        if (view == VIEW_LIST) {
            result = updateList();
        } else if (view == VIEW_DETAIL) {
            result = updateDetail();
        } else if (view == VIEW_PROPS) {
            if (BuildMenu.handleMenu() >= 0) {
                leaveProps();
            }
        } else if (view == VIEW_PAY) {
            result = updatePay();
        } else if (view == VIEW_CONFIRM) {
            result = updateConfirm();
        } else if (view == VIEW_RECRUIT) {
            result = updateRecruit();
        } else if (view == VIEW_CAPTIVE) {
            result = updateCaptive();
        } else if (view == VIEW_OTHER) {
            getCommand();
            result = view == VIEW_OTHER ? -1 : 0;
        } else {
            result = 0;
        }
        // On its own, the detail and the dialogs go back to the list; only the list closes.
        if (result == 0 && mode == 1 && view != VIEW_LIST && view != VIEW_CLOSED) {
            view = VIEW_LIST;
            showGeneralPanel(1);
            layoutListButtons();
            return -1;
        }
        if (result == 0) {
            view = VIEW_CLOSED;
            if (mode == 1 && GameState.getState() == 16) {
                mode = 0;
                GameState.restoreScene();
            }
        }
        return result;
    }

    /** True once after an answer ended what the panel showed: BuildMenu then closes it. */
    public static boolean consumePendingFlag() {
        boolean raised = closeRequested;
        closeRequested = false;
        if (raised) {
            view = VIEW_CLOSED;
        }
        return raised;
    }

    /** BuildMenu state 8: its prop chooser for the general; back to the detail when it ends. */
    public static int updateSubPanel() {
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return -1;
        }
        if (BuildMenu.handleMenu() >= 0) {
            leaveProps();
            BuildMenu.state = 4;
        }
        return -1;
    }

    /** The prop chooser ended: back to the view that opened it. */
    private static void leaveProps() {
        view = propsReturn;
        if (view == VIEW_RECRUIT) {
            layoutRecruit();
        } else {
            refreshDetail();
        }
    }

    public static void drawOverlay() {
        BuildMenu.drawMenu();
    }

    /** Draws the panel over the fief menu (its state 4). */
    public static void drawDialog() {
        if (GeneralRoster.mode != 0) {
            GeneralRoster.paint();
            return;
        }
        if (view == VIEW_DETAIL) {
            drawDetail();
        } else if (view == VIEW_PROPS) {
            BuildMenu.drawMenu();
        } else if (view == VIEW_PAY) {
            drawTextDialog(PAY_KEY, "\u8425\u6551/\u529d\u964d");
        } else if (view == VIEW_CONFIRM) {
            drawTextDialog(CONFIRM_KEY, "\u786e\u8ba4");
        } else if (view == VIEW_RECRUIT) {
            drawRecruit();
        } else if (view == VIEW_CAPTIVE) {
            drawCaptive();
        } else if (view == VIEW_LIST) {
            drawList();
        } else if (view == VIEW_OTHER) {
            paint();
        }
    }

    /** Draws the panel run on its own (GameState state 16) over a plain backdrop. */
    public static void draw() {
        Canvas2.setColor(0);
        Canvas2.fillRect(0, 0, screenWidth, screenHeight);
        drawDialog();
        if (TipPanel.active) {
            TipPanel.drawPopup();
        }
    }

    private static void drawFrame(String title) {
        TipPanel.drawTitleText(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, title, false);
        TipPanel.drawFrame(4, TipPanel.dialogX, TipPanel.contentY, TipPanel.dialogWidth, TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY);
    }

    /** Places buttons in rows of four along the bottom of the dialog. */
    private static void layoutButtons(String layout, String[] names, String[] captions) {
        UiLayout.create(layout, true);
        int gap = 4;
        int w = (TipPanel.dialogWidth - 10 - 3 * gap) / 4;
        int h = TipPanel.getFrameWidth(8);
        int rows = (names.length + 3) / 4;
        int top = TipPanel.dialogY + TipPanel.dialogHeight - 5 - rows * (h + gap) + gap;
        for (int i = 0; i < names.length; i++) {
            UiLayout.define(names[i], 8, -1, -1, captions[i], w);
            UiLayout.place(layout, names[i], TipPanel.dialogX + 5 + (i % 4) * (w + gap), top + (i / 4) * (h + gap));
        }
    }

    /** The button of the layout activated this frame ("" for none); the right soft key gives back. */
    private static String pollButtons(String layout, String back, boolean keys) {
        if (InputState.isPressed(262144)) {
            InputState.clear();
            return back;
        }
        String r = UiLayout.handleInput(layout, keys ? 3 : 2);
        return r.endsWith("2") ? r.substring(0, r.length() - 1) : "";
    }

    // ------------------------------------------------------------------ the list on its own

    private static void layoutListButtons() {
        layoutButtons(LIST_KEY, new String[]{"genListReturn"}, new String[]{"\u8fd4\u56de"});
    }

    private static int updateList() {
        int count = SelectList.getSlotCount(tabName);
        if (listFocus == 0) {
            if (count <= 0) {
                listFocus = 1;
            } else {
                int row = SelectList.handleInput(tabName, 3);
                if (row == count) {
                    listFocus = 1;
                } else if (row >= 10000) {
                    selectedIndex = row - 10000;
                    recruit();
                    return -1;
                } else if (row <= -100) {
                    selectedIndex = -row - 100;
                } else if (row >= 0) {
                    selectedIndex = row;
                }
            }
        } else if (InputState.isPressed(1) && count > 0) {
            InputState.clear();
            listFocus = 0;
            return -1;
        }
        String b = pollButtons(LIST_KEY, "genListReturn", listFocus == 1);
        return b.equals("genListReturn") ? 0 : -1;
    }

    private static void drawList() {
        drawFrame("\u5c06\u9886");
        drawTab();
        UiLayout.draw(LIST_KEY, listFocus == 1, false);
    }

    // ------------------------------------------------------------------ the detail

    private static long selectedId() {
        return selectedIndex >= 0 && selectedIndex < generalIds.length ? generalIds[selectedIndex] : -1L;
    }

    private static void openDetail() {
        view = VIEW_DETAIL;
        refreshDetail();
        // The detail shows the table at once; the answer brings the general's latest figures.
        long id = selectedId();
        if (id >= 0L) {
            String key = "reqGeneralInfo";
            DataReader.begin(key);
            DataReader.writeLong(key, id);
            byte[] body = DataReader.toBytes(key);
            DataReader.release(key);
            NetSender.send(REQ_DETAIL, body);
        }
    }

    /** Lays out the detail's buttons for the general's current state. */
    private static void refreshDetail() {
        if (view != VIEW_DETAIL) {
            return;
        }
        int slot = ItemTable.indexOf(0, selectedId());
        if (slot < 0) {
            layoutButtons(DETAIL_KEY, new String[]{"genReturn"}, new String[]{"\u8fd4\u56de"});
        } else if (ItemTable.stateOf(0, slot) == 3) {
            // A captured general can only be rescued or given up.
            layoutButtons(DETAIL_KEY, new String[]{"genRescue", "genAbandon", "genReturn"},
                    new String[]{"\u8425\u6551", "\u653e\u5f03", "\u8fd4\u56de"});
        } else {
            layoutButtons(DETAIL_KEY,
                    new String[]{"genExp", "genEnergy", "genReset", "genStatus", "genTrain", "genReform", "genCompound", "genDismiss", "genReturn"},
                    new String[]{"\u7ecf\u9a8c", "\u4f53\u529b", "\u6d17\u70b9", "\u72b6\u6001", "\u4fee\u70bc", "\u6539\u9020", "\u5408\u6210", "\u89e3\u96c7", "\u8fd4\u56de"});
        }
    }

    private static int updateDetail() {
        String b = pollButtons(DETAIL_KEY, "genReturn", true);
        long id = selectedId();
        int slot = ItemTable.indexOf(0, id);
        if (b.equals("genReturn") || (b.length() > 0 && slot < 0)) {
            return 0;
        }
        if (b.length() == 0) {
            return -1;
        }
        int state = ItemTable.stateOf(0, slot);
        if (b.equals("genRescue")) {
            lastSaveTime = id;
            BuildMenu.sendPrisonerCtrl(1, id);
            TipPanel.showWaiting("\u8bf7\u6c42\u8425\u6551\u4fe1\u606f...");
        } else if (b.equals("genAbandon")) {
            confirmAction = 2;
            openConfirm(new StringBuffer().append("\u786e\u5b9a\u653e\u5f03\u88ab\u4fd8\u5c06\u9886").append(ItemTable.nameAt(0, slot)).append("\u5417?").toString());
        } else if (b.equals("genDismiss")) {
            if (state != 0) {
                TipPanel.showConfirm(new StringBuffer().append("\u5c06\u9886").append(Texts.statusLabels[state]).append("\u4e2d,\u4e0d\u80fd\u89e3\u96c7!").toString());
            } else {
                confirmAction = 1;
                openConfirm(new StringBuffer().append("\u786e\u5b9a\u89e3\u96c7\u5c06\u9886").append(ItemTable.nameAt(0, slot)).append("\u5417?").toString());
            }
        } else if (b.equals("genTrain")) {
            openFeature(6);
        } else if (b.equals("genReform")) {
            openFeature(7);
        } else if (b.equals("genCompound")) {
            openFeature(8);
        } else if (b.equals("genExp")) {
            openProps(KIND_EXP, REQ_USE_EXP);
        } else if (b.equals("genEnergy")) {
            openProps(KIND_ENERGY, REQ_USE_ENERGY);
        } else if (b.equals("genReset")) {
            openProps(KIND_RESET, REQ_USE_RESET);
        } else if (b.equals("genStatus")) {
            openProps(KIND_STATUS, REQ_USE_STATUS);
        }
        return -1;
    }

    /**
     * Training, reform and compound (help topics 6, 7 and 8): the server's answer to the topic
     * request opens the GeneralRoster page for the general (DialogPanel.onUseItemResponse).
     */
    private static void openFeature(int topic) {
        int slot = ItemTable.indexOf(0, selectedId());
        int state = ItemTable.stateOf(0, slot);
        // Training also serves a general already training (to stop or speed it up).
        if (state != 0 && !(topic == 6 && state == 5)) {
            TipPanel.showConfirm(new StringBuffer().append("\u5c06\u9886").append(Texts.statusLabels[state]).append("\u4e2d!").toString());
            return;
        }
        GeneralRoster.generalId = selectedId();
        TipPanel.showWaiting("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019...");
        DialogPanel.requestUseItem((byte) topic);
    }

    /** Opens BuildMenu's prop chooser on the items of kind that the request code uses. */
    private static void openProps(int kind, int code) {
        propsReturn = view;
        BuildMenu.openCity(kind, code);
        if (mode == 0) {
            BuildMenu.state = 8;
        } else {
            view = VIEW_PROPS;
        }
    }

    private static void drawDetail() {
        drawFrame("\u5c06\u9886\u4fe1\u606f");
        long id = selectedId();
        int slot = ItemTable.indexOf(0, id);
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 8;
        if (slot >= 0) {
            short icon = TipPanel.resolveIcon(ItemTable.iconOf(0, slot), 0);
            Background.drawImage(icon, x, y, 0);
            int textX = x + Background.getImageWidth(icon, 0) + 8;
            int state = ItemTable.stateOf(0, slot);
            TipPanel.drawText(ItemTable.nameAt(0, slot), textX, y, 0, 16383799);
            TipPanel.drawText(new StringBuffer().append("\u7b49\u7ea7: ").append(ItemTable.levelAt(0, slot)).append("  ").append(ItemTable.rankOf(0, slot)).toString(), textX, y + lineHeight, 0, 8321219);
            String status = Texts.statusLabels[state];
            if (state == 5) {
                status = new StringBuffer().append(status).append(" ").append(TipPanel.formatTime(ItemTable.getRemainingTime(0, slot) / 1000L)).toString();
            }
            TipPanel.drawText(new StringBuffer().append("\u72b6\u6001: ").append(status).toString(), textX, y + 2 * lineHeight, 0, 3328089);
            int top = y + Math.max(Background.getImageHeight(icon, 0), 3 * lineHeight) + 6;
            int type = ItemTable.typeOf(id);
            String[] lines = {
                new StringBuffer().append("\u7ecf\u9a8c: ").append(ItemTable.getExp(0, slot)).toString(),
                new StringBuffer().append("\u4f53\u529b: ").append(ItemTable.energyOf(0, slot)).append("/").append(ItemTable.maxEnergy(0, slot)).toString(),
                new StringBuffer().append("\u653b\u51fb: ").append(ItemTable.getAttack(0, slot)).append("  \u9632\u5fa1: ").append(ItemTable.getDefense(0, slot)).toString(),
                new StringBuffer().append("\u6210\u957f: ").append(ItemTable.getGrowth(0, slot)).append("  \u5fe0\u8bda: ").append(ItemTable.getLoyalty(0, slot)).toString(),
                type >= 0 ? new StringBuffer().append("\u5e26\u5175: ").append(TroopTypes.nameOf(type)).append(" ").append(ItemTable.getTroopCount(id)).append("/").append(ItemTable.troopCapacity(0, slot)).toString()
                        : "\u5e26\u5175: \u672a\u914d\u5175"};
            TipPanel.drawFrame(5, TipPanel.dialogX + 5, top - 3, TipPanel.dialogWidth - 10, lines.length * lineHeight + 6);
            for (int i = 0; i < lines.length; i++) {
                TipPanel.drawText(lines[i], x, top + i * lineHeight, 0, 13421772);
            }
        } else {
            TipPanel.drawText("\u8be5\u5c06\u9886\u5df2\u4e0d\u5728", x, y, 0, 8321219);
        }
        UiLayout.draw(DETAIL_KEY, true, false);
    }

    // ------------------------------------------------------------------ pay and confirm dialogs

    /**
     * Shows the prisoner offer (BuildMenu.handlePrisonerRansom): pay with copper or gold, or
     * cancel. actionCode says which offer it is (2 rescue, 4 persuade) and lastSaveTime whom.
     */
    public static void openPanel(String text) {
        panelText = text;
        view = VIEW_PAY;
        layoutButtons(PAY_KEY, new String[]{"genPayCopper", "genPayGold", "genPayCancel"},
                new String[]{"\u94dc\u94b1", "\u9ec4\u91d1", "\u53d6\u6d88"});
        if (GameState.getState() == 12) {
            BuildMenu.state = 4;
        }
    }

    private static int updatePay() {
        String b = pollButtons(PAY_KEY, "genPayCancel", true);
        if (b.equals("genPayCancel")) {
            return 0;
        }
        if (b.equals("genPayCopper") || b.equals("genPayGold")) {
            int pay = b.equals("genPayGold") ? 1 : 0;
            BuildMenu.sendPrisonerLure(actionCode == 4 ? REQ_PERSUADE : REQ_RESCUE, lastSaveTime, BuildMenu.fiefId, pay);
            TipPanel.showWaiting(actionCode == 4 ? "\u529d\u964d\u4e2d..." : "\u8425\u6551\u4e2d...");
            return 0;
        }
        return -1;
    }

    private static void openConfirm(String text) {
        panelText = text;
        view = VIEW_CONFIRM;
        layoutButtons(CONFIRM_KEY, new String[]{"genSure", "genCancel"}, new String[]{"\u786e\u5b9a", "\u53d6\u6d88"});
    }

    private static int updateConfirm() {
        String b = pollButtons(CONFIRM_KEY, "genCancel", true);
        if (b.equals("genCancel")) {
            if (confirmAction == 3) {
                openCaptive(lastSaveTime);
            } else {
                view = VIEW_DETAIL;
                refreshDetail();
            }
            return -1;
        }
        if (b.equals("genSure")) {
            long id = selectedId();
            if (confirmAction == 1) {
                String key = "reqGeneralDismiss";
                DataReader.begin(key);
                DataReader.writeLong(key, id);
                byte[] body = DataReader.toBytes(key);
                DataReader.release(key);
                NetSender.send(REQ_DISMISS, body);
                TipPanel.showWaiting("\u89e3\u96c7\u4e2d...");
            } else if (confirmAction == 3) {
                BuildMenu.sendPrisonerLure(REQ_RELEASE, lastSaveTime, BuildMenu.fiefId, 0);
                TipPanel.showWaiting("\u91ca\u653e\u4e2d...");
            } else {
                BuildMenu.sendPrisonerLure(REQ_ABANDON, id, BuildMenu.fiefId, 0);
                TipPanel.showWaiting("\u653e\u5f03\u4e2d...");
            }
            return 0;
        }
        return -1;
    }

    private static void drawTextDialog(String layout, String title) {
        drawFrame(title);
        int h = TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY - 20 - TipPanel.getFrameWidth(8);
        TipPanel.drawFrame(5, TipPanel.dialogX + 5, TipPanel.contentY + 5, TipPanel.dialogWidth - 10, h);
        Canvas2.setColor(13421772);
        Canvas2.drawWrappedText(panelText, TipPanel.dialogX + 10, TipPanel.contentY + 10, TipPanel.dialogX + 10, TipPanel.contentY + 10,
                TipPanel.dialogWidth - 20, h - 10);
        UiLayout.draw(layout, true, false);
    }

    // ------------------------------------------------------------------ a captive

    /**
     * Shows a captive held in the fief (ItemTable table 1; BuildMenu's tab 5, which then runs the
     * panel as its state 4): persuade him (BuildMenu.sendPrisonerCtrl, whose answer opens the pay
     * dialog) or release him.
     */
    public static void openCaptive(long generalId) {
        lastSaveTime = generalId;
        view = VIEW_CAPTIVE;
        layoutButtons(CAPTIVE_KEY, new String[]{"genPersuade", "genRelease", "genCaptiveReturn"},
                new String[]{"\u529d\u964d", "\u91ca\u653e", "\u8fd4\u56de"});
    }

    private static int updateCaptive() {
        String b = pollButtons(CAPTIVE_KEY, "genCaptiveReturn", true);
        int slot = ItemTable.indexOf(1, lastSaveTime);
        if (b.equals("genCaptiveReturn") || (b.length() > 0 && slot < 0)) {
            return 0;
        }
        if (b.equals("genPersuade")) {
            BuildMenu.sendPrisonerCtrl(0, lastSaveTime);
            TipPanel.showWaiting("\u8bf7\u6c42\u529d\u964d\u4fe1\u606f...");
        } else if (b.equals("genRelease")) {
            confirmAction = 3;
            openConfirm(new StringBuffer().append("\u786e\u5b9a\u91ca\u653e\u4fd8\u864f").append(ItemTable.getName(1, slot)).append("\u5417?").toString());
        }
        return -1;
    }

    private static void drawCaptive() {
        drawFrame("\u4fd8\u864f\u4fe1\u606f");
        int slot = ItemTable.indexOf(1, lastSaveTime);
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 8;
        if (slot >= 0) {
            short icon = TipPanel.resolveIcon(ItemTable.iconOf(1, slot), 0);
            Background.drawImage(icon, x, y, 0);
            int textX = x + Background.getImageWidth(icon, 0) + 8;
            TipPanel.drawText(ItemTable.getName(1, slot), textX, y, 0, 16383799);
            TipPanel.drawText(new StringBuffer().append("\u7b49\u7ea7: ").append(ItemTable.levelAt(1, slot)).append("  ").append(ItemTable.rankOf(1, slot)).toString(), textX, y + lineHeight, 0, 8321219);
            TipPanel.drawText(new StringBuffer().append("\u6210\u957f: ").append(ItemTable.getGrowth(1, slot)).append("  \u5fe0\u8bda: ").append(ItemTable.getLoyalty(1, slot)).toString(),
                    textX, y + 2 * lineHeight, 0, 3328089);
        } else {
            TipPanel.drawText("\u8be5\u4fd8\u864f\u5df2\u4e0d\u5728", x, y, 0, 8321219);
        }
        UiLayout.draw(CAPTIVE_KEY, true, false);
    }

    // ------------------------------------------------------------------ the recruit page

    private static void openRecruit() {
        view = VIEW_RECRUIT;
        recruitFocus = 0;
        recruitIds = new long[0];
        recruitPending = true;
        layoutRecruit();
        String key = "reqRecruitList";
        DataReader.begin(key);
        DataReader.writeLong(key, BuildMenu.fiefId);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_RECRUIT_LIST, body);
    }

    private static void layoutRecruit() {
        layoutButtons(RECRUIT_KEY, new String[]{"genHire", "genRefresh", "genRecruitReturn"},
                new String[]{"\u62db\u52df", "\u5237\u65b0", "\u8fd4\u56de"});
        SelectList.dispose(RECRUIT_LIST);
        short[] bounds = dialogListBounds();
        if (SelectList.create(RECRUIT_LIST, bounds) == 0) {
            for (int i = 0; i < recruitIds.length; i++) {
                SelectList.addRow(RECRUIT_LIST, 3 * lineHeight + 6);
            }
        }
    }

    private static int updateRecruit() {
        int count = SelectList.getSlotCount(RECRUIT_LIST);
        if (recruitFocus == 0) {
            if (count <= 0) {
                recruitFocus = 1;
            } else {
                int row = SelectList.handleInput(RECRUIT_LIST, 3);
                if (row == count) {
                    recruitFocus = 1;
                } else if (row >= 10000) {
                    hire(row - 10000);
                    return -1;
                }
            }
        } else if (InputState.isPressed(1) && UiLayout.getFocus(RECRUIT_KEY) == 0 && count > 0) {
            InputState.clear();
            recruitFocus = 0;
            return -1;
        }
        String b = pollButtons(RECRUIT_KEY, "genRecruitReturn", recruitFocus == 1);
        if (b.equals("genRecruitReturn")) {
            return 0;
        } else if (b.equals("genHire")) {
            hire(SelectList.getIndex(RECRUIT_LIST));
        } else if (b.equals("genRefresh")) {
            openProps(KIND_REFRESH, REQ_REFRESH);
        }
        return -1;
    }

    private static void hire(int row) {
        if (row < 0 || row >= recruitIds.length) {
            TipPanel.showConfirm("\u6ca1\u6709\u53ef\u62db\u52df\u7684\u5c06\u9886!");
            return;
        }
        if (ItemTable.getIds(0).length >= ItemTable.capacity()) {
            TipPanel.showConfirm("\u5c06\u9886\u6570\u91cf\u5df2\u8fbe\u4e0a\u9650!");
            return;
        }
        String key = "reqRecruitGeneral";
        DataReader.begin(key);
        DataReader.writeLong(key, BuildMenu.fiefId);
        DataReader.writeLong(key, recruitIds[row]);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_HIRE, body);
        TipPanel.showWaiting("\u62db\u52df\u4e2d...");
    }

    private static void drawRecruit() {
        drawFrame("\u62db\u52df\u5c06\u9886");
        short[] b = SelectList.getBounds(RECRUIT_LIST);
        int count = SelectList.getSlotCount(RECRUIT_LIST);
        if (b == null || count <= 0) {
            TipPanel.drawText(recruitPending ? "\u5217\u8868\u8bf7\u6c42\u4e2d.." : "\u5217\u8868\u4e3a\u7a7a", TipPanel.dialogX + 15, TipPanel.contentY + 10, 0, 8321219);
        } else {
            int rowHeight = 3 * lineHeight + 6;
            SelectList.drawScrollBar(RECRUIT_LIST, b[0] + b[2] + 5, b[1], b[3]);
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(b[0] - 3, b[1], b[2] + 6, b[3]);
            for (int row = 0; row < count; row++) {
                int rowY = SelectList.getItemY(RECRUIT_LIST, row);
                if (rowY - b[4] >= b[3] || rowY - b[4] + rowHeight <= 0) {
                    continue;
                }
                int y = b[1] + rowY - b[4];
                boolean focused = row == SelectList.getIndex(RECRUIT_LIST) && recruitFocus == 0;
                TipPanel.drawFrame(5, b[0], y, b[2], rowHeight);
                if (focused) {
                    TipPanel.drawFrame(3, b[0] - 2, y - 3, b[2] + 4, rowHeight + 6);
                }
                short icon = TipPanel.resolveIcon(recruitIcons[row], 0);
                Background.drawImage(icon, b[0] + 5, y + (rowHeight - Background.getImageHeight(icon, 0)) / 2, 0);
                int textX = b[0] + 10 + Background.getImageWidth(icon, 0);
                TipPanel.drawText(new StringBuffer().append(recruitNames[row]).append("(").append(recruitLevels[row]).append("\u7ea7)").toString(), textX, y + 3, 0, focused ? 16383799 : 8421504);
                TipPanel.drawText(new StringBuffer().append("\u653b\u51fb:").append(recruitAttacks[row]).append(" \u9632\u5fa1:").append(recruitDefenses[row])
                        .append(" \u6210\u957f:").append(recruitGrowths[row]).toString(), textX, y + 3 + lineHeight, 0, 3328089);
                TipPanel.drawText(new StringBuffer().append("\u62db\u52df\u8d39\u7528: ").append(recruitCosts[row]).append("\u94dc\u94b1").toString(), textX, y + 3 + 2 * lineHeight, 0, 15204202);
            }
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        UiLayout.draw(RECRUIT_KEY, recruitFocus == 1, false);
    }

    /** Candidates: byte count, then per candidate long id, string name, short icon, short level, short attack, short defense, int growth, long cost in copper. */
    private static void readRecruitList(String s) {
        byte count = DataReader.readByte(s);
        if (count < 0) {
            count = 0;
        }
        recruitIds = new long[count];
        recruitNames = new String[count];
        recruitIcons = new short[count];
        recruitLevels = new short[count];
        recruitAttacks = new short[count];
        recruitDefenses = new short[count];
        recruitGrowths = new int[count];
        recruitCosts = new long[count];
        for (int i = 0; i < count; i++) {
            recruitIds[i] = DataReader.readLong(s);
            recruitNames[i] = DataReader.readString(s);
            recruitIcons[i] = DataReader.readShort(s);
            recruitLevels[i] = DataReader.readShort(s);
            recruitAttacks[i] = DataReader.readShort(s);
            recruitDefenses[i] = DataReader.readShort(s);
            recruitGrowths[i] = DataReader.readInt(s);
            recruitCosts[i] = DataReader.readLong(s);
        }
        recruitPending = false;
        if (view == VIEW_RECRUIT) {
            layoutRecruit();
        }
    }

    // ------------------------------------------------------------------ another player's general

    /**
     * Shows another player's general from the rank list: name, flag byte (not shown), level, mark
     * (a star), the five figures and the power that picks his icon.
     */
    public static void show(String name, byte flag, byte level, boolean mark, short[] stats, short power) {
        otherName = name;
        otherLevel = level;
        otherMark = mark;
        otherStats = stats;
        otherPower = power;
        command = "";
        view = VIEW_OTHER;
        layoutButtons(OTHER_KEY, new String[]{"comGeneral_return"}, new String[]{"\u8fd4\u56de"});
    }

    /** Polls the view of another player's general: "comGeneral_return" once it was closed. */
    public static String getCommand() {
        if (view != VIEW_OTHER) {
            return command;
        }
        String b = pollButtons(OTHER_KEY, "comGeneral_return", true);
        if (b.length() > 0) {
            command = b;
            view = VIEW_CLOSED;
        }
        return b;
    }

    public static void paint() {
        drawFrame("\u5c06\u9886\u4fe1\u606f");
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 8;
        short icon = TipPanel.getIconImage(otherPower, 0);
        Background.drawImage(icon, x, y, 0);
        int textX = x + Background.getImageWidth(icon, 0) + 8;
        TipPanel.drawText(otherName, textX, y, 0, 16383799);
        TipPanel.drawText(new StringBuffer().append("\u7b49\u7ea7: ").append(otherLevel).toString(), textX, y + lineHeight, 0, 8321219);
        if (otherMark) {
            TipPanel.drawText("\u2605", textX + Canvas2.stringWidth(otherName) + 5, y, 0, 15204202);
        }
        int top = y + Math.max(Background.getImageHeight(icon, 0), 2 * lineHeight) + 8;
        // The five figures come in the order the rank list passes them (D, A, B, C, E).
        String[] labels = {"\u7edf\u5fa1", "\u6b66\u529b", "\u667a\u529b", "\u653f\u6cbb", "\u9b45\u529b"};
        TipPanel.drawFrame(5, TipPanel.dialogX + 5, top - 3, TipPanel.dialogWidth - 10, labels.length * lineHeight + 6);
        for (int i = 0; i < labels.length && i < otherStats.length; i++) {
            TipPanel.drawText(new StringBuffer().append(labels[i]).append(": ").append(otherStats[i]).toString(), x, top + i * lineHeight, 0, 13421772);
        }
        UiLayout.draw(OTHER_KEY, true, false);
    }

    // ------------------------------------------------------------------ requests

    /**
     * Uses count items itemId on the general: the request code is the use (0x1216 experience,
     * 0x1218 energy, 0x121D point reset). Body: long general, short item, int count.
     */
    public static void sendUseItem(int code, long generalId, int itemId, int count) {
        String key = "reqGeneralUseItem";
        DataReader.begin(key);
        DataReader.writeLong(key, generalId);
        DataReader.writeShort(key, (short) itemId);
        DataReader.writeInt(key, count);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) code, body);
    }

    /** Uses a state item on the general (0x122A): long general, short item. */
    public static void sendUseGeneralItem(long generalId, int itemId) {
        String key = "reqGeneralState";
        DataReader.begin(key);
        DataReader.writeLong(key, generalId);
        DataReader.writeShort(key, (short) itemId);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_USE_STATUS, body);
    }

    /** Refreshes the recruit list of kind with an item (0x121B): byte kind, long fief. */
    public static void sendAddPointByte(int kind) {
        String key = "reqRecruitRefresh";
        DataReader.begin(key);
        DataReader.writeByte(key, (byte) kind);
        DataReader.writeLong(key, BuildMenu.fiefId);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_REFRESH, body);
    }

    // ------------------------------------------------------------------ answers

    /**
     * After an answer: the generals changed, so the list (the panel's own, or the fief tab's while
     * the panel is closed) and the detail are brought up to date.
     */
    private static void generalsChanged() {
        pendingAction = 1;
        if (view == VIEW_LIST || (mode == 0 && view == VIEW_CLOSED)) {
            showGeneralPanel(mode);
        }
        refreshDetail();
    }

    /** 0x8214, the recruit list: byte result, then the candidates (readRecruitList) or a string message. */
    public static void onRecruitList(String s) {
        TipPanel.setWaiting(false);
        if (DataReader.readByte(s) == 0) {
            readRecruitList(s);
        } else {
            recruitPending = false;
            TipPanel.showMessage(DataReader.readString(s));
        }
    }

    /**
     * 0x8216, 0x8218, 0x821D, 0x822A, an item used on a general: byte result, string message; on
     * success the general (long id and record, as ItemTable.loadItemAt) and the bag (ItemTable2.read).
     */
    public static void onUseItem(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            ItemTable.loadItemAt(0, s);
            ItemTable2.read(s);
            generalsChanged();
        }
        TipPanel.showMessage(text);
    }

    /**
     * 0x821B, the recruit list refreshed with an item: byte result, string message; on success the
     * candidates (readRecruitList) and the bag (ItemTable2.read).
     */
    public static void onRecruitRefresh(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            readRecruitList(s);
            ItemTable2.read(s);
            // Back from the prop chooser to the refreshed recruit page.
            view = VIEW_RECRUIT;
            layoutRecruit();
            if (mode == 0 && BuildMenu.state == 8) {
                BuildMenu.state = 4;
            }
        }
        TipPanel.showMessage(text);
    }

    /**
     * 0x821F, a general recruited: byte result, string message; on success the player's generals
     * (ItemTable.loadItems table 0) and his copper (long).
     */
    public static void onHire(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            ItemTable.loadItems(0, s);
            SaveRecord.setCopper(DataReader.readLong(s));
            // The hired general leaves the candidates.
            int row = SelectList.getIndex(RECRUIT_LIST);
            if (row >= 0 && row < recruitIds.length) {
                recruitIds = removeAt(recruitIds, row);
                recruitNames = removeAt(recruitNames, row);
                recruitIcons = removeAt(recruitIcons, row);
                recruitLevels = removeAt(recruitLevels, row);
                recruitAttacks = removeAt(recruitAttacks, row);
                recruitDefenses = removeAt(recruitDefenses, row);
                recruitGrowths = removeAt(recruitGrowths, row);
                recruitCosts = removeAt(recruitCosts, row);
                if (view == VIEW_RECRUIT) {
                    layoutRecruit();
                }
            }
            generalsChanged();
        }
        TipPanel.showMessage(text);
    }

    /** 0x8220, a general dismissed: byte result, string message; on success the player's generals (table 0). */
    public static void onDismiss(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            ItemTable.loadItems(0, s);
            generalGone();
        }
        TipPanel.showMessage(text);
    }

    /** A general left: the lists are rebuilt, and a detail still showing him is closed. */
    private static void generalGone() {
        if (view == VIEW_DETAIL && ItemTable.indexOf(0, selectedId()) < 0) {
            if (mode == 0) {
                closeRequested = true;
            } else {
                view = VIEW_LIST;
                layoutListButtons();
            }
        }
        generalsChanged();
    }

    /** 0x8226, the general's latest figures: byte result, then (0) the general (long id and record). */
    public static void onGeneralInfo(String s) {
        if (DataReader.readByte(s) == 0) {
            ItemTable.loadItemAt(0, s);
            refreshDetail();
        }
    }

    /** 0x8223, pushed when one of the player's generals changed: long id and record. */
    public static void onGeneralUpdate(String s) {
        ItemTable.loadItemAt(0, s);
        generalsChanged();
    }

    /** 0x8228, pushed when one of the player's generals is gone: long id. */
    public static void onGeneralRemoved(String s) {
        ItemTable.removeFromPacket(0, s);
        generalGone();
    }

    private static long[] removeAt(long[] a, int i) {
        long[] r = new long[a.length - 1];
        System.arraycopy(a, 0, r, 0, i);
        System.arraycopy(a, i + 1, r, i, a.length - i - 1);
        return r;
    }

    private static short[] removeAt(short[] a, int i) {
        short[] r = new short[a.length - 1];
        System.arraycopy(a, 0, r, 0, i);
        System.arraycopy(a, i + 1, r, i, a.length - i - 1);
        return r;
    }

    private static int[] removeAt(int[] a, int i) {
        int[] r = new int[a.length - 1];
        System.arraycopy(a, 0, r, 0, i);
        System.arraycopy(a, i + 1, r, i, a.length - i - 1);
        return r;
    }

    private static String[] removeAt(String[] a, int i) {
        String[] r = new String[a.length - 1];
        System.arraycopy(a, 0, r, 0, i);
        System.arraycopy(a, i + 1, r, i, a.length - i - 1);
        return r;
    }
}
