/*
 * Static helpers for a login screen that set up, update and draw several dialog panels: an
 * activity list, a scrolling system detail view, a character chooser, the game options menu, a
 * resource update flow and a popup detail menu. Layout, focus and scroll values live in private
 * static fields that each panel's set-up method writes and its update and draw methods read. Lists
 * and button groups are registered under string keys with SelectList, CacheReset and ScrollBar,
 * and the draw code reads their geometry back from those entries, so a set-up call must come
 * before the matching update or draw. The resource flow is a step counter kept in friendCount,
 * advanced once per call and finished by startLogin.
 */
package unnamed;

public final class LoginScreen {

    /**
     * Numeric screen selector: showGameOptions sets it to 38, and the resource flow sets it to 28
     * when it finishes or is abandoned.
     */
    private static int screenState;

    private static final int buttonHeight = TipPanel.getFrameWidth(8);
    private static int channelId = Graphics2.getFontHeight();
    /**
     * Static fields initialise in textual order, so this must stay above buttonWidth; integer
     * division means a cellWidth of 240 gives 5 and buttonWidth 40 + 2 * 5 = 50.
     */
    private static int refreshRate = 5 * LoginScreen.cellWidth / 240;
    private static int buttonWidth = 40 + 2 * LoginScreen.refreshRate;
    /**
     * Used for the vertical placement of return buttons and for the space kept below the detail
     * and activity lists.
     */
    private static int buttonHeight2 = TipPanel.getFrameWidth(8);
    private static int selectedIndex;
    private static int textHeight = Graphics2.getFontHeight();
    private static int panelX;
    private static int panelY;
    private static int panelWidth2;
    private static int panelHeight;

    public static String statusText = "";

    private static String password = "";
    private static String errorText = "";

    private static boolean autoConnect = true;
    private static String currentMenu = "mainMenu";
    private static int loginMode;

    private static String[] buttonIds2 = {
            "i1", "i2", "b0", "b1", "b2",
            "b3", "b4", "b5", "b6", "b7",
            "b8", "b9"
    };

    private static short[][][] tileGrid;
    private static short detailWidth;

    private static String activityInfo;
    private static int activityIndex;
    private static short[] activityCodes;
    /**
     * activityCodes, activeTabBounds, activityStartTimes and activityEndTimes are read as x, y,
     * width triples for the four tab frames under the activity list.
     */
    private static int[] activeTabBounds;
    private static int[] activityStartTimes;
    private static int[] activityEndTimes;
    /**
     * Read as left, top, width, height of the activity list area.
     */
    private static short[] listBounds;
    private static int chatIndex;
    private static String activityDetailKey;
    private static int activityDetailIndex;
    private static String activityDetailText;
    /**
     * 0 while the character list has focus, 1 while the button row has focus.
     */
    private static byte charatorState;

    private static boolean friendEnabled;
    private static int friendIndex;
    /**
     * Step of the resource flow: 0 waiting for the file list, 1 waiting on the update dialog, 2
     * downloading, 3 after a failure notice.
     */
    private static int friendCount;
    private static String friendName;

    private static String[] friendNames;
    /**
     * One entry per name in friendNames, null until that file's bytes have arrived.
     */
    private static byte[][] friendFlags;

    /**
     * Time of the last progress in the resource flow, the start of each 60000 ms timeout.
     */
    private static long friendTime;
    private static boolean friendOnline;
    private static byte[] detailFlags;
    private static short[][] detailLines;
    private static short[][] detailColors;
    private static int pendingAction2;

    static String[][] cellText;
    private static String[] itemDescs;
    private static String[] endTimes;
    private static String[] activityNames;
    private static int bonusA;
    private static int bonusC;
    /**
     * The character arrays are parallel and indexed by list row; charatorValues also fixes the
     * number of rows.
     */
    private static long[] charatorValues;
    private static String[] charatorNames;
    private static int[] charatorIconIds;
    private static byte[] charatorLevels;
    private static String[] charatorGuilds;
    private static String[] charatorGuildLevels;

