package unnamed;

/**
 * Static state and per-frame logic for the city info screen. pendingAction2 selects the active
 * sub-screen, and subState selects a page inside sub-screen 12.
 */
public final class CityScreen {
	private static int panelWidth;
	private static int panelGap;
	/**
	 * scale is 5 per 240 px of screen width, using integer division. Width 240 gives 5 and width
	 * 480 gives 10.
	 */
	private static int scale = 5 * screenWidth / 240;
	private static int tabIndex = 0;
	private static boolean busy = false;
	/**
	 * Static fields initialise in the order written, so scale must stay declared above this line.
	 * With scale 5 the button is 50 px wide.
	 */
	private static int buttonWidth = 40 + 2 * scale;
	static long timestamp;
	static String announcement;
	static String cityTitle;
	static int cityCount;
	static int index = 0;
	private static int lineGap = 4;
	private static int lineCount = 7;
	private static boolean busy2 = false;
	private static short[] offsets;
	static int compListState;
	private static int compTab;
	static String headerText;
	static byte category;
	static byte percent = 100;
	static int counter;
	static String message;
	public static boolean enabled;
	static int pendingAction2;
	static long cityId2;
	static byte cityType2;
	static String cityDesc2;
	static short cityPosA;
	static short cityPosB;
	static byte extraType;
	static byte extraLevel;
	private static int posX0;
	private static int posY0;
	private static int maxGarrison;
	private static int currentGarrison;
	static int fiefCount;
	static int cityIndex;
	static String kingName;
	static byte bonusType;
	static String countryName;
	private static String kingRank;
	static int cityType;
	static int cityState;
	private static boolean inBattle;
	private static int[] collectBox;
	private static int collectChoice;
	private static boolean countryCollectLocked;
	private static int capitalWait;
	private static long pendingId;
	private static int[] boxLeft;
	private static int[] boxRight;
	private static int candidateRow;
	private static int[] battleButtonPos;
	private static int[] battleButtonPos2;
	private static boolean reportMode;
	private static boolean campaignOpen;
	private static int[] boxReport;
	private static int[] backBounds;
	private static int compListIndex;
	private static int entryCount2;
	private static int activeTab;
	private static int roleCount;
	private static int selectedEntry;
	private static int joinEntry;
	private static int compMenuChoice;
	private static int[] barBounds;
	private static int[] boxGarrisonB;
	private static int[] boxGarrisonC;
	private static int focusIndex;
	private static int[] boxMineAlt;
	private static int reportChoice;
	private static int candidateEntry;
	private static int tabResult;
	private static int battleTab;
	private static int joinChoice;
	private static int accessChoice;
	private static int[] accessRect;
	private static int[] battleButtons;
	private static int[] battleButtons2;
	private static int battleInfoChoice;
	private static String[] popupKeys = { "popup_pro", "popup_in" };
	private static String popupKey = "proPopup";
	private static byte subState;
	private static boolean busy4;
	private static int dialogSubState;
	private static int selectedPage;
	private static int menuSelection;
	private static int levyType;
	private static boolean countryInfoLoaded;
	static String cityLabel;
	private static int joinStatus;
	private static byte[] campaignStatus;
	private static String[] fallbackNames;
	private static String[][] candidateNames;
	private static String[] compNames;
	private static String[] joinNames;
	private static long[] battleIds;

