/*
 * Keeps two tables of up to 21 slots each, row 0 and row 1, as parallel static arrays filled from
 * packets read through DataReader; one slot index addresses the same entry in every array.
 * loadItems rebuilds a whole row from a count followed by per-slot records that readItem parses.
 * loadItemAt, loadSubIds, loadSubValues, removeFromPacket and readRecalled patch single slots,
 * which they find by id through indexOf. Row 0 carries extra slot-indexed side arrays (deadlines,
 * ticks, owner data, sub lists), row 1 carries a server block, and an id of -1 marks an empty
 * slot. updateStates moves row 0's timed states forward against GameState server time, and the
 * accessors read the arrays directly, so a row must be loaded before it is read.
 */
package unnamed;

/** 物品表管理类（管理游戏内各种物品/背包数据） */
public final class ItemTable {
    /** 物品ID数组（按类型×槽位） */
    private static long[][] ids;
    /** 物品名称数组 */
    private static String[][] texts;
    /** 物品类型数组 */
    private static byte[][] kinds;
    /** 物品名称索引数组 */
    private static byte[][] nameIndexes;
    /** 物品图标ID数组 */
    private static short[][] icons;
    /** 物品品质/框架数组 */
    private static short[][] frames;
    /** 物品标志位数组 */
    private static byte[][] flags;
    /** 物品数值数组 */
    private static int[][] values;
    /** 物品花费数组 */
    private static int[][] costs;
    /** 物品等级数组 */
    private static short[][] levels;
    /** 物品最大等级数组 */
    private static short[][] maxLevels;
    /** 物品排名数组 */
    private static short[][] ranks;
    /** 物品攻击力数组 */
    private static short[][] attacks;
    /** 物品防御力数组 */
    private static short[][] defenses;
    /** 物品数量数组 */
    private static short[][] counts;
    /** 物品容量数组 */
    private static short[][] capacities;
    /** 物品速度数组 */
    private static short[][] speeds;
    /**
     * Like the arrays above, each two-dimensional array is indexed [table][slot], with table 0 or
     * 1 and slot 0 to 20; before the first loadItems every array here is null.
     */
    private static short[][] ranges;
    private static int[][] durations;
    private static byte[][] tiers;
    private static byte[][] groups;
    private static int[][] powers;
    private static short[][] hps;
    private static short[][] mps;
    private static byte[][] types;
    private static short[][] exps;
    private static short[][] prices;
    /**
     * The key collectIdsByKey matches for table 0, also returned by getLastSeen; loadItems and
     * removeFromPacket set it to -1 for empty slots.
     */
    private static long[][] lastSeen;
    /**
     * Read per slot by readItem; isUnlocked passes it to MathUtil.computeThreshold to get the
     * count a slot needs.
     */
    private static long[][] cooldowns;
    /**
     * Filled by loadOrder with exactly as many shorts as its count byte says; getOrderHead reads
     * element 0 only.
     */
    private static short[] order;
    /**
     * Table-0 absolute server times, built in readItem as the current time plus a received offset
     * and counted down by getRemainingSeconds.
     */
    private static long[] deadlines;
    private static short[] ticks;
    private static int[][] baseValues;
    private static int[][] extraValues;
    private static short[][] rewardIds;
    private static short[][] rewardCounts;
    private static long[][] endTimes;
    private static long[][] startTimes;
    private static short[][] minLevels;
    private static short[][] maxValues;
    private static byte[][] states;
    /**
     * The group from serverIds to serverStamps belongs to table 1 only, is indexed by slot alone,
     * and is filled by readItem when table is 1.
     */
    private static long[] serverIds;
    private static String[] serverNames;
    private static String[] serverLabels;
    /**
     * The key collectIdsByKey matches for table 1, the counterpart of lastSeen in table 0.
     */
    private static long[] serverTimes;
    private static String[] serverTitles;
    private static String[] serverNotes;
    /**
     * Base time for getServerCooldown, which counts one hour forward from it.
     */
    private static long[] serverStamps;
    /**
     * The owner group, from expireAt to ownerTags, belongs to table 0 and is read only for slots
     * whose state byte is 3; after loadItems the other slots hold null or zero.
     */
    private static long[] expireAt;
    private static String[] ownerNames;
    private static byte[] ownerFlags;
    private static String[] ownerTexts;
    /**
     * Allocated as 21 two-element arrays, so getOwnerPair can hand back a slot's pair without a
     * null check.
     */
    private static short[][] ownerPairs;
    private static String[] ownerTags;
    /**
     * Per-slot variable-length lists for table 0, each replaced whole by loadSubIds or
     * loadSubValues; a slot stays null until its list arrives.
     */
    private static long[][] subIds;
    private static short[][] subValues;

