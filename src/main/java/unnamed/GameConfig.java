/*
 * Keeps client settings in static fields and saves them as numbered chunks of named records
 * through DataReader. Every write builds bytes with beginWrite, the write calls and toBytes, then
 * stores them with writeChunk between openRecord and closeRecord. Every read mirrors this with
 * readChunk, restoreChunk, the matching read calls and closeRead, so field order must be the same
 * on both sides. The script record keeps its timestamp in chunk 1 and each script file in chunk 2
 * plus its list position, and loadScripts passes each one to its table loader. Loading or saving
 * the settings slots also applies the network level, memory limit and buffer size.
 */
package unnamed;

public final class GameConfig {
	/**
	 * Settings bytes, never fewer than 13 after loading. Slots 4 and 5 index memoryLimits and
	 * bufferSizes, so they must stay within 0..2 and 0..3.
	 */
	private static byte[] slots = new byte[13];
	public static final int[] memoryLimits = new int[]{20971520, 3145728, 1572864};
	private static int[] bufferSizes = new int[]{153600, 51200, 10240, 0};
	/**
	 * Position i maps to chunk 2+i of the script record and to the loader chosen in loadScripts;
	 * for example, scriptTech.sc at position 6 uses chunk 8.
	 */
	private static String[] scriptFileNames = new String[]{
			"scriptItem.sc",
			"scriptItemEffect.sc",
			"scriptEquip.sc",
			"scriptEquipType.sc",
			"scriptEquipEffect.sc",
			"scriptBuilding.sc",
			"scriptTech.sc",
			"scriptTechEffect.sc",
			"scriptSoldier.sc",
			"scriptSkill.sc",
			"scriptSkillEffect.sc",
			"scriptRoleProf.sc",
			"scriptMine.sc",
			"scriptGuide.sc",
			"scriptMMhelp.sc",
			"scriptFreshman.sc",
			"FAQ.txt"};
	private static long scriptTimestamp;
	/**
	 * Filled by parseList and handed out once by takePendingList; null means no list has been
	 * parsed since the last take.
	 */
	private static String[] pendingList;
	public static long gameTimestamp = 0L;
	public static boolean soundEnabled = true;
	public static String playerName = "无名";
	public static short playerIcon = 128;

	/**
	 * Values are stored as bytes, so what comes back is always in -128..127.
	 */
	public static int getSlot(int index) {
		return slots[index];
	}

	public static void setSlot(int index, int value) {
		// The cast keeps only the low 8 bits, so setSlot(i, 200) stores -56.
		GameConfig.slots[index] = (byte) value;
	}

	public static void loadInfo() {
		if (DataReader.hasRecord("king_Info")) {
			DataReader.openRecord("king_Info");
			if (DataReader.hasChunk("king_Info", 2)) {
				byte[] data = DataReader.readChunk("king_Info", 2);
				if (data != null) {
					DataReader.restoreChunk(data, "king_Info");
					byte count = DataReader.readByte("king_Info");
					// The array is never shorter than 13, so a save with fewer bytes leaves the
					// extra slots at 0; for example, count 10 gives 13 slots with the last three
					// at 0.
					slots = new byte[13 > count ? 13 : count];
					for (int i = 0; i < count; ++i) {
						GameConfig.slots[i] = DataReader.readByte("king_Info");
					}
					DataReader.closeRead("king_Info");
				}
			}
			DataReader.closeRecord("king_Info");
		}
		// This also runs when nothing was stored, which applies the all-zero defaults.
		if (slots != null) {
			NetSender.setKingLevel(slots[0]);
			Background.setMemoryLimit(memoryLimits[slots[4]]);
			Background.setBufferSize(bufferSizes[slots[5]]);
		}
	}

