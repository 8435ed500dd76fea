/*
 * Runs a multi-screen front end as a per-frame state machine, with screens for login,
 * registration, role creation, country choice, account binding, password change and retrieval, a
 * game-options menu, a paged bulletin board and several confirm dialogs. update reads screenState,
 * runs exactly one branch and returns. Almost all state sits in static fields shared across
 * branches, so one branch often sets a field such as actionArg or bindStatus that a later branch
 * reads to know which screen to go back to. A pending progress action (pendingAction2 >= 0) or an
 * open dialog uses up the whole frame before any screen branch runs. Network traffic goes out
 * through Connection.send, with packets built in DataStore under a temporary key, or through
 * HttpClient requests whose query values are percent-encoded.
 */
package unnamed;

public final class LoginScreen {

    /**
     * Chooses the branch update runs each frame. Values handled include 0 login form, 4
     * registration, 8 account menu, 9 binding, 10 password change, 20 help text, 30 role creation,
     * 32 country choice, 38 game options, 46 registration result, 48 homepage confirm and 50
     * bulletin list.
     */
    private static int screenState;
    private static final int screenWidth = Platform.getScreenWidth();
    private static final int borderSize = UiKit.scale(2);
    private static final int bottomPadding = UiKit.scale(8);
    /**
     * While true, an open dialog's choice 0 starts requestBindInfo, and choice 1 drops the query
     * and closes the dialog.
     */
    private static boolean bindQueryPending;
    private static int cellHeight = Platform.getCellHeight();
    private static int channelId = ImageCache.nextId();
    private static int buttonHeight = UiKit.scale(8);
    private static int panelWidth2;
    private static int menuIndex;
    private static boolean backgroundDrawn = false;
    private static short[] buttonIds = new short[]{
            1755, 1762, 1760
    };

    private static short[] buttonIconIds = new short[]{
            1687, 1688, 1689, 3080, 1690, 1717
    };
    private static int columnWidth;
    private static int rowGap;
    private static int hintHeight;
    private static int panelHeight;

    public static String statusText = "";                   // login name
    /**
     * Text last taken from the "passWord" editor. An empty editor result leaves the old value in
     * place.
     */
    private static String password = "";

    private static String errorText = "";
    /**
     * Flipped by login menu item 2.
     */
    private static boolean autoConnect = true;

    /**
     * Menu key for the login form. The selected index of this menu becomes loginMode.
     */
    private static String currentMenu = "mainMenu";
    private static int loginMode;

    private static String[] buttonIds2 = new String[]{
            "i1", "i2", "b0", "b1", "b2", "b3",
            "b4", "b5", "b6", "b7", "b8", "b9"
    };

    private static boolean listEnabled = true;
    private static byte pendingAction = -1;
    private static byte mapLayer = 2;

    private static byte listMode = 6;
    private static int registFocus;
    private static String registListKey = "registList";
    /**
     * Index 0 account, 1 password, 2 password confirmation, 3 phone. Action 2 logs in with slots 0
     * and 1, and action 39 with choice 2 registers with slots 0 to 2.
     */
    private static String[] pendingArgs = new String[]{     // regist param
            "", "", "", ""
    };

    /**
     * Flipped by registration menu item 5.
     */
    private static boolean agreeTreaty = true;
    /**
     * Reused in state 46 as the focus: 0 while the scroll text has focus, 1 once the menu has it.
     */
    private static byte netMode;
    private static String accountMenuKey = "accM";
    /**
     * True while a confirm dialog opened from state 9 or state 34 waits for a choice. While it is
     * set, those states only poll the dialog.
     */
    private static boolean accountBindFlag;
    private static String bindPhone;
    private static String bindAccount = "";
    private static String bindPassword = "";
    private static String bindTelNum = "";
    /**
     * Menu key shared by states 9 and 34, so bindInputState holds the selected index of whichever
     * of those menus is active.
     */
    private static String bindActionKey = "binding";
    private static int bindInputState;
    private static int alterStep;
    private static String alterAccount = "";
    private static String alterValue1 = "";
    private static String alterValue2 = "";
    private static String alterValue3 = "";
    private static String alterKey = "alterPW";
    /**
     * Help page number, kept between 0 and 4 by the previous and next items of state 21.
     */
    private static short helpIndex = -1;
    private static String helpMenu;
    private static int helpOpIndex;
    /**
     * Cursor in role creation. 0 up to g0+g1-1 covers the tiles of both groups (g0 and g1 being
     * the lengths of tileGrid[0] and tileGrid[1]), g0+g1 is the name field, g0+g1+1 is submit and
     * g0+g1+2 is the country step. Adding 100 marks a value as a selection.
     */
    private static int cursorRow;
    private static short selectedGroup;
    private static String helpSubText;
    /**
     * Two tile groups for role creation. The lengths of tileGrid[0] and tileGrid[1] give the group
     * sizes, and tileGrid[0][0][1] is read as the top y of the tappable grid.
     */
    private static short[][][] tileGrid;
    private static short[][][] itemSizes;
    private static int highlightHeight;
    private static int colWidth;
    private static int visibleCount;
    private static int scrollOffset;
    /**
     * Index over both groups combined, not within one group, so it also indexes the eight-entry
     * avatarIds array used when the world is entered. -1 is treated as no choice made.
     */
    private static int selectedSlot;
    private static int gridOffsetX;
    private static int firstColX;
    private static int rightEdge;
    private static int middleY;
    /**
     * Sub-mode of state 32: 0 list and buttons, 2 confirming a country, 4 help text.
     */
    private static byte countryMode;
    /**
     * Page 0 or 1 of the country list, and the first index into countryIds.
     */
    private static short countryIndex;
    /**
     * Focus in state 32: 1 means the chooseCountry menu buttons, 0 means the country list.
     */
    private static byte buildingType;
    /**
     * Holds the chosen country id between its confirmation in state 32 and action 23, which sends
     * it as a long.
     */
    private static long lastUpdateTime;
    private static long[][] countryIds;
    private static String activityInfo;
    /**
     * Focus on the bulletin screen: 0 the list, 1 previous page, 2 page entry, 3 next page, 4
     * return.
     */
    private static int activityIndex;
    /**
     * Touch rectangle for the return button, read as x, y, width, height.
     */
    private static short[] returnButtonBounds;
    private static int[] prevButtonBounds;
    private static int[] nextButtonBounds;
    private static int[] pageButtonBounds;
    private static int bulletinIndex;
    private static int chatIndex;
    /**
     * Loading flag of the bulletin screen. While it is true, a loading indicator is drawn and page
     * changes are refused.
     */
    private static boolean chatEnabled;
    private static String activityDetailKey;
    /**
     * Focus in state 52: 0 the scroll text, 1 the menu.
     */
    private static int activityDetailIndex;
    /**
     * True while the quit confirmation from the game-options menu is open.
     */
    private static boolean friendEnabled;
    /**
     * Messages stored by action number. Action 38 writes its connection result here.
     */
    private static String[] dialogMessages;
    /**
     * -1 when idle. Otherwise the number of the action whose progress update polls before any
     * screen is handled.
     */
    private static int pendingAction2;
    /**
     * The screen to return to for states 8, 20, 36, 48 and 55: 0 when opened from the login form,
     * 38 from game options. It also picks what action 39 does: 0 log in, 1 guest account, 2
     * registration.
     */
    private static int actionArg;
    private static String[] promptTexts;
    static String[][] serverKeys;
    static String[][] cellText;
    private static String bindToken;
    /**
     * Screen restored when the state 59 text panel closes.
     */
    private static byte bindStatus;
    private static String lookupInfo;
    private static String[] bulletinIds;
    private static String[] bulletinTitles;
    private static String[] bulletinContents;
    /**
     * Page count of the bulletin list. Typed page numbers above it are refused.
     */
    private static int bonusA;
    /**
     * Current bulletin page, 1-based. Previous only moves while it is above 1, next only while it
     * is below bonusA.
     */
    private static int bonusC;
    /**
     * Copied into chatIndex whenever the bulletin list is not waiting for its first load.
     */
    private static int bonusB;