    /**
     * Draws the activity dialog each frame: an empty message when the list has no slots, otherwise
     * the rows that fall inside the scroll window, then the four tabs, each highlighted when
     * activityIndex matches (4, 1, 3, 2 in drawing order).
     */
    private static void drawActivityList() {
        int loadingFlag;
        // activityNames is null until names arrive (clearActivityList resets it), which picks the
        // empty message shown below.
        if (activityNames == null) {
            loadingFlag = 1;    // requests list
        }
        else {
            loadingFlag = 0;
        }
        drawTitleBar((short) 3499);
        short left = listBounds[0];
        short top = listBounds[1];
        short width = listBounds[2];
        short height = listBounds[3];
        if (SelectList.getSlotCount(activityInfo) <= 0) {
            TipPanel.drawFrameGrid(5, left, top, width, height);
            TipPanel.drawOutlinedText(loadingFlag != 0 ? "\u8bf7\u6c42\u5217\u8868" : "\u5217\u8868\u4e3a\u7a7a",
                    left + 5, top + 10, 8321219, 0, 0);
        } else {
            int innerWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.dialogX - 20;
            TipPanel.drawFrameWithText(left, TipPanel.dialogY + TipPanel.dialogHeight - 2
                            - buttonHeight2 - buttonHeight2 / 2,
                    10, innerWidth, "", false);
            SelectList.drawList(activityInfo, left + width, top, height);
            // Content height entry[5] is split evenly among the slots, less a 3 px gap; 300 px
            // over 5 slots gives 57. Only this branch divides, and it runs only with at least one
            // slot.
            int rowHeight = SelectList.getEntry(activityInfo)[5] / SelectList.getSlotCount(activityInfo) - 3;
            // entry[4] is the scroll offset in pixels, subtracted from every slot offset below.
            short scrollOffset = SelectList.getEntry(activityInfo)[4];
            // The clip is saved and put back after the loop so rows partly scrolled out are cut at
            // the list edges and later drawing is not clipped.
            int[] savedClip = Graphics2.getClip();
            Graphics2.setClip(left, top, width, height);

            for (int i = 0; i < SelectList.getSlotCount(activityInfo); i++) {
                String tooltip = "(\u5f00\u59cb\u65f6\u95f4: " + itemDescs[i] + "    "
                        + "\u7ed3\u675f\u65f6\u95f4: " + endTimes[i] + ")";
                int rowY;
                // Skips rows wholly above or below the window; slot offset 120, row height 57 and
                // scroll 200 give 120 + 57 - 200 = -23, so that row is not drawn.
                if ((rowY = SelectList.getSlotOffset(activityInfo, i)) + rowHeight - scrollOffset > 0
                        && rowY - scrollOffset <= height) {
                    // A row is highlighted only when it is the list's current index and
                    // activityIndex is 0, so no tab holds focus.
                    int selected = SelectList.getIndex(activityInfo) == i && activityIndex == 0 ? 1 : 0;
                    TipPanel.drawFrameGrid(5, left, top + rowY - scrollOffset, width, rowHeight);
                    // (top + top + rowHeight - 2 * channelId) / 2 equals top + (rowHeight - 2 *
                    // channelId) / 2, centring a two-line block of name and times; a 57 px row and
                    // 16 px font give 12 px.
                    TipPanel.drawText(i + 1 + "\u3001" + activityNames[i],
                            left + 5, (top + top + rowHeight - 2 * channelId) / 2 + rowY - scrollOffset,
                            0, 3381657);
                    // The per-row key keeps a separate scroll position for each row, and the text
                    // only scrolls on the selected row when it is wider than width - 10.
                    PopupHelper.drawScrollingText("ActivityTime" + i, tooltip,
                            left + 5, (top + top + rowHeight - 2 * channelId) / 2 + rowY - scrollOffset + channelId,
                            width - 10, selected != 0 && width - 10 < Graphics2.stringWidth(tooltip), 3328089);
                    if (selected != 0) {
                        TipPanel.drawFrameGrid(3, left - 2, top + rowY - 3 - scrollOffset, width + 4, rowHeight + 6);
                    }
                }
            }
            Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
        TipPanel.drawFrameWithIcon(activityCodes[0], activityCodes[1], 8, activityCodes[2], 2547, activityIndex == 4);
        TipPanel.drawFrameWithIcon(activeTabBounds[0], activeTabBounds[1], 8, activeTabBounds[2], 2612, activityIndex == 1);
        TipPanel.drawFrameWithIcon(activityStartTimes[0], activityStartTimes[1], 8, activityStartTimes[2], 2617, activityIndex == 3);
        // The last tab shows the two counters as text, bonusC first, such as 3/10.
        TipPanel.drawFrameWithText(activityEndTimes[0], activityEndTimes[1], 8, activityEndTimes[2],
                new StringBuffer().append(bonusC).append("/").append(bonusA).toString(), activityIndex == 2);
    }

    /**
     * Makes the next drawActivityList show the loading message rather than the empty one.
     */
    private static void clearActivityList() {
        activityNames = null;
        chatIndex = 0;
    }

    /**
     * Rebuilds the "sysDetail" group with one return button and focus on it, then resets and
     * resizes the scroll area keyed by activityDetailKey; when text is null, activityDetailText
     * keeps its previous value.
     */
    private static void showSysDetail(String text) {
        int returnY = TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight2;
        detailWidth = (short) (TipPanel.dialogWidth - 15);
        // selectedIndex here holds the bottom limit of the text area: the footer less padding and
        // button height.
        selectedIndex = TipPanel.footerY - 15 - buttonHeight2;
        String listKey = "sysDetail";
        String[] buttonNames = {"sysDetail_return"};
        CacheReset.resetGroup(listKey, true);
        ButtonDrawer.defineButton(buttonNames[0], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        // The count check means a repeated call never adds a second return button while the group
        // still holds one.
        if (CacheReset.getButtonCount(listKey) == 0) {
            CacheReset.addButton(listKey, buttonNames[0], TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth, returnY);
        }
        CacheReset.setFocus(listKey, 1);
        ScrollBar.reset(activityDetailKey);
        // The top skips one text line plus 6 px below contentY + 10, and the height subtracts that
        // header and a 10 px margin from the bottom limit.
        short[] bounds = new short[]{(short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 10 + (textHeight + 6)),
                detailWidth, (short) (selectedIndex - (textHeight + 11) - 10)};
        ScrollBar.setBounds(activityDetailKey, bounds);
        if (text != null) {
            // Wrapping is measured 30 px narrower than the area, while the content width given to
            // ScrollBar is 10 px narrower.
            int wrappedHeight = TipPanel.measureWrappedText(text, detailWidth - 30);
            activityDetailText = text;
            ScrollBar.setContentSize(activityDetailKey, detailWidth - 10, wrappedHeight);
        }
        activityDetailIndex = 0;
    }

    /**
     * Sets up the character chooser rather than drawing it: focus goes to the list, the return
     * button is defined, and the "charators" list is recreated with one 55 px slot per
     * charatorValues entry.
     */
    private static void drawCharatorPanel() {
        charatorState = 0;
        String listKey = "charators";
        ButtonDrawer.clear("charators");
        ButtonDrawer.defineButton("charators_return", 8, 2547, 2547, "", buttonWidth);
        if (CacheReset.getButtonCount(listKey) == 0) {
            CacheReset.addButton(listKey, "charators_return",
                    TipPanel.dialogX + TipPanel.dialogWidth - 5 - buttonWidth,
                    TipPanel.dialogY + TipPanel.dialogHeight - 5 - buttonHeight2);
        }
        SelectList.removeList(listKey);

        // Slots are appended only when addList returns 0 and values exist, so with null
        // charatorValues the list stays empty and drawCharatorList shows its empty message.
        if (SelectList.addList(listKey, new short[]{(short) (TipPanel.dialogX + 5),
                (short) (TipPanel.contentY + 5),
                (short) (TipPanel.dialogWidth - 15),
                (short) (TipPanel.footerY - 15 - buttonHeight)}) == 0 && charatorValues != null) {
            for (int i = 0; i < charatorValues.length; i++) {
                SelectList.appendSlot(listKey, 55);
            }
        }
    }

    /**
     * Per-frame input for the character chooser: returns -1 while nothing is chosen, the
     * charatorValues entry at the list index when a row is confirmed, and 0 when confirming while
     * the button row has focus.
     */
    private static long updateCharatorPanel() {
        String listKey = "charators";
        int forceResult = 0;
        int state;
        if ((state = TipPanel.getActiveState()) == 0) {
            // Key 1, down or released while the button row holds focus 0, moves focus back to the
            // list and consumes the frame.
            if (charatorState == 1 && CacheReset.getFocus(listKey) == 0) {
                if (Input.isKeyDown(1)) {
                    charatorState = 0;
                    Input.clearKeys();
                    return -1L;
                }

                if (Input.isKeyReleased(1)) {
                    charatorState = 0;
                    Input.clearKeys();
                    return -1L;
                }
            }

            // Key 262144 moves focus to the button row and marks the panel active before any other
            // handling this frame.
            if (Input.isKeyDown(262144)) {
                charatorState = 1;
                CacheReset.setFocus(listKey, 0);
                TipPanel.markActive();
                Input.clearKeys();
                return -1L;
            }

            String response;
            // The button group is polled with 3 while it has focus and 2 otherwise; a reply ending
            // in "2" confirms, one ending in "1" moves focus to the buttons.
            if ((response = CacheReset.pollSelection(listKey, charatorState == 1 ? 3 : 2)).endsWith("2")) {
                forceResult = 1;
                Input.clearKeys();
            } else if (response.endsWith("1")) {
                charatorState = 1;
                return -1L;
            }
            // A result equal to the slot count means moving past the last row to the buttons; -100
            // or less returns focus to the list; 10000 or more confirms the current row.
            int inputResult = SelectList.handleInput(listKey, charatorState == 0 ? 3 : 2);
            // With an empty list and list focus these results are ignored, so nothing can be
            // picked from an empty list.
            if (SelectList.getSlotCount(listKey) > 0 || charatorState != 0) {
                if (inputResult == SelectList.getSlotCount(listKey) && charatorState == 0) {
                    charatorState = 1;
                    Input.clearKeys();
                } else if (inputResult <= -100) {
                    charatorState = 0;
                } else if (inputResult >= 10000) {
                    forceResult = 1;
                    charatorState = 0;
                }
            }
        }
        if (state == 2 || forceResult != 0) {
            if (charatorState == 0) {
                int index = SelectList.getIndex(listKey);
                // The index comes from SelectList; drawCharatorPanel appends exactly one slot per
                // value, so it stays inside charatorValues.
                return charatorValues[index];
            }

            if (charatorState == 1) {
                return 0L;
            }
        }
        return -1L;
    }

    /**
     * Draws the dialog frame, the button group (highlighted while charatorState is 1) and the
     * visible character rows, each with an icon, name and level, plus guild and guild level when
     * charatorGuilds holds one.
     */
    private static void drawCharatorList() {
        TipPanel.drawFrameWithIcon(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 3299, false);
        TipPanel.drawFrameGrid(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
        String listKey = "charators";
        CacheReset.draw("charators", charatorState == 1, true);
        short left = SelectList.getEntry(listKey)[0];
        short top = SelectList.getEntry(listKey)[1];
        short width = SelectList.getEntry(listKey)[2];
        short height = SelectList.getEntry(listKey)[3];
        if (SelectList.getSlotCount(listKey) <= 0) {
            TipPanel.drawFrameGrid(5, left, top, width, height);
            TipPanel.drawOutlinedText("\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
        } else {
            SelectList.drawList(listKey, left + width, top, height);
            // Same even split as the activity list; 220 px of content over 4 slots gives 52.
            int rowHeight = SelectList.getEntry(listKey)[5] / SelectList.getSlotCount(listKey) - 3;
            short scrollOffset = SelectList.getEntry(listKey)[4];
            int[] savedClip = Graphics2.getClip();
            Graphics2.setClip(left, top, width, height);
            for (int i = 0; i < SelectList.getSlotCount(listKey); i++) {
                int rowY;
                if ((rowY = SelectList.getSlotOffset(listKey, i)) + rowHeight - scrollOffset > 0
                        && rowY - scrollOffset <= height) {
                    int selected = SelectList.getIndex(listKey) == i && charatorState == 0 ? 1 : 0;
                    TipPanel.drawFrameGrid(5, left, top + rowY - scrollOffset, width, rowHeight);
                    int textY = top - scrollOffset + rowY;
                    short iconId;
                    // nameWidth is the icon's image width; with the icon at left + 5 the text
                    // starts at left + nameWidth + 15, leaving 10 px between them.
                    int nameWidth = Background.getImageWidth(iconId = TipPanel.pickImage(charatorIconIds[i], 0), 0);
                    // (rowHeight - image height) / 2 centres the icon vertically in the row.
                    Background.drawImage(iconId, left + 5, textY + (rowHeight - Background.getImageHeight(iconId, 0)) / 2, 0);
                    if (charatorGuilds[i] != null) {
                        TipPanel.drawOutlinedText(new StringBuffer().append(charatorNames[i]).append("(").append(charatorLevels[i]).append("\u7ea7)").toString(),
                                left + nameWidth + 15, textY,
                                8321219, 0, 0);
                        TipPanel.drawOutlinedText(new StringBuffer().append(charatorGuilds[i]).append("(").append(charatorGuildLevels[i]).append(")").toString(),
                                left + nameWidth + 15, textY + rowHeight / 2,
                                3381657, 0, 0);
                    } else {
                        // With no guild only one line is drawn, centred by (rowHeight -
                        // textHeight) / 2.
                        TipPanel.drawOutlinedText(new StringBuffer().append(charatorNames[i]).append("(").append(charatorLevels[i]).append("\u7ea7)").toString(),
                                left + nameWidth + 15, textY + (rowHeight - textHeight) / 2,
                                8321219, 0, 0);
                    }

                    if (selected != 0) {
                        TipPanel.drawFrameGrid(3, left - 2, top + rowY - 3 - scrollOffset, width + 4, rowHeight + 6);
                    }
                }
            }
            Graphics2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            TipPanel.drawFrameWithText(left, top + height, 10, width, "", false);
        }
    }

    /**
     * Sets screenState to 38 and lays out seven option buttons in a column; the key, icon id and
     * label arrays are parallel and must keep the same length.
     */
    public static void showGameOptions() {
        screenState = 38;
        String listKey = "gameoption";
        String[] buttonKeys = {"gp_set", "gp_manage", "gp_help", "gp_net", "gp_about", "gp_quit", "gp_return"};
        short[] buttonIds = {3086, 3087, 3081, 3083, 3084, 3085, 3082};
        String[] labels = {"\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u7ba1\u7406", "\u6e38\u620f\u5e2e\u52a9",
                "\u8bbf\u95ee\u5b98\u7f51", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f", "\u8fd4\u56de\u5c01\u9762"};
        CacheReset.resetGroup(listKey, true);
        if (CacheReset.getButtonCount(listKey) == 0) {
            // Buttons start a quarter of the way across and are half the panel wide, so they sit
            // centred.
            int startX = panelX + panelWidth2 / 4;
            int rowHeight = TipPanel.getFrameWidth(2);
            int count = buttonKeys.length;
            // Space left after the button rows and 30 px top and bottom margins is split into
            // count + 1 gaps; panelHeight 400 with 30 px rows gives (400 - 210 - 60) / 8 = 16, so
            // buttons sit 46 px apart.
            int gap = (panelHeight - count * rowHeight - 60) / (count + 1);
            int startY = panelY + 30 + gap;
            for (int i = 0; i < buttonKeys.length; i++) {
                ButtonDrawer.defineButton(buttonKeys[i], 2, buttonIds[i], buttonIds[i], labels[i], panelWidth2 / 2);
                CacheReset.addButton(listKey, buttonKeys[i], startX, startY + i * (rowHeight + gap));
            }
        }
        friendEnabled = false;
    }

    /**
     * Resets the resource state and, with friendIndex set to 0, takes the request path: asks
     * GameConfig for the list under name, shows a waiting notice and starts the 60000 ms timer.
     */
    private static void startResourceCheck(int mode, String name) {
        friendIndex = 0;
        friendName = name;
        friendNames = null;
        friendFlags = null;
        if (friendIndex == 0) {
            friendCount = 0;
            GameConfig.requestList(name);
            TipPanel.showNotice("\u6b63\u5728\u68c0\u67e5\u8d44\u6e90\u7248\u672c\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
            TipPanel.setActive(false);
            friendOnline = true;
            friendTime = DeviceInfo.getTime();
            return;
        }
        if (friendIndex == 1) {
            friendCount = 2;
            TipPanel.showNotice("\u8d44\u6e90\u4e0b\u8f7d\u4e2d...\u5f53\u524d\u8fd8\u9700\u8981\u4e0b\u8f7dxx\u4e2a\u8d44\u6e90\u624d\u80fd\u8fdb\u884c\u6e38\u620f\uff0c\u53ef\u80fd\u9700\u8981\u82b1\u8d39\u7684\u65f6\u95f4\u6bd4\u8f83\u957f\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85...");
            TipPanel.setActive(false);
            friendOnline = true;
        }
    }

    /**
     * Advances the resource flow one step per call and always returns -1; progress is seen only
     * through screenState and the startLogin call.
     */
    private static int updateResourceDownload() {
        if (friendIndex == 0) {
            if (friendCount == 0) {
                if (friendNames == null) {
                    if ((friendNames = GameConfig.takePendingList()) != null) {
                        for (int i = 0; i < friendNames.length; i++) {
                            // keep only the part after the last '/'
                            int nameStart = 0;
                            int slash = 0;
                            while (slash >= 0) {
                                if ((slash = friendNames[i].indexOf("/", nameStart)) >= 0) {
                                    nameStart = slash + 1;
                                }
                            }
                            friendNames[i] = friendNames[i].substring(nameStart, friendNames[i].length());
                        }
                        friendFlags = new byte[friendNames.length][];
                        // An empty list skips the dialog and goes straight to step 2, which then
                        // finishes on the next call since zero files are all ready.
                        if (friendNames.length > 0) {
                            TipPanel.showDialog("\u5f53\u524d\u6e38\u620f\u7684\u5185\u5bb9\u9700\u8981\u66f4\u65b0\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", 0);
                            TipPanel.setActive(false);
                            TipPanel.setPending(true);
                            friendOnline = true;
                            friendCount = 1;
                        } else {
                            friendCount = 2;
                        }
                    }
                    else if (DeviceInfo.getTime() - friendTime >= 60000L) {
                        TipPanel.showConfirm("\u7f51\u7edc\u5f02\u5e38\uff0c\u8054\u7f51\u8d85\u65f6\uff01");
                        TipPanel.setActive(false);
                        friendCount = 3;
                    }
                }
            } else if (friendCount == 1) {
                int timeoutState;
                // A result of 0 starts downloading and restarts the timer, 1 sets screenState 28
                // with no download, and any other value keeps waiting.
                if ((timeoutState = TipPanel.checkTimeout()) == 0) {
                    friendCount = 2;
                    TipPanel.showNotice("");
                    TipPanel.setActive(false);
                    friendOnline = true;
                    friendTime = DeviceInfo.getTime();
                } else if (timeoutState == 1) {
                    screenState = 28;
                }
            } else if (friendCount == 2) {
                if (friendNames != null) {
                    int allReady = 1;
                    int readyCount = 0;
                    for (int i = 0; i < friendNames.length; i++) {
                        if (friendFlags[i] == null) {
                            // Only missing files are requested again, and each success refreshes
                            // friendTime, so the 60 s timeout counts from the last progress rather
                            // than the start.
                            friendFlags[i] = Background.download(ServerConfig.backupUrl, friendName, friendNames[i], false);
                            if (friendFlags[i] != null) {
                                friendTime = DeviceInfo.getTime();
                            }
                        }
                        if (friendFlags[i] == null) {
                            allReady = 0;
                        } else {
                            readyCount++;
                        }
                    }
                    // Progress title counts files received, such as [3/7].
                    TipPanel.setTitle(new StringBuffer().append("\u6e38\u620f\u66f4\u65b0\u4e2d...[").append(readyCount).append("/").append(friendFlags.length).append("]").toString());
                    TipPanel.setTimeout(30000);
                    if (allReady != 0) {
                        if (friendNames.length > 0) {
                            // Scripts are fetched only when the server value is newer than the
                            // stored timestamp.
                            if (ServerConfig.getLongSetting() > GameConfig.getScriptTimestamp()) {
                                GameConfig.downloadScripts();
                            }
                            // stamp built from the date fields 1, 2 and 5 of the current time
                            long now;
                            int dateStamp;
                            // Date fields 1, 2 and 5 of values 7, 3 and 9 give 7 * 10000 + 3 * 100
                            // + 9 = 70309.
                            GameConfig.setScriptTimestamp((long) ((dateStamp = (DeviceInfo.getDateField(now = DeviceInfo.getTime(), 1) * 10000)
                                    + DeviceInfo.getDateField(now, 2) * 100 + DeviceInfo.getDateField(now, 5))));
                        }
                        // Each file's bytes are stored under its trimmed name before the state is
                        // cleared and login starts.
                        for (int i = 0; i < friendNames.length; i++) {
                            GameConfig.storeScript(friendNames[i], friendFlags[i]);
                        }
                        screenState = 28;
                        startLogin();
                        friendNames = null;
                        friendFlags = null;
                    }
                    else if (DeviceInfo.getTime() - friendTime >= 60000L) {
                        TipPanel.showConfirm("\u8054\u7f51\u8d85\u65f6\uff0c\u66f4\u65b0\u5931\u8d25");
                        TipPanel.setActive(false);
                        friendCount = 3;
                    }
                }
            } else {
                int timeoutState;
                // After a failure notice the flow waits for checkTimeout to return 0, then goes on
                // to login without storing anything.
                if (friendCount == 3 && (timeoutState = TipPanel.checkTimeout()) == 0) {
                    screenState = 28;
                    startLogin();
                    friendNames = null;
                    friendFlags = null;
                }
            }
        } else if (friendNames != null) {
            int allReady = 1;
            byte[] emptyData = new byte[]{0};
            for (int i = 0; i < friendNames.length; i++) {
                if (friendFlags[i] == null && Background.isLoaded(0)) {
                    friendFlags[i] = emptyData;
                }
                if (friendFlags[i] == null) {
                    allReady = 0;
                }
            }
            if (allReady != 0 && allReady != 0) {
                startLogin();
            }
        }
        return -1;
    }

    /**
     * Stores the slot and opens a 200 by 130 menu at y 50, centred horizontally (480 px screen
     * gives x 140), with one button per icon id in detailLines[slot]; a detailFlags value of 1
     * passes 40000, any other passes 0.
     */
    public static void drawDetailPanel(int slot) {
        pendingAction2 = slot;
        short x =(short) ((DeviceInfo.getScreenWidth() - 200) / 2);
        String[] labels = null;
        if (detailLines[slot] != null && detailLines[slot].length > 0) {
            // All buttons take their width from the first icon's image width plus 40.
            int labelWidth = Background.getImageWidth(detailLines[slot][0], 0) + 40;
            labels = new String[detailLines[slot].length];
            for (int i = 0; i < detailLines[slot].length; i++) {
                // The button key is the icon id written as decimal text, so id 3081 becomes
                // "3081".
                labels[i] = new StringBuffer().append(detailLines[slot][i]).append("").toString();
                ButtonDrawer.defineButton(labels[i], 0, detailLines[slot][i], detailColors[slot][i], null, labelWidth);
            }
        }
        TipPanel.setupMenu(x, 50, 200, 130, labels, detailFlags[pendingAction2] == 1 ? 40000 : 0, detailFlags[pendingAction2]);
    }

    /**
     * -1 marks that no detail slot is pending.
     */
    public static void clearSelection() {
        pendingAction2 = -1;
    }
}
