package unnamed;

/**
 * 玩家封地表：每块封地的名字、所在城池、建筑位、建筑与征兵队列、闲兵与伤兵、增产状态。
 * Parallel arrays indexed by fief position (the order the server sent them; position 0 is the
 * base fief). Remaining times are kept as end times in server time (GameState.getServerTime) and
 * computed on each read, so they count down without new data.
 */
final class Fief {

    /** Building type of an academy: it runs the research (TechTable). */
    static final int ACADEMY = 3;
    /** Building types whose output is copper, population and grain. */
    static final int COPPER_HOUSE = 0;
    static final int POPULATION_HOUSE = 1;
    static final int GRAIN_HOUSE = 2;
    /**
     * Item kinds opened for the boosts, one per boost level: copper boosts use kind 7, grain
     * boosts kind 8 (the build queue boost is kind 9, opened by the menu itself).
     */
    private static final byte[] COPPER_BOOST_KINDS = {7, 7};
    private static final byte[] GRAIN_BOOST_KINDS = {8, 8};
    /** Names of the fief types (terrain of the plot). */
    private static final String[] TYPE_NAMES = {"平原", "山地", "森林", "水泽", "草原"};

    private static int count;
    private static long[] ids = new long[0];
    private static String[] names = new String[0];
    private static long[] cityIds = new long[0];
    private static byte[] types = new byte[0];
    private static byte[] levels = new byte[0];
    private static byte[] levelCaps = new byte[0];
    private static byte[] buildQueueMaxes = new byte[0];
    private static byte[] recruitQueueMaxes = new byte[0];
    private static int[] garrisons = new int[0];
    private static int[] garrisonMaxes = new int[0];
    private static long[] times = new long[0];
    private static int maxBuildings;

    // building slots, [fief][slot]
    private static byte[][] slotTypes = new byte[0][];
    private static int[][] slotLevels = new int[0][];
    private static byte[][] slotStates = new byte[0][];
    private static long[][] slotEnds = new long[0][];
    private static long[][] slotUids = new long[0][];
    private static byte[][] slotPositions = new byte[0][];

    // recruit queue of each barracks slot, [fief][slot][entry]
    private static long[][][] queueIds = new long[0][][];
    private static short[][][] queueTroops = new short[0][][];
    private static int[][][] queuePending = new int[0][][];
    private static int[][][] queueTotals = new int[0][][];
    private static byte[][][] queueStates = new byte[0][][];
    private static long[][][] queueEnds = new long[0][][];

    // idle and wounded soldiers, [fief][entry]
    private static byte[][] idleTypes = new byte[0][];
    private static int[][] idleCounts = new int[0][];
    private static byte[][] woundTypes = new byte[0][];
    private static int[][] woundCounts = new int[0][];

    // boosts: build queue boost, grain boosts and copper boosts
    private static long[] queueBoostEnds = new long[0];
    private static byte[] queueBoostAmounts = new byte[0];
    private static long[][] grainBoostEnds = new long[0][];
    private static byte[][] grainBoostPercents = new byte[0][];
    private static long[][] copperBoostEnds = new long[0][];
    private static byte[][] copperBoostPercents = new byte[0][];
    private static short[] grainBoostValues = new short[0];
    private static short[] copperBoostValues = new short[0];
    // the speed-up reply's build entries
    private static byte[][] speedTypes = new byte[0][];
    private static int[][] speedData = new int[0][];

    /**
     * All fiefs: byte maxBuildings, byte count, then count times (long id, fief body). The body is
     * written out at readBody. Replaces every fief held before.
     */
    static void readFiefs(String s) {
        maxBuildings = DataReader.readByte(s);
        buildingCount = maxBuildings;
        int n = DataReader.readByte(s);
        count = 0;
        resize(n);
        for (int i = 0; i < n; i++) {
            ids[i] = DataReader.readLong(s);
            count = i + 1;
            readBody(i, s);
        }
    }

    static void loadCities(String s) {
        readFiefs(s);
    }

    /**
     * One fief: long id, then the fief body. A fief not held yet is added.
     */
    static void read(String s) {
        updateFief(DataReader.readLong(s), s);
    }

    static void readCityUpdate(String s) {
        read(s);
    }

    static void readBuildUpdate(String s) {
        read(s);
    }

    /**
     * The fief body of the given fief (its id already read); an unknown id adds the fief.
     */
    static void updateFief(long id, String s) {
        int idx = indexOf(id);
        if (idx < 0) {
            resize(count + 1);
            idx = count;
            ids[idx] = id;
            count++;
        }
        readBody(idx, s);
    }

    static void updateCityById(long id, String s) {
        updateFief(id, s);
    }

    static void readFiefInfo(long id, String s) {
        updateFief(id, s);
    }

    static void updateCity(int idx, String s) {
        readBody(idx, s);
    }

