/*
 * Runs the startup splash as a three-stage state machine whose state setStage, update and render
 * share through static fields. Stage 0 shows the first logo for three seconds. Stage 1 shows the
 * second logo and ends once three seconds have passed and render has loaded the game
 * configuration. Stage 2 shows the first logo with enter and exit buttons. setStage picks the
 * starting stage from the platform name, update is polled for timing and input, and render draws
 * the current stage; because the stage-1 loading happens in render, update cannot leave stage 1
 * unless render is also called.
 */
package unnamed;

/** 启动页管理类（负责游戏启动时的logo显示和启动流程） */
public final class StartScreen {
    /** 启动阶段（0=cLogo, 1=gLogo, 2=进入/退出选择） */
    private static int stage;
    /** 屏幕宽度 */
    private static int screenWidth = DeviceInfo.getScreenWidth();
    /** 屏幕高度 */
    private static int screenHeight = DeviceInfo.getScreenHeight();
    /** cLogo阶段开始时间 */
    private static long stageStartTime;
    /** gLogo等待开始时间 */
    private static long logoWaitStart = -1L;
    /** gLogo阶段的配置是否已加载 */
    private static boolean gLogoLoaded;

    /** 启动流程入口（0=初始启动，其他=显示进入/退出选择或直接进入下一界面） */
    public static void setStage(int targetStage) {
        // Only the height is refreshed here; screenWidth keeps the value read when the class was
        // loaded.
        screenHeight = DeviceInfo.getScreenHeight();
        if (targetStage == 0) {
            Platform.init();
            // The server list goes into ServerConfig with its first entry as the base URL, so an
            // empty list throws here.
            String[] urls = Platform.getServerUrls();
            ServerConfig.serverUrls = urls;
            ServerConfig.baseUrl = urls[0];
            // Four platform names get stage 0, the first logo for three seconds before the second;
            // every other platform starts directly in stage 1.
            if (Platform.getPlatform().equals("dangle") 
                || Platform.getPlatform().equals("jiugame") 
                || Platform.getPlatform().equals("UC")
                || Platform.getPlatform().equals("feiliu")) {
                stage = 0;
                Background.loadImage("cLogo.png");
                stageStartTime = DeviceInfo.now();
            } else {
                showGLogo();
            }
        } else if (Platform.getPlatform().equals("jiugame") 
                || Platform.getPlatform().equals("dangle") 
                || Platform.getPlatform().equals("UC")
                || Platform.getPlatform().equals("feiliu")) {
            // For the same four platforms a later call shows the enter/exit choice over the first
            // logo; every other platform moves straight on to the next screen.
            stage = 2;
            Background.loadImage("cLogo.png");
        } else {
            DeviceInfo.openNextScreen();
        }
    }

    /** 更新启动页状态（处理阶段切换和用户点击） */
    public static void update() {
        int choice;
        if (stage == 0) {
            // Switches to the second logo three seconds after setStage recorded the stage start.
            if (DeviceInfo.now() - stageStartTime >= 3000L) {
                showGLogo();
            }
        } else if (stage == 1) {
            // showGLogo resets the wait start to -1, so the three seconds count from the first
            // update after the switch.
            if (logoWaitStart < 0L) {
                logoWaitStart = DeviceInfo.now();
            }
            // gLogoLoaded is set only by render in stage 1, so leaving this stage needs at least
            // one rendered frame besides the elapsed time.
            if (DeviceInfo.now() - logoWaitStart >= 3000L && gLogoLoaded) {
                // 释放启动logo图片资源
                Background.releaseImage("cLogo.png");
                Background.releaseImage("gLogo.png");
                // When isSoundEnabled is true, a default player is set, state 2 is recorded as the
                // previous state and CartonScene starts; otherwise state 2 is entered and the menu
                // is drawn.
                if (GameConfig.isSoundEnabled()) {
                    GameConfig.setPlayerInfo("无名", (short)128);
                    GameState.setPreviousState(2);
                    CartonScene.start(0);
                } else {
                    GameState.setState(2);
                    GameScreen.drawMenu();
                }
            }
        } else if (stage == 2) {
            choice = -1;
            // 检测进入和退出按钮
            int enterX = 0;
            // The hit areas are 50 by 50 squares in the bottom-left and bottom-right corners;
            // touches are checked before the two key codes, and the first match wins.
            int exitX = screenWidth - 50;
            int btnY = screenHeight - 50;
            if (InputState.checkInput(1, enterX, btnY, 50, 50)) {
                choice = 0;
            } else if (InputState.checkInput(1, exitX, btnY, 50, 50)) {
                choice = 1;
            } else if (InputState.isKeyPressed(131072)) {
                choice = 0;
            } else if (InputState.isKeyPressed(262144)) {
                choice = 1;
            }
            if (choice == 0) {
                // 进入游戏
                String url = Platform.getServerUrl();
                // The visit query, carrying version, session key, channel and user id, is appended
                // only when the URL equals one fixed address; any other URL is opened unchanged.
                if (url.equals("http://game.example")) {
                    if (!url.endsWith("/")) {
                        url = url + "/";
                    }
                    url = url + "visit.action?ver=" + ServerConfig.getIntSetting() + "&cType=" + ServerConfig.buildSessionKey() + "&channel=" + Platform.getChannel() + "&userID=" + LoginScreen.statusText;
                }
                Platform.openUrl(url);
                DeviceInfo.openNextScreen();
            } else if (choice == 1) {
                // 退出游戏
                DeviceInfo.openNextScreen();
            }
        }
    }

