/*
 * Keeps the logged-in player's state in static fields that server messages fill and that the rest
 * of the game reads back through getters and their many aliases. loadBase and readPlayer read a
 * full record. loadDelta applies a counted list of tagged field changes, then an optional
 * unit-name table. loadProgress and loadDailyTimers overwrite whole groups of fields. Each loader
 * reads its fields from the source in a fixed order, so that order must match what the sender
 * wrote. Between server updates, tick turns the hourly copper and grain rates into amounts, and
 * clear with resetSession puts fields back to their logged-out values.
 */
package unnamed;

public final class SaveRecord {
   /**
    * -1 until loadBase or a tag -1 entry in loadDelta supplies a value; loadDelta also puts it
    * back to -1 when its first byte is 1, and clear does the same.
    */
   private static long sessionId = -1L;
   private static String playerName;
   private static int level;
   private static String guildName;
   private static int guildRank;
   private static long gold;
   private static long diamonds;
   private static int stamina;
   private static long exp;
   private static long coins;
   private static short vipLevel;
   private static short honor;
   private static short prestige;
   private static short morale;
   private static String avatar;
   private static String signature;
   private static long lastLoginTime;
   private static String serverName;
   private static long serverId;
   private static String serverAddress;
   private static long cooldownEnd;
   private static String title;
   private static long pendingMail;
   private static int arenaRank;
   private static short arenaScore;
   private static short arenaTimes;
   private static int dailyCount;
   private static byte mode;
   /**
    * -1 means no task; setTaskId(-1) and a tag 30 change to -1 also blank the other task fields.
    */
   private static long taskId = -1L;
   private static String taskName = "";
   private static int taskProgress;
   private static int taskTarget;
   private static long taskStartTime;
   private static int taskStage;
   private static int taskStep;
   private static int taskRetry;
   private static String taskDesc = "";
   private static String taskDetail = "";
   private static String taskHint = "";
   /**
    * Read only through getRankTitle, which indexes it directly, so only 0 to 2 are valid indexes.
    */
   private static String[] rankTitles = new String[]{"团长", "副团长", "成员"};
   /**
    * Both lists are replaced whole by loadDelta tags 41 and 42 and searched by getRoleOf; they
    * stay null until then and again after resetSession.
    */
   private static String[] viceLeaderNames;
   private static String[] memberNames;
   private static long dailyTimer1;
   private static long dailyTimer2;
   private static long dailyTimer3;
   private static long dailyTimer4;
   private static long dailyTimer5;
   private static long dailyTimer6;
   private static long dailyTimer7;
   private static long dailyTimer8;
   private static long dailyTimer9;
   private static long dailyTimer10;
   private static long dailyTimer11;
   private static long dailyTimer12;
   /**
    * Null until loadFlags runs; the position in the array is the flag number passed to isFlagSet.
    */
   private static boolean[] featureFlags;
   /**
    * Parallel jagged arrays built together in loadDelta: unitNames[g][i] is the name for
    * unitIds[g][i].
    */
   static short[][] unitIds;
   private static String[][] unitNames;

   public static void loadFlags(String source) {
      // The count byte sizes the array, then one boolean is read per entry, so flag 0 is the first
      // boolean after the count.
      byte count = DataReader.readByte(source);
      featureFlags = new boolean[count];

      for(int i = 0; i < count; ++i) {
         featureFlags[i] = DataReader.readBoolean(source);
      }

   }

   /**
    * Linear search over every group in order, returning the first name whose id matches. For
    * unitIds {{5,7},{9}}, id 9 gives unitNames[1][0]. With no table loaded, or no match, it
    * returns the empty string.
    */
   public static String getUnitName(int id) {
      if (unitIds != null) {
         for(int group = 0; group < unitIds.length; ++group) {
            for(int i = 0; i < unitIds[group].length; ++i) {
               if (unitIds[group][i] == id) {
                  return unitNames[group][i];
               }
            }
         }
      }

      return "";
   }

