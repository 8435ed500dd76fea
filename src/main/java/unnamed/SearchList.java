package unnamed;

/**
 * 君主查找结果：每行一位君主的名字、等级、所在城池与坐标，以及本次结果的状态（0 正常，1 免战，
 * 2 新手保护）。items holds the found roles' ids, one per row.
 */
final class SearchList {

    static long[] items = new long[0];
    static String[] entryNames = new String[0];
    static byte[] checkBytes = new byte[0];
    static int repeatCount;
    static String[] fiefTitles = new String[0];
    static short[] cachedChars = new short[0];
    static short[] fiefY = new short[0];

    /**
     * A search result: byte status, byte count, then per role long id, String name, byte level,
     * String city name, short x, short y.
     */
    static void read(String s) {
        repeatCount = DataReader.readByte(s);
        int n = DataReader.readByte(s);
        items = new long[n];
        entryNames = new String[n];
        checkBytes = new byte[n];
        fiefTitles = new String[n];
        cachedChars = new short[n];
        fiefY = new short[n];
        for (int i = 0; i < n; i++) {
            items[i] = DataReader.readLong(s);
            entryNames[i] = DataReader.readString(s);
            checkBytes[i] = DataReader.readByte(s);
            fiefTitles[i] = DataReader.readString(s);
            cachedChars[i] = DataReader.readShort(s);
            fiefY[i] = DataReader.readShort(s);
        }
    }
}
