package unnamed;

public final class CityScreen {

	private static int stepIndex, scale = 5 * screenWidth / 240;
	private static boolean busy = false;
	static long cityId;
	static String cityName, ownerName2;
	static int cityOwnerId, mode = 0;
	private static int defaultOwnerId = 7;
	private static boolean campaignLoading = false, ownerTransferred;
	private static short[] panelBounds;
	static int cityCount;
	static String announcement2;
	static byte announceStep;
	static int index, pendingAction2;
	private static int flag;
	static long cityId2;
	static byte cityType2;
	static String cityDesc2;
	static short cityPosA, cityPosB;
	private static byte cityStatus;
	static byte bonusType, bonusPercent;
	private static int posX0, posY0, currentGarrison, maxGarrison;
	static int fiefCount, cityIndex;
	static String kingName;
	static byte kingLevel;
	static String countryName;
	private static String kingRank;
	static int cityExtra, cityType;
	private static String announcement;
	private static int[] collectBox;
	private static int collectChoice;
	private static boolean collectPending;
	private static int capitalWait, collectCountToday, collectLimit;
	private static long copperCoin, copperMax, costCopper, costGrain;
	private static boolean collected;
	private static String announcementText = "";
	private static int[] boxLeft, boxRight;
	private static boolean campaignOpen;
	private static int roleCount;
	private static byte campaignPage;
	private static boolean campaignActive, collectBlocked;
	static short fiefWidth;
	private static int cityListIndex;
	private static byte cityLookupStatus;
	private static int campaignKind;
	private static long campaignEnd;
	private static short applicantCount;
	private static int roleState;
	private static byte[] roleEntryTypes;
	private static String[] fallbackNames;
	private static short[] rankIcons;
	private static byte[] roleGrades;
	private static short[] roleValues;
	private static String[][] candidateNames;
	private static short[][] candidateIcons;
	private static byte[][] candidateGrades;
	private static short[][] candidateOffices;
	private static int campaignBonusA, campaignBonusB;

