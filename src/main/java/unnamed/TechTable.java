package unnamed;

/**
 * 科技表：科技定义（名称、图标、每级花费、时间、前提建筑与效果）和玩家的研究状态（科技等级、研究队列）。
 * Per-level arrays are indexed by the level itself (index 0 stays empty); a level outside the
 * table gives 0.
 */
final class TechTable {

    private static byte[] ids = new byte[0];
    private static String[] names = new String[0];
    private static short[] icons = new short[0];
    private static short[] effectIds = new short[0];
    private static byte[] maxLevels = new byte[0];
    private static int[][] copperCosts = new int[0][];
    private static int[][] times = new int[0][];
    private static byte[][] reqBuildings = new byte[0][];
    private static byte[][] reqBuildingLevels = new byte[0][];
    private static int[][] effectValues = new int[0][];

    private static short[] effectKeys = new short[0];
    private static String[] effectTexts = new String[0];

    // the player's research: tech levels and the research queue
    private static byte researchMax;
    private static byte[] levelIds = new byte[0];
    private static byte[] levelValues = new byte[0];
    private static byte[] queueTechs = new byte[0];
    private static long[] queueFiefs = new long[0];
    private static byte[] queueStates = new byte[0];
    private static long[] queueEnds = new long[0];

    /**
     * scriptTech: short count, then per tech byte id, String name, short icon, short effect id,
     * byte maxLevel, then per level 1..maxLevel int copper cost, int seconds, byte required
     * building type (-1 none), byte required building level, int effect value.
     */
    static void loadTechs(String s) {
        int n = DataReader.readShort(s);
        ids = new byte[n];
        names = new String[n];
        icons = new short[n];
        effectIds = new short[n];
        maxLevels = new byte[n];
        copperCosts = new int[n][];
        times = new int[n][];
        reqBuildings = new byte[n][];
        reqBuildingLevels = new byte[n][];
        effectValues = new int[n][];
        for (int i = 0; i < n; i++) {
            ids[i] = DataReader.readByte(s);
            names[i] = DataReader.readString(s);
            icons[i] = DataReader.readShort(s);
            effectIds[i] = DataReader.readShort(s);
            int max = maxLevels[i] = DataReader.readByte(s);
            copperCosts[i] = new int[max + 1];
            times[i] = new int[max + 1];
            reqBuildings[i] = new byte[max + 1];
            reqBuildingLevels[i] = new byte[max + 1];
            effectValues[i] = new int[max + 1];
            for (int level = 1; level <= max; level++) {
                copperCosts[i][level] = DataReader.readInt(s);
                times[i][level] = DataReader.readInt(s);
                reqBuildings[i][level] = DataReader.readByte(s);
                reqBuildingLevels[i][level] = DataReader.readByte(s);
                effectValues[i][level] = DataReader.readInt(s);
            }
        }
    }

    /**
     * scriptTechEffect: short count, then per effect short id, String text in which each "#"
     * stands for the value.
     */
    static void loadTechEffects(String s) {
        int n = DataReader.readShort(s);
        effectKeys = new short[n];
        effectTexts = new String[n];
        for (int i = 0; i < n; i++) {
            effectKeys[i] = DataReader.readShort(s);
            effectTexts[i] = DataReader.readString(s);
        }
    }

    /**
     * The player's research: byte researchMax (researches that may run at once), byte count, then
     * per tech byte id, byte level; byte queueCount, then per entry byte tech id, long fief id
     * (the fief whose academy runs it), byte state (0 researching, 1 waiting), int remaining ms.
     */
    static void readTechQueue(String s) {
        long now = GameState.getServerTime();
        researchMax = DataReader.readByte(s);
        int n = DataReader.readByte(s);
        levelIds = new byte[n];
        levelValues = new byte[n];
        for (int i = 0; i < n; i++) {
            levelIds[i] = DataReader.readByte(s);
            levelValues[i] = DataReader.readByte(s);
        }
        n = DataReader.readByte(s);
        queueTechs = new byte[n];
        queueFiefs = new long[n];
        queueStates = new byte[n];
        queueEnds = new long[n];
        for (int i = 0; i < n; i++) {
            queueTechs[i] = DataReader.readByte(s);
            queueFiefs[i] = DataReader.readLong(s);
            queueStates[i] = DataReader.readByte(s);
            queueEnds[i] = now + DataReader.readInt(s);
        }
    }