    public static void clearAll() {
        // Nulling the arrays makes the next loadItems allocate fresh outer arrays; order and the
        // owner arrays are left as they are.
        ids = null;
        texts = null;
        kinds = null;
        nameIndexes = null;
        icons = null;
        frames = null;
        flags = null;
        values = null;
        costs = null;
        levels = null;
        maxLevels = null;
        ranks = null;
        attacks = null;
        defenses = null;
        counts = null;
        capacities = null;
        speeds = null;
        ranges = null;
        durations = null;
        tiers = null;
        groups = null;
        powers = null;
        hps = null;
        mps = null;
        types = null;
        exps = null;
        prices = null;
        lastSeen = null;
        cooldowns = null;
        baseValues = null;
        extraValues = null;
        rewardIds = null;
        rewardCounts = null;
        endTimes = null;
        startTimes = null;
        states = null;
        minLevels = null;
        maxValues = null;
        deadlines = null;
        ticks = null;
        expireAt = null;
        serverIds = null;
        serverNames = null;
        serverLabels = null;
        serverTimes = null;
        serverTitles = null;
        serverNotes = null;
        serverStamps = null;
        subIds = null;
        subValues = null;
    }

    public static void updateStates() {
        // Only row 0 is advanced. A call before any loadItems does nothing, because states is
        // still null.
        if (states != null) {
            long now = GameState.getServerTime();
            for (int slot = 0; slot < states[0].length; slot++) {
                if (states[0][slot] == 0) {
                    // 每小时数量恢复10，并限制在 [0, 容量] 范围内
                    if (now - startTimes[0][slot] >= 3600000L) {
                        counts[0][slot] += 10;
                        counts[0][slot] = counts[0][slot] > capacities[0][slot] ? capacities[0][slot] : (counts[0][slot] < 0 ? (short) 0 : counts[0][slot]);
                        // Restarting the hour from now means one call adds 10 however many hours
                        // have passed: three idle hours at 95 of capacity 100 give 105, which is
                        // clamped to 100, and the next +10 needs another full hour.
                        startTimes[0][slot] = now;
                    }
                } else if (states[0][slot] == 5 && endTimes[0][slot] <= GameState.getServerTime()) {
                    // State 5 ends once its end time has passed: the slot goes back to state 0
                    // with its end time zeroed, and count recovery then runs against the existing
                    // startTimes value.
                    states[0][slot] = 0;
                    endTimes[0][slot] = 0L;
                }
            }
        }
    }

