/*
 * Parses one battle update from the DataReader stream p into static arrays that persist from call
 * to call: two sides of troops, a registry of up to 200 named units, and up to 30 command groups
 * holding start and end grids plus pooled attack, skill and retreat records. loadBattle reads a
 * leading byte first; 1 means the battle is over, and only optional army data follows. Any other
 * value is followed by times, side ids, troop groups per side, command groups and army data, which
 * must be read in exactly that order because the stream is consumed sequentially. The first update
 * seen outside game state 14 also builds the map image and finally switches to state 14 and
 * computes per-side offsets. getActorName and getUnitName turn a command's actor index back into a
 * name through the end grid and the unit registry.
 */
package unnamed;

public final class BattleLoader {
    /**
     * One score per side, re-read on every update; on entering state 14 it is shifted left by 3 to
     * get that side's offset.
     */
    private static short[] sideScores;

    /**
     * Parallel per-side troop tables indexed [side][index]; each update replaces every side's
     * arrays with new ones sized exactly to that side's troop count.
     */
    private static long[][] troopIds;
    private static int[][] troopX;
    private static int[][] troopY;
    private static long[][] troopTimes;
    private static short[][] troopPositions;
    private static short[][] troopOffsets;
    private static short[][] troopFrames;
    private static boolean[][] troopFlags;

    /**
     * Grids indexed [group][side][row][col]; a cell whose id is -1 is empty, and no value, extra
     * or details were read for it.
     */
    private static long[][][][] startIds;
    private static short[][][][] startValues;
    private static long[][][][] endIds;
    private static short[][][][] endValues;
    private static short[][][][] endExtras;
    private static byte[][][][] endStates;

    /**
     * commandTypes[group][cmd] holds the command's type byte and commandSlots[group][cmd] the
     * index of its record in that type's pool; a null commandTypes[group] marks a free group.
     */
    private static byte[][] commandTypes;
    private static byte[][] commandSlots;

    /**
     * Pool of 100 attack records; an attackActors entry of -1 marks a free slot.
     */
    private static byte[] attackActors;
    private static byte[] attackTargets;
    private static short[] attackValues;

    /**
     * Pool of 100 skill records; a skillActors entry of -1 marks a free slot.
     */
    private static short[] skillIds;
    private static byte[] skillActors;
    private static byte[] skillTargets;
    private static short[] skillValues;

    /**
     * Pool of 100 retreat records; a retreatTypes entry of -1 marks a free slot.
     */
    private static byte[] retreatTypes;
    private static byte[] retreatActors;

    /**
     * Device time minus server time, set only while it is still 0, so the first update fixes it.
     */
    private static long timeOffset;
    /**
     * Unit registry of 200 entries filled by appending; an id of -1 marks an unused entry, and
     * unitValues stays 0 until an end grid supplies a value.
     */
    private static long[] unitIds;
    private static String[] unitNames;
    private static byte[] unitTypes;
    private static long[] unitTimes;
    private static short[] unitValues;
    private static int screenHeight = DeviceInfo.getHeight();
    /**
     * Size of the "battleMap" image, read only when an update arrives outside state 14; used for
     * troop positions and the side-offset limit.
     */
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Per-side offset (score times 8, capped) and the room left between it and the cap, computed
     * once on entering state 14.
     */
    private static int[] sideOffsets;
    private static int[] sideSpaces;

    static {
        // Runs once when the class is first used, loading image and sprite resources through
        // Background before any battle is parsed.
        Canvas2.getFontHeight();
        Background.loadImage(664, 0);
        Background.loadSprite(664, 0);
        short[] imageIds = {885, 886};
        Background.loadImage(885, 0);
        Background.loadSprite(886, 0);
        String[] strategyLabels = {"调整战略", "全部调整", "召回", "全部召回", "最优攻击", "最强攻击", "最弱攻击"};
        short[] strategyIcons = {-1, -1, -1, -1, -1, -1, -1};
    }

