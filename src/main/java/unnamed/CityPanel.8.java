package unnamed;

/**
 * Static-only panel that draws a per-mode list of city cards and a role status list. All of its
 * state lives in static fields, so it is shared by every caller.
 */
public final class CityPanel {
    /**
     * Static initializers run once, in textual order, when the class is first loaded. Device and
     * font measures are therefore read a single time here.
     */
    private static int screenHeight = Device.screenHeight();
    private static int panelWidth;
    private static int detailHeight;
    private static int freeHeight;
    // qualified so that the field declared further on can be read here
    private static int unitSize = 5 * unnamed.CityPanel.screenWidth / 240;
    private static int margin = Gfx.barHeight(8);
    private static int lineHeight = Painter.lineHeight();
    private static boolean needsRedraw = false;
    static boolean actionDone = false;
    static int mode2;
    private static int focusIndex;
    private static int selectedRow = 0;
    private static int rowHeight2;
    private static long[] cityIds;
    static long cityId;
    static int lastIndex;
    private static int activeTab2;
    static boolean busy2;
    static boolean dirty = false;
    static String statusText = "";
    static int counter;
    private static int tabIndex;
    private static int completedCount = 0;
    private static int archiveCount = 0;
    private static int[] listBounds3;
    /**
     * Lookup key for every ScrollLists call on the city card list. Changing it switches which list
     * is read.
     */
    private static String buildListKey = "bulidlist";
    private static int dragState;
    private static int buildCount = 0;
    private static int leadCount = 0;
    private static int buildSlots = 0;
    private static int pageIndex = 0;
    private static int recruitSoldiers = 0;
    private static int recruitCount = 0;
    private static int hoverIndex2;
    private static boolean hasStatus;
    private static int rowHeight;
    private static int activeTimerCount;
    private static int currentRoleIndex;
    private static int listLength;
    private static byte pendingMode;
    static int tickCount;
    static long[] cachedItems;
    private static short[] cachedShorts;
    private static String[] cachedStrings;
    private static String[] popupNames;

