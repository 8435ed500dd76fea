package unnamed;

public final class CityPanel {
    /**
     * Multiplying before dividing keeps the scaling in integers: a screenHeight of 240 gives 5,
     * 320 gives 6 and 480 gives 10.
     */
    private static int buttonPadding = 5 * unnamed.CityPanel.screenHeight / 240;
    private static boolean confirmOpen = false;
    static boolean replaceConfirmed = false;
    static int panelState;
    private static short[][] tabTextIds = {{2170, 2165}, {2171, 2166}, {2172, 2167}, {2173, 2168}, {2129, 2128}};
    private static short[] labelIds;
    private static int originX;
    private static int originY;
    private static int[] leftRect;
    private static int[] rightRect;
    private static int scrollX = 0;
    private static int scrollY = 0;
    static long lastTime;
    static int selectedEntry;
    static boolean dirty;
    static boolean visible;
    static boolean loaded;
    static String message = "";
    static int pageIndex;
    private static int frameCounter;
    private static boolean statusPending;
    static byte returnState;
    private static byte treasureState;
    private static boolean useFromStatus = false;
    private static String panelTitle;
    private static boolean firstOpen = true;
    private static int treasureIndex;
    private static String equipListKey = "equiment";
    static byte screenState;
    static int roleSlot;
    public static long selectedRoleId;
    private static boolean useEquipList = false;
    static int detailKind;
    private static String equipLabelListKey = "equiementLabeList";
    private static long[] primaryItems;
    private static long[] secondaryItems;
    private static int itemIndex;
    private static int focus;
    private static int[] closeButton;
    private static int[] equipButton;
    private static int[] detailButton;
    private static int[] moreButton;
    static boolean actionTaken;
    private static int compareIndex;
    private static boolean twoActionLayout;
    private static int ownerIndex;
    private static int[] replaceConfirmButton;
    private static int[] replaceCancelButton;
    private static String dialogText;
    private static short leftLabelId;
    private static String leftLabel;
    private static String dialogTitle;
    private static short dialogTitleId;
    private static int[] dialogLeftButton;
    private static int[] dialogRightButton;
    private static int dialogFocus;
    static long[] statusDurations;
    private static short[] statusIds;
    private static byte[] statusTypes;
    private static String[] statusNames;
    private static long[] statusExpiry;
    private static boolean[] buffActive;
    private static String[] buffTexts;
    private static String[] activeBuffTexts;
    private static String[] activeBuffNames;
    private static int useTarget;
    private static int returnMode;
    private static byte lastResult = -1;

