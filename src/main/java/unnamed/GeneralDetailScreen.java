package unnamed;

/**
 * 装备详情与装备操作（城池面板 CityPanel 的装备页）。
 * <p>
 * open 打开一件装备的详情（viewMode 1：pollDetail/drawSelect，两页：属性、说明）；equip 把装备穿到
 * 将领身上，requestUnequip 卸下；将领该部位已有装备时，服务器的回答让 CityPanel 询问是否替换，
 * 确认后 prepare 打开替换对比（viewMode 2：update/draw）。另有一个输入名字的小对话框
 * （openDialog/updateDialog/drawPage，inputText 为输入的名字），CityPanel 用它给君主改名。
 * <p>
 * 请求：0x1222 穿装备 {long 将领, long 装备, byte 替换(1)}；0x1224 卸装备 {long 将领, long 装备, byte 方式}。
 */
public final class GeneralDetailScreen {
    private static int lineHeight = Canvas2.getFontHeight();

    /** 1 when CityPanel's equipment page asked for the equip: its answer goes back to that page. */
    public static int equipMode;
    /** 1 when CityPanel's equipment page asked for the unequip: its answer rebuilds that page's list. */
    public static int actionType;
    /** 1 the piece's detail (open), 2 the replace comparison (prepare). */
    public static int viewMode = 1;
    /** Where the detail was opened from (CityPanel: 1 its bag path). */
    public static int openedFrom;
    /** Slot (ItemTable table 0) of the general the replace comparison is about. */
    public static int roleIndex = -1;
    /** The name typed in the name dialog. */
    public static String inputText = "";

    private static final short REQ_EQUIP = 4642;
    private static final short REQ_UNEQUIP = 4644;

    private static final String DETAIL_KEY = "equipDetail";
    private static final String REPLACE_KEY = "equipReplace";
    private static final String NAME_KEY = "nameDialog";
    private static final String NAME_INPUT = "nameDialogText";

    /** The piece shown by the detail, and the general wearing it (-1 none). */
    private static long itemId = -1L;
    private static long ownerId = -1L;
    /** The detail's page: 1 the figures, 2 the description. */
    private static int tab = 1;
    /** Text line the detail's page starts at. */
    private static int firstLine;
    /** The last equip asked for: the replace comparison is about it. */
    private static long equipGeneralId = -1L;
    private static long equipItemId = -1L;

    private static int dialogMode;
    private static String dialogTitle = "";

    /**
     * Opens the detail of the piece item, worn by ownerId (-1 when it is in the bag); slot is the
     * general's table slot when known (-1 otherwise) and origin says where it was opened from.
     */
    public static void open(long item, int slot, long owner, int origin) {
        itemId = item;
        ownerId = owner;
        roleIndex = slot;
        openedFrom = origin;
        viewMode = 1;
        tab = 1;
        firstLine = 0;
        layoutButtons(DETAIL_KEY, new String[]{"equipTab1", "equipTab2", "equipReturn"},
                new String[]{"\u5c5e\u6027", "\u8bf4\u660e", "\u8fd4\u56de"});
    }

    public static void setMode(int m) {
        viewMode = m;
    }

    /** Shows page t of the detail (1 the figures, 2 the description). */
    public static void setTab(int t) {
        tab = t;
        firstLine = 0;
    }

    /** Starts the page at its page p (1 the top). */
    public static void setPage(int p) {
        firstLine = (p - 1) * visibleLines();
        if (firstLine < 0) {
            firstLine = 0;
        }
    }

    public static void setOrigin(byte origin) {
        openedFrom = origin;
    }

    /** Drops the detail and its buttons. */
    public static void close() {
        itemId = -1L;
        ownerId = -1L;
        UiLayout.remove(DETAIL_KEY, true);
        UiLayout.remove(REPLACE_KEY, true);
    }

    private static void layoutButtons(String layout, String[] names, String[] captions) {
        UiLayout.create(layout, true);
        int gap = 5;
        int w = (TipPanel.dialogWidth - 10 - (names.length - 1) * gap) / names.length;
        int top = TipPanel.dialogY + TipPanel.dialogHeight - 5 - TipPanel.getFrameWidth(8);
        for (int i = 0; i < names.length; i++) {
            UiLayout.define(names[i], 8, -1, -1, captions[i], w);
            UiLayout.place(layout, names[i], TipPanel.dialogX + 5 + i * (w + gap), top);
        }
    }

    private static String poll(String layout, String back) {
        if (InputState.isPressed(262144)) {
            InputState.clear();
            return back;
        }
        String r = UiLayout.handleInput(layout, 3);
        return r.endsWith("2") ? r.substring(0, r.length() - 1) : "";
    }

