package unnamed;

/**
 * Troop types, from the script scriptSoldier.sc (GameConfig.loadScripts). Types are looked up by
 * their id; an unknown id gives null for a name and 0 for a number.
 */
public final class TroopTypes {
    private static byte[] ids = new byte[0];
    private static String[] names;
    private static String[] descriptions;
    private static short[] icons;
    private static byte[] buildingTypes;
    private static byte[] requiredLevels;
    private static short[] attacks;
    private static short[] defenses;
    private static short[] hps;
    private static short[] attackSpeeds;
    private static short[] moveSpeeds;
    private static short[] populations;
    private static int[] foodCosts;
    private static int[] copperCosts;
    private static int[] recruitTimes;
    private static byte[] categories;
    private static short[] anims;
    private static byte[] hitFrames;

    /**
     * Layout: short count, then per type byte id, string name, string description, short icon,
     * byte building type that recruits it, byte building level it needs, short attack, short
     * defense, short hp, short attack speed, short move speed, short population per soldier, int
     * grain cost, int copper cost, int recruit time in seconds, byte category (1 and up), short
     * battle animation, byte hit frame of the attack animation.
     */
    public static void loadSoldiers(String source) {
        short count = DataReader.readShort(source);
        if (count < 0) {
            count = 0;
        }
        ids = new byte[count];
        names = new String[count];
        descriptions = new String[count];
        icons = new short[count];
        buildingTypes = new byte[count];
        requiredLevels = new byte[count];
        attacks = new short[count];
        defenses = new short[count];
        hps = new short[count];
        attackSpeeds = new short[count];
        moveSpeeds = new short[count];
        populations = new short[count];
        foodCosts = new int[count];
        copperCosts = new int[count];
        recruitTimes = new int[count];
        categories = new byte[count];
        anims = new short[count];
        hitFrames = new byte[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readByte(source);
            names[i] = DataReader.readString(source);
            descriptions[i] = DataReader.readString(source);
            icons[i] = DataReader.readShort(source);
            buildingTypes[i] = DataReader.readByte(source);
            requiredLevels[i] = DataReader.readByte(source);
            attacks[i] = DataReader.readShort(source);
            defenses[i] = DataReader.readShort(source);
            hps[i] = DataReader.readShort(source);
            attackSpeeds[i] = DataReader.readShort(source);
            moveSpeeds[i] = DataReader.readShort(source);
            populations[i] = DataReader.readShort(source);
            foodCosts[i] = DataReader.readInt(source);
            copperCosts[i] = DataReader.readInt(source);
            recruitTimes[i] = DataReader.readInt(source);
            categories[i] = DataReader.readByte(source);
            anims[i] = DataReader.readShort(source);
            hitFrames[i] = DataReader.readByte(source);
        }
    }

    /**
     * Index of the type, or -1.
     */
    public static int indexOf(int type) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == type) {
                return i;
            }
        }
        return -1;
    }

    public static byte[] getIds() {
        return ids;
    }

    /**
     * The types recruited in a building of this type, in script order.
     */
    public static byte[] listTroops(int buildingType) {
        int count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (buildingTypes[i] == buildingType) {
                count++;
            }
        }
        byte[] result = new byte[count];
        count = 0;
        for (int i = 0; i < ids.length; i++) {
            if (buildingTypes[i] == buildingType) {
                result[count++] = ids[i];
            }
        }
        return result;
    }

    public static String getName(int type) {
        int i = indexOf(type);
        return i >= 0 ? names[i] : null;
    }

    public static String nameOf(int type) {
        return getName(type);
    }

    public static String getTroopName(int type) {
        return getName(type);
    }

    public static String getDescription(int type) {
        int i = indexOf(type);
        return i >= 0 ? descriptions[i] : "";
    }

    public static short getIcon(int type) {
        int i = indexOf(type);
        return i >= 0 ? icons[i] : 0;
    }

    public static short getIconId(int type) {
        return getIcon(type);
    }

    public static short getIconName(int type) {
        return getIcon(type);
    }

    /**
     * The icon a battle label shows for this troop type.
     */
    public static short typeOf(int type) {
        return getIcon(type);
    }

    public static int categoryOf(int type) {
        int i = indexOf(type);
        return i >= 0 ? categories[i] : 1;
    }

    public static int animOf(int type) {
        int i = indexOf(type);
        return i >= 0 ? anims[i] : 0;
    }

    public static int hitFrameOf(int type) {
        int i = indexOf(type);
        return i >= 0 ? hitFrames[i] : 0;
    }

    public static int getBuildingType(int type) {
        int i = indexOf(type);
        return i >= 0 ? buildingTypes[i] : -1;
    }

    public static int getRequiredLevel(int type) {
        int i = indexOf(type);
        return i >= 0 ? requiredLevels[i] : 0;
    }

    public static int getAttack(int type) {
        int i = indexOf(type);
        return i >= 0 ? attacks[i] : 0;
    }

    public static int getDefense(int type) {
        int i = indexOf(type);
        return i >= 0 ? defenses[i] : 0;
    }

    public static int getHp(int type) {
        int i = indexOf(type);
        return i >= 0 ? hps[i] : 0;
    }

    public static int getAttackSpeed(int type) {
        int i = indexOf(type);
        return i >= 0 ? attackSpeeds[i] : 0;
    }

    public static int getMoveSpeed(int type) {
        int i = indexOf(type);
        return i >= 0 ? moveSpeeds[i] : 0;
    }

    public static int getPopulation(int type) {
        int i = indexOf(type);
        return i >= 0 ? populations[i] : 0;
    }

    public static int getFoodCost(int type) {
        int i = indexOf(type);
        return i >= 0 ? foodCosts[i] : 0;
    }

    public static int getCopperCost(int type) {
        int i = indexOf(type);
        return i >= 0 ? copperCosts[i] : 0;
    }

    /**
     * Seconds one soldier takes to recruit.
     */
    public static int getRecruitTime(int type) {
        int i = indexOf(type);
        return i >= 0 ? recruitTimes[i] : 0;
    }

    // The six figures of the idle-soldier list, in the recruit panel's order.

    public static int getStat1(int type) {
        return getAttack(type);
    }

    public static int getStat2(int type) {
        return getDefense(type);
    }

    public static int getStat3(int type) {
        return getHp(type);
    }

    public static int getStat4(int type) {
        return getAttackSpeed(type);
    }

    public static int getStat5(int type) {
        return getMoveSpeed(type);
    }

    public static int getStat6(int type) {
        return getPopulation(type);
    }

    /**
     * How many soldiers the player can afford: the least of copper, grain and free population
     * over the unit's needs. Mode 1 is the rush recruit, at double copper and grain.
     */
    public static int getMaxRecruitable(int type, int mode) {
        int factor = mode == 1 ? 2 : 1;
        long copperCost = (long) getCopperCost(type) * factor;
        long foodCost = (long) getFoodCost(type) * factor;
        long population = getPopulation(type);
        long max = Long.MAX_VALUE;
        if (copperCost > 0L) {
            max = Math.min(max, SaveRecord.getCopper() / copperCost);
        }
        if (foodCost > 0L) {
            max = Math.min(max, SaveRecord.getGrain() / foodCost);
        }
        if (population > 0L) {
            max = Math.min(max, (SaveRecord.getPopulationCap() - SaveRecord.getPopulation()) / population);
        }
        if (max == Long.MAX_VALUE || max < 0L) {
            max = 0L;
        }
        return max > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) max;
    }
}