    /**
     * Lays out the action row: close at the right edge, with equip, detail and more on the left.
     * Only two action buttons are shown when the selection lies past the first part of the
     * combined list.
     */
    private static void initEquipActions(String title) {
        int spacing = 40 + 2 * buttonPadding;
        int buttonWidth = 40 + 2 * buttonPadding;
        int buttonHeight = Ui.fontHeight(8);
        panelTitle = title;
        // Four button widths and a 10-pixel margin are spread over three gaps. With padding 5
        // (spacing 50) and a panelWidth of 230, gapThree = (230-10-200)/3 = 6 and gapTwo =
        // (230-10-150)/2 = 35.
        int gapThree = (Ui.panelWidth - 10 - spacing * 4) / 3;
        int gapTwo = (Ui.panelWidth - 10 - spacing * 3) / 2;
        // The two Sprites.frameHeight(2933, 0) terms cancel. The row therefore sits fontHeight(9)
        // + 3 above the bottom of the frame drawn by drawLowerFrame, which ends at panelY +
        // (panelHeight/4 + fontHeight(9))/2 + panelHeight*3/4.
        int buttonY = Ui.panelY + Sprites.frameHeight(2933, 0) + (Ui.panelHeight / 4 + Ui.fontHeight(9)) / 2 + Ui.panelHeight * 3 / 4 - Ui.fontHeight(9) - Sprites.frameHeight(2933, 0) - 3;
        closeButton = new int[]{Ui.panelX + Ui.panelWidth - buttonWidth - 5, buttonY, buttonWidth, buttonHeight};
        if (useEquipList) {
            // The list holds the equipped items first and the bag items after them, so an index at
            // or past equippedItems().length selects a bag item.
            if (SelectList.getIndex(equipListKey) < Inventory.equippedItems().length) {
                twoActionLayout = false;
                equipButton = new int[]{Ui.panelX + 5, buttonY, buttonWidth, buttonHeight};
                detailButton = new int[]{Ui.panelX + 5 + spacing + gapThree, buttonY, buttonWidth, buttonHeight};
                moreButton = new int[]{Ui.panelX + 5 + spacing * 2 + gapThree * 2, buttonY, buttonWidth, buttonHeight};
            } else {
                twoActionLayout = true;
                equipButton = new int[]{Ui.panelX + 5, buttonY, buttonWidth, buttonHeight};
                detailButton = new int[]{Ui.panelX + 5 + spacing + gapTwo, buttonY, buttonWidth, buttonHeight};
                // A zero-size rectangle at the origin stands in for the hidden third button. Arrow
                // keys only cycle focus through 0, 1 and 2 in this layout.
                moreButton = new int[]{0, 0, 0, 0};
            }
        } else if (itemIndex < primaryItems.length) {
            twoActionLayout = false;
            equipButton = new int[]{Ui.panelX + 5, buttonY, buttonWidth, buttonHeight};
            detailButton = new int[]{Ui.panelX + 5 + spacing + gapThree, buttonY, buttonWidth, buttonHeight};
            moreButton = new int[]{Ui.panelX + 5 + spacing * 2 + gapThree * 2, buttonY, buttonWidth, buttonHeight};
        } else {
            twoActionLayout = true;
            equipButton = new int[]{Ui.panelX + 5, buttonY, buttonWidth, buttonHeight};
            detailButton = new int[]{Ui.panelX + 5 + spacing + gapTwo, buttonY, buttonWidth, buttonHeight};
            moreButton = new int[]{0, 0, 0, 0};
        }
        // Focus always starts on the equip button when the row is laid out.
        focus = 0;
    }