   /**
    * Clears only the guild name lists and the task, leaving sessionId and the player fields alone.
    * Unlike setTaskId(-1), it sets the task strings to null rather than "", so the task-string
    * getters return null until the next task load.
    */
   public static void resetSession() {
      viceLeaderNames = null;
      memberNames = null;
      taskId = -1L;
      taskName = null;
      taskProgress = 0;
      taskTarget = 0;
      taskStartTime = 0L;
      taskStage = 0;
      taskStep = 0;
      taskRetry = 0;
      taskDesc = null;
      taskDetail = null;
      taskHint = null;
   }

   /**
    * Twenty fields in this fixed order: long, string, int, string, int, long, long, int, long,
    * long, four shorts, two strings, long, string, long, string. readPlayer starts with this call.
    */
   public static void loadBase(String source) {
      sessionId = DataReader.readLong(source);
      playerName = DataReader.readString(source);
      level = DataReader.readInt(source);
      guildName = DataReader.readString(source);
      guildRank = DataReader.readInt(source);
      gold = DataReader.readLong(source);
      diamonds = DataReader.readLong(source);
      stamina = DataReader.readInt(source);
      exp = DataReader.readLong(source);
      coins = DataReader.readLong(source);
      vipLevel = DataReader.readShort(source);
      honor = DataReader.readShort(source);
      prestige = DataReader.readShort(source);
      morale = DataReader.readShort(source);
      avatar = DataReader.readString(source);
      signature = DataReader.readString(source);
      lastLoginTime = DataReader.readLong(source);
      serverName = DataReader.readString(source);
      serverId = DataReader.readLong(source);
      serverAddress = DataReader.readString(source);
   }

