/*
 * Runs a four-tab ranking screen. Each top tab has its own sub-rankings, paged lists, and
 * drill-down into detail sub-screens. update is polled every frame. When the tab strip's selection
 * differs from holdCounter, it builds that tab's buttons and list and does nothing else that
 * frame. Otherwise it routes touches and keys to the tab's cursor, sub-tab and page logic, and
 * sends request packets for pages that are not cached. The public on*RankList methods parse the
 * server replies into per-sub-tab arrays, clear the loading flag and rebuild the visible rows, and
 * paint draws from the same static state.
 */
package unnamed;

public final class RankScreen {

    /**
     * Only loadStage == 1 makes the first layout of top tab 3 open sub-tab 1 directly and request
     * it; any other value leaves the corps tab to load normally.
     */
    private static int loadStage;
    /**
     * 0 means the one-time corps auto-open check has not run yet. The corps layout sets it to 1,
     * so the check happens once until setInitStage resets it.
     */
    private static int initStage;
    /**
     * 1 is the ranking list itself. 2 to 7 hand update and paint over to ClanMenu, GeneralPanel,
     * NationPanel's info page, the country detail panel, NationPanel's own-country page and
     * CityPanel, in that order.
     */
    static byte screenState;
    /**
     * TipPanel's view rectangle {x, y, width, height} narrowed to shorts; init gives it to
     * TabStrip as the strip's bounds.
     */
    private static short[] bounds;
    /**
     * Key under which the top TabStrip is created; every TabStrip call in this class passes it.
     */
    private static String topListKey = "toplist";
    private static int focusIndex;
    /**
     * Index of the top tab whose layout is currently built, or -1 to force a rebuild. Each frame
     * update compares it with TabStrip.getSelected. A mismatch runs the layout branch instead of
     * input handling for that frame.
     */
    private static int holdCounter;
    /**
     * Scales button widths with screen width by integer division: 240 px gives 3, 320 px gives 4,
     * 480 px gives 6. A standard button is 40 + 2 * 3 = 46 px wide on a 240 px screen.
     */
    private static int rowSpacing = 3 * DeviceInfo.getScreenWidth() / 240;
    /**
     * One pair of ids per top tab, handed to TabStrip.addTab in init's loop. The loop indexes this
     * array by the four tab titles, so both must keep the same length.
     */
    private static short[][] tabLabelIds = {{2363, 2362}, {2255, 2247}, {2351, 2350}, {2192, 2186}};

    // Bottom buttons shared by all tabs: previous page, next page, back, page number.
    private static int[] roleTabRect0;
    /**
     * Each rectangle here is {x, y, width, height}. Every tab's layout branch in update rebuilds
     * all four, so the rectangles always match the tab that was built last.
     */
    private static int[] roleTabRect2;
    private static int[] backRect;
    /**
     * The page-number button between previous and next. A touch puts the tab's cursor on 2, and
     * the handler then opens the page-number input.
     */
    private static int[] roleTabRect1;

    /**
     * The four sub-tab buttons of top tab 0, laid out on one row 5 px apart. Touching one sets
     * roleSelectedTab to its index.
     */
    private static int[] roleSubRect0;
    private static int[] roleSubRect1;
    private static int[] roleSubRect2;
    private static int[] roleSubRect3;
    /**
     * Height of the summary box above the list in tabs 0 and 2, where the player's own rank is
     * written. It also pushes those tabs' sub-tab row and list downward.
     */
    private static int listTopY = Canvas2.getFontHeight() + 10;
    /**
     * SelectList key for top tab 0. Its four sub-rankings share this one list, which is refilled
     * on every sub-tab switch.
     */
    private static String roleListKey = "roletopfamous";
    /**
     * Sub-tab of top tab 0, from 0 to 3. It is -1 right after layout, so the next frame sees a
     * change and loads or rebuilds sub-tab 0.
     */
    private static int roleSelectedTab;
    /**
     * Focus inside tab 0: 0 is the list, 1 previous page, 2 page-number input, 3 next page, 4
     * back. The other three tabs swap the ends, using 0 for back and 4 for the list.
     */
    private static int roleCursor;
    /**
     * Row height for the active tab's list. It is recomputed on every tab layout and passed to
     * SelectList.addItem, so rows added before a layout change keep the old height.
     */
    private static int rowPitch = Canvas2.getFontHeight() + 10;
    /**
     * Decoded list position from SelectList.updateList. The paint methods also use it to place
     * the highlight frame.
     */
    private static int scrollPos;
    /**
     * Page requested the first time a general, country or corps sub-tab is opened. The general
     * layout resets it to 1.
     */
    private static int firstPage = 1;
    /**
     * Row index read from SelectList every input frame; handleRoleCommand uses it to pick the name
     * to open.
     */
    private static int selectedRoleIdx;
    /**
     * Per sub-tab flag. It is true from the moment a request is sent until onRoleRankList answers
     * it. While true, paging and page input are refused and the loading indicator shows.
     */
    private static boolean[] roleLoaded = {false, false, false, false};

    /**
     * SelectList key for top tab 1; its two sub-tabs share the one list.
     */
    private static String generalListKey = "StringGenralTop";
    private static int[] generalSubRect0;
    private static int[] generalSubRect1;
    /**
     * Sub-tab of top tab 1, 0 or 1, or -1 right after layout to force the first load.
     */
    private static int generalTabIdx;
    /**
     * Focus inside tab 1: 0 back, 1 previous page, 2 page input, 3 next page, 4 list.
     */
    private static int generalCursor;
    /**
     * Row count of the last sub-tab 0 reply; rebuildGeneralList uses it.
     */
    private static int generalCount;
    /**
     * Row count of the last sub-tab 1 reply; onGeneralRankList uses it when it builds sub-tab 1's
     * rows itself.
     */
    private static int generalCountB;
    /**
     * Selected row of the general list, used when the list entry is opened in GeneralPanel.
     */
    private static int generalSelIdx;
    /**
     * Per sub-tab loading flag for top tab 1, with the same life cycle as roleLoaded.
     */
    private static boolean[] generalLoaded = {false, false, false, false};

    /**
     * The four sub-tab buttons of top tab 2. They have the same geometry as roleSubRect0 to
     * roleSubRect3.
     */
    private static int[] countrySubRect0;
    private static int[] countrySubRect1;
    private static int[] countrySubRect2;
    private static int[] countrySubRect3;
    /**
     * Focus inside tab 2, with the same 0-back and 4-list mapping as generalCursor.
     */
    private static int countryCursor;
    private static int countryTabIdx;
    private static String countryListKey = "countrytop";
    /**
     * Row count of the most recent country reply, whichever sub-tab it carried. rebuildCountryList
     * uses it for the sub-tab being shown.
     */
    private static int countryListSize;
    private static int countrySelIdx;
    private static boolean[] countryLoaded = {false, false, false, false};
    /**
     * Indexed by the region byte of sub-tab 0 rows, so the server must send values from 0 to 4.
     * Any other value throws when that row is painted.
     */
    private static String[] countryTitles = {"\u5c0f\u56fd", "\u5019\u56fd", "\u516c\u56fd", "\u738b\u56fd", "\u5e1d\u56fd"};

    /**
     * Two wide sub-tab buttons of top tab 3, built 80 + 2 * rowSpacing px wide.
     */
    private static int[] corpsSubRect0;
    private static int[] corpsSubRect1;
    private static String corpsListKey = "armyquetop";
    private static int corpsCursor;
    private static int corpsTabIdx;
    /**
     * Row count of the last corps sub-tab 0 reply, used by rebuildCorpsWorldList.
     */
    private static int corpsCount0;
    /**
     * Row count of the last corps sub-tab 1 reply, used by rebuildCorpsCountryList.
     */
    private static int corpsCount1;
    private static int corpsSelIdx;
    /**
     * Per sub-tab loading flag for top tab 3. onCorpsRankList clears the flag of the shown
     * sub-tab.
     */
    private static boolean[] corpsLoaded = {false, false};

    /**
     * Size of the country detail content panel, set by initCountryDetail. paintCountryDetail uses
     * it for the box, the clip and the wrap width.
     */
    private static short panelWidth;
    private static short panelHeight;
    /**
     * One key shared by UiLayout and ScrollBar for the detail view, so both widgets are addressed
     * by the same name.
     */
    private static String countryDetailKey = "countrydetail";
    /**
     * Focus of the detail view: 0 scrolls the content, 1 puts focus on the return button. update
     * switches between the two.
     */
    private static int detailState;
    /**
     * Chooses the detail view's data source. True reads SaveRecord; false reads the values
     * NationPanel holds.
     */
    public static boolean sessionOnline;
    /**
     * Text wrapped at the bottom of the detail panel. initCountryDetail includes its wrapped
     * height in the scroll content size.
     */
    private static String detailLeaderText;

    /**
     * Per sub-tab {total pages, current page} from onRoleRankList; the paging code and the page
     * label read both.
     */
    private static short[][] roleRange;
    private static String[][] roleNames;
    /**
     * Per sub-tab score for each row name, drawn in brackets after the name.
     */
    private static long[][] roleScores;
    /**
     * The player's own rank per sub-tab, shown in the summary box.
     */
    private static int[] roleRank;
    private static long[] roleTotals;

    /**
     * Per sub-tab {total pages, current page}, laid out like roleRange.
     */
    private static short[][] generalPages;
    private static long[][] generalIds;
    private static String[][] generalNames;
    private static byte[][] generalLevels;
    private static short[][] generalPower;
    private static byte[][] generalFlags;
    private static boolean[][] generalMarks;
    private static short[][] generalStatA;
    private static short[][] generalStatB;
    private static short[][] generalStatC;
    private static short[][] generalStatD;
    private static short[][] generalStatE;
    /**
     * Unlike the per-sub-tab arrays above, these are single arrays. They are replaced by every
     * sub-tab 1 reply and filled by nothing else.
     */
    private static short[] generalWins;
    private static byte[] generalWinRate;

    /**
     * Per sub-tab {total pages, current page}, laid out like roleRange.
     */
    private static short[][] countryPages;
    private static int[] countryRank;
    private static long[][] countryIds;
    private static String[][] countryNames;
    private static String[][] countryKeys;
    /**
     * From here to countryWinRate each array is single. Only replies of one sub-tab fill it: 0
     * fills region and cities, 1 tech, 2 members, 3 wins and win rate.
     */
    private static byte[] countryRegion;
    private static short[] countryCities;
    private static short[] countryTech;
    private static short[] countryMembers;
    private static int[] countryWins;
    private static byte[] countryWinRate;

    /**
     * Per sub-tab {total pages, current page}, laid out like roleRange.
     */
    private static short[][] corpsPages;
    private static long[][] corpsIds;
    private static String[][] corpsNames;
    private static long[][] corpsWins;

    /**
     * Opcodes passed to NetSender.sendPacket by the four request methods. Each request body is a
     * byte sub-tab followed by a short page number.
     */
    private static final short SERVER_REQ_ROLERANKLIST = 4464;
    private static final short SERVER_REQ_GENERALRANKLIST = 4466;
    private static final short SERVER_REQ_COUNTRYRANKLIST = 4468;
    private static final short SERVER_REQ_COUNTRYCORPSRANKLIST = 4470;

    /**
     * Prepares a fresh visit to the screen. It drops every cached ranking, so pages are fetched
     * again, and rebuilds the top tab strip with four tabs. It sets holdCounter to -1 so the first
     * update builds the selected tab's layout, then enters list state 1. Loading flags and sub-tab
     * indices are left as they were.
     */
    public static void init() {
        clearData();
        int titleHeight = Background.getImageHeight(1876, 0);
        int boxHeight = DeviceInfo.getScreenHeight();
        int boxWidth = DeviceInfo.getScreenWidth() - 20;
        int screenWidth = DeviceInfo.getScreenWidth();
        int screenHeight = DeviceInfo.getScreenHeight();
        if (boxWidth < 240) {
            boxWidth = 240;
        }
        short[] boxRect = {(short) ((screenWidth - boxWidth) / 2), (short) ((screenHeight - boxHeight) / 2),
                (short) boxWidth, (short) boxHeight};
        String[] tabTitles = {"\u541b\u4e3b", "\u5c06\u9886", "\u56fd\u5bb6", "\u519b\u56e2"};
        // The tab strip gets TipPanel's view and content area, read at call time. init must
        // therefore run after TipPanel has its geometry.
        bounds = new short[]{(short) TipPanel.viewX, (short) TipPanel.contentY, (short) TipPanel.viewWidth,
                (short) TipPanel.contentHeight};
        short[] innerRect = {(short) (bounds[0] + 5), (short) (bounds[1] + titleHeight + 5), (short) (bounds[2] - 10),
                (short) (bounds[3] - titleHeight - 10)};
        TabStrip.create(topListKey);
        TabStrip.setBounds(topListKey, bounds);
        // tabTitles only supplies the count of four here; the tab labels come from tabLabelIds.
        for (int i = 0; i < tabTitles.length; i++) {
            TabStrip.addTab(topListKey, tabLabelIds[i], null);
        }
        focusIndex = 0;
        // -1 never equals a tab index, so the next update always takes the layout branch.
        holdCounter = -1;
        screenState = 1;
    }

    /**
     * Nulls the cached reply arrays. The on*RankList handlers reallocate the outer arrays when
     * they find them null. The rebuild and paging checks test for null before they read a sub-tab,
     * so an emptied cache leads to a new request.
     */
    public static void clearData() {
        clearRoleData();
        generalPages = null;
        generalIds = null;
        generalNames = null;
        generalLevels = null;
        generalPower = null;
        generalFlags = null;
        generalMarks = null;
        generalStatA = null;
        generalStatB = null;
        generalStatC = null;
        generalWins = null;
        generalWinRate = null;
        countryPages = null;
        countryRank = null;
        countryIds = null;
        countryNames = null;
        countryKeys = null;
        countryRegion = null;
        countryCities = null;
        countryTech = null;
        countryMembers = null;
        countryWins = null;
        countryWinRate = null;
        corpsPages = null;
        corpsIds = null;
        corpsNames = null;
        corpsWins = null;
    }

    /**
     * Forces the tab strip to a tab and resets holdCounter to -1. The next update then rebuilds
     * the layout even if the index matches the tab built before.
     */
    public static void selectTab(int tab) {
        holdCounter = -1;
        TabStrip.setSelected(topListKey, tab);
    }

    /**
     * Read only during the first layout of top tab 3, with initStage, to choose whether sub-tab 1
     * opens directly.
     */
    public static void setLoadStage(int stage) {
        loadStage = stage;
    }