    public static void loadItems(int table, String source) {
        // The packet holds a count byte, then for each slot a long id followed by the record that
        // readItem consumes.
        int slot;
        // The first call allocates both rows plus the table-1 and sub arrays; later calls keep the
        // outer arrays and replace only this table's rows below.
        if (ids == null) {
            ids = new long[2][21];
            texts = new String[2][21];
            kinds = new byte[2][21];
            nameIndexes = new byte[2][21];
            icons = new short[2][21];
            frames = new short[2][21];
            flags = new byte[2][21];
            values = new int[2][21];
            costs = new int[2][21];
            levels = new short[2][21];
            maxLevels = new short[2][21];
            ranks = new short[2][21];
            attacks = new short[2][21];
            defenses = new short[2][21];
            counts = new short[2][21];
            capacities = new short[2][21];
            speeds = new short[2][21];
            ranges = new short[2][21];
            durations = new int[2][21];
            tiers = new byte[2][21];
            groups = new byte[2][21];
            powers = new int[2][21];
            hps = new short[2][21];
            mps = new short[2][21];
            types = new byte[2][21];
            exps = new short[2][21];
            prices = new short[2][21];
            lastSeen = new long[2][21];
            cooldowns = new long[2][21];
            baseValues = new int[2][21];
            extraValues = new int[2][21];
            rewardIds = new short[2][21];
            rewardCounts = new short[2][21];
            endTimes = new long[2][21];
            startTimes = new long[2][21];
            states = new byte[2][21];
            minLevels = new short[2][21];
            maxValues = new short[2][21];
            serverIds = new long[21];
            serverNames = new String[21];
            serverLabels = new String[21];
            serverTimes = new long[21];
            serverTitles = new String[21];
            serverNotes = new String[21];
            serverStamps = new long[21];
            subIds = new long[21][];
            subValues = new short[21][];
        }
        // Every per-slot row of this table is replaced, so data from an earlier load of the table
        // is dropped, including fields readItem does not set for this table.
        ids[table] = new long[21];
        texts[table] = new String[21];
        kinds[table] = new byte[21];
        nameIndexes[table] = new byte[21];
        icons[table] = new short[21];
        frames[table] = new short[21];
        flags[table] = new byte[21];
        values[table] = new int[21];
        costs[table] = new int[21];
        levels[table] = new short[21];
        maxLevels[table] = new short[21];
        ranks[table] = new short[21];
        attacks[table] = new short[21];
        defenses[table] = new short[21];
        counts[table] = new short[21];
        capacities[table] = new short[21];
        speeds[table] = new short[21];
        ranges[table] = new short[21];
        durations[table] = new int[21];
        tiers[table] = new byte[21];
        groups[table] = new byte[21];
        powers[table] = new int[21];
        hps[table] = new short[21];
        mps[table] = new short[21];
        types[table] = new byte[21];
        exps[table] = new short[21];
        prices[table] = new short[21];
        lastSeen[table] = new long[21];
        cooldowns[table] = new long[21];
        baseValues[table] = new int[21];
        extraValues[table] = new int[21];
        rewardIds[table] = new short[21];
        rewardCounts[table] = new short[21];
        endTimes[table] = new long[21];
        startTimes[table] = new long[21];
        states[table] = new byte[21];
        minLevels[table] = new short[21];
        maxValues[table] = new short[21];
        // Table 0 also renews its slot-indexed side arrays and table 1 its server arrays;
        // subValues is not renewed here.
        if (table == 0) {
            subIds = new long[21][];
            deadlines = new long[21];
            ticks = new short[21];
            expireAt = new long[21];
            ownerNames = new String[21];
            ownerFlags = new byte[21];
            ownerTexts = new String[21];
            ownerPairs = new short[21][2];
            ownerTags = new String[21];
        } else if (table == 1) {
            serverIds = new long[21];
            serverNames = new String[21];
            serverLabels = new String[21];
            serverTimes = new long[21];
            serverTitles = new String[21];
            serverNotes = new String[21];
            serverStamps = new long[21];
        }
        // An id and a key of -1 mark a slot as empty, so collectValidIds skips it and no
        // non-negative key in collectIdsByKey finds it.
        for (slot = 0; slot < 21; slot++) {
            ids[table][slot] = -1L;
            lastSeen[table][slot] = -1L;
        }
        long[] oldIds = null;
        long[][] oldSubIds = null;
        short[][] oldSubValues = null;
        if (table == 0 && ids[table] != null) {
            oldIds = new long[ids[table].length];
            for (slot = 0; slot < ids[table].length; slot++) {
                oldIds[slot] = ids[table][slot];
            }
            oldSubIds = subIds;
            oldSubValues = subValues;
        }
        byte count = DataReader.readByte(source);
        // At most 21 records are read: a count of 30 reads 21 and leaves the rest of the stream
        // unread, and a negative count byte reads none.
        int limit = Math.min(count, ids[table].length);
        for (slot = 0; slot < limit; slot++) {
            // The id comes before each record and readItem reads everything after it, so these two
            // calls must stay in this order.
            ids[table][slot] = DataReader.readLong(source);
            readItem(table, source, slot);
        }
        if (oldIds != null) {
            subIds = new long[21][];
            subValues = new short[21][];
            for (slot = 0; slot < ids[table].length; slot++) {
                for (int k = 0; k < oldIds.length; k++) {
                    if (ids[table][slot] == oldIds[k]) {
                        subIds[slot] = oldSubIds[k];
                        subValues[slot] = oldSubValues[k];
                        break;
                    }
                }
            }
        }
    }

    public static void loadOrder(String source) {
        byte count;
        // The count byte sizes the array exactly, and a negative count throws
        // NegativeArraySizeException; getOrderHead needs at least one entry.
        order = new short[count = DataReader.readByte(source)];
        for (int i = 0; i < count; i++) {
            order[i] = DataReader.readShort(source);
        }
    }

    public static void loadItemAt(int table, String source) {
        int slot;
        // The long id is looked up in table 0, and when found readItem overwrites that slot of
        // table 0; for an unknown id the record after the id is left unread.
        if ((slot = indexOf(0, DataReader.readLong(source))) >= 0) {
            readItem(0, source, slot);
        }
    }

