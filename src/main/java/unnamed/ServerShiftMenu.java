/*
 * Drives the character server-transfer screens as a state machine in the static field state, with
 * update handling one frame of input and paint drawing the same state. From the main menu (0) the
 * player can go back to login (-1) or open the transfer menu (1), which shows rule or process text
 * (2), asks the server for eligibility, and after a positive reply confirms (6), lists target
 * servers (3) and confirms the choice (5) before sending the request. The handle* methods take
 * server packets as DataReader handles; they fill ruleTexts and serverIndexes, change state and
 * open dialogs. handleShiftStatus moves the game into the waiting states (10 and up), where a
 * countdown runs and the transfer can be cancelled.
 */
package unnamed;

/**
 * 转服菜单
 *
 */
public final class ServerShiftMenu {

	/**
	 * 菜单状态
	 */
	public static byte state;
	
	/**
	 * 功能介绍文本高
	 */
	private static short textHeight;
	
	/**
	 * 当前选择目标区服短名
	 */
	private static String targetName;
	
	/**
	 * 当前选择目标区服显示用名
	 */
	private static String targetDisplay;
	
	/**
	 * 0：服列表显示状态；  1：菜单操作状态；
	 */
	private static byte listMode;

	/**
	 * 规则说明文本 0:自由转服流程  1:自由转服规则
	 */
	private static String[] ruleTexts;
	
	/**
	 * 转入目标区服在区服表中的下标
	 */
	private static int[] serverIndexes;
	
	/**
	 * 角色转出对话框提示文本
	 */
	private static String waitMessage;
	
	/**
	 * 角色转出倒计时剩余时间
	 */
	private static long remainingMs;
		
	/**
	 * 上一次更新倒计时时间
	 */
	private static long lastTimeMs;
	


	/**
	 * Builds the three main-menu buttons and centres the block vertically; widget positions are
	 * set only while UiLayout.getState reports 0 for the group.
	 */
	public static void openMainMenu() {
		state = 0;
		String id = "shiftMainmenu";
		UiLayout.setVisible(id, true);
		UiLayout.addButton(id + "switch", 22, 3667, 3667, "切换账号", TipPanel.dialogWidth / 2);
		UiLayout.addButton(id + "freeServer", 22, 3606, 3606, "自由转服", TipPanel.dialogWidth / 2);
		UiLayout.addButton(id + "return", 8, 2547, 2547, "", DialogPanel.buttonWidth);
		int command = 2 * TipPanel.getFrameWidth(7) + TipPanel.getFrameWidth(8) + 30;
		// Vertical start of the block: half of the screen height left over after the computed
		// block height, so the buttons sit centred.
		int t = (DialogPanel.screenHeight - command) / 2;
		if (UiLayout.getState(id) == 0) {
			UiLayout.placeWidget(id, id + "switch", (DialogPanel.screenWidth - TipPanel.dialogWidth / 2) / 2, t + 15);
			UiLayout.placeWidget(id, id + "freeServer", (DialogPanel.screenWidth - TipPanel.dialogWidth / 2) / 2, t + TipPanel.getFrameWidth(22) + 20);
			UiLayout.placeWidget(id, id + "return", TipPanel.dialogX + TipPanel.dialogWidth * 9 / 10 - 5 - DialogPanel.buttonWidth, t + 2 * TipPanel.getFrameWidth(22) + 25);
		}
	}

	/**
	 * Sets state 11 whatever i is; i 0 shows a menu whose first entry carries the "cancel_shift"
	 * key that update's state 11 branch checks, i 1 shows a plain confirmation, and any other i
	 * only changes state.
	 */
	private static void showWaitingMenu(int i, String s) {
		state = 11;
		byte kind = -1;
		if (i == 0) {
			kind = 0;
		} else if (i == 1) {
			kind = 1;
		}
		switch (kind) {
		case 0:
			String keys[] = new String[2];
			keys[0] = "cancel_shift";
			keys[1] = TipPanel.returnTipKey;
			short icons[] = new short[2];
			icons[0] = 3611;
			icons[1] = 2547;
			String labels[] = new String[2];
			labels[0] = "取消转服";
			labels[1] = "";
			TipPanel.showMenu(s, keys, icons, labels, 0);
			break;

		case 1:
			TipPanel.showConfirm(s);
			// With the panel marked inactive, update's generic isActive branch does not take it,
			// so its answer is read by the state 10+ branches instead.
			TipPanel.setActive(false);
			break;

		default:
			break;
		}
	}