    private static void drawFrame(String title) {
        TipPanel.drawTitleText(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, title, false);
        TipPanel.drawFrame(4, TipPanel.dialogX, TipPanel.contentY, TipPanel.dialogWidth, TipPanel.dialogY + TipPanel.dialogHeight - TipPanel.contentY);
    }

    private static int textTop() {
        return TipPanel.contentY + 10;
    }

    private static int textHeight() {
        return TipPanel.dialogY + TipPanel.dialogHeight - 15 - TipPanel.getFrameWidth(8) - textTop();
    }

    private static int visibleLines() {
        int lines = textHeight() / lineHeight;
        return lines < 1 ? 1 : lines;
    }

    // ------------------------------------------------------------------ the piece's detail

    /** The lines of the detail's page. */
    private static String[] detailLines() {
        String stars = "";
        for (int i = 0; i <= InventoryData.getStarCount(itemId); i++) {
            stars = stars + "\u2605";
        }
        if (tab == 2) {
            String owner = ownerId >= 0L && ItemTable.indexOf(0, ownerId) >= 0
                    ? ItemTable.nameAt(0, ItemTable.indexOf(0, ownerId)) : "\u65e0";
            return new String[]{
                InventoryData.formatName(itemId),
                new StringBuffer().append("\u54c1\u8d28: ").append(stars).append("(").append(InventoryData.getDescription(itemId)).append(")").toString(),
                new StringBuffer().append("\u90e8\u4f4d: ").append(slotName(itemId)).toString(),
                new StringBuffer().append("\u88c5\u5907\u5c06\u9886: ").append(owner).toString()};
        }
        return new String[]{
            InventoryData.formatName(itemId),
            new StringBuffer().append("\u7b49\u7ea7: ").append(InventoryData.getLevel(itemId)).append("\u7ea7").toString(),
            new StringBuffer().append(InventoryData.getTypeName(itemId)).append(": ").append(InventoryData.getBaseValue(itemId) + InventoryData.getEnhanceValue(itemId)).toString(),
            new StringBuffer().append("\u57fa\u7840\u503c: ").append(InventoryData.getBaseValue(itemId)).toString(),
            new StringBuffer().append("\u5f3a\u5316\u503c: ").append(InventoryData.getEnhanceValue(itemId)).append("(+").append(InventoryData.getBonus(itemId)).append(")").toString()};
    }

    private static String slotName(long item) {
        int slot = InventoryData.getQuality(item);
        return slot >= 0 && slot < InventoryData.qualityLevels.length ? InventoryData.qualityLevels[slot] : "";
    }

