/*
 * Runs a full-screen message browser with four list tabs and several popup views, keeping all
 * state in static fields that update() changes and draw() reads each frame, both dispatching on
 * mode. open() must run first: it resets the shared widget registries and calls layout(), which
 * builds the rectangles every tab reads and leaves tab at -1 so the first update builds a list.
 * Messages live in parallel arrays indexed [box][slot], 50 slots per box, plus battle-report
 * arrays indexed by box-0 slot; network replies merge data into them, and user actions go out as
 * NetSender requests. List row k shows the id currentIds[k], and indexOfMessage turns that id back
 * into a slot.
 */
package unnamed;

public final class MailScreen
{
    /**
     * Screen size and font height are read once when the class loads; layout() and every rectangle
     * built later derive from these copies.
     */
    private static int screenWidth = DeviceInfo.width();
    private static int screenHeight = DeviceInfo.height();
    private static int lineHeight = Canvas2.fontHeight();
    /**
     * Height of TipPanel element 8; every bottom button rectangle uses it as its height, and the
     * compose, detail and course layouts subtract it once per button row.
     */
    private static int padding = TipPanel.elementHeight(8);
    /**
     * Integer width factor used to widen buttons by 2*scale pixels: a 240 px screen gives 5, 320
     * gives 6 (1600/240 rounded down), 480 gives 10.
     */
    private static int scale = 5 * screenWidth / 240;
    /**
     * Vertical gap of the compose form, set when the compose sub tab is built and read again by
     * drawMailList to place the field box.
     */
    private static int gapY = 0;
    /**
     * Size of the current content box; every view's init method overwrites both, so they describe
     * whichever view was laid out last.
     */
    private static int contentWidth = 0;
    private static int contentHeight = 0;
    /**
     * Set by openMessage and setMessageMode; draw() consumes it on the next frame to lay one
     * translucent shade over the whole screen.
     */
    private static boolean redrawPending = false;
    /**
     * Standard and wide button widths; at scale 5 they are 50 and 70 px.
     */
    private static int buttonWidth = 40 + 2 * scale;
    private static int wideButtonWidth = 60 + 2 * scale;
    /**
     * Selects the branch that update() and draw() run, one of the MODE_ values below; layout()
     * puts it back to MODE_HOME.
     */
    private static int mode;

    private static final int MODE_HOME = 0;
    private static final int MODE_READ = 1;
    private static final int MODE_BATTLE = 2;
    private static final int MODE_MAIL_READ = 3;
    private static final int MODE_MESSAGE_DETAIL = 4;
    private static final int MODE_SYS_READ = 5;
    private static final int MODE_CONFIRM = 7;

    /**
     * Indices into the "menu" tab strip; layout() adds one tab per buttonIds row in this order, so
     * tab i shows buttonIds[i].
     */
    private static final byte TAB_ALL = 0;
    private static final byte TAB_DOC = 1;
    private static final byte TAB_MAIL = 2;
    private static final byte TAB_SYS = 3;

    /**
     * Image id pairs handed to TabStrip.addTab, one pair per main tab.
     */
    private static short[][] buttonIds = {{2332, 2327}, {2333, 2328}, {2334, 2329}, {2335, 2330}};
    /**
     * Every rectangle here is {x, y, width, height}, the order isTapped and drawButton take its
     * entries in.
     */
    private static short[] screenRect;
    private static short[] panelRect;
    private static short[] listRect;
    private static short[] confirmRect;
    private static short[] readMarkRect;
    private static short[] deleteRect;
    /**
     * Set before entering MODE_CONFIRM: action 0 sends a delete request and 1 a mark-read request,
     * and confirmTarget is the scope byte sent with it: 1 all, 2-5 document sub tabs, 6 inbox, 7
     * outbox, 8-11 system sub tabs.
     */
    private static byte confirmAction;
    private static byte confirmTarget;
    /**
     * 0 while the list area and its read-mark and delete buttons hold focus, 1 while the bottom
     * confirm button holds it; activation in home mode closes the screen only from 1.
     */
    private static byte focus;
    /**
     * Main tab whose list is currently built; -1 after layout() or selectTab, so the next update
     * sees a mismatch with the tab strip and rebuilds.
     */
    private static byte tab;
    /**
     * Row height shared by all list tabs, never below 50 px.
     */
    private static short rowHeight;
    /**
     * In list tabs 0 is the list, 1 the read-mark button and 2 the delete button; in the compose
     * sub tab it indexes the seven compose fields 0-6.
     */
    private static byte cursor;
    private static short[] docSubTabRect;
    private static short[] docSubTabRect2;
    private static short[] docSubTabRect3;
    private static short[] docSubTabRect4;
    /**
     * Document sub tab 0-3, or -1 right after the tab is entered so the first pass rebuilds the
     * list and turns it into sub tab 0.
     */
    private static byte docSubTab;
    private static short[] mailInboxRect;
    private static short[] mailOutboxRect;
    private static short[] mailComposeRect;
    /**
     * Mail sub tab: 0 lists kind 32 in box 0, 1 lists box 1, 2 is the compose form; -1 before the
     * first build.
     */
    private static byte mailSubTab;
    /**
     * A sub tab switch requested from outside; the mail tab applies mailTabNext at the start of
     * its next pass, after prevSubTab was taken, so the list is rebuilt.
     */
    private static boolean mailTabPending;
    private static byte mailTabNext;
    /**
     * Send type passed to requestSend: 1 when the receiver equals the fixed name that compose
     * button 2 sets, 0 for any other receiver.
     */
    private static byte composeMode;
    private static short[] pickFriendRect;
    private static short[] pickContactRect;
    private static short[] composeSendRect;
    private static short[] serviceRect;
    private static short[] recvFieldRect;
    private static short[] titleFieldRect;
    private static short[] contentFieldRect;
    /**
     * Compose fields; they survive tab changes and are emptied only after a send request is
     * issued.
     */
    private static String receiverName = "";
    private static String mailTitle = "";
    private static String mailContent = "";

    /**
     * Parallel arrays with one entry per selectable receiver, filled by onMailerList or setMailers
     * and read by drawMailerChooser and the chooser's confirm branch.
     */
    public static String[] mailerNames;
    public static byte[] mailerSexes;
    public static byte[] mailerLevels;
    public static String[] mailerTitles;
    private static long[] mailerIds;
    private static short[] mailerCodes;
    /**
     * True from the moment a receiver list is requested until onMailerList stores it; while set
     * the chooser shows a waiting text instead of rows.
     */
    public static boolean mailerListPending;
    /**
     * Focus inside the receiver chooser: 0 the list, 1 the return button.
     */
    private static byte mailerPick;
    private static short[] sysSubTabRect;
    private static short[] sysSubTabRect2;
    private static short[] sysSubTabRect3;
    private static short[] sysSubTabRect4;
    private static byte sysSubTab;
    /**
     * Ids of the rows in the active list, in row order; row k shows the message whose id is
     * currentIds[k].
     */
    private static long[] currentIds;
    /**
     * The kind openMessage was called with; the mail detail uses 32 versus 33 to pick box 0 or box
     * 1.
     */
    private static byte openedKind;
    /**
     * Slot of the open message in its box; draw() recomputes it every frame from the two opened*
     * bases.
     */
    private static int currentIndex;
    /**
     * Id of the open message, sent with delete, content and course requests.
     */
    static long currentMessageId;
    private static short[] detailDelRect;
    private static short[] detailReturnRect;
    /**
     * Focus in the single-message views: in the read view 0 is the text, 1 delete and 2 return; in
     * the other detail views 0 is the text and 1 the buttons.
     */
    private static byte detailFocus;
    /**
     * 0 or 1 as passed to initReadView; drawReadView picks its frame title from it.
     */
    private static byte detailKind;
    /**
     * Sub state of MODE_BATTLE: 0 the report tabs, 1 the paged course text, 2 the fight result
     * text, 3 the view over loseUnitNames and lostUnits, 4 the view over enemyUnitNames and
     * loseUnitCounts.
     */
    private static byte battleState;
    /**
     * Text shown in the course view; loadProcessPage sets it to a fixed loading string when a
     * page's lines are absent, and updateProcessView checks that prefix to decide whether to
     * request the page.
     */
    private static String processText;
    private static byte processFocus;
    /**
     * 0 when course pages come from requestCombatCourse, 1 when they come from
     * SiegeMenu.requestPage.
     */
    private static byte processKind;
    /**
     * Content area below a battle tab strip, rebuilt by initBattleView, initLoseView and
     * initEnemyLoseView.
     */
    private static short[] readRect;
    private static byte battleTab;
    private static byte battleFocus;
    /**
     * Height left in readRect once the report view's two button rows are taken off.
     */
    private static short readHeight;
    /**
     * Image id pairs for the three report tabs.
     */
    private static short[][] battleButtonIds = {{2385, 2384}, {2389, 2388}, {2357, 2356}};
    /**
     * Snapshot taken when a message opens: its slot and the box-0 length at that moment, which
     * draw() uses to follow the message when new entries are inserted in front of it.
     */
    private static int openedCountBase;
    private static int openedIndexBase;
    private static byte loseFocus;
    private static byte loseTab;
    /**
     * Image id pairs for the two tabs of the lose view and, below, of the enemy view.
     */
    private static short[][] loseButtonIds = {{3090, 3089}, {3098, 3097}};
    /**
     * Unit ids listed in the lose view's troop tab: every id from lostUnits, followed by each
     * enemyUnits id not already present.
     */
    private static short[] lostUnitIds;
    /**
     * Focus in the enemy view: 0 the tab content, 1 the return button.
     */
    private static int eneFocusValue;
    private static int eneTab;
    private static short[][] eneButtonIds = {{3092, 3091}, {3104, 3103}};
    /**
     * Sub view of MODE_MESSAGE_DETAIL: 0 the mail detail, 1 the receiver chooser, 2 the clan menu
     * for the sender.
     */
    private static byte messageMode;

    /**
     * Message store indexed [box][slot], 50 slots per box; the first slot with a negative id ends
     * the list, and the same slot in every array describes the same message.
     */
    private static long[][] msgIds;
    private static byte[][] msgKinds;
    private static long[][] msgTimes;
    private static String[][] msgSenders;
    private static String[][] msgTitles;
    private static String[][] msgBodies;
    private static long[][] msgDates;
    /**
     * Read flag per slot: 0 counts as unread for countUnread and the list icons, and
     * readMessageContent sets 1 once content has been parsed.
     */
    private static byte[][] msgRead;

    /**
     * Set when a box-0 list update arrives after the store existed or the unread count rose;
     * update() clears it and forces the current tab to rebuild.
     */
    private static boolean hasNewMail;

    /**
     * Battle-report details indexed by box-0 slot, filled only for kind 16 by readMessageContent;
     * readMessageList moves them along with their message when the slot changes.
     */
    private static byte[] msgLevels;
    private static String[] msgWarStrings;
    private static String[] msgWarStrings2;
    private static String[][] enemyUnitNames;
    private static String[][] loseUnitNames;
    private static int[] msgCounts;
    /**
     * Per slot, lists of {unit id, count} pairs: loseUnitCounts feeds the enemy view's troop tab,
     * lostUnits and enemyUnits the lose view's troop tab.
     */
    private static short[][][] loseUnitCounts;
    private static int[] msgCounts2;
    private static short[][][] lostUnits;
    private static short[][][] enemyUnits;
    /**
     * Spoils text per slot with its header line removed; an empty string makes the spoils tab show
     * its no-spoils text.
     */
    private static String[] spoilsTexts;
    private static String[][] battleGeneTexts;
    private static String[] contentTexts;

    /**
     * Unread count after the last list update; a higher count on the next update sets hasNewMail.
     */
    private static int totalCount;
    /**
     * What the next onMessageContent reply belongs to: 0 a normal content request, 3 the automatic
     * request made on the first list load; any other value hands the reply to PlayerInfoDialog.
     */
    private static int pendingRequest;

    /**
     * Course paging state filled by onCombatCourse: pageLines holds every line of one course by
     * absolute line number and is reallocated only when a different course id arrives.
     */
    private static long courseId = -1L;
    private static int pageCount;
    private static int pageIndex;
    private static int lineCount;
    private static int linesPerPage;
    private static String[] pageLines;
    /**
     * Page number sent with the last requestCombatCourse; onCombatCourse compares it with
     * pageCount to tell a last-page reply.
     */
    private static int courseKind;

    /**
     * Resets the shared widget registries and builds the home layout; layout() leaves focus on the
     * confirm button and tab at -1, so the first update builds the list of the selected tab.
     */
    static void open()
    {
        UiLayout.resetAll();
        UiLayout.resetAll();
        ScrollBar.resetAll();
        SelectList.resetAll();
        mode = MODE_HOME;
        layout();
        MenuController.show(1, false);
    }

