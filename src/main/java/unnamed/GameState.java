/*
 * Runs a screen state machine on one static byte `state`: `update` advances the current screen
 * each frame, and `render` draws it and then the overlays. `update` first handles the modal
 * states: 50 for the country notice, 52 for country selection, 64 for the cartoon, -1 for the
 * disconnect notice and 68 for the dialog. Any other state except -100 and -2 pumps the network
 * queue, ticks the shared subsystems, sends a keep-alive and dispatches to its screen.
 * `previousState` holds where overlays and notices return to. `serverTime` with `syncLocalTime`
 * gives a clock that follows the server after one `setServerTime` call.
 */
package unnamed;

/**
 * 核心状态机：保存当前状态、更新逻辑、渲染入口
 */
public final class GameState {
    // 全局状态码
    private static byte state = 0;
    /**
     * Return target for `restoreScene`, the disconnect notice and state -3; the achievement notice
     * also writes it.
     */
    private static int previousState = 0;
    /**
     * Which country notice is open in state 50: 0 opens the country menu, 1 refreshes country
     * data, and any other value goes back to login.
     */
    private static int stageCode = 0;
    /**
     * Local time of the last keep-alive; `resetPingTimer` sets it too.
     */
    private static long lastPingTime = 0L;
    /**
     * Milliseconds between keep-alives sent from state 6 upward.
     */
    private static int pingIntervalMs = 20000;
    /**
     * Counts keep-alives sent since the last `resetRetryCount`; at 15, `update` reports a
     * disconnect with code -5.
     */
    private static int retryCount = 0;
    /**
     * Local clock reading taken when `serverTime` was last set, used to move the server time
     * forward.
     */
    private static long syncLocalTime = 0L;
    private static long serverTime = 0L;
    /**
     * State to restore when the network-message dialog (state 68) closes.
     */
    private static byte savedState = 0;

    /**
     * Set when a panel changed what the screen shows, so it is laid out and drawn again.
     */
    public static boolean needsRepaint = false;
    public static boolean needsLayout = false;

    /**
     * Returns the machine to state 0 and puts the start screen back to its first stage.
     */
    public static void reset() {
        state = 0;
        StartScreen.setStage(0);
    }