	public static void applyCityInfo(String data) {
		// The first byte 1 means the city was not found. Otherwise a second byte picks the layout:
		// 0 means the city record goes into the CityData cache and is read back by key; anything
		// else means the fields follow inline.
		if (Packet.readByte(data) == 1) {
			Popup.show("城池不存在");
			int status = 1;
			cityLookupStatus = (byte) 1;
		} else {
			Popup.setWaiting(false);
			int status = 0;
			cityLookupStatus = (byte) 0;
			if (Packet.readByte(data) == 0) {
				long key = CityData.parseCity(data);
				// cityListIndex says which caller asked for this lookup. It is always reset to 0
				// at the end, so a reply nobody asked for takes the default branch 0.
				if (cityListIndex == 0) {
					releaseResources();
					enterState(0);
					setTimestamp(key);
					Game.setState(10);
				} else if (cityListIndex == 1) {
					Popup.setWaiting(false);
					cityId2 = key;
					cityType2 = (byte) CityData.getKind(key);
					cityDesc2 = CityData.getName(key);
					cityPosA = (short) CityData.getX(key);
					cityPosB = (short) CityData.getY(key);
					cityStatus = (byte) CityData.getStatus(key);
					bonusType = (byte) CityData.getBonusType(key);
					bonusPercent = (byte) CityData.getBonusPercent(key);
					posX0 = CityData.getPosition(key)[0];
					posY0 = CityData.getPosition(key)[1];
					currentGarrison = CityData.getGarrison(key)[0];
					maxGarrison = CityData.getGarrison(key)[1];
					fiefCount = (short) CityData.getFiefCount(key);
					cityIndex = (short) CityData.getIndex(key);
					kingName = new StringBuffer().append(CityData.getKingName(key)).append("(")
							.append(CityData.getKingLevel(key)).append("级)").toString();
					kingLevel = (byte) CityData.getKingLevel(key);
					countryName = Country.getName();
					kingRank = Country.getRank();
					cityExtra = CityData.getExtra(key);
					cityType = CityData.getCityType(key);
					announcement = CityData.getAnnouncement(key);

					// All fields are copied before prepareCityState runs, so it sees this city.
					// releaseResources then has to run before enterState.
					mode = 0;
					prepareCityState();
					releaseResources();
					enterState(0);
					setTimestamp(cityId2);
					Game.setState(10);
				} else if (cityListIndex == 2) {
					Session.returnScreen = 22;
					Game.setState(10);

					releaseResources();
					enterState(0);
					setTimestamp(Session.currentCityId);
					selectMenuItem(4);
				} else if (cityListIndex == 3) {
					cityId2 = key;
					ActionSender.open(key, CityData.getName(cityId2), (byte) CityData.getKind(cityId2),
							(byte) CityData.getBonusType(cityId2), (byte) CityData.getBonusPercent(cityId2),
							(short) CityData.getX(cityId2), (short) CityData.getY(cityId2),
							(short) CityData.getIndex(cityId2), (short) CityData.getFiefCount(cityId2),
							Country.getName(), Country.getRank(), Account.getName(), (short) Account.getLevel(),
							CityData.getExtra(cityId2), CityData.getCityType(cityId2),
							CityData.getGarrison(cityId2)[0], CityData.getPosition(cityId2)[0]);
					ActionSender.visible = true;
					ActionSender.refresh();
					ActionSender.tab = 2;
				}
			} else if (cityListIndex == 1) {
				Popup.setWaiting(false);
				cityId2 = Packet.readLong(data);
				cityType2 = Packet.readByte(data);
				cityDesc2 = Packet.readString(data);
				cityPosA = Packet.readShort(data);
				cityPosB = Packet.readShort(data);
				cityStatus = Packet.readByte(data);
				bonusType = Packet.readByte(data);
				bonusPercent = Packet.readByte(data);
				posX0 = Packet.readInt(data);
				posY0 = Packet.readInt(data);
				currentGarrison = Packet.readInt(data);
				maxGarrison = Packet.readInt(data);
				fiefCount = Packet.readInt(data);
				cityIndex = Packet.readInt(data);
				cityExtra = Packet.readShort(data);
				cityType = Packet.readShort(data);
				kingName = Packet.readString(data);
				kingLevel = Packet.readByte(data);
				countryName = Packet.readString(data);
				kingRank = Packet.readString(data);

				mode = 0;
				prepareCityState();
				int flagValue = 1;
				flag = 1;
			}
		}
		cityListIndex = 0;
	}