   public static void loadDelta(String source) {
      // A leading byte of 1 ends the session: sessionId becomes -1, GameState is told with 0, and
      // no tagged entries are read. The trailing unit-table boolean at the end of the method is
      // still read in both branches.
      if (DataReader.readByte(source) == 1) {
         sessionId = -1L;
         GameState.onSessionChange(0);
      } else {
         // The int is an offset from the current device time; getCooldownRemainingSeconds divides
         // the difference by 1000, so the offset is taken in the same milliseconds as
         // DeviceInfo.currentTime.
         cooldownEnd = DeviceInfo.currentTime() + DataReader.readInt(source);

         byte fieldId;
         // The count of tagged entries that follow; each entry is a tag byte, then that tag's
         // values. A tag outside -1..45 reads no value, so the sender must only use the tags
         // handled here.
         byte count = fieldId = DataReader.readByte(source);

         for(int i = 0; i < count; ++i) {
            // Tag -1 carries a new sessionId, and GameState.onSessionChange(1) fires only when the
            // id actually differs from the old one.
            if ((fieldId = DataReader.readByte(source)) == -1) {
               long oldSessionId = sessionId;
               sessionId = DataReader.readLong(source);
               if (oldSessionId != sessionId) {
                  GameState.onSessionChange(1);
               }
            } else if (fieldId == 0) {
               level = DataReader.readInt(source);
            } else if (fieldId == 1) {
               guildRank = DataReader.readInt(source);
            } else if (fieldId == 2) {
               gold = DataReader.readLong(source);
            } else if (fieldId == 3) {
               diamonds = DataReader.readLong(source);
            } else if (fieldId == 4) {
               stamina = DataReader.readInt(source);
            } else if (fieldId == 5) {
               exp = DataReader.readLong(source);
            } else if (fieldId == 6) {
               coins = DataReader.readLong(source);
            } else if (fieldId == 7) {
               vipLevel = DataReader.readShort(source);
            } else if (fieldId == 8) {
               honor = DataReader.readShort(source);
            } else if (fieldId == 9) {
               prestige = DataReader.readShort(source);
            } else if (fieldId == 10) {
               morale = DataReader.readShort(source);
            } else if (fieldId == 11) {
               avatar = DataReader.readString(source);
            } else if (fieldId == 12) {
               signature = DataReader.readString(source);
            } else if (fieldId == 13) {
               // Tags 13 and 14 each carry two values, a long followed by a string.
               lastLoginTime = DataReader.readLong(source);
               serverName = DataReader.readString(source);
            } else if (fieldId == 14) {
               serverId = DataReader.readLong(source);
               serverAddress = DataReader.readString(source);
            } else if (fieldId == 15) {
               dailyTimer1 = DataReader.readLong(source);
            } else if (fieldId == 16) {
               dailyTimer2 = DataReader.readLong(source);
            } else if (fieldId == 17) {
               dailyTimer3 = DataReader.readLong(source);
            } else if (fieldId == 18) {
               dailyTimer4 = DataReader.readLong(source);
            } else if (fieldId == 19) {
               dailyTimer5 = DataReader.readLong(source);
            } else if (fieldId == 20) {
               dailyTimer6 = DataReader.readLong(source);
            } else if (fieldId == 21) {
               dailyTimer7 = DataReader.readLong(source);
            } else if (fieldId == 22) {
               dailyTimer8 = DataReader.readLong(source);
            } else if (fieldId == 23) {
               dailyTimer9 = DataReader.readLong(source);
            } else if (fieldId == 24) {
               dailyTimer10 = DataReader.readLong(source);
            } else if (fieldId == 25) {
               dailyTimer11 = DataReader.readLong(source);
            } else if (fieldId == 26) {
               dailyTimer12 = DataReader.readLong(source);
            } else if (fieldId == 27) {
               arenaRank = DataReader.readShort(source);
            } else if (fieldId == 28) {
               arenaScore = DataReader.readShort(source);
            } else if (fieldId == 29) {
               arenaTimes = DataReader.readShort(source);
            } else if (fieldId == 30) {
               // Only a change from a real task to -1 blanks the task fields through setTaskId. A
               // change from -1 to -1, or to another id, leaves them as they are, so later tags in
               // the same message can fill them.
               long oldTaskId = taskId;
               taskId = DataReader.readLong(source);
               if (oldTaskId != -1L && taskId == -1L) {
                  setTaskId(-1L);
               }
            } else if (fieldId == 31) {
               taskName = DataReader.readString(source);
            } else if (fieldId == 32) {
               taskProgress = DataReader.readShort(source);
            } else if (fieldId == 33) {
               taskTarget = DataReader.readShort(source);
            } else if (fieldId == 34) {
               taskStartTime = DataReader.readLong(source);
            } else if (fieldId == 35) {
               taskStage = DataReader.readShort(source);
            } else if (fieldId == 36) {
               taskStep = DataReader.readShort(source);
            } else if (fieldId == 37) {
               // The retry count arrives as one byte here but as a short in loadProgress.
               taskRetry = DataReader.readByte(source);
            } else if (fieldId == 38) {
               taskDesc = DataReader.readString(source);
            } else if (fieldId == 39) {
               taskDetail = DataReader.readString(source);
            } else if (fieldId == 40) {
               taskHint = DataReader.readString(source);
            } else if (fieldId == 41) {
               // The size byte replaces the whole vice-leader list rather than merging into it;
               // tag 42 does the same for members.
               byte size = DataReader.readByte(source);
               viceLeaderNames = new String[size];

               for(int j = 0; j < size; ++j) {
                  viceLeaderNames[j] = DataReader.readString(source);
               }
            } else if (fieldId == 42) {
               byte size = DataReader.readByte(source);
               memberNames = new String[size];

               for(int j = 0; j < size; ++j) {
                  memberNames[j] = DataReader.readString(source);
               }
            } else if (fieldId == 43) {
               dailyCount = DataReader.readByte(source);
            } else if (fieldId == 44) {
               title = DataReader.readString(source);
               // Tag 44 carries the title string followed by an int that is widened into the long
               // pendingMail.
               pendingMail = (long)DataReader.readInt(source);
            } else if (fieldId == 45) {
               mode = DataReader.readByte(source);
            }
         }
      }

      // When this boolean is true the whole unit table is rebuilt. For example, 2 groups with
      // sizes 1 and 2 give unitIds [[a],[b,c]], each id read just before its name. When it is
      // false the previous table is kept.
      if (DataReader.readBoolean(source)) {
         byte groups = DataReader.readByte(source);
         unitIds = new short[groups][];
         unitNames = new String[groups][];

         for(int i = 0; i < groups; ++i) {
            byte size = DataReader.readByte(source);
            unitIds[i] = new short[size];
            unitNames[i] = new String[size];

            for(int j = 0; j < size; ++j) {
               unitIds[i][j] = DataReader.readShort(source);
               unitNames[i][j] = DataReader.readString(source);
            }
         }
      }

   }