    static void readQueueUpdate(String s) {
        readTechQueue(s);
    }

    /** The task queue a reply carries: the research state, as readTechQueue. */
    static void read(String s) {
        readTechQueue(s);
    }

    /** Per frame: a finished research raises the tech's level and leaves the queue. */
    static void update() {
        long now = GameState.getServerTime();
        for (int i = queueTechs.length - 1; i >= 0; i--) {
            if (queueStates[i] == 0 && queueEnds[i] <= now) {
                setLevel(queueTechs[i], getCurrentLevel(queueTechs[i]) + 1);
                removeQueued(i);
            }
        }
    }

    private static void setLevel(int tech, int level) {
        for (int i = 0; i < levelIds.length; i++) {
            if (levelIds[i] == tech) {
                levelValues[i] = (byte) level;
                return;
            }
        }
        int n = levelIds.length;
        byte[] newIds = new byte[n + 1];
        byte[] newLevels = new byte[n + 1];
        System.arraycopy(levelIds, 0, newIds, 0, n);
        System.arraycopy(levelValues, 0, newLevels, 0, n);
        newIds[n] = (byte) tech;
        newLevels[n] = (byte) level;
        levelIds = newIds;
        levelValues = newLevels;
    }

    private static void removeQueued(int pos) {
        int n = queueTechs.length - 1;
        byte[] t = new byte[n];
        long[] f = new long[n];
        byte[] st = new byte[n];
        long[] e = new long[n];
        for (int i = 0, j = 0; i <= n; i++) {
            if (i != pos) {
                t[j] = queueTechs[i];
                f[j] = queueFiefs[i];
                st[j] = queueStates[i];
                e[j] = queueEnds[i];
                j++;
            }
        }
        queueTechs = t;
        queueFiefs = f;
        queueStates = st;
        queueEnds = e;
    }

