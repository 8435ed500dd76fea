package unnamed;

// City requests sent to the server and the handlers for their responses

public final class CityScreen
{
	
	private static int lineHeight = GameFont.getLineHeight();

	private static int margin = Gui.scale(8);

	static long askedCityId;

	static String cityName;

	static String CityOwerName;

	static int cityOwnerId;

	static int mode = 0;

	private static boolean busy2 = false;

	private static boolean alreadyJoined = false;

	private static int countA;
	
	static int cityCount;

	private static byte applyState;

	private static int pageTarget;

	/**
	 * One flag per rank table; there are 4, matching the sizes allocated in onRepairRank.
	 */
	private static boolean dirty[] = {false, false, false, false};

	static String announcement2;

	static byte announceStep;

	private static String emptyMessage;

	static byte alpha = 100;

	static int index;

	static String cityTitle;

	static long cityId2;

	static byte cityType2;

	static String cityDesc2;

	static short cityPosB;

	private static int posX0;

	private static int posY0;

	private static int currentGarrison;

	private static int maxGarrison;

	static int cityType;

	private static int levyType;

	private static String notice;

	private static boolean flagM;

	private static long connectedCityIds[];

	private static byte connectedCityTypes[];

	private static String connectedCityNames[];

	private static short connectedCityXs[];

	private static short connectedCityYs[];

	private static byte connectedCityLevels[];

	private static byte connectedCityStates[];

	private static byte connectedCityFlags[];

	private static int connectedCityHp[];

	private static int connectedCityMaxHp[];

	private static int connectedCityWall[];

	private static int connectedCityMaxWall[];

	private static int connectedCityPopulation[];

	private static int connectedCityWealth[];

	private static short connectedCityRanks[];

	private static short connectedCityCountryIds[];

	private static String connectedCityOwners[];

	private static byte connectedCityCamps[];

	private static String connectedCityCountries[];

	private static String connectedCityNotices[];

	private static int roleTotal;

	private static int rolePageCount;

	private static long roleIds[];

	private static byte roleTypes[];

	private static String roleNames[];

	private static byte roleLevels[];

	private static byte roleJobs[];

	private static String roleTitles[];

	private static String roleCountries[];

	private static int rolePowers[];

	private static long roleGuildIds[];

	private static String roleGuildNames[];

	private static long roleExp[];

	private static long roleMaxExp[];

	private static short roleFiefCounts[];

	private static byte roleStatus[];

	private static byte roleOnline[];

	private static byte roleVip[];

	private static String roleSpouses[];

	private static byte roleRanks[];

	private static short roleIcons[];

	private static short roleXs[];

	private static short roleYs[];

	static String cityLabel;

	static short fiefWidth;

	static short fiefHeight;

	private static String cityDesc;

	static int cityX;

	static int cityY;

	static long fiefIds[];

	static String fiefNames[];

	static String fiefOwners[];

	private static byte fiefLevels[];

	private static byte fiefMarks[];

	static byte fiefTypes[];

	private static byte fiefStates[];

	private static int activeTab;

	private static int garrisonMode;

	private static int rankTotals[];

	private static long rankTimes[];

	private static short rankPages[][];

	private static int rankValues[][];

	private static long rankIds[][];

	private static String rankNames[][];

	private static long rankScores[][];

	private static int cityInfoMode;

	private static byte cityInfoState;

	private static void drawTitledPanel(short titleId)
	{
		Gui.drawTitleBar(Gui.panelX, Gui.panelY, 9, Gui.panelWidth, titleId, false);
		// The body starts below the 9-unit title bar and shrinks by the same amount, so its bottom
		// stays at panelY + panelHeight.
		Gui.fillPanel(4, Gui.panelX, Gui.panelY + Gui.scale(9), Gui.panelWidth, Gui.panelHeight - Gui.scale(9));
	}

	private static void drawTitledPanelText(String title)
	{
		Gui.drawTitleBarText(Gui.panelX, Gui.panelY, 9, Gui.panelWidth, title, false);
		Gui.fillPanel(4, Gui.panelX, Gui.panelY + Gui.scale(9), Gui.panelWidth, Gui.panelHeight - Gui.scale(9));
	}

