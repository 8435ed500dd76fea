/*
 * Drives an in-game screen with three states held in state: a column of three buttons anchored to
 * the bottom (0), a confirm popup over those buttons (1), and a full-screen instructions page (2).
 * drawMenu builds the button group and resets to state 0. update runs each tick, reading keys, the
 * TipPanel popup and UiLayout events, and either moves between states or hands control to
 * MainMenu, LoginScreen, StartScreen or CartonScene. render draws whatever the current state
 * needs. chooseLayout picks message by screen size and has Canvas2 prepare it before
 * drawCenteredMessage centers it. ready becomes true once the instructions page is dismissed.
 */
package unnamed;

/**
 * 游戏中交互界面
 */
public final class GameScreen {

	/**
	 * 界面状态：
	 * 0 = 选择模式，1 = 确认退出，2 = 游戏说明
	 */
	private static int state = 0;
	/**
	 * Read once at class load, so methods using this field do not see a width that changes later,
	 * unlike those that call DeviceInfo directly.
	 */
	private static int screenWidth = DeviceInfo.getScreenWidth();

	/**
	 * Set by setReady and set true when update leaves the instructions page; read back through
	 * isReady.
	 */
	private static boolean ready = false;
	/**
	 * 帧序号
	 */
	private static byte frame;
	/**
	 * 提示文本
	 */
	static String message;

	/**
	 * Name of the UiLayout group holding the buttons; every UiLayout call here passes it, so
	 * clear, begin, finish, draw and getEvent all address the same group.
	 */
	private static String menuName;
	/**
	 * 确认菜单的选择结果
	 */
	private static int menuResult = 0;
	/**
	 * Drawn as the confirm tip in state 1; only the static block assigns it.
	 */
	private static String tipText;

	static {
		Canvas2.getFontHeight();
		// Starts at -1 so the first increment in render's state 2 makes it 0.
		frame = -1;
		message = "";
		menuName = "";
		tipText = "";
	}

	/**
	 * 设置游戏交互界面对象是否完成加载
	 */
	public static void setReady(boolean ready) {
		GameScreen.ready = ready;
	}

	public static boolean isReady() {
		return ready;
	}

	/**
	 * 初始化游戏交互界面选择菜单
	 */
	public static void drawMenu() {
		// 屏幕显示
		GameScreen.chooseLayout();
		// chooseLayout runs first so message is prepared before the buttons exist; state is reset
		// so update reads button events again.
		state = 0;

		// 生成按钮大小
		int capWidth = screenWidth / 2;
		String[] btnNms = {"", "", ""};
		short collectRes = 1850;
		short collectLb = 1846;
		// Resource and label ids are consecutive from the two bases: i = 0, 1, 2 gives 1850..1852
		// and 1846..1848.
		short[] btnIDs = new short[btnNms.length];
		short[] labelIDs = new short[btnNms.length];
		for (int i = 0; i < btnIDs.length; i++) {
			btnIDs[i] = (short) (collectRes + i);
			labelIDs[i] = (short) (collectLb + i);
		}

		// The frame width of style 1 serves as the row height of each button.
		int width = TipPanel.getFrameWidth((byte) 1);
		int gap = 10;
		int x = (screenWidth - capWidth) / 2;
		// Buttons stack upward from the bottom edge: with height 320 and frame width 30, y = 320 -
		// 40 * 3 = 200, so rows sit at 200, 240 and 280; with width 240, capWidth 120 gives x =
		// 60.
		int y = DeviceInfo.getScreenHeight() - ((width + gap) * btnIDs.length);

		// 初始化底图对象
		UiLayout.clear(GameScreen.menuName, true);
		UiLayout.begin(GameScreen.menuName);
		for (int i = 0; i < btnIDs.length; i++) {
			UiLayout.create(btnNms[i], (byte) 1, btnIDs[i], labelIDs[i], btnNms[i], capWidth);
			UiLayout.addButton(GameScreen.menuName, btnNms[i], (x), y + ((width + gap) * i));
		}
		// Closes the group opened by begin; every create/addButton pair must fall between the two.
		UiLayout.finish(GameScreen.menuName, (byte) 1);
	}

	/**
	 * 切换到游戏说明状态
	 */
	public static void enterRunning() {
		// Only switches state; nothing is rebuilt, and render picks the change up on its next
		// call.
		state = 2;
	}

