package unnamed;

/**
 * 城池表：世界地图上的城池（名称、规模、坐标、城主、税率、天赋、城墙、道路、封地与驻防、公告）、
 * 玩家所在城池列表，以及建筑定义表（scriptBuilding）。
 * City records are kept by id in parallel arrays that grow as cities are read. A city read in full
 * (readCity) stays "loaded" until a sync flag marks the records stale.
 */
final class CityData {

    private static int count;
    private static long[] ids = new long[0];
    private static String[] names = new String[0];
    private static byte[] kinds = new byte[0];
    private static short[] xs = new short[0];
    private static short[] ys = new short[0];
    private static byte[] taxRates = new byte[0];
    private static byte[] talentTypes = new byte[0];
    private static byte[] talentPercents = new byte[0];
    private static int[][] roads = new int[0][];
    private static int[][] walls = new int[0][];
    private static int[] fiefCounts = new int[0];
    private static int[] fiefMaxes = new int[0];
    private static int[] garrisons = new int[0];
    private static int[] garrisonMaxes = new int[0];
    private static String[] lordNames = new String[0];
    private static byte[] lordLevels = new byte[0];
    private static String[] countryNames = new String[0];
    private static String[] countryRanks = new String[0];
    private static String[] notices = new String[0];
    private static byte[] residePermissions = new byte[0];
    private static byte[] talentLevels = new byte[0];
    private static int[] talentCopper = new int[0];
    private static int[] talentGrain = new int[0];
    private static int[] talentTimes = new int[0];
    private static long[] talentEnds = new long[0];
    private static int[] repairStates = new int[0];
    private static byte[] garrisonStates = new byte[0];
    private static int[] states = new int[0];
    private static boolean[] loaded = new boolean[0];

    // the player's cities, with the role the player holds in each (1 city lord)
    private static long[] ownIds = new long[0];
    private static byte[] ownRoles = new byte[0];
    private static boolean ownLoaded;
    private static long registryTimer;

    // building definitions, per type; per-level arrays are indexed by the level itself
    private static byte[] buildTypes = new byte[0];
    private static String[] buildNames = new String[0];
    private static String[] buildDescs = new String[0];
    private static byte[] buildMaxLevels = new byte[0];
    private static short[] sceneImages = new short[0];
    private static short[] labelImages = new short[0];
    private static short[][] buildIcons = new short[0][];
    private static int[][] grainCosts = new int[0][];
    private static int[][] copperCosts = new int[0][];
    private static int[][] buildTimes = new int[0][];
    private static byte[][] prereqTypes = new byte[0][];
    private static byte[][] prereqLevels = new byte[0][];
    private static byte[][] reqTechs = new byte[0][];
    private static int[][] copperOutputs = new int[0][];
    private static int[][] grainOutputs = new int[0][];
    private static int[][] populations = new int[0][];
    private static byte[][] recruitQueues = new byte[0][];

    // ---- world cities ----

