package unnamed;

/**
 * The player's military situation: his armies on the march (type 1), enemy marches against him
 * (warnings, type 2) and his garrisons (type 3). Each type is split into groups of indexes: an army
 * or a garrison is a group of its own, warnings against the same target share a group. The main
 * list holds one {type, group} entry per group, armies first, then warnings, then garrisons.
 */
public final class ArmyData {
    private static final String[] PURPOSE_NAMES = {
            "\u8c03\u52a8", "\u653b\u51fb", "\u9a7b\u9632", "\u589e\u63f4", "\u63a0\u593a", "\u8fd0\u8f93",
            "\u8fd4\u56de", "\u4fa6\u67e5", "\u95ef\u5173", "\u593a\u5b9d", "\u7ade\u9009"};
    private static final String[] STATUS_NAMES = {
            "\u884c\u519b\u4e2d", "\u5df2\u5230\u8fbe", "\u8fd4\u56de\u4e2d", "\u5f85\u547d", "\u5df2\u7ed3\u675f"};

    private static long[] armyIds = new long[0];
    private static byte[] armyStatus;
    private static byte[] armyPurposes;
    private static byte[] armySubTypes;
    private static long[] armyArrivals;
    private static long[] armyPositions = new long[0];
    private static String[] armyTargetNames;
    private static long[] armyTargetIds;
    private static long[][] armyGenerals;
    private static byte[][] armyStrategies;

    private static long[] warnIds = new long[0];
    private static byte[] warnPurposes;
    private static String[] warnAttackerNames;
    private static String[] warnTargetNames;
    private static byte[] warnTargetTypes;
    private static long[] warnTargetIds;
    private static long[] warnArrivals;

    private static long[] garrisonIds = new long[0];
    private static byte[] garrisonKinds;
    private static byte[] garrisonBattleStates;
    private static String[] garrisonPlaces;
    private static long[] garrisonStarts;
    private static long[][] garrisonGenerals;

    /**
     * groups[type] for types 1 to 3; null until the first read.
     */
    private static short[][][] groups = new short[4][][];
    private static short[][] entries;
    private static boolean updated;

    /**
     * The whole situation: the armies and warnings (readSync), then the garrisons (readSyncExtra).
     */
    public static void read(String source) {
        readSync(source);
        readSyncExtra(source);
    }

    public static void parse(String source) {
        read(source);
    }

    public static void onReply(String source) {
        read(source);
    }

    public static void readSyncFull(String source) {
        read(source);
    }

    /**
     * Armies: short count, then per army long id, byte status, byte purpose, byte sub type, int
     * milliseconds to arrival, long position (where the army stands), string target name, long
     * target id (the city or fief marched on), byte general count and per general long id and byte strategy (0 to 3). Then warnings: short
     * count, then per warning long id, byte purpose, string attacker name, string target name,
     * byte target type (0 to 2), long target id, int milliseconds to arrival.
     */
    public static void readSync(String source) {
        long now = GameState.getServerTime();
        int count = readCount(source);
        long[] ids = new long[count];
        armyStatus = new byte[count];
        armyPurposes = new byte[count];
        armySubTypes = new byte[count];
        armyArrivals = new long[count];
        armyPositions = new long[count];
        armyTargetNames = new String[count];
        armyTargetIds = new long[count];
        armyGenerals = new long[count][];
        armyStrategies = new byte[count][];
        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readLong(source);
            armyStatus[i] = DataReader.readByte(source);
            armyPurposes[i] = DataReader.readByte(source);
            armySubTypes[i] = DataReader.readByte(source);
            armyArrivals[i] = now + DataReader.readInt(source);
            armyPositions[i] = DataReader.readLong(source);
            armyTargetNames[i] = DataReader.readString(source);
            armyTargetIds[i] = DataReader.readLong(source);
            byte generals = DataReader.readByte(source);
            if (generals < 0) {
                generals = 0;
            }
            armyGenerals[i] = new long[generals];
            armyStrategies[i] = new byte[generals];
            for (int j = 0; j < generals; j++) {
                armyGenerals[i][j] = DataReader.readLong(source);
                armyStrategies[i][j] = DataReader.readByte(source);
            }
        }
        armyIds = ids;