    /**
     * Per-frame logic; one call handles exactly one branch of the state chain.
     */
    public static void update() {
        if (state == 50) {
            int timeout = TipPanel.checkTimeout();
            // The notice is acted on only once `checkTimeout` returns 0; until then only hosts are
            // polled.
            if (timeout == 0) {
                if (stageCode == 0) {
                    state = 52;
                    NationPanel.openCountryMenu();
                } else if (stageCode == 1) {
                    // Asks again for the country info of the current session, enters the country
                    // and shows a wait notice; `state` stays 50 here.
                    NationPanel.sendCountryInfoReq(SaveRecord.getSessionId(), null, 0);
                    NationPanel.sendEnterCountry();
                    TipPanel.showNotice("更新数据中，请稍候...");
                } else {
                    // Any other stage code drops loaded images, save data and input and resets the
                    // login screen, but `state` is not changed in this branch.
                    Background.release();
                    SaveRecord.clear();
                    LoginScreen.reset();
                    InputState.clear();
                }
            }
            // Host polling goes on while the notice is up, so network replies still arrive.
            HostPoller.pollHosts();
        } else if (state == 52) {
            TipPanel.disableGlass();
            // The country menu runs until `updateCountry` returns 0, and then control goes to the
            // login screen (state 4).
            int result = NationPanel.updateCountry();
            if (result == 0) {
                state = 4;
                LoginScreen.reset();
            }
            HostPoller.pollHosts();
        } else if (state == 64) {
            CartonScene.update();
        } else  if (state == -1) {
            int timeout = TipPanel.checkTimeout();
            if (timeout == 0) {
                state = 4;
                // A disconnect raised from the login screen only clears the login selection; from
                // any other screen the session data is dropped and login starts again.
                if (previousState != 4) {
                    Background.release();
                    SaveRecord.clear();
                    LoginScreen.reset();
                } else {
                    LoginScreen.clearSelection();
                }
            }
        } else if (state == 68) {
            // A non-negative result closes the dialog and returns to the state saved when it
            // opened.
            if (DialogPanel.updateDialog() >= 0) {
                state = savedState;
            }
        } else if (state != -100 && state != -2) {
            // -100 与 -2 状态不做任何更新
            NetSender.advance();
            String msg = NetSender.pollMessage();
            // A queued server message interrupts the current screen: a dialog opens and the
            // current state is kept in `savedState` until it closes.
            if (msg != null) {
                DialogPanel.showDialog(msg, (short) -1, "");
                savedState = state;
                state = 68;
            }
            // Checked before the next ping, so with the 20000 ms interval the 15th unanswered
            // keep-alive leads to the -5 disconnect on the following frame, about 300 s after
            // counting began.
            if (retryCount >= 15) {
                retryCount = 0;
                showDisconnectMessage(-5);
            } else {
                // States 4 and below have no keep-alive, so their count is held at 0.
                if (state <= 4) {
                    retryCount = 0;
                }
                // Subsystems run only with a session id other than -1 or on a pre-login screen;
                // otherwise the "country destroyed" notice (type 0) is opened.
                if (SaveRecord.getSessionId() != -1L || state <= 4) {
                    TipPanel.disableGlass();
                    SaveRecord.tick();
                    Fief.update();
                    ItemTable.updateStates();
                    CityData.check();
                    SiegeMenu.tickTimers();
                    // From state 6 upward, an empty message with code 4368 is sent every
                    // `pingIntervalMs`, and each send counts toward the 15 limit.
                    if (DeviceInfo.now() - lastPingTime >= pingIntervalMs && state >= 6) {
                        NetSender.send((short) 4368, new byte[0]);
                        lastPingTime = DeviceInfo.now();
                        retryCount++;
                    }
                    ArmyData.update();
                    SyncTask.processSync();
                    HostPoller.pollHosts();
                    SceneDownloader.markReadyScenes();

                    // While the king guide is active, it takes this frame in place of the
                    // achievement notice and the current screen.
                    if (KingGuide.isActive()) {
                        KingGuide.update();
                    } else {
                        // A pending achievement notice passes the old `previousState` to
                        // `setSelectedRow`, then records the current state as the return point and
                        // shows the tip.
                        if (AchievementScreen.hasPendingNotice() && state > 4) {
                            AchievementScreen.setSelectedRow(previousState);
                            previousState = state;
                            AchievementScreen.showTip();
                            AchievementScreen.setScreenState(9);
                        }

                        if (state == 56) {
                            OpeningScene.update();
                        } else if (state == 0) {
                            StartScreen.update();
                        } else if (state == 1) {
                            // On the splash screen, a hit anywhere inside the full device
                            // rectangle goes to the login screen.
                            if (InputState.hitTest(1, 0, 0, DeviceInfo.width(), DeviceInfo.height())) {
                                state = 4;
                                LoginScreen.reset();
                                InputState.clear();
                            }
                        } else if (state == 4) {
                            LoginScreen.update();
                        } else if (state == 2) {
                            GameScreen.update();
                        } else if (state == 6) {
                            CityMapScreen.update();
                        } else if (state == 8) {
                            NationPanel.updateScreen();
                        } else if (state == 10) {
                            CityScreen.update();
                        } else if (state == 12) {
                            BuildMenu.update();
                        } else if (state == 13) {
                            FiefScene.update();
                        } else if (state == 14) {
                            BattleController.update();
                        } else if (state == 16) {
                            GeneralPanel.processState();
                        } else if (state == 18) {
                        } else if (state == 20) {
                            ClanMenu.updateMenu();
                        } else if (state == 22) {
                            // Several overlay screens (22, 28, 34, 36, 40, 42, 60, 62, 66) close
                            // when their update returns 0, and mail (24) closes on a negative
                            // result; each then calls `restoreScene`.
                            if (AchievePanel.poll() == 0) {
                                restoreScene();
                            }
                        } else if (state == 24) {
                            if (MailScreen.update() < 0) {
                                restoreScene();
                            }
                        } else if (state == 26) {
                            Market.update();
                        } else if (state == 28) {
                            if (MallScreen.handleInput() == 0) {
                                restoreScene();
                            }
                        } else if (state == 30) {
                            ChatPanel.update();
                        } else if (state == 32) {
                            ArmyMenu.handleInput();
                        } else if (state == 34) {
                            int result = RankScreen.handleInput();
                            if (result == 0) {
                                InputState.clear();
                                restoreScene();
                            }
                        } else if (state == 36) {
                            if (GarrisonPanel.updateScreen() == 0) {
                                restoreScene();
                            }
                        } else if (state == 40) {
                            if (BuildMenu.updateOwnTech() == 0) {
                                restoreScene();
                            }
                        } else if (state == 42) {
                            if (CityPanel.update() == 0) {
                                restoreScene();
                            }
                        } else if (state == 3) {
                            // Closing the main menu returns to the game screen (2) rather than to
                            // `previousState`.
                            if (MainMenu.update() == 0) {
                                state = 2;
                                GameScreen.drawMenu();
                            }
                        } else if (state == 58) {
                            SceneDownloader.update();
                        } else if (state == 60) {
                            if (SiegeMenu.runFrame() == 0) {
                                // The siege screen's `NO_VALUE` is set back to -1 before leaving
                                // it.
                                SiegeMenu.NO_VALUE = -1;
                                restoreScene();
                            }
                        } else if (state == 62) {
                            if (MenuController.tick() == 0) {
                                restoreScene();
                            }
                        } else if (state == 66) {
                            if (AchievementScreen.update() == 0) {
                                restoreScene();
                            }
                        } else if (state == -3 && ServerShiftMenu.poll() == 0) {
                            restoreScene();
                            state = (byte)previousState;
                        }
                    }
                } else {
                    showCountryMessage(0);
                }
            }

        }
    }

