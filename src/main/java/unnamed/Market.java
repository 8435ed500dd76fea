/*
 * Runs a two-tab market screen in which gold or silver buys copper and grain, and copper and grain
 * convert into each other. open() lays out the panel, builds the tab strip and asks the server for
 * rates; loadState later fills the rate fields and closes the loading notice. Each frame, update()
 * routes input by state, and draw() renders the list or the active dialog. In a dialog,
 * updateState and drawState share the phase, amount and cost fields. sendExchange posts the chosen
 * trade, and onExchangeResult writes back the balances and dailyLimit and returns to the list.
 */
package unnamed;

/**
 * Market screen with two tabs: tab 0 buys resources with gold or silver, tab 1 converts between
 * copper and grain. state 0 is the list, 2 the buying dialog and 4 the converting dialog. Within a
 * dialog, phase steps through 0 (amount input or notice), 2 (payment choice), 4 (confirmation and
 * send) and 6 (Recharge). All fields are static, so there is only ever one market and its state
 * survives between openings.
 */
public final class Market {
    /**
     * Screen size is read once, when the class initialises, and all later layout uses these
     * copies; only the one-off dim in draw asks DeviceInfo again.
     */
    private static int screenWidth = DeviceInfo.getWidth();
    private static int screenHeight = DeviceInfo.getHeight();

    /**
     * Scales with a 240x320 base: a 240-wide screen gives 5, and a 480-wide one gives 10. Buttons
     * are 40 + 2 * cellWidth wide.
     */
    private static int cellWidth = 5 * screenWidth / 240;
    private static int cellHeight = 5 * screenHeight / 320;

    /**
     * Set whenever a dialog or confirm opens. draw consumes it on the next frame to dim the whole
     * screen once.
     */
    private static boolean exchangePending = false;
    private static int state;

    /**
     * One pair of image ids per tab, passed to TabStrip.addTab; row i belongs to tab i.
     */
    private static short[][] buttonIds = {{2347, 2346}, {2391, 2390}};

    /**
     * Rectangles are {x, y, width, height}. The three layout rectangles are nested: panel, then
     * market frame, then list area.
     */
    private static short[] panelRect;
    private static short[] marketRect;
    private static short[] listRect;
    private static short[] buyButtonRect;
    /**
     * The option rectangles are assigned only in update's relayout branch, which runs when the
     * strip's selected tab differs from tab. drawMarket reads them too.
     */
    private static short[] goldOptionRect;
    private static short[] silverOptionRect;
    private static short[] grainOptionRect;
    private static short[] copperOptionRect;
    private static short[] grainConvertRect;
    /**
     * The highlighted option, whose meaning depends on tab. On tab 0: 0 is the Recharge button, 1
     * the bottom button that leaves the screen, 2 the silver row and 3 the grain row. On tab 1: 0
     * is copper, 1 the bottom button and 2 grain.
     */
    private static int selected;
    /**
     * The tab whose rows were last laid out. clearTab sets it to -1 to force a new layout.
     */
    private static int tab;
    /**
     * True while copperRate is 0, meaning no rates are loaded. Every rate and limit text then
     * shows a placeholder string.
     */
    private static boolean updating;
    private static boolean showingGold;
    /**
     * The list height on tab 0 is split into five rowUnit slices. Tab 1 reuses contentHeight to
     * derive rowSpan.
     */
    private static int contentHeight;
    private static int rowUnit;
    private static byte phase;
    private static long amount;
    /**
     * goldCost is amount / copperUnit and silverCost is amount / grainUnit, both rounded up. Both
     * are counted in gold units: phase 4 checks them against dailyLimit and the gold balance, and
     * multiplies them by 10 when paying in silver.
     */
    private static long goldCost;
    private static long silverCost;
    /**
     * The highlighted dialog button in phase 2. On tab 0: 0 gold, 1 the middle button, 2 cancel.
     * On tab 1: 0 confirm, 1 cancel.
     */
    private static int choice;
    private static int[] buyChoiceRect;
    private static int[] goldChoiceRect;
    private static int[] grainChoiceRect;
    private static int[] copperChoiceRect;
    /**
     * Set only when the middle payment button is confirmed on tab 0. It routes phase 4 to the
     * silver checks, and phase 4 clears it after one use.
     */
    private static boolean confirmPending;
    /**
     * Computed only in drawState during phase 2, so phase 4 sends whatever value the last drawn
     * frame left here.
     */
    private static long copperCost;
    private static long grainCost;
    private static int rowSpan;
    /**
     * The server-supplied number of gold units still usable today, multiplied by 10 for silver. 0
     * blocks every tab 0 dialog with a notice.
     */
    private static int dailyLimit;
    /**
     * A value of 0 means rates are not loaded; open and drawMarket both test this. The rate texts
     * treat copperRate and grainRate as the yield per 10 copper or 10 grain.
     */
    private static long copperRate;
    private static long grainRate;
    /**
     * Compared against SaveRecord.getStamp() in open, to tell whether the loaded rates are still
     * current.
     */
    private static int rateCheck;
    /**
     * Per-gold amounts of copper and grain. They are the divisors in the cost rounding and the
     * multipliers for the daily maximum in showExchangeInfo.
     */
    private static long copperUnit;
    private static long grainUnit;

    static {
        TipPanel.getFrameWidth(8);
        Canvas2.getFontHeight();
    }

    /**
     * Must run before update or draw, because every rectangle they read is built here or in
     * update's relayout branch.
     */
    public static void open() {
        // reset zeroes copperRate, so the rate request below fires on every open, whatever the
        // stamp.
        reset();

        // The height of header image 1876 pushes the list area below it.
        int height = Background.getHeight(1876, 0);
        int panelHeight = screenHeight;
        // Panel width is the screen less 20, but at least 240. A 240-wide screen gives 220,
        // clamped to 240, so panel x becomes 0.
        int panelWidth = screenWidth - 20;
        if (panelWidth < 240) {
            panelWidth = 240;
        }

        // The panel is centred and as tall as the screen, so its y is 0 whenever screenHeight is
        // used unchanged.
        panelRect = new short[]{(short)((screenWidth - panelWidth) / 2), (short)((screenHeight - panelHeight) / 2), (short)panelWidth, (short)panelHeight};
        // Insets 10 px on each side, starts below three font lines plus 4, and leaves 35 px at the
        // bottom for the bottom button. With font 12 on a 320-high screen: y = 40, height = 320 -
        // 40 - 35 = 245.
        marketRect = new short[]{(short)(panelRect[0] + 10), (short)(panelRect[1] + 3 * Canvas2.getFontHeight() + 4), (short)(panelRect[2] - 20), (short)(panelRect[3] - 3 * Canvas2.getFontHeight() - 4 - 35)};
        // The list area is inset 5 px inside the market frame and starts below the header image.
        listRect = new short[]{(short)(marketRect[0] + 5), (short)(marketRect[1] + height + 5), (short)(marketRect[2] - 10), (short)(marketRect[3] - height - 10)};
        // height now holds the button frame height; the header image height is no longer needed.
        height = TipPanel.getFrameWidth(8);
        // Only the array's length is used, to decide how many tabs the loop adds.
        String[] tabNames = new String[]{"\u8d2d\u4e70\u8d44\u6e90", "\u8f6c\u6362\u8d44\u6e90"};
        // Right-aligned to the market frame, 2 px in from its edge and 3 px below it, in the 35 px
        // strip reserved above.
        buyButtonRect = new short[]{(short)(marketRect[0] + marketRect[2] - (40 + 2 * cellWidth) - 2), (short)(marketRect[1] + marketRect[3] + 3), (short)(40 + 2 * cellHeight), (short)height};

        TabStrip.create("Market");
        TabStrip.setBounds("Market", marketRect);

        for (int i = 0; i < tabNames.length; ++i) {
            TabStrip.addTab("Market", buttonIds[i], null);
        }

        // request the rates when none are loaded or they no longer match
        if (copperRate == 0L || rateCheck != SaveRecord.getStamp()) {
            TipPanel.showLoading("\u4fe1\u606f\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7a0d\u5019!!");
            // Network message 4432 with one zero byte. The loading notice stays up until TipPanel
            // is deactivated, as loadState does.
            NetSender.send((short)4432, new byte[]{0});
        }

        selected = 0;
        state = 0;
    }

