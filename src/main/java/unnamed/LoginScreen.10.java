/*
 * Drives the login flow's server transfer screen and parses the login and registration replies.
 * onLoginResult splits a login reply into categories and per-category server tables kept in static
 * arrays. updateTransferState reads category 2 of those tables, and drawServerList draws them. The
 * shared static fields carry state between calls, so layoutTransferPanel must run before the list
 * is drawn or updated. sendRegisterRequest queues a registration request, and onRegisterResult
 * builds the success panel when the reply comes back.
 */
package unnamed;

public final class LoginScreen {
    /**
     * Screen id for the outer login flow; openScreen sets it to 58 and a successful registration
     * sets it to 46.
     */
    private static int screenState;
    private static final int buttonHeight = TipPanel.getBarHeight(8);
    /**
     * Set once onLoginResult has opened the modal dialog shown for an empty third field of the
     * first reply line.
     */
    private static boolean bindPromptShown;
    /**
     * Font height, used as the height of one text line when the transfer list is laid out and its
     * row text is centred.
     */
    private static int channelId = Graphics2.getFontHeight();
    private static int buttonWidth = (40 + 2 * LoginScreen.refreshRate);
    private static int panelWidth = (60 + 2 * LoginScreen.refreshRate);
    private static int buttonHeight2 = TipPanel.getBarHeight(8);
    private static int selectedIndex;
    public static String statusText = "";
    private static String password = "";
    private static String currentMenu = "mainMenu";
    private static boolean firstRun = true;
    private static byte pendingAction = -1;
    private static byte mapLayer = 2;
    private static byte resultMenu8 = 3;
    private static byte phase = 4;
    /**
     * Index 1 is the fallback password when a registration reply carries no third field.
     */
    private static String[] pendingArgs = new String[]{"", "", "", ""};
    private static byte netMode;
    private static String accountName = "";
    private static String password2;
    private static String registeredPassword;
    private static short[][][] tileGrid;
    private static short detailWidth;
    private static short detailHeight;
    /**
     * State of updateTransferState: 0 list and buttons, 1 character panel, 2 illustration, 3
     * confirmation dialog, 4 dialog before connecting; openScreen starts at 4.
     */
    private static byte cityStatus;
    /**
     * Character picked for transfer; -1 means none, and the request is sent only when it is 0 or
     * more.
     */
    private static long characterId;
    private static String cityDesc;
    private static String cityIcon;
    private static String cityLabel;
    /**
     * Maps each transfer-list row to a column index in the category 2 tables, such as
     * serverKeys[2] and cellText[2].
     */
    private static int[] allyIndexes;
    /**
     * Keyboard focus on the transfer screen: 0 is the server list, 1 is the button row.
     */
    private static int cityColorIndex;
    /**
     * Height of the description frame above the list, set by layoutTransferPanel to at least 70.
     */
    private static int cityColorCount;
    /**
     * Category ids, hint texts and flags built by onLoginResult; the first three entries are fixed
     * and the rest come from the reply.
     */
    private static String[] categoryNames;
    private static String[] cityHints;
    private static byte[] cityFlags;
    private static String[][] serverNames;
    /**
     * Tables indexed [category][server in that category], filled in reply order by onLoginResult.
     */
    static String[][] serverKeys;
    static String[][] cellText;
    private static String[][] menuItems;
    static byte[][] serverFlags;
    private static int[][] menuCounts;
    private static int[][] menuOffsets;
    private static String[][] serverTags;
    private static byte[][] menuTypes;
    private static String[][] menuDescs;
    private static String[][][] menuGroups;
    private static int[][] menuWeights;
    private static int cursorFrame;
    private static String pendingUrl;

    /**
     * Enters state 4, in which updateTransferState waits on this non-cancelable dialog before it
     * connects to the server named by cityIcon.
     */
    private static void openScreen(final String screen) {
        screenState = 58;
        cityStatus = 4;
        TipPanel.showDialog(screen, 0);
        TipPanel.setCancelable(false);
        TipPanel.setModal(false);
    }