	/**
	 * Handles the fief application reply: result 0 is success and any other value is a failure
	 * with its own message. applyState becomes 1 on success and 2 on any failure.
	 */
	public static void onApplyFief(String reson)
	{
		byte result;
		if((result = PacketStore.readByte(reson)) == 0)
		{
			FiefData.read(reson);
			// The city record is optional and is only read when bytes remain after the fief data.
			if(!PacketStore.isAtEnd(reson))
			{
				CityList.readCity(reson);
			}
		}
		// The waiting state is cleared before the result is checked, so it ends on every outcome.
		Gui.setWaiting(false);
		if(result == 0)
		{
			applyState = 1;
			return;
		}
		applyState = 2;
		if(result == -1)
		{
			Gui.showMessage("\u6ca1\u6709\u7a7a\u4f4d");
			return;
		}
		if(result == -2)
		{
			Gui.showMessage("\u5c01\u5730\u6570\u5df2\u8fbe\u6700\u4e0a\u9650");
			return;
		}
		if(result == -3)
		{
			Gui.showMessage("\u94dc\u94b1\u4e0d\u8db3");
			return;
		}
		if(result == -4)
		{
			Gui.showMessage("\u91d1\u94b1\u4e0d\u8db3");
			return;
		}
		if(result == -5)
		{
			Gui.showMessage("\u7b49\u5f85\u57ce\u4e3b\u5904\u7406");
			return;
		} else
		{
			Gui.showMessage("\u7533\u8bf7\u5931\u8d25");
			return;
		}
	}