    // Returns 0 when the panel should close, -1 otherwise.
    private static int updateEquipActions() {
        actionTaken = false;
        int confirmed = 0;
        int inputState;
        // Buttons and keys are read only when pollInput returns 0. A return of 2 confirms whatever
        // button has focus, just as key 65536 does.
        if ((inputState = Ui.pollInput()) == 0) {
            // A tap or key here only moves focus. The action itself runs in the confirm block
            // below.
            if (Input.pointerIn(1, equipButton[0], equipButton[1], equipButton[2], equipButton[3]) || Input.keyPressed(131072)) {
                focus = 0;
                Ui.playClick();
                Input.clear();
            }
            if (Input.pointerIn(1, detailButton[0], detailButton[1], detailButton[2], detailButton[3])) {
                focus = 1;
                Ui.playClick();
                Input.clear();
            }
            if (Input.pointerIn(1, closeButton[0], closeButton[1], closeButton[2], closeButton[3]) || Input.keyPressed(262144)) {
                focus = 2;
                Ui.playClick();
                Input.clear();
            }
            if (Input.pointerIn(1, moreButton[0], moreButton[1], moreButton[2], moreButton[3])) {
                focus = 3;
                Ui.playClick();
                Input.clear();
            }
            if (Input.keyPressed(65536)) {
                confirmed = 1;
                Input.clear();
            }
            // From left to right the buttons are equip (0), detail (1), more (3) and close (2).
            // Key 1 steps one button left and wraps from equip to close.
            if (Input.keyPressed(1)) {
                if (twoActionLayout) {
                    if (focus == 0) {
                        focus = 2;
                    } else if (focus == 1) {
                        focus = 0;
                    } else if (focus == 2) {
                        focus = 1;
                    }
                } else if (focus == 0) {
                    focus = 2;
                } else if (focus == 1) {
                    focus = 0;
                } else if (focus == 2) {
                    focus = 3;
                } else if (focus == 3) {
                    focus = 1;
                }
                Input.clear();
            }
            // Key 2 steps one button right and wraps from close back to equip.
            if (Input.keyPressed(2)) {
                if (twoActionLayout) {
                    if (focus == 0) {
                        focus = 1;
                    } else if (focus == 1) {
                        focus = 2;
                    } else if (focus == 2) {
                        focus = 0;
                    }
                } else if (focus == 0) {
                    focus = 1;
                } else if (focus == 1) {
                    focus = 3;
                } else if (focus == 3) {
                    focus = 2;
                } else if (focus == 2) {
                    focus = 0;
                }
                Input.clear();
            }
        }
        if (confirmed != 0 || inputState == 2) {
            if (focus == 2) {
                // Only the equipment-list mode closes the panel. Otherwise close just returns to
                // screen state 0 and the method still returns -1.
                if (useEquipList) {
                    return 0;
                }
                screenState = 0;
            } else if (focus == 1) {
                screenState = 1;
                if (useEquipList) {
                    if (SelectList.getIndex(equipListKey) < Inventory.equippedItems().length) {
                        int bagIndex = 0;
                        detailKind = 0;
                        // Equipped items are opened with owner -1L. Bag items are opened with the
                        // owner looked up from the bag entry.
                        ItemDetail.open(Inventory.equippedItems()[SelectList.getIndex(equipListKey)], -1, -1L, 2);
                    } else {
                        // Bag positions follow the equipped ones. With 4 equipped items, list
                        // index 6 is bag index 2.
                        int bagIndex = SelectList.getIndex(equipListKey) - Inventory.equippedItems().length;
                        int kind = 1;
                        detailKind = 1;
                        ItemDetail.open(Inventory.bagItems()[bagIndex], -1, Inventory.ownerOf(Inventory.bagItems()[bagIndex]), 2);
                    }
                } else if (itemIndex < primaryItems.length) {
                    int secondaryIndex = 0;
                    detailKind = 0;
                    ItemDetail.open(primaryItems[itemIndex], -1, -1L, 2);
                } else {
                    int secondaryIndex = itemIndex - primaryItems.length;
                    Inventory.ownerOf(secondaryItems[secondaryIndex]);
                    int kind = 1;
                    detailKind = 1;
                    ItemDetail.open(secondaryItems[secondaryIndex], -1, Inventory.ownerOf(secondaryItems[secondaryIndex]), 2);
                }
                // Details always open on tab 1, page 1.
                ItemDetail.setTab(1);
                ItemDetail.setPage(1);
            } else if (focus == 0) {
                if (useEquipList) {
                    if (SelectList.getIndex(equipListKey) < Inventory.equippedItems().length) {
                        screenState = 4;
                        EquipPicker.open(1, 0);
                    } else {
                        int bagIndex = SelectList.getIndex(equipListKey) - Inventory.equippedItems().length;
                        // updateReplaceConfirm reads ownerIndex later as the role index when
                        // ItemDetail.openedFrom is 1.
                        ownerIndex = Roles.indexOf(0, Inventory.ownerOf(Inventory.bagItems()[bagIndex]));
                        ItemDetail.actionType = 1;
                        ItemDetail.requestUnequip(Inventory.ownerOf(Inventory.bagItems()[bagIndex]), Inventory.bagItems()[bagIndex], 1);
                        Ui.showToast("\u5378\u8f7d\u6389\u88c5\u5907");
                    }
                } else if (itemIndex < primaryItems.length) {
                    screenState = 4;
                    EquipPicker.open(1, 0);
                } else {
                    int secondaryIndex = itemIndex - primaryItems.length;
                    ItemDetail.actionType = 1;
                    ItemDetail.requestUnequip(Inventory.ownerOf(secondaryItems[secondaryIndex]), secondaryItems[secondaryIndex], 1);
                    Ui.showToast("\u5378\u8f7d\u6389\u88c5\u5907");
                }
            } else if (focus == 3) {
                long unusedId = 0L;
                int listIndex = 0;
                long itemId;
                if (useEquipList) {
                    if (SelectList.getIndex(equipListKey) < Inventory.equippedItems().length) {
                        listIndex = SelectList.getIndex(equipListKey);
                        itemId = Inventory.equippedItems()[listIndex];
                    } else {
                        int bagIndex = SelectList.getIndex(equipListKey) - Inventory.equippedItems().length;
                        itemId = Inventory.bagItems()[bagIndex];
                    }
                    // A bag item leaves compareIndex at 0. An equipped item uses its list index.
                    compareIndex = listIndex;
                } else {
                    if (itemIndex < primaryItems.length) {
                        itemId = primaryItems[itemIndex];
                    } else {
                        int secondaryIndex = itemIndex - primaryItems.length;
                        itemId = secondaryItems[secondaryIndex];
                    }
                    compareIndex = SelectList.getIndex(equipLabelListKey);
                }
                screenState = 10;
                openCompare(1, itemId, 1, -1L);
            }
        }
        return -1;
    }

