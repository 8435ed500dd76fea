package unnamed;

import java.util.Vector;

/**
 * 世界地图（GameState 状态 6）：登录后进入的城池地图。
 * The ground is the map resource MAP_ID, kept by Background under MAP_KEY (a TileMap; when the
 * resource is absent the ground is a plain fill with a tile grid). Every city the city store holds
 * stands at its tile coordinates times TILE (a city box is CITY_W by CITY_H pixels from that
 * corner), the player's own cities marked. The camera is the map position of the screen's
 * top-left corner. Arrow keys move the selection to the nearest city that way (or scroll when there
 * is none), held arrows and a dragged pointer scroll, fire or a tap on the selected city opens the
 * city screen (state 10), the left soft key opens the game menu and the right soft key jumps to the
 * player's next city. The chat strip (ChatPanel) runs over the map.
 */
public final class CityMapScreen {
    private static int screenWidth = DeviceInfo.getScreenWidth();
    private static int screenHeight = DeviceInfo.getScreenHeight();
    private static int fontHeight = Canvas2.getFontHeight();
    private static int scale = 5 * screenWidth / 240;

    /** Background's name of the world map and its resource id. */
    private static final String MAP_KEY = "worldMap";
    private static final int MAP_ID = 0;
    /** Pixels per map tile; a city's tile coordinates times TILE give its box corner. */
    private static final int TILE = 64;
    private static final int CITY_W = 128;
    private static final int CITY_H = 64;
    /** The map is never smaller than this, so the default centre (1120, 1120) lies inside it. */
    private static final int MIN_MAP_SIZE = 2240;
    /** Pixels a frame while an arrow key is held, and the hold time before that starts. */
    private static final int SCROLL_STEP = 16;
    private static final long HOLD_MS = 300L;

    private static int camX;
    private static int camY;
    private static long selectedCity = -1L;
    /** Index into getOwnCityIds() of the city the right soft key jumped to last. */
    private static int ownIndex = -1;
    private static long keyDownTime = -1L;
    /** Pointer position of the last frame while it is down, -1 when it is up. */
    private static int dragX = -1;
    private static int dragY = -1;
    /** Set once the pointer moved far enough to be a drag rather than a tap. */
    private static boolean dragged;

    /** Game menu over the map: open flag, focused row, labels and the states they open. */
    private static boolean menuOpen;
    private static int menuIndex;
    private static final String[] MENU_LABELS = {"君主", "城主", "国家", "军队", "驻防", "邮件", "聊天", "市场", "商城", "排行", "任务", "成就", "征战", "系统", "转服", "科技", "返回"};
    private static int[] menuRect;
    private static int menuRowHeight;

    /** System notices waiting for the notice bar, oldest first; the first one is shown. */
    private static Vector notices = new Vector();
    private static long noticeStart;
    private static final long NOTICE_MS = 12000L;

    /**
     * The soft-key buttons at the bottom corners: {left x, y, width, height, right x}. ChatPanel
     * places its send and back buttons on the same spots.
     */
    public static int[] layoutOf() {
        int height = TipPanel.getFrameWidth(14);
        if (height < fontHeight + 6) {
            height = fontHeight + 6;
        }
        int width = 40 + 2 * scale;
        return new int[]{0, screenHeight - height, width, height, screenWidth - width};
    }

    /** Shows the world map (state 6), loading its ground when Background holds none. */
    public static void open() {
        if (Background.getMapWidth(MAP_KEY) == 0) {
            Background.loadMap(MAP_KEY, MAP_ID, camX, camY);
        }
        GameState.setState(6);
        menuOpen = false;
        dragX = -1;
        dragY = -1;
        dragged = false;
        keyDownTime = -1L;
        ChatPanel.reset();
        setOffset(camX, camY);
        InputState.clear();
    }