	/**
	 * 根据屏幕尺寸选择提示文本
	 */
	public static void chooseLayout() {
		// && binds tighter than ||, so this reads as (first test and its repeat) or the
		// layout-flag test; when it holds, the whole size chain below is skipped.
		if (!ServerConfig.buildSessionKey().equals("") && !ServerConfig.buildSessionKey().equals("") || Platform.getLayoutFlag().equals("")) {
			message = "";
			Canvas2.prepareText("");
			return;
		}
		// Exact resolutions are tested before the range branches, so height 320 and width 480
		// match here rather than the later 240–320 range.
		if (DeviceInfo.getScreenHeight() == 320 && DeviceInfo.getScreenWidth() == 480) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() == 360 && DeviceInfo.getScreenWidth() == 640) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() == 320 && DeviceInfo.getScreenWidth() == 240) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() == 240 && DeviceInfo.getScreenWidth() == 320) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() == 480 && (DeviceInfo.getScreenWidth() == 800 || DeviceInfo.getScreenWidth() == 854)) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() == 600 && DeviceInfo.getScreenWidth() == 800) {
			if(ServerConfig.buildSessionKey().equals("")) {
				message = "";
			} else {
				message = "";
			}
		} else if (DeviceInfo.getScreenHeight() == 768 && DeviceInfo.getScreenWidth() == 1024) {
			if(ServerConfig.buildSessionKey().equals("")) {
				message = "";
			} else {
				message = "";
			}
		} else if (DeviceInfo.getScreenHeight() <= 320 && DeviceInfo.getScreenWidth() <= 240) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() >= 240 && DeviceInfo.getScreenHeight() <= 320 && DeviceInfo.getScreenWidth() <= 480) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() >= 320 && DeviceInfo.getScreenHeight() <= 360 && DeviceInfo.getScreenWidth() <= 640) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() >= 360 && DeviceInfo.getScreenHeight() <= 480 && (DeviceInfo.getScreenWidth() <= 800 || DeviceInfo.getScreenWidth() <= 854)) {
			message = "";
		} else if (DeviceInfo.getScreenHeight() >= 480 && DeviceInfo.getScreenHeight() <= 600 && (DeviceInfo.getScreenWidth() <= 800 || DeviceInfo.getScreenWidth() <= 854)) {
			if(ServerConfig.buildSessionKey().equals("")) {
				message = "";
			} else {
				message = "";
			}
		} else if(DeviceInfo.getScreenHeight() >= 600) {
			if(ServerConfig.buildSessionKey().equals("")) {
				message = "";
			} else {
				message = "";
			}
		} else if (ServerConfig.buildSessionKey().equals("") && DeviceInfo.getScreenHeight() > 480) {
			message = "";
		} else {
			message = "";
		}
		// 解析文本
		Canvas2.prepareText(message);
	}

	/**
	 * 居中绘制提示文本
	 */
	public static void drawCenteredMessage() {
		// Centers the parsed block on screen: a 100x40 block on a 240x320 screen gives x = 70, y =
		// 140.
		String msg = GameScreen.message;
		// 计算各个部分的宽度
		int totalW = Canvas2.getTextBlockWidth(msg);
		int drawY = DeviceInfo.getScreenHeight();
		int drawX = screenWidth;
		int height_of_line = Canvas2.getTextBlockHeight(msg);
		int y = (drawY - height_of_line) / 2;
		int x = (drawX - totalW) / 2;

		TipPanel.drawText(msg, x, y, 0, 0);
	}

	/**
	 * 标题菜单更新处理方法
	 */
	public static void update() {
		// While the popup is active only its timeout is checked; a non-negative result hides it
		// and ends this tick without handling state.
		if(TipPanel.isActive()) {
			if (TipPanel.checkTimeout() >= 0) {
				TipPanel.setActive(false);
				return;
			}
		}
		else {
			// 标题菜单界面处理
			if (state == 0) {
				// 检测按键
				if (InputState.isKeyPressed(262144)) {
					// 显示菜单
					state = 1;
					// Centers a 200-wide popup: a 240-pixel-wide screen gives (240 - 200) / 2 =
					// 20.
					short capWidth = (short) ((DeviceInfo.getScreenWidth() - 200) / 2);

					String[] menuNms = {"", ""};

					short collectRes = 1729;
					short collectLb = 1730;

					// The row y passed to create is the resource height plus 40.
					int defaultValue = Background.getHeight(collectRes, 0);
					int height_of_line = defaultValue;
					int y = height_of_line + 40;

					for (int i = 0; i < menuNms.length; i++) {
						UiLayout.create(menuNms[i], (byte) 0, collectRes, collectLb, null, y);

						// Ids change after the first pass, so item 0 uses 1729/1730 and item 1
						// uses 1723/1724.
						collectRes = 1723;
						collectLb = 1724;
					}
					TipPanel.setupMenu(capWidth, 50, 200, 120, menuNms, 0, 0);
					// Clears input so the same press is not handled again on the next tick.
					InputState.clear();
				}

				// 检测菜单操作
				String loadSoftVer = UiLayout.getEvent(GameScreen.menuName, (byte) 3);
				if (loadSoftVer.endsWith("")) {
					// The selected index picks the target: 0 opens MainMenu under GameState 3; 1
					// and 2 both go to GameState 4 and reset LoginScreen, and 2 also shows game
					// options.
					byte choice = UiLayout.getSelectedIndex(GameScreen.menuName);
					if (choice == 0) {
						// 菜单消息
						UiLayout.clear(GameScreen.menuName, true);
						GameState.setState(3);
						MainMenu.open();
					} else if (choice == 1) {
						// 菜单消息
						UiLayout.clear(GameScreen.menuName, true);
						GameState.setState(4);
						LoginScreen.reset();
					} else if(choice == 2) {
						// 菜单消息
						UiLayout.clear(GameScreen.menuName, true);
						GameState.setState(4);
						LoginScreen.reset();
						LoginScreen.showGameOptions();
					}
				}
			}
			// 显示菜单界面操作
			else if (state == 1) {
				// A negative result carries a choice offset by 100: -100 gives 0 and returns to
				// StartScreen stage 1, -99 gives 1 and drops back to state 0; other values leave
				// the popup waiting.
				menuResult = TipPanel.pollChoice();
				if (menuResult < 0) {
					menuResult += 100;
					if (menuResult == 0) {
						// 返回到当前主菜单
						GameState.setState(0);
						StartScreen.setStage((byte) 1);
					} else if (menuResult == 1) {
						// 取消菜单
						state = 0;
					}
				}
			}
			// 游戏说明界面操作
			else if (state == 2) {
				// 检测按键或屏幕是否被触摸
				if (InputState.isKeyPressed(131072) || InputState.isKeyPressed(262144) || InputState.isKeyPressed(8192) || InputState.isKeyPressed(16) ||
						InputState.isKeyPressed(32) || InputState.isKeyPressed(64) || InputState.isKeyPressed(128) || InputState.isKeyPressed(256) ||
						InputState.isKeyPressed(512) || InputState.isKeyPressed(1024) || InputState.isKeyPressed(2048) || InputState.isKeyPressed(4096) ||
						InputState.isKeyPressed(4096) || InputState.isKeyPressed(65536) || InputState.isKeyPressed(32768) || InputState.isKeyPressed(16384) ||
						InputState.isPointerInRect(1, 0, 0, DeviceInfo.getScreenWidth(), DeviceInfo.getScreenHeight())) {
					// 切换至加载游戏场景
					Background.clear();
					// Any listed key, or a pointer anywhere on screen, starts the scene; state
					// stays 2 and ready turns true.
					CartonScene.start((byte) 1);
					ready = true;
				}
			}
		}
	}

	/**
	 * 标题菜单绘制方法
	 */
	public static void render() {
		if(state == 2) {
			// 绘制提示文本
			drawCenteredMessage();
			// frame wraps to 0 on reaching three times the text length, so index = frame / 3 keeps
			// each character highlighted for three frames.
			frame++;
			String s = "";
			int length = "".length();
			if (frame == length * 3) {
				frame = 0;
			}
			// 绘制字符
			int index = frame / 3;
			// 前串
			String frontStr = s.substring(0, index);
			// 当前闪烁字符
			String blinkStr = s.substring(index, index + 1);
			// 后串
			String followStr = s.substring(index + 1);

			// x centers the whole string; each part below is offset from it.
			int x = (DeviceInfo.getScreenWidth() - Canvas2.stringWidth("")) / 2;
			int y = DeviceInfo.getScreenHeight() - 2 * Canvas2.getFontHeight();
			// 字符宽度
			int charWidth = Canvas2.stringWidth("");

			TipPanel.drawText(frontStr == null ? "" : frontStr, x, y, 0, 16777215, 0);
			// The highlighted character is drawn 5 pixels higher; offsets of index times charWidth
			// assume every character has the same width.
			TipPanel.drawText(blinkStr == null ? "" : blinkStr, x + index * charWidth, y - 5, 0, 16777215, 0);
			TipPanel.drawText(followStr == null ? "" : followStr, x + (index + 1) * charWidth, y, 0, 16777215, 0);

			// Returning here skips buttons, overlays and the version label for the instructions
			// page.
			return;
		}

		// 绘制提示文本
		drawCenteredMessage();

		// Buttons are drawn before any overlay so the dimming fill covers them.
		UiLayout.draw(GameScreen.menuName, true, false);

		if (state == 1) {
			// State 1 dims the screen with a translucent fill, then draws the tip on top.
			Canvas2.fillRect(-2139062144, 50, 0, 0, DeviceInfo.getScreenWidth(),
					DeviceInfo.getScreenHeight());
			// 绘制提示
			TipPanel.drawTip(GameScreen.tipText, 0, 0, 0);
		}
		// 菜单绘制
		if (TipPanel.isActive()) {
			// 灰色透明遮罩
			Canvas2.fillRect(-2139062144, 50, 0, 0, DeviceInfo.getScreenWidth(),
					DeviceInfo.getScreenHeight());
			TipPanel.draw();
		}
		String versionString = Platform.getVersion();
		// Right-aligns the version text 4 pixels from the right edge at y = 1.
		int x = screenWidth - 4 - Canvas2.stringWidth(Platform.getVersion());
		TipPanel.drawText(versionString, x, 1, 16777215, 0, 0);
	}
}
