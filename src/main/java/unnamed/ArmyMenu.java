/*
 * Runs a frame-driven army situation screen held entirely in static fields. initialize builds the
 * layout and requests data, then handleInput runs each frame and render draws the state it leaves.
 * The main list has four TabStrip tabs: tab 0 shows ArmyData entries of mixed types, and tabs 1 to
 * 3 show the groups of types 1, 2 and 3. Picking a row sets selectedTarget, targetId and
 * actionType, which open an action popup and then detail screens for an army, a warning, a
 * garrison or a multi-member catalog. Sub-states live in armySubState, sendAllFlag, warnState and
 * adjustState, and targetId is looked up again each frame so a vanished entry sends the user back
 * to the main list.
 */
package unnamed;

public final class ArmyMenu {

    /**
     * Entry point for the screen. It drops every UiLayout and SelectList registration, rebuilds
     * the layout through setup, and fetches data only when ArmyData holds no entries yet, so
     * reopening the screen with data already loaded sends no request.
     */
    public static void initialize() {
        UiLayout.clearAll();
        UiLayout.clearAll();
        SelectList.clearAll();
        state = S_MAIN;
        setup();
        // A null or empty entry table triggers a request with action id 0. Because pendingActionId
        // becomes 0, onMessage rebuilds the main list as soon as the reply is parsed.
        if (ArmyData.getEntries() == null
                || ArmyData.getEntries().length <= 0) {
            TipPanel.showWaiting("\u519b\u60c5\u83b7\u53d6");
            sendArmyAction(0);
        }

        MenuController.show(0, false);
    }

    /**
     * Values of the top-level state machine read by handleInput and render. S_MAIN is the tabbed
     * list, S_EVENT_INFO the catalog of one group's members, S_BATTLE_POPUP the action popup, and
     * S_DETAIL_ARMIES, S_GARRISON_DETAIL and S_WAR_DETAIL the detail screens, each with its own
     * sub-state field.
     */
    private static final int S_MAIN = 0;
    private static final int S_DETAIL_ARMIES = 2;
    private static final int S_WAR_DETAIL = 3;
    private static final int S_GARRISON_DETAIL = 4;
    private static final int S_BATTLE_POPUP = 5;
    private static final int S_EVENT_INFO = 6;