	public static void saveInfo() {
		if (slots != null) {
			DataReader.beginWrite("king_Info");
			// The length goes first so that loadInfo knows how many bytes follow.
			DataReader.writeByte("king_Info", (byte) slots.length);
			for (int i = 0; i < slots.length; ++i) {
				DataReader.writeByte("king_Info", slots[i]);
			}
			byte[] data = DataReader.toBytes("king_Info");
			DataReader.closeWrite("king_Info");
			DataReader.openRecord("king_Info");
			DataReader.writeChunk("king_Info", 2, data);
			DataReader.closeRecord("king_Info");
		}
		// Unlike loadInfo, saving also applies slot 6 as the chat receive style.
		if (slots != null) {
			NetSender.setKingLevel(slots[0]);
			Background.setMemoryLimit(memoryLimits[slots[4]]);
			Background.setBufferSize(bufferSizes[slots[5]]);
			ChatPanel.setReceiveStyle(slots[6]);
		}
	}

	public static long getScriptTimestamp() {
		return scriptTimestamp;
	}

	public static void loadScriptTimestamp() {
		// scriptTimestamp stays unchanged when the record or chunk 1 is missing.
		if (DataReader.hasRecord("king_script1.33")) {
			DataReader.openRecord("king_script1.33");
			if (DataReader.hasChunk("king_script1.33", 1)) {
				byte[] data = DataReader.readChunk("king_script1.33", 1);
				if (data != null) {
					DataReader.restoreChunk(data, "king_script1.33");
					scriptTimestamp = DataReader.readLong("king_script1.33");
					DataReader.closeRead("king_script1.33");
				}
			}
			DataReader.closeRecord("king_script1.33");
		}
	}

	/**
	 * Each file is fetched under its own reader name, read in full, then stored in its chunk
	 * through saveScript.
	 */
	public static void downloadScripts() {
		for (int i = 0; i < scriptFileNames.length; ++i) {
			DataReader.downloadFile("/script/" + scriptFileNames[i], scriptFileNames[i]);
			byte[] data = DataReader.readFile(scriptFileNames[i]);
			DataReader.closeRead(scriptFileNames[i]);
			GameConfig.saveScript(i, data);
		}
	}

	public static void setScriptTimestamp(long timestamp) {
		GameConfig.scriptTimestamp = timestamp;
		DataReader.beginWrite("king_script1.33");
		DataReader.writeLong("king_script1.33", GameConfig.scriptTimestamp);
		byte[] data = DataReader.toBytes("king_script1.33");
		DataReader.closeWrite("king_script1.33");
		DataReader.openRecord("king_script1.33");
		DataReader.writeChunk("king_script1.33", 1, data);
		DataReader.closeRecord("king_script1.33");
	}

	/**
	 * An unknown name leaves index at -1, which saveScript ignores, so nothing is stored.
	 */
	public static void storeScript(String filename, byte[] data) {
		int index = -1;
		for (int i = 0; i < scriptFileNames.length; ++i) {
			if (!scriptFileNames[i].equals(filename)) continue;
			index = i;
			break;
		}
		GameConfig.saveScript(index, data);
	}

	private static void saveScript(int index, byte[] data) {
		if (index >= 0) {
			// Chunk 1 holds the timestamp, so scripts start at chunk 2.
			int recordId = 2 + index;
			DataReader.openRecord("king_script1.33");
			DataReader.writeChunk("king_script1.33", recordId, data);
			DataReader.closeRecord("king_script1.33");
		}
	}