    /**
     * One frame of the piece's detail: its two page buttons, up and down to scroll, return. 0 once
     * it was closed, -1 while it stays.
     */
    public static int pollDetail() {
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return -1;
        }
        String[] lines = detailLines();
        if (InputState.isPressed(2) && firstLine + visibleLines() < lines.length) {
            InputState.clear();
            firstLine++;
        } else if (InputState.isPressed(1) && firstLine > 0) {
            InputState.clear();
            firstLine--;
        }
        String b = poll(DETAIL_KEY, "equipReturn");
        if (b.equals("equipReturn")) {
            close();
            return 0;
        } else if (b.equals("equipTab1")) {
            setTab(1);
        } else if (b.equals("equipTab2")) {
            setTab(2);
        }
        return -1;
    }

    public static void drawSelect() {
        drawFrame(tab == 2 ? "\u88c5\u5907\u8bf4\u660e" : "\u88c5\u5907\u5c5e\u6027");
        int x = TipPanel.dialogX + 10;
        TipPanel.drawFrame(5, TipPanel.dialogX + 5, textTop() - 5, TipPanel.dialogWidth - 10, textHeight() + 5);
        short icon = TipPanel.resolveIcon(InventoryData.getIconId(itemId), 0);
        Background.drawImage(icon, TipPanel.dialogX + TipPanel.dialogWidth - 10 - Background.getImageWidth(icon, 0), textTop(), 0);
        String[] lines = detailLines();
        int[] colors = {14013395, 2342629, 2420745, 16776960};
        int quality = InventoryData.getStarCount(itemId);
        for (int i = firstLine; i < lines.length && i - firstLine < visibleLines(); i++) {
            TipPanel.drawText(lines[i], x, textTop() + (i - firstLine) * lineHeight, 0, i == 0 ? colors[(quality < 0 ? 0 : quality) % 4] : 13421772);
        }
        UiLayout.draw(DETAIL_KEY, true, false);
    }

    // ------------------------------------------------------------------ equip and unequip

    /** Puts the piece item on the general (replace 1: in place of what he wears there). */
    public static void equip(long generalId, long item, int replace) {
        equipGeneralId = generalId;
        equipItemId = item;
        String key = "reqGeneralEquip";
        DataReader.begin(key);
        DataReader.writeLong(key, generalId);
        DataReader.writeLong(key, item);
        DataReader.writeByte(key, (byte) replace);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_EQUIP, body);
    }

    /** Takes the piece item off the general ownerId; how says from where (1 CityPanel's bag). */
    public static void requestUnequip(long owner, long item, int how) {
        String key = "reqGeneralUnequip";
        DataReader.begin(key);
        DataReader.writeLong(key, owner);
        DataReader.writeLong(key, item);
        DataReader.writeByte(key, (byte) how);
        byte[] body = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send(REQ_UNEQUIP, body);
    }

    /**
     * 0x8222, the equip answer: byte result, string message; result 0 the bag (ItemTable2.read) and
     * the general (long id and record, ItemTable.loadItemAt), result 1 the general already wears a
     * piece there (CityPanel then asks whether to replace it), anything else a failure.
     */
    public static void onEquip(String s) {
        TipPanel.setActive(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            ItemTable2.read(s);
            ItemTable.loadItemAt(0, s);
        }
        if (equipMode == 1) {
            equipMode = 0;
            if (result == 1) {
                CityPanel.initReplaceConfirm(text);
                CityPanel.infoState = 6;
                return;
            }
            if (CityPanel.mode2 == 10) {
                backToList();
            }
        }
        TipPanel.showMessage(text);
    }

    /**
     * After an equip or unequip from CityPanel: its equipment page (page 4) is laid out again with
     * the new bag and shown; from the bag's list, that list is rebuilt.
     */
    private static void backToList() {
        if (CityPanel.fromEquipList()) {
            CityPanel.layoutCategoryPanel();
            CityPanel.mode2 = 0;
        } else {
            CityPanel.infoState = 0;
            CityPanel.refreshItemList();
        }
    }

    /**
     * 0x8224, the unequip answer: byte result, string message; on success the bag (ItemTable2.read)
     * and the general (long id and record).
     */
    public static void onUnequip(String s) {
        TipPanel.setActive(false);
        byte result = DataReader.readByte(s);
        String text = DataReader.readString(s);
        if (result == 0) {
            ItemTable2.read(s);
            ItemTable.loadItemAt(0, s);
            if (actionType == 1 && CityPanel.mode2 == 10) {
                backToList();
            }
        }
        actionType = 0;
        TipPanel.showMessage(text);
    }

    /** 0x8225, pushed when the player's equipment changed: the bag (ItemTable2.read). */
    public static void onBagUpdate(String s) {
        ItemTable2.read(s);
        if (CityPanel.mode2 == 10 && CityPanel.infoState == 0) {
            CityPanel.refreshItemList();
        }
    }

    // ------------------------------------------------------------------ the replace comparison

    /**
     * Opens the comparison for the last equip asked for: the piece the general (roleIndex, set by
     * CityPanel right after) wears in that place against the new one, to replace it or not.
     */
    public static void prepare() {
        viewMode = 2;
        itemId = equipItemId;
        layoutButtons(REPLACE_KEY, new String[]{"equipReplaceSure", "equipReplaceCancel"},
                new String[]{"\u66ff\u6362", "\u53d6\u6d88"});
    }

    /** The piece the general wears in the place the new piece goes to, -1 when none. */
    private static long wornPiece() {
        long[] worn = InventoryData.getItemIds(2, InventoryData.getQuality(equipItemId));
        for (int i = 0; i < worn.length; i++) {
            if (InventoryData.getOwnerId(worn[i]) == equipGeneralId) {
                return worn[i];
            }
        }
        return -1L;
    }

    /** One frame of the comparison: 0 once it was closed (replacing sends the equip again). */
    public static int update() {
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return -1;
        }
        String b = poll(REPLACE_KEY, "equipReplaceCancel");
        if (b.equals("equipReplaceCancel")) {
            close();
            return 0;
        } else if (b.equals("equipReplaceSure")) {
            TipPanel.showWaiting("\u88c5\u5907\u4e2d,\u8bf7\u7a0d\u4faf...");
            equip(equipGeneralId, equipItemId, 1);
            close();
            return 0;
        }
        return -1;
    }

    public static void draw() {
        drawFrame("\u66ff\u6362\u88c5\u5907");
        int x = TipPanel.dialogX + 10;
        int y = textTop();
        TipPanel.drawFrame(5, TipPanel.dialogX + 5, y - 5, TipPanel.dialogWidth - 10, textHeight() + 5);
        int slot = roleIndex >= 0 ? roleIndex : ItemTable.indexOf(0, equipGeneralId);
        if (slot >= 0) {
            TipPanel.drawText(new StringBuffer().append("\u5c06\u9886: ").append(ItemTable.nameAt(0, slot)).append("(")
                    .append(ItemTable.levelAt(0, slot)).append("\u7ea7)").toString(), x, y, 0, 16383799);
        }
        long old = wornPiece();
        y += lineHeight + 4;
        TipPanel.drawText("\u5f53\u524d\u88c5\u5907:", x, y, 0, 8321219);
        TipPanel.drawText(old >= 0L ? pieceLine(old) : "\u65e0", x + 10, y + lineHeight, 0, 13421772);
        y += 2 * lineHeight + 4;
        TipPanel.drawText("\u65b0\u88c5\u5907:", x, y, 0, 8321219);
        TipPanel.drawText(pieceLine(equipItemId), x + 10, y + lineHeight, 0, 3328089);
        UiLayout.draw(REPLACE_KEY, true, false);
    }

    private static String pieceLine(long item) {
        return new StringBuffer().append(InventoryData.formatName(item)).append(" ").append(InventoryData.getTypeName(item)).append("+")
                .append(InventoryData.getBaseValue(item) + InventoryData.getEnhanceValue(item)).toString();
    }

    // ------------------------------------------------------------------ the name dialog

    /** Opens the name dialog mode (1 the king's new name) with title and text as the first name. */
    public static void openDialog(int mode, String title, String text) {
        dialogMode = mode;
        dialogTitle = title;
        inputText = text == null ? "" : text;
        InputState.clearText(NAME_INPUT);
        int w = TipPanel.dialogWidth - 20 - Canvas2.stringWidth("\u65b0\u540d\u5b57\uff1a");
        UiLayout.create(NAME_KEY, true);
        UiLayout.createField("nameDialogField", w, lineHeight + 6);
        UiLayout.place(NAME_KEY, "nameDialogField", TipPanel.dialogX + 10 + Canvas2.stringWidth("\u65b0\u540d\u5b57\uff1a"),
                TipPanel.contentY + 10 + lineHeight + 10);
        int bw = (TipPanel.dialogWidth - 15) / 2;
        int top = TipPanel.dialogY + TipPanel.dialogHeight - 5 - TipPanel.getFrameWidth(8);
        UiLayout.define("nameDialogSure", 8, -1, -1, "\u786e\u5b9a", bw);
        UiLayout.define("nameDialogCancel", 8, -1, -1, "\u53d6\u6d88", bw);
        UiLayout.place(NAME_KEY, "nameDialogSure", TipPanel.dialogX + 5, top);
        UiLayout.place(NAME_KEY, "nameDialogCancel", TipPanel.dialogX + 10 + bw, top);
    }

    /**
     * One frame of the name dialog mode: 1 when a name was confirmed (inputText), 0 when it was
     * left, -1 while it stays.
     */
    public static int updateDialog(int mode) {
        if (dialogMode != mode) {
            openDialog(mode, dialogTitle, inputText);
        }
        String typed = InputState.getText(NAME_INPUT);
        if (typed.length() > 0) {
            inputText = typed;
        }
        if (TipPanel.active) {
            return -1;
        }
        String b = poll(NAME_KEY, "nameDialogCancel");
        if (b.equals("nameDialogField")) {
            InputState.openInput(NAME_INPUT, "\u65b0\u540d\u5b57", inputText, 0, 1, 8, 0, false);
        } else if (b.equals("nameDialogCancel")) {
            dialogMode = 0;
            return 0;
        } else if (b.equals("nameDialogSure")) {
            if (inputText.length() == 0) {
                TipPanel.showConfirm("\u540d\u5b57\u4e0d\u80fd\u4e3a\u7a7a!");
                return -1;
            }
            dialogMode = 0;
            return 1;
        }
        return -1;
    }

    public static void drawPage(int mode) {
        drawFrame(dialogTitle);
        int x = TipPanel.dialogX + 10;
        int y = TipPanel.contentY + 10;
        TipPanel.drawText("\u540d\u5b57\uff1a", x, y, 0, 8421504);
        TipPanel.drawText(SaveRecord.getPlayerName(), x + Canvas2.stringWidth("\u540d\u5b57\uff1a"), y, 0, 16383799);
        TipPanel.drawText("\u65b0\u540d\u5b57\uff1a", x, y + lineHeight + 13, 0, 8421504);
        UiLayout.draw(NAME_KEY, true, false);
        TipPanel.drawText(inputText, x + Canvas2.stringWidth("\u65b0\u540d\u5b57\uff1a") + 5, y + lineHeight + 13, 0, 16777215);
    }
}