	// Runs one step of the city info screen: 0 leaves it, -1 stays, other values come from the active sub-screen.
	static int runCityStep() {
		// The glass is enabled at the top of every frame while busy2 is set, before any input is
		// read.
		if (busy2) {
			Popup.enableGlass();
		}

		// While a popup is up, all sub-screen logic is paused until the popup's timeout check
		// returns 0.
		if (Popup.active) {
			if (Popup.checkTimeout() == 0) {
				Popup.active = false;
			}
		} else {
			if (pendingAction2 == 2) {
				int viewResult;
				if ((viewResult = CityNet.updateState2()) == 0 || viewResult == -100) {
					resetScroll();
				}
			} else if (pendingAction2 == 0) {
				if (Keys.isPressed(262144)) {
					Popup.markActive();
					Menu.setInt("cityinfo", Menu.getInt("cityinfo") - 1);
					Keys.consume();
				}
				byte infoType = Menu.getByte("cityinfo");
				String cityInfoKey;
				// Menu keys ending in "2" are activated buttons. The action name is the key with
				// that suffix removed, so "kinginfocheck2" becomes "kinginfocheck".
				if (!(cityInfoKey = Menu.readString("cityinfo", 3)).endsWith("2")) {
					if (Popup.getActiveState() == 0) {
						ListBox.handleInput("cityinfo", 2);
						// The list position is reset only when the page byte changed this frame.
						// Pages 0 and 1 go back to row 0 and other pages go to row 8.
						if (infoType != Menu.getByte("cityinfo")) {
							byte infoType2;
							if ((infoType2 = Menu.getByte("cityinfo")) == 0 || infoType2 == 1) {
								ListBox.setIndex("cityinfo", 0);
							} else {
								ListBox.setIndex("cityinfo", 8);
							}
						}
						Popup.clearActive();
					}
					// Entry fields [1] and [4] are the list's base y and its scroll offset.
					short slotOffset = ListBox.getEntry("cityinfo")[4];
					short slotBase = ListBox.getEntry("cityinfo")[1];
					// Buttons are right-aligned 10 px inside the panel. Their y follows the row
					// position minus the scroll offset, so they scroll with rows 0, 1, 4 and 5.
					int buttonX = Popup.dialogX + panelWidth - buttonWidth - 10;
					Menu.setButton("cityinfo", "countryinfocheck", buttonX,
							slotBase + ListBox.getSlotOffset("cityinfo", 0) - slotOffset);
					Menu.setButton("cityinfo", "kinginfocheck", buttonX,
							slotBase + ListBox.getSlotOffset("cityinfo", 1) - slotOffset);
					Menu.setButton("cityinfo", "cityinfogarrison", buttonX,
							slotBase + ListBox.getSlotOffset("cityinfo", 4) - slotOffset);
					Menu.setButton("cityinfo", "kinginfofiefcheck", buttonX,
							slotBase + ListBox.getSlotOffset("cityinfo", 5) - slotOffset);
				} else {
					String action;
					if ((action = cityInfoKey.substring(0, cityInfoKey.length() - 1)).equals("kinginfocheck")) {
						// An empty king name means the city has no owner, so no request is sent.
						if (!kingName.equals("")) {
							// The player's own king opens the local screen with no request. Anyone
							// else is fetched and then handled in sub-screen 5.
							if (kingName.equals(Player.getSelfName())) {
								KingScreen.initLayout();
								Scene.setState(42);
								Scene.setPreviousState(6);
							} else {
								pendingAction2 = 5;
								RoleInfo.sendRoleInfoRequest(-1L, kingName);
								RoleInfo.resetDialogState(0);
								Popup.showNotice("\u67e5\u770b\u541b\u4e3b\u4fe1\u606f");
							}
						} else {
							Popup.showConfirm("\u6ca1\u6709\u57ce\u4e3b");
						}
					} else if (action.equals("kinginfoopen")) {
						int length;
						// A new fief is allowed only while the count is below the player's
						// maximum. Otherwise the maximum is shown in the message.
						if ((length = Fiefs.getFiefs().length) < Player.getMaxFiefs()) {
							pendingAction2 = 6;
							confirmOpenFief(cityId2, cityDesc2, cityType2, cityPosA, cityPosB);
						} else {
							Popup.showConfirm(new StringBuffer().append("\u60a8\u7684\u7b49\u7ea7\u53ea\u80fd\u5f00\u8f9f")
									.append(Player.getMaxFiefs()).append("\u5757\u5c01\u5730").toString());
						}
					} else if (action.equals("intoownercity")) {
						int checkResult;
						// City state 0 enters at once and state 1 requests the city data first.
						// Any other state does nothing.
						if ((checkResult = Cities.getCityState(cityId2)) == 0) {
							Scene.setState(10);
							refresh();
							setTimestamp(cityId2);
						} else if (checkResult == 1) {
							requestCityInfo(0, cityId2, null);
							setCityListIndex(1);
							Popup.showNotice("\u8bf7\u6c42\u57ce\u6c60\u6570\u636e...");
						}
					} else if (action.equals("detectenemy")) {
						pendingAction2 = 3;
						Popup.showNotice("\u4fa6\u67e5\u4fe1\u606f\u83b7\u53d6");
						CityNet.sendReqDetect(CityNet.selectedCityId, 0, cityId2, cityDesc2);
					} else if (action.equals("attackenemy")) {
						Popup.showNotice("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
						CityNet.sendReqCityAttAword(cityId2);
					} else if (action.equals("cityinforeturn")) {
						// Setting the flag before returning 0 is what leaves the screen.
						Menu.setFlag("cityinfo", true);
						return 0;
					} else if (action.equals("citycollect")) {
						setSearchTicks(0);
						CityNet.addFavoriteSpace(1, cityId2, 0);
						Popup.showNotice("\u6536\u85cf\u57ce\u6c60");
					} else if (action.equals("city_levy")) {
						enabled = true;
						if (Cities.hasFief(cityId2)) {
							pendingAction2 = 9;
							KingScreen.panelMode = 29;
							KingScreen.busy = true;
							sendRequest(1);
						} else {
							pendingAction2 = 9;
							KingScreen.panelMode = 29;
							KingScreen.busy = true;
							sendRequest(1);
						}
					} else if (action.equals("country_levy")) {
						// A city whose type name equals this literal is refused before any
						// connection is made.
						if (Cities.getCityTypeName(cityType2).equals("\u90fd\u57ce")) {
							Popup.showConfirm("\u90fd\u57ce\u4e0d\u80fd\u8fdb\u884c\u56fd\u5bb6\u5f81\u6536!");
						} else {
							Popup.showNotice("\u8f7d\u5165\u4e2d.\u8bf7\u7a0d\u4faf!!");
							// levyType tells the connect reply which flow asked for it: 1 here and
							// 0 for the election.
							levyType = 1;
							requestConnectCities(0L, Account.getServerAddress());
						}
					} else if (action.equals("intocityfief")) {
						if (Fiefs.getFiefsOf(cityId2).length > 0) {
							FiefView.openCity(-1, Fiefs.getFiefsOf(cityId2)[0]);
						} else {
							Popup.showConfirm("\u672c\u57ce\u6ca1\u6709\u60a8\u7684\u5c01\u5730");
						}
					} else if (action.equals("cityelection")) {
						if (Player.getIdentity() == 5) {
							Popup.showConfirm("\u60a8\u5c5e\u4e8e\u6e38\u6c11\uff0c\u4e0d\u80fd\u53c2\u52a0\u57ce\u4e3b\u7ade\u9009");
						} else {
							Popup.showNotice("\u8f7d\u5165\u4e2d.\u8bf7\u7a0d\u4faf!!");
							levyType = 0;
							requestConnectCities(0L, Account.getServerAddress());
						}
					} else if (action.equals("countryinfocheck")) {
						// An empty country name means the city belongs to no country. The player's
						// own country opens the local screen; any other is requested.
						if (countryName.equals("")) {
							Popup.showConfirm("\u8be5\u57ce\u4e3a\u91ce\u57ce,\u65e0\u5f52\u5c5e\u56fd\u5bb6!");
						} else if (Account.getPlayerName().equals(countryName)) {
							CountryScreen.init();
							Scene.setState(8);
							Scene.setPreviousState(6);
						} else {
							CountryScreen.sendCountryInfoReq(-1L, countryName, 1);
							CountryScreen.setCountryMode(3);
							Popup.showNotice("\u8bf7\u6c42\u56fd\u5bb6\u8be6\u60c5");
						}
					} else if (action.equals("kinginfofiefcheck")) {
						// The fief list is requested only when fiefCount is positive.
						if (fiefCount <= 0) {
							Popup.showConfirm("\u8be5\u57ce\u65e0\u5c01\u5730!");
						} else {
							pendingAction2 = 7;
							FiefList.initList(0, 4);
							CityNet.sendReqCityFiefList(cityDesc2, 1);
							FiefList.dirty = true;
							CityNet.flag = 0;
						}
					} else if (action.equals("watchbattle")) {
						Battles.openBattle(cityId2, 3);
					} else if (action.equals("cityinfogarrison")) {
						CityNet.sendCityRequest(null, 5, cityId2, cityDesc2);
						pendingAction2 = 2;
					} else if (action.equals("cityinforepair")) {
						// The garrison maximum, current value and position are passed in as fresh
						// two-element arrays.
						startGarrison(0, cityId2, new int[] { maxGarrison, currentGarrison },
								new int[] { posX0, posY0 }, 0);
						pendingAction2 = 14;
					}
				}
			} else if (pendingAction2 == 16) {
				int attackResult;
				// -100 leaves the whole screen. Results 0, 1 and 2 start the garrison, detect or
				// watch/collect flow.
				if ((attackResult = CityNet.checkAttackInfo()) == -100) {
					return 0;
				}
				if (attackResult == 0) {
					CityNet.sendCityRequest(null, 0, cityId2, cityDesc2);
					pendingAction2 = 2;
				} else if (attackResult == 1) {
					pendingAction2 = 3;
					Popup.showNotice("\u4fa6\u67e5\u4fe1\u606f\u83b7\u53d6");
					CityNet.sendReqDetect(CityNet.selectedCityId, 0, cityId2, cityDesc2);
				} else if (attackResult == 2) {
					if (inBattle) {
						Battles.openBattle(cityId2, 3);
					} else {
						CityNet.addFavoriteSpace(1, cityId2, 0);
						Popup.showNotice("\u6536\u85cf\u57ce\u6c60");
					}
				}
			} else if (pendingAction2 == 3) {
				int detectResult;
				// Popup result 0 confirms the detect request and 1 cancels it. Both return to the
				// scroll view, and other values keep waiting.
				if ((detectResult = Popup.checkTimeout()) == 0) {
					Popup.showNotice("\u8bf7\u6c42\u4fa6\u67e5");
					CityNet.sendDetectConfirm(CityNet.selectedCityId, 0, cityId2);
					resetScroll();
				} else if (detectResult == 1) {
					resetScroll();
				}
			} else if (pendingAction2 == 5) {
				int dialogResult;
				if ((dialogResult = RoleInfo.processDialogState()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 6) {
				int fiefResult;
				if ((fiefResult = applyFief()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 7) {
				int listResult;
				if ((listResult = FiefList.handleListInput()) == 0) {
					pendingAction2 = 0;
					resetState();
				} else if (listResult == 1) {
					pendingAction2 = 8;
					// FiefList.scrollOffset indexes every fief array in parallel, so it must be in
					// range for all of them.
					int scrollIndex = FiefList.scrollOffset;
					setCityInfo(CityNet.fiefCityId, cityType2, CityNet.adjustKey, CityNet.bonus, CityNet.footerText,
							kingRank, CityNet.fiefNames[scrollIndex], CityNet.fiefKeys[scrollIndex], bonusType,
							CityNet.fiefStates[scrollIndex], CityNet.fiefIds[scrollIndex],
							CityNet.fiefRanks[scrollIndex], CityNet.fiefLevels[scrollIndex]);
				}
			} else if (pendingAction2 == 8) {
				int spyResult;
				if ((spyResult = updateSpyTask()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 9) {
				return handleCityMenu();
			} else if (pendingAction2 == 10) {
				// The collect info is requested only for non-capital cities, and only while none
				// is loaded and no request id is pending.
				if (!Cities.getCityTypeName(cityType2).equals("\u90fd\u57ce") && !countryInfoLoaded && pendingId == 0L) {
					sendCountryCollectInfo(cityId2, cityDesc2);
				}

				int exitFlag = 0;
				int activeState;
				if ((activeState = Popup.getActiveState()) == 0) {
					if (Keys.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])) {
						collectChoice = 0;
						Popup.markActive();
						Keys.consume();
					} else if (Keys.isPressed(262144)) {
						collectChoice = 0;
						Popup.markActive();
						Keys.consume();
					}

					// Option 1 can be reached only while country collect is unlocked and
					// capitalWait is 0.
					if (!countryCollectLocked && capitalWait == 0
							&& (Keys.hitInRect(1, boxLeft[0], boxLeft[1], boxLeft[2], boxLeft[3])
									|| Keys.isPressed(131072))) {
						collectChoice = 1;
						Popup.markActive();
						Keys.consume();
					}

					if (Keys.hitInRect(1, boxRight[0], boxRight[1], boxRight[2], boxRight[3])) {
						collectChoice = 2;
						Popup.markActive();
						Keys.consume();
					}

					// Key 1 cycles 1→0→2→1 when option 1 is available and toggles 0 and 2
					// otherwise. Key 2 below runs the same cycles the other way.
					if (Keys.isPressed(1)) {
						if (!countryCollectLocked && capitalWait == 0) {
							if (collectChoice == 1) {
								collectChoice = 0;
							} else if (collectChoice == 0) {
								collectChoice = 2;
							} else if (collectChoice == 2) {
								collectChoice = 1;
							}
						} else if (collectChoice == 2) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 2;
						}

						Keys.consume();
					}

					if (Keys.isPressed(2)) {
						if (!countryCollectLocked && capitalWait == 0) {
							if (collectChoice == 1) {
								collectChoice = 2;
							} else if (collectChoice == 0) {
								collectChoice = 1;
							} else if (collectChoice == 2) {
								collectChoice = 0;
							}
						} else if (collectChoice == 2) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 2;
						}

						Keys.consume();
					}

					if (Keys.isPressed(65536)) {
						exitFlag = 1;
						Keys.consume();
					}
				}

				// A confirm key or popup state 2 acts on the current choice. Choice 0 closes this
				// panel and clears the loaded flag, so the info is fetched again next time.
				if (exitFlag != 0 || activeState == 2) {
					if (collectChoice == 0) {
						countryInfoLoaded = false;
						pendingAction2 = 0;
					} else {
						if (collectChoice == 1) {
							pendingAction2 = 11;
							int popupWidth = 40 + 2 * scale;
							int frameHeight = Popup.getFrameWidth(8);
							// The box for state 11 is raised above the bottom edge by a further
							// dialogHeight / 8. A 200 px dialog lifts it by 25 px.
							collectBox = new int[] { Popup.dialogX + Popup.dialogWidth - popupWidth - 5, Popup.dialogY
									+ Popup.dialogHeight - 2 - frameHeight - Popup.dialogHeight / 4 / 2, popupWidth,
									frameHeight };
							collectChoice = 0;
							long id = cityId2;
							String desc = cityDesc2;
							long cityIdCopy = id;
							String reqName = "reqCityCountryCollect";
							// The city is named by its description when there is one and by its id
							// otherwise. A leading byte of 1 or 0 tells which follows.
							Packet.begin("reqCityCountryCollect");
							if (desc != null) {
								Packet.putByte(reqName, (byte) 1);
								Packet.putString(reqName, desc);
							} else {
								Packet.putByte(reqName, (byte) 0);
								Packet.putLong(reqName, cityIdCopy);
							}

							byte[] packet = Packet.build(reqName);
							// The packet is built first and its builder released before sending,
							// so the name can be reused for the next request.
							Packet.release(reqName);
							Net.send((short) 4916, packet);
							// busy stays set until the collect reply arrives.
							busy = true;
						} else if (collectChoice == 2) {
							pendingAction2 = 13;
							initAnnounceButtons(collectInfo);
						}
					}
				}
			} else if (pendingAction2 == 11) {
				int exitFlag = 0;
				int activeState;
				if ((activeState = Popup.getActiveState()) == 0) {
					if (Keys.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])) {
						collectChoice = 0;
						Popup.markActive();
						Keys.consume();
					}

					if (Keys.isPressed(1)) {
						if (collectChoice == 1) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 1;
						}

						Keys.consume();
					}

					if (Keys.isPressed(2)) {
						if (collectChoice == 1) {
							collectChoice = 0;
						} else if (collectChoice == 0) {
							collectChoice = 1;
						}

						Keys.consume();
					}

					if (Keys.isPressed(65536)) {
						exitFlag = 1;
						Keys.consume();
					}
				}

				// This panel returns -1 every frame except when choice 0 is confirmed, so
				// confirming choice 1 does nothing here.
				if ((exitFlag != 0 || activeState == 2) && collectChoice == 0) {
					return 0;
				}
				return -1;
			} else if (pendingAction2 == 12) {
				if (subState == 0) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = Popup.getActiveState()) == 0) {
						if (Keys.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])
								|| Keys.isPressed(262144)) {
							collectChoice = 0;
							Popup.markActive();
							Keys.consume();
						}