    /**
     * Setting 0 re-arms the one-time corps auto-open check in the corps layout.
     */
    public static void setInitStage(int stage) {
        initStage = stage;
    }

    // Handles input for the current screen state; -1 means nothing to report.
    public static int update() {
        // An active TipPanel popup takes all input. A result of 0 or more closes it, and the
        // ranking list gets no input in that frame.
        if (TipPanel.active) {
            if (TipPanel.updatePopup() >= 0) {
                TipPanel.active = false;
            }
        } else {
            if (screenState == 1) {
                // Command 0 runs the tab's own input handling below. Command 2 runs the current
                // tab's command handler for whatever its cursor points at. Any other value just
                // returns -1.
                int command = TipPanel.getCommand();
                int result = -1;
                if (command == 0) {
                    // The tab strip processes its own navigation first, so a tab change made this
                    // frame is seen by the comparison with holdCounter right after.
                    TabStrip.navigate(topListKey, 2);
                    int selectedTab;
                    // When the selection matches the tab already built, input goes to that tab.
                    // Otherwise the else branch builds the newly selected tab and handles no input
                    // this frame.
                    if ((selectedTab = TabStrip.getSelected(topListKey)) == holdCounter) {
                        if (holdCounter == 0) {
                            // Saved so the block can tell, after all input, whether
                            // roleSelectedTab changed and the list must be reloaded or rebuilt.
                            int previousTab = roleSelectedTab;
                            int tabResult;
                            // A break out of this labeled block carries a handler result in
                            // tabResult. It also skips the reload, page-input and
                            // loading-indicator steps at the end of the block.
                            roleTab: {
                                // A touch on a bottom button only moves the cursor there.
                                // handleRoleCommand acts on it later, when key 65536 or command 2
                                // arrives.
                                if (InputState.isPressedIn(1, roleTabRect0[0], roleTabRect0[1], roleTabRect0[2], roleTabRect0[3])) {
                                    roleCursor = 1;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect1[0], roleTabRect1[1], roleTabRect1[2], roleTabRect1[3])) {
                                    roleCursor = 2;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect2[0], roleTabRect2[1], roleTabRect2[2], roleTabRect2[3])) {
                                    roleCursor = 3;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (!InputState.isPressedIn(1, backRect[0], backRect[1], backRect[2], backRect[3])
                                        && !InputState.isKeyPressed(262144)) {
                                    // A touch on a sub-tab only sets the index; the previousTab
                                    // comparison after the input steps does the loading.
                                    if (InputState.isPressedIn(1, roleSubRect0[0], roleSubRect0[1], roleSubRect0[2], roleSubRect0[3])) {
                                        roleSelectedTab = 0;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, roleSubRect1[0], roleSubRect1[1], roleSubRect1[2], roleSubRect1[3])) {
                                        roleSelectedTab = 1;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, roleSubRect2[0], roleSubRect2[1], roleSubRect2[2], roleSubRect2[3])) {
                                        roleSelectedTab = 2;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, roleSubRect3[0], roleSubRect3[1], roleSubRect3[2], roleSubRect3[3])) {
                                        roleSelectedTab = 3;
                                        InputState.clearInput();
                                    } else {
                                        // Key 8 steps to the next sub-tab. From the last one (3)
                                        // it switches the top tab to 1, and that tab is built on
                                        // the next frame.
                                        if (InputState.isKeyPressed(8)) {
                                            if (roleSelectedTab == 3) {
                                                TabStrip.setSelected(topListKey, 1);
                                            } else {
                                                roleSelectedTab++;
                                            }
                                            InputState.clearInput();
                                        } else if (InputState.isKeyPressed(4)) {
                                            if (roleSelectedTab > 0) {
                                                roleSelectedTab--;
                                            } else if (roleSelectedTab == 0) {
                                                TabStrip.setSelected(topListKey, 3);
                                                InputState.clearInput();
                                                tabResult = 1;
                                                break roleTab;
                                            }
                                        }
                                        // Keys move the cursor only while it is on a button. Key 2
                                        // moves right up to back (4). Key 1 moves left, down to
                                        // the list (0). Key 65536 runs the focused command and
                                        // returns its result.
                                        if (roleCursor != 0) {
                                            if (InputState.isKeyPressed(2)) {
                                                if (roleCursor < 4) {
                                                    roleCursor++;
                                                }
                                                InputState.clearInput();
                                            } else {
                                                if (InputState.isKeyPressed(65536)) {
                                                    tabResult = handleRoleCommand();
                                                    break roleTab;
                                                }
                                                if (InputState.isKeyPressed(1)) {
                                                    if (roleCursor > 0) {
                                                        roleCursor--;
                                                    }
                                                    InputState.clearInput();
                                                }
                                            }
                                        }
                                        // updateList's return value is decoded below, and the list
                                        // code of the other three tabs uses the same scheme.
                                        // selectedRoleIdx is refreshed first, so an activation
                                        // decoded here opens the row that is selected now.
                                        scrollPos = SelectList.updateList(roleListKey, 3);
                                        selectedRoleIdx = SelectList.getSelectedIndex(roleListKey);
                                        if (SelectList.getItemCount(roleListKey) != 0) {
                                            // A value of 10000 or more is treated as row v - 10000
                                            // plus activation: 10002 gives row 2. With the cursor
                                            // on the list (0), handleRoleCommand opens it. The
                                            // handler's return value is not passed on here.
                                            if (scrollPos >= 10000) {
                                                scrollPos -= 10000;
                                                roleCursor = 0;
                                                handleRoleCommand();
                                            } else if (scrollPos == SelectList.getItemCount(roleListKey)) {
                                                if ((scrollPos = SelectList.getItemCount(roleListKey) - 1)
                                                        == SelectList.getItemCount(roleListKey) - 1) {
                                                    roleCursor = 1;
                                                }
                                            } else if (scrollPos == -1) {
                                                scrollPos = 0;
                                            } else if (scrollPos <= -100) {
                                                scrollPos = -scrollPos - 100;
                                                roleCursor = 0;
                                            }
                                        } else if (roleCursor == 0) {
                                            roleCursor = 4;
                                        }
                                    }
                                } else {
                                    roleCursor = 4;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                }
                                // Runs after a sub-tab switch, and on the first frame after
                                // layout, where -1 becomes 0. Cached rows or a pending request
                                // lead to a rebuild from the cache. Otherwise the list is emptied,
                                // page 1 is requested and the sub-tab is marked as loading.
                                if (previousTab != roleSelectedTab || roleSelectedTab == -1) {
                                    if (roleSelectedTab == -1) {
                                        roleSelectedTab = 0;
                                    }
                                    if (roleScores != null && roleScores[roleSelectedTab] != null || roleLoaded[roleSelectedTab]) {
                                        rebuildRoleList();
                                    } else {
                                        SelectList.clearItems(roleListKey);
                                        requestRoleRankList(roleSelectedTab, 1);
                                        roleLoaded[roleSelectedTab] = true;
                                    }
                                }
                                String pageText;
                                int pageNo;
                                // A page typed into "compage" is used only if it is numeric,
                                // differs from the current page, no request is pending, and it
                                // lies in 1..total. With roleRange {5, 2}, "4" requests page 4,
                                // while "2", "0" or "9" are ignored. The text is cleared only when
                                // it is accepted.
                                if (!(pageText = InputState.getInputText("compage")).equals("") && DeviceInfo.isNumber(pageText)
                                        && roleRange != null && roleRange[roleSelectedTab] != null
                                        && !pageText.equals(new StringBuffer().append(roleRange[roleSelectedTab][1]).append("").toString())
                                        && !roleLoaded[roleSelectedTab] && (pageNo = DeviceInfo.parseInt(pageText)) >= 1
                                        && pageNo <= roleRange[roleSelectedTab][0]) {
                                    SelectList.clearItems(roleListKey);
                                    requestRoleRankList(roleSelectedTab, pageNo);
                                    roleLoaded[roleSelectedTab] = true;
                                    InputState.clearInputText("compage");
                                }
                                // The loading indicator is raised again each frame for as long as
                                // the request is unanswered.
                                if (roleLoaded[roleSelectedTab]) {
                                    TipPanel.showLoading();
                                }
                                tabResult = -1;
                            }
                            result = tabResult;
                        } else if (holdCounter == 1) {
                            int previousTab = generalTabIdx;
                            int tabResult;
                            generalTab: {
                                if (InputState.isPressedIn(1, roleTabRect0[0], roleTabRect0[1], roleTabRect0[2], roleTabRect0[3])) {
                                    generalCursor = 1;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect1[0], roleTabRect1[1], roleTabRect1[2], roleTabRect1[3])) {
                                    generalCursor = 2;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect2[0], roleTabRect2[1], roleTabRect2[2], roleTabRect2[3])) {
                                    generalCursor = 3;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (!InputState.isPressedIn(1, backRect[0], backRect[1], backRect[2], backRect[3])
                                        && !InputState.isKeyPressed(262144)) {
                                    if (InputState.isPressedIn(1, generalSubRect0[0], generalSubRect0[1], generalSubRect0[2], generalSubRect0[3])) {
                                        generalTabIdx = 0;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, generalSubRect1[0], generalSubRect1[1], generalSubRect1[2], generalSubRect1[3])) {
                                        generalTabIdx = 1;
                                        InputState.clearInput();
                                    } else {
                                        // Key 8 from sub-tab 1 switches the top tab to 2. Key 4
                                        // from sub-tab 0, or from -1 right after layout, switches
                                        // to top tab 0 and returns 1 without clearing input.
                                        if (InputState.isKeyPressed(8)) {
                                            if (generalTabIdx == 1) {
                                                TabStrip.setSelected(topListKey, 2);
                                            } else {
                                                generalTabIdx++;
                                            }
                                            InputState.clearInput();
                                        } else if (InputState.isKeyPressed(4)) {
                                            if (generalTabIdx == 0 || generalTabIdx == -1) {
                                                TabStrip.setSelected(topListKey, 0);
                                                tabResult = 1;
                                                break generalTab;
                                            }
                                            generalTabIdx--;
                                            InputState.clearInput();
                                        }
                                        // While the cursor is on a button, key 2 cycles 1 → 2 → 3
                                        // → 0 (back) → 4 (list). Key 1 goes 3 → 2 → 1 → 4 and 0 →
                                        // 3. Once the cursor reaches 4, the list takes over the
                                        // keys.
                                        if (generalCursor != 4) {
                                            if (InputState.isKeyPressed(2)) {
                                                if (generalCursor == 3) {
                                                    generalCursor = 0;
                                                } else if (generalCursor == 0) {
                                                    generalCursor = 4;
                                                } else {
                                                    generalCursor++;
                                                }
                                                InputState.clearInput();
                                            } else {
                                                if (InputState.isKeyPressed(65536)) {
                                                    InputState.clearInput();
                                                    tabResult = handleGeneralCommand();
                                                    break generalTab;
                                                }
                                                if (InputState.isKeyPressed(1)) {
                                                    if (generalCursor == 0) {
                                                        generalCursor = 3;
                                                    } else if (generalCursor == 1) {
                                                        generalCursor = 4;
                                                    } else {
                                                        generalCursor--;
                                                    }
                                                    InputState.clearInput();
                                                }
                                            }
                                        }
                                        scrollPos = SelectList.updateList(generalListKey, 3);
                                        generalSelIdx = SelectList.getSelectedIndex(generalListKey);
                                        if (SelectList.getItemCount(generalListKey) != 0) {
                                            // Same decoding as tab 0, except that activation and
                                            // touches put the cursor on 4, which is the list in
                                            // this tab.
                                            if (scrollPos >= 10000) {
                                                scrollPos -= 10000;
                                                generalCursor = 4;
                                                handleGeneralCommand();
                                            } else if (scrollPos == SelectList.getItemCount(generalListKey)) {
                                                if ((scrollPos = SelectList.getItemCount(generalListKey) - 1)
                                                        == SelectList.getItemCount(generalListKey) - 1) {
                                                    generalCursor = 1;
                                                }
                                            } else if (scrollPos == -1) {
                                                scrollPos = 0;
                                            } else if (scrollPos <= -100) {
                                                scrollPos = -scrollPos - 100;
                                                generalCursor = 4;
                                            }
                                        }
                                    }
                                } else {
                                    generalCursor = 0;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                }
                                // With cached names or a pending request, the loading flag is
                                // cleared and the rows are rebuilt from the cache. Otherwise page
                                // firstPage of the new sub-tab is requested.
                                if (previousTab != generalTabIdx || generalTabIdx == -1) {
                                    if (generalTabIdx == -1) {
                                        generalTabIdx = 0;
                                    }
                                    if (generalNames != null && generalNames[generalTabIdx] != null || generalLoaded[generalTabIdx]) {
                                        generalLoaded[generalTabIdx] = false;
                                        rebuildGeneralList();
                                    } else {
                                        SelectList.clearItems(generalListKey);
                                        requestGeneralRankList(generalTabIdx, firstPage);
                                        generalLoaded[generalTabIdx] = true;
                                    }
                                }
                                String pageText;
                                int pageNo;
                                // Same page-input rules as tab 0, checked against generalPages:
                                // numeric, not the current page, nothing pending, within 1..total.
                                if (!(pageText = InputState.getInputText("compage")).equals("") && DeviceInfo.isNumber(pageText)
                                        && generalPages != null && generalPages[generalTabIdx] != null
                                        && !pageText.equals(new StringBuffer().append(generalPages[generalTabIdx][1]).append("").toString())
                                        && !generalLoaded[generalTabIdx] && (pageNo = DeviceInfo.parseInt(pageText)) >= 1
                                        && pageNo <= generalPages[generalTabIdx][0]) {
                                    SelectList.clearItems(generalListKey);
                                    requestGeneralRankList(generalTabIdx, pageNo);
                                    if (generalTabIdx == 0) {
                                        generalLoaded[generalTabIdx] = true;
                                    } else if (generalTabIdx == 1) {
                                        generalLoaded[generalTabIdx] = true;
                                    }
                                    InputState.clearInputText("compage");
                                }
                                if (generalTabIdx == 0 && generalLoaded[generalTabIdx]
                                        || generalTabIdx == 1 && generalLoaded[generalTabIdx]) {
                                    TipPanel.showLoading();
                                }
                                tabResult = -1;
                            }
                            result = tabResult;
                        } else if (holdCounter == 2) {
                            int previousTab = countryTabIdx;
                            int tabResult;
                            countryTab: {
                                if (InputState.isPressedIn(1, roleTabRect0[0], roleTabRect0[1], roleTabRect0[2], roleTabRect0[3])) {
                                    countryCursor = 1;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect1[0], roleTabRect1[1], roleTabRect1[2], roleTabRect1[3])) {
                                    countryCursor = 2;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect2[0], roleTabRect2[1], roleTabRect2[2], roleTabRect2[3])) {
                                    countryCursor = 3;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (!InputState.isPressedIn(1, backRect[0], backRect[1], backRect[2], backRect[3])
                                        && !InputState.isKeyPressed(262144)) {
                                    if (InputState.isPressedIn(1, countrySubRect0[0], countrySubRect0[1], countrySubRect0[2], countrySubRect0[3])) {
                                        countryTabIdx = 0;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, countrySubRect1[0], countrySubRect1[1], countrySubRect1[2], countrySubRect1[3])) {
                                        countryTabIdx = 1;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, countrySubRect2[0], countrySubRect2[1], countrySubRect2[2], countrySubRect2[3])) {
                                        countryTabIdx = 2;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, countrySubRect3[0], countrySubRect3[1], countrySubRect3[2], countrySubRect3[3])) {
                                        countryTabIdx = 3;
                                        InputState.clearInput();
                                    } else {
                                        // Key 8 from the last sub-tab (3) switches the top tab to
                                        // 3. Key 4 from sub-tab 0 switches to top tab 1 and leaves
                                        // the block.
                                        if (InputState.isKeyPressed(8)) {
                                            if (countryTabIdx == 3) {
                                                TabStrip.setSelected(topListKey, 3);
                                            } else {
                                                countryTabIdx++;
                                            }
                                            InputState.clearInput();
                                        } else if (InputState.isKeyPressed(4)) {
                                            if (countryTabIdx == 0) {
                                                TabStrip.setSelected(topListKey, 1);
                                                tabResult = 2;
                                                break countryTab;
                                            }
                                            countryTabIdx--;
                                            InputState.clearInput();
                                        }
                                        // Same cursor ring as tab 1, written as explicit cases.
                                        // The left key calls resetInput rather than clearInput.
                                        if (countryCursor != 4) {
                                            if (InputState.isKeyPressed(2)) {
                                                if (countryCursor == 3) {
                                                    countryCursor = 0;
                                                } else if (countryCursor == 0) {
                                                    countryCursor = 4;
                                                } else if (countryCursor == 1) {
                                                    countryCursor = 2;
                                                } else if (countryCursor == 2) {
                                                    countryCursor = 3;
                                                } else {
                                                    countryCursor++;
                                                }
                                                InputState.clearInput();
                                            } else {
                                                if (InputState.isKeyPressed(65536)) {
                                                    InputState.clearInput();
                                                    tabResult = handleCountryCommand();
                                                    break countryTab;
                                                }
                                                if (InputState.isKeyPressed(1)) {
                                                    if (countryCursor == 0) {
                                                        countryCursor = 3;
                                                    } else if (countryCursor == 1) {
                                                        countryCursor = 4;
                                                    } else if (countryCursor == 3) {
                                                        countryCursor = 2;
                                                    } else if (countryCursor == 2) {
                                                        countryCursor = 1;
                                                    } else {
                                                        countryCursor--;
                                                    }
                                                    InputState.resetInput();
                                                }
                                            }
                                        }
                                        scrollPos = SelectList.updateList(countryListKey, 3);
                                        countrySelIdx = SelectList.getSelectedIndex(countryListKey);
                                        if (SelectList.getItemCount(countryListKey) != 0) {
                                            if (scrollPos >= 10000) {
                                                scrollPos -= 10000;
                                                countryCursor = 4;
                                                handleCountryCommand();
                                            } else if (scrollPos == SelectList.getItemCount(countryListKey)) {
                                                if ((scrollPos = SelectList.getItemCount(countryListKey) - 1)
                                                        == SelectList.getItemCount(countryListKey) - 1) {
                                                    countryCursor = 1;
                                                }
                                            } else if (scrollPos == -1) {
                                                scrollPos = 0;
                                            } else if (scrollPos <= -100) {
                                                scrollPos = -scrollPos - 100;
                                                countryCursor = 4;
                                            }
                                        }
                                    }
                                } else {
                                    countryCursor = 0;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                }
                                if (previousTab != countryTabIdx || countryTabIdx == -1) {
                                    if (countryTabIdx == -1) {
                                        countryTabIdx = 0;
                                    }
                                    // Only cached names lead to a rebuild; a pending request alone
                                    // leads to another request. The flag is set before the request
                                    // is sent.
                                    if (countryNames != null && countryNames[countryTabIdx] != null) {
                                        countryLoaded[countryTabIdx] = false;
                                        rebuildCountryList();
                                    } else {
                                        SelectList.clearItems(countryListKey);
                                        countryLoaded[countryTabIdx] = true;
                                        requestCountryRankList(countryTabIdx, firstPage);
                                    }
                                }
                                String pageText;
                                int pageNo;
                                // Same page-input rules as the other tabs, checked against
                                // countryPages.
                                if (!(pageText = InputState.getInputText("compage")).equals("") && DeviceInfo.isNumber(pageText)
                                        && countryPages != null && countryPages[countryTabIdx] != null
                                        && !pageText.equals(new StringBuffer().append(countryPages[countryTabIdx][1]).append("").toString())
                                        && !countryLoaded[countryTabIdx] && (pageNo = DeviceInfo.parseInt(pageText)) >= 1
                                        && pageNo <= countryPages[countryTabIdx][0]) {
                                    SelectList.clearItems(countryListKey);
                                    requestCountryRankList(countryTabIdx, pageNo);
                                    countryLoaded[countryTabIdx] = true;
                                    InputState.clearInputText("compage");
                                }
                                if (countryLoaded[countryTabIdx]) {
                                    TipPanel.showLoading();
                                }
                                tabResult = -1;
                            }
                            result = tabResult;
                        } else if (holdCounter == 3) {
                            int previousTab = corpsTabIdx;
                            int tabResult;
                            corpsTab: {
                                if (InputState.isPressedIn(1, roleTabRect0[0], roleTabRect0[1], roleTabRect0[2], roleTabRect0[3])) {
                                    corpsCursor = 1;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect1[0], roleTabRect1[1], roleTabRect1[2], roleTabRect1[3])) {
                                    corpsCursor = 2;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (InputState.isPressedIn(1, roleTabRect2[0], roleTabRect2[1], roleTabRect2[2], roleTabRect2[3])) {
                                    corpsCursor = 3;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                } else if (!InputState.isPressedIn(1, backRect[0], backRect[1], backRect[2], backRect[3])
                                        && !InputState.isKeyPressed(262144)) {
                                    if (InputState.isPressedIn(1, corpsSubRect0[0], corpsSubRect0[1], corpsSubRect0[2], corpsSubRect0[3])) {
                                        corpsTabIdx = 0;
                                        InputState.clearInput();
                                    } else if (InputState.isPressedIn(1, corpsSubRect1[0], corpsSubRect1[1], corpsSubRect1[2], corpsSubRect1[3])) {
                                        corpsTabIdx = 1;
                                        InputState.clearInput();
                                    } else {
                                        if (InputState.isKeyPressed(8)) {
                                            if (corpsTabIdx == 1) {
                                                TabStrip.setSelected(topListKey, 0);
                                                InputState.clearInput();
                                            } else {
                                                corpsTabIdx++;
                                            }
                                            InputState.clearInput();
                                        } else if (InputState.isKeyPressed(4)) {
                                            if (corpsTabIdx == 0) {
                                                TabStrip.setSelected(topListKey, 2);
                                                tabResult = 1;
                                                break corpsTab;
                                            }
                                            corpsTabIdx--;
                                            InputState.clearInput();
                                        }
                                        // Same cursor ring as tabs 1 and 2. Key 65536 calls the
                                        // handler without clearing input first.
                                        if (corpsCursor != 4) {
                                            if (InputState.isKeyPressed(2)) {
                                                if (corpsCursor == 3) {
                                                    corpsCursor = 0;
                                                } else if (corpsCursor == 0) {
                                                    corpsCursor = 4;
                                                } else if (corpsCursor == 1) {
                                                    corpsCursor = 2;
                                                } else if (corpsCursor == 2) {
                                                    corpsCursor = 3;
                                                } else {
                                                    corpsCursor++;
                                                }
                                                InputState.clearInput();
                                            } else {
                                                if (InputState.isKeyPressed(65536)) {
                                                    tabResult = handleCorpsCommand();
                                                    break corpsTab;
                                                }
                                                if (InputState.isKeyPressed(1)) {
                                                    if (corpsCursor == 0) {
                                                        corpsCursor = 3;
                                                    } else if (corpsCursor == 1) {
                                                        corpsCursor = 4;
                                                    } else if (corpsCursor == 3) {
                                                        corpsCursor = 2;
                                                    } else if (corpsCursor == 2) {
                                                        corpsCursor = 1;
                                                    } else {
                                                        corpsCursor--;
                                                    }
                                                    InputState.clearInput();
                                                }
                                            }
                                        }
                                        scrollPos = SelectList.updateList(corpsListKey, 3);
                                        corpsSelIdx = SelectList.getSelectedIndex(corpsListKey);
                                        if (SelectList.getItemCount(corpsListKey) != 0) {
                                            if (scrollPos >= 10000) {
                                                scrollPos -= 10000;
                                                corpsCursor = 4;
                                                handleCorpsCommand();
                                            } else if (scrollPos == SelectList.getItemCount(corpsListKey)) {
                                                if ((scrollPos = SelectList.getItemCount(corpsListKey) - 1)
                                                        == SelectList.getItemCount(corpsListKey) - 1) {
                                                    corpsCursor = 1;
                                                }
                                            } else if (scrollPos == -1) {
                                                scrollPos = 0;
                                                corpsCursor = 0;
                                            } else if (scrollPos <= -100) {
                                                scrollPos = -scrollPos - 100;
                                                corpsCursor = 4;
                                            }
                                        }
                                    }
                                } else {
                                    corpsCursor = 0;
                                    focusIndex = 0;
                                    TipPanel.onButtonPressed();
                                    InputState.clearInput();
                                }
                                if (previousTab != corpsTabIdx || corpsTabIdx == -1) {
                                    if (corpsTabIdx == -1) {
                                        corpsTabIdx = 0;
                                    }
                                    // Corps row counts are kept per sub-tab, so the rebuild method
                                    // is chosen by sub-tab: world (0) or country (1).
                                    if (corpsNames != null && corpsNames[corpsTabIdx] != null) {
                                        if (corpsTabIdx == 0) {
                                            corpsLoaded[corpsTabIdx] = false;
                                            rebuildCorpsWorldList();
                                        } else {
                                            corpsLoaded[corpsTabIdx] = false;
                                            rebuildCorpsCountryList();
                                        }
                                    } else {
                                        SelectList.clearItems(corpsListKey);
                                        corpsLoaded[corpsTabIdx] = true;
                                        requestCorpsRankList(corpsTabIdx, firstPage);
                                    }
                                }
                                String pageText;
                                int pageNo;
                                // Same page-input rules as the other tabs, checked against
                                // corpsPages.
                                if (!(pageText = InputState.getInputText("compage")).equals("") && DeviceInfo.isNumber(pageText)
                                        && corpsPages != null && corpsPages[corpsTabIdx] != null
                                        && !pageText.equals(new StringBuffer().append(corpsPages[corpsTabIdx][1]).append("").toString())
                                        && !corpsLoaded[corpsTabIdx] && (pageNo = DeviceInfo.parseInt(pageText)) >= 1
                                        && pageNo <= corpsPages[corpsTabIdx][0]) {
                                    SelectList.clearItems(corpsListKey);
                                    requestCorpsRankList(corpsTabIdx, pageNo);
                                    corpsLoaded[corpsTabIdx] = true;
                                    InputState.clearInputText("compage");
                                }
                                if (corpsLoaded[corpsTabIdx]) {
                                    TipPanel.showLoading();
                                }
                                tabResult = -1;
                            }
                            result = tabResult;
                        }
                        if (result == 0) {
                            focusIndex = 0;
                        }
                    } else {
                        // Layout branch: it records the new tab, then builds that tab's SelectList
                        // and button rectangles from TipPanel's current view. Each branch sets the
                        // sub-tab to -1 and scrollPos to 0, and clears "compage" so a page number
                        // typed for the old tab is not applied to the new one.
                        holdCounter = selectedTab;
                        if (selectedTab == 0) {
                            // One text line per row: a font height of 16 gives a 26 px row.
                            rowPitch = Canvas2.getFontHeight() + 10;
                            int buttonWidth = 40 + 2 * rowSpacing;
                            int buttonHeight = TipPanel.getStyleHeight(8);
                            // Spreads four buttons over the view width less 10 px of margin. With
                            // viewWidth 230 and 46 px buttons, the three gaps are (230 - 10 - 184)
                            // / 3 = 12 px each.
                            int gap = (TipPanel.viewWidth - 10 - buttonWidth * 4) / 3;
                            int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
                            int subTabY = TipPanel.viewY + 2 * Canvas2.getFontHeight() + 10 + listTopY;
                            SelectList.create(roleListKey);
                            // Example with viewHeight 300, font 16, button height 20 and listTopY
                            // 26: the list starts 32 + 26 + 20 + 15 = 93 px below viewY. Its
                            // height is 300 - 2 - 20 - 68 - 40 = 170 px.
                            short[] listRect = {(short) (TipPanel.viewX + 5),
                                    (short) (TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10 + 5),
                                    (short) listWidth,
                                    (short) (TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - subTabY - 40)};
                            SelectList.setBounds(roleListKey, listRect);
                            // The bottom button row sits 2 px above the bottom of the view: left
                            // to right, previous, page, next, then back flush right 5 px from the
                            // edge.
                            roleTabRect0 = new int[]{TipPanel.viewX + 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect2 = new int[]{TipPanel.viewX + 5 + buttonWidth * 2 + gap * 2, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            backRect = new int[]{TipPanel.viewX + TipPanel.viewWidth - buttonWidth - 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect1 = new int[]{TipPanel.viewX + 5 + buttonWidth + gap, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            // Sub-tab buttons start at x offsets 5, bw + 10, 2bw + 15 and 3bw + 20
                            // from viewX, which leaves 5 px between neighbours.
                            roleSubRect0 = new int[]{TipPanel.viewX + 5, subTabY, buttonWidth, buttonHeight};
                            roleSubRect1 = new int[]{TipPanel.viewX + 5 + buttonWidth + 5, subTabY, buttonWidth, buttonHeight};
                            roleSubRect2 = new int[]{TipPanel.viewX + 5 + buttonWidth * 2 + 10, subTabY, buttonWidth, buttonHeight};
                            roleSubRect3 = new int[]{TipPanel.viewX + 5 + buttonWidth * 3 + 15, subTabY, buttonWidth, buttonHeight};
                            // -1 never equals 0 to 3, so the next input frame treats it as a
                            // sub-tab change and loads sub-tab 0.
                            roleSelectedTab = -1;
                            scrollPos = 0;
                            InputState.clearInputText("compage");
                        } else if (holdCounter == 1) {
                            // Rows are at least 60 px, or three font heights if that is more: font
                            // 16 gives 60, font 24 gives 72. The three-line rows of sub-tab 1 need
                            // that room.
                            if (3 * Canvas2.getFontHeight() > 60) {
                                rowPitch = 3 * Canvas2.getFontHeight();
                            } else {
                                rowPitch = 60;
                            }
                            int buttonWidth = 40 + 2 * rowSpacing;
                            int wideButtonWidth = 80 + 2 * rowSpacing;
                            int buttonHeight = TipPanel.getStyleHeight(8);
                            int gap = (TipPanel.viewWidth - 10 - buttonWidth * 4) / 3;
                            int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
                            // There is no summary box in this tab, so the sub-tab row sits two
                            // style heights below the top. The list starts three button heights
                            // down.
                            int subTabY = TipPanel.viewY + 2 * TipPanel.getStyleHeight(8) + 5;
                            SelectList.create(generalListKey);
                            short[] listRect = {(short) (TipPanel.viewX + 5),
                                    (short) (TipPanel.viewY + buttonHeight * 2 + buttonHeight + 5), (short) listWidth,
                                    (short) (TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - subTabY - 45)};
                            SelectList.setBounds(generalListKey, listRect);
                            roleTabRect0 = new int[]{TipPanel.viewX + 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect2 = new int[]{TipPanel.viewX + 5 + buttonWidth * 2 + gap * 2, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            backRect = new int[]{TipPanel.viewX + TipPanel.viewWidth - buttonWidth - 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect1 = new int[]{TipPanel.viewX + 5 + buttonWidth + gap, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            generalSubRect0 = new int[]{TipPanel.viewX + 5, subTabY, wideButtonWidth, buttonHeight};
                            generalSubRect1 = new int[]{TipPanel.viewX + 5 + wideButtonWidth + 5, subTabY, wideButtonWidth, buttonHeight};
                            generalCursor = 0;
                            generalTabIdx = -1;
                            scrollPos = 0;
                            InputState.clearInputText("compage");
                            firstPage = 1;
                        } else if (holdCounter == 2) {
                            if (3 * Canvas2.getFontHeight() > 60) {
                                rowPitch = 3 * Canvas2.getFontHeight();
                            } else {
                                rowPitch = 60;
                            }
                            int buttonWidth = 40 + 2 * rowSpacing;
                            int buttonHeight = TipPanel.getStyleHeight(8);
                            int gap = (TipPanel.viewWidth - 10 - buttonWidth * 4) / 3;
                            int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
                            int subTabY = TipPanel.viewY + 2 * Canvas2.getFontHeight() + 10 + listTopY;
                            SelectList.create(countryListKey);
                            short[] listRect = {(short) (TipPanel.viewX + 5),
                                    (short) (TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10 + 5),
                                    (short) listWidth,
                                    (short) (TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - subTabY - 40)};
                            SelectList.setBounds(countryListKey, listRect);
                            roleTabRect0 = new int[]{TipPanel.viewX + 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect2 = new int[]{TipPanel.viewX + 5 + buttonWidth * 2 + gap * 2, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            backRect = new int[]{TipPanel.viewX + TipPanel.viewWidth - buttonWidth - 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect1 = new int[]{TipPanel.viewX + 5 + buttonWidth + gap, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            countrySubRect0 = new int[]{TipPanel.viewX + 5, subTabY, buttonWidth, buttonHeight};
                            countrySubRect1 = new int[]{TipPanel.viewX + 5 + buttonWidth + 5, subTabY, buttonWidth, buttonHeight};
                            countrySubRect2 = new int[]{TipPanel.viewX + 5 + buttonWidth * 2 + 10, subTabY, buttonWidth, buttonHeight};
                            countrySubRect3 = new int[]{TipPanel.viewX + 5 + buttonWidth * 3 + 15, subTabY, buttonWidth, buttonHeight};
                            // The country cursor starts on the list (4), while the general and
                            // corps layouts start on back (0).
                            countryCursor = 4;
                            countryTabIdx = -1;
                            scrollPos = 0;
                            InputState.clearInputText("compage");
                        } else if (holdCounter == 3) {
                            rowPitch = Canvas2.getFontHeight() + 10;
                            int buttonWidth = 40 + 2 * rowSpacing;
                            int wideButtonWidth = 80 + 2 * rowSpacing;
                            int buttonHeight = TipPanel.getStyleHeight(8);
                            int gap = (TipPanel.viewWidth - 10 - buttonWidth * 4) / 3;
                            int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
                            int subTabY = TipPanel.viewY + 2 * TipPanel.getStyleHeight(8) + 5;
                            SelectList.create(corpsListKey);
                            short[] listRect = {(short) (TipPanel.viewX + 5),
                                    (short) (TipPanel.viewY + buttonHeight * 2 + buttonHeight + 10), (short) listWidth,
                                    (short) (TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - subTabY - 45)};
                            SelectList.setBounds(corpsListKey, listRect);
                            roleTabRect0 = new int[]{TipPanel.viewX + 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect2 = new int[]{TipPanel.viewX + 5 + buttonWidth * 2 + gap * 2, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            backRect = new int[]{TipPanel.viewX + TipPanel.viewWidth - buttonWidth - 5, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            roleTabRect1 = new int[]{TipPanel.viewX + 5 + buttonWidth + gap, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                            corpsSubRect0 = new int[]{TipPanel.viewX + 5, subTabY, wideButtonWidth, buttonHeight};
                            corpsSubRect1 = new int[]{TipPanel.viewX + 5 + wideButtonWidth + 5, subTabY, wideButtonWidth, buttonHeight};
                            corpsCursor = 0;
                            corpsTabIdx = -1;
                            scrollPos = 0;
                            InputState.clearInputText("compage");
                            // On first entry the corps tab may open directly on the country ranking.
                            if (initStage == 0) {
                                if (loadStage != 0 && loadStage == 1) {
                                    corpsTabIdx = 1;
                                    SelectList.clearItems(corpsListKey);
                                    corpsLoaded[1] = true;
                                    requestCorpsRankList(1, 0);
                                }
                                int done = 1;
                                initStage = 1;
                            }
                        }
                    }
                }
                // Command 2 is passed to the current tab's handler, and its result is returned at
                // once. With holdCounter still -1, none match and result stays -1.
                if (command == 2) {
                    if (holdCounter == 0) {
                        return handleRoleCommand();
                    }
                    if (holdCounter == 1) {
                        return handleGeneralCommand();
                    }
                    if (holdCounter == 2) {
                        return handleCountryCommand();
                    }
                    if (holdCounter == 3) {
                        return handleCorpsCommand();
                    }
                }
                return result;
            }
            // ClanMenu state 0 reports 0 to the caller. State -1 asks ClanMenu to go back. State 1
            // with updateDetail returning 0 returns to the list.
            if (screenState == 2) {
                int rosterState;
                if ((rosterState = ClanMenu.getState()) == 0) {
                    return 0;
                }
                if (rosterState == -1) {
                    ClanMenu.handleBack();
                } else if (rosterState == 1 && ClanMenu.updateDetail() == 0) {
                    screenState = 1;
                }
            } else if (screenState == 3) {
                // GeneralPanel signals the way out with the command string "comGeneral_return".
                if (GeneralPanel.getCommand().equals("comGeneral_return")) {
                    screenState = 1;
                }
            } else if (screenState == 4) {
                int infoResult;
                // Both results 0 and 1 of the info page return to the list.
                if ((infoResult = NationPanel.updateInfo()) == 0) {
                    screenState = 1;
                } else if (infoResult == 1) {
                    screenState = 1;
                }
            } else if (screenState == 5) {
                String detailKey = countryDetailKey;
                // ScrollBar gets mode 3 while the content scrolls (detailState 0) and mode 2
                // otherwise. A result of 2, or scrolling to the end (state[3] reaching state[7]),
                // moves focus to the return button.
                if (ScrollBar.update(detailKey, detailState == 0 ? 3 : 2) == 2
                        || ScrollBar.getState(detailKey)[3] >= ScrollBar.getState(detailKey)[7] && detailState == 0) {
                    detailState = 1;
                    InputState.clearInput();
                }
                // Key 1 while the first button has focus gives focus back to scrolling the
                // content.
                if (detailState == 1 && UiLayout.getFocus(detailKey) == 0 && InputState.isKeyPressed(1)) {
                    detailState = 0;
                    InputState.clearInput();
                }
                // Keys 131072 and 262144 jump focus to the first or last button, with press
                // feedback.
                if (InputState.isKeyPressed(131072)) {
                    detailState = 1;
                    TipPanel.onButtonPressed();
                    UiLayout.setFocus(detailKey, 0);
                    InputState.clearInput();
                } else if (InputState.isKeyPressed(262144)) {
                    detailState = 1;
                    TipPanel.onButtonPressed();
                    UiLayout.setFocus(detailKey, UiLayout.getCount(detailKey) - 1);
                    InputState.clearInput();
                }
                int detailResult;
                // The ternary gives 0 only when UiLayout's result ends in "2" with focus on button
                // 0. That case skips the return, sets screenState 1 and ends with -1. Every other
                // frame returns -1 from here and stays in the detail view.
                if ((detailResult = UiLayout.update(detailKey, detailState == 1 ? 3 : 2).endsWith("2")
                        && UiLayout.getFocus(detailKey) == 0 ? 0 : -1) != 0) {
                    return detailResult;
                }
                screenState = 1;
            } else if (screenState == 6) {
                NationPanel.updateOwnCountry();
            } else if (screenState == 7) {
                // State 7 passes CityPanel's own result straight to the caller.
                return CityPanel.update();
            }
        }
        return -1;
    }

    /**
     * Draws the header and the tab strip, then the body of the tab built last, chosen by
     * holdCounter. With holdCounter -1 no body is drawn, because no rectangles exist yet. The
     * sub-screens paint themselves, and a popup is drawn last.
     */
    public static void paint() {
        if (screenState == 1) {
            TipPanel.drawBox(6, TipPanel.viewX, TipPanel.viewY + Canvas2.getFontHeight() - 2, TipPanel.viewWidth,
                    2 * Background.getImageHeight(2213, 0));
            TipPanel.drawButton(TipPanel.viewX, TipPanel.viewY, 9, TipPanel.viewWidth, 2892, false);
            TabStrip.paint(topListKey);
            if (holdCounter == 0) {
                // These formulas repeat the role layout in update, so listY equals the
                // SelectList's top and the drawn rows line up with touch hit-testing.
                int buttonHeight = TipPanel.getStyleHeight(8);
                int listX = TipPanel.viewX + 5;
                int listY = TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10 + 5;
                int listBase = TipPanel.viewY + 2 * Canvas2.getFontHeight() + 10 + listTopY + buttonHeight * 2;
                int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
                // Summary box of height listTopY. Its text is drawn 5 px inside at textY.
                TipPanel.drawBox(5, TipPanel.viewX + 5, TipPanel.viewY + 2 * TipPanel.getStyleHeight(8) + 5, listWidth, listTopY);
                TipPanel.drawButton(backRect[0], backRect[1], 8, backRect[2], 2547, roleCursor == 4);
                int textY = TipPanel.viewY + 2 * TipPanel.getStyleHeight(8) + 5 + 5;
                TipPanel.drawButton(roleTabRect0[0], roleTabRect0[1], 8, roleTabRect0[2], 2612, roleCursor == 1);
                String pageLabel = "\u8bf7\u6c42\u4e2d";
                // The label reads "current/total": roleRange {5, 2} shows "2/5". Before data
                // arrives it shows a placeholder string. Unlike the other tabs, it keeps the
                // cached page while a request is pending.
                if (roleSelectedTab >= 0 && roleRange != null && roleRange[roleSelectedTab] != null) {
                    pageLabel = new StringBuffer().append(roleRange[roleSelectedTab][1]).append("/")
                            .append(roleRange[roleSelectedTab][0]).toString();
                }
                TipPanel.drawTextButton(roleTabRect1[0], roleTabRect1[1], 8, roleTabRect1[2], pageLabel, roleCursor == 2);
                TipPanel.drawButton(roleTabRect2[0], roleTabRect2[1], 8, roleTabRect2[2], 2617, roleCursor == 3);
                TipPanel.drawButton(roleSubRect0[0], roleSubRect0[1], 12, roleSubRect0[2], roleSelectedTab == 0 ? 2452 : 2453, roleSelectedTab == 0);
                TipPanel.drawButton(roleSubRect1[0], roleSubRect1[1], 12, roleSubRect1[2], roleSelectedTab == 1 ? 2440 : 2441, roleSelectedTab == 1);
                TipPanel.drawButton(roleSubRect2[0], roleSubRect2[1], 12, roleSubRect2[2], roleSelectedTab == 2 ? 2446 : 2447, roleSelectedTab == 2);
                TipPanel.drawButton(roleSubRect3[0], roleSubRect3[1], 12, roleSubRect3[2], roleSelectedTab == 3 ? 2438 : 2439, roleSelectedTab == 3);
                TipPanel.drawTextButton(TipPanel.viewX + 5, TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10,
                        10, listWidth, "", false);
                TipPanel.drawTextButton(listX, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - buttonHeight / 2, 10,
                        listWidth, "", false);
                // With no rows, the sub-tab index is clamped from -1 to 0. The loading flag picks
                // the pending text or the empty text, in both the list area and the summary box.
                if (SelectList.getItemCount(roleListKey) <= 0) {
                    int tab;
                    if ((tab = roleSelectedTab) < 0) {
                        tab = 0;
                    }
                    TipPanel.drawBox(5, listX, listY, listWidth, TipPanel.viewHeight - listY - 5 - buttonHeight);
                    TipPanel.drawHint(roleLoaded[tab] ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a!",
                            listX + 5, listY + 10, 8321219, 0, 0);
                    TipPanel.drawScrollingText(roleLoaded[tab] ? "\u6570\u636e\u8bf7\u6c42\u4e2d......"
                            : "\u5217\u8868\u4e3a\u7a7a,\u65e0\u6392\u540d!", TipPanel.viewX + 10, textY,
                            TipPanel.viewX + 10, textY, listWidth, Canvas2.getFontHeight(), 13421772, 0);
                } else {
                    // One summary label per sub-tab, followed by roleRank for that sub-tab.
                    String[] rankLabels = {"\u6211\u7684\u58f0\u671b\u6392\u540d: ", "\u6211\u7684\u53d1\u5c55\u6392\u540d: ",
                            "\u6211\u7684\u519b\u4e8b\u6392\u540d: ", "\u6211\u7684\u57ce\u6c60\u6392\u540d: "};
                    TipPanel.drawScrollingText(new StringBuffer().append(rankLabels[roleSelectedTab]).append(roleRank[roleSelectedTab]).toString(),
                            TipPanel.viewX + 10, textY, TipPanel.viewX + 10, textY, listWidth, Canvas2.getFontHeight(), 13421772, 0);
                    SelectList.drawScrollBar(roleListKey, TipPanel.viewX + listWidth, listY,
                            TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - buttonHeight / 2
                            - (TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10) - 10);
                    int[] clip = Canvas2.saveClip();
                    // The clip keeps rows that partly scroll out from drawing over the buttons.
                    // Its height runs from listBase down to the top of the bottom button row.
                    Canvas2.setClip(TipPanel.viewX + 5, listY, listWidth, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - listBase);
                    short scrollOffset = SelectList.getState(roleListKey)[4];
                    for (int i = 0; i < SelectList.getItemCount(roleListKey); i++) {
                        int itemY;
                        // A row is drawn if any part is inside the list. With rowPitch 26 and
                        // scroll offset 40, itemY 10 gives 10 + 26 - 40 = -4 and is skipped. itemY
                        // 20 gives 6 and is drawn, partly clipped.
                        if ((itemY = SelectList.getItemY(roleListKey, i)) + rowPitch - scrollOffset > 0
                                && itemY - scrollOffset <= TipPanel.viewHeight - listY - 5) {
                            TipPanel.drawBox(5, listX, listY + itemY - scrollOffset, listWidth - 10, rowPitch);
                            // The highlight needs both the cursor on the list (0) and this row
                            // selected. It changes the text colour and adds a frame 3 px larger
                            // all round.
                            boolean highlighted = roleCursor == 0 && SelectList.getSelectedIndex(roleListKey) == i;
                            Canvas2.drawString(new StringBuffer().append(i + 1).append(". ").append(roleNames[roleSelectedTab][i]).toString(),
                                    listX + 5, listY + 5 + itemY - scrollOffset, 0, highlighted ? 16777215 : 8321219);
                            // The score is placed 20 px after the measured width of the numbered
                            // name, so long names push it right.
                            Canvas2.drawString(new StringBuffer().append("(").append(roleScores[roleSelectedTab][i]).append(")").toString(),
                                    listX + 5
                                    + Canvas2.measureText(new StringBuffer().append(i + 1).append(". ").append(roleNames[roleSelectedTab][i]).toString())
                                    + 20, listY + 5 + itemY - scrollOffset, 0, highlighted ? 16777215 : 8321219);
                            if (highlighted) {
                                TipPanel.drawBox(3, listX - 2, listY + itemY - 3 - scrollOffset, listWidth - 6, rowPitch + 6);
                            }
                        }
                    }
                    // Restores the clip saved before the rows, so later drawing is not cut to the
                    // list area.
                    Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
                }
            } else if (holdCounter == 1) {
                paintGeneralTab();
            } else if (holdCounter == 2) {
                paintCountryTab();
            } else if (holdCounter == 3) {
                paintCorpsTab();
            }
        } else if (screenState == 2) {
            int rosterState;
            // Painting also returns to the list when ClanMenu reports -1, so this method changes
            // screenState too.
            if ((rosterState = ClanMenu.getState()) == -1) {
                screenState = 1;
            } else if (rosterState == 1) {
                ClanMenu.paintDetail();
            }
        } else if (screenState == 3) {
            GeneralPanel.paint();
        } else if (screenState == 4) {
            NationPanel.paintInfo();
        } else if (screenState == 5) {
            paintCountryDetail();
        } else if (screenState == 6) {
            NationPanel.paintOwnCountry();
        } else if (screenState == 7) {
            CityPanel.paint();
        }
        // The popup is drawn after everything else, and only while GameState is in state 34.
        if (TipPanel.active && GameState.getState() == 34) {
            TipPanel.paintPopup();
        }
    }

    /**
     * Acts on roleCursor. Back (4) drops all role data and returns 0. Previous and next request a
     * neighbouring page when data exists and nothing is pending. Page opens the number input, and
     * list (0) opens the selected row. Every other case returns -1.
     */
    private static int handleRoleCommand() {
        if (roleCursor == 4) {
            clearRoleData();
            return 0;
        }
        if (roleCursor == 1) {
            int pageNo;
            // With roleRange {5, 2} this requests page 1; with page 1 it does nothing. The list is
            // emptied first so stale rows are not shown while waiting.
            if (roleSelectedTab >= 0 && roleRange != null && roleRange[roleSelectedTab] != null
                    && ((pageNo = roleRange[roleSelectedTab][1]) > 1 && !roleLoaded[roleSelectedTab])) {
                pageNo--;
                SelectList.clearItems(roleListKey);
                requestRoleRankList(roleSelectedTab, pageNo);
                roleLoaded[roleSelectedTab] = true;
            }
        } else if (roleCursor == 3) {
            int pageNo;
            // With roleRange {5, 4} this requests page 5; with {5, 5} it does nothing.
            if (roleSelectedTab >= 0 && roleRange != null && roleRange[roleSelectedTab] != null
                    && ((pageNo = roleRange[roleSelectedTab][1]) < roleRange[roleSelectedTab][0] && !roleLoaded[roleSelectedTab])) {
                pageNo++;
                SelectList.clearItems(roleListKey);
                requestRoleRankList(roleSelectedTab, pageNo);
                roleLoaded[roleSelectedTab] = true;
            }
        } else if (roleCursor == 2) {
            // Opens the page input with the current page filled in. update reads and checks the
            // entry under "compage" on later frames.
            InputState.openInput("compage", "\u8bf7\u8f93\u5165\u9875\u7801",
                    new StringBuffer().append(roleRange[roleSelectedTab][1]).append("").toString(), 0, 1, 5, 1, false);
        } else if (roleCursor == 0) {
            // The player's own name opens CityPanel in state 7 with GameState 42. Any other name
            // opens ClanMenu in state 2.
            if (roleNames[roleSelectedTab][selectedRoleIdx].equals(SaveRecord.getPlayerName())) {
                screenState = 7;
                GameState.setState(42);
                CityPanel.open();
            } else {
                screenState = 2;
                // ClanMenu's fields are overwritten with placeholder text and zeros before the
                // request, so nothing from a previously viewed role is drawn.
                ClanMenu.roleName = "\u6570\u636e\u8bf7\u6c42\u4e2d...";
                ClanMenu.roleTitle = "\u6570\u636e\u8bf7\u6c42\u4e2d...";
                ClanMenu.levelValue = 0;
                ClanMenu.countryName = "\u6570\u636e\u8bf7\u6c42\u4e2d...";
                ClanMenu.expValue = 0L;
                ClanMenu.moneyValue = 0L;
                ClanMenu.rankValue = 0;
                ClanMenu.fameValue = 0L;
                ClanMenu.corpsName = "\u6570\u636e\u8bf7\u6c42\u4e2d...";
                ClanMenu.request(-1L, roleNames[roleSelectedTab][selectedRoleIdx]);
                ClanMenu.setPage(0);
                TipPanel.showWaiting("\u67e5\u770b\u541b\u4e3b\u4fe1\u606f");
                NationPanel.lockInput();
                NationPanel.startWaiting();
            }
        }
        return -1;
    }

    /**
     * Adds one row of the current rowPitch per cached name and selects row 0. Without cached names
     * the list stays empty, and update then moves the cursor to back.
     */
    private static void rebuildRoleList() {
        SelectList.clearItems(roleListKey);
        if (roleNames != null && roleNames[roleSelectedTab] != null) {
            for (int i = 0; i < roleNames[roleSelectedTab].length; i++) {
                SelectList.addItem(roleListKey, rowPitch);
            }
        }
        SelectList.select(roleListKey, 0);
    }

    /**
     * Cursor 0 (back) returns 0 and, unlike tab 0, keeps the cached data. Paging follows the same
     * rules as tab 0, with next allowed while current differs from total. Cursor 4 opens the
     * selected general. Other cursor values return -1.
     */
    private static int handleGeneralCommand() {
        if (generalCursor == 0) {
            return 0;
        }
        if (generalCursor == 1) {
            if (generalPages != null && generalPages[generalTabIdx] != null) {
                int pageNo = generalPages[generalTabIdx][1];
                if (!generalLoaded[generalTabIdx] && pageNo > 1) {
                    pageNo--;
                    generalLoaded[generalTabIdx] = true;
                    SelectList.clearItems(generalListKey);
                    requestGeneralRankList(generalTabIdx, pageNo);
                }
            }
        } else if (generalCursor == 3) {
            if (generalPages != null && generalPages[generalTabIdx] != null) {
                int pageNo = generalPages[generalTabIdx][1];
                if (!generalLoaded[generalTabIdx] && generalPages[generalTabIdx][0] != pageNo) {
                    pageNo++;
                    generalLoaded[generalTabIdx] = true;
                    SelectList.clearItems(generalListKey);
                    requestGeneralRankList(generalTabIdx, pageNo);
                }
            }
        } else if (generalCursor == 4) {
            screenState = 3;
            GeneralPanel.setMode(2);
            // The sub-tab 0 arrays at generalSelIdx are passed to GeneralPanel, with the five
            // stats packed in the order D, A, B, C, E.
            GeneralPanel.show(generalNames[0][generalSelIdx], generalFlags[0][generalSelIdx],
                    generalLevels[0][generalSelIdx], generalMarks[0][generalSelIdx],
                    new short[]{generalStatD[0][generalSelIdx], generalStatA[0][generalSelIdx],
                            generalStatB[0][generalSelIdx], generalStatC[0][generalSelIdx],
                            generalStatE[0][generalSelIdx]},
                    generalPower[0][generalSelIdx]);
        } else if (generalCursor == 2) {
            InputState.openInput("compage", "\u8bf7\u8f93\u5165\u9875\u7801",
                    new StringBuffer().append(generalPages[generalTabIdx][1]).append("").toString(), 0, 1, 5, 1, false);
        }
        return -1;
    }

    /**
     * Draws tab 1: buttons, sub-tabs, then either the empty hint or the visible rows inside a
     * clip. Rows are laid out differently per sub-tab.
     */
    private static void paintGeneralTab() {
        int buttonHeight = TipPanel.getStyleHeight(8);
        int listX = TipPanel.viewX + 5;
        int listY = TipPanel.viewY + 2 * Canvas2.getFontHeight() + buttonHeight + 10 + 5;
        int listBase = TipPanel.viewY + 2 * Canvas2.getFontHeight() + 10 + buttonHeight * 2;
        int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
        TipPanel.drawTextButton(listX, TipPanel.contentY + 2 * Canvas2.getFontHeight() + 6, 10, listWidth, "", false);
        TipPanel.drawButton(backRect[0], backRect[1], 8, backRect[2], 2547, generalCursor == 0);
        Canvas2.getFontHeight();
        TipPanel.drawButton(roleTabRect0[0], roleTabRect0[1], 8, roleTabRect0[2], 2612, generalCursor == 1);
        String pageLabel = "\u8bf7\u6c42\u4e2d";
        if (generalTabIdx >= 0 && generalPages != null && generalPages[generalTabIdx] != null) {
            // While a page is pending, the placeholder replaces "current/total".
            pageLabel = generalLoaded[generalTabIdx] ? "\u8bf7\u6c42\u4e2d"
                    : new StringBuffer().append(generalPages[generalTabIdx][1]).append("/").append(generalPages[generalTabIdx][0]).toString();
        }
        TipPanel.drawTextButton(roleTabRect1[0], roleTabRect1[1], 8, roleTabRect1[2], pageLabel, generalCursor == 2);
        TipPanel.drawButton(roleTabRect2[0], roleTabRect2[1], 8, roleTabRect2[2], 2617, generalCursor == 3);
        TipPanel.drawButton(generalSubRect0[0], generalSubRect0[1], 12, generalSubRect0[2], generalTabIdx == 0 ? 2456 : 2457, generalTabIdx == 0);
        TipPanel.drawButton(generalSubRect1[0], generalSubRect1[1], 12, generalSubRect1[2], generalTabIdx == 1 ? 2448 : 2449, generalTabIdx == 1);
        TipPanel.drawTextButton(listX, TipPanel.viewY + TipPanel.viewHeight - 5 - buttonHeight - buttonHeight / 2, 10, listWidth, "", false);
        if (SelectList.getItemCount(generalListKey) <= 0) {
            int tab;
            if ((tab = generalTabIdx) == -1 || tab < 0) {
                tab = 0;
            }
            TipPanel.drawBox(5, listX, listY, listWidth, TipPanel.viewHeight - listY - 5 - buttonHeight);
            TipPanel.drawHint(generalLoaded[tab] ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5c06\u9886\u4fe1\u606f\u5217\u8868\u4e3a\u7a7a",
                    listX + 5, listY + 10, 8321219, 0, 0);
            return;
        }
        SelectList.drawScrollBar(generalListKey, TipPanel.viewX + listWidth, listY,
                TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - buttonHeight / 2
                - (TipPanel.viewY + 2 * Canvas2.getFontHeight() + buttonHeight + 10) - 10);
        int[] clip = Canvas2.saveClip();
        Canvas2.setClip(TipPanel.viewX + 5, listY, listWidth, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - listBase);
        short scrollOffset = SelectList.getState(generalListKey)[4];
        for (int i = 0; i < SelectList.getItemCount(generalListKey); i++) {
            int itemY;
            // The visibility limit also subtracts a button height, so rows stop above the bottom
            // buttons.
            if ((itemY = SelectList.getItemY(generalListKey, i)) + rowPitch - scrollOffset > 0
                    && itemY - scrollOffset <= TipPanel.viewHeight - listY - 5 - buttonHeight) {
                TipPanel.drawBox(5, listX, listY + itemY - scrollOffset, listWidth - 10, rowPitch);
                if (generalTabIdx == 0) {
                    int rowHeight = rowPitch;
                    int rowY = listY + itemY - scrollOffset;
                    int rowX = listX;
                    int index = i;
                    boolean highlighted = generalCursor == 4 && SelectList.getSelectedIndex(generalListKey) == index;
                    short icon;
                    // The row icon is chosen from the general's power value through
                    // TipPanel.getIconImage.
                    int iconHeight = Background.getImageHeight(icon = TipPanel.getIconImage(generalPower[0][index], 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    int statIconHeight = Background.getImageHeight(2013, 0);
                    int statIconWidth = Background.getImageWidth(2013, 0);
                    // Centres the stat icons on the text line: font 16 with a 12 px icon gives a 2
                    // px offset.
                    int statIconOffset = (Canvas2.getFontHeight() - statIconHeight) / 2;
                    Background.drawImage(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
                    // The two text lines are centred in the row: rowPitch 60 and font 16 put the
                    // first line (60 - 32) / 2 = 14 px below the row top.
                    Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(generalNames[0][index]).append("(")
                            .append(generalLevels[0][index]).append("\u7ea7)").toString(), rowX + iconWidth + 5 + 5,
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2, 0, highlighted ? 16777215 : 8321219);
                    Background.drawImage(2013, rowX + iconWidth + 5 + 5,
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight() + statIconOffset, 0);
                    Canvas2.drawString(new StringBuffer().append("").append(generalStatA[0][index]).toString(),
                            rowX + iconWidth + 5 + 5 + statIconWidth,
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                    // Adding 5 to rowX before each later icon spaces the pairs. Their x offsets
                    // add up multiples of statIconWidth and the measured width of stat A's text.
                    rowX += 5;
                    Background.drawImage(2012,
                            rowX + iconWidth + 5 + 5 + statIconWidth
                            + Canvas2.measureText(new StringBuffer().append("").append(generalStatA[0][index]).toString()),
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight() + statIconOffset, 0);
                    Canvas2.drawString(new StringBuffer().append("").append(generalStatB[0][index]).toString(),
                            rowX + iconWidth + 5 + 5 + statIconWidth * 2
                            + Canvas2.measureText(new StringBuffer().append("").append(generalStatA[0][index]).toString()),
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                    rowX += 5;
                    Background.drawImage(2014,
                            rowX + iconWidth + 5 + 5 + statIconWidth * 2
                            + 2 * Canvas2.measureText(new StringBuffer().append("").append(generalStatA[0][index]).toString()),
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight() + statIconOffset, 0);
                    Canvas2.drawString(new StringBuffer().append("").append(generalStatC[0][index]).toString(),
                            rowX + iconWidth + 5 + 5 + statIconWidth * 3
                            + 2 * Canvas2.measureText(new StringBuffer().append("").append(generalStatA[0][index]).toString()),
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                } else if (generalTabIdx == 1) {
                    int rowHeight = rowPitch;
                    int rowY = listY + itemY - scrollOffset;
                    int rowX = listX;
                    int index = i;
                    boolean highlighted = generalCursor == 4 && SelectList.getSelectedIndex(generalListKey) == index;
                    short icon;
                    int iconHeight = Background.getImageHeight(icon = TipPanel.getIconImage(generalPower[1][index], 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    Background.drawImage(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
                    // Sub-tab 1 rows hold three lines, so centring uses three font heights:
                    // rowPitch 60 with font 16 starts 6 px down.
                    Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(generalNames[1][index]).append("(")
                            .append(generalLevels[1][index]).append("\u7ea7)").toString(), rowX + iconWidth + 5 + 5,
                            rowY + (rowHeight - 3 * Canvas2.getFontHeight()) / 2, 0, highlighted ? 16777215 : 8321219);
                    // Wins and win rate are indented by the width of "1. ", so they start under
                    // the name rather than under the number.
                    int textX = rowX + Canvas2.measureText("1. ");
                    Canvas2.drawString(new StringBuffer().append("\u80dc\u5229\u6b21\u6570: ").append(generalWins[index]).append("").toString(),
                            textX + iconWidth + 5 + 5, rowY + (rowHeight - 3 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                    Canvas2.drawString(new StringBuffer().append("\u80dc\u7387: ").append(generalWinRate[index]).append("%").toString(),
                            textX + iconWidth + 5 + 5, rowY + (rowHeight - 3 * Canvas2.getFontHeight()) / 2 + 2 * Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                }
                // The frame is tied to scrollPos, the decoded list position, not to SelectList's
                // selected index.
                if (scrollPos == i && generalCursor == 4) {
                    TipPanel.drawBox(3, listX - 2, listY + itemY - 3 - scrollOffset, listWidth - 6, rowPitch + 6);
                }
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Rows are rebuilt from generalCount, the sub-tab 0 count. Sub-tab 1's rows are built in
     * onGeneralRankList from generalCountB.
     */
    private static void rebuildGeneralList() {
        SelectList.clearItems(generalListKey);
        int count = generalCount;
        for (int i = 0; i < count; i++) {
            SelectList.addItem(generalListKey, rowPitch);
        }
        SelectList.select(generalListKey, 0);
    }

    /**
     * Cursor 0 (back) returns 0. Paging and page input read countryPages for the current sub-tab
     * directly, so they expect a reply for that sub-tab to have arrived.
     */
    private static int handleCountryCommand() {
        if (countryCursor == 0) {
            return 0;
        }
        if (countryCursor == 1) {
            int pageNo;
            if (!countryLoaded[countryTabIdx] && (pageNo = countryPages[countryTabIdx][1]) > 1) {
                pageNo--;
                SelectList.clearItems(countryListKey);
                countryLoaded[countryTabIdx] = true;
                requestCountryRankList(countryTabIdx, pageNo);
            }
        } else if (countryCursor == 2) {
            InputState.openInput("compage", "\u8bf7\u8f93\u5165\u9875\u7801",
                    new StringBuffer().append(countryPages[countryTabIdx][1]).append("").toString(), 0, 1, 5, 1, false);
        } else if (countryCursor == 3) {
            int pageNo;
            if (!countryLoaded[countryTabIdx] && (pageNo = countryPages[countryTabIdx][1]) != countryPages[countryTabIdx][0]) {
                pageNo++;
                SelectList.clearItems(countryListKey);
                countryLoaded[countryTabIdx] = true;
                requestCountryRankList(countryTabIdx, pageNo);
            }
        } else if (countryCursor == 4) {
            // The player's own country, matched by id, opens state 6. Any other country sends a
            // detail request and shows a waiting popup without changing screenState.
            if (countryIds[countryTabIdx][countrySelIdx] == SaveRecord.getCurrentId()) {
                screenState = 6;
                NationPanel.openOwnCountry();
            } else {
                NationPanel.setRequestMode(2);
                NationPanel.requestCountry(countryIds[countryTabIdx][countrySelIdx], null, 1);
                TipPanel.showWaiting("\u8bf7\u6c42\u56fd\u5bb6\u8be6\u60c5\u4fe1\u606f!");
                NationPanel.lockInput();
                NationPanel.startWaiting();
            }
        }
        return -1;
    }

    /**
     * Draws tab 2 like tab 0, with the rank summary box. Each sub-tab's rows show an icon, the
     * name and that sub-tab's own figure.
     */
    private static void paintCountryTab() {
        int buttonHeight = TipPanel.getStyleHeight(8);
        int listX = TipPanel.viewX + 5;
        int listY = TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10 + 5;
        int listBase = TipPanel.viewY + 2 * Canvas2.getFontHeight() + 10 + listTopY + buttonHeight * 2;
        int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
        TipPanel.drawBox(5, TipPanel.viewX + 5, TipPanel.viewY + 2 * TipPanel.getStyleHeight(8) + 5, listWidth, listTopY);
        TipPanel.drawButton(backRect[0], backRect[1], 8, backRect[2], 2547, countryCursor == 0);
        int textY = TipPanel.viewY + 2 * TipPanel.getStyleHeight(8) + 5 + 5;
        TipPanel.drawButton(roleTabRect0[0], roleTabRect0[1], 8, roleTabRect0[2], 2612, countryCursor == 1);
        String pageLabel = "\u8bf7\u6c42\u4e2d";
        if (countryTabIdx >= 0 && countryPages != null && countryPages[countryTabIdx] != null) {
            pageLabel = countryLoaded[countryTabIdx] ? "\u8bf7\u6c42\u4e2d"
                    : new StringBuffer().append(countryPages[countryTabIdx][1]).append("/").append(countryPages[countryTabIdx][0]).toString();
        }
        TipPanel.drawTextButton(roleTabRect1[0], roleTabRect1[1], 8, roleTabRect1[2], pageLabel, countryCursor == 2);
        TipPanel.drawButton(roleTabRect2[0], roleTabRect2[1], 8, roleTabRect2[2], 2617, countryCursor == 3);
        TipPanel.drawButton(countrySubRect0[0], countrySubRect0[1], 12, countrySubRect0[2], countryTabIdx == 0 ? 2442 : 2443, countryTabIdx == 0);
        TipPanel.drawButton(countrySubRect1[0], countrySubRect1[1], 12, countrySubRect1[2], countryTabIdx == 1 ? 2450 : 2451, countryTabIdx == 1);
        TipPanel.drawButton(countrySubRect2[0], countrySubRect2[1], 12, countrySubRect2[2], countryTabIdx == 2 ? 2436 : 2437, countryTabIdx == 2);
        TipPanel.drawButton(countrySubRect3[0], countrySubRect3[1], 12, countrySubRect3[2], countryTabIdx == 3 ? 2446 : 2447, countryTabIdx == 3);
        TipPanel.drawTextButton(TipPanel.viewX + 5, TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10,
                10, listWidth, "", false);
        TipPanel.drawTextButton(listX, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - buttonHeight / 2, 10, listWidth, "", false);
        if (SelectList.getItemCount(countryListKey) <= 0) {
            int tab;
            if ((tab = countryTabIdx) == -1) {
                tab = 0;
            }
            TipPanel.drawBox(5, listX, listY, listWidth, TipPanel.viewHeight - listY - 5 - buttonHeight);
            TipPanel.drawHint(countryLoaded[tab] ? "\u6570\u636e\u8bf7\u6c42\u4e2d......" : "\u5217\u8868\u4e3a\u7a7a",
                    listX + 5, listY + 10, 8321219, 0, 0);
            TipPanel.drawScrollingText(countryLoaded[tab] ? "\u6570\u636e\u8bf7\u6c42\u4e2d......"
                    : "\u5217\u8868\u4e3a\u7a7a,\u65e0\u6392\u540d!", TipPanel.viewX + 10, textY,
                    TipPanel.viewX + 10, textY, listWidth, Canvas2.getFontHeight(), 13421772, 0);
            return;
        }
        // The summary shows the player's rank for the shown sub-tab, from countryRank.
        TipPanel.drawScrollingText(new StringBuffer().append("\u6211\u7684\u56fd\u5bb6\u6392\u540d ").append(countryRank[countryTabIdx]).toString(),
                TipPanel.viewX + 10, textY, TipPanel.viewX + 10, textY, listWidth, Canvas2.getFontHeight(), 13421772, 0);
        SelectList.drawScrollBar(countryListKey, TipPanel.viewX + listWidth, listY,
                TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - buttonHeight / 2
                - (TipPanel.viewY + 2 * Canvas2.getFontHeight() + listTopY + buttonHeight + 10) - 10);
        int[] clip = Canvas2.saveClip();
        Canvas2.setClip(TipPanel.viewX + 5, listY, listWidth, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - listBase);
        short scrollOffset = SelectList.getState(countryListKey)[4];
        for (int i = 0; i < SelectList.getItemCount(countryListKey); i++) {
            int itemY;
            if ((itemY = SelectList.getItemY(countryListKey, i)) + rowPitch - scrollOffset > 0
                    && itemY - scrollOffset <= TipPanel.viewHeight - listY - 5) {
                TipPanel.drawBox(5, listX, listY + itemY - scrollOffset, listWidth - 10, rowPitch);
                if (countryTabIdx == 0) {
                    int rowHeight = rowPitch;
                    int rowY = listY + itemY - scrollOffset;
                    int rowX = listX;
                    int index = i;
                    boolean highlighted = countryCursor == 4 && SelectList.getSelectedIndex(countryListKey) == index;
                    short icon;
                    // The row icon comes from the country's key through Country.idOf.
                    int iconHeight = Background.getImageHeight(icon = TipPanel.getIconImage(Country.idOf(countryKeys[0][index]), 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    Background.drawImage(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
                    // Sub-tab 0 appends the title chosen by the row's region byte in brackets
                    // after the name.
                    Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(countryNames[0][index]).append("(")
                            .append(countryTitles[countryRegion[index]]).append(")").toString(), rowX + iconWidth + 5 + 5,
                            rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2, 0, highlighted ? 16777215 : 8321219);
                    int textX = rowX + Canvas2.measureText("1. ");
                    Canvas2.drawString(new StringBuffer().append("\u57ce\u6c60\u6570: ").append(countryCities[index]).append("").toString(),
                            textX + iconWidth + 5 + 5, rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                } else if (countryTabIdx == 1) {
                    int rowHeight = rowPitch;
                    int rowY = listY + itemY - scrollOffset;
                    int rowX = listX;
                    int index = i;
                    boolean highlighted = countryCursor == 4 && SelectList.getSelectedIndex(countryListKey) == index;
                    short icon;
                    int iconHeight = Background.getImageHeight(icon = TipPanel.getIconImage(Country.idOf(countryKeys[1][index]), 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    Background.drawImage(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
                    Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(countryNames[1][index]).toString(),
                            rowX + iconWidth + 5 + 5, rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2, 0,
                            highlighted ? 16777215 : 8321219);
                    int textX = rowX + Canvas2.measureText("1. ");
                    Canvas2.drawString(new StringBuffer().append("\u79d1\u6280: ").append(countryTech[index]).append("").toString(),
                            textX + iconWidth + 5 + 5, rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                } else if (countryTabIdx == 2) {
                    int rowHeight = rowPitch;
                    int rowY = listY + itemY - scrollOffset;
                    int rowX = listX;
                    int index = i;
                    boolean highlighted = countryCursor == 4 && SelectList.getSelectedIndex(countryListKey) == index;
                    short icon;
                    int iconHeight = Background.getImageHeight(icon = TipPanel.getIconImage(Country.idOf(countryKeys[2][index]), 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    Background.drawImage(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
                    Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(countryNames[2][index]).toString(),
                            rowX + iconWidth + 5 + 5, rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2, 0,
                            highlighted ? 16777215 : 8321219);
                    int textX = rowX + Canvas2.measureText("1. ");
                    Canvas2.drawString(new StringBuffer().append("\u6210\u5458: ").append(countryMembers[index]).append("").toString(),
                            textX + iconWidth + 5 + 5, rowY + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                } else if (countryTabIdx == 3) {
                    int rowHeight = rowPitch;
                    int rowY = listY + itemY - scrollOffset;
                    int rowX = listX;
                    int index = i;
                    boolean highlighted = countryCursor == 4 && SelectList.getSelectedIndex(countryListKey) == index;
                    short icon;
                    int iconHeight = Background.getImageHeight(icon = TipPanel.getIconImage(Country.idOf(countryKeys[3][index]), 0), 0);
                    int iconWidth = Background.getImageWidth(icon, 0);
                    Background.drawImage(icon, rowX + 5, rowY + (rowHeight - iconHeight) / 2, 0);
                    // Sub-tab 3 has three lines, wins and win rate, so it centres on three font
                    // heights like general sub-tab 1.
                    Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(countryNames[3][index]).toString(),
                            rowX + iconWidth + 5 + 5, rowY + (rowHeight - 3 * Canvas2.getFontHeight()) / 2, 0,
                            highlighted ? 16777215 : 8321219);
                    int textX = rowX + Canvas2.measureText("1. ");
                    Canvas2.drawString(new StringBuffer().append("\u80dc\u5229\u6b21\u6570: ").append(countryWins[index]).append("").toString(),
                            textX + iconWidth + 5 + 5, rowY + (rowHeight - 3 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                    Canvas2.drawString(new StringBuffer().append("\u80dc\u7387: ").append(countryWinRate[index]).append("%").toString(),
                            textX + iconWidth + 5 + 5, rowY + (rowHeight - 3 * Canvas2.getFontHeight()) / 2 + 2 * Canvas2.getFontHeight(), 0,
                            highlighted ? 16777215 : 8321219);
                }
                if (scrollPos == i && countryCursor == 4) {
                    TipPanel.drawBox(3, listX - 2, listY + itemY - 3 - scrollOffset, listWidth - 6, rowPitch + 6);
                }
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Uses countryListSize, the count of the latest country reply, for whichever sub-tab is shown.
     */
    private static void rebuildCountryList() {
        SelectList.clearItems(countryListKey);
        int count = countryListSize;
        for (int i = 0; i < count; i++) {
            SelectList.addItem(countryListKey, rowPitch);
        }
        SelectList.select(countryListKey, 0);
    }

    /**
     * Cursor 0 returns 0. Paging reads corpsPages without null checks, so a reply for the sub-tab
     * must have arrived. Cursor 4 requests the selected corps and shows a waiting popup.
     */
    private static int handleCorpsCommand() {
        if (corpsCursor == 0) {
            return 0;
        }
        if (corpsCursor == 1) {
            int pageNo;
            if (!corpsLoaded[corpsTabIdx] && (pageNo = corpsPages[corpsTabIdx][1]) > 1) {
                pageNo--;
                SelectList.clearItems(corpsListKey);
                corpsLoaded[corpsTabIdx] = true;
                requestCorpsRankList(corpsTabIdx, pageNo);
            }
        } else if (corpsCursor == 3) {
            if (!corpsLoaded[corpsTabIdx]) {
                int pageNo = corpsPages[corpsTabIdx][1];
                if (corpsPages[corpsTabIdx][0] != pageNo) {
                    pageNo++;
                    SelectList.clearItems(corpsListKey);
                    corpsLoaded[corpsTabIdx] = true;
                    requestCorpsRankList(corpsTabIdx, pageNo);
                }
            }
        } else if (corpsCursor == 4) {
            // The request is sent by the corps id of the selected row. screenState is not changed
            // here.
            NationPanel.requestCorps(corpsIds[corpsTabIdx][corpsSelIdx]);
            TipPanel.showWaiting("\u8bf7\u6c42\u519b\u56e2\u4fe1\u606f\u4e2d,\u8bf7\u7a0d\u5019.......");
            NationPanel.lockInput();
            NationPanel.startWaiting();
        } else if (corpsCursor == 2) {
            InputState.openInput("compage", "\u8bf7\u8f93\u5165\u9875\u7801",
                    new StringBuffer().append(corpsPages[corpsTabIdx][1]).append("").toString(), 0, 1, 5, 1, false);
        }
        return -1;
    }

    /**
     * Draws tab 3. Rows are one line: the numbered name on the left and the wins figure
     * right-aligned.
     */
    private static void paintCorpsTab() {
        int buttonHeight = TipPanel.getStyleHeight(8);
        int listX = TipPanel.viewX + 5;
        int listY = TipPanel.viewY + 2 * Canvas2.getFontHeight() + buttonHeight + 10 + 5;
        int listBase = TipPanel.viewY + 2 * Canvas2.getFontHeight() + 10 + buttonHeight * 2;
        int listWidth = DeviceInfo.getScreenWidth() - 2 * TipPanel.viewX - 10;
        TipPanel.drawTextButton(listX, TipPanel.contentY + 2 * TipPanel.getStyleHeight(8) + 6, 10, listWidth, "", false);
        TipPanel.drawButton(backRect[0], backRect[1], 8, backRect[2], 2547, corpsCursor == 0);
        Canvas2.getFontHeight();
        TipPanel.drawButton(roleTabRect0[0], roleTabRect0[1], 8, roleTabRect0[2], 2612, corpsCursor == 1);
        Object unusedLabel = null;
        // Unlike the other tabs, no page label is drawn at all until a page of corps data exists.
        if (corpsTabIdx >= 0 && corpsPages != null && corpsPages[corpsTabIdx] != null) {
            String pageLabel = corpsLoaded[corpsTabIdx] ? "\u8bf7\u6c42\u4e2d"
                    : new StringBuffer().append(corpsPages[corpsTabIdx][1]).append("/").append(corpsPages[corpsTabIdx][0]).toString();
            TipPanel.drawTextButton(roleTabRect1[0], roleTabRect1[1], 8, roleTabRect1[2], pageLabel, corpsCursor == 2);
        }
        TipPanel.drawButton(roleTabRect2[0], roleTabRect2[1], 8, roleTabRect2[2], 2617, corpsCursor == 3);
        TipPanel.drawButton(corpsSubRect0[0], corpsSubRect0[1], 12, corpsSubRect0[2], corpsTabIdx == 0 ? 2454 : 2455, corpsTabIdx == 0);
        TipPanel.drawButton(corpsSubRect1[0], corpsSubRect1[1], 12, corpsSubRect1[2], corpsTabIdx == 1 ? 2444 : 2445, corpsTabIdx == 1);
        TipPanel.drawTextButton(listX, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - buttonHeight / 2, 10, listWidth, "", false);
        if (SelectList.getItemCount(corpsListKey) <= 0) {
            int tab;
            if ((tab = corpsTabIdx) == -1) {
                tab = 0;
            }
            TipPanel.drawBox(5, listX, listY, listWidth, TipPanel.viewHeight - listY - 5 - buttonHeight);
            // The empty hint is chosen per sub-tab, with a world text for 0 and a country text for
            // 1.
            if (corpsTabIdx != 0) {
                if (corpsTabIdx == 1) {
                    TipPanel.drawHint(corpsLoaded[tab] ? "\u6570\u636e\u8bf7\u6c42\u4e2d...... "
                            : "\u519b\u56e2\u56fd\u5bb6\u6392\u540d\u5217\u8868\u4e3a\u7a7a", listX + 5, listY + 10, 8321219, 0, 0);
                }
                return;
            }
            TipPanel.drawHint(corpsLoaded[tab] ? "\u6570\u636e\u8bf7\u6c42\u4e2d...... "
                    : "\u519b\u56e2\u4e16\u754c\u6392\u540d\u5217\u8868\u4e3a\u7a7a", listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            SelectList.drawScrollBar(corpsListKey, TipPanel.viewX + listWidth, listY,
                    TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - buttonHeight / 2
                    - (TipPanel.viewY + 2 * Canvas2.getFontHeight() + buttonHeight + 10) - 10);
            int[] clip = Canvas2.saveClip();
            Canvas2.setClip(TipPanel.viewX + 5, listY, listWidth, TipPanel.viewY + TipPanel.viewHeight - 2 - buttonHeight - listBase);
            short scrollOffset = SelectList.getState(corpsListKey)[4];
            for (int i = 0; i < SelectList.getItemCount(corpsListKey); i++) {
                int itemY;
                if ((itemY = SelectList.getItemY(corpsListKey, i)) + rowPitch - scrollOffset > 0
                        && itemY - scrollOffset <= TipPanel.viewHeight - listY - 5 - buttonHeight) {
                    TipPanel.drawBox(5, listX, listY + itemY - scrollOffset, listWidth - 10, rowPitch);
                    if (corpsTabIdx == 0) {
                        int rowY = listY + itemY - scrollOffset;
                        int rowX = listX;
                        int index = i;
                        boolean highlighted = corpsCursor == 4 && SelectList.getSelectedIndex(corpsListKey) == index;
                        Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(corpsNames[0][index]).toString(),
                                rowX + 5, rowY + 5, 0, highlighted ? 16777215 : 8321219);
                        // Right-aligned: x is viewX + viewWidth - 30 minus the measured width, so
                        // the figure ends 30 px from the view's right edge.
                        Canvas2.drawString(new StringBuffer().append("\u6218\u529f: ").append(corpsWins[0][index]).append("").toString(),
                                TipPanel.viewWidth + TipPanel.viewX - 30
                                - Canvas2.measureText(new StringBuffer().append("\u6218\u529f: ").append(corpsWins[0][index]).toString()),
                                rowY + 5, 0, highlighted ? 16777215 : 8321219);
                    } else if (corpsTabIdx == 1) {
                        int rowY = listY + itemY - scrollOffset;
                        int rowX = listX;
                        int index = i;
                        boolean highlighted = corpsCursor == 4 && SelectList.getSelectedIndex(corpsListKey) == index;
                        Canvas2.drawString(new StringBuffer().append(index + 1).append(". ").append(corpsNames[1][index]).toString(),
                                rowX + 5, rowY + 5, 0, highlighted ? 16777215 : 8321219);
                        Canvas2.drawString(new StringBuffer().append("\u6218\u529f: ").append(corpsWins[1][index]).append("").toString(),
                                TipPanel.viewWidth + TipPanel.viewX - 30
                                - Canvas2.measureText(new StringBuffer().append("\u6218\u529f: ").append(corpsWins[1][index]).toString()),
                                rowY + 5, 0, highlighted ? 16777215 : 8321219);
                    }
                    if (scrollPos == i && corpsCursor == 4) {
                        TipPanel.drawBox(3, listX - 2, listY + itemY - 3 - scrollOffset, listWidth - 6, rowPitch + 6);
                    }
                }
            }
            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Rows come from corpsCount0, the sub-tab 0 count, at the current rowPitch; row 0 is then
     * selected.
     */
    private static void rebuildCorpsWorldList() {
        SelectList.clearItems(corpsListKey);
        int count = corpsCount0;
        for (int i = 0; i < count; i++) {
            SelectList.addItem(corpsListKey, rowPitch);
        }
        SelectList.select(corpsListKey, 0);
    }

    /**
     * Rows come from corpsCount1, the sub-tab 1 count, in the same way.
     */
    private static void rebuildCorpsCountryList() {
        SelectList.clearItems(corpsListKey);
        int count = corpsCount1;
        for (int i = 0; i < count; i++) {
            SelectList.addItem(corpsListKey, rowPitch);
        }
        SelectList.select(corpsListKey, 0);
    }

    /**
     * Builds the detail view. It adds one return button at the bottom right and a scroll area over
     * the content panel, then sizes the scroll content from a header icon, eight text lines and
     * the wrapped leader text. It finally puts focus on the button.
     */
    static void initCountryDetail() {
        String detailKey = countryDetailKey;
        String[] buttons = {"countrydetail_return"};
        int spacing = 5 * DeviceInfo.getScreenWidth() / 180;
        int buttonHeight = TipPanel.getStyleHeight(8);
        int buttonWidth = 50 + spacing * 2;
        panelWidth = (short) (TipPanel.viewWidth - 10);
        panelHeight = (short) (TipPanel.contentHeight - 15 - buttonHeight);
        UiLayout.create(detailKey, true);
        UiLayout.define(buttons[0], 8, 2547, 2547, "", buttonWidth);
        // The button is added only when the layout has none, so calling this again does not stack
        // duplicate buttons.
        if (UiLayout.getButtonCount(detailKey) == 0) {
            int buttonY = TipPanel.viewY + TipPanel.viewHeight - 5 - buttonHeight;
            UiLayout.addButton(detailKey, buttons[0], TipPanel.viewX + TipPanel.viewWidth - 5 - buttonWidth, buttonY);
        }
        ScrollBar.create(detailKey);
        ScrollBar.setBounds(detailKey, new short[]{(short) (TipPanel.viewX + 5), (short) (TipPanel.contentY + 5), panelWidth, panelHeight});
        SelectList.getSelectedIndex(countryDetailKey);
        int iconHeight = Background.getImageHeight(2126, 0);
        if (sessionOnline) {
            detailLeaderText = SaveRecord.getDeclaration();
        } else {
            detailLeaderText = NationPanel.declaration;
        }
        // Example: icon 40 px, font 16 and text wrapping to 48 px give 40 + 5 + 128 + 48 = 221 px
        // of content.
        int contentHeight = iconHeight + 5 + 8 * Canvas2.getFontHeight() + TipPanel.getTextHeight(detailLeaderText, panelWidth - 20);
        ScrollBar.setContentSize(detailKey, panelWidth, contentHeight);
        detailState = 1;
    }

    /**
     * Draws the detail view. The name and leader lines are fixed at the top; label/value rows and
     * the wrapped text scroll inside a clipped area below them.
     */
    private static void paintCountryDetail() {
        TipPanel.drawButton(TipPanel.viewX, TipPanel.viewY, 9, TipPanel.viewWidth, 3120, false);
        TipPanel.drawBox(4, TipPanel.viewX, TipPanel.viewY + TipPanel.getStyleHeight(9), TipPanel.viewWidth,
                TipPanel.viewHeight - TipPanel.getStyleHeight(9));
        String detailKey = "countrydetail";
        UiLayout.paint("countrydetail", detailState == 1, false);
        int x = TipPanel.viewX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawBox(5, x, y, panelWidth, panelHeight);
        x += 5;
        y += 5;
        // The name comes from the corps cache at the shown corps sub-tab and selected row.
        Canvas2.drawString(new StringBuffer().append("\u519b\u56e2\u540d\u79f0:").append(corpsNames[corpsTabIdx][corpsSelIdx]).toString(),
                x + 5, y + 3, 0, 16383799);
        Canvas2.drawString(new StringBuffer().append("\u56e2\u4e3b: ").append(sessionOnline ? SaveRecord.getLeaderName() : NationPanel.leaderName).toString(),
                x + 5, y + 3 + Canvas2.getFontHeight(), 0, 13421772);
        int areaY = y + (2 * Canvas2.getFontHeight() + 5);
        TipPanel.drawTextButton(x, areaY - 2, 10, panelWidth - 10, "", false);
        ScrollBar.draw(detailKey, x + panelWidth - 15, areaY + 3, panelHeight - 2 * Canvas2.getFontHeight() - 20);
        int[] clip = Canvas2.saveClip();
        Canvas2.setClip(x, areaY, panelWidth, panelHeight - 2 * Canvas2.getFontHeight() - 15);
        int areaTop = areaY;
        // Rows move up by the ScrollBar's offset in state[5]; the clip hides what scrolls above
        // areaY.
        int lineY = areaY - ScrollBar.getState(detailKey)[5];
        String[] labels;
        String[] values;
        // The SaveRecord source adds a notice row, giving six rows instead of five.
        if (sessionOnline) {
            labels = new String[]{"\u6210\u5458:", "\u6218\u529f:", "\u4e16\u754c\u6392\u884c:",
                    "\u56fd\u5bb6\u6392\u884c:", "\u516c\u544a", "\u5ba3\u8a00:"};
            values = new String[]{new StringBuffer().append("").append(SaveRecord.getMemberCount()).append("/").append(SaveRecord.getMemberMax()).toString(),
                    new StringBuffer().append("").append(corpsWins[corpsTabIdx][corpsSelIdx]).toString(),
                    new StringBuffer().append("").append(SaveRecord.getWorldRank()).toString(),
                    new StringBuffer().append("").append(SaveRecord.getCountryRank()).toString(),
                    new StringBuffer().append("").append(SaveRecord.getNotice()).toString(),
                    new StringBuffer().append("").append(SaveRecord.getDeclaration()).toString()};
        } else {
            labels = new String[]{"\u6210\u5458:", "\u6218\u529f:", "\u4e16\u754c\u6392\u884c:",
                    "\u56fd\u5bb6\u6392\u884c:", "\u5ba3\u8a00:"};
            values = new String[]{new StringBuffer().append("").append(NationPanel.memberCount).append("/").append(NationPanel.memberMax).toString(),
                    new StringBuffer().append("").append(NationPanel.merit).toString(),
                    new StringBuffer().append("").append(NationPanel.worldRank).toString(),
                    new StringBuffer().append("").append(NationPanel.countryRank).toString(),
                    new StringBuffer().append("").append(NationPanel.declaration).toString()};
        }
        for (int i = 0; i < labels.length; i++) {
            Canvas2.drawString(labels[i], x, lineY + i * Canvas2.getFontHeight(), 0, 3381657);
            Canvas2.drawString(values[i], x + Canvas2.measureText(labels[i]), lineY + i * Canvas2.getFontHeight(), 0, 8321219);
        }
        // The wrapped text starts right below the last row. It is given areaTop and the visible
        // height to clip against.
        int textY = lineY + values.length * Canvas2.getFontHeight();
        Canvas2.setColor(3328089);
        Canvas2.drawWrappedText(detailLeaderText, x, textY, x, areaTop, panelWidth - 20,
                panelHeight - 2 * Canvas2.getFontHeight() - 15);
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Nulled together; onRoleRankList reallocates all five when it finds roleRange null.
     */
    private static void clearRoleData() {
        roleRange = null;
        roleNames = null;
        roleScores = null;
        roleRank = null;
        roleTotals = null;
    }

    /**
     * The body is a byte sub-tab followed by the page narrowed to a short. The bytes are taken
     * with toBytes before release, then sent under the role opcode.
     */
    private static void requestRoleRankList(int subType, int pageNo) {
        String con = "reqRoleRankList";
        DataReader.begin("reqRoleRankList");
        DataReader.writeByte(con, (byte) subType);
        DataReader.writeShort(con, (short) pageNo);
        byte[] data = DataReader.toBytes(con);
        DataReader.release(con);
        NetSender.sendPacket(SERVER_REQ_ROLERANKLIST, data);
    }

    /**
     * Fields must be read in the server's order: byte sub-tab, short total, short current, byte
     * count, long total value, int own rank, then count pairs of name string and long score. Rows
     * are rebuilt only if the sub-tab is shown, and the loading flag is cleared after.
     */
    public static void onRoleRankList(String event) {
        if (roleRange == null) {
            roleRange = new short[4][];
            roleNames = new String[4][];
            roleScores = new long[4][];
            roleRank = new int[4];
            roleTotals = new long[4];
        }
        byte select = DataReader.readByte(event);
        // Java evaluates array initialisers left to right, so the first short read becomes index 0
        // (total pages) and the second index 1 (current page).
        roleRange[select] = new short[]{DataReader.readShort(event), DataReader.readShort(event)};
        byte count = DataReader.readByte(event);
        roleTotals[select] = DataReader.readLong(event);
        roleRank[select] = DataReader.readInt(event);
        roleNames[select] = new String[count];
        roleScores[select] = new long[count];
        for (int i = 0; i < count; i++) {
            roleNames[select][i] = DataReader.readString(event);
            roleScores[select][i] = DataReader.readLong(event);
        }
        if (roleSelectedTab == select) {
            rebuildRoleList();
        }
        roleLoaded[select] = false;
    }

    /**
     * Same packet shape as the role request, sent under the general opcode.
     */
    private static void requestGeneralRankList(int subType, int pageNo) {
        String con = "reqGeneralRankList";
        DataReader.begin("reqGeneralRankList");
        DataReader.writeByte(con, (byte) subType);
        DataReader.writeShort(con, (short) pageNo);
        byte[] data = DataReader.toBytes(con);
        DataReader.release(con);
        NetSender.sendPacket(SERVER_REQ_GENERALRANKLIST, data);
    }

    /**
     * Each row reads id, name, level, power, flags and a boolean mark. Sub-tab 0 rows then carry
     * stats A, B, C, D, E. Sub-tab 1 rows carry a short win count and a byte win rate before the
     * same five stats.
     */
    public static void onGeneralRankList(String command) {
        if (generalPages == null) {
            generalPages = new short[2][];
            generalIds = new long[2][];
            generalNames = new String[2][];
            generalLevels = new byte[2][];
            generalPower = new short[2][];
            generalFlags = new byte[2][];
            generalMarks = new boolean[2][];
            generalStatA = new short[2][];
            generalStatB = new short[2][];
            generalStatC = new short[2][];
            generalStatE = new short[2][];
            generalStatD = new short[2][];
        }
        byte subType = DataReader.readByte(command);
        generalPages[subType] = new short[]{DataReader.readShort(command), DataReader.readShort(command)};
        byte count = DataReader.readByte(command);
        generalIds[subType] = new long[count];
        generalNames[subType] = new String[count];
        generalLevels[subType] = new byte[count];
        generalPower[subType] = new short[count];
        generalFlags[subType] = new byte[count];
        generalMarks[subType] = new boolean[count];
        generalStatA[subType] = new short[count];
        generalStatB[subType] = new short[count];
        generalStatC[subType] = new short[count];
        generalStatE[subType] = new short[count];
        generalStatD[subType] = new short[count];
        // The win arrays are shared, so each sub-tab 1 reply replaces them whole.
        if (subType != 0) {
            generalWins = new short[count];
            generalWinRate = new byte[count];
        }
        for (int i = 0; i < count; i++) {
            generalIds[subType][i] = DataReader.readLong(command);
            generalNames[subType][i] = DataReader.readString(command);
            generalLevels[subType][i] = DataReader.readByte(command);
            generalPower[subType][i] = DataReader.readShort(command);
            generalFlags[subType][i] = DataReader.readByte(command);
            generalMarks[subType][i] = DataReader.readBoolean(command);
            if (subType == 0) {
                generalStatA[subType][i] = DataReader.readShort(command);
                generalStatB[subType][i] = DataReader.readShort(command);
                generalStatC[subType][i] = DataReader.readShort(command);
                generalStatD[subType][i] = DataReader.readShort(command);
                generalStatE[subType][i] = DataReader.readShort(command);
            } else {
                generalWins[i] = DataReader.readShort(command);
                generalWinRate[i] = DataReader.readByte(command);
                generalStatA[subType][i] = DataReader.readShort(command);
                generalStatB[subType][i] = DataReader.readShort(command);
                generalStatC[subType][i] = DataReader.readShort(command);
                generalStatD[subType][i] = DataReader.readShort(command);
                generalStatE[subType][i] = DataReader.readShort(command);
            }
        }
        if (subType == 0) {
            generalCount = count;
        } else if (subType == 1) {
            generalCountB = count;
        }
        // Rows are rebuilt only when the reply's sub-tab is the one shown. Sub-tab 1 uses
        // generalCountB inline because rebuildGeneralList counts sub-tab 0.
        if (generalTabIdx == subType) {
            if (subType == 0) {
                rebuildGeneralList();
            } else if (subType == 1) {
                SelectList.clearItems(generalListKey);
                int rows = generalCountB;
                for (int i = 0; i < rows; i++) {
                    SelectList.addItem(generalListKey, rowPitch);
                }
                SelectList.select(generalListKey, 0);
            }
        }
        generalLoaded[subType] = false;
    }

    private static void requestCountryRankList(int subType, int pageNo) {
        String con = "reqCountryRankList";
        DataReader.begin("reqCountryRankList");
        DataReader.writeByte(con, (byte) subType);
        DataReader.writeShort(con, (short) pageNo);
        byte[] data = DataReader.toBytes(con);
        DataReader.release(con);
        NetSender.sendPacket(SERVER_REQ_COUNTRYRANKLIST, data);
    }

    /**
     * The header is byte sub-tab, short total, short current, byte count, then an int own rank
     * before the rows. Each row reads id, name and key, then the one or two fields of its sub-tab.
     */
    public static void onCountryRankList(String command) {
        if (countryPages == null) {
            countryPages = new short[4][];
            countryIds = new long[4][];
            countryNames = new String[4][];
            countryKeys = new String[4][];
            countryRank = new int[4];
        }
        byte subType = DataReader.readByte(command);
        countryPages[subType] = new short[]{DataReader.readShort(command), DataReader.readShort(command)};
        byte count = DataReader.readByte(command);
        countryIds[subType] = new long[count];
        countryNames[subType] = new String[count];
        countryKeys[subType] = new String[count];
        if (subType == 0) {
            countryRegion = new byte[count];
            countryCities = new short[count];
        } else if (subType == 1) {
            countryTech = new short[count];
        } else if (subType == 2) {
            countryMembers = new short[count];
        } else if (subType == 3) {
            countryWins = new int[count];
            countryWinRate = new byte[count];
        }
        countryRank[subType] = DataReader.readInt(command);
        for (int i = 0; i < count; i++) {
            countryIds[subType][i] = DataReader.readLong(command);
            countryNames[subType][i] = DataReader.readString(command);
            countryKeys[subType][i] = DataReader.readString(command);
            if (subType == 0) {
                countryRegion[i] = DataReader.readByte(command);
                countryCities[i] = DataReader.readShort(command);
            } else if (subType == 1) {
                countryTech[i] = DataReader.readShort(command);
            } else if (subType == 2) {
                countryMembers[i] = DataReader.readShort(command);
            } else if (subType == 3) {
                countryWins[i] = DataReader.readInt(command);
                countryWinRate[i] = DataReader.readByte(command);
            }
        }
        // One count serves all sub-tabs, and the flag is cleared before the rebuild.
        countryListSize = count;
        countryLoaded[subType] = false;
        if (countryTabIdx == subType) {
            rebuildCountryList();
        }
    }

    /**
     * Same packet shape as the role request, sent under the corps opcode.
     */
    private static void requestCorpsRankList(int subType, int pageNo) {
        String con = "reqCountryCorpsRankList";
        DataReader.begin("reqCountryCorpsRankList");
        DataReader.writeByte(con, (byte) subType);
        DataReader.writeShort(con, (short) pageNo);
        byte[] data = DataReader.toBytes(con);
        DataReader.release(con);
        NetSender.sendPacket(SERVER_REQ_COUNTRYCORPSRANKLIST, data);
    }

    /**
     * Each row reads a long id, a name and a long wins figure after the usual header of sub-tab,
     * total, current and count.
     */
    public static void onCorpsRankList(String command) {
        if (corpsPages == null) {
            corpsPages = new short[2][];
            corpsIds = new long[2][];
            corpsNames = new String[2][];
            corpsWins = new long[2][];
        }
        byte subType = DataReader.readByte(command);
        corpsPages[subType] = new short[]{DataReader.readShort(command), DataReader.readShort(command)};
        byte count = DataReader.readByte(command);
        corpsIds[subType] = new long[count];
        corpsNames[subType] = new String[count];
        corpsWins[subType] = new long[count];
        for (int i = 0; i < count; i++) {
            corpsIds[subType][i] = DataReader.readLong(command);
            corpsNames[subType][i] = DataReader.readString(command);
            corpsWins[subType][i] = DataReader.readLong(command);
        }
        if (subType == 0) {
            corpsCount0 = count;
        } else if (subType == 1) {
            corpsCount1 = count;
        }
        // The loading flag cleared is the shown sub-tab's, or 0 while none is chosen, not the flag
        // of the sub-tab this reply carries.
        int currentTab;
        if ((currentTab = corpsTabIdx) < 0) {
            currentTab = 0;
        }
        corpsLoaded[currentTab] = false;
        if (corpsTabIdx == subType) {
            if (subType == 0) {
                rebuildCorpsWorldList();
                return;
            }
            if (subType == 1) {
                rebuildCorpsCountryList();
            }
        }
    }


    /** The names GameState (state 34) and CityPanel use: open = init, handleInput = update, render/draw = paint. */
    public static void open() {
        init();
    }

    public static int handleInput() {
        return update();
    }

    public static void render() {
        paint();
    }

    public static void draw() {
        paint();
    }
}