    /**
     * Always returns -1; the screen reports no result through the return value. The active state's
     * handler does all the work.
     */
    public static int update() {
        // While a tip is showing, no other input is processed; the tip is only cleared when
        // checkTimeout reports 0.
        if (TipPanel.active) {
            if (TipPanel.checkTimeout() == 0) {
                TipPanel.active = false;
            }
        } else if (state == 0) {
            // Set by key 65536 so that the activation step below fires the currently highlighted
            // option.
            boolean skipToList = false;
            int activeState;
            // break handled leaves the block right after the highlight moves to the bottom button.
            // This skips the input clear and option activation, and reaches the activation check
            // with activeState 0.
            handled: {
                // A getActiveState of 0 means no press feedback is running. The code treats a
                // later value of 2 as a finished press, which then fires the highlighted option.
                if ((activeState = TipPanel.getActiveState()) == 0) {
                    // A touch on the bottom button or key 262144 highlights option 1 and starts
                    // press feedback, instead of the tab and option handling.
                    if (!InputState.isTouched(1, buyButtonRect[0], buyButtonRect[1], buyButtonRect[2], buyButtonRect[3]) && !InputState.isPressed(262144)) {
                        // The key is cleared here, so the tab strip and option checks below do not
                        // also see it in this frame.
                        if (InputState.isPressed(65536)) {
                            skipToList = true;
                            InputState.clear();
                        }

                        TabStrip.handleInput("Market", 3);
                        int selectedTab;
                        // An unchanged tab means its rectangles already exist and options can be
                        // handled; a changed tab falls through to relayout.
                        if ((selectedTab = TabStrip.getSelectedTab("Market")) == tab) {
                            if (tab == 0) {
                                boolean optionConfirmed = false;
                                int optionState;
                                if ((optionState = TipPanel.getActiveState()) == 0) {
                                    // Each touch highlights its row and starts press feedback.
                                    // Activation happens in a later frame, when getActiveState
                                    // returns 2.
                                    if (InputState.isTouched(1, silverOptionRect[0], silverOptionRect[1], silverOptionRect[2], silverOptionRect[3]) || InputState.isPressed(262144)) {
                                        selected = 2;
                                        TipPanel.markActive();
                                        InputState.clear();
                                    }

                                    if (InputState.isTouched(1, grainOptionRect[0], grainOptionRect[1], grainOptionRect[2], grainOptionRect[3])) {
                                        selected = 3;
                                        TipPanel.markActive();
                                        InputState.clear();
                                    }

                                    if (InputState.isTouched(1, goldOptionRect[0], goldOptionRect[1], goldOptionRect[2], goldOptionRect[3])) {
                                        selected = 0;
                                        TipPanel.markActive();
                                        InputState.clear();
                                    }

                                    // Key 1 moves the highlight along 0, 1, 3, 2 and back to 0.
                                    // Key 2 below walks the reverse order 0, 2, 3, 1.
                                    if (InputState.isPressed(1)) {
                                        if (selected == 1) {
                                            selected = 3;
                                        } else if (selected == 2) {
                                            selected = 0;
                                        } else if (selected == 3) {
                                            selected = 2;
                                        } else if (selected == 0) {
                                            selected = 1;
                                            break handled;
                                        }

                                        InputState.clear();
                                    } else if (InputState.isPressed(65536)) {
                                        optionConfirmed = true;
                                        InputState.clear();
                                    } else if (InputState.isPressed(2)) {
                                        if (selected == 0) {
                                            selected = 2;
                                        } else if (selected == 1) {
                                            selected = 0;
                                        } else if (selected == 2) {
                                            selected = 3;
                                        } else if (selected == 3) {
                                            selected = 1;
                                            break handled;
                                        }

                                        InputState.clear();
                                    }
                                }

                                // Silver and grain rows open the buying dialog (state 2, phase 0).
                                // The Recharge option sets phase 6 and opens Recharge here without
                                // changing state.
                                if (optionConfirmed || optionState == 2) {
                                    if (selected == 2) {
                                        InputState.clear();
                                        state = 2;
                                        phase = 0;
                                        // Shows either a blocking notice or the amount input,
                                        // depending on dailyLimit and the selection.
                                        showExchangeInfo();
                                    } else if (selected == 3) {
                                        InputState.clear();
                                        state = 2;
                                        phase = 0;
                                        showExchangeInfo();
                                    } else if (selected == 0) {
                                        phase = 6;
                                        Recharge.open();
                                    } else if (selected == 1) {
                                    }
                                }
                            } else if (tab == 1) {
                                boolean optionConfirmed = false;
                                int optionState;
                                if ((optionState = TipPanel.getActiveState()) == 0) {
                                    if (InputState.isTouched(1, copperOptionRect[0], copperOptionRect[1], copperOptionRect[2], copperOptionRect[3]) || InputState.isPressed(262144)) {
                                        selected = 0;
                                        TipPanel.markActive();
                                        InputState.clear();
                                    }

                                    if (InputState.isTouched(1, grainConvertRect[0], grainConvertRect[1], grainConvertRect[2], grainConvertRect[3])) {
                                        selected = 2;
                                        TipPanel.markActive();
                                        InputState.clear();
                                    }

                                    // On tab 1, key 1 cycles 0, 1, 2, 0, and key 2 cycles 0, 2, 1,
                                    // 0.
                                    if (InputState.isPressed(1)) {
                                        if (selected == 1) {
                                            selected = 2;
                                        } else if (selected == 2) {
                                            selected = 0;
                                        } else if (selected == 0) {
                                            selected = 1;
                                        }

                                        InputState.clear();
                                    } else if (InputState.isPressed(65536)) {
                                        optionConfirmed = true;
                                        InputState.clear();
                                    } else if (InputState.isPressed(2)) {
                                        if (selected == 0) {
                                            selected = 2;
                                        } else if (selected == 1) {
                                            selected = 0;
                                        } else if (selected == 2) {
                                            selected = 1;
                                        }

                                        InputState.clear();
                                    }
                                }

                                // Copper and grain both open the converting dialog (state 4);
                                // showExchangeInfo tells them apart by selected.
                                if (optionConfirmed || optionState == 2) {
                                    if (selected == 2) {
                                        state = 4;
                                        phase = 0;
                                        showExchangeInfo();
                                    } else if (selected == 0) {
                                        state = 4;
                                        phase = 0;
                                        showExchangeInfo();
                                    }
                                }
                            }
                        } else {
                            // the tab changed: lay out the rows of the new tab
                            tab = selectedTab;
                            if (selectedTab == 0) {
                                // The usable height runs from the list top down to 5 px above the
                                // bottom button's row.
                                contentHeight = marketRect[1] + marketRect[3] + 3 - 5 - listRect[1];
                                // Screens shorter than 320 px get 1 px gaps instead of 3.
                                int gap = screenHeight < 320 ? 1 : 3;
                                // Five units: one for the balances row, two for the rate box and
                                // two for the note. contentHeight 200 with gap 3 gives (200 - 9) /
                                // 5 = 38.
                                rowUnit = (contentHeight - gap * 3) / 5;
                                int buttonHeight = TipPanel.getFrameWidth(8);
                                int buttonWidth = 40 + 2 * cellWidth;
                                int firstRowY = listRect[1] + gap;
                                int left = marketRect[0] + 5;
                                int width = marketRect[2] - 5 - 5;
                                Canvas2.getFontHeight();
                                // Centres the two stacked buttons (2 heights plus 4) inside the
                                // two-unit rate box. With rowUnit 38 and buttonHeight 20, the
                                // offset is (76 - 44) / 2 = 16.
                                int secondRowY = firstRowY + gap + rowUnit + (2 * rowUnit - (buttonHeight * 2 + 4)) / 2;
                                // The Recharge button is centred vertically in the first row and
                                // right-aligned like the others.
                                goldOptionRect = new short[]{(short)(left + width - buttonWidth - 2), (short)(listRect[1] + gap + (rowUnit - buttonHeight) / 2), (short)(40 + 2 * cellHeight), (short)buttonHeight};
                                silverOptionRect = new short[]{(short)(left + width - buttonWidth - 2), (short)(secondRowY + 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                                // The grain button starts exactly one button height below the
                                // silver button, so the two touch.
                                grainOptionRect = new short[]{(short)(left + width - buttonWidth - 2), (short)(secondRowY + buttonHeight + 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                            } else if (tab == 1) {
                                contentHeight = marketRect[1] + marketRect[3] + 3 - 5 - listRect[1];
                                int buttonHeight = TipPanel.getFrameWidth(8);
                                short top = listRect[1];
                                int left = marketRect[0] + 5;
                                int width = marketRect[2] - 5 - 5;
                                int iconHeight = Background.getHeight(2537, 0);
                                // Two rows, each an icon strip plus a box of rowSpan.
                                // contentHeight 200 and iconHeight 20 give (200 - 40 - 7) / 2 =
                                // 76.
                                rowSpan = (contentHeight - iconHeight * 2 - 5 - 2) / 2;
                                int rowY = top + iconHeight + 1;
                                copperOptionRect = new short[]{(short)(left + width - 40 - 2 * cellWidth - 5), (short)(rowY + (rowSpan - buttonHeight) / 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                                // The grain row starts after the copper box, the second icon strip
                                // and 6 px of spacing.
                                int nextRowY = rowY + (iconHeight + rowSpan + 5 + 1);
                                grainConvertRect = new short[]{(short)(left + width - 40 - 2 * cellWidth - 5), (short)(nextRowY + (rowSpan - buttonHeight) / 2), (short)(40 + 4 * cellHeight), (short)buttonHeight};
                                // Tab 1 starts with copper highlighted; tab 0 keeps whatever
                                // selected held.
                                selected = 0;
                            }
                        }
                    } else {
                        selected = 1;
                        TipPanel.markActive();
                        InputState.clear();
                    }
                }
            }

            // Fires the highlighted option when press feedback finishes or when key 65536 was
            // pressed. This path also sets exchangePending so the next draw dims the screen.
            if (activeState == 2 || skipToList) {
                if (tab == 0) {
                    if (selected == 2) {
                        InputState.clear();
                        state = 2;
                        phase = 0;
                        showExchangeInfo();
                        exchangePending = true;
                    } else if (selected == 3) {
                        InputState.clear();
                        state = 2;
                        phase = 0;
                        showExchangeInfo();
                        exchangePending = true;
                    } else if (selected == 0) {
                        InputState.clear();
                        state = 2;
                        phase = 6;
                        Recharge.open();
                        exchangePending = true;
                    } else if (selected == 1) {
                        InputState.clear();
                        UiLayout.clear();
                        UiLayout.clear();
                        GameState.goBack();
                    }
                } else if (tab == 1) {
                    if (selected == 2) {
                        InputState.clear();
                        state = 4;
                        phase = 0;
                        showExchangeInfo();
                        exchangePending = true;
                    } else if (selected == 0) {
                        InputState.clear();
                        state = 4;
                        phase = 0;
                        showExchangeInfo();
                        exchangePending = true;
                    } else if (selected == 1) {
                        InputState.clear();
                        UiLayout.clear();
                        UiLayout.clear();
                        GameState.goBack();
                    }
                }
            }

            return -1;
        } else {
            // Both dialog states share updateState. Its 0 result returns to the list; -1 and any
            // Recharge result keep the dialog.
            if (state == 2) {
                if (updateState() == 0) {
                    state = 0;
                }
            } else if (state == 4 && updateState() == 0) {
                state = 0;
            }
        }

        return -1;
    }

    /**
     * Setting tab to -1 makes the next update see a changed tab and rebuild the option rectangles
     * for whatever tab TabStrip then reports.
     */
    public static void clearTab(int tabIndex) {
        tab = -1;
        TabStrip.setSelected("Market", tabIndex);
    }

    public static void draw() {
        // dim the whole screen once after a dialog was opened
        if (exchangePending) {
            exchangePending = false;
            // Uses the live device size, not the cached screenWidth and screenHeight.
            Canvas2.fillAlphaRect(1714690, 80, 0, 0, DeviceInfo.getWidth(), DeviceInfo.getHeight());
        }
        // A showing tip is drawn over the list, which is dimmed at alpha 80 beneath it.
        if (TipPanel.active) {
            drawMarket();
            Canvas2.fillAlphaRect(1714690, 80, 0, 0, screenWidth, screenHeight);
            TipPanel.draw();
        } else if (state == 0) {
            drawMarket();
        } else if (state == 2) {
            drawState();
        } else if (state == 4) {
            drawState();
        }
    }

    /**
     * Clears shared list, layout, scroll and input state, and zeroes every server-supplied value.
     * tab, selected, state and phase are not touched here.
     */
    public static void reset() {
        SelectList.clear();
        UiLayout.clear();
        UiLayout.clear();
        ScrollBar.clear();
        SelectList.clear();
        InputState.clear();
        dailyLimit = 0;
        copperRate = 0L;
        grainRate = 0L;
        rateCheck = 0;
        copperUnit = 0L;
        grainUnit = 0L;
    }

    private static void drawMarket() {
        // With no rates loaded, every rate and limit text below shows the placeholder string.
        if (copperRate == 0L) {
            updating = true;
        } else {
            updating = false;
        }

        Background.draw(1622, (screenWidth - Background.getWidth(1622, 0)) / 2, (screenHeight - Background.getHeight(1622, 0)) / 2, 0);
        TipPanel.drawBox(1, 0, 0, screenWidth, screenHeight);
        // Header box from the panel top down to the list top.
        TipPanel.drawBox(6, marketRect[0], panelRect[1] + 8, marketRect[2], listRect[1] - panelRect[1]);
        TabStrip.draw("Market");
        String text;
        if (tab == 0) {
            // Tab 0 redraws the layout update computed: a balances row, a two-unit rate box and a
            // two-unit note box, separated by gap.
            int gap = screenHeight < 320 ? 1 : 3;
            int iconWidth = Background.getWidth(2005, 0);
            int iconHeight = Background.getHeight(2005, 0);
            int numberHeight = TipPanel.getNumberHeight(5);
            int top = listRect[1] + gap;
            int left = marketRect[0] + 5;
            int width = marketRect[2] - 5 - 5;
            String note = "\u8bf4\u660e\uff1a\u968f\u7740\u58f0\u671b\u63d0\u5347\u6bcf\u9ec4\u91d1\u8d2d\u4e70\u7684\u8d44\u6e90\u91cf\u5c06\u4f1a\u589e\u591a.";
            TipPanel.drawBox(5, left, top, width, rowUnit);
            int iconX = left + 5;
            // Centres two number lines (2 * numberHeight + 2) vertically in the first row.
            int goldY = top + (rowUnit - 2 - (numberHeight << 1)) / 2;
            Background.draw(2006, iconX, goldY, 0);
            TipPanel.drawSymbol(16, 5, iconX + iconWidth + 3, goldY + (iconHeight - numberHeight) / 2);
            TipPanel.drawNumber(5, (int)SaveRecord.getGold(), -1, iconX + iconWidth + 10, goldY + (iconHeight - numberHeight) / 2, true);
            // The silver line sits one icon height plus 2 px below the gold line.
            int silverY = goldY + (iconHeight + 2);
            Background.draw(2005, iconX, silverY, 0);
            TipPanel.drawSymbol(16, 6, iconX + iconWidth + 3, silverY + (iconHeight - numberHeight) / 2);
            TipPanel.drawNumber(6, (int)SaveRecord.getSilver(), -1, iconX + iconWidth + 10, silverY + (iconHeight - numberHeight) / 2, true);
            int buttonHeight = TipPanel.getFrameWidth(8);
            int fontHeight = Canvas2.getFontHeight();
            // Rate texts take their y from the button rectangles, so each label lines up with its
            // button.
            short silverRowY = silverOptionRect[1];
            TipPanel.drawBox(5, left, top + gap + rowUnit, width, 2 * rowUnit);
            if (updating) {
                text = "\u66f4\u65b0\u4e2d";
            } else {
                // Shows the copper-per-gold amount from copperUnit.
                text = "1\u9ec4\u91d1=" + copperUnit + "\u94dc\u94b1";
            }
            // (buttonHeight - fontHeight) / 2 centres the text line on the button's height.
            TipPanel.drawText(text, left + 5, silverRowY + (buttonHeight - fontHeight) / 2, 0, 16777215);
            short grainRowY = grainOptionRect[1];
            if (updating) {
                text = "\u66f4\u65b0\u4e2d";
            } else {
                text = "1\u9ec4\u91d1=" + grainUnit + "\u7cae\u98df";
            }
            TipPanel.drawText(text, left + 5, grainRowY + (buttonHeight - fontHeight) / 2, 0, 16777215);
            // The note box starts after three row units and two gaps, matching the five-unit split
            // in update.
            TipPanel.drawBox(5, left, top + gap * 2 + 3 * rowUnit, width, rowUnit << 1);
            Canvas2.drawScrollText(note, left + 5, top + 3 * (rowUnit + gap) + 2, left + 5, top + 3 * (rowUnit + gap) + 2, width - 5, 2 * Canvas2.getFontHeight(), 0);
            // Each button is drawn highlighted when selected matches its option number.
            TipPanel.drawButton(goldOptionRect[0], goldOptionRect[1], 8, 40 + 2 * cellWidth, 2557, selected == 0);
            TipPanel.drawButton(silverOptionRect[0], silverOptionRect[1], 8, 40 + 2 * cellWidth, 2560, selected == 2);
            TipPanel.drawButton(grainOptionRect[0], grainOptionRect[1], 8, 40 + 2 * cellWidth, 2560, selected == 3);
            // Chooses which header text the shared header below shows.
            showingGold = true;
        } else if (tab == 1) {
            int fontHeight = Canvas2.getFontHeight();
            int iconWidth = Background.getWidth(2537, 0);
            int iconHeight = Background.getHeight(2537, 0);
            int numberHeight = TipPanel.getNumberHeight(5);
            short top = listRect[1];
            int left = marketRect[0] + 5;
            int width = marketRect[2] - 5 - 5;
            // The copper row box starts 1 px below the icon strip; its top is the same rowY update
            // used for copperOptionRect.
            int copperRowY = top + iconHeight + 1;
            Background.draw(2537, left, top, 0);
            Background.draw(2002, left + iconWidth + 2, top + (iconHeight - Background.getHeight(2002, 0)) / 2, 0);
            TipPanel.drawNumber(5, (int)SaveRecord.getCopper(), -1, left + iconWidth + 2 + 20, top + (iconHeight - numberHeight) / 2, true);
            TipPanel.drawBox(5, left, copperRowY, width, rowSpan);
            if (updating) {
                text = "\u66f4\u65b0\u4e2d";
            } else {
                // Shows copperRate as the yield for 10 copper; the grain line below does the same
                // with grainRate.
                text = "10\u94dc\u94b1=" + copperRate + "\u7cae\u98df";
            }
            TipPanel.drawText(text, left + 5, copperRowY + (rowSpan - fontHeight) / 2, 0, 16777215);
            // Adds the copper box, 5 px and a second icon strip, matching nextRowY in update.
            int grainRowY = copperRowY + (rowSpan + 5 + iconHeight + 1);
            int grainIconY = top + rowSpan + iconHeight + 5;
            Background.draw(2535, left, grainIconY, 0);
            Background.draw(2003, left + iconWidth + 2, grainIconY + (iconHeight - Background.getHeight(2002, 0)) / 2, 0);
            TipPanel.drawNumber(5, (int)SaveRecord.getGrain(), -1, left + iconWidth + 2 + 20, grainIconY + (iconHeight - numberHeight) / 2, true);
            TipPanel.drawBox(5, left, grainRowY, width, rowSpan - 2);
            if (updating) {
                text = "\u66f4\u65b0\u4e2d";
            } else {
                text = "10\u7cae\u98df=" + grainRate + "\u94dc\u94b1";
            }
            TipPanel.drawText(text, left + 5, grainRowY + (rowSpan - fontHeight) / 2, 0, 16777215);
            TipPanel.drawButton(copperOptionRect[0], copperOptionRect[1], 8, 40 + 2 * cellWidth, 2917, selected == 0);
            TipPanel.drawButton(grainConvertRect[0], grainConvertRect[1], 8, 40 + 2 * cellWidth, 2917, selected == 2);
            showingGold = false;
        }

        String stampText = SaveRecord.getStamp() + "";
        // Draws the header frame again at three font lines minus 5, over the taller box drawn
        // earlier.
        TipPanel.drawBox(6, marketRect[0], panelRect[1] + 8, marketRect[2], 3 * Canvas2.getFontHeight() - 5);
        int logoHeight = Background.getHeight(76, 0);
        int logoWidth = Background.getWidth(76, 0);
        int headerHeight = 3 * Canvas2.getFontHeight() - 5;
        Background.draw(76, marketRect[0] + 5, panelRect[1] + 8 + (headerHeight - logoHeight) / 2, 0);
        TipPanel.drawTitle("\u5e02\u573a: ", marketRect[0] + 5 + logoWidth + 3, panelRect[1] + 10, 8321219, 0, 0);
        int infoX = marketRect[0] + 5 + logoWidth + 3;
        // The info line sits two-thirds of a font line below the title.
        int infoY = panelRect[1] + 10 + 2 * Canvas2.getFontHeight() / 3;
        int infoWidth = panelRect[1] + 8 + marketRect[2] - infoX;
        if (showingGold) {
            if (updating) {
                text = "\u66f4\u65b0\u4e2d";
            } else {
                // Shows dailyLimit and ten times it, matching the 1 gold = 10 silver factor used
                // in the silver checks.
                text = "\u60a8\u53ef\u4ee5\u8d2d\u4e70" + dailyLimit + "\u9ec4\u91d1\uff08" + 10 * dailyLimit + "\u767d\u94f6\uff09" + "\u7684\u8d44\u6e90";
            }
            TipPanel.drawClippedText(text, infoX, infoY, infoX, infoY, infoWidth, headerHeight - 2 * Canvas2.getFontHeight() / 3);
        } else {
            TipPanel.drawClippedText("\u94dc\u94b1\u4e0e\u7cae\u98df\u8f6c\u6362", infoX, infoY, infoX, infoY, infoWidth, headerHeight - 2 * Canvas2.getFontHeight() / 3);
        }

        // The bottom button is highlighted when selected is 1, on either tab.
        TipPanel.drawButton(buyButtonRect[0], buyButtonRect[1], 8, 40 + 2 * cellWidth, 2547, selected == 1);
    }

    /**
     * Returns -1 to keep the dialog open and 0 to close it. Phase 6 passes on Recharge's nonzero
     * results. Some branches also set state to 0 directly.
     */
    private static int updateState() {
        boolean confirmed = false;
        if (phase != 0) {
            int result;
            if (phase == 2) {
                if (tab == 0) {
                    // round the needed gold up to whole units
                    if (amount != 0L && amount % copperUnit != 0L) {
                        goldCost = amount / copperUnit + 1L;
                    } else {
                        goldCost = amount / copperUnit;
                    }

                    // Uses the same rounding as goldCost: amount 250 with grainUnit 100 gives 3,
                    // and amount 0 gives 0.
                    if (amount != 0L && amount % grainUnit != 0L) {
                        silverCost = amount / grainUnit + 1L;
                    } else {
                        silverCost = amount / grainUnit;
                    }

                    if ((result = TipPanel.getActiveState()) == 0) {
                        // Cancel is hit by touch or key 262144 and gets choice 2; otherwise the
                        // gold button gets 0 and the middle button gets 1.
                        if (!InputState.isTouched(1, buyChoiceRect[0], buyChoiceRect[1], buyChoiceRect[2], buyChoiceRect[3]) && !InputState.isPressed(262144)) {
                            if (InputState.isTouched(1, goldChoiceRect[0], goldChoiceRect[1], goldChoiceRect[2], goldChoiceRect[3])) {
                                choice = 0;
                                TipPanel.markActive();
                                InputState.clear();
                            } else if (InputState.isTouched(1, grainChoiceRect[0], grainChoiceRect[1], grainChoiceRect[2], grainChoiceRect[3])) {
                                choice = 1;
                                TipPanel.markActive();
                                InputState.clear();
                            }
                        } else {
                            choice = 2;
                            TipPanel.markActive();
                            InputState.clear();
                        }

                        // Key 1 cycles 0, 2, 1, 0, and key 2 cycles 0, 1, 2, 0.
                        if (InputState.isPressed(1)) {
                            if (choice == 2) {
                                choice = 1;
                            } else if (choice == 1) {
                                choice = 0;
                            } else if (choice == 0) {
                                choice = 2;
                            }

                            InputState.clear();
                        } else if (InputState.isPressed(65536)) {
                            confirmed = true;
                            InputState.clear();
                        } else if (InputState.isPressed(2)) {
                            if (choice == 2) {
                                choice = 0;
                            } else if (choice == 1) {
                                choice = 2;
                            } else if (choice == 0) {
                                choice = 1;
                            }

                            InputState.clear();
                        }

                        InputState.flush();
                    }

                    // Cancel returns to the list by setting state directly. Either payment button
                    // moves to phase 4 behind a confirm, which the next draw dims.
                    if (confirmed || result == 2) {
                        if (choice == 2) {
                            InputState.clear();
                            state = 0;
                        } else if (choice == 1) {
                            phase = 4;
                            confirmPending = true;
                            TipPanel.showConfirm("\u786e\u5b9a\u8d2d\u4e70\uff1f", 0);
                            Market.exchangePending = true;
                        } else if (choice == 0) {
                            phase = 4;
                            TipPanel.showConfirm("\u786e\u5b9a\u8d2d\u4e70\uff1f", 0);
                            Market.exchangePending = true;
                        }
                    }
                } else if (tab == 1) {
                    if ((result = TipPanel.getActiveState()) == 0) {
                        // On tab 1, the cancel rectangle or key 262144 gives choice 1; the copper
                        // button or key 131072 gives choice 0.
                        if (!InputState.isTouched(1, buyChoiceRect[0], buyChoiceRect[1], buyChoiceRect[2], buyChoiceRect[3]) && !InputState.isPressed(262144)) {
                            if (InputState.isTouched(1, copperChoiceRect[0], copperChoiceRect[1], copperChoiceRect[2], copperChoiceRect[3])) {
                                choice = 0;
                                TipPanel.markActive();
                                InputState.clear();
                            } else if (InputState.isPressed(131072)) {
                                choice = 0;
                                TipPanel.markActive();
                                InputState.clear();
                            }
                        } else {
                            choice = 1;
                            TipPanel.markActive();
                            InputState.clear();
                        }

                        if (InputState.isPressed(1)) {
                            if (choice == 1) {
                                choice = 0;
                            } else if (choice == 0) {
                                choice = 1;
                            }

                            InputState.clear();
                        } else if (InputState.isPressed(65536)) {
                            confirmed = true;
                            InputState.clear();
                        } else if (InputState.isPressed(2)) {
                            if (choice == 1) {
                                choice = 0;
                            } else if (choice == 0) {
                                choice = 1;
                            }

                            InputState.clear();
                        }

                        InputState.flush();
                    }

                    // Cancel closes the dialog at once through the 0 return; confirm moves on to
                    // phase 4.
                    if (confirmed || result == 2) {
                        if (choice == 1) {
                            InputState.clear();
                            return 0;
                        }

                        if (choice == 0) {
                            phase = 4;
                            TipPanel.showConfirm("\u786e\u5b9a\u8fdb\u884c\u8d44\u6e90\u8f6c\u6362\uff1f", 0);
                            Market.exchangePending = true;
                        }
                    }
                }
            } else if (phase == 4) {
                // A checkTimeout of 0 after the confirm runs the balance checks and sends the
                // trade, 1 closes the dialog, and other values keep waiting.
                if ((result = TipPanel.checkTimeout()) == 0) {
                    if (confirmPending) {
                        // payment with silver
                        confirmPending = false;
                        if (selected == 2 && tab == 0) {
                            // The silver path checks the daily gold limit first, then whether 10
                            // silver per gold is covered. goldCost 3 needs 30 silver, sent as type
                            // 3.
                            if (goldCost > dailyLimit) {
                                TipPanel.showMessage("\u4eca\u5929\u80fd\u4f7f\u7528\u7684\u767d\u94f6\u4e0d\u8db3.");
                                state = 0;
                            } else if (10L * goldCost > SaveRecord.getSilver()) {
                                TipPanel.showMessage("\u767d\u94f6\u4e0d\u8db3.");
                                state = 0;
                            } else {
                                TipPanel.showLoading("\u8d2d\u4e70\u4e2d\u3002\u8bf7\u7a0d\u5019!!");
                                sendExchange(3, goldCost * 10L);
                            }
                        } else if (selected == 3) {
                            if (silverCost > dailyLimit) {
                                TipPanel.showMessage("\u4eca\u5929\u80fd\u4f7f\u7528\u7684\u767d\u94f6\u4e0d\u8db3.");
                                state = 0;
                            } else if (10L * silverCost > SaveRecord.getSilver()) {
                                TipPanel.showMessage("\u767d\u94f6\u4e0d\u8db3.");
                                state = 0;
                            } else {
                                TipPanel.showLoading("\u8d2d\u4e70\u4e2d\u3002\u8bf7\u7a0d\u5019!!");
                                sendExchange(5, silverCost * 10L);
                            }
                        }
                    } else if (selected == 0) {
                        if (copperCost > SaveRecord.getCopper()) {
                            TipPanel.showMessage("\u94dc\u94b1\u4e0d\u8db3.");
                            state = 0;
                        } else {
                            TipPanel.showLoading("\u8d44\u6e90\u8f6c\u6362\u4e2d\u3002\u8bf7\u7a0d\u5019!!");
                            sendExchange(0, copperCost);
                        }
                    } else if (selected == 2 && tab == 1) {
                        if (grainCost > SaveRecord.getGrain()) {
                            TipPanel.showMessage("\u7cae\u98df\u4e0d\u8db3.");
                            state = 0;
                        } else {
                            TipPanel.showLoading("\u8d44\u6e90\u8f6c\u6362\u4e2d\u3002\u8bf7\u7a0d\u5019!!");
                            sendExchange(1, grainCost);
                        }
                    } else if (selected == 2 && tab == 0) {
                        if (goldCost > dailyLimit) {
                            TipPanel.showMessage("\u4eca\u5929\u80fd\u4f7f\u7528\u7684\u9ec4\u91d1\u4e0d\u8db3.");
                            state = 0;
                        } else if (goldCost > SaveRecord.getGold()) {
                            TipPanel.showMessage("\u9ec4\u91d1\u4e0d\u8db3.");
                            state = 0;
                        } else {
                            TipPanel.showLoading("\u8d2d\u4e70\u4e2d\u3002\u8bf7\u7a0d\u5019!!");
                            sendExchange(2, goldCost);
                        }
                    } else if (selected == 3) {
                        if (silverCost > SaveRecord.getGold()) {
                            TipPanel.showMessage("\u9ec4\u91d1\u4e0d\u8db3.");
                            state = 0;
                        } else if (silverCost > dailyLimit) {
                            TipPanel.showMessage("\u4eca\u5929\u80fd\u4f7f\u7528\u7684\u9ec4\u91d1\u4e0d\u8db3.");
                            state = 0;
                        } else {
                            TipPanel.showLoading("\u8d2d\u4e70\u4e2d\u3002\u8bf7\u7a0d\u5019!!");
                            sendExchange(4, silverCost);
                        }
                    }
                } else if (result == 1) {
                    return 0;
                }
            } else if (phase == 6) {
                // A nonzero result from Recharge.update() is passed on unchanged. Only 0 closes the
                // dialog.
                if ((result = Recharge.update()) != 0) {
                    return result;
                }

                state = 0;
            }
        } else if (dailyLimit == 0 && tab == 0 || (SaveRecord.getCopper() == 0L || SaveRecord.getCopper() < 10L) && tab == 1 && selected == 0 || (SaveRecord.getGrain() == 0L || SaveRecord.getGrain() < 10L) && tab == 1 && selected == 2) {
            return TipPanel.checkTimeout();
        } else {
            long input;
            // -100 from the input dialog closes it. A non-negative amount moves to phase 2, and
            // any other value keeps phase 0.
            if ((input = Dialog.updateInput()) != -100L) {
                if (input >= 0L) {
                    phase = 2;
                    amount = input;
                    int centerWidth = 40 + 2 * cellWidth;
                    int buttonWidth = 40 + 2 * cellWidth;
                    int buttonHeight = TipPanel.getFrameWidth(8);
                    // All choice buttons sit on the dialog's bottom edge: cancel at the right,
                    // gold or copper at the left (the same spot), and the middle button centred on
                    // the screen.
                    buyChoiceRect = new int[]{TipPanel.dialogX + TipPanel.dialogWidth - buttonWidth - 5, TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                    goldChoiceRect = new int[]{TipPanel.dialogX + 10 - 5, TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                    grainChoiceRect = new int[]{DeviceInfo.getWidth() / 2 - centerWidth / 2, TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                    copperChoiceRect = new int[]{TipPanel.dialogX + 10 - 5, TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
                    // Each new phase 2 starts with the left button highlighted.
                    choice = 0;
                }

                return -1;
            }

            return 0;
        }

        return -1;
    }

    /**
     * Mirrors updateState's phases: phase 0 draws the notice or input, phase 2 the payment dialog,
     * phase 4 the confirm tip and phase 6 the Recharge screen.
     */
    private static void drawState() {
        if (phase == 0) {
            // The same blocked-case test as updateState, so a notice is drawn exactly when one was
            // shown.
            if (dailyLimit == 0 && tab == 0 || (SaveRecord.getCopper() == 0L || SaveRecord.getCopper() < 10L) && tab == 1 && selected == 0 || (SaveRecord.getGrain() == 0L || SaveRecord.getGrain() < 10L) && tab == 1 && selected == 2) {
                TipPanel.draw();
            } else {
                Dialog.drawInput();
            }
        } else if (phase == 2) {
            String message;
            int titleId = 1729;
            TipPanel.drawButton(TipPanel.dialogX, TipPanel.dialogY, 9, TipPanel.dialogWidth, 1729, false);
            TipPanel.drawBox(4, TipPanel.dialogX, TipPanel.dialogY + TipPanel.getFrameWidth(9), TipPanel.dialogWidth, TipPanel.dialogHeight - TipPanel.getFrameWidth(9));
            int buttonHeight = TipPanel.getFrameWidth(8);
            int textX = TipPanel.dialogX + 5;
            int textY = TipPanel.dialogY + 10 + Background.getHeight(2933, 0);
            // The text box fills the dialog down to two button heights, the footer and 5 px above
            // its bottom.
            int textAreaHeight = TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight - buttonHeight - TipPanel.footerHeight - 5;
            int barWidth = DeviceInfo.getWidth() - 2 * TipPanel.dialogX - 20;
            TipPanel.drawBar(textX, TipPanel.dialogY + TipPanel.dialogHeight - 2 - buttonHeight - buttonHeight / 2, 10, barWidth, "", false);
            TipPanel.drawBox(5, textX, textY, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX, textAreaHeight);
            if (tab == 0) {
                TipPanel.drawButton(goldChoiceRect[0], goldChoiceRect[1], 8, goldChoiceRect[2], 2873, choice == 0);
                TipPanel.drawButton(grainChoiceRect[0], grainChoiceRect[1], 8, grainChoiceRect[2], 2852, choice == 1);
                TipPanel.drawButton(buyChoiceRect[0], buyChoiceRect[1], 8, buyChoiceRect[2], 2547, choice == 2);
            } else if (tab == 1) {
                TipPanel.drawButton(copperChoiceRect[0], copperChoiceRect[1], 8, copperChoiceRect[2], 2570, choice == 0);
                TipPanel.drawButton(buyChoiceRect[0], buyChoiceRect[1], 8, buyChoiceRect[2], 2547, choice == 1);
            }

            // Costs are computed here again every frame, so they track amount even though
            // updateState also sets goldCost and silverCost.
            if (amount != 0L && amount % copperUnit != 0L) {
                goldCost = amount / copperUnit + 1L;
            } else {
                goldCost = amount / copperUnit;
            }

            if (amount != 0L && amount % grainUnit != 0L) {
                silverCost = amount / grainUnit + 1L;
            } else {
                silverCost = amount / grainUnit;
            }

            // Each full grainRate of amount costs 10 grain, and the remainder costs remainder * 10
            // / 3 + 1. With grainRate 30 and amount 65: 20 + 50 / 3 (16) + 1 = 37. Amount 60 costs
            // exactly 20.
            if (amount != 0L && amount % grainRate != 0L) {
                grainCost = amount / grainRate * 10L + amount % grainRate * 10L / 3L + 1L;
            } else {
                grainCost = amount / grainRate * 10L;
            }

            // Each full copperRate costs 10 copper, and the remainder costs remainder * 10 / 25 +
            // 1. With copperRate 30 and amount 65: 20 + 2 + 1 = 23.
            if (amount != 0L && amount % copperRate != 0L) {
                copperCost = amount / copperRate * 10L + amount % copperRate * 10L / 25L + 1L;
            } else {
                copperCost = amount / copperRate * 10L;
            }

            // The message is chosen by the same selected and tab pairs as phase 4, and shows the
            // cost that phase will check.
            if (selected == 2 && tab == 0) {
                message = "\u662f\u5426\u7528" + goldCost + "\u9ec4\u91d1\u6216" + goldCost * 10L + "\u767d\u94f6\u6362\u53d6" + amount + "\u94dc\u94b1";
                TipPanel.drawTextBlock(message, textX + 5, textY + 5, textX + 5, textY + 5, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 10, DeviceInfo.getHeight() / 2 - 15, 16777215, 0);
            } else if (selected == 3) {
                message = "\u662f\u5426\u7528" + silverCost + "\u9ec4\u91d1\u6216" + silverCost * 10L + "\u767d\u94f6\u6362\u53d6" + amount + "\u7cae\u98df";
                TipPanel.drawTextBlock(message, textX + 5, textY + 5, textX + 5, textY + 5, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 10, DeviceInfo.getHeight() / 2 - 15, 16777215, 0);
            } else if (selected == 2 && tab == 1) {
                message = "\u662f\u5426\u7528" + grainCost + "\u7cae\u98df\u6362\u53d6" + amount + "\u94dc\u94b1";
                TipPanel.drawTextBlock(message, textX + 5, textY + 5, textX + 5, textY + 5, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 10, DeviceInfo.getHeight() / 2 - 15, 16777215, 0);
            } else if (selected == 0) {
                message = "\u662f\u5426\u7528" + copperCost + "\u94dc\u94b1\u6362\u53d6" + amount + "\u7cae\u98df";
                TipPanel.drawTextBlock(message, textX + 5, textY + 5, textX + 5, textY + 5, DeviceInfo.getWidth() - 10 - 2 * TipPanel.dialogX - 10, DeviceInfo.getHeight() / 2 - 15, 16777215, 0);
            }
        } else if (phase == 4) {
            TipPanel.draw();
        } else if (phase == 6) {
            Recharge.draw();
        }

    }

    /**
     * Either shows a blocking confirm notice or opens the amount input, with a minimum of 1 and a
     * maximum derived from the limit or balance.
     */
    private static void showExchangeInfo() {
        if (dailyLimit == 0 && tab == 0) {
            TipPanel.showConfirm("\u5df2\u7ecf\u4f7f\u7528\u5b8c\u4e00\u5929\u80fd\u4f7f\u7528\u7684\u6700\u5927\u9ec4\u91d1\uff08\u767d\u94f6\uff09\u6570\uff0c\u8bf7\u660e\u5929\u518d\u7ee7\u7eed\uff01");
        } else if ((SaveRecord.getCopper() == 0L || SaveRecord.getCopper() < 10L) && tab == 1 && selected == 0) {
            TipPanel.showConfirm("\u94dc\u94b1\u4e0d\u591f\uff0c\u65e0\u6cd5\u8f6c\u6362\uff01");
        } else if ((SaveRecord.getGrain() == 0L || SaveRecord.getGrain() < 10L) && tab == 1 && selected == 2) {
            TipPanel.showConfirm("\u7cae\u98df\u4e0d\u591f\uff0c\u65e0\u6cd5\u8f6c\u6362\uff01");
        } else {
            // Screens shorter than 320 px put the resource summary on one line.
            String lineBreak = screenHeight < 320 ? "" : "\n";
            String message;
            if (selected == 2 && tab == 0) {
                // The daily maximum is dailyLimit times copperUnit: a limit of 5 with copperUnit
                // 100 allows 500.
                message = "\u3010\u73b0\u6709\u8d44\u6e90\u3011" + lineBreak + "\u9ec4\u91d1\uff1a" + SaveRecord.getGold() + lineBreak + " \u767d\u94f6\uff1a" + SaveRecord.getSilver() + lineBreak + " \u6ce8\uff081\u9ec4\u91d1=10\u767d\u94f6\uff09" + lineBreak + "\u4eca\u5929\u8fd8\u53ef\u8d2d\u4e70\u7684\u94dc\u94b1:" + (long)dailyLimit * copperUnit;
                Dialog.openInput(1L, (long)dailyLimit * copperUnit, message, "\u94dc\u94b1\u6570");
            } else if (selected == 3) {
                message = "\u3010\u73b0\u6709\u8d44\u6e90\u3011" + lineBreak + "\u9ec4\u91d1\uff1a" + SaveRecord.getGold() + lineBreak + "\u767d\u94f6\uff1a" + SaveRecord.getSilver() + lineBreak + " \u6ce8\uff081\u9ec4\u91d1=10\u767d\u94f6\uff09" + lineBreak + "\u4eca\u5929\u8fd8\u53ef\u8d2d\u4e70\u7684\u7cae\u98df:" + (long)dailyLimit * grainUnit;
                Dialog.openInput(1L, (long)dailyLimit * grainUnit, message, "\u7cae\u98df\u6570");
            } else if (selected == 0) {
                // Only whole tens of copper count: 95 copper at copperRate 3 gives 9 * 3 = 27, and
                // the leftover 5 is ignored.
                message = "\u3010\u73b0\u6709\u8d44\u6e90\u3011\n\u94dc\u94b1\uff1a" + SaveRecord.getCopper() + "\n" + "\u53ef\u8f6c\u5316\u7684\u7cae\u98df\u6570:" + (SaveRecord.getCopper() / 10L) * copperRate;
                Dialog.openInput(1L, (SaveRecord.getCopper() / 10L) * copperRate, message, "\u7cae\u98df\u6570");
            } else if (selected == 2 && tab == 1) {
                message = "\u3010\u73b0\u6709\u8d44\u6e90\u3011\n\u7cae\u98df\uff1a" + SaveRecord.getGrain() + "\n" + "\u53ef\u8f6c\u6362\u7684\u94dc\u94b1\u6570:" + (SaveRecord.getGrain() / 10L) * grainRate;
                Dialog.openInput(1L, (SaveRecord.getGrain() / 10L) * grainRate, message, "\u94dc\u94b1\u6570");
            }

        }
    }

    /**
     * Reads six values in a fixed order (int, long, long, int, long, long) that must match the
     * server's payload. Deactivating TipPanel removes the loading notice from open.
     */
    public static void loadState(String key) {
        dailyLimit = DataReader.readInt(key);
        copperRate = DataReader.readLong(key);
        grainRate = DataReader.readLong(key);
        rateCheck = DataReader.readInt(key);
        copperUnit = DataReader.readLong(key);
        grainUnit = DataReader.readLong(key);
        DataReader.close(key);
        TipPanel.setActive(false);
    }

    /**
     * The payload is a type byte followed by a long. From the call sites: 0 copper to grain, 1
     * grain to copper, 2 and 3 gold or silver for copper, 4 and 5 gold or silver for grain.
     */
    private static void sendExchange(int type, long value) {
        String key = "reqExchange";
        DataReader.create("reqExchange");
        DataReader.writeByte(key, (byte)type);
        DataReader.writeLong(key, value);
        byte[] data = DataReader.toBytes(key);
        // The buffer is dropped once its bytes are taken, so the next request can create the same
        // key again.
        DataReader.remove(key);
        NetSender.send((short)4434, data);
    }

    /**
     * The four balances and dailyLimit are applied before the result is checked, so they update
     * even when the trade failed.
     */
    public static void onExchangeResult(String key) {
        byte result = DataReader.readByte(key);
        SaveRecord.setCopper(DataReader.readLong(key));
        SaveRecord.setGrain(DataReader.readLong(key));
        SaveRecord.setGold(DataReader.readLong(key));
        SaveRecord.setSilver(DataReader.readLong(key));
        dailyLimit = DataReader.readInt(key);
        TipPanel.setActive(false);
        // Codes 0 and -1 to -5 show a message and return to the list. Any other code only clears
        // the tip and leaves state as it was.
        if (result == 0) {
            if (tab == 0) {
                TipPanel.showMessage("\u8d2d\u4e70\u6210\u529f.");
                state = 0;
            } else if (tab == 1) {
                TipPanel.showMessage("\u8f6c\u6362\u6210\u529f.");
                state = 0;
            }
        } else if (result == -1) {
            TipPanel.showMessage("\u8f6c\u6362\u5931\u8d25.");
            state = 0;
        } else if (result == -2) {
            TipPanel.showMessage("\u94dc\u94b1\u4e0d\u8db3.");
            state = 0;
        } else if (result == -3) {
            TipPanel.showMessage("\u7cae\u98df\u4e0d\u8db3.");
            state = 0;
        } else if (result == -4) {
            TipPanel.showMessage("\u9ec4\u91d1\u4e0d\u8db3.");
            state = 0;
        } else if (result == -5) {
            TipPanel.showMessage("\u767d\u94f6\u4e0d\u8db3.");
            state = 0;
        }

    }
}