    /**
     * Fief body: String name, long cityId, byte type, byte level, byte levelCap (highest building
     * level allowed here), byte buildQueueMax, byte recruitQueueMax, int garrison, int
     * garrisonMax; byte slotCount, then per slot byte position, byte type (-1 empty plot), byte
     * level, byte state (0 empty, 1 built, 2 upgrading, 3 demolishing), int remaining ms, long
     * building id; byte idleCount, then per entry byte troop type, int count; byte woundCount,
     * then the same; int build queue boost seconds left, byte queues added by it; byte
     * grainBoosts, then per boost byte percent, int seconds left; byte copperBoosts, the same;
     * short recruitCount, then per entry the recruit entry body (see readRecruitEntry).
     */
    private static void readBody(int idx, String s) {
        long now = GameState.getServerTime();
        names[idx] = DataReader.readString(s);
        cityIds[idx] = DataReader.readLong(s);
        types[idx] = DataReader.readByte(s);
        levels[idx] = DataReader.readByte(s);
        levelCaps[idx] = DataReader.readByte(s);
        buildQueueMaxes[idx] = DataReader.readByte(s);
        recruitQueueMaxes[idx] = DataReader.readByte(s);
        garrisons[idx] = DataReader.readInt(s);
        garrisonMaxes[idx] = DataReader.readInt(s);
        int n = DataReader.readByte(s);
        slotPositions[idx] = new byte[n];
        slotTypes[idx] = new byte[n];
        slotLevels[idx] = new int[n];
        slotStates[idx] = new byte[n];
        slotEnds[idx] = new long[n];
        slotUids[idx] = new long[n];
        queueIds[idx] = new long[n][0];
        queueTroops[idx] = new short[n][0];
        queuePending[idx] = new int[n][0];
        queueTotals[idx] = new int[n][0];
        queueStates[idx] = new byte[n][0];
        queueEnds[idx] = new long[n][0];
        for (int i = 0; i < n; i++) {
            slotPositions[idx][i] = DataReader.readByte(s);
            slotTypes[idx][i] = DataReader.readByte(s);
            slotLevels[idx][i] = DataReader.readByte(s);
            slotStates[idx][i] = DataReader.readByte(s);
            slotEnds[idx][i] = now + DataReader.readInt(s);
            slotUids[idx][i] = DataReader.readLong(s);
        }
        n = DataReader.readByte(s);
        idleTypes[idx] = new byte[n];
        idleCounts[idx] = new int[n];
        for (int i = 0; i < n; i++) {
            idleTypes[idx][i] = DataReader.readByte(s);
            idleCounts[idx][i] = DataReader.readInt(s);
        }
        n = DataReader.readByte(s);
        woundTypes[idx] = new byte[n];
        woundCounts[idx] = new int[n];
        for (int i = 0; i < n; i++) {
            woundTypes[idx][i] = DataReader.readByte(s);
            woundCounts[idx][i] = DataReader.readInt(s);
        }
        queueBoostEnds[idx] = now + 1000L * DataReader.readInt(s);
        queueBoostAmounts[idx] = DataReader.readByte(s);
        n = DataReader.readByte(s);
        grainBoostPercents[idx] = new byte[n];
        grainBoostEnds[idx] = new long[n];
        for (int i = 0; i < n; i++) {
            grainBoostPercents[idx][i] = DataReader.readByte(s);
            grainBoostEnds[idx][i] = now + 1000L * DataReader.readInt(s);
        }
        n = DataReader.readByte(s);
        copperBoostPercents[idx] = new byte[n];
        copperBoostEnds[idx] = new long[n];
        for (int i = 0; i < n; i++) {
            copperBoostPercents[idx][i] = DataReader.readByte(s);
            copperBoostEnds[idx][i] = now + 1000L * DataReader.readInt(s);
        }
        n = DataReader.readShort(s);
        for (int i = 0; i < n; i++) {
            readEntry(idx, s);
        }
    }

    /**
     * One recruit queue entry: long fiefId, then the entry body: long building id, long entry
     * id, short troop type, int count still to recruit, int total count, byte state (0
     * recruiting, 1 waiting, 3 stopped at the population limit, -1 removed), int remaining ms. An
     * unknown fief or building reads the entry and drops it.
     */
    static void readRecruitEntry(String s) {
        readEntry(indexOf(DataReader.readLong(s)), s);
    }

    private static void readEntry(int idx, String s) {
        long uid = DataReader.readLong(s);
        long entryId = DataReader.readLong(s);
        short troop = DataReader.readShort(s);
        int pending = DataReader.readInt(s);
        int total = DataReader.readInt(s);
        byte state = DataReader.readByte(s);
        long end = GameState.getServerTime() + DataReader.readInt(s);
        int slot = idx < 0 ? -1 : slotOfUid(idx, uid);
        if (slot < 0) {
            return;
        }
        long[] entryIds = queueIds[idx][slot];
        int pos = MathUtil.indexOfLong(entryId, entryIds);
        if (state < 0) {
            if (pos >= 0) {
                removeEntry(idx, slot, pos);
            }
            return;
        }
        if (pos < 0) {
            pos = entryIds.length;
            int n = pos + 1;
            queueIds[idx][slot] = copyLongs(entryIds, n);
            queueTroops[idx][slot] = copyShorts(queueTroops[idx][slot], n);
            queuePending[idx][slot] = copyInts(queuePending[idx][slot], n);
            queueTotals[idx][slot] = copyInts(queueTotals[idx][slot], n);
            queueStates[idx][slot] = copyBytes(queueStates[idx][slot], n);
            queueEnds[idx][slot] = copyLongs(queueEnds[idx][slot], n);
        }
        queueIds[idx][slot][pos] = entryId;
        queueTroops[idx][slot][pos] = troop;
        queuePending[idx][slot][pos] = pending;
        queueTotals[idx][slot][pos] = total;
        queueStates[idx][slot][pos] = state;
        queueEnds[idx][slot][pos] = end;
    }