    static void initReplaceConfirm(String title) {
        int buttonWidth = 40 + 2 * buttonPadding;
        int buttonHeight = Ui.fontHeight(8);
        panelTitle = title;
        // Cancel sits at the right edge and confirm, twice as wide, at the left. Both rows sit
        // panelHeight/4/2 plus 2 above the panel bottom: a panelHeight of 200 lifts them 27 pixels
        // plus the button height.
        replaceCancelButton = new int[]{Ui.panelX + Ui.panelWidth - buttonWidth - 5, Ui.panelY + Ui.panelHeight - 2 - buttonHeight - Ui.panelHeight / 4 / 2, buttonWidth, buttonHeight};
        replaceConfirmButton = new int[]{Ui.panelX + 10 - 5, Ui.panelY + Ui.panelHeight - 2 - buttonHeight - Ui.panelHeight / 4 / 2, buttonWidth * 2, buttonHeight};
        // Focus starts on cancel, so a confirm press with no other input backs out.
        focus = 1;
        confirmOpen = true;
    }

    // Returns 0 when the prompt is cancelled, -1 otherwise.
    private static int updateReplaceConfirm() {
        replaceConfirmed = false;
        int confirmed = 0;
        int inputState;
        if ((inputState = Ui.pollInput()) == 0) {
            if (Input.pointerIn(1, replaceConfirmButton[0], replaceConfirmButton[1], replaceConfirmButton[2], replaceConfirmButton[3]) || Input.keyPressed(131072)) {
                focus = 0;
                Ui.playClick();
                Input.clear();
            }
            if (Input.pointerIn(1, replaceCancelButton[0], replaceCancelButton[1], replaceCancelButton[2], replaceCancelButton[3]) || Input.keyPressed(262144)) {
                focus = 1;
                Ui.playClick();
                Input.clear();
            }
            if (Input.keyPressed(65536)) {
                confirmed = 1;
                Input.clear();
            }
            // There are only two buttons, so both arrow keys simply toggle focus.
            if (Input.keyPressed(1)) {
                if (focus == 0) {
                    focus = 1;
                } else if (focus == 1) {
                    focus = 0;
                }
                Input.clear();
            }
            if (Input.keyPressed(2)) {
                if (focus == 0) {
                    focus = 1;
                } else if (focus == 1) {
                    focus = 0;
                }
                Input.clear();
            }
        }
        if (confirmed != 0 || inputState == 2) {
            if (focus == 1) {
                Input.clear();
                return 0;
            }
            if (focus == 0) {
                // The role is taken from roleSlot before ItemDetail is prepared, which relies on
                // it.
                selectedRoleId = Roles.idAt(0, roleSlot);
                screenState = 7;
                ItemDetail.viewMode = 2;
                ItemDetail.setOrigin((byte) 1);
                ItemDetail.prepare();
                // When the detail was opened from the bag path, the role index comes from
                // ownerIndex. Otherwise the picker's current role is used.
                if (ItemDetail.openedFrom == 1) {
                    ItemDetail.roleIndex = ownerIndex;
                } else {
                    int openedFrom = ItemDetail.openedFrom;
                    ItemDetail.roleIndex = EquipPicker.selectedRoleIndex();
                }
                replaceConfirmed = true;
                Input.clear();
            }
        }
        return -1;
    }

