package unnamed;

/**
 * Equipment: the kinds from the scripts scriptEquip.sc, scriptEquipType.sc and
 * scriptEquipEffect.sc (GameConfig.loadScripts), and the pieces the player owns (read with the bag,
 * ItemTable2.load/read). A piece is free (in the bag) or worn by one of his generals.
 */
public final class InventoryData {
    /**
     * Names of the equipment slot types (the tabs of the equipment list), by getQuality; the
     * script scriptEquipType.sc replaces them.
     */
    public static String[] qualityLevels = {"\u6b66\u5668", "\u9632\u5177", "\u9970\u54c1", "\u5750\u9a91"};
    /**
     * Quality names, by star count 0 to 3 (a piece shows stars + 1 marks).
     */
    public static final String[] levels = {"\u666e\u901a", "\u826f\u597d", "\u4f18\u79c0", "\u5353\u8d8a"};
    /**
     * Appended to a piece's name in the bag detail.
     */
    public static String nameSuffix = "";

    private static short[] kindIds = new short[0];
    private static String[] kindNames;
    private static short[] kindIcons;
    private static byte[] kindSlots;
    private static byte[] kindQualities;
    private static int[] kindBaseValues;

    private static byte[] slotIds = new byte[0];
    private static String[] slotNames;
    private static String[] slotAttributes;

    private static byte[] effectSlots = new byte[0];
    private static byte[] effectBonuses;
    private static int[] effectValues;

    private static long[] pieceIds = new long[0];
    private static short[] pieceKinds = new short[0];
    private static short[] pieceLevels = new short[0];
    private static byte[] pieceBonuses = new byte[0];
    private static long[] pieceOwners = new long[0];
    private static long[] freeIds = new long[0];
    private static long[] wornIds = new long[0];
    private static int points;

    /**
     * Layout: short count, then per kind short id, string name, short icon, byte slot type (0 to
     * 3), byte quality (0 to 3), int base value.
     */
    public static void loadEquips(String source) {
        short count = DataReader.readShort(source);
        if (count < 0) {
            count = 0;
        }
        kindIds = new short[count];
        kindNames = new String[count];
        kindIcons = new short[count];
        kindSlots = new byte[count];
        kindQualities = new byte[count];
        kindBaseValues = new int[count];
        for (int i = 0; i < count; i++) {
            kindIds[i] = DataReader.readShort(source);
            kindNames[i] = DataReader.readString(source);
            kindIcons[i] = DataReader.readShort(source);
            kindSlots[i] = DataReader.readByte(source);
            kindQualities[i] = DataReader.readByte(source);
            kindBaseValues[i] = DataReader.readInt(source);
        }
    }

    /**
     * Layout: byte count, then per slot type (ids 0 up, in order) byte id, string name, string name
     * of the attribute it raises.
     */
    public static void loadEquipTypes(String source) {
        byte count = DataReader.readByte(source);
        if (count < 0) {
            count = 0;
        }
        slotIds = new byte[count];
        slotNames = new String[count];
        slotAttributes = new String[count];
        for (int i = 0; i < count; i++) {
            slotIds[i] = DataReader.readByte(source);
            slotNames[i] = DataReader.readString(source);
            slotAttributes[i] = DataReader.readString(source);
        }
        if (count > 0) {
            qualityLevels = slotNames;
        }
    }

    /**
     * Layout: short count, then per entry byte slot type, byte enhance level, int value the
     * enhancement adds at that level.
     */
    public static void loadEquipEffects(String source) {
        short count = DataReader.readShort(source);
        if (count < 0) {
            count = 0;
        }
        effectSlots = new byte[count];
        effectBonuses = new byte[count];
        effectValues = new int[count];
        for (int i = 0; i < count; i++) {
            effectSlots[i] = DataReader.readByte(source);
            effectBonuses[i] = DataReader.readByte(source);
            effectValues[i] = DataReader.readInt(source);
        }
    }

    /**
     * The owned pieces: short count, then per piece long id, short kind, short level, byte enhance
     * level, long id of the general wearing it (-1 when free); then short points.
     */
    public static void read(String source) {
        short count = DataReader.readShort(source);
        if (count < 0) {
            count = 0;
        }
        pieceIds = new long[count];
        pieceKinds = new short[count];
        pieceLevels = new short[count];
        pieceBonuses = new byte[count];
        pieceOwners = new long[count];
        int free = 0;
        for (int i = 0; i < count; i++) {
            pieceIds[i] = DataReader.readLong(source);
            pieceKinds[i] = DataReader.readShort(source);
            pieceLevels[i] = DataReader.readShort(source);
            pieceBonuses[i] = DataReader.readByte(source);
            pieceOwners[i] = DataReader.readLong(source);
            if (pieceOwners[i] < 0L) {
                free++;
            }
        }
        freeIds = new long[free];
        wornIds = new long[count - free];
        free = 0;
        int worn = 0;
        for (int i = 0; i < count; i++) {
            if (pieceOwners[i] < 0L) {
                freeIds[free++] = pieceIds[i];
            } else {
                wornIds[worn++] = pieceIds[i];
            }
        }
        points = DataReader.readShort(source);
    }