						if (Keys.hitInRect(1, battleButtonPos[0], battleButtonPos[1], battleButtonPos[2],
								battleButtonPos[3])) {
							collectChoice = 1;
							Popup.markActive();
							Keys.consume();
						}

						if (Keys.hitInRect(1, battleButtonPos2[0], battleButtonPos2[1], battleButtonPos2[2],
								battleButtonPos2[3]) || Keys.isPressed(131072)) {
							collectChoice = 2;
							Popup.markActive();
							Keys.consume();
						}

						// Keys 8 and 2 move the same way, and so do keys 4 and 1. Choices cycle
						// through 0, 1 and 2.
						if (Keys.isPressed(8) || Keys.isPressed(2)) {
							if (collectChoice == 1) {
								collectChoice = 0;
							} else if (collectChoice == 0) {
								collectChoice = 2;
							} else if (collectChoice == 2) {
								collectChoice = 1;
							}

							Keys.consume();
						}

						if (Keys.isPressed(4) || Keys.isPressed(1)) {
							if (collectChoice == 1) {
								collectChoice = 2;
							} else if (collectChoice == 0) {
								collectChoice = 1;
							} else if (collectChoice == 2) {
								collectChoice = 0;
							}

							Keys.consume();
						}

						if (Keys.isPressed(65536)) {
							exitFlag = 1;
							Keys.consume();
						}
					}

					int resultChoice;
					// Each break leaves the block with a chosen result and skips the list refresh
					// below. The refresh and the glass only run on frames where nothing was
					// chosen.
					choice: {
						if (exitFlag != 0 || activeState == 2) {
							if (collectChoice == 0) {
								resultChoice = 4;
								break choice;
							}
							if (collectChoice == 1) {
								resultChoice = 5;
								break choice;
							}
							if (collectChoice == 2) {
								// campaignStatus[0] picks the page: 0 opens report mode, 1 opens
								// the list view and 2 opens the comp menu. Any other value falls
								// through as if nothing had been chosen.
								if (campaignStatus[0] == 0) {
									setSelectedPage(0);
									busy2 = true;
									reportMode = true;
									resultChoice = 0;
									break choice;
								}
								if (campaignStatus[0] == 1) {
									setSelectedPage(1);
									busy2 = true;
									reportMode = false;
									resultChoice = 1;
									break choice;
								}
								if (campaignStatus[0] == 2) {
									setSelectedPage(2);
									reportMode = false;
									resultChoice = 2;
									break choice;
								}
							}
						}

						// no choice made: refresh the campaign lists once they are due
						if (nextRefreshTime() == 0L) {
							sendCampaignRoleList(cityId2, cityDesc2);
							sendOwnerCampaignInfo(cityId2, cityDesc2);
							busy2 = true;
						}

						if (busy2) {
							Popup.enableGlass();
						}

						resultChoice = -1;
					}

					int resultChoice2 = resultChoice;
					// Results 0 and 1 both fetch the role list again for the page that was just
					// set.
					if (resultChoice == 0) {
						sendCampaignRoleList(cityId2, cityDesc2);
					} else if (resultChoice2 == 1) {
						sendCampaignRoleList(cityId2, cityDesc2);
					} else if (resultChoice2 == 2) {
						// The comp menu takes the current role count as its starting sub-state.
						dialogSubState = roleCount;
						subState = 2;
						initCompMenu();
					} else if (resultChoice2 == 4) {
						return 0;
					} else if (resultChoice2 == 5) {
						busy4 = true;
						subState = 67;
						initAnnounceButtons(campaignInfo);
					}
				} else if (subState == 6) {
					selectedEntry = ListBox.getIndex("SupportSB");
					int exitFlag = 0;
					int activeState;
					if ((activeState = Popup.getActiveState()) == 0) {
						if (Keys.hitInRect(1, boxGarrisonC[0], boxGarrisonC[1], boxGarrisonC[2], boxGarrisonC[3])) {
							focusIndex = 4;
							Popup.markActive();
							Keys.consume();
						} else if (Keys.hitInRect(1, boxGarrisonB[0], boxGarrisonB[1], boxGarrisonB[2],
								boxGarrisonB[3])) {
							focusIndex = 1;
							Popup.markActive();
							Keys.consume();
						} else if (Keys.hitInRect(1, barBounds[0], barBounds[1], barBounds[2], barBounds[3])) {
							focusIndex = 0;
							Popup.markActive();
							Keys.consume();
						}

						// While focusIndex is 2 the list has focus and the keys go only to the
						// list. Key 2 moves focus 0→1→2→4 and key 1 moves it back.
						if (focusIndex != 2) {
							if (Keys.isPressed(1)) {
								if (focusIndex == 1) {
									focusIndex = 0;
								} else if (focusIndex == 2) {
									focusIndex = 1;
								} else if (focusIndex == 4) {
									focusIndex = 2;
								}

								Keys.release();
							} else if (Keys.isPressed(65536)) {
								exitFlag = 1;
								Keys.consume();
							} else if (Keys.isPressed(2)) {
								if (focusIndex == 0) {
									focusIndex = 1;
								} else if (focusIndex == 1) {
									focusIndex = 2;
								} else if (focusIndex == 2) {
									focusIndex = 4;
								}

								Keys.release();
							}
						}

						// values of 10000 and up, -1 and -100 and below mark a cursor that left the list
						entryCount2 = ListBox.handleInput("SupportSB", 3);
						// Decode only when the list has rows; on an empty list the raw value is
						// kept and no focus moves.
						if (ListBox.getSlotCount("SupportSB") != 0) {
							if (entryCount2 >= 10000) {
								entryCount2 -= 10000;
								focusIndex = 2;
								exitFlag = 1;
							} else if (entryCount2 == ListBox.getSlotCount("SupportSB")) {
								entryCount2 = ListBox.getSlotCount("SupportSB") - 1;
								if (entryCount2 == ListBox.getSlotCount("SupportSB") - 1) {
									focusIndex = 4;
								}
							} else if (entryCount2 == -1) {
								entryCount2 = 1;
								focusIndex = 1;
							} else if (entryCount2 <= -100) {
								entryCount2 = -entryCount2 - 100;
								focusIndex = 2;
							}
						}
					}

					int resultChoice2;
					if (exitFlag != 0 || activeState == 2) {
						// focusIndex 3 and 4 both lead back to the main page.
						if (focusIndex == 3) {
							resultChoice2 = 4;
						} else if (focusIndex == 2) {
							resultChoice2 = 2;
						} else if (focusIndex == 1) {
							resultChoice2 = 1;
						} else if (focusIndex == 0) {
							resultChoice2 = 0;
						} else if (focusIndex == 4) {
							resultChoice2 = 4;
						} else {
							resultChoice2 = -1;
						}
					} else {
						resultChoice2 = -1;
					}

					if (resultChoice2 == 2) {
						setListIndex(0);
						Popup.showNotice("\u6570\u636e\u8bf7\u6c42\u4e2d\uff0c\u8bf7\u7a0d\u5019......");
						sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
					} else if (resultChoice2 == 1) {
						subState = 8;
						openOtherCompList(compListIndex);
					} else if (resultChoice2 != 3) {
						if (resultChoice2 == 4) {
							subState = 0;
						} else if (resultChoice2 == 0) {
							setListIndex(0);
							sendRoleCampaignInfo(0L, cityDesc2, 0L, fallbackNames[0]);
						}
					}
				} else if (subState == 4) {
					selectedEntry = ListBox.getIndex("ReportCompList");
					int exitFlag = 0;
					int activeState;
					if ((activeState = Popup.getActiveState()) == 0) {
						if (Keys.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
								|| Keys.isPressed(262144)) {
							reportChoice = 2;
							Popup.markActive();
							Keys.consume();
						}

						if (Keys.hitInRect(1, boxMineAlt[0], boxMineAlt[1], boxMineAlt[2], boxMineAlt[3])
								|| Keys.isPressed(131072)) {
							reportChoice = 1;
							Popup.markActive();
							Keys.consume();
						}

						// While reportChoice is 0 the list has focus and the button keys are
						// ignored.
						if (reportChoice != 0) {
							if (Keys.isPressed(1)) {
								if (reportChoice == 1) {
									reportChoice = 0;
								} else if (reportChoice == 2) {
									reportChoice = 1;
								}

								Keys.release();
							} else if (Keys.isPressed(65536)) {
								exitFlag = 1;
								Keys.release();
							} else if (Keys.isPressed(2)) {
								if (reportChoice == 2) {
									reportChoice = 0;
								} else if (reportChoice == 1) {
									reportChoice = 2;
								}

								Keys.release();
							}
						}

						entryCount2 = ListBox.handleInput("ReportCompList", 3);
						if (ListBox.getSlotCount("ReportCompList") != 0) {
							if (entryCount2 >= 10000) {
								entryCount2 -= 10000;
								reportChoice = 0;
								exitFlag = 1;
							} else if (entryCount2 == ListBox.getSlotCount("ReportCompList")) {
								entryCount2 = ListBox.getSlotCount("ReportCompList") - 1;
								if (entryCount2 == ListBox.getSlotCount("ReportCompList") - 1) {
									reportChoice = 1;
								}
							} else if (entryCount2 == -1) {
								entryCount2 = 1;
								reportChoice = 2;
							} else if (entryCount2 <= -100) {
								entryCount2 = -entryCount2 - 100;
								reportChoice = 0;
							}
						}
					}

					int resultChoice2b;
					reportResult: {
						if (exitFlag != 0 || activeState == 2) {
							// The key is consumed before the choice is acted on, so the same press
							// cannot also reach the next page.
							Keys.consume();
							if (reportChoice == 2) {
								resultChoice2b = 0;
								break reportResult;
							}
							if (reportChoice == 0) {
								resultChoice2b = 1;
								break reportResult;
							}
							if (reportChoice == 1) {
								resultChoice2b = 2;
								break reportResult;
							}
						}

						// campaignOpen keeps the glass up until the campaign reply arrives.
						if (campaignOpen) {
							Popup.enableGlass();
						}

						resultChoice2b = -1;
					}

					int resultChoice3 = resultChoice2b;
					if (resultChoice2b == 0) {
						subState = 0;
					} else if (resultChoice3 == 1) {
						campaignOpen = true;
						setListIndex(0);
						sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
					} else if (resultChoice3 == 2) {
						Popup.showNotice("\u62a5\u540d\u4e2d,\u8bf7\u7a0d\u5019!");
						sendCampaignControl(cityId2, cityDesc2, 0L, null, 0);
					}
				} else if (subState == 2) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = Popup.getActiveState()) == 0) {
						TabBar.navigate("compmenu", 3);
						int tabValue = TabBar.getSelected("compmenu");
						if (Keys.isPressed(65536)) {
							exitFlag = 1;
							Keys.consume();
						}

						// A changed tab is only set up on this frame; its input is handled from
						// the next frame on.
						if (tabValue == compTab) {
							int resultCode = -1;
							if (compTab == 1) {
								selectedEntry = ListBox.getIndex("MySupport");
								if (!Keys.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
										&& !Keys.isPressed(262144)) {
									if (Keys.hitInRect(1, backBounds[0], backBounds[1], backBounds[2],
											backBounds[3])) {
										activeTab = 1;
										Popup.markActive();
										Keys.consume();
									} else {
										if (activeTab != 0) {
											if (Keys.isPressed(1)) {
												if (ListBox.getSlotCount("MySupport") == 0) {
													if (activeTab == 1) {
														activeTab = 2;
													} else if (activeTab == 2) {
														activeTab = 1;
													}
												} else if (activeTab == 1) {
													activeTab = 0;
												} else if (activeTab == 2) {
													activeTab = 1;
												}

												Keys.consume();
											} else if (!Keys.isPressed(65536)) {
												if (Keys.isPressed(2)) {
													if (ListBox.getSlotCount("MySupport") == 0) {
														if (activeTab == 1) {
															activeTab = 2;
														} else if (activeTab == 2) {
															activeTab = 1;
														}
													} else if (activeTab == 2) {
														activeTab = 0;
													} else if (activeTab == 1) {
														activeTab = 2;
													}

													Keys.consume();
												}
											} else {
												Keys.consume();
											}
										}

										// Mode 3 lets the list take confirm keys while it has
										// focus; mode 2 is used while a button has focus.
										entryCount2 = ListBox.handleInput("MySupport", activeTab == 0 ? 3 : 2);
										if (ListBox.getSlotCount("MySupport") != 0) {
											// A confirmed row moves focus to row mode and a wrap
											// past either end moves it to a button. This matches
											// the decoding used for the other lists.
											if (entryCount2 >= 10000) {
												entryCount2 -= 10000;
												activeTab = 0;
											} else if (entryCount2 == ListBox.getSlotCount("MySupport")) {
												entryCount2 = ListBox.getSlotCount("MySupport") - 1;
												if (entryCount2 == ListBox.getSlotCount("MySupport") - 1) {
													activeTab = 1;
												}
											} else if (entryCount2 == -1) {
												entryCount2 = 1;
												activeTab = 2;
											} else if (entryCount2 <= -100) {
												entryCount2 = -entryCount2 - 100;
												activeTab = 0;
											}
										}
									}
								} else {
									activeTab = 2;
									Popup.markActive();
									Keys.consume();
								}

								resultCode = -1;
							} else if (compTab == 0) {
								resultCode = updateOtherCompList();
							}

							if (resultCode == 0) {
								compListState = 0;
							}
						} else {
							compTab = tabValue;
							// Tab 1 rebuilds its two bottom buttons from the current dialog size,
							// with a back box on the left and a report box on the right.
							if (tabValue == 1) {
								int popupWidth = 40 + 2 * scale;
								int frameHeight = Popup.getFrameWidth(8);
								boxReport = new int[] { Popup.dialogX + Popup.dialogWidth - popupWidth - 5,
										Popup.dialogY + Popup.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								backBounds = new int[] { Popup.dialogX + 5,
										Popup.dialogY + Popup.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								initMenuLayout();
								entryCount2 = 0;
								activeTab = 2;
							} else if (compTab == 0) {
								openOtherCompList(compListIndex);
							}
						}
					}

					// Leaving the comp menu acts only when the list state is 0.
					if (activeState == 2 || exitFlag != 0) {
						if (compListState == 0) {
							if (compTab == 1) {
								if (activeTab == 2) {
									subState = 0;
								} else if (activeTab == 1) {
									Popup.showNotice("\u9000\u51fa\u7ade\u9009\u4e2d\uff0c\u8bf7\u7a0d\u5019......");
									sendCampaignControl(cityId2, cityDesc2, 0L, null, 2);
								} else if (activeTab == 0) {
									setPageIndex(4);
									RoleInfo.setReturnState(0);
									RoleInfo.sendRoleInfoRequest(-1L, candidateNames[0][selectedEntry]);
									Popup.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
									subState = 65;
								}
							} else if (compTab == 0) {
								if (compMenuChoice == 1) {
									subState = 0;
								} else if (compMenuChoice == 0 && !busy2) {
									// candidateRow picks row 0 when the selected name is the
									// player's own and row 1 otherwise. Sub-screen 68 later reads
									// it.
									if (Player.getSelfName().equals(compNames[selectedEntry])) {
										candidateRow = 0;
									} else {
										candidateRow = 1;
									}

									busy2 = true;
									setListIndex(0);
									sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
								}
							}
						}
					}

					if (busy2) {
						Popup.enableGlass();
					}
				} else if (subState == 12) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = Popup.getActiveState()) == 0) {
						TabBar.navigate("Access_LabelName", 3);
						int tabValue = TabBar.getSelected("Access_LabelName");
						if (Keys.isPressed(65536)) {
							exitFlag = 1;
							Keys.consume();
						}

						if (tabValue == battleTab) {
							int resultCode = -1;
							if (battleTab == 0) {
								int sub3 = 0;
								if (!Keys.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])
										&& !Keys.isPressed(262144)) {
									if (!Keys.hitInRect(1, battleButtonPos[0], battleButtonPos[1],
											2 * battleButtonPos[2], battleButtonPos[3]) && !Keys.isPressed(131072)) {
										if (Keys.isPressed(1)) {
											if (collectChoice == 1) {
												collectChoice = 0;
											} else if (collectChoice == 0) {
												collectChoice = 1;
											}

											Keys.consume();
										}

										if (Keys.isPressed(2)) {
											if (collectChoice == 1) {
												collectChoice = 0;
											} else if (collectChoice == 0) {
												collectChoice = 1;
											}

											Keys.consume();
										}

										if (Keys.isPressed(65536)) {
											sub3 = 1;
											Popup.markActive();
											Keys.consume();
										}
									} else {
										collectChoice = 1;
										Popup.markActive();
										Keys.consume();
									}
								} else {
									collectChoice = 0;
									Popup.markActive();
									Keys.consume();
								}

								int sub4;
								if (sub3 != 0) {
									if (collectChoice == 0) {
										sub4 = 0;
									} else if (collectChoice == 1) {
										sub4 = 1;
									} else {
										sub4 = -1;
									}
								} else {
									sub4 = -1;
								}

								resultCode = sub4;
							} else if (battleTab == 1) {
								joinEntry = selectedEntry = ListBox.getIndex("JoinBallteList");
								int sub3 = 0;
								if (Keys.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
										|| Keys.isPressed(262144)) {
									joinChoice = 1;
									Popup.markActive();
									Keys.consume();
								}

								if (joinChoice != 0) {
									if (Keys.isPressed(1)) {
										if (joinChoice == 1) {
											joinChoice = 0;
										}

										Keys.consume();
									} else if (Keys.isPressed(65536)) {
										sub3 = 1;
										Popup.markActive();
										Keys.consume();
									} else if (Keys.isPressed(2)) {
										if (joinChoice == 1) {
											joinChoice = 0;
										}

										Keys.consume();
									}
								}

								entryCount2 = ListBox.handleInput("JoinBallteList", 3);
								if (ListBox.getSlotCount("JoinBallteList") != 0) {
									if (entryCount2 >= 10000) {
										entryCount2 -= 10000;
										joinChoice = 0;
										sub3 = 1;
									} else if (entryCount2 == ListBox.getSlotCount("JoinBallteList")) {
										entryCount2 = ListBox.getSlotCount("JoinBallteList") - 1;
										if (entryCount2 == ListBox.getSlotCount("JoinBallteList") - 1) {
											joinChoice = 1;
										}
									} else if (entryCount2 == -1) {
										entryCount2 = 1;
										joinChoice = 1;
									} else if (entryCount2 <= -100) {
										entryCount2 = -entryCount2 - 100;
										joinChoice = 0;
									}
								} else if (entryCount2 == 0) {
									joinChoice = 0;
								}

								int sub4;
								if (sub3 != 0) {
									if (joinChoice == 0) {
										sub4 = 0;
									} else if (joinChoice == 1) {
										sub4 = 1;
									} else {
										sub4 = -1;
									}
								} else {
									sub4 = -1;
								}

								resultCode = sub4;
							}

							if (resultCode == 0) {
								tabResult = 0;
							}
						} else {
							battleTab = tabValue;
							if (tabValue == 0) {
								int popupWidth = 40 + 2 * scale;
								int frameHeight = Popup.getFrameWidth(8);
								collectBox = new int[] { Popup.dialogX + Popup.dialogWidth - popupWidth - 5,
										Popup.dialogY + Popup.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								battleButtonPos = new int[] { Popup.dialogX + 5,
										Popup.dialogY + Popup.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								collectChoice = 0;
							} else if (battleTab == 1) {
								initJoinList();
							}
						}
					}

					if (activeState == 2 || exitFlag != 0) {
						if (battleTab == 0) {
							if (collectChoice == 1) {
								// Join status 0 only shows a tip. Status 1 or 2 may send troops
								// only with an entry or a fief in this city.
								if (joinStatus == 0) {
									subState = 54;
									showTip("\u60a8\u672a\u62a5\u540d\u53c2\u52a0\u7ade\u9009\uff0c\u4e5f\u4e0d\u662f\u652f\u6301\u8005\uff0c\u4e0d\u80fd\u6d3e\u5175\u53c2\u52a0\u57ce\u4e3b\u4e89\u593a\u6218\u3002");
								}

								if (joinStatus == 1 || joinStatus == 2) {
									boolean hasCity;
									if (!(hasCity = hasEntry(cityId2)) && !Cities.hasFief(cityId2)) {
										Popup.showConfirm("\u60a8\u5728\u8be5\u57ce\u6c60\u65e0\u5c01\u5730,\u65e0\u6cd5\u6d3e\u5175\u53c2\u52a0!");
									} else {
										subState = 64;
										CityNet.sendCityRequest(null, 13, cityId2, cityDesc2);
									}
								}
							} else if (collectChoice == 0) {
								pendingAction2 = 0;
							}
						} else if (battleTab == 1) {
							if (joinChoice == 0) {
								// Selecting the player's own name opens the access list; any other
								// name requests that role's campaign info.
								if (joinNames[selectedEntry].equals(Player.getSelfName())) {
									subState = 14;
									initAccessList();
								} else {
									reportMode = false;
									setListIndex(1);
									sendRoleCampaignInfo(cityId2, cityDesc2, 0L, joinNames[selectedEntry]);
								}
							} else if (joinChoice == 1) {
								pendingAction2 = 0;
							}
						}
					}

					// The campaign lists are polled whenever the refresh time is due, whatever was
					// chosen this frame.
					if (nextRefreshTime() == 0L) {
						sendCampaignRoleList(cityId2, cityDesc2);
						sendOwnerCampaignInfo(cityId2, cityDesc2);
					}
				} else if (subState == 14) {
					selectedEntry = ListBox.getIndex("AccessSupportList");
					int exitFlag = 0;
					int activeState;
					if ((activeState = Popup.getActiveState()) == 0) {
						if (Keys.hitInRect(1, accessRect[0], accessRect[1], accessRect[2], accessRect[3])
								|| Keys.isPressed(262144)) {
							accessChoice = 1;
							Popup.markActive();
							Keys.consume();
						}

						if (accessChoice != 0) {
							if (Keys.isPressed(1)) {
								if (accessChoice == 1) {
									accessChoice = 0;
								}

								Keys.consume();
							} else if (Keys.isPressed(65536)) {
								exitFlag = 1;
								Keys.consume();
							} else if (Keys.isPressed(2)) {
								if (accessChoice == 1) {
									accessChoice = 0;
								}

								Keys.consume();
							}
						}

						entryCount2 = ListBox.handleInput("AccessSupportList", 3);
						if (ListBox.getSlotCount("AccessSupportList") != 0) {
							if (entryCount2 >= 10000) {
								entryCount2 -= 10000;
								// In the access list every wrap or confirm moves focus to the back
								// button.
								accessChoice = 1;
								exitFlag = 1;
							} else if (entryCount2 == ListBox.getSlotCount("AccessSupportList")) {
								entryCount2 = ListBox.getSlotCount("AccessSupportList") - 1;
								if (entryCount2 == ListBox.getSlotCount("AccessSupportList") - 1) {
									accessChoice = 1;
								}
							} else if (entryCount2 == -1) {
								entryCount2 = 1;
								accessChoice = 1;
							} else if (entryCount2 <= -100) {
								entryCount2 = -entryCount2 - 100;
								accessChoice = 1;
							}
						}
					}

					int resultChoice2b2;
					if (exitFlag != 0 || activeState == 2) {
						if (accessChoice == 1) {
							resultChoice2b2 = 0;
						} else if (accessChoice == 0) {
							resultChoice2b2 = 1;
						} else {
							resultChoice2b2 = -1;
						}
					} else {
						resultChoice2b2 = -1;
					}

					if (resultChoice2b2 == 0) {
						subState = 12;
					} else if (resultChoice2b2 == 1) {
						setPageIndex(0);
						RoleInfo.setReturnState(0);
						RoleInfo.sendRoleInfoRequest(-1L, compNames[selectedEntry]);
						Popup.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
						subState = 65;
					}
				} else if (subState == 18) {
					int inputResult2;
					if ((inputResult2 = handleCandidateInput()) == 4) {
						subState = 12;
					} else if (inputResult2 != 3) {
						if (inputResult2 == 2) {
							setPageIndex(1);
							RoleInfo.setReturnState(0);
							RoleInfo.sendRoleInfoRequest(-1L, candidateNames[1][candidateEntry]);
							Popup.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						} else if (inputResult2 != 1 && inputResult2 == 0) {
							setPageIndex(1);
							RoleInfo.setReturnState(0);
							RoleInfo.sendRoleInfoRequest(-1L, joinNames[selectedEntry]);
							Popup.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						}
					}
				} else if (subState == 64) {
					int viewResult;
					if ((viewResult = CityNet.updateState2()) == 0 || viewResult == -100) {
						return 0;
					}
				} else if (subState == 65) {
					int queryResult;
					if ((queryResult = RoleInfo.getRelationState()) == 0) {
						return 0;
					}

					// Relation state -1 is reset and waited on again on the next frame.
					if (queryResult == -1) {
						RoleInfo.resetRelationState();
					} else if (queryResult == 1) {
						int dialogResult;
						if ((dialogResult = RoleInfo.processDialogState()) == 0) {
							// After the role dialog closes, selectedPage picks the page to return
							// to, and any other value leaves the screen.
							if (selectedPage == 0) {
								subState = 14;
							} else if (selectedPage == 1) {
								subState = 18;
							} else if (selectedPage == 2) {
								subState = 52;
							} else if (selectedPage == 3) {
								subState = 68;
							} else if (selectedPage == 4) {
								subState = 2;
							} else {
								return 0;
							}
						}
					}
				} else if (subState == 22) {
					int exitFlag = 0;
					int activeState;
					if ((activeState = Popup.getActiveState()) == 0) {
						TabBar.navigate("battle_lablname", 3);
						int tabValue = TabBar.getSelected("battle_lablname");
						if (Keys.isPressed(65536)) {
							exitFlag = 1;
							Keys.consume();
						}

						if (tabValue == battleTab) {
							int resultCode = -1;
							if (battleTab == 0) {
								int sub4 = 0;
								if (!Keys.hitInRect(1, collectBox[0], collectBox[1], collectBox[2], collectBox[3])
										&& !Keys.isPressed(262144)) {
									if (!Keys.hitInRect(1, battleButtons[0], battleButtons[1], battleButtons[2],
											battleButtons[3]) && !Keys.isPressed(131072)) {
										if (Keys.hitInRect(1, battleButtons2[0], battleButtons2[1],
												battleButtons2[2], battleButtons2[3])) {
											collectChoice = 2;
											Popup.markActive();
											Keys.consume();
										} else if (Keys.isPressed(65536)) {
											Keys.consume();
											sub4 = 1;
										}
									} else {
										collectChoice = 1;
										Popup.markActive();
										Keys.consume();
									}
								} else {
									collectChoice = 0;
									Popup.markActive();
									Keys.consume();
								}

								int sub5;
								if (sub4 != 0) {
									if (collectChoice == 0) {
										sub5 = 0;
									} else if (collectChoice == 1) {
										sub5 = 1;
									} else if (collectChoice == 2) {
										sub5 = 2;
									} else {
										sub5 = -1;
									}
								} else {
									sub5 = -1;
								}

								resultCode = sub5;
							} else if (battleTab == 1) {
								selectedEntry = ListBox.getIndex("battleinfolist");
								if (Keys.hitInRect(1, boxReport[0], boxReport[1], boxReport[2], boxReport[3])
										|| Keys.isPressed(262144)) {
									battleInfoChoice = 1;
									Popup.markActive();
									Keys.consume();
								}

								if (battleInfoChoice != 0) {
									if (Keys.isPressed(1)) {
										if (battleInfoChoice == 1) {
											battleInfoChoice = 0;
										}

										Keys.consume();
									} else if (!Keys.isPressed(65536)) {
										if (Keys.isPressed(2)) {
											if (battleInfoChoice == 1) {
												battleInfoChoice = 0;
											}

											Keys.consume();
										}
									} else {
										Keys.consume();
									}
								}

								entryCount2 = ListBox.handleInput("battleinfolist", 3);
								if (ListBox.getSlotCount("battleinfolist") != 0) {
									if (entryCount2 >= 10000) {
										entryCount2 -= 10000;
										battleInfoChoice = 0;
									} else if (entryCount2 == ListBox.getSlotCount("battleinfolist")) {
										entryCount2 = ListBox.getSlotCount("battleinfolist") - 1;
										if (entryCount2 == ListBox.getSlotCount("battleinfolist") - 1) {
											battleInfoChoice = 1;
										}
									} else if (entryCount2 == -1) {
										entryCount2 = 1;
										battleInfoChoice = 1;
									} else if (entryCount2 <= -100) {
										entryCount2 = -entryCount2 - 100;
										battleInfoChoice = 0;
									}
								}

								resultCode = -1;
							}

							if (resultCode == 0) {
								tabResult = 0;
							}
						} else {
							battleTab = tabValue;
							if (tabValue == 0) {
								int popupWidth = 40 + 2 * scale;
								int frameHeight = Popup.getFrameWidth(8);
								collectBox = new int[] { Popup.dialogX + Popup.dialogWidth - popupWidth - 5,
										Popup.dialogY + Popup.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								battleButtons = new int[] { Popup.dialogX + 5,
										Popup.dialogY + Popup.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								// Centres a third button of the same width between the left and
								// right ones. For dialogX 0, dialogWidth 240 and width 50, the
								// left button covers 5..55 and the right one 185..235, so (55 +
								// 185 - 50) / 2 = 95 places this button at 95..145, with 40 px on
								// each side.
								battleButtons2 = new int[] {
										(Popup.dialogX + 5 + popupWidth + Popup.dialogX + Popup.dialogWidth - popupWidth
												- 5 - popupWidth) / 2,
										Popup.dialogY + Popup.dialogHeight - 2 - frameHeight, popupWidth,
										frameHeight };
								collectChoice = 0;
							} else if (battleTab == 1) {
								initBattleList();
							}
						}
					}

					if (activeState == 2 || exitFlag != 0) {
						if (battleTab == 0) {
							if (collectChoice == 1) {
								subState = 64;
								CityNet.sendCityRequest(null, 13, cityId2, cityDesc2);
							} else if (collectChoice == 2) {
								Popup.showConfirm("\u89c2\u6218\u529f\u80fd\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85\u3002");
							} else if (collectChoice == 0) {
								pendingAction2 = 0;
							}
						} else if (battleTab == 1) {
							if (battleInfoChoice == 0) {
								// selectedEntry must be in range for battleIds.
								Battles.openBattle(battleIds[selectedEntry], 2);
							} else if (battleInfoChoice == 1) {
								// Leaving from the battle info tab clears menus and layers before
								// the previous scene is restored.
								Keys.consume();
								Menu.reset();
								Layer.clear();
								Scene.restoreScene();
							}
						}
					}

					if (nextRefreshTime() == 0L) {
						sendCampaignRoleList(cityId2, cityDesc2);
						sendOwnerCampaignInfo(cityId2, cityDesc2);
						busy2 = true;
					}

					if (busy2) {
						Popup.enableGlass();
					}
				} else if (subState == 52) {
					int inputResult;
					if ((inputResult = handleCandidateInput()) == 0) {
						// Looking up the player's own name is refused before any request is sent.
						if (compNames[selectedEntry].equals(Player.getSelfName())) {
							Popup.showConfirm("\u4e0d\u80fd\u67e5\u8be2\u81ea\u5df1\uff01");
						} else {
							setPageIndex(2);
							RoleInfo.setReturnState(0);
							RoleInfo.sendRoleInfoRequest(-1L, compNames[selectedEntry]);
							Popup.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						}
					} else if (inputResult == 1) {
						subState = 68;
						initSupportInput();
					} else if (inputResult == 2) {
						if (candidateNames[1][candidateEntry].equals(Player.getSelfName())) {
							Popup.showConfirm("\u4e0d\u80fd\u67e5\u8be2\u81ea\u5df1\uff01");
						} else {
							setPageIndex(2);
							RoleInfo.setReturnState(0);
							RoleInfo.sendRoleInfoRequest(-1L, candidateNames[1][candidateEntry]);
							Popup.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
							subState = 65;
						}
					} else if (inputResult == 3) {
						sendCampaignControl(cityId2, cityDesc2, 0L, compNames[selectedEntry], 1);
						Popup.showNotice("\u6570\u636e\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u5019......");
					} else if (inputResult == 4) {
						// Back returns to report mode first if it was set, then to the main page
						// for status 1, and otherwise to the comp menu.
						if (reportMode) {
							subState = 4;
						} else if (campaignStatus[0] == 1) {
							subState = 0;
						} else {
							subState = 2;
						}
					}
				} else if (subState == 54) {
					int result;
					return result = updateTip();
				} else if (subState == 66) {
					String popupKeyLocal;
					String keyValue;
					String keyBase;
					// Popup keys ending in "2" lose the suffix. Keys ending in 1, 3, 4 or 5 are
					// kept whole and anything else becomes "no".
					if ((keyValue = Menu.readString(popupKeyLocal = popupKey, 3)).endsWith("2")) {
						keyBase = keyValue.substring(0, keyValue.length() - 1);
						String keyName = keyBase;
					} else {
						keyBase = keyValue.endsWith("1") ? keyValue
								: (keyValue.endsWith("3") ? keyValue
										: (keyValue.endsWith("4") ? keyValue
												: (keyValue.endsWith("5") ? keyValue : "no")));
					}

					String keyName = keyBase;
					if (keyBase.equals(popupKeys[0])) {
						Battles.openBattle(battleIds[selectedEntry], 0);
					}

					keyName.equals(popupKeys[1]);
				} else if (subState == 67) {
					int infoResult;
					if ((infoResult = updateInfoPanel()) == 0) {
						subState = 0;
						busy4 = false;
					}
				} else if (subState == 68) {
					int handleResult;
					if ((handleResult = handleSupportInput()) == 1) {
						subState = 52;
					} else if (handleResult == 0) {
						// menuSelection 2 reads the row chosen in candidateRow; 1 and 0 always
						// read row 1.
						if (menuSelection == 2) {
							RoleInfo.sendRoleInfoRequest(-1L, candidateNames[candidateRow][selectedEntry]);
						} else if (menuSelection == 1) {
							RoleInfo.sendRoleInfoRequest(-1L, candidateNames[1][selectedEntry]);
						} else if (menuSelection == 0) {
							RoleInfo.sendRoleInfoRequest(-1L, candidateNames[1][selectedEntry]);
						}

						setPageIndex(3);
						Popup.showNotice("\u8bf7\u6c42\u541b\u4e3b\u4fe1\u606f");
						subState = 65;
						RoleInfo.setReturnState(0);
					}
				} else if (subState == 8) {
					int supportResult;
					if ((supportResult = updateOtherCompList()) == 1) {
						subState = 6;
					} else if (supportResult == 0) {
						setListIndex(0);
						sendRoleCampaignInfo(0L, cityDesc2, 0L, compNames[selectedEntry]);
					}
				}

				// The glass is refreshed after every page of sub-screen 12 while busy2 is set.
				if (busy2) {
					Popup.enableGlass();
				}
				return -1;
			} else if (pendingAction2 == 13) {
				return updateInfoPanel();
			} else if (pendingAction2 == 14) {
				int wallResult;
				if ((wallResult = runWallRepair()) == 0) {
					pendingAction2 = 0;
					resetState();
				}
			} else if (pendingAction2 == 17) {
				int countryResult;
				// Result 0 goes back to the info view, 1 leaves the screen and other values keep
				// waiting.
				if ((countryResult = CountryScreen.runCountryChange()) == 0) {
					pendingAction2 = 0;
					resetState();
				} else if (countryResult == 1) {
					return 0;
				}
			} else if (pendingAction2 == 19) {
				int attackResult2;
				// Unlike sub-screen 16, -100 here only returns to the info view rather than
				// leaving the screen.
				if ((attackResult2 = CityNet.checkAttackInfo()) == -100) {
					pendingAction2 = 0;
				} else if (attackResult2 == 0) {
					CityNet.sendCityRequest(null, 0, cityId2, cityDesc2);
					pendingAction2 = 2;
				} else if (attackResult2 == 1) {
					pendingAction2 = 3;
					Popup.showNotice("\u4fa6\u67e5\u4fe1\u606f\u83b7\u53d6");
					CityNet.sendReqDetect(CityNet.selectedCityId, 0, cityId2, cityDesc2);
				} else if (attackResult2 == 2) {
					if (inBattle) {
						Battles.openBattle(cityId2, 3);
					} else {
						setSearchTicks(1);
						CityNet.addFavoriteSpace(1, cityId2, 0);
						Popup.showNotice("\u6536\u85cf\u57ce\u6c60");
					}
				}
			} else if (pendingAction2 == 20) {
				int collectResult;
				// Result 1 removes the city from favourites and 0 closes the panel.
				if ((collectResult = KingScreen.layoutButtons()) == 1) {
					CityNet.addFavoriteSpace(1, cityId2, 1);
					Popup.showNotice("\u53d6\u6d88\u8be5\u6536\u85cf\u7684\u57ce\u6c60");
				} else if (collectResult == 0) {
					pendingAction2 = 0;
				}
			}
		}

		// Every path that does not return early keeps the screen open.
		return -1;
	}

}