    private static void closeItemDetail() {
        ItemDetail.close();
    }

    static void drawFullFrameById(short titleId) {
        Ui.drawLabelBox(Ui.panelX, Ui.panelY, 9, Ui.panelWidth, titleId, false);
        Ui.drawPanel(4, Ui.panelX, Ui.panelY + Ui.fontHeight(9), Ui.panelWidth, Ui.panelHeight - Ui.fontHeight(9));
    }

    static void drawLowerFrameById(short titleId) {
        // The lower frame starts partway down the panel. With panelHeight 200 and fontHeight(9)
        // 20, the label sits at panelY+35, the body at panelY+55 with height 130, and the bottom
        // at panelY+185.
        Ui.drawLabelBox(Ui.panelX, Ui.panelY + (Ui.panelHeight / 4 + Ui.fontHeight(9)) / 2, 9, Ui.panelWidth, titleId, false);
        Ui.drawPanel(4, Ui.panelX, Ui.panelY + Ui.fontHeight(9) + (Ui.panelHeight / 4 + Ui.fontHeight(9)) / 2, Ui.panelWidth, Ui.panelHeight * 3 / 4 - Ui.fontHeight(9));
    }

    private static void drawFullFrame(String title) {
        Ui.drawTextBox(Ui.panelX, Ui.panelY, 9, Ui.panelWidth, title, false);
        Ui.drawPanel(4, Ui.panelX, Ui.panelY + Ui.fontHeight(9), Ui.panelWidth, Ui.panelHeight - Ui.fontHeight(9));
    }

    static void drawLowerFrame(String title) {
        Ui.drawTextBox(Ui.panelX, Ui.panelY + (Ui.panelHeight / 4 + Ui.fontHeight(9)) / 2, 9, Ui.panelWidth, title, false);
        Ui.drawPanel(4, Ui.panelX, Ui.panelY + Ui.fontHeight(9) + (Ui.panelHeight / 4 + Ui.fontHeight(9)) / 2, Ui.panelWidth, Ui.panelHeight * 3 / 4 - Ui.fontHeight(9));
    }

    /**
     * Text ending in "2" loses that last character. Text ending in 1, 3, 4 or 5 is returned whole.
     * Any other ending yields "no".
     */
    private static String gradeText(String key) {
        String text;
        if ((text = TextTable.get(key, 3)).endsWith("2")) {
            String trimmed;
            return trimmed = text.substring(0, text.length() - 1);
        }
        if (text.endsWith("1")) {
            return text;
        }
        if (text.endsWith("3")) {
            return text;
        }
        if (text.endsWith("4")) {
            return text;
        }
        if (text.endsWith("5")) {
            return text;
        }
        return "no";
    }

    static void openDialog(String text, short leftLabelIdValue, String leftLabelValue, String title, short titleId, boolean wideLeftButton) {
        int buttonWidth = 40 + 2 * buttonPadding;
        int wideWidth = 60 + 2 * buttonPadding;
        int buttonHeight = Ui.fontHeight(8);
        int buttonY = Ui.panelY + Sprites.frameHeight(2933, 0) + (Ui.panelHeight / 4 + Ui.fontHeight(9)) / 2 + Ui.panelHeight * 3 / 4 - Ui.fontHeight(9) - Sprites.frameHeight(2933, 0) - 3;
        dialogText = text;
        leftLabel = leftLabelValue;
        leftLabelId = leftLabelIdValue;
        dialogTitleId = titleId;
        dialogTitle = title;
        dialogRightButton = new int[]{Ui.panelX + Ui.panelWidth - buttonWidth - 5, buttonY, buttonWidth, buttonHeight};
        // wideLeftButton widens only the left button, to 60 + 2*padding.
        dialogLeftButton = new int[]{Ui.panelX + 5, buttonY, wideLeftButton ? wideWidth : buttonWidth, buttonHeight};
        // The dialog opens with focus on the left button.
        dialogFocus = 1;
    }