    private static void readItem(int table, String source, int slot) {
        // The read order below is the record layout and must match the sender field for field,
        // since one extra or missing read shifts every later value; every relative time is turned
        // into an absolute one using this single now.
        long now = GameState.getServerTime();
        texts[table][slot] = DataReader.readString(source);
        kinds[table][slot] = DataReader.readByte(source);
        nameIndexes[table][slot] = DataReader.readByte(source);
        icons[table][slot] = DataReader.readShort(source);
        frames[table][slot] = DataReader.readShort(source);
        flags[table][slot] = DataReader.readByte(source);
        values[table][slot] = DataReader.readInt(source);
        costs[table][slot] = DataReader.readInt(source);
        levels[table][slot] = DataReader.readShort(source);
        maxLevels[table][slot] = DataReader.readShort(source);
        ranks[table][slot] = DataReader.readShort(source);
        attacks[table][slot] = DataReader.readShort(source);
        defenses[table][slot] = DataReader.readShort(source);
        counts[table][slot] = DataReader.readShort(source);
        capacities[table][slot] = DataReader.readShort(source);
        speeds[table][slot] = DataReader.readShort(source);
        ranges[table][slot] = DataReader.readShort(source);
        durations[table][slot] = DataReader.readInt(source);
        tiers[table][slot] = DataReader.readByte(source);
        groups[table][slot] = DataReader.readByte(source);
        hps[table][slot] = DataReader.readShort(source);
        mps[table][slot] = DataReader.readShort(source);
        types[table][slot] = DataReader.readByte(source);
        exps[table][slot] = DataReader.readShort(source);
        prices[table][slot] = DataReader.readShort(source);
        lastSeen[table][slot] = DataReader.readLong(source);
        cooldowns[table][slot] = DataReader.readLong(source);
        baseValues[table][slot] = DataReader.readInt(source);
        extraValues[table][slot] = DataReader.readInt(source);
        rewardIds[table][slot] = DataReader.readShort(source);
        rewardCounts[table][slot] = DataReader.readShort(source);
        // The end time arrives as an int offset and is stored as an absolute time: an offset of
        // 60000 read at now 1000000 stores 1060000, which updateStates and getRemainingTime
        // compare with server time.
        endTimes[table][slot] = DataReader.readInt(source) + now;
        // Each read restarts the slot's recovery hour that updateStates measures.
        startTimes[table][slot] = now;
        states[table][slot] = DataReader.readByte(source);
        minLevels[table][slot] = DataReader.readShort(source);
        maxValues[table][slot] = DataReader.readShort(source);
        // After the common fields, table 1 reads its server block, and any other table reads
        // power, deadline and ticks, plus an owner block only when the state just read is 3; so
        // the layout of the tail depends on both the table and the state byte.
        if (table == 1) {
            serverIds[slot] = DataReader.readLong(source);
            serverNames[slot] = DataReader.readString(source);
            serverLabels[slot] = DataReader.readString(source);
            serverTimes[slot] = DataReader.readLong(source);
            serverTitles[slot] = DataReader.readString(source);
            serverNotes[slot] = DataReader.readString(source);
            serverStamps[slot] = DataReader.readLong(source);
        } else {
            powers[table][slot] = DataReader.readInt(source);
            deadlines[slot] = now + DataReader.readInt(source);
            ticks[slot] = DataReader.readShort(source);
            if (states[table][slot] == 3) {
                expireAt[slot] = now + DataReader.readInt(source);
                ownerNames[slot] = DataReader.readString(source);
                ownerFlags[slot] = DataReader.readByte(source);
                ownerTexts[slot] = DataReader.readString(source);
                ownerPairs[slot][0] = DataReader.readShort(source);
                ownerPairs[slot][1] = DataReader.readShort(source);
                ownerTags[slot] = DataReader.readString(source);
            }
        }
    }

    public static void loadSubIds(String source) {
        // The packet holds a long item id, then a byte count and that many long ids. Before the
        // list is replaced, each old id is passed to DataReader.release, or DataReader.clear runs
        // on the item id when the slot had no list. An id not in table 0 reads nothing further.
        long itemId = DataReader.readLong(source);
        int slot;
        if ((slot = indexOf(0, itemId)) >= 0) {
            if (subIds[slot] != null) {
                for (int i = 0; i < subIds[slot].length; i++) {
                    DataReader.release(subIds[slot][i]);
                }
            } else {
                DataReader.clear(itemId);
            }
            byte count = DataReader.readByte(source);
            // A negative count byte throws NegativeArraySizeException, while a count of 0 stores
            // an empty, non-null list.
            subIds[slot] = new long[count];
            for (int i = 0; i < count; i++) {
                subIds[slot][i] = DataReader.readLong(source);
            }
            // Called only after the new id list is stored; the source and item id are then handed
            // to DataReader.load.
            DataReader.load(source, itemId);
        }
    }

