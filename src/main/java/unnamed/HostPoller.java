/*
 * Drives one network polling pass over a fixed list of hosts, and is meant to be called
 * repeatedly. For each host in turn it may send the pending outgoing data, may consume and
 * dispatch one queued response, and may cancel a request that has waited too long. The three
 * static arrays are parallel and indexed by host position; they carry each host's waiting flag and
 * send time from one call to the next. A response holds groups of packets, and each packet is
 * routed by its signed 16-bit type to a handler class that reads the rest of the payload.
 * NetSender.flush runs once after every host has been visited.
 */
package unnamed;

public final class HostPoller {

	/**
	 * The order of this list fixes the index each host uses in connected and lastActiveTimes.
	 * Those arrays take their size from it once, when the class initializes, so a longer list
	 * assigned later would leave them too short.
	 */
	private static String[] hosts = new String[]{"h1","h2"};
	/**
	 * True from the moment a request is sent until its response is consumed or it times out. While
	 * true, no new request goes to that host. The field is public, so code elsewhere can also read
	 * or change it.
	 */
	public static boolean[] connected = new boolean[hosts.length];
	/**
	 * Holds the DeviceInfo.currentTime value taken when the request was sent. It is read only by
	 * the timeout check and is not refreshed when a response arrives.
	 */
	private static long[] lastActiveTimes = new long[hosts.length];
	/**
	 * Compared with ">=", so an idle time exactly equal to this limit already cancels the request.
	 */
	private static long timeoutMillis = 30000L; // 30 seconds