	public static void loadScripts() {
		// When the server's value is newer than the stored timestamp, every script is downloaded
		// again; otherwise the cached chunks are used.
		boolean hasNewTimestamp = ServerConfig.getLongSetting() > GameConfig.scriptTimestamp;
		// With no newer scripts and no record, there is nothing to load.
		if (!hasNewTimestamp && !DataReader.hasRecord("king_script1.33")) {
			return;
		}
		DataReader.openRecord("king_script1.33");
		for (int i = 0; i < scriptFileNames.length; ++i) {
			int recordId = 2 + i;
			if (hasNewTimestamp) {
				// The download goes into the reader named after the record, so the loader below
				// reads the fresh data; it is not written to a chunk here.
				DataReader.downloadFile("/script/" + scriptFileNames[i], "king_script1.33");
			} else if (DataReader.hasChunk("king_script1.33", recordId)) {
				byte[] data = DataReader.readChunk("king_script1.33", recordId);
				if (data != null) {
					DataReader.restoreChunk(data, "king_script1.33");
				}
			}
			// The loader is picked by chunk number, so the order of scriptFileNames must match
			// this chain; for example, FAQ.txt at position 16 uses chunk 18 and
			// MenuController.loadTexts.
			if (recordId == 2) {
				ItemInfo.loadItems("king_script1.33");
			} else if (recordId == 3) {
				ItemInfo.loadItemEffects("king_script1.33");
			} else if (recordId == 4) {
				InventoryData.loadEquips("king_script1.33");
			} else if (recordId == 5) {
				InventoryData.loadEquipTypes("king_script1.33");
			} else if (recordId == 6) {
				InventoryData.loadEquipEffects("king_script1.33");
			} else if (recordId == 7) {
				CityData.loadBuildings("king_script1.33");
			} else if (recordId == 8) {
				TechTable.loadTechs("king_script1.33");
			} else if (recordId == 9) {
				TechTable.loadTechEffects("king_script1.33");
			} else if (recordId == 10) {
				TroopTypes.loadSoldiers("king_script1.33");
			} else if (recordId == 11) {
				StrategyTable.loadStrategyIds("king_script1.33");
			} else if (recordId == 12) {
				StrategyTable.loadStrategyTexts("king_script1.33");
			} else if (recordId == 13) {
				ItemTable.loadGroups("king_script1.33");
			} else if (recordId == 14) {
				ProductionData.loadProductions("king_script1.33");
			} else if (recordId == 15) {
				KingGuide.load("king_script1.33");
			} else if (recordId == 16) {
				MenuController.loadItems("king_script1.33");
			} else if (recordId == 17) {
				MainMenu.loadScript("king_script1.33");
			} else if (recordId == 18) {
				MenuController.loadTexts("king_script1.33");
			}
			DataReader.closeRead("king_script1.33");
		}
		DataReader.closeRecord("king_script1.33");
	}

	/**
	 * Hands the list over once and clears it, so a second call returns null until parseList runs
	 * again.
	 */
	public static String[] takePendingList() {
		String[] tmp = GameConfig.pendingList;
		GameConfig.pendingList = null;
		return tmp;
	}

	static void requestList(String path) {
		long timestamp = ServerConfig.getLongSetting();
		long gameStamp = GameConfig.scriptTimestamp;
		// The date sent is the later of the server setting and the script timestamp; for example,
		// 500 and 300 give date=500.
		SyncTask.scheduleSync(21, "resource/list.action?path=" + path + "&pageSize=" + 30 + "&date=" + (timestamp > gameStamp ? timestamp : gameStamp) + "&target=" + "2,3,4,5");
	}

	public static void parseList(String data) {
		// A reply of "-1", or one with no more than four non-empty fields, gives an empty array
		// rather than null, so callers can tell an empty answer from no answer.
		if (!data.equals("-1")) {
			String[] parts = TextUtils.splitText(data, "`", true);
			if (parts.length > 4) {
				// The first four fields are dropped, so "a`b`c`d`x`y" yields {"x","y"}. Empty
				// fields are removed before counting.
				GameConfig.pendingList = new String[parts.length - 4];
				for (int i = 0; i < GameConfig.pendingList.length; ++i) {
					GameConfig.pendingList[i] = parts[i + 4];
				}
				return;
			}
		}
		GameConfig.pendingList = new String[0];
	}