    /**
     * Draws the header for the given mode, then the scroll bar, the slider and the visible city
     * cards. A mode other than 0, 2, 4, 6, 8, 10 or 12 gets no header but still gets the list.
     */
    private static void drawModeButtons(int mode) {
        int spacing = Gfx.digitWidth(5);
        int iconSize = Gfx.digitHeight(5);
        int titleWidth = Images.width(2726, 0);
        int titleHeight = Images.height(2726, 0);
        int rowY = Gfx.barHeight(9);
        if (mode == 0) {
            drawHeaderText("");
            Images.draw(2470, Gfx.left + 5, Gfx.top + 5, 0);
            // The header group is centred: its width is the title width + 10 + 5 digit widths.
            // With width 240, title 60 and spacing 8, the group is 110 wide, so it starts at left
            // + (240 - 110) / 2 + 5 = left + 70.
            Images.draw(2726, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + 5,
                    Gfx.titleY + (rowY - titleHeight) / 2, 0);
            // Numbers sit in fixed digit-width slots after the title. Here one slot is for
            // pageIndex, one for symbol 11 and one for buildSlots. A number wider than its slot
            // runs under the next symbol.
            Gfx.drawSymbol(14, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 - spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            Gfx.drawNumber(5, pageIndex, -1, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(11, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            Gfx.drawNumber(5, buildSlots, -1, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 2 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(15, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 3 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
        } else if (mode == 2) {
            drawHeaderText("");
            Images.draw(2473, Gfx.left + 5, Gfx.top + 5, 0);
            Images.draw(2735, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + 5,
                    Gfx.titleY + (rowY - titleHeight) / 2, 0);
            Gfx.drawSymbol(14, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 - spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            // Modes 2 and 6 give each number two slots: symbol 11 at +2 spacing, the second number
            // at +3 and the closing symbol at +5.
            Gfx.drawNumber(5, recruitCount, -1, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(11, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 2 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            Gfx.drawNumber(5, recruitSoldiers, -1, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 3 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(15, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing * 5 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
        } else if (mode == 4) {
            drawHeaderText("");
            Images.draw(2472, Gfx.left + 5, Gfx.top + 5, 0);
            Images.draw(2733, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + 5,
                    Gfx.titleY + (rowY - titleHeight) / 2, 0);
            Gfx.drawSymbol(14, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 - spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            Gfx.drawNumber(5, archiveCount, -1, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(15, 5, Gfx.left + (Gfx.width - (titleWidth + 10 + spacing * 5)) / 2 + titleWidth + 10 + spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
        } else if (mode == 10) {
            drawHeaderText("");
            int tabWidth = Images.width(2737, 0);
            int tabHeight = Images.height(2737, 0);
            Images.draw(2466, Gfx.left + 5, Gfx.top + 5, 0);
            Images.draw(2737, Gfx.left + (Gfx.width - (tabWidth + 10 + spacing * 5)) / 2 + 5,
                    Gfx.titleY + (rowY - tabHeight) / 2, 0);
            Gfx.drawSymbol(14, 5, Gfx.left + (Gfx.width - (tabWidth + 10 + spacing * 5)) / 2 + tabWidth + 10 - spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            // Unlike the fixed-slot modes, this uses the width returned by drawNumber, so the
            // closing symbol follows the number whatever its digit count.
            int controlWidth = Gfx.drawNumber(5, leadCount + tabIndex, -1, Gfx.left + (Gfx.width - (tabWidth + 10 + spacing * 5)) / 2 + tabWidth + 10 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(15, 5, Gfx.left + (Gfx.width - (tabWidth + 10 + spacing * 5)) / 2 + tabWidth + 10 + controlWidth + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
        } else if (mode == 6) {
            int avgWidth = Images.width(2838, 0);
            int avgHeight = Images.height(2838, 0);
            drawHeaderText("");
            Images.draw(2476, Gfx.left + 5, Gfx.top + 5, 0);
            Images.draw(2838, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + 5,
                    Gfx.titleY + (rowY - avgHeight) / 2, 0);
            Gfx.drawSymbol(14, 5, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 - spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            Gfx.drawNumber(5, Generals.byType(0).length, -1, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(11, 5, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + spacing * 2 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            Gfx.drawNumber(5, Roster.capacity(), -1, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + spacing * 3 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(15, 5, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + spacing * 5 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
        } else if (mode == 8) {
            int avgWidth = Images.width(2838, 0);
            int avgHeight = Images.height(2838, 0);
            drawHeaderText("");
            Images.draw(2475, Gfx.left + 5, Gfx.top + 5, 0);
            Images.draw(2834, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + 5,
                    Gfx.titleY + (rowY - avgHeight) / 2, 0);
            Gfx.drawSymbol(14, 5, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 - spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            int controlWidth = Gfx.drawNumber(5, Generals.byType(1).length, -1, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(15, 5, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + controlWidth + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
        } else if (mode == 12) {
            int avgWidth = Images.width(2838, 0);
            int avgHeight = Images.height(2838, 0);
            drawHeaderText("");
            Images.draw(2471, Gfx.left + 5, Gfx.top + 5, 0);
            Images.draw(2728, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + 5,
                    Gfx.titleY + (rowY - avgHeight) / 2, 0);
            Gfx.drawSymbol(14, 5, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 - spacing + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
            int controlWidth = Gfx.drawNumber(5, buildCount, -1, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + 5,
                    Gfx.titleY + (rowY - iconSize) / 2, true);
            Gfx.drawSymbol(15, 5, Gfx.left + (Gfx.width - (avgWidth + 10 + spacing * 5)) / 2 + avgWidth + 10 + controlWidth + 5,
                    Gfx.titleY + (rowY - iconSize) / 2);
        }

        // The height of image 2470 sets the list top for every mode, so all modes share one list
        // position.
        int tipHeight = Images.height(2470, 0);
        // From their uses here, ScrollLists.bounds holds x, y, width, visible height and scroll
        // offset at indexes 0 to 4.
        ScrollLists.drawBar(buildListKey, Gfx.left + Gfx.width - 10, Gfx.top + tipHeight + 5 + 5,
                ScrollLists.bounds(buildListKey)[3]);
        Gfx.drawSlider(listBounds3[0], listBounds3[1], 8, listBounds3[2], 2547,
                dragState == 1);
        int startX = Gfx.left + 10;
        // The scroll offset is subtracted once here, so each itemY only has to be added to get the
        // on-screen position.
        int startY = Gfx.top + 5 + tipHeight + 5 - ScrollLists.bounds(buildListKey)[4];
        int cardWidth = ScrollLists.bounds(buildListKey)[2] - 10;
        int cardHeight = rowHeight2;
        // On an empty list, only a frame and a label are drawn, and the method returns before the
        // clip is saved, so the clip is left untouched.
        if (ScrollLists.size(buildListKey) == 0) {
            Gfx.drawFrame(5, startX - 5, Gfx.top + tipHeight + 5 + 5, cardWidth + 15,
                    ScrollLists.bounds(buildListKey)[3]);
            Gfx.drawLabel("\u5217\u8868\u4e3a\u7a7a", startX, Gfx.top + tipHeight + 5 + 10,
                    0xCCCCCC, 0, 0);
            return;
        }
        Gfx.drawHint(startX, Gfx.top + tipHeight + 10 + ScrollLists.bounds(buildListKey)[3], 10,
                cardWidth, "", false);
        // The clip is restored after the loop. The loop only uses continue, so the restore is
        // always reached once the clip has been changed.
        int[] savedClip = Painter.getClip();
        Painter.setClip(startX - 5, Gfx.top + tipHeight + 5, cardWidth,
                ScrollLists.bounds(buildListKey)[3]);
        for (int i = 0; i < ScrollLists.size(buildListKey); i++) {
            int cardY;
            // Culling: skip a card whose top is at or below the visible height. Also skip one
            // whose top, plus its average share of bounds[5] minus 3, is at or above the list top.
            // The earlier return guarantees size > 0 for the division. For example, with bounds[5]
            // 300 and 5 items, the share is 60.
            if ((cardY = ScrollLists.itemY(buildListKey, i)) - ScrollLists
                    .bounds(buildListKey)[4] >= ScrollLists
                    .bounds(buildListKey)[3]
                    || cardY
                    - ScrollLists.bounds(buildListKey)[4]
                    + ScrollLists.bounds(buildListKey)[5]
                    / ScrollLists.size(buildListKey) - 3 <= 0) {
                continue;
            }
            Gfx.drawFrame(5, startX - 5, startY - 5 + cardY, cardWidth,
                    cardHeight);
            // The selection frame is hidden while dragState is 1, which is also the state that
            // highlights the slider.
            if (selectedRow == i && dragState == 0) {
                Gfx.drawFrame(3, startX - 7, startY - 8 + cardY,
                        cardWidth + 4, cardHeight + 6);
            }
            int finalMode = mode;
            int finalRowHeight = cardHeight;
            int cardWidth1 = cardWidth;
            int cardY2 = startY - 5 + cardY;
            int cardX = startX;
            int currentRow = i;
            // Hover highlighting likewise applies only when not dragging. It picks the bright
            // colour of each text pair below.
            boolean hasTime = dragState == 0 && hoverIndex2 == currentRow;
            // cityIds is indexed by list row, so it must hold at least as many entries as the list
            // has items.
            int cityIndex = Cities.indexOf(cityIds[currentRow]);
            short iconId;
            int iconHeight = Images.height(iconId = Gfx.iconFor(Cities.imageKey(0, Cities.level(cityIndex)), 0), 0);
            int iconWidth = Images.width(iconId, 0);
            Images.draw(iconId, cardX, cardY2 + (finalRowHeight - iconHeight) / 2, 0);
            int[] woundedCounts = Cities.woundedTable()[cityIndex];
            int woundedTotal = 0;
            int troopTotal = 0;
            int activeCount = 0;
            int batchCount = 0;
            // Holds the indexes of research queue slots in state 0. It has completedCount entries,
            // and each state-0 slot takes one, so there must be at least that many.
            int[] researchingItems = new int[completedCount];
            byte researchItem = 0;
            int count = 0;
            int inResearch = 0;
            // collect the queue slots whose research state is 0
            for (int k = 0; k < Cities.researchQueue().length; k++) {
                if (Cities.researchState(Cities.researchQueue()[k]) == 0) {
                    researchingItems[count] = k;
                    count++;
                }
            }
            // researchItem keeps the queue entry last tested. After the break it is the entry
            // belonging to this card's city, which mode 4 uses for name and time left.
            for (int k = 0; k < researchingItems.length; k++) {
                if (Cities.researchCity(researchItem = Cities.researchQueue()[researchingItems[k]]) == cityIds[currentRow]) {
                    inResearch = 1;
                    break;
                }
            }
            if (finalMode == 0) {
                activeCount = Cities.buildQueueUsed(currentRow);
                batchCount = Cities.buildQueueMax(currentRow);
            } else if (finalMode == 2) {
                activeCount = Cities.recruitQueueUsed(currentRow);
                batchCount = Cities.recruitQueueMax(currentRow);
            } else if (finalMode == 4) {
                activeCount = Cities.researchUsed();
                batchCount = Cities.researchMax();
            } else if (finalMode == 12) {
                for (int k = 0; k < woundedCounts.length; k++) {
                    woundedTotal += woundedCounts[k];
                }
            }
            // This reset is done once per card, before the generals of the city are read.
            Records.reset((byte) 0);
            for (int k = 0; k < Generals.inCity(cityIds[currentRow], 0).length; k++) {
                // The long soldier counts are added and cast back to int on every step.
                troopTotal = (int) (troopTotal + Troops.soldiers(Troops.lookup(Generals.inCity(cityIds[currentRow], 0)[k])));
            }
            cardX += 5;
            // After cardX += 5, this works out to cardWidth1 - 5 - iconWidth - unitSize. With card
            // 200, icon 40 and unitSize 5, it is 150, which is compared with the width of the
            // name-plus-level text.
            int availWidth = cardX - 5 + cardWidth1 - cardX - iconWidth - unitSize;
            int iconWidth2 = Painter.textWidth(new StringBuffer()
                    .append(Cities.name(cityIndex))
                    .append("(").append(Cities.level(cityIndex))
                    .append("\u7ea7").append(")")
                    .toString());
            int lineOffset = 0;
            int textY = 0;
            int academySlot = Cities.buildingSlot(Cities.academyId(Cities.indexOf(cityIds[currentRow])));
            if (availWidth >= iconWidth2) {
                // Mode 10 shows three text lines (name, troops, reserve), so it centres 3 line
                // heights in the card. Other modes centre on the icon height.
                if (finalMode == 10) {
                    Gfx.drawText(Cities.name(cityIndex), cardX + iconWidth,
                            cardY2 + (finalRowHeight - 3 * Painter.lineHeight()) / 2, 0,
                            hasTime ? 8321219 : 8421504);
                    Gfx.drawText(new StringBuffer().append("(").append(Cities.level(cityIndex))
                                    .append("\u7ea7").append(")").toString(),
                            cardX + iconWidth + Painter.textWidth(Cities.name(cityIndex)),
                            cardY2 + (finalRowHeight - 3 * Painter.lineHeight()) / 2, 0,
                            hasTime ? 16383799 : 8421504);
                } else {
                    Gfx.drawText(Cities.name(cityIndex), cardX + iconWidth,
                            cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                            hasTime ? 8321219 : 8421504);
                    Gfx.drawText(new StringBuffer().append("(").append(Cities.level(cityIndex))
                                    .append("\u7ea7").append(")").toString(),
                            cardX + iconWidth + Painter.textWidth(Cities.name(cityIndex)),
                            cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                            hasTime ? 16383799 : 8421504);
                }
                // The detail line is drawn one line height below the name line.
                lineOffset = Painter.lineHeight();
                textY = cardY2 + (finalRowHeight - iconHeight) / 2;
            } else if (availWidth < iconWidth2) {
                Gfx.drawText(Cities.name(cityIndex), cardX + iconWidth,
                        cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                        hasTime ? 8321219 : 8421504);
                Gfx.drawText(new StringBuffer().append("(").append(Cities.level(cityIndex))
                                .append("\u7ea7").append(")").toString(),
                        cardX + iconWidth + Painter.textWidth(Cities.name(cityIndex)),
                        cardY2 + (finalRowHeight - iconHeight) / 2, 0,
                        hasTime ? 16383799 : 8421504);
                lineOffset = Painter.lineHeight();
                textY = cardY2 + (finalRowHeight - iconHeight) / 2;
            }
            if (finalMode == 10) {
                int detailY = cardY2 + (finalRowHeight - 3 * Painter.lineHeight()) / 2;
                Gfx.drawText("\u5c06\u9886\u5e26\u5175: ", cardX + iconWidth, detailY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                Gfx.drawText(new StringBuffer().append("").append(troopTotal).toString(),
                        cardX + iconWidth + Painter.textWidth("\u5c06\u9886\u5e26\u5175: "),
                        detailY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
                Gfx.drawText("\u9884\u5907\u5175: ", cardX + iconWidth,
                        detailY + lineOffset + Painter.lineHeight(), 0,
                        hasTime ? 3381657 : 8421504);
                Gfx.drawText(new StringBuffer().append("").append(Cities.reserveSoldiers(cityIndex)).toString(),
                        cardX + iconWidth + Painter.textWidth("\u9884\u5907\u5175: "),
                        detailY + lineOffset + Painter.lineHeight(), 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 12) {
                Gfx.drawText("\u4f24\u5175:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                Gfx.drawText(new StringBuffer().append(woundedTotal).append("").toString(),
                        cardX + iconWidth + Painter.textWidth("\u4f24\u5175:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 4) {
                // An academy id of -1 means the city has none. This check must come first, because
                // the later branches look up research and the academy building state.
                if (Cities.academyId(Cities.indexOf(cityIds[currentRow])) == -1L) {
                    Gfx.drawText("\u65e0\u4e66\u9662:", cardX + iconWidth, textY + lineOffset, 0,
                            hasTime ? 3381657 : 8421504);
                } else if (inResearch != 0) {
                    Gfx.drawText(new StringBuffer()
                                    .append(Cities.researchName(researchItem))
                                    .append("\u7814\u7a76\u4e2d")
                                    .append(Gfx.formatTime((long) Cities.researchTimeLeft(researchItem)))
                                    .toString(), cardX + iconWidth, textY + lineOffset, 0,
                            hasTime ? 16777215 : 8421504);
                } else if (Cities.buildingState(Cities.indexOf(cityIds[currentRow]), academySlot) == 2) {
                    Gfx.drawText("\u4e66\u9662\u6b63\u5728\u5347\u7ea7\u4e2d", cardX + iconWidth,
                            textY + lineOffset, 0,
                            hasTime ? 16777215 : 8421504);
                } else {
                    Gfx.drawText("\u65e0\u7814\u7a76\u961f\u5217", cardX + iconWidth,
                            textY + lineOffset, 0,
                            hasTime ? 16777215 : 8421504);
                }
            } else if (finalMode == 6) {
                Gfx.drawText("\u5c06\u9886:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                Gfx.drawText(new StringBuffer().append(Generals.inCity(cityIds[currentRow], 0).length)
                                .append("").toString(),
                        cardX + iconWidth + Painter.textWidth("\u5c06\u9886: "),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 8) {
                Gfx.drawText("\u4fd8\u864f:", cardX + iconWidth, textY + lineOffset, 0,
                        activeTab2 == 0 ? 3381657 : 8421504);
                Gfx.drawText(new StringBuffer().append(Generals.inCity(cityIds[currentRow], 1).length)
                                .append("").toString(),
                        cardX + iconWidth + Painter.textWidth("\u4fd8\u864f:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else if (finalMode == 0) {
                Gfx.drawText("\u5efa\u7b51\u961f\u5217:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                Gfx.drawText(new StringBuffer().append(activeCount).append("/").append(batchCount).toString(),
                        cardX + iconWidth + Painter.textWidth("\u5efa\u7b51\u961f\u5217:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            } else {
                Gfx.drawText("\u5f81\u5175\u961f\u5217:", cardX + iconWidth, textY + lineOffset, 0,
                        hasTime ? 3381657 : 8421504);
                Gfx.drawText(new StringBuffer().append(activeCount).append("/").append(batchCount).toString(),
                        cardX + iconWidth + Painter.textWidth("\u5f81\u5175\u961f\u5217:"),
                        textY + lineOffset, 0,
                        hasTime ? 16777215 : 8421504);
            }
        }
        // Restores the clip saved before the card loop.
        Painter.setClip(savedClip[0], savedClip[1],
                savedClip[2], savedClip[3]);
    }

    /**
     * Maps the selected role row to a popup state. The first listLength - cachedItems.length rows
     * are fixed entries, and the rest map onto cachedItems. cachedItems must not be null here.
     */
    private static void updateSelection() {
        int rowIndex;
        currentRoleIndex = rowIndex = ScrollLists
                .selected("roleStatusList");
        // mode2 and pendingMode are set before showStatePopup is called.
        mode2 = 6;
        pendingMode = 0;
        if (rowIndex >= listLength
                - cachedItems.length) {
            // For example, with listLength 7 and 3 cached items, rows 4 to 6 map to idx 0 to 2.
            int idx = rowIndex
                    - (listLength - cachedItems.length);
            // A positive cached value leads to popup state 1. Zero or a negative value leads to
            // state 0, and a fixed row leads to state 3.
            if (cachedItems[idx] > 0L) {
                if (cachedItems[idx] == 21L) {
                    showStatePopup(1);
                } else {
                    showStatePopup(1);
                }
            } else {
                showStatePopup(0);
            }
        } else {
            showStatePopup(3);
        }
    }

    /**
     * Draws the role status list. A row with a running cooldown takes two lines plus a timer.
     * activeTimerCount is rebuilt from the rows drawn in this call.
     */
    private static void drawRoleList() {
        // A null cachedItems selects the first of the two empty-list labels. Once the list has
        // items, cachedItems must be set, because each row reads its length.
        if (cachedItems == null) {
            hasStatus = true;
        } else {
            hasStatus = false;
        }
        activeTimerCount = 0;
        short sc_x = ScrollLists.bounds("roleStatusList")[0];
        short sc_y = ScrollLists.bounds("roleStatusList")[1];
        short sc_w = ScrollLists.bounds("roleStatusList")[2];
        short sc_h = ScrollLists.bounds("roleStatusList")[3];
        if (ScrollLists.size("roleStatusList") <= 0) {
            Gfx.drawFrame(5, sc_x, sc_y, sc_w, sc_h);
            Gfx.drawLabel(
                    hasStatus ? "\u8bf7\u6c42\u5217\u8868"
                            : "\u5217\u8868\u4e3a\u7a7a", sc_x + 5, sc_y + 10,
                    8321219, 0, 0);
        } else {
            ScrollLists.drawBar("roleStatusList", sc_x + sc_w + 5, sc_y, sc_h);
            // Rows with a timer grow rowHeight, so it is reset to one line per row inside the
            // loop.
            rowHeight = lineHeight;
            short r_h = ScrollLists.bounds("roleStatusList")[4];
            int[] saved = Painter.getClip();
            Painter.setClip(sc_x, sc_y, sc_w, sc_h);
            for (int i = 0; i < ScrollLists.size("roleStatusList"); i++) {
                rowHeight = lineHeight;
                int y = ScrollLists.itemY("roleStatusList", i);
                boolean isSelected = focusIndex == 0
                        && ScrollLists.selected("roleStatusList") == i;
                // A row is drawn when its bottom, measured as two rows so that timer rows count,
                // is below the top edge, and its top is not past the visible height.
                if (y + 2 * rowHeight - r_h > 0
                        && y - r_h <= sc_h) {
                    boolean isScroll = ScrollLists.selected("roleStatusList") == i
                            && focusIndex == 0;
                    // The same split as in updateSelection: rows before s_y come from popupNames,
                    // and the rest come from the cached arrays at i - s_y.
                    int s_y = listLength - cachedItems.length;
                    if (i < s_y) {
                        Gfx.drawFrame(5, sc_x, sc_y + y - r_h, sc_w,
                                rowHeight + 6);
                        Gfx.drawText(
                                new StringBuffer().append(i + 1).append("\u3001")
                                        .append(popupNames[i])
                                        .toString(),
                                sc_x + 5, sc_y + y - r_h
                                        + (rowHeight + 6 - Painter.lineHeight()) / 2, 0,
                                isSelected ? 8321219 : 8421504);
                        // An unselected fixed row is done. A selected one falls through to the
                        // one-line selection frame at the end.
                        if (!isScroll)
                            continue;
                    } else {
                        int idx = i - s_y;
                        // remainingCooldown is in milliseconds and is divided by 1000 before
                        // formatting. Only a positive remainder makes the row two lines tall, with
                        // a frame 12 taller instead of 6.
                        if (remainingCooldown((long) cachedShorts[idx]) > 0L) {
                            rowHeight += lineHeight;
                            Gfx.drawFrame(5, sc_x, sc_y + y - r_h, sc_w,
                                    rowHeight + 12);
                            Gfx.drawText(
                                    new StringBuffer().append("\u5269\u4f59\u65f6\u95f4\uff1a")
                                            .append(Gfx.formatTime(remainingCooldown((long) cachedShorts[idx]) / 1000L))
                                            .toString(),
                                    sc_x + 5 + Painter.textWidth(new StringBuffer().append(idx).append("\u3001").toString()),
                                    sc_y + y - r_h + Painter.lineHeight()
                                            + (rowHeight + 12 - 2 * Painter.lineHeight()) / 2, 0,
                                    isSelected ? 16777215 : 8421504);
                            // idx + s_y + 1 equals i + 1, so cached rows continue the numbering of
                            // the fixed rows.
                            Gfx.drawText(
                                    new StringBuffer().append(idx + s_y + 1).append("\u3001")
                                            .append(cachedStrings[idx])
                                            .toString(),
                                    sc_x + 5, sc_y + y - r_h
                                            + (rowHeight + 12 - 2 * Painter.lineHeight()) / 2, 0,
                                    isSelected ? 8321219 : 8421504);
                            // Only rows that pass the visibility test are counted.
                            activeTimerCount++;
                        } else {
                            Gfx.drawFrame(5, sc_x, sc_y + y - r_h, sc_w,
                                    rowHeight + 6);
                            Gfx.drawText(
                                    new StringBuffer().append(idx + s_y + 1).append("\u3001")
                                            .append(cachedStrings[idx])
                                            .append("(\u672a\u5f00\u542f)")
                                            .toString(),
                                    sc_x + 5, sc_y + y - r_h
                                            + (rowHeight + 6 - Painter.lineHeight()) / 2, 0,
                                    isSelected ? 8321219 : 8421504);
                        }
                        if (!isScroll)
                            continue;
                        // A selected timer row needs the taller frame, 2 lines + 18. The continue
                        // skips the one-line frame below.
                        if (remainingCooldown((long) cachedShorts[idx]) > 0L) {
                            Gfx.drawFrame(3, sc_x - 2, sc_y + y - 3 - r_h, sc_w + 4,
                                    2 * lineHeight + 12 + 6);
                            continue;
                        }
                    }
                    // One-line selection frame for selected fixed rows and selected rows without a
                    // cooldown.
                    Gfx.drawFrame(3, sc_x - 2, sc_y + y - 3 - r_h, sc_w + 4,
                            rowHeight + 6 + 6);
                }
            }
            Painter.setClip(saved[0], saved[1], saved[2],
                    saved[3]);
        }
    }
}
