package unnamed;

/**
 * 出征：the army orders of the player. Every screen that sends generals somewhere starts the same
 * march flow with startBattle(ids, kind, target, name) (open / openPanel / sendCityRequest are its
 * other names): with ids the order goes out at once, without them the player first picks idle
 * generals (ItemTable table 0, state 0) in a panel drawn over the caller's screen. The flow's poll
 * (update, and its other names pollResult / getResult / updateState2) gives -1 while it runs, 0
 * when the player backed out or the order failed, and -100 once the order was accepted. The same
 * class sends the single army commands (recall, strategy, attack in battle, speed-up) and holds
 * the fief's general panel (open(fiefId)) and the resource point detail of CityPanel's resource
 * list (open() / poll() / drawList() / showDetail / abandon).
 *
 * Kinds (kind byte of the march): 0 attack a city, 1 take a fief, 4 intercept an enemy march,
 * 5 garrison a city, 6 garrison a fief, 7 garrison a resource point, 8 transfer, 11 challenge a
 * pass, 12 join a treasure hunt, 13 join a lord election.
 *
 * Requests (all numbers big-endian) and their answers:
 *   0x1500 (5376) march: byte kind, long target id, string target name, long source fief (-1 any),
 *          byte count, count x long general id, byte option0, byte option1, byte option2, long
 *          battle id (-1 none). Answer 0x8500.
 *   0x1510 (5392) recall: byte mode (0 one army or general, 1 a whole army or garrison), byte
 *          count, count x long id. Answer 0x8510.
 *   0x1512 (5394) strategy: byte mode (0 a general, 1 an army), long id, byte strategy (0 best
 *          target, 1 strongest, 2 annihilate). Answer 0x8512.
 *   0x1520 (5408) battle attack: byte mode (0 a general, 1 the whole army), long id, byte attack
 *          kind (0 to 2). Answer 0x8520.
 *   0x1524 (5412) march speed-up: long army id, short item id. Answer 0x8524.
 *   0x1526 (5414) resource points held: byte 0. Answer 0x8526.
 *   0x1528 (5416) abandon a resource point: long point id. Answer 0x8528.
 * Answers 0x8500, 0x8510, 0x8512 and 0x8524: byte result (0 done), string message (may be empty),
 * then on result 0 the army situation in ArmyData.read's form; 0x8524 then also the bag in
 * ItemTable2.load's form. 0x8520: byte result, string message. 0x8526: the held points in
 * ProductionData.read's form. 0x8528: byte result, string message, then on result 0 the held points
 * in ProductionData.read's form. The other 0x85NN answers routed here (0x8502, 0x8522, 0x852B,
 * 0x852D, 0x8540, 0x8542, 0x8562, 0x8570 to 0x8576, and 0x8310 with port byte 1) answer requests
 * this client never sends; they are read as byte result, string message and the message is shown.
 */
public final class ActionSender {
    private static final short REQ_MARCH = 5376;
    private static final short REQ_RECALL = 5392;
    private static final short REQ_STRATEGY = 5394;
    private static final short REQ_ATTACK = 5408;
    private static final short REQ_SPEEDUP = 5412;
    private static final short REQ_POINTS = 5414;
    private static final short REQ_ABANDON = 5416;

    private static final int PAGE_CLOSED = 0;
    private static final int PAGE_CHOOSE = 1;
    private static final int PAGE_FIEF = 2;
    /** The order is out and the flow waits for its answer. */
    private static final int PAGE_WAIT = 6;
    /** An order not answered within this time ends the wait (the waiting popup shows its timeout). */
    private static final long WAIT_MS = 30000L;

    private static final int[] KINDS = {0, 1, 4, 5, 6, 7, 8, 11, 12, 13};
    private static final String[] KIND_NAMES = {"攻城", "占领封地", "阻击", "驻防城池", "驻防封地", "驻防资源点", "调动", "闯关", "夺宝", "竞选"};
    /** The march kinds of the tabs of a city opened with open(city ...): attack, take, garrison. */
    private static final int[] TAB_KINDS = {0, 1, 5};