    /**
     * Runs one update of the transfer state machine and returns -1 to stay on the screen or 0 to
     * leave it. Every state change is stored in cityStatus, so the next call goes on from there.
     */
    private static int updateTransferState() {
        int n = -1;
        if (cityStatus == 0) {
            final String s = "ChallengeOneCom";
            final int key = TipPanel.getSoftKey();
            final byte button = CacheReset.getSelectedButton(s);
            boolean confirmed = false;
            // Direction keys and list input are handled only while getSoftKey reports 0; a soft
            // key value of 2 skips straight to the confirmation below.
            if (key == 0) {
                // With focus on the buttons and the first button selected, key 1 moves focus back
                // to the list.
                if (cityColorIndex == 1 && CacheReset.getSelectedButton(s) == 0) {
                    if (Input.isKeyPressed(1)) {
                        cityColorIndex = 0;
                        Input.clearKeys();
                    }
                }
                // These two keys jump to the last button, or to the first button with focus moved
                // to the button row.
                if (Input.isKeyPressed(262144)) {
                    CacheReset.setSelectedButton(s, CacheReset.getButtonCount(s) - 1);
                    TipPanel.refresh();
                    Input.clearKeys();
                }
                if (Input.isKeyPressed(131072)) {
                    CacheReset.setSelectedButton(s, 0);
                    cityColorIndex = 1;
                    TipPanel.refresh();
                    Input.clearKeys();
                }
                final String action;
                // Button input uses mode 3 while the buttons have focus and 2 otherwise. A result
                // ending in "2" confirms, and one ending in "1" moves focus to the buttons and
                // ends this update early.
                if ((action = CacheReset.handleInput(s, (cityColorIndex == 1) ? 3 : 2)).endsWith("2")) {
                    confirmed = true;
                    Input.clearKeys();
                }
                else if (action.endsWith("1")) {
                    cityColorIndex = 1;
                    Input.clearKeys();
                    return -1;
                }
                listInput: {
                    // When the list is empty and focus is on it, this block is skipped and the
                    // line after it moves focus to the buttons, so focus never rests on an empty
                    // list.
                    if (SelectList.getItemCount(s) > 0 || cityColorIndex != 0) {
                        int n2;
                        // processInput returns the item count when the cursor moves past the last
                        // row, which hands focus to the buttons. A value of -100 or less puts
                        // focus back on the list, and 10000 or more confirms the selected row.
                        if ((n2 = SelectList.processInput(s, (cityColorIndex == 0) ? 3 : 2)) == SelectList.getItemCount(s) && cityColorIndex == 0) {
                            cityColorIndex = 1;
                            Input.clearKeys();
                            break listInput;
                        }
                        else if (n2 <= -100) {
                            cityColorIndex = 0;
                            break listInput;
                        }
                        else if (n2 >= 10000) {
                            cityColorIndex = 0;
                            confirmed = true;
                            break listInput;
                        }
                        else {
                            break listInput;
                        }
                    }
                    cityColorIndex = 1;
                }
            }
            if (key == 2 || confirmed) {
                if (cityColorIndex == 0) {
                    final int selected = SelectList.getSelectedIndex(s);
                    // Confirming a row records its target server key, then asks for confirmation
                    // in state 3.
                    cityIcon = serverKeys[2][allyIndexes[selected]];
                    TipPanel.showDialog("\u786e\u5b9a\u5c06\u60a8\u7684\u89d2\u8272\u4fe1\u606f\u8f6c\u5165\"" + cellText[2][allyIndexes[selected]] + "\"\u4e2d\uff1f", 0);
                    cityStatus = 3;
                    n = -1;
                }
                else if (cityColorIndex == 1) {
                    // Button 1, the second one placed, opens the character panel (state 1). Button
                    // 0 opens the illustration at pendingUrl, or requests the instruction data
                    // when no URL is set.
                    if (button == 1) {
                        n = 0;
                    }
                    else if (button == 0) {
                        n = 1;
                    }
                }
            }
            if (n == 0) {
                cityStatus = 1;
            }
            else if (n == 1) {
                if (pendingUrl != null && !pendingUrl.equals("")) {
                    cityStatus = 2;
                    NationPanel.initIllu(pendingUrl);
                }
                else {
                    SyncTask.scheduleSync(103, "/instruction");
                    TipPanel.showNotice("\u8bf7\u6c42\u8f6c\u670d\u8bf4\u660e,\u8bf7\u7a0d\u5019...");
                }
            }
        }
        else if (cityStatus == 1) {
            long selectedId;
            // updateCharatorPanel returns 0 on cancel, which leaves the screen with no character,
            // and a positive id once one is chosen. Any negative value keeps waiting in state 1.
            if ((selectedId = LoginScreen.updateCharatorPanel()) == 0L) {
                characterId = -1L;
                return 0;
            }
            else if (selectedId > 0L) {
                characterId = selectedId;
                // The panel is laid out again after a character is chosen, and focus is reset to
                // the list.
                layoutTransferPanel();
                cityStatus = 0;
            }
        }
        else if (cityStatus == 2) {
            if (NationPanel.updateIllu() == 0) {
                cityStatus = 0;
            }
        }
        else if (cityStatus == 3) {
            final int checkTimeout;
            // A checkTimeout result of 0 means the dialog was accepted and 1 means it was
            // dismissed; any other value keeps waiting.
            if ((checkTimeout = TipPanel.checkTimeout()) == 0) {
                // The source server key, the target key and the character are checked in that
                // order, and only the first missing one is reported.
                if (cityDesc == null || cityDesc.equals("")) {
                    TipPanel.showConfirm("\u8f6c\u670d\u670d\u52a1\u5668\u4e0d\u80fd\u4e3a\u7a7a!");
                }
                else if (cityIcon == null || cityIcon.equals("")) {
                    TipPanel.showConfirm("\u76ee\u6807\u6311\u6218\u670d\u52a1\u5668\u4e0d\u80fd\u4e3a\u7a7a!");
                }
                else if (characterId >= 0L) {
                    TipPanel.showNotice("\u8f6c\u670d\u8bf7\u6c42...");
                    final String s2 = cityDesc;
                    final long characterId2 = characterId;
                    final String s3 = cityIcon;
                    // The transfer request carries the session, the channel, the source key, the
                    // character id and the target key, and the screen is left at once.
                    SyncTask.scheduleSync(102, "/moveData?session=" + SyncTask.getSessionKey() + "&channel=" + Platform.getChannel() + "&serverKey=" + s2 + "&characterID=" + characterId2 + "&destServerKey=" + s3);
                    return 0;
                }
                else {
                    TipPanel.showConfirm("\u89d2\u8272\u4e0d\u80fd\u4e3a\u7a7a!");
                }
            }
            else if (checkTimeout == 1) {
                cityStatus = 0;
            }
        }
        else if (cityStatus == 4) {
            final int checkTimeout2;
            if ((checkTimeout2 = TipPanel.checkTimeout()) == 0) {
                int n3 = -1;
                // Looks up the target key in category 2. The connection then uses the parallel
                // tables at the same index, so those tables must stay aligned with serverKeys[2].
                for (int i = 0; i < serverKeys[2].length; ++i) {
                    if (cityIcon.equals(serverKeys[2][i])) {
                        n3 = i;
                        break;
                    }
                }
                if (n3 >= 0) {
                    connectToServer(menuOffsets[2][n3], menuItems[2][n3], menuDescs[2][n3], menuGroups[2][n3], serverFlags[2][n3]);
                    return -1;
                }
                // A target key missing from category 2 shows a message and leaves the screen.
                TipPanel.showConfirm("\u767b\u5f55\u5931\u8d25,\u8bf7\u91cd\u65b0\u767b\u5f55!");
                return 0;
            }
            else if (checkTimeout2 == 1) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Builds the buttons, the description frame height and the list bounds for the transfer
     * screen; drawServerList and updateTransferState read what it sets.
     */
    private static void layoutTransferPanel() {
        final String s = "ChallengeOneCom";
        final String[] array = { "challenge_return", "challenge_deranation" };
        CacheReset.createGroup(s, true);
        ButtonDrawer.defineButton(array[1], 8, 3540, 3540, "\u8f6c\u670d\u8bf4\u660e", 4 * buttonWidth / 3);
        ButtonDrawer.defineButton(array[0], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when the group has none yet, so laying out again never adds them
        // twice.
        if (CacheReset.getPlacedCount(s) == 0) {
            CacheReset.addButton(s, array[1], TipPanel.areaX + 5, TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight2);
            CacheReset.addButton(s, array[0], TipPanel.areaX + TipPanel.areaWidth - 5 - buttonWidth, TipPanel.areaY + TipPanel.areaHeight - 5 - buttonHeight2);
        }
        SelectList.reset(s);
        final int textHeight = TipPanel.getTextHeight(cityLabel, TipPanel.areaWidth - 20);
        // The frame is the text height with a floor of 60, plus 10. A text height of 45 gives 70,
        // and 80 gives 90.
        cityColorCount = ((textHeight < 60) ? 60 : textHeight) + 10;
        final int n = TipPanel.areaWidth - 15;
        // The list height is the content height minus the margins, the button row, the description
        // frame and one text line. The list top on the next lines sits below the frame and that
        // line.
        final int n2 = TipPanel.contentHeight - 25 - buttonHeight2 - cityColorCount - channelId;
        final short[] array2 = new short[4];
        array2[0] = (short)(TipPanel.areaX + 5);
        array2[1] = (short)(TipPanel.contentY + 15 + cityColorCount + channelId);
        array2[2] = (short)n;
        array2[3] = (short)n2;
        // Rows are added only when setBounds returns 0 and allyIndexes exists, one row per entry
        // of allyIndexes.
        if (SelectList.setBounds(s, array2) == 0 && allyIndexes != null) {
            for (int j = 0; j < allyIndexes.length; ++j) {
                SelectList.addItem(s, 30);
            }
        }
        cityColorIndex = 0;
    }

    /**
     * Draws the title, the buttons, the description frame, an image centred between the frame and
     * the list, and then the visible rows of the server list clipped to the list bounds.
     */
    private static void drawServerList() {
        final String s = "ChallengeOneCom";
        drawTitleBar((short)3542);
        CacheReset.drawButtons(s, cityColorIndex == 1, false);
        final short x = SelectList.getBounds(s)[0];
        final short y = SelectList.getBounds(s)[1];
        final short n = SelectList.getBounds(s)[2];
        final short n2 = SelectList.getBounds(s)[3];
        TipPanel.drawFrame(5, x, TipPanel.contentY + 5, TipPanel.areaWidth - 10, cityColorCount);
        TipPanel.drawClippedText(cityLabel, x + 5, TipPanel.contentY + 10, x + 5, TipPanel.contentY + 5, TipPanel.areaWidth - 10, cityColorCount, 8321219, 0);
        final int imageHeight = Background.getImageHeight(3538, 0);
        // The image is centred in the gap between the bottom of the frame and the top of the list.
        // With the frame bottom at 100, the list top at 140 and an image 20 high, it is drawn at
        // 110.
        Background.drawImage(3538, x, TipPanel.contentY + 5 + cityColorCount + (y - (TipPanel.contentY + 5 + cityColorCount) - imageHeight) / 2, 0);
        // An empty list draws one frame with a notice instead of rows; this also keeps the
        // division below from running with a count of zero.
        if (SelectList.getItemCount(s) <= 0) {
            TipPanel.drawFrame(5, x, y, n, n2);
            TipPanel.drawText("\u6ca1\u6709\u53ef\u9009\u7684\u6311\u6218\u670d", x + 5, y + 10, 8321219, 0, 0);
            return;
        }
        SelectList.drawScrollBar(s, x + n, y, n2);
        // Row height is bounds[5] divided by the row count, minus 3, and bounds[4] is the scroll
        // offset. For example, 330 over 10 rows gives rows 27 high.
        final int n3 = SelectList.getBounds(s)[5] / SelectList.getItemCount(s) - 3;
        final short n4 = SelectList.getBounds(s)[4];
        final int[] clip = Graphics2.getClip();
        Graphics2.setClip(x, y, n, n2);
        for (int i = 0; i < SelectList.getItemCount(s); ++i) {
            final int n5;
            // Only rows that overlap the viewport after scrolling are drawn.
            if ((n5 = SelectList.getItemY(s, i)) + n3 - n4 > 0 && n5 - n4 <= n2) {
                final int n6 = (SelectList.getSelectedIndex(s) == i && cityColorIndex == 0) ? 1 : 0;
                TipPanel.drawFrame(5, x, y + n5 - n4, n, n3);
                int n7;
                // The text clip rectangle is cut to the viewport. A row starting 8 above the list
                // top is clipped from y, and one running past the bottom is shortened to end
                // there.
                if ((n7 = y + n5 - n4) < y) {
                    n7 = y;
                }
                int n8 = n3;
                if (n7 + n8 > y + n2) {
                    n8 = y + n2 - n7;
                }
                TipPanel.drawClippedText(cellText[2][allyIndexes[i]] + "", x + 5 + 5, y + n5 - n4 + (n3 - channelId) / 2, x + 5 + 5, n7, n, n8, 8321219, 0);
                // The highlight frame is drawn only when the row is selected and the list has
                // focus.
                if (n6 != 0) {
                    TipPanel.drawFrame(3, x - 2, y + n5 - 3 - n4, n + 4, n3 + 6);
                }
            }
        }
        // Puts back the clip saved before the rows were drawn, so later drawing is not limited to
        // the list.
        Graphics2.setClip(clip[0], clip[1], clip[2], clip[3]);
        final int n9 = DeviceInfo.getScreenWidth() - 2 * TipPanel.areaX - 20;
        TipPanel.drawBottomBar(x, TipPanel.areaY + TipPanel.areaHeight - buttonHeight2 - buttonHeight2 / 2, 10, n9, "", false);
    }

    /**
     * Draws a title bar with the given image id, then a frame that fills the rest of the area
     * below it.
     */
    private static void drawTitleBar(final short n) {
        TipPanel.drawTitle(TipPanel.areaX, TipPanel.areaY, 9, TipPanel.areaWidth, n, false);
        TipPanel.drawFrame(4, TipPanel.areaX, TipPanel.areaY + TipPanel.getBarHeight(9), TipPanel.areaWidth, TipPanel.areaHeight - TipPanel.getBarHeight(9));
    }

    /**
     * Queues a registration request with the username s, the password s2 and the repeated password
     * s3. When n is 1, quick is set to 1 and the target list gains a 4.
     */
    private static void sendRegisterRequest(final String s, final String s2, final String s3, final String s4, final int n) {
        final String cType = "cType=" + ServerConfig.buildSessionKey();
        String string;
        if (n == 1) {
            string = "1,3,4,91";
        }
        else {
            string = "1,3,91";
        }
        final String target = string;
        final String channel = Platform.getChannel();
        final int quick = n;
        final String value = target;
        final String value2 = cType;
        final String value3 = "diwang.sanguo";
        final String value4 = channel;
        final String value5 = s3;
        final String value6 = s2;
        String s7 = "system/user/register.action?" + "username=" + s;
        s7 = s7 + "&password=" + value6;
        s7 = s7 + "&repeatPassword=" + value5;
        s7 = s7 + "&channelId=" + value4;
        s7 = s7 + "&imei=" + "";
        s7 = s7 + "&source=" + value3;
        s7 = s7 + "&quick=" + quick;
        String value7 = s7;
        // cType always starts with "cType=", so an ampersand is always added before it is
        // appended.
        if (value2 != null) {
            String value8 = value2;
            if (!value8.startsWith("&")) {
                value8 = "&" + value8;
            }
            value7 = value7 + value8;
        }
        final String s8 = value7 + "&target=" + value;
        SyncTask.scheduleSync(1, s8);
    }

    /**
     * Handles a registration reply. The codes -1, -8 and -9 show an error; any other reply is read
     * as backtick-separated fields: session key, account, and an optional password.
     */
    public static void onRegisterResult(final String s) {
        if (s.equals("-1")) {
            DeviceInfo.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
            TipPanel.showConfirm("\u6ce8\u518c\u5931\u8d25\uff0c\u7528\u6237\u540d\u5df2\u5b58\u5728\u3002");
        }
        else if (s.equals("-8")) {
            DeviceInfo.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
            TipPanel.showConfirm("\u6ce8\u518c\u5931\u8d25\uff0c\u6ce8\u518c\u5df2\u5173\u95ed\u3002");
        }
        else if (s.equals("-9")) {
            DeviceInfo.showMessage("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
            TipPanel.showConfirm("\u6ce8\u518c\u5931\u8d25\uff0c\u5176\u5b83\u9519\u8bef\u3002");
        }
        else {
            DeviceInfo.showMessage("\u6ce8\u518c\u6210\u529f" + s);
            final String[] splitText = TextUtils.splitText(s, "`", true);
            SyncTask.setSessionKey(splitText[0]);
            password2 = splitText[1];
            // Without a third field, the password stays the one held in pendingArgs[1].
            if (splitText.length >= 3) {
                registeredPassword = splitText[2];
            }
            else {
                registeredPassword = pendingArgs[1];
            }
            final String message;
            final String s2 = (message = "\u6ce8\u518c\u6210\u529f!\n" + "\u8d26\u53f7:" + password2 + "\n" + "\u5bc6\u7801:" + registeredPassword);
            screenState = 46;
            // The new account and password go into the login fields and into the detail text shown
            // on the success panel.
            statusText = password2;
            password = registeredPassword;
            accountName = message;
            Input.resetKeys();
            final String s3 = "registsuc";
            final String[] array = { "registsuc_login", "registsuc_return" };
            detailWidth = (short)(TipPanel.areaWidth - 10);
            detailHeight = (short)(TipPanel.contentHeight - 15 - buttonHeight);
            // Button width grows with the screen width: 240 gives 50 and 480 gives 60.
            final int n = 40 + 10 * DeviceInfo.getScreenWidth() / 240;
            CacheReset.createGroup(s3, true);
            ButtonDrawer.defineButton(array[0], 8, 1737, 1737, "", n);
            ButtonDrawer.defineButton(array[1], 8, 2547, 2547, "", n);
            if (CacheReset.getPlacedCount(s3) == 0) {
                final int buttonY = TipPanel.areaY + TipPanel.areaHeight - 5 - TipPanel.getBarHeight(8);
                CacheReset.addButton(s3, array[0], TipPanel.areaX + 5, buttonY);
                CacheReset.addButton(s3, array[1], TipPanel.areaX + TipPanel.areaWidth - 5 - n, buttonY);
            }
            final String s4 = accountName = s2;
            final String s5 = "registsuc";
            accountName = s4;
            ScrollBar.reset(s5);
            // The scroll area is inset 10 from the detail box, and its scroll height is measured
            // from the text at width detailWidth - 15.
            ScrollBar.setBounds(s5, new short[]{(short)(TipPanel.areaX + 10), (short)(TipPanel.contentY + 10), (short)(detailWidth - 10), (short)(detailHeight - 10)});
            ScrollBar.setScroll(s5, detailWidth - 15, TipPanel.getTextHeight(accountName, detailWidth - 15));
            netMode = 1;
            TipPanel.setModal(false);
        }
    }

    /**
     * Drops most of the server tables so they are built again by the next login reply.
     */
    static void clearServerData() {
        serverNames = null;
        cellText = null;
        menuItems = null;
        serverFlags = null;
        menuCounts = null;
        serverTags = null;
        menuTypes = null;
        menuDescs = null;
        menuGroups = null;
        menuWeights = null;
    }

    public static void onLoginResult(final String s) {
        final String[] splitText;
        // A first field with a leading minus that parses below zero is a failure; field 1 is shown
        // as the message if present, and nothing else is changed.
        if ((splitText = TextUtils.splitText(s, "`", true))[0].startsWith("-")) {
            if (DeviceInfo.parseInt(splitText[0]) < 0) {
                if (splitText.length < 2) {
                    TipPanel.showConfirm("\u767b\u9646\u5931\u8d25");
                }
                else {
                    TipPanel.showConfirm(splitText[1]);
                }
                return;
            }
        }
        TipPanel.setModal(false);
        final String[] splitText2 = TextUtils.splitText(s, "\n", false);
        final String[] splitText3 = TextUtils.splitText(splitText2[0], "`", true);
        SyncTask.setSessionKey(splitText3[0]);
        // An empty third field while config slot 10 is 0 opens a modal dialog and sets
        // bindPromptShown.
        if (splitText3[2].equals("") && GameConfig.getSlot(10) == 0) {
            TipPanel.setModal(true);
            bindPromptShown = true;
            TipPanel.showDialog("\u60a8\u7684\u8d26\u53f7\u5c1a\u672a\u8fdb\u884c\u7ed1\u5b9a\uff0c\u4e3a\u4e86\u60a8\u7684\u8d26\u53f7\u5b89\u5168\uff0c\u5efa\u8bae\u60a8\u8fdb\u884c\u8d26\u53f7\u7ed1\u5b9a\u3002", 0);
        }
        // A non-empty second-to-last field is shown in a dialog of type 1.
        if (!splitText3[splitText3.length - 2].equals("") && splitText3.length > 4) {
            TipPanel.setModal(true);
            TipPanel.showDialog(splitText3[splitText3.length - 2], 1);
        }
        DeviceInfo.parseInt(splitText3[splitText3.length - 1]);
        String[] array = new String[0];
        if (!splitText2[1].equals("")) {
            array = TextUtils.splitText(splitText2[1], "`", false);
        }
        final String[] array2 = { "\u6700\u8fd1", "\u63a8\u8350", "\u5168\u90e8" };
        categoryNames = new String[3 + array.length];
        cityHints = new String[3 + array.length];
        cityFlags = new byte[3 + array.length];
        // Categories 0 to 2 get the ids "1", "2" and "3", the fixed hints and flag 0. Each extra
        // category takes its id and hint from the part before and after the colon, with flag -100.
        for (int i = 0; i < 3 + array.length; ++i) {
            if (i < 3) {
                categoryNames[i] = (i + 1) + "";
                cityHints[i] = array2[i];
                cityFlags[i] = 0;
            }
            else {
                final String[] splitText4 = TextUtils.splitText(array[i - 3], ":", true);
                categoryNames[i] = splitText4[0];
                cityHints[i] = splitText4[1];
                cityFlags[i] = -100;
            }
        }
        final String[] array3 = new String[splitText2.length - 3];
        final String[] array4 = new String[splitText2.length - 3];
        final String[] array5 = new String[splitText2.length - 3];
        final String[] array6 = new String[splitText2.length - 3];
        final String[] array7 = new String[splitText2.length - 3];
        final String[] array8 = new String[splitText2.length - 3];
        final int[] array9 = new int[splitText2.length - 3];
        final int[] array10 = new int[splitText2.length - 3];
        final int[] array11 = new int[splitText2.length - 3];
        final byte[] array12 = new byte[splitText2.length - 3];
        final String[] array13 = new String[splitText2.length - 3];
        final byte[] array14 = new byte[splitText2.length - 3];
        final int[] array15 = new int[categoryNames.length];
        for (int j = 0; j < splitText2.length - 3; ++j) {
            final String[] splitText5 = TextUtils.splitText(splitText2[j + 2], "`", true);
            array3[j] = splitText5[0];
            array4[j] = splitText5[1];
            // A row whose category id matches no category is counted under category 2, though the
            // second pass below places only rows whose id matches exactly.
            int n = 3 - 1;
            for (int k = 0; k < categoryNames.length; ++k) {
                if (categoryNames[k].equals(array3[j])) {
                    n = k;
                    break;
                }
            }
            ++array15[n];
            array5[j] = splitText5[2];
            array6[j] = splitText5[3];
            array7[j] = splitText5[4];
            array9[j] = DeviceInfo.parseInt(splitText5[5]);
            array10[j] = DeviceInfo.parseInt(splitText5[6]);
            array12[j] = (byte)DeviceInfo.parseInt(splitText5[7]);
            array13[j] = splitText5[8];
            array14[j] = (byte)DeviceInfo.parseInt(splitText5[9]);
            array11[j] = DeviceInfo.parseInt(splitText5[10]);
            array8[j] = splitText5[11];
        }
        // Second pass: each category gets arrays of the counted size, filled with its rows in
        // reply order. Every table at [l][n2] then describes the same server.
        serverNames = new String[3 + array.length][];
        menuCounts = new int[3 + array.length][];
        serverKeys = new String[3 + array.length][];
        cellText = new String[3 + array.length][];
        menuItems = new String[3 + array.length][];
        serverFlags = new byte[3 + array.length][];
        menuOffsets = new int[3 + array.length][];
        menuWeights = new int[3 + array.length][];
        serverTags = new String[3 + array.length][];
        menuTypes = new byte[3 + array.length][];
        menuDescs = new String[3 + array.length][];
        menuGroups = new String[3 + array.length][][];
        final String s2 = "/game/" + Platform.getChannel();
        for (int l = 0; l < 3 + array.length; ++l) {
            serverNames[l] = new String[array15[l]];
            serverKeys[l] = new String[array15[l]];
            cellText[l] = new String[array15[l]];
            menuItems[l] = new String[array15[l]];
            serverFlags[l] = new byte[array15[l]];
            menuCounts[l] = new int[array15[l]];
            menuOffsets[l] = new int[array15[l]];
            serverTags[l] = new String[array15[l]];
            menuTypes[l] = new byte[array15[l]];
            menuDescs[l] = new String[array15[l]];
            menuGroups[l] = new String[array15[l]][];
            menuWeights[l] = new int[array15[l]];
            int n2 = 0;
            for (int n3 = 0; n3 < splitText2.length - 3; ++n3) {
                if (array3[n3].equals(categoryNames[l])) {
                    serverNames[l][n2] = array4[n3];
                    cellText[l][n2] = array5[n3];
                    menuItems[l][n2] = array6[n3];
                    serverFlags[l][n2] = array14[n3];
                    menuCounts[l][n2] = array10[n3];
                    menuOffsets[l][n2] = array11[n3];
                    serverTags[l][n2] = array13[n3];
                    menuTypes[l][n2] = array12[n3];
                    // Field 4 is split on "Y". Part 0 is the description, and parts 1 and 2, when
                    // present, become the pair in menuGroups; otherwise the pair is
                    // /game/<channel>/res/ and /game/<channel>/other/.
                    final String[] splitText6 = TextUtils.splitText(array7[n3], "Y", true);
                    menuDescs[l][n2] = splitText6[0];
                    if (splitText6.length > 1) {
                        menuGroups[l][n2] = new String[] {splitText6[1], splitText6[2] };
                    }
                    else {
                        menuGroups[l][n2] = new String[] {s2 + "/res/", s2 + "/other/" };
                    }
                    menuWeights[l][n2] = array9[n3];
                    serverKeys[l][n2] = array8[n3];
                    ++n2;
                }
            }
        }
        final String s4;
        // The last line sets cursorFrame only when it is non-empty and numeric.
        if ((s4 = splitText2[splitText2.length - 1]) != null && !s4.equals("") && DeviceInfo.isNumeric(s4)) {
            cursorFrame = DeviceInfo.parseInt(s4);
        }
        // Once the tables are built, the login state is reset, input is handled and the current
        // account and password are stored.
        resetLoginState();
        handleLoginInput();
        ArrayReader.store(statusText, password, "");
    }

    /**
     * Sets the flag of every category from index 3 on, leaving the three fixed categories
     * unchanged.
     */
    private static void fillServerFlags(final int n) {
        for (int i = 3; i < cityFlags.length; ++i) {
            cityFlags[i] = (byte)n;
        }
    }

}