   /**
    * Twelve longs in timer order 1 to 12, the same values that tags 15 to 26 of loadDelta set one
    * at a time.
    */
   public static void loadDailyTimers(String source) {
      dailyTimer1 = DataReader.readLong(source);
      dailyTimer2 = DataReader.readLong(source);
      dailyTimer3 = DataReader.readLong(source);
      dailyTimer4 = DataReader.readLong(source);
      dailyTimer5 = DataReader.readLong(source);
      dailyTimer6 = DataReader.readLong(source);
      dailyTimer7 = DataReader.readLong(source);
      dailyTimer8 = DataReader.readLong(source);
      dailyTimer9 = DataReader.readLong(source);
      dailyTimer10 = DataReader.readLong(source);
      dailyTimer11 = DataReader.readLong(source);
      dailyTimer12 = DataReader.readLong(source);
   }

   /**
    * The same task fields as loadDelta tags 30 to 40, in tag order. Here taskId is assigned
    * directly, so a -1 does not blank the other fields.
    */
   public static void loadProgress(String source) {
      taskId = DataReader.readLong(source);
      taskName = DataReader.readString(source);
      taskProgress = DataReader.readShort(source);
      taskTarget = DataReader.readShort(source);
      taskStartTime = DataReader.readLong(source);
      taskStage = DataReader.readShort(source);
      taskStep = DataReader.readShort(source);
      taskRetry = DataReader.readShort(source);
      taskDesc = DataReader.readString(source);
      taskDetail = DataReader.readString(source);
      taskHint = DataReader.readString(source);
   }

   public static boolean isFlagSet(int index) {
      // Any index outside the loaded array answers false; with 3 flags, isFlagSet(10) is false.
      // featureFlags must already be loaded, because its length is read before the range test.
      return index >= 0 && index < featureFlags.length ? featureFlags[index] : false;
   }

   public static void setSessionId(long id) {
      sessionId = id;
   }

   public static long getSessionId() {
      return sessionId;
   }

   public static String getPlayerName() {
      return playerName;
   }

   public static int getLevel() {
      return level;
   }

   public static String getGuildName() {
      return guildName;
   }

   public static void setGuildRank(int rank) {
      guildRank = rank;
   }

   public static int getGuildRank() {
      return guildRank;
   }

   public static void setGold(long value) {
      gold = value;
   }

   public static long getGold() {
      return gold;
   }

   public static void setDiamonds(long value) {
      diamonds = value;
   }

   public static long getDiamonds() {
      return diamonds;
   }

   public static void setStamina(int value) {
      stamina = value;
   }

   public static int getStamina() {
      return stamina;
   }

   public static void setExp(long value) {
      exp = value;
   }

   public static long getExp() {
      return exp;
   }

   public static void setCoins(long value) {
      coins = value;
   }

   public static long getCoins() {
      return coins;
   }

   public static void setVipLevel(short value) {
      vipLevel = value;
   }

   public static short getVipLevel() {
      return vipLevel;
   }

   public static void setHonor(short value) {
      honor = value;
   }

   public static short getHonor() {
      return honor;
   }

   public static void setPrestige(short value) {
      prestige = value;
   }

   public static short getPrestige() {
      return prestige;
   }

   public static void setMorale(short value) {
      morale = value;
   }

   public static short getMorale() {
      return morale;
   }

   public static void setAvatar(String value) {
      avatar = value;
   }

   public static String getAvatar() {
      return avatar;
   }

   public static void setSignature(String sig) {
      signature = sig;
   }

   public static String getSignature() {
      return signature;
   }

   public static long getLastLoginTime() {
      return lastLoginTime;
   }

