package unnamed;

/**
 * All state is held in static fields, and lists and label bars are looked up by name strings. Only
 * one instance of each panel exists at a time, and each init method overwrites the previous
 * layout.
 */
public final class CityScreen
{
    private static boolean busy = false;
    /**
     * These are read once, when the class is initialised, and are not refreshed later in this
     * class.
     */
    private static int screenWidth = Screen.getWidth(), screenHeight = Screen.getHeight();
    private static int lineHeight = Canvas2.getFontHeight();
    private static short[] panelBounds; //面板
    static String cityTitle;
    private static short[] clientRect; //客户区
    /**
     * This scales 5 px with screen width: 240 gives 5, 480 gives 10, and 200 gives 4 through
     * integer division.
     */
    private static int scale = 5 * screenWidth / 240;
    static long cityId;
    static String ownerName2;
    private static short[] flagCodes;
    private static int[] backBounds;
    private static int selectedIndex;
    private static int rowHeight2;
    private static int[] accessRect;
    private static short[] compIcons;
    private static int highlightIndex;
    private static byte[] joinLevels;
    private static short[] joinIcons;
    private static String[] joinNames;
    private static byte[] compLevels;
    private static short[] compJobs;
    private static int listIndex;
    private static short[][] candidateIcons;
    private static byte[][] candidateLevels;
    private static short[][] candidateOffices;
    private static String[][] candidateNames;
    private static int[] joinTroops;
    private static String[] itemNames;
    private static int[] battleListRect;
    private static byte[] rivalLevels;
    private static long[] itemEnds;
    private static boolean[] battleOver;
    private static int auxCounter;
    private static short[] attackTroops;
    private static int[] wallsLeft;
    private static int[] enemiesLeft;
    private static String[] compNames;
    private static int rowHeightAlt;
    private static int buttonState;
    private static int fiefIndex;
    private static int battleChoice;
    private static int battleTab;
    private static boolean campaignActive;
    private static int[] compareListRect;
    private static int entryCount2;
    static int auxValue;
    private static int menuSelection;
    private static int selectedPage;
    static int cityType;
    private static short[][] colorCodes =
    {
        {
            2253, 2245
        },
        {
            2257, 2249
        },
        {
            2293, 2289
        },
        {
            2294, 2290
        },
        {
            2295, 2291
        }
    };
    private static int columns = 1;
    private static short[] colorCode;
    private static byte panelMode;
    private static int[] collectBox;
    private static int collectChoice;
    private static int[] compareRect;
    private static boolean showCompare;
    private static int battleButtonPos[];
    private static int battleButtonPos2[];
    private static int battleInfoChoice;
    private static int accessChoice;
    private static short[][] labelKeys =
    {
        {
            2213,2212
        }
        ,
        {
            2211, 2210
        }
    };
    private static int roleCount;
    private static short[][] battleLabelKeys =
    {
        {
            2213,2212
        }
        ,
        {
            2209, 2208
        }
    };
    private static byte announceState;
    private static int[] detailButtonRect;