    /**
     * Per-frame input handler. The order matters: fresh data is applied first, then any TipPanel
     * dialog takes all input, and only then does the current state get the keys and touches. This
     * stops a stale list index from being acted on in the frame in which new data arrives.
     */
    public static void handleInput() {
        // When ArmyData reports new data, only the list of the tab currently shown is rebuilt. The
        // other tabs get rebuilt when the user switches to them, because a tab change also calls
        // the matching refresh method.
        if (ArmyData.isUpdated()) {
            if (menuType == T_ARMIES) {
                refreshMenuList();
            } else if (menuType == T_BATTLE) {
                refreshTypeOneList();
            } else if (menuType == T_TRADE) {
                refreshTypeTwoList();
            } else if (menuType == T_RESEARCH) {
                refreshTypeThreeList();
            }
            // && binds tighter than ||, so this holds while the catalog is shown, or while a popup
            // opened from the catalog is shown. Either way the catalog is rebuilt so that it
            // reflects the new group layout.
            if (state == S_EVENT_INFO
                    || state == S_BATTLE_POPUP
                    && previousState == S_EVENT_INFO) {
                // Group positions can change with new data, so the group is found again through
                // its old members. Example: catalogTargets {4, 7} and groups {{1}, {7, 9}}. Target
                // 4 matches nothing, target 7 matches group 1, so the catalog reopens on group 1.
                // If no old member survives, the screen drops back to S_MAIN.
                short[][] groups = ArmyData.getGroups(actionTypeGroupSource());
                int groupIndex = -1;
                // find the group that still holds one of the listed targets
                search:
                for (int target = 0; target < catalogTargets.length; target++) {
                    for (int group = 0; group < groups.length; group++) {
                        for (int member = 0; member < groups[group].length; member++) {
                            if (groups[group][member] == catalogTargets[target]) {
                                groupIndex = group;
                                break search;
                            }
                        }
                    }
                }

                if (groupIndex == -1) {
                    state = S_MAIN;
                } else {
                    // openCatalog sets state to S_EVENT_INFO and resets catalogTab and
                    // catalogTargets. A popup that was open over the catalog is therefore closed
                    // by the refresh.
                    openCatalog(catalogType, groupIndex);
                }
            }
            KingGuide.trigger((byte) 4);
            // Closes the waiting tip opened before a request, such as the one in initialize or in
            // the refresh button branch below.
            TipPanel.closeWaiting();
        }
        // While a TipPanel dialog is active, it alone receives input. A poll result of 0 closes it
        // and clears input, so the same press doesn't reach the list in the next frame. The method
        // returns either way.
        if (TipPanel.active) {
            if (TipPanel.pollDialog() == 0) {
                TipPanel.setDialogShowing(false);
                InputState.clear();
            }
            return;
        }
        // Main list screen. tabIndex 0 means the list has focus, 1 the refresh button at
        // tabBoundsOne, and 2 the button at tabBoundsTwo that leaves the menu. The value 3 is set
        // only while exiting.
        if (state == S_MAIN) {
            // Command 2 is handled below the same way as a confirm key. The touch and key handling
            // runs only when the poll returns 0.
            int command = TipPanel.pollCommand();
            boolean confirm = false;
            // Touches are tested before keys, and each hit plays a click and clears input. The
            // same touch or key is therefore consumed once and can't also move the list in this
            // frame.
            if (command == 0) {
                if (InputState.isTouchIn(1,
                        tabBoundsTwo[0],
                        tabBoundsTwo[1],
                        tabBoundsTwo[2],
                        tabBoundsTwo[3])) {
                    tabIndex = 2;
                    DeviceInfo.playClick();
                    InputState.clear();
                } else if (InputState.isTouchIn(1,
                        tabBoundsOne[0],
                        tabBoundsOne[1],
                        tabBoundsOne[2],
                        tabBoundsOne[3])) {
                    tabIndex = 1;
                    DeviceInfo.playClick();
                    InputState.clear();
                } else if (InputState.isKeyPressed(0x40000)) {
                    tabIndex = 2;
                    DeviceInfo.playClick();
                    InputState.clear();
                } else if (InputState.isKeyPressed(0x20000)) {
                    tabIndex = 1;
                    DeviceInfo.playClick();
                    InputState.clear();
                } else {
                    // While a button has focus, key 1 returns focus to the list, key 2 moves it to
                    // the refresh button, and key 0x10000 confirms. These keys are checked before
                    // the TabStrip and the list see the input.
                    if (tabIndex != 0) {
                        if (InputState.isKeyPressed(1)) {
                            tabIndex = 0;
                            InputState.clear();
                        } else if (InputState.isKeyPressed(2)) {
                            tabIndex = 1;
                            InputState.clear();
                        } else if (InputState.isKeyPressed(0x10000)) {
                            InputState.clear();
                            confirm = true;
                        }
                    }
                    // TabStrip.handleInput may change the selected tab. A change only rebuilds
                    // "menutab" for the new type. Row input is handled in the next frame, so a
                    // press that switched tabs can't also pick a row.
                    byte previousType = menuType;
                    TabStrip.handleInput("menu", 3);
                    menuType = (byte) TabStrip.getSelected("menu");
                    if (previousType != menuType) {
                        if (menuType == T_ARMIES) {
                            refreshMenuList();
                        } else if (menuType == T_BATTLE) {
                            refreshTypeOneList();
                        } else if (menuType == T_TRADE) {
                            refreshTypeTwoList();
                        } else if (menuType == T_RESEARCH) {
                            refreshTypeThreeList();
                        }
                    } else {
                        // focus is set to 0 to give the list focus (tabIndex 0), 1 to give it to
                        // the refresh button, and -1 to keep the tabIndex set inside the branch.
                        // An empty list gives focus 1, so the user lands on the refresh button.
                        int focus = 0;
                        if (menuType == T_ARMIES) {
                            if (typeZeroCount == 0) {
                                focus = 1;
                            } else {
                                // SelectList.handleInput packs its answer into one int. 10000 or
                                // more means row result - 10000 was confirmed, so 10003 confirms
                                // row 3. -100 or less means row -result - 100 was picked without
                                // confirming, so -103 picks row 3. A value equal to the row count
                                // means focus left the list for the buttons, and -1 means nothing
                                // changed. The three other menu types below decode it the same
                                // way.
                                int row = SelectList.handleInput("menutab", tabIndex == 0 ? 3 : 2);
                                if (row >= 10000) {
                                    row -= 10000;
                                    selectedIndex = (byte) row;
                                    tabIndex = 0;
                                    // A confirmed row acts at once. selectItem may open the popup,
                                    // the catalog or the army panel, which changes state before
                                    // the next frame.
                                    selectItem();
                                    focus = -1;
                                } else if (row <= -100) {
                                    selectedIndex = (byte) (-row - 100);
                                    tabIndex = 0;
                                    focus = -1;
                                } else if (row == typeZeroCount) {
                                    focus = 1;
                                } else {
                                    if (row != -1) {
                                        selectedIndex = (byte) row;
                                    }
                                    focus = -1;
                                }
                            }
                        } else if (menuType == T_BATTLE) {
                            if (typeOneCount == 0) {
                                focus = 1;
                            } else {
                                int row = SelectList.handleInput("menutab", tabIndex == 0 ? 3 : 2);
                                if (row >= 10000) {
                                    row -= 10000;
                                    selectedIndex = (byte) row;
                                    tabIndex = 0;
                                    selectTypeOneItem();
                                    focus = -1;
                                } else if (row <= -100) {
                                    selectedIndex = (byte) (-row - 100);
                                    tabIndex = 0;
                                    focus = -1;
                                } else if (row == typeOneCount) {
                                    focus = 1;
                                } else {
                                    if (row != -1) {
                                        selectedIndex = (byte) row;
                                    }
                                    focus = -1;
                                }
                            }
                        } else if (menuType == T_TRADE) {
                            if (typeTwoCount == 0) {
                                focus = 1;
                            } else {
                                int row = SelectList.handleInput("menutab", tabIndex == 0 ? 3 : 2);
                                if (row >= 10000) {
                                    row -= 10000;
                                    selectedIndex = (byte) row;
                                    tabIndex = 0;
                                    selectTypeTwoItem();
                                    focus = -1;
                                } else if (row <= -100) {
                                    selectedIndex = (byte) (-row - 100);
                                    tabIndex = 0;
                                    focus = -1;
                                } else if (row == typeTwoCount) {
                                    focus = 1;
                                } else {
                                    if (row != -1) {
                                        selectedIndex = (byte) row;
                                    }
                                    focus = -1;
                                }
                            }
                        } else if (menuType == T_RESEARCH) {
                            if (typeThreeCount == 0) {
                                focus = 1;
                            } else {
                                int row = SelectList.handleInput("menutab", tabIndex == 0 ? 3 : 2);
                                if (row >= 10000) {
                                    row -= 10000;
                                    selectedIndex = (byte) row;
                                    tabIndex = 0;
                                    selectTypeThreeItem();
                                    focus = -1;
                                } else if (row <= -100) {
                                    selectedIndex = (byte) (-row - 100);
                                    tabIndex = 0;
                                    focus = -1;
                                } else if (row == typeThreeCount) {
                                    focus = 1;
                                } else {
                                    if (row != -1) {
                                        selectedIndex = (byte) row;
                                    }
                                    focus = -1;
                                }
                            }
                        }
                        if (focus == 0) {
                            tabIndex = 0;
                        } else if (focus == 1) {
                            tabIndex = 1;
                        }
                    }
                }
            }
            // Acts on the focused control. Leaving records the "menu" scroll position and clears
            // all widgets before GameState.exitMenu, so reopening starts from a clean registry.
            if (command == 2 || confirm) {
                if (tabIndex == 2) {
                    tabIndex = 3;
                    InputState.clear();
                    ScrollBar.record("menu");
                    SelectList.clearAll();
                    UiLayout.clearAll();
                    UiLayout.clearAll();
                    GameState.exitMenu();
                } else if (tabIndex == 1) {
                    // Refresh is limited to one request per 120000 ms. Example: lastCallTime
                    // 1000000 and now 1100000 gives a difference of 100000, which is not above
                    // 120000, so only the message is shown. lastCallTime starts at 0, so the first
                    // refresh passes.
                    if (DeviceInfo.now() - lastCallTime > 120000L) {
                        TipPanel.showWaiting("\u6b63\u5728\u540c\u6b65\u4e2d...");
                        // The current menuType becomes pendingActionId. Only an id of 0 makes
                        // onMessage rebuild the main list itself, so for tabs 1 to 3 the rebuild
                        // comes through the ArmyData.isUpdated branch at the top of this method.
                        sendArmyAction((int) menuType);
                    } else {
                        TipPanel.showMessage("\u5237\u65b0\u9891\u7387\u8fc7\u5feb\uff0c\u8bf7\u7a0d\u540e\u518d\u5237\u65b0\uff01");
                    }
                } else if (tabIndex == 0) {
                    // With focus on the list, confirm acts on the selectedIndex kept from earlier
                    // list input, through the select method of the current tab.
                    if (menuType == T_ARMIES) {
                        selectItem();
                    } else if (menuType == T_BATTLE) {
                        selectTypeOneItem();
                    } else if (menuType == T_TRADE) {
                        selectTypeTwoItem();
                    } else if (menuType == T_RESEARCH) {
                        selectTypeThreeItem();
                    }
                }
            }
            return;
        }
        // Catalog screen, which lists the members of one group. catalogTab 0 means the list has
        // focus and 1 the button bar built by openCatalog.
        if (state == S_EVENT_INFO) {
            String name = "catalog";
            boolean confirm = false;
            int command = TipPanel.pollCommand();
            if (command == 0) {
                // Key 1 on the first bar button hands focus back to the list. The frame ends here
                // so the key doesn't also move the list.
                if (catalogTab == 1
                        && UiLayout.getFocus(name) == 0
                        && (InputState.isKeyPressed(1) || InputState.isKeyDown(1))) {
                    catalogTab = 0;
                    InputState.clear();
                    return;
                }
                // UiLayout.handleInput returns the button name with one trailing digit (the army
                // screen strips it with substring). A "2" suffix is a press, so it confirms. A "1"
                // suffix only moves focus, so the frame ends.
                String pressed = UiLayout.handleInput(name, catalogTab == 1 ? 3 : 2);
                if (pressed.endsWith("2")) {
                    confirm = true;
                    catalogTab = 1;
                    InputState.clear();
                } else if (pressed.endsWith("1")) {
                    catalogTab = 1;
                    return;
                }
                // In the catalog list, 100 or more counts as confirm and -100 or less as focus on
                // the list. The chosen row is read later from SelectList.selectedIndex, not decoded
                // from this value.
                int row = SelectList.handleInput(name, catalogTab == 0 ? 3 : 2);
                // An empty catalog forces focus onto the bar, so confirm can't index an empty
                // catalogTargets.
                if (SelectList.count(name) <= 0 && catalogTab == 0) {
                    catalogTab = 1;
                } else if (row == SelectList.count(name) && catalogTab == 0) {
                    catalogTab = 1;
                    InputState.clear();
                } else if (row <= -100) {
                    catalogTab = 0;
                } else if (row >= 100) {
                    confirm = true;
                    catalogTab = 0;
                }
            }
            // On the list, the chosen row is mapped through catalogTargets to an ArmyData index.
            // It then picks actionType by the same rules as selectItem: army status 1 with purpose
            // 7 gives 5, other status 1 gives 4, status 3 opens the army panel, and anything else
            // gives 0. A warning with no time left gives 8, otherwise 1. A garrison in battle
            // state 1 gives 6, otherwise 2.
            if (command == 2 || confirm) {
                if (catalogTab == 0) {
                    selectedTarget = catalogTargets[SelectList.selectedIndex(name)];
                    if (catalogType == 1) {
                        targetId = ArmyData.getArmyIds()[selectedTarget];
                        int status = ArmyData.getStatus(selectedTarget);
                        int purpose = ArmyData.getPurpose(selectedTarget);
                        if (status == 1) {
                            if (purpose == 7) {
                                actionType = 5;
                            } else {
                                actionType = 4;
                            }
                        } else if (status == 3) {
                            pendingRedraw = true;
                            openArmyPanel();
                        } else {
                            actionType = 0;
                        }
                    } else if (catalogType == 2) {
                        targetId = ArmyData.getWarnId(selectedTarget);
                        if (ArmyData.getWarnRemaining(selectedTarget) <= 0L) {
                            actionType = 8;
                        } else {
                            actionType = 1;
                        }
                    } else if (catalogType == 3) {
                        targetId = ArmyData.getGarrisonId(selectedTarget);
                        if (ArmyData.getGarrisonBattleState(selectedTarget) == 1) {
                            actionType = 6;
                        } else {
                            actionType = 2;
                        }
                    } else {
                        // Other catalog types map to catalogType - 1. Example: catalogType 4 gives
                        // actionType 3, which shows the send or back button in showActionPopup.
                        actionType = (byte) (catalogType - 1);
                    }
                    state = S_BATTLE_POPUP;
                    // previousState tells the popup branch where to return when pollChoice
                    // finishes. It also lets the data-refresh branch rebuild the catalog behind
                    // the popup.
                    previousState = S_EVENT_INFO;
                    showActionPopup();
                } else if (catalogTab == 1) {
                    // Bar buttons act on the first member. catalog_reside exists only for
                    // catalogType 2, so the warning getters apply. Buttons are matched by name
                    // rather than focus index because the bar has one button for other catalog
                    // types.
                    selectedTarget = catalogTargets[0];
                    targetId = ArmyData.getWarnId(selectedTarget);
                    String button = UiLayout.getButtonName(name, UiLayout.getFocus(name));
                    String[] buttons = {
                            "catalog_reside", "catalog_return"
                    };
                    if (button.equals(buttons[0])) {
                        // The warning target type indexes a three-element table, so it must be 0,
                        // 1 or 2. targetId was set just before, which lets S_WAR_DETAIL find the
                        // warning again on each frame.
                        ActionSender.startBattle(null, (new int[]{5, 6, 7
                        })[ArmyData.getWarnTargetType(selectedTarget)], ArmyData.getWarnTargetId(selectedTarget), ArmyData.getWarnTargetName(selectedTarget));
                        // warnState 1 makes S_WAR_DETAIL wait on ActionSender.pollResult for the
                        // battle started here, instead of showing the warning panel.
                        state = S_WAR_DETAIL;
                        warnState = 1;
                    } else if (button.equals(buttons[1])) {
                        UiLayout.reset(name, true);
                        state = S_MAIN;
                    }
                }
            }
        } else if (state == S_DETAIL_ARMIES) {
            // Army detail screen. result 0 at the end returns to S_MAIN, and -1 stays.
            int result;
            // The index is looked up from targetId on every frame because ArmyData indexes can
            // shift after an update. A missing army or one with status 4 leaves the screen through
            // the else branch below.
            if ((selectedTarget = (byte) ArmyData.findArmyIndex(targetId)) != -1
                    && ArmyData.getStatus(selectedTarget) != 4) {
                // armySubState 0 is the panel with the general list and button bar. 1 is strategy
                // adjustment, 2 the popup for one general, 3 the recall confirmation, 4 BuildMenu,
                // 5 the cancel confirmation and 6 the help text.
                if (armySubState == 0) {
                    String listName = "army";
                    boolean confirm = false;
                    int command = TipPanel.pollCommand();
                    if (command == 0) {
                        byte focus = UiLayout.getFocus(listName);
                        // Key 1 on the first bar button returns focus to the list, but only when
                        // the list has rows to focus.
                        if (InputState.isKeyPressed(1) && armyTab == 1 && focus == 0
                                && SelectList.count(listName) > 0) {
                            armyTab = 0;
                        }
                        // Key 0x40000 jumps to the last bar button. openArmyPanel adds armyreturn
                        // last, so this lands on the return button.
                        if (InputState.isKeyPressed(0x40000)) {
                            armyTab = 1;
                            DeviceInfo.playClick();
                            UiLayout.setFocus(listName, UiLayout.getCount(listName) - 1);
                            InputState.clear();
                        }
                        // armyAction keeps the pressed button's name without its digit. It is
                        // compared with the button names below once confirm arrives, possibly on a
                        // later frame through command 2.
                        String pressed = UiLayout.handleInput(listName, armyTab == 1 ? 3 : 2);
                        if (pressed.endsWith("2")) {
                            confirm = true;
                            armyTab = 1;
                            armyAction = pressed.substring(0, pressed.length() - 1);
                        } else if (pressed.endsWith("1")) {
                            armyTab = 1;
                            armyAction = pressed.substring(0, pressed.length() - 1);
                            return;
                        }
                        // Unlike the main list, the row isn't decoded here. The general is read
                        // later with SelectList.selectedIndex("army").
                        int row = SelectList.handleInput(listName, armyTab == 0 ? 3 : 2);
                        if (row >= 10000) {
                            confirm = true;
                        } else if (row <= -100) {
                            armyTab = 0;
                        } else if (row == SelectList.count(listName)) {
                            armyTab = 1;
                        }
                    }
                    // armyreturn leaves right away. Any other action is refused while the army has
                    // purpose 6, including opening the popup for a listed general.
                    if (command == 2 || confirm) {
                        if (armyTab == 1
                                && armyAction.equals("armyreturn")) {
                            result = 0;
                        } else {
                            if (ArmyData.getPurpose(selectedTarget) == 6) {
                                TipPanel.showMessage("\u519b\u961f\u6b63\u5728\u8fd4\u56de,\u65e0\u6cd5\u64cd\u4f5c");
                            } else if (armyTab == 0) {
                                // actionType 7 makes showActionPopup offer only the back and
                                // return buttons. The general's id is kept in selectedArmyId for
                                // the single recall sent by pollChoice.
                                actionType = 7;
                                selectedArmyId = armyIds[SelectList.selectedIndex("army")];
                                showActionPopup();
                                armySubState = 2;
                            } else if (armyAction.equals("detectcancel")) {
                                TipPanel.showConfirm("\u786e\u5b9a\u53d6\u6d88\u6b64\u6b21\u4fa6\u67e5\u5417?", 0);
                                armySubState = 5;
                            } else if (armyAction.equals("armycallback")) {
                                armySubState = 3;
                                TipPanel.showConfirm("\u786e\u5b9a\u53ec\u56de\u5168\u519b\u5417\uff1f", 0);
                            } else if (armyAction.equals("armyadjust")) {
                                // Builds the strategy screen. It has a bottom bar of three buttons
                                // (left, centred and right-aligned), a centred four-item popup and
                                // a list with one 60-high row per general in armyIds.
                                armySubState = 1;
                                UiLayout.reset(adjustPanelName, true);
                                UiLayout.create(adjustButtonName, 8, 2894, 2894, "", wideButtonWidth);
                                UiLayout.create(illuButtonName, 8, 3210, 3210, "", wideButtonWidth);
                                UiLayout.create(returnButtonName, 8, 2547, 2547, "", wideButtonWidth);
                                int barHeight = TipPanel.buttonHeight(8);
                                int left = TipPanel.areaX + 5;
                                int top = (TipPanel.areaY + TipPanel.areaHeight) - (barHeight + 5);
                                // Buttons are added only when create returns 0, the same guard
                                // used for every layout and list in this class.
                                if (UiLayout.create(adjustPanelName) == 0) {
                                    UiLayout.addButton(adjustPanelName, adjustButtonName, left, top);
                                    UiLayout.addButton(adjustPanelName, illuButtonName, (screenWidth - wideButtonWidth) / 2, top);
                                    UiLayout.addButton(adjustPanelName, returnButtonName, (TipPanel.areaX + TipPanel.areaWidth - 5) - wideButtonWidth, top);
                                }
                                UiLayout.reset(adjustPopName, true);
                                // The popup is centred. Example: buttonHeight(7) of 20 gives a
                                // popup height of 4 * 25 = 100, and a screenHeight of 320 places
                                // it at y = (320 - 100) / 2 = 110.
                                int popupWidth = Background.getWidth(2983, 0) + 2 * scale;
                                UiLayout.create(strongButtonName, 7, 2964, 2964, "", popupWidth);
                                UiLayout.create(weakButtonName, 7, 2987, 2987, "", popupWidth);
                                UiLayout.create(wallButtonName, 7, 2956, 2956, "", popupWidth);
                                UiLayout.create(popReturnName, 7, 2938, 2938, "", popupWidth);
                                int popupHeight = 4 * (TipPanel.buttonHeight(7) + 5);
                                int popupY = (screenHeight - popupHeight) / 2;
                                int popupX = (screenWidth - popupWidth) / 2;
                                if (UiLayout.createList(adjustPopName, popupX, popupY, popupWidth, popupHeight) == 0) {
                                    UiLayout.addItem(adjustPopName, strongButtonName);
                                    UiLayout.addItem(adjustPopName, weakButtonName);
                                    UiLayout.addItem(adjustPopName, wallButtonName);
                                    UiLayout.addItem(adjustPopName, popReturnName);
                                }
                                SelectList.reset(adjustListName);
                                // The list fills the content area above the bar. Example:
                                // contentHeight 250 and barHeight 25 give 250 - 30 - 10 = 210.
                                int listHeight = (TipPanel.contentHeight - (barHeight + 5)) - 10;
                                short[] listBounds = {
                                        (short) (TipPanel.areaX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.areaWidth - 15), (short) listHeight
                                };
                                if (SelectList.create(adjustListName, listBounds) == 0) {
                                    for (int row = 0; row < armyIds.length; row++) {
                                        SelectList.addRow(adjustListName, 60);
                                    }
                                }
                                // adjustState 0 gives the list focus, 1 the bar and 2 the strategy
                                // popup. adjustFlag records whether the popup applies to the whole
                                // army (true) or to the one general at adjustIndex (false).
                                adjustState = 0;
                                adjustFlag = false;
                            }
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                } else if (armySubState == 1) {
                    // With the popup open, the focused item decides. The first three map to
                    // strategies 0, 1 and 2, and Popreturn closes the popup without sending.
                    if (adjustState == 2) {
                        String selected = UiLayout.getButtonName(adjustPopName, UiLayout.getFocus(adjustPopName));
                        boolean chosen = false;
                        int strategy = 0;
                        if (selected.equals(strongButtonName)) {
                            strategy = 0;
                            chosen = true;
                        } else if (selected.equals(weakButtonName)) {
                            strategy = 1;
                            chosen = true;
                        } else if (selected.equals(wallButtonName)) {
                            strategy = 2;
                            chosen = true;
                        } else if (selected.equals(popReturnName)) {
                            adjustState = 1;
                            adjustFlag = false;
                        }
                        if (chosen) {
                            InputState.clear();
                            // For the whole army, mode 1 is sent with the army id. For one
                            // general, mode 0 is sent with armyIds[adjustIndex]. Example:
                            // adjustFlag false and adjustIndex 2 send (0, armyIds[2], strategy).
                            ActionSender.sendStrategy(adjustFlag ? 1 : 0, adjustFlag ? ArmyData.getArmyIds()[selectedTarget] : armyIds[adjustIndex], strategy);
                            TipPanel.showWaiting("\u7b56\u7565\u8c03\u6574");
                            adjustState = 1;
                            adjustFlag = false;
                        }
                    } else {
                        // Key 1 on the first bar button moves focus to the list. Key 0x40000 jumps
                        // to the last bar button, the return button added last when the screen was
                        // built.
                        if (UiLayout.getFocus(adjustPanelName) == 0
                                && (InputState.isKeyPressed(1) || InputState.isKeyDown(1))) {
                            adjustState = 0;
                        }
                        if (InputState.isKeyPressed(0x40000)) {
                            adjustState = 1;
                            DeviceInfo.playClick();
                            UiLayout.setFocus(adjustPanelName, UiLayout.getCount(adjustPanelName) - 1);
                            InputState.clear();
                        }
                        int command = TipPanel.pollCommand();
                        boolean confirm = false;
                        if (command == 0) {
                            String pressed = UiLayout.handleInput(adjustPanelName, adjustState == 1 ? 3 : 2);
                            if (pressed.endsWith("2")) {
                                adjustFlag = false;
                                adjustState = 1;
                                confirm = true;
                            } else if (pressed.endsWith("1")) {
                                adjustState = 1;
                            }
                            // adjustIndex is decoded like the main lists. A -1 (no change) is
                            // stored as 0, so after such a frame the highlighted row and the
                            // general used for a single send are row 0.
                            adjustIndex = SelectList.handleInput(adjustListName, adjustState == 0 ? 3 : 2);
                            if (adjustIndex >= 10000) {
                                adjustIndex -= 10000;
                                confirm = true;
                            } else if (adjustIndex <= -100) {
                                adjustIndex = -adjustIndex - 100;
                                adjustState = 0;
                            } else if (adjustIndex == SelectList.count(adjustListName)) {
                                adjustState = 1;
                            } else if (adjustIndex == -1) {
                                adjustIndex = 0;
                            }
                        }
                        // On the bar, button 0 opens the popup for the whole army, button 1 opens
                        // help (sub-state 6) and button 2 returns to the panel. On the list, the
                        // popup opens for the general at adjustIndex.
                        if (command == 2 || confirm) {
                            if (adjustState == 1) {
                                byte focus = UiLayout.getFocus(adjustPanelName);
                                if (focus == 0) {
                                    adjustFlag = true;
                                    adjustState = 2;
                                } else if (focus == 1) {
                                    armySubState = 6;
                                    adjustState = 1;
                                    String helpText = "1.\u6700\u4f18\u653b\u51fb:\u9009\u62e9\u80fd\u4ea7\u751f\u6700\u597d\u653b\u51fb\u6548\u679c\u7684\u76ee\u6807\u8fdb\u884c\u653b\u51fb\u3002\n2.\u6700\u5f3a\u653b\u51fb:\u9009\u62e9\u654c\u65b9\u90e8\u961f\u4e2d\uff0c\u5355\u5175\u653b\u51fb\u8f93\u51fa\u6700\u5927\u7684\u76ee\u6807\u8fdb\u884c\u653b\u51fb\u3002\n3.\u527f\u706d\u653b\u51fb:\u88ab\u653b\u51fb\u90e8\u961f\u635f\u5931\u7684\u5175\u6570\u5360\u8be5\u90e8\u961f\u5f53\u524d\u5175\u6570\u6bd4\u4f8b\u6700\u5927.";
                                    // NationPanel shows the text until updateIllu returns 0. The
                                    // final else branch then goes back to sub-state 1.
                                    NationPanel.initIllu("1.\u6700\u4f18\u653b\u51fb:\u9009\u62e9\u80fd\u4ea7\u751f\u6700\u597d\u653b\u51fb\u6548\u679c\u7684\u76ee\u6807\u8fdb\u884c\u653b\u51fb\u3002\n2.\u6700\u5f3a\u653b\u51fb:\u9009\u62e9\u654c\u65b9\u90e8\u961f\u4e2d\uff0c\u5355\u5175\u653b\u51fb\u8f93\u51fa\u6700\u5927\u7684\u76ee\u6807\u8fdb\u884c\u653b\u51fb\u3002\n3.\u527f\u706d\u653b\u51fb:\u88ab\u653b\u51fb\u90e8\u961f\u635f\u5931\u7684\u5175\u6570\u5360\u8be5\u90e8\u961f\u5f53\u524d\u5175\u6570\u6bd4\u4f8b\u6700\u5927.");
                                } else if (focus == 2) {
                                    armySubState = 0;
                                    adjustState = 1;
                                }
                            } else if (adjustState == 0) {
                                adjustState = 2;
                                adjustFlag = false;
                            }
                        }
                    }
                    result = -1;
                } else if (armySubState == 2) {
                    // pollChoice returns 0 when the popup is done, which returns to the army
                    // panel.
                    if (pollChoice() == 0) {
                        armySubState = 0;
                    }
                    result = -1;
                } else if (armySubState == 3) {
                    // Answer 0 confirms and 1 cancels; any other value keeps the dialog.
                    // recallType is set before every sendRecall call: 2 for an army or
                    // single-general recall, 3 for a cancel or a garrison recall.
                    int answer = TipPanel.pollDialog();
                    if (answer == 0) {
                        ActionSender.recallType = 2;
                        ActionSender.sendRecall(1, new long[]{
                                ArmyData.getArmyIds()[selectedTarget]
                        });
                        TipPanel.showWaiting("\u53ec\u56de\u5168\u519b");
                        state = S_MAIN;
                    } else if (answer == 1) {
                        armySubState = 0;
                    }
                    result = -1;
                } else if (armySubState == 4) {
                    // BuildMenu runs here after a speed-up was chosen in the popup. Its result 0
                    // returns to S_MAIN.
                    if (BuildMenu.handleMenu() == 0) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else if (armySubState == 5) {
                    int answer = TipPanel.pollDialog();
                    if (answer == 0) {
                        ActionSender.recallType = 3;
                        ActionSender.sendRecall(1, new long[]{
                                ArmyData.getArmyIds()[selectedTarget]
                        });
                        result = 0;
                    } else {
                        if (answer == 1) {
                            armySubState = 0;
                        }
                        result = -1;
                    }
                } else {
                    if (armySubState == 6
                            && NationPanel.updateIllu() == 0) {
                        armySubState = 1;
                    }
                    result = -1;
                }
            } else {
                // The army is gone or has status 4. If its id now exists as a garrison, a
                // different message is shown. Both counts are refreshed, and since refreshMenuList
                // runs last, "menutab" ends up sized for the main entry list.
                String message = "\u519b\u961f\u5df2\u8fd4\u56de";
                if (ArmyData.findGarrisonIndex(targetId) >= 0) {
                    message = "\u519b\u961f\u5df2\u9a7b\u9632";
                }
                TipPanel.showMessage(message);
                refreshTypeOneList();
                refreshMenuList();
                result = 0;
            }
            if (result == 0) {
                state = S_MAIN;
            }
        } else if (state == S_GARRISON_DETAIL) {
            if ((selectedTarget = (byte) ArmyData.findGarrisonIndex(targetId)) != -1) {
                // choice 1 means the general list has focus, 2 the left button and 3 the right
                // button, which returns to S_MAIN. Keys 1 and 2 step choice within 1 to 3 only
                // while choice is non-zero.
                if (sendAllFlag == 0) {
                    boolean confirm = false;
                    int command = TipPanel.pollCommand();
                    if (command == 0) {
                        if (InputState.isTouchIn(1,
                                attackButtonBounds[0],
                                attackButtonBounds[1],
                                attackButtonBounds[2],
                                attackButtonBounds[3])) {
                            choice = 2;
                            DeviceInfo.playClick();
                            InputState.clear();
                        } else if (InputState.isTouchIn(1,
                                garrisonButtonBounds[0],
                                garrisonButtonBounds[1],
                                garrisonButtonBounds[2],
                                garrisonButtonBounds[3])) {
                            choice = 3;
                            DeviceInfo.playClick();
                            InputState.clear();
                        } else if (InputState.isKeyPressed(0x20000)) {
                            choice = 2;
                            DeviceInfo.playClick();
                            InputState.clear();
                        } else if (InputState.isKeyPressed(0x40000)) {
                            choice = 3;
                            DeviceInfo.playClick();
                            InputState.clear();
                        } else {
                            if (choice != 0) {
                                if (InputState.isKeyPressed(1)) {
                                    if (choice > 1) {
                                        choice--;
                                    }
                                    InputState.clearKeys();
                                } else if (InputState.isKeyPressed(2)) {
                                    if (choice < 3) {
                                        choice++;
                                    }
                                    InputState.clearKeys();
                                } else if (InputState.isKeyPressed(0x10000)) {
                                    confirm = true;
                                    InputState.clear();
                                }
                            }
                            // A list press confirms. A row pick focuses the list, and a value
                            // equal to the row count moves to the left button. Example: with 3
                            // rows, a result of 3 sets choice 2. A result of -1 sets choice 0.
                            int row = SelectList.handleInput("army", choice == 0 ? 3 : 2);
                            if (row >= 10000) {
                                confirm = true;
                            } else if (row <= -100) {
                                choice = 1;
                            } else if (row == SelectList.count("army")) {
                                choice = 2;
                            } else if (row == -1) {
                                choice = 0;
                            }
                        }
                    }
                    // Nothing confirmed this frame, so the screen stays as it is.
                    if (command != 2 && !confirm) {
                        return;
                    }
                    if (choice == 0) {
                        // choice 0 switches to a view with one centred button. Example:
                        // screenWidth 240 gives scale 5, so the width is 50 + 10 = 60 and left is
                        // (240 - 60) / 2 = 90.
                        panelWidth = TipPanel.areaWidth - 10;
                        panelHeight = TipPanel.contentHeight - 15 - buttonHeight;
                        int width = 50 + 2 * scale;
                        int top = ((TipPanel.areaY + TipPanel.areaHeight) - 5) - buttonHeight;
                        int left = (screenWidth - width) / 2;
                        sendBounds = new short[]{
                                (short) left, (short) top, (short) width, (short) buttonHeight
                        };
                        sendAllFlag = 1;
                    } else if (choice == 1) {
                        actionType = 3;
                        // actionType 3 gives a popup with send or back, depending on the garrison
                        // kind, for the general highlighted in armyList.
                        selectedArmyId = armyList[SelectList.selectedIndex("army")];
                        showActionPopup();
                        sendAllFlag = 2;
                    } else if (choice == 2) {
                        // The left button asks to recall the whole garrison. The answer is read in
                        // sendAllFlag 3.
                        TipPanel.showConfirm("\u662f\u5426\u53ec\u56de\u5168\u519b?", 0);
                        sendAllFlag = 3;
                    } else if (choice == 3) {
                        state = S_MAIN;
                    }
                } else if (sendAllFlag == 1) {
                    // In this view a touch on the button only clicks. The confirm key or command 2
                    // rebuilds the list through prepareArmyList, which also resets choice to 2,
                    // and returns to the panel.
                    boolean confirm = false;
                    int command = TipPanel.pollCommand();
                    if (command == 0) {
                        if (InputState.isTouchIn(1,
                                sendBounds[0],
                                sendBounds[1],
                                sendBounds[2],
                                sendBounds[3])) {
                            DeviceInfo.playClick();
                            InputState.clear();
                        } else if (InputState.isKeyPressed(0x10000)) {
                            confirm = true;
                            InputState.clear();
                        }
                    }
                    if (command != 2 && !confirm) {
                        return;
                    }
                    prepareArmyList();
                    sendAllFlag = 0;
                } else if (sendAllFlag == 2) {
                    if (pollChoice() == 0) {
                        sendAllFlag = 0;
                    }
                } else if (sendAllFlag == 3) {
                    // Answer 0 recalls the garrison by its garrison id and returns to the main
                    // list. Answer 1 goes back to the panel.
                    int answer = TipPanel.pollDialog();
                    if (answer == 0) {
                        ActionSender.recallType = 3;
                        ActionSender.sendRecall(1, new long[]{ArmyData.getGarrisonId(selectedTarget)});
                        TipPanel.showWaiting("\u5168\u519b\u53ec\u56de");
                        state = S_MAIN;
                    } else if (answer == 1) {
                        sendAllFlag = 0;
                    }
                } else if (sendAllFlag == 4) {
                    // BuildMenu.handleListInput returning 0 backs out. A single-general send
                    // (sendChoice 1) returns to the panel, while a whole-garrison send returns to
                    // S_MAIN. A result of 1 means a city was picked, which is read as cityCosts at
                    // the list's scrollOffset.
                    int selection = BuildMenu.handleListInput();
                    if (selection == 0) {
                        if (sendChoice == 1) {
                            sendAllFlag = 0;
                        } else {
                            state = S_MAIN;
                        }
                        return;
                    }
                    if (selection == 1) {
                        long cityId = BuildMenu.cityCosts[BuildMenu.scrollOffset];
                        String cityName = Fief.getName(Fief.toCoord(cityId));
                        TipPanel.showConfirm("\u786e\u5b9a\u6d3e\u9063\u5230" + cityName, 0);
                        sendAllFlag = 5;
                    }
                } else if (sendAllFlag == 5) {
                    int answer = TipPanel.pollDialog();
                    if (answer == 0) {
                        long cityId = BuildMenu.cityCosts[BuildMenu.scrollOffset];
                        String cityName = Fief.getName(Fief.toCoord(cityId));
                        // sendChoice 0 dispatches every general in armyList; 1 dispatches only
                        // selectedArmyId. The city id is read again from BuildMenu at send
                        // time.
                        ActionSender.sendDispatch(8, sendChoice == 0 ? armyList : new long[]{selectedArmyId}, cityId, (byte) 0, (byte) 0, (byte) 0, -1L);
                        TipPanel.showWaiting("\u6d3e\u9063\u5230" + cityName);
                        state = S_MAIN;
                    } else if (answer == 1) {
                        // Cancelling the dispatch confirmation reopens the city list, not the
                        // panel.
                        sendAllFlag = 4;
                    }
                }
            } else {
                TipPanel.showMessage("\u9a7b\u9632\u76ee\u6807\u5df2\u6d88\u5931!\u90e8\u961f\u81ea\u52a8\u653e\u56de!");
                refreshTypeThreeList();
                refreshMenuList();
                state = S_MAIN;
            }
        } else if (state == S_WAR_DETAIL) {
            // Warning detail screen, located through targetId the same way as the army screen.
            int result;
            // A vanished warning shows a message, refreshes tab 2 and the main list, and returns
            // to S_MAIN.
            if ((selectedTarget = (byte) ArmyData.findWarnIndex(targetId)) == -1) {
                TipPanel.showMessage("\u8b66\u60c5\u5df2\u6d88\u5931!");
                refreshTypeTwoList();
                refreshMenuList();
                result = 0;
            } else if (warnState == 0) {
                boolean confirm = false;
                int command = TipPanel.pollCommand();
                if (command == 0) {
                    if (InputState.isTouchIn(1,
                            warnBounds[0],
                            warnBounds[1],
                            warnBounds[2],
                            warnBounds[3])) {
                        warnChoice = 0;
                        DeviceInfo.playClick();
                        InputState.clear();
                    } else if (InputState.isTouchIn(1,
                            sendBounds[0],
                            sendBounds[1],
                            sendBounds[2],
                            sendBounds[3])) {
                        warnChoice = 1;
                        DeviceInfo.playClick();
                        InputState.clear();
                    } else if (InputState.isKeyPressed(0x20000)) {
                        warnChoice = 0;
                        DeviceInfo.playClick();
                        InputState.clear();
                    } else if (InputState.isKeyPressed(0x40000)) {
                        warnChoice = 1;
                        DeviceInfo.playClick();
                        InputState.clear();
                    } else if (InputState.isKeyPressed(2)) {
                        warnChoice = 1;
                        InputState.clear();
                    } else if (InputState.isKeyPressed(1)) {
                        warnChoice = 0;
                        InputState.clear();
                    } else if (InputState.isKeyPressed(0x10000)) {
                        confirm = true;
                        InputState.clear();
                    }
                }
                if (command == 2 || confirm) {
                    if (warnChoice == 0) {
                        warnState = 1;
                        ActionSender.setBattleId(-1L);
                        ActionSender.startBattle(null, 4, ArmyData.getWarnId(selectedTarget), ArmyData.getWarnAttackerName(selectedTarget));
                        result = -1;
                    } else if (warnChoice == 1) {
                        result = 0;
                    } else {
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else {
                int progress;
                // warnState 1 waits for ActionSender.pollResult to return 0 or -100, then leaves.
                // Example: a poll result of 5 keeps result -1 and the progress view stays. Any
                // other warnState never leaves this way.
                result = warnState == 1 && ((progress = ActionSender.pollResult()) == 0 || progress == -100) ? 0 : -1;
            }
            if (result == 0) {
                state = S_MAIN;
            }
        } else if (state == S_BATTLE_POPUP
                && pollChoice() == 0) {
            state = previousState;
            previousState = -1;
        }
    }

    /**
     * Type key for ArmyData.getGroups when the catalog is rebuilt after a data update.
     */
    private static byte actionTypeGroupSource() {
        return catalogType;
    }

    /**
     * Draws the current state. Detail screens draw over whatever is already on screen, so
     * pendingRedraw lays a single overlay over the whole display in the first frame after such a
     * screen opens.
     */
    public static void render() {
        if (pendingRedraw) {
            pendingRedraw = false;
            Canvas2.fillOverlay(1714690, 80, 0, 0, DeviceInfo.width(), DeviceInfo.height());
        }
        // A dialog is drawn over the main list and a dimming overlay, whatever the current state
        // is.
        if (TipPanel.active) {
            drawMenu();
            Canvas2.fillOverlay(1714690, 80, 0, 0, DeviceInfo.width(), DeviceInfo.height());
            TipPanel.drawDialog();
            return;
        }
        if (state == S_MAIN) {
            drawMenu();
        } else if (state == S_EVENT_INFO) {
            // The catalog uses the same background, frames and bounds as drawMenu, computed by
            // computeLayout in openCatalog.
            Background.draw(1622,
                    (screenWidth - Background.getWidth(1622, 0)) / 2,
                    (screenHeight - Background.getHeight(1622, 0)) / 2,
                    0);
            TipPanel.drawFrame(1, 0, 0, screenWidth, screenHeight);
            TipPanel.drawFrame(6, frameBounds[0], panelBounds[1] + 6, frameBounds[2], innerBounds[1] - panelBounds[1]);
            int titleHeight = Background.getHeight(1876, 0);
            TipPanel.drawFrame(4, frameBounds[0], frameBounds[1] + titleHeight, frameBounds[2], frameBounds[3] - titleHeight);
            TipPanel.drawButton(frameBounds[0] + 5, frameBounds[1], 4, Background.getWidth(3434, 0) + 10, 3433, false);
            // For warning catalogs the header shows the target of the first member, the same
            // member the bar buttons act on.
            if (catalogType == 2) {
                Canvas2.drawString("\u88ab\u88ad\u76ee\u6807:" + ArmyData.getWarnTargetName(catalogTargets[0]),
                        frameBounds[0] + 5,
                        panelBounds[1] + ((frameBounds[1] - panelBounds[1]) - lineHeight) / 2,
                        8321219,
                        0,
                        0);
                Canvas2.drawString("",
                        frameBounds[0] + 5,
                        panelBounds[1] + ((frameBounds[1] - panelBounds[1]) - lineHeight) / 2 + lineHeight,
                        8321219,
                        0,
                        0);
            }
            String name = "catalog";
            UiLayout.draw("catalog", catalogTab == 1);
            SelectList.drawScrollBar(name, (innerBounds[0] + innerBounds[2]) - 5, innerBounds[1], innerBounds[3]);
            short left = innerBounds[0];
            short top = innerBounds[1];
            if (SelectList.count(name) > 0) {
                int[] clip = Canvas2.getClip();
                Canvas2.setClip(innerBounds[0], innerBounds[1], innerBounds[2], innerBounds[3]);
                // Element 4 of the list state is used as the scroll offset here and in every list
                // drawing of this class.
                short scroll = SelectList.getState(name)[4];
                for (int row = 0; row < SelectList.count(name); row++) {
                    int offset = SelectList.rowOffset(name, row);
                    // Rows entirely above or below the visible area are skipped. Example: offset
                    // 120, rowHeight 60 and scroll 200 give 120 + 60 - 200 = -20, so the row is
                    // not drawn.
                    if (offset + rowHeight - scroll <= 0 || offset - scroll > innerBounds[3]) {
                        continue;
                    }
                    boolean focused = catalogTab == 0 && SelectList.selectedIndex(name) == row;
                    TipPanel.drawFrame(5, left, top + offset - scroll, innerBounds[2] - 10, rowHeight);
                    String kind = "";
                    String general = "";
                    String target = "";
                    String time = "";
                    String hint = "";
                    String status = "";
                    short index = catalogTargets[row];
                    if (catalogType == 1) {
                        int purpose = ArmyData.getPurpose(index);
                        kind = ArmyData.getPurposeName(purpose);
                        int armyStatus = ArmyData.getStatus(index);
                        status = "\u72b6\u6001:" + ArmyData.getStatusName(armyStatus);
                        if (armyStatus == 1) {
                            if (purpose == 2) {
                                hint = "";
                                status = "\u72b6\u6001:\u5df2\u9a7b\u9632";
                            } else if (purpose == 0) {
                                hint = "";
                                status = "\u72b6\u6001:\u5df2\u5230\u8fbe";
                            } else if (purpose == 7) {
                                hint = "\u70b9\u51fb\u67e5\u770b\u4fa6\u67e5\u7ed3\u679c";
                                status = "\u72b6\u6001:\u4fa6\u67e5\u7ed3\u675f";
                            } else {
                                hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                            }
                        } else {
                            // The remaining time is in milliseconds and is divided by 1000 to
                            // seconds for formatDuration. Example: 90000 gives 90.
                            time = "\u5269\u4f59\u65f6\u95f4:" + TipPanel.formatDuration((long) ((int) ArmyData.getArmyRemaining(index) / 1000));
                        }
                        if (purpose != 7) {
                            general = ItemTable.getName(0, ItemTable.findIndex(0, ArmyData.getArmyGenerals(index)[0]));
                        }
                        target = ArmyData.getArmyTargetName(index);
                    } else if (catalogType == 2) {
                        kind = ArmyData.getWarnPurposeName(index);
                        general = ArmyData.getWarnAttackerName(index);
                        target = ArmyData.getWarnTargetName(index);
                        long remaining = ArmyData.getWarnRemaining(index);
                        if (remaining <= 0L) {
                            hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                        } else {
                            time = "\u5269\u4f59\u65f6\u95f4:" + TipPanel.formatDuration((long) (int) (remaining / 1000L));
                        }
                    } else if (catalogType == 3) {
                        kind = "\u9a7b\u5b88";
                        general = ItemTable.getName(0, ItemTable.findIndex(0, ArmyData.getGarrisonGenerals(index)[0]));
                        target = ArmyData.getGarrisonPlace(index);
                        long elapsed = GameState.serverTime() - ArmyData.getGarrisonStart(index);
                        time = "\u6301\u7eed\u65f6\u95f4:" + TipPanel.formatDuration(elapsed / 1000L);
                        if (ArmyData.getGarrisonBattleState(index) == 1) {
                            status = "\u72b6\u6001:\u6218\u6597\u4e2d";
                            hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                            time = "";
                        }
                    }
                    // The title is the kind in brackets, then the general, the kind again and the
                    // target.
                    String title = "\u3010" + kind + "\u3011" + general + kind + target;
                    Canvas2.drawString(title, left, top + offset - scroll, 8321219, 0, 0);
                    Canvas2.drawString(status, left + 5, top + offset - scroll + lineHeight, 3328089, 0, 0);
                    // The hint and the time share the third line and are right-aligned 15 pixels
                    // inside the row. In each branch above at most one of them is non-empty.
                    Canvas2.drawString(hint, left + innerBounds[2] - 15 - Canvas2.stringWidth(hint), top + offset - scroll + 2 * lineHeight, 16711680, 0, 0);
                    Canvas2.drawString(time, left + innerBounds[2] - 15 - Canvas2.stringWidth(time), top + offset - scroll + 2 * lineHeight, 8321219, 0, 0);
                    if (focused) {
                        // The focus frame is drawn after the text, 2 pixels wider on the left and
                        // 3 above, so it surrounds the row.
                        TipPanel.drawFrame(3, left - 2, top + offset - 3 - scroll, innerBounds[2] - 6, rowHeight + 6);
                    }
                }

                Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
            } else {
                TipPanel.drawFrame(5, left, top, innerBounds[2], innerBounds[3]);
                Canvas2.drawString("\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
            }
        } else if (state == S_DETAIL_ARMIES) {
            // Each army sub-state draws its own view. Sub-state 2 draws only the popup, on top of
            // the last frame of the army panel.
            if (armySubState == 0) {
                drawArmyInfo();
            } else if (armySubState == 1) {
                drawAdjustPanel();
            } else if (armySubState == 2) {
                hidePopup();
            } else if (armySubState == 3) {
                TipPanel.drawDialog();
            } else if (armySubState == 4) {
                BuildMenu.drawMenu();
            } else if (armySubState == 5) {
                TipPanel.drawDialog();
            } else if (armySubState == 6) {
                NationPanel.showInfo(null, (short) 2659);
            }
        } else if (state == S_GARRISON_DETAIL) {
            if (sendAllFlag == 0) {
                drawGarrisonInfo();
            } else if (sendAllFlag == 1) {
                drawHeader((short) 2810);
                TipPanel.drawFrame(5, TipPanel.areaX + 5, TipPanel.contentY + 5, panelWidth, panelHeight);
                TipPanel.drawButton(sendBounds[0], sendBounds[1], 8, sendBounds[2], 2547, true);
            } else if (sendAllFlag == 2) {
                hidePopup();
            } else if (sendAllFlag == 3) {
                TipPanel.drawDialog();
            } else if (sendAllFlag == 4) {
                BuildMenu.drawSelectList();
            } else if (sendAllFlag == 5) {
                TipPanel.drawDialog();
            }
        } else if (state == S_WAR_DETAIL) {
            if (warnState == 0) {
                drawWarnPanel();
            } else if (warnState == 1) {
                ActionSender.drawProgress();
            }
        } else if (state == S_BATTLE_POPUP) {
            hidePopup();
        }
    }

    public static void clear() {
        UiLayout.clearAll();
        UiLayout.clearAll();
        SelectList.clearAll();
    }

    /**
     * Sizes the main panel to the screen width minus 20, but at least 240, and the full screen
     * height. It insets the frame and then the inner list area inside it. Example: a 320x480
     * screen with titleHeight 20 gives panelBounds {10,0,300,480}, frameBounds {20,35,280,410} and
     * innerBounds {25,60,270,380}.
     */
    private static void computeLayout() {
        int titleHeight = Background.getHeight(1876, 0);
        int height = screenHeight;
        int width = screenWidth - 20;
        // Below 240 the clamp makes the panel wider than the screen. Example: screenWidth 176
        // gives an x of (176 - 240) / 2 = -32.
        if (width < 240) {
            width = 240;
        }
        panelBounds = (new short[]{
                (short) ((screenWidth - width) / 2), (short) ((screenHeight - height) / 2), (short) width, (short) height
        });
        frameBounds = (new short[]{
                (short) (panelBounds[0] + 10), (short) (panelBounds[1] + 35), (short) (panelBounds[2] - 20), (short) (panelBounds[3] - 70)
        });
        innerBounds = (new short[]{
                (short) (frameBounds[0] + 5), (short) (frameBounds[1] + titleHeight + 5), (short) (frameBounds[2] - 10), (short) (frameBounds[3] - titleHeight - 10)
        });
    }

    /**
     * Needs computeLayout first, because both bottom buttons and the TabStrip read frameBounds.
     * Example with the bounds above: both buttons sit at y = 35 + 410 + 3 = 448, one at the
     * frame's left edge and one at its right edge.
     */
    static void setup() {
        state = S_MAIN;
        computeLayout();
        tabBoundsOne = (new short[]{
                (short) (frameBounds[0] + 2), (short) (frameBounds[1] + frameBounds[3] + 3), buttonWidth, (short) buttonHeight
        });
        tabBoundsTwo = (new short[]{
                (short) ((frameBounds[0] + frameBounds[2]) - buttonWidth - 2), (short) (frameBounds[1] + frameBounds[3] + 3), buttonWidth, (short) buttonHeight
        });
        TabStrip.create("menu");
        TabStrip.setBounds("menu", frameBounds);
        // Adds one tab per row of menuButtonIds, which is four tabs. Their indices 0 to 3 are the
        // menuType values the T_ constants test.
        for (int i = 0; i < menuButtonIds.length; i++) {
            TabStrip.addTab("menu", menuButtonIds[i], null);
        }

        refreshMenuList();
        tabIndex = 0;
        // -1 matches no tab. On the first input pass, SelectList.getSelected therefore always
        // differs from it, and the list of the selected tab is rebuilt.
        menuType = -1;
    }

    private static void drawMenu() {
        Background.draw(1622,
                (screenWidth - Background.getWidth(1622, 0)) / 2,
                (screenHeight - Background.getHeight(1622, 0)) / 2,
                0);
        TipPanel.drawFrame(1, 0, 0, screenWidth, screenHeight);
        TipPanel.drawFrame(6, frameBounds[0], panelBounds[1] + 6, frameBounds[2], innerBounds[1] - panelBounds[1]);
        TabStrip.draw("menu");
        if (menuType == T_ARMIES) {
            SelectList.drawScrollBar("menutab", (innerBounds[0] + innerBounds[2]) - 5, innerBounds[1], innerBounds[3]);
            short left = innerBounds[0];
            short top = innerBounds[1];
            if (typeZeroCount <= 0) {
                TipPanel.drawFrame(5, left, top, innerBounds[2], innerBounds[3]);
                Canvas2.drawString("\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
            } else {
                int[] clip = Canvas2.getClip();
                Canvas2.setClip(innerBounds[0], innerBounds[1], innerBounds[2], innerBounds[3]);
                short scroll = SelectList.getState("menutab")[4];
                for (int row = 0; row < typeZeroCount; row++) {
                    int offset = SelectList.rowOffset("menutab", row);
                    if (offset + rowHeight - scroll <= 0 || offset - scroll > innerBounds[3]) {
                        continue;
                    }
                    boolean focused = tabIndex == 0 && selectedIndex == row;
                    TipPanel.drawFrame(5, left, top + offset - scroll, innerBounds[2] - 10, rowHeight);
                    // Each entry row holds a type in element 0 and a group in element 1. The
                    // drawing and selectItem both resolve the members through
                    // getGroupMembers(type, group).
                    short type = ArmyData.getEntries()[row][0];
                    short group = ArmyData.getEntries()[row][1];
                    // A type-2 group with several members is drawn as one block of group text with
                    // a hint to view it. selectItem opens the catalog for exactly this case.
                    if (type == 2
                            && ArmyData.getGroupMembers(type, group).length > 1) {
                        int clipTop = top + offset - scroll;
                        int clipHeight = rowHeight;
                        // clipTop is raised to the list top so the text isn't drawn above the
                        // visible area when the row is scrolled partly off.
                        if (clipTop < top) {
                            clipTop = top;
                        }
                        if (clipTop + clipHeight > top + innerBounds[3]) {
                            clipHeight = clipTop - (top + innerBounds[3]);
                        }
                        Canvas2.setColor(8321219);
                        TipPanel.drawClippedText(ArmyData.getGroupText(type, group), left + 5, top + offset - scroll, left + 5, clipTop, innerBounds[2] - 16, clipHeight);
                        Canvas2.drawString("\u70b9\u51fb\u67e5\u770b", left + innerBounds[2] - 15 - Canvas2.stringWidth("\u70b9\u51fb\u67e5\u770b"), top + offset - scroll + 2 * lineHeight, 16711680, 0, 0);
                    } else {
                        String kind = "";
                        String general = "";
                        String target = "";
                        String time = "";
                        String hint = "";
                        String status = "";
                        // Single-member or non-warning entries show their first member, the same
                        // one selectItem acts on.
                        short index = ArmyData.getGroupMembers(type, group)[0];
                        if (type == 1) {
                            int purpose = ArmyData.getPurpose(index);
                            kind = ArmyData.getPurposeName(purpose);
                            int armyStatus = ArmyData.getStatus(index);
                            status = "\u72b6\u6001:" + ArmyData.getStatusName(armyStatus);
                            if (armyStatus == 1) {
                                if (purpose == 2) {
                                    hint = "";
                                    status = "\u72b6\u6001:\u5df2\u9a7b\u9632";
                                } else if (purpose == 0) {
                                    hint = "";
                                    status = "\u72b6\u6001:\u5df2\u5230\u8fbe";
                                } else if (purpose == 7) {
                                    hint = "\u70b9\u51fb\u67e5\u770b\u4fa6\u67e5\u7ed3\u679c";
                                    status = "\u72b6\u6001:\u4fa6\u67e5\u7ed3\u675f";
                                } else {
                                    hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                                }
                            } else if (armyStatus == 3) {
                                time = "";
                            } else {
                                time = "\u5269\u4f59\u65f6\u95f4:" + TipPanel.formatDuration((long) ((int) ArmyData.getArmyRemaining(index) / 1000));
                            }
                            if (purpose != 7) {
                                general = ItemTable.getName(0, ItemTable.findIndex(0, ArmyData.getArmyGenerals(index)[0]));
                            }
                            target = ArmyData.getArmyTargetName(index);
                        } else if (type == 2) {
                            kind = ArmyData.getWarnPurposeName(index);
                            general = ArmyData.getWarnAttackerName(index);
                            target = ArmyData.getWarnTargetName(index);
                            long remaining = ArmyData.getWarnRemaining(index);
                            if (remaining <= 0L) {
                                hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                            } else {
                                time = "\u5269\u4f59\u65f6\u95f4:" + TipPanel.formatDuration((long) (int) (remaining / 1000L));
                            }
                        } else if (type == 3) {
                            kind = "\u9a7b\u5b88";
                            general = ItemTable.getName(0, ItemTable.findIndex(0, ArmyData.getGarrisonGenerals(index)[0]));
                            target = ArmyData.getGarrisonPlace(index);
                            long elapsed = GameState.serverTime() - ArmyData.getGarrisonStart(index);
                            time = "\u6301\u7eed\u65f6\u95f4:" + TipPanel.formatDuration(elapsed / 1000L);
                            if (ArmyData.getGarrisonBattleState(index) == 1) {
                                status = "\u72b6\u6001:\u6218\u6597\u4e2d";
                                hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                                time = "";
                            }
                        }
                        String title = "\u3010" + kind + "\u3011" + general + kind + target;
                        Canvas2.drawString(title, left, top + offset - scroll, 8321219, 0, 0);
                        Canvas2.drawString(status, left + 5, top + offset - scroll + lineHeight, 3328089, 0, 0);
                        Canvas2.drawString(hint, left + innerBounds[2] - 15 - Canvas2.stringWidth(hint), top + offset - scroll + 2 * lineHeight, 16711680, 0, 0);
                        Canvas2.drawString(time, left + innerBounds[2] - 15 - Canvas2.stringWidth(time), top + offset - scroll + 2 * lineHeight, 8321219, 0, 0);
                    }
                    if (focused) {
                        TipPanel.drawFrame(3, left - 2, top + offset - 3 - scroll, innerBounds[2] - 6, rowHeight + 6);
                    }
                }

                Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        } else if (menuType == T_BATTLE) {
            drawTypeOneList();
        } else if (menuType == T_TRADE) {
            drawTypeTwoList();
        } else if (menuType == T_RESEARCH) {
            drawTypeThreeList();
        }
        // The header text is drawn in the band above the frame, centred vertically the same way as
        // the catalog header.
        Canvas2.drawString("\u519b\u60c5\u52a8\u6001", frameBounds[0] + 5, panelBounds[1] + ((frameBounds[1] - panelBounds[1]) - lineHeight) / 2, 8321219, 0, 0);
        TipPanel.drawButton(tabBoundsOne[0], tabBoundsOne[1], 8, tabBoundsOne[2], 2574, tabIndex == 1);
        TipPanel.drawButton(tabBoundsTwo[0], tabBoundsTwo[1], 8, tabBoundsTwo[2], 2547, tabIndex == 2);
    }

    /**
     * Rebuilds "menutab" for tab 0. The row height is three text lines but at least 60. Example:
     * lineHeight 16 gives 48, raised to 60; lineHeight 24 gives 72. rowHeight is shared with every
     * list drawing, so this also changes how the other tabs cull rows.
     */
    private static void refreshMenuList() {
        if (ArmyData.getEntries() == null) {
            typeZeroCount = 0;
        } else {
            typeZeroCount = (byte) ArmyData.getEntries().length;
        }
        rowHeight = (short) (3 * lineHeight);
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        SelectList.reset("menutab");
        if (SelectList.create("menutab", innerBounds) == 0) {
            for (int i = 0; i < typeZeroCount; i++) {
                SelectList.addRow("menutab", rowHeight);
            }
        }
    }

    /**
     * Resolves the selected entry to a group. A multi-member warning group opens the catalog,
     * status 3 opens the army panel directly, and everything else opens the action popup with an
     * actionType chosen by the same rules as in the catalog confirm branch.
     */
    private static void selectItem() {
        short type = ArmyData.getEntries()[selectedIndex][0];
        short group = ArmyData.getEntries()[selectedIndex][1];
        if (type == 2
                && ArmyData.getGroupMembers(type, group).length > 1) {
            openCatalog(type, group);
            return;
        }
        selectedTarget = ArmyData.getGroupMembers(type, group)[0];
        if (type == 1) {
            targetId = ArmyData.getArmyIds()[selectedTarget];
            int status = ArmyData.getStatus(selectedTarget);
            int purpose = ArmyData.getPurpose(selectedTarget);
            if (status == 1) {
                if (purpose == 7) {
                    actionType = 5;
                } else {
                    actionType = 4;
                }
            } else if (status == 3) {
                pendingRedraw = true;
                openArmyPanel();
                return;
            } else {
                actionType = 0;
            }
        } else if (type == 2) {
            targetId = ArmyData.getWarnId(selectedTarget);
            if (ArmyData.getWarnRemaining(selectedTarget) <= 0L) {
                actionType = 8;
            } else {
                actionType = 1;
            }
        } else if (type == 3) {
            targetId = ArmyData.getGarrisonId(selectedTarget);
            if (ArmyData.getGarrisonBattleState(selectedTarget) == 1) {
                actionType = 6;
            } else {
                actionType = 2;
            }
        } else {
            // Types other than 1 to 3 map to type - 1, the same fallback used by the catalog.
            actionType = (byte) (type - 1);
        }
        state = S_BATTLE_POPUP;
        // previousState S_MAIN makes the popup return to the list when pollChoice finishes.
        previousState = S_MAIN;
        showActionPopup();
    }

    /**
     * Same as refreshMenuList but over type-1 groups. It keeps its row height in a local value, so
     * the shared rowHeight is left as it was.
     */
    private static void refreshTypeOneList() {
        if (ArmyData.getGroups(1) == null) {
            typeOneCount = 0;
        } else {
            typeOneCount = (short) ArmyData.getGroups(1).length;
        }
        int height = 3 * lineHeight;
        if (height < 60) {
            height = 60;
        }
        SelectList.reset("menutab");
        if (SelectList.create("menutab", innerBounds) == 0) {
            for (int j = 0; j < typeOneCount; j++) {
                SelectList.addRow("menutab", height);
            }
        }
    }

    /**
     * The row number is used directly as the army index, matching drawTypeOneList, which reads
     * army data with the row number.
     */
    private static void selectTypeOneItem() {
        selectedTarget = (short) selectedIndex;
        targetId = ArmyData.getArmyIds()[selectedTarget];
        int status = ArmyData.getStatus(selectedTarget);
        int purpose = ArmyData.getPurpose(selectedTarget);
        if (status == 1) {
            if (purpose == 7) {
                actionType = 5;
            } else {
                actionType = 4;
            }
        } else if (status == 3) {
            pendingRedraw = true;
            openArmyPanel();
            return;
        } else {
            actionType = 0;
        }
        state = S_BATTLE_POPUP;
        previousState = S_MAIN;
        showActionPopup();
    }

    /**
     * Draws tab 1 with the same row layout as the type-1 branch of drawMenu, reading each army by
     * its row number.
     */
    private static void drawTypeOneList() {
        SelectList.drawScrollBar("menutab", (innerBounds[0] + innerBounds[2]) - 5, innerBounds[1], innerBounds[3]);
        short left = innerBounds[0];
        short top = innerBounds[1];
        if (typeOneCount <= 0) {
            TipPanel.drawFrame(5, left, top, innerBounds[2], innerBounds[3]);
            Canvas2.drawString("\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
            return;
        }
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(innerBounds[0], innerBounds[1], innerBounds[2], innerBounds[3]);
        short scroll = SelectList.getState("menutab")[4];
        for (int k = 0; k < typeOneCount; k++) {
            int offset = SelectList.rowOffset("menutab", k);
            if (offset + rowHeight - scroll <= 0 || offset - scroll > innerBounds[3]) {
                continue;
            }
            boolean focused = tabIndex == 0 && selectedIndex == k;
            TipPanel.drawFrame(5, left, top + offset - scroll, innerBounds[2] - 10, rowHeight);
            String general = "";
            String time = "";
            String hint = "";
            int purpose = ArmyData.getPurpose(k);
            String kind = ArmyData.getPurposeName(ArmyData.getPurpose(k));
            int armyStatus = ArmyData.getStatus(k);
            String status = "\u72b6\u6001:" + ArmyData.getStatusName(armyStatus);
            if (armyStatus == 1) {
                if (purpose == 2) {
                    hint = "";
                    status = "\u72b6\u6001:\u5df2\u9a7b\u9632";
                } else if (purpose == 0) {
                    hint = "";
                    status = "\u72b6\u6001:\u5df2\u5230\u8fbe";
                } else if (purpose == 7) {
                    hint = "\u70b9\u51fb\u67e5\u770b\u4fa6\u67e5\u7ed3\u679c";
                    status = "\u72b6\u6001:\u4fa6\u67e5\u7ed3\u675f";
                } else {
                    hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                }
            } else if (armyStatus == 3) {
                time = "";
            } else {
                time = "\u5269\u4f59\u65f6\u95f4:" + TipPanel.formatDuration((long) ((int) ArmyData.getArmyRemaining(k) / 1000));
            }
            if (purpose != 7) {
                general = ItemTable.getName(0, ItemTable.findIndex(0, ArmyData.getArmyGenerals(k)[0]));
            }
            String target = ArmyData.getArmyTargetName(k);
            String title = "\u3010" + kind + "\u3011" + general + kind + target;
            Canvas2.drawString(title, left, top + offset - scroll, 8321219, 0, 0);
            Canvas2.drawString(status, left + 5, top + offset - scroll + lineHeight, 3328089, 0, 0);
            Canvas2.drawString(hint, left + innerBounds[2] - 15 - Canvas2.stringWidth(hint), top + offset - scroll + 2 * lineHeight, 16711680, 0, 0);
            Canvas2.drawString(time, left + innerBounds[2] - 15 - Canvas2.stringWidth(time), top + offset - scroll + 2 * lineHeight, 8321219, 0, 0);
            if (focused) {
                TipPanel.drawFrame(3, left - 2, top + offset - 3 - scroll, innerBounds[2] - 6, rowHeight + 6);
            }
        }

        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void refreshTypeTwoList() {
        if (ArmyData.getGroups(2) == null) {
            typeTwoCount = 0;
        } else {
            typeTwoCount = (short) ArmyData.getGroups(2).length;
        }
        rowHeight = (short) (3 * lineHeight);
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        SelectList.reset("menutab");
        if (SelectList.create("menutab", innerBounds) == 0) {
            for (int i = 0; i < typeTwoCount; i++) {
                SelectList.addRow("menutab", rowHeight);
            }
        }
    }

    /**
     * A group with exactly one warning opens the popup for it. Otherwise the catalog opens on this
     * group, using selectedIndex as the group index.
     */
    private static void selectTypeTwoItem() {
        if (ArmyData.getGroups(2)[selectedIndex].length == 1) {
            selectedTarget = ArmyData.getGroups(2)[selectedIndex][0];
            targetId = ArmyData.getWarnId(selectedTarget);
            if (ArmyData.getWarnRemaining(selectedTarget) <= 0L) {
                actionType = 8;
            } else {
                actionType = 1;
            }
            showActionPopup();
            state = S_BATTLE_POPUP;
            previousState = S_MAIN;
            return;
        }
        openCatalog(2, selectedIndex);
    }

    private static void drawTypeTwoList() {
        SelectList.drawScrollBar("menutab", (innerBounds[0] + innerBounds[2]) - 5, innerBounds[1], innerBounds[3]);
        short left = innerBounds[0];
        short top = innerBounds[1];
        if (typeTwoCount <= 0) {
            TipPanel.drawFrame(5, left, top, innerBounds[2], innerBounds[3]);
            Canvas2.drawString("\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
            return;
        }
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(innerBounds[0], innerBounds[1], innerBounds[2], innerBounds[3]);
        short scroll = SelectList.getState("menutab")[4];
        for (int row = 0; row < typeTwoCount; row++) {
            int offset = SelectList.rowOffset("menutab", row);
            if (offset + rowHeight - scroll <= 0 || offset - scroll > innerBounds[3]) {
                continue;
            }
            boolean focused = tabIndex == 0 && selectedIndex == row;
            TipPanel.drawFrame(5, left, top + offset - scroll, innerBounds[2] - 10, rowHeight);
            if (ArmyData.getGroups(2)[row].length == 1) {
                short index = ArmyData.getGroups(2)[row][0];
                String kind = ArmyData.getWarnPurposeName(index);
                String attacker = ArmyData.getWarnAttackerName(index);
                String target = ArmyData.getWarnTargetName(index);
                long remaining = ArmyData.getWarnRemaining(index);
                // The time text is built even when nothing remains, but it is drawn only when the
                // remaining time is positive. Otherwise the battle hint is drawn in its place.
                String time = "\u5269\u4f59\u65f6\u95f4:" + TipPanel.formatDuration((long) (int) (remaining / 1000L));
                String title = "\u3010" + kind + "\u3011" + attacker + kind + target;
                Canvas2.drawString(title, left, top + offset - scroll, 8321219, 0, 0);
                if (remaining <= 0L) {
                    Canvas2.drawString("\u70b9\u51fb\u6307\u6325\u6218\u6597", left + innerBounds[2] - Canvas2.stringWidth("\u70b9\u51fb\u6307\u6325\u6218\u6597") - 15, top + offset - scroll + 2 * lineHeight, 16711680, 0, 0);
                } else {
                    Canvas2.drawString(time, left + innerBounds[2] - Canvas2.stringWidth(time) - 15, top + offset - scroll + 2 * lineHeight, 8321219, 0, 0);
                }
            } else {
                // Multi-member warning groups use the same clipped group-text drawing as the main
                // list.
                int clipTop = top + offset - scroll;
                int clipHeight = rowHeight;
                if (clipTop < top) {
                    clipTop = top;
                }
                if (clipTop + clipHeight > top + innerBounds[3]) {
                    clipHeight = clipTop - (top + innerBounds[3]);
                }
                Canvas2.setColor(8321219);
                TipPanel.drawClippedText(ArmyData.getGroupText(2, row), left + 5, top + offset - scroll, left + 5, clipTop, innerBounds[2] - 16, clipHeight);
                Canvas2.drawString("\u70b9\u51fb\u67e5\u770b", left + innerBounds[2] - 15 - Canvas2.stringWidth("\u70b9\u51fb\u67e5\u770b"), top + offset - scroll + 2 * lineHeight, 16711680, 0, 0);
            }
            if (focused) {
                TipPanel.drawFrame(3, left - 2, top + offset - 3 - scroll, innerBounds[2] - 6, rowHeight + 6);
            }
        }

        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void refreshTypeThreeList() {
        if (ArmyData.getGroups(3) == null) {
            typeThreeCount = 0;
        } else {
            typeThreeCount = (short) ArmyData.getGroups(3).length;
        }
        rowHeight = (short) (3 * lineHeight);
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        SelectList.reset("menutab");
        if (SelectList.create("menutab", innerBounds) == 0) {
            for (int i = 0; i < typeThreeCount; i++) {
                SelectList.addRow("menutab", rowHeight);
            }
        }
    }

    /**
     * The row number is used as the garrison index, as in drawTypeThreeList.
     */
    private static void selectTypeThreeItem() {
        targetId = ArmyData.getGarrisonId(selectedIndex);
        selectedTarget = (short) selectedIndex;
        if (ArmyData.getGarrisonBattleState(selectedTarget) == 1) {
            actionType = 6;
        } else {
            actionType = 2;
        }
        showActionPopup();
        state = S_BATTLE_POPUP;
        previousState = S_MAIN;
    }

    private static void drawTypeThreeList() {
        SelectList.drawScrollBar("menutab", (innerBounds[0] + innerBounds[2]) - 5, innerBounds[1], innerBounds[3]);
        short left = innerBounds[0];
        short top = innerBounds[1];
        if (typeThreeCount <= 0) {
            TipPanel.drawFrame(5, left, top, innerBounds[2], innerBounds[3]);
            Canvas2.drawString("\u5217\u8868\u4e3a\u7a7a", left + 5, top + 10, 8321219, 0, 0);
            return;
        }
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(innerBounds[0], innerBounds[1], innerBounds[2], innerBounds[3]);
        short scroll = SelectList.getState("menutab")[4];
        for (int row = 0; row < typeThreeCount; row++) {
            int offset = SelectList.rowOffset("menutab", row);
            if (offset + rowHeight - scroll <= 0 || offset - scroll > innerBounds[3]) {
                continue;
            }
            boolean focused = tabIndex == 0 && selectedIndex == row;
            TipPanel.drawFrame(5, left, top + offset - scroll, innerBounds[2] - 10, rowHeight);
            String kind = "\u9a7b\u5b88";
            String general = ItemTable.getName(0, ItemTable.findIndex(0, ArmyData.getGarrisonGenerals(row)[0]));
            String place = ArmyData.getGarrisonPlace(row);
            // The duration is server time minus the garrison start, turned from milliseconds into
            // seconds.
            long elapsed = GameState.serverTime() - ArmyData.getGarrisonStart(row);
            String time = "\u6301\u7eed\u65f6\u95f4:" + TipPanel.formatDuration(elapsed / 1000L);
            String status = "";
            String hint = "";
            if (ArmyData.getGarrisonBattleState(row) == 1) {
                status = "\u72b6\u6001:\u6218\u6597\u4e2d";
                hint = "\u70b9\u51fb\u6307\u6325\u6218\u6597";
                time = "";
            }
            String title = "\u3010" + kind + "\u3011" + general + kind + place;
            Canvas2.drawString(title, left, top + offset - scroll, 8321219, 0, 0);
            Canvas2.drawString(status, left + 5, top + offset - scroll + lineHeight, 3328089, 0, 0);
            Canvas2.drawString(hint, left + innerBounds[2] - 15 - Canvas2.stringWidth(hint), top + offset - scroll + 2 * lineHeight, 16711680, 0, 0);
            Canvas2.drawString(time, left + innerBounds[2] - 15 - Canvas2.stringWidth(time), top + offset - scroll + 2 * lineHeight, 8321219, 0, 0);
            if (focused) {
                TipPanel.drawFrame(3, left - 2, top + offset - 3 - scroll, innerBounds[2] - 6, rowHeight + 6);
            }
        }

        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Re-creates all twelve popup buttons on every call, then adds only those that actionType
     * allows, with the return button always last. The popup is centred and sized for three items.
     * Example: itemHeight 20 gives a height of 3 * 25 = 75.
     */
    private static void showActionPopup() {
        int width = 80 + 2 * scale;
        int itemHeight = TipPanel.buttonHeight(7);
        int height = 3 * (itemHeight + 5);
        UiLayout.reset("actionpop", true);
        UiLayout.create("actionpop_return", 7, 2938, 2938, "", width);
        UiLayout.create("actionpop_speedup", 7, 2945, 2945, "", width);
        UiLayout.create("actionpop_expcheck", 7, 2933, 2933, "", width);
        UiLayout.create("actionpop_attack", 7, 2954, 2954, "", width);
        UiLayout.create("actionpop_warncheck", 7, 2933, 2933, "", width);
        UiLayout.create("actionpop_callback", 7, 2953, 2953, "", width);
        UiLayout.create("actionpop_garcheck", 7, 2933, 2933, "", width);
        UiLayout.create("actionpop_detectcheck", 7, 2933, 2933, "", width);
        UiLayout.create("actionpop_infoBattle", 7, 3292, 3292, "", width);
        UiLayout.create("actionpop_back", 7, 2961, 2961, "\u53ec\u56de", width);
        UiLayout.create("actionpop_send", 7, 3230, 3230, "", width);
        UiLayout.create("actionpop_sendall", 7, 3230, 3230, "", width);
        UiLayout.createList("actionpop", (screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
        if (actionType == 0) {
            UiLayout.addItem("actionpop", "actionpop_speedup");
            UiLayout.addItem("actionpop", "actionpop_expcheck");
        } else if (actionType == 1) {
            UiLayout.addItem("actionpop", "actionpop_attack");
            UiLayout.addItem("actionpop", "actionpop_warncheck");
        } else if (actionType == 2) {
            // Garrison kind 0 offers sending the whole garrison. Other kinds offer recall instead.
            if (ArmyData.getGarrisonKind(selectedTarget) == 0) {
                UiLayout.addItem("actionpop", "actionpop_sendall");
            } else {
                UiLayout.addItem("actionpop", "actionpop_callback");
            }
            UiLayout.addItem("actionpop", "actionpop_garcheck");
        } else if (actionType == 3) {
            if (ArmyData.getGarrisonKind(selectedTarget) == 0) {
                UiLayout.addItem("actionpop", "actionpop_send");
            } else {
                UiLayout.addItem("actionpop", "actionpop_back");
            }
        } else if (actionType == 7) {
            UiLayout.addItem("actionpop", "actionpop_back");
        } else if (actionType == 4 || actionType == 8) {
            UiLayout.addItem("actionpop", "actionpop_infoBattle");
        } else if (actionType == 5) {
            UiLayout.addItem("actionpop", "actionpop_detectcheck");
        } else if (actionType == 6) {
            UiLayout.addItem("actionpop", "actionpop_infoBattle");
            UiLayout.addItem("actionpop", "actionpop_callback");
            UiLayout.addItem("actionpop", "actionpop_garcheck");
            // the fourth entry needs a taller popup
            UiLayout.setBound("actionpop", 3, height + itemHeight + 5);
        }
        UiLayout.addItem("actionpop", "actionpop_return");
    }

    /**
     * Drives the action popup. It returns 0 when the popup is finished (target vanished, closed,
     * or an action done in place) and -1 while it stays open or after it has switched state
     * itself. Before reading input it checks that the indexed entry still has the id kept in
     * targetId.
     */
    private static int pollChoice() {
        boolean flag;
        if (actionType == 4 || actionType == 5 || actionType == 0) {
            // Army ids are bounds-checked before indexing. The warning and garrison checks go
            // straight to ArmyData's getters.
            if (ArmyData.getArmyIds().length <= selectedTarget) {
                flag = false;
            } else if (targetId != ArmyData.getArmyIds()[selectedTarget]) {
                flag = false;
            } else {
                flag = true;
            }
        } else if (actionType == 1 || actionType == 8) {
            if (ArmyData.getWarnId(selectedTarget) != targetId) {
                flag = false;
            } else {
                flag = true;
            }
        } else if ((actionType == 2 || actionType == 6)
                && ArmyData.getGarrisonId(selectedTarget) != targetId) {
            flag = false;
        } else {
            flag = true;
        }
        if (!flag) {
            TipPanel.showMessage("\u519b\u60c5\u5df2\u6d88\u5931!");
            UiLayout.reset("actionpop", true);
            return 0;
        }
        String pressed = UiLayout.handleInput("actionpop", 3);
        UiLayout.getFocus("actionpop");
        if (pressed.endsWith("2")) {
            String button = pressed.substring(0, pressed.length() - 1);
            // A speed-up switches to army sub-state 4 and stores the army id in
            // ActionSender.speedupArmyId. Purposes 8, 9 and 10 are refused. When this returns 0,
            // the popup branch restores previousState over the state just set.
            if (button.equals("actionpop_speedup")) {
                state = S_DETAIL_ARMIES;
                armySubState = 4;
                ActionSender.speedupArmyId = ArmyData.getArmyIds()[selectedTarget];
                int purpose = ArmyData.getPurpose(selectedTarget);
                if (purpose == 8 || purpose == 9 || purpose == 10) {
                    TipPanel.showMessage("\u95ef\u5173\u3001\u62a2\u57ce\u593a\u5b9d\u548c\u57ce\u4e3b\u7ade\u9009\u4e0d\u80fd\u52a0\u901f\uff01");
                    return 0;
                }
                // Purposes 0 to 3, purpose 4 with sub type 0, and purpose 6 need more than 1200000
                // ms (20 minutes) left and open BuildMenu with 12. All other purposes open it with
                // 13 without a time check. Example: 1000000 ms left shows the refusal and ends the
                // popup.
                if (purpose != 3
                        && purpose != 2
                        && purpose != 1
                        && purpose != 0
                        && (purpose != 4 || ArmyData.getArmySubType(selectedTarget) != 0)
                        && purpose != 6) {
                    BuildMenu.openCity(13, 5412);
                } else {
                    if (ArmyData.getArmyRemaining(selectedTarget) <= 1200000L) {
                        TipPanel.showMessage("\u884c\u519b\u65f6\u95f4\u5c11\u4e8e20\u5206\u949f\u7684\u51fa\u5f81\u90e8\u961f\u4e0d\u80fd\u4f7f\u7528\u884c\u519b\u4ee4!");
                        return 0;
                    }
                    BuildMenu.openCity(12, 5412);
                }
            } else if (button.equals("actionpop_expcheck")) {
                pendingRedraw = true;
                openArmyPanel();
            } else if (button.equals("actionpop_infoBattle")
                    || button.equals("actionpop_infoBattle")) {
                // The battle view gets targetId, which is the army or warning id, depending on the
                // action type that offered this button.
                openBattle(targetId, 0);
                return 0;
            } else if (button.equals("actionpop_detectcheck")) {
                // Leaves this screen entirely: the widgets are cleared before the mail screen
                // opens and screen 24 is set.
                clear();
                MailScreen.open();
                GameState.setScreen(24);
                return 0;
            } else if (button.equals("actionpop_attack")) {
                state = S_WAR_DETAIL;
                warnState = 1;
                ActionSender.startBattle(null, 4, ArmyData.getWarnId(selectedTarget), ArmyData.getWarnAttackerName(selectedTarget));
            } else if (button.equals("actionpop_warncheck")) {
                // Stacks the two warning buttons at the bottom of the panel. Example: areaY 0,
                // areaHeight 320 and buttonHeight 25 give top = 320 - 10 - 50 = 260, so warnBounds
                // sits at 260 and sendBounds at 290.
                pendingRedraw = true;
                state = S_WAR_DETAIL;
                warnState = 0;
                panelWidth = TipPanel.areaWidth - 10;
                panelHeight = TipPanel.contentHeight - 20 - 2 * buttonHeight;
                int width = 50 + 2 * scale;
                int top = ((TipPanel.areaY + TipPanel.areaHeight) - 10) - 2 * buttonHeight;
                int left = (screenWidth - width) / 2;
                warnBounds = (new short[]{
                        (short) left, (short) top, (short) width, (short) buttonHeight
                });
                sendBounds = (new short[]{
                        (short) left, (short) (top + 5 + buttonHeight), (short) width, (short) buttonHeight
                });
            } else if (button.equals("actionpop_callback")) {
                // openArmyList switches to the garrison screen, and sendAllFlag 3 then shows the
                // recall-all confirmation straight away, skipping the panel.
                openArmyList();
                TipPanel.showConfirm("\u662f\u5426\u53ec\u56de\u5168\u519b?", 0);
                sendAllFlag = 3;
            } else if (button.equals("actionpop_garcheck")) {
                pendingRedraw = true;
                openArmyList();
            } else if (button.equals("actionpop_send")) {
                // Only garrisons of kind 0 can send generals. sendChoice 1 makes the later
                // dispatch send just selectedArmyId.
                if (ArmyData.getGarrisonKind(selectedTarget) != 0) {
                    TipPanel.showMessage("\u9a7b\u9632\u5c01\u5730\u3001\u8d44\u6e90\u70b9\u4e0d\u80fd\u6d3e\u9063!");
                    return 0;
                }
                sendChoice = 1;
                sendAllFlag = 4;
                BuildMenu.setListType(0, 0);
            } else if (button.equals("actionpop_sendall")) {
                if (ArmyData.getGarrisonKind(selectedTarget) != 0) {
                    TipPanel.showMessage("\u9a7b\u9632\u5c01\u5730\u3001\u8d44\u6e90\u70b9\u4e0d\u80fd\u6d3e\u9063!");
                    return 0;
                }
                // armyList is loaded through openArmyList first, because a whole-garrison dispatch
                // sends every id in it.
                openArmyList();
                sendChoice = 0;
                sendAllFlag = 4;
                BuildMenu.setListType(0, 0);
            } else if (button.equals("actionpop_back")) {
                // Recalls the single general chosen in the army or garrison list. selectedArmyId
                // was set when that list's popup opened.
                ActionSender.recallType = 2;
                ActionSender.sendRecall(0, new long[]{selectedArmyId});
                TipPanel.showWaiting("\u5355\u5175\u53ec\u56de");
                return 0;
            } else if (button.equals("actionpop_return")) {
                UiLayout.reset("actionpop", true);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the popup items inside a frame that extends 10 pixels beyond the popup bounds on each
     * side.
     */
    private static void hidePopup() {
        TipPanel.drawFrame(4, UiLayout.getBounds("actionpop")[0] - 10, UiLayout.getBounds("actionpop")[1] - 10, UiLayout.getBounds("actionpop")[2] + 20, UiLayout.getBounds("actionpop")[3] + 20);
        UiLayout.draw("actionpop", true);
    }

    /**
     * For edition 3 only a message is shown. Otherwise the battle id and mode go to
     * SceneDownloader, and input is cleared so the opening press isn't reused.
     */
    public static void openBattle(long battleId, int mode) {
        if (Platform.getEdition() == 3) {
            TipPanel.showMessage("\u5f53\u524d\u7248\u672c\u5ba2\u6237\u7aef\u4e0d\u80fd\u8fdb\u884c\u6218\u6597\u573a\u666f\u4f53\u9a8c\uff0c\u8bf7\u60a8\u4e0b\u8f7d\u8c6a\u534e\u7248\u6216\u8005\u6807\u51c6\u7248\u8fdb\u884c\u4f53\u9a8c\uff01");
            return;
        }
        SceneDownloader.setBattleInfo(battleId, mode);
        SceneDownloader.open(1);
        InputState.clear();
    }

    /**
     * Builds the catalog screen. The reside button exists only for warning catalogs, so the bar's
     * focus indices differ by type. The confirm branch therefore matches bar buttons by name.
     */
    private static void openCatalog(int type, int group) {
        state = S_EVENT_INFO;
        catalogType = (byte) type;
        catalogTab = 0;
        computeLayout();
        String name = "catalog";
        String[] buttons = {
                "catalog_reside", "catalog_return"
        };
        short[] images = {
                2544, 2547
        };
        UiLayout.reset(name, true);
        for (int k = 0; k < buttons.length; k++) {
            UiLayout.create(buttons[k], 8, images[k], images[k], "", buttonWidth);
        }

        if (UiLayout.create(name) == 0) {
            if (catalogType == 2) {
                UiLayout.addButton(name, buttons[0], frameBounds[0] + 2, frameBounds[1] + frameBounds[3] + 3);
            }
            UiLayout.addButton(name, buttons[1], (frameBounds[0] + frameBounds[2]) - buttonWidth - 2, frameBounds[1] + frameBounds[3] + 3);
        }
        SelectList.reset(name);
        catalogTargets = ArmyData.getGroupMembers(type, group);
        rowHeight = (short) (3 * lineHeight);
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        // A null member array leaves the list without rows, and the screen then shows its empty
        // text.
        if (SelectList.create(name, innerBounds) == 0 && catalogTargets != null) {
            for (int l = 0; l < catalogTargets.length; l++) {
                SelectList.addRow(name, rowHeight);
            }
        }
    }

    /**
     * Opens the army detail panel. The general list sits below two header images and a five-line
     * info box. Example: contentHeight 260, header 20, buttonHeight 25 and lineHeight 16 give
     * panelHeight 86 and a list height of 260 - 40 - 25 - 20 - 86 = 89.
     */
    private static void openArmyPanel() {
        state = S_DETAIL_ARMIES;
        armySubState = 0;
        panelWidth = TipPanel.areaWidth - 10;
        panelHeight = 5 * lineHeight + 6;
        armyIds = ArmyData.getArmyGenerals(selectedTarget);
        int headerHeight = Background.getHeight(2526, 0);
        int listHeight = TipPanel.contentHeight - headerHeight * 2 - buttonHeight - 20 - panelHeight;
        short[] listBounds = {
                (short) (TipPanel.areaX + 5), (short) (TipPanel.contentY + headerHeight * 2 + panelHeight + 10), (short) (panelWidth - 5), (short) listHeight
        };
        // Each general row is two text lines tall, but at least 55.
        int itemHeight = 2 * lineHeight;
        if (itemHeight < 55) {
            itemHeight = 55;
        }
        SelectList.reset("army");
        if (SelectList.create("army", listBounds) == 0) {
            for (int row = 0; row < armyIds.length; row++) {
                SelectList.addRow("army", itemHeight);
            }
        }

        int left = TipPanel.areaX + 5;
        int top = ((TipPanel.areaY + TipPanel.areaHeight) - 5) - buttonHeight;
        String name = "army";
        String[] buttons = {
                "detectcancel", "armycallback", "armyadjust", "armyreturn"
        };
        UiLayout.reset(name, true);
        UiLayout.create(name);
        // The return button is created first but added last, so it stays the last focus index that
        // key 0x40000 jumps to. Purpose 7 gets a cancel button. Other purposes get recall and
        // adjust, with adjust centred.
        UiLayout.create(buttons[3], 8, 2547, 2547, "", buttonWidth);
        if (ArmyData.getPurpose(selectedTarget) == 7) {
            UiLayout.create(buttons[0], 8, 2569, 2569, "", buttonWidth);
            UiLayout.addButton(name, buttons[0], left, top);
        } else {
            UiLayout.create(buttons[1], 8, 2622, 2622, "", wideButtonWidth);
            UiLayout.create(buttons[2], 8, 2636, 2636, "", wideButtonWidth);
            UiLayout.addButton(name, buttons[1], left, top);
            UiLayout.addButton(name, buttons[2], (screenWidth - wideButtonWidth) / 2, top);
        }
        UiLayout.addButton(name, buttons[3], (left + panelWidth) - buttonWidth, top);
        // Focus starts on the button bar rather than the list.
        armyTab = 1;
    }

    private static void drawArmyInfo() {
        drawHeader((short) 2804);
        int x = TipPanel.areaX + 5;
        int y = TipPanel.contentY + 5;
        int headerHeight = Background.getHeight(2526, 0);
        Background.draw(2526, x, y, 0);
        int infoY = y + headerHeight;
        TipPanel.drawFrame(5, x, infoY, panelWidth, panelHeight);
        String[] labels = {
                "\u76ee\u7684:", "\u72b6\u6001:", "\u76ee\u6807:", "\u5269\u4f59:", "\u5230\u8fbe:"
        };
        int unusedLine = 0;
        // The army counts as marching while time remains. Both the status and the arrival text
        // switch on this.
        boolean marching = ArmyData.getArmyRemaining(selectedTarget) > 0L;
        String[] values = {
                ArmyData.getPurposeName(ArmyData.getPurpose(selectedTarget)), marching ? "\u884c\u519b" : "\u6218\u6597\u4e2d", ArmyData.getArmyTargetName(selectedTarget), TipPanel.formatDuration(ArmyData.getArmyRemaining(selectedTarget) / 1000L), marching ? TipPanel.formatTime(ArmyData.getArmyArrival(selectedTarget)) : "\u5df2\u5230\u8fbe"
        };
        for (int line = 0; line < labels.length; line++) {
            TipPanel.drawLabel(labels[line], x + 5, infoY + 3 + line * lineHeight, 0, 13421772);
            TipPanel.drawLabel(values[line], x + 5 + Canvas2.stringWidth(labels[line]), infoY + 3 + line * lineHeight, 0, 13421772);
        }

        int listTitleY = infoY + (panelHeight + 5);
        Background.draw(2524, x, listTitleY, 0);
        int listY = listTitleY + headerHeight;
        short listHeight = SelectList.getState("army")[3];
        if (SelectList.count("army") == 0) {
            TipPanel.drawFrame(5, x, listY, panelWidth, listHeight);
            Canvas2.drawString("\u5217\u8868\u4e3a\u7a7a", x + 5, listY + 10, 8321219, 0, 0);
        } else {
            short scroll = SelectList.getState("army")[4];
            // Row height is element 5 of the list state divided by the row count, minus 3.
            // Example: 165 / 3 - 3 = 52.
            int itemHeight = SelectList.getState("army")[5] / SelectList.count("army") - 3;
            SelectList.drawScrollBar("army", x + panelWidth - 7, listY, listHeight);
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(x, listY, panelWidth, listHeight);
            for (int row = 0; row < SelectList.count("army"); row++) {
                int offset = SelectList.rowOffset("army", row);
                if (offset + itemHeight - scroll <= 0 || offset - scroll >= listHeight) {
                    continue;
                }
                boolean focused = armyTab == 0 && SelectList.selectedIndex("army") == row;
                TipPanel.drawFrame(5, x, listY + offset - scroll, panelWidth - 10, itemHeight);
                int general = ItemTable.findIndex(0, armyIds[row]);
                short icon = ItemTable.getIcon(0, general);
                int iconWidth = Background.getWidth(icon, 0);
                Background.draw(icon, x + 5, listY + offset + 3 - scroll, 0);
                String troops = "\u672a\u914d\u5175";
                // A negative troop type or a missing type name leaves the default troop text.
                int troopType = ItemTable.getTroopType(ItemTable.getTroop(0, general));
                if (troopType >= 0) {
                    String typeName = TroopTypes.getName(troopType);
                    if (typeName == null) {
                        troops = "\u672a\u914d\u5175";
                    } else {
                        troops = typeName + ItemTable.getTroopCount(ItemTable.getTroop(0, general));
                    }
                }
                TipPanel.drawLabel(ItemTable.getName(0, general), x + 5 + scale + iconWidth, listY + offset + 3 - scroll, 0, focused ? 8321219 : 8421504);
                TipPanel.drawLabel("(" + ItemTable.getLevel(0, general) + "\u7ea7)",
                        x + 5 + 2 * scale + iconWidth + Canvas2.stringWidth(ItemTable.getName(0, general)), listY + offset + 3 - scroll, 0, focused ? 16383799 : 8421504);
                TipPanel.drawLabel("\u5e26\u5175\uff1a" + troops, x + 5 + scale + iconWidth,
                        listY + Canvas2.fontHeight() + offset + 3 - scroll, 0, focused ? 6280918 : 8421504);
                if (focused) {
                    TipPanel.drawFrame(3, x - 2, listY + offset - scroll - 2, panelWidth - 6, itemHeight + 6);
                }
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        UiLayout.drawBar("army", armyTab == 1, false);
    }

    /**
     * Draws the strategy list, then the popup when it is open, then the bar, whose focus highlight
     * shows only while adjustState is 1.
     */
    private static void drawAdjustPanel() {
        drawHeader((short) 2807);
        int x = TipPanel.areaX + 5;
        int y = TipPanel.contentY + 5;
        int width = TipPanel.areaWidth - 15;
        if (SelectList.count(adjustListName) > 0) {
            short listHeight = SelectList.getState(adjustListName)[3];
            int unusedLine = 0;
            int itemHeight = SelectList.getState(adjustListName)[5] / SelectList.count(adjustListName) - 3;
            SelectList.drawScrollBar(adjustListName, x + width + 5, y, listHeight);
            TipPanel.drawTextButton(x, y + listHeight, 10, width, "", false);
            int[] clip = Canvas2.getClip();
            Canvas2.setClip(TipPanel.areaX, TipPanel.contentY + 2, TipPanel.areaWidth, listHeight + 6);
            // baseY already subtracts the scroll offset, so rows are placed at baseY plus their
            // offset.
            int baseY = y - SelectList.getState(adjustListName)[4];
            for (int row = 0; row < SelectList.count(adjustListName); row++) {
                int offset = SelectList.rowOffset(adjustListName, row);
                // The visibility test allows the same 6 extra pixels as the clip set above.
                if (offset - SelectList.getState(adjustListName)[4] <= listHeight + 6
                        && offset - SelectList.getState(adjustListName)[4] + itemHeight > 0) {
                    TipPanel.drawFrame(5, x, baseY + offset, width, itemHeight);
                    int general = ItemTable.findIndex(0, armyIds[row]);
                    short icon = ItemTable.getIcon(0, general);
                    int iconWidth = Background.getWidth(icon, 0);
                    Background.draw(icon, x + 5, baseY + offset + (itemHeight - Background.getHeight(icon, 0)) / 2, 0);
                    long troop = ItemTable.getTroop(0, general);
                    TipPanel.drawLabel(ItemTable.getName(0, general) + "(" + ItemTable.getLevel(0, general) + "\u7ea7)",
                            x + 5 + iconWidth + scale, baseY + offset, 0, 13421772);
                    TipPanel.drawLabel(TroopTypes.getName(ItemTable.getTroopType(troop)) + "\uff1a" + ItemTable.getTroopCount(troop),
                            x + 5 + iconWidth + scale, baseY + offset + 20, 0, 3381657);
                    String[] strategies = {
                            "\u6700\u4f18\u653b\u51fb", "\u6700\u5f3a\u653b\u51fb", "\u527f\u706d\u653b\u51fb", "\u57ce\u5899\u653b\u51fb"
                    };
                    // The strategy index selects from four names, so ArmyData.getStrategy must
                    // return 0 to 3. The popup itself sends only 0 to 2.
                    int strategy = ArmyData.getStrategy(ArmyData.findArmyIndex(ArmyData.getArmyIds()[selectedTarget]), armyIds[row]);
                    TipPanel.drawLabel("\u6218\u7565\uff1a" + strategies[strategy], x + 5 + iconWidth + scale, baseY + offset + 36, 0, 16383799);
                    if (row == adjustIndex && adjustState == 0) {
                        TipPanel.drawFrame(3, x - 2, baseY + offset - 3, width + 4, itemHeight + 6);
                    }
                }
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        if (adjustState == 2) {
            int titleHeight = Background.getHeight(2894, 0) + 5;
            int titleWidth = Background.getWidth(2894, 0);
            TipPanel.drawFrame(4, UiLayout.getBounds(adjustPopName)[0] - 10, UiLayout.getBounds(adjustPopName)[1] - 5 - titleHeight, UiLayout.getBounds(adjustPopName)[2] + 20, UiLayout.getBounds(adjustPopName)[3] + 10 + titleHeight);
            // The title image shows whether the popup targets the whole army or one general.
            if (adjustFlag) {
                Background.draw(2894, (screenWidth - titleWidth) / 2, UiLayout.getBounds(adjustPopName)[1] - titleHeight, 0);
            } else {
                Background.draw(2864, (screenWidth - titleWidth) / 2, UiLayout.getBounds(adjustPopName)[1] - titleHeight, 0);
            }
            UiLayout.draw(adjustPopName, true);
        }
        UiLayout.draw(adjustPanelName, adjustState == 1);
    }

    /**
     * Arrival time is the remaining time added to the current server time. Both texts keep the
     * arrived text once nothing remains.
     */
    private static void drawWarnPanel() {
        drawHeader((short) 2812);
        int x = TipPanel.areaX + 5;
        int y = TipPanel.contentY + 5;
        TipPanel.drawFrame(5, x, y, panelWidth, panelHeight);
        String[] labels = {
                "\u6765\u72af\u541b\u4e3b\uff1a", "\u76ee\u7684\uff1a", "\u76ee\u6807\uff1a", "\u5230\u8fbe\u65f6\u95f4\uff1a", "\u5269\u4f59\u65f6\u95f4\uff1a"
        };
        String arrival = "\u5df2\u5230\u8fbe";
        String remaining = "\u5df2\u5230\u8fbe";
        if (ArmyData.getWarnRemaining(selectedTarget) > 0L) {
            remaining = TipPanel.formatDuration(ArmyData.getWarnRemaining(selectedTarget) / 1000L);
            arrival = TipPanel.formatTime(ArmyData.getWarnRemaining(selectedTarget) + GameState.serverTime());
        }
        String[] values = {
                ArmyData.getWarnAttackerName(selectedTarget), ArmyData.getWarnPurposeName(selectedTarget), ArmyData.getWarnTargetName(selectedTarget), arrival, remaining
        };
        for (int line = 0; line < labels.length; line++) {
            TipPanel.drawLabel(labels[line], x + 5, y + 5 + line * lineHeight, 0, 13421772);
            TipPanel.drawLabel(values[line], x + 5 + Canvas2.stringWidth(labels[line]), y + 5 + line * lineHeight, 0, 15204202);
        }

        TipPanel.drawButton(warnBounds[0], warnBounds[1], 8, warnBounds[2], 2646, warnChoice == 0);
        TipPanel.drawButton(sendBounds[0], sendBounds[1], 8, sendBounds[2], 2547, warnChoice == 1);
    }

    /**
     * Enters the garrison screen at its panel sub-state and loads its general list.
     */
    private static void openArmyList() {
        state = S_GARRISON_DETAIL;
        sendAllFlag = 0;
        prepareArmyList();
    }

    /**
     * Loads the garrison's generals and lays out the list under a three-line info box. It places
     * two buttons at the bottom corners and puts focus on the left one (choice 2).
     */
    private static void prepareArmyList() {
        armyList = ArmyData.getGarrisonGenerals(selectedTarget);
        panelWidth = TipPanel.areaWidth - 10;
        panelHeight = 3 * lineHeight + 6;
        int headerHeight = Background.getHeight(2526, 0);
        int listHeight = TipPanel.contentHeight - headerHeight * 2 - buttonHeight - 20 - panelHeight;
        short[] listBounds = {
                (short) (TipPanel.areaX + 5), (short) (TipPanel.contentY + headerHeight * 2 + panelHeight + 10), (short) (panelWidth - 5), (short) listHeight
        };
        int itemHeight = 2 * lineHeight;
        if (itemHeight < 55) {
            itemHeight = 55;
        }
        SelectList.reset("army");
        if (SelectList.create("army", listBounds) == 0) {
            for (int row = 0; row < armyList.length; row++) {
                SelectList.addRow("army", itemHeight);
            }
        }

        int top = ((TipPanel.areaY + TipPanel.areaHeight) - 5) - buttonHeight;
        int width = 50 + 2 * scale;
        attackButtonBounds = new short[]{
                (short) (TipPanel.areaX + 5), (short) top, (short) width, (short) buttonHeight
        };
        garrisonButtonBounds = new short[]{
                (short) (TipPanel.areaX + TipPanel.areaWidth - width - 5), (short) top, (short) width, (short) buttonHeight
        };
        choice = 2;
    }

    /**
     * Draws the garrison panel. There is no empty-list branch, so the row height division needs
     * armyList to hold at least one general.
     */
    private static void drawGarrisonInfo() {
        drawHeader((short) 2800);
        String name = "army";
        int x = TipPanel.areaX + 5;
        int y = TipPanel.contentY + 5;
        int headerHeight = Background.getHeight(2526, 0);
        Background.draw(2526, x, y, 0);
        int infoY = y + headerHeight;
        TipPanel.drawFrame(5, x, infoY, panelWidth, panelHeight);
        String[] labels = {
                "\u5f53\u524d\u72b6\u6001\uff1a", "\u9a7b\u5b88\u5730\u70b9\uff1a", "\u6301\u7eed\u65f6\u95f4\uff1a"
        };
        long elapsed = GameState.serverTime() - ArmyData.getGarrisonStart(selectedTarget);
        String duration = TipPanel.formatDuration(elapsed / 1000L);
        String[] values = {
                "\u9a7b\u5b88\u4e2d", ArmyData.getGarrisonPlace(selectedTarget), duration
        };
        for (int line = 0; line < labels.length; line++) {
            TipPanel.drawLabel(labels[line], x + 5, infoY + 3 + line * lineHeight, 0, 13421772);
            TipPanel.drawLabel(values[line], x + 5 + Canvas2.stringWidth(labels[line]), infoY + 3 + line * lineHeight, 0, 13421772);
        }

        int listTitleY = infoY + (panelHeight + 5);
        Background.draw(2524, x, listTitleY, 0);
        int listY = listTitleY + headerHeight;
        short listHeight = SelectList.getState(name)[3];
        short scroll = SelectList.getState(name)[4];
        int itemHeight = SelectList.getState(name)[5] / SelectList.count(name) - 3;
        SelectList.drawScrollBar(name, x + panelWidth - 7, listY, listHeight);
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(x, listY, panelWidth, listHeight);
        for (int row = 0; row < SelectList.count(name); row++) {
            int offset = SelectList.rowOffset(name, row);
            if (offset + itemHeight - scroll <= 0 || offset - scroll >= listHeight) {
                continue;
            }
            boolean focused = choice == 1 && SelectList.selectedIndex(name) == row;
            TipPanel.drawFrame(5, x, listY + offset - scroll, panelWidth - 10, itemHeight);
            int general = ItemTable.findIndex(0, armyList[row]);
            // Garrison rows pass the icon through TipPanel.mapIcon before drawing. The army list
            // draws ItemTable's icon directly.
            short icon = TipPanel.mapIcon(ItemTable.getIcon(0, general), 0);
            int iconWidth = Background.getWidth(icon, 0);
            Background.draw(icon, x + 5, listY + offset + 3 - scroll, 0);
            TipPanel.drawLabel(ItemTable.getName(0, general), x + 5 + scale + iconWidth, listY + offset + 3 - scroll, 0, focused ? 8321219 : 8421504);
            TipPanel.drawLabel("(" + ItemTable.getLevel(0, general) + "\u7ea7)",
                    x + 5 + 2 * scale + iconWidth + Canvas2.stringWidth(ItemTable.getName(0, general)), listY + offset + 3 - scroll, 0, focused ? 16383799 : 8421504);
            TipPanel.drawLabel("\u5e26\u5175\uff1a" + TroopTypes.getName(ItemTable.getTroopType(ItemTable.getTroop(0, general)))
                    + ItemTable.getTroopCount(ItemTable.getTroop(0, general)), x + 5 + scale + iconWidth, listY + Canvas2.fontHeight() + offset + 3 - scroll, 0,
                    focused ? 6280918 : 8421504);
            if (focused) {
                TipPanel.drawFrame(3, x - 2, listY + offset - scroll - 2, panelWidth - 6, itemHeight + 6);
            }
        }

        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipPanel.drawButton(attackButtonBounds[0], attackButtonBounds[1], 8, attackButtonBounds[2], 2622, choice == 2);
        TipPanel.drawButton(garrisonButtonBounds[0], garrisonButtonBounds[1], 8, garrisonButtonBounds[2], 2547, choice == 3);
    }

    /**
     * Draws the title bar and a frame filling the rest of the tip area below it, using the bar
     * height from TipPanel.buttonHeight(9).
     */
    private static void drawHeader(short titleImage) {
        TipPanel.drawButton(TipPanel.areaX,
                TipPanel.areaY,
                9,
                TipPanel.areaWidth,
                titleImage,
                false);
        TipPanel.drawFrame(4,
                TipPanel.areaX,
                TipPanel.areaY + TipPanel.buttonHeight(9),
                TipPanel.areaWidth,
                TipPanel.areaHeight - TipPanel.buttonHeight(9));
    }

    /**
     * Stores the action id for onMessage and the send time for the refresh limit. The request body
     * holds only the byte 7 and is sent as message 5632. DataReader's buffer is released once its
     * bytes are taken.
     */
    private static void sendArmyAction(int actionId) {
        pendingActionId = actionId;
        lastCallTime = DeviceInfo.now();
        String name = "reqArmyAction";
        DataReader.create("reqArmyAction");
        DataReader.writeByte(name, (byte) 7);
        byte[] data = DataReader.toBytes(name);
        DataReader.release(name);
        NetSender.send((short) 5632, data);
    }

    /**
     * Parses the server reply into ArmyData and hides the dialog. Only an action id of 0 rebuilds
     * the main list here.
     */
    public static void onMessage(String message) {
        ArmyData.parse(message);
        TipPanel.setDialogShowing(false);
        if (pendingActionId == 0) {
            refreshMenuList();
        }
    }

    static {
        byte[] unusedFlags = {0, 1, 2};
    }

    /**
     * menuType values, matching the TabStrip tab indices 0 to 3. setup sets menuType to -1, which
     * matches none of them.
     */
    private static final int T_ARMIES = 0x00;

    private static final int T_BATTLE = 0x01;

    private static final int T_TRADE = 0x02;

    private static final int T_RESEARCH = 0x03;

    /**
     * Read once when the class loads, so later screen size changes aren't picked up. scale grows
     * with width: a width of 240 gives 5 and 480 gives 10, so buttonWidth becomes 50 and 60.
     */
    private static int screenWidth = DeviceInfo.width();
    private static int screenHeight = DeviceInfo.height();
    private static int lineHeight = Canvas2.fontHeight();
    private static int buttonHeight = TipPanel.buttonHeight(8);
    private static int scale = 5 * ArmyMenu.screenWidth / 240;
    private static int panelWidth = 0;
    private static int panelHeight = 0;
    private static short buttonWidth = (short) (40 + 2 * ArmyMenu.scale);
    private static short wideButtonWidth = (short) (60 + 2 * ArmyMenu.scale);
    /**
     * Set when a detail screen opens and cleared by render after one full-screen overlay.
     */
    private static boolean pendingRedraw = false;
    private static int state;
    /**
     * The state to go back to when the action popup finishes, either S_MAIN or S_EVENT_INFO. It is
     * set to -1 after use.
     */
    private static int previousState;
    private static short[][] menuButtonIds = {
            {
                    2316, 2311
            },
            {
                    2317, 2312
            },
            {
                    2318, 2313
            },
            {
                    2319, 2314
            }
    };
    private static short[] panelBounds;
    private static short[] frameBounds;
    private static short[] innerBounds;
    private static short[] tabBoundsTwo;
    private static short[] tabBoundsOne;
    /**
     * Focus on the main screen: 0 is the list, 1 the refresh button, 2 the leave button, and 3 is
     * set while exiting.
     */
    private static byte tabIndex;
    private static byte menuType;
    /**
     * Last chosen main-list row. It is a byte, and the select methods use it as an entry, group,
     * army or garrison index depending on the tab.
     */
    private static byte selectedIndex;
    /**
     * Row height shared by the main list, the tab lists and the catalog for drawing and culling.
     */
    private static short rowHeight;
    private static byte typeZeroCount;
    private static short typeOneCount;
    private static short typeTwoCount;
    private static short typeThreeCount;
    /**
     * Chooses the popup's buttons in showActionPopup and the existence check in pollChoice.
     */
    private static byte actionType;
    /**
     * ArmyData index of the current target. It is looked up again from targetId by the detail
     * screens.
     */
    private static short selectedTarget;
    /**
     * Id of the current army, warning or garrison, used to detect that the entry at selectedTarget
     * has changed or vanished.
     */
    private static long targetId;
    private static long selectedArmyId;
    private static byte catalogType;
    /**
     * Catalog focus: 0 is the member list and 1 the button bar.
     */
    private static byte catalogTab;
    /**
     * ArmyData indexes of the catalog's members, one per list row. They are also used to find the
     * group again after a data update.
     */
    private static short catalogTargets[];
    private static byte armySubState;
    /**
     * General ids of the army shown in the detail panel, one per row of the "army" and adjust
     * lists.
     */
    private static long armyIds[];
    private static byte armyTab;
    private static String armyAction;
    private static String adjustButtonName = "adjust";
    private static String returnButtonName = "Adreturn";
    private static String illuButtonName = "adjustIllu";
    private static String strongButtonName = "strong";
    private static String weakButtonName = "weak";
    private static String wallButtonName = "wall";
    private static String popReturnName = "Popreturn";
    private static String adjustPanelName = "adjust";
    private static String adjustPopName = "adjustpop";
    /**
     * SelectList name for the strategy list. The other names here are UiLayout names.
     */
    private static String adjustListName = "adjust";
    private static byte adjustState;
    /**
     * Row of the strategy list, decoded from SelectList.handleInput. It names the general for a
     * single-general strategy change.
     */
    private static int adjustIndex;
    private static boolean adjustFlag;
    private static int warnState;
    private static short warnBounds[];
    /**
     * Bounds of the return button, shared by the warning panel and the garrison single-button
     * view, each of which sets it before use.
     */
    private static short sendBounds[];
    private static byte warnChoice;
    private static int sendAllFlag;
    /**
     * 0 dispatches every general in armyList and 1 only selectedArmyId. It also decides where
     * backing out of the city list returns to.
     */
    private static byte sendChoice;
    /**
     * General ids of the current garrison, loaded by prepareArmyList.
     */
    private static long armyList[];
    private static short attackButtonBounds[];
    private static short garrisonButtonBounds[];
    /**
     * Garrison panel focus: 1 is the list, 2 the left button and 3 the right button. A value of 0
     * comes from list input and selects the single-button view on confirm.
     */
    private static byte choice;
    private static int pendingActionId;
    /**
     * Time of the last request, compared against 120000 ms before the refresh button may send
     * again.
     */
    private static long lastCallTime;
}