	public static void loadPassportUrl() {
		if (DataReader.hasRecord("tempPassportUrl")) {
			DataReader.openRecord("tempPassportUrl");
			if (DataReader.hasChunk("tempPassportUrl", 1)) {
				byte[] data = DataReader.readChunk("tempPassportUrl", 1);
				if (data != null) {
					DataReader.restoreChunk(data, "tempPassportUrl");
					String cid = DataReader.readString("tempPassportUrl");
					byte ridx = DataReader.readByte("tempPassportUrl");
					// The saved server index is used only if this client id stored it and it still
					// fits within serverUrls.
					if (cid.equals(Platform.getClientId()) && ridx >= 0 && ridx < ServerConfig.serverUrls.length) {
						ServerConfig.baseUrl = ServerConfig.serverUrls[ridx];
						SyncTask.setRetryIndex(ridx);
					}
					DataReader.closeRead("tempPassportUrl");
				}
			}
			DataReader.closeRecord("tempPassportUrl");
		}
	}

	public static void savePassportUrl() {
		DataReader.beginWrite("tempPassportUrl");
		DataReader.writeString("tempPassportUrl", Platform.getClientId());
		// The index is stored as a byte, after the client id, in the order loadPassportUrl reads
		// them back.
		DataReader.writeByte("tempPassportUrl", (byte) SyncTask.getRetryIndex());
		byte[] data = DataReader.toBytes("tempPassportUrl");
		DataReader.closeWrite("tempPassportUrl");
		DataReader.openRecord("tempPassportUrl");
		DataReader.writeChunk("tempPassportUrl", 1, data);
		DataReader.closeRecord("tempPassportUrl");
	}

	public static void loadGameSettings() {
		if (DataReader.hasRecord("king_game1.330314")) {
			DataReader.openRecord("king_game1.330314");
			if (DataReader.hasChunk("king_game1.330314", 1)) {
				byte[] data = DataReader.readChunk("king_game1.330314", 1);
				if (data != null) {
					DataReader.restoreChunk(data, "king_game1.330314");
					// Chunk 1 holds only the game timestamp; chunk 2 holds the sound flag, name
					// and icon.
					gameTimestamp = DataReader.readLong("king_game1.330314");
					DataReader.closeRead("king_game1.330314");
				}
			}
			if (DataReader.hasChunk("king_game1.330314", 2)) {
				byte[] data = DataReader.readChunk("king_game1.330314", 2);
				if (data != null) {
					DataReader.restoreChunk(data, "king_game1.330314");
					soundEnabled = DataReader.readBool("king_game1.330314");
					playerName = DataReader.readString("king_game1.330314");
					playerIcon = DataReader.readShort("king_game1.330314");
					DataReader.closeRead("king_game1.330314");
				}
			}
			DataReader.closeRecord("king_game1.330314");
		}
	}

	public static void setGameTimestamp(long timestamp) {
		GameConfig.gameTimestamp = timestamp;
		DataReader.beginWrite("king_game1.330314");
		DataReader.writeLong("king_game1.330314", GameConfig.gameTimestamp);
		byte[] data = DataReader.toBytes("king_game1.330314");
		DataReader.closeWrite("king_game1.330314");
		DataReader.openRecord("king_game1.330314");
		DataReader.writeChunk("king_game1.330314", 1, data);
		DataReader.closeRecord("king_game1.330314");
	}

	public static boolean isSoundEnabled() {
		// Sound is reported as off on the j2me platform, whatever the stored flag says.
		if (!Platform.getPlatformName().equals("j2me")) {
			return soundEnabled;
		}
		return false;
	}

	public static void setPlayerInfo(String name, short icon) {
		GameConfig.playerName = name;
		GameConfig.playerIcon = icon;
		// Writes chunk 2 in the field order loadGameSettings reads it: flag, name, icon.
		DataReader.beginWrite("king_game1.330314");
		DataReader.writeBool("king_game1.330314", false);
		DataReader.writeString("king_game1.330314", playerName);
		DataReader.writeShort("king_game1.330314", playerIcon);
		byte[] data = DataReader.toBytes("king_game1.330314");
		DataReader.closeWrite("king_game1.330314");
		DataReader.openRecord("king_game1.330314");
		DataReader.writeChunk("king_game1.330314", 2, data);
		DataReader.closeRecord("king_game1.330314");
	}
}