    private static void removeEntry(int idx, int slot, int pos) {
        int n = queueIds[idx][slot].length - 1;
        long[] eIds = new long[n];
        short[] eTroops = new short[n];
        int[] ePending = new int[n];
        int[] eTotals = new int[n];
        byte[] eStates = new byte[n];
        long[] eEnds = new long[n];
        for (int i = 0, j = 0; i <= n; i++) {
            if (i == pos) {
                continue;
            }
            eIds[j] = queueIds[idx][slot][i];
            eTroops[j] = queueTroops[idx][slot][i];
            ePending[j] = queuePending[idx][slot][i];
            eTotals[j] = queueTotals[idx][slot][i];
            eStates[j] = queueStates[idx][slot][i];
            eEnds[j] = queueEnds[idx][slot][i];
            j++;
        }
        queueIds[idx][slot] = eIds;
        queueTroops[idx][slot] = eTroops;
        queuePending[idx][slot] = ePending;
        queueTotals[idx][slot] = eTotals;
        queueStates[idx][slot] = eStates;
        queueEnds[idx][slot] = eEnds;
    }

    /** Grows every per-fief array to hold n fiefs, keeping the first count entries. */
    private static void resize(int n) {
        ids = copyLongs(ids, n);
        names = copyStrings(names, n);
        cityIds = copyLongs(cityIds, n);
        types = copyBytes(types, n);
        levels = copyBytes(levels, n);
        levelCaps = copyBytes(levelCaps, n);
        buildQueueMaxes = copyBytes(buildQueueMaxes, n);
        recruitQueueMaxes = copyBytes(recruitQueueMaxes, n);
        garrisons = copyInts(garrisons, n);
        garrisonMaxes = copyInts(garrisonMaxes, n);
        times = copyLongs(times, n);
        queueBoostEnds = copyLongs(queueBoostEnds, n);
        queueBoostAmounts = copyBytes(queueBoostAmounts, n);
        grainBoostValues = copyShorts(grainBoostValues, n);
        copperBoostValues = copyShorts(copperBoostValues, n);
        byte[][][] b = {slotTypes, slotStates, slotPositions, idleTypes, woundTypes, grainBoostPercents, copperBoostPercents, speedTypes};
        for (int k = 0; k < b.length; k++) {
            byte[][] grown = new byte[n][];
            System.arraycopy(b[k], 0, grown, 0, Math.min(count, n));
            b[k] = grown;
        }
        slotTypes = b[0];
        slotStates = b[1];
        slotPositions = b[2];
        idleTypes = b[3];
        woundTypes = b[4];
        grainBoostPercents = b[5];
        copperBoostPercents = b[6];
        speedTypes = b[7];
        int[][][] in = {slotLevels, idleCounts, woundCounts, speedData};
        for (int k = 0; k < in.length; k++) {
            int[][] grown = new int[n][];
            System.arraycopy(in[k], 0, grown, 0, Math.min(count, n));
            in[k] = grown;
        }
        slotLevels = in[0];
        idleCounts = in[1];
        woundCounts = in[2];
        speedData = in[3];
        long[][][] l = {slotEnds, slotUids, grainBoostEnds, copperBoostEnds};
        for (int k = 0; k < l.length; k++) {
            long[][] grown = new long[n][];
            System.arraycopy(l[k], 0, grown, 0, Math.min(count, n));
            l[k] = grown;
        }
        slotEnds = l[0];
        slotUids = l[1];
        grainBoostEnds = l[2];
        copperBoostEnds = l[3];
        long[][][] qi = new long[n][][];
        short[][][] qt = new short[n][][];
        int[][][] qp = new int[n][][];
        int[][][] qo = new int[n][][];
        byte[][][] qs = new byte[n][][];
        long[][][] qe = new long[n][][];
        int keep = Math.min(count, n);
        System.arraycopy(queueIds, 0, qi, 0, keep);
        System.arraycopy(queueTroops, 0, qt, 0, keep);
        System.arraycopy(queuePending, 0, qp, 0, keep);
        System.arraycopy(queueTotals, 0, qo, 0, keep);
        System.arraycopy(queueStates, 0, qs, 0, keep);
        System.arraycopy(queueEnds, 0, qe, 0, keep);
        queueIds = qi;
        queueTroops = qt;
        queuePending = qp;
        queueTotals = qo;
        queueStates = qs;
        queueEnds = qe;
    }

    private static long[] copyLongs(long[] a, int n) {
        long[] r = new long[n];
        System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
        return r;
    }

    private static int[] copyInts(int[] a, int n) {
        int[] r = new int[n];
        System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
        return r;
    }