    /**
     * A full city record, as the city info reply carries it inline: long id, byte kind (规模),
     * String name, short x, short y, byte tax rate, byte talent type, byte talent percent, int
     * road, int road max, int wall, int wall max, int fief count, int fief max, short garrison,
     * short garrison max, String lord name, byte lord level, String country name, String country
     * rank; then String announcement, byte residence permission (-1 unknown), byte talent level,
     * int talent copper cost, int talent grain cost, int talent upgrade ms, int ms left on a
     * running talent upgrade, int repair state, int state (negative once the city was taken).
     * Returns the id.
     */
    static long readCity(String s) {
        long id = DataReader.readLong(s);
        int i = slot(id);
        long now = GameState.getServerTime();
        kinds[i] = DataReader.readByte(s);
        names[i] = DataReader.readString(s);
        xs[i] = DataReader.readShort(s);
        ys[i] = DataReader.readShort(s);
        taxRates[i] = DataReader.readByte(s);
        talentTypes[i] = DataReader.readByte(s);
        talentPercents[i] = DataReader.readByte(s);
        roads[i] = new int[]{DataReader.readInt(s), DataReader.readInt(s)};
        walls[i] = new int[]{DataReader.readInt(s), DataReader.readInt(s)};
        fiefCounts[i] = DataReader.readInt(s);
        fiefMaxes[i] = DataReader.readInt(s);
        garrisons[i] = DataReader.readShort(s);
        garrisonMaxes[i] = DataReader.readShort(s);
        lordNames[i] = DataReader.readString(s);
        lordLevels[i] = DataReader.readByte(s);
        countryNames[i] = DataReader.readString(s);
        countryRanks[i] = DataReader.readString(s);
        notices[i] = DataReader.readString(s);
        residePermissions[i] = DataReader.readByte(s);
        talentLevels[i] = DataReader.readByte(s);
        talentCopper[i] = DataReader.readInt(s);
        talentGrain[i] = DataReader.readInt(s);
        talentTimes[i] = DataReader.readInt(s);
        int left = DataReader.readInt(s);
        talentEnds[i] = left > 0 ? now + left : 0L;
        repairStates[i] = DataReader.readInt(s);
        states[i] = DataReader.readInt(s);
        loaded[i] = true;
        return id;
    }

    static long parseCity(String s) {
        return readCity(s);
    }

    /**
     * The player's cities: byte count, then per city byte role (1 when the player is its lord)
     * and a full city record (readCity). The first city is the home city.
     */
    static void load(String s) {
        int n = DataReader.readByte(s);
        ownIds = new long[n];
        ownRoles = new byte[n];
        for (int i = 0; i < n; i++) {
            ownRoles[i] = DataReader.readByte(s);
            ownIds[i] = readCity(s);
        }
        ownLoaded = true;
    }

    static void readAll(String s) {
        load(s);
    }

    /** The record index for an id, adding an empty record for a city not seen before. */
    private static int slot(long id) {
        int i = indexOf(id);
        if (i >= 0) {
            return i;
        }
        int n = count + 1;
        ids = copy(ids, n);
        names = copy(names, n);
        kinds = copy(kinds, n);
        xs = copy(xs, n);
        ys = copy(ys, n);
        taxRates = copy(taxRates, n);
        talentTypes = copy(talentTypes, n);
        talentPercents = copy(talentPercents, n);
        int[][] r = new int[n][];
        System.arraycopy(roads, 0, r, 0, count);
        roads = r;
        r = new int[n][];
        System.arraycopy(walls, 0, r, 0, count);
        walls = r;
        fiefCounts = copy(fiefCounts, n);
        fiefMaxes = copy(fiefMaxes, n);
        garrisons = copy(garrisons, n);
        garrisonMaxes = copy(garrisonMaxes, n);
        lordNames = copy(lordNames, n);
        lordLevels = copy(lordLevels, n);
        countryNames = copy(countryNames, n);
        countryRanks = copy(countryRanks, n);
        notices = copy(notices, n);
        residePermissions = copy(residePermissions, n);
        talentLevels = copy(talentLevels, n);
        talentCopper = copy(talentCopper, n);
        talentGrain = copy(talentGrain, n);
        talentTimes = copy(talentTimes, n);
        talentEnds = copy(talentEnds, n);
        repairStates = copy(repairStates, n);
        garrisonStates = copy(garrisonStates, n);
        states = copy(states, n);
        boolean[] l = new boolean[n];
        System.arraycopy(loaded, 0, l, 0, count);
        loaded = l;
        ids[count] = id;
        names[count] = "";
        lordNames[count] = "";
        countryNames[count] = "";
        countryRanks[count] = "";
        notices[count] = "";
        roads[count] = new int[2];
        walls[count] = new int[2];
        residePermissions[count] = -1;
        return count++;
    }

    private static long[] copy(long[] a, int n) {
        long[] r = new long[n];
        System.arraycopy(a, 0, r, 0, a.length);
        return r;
    }

    private static int[] copy(int[] a, int n) {
        int[] r = new int[n];
        System.arraycopy(a, 0, r, 0, a.length);
        return r;
    }