	static void sendFiefExpel(long id, String name, long targetId) {
		String key = "reqCityFiefExpel";
		// Every request builder uses its name string as the packet handle, and must release the
		// packet after toBytes. Selector byte 1 means a city name follows; selector byte 0 means a
		// long id follows.
		Packet.create("reqCityFiefExpel");
		// Selector 0 is always written here, so the city is addressed by id, followed by the
		// target id.
		Packet.writeByte(key, (byte) 0);
		Packet.writeLong(key, id);
		Packet.writeLong(key, targetId);
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4896, bytes);
	}

	public static void onFiefExpelResult(String data) {
		Popup.waiting = false;
		byte code;
		if ((code = Packet.readByte(data)) == 0) {
			Popup.show("驱逐成功!!");
		} else if (code == -1) {
			Popup.show("已经没有其他封地可以分配");
		} else if (code == -2) {
			Popup.show("没有足够权限");
		} else if (code == -3) {
			Popup.show("已经是一个空闲的封地");
		} else if (code == -4) {
			Popup.show("其他错误");
		} else if (code == -5) {
			Popup.show("基地不能放弃和驱逐");
		} else if (code == -6) {
			Popup.show("没有驱逐令");
		}
		Session.expelPending = false;
	}

	static void sendTraitInfo(long id, String name) {
		String key = "reqCityTraitInfo";
		Packet.create("reqCityTraitInfo");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4898, bytes);
	}

	public static void applyCityTrait(String data) {
		if (Packet.readByte(data) == 0) {
			long entryId;
			// Read order matters. The Java argument order evaluates readLong before readByte, so
			// the id comes first on the wire, then the level, copper, grain, time and effect.
			CityData.setTraitLevel(entryId = Packet.readLong(data), (int) Packet.readByte(data));
			CityData.setTraitCopper(entryId, Packet.readInt(data));
			CityData.setTraitGrain(entryId, Packet.readInt(data));
			CityData.setTraitTime(entryId, Packet.readInt(data));
			CityData.setTraitEffect(entryId, Packet.readInt(data));
		}
	}

	static void sendTraitLevelUp(long id, String name) {
		String key = "reqCityTraitLevelUp";
		Packet.create("reqCityTraitLevelUp");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4900, bytes);
	}

	public static void onTraitLevelUpResult(String data) {
		// This reply has two header bytes: an outer status, then a result code. Only code 0
		// carries the trait fields, in the same layout as applyCityTrait.
		if (Packet.readByte(data) == 0) {
			byte code;
			if ((code = Packet.readByte(data)) == 0) {
				String key = data;
				long entryId;
				CityData.setTraitLevel(entryId = Packet.readLong(data), (int) Packet.readByte(key));
				CityData.setTraitCopper(entryId, Packet.readInt(key));
				CityData.setTraitGrain(entryId, Packet.readInt(key));
				CityData.setTraitTime(entryId, Packet.readInt(key));
				CityData.setTraitEffect(entryId, Packet.readInt(key));
				Popup.show("请求成功。");
				Session.traitUpdated = true;
			} else if (code == -4) {
				Popup.show("铜钱不足");
			} else if (code == -5) {
				Popup.show("粮食不足");
			} else if (code == -1) {
				Popup.show("天赋正在升级中。");
			} else if (code == -2) {
				Popup.show("天赋已达最高级。");
			}
		}
	}

	static void sendResetTax(long id, String name, int value) {
		String key = "reqCityResetTax";
		Packet.create("reqCityResetTax");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		Packet.writeInt(key, value);
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4902, bytes);
	}

	public static void onAdjustResult(String data) {
		Popup.waiting = false;
		byte code;
		if ((code = Packet.readByte(data)) == 0) {
			CityData.setTax(Packet.readLong(data), Packet.readInt(data));
			Popup.show("调整成功 ");
			Session.taxUpdated = true;
		} else if (code == 1) {
			Popup.show("城池不存在");
		} else if (code == 2) {
			Popup.show("没有权限");
		}
	}

	static void sendChangeResidePermission(long id, String name, int permission) {
		String key = "reqCityChangeShowResidePermission";
		Packet.create("reqCityChangeShowResidePermission");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		Packet.writeByte(key, (byte) permission);
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4907, bytes);
	}

	public static void applyResidence(String data) {
		byte code = Packet.readByte(data);
		Popup.setWaiting(false);
		if (code == 0) {
			CityData.setResidePermission(Packet.readLong(data), Packet.readByte(data));
			Session.residenceUpdated = true;
			// This runs after the received value is stored. If the ids match, the session's own
			// permission overwrites the server's value for the current city.
			CityData.setResidePermission(Session.currentCityId, Session.residencePermission);
		}
	}

	static void sendYield(long id, String name, long targetId, String name2) {
		String key = "reqCityYield";
		Packet.create("reqCityYield");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		// When no second name is given, the target is sent as selector 0 with id 0.
		if (name2 != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name2);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, 0L);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4909, bytes);
	}

	public static void onTransferResult(String data) {
		Popup.waiting = false;
		byte code = Packet.readByte(data);
		// Only the result code is read before handleError gets the rest of the buffer. Here
		// success is code 1, and failures are negative.
		CityData.handleError(data);
		if (code == -4) {
			Popup.show("没有在本国找到指定的君主让贤。");
		} else if (code == 1) {
			ownerTransferred = true;
			// After a successful transfer the owner id falls back to defaultOwnerId. The message
			// names the first entry of Session.selectedNames.
			cityOwnerId = defaultOwnerId;
			// The title is cleared only when it equals that exact string.
			if (Player.profile != null && Player.title.equals("军阀")) {
				Player.title = "";
			}
			Popup.show(new StringBuffer().append("让贤成功。新城主为:").append(Session.selectedNames[0]).toString(), 1);

		} else if (code == -2) {
			Popup.show("没有权限.");
		} else if (code == -5) {
			Popup.show("不能指定自己作为让贤对象.");
		} else if (code == -3) {
			Popup.show("错误.");
		} else if (code == -6) {
			Popup.show("都城不能让贤！");
		}
	}

	static void sendCollection(long id, String name) {
		String key = "reqCityCollection";
		Packet.create("reqCityCollection");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4912, bytes);
	}

	public static void applyCollectionResult(String data) {
		Popup.waiting = false;
		// The success flag and message come before the status byte. Status 1 means error data
		// follows; otherwise the new copper and grain balances follow. The message is shown in
		// both cases.
		boolean flagValue = Packet.readBoolean(data);
		String text = Packet.readString(data);
		if (Packet.readByte(data) == 1) {
			CityData.handleError(data);
		} else {
			Account.setCopper(Packet.readLong(data));
			Account.setGrain(Packet.readLong(data));
		}
		if (flagValue) {
			Session.resultMessage = text;
			Session.resultSuccess = true;
			Session.showResult();
		} else {
			Session.resultSuccess = false;
			Session.resultMessage = text;
			Session.showResult();
		}
	}

	private static void sendCountryCollectInfo(long id, String name) {
		String key = "reqCityCountryCollectInfo";
		Packet.create("reqCityCountryCollectInfo");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4914, bytes);
	}

	public static void applyCityInitState(String data) {
		Popup.waiting = false;
		if (Packet.readByte(data) == 1) {
			CityData.handleError(data);
			return;
		}
		byte b1 = Packet.readByte(data);
		byte b2 = Packet.readByte(data);
		byte b3 = Packet.readByte(data);
		long e1 = Packet.readLong(data);
		long e2 = Packet.readLong(data);
		long e3 = Packet.readLong(data);
		long e4 = Packet.readLong(data);

		capitalWait = b1;
		collectCountToday = b2;
		collectLimit = b3;
		copperCoin = e1;
		copperMax = e2;
		costCopper = e3;
		costGrain = e4;
		// Fields are stored before the boxes are built. busy is set last, so the boxes exist
		// before it is true.
		pendingAction2 = 10;
		Session.loading = false;

		// Button boxes along the bottom edge of the popup: right, left and centered between them.
		int rowHeight = 40 + 2 * scale;
		// rowHeight grows with screen width. Example: screenWidth 240 gives scale 5, so rowHeight
		// is 50.
		int buttonHeight = Popup.lineHeight(8);
		collectBox = new int[] { Popup.x + Popup.width - rowHeight - 5, Popup.y + Popup.height - 2 - buttonHeight,
				rowHeight, buttonHeight };
		boxLeft = new int[] { Popup.x + 5, Popup.y + Popup.height - 2 - buttonHeight, rowHeight, buttonHeight };
		// The x reduces to Popup.x + (width - rowHeight) / 2, which centres the box. Example: x 0,
		// width 200, rowHeight 50 gives 75, so the box spans 75 to 125.
		boxRight = new int[] {
				(Popup.x + 5 + rowHeight + Popup.x + Popup.width - rowHeight - 5 - rowHeight) / 2,
				Popup.y + Popup.height - 2 - buttonHeight, rowHeight, buttonHeight };

		// The collect option is preselected only when nothing is pending, capitalWait is 0 and
		// collecting is not blocked. Otherwise choice 0 is selected.
		if (!collectPending && capitalWait == 0 && !collectBlocked) {
			collectChoice = 1;
		} else {
			collectChoice = 0;
		}
		busy = true;
	}

	public static void onCollectResult(String data) {
		boolean flagValue = Packet.readBoolean(data);
		String text = Packet.readString(data);
		// Same header as applyCollectionResult, but a success also carries the country treasury
		// and granary after the player balances.
		if (Packet.readByte(data) == 1) {
			CityData.handleError(data);
		} else {
			Account.setCopper(Packet.readLong(data));
			Account.setGrain(Packet.readLong(data));
			Country.setTreasury(Packet.readLong(data));
			Country.setGranary(Packet.readLong(data));
		}
		collected = flagValue;
		announcementText = text;
		// A null message falls back to a default text chosen by the success flag.
		if (text == null) {
			if (collected) {
				announcementText = "征收成功!";
			} else {
				announcementText = "征收失败!";
			}
		}
	}

	// Time left until the campaign ends, never negative.
	private static long remainingCampaignTime() {
		long remain;
		if ((remain = campaignEnd - Game.currentTime()) < 0L) {
			remain = 0L;
		}
		return remain;
	}

	private static void sendOwnerCampaignInfo(long id, String name) {
		String key = "reqCityOwnerCampaignInfo";
		Packet.create("reqCityOwnerCampaignInfo");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4928, bytes);
	}

	public static void onOwnerCampaignInfo(String data) {
		if (Packet.readByte(data) == 1) {
			CityData.handleError(data);
			return;
		}

		applyCampaignInfo(data);
	}

	private static void applyCampaignInfo(String data) {
		// now is taken before parsing. The server sends time remaining, which becomes an absolute
		// end time here.
		long now = Game.currentTime();
		long id = Packet.readLong(data);
		// A reply for a city other than cityId2 is dropped. In that case campaignLoading and
		// Popup.waiting are left as they were.
		if (cityId2 != id) {
			return;
		}
		// Kind 0 carries an unused string, the applicant count and role slot 0. Kind 1 carries two
		// bonus values. Kind 2 carries only state and time. Any other kind reads nothing more and
		// keeps the current page.
		if ((campaignKind = Packet.readByte(data)) == 0) {
			Packet.readString(data);
			campaignEnd = Packet.readInt(data) + now;
			applicantCount = Packet.readShort(data);
			applyCampaignRoles(0, data);
		} else if (campaignKind == 1) {
			roleState = Packet.readByte(data);
			campaignEnd = Packet.readInt(data) + now;
			campaignBonusA = Packet.readInt(data);
			campaignBonusB = Packet.readInt(data);
		} else if (campaignKind == 2) {
			roleState = Packet.readByte(data);
			campaignEnd = Packet.readInt(data) + now;
		}
		if (campaignKind == 0) {
			pendingAction2 = 12;
			campaignPage = 0;
			resetLayout(cityDesc2);
		} else if (campaignKind == 1) {
			pendingAction2 = 12;
			campaignPage = 12;
			resetLayout(cityDesc2);
		} else if (campaignKind == 2) {
			pendingAction2 = 12;
			campaignPage = 22;
			resetLayout(cityDesc2);
		}
		campaignLoading = false;
		Popup.waiting = false;
	}

	private static void sendCampaignControl(long id, String name, long targetId, String name2, int value) {
		String key = "reqCityOwnerCampaignCtrl";
		Packet.create("reqCityOwnerCampaignCtrl");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		if (name2 != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name2);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, 0L);
		}
		Packet.writeByte(key, (byte) value);
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4934, bytes);
	}

	public static void onCampaignControl(String data) {
		Popup.waiting = false;
		if (Packet.readByte(data) == 1) {
			CityData.handleError(data);
			return;
		}

		// The flag is read only to advance the buffer; the campaign layout follows the message
		// text.
		Packet.readBoolean(data);
		String text = Packet.readString(data);
		applyCampaignInfo(data);
		// Page 54 is set after applyCampaignInfo, so it overrides the page chosen there.
		campaignActive = false;
		campaignPage = 54;
		openSupportPanel(text);
	}

	/**
	 * There are two role slots. Slot 0 is filled from campaign info and slot 1 from role campaign
	 * info. The arrays are created once, with size 2.
	 */
	private static void applyCampaignRoles(int index, String data) {
		if (roleEntryTypes == null) {
			roleEntryTypes = new byte[2];
			fallbackNames = new String[2];
			rankIcons = new short[2];
			roleGrades = new byte[2];
			roleValues = new short[2];
			candidateNames = new String[2][];
			candidateIcons = new short[2][];
			candidateGrades = new byte[2][];
			candidateOffices = new short[2][];
		}
		roleEntryTypes[index] = Packet.readByte(data);
		// Only slot 0 updates roleState.
		if (index == 0) {
			roleState = roleEntryTypes[index];
		}
		// Type 1 is a single holder entry and type 2 is a candidate list. Any other type leaves
		// the slot's old data in place.
		if (roleEntryTypes[index] == 1) {
			fallbackNames[index] = Packet.readString(data);
			rankIcons[index] = Packet.readShort(data);
			roleGrades[index] = Packet.readByte(data);
			roleValues[index] = Packet.readShort(data);
		} else if (roleEntryTypes[index] == 2) {
			short count;
			// roleCount holds the count of whichever slot was read last. A count of 0 gives empty
			// arrays; a negative count makes the array allocation throw.
			roleCount = count = Packet.readShort(data);
			candidateNames[index] = new String[count];
			candidateIcons[index] = new short[count];
			candidateGrades[index] = new byte[count];
			candidateOffices[index] = new short[count];
			for (int j = 0; j < count; j++) {
				candidateNames[index][j] = Packet.readString(data);
				candidateIcons[index][j] = Packet.readShort(data);
				candidateGrades[index][j] = Packet.readByte(data);
				candidateOffices[index][j] = Packet.readShort(data);
			}
		}
	}

	private static void sendRoleCampaignInfo(long id, String name, long targetId, String name2) {
		String key = "reqCityOwnerRoleCampaignInfo";
		Packet.create("reqCityOwnerRoleCampaignInfo");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		if (name2 != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name2);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, 0L);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4930, bytes);
	}

	public static void onRoleCampaignInfo(String data) {
		Popup.waiting = false;
		// The first byte 1 skips all parsing. Otherwise a second status byte follows, where 1
		// means error data.
		if (Packet.readByte(data) != 1) {
			if (Packet.readByte(data) == 1) {
				CityData.handleError(data);
			} else {
				applyCampaignRoles(1, data);
			}
		}
		// The page changes only for kinds 0 and 1. The loading flags are cleared for every kind.
		if (campaignKind == 0) {
			campaignPage = 52;
			showCampaignRoles();
		} else if (campaignKind == 1) {
			campaignPage = 18;
			showCampaignRoles();
		}
		campaignOpen = false;
		campaignLoading = false;
	}

	private static void sendCampaignRoleList(long id, String name) {
		String key = "reqCityOwnerCampaignRoleList";
		Packet.create("reqCityOwnerCampaignRoleList");
		if (name != null) {
			Packet.writeByte(key, (byte) 1);
			Packet.writeString(key, name);
		} else {
			Packet.writeByte(key, (byte) 0);
			Packet.writeLong(key, id);
		}
		byte[] bytes = Packet.toBytes(key);
		Packet.release(key);
		Network.send((short) 4932, bytes);
	}

}