    public static void loadSubValues(String source) {
        // Same layout as loadSubIds but with short values and no DataReader bookkeeping; the
        // slot's whole list is replaced, and unknown ids read nothing further.
        long itemId = DataReader.readLong(source);
        int slot;
        if ((slot = indexOf(0, itemId)) >= 0) {
            byte count = DataReader.readByte(source);
            subValues[slot] = new short[count];
            for (int i = 0; i < count; i++) {
                subValues[slot][i] = DataReader.readShort(source);
            }
        }
    }

    public static void loadGroups(String source) {
        short count;
        // Each record is a short key, a string, a byte-counted list of shorts, a byte, a second
        // byte-counted list of shorts and a byte. Only the key and the string are kept, as
        // parallel StringTable arrays that replace the old ones.
        StringTable.keys = new byte[count = DataReader.readShort(source)];
        StringTable.values = new String[count];
        for (int i = 0; i < count; i++) {
            // Narrowing keeps the low 8 bits, so a key of 300 is stored as 44.
            StringTable.keys[i] = (byte) DataReader.readShort(source);
            StringTable.values[i] = DataReader.readString(source);
            // 其余字段只读取并跳过
            byte firstCount = DataReader.readByte(source);
            for (int k = 0; k < firstCount; k++) {
                DataReader.readShort(source);
            }
            DataReader.readByte(source);
            byte secondCount = DataReader.readByte(source);
            for (int k = 0; k < secondCount; k++) {
                DataReader.readShort(source);
            }
            DataReader.readByte(source);
        }
    }

    public static long[] collectIdsByKey(long key, int table) {
        // Two passes over the same key array: the first counts matches to size the result exactly,
        // the second copies ids in slot order, so no match gives an empty array and not null.
        // Table 0 matches lastSeen and any other table matches serverTimes. Example: a lastSeen
        // row starting [7, -1, 7] with no other 7 gives key 7 the ids of slots 0 and 2.
        long[] result = null;
        int matchCount = 0;
        int i;
        if (table == 0) {
            for (i = 0; i < lastSeen[table].length; i++) {
                if (key == lastSeen[table][i]) {
                    matchCount++;
                }
            }
            result = new long[matchCount];
            int pos = 0;
            for (i = 0; i < lastSeen[table].length; i++) {
                if (key == lastSeen[table][i]) {
                    result[pos] = ids[table][i];
                    pos++;
                }
            }
        } else {
            for (i = 0; i < serverTimes.length; i++) {
                if (key == serverTimes[i]) {
                    matchCount++;
                }
            }
            result = new long[matchCount];
            int pos = 0;
            for (i = 0; i < serverTimes.length; i++) {
                if (key == serverTimes[i]) {
                    result[pos] = ids[table][i];
                    pos++;
                }
            }
        }
        return result;
    }

    public static int indexOf(int table, long itemId) {
        // The id lookups in this class all go through here, and callers treat a negative result as
        // not found.
        return MathUtil.indexOfLong(itemId, ids[table]);
    }

    public static long[] collectValidIds(int table) {
        long[] result = null;
        // Counts and then copies the non-negative ids in slot order, so empty slots holding -1 are
        // skipped and the result has exactly the right size.
        int validCount = 0;
        for (int i = 0; i < ids[table].length; i++) {
            if (ids[table][i] >= 0L) {
                validCount++;
            }
        }
        result = new long[validCount];
        int pos = 0;
        for (int i = 0; i < ids[table].length; i++) {
            if (ids[table][i] >= 0L) {
                result[pos] = ids[table][i];
                pos++;
            }
        }
        return result;
    }

    public static String getText(int table, int slot) {
        return texts[table][slot];
    }

    public static void setText(int table, int slot, String text) {
        texts[0][slot] = text;
    }

    public static int getKind(int table, int slot) {
        return nameIndexes[0][slot];
    }

    public static short getIconOrDefault(int table, int slot) {
        short icon;
        // A stored icon of 0 counts as unset and is replaced by a fixed fallback icon id; any
        // other value, negative ones included, is returned as is.
        if ((icon = icons[table][slot]) == 0) {
            icon = 2126;
        }
        return icon;
    }

    public static String getNameOf(int table, int slot) {
        // The index is a signed byte, like the StringTable keys that loadGroups stores.
        return StringTable.lookupValue(nameIndexes[table][slot]);
    }

    public static String getGroupName(int key) {
        return StringTable.lookupValue(key);
    }

    public static int getFrame(int table, int slot) {
        return frames[table][slot];
    }

    public static int getFlags(int table, int slot) {
        return flags[table][slot];
    }