   public static String getServerName() {
      return serverName;
   }

   public static long getServerId() {
      return serverId;
   }

   public static String getServerAddress() {
      return serverAddress;
   }

   public static byte getMode() {
      return mode;
   }

   public static long getDailyTimer1() {
      return dailyTimer1;
   }

   public static long getDailyTimer2() {
      return dailyTimer2;
   }

   public static long getDailyTimer3() {
      return dailyTimer3;
   }

   public static long getDailyTimer4() {
      return dailyTimer4;
   }

   public static long getDailyTimer5() {
      return dailyTimer5;
   }

   public static long getDailyTimer6() {
      return dailyTimer6;
   }

   public static long getDailyTimer7() {
      return dailyTimer7;
   }

   public static long getDailyTimer8() {
      return dailyTimer8;
   }

   public static long getDailyTimer9() {
      return dailyTimer9;
   }

   public static long getDailyTimer10() {
      return dailyTimer10;
   }

   public static long getDailyTimer11() {
      return dailyTimer11;
   }

   public static long getDailyTimer12() {
      return dailyTimer12;
   }

   public static long getCooldownRemainingSeconds() {
      long remaining;
      // A cooldown already past is clamped to 0 before the division. With cooldownEnd 5,500 ms
      // ahead the result is 5, because integer division drops the fraction.
      if ((remaining = cooldownEnd - DeviceInfo.currentTime()) < 0L) {
         remaining = 0L;
      }

      return remaining / 1000L;
   }

   public static long getPendingMail() {
      return pendingMail;
   }

   public static void setPendingMail(long mail) {
      pendingMail = mail;
   }

   public static String getTitle() {
      return title;
   }

   public static void setTitle(String value) {
      title = value;
   }

   public static int getArenaRank() {
      return arenaRank;
   }

   public static int getArenaScore() {
      return arenaScore;
   }

   public static int getArenaTimes() {
      return arenaTimes;
   }

   public static long getTaskId() {
      return taskId;
   }

   public static int getDailyCount() {
      return dailyCount;
   }

   public static void setDailyCount(int value) {
      dailyCount = value;
   }

   /**
    * Any id other than -1 keeps the current task fields; only -1 resets them, the strings to ""
    * and the numbers to 0.
    */
   public static void setTaskId(long id) {
      taskId = id;
      if (id == -1L) {
         taskName = "";
         taskProgress = 0;
         taskTarget = 0;
         taskStartTime = 0L;
         taskStage = 0;
         taskStep = 0;
         taskRetry = 0;
         taskDesc = "";
         taskDetail = "";
         taskHint = "";
      }

   }

   public static String getTaskName() {
      return taskName;
   }

   public static int getTaskProgress() {
      return taskProgress;
   }

   public static void setTaskProgress(int value) {
      taskProgress = value;
   }

   public static int getTaskTarget() {
      return taskTarget;
   }

   public static void setTaskTarget(int value) {
      taskTarget = value;
   }

   public static long getTaskStartTime() {
      return taskStartTime;
   }

   public static int getTaskStage() {
      return taskStage;
   }

   public static int getTaskStep() {
      return taskStep;
   }

   public static String getTaskDesc() {
      return taskDesc;
   }

   public static void setTaskDesc(String value) {
      taskDesc = value;
   }

   public static String getTaskDetail() {
      return taskDetail;
   }

   public static void setTaskDetail(String value) {
      taskDetail = value;
   }

   public static String getTaskHint() {
      return taskHint;
   }

   public static int getTaskRetry() {
      return taskRetry;
   }

   public static String getRankTitle(int index) {
      return rankTitles[index];
   }

   /**
    * The checks run in order: a name equal to guildName gives 1, a name in the vice-leader list
    * gives 2, a name in the member list gives 3, and 0 otherwise. Lists not yet loaded are
    * skipped.
    */
   public static int getRoleOf(String name) {
      if (guildName != null && name.equals(guildName)) {
         return 1;
      } else {
         int i;
         if (viceLeaderNames != null) {
            for(i = 0; i < viceLeaderNames.length; ++i) {
               if (viceLeaderNames[i].equals(name)) {
                  return 2;
               }
            }
         }

         if (memberNames != null) {
            for(i = 0; i < memberNames.length; ++i) {
               if (memberNames[i].equals(name)) {
                  return 3;
               }
            }
         }

         return 0;
      }
   }