    // Returns the chosen button (0 right, 1 left), or -1 while undecided.
    static int updateDialog() {
        int confirmed = 0;
        int inputState;
        if ((inputState = Ui.pollInput()) == 0) {
            // A hit on the right button takes precedence over the left one in the same frame.
            // Arrow and confirm keys are checked only when neither button was hit.
            if (!Input.pointerIn(1, dialogRightButton[0], dialogRightButton[1], dialogRightButton[2], dialogRightButton[3]) && !Input.keyPressed(262144)) {
                if (!Input.pointerIn(1, dialogLeftButton[0], dialogLeftButton[1], dialogLeftButton[2], dialogLeftButton[3]) && !Input.keyPressed(131072)) {
                    if (Input.keyPressed(1)) {
                        if (dialogFocus == 0) {
                            dialogFocus = 1;
                        } else if (dialogFocus == 1) {
                            dialogFocus = 0;
                        }
                        Input.clear();
                    }
                    if (Input.keyPressed(2)) {
                        if (dialogFocus == 0) {
                            dialogFocus = 1;
                        } else if (dialogFocus == 1) {
                            dialogFocus = 0;
                        }
                        Input.clear();
                    }
                    if (Input.keyPressed(65536)) {
                        confirmed = 1;
                        Input.clear();
                    }
                } else {
                    dialogFocus = 1;
                    Ui.playClick();
                    Input.clear();
                }
            } else {
                dialogFocus = 0;
                Ui.playClick();
                Input.clear();
            }
        }
        if (confirmed != 0 || inputState == 2) {
            if (dialogFocus == 0) {
                return 0;
            }
            if (dialogFocus == 1) {
                return 1;
            }
        }
        return -1;
    }

    static void drawDialog() {
        // A null title makes the frame fall back to the title text id.
        if (dialogTitle == null) {
            drawLowerFrameById(dialogTitleId);
        } else {
            drawLowerFrame(dialogTitle);
        }
        int left = Ui.panelX + 5;
        int top = Ui.panelY + 10 + Sprites.frameHeight(2933, 0) + (Ui.panelHeight / 4 + Ui.fontHeight(9)) / 2;
        // The text box is Display.height()/2 tall. The wrapped text inside is inset by 5 pixels on
        // each side.
        Ui.drawPanel(5, left, top, Display.width() - 10 - 2 * Ui.panelX, Display.height() / 2);
        Ui.drawWrappedText(dialogText, left + 5, top + 5, left + 5, top + 5, Display.width() - 10 - 2 * Ui.panelX - 10, Display.height() / 2 - 15, 8321219, 0);
        Ui.drawLabelBox(dialogRightButton[0], dialogRightButton[1], 8, dialogRightButton[2], (short) 2547, dialogFocus == 0);
        // The left button is drawn only when exactly one of leftLabel and leftLabelId is set. With
        // both or neither set, only the right button appears.
        if (leftLabel == null && leftLabelId != 0) {
            Ui.drawLabelBox(dialogLeftButton[0], dialogLeftButton[1], 8, dialogLeftButton[2], leftLabelId, dialogFocus == 1);
            return;
        }
        if (leftLabel != null && leftLabelId == 0) {
            Ui.drawTextBox(dialogLeftButton[0], dialogLeftButton[1], 8, dialogLeftButton[2], leftLabel, dialogFocus == 1);
        }
    }

