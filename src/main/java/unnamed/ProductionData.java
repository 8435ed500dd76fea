package unnamed;

/**
 * Resource points (mines): their types from the script scriptMine.sc (GameConfig.loadScripts), and
 * the points the player holds. The held list stays null until it has been read.
 */
public final class ProductionData {
    private static byte[] typeIds = new byte[0];
    private static String[] typeNames;
    private static short[] typeIcons;

    private static long[] pointIds;
    private static byte[] pointTypes;
    private static short[] pointLevels;
    private static int[] pointStorages;
    private static int[] pointOutputs;

    /**
     * Layout: byte count, then per type byte id, string name, short icon.
     */
    public static void loadProductions(String source) {
        byte count = DataReader.readByte(source);
        if (count < 0) {
            count = 0;
        }
        typeIds = new byte[count];
        typeNames = new String[count];
        typeIcons = new short[count];
        for (int i = 0; i < count; i++) {
            typeIds[i] = DataReader.readByte(source);
            typeNames[i] = DataReader.readString(source);
            typeIcons[i] = DataReader.readShort(source);
        }
    }

    /**
     * The held points: short count, then per point long id, byte type, short level, int amount
     * stored, int output per hour.
     */
    public static void read(String source) {
        short count = DataReader.readShort(source);
        if (count < 0) {
            count = 0;
        }
        long[] ids = new long[count];
        pointTypes = new byte[count];
        pointLevels = new short[count];
        pointStorages = new int[count];
        pointOutputs = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readLong(source);
            pointTypes[i] = DataReader.readByte(source);
            pointLevels[i] = DataReader.readShort(source);
            pointStorages[i] = DataReader.readInt(source);
            pointOutputs[i] = DataReader.readInt(source);
        }
        pointIds = ids;
    }

    /**
     * Ids of the held points, null before they have been read.
     */
    public static long[] getList() {
        return pointIds;
    }

    public static long[] getResourcePoints() {
        return pointIds;
    }

    /**
     * Index of a held point, or -1.
     */
    public static int indexOf(long id) {
        return pointIds == null ? -1 : MathUtil.indexOfLong(id, pointIds);
    }

    public static int getType(int index) {
        return pointTypes[index];
    }

    public static int getLevel(int index) {
        return pointLevels[index];
    }

    public static int getStorage(int index) {
        return pointStorages[index];
    }

    public static int getOutput(int index) {
        return pointOutputs[index];
    }

    /**
     * The name of the point's type.
     */
    public static String getName(int index) {
        for (int i = 0; i < typeIds.length; i++) {
            if (typeIds[i] == pointTypes[index]) {
                return typeNames[i];
            }
        }
        return "";
    }

    /**
     * The icon of a type, by type id.
     */
    public static short getIconId(int type) {
        for (int i = 0; i < typeIds.length; i++) {
            if (typeIds[i] == type) {
                return typeIcons[i];
            }
        }
        return 0;
    }
}