    private static int indexOf(int tech) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == tech) {
                return i;
            }
        }
        return -1;
    }

    private static int queued(int tech) {
        for (int i = 0; i < queueTechs.length; i++) {
            if (queueTechs[i] == tech) {
                return i;
            }
        }
        return -1;
    }

    private static int perLevel(int[][] table, int tech, int level) {
        int i = indexOf(tech);
        return i < 0 || level < 0 || level >= table[i].length ? 0 : table[i][level];
    }

    private static int perLevel(byte[][] table, int tech, int level, int missing) {
        int i = indexOf(tech);
        return i < 0 || level < 0 || level >= table[i].length ? missing : table[i][level];
    }

    // ---- definitions ----

    /** Every tech id, in script order. */
    static byte[] getStudyTypes() {
        return ids;
    }

    static String getTypeName(int tech) {
        int i = indexOf(tech);
        return i < 0 ? "" : names[i];
    }

    static String getTechName(int tech) {
        return getTypeName(tech);
    }

    static String getResearchName(int tech) {
        return getTypeName(tech);
    }

    static String researchName(int tech) {
        return getTypeName(tech);
    }

    static short getBuildImageIdOf(int tech) {
        int i = indexOf(tech);
        return i < 0 ? 0 : icons[i];
    }

    static int getMaxLevel(int tech) {
        int i = indexOf(tech);
        return i < 0 ? 0 : maxLevels[i];
    }

    /** Copper cost of researching the tech up to the given level. */
    static int getUpgradeCost(int tech, int level) {
        return perLevel(copperCosts, tech, level);
    }

    static int getTechCopperCost(int tech, int level) {
        return getUpgradeCost(tech, level);
    }

    /** Seconds the research up to the given level takes. */
    static int getTotalTime(int tech, int level) {
        return perLevel(times, tech, level);
    }

    static int getTechTime(int tech, int level) {
        return getTotalTime(tech, level);
    }

    static int getTechRequiredBuilding(int tech, int level) {
        return perLevel(reqBuildings, tech, level, -1);
    }

    static int getTechRequiredBuildingLevel(int tech, int level) {
        return perLevel(reqBuildingLevels, tech, level, 0);
    }

    /** The id of the effect text that describes the tech. */
    static int getTechEffect(int tech) {
        int i = indexOf(tech);
        return i < 0 ? -1 : effectIds[i];
    }

    static int getDescId(int tech) {
        return getTechEffect(tech);
    }

    static int getTechEffectValue(int tech, int level) {
        return perLevel(effectValues, tech, level);
    }

    static int getLevelValue(int tech, int level) {
        return getTechEffectValue(tech, level);
    }

    /** The effect text with each "#" replaced by the value; "" for an unknown effect. */
    static String describeEffect(int effectId, int value) {
        for (int i = 0; i < effectKeys.length; i++) {
            if (effectKeys[i] == effectId) {
                String text = effectTexts[i];
                int pos;
                while ((pos = text.indexOf("#")) >= 0) {
                    text = DeviceInfo.replaceAt(text, pos, value + "");
                }
                return text;
            }
        }
        return "";
    }

    static String getDescription(int effectId, int value) {
        return describeEffect(effectId, value);
    }

    // ---- the player's research ----

    static int getCurrentLevel(int tech) {
        for (int i = 0; i < levelIds.length; i++) {
            if (levelIds[i] == tech) {
                return levelValues[i];
            }
        }
        return 0;
    }

    static int getTechLevel(int tech) {
        return getCurrentLevel(tech);
    }

    /** State of the tech in the research queue: 0 researching, 1 waiting, -1 not queued. */
    static int getUpgradeSite(int tech) {
        int q = queued(tech);
        return q < 0 ? -1 : queueStates[q];
    }

    static int getStep(int tech) {
        return getUpgradeSite(tech);
    }

    static int getResearchStatus(int tech) {
        return getUpgradeSite(tech);
    }

    static int researchState(int tech) {
        return getUpgradeSite(tech);
    }

    /** The fief whose academy researches the tech, -1 when it is not queued. */
    static long getFiefId(int tech) {
        int q = queued(tech);
        return q < 0 ? -1L : queueFiefs[q];
    }

    static long getResearchBuilding(int tech) {
        return getFiefId(tech);
    }

    static long researchCity(int tech) {
        return getFiefId(tech);
    }

    /** The queued tech ids, in queue order. */
    static byte[] getQueueTypes() {
        return queueTechs;
    }

    static byte[] getResearchIds() {
        return getQueueTypes();
    }

    static byte[] researchQueue() {
        return getQueueTypes();
    }

    /** Researches running now. */
    static int researchUsed() {
        int n = 0;
        for (int i = 0; i < queueStates.length; i++) {
            if (queueStates[i] == 0) {
                n++;
            }
        }
        return n;
    }

    static int getResearchQueueUsed() {
        return researchUsed();
    }

    static int researchMax() {
        return researchMax;
    }

    static int getResearchQueueSize() {
        return researchMax();
    }

    /** Seconds left on the tech's research (0 when it is not running). */
    static int getRemainTime(int tech) {
        int q = queued(tech);
        if (q < 0) {
            return 0;
        }
        long left = queueEnds[q] - GameState.getServerTime();
        return left < 0L ? 0 : (int) (left / 1000L);
    }

    static int researchTimeLeft(int tech) {
        return getRemainTime(tech);
    }

    /** Ms left on the research running in the fief's academy, 0 without one. */
    static long remainingInFief(long fiefId) {
        for (int i = 0; i < queueTechs.length; i++) {
            if (queueFiefs[i] == fiefId && queueStates[i] == 0) {
                long left = queueEnds[i] - GameState.getServerTime();
                return left < 0L ? 0L : left;
            }
        }
        return 0L;
    }
}