	/**
	 * 处理输入
	 *
	 * @return 0 退出转服菜单，-1 继续
	 */
	public static int update() {
		// While a tip panel is up, all state handling is suspended; any non-negative result from
		// checkTimeout just closes the panel.
		if (TipPanel.isActive()) {
			int i = TipPanel.checkTimeout();
			if (i >= 0) {
				TipPanel.setActive(false);
			}
		} else if (state == 0) {
			String s = "shiftMainmenu";
			int value;
			// Input bit 0x40000 leaves the whole screen: value 0 closes DialogPanel and update
			// returns 0.
			if (InputState.isPressed(0x40000)) {
				InputState.consume();
				value = 0;
			} else if (UiLayout.readOption(s, 3).endsWith("2")) {
				byte option;
				if ((option = UiLayout.readMode(s)) == 0) {
					TipPanel.showDialog("是否要返回重新登录游戏？", 0);
					state = -1;
					value = -1;
				} else if (option == 1) {
					String id = "shiftOperatemenu";
					UiLayout.setVisible(id, true);
					UiLayout.addButton(id + "rule", 9, 3604, 3604, "转服规则", TipPanel.dialogWidth / 2);
					UiLayout.addButton(id + "process", 9, 3605, 3605, "转服流程", TipPanel.dialogWidth / 2);
					UiLayout.addButton(id + "shift", 8, 3612, 3612, "转服", DialogPanel.buttonWidth);
					UiLayout.addButton(id + "return", 8, 2547, 2547, "返回", DialogPanel.buttonWidth);
					textHeight = (short) (10 + TipPanel.measureWrappedText("使用使用功能，可以将角色数据信息从本区服中转移到挑战区服中。", TipPanel.dialogWidth - 20));
					// Splits the space left under the intro text into three equal gaps around the
					// rule and process buttons, e.g. contentHeight 200, textHeight 40, buttonSize
					// 20, frame 25 gives (200-40-20-10-50)/3 = 26.
					int h = (TipPanel.contentHeight - textHeight - DialogPanel.buttonSize - 10 - 2 * TipPanel.getFrameWidth(9)) / 3;
					int y = TipPanel.contentY + 5 + textHeight;
					if (UiLayout.getState(id) == 0) {
						UiLayout.placeWidget(id, id + "rule", (DialogPanel.screenWidth - TipPanel.dialogWidth / 2) / 2, y + h);
						UiLayout.placeWidget(id, id + "process", (DialogPanel.screenWidth - TipPanel.dialogWidth / 2) / 2, y + h * 2 + TipPanel.getFrameWidth(9));
						y = TipPanel.dialogY + TipPanel.dialogHeight - 5 - TipPanel.getFrameWidth(8);
						UiLayout.placeWidget(id, id + "shift", TipPanel.dialogX + 5, y);
						UiLayout.placeWidget(id, id + "return", TipPanel.dialogX + TipPanel.dialogWidth - 5 - DialogPanel.buttonWidth, y);
					}
					state = 1;
					value = -1;
				} else if (option == 2) {
					value = 0;
				} else {
					value = -1;
				}
			} else {
				value = -1;
			}
			if (value == 0) {
				DialogPanel.close();
				return 0;
			}
		} else if (state == -1) {
			int i;
			// 0 confirms the re-login: server data is cleared before returning to the game's main
			// menu; 1 goes back to state 0.
			if ((i = TipPanel.checkTimeout()) == 0) {
				LoginScreen.clearServerData();
				GameState.enterMainMenu();
			} else if (i == 1) {
				state = 0;
			}
		} else if (state == 1) {
			String s = "shiftOperatemenu";
			int value;
			if (InputState.isPressed(0x40000)) {
				InputState.consume();
				value = 0;
			} else if (UiLayout.readOption(s, 3).endsWith("2")) {
				byte option;
				if ((option = UiLayout.readMode(s)) == 0) {
					state = 2;
					// Text already received is shown at once; otherwise a placeholder dialog is
					// opened and handleIllustration later replaces it, so index 1 is the rules and
					// index 0 the process, matching requestIllustration's argument.
					if (ruleTexts != null && ruleTexts[1] != null && !ruleTexts[1].equals("")) {
						DialogPanel.showDialog(ruleTexts[1], (short) 3608, null);
					} else {
						DialogPanel.showDialog("请求转服规则内容...请稍候..", (short) 3608, null);
						requestIllustration(1);
					}
					value = -1;
				} else if (option == 1) {
					state = 2;
					if (ruleTexts != null && ruleTexts[0] != null && !ruleTexts[0].equals("")) {
						DialogPanel.showDialog(ruleTexts[0], (short) 3609, null);
					} else {
						DialogPanel.showDialog("请求转服流程内容...请稍候..", (short) 3609, null);
						requestIllustration(0);
					}
					value = -1;
				} else if (option == 2) {
					// Eligibility request with an empty body; state stays 1, and the flow only
					// moves on when handleShiftResult gets type 1 and sets state 6.
					NetSender.send((short) 6434, (new byte[0]));
					TipPanel.showNotice("转服资格认证中...");
					value = -1;
				} else if (option == 3) {
					Canvas2.drawPanelBase(0x1a2a02, 80, TipPanel.dialogX, TipPanel.dialogY, TipPanel.dialogWidth, TipPanel.dialogHeight);
					value = 0;
				} else {
					value = -1;
				}
			} else {
				value = -1;
			}
			if (value == 0) {
				openMainMenu();
			}
		} else if (state == 2) {
			int i;
			if ((i = DialogPanel.update()) == 0) {
				state = 1;
			}
		} else if (state == 6) {
			int i;
			// Answer to the warning from handleShiftResult: confirming builds the server list in
			// state 3, declining returns to the transfer menu.
			if ((i = TipPanel.checkTimeout()) == 0) {
				state = 3;
				initServerList();
			} else if (i == 1) {
				state = 1;
			}
		} else if (state == 3) {
			String s = "serverList";
			boolean confirmed = false;
			// 处理完一次切换焦点的按键后，本帧不再处理确认
			input: {
				int activeState = TipPanel.getActiveState();
				if (activeState == 0) {
					// With focus on the return button (mode 0 is the only button), pressing or
					// releasing input bit 1 moves focus back to the list.
					if (listMode == 1 && UiLayout.readMode(s) == 0) {
						if (InputState.isPressed(1)) {
							listMode = 0;
							InputState.consume();
							break input;
						}
						if (InputState.isReleased(1)) {
							listMode = 0;
							InputState.consume();
							break input;
						}
					}
					if (InputState.isPressed(0x40000)) {
						listMode = 1;
						UiLayout.setValue(s, 0);
						TipPanel.markActive();
						InputState.consume();
						break input;
					}
					String s1;
					// Button focus reads with argument 3, list focus with 2; a result ending "2"
					// confirms, one ending "1" moves focus to the buttons.
					if ((s1 = UiLayout.readOption(s, (listMode == 1) ? 3 : 2)).endsWith("2")) {
						confirmed = true;
						InputState.consume();
					} else if (s1.endsWith("1")) {
						listMode = 1;
						break input;
					}
					// handleInput's result is read as a code: equal to the slot count moves focus
					// past the last row to the button, -100 or less returns to the list, 10000 or
					// more confirms the current row; an empty list forces button focus.
					int i = SelectList.handleInput(s, (listMode == 0) ? 3 : 2);
					if (SelectList.getSlotCount(s) <= 0 && listMode == 0) {
						listMode = 1;
					} else if (i == SelectList.getSlotCount(s) && listMode == 0) {
						listMode = 1;
						InputState.consume();
					} else if (i <= -100) {
						listMode = 0;
					} else if (i >= 10000) {
						confirmed = true;
						listMode = 0;
					}
				}
				if (activeState == 2 || confirmed) {
					if (listMode == 0) {
						// serverIndexes maps a list row to a column of LoginScreen's row 2 tables,
						// so the chosen short name and display name come from the same column.
						int index = SelectList.getIndex(s);
						targetName = LoginScreen.serverKeys[2][serverIndexes[index]];
						targetDisplay = LoginScreen.cellText[2][serverIndexes[index]];
						state = 5;
						TipPanel.showDialog("确定将您的角色信息转入'" + LoginScreen.cellText[2][serverIndexes[index]] + "'中？", 0);
						DialogPanel.dismiss();
					}
					else if (listMode == 1) {
						// Confirming on the return button tears down the list and its button and
						// goes back to the transfer menu.
						UiLayout.clearButtons(s);
						SelectList.removeList(s);
						state = 1;
					}
				}
			}
		} else if (state == 5) {
			// Confirmed: the packet carries the short name first and the display name second;
			// either answer returns to state 3, so the list stays open after the request.
			int i = TipPanel.checkTimeout();
			if (i == 0) {
				String s = targetName;
				String s2 = targetDisplay;
				String s4 = s;
				String s6 = "reqShiftserverCommit";
				DataReader.begin(s6);
				DataReader.writeString(s6, s4);
				DataReader.writeString(s6, s2);
				byte bytes[] = DataReader.toBytes(s6);
				DataReader.release(s6);
				NetSender.send((short) 6436, bytes);
				TipPanel.showNotice("提交转服...");
				state = 3;
			} else if (i == 1) {
				state = 3;
			}
		} else if (state == 9) {
			int i;
			// Any answer enters the game's main menu and asks for the transfer status.
			if ((i = TipPanel.checkTimeout()) >= 0) {
				GameState.enterMainMenu();
				NetSender.send((short) 6438, (new byte[0]));
				TipPanel.showNotice("请求转服信息...请稍候..");
			}
		} else if (state >= 10) {
			// Counts down by the server time elapsed since the last frame, e.g. remainingMs 5000,
			// lastTimeMs 1000, now 1300 leaves 4700; at zero or below the screen exits with a
			// notice. A value that starts at 0 or less never counts.
			if (remainingMs > 0L) {
				long now = GameState.getServerTime();
				remainingMs -= now - lastTimeMs;
				lastTimeMs = GameState.getServerTime();
				if (remainingMs <= 0L) {
					TipPanel.showConfirm("该角色数据正在转入其他区服!");
					return 0;
				}
			}
			if (state == 11) {
				int i;
				// The command text of the chosen entry identifies the cancel entry; any other
				// non-negative answer exits the screen.
				String s = TipPanel.getCmdText(i = TipPanel.checkTimeout());
				if (s.equals("cancel_shift")) {
					TipPanel.showDialog("确定要取消转服?", 0);
					state = 12;
				} else if (i >= 0) {
					return 0;
				}
			} else if (state == 12) {
				int i;
				// Confirming sends the cancel request and returns to state 11; declining rebuilds
				// the waiting menu from the stored waitMessage.
				if ((i = TipPanel.checkTimeout()) == 0) {
					NetSender.send((short) 6440, (new byte[0]));
					TipPanel.showNotice("取消转服...");
					state = 11;
				} else if (i == 1) {
					showWaitingMenu(0, waitMessage);
				}
			} else if (state == 10) {
				int i;
				// 0 starts a new login before leaving, 1 just leaves; a negative value keeps
				// waiting.
				if ((i = TipPanel.checkTimeout()) == 0) {
					LoginScreen.startLogin();
					return 0;
				}
				if (i == 1) {
					return 0;
				}
			}
		}
		return -1;
	}