    private static int pieceIndex(long item) {
        return MathUtil.indexOfLong(item, pieceIds);
    }

    private static int kindIndex(long item) {
        int piece = pieceIndex(item);
        if (piece >= 0) {
            for (int i = 0; i < kindIds.length; i++) {
                if (kindIds[i] == pieceKinds[piece]) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static int slotIndex(long item) {
        int kind = kindIndex(item);
        if (kind >= 0) {
            for (int i = 0; i < slotIds.length; i++) {
                if (slotIds[i] == kindSlots[kind]) {
                    return i;
                }
            }
        }
        return -1;
    }

    // Free pieces (in the bag, wearable).

    public static long[] getEquipIds() {
        return freeIds;
    }

    public static long[] getEquipped() {
        return freeIds;
    }

    public static long[] getIds() {
        return freeIds;
    }

    public static long[] equippedItems() {
        return freeIds;
    }

    public static long[] getEquippedIds() {
        return freeIds;
    }

    /**
     * Bag places the free pieces take.
     */
    public static int getExtraCount() {
        return freeIds.length;
    }

    // Worn pieces (on a general).

    public static long[] getCardIds() {
        return wornIds;
    }

    public static long[] getStored() {
        return wornIds;
    }

    public static long[] bagItems() {
        return wornIds;
    }

    public static int getCount() {
        return wornIds.length;
    }

    /**
     * Free (list 1) or worn (list 2) pieces of one slot type.
     */
    public static long[] getItemIds(int list, int slot) {
        long[] source = list == 2 ? wornIds : freeIds;
        int count = 0;
        for (int i = 0; i < source.length; i++) {
            if (getQuality(source[i]) == slot) {
                count++;
            }
        }
        long[] result = new long[count];
        count = 0;
        for (int i = 0; i < source.length; i++) {
            if (getQuality(source[i]) == slot) {
                result[count++] = source[i];
            }
        }
        return result;
    }

    public static int getPoints() {
        return points;
    }

    /**
     * The general wearing the piece, -1 when it is free or unknown.
     */
    public static long getOwnerId(long item) {
        int piece = pieceIndex(item);
        return piece >= 0 ? pieceOwners[piece] : -1L;
    }

    public static long ownerOf(long item) {
        return getOwnerId(item);
    }

    /**
     * The general wearing the piece (-1 when free): ItemTable.getText(0, id) gives his slot.
     */
    public static long getTextId(long item) {
        return getOwnerId(item);
    }

    public static String getName(long item) {
        int kind = kindIndex(item);
        return kind >= 0 ? kindNames[kind] : "";
    }

    /**
     * The name with its enhance level, as "name+3".
     */
    public static String formatName(long item) {
        int bonus = getBonus(item);
        return bonus > 0 ? getName(item) + "+" + bonus : getName(item);
    }

    public static short getIconId(long item) {
        int kind = kindIndex(item);
        return kind >= 0 ? kindIcons[kind] : 0;
    }

    /**
     * The slot type (0 to 3) of the piece's kind, -1 for an unknown piece.
     */
    public static int getQuality(long item) {
        int kind = kindIndex(item);
        return kind >= 0 ? kindSlots[kind] : -1;
    }

    /**
     * The quality (0 to 3) of the piece's kind.
     */
    public static int getStarCount(long item) {
        int kind = kindIndex(item);
        return kind >= 0 ? kindQualities[kind] : 0;
    }

    /**
     * The quality's name, as "普通".
     */
    public static String getDescription(long item) {
        int quality = getStarCount(item);
        if (quality < 0) {
            quality = 0;
        }
        return levels[quality < levels.length ? quality : levels.length - 1];
    }

    public static int getLevel(long item) {
        int piece = pieceIndex(item);
        return piece >= 0 ? pieceLevels[piece] : 0;
    }

    public static int getBonus(long item) {
        int piece = pieceIndex(item);
        return piece >= 0 ? pieceBonuses[piece] : 0;
    }

    /**
     * The attribute the piece's slot raises, as "攻击".
     */
    public static String getTypeName(long item) {
        int slot = slotIndex(item);
        return slot >= 0 ? slotAttributes[slot] : "";
    }

    public static int getBaseValue(long item) {
        int kind = kindIndex(item);
        return kind >= 0 ? kindBaseValues[kind] : 0;
    }

    /**
     * What the piece's enhance level adds, from the effect script for its slot type.
     */
    public static int getEnhanceValue(long item) {
        int kind = kindIndex(item);
        int bonus = getBonus(item);
        if (kind >= 0 && bonus > 0) {
            for (int i = 0; i < effectSlots.length; i++) {
                if (effectSlots[i] == kindSlots[kind] && effectBonuses[i] == bonus) {
                    return effectValues[i];
                }
            }
        }
        return 0;
    }
}