	/**
	 * Each host is handled in a fixed order: send, then the response, then the timeout. A host
	 * that sends in this pass can therefore have its response consumed in the same pass, if
	 * NetSender already reports one for it.
	 */
	public static void pollHosts() {
		DeviceInfo.currentTime();
		// Read once per call, so every request sent in this pass uses the same channel value.
		String channel = ServerConfig.channel;
		// Declared outside the host loop so it spans all hosts. After one host's response is
		// handled, responses for later hosts stay queued until a later call.
		boolean foundData = false;
		// Bounded by connected.length, which matches hosts.length because both arrays are sized
		// from the same list.
		for (int i = 0; i < connected.length; i++) {
			String host = hosts[i];
			// If not connected and there is something pending to send, send a request
			if (!connected[i] && NetSender.pendingCount > 0) {
				// pendingCount is checked again for each host. Whether a second idle host also
				// sends in this same pass depends on the value pendingCount has after the first
				// send.
				NetSender.sendRequest(host, channel, NetSender.pendingData(), ServerConfig.buildPasswordUrl());
				// Marking the host as waiting stops a resend on the next pass. It also makes the
				// timeout check at the end of this iteration apply right away, when the idle time
				// is still near zero.
				connected[i] = true;
				lastActiveTimes[i] = DeviceInfo.currentTime();
			}

			// Handle at most one response per poll
			if (!foundData && NetSender.hasResponse(host)) {
				// Set before parsing starts, so later hosts are skipped in this call even if
				// parsing throws part way through.
				foundData = true;
				// DataReader streams are addressed by name. The outer batch uses this name and
				// each packet uses "packetExe", so both streams can be open at once without
				// clashing.
				String respPack = "respPack";
				DataReader.openStream(NetSender.takeResponse(host), respPack);
				// The layout is a byte group count, then for each group a byte packet count, then
				// for each packet a long, a long id, a short length, a short type, a boolean
				// resend flag and length bytes of payload. The counts are signed, so a count byte
				// above 127 reads as negative and its loop runs zero times.
				byte bn = DataReader.readByte(respPack);
				for (int j = 0; j < bn; ++j) {
					byte for_j = DataReader.readByte(respPack);
					for (int k = 0; k < for_j; ++k) {
						// This first long is read only to move the stream past it; its value is
						// dropped.
						DataReader.readLong(respPack);
						long packetId = DataReader.readLong(respPack);
						// Signed short, so payloads up to 32767 bytes fit. A negative length makes
						// the array creation below throw, which ends the whole pass.
						short packetLength = DataReader.readShort(respPack);
						short packetType = DataReader.readShort(respPack);
						boolean isResend = DataReader.readBoolean(respPack);
						byte[] packetData = new byte[(int) packetLength];
						DataReader.readFully(respPack, packetData);
						// Runs for every packet, including resends and the three disconnect types,
						// before any routing. Its result is used only as the payload of the
						// general dispatch branch.
						byte[] decodedData = NetSender.processPacket(packetId, packetData, isResend);
						// The resend flag is checked before the type, so a resent packet never
						// reaches the type dispatch, whatever its type.
						if (isResend) {
							NetSender.onResendPacket(packetId, packetType);
						} else if (packetType == -1) {
							// The disconnect types -1, -3 and -4 each pass their own value
							// through. None of them opens the per-packet stream.
							GameState.showDisconnectMessage(-1);
						} else if (packetType == -3) {
							GameState.showDisconnectMessage(-3);
						} else if (packetType == -4) {
							GameState.showDisconnectMessage(-4);
						} else {
							// Every packet that reaches here gets its own stream over the decoded
							// bytes. The stream is closed after the dispatch whichever branch ran,
							// unless a handler throws.
							String packetExe = "packetExe";
							byte[] packetData2 = decodedData;
							short pType = packetType;
							// Handlers given packetData2 receive the decoded byte array itself
							// instead of the named stream, but the stream is still opened and
							// closed around them.
							DataReader.openStream(packetData2, packetExe);
							if (pType == -32768) {
								LoginScreen.handleAccountLogin(packetData2);
							} else if (pType == -32767) {
								// One leading byte is skipped so that the long passed to
								// NetSender.init is read from the right offset.
								DataReader.readByte(packetExe);
								int initDataType = 0;
								NetSender.init(DataReader.readLong(packetExe));
							} else if (pType == -32766) {
								LoginScreen.handleRegResponse(packetData2);
							} else if (pType == -32764) {
								LoginScreen.handleGameLogin(packetData2);
							} else if (pType == -32762) {
								LoginScreen.handleCreatePlayerResult(packetData2);
							} else if (pType == -32760) {
								// This type and several others further down only read one string
								// and queue it with NetSender.addMessage.
								NetSender.addMessage(DataReader.readString(packetExe));
							} else if (pType == -32758) {
								// There are two selector bytes. When byte0 is 0, the rest goes to
								// NationPanel unless byte1 is 1, in which case the packet is
								// ignored. Any other byte0 goes to NationPanel together with byte1.
								byte byte0 = DataReader.readByte(packetExe);
								byte byte1 = DataReader.readByte(packetExe);
								if (byte0 == 0) {
									if (byte1 != 1) {
										NationPanel.readOwnCountry(packetExe);
									}
								} else {
									NationPanel.readCountryInfo(packetExe, byte1);
								}
							} else if (pType == -32757) {
								// The same type is routed by client state: state 4 goes to
								// LoginScreen and every other state to NationPanel.
								if (GameState.getState() == 4) {
									LoginScreen.handleCountryResult(packetExe);
								} else {
									NationPanel.readChangeResult(packetExe);
								}
							} else if (pType == -32755) {
								NetSender.addMessage(DataReader.readString(packetExe));
							} else if (pType == -32752) {
								NetSender.addMessage(DataReader.readString(packetExe));
							} else if (pType == -32750) {
								NetSender.addMessage(DataReader.readString(packetExe));
							} else if (pType == -32748) {
								LoginScreen.parseRoleList(packetExe);
							} else if (pType == -32746) {
								LoginScreen.onRoleResult(packetExe);
							} else if (pType == -32736) {
								SaveRecord.loadFlags(packetExe);
							} else if (pType == -32508) {
								ItemTable2.load(packetExe);
								// The refresh check runs after the bag data has been stored, so
								// it sees the new values.
								if (LoginScreen.consumeLoginResult()) {
									LoginScreen.enterLoginScreen();
								}
							} else if (pType == -32512) {
								BuildMenu.loadItemList(packetExe);
							} else if (pType == -32510) {
								BuildMenu.onFiefUse(packetExe);
							} else if (pType == -32509) {
								CityPanel.onTreasureAction(packetExe);
							} else if (pType == -32496) {
								// Both resets run for every packet of this type, even when the
								// body after them is skipped.
								GameState.resetRetryCount();
								GameState.resetPingTimer();
								// The "&&" short-circuits: when the state is 4 or lower the flag
								// byte is not read. Whatever the packet holds then stays unread
								// and is dropped when the stream closes. Example: state 3 means no
								// bytes are read at all.
								if (GameState.getState() > 4 && DataReader.readByte(packetExe) == 1) {
									// Every section below is read in sequence from the same
									// stream. If any reader takes a different length than the
									// sender wrote, every following section is read from the wrong
									// offset.
									SaveRecord.loadDelta(packetExe);
									CityData.load(packetExe);
									ChatPanel.storeMessages(packetExe);
									MailScreen.readMessageList(packetExe, 0, false);
									NetSender.readSync(packetExe);
									Fief.readFiefs(packetExe);
									TechTable.readTechQueue(packetExe);
									MenuController.setSyncText(DataReader.readString(packetExe));
									// The flag picks between one full army read and a partial read
									// made of two consecutive sections.
									if (DataReader.readBoolean(packetExe)) {
										ArmyData.readSyncFull(packetExe);
									} else {
										ArmyData.readSync(packetExe);
										ArmyData.readSyncExtra(packetExe);
									}

									CityData.setFlag(DataReader.readBoolean(packetExe));
									GameState.setServerTime(DataReader.readLong(packetExe));
									// Read and dropped only to keep the stream position aligned
									// with the fields that follow.
									DataReader.readBoolean(packetExe);
									SaveRecord.setFlag(DataReader.readBoolean(packetExe));
									// A skipped byte, also kept for alignment before the closing
									// text.
									DataReader.readByte(packetExe);
									SaveRecord.setText(DataReader.readString(packetExe));
								}
							} else if (pType == -32494) {
								ChatPanel.onPacket(packetExe);
							} else if (pType == -32493) {
								// nothing
							} else if (pType == -32442) {
								ItemInfo.loadItems(packetExe);
							} else if (pType == -32368) {
								AchievePanel.onStatusUpdate(packetExe);
							} else if (pType == -32366) {
								NetSender.addMessage(DataReader.readString(packetExe));
							} else if (pType == -32448) {
								CityPanel.onStatusList(packetExe);
							} else if (pType == -32446) {
								CityPanel.onRoleStatusSet(packetExe);
							} else if (pType == -32444) {
								CityPanel.onUseItem(packetExe);
							} else if (pType == -32437) {
								Dialog.handle814B(packetExe);
							} else if (pType == -32435) {
								Dialog.handle814D(packetExe);
							} else if (pType == -32440) {
								CityPanel.onRedeemResult(packetExe);
							} else if (pType == -32400) {
								RankScreen.onRoleRankList(packetExe);
							} else if (pType == -32398) {
								RankScreen.onGeneralRankList(packetExe);
							} else if (pType == -32396) {
								RankScreen.onCountryRankList(packetExe);
							} else if (pType == -32394) {
								RankScreen.onCorpsRankList(packetExe);
							} else if (pType == -32241) {
								BuildMenu.onRenameFief(packetExe);
							} else if (pType == -32254) {
								BuildMenu.onCopperBoost(packetExe);
							} else if (pType == -32252) {
								BuildMenu.onGrainBoost(packetExe);
							} else if (pType == -32250) {
								BuildMenu.onBuildQueueBoost(packetExe);
							} else if (pType == -32240) {
								BuildMenu.loadFiefList(packetExe);
							} else if (pType == -32256) {
								BuildMenu.handleBuild(packetExe);
							} else if (pType == -32248) {
								BuildMenu.onItemUse(packetExe);
							} else if (pType == -32245) {
								BuildMenu.onItemUseAlt(packetExe);
							} else if (pType == -32243) {
								BuildMenu.demolish(packetExe);
							} else if (pType == -32195) {
								BuildMenu.handleRecruit(packetExe);
							} else if (pType == -32184) {
								BuildMenu.handleRecruitStatus(packetExe);
							} else if (pType == -32193) {
								BuildMenu.handleTechResearch(packetExe);
							} else if (pType == -32192) {
								BuildMenu.onSpeedUp(packetExe);
							} else if (pType == -32190) {
								BuildMenu.handleRecruitCancel(packetExe);
							} else if (pType == -32188) {
								BuildMenu.handleTechCancel(packetExe);
							} else if (pType == -32213) {
								BuildMenu.handleDisband(packetExe);
							} else if (pType == -32212) {
								BuildMenu.handleGarrisonList(packetExe);
							} else if (pType == -32238) {
								BuildMenu.onFiefMove(packetExe);
							} else if (pType == -32237) {
								BuildMenu.onFiefAbandon(packetExe);
							} else if (pType == -32211) {
								BuildMenu.handleFiefData(packetExe);
							} else if (pType == -32209) {
								BuildMenu.handleGarrisonAction(packetExe);
							} else if (pType == -32208) {
								BuildMenu.handleCure(packetExe);
							} else if (pType == -32207) {
								BuildMenu.prepareCure(packetExe);
							} else if (pType == -32206) {
								BuildMenu.handleSoldierList(packetExe);
							} else if (pType == -32186) {
								BuildMenu.handleFiefSelect(packetExe);
							} else if (pType == -32182) {
								Fief.readRecruitEntry(packetExe);
							} else if (pType == -32181) {
								Fief.read(packetExe);
							} else if (pType == -32229) {
								GeneralPanel.onRecruitRefresh(packetExe);
							} else if (pType == -32216) {
								GeneralPanel.onGeneralRemoved(packetExe);
							} else if (pType == -32236) {
								GeneralPanel.onRecruitList(packetExe);
							} else if (pType == -32235) {
								// Only the selector pair 0,0 or 0,1 loads anything; the second
								// byte is passed through as the table kind. Example: bytes 0,1
								// call loadItems(1, …). A first byte other than 0 leaves the rest
								// of the packet unread.
								byte byte0 = DataReader.readByte(packetExe);
								if (byte0 == 0) {
									byte byte2 = DataReader.readByte(packetExe);
									if (byte2 == 0 || byte2 == 1) {
										ItemTable.loadItems(byte2, packetExe);
									}
								}
							} else if (pType == -32416) {
								CityPanel.onReplacePrompt(packetExe);
							} else if (pType == -32222) {
								GeneralDetailScreen.onEquip(packetExe);
							} else if (pType == -32220) {
								GeneralDetailScreen.onUnequip(packetExe);
							} else if (pType == -32227) {
								GeneralPanel.onUseItem(packetExe);
							} else if (pType == -32225) {
								GeneralPanel.onHire(packetExe);
							} else if (pType == -32224) {
								GeneralPanel.onDismiss(packetExe);
							} else if (pType == -32234) {
								GeneralPanel.onUseItem(packetExe);
							} else if (pType == -32232) {
								GeneralPanel.onUseItem(packetExe);
							} else if (pType == -32218) {
								GeneralPanel.onGeneralInfo(packetExe);
							} else if (pType == -32221) {
								GeneralPanel.onGeneralUpdate(packetExe);
							} else if (pType == -32219) {
								GeneralDetailScreen.onBagUpdate(packetExe);
							} else if (pType == -32174) {
								GeneralRoster.onTraining(packetExe);
							} else if (pType == -32176) {
								GeneralRoster.onTraining(packetExe);
							} else if (pType == -32172) {
								GeneralRoster.onSpeedUp(packetExe);
							} else if (pType == -32160) {
								GeneralRoster.onCostInfo(packetExe);
							} else if (pType == -32158) {
								GeneralRoster.onReform(packetExe);
							} else if (pType == -32142) {
								GeneralRoster.onCompound(packetExe);
							} else if (pType == -32140) {
								GeneralRoster.onTrainingDone(packetExe);
							} else if (pType == -32136) {
								GeneralRoster.onCaptivesReload(packetExe);
							} else if (pType == -32138) {
								GeneralRoster.onGeneralsReload(packetExe);
							} else if (pType == -32144) {
								GeneralRoster.onCostInfo(packetExe);
							} else if (pType == -32214) {
								GeneralPanel.onUseItem(packetExe);
							} else if (pType == -32204) {
								BuildMenu.handleCapturedRelease(packetExe);
							} else if (pType == -32197) {
								BuildMenu.handleAbandon(packetExe);
							} else if (pType == -32202) {
								BuildMenu.handleRescue(packetExe);
							} else if (pType == -32200) {
								BuildMenu.handlePrisonerRelease(packetExe);
							} else if (pType == -32205) {
								BuildMenu.handlePrisonerRansom(packetExe);
							} else if (pType == -31989) {
								CityScreen.onApplyFief(packetExe);
							} else if (pType == -31987) {
								CityScreen.onRoleList(packetExe);
							} else if (pType == -31973) {
								CityScreen.onConnectCities(packetExe);
							} else if (pType == -32480) {
								// A selector byte routes this one type either to SaveRecord (0) or to
								// GeneralRoster (anything else).
								byte byte0 = DataReader.readByte(packetExe);
								if (byte0 == 0) {
									SaveRecord.loadBase(packetExe);
								} else {
									ClanMenu.onRoleInfo(packetExe);
								}
							} else if (pType == -31985) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -32000) {
								// A selector of 0 goes to CityScreen and 1 goes to CityNet. Any
								// other value consumes only the selector.
								byte byte0 = DataReader.readByte(packetExe);
								if (byte0 == 0) {
									CityScreen.onFiefList(packetExe);
								} else if (byte0 == 1) {
									CityNet.onCityFiefList(packetExe);
								}
							} else if (pType == -31996) {
								CityScreen.onRepair(packetExe);
							} else if (pType == -31994) {
								CityScreen.onRepairRank(packetExe);
							} else if (pType == -31995) {
								CityScreen.onRepairState(packetExe);
							} else if (pType == -31992) {
								CityScreen.onModifyNotice(packetExe);
							} else if (pType == -31984) {
								// 0 goes to PlayerInfoDialog and 1 to ActionSender. Other selector
								// values read nothing further.
								byte byte0 = DataReader.readByte(packetExe);
								if (byte0 == 0) {
									PlayerInfoDialog.onNotice(packetExe);
								} else if (byte0 == 1) {
									ActionSender.handle8310(packetExe);
								}
							} else if (pType == -31998) {
								CityScreen.onGarrisonList(packetExe);
							} else if (pType == -32476) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -32474) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -32478) {
								ClanMenu.onRelationResult(packetExe);
							} else if (pType == -31744) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -31978) {
								CityScreen.onGarrison(packetExe);
							} else if (pType == -31976) {
								CityScreen.applyCityInfo(packetExe);
							} else if (pType == -31982) {
								CityScreen.onForceExpel(packetExe);
							} else if (pType == -31980) {
								CityScreen.onRecall(packetExe);
							} else if (pType == -31968) {
								CityScreen.onFiefExpelResult(packetExe);
							} else if (pType == -31966) {
								CityScreen.applyCityTrait(packetExe);
							} else if (pType == -31964) {
								CityScreen.onTraitLevelUpResult(packetExe);
							} else if (pType == -31962) {
								CityScreen.onAdjustResult(packetExe);
							} else if (pType == -31957) {
								CityScreen.applyResidence(packetExe);
							} else if (pType == -31955) {
								CityScreen.onTransferResult(packetExe);
							} else if (pType == -31952) {
								CityScreen.applyCollectionResult(packetExe);
							} else if (pType == -31950) {
								CityScreen.applyCityInitState(packetExe);
							} else if (pType == -31948) {
								CityScreen.onCollectResult(packetExe);
							} else if (pType == -31936) {
								CityScreen.onOwnerCampaignInfo(packetExe);
							} else if (pType == -31930) {
								CityScreen.onCampaignControl(packetExe);
							} else if (pType == -31934) {
								CityScreen.onRoleCampaignInfo(packetExe);
							} else if (pType == -31932) {
								CityScreen.loadLayout(packetExe);
							} else if (pType == -31424) {
								ActionSender.handle8540(packetExe);
							} else if (pType == -31422) {
								ActionSender.handle8542(packetExe);
							} else if (pType == -31456) {
								ActionSender.handle8520(packetExe);
							} else if (pType == -31454) {
								ActionSender.handle8522(packetExe);
							} else if (pType == -31450) {
								ActionSender.handle8526(packetExe);
							} else if (pType == -31448) {
								ActionSender.handle8528(packetExe);
							} else if (pType == -31452) {
								ActionSender.handle8524(packetExe);
							} else if (pType == -31408) {
								CityNet.onDetectCost(packetExe);
							} else if (pType == -31406) {
								CityNet.onDetect(packetExe);
							} else if (pType == -32000) {
								CityNet.onCityFiefList(packetExe);
							} else if (pType == -31392) {
								CityNet.onFavorite(packetExe);
							} else if (pType == -31984) {
								ActionSender.handle8310(packetExe);
							} else if (pType == -31470) {
								ActionSender.handle8512(packetExe);
							} else if (pType == -31390) {
								ActionSender.handle8562(packetExe);
							} else if (pType == -31472) {
								ActionSender.handle8510(packetExe);
							} else if (pType == -31443) {
								ActionSender.handle852D(packetExe);
							} else if (pType == -31445) {
								ActionSender.handle852B(packetExe);
							} else if (pType == -31488) {
								ActionSender.handle8500(packetExe);
							} else if (pType == -31486) {
								ActionSender.handle8502(packetExe);
							} else if (pType == -31376) {
								ActionSender.handle8570(packetExe);
							} else if (pType == -31374) {
								ActionSender.handle8572(packetExe);
							} else if (pType == -31372) {
								ActionSender.handle8574(packetExe);
							} else if (pType == -31370) {
								ActionSender.handle8576(packetExe);
							} else if (pType == -31972) {
								CityNet.onAttackAward(packetExe);
							} else if (pType == -31232) {
								ArmyMenu.onMessage(packetExe);
							} else if (pType == -32492) {
								MailScreen.onMessageContent(packetExe);
							} else if (pType == -32490) {
								MailScreen.onDeleteResult(packetExe);
							} else if (pType == -32488) {
								MailScreen.onSendResult(packetExe);
							} else if (pType == -32486) {
								MailScreen.onOutbox(packetExe);
							} else if (pType == -32483) {
								MailScreen.onCombatCourse(packetExe);
							} else if (pType == -30710) {
								MailScreen.onMailerList(packetExe);
							} else if (pType == -32481) {
								MailScreen.onFightResult(packetExe);
							} else if (pType == -32464) {
								AchievePanel.onAchieveData(packetExe);
							} else if (pType == -32462) {
								AchievePanel.onTaskInfo(packetExe);
							} else if (pType == -32460) {
								AchievePanel.onGainResult(packetExe);
							} else if (pType == -30976) {
								BattleLoader.loadBattle(packetExe);
							} else if (pType == -30974) {
								BattleController.onFightStatus(packetExe);
							} else if (pType == -30970) {
								BattleController.onBattleStart2(packetExe);
							} else if (pType == -30972) {
								BattleController.clearAll(packetExe);
							} else if (pType == -31696) {
								Dialog.handle8430(packetExe);
							} else if (pType == -31694) {
								Dialog.handle8432(packetExe);
							} else if (pType == -31700) {
								Dialog.handle842C(packetExe);
							} else if (pType == -31708) {
								Dialog.handle8424(packetExe);
							} else if (pType == -31730) {
								Dialog.handle840E(packetExe);
							} else if (pType == -31740) {
								Dialog.handle8404(packetExe);
							} else if (pType == -31732) {
								Dialog.handle840C(packetExe);
							} else if (pType == -31734) {
								Dialog.handle840A(packetExe);
							} else if (pType == -31736) {
								Dialog.handle8408(packetExe);
							} else if (pType == -31738) {
								Dialog.handle8406(packetExe);
							} else if (pType == -31728) {
								Dialog.handle8410(packetExe);
							} else if (pType == -31722) {
								Dialog.handle8416(packetExe);
							} else if (pType == -31718) {
								Dialog.handle841A(packetExe);
							} else if (pType == -31726) {
								Dialog.handle8412(packetExe);
							} else if (pType == -31724) {
								Dialog.handle8414(packetExe);
							} else if (pType == -31716) {
								Dialog.handle841C(packetExe);
							} else if (pType == -31720) {
								Dialog.handle8418(packetExe);
							} else if (pType == -31715) {
								Dialog.handle841D(packetExe);
							} else if (pType == -31714) {
								Dialog.handle841E(packetExe);
							} else if (pType == -31712) {
								// The selector byte is consumed here, so either handler starts
								// reading right after it.
								byte byte0 = DataReader.readByte(packetExe);
								if (byte0 == 0) {
									Dialog.handle8420Default(packetExe);
								} else {
									Dialog.handle8420Variant(packetExe);
								}
							} else if (pType == -31710) {
								Dialog.handle8422(packetExe);
							} else if (pType == -31706) {
								Dialog.handle8426(packetExe);
							} else if (pType == -31702) {
								Dialog.handle842A(packetExe);
							} else if (pType == -31704) {
								Dialog.handle8428(packetExe);
							} else if (pType == -31686) {
								Dialog.handle843A(packetExe);
							} else if (pType == -31690) {
								Dialog.handle8436(packetExe);
							} else if (pType == -31688) {
								Dialog.handle8438(packetExe);
							} else if (pType == -31692) {
								Dialog.handle8434(packetExe);
							} else if (pType == -31684) {
								Dialog.handle843C(packetExe);
							} else if (pType == -31682) {
								Dialog.handle843E(packetExe);
							} else if (pType == -31681) {
								Dialog.handle843F(packetExe);
							} else if (pType == -31662) {
								Dialog.handle8452(packetExe);
							} else if (pType == -31660) {
								Dialog.handle8454(packetExe);
							} else if (pType == -31698) {
								Dialog.handle842E(packetExe);
							} else if (pType == -31680) {
								Dialog.handle8440(packetExe);
							} else if (pType == -31678) {
								Dialog.handle8442(packetExe);
							} else if (pType == -31674) {
								Dialog.handle8446(packetExe);
							} else if (pType == -31672) {
								Dialog.handle8448(packetExe);
							} else if (pType == -31669) {
								Dialog.handle844B(packetExe);
							} else if (pType == -31667) {
								Dialog.handle844D(packetExe);
							} else if (pType == -31665) {
								Dialog.handle844F(packetExe);
							} else if (pType == -31664) {
								Dialog.handle8450(packetExe);
							} else if (pType == -31697) {
								Dialog.handle842F(packetExe);
							} else if (pType == -31699) {
								Dialog.handle842D(packetExe);
							} else if (pType == -32432) {
								Market.loadState(packetExe);
							} else if (pType == -32430) {
								Market.onExchangeResult(packetExe);
							} else if (pType == -30720) {
								PlayerInfoDialog.onRelationList(packetExe);
							} else if (pType == -30718) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -30716) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -30714) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -30712) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -30707) {
								PlayerInfoDialog.onNotice(packetExe);
							} else if (pType == -32511) {
								MallScreen.loadMallData(packetExe);
							} else if (pType == -30464) {
								SiegeMenu.loadMainData(packetExe);
							} else if (pType == -30460) {
								SiegeMenu.loadHurdleList(packetExe);
							} else if (pType == -30456) {
								SiegeMenu.loadChallengeResult(packetExe);
							} else if (pType == -30458) {
								SiegeMenu.loadChallengeData(packetExe);
							} else if (pType == -30462) {
								SiegeMenu.loadBattleResult(packetExe);
							} else if (pType == -30454) {
								SiegeMenu.loadCityCheck(packetExe);
							} else if (pType == -30452) {
								SiegeMenu.loadCityList(packetExe);
							} else if (pType == -30442) {
								MailScreen.onCombatCourse(packetExe);
							} else if (pType == -30450) {
								SiegeMenu.loadBattleInfo(packetExe);
							} else if (pType == -30448) {
								SiegeMenu.loadLastBattle(packetExe);
							} else if (pType == -30444) {
								SiegeMenu.loadLastBattleReport(packetExe);
							} else if (pType == -30446) {
								SiegeMenu.loadBattleInfoDetail(packetExe);
							} else if (pType == -32384) {
								AchievementScreen.parseAchieveList(packetExe);
							} else if (pType == -32382) {
								AchievementScreen.loadAchievements(packetExe);
							} else if (pType == -32380) {
								AchievementScreen.parseAchieveDetail(packetExe);
							} else if (pType == -32378) {
								AchievementScreen.parseNicknames(packetExe);
							} else if (pType == -32376) {
								AchievementScreen.parseCallCool(packetExe);
							} else if (pType == -32374) {
								AchievementScreen.parseActivateResult(packetExe);
							} else if (pType == -32744) {
								DialogPanel.onUseItemResponse(packetExe);
							} else if (pType == -30432) {
								ServerShiftMenu.handleIllustration(packetExe);
							} else if (pType == -30430) {
								ServerShiftMenu.handleShiftResult(packetExe);
							} else if (pType == -30428) {
								// A status short comes first, then a message that is shown
								// whatever the status. Only status 1 moves ServerShiftMenu to
								// state 9 and clears the loading indicator; any other status
								// leaves the indicator as it is.
								short s = DataReader.readShort(packetExe);
								String lm = DataReader.readString(packetExe);
								TipPanel.showMessage(lm);
								if(s == 1){
									ServerShiftMenu.state = 9;
									TipPanel.setLoading(false);
								}
							} else if (pType == -30426) {
								ServerShiftMenu.handleShiftStatus(packetExe);
							} else if (pType == -30424) {
								short s = DataReader.readShort(packetExe);
								String lm = DataReader.readString(packetExe);
								if(s == 1) {
									// On status 1 the message becomes a confirmation prompt (id 0)
									// that asks whether to log in to the game, and the menu moves
									// to state 10. Any other status shows the message alone and
									// leaves the state and loading indicator unchanged.
									TipPanel.showConfirm(lm + "\n是否登录游戏?", 0);
									ServerShiftMenu.state = 10;
									TipPanel.setLoading(false);
								} else {
									TipPanel.showMessage(lm);
								}
							} else {
								// An unknown type is only logged with its value. Its payload is
								// skipped when the stream closes, and parsing goes on with the
								// next packet in the batch.
								DeviceInfo.log("未知响应数据包：pType=" + pType);
							}

							DataReader.closeStream(packetExe);
						}
					}
				}
				// Closed only after every group has been read. A handler that throws would skip
				// this close and the flag reset below.
				DataReader.closeStream(respPack);
				// Clearing the flag lets the next pass send a new request to this host. It also
				// skips the timeout check just below for this iteration.
				connected[i] = false;
			}

			// disconnect on timeout
			if (connected[i]) {
				// Measured from the send time, not from any later activity. Example: sent at 1000
				// and checked at 31000 gives idle 30000, which reaches the 30000 limit and cancels
				// the request.
				long idle = DeviceInfo.currentTime() - lastActiveTimes[i];
				if (idle >= timeoutMillis) {
					// The flag is cleared before the cancel call, so the host can send again on
					// the next pass if data is pending.
					connected[i] = false;
					NetSender.cancelRequest(host);
				}
			}
		}

		// Runs once per call after all hosts, whether or not anything was sent or received in this
		// pass.
		NetSender.flush();
	}
}
