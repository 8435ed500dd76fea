/*
 * Runs a paged shop screen with eight goods categories, each shown as a tab above one scrolling
 * list. initScreen must run first: it clears the cached goods, lays out every rectangle, and
 * creates the tab strip and the list. After that, handleInput and render are called each frame and
 * both branch on the same phase value. Phase 2 is browsing; phases 4, 20, 22 and 24 hand the frame
 * to BuildMenu, a CityPanel dialog, CityPanel, or Recharge. When a tab or page changes,
 * sendMallRequest asks the server for one category page. The reply comes back through
 * loadMallData, which fills parallel arrays indexed by category 1 to 8, and the fillCategory
 * methods then rebuild the list rows from those arrays.
 */
package unnamed;

public final class MallScreen {
    /**
     * Panel bounds as x, y, width and height; the panel is centred and at least 240 pixels wide.
     */
    private static short[] panelRect;
    /**
     * Inner area below the header image; render uses its x as the left edge of the balance lines
     * and of each goods row.
     */
    private static short[] innerRect;
    /**
     * Main content area: the tab strip's bounds and the reference for every button and list
     * position.
     */
    private static short[] contentRect;
    /**
     * Only mode 1 is handled by handleInput and render, and initScreen is what sets it.
     */
    private static byte mode;
    /**
     * Sub-state shared by handleInput and render: 2 is browsing, 4 is the BuildMenu shop, 20 is
     * the confirm dialog, 22 is CityPanel and 24 is Recharge; 6, 8, 10, 12, 14 and 16 do nothing.
     */
    private static byte phase;
    private static int screenWidth = DeviceInfo.getWidth();
    private static int screenHeight = DeviceInfo.getHeight();
    /**
     * Scales with screen width using integer division, for example 5 at a width of 240 and 10 at a
     * width of 480, which makes the buttons 50 or 60 pixels wide.
     */
    private static int unitSize = 5 * screenWidth / 240;
    /**
     * Key that names this screen's tab strip in every TabStrip call.
     */
    private static String panelName = "MallPanel";
    /**
     * Focused element: 0 is the button that opens Recharge, 1 is the list, 2 is the previous-page
     * button, 3 is the next-page button and 5 is back. Arrow keys skip 4, and choosing 4 does
     * nothing.
     */
    private static int selectedIndex;
    /**
     * Tab index last read from TabStrip. A value of -1 forces the next handleInput to treat the
     * current tab as newly chosen. loadMallData compares it plus one with the reply's category.
     */
    private static int lastListState;
    /**
     * Height of the balance box, 2.5 font lines, for example 30 when the font is 12 pixels tall.
     */
    private static int listHeight;
    /**
     * Rectangles here and below hold x, y, width and height; the four bottom buttons share one row
     * below contentRect.
     */
    private static int[] button0Rect;
    private static int[] backButtonRect;
    private static int[] button2Rect;
    private static int[] button3Rect;
    /**
     * Slot that shows the "current/total" page label between the page buttons and back.
     */
    private static int[] priceRect;
    /**
     * Key that names the goods list in every SelectList call.
     */
    private static String listKey = "malllist";
    /** The goods list's place, as initScreen lays it out (fillCategory lays the list out again). */
    private static short[] listBounds;
    /**
     * Pixel height of each goods row, used both to add rows and to draw them.
     */
    private static int rowHeight;
    /**
     * List row under the cursor after handleInput has removed the activation and edge encodings;
     * render highlights it only while the list has focus.
     */
    private static int cursorRow;
    /**
     * Page last requested through the page buttons, starting at 1. Tab switches always request
     * page 1 directly and leave this value as it is.
     */
    private static int pageNumber;
    /**
     * Row counts from the latest reply for each category, saved by loadMallData and used as the
     * row count by the matching fillCategory.
     */
    private static int category1Count;
    private static int category2Count;
    private static int category3Count;
    private static int category4Count;
    private static int category5Count;
    private static int category6Count;
    private static int category7Count;
    private static int category8Count;
    /**
     * Current category from 1 to 8, always the tab index plus one. It stays 0 until the first tab
     * change is seen, and render then shows "0/0" and no message.
     */
    private static int category;
    /**
     * List row picked in the last browsing frame; it indexes goodTypes when the list is activated.
     */
    private static int itemIndex;
    /**
     * Set when a page request is sent and cleared by any loadMallData reply; while set, the busy
     * indicator and the waiting message show.
     */
    private static boolean refreshPending;
    /**
     * True while no reply has arrived for that category. render recomputes these each browsing
     * frame, so handleInput reads the values from the previous render. Page buttons are ignored
     * while the flag is true.
     */
    private static boolean category1Empty;
    private static boolean category2Empty;
    private static boolean category3Empty;
    private static boolean category4Empty;
    private static boolean category5Empty;
    private static boolean category6Empty;
    private static boolean category7Empty;
    private static boolean category8Empty;
    /**
     * Pairs passed to SelectList.addTab, one per tab, in the order of categoryNames in
     * initScreen.
     */
    private static short[][] buttonCodes = {{2367, 2366}, {2373, 2372}, {2129, 2128}, {2162, 2156},
            {2161, 2155}, {2160, 2154}, {2229, 2228}, {3231, 3232}};
    /**
     * Per category, {total pages, current page} in reply order; index 0 is never filled because
     * categories start at 1.
     */
    private static short[][] pageCounts;
    /**
     * Parallel per-category arrays; within a category, row i of the list shows element i of each
     * array.
     */
    private static long[][] goodIds;
    private static int[][] goodValues;
    private static short[][] goodTypes;
    private static short[][] goodPrices;
    private static short[][] goodLimits;