    /**
     * Called once per frame. Every branch ends in a return, so a pending action, an open dialog or
     * one screen state handles the frame, never more than one.
     */
    public static void update() {
        if (pendingAction2 >= 0) {
            int result;
            // A negative poll result is moved up by 100, so -100 becomes 0, the value actions 23
            // and 29 require. -50 becomes 50, which fails those checks, and the action is dropped
            // at the "!= 39" test.
            if ((result = UiKit.pollProgress()) < 0) {
                result += 100;
                // For actions 0, 1, 12, 14, 24 and 28 a negative result does nothing, so
                // pendingAction2 keeps its value and is polled again next frame.
                if (pendingAction2 != 0 && pendingAction2 != 1 && pendingAction2 != 12 && pendingAction2 != 14
                        && pendingAction2 != 24 && pendingAction2 != 28) {
                    // Action 2 shows panel 1 and sends the account and password from pendingArgs.
                    // pendingAction2 is not reset here.
                    if (pendingAction2 == 2) {
                        drawDetailPanel(1);
                        Connection.send((short) 4096, LoginPacket.encode(pendingArgs[0], pendingArgs[1]));
                        Platform.log("发起登录：name=" + pendingArgs[0]);
                        return;
                    }
                    if (pendingAction2 == 18) {
                        pendingAction2 = -1;
                        // If the world is ready, the login resources are released and the world is
                        // entered with the typed name and the avatar chosen by selectedSlot.
                        // Otherwise the country page opens.
                        if (GameWorld.isReady()) {
                            GameWorld.pending = false;
                            SceneManager.prepare(4);
                            ImageCache.release("loginBakImage");
                            ImageCache.release(TitleScreen.backgroundImage);
                            Sprites.clearCache();
                            Sprites.clearFrames();
                            Music.play(2);
                            // Eight entries, so selectedSlot must be in 0..7 when this runs.
                            short[] avatarIds = new short[]{128, 129, 130, 131, 132, 717, 718, 719};
                            GameWorld.enter(helpSubText, avatarIds[selectedSlot]);
                            return;
                        }
                        openCountryPage();
                        return;
                    }
                    // Sends the country id kept in lastUpdateTime as a single long and moves on to
                    // panel 24.
                    if (pendingAction2 == 23 && result == 0) {
                        long countryId = lastUpdateTime;
                        DataStore.create("data");
                        DataStore.writeLong("data", countryId);
                        byte[] packet = DataStore.toBytes("data");
                        DataStore.remove("data");
                        Connection.send((short) 4107, packet);
                        drawDetailPanel(24);
                        return;
                    }
                    if (pendingAction2 == 29 && result == 0) {
                        pendingAction2 = -1;
                        requestClientUpdate();
                        return;
                    }
                    // Any other action with a negative result is simply cleared. Only 39 goes on
                    // to the follow-up chosen by actionArg.
                    if (pendingAction2 != 39) {
                        pendingAction2 = -1;
                        return;
                    }
                    // actionArg is read before pendingAction2 is cleared. The login item sets it
                    // to 0 and the guest item to 1 just before they call drawDetailPanel(38).
                    int choice = actionArg;
                    pendingAction2 = -1;
                    if (choice == 0) {
                        doLogin();
                    } else if (choice == 1) {
                        // The wait allows 30000 per configured server: 3 servers give 90000.
                        sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                        UiKit.showWaiting("游客帐号生成中....");
                        UiKit.setWaitTimeout(ServerConfig.servers.length * 30000);
                    } else if (choice == 2) {
                        // Registration passes an empty string where the guest path passes null,
                        // with mode 0 instead of 1.
                        sendRegisterRequest(pendingArgs[0], pendingArgs[1], pendingArgs[2], "", 0);
                        UiKit.showWaiting("注册中...\n账号:" + pendingArgs[0] + "\n" + "密码:" + pendingArgs[1]);
                        // One extra server's worth of wait: 3 servers give (3+1)*30000 = 120000.
                        UiKit.setWaitTimeout((ServerConfig.servers.length + 1) * 30000);
                    }
                }
            } else if (result == 200) {
                // A poll result of 200 swaps the action for a follow-up panel: 0 to 6, 1 to 7, 14
                // to 17, 28 to 37, anything else to 35.
                if (pendingAction2 == 0) {
                    drawDetailPanel(6);
                } else if (pendingAction2 == 1) {
                    drawDetailPanel(7);
                } else if (pendingAction2 == 14) {
                    drawDetailPanel(17);
                } else if (pendingAction2 == 28) {
                    drawDetailPanel(37);
                } else {
                    drawDetailPanel(35);
                }
            } else if (pendingAction2 == 38) {
                // Applies the proxy address and reports one of three outcomes: -1 failed and falls
                // back to direct, 0 proxy, anything else direct.
                int mode = DataStore.applyConnection(ServerConfig.getProxyAddress());
                drawDetailPanel(39);
                String message;
                if (mode == -1) {
                    message = "配置失败，默认使用连接方式：直连！";
                } else if (mode == 0) {
                    message = "配置成功，连接方式：代理！";
                } else {
                    message = "配置成功，连接方式：直连！";
                }

                // The message goes to the index pendingAction2 holds after drawDetailPanel(39) has
                // run.
                dialogMessages[pendingAction2] = message;
            }
            return;
        }

        // An open dialog blocks every screen. Choice 0 accepts, 1 declines, and any other value
        // returns so the dialog is polled again next frame.
        if (UiKit.isDialogShown()) {
            if (bindQueryPending) {
                int choice;
                if ((choice = UiKit.getDialogChoice()) != 0) {
                    if (choice == 1) {
                        bindQueryPending = false;
                        UiKit.setDialogShown(false);
                    }
                    return;
                }
                bindQueryPending = false;
                requestBindInfo();
                UiKit.setDialogShown(false);
                UiKit.showWaiting("获取账号绑定信息");
            } else if (UiKit.getDialogChoice() >= 0) {
                UiKit.setDialogShown(false);
            }
            return;
        }

        // Login form. Editor results are copied into statusText and password before the menu is
        // updated, so an item acted on this frame sees the newest text.
        if (screenState == 0) {
            String input;
            if (!(input = Input.getText("account")).equals("")) {
                statusText = input;
            }

            if (!(input = Input.getText("passWord")).equals("")) {
                password = input;
            }

            // Key 262144 on its own, without 131072, moves the selection to item "b8".
            if (!Input.isPressed(131072) && Input.isPressed(262144)) {
                UiKit.playKeySound();
                Menu.selectById(currentMenu, "b8");
                Input.clear();
            }

            // Read before Menu.update, so the key click plays only when the previous selection was
            // the account or password field.
            byte selected = Menu.getSelected(currentMenu);
            // These key presses are swallowed after the optional click, so the menu never sees
            // them.
            if (Input.isPressed(8192) || Input.isPressed(16) || Input.isPressed(32) || Input.isPressed(64) || Input.isPressed(128) || Input.isPressed(256) || Input.isPressed(512) || Input.isPressed(1024)
                    || Input.isPressed(2048) || Input.isPressed(4096) || Input.isPressed(16384) || Input.isPressed(32768) || Input.isPressed(4) || Input.isPressed(8)) {
                if (selected == 0 || selected == 1) {
                    UiKit.playKeySound();
                }

                Input.clear();
            }

            // A state ending in "2" is treated as activation of the item selected after this
            // update.
            String state = Menu.update(currentMenu, 3);
            loginMode = Menu.getSelected(currentMenu);
            if (state != null && state.endsWith("2")) {
                if (loginMode == 0) {
                    Input.openEditor("account", "账号", statusText, 0, 3, 16, 3, false);
                } else if (loginMode == 1) {
                    Input.openEditor("passWord", "密码", password, 0, 6, 12, 3, true);
                } else if (loginMode == 2) {
                    autoConnect = !autoConnect;
                } else if (loginMode == 3) {
                    // With connection mode 0 the connection panel 38 comes first. Action 39 then
                    // logs in, because actionArg was set to 0.
                    if (DataStore.getConnectionMode() != 0) {
                        doLogin();
                    } else {
                        actionArg = 0;
                        drawDetailPanel(38);
                    }
                } else if (loginMode == 4) {
                    SceneManager.setScene(2);
                    TitleScreen.show();
                } else if (loginMode == 5) {
                    openRegister();
                } else if (loginMode == 6) {
                    actionArg = 0;
                    openSettings();
                } else if (loginMode == 7) {
                    actionArg = 0;
                    openAccountManage();
                } else if (loginMode == 8) {
                    // Same ordering as login: with connection mode 0, actionArg 1 makes action 39
                    // create the guest account after the connection is configured.
                    if (DataStore.getConnectionMode() == 0) {
                        actionArg = 1;
                        drawDetailPanel(38);
                    } else {
                        sendRegisterRequest("vistor4", "123456", "123456", null, 1);
                        UiKit.showWaiting("游客帐号生成中....");
                        // Here the server count comes from AppInfo rather than ServerConfig.
                        UiKit.setWaitTimeout((AppInfo.getServers().length + 1) * 30000);
                    }
                } else if (loginMode == 9) {
                    actionArg = 0;
                    screenState = 20;
                    // Help text in state 20. actionArg 0 brings the player back to this form when
                    // it closes.
                    TextPanel.show(worldMapHelpText);
                } else if (loginMode == 10) {
                    // Channel ids starting with "000036" get a not-available message. Others get a
                    // confirm dialog that state 48 handles.
                    if (AppInfo.getChannelId().startsWith("000036")) {
                        UiKit.showMessage("功能暂未开放");
                    } else {
                        UiKit.showConfirm("是否前往官网并退出游戏", 0);
                        screenState = 48;
                        actionArg = 0;
                    }
                }
            }

            return;
        }

        // Registration. Each editor result is stored only when it is non-empty and changed, and
        // the phone number only when it is numeric.
        if (screenState == 4) {
            String input;
            if (!(input = Input.getText("registAccount")).equals("") && !input.equals(pendingArgs[0])) {
                pendingArgs[0] = input;
            }

            if (!(input = Input.getText("registPassword")).equals("") && !input.equals(pendingArgs[1])) {
                pendingArgs[1] = input;
            }

            if (!(input = Input.getText("registPasswordSure")).equals("") && !input.equals(pendingArgs[2])) {
                pendingArgs[2] = input;
            }

            // The else-if chain means the submit and back keys are only checked on frames when the
            // phone field did not change.
            if (!(input = Input.getText("registTel")).equals("") && !input.equals(pendingArgs[3]) && Platform.isNumber(input)) {
                pendingArgs[3] = input;
            } else if (Input.isPressed(131072)) {
                submitRegister();
                Input.clear();
            } else if (Input.isPressed(262144)) {
                UiKit.playKeySound();
                // Key 262144 jumps to the last menu item, which activates leaveRegister.
                Menu.select(registListKey, Menu.getCount(registListKey) - 1);
                Input.clear();
            }

            // Items 0 to 3 are the text fields. The key click on the swallowed keys below plays
            // only for them.
            registFocus = Menu.getSelected(registListKey);
            if (Input.isPressed(8192) || Input.isPressed(16) || Input.isPressed(32) || Input.isPressed(64) || Input.isPressed(128) || Input.isPressed(256) || Input.isPressed(512) || Input.isPressed(1024)
                    || Input.isPressed(2048) || Input.isPressed(4096) || Input.isPressed(16384) || Input.isPressed(32768)) {
                if (registFocus >= 0 && registFocus <= 3) {
                    UiKit.playKeySound();
                }

                Input.clear();
            }

            if (Menu.update(registListKey, 3).endsWith("2")) {
                if (registFocus == 0) {
                    Input.openEditor("registAccount", "账号", pendingArgs[0], 0, 3, 16, 3, false);
                } else if (registFocus == 1) {
                    Input.openEditor("registPassword", "密码", pendingArgs[1], 0, 6, 12, 3, false);
                } else if (registFocus == 2) {
                    Input.openEditor("registPasswordSure", "确认密码", pendingArgs[2], 0, 6, 12, 3, false);
                } else if (registFocus == 3) {
                    Input.openEditor("registTel", "手机号码", pendingArgs[3], 0, 3, 11, 1, false);
                } else if (registFocus == 4) {
                    screenState = 42;
                    // Shows the treaty. State 42 returns to state 4 once updateTreaty reports 0.
                    drawDetailPanel(treatyAction);
                } else if (registFocus == 5) {
                    agreeTreaty = !agreeTreaty;
                } else if (registFocus == 6) {
                    submitRegister();
                } else if (registFocus == 7) {
                    leaveRegister();
                }

                Input.clear();
            }

            return;
        }

        // Role creation: pick a tile from one of two groups, type a name, then submit.
        if (screenState == 30) {
            String name;
            if (!(name = Input.getText("registPlayername")).equals("")) {
                helpSubText = name;
            }

            // Touching the left arrow moves the cursor back but never below 0.
            if (Input.isTouched(1, firstColX, middleY, Sprites.getWidth(1644, 0), Sprites.getHeight(1644, 0))) {
                if (cursorRow > 0) {
                    cursorRow--;
                }

                Input.clear();
            } else if (Input.isTouched(1, rightEdge, middleY, Sprites.getWidth(1644, 0), Sprites.getHeight(1644, 0))) {
                // Touching the right arrow moves the cursor forward, but never past the last tile
                // (g0+g1-1).
                if (cursorRow < tileGrid[0].length + tileGrid[1].length - 1) {
                    cursorRow++;
                }

                Input.clear();
            } else if (Input.isTouched(1, firstColX + gridOffsetX, tileGrid[0][0][1], 3 * colWidth, 2 * highlightHeight)) {
                int column = (Input.getPointerX() - (firstColX + gridOffsetX)) / colWidth;
                int row = (Input.getPointerY() - tileGrid[0][0][1]) / highlightHeight;
                // With g0 = 4, scrollOffset 1 and a tap on row 1, column 2: 4 + 2 + 1 = 7, and the
                // added 100 gives 107, which the next step treats as a selection of tile 7.
                cursorRow = (row == 1 ? tileGrid[0].length : 0) + column + scrollOffset;
                cursorRow += 100;
                Input.clear();
            }

            // results offset by 100 mark a selection
            if ((cursorRow = UiKit.navigateGrid(cursorRow, tileGrid, itemSizes, 0, 0, 3)) >= 100) {
                // After the 100 is taken off, a tile index below g0 sets group 1 and one below
                // g0+g1 sets group 0. Either way the cursor then jumps to the name field.
                if ((cursorRow -= 100) < tileGrid[0].length) {
                    selectedGroup = 1;
                    selectedSlot = cursorRow;
                    cursorRow = tileGrid[0].length + tileGrid[1].length;
                } else if (cursorRow < tileGrid[0].length + tileGrid[1].length) {
                    selectedGroup = 0;
                    selectedSlot = cursorRow;
                    cursorRow = tileGrid[0].length + tileGrid[1].length;
                } else if (cursorRow == tileGrid[0].length + tileGrid[1].length) {
                    Input.openEditor("registPlayername", "名字", helpSubText, 0, 3, 10, 0, false);
                } else if (cursorRow == tileGrid[0].length + tileGrid[1].length + 1) {
                    // A name that is empty or contains a space gets panel 15. One shorter than two
                    // characters gets panel 40. Without a tile choice, panel 16 shows and the
                    // cursor returns to the first tile.
                    if (!helpSubText.equals("") && helpSubText.indexOf(" ") < 0) {
                        if (helpSubText.length() < 2) {
                            drawDetailPanel(40);
                            cursorRow = tileGrid[0].length + tileGrid[1].length;
                        } else if (selectedSlot == -1) {
                            drawDetailPanel(16);
                            cursorRow = 0;
                        } else {
                            // The group is derived again from selectedSlot, so the packet stays
                            // consistent even if the group was last set by a different selection.
                            if (selectedSlot < tileGrid[0].length) {
                                selectedGroup = 1;
                            } else if (selectedSlot < tileGrid[0].length + tileGrid[1].length) {
                                selectedGroup = 0;
                            }

                            // Packet 4102 carries the name, then the group and the combined slot,
                            // each as a single byte.
                            DataStore.create("data");
                            DataStore.writeString("data", helpSubText);
                            DataStore.writeByte("data", (byte) selectedGroup);
                            DataStore.writeByte("data", (byte) selectedSlot);
                            byte[] packet = DataStore.toBytes("data");
                            DataStore.remove("data");
                            Connection.send((short) 4102, packet);
                            drawDetailPanel(14);
                        }
                    } else {
                        drawDetailPanel(15);
                        cursorRow = tileGrid[0].length + tileGrid[1].length;
                    }
                } else if (cursorRow == tileGrid[0].length + tileGrid[1].length + 2) {
                    confirmCountryChoice();
                }
            } else if (cursorRow <= -100) {
                // A value of -100 or less is turned back into a plain cursor: -103 becomes 3.
                cursorRow = -cursorRow - 100;
            }

            // Scrolling keeps the cursor's column within the visible window. With visibleCount 3,
            // column 4 gives offset 2, and any column below 3 gives offset 0.
            if (cursorRow >= 0 && cursorRow < tileGrid[0].length + tileGrid[1].length) {
                int column = cursorRow - (cursorRow >= tileGrid[0].length ? tileGrid[0].length : 0);
                if (column + 1 - visibleCount > 0) {
                    scrollOffset = column + 1 - visibleCount;
                } else {
                    scrollOffset = 0;
                }
            }

            return;
        }

        // Country choice. Focus moves between the chooseCountry menu (buildingType 1) and the
        // country list (buildingType 0). A soft key result of 2, or an activation, confirms the
        // focused item.
        if (screenState == 32) {
            if (countryMode == 0) {
                boolean confirmed = false;
                int softKey;
                if ((softKey = UiKit.pollSoftKey()) == 0) {
                    if (Input.isPressed(131072)) {
                        buildingType = 1;
                        UiKit.playKeySound();
                        Menu.select("chooseCountry", 0);
                        Input.clear();
                        return;
                    }

                    if (Input.isPressed(262144)) {
                        buildingType = 1;
                        UiKit.playKeySound();
                        Menu.select("chooseCountry", Menu.getCount("chooseCountry") - 1);
                        Input.clear();
                        return;
                    }

                    // With the first menu button focused, a press of key 1 moves focus to the
                    // list. A held key 1 is swallowed instead.
                    if (buildingType == 1 && Menu.getSelected("chooseCountry") == 0) {
                        if (Input.isPressed(1)) {
                            buildingType = 0;
                        } else if (Input.isDown(1)) {
                            Input.clear();
                        }
                    }

                    String state;
                    // The focused component is updated in mode 3 and the other in mode 2. A menu
                    // state ending in "1" pulls focus to the menu.
                    if ((state = Menu.update("chooseCountry", buildingType == 1 ? 3 : 2)).endsWith("2")) {
                        confirmed = true;
                        Input.clear();
                    } else if (state.endsWith("1")) {
                        buildingType = 1;
                        return;
                    }

                    int listResult = ListView.update("chooseCountry", buildingType == 0 ? 3 : 2);
                    // On the list, a result equal to the count (one past the last row) moves focus
                    // to the menu, -100 or less pulls focus to the list, and 10000 or more
                    // confirms the row. An empty list is ignored while it has focus.
                    if (ListView.getCount("chooseCountry") > 0 || buildingType != 0) {
                        if (listResult == ListView.getCount("chooseCountry") && buildingType == 0) {
                            buildingType = 1;
                            Input.clear();
                        } else if (listResult <= -100) {
                            buildingType = 0;
                        } else if (listResult >= 10000) {
                            confirmed = true;
                            buildingType = 0;
                        }
                    }
                }

                if (softKey == 2 || confirmed) {
                    if (buildingType == 0) {
                        TextPanel.setStyle(0);
                        // Shows the selected country from the current page, then panel 30.
                        TextPanel.showCountry(countryIds[countryIndex][ListView.getSelected("chooseCountry")], null, 1);
                        drawDetailPanel(30);
                    } else if (buildingType == 1) {
                        byte option;
                        // Button 0 switches between pages 0 and 1 and records the switch. Button 1
                        // shows help text, and button 2 goes to confirmCountryChoice.
                        if ((option = Menu.getSelected("chooseCountry")) == 0) {
                            if (countryIndex == 0) {
                                setupCountryPage((short) 1);
                                Stats.record("countrylist_change", 3137, 3137);
                            } else if (countryIndex == 1) {
                                setupCountryPage((short) 0);
                                Stats.record("countrylist_change", 3138, 3138);
                            }
                        } else if (option == 1) {
                            countryMode = 4;
                            TextPanel.show("1.城池数:国家拥有的城池数越多,国家实力越强.\n2.国家区别:不同的国家有不同的名将会帮你守城,国家分布在世界各地.\n3.更多说明:等你强大了,可以建立自己的国家.");
                        } else if (option == 2) {
                            confirmCountryChoice();
                        }
                    }
                }
            } else if (countryMode == 2) {
                int answer;
                // handleCountryConfirm returning 0 goes back to page 0. Returning 1 keeps the
                // chosen id for action 23.
                if ((answer = handleCountryConfirm()) == 0) {
                    setupCountryPage((short) 0);
                } else if (answer == 1) {
                    lastUpdateTime = countryIds[countryIndex][ListView.getSelected("chooseCountry")];
                    drawDetailPanel(23);
                }
            } else if (countryMode == 4) {
                if (TextPanel.update() == 0) {
                    countryMode = 0;
                }
            }

            return;
        }

        // Account menu. Item 3 returns to the screen stored in actionArg.
        if (screenState == 8) {
            if (Input.isPressed(262144)) {
                UiKit.playKeySound();
                Menu.select(accountMenuKey, Menu.getCount(accountMenuKey) - 1);
                Input.clear();
            }

            if (Menu.update(accountMenuKey, 3).endsWith("2")) {
                byte option;
                if ((option = Menu.getSelected(accountMenuKey)) == 0) {
                    // The binding text is requested only once. After that, bindToken is shown
                    // directly in state 59.
                    if (bindToken.equals("")) {
                        requestBindInfo();
                        UiKit.showWaiting("获取账号绑定信息");
                    } else {
                        screenState = 59;
                        TextPanel.show(bindToken);
                    }
                } else if (option == 1) {
                    openAlterPassword();
                } else if (option == 2) {
                    // The password-retrieval address is fetched over HTTP only when lookupInfo is
                    // empty. After that it opens directly in state 60.
                    if (lookupInfo.equals("")) {
                        HttpClient.request(6, "system/user/reset-password.action?channelId=" + AppInfo.getChannelId());
                        UiKit.showWaiting("获取找回密码信息");
                    } else {
                        screenState = 60;
                        WebPanel.open(lookupInfo, (short) 1722, "找回密码");
                    }
                } else if (option == 3) {
                    screenState = actionArg;
                }
            }

            return;
        }

        if (screenState == 20) {
            // Any result of 0 or more closes the help text.
            if (TextPanel.update() >= 0) {
                screenState = actionArg;
            }

            return;
        }

        if (screenState == 21) {
            // Read before Menu.update, like the other screens, so the action uses the item that
            // was selected before this frame's movement.
            helpOpIndex = Menu.getSelected(helpMenu);
            if (Menu.update(helpMenu, 3).endsWith("2")) {
                if (helpOpIndex == 0) {
                    if (--helpIndex < 0) {
                        helpIndex = 0;
                    }
                } else if (helpOpIndex == 1) {
                    if (++helpIndex > 4) {
                        helpIndex = 4;
                    }
                } else if (helpOpIndex == 2) {
                    leaveHelpPage();
                }

                Input.clear();
            }

            return;
        }

        if (screenState == 9) {
            // A confirmed dialog checks the fields: a missing account or password gives panel 3, a
            // password under six characters gives panel 5, and otherwise panel 12 continues.
            if (accountBindFlag) {
                int choice;
                if ((choice = UiKit.getDialogChoice()) != 0) {
                    if (choice == 1) {
                        accountBindFlag = false;
                    }
                    return;
                }

                int nextAction;
                if (!bindAccount.equals("") && !bindPassword.equals("")) {
                    if (bindPassword.length() < 6) {
                        nextAction = 5;
                    } else {
                        nextAction = 12;
                    }
                } else {
                    nextAction = 3;
                }

                drawDetailPanel(nextAction);
                accountBindFlag = false;
            } else {
                String input;
                // Editor results are copied only when non-empty.
                if (!(input = Input.getText("bindingAccount")).equals("")) {
                    bindAccount = input;
                }

                if (!(input = Input.getText("bindingPassWord")).equals("")) {
                    bindPassword = input;
                }

                if (!(input = Input.getText("bindingTelNum")).equals("")) {
                    bindTelNum = input;
                }

                bindInputState = Menu.getSelected(bindActionKey);
                if (Menu.update(bindActionKey, 3).endsWith("2")) {
                    if (bindInputState == 0) {
                        Input.openEditor("bindingAccount", "账号", bindAccount, 0, 3, 16, 0, false);
                    } else if (bindInputState == 1) {
                        Input.openEditor("bindingPassWord", "密码", bindPassword, 0, 3, 10, 0, true);
                    } else if (bindInputState == 2) {
                        Input.openEditor("bindingTelNum", "手机号码", bindTelNum, 0, 3, 11, 0, true);
                    } else if (bindInputState == 3) {
                        UiKit.showConfirm("将使用您的手机号码发送一条短信到106695xxx进行账号绑定。本条信息免费，只收取通讯费。\n您确定发送吗?", 0);
                        accountBindFlag = true;
                    } else if (bindInputState == 4) {
                        openAccountManage();
                    }
                }
            }

            return;
        }

        // Password change. Each field is stored only when it is non-empty and changed.
        if (screenState == 10) {
            String input;
            if (!(input = Input.getText("alterAcc")).equals("") && !input.equals(alterAccount)) {
                alterAccount = input;
            }

            if (!(input = Input.getText("originPassword")).equals("") && !input.equals(alterValue1)) {
                alterValue1 = input;
            }

            if (!(input = Input.getText("newPassword")).equals("") && !input.equals(alterValue2)) {
                alterValue2 = input;
            }

            if (!(input = Input.getText("surePassword")).equals("") && !input.equals(alterValue3)) {
                alterValue3 = input;
            }

            alterStep = Menu.getSelected(alterKey);
            if (Menu.update(alterKey, 3).endsWith("2")) {
                if (alterStep == 0) {
                    Input.openEditor("alterAcc", "请输入账号", alterAccount, 0, 3, 16, 0, false);
                } else if (alterStep == 1) {
                    Input.openEditor("originPassword", "请输入原密码", alterValue1, 0, 6, 12, 0, false);
                } else if (alterStep == 2) {
                    Input.openEditor("newPassword", "请输入新密码", alterValue2, 0, 6, 12, 0, false);
                } else if (alterStep == 3) {
                    Input.openEditor("surePassword", "确认密码", alterValue3, 0, 6, 12, 0, false);
                } else if (alterStep == 4) {
                    // Checks run in a fixed order: account, old password, new password, repeat,
                    // then match, then length. Only the first failure is shown.
                    if (alterAccount.equals("")) {
                        UiKit.showMessage("请输入账号!");
                        return;
                    }

                    if (alterValue1.equals("")) {
                        UiKit.showMessage("请输入原密码!");
                        return;
                    }

                    if (alterValue2.equals("")) {
                        UiKit.showMessage("请输入新密码!");
                        return;
                    }

                    if (alterValue3.equals("")) {
                        UiKit.showMessage("请输入二次新密码!");
                        return;
                    }

                    if (!alterValue3.equals(alterValue2)) {
                        UiKit.showMessage("两次输入的密码不相符!");
                        return;
                    }

                    // The repeat equals the new password at this point, so its length is the new
                    // password's length. "abc12" fails, "abc123" passes.
                    if (alterValue3.length() < 6) {
                        UiKit.showMessage("新密码不能少于6位！");
                    } else {
                        String account = alterAccount;
                        String oldPassword = alterValue1;
                        String newPassword = alterValue2;
                        String repeatPassword = alterValue3;
                        // Every value is percent-encoded before it goes into the query string.
                        HttpClient.request(2, "system/user/password.action?username=" + encodeQueryValue(account) + "&oldPassword=" + encodeQueryValue(oldPassword) + "&newPassword=" + encodeQueryValue(newPassword) + "&repeatPassword=" + encodeQueryValue(repeatPassword));
                        UiKit.showWaiting("请求修改密码,请稍候...");
                    }
                } else if (alterStep == 5) {
                    openAccountManage();
                }
            }

            return;
        }

        if (screenState == 28) {
            updateRoleScreen();
            return;
        }

        if (screenState == 34) {
            // In this screen both choices only clear the flag. Other values leave the dialog
            // waiting.
            if (accountBindFlag) {
                int choice;
                if ((choice = UiKit.getDialogChoice()) == 0) {
                    accountBindFlag = false;
                } else if (choice == 1) {
                    accountBindFlag = false;
                }
            } else {
                String input;
                if (!(input = Input.getText("findAccount")).equals("")) {
                    bindPhone = input;
                }

                bindInputState = Menu.getSelected(bindActionKey);
                if (Menu.update(bindActionKey, 3).endsWith("2")) {
                    if (bindInputState == 0) {
                        Input.openEditor("findAccount", "账号", bindPhone, 0, 3, 10, 0, false);
                    } else if (bindInputState == 1) {
                        // An empty account is refused before any confirmation is shown.
                        if (bindPhone.equals("")) {
                            UiKit.showMessage("账号不能为空");
                        } else {
                            accountBindFlag = true;
                            UiKit.showConfirm("您的账号是:" + bindPhone + "\n" + "是否发送短信到106695xxx进行密码找回。每条一元，不含通讯费！", 0);
                        }
                    } else if (bindInputState == 2) {
                        openAccountManage();
                    }
                }
            }

            return;
        }

        if (screenState == 36) {
            if (updateMessageScreen() >= 0) {
                screenState = actionArg;
            }

            return;
        }

        if (screenState == 40) {
            updateReconnectScreen();
            return;
        }

        if (screenState == 38) {
            // friendEnabled doubles as the quit-confirm flag. Choice 0 ends the game, choice 1
            // cancels.
            if (friendEnabled) {
                int choice;
                if ((choice = UiKit.getDialogChoice()) != 0) {
                    if (choice == 1) {
                        friendEnabled = false;
                    }
                    return;
                }
                SceneManager.setScene(0);
                GameApp.quit(1);
                return;
            }

            String menuKey = "gameoption";
            String state;
            // Items are told apart by their ids appearing in the activated state string, not by
            // index.
            if ((state = Menu.update("gameoption", 3)).endsWith("2")) {
                Menu.getSelected(menuKey);
                if (state.indexOf("gp_set") >= 0) {
                    // actionArg 38 makes the settings, account and help screens return to this
                    // menu.
                    actionArg = 38;
                    openSettings();
                } else if (state.indexOf("gp_manage") >= 0) {
                    actionArg = 38;
                    openAccountManage();
                } else if (state.indexOf("gp_help") >= 0) {
                    actionArg = 38;
                    screenState = 20;
                    TextPanel.show(worldMapHelpText);
                } else if (state.indexOf("gp_net") >= 0) {
                    // Three channel-id patterns get a not-available message. All others get the
                    // homepage confirm.
                    if (!AppInfo.getChannelId().startsWith("000036") && !AppInfo.getChannelId().equals("0000400000")
                            && !AppInfo.getChannelId().startsWith("000041")) {
                        UiKit.showConfirm("是否前往官网并退出游戏", 0);
                        screenState = 48;
                        actionArg = 38;
                    } else {
                        UiKit.showMessage("功能暂未开放");
                    }
                } else if (state.indexOf("gp_about") >= 0) {
                    UiKit.showMessage("SampleSoft出品\n晨星互娱发行");
                } else if (state.indexOf("gp_quit") >= 0) {
                    friendEnabled = true;
                    UiKit.showConfirm("是否退出游戏?", 0);
                } else if (state.indexOf("gp_return") >= 0) {
                    TitleScreen.show();
                    SceneManager.setScene(2);
                }
            }

            return;
        }

        // Once updateTreaty reports 0, the treaty menu and text are disposed before going back to
        // registration.
        if (screenState == 42) {
            if (updateTreaty() == 0) {
                Menu.dispose("treaty", true);
                ScrollText.close("treaty");
                screenState = 4;
            }
            return;
        }

        if (screenState == 44) {
            if (TextPanel.update() == 0) {
                screenState = 38;
            }
            return;
        }

        if (screenState == 46) {
            String menuKey = "registsuc";
            int scrollResult;
            // Focus moves to the menu when the text returns 2 or its metric 3 has reached metric
            // 7. The input is swallowed only in the first case.
            if ((scrollResult = ScrollText.update("registsuc", netMode == 0 ? 3 : 2)) == 2 || ScrollText.getMetrics(menuKey)[3] >= ScrollText.getMetrics(menuKey)[7]) {
                netMode = 1;
                if (scrollResult == 2) {
                    Input.clear();
                }
            }

            // Read before Menu.update. Key 1 on the first item hands focus back to the text.
            byte option = Menu.getSelected(menuKey);
            if (Input.isPressed(1) && netMode == 1 && option == 0) {
                netMode = 0;
                Input.clear();
            }

            if (Input.isPressed(262144)) {
                netMode = 1;
                UiKit.playKeySound();
                Menu.select(menuKey, Menu.getCount(menuKey) - 1);
                Input.clear();
            } else if (Input.isPressed(131072)) {
                netMode = 1;
                UiKit.playKeySound();
                Menu.select(menuKey, 0);
                Input.clear();
            }

            if (Menu.update(menuKey, netMode == 1 ? 3 : 2).endsWith("2")) {
                if (option == 0) {
                    // Option 0 logs in the new account, configuring the connection first when the
                    // mode is 0. Option 1 closes this view and returns to the login form.
                    if (DataStore.getConnectionMode() == 0) {
                        drawDetailPanel(38);
                    } else {
                        doLogin();
                    }
                } else if (option == 1) {
                    ScrollText.close(menuKey);
                    Menu.dispose(menuKey, true);
                    screenState = 0;
                }
            }

            return;
        }

        if (screenState == 48) {
            int choice;
            // Choice 1 returns to actionArg. Choice 0 opens the homepage and exits.
            if ((choice = UiKit.getDialogChoice()) != 0) {
                if (choice == 1) {
                    screenState = actionArg;
                }
                return;
            }
            Platform.openUrl(GameApp.getHomepage());
            Platform.exit();
            return;
        }

        if (screenState == 50) {
            // No titles yet on the first page means still loading. Otherwise chatIndex is copied
            // from bonusB, and the list is loaded while it stays 0.
            if (bulletinTitles == null && chatIndex == 0) {
                chatEnabled = true;
            } else {
                chatEnabled = false;
                chatIndex = bonusB;
            }

            if (bulletinTitles != null && chatIndex == 0) {
                loadBulletinList();
            }

            boolean selected = false;
            int action;
            // Each button hit sets focus, swallows the input and leaves the block with no action,
            // so only one button reacts per frame.
            buttons:
            {
                int softKey;
                if ((softKey = UiKit.pollSoftKey()) == 0) {
                    if (Input.isTouched(1, returnButtonBounds[0], returnButtonBounds[1], returnButtonBounds[2], returnButtonBounds[3]) || Input.isPressed(262144)) {
                        activityIndex = 4;
                        UiKit.playKeySound();
                        Input.clear();
                        action = -1;
                        break buttons;
                    }

                    if (Input.isTouched(1, prevButtonBounds[0], prevButtonBounds[1], prevButtonBounds[2], prevButtonBounds[3]) || Input.isPressed(131072)) {
                        activityIndex = 1;
                        UiKit.playKeySound();
                        Input.clear();
                        action = -1;
                        break buttons;
                    }

                    if (Input.isTouched(1, nextButtonBounds[0], nextButtonBounds[1], nextButtonBounds[2], nextButtonBounds[3])) {
                        activityIndex = 3;
                        UiKit.playKeySound();
                        Input.clear();
                        action = -1;
                        break buttons;
                    }

                    if (Input.isTouched(1, pageButtonBounds[0], pageButtonBounds[1], pageButtonBounds[2], pageButtonBounds[3])) {
                        activityIndex = 2;
                        UiKit.playKeySound();
                        Input.clear();
                        action = -1;
                        break buttons;
                    }

                    // Keys 1 and 2 step focus through 0..4, and key 65536 activates it. Key 1 from
                    // 1 returns to the list.
                    if (activityIndex != 0) {
                        if (Input.isPressed(1)) {
                            if (activityIndex <= 4) {
                                activityIndex--;
                            }

                            Input.clear();
                        } else if (Input.isPressed(2)) {
                            if (activityIndex >= 1) {
                                activityIndex++;
                            }

                            Input.clear();
                        } else if (Input.isPressed(65536)) {
                            selected = true;
                            Input.clear();
                        }
                    }

                    bulletinIndex = ListView.getSelected(activityInfo);
                    int listResult = ListView.update(activityInfo, 3);
                    // An empty list is ignored. A result equal to the count moves focus to the
                    // previous button, -100 or less back to the list, and 10000 or more opens the
                    // row.
                    if (ListView.getCount(activityInfo) != 0) {
                        if (listResult == ListView.getCount(activityInfo)) {
                            activityIndex = 1;
                        } else if (listResult <= -100) {
                            activityIndex = 0;
                        } else if (listResult >= 10000) {
                            activityIndex = 0;
                            selected = true;
                            Input.clear();
                        }
                    }
                }

                String pageText;
                int page;
                // A typed page is accepted only if it is numeric, differs from the current page,
                // lies in 1..bonusA, and no load is running. With bonusA 5 and bonusC 2, "4" loads
                // page 4 and "7" is ignored.
                if (!(pageText = Input.getText("compage")).equals("") && Platform.isNumber(pageText) && bonusC != 0
                        && !pageText.equals(bonusC + "") && !chatEnabled
                        && (page = Platform.parseNumber(pageText)) >= 1 && page <= bonusA) {
                    bonusC = page;
                    requestBulletinPage();
                    resetBulletinPage();
                    chatEnabled = true;
                    Input.clearText("compage");
                }

                if (chatEnabled) {
                    UiKit.drawLoading();
                }

                if (selected || softKey == 2) {
                    if (activityIndex == 0) {
                        action = 0;
                    } else if (activityIndex == 1) {
                        action = 1;
                    } else if (activityIndex == 2) {
                        action = 2;
                    } else if (activityIndex == 3) {
                        action = 3;
                    } else if (activityIndex == 4) {
                        action = 4;
                    } else {
                        action = -1;
                    }
                } else {
                    action = -1;
                }
            }

            if (action == 0) {
                // The id is looked up again through indexOfId, so if ids repeat, the first
                // matching entry's cached content is used.
                int index = indexOfId(bulletinIds, bulletinIds[bulletinIndex]);
                // Cached content opens at once in state 52. Otherwise the bulletin is fetched with
                // the current session.
                if (bulletinContents[index] != null) {
                    screenState = 52;
                    showSysDetail(bulletinContents[index]);
                    return;
                }
                UiKit.showWaiting("数据请求中，请稍候！！");
                String bulletinId = bulletinIds[bulletinIndex];
                HttpClient.request(8, "common/bulletin/read.action?session=" + HttpClient.getSession() + "&bulletinId=" + bulletinId + "&target=1,6,91");
            } else if (action == 1) {
                if (!chatEnabled && bonusC > 1) {
                    bonusC--;
                    requestBulletinPage();
                    resetBulletinPage();
                }
            } else if (action == 2) {
                Input.openEditor("compage", "请输入页码", bonusC + "", 0, 1, 5, 1, false);
            } else if (action == 3) {
                if (!chatEnabled && bonusC < bonusA) {
                    bonusC++;
                    requestBulletinPage();
                    resetBulletinPage();
                }
            } else if (action == 4) {
                screenState = 28;
            }

            return;
        }

        if (screenState == 52) {
            // Focus moves to the menu when the text returns 2, or when metric 3 exceeds metric 7
            // while the text still has focus.
            if (ScrollText.update(activityDetailKey, activityDetailIndex == 0 ? 3 : 2) == 2 || ScrollText.getMetrics(activityDetailKey)[3] > ScrollText.getMetrics(activityDetailKey)[7] && activityDetailIndex == 0) {
                activityDetailIndex = 1;
            }

            String menuKey = "sysDetail";
            if (Input.isPressed(262144)) {
                UiKit.playKeySound();
                Menu.select(menuKey, Menu.getCount(menuKey) - 1);
                Input.clear();
            }

            if (Menu.getSelected(menuKey) == 0 && activityDetailIndex == 1 && Input.isPressed(1)) {
                activityDetailIndex = 0;
                Input.clear();
            }

            int result;
            // The menu is disposed on any activation. Only option 0 leads back to the bulletin
            // list.
            if (Menu.update(menuKey, activityDetailIndex == 1 ? 3 : 2).endsWith("2")) {
                byte option = Menu.getSelected(menuKey);
                Menu.dispose(menuKey, true);
                if (option == 0) {
                    result = 1;
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }

            if (result == 1) {
                screenState = 50;
            }

            return;
        }

        if (screenState == 53) {
            int choice;
            // Choice 1 loads the default pack and shows the reconnect screen with promptTexts.
            // Choice 0 requests the client update and returns to the role screen.
            if ((choice = UiKit.getDialogChoice()) != 0) {
                if (choice == 1) {
                    Sprites.loadSet(ServerConfig.defaultPack, promptTexts[0], 5120);
                    Sprites.load(GameWorld.sceneImages[GameWorld.imageIndex(4)]);
                    showStatus(0, promptTexts[1]);
                    screenState = 40;
                }
                return;
            }
            requestClientUpdate();
            screenState = 28;
            return;
        }

        if (screenState == 54) {
            long characterId;
            // 0 returns to the role screen. A positive id is sent in packet 4118. A negative id
            // just waits another frame.
            if ((characterId = pickCharacter()) != 0L) {
                if (characterId > 0L) {
                    String key = "reqSelCharater";
                    DataStore.create("reqSelCharater");
                    DataStore.writeLong(key, characterId);
                    byte[] packet = DataStore.toBytes(key);
                    DataStore.remove(key);
                    Connection.send((short) 4118, packet);
                    drawDetailPanel(1);
                }

                return;
            }

            screenState = 28;
            return;
        }

        if (screenState == 55) {
            int choice;
            // Choice 1 returns to actionArg. Choice 0 opens a download page chosen by channel-id
            // prefix and exits.
            if ((choice = UiKit.getDialogChoice()) != 0) {
                if (choice == 1) {
                    screenState = actionArg;
                }
                return;
            }

            if (AppInfo.getChannelId().startsWith("000037")) {
                Platform.openUrl("http://g.uc.cn");
            } else if (AppInfo.getChannelId().startsWith("000038")) {
                Platform.openUrl("http://9Game.CN/Url.Aspx?Id=1026");
            } else {
                Platform.openUrl("http://9Game.CN/Url.Aspx?Id=1026&Type=Go");
            }

            Platform.exit();
            return;
        }

        if (screenState == 58) {
            if (updateInfoScreen() == 0) {
                screenState = 28;
            }
        } else if (screenState == 59) {
            if (TextPanel.update() == 0) {
                screenState = bindStatus;
            }
        } else if (screenState == 60) {
            if (WebPanel.update() == 0) {
                screenState = 8;
            }
        }
    }

    /**
     * Percent-encodes the UTF-8 bytes of a value for a query string. Letters, digits, '-', '_',
     * '.' and '~' pass through, and every other byte becomes '%' and two upper-case hex digits: a
     * space gives "%20", and "é" (bytes C3 A9) gives "%C3%A9". If UTF-8 is unavailable, the
     * platform default encoding is used.
     */
    private static String encodeQueryValue(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking makes the byte 0..255, so c >> 4 and c & 0x0F both index the 16-character
            // digit string.
            int c = bytes[i] & 0xFF;
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                out.append((char) c);
            } else {
                out.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
            }
        }
        return out.toString();
    }
}
