/*
 * Keeps a history of up to 400 chat messages in parallel static arrays and fills it from server
 * packets and from local echoes of sent text. It also runs both the small strip over a game scene
 * and the full chat screen, with its channel tabs, input bar and pop-up menus. update() reads
 * input and changes state, and render() draws that state; they share fields such as
 * selectedSender, which drawing sets and input reads. storeMessages() and insertMessages() reshape
 * the store, and resetScroll() rebuilds the list's slots with the filter drawPanel() walks, so
 * list slots line up with the messages drawn. sendMessage() checks channel rules, sends a packet
 * and echoes the text into the store.
 */
package unnamed;

public final class ChatPanel {
    /**
     * Screen and font sizes are read once, when the class loads; every layout below is computed
     * from these copies.
     */
    private static int screenWidth  = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int fontHeight   = Canvas2.getFontHeight();

    /**
     * The index is the channel or tab number used by every other table here (tag, colour, tab
     * name, channelType); the value is the code sent and received on the wire. Index 0 (code 1) is
     * the all-channels tab, which lets every message through when used as a filter. indexOfChannel
     * maps a received code back to its index, e.g. 256 to 3.
     */
    private static int[] channelFlags = {1, 2, 16, 256, 8, 4, 32, 64, 128};
    /**
     * Text colour per channel index, parallel to channelFlags; drawPanel picks it by each
     * message's stored index.
     */
    private static int[] channelColors = {
        0, 65526, 16776960, 65280, 757759, 16777215, 16737792, 16724991, 16719647
    };
    /**
     * Tag per channel index, drawn before a message's first line. Wrapping and drawing reserve the
     * width of entry 1 for every tag, so first lines start at the same x whatever the channel.
     */
    private static String[] channelTags = {"", "[世界]", "[国家]", "[军团]", "[私聊]", "[城池]", "[师徒]", "[结拜]", "[系统]"};

    /**
     * Parallel store of 400 slots, allocated by storeMessages on the first packet and dropped by
     * release. Slot k holds the channel index in channelTypes[k] and the wrapped lines, each split
     * into text and marker parts. It also holds a flag, two longs and the sender. A channel index
     * of 0 marks a slot as empty, and insertMessages keeps live entries packed from slot 0, oldest
     * first.
     */
    private static byte[] channelTypes;
    private static String[][][] messageLines;
    private static byte[] messageFlags;
    private static long[] messageIds;
    private static long[] messageTimes;
    private static String[] senders;

    private static int iconWidth  = 20;
    private static int iconHeight = 20;

    private static String labelId = "chatLable";
    /**
     * One pair of image ids per tab, in the same order as tabNames, handed to TabStrip when
     * openChat creates the tabs.
     */
    private static short[][] tabIconIds = {
        {1941, 1951}, {1942, 1952}, {1945, 1955}, {1949, 1959},
        {1944, 1954}, {1943, 1953}, {1946, 1956}, {1947, 1957}, {1948, 1958}
    };
    private static String[] tabNames = {
        "全", "世", "国", "团", "私", "城", "师", "义", "官"
    };

    private static String listKey = "messageList";
    static int mode;
    private static int panelX;
    /**
     * Top of the strip, the icon or the chat list; layoutPanel and openChat set it, and release
     * sets it to -1.
     */
    static int panelY;
    private static int panelWidth  = 200;
    private static int panelHeight = 200;
    /**
     * One list line takes itemHeight plus itemSpacing, 20 px; the strip, the list slots and the
     * line positions all use this step.
     */
    private static int itemHeight  = 18;
    private static int itemSpacing = 2;
    /**
     * Index of the highlighted entry among the messages the current tab shows, kept in step with
     * the SelectList selection; insertMessages moves it back when older entries before it are
     * dropped.
     */
    private static int selectedIndex;
    /**
     * Current tab index 0..8. Values of 9 and above mean focus has moved off the tabs onto the
     * close button at the top right, which drawPanel then frames.
     */
    private static int channelIndex;
    /**
     * 0 while keys move through the message list, 1 while focus sits on the input bar.
     */
    private static int inputMode;
    /**
     * Tab TabStrip reported on the last update; a channelIndex of 0 is replaced by it before
     * filtering, and openChat restores it.
     */
    private static int savedChannel;
    /**
     * Sender of the entry drawPanel highlighted on the latest frame, or empty; update reads it
     * when an entry is tapped.
     */
    private static String selectedSender = "";

    /**
     * 0 shows the small strip or icon over the scene, 1 the full chat screen.
     */
    private static int view;
    private static String inputKey = "chatInput";
    private static String inputText = "";
    private static int cursorTick;
    /**
     * x, y, width and height of the input bar, worked out once on the first openChat.
     */
    private static short[] inputBounds;
    /**
     * Channel index used for sending and shown on the input bar's label; starts at 1.
     */
    private static int channelType = 1;
    /**
     * Name of the private recipient; when it is non-empty, sendMessage writes it into the packet
     * in place of targetId.
     */
    private static String privateTarget = "";
    /**
     * City id used as the target of the city channel; -1 until one is chosen.
     */
    private static long targetId = -1L;
    /**
     * Size of image 1936, read once by openChat; a width of 0 means it has not been read yet.
     */
    private static int sendButtonWidth;
    private static int sendButtonHeight;
    private static int iconWidth2;
    private static int iconHeight2;
    private static long lastTick;
    /**
     * Strip reveal counter: -1 when idle, otherwise raised by drawPanel every 50 ms while new
     * messages scroll through the strip.
     */
    private static int revealTick = -1;
    private static int pendingCount;
    /**
     * Pop-up run in mode 1. Kinds below 20 are button menus built by showMenu (0 picks a channel,
     * 1 acts on a sender). 21 is the private-name dialog, 22 the city list, 23 the player-info
     * dialog, 24 the friend-request notice and 25 the buy prompt. 26 hands both steps to
     * BuildMenu's shop calls.
     */
    private static int menuKind;
    private static String menuKey = "chatMenu";
    private static String[] menuItems;
    private static String menuTitle;
    private static int menuSelected;

    private static String privateListKey = "privateInputList";
    private static int privateSelected;
    private static String privateCmdKey  = "privateCmd";
    private static String[] privateNames = {"", ""};
    private static String privateChatKey = "privateChat";
    private static int[] dialogBounds;
    private static int dialogListHeight;

    /**
     * 0 while focus is on the city rows, 1 while it is on the button row.
     */
    private static int cityListMode;
    private static String cityListKey = "ownCityList";
    private static int cityRowHeight = 28;
    private static long[] cityIds;
    private static String cityCmdListKey  = "cityListCmdList";
    private static String cityCmdKey      = "cityChatCmd";
    private static String cityInputKey    = "cityChatInput";
    private static int cityX;
    private static int cityY;
    private static int cityWidth;
    private static int cityHeight;

    /**
     * Time of the last packet sendMessage sent; refused attempts leave it unchanged.
     */
    private static long lastSendTime;
    private static int lastReceiveStyle;

    /**
     * Returns to mode 0 with the small icon layout; the stored messages stay as they are.
     */
    public static void reset() {
        mode = 0;
        layoutPanel(1);
    }