    // Time left on a status; an expired status is marked with a duration of -1.
    private static long remainingTime(long statusId) {
        // An id missing from statusIds yields 0.
        long remaining = 0L;
        int index = 0;
        while (index < statusIds.length) {
            if (statusId != statusIds[index]) {
                index++;
                continue;
            }
            if ((remaining = statusExpiry[index] - Clock.now()) < 0L) {
                remaining = 0L;
                // -1 is the same value readStatusList uses for a status that carries no expiry
                // field. The entry is then read as untimed from here on.
                statusDurations[index] = -1L;
            }
            break;
        }
        return remaining;
    }

    private static void requestStatusList() {
        NetworkSender.send((short) 4416, new byte[]{0});
    }

    public static void onStatusList(String packet) {
        readStatusList(packet);
        rebuildStatusView();
        // The pending flag is cleared only after the view has been rebuilt from the new list.
        statusPending = false;
    }

    private static void readStatusList(String packet) {
        long now = Clock.now();
        byte statusCount;
        // Every field is read in sequence from the packet, so the read order must match the
        // sender's layout exactly. The count is a signed byte.
        statusDurations = new long[statusCount = PacketBuilder.readByte(packet)];
        statusIds = new short[statusCount];
        statusNames = new String[statusCount];
        statusExpiry = new long[statusCount];
        statusTypes = new byte[statusCount];
        for (int index = 0; index < statusCount; index++) {
            statusIds[index] = PacketBuilder.readShort(packet);
            statusTypes[index] = PacketBuilder.readByte(packet);
            statusNames[index] = PacketBuilder.readString(packet);
            statusDurations[index] = PacketBuilder.readLong(packet);
            // a timed status carries its remaining time as a further field
            if (statusDurations[index] != -1L) {
                statusExpiry[index] = now + PacketBuilder.readLong(packet);
            }
        }
        byte buffCount;
        buffActive = new boolean[buffCount = PacketBuilder.readByte(packet)];
        buffTexts = new String[buffCount];
        // Buff names are matched to buff flags by position. Only the first three buffs can be
        // active without overrunning this table.
        String[] buffNames = {"\u65b0\u624b\u4fdd\u62a4", "\u738b\u8005\u4e4b\u5e08", "\u5e08\u5f92\u52a0\u6210"};
        for (int index = 0; index < buffCount; index++) {
            buffActive[index] = PacketBuilder.readBoolean(packet);
            buffTexts[index] = PacketBuilder.readString(packet);
        }
        // The active buffs are counted first so that the compacted arrays are sized exactly.
        int activeCount = 0;
        for (int index = 0; index < buffActive.length; index++) {
            if (buffActive[index]) {
                activeCount++;
            }
        }
        activeBuffTexts = new String[activeCount];
        activeBuffNames = new String[activeCount];
        int target = 0;
        for (int index = 0; index < buffActive.length; index++) {
            if (buffActive[index]) {
                activeBuffTexts[target] = buffTexts[index];
                activeBuffNames[target] = buffNames[index];
                target++;
            }
        }
    }

    public static void requestRoleStatusSet(int roleId, int statusId, int option) {
        String key = "reqRoleStatusSet";
        PacketBuilder.begin("reqRoleStatusSet");
        // The role id is widened to a long on the wire. The field order long, short, byte must
        // match what the receiver expects.
        PacketBuilder.writeLong(key, (long) roleId);
        PacketBuilder.writeShort(key, (short) statusId);
        PacketBuilder.writeByte(key, (byte) option);
        byte[] payload = PacketBuilder.toBytes(key);
        // The payload is taken before the builder is released under the same key.
        PacketBuilder.release(key);
        NetworkSender.send((short) 4418, payload);
    }

