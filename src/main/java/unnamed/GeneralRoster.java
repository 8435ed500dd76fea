package unnamed;

/**
 * 将领修炼、改造与合成页。将领详情（GeneralPanel）按“修炼”“改造”“合成”先请求说明文字（DialogPanel
 * 的 6、7、8 号），回答到达后 DialogPanel 置 mode（4 修炼、6 改造、2 合成）并打开对应的页；页面运行在
 * 将领面板里（GeneralPanel.processState 调 update，绘制调 paint），update 返回 0 时关闭。
 * <p>
 * 请求：0x1250 修炼 {long 将领, byte 小时}；0x1252 停止修炼 {long 将领}；0x1254 黄金加速修炼 {long 将领}；
 * 0x1260 询问改造 {long 将领, byte 次数}；0x1262 改造 {long 将领, byte 次数}；
 * 0x1270 询问合成 {long 将领, long 材料将领}；0x1272 合成 {long 将领, long 材料将领}。
 */
public final class GeneralRoster {
    private static int lineHeight = Canvas2.getFontHeight();

    /** The page on show: 0 none, 4 training, 6 reform, 2 compound. */
    public static int mode;
    /** The general the page is about (set by the general detail before it asks for the page). */
    public static long generalId = -1L;

    private static final short REQ_TRAIN = 4688;
    private static final short REQ_TRAIN_STOP = 4690;
    private static final short REQ_TRAIN_SPEEDUP = 4692;
    private static final short REQ_REFORM_INFO = 4704;
    private static final short REQ_REFORM = 4706;
    private static final short REQ_COMPOUND_INFO = 4720;
    private static final short REQ_COMPOUND = 4722;

    private static final String BUTTONS = "rosterButtons";
    private static final String MATERIALS = "rosterMaterials";

    /** Training: most hours; reform: most times; compound: least level of the general. */
    private static int limit;
    /** 0 the page's buttons, 1 the amount dialog, 2 the confirm dialog of a reform or compound. */
    private static int step;
    /** The amount picked (hours or times) for the request being confirmed. */
    private static int amount;
    /** Compound: the generals that may be merged into this one, and which has the keys. */
    private static long[] materialIds = new long[0];
    private static boolean listFocus;

    /** Training page of the general; hours are asked 1 to maxHours. */
    public static void openTraining(int maxHours) {
        open(4, maxHours);
    }

    /** Reform page of the general; times are asked 1 to maxTimes. */
    public static void openReform(int maxTimes) {
        open(6, maxTimes);
    }

    /** Compound page of the general, who needs at least level minLevel. */
    public static void openCompound(int minLevel) {
        open(2, minLevel);
    }

    private static void open(int m, int value) {
        TipPanel.setWaiting(false);
        mode = m;
        limit = value;
        step = 0;
        listFocus = false;
        layout();
    }

    private static String topicText() {
        int topic = mode == 4 ? 6 : (mode == 6 ? 7 : 8);
        return DialogPanel.itemMessages != null && DialogPanel.itemMessages[topic] != null ? DialogPanel.itemMessages[topic] : "";
    }

    private static int slot() {
        return ItemTable.indexOf(0, generalId);
    }