	public static void paint() {
		if (state == 0) {
			// Same layout sum as openMainMenu; the frame starts a tenth into the dialog and is
			// four fifths wide, e.g. dialogWidth 200 gives x offset 20 and width 160.
			int menuHeight = 2 * TipPanel.getFrameWidth(22) + TipPanel.getFrameWidth(8) + 30;
			int menuY = (DialogPanel.screenHeight - menuHeight) / 2;
			TipPanel.drawFrameGrid(4, TipPanel.dialogX + TipPanel.dialogWidth / 10, menuY, (TipPanel.dialogWidth << 2) / 5, menuHeight);
			UiLayout.setVisible("shiftMainmenu", true, true);
		} else if (state == -1) {
			TipPanel.draw();
		} else if (state == 1) {
			int i = 1;
			DialogPanel.drawTitleBar((short) 3610);
			int textY = TipPanel.contentY + 5;
			TipPanel.drawFrameGrid(5, TipPanel.dialogX + 5, textY, TipPanel.dialogWidth - 10, textHeight);
			// The first line starts further right by the width of the given prefix, indenting it
			// against the wrapped lines.
			TipPanel.drawText("使用自由转服功能，可以将角色数据信息从本区服中转移到挑战区服中。", TipPanel.dialogX + 10 + Canvas2.stringWidth("使用"), textY + 5, TipPanel.dialogX + 10, textY + 5, TipPanel.dialogWidth - 20, textHeight, 0xffffff, 0);
			UiLayout.setVisible("shiftOperatemenu", true, true);
		} else if (state == 2) {
			DialogPanel.draw();
		} else if (state == 6) {
			TipPanel.draw();
		} else if (state == 3) {
			short iconId = 3668;
			TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, iconId, false);
			TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
			String s = "serverList";
			// The return button is shown only while it has focus.
			UiLayout.setVisible("serverList", listMode == 1, true);
			short listX = SelectList.getEntry(s)[0];
			short listY = SelectList.getEntry(s)[1];
			short listWidth = SelectList.getEntry(s)[2];
			short listHeight = SelectList.getEntry(s)[3];
			if (SelectList.getSlotCount(s) <= 0) {
				TipPanel.drawFrameGrid(5, listX, listY, listWidth, listHeight);
				TipPanel.drawOutlinedText("列表为空", listX + 5, listY + 10, 0x7ef8c3, 0, 0);
			} else {
				SelectList.drawList(s, listX + listWidth, listY, listHeight);
				// Row height is entry 5 divided by the slot count, less 3 as a gap, e.g. 140 over
				// 4 slots gives 32.
				int rowHeight = SelectList.getEntry(s)[5] / SelectList.getSlotCount(s) - 3;
				short scroll = SelectList.getEntry(s)[4];
				// The clip is saved so rows can be clipped to the list area and then restored.
				int clip[] = Canvas2.getClip();
				Canvas2.setClip(listX, listY, listWidth, listHeight);
				for (int row = 0; row < SelectList.getSlotCount(s); row++) {
					int offset;
					// A row is drawn only if part of it falls inside the visible band, e.g. offset
					// 70, height 32, scroll 50, listHeight 100: 70+32-50 = 52 > 0 and 20 <= 100,
					// so it is drawn.
					if ((offset = SelectList.getSlotOffset(s, row)) + rowHeight - scroll > 0 && offset - scroll <= listHeight) {
						byte selected = 1;
						// The highlight frame appears only on the selected row and only while the
						// list has focus.
						if (SelectList.getIndex(s) != row || listMode != 0) {
							selected = 0;
						}
						TipPanel.drawFrameGrid(5, listX, listY + offset - scroll, listWidth, rowHeight);
						int rowY = listY - scroll + offset;
						TipPanel.drawOutlinedText(row + "." + LoginScreen.cellText[2][serverIndexes[row]], listX + 5, rowY + (rowHeight - DialogPanel.lineHeight) / 2, 0x7ef8c3, 0, 0);
						// The row's flag label is right-aligned by subtracting its string width
						// from the list's right edge.
						TipPanel.drawOutlinedText(LoginScreen.DRA_LOGINFLAG[LoginScreen.serverFlags[2][serverIndexes[row]]], (listX + listWidth) - 5 - Canvas2.stringWidth(LoginScreen.DRA_LOGINFLAG[LoginScreen.serverFlags[2][serverIndexes[row]]]), rowY + (rowHeight - DialogPanel.lineHeight) / 2, 0x7ef8c3, 0, 0);
						if (selected != 0) {
							TipPanel.drawFrameGrid(3, listX - 2, (listY + offset - 3) - scroll, listWidth + 4, rowHeight + 6);
						}
					}
				}

				Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
				TipPanel.drawFrameWithText(listX, listY + listHeight, 10, listWidth, "", false);
			}
		} else if (state == 5) {
			TipPanel.draw();
		} else if (state == 9) {
			TipPanel.draw();
		} else if (state >= 10) {
			LoginScreen.paint();
			if (state == 11) {
				TipPanel.draw();
			} else if (state == 12) {
				TipPanel.draw();
			} else if (state == 10) {
				TipPanel.draw();
			}
		}
		// Any open tip panel is drawn last, over whatever the state drew.
		if (TipPanel.isActive()) {
			TipPanel.setPending(false);
			TipPanel.draw();
		}
	}

	/**
	 * Resets focus to the list and rebuilds the return button and the list; one 35-high slot per
	 * entry of serverIndexes is added, but only if addList returns 0 and serverIndexes has been
	 * filled.
	 */
	private static void initServerList() {
		listMode = 0;
		String s = "serverList";
		UiLayout.clearButtons(s);
		UiLayout.addButton(s + "return", 8, 2547, 2547, "", DialogPanel.buttonWidth);
		if (UiLayout.getState(s) == 0) {
			UiLayout.placeWidget(s, s + "return", TipPanel.dialogX + TipPanel.dialogWidth - 5 - DialogPanel.buttonWidth, TipPanel.dialogY + TipPanel.dialogHeight - 5 - DialogPanel.buttonSize);
		}
		SelectList.removeList(s);
		if (SelectList.addList(s, new short[] { (short) (TipPanel.dialogX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.dialogWidth - 15), (short) (TipPanel.contentHeight - 15 - DialogPanel.buttonSize) }) == 0 && serverIndexes != null) {
			for (int i = 0; i < serverIndexes.length; i++) {
				SelectList.appendSlot(s, 35);
			}
		}
	}
	/**
	 * 
	 * @param i 0 转服流程 1  转服规则 
	 */
	private static void requestIllustration(int i) {
		// The DataReader buffer is keyed by name: begin, write the one-byte type, take the bytes,
		// then release the key before sending.
		String s = "reqShiftServerIllu";
		DataReader.begin(s);
		DataReader.writeByte(s, (byte) i);
		byte bytes[] = DataReader.toBytes(s);
		DataReader.release(s);
		NetSender.send((short) 6432, bytes);
	}
	
	/**
	 * 打开自由转服转服流程 和自由转服规则
	 * 
	 * @param buffer 转服说明内容
	 */
	public static void handleIllustration(String buffer) {
		String handle = buffer;
		// The first int is read only to move past it; the second selects the text slot, so any
		// type other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		DataReader.readInt(handle);
		int type = DataReader.readInt(handle);
		String text = DataReader.readString(handle);
		if (ruleTexts == null) {
			ruleTexts =  new String[2];
		}
		ruleTexts[type] = text;
		TipPanel.setActive(false);
		// Cached text is shown at once, replacing the placeholder dialog opened in update.
		DialogPanel.showDialog(ruleTexts[type], (type == 0) ? (short) 3609 : (short) 3608, null);
	}
	
	/**
	 * 转服结果
	 */
	public static void handleShiftResult(String s) {
		String s1 = s;
		int type = DataReader.readInt(s1);
		String text = DataReader.readString(s1);
		TipPanel.setActive(false);
		// Type 1 means the transfer may go ahead: state 6 waits for the player to accept the
		// warning, and the allowed server keys follow in the packet; any other type shows the
		// server's message.
		if (type == 1) {
			state = 6;
			TipPanel.showDialog("提交自由转服请求后,将进入转服流程;流程结束后,该角色信息数据将被转入挑战服中,而原区服中的角色数据将被删除并且不能还原。\n确定要进行自由转服?", 0);
			Canvas2.drawPanelBase(0x1a2a02, 80, TipPanel.dialogX, TipPanel.dialogY, TipPanel.dialogWidth, TipPanel.dialogHeight);
			short count = DataReader.readShort(s1);
			int matched = 0;
			String keys[] = new String[count];
			// First pass counts the received keys that exist in LoginScreen's row 2 so
			// serverIndexes can be sized exactly; unknown keys are skipped.
			for (int j = 0; j < count; j++) {
				String s2 = keys[j] = DataReader.readString(s1);
				for (int i1 = 0; i1 < LoginScreen.serverKeys[2].length; i1++) {
					if (s2.equals(LoginScreen.serverKeys[2][i1])) {
						matched++;
						break;
					}
				}
			}

			serverIndexes = new int[matched];
			int k = 0;
			// Second pass fills the indexes in received order, e.g. keys A, X, B against table [B,
			// A] give serverIndexes [1, 0]; a repeated key yields a repeated row.
			for (int i1 = 0; i1 < count; i1++) {
				for (int k1 = 0; k1 < LoginScreen.serverKeys[2].length; k1++) {
					if (keys[i1].equals(LoginScreen.serverKeys[2][k1])) {
						serverIndexes[k] = k1;
						k++;
						break;
					}
				}
			}
		} else {
			TipPanel.showConfirm(text);
		}
	}
	
	/**
	 * 转服期状态
	 */
	public static void handleShiftStatus(String m) {
		byte type = DataReader.readByte(m);
		String t = DataReader.readString(m);
		String transfer = DataReader.readString(m);
		// lastTimeMs is reset together with remainingMs so the countdown in update starts from the
		// moment this packet arrives.
		remainingMs = DataReader.readLong(m);
		lastTimeMs = GameState.getServerTime();
		// Type 0 builds a message with the remaining time in seconds and leads to the cancellable
		// menu; type 1 omits the time and leads to a plain confirmation; any other type keeps the
		// earlier waitMessage.
		if (type == 0) {
			int index = -1;
			for (int i1 = 0; i1 < LoginScreen.serverKeys[2].length; i1++) {
				if (transfer.equals(LoginScreen.serverKeys[2][i1])) {
					index = i1;
					break;
				}
			}
			if (index >= 0) {
				waitMessage = "该角色数据正在转入'" + LoginScreen.cellText[2][index] + "',现已经进入转服期,距离转服期结束还有" + TipPanel.formatDuration(remainingMs/1000) + "\n" + t;
			} else {
				waitMessage = "该角色数据正在转入其他区服,现已经进入转服期,距离转服期结束还有" + TipPanel.formatDuration(remainingMs/1000) + "\n" + t;
			}
		} else if (type == 1) {
			int index = -1;
			for (int i1 = 0; i1 < LoginScreen.serverKeys[2].length; i1++) {
				if (transfer.equals(LoginScreen.serverKeys[2][i1])) {
					index = i1;
					break;
				}
			}
			if (index >= 0) {
				waitMessage = "该角色数据正在转入'" + LoginScreen.cellText[2][index] + "'" + t;
			} else {
				waitMessage = "该角色数据正在转入其他区服" + t;
			}
		}
		
		TipPanel.setActive(false);
		LoginScreen.clearSelection();
		// Hands the game over to this screen's waiting states (-3 in GameState), with 4 recorded
		// as the previous state.
		GameState.setPreviousState(4);
		GameState.setState(-3);
		showWaitingMenu(type, waitMessage);
	}

	/**
	 * GameState's names for this screen (state -3): poll = update, draw = paint.
	 */
	public static int poll() {
		return update();
	}

	public static void draw() {
		paint();
	}
}