    /**
     * Draws the current state, then the achievement tip, the king guide (except in the opening
     * scene 56), the glass overlay and the city-map notice bar, in that order, so later items
     * cover earlier ones.
     */
    public static String render() {
        // This first chain draws only the start screen for state 0; -100 draws nothing here, and
        // the second chain below covers the remaining states.
        if (state == -100) {
        } else if (state == 0) {
            StartScreen.render();
        }
        if (state == -1) {
            TipPanel.draw();
        } else if (state == -2) {
            TipPanel.draw();
        } else if (state == 68) {
            DialogPanel.drawDialog();
        } else if (state == 1) {
            Canvas2.clear(0);
            TipPanel.drawText("开机动画演示！", 100, 100, 0);
        } else if (state == 4) {
            LoginScreen.paint();
        } else if (state == 2) {
            GameScreen.render();
        } else if (state == 6) {
            CityMapScreen.paint();
        } else if (state == 8) {
            NationPanel.render();
        } else if (state == 10) {
            CityScreen.render();
        } else if (state == 12) {
            BuildMenu.drawFrame();
        } else if (state == 13) {
            FiefScene.draw();
        } else if (state == 14) {
            BattleController.render();
        } else if (state == 16) {
            GeneralPanel.draw();
        } else if (state == 18) {
        } else if (state == 20) {
            ClanMenu.render();
        } else if (state == 22) {
            AchievePanel.draw();
        } else if (state == 24) {
            MailScreen.draw();
        } else if (state == 26) {
            Market.draw();
        } else if (state == 28) {
            MallScreen.render();
        } else if (state == 30) {
            ChatPanel.render();
        } else if (state == 32) {
            ArmyMenu.render();
        } else if (state == 34) {
            RankScreen.render();
        } else if (state == 36) {
            GarrisonPanel.drawScreen();
        } else if (state == 40) {
            BuildMenu.drawOwnTechPanel();
        } else if (state == 42) {
            CityPanel.render();
        } else if (state == 50) {
            TipPanel.draw();
        } else if (state == 52) {
            NationPanel.drawCountryState();
        } else if (state == 56) {
            OpeningScene.draw();
        } else if (state == 3) {
            MainMenu.render();
        } else if (state == 58) {
            SceneDownloader.draw();
        } else if (state == 60) {
            SiegeMenu.paint();
        } else if (state == 62) {
            MenuController.render();
        } else if (state == 64) {
            CartonScene.draw();
        } else if (state == 66) {
            AchievementScreen.draw();
        } else if (state == -3) {
            ServerShiftMenu.draw();
        }

        if (AchievementScreen.isTipShown()) {
            AchievementScreen.updateTip();
        }
        if (state != 56 && KingGuide.isActive()) {
            KingGuide.draw();
        }
        // Centers image 3030 on screen: on a 240-pixel-wide screen with a 100-pixel-wide image, x
        // is (240 - 100) / 2 = 70.
        TipPanel.drawGlass((DeviceInfo.width() - Background.imageWidth(3030, 0)) / 2, (DeviceInfo.height() - Background.imageHeight(3030, 0)) / 2);
        CityMapScreen.drawNoticeBar();
        return "aa";
    }

    /**
     * The value is narrowed to a byte, so 200 would be stored as -56; every state in use lies in
     * the byte range.
     */
    public static void setState(int value) {
        state = (byte) value;
    }

    public static int getState() {
        return state;
    }

