package unnamed;

/**
 * Item (prop) types, from the scripts scriptItem.sc and scriptItemEffect.sc (GameConfig.loadScripts).
 * Items are looked up by id; an unknown id gives "" for a text and 0 for a number.
 */
public final class ItemInfo {
    private static short[] ids;
    private static String[] names;
    private static String[] descriptions;
    /**
     * The bag tab an item is listed under (ItemTable2.selectKeysByKind).
     */
    private static byte[] kinds;
    /**
     * 1 for an item the player can use from the bag.
     */
    private static byte[] types;
    private static short[] icons;
    private static short[] effectIds;
    private static short[][] effectParams;
    private static short[] effectKeys = new short[0];
    private static String[] effectTexts = new String[0];

    /**
     * Layout: short count, then per item short id, string name, string description, byte kind
     * (bag tab), byte type (1 usable), short icon, short effect id, byte count and that many short
     * effect parameters.
     */
    public static void loadItems(String source) {
        short count = DataReader.readShort(source);
        if (count < 0) {
            count = 0;
        }
        short[] newIds = new short[count];
        names = new String[count];
        descriptions = new String[count];
        kinds = new byte[count];
        types = new byte[count];
        icons = new short[count];
        effectIds = new short[count];
        effectParams = new short[count][];
        for (int i = 0; i < count; i++) {
            newIds[i] = DataReader.readShort(source);
            names[i] = DataReader.readString(source);
            descriptions[i] = DataReader.readString(source);
            kinds[i] = DataReader.readByte(source);
            types[i] = DataReader.readByte(source);
            icons[i] = DataReader.readShort(source);
            effectIds[i] = DataReader.readShort(source);
            byte paramCount = DataReader.readByte(source);
            effectParams[i] = new short[paramCount < 0 ? 0 : paramCount];
            for (int j = 0; j < paramCount; j++) {
                effectParams[i][j] = DataReader.readShort(source);
            }
        }
        // Set last, so isLoading stays true until every array is filled.
        ids = newIds;
    }

    /**
     * Layout: short count, then per effect short id and string text, in which each "#" stands for
     * the next parameter of the item.
     */
    public static void loadItemEffects(String source) {
        short count = DataReader.readShort(source);
        if (count < 0) {
            count = 0;
        }
        effectKeys = new short[count];
        effectTexts = new String[count];
        for (int i = 0; i < count; i++) {
            effectKeys[i] = DataReader.readShort(source);
            effectTexts[i] = DataReader.readString(source);
        }
    }

    /**
     * True until the item script has been read.
     */
    public static boolean isLoading() {
        return ids == null;
    }

    /**
     * Index of the item, or -1.
     */
    public static int indexOf(int id) {
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Ids of the items of one kind (bag tab), in script order; empty when none.
     */
    public static short[] getItemIds(int kind) {
        if (ids == null) {
            return new short[0];
        }
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (kinds[i] == kind) {
                count++;
            }
        }
        short[] result = new short[count];
        count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (kinds[i] == kind) {
                result[count++] = ids[i];
            }
        }
        return result;
    }

    public static short[] getByCategory(int kind) {
        return getItemIds(kind);
    }

    public static short[] idsOfType(int kind) {
        return getItemIds(kind);
    }

    /**
     * The items of one kind, or null when there is none.
     */
    public static short[] findItem(int kind) {
        short[] result = getItemIds(kind);
        return result.length > 0 ? result : null;
    }

    public static String getName(int id) {
        int i = indexOf(id);
        return i >= 0 ? names[i] : "";
    }

    public static String getLabel(int id) {
        return getName(id);
    }

    public static String getItemName(int id) {
        return getName(id);
    }

    public static String getDescription(int id) {
        int i = indexOf(id);
        return i >= 0 ? descriptions[i] : "";
    }

    public static int getKind(int id) {
        int i = indexOf(id);
        return i >= 0 ? kinds[i] : -1;
    }

    public static int getType(int id) {
        int i = indexOf(id);
        return i >= 0 ? types[i] : 0;
    }

    public static short getIconId(int id) {
        int i = indexOf(id);
        return i >= 0 ? icons[i] : 0;
    }

    public static short getIcon(int id) {
        return getIconId(id);
    }

    /**
     * The item's effect text with its parameters in place of the "#" marks; "" without an effect.
     */
    public static String getEffect(int id) {
        int i = indexOf(id);
        if (i < 0) {
            return "";
        }
        for (int k = 0; k < effectKeys.length; k++) {
            if (effectKeys[k] == effectIds[i]) {
                String text = effectTexts[k];
                for (int j = 0; j < effectParams[i].length; j++) {
                    int pos;
                    if ((pos = text.indexOf("#")) >= 0) {
                        text = text.substring(0, pos) + effectParams[i][j] + text.substring(pos + 1);
                    }
                }
                return text;
            }
        }
        return "";
    }

    /**
     * True while the item script is not read.
     */
    public static boolean needsReload() {
        return isLoading();
    }

    /**
     * Reads the scripts again (from the record store, or downloaded when the server's are newer).
     */
    public static void reload() {
        GameConfig.loadScripts();
    }

    public static short[] optionsFor(int kind) {
        return getItemIds(kind);
    }
}