    /** 渲染启动页（绘制当前阶段的logo和按钮） */
    public static void render() {
        if (StartScreen.stage == 0) {
            // 渲染cLogo阶段
            // JiuGame平台使用专用背景色, 其他平台白色背景
            if (Platform.getPlatform().equals("jiugame")) {
                Canvas2.setColor(16155960);
            } else {
                Canvas2.setColor(16777215);
            }
            Canvas2.fillRect(0, 0, screenWidth, screenHeight);
            Background.drawImage("cLogo.png", (screenWidth - Background.imageWidth("cLogo.png")) / 2, (screenHeight - Background.imageHeight("cLogo.png")) / 2, 0, 0);
        } else if (StartScreen.stage == 1) {
            // 渲染gLogo阶段
            Canvas2.setColor(16777215);
            Canvas2.fillRect(0, 0, screenWidth, screenHeight);
            Background.drawImage("gLogo.png", (screenWidth - Background.imageWidth("gLogo.png")) / 2, (screenHeight - Background.imageHeight("gLogo.png")) / 2, 0, 0);
            // The configuration loads once, on the first stage-1 frame, and the flag set here is
            // what update waits for before leaving stage 1.
            if (!gLogoLoaded) {
                gLogoLoaded = true;
                GameConfig.loadPassportUrl();
                GameConfig.loadScriptTimestamp();
                GameConfig.loadInfo();
                GameConfig.loadGameSettings();
            }
        } else if (StartScreen.stage == 2) {
            // 渲染进入/退出选择阶段
            Canvas2.clear();
            // JiuGame平台使用专用背景色, 其他平台白色背景
            if (Platform.getPlatform().equals("jiugame")) {
                Canvas2.setColor(16155960);
            } else {
                Canvas2.setColor(16777215);
            }
            Canvas2.fillRect(0, 0, screenWidth, screenHeight);
            Background.drawImage("cLogo.png", (screenWidth - Background.imageWidth("cLogo.png")) / 2, (screenHeight - Background.imageHeight("cLogo.png")) / 2, 0, 0);
            int btnH = TipPanel.getFrameWidth(12);
            TipPanel.drawFrameWithText(0, screenHeight - btnH, 12, 70, "进入", false);
            TipPanel.drawFrameWithText(screenWidth - 70, screenHeight - btnH, 12, 70, "退出", false);
        }
    }

    /** 显示gLogo阶段（加载并切换到gLogo） */
    private static void showGLogo() {
        // Clearing logoWaitStart makes update start the three-second wait on its next call.
        stage = 1;
        Background.loadImage("gLogo.png");
        logoWaitStart = -1L;
    }

    public static String getVisitUrl() {
        // Builds the same visit URL as the enter choice in update, but starts from
        // Platform.getBaseUrl instead of getServerUrl and returns the URL without opening it.
        String url = Platform.getBaseUrl();
        if (url.equals("http://game.example")) {
            if (!url.endsWith("/")) {
                url = url + "/";
            }
            url = url + "visit.action?ver=" + ServerConfig.getIntSetting() + "&cType=" + ServerConfig.buildSessionKey() + "&channel=" + Platform.getChannel() + "&userID=" + LoginScreen.statusText;
        }
        return url;
    }
}