    public static int getValue(int table, int slot) {
        return values[table][slot];
    }

    public static int getCost(int table, int slot) {
        return costs[table][slot];
    }

    public static int getLevel(int table, int slot) {
        return levels[table][slot];
    }

    public static int getMaxLevel(int table, int slot) {
        return maxLevels[table][slot];
    }

    public static int getRank(int table, int slot) {
        return ranks[table][slot];
    }

    public static void setRank(int table, int slot, int value) {
        ranks[0][slot] = (short) value;
    }

    public static int getAttack(int table, int slot) {
        return attacks[table][slot];
    }

    public static int getDefense(int table, int slot) {
        return defenses[table][slot];
    }

    public static boolean isUnlocked(long itemId) {
        int slot;
        if ((slot = indexOf(0, itemId)) >= 0) {
            // The count must reach 1 plus a hundredth of computeThreshold's result, using integer
            // division: if it returns 250, the bar is 1 + 2 = 3. Ids not found in table 0 give
            // false.
            return counts[0][slot] >= 1L + MathUtil.computeThreshold(cooldowns[0][slot]) / 100L;
        } else {
            return false;
        }
    }

    public static int getCount(int table, int slot) {
        return counts[table][slot];
    }

    public static void setCount(int table, int slot, int value) {
        counts[0][slot] = (short) value;
    }

    public static int getCapacity(int table, int slot) {
        return capacities[table][slot];
    }

    public static void setCapacity(int table, int slot, int value) {
        capacities[0][slot] = (short) value;
    }

    public static int getDuration(int table, int slot) {
        return durations[table][slot];
    }

    public static void setDuration(int table, int slot, int value) {
        durations[0][slot] = value;
    }

    public static int getTier(int table, int slot) {
        return tiers[table][slot];
    }

    public static void setTier(int table, int slot, int value) {
        tiers[0][slot] = (byte) value;
    }

    public static int getGroup(int table, int slot) {
        return groups[table][slot];
    }

    public static void setGroup(int table, int slot, int value) {
        groups[0][slot] = (byte) value;
    }

    public static int getScaledPower(int table, int slot, int factor) {
        // Plain int multiplication, which wraps around on overflow.
        return powers[table][slot] * factor;
    }

    public static void setPower(int table, int slot, int value) {
        powers[0][slot] = (byte) value;
    }

    public static int getHp(int table, int slot) {
        return hps[table][slot];
    }

    public static int getMp(int table, int slot) {
        return mps[table][slot];
    }

    public static int getExp(int table, int slot) {
        return exps[table][slot];
    }

    public static long getLastSeen(int table, int slot) {
        return lastSeen[0][slot];
    }

    public static long getCooldown(int table, int slot) {
        return cooldowns[table][slot];
    }

    public static long getRemainingTime(int table, int slot) {
        // Clamped at 0, so a slot whose end time has passed, or was zeroed by updateStates,
        // reports 0.
        long remaining = endTimes[0][slot] - GameState.getServerTime();
        return remaining < 0L ? 0L : remaining;
    }

    public static void setEndTime(int table, int slot, long endTime) {
        endTimes[0][slot] = endTime;
    }

    public static long getMinLevel(int table, int slot) {
        return minLevels[table][slot];
    }

    public static long getMaxValue(int table, int slot) {
        return maxValues[table][slot];
    }

    public static int getState(int table, int slot) {
        return states[table][slot];
    }

    public static void setState(int table, int slot, int value) {
        states[0][slot] = (byte) value;
    }

    public static int getRemainingSeconds(int slot) {
        // Counts down to the deadline readItem set for table 0; the difference is clamped at 0
        // before it is narrowed to int.
        long remaining = deadlines[slot] - GameState.getServerTime();
        return (int) (remaining < 0L ? 0L : remaining);
    }

    public static int getTick(int slot) {
        return ticks[slot];
    }

    public static int getOrderHead() {
        // Requires loadOrder to have stored at least one entry.
        return order[0];
    }

    public static long[] getSubIds(long itemId) {
        int slot;
        // Returns the slot's own array, not a copy, so changes made by the caller show up here;
        // the result is null both for an unknown id and for a slot with no list yet.
        if ((slot = indexOf(0, itemId)) >= 0) {
            return subIds[slot];
        }
        return null;
    }

    public static short[] getSubValues(long itemId) {
        int slot;
        if ((slot = indexOf(0, itemId)) >= 0) {
            return subValues[slot];
        }
        return null;
    }

    public static String getServerName(int slot) {
        return serverNames[slot];
    }

    public static String getServerTitle(int slot) {
        return serverNotes[slot];
    }

