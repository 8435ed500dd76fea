package unnamed;

/**
 * 城池请求：detect (侦查), the attack award of a city (攻城奖励, with its choice panel), the fief list
 * of a city seen from the city info screen, and favourites (收藏). CityScreen drives these flows
 * (its pendingAction2 states 3, 7, 16, 19 and 20 and its fief panel's index states 1 and 4); the
 * answers land here and move those states on.
 */
public final class CityNet {
    private static int fontHeight = Canvas2.getFontHeight();
    private static int buttonWidth = 40 + 2 * (5 * DeviceInfo.getScreenWidth() / 240);

    /**
     * The city the player opened from the world map; the city screen's detect is sent from it and
     * BuildMenu's city garrison view works on it.
     */
    static long selectedCityId = -1L;
    /** The cost id of the last detect cost answer; the detect itself sends it back. */
    private static long detectCostId = -1L;
    /** Kind of the last detect request: 0 a city (CityScreen pendingAction2 3), 1 a fief (index 1). */
    private static int detectKind;

    /** 0 while the fief list asked on port 1 is awaited, 1 once it is here. */
    static int flag;
    /** The city of that fief list: name, x, y, country; then one entry per fief. */
    static String fiefCityId;
    static short adjustKey;
    static short bonus;
    static String footerText;
    static long[] fiefIds;
    static String[] fiefNames;
    /** Per fief: the owner type (1 an NPC lord), owner name, level and state (1 免战, 2 新手保护). */
    static byte[] fiefStates;
    static String[] fiefKeys;
    static byte[] fiefRanks;
    static byte[] fiefLevels;

    /**
     * The attack award panel: its award rows (listEntries, the focused one is selection) and their
     * details; the buttons 出征 / 侦查 / 收藏 (观战 while a battle is on) / 返回 follow the rows.
     */
    static int selection = -1;
    static String[] listEntries;
    static String[] details;
    private static boolean battleOn;
    private static int attackFocus;
    private static final String[] ATTACK_BUTTONS = {"出征", "侦查", "收藏", "返回"};
    /** Kind of the last favourite request: 1 a city, 2 a fief. */
    private static int favoriteKind;

    // ------------------------------------------------------------------ detect