    private static short[] copy(short[] a, int n) {
        short[] r = new short[n];
        System.arraycopy(a, 0, r, 0, a.length);
        return r;
    }

    private static byte[] copy(byte[] a, int n) {
        byte[] r = new byte[n];
        System.arraycopy(a, 0, r, 0, a.length);
        return r;
    }

    private static String[] copy(String[] a, int n) {
        String[] r = new String[n];
        System.arraycopy(a, 0, r, 0, a.length);
        return r;
    }

    /** Record index of a city id, -1 for a city not read. */
    static int indexOf(long id) {
        for (int i = 0; i < count; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whether the city screen can open from what is held: 0 the full record is here, 1 it has to
     * be requested first, -1 no city.
     */
    static int loadState(long id) {
        if (id < 0L) {
            return -1;
        }
        int i = indexOf(id);
        return i >= 0 && loaded[i] ? 0 : 1;
    }

    static int checkCityData(long id) {
        return loadState(id);
    }

    static int poolStatus(long id) {
        return loadState(id);
    }

    static int getCityState(long id) {
        return loadState(id);
    }

    /** A sync flag of true marks every full record stale, so the next look asks again. */
    static void setFlag(boolean stale) {
        if (stale) {
            for (int i = 0; i < count; i++) {
                loaded[i] = false;
            }
        }
    }

    /**
     * The error block of a city reply: String message, shown when not empty.
     */
    static void handleError(String s) {
        String text = DataReader.readString(s);
        if (text.length() > 0) {
            TipPanel.show(text);
        }
    }

    static void process(String s) {
        handleError(s);
    }

    /**
     * Per frame: a talent upgrade whose time is up raises the talent level and ends the upgrade.
     */
    static void check() {
        long now = GameState.getServerTime();
        for (int i = 0; i < count; i++) {
            if (talentEnds[i] > 0L && talentEnds[i] <= now) {
                talentEnds[i] = 0L;
                talentLevels[i]++;
            }
        }
    }

    // the player's cities

    /** The ids of the player's cities, home city first. */
    static long[] getIds() {
        return ownIds;
    }

    static long[] getKeys() {
        return getIds();
    }

    static long[] getCityIds() {
        return getIds();
    }

    static long[] getOwnCityIds() {
        return getIds();
    }

    static long[] getCities() {
        return getIds();
    }

    static int getCount() {
        return ownIds.length;
    }

    static boolean isLoaded() {
        return ownLoaded;
    }

    /** Whether the player is the lord of the city. */
    static boolean isActive(long id) {
        int i = MathUtil.indexOfLong(id, ownIds);
        return i >= 0 && ownRoles[i] == 1;
    }

    /** The cities the player is lord of. */
    static long[] cities() {
        int n = 0;
        for (int i = 0; i < ownIds.length; i++) {
            if (ownRoles[i] == 1) {
                n++;
            }
        }
        long[] r = new long[n];
        n = 0;
        for (int i = 0; i < ownIds.length; i++) {
            if (ownRoles[i] == 1) {
                r[n++] = ownIds[i];
            }
        }
        return r;
    }

    /** The record index of the first city whose lord has this name, or -1. */
    static int findCity(String lordName) {
        for (int i = 0; i < count; i++) {
            if (lordNames[i].equals(lordName)) {
                return i;
            }
        }
        return -1;
    }

    /** The city's state; negative once the city was taken from its lord. */
    static int getCooldown(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : states[i];
    }

    static long getTimer() {
        return registryTimer;
    }

    static void setTimer(long ms) {
        registryTimer = ms;
    }

    // record getters; an unknown city gives "" or 0

    static long cityId(long id) {
        return indexOf(id) >= 0 ? id : -1L;
    }

    static String getCityName(long id) {
        int i = indexOf(id);
        return i < 0 ? "" : names[i];
    }

    static String getName(long id) {
        return getCityName(id);
    }

    static String nameOf(long id) {
        return getCityName(id);
    }

    static String cityName(long id) {
        return getCityName(id);
    }

    static String lookupName(long id) {
        return getCityName(id);
    }

    static String getCityTitle(long id) {
        return getCityName(id);
    }

    /** The city lord's name. */
    static String getOwnerName(long id) {
        int i = indexOf(id);
        return i < 0 ? "" : lordNames[i];
    }

    static String getCityLordName(long id) {
        return getOwnerName(id);
    }

    static String getLordName(long id) {
        return getOwnerName(id);
    }

    static String ownerName(long id) {
        return getOwnerName(id);
    }

    static String getKingName(long id) {
        return getOwnerName(id);
    }

    static int getKingLevel(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : lordLevels[i];
    }

    static String getCountryName(long id) {
        int i = indexOf(id);
        return i < 0 ? "" : countryNames[i];
    }

    static String getCountryRank(long id) {
        int i = indexOf(id);
        return i < 0 ? "" : countryRanks[i];
    }

    /** The city's kind (规模), see CityTable. */
    static int getKind(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : kinds[i];
    }

    static int typeOf(long id) {
        return getKind(id);
    }

    static int getGrade(long id) {
        return getKind(id);
    }

    static int getCityLevel(long id) {
        return getKind(id);
    }

    static int getX(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : xs[i];
    }

    static int getY(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : ys[i];
    }

    static int getCityX(long id) {
        return getX(id);
    }

    static int getCityY(long id) {
        return getY(id);
    }

    static int getPosX(long id) {
        return getX(id);
    }

    static int getPosY(long id) {
        return getY(id);
    }

    static int coordX(long id) {
        return getX(id);
    }

    static int coordY(long id) {
        return getY(id);
    }

    static int getTaxRate(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : taxRates[i];
    }

    static int getStatus(long id) {
        return getTaxRate(id);
    }

    static void setTax(long id, int rate) {
        int i = indexOf(id);
        if (i >= 0) {
            taxRates[i] = (byte) rate;
        }
    }

    /** The talent (天赋) type, see CityTable.talentName. */
    static int getBonusType(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : talentTypes[i];
    }

    static int talentType(long id) {
        return getBonusType(id);
    }

    static int getTraitId(long id) {
        return getBonusType(id);
    }

    static int getBonusPercent(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : talentPercents[i];
    }

    static int talentPercent(long id) {
        return getBonusPercent(id);
    }

    static int getTraitBonus(long id) {
        return getBonusPercent(id);
    }

    static int getTalentLevel(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : talentLevels[i];
    }

    static int upgradeCoinCost(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : talentCopper[i];
    }

    static int upgradeGrainCost(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : talentGrain[i];
    }

    /** Ms the next talent upgrade takes. */
    static int upgradeTime(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : talentTimes[i];
    }

    /** Ms left on a running talent upgrade, 0 when none runs. */
    static int remainingUpgradeTime(long id) {
        int i = indexOf(id);
        if (i < 0) {
            return 0;
        }
        long left = talentEnds[i] - GameState.getServerTime();
        return left < 0L ? 0 : (int) left;
    }

    /**
     * The talent block of a talent reply: level, copper and grain cost of the next level, ms left
     * on the running upgrade (0 when none runs) and the talent percent (effect).
     */
    static void setTraitLevel(long id, int level) {
        int i = indexOf(id);
        if (i >= 0) {
            talentLevels[i] = (byte) level;
        }
    }

    static void setTraitCopper(long id, int copper) {
        int i = indexOf(id);
        if (i >= 0) {
            talentCopper[i] = copper;
        }
    }

    static void setTraitGrain(long id, int grain) {
        int i = indexOf(id);
        if (i >= 0) {
            talentGrain[i] = grain;
        }
    }

    static void setTraitTime(long id, int ms) {
        int i = indexOf(id);
        if (i >= 0) {
            talentEnds[i] = ms > 0 ? GameState.getServerTime() + ms : 0L;
        }
    }

    static void setTraitEffect(long id, int percent) {
        int i = indexOf(id);
        if (i >= 0) {
            talentPercents[i] = (byte) percent;
        }
    }

    /** The road, {current, max}. */
    static int[] getPosition(long id) {
        int i = indexOf(id);
        return i < 0 ? new int[2] : roads[i];
    }

    static int[] getRoadMax(long id) {
        return getPosition(id);
    }

    static int[] getGarrisonYs(long id) {
        return getPosition(id);
    }

    /** The wall, {current, max}. */
    static int[] getGarrison(long id) {
        int i = indexOf(id);
        return i < 0 ? new int[2] : walls[i];
    }

    static int[] getRoadProgress(long id) {
        return getGarrison(id);
    }

    static int[] getGarrisonXs(long id) {
        return getGarrison(id);
    }

    /** Sets the wall, {current, max}. */
    static void setPos(long id, int[] wall) {
        int i = indexOf(id);
        if (i >= 0) {
            walls[i] = wall;
        }
    }

    /** Sets the road, {current, max}. */
    static void setHp(long id, int[] road) {
        int i = indexOf(id);
        if (i >= 0) {
            roads[i] = road;
        }
    }

    static void update(long id, int[] wall, int[] road) {
        setPos(id, wall);
        setHp(id, road);
    }

    static void updateCity(long id, int wall, int wallMax, int road, int roadMax) {
        update(id, new int[]{wall, wallMax}, new int[]{road, roadMax});
    }

    static int getRepairState(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : repairStates[i];
    }

    static int getGarrisonMode(long id) {
        return getRepairState(id);
    }

    static void setRepairState(long id, int state) {
        int i = indexOf(id);
        if (i >= 0) {
            repairStates[i] = state;
        }
    }

    static int getFiefCount(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : fiefCounts[i];
    }

    static int getDefense(long id) {
        return getFiefCount(id);
    }

    /** How many fiefs the city has room for. */
    static int getIndex(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : fiefMaxes[i];
    }

    static int getMaxDefense(long id) {
        return getIndex(id);
    }

    /** Whether the city still has room for a new fief. */
    static boolean isFiefOpen(long id) {
        int i = indexOf(id);
        return i >= 0 && fiefCounts[i] < fiefMaxes[i];
    }

    /** Garrisoned armies. */
    static int getExtra(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : garrisons[i];
    }

    static int getWall(long id) {
        return getExtra(id);
    }

    static int garrisonCount(long id) {
        return getExtra(id);
    }

    static void setGarrisonCount(long id, int n) {
        int i = indexOf(id);
        if (i >= 0) {
            garrisons[i] = n;
        }
    }

    /** The garrison limit (the city info's "cityType" field). */
    static int getCityType(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : garrisonMaxes[i];
    }

    static int getMaxWall(long id) {
        return getCityType(id);
    }

    static void updateGarrisonState(long id, int state) {
        int i = indexOf(id);
        if (i >= 0) {
            garrisonStates[i] = (byte) state;
        }
    }

    static int getGarrisonState(long id) {
        int i = indexOf(id);
        return i < 0 ? 0 : garrisonStates[i];
    }

    static String getAnnouncement(long id) {
        int i = indexOf(id);
        return i < 0 ? "" : notices[i];
    }

    static String notice(long id) {
        return getAnnouncement(id);
    }

    static String noticeOf(long id) {
        return getAnnouncement(id);
    }

    static void setNotice(long id, String text) {
        int i = indexOf(id);
        if (i >= 0) {
            notices[i] = text;
        }
    }

    /** Who may reside in the city (the player's permission there), -1 while unknown. */
    static int getRank(long id) {
        int i = indexOf(id);
        return i < 0 ? -1 : residePermissions[i];
    }

    static int getRankLevel(long id) {
        return getRank(id);
    }

    static void setResidePermission(long id, int permission) {
        int i = indexOf(id);
        if (i >= 0) {
            residePermissions[i] = (byte) permission;
        }
    }

    /** Every city read so far. */
    static long[] getAllIds() {
        long[] r = new long[count];
        System.arraycopy(ids, 0, r, 0, count);
        return r;
    }

    /** The cities of a kind whose full record is here (loaded 1) or not (0). */
    static long[] findCities(int kind, int loadedFlag) {
        int n = 0;
        long[] r = new long[count];
        for (int i = 0; i < count; i++) {
            if (kinds[i] == kind && loaded[i] == (loadedFlag == 1)) {
                r[n++] = ids[i];
            }
        }
        long[] found = new long[n];
        System.arraycopy(r, 0, found, 0, n);
        return found;
    }

    // ---- building definitions ----

    /**
     * scriptBuilding: short count, then per building type byte type, String name, String
     * description, short fief scene image, short name label image, byte maxLevel, then per level 1..maxLevel short icon, int grain cost, int
     * copper cost, int seconds, byte prerequisite building type (-1 none), byte its level, byte
     * required tech (-1 none), int copper per hour, int grain per hour, int population, byte
     * recruit queue places.
     */
    static void loadBuildings(String s) {
        int n = DataReader.readShort(s);
        buildTypes = new byte[n];
        buildNames = new String[n];
        buildDescs = new String[n];
        buildMaxLevels = new byte[n];
        sceneImages = new short[n];
        labelImages = new short[n];
        buildIcons = new short[n][];
        grainCosts = new int[n][];
        copperCosts = new int[n][];
        buildTimes = new int[n][];
        prereqTypes = new byte[n][];
        prereqLevels = new byte[n][];
        reqTechs = new byte[n][];
        copperOutputs = new int[n][];
        grainOutputs = new int[n][];
        populations = new int[n][];
        recruitQueues = new byte[n][];
        for (int i = 0; i < n; i++) {
            buildTypes[i] = DataReader.readByte(s);
            buildNames[i] = DataReader.readString(s);
            buildDescs[i] = DataReader.readString(s);
            sceneImages[i] = DataReader.readShort(s);
            labelImages[i] = DataReader.readShort(s);
            int max = buildMaxLevels[i] = DataReader.readByte(s);
            buildIcons[i] = new short[max + 1];
            grainCosts[i] = new int[max + 1];
            copperCosts[i] = new int[max + 1];
            buildTimes[i] = new int[max + 1];
            prereqTypes[i] = new byte[max + 1];
            prereqLevels[i] = new byte[max + 1];
            reqTechs[i] = new byte[max + 1];
            copperOutputs[i] = new int[max + 1];
            grainOutputs[i] = new int[max + 1];
            populations[i] = new int[max + 1];
            recruitQueues[i] = new byte[max + 1];
            for (int level = 1; level <= max; level++) {
                buildIcons[i][level] = DataReader.readShort(s);
                grainCosts[i][level] = DataReader.readInt(s);
                copperCosts[i][level] = DataReader.readInt(s);
                buildTimes[i][level] = DataReader.readInt(s);
                prereqTypes[i][level] = DataReader.readByte(s);
                prereqLevels[i][level] = DataReader.readByte(s);
                reqTechs[i][level] = DataReader.readByte(s);
                copperOutputs[i][level] = DataReader.readInt(s);
                grainOutputs[i][level] = DataReader.readInt(s);
                populations[i][level] = DataReader.readInt(s);
                recruitQueues[i][level] = DataReader.readByte(s);
            }
            // an unbuilt plot (level 0) shows the level 1 picture
            if (max > 0) {
                buildIcons[i][0] = buildIcons[i][1];
            }
        }
    }

    private static int building(int type) {
        for (int i = 0; i < buildTypes.length; i++) {
            if (buildTypes[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private static int perLevel(int[][] table, int type, int level) {
        int i = building(type);
        return i < 0 || level < 0 || level >= table[i].length ? 0 : table[i][level];
    }

    private static int perLevel(byte[][] table, int type, int level, int missing) {
        int i = building(type);
        return i < 0 || level < 0 || level >= table[i].length ? missing : table[i][level];
    }

    static String getBuildingName(int type) {
        int i = building(type);
        return i < 0 ? "" : buildNames[i];
    }

    static String getTypeName(int type) {
        return getBuildingName(type);
    }

    static String getDescription(int type) {
        int i = building(type);
        return i < 0 ? "" : buildDescs[i];
    }

    static int buildingMaxLevel(int type) {
        int i = building(type);
        return i < 0 ? 0 : buildMaxLevels[i];
    }

    static short getIconId(int type, int level) {
        int i = building(type);
        return i < 0 || level < 0 || level >= buildIcons[i].length ? 0 : buildIcons[i][level];
    }

    static short getBuildImageId(int type, int level) {
        return getIconId(type, level);
    }

    static short getBuildingImage(int type, int level) {
        return getIconId(type, level);
    }

    static short getBuildingIcon(int type, int level) {
        return getIconId(type, level);
    }

    static int getGrainCost(int type, int level) {
        return perLevel(grainCosts, type, level);
    }

    static int getNeedGrain(int type, int level) {
        return getGrainCost(type, level);
    }

    static int getCopperCost(int type, int level) {
        return perLevel(copperCosts, type, level);
    }

    static int getNeedCopper(int type, int level) {
        return getCopperCost(type, level);
    }

    /** Seconds building the level takes. */
    static int getBuildTime(int type, int level) {
        return perLevel(buildTimes, type, level);
    }

    static int getCost(int type, int level) {
        return getBuildTime(type, level);
    }

    static int getUpgradeTime(int type, int level) {
        return getBuildTime(type, level);
    }

    static int getBuildDuration(int type, int level) {
        return getBuildTime(type, level);
    }

    /** The fief scene picture of a building type. */
    static short getTypeImage(int type) {
        int i = building(type);
        return i < 0 ? 0 : sceneImages[i];
    }

    /** The name label the fief scene shows over a building type. */
    static short getTypeLabelImage(int type) {
        int i = building(type);
        return i < 0 ? 0 : labelImages[i];
    }

    /** The animation of a building in the fief scene: one step every ten levels, four at most. */
    static int getLevelFrame(int level) {
        int frame = level <= 0 ? 0 : (level - 1) / 10;
        return frame > 3 ? 3 : frame;
    }

    static int getPrerequisiteBuilding(int type, int level) {
        return perLevel(prereqTypes, type, level, -1);
    }

    static int getPrereqType(int type, int level) {
        return getPrerequisiteBuilding(type, level);
    }

    static int getRequiredBuilding(int type, int level) {
        return getPrerequisiteBuilding(type, level);
    }

    static int getRequiredBuildingLevel(int type, int level) {
        return perLevel(prereqLevels, type, level, 0);
    }

    static int getPrereqLevel(int type, int level) {
        return getRequiredBuildingLevel(type, level);
    }

    static int getRequiredTech(int type, int level) {
        return perLevel(reqTechs, type, level, -1);
    }

    static int getCopperOutput(int type, int level) {
        return perLevel(copperOutputs, type, level);
    }

    static int getGrainOutput(int type, int level) {
        return perLevel(grainOutputs, type, level);
    }

    static int getPopulationLimit(int type, int level) {
        return perLevel(populations, type, level);
    }

    static int getPopBonus(int type, int level) {
        return getPopulationLimit(type, level);
    }

    static int getRecruitQueues(int type, int level) {
        return perLevel(recruitQueues, type, level, 0);
    }

    static int getQueueCapacity(int type, int level) {
        return getRecruitQueues(type, level);
    }

    /** The copper output of a level as the build list shows it. */
    static String getCountText(int type, int level) {
        return "+" + getCopperOutput(type, level) + "/\u65f6";
    }

    /** The population a level adds, as the build list shows it. */
    static String getExtraText(int type, int level) {
        return "+" + getPopulationLimit(type, level);
    }

    /** The grain output of a level as the build list shows it. */
    static String getLevelName(int type, int level) {
        return "+" + getGrainOutput(type, level) + "/\u65f6";
    }
}