    private static short[] copyShorts(short[] a, int n) {
        short[] r = new short[n];
        System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
        return r;
    }

    private static byte[] copyBytes(byte[] a, int n) {
        byte[] r = new byte[n];
        System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
        return r;
    }

    private static String[] copyStrings(String[] a, int n) {
        String[] r = new String[n];
        System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
        return r;
    }

    /** Remaining part of an end time in ms, never below 0. */
    private static long remaining(long end) {
        long left = end - GameState.getServerTime();
        return left < 0L ? 0L : left;
    }

    /**
     * Per frame: a finished upgrade raises the slot's level, a finished demolition empties the
     * plot, a finished recruit entry leaves its queue; research is advanced by TechTable.
     */
    static void update() {
        long now = GameState.getServerTime();
        for (int idx = 0; idx < count; idx++) {
            for (int slot = 0; slot < slotStates[idx].length; slot++) {
                if (slotEnds[idx][slot] > now) {
                    continue;
                }
                if (slotStates[idx][slot] == 2) {
                    slotStates[idx][slot] = 1;
                    slotLevels[idx][slot]++;
                } else if (slotStates[idx][slot] == 3) {
                    slotStates[idx][slot] = 0;
                    slotTypes[idx][slot] = -1;
                    slotLevels[idx][slot] = 0;
                }
                for (int e = queueIds[idx][slot].length - 1; e >= 0; e--) {
                    if (queueStates[idx][slot][e] == 0 && queueEnds[idx][slot][e] <= now) {
                        removeEntry(idx, slot, e);
                    }
                }
            }
        }
        TechTable.update();
    }

    // ---- lookups ----

