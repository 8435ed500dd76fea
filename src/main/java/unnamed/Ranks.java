package unnamed;

/**
 * 官职名与等级图标。
 * Office titles come from the unit name table SaveRecord keeps; level icons step every ten
 * levels from a base icon per kind (kind 0: player and fief levels).
 */
final class Ranks {

    private static final short[] LEVEL_ICON_BASES = {3700};
    private static final int LEVEL_ICON_STEPS = 10;

    static String titleOf(int office) {
        return SaveRecord.getUnitName(office);
    }

    static String getOfficeName(int office) {
        return titleOf(office);
    }

    /** The icon of a level: levels 1 to 10 the first, 11 to 20 the second, up to the last step. */
    static short forLevel(int kind, int level) {
        int step = level <= 0 ? 0 : (level - 1) / 10;
        if (step >= LEVEL_ICON_STEPS) {
            step = LEVEL_ICON_STEPS - 1;
        }
        return (short) (LEVEL_ICON_BASES[kind] + step);
    }

    static short levelIcon(int kind, int level) {
        return forLevel(kind, level);
    }

    static short imageKey(int kind, int level) {
        return forLevel(kind, level);
    }
}