	/**
	 * The server accepts either a city name or an id. The selector byte (1 = name, 0 = id) must
	 * come first, and a non-null name wins over the id.
	 */
	private static void requestConnectCities(long id, String str)
	{
		String session = "reqCityConnectCities";
		PacketStore.createPacket("reqCityConnectCities");
		if(str != null)
		{
			PacketStore.writeByte(session, (byte)1);
			PacketStore.writeString(session, str);
		} else
		{
			PacketStore.writeByte(session, (byte)0);
			PacketStore.writeLong(session, id);
		}
		// The bytes are taken before the packet is released, because release ends the
		// "reqCityConnectCities" buffer that the session key names.
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4891, out);
	}

	/**
	 * Fills the connected-city arrays, which are parallel and share index i. The reads must follow
	 * the server's field order exactly. levyType then decides what happens next.
	 */
	public static void onConnectCities(String data)
	{
		byte result = PacketStore.readByte(data);
		// On failure the count stays 0. The arrays keep the previous reply, but countA = 0 means
		// none of it is scanned.
		byte count = 0;
		if(result == 0)
		{
			// The count is a signed byte, so at most 127 entries. A wire value above 127 arrives
			// negative, and the array allocation then throws.
			connectedCityIds = new long[count = PacketStore.readByte(data)];
			connectedCityTypes = new byte[count];
			connectedCityNames = new String[count];
			connectedCityXs = new short[count];
			connectedCityYs = new short[count];
			connectedCityLevels = new byte[count];
			connectedCityStates = new byte[count];
			connectedCityFlags = new byte[count];
			connectedCityHp = new int[count];
			connectedCityMaxHp = new int[count];
			connectedCityWall = new int[count];
			connectedCityMaxWall = new int[count];
			connectedCityPopulation = new int[count];
			connectedCityWealth = new int[count];
			connectedCityRanks = new short[count];
			connectedCityCountryIds = new short[count];
			connectedCityOwners = new String[count];
			connectedCityCamps = new byte[count];
			connectedCityCountries = new String[count];
			connectedCityNotices = new String[count];
			for(int i = 0; i < count; i++)
			{
				connectedCityIds[i] = PacketStore.readLong(data);
				connectedCityTypes[i] = PacketStore.readByte(data);
				connectedCityNames[i] = PacketStore.readString(data);
				connectedCityXs[i] = PacketStore.readShort(data);
				connectedCityYs[i] = PacketStore.readShort(data);
				connectedCityLevels[i] = PacketStore.readByte(data);
				connectedCityStates[i] = PacketStore.readByte(data);
				connectedCityFlags[i] = PacketStore.readByte(data);
				connectedCityHp[i] = PacketStore.readInt(data);
				connectedCityMaxHp[i] = PacketStore.readInt(data);
				connectedCityWall[i] = PacketStore.readInt(data);
				connectedCityMaxWall[i] = PacketStore.readInt(data);
				connectedCityPopulation[i] = PacketStore.readInt(data);
				connectedCityWealth[i] = PacketStore.readInt(data);
				connectedCityRanks[i] = PacketStore.readShort(data);
				connectedCityCountryIds[i] = PacketStore.readShort(data);
				connectedCityOwners[i] = PacketStore.readString(data);
				connectedCityCamps[i] = PacketStore.readByte(data);
				connectedCityCountries[i] = PacketStore.readString(data);
				connectedCityNotices[i] = PacketStore.readString(data);
			}

		}
		// levyType 0 checks campaign eligibility, 1 checks levy eligibility, and 2 only shows the
		// list.
		if(levyType == 0)
		{
			busy2 = false;
			countA = count;
			for(int i = 0; i < countA; i++)
			{
				// cityDesc2 must be non-null here whenever at least one city came back.
				if(!cityDesc2.equals(connectedCityNames[i]))
				{
					continue;
				}
				alreadyJoined = true;
				break;
			}

			if(alreadyJoined)
			{
				Gui.requestPending = false;
				Gui.showMessage("\u95e8\u6237\u57ce\u6c60\u4e0d\u5141\u8bb8\u53c2\u52a0\u7ade\u9009\uff01\uff01");
				// The flag is reset before returning so the next reply starts the scan from false.
				alreadyJoined = false;
				return;
			}
			// A city whose type name matches this string is refused before any campaign request is
			// sent.
			if(CityList.getTypeName(cityType2).equals("\u90fd\u57ce"))
			{
				Gui.requestPending = false;
				Gui.showMessage((new StringBuffer()).append(CityList.getTypeName(cityType2)).append("\u4e0d\u5141\u8bb8\u53c2\u52a0\u7ade\u9009\uff01\uff01").toString());
				return;
			} else
			{
				requestCampaignInfo(cityId2, cityDesc2);
				requestCampaignList(cityId2, cityDesc2);
				return;
			}
		}
		if(levyType == 1)
		{
			busy2 = false;
			// levyType is reset to 0 first, so the next reply takes the campaign path unless a
			// caller sets it again.
			levyType = 0;
			notice = "";
			countA = count;
			for(int i = 0; i < countA; i++)
			{
				if(!cityDesc2.equals(connectedCityNames[i]))
				{
					continue;
				}
				alreadyJoined = true;
				break;
			}

			if(alreadyJoined)
			{
				Gui.requestPending = false;
				flagM = true;
				notice = "\u95e8\u6237\u57ce\u6c60\u4e0d\u5141\u8bb8\u53c2\u52a0\u56fd\u5bb6\u5f81\u6536\uff01";
				alreadyJoined = false;
				Gui.showMessage(notice);
				return;
			}
			flagM = false;
			Gui.requestPending = false;
			Gui.showWaiting("\u8f7d\u5165\u4e2d..\u8bf7\u7a0d\u4faf!!");
			requestLevy(cityId2, cityDesc2);
			return;
		}
		if(levyType == 2)
		{
			Gui.requestPending = false;
			showConnectCities();
		}
	}

	/**
	 * The layout is selector, then name or id, then the port byte last.
	 */
	private static void requestRoleList(int port, long id, String str)
	{
		String session = "reqCityRoleList";
		PacketStore.createPacket("reqCityRoleList");
		if(str != null)
		{
			PacketStore.writeByte(session, (byte)1);
			PacketStore.writeString(session, str);
		} else
		{
			PacketStore.writeByte(session, (byte)0);
			PacketStore.writeLong(session, id);
		}
		PacketStore.writeByte(session, (byte)port);
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4877, out);
	}

	public static void onRoleList(String data)
	{
		byte result;
		if((result = PacketStore.readByte(data)) == 0)
		{
			// The total and page count come before the entry count and must be read in that order.
			roleTotal = PacketStore.readInt(data);
			rolePageCount = PacketStore.readInt(data);
			byte player_count;
			roleIds = new long[player_count = PacketStore.readByte(data)];
			roleTypes = new byte[player_count];
			roleNames = new String[player_count];
			roleLevels = new byte[player_count];
			roleJobs = new byte[player_count];
			roleTitles = new String[player_count];
			roleCountries = new String[player_count];
			roleGuildIds = new long[player_count];
			rolePowers = new int[player_count];
			roleGuildNames = new String[player_count];
			roleExp = new long[player_count];
			roleMaxExp = new long[player_count];
			roleFiefCounts = new short[player_count];
			roleStatus = new byte[player_count];
			roleOnline = new byte[player_count];
			roleVip = new byte[player_count];
			roleSpouses = new String[player_count];
			roleRanks = new byte[player_count];
			roleIcons = new short[player_count];
			roleXs = new short[player_count];
			roleYs = new short[player_count];
			for(int i = 0; i < player_count; i++)
			{
				// The read order differs from the allocation order: the type comes before the id,
				// and the icon follows the name.
				roleTypes[i] = PacketStore.readByte(data);
				roleIds[i] = PacketStore.readLong(data);
				roleNames[i] = PacketStore.readString(data);
				roleIcons[i] = PacketStore.readShort(data);
				roleLevels[i] = PacketStore.readByte(data);
				roleJobs[i] = PacketStore.readByte(data);
				roleTitles[i] = PacketStore.readString(data);
				roleCountries[i] = PacketStore.readString(data);
				roleGuildIds[i] = PacketStore.readLong(data);
				rolePowers[i] = PacketStore.readInt(data);
				roleGuildNames[i] = PacketStore.readString(data);
				roleSpouses[i] = PacketStore.readString(data);
				roleRanks[i] = PacketStore.readByte(data);
				roleExp[i] = PacketStore.readLong(data);
				roleMaxExp[i] = PacketStore.readLong(data);
				roleFiefCounts[i] = PacketStore.readShort(data);
				roleStatus[i] = PacketStore.readByte(data);
				roleOnline[i] = PacketStore.readByte(data);
				roleVip[i] = PacketStore.readByte(data);
				roleXs[i] = PacketStore.readShort(data);
				roleYs[i] = PacketStore.readShort(data);
			}

			if(roleIds.length == 0)
			{
				emptyMessage = "\u6ca1\u6709\u540c\u57ce\u73a9\u5bb6!";
			}
		} else
		{
			roleIds = null;
			roleNames = null;
			roleJobs = null;
			roleTitles = null;
			roleCountries = null;
			roleGuildIds = null;
			rolePowers = null;
			roleGuildNames = null;
			roleExp = null;
			roleFiefCounts = null;
			roleStatus = null;
			roleOnline = null;
			emptyMessage = "\u6ca1\u6709\u540c\u57ce\u73a9\u5bb6!";
		}
		// The list is refreshed on both success and failure, and only then is busy2 cleared.
		refreshRoleList();
		busy2 = false;
	}

	public static void requestFiefList(long cityId, String charName, int type)
	{
		String session = "reqCityFiefList";
		PacketStore.createPacket("reqCityFiefList");
		// A constant leading 0 byte comes before the name/id selector.
		PacketStore.writeByte(session, (byte)0);
		if(charName != null)
		{
			PacketStore.writeByte(session, (byte)1);
			PacketStore.writeString(session, charName);
		} else
		{
			PacketStore.writeByte(session, (byte)0);
			PacketStore.writeLong(session, cityId);
		}
		PacketStore.writeByte(session, (byte)type);
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4864, out);
	}

	/**
	 * Chooses what onFiefList opens: 0 the fief list, 1 the garrison view, 2 a refresh of the fief
	 * list. Any other value stores the data without opening anything.
	 */
	public static void setFiefListTarget(int port)
	{
		activeTab = port;
	}

	public static void onFiefList(String data)
	{
		if(PacketStore.readByte(data) == 0)
		{
			cityLabel = PacketStore.readString(data);
			fiefWidth = PacketStore.readShort(data);
			fiefHeight = PacketStore.readShort(data);
			cityDesc = PacketStore.readString(data);
			cityX = PacketStore.readInt(data);
			cityY = PacketStore.readInt(data);
			// The city coordinates are mirrored into GarrisonView. readGarrisons later overwrites
			// them with byte-sized values.
			GarrisonView.cityX = cityX;
			GarrisonView.cityY = cityY;
			byte fief_count;
			fiefIds = new long[fief_count = PacketStore.readByte(data)];
			fiefNames = new String[fief_count];
			fiefOwners = new String[fief_count];
			fiefLevels = new byte[fief_count];
			fiefMarks = new byte[fief_count];
			fiefTypes = new byte[fief_count];
			fiefStates = new byte[fief_count];
			CityMenu.fiefCount = fief_count;
			for(int i = 0; i < fief_count; i++)
			{
				fiefIds[i] = PacketStore.readLong(data);
				fiefNames[i] = PacketStore.readString(data);
				fiefTypes[i] = PacketStore.readByte(data);
				fiefOwners[i] = PacketStore.readString(data);
				fiefLevels[i] = PacketStore.readByte(data);
				fiefStates[i] = PacketStore.readByte(data);
				// a state of 100 or more carries the mark flag
				if(fiefStates[i] >= 100)
				{
					// For example, a wire state of 103 becomes state 3 with mark 1. Because the
					// byte is signed, only 100..127 qualify. Marks stay 0 otherwise, since new
					// arrays start zeroed.
					fiefStates[i] -= 100;
					fiefMarks[i] = 1;
				}
			}

			Gui.setWaiting(false);
			if(activeTab == 0)
			{
				// nextState is set before showFiefList, which runs with it already in place.
				CityMenu.nextState = 30;
				CityMenu.showFiefList();
			} else
			if(activeTab == 1)
			{
				GarrisonView.open(0, 1);
			} else
			if(activeTab == 2)
			{
				CityMenu.refreshFiefList();
			}
		} else
		{
			Gui.showMessage("\u57ce\u5e02\u4e0d\u5b58\u5728");
		}
	}

	static void requestGarrisonList(long cityId, String charName, int type)
	{
		String session = "reqCityGarrisonList";
		PacketStore.createPacket("reqCityGarrisonList");
		if(charName != null)
		{
			PacketStore.writeByte(session, (byte)1);
			PacketStore.writeString(session, charName);
		} else
		{
			PacketStore.writeByte(session, (byte)0);
			PacketStore.writeLong(session, cityId);
		}
		PacketStore.writeByte(session, (byte)type);
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4866, out);
	}

	public static void onGarrisonList(String data)
	{
		if(PacketStore.readByte(data) == 0)
		{
			// Java evaluates arguments left to right, so the long is read before the byte,
			// matching the wire order.
			CityList.updateGarrisonState(PacketStore.readLong(data), PacketStore.readByte(data));
			readGarrisons(data);
		} else
		{
			// An empty array, not null, lets views show zero rows after a failure.
			GarrisonView.garrisonIds = new long[0];
		}
		Gui.setWaiting(false);
		if(garrisonMode == 0)
		{
			CityMenu.nextState = 60;
			CityMenu.showGarrisonList();
		}
	}

	/**
	 * Reads the garrison block shared by the list, expel, recall and garrison replies. It then
	 * rebuilds the list box chosen by cityOwnerId.
	 */
	private static void readGarrisons(String data)
	{
		long cityId = PacketStore.readLong(data);
		GarrisonView.garrisonCount = PacketStore.readShort(data);
		GarrisonView.garrisonLimit = PacketStore.readShort(data);
		GarrisonView.garrisonPower = PacketStore.readInt(data);
		GarrisonView.cityX = PacketStore.readByte(data);
		GarrisonView.cityY = PacketStore.readByte(data);
		byte count;
		GarrisonView.garrisonIds = new long[count = PacketStore.readByte(data)];
		GarrisonView.garrisonNames = new String[count];
		GarrisonView.garrisonTroops = new int[count];
		GarrisonView.garrisonLevels = new byte[count];
		GarrisonView.garrisonStates = new byte[count];
		GarrisonView.garrisonPowers = new int[count];
		GarrisonView.garrisonOwnerIds = new long[count];
		GarrisonView.garrisonOwnerNames = new String[count];
		// The cached garrison count is updated only for cities already in CityList.
		if(CityList.indexOf(cityId) >= 0)
		{
			CityList.setGarrisonCount(cityId, (short)GarrisonView.garrisonCount);
		}
		for(int i = 0; i < count; i++)
		{
			GarrisonView.garrisonIds[i] = PacketStore.readLong(data);
			GarrisonView.garrisonTroops[i] = PacketStore.readInt(data);
			GarrisonView.garrisonNames[i] = PacketStore.readString(data);
			GarrisonView.garrisonLevels[i] = PacketStore.readByte(data);
			GarrisonView.garrisonStates[i] = PacketStore.readByte(data);
			GarrisonView.garrisonPowers[i] = PacketStore.readInt(data);
			GarrisonView.garrisonOwnerIds[i] = PacketStore.readLong(data);
			GarrisonView.garrisonOwnerNames[i] = PacketStore.readString(data);
		}

		if(cityOwnerId == 0)
		{
			ListBoxes.reset("garrison");
			// The list sits below two text lines plus the header, with 5 px inset on the left and
			// 15 px narrower than the view.
			short bounds[] = {
					(short)(GarrisonView.listOrigin[0] + 5), (short)((GarrisonView.listOrigin[1] + 2 * lineHeight + GarrisonView.headerHeight) + 10), (short)(GarrisonView.listWidth - 15), (short)GarrisonView.listHeight
			};
			// Rows are added only when create returns 0 and the view mode is not 5.
			if(ListBoxes.create("garrison", bounds) == 0 && Player.getViewMode() != 5)
			{
				for(int i = 0; i < GarrisonView.garrisonIds.length; i++)
				{
					ListBoxes.addRow("garrison", GarrisonView.garrisonRow);
				}

			}
		} else
		{
			Gui.setWaiting(false);
			GarrisonView.selectedIndex = 0;
			ListBoxes.reset("itemlist");
			if(ListBoxes.create("itemlist", new short[] {
					(short)(Gui.panelX + 5), (short)(Gui.contentY + 5), (short)(Gui.panelWidth - 10), (short)((Gui.contentHeight - 15) - margin)
			}) == 0)
			{
				for(int i = 0; i < GarrisonView.garrisonIds.length; i++)
				{
					ListBoxes.addRow("itemlist", GarrisonView.itemRow);
				}

			}
		}
	}

	public static void onRepair(String data)
	{
		// The next two ints and the byte before them are read only to advance past them.
		byte type = PacketStore.readByte(data);
		PacketStore.readByte(data);
		PacketStore.readInt(data);
		PacketStore.readInt(data);
		// Gold, copper and food update whatever the result code is.
		Wallet.setGold(PacketStore.readLong(data));
		Player.setCopper(PacketStore.readLong(data));
		Player.setFood(PacketStore.readLong(data));
		long garrison_id;
		// An id of -1 means no city block follows.
		if((garrison_id = PacketStore.readLong(data)) != -1L)
		{
			int i = CityList.indexOf(garrison_id);
			// Array initializers run left to right, so pos[0] is read before pos[1], and both
			// before hp.
			int pos[] = {
					PacketStore.readInt(data), PacketStore.readInt(data)
			};
			int hp[] = {
					PacketStore.readInt(data), PacketStore.readInt(data)
			};
			if(i >= 0)
			{
				CityList.setPos(garrison_id, pos);
				CityList.setHp(garrison_id, hp);
				CityList.setRepairState(garrison_id, 0);
				setGarrisonSlots(pos, hp, 0);
			} else
			{
				setGarrisonSlots(pos, hp, 0);
				currentGarrison = pos[0];
				maxGarrison = pos[1];
				posX0 = hp[0];
				posY0 = hp[1];
				if(connectedCityIds != null)
				{
					for(int j = 0; j < connectedCityIds.length; j++)
					{
						if(garrison_id != connectedCityIds[j])
						{
							continue;
						}
						connectedCityWall[j] = pos[0];
						connectedCityMaxWall[j] = pos[1];
						connectedCityHp[j] = hp[0];
						connectedCityMaxHp[j] = hp[1];
						break;
					}

				}
				CityCache.update(garrison_id, pos, hp);
				WorldMap.updateCity(garrison_id, pos[0], pos[1], hp[0], hp[1]);
			}
		}
		Gui.setWaiting(false);
		if(type != 0)
		{
			Object obj = null;
			String str;
			if(type == -8)
			{
				// This reads further data from the reply, so it must stay in this branch.
				GeneralList.removeFromPacket(0, data);
				str = "\u5c06\u9886\u4e0d\u5b58\u5728";
			} else
			if(type == -4)
			{
				str = "\u5c06\u9886\u6ca1\u6709\u8db3\u591f\u4f53\u529b";
			} else
			if(type == -5)
			{
				str = "\u94dc\u94b1\u4e0d\u591f";
			} else
			if(type == -6)
			{
				str = "\u7cae\u98df\u4e0d\u591f";
			} else
			{
				str = "\u4fee\u7406\u5931\u8d25";
			}
			Gui.showMessage(str);
		}
	}

	public static void onRepairState(String data)
	{
		byte result = PacketStore.readByte(data);
		// A result of 1 carries nothing more. Any other value is followed by a city id and an int
		// state.
		if(result != 1)
		{
			long cityId = PacketStore.readLong(data);
			int garrison = PacketStore.readInt(data);
			CityList.setRepairState(cityId, garrison);
		}
	}

	private static void requestRepairRank(int type, int cityId)
	{
		String session = "reqRepairRank";
		PacketStore.createPacket("reqRepairRank");
		PacketStore.writeByte(session, (byte)type);
		// The city id is narrowed to a short, so ids outside -32768..32767 wrap. For example,
		// 40000 is sent as -25536.
		PacketStore.writeShort(session, (short)cityId);
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4870, out);
	}

	/**
	 * Stores one of four rank tables, chosen by the first byte. That byte must be 0..3 or indexing
	 * throws.
	 */
	public static void onRepairRank(String data)
	{
		if(rankTotals == null)
		{
			rankTotals = new int[4];
			rankValues = new int[4][];
			rankTimes = new long[4];
			rankPages = new short[4][2];
			rankIds = new long[4][];
			rankNames = new String[4][];
			rankScores = new long[4][];
		}
		byte mine = PacketStore.readByte(data);
		rankTotals[mine] = PacketStore.readInt(data);
		rankTimes[mine] = PacketStore.readLong(data);
		// Page slot 1 arrives before slot 0.
		rankPages[mine][1] = PacketStore.readShort(data);
		rankPages[mine][0] = PacketStore.readShort(data);
		short count = PacketStore.readShort(data);
		rankIds[mine] = new long[count];
		rankNames[mine] = new String[count];
		rankScores[mine] = new long[count];
		rankValues[mine] = new int[count];
		for(int i = 0; i < count; i++)
		{
			rankValues[mine][i] = PacketStore.readInt(data);
			rankIds[mine][i] = PacketStore.readLong(data);
			rankNames[mine][i] = PacketStore.readString(data);
			rankScores[mine][i] = PacketStore.readLong(data);
		}

		// Only the table being viewed is redrawn. Every table's dirty flag is cleared once it is
		// stored.
		if(pageTarget == mine)
		{
			refreshRankPage();
		}
		dirty[mine] = false;
	}

	static void requestModifyNotice(long ID, String name, String announcement)
	{
		String session = "reqModifyNotice";
		PacketStore.createPacket("reqModifyNotice");
		PacketStore.writeByte(session, (byte)0);
		PacketStore.writeLong(session, ID);
		PacketStore.writeString(session, announcement);
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4872, out);
	}

	public static void onModifyNotice(String data)
	{
		byte result = PacketStore.readByte(data);
		Gui.setWaiting(false);
		if(result == 0)
		{
			// The city id and notice text are present only on success. Arguments are read id
			// first.
			CityList.setNotice(PacketStore.readLong(data), PacketStore.readString(data));
		} else
		{
			Gui.showMessage("\u4fee\u6539\u516c\u544a\u5931\u8d25");
		}
	}

	public static void requestForceExpel(long playerId, String name, long cityId)
	{
		String session = "reqCityForceExpel";
		PacketStore.createPacket("reqCityForceExpel");
		PacketStore.writeByte(session, (byte)0);
		PacketStore.writeLong(session, playerId);
		PacketStore.writeLong(session, cityId);
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4882, out);
	}

	public static void onForceExpel(String data)
	{
		byte result = PacketStore.readByte(data);
		// The garrison block follows the result byte on every outcome, so it is read before the
		// result is checked.
		readGarrisons(data);
		Gui.setWaiting(false);
		if(result == 0)
		{
			Gui.showMessage("\u9a71\u9010\u6210\u529f!");
			CityMenu.nextState = 60;
			CityMenu.showGarrisonList();
			return;
		}
		String str = "";
		if(result == -1)
		{
			str = "\u6ca1\u6709\u519b\u961f";
		} else
		if(result == -2)
		{
			str = "\u6ca1\u6709\u6743\u9650";
		} else
		if(result == -2)
		{
			str = "\u9a71\u9010\u5931\u8d25";
		}
		Gui.showMessage(str);
	}

	public static void onRecall(String data)
	{
		byte result = PacketStore.readByte(data);
		readGarrisons(data);
		Gui.setWaiting(false);
		if(result == 0)
		{
			GeneralList.readRecalled(0, data);
		} else
		{
			String str = "";
			if(result == -1)
			{
				str = "\u6ca1\u6709\u6b64\u519b\u961f";
			} else
			if(result == -2)
			{
				str = "\u6ca1\u6709\u6743\u9650";
			} else
			if(result == 2)
			{
				str = "\u53ec\u56de\u5931\u8d25";
			}
			Gui.showMessage(str);
		}
	}

	public static void onGarrison(String data)
	{
		byte result = PacketStore.readByte(data);
		readGarrisons(data);
		Gui.setWaiting(false);
		if(result == 0)
		{
			// On success the garrison block is followed by a count, then an id and a status byte
			// per general.
			byte count = PacketStore.readByte(data);
			for(int i = 0; i < count; i++)
			{
				int garrison;
				if((garrison = GeneralList.indexOf(0, PacketStore.readLong(data))) >= 0)
				{
					GeneralList.setStatus(0, garrison, PacketStore.readByte(data));
				}
			}

		} else
		{
			Gui.showMessage("\u9a7b\u9632\u5931\u8d25");
		}
	}

	static void requestCityInfo(int type, long cityId, String process)
	{
		String session = "reqCityInfo";
		PacketStore.createPacket("reqCityInfo");
		if(process != null)
		{
			PacketStore.writeByte(session, (byte)1);
			PacketStore.writeString(session, process);
		} else
		{
			PacketStore.writeByte(session, (byte)0);
			PacketStore.writeLong(session, cityId);
		}
		PacketStore.writeByte(session, (byte)type);
		byte out[] = PacketStore.getBytes(session);
		PacketStore.releasePacket(session);
		Connection.send((short)4888, out);
		int i = -1;
		// cityInfoState is -1 from the moment a request is sent.
		cityInfoState = (byte)-1;
	}

	public static void setCityInfoMode(int infoMode)
	{
		cityInfoMode = infoMode;
	}

	public static byte getCityInfoState() {
		return cityInfoState;
	}



}