    /** The buttons for the page and the general's state; compound also lists its materials. */
    private static void layout() {
        String[] names;
        String[] captions;
        int slot = slot();
        if (mode == 4 && slot >= 0 && ItemTable.stateOf(0, slot) == 5) {
            names = new String[]{"rosterSpeedUp", "rosterStop", "rosterReturn"};
            captions = new String[]{"\u52a0\u901f", "\u505c\u6b62", "\u8fd4\u56de"};
        } else {
            names = new String[]{"rosterDo", "rosterReturn"};
            captions = new String[]{mode == 4 ? "\u4fee\u70bc" : (mode == 6 ? "\u6539\u9020" : "\u5408\u6210"), "\u8fd4\u56de"};
        }
        UiLayout.create(BUTTONS, true);
        int gap = 5;
        int w = (TipPanel.dialogWidth - 10 - (names.length - 1) * gap) / names.length;
        int top = TipPanel.dialogY + TipPanel.dialogHeight - 5 - TipPanel.getFrameWidth(8);
        for (int i = 0; i < names.length; i++) {
            UiLayout.define(names[i], 8, -1, -1, captions[i], w);
            UiLayout.place(BUTTONS, names[i], TipPanel.dialogX + 5 + i * (w + gap), top);
        }
        SelectList.dispose(MATERIALS);
        if (mode == 2) {
            long[] own = ItemTable.getIds(0);
            int count = 0;
            for (int i = 0; i < own.length; i++) {
                if (own[i] != generalId && ItemTable.stateOf(0, ItemTable.indexOf(0, own[i])) == 0) {
                    count++;
                }
            }
            materialIds = new long[count];
            count = 0;
            for (int i = 0; i < own.length; i++) {
                if (own[i] != generalId && ItemTable.stateOf(0, ItemTable.indexOf(0, own[i])) == 0) {
                    materialIds[count++] = own[i];
                }
            }
            if (SelectList.create(MATERIALS, new short[]{(short) (TipPanel.dialogX + 10), (short) materialTop(), (short) (TipPanel.dialogWidth - 25),
                    (short) (top - 5 - materialTop())}) == 0) {
                for (int i = 0; i < materialIds.length; i++) {
                    SelectList.addRow(MATERIALS, lineHeight + 6);
                }
            }
            listFocus = materialIds.length > 0;
        }
    }

    private static int materialTop() {
        return TipPanel.contentY + 10 + 4 * lineHeight;
    }

