package unnamed;

/**
 * 玩家所属国家：国名、国家排名、国库与粮仓，以及国旗图标。
 * The name and rank are those of the country that holds the player's home city (the first city
 * of CityData's list); treasury and granary are what the last levy reply reported.
 */
final class Country {

    /** Flag icons follow one another from this id, one per flag number. */
    private static final int FLAG_ICON_BASE = 3690;
    private static long treasury;
    private static long granary;

    private static long homeCity() {
        long[] ids = CityData.getIds();
        return ids.length > 0 ? ids[0] : -1L;
    }

    static String getName() {
        return CityData.getCountryName(homeCity());
    }

    static String getRank() {
        return CityData.getCountryRank(homeCity());
    }

    static void setTreasury(long value) {
        treasury = value;
    }

    static long getTreasury() {
        return treasury;
    }

    static void setGranary(long value) {
        granary = value;
    }

    static long getGranary() {
        return granary;
    }

    /**
     * The flag icon of a country key. The key is the country's flag number as text; any other key
     * gets the first flag.
     */
    static int idOf(String key) {
        int number = 0;
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c < '0' || c > '9') {
                return FLAG_ICON_BASE;
            }
            number = number * 10 + (c - '0');
        }
        return FLAG_ICON_BASE + number;
    }


    /** The flag icon of a country key as an image id (idOf), for LoginScreen's country list. */
    static short getIconId(String key) {
        return (short) idOf(key);
    }
}