   // ---- The player's own record in this game: ids, portrait, rank, resources and limits ----

   private static long playerId = -1L;
   /**
    * -1 until readPlayer reads a portrait icon, and clear sets it back to -1.
    */
   private static short playerIcon = -1;
   /**
    * The player's identity (rank) in the country; 5 is a vagrant without a country.
    */
   private static byte identity = 5;
   /**
    * The amounts grain, population and the cap, plus the two hourly rates, come only from
    * readPlayer; tick then raises grain and coins between records.
    */
   private static long grain;
   private static long population;
   private static long populationCap;
   private static long copperRate;
   private static long grainRate;
   private static int resourcePoints;
   private static int maxResourcePoints;
   private static int maxFiefs;
   private static int generalLimit;
   private static int stamp;
   /**
    * Server time of the last resource accrual in tick, 0 before the first.
    */
   private static long lastTick;
   /**
    * Holds the rate-times-milliseconds remainder not yet worth a whole unit; after each tick it is
    * below 3,600,000.
    */
   private static long copperCarry;
   private static long grainCarry;
   /**
    * The flag and the text that close the periodic sync answer (HostPoller).
    */
   private static boolean syncFlag;
   /**
    * Only written by setText; setFlag does the same for syncFlag.
    */
   private static String syncText = "";
   /**
    * The other player whose info the player info dialog shows (his achievements are listed with
    * these).
    */
   public static long viewedId = -1L;
   public static String viewedName = "";
   /**
    * leaderName and the fields below it are filled only by loadCorps, in this order.
    */
   private static String leaderName = "";
   private static int memberCount;
   private static int memberMax;
   private static int worldRank;
   private static int countryRank;
   private static String notice = "";
   private static String declaration = "";

   /**
    * The player record sent at game login: the loadBase fields (the country id first, then name,
    * level, corps, gold, silver, stamina, exp, copper, ...), then long player id, short portrait
    * icon, byte identity, long grain, long population, long population cap, long copper per hour,
    * long grain per hour, short resource points, short resource point limit, byte fief limit, byte
    * general limit per fief, int market stamp, then the feature flags (loadFlags: byte count and
    * that many booleans; 9 country member, 10 has a master or apprentice, 11 has sworn brothers).
    */
   public static void readPlayer(String source) {
      loadBase(source);
      playerId = DataReader.readLong(source);
      playerIcon = DataReader.readShort(source);
      identity = DataReader.readByte(source);
      grain = DataReader.readLong(source);
      population = DataReader.readLong(source);
      populationCap = DataReader.readLong(source);
      copperRate = DataReader.readLong(source);
      grainRate = DataReader.readLong(source);
      resourcePoints = DataReader.readShort(source);
      maxResourcePoints = DataReader.readShort(source);
      maxFiefs = DataReader.readByte(source);
      generalLimit = DataReader.readByte(source);
      stamp = DataReader.readInt(source);
      // The flags are read last, after all the fixed fields of the record.
      loadFlags(source);
      // Starts the accrual clock at login, so the first tick adds income only for the time since
      // this record arrived.
      lastTick = GameState.getServerTime();
   }

   /**
    * True when the player has a master or an apprentice (feature flag 10).
    */
   public static boolean hasMentorship() {
      // The null check comes first because isFlagSet reads featureFlags.length before it tests the
      // index.
      return featureFlags != null && isFlagSet(10);
   }

   /**
    * True when the player has sworn brothers (feature flag 11).
    */
   public static boolean hasSwornBrothers() {
      return featureFlags != null && isFlagSet(11);
   }