    /**
     * Per-frame input step. Returns -1 only when the user leaves from the home confirm button and
     * 0 otherwise; every other view returns to the home tabs by setting mode, not through the
     * return value.
     */
    public static int update()
    {
        // While a TipPanel dialog or wait is active only its result is read; result 0 clears the
        // waiting state and no other input runs this frame.
        if(TipPanel.active)
        {
            if(TipPanel.confirmResult() == 0)
                TipPanel.setWaiting(false);
        }
        else if(mode == MODE_HOME)
        {
            // Soft-key result: 0 means none, so taps and keys are handled below; 2 activates the
            // focused element at the end of this branch.
            int clickResult = TipPanel.pollSoftKey();
            boolean doByEnter = false;
            if(clickResult == 0)
            {
                // Tapping the confirm button only moves focus there; activation still needs
                // soft-key result 2 or the 0x10000 key.
                if(InputState.isTapped(1, confirmRect[0], confirmRect[1], confirmRect[2], confirmRect[3]))
                {
                    focus = 1;
                    DeviceInfo.playClick();
                    InputState.consume();
                }
                else if(InputState.isKeyPressed(0x40000))
                {
                    focus = 1;
                    DeviceInfo.playClick();
                    InputState.consume();
                }
                else
                {
                    // With focus on the confirm button, key 1 returns focus to the list area, key
                    // 2 keeps it, and 0x10000 requests activation below.
                    if(focus != 0)
                    {
                        if(InputState.isKeyPressed(1))
                        {
                            focus = 0;
                            InputState.consume();
                        }
                        else if(InputState.isKeyPressed(2))
                        {
                            focus = 1;
                            InputState.consume();
                        }
                        else if(InputState.isKeyPressed(0x10000))
                        {
                            InputState.consume();
                            doByEnter = true;
                        }
                    }

                    // The tab strip handles its input first; its selection is then compared with
                    // tab to choose between running the tab's input and rebuilding.
                    TabStrip.handleInput("menu", 2);
                    byte selected = (byte)TabStrip.selected("menu");
                    // hasNewMail is consumed here, so a list change reported by the network
                    // rebuilds the current tab once.
                    boolean autoOpen = hasNewMail;
                    hasNewMail = false;

                    // Same tab as built and no fresh mail: run that tab's own input. Otherwise the
                    // else branch rebuilds the list for the tab the strip now selects.
                    if(!autoOpen && selected == tab && !isNewMailPending())
                    {
                        // Set to 1 by any step that hands focus to the confirm button; applied
                        // after the tab branches.
                        int action = -1;
                        if(tab == TAB_ALL)
                        {
                            // Tapping the read-mark or delete button puts the cursor on it and
                            // focus off the confirm button, without running its action.
                            if(InputState.isTapped(1, readMarkRect[0], readMarkRect[1], readMarkRect[2], readMarkRect[3]))
                            {
                                cursor = 1;
                                focus = 0;
                                DeviceInfo.playClick();
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, deleteRect[0], deleteRect[1], deleteRect[2], deleteRect[3]))
                            {
                                cursor = 2;
                                focus = 0;
                                DeviceInfo.playClick();
                                InputState.consume();
                            }
                            else if(InputState.isKeyPressed(8))
                            {
                                TabStrip.select("menu", 1);
                                InputState.consume();
                                action = 1;
                            }
                            else
                            {
                                boolean leave = false;
                                // With the cursor on a bottom button, key 2 steps from read-mark
                                // to delete and from delete out to the confirm button, key 1 steps
                                // back toward the list, and 0x10000 runs the focused action.
                                if(cursor != 0)
                                {
                                    if(InputState.isKeyPressed(2))
                                    {
                                        if(cursor >= 2)
                                            leave = true;
                                        else
                                        {
                                            cursor++;
                                            // Keys are cleared so the list handler below does not
                                            // react to the same press.
                                            InputState.resetKeys();
                                        }
                                    }
                                    else if(InputState.isKeyPressed(0x10000))
                                    {
                                        InputState.consume();
                                        openAllSelection();
                                    }
                                    else if(InputState.isKeyPressed(1))
                                    {
                                        cursor--;
                                        InputState.resetKeys();
                                    }
                                }

                                if(leave)
                                    action = 1;
                                else
                                {
                                    // The list gets input mode 3 while it owns focus and 2
                                    // otherwise. Its result is read as: 10000 or more opens the
                                    // selection, -100 or less puts focus and cursor back on the
                                    // list, and a value equal to the item count moves the cursor
                                    // to the read-mark button.
                                    int listOp = SelectList.handleInput("all", (focus == 0 && cursor == 0) ? 3 : 2);
                                    if(listOp >= 10000)
                                        openAllSelection();
                                    else if(listOp <= -100)
                                    {
                                        focus = 0;
                                        cursor = 0;
                                    }
                                    else if(listOp == SelectList.itemCount("all") && cursor == 0)
                                        cursor = 1;
                                }
                            }
                        }
                        else if(tab == TAB_DOC)
                        {
                            // Kept to detect a sub tab change during this pass, which triggers the
                            // rebuild further down.
                            byte prevSubTab = docSubTab;
                            // Labelled block: switching main tab or leaving to the confirm button
                            // breaks out, so neither list input nor a rebuild runs on that frame.
                            docTab:
                            {
                                if(InputState.isTapped(1, readMarkRect[0], readMarkRect[1], readMarkRect[2], readMarkRect[3]))
                                {
                                    cursor = 1;
                                    focus = 0;
                                    DeviceInfo.playClick();
                                    InputState.consume();
                                }
                                else if(InputState.isTapped(1, deleteRect[0], deleteRect[1], deleteRect[2], deleteRect[3]))
                                {
                                    cursor = 2;
                                    focus = 0;
                                    DeviceInfo.playClick();
                                    InputState.consume();
                                }
                                else if(InputState.isTapped(1, docSubTabRect[0], docSubTabRect[1], docSubTabRect[2], docSubTabRect[3]))
                                {
                                    // Taps on the four sub tab buttons set docSubTab directly; the
                                    // check below compares it with prevSubTab and rebuilds.
                                    docSubTab = 0;
                                    InputState.consume();
                                }
                                else if(InputState.isTapped(1, docSubTabRect2[0], docSubTabRect2[1], docSubTabRect2[2], docSubTabRect2[3]))
                                {
                                    docSubTab = 1;
                                    InputState.consume();
                                }
                                else if(InputState.isTapped(1, docSubTabRect3[0], docSubTabRect3[1], docSubTabRect3[2], docSubTabRect3[3]))
                                {
                                    docSubTab = 2;
                                    InputState.consume();
                                }
                                else if(InputState.isTapped(1, docSubTabRect4[0], docSubTabRect4[1], docSubTabRect4[2], docSubTabRect4[3]))
                                {
                                    docSubTab = 3;
                                    InputState.consume();
                                }
                                else
                                {
                                    // Keys 8 and 4 step through the four document sub tabs;
                                    // stepping past sub tab 3 moves to the mail tab and stepping
                                    // before sub tab 0 to the all tab.
                                    if(InputState.isKeyPressed(8))
                                    {
                                        if(docSubTab == 3)
                                        {
                                            TabStrip.select("menu", 2);
                                            InputState.consume();
                                            action = 1;
                                            break docTab;
                                        }
                                        docSubTab++;
                                    }
                                    else if(InputState.isKeyPressed(4))
                                    {
                                        if(docSubTab == 0)
                                        {
                                            TabStrip.select("menu", 0);
                                            InputState.consume();
                                            action = 1;
                                            break docTab;
                                        }
                                        docSubTab--;
                                    }

                                    if(cursor != 0)
                                    {
                                        if(InputState.isKeyPressed(2))
                                        {
                                            if(cursor >= 2)
                                            {
                                                action = 1;
                                                break docTab;
                                            }
                                            cursor++;
                                        }
                                        else if(InputState.isKeyPressed(0x10000))
                                            openDocSelection();
                                        else if(InputState.isKeyPressed(1))
                                            cursor--;
                                        // Unlike the all tab, keys are cleared after any
                                        // button-row step, including activation.
                                        InputState.resetKeys();
                                    }

                                    // The document list sits below its sub tab strip but is read
                                    // with the same result codes as the all list.
                                    int listOp = SelectList.handleInput("doc", (focus == 0 && cursor == 0) ? 3 : 2);
                                    if(listOp >= 10000)
                                        openDocSelection();
                                    else if(listOp <= -100)
                                    {
                                        focus = 0;
                                        cursor = 0;
                                    }
                                    else if(listOp == SelectList.itemCount("doc") && cursor == 0)
                                        cursor = 1;
                                }

                                // -1 after entering the tab also triggers a build; the else branch
                                // then turns it into sub tab 0.
                                if(prevSubTab != docSubTab || docSubTab == -1)
                                {
                                    if(docSubTab != 0 && docSubTab != -1)
                                    {
                                        if(docSubTab == 1)
                                        {
                                            // Each sub tab recreates its list below the sub tab
                                            // strip, listRect shortened by the element-12 height,
                                            // and adds one row per matching id.
                                            SelectList.remove("doc");
                                            SelectList.create("doc", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                                            SelectList.clearItems("doc");
                                            // Sub tab 1 lists kind 17 in any read state; sub tab 2
                                            // lists kind 16 and sub tab 3 kind 18.
                                            currentIds = filterMessages(17, 2);
                                            for(int i = 0; i < currentIds.length; i++)
                                                SelectList.addItem("doc", rowHeight);
                                        }
                                        else if(docSubTab == 2)
                                        {
                                            SelectList.remove("doc");
                                            SelectList.create("doc", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                                            SelectList.clearItems("doc");
                                            currentIds = filterMessages(16, 2);
                                            for(int i = 0; i < currentIds.length; i++)
                                                SelectList.addItem("doc", rowHeight);
                                        }
                                        else if(docSubTab == 3)
                                        {
                                            SelectList.remove("doc");
                                            SelectList.create("doc", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                                            currentIds = filterMessages(18, 2);
                                            for(int i = 0; i < currentIds.length; i++)
                                                SelectList.addItem("doc", rowHeight);
                                        }
                                    }
                                    else
                                    {
                                        docSubTab = 0;
                                        SelectList.remove("doc");
                                        SelectList.create("doc", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                            (short)(listRect[3] - TipPanel.elementHeight(12))});
                                        SelectList.clearItems("doc");
                                        // filterMessages(19, 0) matches unread messages of kinds
                                        // 15 to 19, so sub tab 0 gathers every unread message of
                                        // the document group.
                                        currentIds = filterMessages(19, 0);
                                        for(int i = 0; i < currentIds.length; i++)
                                            SelectList.addItem("doc", rowHeight);
                                    }
                                    // Every rebuild scrolls back to the top and puts focus and
                                    // cursor on the list.
                                    Canvas2.resetScroll();
                                    focus = 0;
                                    cursor = 0;
                                }
                            }
                        }
                        else if(tab == TAB_MAIL)
                        {
                            byte prevSubTab = mailSubTab;
                            // A pending outside switch is applied after prevSubTab was taken, so
                            // the comparison below sees a change and builds that sub tab.
                            if(mailTabPending)
                            {
                                mailTabPending = false;
                                mailSubTab = mailTabNext;
                            }

                            // Taps on the button row move the cursor; taps on the three sub tab
                            // buttons set mailSubTab, which the comparison below turns into a
                            // rebuild.
                            if(InputState.isTapped(1, readMarkRect[0], readMarkRect[1], readMarkRect[2], readMarkRect[3]))
                            {
                                cursor = 1;
                                focus = 0;
                                DeviceInfo.playClick();
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, deleteRect[0], deleteRect[1], deleteRect[2], deleteRect[3]))
                            {
                                cursor = 2;
                                focus = 0;
                                DeviceInfo.playClick();
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, mailInboxRect[0], mailInboxRect[1], mailInboxRect[2], mailInboxRect[3]))
                            {
                                mailSubTab = 0;
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, mailOutboxRect[0], mailOutboxRect[1], mailOutboxRect[2], mailOutboxRect[3]))
                            {
                                mailSubTab = 1;
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, mailComposeRect[0], mailComposeRect[1], mailComposeRect[2], mailComposeRect[3]))
                            {
                                mailSubTab = 2;
                                InputState.consume();
                            }

                            mailTab:
                            {
                                // Key 8 past the compose sub tab moves to the system tab, and key
                                // 4 before sub tab 0 moves to the document tab.
                                if(InputState.isKeyPressed(8))
                                {
                                    if(mailSubTab >= 2)
                                    {
                                        TabStrip.select("menu", 3);
                                        InputState.consume();
                                        action = 1;
                                        break mailTab;
                                    }
                                    mailSubTab++;
                                }
                                else if(InputState.isKeyPressed(4))
                                {
                                    if(mailSubTab == 0)
                                    {
                                        TabStrip.select("menu", 1);
                                        InputState.consume();
                                        action = 1;
                                        break mailTab;
                                    }
                                    mailSubTab--;
                                }

                                if(prevSubTab == mailSubTab && mailSubTab != -1)
                                {
                                    if(mailSubTab == 2)
                                    {
                                        // Text from the three input fields is copied back every
                                        // frame; an empty result leaves the stored value
                                        // unchanged.
                                        String nameText = InputState.getInput("receiver");
                                        if(!nameText.equals(""))
                                            receiverName = InputState.getInput("receiver");
                                        String titleText = InputState.getInput("title");
                                        if(!titleText.equals(""))
                                            mailTitle = InputState.getInput("title");
                                        String contentText = InputState.getInput("content");
                                        if(!contentText.equals(""))
                                            mailContent = InputState.getInput("content");

                                        // composeMode follows the receiver on every frame, so
                                        // typing the fixed name by hand selects send type 1 just
                                        // as compose button 2 does.
                                        if(receiverName.equals("客服"))
                                            composeMode = 1;
                                        else
                                            composeMode = 0;

                                        // Field order matches cursor values 0-6: the three
                                        // receiver buttons, the receiver, title and content
                                        // fields, then the send button; drawMailList highlights by
                                        // the same indices.
                                        short[][] fields = new short[7][];
                                        fields[0] = pickFriendRect;
                                        fields[1] = pickContactRect;
                                        fields[2] = serviceRect;
                                        fields[3] = recvFieldRect;
                                        fields[4] = titleFieldRect;
                                        fields[5] = contentFieldRect;
                                        fields[6] = composeSendRect;
                                        // navigate's result is read as: 7 hands focus to the
                                        // confirm button, 100+i activates field i, -100-i focuses
                                        // field i without activating it, and any other value
                                        // except -1 becomes the cursor. For example 104 sets
                                        // cursor 4 and opens the title input.
                                        byte selectedField = (byte)InputState.navigate(cursor, fields);
                                        if(selectedField == 7)
                                            action = 1;
                                        else if(selectedField >= 100)
                                        {
                                            // The cursor is set before openMailSelection runs,
                                            // because that method chooses its action from cursor.
                                            cursor = (byte)(selectedField - 100);
                                            focus = 0;
                                            openMailSelection();
                                        }
                                        else if(selectedField <= -100)
                                        {
                                            cursor = (byte)(-selectedField - 100);
                                            focus = 0;
                                        }
                                        else if(selectedField != -1)
                                            cursor = selectedField;
                                    }
                                    else
                                    {
                                        // Inbox and outbox share the button-row and list handling
                                        // of the other tabs, but activation through 0x10000 breaks
                                        // out at once.
                                        if(cursor != 0)
                                        {
                                            if(InputState.isKeyPressed(2))
                                            {
                                                if(cursor >= 2)
                                                {
                                                    action = 1;
                                                    break mailTab;
                                                }
                                                cursor++;
                                            }
                                            else
                                            {
                                                if(InputState.isKeyPressed(0x10000))
                                                {
                                                    openMailSelection();
                                                    break mailTab;
                                                }
                                                if(InputState.isKeyPressed(1))
                                                    cursor--;
                                            }
                                            InputState.resetKeys();
                                        }

                                        int listOp = SelectList.handleInput("mail", (focus == 0 && cursor == 0) ? 3 : 2);
                                        if(listOp >= 10000)
                                            openMailSelection();
                                        else if(listOp <= -100)
                                        {
                                            focus = 0;
                                            cursor = 0;
                                        }
                                        else if(listOp == SelectList.itemCount("mail") && cursor == 0)
                                            cursor = 1;
                                    }
                                }
                                else
                                {
                                    if(mailSubTab != 0 && mailSubTab != -1)
                                    {
                                        if(mailSubTab == 1)
                                        {
                                            // Entering the outbox sends request 4378 and shows the
                                            // box-1 entries already stored; onOutbox rebuilds the
                                            // list again when the reply arrives and this sub tab
                                            // is still shown.
                                            NetSender.send((short)4378, new byte[]{1});
                                            reloadOutbox();
                                        }
                                        else if(mailSubTab == 2)
                                        {
                                            // Compose layout. With a list 200 wide and 300 high,
                                            // titleY 30, padding 30, lineHeight 20 and scale 5:
                                            // keyW 60, gap (200-180)/4 = 5, gapY (300-30-60-60)/6
                                            // = 25, contentWidth 160, contentHeight 300-30-60-100
                                            // = 110.
                                            SelectList.clearItems("mail");
                                            int keyW = 50 + 2 * scale;
                                            int titleY = TipPanel.elementHeight(12);
                                            gapY = (listRect[3] - titleY - 2 * padding - 3 * lineHeight) / 6;
                                            int gap = (listRect[2] - keyW * 3) / 4;
                                            // The three receiver buttons share one row gapY below
                                            // the sub tab strip, with gap before, between and
                                            // after them.
                                            pickFriendRect = new short[]{(short)(listRect[0] + gap), (short)(listRect[1] + titleY + gapY), (short)keyW,
                                                (short)padding};
                                            pickContactRect = new short[]{(short)(listRect[0] + gap * 2 + keyW), (short)(listRect[1] + titleY + gapY),
                                                (short)keyW, (short)padding};
                                            serviceRect = new short[]{(short)(listRect[0] + gap * 3 + keyW * 2),
                                                (short)(listRect[1] + titleY + gapY), (short)keyW, (short)padding};
                                            // The send button is centred on the screen, gapY above
                                            // the list's bottom edge.
                                            composeSendRect = new short[]{(short)((screenWidth - keyW) / 2), (short)(listRect[1] + listRect[3] - padding - gapY),
                                                (short)keyW, (short)padding};
                                            // The field box takes four fifths of the list width;
                                            // fields are half of that.
                                            contentWidth = (listRect[2] << 2) / 5;
                                            contentHeight = listRect[3] - titleY - 2 * padding - 4 * gapY;
                                            // Fields start gapY below the receiver button row.
                                            int baseY = serviceRect[1] + padding + gapY;
                                            int fieldW = contentWidth / 2;
                                            int lblW = Canvas2.textWidth("收件人：");
                                            // Label and field are centred together; the label
                                            // width comes from the receiver label text and the
                                            // field starts right after it.
                                            int lblX = (screenWidth - lblW - fieldW) / 2;
                                            int spacing = (contentHeight - 3 * lineHeight) / 4;
                                            // Fields are spaced evenly: field n (1-3) starts at
                                            // baseY + n*spacing + (n-1)*lineHeight, so with
                                            // spacing (110-60)/4 = 12 and lineHeight 20 they start
                                            // 12, 44 and 76 px below baseY.
                                            recvFieldRect = new short[]{(short)(lblX + lblW), (short)(baseY + spacing), (short)fieldW,
                                                (short)lineHeight};
                                            titleFieldRect = new short[]{(short)(lblX + lblW), (short)(baseY + 2 * spacing + lineHeight), (short)fieldW,
                                                (short)lineHeight};
                                            contentFieldRect = new short[]{(short)(lblX + lblW), (short)(baseY + 3 * spacing + 2 * lineHeight),
                                                (short)fieldW, (short)lineHeight};
                                            cursor = 0;
                                        }
                                    }
                                    else
                                    {
                                        // Sub tab 0 or -1 shows kind 32 in any read state.
                                        mailSubTab = 0;
                                        SelectList.remove("mail");
                                        SelectList.create("mail", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                            (short)(listRect[3] - TipPanel.elementHeight(12))});
                                        currentIds = filterMessages(32, 2);
                                        for(int i = 0; i < currentIds.length; i++)
                                            SelectList.addItem("mail", rowHeight);
                                    }
                                    // As in the document tab, every rebuild scrolls to the top and
                                    // moves focus and cursor to the list.
                                    Canvas2.resetScroll();
                                    cursor = 0;
                                    focus = 0;
                                }
                            }
                        }
                        else if(tab == TAB_SYS)
                        {
                            byte prevSubTab = sysSubTab;
                            // Same tap handling as the document tab, with the four system sub tab
                            // buttons.
                            if(InputState.isTapped(1, readMarkRect[0], readMarkRect[1], readMarkRect[2], readMarkRect[3]))
                            {
                                cursor = 1;
                                focus = 0;
                                DeviceInfo.playClick();
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, deleteRect[0], deleteRect[1], deleteRect[2], deleteRect[3]))
                            {
                                cursor = 2;
                                focus = 0;
                                DeviceInfo.playClick();
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, sysSubTabRect[0], sysSubTabRect[1], sysSubTabRect[2], sysSubTabRect[3]))
                            {
                                sysSubTab = 0;
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, sysSubTabRect2[0], sysSubTabRect2[1], sysSubTabRect2[2], sysSubTabRect2[3]))
                            {
                                sysSubTab = 1;
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, sysSubTabRect3[0], sysSubTabRect3[1], sysSubTabRect3[2], sysSubTabRect3[3]))
                            {
                                sysSubTab = 2;
                                InputState.consume();
                            }
                            else if(InputState.isTapped(1, sysSubTabRect4[0], sysSubTabRect4[1], sysSubTabRect4[2], sysSubTabRect4[3]))
                            {
                                sysSubTab = 3;
                                InputState.consume();
                            }

                            sysTab:
                            {
                                // Key 8 stops at system sub tab 3 because there is no later main
                                // tab; key 4 before sub tab 0 returns to the mail tab.
                                if(InputState.isKeyPressed(8))
                                {
                                    if(sysSubTab < 3)
                                        sysSubTab++;
                                }
                                else if(InputState.isKeyPressed(4))
                                {
                                    if(sysSubTab == 0)
                                    {
                                        TabStrip.select("menu", 2);
                                        InputState.consume();
                                        action = 1;
                                        break sysTab;
                                    }
                                    sysSubTab--;
                                }

                                if(prevSubTab == sysSubTab && sysSubTab != -1)
                                {
                                    if(cursor != 0)
                                    {
                                        if(InputState.isKeyPressed(2))
                                        {
                                            if(cursor >= 2)
                                            {
                                                action = 1;
                                                break sysTab;
                                            }
                                            cursor++;
                                        }
                                        else if(InputState.isKeyPressed(0x10000))
                                            openSysSelection();
                                        else if(InputState.isKeyPressed(1))
                                            cursor--;
                                        // Keys are cleared after any button-row step so the list
                                        // below does not act on the same press.
                                        InputState.resetKeys();
                                    }

                                    // The system list is read with the same result codes as the
                                    // other lists.
                                    int listOp = SelectList.handleInput("sys", (focus == 0 && cursor == 0) ? 3 : 2);
                                    if(listOp >= 10000)
                                        openSysSelection();
                                    else if(listOp <= -100)
                                    {
                                        focus = 0;
                                        cursor = 0;
                                    }
                                    else if(listOp == SelectList.itemCount("sys") && cursor == 0)
                                        cursor = 1;
                                }
                                else
                                {
                                    if(sysSubTab != 0 && sysSubTab != -1)
                                    {
                                        if(sysSubTab == 1)
                                        {
                                            SelectList.remove("sys");
                                            SelectList.create("sys", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                                            // System sub tabs 1, 2 and 3 list kinds 48, 49 and 50
                                            // in any read state.
                                            currentIds = filterMessages(48, 2);
                                            for(int i = 0; i < currentIds.length; i++)
                                                SelectList.addItem("sys", rowHeight);
                                        }
                                        else if(sysSubTab == 2)
                                        {
                                            SelectList.remove("sys");
                                            SelectList.create("sys", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                                            currentIds = filterMessages(49, 2);
                                            for(int i = 0; i < currentIds.length; i++)
                                                SelectList.addItem("sys", rowHeight);
                                        }
                                        else if(sysSubTab == 3)
                                        {
                                            SelectList.remove("sys");
                                            SelectList.create("sys", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                                            currentIds = filterMessages(50, 2);
                                            for(int i = 0; i < currentIds.length; i++)
                                                SelectList.addItem("sys", rowHeight);
                                        }
                                    }
                                    else
                                    {
                                        sysSubTab = 0;
                                        SelectList.remove("sys");
                                        SelectList.create("sys", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                            (short)(listRect[3] - TipPanel.elementHeight(12))});
                                        // Sub tab 0 gathers unread kinds 47 to 51.
                                        currentIds = filterMessages(51, 0);
                                        for(int i = 0; i < currentIds.length; i++)
                                            SelectList.addItem("sys", rowHeight);
                                    }
                                    Canvas2.resetScroll();
                                    cursor = 0;
                                    focus = 0;
                                }
                            }
                        }

                        // Applies the focus change asked for by the tab handling; action stays -1
                        // when nothing asked.
                        if(action == 0)
                            focus = 0;
                        else if(action == 1)
                            focus = 1;
                    }
                    else
                    {
                        // Rebuild branch, taken when the strip selection differs from tab or new
                        // mail arrived. Each tab recreates its list and the rectangles of its sub
                        // tab strip.
                        tab = selected;
                        if(tab == TAB_ALL)
                        {
                            // Two text lines plus 4 px, at least 50: lineHeight 20 gives 44,
                            // raised to 50; lineHeight 28 gives 60.
                            rowHeight = (short)(2 * (lineHeight + 2));
                            if(rowHeight < 50)
                                rowHeight = 50;
                            SelectList.resetAll();
                            // The all tab lists every box-0 id in slot order, so a row index is
                            // also a slot index.
                            currentIds = messageIds(0);
                            // The all list uses the full listRect since it has no sub tab strip;
                            // rows are added only when create returns 0.
                            if(SelectList.create("all", listRect) == 0)
                            {
                                for(int i = 0; i < currentIds.length; i++)
                                    SelectList.addItem("all", rowHeight);
                            }
                            // Cursor and focus go to the list, and scrolling restarts at the top.
                            cursor = 0;
                            focus = 0;
                            Canvas2.resetScroll();
                        }
                        else if(tab == TAB_DOC)
                        {
                            rowHeight = (short)(2 * (lineHeight + 2));
                            if(rowHeight < 50)
                                rowHeight = 50;
                            SelectList.resetAll();
                            SelectList.create("doc", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                            // Four sub tab buttons start 5 px in; the 5 px gap is dropped when
                            // four buttons plus 15 px exceed the list width. At scale 5 the
                            // buttons are 50 wide, so a list narrower than 215 px gets no gaps.
                            int btnW = 40 + 2 * scale;
                            int gap = 5;
                            if(btnW * 4 + 15 > listRect[2])
                                gap = 0;
                            int btnH = TipPanel.elementHeight(12);
                            // With btnW 50 and gap 5 the buttons start at x0+5, x0+60, x0+115 and
                            // x0+170.
                            docSubTabRect = new short[]{(short)(listRect[0] + 5), listRect[1], (short)btnW, (short)btnH};
                            docSubTabRect2 = new short[]{(short)(listRect[0] + 5 + btnW + gap), listRect[1], (short)btnW, (short)btnH};
                            docSubTabRect3 = new short[]{(short)(listRect[0] + 5 + 2 * (btnW + gap)), listRect[1], (short)btnW, (short)btnH};
                            docSubTabRect4 = new short[]{(short)(listRect[0] + 5 + 3 * (btnW + gap)), listRect[1], (short)btnW, (short)btnH};
                            cursor = 0;
                            // -1 makes the next pass build this tab as sub tab 0.
                            docSubTab = -1;
                        }
                        else if(tab == TAB_MAIL)
                        {
                            rowHeight = (short)(2 * (lineHeight + 2));
                            if(rowHeight < 50)
                                rowHeight = 50;
                            SelectList.resetAll();
                            SelectList.create("mail", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                            int btnW = 40 + 2 * scale;
                            int btnH = TipPanel.elementHeight(12);
                            // The three mail sub tab buttons always keep a 5 px gap.
                            mailInboxRect = new short[]{(short)(listRect[0] + 5), listRect[1], (short)btnW, (short)btnH};
                            mailOutboxRect = new short[]{(short)(listRect[0] + 5 + btnW + 5), listRect[1], (short)btnW, (short)btnH};
                            mailComposeRect = new short[]{(short)(listRect[0] + 5 + 2 * (btnW + 5)), listRect[1], (short)btnW, (short)btnH};
                            cursor = 0;
                            // Starting at -1 with mailTabPending set makes the next pass switch to
                            // mailTabNext, which is 0 until requestComposeTab sets it to 2.
                            mailSubTab = -1;
                            mailTabPending = true;
                            composeMode = 0;
                        }
                        else if(tab == TAB_SYS)
                        {
                            rowHeight = (short)(2 * (lineHeight + 2));
                            if(rowHeight < 50)
                                rowHeight = 50;
                            // The system tab removes only its own list instead of resetting every
                            // list.
                            SelectList.remove("sys");
                            SelectList.create("sys", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
                                (short)(listRect[3] - TipPanel.elementHeight(12))});
                            int btnW = 40 + 2 * scale;
                            int btnH = TipPanel.elementHeight(12);
                            int gap = 5;
                            if(btnW * 4 + 15 > listRect[2])
                                gap = 0;
                            // Same four-button strip as the document tab, including the gap rule.
                            sysSubTabRect = new short[]{(short)(listRect[0] + 5), listRect[1], (short)btnW, (short)btnH};
                            sysSubTabRect2 = new short[]{(short)(listRect[0] + 5 + btnW + gap), listRect[1], (short)btnW, (short)btnH};
                            sysSubTabRect3 = new short[]{(short)(listRect[0] + 5 + 2 * (btnW + gap)), listRect[1], (short)btnW, (short)btnH};
                            sysSubTabRect4 = new short[]{(short)(listRect[0] + 5 + 3 * (btnW + gap)), listRect[1], (short)btnW, (short)btnH};
                            cursor = 0;
                            sysSubTab = -1;
                        }
                    }
                }
            }

            // Activation by soft key or 0x10000. From the confirm button the screen resets its
            // scroll and layouts and returns -1; from the list area the current tab's open method
            // acts on the cursor position.
            if(clickResult == 2 || doByEnter)
            {
                if(focus == 1)
                {
                    // Widget state is reset before leaving so a later open() starts from scratch.
                    InputState.consume();
                    ScrollBar.reset("menu");
                    Canvas2.resetScroll();
                    UiLayout.resetAll();
                    UiLayout.resetAll();
                    return -1;
                }
                if(focus == 0)
                {
                    // Each tab's open method reads cursor and its own list selection.
                    if(tab == TAB_ALL)
                        openAllSelection();
                    else if(tab == TAB_DOC)
                        openDocSelection();
                    else if(tab == TAB_MAIL)
                        openMailSelection();
                    else if(tab == TAB_SYS)
                        openSysSelection();
                }
            }
        }
        else if(mode == MODE_READ)
        {
            // The read view returns to the home tabs when updateReadView reports 0.
            if(updateReadView() == 0)
                mode = MODE_HOME;
        }
        else if(mode == MODE_BATTLE)
        {
            // Set by the delete and return buttons of the report view; the cleanup at the end of
            // this branch then leaves for MODE_HOME.
            boolean close = false;
            if(battleState == 0)
            {
                String bName = "battle";
                boolean doByEnter = false;
                battleInput:
                {
                    // Report tabs: tab 0 shows the report rows with four check buttons, tab 1 the
                    // spoils text, tab 2 the generals list; the "battle" button row below holds
                    // result, course, delete and return.
                    int clickResult = TipPanel.pollSoftKey();
                    if(clickResult == 0)
                    {
                        // Kept to tell whether this frame changed tab, which decides between
                        // content input and building content.
                        byte prevTab = battleTab;
                        TabStrip.handleInput(bName, 3);
                        battleTab = (byte)TabStrip.selected(bName);
                        // Key 1 on the first bottom button hands focus back to the tab content.
                        if(battleFocus == 1 && UiLayout.focus(bName) == 0 && InputState.isKeyPressed(1))
                        {
                            battleFocus = 0;
                            InputState.consume();
                        }
                        // 0x40000 jumps straight to the last bottom button and ends input for this
                        // frame.
                        if(InputState.isKeyPressed(0x40000))
                        {
                            battleFocus = 1;
                            DeviceInfo.playClick();
                            UiLayout.setFocus(bName, UiLayout.buttonCount(bName) - 1);
                            InputState.consume();
                            break battleInput;
                        }
                        // The button row gets mode 3 while it has focus. An event ending in 2 is
                        // treated as activation and one ending in 1 as the row taking focus.
                        String uiEvent = UiLayout.handleInput(bName, (battleFocus == 1) ? 3 : 2);
                        if(uiEvent.endsWith("2"))
                        {
                            doByEnter = true;
                            InputState.consume();
                        }
                        else if(uiEvent.endsWith("1"))
                        {
                            battleFocus = 1;
                            InputState.consume();
                            break battleInput;
                        }

                        // Same tab as last frame: handle its content; otherwise the else branches
                        // build the content for the tab just selected.
                        if(prevTab == battleTab)
                        {
                            int newFocus = -1;
                            if(battleTab == 0)
                            {
                                String dName = "battledetail";
                                // Key 2 on the last check button moves focus down to the bottom
                                // buttons.
                                if(UiLayout.focus("battledetail") == UiLayout.buttonCount(dName) - 1 && InputState.isKeyPressed(2)
                                        && battleFocus == 0)
                                {
                                    InputState.consume();
                                    newFocus = 1;
                                }
                                else
                                {
                                    // Kept to notice when the focused check button changes, which
                                    // moves the scroll offset.
                                    byte prevButton = UiLayout.focus(dName);
                                    String detailEvent = UiLayout.handleInput(dName, (battleFocus == 0) ? 3 : 2);
                                    if(detailEvent.endsWith("2"))
                                    {
                                        openBattleDetail();
                                        InputState.consume();
                                        newFocus = 0;
                                    }
                                    else if(detailEvent.endsWith("1"))
                                    {
                                        InputState.consume();
                                        newFocus = 0;
                                    }
                                    else
                                    {
                                        // The detail area scrolls with mode 2 while the check
                                        // buttons take input.
                                        ScrollBar.handleInput(dName, 2);
                                        byte button = UiLayout.focus(dName);
                                        // When the focused check button changes, scroll state
                                        // entry 5 jumps: to 0 for the first button, and for the
                                        // third and fourth to entry 7 minus entry 3 when that is
                                        // positive; the second button leaves it as is.
                                        if(prevButton != button)
                                        {
                                            if(button == 0)
                                                ScrollBar.getState(dName)[5] = 0;
                                            else
                                            {
                                                int offset;
                                                if(button > 1 && (offset = ScrollBar.getState(dName)[7] - ScrollBar.getState(dName)[3]) > 0)
                                                    ScrollBar.getState(dName)[5] = (short)offset;
                                            }
                                        }
                                        // keep the check buttons next to their rows while the text scrolls
                                        String[] btnName = {"battledetail_check1", "battledetail_check2",
                                            "battledetail_check3", "battledetail_check4"};
                                        // Check buttons start below the first three text rows and
                                        // are spaced by the taller of lineHeight and padding: with
                                        // lineHeight 20, padding 30 and no scroll they sit at
                                        // firstY, +30, +60 and +90, ending at popupX +
                                        // readRect[2].
                                        int firstY = readRect[1] + 5 + 3 * lineHeight;
                                        int rowH = lineHeight > padding ? lineHeight : padding;
                                        short offY = ScrollBar.getState(dName)[5];
                                        UiLayout.move(dName, btnName[0], TipPanel.popupX + readRect[2] - buttonWidth, firstY - offY);
                                        UiLayout.move(dName, btnName[1], TipPanel.popupX + readRect[2] - buttonWidth, firstY + rowH - offY);
                                        UiLayout.move(dName, btnName[2], TipPanel.popupX + readRect[2] - buttonWidth, firstY + rowH * 2 - offY);
                                        UiLayout.move(dName, btnName[3], TipPanel.popupX + readRect[2] - buttonWidth, firstY + rowH * 3 - offY);
                                    }
                                }
                            }
                            else if(battleTab == 1)
                            {
                                // The spoils tab has nothing to focus, so focus stays on the
                                // bottom buttons.
                                battleFocus = 1;
                            }
                            else if(battleTab == 2)
                            {
                                String gName = "battleGene";
                                // Generals list: with no rows, or when the list returns its item
                                // count, focus goes to the bottom buttons; results of -100 or less
                                // and 10000 or more keep it in the list.
                                int listOp = SelectList.handleInput("battleGene", (battleFocus == 0) ? 3 : 2);
                                if(SelectList.itemCount(gName) <= 0 && battleFocus == 0)
                                    newFocus = 1;
                                else if(listOp == SelectList.itemCount(gName) && battleFocus == 0)
                                {
                                    battleFocus = 1;
                                    InputState.consume();
                                    newFocus = 1;
                                }
                                else if(listOp <= -100)
                                {
                                    battleFocus = 0;
                                    InputState.consume();
                                    newFocus = 0;
                                }
                                else if(listOp >= 10000)
                                {
                                    battleFocus = 0;
                                    InputState.consume();
                                    newFocus = 0;
                                }
                            }
                            // -1 means no step asked to move focus this frame.
                            if(newFocus >= 0)
                                battleFocus = (byte)newFocus;
                        }
                        else if(battleTab == 0)
                        {
                            String dName = "battledetail";
                            String[] btnName = {"battledetail_check1", "battledetail_check2", "battledetail_check3",
                                "battledetail_check4"};
                            // Entering the detail tab recreates its four check buttons.
                            UiLayout.clear(dName, true);
                            UiLayout.define(btnName[0], 8, 2545, 2545, "查看", buttonWidth);
                            UiLayout.define(btnName[1], 8, 2545, 2545, "查看", buttonWidth);
                            UiLayout.define(btnName[2], 8, 2545, 2545, "查看", buttonWidth);
                            UiLayout.define(btnName[3], 8, 2545, 2545, "查看", buttonWidth);
                            // Positions are set only when the layout is empty after clearing; the
                            // scroll handling above moves them afterwards.
                            if(UiLayout.size(dName) == 0)
                            {
                                int firstY = readRect[1] + 5 + 3 * lineHeight;
                                int rowH = lineHeight > padding ? lineHeight : padding;
                                UiLayout.place(dName, btnName[0], TipPanel.popupX + readRect[2] - buttonWidth, firstY);
                                UiLayout.place(dName, btnName[1], TipPanel.popupX + readRect[2] - buttonWidth, firstY + rowH);
                                UiLayout.place(dName, btnName[2], TipPanel.popupX + readRect[2] - buttonWidth, firstY + rowH * 2);
                                UiLayout.place(dName, btnName[3], TipPanel.popupX + readRect[2] - buttonWidth, firstY + rowH * 3);
                            }
                            // Scroll area covers readRect down to readHeight; content is three
                            // text rows, four button rows and 10 px, e.g. 3*20 + 4*30 + 10 = 190
                            // with lineHeight 20 and padding 30.
                            ScrollBar.reset(dName);
                            ScrollBar.setBounds(dName, new short[]{readRect[0], readRect[1], readRect[2], readHeight});
                            int rowH = lineHeight > padding ? lineHeight : padding;
                            ScrollBar.setContentSize(dName, readRect[2], 3 * lineHeight + (rowH << 2) + 10);
                        }
                        else if(battleTab != 1 && battleTab == 2)
                        {
                            // Entering the generals tab rebuilds its list with one 60 px row per
                            // general text of the open message, when those texts are loaded.
                            String gName = "battleGene";
                            SelectList.remove("battleGene");
                            if(SelectList.create(gName, new short[]{readRect[0], readRect[1], readRect[2], readHeight}) == 0
                                    && battleGeneTexts != null && battleGeneTexts[currentIndex] != null)
                            {
                                for(int i = 0; i < battleGeneTexts[currentIndex].length; i++)
                                    SelectList.addItem(gName, 60);
                            }
                        }
                    }

                    if(clickResult == 2 || doByEnter)
                    {
                        if(battleFocus == 1)
                        {
                            // Bottom buttons in order: 0 fight result, 1 course pages, 2 delete, 3
                            // return.
                            byte button = UiLayout.focus(bName);
                            if(button == 0)
                            {
                                // Levels 5 and 7 show one toast and level 11 another, without a
                                // request; every other level opens the fight result view.
                                if(msgLevels[currentIndex] != 5 && msgLevels[currentIndex] != 7)
                                {
                                    if(msgLevels[currentIndex] == 11)
                                        TipPanel.showToast("通过世界聊天信息和抢城夺宝-查看上轮结果,可以查看抢城夺宝结果.");
                                    else
                                    {
                                        // The result text is requested only while it is absent; a
                                        // cached text is shown at once, and onFightResult re-lays
                                        // out the view when the reply arrives.
                                        if(contentTexts[currentIndex] == null)
                                        {
                                            // Payload is the open message id as a long, sent as
                                            // request 4383.
                                            long id = currentMessageId;
                                            String dName = "reqFightResult";
                                            DataReader.begin("reqFightResult");
                                            DataReader.writeLong(dName, id);
                                            byte[] msgData = DataReader.toBytes(dName);
                                            DataReader.end(dName);
                                            NetSender.send((short)4383, msgData);
                                        }
                                        // The view is laid out before the reply, so its scroll
                                        // size is set only if the text was already cached.
                                        initFightResultView();
                                        battleState = 2;
                                    }
                                }
                                else
                                    TipPanel.showToast("攻打黄巾贼和攻占资源点没有战役结果!");
                            }
                            else if(button == 1)
                            {
                                // The course view starts on page 1 and asks the server for page 1
                                // of this message.
                                initProcessView(0);
                                battleState = 1;
                                requestCombatCourse(currentMessageId, 1);
                            }
                            else if(button == 2)
                            {
                                // Deletes this single message with scope -1; onDeleteResult later
                                // rebuilds the home layout.
                                requestDelete(0, -1, msgIds[0][currentIndex]);
                                TipPanel.showWaiting("删除指定邮件");
                                close = true;
                            }
                            else if(button == 3)
                                close = true;
                        }
                        else if(battleFocus == 0 && battleTab == 0)
                            openBattleDetail();
                    }
                }
            }
            else if(battleState == 1)
            {
                // When the course view reports 0 the report view is rebuilt from scratch.
                if(updateProcessView() == 0)
                {
                    battleState = 0;
                    // The tab selected before is restored with battleTab at -1, so the next update
                    // builds that tab's content.
                    int selected = TabStrip.selected("battle");
                    initBattleView();
                    if(selected >= 0 && selected < 3)
                    {
                        battleTab = -1;
                        TabStrip.select("battle", selected);
                    }
                }
            }
            else if(battleState == 2)
            {
                int scroll;
                // Fight result: a scroll result of 2, or the whole text fitting (entry 3 at least
                // entry 7) while focus is on the text, moves focus to the return button.
                if((scroll = ScrollBar.handleInput("battle", (detailFocus == 0) ? 3 : 2)) == 2
                        || ScrollBar.getState("battle")[3] >= ScrollBar.getState("battle")[7] && detailFocus == 0)
                {
                    detailFocus = 1;
                    // The key is consumed only when the scroll handler itself reported 2.
                    if(scroll == 2)
                        InputState.consume();
                }
                int clickResult = TipPanel.pollSoftKey();
                boolean doByEnter = false;
                // Tapping return or pressing 0x40000 only plays the click; leaving needs the soft
                // key or 0x10000 with focus on the return button.
                if(InputState.isTapped(1, detailReturnRect[0], detailReturnRect[1], detailReturnRect[2], detailReturnRect[3]))
                {
                    DeviceInfo.playClick();
                    InputState.consume();
                }
                else if(InputState.isKeyPressed(0x40000))
                {
                    DeviceInfo.playClick();
                    InputState.consume();
                }
                else if(detailFocus == 1)
                {
                    if(InputState.isKeyPressed(1))
                        detailFocus = 0;
                    else if(InputState.isKeyPressed(0x10000))
                        doByEnter = true;
                }
                // Activation with focus on return goes back to the report tabs; with focus on the
                // text the key is swallowed.
                if(doByEnter || clickResult == 2)
                {
                    if(detailFocus == 1)
                        battleState = 0;
                    else
                        InputState.consume();
                }
            }
            else if(battleState == 3)
            {
                // Lose view: the same tab, button and list scheme as the report view, with tab 0 a
                // list of loseUnitNames and tab 1 a troop table.
                String loseName = "enemylose";
                boolean doByEnter = false;
                boolean done = false;
                loseInput:
                {
                    int clickResult = TipPanel.pollSoftKey();
                    if(clickResult == 0)
                    {
                        byte prevTab = loseTab;
                        TabStrip.handleInput(loseName, 3);
                        loseTab = (byte)TabStrip.selected(loseName);
                        // Key 1, pressed or repeating, on the first button hands focus back to the
                        // tab content.
                        if(loseFocus == 1 && UiLayout.focus(loseName) == 0 && (InputState.isKeyPressed(1) || InputState.isKeyRepeated(1)))
                        {
                            loseFocus = 0;
                            InputState.consume();
                        }
                        // 0x40000 jumps to the last button and ends input for this frame.
                        if(InputState.isKeyPressed(0x40000))
                        {
                            loseFocus = 1;
                            DeviceInfo.playClick();
                            UiLayout.setFocus(loseName, UiLayout.buttonCount(loseName) - 1);
                            InputState.consume();
                            break loseInput;
                        }
                        // The button row gets mode 3 while it has focus; events ending in 2 and 1
                        // are read as in the report view.
                        String uiEvent = UiLayout.handleInput(loseName, (loseFocus == 1) ? 3 : 2);
                        if(uiEvent.endsWith("2"))
                        {
                            doByEnter = true;
                            InputState.consume();
                        }
                        else if(uiEvent.endsWith("1"))
                        {
                            loseFocus = 1;
                            InputState.consume();
                            break loseInput;
                        }

                        // Same tab as last frame: handle its content; otherwise build the content
                        // of the new tab.
                        if(prevTab == loseTab)
                        {
                            int newFocus = -1;
                            if(loseTab == 0)
                            {
                                String gName = "battleloseGene";
                                // Results of the generals list move focus as in the report view's
                                // generals tab.
                                int listOp = SelectList.handleInput("battleloseGene", (loseFocus == 0) ? 3 : 2);
                                if(SelectList.itemCount(gName) <= 0 && loseFocus == 0)
                                    newFocus = 1;
                                else if(listOp == SelectList.itemCount(gName) && loseFocus == 0)
                                {
                                    loseFocus = 1;
                                    InputState.consume();
                                    newFocus = 1;
                                }
                                else if(listOp <= -100)
                                {
                                    loseFocus = 0;
                                    InputState.consume();
                                    newFocus = 0;
                                }
                                else if(listOp >= 10000)
                                {
                                    loseFocus = 0;
                                    InputState.consume();
                                    newFocus = 0;
                                }
                            }
                            else if(loseTab == 1)
                            {
                                // Troop table: a scroll result of 2, or every row visible while
                                // focus is on the table, sends focus to the return button.
                                int scroll = ScrollBar.handleInput("battle", (loseFocus == 0) ? 3 : 2);
                                if(scroll == 2 || ScrollBar.getState("battle")[3] >= ScrollBar.getState("battle")[7] && loseFocus == 0)
                                {
                                    InputState.consume();
                                    newFocus = 1;
                                }
                            }
                            // Only an explicit request changes focus.
                            if(newFocus >= 0)
                                loseFocus = (byte)newFocus;
                        }
                        else if(loseTab == 0)
                        {
                            String gName = "battleloseGene";
                            SelectList.remove("battleloseGene");
                            // The list height is contentHeight, which initLoseView set to one
                            // button row less than readRect.
                            if(SelectList.create(gName, new short[]{readRect[0], readRect[1], readRect[2], (short)contentHeight}) == 0
                                    && loseUnitNames != null && loseUnitNames[currentIndex] != null)
                            {
                                for(int i = 0; i < loseUnitNames[currentIndex].length; i++)
                                    SelectList.addItem(gName, 60);
                            }
                        }
                        else if(loseTab == 1)
                        {
                            // Builds lostUnitIds in two passes: count the union, then fill it with
                            // all lostUnits ids followed by each enemyUnits id not among them.
                            // With lostUnits ids {3, 5} and enemyUnits ids {5, 7} the result is
                            // {3, 5, 7}.
                            ScrollBar.reset("battle");
                            ScrollBar.setBounds("battle", new short[]{readRect[0], (short)(readRect[1] + 5), readRect[2], (short)(contentHeight - 10)});
                            int deadCount = 0;
                            // Either source may be missing for this slot; a missing one
                            // contributes no ids.
                            if(lostUnits != null && lostUnits[currentIndex] != null)
                                deadCount = lostUnits[currentIndex].length;
                            int fullSize = deadCount;
                            if(enemyUnits != null && enemyUnits[currentIndex] != null)
                            {
                                for(int i = 0; i < enemyUnits[currentIndex].length; i++)
                                {
                                    boolean unique = true;
                                    for(int j = 0; j < deadCount; j++)
                                    {
                                        if(enemyUnits[currentIndex][i][0] == lostUnits[currentIndex][j][0])
                                        {
                                            unique = false;
                                            break;
                                        }
                                    }
                                    if(unique)
                                        fullSize++;
                                }
                            }
                            // Sized exactly from the count pass.
                            lostUnitIds = new short[fullSize];
                            int filled = 0;
                            if(lostUnits != null && lostUnits[currentIndex] != null)
                            {
                                filled = lostUnits[currentIndex].length;
                                for(int i = 0; i < filled; i++)
                                    lostUnitIds[i] = lostUnits[currentIndex][i][0];
                            }
                            int next = filled;
                            if(enemyUnits != null && enemyUnits[currentIndex] != null)
                            {
                                for(int i = 0; i < enemyUnits[currentIndex].length; i++)
                                {
                                    boolean unique = true;
                                    for(int j = 0; j < filled; j++)
                                    {
                                        if(enemyUnits[currentIndex][i][0] == lostUnits[currentIndex][j][0])
                                        {
                                            unique = false;
                                            break;
                                        }
                                    }
                                    if(unique)
                                        lostUnitIds[next++] = enemyUnits[currentIndex][i][0];
                                }
                            }
                            // One extra lineHeight for the header row, so three ids give
                            // 4*lineHeight.
                            int listH = lineHeight * lostUnitIds.length + lineHeight;
                            ScrollBar.setContentSize("battle", contentWidth - 10, listH);
                        }
                    }
                    // Only activation with focus on the return button ends this view.
                    done = (clickResult == 2 || doByEnter) && loseFocus == 1;
                }
                if(done)
                    battleState = 0;
            }
            else if(battleState == 4)
            {
                // Enemy view: like the lose view, with tab 0 listing enemyUnitNames and tab 1 the
                // loseUnitCounts table sized by initEnemyTroopScroll.
                String eneName = "enemyEnelose";
                boolean doByEnter = false;
                boolean done = false;
                eneInput:
                {
                    // Same soft-key, focus and button-row scheme as the lose view.
                    int clickResult = TipPanel.pollSoftKey();
                    if(clickResult == 0)
                    {
                        int prevTab = eneTab;
                        TabStrip.handleInput(eneName, 3);
                        eneTab = (byte)TabStrip.selected(eneName);
                        if(eneFocusValue == 1 && UiLayout.focus(eneName) == 0 && (InputState.isKeyPressed(1) || InputState.isKeyRepeated(1)))
                        {
                            eneFocusValue = 0;
                            InputState.consume();
                        }
                        if(InputState.isKeyPressed(0x40000))
                        {
                            DeviceInfo.playClick();
                            eneFocusValue = 1;
                            UiLayout.setFocus(eneName, UiLayout.buttonCount(eneName) - 1);
                            InputState.consume();
                            break eneInput;
                        }
                        String uiEvent = UiLayout.handleInput(eneName, (eneFocusValue == 1) ? 3 : 2);
                        if(uiEvent.endsWith("2"))
                        {
                            doByEnter = true;
                            InputState.consume();
                        }
                        else if(uiEvent.endsWith("1"))
                        {
                            eneFocusValue = 1;
                            InputState.consume();
                            break eneInput;
                        }

                        if(prevTab == eneTab)
                        {
                            int newFocus = -1;
                            if(eneTab == 0)
                            {
                                String gName = "battleEneGene";
                                int listOp = SelectList.handleInput("battleEneGene", (eneFocusValue == 0) ? 3 : 2);
                                if(SelectList.itemCount(gName) <= 0 && eneFocusValue == 0)
                                    newFocus = 1;
                                else if(listOp == SelectList.itemCount(gName) && eneFocusValue == 0)
                                {
                                    eneFocusValue = 1;
                                    InputState.consume();
                                    newFocus = 1;
                                }
                                else if(listOp <= -100)
                                {
                                    eneFocusValue = 0;
                                    InputState.consume();
                                    newFocus = 0;
                                }
                                else if(listOp >= 10000)
                                {
                                    eneFocusValue = 0;
                                    InputState.consume();
                                    newFocus = 0;
                                }
                            }
                            else if(eneTab == 1)
                            {
                                int scroll = ScrollBar.handleInput("battle", (eneFocusValue == 0) ? 3 : 2);
                                if(scroll == 2 || ScrollBar.getState("battle")[3] >= ScrollBar.getState("battle")[7] && eneFocusValue == 0)
                                {
                                    InputState.consume();
                                    newFocus = 1;
                                }
                            }
                            if(newFocus >= 0)
                                eneFocusValue = (byte)newFocus;
                        }
                        else if(eneTab == 0)
                        {
                            String gName = "battleEneGene";
                            SelectList.remove("battleEneGene");
                            if(SelectList.create(gName, new short[]{readRect[0], readRect[1], readRect[2], (short)contentHeight}) == 0
                                    && enemyUnitNames != null && enemyUnitNames[currentIndex] != null)
                            {
                                for(int i = 0; i < enemyUnitNames[currentIndex].length; i++)
                                    SelectList.addItem(gName, 60);
                            }
                        }
                        else if(eneTab == 1)
                            initEnemyTroopScroll();
                    }
                    // Only activation with focus on the return button ends this view.
                    done = (clickResult == 2 || doByEnter) && eneFocusValue == 1;
                }
                if(done)
                    battleState = 0;
            }

            // Leaving the report drops the widgets the report views registered, so the next report
            // builds fresh ones.
            if(close)
            {
                ScrollBar.reset("battle");
                TabStrip.reset("battle");
                TabStrip.reset("enemylose");
                UiLayout.clear("battle", true);
                UiLayout.clear("battledetail", true);
                UiLayout.clear("enemylose", true);
                SelectList.remove("battleGene");
                SelectList.remove("battleloseGene");
                mode = MODE_HOME;
            }
        }
        else if(mode == MODE_MAIL_READ)
        {
            if(updateReadView() == 0)
                mode = MODE_HOME;
        }
        else if(mode == MODE_MESSAGE_DETAIL)
        {
            if(updateMessageDetail() == 0)
                mode = MODE_HOME;
        }
        else if(mode == MODE_SYS_READ)
        {
            if(updateSysDetail() == 0)
                mode = MODE_HOME;
        }
        else if(mode == MODE_CONFIRM)
        {
            // Confirm dialog: choice 0 sends the delete or mark-read request for confirmTarget and
            // shows the waiting text; the mode stays MODE_CONFIRM until onDeleteResult calls
            // layout(), which returns to MODE_HOME. Choice 1 cancels to the home tabs.
            int choice = TipPanel.confirmResult();
            if(choice == 0)
            {
                String cmd = "";
                if(confirmAction == 0)
                {
                    // Scope-based requests carry id -1.
                    requestDelete(0, confirmTarget, -1L);
                    cmd = "删除全部";
                }
                else if(confirmAction == 1)
                {
                    requestDelete(1, confirmTarget, -1L);
                    cmd = "全部已读";
                }
                TipPanel.showWaiting(cmd);
            }
            else if(choice == 1)
                mode = MODE_HOME;
        }
        return 0;
    }

    /**
     * Paints whatever update() left in mode, reading the rectangles and widget states that the
     * init methods built.
     */
    public static void draw()
    {
        // One-frame shade requested when a view opens.
        if(redrawPending)
        {
            redrawPending = false;
            Canvas2.fillShade(1714690, 80, 0, 0, DeviceInfo.width(), DeviceInfo.height());
        }

        // With a dialog up, the home screen is drawn under a shade and the dialog on top, whatever
        // the mode.
        if(TipPanel.active)
        {
            drawMenu();
            Canvas2.fillShade(1714690, 80, 0, 0, DeviceInfo.width(), DeviceInfo.height());
            TipPanel.drawDialog();
            return;
        }

        // the list may have grown since the message was opened
        currentIndex = openedIndexBase + (messageIds(0).length - openedCountBase);

        // The recomputation above shifts currentIndex by the number of box-0 entries added since
        // opening: opened at slot 2 with 10 entries and now 12, it becomes 4, which matches
        // readMessageList putting new entries before old ones.
        if(mode == MODE_HOME)
        {
            drawMenu();
            return;
        }
        if(mode == MODE_READ)
        {
            drawReadView();
            return;
        }
        if(mode == MODE_BATTLE)
        {
            if(battleState == 0)
            {
                // Report tabs: title bar, tab strip and bottom buttons, then the selected tab's
                // content.
                TipPanel.drawBox(6, TipPanel.popupX + 1, TipPanel.popupY, TipPanel.popupW - 2, 60);
                TipPanel.drawButton(TipPanel.popupX, TipPanel.popupY, 9, TipPanel.popupW, 2911, false);
                TabStrip.draw("battle");
                UiLayout.draw("battle", battleFocus == 1, true);
                if(battleTab == 0)
                {
                    // Report rows are drawn under a clip and shifted by scroll entry 5, the same
                    // offset that moves the check buttons in update().
                    TipPanel.drawBox(5, readRect[0], readRect[1], readRect[2] + 5, readHeight);
                    ScrollBar.drawScrollBar("battledetail", readRect[2] + TipPanel.popupX + 3, readRect[1], readHeight);
                    short offY = ScrollBar.getState("battledetail")[5];
                    int[] clip = Canvas2.getClip();
                    // The clip is restored after the rows so later drawing is not cut.
                    Canvas2.setClip(readRect[0], readRect[1] + 5, readRect[2] + 5, readHeight - 10);
                    int wideRow = lineHeight > padding ? lineHeight : padding;
                    int tx = readRect[0] + 5;
                    int ty = readRect[1] + 5 - offY;
                    String failed = "内容获取失败";
                    // Seven labels with their values; the last four show counts from the report,
                    // and any part not loaded yet shows a fixed failure text.
                    String[] txt = {"时间:", "目标:", "结果:", "俘虏将领:",
                        "被俘将领:", "消灭敌兵:", "损失兵力:"};
                    String[] value = {
                        msgDates == null && msgDates[0] == null ? failed : TipPanel.formatTime(msgDates[0][currentIndex]),
                        msgWarStrings != null && msgWarStrings[currentIndex] != null ? msgWarStrings[currentIndex] : failed,
                        msgWarStrings2 != null && msgWarStrings2[currentIndex] != null ? msgWarStrings2[currentIndex] : failed,
                        enemyUnitNames != null && enemyUnitNames[currentIndex] != null
                            ? enemyUnitNames[currentIndex].length + "" : failed,
                        loseUnitNames != null && loseUnitNames[currentIndex] != null
                            ? loseUnitNames[currentIndex].length + "" : failed,
                        msgWarStrings != null && msgWarStrings[currentIndex] != null ? msgCounts[currentIndex] + "" : failed,
                        msgWarStrings != null && msgWarStrings[currentIndex] != null ? msgCounts2[currentIndex] + "" : failed};
                    // Rows 0-2 are lineHeight apart; from row 3 the row index is multiplied by the
                    // taller of lineHeight and padding.
                    for(int i = 0; i < txt.length; i++)
                    {
                        int rowH = lineHeight;
                        if(i >= 3)
                            rowH = wideRow;
                        TipPanel.drawText(txt[i], tx, ty + i * rowH, 0, 13421772);
                        TipPanel.drawText(value[i], tx + Canvas2.textWidth(txt[i]), ty + i * rowH, 0, 8321219);
                    }
                    // The check buttons draw inside the same clip, highlighted while focus is on
                    // the tab content.
                    UiLayout.draw("battledetail", battleFocus == 0, false);
                    Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
                }
                else
                {
                    // Tab 2 draws the generals list and returns; only tab 1 continues to the
                    // spoils text.
                    if(battleTab != 1)
                    {
                        if(battleTab == 2)
                            drawBattleGenerals();
                        return;
                    }
                    TipPanel.drawBox(5, readRect[0], readRect[1], readRect[2], readHeight);
                    int lx = readRect[0] + 5;
                    int ly = readRect[1] + 5;
                    // Spoils: null shows the failure text, an empty string a fixed no-spoils text,
                    // anything else is wrapped into the box.
                    if(spoilsTexts != null && spoilsTexts[currentIndex] != null)
                    {
                        if(spoilsTexts[currentIndex].equals(""))
                        {
                            TipPanel.drawText("没有战利品!", lx, ly, 0, 13421772);
                            return;
                        }
                        Canvas2.setColor(13421772);
                        // drawWrapped gets the text origin and a clip origin, here both the box
                        // corner less the 5 px margin.
                        Canvas2.drawWrapped(spoilsTexts[currentIndex], lx, ly, lx, ly, readRect[2] - 10, readHeight - 10);
                        return;
                    }
                    TipPanel.drawText("内容获取失败", lx, ly, 0, 13421772);
                }
            }
            else if(battleState == 1)
            {
                drawProcessView();
            }
            else if(battleState == 2)
            {
                // Fight result: a header with title and date, then the scrolled result text and
                // the return button.
                drawFrameById((short)2921);
                int mx = TipPanel.popupX + 5;
                int my = TipPanel.bodyY + 5;
                TipPanel.drawBox(5, mx, my, contentWidth, 2 * lineHeight + 6);
                // Header lines come from box 0, since reports are only listed from box 0.
                TipPanel.drawText(msgTitles[0][currentIndex], mx + 5, my + 5, 0, 16383799);
                TipPanel.drawText(TipPanel.formatTime(msgDates[0][currentIndex]), mx + 5, my + 5 + lineHeight, 0, 16383799);
                int sy = my + (2 * lineHeight + 11);
                TipPanel.drawBox(5, mx, sy, contentWidth, contentHeight);
                ScrollBar.drawScrollBar("battle", mx + contentWidth - 5, sy + 3, contentHeight - 6);
                // null means the reply has not arrived; an empty string means the report has no
                // result text.
                if(contentTexts[currentIndex] == null)
                    TipPanel.drawTextLine("内容获取中...", mx + 5, sy + 5, 8321219, 0, 0);
                else if(contentTexts[currentIndex].equals(""))
                    TipPanel.drawTextLine("没有战役结果内容!", mx + 5, sy + 5, 8321219, 0, 0);
                else
                {
                    Canvas2.setColor(8321219);
                    // The text origin moves up by the scroll offset while the clip stays at the
                    // box top.
                    Canvas2.drawWrapped(contentTexts[currentIndex], mx + 5, sy - ScrollBar.getState("battle")[5] + 5, mx + 5, sy + 5,
                        contentWidth - 20, contentHeight - 10);
                }
                // The return button is highlighted while detailFocus is 1.
                TipPanel.drawButton(detailReturnRect[0], detailReturnRect[1], 8, detailReturnRect[2], 2547, detailFocus == 1);
            }
            else if(battleState == 3)
            {
                // Lose view: title, tab strip, the selected tab's content and the return button.
                TipPanel.drawBox(6, TipPanel.popupX + 1, TipPanel.popupY, TipPanel.popupW - 2, 60);
                TipPanel.drawButton(TipPanel.popupX, TipPanel.popupY, 9, TipPanel.popupW, 3132, false);
                TabStrip.draw("enemylose");
                if(loseTab == 0)
                    drawLoseGenerals();
                else if(loseTab == 1)
                    drawLoseTroops();
                UiLayout.draw("enemylose", loseFocus == 1, true);
            }
            else if(battleState == 4)
            {
                // Enemy view: same frame; here the button row is drawn before the content.
                TipPanel.drawBox(6, TipPanel.popupX + 1, TipPanel.popupY, TipPanel.popupW - 2, 60);
                TipPanel.drawButton(TipPanel.popupX, TipPanel.popupY, 9, TipPanel.popupW, 3107, false);
                TabStrip.draw("enemyEnelose");
                UiLayout.draw("enemyEnelose", eneFocusValue == 1, true);
                if(eneTab == 0)
                    drawEnemyGenerals();
                else if(eneTab == 1)
                    drawEnemyTroops();
            }
            return;
        }
        if(mode == MODE_MAIL_READ)
        {
            drawReadView();
            return;
        }
        if(mode == MODE_MESSAGE_DETAIL)
        {
            if(messageMode == 0)
            {
                drawFrameById((short)2815);
                // Mail detail: kind 32 reads box 0, anything else box 1.
                int box = (openedKind == 32) ? 0 : 1;
                int mx = TipPanel.popupX + 5;
                int my = TipPanel.bodyY + 5;
                // Title box, sender and date box, and the scrolled body box are stacked with 5 px
                // between them.
                TipPanel.drawBox(5, mx, my, contentWidth, lineHeight + 6);
                TipPanel.drawText("标题：" + msgTitles[box][currentIndex], mx + 5, my + 3, 0, 16383799);
                int sy = my + (lineHeight + 11);
                TipPanel.drawBox(5, mx, sy, contentWidth, 2 * lineHeight + 6);
                TipPanel.drawText("发件人：", mx + 5, sy + 3, 0, 3381657);
                TipPanel.drawText(msgSenders[box][currentIndex], mx + 5 + Canvas2.textWidth("发件人："), sy + 3, 0, 15121270);
                String time = TipPanel.formatTime(msgDates[box][currentIndex]);
                TipPanel.drawText(time, mx + 5, sy + 3 + lineHeight, 0, 13421772);
                sy = sy + (2 * lineHeight + 11);
                TipPanel.drawBox(5, mx, sy, contentWidth, contentHeight);
                // The scroll bar tracks the "battle" scroll state that initMessageDetail set up.
                ScrollBar.drawScrollBar("battle", mx + contentWidth - 7, sy + 5, contentHeight - 10);
                String content = "内容获取失败";
                short screenY = ScrollBar.getState("battle")[5];
                if(msgBodies[box][currentIndex] != null)
                    content = msgBodies[box][currentIndex];
                // A body not loaded yet shows the fixed failure text until onMessageContent stores
                // it.
                Canvas2.drawWrapped(content, mx + 5, sy + 5 - screenY, mx + 5, sy + 5, contentWidth - 10, contentHeight - 10);
                UiLayout.draw("mesDetail", detailFocus == 1, true);
            }
            else if(messageMode == 1)
                drawMailerChooser();
            else if(messageMode == 2)
            {
                // The clan sub view runs ClanMenu's update from draw as well; state -1 closes it
                // and 1 draws it.
                int state = ClanMenu.update();
                if(state != 0)
                {
                    if(state == -1)
                        ClanMenu.close();
                    else if(state == 1)
                        ClanMenu.draw();
                }
            }
            return;
        }
        if(mode == MODE_SYS_READ)
        {
            drawFrameById((short)2814);
            int mx = TipPanel.popupX + 5;
            int my = TipPanel.bodyY + 5;
            TipPanel.drawBox(5, mx, my, contentWidth, lineHeight + 6);
            // The title scrolls as a marquee only when it is wider than its box.
            Canvas2.drawMarquee("recent", msgTitles[0][currentIndex], mx + 5, my + (lineHeight + 6 - lineHeight) / 2, contentWidth - 8,
                Canvas2.textWidth(msgTitles[0][currentIndex]) > contentWidth - 8, 13421772);
            int sy = my + (lineHeight + 11);
            TipPanel.drawBox(5, mx, sy, contentWidth, contentHeight);
            ScrollBar.drawScrollBar("battle", mx + contentWidth - 7, sy + 5, contentHeight - 10);
            String content = "内容获取失败";
            short screenY = ScrollBar.getState("battle")[5];
            if(msgBodies[0][currentIndex] != null)
                content = msgBodies[0][currentIndex];
            Canvas2.drawWrapped(content, mx + 5, sy + 5 - screenY, mx + 5, sy + 5, contentWidth - 10, contentHeight - 10);
            // The date sits in its own box under the body.
            sy = sy + (contentHeight + 5);
            TipPanel.drawBox(5, mx, sy, contentWidth, lineHeight + 6);
            String time = TipPanel.formatTime(msgDates[0][currentIndex]);
            TipPanel.drawText(time, mx + 5, sy + 3, 0, 13421772);
            // The delete and return buttons built in openMessage are highlighted while detailFocus
            // is 1.
            UiLayout.draw("sysDetail", detailFocus == 1, true);
            return;
        }
        if(mode == MODE_CONFIRM)
        {
            // The confirm mode draws only the dialog.
            TipPanel.drawDialog();
        }
    }

    /**
     * Drops the whole message store; messageIds and filterMessages then return empty arrays, and
     * the next readMessageList allocates the box it reads.
     */
    public static void clearMessages()
    {
        msgIds = null;
        msgKinds = null;
        msgTimes = null;
        msgSenders = null;
        msgTitles = null;
        msgBodies = null;
        msgDates = null;
        msgRead = null;
        msgLevels = null;
        msgWarStrings = null;
        msgWarStrings2 = null;
        enemyUnitNames = null;
        loseUnitNames = null;
        msgCounts = null;
        loseUnitCounts = null;
        msgCounts2 = null;
        lostUnits = null;
        enemyUnits = null;
        spoilsTexts = null;
        battleGeneTexts = null;
        contentTexts = null;
    }

    /**
     * Builds the home geometry and re-registers the four main tabs. The frame is the screen width
     * less 20 but at least 240, centred: width 320 gives x 10 and width 300, width 240 gives x 0
     * and width 240. The panel is inset 10 px at the sides and 35 px top and bottom.
     */
    private static void layout()
    {
        mode = MODE_HOME;
        // btnH is the height of image 1876; the list starts that far below the panel top, plus 5
        // px.
        int btnH = Background.height(1876, 0);
        int panelH = screenHeight;
        int screenW;
        if((screenW = screenWidth - 20) < 240)
            screenW = 240;
        screenRect = new short[]{(short)((screenWidth - screenW) / 2), (short)((screenHeight - panelH) / 2), (short)screenW, (short)panelH};
        panelRect = new short[]{(short)(screenRect[0] + 10), (short)(screenRect[1] + 35), (short)(screenRect[2] - 20), (short)(screenRect[3] - 70)};
        listRect = new short[]{(short)(panelRect[0] + 5), (short)(panelRect[1] + btnH + 5), (short)(panelRect[2] - 10),
            (short)(panelRect[3] - btnH - 10)};
        // The three bottom buttons share one row 3 px below the panel: read-mark at the left,
        // delete centred on the screen, confirm at the right.
        int bw = 50 + 2 * scale;
        confirmRect = new short[]{(short)(panelRect[0] + panelRect[2] - bw - 2), (short)(panelRect[1] + panelRect[3] + 3), (short)bw, (short)padding};
        readMarkRect = new short[]{(short)(panelRect[0] + 2), (short)(panelRect[1] + panelRect[3] + 3), (short)bw, (short)padding};
        deleteRect = new short[]{(short)((screenWidth - bw) / 2), (short)(panelRect[1] + panelRect[3] + 3), (short)bw, (short)padding};
        // The tab strip is reset before adding tabs, so repeated layout() calls do not stack tabs.
        TabStrip.reset("menu");
        TabStrip.setBounds("menu", panelRect);
        for(int i = 0; i < buttonIds.length; i++)
            TabStrip.addTab("menu", buttonIds[i], null);
        // Focus on the confirm button and tab -1, so the next update rebuilds the selected tab.
        focus = 1;
        tab = -1;
    }

    /**
     * Switches the main tab from outside; only 1-3 are accepted, and tab -1 makes the next update
     * rebuild.
     */
    public static void selectTab(int t)
    {
        if(t > 0 && t <= 3)
        {
            tab = -1;
            TabStrip.select("menu", t);
        }
    }

    /**
     * Home screen: background, header box, tab strip, the tab's list and a header line with unread
     * and total counts.
     */
    private static void drawMenu()
    {
        TipPanel.drawBox(1, 0, 0, screenWidth, screenHeight);
        TipPanel.drawBox(6, panelRect[0], screenRect[1] + 6, panelRect[2], listRect[1] - screenRect[1]);
        TabStrip.draw("menu");
        String count = "";
        if(tab == TAB_ALL)
        {
            // All tab count: unread messages of kinds 15-19, 47-51 and 30-34 over the number of
            // box-0 entries.
            count = (filterMessages(19, 0).length + filterMessages(51, 0).length + filterMessages(34, 0).length) + "/"
                + messageIds(0).length;
            drawAllList();
        }
        else if(tab == TAB_DOC)
        {
            // The other tabs count unread over all messages of their group, e.g. kinds 15-19 for
            // documents.
            count = filterMessages(19, 0).length + "/" + filterMessages(19, 2).length;
            drawDocList();
        }
        else if(tab == TAB_MAIL)
        {
            count = filterMessages(34, 0).length + "/" + filterMessages(34, 2).length;
            drawMailList();
        }
        else if(tab == TAB_SYS)
        {
            count = filterMessages(51, 0).length + "/" + filterMessages(51, 2).length;
            drawSysList();
        }
        // The header line is centred in the band above the panel: band height 35 and lineHeight 20
        // put it 7 px below the frame top.
        TipPanel.drawTextLine("消息列表:" + count, panelRect[0] + 5,
            screenRect[1] + (panelRect[1] - screenRect[1] - lineHeight) / 2, 8321219, 0, 0);
        // The confirm button is highlighted while focus is 1.
        TipPanel.drawButton(confirmRect[0], confirmRect[1], 8, confirmRect[2], 2547, focus == 1);
    }

    /**
     * Acts on the all tab's cursor: 0 opens the selected row, 2 and 1 open a confirm dialog to
     * delete or mark read every message, with scope 1.
     */
    private static void openAllSelection()
    {
        if(cursor == 0)
        {
            int listIndex = SelectList.selectedIndex("all");
            // The all list is messageIds(0) in slot order, so the row index also serves as the
            // slot for the kind lookup.
            openMessage(currentIds[listIndex], msgKinds[0][listIndex]);
            return;
        }
        if(cursor == 2)
        {
            mode = MODE_CONFIRM;
            confirmAction = 0;
            confirmTarget = 1;
            TipPanel.showDialog("是否删除全部消息", 0);
            return;
        }
        if(cursor == 1)
        {
            mode = MODE_CONFIRM;
            confirmAction = 1;
            confirmTarget = 1;
            TipPanel.showDialog("是否标记已读全部消息", 0);
        }
    }

    /**
     * Draws the all list: rows outside the visible band are skipped, and each row shows a
     * read-state icon, the date and a title that scrolls only when hovered and too wide.
     */
    private static void drawAllList()
    {
        short lx = listRect[0];
        short ly = listRect[1];
        if(SelectList.itemCount("all") <= 0)
        {
            TipPanel.drawBox(5, lx, ly, listRect[2], listRect[3]);
            TipPanel.drawTextLine("列表为空", lx + 5, ly + 10, 8321219, 0, 0);
        }
        else
        {
            // The scroll bar runs along the list's right edge.
            SelectList.drawScrollBar("all", listRect[0] + listRect[2] - 5, listRect[1], listRect[3]);
            int[] r = Canvas2.getClip();
            Canvas2.setClip(listRect[0], listRect[1], listRect[2], listRect[3]);
            short offY = SelectList.getState("all")[4];
            for(int k = 0; k < SelectList.itemCount("all"); k++)
            {
                int idx;
                // A row is drawn when any part of it falls within the list height after
                // subtracting the scroll offset in list state entry 4.
                if((idx = SelectList.itemY("all", k)) + rowHeight - offY > 0 && idx - offY <= listRect[3])
                {
                    boolean hover = focus == 0 && cursor == 0 && SelectList.selectedIndex("all") == k;
                    TipPanel.drawBox(5, lx, ly + idx - offY, listRect[2] - 10, rowHeight);
                    // Rows hold ids, so the slot is looked up to read the title, date and read
                    // flag.
                    int msgIndex = indexOfMessage(0, currentIds[k]);
                    byte read = msgRead[0][msgIndex];
                    String infoTitle = msgTitles[0][msgIndex];
                    long date = msgDates[0][msgIndex];
                    // Read flag 0 picks the first icon, any other flag the second.
                    int imgId = (read == 0) ? 1993 : 1994;
                    int imgHeight = Background.height(imgId, 0);
                    int imgWidth = Background.width(imgId, 0);
                    // The icon is centred vertically on the first text line.
                    Background.draw(imgId, lx + 5, ly + idx - offY + (lineHeight - imgHeight) / 2, 0);
                    TipPanel.drawText(TipPanel.formatTime(date), lx + 10 + imgWidth, ly + idx - offY, 0, 8421504);
                    // Each row has its own marquee key so their scroll positions stay apart.
                    Canvas2.drawMarquee("allmail" + k, infoTitle, lx + 5, ly + idx - offY + lineHeight, listRect[2] - 16,
                        hover && listRect[2] - 16 < Canvas2.textWidth(infoTitle), 6280918);
                    // The hover frame is drawn only while the list itself has focus.
                    if(hover)
                        TipPanel.drawBox(3, lx - 2, ly + idx - 3 - offY, listRect[2] - 6, rowHeight + 6);
                }
            }
            Canvas2.setClip(r[0], r[1], r[2], r[3]);
        }
        // Read-mark and delete buttons are highlighted by cursor 1 and 2 while focus is in the
        // list area.
        TipPanel.drawButton(readMarkRect[0], readMarkRect[1], 8, readMarkRect[2], 2641, focus == 0 && cursor == 1);
        TipPanel.drawButton(deleteRect[0], deleteRect[1], 8, deleteRect[2], 2640, focus == 0 && cursor == 2);
    }

    /**
     * Like openAllSelection, but the kind comes from the row's slot and the scope is docSubTab+2,
     * so sub tabs 0-3 map to scopes 2-5.
     */
    private static void openDocSelection()
    {
        if(cursor == 0)
        {
            int listIndex = SelectList.selectedIndex("doc");
            int msgIndex = indexOfMessage(0, currentIds[listIndex]);
            openMessage(currentIds[listIndex], msgKinds[0][msgIndex]);
            return;
        }
        if(cursor == 2)
        {
            mode = MODE_CONFIRM;
            confirmAction = 0;
            TipPanel.showDialog("是否删除此部分公文", 0);
            // The dialog is shown before confirmTarget is set; nothing reads it until the dialog
            // answers.
            confirmTarget = (byte)(docSubTab + 2);
            return;
        }
        if(cursor == 1)
        {
            mode = MODE_CONFIRM;
            confirmAction = 1;
            confirmTarget = (byte)(docSubTab + 2);
            TipPanel.showDialog("是否标记已读此部分公文", 0);
        }
    }

    /**
     * Same row drawing as the all list, shifted below the document sub tab strip, followed by the
     * four sub tab buttons with the active one highlighted.
     */
    private static void drawDocList()
    {
        int listTabH = TipPanel.elementHeight(12);
        short lx = listRect[0];
        int ly = listRect[1] + listTabH;
        if(SelectList.itemCount("doc") <= 0)
        {
            TipPanel.drawBox(5, lx, ly, listRect[2], listRect[3] - listTabH);
            TipPanel.drawTextLine("列表为空", lx + 5, ly + 10, 8321219, 0, 0);
        }
        else
        {
            // Scroll bar and clip cover the list below the sub tab strip.
            SelectList.drawScrollBar("doc", listRect[0] + listRect[2] - 5, ly, listRect[3] - listTabH);
            int[] r = Canvas2.getClip();
            Canvas2.setClip(listRect[0], ly, listRect[2], listRect[3] - listTabH);
            short offY = SelectList.getState("doc")[4];
            for(int k = 0; k < SelectList.itemCount("doc"); k++)
            {
                int idx;
                if((idx = SelectList.itemY("doc", k)) + rowHeight - offY > 0 && idx - offY <= listRect[3])
                {
                    boolean hover = focus == 0 && cursor == 0 && SelectList.selectedIndex("doc") == k;
                    TipPanel.drawBox(5, lx, ly + idx - offY, listRect[2] - 10, rowHeight);
                    int msgIndex = indexOfMessage(0, currentIds[k]);
                    byte read = msgRead[0][msgIndex];
                    String infoTitle = msgTitles[0][msgIndex];
                    long date = msgDates[0][msgIndex];
                    int imgId = (read == 0) ? 1993 : 1994;
                    int imgHeight = Background.height(imgId, 0);
                    int imgWidth = Background.width(imgId, 0);
                    Background.draw(imgId, lx + 5, ly + idx - offY + (lineHeight - imgHeight) / 2, 0);
                    TipPanel.drawText(TipPanel.formatTime(date), lx + 10 + imgWidth, ly + idx - offY, 0, 8421504);
                    Canvas2.drawMarquee("docmail" + k, infoTitle, lx + 5, ly + idx - offY + lineHeight, listRect[2] - 16,
                        hover && listRect[2] - 16 < Canvas2.textWidth(infoTitle), 6280918);
                    if(hover)
                        TipPanel.drawBox(3, lx - 2, ly + idx - 3 - offY, listRect[2] - 6, rowHeight + 6);
                }
            }
            Canvas2.setClip(r[0], r[1], r[2], r[3]);
        }
        // Each sub tab button swaps to its highlighted image id while active.
        TipPanel.drawButton(docSubTabRect[0], docSubTabRect[1], 12, docSubTabRect[2], (docSubTab == 0) ? 2405 : 2410, docSubTab == 0);
        TipPanel.drawButton(docSubTabRect2[0], docSubTabRect2[1], 12, docSubTabRect2[2], (docSubTab == 1) ? 2406 : 2411, docSubTab == 1);
        TipPanel.drawButton(docSubTabRect3[0], docSubTabRect3[1], 12, docSubTabRect3[2], (docSubTab == 2) ? 2407 : 2412, docSubTab == 2);
        TipPanel.drawButton(docSubTabRect4[0], docSubTabRect4[1], 12, docSubTabRect4[2], (docSubTab == 3) ? 2408 : 2413, docSubTab == 3);
        TipPanel.drawButton(readMarkRect[0], readMarkRect[1], 8, readMarkRect[2], 2641, focus == 0 && cursor == 1);
        TipPanel.drawButton(deleteRect[0], deleteRect[1], 8, deleteRect[2], 2640, focus == 0 && cursor == 2);
    }

    /**
     * Sets mailTabNext to 2 and flags it pending; the mail tab switches to compose on its next
     * pass.
     */
    public static void requestComposeTab(int index)
    {
        mailTabPending = true;
        mailTabNext = 2;
    }

    /**
     * Acts on the mail tab's cursor by sub tab: open, mark read or delete in sub tab 0; open or
     * delete in sub tab 1; field actions in compose.
     */
    private static void openMailSelection()
    {
        if(mailSubTab == 0)
        {
            if(cursor == 0)
            {
                // Rows of sub tab 0 open as kind 32 and rows of sub tab 1 as kind 33, which
                // openMessage maps to boxes 0 and 1.
                openMessage(currentIds[SelectList.selectedIndex("mail")], (byte)32);
                return;
            }
            if(cursor == 2)
            {
                mode = MODE_CONFIRM;
                confirmAction = 0;
                // Scope 6 covers sub tab 0; sub tab 1 below uses scope 7.
                TipPanel.showDialog("是否删除全部收件箱", 0);
                confirmTarget = 6;
                return;
            }
            if(cursor == 1)
            {
                mode = MODE_CONFIRM;
                confirmAction = 1;
                confirmTarget = 6;
                TipPanel.showDialog("是否标记已读全部收件箱", 0);
            }
        }
        else if(mailSubTab == 1)
        {
            if(cursor == 0)
            {
                openMessage(currentIds[SelectList.selectedIndex("mail")], (byte)33);
                return;
            }
            if(cursor == 2)
            {
                mode = MODE_CONFIRM;
                confirmAction = 0;
                TipPanel.showDialog("是否删除全部发件箱", 0);
                confirmTarget = 7;
            }
        }
        else if(mailSubTab == 2)
        {
            // Compose cursor 0 requests the receiver list (6154) and opens the chooser, which
            // shows its waiting text until onMailerList arrives.
            if(cursor == 0)
            {
                mailerListPending = true;
                NetSender.send((short)6154, new byte[]{0});
                setMessageMode(1);
                mode = MODE_MESSAGE_DETAIL;
                return;
            }
            // Cursor 1 hands selection to PlayerInfoDialog and opens the chooser frame;
            // mailerListPending stays set until a list arrives.
            if(cursor == 1)
            {
                InputState.setMode(1);
                PlayerInfoDialog.setSource(0);
                PlayerInfoDialog.setPage(1);
                setMessageMode(1);
                mode = MODE_MESSAGE_DETAIL;
                mailerListPending = true;
                return;
            }
            // Cursor 2 fills the fixed receiver name that switches composeMode to 1.
            if(cursor == 2)
            {
                receiverName = "客服";
                InputState.commitInput();
                return;
            }
            if(cursor == 3)
            {
                // Cursors 3-5 open text input for receiver, title and content with length limits
                // 10, 20 and 100; the compose branch copies the text back on later frames.
                InputState.openInput("receiver", "收件人", receiverName, 0, 2, 10, 0, false);
                return;
            }
            if(cursor == 4)
            {
                InputState.openInput("title", "标题", mailTitle, 0, 0, 20, 0, false);
                return;
            }
            if(cursor == 5)
            {
                InputState.openInput("content", "内容", mailContent, 0, 0, 100, 0, false);
                return;
            }
            // Sending needs all three fields non-empty; each missing one shows its own toast and
            // stops.
            if(cursor == 6)
            {
                if(receiverName.equals(""))
                {
                    TipPanel.showToast("收件人不能为空");
                    return;
                }
                if(mailTitle.equals(""))
                {
                    TipPanel.showToast("标题不能为空");
                    return;
                }
                if(mailContent.equals(""))
                {
                    TipPanel.showToast("内容不能为空");
                    return;
                }
                // composeMode selects send type 0 or 1.
                if(composeMode == 0)
                    requestSend(0, receiverName, mailTitle, mailContent);
                else if(composeMode == 1)
                    requestSend(1, receiverName, mailTitle, mailContent);
                // After sending, the screen returns home with a waiting text and the compose
                // fields are emptied.
                mode = MODE_HOME;
                TipPanel.showWaiting("发送邮件。。");
                receiverName = "";
                mailTitle = "";
                mailContent = "";
                InputState.commitInput();
            }
        }
    }

    /**
     * Draws the mail tab: the compose form on sub tab 2, otherwise the list of the selected box,
     * and always the three sub tab buttons.
     */
    private static void drawMailList()
    {
        int listTabH = TipPanel.elementHeight(12);
        short lx = listRect[0];
        int ly = listRect[1] + listTabH;
        if(mailSubTab == 2)
        {
            // Compose buttons and fields are highlighted by cursor values 0-6 while focus is in
            // the list area.
            TipPanel.drawButton(pickFriendRect[0], pickFriendRect[1], 8, pickFriendRect[2], 2647, focus == 0 && cursor == 0);
            TipPanel.drawButton(pickContactRect[0], pickContactRect[1], 8, pickContactRect[2], 2637, focus == 0 && cursor == 1);
            TipPanel.drawButton(serviceRect[0], serviceRect[1], 8, serviceRect[2], 2638, focus == 0 && cursor == 2);
            TipPanel.drawButton(composeSendRect[0], composeSendRect[1], 8, composeSendRect[2], 2601, focus == 0 && cursor == 6);
            // The field box spans contentWidth, centred on the screen, starting gapY below the
            // receiver buttons.
            TipPanel.drawBox(5, (screenWidth - contentWidth) / 2, serviceRect[1] + padding + gapY, contentWidth, contentHeight);
            int fh = TipPanel.elementHeight(11);
            // Labels are right-aligned against their field's x.
            TipPanel.drawTextLine("收件人：", recvFieldRect[0] - Canvas2.textWidth("收件人："), recvFieldRect[1], 8321219, 0, 0);
            TipPanel.drawTextButton(recvFieldRect[0], recvFieldRect[1] + (lineHeight - fh) / 2, 11, recvFieldRect[2], receiverName,
                focus == 0 && cursor == 3);
            // The title and content labels are offset by the receiver label's width, so all three
            // labels start at the same x.
            TipPanel.drawTextLine("标题：", titleFieldRect[0] - Canvas2.textWidth("收件人："), titleFieldRect[1], 8321219, 0, 0);
            TipPanel.drawTextButton(titleFieldRect[0], titleFieldRect[1] + (lineHeight - fh) / 2, 11, titleFieldRect[2], "",
                focus == 0 && cursor == 4);
            // Title and content text are drawn clipped to the field width, in a different colour
            // while their field is focused.
            TipPanel.drawClippedText(mailTitle, titleFieldRect[0], titleFieldRect[1], titleFieldRect[2],
                (focus == 0 && cursor == 4) ? 16711680 : 15204202);
            TipPanel.drawTextLine("内容：", contentFieldRect[0] - Canvas2.textWidth("收件人："), contentFieldRect[1], 8321219, 0, 0);
            TipPanel.drawTextButton(contentFieldRect[0], contentFieldRect[1] + (lineHeight - fh) / 2, 11, contentFieldRect[2], "",
                focus == 0 && cursor == 5);
            TipPanel.drawClippedText(mailContent, contentFieldRect[0], contentFieldRect[1], contentFieldRect[2],
                (focus == 0 && cursor == 5) ? 16711680 : 15204202);
            // The field highlight steps by the distance between the receiver and title rows; with
            // spacing 12 and lineHeight 20 that is 32 px per field.
            if(cursor >= 3 && cursor <= 5 && focus == 0)
            {
                TipPanel.drawBox(3, contentFieldRect[0] - 4,
                    recvFieldRect[1] - 4 + (cursor - 3) * (titleFieldRect[1] - recvFieldRect[1]) + (lineHeight - fh) / 2,
                    contentFieldRect[2] + 8, TipPanel.elementHeight(11) + 8);
            }
        }
        else
        {
            // Non-compose sub tabs draw their list like the other tabs.
            if(SelectList.itemCount("mail") <= 0)
            {
                TipPanel.drawBox(5, lx, ly, listRect[2], listRect[3] - listTabH);
                TipPanel.drawTextLine("列表为空", lx + 5, ly + 10, 8321219, 0, 0);
            }
            else
            {
                SelectList.drawScrollBar("mail", listRect[0] + listRect[2] - 5, ly, listRect[3] - listTabH);
                int[] r = Canvas2.getClip();
                Canvas2.setClip(listRect[0], ly, listRect[2], listRect[3] - listTabH);
                short offY = SelectList.getState("mail")[4];
                for(int k = 0; k < SelectList.itemCount("mail"); k++)
                {
                    int idx;
                    if((idx = SelectList.itemY("mail", k)) + rowHeight - offY > 0 && idx - offY <= listRect[3])
                    {
                        boolean hover = focus == 0 && cursor == 0 && SelectList.selectedIndex("mail") == k;
                        TipPanel.drawBox(5, lx, ly + idx - offY, listRect[2] - 10, rowHeight);
                        // Sub tab 0 reads box 0 and sub tab 1 box 1.
                        int box = (mailSubTab == 0) ? 0 : 1;
                        int msgIndex = indexOfMessage(box, currentIds[k]);
                        byte read = msgRead[box][msgIndex];
                        String infoTitle = msgTitles[box][msgIndex];
                        long date = msgDates[box][msgIndex];
                        int imgId = (read == 0) ? 1993 : 1994;
                        int imgHeight = Background.height(imgId, 0);
                        int imgWidth = Background.width(imgId, 0);
                        Background.draw(imgId, lx + 5, ly + idx - offY + (lineHeight - imgHeight) / 2, 0);
                        TipPanel.drawText(TipPanel.formatTime(date), lx + 10 + imgWidth, ly + idx - offY, 0, 8421504);
                        TipPanel.drawText(infoTitle, lx + 5, ly + idx - offY + lineHeight, 0, 6280918);
                        Canvas2.drawMarquee("mailmail" + k, infoTitle, lx + 5, ly + idx - offY + lineHeight, listRect[2] - 16,
                            hover && listRect[2] - 16 < Canvas2.textWidth(infoTitle), 6280918);
                        if(hover)
                            TipPanel.drawBox(3, lx - 2, ly + idx - 3 - offY, listRect[2] - 6, rowHeight + 6);
                    }
                }
                Canvas2.setClip(r[0], r[1], r[2], r[3]);
            }
            TipPanel.drawButton(readMarkRect[0], readMarkRect[1], 8, readMarkRect[2], 2641, focus == 0 && cursor == 1);
            TipPanel.drawButton(deleteRect[0], deleteRect[1], 8, deleteRect[2], 2640, focus == 0 && cursor == 2);
        }
        // Each sub tab button swaps to its highlighted image id while active.
        TipPanel.drawButton(mailInboxRect[0], mailInboxRect[1], 12, mailInboxRect[2], (mailSubTab == 0) ? 2415 : 2419, mailSubTab == 0);
        TipPanel.drawButton(mailOutboxRect[0], mailOutboxRect[1], 12, mailOutboxRect[2], (mailSubTab == 1) ? 2416 : 2420, mailSubTab == 1);
        TipPanel.drawButton(mailComposeRect[0], mailComposeRect[1], 12, mailComposeRect[2], (mailSubTab == 2) ? 2417 : 2421, mailSubTab == 2);
    }

    /**
     * Rebuilds the mail list from box 1; when that box was never allocated the list is empty.
     */
    private static void reloadOutbox()
    {
        SelectList.remove("mail");
        SelectList.create("mail", new short[]{listRect[0], (short)(listRect[1] + TipPanel.elementHeight(12)), listRect[2],
            (short)(listRect[3] - TipPanel.elementHeight(12))});
        if(msgIds[1] != null)
            currentIds = messageIds(1);
        else
            currentIds = new long[0];
        // One row per stored box-1 id.
        for(int i = 0; i < currentIds.length; i++)
            SelectList.addItem("mail", rowHeight);
    }

    /**
     * Used by other screens to prefill the compose receiver.
     */
    public static void setReceiver(String name)
    {
        receiverName = name;
    }

    /**
     * Stores the arrays as given; mailerIds and mailerCodes keep their previous values.
     */
    public static void setMailers(String[] name, byte[] sex, byte[] level, String[] title)
    {
        mailerNames = name;
        mailerSexes = sex;
        mailerLevels = level;
        mailerTitles = title;
    }

    /**
     * Recreates the chooser: a return button at the bottom right and a list of 30 px rows, one per
     * mailer name, filling the popup body above the button; focus starts on the list.
     */
    public static void initMailerChooser()
    {
        String dName = "choosemailer";
        String[] btnName = {"choosemailer_return"};
        UiLayout.clear(dName, true);
        // The button is placed only when the layout is empty after clearing.
        UiLayout.define(btnName[0], 8, 2547, 2547, "", buttonWidth);
        if(UiLayout.size(dName) == 0)
            UiLayout.place(dName, btnName[0], TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth, TipPanel.popupY + TipPanel.popupH - 5 - padding);
        SelectList.remove(dName);
        // Rows are added only when create returns 0 and a name list exists.
        if(SelectList.create(dName, new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + 5), (short)(TipPanel.popupW - 10),
                (short)(TipPanel.bodyH - 15 - padding)}) == 0 && mailerNames != null)
        {
            for(int i = 0; i < mailerNames.length; i++)
                SelectList.addItem(dName, 30);
        }
        mailerPick = 0;
    }

    /**
     * Draws the chooser: rows once a list has arrived, otherwise a waiting or empty text chosen by
     * mailerListPending.
     */
    private static void drawMailerChooser()
    {
        drawFrameById((short)2907);
        String dName = "choosemailer";
        UiLayout.draw("choosemailer", mailerPick == 1, false);
        short lx = SelectList.getState(dName)[0];
        short ly = SelectList.getState(dName)[1];
        short lw = SelectList.getState(dName)[2];
        short lh = SelectList.getState(dName)[3];
        // Rows are drawn only when the list has items and no request is outstanding.
        if(SelectList.itemCount(dName) > 0 && !mailerListPending)
        {
            SelectList.drawScrollBar(dName, lx + lw, ly, lh);
            // Row box height: list state entry 5 divided by the row count, less 3 px between rows.
            int propY = SelectList.getState(dName)[5] / SelectList.itemCount(dName) - 3;
            short offY = SelectList.getState(dName)[4];
            int[] r = Canvas2.getClip();
            Canvas2.setClip(lx, ly, lw, lh);
            for(int i = 0; i < SelectList.itemCount(dName); i++)
            {
                int coordY;
                // Rows outside the visible band are skipped.
                if((coordY = SelectList.itemY(dName, i)) + propY - offY > 0 && coordY - offY <= lh)
                {
                    boolean hover = SelectList.selectedIndex(dName) == i && mailerPick == 0;
                    TipPanel.drawBox(5, lx, ly + coordY - offY, lw, propY);
                    int rowTop = ly - offY + coordY;
                    String name = mailerNames[i];
                    String cla = mailerTitles[i];
                    byte level = mailerLevels[i];
                    // Sex 0 picks the first label, any other value the second; the info line
                    // follows the name on the same row.
                    String sex = (mailerSexes[i] == 0) ? "女" : "男";
                    String info = sex + " (" + cla + " " + level + "级)";
                    TipPanel.drawTextLine(name, lx + 5, ly + coordY + (propY - lineHeight) / 2 - offY, 8321219, 0, 0);
                    TipPanel.drawTextLine(info, lx + 15 + Canvas2.textWidth(name) - 5, ly + coordY + (propY - lineHeight) / 2 - offY, 3381657, 0, 0);
                    if(hover)
                        TipPanel.drawBox(3, lx - 2, rowTop - 3, lw + 4, propY + 6);
                }
            }
            Canvas2.setClip(r[0], r[1], r[2], r[3]);
            return;
        }
        TipPanel.drawBox(5, lx, ly, lw, lh);
        TipPanel.drawTextLine(mailerListPending ? "列表请求中.." : "列表为空", lx + 5, ly + 10, 8321219, 0, 0);
    }

    /**
     * Same actions as the document tab with scope sysSubTab+8 (8-11); rows open as kind 51, which
     * openMessage treats like 48-50.
     */
    private static void openSysSelection()
    {
        if(cursor == 0)
        {
            // Kind 51 sends every system row to the system detail view.
            openMessage(currentIds[SelectList.selectedIndex("sys")], (byte)51);
            return;
        }
        if(cursor == 2)
        {
            mode = MODE_CONFIRM;
            confirmAction = 0;
            TipPanel.showDialog("是否删除此部分系统消息", 0);
            // The dialog is shown before confirmTarget is set; nothing reads it until the dialog
            // answers.
            confirmTarget = (byte)(sysSubTab + 8);
            return;
        }
        if(cursor == 1)
        {
            mode = MODE_CONFIRM;
            confirmAction = 1;
            confirmTarget = (byte)(sysSubTab + 8);
            TipPanel.showDialog("是否标记已读此部分系统消息", 0);
        }
    }

    /**
     * Draws the system list below its sub tab strip, then the sub tab and bottom buttons.
     */
    private static void drawSysList()
    {
        short lx = listRect[0];
        short ly = listRect[1];
        int listTabH = TipPanel.elementHeight(12);
        if(SelectList.itemCount("sys") <= 0)
        {
            // With no rows, an empty box and a fixed text fill the area below the sub tab strip.
            TipPanel.drawBox(5, lx, ly + listTabH, listRect[2], listRect[3] - listTabH);
            TipPanel.drawTextLine("列表为空", lx + 5, ly + 10 + TipPanel.elementHeight(12), 8321219, 0, 0);
        }
        else
        {
            SelectList.drawScrollBar("sys", listRect[0] + listRect[2] - 5, listRect[1] + listTabH, listRect[3] - listTabH);
            int[] r = Canvas2.getClip();
            Canvas2.setClip(listRect[0], listRect[1] + listTabH, listRect[2], listRect[3] - listTabH);
            short offY = SelectList.getState("sys")[4];
            int top = ly + listTabH;
            for(int k = 0; k < SelectList.itemCount("sys"); k++)
            {
                int idx;
                if((idx = SelectList.itemY("sys", k)) + rowHeight - offY > 0 && idx - offY <= listRect[3])
                {
                    boolean hover = focus == 0 && cursor == 0 && SelectList.selectedIndex("sys") == k;
                    TipPanel.drawBox(5, lx, top + idx - offY, listRect[2] - 10, rowHeight);
                    int msgIndex = indexOfMessage(0, currentIds[k]);
                    byte read = msgRead[0][msgIndex];
                    String infoTitle = msgTitles[0][msgIndex];
                    long date = msgDates[0][msgIndex];
                    int imgId = (read == 0) ? 1993 : 1994;
                    int imgHeight = Background.height(imgId, 0);
                    int imgWidth = Background.width(imgId, 0);
                    Background.draw(imgId, lx + 5, top + idx - offY + (lineHeight - imgHeight) / 2, 0);
                    TipPanel.drawText(TipPanel.formatTime(date), lx + 10 + imgWidth, top + idx - offY, 0, 8421504);
                    Canvas2.drawMarquee("sysmail" + k, infoTitle, lx + 5, top + idx - offY + lineHeight, listRect[2] - 16,
                        hover && listRect[2] - 16 < Canvas2.textWidth(infoTitle), 6280918);
                    if(hover)
                        TipPanel.drawBox(3, lx - 2, top + idx - 3 - offY, listRect[2] - 6, rowHeight + 6);
                }
            }
            Canvas2.setClip(r[0], r[1], r[2], r[3]);
        }
        // Each sub tab button swaps to its highlighted image id while active.
        TipPanel.drawButton(sysSubTabRect[0], sysSubTabRect[1], 12, sysSubTabRect[2], (sysSubTab == 0) ? 2423 : 2428, sysSubTab == 0);
        TipPanel.drawButton(sysSubTabRect2[0], sysSubTabRect2[1], 12, sysSubTabRect2[2], (sysSubTab == 1) ? 2424 : 2429, sysSubTab == 1);
        TipPanel.drawButton(sysSubTabRect3[0], sysSubTabRect3[1], 12, sysSubTabRect3[2], (sysSubTab == 2) ? 2425 : 2430, sysSubTab == 2);
        TipPanel.drawButton(sysSubTabRect4[0], sysSubTabRect4[1], 12, sysSubTabRect4[2], (sysSubTab == 3) ? 2426 : 2431, sysSubTab == 3);
        TipPanel.drawButton(readMarkRect[0], readMarkRect[1], 8, readMarkRect[2], 2641, focus == 0 && cursor == 1);
        TipPanel.drawButton(deleteRect[0], deleteRect[1], 8, deleteRect[2], 2640, focus == 0 && cursor == 2);
    }

    /**
     * Opens a message by id and kind. Kind 17 opens the read view, 16 the report, 18 the read view
     * with the second frame, 48-51 the system detail, 32 and 33 the mail detail; other kinds
     * change only the bookkeeping. A missing body or report also sends requestMessage and shows a
     * waiting text.
     */
    private static void openMessage(long id, byte kind)
    {
        // The next frame shades the screen once under the new view.
        redrawPending = true;
        currentMessageId = id;
        // Only kind 33 lives in box 1.
        if(kind == 33)
            currentIndex = indexOfMessage(1, currentMessageId);
        else
            currentIndex = indexOfMessage(0, currentMessageId);
        // openedKind is read by the mail detail and by onMessageContent to choose the box.
        openedKind = kind;

        if(kind == 17)
        {
            // The mode is set before the view is laid out, and the request goes out only when the
            // body is absent.
            mode = MODE_READ;
            initReadView(0);
            if(msgBodies[0][currentIndex] == null)
            {
                TipPanel.showWaiting("请求内容");
                requestMessage(currentMessageId);
            }
        }
        else if(openedKind == 16)
        {
            mode = MODE_BATTLE;
            battleState = 0;
            initBattleView();
            // The report counts as loaded once its first war string is present.
            if(msgWarStrings[currentIndex] == null)
            {
                TipPanel.showWaiting("请求战报内容");
                requestMessage(currentMessageId);
            }
        }
        else if(openedKind == 18)
        {
            // Kind 18 uses its own mode but the same read view, drawn with the second frame title.
            mode = MODE_MAIL_READ;
            initReadView(1);
            if(msgBodies[0][currentIndex] == null)
            {
                TipPanel.showWaiting("请求内容");
                requestMessage(currentMessageId);
            }
        }
        else if(openedKind != 32 && openedKind != 33)
        {
            // System messages build their delete and return buttons here; focus starts on return,
            // button 1.
            if(openedKind == 51 || openedKind == 50 || openedKind == 49 || openedKind == 48)
            {
                mode = MODE_SYS_READ;
                int btnY = TipPanel.popupY + TipPanel.popupH - 5 - padding;
                String dName = "sysDetail";
                String[] btnName = {"sysDetail_del", "sysDetail_return"};
                UiLayout.clear(dName, true);
                // The layout is cleared and redefined on every open; positions are set only when
                // it is empty afterwards.
                UiLayout.define(btnName[0], 8, 2643, 2643, "删除", buttonWidth);
                UiLayout.define(btnName[1], 8, 2547, 2547, "返回", buttonWidth);
                if(UiLayout.size(dName) == 0)
                {
                    UiLayout.place(dName, btnName[0], TipPanel.popupX + 5, btnY);
                    UiLayout.place(dName, btnName[1], TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth, btnY);
                }
                UiLayout.setFocus(dName, 1);
                contentWidth = TipPanel.popupW - 10;
                // Content height leaves room for the title box, the date box, one button row and
                // 25 px of margins: bodyH 300, padding 30, lineHeight 20 give 300-30-25-52 = 193.
                contentHeight = TipPanel.bodyH - padding - 25 - 2 * (lineHeight + 6);
                // The "battle" scroll state is shared by every single-message view, so each open
                // resets it.
                ScrollBar.reset("battle");
                ScrollBar.setBounds("battle", new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + 10 + (lineHeight + 6)),
                    (short)contentWidth, (short)(contentHeight - 10)});
                if(msgBodies[0][currentIndex] != null)
                {
                    // Scroll height comes from the wrapped text height at contentWidth-30; when
                    // the body is absent onMessageContent sets it later.
                    int realH = TipPanel.textHeight(msgBodies[0][currentIndex], contentWidth - 30);
                    ScrollBar.setContentSize("battle", contentWidth - 10, realH);
                }
                detailFocus = 1;
                if(msgBodies[0][currentIndex] == null)
                {
                    TipPanel.showWaiting("请求内容");
                    requestMessage(currentMessageId);
                }
            }
        }
        else
        {
            // Mail detail: initMessageDetail runs here and again through setMessageMode(0), which
            // rebuilds the same widgets.
            mode = MODE_MESSAGE_DETAIL;
            initMessageDetail();
            setMessageMode(0);
            int box = (openedKind == 32) ? 0 : 1;
            if(msgBodies[box][currentIndex] == null)
            {
                TipPanel.showWaiting("请求内容");
                requestMessage(currentMessageId);
            }
        }
        // Snapshot for draw(), which keeps currentIndex on this message when entries are inserted
        // before it.
        openedIndexBase = currentIndex;
        openedCountBase = messageIds(0).length;
    }

    /**
     * Lays out the read view: a title box, the body area and delete and return buttons on the
     * bottom row. bodyH 300, padding 30 and lineHeight 20 give contentHeight 300-15-30-20-6 = 229.
     */
    private static void initReadView(int from)
    {
        detailKind = (byte)from;
        int btnW = 50 + 2 * scale;
        contentWidth = TipPanel.popupW - 10;
        contentHeight = TipPanel.bodyH - 15 - padding - lineHeight - 6;
        int btnY = TipPanel.popupY + TipPanel.popupH - 5 - padding;
        // Delete sits at the bottom left and return at the bottom right, each 50+2*scale wide.
        detailDelRect = new short[]{(short)(TipPanel.popupX + 5), (short)btnY, (short)btnW, (short)padding};
        detailReturnRect = new short[]{(short)(TipPanel.popupX + TipPanel.popupW - 5 - btnW), (short)btnY, (short)btnW, (short)padding};
        ScrollBar.reset("battle");
        ScrollBar.setBounds("battle", new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + 10 + (lineHeight + 6)),
            (short)contentWidth, (short)(contentHeight - 10)});
        // Scroll size is set now only when the body is cached; otherwise onMessageContent sets it.
        if(msgBodies[0][currentIndex] != null)
        {
            int realH = TipPanel.textHeight(msgBodies[0][currentIndex], contentWidth - 30);
            ScrollBar.setContentSize("battle", contentWidth - 10, realH);
        }
        detailFocus = 1;
    }

    /**
     * Input for the read view; returns 0 to leave and -1 to stay. Taps and the 0x20000 and 0x40000
     * keys only move focus to delete or return; activating delete sends the request before
     * leaving, while return just leaves.
     */
    private static int updateReadView()
    {
        int clickResult = TipPanel.pollSoftKey();
        boolean doByEnter = false;
        if(clickResult == 0)
        {
            // A tap moves focus to the tapped button; activation still needs the soft key or
            // 0x10000.
            if(InputState.isTapped(1, detailDelRect[0], detailDelRect[1], detailDelRect[2], detailDelRect[3]))
            {
                detailFocus = 1;
                DeviceInfo.playClick();
                InputState.consume();
            }
            else if(InputState.isTapped(1, detailReturnRect[0], detailReturnRect[1], detailReturnRect[2], detailReturnRect[3]))
            {
                detailFocus = 2;
                DeviceInfo.playClick();
                InputState.consume();
            }
            else if(InputState.isKeyPressed(0x20000))
            {
                // 0x20000 focuses delete and 0x40000 return.
                detailFocus = 1;
                DeviceInfo.playClick();
                InputState.consume();
            }
            else if(InputState.isKeyPressed(0x40000))
            {
                detailFocus = 2;
                DeviceInfo.playClick();
                InputState.consume();
            }
            else
            {
                // Text focus passes to the delete button at a scroll edge or when the text already
                // fits.
                if(ScrollBar.handleInput("battle", (detailFocus == 0) ? 3 : 2) == 2
                        || ScrollBar.getState("battle")[3] > ScrollBar.getState("battle")[7] && detailFocus == 0)
                {
                    detailFocus = 1;
                }
                if(detailFocus != 0)
                {
                    // Keys 2 and 1 walk focus over text, delete and return (0-2); keys are
                    // consumed even at either end.
                    if(InputState.isKeyPressed(2))
                    {
                        if(detailFocus < 2)
                            detailFocus++;
                        InputState.consume();
                    }
                    else if(InputState.isKeyPressed(1))
                    {
                        if(detailFocus > 0)
                            detailFocus--;
                        InputState.consume();
                    }
                    else if(InputState.isKeyPressed(0x10000))
                    {
                        doByEnter = true;
                        InputState.consume();
                    }
                }
            }
        }
        // No activation this frame: stay in the view.
        if(clickResult != 2 && !doByEnter)
            return -1;
        // Activating return sends nothing and leaves; activating delete sends a single delete with
        // scope -1 first.
        if(detailFocus == 1)
        {
            requestDelete(0, -1, currentMessageId);
            TipPanel.showWaiting("删除指定消息");
        }
        return 0;
    }

    /**
     * Draws the read view from box 0; the frame title depends on detailKind.
     */
    private static void drawReadView()
    {
        if(detailKind == 0)
            drawFrameById((short)2812);
        else
            drawFrameById((short)3124);
        int mx = TipPanel.popupX + 5;
        int my = TipPanel.bodyY + 5;
        TipPanel.drawBox(5, mx, my, contentWidth, lineHeight + 6);
        // The title box shows a fixed label before the title.
        TipPanel.drawText("标题：" + msgTitles[0][currentIndex], mx + 5, my + 5, 0, 16383799);
        int sy = my + (lineHeight + 6 + 5);
        TipPanel.drawBox(5, mx, sy, contentWidth, contentHeight);
        ScrollBar.drawScrollBar("battle", mx + contentWidth - 7, sy + 5, contentHeight - 10);
        short screenY = ScrollBar.getState("battle")[5];
        if(msgBodies[0][currentIndex] != null)
        {
            Canvas2.setColor(3328089);
            // The body is clipped to the box and shifted up by scroll entry 5.
            Canvas2.drawWrapped(msgBodies[0][currentIndex], mx + 5, sy + 5 - screenY, mx + 5, sy + 5, contentWidth - 15, contentHeight - 10);
        }
        // Delete and return are highlighted by detailFocus 1 and 2.
        TipPanel.drawButton(detailDelRect[0], detailDelRect[1], 8, detailDelRect[2], 2643, detailFocus == 1);
        TipPanel.drawButton(detailReturnRect[0], detailReturnRect[1], 8, detailReturnRect[2], 2547, detailFocus == 2);
    }

    /**
     * Lays out the fight result: a two-line header, the scrolled text and a return button. bodyH
     * 300, padding 30 and lineHeight 20 give contentHeight 300-20-30-46 = 204.
     */
    private static void initFightResultView()
    {
        contentWidth = TipPanel.popupW - 10;
        contentHeight = TipPanel.bodyH - 20 - padding - (2 * lineHeight + 6);
        int btnY = TipPanel.popupY + TipPanel.popupH - 5 - padding;
        // Only a return button is built, at the bottom right.
        detailReturnRect = new short[]{(short)(TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth), (short)btnY, (short)buttonWidth, (short)padding};
        ScrollBar.reset("battle");
        ScrollBar.setBounds("battle", new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + 10 + (6 + 2 * lineHeight) + 5),
            (short)contentWidth, (short)(contentHeight - 10)});
        // Scroll size is set only once the result text has arrived; onFightResult calls this
        // method again for that.
        if(contentTexts[currentIndex] != null)
        {
            int realH = TipPanel.textHeight(contentTexts[currentIndex], contentWidth - 30);
            ScrollBar.setContentSize("battle", contentWidth - 10, realH);
        }
        detailFocus = 1;
    }

    /**
     * from 0 is a battle course and 1 a research course. Page requests go to requestCombatCourse
     * or SiegeMenu to match.
     */
    public static void initProcessView(int from)
    {
        // Course view buttons: a wide button above the row, then page back, a page label, page
        // forward and return. With popupW 240 and buttonWidth 50 the gap between the first three
        // row buttons is (240-200-10)/3 = 10.
        processKind = (byte)from;
        contentWidth = TipPanel.popupW - 10;
        contentHeight = TipPanel.bodyH - 20 - 2 * padding;
        String dName = "process";
        String[] btnName = {"process_war", "process_up", "process_page", "process_down", "process_return"};
        UiLayout.clear(dName, true);
        // The page label button has no image and starts as 0/0 until loadProcessPage sets it.
        UiLayout.define(btnName[0], 8, 3136, 3136, "", wideButtonWidth);
        UiLayout.define(btnName[1], 8, 2612, 2612, "", buttonWidth);
        UiLayout.define(btnName[2], 8, -1, -1, "0/0", buttonWidth);
        UiLayout.define(btnName[3], 8, 2617, 2617, "", buttonWidth);
        UiLayout.define(btnName[4], 8, 2547, 2547, "", buttonWidth);
        if(UiLayout.size(dName) == 0)
        {
            int gap = (TipPanel.popupW - 4 * buttonWidth - 10) / 3;
            int btnY = TipPanel.popupH + TipPanel.popupY - 5 - padding;
            // The wide button sits one button row above the others.
            UiLayout.place(dName, btnName[0], TipPanel.popupX + 5, TipPanel.popupY + TipPanel.popupH - 10 - 2 * padding);
            UiLayout.place(dName, btnName[1], TipPanel.popupX + 5, btnY);
            UiLayout.place(dName, btnName[2], TipPanel.popupX + 5 + buttonWidth + gap, btnY);
            UiLayout.place(dName, btnName[3], TipPanel.popupX + 5 + 2 * (gap + buttonWidth), btnY);
            UiLayout.place(dName, btnName[4], TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth, btnY);
        }
        // Focus starts on the buttons; page 1 is drawn from whatever lines are cached, and the
        // page input is emptied so an old entry is not taken as a jump.
        processFocus = 1;
        loadProcessPage(1);
        InputState.clearInput("compage");
    }

    private static void loadProcessPage(int page)
    {
        ScrollBar.reset("battle");
        ScrollBar.setBounds("battle", new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + 10), (short)contentWidth,
            (short)(contentHeight - 10)});
        processText = "内容获取中...";
        // The label reflects pageIndex and pageCount, not the page argument.
        UiLayout.setLabel("process_page", pageIndex + "/" + pageCount);
        if(pageLines == null)
            return;
        // The last page is cut at lineCount.
        int maxLine = page * linesPerPage > lineCount ? lineCount : page * linesPerPage;
        int minLine;
        if((minLine = (page - 1) * linesPerPage) > lineCount)
            return;
        if(minLine >= 0)
        {
            String str = "";
            // Missing lines are skipped; when none of the page is present the loading text stays,
            // which tells updateProcessView to request the page.
            for(int j = minLine; j < maxLine && j < pageLines.length; j++)
            {
                if(pageLines[j] != null)
                    str = str + pageLines[j] + "\n";
            }
            if(!str.equals(""))
                processText = str;
        }
        // Scroll height is the wrapped height of the page text at contentWidth-20.
        int textH = TipPanel.textHeight(processText, contentWidth - 20);
        ScrollBar.setContentSize("battle", contentWidth - 10, textH);
    }

    /**
     * Input for the course view; returns 0 from the return button and -1 otherwise. Page back and
     * forward load the neighbouring page and request it only when its lines are not cached; a
     * typed page always triggers a request.
     */
    public static int updateProcessView()
    {
        int scroll;
        // The key is consumed only when the scroll handler reported 2.
        if((scroll = ScrollBar.handleInput("battle", (processFocus == 0) ? 3 : 2)) == 2)
            InputState.consume();
        if(scroll == 2 || ScrollBar.getState("battle")[3] >= ScrollBar.getState("battle")[7] && processFocus == 0)
            processFocus = 1;
        String uiName = "process";
        // 0x20000 focuses the first button and 0x40000 the last.
        if(InputState.isKeyPressed(0x20000))
        {
            processFocus = 1;
            DeviceInfo.playClick();
            UiLayout.setFocus(uiName, 0);
            InputState.consume();
        }
        else if(InputState.isKeyPressed(0x40000))
        {
            processFocus = 1;
            DeviceInfo.playClick();
            UiLayout.setFocus(uiName, UiLayout.buttonCount(uiName) - 1);
            InputState.consume();
        }
        // Key 1 on the first button hands focus back to the text.
        if(processFocus == 1 && UiLayout.focus(uiName) == 0 && (InputState.isKeyPressed(1) || InputState.isKeyRepeated(1)))
        {
            processFocus = 0;
            InputState.consume();
        }
        String uiEvent = UiLayout.handleInput(uiName, (processFocus == 1) ? 3 : 2);
        if(uiEvent.endsWith("2"))
        {
            // Buttons in order: 0 the wide button, 1 page back, 2 page input, 3 page forward, 4
            // return.
            byte button = UiLayout.focus(uiName);
            if(button == 0)
            {
                // The current message id and the value 4 are passed to ArmyMenu.openBattle.
                ArmyMenu.openBattle(currentMessageId, 4);
            }
            else if(button == 1)
            {
                // Page back stops at page 1; the request goes to the source chosen by processKind.
                if(pageIndex > 1)
                {
                    loadProcessPage(--pageIndex);
                    if(processText.startsWith("内容获取中"))
                    {
                        if(processKind == 0)
                            requestCombatCourse(currentMessageId, pageIndex);
                        else if(processKind == 1)
                            SiegeMenu.requestPage(currentMessageId, pageIndex);
                    }
                }
            }
            else if(button == 2)
            {
                // Opens a numeric input of at most 5 characters, prefilled with the current page.
                InputState.openInput("compage", "请输入页码", pageIndex + "", 0, 1, 5, 1, false);
            }
            else if(button == 3)
            {
                // Page forward stops at pageCount.
                if(pageIndex < pageCount)
                {
                    loadProcessPage(++pageIndex);
                    if(processText.startsWith("内容获取中"))
                    {
                        if(processKind == 0)
                            requestCombatCourse(currentMessageId, pageIndex);
                        else if(processKind == 1)
                            SiegeMenu.requestPage(currentMessageId, pageIndex);
                    }
                }
            }
            else if(button == 4)
            {
                // Return drops the course widgets and the shared scroll state before reporting 0.
                UiLayout.clear(uiName, true);
                ScrollBar.reset("battle");
                return 0;
            }
        }
        else if(uiEvent.endsWith("1"))
        {
            processFocus = 1;
        }
        String str;
        int page;
        // A typed page is taken once it is a number, differs from the current page and lies within
        // 1..pageCount; the input is then emptied so it is not taken again.
        if(!(str = InputState.getInput("compage")).equals("") && DeviceInfo.isNumber(str) && pageIndex != 0
                && !str.equals(pageIndex + "") && processText != null && (page = DeviceInfo.parseInt(str)) >= 1
                && page <= pageCount)
        {
            pageIndex = page;
            if(processKind == 0)
                requestCombatCourse(currentMessageId, pageIndex);
            else if(processKind == 1)
                SiegeMenu.requestPage(currentMessageId, pageIndex);
            loadProcessPage(pageIndex);
            InputState.clearInput("compage");
        }
        // A null text triggers a TipPanel refresh.
        if(processText == null)
            TipPanel.refresh();
        return -1;
    }

    public static void drawProcessView()
    {
        drawFrameById((short)2857);
        int lx = TipPanel.popupX + 5;
        int ly = TipPanel.bodyY + 5;
        TipPanel.drawBox(5, lx, ly, contentWidth, contentHeight);
        ScrollBar.drawScrollBar("battle", lx + contentWidth - 5, ly + 3, contentHeight - 6);
        // null shows a loading text, an empty string a fixed no-result text, anything else wrapped
        // and scrolled text.
        if(processText == null)
            TipPanel.drawTextLine("内容获取中...", lx + 5, ly + 5, 8321219, 0, 0);
        else if(processText.equals(""))
            TipPanel.drawTextLine("没有战役结果内容!", lx + 5, ly + 5, 8321219, 0, 0);
        else
        {
            short screenY = ScrollBar.getState("battle")[5];
            Canvas2.setColor(8321219);
            Canvas2.drawWrapped(processText, lx + 5, ly - screenY + 5, lx + 5, ly + 5, contentWidth - 20, contentHeight - 10);
        }
        // The course buttons are highlighted while processFocus is 1.
        UiLayout.draw("process", processFocus == 1, true);
    }

    /**
     * Builds the report view: readRect under the tab strip, three tabs, the result button on an
     * upper row and course, delete and return on the row below. The loop runs tabIds.length times
     * and adds the battleButtonIds rows.
     */
    private static void initBattleView()
    {
        int btnH = Background.height(1876, 0);
        // readRect starts one image-1876 height below the body top and is 15 px narrower than the
        // popup.
        readRect = new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + btnH + 5), (short)(TipPanel.popupW - 15),
            (short)(TipPanel.bodyH - btnH - 10)};
        // readHeight leaves two button rows and 10 px: readRect height 250 and padding 30 give
        // 180.
        readHeight = (short)(readRect[3] - 2 * padding - 10);
        String dName = "battle";
        String[] btnName = {"battle_result", "battle_process", "battle_del", "battle_return"};
        short[][] tabIds = {{2179, 2175}, {2180, 2176}, {2181, 2177}};
        String[] btnTxt = {"战报信息", "战利品", "将领信息"};
        TabStrip.reset("battle");
        TabStrip.setBounds("battle", new short[]{(short)TipPanel.popupX, (short)TipPanel.bodyY, (short)TipPanel.popupW, (short)TipPanel.bodyH});
        // battleTab -1 after this makes the next update build the content of the selected tab.
        for(int i = 0; i < tabIds.length; i++)
            TabStrip.addTab("battle", battleButtonIds[i], null);
        battleTab = -1;
        UiLayout.clear(dName, true);
        // Result and course buttons are 30 px wider than the wide button and carry no text.
        UiLayout.define(btnName[0], 8, 2921, 2921, null, wideButtonWidth + 30);
        UiLayout.define(btnName[1], 8, 2857, 2857, null, wideButtonWidth + 30);
        UiLayout.define(btnName[2], 8, 2643, 2643, "删除", buttonWidth);
        UiLayout.define(btnName[3], 8, 2547, 2547, "返回", buttonWidth);
        if(UiLayout.size(dName) == 0)
        {
            int btnY = TipPanel.popupY + TipPanel.popupH - 10 - 2 * padding;
            // Lower row: course at the left, delete after it with interval spacing, return at the
            // right edge. popupW 240, wide button 100 and buttonWidth 50 give interval
            // (240-10-200)/2 = 15.
            int interval = (TipPanel.popupW - 10 - (wideButtonWidth + 30 + 2 * buttonWidth)) / 2;
            UiLayout.place(dName, btnName[0], TipPanel.popupX + 5, btnY);
            UiLayout.place(dName, btnName[1], TipPanel.popupX + 5, btnY + 5 + padding);
            UiLayout.place(dName, btnName[2], TipPanel.popupX + 5 + wideButtonWidth + 30 + interval, btnY + 5 + padding);
            UiLayout.place(dName, btnName[3], TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth, btnY + 5 + padding);
        }
        // Focus starts on the course button.
        UiLayout.setFocus(dName, 1);
        battleFocus = 1;
    }

    /**
     * Opens the view for the focused check button: 0 and 2 the enemy view on its tabs 0 and 1, 1
     * and 3 the lose view on its tabs 0 and 1. Setting the tab to -1 before selecting makes the
     * next update see a change and build that tab.
     */
    private static void openBattleDetail()
    {
        byte button;
        if((button = UiLayout.focus("battledetail")) == 0)
        {
            battleState = 4;
            initEnemyLoseView();
            return;
        }
        if(button == 1)
        {
            battleState = 3;
            initLoseView();
            return;
        }
        if(button == 2)
        {
            battleState = 4;
            initEnemyLoseView();
            eneTab = -1;
            TabStrip.select("enemyEnelose", 1);
            return;
        }
        if(button == 3)
        {
            battleState = 3;
            initLoseView();
            loseTab = -1;
            TabStrip.select("enemylose", 1);
        }
    }

    /**
     * Generals list: each text is split on newlines; the first line uses one colour and up to two
     * more lines follow 20 px apart.
     */
    private static void drawBattleGenerals()
    {
        String gName = "battleGene";
        short lx = SelectList.getState("battleGene")[0];
        short ly = SelectList.getState(gName)[1];
        short lw = SelectList.getState(gName)[2];
        short lh = SelectList.getState(gName)[3];
        if(SelectList.itemCount(gName) <= 0)
        {
            TipPanel.drawBox(5, lx, ly, lw, lh);
            TipPanel.drawTextLine("没有将领!", lx + 5, ly + 10, 8321219, 0, 0);
            return;
        }
        SelectList.drawScrollBar(gName, lx + lw, ly, lh);
        // Row box height is list state entry 5 over the row count, less 3 px.
        int propY = SelectList.getState(gName)[5] / SelectList.itemCount(gName) - 3;
        short offY = SelectList.getState(gName)[4];
        int[] r = Canvas2.getClip();
        Canvas2.setClip(lx, ly, lw, lh);
        for(int i = 0; i < SelectList.itemCount(gName); i++)
        {
            int coordY;
            if((coordY = SelectList.itemY(gName, i)) + propY - offY > 0 && coordY - offY <= lh)
            {
                boolean hover = SelectList.selectedIndex(gName) == i && battleFocus == 0;
                TipPanel.drawBox(5, lx, ly + coordY - offY, lw, propY);
                int textY = ly - offY + coordY;
                String info = battleGeneTexts[currentIndex][i];
                String[] spl;
                int count;
                // At most three lines of each text are drawn.
                if((count = (spl = DeviceInfo.split(info, "\n", true)).length) > 3)
                    count = 3;
                TipPanel.drawText(spl[0], lx + 5, textY, 0, 13421772);
                for(int j = 1; j < count; j++)
                    TipPanel.drawText(spl[j], lx + 5, textY + j * 20, 0, 3328089);
                if(hover)
                    TipPanel.drawBox(3, lx - 2, ly + coordY - 3 - offY, lw + 4, propY + 6);
            }
        }
        Canvas2.setClip(r[0], r[1], r[2], r[3]);
    }

    /**
     * Lose view layout: readRect under the tab strip, contentHeight one button row shorter, and a
     * return button at the bottom right; focus starts on content and loseTab -1 makes the first
     * update build the selected tab.
     */
    private static void initLoseView()
    {
        int btnH = Background.height(1876, 0);
        readRect = new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + btnH + 5), (short)(TipPanel.popupW - 15),
            (short)(TipPanel.bodyH - btnH - 10)};
        // contentHeight is readRect height less padding and 5 px, e.g. 250-30-5 = 215.
        contentHeight = readRect[3] - padding - 5;
        String dName = "enemylose";
        String[] btnName = {"enemylose_return"};
        short[][] tabIds = {{2179, 2175}, {2180, 2176}};
        String[] btnTxt = {"被俘将领", "损失兵力"};
        TabStrip.reset("enemylose");
        TabStrip.setBounds("enemylose", new short[]{(short)TipPanel.popupX, (short)TipPanel.bodyY, (short)TipPanel.popupW, (short)TipPanel.bodyH});
        for(int i = 0; i < tabIds.length; i++)
            TabStrip.addTab("enemylose", loseButtonIds[i], null);
        UiLayout.clear(dName, true);
        UiLayout.define(btnName[0], 8, 2547, 2547, "返回", buttonWidth);
        if(UiLayout.size(dName) == 0)
        {
            int btnY = TipPanel.popupY + TipPanel.popupH - padding - 5;
            UiLayout.place(dName, btnName[0], TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth, btnY);
        }
        loseFocus = 0;
        loseTab = -1;
    }

    private static void drawLoseGenerals()
    {
        String gName = "battleloseGene";
        short lx = SelectList.getState("battleloseGene")[0];
        short ly = SelectList.getState(gName)[1];
        short lw = SelectList.getState(gName)[2];
        short lh = SelectList.getState(gName)[3];
        if(SelectList.itemCount(gName) <= 0)
        {
            TipPanel.drawBox(5, lx, ly, lw, lh);
            TipPanel.drawTextLine("没有被俘虏的将领!", lx + 5, ly + 10, 8321219, 0, 0);
            return;
        }
        SelectList.drawScrollBar(gName, lx + lw, ly, lh);
        // Same row scheme as the report's generals list, reading loseUnitNames.
        int propY = SelectList.getState(gName)[5] / SelectList.itemCount(gName) - 3;
        short offY = SelectList.getState(gName)[4];
        int[] r = Canvas2.getClip();
        Canvas2.setClip(lx, ly, lw, lh);
        for(int i = 0; i < SelectList.itemCount(gName); i++)
        {
            int coordY;
            if((coordY = SelectList.itemY(gName, i)) + propY - offY > 0 && coordY - offY <= lh)
            {
                boolean hover = SelectList.selectedIndex(gName) == i && loseFocus == 0;
                TipPanel.drawBox(5, lx, ly + coordY - offY, lw, propY);
                int textY = ly - offY + coordY;
                String info = loseUnitNames[currentIndex][i];
                String[] spl;
                int count;
                if((count = (spl = DeviceInfo.split(info, "\n", true)).length) > 3)
                    count = 3;
                TipPanel.drawText(spl[0], lx + 5, textY, 0, 13421772);
                for(int j = 1; j < count; j++)
                    TipPanel.drawText(spl[j], lx + 5, textY + j * 20, 0, 3328089);
                if(hover)
                    TipPanel.drawBox(3, lx - 2, ly + coordY - 3 - offY, lw + 4, propY + 6);
            }
        }
        Canvas2.setClip(r[0], r[1], r[2], r[3]);
        TipPanel.drawTextButton(lx, ly + lh, 10, lw, "", false);
    }

    /**
     * Troop table: a header row, then one row per lostUnitIds entry, with counts looked up by id
     * in lostUnits (second column) and enemyUnits (third); an id missing from either shows 0.
     */
    private static void drawLoseTroops()
    {
        TipPanel.drawBox(5, readRect[0], readRect[1], readRect[2] + 5, contentHeight);
        int lx = readRect[0] + 5;
        int ly = readRect[1] + 5;
        // An empty id list shows a fixed text instead of the table.
        if(lostUnitIds.length > 0)
        {
            ScrollBar.drawScrollBar("battle", readRect[0] + readRect[2] - 5, ly, contentHeight - 10);
            int coordY = ly - ScrollBar.getState("battle")[5];
            // The second and third columns start at one third and two thirds of the content width.
            int coordX2 = lx + readRect[2] / 3;
            int coordX3 = lx + 2 * readRect[2] / 3;
            int[] r = Canvas2.getClip();
            Canvas2.setClip(readRect[0], readRect[1] + 5, readRect[2], contentHeight - 10);
            // The header row is drawn only while its bottom is inside the box.
            if(coordY + lineHeight > ly)
            {
                TipPanel.drawText("兵种", lx + 15, coordY, 0, 3381657);
                TipPanel.drawText("阵亡", coordX2, coordY, 0, 3381657);
                TipPanel.drawText("伤兵", coordX3, coordY, 0, 3381657);
            }
            int listY = coordY + lineHeight;
            for(int i = 0; i < lostUnitIds.length; i++)
            {
                if(listY + lineHeight > ly && listY < ly + contentHeight)
                {
                    // Row i sits i lines below the header, shifted by the scroll offset.
                    TipPanel.drawText((i + 1) + "." + TroopTypes.nameOf(lostUnitIds[i]), lx, listY + i * lineHeight, 0, 8321219);
                    boolean missing = true;
                    if(lostUnits != null && lostUnits[currentIndex] != null)
                    {
                        for(int j = 0; j < lostUnits[currentIndex].length; j++)
                        {
                            if(lostUnitIds[i] == lostUnits[currentIndex][j][0])
                            {
                                TipPanel.drawText(lostUnits[currentIndex][j][1] + "", coordX2, listY + i * lineHeight, 0, 8321219);
                                missing = false;
                                break;
                            }
                        }
                    }
                    if(missing)
                        TipPanel.drawText("0", coordX2, listY + i * lineHeight, 0, 8321219);
                    missing = true;
                    if(enemyUnits != null && enemyUnits[currentIndex] != null)
                    {
                        for(int j = 0; j < enemyUnits[currentIndex].length; j++)
                        {
                            if(lostUnitIds[i] == enemyUnits[currentIndex][j][0])
                            {
                                TipPanel.drawText(enemyUnits[currentIndex][j][1] + "", coordX3, listY + i * lineHeight, 0, 8321219);
                                missing = false;
                                break;
                            }
                        }
                    }
                    if(missing)
                        TipPanel.drawText("0", coordX3, listY + i * lineHeight, 0, 8321219);
                }
            }
            Canvas2.setClip(r[0], r[1], r[2], r[3]);
            return;
        }
        TipPanel.drawTextLine("我军没有伤亡士兵!", lx + 5, ly + 10, 8321219, 0, 0);
    }

    /**
     * Enemy view layout: same geometry as the lose view, with its own tabs and return button;
     * focus on content and eneTab -1 so the first update builds the selected tab.
     */
    private static void initEnemyLoseView()
    {
        int btnH = Background.height(1876, 0);
        readRect = new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + btnH + 5), (short)(TipPanel.popupW - 15),
            (short)(TipPanel.bodyH - btnH - 10)};
        // contentHeight is readRect height less padding and 5 px.
        contentHeight = readRect[3] - padding - 5;
        String dName = "enemyEnelose";
        String[] btnName = {"enemyEnelose_return"};
        short[][] tabIds = {{2179, 2175}, {2180, 2176}};
        String[] btnTxt = {"俘虏将领", "消灭敌兵"};
        TabStrip.reset(dName);
        TabStrip.setBounds(dName, new short[]{(short)TipPanel.popupX, (short)TipPanel.bodyY, (short)TipPanel.popupW, (short)TipPanel.bodyH});
        // The loop runs tabIds.length times and adds the eneButtonIds rows.
        for(int i = 0; i < tabIds.length; i++)
            TabStrip.addTab(dName, eneButtonIds[i], null);
        UiLayout.clear(dName, true);
        UiLayout.define(btnName[0], 8, 2547, 2547, "返回", buttonWidth);
        if(UiLayout.size(dName) == 0)
        {
            int btnY = TipPanel.popupY + TipPanel.popupH - padding - 5;
            UiLayout.place(dName, btnName[0], TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth, btnY);
        }
        eneFocusValue = 0;
        eneTab = -1;
    }

    /**
     * Same row scheme as the report's generals list, reading enemyUnitNames.
     */
    private static void drawEnemyGenerals()
    {
        String gName = "battleEneGene";
        short lx = SelectList.getState("battleEneGene")[0];
        short ly = SelectList.getState(gName)[1];
        short lw = SelectList.getState(gName)[2];
        short lh = SelectList.getState(gName)[3];
        if(SelectList.itemCount(gName) <= 0)
        {
            TipPanel.drawBox(5, lx, ly, lw + 5, lh);
            TipPanel.drawTextLine("没有俘虏的将领!", lx + 5, ly + 10, 8321219, 0, 0);
            return;
        }
        SelectList.drawScrollBar(gName, lx + lw, ly, lh);
        // Row box height is list state entry 5 over the row count, less 3 px.
        int propY = SelectList.getState(gName)[5] / SelectList.itemCount(gName) - 3;
        short offY = SelectList.getState(gName)[4];
        int[] r = Canvas2.getClip();
        Canvas2.setClip(lx, ly, lw, lh);
        for(int i = 0; i < SelectList.itemCount(gName); i++)
        {
            int coordY;
            if((coordY = SelectList.itemY(gName, i)) + propY - offY > 0 && coordY - offY <= lh)
            {
                boolean hover = SelectList.selectedIndex(gName) == i && eneFocusValue == 0;
                TipPanel.drawBox(5, lx, ly + coordY - offY, lw, propY);
                int textY = ly - offY + coordY;
                String info = enemyUnitNames[currentIndex][i];
                String[] spl;
                int count;
                if((count = (spl = DeviceInfo.split(info, "\n", true)).length) > 3)
                    count = 3;
                TipPanel.drawText(spl[0], lx + 5, textY, 0, 13421772);
                for(int j = 1; j < count; j++)
                    TipPanel.drawText(spl[j], lx + 5, textY + j * 20, 0, 3328089);
                if(hover)
                    TipPanel.drawBox(3, lx - 2, ly + coordY - 3 - offY, lw + 4, propY + 6);
            }
        }
        Canvas2.setClip(r[0], r[1], r[2], r[3]);
        TipPanel.drawTextButton(lx, ly + lh, 10, lw, "", false);
    }

    /**
     * Scroll content is one lineHeight per loseUnitCounts pair, 0 when none are loaded.
     */
    private static void initEnemyTroopScroll()
    {
        ScrollBar.reset("battle");
        // The scroll area starts 5 px into readRect and is 10 px shorter than contentHeight.
        ScrollBar.setBounds("battle", new short[]{readRect[0], (short)(readRect[1] + 5), readRect[2], (short)(contentHeight - 10)});
        int h = 0;
        if(loseUnitCounts != null && loseUnitCounts[currentIndex] != null)
            h = loseUnitCounts[currentIndex].length * lineHeight;
        ScrollBar.setContentSize("battle", contentWidth - 10, h);
    }

    /**
     * Enemy troop table: one row per loseUnitCounts pair with the TroopTypes name and the count,
     * or a fixed text when nothing is loaded.
     */
    private static void drawEnemyTroops()
    {
        TipPanel.drawBox(5, readRect[0], readRect[1], readRect[2] + 5, contentHeight);
        int lx = readRect[0] + 5;
        int ly = readRect[1] + 5;
        if(loseUnitCounts != null && loseUnitCounts[currentIndex] != null)
        {
            ScrollBar.drawScrollBar("battle", readRect[0] + readRect[2] - 5, ly, contentHeight - 10);
            int coordY = ly - ScrollBar.getState("battle")[5];
            int coordX2 = lx + readRect[2] / 3;
            int[] r = Canvas2.getClip();
            Canvas2.setClip(readRect[0], readRect[1] + 5, readRect[2], contentHeight - 10);
            // Row i sits i lines below the scrolled origin.
            for(int i = 0; i < loseUnitCounts[currentIndex].length; i++)
            {
                if(coordY + lineHeight > ly && coordY < ly + contentHeight)
                {
                    TipPanel.drawText((i + 1) + "." + TroopTypes.nameOf(loseUnitCounts[currentIndex][i][0]), lx,
                        coordY + i * lineHeight, 0, 8321219);
                    TipPanel.drawText("" + loseUnitCounts[currentIndex][i][1], coordX2, coordY + i * lineHeight, 0, 8321219);
                }
            }
            Canvas2.setClip(r[0], r[1], r[2], r[3]);
            return;
        }
        TipPanel.drawTextLine("敌军没有损兵!", lx + 5, ly + 10, 8321219, 0, 0);
    }

    /**
     * Switches the message detail sub view and rebuilds its widgets; mode 2 builds nothing here,
     * since updateMessageDetail prepares ClanMenu before entering it.
     */
    private static void setMessageMode(int from)
    {
        // Every switch requests the one-frame shade in draw().
        messageMode = (byte)from;
        redrawPending = true;
        if(messageMode == 0)
        {
            initMessageDetail();
            return;
        }
        if(messageMode == 1)
            initMailerChooser();
    }

    /**
     * Input for MODE_MESSAGE_DETAIL; returns 0 to go home and -1 to stay. Mode 0 handles the
     * detail buttons by name, mode 1 the receiver chooser, mode 2 forwards to ClanMenu.
     */
    private static int updateMessageDetail()
    {
        if(messageMode == 0)
        {
            // Text focus passes to the buttons at a scroll edge or when the text already fits.
            if(ScrollBar.handleInput("battle", (detailFocus == 0) ? 3 : 2) == 2
                    || ScrollBar.getState("battle")[3] > ScrollBar.getState("battle")[7] && detailFocus == 0)
            {
                detailFocus = 1;
            }
            String uiName = "mesDetail";
            String[] btnName = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
            // 0x20000 focuses the first button and 0x40000 the last.
            if(InputState.isKeyPressed(0x20000))
            {
                DeviceInfo.playClick();
                UiLayout.setFocus(uiName, 0);
                InputState.consume();
            }
            else if(InputState.isKeyPressed(0x40000))
            {
                DeviceInfo.playClick();
                UiLayout.setFocus(uiName, UiLayout.buttonCount(uiName) - 1);
                InputState.consume();
            }
            // Key 1 on the first button hands focus back to the text.
            if(UiLayout.focus(uiName) == 0 && detailFocus == 1 && (InputState.isKeyPressed(1) || InputState.isKeyRepeated(1)))
            {
                detailFocus = 0;
                InputState.consume();
            }
            String uiEvent = UiLayout.handleInput(uiName, (detailFocus == 1) ? 3 : 2);
            if(uiEvent.endsWith("2"))
            {
                // The event is the button name followed by one code character, so dropping the
                // last character gives the name.
                String keyName = uiEvent.substring(0, uiEvent.length() - 1);
                if(keyName.equals(btnName[0]))
                {
                    // Reply drops the detail buttons and always leaves the view.
                    UiLayout.clear(uiName, true);
                    int box = (openedKind == 32) ? 0 : 1;
                    String sender = msgSenders[box][currentIndex];
                    // Replying is refused when the sender equals the fixed name checked here;
                    // otherwise the mail tab opens on compose with the sender as receiver.
                    if(sender.equals("系统"))
                        TipPanel.showToast("不能给系统发邮件!");
                    else
                    {
                        // selectTab leaves tab at -1, so the home screen rebuilds the mail tab and
                        // applies the pending compose switch.
                        selectTab(2);
                        requestComposeTab(2);
                        receiverName = sender;
                    }
                    return 0;
                }
                if(keyName.equals(btnName[1]))
                {
                    UiLayout.clear(uiName, true);
                    // Mail from box 0 is deleted with scope -1, from box 1 with scope 0; the
                    // waiting text stays until onDeleteResult arrives.
                    if(openedKind == 32)
                        requestDelete(0, -1, currentMessageId);
                    else if(openedKind == 33)
                        requestDelete(0, 0, currentMessageId);
                    TipPanel.showWaiting("删除指定邮件");
                    return 0;
                }
                if(keyName.equals(btnName[2]))
                {
                    // When the sender is the player the city panel opens through GameState;
                    // otherwise the sender's data is requested and the clan menu takes over as
                    // mode 2.
                    if(msgSenders[(openedKind == 32) ? 0 : 1][currentIndex].equals(SaveRecord.playerName()))
                    {
                        CityPanel.initLayout();
                        GameState.changeState(42);
                    }
                    else
                    {
                        UiLayout.clear(uiName, true);
                        int box = (openedKind == 32) ? 0 : 1;
                        ClanMenu.requestByName(-1L, msgSenders[box][currentIndex]);
                        ClanMenu.setOrigin(0);
                        // messageMode is set directly, so setMessageMode's shade is not requested.
                        messageMode = 2;
                        TipPanel.showWaiting("请求发件人信息");
                    }
                }
                else if(keyName.equals(btnName[3]))
                {
                    // Return drops the detail buttons and leaves.
                    UiLayout.clear(uiName, true);
                    return 0;
                }
            }
            return -1;
        }
        if(messageMode == 1)
        {
            int clickResult = TipPanel.pollSoftKey();
            String uiName = "choosemailer";
            if(clickResult == 0)
            {
                // Chooser focus: key 1 on the first button returns to the list, 0x40000 jumps to
                // the last button, and the list's end or an empty list hands focus to the button.
                if(mailerPick == 1)
                {
                    byte button = UiLayout.focus(uiName);
                    if((InputState.isKeyPressed(1) || InputState.isKeyRepeated(1)) && button == 0)
                    {
                        mailerPick = 0;
                        InputState.consume();
                    }
                }
                if(InputState.isKeyPressed(0x40000))
                {
                    mailerPick = 1;
                    DeviceInfo.playClick();
                    UiLayout.setFocus(uiName, UiLayout.buttonCount(uiName) - 1);
                    InputState.consume();
                }
                String uiEvent = UiLayout.handleInput(uiName, (mailerPick == 1) ? 3 : 2);
                if(uiEvent.endsWith("2"))
                    clickResult = 2;
                else if(uiEvent.endsWith("1"))
                    mailerPick = 1;
                // List results: item count or empty moves focus to the button, -100 or less back
                // to the list, 10000 or more activates the row.
                int listOp = SelectList.handleInput(uiName, (mailerPick == 0) ? 3 : 2);
                if(SelectList.itemCount(uiName) <= 0 && mailerPick == 0)
                    mailerPick = 1;
                else if(listOp == SelectList.itemCount(uiName) && mailerPick == 0)
                {
                    mailerPick = 1;
                    InputState.consume();
                }
                else if(listOp <= -100)
                    mailerPick = 0;
                else if(listOp >= 10000)
                {
                    mailerPick = 0;
                    clickResult = 2;
                }
            }
            // Activation on a row copies that mailer's name into receiverName; on the button it
            // just leaves.
            if(clickResult == 2)
            {
                if(mailerPick == 0)
                {
                    receiverName = mailerNames[SelectList.selectedIndex("choosemailer")];
                    InputState.commitInput();
                    return 0;
                }
                if(mailerPick == 1)
                    return 0;
            }
        }
        else if(messageMode == 2)
        {
            // ClanMenu state 0 leaves the screen; state 1 returns to the detail once prepare
            // reports 0.
            int state = ClanMenu.update();
            if(state == 0)
                return 0;
            if(state == -1)
                ClanMenu.close();
            else if(state == 1 && ClanMenu.prepare() == 0)
            {
                // Returning rebuilds the detail widgets that were cleared before entering the clan
                // menu.
                messageMode = 0;
                initMessageDetail();
            }
        }
        return -1;
    }

    /**
     * Mail detail layout: box-0 mail (kind 32) gets reply, delete and interact evenly spaced plus
     * return at the right; kind 33 gets only delete and return. With popupW 240 and buttonWidth 50
     * the gap is (240-10-200)/3 = 10.
     */
    private static void initMessageDetail()
    {
        int btnY = TipPanel.popupY + TipPanel.popupH - 5 - padding;
        String dName = "mesDetail";
        String[] btnName = {"mesDetail_reply", "mesDetail_del", "mesDetail_king", "mesDetail_return"};
        UiLayout.clear(dName, true);
        UiLayout.define(btnName[0], 8, 3256, 3256, "回复", buttonWidth);
        UiLayout.define(btnName[1], 8, 2643, 2643, "删除", buttonWidth);
        UiLayout.define(btnName[2], 8, 3260, 3260, "交互", buttonWidth);
        UiLayout.define(btnName[3], 8, 2547, 2547, "返回", buttonWidth);
        if(UiLayout.size(dName) == 0)
        {
            // Button positions depend on openedKind, so openMessage must set it before this runs.
            if(openedKind == 32)
            {
                int gap = (TipPanel.popupW - 10 - 4 * buttonWidth) / 3;
                int btnX = TipPanel.popupX + 5;
                UiLayout.place(dName, btnName[0], btnX, btnY);
                UiLayout.place(dName, btnName[1], btnX + gap + buttonWidth, btnY);
                UiLayout.place(dName, btnName[2], btnX + 2 * (gap + buttonWidth), btnY);
            }
            else
                UiLayout.place(dName, btnName[1], TipPanel.popupX + 5, btnY);
            UiLayout.place(dName, btnName[3], TipPanel.popupX + TipPanel.popupW - 5 - buttonWidth, btnY);
        }
        contentWidth = TipPanel.popupW - 10;
        // Body height leaves the title box, the two-line sender box, a button row and margins:
        // bodyH 300, padding 30 and lineHeight 20 give 300-30-25-72 = 173.
        contentHeight = TipPanel.bodyH - padding - 25 - (2 * (lineHeight + 6) + lineHeight);
        ScrollBar.reset("battle");
        ScrollBar.setBounds("battle", new short[]{(short)(TipPanel.popupX + 5), (short)(TipPanel.bodyY + 15 + (2 * (lineHeight + 6) + lineHeight)),
            (short)contentWidth, (short)(contentHeight - 10)});
        int box = (openedKind == 32) ? 0 : 1;
        // Scroll size is set now only when the body is cached; onMessageContent sets it otherwise.
        if(msgBodies[box][currentIndex] != null)
        {
            int realH = TipPanel.textHeight(msgBodies[box][currentIndex], contentWidth - 30);
            ScrollBar.setContentSize("battle", contentWidth - 10, realH);
        }
        detailFocus = 1;
    }

    /**
     * Input for the system detail; returns 0 after delete or return and -1 otherwise.
     */
    private static int updateSysDetail()
    {
        // Text focus passes to the buttons at a scroll edge or when the text already fits.
        if(ScrollBar.handleInput("battle", (detailFocus == 0) ? 3 : 2) == 2
                || ScrollBar.getState("battle")[3] > ScrollBar.getState("battle")[7] && detailFocus == 0)
        {
            detailFocus = 1;
        }
        String uiName = "sysDetail";
        if(InputState.isKeyPressed(0x20000))
        {
            DeviceInfo.playClick();
            UiLayout.setFocus(uiName, 0);
            InputState.consume();
        }
        else if(InputState.isKeyPressed(0x40000))
        {
            DeviceInfo.playClick();
            UiLayout.setFocus(uiName, UiLayout.buttonCount(uiName) - 1);
            InputState.consume();
        }
        // Key 1 on the first button hands focus back to the text.
        if(UiLayout.focus(uiName) == 0 && detailFocus == 1 && InputState.isKeyPressed(1))
        {
            detailFocus = 0;
            InputState.consume();
        }
        String uiEvent = UiLayout.handleInput(uiName, (detailFocus == 1) ? 3 : 2);
        if(uiEvent.endsWith("2"))
        {
            byte button = UiLayout.focus(uiName);
            // The buttons are dropped before either action; openMessage builds them again next
            // time.
            UiLayout.clear(uiName, true);
            if(button == 0)
            {
                requestDelete(0, -1, currentMessageId);
                TipPanel.showWaiting("删除指定消息");
                UiLayout.clear(uiName, true);
                return 0;
            }
            if(button == 1)
            {
                UiLayout.clear(uiName, true);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Popup frame: a title element 9 showing the given image id, and a box for the rest of the
     * popup below it.
     */
    private static void drawFrameById(short elemId)
    {
        TipPanel.drawButton(TipPanel.popupX, TipPanel.popupY, 9, TipPanel.popupW, elemId, false);
        TipPanel.drawBox(4, TipPanel.popupX, TipPanel.popupY + TipPanel.elementHeight(9), TipPanel.popupW, TipPanel.popupH - TipPanel.elementHeight(9));
    }

    /**
     * Same frame with a text title instead of an image.
     */
    static void drawFrameWithTitle(String title)
    {
        TipPanel.drawTextButton(TipPanel.popupX, TipPanel.popupY, 9, TipPanel.popupW, title, false);
        TipPanel.drawBox(4, TipPanel.popupX, TipPanel.popupY + TipPanel.elementHeight(9), TipPanel.popupW, TipPanel.popupH - TipPanel.elementHeight(9));
    }

    /**
     * True between a list update that flagged new mail and the next home-mode update.
     */
    public static boolean isNewMailPending()
    {
        return hasNewMail;
    }

    /**
     * Allocates a fresh 50-slot set for one box, plus the battle arrays for box 0, creating the
     * outer two-box arrays on first use. Ids and kinds start at -1, which ends messageIds at slot
     * 0 and matches no filterMessages type.
     */
    private static void initMessageStore(int box)
    {
        // The outer arrays are created once; later calls replace only one box's rows.
        if(msgIds == null)
        {
            msgIds = new long[2][];
            msgKinds = new byte[2][];
            msgTimes = new long[2][];
            msgSenders = new String[2][];
            msgTitles = new String[2][];
            msgBodies = new String[2][];
            msgDates = new long[2][];
            msgRead = new byte[2][];
        }
        msgIds[box] = new long[50];
        msgKinds[box] = new byte[50];
        msgTimes[box] = new long[50];
        msgSenders[box] = new String[50];
        msgTitles[box] = new String[50];
        msgBodies[box] = new String[50];
        msgDates[box] = new long[50];
        msgRead[box] = new byte[50];
        if(box == 0)
        {
            // Battle arrays exist only for box 0, so a box-0 reset also discards every loaded
            // report.
            msgLevels = new byte[50];
            msgWarStrings = new String[50];
            msgWarStrings2 = new String[50];
            enemyUnitNames = new String[50][];
            loseUnitNames = new String[50][];
            msgCounts = new int[50];
            loseUnitCounts = new short[50][][];
            msgCounts2 = new int[50];
            lostUnits = new short[50][][];
            enemyUnits = new short[50][][];
            spoilsTexts = new String[50];
            battleGeneTexts = new String[50][];
            contentTexts = new String[50];
        }
        // Strings and other fields keep their new-array defaults: null, 0 and read flag 0.
        for(int i = 0; i < 50; i++)
        {
            msgIds[box][i] = -1L;
            msgKinds[box][i] = -1;
        }
    }

    /**
     * Reads a message list and merges it into a box. Wire order: count byte, then per message id,
     * kind, sender, title, date and read flag. New entries fill the first slots (at most 50) and
     * keep content already loaded for the same id; unless replace is set, the remaining slots take
     * the old slots in order from slot 0.
     */
    public static void readMessageList(String dName, int box, boolean replace)
    {
        // firstLoad is taken before the store may be created, so it is true only for the very
        // first list of either box.
        boolean firstLoad = msgIds == null;
        boolean seenToday = false;
        long unreadTodayId = -1L;
        boolean created = false;
        // created marks that this call allocated the box, which keeps the first list from flagging
        // new mail.
        if(msgIds == null || msgIds[box] == null)
        {
            created = true;
            initMessageStore(box);
        }
        byte len;
        // A count of 0 returns without changes unless replace is set, in which case the box is
        // emptied.
        if((len = DataReader.readByte(dName)) <= 0 && !replace)
            return;
        // New entries are read completely before the store is touched.
        long[] newIds = new long[len];
        byte[] newKinds = new byte[len];
        String[] newSenders = new String[len];
        String[] newTitles = new String[len];
        long[] newDates = new long[len];
        byte[] newRead = new byte[len];
        for(int i = 0; i < len; i++)
        {
            newIds[i] = DataReader.readLong(dName);
            newKinds[i] = DataReader.readByte(dName);
            newSenders[i] = DataReader.readString(dName);
            newTitles[i] = DataReader.readString(dName);
            newDates[i] = DataReader.readLong(dName);
            newRead[i] = DataReader.readByte(dName);
            // remember today's first unread kind-48 message unless a read one came before it
            if(newKinds[i] == 48 && DeviceInfo.datePart(newDates[i], 5) == DeviceInfo.datePart(GameState.serverTime(), 5))
            {
                // A read kind-48 message from today seen before any unread one stops the search;
                // otherwise the first unread one is kept.
                if(newRead[i] == 1 && unreadTodayId < 0L)
                    seenToday = true;
                if(newRead[i] == 0 && !seenToday)
                    unreadTodayId = newIds[i];
            }
        }

        // The old arrays are kept because initMessageStore replaces them; content is then matched
        // from these copies by id.
        long[] oldIds = msgIds[box];
        byte[] oldKinds = msgKinds[box];
        long[] oldTimes = msgTimes[box];
        String[] oldSenders = msgSenders[box];
        String[] oldTitles = msgTitles[box];
        String[] oldBodies = msgBodies[box];
        long[] oldDates = msgDates[box];
        byte[] oldRead = msgRead[box];
        byte[] oldLevels = msgLevels;
        String[] oldWarStrings = msgWarStrings;
        String[] oldWarStrings2 = msgWarStrings2;
        String[][] oldEnemyNames = enemyUnitNames;
        String[][] oldLoseNames = loseUnitNames;
        int[] oldCounts = msgCounts;
        short[][][] oldLoseCounts = loseUnitCounts;
        int[] oldCounts2 = msgCounts2;
        short[][][] oldLostUnits = lostUnits;
        short[][][] oldEnemyUnits = enemyUnits;
        String[] oldSpoils = spoilsTexts;
        String[][] oldGeneTexts = battleGeneTexts;
        String[] oldContents = contentTexts;
        initMessageStore(box);
        int oldIndex = 0;
        int length;
        // At most 50 new entries are kept; further entries were read but are dropped.
        if((length = newIds.length) > 50)
            length = 50;
        // Header fields come from the reply; body, time and report data from the old slot with the
        // same id.
        for(int i = 0; i < length; i++)
        {
            msgIds[box][i] = newIds[i];
            msgKinds[box][i] = newKinds[i];
            msgSenders[box][i] = newSenders[i];
            msgTitles[box][i] = newTitles[i];
            msgDates[box][i] = newDates[i];
            msgRead[box][i] = newRead[i];
            // keep already loaded content of messages that are still listed
            for(int k = 0; k < oldIds.length; k++)
            {
                // Only the first old slot with a matching id is copied.
                if(msgIds[box][i] != oldIds[k])
                    continue;
                msgTimes[box][i] = oldTimes[k];
                msgBodies[box][i] = oldBodies[k];
                // Report fields follow their message only in box 0, the only box that has them.
                if(box == 0)
                {
                    msgLevels[i] = oldLevels[k];
                    msgWarStrings[i] = oldWarStrings[k];
                    msgWarStrings2[i] = oldWarStrings2[k];
                    enemyUnitNames[i] = oldEnemyNames[k];
                    loseUnitNames[i] = oldLoseNames[k];
                    msgCounts[i] = oldCounts[k];
                    loseUnitCounts[i] = oldLoseCounts[k];
                    msgCounts2[i] = oldCounts2[k];
                    lostUnits[i] = oldLostUnits[k];
                    enemyUnits[i] = oldEnemyUnits[k];
                    spoilsTexts[i] = oldSpoils[k];
                    battleGeneTexts[i] = oldGeneTexts[k];
                    contentTexts[i] = oldContents[k];
                }
                break;
            }
        }
        // Append mode: the old list follows the new entries, so with 3 new entries old slot 0
        // moves to slot 3.
        if(!replace)
        {
            for(int i = length; i < 50; i++)
            {
                msgIds[box][i] = oldIds[oldIndex];
                msgKinds[box][i] = oldKinds[oldIndex];
                msgTimes[box][i] = oldTimes[oldIndex];
                msgSenders[box][i] = oldSenders[oldIndex];
                msgTitles[box][i] = oldTitles[oldIndex];
                msgBodies[box][i] = oldBodies[oldIndex];
                msgDates[box][i] = oldDates[oldIndex];
                msgRead[box][i] = oldRead[oldIndex];
                if(box == 0)
                {
                    msgLevels[i] = oldLevels[oldIndex];
                    msgWarStrings[i] = oldWarStrings[oldIndex];
                    msgWarStrings2[i] = oldWarStrings2[oldIndex];
                    enemyUnitNames[i] = oldEnemyNames[oldIndex];
                    loseUnitNames[i] = oldLoseNames[oldIndex];
                    msgCounts[i] = oldCounts[oldIndex];
                    loseUnitCounts[i] = oldLoseCounts[oldIndex];
                    msgCounts2[i] = oldCounts2[oldIndex];
                    lostUnits[i] = oldLostUnits[oldIndex];
                    enemyUnits[i] = oldEnemyUnits[oldIndex];
                    spoilsTexts[i] = oldSpoils[oldIndex];
                    battleGeneTexts[i] = oldGeneTexts[oldIndex];
                    contentTexts[i] = oldContents[oldIndex];
                }
                oldIndex++;
            }
        }
        // Any box-0 update after the store existed flags new mail, and so does a rise in the
        // unread count.
        if(box == 0 && !created)
            hasNewMail = true;
        // Only on the very first load, today's unread kind-48 message is fetched, and its reply is
        // routed through pendingRequest 3.
        if(firstLoad && unreadTodayId >= 0L)
        {
            requestMessage(unreadTodayId);
            // the reply is shown as a notice instead of the normal content view
            pendingRequest = 3;
        }
        // totalCount always ends as the fresh unread count.
        int previousUnread = totalCount;
        totalCount = countUnread(0);
        if(countUnread(0) > previousUnread)
            hasNewMail = true;
    }

    /**
     * Parses a content reply for one message. Kind 16 reads a report: level, two strings, two name
     * lists, a count with optional pairs, a second count with two optional pair lists, spoils text
     * and general texts; other kinds read one body string. The message is then marked read and an
     * optional Fief block follows. Returns false without reading when the id is not in the box.
     */
    private static boolean readMessageContent(int box, long id, String dName)
    {
        int idx;
        if((idx = indexOfMessage(box, id)) >= 0)
        {
            if(msgKinds[box][idx] == 16)
            {
                // Report fields are stored in the box-0 arrays at the same slot.
                msgLevels[idx] = DataReader.readByte(dName);
                msgWarStrings[idx] = DataReader.readString(dName);
                msgWarStrings2[idx] = DataReader.readString(dName);
                byte enemyCount = DataReader.readByte(dName);
                // Name lists are sized by the byte count that precedes them.
                enemyUnitNames[idx] = new String[enemyCount];
                for(int i = 0; i < enemyCount; i++)
                    enemyUnitNames[idx][i] = DataReader.readString(dName);
                byte loseCount = DataReader.readByte(dName);
                loseUnitNames[idx] = new String[loseCount];
                for(int i = 0; i < loseCount; i++)
                    loseUnitNames[idx][i] = DataReader.readString(dName);
                msgCounts[idx] = DataReader.readInt(dName);
                // The pair lists are present only when their count is positive; otherwise the slot
                // keeps its previous arrays.
                if(msgCounts[idx] > 0)
                {
                    byte size = DataReader.readByte(dName);
                    loseUnitCounts[idx] = new short[size][2];
                    for(int i = 0; i < size; i++)
                    {
                        loseUnitCounts[idx][i][0] = DataReader.readShort(dName);
                        loseUnitCounts[idx][i][1] = DataReader.readShort(dName);
                    }
                }
                msgCounts2[idx] = DataReader.readInt(dName);
                if(msgCounts2[idx] > 0)
                {
                    byte size = DataReader.readByte(dName);
                    lostUnits[idx] = new short[size][2];
                    for(int i = 0; i < size; i++)
                    {
                        lostUnits[idx][i][0] = DataReader.readShort(dName);
                        lostUnits[idx][i][1] = DataReader.readShort(dName);
                    }
                    byte size2 = DataReader.readByte(dName);
                    enemyUnits[idx] = new short[size2][2];
                    for(int i = 0; i < size2; i++)
                    {
                        enemyUnits[idx][i][0] = DataReader.readShort(dName);
                        enemyUnits[idx][i][1] = DataReader.readShort(dName);
                    }
                }
                spoilsTexts[idx] = DataReader.readString(dName);
                String spoilsHeader = "【战利品】\n";
                // The spoils header line is removed when present, so only the spoils themselves
                // are shown.
                if(spoilsTexts[idx].startsWith(spoilsHeader))
                    spoilsTexts[idx] = spoilsTexts[idx].substring(spoilsHeader.length(), spoilsTexts[idx].length());
                byte geneCount = DataReader.readByte(dName);
                battleGeneTexts[idx] = new String[geneCount];
                for(int i = 0; i < geneCount; i++)
                    battleGeneTexts[idx][i] = DataReader.readString(dName);
            }
            else
            {
                msgBodies[box][idx] = DataReader.readString(dName);
            }
            // Content parsed means read; countUnread drops it from the unread total.
            msgRead[box][idx] = 1;
            // A true flag is followed by a Fief block that Fief.read consumes.
            if(DataReader.readBoolean(dName))
                Fief.read(dName);
            return true;
        }
        return false;
    }

    /**
     * Linear search of the 50 slots; negative ids and absent ids give -1.
     */
    private static int indexOfMessage(int box, long id)
    {
        // The -1 id used by scope-based requests never matches a slot.
        if(id < 0L)
            return -1;
        for(int i = 0; i < 50; i++)
        {
            if(msgIds[box][i] == id)
                return i;
        }
        return -1;
    }

    /**
     * Copies the ids before the first negative one; length 0 when the box does not exist.
     */
    private static long[] messageIds(int box)
    {
        int len = 0;
        if(msgIds != null && msgIds[box] != null)
        {
            // A full box has no terminator, so the length stays 50.
            len = 50;
            for(int i = 0; i < 50; i++)
            {
                if(msgIds[box][i] < 0L)
                {
                    len = i;
                    break;
                }
            }
        }
        long[] res = new long[len];
        for(int i = 0; i < len; i++)
            res[i] = msgIds[box][i];
        return res;
    }

    /**
     * Ids from box 0 matching a kind and read state, in slot order, counted first so the array is
     * exact. Types 19, 34 and 51 also take the four kinds below them (34 covers 30-34); readType 2
     * accepts any read flag, any other value must equal the flag.
     */
    private static long[] filterMessages(int type, int readType)
    {
        int len = 0;
        if(msgKinds == null)
            return new long[0];
        // 19, 34 and 51 also match the four kinds just below them
        for(int i = 0; i < 50; i++)
        {
            // Empty slots have kind -1, which matches no type, so the scan can run over all 50
            // slots.
            if((msgKinds[0][i] == type || (type == 19 || type == 34 || type == 51) && type - msgKinds[0][i] > 0 && type - msgKinds[0][i] < 5)
                    && (readType == 2 || msgRead[0][i] == readType))
                len++;
        }
        // The second pass repeats the same test to fill the array sized by the first.
        long[] res = new long[len];
        int count = 0;
        for(int i = 0; i < 50; i++)
        {
            if((msgKinds[0][i] == type || (type == 19 || type == 34 || type == 51) && type - msgKinds[0][i] > 0 && type - msgKinds[0][i] < 5)
                    && (readType == 2 || msgRead[0][i] == readType))
                res[count++] = msgIds[0][i];
        }
        return res;
    }

    /**
     * Number of box-0 slots with a valid id and read flag 0.
     */
    static int countUnread(int box)
    {
        int count = 0;
        if(msgIds != null && msgIds[0] != null)
        {
            for(int i = 0; i < msgIds[0].length; i++)
            {
                // Empty slots carry id -1 and are skipped.
                if(msgIds[0][i] >= 0L && msgRead[0][i] == 0)
                    count++;
            }
        }
        return count;
    }

    /**
     * Requests one message's content as request 4372 with the id as payload; the reply goes to
     * onMessageContent.
     */
    private static void requestMessage(long msgId)
    {
        String dName = "reqCheckMsg";
        DataReader.begin("reqCheckMsg");
        DataReader.writeLong(dName, msgId);
        byte[] msgData = DataReader.toBytes(dName);
        DataReader.end(dName);
        NetSender.send((short)4372, msgData);
    }

    public static void onMessageContent(String dName)
    {
        // pendingRequest 0 is a normal content reply: box byte, id, then the content.
        if(pendingRequest == 0)
        {
            TipPanel.setWaiting(false);
            if(!readMessageContent(DataReader.readByte(dName), DataReader.readLong(dName), dName))
                TipPanel.showToast("获取失败");
            // The scroll area is resized for the body of the open message, from box 1 for kind 33
            // and box 0 otherwise.
            if(openedKind == 33)
            {
                if(msgBodies[1][currentIndex] != null)
                {
                    int realH = TipPanel.textHeight(msgBodies[1][currentIndex], contentWidth - 30);
                    ScrollBar.setContentSize("battle", contentWidth - 10, realH);
                }
            }
            else if(msgBodies[0][currentIndex] != null)
            {
                // In the read view, unless the title equals the one fixed title compared here, a
                // fixed advice block is appended to the body whenever this reply arrives.
                if(mode == MODE_READ && !msgTitles[0][currentIndex].equals("攻占警报"))
                {
                    msgBodies[0][currentIndex] = msgBodies[0][currentIndex]
                        + "\n应对掠夺方法：\n1.派军队阻击敌人(与敌国军队作战可以获得战功)\n2.派军队驻防在自己的封地中抵抗来犯敌人\n3.寻求同城玩家的帮助,让他们驻军到自己的封地中来抵抗敌人\n4.如无暇顾及来犯的敌人,可以将拥有的资源尽量使用消耗掉(招兵,升级科技,捐献,修筑城墙道路等),让对方无功而返.\n";
                }
                // Scroll height is the wrapped height at contentWidth-30, the width the init
                // methods use.
                int realH = TipPanel.textHeight(msgBodies[0][currentIndex], contentWidth - 30);
                ScrollBar.setContentSize("battle", contentWidth - 10, realH);
            }
        }
        else
        {
            // pendingRequest 3 is the automatic request from the first list load.
            if(pendingRequest == 3)
            {
                byte box = DataReader.readByte(dName);
                long id = DataReader.readLong(dName);
                readMessageContent(box, id, dName);
                int idx;
                // A kind-48 reply switches GameState to 56, remembering the current state to
                // return to, and shows the message there.
                if((idx = indexOfMessage(box, id)) >= 0 && msgKinds[box][idx] == 48)
                {
                    GameState.setReturnState(GameState.state());
                    GameState.changeState(56);
                    OpeningScene.show(msgIds[box][idx], msgTitles[box][idx], msgBodies[box][idx], msgDates[box][idx]);
                }
                pendingRequest = 0;
                return;
            }
            // Other pending values belong to PlayerInfoDialog, which reads the reply itself.
            PlayerInfoDialog.onData(dName);
            pendingRequest = 0;
        }
    }

    /**
     * Sends request 4374 with type, scope and id. This screen uses type 0 to delete and 1 to mark
     * read; a single message goes with its id and a scope of -1 or 0, a whole group with id -1 and
     * a scope from confirmTarget.
     */
    static void requestDelete(int type, int scope, long msgId)
    {
        String dName = "reqDelMsg";
        DataReader.begin("reqDelMsg");
        DataReader.writeByte(dName, (byte)type);
        DataReader.writeByte(dName, (byte)scope);
        DataReader.writeLong(dName, msgId);
        byte[] msgData = DataReader.toBytes(dName);
        DataReader.end(dName);
        NetSender.send((short)4374, msgData);
    }

    /**
     * Handles the delete or mark-read reply: status, a kind byte choosing the box, then either a
     * list of ids to mark read or a full replacement list. Afterwards the home layout is rebuilt
     * and the previous tab reselected, which also returns mode to MODE_HOME.
     */
    public static void onDeleteResult(String dName)
    {
        byte state = DataReader.readByte(dName);
        byte kindByte;
        // Kind bytes 0 and 7 select box 1, any other value box 0.
        int box = (kindByte = DataReader.readByte(dName)) != 0 && kindByte != 7 ? 0 : 1;
        // Flag 1 carries only ids to mark read; any other flag is followed by the whole list, read
        // with replace set.
        if(DataReader.readByte(dName) == 1)
        {
            byte count = DataReader.readByte(dName);
            for(int i = 0; i < count; i++)
            {
                int idx;
                if((idx = indexOfMessage(box, DataReader.readLong(dName))) >= 0)
                    msgRead[box][idx] = 1;
            }
        }
        else
            readMessageList(dName, box, true);
        TipPanel.setWaiting(false);
        // The selection is read before layout() resets the tab strip, then reapplied; selectTab
        // accepts only 1-3.
        int selected = TabStrip.selected("menu");
        layout();
        selectTab(selected);
        // Status 1 reports failure with a toast after the screen was rebuilt.
        if(state == 1)
            TipPanel.showToast("删除失败！");
    }

    /**
     * Sends mail as request 4376: type, receiver, title and body, in that order.
     */
    static void requestSend(int type, String name, String title, String msg)
    {
        String dName = "reqSendMsg";
        DataReader.begin("reqSendMsg");
        DataReader.writeByte(dName, (byte)type);
        DataReader.writeString(dName, name);
        DataReader.writeString(dName, title);
        DataReader.writeString(dName, msg);
        byte[] msgData = DataReader.toBytes(dName);
        DataReader.end(dName);
        NetSender.send((short)4376, msgData);
    }

    /**
     * Status 0 is followed by a box-1 list, merged in append mode; the server text is always shown
     * in a dialog.
     */
    public static void onSendResult(String dName)
    {
        byte state = DataReader.readByte(dName);
        String info = DataReader.readString(dName);
        if(state == 0)
            readMessageList(dName, 1, false);
        TipPanel.showDialog(info, 1);
    }

    public static void onOutbox(String dName)
    {
        // Box 1 is emptied first, so the append-mode merge copies only empty slots after the new
        // entries and the result equals the reply's list.
        initMessageStore(1);
        readMessageList(dName, 1, false);
        // The visible list is rebuilt only while the mail tab shows sub tab 1.
        if(mailSubTab == 1 && tab == TAB_MAIL)
            reloadOutbox();
    }

    /**
     * Requests a course page as request 4381 for a message; the requested page is kept in
     * courseKind for onCombatCourse.
     */
    private static void requestCombatCourse(long msgId, int page)
    {
        courseKind = page;
        currentMessageId = msgId;
        String dName = "reqCheckCourseOfCombat";
        DataReader.begin("reqCheckCourseOfCombat");
        DataReader.writeLong(dName, msgId);
        // The page goes out as a short after the id.
        DataReader.writeShort(dName, (short)page);
        byte[] msgData = DataReader.toBytes(dName);
        DataReader.end(dName);
        NetSender.send((short)4381, msgData);
    }

    /**
     * Stores course lines. Wire order after status 0: id, total lines, page count, current page,
     * first line index, line count and the lines. Lines land at their absolute index, so pages can
     * arrive in any order; on failure pageLines is dropped and the view shows its loading text.
     */
    public static void onCombatCourse(String dName)
    {
        TipPanel.setWaiting(false);
        if(DataReader.readByte(dName) == 0)
        {
            long id = DataReader.readLong(dName);
            lineCount = DataReader.readShort(dName);
            // A negative total is treated as 0, which keeps the array allocation valid.
            if(lineCount < 0)
                lineCount = 0;
            // Lines of the same course are kept across pages; a new id starts an empty array.
            if(id != courseId || pageLines == null)
                pageLines = new String[lineCount];
            courseId = id;
            pageCount = DataReader.readShort(dName);
            pageIndex = DataReader.readShort(dName);
            // pageCount is at least 1, so the division below never divides by zero.
            if(pageCount <= 0)
                pageCount = 1;
            short startIdx = DataReader.readShort(dName);
            byte size;
            // If size*pageCount is below lineCount, linesPerPage becomes lineCount/pageCount
            // rounded up, except on a last-page reply of a multi-page course, where it is left as
            // is; otherwise it is size. 25 lines over 3 pages with 8 lines on page 1 gives 25/3+1
            // = 9; with 10 lines it is 10.
            if((size = DataReader.readByte(dName)) * pageCount < lineCount)
            {
                if(pageCount == 1 || courseKind != pageCount)
                    linesPerPage = lineCount / pageCount + ((lineCount % pageCount == 0) ? 0 : 1);
            }
            else
                linesPerPage = size;
            // Lines outside the array are read but not stored.
            for(int i = 0; i < size; i++)
            {
                String line = DataReader.readString(dName);
                int pos = startIdx + i;
                if(pos >= 0 && pos < pageLines.length)
                    pageLines[pos] = line;
            }
            // Scroll height sums the wrapped height of only this reply's lines, plus 20.
            int totalH = 0;
            if(pageLines != null)
            {
                for(int i = 0; i < size; i++)
                {
                    int pos = startIdx + i;
                    if(pos >= 0 && pos < pageLines.length)
                        totalH += TipPanel.textHeight(pageLines[pos], contentWidth - 20);
                }
            }
            // Scroll entries 5 and 6 are zeroed so the new page starts at the top.
            ScrollBar.getState("battle")[6] = 0;
            ScrollBar.getState("battle")[5] = 0;
            ScrollBar.setContentSize("battle", contentWidth, totalH + 20);
        }
        else
        {
            // Without lines, loadProcessPage returns early and the view keeps its loading text.
            pageLines = null;
        }
        // The page from the reply is drawn at once, replacing the loading text when its lines
        // arrived.
        loadProcessPage(pageIndex);
    }

    /**
     * Fight result reply: status 0, id, text; the text goes to the matching box-0 slot and the
     * view is laid out again to size its scroll area.
     */
    public static void onFightResult(String dName)
    {
        if(DataReader.readByte(dName) == 0)
        {
            int idx;
            // Only ids still listed in box 0 get the text.
            if((idx = indexOfMessage(0, DataReader.readLong(dName))) >= 0)
                contentTexts[idx] = DataReader.readString(dName);
            // Re-laying out also moves focus back to the return button.
            initFightResultView();
        }
    }

    /**
     * Receiver list reply: count byte, then per mailer id, name, a short code, sex, level and
     * title; the chooser is rebuilt with one row each.
     */
    public static void onMailerList(String dName)
    {
        byte count;
        // All six arrays are replaced with the new count, so the chooser never reads entries from
        // an older list.
        mailerIds = new long[count = DataReader.readByte(dName)];
        mailerNames = new String[count];
        mailerCodes = new short[count];
        mailerSexes = new byte[count];
        mailerLevels = new byte[count];
        mailerTitles = new String[count];
        for(int i = 0; i < count; i++)
        {
            mailerIds[i] = DataReader.readLong(dName);
            mailerNames[i] = DataReader.readString(dName);
            mailerCodes[i] = DataReader.readShort(dName);
            mailerSexes[i] = DataReader.readByte(dName);
            mailerLevels[i] = DataReader.readByte(dName);
            mailerTitles[i] = DataReader.readString(dName);
        }
        // The pending flag is cleared before rebuilding so the chooser draws rows instead of the
        // waiting text.
        mailerListPending = false;
        initMailerChooser();
    }

    /**
     * MenuController's name for selectTab.
     */
    public static void setTab(int t)
    {
        selectTab(t);
    }

    /**
     * MenuController's name for requestComposeTab.
     */
    public static void requestTabRefresh(int index)
    {
        requestComposeTab(index);
    }
}