    /**
     * Selects the city whose box holds map point x, y (the player's city LoginScreen centres on),
     * or the nearest city when none does.
     */
    public static void setCenter(int x, int y) {
        long[] ids = CityData.getAllIds();
        long best = -1L;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < ids.length; i++) {
            int dx = cityX(ids[i]) + CITY_W / 2 - (x + CITY_W / 2);
            int dy = cityY(ids[i]) + CITY_H / 2 - (y + CITY_H / 2);
            int dist = MathUtil.absInt(dx) + MathUtil.absInt(dy);
            if (dist < bestDist) {
                bestDist = dist;
                best = ids[i];
            }
        }
        selectedCity = best;
    }

    /** Puts the screen's top-left corner at map point x, y, kept inside the map. */
    public static void setOffset(int x, int y) {
        int maxX = mapWidth() - screenWidth;
        int maxY = mapHeight() - screenHeight;
        camX = x > maxX ? maxX : x;
        camY = y > maxY ? maxY : y;
        if (camX < 0) {
            camX = 0;
        }
        if (camY < 0) {
            camY = 0;
        }
        Background.setCameraX(MAP_KEY, camX);
        Background.setCameraY(MAP_KEY, camY);
    }

    /**
     * Enters fief fiefId (the fief scene, through the scene resource check). A cityIndex of 0 or
     * more first selects the player's city at that index on the map, which the fief scene returns
     * to; -1 keeps the selection.
     */
    public static void selectCity(int cityIndex, long fiefId) {
        long[] own = CityData.getOwnCityIds();
        if (cityIndex >= 0 && cityIndex < own.length) {
            ownIndex = cityIndex;
            focusCity(own[cityIndex]);
        }
        // The scene cannot run on platform type 3, which only gets a notice.
        if (Platform.getPlatformType() == 3) {
            TipPanel.showConfirm("当前版本客户端不能进行封地场景体验，请您下载豪华版或者标准版进行体验！");
            return;
        }
        GameState.setPreviousState(6);
        SceneDownloader.setPendingRewardId(fiefId);
        SceneDownloader.open(0);
    }

    /** FiefView's name for selectCity. */
    public static void openCity(int cityIndex, long fiefId) {
        selectCity(cityIndex, fiefId);
    }

    public static void update() {
        // Background.reset (after a fief is given up, for one) drops the ground; it is read again.
        if (Background.getMapWidth(MAP_KEY) == 0) {
            Background.loadMap(MAP_KEY, MAP_ID, camX, camY);
        }
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() >= 0) {
                TipPanel.active = false;
            }
            return;
        }
        if (menuOpen) {
            updateMenu();
            return;
        }
        // The player's cities can come with the first sync, after the map opened (centerCamera
        // then found none): the screen goes to the first of them.
        if (selectedCity < 0L && CityData.getOwnCityIds().length > 0) {
            ownIndex = 0;
            focusCity(CityData.getOwnCityIds()[0]);
        }
        // While the chat is open it takes the input; in its strip a tap or the star key opens it.
        if (ChatPanel.update() != 0 || ChatPanel.isChatActive()) {
            return;
        }
        int[] soft = layoutOf();
        if (InputState.isPressed(0x20000) || InputState.isTapped(1, soft[0], soft[1], soft[2], soft[3])) {
            openMenu();
            InputState.clear();
            return;
        }
        if (InputState.isPressed(0x40000) || InputState.isTapped(1, soft[4], soft[1], soft[2], soft[3])) {
            nextOwnCity();
            InputState.clear();
            return;
        }
        updateKeys();
        updatePointer(soft);
        Background.beginMapUpdate(MAP_KEY);
    }

    public static void paint() {
        Canvas2.setClip(0, 0, screenWidth, screenHeight);
        drawGround();
        Background.drawMapBackground(MAP_KEY);
        Background.drawMapLayer(MAP_KEY, screenWidth, screenHeight);
        drawCities();
        if (!ChatPanel.isChatActive()) {
            drawTopBar();
            drawSoftKeys();
        }
        // ChatPanel also draws an active tip panel on top.
        ChatPanel.render();
        if (menuOpen) {
            drawMenu();
        }
    }

    /**
     * Drawn over every screen after login: the oldest waiting system notice runs along the top
     * of the screen for NOTICE_MS, then the next one.
     */
    public static void drawNoticeBar() {
        if (notices.isEmpty() || GameState.getState() <= 4) {
            return;
        }
        long now = DeviceInfo.currentTimeMillis();
        if (noticeStart == 0L) {
            noticeStart = now;
        } else if (now - noticeStart > NOTICE_MS) {
            notices.removeElementAt(0);
            noticeStart = notices.isEmpty() ? 0L : now;
            Canvas2.resetScroll();
            if (notices.isEmpty()) {
                return;
            }
        }
        int height = fontHeight + 4;
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(0, 0, screenWidth, screenHeight);
        Canvas2.fillAlpha(0, 60, 0, 0, screenWidth, height);
        Canvas2.drawMarquee("noticeBar", (String) notices.elementAt(0), 4, 2, screenWidth - 8, true, 16776960);
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /** Queues a system notice for the notice bar (ChatPanel passes the system channel's texts). */
    public static void addNotice(String text) {
        if (text != null && text.length() > 0) {
            notices.addElement(text);
        }
    }

    // ------------------------------------------------------------------ input

    private static void updateKeys() {
        int[] dirs = {4, 8, 1, 2};
        boolean held = false;
        for (int d = 0; d < dirs.length; d++) {
            if (InputState.isHeld(dirs[d])) {
                held = true;
                long now = DeviceInfo.currentTimeMillis();
                if (keyDownTime < 0L) {
                    keyDownTime = now;
                } else if (now - keyDownTime >= HOLD_MS) {
                    scrollBy(d == 0 ? -SCROLL_STEP : d == 1 ? SCROLL_STEP : 0, d == 2 ? -SCROLL_STEP : d == 3 ? SCROLL_STEP : 0);
                }
            }
        }
        if (!held) {
            keyDownTime = -1L;
        }
        for (int d = 0; d < dirs.length; d++) {
            if (InputState.isPressed(dirs[d])) {
                if (!moveSelection(d)) {
                    scrollBy(d == 0 ? -TILE / 2 : d == 1 ? TILE / 2 : 0, d == 2 ? -TILE / 2 : d == 3 ? TILE / 2 : 0);
                }
                return;
            }
        }
        if (InputState.isPressed(0x10000) && selectedCity >= 0L) {
            enterCity(selectedCity);
        }
    }

    private static void updatePointer(int[] soft) {
        int px = InputState.getPointerX();
        int py = InputState.getPointerY();
        if (InputState.isPointerIn(9, 0, 0, screenWidth, soft[1])) {
            if (dragX >= 0) {
                int dx = dragX - px;
                int dy = dragY - py;
                if (dragged || MathUtil.absInt(dx) > 6 || MathUtil.absInt(dy) > 6) {
                    dragged = true;
                    scrollBy(dx, dy);
                    dragX = px;
                    dragY = py;
                }
            } else {
                dragX = px;
                dragY = py;
                dragged = false;
            }
            return;
        }
        if (dragX >= 0 && !dragged) {
            // a tap: the city under it is selected, and a second tap on it opens it
            long hit = cityAt(dragX + camX, dragY + camY);
            if (hit >= 0L) {
                if (hit == selectedCity) {
                    enterCity(hit);
                } else {
                    selectedCity = hit;
                }
            }
        }
        dragX = -1;
        dragY = -1;
        dragged = false;
    }

    /** Moves the selection to the nearest city in direction d (0 left, 1 right, 2 up, 3 down). */
    private static boolean moveSelection(int d) {
        long[] ids = CityData.getAllIds();
        int fromX = selectedCity >= 0L ? cityX(selectedCity) : camX + screenWidth / 2 - CITY_W / 2;
        int fromY = selectedCity >= 0L ? cityY(selectedCity) : camY + screenHeight / 2 - CITY_H / 2;
        long best = -1L;
        int bestDist = Integer.MAX_VALUE;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == selectedCity) {
                continue;
            }
            int dx = cityX(ids[i]) - fromX;
            int dy = cityY(ids[i]) - fromY;
            // Only cities that lie more that way than sideways count.
            boolean ahead = d == 0 ? dx < 0 && -dx >= MathUtil.absInt(dy) : d == 1 ? dx > 0 && dx >= MathUtil.absInt(dy) : d == 2 ? dy < 0 && -dy >= MathUtil.absInt(dx) : dy > 0 && dy >= MathUtil.absInt(dx);
            int dist = MathUtil.absInt(dx) + MathUtil.absInt(dy);
            if (ahead && dist < bestDist) {
                bestDist = dist;
                best = ids[i];
            }
        }
        if (best < 0L) {
            return false;
        }
        focusCity(best);
        return true;
    }

    private static void nextOwnCity() {
        long[] own = CityData.getOwnCityIds();
        if (own.length == 0) {
            TipPanel.showConfirm("您还没有城池");
            return;
        }
        ownIndex = (ownIndex + 1) % own.length;
        focusCity(own[ownIndex]);
    }

    /** Selects city id and scrolls so its box is in the middle of the screen. */
    private static void focusCity(long id) {
        selectedCity = id;
        setOffset(cityX(id) - (screenWidth - CITY_W) / 2, cityY(id) - (screenHeight - CITY_H) / 2);
    }

    private static void scrollBy(int dx, int dy) {
        setOffset(camX + dx, camY + dy);
    }

    /**
     * Opens the city screen on city id: at once when its full record is here, else after the city
     * data reply (CityScreen.applyCityInfo opens it for list index 0). The city screen returns to
     * the map.
     */
    private static void enterCity(long id) {
        int loadState = CityData.checkCityData(id);
        if (loadState < 0) {
            return;
        }
        GameState.setPreviousState(6);
        CityNet.selectedCityId = id;
        if (loadState == 0) {
            CityScreen.refresh();
            CityScreen.setTimestamp(id);
            GameState.setState(10);
        } else {
            CityScreen.setCityListIndex(0);
            CityScreen.requestCityInfo(0, id, null);
            TipPanel.showNotice("请求城池数据...");
        }
        InputState.clear();
    }

    // ------------------------------------------------------------------ game menu

    private static void openMenu() {
        menuOpen = true;
        menuIndex = 0;
        menuRowHeight = fontHeight + 8;
        int width = 0;
        for (int i = 0; i < MENU_LABELS.length; i++) {
            int w = Canvas2.stringWidth(MENU_LABELS[i]);
            if (w > width) {
                width = w;
            }
        }
        width += 40;
        int columns = MENU_LABELS.length * menuRowHeight + 10 > screenHeight - 40 ? 2 : 1;
        int rows = (MENU_LABELS.length + columns - 1) / columns;
        int height = rows * menuRowHeight + 10;
        menuRect = new int[]{(screenWidth - width * columns) / 2, (screenHeight - height) / 2, width, height, columns, rows};
    }

    private static void updateMenu() {
        int columns = menuRect[4];
        int rows = menuRect[5];
        int chosen = -1;
        if (InputState.isPressed(0x40000)) {
            menuOpen = false;
            InputState.clear();
            return;
        }
        if (InputState.isPressed(1)) {
            menuIndex = (menuIndex + MENU_LABELS.length - 1) % MENU_LABELS.length;
        } else if (InputState.isPressed(2)) {
            menuIndex = (menuIndex + 1) % MENU_LABELS.length;
        } else if (InputState.isPressed(4) && columns > 1 && menuIndex >= rows) {
            menuIndex -= rows;
        } else if (InputState.isPressed(8) && columns > 1 && menuIndex + rows < MENU_LABELS.length) {
            menuIndex += rows;
        } else if (InputState.isPressed(0x10000) || InputState.isPressed(0x20000)) {
            chosen = menuIndex;
        } else {
            for (int i = 0; i < MENU_LABELS.length; i++) {
                int[] r = menuRow(i);
                if (InputState.isTapped(1, r[0], r[1], r[2], r[3])) {
                    menuIndex = i;
                    chosen = i;
                    break;
                }
            }
        }
        if (chosen >= 0) {
            InputState.clear();
            menuOpen = false;
            openEntry(chosen);
        }
    }

    /** Opens menu entry i; each screen returns to the map through GameState.restoreScene. */
    private static void openEntry(int i) {
        String label = MENU_LABELS[i];
        if (label.equals("返回")) {
            return;
        }
        if (label.equals("聊天")) {
            ChatPanel.openChat(0);
            return;
        }
        if (label.equals("城主")) {
            // the lord of the selected city, shown in the role info screen (state 20)
            String lord = selectedCity >= 0L ? CityData.getLordName(selectedCity) : null;
            if (lord == null || lord.length() == 0) {
                TipPanel.showConfirm("没有城主");
            } else if (lord.equals(SaveRecord.getPlayerName())) {
                TipPanel.showConfirm("不能查询自己！");
            } else {
                ClanMenu.setReturnState(0);
                ClanMenu.sendRoleInfoRequest(-1L, lord);
                ClanMenu.resetDialogState(0);
                TipPanel.showNotice("请求君主信息");
                GameState.setPreviousState(6);
                GameState.setState(20);
            }
            return;
        }
        GameState.setPreviousState(6);
        if (label.equals("君主")) {
            CityPanel.initLayout();
            GameState.setState(42);
        } else if (label.equals("国家")) {
            NationPanel.init();
            GameState.setState(8);
        } else if (label.equals("军队")) {
            ArmyMenu.initialize();
            GameState.setState(32);
        } else if (label.equals("驻防")) {
            GarrisonPanel.open();
            GameState.setState(36);
        } else if (label.equals("邮件")) {
            MailScreen.open();
            GameState.setState(24);
        } else if (label.equals("市场")) {
            Market.open();
            Market.clearTab(0);
            GameState.setState(26);
        } else if (label.equals("商城")) {
            MallScreen.initScreen();
            GameState.setState(28);
        } else if (label.equals("排行")) {
            RankScreen.init();
            GameState.setState(34);
        } else if (label.equals("任务")) {
            AchievePanel.open();
            GameState.setState(22);
        } else if (label.equals("成就")) {
            // list mode 2: the screen's 返回 comes back to the map
            AchievementScreen.setListMode(2);
            AchievementScreen.openScreen(0);
            GameState.setState(66);
        } else if (label.equals("征战")) {
            SiegeMenu.setPage(0);
            GameState.setState(60);
        } else if (label.equals("系统")) {
            MenuController.open();
            GameState.setState(62);
        } else if (label.equals("转服")) {
            // switch account or move the character to another server (state -3)
            ServerShiftMenu.openMainMenu();
            GameState.setState(-3);
        } else if (label.equals("科技")) {
            // the academies of all the player's fiefs, each opening its research (state 40)
            BuildMenu.resetOwnTech();
            GameState.setState(40);
        }
    }

    /** Rectangle of menu row i: {x, y, width, height}. */
    private static int[] menuRow(int i) {
        int rows = menuRect[5];
        int col = i / rows;
        int row = i % rows;
        return new int[]{menuRect[0] + col * menuRect[2] + 5, menuRect[1] + 5 + row * menuRowHeight, menuRect[2] - 10, menuRowHeight};
    }

    private static void drawMenu() {
        int width = menuRect[2] * menuRect[4];
        Canvas2.fillAlpha(0, 50, 0, 0, screenWidth, screenHeight);
        Canvas2.fillAlpha(1714690, 90, menuRect[0], menuRect[1], width, menuRect[3]);
        TipPanel.drawFrameGrid(4, menuRect[0], menuRect[1], width, menuRect[3]);
        for (int i = 0; i < MENU_LABELS.length; i++) {
            int[] r = menuRow(i);
            TipPanel.drawFrameGrid(5, r[0], r[1] + 1, r[2], r[3] - 2);
            if (i == menuIndex) {
                TipPanel.drawFrameGrid(3, r[0] - 2, r[1] - 1, r[2] + 4, r[3] + 2);
                Canvas2.setColor(16776960);
                Canvas2.drawRect(r[0], r[1] + 1, r[2] - 1, r[3] - 3);
            }
            Canvas2.drawString(MENU_LABELS[i], r[0] + (r[2] - Canvas2.stringWidth(MENU_LABELS[i])) / 2, r[1] + (r[3] - fontHeight) / 2, 0, i == menuIndex ? 16776960 : 16777215);
        }
    }

    // ------------------------------------------------------------------ drawing

    /** Plain ground with the tile grid, under a map resource that may be absent. */
    private static void drawGround() {
        Canvas2.setColor(0x3A5A2A);
        Canvas2.fillRect(0, 0, screenWidth, screenHeight);
        Canvas2.setColor(0x47693A);
        for (int x = TILE - camX % TILE; x < screenWidth; x += TILE) {
            Canvas2.drawLine(x, 0, x, screenHeight);
        }
        for (int y = TILE - camY % TILE; y < screenHeight; y += TILE) {
            Canvas2.drawLine(0, y, screenWidth, y);
        }
    }

    /**
     * Each city on screen: its kind's image, a marker box (gold for the player's cities, white
     * for the selected one), its name, and the lord's name under it.
     */
    private static void drawCities() {
        long[] ids = CityData.getAllIds();
        long[] own = CityData.getOwnCityIds();
        for (int i = 0; i < ids.length; i++) {
            long id = ids[i];
            int x = cityX(id) - camX;
            int y = cityY(id) - camY;
            if (x + CITY_W < 0 || y + CITY_H + fontHeight * 2 < 0 || x > screenWidth || y > screenHeight) {
                continue;
            }
            boolean mine = MathUtil.indexOfLong(id, own) >= 0;
            short icon = CityTable.iconOf(CityData.getKind(id));
            Background.drawImage(icon, x + (CITY_W - Background.getImageWidth(icon, 0)) / 2, y + (CITY_H - Background.getImageHeight(icon, 0)) / 2, 0);
            Canvas2.fillAlpha(mine ? 0xC08020 : 0x808080, 40, x + 8, y + 8, CITY_W - 16, CITY_H - 16);
            Canvas2.setColor(mine ? 0xFFD040 : 0xD0D0D0);
            Canvas2.drawRect(x + 8, y + 8, CITY_W - 17, CITY_H - 17);
            if (id == selectedCity) {
                Canvas2.setColor(0xFFFFFF);
                Canvas2.drawRect(x + 4, y + 4, CITY_W - 9, CITY_H - 9);
                Canvas2.drawRect(x + 5, y + 5, CITY_W - 11, CITY_H - 11);
            }
            String name = CityData.getCityName(id);
            if (name == null) {
                name = "";
            }
            String kind = CityTable.sizeName(CityData.getKind(id));
            String title = kind.length() > 0 ? name + "(" + kind + ")" : name;
            Canvas2.drawString(title, x + (CITY_W - Canvas2.stringWidth(title)) / 2, y + (CITY_H - fontHeight) / 2, mine ? 16776960 : 16777215, 0, 0);
            String lord = CityData.getLordName(id);
            if (lord != null && lord.length() > 0) {
                Canvas2.drawString(lord, x + (CITY_W - Canvas2.stringWidth(lord)) / 2, y + CITY_H - 4, 13421772, 0, 0);
            }
        }
    }

    /** The player's name and level, gold, copper and grain, and the selected city on one strip. */
    private static void drawTopBar() {
        int height = fontHeight + 4;
        int y = notices.isEmpty() ? 0 : height;
        Canvas2.fillAlpha(0, 55, 0, y, screenWidth, height);
        String name = SaveRecord.getPlayerName();
        String text = new StringBuffer().append(name == null ? "" : name).append(" ").append(SaveRecord.getLevel()).append("级  金:").append(SaveRecord.getGold()).append(" 铜:").append(SaveRecord.getCopper()).append(" 粮:").append(SaveRecord.getGrain()).toString();
        Canvas2.drawString(text, 3, y + 2, 16777215, 0, 0);
        if (selectedCity >= 0L) {
            String city = CityData.getCityName(selectedCity);
            String where = new StringBuffer().append(city == null ? "" : city).append("(").append(CityData.getX(selectedCity)).append(",").append(CityData.getY(selectedCity)).append(")").toString();
            Canvas2.fillAlpha(0, 55, 0, y + height, Canvas2.stringWidth(where) + 6, height);
            Canvas2.drawString(where, 3, y + height + 2, 16776960, 0, 0);
        }
    }

    private static void drawSoftKeys() {
        int[] soft = layoutOf();
        Canvas2.fillAlpha(0, 55, soft[0], soft[1], soft[2], soft[3]);
        Canvas2.fillAlpha(0, 55, soft[4], soft[1], soft[2], soft[3]);
        TipPanel.drawFrameWithText(soft[0], soft[1], 14, soft[2], "菜单", false);
        TipPanel.drawFrameWithText(soft[4], soft[1], 14, soft[2], "城池", false);
    }

    // ------------------------------------------------------------------ geometry

    private static int cityX(long id) {
        return CityData.getX(id) * TILE;
    }

    private static int cityY(long id) {
        return CityData.getY(id) * TILE;
    }

    /** The city whose box holds map point x, y, -1 for none (the last drawn wins). */
    private static long cityAt(int x, int y) {
        long[] ids = CityData.getAllIds();
        long hit = -1L;
        for (int i = 0; i < ids.length; i++) {
            int cx = cityX(ids[i]);
            int cy = cityY(ids[i]);
            if (x >= cx && x < cx + CITY_W && y >= cy && y < cy + CITY_H) {
                hit = ids[i];
            }
        }
        return hit;
    }

    /** Map width in pixels: the map resource, the cities' extent, or MIN_MAP_SIZE. */
    private static int mapWidth() {
        int width = Background.getMapWidth(MAP_KEY);
        long[] ids = CityData.getAllIds();
        for (int i = 0; i < ids.length; i++) {
            int right = cityX(ids[i]) + CITY_W + TILE;
            if (right > width) {
                width = right;
            }
        }
        return width < MIN_MAP_SIZE ? MIN_MAP_SIZE : width;
    }

    private static int mapHeight() {
        int height = Background.getMapHeight(MAP_KEY);
        long[] ids = CityData.getAllIds();
        for (int i = 0; i < ids.length; i++) {
            int bottom = cityY(ids[i]) + CITY_H + TILE;
            if (bottom > height) {
                height = bottom;
            }
        }
        return height < MIN_MAP_SIZE ? MIN_MAP_SIZE : height;
    }
}