    private static void drawSupportList3()
    {
        drawDialog("我的支持者");
        Painter.drawFrameWithIcon(accessRect[0], accessRect[1], 8, accessRect[2], 2547, accessChoice == 1);
        int x = Painter.dialogX + 10;
        // This early return happens before the clip is changed. It also keeps the per-row height
        // division in the loop below (bounds[5] / row count) from ever running with zero rows.
        if (ListStore.getRowCount("AccessSupportList") == 0)
        {
            Painter.drawFrameGrid(5, x - 5, Painter.contentY + 5, Screen.getWidth() - 2 * Painter.dialogX - 15, 2 * Screen.getHeight() / 3);
            Painter.drawOutlinedText("暂无支持者！！", x, Painter.contentY + 10, 13421772, 0, 0);
            return;
        }
        int rowWidth = ListStore.getBounds("AccessSupportList")[2] - 10;
        int rowHeight = rowHeight2;
        Painter.drawFrameWithText(x, Painter.contentY + 10 + Canvas2.getFontHeight() + ListStore.getBounds("AccessSupportList")[3], 10, rowWidth, "", false);
        ListStore.drawScrollBar("AccessSupportList", Painter.dialogX + Painter.dialogWidth - 10, ListStore.getBounds("AccessSupportList")[1], ListStore.getBounds("AccessSupportList")[3]);
        int top = Painter.contentY + 10;
        // The clip is saved before narrowing it to the list. Rows skipped with continue still
        // reach the restore after the loop.
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(ListStore.getBounds("AccessSupportList")[0], ListStore.getBounds("AccessSupportList")[1], ListStore.getBounds("AccessSupportList")[2], ListStore.getBounds("AccessSupportList")[3]);
        for (int row = 0; row < ListStore.getRowCount("AccessSupportList"); row++)
        {
            int rowY;
            // skip rows outside the visible part of the list
            if ((rowY = ListStore.getRowY("AccessSupportList", row)) - ListStore.getBounds("AccessSupportList")[4] >= ListStore.getBounds("AccessSupportList")[3] || rowY - ListStore.getBounds("AccessSupportList")[4] + ListStore.getBounds("AccessSupportList")[5] / ListStore.getRowCount("AccessSupportList") - 3 <= 0)
            {
                continue;
            }
            Painter.drawFrameGrid(5, x - 5, (top - 5) + rowY, rowWidth, rowHeight);
            // The focus frame extends the row frame by 2 px on each side and 3 px above and below.
            if (selectedIndex == row && accessChoice == 0)
            {
                Painter.drawFrameGrid(3, x - 5 - 2, (top - 5) - 3 + rowY, rowWidth + 4, rowHeight + 6);
            }
            int rowTop = (top - 5) + rowY;
            int itemX = x;
            boolean highlighted = accessChoice == 0 && highlightIndex == row;
            short icon;
            // The supporter list reads slot 0 of the candidate arrays, while the compare list
            // reads slot 1. Each slot needs at least as many entries as the list has rows.
            int iconHeight = ImageDrawer.getHeight(icon = Painter.pickImage(candidateIcons[0][row], 0), 0);
            int iconWidth = ImageDrawer.getWidth(icon, 0);
            ImageDrawer.draw(icon, itemX, rowTop + (rowHeight - iconHeight) / 2, 0);
            itemX += 5;
            Painter.drawText(candidateNames[0][row] + "(" + candidateLevels[0][row] + "级)", itemX + iconWidth + scale + 5, rowTop + Canvas2.getFontHeight() / 3, 0, highlighted ? 3381657 : 8421504);
            Painter.drawText("官职: " + CityRegistry.getOfficeName((int) candidateOffices[0][row]), itemX + iconWidth + scale + 5, rowTop + Canvas2.getFontHeight() * 4 / 3, 0, highlighted ? 3381657 : 8421504);
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void initBattleList()
    {
        int buttonWidth = 40 + 2 * scale;
        int buttonHeight = Painter.getFrameWidth(8);
        backBounds = (new int[]
                {
                    (Painter.dialogX + Painter.dialogWidth) - buttonWidth - 5, (Painter.dialogY + Painter.dialogHeight) - 2 - buttonHeight, buttonWidth, buttonHeight
                });
        // resetPanelState runs first, then selection and focus are reset to the first row and the
        // list.
        resetPanelState();
        selectedIndex = 0;
        battleInfoChoice = 0;
        int count = entryCount2;
        ListStore.createList("battleinfolist");
        rowHeight2 = 3 * Canvas2.getFontHeight();
        rowHeightAlt = 6 * Canvas2.getFontHeight();
        // Only rowHeight2 is clamped to 60. For example, with a 14 px font rowHeight2 is 42,
        // raised to 60, and rowHeightAlt stays at 84.
        if (rowHeight2 < 60)
        {
            rowHeight2 = 60;
        }
        // Rows are added only when setBounds returns 0; otherwise no rows are added here, but row
        // 0 is still selected.
        if (ListStore.setBounds("battleinfolist", new short[]
                    {
                        (short) (Painter.dialogX + 5), (short) (Painter.contentY + 25 + 5), (short) (Painter.dialogWidth - 15), (short) ((Painter.footerY - 15) - buttonHeight - 20)
                    })
                == 0)
        {
            for (int row = 0; row < count; row++)
            {
                // Live battles get the taller row because drawRivalInfo writes five text lines for
                // them and only three for finished ones.
                if (!battleOver[row])
                {
                    ListStore.addRow("battleinfolist", rowHeightAlt);
                }
                else
                {
                    ListStore.addRow("battleinfolist", rowHeight2);
                }
            }
        }
        ListStore.selectRow("battleinfolist", 0);
    }

    private static void drawBattleList()
    {
        Painter.drawFrameWithIcon(backBounds[0], backBounds[1], 8, backBounds[2], 2547, battleInfoChoice == 1);
        int x = Painter.dialogX + 10;
        if (ListStore.getRowCount("battleinfolist") == 0)
        {
            Painter.drawFrameGrid(5, x - 5, Painter.contentY + 20 + 25 + 5, Screen.getWidth() - 2 * Painter.dialogX - 15, 40 * 3);
            Painter.drawOutlinedText("列表为空", x, Painter.contentY + 20 + 25 + 10, 13421772, 0, 0);
            return;
        }
        int rowWidth = ListStore.getBounds("battleinfolist")[2] - 10;
        int rowHeight = rowHeight2;
        ListStore.drawScrollBar("battleinfolist", Painter.dialogX + Painter.dialogWidth - 10, ListStore.getBounds("battleinfolist")[1], ListStore.getBounds("battleinfolist")[3]);
        // Unlike the other lists, top already has the scroll offset bounds[4] subtracted, so rowY
        // is added without it below.
        int top = Painter.contentY + Canvas2.getFontHeight() + 5 + 10 - ListStore.getBounds("battleinfolist")[4];
        int[] clip = Canvas2.getClip();
        Canvas2.setClip(x - 5, Painter.contentY + 25 + 5, rowWidth, ListStore.getBounds("battleinfolist")[3]);
        for (int row = 0; row < ListStore.getRowCount("battleinfolist"); row++)
        {
            int rowY;
            // skip rows outside the visible part of the list
            if ((rowY = ListStore.getRowY("battleinfolist", row)) - ListStore.getBounds("battleinfolist")[4] >= ListStore.getBounds("battleinfolist")[3] || rowY - ListStore.getBounds("battleinfolist")[4] + ListStore.getBounds("battleinfolist")[5] / ListStore.getRowCount("battleinfolist") - 3 <= 0)
            {
                continue;
            }
            if (!battleOver[row])
            {
                Painter.drawFrameGrid(5, x - 5, (top - 5) + rowY, rowWidth, rowHeightAlt);
                if (selectedIndex == row && battleInfoChoice == 0)
                {
                    Painter.drawFrameGrid(3, x - 5 - 2, (top - 5) - 3 + rowY, rowWidth + 4, rowHeightAlt + 6);
                }
                drawRivalInfo(row, x, (top - 5) + rowY);
            }
            else
            {
                Painter.drawFrameGrid(5, x - 5, (top - 5) + rowY, rowWidth, rowHeight);
                // Finished-battle rows get a larger focus margin, 5 px above and 10 px extra
                // height, than live rows.
                if (selectedIndex == row && battleInfoChoice == 0)
                {
                    Painter.drawFrameGrid(3, x - 5 - 2, (top - 5) - 5 + rowY, rowWidth + 4, rowHeight + 10);
                }
                drawRivalInfo(row, x, (top - 5) + rowY);
            }
        }
        Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void drawRivalInfo(int row, int x, int y)
    {
        // Text is indented 5 px inside the row frame.
        x += 5;
        String summary = "竞选者: " + itemNames[row] + (new StringBuilder()).append("(").append(rivalLevels[row]).append(")\n").toString() + "积分: " + itemEnds[row] + "\n" + "战斗已经结束";
        if (!battleOver[row])
        {
            Canvas2.drawString("竞选者: " + itemNames[row] + (new StringBuilder()).append("(").append(rivalLevels[row]).append(")").toString(), x, y, 0);
            Canvas2.drawString("积分: " + itemEnds[row], x, y + Canvas2.getFontHeight(), 0);
            Canvas2.drawString("进攻部队" + attackTroops[row], x, y + 2 * Canvas2.getFontHeight(), 0);
            Canvas2.drawString("剩余敌人: " + enemiesLeft[row], x, y + 3 * Canvas2.getFontHeight(), 0);
            Canvas2.drawString("城墙剩余: " + wallsLeft[row], x, y + 4 * Canvas2.getFontHeight(), 0);
        }
        else
        {
            Canvas2.drawString("竞选者: " + itemNames[row] + (new StringBuilder()).append("(").append(rivalLevels[row]).append(")").toString(), x, y, 0);
            Canvas2.drawString("积分: " + itemEnds[row], x, y + Canvas2.getFontHeight(), 0);
            Canvas2.drawString("战斗已经结束" + attackTroops[row], x, y + 2 * Canvas2.getFontHeight(), 0);
        }
    }

    private static void setPageIndex(int index)
    {
        menuSelection = index;
    }

    private static void resetLayout(String s)
    {
        campaignActive = false;
        if (panelMode == 0)
        {
            int buttonWidth = 40 + 2 * scale;
            int wideButtonWidth = 80 + 2 * scale;
            int buttonHeight = Painter.getFrameWidth(8);
            ImageDrawer.getHeight(2933, 0);
            Canvas2.getFontHeight();
            collectBox = (new int[]
                    {
                        (Painter.dialogX + Painter.dialogWidth) - buttonWidth - 5, (Painter.dialogY + Painter.dialogHeight) - 2 - buttonHeight, buttonWidth, buttonHeight
                    });
            // This centres a buttonWidth-wide button in the gap between the right edge of the wide
            // left button and 5 px left of collectBox. For example, with dialogX 0, dialogWidth
            // 240 and scale 5: buttonWidth is 50 and the wide width is 90. The gap runs from 95 to
            // 180, and x = (95 + 180 − 50) / 2 = 112.
            battleButtonPos = new int[]
                {
                    (Painter.dialogX + 5 + wideButtonWidth + Painter.dialogX + Painter.dialogWidth - buttonWidth - 10 - buttonWidth) / 2,
                    ((Painter.dialogY + Painter.dialogHeight) - 2) - buttonHeight, buttonWidth, buttonHeight
                };
            battleButtonPos2 = (new int[]
                    {
                        Painter.dialogX + 5, (Painter.dialogY + Painter.dialogHeight) - 2 - buttonHeight, wideButtonWidth, buttonHeight
                    });
            collectChoice = 0;
            busy = true;
            announceState = 0;
        }
        else if (panelMode == 12)
        {
            int titleHeight = ImageDrawer.getHeight(1876, 0);
            int panelHeight = screenHeight;
            int panelWidth;
            // The panel is screen width minus 20 but never under 240, and always full height, so
            // its y is 0. For example, 320 gives width 300 at x 10, while 200 gives width 240 at x
            // −20.
            if ((panelWidth = screenWidth - 20) < 240)
            {
                panelWidth = 240;
            }
            panelBounds = (new short[]
                    {
                        (short) ((screenWidth - panelWidth) / 2), (short) ((screenHeight - panelHeight) / 2), (short) panelWidth, (short) panelHeight
                    });
            // The fourth entry holds Painter.footerY as it stands. flagCodes insets that rectangle
            // by 5 px at each side and by titleHeight plus 5 at the top.
            clientRect = (new short[]
                    {
                        (short) Painter.dialogX, (short) Painter.contentY, (short) Painter.dialogWidth, (short) Painter.footerY
                    });
            flagCodes = (new short[]
                    {
                        (short) (clientRect[0] + 5), (short) (clientRect[1] + titleHeight + 5), (short) (clientRect[2] - 10), (short) (clientRect[3] - titleHeight - 10)
                    });
            LabelBar.create("Access_LabelName");
            LabelBar.setBounds("Access_LabelName", clientRect);
            // One label is added per key pair, so this bar has as many tabs as labelKeys has rows,
            // currently two.
            for (int k = 0; k < labelKeys.length; k++)
            {
                LabelBar.addLabel("Access_LabelName", labelKeys[k], null);
            }
            battleChoice = 0;
            // Each layout pass restarts with battleChoice 0 and battleTab −1.
            battleTab = -1;
        }
        else if (panelMode == 22)
        {
            int titleHeight = ImageDrawer.getHeight(1876, 0);
            int panelHeight = screenHeight;
            int panelWidth;
            if ((panelWidth = screenWidth - 20) < 240)
            {
                panelWidth = 240;
            }
            panelBounds = (new short[]
                    {
                        (short) ((screenWidth - panelWidth) / 2), (short) ((screenHeight - panelHeight) / 2), (short) panelWidth, (short) panelHeight
                    });
            clientRect = (new short[]
                    {
                        (short) Painter.dialogX, (short) Painter.contentY, (short) Painter.dialogWidth, (short) Painter.footerY
                    });
            flagCodes = (new short[]
                    {
                        (short) (clientRect[0] + 5), (short) (clientRect[1] + titleHeight + 5), (short) (clientRect[2] - 10), (short) (clientRect[3] - titleHeight - 10)
                    });
            LabelBar.create("battle_lablname");
            LabelBar.setBounds("battle_lablname", clientRect);
            for (int k = 0; k < battleLabelKeys.length; k++)
            {
                LabelBar.addLabel("battle_lablname", battleLabelKeys[k], null);
            }
            battleChoice = 0;
            battleTab = -1;
        }
    }

    private static void initComparePanel()
    {
        int buttonWidth = 40 + 2 * scale;
        int titleHeight = ImageDrawer.getHeight(2468, 0);
        int buttonHeight = Painter.getFrameWidth(8);
        rowHeight2 = 3 * Canvas2.getFontHeight();
        // compareListRect sits at the bottom right and compareRect at the bottom left, both 5 px
        // higher than the back button used by the battle list.
        compareListRect = (new int[]
                {
                    (Painter.dialogX + Painter.dialogWidth) - buttonWidth - 5, ((Painter.dialogY + Painter.dialogHeight) - 2 - buttonHeight) - 5, buttonWidth, buttonHeight
                });
        compareRect = (new int[]
                {
                    Painter.dialogX + 5, ((Painter.dialogY + Painter.dialogHeight) - 2 - buttonHeight) - 5, buttonWidth, buttonHeight
                });
        // This height takes rowHeight2 before the clamp to 60 below. Moving the clamp above this
        // line would change the header frame height, while listBounds already uses the clamped
        // value.
        battleListRect = (new int[]
                {
                    Painter.dialogX + 5, Painter.contentY + titleHeight + 10, Painter.dialogWidth - 15, rowHeight2
                });
        if (rowHeight2 < 60)
        {
            rowHeight2 = 60;
        }
        // The list starts below the header row and a second title strip. Its height is what
        // remains above the button row, less the margins.
        short listBounds[] = new short[]
        {
            (short) (Painter.dialogX + 5), (short) (Painter.contentY + titleHeight * 2 + 20 + rowHeight2), (short) (Screen.getWidth() - 2 * Painter.dialogX - 5), (short) (Painter.footerY - rowHeight2 - titleHeight * 2 - buttonHeight - 20 - 15)
        };
        // The y value centres the detail button between the bottom of the header frame and the top
        // of the list.
        detailButtonRect = (new int[]
                {
                    (Painter.dialogX + Painter.dialogWidth) - buttonWidth - 5, (battleListRect[1] + rowHeight2 + (listBounds[1] - buttonHeight)) / 2, buttonWidth, buttonHeight
                });
        // Every call finds the list only by this exact name string, so all uses must spell it the
        // same way.
        ListStore.createList("ComperDeatilList");
        ListStore.setBounds("ComperDeatilList", listBounds);
        int rows;
        // At most five rows are created even when roleCount is larger. The full roleCount is still
        // printed as the support count.
        if (roleCount <= 5)
        {
            rows = roleCount;
        }
        else
        {
            rows = 5;
        }
        for (int row = 0; row < rows; row++)
        {
            ListStore.addRow("ComperDeatilList", rowHeight2);
        }
        ListStore.selectRow("ComperDeatilList", 0);
        selectedIndex = 0;
        buttonState = 0;
    }

    // Returns the focused button once the choice is confirmed, otherwise -1.
    private static int handleInput()
    {
        // fiefIndex is read before ListStore.processInput runs further down. The row highlighted
        // by drawComparePanel is therefore the selection as it stood when this call began, not the
        // one this call may move to.
        fiefIndex = ListStore.getSelectedRow("ComperDeatilList");
        int confirmed = 0;
        int state;
        if ((state = Painter.getDialogState()) == 0)
        {
            if (showCompare)
            {
                // Key codes 131072 and 262144 jump focus straight to the compare and back buttons.
                // Clearing the pointer after a hit stops the later rectangle checks from matching
                // the same tap.
                if (InputState.isPointerIn(1, compareRect[0], compareRect[1], compareRect[2], compareRect[3]) || InputState.isKeyPressed(131072))
                {
                    buttonState = 3;
                    Painter.markActive();
                    InputState.clearPointer();
                }
            }
            if (InputState.isPointerIn(1, compareListRect[0], compareListRect[1], compareListRect[2], compareListRect[3]) || InputState.isKeyPressed(262144))
            {
                buttonState = 4;
                Painter.markActive();
                InputState.clearPointer();
            }
            else
            if (InputState.isPointerIn(1, detailButtonRect[0], detailButtonRect[1], detailButtonRect[2], detailButtonRect[3]))
            {
                buttonState = 1;
                Painter.markActive();
                InputState.clearPointer();
            }
            else
            if (InputState.isPointerIn(1, battleListRect[0], battleListRect[1], battleListRect[2], battleListRect[3]))
            {
                buttonState = 0;
                Painter.markActive();
                InputState.clearPointer();
            }
            // Focus values here are 0 for the header frame, 1 for the detail button, 2 for the
            // list rows, 3 for the compare button (only while showCompare) and 4 for the back
            // button. While a row has focus (2), this whole block is skipped and the keys are not
            // cleared, so ListStore.processInput below still receives them.
            if (buttonState != 2)
            {
                // Key code 1 steps focus backward and key code 2 forward through 0, 1, 2, 3, 4 and
                // round again. State 2 is left out when the list is empty, and 3 is left out when
                // showCompare is false. For example, with no rows and no compare button, code 2
                // cycles 0 → 1 → 4 → 0.
                if (InputState.isKeyPressed(1))
                {
                    if (showCompare)
                    {
                        if (ListStore.getRowCount("ComperDeatilList") == 0)
                        {
                            if (buttonState == 1)
                            {
                                buttonState = 0;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 0)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 3;
                            }
                        }
                        else
                        {
                            if (buttonState == 1)
                            {
                                buttonState = 0;
                            }
                            else
                            if (buttonState == 2)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 2;
                            }
                            else
                            if (buttonState == 0)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 3;
                            }
                        }
                    }
                    else
                    if (ListStore.getRowCount("ComperDeatilList") == 0)
                    {
                        if (buttonState == 1)
                        {
                            buttonState = 0;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 0)
                        {
                            buttonState = 4;
                        }
                    }
                    else
                    {
                        if (buttonState == 1)
                        {
                            buttonState = 0;
                        }
                        else
                        if (buttonState == 2)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 2;
                        }
                        else
                        if (buttonState == 0)
                        {
                            buttonState = 4;
                        }
                    }
                }
                else
                if (InputState.isKeyPressed(65536))
                {
                    confirmed = 1;
                }
                else
                if (InputState.isKeyPressed(2))
                {
                    if (showCompare)
                    {
                        if (ListStore.getRowCount("ComperDeatilList") == 0)
                        {
                            if (buttonState == 0)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 1)
                            {
                                buttonState = 3;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 0;
                            }
                        }
                        else
                        {
                            if (buttonState == 0)
                            {
                                buttonState = 1;
                            }
                            else
                            if (buttonState == 1)
                            {
                                buttonState = 2;
                            }
                            else
                            if (buttonState == 2)
                            {
                                buttonState = 3;
                            }
                            else
                            if (buttonState == 3)
                            {
                                buttonState = 4;
                            }
                            else
                            if (buttonState == 4)
                            {
                                buttonState = 0;
                            }
                        }
                    }
                    else
                    if (ListStore.getRowCount("ComperDeatilList") == 0)
                    {
                        if (buttonState == 0)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 1)
                        {
                            buttonState = 4;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 0;
                        }
                    }
                    else
                    {
                        if (buttonState == 0)
                        {
                            buttonState = 1;
                        }
                        else
                        if (buttonState == 1)
                        {
                            buttonState = 2;
                        }
                        else
                        if (buttonState == 2)
                        {
                            buttonState = 4;
                        }
                        else
                        if (buttonState == 4)
                        {
                            buttonState = 0;
                        }
                    }
                }
                InputState.clearKeys();
            }
            // The return value of processInput is decoded below, and only when the list has rows.
            // With zero rows the value is ignored and selectedIndex keeps whatever processInput
            // returned.
            selectedIndex = ListStore.processInput("ComperDeatilList", 3);
            if (ListStore.getRowCount("ComperDeatilList") != 0)
            {
                // A value of 10000 or more means a row was confirmed. For example, 10003 selects
                // row 3, moves focus to the list (2) and confirms in the same call.
                if (selectedIndex >= 10000)
                {
                    selectedIndex -= 10000;
                    buttonState = 2;
                    confirmed = 1;
                }
                else
                if (selectedIndex == ListStore.getRowCount("ComperDeatilList"))
                {
                    // A value equal to the row count means the selection moved past the last row.
                    // Focus then moves to the compare button if it is shown, otherwise to the back
                    // button.
                    selectedIndex = ListStore.getRowCount("ComperDeatilList") - 1;
                    if (selectedIndex == ListStore.getRowCount("ComperDeatilList") - 1)
                    {
                        if (showCompare)
                        {
                            buttonState = 3;
                        }
                        else
                        {
                            buttonState = 4;
                        }
                    }
                }
                else
                if (selectedIndex == -1)
                {
                    // A value of -1 means the selection moved above the first row, and focus goes
                    // to the detail button.
                    selectedIndex = 1;
                    buttonState = 1;
                }
                else
                if (selectedIndex <= -100)
                {
                    // Values of -100 and below encode a focused row as -(row + 100). For example,
                    // -102 gives row 2 and -100 gives row 0.
                    selectedIndex = -selectedIndex - 100;
                    buttonState = 2;
                }
            }
        }
        // Dialog state 2 counts as a confirmation just like key code 65536. Any focus value
        // outside 0..4 falls through and returns -1.
        if (confirmed != 0 || state == 2)
        {
            if (buttonState == 3)
            {
                return 3;
            }
            if (buttonState == 2)
            {
                return 2;
            }
            if (buttonState == 1)
            {
                return 1;
            }
            if (buttonState == 0)
            {
                return 0;
            }
            if (buttonState == 4)
            {
                return 4;
            }
        }
        return -1;
    }

    private static void drawComparePanel()
    {
        int buttonHeight = Painter.getFrameWidth(8);
        sendCommand((short) 3261);
        short icon = 0;
        // listIndex 0 shows the comp arrays and 1 the join arrays, both at highlightIndex. Any
        // other value leaves icon 0 and draws no name text.
        if (listIndex == 0)
        {
            icon = Painter.pickImage(compIcons[highlightIndex], 0);
        }
        else
        if (listIndex == 1)
        {
            icon = Painter.pickImage(joinIcons[highlightIndex], 0);
        }
        int iconHeight = ImageDrawer.getHeight(icon, 0);
        int iconWidth = ImageDrawer.getWidth(icon, 0);
        ImageDrawer.draw(2529, Painter.dialogX + 5, Painter.contentY + 5, 0);
        int titleHeight = ImageDrawer.getHeight(2468, 0);
        Painter.drawFrameWithIcon(compareListRect[0], compareListRect[1], 8, compareListRect[2], 2547, buttonState == 4);
        if (showCompare)
        {
            Painter.drawFrameWithIcon(compareRect[0], compareRect[1], 8, compareRect[2], 2669, buttonState == 3);
        }
        Painter.drawFrameWithIcon(detailButtonRect[0], detailButtonRect[1], 8, detailButtonRect[2], 3254, buttonState == 1);
        int buttonWidth = 40 + 2 * scale;
        int x = Painter.dialogX + 10;
        int top = battleListRect[1];
        Painter.drawFrameGrid(5, battleListRect[0], battleListRect[1], battleListRect[2], battleListRect[3]);
        ImageDrawer.draw(2528, Painter.dialogX + 5, Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight2, 0);
        ImageDrawer.draw(icon, x, battleListRect[1] + (rowHeight2 - iconHeight) / 2, 0);
        if (listIndex == 0)
        {
            Painter.drawText(compNames[highlightIndex] + (new StringBuilder()).append("(").append(compLevels[highlightIndex]).append("级)").toString(), x + iconWidth + scale, top + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 3381657 : 8421504);
            Painter.drawText("官职: " + CityRegistry.getOfficeName((int) compJobs[highlightIndex]), x + iconWidth + scale, top + lineHeight + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 8321219 : 8421504);
        }
        else
        if (listIndex == 1)
        {
            Painter.drawText(joinNames[highlightIndex] + (new StringBuilder()).append("(").append(joinLevels[highlightIndex]).append("级)").toString(), x + iconWidth + scale, top + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 3381657 : 8421504);
            Painter.drawText("参与部队: " + joinTroops[highlightIndex], x + iconWidth + scale, top + lineHeight + (rowHeight2 - 2 * lineHeight) / 2, 0, buttonState == 0 ? 8321219 : 8421504);
        }
        if (ListStore.getRowCount("ComperDeatilList") == 0)
        {
            Painter.drawFrameGrid(5, x - 5, Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight2 + titleHeight + 5, Screen.getWidth() - 2 * Painter.dialogX - 15, Painter.dialogY + Painter.dialogHeight - 2 - buttonHeight - 5 - Painter.contentY - titleHeight * 2 - rowHeight2 - 25);
            Painter.drawOutlinedText("列表为空", x, Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight2 + titleHeight + 10, 13421772, 0, 0);
        }
        else
        {
            int rowWidth = ListStore.getBounds("ComperDeatilList")[2] - 10;
            int rowHeight = rowHeight2;
            ListStore.drawScrollBar("ComperDeatilList", Painter.dialogX + Painter.dialogWidth - 10, ListStore.getBounds("ComperDeatilList")[1], ListStore.getBounds("ComperDeatilList")[3]);
            Painter.drawFrameWithText(x, Painter.contentY + rowHeight2 + titleHeight * 2 + 25 + ListStore.getBounds("ComperDeatilList")[3], 10, rowWidth, "", false);
            // The x value centres the label in the gap between the right edge of the left button
            // and the left edge of the back button.
            Painter.drawText("支持数: " + roleCount, (Painter.dialogX + 5 + buttonWidth + compareListRect[0] - Canvas2.stringWidth("支持数: ")) / 2, compareListRect[1], 0, 3407667);
            int listTop = Painter.contentY + titleHeight + 5 + 5 + 5 + rowHeight2 + titleHeight + 10;
            int clip[] = Canvas2.getClip();
            Canvas2.setClip(ListStore.getBounds("ComperDeatilList")[0], ListStore.getBounds("ComperDeatilList")[1], ListStore.getBounds("ComperDeatilList")[2], ListStore.getBounds("ComperDeatilList")[3]);
            short scrollY = ListStore.getBounds("ComperDeatilList")[4];
            // rowSpan is computed only in this branch, where the row count is non-zero.
            int rowSpan = ListStore.getBounds("ComperDeatilList")[5] / ListStore.getRowCount("ComperDeatilList") - 3;
            for (int row = 0; row < ListStore.getRowCount("ComperDeatilList"); row++)
            {
                int rowY;
                // A row is drawn when any part of it overlaps the visible height of the list.
                if ((rowY = ListStore.getRowY("ComperDeatilList", row)) - scrollY + rowSpan > 0 && rowY - scrollY <= ListStore.getBounds("ComperDeatilList")[3])
                {
                    Painter.drawFrameGrid(5, x - 5, (listTop - 5) + rowY - scrollY, rowWidth, rowHeight);
                    if (selectedIndex == row && buttonState == 2)
                    {
                        Painter.drawFrameGrid(3, x - 5 - 2, (listTop - 5) - 3 + rowY - scrollY, rowWidth + 4, rowHeight + 6);
                    }
                    int rowTop = (listTop - 5) + rowY - scrollY;
                    int itemX = x;
                    boolean highlighted = buttonState == 2 && fiefIndex == row;
                    short rowIcon;
                    int rowIconHeight = ImageDrawer.getHeight(rowIcon = Painter.pickImage(candidateIcons[1][row], 0), 0);
                    int rowIconWidth = ImageDrawer.getWidth(rowIcon, 0);
                    ImageDrawer.draw(rowIcon, itemX, rowTop + (rowHeight - rowIconHeight) / 2, 0);
                    itemX += 5;
                    Painter.drawText(candidateNames[1][row] + (new StringBuilder()).append("(").append(candidateLevels[1][row]).append("级)").toString(), itemX + rowIconWidth + scale, rowTop + (rowHeight2 - 2 * lineHeight) / 2, 0, highlighted ? 3381657 : 8421504);
                    Painter.drawText("官职: " + CityRegistry.getOfficeName((int) candidateOffices[1][row]), itemX + rowIconWidth + scale, rowTop + lineHeight + (rowHeight2 - 2 * lineHeight) / 2, 0, highlighted ? 3381657 : 8421504);
                }
            }

            Canvas2.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        if (buttonState == 0)
        {
            // When focus is 0, a focus frame is drawn around the header row.
            Painter.drawFrameGrid(3, battleListRect[0] - 3, battleListRect[1] - 4, battleListRect[2] + 4 + 3, battleListRect[3] + 6);
        }
    }
    private static void setSelectedPage(int page)
    {
        selectedPage = page;
    }

}