    /**
     * Must run before handleInput or render, because it builds every rectangle they read. It drops
     * all cached goods, so each category is requested again when it is first shown.
     */
    public static void initScreen() {
        mode = 1;
        pageCounts = null;
        goodIds = null;
        goodValues = null;
        goodTypes = null;
        goodPrices = null;
        goodLimits = null;
        pageNumber = 1;
        // Leaves room for two balance lines plus half a line of padding.
        listHeight = 5 * Canvas2.getFontHeight() / 2;
        rowHeight = 60;
        // Height of one button row, reused for every bottom button.
        int lineHeight = TipPanel.getButtonHeight(8);
        int buttonWidth = 40 + 2 * unitSize;
        int headerHeight = Background.getHeight(1876, 0);
        int panelHeight = DeviceInfo.getHeight();
        int panelWidth = DeviceInfo.getWidth() - 20;
        int screenW = DeviceInfo.getWidth();
        int screenH = DeviceInfo.getHeight();
        // Spacing between the four bottom buttons. For example, a width of 240 and buttons 50 wide
        // give (240 - 20 - 200) / 3 = 6.
        int gap = (screenW - 20 - buttonWidth * 4) / 3;
        // Only the length of this array is used, and it sets the tab count to 8.
        String[] categoryNames = {"热卖", "特价", "装备", "生产", "加速", "宝物", "宝箱", "其他"};

        // On screens narrower than 240 the panel still takes 240, so x becomes negative: for
        // example, a width of 220 gives x = -10.
        if (panelWidth < 240) panelWidth = 240;

        // Centred on the screen; because panelHeight is the full screen height, y is always 0.
        panelRect = new short[]{(short) ((screenW - panelWidth) / 2), (short) ((screenH - panelHeight) / 2),
                (short) panelWidth, (short) panelHeight};
        // Inset 10 pixels at the sides and starts one font line plus 10 below the top. The height
        // leaves two font lines, 4 pixels and one button row below the area for the bottom
        // buttons.
        contentRect = new short[]{(short) (panelRect[0] + 10), (short) (panelRect[1] + Canvas2.getFontHeight() + 10),
                (short) (panelRect[2] - 20), (short) (panelRect[3] - 2 * Canvas2.getFontHeight() - 4 - lineHeight)};
        // Starts below the header image, whose height comes from image 1876, with a further
        // 5-pixel inset.
        innerRect = new short[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + headerHeight + 5),
                (short) (contentRect[2] - 10), (short) (contentRect[3] - headerHeight - 10)};
        // The y expression reduces to contentRect top plus listHeight / 2, plus 8. For example, a
        // top of 32 and listHeight 30 give y = 55, which places the button beside the balance
        // lines.
        button0Rect = new int[]{contentRect[0] + contentRect[2] - buttonWidth - 10,
                (2 * (contentRect[1] - Canvas2.getFontHeight()) + 4 * Canvas2.getFontHeight() + listHeight - 2 * Canvas2.getFontHeight()) / 2 + 5 + 3,
                buttonWidth, lineHeight};
        // Right-aligned 2 pixels inside the content edge, 3 pixels below the content area; its
        // width expression equals buttonWidth.
        backButtonRect = new int[]{(short) (contentRect[0] + contentRect[2] - (40 + 2 * unitSize) - 2),
                (short) (contentRect[1] + contentRect[3] + 3), (short) buttonWidth, (short) lineHeight};
        // Previous page takes the left slot, next page the second, the page label the third and
        // back the right edge.
        button2Rect = new int[]{(short) (contentRect[0] + 5), (short) (contentRect[1] + contentRect[3] + 3),
                (short) buttonWidth, (short) lineHeight};
        button3Rect = new int[]{(short) (contentRect[0] + 5 + buttonWidth + gap),
                (short) (contentRect[1] + contentRect[3] + 3), (short) buttonWidth, (short) lineHeight};
        priceRect = new int[]{(short) (contentRect[0] + 5 + buttonWidth * 2 + gap * 2),
                (short) (contentRect[1] + contentRect[3] + 3), (short) buttonWidth, (short) lineHeight};

        // The tab strip must exist before its tabs are added.
        TabStrip.create(panelName);
        TabStrip.setBounds(panelName, contentRect);

        // Tab i ends up as category i + 1 in handleInput, so this loop's order fixes how tabs map
        // to categories.
        for (int index = 0; index < categoryNames.length; ++index) {
            TabStrip.addTab(panelName, buttonCodes[index], null);
        }