    public static int getServerCooldown(int slot) {
        // Counts down one hour from the slot's server stamp: a stamp 600000 before now leaves
        // 3000000, and any stamp more than an hour old gives 0.
        long remaining = serverStamps[slot] + 3600000L - GameState.getServerTime();
        return (int) (remaining < 0L ? 0L : remaining);
    }

    public static int getExpireSeconds(int slot) {
        // Only slots read with state 3 had expireAt set by readItem; the result is clamped at 0
        // before narrowing.
        long remaining = expireAt[slot] - GameState.getServerTime();
        return (int) (remaining < 0L ? 0L : remaining);
    }

    public static String getOwnerName(long itemId) {
        int slot;
        // Falls back to an empty string when no table-0 load has allocated the owner arrays yet,
        // or when the id is unknown.
        return ownerNames != null && (slot = indexOf(0, itemId)) >= 0 ? ownerNames[slot] : "";
    }

    public static short[] getOwnerPair(long itemId) {
        int slot;
        // The fallback is a new {0, 0} on every call, while a found slot returns its stored
        // two-element array itself.
        return ownerPairs != null && (slot = indexOf(0, itemId)) >= 0 ? ownerPairs[slot] : new short[]{0, 0};
    }

    public static String getOwnerText(long itemId) {
        int slot;
        // The fallback here and in getOwnerTag is a fixed one-character string, not the empty
        // string that getOwnerName uses.
        return ownerTexts != null && (slot = indexOf(0, itemId)) >= 0 ? ownerTexts[slot] : "\u65e0";
    }

    public static String getOwnerTag(long itemId) {
        int slot;
        return ownerTags != null && (slot = indexOf(0, itemId)) >= 0 ? ownerTags[slot] : "\u65e0";
    }

    // ---- Generals: table 0 holds the player's own generals, table 1 the captives he holds ----
    // Per slot: texts is the name, nameIndexes the title (StringTable), icons the portrait, frames
    // the card image, levels the level, counts/capacities the energy (updateStates recovers it),
    // rewardIds/rewardCounts the troop type (-1 without troops) and soldier count, maxValues the
    // troop capacity, values the growth, tiers the loyalty, deadlines the time limit, lastSeen
    // (table 0) or serverTimes (table 1) the fief or city the general stands in, states the state
    // (0 idle, 1 marching, 2 defending, 3 captive, 5 training, 6 fighting). A general's troops are
    // looked up by his id (the troop key).

    public static int findIndex(int table, long generalId) {
        // A plain alias of indexOf, as are findOwned and getText(int, long).
        return indexOf(table, generalId);
    }

    public static int findOwned(int table, long generalId) {
        return indexOf(table, generalId);
    }

    /**
     * Index of one of the player's generals, or -1.
     */
    public static int lookup(long generalId) {
        return indexOf(0, generalId);
    }

    public static long idAt(int table, int slot) {
        // Gives -1 for an empty slot.
        return ids[table][slot];
    }

    /**
     * Ids of the generals standing in the fief or city key: own ones (table 0) or captives (table
     * 1).
     */
    public static long[] getIds(long key, int table) {
        return collectIdsByKey(key, table);
    }

    public static long[] getIds(int table) {
        return collectValidIds(table);
    }

    /**
     * The slot of the general with this id (an owner id, as InventoryData.getTextId gives), or
     * -1; getText(table, slot) then gives his name.
     */
    public static int getText(int table, long generalId) {
        return indexOf(table, generalId);
    }

    /**
     * Brings the table's timed states (energy recovery, ended states) up to date before its
     * generals are read; only table 0 has them.
     */
    public static void reset(int table) {
        if (table == 0) {
            updateStates();
        }
    }

    public static long[] getGenerals(long key, int table) {
        return collectIdsByKey(key, table);
    }

    public static long[] inCity(long key, int table) {
        return collectIdsByKey(key, table);
    }

    public static long[] loadCosts(long key, int table) {
        return collectIdsByKey(key, table);
    }

    /**
     * Every general of the table.
     */
    public static long[] getList(int table) {
        return collectValidIds(table);
    }

    public static long[] byType(int table) {
        return collectValidIds(table);
    }

    /**
     * How many generals the player may keep.
     */
    public static int capacity() {
        // The limit comes from SaveRecord and does not depend on the 21 slots of a table.
        return SaveRecord.getGeneralLimit();
    }

    /**
     * The number of the player's own generals in fief key, as text.
     */
    public static String formatCount(long key) {
        // Concatenating with an empty string turns the match count into decimal text, for example
        // 3 becomes "3".
        return "" + collectIdsByKey(key, 0).length;
    }

