package unnamed;

/**
 * 城池规模与天赋的名称、图标表。
 * A city's kind (规模) indexes KIND_NAMES and KIND_ICONS; kind 0 is the capital (都城). A talent
 * type indexes TALENT_NAMES. Values outside a table give "" or icon 0.
 */
final class CityTable {

    private static final String[] KIND_NAMES = {"都城", "州城", "郡城", "县城", "关隘"};
    /** Icons of the kinds; an image the resources lack is drawn as a blank placeholder. */
    private static final short[] KIND_ICONS = {3680, 3681, 3682, 3683, 3684};
    private static final String[] TALENT_NAMES = {"铜钱", "粮食", "人口"};

    static String sizeName(int kind) {
        return kind >= 0 && kind < KIND_NAMES.length ? KIND_NAMES[kind] : "";
    }

    static String getTypeName(int kind) {
        return sizeName(kind);
    }

    static String getRegionName(int kind) {
        return sizeName(kind);
    }

    static String levelName(int kind) {
        return sizeName(kind);
    }

    static String typeName(int kind) {
        return sizeName(kind);
    }

    static String gradeName(int kind) {
        return sizeName(kind);
    }

    static String getCityTypeName(int kind) {
        return sizeName(kind);
    }

    static short iconOf(int kind) {
        return kind >= 0 && kind < KIND_ICONS.length ? KIND_ICONS[kind] : 0;
    }

    static short iconFor(int kind) {
        return iconOf(kind);
    }

    static short getRegionIcon(int kind) {
        return iconOf(kind);
    }

    /** The kind of a city read into CityData. */
    static int getCityType(long cityId) {
        return CityData.getKind(cityId);
    }

    static String talentName(int type) {
        return type >= 0 && type < TALENT_NAMES.length ? TALENT_NAMES[type] : "";
    }

    static String getTalentName(int type) {
        return talentName(type);
    }

    static String getTraitValue(int type) {
        return talentName(type);
    }
}
