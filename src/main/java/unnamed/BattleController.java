/*
 * Runs a two-sided battle screen as static state, driven by one update() and one render() call per
 * frame. Server replies come in through onFightStatus or onBattleStart2. These build parallel
 * per-general tables plus the marching lanes, reserve grid and front grid, then pass a timed
 * command list to onBattleStart. That list fills per-type queues and a schedule that update()
 * replays once battle time reaches each entry. update() also turns key and pointer input into
 * scrolling, cursor moves, menus and confirm dialogs, whose answers go out through ActionSender,
 * NetSender and requestFightInfo, while render() draws whatever battleState selects.
 */
package unnamed;

public final class BattleController {
    /**
     * Screen mode read by update() and render(): 0 is the scrollable map, 1 a confirm dialog
     * chosen by menuMode, 2 the pop-up command menu, 3 the display and quality adjust panel.
     */
    private static int battleState;
    /**
     * Screen size and font height are read once when the class loads and are used for every layout
     * below.
     */
    private static int viewWidth = DeviceInfo.getWidth();
    private static int viewHeight = DeviceInfo.getHeight();
    private static int fontSize = Canvas2.getFontHeight();
    /**
     * Map resource loaded by resetMap. The setup replies pick 887 or 656 from one byte; 656 splits
     * the field evenly around its middle, while any other id puts the center 354 pixels from the
     * right edge.
     */
    private static int mapId = 656;
    private static int scrollX = 0;
    private static int scrollY = 0;
    /**
     * Battle map size in pixels, read right after resetMap in each setup reply and used for scroll
     * clamping and side-1 positions.
     */
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Height of one grid row, also used for lane and reserve rows. Views taller than 320 add 30
     * per 1000 pixels of height: a 640-high view gives 40 + 19200 / 1000 = 59, and a 320-high view
     * stays at 40.
     */
    private static int rowHeight = 40 + (viewHeight - 320 <= 0 ? 0 : 30 * viewHeight / 1000);
    /**
     * Per side, how far marching troops travel: sideUnits times 8, capped so the march ends 254
     * pixels short of centerX, where the reserve grid begins.
     */
    private static int[] sideOffsets;
    /**
     * Per side, the map strip outside the marching lane. It bounds horizontal scrolling, is where
     * marching starts, and is subtracted from mapWidth to get the field width the minimap scales
     * against.
     */
    private static int[] sideMargins;
    /**
     * World x of the 20-pixel gap between the two front grids; cellX, the reserve layout and the
     * minimap center line all measure from it.
     */
    private static int centerX;
    /**
     * Previous drag sample. -1 means no drag is in progress, so the next drag sample starts a new
     * press instead of scrolling.
     */
    private static int lastTouchX = -1;
    private static int lastTouchY = -1;
    /**
     * Where the current press began; moving more than 50 pixels away from it on either axis
     * cancels the pending tap.
     */
    private static int pressX = -1;
    private static int pressY = -1;
    /**
     * 1 while the view is being scrolled by held keys or a drag. It hides the overlay and blocks
     * the minimap and soft-key handling until input stops and the else branch resets it to 0.
     */
    private static int scrollState = 0;
    /**
     * Start time of the current press. Presses held 200 ms or longer do not count as taps.
     */
    private static long pressTime;
    /**
     * When a direction key started being held, or -1 when no hold is being timed. Scrolling starts
     * only after 100 ms of holding.
     */
    private static long holdStartTime;
    /**
     * When false, drawOverlay draws nothing, not even ChatPanel. The map view sets it each frame;
     * menus, dialogs and scrolling clear it.
     */
    private static boolean redrawFlag;
    /**
     * General whose x the map view follows each frame. Any manual scroll or minimap tap sets it
     * back to -1.
     */
    private static long lastTargetId = -1L;
    /**
     * Size of image 664, which drawMap draws centered under every visible general.
     */
    private static int portraitWidth = Background.imageWidth(664, 0);
    private static int portraitHeight = Background.imageHeight(664, 0);
    /**
     * Cell background image for the front grid, indexed by side.
     */
    private static short[] iconIds = {885, 886};
    /**
     * Cell icon size, used to center icons in 78-by-rowHeight cells. The width comes from the
     * side-0 image and the height from the side-1 image.
     */
    private static int iconWidth = Background.imageWidth(885, 0);
    private static int iconHeight = Background.imageHeight(886, 0);
    /**
     * Minimap rectangle. drawOverlay recomputes it on each drawn frame, and update uses the last
     * values to turn a minimap tap into a scroll position.
     */
    private static int selectorLeft;
    private static int selectorTop;
    private static int selectorWidth;
    private static int selectorHeight;
    /**
     * Cursor on the front grid, naming frontFormations[selectedSide][selectedRow][selectedCol].
     * selectedRow picks the horizontal cell through cellX and selectedCol the vertical one through
     * cellY.
     */
    private static int selectedSide;
    private static int selectedCol;
    private static int selectedRow;
    /**
     * Pending-tap marker. It holds the tapped cell's selectedCol until release, or -1. A long
     * press or a drag of over 50 pixels clears it, so the release then does nothing.
     */
    private static int attackTargetId = -1;
    private static String popMenuKey = "battlePopMenu";
    /**
     * Menu captions indexed by command code 0 to 10. showCommandMenu rewrites entries 2 and 3
     * depending on whether both front grids hold someone.
     */
    private static String[] commandLabels = {"调整战略", "全军战略", "召回", "全部召回", "最优攻击", "最强攻击",
            "剿灭攻击", "选定目标", "自动攻击", "显示调整", "画质调节"};
    /**
     * Caption image ids for command codes 0 to 8. Codes 9 and 10 use fixed ids in showCommandMenu
     * instead.
     */
    private static short[] commandLabelIds = {2955, 2958, 2961, 2953, 2964, 2963, 2956, 2996, 2997};
    /**
     * Command code for each row of the open pop-up menu, ending in -1 for the return row;
     * selectedMenuIndex indexes it.
     */
    private static byte[] commandCodes;
    /**
     * Highlighted row of the pop-up menu, refreshed every frame in state 2 before the chosen code
     * is looked up.
     */
    private static int selectedMenuIndex;
    /**
     * Own general the menu acts on, or -1 when a command applies to the whole army through
     * autoTargetId.
     */
    private static long selectedGeneral = -1L;
    /**
     * Which confirm dialog state 1 shows: 0 battle over, 1 recall, 2 return to the world map, 3
     * attack target or automatic attack.
     */
    private static int menuMode;
    /**
     * General to recall once the recall dialog is answered, or -1 to recall the whole army.
     */
    private static long moveTargetId = -1L;
    /**
     * True while the player picks an enemy cell for attackSourceId. While it holds, the cursor
     * animations, the soft keys and the hit testing all behave differently.
     */
    private static boolean targetSelecting;
    /**
     * Own general that will receive the chosen target. update ends targeting when this is -1 or no
     * longer listed in generalIds.
     */
    private static long attackSourceId = -1L;
    /**
     * Enemy chosen as the target, or -1, which dialog 3 presents as automatic attack.
     */
    private static long attackTargetGeneral = -1L;
    /**
     * Floating damage numbers. Each slot holds the frames left to show (0 means free), a world
     * position and the number.
     */
    private static byte[] casualtyCounts;
    private static short[] casualtyX;
    private static short[] casualtyY;
    private static int[] casualtyValues;
    /**
     * Suffix counter appended to every general's name so each animation name is unique. Setup
     * resets it to 10000, so the suffix has five digits and display code strips the last five
     * characters.
     */
    private static int idCounter;
    /**
     * Parallel per-general tables indexed by slot. A slot is free when its id is -1, and
     * MathUtil.indexOfLong on generalIds finds a general's slot for every other array.
     */
    private static long[] generalIds;
    private static byte[] generalSide;
    private static String[] generalNames;
    /**
     * Troop type per slot, mapped to animations and icons through TroopTypes.
     */
    private static short[] generalIconTypes;
    /**
     * Max HP from the reply. generalHp starts equal to it and is only lowered by attack results.
     */
    private static short[] generalMaxHp;
    private static short[] generalHp;
    /**
     * Cooldown length per slot. A value of 0 hides both bars in drawMap.
     */
    private static short[] generalCooldown;
    /**
     * Time of the last markGeneralHit per slot; drawMap measures the cooldown bar from it.
     */
    private static long[] lastHitTime;
    /**
     * World position per slot, narrowed to short on every write.
     */
    private static short[] generalX;
    private static short[] generalY;
    /**
     * Per-general bits used here: 4 attack animation running, 8 hit effect showing, 0x10 death
     * animation started, 0x20 retreating, 0x40 leave command applied.
     */
    private static byte[] generalFlags;
    /**
     * Wall value from the first attack order that targets id -1. It then stays fixed, while
     * baseHpMax follows the latest wall value, and their ratio sizes the wall bar.
     */
    private static int baseHp;
    private static int baseHpMax;
    /**
     * Bit 8 marks the wall hit effect as started, so it is created once per hit.
     */
    private static byte uiFlags;
    /**
     * Per side, when true that side's march progress stops growing in updateTroops. Commands 4 and
     * 8 both set it.
     */
    private static boolean[] sideLost;
    /**
     * Per-side count from the setup reply. Multiplied by 8, it gives the march distance in
     * sideOffsets.
     */
    private static short[] sideUnits;
    /**
     * Marching lane per side as parallel arrays: general id (-1 free), march duration, elapsed
     * march time and last update time, all indexed alike.
     */
    private static long[][] formationIds;
    private static int[][] formationX;
    private static int[][] formationY;
    private static long[][] formationTimes;
    /**
     * Lane row 0 to 4 for the next general that enters the march; it wraps back to 0 after 5.
     */
    private static byte spawnSlot;
    /**
     * Reserve grid per side as [side][row][col] of general ids, -1 for empty, laid out beyond the
     * front grid.
     */
    private static long[][][] reserveFormations;
    /**
     * Fighting grid per side as [side][row][col]. row picks the x cell through cellX, col the y
     * cell through cellY, and -1 marks an empty cell.
     */
    private static long[][][] frontFormations;
    /**
     * Local time that matches battle time zero, set from the server's elapsed time so that now
     * minus this value is the current battle time.
     */
    private static long battleStartTime;
    /**
     * Scheduled commands: type (-1 free), index into that type's queue, and the battle time in ms
     * at which update should run it.
     */
    private static byte[] pendingCmdTypes;
    private static short[] pendingCmdArgs;
    private static int[] pendingCmdTimes;
    /**
     * Delay added to command times so that entries arriving late run at once but keep their
     * spacing; see onBattleStart.
     */
    private static int cmdClock;
    private static int cmdCount;
    /**
     * While true, update re-sends requestFightInfo every 2000 ms.
     */
    private static boolean fightActive;
    /**
     * Set from the setup reply. When false, the menu offers only the two adjust entries.
     */
    private static boolean isAttacker;
    /**
     * Local time of the last periodic fight-info request.
     */
    private static long lastSendTime;
    /**
     * Id sent with every periodic fight-info request.
     */
    private static long fightTime;
    /**
     * Value findGeneralPosition returned for the first usable general found this frame, or -1.
     * Whole-army recall and attack use it.
     */
    private static long autoTargetId = -1L;
    /**
     * Mode sent with periodic requests. Setup sets it to 1 or 5, and neither clears state in
     * requestFightInfo.
     */
    private static int fightMode;
    /**
     * Side of the first owned general, or -1 until one is found.
     */
    private static int cachedPlayerSide = -1;
    /**
     * Shared animation ids used by the quality setting and as a fallback, indexed by troop
     * category minus one. The last entry serves every general at the lowest quality.
     */
    private static short[] sideIconIds = {655, 1170, 990, 972, 1237};
    /**
     * Queue for command 1: side (-1 free), general id and march duration.
     */
    private static byte[] spawnQueueSide;
    private static long[] spawnQueueIds;
    private static int[] spawnQueueX;
    /**
     * Queue for command 2. Its entries are only freed when the command runs.
     */
    private static byte[] deployQueueSide;
    private static long[] deployQueueIds;
    private static byte[] deployQueueA;
    private static byte[] deployQueueB;
    /**
     * Side queues for commands 4 and 8; -1 marks a free slot.
     */
    private static byte[] haltQueue;
    private static byte[] advanceQueue;
    /**
     * Queue for command 3: side (-1 free), general id, and the target front cell as col (A) and
     * row (B).
     */
    private static byte[] fightQueueSide;
    private static long[] fightQueueIds;
    private static byte[] fightQueueA;
    private static byte[] fightQueueB;
    /**
     * Queue for command 9, laid out like the command 3 queue.
     */
    private static byte[] moveQueueSide;
    private static long[] moveQueueIds;
    private static byte[] moveQueueA;
    private static byte[] moveQueueB;
    /**
     * Queue for command 5: general id (-1 free) and leave type. Type 2 walks the general off the
     * field; any other type plays the death animation.
     */
    private static long[] leaveQueueIds;
    private static byte[] leaveQueueSide;
    /**
     * Attack orders from command 6, one row per slot (null means free). Each holds attacker ids
     * and flags, per-attacker done marks, target ids, flags and values, and per-target finished
     * marks.
     */
    private static long[][] attackOrders;
    private static short[][] attackOrderIcons;
    private static boolean[][] attackOrderDone;
    private static long[][] attackOrderTargets;
    private static short[][] attackOrderFlags;
    private static int[][] attackOrderValues;
    private static boolean[][] attackOrderFinished;
    /**
     * Button height in the adjust panel.
     */
    private static int panelHeight = TipPanel.frameHeight(8);
    /**
     * Padding scaled by width, 5 per 240 pixels: a 480-wide view gives 10, and buttonSize becomes
     * 40 + 20 = 60.
     */
    private static int panelRowHeight = 5 * viewWidth / 240;
    private static int buttonSize = 40 + 2 * panelRowHeight;
    private static int fontHeightAdjust = Canvas2.getFontHeight();
    /**
     * Adjust panel rectangles as x, y, width and height, built by layoutBattlePanel.
     * buttonAdjustRect is the right button and buttonRecallRect the left one.
     */
    private static short[] buttonAdjustRect;
    private static short[] buttonRecallRect;
    private static short[] menuOneRect;
    private static short[] menuTwoRect;
    private static short[] adjustPanelRect;
    /**
     * Help text for the display setting and for the quality setting, shown in the panel's scroll
     * area.
     */
    private static String[] adjustDescriptions = {"[高]：显示战场上所有的部队 \n[中]：只显示战斗区域和其他属于自己的部队\n[低]：只显示战斗区域的部队\n",
            "[高]：显示战场上所有兵种动画模型\n[中]：战场上兵种按类型都使用同一套动画模型\n[低]：战场上所有兵种都使用一套动画模型"};
    /**
     * Focused item in the adjust panel: 0 display row, 1 quality row, 2 help text, 3 left button,
     * 4 right button.
     */
    private static int adjustChoice;
    private static String adjustPanelKey = "infopanel_battleadjust";
    /**
     * Height of each setting row and the spacing used in the panel layout.
     */
    private static int panelLineGap;
    /**
     * Height of the wrapped help text. It is compared with the panel rectangle to decide whether
     * key focus can stop on the text.
     */
    private static int panelTextY;
    /**
     * Help text currently shown in the panel.
     */
    private static String panelText = "";
    /**
     * Settings 12 and 11 as read when the panel was laid out; they index levelNames for the row
     * captions.
     */
    private static int adjustLevelA;
    private static int adjustLevelB;
    /**
     * Three level captions. Both settings cycle through their indexes 0, 1, 2.
     */
    private static String[] levelNames = {"高", "中", "低"};

    /**
     * 重置地图状态
     */
    private static void resetMap() {
        // Returns to the map view and loads mapId as the battle map at the origin. The setup
        // handlers read map width and height right after this call.
        battleState = 0;
        Background.initMap("battleMap", false);
        Background.loadMap("battleMap", mapId, 0, 0);
    }