        count = readCount(source);
        ids = new long[count];
        warnPurposes = new byte[count];
        warnAttackerNames = new String[count];
        warnTargetNames = new String[count];
        warnTargetTypes = new byte[count];
        warnTargetIds = new long[count];
        warnArrivals = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readLong(source);
            warnPurposes[i] = DataReader.readByte(source);
            warnAttackerNames[i] = DataReader.readString(source);
            warnTargetNames[i] = DataReader.readString(source);
            warnTargetTypes[i] = DataReader.readByte(source);
            warnTargetIds[i] = DataReader.readLong(source);
            warnArrivals[i] = now + DataReader.readInt(source);
        }
        warnIds = ids;
        buildGroups();
    }

    /**
     * Garrisons: short count, then per garrison long id, byte kind (0 in an own fief), byte battle
     * state (1 while fighting), string place name, int milliseconds since it began, byte general
     * count and the general ids (long).
     */
    public static void readSyncExtra(String source) {
        long now = GameState.getServerTime();
        int count = readCount(source);
        long[] ids = new long[count];
        garrisonKinds = new byte[count];
        garrisonBattleStates = new byte[count];
        garrisonPlaces = new String[count];
        garrisonStarts = new long[count];
        garrisonGenerals = new long[count][];
        for (int i = 0; i < count; i++) {
            ids[i] = DataReader.readLong(source);
            garrisonKinds[i] = DataReader.readByte(source);
            garrisonBattleStates[i] = DataReader.readByte(source);
            garrisonPlaces[i] = DataReader.readString(source);
            garrisonStarts[i] = now - DataReader.readInt(source);
            byte generals = DataReader.readByte(source);
            if (generals < 0) {
                generals = 0;
            }
            garrisonGenerals[i] = new long[generals];
            for (int j = 0; j < generals; j++) {
                garrisonGenerals[i][j] = DataReader.readLong(source);
            }
        }
        garrisonIds = ids;
        buildGroups();
    }

    private static int readCount(String source) {
        short count = DataReader.readShort(source);
        return count < 0 ? 0 : count;
    }

    /**
     * Rebuilds the groups and the main list, and raises the update flag.
     */
    private static void buildGroups() {
        groups[1] = new short[armyIds.length][];
        for (int i = 0; i < armyIds.length; i++) {
            groups[1][i] = new short[]{(short) i};
        }
        // Warnings against one target form one group, in order of first appearance.
        short[] groupOf = new short[warnIds.length];
        int groupCount = 0;
        for (int i = 0; i < warnIds.length; i++) {
            groupOf[i] = (short) groupCount;
            for (int j = 0; j < i; j++) {
                if (warnTargetIds[j] == warnTargetIds[i] && warnTargetTypes[j] == warnTargetTypes[i]) {
                    groupOf[i] = groupOf[j];
                    break;
                }
            }
            if (groupOf[i] == groupCount) {
                groupCount++;
            }
        }
        groups[2] = new short[groupCount][];
        for (int g = 0; g < groupCount; g++) {
            int members = 0;
            for (int i = 0; i < warnIds.length; i++) {
                if (groupOf[i] == g) {
                    members++;
                }
            }
            groups[2][g] = new short[members];
            members = 0;
            for (int i = 0; i < warnIds.length; i++) {
                if (groupOf[i] == g) {
                    groups[2][g][members++] = (short) i;
                }
            }
        }
        groups[3] = new short[garrisonIds.length][];
        for (int i = 0; i < garrisonIds.length; i++) {
            groups[3][i] = new short[]{(short) i};
        }
        entries = new short[groups[1].length + groups[2].length + groups[3].length][];
        int row = 0;
        for (int type = 1; type <= 3; type++) {
            for (int g = 0; g < groups[type].length; g++) {
                entries[row++] = new short[]{(short) type, (short) g};
            }
        }
        updated = true;
    }

    /**
     * True once after each read.
     */
    public static boolean isUpdated() {
        if (updated) {
            updated = false;
            return true;
        }
        return false;
    }

    /**
     * {type, group} per row of the main list; null before the first read.
     */
    public static short[][] getEntries() {
        return entries;
    }

    public static short[][] getGroups(int type) {
        return type >= 1 && type <= 3 ? groups[type] : null;
    }

    public static short[] getGroupMembers(int type, int group) {
        return groups[type][group];
    }

    /**
     * The one-line summary of a group: for warnings, how many enemy armies march on the target.
     */
    public static String getGroupText(int type, int group) {
        short[] members = groups[type][group];
        if (type == 2) {
            return "\u3010\u8b66\u62a5\u3011" + members.length + "\u652f\u654c\u519b\u6765\u88ad" + warnTargetNames[members[0]];
        }
        return type == 1 ? armyTargetNames[members[0]] : garrisonPlaces[members[0]];
    }

    public static String getPurposeName(int purpose) {
        return purpose >= 0 && purpose < PURPOSE_NAMES.length ? PURPOSE_NAMES[purpose] : "";
    }

    public static String getStatusName(int status) {
        return status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "";
    }

    // Armies.

    public static long[] getArmyIds() {
        return armyIds;
    }

    public static int findArmyIndex(long armyId) {
        return MathUtil.indexOfLong(armyId, armyIds);
    }

    public static int findArmy(long armyId) {
        return findArmyIndex(armyId);
    }

    /**
     * The army that the general marches with, or -1.
     */
    public static int findGeneral(long generalId) {
        for (int i = 0; i < armyIds.length; i++) {
            if (MathUtil.indexOfLong(generalId, armyGenerals[i]) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Where each army stands, by army index.
     */
    public static long[] getPositions() {
        return armyPositions;
    }

    public static long getPosition(int index) {
        return armyPositions[index];
    }

    public static int getStatus(int index) {
        return armyStatus[index];
    }

    public static int getPurpose(int index) {
        return armyPurposes[index];
    }

    public static int getArmySubType(int index) {
        return armySubTypes[index];
    }

    public static long getArmyArrival(int index) {
        return armyArrivals[index];
    }

    /**
     * Milliseconds until the army arrives, 0 once it has.
     */
    public static long getArmyRemaining(int index) {
        long remaining = armyArrivals[index] - GameState.getServerTime();
        return remaining < 0L ? 0L : remaining;
    }

    public static String getArmyTargetName(int index) {
        return armyTargetNames[index];
    }

    public static long[] getArmyGenerals(int index) {
        return armyGenerals[index];
    }

    /**
     * The strategy (0 to 3) of a general in the army at index, 0 when he is not in it.
     */
    public static int getStrategy(int index, long generalId) {
        if (index < 0) {
            return 0;
        }
        int i = MathUtil.indexOfLong(generalId, armyGenerals[index]);
        return i >= 0 ? armyStrategies[index][i] : 0;
    }

    // Warnings.

    public static int findWarnIndex(long warnId) {
        return MathUtil.indexOfLong(warnId, warnIds);
    }

    /**
     * The warning's id, -1 for an index no longer in the list.
     */
    public static long getWarnId(int index) {
        return index >= 0 && index < warnIds.length ? warnIds[index] : -1L;
    }

    public static String getWarnPurposeName(int index) {
        return getPurposeName(warnPurposes[index]);
    }

    public static String getWarnAttackerName(int index) {
        return warnAttackerNames[index];
    }

    public static String getWarnTargetName(int index) {
        return warnTargetNames[index];
    }

    public static int getWarnTargetType(int index) {
        return warnTargetTypes[index];
    }

    public static long getWarnTargetId(int index) {
        return warnTargetIds[index];
    }

    /**
     * Milliseconds until the enemy arrives, 0 once it has.
     */
    public static long getWarnRemaining(int index) {
        long remaining = warnArrivals[index] - GameState.getServerTime();
        return remaining < 0L ? 0L : remaining;
    }

    // Garrisons.

    public static int findGarrisonIndex(long garrisonId) {
        return MathUtil.indexOfLong(garrisonId, garrisonIds);
    }

    /**
     * The garrison's id, -1 for an index no longer in the list.
     */
    public static long getGarrisonId(int index) {
        return index >= 0 && index < garrisonIds.length ? garrisonIds[index] : -1L;
    }

    public static int getGarrisonKind(int index) {
        return garrisonKinds[index];
    }

    public static int getGarrisonBattleState(int index) {
        return garrisonBattleStates[index];
    }

    public static String getGarrisonPlace(int index) {
        return garrisonPlaces[index];
    }

    /**
     * The server time the garrison began.
     */
    public static long getGarrisonStart(int index) {
        return garrisonStarts[index];
    }

    public static long[] getGarrisonGenerals(int index) {
        return garrisonGenerals[index];
    }

    /**
     * The purpose of the marching group's entry (kind 1: the player's armies, 2: the warnings)
     * whose target is targetId, or -1 when none targets it.
     */
    public static int getTaskState(int kind, long targetId) {
        if (kind == 1) {
            for (int i = 0; i < armyIds.length; i++) {
                if (armyTargetIds[i] == targetId && armyStatus[i] != 4) {
                    return armyPurposes[i];
                }
            }
        } else if (kind == 2) {
            for (int i = 0; i < warnIds.length; i++) {
                if (warnTargetIds[i] == targetId) {
                    return warnPurposes[i];
                }
            }
        }
        return -1;
    }

    /**
     * Milliseconds left on the march of army index, 0 once arrived or when there is no such army.
     */
    public static long getRemainingTime(int index) {
        return index < 0 || index >= armyIds.length ? 0L : getArmyRemaining(index);
    }

    /**
     * Per frame: an army whose march time has run out counts as arrived (status 1), and the lists
     * are marked updated so the screens redraw them.
     */
    public static void update() {
        for (int i = 0; i < armyIds.length; i++) {
            if (armyStatus[i] == 0 && getArmyRemaining(i) == 0L) {
                armyStatus[i] = 1;
                updated = true;
            }
        }
    }
}