    /**
     * Runs one frame of input and returns 1 when the chat used the frame, 0 when the scene below
     * may take input. While a TipPanel notice is up, only its timeout is checked. In mode 0 with
     * view 0, a tap on the strip or key 16384 opens the full chat. View 1 handles the input bar,
     * the send and menu buttons, tabs and the list. Mode 1 hands the frame to the pop-up chosen by
     * menuKind.
     */
    public static int update() {
        if (TipPanel.isActive()) {
            TipPanel.checkTimeout();
            return 1;
        }
        if (mode == 0) {
            if (view == 0) {
                if (InputState.hitTest(1, panelX, panelY, panelWidth, panelHeight) || InputState.isPressed(16384)) {
                    openChat(0);
                    InputState.clear();
                }
            } else {
                if (view != 1) {
                    return 0;
                }
                int prevChannel = channelIndex;
                String input;
                // A non-empty result replaces the draft, while an empty one leaves it, so the
                // draft survives frames that bring no new text.
                if (!(input = InputState.getText(inputKey)).equals("")) {
                    inputText = input;
                }
                // The channel label at the left of the input bar is as wide as image 1936. A tap
                // on it opens the channel menu. A tap on the rest of the bar, or key 32768,
                // focuses the bar and opens the text editor with the draft, ending the frame; this
                // is skipped when hitTest with code 8 reports that area.
                int sendW = Background.getImageWidth(1936, 0);
                boolean closeFlag = false;
                if (InputState.hitTest(1, inputBounds[0], inputBounds[1] - 5, sendW, inputBounds[3] + 10)) {
                    showMenu(0);
                    InputState.clear();
                } else if (!InputState.hitTest(8, inputBounds[0] + sendW, inputBounds[1] - 5, inputBounds[2] - sendW, inputBounds[3] + 10)
                        && (InputState.hitTest(1, inputBounds[0] + sendW, inputBounds[1] - 5, inputBounds[2] - sendW, inputBounds[3] + 10) || InputState.isPressed(32768))) {
                    inputMode = 1;
                    InputState.openTextInput(inputKey, "聊天", inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                    InputState.clear();
                    return 0;
                }
                // layoutOf gives the two bottom buttons: the left x at [0], the right x at [4],
                // and a shared y, width and height at [1], [2] and [3]. The left button or key
                // 131072 sends the draft; the right one or key 262144 opens the channel menu.
                int[] pos = CityMapScreen.layoutOf();
                boolean sent;
                if (!InputState.hitTest(1, pos[0], pos[1], pos[2], pos[3]) && !InputState.isPressed(131072)) {
                    if (InputState.hitTest(1, pos[4], pos[1], pos[2], pos[3]) || InputState.isPressed(262144)) {
                        showMenu(0);
                        InputState.clear();
                    }
                } else {
                    // After a send the draft is cleared. Unless the all tab is showing, the view
                    // moves to the tab of the channel just used, since a tab index equals a
                    // channel index. The list is then rebuilt and set to its newest slot, which
                    // holds the local echo.
                    if (sent = sendMessage(channelType, targetId, inputText, privateTarget)) {
                        inputText = "";
                        InputState.resetText();
                        if (channelFlags[channelIndex] != 1) {
                            channelIndex = channelType;
                            TabStrip.setSelected(labelId, channelIndex);
                        }
                        resetScroll();
                        SelectList.setIndex(listKey, SelectList.getSlotCount(listKey) - 1);
                    }
                    InputState.clear();
                }
                // Keys 8 and 4 move focus between the last tab (index 8) and the close button
                // (index 9); at 9, key 65536 closes. A tap on the top-right button or key 16384
                // also closes.
                int tabCount = tabNames.length;
                int menuClick = -1;
                if (channelIndex == tabCount - 1 && InputState.isPressed(8)) {
                    channelIndex++;
                } else if (channelIndex == tabCount) {
                    if (InputState.isPressed(4)) {
                        channelIndex--;
                        InputState.clear();
                    } else if (InputState.isPressed(65536)) {
                        menuClick = 1;
                    }
                }
                if (InputState.hitTest(1, screenWidth - sendButtonWidth - 10, panelY - sendButtonHeight - 4, sendButtonWidth + 10, sendButtonHeight + 14)) {
                    menuClick = 1;
                    InputState.clear();
                }
                if (menuClick == 1 || InputState.isPressed(16384)) {
                    closeFlag = true;
                    InputState.clear();
                }
                int oldTab = TabStrip.getSelected(labelId);
                // When TabStrip's selection changes, channelIndex follows it and the send channel
                // switches to the channel that tab stands for. The all, private and system tabs
                // leave channelType unchanged. The city tab takes the first city id as its target
                // when none was chosen. Every tab change drops the private target.
                TabStrip.navigate(labelId, 3);
                int newTab = TabStrip.getSelected(labelId);
                savedChannel = newTab;
                if (oldTab != newTab) {
                    channelIndex = newTab;
                    if (channelFlags[channelIndex] == 2) {
                        channelType = 1;
                    } else if (channelFlags[channelIndex] == 4) {
                        privateTarget = "";
                        if (targetId == -1L) {
                            targetId = CityData.getCityIds()[0];
                        }
                        channelType = 5;
                    } else if (channelFlags[channelIndex] == 16) {
                        channelType = 2;
                    } else if (channelFlags[channelIndex] == 32) {
                        channelType = 6;
                    } else if (channelFlags[channelIndex] == 64) {
                        channelType = 7;
                    } else if (channelFlags[channelIndex] == 256) {
                        channelType = 3;
                    }
                    privateTarget = "";
                }
                // Closing takes priority this frame. Otherwise a tab change that stays on the tabs
                // rebuilds the list for the new filter and selects the newest entry.
                if (closeFlag) {
                    closeMenu();
                } else if (channelIndex < tabCount && prevChannel != channelIndex) {
                    resetScroll();
                    selectedIndex = SelectList.getSlotCount(listKey) - 1;
                    SelectList.setIndex(listKey, selectedIndex);
                } else if (inputMode == 0) {
                    if (selectedIndex == SelectList.getSlotCount(listKey) - 1 && InputState.isPressed(2)) {
                        inputMode = 1;
                        InputState.clear();
                    } else {
                        selectedIndex = SelectList.handleInput(listKey, 3);
                        if (selectedIndex == SelectList.getSlotCount(listKey)) {
                            inputMode = 1;
                            InputState.clear();
                        } else if (selectedIndex >= 10000) {
                            selectedIndex -= 10000;
                            if (!selectedSender.equals("")) {
                                ClanMenu.sendRoleInfoRequest(0L, selectedSender);
                                TipPanel.showNotice("获取玩家信息...");
                                TipPanel.setPending(false);
                                ClanMenu.resetDialogState(0);
                                showMenu(23);
                                InputState.clear();
                            }
                        } else if (selectedIndex <= -100) {
                            selectedIndex = -selectedIndex - 100;
                        }
                    }
                } else {
                    // With the bar focused the list still reads input (code 2). A decoded -(index
                    // + 100) result returns focus to the list; key 1 does the same and also
                    // selects the newest entry. Key 65536 opens the text editor.
                    selectedIndex = SelectList.handleInput(listKey, 2);
                    if (selectedIndex >= 10000) {
                        selectedIndex -= 10000;
                    } else if (selectedIndex <= -100) {
                        selectedIndex = -selectedIndex - 100;
                        inputMode = 0;
                    }
                    if (InputState.isPressed(1)) {
                        inputMode = 0;
                        selectedIndex = SelectList.getSlotCount(listKey) - 1;
                        InputState.clear();
                    } else if (InputState.isPressed(65536)) {
                        InputState.openTextInput(inputKey, "聊天", inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                        InputState.clear();
                    }
                }
                return 1;
            }
            return 0;
        } else {
            if (mode != 1) {
                return 0;
            }
            if (menuKind < 20) {
                String selected = UiLayout.pollCommand(menuKey, 3);
                menuSelected = UiLayout.getSelectedIndex(menuKey);
                // A pollCommand result ending in "2" is a confirmed row. The second-to-last row
                // returns to mode 0 and keeps the chat screen open; the last row closes the chat
                // altogether. In the channel menu these are the back and exit rows.
                if (selected.endsWith("2")) {
                    if (menuSelected == menuItems.length - 2) {
                        mode = 0;
                        UiLayout.reset(menuKey, true);
                    } else if (menuSelected == menuItems.length - 1) {
                        closeMenu();
                    } else {
                        InputState.clear();
                        // Channel-menu rows map to channel indices: world 1, country 2, legion 3,
                        // mentor 6, sworn 7. Rows 3 and 4 open the private-name dialog and the
                        // city list instead, and those pick the channel when confirmed. Rows 0, 1,
                        // 5 and 6 also drop the private target.
                        if (menuKind == 0) {
                            if (menuSelected == 0) {
                                channelType = 1;
                            } else if (menuSelected == 1) {
                                channelType = 2;
                            } else if (menuSelected == 2) {
                                channelType = 3;
                            } else if (menuSelected == 3) {
                                showMenu(21);
                                return 1;
                            } else if (menuSelected == 4) {
                                showMenu(22);
                                return 1;
                            } else if (menuSelected == 5) {
                                channelType = 6;
                            } else if (menuSelected == 6) {
                                channelType = 7;
                            }
                            if (menuSelected != 2) {
                                privateTarget = "";
                            }
                        } else if (menuKind == 1) {
                            if (menuSelected == 0) {
                                ClanMenu.sendRoleInfoRequest(0L, selectedSender);
                                TipPanel.showNotice("获取玩家信息");
                                TipPanel.setPending(false);
                                ClanMenu.resetDialogState(0);
                                showMenu(23);
                                return 1;
                            } else if (menuSelected == 1) {
                                privateNames[0] = selectedSender;
                                InputState.clearText(privateChatKey + "" + 0);
                                showMenu(21);
                                // Must come after showMenu(21), which rebuilds the dialog's list;
                                // index 1 is the confirm button, so a single press sends the name
                                // on.
                                UiLayout.setSelectedIndex(privateListKey, 1);
                                return 1;
                            } else if (menuSelected == 3) {
                                TipPanel.showNotice("好友请求中...");
                                ClanMenu.sendRelationRequest(0L, selectedSender, 0, 1);
                                showMenu(24);
                                return 1;
                            }
                        }
                        mode = 0;
                    }
                }
            } else if (menuKind == 21) {
                handlePrivateInput();
            } else if (menuKind == 22) {
                // The editor text for the city input key is read and thrown away each frame, and
                // the picker reacts only while TipPanel's active state is 0. Focus moves between
                // the rows (cityListMode 0) and the back button (1). A row pick, reported as index
                // + 10000, or a confirmed button sets last to 2.
                InputState.getText(cityInputKey);
                int last;
                if ((last = TipPanel.getActiveState()) == 0) {
                    String selected;
                    if ((selected = UiLayout.pollCommand(cityCmdListKey, 2)).endsWith("1")) {
                        cityListMode = 1;
                    } else if (selected.endsWith("0")) {
                        int idx;
                        if ((idx = SelectList.handleInput(cityListKey, 2)) <= -100) {
                            cityListMode = 0;
                        }
                        if (idx >= 0 && idx < 100) {
                            if (cityListMode == 0) {
                                int picked;
                                if ((picked = SelectList.handleInput(cityListKey, 1)) >= 10000) {
                                    last = 2;
                                }
                                if (picked == cityIds.length) {
                                    cityListMode = 1;
                                    InputState.clear();
                                }
                            } else if (UiLayout.getSelectedIndex(cityCmdListKey) == 0 && InputState.isPressed(1)) {
                                cityListMode = 0;
                                InputState.clear();
                            } else if ((selected = UiLayout.pollCommand(cityCmdListKey, 1)).endsWith("1")) {
                                cityListMode = 1;
                            } else if (selected.endsWith("2")) {
                                last = 2;
                            }
                        }
                    }
                }
                // A pick made on the rows makes that city the target and the city channel (index
                // 5) the send channel. On the button row, index 0 is the back button, the only one
                // layoutCityList adds, and it just leaves the picker.
                if (last == 2) {
                    InputState.clear();
                    if (cityListMode == 0) {
                        privateTarget = "";
                        // The list index maps straight into cityIds because layoutCityList added
                        // one slot per city, in the same order.
                        targetId = cityIds[SelectList.getIndex(cityListKey)];
                        channelType = 5;
                        mode = 0;
                    } else {
                        int cmd = UiLayout.getSelectedIndex(cityCmdListKey);
                        if (cmd == 0) {
                            mode = 0;
                        }
                    }
                }
            } else if (menuKind == 23) {
                // ClanMenu runs the player-info dialog; a result of 0 ends it.
                if (ClanMenu.processDialogState() == 0) {
                    mode = 0;
                }
            } else if (menuKind == 24) {
                // Waits until the notice has closed; after that, only a timeout result of 1
                // returns to mode 0.
                if (!TipPanel.isActive()) {
                    int result = TipPanel.checkTimeout();
                    if (result != 0 && result == 1) {
                        mode = 0;
                    }
                }
            } else if (menuKind == 25) {
                // Buy prompt: result 0 opens BuildMenu's item list with argument 9 and sets its
                // sub-state to 1, and result 1 returns to mode 0.
                int result = TipPanel.checkTimeout();
                if (result == 0) {
                    BuildMenu.openPropList(9);
                    BuildMenu.setSubState(1);
                } else if (result == 1) {
                    mode = 0;
                }
            } else if (menuKind == 26) {
                int battleResult = BuildMenu.stepShopState();
                if (battleResult == 0 || battleResult == 1) {
                    mode = 0;
                }
            }
        }
        return 1;
    }

    /**
     * In mode 0 only the strip or chat screen is drawn. In mode 1 the chat is drawn first and the
     * pop-up goes on top. An active TipPanel is drawn last, so it covers both.
     */
    public static void render() {
        if (mode == 0) {
            drawPanel();
        } else if (mode == 1) {
            drawPanel();
            if (menuKind < 20) {
                int unused = 0;
                short[] menuRect = UiLayout.getBounds(menuKey);
                if (menuTitle != null) {
                    int titleH = TipPanel.getFrameWidth(9);
                    TipPanel.drawFrameWithText(menuRect[0], menuRect[1] - titleH, 9, menuRect[2], null, false);
                    Background.drawImage(2850, menuRect[0] + (menuRect[2] - Canvas2.stringWidth(menuTitle)) / 2, menuRect[1] - titleH + (titleH - fontHeight) / 2, 0);
                }
                TipPanel.drawFrameGrid(4, menuRect[0], menuRect[1], menuRect[2], menuRect[3]);
                String label = null;
                int rowY = menuRect[1] + 4;
                int rowH = TipPanel.getFrameWidth(5);
                // Each row is one TipPanel style-5 frame tall. Labels longer than four characters
                // are cut to three plus "...", so "邀请入国 " (five characters with its trailing
                // space) shows as "邀请入...". The selected row gets a highlight frame slightly
                // larger than the row.
                for (int i = 0; i < menuItems.length; i++) {
                    label = menuItems[i];
                    if (label.length() > 4) {
                        label = label.substring(0, 3) + "...";
                    }
                    int labelW = Canvas2.stringWidth(label);
                    TipPanel.drawFrameGrid(5, menuRect[0] + 3, rowY, menuRect[2] - 6, rowH);
                    TipPanel.drawOutlinedText(label, menuRect[0] + (menuRect[2] - labelW) / 2, rowY + (rowH - fontHeight) / 2, 15785089, 3348224, 0);
                    if (menuSelected == i) {
                        TipPanel.drawFrameGrid(3, menuRect[0] - 1, rowY - 3, menuRect[2] + 2, rowH + 6);
                    }
                    rowY += rowH;
                }
            } else if (menuKind == 21) {
                drawNameDialog();
            } else if (menuKind == 22) {
                drawCityList();
            } else if (menuKind == 23) {
                if (!TipPanel.isActive()) {
                    ClanMenu.drawScreen();
                }
            } else if (menuKind == 24) {
                if (!TipPanel.isActive()) {
                    TipPanel.draw();
                }
            } else if (menuKind == 25) {
                TipPanel.draw();
            } else if (menuKind == 26) {
                BuildMenu.drawShop();
            }
        }
        if (TipPanel.isActive()) {
            TipPanel.draw();
        }
    }

    /**
     * Frees the store. Until storeMessages allocates it again on the next packet, drawPanel draws
     * nothing and resetScroll adds no slots. The pending count goes back to 0.
     */
    public static void release() {
        channelTypes = null;
        messageLines = null;
        messageIds = null;
        messageTimes = null;
        senders = null;
        messageFlags = null;
        panelY = -1;
        pendingCount = 0;
    }

    /**
     * True in mode 1, or in mode 0 while the full chat screen (view 1) is open.
     */
    public static boolean isChatActive() {
        if (mode != 1 && (mode != 0 || view != 1)) {
            return false;
        }
        return true;
    }

    /**
     * Returns to view 0 and sizes the strip. Layout 0 is the full-width banner used while new
     * messages scroll in: two text lines plus three gaps tall, 5 px above TipPanel's style-14
     * frame. Layout 1 is the size of image 1960, at x 2 and 8 px above that frame. On screens
     * under 320 px tall its top is placed frame height plus 15 above the bottom, e.g. a height of
     * 300 with a 30 px frame gives y 255.
     */
    private static void layoutPanel(int layout) {
        view = 0;
        int titleH = TipPanel.getFrameWidth(14);
        if (layout == 0) {
            panelWidth = screenWidth;
            panelHeight = (fontHeight << 1) + itemSpacing * 3;
            panelX = 0;
            panelY = screenHeight - titleH - 5 - panelHeight;
            return;
        }
        panelX = 2;
        panelWidth = Background.getImageWidth(1960, 0);
        panelHeight = Background.getImageHeight(1960, 0);
        panelY = screenHeight - (titleH + 8) - panelHeight;
        if (screenHeight < 320) {
            panelY = screenHeight - titleH - 15;
        }
    }

    /**
     * Switches to the full chat screen. The list runs from y 30 to 40 px above the bottom, and is
     * 30 px shorter on screens 240 px wide or less, so a 240x320 screen gives 250 and then 220.
     * The tab strip is removed and added again on each call, and its items are added only when
     * addTab reports a new strip. The list is rebuilt at the newest entry.
     */
    static void openChat(int channel) {
        view = 1;
        panelX = 0;
        panelY = 30;
        panelWidth = screenWidth;
        panelHeight = screenHeight - panelY - 40;
        if (screenWidth <= 240) {
            panelHeight -= 30;
        }
        // The image sizes are read once; a zero width marks them as not yet read.
        if (sendButtonWidth == 0) {
            sendButtonWidth = Background.getImageWidth(1936, 0);
            sendButtonHeight = Background.getImageHeight(1936, 0);
            iconWidth2 = Background.getImageWidth(1937, 0);
            iconHeight2 = Background.getImageHeight(1937, 0);
            Background.getImageWidth(1938, 0);
            Background.getImageHeight(1938, 0);
        }
        TabStrip.removeTab(labelId);
        boolean created = TabStrip.addTab(labelId, new short[]{(short) panelX, (short) (panelY - 25), (short) panelWidth, (short) (panelHeight + 60)});
        TabStrip.setTabWidth(labelId, screenWidth - sendButtonWidth - 10);
        if (created) {
            for (int tab = 0; tab < tabNames.length; tab++) {
                TabStrip.addTabItem(labelId, tabIconIds[tab], tabNames[tab]);
            }
            TabStrip.markSpecial(labelId, 19, 10);
        }
        resetScroll();
        SelectList.setIndex(listKey, SelectList.getSlotCount(listKey) - 1);
        // On screens up to 240 px wide the bar spans the full width just above the bottom buttons.
        // Wider screens put it on the bottom edge between the two buttons, starting at x layout[2]
        // and ending layout[2] before the right edge.
        if (inputBounds == null) {
            inputBounds = new short[4];
            int[] layout = CityMapScreen.layoutOf();
            inputBounds[3] = (short) TipPanel.getFrameWidth(23);
            if (screenWidth <= 240) {
                inputBounds[0] = 0;
                inputBounds[1] = (short) (layout[1] - inputBounds[3] - 2);
                inputBounds[2] = (short) screenWidth;
            } else {
                inputBounds[2] = (short) (screenWidth - 2 * layout[2]);
                inputBounds[1] = (short) (screenHeight - inputBounds[3] - 2);
                inputBounds[0] = (short) layout[2];
            }
        }
        TabStrip.setSelected(labelId, savedChannel);
    }

    /**
     * Leaves the chat altogether: mode 0, the menu reset, tab 0, the small icon layout and no
     * reveal in progress. InputState is cleared so the closing press does not reach the scene.
     */
    private static void closeMenu() {
        mode = 0;
        UiLayout.reset(menuKey, true);
        channelIndex = 0;
        layoutPanel(1);
        revealTick = -1;
        pendingCount = 0;
        TabStrip.setSelected(labelId, channelIndex);
        InputState.clear();
    }

    /**
     * Draws the strip, the icon or the full chat screen from the store; does nothing before the
     * first message packet.
     */
    private static void drawPanel() {
        if (messageLines == null) {
            return;
        }
        if (view == 0) {
            if (revealTick == 0) {
                layoutPanel(0);
            }
            if (revealTick >= 0) {
                // Reveal: revealTick rises by one every 50 ms (the first frame counts at once, as
                // lastTick starts at 0). After 10 steps the text moves up one pixel per step
                // through skip. The last pendingCount stored messages are drawn oldest first; e.g.
                // with newest slot 120 and 3 pending, slots 118, 119 and 120 are drawn. Once the
                // newest message's last line is more than a text height above the strip, the
                // reveal ends and the icon layout returns.
                int pad = 0;
                if (DeviceInfo.currentTime() - lastTick >= 50L) {
                    revealTick++;
                    lastTick = DeviceInfo.currentTime();
                }
                int skip = 0;
                if (revealTick >= 10) {
                    skip = revealTick - 10;
                }
                int[] saved = Canvas2.getClip();
                Canvas2.setClip(panelX, panelY, screenWidth, panelHeight);
                TipPanel.drawFrameWithText(panelX, panelY, 21, screenWidth, null, false);
                int row = 0;
                int lastIdx = 0;
                // Finds the newest stored slot by scanning down from 399; an empty store leaves
                // lastIdx at 0.
                for (int k = 399; k >= 0; k--) {
                    if (messageLines[k] != null) {
                        lastIdx = k;
                        break;
                    }
                }
                for (int pi = 0; pi < pendingCount; pi++) {
                    int msgIdx = lastIdx - (pendingCount - 1) + pi;
                    if (msgIdx >= 0 && msgIdx < messageLines.length) {
                        String[][] lines = messageLines[msgIdx];
                        if (lines != null) {
                            for (int li = 0; li < lines.length; li++) {
                                int lineY = panelY + 2 - skip + (itemHeight + itemSpacing) * row;
                                // Only lines at least partly inside the strip are drawn, but row
                                // still counts every line, so later messages stay 20 px per line
                                // further down.
                                if (lineY + fontHeight >= panelY && lineY < panelY + panelHeight) {
                                    int textX = panelX + 13;
                                    if (li == 0) {
                                        Canvas2.setColor(49407);
                                        Canvas2.drawString(channelTags[channelTypes[msgIdx]], textX, lineY, 0);
                                        textX += Canvas2.stringWidth(channelTags[1]);
                                    }
                                    Canvas2.setColor(channelColors[channelTypes[msgIdx]]);
                                    drawLinks(lines[li], textX, lineY);
                                }
                                row++;
                                if (pi == pendingCount - 1 && li == lines.length - 1 && lineY < panelY - fontHeight) {
                                    revealTick = -1;
                                    layoutPanel(1);
                                }
                            }
                        }
                    }
                }
                Canvas2.setClip(saved[0], saved[1], saved[2], saved[3]);
                return;
            }
            // With no reveal running, only the icon image is drawn, with a TipPanel digit 4 px
            // above its top.
            Background.drawImage(1960, panelX, panelY, 0);
            TipPanel.drawDigit(10, 9, panelX, panelY - 4);
            return;
        }
        if (view == 1) {
            // Cleared here and set again below from the highlighted entry, so update always reads
            // the sender of what was drawn last.
            selectedSender = "";
            TabStrip.paint(labelId);
            short[] listBox = SelectList.getEntry(listKey);
            int[] saved = Canvas2.getClip();
            Canvas2.setClip(panelX + 5, panelY, panelWidth - 20, panelHeight + 10);
            int visibleIdx = 0;
            if (channelIndex == 0) {
                channelIndex = savedChannel;
            }
            // A channelIndex of 9 or more means focus is on the close button; the filter then uses
            // the last tab.
            int selIdx = channelIndex;
            if (channelIndex >= channelFlags.length) {
                selIdx = channelFlags.length - 1;
            }
            // Walks every slot in order with the filter resetScroll uses, so visibleIdx counts the
            // list's slots. Each line sits at its slot offset plus 20 px per line, minus
            // listBox[4]. It is drawn only while it overlaps the list height listBox[3], then
            // shifted down by the list top listBox[1].
            for (int msgIdx = 0; msgIdx < 400; msgIdx++) {
                String[][] entryLines = messageLines[msgIdx];
                if (entryLines != null && (channelFlags[selIdx] == 1 || selIdx == channelTypes[msgIdx])) {
                    int entryY = SelectList.getSlotOffset(listKey, visibleIdx);
                    for (int li = 0; li < entryLines.length; li++) {
                        int lineY = entryY + (itemHeight + itemSpacing) * li - (int) listBox[4];
                        if (lineY <= (int) listBox[3] && lineY + itemHeight >= 0) {
                            int drawY = lineY + listBox[1];
                            if (li == 0) {
                                Canvas2.setColor(49407);
                                Canvas2.drawString(channelTags[channelTypes[msgIdx]], panelX + 2 + 5, drawY, 0);
                            }
                            Canvas2.setColor(channelColors[channelTypes[msgIdx]]);
                            drawLinks(entryLines[li], panelX + 2 + 5 + (li == 0 ? Canvas2.stringWidth(channelTags[1]) : 0), drawY);
                        }
                    }
                    // The highlight is drawn only while the list, not the input bar, has focus,
                    // and under a wider clip so that its frame can pass the list edges.
                    if (visibleIdx == selectedIndex && inputMode == 0) {
                        selectedSender = senders[msgIdx];
                        Canvas2.setClip(panelX, panelY - 5, panelWidth, panelHeight + 10);
                        TipPanel.drawFrameGrid(3, panelX, entryY + listBox[1] - (int) listBox[4] - 5, panelWidth - 7, (itemHeight + itemSpacing) * entryLines.length + 10);
                    }
                    visibleIdx++;
                }
            }
            Canvas2.setClip(saved[0], saved[1], saved[2], saved[3]);
            SelectList.drawList(listKey, panelX + panelWidth - 8, panelY, panelHeight);
            int btnX = screenWidth - sendButtonWidth - 3;
            int btnY = panelY - sendButtonHeight - 4;
            Background.drawImage(1936, btnX, btnY, 0);
            Background.drawImage(1937, btnX + (sendButtonWidth - iconWidth2) / 2, btnY + (sendButtonHeight - iconHeight2) / 2, 0);
            // With focus past the last tab, the close button is framed; over is 0 when
            // channelIndex is 9, which puts the frame on the button itself.
            if (channelIndex >= channelFlags.length) {
                int over = channelIndex - channelFlags.length;
                TipPanel.drawFrameGrid(3, btnX + sendButtonWidth * over - 5, btnY - 5, sendButtonWidth + 10, sendButtonHeight + 10);
            }
            int[] layout = CityMapScreen.layoutOf();
            TipPanel.drawFrameWithIcon(layout[0], layout[1], 14, layout[2], 1935, false);
            TipPanel.drawFrameWithIcon(layout[4], layout[1], 14, layout[2], 1939, false);
            int labelX = inputBounds[0] + 1;
            int labelY = inputBounds[1] + (inputBounds[3] - sendButtonHeight) / 2;
            Background.drawImage(1936, labelX, labelY, 0);
            String labelText = tabNames[channelType];
            TipPanel.drawOutlinedText(labelText, labelX + (sendButtonWidth - Canvas2.stringWidth(labelText)) / 2, labelY + (sendButtonHeight - fontHeight) / 2, 16776960, 0, 0);
            int textX = labelX + (sendButtonWidth + 1);
            TipPanel.drawFrameWithText(textX, inputBounds[1], 23, inputBounds[2] - sendButtonWidth - 2, null, false);
            Canvas2.setColor(16777215);
            // The cursor shows for 20 of every 40 frames. cursorTick is reset after 500 only
            // during the shown half, which keeps the counter small.
            int cursorOn = 0;
            cursorTick++;
            if (cursorTick % 40 < 20) {
                if (cursorTick > 500) {
                    cursorTick = 0;
                }
                cursorOn = 1;
            }
            String shownText = null;
            // The bar shows a hint when there is no draft and no target. With a target set and the
            // city channel selected, it prefixes the city name. With a private recipient it shows
            // "对name说：" before the draft. Otherwise it shows the bare draft.
            if (inputText.equals("") && targetId == -1L && privateTarget.equals("")) {
                shownText = "点击(或‘#’键)输入发言内容";
            } else if (targetId != -1L && channelFlags[channelType] == 4) {
                shownText = CityData.getCityName(targetId) + "：" + inputText;
            } else if (!privateTarget.equals("")) {
                shownText = "对" + privateTarget + "说：" + inputText;
            } else {
                shownText = inputText;
            }
            textX += 5;
            Canvas2.setClip(textX, labelY, inputBounds[0] + inputBounds[2] - textX - 5, inputBounds[3]);
            Canvas2.drawString(shownText + (cursorOn != 0 ? "|" : ""), textX, inputBounds[1] + (inputBounds[3] - fontHeight) / 2, 0);
            Canvas2.setClip(saved[0], saved[1], saved[2], saved[3]);
            // A frame marks the input bar while it has focus.
            if (inputMode == 1) {
                TipPanel.drawFrameGrid(3, textX - 7, inputBounds[1] - 5, inputBounds[2] - sendButtonWidth - 2 + 6, 29);
            }
        }
    }

    /**
     * Rebuilds the message list over the current panel bounds, with one slot for each stored
     * message the current tab lets through. Each slot is 20 px per wrapped line, so a three-line
     * message takes 60 px. While focus is on the close button, TabStrip's selected tab is the
     * filter. The caller sets the selection afterwards.
     */
    private static void resetScroll() {
        SelectList.removeList(listKey);
        SelectList.addList(listKey, new short[]{(short) panelX, (short) panelY, (short) panelWidth, (short) panelHeight});
        if (channelIndex == 0) {
            channelIndex = savedChannel;
        }
        int idx = channelIndex;
        if (channelIndex >= channelFlags.length) {
            idx = TabStrip.getSelected(labelId);
        }
        if (messageLines != null) {
            for (int k = 0; k < 400; k++) {
                String[][] lines = messageLines[k];
                if (lines != null && lines != null && (channelFlags[idx] == 1 || idx == channelTypes[k])) {
                    SelectList.appendSlot(listKey, (itemHeight + itemSpacing) * lines.length);
                }
            }
        }
    }

    /**
     * Runs the private-name dialog. Its rows are the name box (0), the confirm button (1) and the
     * back button (2), in the order showNameDialog adds them. Confirm makes the typed name the
     * private recipient and the send channel private (index 4); back and confirm both return to
     * mode 0. Returns 0 only when back is chosen.
     */
    private static int handlePrivateInput() {
        // Non-empty editor text for a box replaces the stored name; empty text leaves it.
        for (int k = 0; k < 2; k++) {
            String input;
            if (!(input = InputState.getText(privateChatKey + "" + k)).equals("")) {
                privateNames[k] = input;
            }
        }
        String selected = UiLayout.pollCommand(privateListKey, 3);
        privateSelected = UiLayout.getSelectedIndex(privateListKey);
        if (selected.endsWith("2")) {
            if (privateSelected == 0) {
                // Opens the text editor prefilled with the current name.
                InputState.openTextInput(privateChatKey + "" + privateSelected, privateSelected == 0 ? "名字" : "内容", privateNames[privateSelected], 0, 1, 50, 0, false);
            } else if (privateSelected == 1) {
                privateTarget = privateNames[0];
                channelType = 4;
                InputState.clearText(inputKey);
                mode = 0;
            } else if (privateSelected == 2) {
                mode = 0;
                return 0;
            }
            InputState.clear();
        }
        return 1;
    }

    /**
     * Draws the dialog showNameDialog laid out: a title frame with image 2842 centred above the
     * box, the box and its inner frame, and then the name row. The row has the label to the left
     * of the input box and the name clipped inside it, plus a highlight while the box has focus.
     * The row id must match the one showNameDialog created, k + privateCmdKey. UiLayout then
     * paints the list's items.
     */
    private static void drawNameDialog() {
        int x0 = dialogBounds[0];
        int y0 = dialogBounds[1];
        int x1 = dialogBounds[0];
        int y1 = dialogBounds[1];
        int w0 = dialogBounds[2];
        int titleY  = y1;
        int titleX  = x1;
        int titleId = 2842;
        int titleW = Background.getImageWidth(2842, 0);
        int titleH = Background.getImageHeight(2842, 0);
        int frameH = TipPanel.getFrameWidth(9);
        TipPanel.drawFrameWithText(titleX, titleY - frameH, 9, w0, null, false);
        Background.drawImage(2842, titleX + (w0 - titleW) / 2, titleY - frameH + (frameH - titleH) / 2, 0);
        TipPanel.drawFrameGrid(4, x0, y0, dialogBounds[2], dialogBounds[3]);
        TipPanel.drawFrameGrid(5, x0 + 5, y0 + 5, dialogBounds[2] - 10, dialogListHeight);
        String label = "名字：";
        int nameW = Canvas2.stringWidth(label);
        Canvas2.setColor(-2139062144);
        int[] clip = Canvas2.getClip();
        for (int k = 0; k < 1; k++) {
            String entryId = k + privateCmdKey;
            int entryX = UiLayout.getItemX(privateListKey, entryId);
            int entryY = UiLayout.getItemY(privateListKey, entryId);
            int entryW = UiLayout.getWidth(entryId);
            int entryH = UiLayout.getHeight(entryId);
            Canvas2.setColor(-2139062144);
            TipPanel.drawOutlinedText(label, entryX - nameW, entryY + (entryH - fontHeight) / 2, 8558230, 0, 0);
            TipPanel.drawFrameWithText(entryX, entryY, 11, entryW, null, false);
            Canvas2.setClip(entryX, entryY, entryW - 2, entryH);
            Canvas2.setColor(0);
            Canvas2.drawString(privateNames[0], entryX + 4, entryY + (entryH - fontHeight) / 2, 0);
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
            if (privateSelected == 0) {
                TipPanel.drawFrameGrid(3, entryX - 4, entryY - 4, entryW - 2 + 8, entryH + 8);
            }
        }
        UiLayout.paintList(privateListKey, true);
    }

    /**
     * Builds the city picker. Its width grows with the screen, 200 + 40 × screenWidth / 240, so
     * 240 px gives 240 and 480 gives 280; it is 250 tall and centred. The row list leaves 110 px
     * at the bottom for the back button and gets one 28 px slot per own city in cityIds order.
     * Focus starts on the rows.
     */
    private static void layoutCityList() {
        cityWidth = 200 + 40 * screenWidth / 240;
        cityHeight = 250;
        cityX = (screenWidth - cityWidth) / 2;
        cityY = (screenHeight - cityHeight) / 2;
        cityListMode = 0;
        SelectList.removeList(cityListKey);
        SelectList.addList(cityListKey, new short[]{(short) (cityX + 6), (short) (cityY + 6), (short) (cityWidth - 18), (short) (cityHeight - 110)});
        cityIds = CityData.getOwnCityIds();
        for (int k = 0; k < cityIds.length; k++) {
            SelectList.appendSlot(cityListKey, cityRowHeight);
        }
        UiLayout.reset(cityCmdListKey, true);
        UiLayout.init(cityCmdListKey);
        int btnH = TipPanel.getFrameWidth(8);
        String backLabel = "返回";
        int btnW = Canvas2.stringWidth(backLabel) + 40;
        int btnX = cityX + (cityWidth - btnW) / 2;
        int btnY = cityY + cityHeight - btnH - 6;
        String btnId = 3 + cityCmdKey;
        UiLayout.createButton(btnId, 8, 2547, 2547, backLabel, btnW);
        UiLayout.addItemAt(cityCmdListKey, btnId, btnX, btnY);
    }

    /**
     * Draws the picker: the title frame, the outer frame, the visible rows and the list bar beside
     * them, then the button row, marked while it has focus. Each row reads "name  (x,y)"; the
     * selected row is drawn in another colour and framed only while the rows have focus.
     */
    private static void drawCityList() {
        int[] saved = Canvas2.getClip();
        int cx = cityX;
        int cy = cityY - 5;
        int cw = cityWidth;
        int titleY  = cy;
        int titleX  = cx;
        String title = "选择城池";
        int titleH = TipPanel.getFrameWidth(9);
        TipPanel.drawFrameWithText(titleX, titleY - titleH, 9, cw, null, false);
        TipPanel.drawOutlinedText(title, titleX + (cw - Canvas2.stringWidth(title)) / 2, titleY - titleH + (titleH - fontHeight) / 2, 16637098, 3348224, 0);
        TipPanel.drawFrameGrid(4, cityX - 1, cityY - 5, cityWidth + 2, cityHeight + 7);
        short[] box;
        Canvas2.setClip((box = SelectList.getEntry(cityListKey))[0], (int) box[1], (int) box[2] + 20, (int) box[3]);
        int count = SelectList.getSlotCount(cityListKey);
        int selected = SelectList.getIndex(cityListKey);
        for (int k = 0; k < count; k++) {
            int rowY = (int) box[1] + SelectList.getSlotOffset(cityListKey, k) - (int) box[4];
            // A row is drawn only when it overlaps the list box; its y is the slot offset minus
            // box[4], added to the box top.
            if (rowY < (int) box[1] + (int) box[3] && rowY + cityRowHeight > (int) box[1]) {
                TipPanel.drawFrameGrid(5, (int) box[0], rowY, (int) box[2], cityRowHeight);
                Canvas2.setColor(selected == k ? 7265480 : -2139062144);
                Canvas2.drawString(CityData.getCityName(cityIds[k]) + "  (" + CityData.getCityX(cityIds[k]) + "," + CityData.getCityY(cityIds[k]) + ")", (int) box[0] + 6, rowY + (cityRowHeight - fontHeight) / 2, 0);
                if (cityListMode == 0 && SelectList.getIndex(cityListKey) == k) {
                    TipPanel.drawFrameGrid(3, (int) box[0] - 3, rowY - 3, (int) box[2] + 6, cityRowHeight + 6);
                }
            }
        }
        SelectList.drawList(cityListKey, (int) box[0] + (int) box[2] + 3, (int) box[1], (int) box[3]);
        Canvas2.setClip(saved[0], saved[1], saved[2], saved[3]);
        UiLayout.paintButtons(cityCmdListKey, cityListMode == 1, cityListMode == 1);
    }

    /**
     * Checks and sends one message on channel index kind. Empty text fails first, and sends must
     * be at least 5000 ms apart, e.g. an attempt at 13000 after a send at 10000 is refused. World
     * needs a positive count under ItemTable2 key 9, otherwise the buy prompt (pop-up 25) opens
     * without an error. Country, legion, mentor and sworn need the matching membership; other
     * channels are not checked. Returns true only when a packet went out, and shows any error in a
     * TipPanel confirm box.
     */
    static boolean sendMessage(int kind, long target, String text, String name) {
        boolean sent = false;
        long now = DeviceInfo.currentTime();
        String error = null;
        if (text.equals("")) {
            error = "发送的内容不能为空！";
        } else if (now - lastSendTime >= 5000L) {
            int fmt = channelFlags[kind];
            if (channelFlags[kind] == 2) {
                if (ItemTable2.sumValuesForKey(9L) <= 0) {
                    showMenu(25);
                    return false;
                }
            } else if (fmt == 16) {
                if (SaveRecord.getSessionId() < 0L) {
                    error = "您已不是国家成员，请先选择加入国家！";
                } else if (!SaveRecord.isFlagSet(9)) {
                    error = "游民不能在国家频道发言！";
                }
            } else if (fmt == 256) {
                if (SaveRecord.getTaskId() == -1L) {
                    error = "您没有加入军团！";
                }
            } else if (fmt == 32) {
                if (!SaveRecord.hasMentorship()) {
                    error = "您没有拜师或者收徒！";
                }
            } else if (fmt == 64 && !SaveRecord.hasSwornBrothers()) {
                error = "您没有结拜关系！";
            }
            if (error == null) {
                // The clock is taken only for a send that passed every check, so a refused attempt
                // does not restart the 5-second wait.
                lastSendTime = now;
                String body = text;
                String recipient = name;
                long targetCopy = target;
                int kindCopy = fmt;
                String dataKey = "getSendMSGData";
                // Packet 4370 holds the channel code as a short, then either 1 and the recipient's
                // name or 0 and the target id, then the text.
                DataReader.begin("getSendMSGData");
                DataReader.writeShort(dataKey, (short) kindCopy);
                if (recipient != null && !recipient.equals("")) {
                    DataReader.writeByte(dataKey, (byte) 1);
                    DataReader.writeString(dataKey, recipient);
                } else {
                    DataReader.writeByte(dataKey, (byte) 0);
                    DataReader.writeLong(dataKey, targetCopy);
                }
                DataReader.writeString(dataKey, body);
                byte[] data = DataReader.toBytes(dataKey);
                DataReader.release(dataKey);
                NetSender.send((short) 4370, data);
                // The text also goes into the store at once with flag 0, which insertMessages
                // formats as the player's own message; it works on the store storeMessages
                // allocates.
                insertMessages(new byte[]{(byte) kind}, new String[]{text}, new byte[]{0}, new long[]{target}, new String[]{name}, new long[]{target});
                sent = true;
            }
        } else {
            error = "发言过于频繁，请稍候再发言！";
        }
        if (error != null) {
            TipPanel.showConfirm(error);
            TipPanel.setPending(false);
        }
        if (sent == true) {
            return true;
        }
        return false;
    }

    /**
     * Handles a chat packet: resets the ping timer, reads a type byte and skips one field. Type 0
     * carries a batch for storeMessages, followed by a boolean; when it is true, data for
     * ItemTable2.load follows. Other types are read no further.
     */
    public static void onPacket(String key) {
        GameState.resetPingTimer();
        byte type = DataReader.readByte(key);
        DataReader.skip(key);
        if (type == 0) {
            storeMessages(key);
            boolean stored;
            if (stored = DataReader.readBoolean(key)) {
                ItemTable2.load(key);
            }
        }
    }

    /**
     * Acts only once the game state is past 4, and sends a request only when the style differs
     * from the one last recorded.
     */
    public static void setReceiveStyle(int style) {
        if (GameState.getState() > 4) {
            if (style != lastReceiveStyle) {
                sendReceiveStyle(style);
            }
            lastReceiveStyle = style;
        }
    }

    /**
     * Sends packet 4371 with the style as one byte.
     */
    public static void sendReceiveStyle(int style) {
        String key = "reqSetMsgRecieveStyle";
        DataReader.begin("reqSetMsgRecieveStyle");
        DataReader.writeByte(key, (byte) style);
        byte[] data = DataReader.toBytes(key);
        DataReader.release(key);
        NetSender.send((short) 4371, data);
    }

    /**
     * Allocates the store on first use, then reads a count byte and, for each message, its channel
     * code mapped to an index, text, flag, a long and the sender. City messages (index 5) carry
     * one more long, the city id that insertMessages turns into their 【name】 prefix.
     */
    public static void storeMessages(String key) {
        if (channelTypes == null) {
            channelTypes = new byte[400];
            messageLines = new String[400][][];
            messageIds = new long[400];
            messageTimes = new long[400];
            senders = new String[400];
            messageFlags = new byte[400];
        }
        byte count;
        byte[] kinds = new byte[count = DataReader.readByte(key)];
        String[] texts = new String[count];
        byte[] flags = new byte[count];
        long[] times = new long[count];
        long[] labelIds = new long[count];
        String[] names = new String[count];
        for (int idx = 0; idx < count; idx++) {
            kinds[idx] = (byte) indexOfChannel(DataReader.readShort(key));
            texts[idx] = DataReader.readString(key);
            flags[idx] = DataReader.readByte(key);
            times[idx] = DataReader.readLong(key);
            names[idx] = DataReader.readString(key);
            // System channel texts (tag index 8) also run along the notice bar over every screen.
            if (kinds[idx] == 8) {
                CityMapScreen.addNotice(texts[idx]);
            }
            if (kinds[idx] == 5) {
                labelIds[idx] = DataReader.readLong(key);
            }
        }
        // New messages join the strip reveal: a fresh reveal starts at step 0 with this batch,
        // while a running one adds to its count. A count over 400 is cut to 399.
        if (count > 0) {
            insertMessages(kinds, texts, flags, times, names, labelIds);
            if (revealTick < 0) {
                revealTick = 0;
                pendingCount = count;
            } else {
                pendingCount += count;
            }
            if (pendingCount > messageLines.length) {
                pendingCount = messageLines.length - 1;
            }
        }
        // The reveal runs only while the small strip is up in game states 6 and 13; otherwise it
        // is cancelled, and the messages stay stored.
        if (view != 0 || GameState.getState() != 6 && GameState.getState() != 13) {
            pendingCount = 0;
            revealTick = -1;
        }
    }

    /**
     * Adds a batch while keeping at most 50 old plus new messages of each channel index. It drops
     * the oldest extras, packs the survivors to the front, writes the batch after them and
     * rebuilds the list without moving the view. Returns the slot of the last entry written.
     */
    private static int insertMessages(byte[] kinds, String[] texts, byte[] flags, long[] times, String[] names, long[] labelIds) {
        int count = kinds.length;
        int[] newCounts = new int[channelFlags.length];
        for (int idx = 0; idx < kinds.length; idx++) {
            byte kind;
            if ((kind = kinds[idx]) < newCounts.length) {
                newCounts[kind]++;
            }
        }
        int[] keptCounts = new int[channelFlags.length];
        byte[] oldTypes  = channelTypes;
        String[][][] oldLines = messageLines;
        long[] oldIds = messageIds;
        long[] oldTimes  = messageTimes;
        String[] oldSenders = senders;
        byte[] oldFlags = messageFlags;
        int dropped = 0;
        // Old entries are walked newest first, so the oldest of a channel are the ones dropped.
        // E.g. with 48 stored world messages and 3 new ones, 47 are kept and the oldest is
        // dropped, leaving 50. Index 0 counts as empty and is never kept. dropped counts removals
        // before the selected entry, or every removal while a single-channel tab is shown.
        for (int idx = 399; idx >= 0; idx--) {
            byte kind;
            if ((kind = channelTypes[idx]) > 0) {
                if (newCounts[kind] + keptCounts[kind] < 50) {
                    keptCounts[kind]++;
                } else {
                    channelTypes[idx] = 0;
                    if (channelIndex > 0 || selectedIndex > idx) {
                        dropped++;
                    }
                }
            }
        }
        // Survivors are copied into fresh arrays in their old order, so live entries stay packed
        // from slot 0, oldest first.
        channelTypes  = new byte[400];
        messageLines  = new String[400][][];
        messageIds = new long[400];
        messageTimes  = new long[400];
        senders = new String[400];
        messageFlags = new byte[400];
        int kept = 0;
        for (int o = 0; o < oldTypes.length; o++) {
            if (oldTypes[o] > 0) {
                channelTypes[kept] = oldTypes[o];
                messageLines[kept] = oldLines[o];
                messageIds[kept] = oldIds[o];
                messageTimes[kept] = oldTimes[o];
                senders[kept] = oldSenders[o];
                messageFlags[kept] = oldFlags[o];
                kept++;
            }
        }
        // The batch is written from the first empty slot after the survivors.
        int insertAt = 399;
        for (int slot = 0; slot < channelTypes.length; slot++) {
            if (channelTypes[slot] == 0) {
                insertAt = slot;
                break;
            }
        }
        for (int slot = 0; slot < count; slot++) {
            channelTypes[slot + insertAt] = kinds[slot];
            String text = texts[slot];
            byte flag = flags[slot];
            messageFlags[slot + insertAt] = flag;
            messageIds[slot + insertAt] = times[slot];
            messageTimes[slot + insertAt] = labelIds[slot];
            String sender = names[slot];
            senders[slot + insertAt] = sender;
            String full = null;
            int flagValue;
            // Private messages (code 8) start with the sender's name, or "您对name说：" for the
            // player's own (flag 0). Other messages start with the city name in 【】 for city
            // messages, then the player's name for own messages or the sender's name when there is
            // one, and a full-width colon.
            if ((flagValue = channelFlags[channelTypes[slot + insertAt]]) == 8) {
                String prefix = sender + "：";
                if (flag == 0) {
                    prefix = "您对" + sender + "说：";
                }
                full = prefix + text;
            } else {
                String prefix = "";
                if (flagValue == 4) {
                    String channelName = CityData.getCityName(labelIds[slot]);
                    prefix = "【" + channelName + "】";
                }
                if (flag == 0 || !sender.equals("")) {
                    prefix = prefix + (flag == 0 ? SaveRecord.getPlayerName() : sender) + "：";
                }
                full = prefix + text;
            }
            // The first line is narrower by the tag width plus 8 px, since the tag is drawn before
            // it. The remaining text is wrapped again at the full width minus 8.
            int maxWidth = screenWidth - 10;
            String[] wrapped = TextUtils.wrapText(full, maxWidth - Canvas2.stringWidth(channelTags[1]) - 8, 0);
            String[] lines  = null;
            if (wrapped.length == 1) {
                lines = wrapped;
            } else {
                String[] restParts;
                String rest = full.substring(wrapped[0].length(), full.length());
                (lines = new String[(restParts = TextUtils.wrapText(rest, maxWidth - 8, 0)).length + 1])[0] = wrapped[0];
                for (int lineIdx = 1; lineIdx < lines.length; lineIdx++) {
                    lines[lineIdx] = restParts[lineIdx - 1];
                }
            }
            messageLines[slot + insertAt] = new String[lines.length][];
            // Each line is split into parts so that every "f//" token plus its next three
            // characters becomes a part of its own for drawLinks. A part array has 20 entries, and
            // scanning stops once two more parts would not fit.
            for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
                String lineText = lines[lineIdx];
                String[] parts  = new String[20];
                int partCount = 0;
                int searchFrom = 0;
                boolean done = false;
                while (!done) {
                    int markAt;
                    int markEnd;
                    if ((markAt = lineText.indexOf("f//", searchFrom)) < 0
                            || (markEnd = markAt + "f//".length() + 3) > lineText.length()
                            || partCount + 2 >= parts.length) {
                        done = true;
                        parts[partCount] = lineText;
                        continue;
                    }
                    if (markAt > 0) {
                        parts[partCount++] = lineText.substring(searchFrom, markAt);
                    }
                    String marker = lineText.substring(markAt, markEnd);
                    parts[partCount++] = marker;
                    if ((searchFrom = markEnd) >= lineText.length()) {
                        break;
                    }
                }
                messageLines[slot + insertAt][lineIdx] = new String[partCount + 1];
                for (int copy = 0; copy < partCount + 1; copy++) {
                    messageLines[slot + insertAt][lineIdx][copy] = parts[copy];
                }
            }
        }
        // If the list exists, the view is held steady. When the newest entry was selected, the
        // list moves to the new last slot only when the batch touches the shown tab. Otherwise the
        // selection moves back by the dropped count, and the scroll keeps the entry at the same
        // distance from the top. E.g. a slot at 200 with scroll 120 is 80 from the top; moved to
        // 160, it gets scroll 80.
        short[] box;
        if ((box = SelectList.getEntry(listKey)) != null) {
            int atLast = selectedIndex == SelectList.getSlotCount(listKey) - 1 ? 1 : 0;
            int oldOffset = SelectList.getSlotOffset(listKey, selectedIndex) - (int) box[4];
            resetScroll();
            if (atLast != 0) {
                for (int idx = 0; idx < kinds.length; idx++) {
                    if (kinds[idx] == channelIndex || channelFlags[channelIndex] == 1) {
                        SelectList.setIndex(listKey, SelectList.getSlotCount(listKey) - 1);
                        break;
                    }
                }
            } else {
                int newIdx;
                if ((newIdx = selectedIndex - dropped) < 0) {
                    newIdx = 0;
                }
                int newOffset;
                if ((newOffset = SelectList.getSlotOffset(listKey, newIdx) - oldOffset) < 0) {
                    newOffset = 0;
                }
                SelectList.setIndex(listKey, newIdx);
                SelectList.setOffset(listKey, newOffset);
            }
        } else {
            resetScroll();
            SelectList.setIndex(listKey, SelectList.getSlotCount(listKey) - 1);
        }
        return insertAt + count - 1;
    }

    /**
     * Maps a wire code to its channel index. An unknown code gives 0, the all tab, which
     * insertMessages treats as an empty slot.
     */
    static int indexOfChannel(int channel) {
        for (int idx = 0; idx < channelFlags.length; idx++) {
            if (channelFlags[idx] == channel) {
                return idx;
            }
        }
        return 0;
    }

    /**
     * Draws one line's parts left to right from x and returns the width used. Text parts are drawn
     * as strings. Marker parts draw an image centred in the width of a full six-character marker
     * and at text height. x moves on by each part's string width.
     */
    private static int drawLinks(String[] parts, int x, int y) {
        int prefixLen = "f//".length();
        int maxW = Canvas2.stringWidth("f//000");
        int startX = x;
        for (int idx = 0; idx < parts.length; idx++) {
            if (parts[idx].startsWith("f//")) {
                Background.drawImage(((short[]) null)[DeviceInfo.parseInt(parts[idx].substring(prefixLen, parts[idx].length()))], x + (maxW - iconWidth) / 2, y + (fontHeight - iconHeight) / 2, 0);
            } else {
                Canvas2.drawString(parts[idx], x, y, 0);
            }
            x += Canvas2.stringWidth(parts[idx]);
        }
        return x - startX;
    }

    /**
     * Enters mode 1 with pop-up kind. Kinds below 20 get a 100 px wide centred button menu, one
     * style-5 frame height per row plus 8 px; e.g. nine rows of 20 px make 188 px. Only the
     * channel menu gets a title. 21 and 22 build the private dialog and the city list, 25 shows
     * the buy prompt, and 23 and 24 need no setup here. Input is cleared so the opening press does
     * not also pick a row.
     */
    static void showMenu(int kind) {
        mode = 1;
        menuKind = kind;
        if (kind < 20) {
            menuTitle = null;
            if (menuKind == 0) {
                menuTitle = "选择频道";
                menuItems = new String[]{
                    "世界", "国家", "军团", "私聊", "城池", "师徒", "结拜", "返回", "退出"
                };
            } else if (menuKind == 1) {
                menuItems = new String[]{
                    "查看资料", "发起聊天", "发送消息", "加为好友", "邀请入国 ", "收徒", "拜师", "结拜"
                };
            }
            String prefix = "chatCmd";
            int rowH = TipPanel.getFrameWidth(5);
            int count = menuItems.length;
            int menuH = rowH * count + 8;
            UiLayout.reset(menuKey, true);
            UiLayout.setBounds(menuKey, (screenWidth - 100) / 2, (screenHeight - menuH) / 2, 100, menuH);
            for (int k = 0; k < count; k++) {
                UiLayout.createButton(prefix + k, 0, -1, -1, prefix, 100);
                UiLayout.addItem(menuKey, prefix + k);
            }
            menuSelected = 0;
        } else if (menuKind == 21) {
            showNameDialog();
        } else if (menuKind == 22) {
            layoutCityList();
        } else if (menuKind == 23) {
        } else if (menuKind == 24) {
        } else if (menuKind == 25) {
            TipPanel.showDialog("您的传音符数量不足，是否要购买？", 0);
            TipPanel.setActive(false);
        }
        InputState.clear();
    }

    /**
     * Lays out a 240 × 150 dialog centred on screen, e.g. at x 40 on a 320-wide screen. It holds a
     * name box to the right of the "名字：" label, a confirm button, and a back button below it at
     * the bottom. They are added in that order, which gives the indices 0, 1 and 2 that
     * handlePrivateInput tests.
     */
    private static void showNameDialog() {
        int btnH = TipPanel.getFrameWidth(11);
        int pad = TipPanel.getFrameWidth(8);
        (dialogBounds = new int[4])[2] = 240;
        dialogBounds[3] = 150;
        dialogBounds[0] = (screenWidth - dialogBounds[2]) / 2;
        dialogBounds[1] = (screenHeight - dialogBounds[3]) / 2;
        int labelW = Canvas2.stringWidth("名字：");
        UiLayout.reset(privateListKey, true);
        UiLayout.init(privateListKey);
        String entryId = null;
        dialogListHeight = dialogBounds[3] - ((pad << 1) + 20);
        int rowY = dialogBounds[1] + 5 + (dialogListHeight - (btnH << 1) - 4) / 2;
        int inputW = dialogBounds[2] - labelW - 20;
        for (int k = 0; k < 1; k++) {
            entryId = k + privateCmdKey;
            UiLayout.createInputBox(entryId, inputW, btnH);
            int inputX = dialogBounds[0] + 10 + labelW;
            String listName = privateListKey;
            UiLayout.addItemAt(listName, entryId, inputX, rowY + 0);
        }
        String okLabel = "返回";
        int btnW = Canvas2.stringWidth(okLabel) + 40;
        int btnX = dialogBounds[0] + (dialogBounds[2] - btnW) / 2;
        int btnY = dialogBounds[1] + dialogBounds[3] - pad - 6;
        String list = privateListKey;
        String cmdKey = privateCmdKey;
        String okText = "返回";
        int okW = Canvas2.stringWidth(okText) + 40;
        int pad2 = TipPanel.getFrameWidth(8);
        String okId = 2 + cmdKey;
        UiLayout.createButton(okId, 8, 2570, 2570, "确定", okW);
        UiLayout.addItemAt(list, okId, btnX, btnY - 2 - pad2);
        String cancelId = 3 + cmdKey;
        UiLayout.createButton(cancelId, 8, 2547, 2547, "返回", okW);
        UiLayout.addItemAt(list, cancelId, btnX, btnY);
    }

    /** True while the chat takes the screen (see isChatActive); the scene under it waits. */
    public static boolean isShowing() {
        return isChatActive();
    }

    /** The chat's mode: 0 only the strip over the scene, 1 the chat or one of its menus open. */
    public static int getState() {
        return mode;
    }

    /** New messages still being revealed on the strip (over the map and the fief scene), else 0. */
    public static int getPendingCount() {
        return revealTick >= 0 ? pendingCount : 0;
    }

    /** Draws the chat over a scene that runs it (the fief scene, the battle). */
    public static void draw() {
        render();
    }

    /**
     * Same as draw: both just run render.
     */
    public static void paint() {
        render();
    }
}
