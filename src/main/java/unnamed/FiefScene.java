/*
 * Runs the fief map screen: update() reads input once per frame and, depending on phase, scrolls
 * the map, moves a selection over a 4 by 6 grid of building slots plus one central building, or
 * hands control to a menu, side list or sub-screen, while draw() renders the same phase. The two
 * share static state: scroll offsets, the selection (selRow -1 meaning the central building),
 * per-slot locked flags and the last building state seen per slot. initLayout, run by enterFief or
 * reload, fills those arrays and must run before update or draw touch them. drawSlotEnd compares
 * the cached states with live Fief data, so finish effects play once per change. updateList and
 * drawList keep a collapsible side list whose hit tests reuse sizes recorded by the previous
 * drawList.
 */
package unnamed;

public final class FiefScene {
    /**
     * Screen and font metrics are read once at class load and never reassigned here, so every
     * layout value below is based on the starting screen size.
     */
    private static int      screenWidth = DeviceInfo.getWidth();
    private static int      screenHeight = DeviceInfo.getHeight();
    private static int      fontHeight = Canvas2.getFontHeight();
    /**
     * Id of the fief on show; mapId is its index from Fief.getFiefIndex and is the key for every
     * Fief building query in this class.
     */
    private static long     fiefId;
    private static int      mapId;
    /**
     * Phase chosen by update and drawn by draw: 0 map interaction, 1 layout menu, 2 nothing, 3
     * controller menu, 4 the sub-screen named by subScene, 5 side list dropdown, 6 tip panel.
     */
    private static int      phase;
    /**
     * Scale passed to Background.loadMap when the map is built.
     */
    private static int      mapScale    = 1;
    private static String   fiefMapKey  = "fiefMap";
    /**
     * Map offset in pixels; each phase 0 frame clamps it so the screen stays inside the map, then
     * hands it to Background.
     */
    private static int      scrollX;
    private static int      scrollY;
    /**
     * Size of image 189, one half of a slot tile; also used as the hit box size for slot taps and
     * visibility tests.
     */
    private static int      spriteWidth;
    private static int      spriteHeight;
    private static int      tipWidth;
    private static int      tipHeight;
    private static int      labelWidth;
    private static int      labelHeight;
    /**
     * Pointer position from the previous drag frame, -1 when no drag is running; the change since
     * then is added to the scroll each frame.
     */
    private static int      dragStartX  = -1;
    private static int      dragStartY  = -1;
    /**
     * Time the current touch began; a touch held 200 ms or more no longer counts as a tap.
     */
    private static long     dragTime;
    /**
     * Where the current touch began; moving more than 50 pixels away from it cancels the tap.
     */
    private static int      touchDownX  = -1;
    private static int      touchDownY  = -1;
    // 1 while the map is being scrolled by keys or dragged
    private static int      mapWidth    = 0;
    // column of the slot hit by the last touch, -1 when none
    private static int      mapHeight   = -1;
    /**
     * Time a direction key started being held; a short press resets it to -1, and scrolling starts
     * once the key has been held for more than 100 ms.
     */
    private static long     pressTime;
    private static String   buildShowPrefix = "buildShow";
    /**
     * Selected row in slotGrid, or -1 for the central building; selCol is the column and is kept
     * unchanged while the centre is selected.
     */
    private static int      selRow      = -1;
    private static int      selCol;
    /**
     * Slot numbers laid out as 4 rows of 6. These numbers go to Fief.getBuildingIndex and into
     * sprite keys, and a slot is locked when its number is at least Fief.getOpenSlotCount().
     */
    private static byte[][] slotGrid = {{13, 14, 15, 16, 17, 18}, {1, 2, 3, 4, 5, 6}, {7, 8, 9, 10, 11, 12}, {19, 20, 21, 22, 23, 24}};
    /**
     * Map position of column 0 in each row; every further column moves slotDx left and slotDy
     * down, e.g. row 1 column 2 lies at (750 - 124, 240 + 66) = (626, 306) before scrolling.
     */
    private static short[][] slotPos = {{685, 207}, {750, 240}, {880, 306}, {945, 339}};
    /**
     * Building state last seen for each slot, with centerLevel holding the same for the central
     * building; drawSlotEnd compares them with the live state to start finish effects once.
     */
    private static byte[][] slotLevel;
    private static int      centerLevel;
    /**
     * Locked slots are drawn with image 194 and cannot be selected, tapped or opened.
     */
    private static boolean[][] slotLocked;
    private static short    slotDx     = 62;
    private static short    slotDy     = 33;
    /**
     * True when overlays (tooltips, badges, progress bars, bottom bars, side list) are drawn. Each
     * phase 0 frame sets it, and it is cleared when the map moved that frame, so overlays vanish
     * while scrolling.
     */
    private static boolean  dirty;
    /**
     * Set only while drawMap runs in the current draw call; read through getVisible.
     */
    private static boolean  visible;
    /**
     * Read from DataReader keys 8 and 1 at the start of every update. Key 0x2000 cycles mode from
     * 0 to 2. A level other than 0 shows tooltips and badges only for the selection, and level 2
     * hides the upper selection marker and skips table images in getIconId.
     */
    private static int      mode;
    private static int      level;
    /**
     * Recomputed from mode and level every update. canResearch and canSpeed decide which bottom
     * buttons are drawn, canCancel enables the side list, and canRecruit is exposed through
     * getCanRecruit.
     */
    private static boolean  canRecruit;
    private static boolean  canResearch;
    private static boolean  canSpeed;
    private static boolean  canCancel;
    /**
     * Paired by index with levelCodes: getIconId returns iconIds[i] for a building type equal to
     * levelCodes[i], e.g. type 8 gives 1274.
     */
    private static short[]  iconIds = {1268, 1270, 1273, 1269, 1271, 1272, 1275, 1274};
    private static byte[]   levelCodes   = {0, 1, 2, 3, 4, 5, 6, 8};
    /**
     * Screen run by phase 4: 21 is ActionSender, 22 is the BuildMenu select list, and any other
     * value is the city panel opened by openSubScene.
     */
    private static int      subScene;
    private static String   fiefMenuKey;
    /**
     * Side list state: -1 collapsed and showing the current category's entries, 0 dropdown open,
     * -2 folded to a small tab.
     */
    private static int      listState;
    /**
     * Category names picked in the side list; listIndex indexes this array, and drawList shows
     * generals for index 0, idle troops for 1, wounded troops for 2, and calls getGenerals with
     * flag 1 for index 3.
     */
    private static String[] listItems;
    private static String   listKey;
    private static int      listIndex;
    /**
     * Rectangle of the side list tab, set lazily by the first updateList call while listW is still
     * 0.
     */
    private static int      listX;
    private static int      listY;
    private static int      listW;
    private static int      listH;
    /**
     * Number of entries drawList drew last frame and the size of the last entry image; updateList
     * uses them to hit-test taps on entries.
     */
    private static int      listCount;
    private static int      lastItemW;
    private static int      lastItemH;
    /**
     * Time of the last side list interaction; once listTimeout (3000 ms) passes without another
     * one, a category other than 0 folds to state -2.
     */
    private static long     lastTapTime;
    private static long     listTimeout;

    static {
        short[] fiefMenuLabels = {2950, 2946, 2931, 2933, 2945, 2951, 2937, 2938};
        String[] fiefMenuNames = {"解锁", "建造", "升级", "查看", "加速", "加速取消", "拆除取消", "返回"};
        fiefMenuKey = "fiefMenuList";
        // The side list starts collapsed.
        listState = -1;
        listItems = new String[]{"将领", "闲兵", "伤兵", "俘虏"};
        listKey = "keyList";
        listTimeout = 3000L;
    }