    /** BuildMenu's garrison view: 0 a fief's garrison, 1 a city's (BuildMenu.initLayout sets it). */
    public static byte viewMode;
    /** The army ArmyMenu chose for the speed-up; BuildMenu's item menu sends it (speedUpExpedition). */
    public static long speedupArmyId = -1L;
    /** Which recall the next recall answer reports: 2 an army on the march, 3 a garrison. */
    public static int recallType;
    /** The cost id CityPanel passes as the target of a transfer (kind 8). */
    public static int selectedCost;
    /** 1 while the detail of a resource point is open over CityPanel's resource list. */
    public static int counterQ;
    /** The flow's page: 0 closed, 1 picking generals, 2 a fief's generals, 6 waiting for the answer. */
    public static int pageState;
    /** The panel is drawn only while visible. */
    public static boolean visible = true;
    /** Tab of a city opened with open(city ...): 0 attack, 1 take, 2 garrison (TAB_KINDS). */
    public static int tab;
    /**
     * Set by DialogPanel when the text of use-item 4 is shown; the screen that asks for item 4 is
     * not in this client, so nothing else reads it.
     */
    public static int state;

    private static int kind;
    private static long targetId;
    private static String targetName = "";
    /** The city the panel was opened for with open(city ...); its kind follows the tab. */
    private static boolean cityMode;
    private static String cityLine = "";
    private static long sourceFief = -1L;
    private static long battleId = -1L;
    private static long[] generals = new long[0];
    private static boolean[] chosen = new boolean[0];
    private static int row;
    private static int scrollTop;
    private static boolean onButtons;
    private static int button;
    private static long fiefId = -1L;

    private static boolean answered;
    private static int answerCode;
    private static long waitStart;

    /** The resource point whose detail is open, and whether CityPanel's resource list is open. */
    private static long detailId = -1L;
    private static int detailIndex = -1;
    private static int detailButton;
    private static boolean pointsOpen;

    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int fontHeight = Canvas2.getFontHeight();
    private static int buttonWidth = 40 + 2 * (5 * DeviceInfo.getScreenWidth() / 240);

    // ------------------------------------------------------------------ the march flow

    /**
     * Starts a march of kind to targetId (named targetName). With generals given the order goes
     * out at once; with null the idle generals are offered (from the fief setCurrentFief named,
     * else all of them).
     */
    public static void startBattle(long[] ids, int kind, long targetId, String targetName) {
        ActionSender.kind = kind;
        ActionSender.targetId = targetId;
        ActionSender.targetName = targetName == null ? "" : targetName;
        cityMode = false;
        visible = true;
        answered = false;
        if (ids != null && ids.length > 0) {
            sendMarch(ids);
        } else {
            refresh();
            pageState = PAGE_CHOOSE;
        }
    }

    public static void open(long[] ids, int kind, long targetId, String targetName) {
        startBattle(ids, kind, targetId, targetName);
    }

    public static void openPanel(long[] ids, int kind, long targetId, String targetName) {
        startBattle(ids, kind, targetId, targetName);
    }

    public static void sendCityRequest(long[] ids, int kind, long targetId, String targetName) {
        startBattle(ids, kind, targetId, targetName);
    }

    /**
     * Opens the march panel for a city looked up by CityScreen (its record as the city screen shows
     * it); the kind follows tab, which the caller sets.
     */
    public static void open(long cityId, String name, byte cityKind, byte bonusType, byte bonusPercent, short x, short y,
            short index, short fiefCount, String countryName, String countryRank, String lordName, short lordLevel,
            int extra, int cityType, int garrison, int position) {
        startBattle(null, TAB_KINDS[0], cityId, name);
        cityMode = true;
        tab = 0;
        cityLine = "(" + x + "," + y + ") " + (countryName == null ? "" : countryName) + " 封地:" + fiefCount + " 驻军:" + garrison;
    }