    public static String getName(int table, int slot) {
        return texts[table][slot];
    }

    public static String nameAt(int table, int slot) {
        return texts[table][slot];
    }

    public static short getIcon(int table, int slot) {
        // Goes through getIconOrDefault, so a stored 0 icon never reaches the caller.
        return getIconOrDefault(table, slot);
    }

    public static short iconOf(int table, int slot) {
        return getIconOrDefault(table, slot);
    }

    public static int getCardImage(int table, int slot) {
        return frames[table][slot];
    }

    public static int levelAt(int table, int slot) {
        return levels[table][slot];
    }

    public static String rankOf(int table, int slot) {
        // Resolves the slot's name index through StringTable, exactly as getTitle and getNameOf
        // do.
        return getNameOf(table, slot);
    }

    public static String getTitle(int table, int slot) {
        return getNameOf(table, slot);
    }

    public static int stateOf(int table, int slot) {
        return states[table][slot];
    }

    public static void setStatus(int table, int slot, int value) {
        setState(table, slot, value);
    }

    public static int energyOf(int table, int slot) {
        return counts[table][slot];
    }

    public static int maxEnergy(int table, int slot) {
        return capacities[table][slot];
    }

    public static int getGrowth(int table, int slot) {
        return values[table][slot];
    }

    public static int getLoyalty(int table, int slot) {
        return tiers[table][slot];
    }

    /**
     * The server time until which the general may be chosen (table 0 only).
     */
    public static long getTimeLimit(int table, int slot) {
        return deadlines[slot];
    }

    public static int troopCapacity(int table, int slot) {
        return maxValues[table][slot];
    }

    /**
     * The key his troops are looked up by: the general's own id.
     */
    public static long getTroop(int table, int slot) {
        return ids[table][slot];
    }

    public static long troopKeyOf(int table, int slot) {
        return ids[table][slot];
    }

    /**
     * Troop type of the player's general with this id, -1 when he leads none or is unknown.
     */
    public static int typeOf(long generalId) {
        int slot = indexOf(0, generalId);
        // A short troop type widened to int; an id not found in table 0 gives -1.
        return slot >= 0 ? rewardIds[0][slot] : -1;
    }

    public static int getTroopType(long generalId) {
        return typeOf(generalId);
    }

    /**
     * Soldiers led by the player's general with this id, -1 when he leads none or is unknown.
     */
    public static long countOf(long generalId) {
        int slot = indexOf(0, generalId);
        // Gives -1 both for an unknown id and for a negative troop type; a troop type of 0 still
        // returns its count.
        return slot >= 0 && rewardIds[0][slot] >= 0 ? rewardCounts[0][slot] : -1L;
    }

    /**
     * Soldiers led by the general with this id, 0 when none.
     */
    public static int getTroopCount(long generalId) {
        long count = countOf(generalId);
        // Folds any negative result of countOf into 0, and the narrowing back to int loses nothing
        // because the count came from a short.
        return count < 0L ? 0 : (int) count;
    }

    public static int getSoldierCount(long generalId) {
        return getTroopCount(generalId);
    }

    public static int getDisplayValue(long generalId) {
        return getTroopCount(generalId);
    }

    /**
     * Soldiers of the general at slot (table 0), 0 for a negative slot.
     */
    public static int soldiers(int slot) {
        // A negative slot short-circuits before any array access, so callers can pass indexOf's
        // result directly.
        return slot >= 0 && rewardIds[0][slot] >= 0 ? rewardCounts[0][slot] : 0;
    }

    /**
     * A general that no longer exists: long id. His slot is emptied.
     */
    public static void removeFromPacket(int table, String source) {
        int slot = indexOf(table, DataReader.readLong(source));
        if (slot >= 0) {
            // Sets the same -1 id and key that loadItems gives unused slots and resets the state
            // to 0; the other fields keep their old values.
            ids[table][slot] = -1L;
            lastSeen[table][slot] = -1L;
            states[table][slot] = 0;
        }
    }

    /**
     * Generals back from a recall: byte count, then per general long id and byte state. Unknown
     * ids are skipped.
     */
    public static void readRecalled(int table, String source) {
        byte count = DataReader.readByte(source);
        for (int i = 0; i < count; i++) {
            int slot = indexOf(table, DataReader.readLong(source));
            // The state byte is read even for unknown ids, so the next record still starts at the
            // right place in the stream.
            byte state = DataReader.readByte(source);
            if (slot >= 0) {
                states[table][slot] = state;
            }
        }
    }
}