    public static void onRoleStatusSet(String packet) {
        byte result = PacketBuilder.readByte(packet);
        // Player info and the status list are read before the result is checked, so they are
        // refreshed even when the request failed.
        PlayerInfo.read(packet);
        readStatusList(packet);
        if (result == 0) {
            Ui.setWaiting(false);
            return;
        }
        // Codes without a branch here, such as 3, show an empty message.
        String text = "";
        if (result == 1) {
            text = "\u9053\u5177\u4e0d\u8db3";
        } else if (result == 2) {
            text = "\u5f00\u542f\u6761\u4ef6\u4e0d\u8db3";
        } else if (result == 4) {
            text = "\u5f00\u542f\u5931\u8d25";
        } else if (result == 5) {
            text = "\u8bf7\u6c42\u8d85\u65f6";
        } else if (result == -1) {
            text = "\u6ca1\u6709\u6307\u5b9a\u6548\u679c";
        } else if (result == -2) {
            text = "\u60a8\u76ee\u524d\u5df2\u62e5\u6709\u4e86\u5176\u4ed6\u6548\u679c\u7684\u540c\u7c7b\u72b6\u6001\uff0c\u56e0\u6b64\u65e0\u6cd5\u4f7f\u7528\u8be5\u9053\u5177\u3002";
        }
        Ui.showMessage(text);
    }

    public static void requestUseItem(int itemId) {
        String key = "reqUseItem";
        PacketBuilder.begin("reqUseItem");
        PacketBuilder.writeShort(key, (short) itemId);
        byte[] payload = PacketBuilder.toBytes(key);
        PacketBuilder.release(key);
        NetworkSender.send((short) 4420, payload);
    }

    public static void setUseTarget(int target) {
        useTarget = target;
    }

    public static void onUseItem(String packet) {
        Ui.requestPending = false;
        byte result;
        // Waiting ends only for results 0 and -1. The rest of the packet is read whatever the
        // result.
        if ((result = PacketBuilder.readByte(packet)) == 0) {
            Ui.setWaiting(false);
        } else if (result == -1) {
            Ui.setWaiting(false);
        }
        String text = PacketBuilder.readString(packet);
        PlayerInfo.read(packet);
        Wallet.setCoins(PacketBuilder.readLong(packet));
        Wallet.setGems(PacketBuilder.readLong(packet));
        // useTarget selects the follow-up. 0 refreshes statuses and reopens the treasure panel, 1
        // shows the text in mode 1, and any other value only applies the wallet and player data.
        if (useTarget == 0) {
            readStatusList(packet);
            if (!useFromStatus) {
                // The list position is saved before the list is rebuilt, so the selection can be
                // restored.
                treasureIndex = SelectList.getIndex("treasureList");
                rebuildTreasureList();
            } else {
                refreshStatusPanel();
            }
            treasureState = 2;
            firstOpen = false;
            showTreasurePanel(text, false);
            return;
        }
        if (useTarget == 1) {
            Ui.showMessageWithMode(text, 1);
        }
    }

    public static void onTreasureAction(String packet) {
        // The leading byte is read only to advance to the text field.
        PacketBuilder.readByte(packet);
        String text = PacketBuilder.readString(packet);
        PlayerInfo.read(packet);
        // returnMode 0 goes back to the treasure or status view. Any other value reloads equipment
        // and returns to the screen the action came from.
        if (returnMode == 0) {
            if (!useFromStatus) {
                treasureIndex = SelectList.getIndex("treasureList");
                rebuildTreasureList();
                resetTreasureScroll();
            } else {
                refreshStatusPanel();
            }
        } else {
            reloadEquipment();
            refreshRoleView();
            if (useEquipList) {
                screenState = 6;
            } else {
                screenState = 0;
            }
        }
        Ui.showMessage(text);
    }

    public static void onReplacePrompt(String packet) {
        String text = PacketBuilder.readString(packet);
        PlayerInfo.read(packet);
        Ui.requestPending = false;
        treasureState = 7;
        // Opens the dialog with a wide left button labelled by text id and a title taken by id.
        openDialog(text, (short) 3293, null, null, (short) 2888, true);
    }

    public static void onRedeemResult(String packet) {
        Ui.setWaiting(false);
        byte result;
        lastResult = result = PacketBuilder.readByte(packet);
        String text = PacketBuilder.readString(packet);
        // An update string follows only when the result is 0, so it must not be read otherwise.
        if (result == 0) {
            String update;
            Wallet.applyUpdate(update = PacketBuilder.readString(packet));
        }
        Ui.showMessage(text);
    }
}