    /** Builds the list of idle generals again (the panel keeps the marks of those still listed). */
    public static void refresh() {
        long[] ids = sourceFief >= 0L ? ItemTable.getGenerals(sourceFief, 0) : ItemTable.getIds(0);
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (isIdle(ids[i])) {
                count++;
            }
        }
        long[] list = new long[count];
        boolean[] marks = new boolean[count];
        count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (isIdle(ids[i])) {
                list[count] = ids[i];
                marks[count] = MathUtil.indexOfLong(ids[i], generals) >= 0 && chosen[MathUtil.indexOfLong(ids[i], generals)];
                count++;
            }
        }
        generals = list;
        chosen = marks;
        row = 0;
        scrollTop = 0;
        button = 0;
        onButtons = count == 0;
    }

    private static boolean isIdle(long generalId) {
        int slot = ItemTable.indexOf(0, generalId);
        return slot >= 0 && ItemTable.getState(0, slot) == 0;
    }

    /** Closes the flow and forgets the source fief and battle of the last order. */
    public static void reset() {
        pageState = PAGE_CLOSED;
        sourceFief = -1L;
        battleId = -1L;
        answered = false;
        counterQ = 0;
    }

    /** Drops an answer still pending from an earlier order, so a new start waits afresh. */
    public static void resetTick() {
        answered = false;
        waitStart = DeviceInfo.currentTime();
        if (pageState == PAGE_WAIT) {
            pageState = PAGE_CLOSED;
        }
    }

    /** The fief whose generals the next panel offers. */
    public static void setCurrentFief(long fiefId) {
        sourceFief = fiefId;
    }

    /** The battle an interception joins (-1 none); sent with the next march. */
    public static void setBattleId(long id) {
        battleId = id;
    }

    /**
     * One frame of the flow: -1 while it runs, 0 when it was left or the order failed, -100 once
     * the order was accepted. The fief panel gives 0 for return and 1 for its generals button.
     */
    public static int update() {
        if (pageState == PAGE_WAIT) {
            if (answered) {
                answered = false;
                pageState = PAGE_CLOSED;
                sourceFief = -1L;
                return answerCode == 0 ? -100 : 0;
            }
            if (DeviceInfo.currentTime() - waitStart >= WAIT_MS) {
                pageState = PAGE_CLOSED;
                return 0;
            }
            return -1;
        }
        if (pageState == PAGE_CHOOSE) {
            return updateChoose();
        }
        if (pageState == PAGE_FIEF) {
            return updateFief();
        }
        return 0;
    }

    public static int pollResult() {
        return update();
    }

    public static int getResult() {
        return update();
    }

    public static int updateState2() {
        return update();
    }

    private static int updateChoose() {
        int count = generals.length;
        int picked = -1;
        if (InputState.isPressed(0x40000)) {
            picked = 1;
        } else if (InputState.isPressed(0x20000)) {
            picked = 0;
        } else if (InputState.isPressed(1)) {
            if (onButtons) {
                onButtons = count == 0;
            } else if (row > 0) {
                row--;
            }
        } else if (InputState.isPressed(2)) {
            if (!onButtons) {
                if (row < count - 1) {
                    row++;
                } else {
                    onButtons = true;
                }
            }
        } else if (InputState.isPressed(4)) {
            if (onButtons) {
                button = (button + 1) % 2;
            } else if (cityMode) {
                tab = (tab + TAB_KINDS.length - 1) % TAB_KINDS.length;
            }
        } else if (InputState.isPressed(8)) {
            if (onButtons) {
                button = (button + 1) % 2;
            } else if (cityMode) {
                tab = (tab + 1) % TAB_KINDS.length;
            }
        } else if (InputState.isPressed(0x10000)) {
            if (onButtons) {
                picked = button;
            } else if (count > 0) {
                chosen[row] = !chosen[row];
            }
        } else {
            for (int i = 0; i < 2; i++) {
                int[] r = buttonRect(i, 2);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    onButtons = true;
                    button = i;
                    picked = i;
                }
            }
            int[] list = listRect();
            int rowH = rowHeight();
            for (int i = scrollTop; i < count; i++) {
                int y = list[1] + (i - scrollTop) * rowH;
                if (y + rowH <= list[1] + list[3] && InputState.isTapped(1, list[0], y, list[2], rowH)) {
                    row = i;
                    onButtons = false;
                    chosen[i] = !chosen[i];
                }
            }
        }
        if (picked < 0) {
            return -1;
        }
        InputState.clear();
        if (picked == 1) {
            pageState = PAGE_CLOSED;
            sourceFief = -1L;
            return 0;
        }
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (chosen[i]) {
                n++;
            }
        }
        if (n == 0) {
            TipPanel.showConfirm("请选择出征的将领");
            return -1;
        }
        long[] ids = new long[n];
        n = 0;
        for (int i = 0; i < count; i++) {
            if (chosen[i]) {
                ids[n++] = generals[i];
            }
        }
        if (cityMode) {
            kind = TAB_KINDS[tab];
        }
        sendMarch(ids);
        return -1;
    }

    private static void sendMarch(long[] ids) {
        sendDispatch(kind, ids, targetId, (byte) 0, (byte) 0, (byte) 0, battleId);
        pageState = PAGE_WAIT;
        waitStart = DeviceInfo.currentTime();
        TipPanel.showWaiting(kindName(kind) + "命令发送中...");
    }

    /** The march order itself (see the top); the answer is handle8500. */
    public static void sendDispatch(int kind, long[] ids, long targetId, byte option0, byte option1, byte option2, long battleId) {
        String key = "reqArmyMarch";
        DataReader.begin(key);
        DataReader.writeByte(key, kind);
        DataReader.writeLong(key, targetId);
        DataReader.writeString(key, kind == ActionSender.kind && targetId == ActionSender.targetId ? targetName : "");
        DataReader.writeLong(key, sourceFief);
        DataReader.writeByte(key, ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataReader.writeLong(key, ids[i]);
        }
        DataReader.writeByte(key, option0);
        DataReader.writeByte(key, option1);
        DataReader.writeByte(key, option2);
        DataReader.writeLong(key, battleId);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_MARCH, body);
    }

    public static void sendAction(int kind, long[] ids, long targetId, byte option0, byte option1, byte option2, long battleId) {
        sendDispatch(kind, ids, targetId, option0, option1, option2, battleId);
    }

    // ------------------------------------------------------------------ single army commands

    /** Recalls armies or garrisons: mode 0 one army or general, 1 a whole army or garrison. */
    public static void sendRecall(int mode, long[] ids) {
        String key = "reqArmyRecall";
        DataReader.begin(key);
        DataReader.writeByte(key, mode);
        DataReader.writeByte(key, ids.length);
        for (int i = 0; i < ids.length; i++) {
            DataReader.writeLong(key, ids[i]);
        }
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_RECALL, body);
        if (pageState == PAGE_WAIT) {
            waitStart = DeviceInfo.currentTime();
        }
    }

    /** BuildMenu's recall of a garrisoned general; it then waits on the flow (pageState 6). */
    public static void sendSimpleAction(int mode, long[] ids) {
        answered = false;
        waitStart = DeviceInfo.currentTime();
        sendRecall(mode, ids);
    }

    /** Sets the attack strategy of a general (mode 0) or of a whole army (mode 1). */
    public static void sendStrategy(int mode, long id, int strategy) {
        String key = "reqArmyStrategy";
        DataReader.begin(key);
        DataReader.writeByte(key, mode);
        DataReader.writeLong(key, id);
        DataReader.writeByte(key, strategy);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_STRATEGY, body);
    }

    /** A battle command: a general (mode 0) or the whole army (mode 1) attacks with kind 0 to 2. */
    public static void sendAttack(int mode, long id, int attackKind) {
        String key = "reqBattleAttack";
        DataReader.begin(key);
        DataReader.writeByte(key, mode);
        DataReader.writeLong(key, id);
        DataReader.writeByte(key, attackKind);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_ATTACK, body);
    }

    /** Uses item itemId to speed up the march of army armyId. */
    public static void speedUpExpedition(long armyId, int itemId) {
        String key = "reqArmySpeedUp";
        DataReader.begin(key);
        DataReader.writeLong(key, armyId);
        DataReader.writeShort(key, itemId);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_SPEEDUP, body);
    }

    // ------------------------------------------------------------------ a fief's generals

    /**
     * Opens the generals of fief (FiefScene's 出征, BuildMenu's garrison button): update() gives 1
     * when the player goes on to manage them, 0 on return.
     */
    public static void open(long fiefId) {
        ActionSender.fiefId = fiefId;
        generals = ItemTable.getGenerals(fiefId, 0);
        chosen = new boolean[generals.length];
        row = 0;
        scrollTop = 0;
        button = 0;
        onButtons = true;
        visible = true;
        pageState = PAGE_FIEF;
    }

    private static int updateFief() {
        int count = generals.length;
        int picked = -1;
        if (InputState.isPressed(0x40000)) {
            picked = 1;
        } else if (InputState.isPressed(0x20000)) {
            picked = 0;
        } else if (InputState.isPressed(1)) {
            if (onButtons && count > 0) {
                onButtons = false;
            } else if (row > 0) {
                row--;
            }
        } else if (InputState.isPressed(2)) {
            if (!onButtons) {
                if (row < count - 1) {
                    row++;
                } else {
                    onButtons = true;
                }
            }
        } else if (InputState.isPressed(4) || InputState.isPressed(8)) {
            button = (button + 1) % 2;
        } else if (InputState.isPressed(0x10000)) {
            picked = onButtons ? button : 0;
        } else {
            for (int i = 0; i < 2; i++) {
                int[] r = buttonRect(i, 2);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    button = i;
                    picked = i;
                }
            }
        }
        if (picked < 0) {
            return -1;
        }
        InputState.clear();
        pageState = PAGE_CLOSED;
        return picked == 0 ? 1 : 0;
    }

    // ------------------------------------------------------------------ resource points

    /** Opens CityPanel's resource point list and asks for the points held. */
    public static void open() {
        counterQ = 0;
        detailId = -1L;
        pointsOpen = true;
        CityPanel.init();
        NetSender.send(REQ_POINTS, new byte[]{0});
    }

    /**
     * One frame of the resource list (CityPanel.handleInput), of the point detail over it, or of a
     * garrison march started from the detail; 0 once the list is closed.
     */
    public static int poll() {
        if (pageState != PAGE_CLOSED) {
            int result = update();
            if (result == 0 || result == -100) {
                CityPanel.panelMode = 2;
            }
            return -1;
        }
        if (counterQ == 1) {
            return updateDetail();
        }
        int result = CityPanel.handleInput();
        if (result == 0) {
            pointsOpen = false;
        }
        return result;
    }

    /** Opens the detail of the held point pointId (index into ProductionData's list). */
    public static void showDetail(long pointId, int index) {
        detailId = pointId;
        detailIndex = index;
        detailButton = 0;
    }

    private static final String[] DETAIL_BUTTONS = {"驻防", "放弃", "返回"};

    private static int updateDetail() {
        int picked = -1;
        if (InputState.isPressed(0x40000)) {
            picked = 2;
        } else if (InputState.isPressed(4) || InputState.isPressed(1)) {
            detailButton = (detailButton + DETAIL_BUTTONS.length - 1) % DETAIL_BUTTONS.length;
        } else if (InputState.isPressed(8) || InputState.isPressed(2)) {
            detailButton = (detailButton + 1) % DETAIL_BUTTONS.length;
        } else if (InputState.isPressed(0x10000) || InputState.isPressed(0x20000)) {
            picked = detailButton;
        } else {
            for (int i = 0; i < DETAIL_BUTTONS.length; i++) {
                int[] r = detailButtonRect(i);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    detailButton = i;
                    picked = i;
                }
            }
        }
        if (picked < 0) {
            return -1;
        }
        InputState.clear();
        counterQ = 0;
        if (picked == 0) {
            startBattle(null, 7, detailId, pointName());
            CityPanel.panelMode = 5;
        } else if (picked == 1) {
            TipPanel.showConfirm("确定要放弃资源点" + pointName() + "吗？", 0);
            CityPanel.panelMode = 3;
        }
        return -1;
    }

    private static String pointName() {
        return detailIndex >= 0 && ProductionData.getList() != null && detailIndex < ProductionData.getList().length
                ? ProductionData.getName(detailIndex) : "";
    }

    /**
     * Gives up a held resource point: the one whose detail was opened last, else pointId (the
     * point at CityPanel's cursor).
     */
    public static void abandon(long pointId) {
        long id = detailId >= 0L ? detailId : pointId;
        detailId = -1L;
        String key = "reqResourceAbandon";
        DataReader.begin(key);
        DataReader.writeLong(key, id);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_ABANDON, body);
    }

    /** Draws the resource list with the point detail or a running garrison march over it. */
    public static void drawList() {
        if (pageState != PAGE_CLOSED) {
            draw();
            return;
        }
        CityPanel.drawResourcePanel();
        if (counterQ == 1) {
            drawDetail();
        }
    }

    private static void drawDetail() {
        int[] box = detailRect();
        TipPanel.drawFrameGrid(4, box[0], box[1], box[2], box[3]);
        int x = box[0] + 10;
        int y = box[1] + 8;
        String name = pointName();
        Canvas2.drawString("资源点:" + name, x, y, 16637098, 3348224, 0);
        if (detailIndex >= 0 && ProductionData.getList() != null && detailIndex < ProductionData.getList().length) {
            y += fontHeight + 4;
            Canvas2.drawString("等级:" + ProductionData.getLevel(detailIndex), x, y, 8321219, 0, 0);
            y += fontHeight + 4;
            Canvas2.drawString("产量:" + ProductionData.getOutput(detailIndex) + "/小时", x, y, 8321219, 0, 0);
            y += fontHeight + 4;
            Canvas2.drawString("储量:" + ProductionData.getStorage(detailIndex), x, y, 8321219, 0, 0);
        }
        for (int i = 0; i < DETAIL_BUTTONS.length; i++) {
            int[] r = detailButtonRect(i);
            TipPanel.drawFrameWithText(r[0], r[1], 8, r[2], DETAIL_BUTTONS[i], false);
            if (i == detailButton) {
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1);
            }
        }
    }

    private static int[] detailRect() {
        int height = 4 * (fontHeight + 4) + buttonHeight() + 25;
        int width = TipPanel.dialogWidth - 20;
        return new int[]{(screenWidth - width) / 2, (screenHeight - height) / 2, width, height};
    }

    private static int[] detailButtonRect(int i) {
        int[] box = detailRect();
        int gap = (box[2] - 10 - DETAIL_BUTTONS.length * buttonWidth) / (DETAIL_BUTTONS.length - 1);
        return new int[]{box[0] + 5 + i * (buttonWidth + gap), box[1] + box[3] - 5 - buttonHeight(), buttonWidth, buttonHeight()};
    }

    // ------------------------------------------------------------------ drawing

    /** Draws the open panel (the general choice, a fief's generals, or the choice while waiting). */
    public static void draw() {
        if (!visible || pageState == PAGE_CLOSED) {
            return;
        }
        drawPanel(true);
    }

    public static void render() {
        draw();
    }

    public static void render2() {
        draw();
    }

    public static void drawProgress() {
        draw();
    }

    /** The panel as the layer under a popup (BuildMenu draws the popup over it). */
    public static void drawBehindPopup() {
        if (visible && pageState != PAGE_CLOSED) {
            drawPanel(false);
        }
    }

    private static void drawPanel(boolean focused) {
        int x = TipPanel.dialogX;
        int y = TipPanel.dialogY;
        int width = TipPanel.dialogWidth;
        int height = TipPanel.dialogHeight;
        TipPanel.drawFrameGrid(4, x, y, width, height);
        boolean fief = pageState == PAGE_FIEF;
        String title = fief ? "封地将领" : kindName(cityMode ? TAB_KINDS[tab] : kind) + ":" + targetName;
        if (Canvas2.stringWidth(title) > width - 10) {
            title = title.substring(0, title.length() / 2) + "...";
        }
        Canvas2.drawString(title, x + (width - Canvas2.stringWidth(title)) / 2, y + 5, 16637098, 3348224, 0);
        int[] list = listRect();
        if (cityMode && !fief) {
            Canvas2.drawString(cityLine, list[0], list[1] - fontHeight - 2, 3328089, 0, 0);
        }
        TipPanel.drawFrameGrid(5, list[0], list[1], list[2], list[3]);
        int count = generals.length;
        int rowH = rowHeight();
        int shown = list[3] / rowH;
        if (row < scrollTop) {
            scrollTop = row;
        } else if (row >= scrollTop + shown) {
            scrollTop = row - shown + 1;
        }
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(list[0], list[1], list[2], list[3]);
        if (count == 0) {
            Canvas2.drawString(fief ? "该封地没有将领" : "没有空闲的将领", list[0] + 5, list[1] + 5, 8321219, 0, 0);
        }
        for (int i = scrollTop; i < count && i < scrollTop + shown + 1; i++) {
            int top = list[1] + (i - scrollTop) * rowH;
            int slot = ItemTable.indexOf(0, generals[i]);
            String name = slot >= 0 ? ItemTable.getName(0, slot) : "";
            String line1 = (fief ? "" : chosen[i] ? "[√] " : "[  ] ") + (name == null ? "" : name)
                    + (slot >= 0 ? " " + ItemTable.getLevel(0, slot) + "级" : "");
            String line2 = "兵力:" + ItemTable.getTroopCount(generals[i]);
            if (fief && slot >= 0) {
                line2 = line2 + (ItemTable.getState(0, slot) == 0 ? " 空闲" : " 忙碌");
            }
            Canvas2.drawString(line1, list[0] + 5, top + 3, 8321219, 0, 0);
            Canvas2.drawString(line2, list[0] + 10, top + 3 + fontHeight + 2, 3328089, 0, 0);
            if (focused && i == row && !onButtons) {
                Canvas2.setColor(16776960);
                Canvas2.drawRect(list[0] + 1, top + 1, list[2] - 3, rowH - 3);
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        String[] labels = fief ? new String[]{"将领", "返回"} : new String[]{"出发", "返回"};
        for (int i = 0; i < labels.length; i++) {
            int[] r = buttonRect(i, labels.length);
            TipPanel.drawFrameWithText(r[0], r[1], 8, r[2], labels[i], false);
            if (focused && onButtons && i == button) {
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1);
            }
        }
    }

    private static String kindName(int kind) {
        for (int i = 0; i < KINDS.length; i++) {
            if (KINDS[i] == kind) {
                return KIND_NAMES[i];
            }
        }
        return "出征";
    }

    private static int rowHeight() {
        return 2 * fontHeight + 10;
    }

    private static int buttonHeight() {
        int height = TipPanel.getFrameWidth(8);
        return height < fontHeight + 6 ? fontHeight + 6 : height;
    }

    /** The list area inside the panel: {x, y, width, height}. */
    private static int[] listRect() {
        int top = TipPanel.dialogY + fontHeight + 10 + (cityMode ? fontHeight + 4 : 0);
        int bottom = buttonRect(0, 2)[1] - 5;
        return new int[]{TipPanel.dialogX + 5, top, TipPanel.dialogWidth - 10, bottom - top};
    }

    private static int[] buttonRect(int i, int count) {
        int height = buttonHeight();
        int gap = count > 1 ? (TipPanel.dialogWidth - 10 - count * buttonWidth) / (count - 1) : 0;
        int x = TipPanel.dialogX + 5 + i * (buttonWidth + gap);
        return new int[]{x, TipPanel.dialogY + TipPanel.dialogHeight - 5 - height, buttonWidth, height};
    }

    // ------------------------------------------------------------------ answers

    /** Ends the wait of the flow with the answer's result (see update). */
    private static void finish(int result, String message, String okText, String failText) {
        TipPanel.closeWaiting();
        if (pageState == PAGE_WAIT) {
            answered = true;
            answerCode = result;
        }
        if (message != null && message.length() > 0) {
            TipPanel.showConfirm(message);
        } else {
            TipPanel.showConfirm(result == 0 ? okText : failText);
        }
    }

    /** 0x8500, the march order's answer. */
    public static void handle8500(String s) {
        byte result = DataReader.readByte(s);
        String message = DataReader.readString(s);
        if (result == 0) {
            ArmyData.read(s);
        }
        finish(result, message, kindName(kind) + "部队已出发", kindName(kind) + "失败");
    }

    /** 0x8510, the recall's answer. */
    public static void handle8510(String s) {
        byte result = DataReader.readByte(s);
        String message = DataReader.readString(s);
        if (result == 0) {
            ArmyData.read(s);
        }
        finish(result, message, recallType == 3 ? "驻军已召回" : "部队已召回", "召回失败");
    }

    /** 0x8512, the strategy's answer. */
    public static void handle8512(String s) {
        byte result = DataReader.readByte(s);
        String message = DataReader.readString(s);
        if (result == 0) {
            ArmyData.read(s);
        }
        finish(result, message, "策略调整成功", "策略调整失败");
    }

    /** 0x8520, a battle command's answer: only a refusal is shown. */
    public static void handle8520(String s) {
        byte result = DataReader.readByte(s);
        String message = DataReader.readString(s);
        if (result != 0) {
            TipPanel.showConfirm(message.length() > 0 ? message : "命令无法执行");
        }
    }

    /** 0x8524, the speed-up's answer. */
    public static void handle8524(String s) {
        byte result = DataReader.readByte(s);
        String message = DataReader.readString(s);
        if (result == 0) {
            ArmyData.read(s);
            ItemTable2.load(s);
        }
        finish(result, message, "行军加速成功", "行军加速失败");
    }

    /** 0x8526, the resource points held; CityPanel's list is rebuilt while it is open. */
    public static void handle8526(String s) {
        ProductionData.read(s);
        if (pointsOpen) {
            CityPanel.init();
        }
    }

    /** 0x8528, the answer to giving up a resource point. */
    public static void handle8528(String s) {
        byte result = DataReader.readByte(s);
        String message = DataReader.readString(s);
        if (result == 0) {
            ProductionData.read(s);
            if (pointsOpen) {
                CityPanel.init();
            }
        }
        finish(result, message, "已放弃资源点", "放弃资源点失败");
    }

    /** The answers to requests this client never sends (see the top): result and message. */
    private static void readNotice(String s) {
        DataReader.readByte(s);
        String message = DataReader.readString(s);
        TipPanel.closeWaiting();
        if (message.length() > 0) {
            TipPanel.showConfirm(message);
        }
    }

    public static void handle8310(String s) {
        readNotice(s);
    }

    public static void handle8502(String s) {
        readNotice(s);
    }

    public static void handle8522(String s) {
        readNotice(s);
    }

    public static void handle852B(String s) {
        readNotice(s);
    }

    public static void handle852D(String s) {
        readNotice(s);
    }

    public static void handle8540(String s) {
        readNotice(s);
    }

    public static void handle8542(String s) {
        readNotice(s);
    }

    public static void handle8562(String s) {
        readNotice(s);
    }

    public static void handle8570(String s) {
        readNotice(s);
    }

    public static void handle8572(String s) {
        readNotice(s);
    }

    public static void handle8574(String s) {
        readNotice(s);
    }

    public static void handle8576(String s) {
        readNotice(s);
    }
}