        SelectList.init();
        // Reduces to contentRect top + fontHeight + listHeight + 10. For example, 32 + 12 + 30 +
        // 10 = 84, just below the balance box; render computes the same value.
        int listY = contentRect[1] - Canvas2.getFontHeight() + 2 * Canvas2.getFontHeight() + 5 + listHeight + 5;
        short[] listRect = new short[]{(short) (contentRect[0] + 5), (short) listY, (short) (contentRect[2] - 20),
                (short) (contentRect[1] + contentRect[3] - listY - 10)};
        SelectList.create(listKey, listRect);
        // Kept so that each fillCategory method can rebuild the list in the same place after
        // clearing it.
        listBounds = listRect;
        selectedIndex = 0;
        cursorRow = 0;
        // -1 matches no tab, so the first browsing frame loads whichever tab is selected,
        // including tab 0.
        lastListState = -1;
        phase = 2;
    }

    /**
     * Handles one frame of input and returns -1 unless phase 22 or phase 24 passes on a result.
     * While a popup is open, the popup takes all input.
     */
    public static int handleInput() {
        // The popup is modal: it stays active until updatePopup reports a result of 0 or more.
        if (TipPanel.active) {
            if (TipPanel.updatePopup() >= 0) {
                TipPanel.active = false;
            }
        } else if (mode == 1) {
            int result = -1;
            if (phase == 2) {
                int moveResult = 0;
                int softKey;
                // 0 means no soft key was pressed; only then are taps, keys, tabs and the list
                // read. A soft key of 2 activates the focused element, and any other value does
                // nothing.
                if ((softKey = TipPanel.pollSoftKey()) == 0) {
                    // A tap only moves focus. The action itself runs in the block below, when
                    // softKey is 2 or moveResult is set in a later frame.
                    if (InputState.isPressedIn(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])
                            || InputState.isKeyPressed(262144)) {
                        selectedIndex = 5;
                        TipPanel.requestRepaint();
                        InputState.clear();
                    } else if (InputState.isPressedIn(1, button3Rect[0], button3Rect[1], button3Rect[2], button3Rect[3])) {
                        // next page button
                        selectedIndex = 3;
                        TipPanel.requestRepaint();
                        InputState.clear();
                    } else if (InputState.isPressedIn(1, button2Rect[0], button2Rect[1], button2Rect[2], button2Rect[3])) {
                        // previous page button
                        selectedIndex = 2;
                        TipPanel.requestRepaint();
                        InputState.clear();
                    } else if (InputState.isPressedIn(1, button0Rect[0], button0Rect[1], button0Rect[2], button0Rect[3])) {
                        selectedIndex = 0;
                        TipPanel.requestRepaint();
                        InputState.clear();
                    } else {
                        // Arrow keys move focus only outside the list. While the list has focus,
                        // keys are left to SelectList.update.
                        if (selectedIndex != 1) {
                            // Key code 65536 sets moveResult, which activates the focused element
                            // further down in this same frame.
                            if (InputState.isKeyPressed(65536)) {
                                moveResult = 1;
                                InputState.clear();
                            } else if (InputState.isKeyPressed(1)) {
                                if (selectedIndex == 5) {
                                    selectedIndex = 3;
                                } else if (selectedIndex != 0) {
                                    --selectedIndex;
                                }
                                InputState.clear();
                            } else if (InputState.isKeyPressed(2)) {
                                if (selectedIndex == 3) {
                                    selectedIndex = 5;
                                } else if (selectedIndex == 5) {
                                    selectedIndex = 5;
                                } else {
                                    ++selectedIndex;
                                }
                                InputState.clear();
                            }
                        }

                        int tabResult;
                        TabStrip.update(panelName, 3);
                        // Runs only when the tab differs from the last one seen. Each branch sets
                        // category to tab + 1. If that category is already cached, the list is
                        // rebuilt from the cache without a request. If the arrays exist but the
                        // category is missing, the list is cleared and page 1 is requested. Before
                        // any reply, page 1 is requested without clearing the list.
                        if ((tabResult = TabStrip.getSelected(panelName)) != lastListState) {
                            lastListState = tabResult;
                            if (tabResult == 0) {
                                category = 1;
                                if (goodIds != null) {
                                    if (goodIds[1] == null) {
                                        SelectList.clear(listKey);
                                        sendMallRequest(1, 1);
                                    } else {
                                        fillCategory1();
                                    }
                                } else {
                                    sendMallRequest(1, 1);
                                }
                            } else if (lastListState == 1) {
                                category = 2;
                                if (goodIds != null) {
                                    if (goodIds[2] == null) {
                                        SelectList.clear(listKey);
                                        sendMallRequest(2, 1);
                                    } else {
                                        fillCategory2();
                                    }
                                } else {
                                    sendMallRequest(2, 1);
                                }
                            } else if (lastListState == 2) {
                                category = 3;
                                if (goodIds != null) {
                                    if (goodIds[3] == null) {
                                        SelectList.clear(listKey);
                                        sendMallRequest(3, 1);
                                    } else {
                                        fillCategory3();
                                    }
                                } else {
                                    sendMallRequest(3, 1);
                                }
                            } else if (lastListState == 3) {
                                category = 4;
                                if (goodIds != null) {
                                    if (goodIds[4] == null) {
                                        SelectList.clear(listKey);
                                        sendMallRequest(4, 1);
                                    } else {
                                        fillCategory4();
                                    }
                                } else {
                                    sendMallRequest(4, 1);
                                }
                            } else if (lastListState == 4) {
                                category = 5;
                                if (goodIds != null) {
                                    if (goodIds[5] == null) {
                                        SelectList.clear(listKey);
                                        sendMallRequest(5, 1);
                                    } else {
                                        fillCategory5();
                                    }
                                } else {
                                    sendMallRequest(5, 1);
                                }
                            } else if (lastListState == 5) {
                                category = 6;
                                if (goodIds != null) {
                                    if (goodIds[6] == null) {
                                        SelectList.clear(listKey);
                                        sendMallRequest(6, 1);
                                    } else {
                                        fillCategory6();
                                    }
                                } else {
                                    sendMallRequest(6, 1);
                                }
                            } else if (lastListState == 6) {
                                category = 7;
                                if (goodIds != null) {
                                    if (goodIds[7] == null) {
                                        SelectList.clear(listKey);
                                        sendMallRequest(7, 1);
                                    } else {
                                        fillCategory7();
                                    }
                                } else {
                                    sendMallRequest(7, 1);
                                }
                            } else if (lastListState == 7) {
                                category = 8;
                                if (goodIds != null) {
                                    if (goodIds[8] != null) {
                                        fillCategory8();
                                    } else {
                                        SelectList.clear(listKey);
                                        sendMallRequest(8, 1);
                                    }
                                } else {
                                    sendMallRequest(8, 1);
                                }
                            }
                        }

                        // The list's cursor value also encodes activation (>= 10000) and leaving the list at either edge
                        cursorRow = SelectList.update(listKey, 3);
                        // Read every browsing frame, so when the list is activated itemIndex
                        // reflects this frame's selection.
                        itemIndex = SelectList.getSelectedIndex(listKey);
                        // With an empty list the encoded cursor values are ignored, so focus
                        // cannot reach the list until rows exist.
                        if (SelectList.getRowCount(listKey) != 0) {
                            // A value of 10000 or more is row + 10000, for example 10003 for row
                            // 3. It focuses the list and sets moveResult, which opens the shop for
                            // that row below.
                            if (cursorRow >= 10000) {
                                cursorRow -= '\u2710';
                                selectedIndex = 1;
                                moveResult = 1;
                            } else if (cursorRow == SelectList.getRowCount(listKey)) {
                                cursorRow = SelectList.getRowCount(listKey) - 1;
                                selectedIndex = 2;
                            } else if (cursorRow == -1) {
                                cursorRow = 0;
                                selectedIndex = 0;
                            } else if (cursorRow <= -100) {
                                cursorRow = -cursorRow - 100;
                                selectedIndex = 1;
                            }
                        }
                    }
                }

                // Activates the focused element when the soft key is 2 or when a key or the list
                // has set moveResult.
                if (softKey == 2 || moveResult != 0) {
                    if (selectedIndex == 1) {
                        phase = 4;
                        // The type of the good under the list cursor goes to BuildMenu;
                        // itemIndex was read from ListStore this same call.
                        BuildMenu.openPropList(goodTypes[category][itemIndex]);
                        BuildMenu.setSubState(0);
                    } else if (selectedIndex == 2) {
                        if (category == 1) {
                            if (!category1Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 2) {
                            if (!category2Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 3) {
                            if (!category3Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 4) {
                            if (!category4Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 5) {
                            if (!category5Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 6) {
                            if (!category6Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 7) {
                            if (!category7Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 8) {
                            if (!category8Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageNumber > 1) pageNumber--;
                                sendMallRequest(category, pageNumber);
                            }
                        }
                    } else if (selectedIndex == 3) {
                        if (category == 1) {
                            if (!category1Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 2) {
                            if (!category2Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 3) {
                            if (!category3Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 4) {
                            if (!category4Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 5) {
                            if (!category5Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 6) {
                            if (!category6Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 7) {
                            if (!category7Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        } else if (category == 8) {
                            if (!category8Empty) {
                                SelectList.clear(listKey);
                                refreshPending = true;
                                if (pageCounts[category][0] > pageNumber) pageNumber++;
                                sendMallRequest(category, pageNumber);
                            }
                        }
                    } else if (selectedIndex != 4) {
                        // Back releases the layout and button resources and ends through
                        // GameState.close.
                        if (selectedIndex == 5) {
                            InputState.clear();
                            UiLayout.release();
                            UiLayout.release();
                            GameState.close();
                        } else if (selectedIndex == 0) {
                            // Button 0 hands control to Recharge in phase 24.
                            phase = 24;
                            Recharge.open();
                        }
                    }
                }

                // The busy indicator shows while a page request is pending or while the current
                // category has had no reply. The emptiness flags come from the last render.
                if (refreshPending ||
                        category1Empty && category == 1 ||
                        category2Empty && category == 2 ||
                        category3Empty && category == 3 ||
                        category4Empty && category == 4 ||
                        category5Empty && category == 5 ||
                        category6Empty && category == 6 ||
                        category7Empty && category == 7 ||
                        category8Empty && category == 8) {
                    TipPanel.showBusyIndicator();
                }

                result = -1;
            } else if (phase == 4) {
                int choice;
                if ((choice = BuildMenu.stepShopState()) == 0) {
                    phase = 2;
                } else if (choice == 1) {
                    BuildMenu.setResultMode(1);
                    phase = 20;
                    CityPanel.openConfirmDialog("数据请求中......", (short) 3117, null, null, (short) 3111, true);
                }
            } else if (phase != 6 && phase != 8 && phase != 10 && phase != 12 && phase != 14 && phase != 16) {
                if (phase == 20) {
                    int answer;
                    // 0 from the dialog returns to browsing; 1 closes the session message, starts
                    // session mode 3 and moves to CityPanel.
                    if ((answer = CityPanel.pollExpand()) == 0) {
                        phase = 2;
                    } else if (answer == 1) {
                        phase = 22;
                        Session.closeMessage();
                        Session.begin(3);
                    }
                } else if (phase == 22) {
                    // CityPanel's result is passed straight to this method's caller.
                    result = CityPanel.update();
                } else if (phase == 24) {
                    int taskResult;
                    // A nonzero result is returned at once and phase 24 is kept; a zero result
                    // returns to browsing in the same frame.
                    if ((taskResult = Recharge.update()) != 0) {
                        return taskResult;
                    }

                    phase = 2;
                }
            }

            return result;
        }

        // Any mode other than 1 takes no input.
        return -1;
    }

    /**
     * Draws the same phase that handleInput last acted on. In browsing it also refreshes the
     * per-category emptiness flags that handleInput reads.
     */
    public static void render() {
        if (TipPanel.active) {
            TipPanel.drawPopup();
        } else if (mode == 1) {
            if (phase == 2) {
                // Every flag defaults to true, so before the first reply every category counts as
                // having no data.
                boolean empty1 = true;
                boolean empty2 = true;
                boolean empty3 = true;
                boolean empty4 = true;
                boolean empty5 = true;
                boolean empty6 = true;
                boolean empty7 = true;
                boolean empty8 = true;
                if (goodIds != null) {
                    if (goodIds[1] == null) {
                        empty1 = true;
                    } else {
                        empty1 = false;
                    }

                    if (goodIds[2] == null) {
                        empty2 = true;
                    } else {
                        empty2 = false;
                    }

                    if (goodIds[3] == null) {
                        empty3 = true;
                    } else {
                        empty3 = false;
                    }

                    if (goodIds[4] == null) {
                        empty4 = true;
                    } else {
                        empty4 = false;
                    }

                    if (goodIds[5] == null) {
                        empty5 = true;
                    } else {
                        empty5 = false;
                    }

                    if (goodIds[6] == null) {
                        empty6 = true;
                    } else {
                        empty6 = false;
                    }

                    if (goodIds[7] == null) {
                        empty7 = true;
                    } else {
                        empty7 = false;
                    }

                    if (goodIds[8] == null) {
                        empty8 = true;
                    } else {
                        empty8 = false;
                    }
                }

                // Stored so that the next handleInput can skip page requests and show the busy
                // indicator for categories without data.
                category1Empty = empty1;
                category2Empty = empty2;
                category3Empty = empty3;
                category4Empty = empty4;
                category5Empty = empty5;
                category6Empty = empty6;
                category7Empty = empty7;
                category8Empty = empty8;
                int lineHeight = TipPanel.getButtonHeight(8);
                int screenW = DeviceInfo.getWidth();
                int screenH = DeviceInfo.getHeight();
                // The background image is centred on the screen.
                Background.draw(1622, (screenW - Background.getWidth(1622, 0)) / 2, (screenH - Background.getHeight(1622, 0)) / 2, 0);
                TipPanel.drawFrame(1, 0, 0, screenW, screenH);
                // Title bar one font line above the content area, spanning the screen width minus
                // 20 pixels on each side.
                TipPanel.drawButton(20, contentRect[1] - Canvas2.getFontHeight(), 9, screenW - 40, 2658, false);
                TabStrip.draw(panelName);
                // Balance box directly under the tab strip; its top and listHeight match the
                // layout in initScreen.
                TipPanel.drawFrame(5, contentRect[0] + 5, contentRect[1] - Canvas2.getFontHeight() + 2 * Canvas2.getFontHeight() + 5, contentRect[2] - 10, listHeight);
                // Reduces to contentRect top + listHeight / 2, the same base that button0Rect
                // uses, minus 8.
                int titleY = (2 * (contentRect[1] - Canvas2.getFontHeight()) + 4 * Canvas2.getFontHeight() + listHeight - 2 * Canvas2.getFontHeight()) / 2;
                short innerX = innerRect[0];
                int iconWidth = Background.getWidth(2005, 0);
                // The returned value is discarded.
                Background.getHeight(2005, 0);
                // Two balance lines, each an icon followed by a number. Both text x positions use
                // the width of image 2005.
                Background.draw(2006, innerX + 5, titleY + 10, 0);
                TipPanel.drawText(new StringBuffer().append("：").append(SaveRecord.getPrimaryBalance()).toString(), innerX + iconWidth + 10, titleY + 5, 0, 8321219);
                Background.draw(2005, innerX + 5, titleY + Canvas2.getFontHeight() + 10, 0);
                TipPanel.drawText(new StringBuffer().append("：").append(SaveRecord.getSecondaryBalance()).toString(), innerX + iconWidth + 10, titleY + Canvas2.getFontHeight() + 5, 0, 8321219);
                // Each button is drawn highlighted when it has focus.
                TipPanel.drawButton(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], 2547, selectedIndex == 5);
                TipPanel.drawButton(button0Rect[0], button0Rect[1], 8, button0Rect[2], 2557, selectedIndex == 0);
                TipPanel.drawButton(button2Rect[0], button2Rect[1], 8, button2Rect[2], 2612, selectedIndex == 2);
                TipPanel.drawButton(button3Rect[0], button3Rect[1], 8, button3Rect[2], 2617, selectedIndex == 3);
                // The label shows current page / total from pageCounts[c][1] and [0]; for example,
                // {3, 2} shows "2/3". It shows "0/0" while the category has no data or before any
                // tab has been read.
                if (category == 1) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty1 ? "0/0" : new StringBuffer().append(pageCounts[1][1]).append("/").append(pageCounts[1][0]).toString(), false);
                } else if (category == 2) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty2 ? "0/0" : new StringBuffer().append(pageCounts[2][1]).append("/").append(pageCounts[2][0]).toString(), false);
                } else if (category == 3) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty3 ? "0/0" : new StringBuffer().append(pageCounts[3][1]).append("/").append(pageCounts[3][0]).toString(), false);
                } else if (category == 4) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty4 ? "0/0" : new StringBuffer().append(pageCounts[4][1]).append("/").append(pageCounts[4][0]).toString(), false);
                } else if (category == 5) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty5 ? "0/0" : new StringBuffer().append(pageCounts[5][1]).append("/").append(pageCounts[5][0]).toString(), false);
                } else if (category == 6) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty6 ? "0/0" : new StringBuffer().append(pageCounts[6][1]).append("/").append(pageCounts[6][0]).toString(), false);
                } else if (category == 7) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty7 ? "0/0" : new StringBuffer().append(pageCounts[7][1]).append("/").append(pageCounts[7][0]).toString(), false);
                } else if (category == 8) {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], empty8 ? "0/0" : new StringBuffer().append(pageCounts[8][1]).append("/").append(pageCounts[8][0]).toString(), false);
                } else {
                    TipPanel.drawTextButton(priceRect[0], priceRect[1], 8, priceRect[2], "0/0", false);
                }

                // Same list top as in initScreen, worked out again from contentRect.
                int listY = contentRect[1] - Canvas2.getFontHeight() + 2 * Canvas2.getFontHeight() + 5 + listHeight + 5;
                int listWidth = contentRect[2] - 10;
                if (SelectList.getRowCount(listKey) > 0) {
                    // Scroll bar at the right edge of the list area, with the same height as the
                    // list.
                    SelectList.drawScrollBar(listKey, contentRect[0] + listWidth, listY, contentRect[1] + contentRect[3] - listY - 10);
                    // The clip keeps partly scrolled rows inside the list. The saved clip is
                    // restored after the loop so later drawing is not cut off.
                    int[] savedBounds = Canvas2.getClip();
                    Canvas2.setClip(contentRect[0] + 5, listY, listWidth, contentRect[1] + contentRect[3] - listY - 10);
                    // Scroll offset of the list, subtracted from each row's offset to get its
                    // screen y.
                    short listOffset = SelectList.getLayout(listKey)[4];

                    for (int index = 0; index < SelectList.getRowCount(listKey); ++index) {
                        int offsetValue = 0;
                        // A row is drawn only when its bottom is below the list top and its top is
                        // above the list bottom minus one button row. For example, offset 120, row
                        // height 60 and scroll 200 give 120 + 60 - 200 = -20, so the row is
                        // skipped.
                        if ((offsetValue = SelectList.getRowOffset(listKey, index)) + rowHeight - listOffset > 0 &&
                                offsetValue - listOffset <= contentRect[1] + contentRect[3] - listY - 5 - lineHeight) {
                            TipPanel.drawFrame(5, innerX, listY + offsetValue - listOffset, listWidth - 10, rowHeight);
                            // Row i reads element i of the category arrays, so the list row count
                            // must match the array length, as fillCategory ensures through the
                            // saved count.
                            short imageId = TipPanel.getImageId(ItemInfo.getIconId(goodTypes[category][index]), 0);
                            int imageHeight = Background.getHeight(imageId, 0);
                            int imageWidth = Background.getWidth(imageId, 0);
                            int arrowHeight = Background.getHeight(2006, 0);
                            Background.draw(imageId, innerX + 5, listY + offsetValue - listOffset + (rowHeight - imageHeight) / 2, 0);
                            // First line: a 1-based number and the item name. The two text lines
                            // are centred vertically in the row.
                            TipPanel.drawText(new StringBuffer().append(index + 1).append(". ").append(ItemInfo.getName(goodTypes[category][index])).toString(), innerX + imageWidth + 5 + 5, listY + offsetValue - listOffset + (rowHeight - 2 * Canvas2.getFontHeight()) / 2, 0, 8321219);
                            // Second line: the price, indented by the width of the number prefix
                            // so it lines up under the name.
                            TipPanel.drawText(new StringBuffer().append("价格: ").append(goodPrices[category][index]).append("").toString(), innerX + imageWidth + 5 + 5 + Canvas2.stringWidth(new StringBuffer().append(index + 1).append(". ").toString()), listY + offsetValue - listOffset + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight(), 0, 8321219);
                            // Image 2006 is placed 5 pixels after the price text and centred in
                            // the font line.
                            Background.draw(2006, innerX + imageWidth + 5 + 5 + Canvas2.stringWidth(new StringBuffer().append(index + 1).append(". ").append("价格: ").append(goodPrices[category][index]).append("").toString()) + 5, listY + offsetValue - listOffset + (rowHeight - 2 * Canvas2.getFontHeight()) / 2 + Canvas2.getFontHeight() + (Canvas2.getFontHeight() - arrowHeight) / 2, 0);
                            // The highlight frame is 3 pixels larger than the row on each side and
                            // is drawn only while the list has focus.
                            if (cursorRow == index && selectedIndex == 1) {
                                TipPanel.drawFrame(3, innerX - 2, listY + offsetValue - 3 - listOffset, listWidth - 6, rowHeight + 6);
                            }
                        }
                    }

                    Canvas2.setClip(savedBounds[0], savedBounds[1], savedBounds[2], savedBounds[3]);
                } else {
                    // With no rows, an empty frame fills the list area and a message is drawn
                    // inside it.
                    TipPanel.drawFrame(5, contentRect[0] + 5, contentRect[1] - Canvas2.getFontHeight() + 2 * Canvas2.getFontHeight() + 5 + listHeight + 5, contentRect[2] - 10, contentRect[1] + contentRect[3] - listY - 10);

                    // The waiting text shows while the category has no data or a page request is
                    // pending; the other text means a reply arrived with no goods. Category 0
                    // draws no message.
                    if (category == 1) {
                        TipPanel.drawMessage(empty1 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    } else if (category == 2) {
                        TipPanel.drawMessage(empty2 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    } else if (category == 3) {
                        TipPanel.drawMessage(empty3 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    } else if (category == 4) {
                        TipPanel.drawMessage(empty4 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    } else if (category == 5) {
                        TipPanel.drawMessage(empty5 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    } else if (category == 6) {
                        TipPanel.drawMessage(empty6 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    } else if (category == 7) {
                        TipPanel.drawMessage(empty7 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    } else if (category == 8) {
                        TipPanel.drawMessage(empty8 || refreshPending ? "商品请求中......" : "暂无商品", innerX + 5, listY + 10, 8321219, 0, 0);
                    }
                }
            } else if (phase == 4) {
                BuildMenu.drawShop();
            } else if (phase != 6 && phase != 8 && phase != 10 && phase != 12 && phase != 14 && phase != 16) {
                if (phase == 20) {
                    CityPanel.drawConfirmDialog();
                } else if (phase == 22) {
                    CityPanel.render();
                } else if (phase == 24) {
                    Recharge.draw();
                }
            }

        }
    }

    /**
     * Selects a tab from outside this screen. Resetting lastListState makes the next handleInput
     * reload that tab even if its index has not changed.
     */
    public static void selectTab(int tabIndex) {
        lastListState = -1;
        TabStrip.select(panelName, tabIndex);
    }

    /**
     * Rebuilds the list with one rowHeight row per good from the latest category-1 reply, then
     * selects the first row. A count of 0 leaves the list empty, so render shows the no-goods
     * message.
     */
    private static void fillCategory1() {
        SelectList.clear(listKey);
        // clear drops the list itself; the goods list is laid out again in its place
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category1Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        // Puts the cursor back on the first row after each rebuild.
        SelectList.selectRow(listKey, 0);
    }

    /**
     * Same rebuild as fillCategory1, using category 2's count.
     */
    private static void fillCategory2() {
        SelectList.clear(listKey);
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category2Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        SelectList.selectRow(listKey, 0);
    }

    /**
     * Same rebuild as fillCategory1, using category 3's count.
     */
    private static void fillCategory3() {
        SelectList.clear(listKey);
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category3Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        SelectList.selectRow(listKey, 0);
    }

    /**
     * Same rebuild as fillCategory1, using category 4's count.
     */
    private static void fillCategory4() {
        SelectList.clear(listKey);
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category4Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        SelectList.selectRow(listKey, 0);
    }

    /**
     * Same rebuild as fillCategory1, using category 5's count.
     */
    private static void fillCategory5() {
        SelectList.clear(listKey);
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category5Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        SelectList.selectRow(listKey, 0);
    }

    /**
     * Same rebuild as fillCategory1, using category 6's count.
     */
    private static void fillCategory6() {
        SelectList.clear(listKey);
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category6Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        SelectList.selectRow(listKey, 0);
    }

    /**
     * Same rebuild as fillCategory1, using category 7's count.
     */
    private static void fillCategory7() {
        SelectList.clear(listKey);
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category7Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        SelectList.selectRow(listKey, 0);
    }

    /**
     * Same rebuild as fillCategory1, using category 8's count.
     */
    private static void fillCategory8() {
        SelectList.clear(listKey);
        SelectList.create(listKey, listBounds);

        for (int index = 0; index < category8Count; ++index) {
            SelectList.addRow(listKey, rowHeight);
        }

        SelectList.selectRow(listKey, 0);
    }

    /**
     * Changes value, price and limit in place for every cached row whose id matches, in all
     * categories and including duplicates; the type is left unchanged. Nothing happens before the
     * first reply.
     */
    public static void updateGoodInfo(long goodId, int value, int price, int limit) {
        if (goodIds != null) {
            for (int index = 0; index < goodIds.length; ++index) {
                if (goodIds[index] != null) {
                    for (int innerIndex = 0; innerIndex < goodIds[index].length; ++innerIndex) {
                        if (goodIds[index][innerIndex] == goodId) {
                            goodValues[index][innerIndex] = value;
                            // Price and limit are narrowed to short, so 70000 is stored as 70000 -
                            // 65536 = 4464.
                            goodPrices[index][innerIndex] = (short) price;
                            goodLimits[index][innerIndex] = (short) limit;
                        }
                    }
                }
            }
        }

    }

    /**
     * Sends one page request, a byte category followed by a short page number, as message 4353. It
     * changes no local state; the reply arrives later through loadMallData.
     */
    private static void sendMallRequest(int category, int page) {
        String mallRequest = "reqMallGoods";
        DataReader.begin(mallRequest);
        DataReader.writeByte(mallRequest, (byte) category);
        DataReader.writeShort(mallRequest, (short) page);
        byte[] requestData = DataReader.toBytes(mallRequest);
        // The named buffer is released once its bytes have been copied out.
        DataReader.release(mallRequest);
        NetSender.send((short) 4353, requestData);
    }

    /**
     * Parses one category page from a server reply and replaces that category's cached goods. It
     * rebuilds the list only when that category's tab is the one shown.
     */
    public static void loadMallData(String data) {
        // The arrays are allocated once after initScreen has cleared them. Their size is 9 so that
        // categories 1 to 8 can index them directly.
        if (pageCounts == null) {
            pageCounts = new short[9][];
            goodIds = new long[9][];
            goodValues = new int[9][];
            goodTypes = new short[9][];
            goodPrices = new short[9][];
            goodLimits = new short[9][];
        }

        byte categoryId = DataReader.readByte(data);
        // The first short is the total page count, used to limit next page; the second is the
        // current page shown in the label.
        pageCounts[categoryId] = new short[]{DataReader.readShort(data), DataReader.readShort(data)};

        // The count is a signed byte, so one reply holds at most 127 goods.
        byte count = DataReader.readByte(data);
        // Each reply replaces the whole previous page of that category.
        goodIds[categoryId] = new long[count];
        goodValues[categoryId] = new int[count];
        goodTypes[categoryId] = new short[count];
        goodPrices[categoryId] = new short[count];
        goodLimits[categoryId] = new short[count];

        // Each good is read in the order long id, short type, int value, short price and short
        // limit.
        for (int index = 0; index < count; ++index) {
            goodIds[categoryId][index] = DataReader.readLong(data);
            goodTypes[categoryId][index] = DataReader.readShort(data);
            goodValues[categoryId][index] = DataReader.readInt(data);
            goodPrices[categoryId][index] = DataReader.readShort(data);
            goodLimits[categoryId][index] = DataReader.readShort(data);
        }

        // Any reply clears the pending flag, whatever its category.
        refreshPending = false;
        if (categoryId == 1) {
            category1Count = count;
        } else if (categoryId == 2) {
            category2Count = count;
        } else if (categoryId == 3) {
            category3Count = count;
        } else if (categoryId == 4) {
            category4Count = count;
        } else if (categoryId == 5) {
            category5Count = count;
        } else if (categoryId == 6) {
            category6Count = count;
        } else if (categoryId == 7) {
            category7Count = count;
        } else if (categoryId == 8) {
            category8Count = count;
        }

        // Tab i shows category i + 1. For example, with tab 2 shown, a category 3 reply rebuilds
        // the list at once; other categories stay cached until their tab is chosen.
        if (lastListState + 1 == categoryId) {
            if (categoryId == 1) {
                fillCategory1();
            } else if (categoryId == 2) {
                fillCategory2();
            } else if (categoryId == 3) {
                fillCategory3();
            } else if (categoryId == 4) {
                fillCategory4();
            } else if (categoryId == 5) {
                fillCategory5();
            } else if (categoryId == 6) {
                fillCategory6();
            } else if (categoryId == 7) {
                fillCategory7();
            } else if (categoryId == 8) {
                fillCategory8();
            }
        }

    }

    /** One frame of the mall when another panel runs it inside its own state (see handleInput). */
    public static int update() {
        return handleInput();
    }
}