    static int indexOf(long id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    static int toCoord(long id) {
        return indexOf(id);
    }

    static int getCityIndexOfFief(long id) {
        return indexOf(id);
    }

    static int getRecordIndex(long id) {
        return indexOf(id);
    }

    static int getCityIndex(long id) {
        return indexOf(id);
    }

    /** The ids of all fiefs, base fief first. */
    static long[] getFiefs() {
        return copyLongs(ids, count);
    }

    static long[] getCities() {
        return getFiefs();
    }

    static long[] getOwnCityIds() {
        return getFiefs();
    }

    static long[] getCityIdList() {
        return getFiefs();
    }

    static long[] getFightingCityIds() {
        return getFiefs();
    }

    static long[] getOwnedCityIds() {
        return getFiefs();
    }

    static long[] getOwnedIds() {
        return getFiefs();
    }

    static long[] getCityIds() {
        return getFiefs();
    }

    static long[] getFiefList() {
        return getFiefs();
    }

    static long[] getIds() {
        return getFiefs();
    }

    static int getCityCount() {
        return count;
    }

    /** The id of the fief at a position. */
    static long getFiefId(int idx) {
        return ids[idx];
    }

    static long getId(int idx) {
        return getFiefId(idx);
    }

    static int getFiefIndex(long id) {
        return indexOf(id);
    }

    /** The position of a fief id (the build menu's cityIndex). */
    static int getCityId(long id) {
        return indexOf(id);
    }

    /** The ids of the fiefs that lie in the given city. */
    static long[] getFiefs(long cityId) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (cityIds[i] == cityId) {
                n++;
            }
        }
        long[] r = new long[n];
        n = 0;
        for (int i = 0; i < count; i++) {
            if (cityIds[i] == cityId) {
                r[n++] = ids[i];
            }
        }
        return r;
    }

    static long[] getFiefsOf(long cityId) {
        return getFiefs(cityId);
    }

    static long[] getCityIdsFor(long cityId) {
        return getFiefs(cityId);
    }

    static long[] getSubCities(long cityId) {
        return getFiefs(cityId);
    }

    static long[] getCityIdsOf(long cityId) {
        return getFiefs(cityId);
    }

    static boolean hasFief(long cityId) {
        return getFiefs(cityId).length > 0;
    }

    static String name(int idx) {
        return names[idx];
    }

    /** The name of a city (for a fief's cityId). */
    static String name(long cityId) {
        return CityData.getCityName(cityId);
    }

    static String getName(int idx) {
        return name(idx);
    }

    static String getCityName(int idx) {
        return name(idx);
    }

    static void setCityName(int idx, String name) {
        names[idx] = name;
    }

    /** The id of the city the fief lies in. */
    static long cityId(int idx) {
        return cityIds[idx];
    }

    static long cityIdAt(int idx) {
        return cityId(idx);
    }

    static long getCityId(int idx) {
        return cityId(idx);
    }

    static void setCityTime(int idx, long time) {
        if (idx >= 0) {
            times[idx] = time;
        }
    }

    /** The fief's type (terrain), see getFiefName. */
    static byte getType(int idx) {
        return types[idx];
    }

    static int getFiefType(long id) {
        int idx = indexOf(id);
        return idx < 0 ? -1 : types[idx];
    }

    static String getFiefName(int type) {
        return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : "";
    }

    static int level(int idx) {
        return levels[idx];
    }

    static int levelOf(int idx) {
        return level(idx);
    }

    static String nameOf(int idx) {
        return name(idx);
    }

    static long cityOf(int idx) {
        return cityId(idx);
    }

    // ---- building slots ----

    /** Building type of every slot, [fief][slot]; -1 is an empty plot. */
    static byte[][] buildingSlots() {
        return slotTypes;
    }

    static byte[][] getSlotLists() {
        return buildingSlots();
    }

    static byte[][] getCityBuildings() {
        return buildingSlots();
    }

    /** Building level of every slot, [fief][slot]. */
    static int[][] getLevels() {
        return slotLevels;
    }

    static int[][] getLevelTable() {
        return getLevels();
    }

    static byte slotType(int idx, int slot) {
        return slotTypes[idx][slot];
    }

    static byte getType(int idx, int slot) {
        return slotType(idx, slot);
    }

    static byte getBuildingType(int idx, int slot) {
        return slotType(idx, slot);
    }

    static byte getBuildType(int idx, int slot) {
        return slotType(idx, slot);
    }

    static byte slotLevel(int idx, int slot) {
        return (byte) slotLevels[idx][slot];
    }

    static byte getLevel(int idx, int slot) {
        return slotLevel(idx, slot);
    }

    static byte getBuildingLevel(int idx, int slot) {
        return slotLevel(idx, slot);
    }

    static byte getBuildLevel(int idx, int slot) {
        return slotLevel(idx, slot);
    }

    /** 0 empty plot, 1 built, 2 upgrading, 3 demolishing. */
    static int slotState(int idx, int slot) {
        return slotStates[idx][slot];
    }

    static int getState(int idx, int slot) {
        return slotState(idx, slot);
    }

    static int getBuildingState(int idx, int slot) {
        return slotState(idx, slot);
    }

    static int buildingState(int idx, int slot) {
        return slotState(idx, slot);
    }

    static int getResearchState(int idx, int slot) {
        return slotState(idx, slot);
    }

    /** Time left on the slot's upgrade or demolition, in ms. */
    static int getRemainMillis(int idx, int slot) {
        return (int) remaining(slotEnds[idx][slot]);
    }

    static int getRemainingTime(int idx, int slot) {
        return getRemainMillis(idx, slot);
    }

    /** Time left on the research that runs in this fief, in ms (0 without one). */
    static long getRemainTimeOf(int idx, int slot) {
        return TechTable.remainingInFief(ids[idx]);
    }

    /** The building id on the slot; -1 for a slot the fief does not have. */
    static long getBuildingUid(int idx, int slot) {
        return slot < 0 || slot >= slotUids[idx].length ? -1L : slotUids[idx][slot];
    }

    /** The building id as an int (building ids stay within int). */
    static int getBuildingId(int idx, int slot) {
        return (int) getBuildingUid(idx, slot);
    }

    /** The plot position the server knows the slot by. */
    static int getSlotPosition(int idx, int slot) {
        return slotPositions[idx][slot];
    }

    static int getBuildingPosition(int idx, int slot) {
        return getSlotPosition(idx, slot);
    }

    static int getBuildId(int idx, int slot) {
        return getSlotPosition(idx, slot);
    }

    static byte getBuildingSlot(int idx, int slot) {
        return slotPositions[idx][slot];
    }

    /** The slot on the plot with this position, -1 when the fief has no such plot. */
    static int getBuildingIndex(int idx, int position) {
        for (int slot = 0; slot < slotPositions[idx].length; slot++) {
            if (slotPositions[idx][slot] == position) {
                return slot;
            }
        }
        return -1;
    }

    /** 1 for a plot the fief does not have (still locked), 0 otherwise. */
    static int getBuildingLock(int idx, int slot) {
        return slot < 0 || slot >= slotTypes[idx].length ? 1 : 0;
    }

    /** Plots a fief may open. */
    static int getOpenSlotCount() {
        return maxBuildings;
    }

    /** Whether the academy with this building id is researching now. */
    static boolean isResearching(long uid) {
        for (int idx = 0; idx < count; idx++) {
            int slot = slotOfUid(idx, uid);
            if (slot >= 0) {
                return slotTypes[idx][slot] == ACADEMY && TechTable.remainingInFief(ids[idx]) > 0L;
            }
        }
        return false;
    }

    private static int slotOfUid(int idx, long uid) {
        return MathUtil.indexOfLong(uid, slotUids[idx]);
    }

    /** The building id of the fief's academy, -1 without one. */
    static long academyId(int idx) {
        for (int slot = 0; slot < slotTypes[idx].length; slot++) {
            if (slotTypes[idx][slot] == ACADEMY && slotStates[idx][slot] != 0) {
                return slotUids[idx][slot];
            }
        }
        return -1L;
    }

    static long getCurrentResearch(int idx) {
        return academyId(idx);
    }

    /** The slot that holds the building with this id, in whichever fief, or -1. */
    static int buildingSlot(long uid) {
        for (int idx = 0; idx < count; idx++) {
            int slot = slotOfUid(idx, uid);
            if (slot >= 0) {
                return slot;
            }
        }
        return -1;
    }

    static int indexOfResearch(long uid) {
        return buildingSlot(uid);
    }

    /**
     * For the fief the build menu shows, the slots drawn as short rows (empty plots); other
     * entries are -1.
     */
    static int[] listBuildIds() {
        int idx = indexOf(BuildMenu.fiefId);
        if (idx < 0) {
            return new int[0];
        }
        int[] r = new int[slotTypes[idx].length];
        for (int slot = 0; slot < r.length; slot++) {
            r[slot] = slotTypes[idx][slot] < 0 ? slot : -1;
        }
        return r;
    }

    /** Number of slots with a building on them. */
    static int buildingCount(int idx) {
        int n = 0;
        for (int slot = 0; slot < slotStates[idx].length; slot++) {
            if (slotStates[idx][slot] != 0) {
                n++;
            }
        }
        return n;
    }

    static int getBuildingCount(int idx) {
        return buildingCount(idx);
    }

    static int maxBuildings() {
        return maxBuildings;
    }

    /** Plots per fief, the same number as maxBuildings (the fief scene walks them). */
    static int buildingCount;

    /** Highest level a building type may reach in the given fief. */
    static int levelLimit(long fiefId, int type) {
        int idx = indexOf(fiefId);
        int max = CityData.buildingMaxLevel(type);
        return idx >= 0 && levelCaps[idx] < max ? levelCaps[idx] : max;
    }

    static int getMaxLevel(long fiefId, int type) {
        return levelLimit(fiefId, type);
    }

    static int getUpgradeCost(long fiefId, int type) {
        return levelLimit(fiefId, type);
    }

    // ---- queues ----

    /** Build queue places in use: slots upgrading or being demolished. */
    static int buildQueueUsed(int idx) {
        int n = 0;
        for (int slot = 0; slot < slotStates[idx].length; slot++) {
            if (slotStates[idx][slot] == 2 || slotStates[idx][slot] == 3) {
                n++;
            }
        }
        return n;
    }

    static int getCount(int idx) {
        return buildQueueUsed(idx);
    }

    static int getQueueCount(int idx) {
        return buildQueueUsed(idx);
    }

    static int getBuildQueueUsed(int idx) {
        return buildQueueUsed(idx);
    }

    /** Build queue places, including those a running build queue boost adds. */
    static int buildQueueMax(int idx) {
        return buildQueueMaxes[idx] + (remaining(queueBoostEnds[idx]) > 0L ? queueBoostAmounts[idx] : 0);
    }

    static int getLimit(int idx) {
        return buildQueueMax(idx);
    }

    static int getQueueLimit(int idx) {
        return buildQueueMax(idx);
    }

    static int getBuildQueueSize(int idx) {
        return buildQueueMax(idx);
    }

    static int getMaxBuildQueue(int idx) {
        return buildQueueMax(idx);
    }

    /** Recruit queue places in use: entries in every barracks of the fief. */
    static int recruitQueueUsed(int idx) {
        int n = 0;
        for (int slot = 0; slot < queueIds[idx].length; slot++) {
            n += queueIds[idx][slot].length;
        }
        return n;
    }

    static int getRecruitQueueUsed(int idx) {
        return recruitQueueUsed(idx);
    }

    static int recruitQueueMax(int idx) {
        return recruitQueueMaxes[idx];
    }

    static int getRecruitQueueSize(int idx) {
        return recruitQueueMax(idx);
    }

    /**
     * States of the slot's recruit entries (0 recruiting, 1 waiting, 3 population full), or null
     * when the queue is empty.
     */
    static byte[] getQueueStates(int idx, int slot) {
        return queueStates[idx][slot].length == 0 ? null : queueStates[idx][slot];
    }

    static byte[] getSoldierStates(int idx, int slot) {
        return getQueueStates(idx, slot);
    }

    /** Ids of the slot's recruit entries, or null when the queue is empty. */
    static long[] getSlotOptions(int idx, int slot) {
        return queueIds[idx][slot].length == 0 ? null : queueIds[idx][slot];
    }

    static short[] getQueueTroops(int idx, int slot) {
        return queueTroops[idx][slot];
    }

    static short[] getSlotIds(int idx, int slot) {
        return getQueueTroops(idx, slot);
    }

    static long[] getRecruitTask(int idx, int slot) {
        return getSlotOptions(idx, slot);
    }

    static int[] getQueuePending(int idx, int slot) {
        return queuePending[idx][slot];
    }

    static int[] getQueueTotals(int idx, int slot) {
        return queueTotals[idx][slot];
    }

    /** Time left on each of the slot's recruit entries, in ms. */
    static int[] getQueueTimes(int idx, int slot) {
        long[] ends = queueEnds[idx][slot];
        int[] r = new int[ends.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = (int) remaining(ends[i]);
        }
        return r;
    }

    // ---- soldiers ----

    static byte[] idleSoldierList(int idx) {
        return idleTypes[idx];
    }

    static byte[] getArmyTypes(int idx) {
        return idleSoldierList(idx);
    }

    static byte[] getIdleTroopTypes(int idx) {
        return idleSoldierList(idx);
    }

    /** Idle soldier count of every fief, [fief][entry], parallel to idleSoldierList. */
    static int[][] getTroops() {
        return idleCounts;
    }

    static int idleSoldiers(int idx) {
        int n = 0;
        for (int i = 0; i < idleCounts[idx].length; i++) {
            n += idleCounts[idx][i];
        }
        return n;
    }

    static int reserveSoldiers(int idx) {
        return idleSoldiers(idx);
    }

    static int getArmyCount(int idx, int troopType) {
        return getTroopCount(idx, troopType);
    }

    static int getIdleTroopCount(int idx, int troopType) {
        return getTroopCount(idx, troopType);
    }

    static int getTroopCount(int idx, int troopType) {
        for (int i = 0; i < idleTypes[idx].length; i++) {
            if (idleTypes[idx][i] == troopType) {
                return idleCounts[idx][i];
            }
        }
        return 0;
    }

    /**
     * The soldier count of one troop type after an item use: count of troopType, as idle soldiers
     * (kind 0) or wounded ones (any other kind). A type not held yet is added.
     */
    static void update(long fiefId, int amount, int troopType, int kind) {
        int idx = indexOf(fiefId);
        if (idx < 0) {
            return;
        }
        byte[] t = kind == 0 ? idleTypes[idx] : woundTypes[idx];
        int[] c = kind == 0 ? idleCounts[idx] : woundCounts[idx];
        int i = 0;
        while (i < t.length && t[i] != troopType) {
            i++;
        }
        if (i == t.length) {
            t = copyBytes(t, i + 1);
            c = copyInts(c, i + 1);
            t[i] = (byte) troopType;
        }
        c[i] = amount;
        if (kind == 0) {
            idleTypes[idx] = t;
            idleCounts[idx] = c;
        } else {
            woundTypes[idx] = t;
            woundCounts[idx] = c;
        }
    }

    static void setSoldierTypes(int idx, byte[] troopTypes) {
        if (idx >= 0) {
            idleTypes[idx] = troopTypes;
        }
    }

    static void setSoldierCounts(int idx, int[] counts) {
        if (idx >= 0) {
            idleCounts[idx] = counts;
        }
    }

    static void setWoundedTypes(int idx, byte[] troopTypes) {
        if (idx >= 0) {
            woundTypes[idx] = troopTypes;
        }
    }

    static void setWoundedCounts(int idx, int[] counts) {
        if (idx >= 0) {
            woundCounts[idx] = counts;
        }
    }

    static byte[] getWoundedTypes(int idx) {
        return woundTypes[idx];
    }

    static byte[] getWoundedTroopTypes(int idx) {
        return getWoundedTypes(idx);
    }

    static byte[] getWoundList(int idx) {
        return getWoundedTypes(idx);
    }

    static int getWoundedTroopCount(int idx, int troopType) {
        return getHealCost(idx, troopType);
    }

    /** Wounded soldier count of every fief, [fief][entry], parallel to getWoundedTypes. */
    static int[][] woundedTable() {
        return woundCounts;
    }

    static int[] getWounded(int idx) {
        return woundCounts[idx];
    }

    static int[] getWoundCounts(int idx) {
        return getWounded(idx);
    }

    static int getWoundedCount(int idx, int entry) {
        return woundCounts[idx][entry];
    }

    /** The wounded count of a troop type: what healing them all would cover. */
    static int getHealCost(int idx, int troopType) {
        for (int i = 0; i < woundTypes[idx].length; i++) {
            if (woundTypes[idx][i] == troopType) {
                return woundCounts[idx][i];
            }
        }
        return 0;
    }

    static int garrison(int idx) {
        return garrisons[idx];
    }

    static int maxGarrison(int idx) {
        return garrisonMaxes[idx];
    }

    // ---- output and boosts ----

    /** Copper per hour: the copper houses' output raised by the running copper boosts. */
    static int moneyPerHour(int idx) {
        return boosted(idx, COPPER_HOUSE, copperBoostEnds[idx], copperBoostPercents[idx]);
    }

    static int getMoney(int idx) {
        return moneyPerHour(idx);
    }

    static int getGoldOutput(int idx) {
        return moneyPerHour(idx);
    }

    static int getCityCopper(int idx) {
        return moneyPerHour(idx);
    }

    /** Grain per hour: the farms' output raised by the running grain boosts. */
    static int grainPerHour(int idx) {
        return boosted(idx, GRAIN_HOUSE, grainBoostEnds[idx], grainBoostPercents[idx]);
    }

    static int getFoodOutput(int idx) {
        return grainPerHour(idx);
    }

    static int getCityGrain(int idx) {
        return grainPerHour(idx);
    }

    private static int boosted(int idx, int type, long[] ends, byte[] percents) {
        int base = 0;
        for (int slot = 0; slot < slotTypes[idx].length; slot++) {
            if (slotTypes[idx][slot] == type && slotStates[idx][slot] != 0) {
                base += type == COPPER_HOUSE ? CityData.getCopperOutput(type, slotLevels[idx][slot]) : CityData.getGrainOutput(type, slotLevels[idx][slot]);
            }
        }
        int percent = 100;
        for (int i = 0; i < ends.length; i++) {
            if (remaining(ends[i]) > 0L) {
                percent += percents[i];
            }
        }
        return base * percent / 100;
    }

    /** Number of grain boost levels. */
    static int boostTypeCount() {
        return GRAIN_BOOST_KINDS.length;
    }

    static int getListCount() {
        return boostTypeCount();
    }

    static int getFoodBoostCount() {
        return boostTypeCount();
    }

    /** Number of copper boost levels. */
    static int extraBoostCount() {
        return COPPER_BOOST_KINDS.length;
    }

    static int getExtraCount() {
        return extraBoostCount();
    }

    static int getGoldBoostCount() {
        return extraBoostCount();
    }

    /** Item kind that applies grain boost level k. */
    static int getFoodBoostItem(int k) {
        return GRAIN_BOOST_KINDS[k];
    }

    static int getItemId(int k) {
        return getFoodBoostItem(k);
    }

    /** Item kind that applies copper boost level k. */
    static int getGoldBoostItem(int k) {
        return COPPER_BOOST_KINDS[k];
    }

    static int getExtraId(int k) {
        return getGoldBoostItem(k);
    }

    private static long seconds(long[] ends, int k) {
        return k < ends.length ? remaining(ends[k]) / 1000L : 0L;
    }

    private static int percent(byte[] percents, int k) {
        return k < percents.length ? percents[k] : 0;
    }

    /** Seconds left on the build queue boost (k is always 0: there is one). */
    static long queueBoostTime(int idx, int k) {
        return remaining(queueBoostEnds[idx]) / 1000L;
    }

    static long getTypeValue(int idx, int k) {
        return queueBoostTime(idx, k);
    }

    static long getStatusTime(int idx, int k) {
        return queueBoostTime(idx, k);
    }

    static long getExtraQueueTime(int idx, int k) {
        return queueBoostTime(idx, k);
    }

    static long getQueueBonus(int idx, int k) {
        return queueBoostTime(idx, k);
    }

    static long getBuildQueueTime(int idx, int k) {
        return queueBoostTime(idx, k);
    }

    static int queueBoostAmount(int idx, int k) {
        return queueBoostAmounts[idx];
    }

    static long grainBoostTime(int idx, int k) {
        return seconds(grainBoostEnds[idx], k);
    }

    static long getItemValue(int idx, int k) {
        return grainBoostTime(idx, k);
    }

    static long getFoodBoostTime(int idx, int k) {
        return grainBoostTime(idx, k);
    }

    static long getGrainBoostTime(int idx, int k) {
        return grainBoostTime(idx, k);
    }

    static int grainBoostPercent(int idx, int k) {
        return percent(grainBoostPercents[idx], k);
    }

    static int getFoodBoostPercent(int idx, int k) {
        return grainBoostPercent(idx, k);
    }

    static long moneyBoostTime(int idx, int k) {
        return seconds(copperBoostEnds[idx], k);
    }

    static long getItemAlt(int idx, int k) {
        return moneyBoostTime(idx, k);
    }

    static long getGoldBoostTime(int idx, int k) {
        return moneyBoostTime(idx, k);
    }

    static long getCopperBoostTime(int idx, int k) {
        return moneyBoostTime(idx, k);
    }

    static int moneyBoostPercent(int idx, int k) {
        return percent(copperBoostPercents[idx], k);
    }

    static int getGoldBoostPercent(int idx, int k) {
        return moneyBoostPercent(idx, k);
    }

    /** Keeps the boost value a copper boost reply carries for the fief. */
    static void setCopperBoost(int idx, int value) {
        copperBoostValues[idx] = (short) value;
    }

    static void setGrainBoost(int idx, int value) {
        grainBoostValues[idx] = (short) value;
    }

    /** Keeps the build entries (types and times) of a speed-up reply for the fief. */
    static void setQueueTypes(int idx, byte[] entryTypes) {
        speedTypes[idx] = entryTypes;
    }

    static void setQueueData(int idx, int[] data) {
        speedData[idx] = data;
    }

    // ---- the academies of all fiefs, as packed entries ----

    /**
     * One entry per academy in any fief: (fief index << 16) | slot. unpack(entry, 1) gives the
     * fief index, unpack(entry, 0) the fief id, getSlot(entry) the slot.
     */
    static long[] getOwnTechList() {
        int n = 0;
        for (int pass = 0; pass < 2; pass++) {
            long[] r = pass == 0 ? null : new long[n];
            n = 0;
            for (int idx = 0; idx < count; idx++) {
                for (int slot = 0; slot < slotTypes[idx].length; slot++) {
                    if (slotTypes[idx][slot] == ACADEMY && slotStates[idx][slot] != 0) {
                        if (r != null) {
                            r[n] = ((long) idx << 16) | slot;
                        }
                        n++;
                    }
                }
            }
            if (r != null) {
                return r;
            }
        }
        return new long[0];
    }

    static long unpack(long entry, int part) {
        int idx = (int) (entry >> 16);
        return part == 1 ? idx : ids[idx];
    }

    static long getRecordKey(long entry, int part) {
        return unpack(entry, part);
    }

    static int getSlot(long entry) {
        return (int) (entry & 0xFFFF);
    }

    static int getRecordLevel(long entry) {
        return getSlot(entry);
    }
}