    /**
     * One frame of the page: 0 once it was closed (the panel then goes on with the general's
     * detail), -1 while it stays.
     */
    public static int update() {
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return -1;
        }
        if (step == 1) {
            long value = NationPanel.handleAdjustInput();
            if (value == -100L) {
                step = 0;
            } else if (value >= 0L) {
                amount = (int) value;
                step = 0;
                sendAmount();
            }
            return -1;
        }
        if (step == 2) {
            int choice = TipPanel.checkTimeout();
            if (choice == 0) {
                step = 0;
                sendConfirmed();
            } else if (choice > 0) {
                step = 0;
            }
            return -1;
        }
        int slot = slot();
        if (slot < 0) {
            mode = 0;
            return 0;
        }
        if (InputState.isPressed(262144)) {
            InputState.clear();
            mode = 0;
            return 0;
        }
        if (mode == 2 && listFocus) {
            int count = SelectList.getSlotCount(MATERIALS);
            int row = SelectList.handleInput(MATERIALS, 3);
            // Past the last row, or a row picked, hands the keys to the buttons.
            if (row == count || row >= 10000) {
                listFocus = false;
            }
            return -1;
        } else if (mode == 2 && InputState.isPressed(1) && UiLayout.getFocus(BUTTONS) == 0 && materialIds.length > 0) {
            InputState.clear();
            listFocus = true;
            return -1;
        }
        String r = UiLayout.handleInput(BUTTONS, listFocus ? 2 : 3);
        if (!r.endsWith("2")) {
            return -1;
        }
        String b = r.substring(0, r.length() - 1);
        if (b.equals("rosterReturn")) {
            mode = 0;
            return 0;
        } else if (b.equals("rosterStop")) {
            sendId(REQ_TRAIN_STOP, "reqTrainStop");
        } else if (b.equals("rosterSpeedUp")) {
            sendId(REQ_TRAIN_SPEEDUP, "reqTrainSpeedUp");
        } else if (b.equals("rosterDo")) {
            if (mode == 4) {
                NationPanel.initAdjust(1L, limit, "\u3010\u4fee\u70bc\u3011\n" + topicText(), "\u4fee\u70bc\u5c0f\u65f6");
                NationPanel.setAdjustValue(1L);
                step = 1;
            } else if (mode == 6) {
                NationPanel.initAdjust(1L, limit, "\u3010\u6539\u9020\u3011\n" + topicText(), "\u6539\u9020\u6b21\u6570");
                NationPanel.setAdjustValue(1L);
                step = 1;
            } else if (ItemTable.levelAt(0, slot) < limit) {
                TipPanel.showConfirm(new StringBuffer().append("\u5c06\u9886\u8fbe\u5230").append(limit).append("\u7ea7\u624d\u80fd\u5408\u6210!").toString());
            } else if (materialIds.length == 0) {
                TipPanel.showConfirm("\u6ca1\u6709\u53ef\u4ee5\u5408\u6210\u7684\u5c06\u9886!");
            } else {
                sendCompound(REQ_COMPOUND_INFO, "reqCompoundInfo");
            }
        }
        return -1;
    }

    /** Training sends the hours; reform first asks what it costs (confirmed in onReformInfo). */
    private static void sendAmount() {
        String key = mode == 4 ? "reqTrain" : "reqReformInfo";
        DataReader.begin(key);
        DataReader.writeLong(key, generalId);
        DataReader.writeByte(key, (byte) amount);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(mode == 4 ? REQ_TRAIN : REQ_REFORM_INFO, body);
        TipPanel.showWaiting("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019...");
    }

    private static void sendConfirmed() {
        if (mode == 6) {
            String key = "reqReform";
            DataReader.begin(key);
            DataReader.writeLong(key, generalId);
            DataReader.writeByte(key, (byte) amount);
            byte[] body = DataReader.toBytes(key);
            DataReader.release(key);
            NetSender.send(REQ_REFORM, body);
            TipPanel.showWaiting("\u6539\u9020\u4e2d...");
        } else if (mode == 2) {
            sendCompound(REQ_COMPOUND, "reqCompound");
        }
    }

    private static void sendId(short code, String key) {
        DataReader.begin(key);
        DataReader.writeLong(key, generalId);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(code, body);
        TipPanel.showWaiting("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019...");
    }

    private static void sendCompound(short code, String key) {
        int row = SelectList.getIndex(MATERIALS);
        if (row < 0 || row >= materialIds.length) {
            return;
        }
        DataReader.begin(key);
        DataReader.writeLong(key, generalId);
        DataReader.writeLong(key, materialIds[row]);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(code, body);
        TipPanel.showWaiting("\u6570\u636e\u8bf7\u6c42\u4e2d,\u8bf7\u7a0d\u5019...");
    }

    public static void paint() {
        String title = mode == 4 ? "\u5c06\u9886\u4fee\u70bc" : (mode == 6 ? "\u5c06\u9886\u6539\u9020" : "\u5c06\u9886\u5408\u6210");
        TipPanel.drawTitleText(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, title, false);
        TipPanel.drawFrame(4, TipPanel.dialogX, TipPanel.contentY, TipPanel.dialogWidth, TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY);
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 10;
        int slot = slot();
        if (slot >= 0) {
            int state = ItemTable.stateOf(0, slot);
            TipPanel.drawText(new StringBuffer().append(ItemTable.nameAt(0, slot)).append("(").append(ItemTable.levelAt(0, slot)).append("\u7ea7)").toString(), x, y, 0, 16383799);
            String status = Texts.statusLabels[state];
            if (state == 5) {
                status = new StringBuffer().append(status).append(" ").append(TipPanel.formatTime(ItemTable.getRemainingTime(0, slot) / 1000L)).toString();
            }
            TipPanel.drawText(new StringBuffer().append("\u72b6\u6001: ").append(status).append("  \u7ecf\u9a8c: ").append(ItemTable.getExp(0, slot)).toString(), x, y + lineHeight, 0, 3328089);
        }
        int textTop = y + 2 * lineHeight + 5;
        int textBottom = mode == 2 ? materialTop() - 5 : TipPanel.dialogY + TipPanel.dialogHeight - 10 - TipPanel.getFrameWidth(8);
        TipPanel.drawFrame(5, TipPanel.dialogX + 5, textTop - 3, TipPanel.dialogWidth - 10, textBottom - textTop + 3);
        Canvas2.setColor(13421772);
        Canvas2.drawWrappedText(topicText(), x, textTop, x, textTop, TipPanel.dialogWidth - 20, textBottom - textTop);
        if (mode == 2) {
            short[] b = SelectList.getBounds(MATERIALS);
            if (b != null) {
                int[] clip = Canvas2.getClip();
                Canvas2.setClip(b[0] - 3, b[1], b[2] + 6, b[3]);
                for (int row = 0; row < materialIds.length; row++) {
                    int rowY = b[1] + SelectList.getItemY(MATERIALS, row) - b[4];
                    int m = ItemTable.indexOf(0, materialIds[row]);
                    boolean focused = listFocus && row == SelectList.getIndex(MATERIALS);
                    TipPanel.drawFrame(focused ? 3 : 5, b[0], rowY, b[2], lineHeight + 6);
                    TipPanel.drawText(new StringBuffer().append(ItemTable.nameAt(0, m)).append("(").append(ItemTable.levelAt(0, m)).append("\u7ea7)").toString(),
                            b[0] + 5, rowY + 3, 0, focused ? 16383799 : 8421504);
                }
                Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        }
        UiLayout.draw(BUTTONS, !listFocus, false);
        if (step == 1) {
            NationPanel.drawAdjust();
        } else if (step == 2 || TipPanel.active) {
            TipPanel.drawPopup();
        }
    }

    // ------------------------------------------------------------------ answers

    /** The general changed: his record (long id and record, as ItemTable.loadItemAt) follows. */
    private static void readGeneral(String s) {
        ItemTable.loadItemAt(0, s);
        GeneralPanel.pendingAction = 1;
        if (mode != 0) {
            layout();
        }
    }

    /**
     * 0x8250 training started, 0x8252 training stopped: byte result, string message, then on
     * success the general (long id and record).
     */
    public static void onTraining(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            readGeneral(s);
        }
        TipPanel.showMessage(text);
    }

    /**
     * 0x8254 training sped up with gold: byte result, string message, then on success the general
     * (long id and record) and the player's gold (long).
     */
    public static void onSpeedUp(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            readGeneral(s);
            SaveRecord.setGold(DataReader.readLong(s));
        }
        TipPanel.showMessage(text);
    }

    /**
     * 0x8260 what a reform costs, 0x8270 what a compound costs: byte result, string text; result
     * 0 asks to confirm the text, anything else shows it.
     */
    public static void onCostInfo(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0 && mode != 0) {
            TipPanel.showDialog(text, 0);
            step = 2;
        } else {
            TipPanel.showMessage(text);
        }
    }

    /**
     * 0x8262 the reform done: byte result, string message, then on success the general (long id
     * and record) and the player's gold (long).
     */
    public static void onReform(String s) {
        onSpeedUp(s);
    }

    /**
     * 0x8272 the compound done: byte result, string message, then on success the player's
     * generals (ItemTable.loadItems table 0): the material general is gone.
     */
    public static void onCompound(String s) {
        TipPanel.setWaiting(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            ItemTable.loadItems(0, s);
            GeneralPanel.pendingAction = 1;
            if (mode != 0) {
                layout();
            }
        }
        TipPanel.showMessage(text);
    }

    /** 0x8274, pushed when a general's training ended: string message, then the general (long id and record). */
    public static void onTrainingDone(String s) {
        String text = DataReader.readString(s);
        readGeneral(s);
        TipPanel.showToast(text);
    }

    /** 0x8276, pushed with the player's generals anew (ItemTable.loadItems table 0). */
    public static void onGeneralsReload(String s) {
        ItemTable.loadItems(0, s);
        GeneralPanel.pendingAction = 1;
    }

    /** 0x8278, pushed with the captives anew (ItemTable.loadItems table 1). */
    public static void onCaptivesReload(String s) {
        ItemTable.loadItems(1, s);
    }
}