   /**
    * The player's corps detail: string leader name, short member count, short member limit, int
    * world rank, int country rank, string notice, string declaration.
    */
   public static void loadCorps(String source) {
      leaderName = DataReader.readString(source);
      memberCount = DataReader.readShort(source);
      memberMax = DataReader.readShort(source);
      worldRank = DataReader.readInt(source);
      countryRank = DataReader.readInt(source);
      notice = DataReader.readString(source);
      declaration = DataReader.readString(source);
   }

   /**
    * Forgets the player on logout: the country id goes back to -1 and every amount to 0.
    */
   public static void clear() {
      // Task and guild lists are cleared through resetSession first. Fields not named below, such
      // as exp, stamina, guildName and featureFlags, keep their values until the next readPlayer.
      resetSession();
      sessionId = -1L;
      playerId = -1L;
      playerName = null;
      playerIcon = -1;
      identity = 5;
      level = 0;
      gold = 0L;
      diamonds = 0L;
      coins = 0L;
      grain = 0L;
      population = 0L;
      populationCap = 0L;
      copperRate = 0L;
      grainRate = 0L;
      resourcePoints = 0;
      maxResourcePoints = 0;
      maxFiefs = 0;
      generalLimit = 0;
      lastTick = 0L;
      copperCarry = 0L;
      grainCarry = 0L;
      viewedId = -1L;
      viewedName = "";
   }

   /**
    * Once a frame: copper and grain grow by their hourly rates between the server's updates. The
    * parts of a unit not yet earned carry over, so 1200 per hour adds one copper every 3 seconds.
    */
   public static void tick() {
      long now = GameState.getServerTime();
      // Before the first record, after clear, or when server time has gone backwards, it only
      // resyncs the clock and adds nothing.
      if (lastTick == 0L || now < lastTick) {
         lastTick = now;
         return;
      }
      long elapsed = now - lastTick;
      // Under a second it returns without moving lastTick, so elapsed keeps growing until a full
      // second has passed.
      if (elapsed < 1000L) {
         return;
      }
      lastTick = now;
      // Rate per hour times elapsed milliseconds; dividing by 3,600,000 (milliseconds per hour)
      // gives whole units. With rate 1200, 2000 ms gives a carry of 2,400,000 and no copper. A
      // further 1500 ms makes it 4,200,000, which adds 1 copper and keeps 600,000.
      copperCarry += copperRate * elapsed;
      grainCarry += grainRate * elapsed;
      coins += copperCarry / 3600000L;
      grain += grainCarry / 3600000L;
      copperCarry %= 3600000L;
      grainCarry %= 3600000L;
   }

   /**
    * The remembered login account: record "king_account", chunk 1 holds string account, string
    * password (empty when not kept) and string extra. DataReader.load reads it back.
    */
   public static void saveAccount(String account, String password, String extra) {
      DataReader.beginWrite("king_account");
      DataReader.writeString("king_account", account);
      DataReader.writeString("king_account", password);
      DataReader.writeString("king_account", extra);
      // The bytes are taken from the write buffer before closeWrite, then stored as chunk 1
      // between openRecord and closeRecord.
      byte[] data = DataReader.toBytes("king_account");
      DataReader.closeWrite("king_account");
      DataReader.openRecord("king_account");
      DataReader.writeChunk("king_account", 1, data);
      DataReader.closeRecord("king_account");
   }

   /**
    * Same as saveAccount.
    */
   public static void store(String account, String password, String extra) {
      saveAccount(account, password, extra);
   }

   public static long getPlayerId() {
      return playerId;
   }

   public static long getId() {
      return playerId;
   }

   public static long getRoleId() {
      return playerId;
   }

   public static short getPlayerIcon() {
      return playerIcon;
   }

   public static String getName() {
      return playerName;
   }

   public static String getSelfName() {
      return playerName;
   }

   public static String currentName() {
      return playerName;
   }

   public static String playerName() {
      return playerName;
   }

   public static void setLevel(int value) {
      level = value;
   }

   public static void setExperience(long value) {
      exp = value;
   }

   /**
    * The country id is kept as the session id: -1 means no country.
    */
   public static long getCountryId() {
      return sessionId;
   }

   public static long getCurrentId() {
      return sessionId;
   }

   public static int getRank() {
      return identity;
   }