    /**
     * Asks what detecting target costs (0x1550: byte kind (0 city, 1 fief), long target id, long
     * source id (the city it is sent from, or the option the player chose), String target name).
     * The answer asks for confirmation.
     */
    static void sendReqDetect(long sourceId, int kind, long targetId, String name) {
        String key = "reqDetectCost";
        DataReader.begin(key);
        DataReader.writeByte(key, kind);
        DataReader.writeLong(key, targetId);
        DataReader.writeLong(key, sourceId);
        DataReader.writeString(key, name == null ? "" : name);
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 5456, data);
        detectKind = kind;
    }

    /** The fief panel's name for sendReqDetect with the option the player chose. */
    static void sendDetectConsume(long sourceId, int kind, long targetId, String name) {
        sendReqDetect(sourceId, kind, targetId, name);
    }

    /**
     * Sends the detect once confirmed (0x1552: byte kind, long target id, long source id, long
     * cost id of the last cost answer).
     */
    static void sendDetectConfirm(long sourceId, int kind, long targetId) {
        String key = "reqDetect";
        DataReader.begin(key);
        DataReader.writeByte(key, kind);
        DataReader.writeLong(key, targetId);
        DataReader.writeLong(key, sourceId);
        DataReader.writeLong(key, detectCostId);
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 5458, data);
    }

    /** The fief panel's name for sendDetectConfirm. */
    static void sendReqDetect(long sourceId, int kind, long targetId) {
        sendDetectConfirm(sourceId, kind, targetId);
    }

    /**
     * Detect cost answer (0x8550): byte result (0 ok), then long cost id and String cost text, or
     * String message. The cost is put to the player in a 确定/返回 dialog that the city screen
     * polls; a refusal is shown and the flow goes back.
     */
    public static void onDetectCost(String data) {
        TipPanel.setWaiting(false);
        if (DataReader.readByte(data) == 0) {
            detectCostId = DataReader.readLong(data);
            String text = DataReader.readString(data);
            TipPanel.showDialog(new StringBuffer().append(text).append("\n是否进行侦查？").toString(), 0);
            return;
        }
        String message = DataReader.readString(data);
        if (detectKind == 0) {
            CityScreen.resetScroll();
        } else {
            CityScreen.index = 0;
            CityScreen.layoutSpyButtons();
        }
        TipPanel.showConfirm(message.length() > 0 ? message : "无法侦查");
    }

    /** Detect answer (0x8552): byte result (0 the detect army set out), String message. */
    public static void onDetect(String data) {
        byte result = DataReader.readByte(data);
        String message = DataReader.readString(data);
        TipPanel.setWaiting(false);
        if (message.length() == 0) {
            message = result == 0 ? "侦查部队已出发" : "侦查失败";
        }
        TipPanel.showConfirm(message);
    }

    // ------------------------------------------------------------------ attack award

    /** Asks for the award of taking a city (0x131C: long city id). */
    static void sendReqCityAttAword(long cityId) {
        String key = "reqCityAttAward";
        DataReader.begin(key);
        DataReader.writeLong(key, cityId);
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 4892, data);
    }

    /**
     * Attack award answer (0x831C): byte result (0 ok, else String message), long city id, byte
     * battle (1 while a battle for the city is on), byte count, count × (String award, String
     * detail). The city screen's info view then runs the award panel (pendingAction2 19).
     */
    public static void onAttackAward(String data) {
        TipPanel.setWaiting(false);
        TipPanel.setActive(false);
        if (DataReader.readByte(data) != 0) {
            String message = DataReader.readString(data);
            TipPanel.showConfirm(message.length() > 0 ? message : "无法攻打该城池");
            return;
        }
        DataReader.readLong(data);
        battleOn = DataReader.readByte(data) == 1;
        int count = DataReader.readByte(data);
        listEntries = new String[count];
        details = new String[count];
        for (int i = 0; i < count; i++) {
            listEntries[i] = DataReader.readString(data);
            details[i] = DataReader.readString(data);
        }
        selection = count > 0 ? 0 : -1;
        attackFocus = 0;
        CityScreen.pendingAction2 = 19;
    }

    /**
     * One frame of the award panel: -1 while open, 0 出征, 1 侦查, 2 收藏 or 观战, -100 返回 (or
     * the right soft key).
     */
    static int checkAttackInfo() {
        int rows = listEntries == null ? 0 : listEntries.length;
        int chosen = -1;
        if (InputState.isPressed(0x40000)) {
            chosen = ATTACK_BUTTONS.length - 1;
        } else if (InputState.isPressed(1)) {
            if (selection > 0) {
                selection--;
            }
        } else if (InputState.isPressed(2)) {
            if (selection < rows - 1) {
                selection++;
            }
        } else if (InputState.isPressed(4)) {
            attackFocus = (attackFocus + ATTACK_BUTTONS.length - 1) % ATTACK_BUTTONS.length;
        } else if (InputState.isPressed(8)) {
            attackFocus = (attackFocus + 1) % ATTACK_BUTTONS.length;
        } else if (InputState.isPressed(0x10000)) {
            chosen = attackFocus;
        } else {
            for (int i = 0; i < ATTACK_BUTTONS.length; i++) {
                int[] r = attackButton(i);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    attackFocus = i;
                    chosen = i;
                }
            }
            int[] box = attackBox();
            for (int i = 0; i < rows; i++) {
                if (InputState.isTapped(1, box[0] + 5, box[1] + 5 + (fontHeight + 4) * (i + 1), box[2] - 10, fontHeight + 4)) {
                    selection = i;
                }
            }
        }
        if (chosen < 0) {
            return -1;
        }
        InputState.clear();
        return chosen == ATTACK_BUTTONS.length - 1 ? -100 : chosen;
    }

    /** Draws the award panel: the award rows, the focused row's detail, the buttons. */
    static void drawDetail() {
        int[] box = attackBox();
        TipPanel.drawFrameGrid(4, box[0], box[1], box[2], box[3]);
        TipPanel.drawFrameGrid(5, box[0] + 5, box[1] + 5, box[2] - 10, box[3] - 10);
        int x = box[0] + 10;
        int y = box[1] + 8;
        int rowHeight = fontHeight + 4;
        Canvas2.drawString("攻城奖励", x, y, 15204202, 0, 0);
        int rows = listEntries == null ? 0 : listEntries.length;
        if (rows == 0) {
            Canvas2.drawString("无", x, y + rowHeight, 16383799, 0, 0);
        }
        for (int i = 0; i < rows; i++) {
            int top = y + rowHeight * (i + 1);
            Canvas2.drawString(listEntries[i], x, top, i == selection ? 16776960 : 16383799, 0, 0);
        }
        if (details != null && selection >= 0 && selection < details.length && details[selection] != null) {
            int top = y + rowHeight * (rows + 1) + 4;
            Canvas2.setColor(8321219);
            Canvas2.drawWrappedText(details[selection], x, top, x, top, box[2] - 20, attackButton(0)[1] - top - 4);
        }
        for (int i = 0; i < ATTACK_BUTTONS.length; i++) {
            int[] r = attackButton(i);
            String label = i == 2 && battleOn ? "观战" : ATTACK_BUTTONS[i];
            TipPanel.drawFrameWithText(r[0], r[1], 8, r[2], label, false);
            if (i == attackFocus) {
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0] - 1, r[1] - 1, r[2] + 1, r[3] + 1);
            }
        }
    }

    private static int[] attackBox() {
        return new int[]{TipPanel.dialogX, TipPanel.dialogY, TipPanel.dialogWidth, TipPanel.dialogHeight};
    }

    private static int[] attackButton(int i) {
        int[] box = attackBox();
        int height = TipPanel.getFrameWidth(8);
        if (height < fontHeight + 6) {
            height = fontHeight + 6;
        }
        int width = buttonWidth;
        int gap = (box[2] - 10 - ATTACK_BUTTONS.length * width) / (ATTACK_BUTTONS.length - 1);
        if (gap < 0) {
            width = (box[2] - 10) / ATTACK_BUTTONS.length;
            gap = 0;
        }
        return new int[]{box[0] + 5 + i * (width + gap), box[1] + box[3] - 8 - height, width, height};
    }

    // ------------------------------------------------------------------ favourites

    /**
     * Adds (op 0) or removes (op 1) a favourite of a kind (1 city, 2 fief) (0x1560: byte kind, byte
     * op, long id). CityScreen.searchTicks tells which flow asked.
     */
    static void addFavoriteSpace(int kind, long id, int op) {
        String key = "reqFavorite";
        DataReader.begin(key);
        DataReader.writeByte(key, kind);
        DataReader.writeByte(key, op);
        DataReader.writeLong(key, id);
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 5472, data);
        favoriteKind = kind;
    }

    /**
     * Favourite answer (0x8560): byte result (0 done, 1 already a favourite, else refused), String
     * message. An existing favourite is offered for removal in CityPanel's confirm dialog, which
     * the city screen polls (pendingAction2 20 for a city, the fief panel's index 4 for a fief).
     */
    public static void onFavorite(String data) {
        byte result = DataReader.readByte(data);
        String message = DataReader.readString(data);
        TipPanel.setWaiting(false);
        TipPanel.setActive(false);
        if (result == 1) {
            CityPanel.openConfirmDialog(message.length() > 0 ? message : "已经收藏，是否取消收藏？", (short) 2887, null, null, (short) 2855, false);
            if (favoriteKind == 2) {
                CityScreen.index = 4;
            } else {
                CityScreen.pendingAction2 = 20;
            }
            return;
        }
        if (message.length() == 0) {
            message = result == 0 ? "操作成功" : "操作失败";
        }
        TipPanel.showConfirm(message);
    }

    // ------------------------------------------------------------------ fief list

    /**
     * Asks for a page of the fief list of a city by name, answered on port 1 (0x1300: byte port
     * 1, byte 1, String city name, byte page).
     */
    static void sendReqCityFiefList(String cityName, int page) {
        String key = "reqCityFiefList";
        DataReader.begin(key);
        DataReader.writeByte(key, 1);
        DataReader.writeByte(key, 1);
        DataReader.writeString(key, cityName);
        DataReader.writeByte(key, page);
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 4864, data);
        flag = 0;
    }

    /**
     * Fief list answer on port 1 (0x8300, the port byte read by HostPoller), laid out as the port
     * 0 list CityScreen.onFiefList reads: byte result (0 ok), String city name, short x, short y,
     * String country, int, int, byte count, count × (long id, String name, byte owner type, String
     * owner, byte level, byte state; a state of 100 or more carries a mark and is stored less 100).
     */
    public static void onCityFiefList(String data) {
        TipPanel.setWaiting(false);
        if (DataReader.readByte(data) != 0) {
            TipPanel.showMessage("城市不存在");
            return;
        }
        fiefCityId = DataReader.readString(data);
        adjustKey = DataReader.readShort(data);
        bonus = DataReader.readShort(data);
        footerText = DataReader.readString(data);
        DataReader.readInt(data);
        DataReader.readInt(data);
        int count = DataReader.readByte(data);
        fiefIds = new long[count];
        fiefNames = new String[count];
        fiefStates = new byte[count];
        fiefKeys = new String[count];
        fiefRanks = new byte[count];
        fiefLevels = new byte[count];
        for (int i = 0; i < count; i++) {
            fiefIds[i] = DataReader.readLong(data);
            fiefNames[i] = DataReader.readString(data);
            fiefStates[i] = DataReader.readByte(data);
            fiefKeys[i] = DataReader.readString(data);
            fiefRanks[i] = DataReader.readByte(data);
            fiefLevels[i] = DataReader.readByte(data);
            if (fiefLevels[i] >= 100) {
                fiefLevels[i] -= 100;
            }
        }
        flag = 1;
    }
}