    /**
     * Per-frame logic. It polls fight info, refreshes autoTargetId, handles input for the current
     * battleState, runs due scheduled commands, then advances lane, reserve and general
     * animations.
     */
    public static void update() {
        try {
            long currentTime = DeviceInfo.currentTime();
            // Every 2000 ms while a fight runs, resend the request with the stored id and mode.
            // Modes 1 and 5 do not clear state.
            if (fightActive && currentTime - lastSendTime >= 2000L) {
                requestFightInfo(fightTime, fightMode);
                lastSendTime = currentTime;
            }
            // Labeled block: the first usable general, searched in front, then lane, then reserve
            // order, sets autoTargetId and breaks out. Falling through sets -1.
            found: {
                if (frontFormations != null) {
                    for (int i = 0; i < frontFormations.length; i++) {
                        long[][] rows;
                        if ((rows = frontFormations[i]) != null) {
                            for (int j = 0; j < rows.length; j++) {
                                long[] arr = rows[j];
                                for (int k = 0; k < arr.length; k++) {
                                    long gid;
                                    if ((gid = arr[k]) >= 0L) {
                                        int index;
                                        byte flags;
                                        long position;
                                        // Skip generals not in the table, dead (0x10), retreating
                                        // (0x20), or without a position in ArmyData.
                                        if ((index = MathUtil.indexOfLong(gid, generalIds)) >= 0
                                                && ((flags = generalFlags[index]) & 0x10) != 16 && (flags & 0x20) != 32
                                                && (position = findGeneralPosition(gid)) >= 0L) {
                                            autoTargetId = position;
                                            break found;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (formationIds != null) {
                    for (int i = 0; i < formationIds.length; i++) {
                        long[] arr = formationIds[i];
                        for (int j = 0; j < arr.length; j++) {
                            long gid;
                            if ((gid = arr[j]) >= 0L) {
                                int index = MathUtil.indexOfLong(gid, generalIds);
                                byte flags = generalFlags[index];
                                long position;
                                if (index >= 0 && (flags & 0x10) != 16 && (flags & 0x20) != 32
                                        && (position = findGeneralPosition(gid)) >= 0L) {
                                    autoTargetId = position;
                                    break found;
                                }
                            }
                        }
                    }
                }
                if (reserveFormations != null) {
                    for (int i = 0; i < reserveFormations.length; i++) {
                        long[][] rows;
                        if ((rows = reserveFormations[i]) != null) {
                            for (int j = 0; j < rows.length; j++) {
                                long[] arr = rows[j];
                                for (int k = 0; k < arr.length; k++) {
                                    long gid;
                                    if ((gid = arr[k]) >= 0L) {
                                        int index = MathUtil.indexOfLong(gid, generalIds);
                                        byte flags;
                                        long position;
                                        if (((flags = generalFlags[index]) & 0x10) != 16 && (flags & 0x20) != 32
                                                && (position = findGeneralPosition(gid)) >= 0L) {
                                            autoTargetId = position;
                                            break found;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                autoTargetId = -1L;
            }
            // Targeting ends when its source general has left the table.
            if (targetSelecting && (attackSourceId == -1L || MathUtil.indexOfLong(attackSourceId, generalIds) < 0)) {
                clearSelectionState();
            }
            // While a dialog is up, input belongs to it; here an answer of 0 only clears the
            // dialog mode.
            if (TipPanel.isDialogShown()) {
                if (TipPanel.dialogResult() == 0) {
                    TipPanel.setDialogMode(false);
                }
            } else if (battleState == 0) {
                // now is read once and shared by this frame's hold and tap timing.
                long now = DeviceInfo.currentTime();
                // Soft-key rectangles: index 0 is the left key x, 4 the right key x, and 1 to 3
                // the shared y, width and height.
                int[] keyRects = TipPanel.getKeyRects();
                // The overlay shows in the map view unless scrolling clears it further down.
                redrawFlag = true;
                if (scrollState == 0) {
                    if (ChatPanel.getState() == 0) {
                        // A minimap tap centers the view on the tapped point: offset into the
                        // minimap scaled to field width, plus the left margin, minus half a view.
                        // For example, field 1100, minimap 220, tap 110 in and view 480 give 550 +
                        // margin - 240.
                        if (InputState.pointerIn(1, selectorLeft, selectorTop, selectorWidth, selectorHeight)) {
                            int differenceX = InputState.pointerX() - selectorLeft;
                            if ((scrollX = differenceX * (mapWidth - sideMargins[0] - sideMargins[1]) / selectorWidth
                                    + sideMargins[0] - viewWidth / 2) < 0) {
                                scrollX = 0;
                            }
                            if (scrollX + viewWidth > mapWidth) {
                                scrollX = mapWidth - viewWidth;
                            }
                            // Consume the tap so the same press is not handled again further down
                            // this frame.
                            InputState.reset();
                            lastTargetId = -1L;
                        }
                    } else {
                        // A chat panel in a nonzero state cancels targeting.
                        clearSelectionState();
                    }
                }
                if (!ChatPanel.isShowing()) {
                    // Held direction keys scroll 20 pixels per frame after a 100 ms hold. Codes 4,
                    // 8, 1 and 2 move left, right, up and down, matching the press branches below,
                    // and any scroll stops following lastTargetId.
                    if (InputState.isKeyHeld(4)) {
                        if (holdStartTime == -1L) {
                            holdStartTime = now;
                        } else if (now - holdStartTime > 100L) {
                            scrollX -= 20;
                            scrollState = 1;
                            lastTargetId = -1L;
                        }
                    } else if (InputState.isKeyHeld(8)) {
                        if (holdStartTime == -1L) {
                            holdStartTime = now;
                        } else if (now - holdStartTime > 100L) {
                            scrollX += 20;
                            scrollState = 1;
                            lastTargetId = -1L;
                        }
                    } else if (InputState.isKeyHeld(1)) {
                        if (holdStartTime == -1L) {
                            holdStartTime = now;
                        } else if (now - holdStartTime > 100L) {
                            scrollY -= 20;
                            scrollState = 1;
                            lastTargetId = -1L;
                        }
                    } else if (InputState.isKeyHeld(2)) {
                        if (holdStartTime == -1L) {
                            holdStartTime = now;
                        } else if (now - holdStartTime > 100L) {
                            scrollY += 20;
                            scrollState = 1;
                            lastTargetId = -1L;
                        }
                    } else if (InputState.isKeyPressed(4)) {
                        // A single press instead resets the hold timing and moves the cursor one
                        // cell; see moveSelection for the direction codes.
                        holdStartTime = -1L;
                        moveSelection(2);
                    } else if (InputState.isKeyPressed(8)) {
                        holdStartTime = -1L;
                        moveSelection(3);
                    } else if (InputState.isKeyPressed(1)) {
                        holdStartTime = -1L;
                        moveSelection(0);
                    } else if (InputState.isKeyPressed(2)) {
                        holdStartTime = -1L;
                        moveSelection(1);
                    } else if (InputState.isKeyPressed(65536)) {
                        // Key 65536 acts on the cursor cell when it is at least partly on screen.
                        // Otherwise it brings the view back to the grid, centered on centerX and
                        // scrolled to the map's bottom.
                        if (hitTestCell(selectedSide, selectedCol, selectedRow) != 1) {
                            if (targetSelecting) {
                                selectAttackTarget();
                            } else {
                                openCommandMenu();
                            }
                            InputState.reset();
                        } else {
                            scrollX = centerX - viewWidth / 2;
                            scrollY = mapHeight - viewHeight;
                            if (scrollX < 0) {
                                scrollX = 0;
                            }
                            if (scrollX + viewWidth > mapWidth) {
                                scrollX = mapWidth - viewWidth;
                            }
                            if (scrollY < 0) {
                                scrollY = 0;
                            }
                            if (scrollY + viewHeight > mapWidth) {
                                scrollY = mapHeight - viewHeight;
                            }
                        }
                    } else if (scrollState == 0 && (InputState.isKeyPressed(131072)
                            || InputState.pointerIn(1, keyRects[0], keyRects[1], keyRects[2], keyRects[3]))) {
                        // Left soft key or its screen rectangle: in targeting mode pick the cursor
                        // cell as the target, otherwise open the menu for it.
                        if (targetSelecting) {
                            selectAttackTarget();
                        } else {
                            openCommandMenu();
                        }
                        InputState.reset();
                    } else if (scrollState == 0 && (InputState.isKeyPressed(262144)
                            || InputState.pointerIn(1, keyRects[4], keyRects[1], keyRects[2], keyRects[3]))) {
                        // Right soft key cancels targeting, or asks whether to return to the world
                        // map.
                        if (targetSelecting) {
                            clearSelectionState();
                        } else {
                            showConfirmDialog(2);
                        }
                        InputState.reset();
                    } else {
                        // No key is active, so handle the pointer. Dragging scrolls by the
                        // movement since the last sample, and the first sample also moves the
                        // cursor to the pressed cell.
                        scrollState = 0;
                        int touchX = InputState.pointerX();
                        int touchY = InputState.pointerY();
                        if (InputState.pointerIn(8, 0, 0, viewWidth, viewHeight)) {
                            lastTargetId = -1L;
                            scrollState = 1;
                            // First drag sample: remember where and when the press began.
                            if (lastTouchX == -1) {
                                pressTime = now;
                                lastTouchX = touchX;
                                lastTouchY = touchY;
                                pressX = touchX;
                                pressY = touchY;
                                hitTestGeneral(touchX, touchY);
                            } else {
                                // Later samples scroll opposite to the pointer's movement, so the
                                // map follows the finger.
                                scrollX += lastTouchX - touchX;
                                scrollY += lastTouchY - touchY;
                                lastTouchX = touchX;
                                lastTouchY = touchY;
                            }
                            // A press counts as a tap only if it is released within 200 ms and
                            // within 50 pixels of where it started.
                            if (now - pressTime >= 200L) {
                                attackTargetId = -1;
                            }
                            if (MathUtil.absInt(touchX - pressX) > 50 || MathUtil.absInt(touchY - pressY) > 50) {
                                attackTargetId = -1;
                            }
                        } else {
                            // Not dragging, so reset drag tracking. A pending tap with no pointer
                            // position (x is -1) acts like the left soft key. Otherwise a press on
                            // a front cell moves the cursor there and starts a pending tap.
                            lastTouchX = -1;
                            lastTouchY = -1;
                            if (attackTargetId != -1 && touchX == -1) {
                                attackTargetId = -1;
                                if (targetSelecting) {
                                    selectAttackTarget();
                                } else {
                                    openCommandMenu();
                                }
                            } else if (frontFormations != null && InputState.pointerIn(1, 0, 0, viewWidth, viewHeight)
                                    && hitTestGeneral(touchX, touchY)) {
                                pressX = touchX;
                                pressY = touchY;
                                attackTargetId = selectedCol;
                                lastTargetId = -1L;
                            }
                        }
                    }
                }
                // Follow mode keeps the tracked general centered horizontally.
                if (lastTargetId != -1L && MathUtil.indexOfLong(lastTargetId, generalIds) >= 0) {
                    scrollX = getGeneralX(lastTargetId) - viewWidth / 2;
                }
                // Hide the overlay while scrolling.
                if (scrollState == 1) {
                    redrawFlag = false;
                }
                // sideMargins is only built by a setup reply; a zero pair lets the clamps below
                // run before that.
                if (sideMargins == null) {
                    sideMargins = new int[2];
                }
                // Clamp scrolling to the marching field horizontally and to the map vertically.
                // For example, mapWidth 2000, margins 346 and view 480 keep scrollX within
                // 346..1174.
                if (scrollX < sideMargins[0]) {
                    scrollX = sideMargins[0];
                }
                if (scrollX + viewWidth > mapWidth - sideMargins[1]) {
                    scrollX = mapWidth - sideMargins[1] - viewWidth;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                }
                if (scrollY + viewHeight > mapHeight) {
                    scrollY = mapHeight - viewHeight;
                }
                // Push the clamped scroll values to the map renderer.
                Background.setMapX("battleMap", scrollX);
                Background.setMapY("battleMap", scrollY);
            } else if (battleState == 1) {
                // finished means 0 back to the map, 1 keep the dialog open, 2 the battle was
                // closed and update returns at once.
                int finished;
                if (menuMode == 0) {
                    // Battle-over dialog: answer 0 clears the battle and opens scene 2.
                    if (TipPanel.dialogResult() == 0) {
                        clearState();
                        SceneDownloader.open(2);
                        finished = 2;
                    } else {
                        finished = 1;
                    }
                } else if (menuMode == 1) {
                    // Recall dialog. Answer 0 sends a recall for one general (mode 0) or for the
                    // whole army through autoTargetId (mode 1); answer 1 cancels; other answers
                    // keep waiting.
                    int choice;
                    if ((choice = TipPanel.dialogResult()) == 0) {
                        if (moveTargetId == -1L) {
                            if (autoTargetId >= 0L) {
                                ActionSender.sendRecall(1, new long[] {autoTargetId});
                            }
                        } else {
                            ActionSender.sendRecall(0, new long[] {moveTargetId});
                        }
                        finished = 0;
                    } else {
                        finished = choice == 1 ? 0 : 1;
                    }
                } else if (menuMode == 2) {
                    int choice;
                    if ((choice = TipPanel.dialogResult()) == 0) {
                        clearState();
                        SceneDownloader.open(2);
                        finished = 2;
                    } else {
                        finished = choice == 1 ? 0 : 1;
                    }
                } else if (menuMode == 3) {
                    // Target dialog. Answer 0 sends source and target ids as message 5892, where
                    // target -1 means automatic attack, then puts the cursor back on the source's
                    // cell.
                    int choice;
                    if ((choice = TipPanel.dialogResult()) == 0) {
                        long sourceId = attackSourceId;
                        long targetId = attackTargetGeneral;
                        String packetKey = "reqSelectAttAim";
                        DataReader.create("reqSelectAttAim");
                        DataReader.writeLong(packetKey, sourceId);
                        DataReader.writeLong(packetKey, targetId);
                        byte[] data = DataReader.toBytes(packetKey);
                        DataReader.release(packetKey);
                        NetSender.send((short) 5892, data);
                        // Targeting ends once the request is built and sent.
                        targetSelecting = false;
                        boolean found = false;
                        for (int i = 0; i < frontFormations.length; i++) {
                            for (int j = 0; j < frontFormations[i].length; j++) {
                                for (int k = 0; k < frontFormations[i][j].length; k++) {
                                    if (attackSourceId == frontFormations[i][j][k]) {
                                        // A cell's center on screen is cellX + 39 by cellY +
                                        // rowHeight / 2. Because targetSelecting is already false,
                                        // hitTestGeneral accepts any cell here.
                                        hitTestGeneral(cellX(i, j) - scrollX + 39, cellY(k) - scrollY + rowHeight / 2);
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        finished = 0;
                    } else {
                        finished = choice == 1 ? 0 : 1;
                    }
                } else {
                    finished = 1;
                }
                // A dismissed dialog returns to the map and shows the overlay again.
                if (finished == 0) {
                    battleState = 0;
                    redrawFlag = true;
                } else if (finished == 2) {
                    return;
                }
            } else if (battleState == 2) {
                // A menu key ending in "2" is taken as a confirmed choice; any other key keeps the
                // menu open.
                String menuKey = UiLayout.pollMenu(popMenuKey, 3);
                selectedMenuIndex = UiLayout.selectedIndex(popMenuKey);
                boolean stayInMenu;
                menu: {
                    if (menuKey.endsWith("2")) {
                        byte commandChoice;
                        // -1 is the trailing return row and simply closes the menu.
                        if ((commandChoice = commandCodes[selectedMenuIndex]) == -1) {
                            stayInMenu = false;
                        } else if (commandChoice == 0) {
                            showCommandMenu(1);
                            stayInMenu = true;
                        } else if (commandChoice == 1) {
                            if (autoTargetId == -1L) {
                                TipPanel.showMessage("战场中没有可以操作的军团!");
                                stayInMenu = false;
                            } else {
                                selectedGeneral = -1L;
                                showCommandMenu(1);
                                stayInMenu = true;
                            }
                        } else if (commandChoice != 2 && commandChoice != 3) {
                            // Codes 4 to 6 send attack kind 0 to 2, for one general (mode 0) or
                            // for the whole army (mode 1) when no general is selected.
                            if (commandChoice == 4 || commandChoice == 5 || commandChoice == 6) {
                                long selectedId = selectedGeneral == -1L ? autoTargetId : selectedGeneral;
                                ActionSender.sendAttack(selectedGeneral == -1L ? 1 : 0, selectedId, commandChoice - 4);
                                stayInMenu = false;
                            } else if (commandChoice == 7) {
                                targetSelecting = true;
                                attackSourceId = selectedGeneral;
                                boolean selected = false;
                                // The enemy is the side opposite namesPlayerSide; an unknown
                                // player side (-1) also picks side 0.
                                int side = namesPlayerSide() == 0 ? 1 : 0;
                                for (int rowIndex = 0; rowIndex < frontFormations[side].length; rowIndex++) {
                                    for (int colIndex = 0; colIndex < frontFormations[side][rowIndex].length; colIndex++) {
                                        if (!canSelectGeneral(frontFormations[side][rowIndex][colIndex])) {
                                            continue;
                                        }
                                        selectedSide = side;
                                        selectedCol = colIndex;
                                        selectedRow = rowIndex;
                                        selected = true;
                                        break;
                                    }
                                    if (selected) {
                                        break;
                                    }
                                }
                                stayInMenu = false;
                            } else {
                                // Code 8 asks to set selectedGeneral to automatic attack; codes 9
                                // and 10 open the adjust panel focused on the display row or the
                                // quality row.
                                if (commandChoice == 8) {
                                    attackSourceId = selectedGeneral;
                                    attackTargetGeneral = -1L;
                                    showConfirmDialog(3);
                                } else if (commandChoice == 9) {
                                    battleState = 3;
                                    adjustChoice = 0;
                                    layoutBattlePanel(adjustDescriptions[0]);
                                } else if (commandChoice == 10) {
                                    battleState = 3;
                                    adjustChoice = 1;
                                    layoutBattlePanel(adjustDescriptions[1]);
                                }
                                stayInMenu = true;
                            }
                        } else {
                            // Codes 2 and 3 recall one general or all. Code 3 clears
                            // selectedGeneral and needs an autoTargetId.
                            if (commandChoice == 3) {
                                selectedGeneral = -1L;
                                if (autoTargetId == -1L) {
                                    TipPanel.showMessage("战场中没有可以操作的军团!");
                                    stayInMenu = false;
                                    break menu;
                                }
                            }
                            // A selected general that is already retreating gets a message instead
                            // of the recall dialog.
                            if ((moveTargetId = selectedGeneral) >= 0L
                                    && (generalFlags[MathUtil.indexOfLong(moveTargetId, generalIds)] & 0x20) == 32) {
                                TipPanel.showMessage("此将领已撤退!");
                                stayInMenu = false;
                            } else {
                                showConfirmDialog(1);
                                stayInMenu = true;
                            }
                        }
                    } else {
                        stayInMenu = true;
                    }
                }
                // Leaving the menu returns to the map view and shows the overlay again.
                if (!stayInMenu) {
                    battleState = 0;
                    redrawFlag = true;
                }
            } else if (battleState == 3) {
                // Adjust panel. Taps, soft keys and direction keys move adjustChoice; pollButtons
                // returning 2, or key 65536, runs the focused item.
                boolean confirmExit = false;
                int confirmChoice;
                if ((confirmChoice = TipPanel.pollButtons()) == 0) {
                    // With no button answer, a tap or soft key sets focus: the right button or key
                    // 262144 gives 4, the left button or key 131072 gives 3, and a setting row
                    // gives 0 or 1.
                    if (!InputState.pointerIn(1, buttonAdjustRect[0], buttonAdjustRect[1], buttonAdjustRect[2],
                            buttonAdjustRect[3]) && !InputState.isKeyPressed(262144)) {
                        if (!InputState.pointerIn(1, buttonRecallRect[0], buttonRecallRect[1], buttonRecallRect[2],
                                buttonRecallRect[3]) && !InputState.isKeyPressed(131072)) {
                            if (InputState.pointerIn(1, menuOneRect[0], menuOneRect[1], menuOneRect[2], menuOneRect[3])) {
                                adjustChoice = 0;
                                TipPanel.clearButtons();
                                InputState.reset();
                            } else if (InputState.pointerIn(1, menuTwoRect[0], menuTwoRect[1], menuTwoRect[2],
                                    menuTwoRect[3])) {
                                adjustChoice = 1;
                                TipPanel.clearButtons();
                                InputState.reset();
                            }
                        } else {
                            adjustChoice = 3;
                            TipPanel.clearButtons();
                            InputState.reset();
                        }
                    } else {
                        adjustChoice = 4;
                        TipPanel.clearButtons();
                        InputState.reset();
                    }
                    // A ScrollBar result of 2, or focus on the text once scroll state index 3 is
                    // no longer below index 7, moves focus to the left button. A result of 1 while
                    // the text is focused moves it back to the quality row.
                    int permission;
                    if ((permission = ScrollBar.handleKeys(adjustPanelKey, adjustChoice == 2 ? 3 : 2)) != 2
                            && (ScrollBar.getState(adjustPanelKey)[3] < ScrollBar.getState(adjustPanelKey)[7]
                            || adjustChoice != 2)) {
                        if (permission == 1 && adjustChoice == 2) {
                            adjustChoice = 1;
                        }
                    } else {
                        adjustChoice = 3;
                    }
                    if (InputState.isKeyPressed(65536)) {
                        confirmExit = true;
                        InputState.reset();
                    } else if (InputState.isKeyPressed(2)) {
                        if (panelTextY > adjustPanelRect[2]) {
                            if (adjustChoice < 4) {
                                adjustChoice++;
                            }
                        } else if (panelTextY <= adjustPanelRect[2] && adjustChoice < 4) {
                            if (adjustChoice == 1) {
                                adjustChoice = 3;
                            } else {
                                adjustChoice++;
                            }
                        }
                    } else if (InputState.isKeyPressed(1)) {
                        if (panelTextY > adjustPanelRect[2]) {
                            if (adjustChoice > 0) {
                                adjustChoice--;
                            }
                        } else if (panelTextY <= adjustPanelRect[2] && adjustChoice > 0) {
                            if (adjustChoice == 3) {
                                adjustChoice = 1;
                            } else {
                                adjustChoice--;
                            }
                        }
                    }
                }
                int menuAction;
                if (confirmExit || confirmChoice == 2) {
                    // Rows 0 and 1 cycle their setting 0, 1, 2, 0 and re-lay out the panel to
                    // refresh the level captions. Item 3 saves the settings, clearing the image
                    // cache when quality is 2, and closes. Item 4 closes without calling save,
                    // though the values were already set.
                    if (adjustChoice == 0) {
                        int value;
                        if ((value = DataReader.get(12)) < levelNames.length - 1) {
                            value++;
                        } else {
                            value = 0;
                        }
                        DataReader.set(12, value);
                        layoutBattlePanel(adjustDescriptions[0]);
                        menuAction = 0;
                    } else if (adjustChoice == 1) {
                        int value;
                        if ((value = DataReader.get(11)) < levelNames.length - 1) {
                            value++;
                        } else {
                            value = 0;
                        }
                        DataReader.set(11, value);
                        layoutBattlePanel(adjustDescriptions[1]);
                        menuAction = 1;
                    } else if (adjustChoice == 3) {
                        if (DataReader.get(11) == 2) {
                            Background.clearCache();
                        }
                        DataReader.save();
                        menuAction = 4;
                    } else if (adjustChoice == 4) {
                        menuAction = 4;
                    } else {
                        menuAction = -1;
                    }
                } else {
                    menuAction = -1;
                }
                if (menuAction == 4) {
                    battleState = 0;
                    redrawFlag = true;
                }
            }
            // Run each scheduled command whose battle time has come. A command that is not
            // consumed keeps its slot and is retried next frame; this is how walking moves advance
            // step by step.
            if (pendingCmdTypes != null) {
                long elapsed = DeviceInfo.currentTime() - battleStartTime;
                for (int i = 0; i < pendingCmdTypes.length; i++) {
                    // Skip free slots and commands whose battle time is still ahead.
                    if (pendingCmdTypes[i] < 0 || elapsed < pendingCmdTimes[i]) {
                        continue;
                    }
                    byte commandType = pendingCmdTypes[i];
                    short index = pendingCmdArgs[i];
                    boolean consumed = false;
                    if (commandType == 1) {
                        // a general enters the marching area
                        if (index >= 0) {
                            // Take the first free lane slot, growing all four lane arrays by 200
                            // when none is free. The general then starts at march time zero at its
                            // side's margin, in the next of five lane rows.
                            byte sideIndex = spawnQueueSide[index];
                            long generalId = spawnQueueIds[index];
                            int marchTime = spawnQueueX[index];
                            int freeSlot = -1;
                            for (int j = 0; j < formationIds[sideIndex].length; j++) {
                                if (formationIds[sideIndex][j] == -1L) {
                                    freeSlot = j;
                                    break;
                                }
                            }
                            if (freeSlot < 0) {
                                // The new arrays start with ids of -1, and old entries keep their
                                // indexes.
                                int newLength = formationIds[sideIndex].length + 200;
                                long[] replacementIds = new long[newLength];
                                int[] replacementX = new int[newLength];
                                int[] replacementY = new int[newLength];
                                long[] replacementTimes = new long[newLength];
                                for (int j = 0; j < replacementIds.length; j++) {
                                    replacementIds[j] = -1L;
                                }
                                for (int j = 0; j < formationIds[sideIndex].length; j++) {
                                    replacementIds[j] = formationIds[sideIndex][j];
                                    replacementX[j] = formationX[sideIndex][j];
                                    replacementY[j] = formationY[sideIndex][j];
                                    replacementTimes[j] = formationTimes[sideIndex][j];
                                }
                                formationIds[sideIndex] = replacementIds;
                                formationX[sideIndex] = replacementX;
                                formationY[sideIndex] = replacementY;
                                formationTimes[sideIndex] = replacementTimes;
                            }
                            for (int j = 0; j < formationIds[sideIndex].length; j++) {
                                if (formationIds[sideIndex][j] != -1L) {
                                    continue;
                                }
                                formationIds[sideIndex][j] = generalId;
                                formationX[sideIndex][j] = marchTime;
                                formationY[sideIndex][j] = 0;
                                // Start timing from now so the first updateTroops delta is small.
                                formationTimes[sideIndex][j] = DeviceInfo.currentTime();
                                int generalIndex;
                                if ((generalIndex = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
                                    generalX[generalIndex] = (short) (sideIndex == 0 ? sideMargins[0] : mapWidth - sideMargins[1]);
                                    // Lane y is half a row below 576 plus the row offset:
                                    // rowHeight 40 and spawnSlot 2 give 576 + 20 + 80 = 676.
                                    generalY[generalIndex] = (short) (576 + rowHeight / 2 + spawnSlot++ * rowHeight);
                                    if (spawnSlot == 5) {
                                        spawnSlot = 0;
                                    }
                                } else {
                                    DeviceInfo.log("战场：" + generalId + "添加到行军区失败!!");
                                }
                                break;
                            }
                            // The queue slot is freed whether or not placement succeeded.
                            spawnQueueSide[index] = -1;
                        }
                        consumed = true;
                    } else if (commandType == 2) {
                        // Command 2 only frees its queue slot.
                        if (index >= 0) {
                            deployQueueSide[index] = -1;
                        }
                        consumed = true;
                    } else if (commandType == 3) {
                        // a general walks into its cell of the fighting area
                        if (index < 0) {
                            consumed = true;
                        } else {
                            byte sideIndex = fightQueueSide[index];
                            long generalId = fightQueueIds[index];
                            int generalIndex;
                            // A general that is already gone or marked as leaving drops the
                            // command.
                            if ((generalIndex = MathUtil.indexOfLong(generalId, generalIds)) < 0) {
                                consumed = true;
                            } else if ((generalFlags[generalIndex] & 0x40) == 64) {
                                consumed = true;
                            } else {
                                String generalName = generalNames[generalIndex];
                                // On the first run, move the general out of the lane and reserve
                                // into its front cell, start its cooldown timer, and switch it
                                // from action 3 to 2 while it walks.
                                if (frontFormations[sideIndex][fightQueueB[index]][fightQueueA[index]] != generalId) {
                                    removeFromFormation(generalId);
                                    removeGeneralRecord2(generalId);
                                    markGeneralHit(generalId);
                                    frontFormations[sideIndex][fightQueueB[index]][fightQueueA[index]] = generalId;
                                    if (Background.currentAction(generalName) == 3) {
                                        Background.setAction(generalName, 2, -1);
                                    }
                                }
                                // Walk 15 pixels per frame toward the cell center and snap at the
                                // end. The command stays pending until both axes match.
                                int targetX = cellX(sideIndex, fightQueueB[index]) + 39;
                                int targetY = cellY(fightQueueA[index]) + rowHeight / 2;
                                if (targetX > generalX[generalIndex]) {
                                    generalX[generalIndex] = (short) (generalX[generalIndex] + 15);
                                    if (generalX[generalIndex] > targetX) {
                                        generalX[generalIndex] = (short) targetX;
                                    }
                                } else if (targetX < generalX[generalIndex]) {
                                    generalX[generalIndex] = (short) (generalX[generalIndex] - 15);
                                    if (generalX[generalIndex] < targetX) {
                                        generalX[generalIndex] = (short) targetX;
                                    }
                                }
                                if (targetY > generalY[generalIndex]) {
                                    generalY[generalIndex] = (short) (generalY[generalIndex] + 15);
                                    if (targetY < generalY[generalIndex]) {
                                        generalY[generalIndex] = (short) targetY;
                                    }
                                } else if (targetY < generalY[generalIndex]) {
                                    generalY[generalIndex] = (short) (generalY[generalIndex] - 15);
                                    if (targetY > generalY[generalIndex]) {
                                        generalY[generalIndex] = (short) targetY;
                                    }
                                }
                                // On arrival, free the queue slot and switch walking actions 2 or
                                // 4 back to 3.
                                if (generalX[generalIndex] == targetX && generalY[generalIndex] == targetY) {
                                    fightQueueSide[index] = -1;
                                    int action;
                                    if ((action = Background.currentAction(generalName)) == 2 || action == 4) {
                                        Background.setAction(generalName, 3, -1);
                                    }
                                    consumed = true;
                                } else {
                                    consumed = false;
                                }
                            }
                        }
                    } else if (commandType == 4) {
                        // Commands 4 and 8 both set the side's flag, which stops that side's march
                        // progress in updateTroops.
                        if (index >= 0) {
                            sideLost[haltQueue[index]] = true;
                            haltQueue[index] = -1;
                        }
                        consumed = true;
                    } else if (commandType == 5) {
                        // a general leaves the battle (retreat or death)
                        if (index < 0) {
                            consumed = true;
                        } else {
                            // Apply flag 0x40 and play out the leave. A general with a hit effect
                            // showing (flag 8) waits, unless the leave type is 2.
                            long generalId = leaveQueueIds[index];
                            int generalIndex;
                            if ((generalIndex = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
                                String generalName = getGeneralName(generalId);
                                int x = getGeneralX(generalId);
                                int y = getGeneralY(generalId);
                                int animId = getGeneralIcon(generalId);
                                // Flag 0x40 makes later commands 3 and 9 for this general get
                                // dropped.
                                generalFlags[generalIndex] |= 0x40;
                                if (leaveQueueSide[index] == 2 || (generalFlags[generalIndex] & 8) != 8) {
                                    boolean finished = false;
                                    // Type 2: the first time, mark the general as retreating, set
                                    // the walk action and lift it 20 pixels. Each frame after that
                                    // it moves 10 pixels outward and finishes once it is more than
                                    // 100 pixels past its side's margin.
                                    if (leaveQueueSide[index] == 2) {
                                        if ((generalFlags[generalIndex] & 0x20) != 32) {
                                            Background.ensureAnim(generalName, animId, x, y, true);
                                            Background.setAnimRes(generalName, animId);
                                            generalFlags[generalIndex] |= 0x20;
                                            Background.setAction(generalName, 2, -1);
                                            setGeneralY(generalId, y - 20);
                                        }
                                        if (generalSide[generalIndex] == 0) {
                                            setGeneralX(generalId, x - 10);
                                            Background.setAnimPosition(generalName, x, y);
                                            if (x < sideMargins[0] - 100) {
                                                finished = true;
                                            }
                                        } else {
                                            setGeneralX(generalId, x + 10);
                                            Background.setAnimPosition(generalName, x, y);
                                            if (x > mapWidth - sideMargins[1] + 100) {
                                                finished = true;
                                            }
                                        }
                                    } else {
                                        // Other types start the death action once and finish when
                                        // its animation state becomes 1 or 2 with no hit effect
                                        // showing.
                                        if ((generalFlags[generalIndex] & 0x10) != 16) {
                                            Background.ensureAnim(generalName, animId, x, y, true);
                                            Background.setAnimRes(generalName, animId);
                                            generalFlags[generalIndex] |= 0x10;
                                            Background.setAction(generalName, 1, 0);
                                        }
                                        int phase;
                                        if (((phase = Background.animState(generalName)) == 1 || phase == 2)
                                                && (generalFlags[generalIndex] & 8) != 8) {
                                            finished = true;
                                        }
                                    }
                                    // When finished, remove the general from the table and from
                                    // every grid, and free the queue slot.
                                    if (finished) {
                                        removeGeneralRecord(generalId);
                                        removeFromFormation(generalId);
                                        removeGeneralRecord2(generalId);
                                        removeFromFront(generalId);
                                        leaveQueueIds[index] = -1L;
                                        consumed = true;
                                    } else {
                                        consumed = false;
                                    }
                                } else {
                                    consumed = false;
                                }
                            } else {
                                // A general not in the table has nothing to play.
                                consumed = true;
                            }
                        }
                    } else if (commandType == 6) {
                        // Attack orders are consumed only after every flagged attacker and target
                        // animation has played.
                        consumed = processAttackOrders(index);
                    } else if (commandType == 7) {
                        DeviceInfo.log("战场：执行指令：战斗结束");
                        // Battle over: show dialog 0, whose answer leaves the battle.
                        showConfirmDialog(0);
                        consumed = true;
                    } else if (commandType == 8) {
                        if (index >= 0) {
                            sideLost[advanceQueue[index]] = true;
                            advanceQueue[index] = -1;
                        }
                        consumed = true;
                    } else if (commandType == 9) {
                        consumed = processMoveQueue(index);
                    }
                    if (consumed) {
                        pendingCmdTypes[i] = -1;
                    }
                }
            }
            // Lane and reserve positions and animations update every frame, whatever battleState
            // is.
            updateTroops();
            updateEffects();
            Background.updateAnim("efficacywall");
            // A general at 0 HP whose animation reached state 1 is removed here, unless a leave
            // command still lists it; in that case the command removes it.
            for (int i = 0; i < generalNames.length; i++) {
                String generalName;
                if ((generalName = generalNames[i]) != null) {
                    long generalId = generalIds[i];
                    if (generalHp[i] == 0 && Background.animState(generalName) == 1) {
                        if (leaveQueueIds != null) {
                            boolean remove = true;
                            if (MathUtil.indexOfLong(generalId, leaveQueueIds) >= 0) {
                                remove = false;
                            }
                            if (remove) {
                                DeviceInfo.log("runbattle：移除" + generalName + "将领" + DeviceInfo.currentTime());
                                removeGeneralRecord(generalId);
                                removeFromFormation(generalId);
                                removeGeneralRecord2(generalId);
                                removeFromFront(generalId);
                            }
                        }
                    } else {
                        // Every other listed general and its hit effect advance one animation
                        // step.
                        Background.updateAnim(generalName);
                        Background.updateAnim(generalName + "effect");
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the battle, opens scene 2 and shows an error message.
            ex.printStackTrace();
            clearState();
            SceneDownloader.open(2);
            TipPanel.showMessage("战斗异常!");
        }
    }

    /**
     * Draws the map plus whatever battleState selects: a dialog, the pop-up menu frame or the
     * adjust panel. An open dialog is drawn last, on top.
     */
    public static void render() {
        try {
            if (battleState == 0) {
                drawMap();
            } else if (battleState == 1) {
                if (menuMode == 0) {
                    drawMap();
                    TipPanel.drawDialog();
                } else if (menuMode == 1) {
                    drawMap();
                    TipPanel.drawDialog();
                } else if (menuMode == 2) {
                    drawMap();
                    TipPanel.drawDialog();
                } else if (menuMode == 3) {
                    drawMap();
                    TipPanel.drawDialog();
                }
            } else if (battleState == 2) {
                drawMap();
                short[] displayRect = UiLayout.getBounds(popMenuKey);
                // The attack-kind submenu (first code 4) gets a header image above its frame: one
                // image when acting for the whole army, another for a single general.
                if (commandCodes != null && commandCodes[0] == 4) {
                    int offsetY = Background.imageHeight(2894, 0) + 5;
                    int width = Background.imageWidth(2894, 0);
                    TipPanel.drawFrame(4, displayRect[0], displayRect[1] - offsetY, displayRect[2], displayRect[3] + offsetY);
                    if (selectedGeneral == -1L) {
                        Background.drawImage(2894, (viewWidth - width) / 2, displayRect[1] + 5 - offsetY, 0);
                    } else {
                        Background.drawImage(2864, (viewWidth - width) / 2, displayRect[1] + 5 - offsetY, 0);
                    }
                } else {
                    TipPanel.drawFrame(4, displayRect[0], displayRect[1], displayRect[2], displayRect[3]);
                }
                UiLayout.draw(popMenuKey, true);
            } else if (battleState == 3) {
                // Adjust panel: titled frame, scrolling help text, two setting rows with their
                // current levels, two buttons, and a highlight frame on the focused row.
                TipPanel.frameHeight(8);
                TipPanel.drawButton(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 3520, false);
                TipPanel.drawFrame(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.frameHeight(9), TipPanel.dialogWidth,
                        TipPanel.dialogHeight - TipPanel.frameHeight(9));
                int boundX = TipPanel.dialogX + 5;
                // These values match layoutBattlePanel's separatorY and text-area height, so the
                // drawing lines up with the hit rectangles.
                int boundY = TipPanel.dialogY + 10 + Background.imageHeight(2933, 0) + 2 * panelLineGap + 10;
                int boundHeight = TipPanel.dialogY + TipPanel.dialogHeight - 2 - panelHeight - 10 - boundY;
                // The scroll bar's offset shifts the text up inside its clip area.
                short scrollOffset = ScrollBar.getState(adjustPanelKey)[5];
                TipPanel.drawFrame(5, boundX, boundY, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 7, boundHeight);
                TipPanel.drawWrappedText(panelText, boundX + 5, boundY + 5 - scrollOffset, boundX + 5, boundY + 5,
                        DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 10, boundHeight - 15, 8321219, 0);
                ScrollBar.drawScrollbar(adjustPanelKey, boundX + DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 8,
                        boundY + 2, boundHeight - 4);
                TipPanel.drawButton(buttonAdjustRect[0], buttonAdjustRect[1], 8, buttonAdjustRect[2], 2547, adjustChoice == 4);
                TipPanel.drawButton(buttonRecallRect[0], buttonRecallRect[1], 8, buttonRecallRect[2], 2570, adjustChoice == 3);
                TipPanel.drawFrame(5, menuOneRect[0], menuOneRect[1], menuOneRect[2], menuOneRect[3]);
                TipPanel.drawFrame(5, menuTwoRect[0], menuTwoRect[1], menuTwoRect[2], menuTwoRect[3]);
                TipPanel.drawText("战场显示调整【" + levelNames[adjustLevelA] + "】", menuOneRect[0] + 5,
                        (2 * menuOneRect[1] + panelLineGap - fontHeightAdjust) / 2, 0, 8321219);
                TipPanel.drawText("战场画质调节【" + levelNames[adjustLevelB] + "】", menuTwoRect[0] + 5,
                        (2 * menuTwoRect[1] + panelLineGap - fontHeightAdjust) / 2, 0, 8321219);
                if (adjustChoice == 1) {
                    TipPanel.drawFrame(3, boundX - 2, menuTwoRect[1] - 2, menuTwoRect[2] + 4, menuTwoRect[3] + 4);
                } else if (adjustChoice == 0) {
                    TipPanel.drawFrame(3, boundX - 2, menuOneRect[1] - 2, menuOneRect[2] + 4, menuOneRect[3] + 4);
                }
            }
            if (TipPanel.isDialogShown()) {
                TipPanel.drawDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            clearState();
            SceneDownloader.open(2);
            TipPanel.showMessage("战斗异常!");
        }
    }

    /**
     * Looks the id up first as an army and then as a general in ArmyData, returning the matching
     * position value, or -1 when neither matches.
     */
    private static long findGeneralPosition(long armyId) {
        long[] positions = ArmyData.getPositions();
        int index;
        if ((index = ArmyData.findArmy(armyId)) >= 0) {
            return positions[index];
        }
        if ((index = ArmyData.findGeneral(armyId)) >= 0) {
            return ArmyData.getPosition(index);
        }
        return -1L;
    }

    /**
     * Drops every per-battle table, queue and order so the next setup reply rebuilds them, and
     * resets counters and flags. Map, scroll and layout values stay. update and render need these
     * tables, so they depend on a setup reply allocating them again.
     */
    private static void clearState() {
        generalIds = null;
        generalSide = null;
        generalNames = null;
        generalIconTypes = null;
        generalMaxHp = null;
        generalHp = null;
        generalCooldown = null;
        lastHitTime = null;
        generalX = null;
        generalY = null;
        generalFlags = null;
        sideLost = null;
        sideUnits = null;
        formationIds = null;
        formationX = null;
        formationY = null;
        formationTimes = null;
        reserveFormations = null;
        frontFormations = null;
        pendingCmdTypes = null;
        pendingCmdArgs = null;
        pendingCmdTimes = null;
        generalIds = null;
        generalIds = null;
        generalIds = null;
        generalIds = null;
        spawnQueueSide = null;
        spawnQueueIds = null;
        spawnQueueX = null;
        deployQueueSide = null;
        deployQueueIds = null;
        deployQueueA = null;
        deployQueueB = null;
        fightQueueSide = null;
        fightQueueIds = null;
        fightQueueA = null;
        fightQueueB = null;
        attackOrders = null;
        attackOrderIcons = null;
        attackOrderDone = null;
        attackOrderTargets = null;
        attackOrderFlags = null;
        attackOrderValues = null;
        attackOrderFinished = null;
        leaveQueueIds = null;
        leaveQueueSide = null;
        moveQueueSide = null;
        moveQueueIds = null;
        moveQueueA = null;
        moveQueueB = null;
        haltQueue = null;
        advanceQueue = null;
        cmdClock = 0;
        cmdCount = 0;
        fightActive = false;
        baseHp = 0;
        // Forgetting the player side forces namesPlayerSide to search the next battle's generals.
        cachedPlayerSide = -1;
        casualtyCounts = null;
        casualtyX = null;
        casualtyY = null;
        casualtyValues = null;
        clearSelectionState();
    }

    /**
     * Draws, in order: the map, front-grid icons with a cursor beneath the generals, the generals
     * with labels and bars, the wall effect and bar, floating damage, a second cursor on top, and
     * the overlay.
     */
    private static void drawMap() {
        Background.renderMap("battleMap");
        long[][][] groups = frontFormations;
        // Both sides' cells get their side's icon; each cell is 78 wide by rowHeight high.
        for (int i = 0; i < 2; i++) {
            long[][] rows = groups[i];
            short iconRes = iconIds[i];
            if (rows == null) {
                continue;
            }
            for (int j = 0; j < rows.length; j++) {
                long[] row = rows[j];
                if (row == null) {
                    continue;
                }
                for (int k = 0; k < row.length; k++) {
                    int x = cellX(i, j) - scrollX;
                    int y = cellY(k) - scrollY;
                    // The icon is centered inside its cell.
                    Background.drawImage(iconRes, x + (78 - iconWidth) / 2, y + (rowHeight - iconHeight) / 2, 0);
                    if (selectedSide == i && selectedCol == k && selectedRow == j) {
                        String cursorName = "selectGeneral";
                        // The lower cursor uses action 1 while targeting and action 3 otherwise,
                        // centered on the cell.
                        Background.createAnim("selectGeneral", 1379, 0, 0);
                        x += 39;
                        int cursorY = y + rowHeight / 2;
                        // rectRelation result 1 is treated throughout as no overlap with the
                        // screen, so off-screen cursors are not drawn.
                        if (DeviceInfo.rectRelation(x - Background.anchorX(cursorName), cursorY - Background.anchorY(cursorName),
                                Background.animWidth(cursorName), Background.animHeight(cursorName), 0, 0, viewWidth,
                                viewHeight) != 1) {
                            if (targetSelecting) {
                                Background.setAction(cursorName, 1, -1);
                            } else {
                                Background.setAction(cursorName, 3, -1);
                            }
                            Background.setAnimPosition(cursorName, x, cursorY);
                            Background.updateAnim(cursorName);
                            Background.drawAnim(cursorName, 0);
                        }
                    }
                }
            }
        }
        long nowMs = DeviceInfo.currentTime();
        int barWidth = Background.imageWidth(666, 0);
        int barHeight = Background.imageHeight(666, 0);
        // Draw in depth order; each sorted name is mapped back to its table slot.
        String[] generalNamesSnapshot = Background.sortByDepth(generalNames);
        for (int i = 0; i < generalNamesSnapshot.length; i++) {
            String generalName;
            int index;
            if ((index = DeviceInfo.indexOf(generalName = generalNamesSnapshot[i], generalNames)) < 0) {
                continue;
            }
            String fullName = generalNames[index];
            byte flags = generalFlags[index];
            // Skip finished deaths, and generals whose 120-by-150 box around their anchor is off
            // screen.
            if (Background.animState(fullName) == 1 && (flags & 0x10) == 16) {
                continue;
            }
            int screenX = generalX[index] - scrollX;
            int screenY = generalY[index] - scrollY;
            if (DeviceInfo.rectRelation(screenX - 80, screenY - 100, 120, 150, 0, 0, viewWidth, viewHeight) == 1) {
                continue;
            }
            byte side = generalSide[index];
            long generalId = generalIds[index];
            boolean inFront = findSideOf(generalId) != -1;
            // Display setting 12: level 1 hides generals the player does not own outside the front
            // grid, and level 2 hides every general outside it.
            if ((DataReader.get(12) == 1 && ItemTable.findOwned(0, generalId) < 0 && !inFront)
                    || (DataReader.get(12) == 2 && !inFront)) {
                continue;
            }
            // The base image is centered on the general's anchor point.
            Background.drawImage(664, screenX - portraitWidth / 2, screenY - portraitHeight / 2, 0);
            Background.setAnimRes(generalName, getGeneralIcon(generalId));
            Background.setAnimPosition(generalName, screenX, screenY);
            // Frame variant 2 is used for side 1 and for retreating side-0 generals, while a
            // retreating side-1 general uses 0, so the variant flips when a general turns back.
            int frameIndex = 0;
            if (side == 0) {
                if ((flags & 0x20) == 32) {
                    frameIndex = 2;
                }
            } else if ((flags & 0x20) != 32) {
                frameIndex = 2;
            }
            Background.drawAnim(generalName, frameIndex);
            // The label sits 80 pixels above the anchor, or 100 for front generals to leave room
            // for their bars.
            int labelY = screenY - 80;
            if (inFront) {
                labelY -= 20;
            }
            // Strip the five-digit suffix added by addGeneral to get the shown name.
            String labelBase = generalName.substring(0, generalName.length() - 5);
            int labelColor = 16711935;
            int playerSide;
            // Owned generals, the player's side and the enemy side get three different label
            // colors. Until the player side is known, every label uses the default.
            if ((playerSide = namesPlayerSide()) != -1) {
                labelColor = generalId != -1L && ItemTable.findOwned(0, generalId) >= 0 ? 1869550
                        : side == playerSide ? 16776960 : 16719647;
            }
            TipPanel.drawLabel(labelBase, screenX - Canvas2.stringWidth(labelBase) / 2, labelY, labelColor, 0, 0);
            // Outside the front grid only the troop icon left of the name is shown, and only at
            // quality 1 or above.
            if (!inFront) {
                short templateIcon = TipPanel.troopTypeIcon(TroopTypes.typeOf(generalIconTypes[index]), 1);
                if (DataReader.get(11) >= 1) {
                    Background.drawImage(templateIcon,
                            screenX - Canvas2.stringWidth(labelBase) / 2 - Background.imageWidth(templateIcon, 0) - 1, labelY, 0);
                }
            } else {
                short templateIcon = TipPanel.troopTypeIcon(TroopTypes.typeOf(generalIconTypes[index]), 1);
                if (DataReader.get(11) >= 1) {
                    Background.drawImage(templateIcon, screenX - barWidth / 2 - Background.imageWidth(templateIcon, 0) - 1,
                            labelY + fontSize, 0);
                }
                // The bars start one font line below the label.
                int hpBarLeft = screenX - barWidth / 2;
                int hpBarTop = labelY + fontSize;
                short cooldown = generalCooldown[index];
                long hitTime = lastHitTime[index];
                // Bars appear only when the general has a cooldown. The cooldown bar fills with
                // time since the last hit: cooldown 3000 with 1000 ms elapsed leaves 2000, so one
                // third is filled.
                if (cooldown > 0) {
                    int remaining;
                    if ((remaining = (int) (cooldown - (nowMs - hitTime))) < 0) {
                        remaining = 0;
                    }
                    // Save the clip so each bar fill can be cropped and the clip restored
                    // afterwards.
                    int[] clipBackup = Canvas2.getClip();
                    int top = hpBarTop + 4;
                    Background.drawImage(666, hpBarLeft, top, 0);
                    Canvas2.setClip(hpBarLeft + 1, top + 1, barWidth * (cooldown - remaining) / cooldown, barHeight);
                    Background.drawImage(667, hpBarLeft + 1, top + 1, 0);
                    top += Background.imageHeight(667, 0) + 4;
                    short maxHp;
                    // The HP bar scales by max HP, falling back to current HP and then to 1 when
                    // zero, so the division is defined.
                    if ((maxHp = generalMaxHp[index]) == 0 && (maxHp = generalHp[index]) == 0) {
                        maxHp = 1;
                    }
                    Canvas2.setClip(hpBarLeft + 1, top, barWidth * generalHp[index] / maxHp, barHeight);
                    Background.drawImage(669, hpBarLeft + 1, top, 0);
                    Canvas2.setClip(clipBackup[0], clipBackup[1], clipBackup[2], clipBackup[3]);
                    int textWidth = TipPanel.numberWidth(5, generalHp[index]);
                    int textHeight = TipPanel.numberHeight(5);
                    TipPanel.drawNumber(5, generalHp[index], -1, hpBarLeft + (barWidth - textWidth) / 2,
                            top + (Background.imageHeight(669, 0) - textHeight) / 2, true);
                }
                String effectName;
                // Show the hit effect while flag 8 is set and its animation is running (state 0).
                if ((generalFlags[index] & 8) == 8
                        && Background.animState(effectName = generalName + "effect") == 0) {
                    Background.drawAnim(effectName, 0);
                }
            }
        }
        String wallName = "efficacywall";
        // The wall effect is drawn while its animation runs.
        if (Background.animState("efficacywall") == 0) {
            Background.drawAnim(wallName, 0);
        }
        // Once a wall target has been seen, draw a bar clipped to barWidth * baseHpMax / baseHp,
        // with the latest wall value printed on it.
        if (baseHp > 0) {
            int[] savedClip = Canvas2.getClip();
            int baseX = mapWidth - 275 - scrollX;
            int baseY = mapHeight / 2 - 65 - scrollY;
            Background.drawImage(666, baseX, baseY, 0);
            Canvas2.setClip(baseX + 1, baseY, barWidth * baseHpMax / baseHp, barHeight);
            baseY += 6;
            Background.drawImage(669, baseX + 1, baseY, 0);
            Canvas2.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            int textWidth = TipPanel.numberWidth(5, baseHpMax);
            int textHeight = TipPanel.numberHeight(5);
            TipPanel.drawNumber(5, baseHpMax, -1, baseX + (barWidth - textWidth) / 2,
                    baseY + (Background.imageHeight(669, 0) - textHeight) / 2, true);
        }
        drawCasualties();
        // The top cursor uses the same cell center as the grid loop, cellX + 39 by cellY +
        // rowHeight / 2, with action 0 while targeting and 2 otherwise.
        int cursorX = cellX(selectedSide, selectedRow) - scrollX + 39;
        int cursorY = cellY(selectedCol) - scrollY + rowHeight / 2;
        String cursorName = "selectGeneral2";
        Background.createAnim("selectGeneral2", 1379, 0, 0);
        if (DeviceInfo.rectRelation(cursorX - Background.anchorX(cursorName), cursorY - Background.anchorY(cursorName),
                Background.animWidth(cursorName), Background.animHeight(cursorName), 0, 0, viewWidth, viewHeight) != 1) {
            if (targetSelecting) {
                Background.setAction(cursorName, 0, -1);
            } else {
                Background.setAction(cursorName, 2, -1);
            }
            Background.setAnimPosition(cursorName, cursorX, cursorY);
            Background.updateAnim(cursorName);
            Background.drawAnim(cursorName, 0);
        }
        drawOverlay();
    }

    /**
     * Moves marching generals along their lanes. Each frame's elapsed time is added to a general's
     * progress unless its side is stopped, capped at the march duration, and turned into a
     * proportional distance along sideOffsets from the margin, mirrored for side 1. For example,
     * duration 10000, progress 5000, offset 400 and margin 346 put side 0 at x 546. The action is
     * 3 on arrival, otherwise 4 for marches longer than 30000 and 2 for shorter ones. Retreating
     * generals are left to the leave command. It returns 0.
     */
    private static int updateTroops() {
        long now = DeviceInfo.currentTime();
        for (int i = 0; i < 2; i++) {
            long[] ids = formationIds[i];
            int count = ids.length;
            long[] timestamps = formationTimes[i];
            int[] progress = formationY[i];
            int[] maxProgress = formationX[i];
            int startX = sideMargins[i];
            int endX = sideOffsets[i];
            for (int j = 0; j < count; j++) {
                long generalId;
                if ((generalId = ids[j]) < 0L) {
                    continue;
                }
                int index;
                if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0 && (generalFlags[index] & 0x20) == 32) {
                    continue;
                }
                String generalName = getGeneralName(generalId);
                int animId = getGeneralIcon(generalId);
                Background.ensureAnim(generalName, animId, 0, 0, true);
                Background.setAnimRes(generalName, animId);
                long delta = now - timestamps[j];
                // The timestamp is updated even while the side is stopped, so stopped time is not
                // added later.
                timestamps[j] = now;
                if (!sideLost[i]) {
                    progress[j] = (int) (progress[j] + delta);
                }
                progress[j] = progress[j] > maxProgress[j] ? maxProgress[j] : progress[j];
                int shift = progress[j] * endX / maxProgress[j];
                int y = getGeneralY(generalId);
                // Side 1 is mirrored from the map's right edge.
                int x = i == 0 ? shift + startX : Background.getMapWidth("battleMap") - (shift + startX);
                int action = 3;
                if (progress[j] < maxProgress[j]) {
                    if (maxProgress[j] > 30000) {
                        action = 4;
                    } else {
                        action = 2;
                    }
                }
                Background.setAction(generalName, action, -1);
                Background.setAnimPosition(generalName, x, y);
                setGeneralX(generalId, x);
                setGeneralY(generalId, y);
            }
        }
        return 0;
    }

    /**
     * Holds every reserve general on action 3 each frame, recreating its animation when needed
     * with the resource chosen by the current quality setting.
     */
    private static void updateEffects() {
        for (int i = 0; i < 2; i++) {
            long[][] groups;
            if ((groups = reserveFormations[i]) != null) {
                for (int j = 0; j < groups.length; j++) {
                    long[] arr = groups[j];
                    for (int k = 0; k < arr.length; k++) {
                        long generalId;
                        if ((generalId = arr[k]) >= 0L) {
                            String generalName = getGeneralName(generalId);
                            int animId = getGeneralIcon(generalId);
                            Background.ensureAnim(generalName, animId, 0, 0, true);
                            Background.setAnimRes(generalName, animId);
                            Background.setAction(generalName, 3, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws nothing unless redrawFlag is set. With chat hidden it draws troop totals, the battle
     * timer, the minimap and the soft keys; ChatPanel paints in both cases.
     */
    private static void drawOverlay() {
        if (redrawFlag) {
            if (!ChatPanel.isShowing()) {
                int troopHeight = TipPanel.numberHeight(4);
                int frameY = viewWidth <= 240 ? 18 : 0;
                Background.drawImage(670, 0, frameY, 0);
                // Each side's total is the summed current HP of its listed generals.
                int playerTroops = countSideTroops(0);
                TipPanel.drawNumber(4, playerTroops, -1, 40 + (48 - TipPanel.numberWidth(6, playerTroops)) / 2,
                        frameY + 36 + (14 - troopHeight) / 2, true);
                int enemyTroops = countSideTroops(1);
                int enemyFrameX = viewWidth - Background.imageWidth(671, 0);
                int enemyWidth = TipPanel.numberWidth(6, enemyTroops);
                Background.drawImage(671, enemyFrameX, frameY, 0);
                TipPanel.drawNumber(4, enemyTroops, -1, enemyFrameX + 40 + (48 - enemyWidth) / 2,
                        frameY + 36 + (14 - troopHeight) / 2, true);
                int timerHeight = TipPanel.numberHeight(7);
                int timerWidth = TipPanel.digitWidth(7) << 3;
                // The timer shows whole seconds since battleStartTime.
                TipPanel.drawTime((DeviceInfo.currentTime() - battleStartTime) / 1000L, 7, (viewWidth - timerWidth) / 2, 1);
                int minimapTop = timerHeight + 1;
                int centerOffset = centerX - sideMargins[0];
                int fieldWidth = mapWidth - sideMargins[0] - sideMargins[1];
                // The minimap is half the view wide minus 20, five rows of 6 or 9 pixels tall,
                // centered under the timer. update reads these values to handle taps.
                selectorWidth = viewWidth / 2 - 20;
                selectorHeight = (viewWidth <= 240 ? 6 : 9) * 5;
                selectorLeft = (viewWidth - selectorWidth) / 2;
                selectorTop = minimapTop;
                TipPanel.drawFrame(8, selectorLeft - 2, minimapTop - 2, selectorWidth + 4, selectorHeight + 4);
                Canvas2.setColor(16711680);
                // A line marks centerX at the minimap's scale: (centerX - left margin) *
                // selectorWidth / fieldWidth.
                int centerLineX = selectorLeft + centerOffset * selectorWidth / fieldWidth;
                Canvas2.drawLine(centerLineX, minimapTop, centerLineX, minimapTop + selectorHeight - 1);
                int[] rect = Canvas2.getClip();
                Canvas2.setClip(selectorLeft, selectorTop, selectorWidth, selectorHeight);
                // One 2-pixel dot per listed general whose animation is not in state 1. x is
                // scaled by field width and y by the five-row grid height measured from 576, so
                // lane and reserve rows map to the same band.
                for (int i = 0; i < generalIds.length; i++) {
                    if (generalIds[i] >= 0L && Background.animState(generalNames[i]) != 1) {
                        int worldX = generalX[i] - sideMargins[0];
                        int worldY = generalY[i] - 576;
                        Canvas2.setColor(generalSide[i] == 0 ? 16711680 : 65280);
                        Canvas2.fillRect(selectorLeft + worldX * selectorWidth / fieldWidth,
                                selectorTop + worldY * selectorHeight / (rowHeight * 5 + 5), 2, 2);
                    }
                }
                Canvas2.setClip(rect[0], rect[1], rect[2], rect[3]);
                Canvas2.setColor(8421504);
                // The box outlines the visible part of the field at the same scale.
                int viewportWidth = viewWidth * selectorWidth / fieldWidth;
                Canvas2.drawRect(selectorLeft + (scrollX - sideMargins[0]) * selectorWidth / fieldWidth, minimapTop + 1,
                        viewportWidth, selectorHeight - 3);
                // Soft-key captions. Targeting shows a confirm and cancel pair, with the confirm
                // key hidden when the cursor cell cannot be targeted; any state other than the map
                // changes the right key.
                int leftKey = 2998;
                int rightKey = 3001;
                if (targetSelecting) {
                    leftKey = 2570;
                    rightKey = 2569;
                    if (!canSelectGeneral(frontFormations[selectedSide][selectedRow][selectedCol])) {
                        leftKey = -1;
                    }
                } else if (battleState != 0) {
                    rightKey = 1762;
                }
                TipPanel.setKeys(leftKey, rightKey, false);
            }
            ChatPanel.paint();
        }
    }

    /**
     * Finds the front cell under a screen point and moves the cursor there, returning true. In
     * targeting mode the first cell hit must hold a selectable enemy; otherwise it returns false
     * and the cursor stays where it was.
     */
    private static boolean hitTestGeneral(int x, int y) {
        long[][][] source = frontFormations;
        for (int i = 0; i < 2; i++) {
            if (source[i] == null) {
                continue;
            }
            for (int j = 0; j < source[i].length; j++) {
                for (int k = 0; k < source[i][j].length; k++) {
                    if (DeviceInfo.rectRelation(x, y, 1, 1, cellX(i, j) - scrollX, cellY(k) - scrollY, 78, rowHeight) == 1) {
                        continue;
                    }
                    long selectedId = frontFormations[i][j][k];
                    if (targetSelecting && (selectedId == -1L || !canSelectGeneral(selectedId))) {
                        return false;
                    }
                    selectedSide = i;
                    selectedCol = k;
                    selectedRow = j;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Directions 0 and 1 move up and down by col, bounded by the length of side 0's first row.
     * Directions 2 and 3 move left and right on screen, which means increasing row on side 0 and
     * decreasing it on side 1, crossing the center gap at row 0: side 1 row 0 moving left becomes
     * side 0 row 0. The move is kept only if the new cell is at least partly on screen.
     */
    private static void moveSelection(int direction) {
        namesPlayerSide();
        int newSide = selectedSide;
        int newCol = selectedCol;
        int newRow = selectedRow;
        if (direction == 0) {
            if (selectedCol > 0) {
                newCol--;
            }
        } else if (direction == 1) {
            if (selectedCol < frontFormations[0][0].length - 1) {
                newCol++;
            }
        } else if (direction == 2) {
            if (selectedSide == 0) {
                if (selectedRow < frontFormations[0].length - 1) {
                    newRow++;
                }
            } else if (--newRow < 0) {
                newRow = 0;
                newSide = 0;
            }
        } else if (direction == 3) {
            if (selectedSide == 0) {
                if (--newRow < 0) {
                    newRow = 0;
                    newSide = 1;
                }
            } else if (selectedRow < frontFormations[1].length - 1) {
                newRow++;
            }
        }
        if (hitTestCell(newSide, newCol, newRow) != 1) {
            selectedSide = newSide;
            selectedCol = newCol;
            selectedRow = newRow;
        }
    }

    /**
     * Tests the cell, shrunk by 10 pixels on each side, against the screen and returns
     * rectRelation's code, where 1 means off screen.
     */
    private static int hitTestCell(int side, int col, int row) {
        return DeviceInfo.rectRelation(cellX(side, row) - scrollX + 10, cellY(col) - scrollY + 10, 58, rowHeight - 20, 0, 0,
                viewWidth, viewHeight);
    }

    /**
     * Confirms the cursor cell as the attack target only if canSelectGeneral allows it; the
     * confirm dialog then sends it.
     */
    private static void selectAttackTarget() {
        long selectedId;
        if (canSelectGeneral(selectedId = frontFormations[selectedSide][selectedRow][selectedCol])) {
            attackTargetGeneral = selectedId;
            showConfirmDialog(3);
        }
    }

    /**
     * True only for a listed general on the side opposite a known player side, with no listed
     * general in a lower row of the same col of its front grid; row 0 lies next to the center gap.
     * For example, a target at row 2 is rejected when row 1 of that col holds a listed general.
     */
    private static boolean canSelectGeneral(long generalId) {
        if (generalId != -1L) {
            byte side = -1;
            for (int i = 0; i < generalIds.length; i++) {
                if (generalIds[i] == generalId) {
                    side = generalSide[i];
                    break;
                }
            }
            int playerSide = namesPlayerSide();
            if (side != -1) {
                int row = -1;
                int col = -1;
                for (int i = 0; i < frontFormations[side].length; i++) {
                    for (int j = 0; j < frontFormations[side][i].length; j++) {
                        if (generalId == frontFormations[side][i][j]) {
                            row = i;
                            col = j;
                            break;
                        }
                    }
                    if (row >= 0) {
                        break;
                    }
                }
                // a general is only targetable when no living general stands in front of it
                if (row > 0) {
                    for (int i = row - 1; i >= 0; i--) {
                        if (frontFormations[side][i][col] >= 0L
                                && MathUtil.indexOfLong(frontFormations[side][i][col], generalIds) >= 0) {
                            return false;
                        }
                    }
                }
            }
            if (side != -1 && playerSide != -1 && side != namesPlayerSide()) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Defenders get the adjust-only menu. An attacker on an owned general gets that general's
     * command menu with selectedGeneral set, and any other cell gives the army-wide menu.
     */
    private static void openCommandMenu() {
        int col = selectedCol;
        int row = selectedRow;
        long selectedId = frontFormations[selectedSide][row][col];
        if (!isAttacker) {
            showCommandMenu(3);
        } else if (selectedId != -1L && ItemTable.findOwned(0, selectedId) >= 0) {
            selectedGeneral = selectedId;
            showCommandMenu(0);
        } else {
            showCommandMenu(2);
        }
        redrawFlag = false;
    }

    /**
     * Builds the pop-up menu. It picks command codes for the type, switches captions 2 and 3
     * between two wordings, then lays out one row per code plus a return row, 140 wide and
     * centered. The height is rows times (frame height + 2) plus 20, where the -1 entry counts for
     * the return row.
     */
    private static void showCommandMenu(int type) {
        battleState = 2;
        if (type == 0) {
            // Type 0 (own general): attack submenu, army attack submenu, choose target, automatic
            // attack, recall one, recall all. Type 1: three attack kinds. Type 2: army attack
            // submenu, recall all and the two adjust entries. Type 3: adjust entries only.
            commandCodes = new byte[] {0, 1, 7, 8, 2, 3, -1};
        } else if (type == 1) {
            commandCodes = new byte[] {4, 5, 6, -1};
        } else if (type == 2) {
            commandCodes = new byte[] {1, 3, 9, 10, -1};
        } else if (type == 3) {
            commandCodes = new byte[] {9, 10, -1};
        }
        // A side counts as fighting if any of its front cells holds an id. Before frontFormations
        // is built, both sides count as fighting.
        boolean bothSidesFighting = true;
        if (frontFormations != null) {
            for (int i = 0; i < 2; i++) {
                boolean occupied = false;
                if (frontFormations[i] != null) {
                    for (int j = 0; j < frontFormations[i].length; j++) {
                        for (int k = 0; k < frontFormations[i][j].length; k++) {
                            if (frontFormations[i][j][k] >= 0L) {
                                occupied = true;
                                break;
                            }
                        }
                        if (occupied) {
                            break;
                        }
                    }
                }
                if (!occupied) {
                    bothSidesFighting = false;
                    break;
                }
            }
        }
        // With both sides present, entries 2 and 3 get the withdraw wording and images; otherwise
        // they get the recall wording.
        if (bothSidesFighting) {
            commandLabels[2] = "撤军";
            commandLabels[3] = "全部撤军";
            commandLabelIds[2] = 2990;
            commandLabelIds[3] = 2993;
        } else {
            commandLabels[2] = "召回";
            commandLabels[3] = "全部召回";
            commandLabelIds[2] = 2961;
            commandLabelIds[3] = 2953;
        }
        int height = commandCodes.length * (TipPanel.frameHeight(7) + 2) + 20;
        UiLayout.clear();
        UiLayout.clear();
        UiLayout.create(popMenuKey, (viewWidth - 140) / 2, (viewHeight - height) / 2, 140, height);
        for (int i = 0; i < commandCodes.length - 1; i++) {
            byte command;
            if ((command = commandCodes[i]) == 9) {
                // The two adjust entries use fixed caption images.
                UiLayout.add(commandLabels[command], (byte) 7, (short) 3521, (short) 3521, "显示调整", 130);
                UiLayout.addItem(popMenuKey, commandLabels[command]);
            } else if (command == 10) {
                UiLayout.add(commandLabels[command], (byte) 7, (short) 3522, (short) 3522, "画质调节", 130);
                UiLayout.addItem(popMenuKey, commandLabels[command]);
            } else {
                UiLayout.add(commandLabels[command], (byte) 7, commandLabelIds[command], commandLabelIds[command],
                        commandLabels[command], 130);
                UiLayout.addItem(popMenuKey, commandLabels[command]);
            }
        }
        String returnKey = "return";
        UiLayout.add("return", (byte) 7, (short) 2938, (short) 2938, "返回", 130);
        UiLayout.addItem(popMenuKey, returnKey);
    }

    /**
     * Switches to state 1 with the given menuMode and shows the matching question. Clearing
     * redrawFlag hides the overlay, and resetting input keeps the press that opened the dialog
     * from also answering it.
     */
    private static void showConfirmDialog(int type) {
        battleState = 1;
        menuMode = type;
        if (type == 0) {
            TipPanel.showMessage("战斗结束！");
            TipPanel.setDialogMode(false);
        } else if (type == 1) {
            String targetName = getGeneralDisplayName(moveTargetId);
            // The recall question warns that withdrawing during battle wounds a share of the
            // troops, and asks about the whole army when moveTargetId is -1.
            String troopWarning = "在战斗中撤军,将有10%的部队会成为伤兵,";
            String msg;
            if (moveTargetId == -1L) {
                msg = troopWarning + "确定全军召回吗?";
            } else {
                msg = troopWarning + "确定要召回" + targetName + "吗?";
            }
            TipPanel.showMessage(msg);
            TipPanel.setDialogText(msg, 0);
            TipPanel.setDialogMode(false);
        } else if (type == 2) {
            TipPanel.showMessage("确定要返回到世界地图吗？");
            TipPanel.setDialogText("确定要返回到世界地图吗？", 0);
            TipPanel.setDialogMode(false);
        } else if (type == 3) {
            String sourceName = getGeneralDisplayName(attackSourceId);
            String msg;
            if (attackTargetGeneral == -1L) {
                msg = "确定要指定" + sourceName + "为自动攻击吗";
            } else {
                String targetName = getGeneralDisplayName(attackTargetGeneral);
                msg = "确定要指定" + sourceName + "攻击" + targetName + "吗？";
            }
            TipPanel.showMessage(msg);
            TipPanel.setDialogText(msg, 0);
            TipPanel.setDialogMode(false);
        }
        redrawFlag = false;
        InputState.reset();
    }

    /**
     * Leaves targeting mode and forgets both the source and the target.
     */
    private static void clearSelectionState() {
        targetSelecting = false;
        attackSourceId = -1L;
        attackTargetGeneral = -1L;
    }

    /**
     * Shows a floating number at a world point for 40 frames in the first free slot. It allocates
     * 50 slots on first use and grows by 50 when all are busy.
     */
    private static void addCasualty(int x, int y, int value) {
        if (casualtyCounts != null) {
            int index = -1;
            for (int i = 0; i < casualtyCounts.length; i++) {
                if (casualtyCounts[i] == 0) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                int newLength = casualtyCounts.length + 50;
                byte[] replacementCounts = new byte[newLength];
                short[] replacementX = new short[newLength];
                short[] replacementY = new short[newLength];
                int[] replacementValues = new int[newLength];
                for (int i = 0; i < casualtyCounts.length; i++) {
                    replacementCounts[i] = casualtyCounts[i];
                    replacementX[i] = casualtyX[i];
                    replacementY[i] = casualtyY[i];
                    replacementValues[i] = casualtyValues[i];
                }
                casualtyCounts = replacementCounts;
                casualtyX = replacementX;
                casualtyY = replacementY;
                casualtyValues = replacementValues;
            }
        } else {
            casualtyCounts = new byte[50];
            casualtyX = new short[50];
            casualtyY = new short[50];
            casualtyValues = new int[50];
        }
        for (int i = 0; i < casualtyCounts.length; i++) {
            if (casualtyCounts[i] == 0) {
                casualtyCounts[i] = 40;
                casualtyX[i] = (short) x;
                casualtyY[i] = (short) y;
                casualtyValues[i] = value;
                return;
            }
        }
        DeviceInfo.log("添加损兵数目溢出！");
    }

    /**
     * Draws each active number rising 2 pixels per frame from its point, with a symbol before it,
     * then counts its slot down; a count of 0 frees the slot. Count 40 draws at the point and
     * count 1 draws 78 pixels above it.
     */
    private static void drawCasualties() {
        if (casualtyCounts != null) {
            int countWidth = TipPanel.digitWidth(1);
            for (int i = 0; i < casualtyCounts.length; i++) {
                byte count;
                if ((count = casualtyCounts[i]) > 0) {
                    int px = casualtyX[i] - scrollX;
                    int py = casualtyY[i] - scrollY;
                    int countX = px - (TipPanel.numberWidth(1, count) + countWidth) / 2;
                    // Parsed as (40 - count) << 1, because subtraction binds tighter than the
                    // shift.
                    int countY = py - (40 - count << 1);
                    TipPanel.drawNumber(1, casualtyValues[i], -1, countX, countY, true);
                    TipPanel.drawSymbol(13, 1, countX - countWidth, countY);
                    casualtyCounts[i]--;
                }
            }
        }
    }

    /**
     * Sends a fight-info request. Modes 0, 2, 3 and 4 first clear the battle, and mode 0 also
     * makes gid the auto target. The message id is 5890 for modes up to 3 and 5894 above that.
     */
    public static void requestFightInfo(long gid, int mode) {
        fightMode = mode;
        if (mode == 0 || mode == 2 || mode == 3 || mode == 4) {
            clearState();
        }
        if (mode == 0) {
            autoTargetId = gid;
        }
        String packetKey = "REQ_FIGHTINFO";
        DataReader.create("REQ_FIGHTINFO");
        DataReader.writeByte(packetKey, (byte) mode);
        DataReader.writeLong(packetKey, gid);
        byte[] payload = DataReader.toBytes(packetKey);
        DataReader.release(packetKey);
        NetSender.send(mode <= 3 ? (short) 5890 : (short) 5894, payload);
    }

    /**
     * Handles the fight-info reply. A nonzero status stops polling with a message. Status 0
     * allocates the tables on first use and, for fight types 0, 2 and 3, rebuilds the map, lanes,
     * reserve and front grid from the reply before the command list is read.
     */
    public static void onFightStatus(String data) {
        byte statusCode;
        // A nonzero status shows one message for 2 and another for any other value; a following
        // boolean says whether ArmyData takes the rest of the reply.
        if ((statusCode = DataReader.readByte(data)) != 0) {
            fightActive = false;
            if (statusCode == 2) {
                TipPanel.showMessage("军队等待中！");
            } else {
                TipPanel.showMessage("战斗已经结束！");
            }
            InputState.reset();
            if (DataReader.readBoolean(data)) {
                ArmyData.onReply(data);
            }
            return;
        }
        TipPanel.setDialogMode(false);
        fightActive = true;
        if (pendingCmdTypes == null) {
            // Tables start with 500 scheduled commands and 200 general slots; both grow on demand.
            pendingCmdTypes = new byte[500];
            pendingCmdArgs = new short[500];
            pendingCmdTimes = new int[500];
            for (int i = 0; i < pendingCmdTypes.length; i++) {
                pendingCmdTypes[i] = -1;
            }
            sideUnits = null;
            sideUnits = new short[2];
            sideLost = new boolean[2];
            formationIds = new long[2][];
            formationX = new int[2][];
            formationY = new int[2][];
            formationTimes = new long[2][];
            generalIds = new long[200];
            generalSide = new byte[200];
            generalNames = new String[200];
            generalIconTypes = new short[200];
            generalCooldown = new short[200];
            lastHitTime = new long[200];
            generalMaxHp = new short[200];
            generalHp = new short[200];
            generalX = new short[200];
            generalY = new short[200];
            generalFlags = new byte[200];
            for (int i = 0; i < generalIds.length; i++) {
                generalIds[i] = -1L;
            }
        }
        byte fightType = DataReader.readByte(data);
        isAttacker = DataReader.readBoolean(data);
        if (fightType == 0 || fightType == 2 || fightType == 3) {
            fightMode = 1;
            idCounter = 10000;
            // Clear cached images and load resource set 14 before loading the map.
            Background.clearCache();
            Background.load(14);
            if (DataReader.readByte(data) == 1) {
                mapId = 887;
            } else {
                mapId = 656;
            }
            resetMap();
            mapWidth = Background.getMapWidth("battleMap");
            mapHeight = Background.getMapHeight("battleMap");
            // Scroll so the bottom of the five-row grid starting at y 576 meets the bottom of the
            // view: rowHeight 40 and view 320 give 576 + 200 - 320 = 456.
            scrollY = 576 + 5 * rowHeight - viewHeight;
            fightTime = DataReader.readLong(data);
            int serverTime = DataReader.readInt(data);
            // The server sends elapsed battle time, so now minus that value is the local battle
            // start.
            battleStartTime = DeviceInfo.currentTime() - serverTime;
            // Forget following; the first lane general read below becomes the followed one.
            lastTargetId = -1L;
            for (int i = 0; i < 2; i++) {
                sideUnits[i] = DataReader.readShort(data);
                short groupCount = DataReader.readShort(data);
                // idIndex runs across all groups of a side, so lane entries are packed from index
                // 0.
                int idIndex = 0;
                if (formationIds[i] == null) {
                    // Lane arrays hold at least 500 entries, or five per group if that is more.
                    int size = groupCount * 5 < 500 ? 500 : groupCount * 5;
                    formationIds[i] = new long[size];
                    formationX[i] = new int[size];
                    formationY[i] = new int[size];
                    formationTimes[i] = new long[size];
                    for (int j = 0; j < formationIds[i].length; j++) {
                        formationIds[i][j] = -1L;
                    }
                }
                for (int g = 0; g < groupCount; g++) {
                    int groupX = DataReader.readInt(data);
                    int groupY = DataReader.readInt(data);
                    byte memberCount = DataReader.readByte(data);
                    // Groups with fewer than five members start lower so they fill the bottom
                    // rows; a 3-member group starts two rows down.
                    int baseY = 576 + rowHeight / 2;
                    if (memberCount < 5) {
                        baseY += MathUtil.absInt(MathUtil.absOf(5 - memberCount)) * rowHeight;
                    }
                    for (int m = 0; m < memberCount; m++) {
                        long generalId = DataReader.readLong(data);
                        String generalName = DataReader.readString(data);
                        short iconType = DataReader.readShort(data);
                        int maxHp = DataReader.readInt(data);
                        short cooldown = DataReader.readShort(data);
                        formationIds[i][idIndex] = generalId;
                        formationX[i][idIndex] = groupX;
                        formationY[i][idIndex] = groupY;
                        formationTimes[i][idIndex] = DeviceInfo.currentTime();
                        // Lane generals start at their side's map edge, and updateTroops moves
                        // them from there.
                        addGeneral(i, generalId, generalName, iconType, maxHp, cooldown, i == 0 ? 0 : mapWidth,
                                baseY + m * rowHeight);
                        idIndex++;
                        // Follow the first lane general read.
                        if (lastTargetId == -1L) {
                            lastTargetId = generalId;
                        }
                    }
                }
            }
            sideOffsets = new int[2];
            sideMargins = new int[2];
            // Map 656 puts the center at half the width, and each side marches up to 254 pixels
            // short of it. For example, width 2000 and 50 units give range 746, offset 400 and
            // margin 346. On other maps only side 0 marches.
            if (mapId == 656) {
                int sideRange = (centerX = mapWidth / 2) - 254;
                for (int i = 0; i < 2; i++) {
                    sideOffsets[i] = (short) (sideUnits[i] << 3);
                    if (sideOffsets[i] > sideRange) {
                        sideOffsets[i] = sideRange;
                    }
                    sideMargins[i] = sideRange - sideOffsets[i];
                }
            } else {
                int sideRange = (centerX = mapWidth - 254 - 100) - 254;
                sideOffsets[0] = (short) (sideUnits[0] << 3);
                if (sideOffsets[0] > sideRange) {
                    sideOffsets[0] = sideRange;
                }
                sideMargins[0] = sideRange - sideOffsets[0];
                sideOffsets[1] = 0;
                sideMargins[1] = 0;
            }
            // Start the view at the left margin.
            scrollX = sideMargins[0];
            reserveFormations = new long[2][][];
            for (int i = 0; i < 2; i++) {
                byte rowCount = DataReader.readByte(data);
                reserveFormations[i] = new long[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte colCount = DataReader.readByte(data);
                    reserveFormations[i][j] = new long[colCount];
                    for (int m = 0; m < colCount; m++) {
                        long generalId = DataReader.readLong(data);
                        reserveFormations[i][j][m] = generalId;
                        if (generalId >= 0L) {
                            String generalName = DataReader.readString(data);
                            short iconType = DataReader.readShort(data);
                            int maxHp = DataReader.readInt(data);
                            short cooldown = DataReader.readShort(data);
                            // Reserve columns step 78 pixels outward from 254 pixels either side
                            // of center, with side 0 shifted one more column, and members stack in
                            // rows from mapHeight - 5 * rowHeight - 5.
                            int baseX = centerX + (i == 0 ? -254 : 254);
                            int inset = j * 78 + (i == 0 ? 78 : 0);
                            int baseY = mapHeight - rowHeight * 5 - 5;
                            addGeneral(i, generalId, generalName, iconType, maxHp, cooldown,
                                    baseX + (i == 0 ? -inset : inset) + 39, baseY + rowHeight * m + rowHeight / 2);
                        }
                    }
                }
            }
            frontFormations = new long[2][][];
            for (int i = 0; i < 2; i++) {
                byte rowCount = DataReader.readByte(data);
                frontFormations[i] = new long[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte colCount = DataReader.readByte(data);
                    frontFormations[i][j] = new long[colCount];
                    for (int m = 0; m < colCount; m++) {
                        long generalId = DataReader.readLong(data);
                        frontFormations[i][j][m] = generalId;
                        if (generalId >= 0L) {
                            // Java evaluates arguments left to right, so these reads follow the
                            // reply's field order: name, troop type, max HP, cooldown.
                            addGeneral(i, generalId, DataReader.readString(data), DataReader.readShort(data),
                                    DataReader.readInt(data), DataReader.readShort(data), cellX(i, j) + 39,
                                    cellY(m) + rowHeight / 2);
                            // Front generals start their cooldown timer at setup.
                            markGeneralHit(generalId);
                        }
                    }
                }
            }
            // With no lane general to follow, center the view on the grid.
            if (lastTargetId == -1L) {
                scrollX = centerX - viewWidth / 2;
            }
        }
        // Every status-0 reply goes on to read the command list that follows.
        onBattleStart(data);
    }

    /**
     * Reads a timed command list. Each entry goes into its type's queue and into a free scheduled
     * slot with its queue index and adjusted time. Times are shifted by cmdClock so late entries
     * keep their spacing: at battle time 5000, an entry at 3000 has lag 2000 and is scheduled at
     * 5000, and a following entry at 3500 runs at 5500.
     */
    private static void onBattleStart(String message) {
        int insertIndex = getOrderHead();
        long elapsed;
        // cmdClock restarts for each list once battle time is positive, so each list works out its
        // own delay.
        if ((elapsed = DeviceInfo.currentTime() - battleStartTime) > 0L) {
            cmdClock = 0;
        }
        short count = DataReader.readShort(message);
        for (int i = 0; i < count; i++) {
            int slot = 0;
            byte cmdType = DataReader.readByte(message);
            int time = DataReader.readInt(message);
            // Command 1 adds the general hidden off the map at -100, -100 and queues it with its
            // march duration; updateTroops places it once the command runs.
            if (cmdType == 1) {
                long generalId = DataReader.readLong(message);
                byte side = DataReader.readByte(message);
                String generalName = DataReader.readString(message);
                short iconType = DataReader.readShort(message);
                int maxHp = DataReader.readInt(message);
                // One boolean field of the entry is read and skipped.
                DataReader.readBoolean(message);
                int marchTime = DataReader.readInt(message);
                addGeneral(side, generalId, generalName, iconType, maxHp, DataReader.readShort(message), -100, -100);
                if (spawnQueueSide == null) {
                    spawnQueueSide = new byte[100];
                    spawnQueueIds = new long[100];
                    spawnQueueX = new int[100];
                    for (int j = 0; j < spawnQueueSide.length; j++) {
                        spawnQueueSide[j] = -1;
                    }
                } else {
                    boolean grow = false;
                    // The queue grows only when every slot from the first up to the last is taken.
                    for (int j = 0; j < spawnQueueSide.length && spawnQueueSide[j] != -1; j++) {
                        if (j == spawnQueueSide.length - 1) {
                            grow = true;
                        }
                    }
                    if (grow) {
                        int newLength = spawnQueueSide.length + 100;
                        byte[] newSides = new byte[newLength];
                        long[] newIds = new long[newLength];
                        int[] newTimes = new int[newLength];
                        for (int j = 0; j < newSides.length; j++) {
                            if (j < spawnQueueSide.length) {
                                newSides[j] = spawnQueueSide[j];
                                newIds[j] = spawnQueueIds[j];
                                newTimes[j] = spawnQueueX[j];
                            } else {
                                newSides[j] = -1;
                            }
                        }
                        spawnQueueSide = newSides;
                        spawnQueueIds = newIds;
                        spawnQueueX = newTimes;
                    }
                }
                slot = -1;
                for (int j = 0; j < spawnQueueSide.length; j++) {
                    if (spawnQueueSide[j] == -1) {
                        spawnQueueSide[j] = side;
                        spawnQueueIds[j] = generalId;
                        spawnQueueX[j] = marchTime;
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：进入到行军区指令溢出");
                }
            } else if (cmdType == 2) {
                // Command 2 queues a side and a cell, growing the queue by 100 when it is full.
                long generalId = DataReader.readLong(message);
                byte side = DataReader.readByte(message);
                byte posA = DataReader.readByte(message);
                byte posB = DataReader.readByte(message);
                if (deployQueueSide != null) {
                    int freeSlot = -1;
                    for (int j = 0; j < deployQueueSide.length; j++) {
                        if (deployQueueSide[j] == -1) {
                            freeSlot = j;
                            break;
                        }
                    }
                    if (freeSlot < 0) {
                        int newLength = deployQueueSide.length + 100;
                        byte[] newSides = new byte[newLength];
                        long[] newIds = new long[newLength];
                        byte[] newA = new byte[newLength];
                        byte[] newB = new byte[newLength];
                        for (int j = 0; j < newSides.length; j++) {
                            newSides[j] = -1;
                        }
                        for (int j = 0; j < deployQueueSide.length; j++) {
                            newSides[j] = deployQueueSide[j];
                            newIds[j] = deployQueueIds[j];
                            newA[j] = deployQueueA[j];
                            newB[j] = deployQueueB[j];
                        }
                        deployQueueSide = newSides;
                        deployQueueIds = newIds;
                        deployQueueA = newA;
                        deployQueueB = newB;
                    }
                } else {
                    deployQueueSide = new byte[100];
                    deployQueueIds = new long[100];
                    deployQueueA = new byte[100];
                    deployQueueB = new byte[100];
                    for (int j = 0; j < deployQueueSide.length; j++) {
                        deployQueueSide[j] = -1;
                    }
                }
                slot = -1;
                for (int j = 0; j < deployQueueSide.length; j++) {
                    if (deployQueueSide[j] == -1) {
                        deployQueueSide[j] = side;
                        deployQueueIds[j] = generalId;
                        deployQueueA[j] = posA;
                        deployQueueB[j] = posB;
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：加入到布阵区指令溢出");
                }
            } else if (cmdType == 3) {
                // Command 3 queues a walk into a front cell, with col in A and row in B, growing
                // the queue by 200 when it is full.
                long generalId = DataReader.readLong(message);
                byte side = DataReader.readByte(message);
                byte posA = DataReader.readByte(message);
                byte posB = DataReader.readByte(message);
                if (fightQueueSide != null) {
                    int freeSlot = -1;
                    for (int j = 0; j < fightQueueSide.length; j++) {
                        if (fightQueueSide[j] == -1) {
                            freeSlot = j;
                            break;
                        }
                    }
                    if (freeSlot < 0) {
                        int newLength = fightQueueSide.length + 200;
                        byte[] newSides = new byte[newLength];
                        long[] newIds = new long[newLength];
                        byte[] newA = new byte[newLength];
                        byte[] newB = new byte[newLength];
                        for (int j = 0; j < newSides.length; j++) {
                            newSides[j] = -1;
                        }
                        for (int j = 0; j < fightQueueSide.length; j++) {
                            newSides[j] = fightQueueSide[j];
                            newIds[j] = fightQueueIds[j];
                            newA[j] = fightQueueA[j];
                            newB[j] = fightQueueB[j];
                        }
                        fightQueueSide = newSides;
                        fightQueueIds = newIds;
                        fightQueueA = newA;
                        fightQueueB = newB;
                    }
                } else {
                    fightQueueSide = new byte[200];
                    fightQueueIds = new long[200];
                    fightQueueA = new byte[200];
                    fightQueueB = new byte[200];
                    for (int j = 0; j < fightQueueSide.length; j++) {
                        fightQueueSide[j] = -1;
                    }
                }
                slot = -1;
                for (int j = 0; j < fightQueueSide.length; j++) {
                    if (fightQueueSide[j] == -1) {
                        fightQueueSide[j] = side;
                        fightQueueIds[j] = generalId;
                        fightQueueA[j] = posA;
                        fightQueueB[j] = posB;
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：加入到战斗区指令溢出");
                }
            } else if (cmdType == 4) {
                // Command 4 queues a side, growing the queue by 50 when it is full.
                byte side = DataReader.readByte(message);
                if (haltQueue != null) {
                    int freeSlot = -1;
                    for (int j = 0; j < haltQueue.length; j++) {
                        if (haltQueue[j] == -1) {
                            freeSlot = j;
                            break;
                        }
                    }
                    if (freeSlot < 0) {
                        byte[] newQueue = new byte[haltQueue.length + 50];
                        for (int j = 0; j < newQueue.length; j++) {
                            newQueue[j] = -1;
                        }
                        for (int j = 0; j < haltQueue.length; j++) {
                            newQueue[j] = haltQueue[j];
                        }
                        haltQueue = newQueue;
                    }
                } else {
                    haltQueue = new byte[50];
                    for (int j = 0; j < haltQueue.length; j++) {
                        haltQueue[j] = -1;
                    }
                }
                slot = -1;
                for (int j = 0; j < haltQueue.length; j++) {
                    if (haltQueue[j] == -1) {
                        haltQueue[j] = side;
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：暂停行军区内的行军指令溢出");
                }
            } else if (cmdType == 5) {
                // Command 5 queues a general's leave together with its type.
                long generalId = DataReader.readLong(message);
                byte leaveType = DataReader.readByte(message);
                if (leaveQueueIds == null) {
                    leaveQueueIds = new long[200];
                    leaveQueueSide = new byte[200];
                    for (int j = 0; j < leaveQueueIds.length; j++) {
                        leaveQueueIds[j] = -1L;
                    }
                } else {
                    boolean grow = false;
                    for (int j = 0; j < leaveQueueIds.length && leaveQueueIds[j] != -1L; j++) {
                        if (j == leaveQueueIds.length - 1) {
                            grow = true;
                        }
                    }
                    if (grow) {
                        int newLength = leaveQueueIds.length + 100;
                        long[] newIds = new long[newLength];
                        byte[] newTypes = new byte[newLength];
                        for (int j = 0; j < newIds.length; j++) {
                            if (j < leaveQueueIds.length) {
                                newIds[j] = leaveQueueIds[j];
                                newTypes[j] = leaveQueueSide[j];
                            } else {
                                newIds[j] = -1L;
                            }
                        }
                        leaveQueueIds = newIds;
                        leaveQueueSide = newTypes;
                    }
                }
                slot = -1;
                for (int j = 0; j < leaveQueueIds.length; j++) {
                    if (leaveQueueIds[j] == -1L) {
                        leaveQueueIds[j] = generalId;
                        leaveQueueSide[j] = leaveType;
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：离开战斗指令溢出");
                }
            } else if (cmdType == 6) {
                // Command 6 reads attackers with their flags, then targets with their flags, a
                // wall value and a result value. The first target id -1 seen sets both wall
                // values.
                byte attackerCount = DataReader.readByte(message);
                long[] attackerIds = new long[attackerCount];
                short[] attackerFlags = new short[attackerCount];
                for (int j = 0; j < attackerCount; j++) {
                    attackerIds[j] = DataReader.readLong(message);
                    attackerFlags[j] = DataReader.readShort(message);
                }
                byte targetCount = DataReader.readByte(message);
                long[] targetIds = new long[targetCount];
                short[] targetFlags = new short[targetCount];
                int[] targetValues = new int[targetCount];
                for (int j = 0; j < targetCount; j++) {
                    targetIds[j] = DataReader.readLong(message);
                    targetFlags[j] = DataReader.readShort(message);
                    int wallHp = DataReader.readInt(message);
                    if (baseHp == 0 && targetIds[j] == -1L) {
                        baseHp = wallHp;
                        baseHpMax = wallHp;
                    }
                    targetValues[j] = DataReader.readInt(message);
                }
                if (attackOrders == null) {
                    attackOrders = new long[500][];
                    attackOrderIcons = new short[500][];
                    attackOrderDone = new boolean[500][];
                    attackOrderTargets = new long[500][];
                    attackOrderFlags = new short[500][];
                    attackOrderValues = new int[500][];
                    attackOrderFinished = new boolean[500][];
                } else {
                    boolean grow = false;
                    for (int j = 0; j < attackOrders.length && attackOrders[j] != null; j++) {
                        if (j == attackOrders.length - 1) {
                            grow = true;
                        }
                    }
                    if (grow) {
                        int newLength = attackOrders.length + 100;
                        long[][] n1 = new long[newLength][];
                        short[][] n2 = new short[newLength][];
                        boolean[][] n3 = new boolean[newLength][];
                        long[][] n4 = new long[newLength][];
                        short[][] n5 = new short[newLength][];
                        int[][] n6 = new int[newLength][];
                        boolean[][] n7 = new boolean[newLength][];
                        for (int j = 0; j < n1.length; j++) {
                            if (j < attackOrders.length) {
                                n1[j] = attackOrders[j];
                                n2[j] = attackOrderIcons[j];
                                n3[j] = attackOrderDone[j];
                                n4[j] = attackOrderTargets[j];
                                n5[j] = attackOrderFlags[j];
                                n6[j] = attackOrderValues[j];
                                n7[j] = attackOrderFinished[j];
                            } else {
                                n1[j] = null;
                            }
                        }
                        attackOrders = n1;
                        attackOrderIcons = n2;
                        attackOrderDone = n3;
                        attackOrderTargets = n4;
                        attackOrderFlags = n5;
                        attackOrderValues = n6;
                        attackOrderFinished = n7;
                    }
                }
                slot = -1;
                for (int j = 0; j < attackOrders.length; j++) {
                    if (attackOrders[j] == null) {
                        attackOrders[j] = attackerIds;
                        attackOrderIcons[j] = attackerFlags;
                        attackOrderDone[j] = new boolean[attackerIds.length];
                        attackOrderTargets[j] = targetIds;
                        attackOrderFlags[j] = targetFlags;
                        attackOrderValues[j] = targetValues;
                        attackOrderFinished[j] = new boolean[attackerIds.length];
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：攻击指令溢出");
                }
            } else if (cmdType == 7) {
                // Command 7 stops polling, and running it later shows the battle-over dialog.
                fightActive = false;
                DataReader.readByte(message);
                DeviceInfo.log("战场：战斗结束");
            } else if (cmdType == 8) {
                // The command 8 queue is fixed at 50 entries. When it is full the slot stays -1,
                // and the scheduled entry is consumed without effect when it runs.
                byte side = DataReader.readByte(message);
                if (advanceQueue == null) {
                    advanceQueue = new byte[50];
                    for (int j = 0; j < advanceQueue.length; j++) {
                        advanceQueue[j] = -1;
                    }
                }
                slot = -1;
                for (int j = 0; j < advanceQueue.length; j++) {
                    if (advanceQueue[j] == -1) {
                        advanceQueue[j] = side;
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：使行军区内的部队继续行走指令溢出");
                }
            } else if (cmdType == 9) {
                // Command 9 queues a move to another cell within the front grid.
                long generalId = DataReader.readLong(message);
                byte side = DataReader.readByte(message);
                byte posA = DataReader.readByte(message);
                byte posB = DataReader.readByte(message);
                if (moveQueueSide != null) {
                    int freeSlot = -1;
                    for (int j = 0; j < moveQueueSide.length; j++) {
                        if (moveQueueSide[j] == -1) {
                            freeSlot = j;
                            break;
                        }
                    }
                    if (freeSlot < 0) {
                        int newLength = moveQueueSide.length + 100;
                        byte[] newSides = new byte[newLength];
                        long[] newIds = new long[newLength];
                        byte[] newA = new byte[newLength];
                        byte[] newB = new byte[newLength];
                        for (int j = 0; j < newSides.length; j++) {
                            newSides[j] = -1;
                        }
                        for (int j = 0; j < moveQueueSide.length; j++) {
                            newSides[j] = moveQueueSide[j];
                            newIds[j] = moveQueueIds[j];
                            newA[j] = moveQueueA[j];
                            newB[j] = moveQueueB[j];
                        }
                        moveQueueSide = newSides;
                        moveQueueIds = newIds;
                        moveQueueA = newA;
                        moveQueueB = newB;
                    }
                } else {
                    moveQueueSide = new byte[200];
                    moveQueueIds = new long[200];
                    moveQueueA = new byte[200];
                    moveQueueB = new byte[200];
                    for (int j = 0; j < moveQueueSide.length; j++) {
                        moveQueueSide[j] = -1;
                    }
                }
                slot = -1;
                for (int j = 0; j < moveQueueSide.length; j++) {
                    if (moveQueueSide[j] == -1) {
                        moveQueueSide[j] = side;
                        moveQueueIds[j] = generalId;
                        moveQueueA[j] = posA;
                        moveQueueB[j] = posB;
                        slot = j;
                        break;
                    }
                }
                if (slot < 0) {
                    DeviceInfo.log("战场：移动到战斗区指定位置指令溢出");
                }
                // retarget recent pending moves of the same general to the new cell
                if (fightQueueSide != null) {
                    // A pending command 3 or 9 for the same general whose scheduled time lies less
                    // than 500 ms before this entry's time gets the new cell, so a walk already
                    // under way heads there instead. For command 3 the check has no lower bound;
                    // command 9 entries must not be later.
                    for (int j = 0; j < fightQueueSide.length; j++) {
                        if (fightQueueIds[j] == generalId) {
                            for (int k = 0; k < pendingCmdArgs.length; k++) {
                                if (pendingCmdArgs[k] == j && pendingCmdTypes[k] == 3 && time - pendingCmdTimes[k] < 500) {
                                    fightQueueA[j] = posA;
                                    fightQueueB[j] = posB;
                                }
                            }
                        }
                    }
                }
                if (moveQueueSide != null) {
                    for (int j = 0; j < moveQueueSide.length; j++) {
                        if (moveQueueIds[j] == generalId) {
                            for (int k = 0; k < pendingCmdArgs.length; k++) {
                                if (pendingCmdArgs[k] == j && pendingCmdTypes[k] == 9 && time - pendingCmdTimes[k] < 500
                                        && time - pendingCmdTimes[k] >= 0) {
                                    moveQueueA[j] = posA;
                                    moveQueueB[j] = posB;
                                }
                            }
                        }
                    }
                }
            }
            // Record the entry. slot is -1 for commands without a queue or whose queue was full.
            pendingCmdTypes[insertIndex] = cmdType;
            pendingCmdArgs[insertIndex] = (short) slot;
            long lag;
            if ((lag = elapsed - time) > cmdClock) {
                cmdClock = (int) lag;
            }
            pendingCmdTimes[insertIndex] = time + cmdClock;
            // Find the next free slot, growing the table if needed.
            insertIndex = getOrderHead();
        }
    }

    /**
     * Returns the first free scheduled slot. When all are in use, it grows the three tables by 100
     * and returns the old length.
     */
    private static int getOrderHead() {
        int slot = -1;
        for (int i = 0; i < pendingCmdTypes.length; i++) {
            if (pendingCmdTypes[i] == -1) {
                slot = i;
                break;
            }
        }
        if (slot < 0) {
            int oldLength = pendingCmdTypes.length;
            int newLength = oldLength + 100;
            byte[] n1 = new byte[newLength];
            short[] n2 = new short[newLength];
            int[] n3 = new int[newLength];
            for (int j = 0; j < n1.length; j++) {
                n1[j] = -1;
            }
            for (int j = 0; j < pendingCmdTypes.length; j++) {
                n1[j] = pendingCmdTypes[j];
                n2[j] = pendingCmdArgs[j];
                n3[j] = pendingCmdTimes[j];
            }
            pendingCmdTypes = n1;
            pendingCmdArgs = n2;
            pendingCmdTimes = n3;
            slot = oldLength;
        }
        return slot;
    }

    /**
     * Alternative setup reply. Status byte 1 stops polling. Otherwise it allocates tables on first
     * use, and for type 4 it sets mode 5 and rebuilds the map, march lengths and grid ids without
     * adding the grid's generals to the table, then reads the command list.
     */
    public static void onBattleStart2(String data) {
        if (DataReader.readByte(data) == 1) {
            fightActive = false;
            return;
        }
        TipPanel.setDialogMode(false);
        fightActive = true;
        if (pendingCmdTypes == null) {
            pendingCmdTypes = new byte[500];
            pendingCmdArgs = new short[500];
            pendingCmdTimes = new int[500];
            for (int i = 0; i < pendingCmdTypes.length; i++) {
                pendingCmdTypes[i] = -1;
            }
            sideUnits = new short[2];
            sideLost = new boolean[2];
            // Lanes here are a fixed 500 entries per side, marked free in advance.
            formationIds = new long[2][500];
            formationX = new int[2][500];
            formationY = new int[2][500];
            formationTimes = new long[2][500];
            for (int i = 0; i < formationIds.length; i++) {
                for (int j = 0; j < formationIds[i].length; j++) {
                    formationIds[i][j] = -1L;
                }
            }
            generalIds = new long[200];
            generalSide = new byte[200];
            generalNames = new String[200];
            generalIconTypes = new short[200];
            generalCooldown = new short[200];
            lastHitTime = new long[200];
            generalMaxHp = new short[200];
            generalHp = new short[200];
            generalX = new short[200];
            generalY = new short[200];
            generalFlags = new byte[200];
            for (int i = 0; i < generalIds.length; i++) {
                generalIds[i] = -1L;
            }
        }
        byte status = DataReader.readByte(data);
        isAttacker = DataReader.readBoolean(data);
        if (status == 4) {
            fightMode = 5;
            idCounter = 10000;
            Background.clearCache();
            Background.load(14);
            if (DataReader.readByte(data) == 1) {
                mapId = 887;
            } else {
                mapId = 656;
            }
            resetMap();
            mapWidth = Background.getMapWidth("battleMap");
            mapHeight = Background.getMapHeight("battleMap");
            scrollY = 576 + 5 * rowHeight - viewHeight;
            fightTime = DataReader.readLong(data);
            int serverElapsed = DataReader.readInt(data);
            battleStartTime = DeviceInfo.currentTime() - serverElapsed;
            lastTargetId = -1L;
            for (int i = 0; i < 2; i++) {
                sideUnits[i] = DataReader.readShort(data);
            }
            sideOffsets = new int[2];
            sideMargins = new int[2];
            if (mapId == 656) {
                int maxOffset = (centerX = mapWidth / 2) - 254;
                for (int i = 0; i < 2; i++) {
                    sideOffsets[i] = (short) (sideUnits[i] << 3);
                    if (sideOffsets[i] > maxOffset) {
                        sideOffsets[i] = maxOffset;
                    }
                    sideMargins[i] = maxOffset - sideOffsets[i];
                }
            } else {
                int maxOffset = (centerX = mapWidth - 254 - 100) - 254;
                sideOffsets[0] = (short) (sideUnits[0] << 3);
                if (sideOffsets[0] > maxOffset) {
                    sideOffsets[0] = maxOffset;
                }
                sideMargins[0] = maxOffset - sideOffsets[0];
                sideOffsets[1] = 0;
                sideMargins[1] = 0;
            }
            scrollX = sideMargins[0];
            reserveFormations = new long[2][][];
            for (int i = 0; i < 2; i++) {
                byte rowCount = DataReader.readByte(data);
                reserveFormations[i] = new long[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte colCount = DataReader.readByte(data);
                    reserveFormations[i][j] = new long[colCount];
                    for (int k = 0; k < colCount; k++) {
                        reserveFormations[i][j][k] = DataReader.readLong(data);
                    }
                }
            }
            frontFormations = new long[2][][];
            for (int i = 0; i < 2; i++) {
                byte rowCount = DataReader.readByte(data);
                frontFormations[i] = new long[rowCount][];
                for (int j = 0; j < rowCount; j++) {
                    byte colCount = DataReader.readByte(data);
                    frontFormations[i][j] = new long[colCount];
                    for (int k = 0; k < colCount; k++) {
                        frontFormations[i][j][k] = DataReader.readLong(data);
                    }
                }
            }
            if (lastTargetId == -1L) {
                scrollX = centerX - viewWidth / 2;
            }
        }
        onBattleStart(data);
    }

    /**
     * Stores a general in the first free slot, first growing every parallel array by 100 if none
     * is free, and creates its animation under a name made unique by idCounter. Max HP, cooldown
     * and position are narrowed to short, HP starts at max and the flags are cleared. Returns the
     * slot, or -1 after logging if no slot is found.
     */
    private static int addGeneral(int side, long generalId, String name, int iconType, int maxHp, int cooldown, int x,
            int y) {
        boolean hasFree = false;
        for (int i = 0; i < generalIds.length; i++) {
            if (generalIds[i] == -1L) {
                hasFree = true;
                break;
            }
        }
        if (!hasFree) {
            int newLength = generalIds.length + 100;
            long[] oldIds = generalIds;
            byte[] oldSide = generalSide;
            String[] oldNames = generalNames;
            short[] oldIcons = generalIconTypes;
            short[] oldCooldown = generalCooldown;
            long[] oldLastHitTime = lastHitTime;
            short[] oldMaxHp = generalMaxHp;
            short[] oldHp = generalHp;
            short[] oldX = generalX;
            short[] oldY = generalY;
            byte[] oldFlags = generalFlags;
            generalIds = new long[newLength];
            generalSide = new byte[newLength];
            generalNames = new String[newLength];
            generalIconTypes = new short[newLength];
            generalCooldown = new short[newLength];
            lastHitTime = new long[newLength];
            generalMaxHp = new short[newLength];
            generalHp = new short[newLength];
            generalX = new short[newLength];
            generalY = new short[newLength];
            generalFlags = new byte[newLength];
            for (int i = 0; i < oldIds.length; i++) {
                generalIds[i] = oldIds[i];
                generalSide[i] = oldSide[i];
                generalNames[i] = oldNames[i];
                generalIconTypes[i] = oldIcons[i];
                generalCooldown[i] = oldCooldown[i];
                lastHitTime[i] = oldLastHitTime[i];
                generalMaxHp[i] = oldMaxHp[i];
                generalHp[i] = oldHp[i];
                generalX[i] = oldX[i];
                generalY[i] = oldY[i];
                generalFlags[i] = oldFlags[i];
            }
            for (int i = oldIds.length; i < newLength; i++) {
                generalIds[i] = -1L;
            }
        }
        for (int i = 0; i < generalIds.length; i++) {
            if (generalIds[i] != -1L) {
                continue;
            }
            generalIds[i] = generalId;
            generalSide[i] = (byte) side;
            generalNames[i] = name + idCounter++;
            generalIconTypes[i] = (short) iconType;
            generalMaxHp[i] = (short) maxHp;
            generalHp[i] = (short) maxHp;
            generalCooldown[i] = (short) cooldown;
            generalX[i] = (short) x;
            generalY[i] = (short) y;
            generalFlags[i] = 0;
            String animName = generalNames[i];
            int animId = getGeneralIcon(generalId);
            Background.createAnim(animName, animId, 0, 0);
            Background.setAnimRes(animName, animId);
            Background.setAction(animName, 3, -1);
            return i;
        }
        DeviceInfo.log("战场：当前所有将领列表缓存区溢出");
        return -1;
    }

    /**
     * Frees the general's table slot; the other arrays keep their old values until addGeneral
     * reuses the slot.
     */
    private static void removeGeneralRecord(long generalId) {
        int index;
        if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
            generalIds[index] = -1L;
            generalNames[index] = null;
            generalFlags[index] = 0;
        }
    }

    /**
     * Clears the general from whichever side's lane holds it.
     */
    private static void removeFromFormation(long generalId) {
        for (int i = 0; i < formationIds.length; i++) {
            int index;
            if ((index = MathUtil.indexOfLong(generalId, formationIds[i])) >= 0) {
                formationIds[i][index] = -1L;
                formationX[i][index] = 0;
                formationY[i][index] = 0;
                formationTimes[i][index] = 0L;
            }
        }
    }

    /**
     * Clears the general from every reserve row.
     */
    private static void removeGeneralRecord2(long generalId) {
        for (int i = 0; i < reserveFormations.length; i++) {
            long[][] groups = reserveFormations[i];
            for (int j = 0; j < groups.length; j++) {
                int index;
                if ((index = MathUtil.indexOfLong(generalId, groups[j])) >= 0) {
                    reserveFormations[i][j][index] = -1L;
                }
            }
        }
    }

    /**
     * Clears the general from every front row; its table slot is left as it is.
     */
    private static void removeFromFront(long generalId) {
        for (int i = 0; i < frontFormations.length; i++) {
            long[][] groups = frontFormations[i];
            for (int j = 0; j < groups.length; j++) {
                int index;
                if ((index = MathUtil.indexOfLong(generalId, groups[j])) >= 0) {
                    frontFormations[i][j][index] = -1L;
                }
            }
        }
    }

    /**
     * Side of the first general ItemTable reports as owned, cached once found; it stays -1 while
     * no owned general is listed.
     */
    private static int namesPlayerSide() {
        if (cachedPlayerSide == -1) {
            for (int i = 0; i < generalIds.length; i++) {
                if (generalIds[i] != -1L && ItemTable.findOwned(0, generalIds[i]) >= 0) {
                    cachedPlayerSide = generalSide[i];
                    break;
                }
            }
        }
        return cachedPlayerSide;
    }

    private static String getGeneralName(long generalId) {
        int index;
        if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
            return generalNames[index];
        }
        return "";
    }

    /**
     * Shown name: the stored name without its five-digit suffix, or empty when the id is not
     * listed.
     */
    private static String getGeneralDisplayName(long generalId) {
        for (int i = 0; i < generalIds.length; i++) {
            if (generalIds[i] == generalId && generalNames[i] != null) {
                return generalNames[i].substring(0, generalNames[i].length() - 5);
            }
        }
        return "";
    }

    private static int getGeneralIconType(long generalId) {
        int index;
        if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
            return generalIconTypes[index];
        }
        return 0;
    }

    private static int getGeneralX(long generalId) {
        int index;
        if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
            return generalX[index];
        }
        return -1;
    }

    private static void setGeneralX(long generalId, int x) {
        int index;
        if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
            generalX[index] = (short) x;
        }
    }

    private static int getGeneralY(long generalId) {
        int index;
        if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
            return generalY[index];
        }
        return -1;
    }

    private static void setGeneralY(long generalId, int y) {
        int index;
        if ((index = MathUtil.indexOfLong(generalId, generalIds)) >= 0) {
            generalY[index] = (short) y;
        }
    }

    /**
     * Restarts the cooldown bar by recording the current time for every slot that holds the id.
     */
    private static void markGeneralHit(long generalId) {
        for (int i = 0; i < generalIds.length; i++) {
            if (generalIds[i] == generalId) {
                lastHitTime[i] = DeviceInfo.currentTime();
            }
        }
    }

    /**
     * Front-grid side holding the id, or -1 when it is in no front row; drawMap uses this to tell
     * fighting generals from the rest.
     */
    private static int findSideOf(long generalId) {
        if (frontFormations != null) {
            for (int i = 0; i < 2; i++) {
                long[][] rows = frontFormations[i];
                int length = rows.length;
                for (int j = 0; j < length; j++) {
                    if (MathUtil.indexOfLong(generalId, rows[j]) != -1) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Animation for a general. Quality 0 uses its troop type's own animation, 1 a shared one per
     * category, and 2 a single shared one. Device type 3 or a missing image falls back to the
     * category animation, so the category must be at least 1 for the table lookup.
     */
    private static int getGeneralIcon(long generalId) {
        int iconType = getGeneralIconType(generalId);
        int iconRes = TroopTypes.animOf(iconType);
        if (DataReader.get(11) == 1) {
            iconRes = sideIconIds[TroopTypes.categoryOf(iconType) - 1];
        } else if (DataReader.get(11) == 2) {
            iconRes = sideIconIds[sideIconIds.length - 1];
        }
        if (Platform.getDeviceType() == 3 || !Background.hasImage(iconRes)) {
            iconRes = sideIconIds[TroopTypes.categoryOf(iconType) - 1];
        }
        return iconRes;
    }

    /**
     * Left edge of a front cell. Side 0 grows left and side 1 grows right from a 20-pixel gap at
     * centerX. With centerX 1000, side 0 row 0 spans 912..990, row 1 spans 834..912, and side 1
     * row 0 spans 1010..1088.
     */
    private static int cellX(int side, int row) {
        int base = centerX + (side == 0 ? -10 : 10);
        int offset = row * 78 + (side == 0 ? 78 : 0);
        return base + (side == 0 ? -offset : offset);
    }

    /**
     * Top of a front cell: grid rows start at y 576, one rowHeight apart.
     */
    private static int cellY(int col) {
        return 576 + rowHeight * col;
    }

    /**
     * Sum of the current HP of listed generals on the side, or 0 before the tables exist.
     */
    private static int countSideTroops(int side) {
        int sum = 0;
        if (generalIds != null) {
            for (int i = 0; i < generalIds.length; i++) {
                if (generalSide[i] == side && generalIds[i] != -1L) {
                    sum += generalHp[i];
                }
            }
        }
        return sum;
    }

    /**
     * Runs one step of command 9. It moves the general's grid entry to its new cell on its side,
     * then walks it 15 pixels per frame to the cell center, as command 3 does. Returns true,
     * consuming the command, when the queue index is -1, the general is gone or leaving, or it has
     * arrived.
     */
    private static boolean processMoveQueue(int queueIndex) {
        if (queueIndex < 0) {
            return true;
        }
        byte side = moveQueueSide[queueIndex];
        long generalId = moveQueueIds[queueIndex];
        int generalIndex;
        if ((generalIndex = MathUtil.indexOfLong(generalId, generalIds)) < 0) {
            return true;
        }
        if ((generalFlags[generalIndex] & 0x40) == 64) {
            return true;
        }
        String generalName = generalNames[generalIndex];
        if (frontFormations[side][moveQueueB[queueIndex]][moveQueueA[queueIndex]] != generalId) {
            for (int k = 0; k < frontFormations[side].length; k++) {
                for (int l = 0; l < frontFormations[side][k].length; l++) {
                    if (frontFormations[side][k][l] == generalId) {
                        frontFormations[side][k][l] = -1L;
                        break;
                    }
                }
            }
            frontFormations[side][moveQueueB[queueIndex]][moveQueueA[queueIndex]] = generalId;
            if (Background.currentAction(generalName) == 3) {
                Background.setAction(generalName, 2, -1);
            }
        }
        int destX = cellX(side, moveQueueB[queueIndex]) + 39;
        int destY = cellY(moveQueueA[queueIndex]) + rowHeight / 2;
        if (destX > generalX[generalIndex]) {
            generalX[generalIndex] = (short) (generalX[generalIndex] + 15);
            if (generalX[generalIndex] > destX) {
                generalX[generalIndex] = (short) destX;
            }
        } else if (destX < generalX[generalIndex]) {
            generalX[generalIndex] = (short) (generalX[generalIndex] - 15);
            if (generalX[generalIndex] < destX) {
                generalX[generalIndex] = (short) destX;
            }
        }
        if (destY > generalY[generalIndex]) {
            generalY[generalIndex] = (short) (generalY[generalIndex] + 15);
            if (destY < generalY[generalIndex]) {
                generalY[generalIndex] = (short) destY;
            }
        } else if (destY < generalY[generalIndex]) {
            generalY[generalIndex] = (short) (generalY[generalIndex] - 15);
            if (destY > generalY[generalIndex]) {
                generalY[generalIndex] = (short) destY;
            }
        }
        if (generalX[generalIndex] == destX && generalY[generalIndex] == destY) {
            moveQueueSide[queueIndex] = -1;
            if (Background.currentAction(generalName) == 2) {
                Background.setAction(generalName, 3, -1);
            }
            return true;
        }
        return false;
    }

    /**
     * Plays one attack order and returns true once it is done, which also frees its slot.
     * Attackers flagged 0x1000 play their attack once. Targets flagged 0x2000 react once the sweep
     * starts: when there are no attackers, an attacker has finished or reached its hit frame, or
     * no attacker is still attacking.
     */
    private static boolean processAttackOrders(int orderIndex) {
        if (orderIndex < 0) {
            return true;
        }
        boolean result = true;
        boolean sweepPhase = false;
        // An order without attackers goes straight to the sweep.
        if (attackOrders[orderIndex].length <= 0) {
            sweepPhase = true;
        }
        for (int i = 0; i < attackOrders[orderIndex].length; i++) {
            if (attackOrderDone[orderIndex][i]) {
                sweepPhase = true;
            }
            long armyId = attackOrders[orderIndex][i];
            int entryIndex;
            if ((entryIndex = MathUtil.indexOfLong(armyId, generalIds)) < 0) {
                continue;
            }
            String generalName = getGeneralName(armyId);
            int x = getGeneralX(armyId);
            int y = getGeneralY(armyId);
            int animId = getGeneralIcon(armyId);
            // Only attackers flagged 0x1000 that are not yet done animate.
            if ((attackOrderIcons[orderIndex][i] & 0x1000) != 4096 || attackOrderDone[orderIndex][i]) {
                continue;
            }
            int created = Background.ensureAnim(generalName, animId, x, y, true);
            Background.setAnimRes(generalName, animId);
            // Start the attack once per general (flag 4) unless ensureAnim returned 1, and restart
            // the attacker's cooldown bar.
            if (created != 1 && (generalFlags[entryIndex] & 4) != 4) {
                generalFlags[entryIndex] |= 4;
                Background.setAction(generalName, 0, 0);
                markGeneralHit(armyId);
            }
            // Animation state 1 ends the attack: the general returns to action 3 with a frame
            // range set, and the attacker is marked done.
            if (Background.animState(generalName) == 1) {
                Background.setAction(generalName, 3, -1);
                Background.setFrameRange(generalName, 3, MathUtil.absOf(5), true);
                generalFlags[entryIndex] &= ~4;
                attackOrderDone[orderIndex][i] = true;
                sweepPhase = true;
            } else if (Background.currentAction(generalName) == 0) {
                // An attacker still in action 0 keeps the order alive, and reaching its troop
                // type's hit frame lets the targets react.
                result = false;
                if (Background.currentFrame(generalName) >= TroopTypes.hitFrameOf(getGeneralIconType(armyId))) {
                    sweepPhase = true;
                }
            }
        }
        // No attacker is mid-attack, so the targets may react.
        if (result) {
            sweepPhase = true;
        }
        if (sweepPhase) {
            for (int i = 0; i < attackOrderTargets[orderIndex].length; i++) {
                long armyId = attackOrderTargets[orderIndex][i];
                int entryIndex;
                if ((entryIndex = MathUtil.indexOfLong(armyId, generalIds)) < 0) {
                    continue;
                }
                String generalName = getGeneralName(armyId);
                int x = getGeneralX(armyId);
                int y = getGeneralY(armyId);
                // Only targets flagged 0x2000 that are not yet finished react.
                if ((attackOrderFlags[orderIndex][i] & 0x2000) != 8192 || attackOrderFinished[orderIndex][i]) {
                    continue;
                }
                if (armyId == -1L) {
                    // the target is the city wall
                    int wallX = mapWidth - 250;
                    int wallY = mapHeight / 2 + 10;
                    String wallName = "efficacywall";
                    // Create the wall effect once per hit while its value is still unapplied,
                    // starting action 0 with a frame range set.
                    if ((uiFlags & 8) != 8 && attackOrderValues[orderIndex][i] >= 0
                            && Background.createAnim(wallName, 663, wallX, wallY) != 1) {
                        uiFlags |= 8;
                        Background.setAction(wallName, 0, 0);
                        Background.setFrameRange(wallName, 0, 4, true);
                    }
                    // Effects are placed in screen coordinates 30 pixels above the point, so the
                    // position is refreshed each frame as the view scrolls.
                    Background.setAnimPosition(wallName, wallX - scrollX, wallY - scrollY - 30);
                    // A value of 0 or more is the new wall value. It becomes the change minus
                    // 1000000, is shown once at effect frame 7, and then has another 2000000
                    // subtracted to mark it shown. For example, a wall going from 5000 to 4200
                    // stores -1000800, shows 800, then holds -3000800.
                    if (attackOrderValues[orderIndex][i] >= 0) {
                        int damage = attackOrderValues[orderIndex][i] - baseHpMax;
                        baseHpMax = attackOrderValues[orderIndex][i];
                        attackOrderValues[orderIndex][i] = damage - 1000000;
                    }
                    if (Background.animState(wallName) == 0) {
                        result = false;
                        // Frame 7 of the effect shows the damage number once; the subtraction
                        // below keeps it from showing again.
                        if (Background.currentFrame(wallName) == 7 && attackOrderValues[orderIndex][i] > -2000000) {
                            addCasualty(wallX, wallY - MathUtil.absOf(10) * 5,
                                    MathUtil.absInt(attackOrderValues[orderIndex][i] + 1000000));
                            attackOrderValues[orderIndex][i] -= 2000000;
                        }
                    } else if (Background.animState(wallName) == 1) {
                        // When the effect finishes, allow the next wall effect and mark the target
                        // done.
                        uiFlags &= ~8;
                        attackOrderFinished[orderIndex][i] = true;
                    }
                } else {
                    String effectName = generalName + "effect";
                    // Create the general's hit effect once (flag 8) while its value is still
                    // unapplied.
                    if ((generalFlags[entryIndex] & 8) != 8 && attackOrderValues[orderIndex][i] >= 0) {
                        Background.createAnim(effectName, 663, x, y);
                        generalFlags[entryIndex] |= 8;
                        Background.setAction(effectName, 0, 0);
                        Background.setFrameRange(effectName, 0, 4, true);
                    }
                    Background.setAnimPosition(effectName, x - scrollX, y - scrollY - 30);
                    // General targets use the same scheme with 10000 and 1000000. HP going from
                    // 300 to 180 stores -10120, shows 120 at frame 7, then holds -1010120. HP is
                    // only ever lowered here.
                    if (attackOrderValues[orderIndex][i] >= 0) {
                        int damage = attackOrderValues[orderIndex][i] - generalHp[entryIndex];
                        if (generalHp[entryIndex] >= attackOrderValues[orderIndex][i]) {
                            generalHp[entryIndex] = (short) attackOrderValues[orderIndex][i];
                        }
                        attackOrderValues[orderIndex][i] = damage - 10000;
                    }
                    // While the target is in the front grid and its effect runs, the order stays
                    // alive. Otherwise flag 8 is cleared and the target is marked done.
                    if (findSideOf(armyId) != -1 && Background.animState(effectName) == 0) {
                        result = false;
                        if (Background.currentFrame(effectName) == 7 && attackOrderValues[orderIndex][i] > -1000000) {
                            addCasualty(x, y - 30 - MathUtil.absOf(6) * 5,
                                    MathUtil.absInt(attackOrderValues[orderIndex][i] + 10000));
                            attackOrderValues[orderIndex][i] -= 1000000;
                        }
                    } else {
                        generalFlags[entryIndex] &= ~8;
                        attackOrderFinished[orderIndex][i] = true;
                    }
                }
            }
        } else {
            // Attackers are still winding up, so the order is kept.
            result = false;
        }
        // Free the order's slot so onBattleStart can reuse it.
        if (result) {
            attackOrders[orderIndex] = null;
            attackOrderIcons[orderIndex] = null;
            attackOrderDone[orderIndex] = null;
            attackOrderTargets[orderIndex] = null;
            attackOrderFlags[orderIndex] = null;
            attackOrderValues[orderIndex] = null;
            attackOrderFinished[orderIndex] = null;
        }
        return result;
    }

    /**
     * Reads and discards one byte of the reply.
     */
    public static void clearAll(String data) {
        DataReader.readByte(data);
    }

    /**
     * Lays out the adjust panel inside the TipPanel dialog bounds. Two 40-high setting rows sit
     * above a separator, the help text area runs below it down to the buttons, and the buttons'
     * bottoms sit 6 pixels above the dialog's bottom edge, from (separatorY + text height + dialog
     * bottom - panelHeight) / 2. It also resets the scroll bar for the new text.
     */
    private static void layoutBattlePanel(String description) {
        adjustLevelA = DataReader.get(12);
        adjustLevelB = DataReader.get(11);
        panelLineGap = 40;
        int separatorY = TipPanel.dialogY + 10 + Background.imageHeight(2933, 0) + 2 * panelLineGap + 10;
        int textAreaHeight = TipPanel.dialogY + TipPanel.dialogHeight - 2 - panelHeight - 10 - separatorY;
        short buttonY = (short) ((separatorY + textAreaHeight + TipPanel.dialogY + TipPanel.dialogHeight - panelHeight) / 2);
        buttonAdjustRect = new short[] {(short) (TipPanel.dialogX + TipPanel.dialogWidth - buttonSize - 5), buttonY,
                (short) buttonSize, (short) panelHeight};
        buttonRecallRect = new short[] {(short) (TipPanel.dialogX + 5), buttonY, (short) buttonSize, (short) panelHeight};
        // The rows sit at separatorY - 90 and separatorY - 45 when panelLineGap is 40.
        menuOneRect = new short[] {(short) (TipPanel.dialogX + 5), (short) (separatorY - 2 * panelLineGap - 10),
                (short) (TipPanel.dialogWidth - 10), (short) panelLineGap};
        menuTwoRect = new short[] {(short) (TipPanel.dialogX + 5), (short) (separatorY - panelLineGap - 5),
                (short) (TipPanel.dialogWidth - 10), (short) panelLineGap};
        panelText = description;
        ScrollBar.reset();
        ScrollBar.create(adjustPanelKey);
        adjustPanelRect = new short[] {(short) (TipPanel.dialogX + 5), (short) (separatorY + 5),
                (short) (DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX), (short) textAreaHeight};
        ScrollBar.setBounds(adjustPanelKey, adjustPanelRect);
        // The wrapped help text's height sets the scrollable content size.
        panelTextY = TipPanel.textHeight(description, TipPanel.dialogWidth - 20);
        ScrollBar.setContentSize(adjustPanelKey, adjustPanelRect[2], panelTextY);
    }
}
