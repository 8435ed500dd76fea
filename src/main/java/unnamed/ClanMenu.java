package unnamed;

/**
 * 玩家信息与关系：another player's role info in a dialog (name, level, country, office, corps,
 * spouse, fiefs, power, experience, state, position) with the relation buttons 加为好友 / 加为仇人 /
 * 返回. Other screens run it inside their own states (CityScreen, ChatPanel, MailScreen); GameState
 * state 20 runs it as a screen of its own.
 * The info comes from the role info request (sendRoleInfoRequest) or straight from a list the
 * caller holds (setTargetInfo). getRelationState tells how the request stands: 2 waiting, 1 shown,
 * 0 failed, -1 timed out (the caller then calls resetRelationState).
 */
public final class ClanMenu {
    private static final int WAITING = 2;
    private static final int SHOWN = 1;
    private static final int FAILED = 0;
    private static final int TIMED_OUT = -1;
    /** A request not answered within this time counts as timed out. */
    private static final long WAIT_MS = 15000L;

    private static int requestState = FAILED;
    private static long requestTime;
    /** State 20 goes here when the dialog closes; 0 goes back to the scene before (restoreScene). */
    private static int returnState;
    /** Focused button, and whether a relation request is waiting for its answer. */
    private static int focus;
    private static boolean relationPending;
    private static final String[] BUTTONS = {"加为好友", "加为仇人", "返回"};

    // the player shown; callers may put placeholder texts into the named ones until the answer
    static String roleName = "";
    static String roleTitle = "";
    static String countryName = "";
    static String corpsName = "";
    static int levelValue;
    static int rankValue;
    static long expValue;
    /** The player's copper and fame (声望). */
    static long moneyValue;
    static long fameValue;
    private static byte roleType;
    private static long roleId = -1L;
    private static byte roleJob;
    private static long roleGuildId = -1L;
    private static int rolePower;
    private static short roleFiefCount;
    private static byte roleStatus;
    private static byte roleOnline;
    private static long roleMaxExp;
    private static byte roleVip;
    private static String roleSpouse = "";
    private static short roleIcon = -1;
    private static short roleX;
    private static short roleY;

    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int lineHeight = Canvas2.getFontHeight() + 4;
    private static int buttonWidth = 60 + 2 * (5 * DeviceInfo.getScreenWidth() / 240);

    // ------------------------------------------------------------------ requests