    public FiefScene() {
    }

    /**
     * Switches the screen to fief id: resolves its map index, passes the id to BuildMenu, rebuilds
     * the layout (which also resets phase to 0), restarts the side list timeout and sets
     * MenuController mode 4. Phase 4 also calls it when another fief is picked in the select list.
     */
    public static void enterFief(long id) {
        fiefId = id;
        mapId = Fief.getFiefIndex(id);
        BuildMenu.setFiefId(fiefId);
        initLayout();
        lastTapTime = DeviceInfo.currentTime();
        MenuController.setMode(4, false);
    }

    /**
     * Rebuilds slot data and sprites for the current fief without changing fiefId, mapId or the
     * list timer.
     */
    public static void reload() {
        initLayout();
    }

    public static int getMapId() {
        return mapId;
    }

    /**
     * Per-frame logic. It recomputes the permission flags, then runs one phase inside the labelled
     * block so a busy menu can break out early. The guide checks after the block still run every
     * frame and can force phase 0.
     */
    public static void update() {
        int action;
        
        mode = DataReader.get(8);
        level = DataReader.get(1);
        canRecruit = false;
        canResearch = false;
        canSpeed = false;
        canCancel = false;
        // In phase 3 with a level other than 0, all four flags stay false. Otherwise recruit and
        // research are allowed unless mode or level is 2, and speed and cancel only when mode is 0
        // and level is not 2; e.g. mode 1, level 0 allows only recruit and research.
        if (!(phase == 3 && level != 0)) {
            if (!(mode == 2 || level == 2)) {
                canRecruit = true;
            }
            if (!(mode == 2 || level == 2)) {
                canResearch = true;
            }
            if (!(mode != 0 || level == 2)) {
                canSpeed = true;
            }
            if (!(mode != 0 || level == 2)) {
                canCancel = true;
            }
        }
        phaseUpdate:
        {
            // An open dialog takes every frame until updateDialog returns 0, and no phase logic
            // runs meanwhile.
            if (TipPanel.active) {
                if (TipPanel.updateDialog() == 0) {
                    TipPanel.active = false;
                }
            } else if (phase == 0) {
                long now = DeviceInfo.currentTime();
                // Overlays are switched on here and switched off again near the end of the phase
                // if the map moved this frame.
                dirty = true;
                // Scroll changes are bracketed by beginMapUpdate and endMapUpdate; setScrollX and
                // setScrollY are called between them.
                Background.beginMapUpdate(fiefMapKey);
                int mapW = Background.getMapWidth(fiefMapKey);
                int mapH = Background.getMapHeight(fiefMapKey);

                int selX;
                int selY;
                // Screen position of the selection at the start of the frame; key presses and the
                // confirm key below work from this value even after the scroll changes.
                selX = slotX(selRow, selCol);
                selY = slotY(selRow, selCol);
                int[] menuKeys = MenuController.getButtonRects();
                // The menu and automatic reselection run only when the map did not move last
                // frame; the menu part also waits until ChatPanel has no pending items.
                if (mapWidth == 0) {
                    if (ChatPanel.getPendingCount() == 0) {
                        // while the menu is busy nothing else of this phase is updated
                        if (MenuController.getState() == 1) {
                            break phaseUpdate;
                        }
                        MenuController.update();
                        // A result of 0 or more means the dropdown is open, so the side list takes
                        // over in phase 5.
                        int state = updateList();
                        if (state >= 0) {
                            phase = 5;
                        }
                        // Button picks arrive as 100 plus an index. Index 0 opens ActionSender as
                        // sub-scene 21, 1 opens the BuildMenu select list as sub-scene 22, and 2
                        // to 4 remember the current scene as the return scene before switching to
                        // scenes 8, 42 or 60.
                        action = MenuController.pollAction();
                        if (action >= 100) {
                            action -= 100;
                            if (action == 0) {
                                GameState.setReturnScene(GameState.getScene());
                                ActionSender.open(fiefId);
                                openSubScene(21);
                            } else if (action == 1) {
                                BuildMenu.setListType(0, 0);
                                openSubScene(22);
                            } else if (action == 2) {
                                GameState.setReturnScene(GameState.getScene());
                                GameState.switchScene(8);
                                NationPanel.init();
                            } else if (action == 3) {
                                GameState.setReturnScene(GameState.getScene());
                                GameState.switchScene(42);
                                CityPanel.initLayout();
                                CityPanel.setPage(3);
                            } else if (action == 4) {
                                GameState.setReturnScene(GameState.getScene());
                                GameState.switchScene(60);
                                SiegeMenu.open(0);
                            }
                        }
                    }
                    int screenDistY = screenHeight / 2;
                    int screenDistX = screenWidth / 2;
                    
                    // Candidates are ranked by Manhattan distance from the screen centre, e.g. a
                    // slot 40 pixels right of and 30 above it scores 70; 2000 is the starting
                    // bound.
                    int bestDist = 2000;
                    
                    // when the selection left the screen, select the visible slot nearest to the centre
                    int flag = DeviceInfo.compareRects(selX, selY + spriteHeight / 2, 5, 5, 30, 30, screenWidth - 60, screenHeight - 60);
                    if (flag == 1) {
                        int centerX = slotX(-1, 0);
                        int centerY = slotY(-1, 0);
                        flag = DeviceInfo.compareRects(centerX - (spriteWidth / 2), centerY, spriteWidth, spriteHeight, 30, 30, screenWidth - 60, screenHeight - 60);
                        // The central building is scored first when result 2 puts it inside the
                        // area; a slot then replaces it only when strictly closer. If nothing
                        // qualifies, the selection stays as it was.
                        if (flag == 2) {
                            int dx = centerX - screenDistX;
                            int dy = centerY - screenDistY;
                            bestDist = MathUtil.absInt(dx) + MathUtil.absInt(dy);
                            selRow = -1;
                        }
                        for (int row = 0; row < (slotGrid.length); row++) {
                            for (int col = 0; col < (slotGrid[row].length); col++) {
                                int slotX = slotX(row, col);
                                int slotY = slotY(row, col);
                                if (!slotLocked[row][col]) {
                                    flag = DeviceInfo.compareRects(slotX - (spriteWidth / 2), slotY, spriteWidth, spriteHeight, 30, 30, screenWidth - 60, screenHeight - 60);
                                    if (flag == 2) {
                                        int dx = slotX - screenDistX;
                                        int dy = slotY - screenDistY;
                                        int dist = MathUtil.absInt(dx) + MathUtil.absInt(dy);
                                        if (dist < bestDist) {
                                            bestDist = dist;
                                            selRow = row;
                                            selCol = col;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Keys and pointer are ignored while the chat panel shows. The else-if chain
                // handles one input kind per frame, with held direction keys checked first.
                if (!ChatPanel.isShowing()) {
                    // Each held direction key moves the scroll 20 pixels per frame once held past
                    // 100 ms, and sets mapWidth so overlays are hidden and reselection is skipped
                    // next frame. Key 4 lowers scrollX, 8 raises it, 1 lowers scrollY and 2 raises
                    // it.
                    if (InputState.isKeyHeld(4)) {
                        if (pressTime == -1L) {
                            pressTime = now;
                        } else if (now - pressTime > 100L) {
                            scrollX -= 20;
                            mapWidth = 1;
                        }
                    } else if (InputState.isKeyHeld(8)) {
                        if (pressTime == -1L) {
                            pressTime = now;
                        } else if (now - pressTime > 100L) {
                            scrollX += 20;
                            mapWidth = 1;
                        }
                    } else if (InputState.isKeyHeld(1)) {
                        if (pressTime == -1L) {
                            pressTime = now;
                        } else if (now - pressTime > 100L) {
                            scrollY -= 20;
                            mapWidth = 1;
                        }
                    } else if (InputState.isKeyHeld(2)) {
                        if (pressTime == -1L) {
                            pressTime = now;
                        } else if (now - pressTime > 100L) {
                            scrollY += 20;
                            mapWidth = 1;
                        }
                    } else if (InputState.isKeyPressed(4)) {
                        pressTime = -1L;
                        if (selRow > 0) {
                            selectSlot(selRow - 1, selCol);
                        }
                    } else if (InputState.isKeyPressed(8)) {
                        pressTime = -1L;
                        if (selRow < slotGrid.length - 1) {
                            selectSlot(selRow + 1, selCol);
                        }
                    } else if (InputState.isKeyPressed(1)) {
                        pressTime = -1L;
                        // Stepping left of column 0 selects the central building, and key 2 from
                        // the centre jumps straight to row 1 at the current selCol.
                        if (selCol == 0) {
                            selRow = -1;
                        } else if (selCol > 0) {
                            selectSlot(selRow, selCol - 1);
                        }
                    } else if (InputState.isKeyPressed(2)) {
                        pressTime = -1L;
                        if (selRow == -1) {
                            selRow = 1;
                        } else if (selCol < (slotGrid[selRow].length - 1)) {
                            selectSlot(selRow, selCol + 1);
                        }
                    } else {
                        // The confirm key centres the view on the selection, clamps the scroll to
                        // the map, and opens the building panel for the selection if the selection
                        // was on screen.
                        if (InputState.isKeyPressed(65536)) {
                            // Adding the scroll converts back to map coordinates. E.g. selX 300
                            // with scrollX 100 on a 480 wide screen gives newX 400 and a new
                            // scrollX of 400 - 240 = 160.
                            int newX = selX + scrollX;
                            int newY = selY + scrollY;
                            scrollX = newX - screenWidth / 2;
                            scrollY = newY + spriteHeight / 2 - screenHeight / 2;
                            if (scrollX < 0) {
                                scrollX = 0;
                            }
                            if (scrollX + screenWidth > mapW) {
                                scrollX = mapW - screenWidth;
                            }
                            if (scrollY < 0) {
                                scrollY = 0;
                            }
                            if (scrollY + screenHeight > mapH) {
                                scrollY = mapH - screenHeight;
                            }
                            // This test uses selX and selY from the start of the frame, before
                            // recentring; a result of 1 is treated as off screen, and the panel
                            // stays closed then.
                            if (DeviceInfo.compareRects(selX - spriteWidth, selY, spriteWidth << 1, spriteHeight, 0, 0, screenWidth, screenHeight) != 1) {
                                openSubScene(0);
                            }
                        } else if ((mapWidth == 0) && (InputState.isKeyPressed(0x20000) || InputState.isPointerIn(1, menuKeys[0], menuKeys[1], menuKeys[2], menuKeys[3]))) {
                            phase = 3;
                            MenuController.openMenu();
                        } else if ((mapWidth == 0) && (InputState.isKeyPressed(0x40000) || InputState.isPointerIn(1, menuKeys[4], menuKeys[1], menuKeys[2], menuKeys[3]))) {
                            // The second button only works in game scene 13, where it opens
                            // SceneDownloader with mode 2.
                            if (GameState.getScene() == 13) {
                                SceneDownloader.open(2);
                            }
                        } else if ((mapWidth == 0) && (InputState.isKeyPressed(0x2000))) {
                            // Cycles the DataReader mode value 0, 1, 2, 0; the permission flags
                            // pick it up at the start of the next update.
                            int c = DataReader.get(8);
                            if (++c > 2) {
                                c = 0;
                            }
                            DataReader.set(8, c);
                        } else {
                            // Pointer handling. mapWidth is reset and set back to 1 on every frame
                            // the pointer check with code 8 covers the screen, so the frame counts
                            // as a drag.
                            mapWidth = 0;
                            int px = InputState.getPointerX();
                            int py = InputState.getPointerY();

                            if (InputState.isPointerIn(8, 0, 0, screenWidth, screenHeight)) {
                                mapWidth = 1;
                                // On the first frame of a touch the start point is recorded and
                                // the unlocked slot whose middle half covers it becomes the tap
                                // candidate. The break ends only the column loop, so a hit in a
                                // later row replaces an earlier one.
                                if (dragStartX == -1) {
                                    dragStartX = px;
                                    dragStartY = py;
                                    touchDownX = px;
                                    touchDownY = py;
                                    dragTime = now;
                                    for (int row = 0; row < slotGrid.length; row++) {
                                        for (int col = 0; col < slotGrid[row].length; col++) {
                                            int sx, sy, flag;
                                            sx = slotX(row, col) - spriteWidth / 2;
                                            sy = slotY(row, col) + spriteHeight / 4;
                                            flag = DeviceInfo.compareRects(sx, sy, spriteWidth, spriteHeight / 2, touchDownX, touchDownY, 1, 1);
                                            if (flag != 1 && !slotLocked[row][col]) {
                                                mapHeight = col;
                                                selRow = row;
                                                selCol = col;
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Later frames move the map against the pointer motion; e.g. a
                                    // pointer moving 15 pixels right lowers scrollX by 15.
                                    scrollX += dragStartX - px;
                                    scrollY += dragStartY - py;
                                    dragStartX = px;
                                    dragStartY = py;
                                }
                                // A touch held 200 ms or longer, or moved more than 50 pixels in
                                // either axis, is a drag and loses its tap candidate.
                                if (now - dragTime >= 200L) {
                                    mapHeight = -1;
                                }
                                if (MathUtil.absInt(px - touchDownX) > 50 || MathUtil.absInt(py - touchDownY) > 50) {
                                    mapHeight = -1;
                                }
                            } else {
                                // No drag this frame, so drag tracking ends. A surviving tap
                                // candidate opens the building panel once the pointer x reads -1.
                                dragStartX = -1;
                                dragStartY = -1;
                                if (mapHeight != -1 && px == -1) {
                                    openSubScene(0);
                                    mapHeight = -1;
                                } else {
                                    // Otherwise a pointer event in a box two sprite widths wide
                                    // and 110 pixels tall at the central building, or a release
                                    // inside the middle half of an unlocked slot, selects it and
                                    // makes it the tap candidate. The panel then opens on a later
                                    // frame through the branch above.
                                    if (InputState.isPointerIn(1, (slotX(-1, 0) - spriteWidth), slotY(-1, 0), spriteWidth << 1, 110)) {
                                        mapHeight = 0;
                                        selRow = -1;
                                        selCol = 0;
                                    } else {
                                        for (int row = 0; row < slotGrid.length; row++) {
                                            for (int col = 0; col < slotGrid[row].length; col++) {
                                                if (!slotLocked[row][col]) {
                                                    if (InputState.isPointerReleasedIn(1, slotX(row, col) - spriteWidth / 2, slotY(row, col) + spriteHeight / 4, spriteWidth, spriteHeight / 2)) {
                                                        touchDownX = px;
                                                        touchDownY = py;
                                                        mapHeight = col;
                                                        selRow = row;
                                                        selCol = col;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The map moved this frame, so drawMap skips the overlays.
                if (mapWidth == 1) {
                    dirty = false;
                }
                // keep the scroll inside the map
                if (scrollX < 0) {
                    scrollX = 0;
                }
                // When the map is narrower or shorter than the screen, this later clamp wins and
                // leaves a negative scroll; e.g. mapW 400 on a 480 wide screen gives scrollX -80.
                if (scrollX + screenWidth > mapW) {
                    scrollX = mapW - screenWidth;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                }
                if (scrollY + screenHeight > mapH) {
                    scrollY = mapH - screenHeight;
                }
                // The clamped scroll is handed to the map before its update closes, and the two
                // selection marker sprites are advanced one step.
                Background.setScrollX(fiefMapKey, scrollX);
                Background.setScrollY(fiefMapKey, scrollY);
                Background.endMapUpdate(fiefMapKey);
                Background.updateSprite("bSelect");
                Background.updateSprite("bSelect1");
            } else if (phase == 1) {
                String state;
                // The layout menu is updated with mode 3; a result ending in "2" is taken as a
                // confirmed pick, and input is cleared afterwards so the same press is not read
                // again.
                state = UiLayout.update(fiefMenuKey, 3);
                if (state.endsWith("2")) {
                    int[] fiefMenuKeys = null;
                    int index = fiefMenuKeys[UiLayout.getSelectedIndex(fiefMenuKey)];
                    if (index == 7) {
                        phase = 0;
                        dirty = true;
                    }
                    InputState.clear();
                }
            } else if (phase == 2) {
                // nothing to update in this phase
            } else if (phase == 3) {
                // The controller menu returns -1 once it closes, which hands control back to the
                // map.
                if (MenuController.updateMenu() == -1) {
                    phase = 0;
                }
            } else if (phase == 4) {
                // Sub-screen results: 0 closes it and returns to the map, 1 confirms it.
                if (subScene == 21) {
                    int opState = ActionSender.update();
                    if (opState == 0) {
                        phase = 0;
                    } else if (opState == 1) {
                        // Confirming ActionSender opens build scene 12 on tab 2 for this fief,
                        // with the current scene remembered for the way back.
                        phase = 0;
                        GameState.setReturnScene(GameState.getScene());
                        BuildMenu.reset();
                        BuildMenu.setFiefId(fiefId);
                        GameState.switchScene(12);
                        BuildMenu.showTab(2);
                    }
                } else if (subScene == 22) {
                    int opState = BuildMenu.handleListInput();
                    if (opState == 0) {
                        phase = 0;
                    } else if (opState == 1) {
                        phase = 0;
                        // BuildMenu.scrollOffset is read as the picked fief index; an index past
                        // the fief list falls back to the first fief. Only a different fief is
                        // entered, because enterFief rebuilds the whole layout.
                        int dstIdx;
                        dstIdx = BuildMenu.scrollOffset;
                        long dstId = Fief.getFiefId(0);
                        if (dstIdx < Fief.getFiefList().length) {
                            dstId = Fief.getFiefId(dstIdx);
                        }
                        if (dstId != fiefId) {
                            enterFief(dstId);
                        }
                    }
                } else if (BuildMenu.runMenuStep() == 0) {
                    phase = 0;
                }
            } else if (phase == 5) {
                // Only a result of -1 leaves phase 5; a folded list (-2) keeps the side list in
                // charge.
                int state = updateList();
                if (state == -1) {
                    phase = 0;
                }
            } else {
                if (phase == 6) {
                    TipPanel.update();
                }
            }
        }
        // Guide checks run after every phase, including frames where the menu broke out early.
        // Guide 2 is tried first and ends the frame when it fires; guide 6 applies to SaveRecord
        // levels 5 to 9 and guide 7 to levels 10 to 15.
        if (KingGuide.triggerGuide((byte) 2)) {
            phase = 0;
            return;
        }
        if (SaveRecord.getLevel() >= 5 && SaveRecord.getLevel() < 10) {
            if (KingGuide.triggerGuide((byte) 6)) {
                phase = 0;
            }
        } else if (SaveRecord.getLevel() >= 10 && SaveRecord.getLevel() < 16 && KingGuide.triggerGuide((byte) 7)) {
            phase = 0;
        }
    }

    /**
     * Mirrors the phases of update: phases 0, 1, 3 and 5 draw the map with their own layer on top,
     * phases 4 and 6 replace the map, and an open dialog is drawn last over everything.
     */
    public static void draw() {
        visible = false;
        if (phase == 0) {
            drawMap();
        } else if (phase == 1) {
            drawMap();
            short[] col = UiLayout.getBounds(fiefMenuKey);
            // The layout menu gets a frame reaching 5 pixels beyond its bounds on every side.
            TipPanel.drawFrame(4, col[0] - 5, col[1] - 5, col[2] + 10, col[3] + 10);
            UiLayout.draw(fiefMenuKey, true);
        } else if (phase == 2) {
            // nothing to draw in this phase
        } else if (phase == 3) {
            drawMap();
            MenuController.drawMenu();
        } else if (phase == 4) {
            if (subScene == 21) {
                ActionSender.draw();
            } else if (subScene == 22) {
                BuildMenu.drawSelectList();
            } else {
                BuildMenu.render();
            }
        } else if (phase == 5) {
            drawMap();
        } else if (phase == 6) {
            TipPanel.draw();
        }
        if (TipPanel.active) {
            TipPanel.drawDialog();
        }
    }

    /**
     * Builds everything phase 0 needs for the current mapId and resets phase to 0: image sizes,
     * the map and its stored scroll, the two selection marker sprites, and the lock and state
     * arrays. E.g. with an open slot count of 10, slots 10 to 24 are locked, as is any slot whose
     * building lock flag is 1.
     */
    private static void initLayout() {
        phase = 0;
        spriteWidth = Background.getImageWidth(189, 0);
        spriteHeight = Background.getImageHeight(189, 0);
        tipWidth = Background.getImageWidth(466, 0);
        tipHeight = Background.getImageHeight(466, 0);
        labelWidth = Background.getImageWidth(467, 0);
        labelHeight = Background.getImageHeight(467, 0);
        Background.loadMap(fiefMapKey, mapScale, 540, 100);
        scrollX = Background.getScrollX(fiefMapKey);
        scrollY = Background.getScrollY(fiefMapKey);
        Background.resetMap(fiefMapKey);
        // The main marker starts at the row 1, column 0 anchor, corrected by the current scroll.
        Background.createSprite("bSelect", 155, slotPos[1][0] - scrollX, slotPos[1][1] + spriteHeight / 2 - scrollY);
        Background.setAnimation("bSelect", 3, -1);
        Background.createSprite("bSelect1", 155, 0, 0);
        Background.setAnimation("bSelect1", 0, -1);
        // Both arrays take their width from row 0; every row of slotGrid has 6 entries.
        slotLocked = new boolean[slotGrid.length][slotGrid[0].length];
        slotLevel = new byte[slotGrid.length][slotGrid[0].length];
        for (int row = 0; row < slotGrid.length; row++) {
            for (int col = 0; col < slotGrid[row].length; col++) {
                // Every slot face sprite is hidden first; tryShowButton below loads faces again
                // only for buildings that exist.
                Background.setVisible((new StringBuffer()).append(buildShowPrefix).append(slotGrid[row][col]).toString(), false);
                int buildIdx = Fief.getBuildingIndex(mapId, slotGrid[row][col]);
                slotLocked[row][col] = slotGrid[row][col] >= Fief.getOpenSlotCount() || Fief.getBuildingLock(mapId, buildIdx) == 1;
                if (!slotLocked[row][col]) {
                    slotLevel[row][col] = (byte) Fief.getBuildingState(mapId, buildIdx);
                }
            }
        }
        // Building index 0 is the central building; its state seeds centerLevel so no finish
        // effect plays on entry.
        centerLevel = Fief.getBuildingState(mapId, 0);
        // Loads the face sprite for each of the Fief.buildingCount buildings, passing each index
        // to tryShowButton as a slot number.
        for (int i = 0; i < Fief.buildingCount; i++) {
            tryShowButton(i);
        }
        tipWidth = Background.getImageWidth(466, 0);
        tipHeight = Background.getImageHeight(466, 0);
        MenuController.init();
        dirty = true;
    }

    /**
     * Draws one frame of the map: background and map layer, the central building with face,
     * tooltip, badge, progress bar and finish effect, then each slot whose tile touches the
     * screen, and the HUD and side list only while overlays are on.
     */
    private static void drawMap() {
        int drawSlot;
        visible = true;
        Background.drawMapBackground(fiefMapKey);
        Background.drawMapLayer(fiefMapKey, screenWidth, screenHeight);
        boolean isCenterSelected = selRow == -1;
        // the main building sits at a fixed map position
        drawSlot = 812 - scrollX;
        int centerY = 258 - scrollY;
        drawNameLabel(0, drawSlot, centerY);
        // The tooltip sits above the centre building's anchor, 110 plus 32 pixels higher plus its
        // own height.
        drawTooltip(0, drawSlot - tipWidth / 2, centerY - 110 - 32 - tipHeight, isCenterSelected);
        drawBadge(drawSlot - labelWidth / 2, centerY - labelHeight - 7, Fief.getBuildingLevel(mapId, 0), isCenterSelected);
        int centerState = Fief.getBuildingState(mapId, 0);
        // The centre building gets a progress bar only in states 2 and 3; drawSlotEnd runs every
        // frame so a state change is noticed.
        if ((centerState == 2) || (centerState == 3)) {
            drawSlot(-1, -1);
        }
        drawSlotEnd(-1, -1);
        // The marker is placed for the centre here and again for a selected slot in the loop, and
        // the upper marker is skipped at level 2.
        if (isCenterSelected) {
            Background.setPosition("bSelect", drawSlot, centerY - 55 + 7);
            Background.setAnimation("bSelect", 6, -1);
            Background.drawSprite("bSelect", 0);
            Background.setPosition("bSelect1", drawSlot, centerY - 55 - 20);
            if (level != 2) {
                Background.drawSprite("bSelect1", 0);
            }
        }
        for (int row = 0; row < slotGrid.length; row++) {
            for (int col = 0; col < slotGrid[row].length; col++) {
                int colIdx = col;
                int rowIdx = row;
                boolean isSelected = (row == selRow) && (colIdx == selCol);
                // drawX and slotX come out the same; the tile is drawn as two images, the second
                // one sprite width to the left with flag 2, so the visibility test spans two
                // sprite widths.
                int drawX = (slotPos[rowIdx][0] - slotDx * colIdx) - scrollX;
                int drawY = (slotPos[rowIdx][1] + slotDy * colIdx) - scrollY;
                int rowIdx2 = rowIdx;
                int slotX = (slotPos[rowIdx2][0] - slotDx * colIdx) - scrollX;
                int slotY = (slotPos[rowIdx2][1] + slotDy * colIdx) - scrollY;
                int flag = DeviceInfo.compareRects((slotX - spriteWidth), slotY, spriteWidth << 1, spriteHeight, 0, 0, screenWidth, screenHeight);
                if (flag != 1) {
                    if (slotLocked[rowIdx][colIdx]) {
                        Background.drawImage(194, drawX, drawY, 0);
                        Background.drawImage(194, (drawX - spriteWidth), drawY, 2);
                    } else {
                        Background.drawImage(189, drawX, drawY, 0);
                        Background.drawImage(189, (drawX - spriteWidth), drawY, 2);
                        int buildIdx = Fief.getBuildingIndex(mapId, slotGrid[rowIdx][colIdx]);
                        byte buildType = Fief.getBuildingType(mapId, buildIdx);
                        byte levelCode = Fief.getBuildingLevel(mapId, buildIdx);
                        int stateCode = Fief.getBuildingState(mapId, buildIdx);
                        int labelX = drawX - tipWidth / 2;
                        int labelY = drawY - 20 - tipHeight;
                        // State 0 draws no face, state 1 draws the face, and states 2 and 3 also
                        // draw the progress bar.
                        if (stateCode != 0) {
                            if (stateCode == 1) {
                                drawNameLabel(slotGrid[rowIdx][colIdx], drawX, drawY + spriteHeight - 5);
                            } else if (stateCode == 2 || stateCode == 3) {
                                drawNameLabel(slotGrid[rowIdx][colIdx], drawX, drawY + spriteHeight - 5);
                                drawSlot(rowIdx, colIdx);
                            }
                        }
                        // Tooltip and badge need a state other than 0 and are hidden while the map
                        // moves.
                        if (stateCode != 0 && dirty) {
                            drawTooltip(buildType, labelX, labelY, isSelected);
                            drawBadge(drawX - labelWidth / 2, drawY + spriteHeight - labelHeight - 7, levelCode, isSelected);
                        }
                        drawSlotEnd(rowIdx, colIdx);
                        // Recruit and research indicators are sprites keyed by building index.
                        // When loadSprite returns 0, animation 0 is set on loop; they are hidden
                        // when the building has no recruit task or research.
                        String key;
                        key = (new StringBuffer()).append("buildShowSprrecruite").append(buildIdx).toString();
                        if (Fief.getRecruitTask(mapId, buildIdx) != null) {
                            if (Background.loadSprite(key, 3031, 0, 0, false) == 0) {
                                Background.setAnimation(key, 0, -1);
                            }
                            Background.updateSprite(key);
                            Background.setPosition(key, drawX, drawY + spriteHeight / 2);
                            Background.drawSprite(key, 0);
                        } else {
                            Background.setVisible(key, false);
                        }
                        key = (new StringBuffer()).append("buildShowSprresearch").append(buildIdx).toString();
                        if (Fief.isResearching(Fief.getBuildingUid(mapId, buildIdx))) {
                            if (Background.loadSprite(key, 3032, 0, 0, false) == 0) {
                                Background.setAnimation(key, 0, -1);
                            }
                            Background.updateSprite(key);
                            Background.setPosition(key, drawX, drawY + spriteHeight / 2);
                            Background.drawSprite(key, 0);
                        } else {
                            Background.setVisible(key, false);
                        }
                    }
                    // The selection marker is drawn at the selected slot with small offsets so it
                    // sits on the tile's centre.
                    if (isSelected) {
                        Background.setAnimation("bSelect", 4, -1);
                        drawX = slotX(selRow, selCol) + 5;
                        drawY = slotY(selRow, selCol) + spriteHeight / 2 - 3;
                        Background.setPosition("bSelect", drawX, drawY);
                        Background.setPosition("bSelect1", drawX, drawY - 20);
                        Background.drawSprite("bSelect", 0);
                        if (level != 2) {
                            Background.drawSprite("bSelect1", 0);
                        }
                    }
                }
            }
        }
        // The HUD is drawn only when the map did not move this frame, and not while the chat panel
        // shows. The title uses resource 3001 in phase 0 and 1762 when a menu is drawn on top.
        if (dirty) {
            int useRes;
            if (!ChatPanel.isShowing()) {
                MenuController.drawTopBar(1);
                MenuController.drawBottomBar();
                if (canResearch) {
                    MenuController.drawResearchButtons();
                }
                if (canSpeed) {
                    MenuController.drawSpeedButtons();
                }
                useRes = 3001;
                if (phase != 0) {
                    useRes = 1762;
                }
                MenuController.drawTitle(2998, useRes, true);
                // The side list is drawn under the same canCancel condition that lets updateList
                // react to taps.
                if (canCancel) {
                    drawList();
                }
            }
            ChatPanel.draw();
        }
    }

    public static boolean getVisible() {
        return visible;
    }

    static boolean getCanRecruit() {
        return canRecruit;
    }

    /**
     * Draws the effect sprites and progress bar of a building in state 2 or 3; row -1 means the
     * central building at its fixed position. The bar of state 3 uses half the current level's
     * duration and counts down, and state 2 uses the next level's duration and counts up. E.g. a
     * 600 s build with 150 s left shows 75 percent; in state 3 the same times give 50.
     */
    private static void drawSlot(int row, int col) {
        int shownState, spriteDrawX, spriteDrawY, labelY, buildIdx, maxProgress, currentProgress;
        if (dirty) {
            shownState = centerLevel;
            spriteDrawX = 812 - scrollX;
            spriteDrawY = (258 - scrollY) - 110;
            labelY = (spriteDrawY - 32) - tipHeight;
            buildIdx = 0;
            byte curRow = 0;
            if (row != -1) {
                spriteDrawX = (slotPos[row][0] - slotDx * col) - scrollX;
                spriteDrawY = (slotPos[row][1] + slotDy * col) - scrollY;
                labelY = (spriteDrawY - 20) - tipHeight;
                buildIdx = Fief.getBuildingIndex(mapId, slotGrid[row][col]);
                curRow = slotGrid[row][col];
                shownState = slotLevel[row][col];
            }
            int curLevel = Fief.getBuildingState(mapId, buildIdx);
            byte buildType = Fief.getBuildingType(mapId, buildIdx);
            byte buildLevel = Fief.getBuildingLevel(mapId, buildIdx);
            for (int x = 0; x < 2; x++) {
                // Two sprites of image 428 per slot, keyed by slot number and 0 or 1; the centre
                // building uses slot number 0.
                String key = (new StringBuffer()).append("buildShowSpr").append(curRow).append(x).toString();
                Background.createSprite(key, 428, 0, 0);
                // The animation is set only when the sprite state reads 1. Sprite 1 uses animation
                // 0, and sprite 0 uses 1 when the cached state is 0 and 2 otherwise.
                if (Background.getSpriteState(key) == 1) {
                    if (shownState == 0) {
                        Background.setAnimation(key, x != 0 ? 0 : 1, -1);
                    } else {
                        Background.setAnimation(key, x != 0 ? 0 : 2, -1);
                    }
                }
                Background.setPosition(key, spriteDrawX, spriteDrawY + spriteHeight);
                Background.updateSprite(key);
                Background.drawSprite(key, 0);
            }
            int buildState = curLevel == 3 ? 0 : 1;
            maxProgress = CityData.getBuildDuration(buildType, buildLevel + buildState);
            currentProgress = Fief.getRemainingTime(mapId, buildIdx) / 1000;
            if (curLevel == 3) {
                maxProgress /= 2;
            }
            // state 2 counts the bar up, the others count it down
            int progressPercent = (curLevel == 2 ? maxProgress - currentProgress : currentProgress) * 100 / maxProgress;

            TipPanel.drawProgressBar((spriteDrawX - spriteWidth / 2), labelY + tipHeight + 2, spriteWidth, progressPercent, 3);
            // The remaining seconds are centred on the building as if eight digits wide, four
            // digit widths left of its centre.
            TipPanel.drawNumber((long) currentProgress, 6, spriteDrawX - (TipPanel.getDigitWidth(6) << 3) / 2, (labelY + tipHeight + 2) + 4);
        }
    }

    /**
     * Detects a change between the cached and live building state and starts one-shot effect
     * sprites keyed "endSpr" plus row, column and 1 or 0 (the centre uses row and column -1). It
     * then writes the live state back into the cache.
     */
    private static void drawSlotEnd(int row, int col) {
        String endPrefix = "endSpr";
        String longKeyPrefix = (new StringBuffer()).append(endPrefix).append(row).append(col).toString();
        String longKeyA = (new StringBuffer()).append(longKeyPrefix).append(1).toString();
        String longKeyB = (new StringBuffer()).append(longKeyPrefix).append(0).toString();
        int drawSlot = 812 - scrollX;
        int drawStartY = 258 - scrollY;
        drawStartY -= 110;

        int curIdx = 0;
        int shownState = centerLevel;
        int buildIdx = 0;
        int iconIdx = Fief.getBuildingState(mapId, 0);
        if (row != -1) {
            drawSlot = (slotPos[row][0] - slotDx * col) - scrollX;
            drawStartY = (slotPos[row][1] + slotDy * col) - scrollY;
            shownState = slotLevel[row][col];
            buildIdx = Fief.getBuildingIndex(mapId, slotGrid[row][col]);
            curIdx = slotGrid[row][col];
            iconIdx = Fief.getBuildingState(mapId, buildIdx);
        }
        // play the finish effect once when the building state has changed
        if (shownState != iconIdx) {
            // Leaving state 2 adds a second effect and rebuilds the slot's face sprite, with its
            // animation taken from the building level capped at 4; e.g. level 7 uses animation 4.
            if (shownState == 2) {
                Background.createSprite(longKeyA, 428, 0, 0);
                Background.setAnimation(longKeyA, 4, 0);
                int faceType = Fief.getBuildingType(mapId, buildIdx);
                String key = (new StringBuffer()).append(buildShowPrefix).append(curIdx).toString();
                Background.createSprite(key, getIconId(faceType), 0, 0);
                key = (new StringBuffer()).append(buildShowPrefix).append(curIdx).toString();
                int snowType = Fief.getBuildingLevel(mapId, buildIdx);
                if (snowType >= 4) {
                    snowType = 4;
                }
                Background.setAnimation(key, snowType, -1);
            }
            Background.createSprite(longKeyB, 428, 0, 0);
            Background.setAnimation(longKeyB, 3, 0);
            // Updating the cache here makes each change start the effect only once.
            if (row != -1) {
                slotLevel[row][col] = (byte) iconIdx;
            } else {
                centerLevel = iconIdx;
            }
        }
        // Effect sprites are drawn and advanced while their state reads 0, and hidden once the
        // update turns it to 1.
        for (int i = 0; i < 2; i++) {
            if (Background.getSpriteState((new StringBuffer()).append(longKeyPrefix).append(i).toString()) == 0) {
                Background.setPosition((new StringBuffer()).append(longKeyPrefix).append(i).toString(), drawSlot, drawStartY + spriteHeight);
                Background.drawSprite((new StringBuffer()).append(longKeyPrefix).append(i).toString(), 0);
                Background.updateSprite((new StringBuffer()).append(longKeyPrefix).append(i).toString());
                if (Background.getSpriteState((new StringBuffer()).append(longKeyPrefix).append(i).toString()) == 1) {
                    Background.setVisible((new StringBuffer()).append(longKeyPrefix).append(i).toString(), false);
                }
            }
        }
    }

    /**
     * Draws the tooltip box with the type's label image centred in it; at a level other than 0
     * only the selected building gets one.
     */
    private static void drawTooltip(int type, int x, int y, boolean selected) {
        if (level != 0 && !selected) {
            return;
        }
        Background.drawImage(466, x, y, 0);
        int useRes;
        useRes = CityData.getTypeLabelImage(type);
        Background.drawImage(useRes, x + (tipWidth - Background.getImageWidth(useRes, 0)) / 2, y + (tipHeight - Background.getImageHeight(useRes, 0)) / 2, 0);
    }

    /**
     * Loads the face sprite for the building found for slot number iconIdx, if its uid is at least
     * 0, and sets its animation from the level frame table. Returns true only when loadSprite
     * returned 0 or 2, which covers both a missing building and a result of 1.
     */
    private static boolean tryShowButton(int iconIdx) {
        int iconState, buildIdx;
        iconState = -1;
        buildIdx = Fief.getBuildingIndex(mapId, iconIdx);
        if (Fief.getBuildingUid(mapId, buildIdx) >= 0L) {
            byte buildSlot = Fief.getBuildingSlot(mapId, buildIdx);
            byte type = Fief.getBuildingType(mapId, buildIdx);
            byte buildLevelCode = Fief.getBuildingLevel(mapId, buildIdx);
            String key = (new StringBuffer()).append(buildShowPrefix).append(buildSlot).toString();
            int faceIconIdx = getIconId(type);
            iconState = Background.loadSprite(key, faceIconIdx, 0, 0, true);
            Background.setSpriteImage(key, faceIconIdx);
            int faceSprite = CityData.getLevelFrame(buildLevelCode);
            if (iconState == 0) {
                Background.setAnimation(key, faceSprite, -1);
            } else if (iconState == 1) {
                DeviceInfo.debug("");
            } else if (iconState == 2) {
                Background.setAnimation(key, faceSprite, -1);
            }
        }
        if (iconState != 0 && iconState != 2) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the type's table image when Background has it and level is not 2. Otherwise it falls
     * back to the paired entry in iconIds; a type absent from levelCodes, e.g. 7, returns the
     * table image anyway.
     */
    private static int getIconId(int iconType) {
        int imageId = CityData.getTypeImage(iconType);

        if (Background.hasImage(imageId) && (level != 2)) {
            return imageId;
        }
        // fall back to the built-in icon of this type
        for (int i = 0; i < levelCodes.length; i++) {
            if (levelCodes[i] == iconType) {
                return iconIds[i];
            }
        }
        return imageId;
    }

    /**
     * Reloads and draws the face sprite for slot number iconIdx at the given point, and draws
     * nothing when tryShowButton fails.
     */
    private static void drawNameLabel(int iconIdx, int posX, int posY) {
        String key;
        key = (new StringBuffer()).append(buildShowPrefix).append(iconIdx).toString();
        if (tryShowButton(iconIdx)) {
            Background.setPosition(key, posX, posY);
            Background.updateSprite(key);
            Background.drawSprite(key, 0);
        }
    }

    /**
     * Draws the badge image with the number iconType centred in it using digit style 6; like the
     * tooltip, it is limited to the selection at a level other than 0.
     */
    private static void drawBadge(int labelX, int labelY, int iconType, boolean selected) {
        if (level != 0 && !selected) {
            return;
        }
        Background.drawImage(467, labelX, labelY, 0);
        int fontH = Canvas2.getFontHeight(6);
        int textH = TipPanel.getNumberWidth(6, iconType);
        TipPanel.drawValue(6, iconType, -1, labelX + (labelWidth - textH) / 2, labelY + (labelHeight - fontH) / 2, true);
    }

    /**
     * Always enters phase 4 with the given sub-scene. Apart from 21 and 22 it opens the city panel
     * for the selected building (index 0 for the centre) with return scene 13, or falls back to
     * phase 0 when the selected slot is locked.
     */
    private static void openSubScene(int scene) {
        int buildIdx;
        subScene = scene;
        phase = 4;
        if ((subScene != 21 && subScene != 22)) {
            buildIdx = 0;
            if (selRow >= 0) {
                buildIdx = Fief.getBuildingIndex(mapId, slotGrid[selRow][selCol]);
            }
            if (selRow < 0 || !slotLocked[selRow][selCol]) {
                BuildMenu.resetPanelState();
                BuildMenu.openCity(fiefId, buildIdx);
                GameState.setReturnScene(13);
            } else {
                phase = 0;
            }
        }
    }

    /**
     * Screen x of a slot's anchor; row -1 is the central building at map x 812.
     */
    private static int slotX(int row, int col) {
            if (row == -1) {
                return (812 - scrollX);
            } else {
                return (slotPos[row][0] - slotDx * col) - scrollX;
            }
    }

    /**
     * Screen y of a slot's anchor; the centre uses 148, which equals 258 - 110, the sprite top
     * also used by drawSlot and drawSlotEnd.
     */
    private static int slotY(int row, int col) {
            if (row == -1) {
                return (148 - scrollY);
            } else {
                return (slotPos[row][1] + slotDy * col) - scrollY;
            }
    }

    /**
     * Selects the slot only when it is unlocked and the lower half of its sprite box lies on
     * screen (result 2). Returns false when the selection moved and true when it was refused; the
     * callers here ignore the result.
     */
    private static boolean selectSlot(int row, int col) {
        DeviceInfo.currentTime();
        int sx, sy;
        sx = slotX(row, col);
        sy = slotY(row, col);
        if (!slotLocked[row][col] && DeviceInfo.compareRects(sx - spriteWidth / 2, sy + spriteHeight / 2, spriteWidth, spriteHeight / 2, 0, 0, screenWidth, screenHeight) == 2) {
            selRow = row;
            selCol = col;
            return false;
        }
        return true;
    }

    /**
     * Per-frame side list input; the return value is the new listState. Tapping the tab toggles
     * the dropdown, the list key cycles categories, and tapping a shown entry opens build scene 12
     * on the tab for the current category.
     */
    private static int updateList() {
        int lastTapSlotX;
        lastTapSlotX = 0;
        long now = DeviceInfo.currentTime();
        // The tab is laid out on first use: 60 pixels wide at the right edge, a third of the way
        // down, as tall as image 1919.
        if (listW == 0) {
            listW = 60;
            listH = Background.getImageHeight(1919, 0);
            listX = (screenWidth - listW);
            listY = screenHeight / 3;
        }
        // When the dropdown opens it is placed right-aligned under the tab, 80 pixels wide and one
        // line height per category, and the current category is preselected.
        if (canCancel && InputState.isPointerIn(1, listX, listY, listW, listH)) {
            if (listState == -1) {
                listState = 0;
                UiLayout.reset(listKey, true);
                UiLayout.setBounds(listKey, (listX + listW) - 80, listY + listH, 80, Canvas2.getLineHeight(17) * listItems.length);
                for (int i = 0; i < listItems.length; i++) {
                    String s;
                    s = listItems[i];
                    UiLayout.create(s, 0, -1, -1, s, 80);
                    UiLayout.addItem(listKey, s);
                }

                UiLayout.setSelectedIndex(listKey, listIndex);
            } else {
                listState = -1;
                lastTapTime = now;
            }

            // Input is cleared so the same tap is not handled again as a map or entry tap.
            InputState.clear();
        } else if (listState == -1 || listState == -2) {
            // The list key moves to the next category, wrapping 3 to 0, and unfolds a folded list.
            if (InputState.isKeyPressed(32768)) {
                if (++listIndex >= listItems.length) {
                    listIndex = 0;
                }

                listState = -1;
                lastTapTime = now;
            } else if (listState == -1) {
                // Entry hit tests use listCount and lastItemW/H recorded by the previous drawList.
                // With category 0 and no generals, only the placeholder tap counts, and it opens
                // tab 2.
                long[] generals = ItemTable.getGenerals(fiefId, listIndex != 0 ? 1 : 0);
                if (listIndex == 0 && generals.length == 0) {
                    if (canCancel && InputState.isPointerIn(1, screenWidth - lastItemW, listY + listH, lastItemW, lastItemH)) {
                        GameState.setReturnScene(GameState.getScene());
                        BuildMenu.reset();
                        BuildMenu.setFiefId(fiefId);
                        GameState.switchScene(12);
                        BuildMenu.showTab(2);
                        listState = -1;
                        InputState.clear();
                        return listState;
                    }
                } else if (canCancel) {
                    for (int i = 0; i < listCount; i++) {
                            if (InputState.isPointerIn(1, (screenWidth - lastItemW), listY + listH + i * lastItemH, lastItemW, lastItemH)) {
                                lastTapSlotX = 1;
                                InputState.clear();
                                break;
                            }
                    }
                }
            }
        }
        // While the dropdown is open, key 8 closes it; otherwise the highlighted index becomes the
        // category at once. A confirmed pick or any pointer event on screen closes it.
        if (listState == 0) {
            if (InputState.isKeyPressed(8)) {
                listState = -1;
                InputState.clear();
                lastTapTime = now;
            } else {
                String clickVal = UiLayout.update(listKey, 3);
                listIndex = UiLayout.getSelectedIndex(listKey);
                if (clickVal.endsWith("2")) {
                    listState = -1;
                    lastTapTime = now;
                }

                if (InputState.isPointerIn(1, 0, 0, screenWidth, screenHeight)) {
                    listState = -1;
                    InputState.clear();
                }
            }
        } else {
            // fold the list away after a while without input
            if (now - lastTapTime >= listTimeout) {
                // Category 0 never folds, so its entries stay visible.
                if (listIndex != 0) {
                    listState = -2;
                }
            }
        }
        // An entry was tapped: categories 0 to 3 open build tabs 2 to 5.
        if (lastTapSlotX != 0) {
            GameState.setReturnScene(GameState.getScene());
            BuildMenu.reset();
            BuildMenu.setFiefId(fiefId);
            GameState.switchScene(12);
            if (listIndex == 0) {
                BuildMenu.showTab(2);
            } else if (listIndex == 1) {
                BuildMenu.showTab(3);
            } else if (listIndex == 2) {
                BuildMenu.showTab(4);
            } else if (listIndex == 3) {
                BuildMenu.showTab(5);
            }
            listState = -1;
            lastTapTime = now;
        }
        return listState;
    }

    /**
     * Draws the side list tab in its current state and, when collapsed, up to two entries of the
     * current category below it, with a "more" mark in place of any third. It records listCount
     * and the entry image size, which updateList hit-tests on the next frame.
     */
    private static void drawList() {
        int imgW, imgH;
        int x;
        int fontH, i;
        int count, itemX, itemY;
        imgW = Background.getImageWidth(1932, 0);
        imgH = Background.getImageHeight(1932, 0);
        x = listX;
        // A folded list shows only a narrow tab at the right edge with image 1933.
        if (listState == -2) {
            x = (screenWidth - imgW - 5);
            MenuController.drawListTab(x, listY, listW);
            Background.drawImage(1933, screenWidth - imgW - 5, listY + (listH - imgH) / 2, 0);
        } else {
            int iconX = listX + 3;
            MenuController.drawListTab(listX, listY, listW);
            Background.drawImage(1932, iconX, listY + (listH - imgH) / 2, 0);
            Canvas2.drawString(listItems[listIndex], iconX + imgW + 5, listY + (listH - fontHeight) / 2, 11599837, 0, 0);
            String str;
            if (listState == 0) {
                short[] clipData = UiLayout.getBounds(listKey);
                TipPanel.drawFrame(9, clipData[0], clipData[1], clipData[2], clipData[3]);
                int rowW = clipData[2];
                count = Canvas2.getLineHeight(17);
                itemY = clipData[1];
                for (i = 0; i < listItems.length; i++) {
                    str = listItems[i];
                    itemX = Canvas2.stringWidth(str);
                    Canvas2.drawString(str, clipData[0] + (rowW - itemX) / 2, itemY + (count - fontHeight) / 2, 15785089, 3348224, 0);
                    if (i == listIndex) {
                        // The current category is framed 1 pixel wider on each side and 3 pixels
                        // taller above and below.
                        TipPanel.drawFrame(3, clipData[0] - 1, itemY - 3, rowW + 2, count + 6);
                    }
                    itemY += count;
                }
            } else if (listState == -1) {
                listCount = 0;
                TipPanel.getDigitWidth(9);
                Canvas2.getFontHeight(9);
                fontH = Canvas2.getFontHeight(6);
                if (listIndex != 0 && listIndex != 3) {
                    if (listIndex == 1 || listIndex == 2) {
                        // Categories 1 and 2 list troop types with their idle or wounded counts,
                        // and show image 1965 when there are none.
                        byte[] ids = listIndex == 1 ? Fief.getIdleTroopTypes(mapId) : Fief.getWoundedTroopTypes(mapId);
                        itemY = listY + listH;
                        if (ids.length == 0) {
                            Background.drawImage(1965, listX + (listW - Background.getImageWidth(1965, 0)) / 2, itemY, 0);
                        } else {
                            for (i = 0; i < ids.length; i++) {
                                listCount = i + 1;
                                itemX = screenWidth - lastItemW;
                                // only two entries fit, the third shows a "more" mark
                                if (i > 1) {
                                    Background.drawImage(1966, itemX + (lastItemW - Background.getImageWidth(1966, 0)) / 2, itemY, 0);
                                    TipPanel.drawCorner(11, 9, x - 8, listY - 1);
                                    return;
                                }
                                short itemImg = TipPanel.getImageId(TroopTypes.getIconName(ids[i]), 0);
                                int troopCount = listIndex == 1 ? Fief.getIdleTroopCount(mapId, ids[i]) : Fief.getWoundedTroopCount(mapId, ids[i]);
                                lastItemW = Background.getImageWidth(itemImg, 0);
                                lastItemH = Background.getImageHeight(itemImg, 0);
                                Background.drawImage(itemImg, itemX, itemY, 0);
                                TipPanel.drawValue(6, troopCount, -1, itemX + 2, itemY + lastItemH - fontH, true);
                                itemY += lastItemH;
                            }
                        }
                    }
                } else {
                    // Categories 0 and 3 come from getGenerals, with flag 1 for 3. When empty, the
                    // placeholder image's size becomes the hit box that updateList checks for
                    // category 0.
                    long[] gids = ItemTable.getGenerals(fiefId, listIndex != 0 ? 1 : 0);
                    if (gids.length == 0) {
                        i = listIndex == 0 ? 1967 : 1965;
                        itemX = listX + (listW - Background.getImageWidth(i, 0)) / 2;
                        itemY = listY + listH;
                        lastItemW = Background.getImageWidth(i, 0);
                        lastItemH = Background.getImageHeight(i, 0);
                        Background.drawImage(i, itemX, itemY, 0);
                        Background.getImageWidth(i, 0);
                        Background.getImageHeight(i, 0);
                    } else {
                        for (i = 0; i < gids.length; i++) {
                            short cardImg = TipPanel.getImageId(ItemTable.getCardImage(0, i), 0);
                            // Each entry goes one entry height further down; the first sits right
                            // under the tab, since i is 0 there.
                            itemY = listY + listH + i * lastItemH;
                            listCount = i + 1;
                            lastItemW = Background.getImageWidth(cardImg, 0);
                            lastItemH = Background.getImageHeight(cardImg, 0);

                            itemX = screenWidth - lastItemW;
                            if (i > 1) {
                                Background.drawImage(1966, itemX + (lastItemW - Background.getImageWidth(1966, 0)) / 2, itemY, 0);
                                TipPanel.drawCorner(11, 9, x - 8, listY - 1);
                                return;
                            }

                            Background.drawImage(cardImg, itemX, itemY, 0);
                            if (listIndex == 0) {
                                TipPanel.drawValue(6, ItemTable.getDisplayValue(gids[i]), -1, itemX + 2, itemY + lastItemH - fontH, true);
                            }
                        }
                    }
                }
            }
        }
        // The corner decoration goes at the tab's left edge, whichever state was drawn.
        TipPanel.drawCorner(11, 9, x - 8, listY - 1);
    }

}