   public static int getIdentity() {
      return identity;
   }

   public static int getViewMode() {
      return identity;
   }

   public static int getState() {
      return identity;
   }

   // Gold, silver (kept in diamonds) and copper (kept in coins).

   public static long countGold() {
      return gold;
   }

   public static long getGoldCount() {
      return gold;
   }

   public static long getPrimaryBalance() {
      return gold;
   }

   public static long getSilver() {
      return diamonds;
   }

   public static void setSilver(long value) {
      diamonds = value;
   }

   public static void setGems(long value) {
      diamonds = value;
   }

   public static long getTicketCount() {
      return diamonds;
   }

   public static long getCoupon() {
      return diamonds;
   }

   public static long getSecondaryBalance() {
      return diamonds;
   }

   public static long getCopper() {
      return coins;
   }

   public static void setCopper(long value) {
      coins = value;
   }

   public static long coins() {
      return coins;
   }

   public static long grain() {
      return grain;
   }

   public static int getMoney() {
      // Narrows the long to int, so copper above Integer.MAX_VALUE wraps around.
      return (int) coins;
   }

   public static long getGrain() {
      return grain;
   }

   public static long getFood() {
      return grain;
   }

   public static long getBudget() {
      return grain;
   }

   public static void setGrain(long value) {
      grain = value;
   }

   public static void setFood(long value) {
      grain = value;
   }

   /**
    * An update string of comma-separated amounts: gold, silver, copper, grain. Missing or empty
    * fields leave that amount as it is.
    */
   public static void applyUpdate(String update) {
      // A null update changes nothing.
      if (update == null) {
         return;
      }
      String[] parts = TextUtils.splitText(update, ",", false);
      // Only the first four fields count. For "100,,50" gold becomes 100, silver stays unchanged,
      // copper becomes 50 and grain stays unchanged.
      for (int i = 0; i < parts.length && i < 4; ++i) {
         // Empty fields and fields that DeviceInfo.isNumeric rejects are skipped, leaving that
         // amount unchanged.
         if (parts[i].length() == 0 || !DeviceInfo.isNumeric(parts[i])) {
            continue;
         }
         long value = Long.parseLong(parts[i]);
         if (i == 0) {
            gold = value;
         } else if (i == 1) {
            diamonds = value;
         } else if (i == 2) {
            coins = value;
         } else {
            grain = value;
         }
      }
   }

   public static long getPopulation() {
      return population;
   }

   public static long getPopCount() {
      return population;
   }

   public static long getPopulationCap() {
      return populationCap;
   }

   public static long getMaxPopulation() {
      return populationCap;
   }

   public static long getPopMax() {
      return populationCap;
   }

   public static long getCopperRate() {
      return copperRate;
   }

   public static long getTotalCopper() {
      // Returns copperRate, the same value as getCopperRate; getTotalGrain likewise returns
      // grainRate.
      return copperRate;
   }

   public static long getGrainRate() {
      return grainRate;
   }

   public static long getTotalGrain() {
      return grainRate;
   }

   public static int getResourcePoints() {
      return resourcePoints;
   }

   public static int getCount() {
      // Returns resourcePoints, the same value as getResourcePoints.
      return resourcePoints;
   }

   public static int getMaxResourcePoints() {
      return maxResourcePoints;
   }

   public static int getMaxFiefs() {
      return maxFiefs;
   }

   public static int getGeneralLimit() {
      return generalLimit;
   }

   public static int maxGenerals() {
      return generalLimit;
   }

   public static int getStamp() {
      return stamp;
   }

   public static void setFlag(boolean flag) {
      syncFlag = flag;
   }

   public static void setText(String text) {
      syncText = text;
   }

   public static String getLeaderName() {
      return leaderName;
   }

   public static int getMemberCount() {
      return memberCount;
   }

   public static int getMemberMax() {
      return memberMax;
   }

   public static int getWorldRank() {
      return worldRank;
   }

   public static int getCountryRank() {
      return countryRank;
   }

   public static String getNotice() {
      return notice;
   }

   public static String getDeclaration() {
      return declaration;
   }
}