    /**
     * Asks for a player's role info, by id or, when name is not null, by name (0x1120: byte port
     * 1, byte 1 + String name or byte 0 + long id). The dialog shows once the answer arrives.
     */
    public static void sendRoleInfoRequest(long id, String name) {
        String key = "reqRoleInfo";
        DataReader.begin(key);
        DataReader.writeByte(key, 1);
        if (name != null) {
            DataReader.writeByte(key, 1);
            DataReader.writeString(key, name);
        } else {
            DataReader.writeByte(key, 0);
            DataReader.writeLong(key, id);
        }
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 4384, data);
        requestState = WAITING;
        requestTime = DeviceInfo.currentTimeMillis();
        relationPending = false;
        focus = 0;
    }

    public static void requestRoleInfo(long id, String name) {
        sendRoleInfoRequest(id, name);
    }

    public static void requestByName(long id, String name) {
        sendRoleInfoRequest(id, name);
    }

    public static void request(long id, String name) {
        sendRoleInfoRequest(id, name);
    }

    /**
     * Role info answer (0x8120 whose first byte, the port, is not 0; HostPoller has read it):
     * byte result (0 found, else String message), then byte type, long id, String name, short
     * icon, byte level, byte job (office), String title, String country, long corps id, int
     * power, String corps name, String spouse, byte rank, long exp, long exp to next level, short
     * fief count, byte state, byte online, byte vip, short x, short y (the same entry as the city
     * role list), then long copper and long fame (声望).
     */
    public static void onRoleInfo(String data) {
        TipPanel.setWaiting(false);
        TipPanel.setActive(false);
        if (DataReader.readByte(data) != 0) {
            requestState = FAILED;
            String message = DataReader.readString(data);
            TipPanel.showConfirm(message.length() > 0 ? message : "该玩家不存在");
            return;
        }
        roleType = DataReader.readByte(data);
        roleId = DataReader.readLong(data);
        roleName = DataReader.readString(data);
        roleIcon = DataReader.readShort(data);
        levelValue = DataReader.readByte(data);
        roleJob = DataReader.readByte(data);
        roleTitle = DataReader.readString(data);
        countryName = DataReader.readString(data);
        roleGuildId = DataReader.readLong(data);
        rolePower = DataReader.readInt(data);
        corpsName = DataReader.readString(data);
        roleSpouse = DataReader.readString(data);
        rankValue = DataReader.readByte(data);
        expValue = DataReader.readLong(data);
        roleMaxExp = DataReader.readLong(data);
        roleFiefCount = DataReader.readShort(data);
        roleStatus = DataReader.readByte(data);
        roleOnline = DataReader.readByte(data);
        roleVip = DataReader.readByte(data);
        roleX = DataReader.readShort(data);
        roleY = DataReader.readShort(data);
        moneyValue = DataReader.readLong(data);
        fameValue = DataReader.readLong(data);
        requestState = SHOWN;
    }

    /**
     * Adds (op 1) or removes (op 0) a relation of a kind (0 friend, 1 enemy) with a player, by id
     * or by name (0x1122: byte kind, byte op, then byte 1 + String name or byte 0 + long id). The
     * answer is shown as a dialog.
     */
    public static void sendRelationRequest(long id, String name, int kind, int op) {
        String key = "reqRelation";
        DataReader.begin(key);
        DataReader.writeByte(key, kind);
        DataReader.writeByte(key, op);
        if (name != null) {
            DataReader.writeByte(key, 1);
            DataReader.writeString(key, name);
        } else {
            DataReader.writeByte(key, 0);
            DataReader.writeLong(key, id);
        }
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 4386, data);
    }

    /**
     * Relation answer (0x8122): byte result (0 done), String message; the message (or a default)
     * is shown in a dialog whose 返回 button is index 1.
     */
    public static void onRelationResult(String data) {
        byte result = DataReader.readByte(data);
        String message = DataReader.readString(data);
        if (message.length() == 0) {
            message = result == 0 ? "操作成功" : "操作失败";
        }
        TipPanel.setWaiting(false);
        TipPanel.setActive(false);
        TipPanel.showDialog(message, 0);
    }

    // ------------------------------------------------------------------ state

    /** Shows the given player (a row of a list the caller holds) without a request. */
    public static void setTargetInfo(String name, byte type, long id, byte level, byte job, String title, String country, long guildId, int power, String guildName, long exp, short fiefCount, byte status, byte online, long maxExp, byte vip, String spouse, byte rank, short icon, short x, short y) {
        roleName = name;
        roleType = type;
        roleId = id;
        levelValue = level;
        roleJob = job;
        roleTitle = title;
        countryName = country;
        roleGuildId = guildId;
        rolePower = power;
        corpsName = guildName;
        expValue = exp;
        roleFiefCount = fiefCount;
        roleStatus = status;
        roleOnline = online;
        roleMaxExp = maxExp;
        roleVip = vip;
        roleSpouse = spouse;
        rankValue = rank;
        roleIcon = icon;
        roleX = x;
        roleY = y;
        // a list row carries no copper or fame
        moneyValue = -1L;
        fameValue = -1L;
        requestState = SHOWN;
    }

    public static void setReturnState(int state) {
        returnState = state;
    }

    public static void setOrigin(int state) {
        setReturnState(state);
    }

    public static void setPage(int state) {
        setReturnState(state);
    }

    public static void setMode(int state) {
        setReturnState(state);
    }

    /** Puts the focus on button index (0 the first) and drops a relation request in progress. */
    public static void resetDialogState(int index) {
        focus = index >= 0 && index < BUTTONS.length ? index : 0;
        relationPending = false;
    }

    /** 2 waiting, 1 shown, 0 failed, -1 the wait ran out (see resetRelationState). */
    public static int getRelationState() {
        if (requestState == WAITING && DeviceInfo.currentTimeMillis() - requestTime > WAIT_MS) {
            requestState = TIMED_OUT;
        }
        return requestState;
    }

    public static int update() {
        return getRelationState();
    }

    public static int getState() {
        return getRelationState();
    }

    /** Gives up the request: the waiting notice closes and the state becomes failed (0). */
    public static void resetRelationState() {
        if (requestState == WAITING || requestState == TIMED_OUT) {
            TipPanel.setWaiting(false);
            TipPanel.setActive(false);
        }
        requestState = FAILED;
    }

    public static void close() {
        resetRelationState();
    }

    public static void handleBack() {
        resetRelationState();
    }

    /**
     * One frame of the dialog: -1 while it is open or its info is awaited, 0 once it is closed
     * (返回, the right soft key, or a failed or timed-out request).
     */
    public static int processDialogState() {
        int state = getRelationState();
        if (state == WAITING) {
            return -1;
        }
        if (state != SHOWN) {
            if (state == TIMED_OUT) {
                resetRelationState();
            }
            // a failed request's message stays up until it is dismissed
            if (TipPanel.active) {
                if (TipPanel.checkTimeout() < 0) {
                    return -1;
                }
                TipPanel.active = false;
            }
            return 0;
        }
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return -1;
        }
        if (relationPending) {
            // the answer's dialog: any button goes back to the buttons
            if (TipPanel.checkTimeout() >= 0) {
                relationPending = false;
            }
            return -1;
        }
        int chosen = -1;
        if (InputState.isPressed(0x40000)) {
            chosen = BUTTONS.length - 1;
        } else if (InputState.isPressed(4) || InputState.isPressed(1)) {
            focus = (focus + BUTTONS.length - 1) % BUTTONS.length;
        } else if (InputState.isPressed(8) || InputState.isPressed(2)) {
            focus = (focus + 1) % BUTTONS.length;
        } else if (InputState.isPressed(0x10000)) {
            chosen = focus;
        } else {
            for (int i = 0; i < BUTTONS.length; i++) {
                int[] r = buttonRect(i);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    focus = i;
                    chosen = i;
                    break;
                }
            }
        }
        if (chosen < 0) {
            return -1;
        }
        InputState.clear();
        if (chosen == BUTTONS.length - 1) {
            return 0;
        }
        if (roleName.equals(SaveRecord.getPlayerName())) {
            TipPanel.showConfirm("不能对自己进行此操作！");
            return -1;
        }
        sendRelationRequest(roleId, roleName, chosen, 1);
        TipPanel.showNotice(chosen == 0 ? "好友请求中..." : "仇人添加中...");
        relationPending = true;
        return -1;
    }

    public static int prepare() {
        return processDialogState();
    }

    public static int updateDetail() {
        return processDialogState();
    }

    public static int process() {
        return processDialogState();
    }

    // ------------------------------------------------------------------ state 20

    /** State 20: the dialog as a screen; closing it goes to returnState or the scene before. */
    public static void updateMenu() {
        if (getRelationState() == TIMED_OUT) {
            resetRelationState();
        }
        if (processDialogState() == 0) {
            InputState.clear();
            if (returnState > 0) {
                GameState.setState(returnState);
            } else {
                GameState.restoreScene();
            }
        }
    }

    public static void render() {
        Canvas2.setClip(0, 0, screenWidth, screenHeight);
        Canvas2.clear(0);
        drawScreen();
        if (TipPanel.active) {
            TipPanel.draw();
        }
    }

    // ------------------------------------------------------------------ drawing

    /** The dialog: a waiting line until the info is here, then the info rows and the buttons. */
    public static void drawScreen() {
        int x = TipPanel.dialogX;
        int y = TipPanel.dialogY;
        int width = TipPanel.dialogWidth;
        int height = TipPanel.dialogHeight;
        TipPanel.drawFrameGrid(4, x, y, width, height);
        TipPanel.drawFrameGrid(5, x + 5, y + 5, width - 10, height - 10);
        if (requestState != SHOWN) {
            String text = requestState == WAITING ? "数据读取中.." : "";
            Canvas2.drawString(text, x + (width - Canvas2.stringWidth(text)) / 2, y + height / 2 - lineHeight / 2, 8321219, 0, 0);
            return;
        }
        int textX = x + 10;
        int textY = y + 10;
        if (roleIcon >= 0) {
            Background.drawImage(roleIcon, x + width - 10 - Background.getImageWidth(roleIcon, 0), textY, 0);
        }
        String[] labels = {"君主：", "国家：", "官职：", "称号：", "军团：", "配偶：", "封地：", "战力：", "经验：", "铜钱：", "声望：", "状态：", "坐标："};
        String[] values = {
            new StringBuffer().append(roleName).append("(").append(levelValue).append("级)").append(roleVip > 0 ? " VIP" + roleVip : "").toString(),
            countryName.length() > 0 ? countryName : "无",
            Ranks.getOfficeName(roleJob),
            roleTitle.length() > 0 ? roleTitle : "无",
            corpsName.length() > 0 ? corpsName : "无",
            roleSpouse.length() > 0 ? roleSpouse : "无",
            new StringBuffer().append(roleFiefCount).append("块").toString(),
            String.valueOf(rolePower),
            new StringBuffer().append(expValue).append("/").append(roleMaxExp).toString(),
            moneyValue >= 0L ? String.valueOf(moneyValue) : "-",
            fameValue >= 0L ? String.valueOf(fameValue) : "-",
            roleOnline == 1 ? "在线" : "离线",
            new StringBuffer().append("(").append(roleX).append(",").append(roleY).append(")").toString()
        };
        int[] saved = Canvas2.getClip();
        Canvas2.setClip(x + 5, y + 5, width - 10, buttonRect(0)[1] - y - 8);
        for (int i = 0; i < labels.length; i++) {
            Canvas2.drawString(labels[i], textX, textY + i * lineHeight, 6280918, 0, 0);
            Canvas2.drawString(values[i], textX + Canvas2.stringWidth(labels[i]), textY + i * lineHeight, i == 0 ? 15204202 : 16383799, 0, 0);
        }
        Canvas2.setClip(saved[0], saved[1], saved[2], saved[3]);
        for (int i = 0; i < BUTTONS.length; i++) {
            int[] r = buttonRect(i);
            TipPanel.drawFrameWithText(r[0], r[1], 8, r[2], BUTTONS[i], false);
            if (i == focus) {
                TipPanel.drawFrameGrid(3, r[0] - 2, r[1] - 2, r[2] + 4, r[3] + 4);
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1);
            }
        }
        // the answer to a relation request, polled by processDialogState
        if (relationPending && !TipPanel.active) {
            TipPanel.draw();
        }
    }

    public static void draw() {
        drawScreen();
    }

    public static void paintDetail() {
        drawScreen();
    }

    /** Button i along the bottom of the dialog: {x, y, width, height}. */
    private static int[] buttonRect(int i) {
        int height = TipPanel.getFrameWidth(8);
        if (height < lineHeight + 4) {
            height = lineHeight + 4;
        }
        int width = buttonWidth;
        int gap = (TipPanel.dialogWidth - 10 - BUTTONS.length * width) / (BUTTONS.length + 1);
        if (gap < 0) {
            width = (TipPanel.dialogWidth - 10) / BUTTONS.length;
            gap = 0;
        }
        int x = TipPanel.dialogX + 5 + gap + i * (width + gap);
        int y = TipPanel.dialogY + TipPanel.dialogHeight - 8 - height;
        return new int[]{x, y, width, height};
    }
}