    public static void setPreviousState(int value) {
        previousState = value;
    }

    public static int getPreviousState() {
        return previousState;
    }

    /**
     * Only previous states 6 (city map) and 13 (fief) are reopened; for any other value `state` is
     * left as it is.
     */
    public static void restoreScene() {
        if (previousState == 6) {
            CityMapScreen.open();
            state = 6;
        } else if (previousState == 13) {
            FiefScene.reload();
            state = 13;
        }
    }

    public static void showDisconnectMessage(int errorCode) {
        // Repeated disconnects while already in -1 keep the first return point instead of
        // replacing it with -1.
        if (state != -1) {
            previousState = state;
        }
        state = -1;
        String msg = "";
        // Codes -1 to -5 choose the notice text; any other code shows an empty confirm box.
        if (errorCode == -1) {
            msg = "服务器启动中，请稍候登录！";
        } else if (errorCode == -2) {
            msg = "服务器已经爆满，请稍候登录！";
        } else if (errorCode == -3) {
            msg = "服务器已经关闭，请稍候登录！";
        } else if (errorCode == -4) {
            msg = "账号异常，请您重新登录！";
        } else if (errorCode == -5) {
            msg = "已经掉线，请您重新登录！";
        }
        TipPanel.showConfirm(msg);
    }

    /**
     * Type 0 is the "country destroyed" notice and 1 the "country changed" notice; other types
     * show an empty message, and `update` then takes the login path when it is confirmed.
     */
    public static void showCountryMessage(int type) {
        state = 50;
        stageCode = type;
        String msg = "";
        if (type == 0) {
            msg = "您的所在国家已经被灭国了，请您选择加入新的国家";
        } else if (type == 1) {
            msg = "更换国家成功！";
        }
        TipPanel.showConfirm(msg);
    }

    public static void resetPingTimer() {
        lastPingTime = DeviceInfo.now();
    }

    public static void resetRetryCount() {
        retryCount = 0;
    }

    public static void setServerTime(long value) {
        // Zero or negative values are ignored, so a missing server time does not reset the clock.
        if (value > 0L) {
            serverTime = value;
            syncLocalTime = DeviceInfo.now();
        }
    }

    /**
     * Adds the local time elapsed since sync: server time 1000000 set at local 5000 gives 1003000
     * when the local clock reads 8000. Before any sync, the local clock is used as the server
     * time.
     */
    public static long getServerTime() {
        if (serverTime == 0L) {
            setServerTime(DeviceInfo.now());
        }
        return serverTime + (DeviceInfo.now() - syncLocalTime);
    }

    /**
     * Drops images and saved data and shows the login screen (state 4).
     */
    public static void enterMainMenu() {
        Background.release();
        SaveRecord.clear();
        state = 4;
        LoginScreen.reset();
    }

    /**
     * Sets the state a scene started next (a cartoon) returns to.
     */
    public static void prepare(int value) {
        setPreviousState(value);
    }

    /**
     * This and `setScene`, `switchScene`, `setScreen`, `changeState` and `changeScreen` are
     * alternate names for `setState`, with the same byte narrowing.
     */
    public static void setMode(int value) {
        setState(value);
    }

    public static int state() {
        return getState();
    }

    /**
     * Same result as `getState` and `state()`.
     */
    public static int getScene() {
        return getState();
    }

    public static void setScene(int value) {
        setState(value);
    }

    public static void switchScene(int value) {
        setState(value);
    }

    public static void setScreen(int value) {
        setState(value);
    }

    public static void changeState(int value) {
        setState(value);
    }

    public static void changeScreen(int value) {
        setState(value);
    }

    /** 覆盖层关闭后返回的状态 */
    public static void setReturnScene(int value) {
        setPreviousState(value);
    }

    /**
     * Same as `setReturnScene`: both only set `previousState`.
     */
    public static void setReturnState(int value) {
        setPreviousState(value);
    }

    public static int getReturnState() {
        return getPreviousState();
    }

    /** 返回之前的场景（只对 6 和 13 生效，见 restoreScene） */
    public static void goBack() {
        restoreScene();
    }

    /**
     * `close` and `exitMenu` behave like `goBack`.
     */
    public static void close() {
        restoreScene();
    }

    public static void exitMenu() {
        restoreScene();
    }

    public static long serverTime() {
        return getServerTime();
    }

    /**
     * The player's country session ended (0: the country is gone) or changed (1): the matching
     * notice is shown.
     */
    public static void onSessionChange(int type) {
        showCountryMessage(type);
    }
}