    /**
     * p names a DataReader stream positioned at a battle message; every read advances it, so the
     * reads below must match the sender's layout field by field.
     */
    public static void loadBattle(String p)
    {
        // A leading byte of 1 takes the battle-over branch at the end; any other value is a normal
        // update.
        if (DataReader.readByte(p) != 1)
        {
            TipPanel.setLoading(false);
            // Outside state 14 this is the first update, so the old images are released and the
            // map image is created and measured before positions are computed.
            if (GameState.getState() != 14)
            {
                Background.releaseImages();
                Background.createImage("battleMap", 656, 0, 0);
                mapWidth = Background.getImageWidth("battleMap");
                mapHeight = Background.getImageHeight("battleMap");
            }
            // The first long is read only to advance past it.
            DataReader.readLong(p);
            long serverTime = DataReader.readLong(p);
            boolean hasDetails = DataReader.readBoolean(p);            // 是否有详细人物信息
            // Example: device time 1000 and server time 400 store 600, and later updates keep that
            // offset.
            if (timeOffset == 0L) {
                timeOffset = DeviceInfo.currentTime() - serverTime;
            }
            int[] sideIds = new int[] {DataReader.readInt(p), DataReader.readInt(p)};
            // First call only: allocates the per-side tables and the 200-entry registry, marking
            // every registry entry free with -1.
            if (sideScores == null) {
                sideScores = new short[2];
                troopIds = new long[2][];
                troopX = new int[2][];
                troopY = new int[2][];
                troopTimes = new long[2][];
                troopPositions = new short[2][];
                troopOffsets = new short[2][];
                troopFrames = new short[2][];
                troopFlags = new boolean[2][];
                unitIds = new long[200];
                unitNames = new String[200];
                unitTypes = new byte[200];
                unitTimes = new long[200];
                unitValues = new short[200];
                for (int n = 0; n < unitIds.length; ++n) {
                    unitIds[n] = -1L;
                }
            }
            // nextUnit becomes the first free registry entry; the appends below advance it and
            // stop once it reaches 200.
            int nextUnit = 0;
            for (int i = 0; i < unitIds.length; ++i) {
                if (unitIds[i] != -1L) {
                    continue;
                }
                nextUnit = i;
                break;
            }
            // For each side, the previous troops are copied into 200-entry scratch arrays at the
            // same indexes, and slot and count both end at the previous troop count, so new troops
            // are appended after them.
            for (int side = 0; side < 2; ++side) {
                sideScores[side] = DataReader.readShort(p);
                long[] ids = new long[200];
                int[] xs = new int[200];
                int[] ys = new int[200];
                long[] times = new long[200];
                short[] positions = new short[200];
                short[] offsets = new short[200];
                short[] frames = new short[200];
                boolean[] flags = new boolean[200];
                int slot = 0;
                int count = 0;
                if (troopIds[side] != null) {
                    for (int m = 0; m < troopIds[side].length; ++m) {
                        if (troopIds[side][m] == -1L) {
                            continue;
                        }
                        ids[m] = troopIds[side][m];
                        xs[m] = troopX[side][m];
                        ys[m] = troopY[side][m];
                        times[m] = troopTimes[side][m];
                        positions[m] = troopPositions[side][m];
                        offsets[m] = troopOffsets[side][m];
                        frames[m] = troopFrames[side][m];
                        flags[m] = troopFlags[side][m];
                        ++slot;
                        ++count;
                    }
                }
                byte groupCount = DataReader.readByte(p);
                for (int group = 0; group < groupCount; ++group) {
                    int x = DataReader.readInt(p);
                    int y = DataReader.readInt(p);
                    byte memberCount = DataReader.readByte(p);
                    // Members of a group are laid out 40 apart from this base; for mapHeight 480
                    // the base is 300, and in a five-member group member 2 gets 300 + 2 * 40 =
                    // 380.
                    int x_shift = mapHeight - 200 + 20;
                    if (memberCount < 5) {
                        // Groups with fewer than 5 members move their base by a multiple of 40
                        // derived through MathUtil from the number of missing members.
                        x_shift += MathUtil.round(MathUtil.halve(5 - memberCount)) * 40;
                    }
                    for (int member = 0; member < memberCount; ++member) {
                        long unitId = DataReader.readLong(p);
                        String name = DataReader.readString(p);
                        byte type = DataReader.readByte(p);
                        // Every member is appended to the registry while space remains, without
                        // checking for an existing entry, so an id can appear more than once and
                        // getUnitName returns the earliest match.
                        if (nextUnit < unitIds.length) {
                            unitIds[nextUnit] = unitId;
                            unitNames[nextUnit] = name;
                            unitTypes[nextUnit] = type;
                            unitTimes[nextUnit] = DeviceInfo.currentTime();
                            ++nextUnit;
                        }
                        // A troop already present only gets new coordinates and a new time; its
                        // position, offset, frame and flag are kept.
                        boolean isNew = true;
                        for (int idx = 0; idx < ids.length; ++idx) {
                            if (ids[idx] != unitId) {
                                continue;
                            }
                            xs[idx] = x;
                            ys[idx] = y;
                            times[idx] = DeviceInfo.currentTime();
                            isNew = false;
                            break;
                        }
                        // A new troop takes the next scratch slot while fewer than 200 are held;
                        // its offset, frame and flag keep their defaults of 0 and false.
                        if (isNew && slot < ids.length) {
                            ids[slot] = unitId;
                            xs[slot] = x;
                            ys[slot] = y;
                            times[slot] = DeviceInfo.currentTime();
                            positions[slot] = (short) (x_shift + member * 40);
                            ++count;
                            ++slot;
                        }
                    }
                }
                // The scratch arrays are compacted into exact-size arrays, skipping slots whose id
                // is 0, which are the slots never filled.
                troopIds[side] = new long[count];
                troopX[side] = new int[count];
                troopY[side] = new int[count];
                troopTimes[side] = new long[count];
                troopPositions[side] = new short[count];
                troopOffsets[side] = new short[count];
                troopFrames[side] = new short[count];
                troopFlags[side] = new boolean[count];
                int target = 0;
                for (int src = 0; src < ids.length; ++src) {
                    if (ids[src] == 0L) {
                        continue;
                    }
                    troopIds[side][target] = ids[src];
                    troopX[side][target] = xs[src];
                    troopY[side][target] = ys[src];
                    troopTimes[side][target] = times[src];
                    troopPositions[side][target] = positions[src];
                    troopOffsets[side][target] = offsets[src];
                    troopFrames[side][target] = frames[src];
                    troopFlags[side][target] = flags[src];
                    ++target;
                }
            }
            // First call only: allocates 30 command groups and the three pools of 100, marking
            // every pool slot free with -1.
            if (commandTypes == null) {
                startIds = new long[30][2][][];
                startValues = new short[30][2][][];
                endIds = new long[30][2][][];
                endValues = new short[30][2][][];
                endExtras = new short[30][2][][];
                endStates = new byte[30][2][][];
                commandTypes = new byte[30][];
                commandSlots = new byte[30][];
                attackActors = new byte[100];
                attackTargets = new byte[100];
                attackValues = new short[100];
                skillIds = new short[100];
                skillActors = new byte[100];
                skillTargets = new byte[100];
                skillValues = new short[100];
                retreatTypes = new byte[100];
                retreatActors = new byte[100];
                for (int i = 0; i < 100; ++i) {
                    attackActors[i] = -1;
                    skillActors[i] = -1;
                    retreatTypes[i] = -1;
                }
            }
            byte commandGroupCount = DataReader.readByte(p);
            // New groups start at the first free group and fill following indexes in order; if
            // none is free, the else branch logs a buffer-overflow error.
            int group = -1;
            for (int i = 0; i < commandTypes.length; ++i) {
                if (commandTypes[i] == null) {
                    group = i;
                    break;
                }
            }
            if (group >= 0) {
                for (int g = 0; g < commandGroupCount; ++g) {
                    // Stops reading groups once all 30 are used.
                    if (group >= commandTypes.length) {
                        DeviceInfo.logError("指令组缓冲区溢出！");
                        break;
                    }
                    // Start grid layout per side: a row count, then per row a column count and per
                    // cell a long id; only non-empty cells carry a short value and, when
                    // hasDetails is set, a name and a type that are appended to the registry.
                    startIds[group] = new long[2][][];
                    startValues[group] = new short[2][][];
                    for (int side = 0; side < 2; ++side) {
                        byte rows = DataReader.readByte(p);
                        startIds[group][side] = new long[rows][];
                        startValues[group][side] = new short[rows][];
                        for (int row = 0; row < rows; ++row) {
                            byte cols = DataReader.readByte(p);
                            startIds[group][side][row] = new long[cols];
                            startValues[group][side][row] = new short[cols];
                            for (int col = 0; col < cols; ++col) {
                                startIds[group][side][row][col] = DataReader.readLong(p);
                                if (startIds[group][side][row][col] != -1L) {
                                    startValues[group][side][row][col] = DataReader.readShort(p);
                                    if (hasDetails) {
                                        String unitName = DataReader.readString(p);
                                        byte unitType = DataReader.readByte(p);
                                        if (nextUnit < unitIds.length) {
                                            unitIds[nextUnit] = startIds[group][side][row][col];
                                            unitNames[nextUnit] = unitName;
                                            unitTypes[nextUnit] = unitType;
                                            unitTimes[nextUnit] = DeviceInfo.currentTime();
                                            ++nextUnit;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The end grid uses the start grid's layout but adds a second short per
                    // non-empty cell, and each such cell gets state 2 while empty cells keep state
                    // 0.
                    endIds[group] = new long[2][][];
                    endValues[group] = new short[2][][];
                    endExtras[group] = new short[2][][];
                    endStates[group] = new byte[2][][];
                    for (int side = 0; side < 2; ++side) {
                        byte rows = DataReader.readByte(p);
                        endIds[group][side] = new long[rows][];
                        endValues[group][side] = new short[rows][];
                        endExtras[group][side] = new short[rows][];
                        endStates[group][side] = new byte[rows][];
                        for (int row = 0; row < rows; ++row) {
                            byte cols = DataReader.readByte(p);
                            endIds[group][side][row] = new long[cols];
                            endValues[group][side][row] = new short[cols];
                            endExtras[group][side][row] = new short[cols];
                            endStates[group][side][row] = new byte[cols];
                            for (int col = 0; col < cols; ++col) {
                                endIds[group][side][row][col] = DataReader.readLong(p);
                                if (endIds[group][side][row][col] != -1L) {
                                    endValues[group][side][row][col] = DataReader.readShort(p);
                                    endExtras[group][side][row][col] = DataReader.readShort(p);
                                    if (hasDetails) {
                                        String unitName = DataReader.readString(p);
                                        byte unitType = DataReader.readByte(p);
                                        if (nextUnit < unitIds.length) {
                                            unitIds[nextUnit] = endIds[group][side][row][col];
                                            unitNames[nextUnit] = unitName;
                                            unitTypes[nextUnit] = unitType;
                                            unitTimes[nextUnit] = DeviceInfo.currentTime();
                                            ++nextUnit;
                                        }
                                    }

                                    // The first registry entry with this id receives the end value
                                    // only while its value is still 0, so the earliest value
                                    // recorded for a unit is kept.
                                    int unitIndex = -1;
                                    for (int i = 0; i < unitIds.length; ++i) {
                                        if (unitIds[i] != endIds[group][side][row][col]) {
                                            continue;
                                        }
                                        unitIndex = i;
                                        break;
                                    }
                                    if (unitIndex >= 0 && unitValues[unitIndex] == 0) {
                                        unitValues[unitIndex] = endValues[group][side][row][col];
                                    }
                                    endStates[group][side][row][col] = 2;
                                }
                            }
                        }
                    }

                    // Each command is a type byte followed by that type's payload, stored in the
                    // first free slot of its pool: type 0 reads actor, target and value; type 1
                    // reads a skill id byte widened to short, actor, target and value; type 2
                    // reads a retreat type and an actor; type 10 reads one byte that is not
                    // stored.
                    byte commandCount = DataReader.readByte(p);
                    commandTypes[group] = new byte[commandCount];
                    commandSlots[group] = new byte[commandCount];
                    for (int cmd = 0; cmd < commandCount; ++cmd) {
                        commandTypes[group][cmd] = DataReader.readByte(p);
                        // Commands of type 10 and of any other type without a pool keep slot 0.
                        int slotIndex = 0;
                        if (commandTypes[group][cmd] == 0) {    // type = attack
                            boolean found = false;
                            for (int i = 0; i < attackActors.length; ++i) {
                                if (attackActors[i] != -1) {
                                    continue;
                                }
                                attackActors[i] = DataReader.readByte(p);
                                attackTargets[i] = DataReader.readByte(p);
                                attackValues[i] = DataReader.readShort(p);
                                // The actor byte is resolved to a name through this group's end
                                // grid; a negative target writes an extra error line.
                                DeviceInfo.log(getActorName(endIds[group], attackActors[i]) + " 攻击 ");
                                if (attackTargets[i] < 0) {
                                    DeviceInfo.logError("城墙");
                                }
                                found = true;
                                slotIndex = i;
                                break;
                            }
                            if (!found) {
                                DeviceInfo.logError("普通攻击指令缓冲溢出");
                            }
                        } else if (commandTypes[group][cmd] == 1) {    // type = skill
                            boolean found = false;
                            for (int i = 0; i < skillActors.length; ++i) {
                                if (skillActors[i] != -1) {
                                    continue;
                                }
                                skillIds[i] = (short) DataReader.readByte(p);
                                skillActors[i] = DataReader.readByte(p);
                                skillTargets[i] = DataReader.readByte(p);
                                skillValues[i] = DataReader.readShort(p);
                                found = true;
                                slotIndex = i;
                                break;
                            }
                            if (!found) {
                                DeviceInfo.logError("技能攻击指令缓冲溢出");
                            }
                        } else if (commandTypes[group][cmd] == 2) {    // type = retreat
                            boolean found = false;
                            for (int i = 0; i < retreatTypes.length; ++i) {
                                if (retreatTypes[i] != -1) {
                                    continue;
                                }
                                retreatTypes[i] = DataReader.readByte(p);
                                retreatActors[i] = DataReader.readByte(p);
                                found = true;
                                slotIndex = i;
                                DeviceInfo.log(getActorName(endIds[group], retreatActors[i]) + " 撤退！");
                                break;
                            }
                            if (!found) {
                                DeviceInfo.logError("撤退指令缓冲溢出");
                            }
                        } else if (commandTypes[group][cmd] == 10) {
                            DataReader.readByte(p);
                        }
                        commandSlots[group][cmd] = (byte) slotIndex;
                    }
                    // The next group goes to the following index.
                    ++group;
                }
            } else {
                DeviceInfo.logError("指令组缓冲区溢出！");
            }

            boolean hasArmyData;
            // The first flag says an army section is present and the second whether it holds data
            // for ArmyData.read.
            if (hasArmyData = DataReader.readBoolean(p)) {
                if (DataReader.readBoolean(p)) {
                    ArmyData.read(p);
                }
            }
            // Only the update that enters state 14 computes side offsets; later updates keep them.
            if (GameState.getState() != 14)
            {
                GameState.setState(14);
                sideOffsets = new int[2];
                sideSpaces = new int[2];
                // Example: with mapWidth 1600 the limit is 272, so a score of 20 gives offset 160
                // and space 112, while a score of 50 gives 400, capped to 272 with space 0.
                final int limit = mapWidth / 2 - 528;
                for (int side = 0; side < 2; ++side) {
                    sideOffsets[side] = (short) (sideScores[side] << 3);
                    if (sideOffsets[side] > limit) {
                        sideOffsets[side] = limit;
                    }
                    sideSpaces[side] = limit - sideOffsets[side];
                }
            }
        } else {
            // Battle over: shows a message, clears input and reads the army data only when the
            // flag says it is present.
            TipPanel.showMessage("战斗已经结束！");
            InputState.clear();
            if (DataReader.readBoolean(p)) {
                ArmyData.read(p);
            }
        }
    }

    /**
     * actor is a flat index over both sides of the end grid, with side 0's cells first, counted as
     * side 0's row count times the length of its first row; e.g. 3 rows of 5 give 15 cells, so
     * actor 17 maps to side 1, cell 2, which is row 0, column 2 when side 1's rows hold 5 cells.
     * Negative actors, empty grids and out-of-range cells give "".
     */
    private static String getActorName(long[][][] cells, int actor) {
        if (actor < 0 || cells[0].length == 0 || cells[0][0].length == 0) {
            return "";
        }
        int cellsPerSide = cells[0].length * cells[0][0].length;
        int sideIndex = actor < cellsPerSide ? 0 : 1;
        int cell = sideIndex == 1 ? actor - cellsPerSide : actor;
        if (cells[sideIndex].length == 0 || cells[sideIndex][0].length == 0) {
            return "";
        }
        int row = cell / cells[sideIndex][0].length;
        int col = cell % cells[sideIndex][0].length;
        if (row >= cells[sideIndex].length || col >= cells[sideIndex][row].length) {
            return "";
        }
        return getUnitName(cells[sideIndex][row][col]);
    }

    private static String getUnitName(long id) {    // 传入一个角色的id，返回角色姓名
        // Linear scan in which the first matching entry wins; an id that is not found gives "".
        for (int i = 0; i < unitIds.length; ++i) {
            if (unitIds[i] == id) {
                return unitNames[i];
            }
        }
        return "";
    }
}
