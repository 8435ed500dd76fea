/*
 * Runs a step-by-step on-screen guide from a table of steps. load reads every step from a
 * DataReader element and turns its percent-plus-offset layout values into pixel rectangles, and
 * must run before the other methods. triggerGuide loads the current role's enabled flags from the
 * record store, picks the first step of the requested group, and applyGuide places its widgets.
 * update then follows the nextIds chain each frame while draw paints the dialog. When a chain
 * ends, the group's flag is cleared and written back by save, so that group does not start again
 * for the role.
 */
package unnamed;

public final class KingGuide {
    /**
     * Position of the shown step in the per-step arrays, not its id; indexOfId maps ids to
     * positions.
     */
    private static short currentIndex;
    /**
     * Group whose flag disableGuide clears when the chain ends.
     */
    private static short currentKind;
    private static byte state;
    private static String sureWidget = "guidesure";
    private static String fingerWidget = "guideFinger";
    private static String headWidget = "guideHead";
    private static String dialogWidget = "guidedialog";
    private static boolean active = false;
    /**
     * Length of the default flag array built when no stored entry exists.
     */
    private static byte maxCount = 10;
    /**
     * Role id whose flags enabled holds; while it differs from the current role id, each
     * triggerGuide call rebuilds the flags.
     */
    private static long timestamp = -1L;

    /**
     * The per-step arrays are parallel, indexed by step position and sized from the count read
     * first in load. nextIds holds the id of the following step, negative to end the chain, and
     * groups holds the kind each step belongs to.
     */
    private static short[] guideIds;
    private static short[] nextIds;
    private static byte[] states;
    private static byte[] groups;
    /**
     * One flag per guide kind for the current role; null means not loaded yet.
     */
    private static boolean[] enabled;

    private static String[] titles;
    private static String[] texts;

    /**
     * Dialog x, y, width and height in pixels, derived in load from offsets and offsetScales.
     */
    private static short[][] rects;
    private static short[][] offsets;
    private static byte[][] offsetScales;
    /**
     * A negative entry in headMode, sureIds or fingerIds leaves that widget hidden for the step.
     * headPositions and surePositions are derived from rects rather than read.
     */
    private static short[] headMode;
    private static byte[] headDirs;
    private static short[][] headPositions;
    private static short[] sureIds;
    private static byte[] sureDirs;
    private static short[][] surePositions;

    private static short[][] baseOffsets;
    private static byte[][] baseScales;
    /**
     * Outline drawn by draw, built from baseOffsets and baseScales the same way rects is.
     */
    private static short[][] finalRects;
    private static short[] fingerIds;
    private static byte[] fingerDirs;
    private static short[][] fingerOffsets;
    private static byte[][] fingerScales;
    private static short[][] fingerPositions;
    /**
     * Ids passed to UiLayout.setEnabledState when a step is applied. offSteps are disabled before
     * onSteps are enabled, so an id in both ends up enabled.
     */
    private static byte[][] onSteps;
    private static byte[][] offSteps;
    /**
     * Record 1 of the store holds this count, and records 2 to savedCount + 1 hold one role each.
     */
    private static int savedCount = 1;

    /**
     * Each widget is hidden first, then placed and given a start frame only when its id is not
     * negative.
     */
    private static void applyGuide() {
        if (states[currentIndex] == 0) {
            state = 0;
            state = 0;
            Background.setVisible(sureWidget, false);
            if (sureIds[currentIndex] >= 0) {
                // The confirm widget sits at the dialog's lower right: the right edge minus
                // Background.getSize(1442, 0), and the bottom edge minus 10. A dialog at 20, 40
                // sized 200 by 100, with a size of 30, puts it at 190, 130.
                surePositions[currentIndex][0] =
                        (short) (rects[currentIndex][0] + rects[currentIndex][2]
                                - Background
                                .getSize(1442, 0));
                surePositions[currentIndex][1] =
                        (short) (rects[currentIndex][1] + rects[currentIndex][3] - 10);
                Background.setFrameAt(sureWidget, 1442,
                        surePositions[currentIndex][0], surePositions[currentIndex][1]);
                Background.setFrame(sureWidget, 0, -1);
            }
            Background.setVisible(fingerWidget, false);
            if (fingerIds[currentIndex] >= 0) {
                Background.setFrameAt(fingerWidget, fingerIds[currentIndex],
                        fingerPositions[currentIndex][0],
                        fingerPositions[currentIndex][1]);
                int index;
                // Direction 1 or less selects frame 0, direction 2 selects frame 1, and so on.
                if ((index = fingerDirs[currentIndex] - 1) < 0) {
                    index = 0;
                }
                Background.setFrame(fingerWidget, index, -1);
            }
            Background.setVisible(headWidget, false);
            if (headMode[currentIndex] >= 0) {
                Background.setFrameAt(headWidget, headMode[currentIndex],
                        headPositions[currentIndex][0],
                        headPositions[currentIndex][1]);
                int index;
                if ((index = headDirs[currentIndex] - 1) < 0) {
                    index = 0;
                }
                Background.setFrame(headWidget, index, -1);
            }
            for (int i = 0; i < offSteps[currentIndex].length; i++) {
                UiLayout.setEnabledState(offSteps[currentIndex][i], false);
            }
            for (int i = 0; i < onSteps[currentIndex].length; i++) {
                UiLayout.setEnabledState(onSteps[currentIndex][i], true);
            }
            ScrollBar.clear(dialogWidget);
            // The scroll area is the dialog moved down 5 and made 20 shorter. Its content height
            // is the text wrapped to width - 25, the same width draw uses.
            short[] rectCopy =
                    new short[]{rects[currentIndex][0],
                            (short) (rects[currentIndex][1] + 5),
                            rects[currentIndex][2],
                            (short) (rects[currentIndex][3] - 20)};
            ScrollBar.setBounds(dialogWidget, rectCopy);
            int length =
                    TipPanel
                            .measureWrappedText(texts[currentIndex],
                                    rects[currentIndex][2]
                                            - 25);
            ScrollBar.setScroll(dialogWidget, rects[currentIndex][2], length);
        }
    }

    /**
     * Returns -1 while the guide continues, or 0 once its chain has ended and the group flag was
     * cleared. TipPanel state 0 means nothing is confirmed yet. State 2 or the 65536 key advances
     * the chain, and any other state leaves the step as is.
     */
    public static int update() {
        byte b = 0;
        int n3;

        if ((n3 = TipPanel.getActiveState()) == 0) {
            // The hit area is three widget widths by three heights. It starts one width left of
            // and one height above the widget position less its offset, so taps just beside the
            // confirm widget also count.
            if (sureIds[currentIndex] >= 0
                    && InputState
                    .isPointerInRect(
                            1,
                            surePositions[currentIndex][0]
                                    - Background.getOffsetX(sureWidget)
                                    - Background.getWidth(sureWidget),
                            surePositions[currentIndex][1]
                                    - Background.getOffsetY(sureWidget)
                                    - Background
                                    .getHeight(sureWidget),
                            3 * Background.getWidth(sureWidget),
                            3 * Background.getHeight(sureWidget))) {
                TipPanel.markActive();
                InputState.clear();
            } else {
                // Without a hit on the confirm widget, the scroll state is set to 3 and all three
                // widgets are hidden on every such frame. The key can still advance the chain
                // below.
                if (InputState.isKeyPressed(65536)) {
                    b = 1;
                    InputState.clear();
                }
                ScrollBar.setState(dialogWidget, 3);
                Background.hide(sureWidget);
                Background.hide(fingerWidget);
                Background.hide(headWidget);
            }
        }

        if (n3 == 2 || b != 0) {
            if (nextIds[currentIndex] < 0) {
                disableGuide();
                return 0;
            }
            int index;
            // A next id missing from the table ends the chain just as a negative one does.
            if ((index = indexOfId(nextIds[currentIndex])) >= 0) {
                currentIndex = (short) index;
                active = true;
                applyGuide();
                n3 = 1;
            } else {
                n3 = 0;
            }
            if (n3 == 0) {
                disableGuide();
                return 0;
            }
            applyGuide();
        }

        return -1;
    }

    /**
     * Paints an outer box and one inset by 5, and a scroll bar 10 in from the right edge. The text
     * starts 10 in, is shifted up by element 5 of the bar's sizes, and is clipped to width - 25
     * and height - 20. The finalRects outline is drawn last.
     */
    public static void draw() {
        TipPanel.drawBox(4,
                rects[currentIndex][0], rects[currentIndex][1],
                rects[currentIndex][2], rects[currentIndex][3]);
        TipPanel.drawBox(5,
                rects[currentIndex][0] + 5, rects[currentIndex][1] + 5,
                rects[currentIndex][2] - 10, rects[currentIndex][3] - 10);
        ScrollBar.drawScrollBar(dialogWidget,
                rects[currentIndex][0] + rects[currentIndex][2] - 10,
                rects[currentIndex][1] + 8, rects[currentIndex][3] - 16);
        int n = rects[currentIndex][0] + 10;
        int n2 = rects[currentIndex][1] + 10;
        short scrollOffset = ScrollBar.getSizes(dialogWidget)[5];
        Canvas2.setColor(8321219);
        TipPanel.drawText(texts[currentIndex], n, n2 - scrollOffset, n, n2,
                rects[currentIndex][2] - 25, rects[currentIndex][3] - 20);
        // The outline takes the other colour only while the finger widget shows frame 2.
        Canvas2.setColor((Background.getFrame(fingerWidget) == 2) ? 16711680 : 8321219);
        Canvas2
                .drawRect(finalRects[currentIndex][0],
                        finalRects[currentIndex][1],
                        finalRects[currentIndex][2],
                        finalRects[currentIndex][3]);
        Background.setFrameIndex(sureWidget, 0);
        Background.setFrameIndex(fingerWidget, 0);
        Background.setFrameIndex(headWidget, 0);
    }

    /**
     * Dropping the flags makes the next triggerGuide reload them from the store.
     */
    public static void reset() {
        enabled = null;
        active = false;
    }

    /**
     * Returns true after starting the first step whose group equals kind. Returns false when that
     * kind is disabled or has no step. Flags default to all enabled, are replaced by the stored
     * entry for the current role when one exists, and are all cleared and saved when the role's
     * level is 30 or more. kind must be below the flag array's length.
     */
    public static boolean triggerGuide(byte kind) {
        if (enabled == null || timestamp != SaveRecord.getRoleId()) {
            enabled = new boolean[maxCount];
            for (int i = 0; i < enabled.length; i++) {
                enabled[i] = true;
            }
            if (DataReader.exists("king_guide_1321313")) {
                DataReader.open("king_guide_1321313");
                DataReader.setChunk(
                        DataReader.getRecord("king_guide_1321313", 1),
                        "king_guide_1321313");
                savedCount = DataReader.readInt("king_guide_1321313");
                DataReader.closeInput("king_guide_1321313");
                if (savedCount > 0) {
                    // Records 2 to savedCount + 1 are scanned for the role id. With savedCount 3
                    // and no match, savedCount becomes 4, so save appends the entry at record 5.
                    for (int i = 0; i < savedCount; i++) {
                        byte[] array;
                        if (DataReader.hasRecord("king_guide_1321313", i + 2)
                                && (array = DataReader
                                .getRecord("king_guide_1321313", i + 2)) != null) {
                            DataReader.setChunk(array, "king_guide_1321313");
                            long e;
                            if ((e = DataReader.readLong("king_guide_1321313")) == SaveRecord.getRoleId()) {
                                timestamp = e;
                                enabled =
                                        new boolean[DataReader.readByte("king_guide_1321313")];
                                for (int j = 0; j < enabled.length; j++) {
                                    enabled[j] = DataReader.readBoolean("king_guide_1321313");
                                }
                                DataReader.closeInput("king_guide_1321313");
                                break;
                            }
                            DataReader.closeInput("king_guide_1321313");
                        }
                        if (i == savedCount - 1) {
                            savedCount++;
                            timestamp = SaveRecord.getRoleId();
                            break;
                        }
                    }
                }
                DataReader.close("king_guide_1321313");
            }
            if (SaveRecord.getLevel() >= 30) {
                for (int k = 0; k < enabled.length; k++) {
                    enabled[k] = false;
                }
                save();
            }
        }
        if (enabled[kind]) {
            // Steps are tried in table order. indexOfId returns the first position holding an id,
            // which is l itself unless an id repeats.
            for (int l = 0; l < guideIds.length; l++) {
                int index = indexOfId(guideIds[l]);
                if (groups[index] == kind) {
                    currentIndex = (short) index;
                    currentKind = (short) (kind);
                    active = true;
                    applyGuide();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the running group's flag and persists it, so the group stays off for this role.
     */
    private static void disableGuide() {
        enabled[currentKind] = false;
        active = false;
        save();
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Reads the step count as a short, then each step's fields in a fixed order that must match
     * the data. That order is: id, group, next id, four offset and scale pairs, head and confirm
     * ids with directions, title, text, four base pairs, finger id and direction, two finger
     * pairs, and two id lists, each prefixed by a byte count. A second pass converts the layout
     * values to pixels for the current screen.
     */
    public static void load(String elementName) {
        states = new byte[DataReader.readShort(elementName)];
        guideIds = new short[states.length];
        groups = new byte[states.length];
        nextIds = new short[states.length];
        rects = new short[guideIds.length][4];
        offsets = new short[guideIds.length][4];
        offsetScales = new byte[offsets.length][4];
        headMode = new short[states.length];
        headDirs = new byte[states.length];
        headPositions = new short[states.length][2];
        sureIds = new short[states.length];
        sureDirs = new byte[states.length];
        surePositions = new short[states.length][2];
        titles = new String[states.length];
        texts = new String[states.length];
        baseOffsets = new short[states.length][4];
        baseScales = new byte[states.length][4];
        finalRects = new short[states.length][4];
        fingerIds = new short[states.length];
        fingerDirs = new byte[states.length];
        fingerOffsets = new short[states.length][2];
        fingerScales = new byte[states.length][2];
        fingerPositions = new short[states.length][2];
        onSteps = new byte[guideIds.length][];
        offSteps = new byte[guideIds.length][];
        for (int i = 0; i < guideIds.length; i++) {
            guideIds[i] = DataReader
                    .readShort(elementName);
            groups[i] = DataReader.readByte(elementName);
            nextIds[i] =
                    DataReader.readShort(elementName);
            offsets[i][0] =
                    DataReader.readShort(elementName);
            offsetScales[i][0] = DataReader
                    .readByte(elementName);
            offsets[i][1] =
                    DataReader.readShort(elementName);
            offsetScales[i][1] = DataReader
                    .readByte(elementName);
            offsets[i][2] =
                    DataReader.readShort(elementName);
            offsetScales[i][2] = DataReader
                    .readByte(elementName);
            offsets[i][3] =
                    DataReader.readShort(elementName);
            offsetScales[i][3] = DataReader
                    .readByte(elementName);
            headMode[i] = DataReader
                    .readShort(elementName);
            headDirs[i] = DataReader.readByte(elementName);
            sureIds[i] = DataReader
                    .readShort(elementName);
            sureDirs[i] = DataReader.readByte(elementName);
            titles[i] = DataReader.readString(elementName);
            texts[i] = DataReader.readString(elementName);
            baseOffsets[i][0] =
                    DataReader.readShort(elementName);
            baseScales[i][0] = DataReader
                    .readByte(elementName);
            baseOffsets[i][1] =
                    DataReader.readShort(elementName);
            baseScales[i][1] = DataReader
                    .readByte(elementName);
            baseOffsets[i][2] =
                    DataReader.readShort(elementName);
            baseScales[i][2] = DataReader
                    .readByte(elementName);
            baseOffsets[i][3] =
                    DataReader.readShort(elementName);
            baseScales[i][3] = DataReader
                    .readByte(elementName);
            fingerIds[i] = DataReader
                    .readShort(elementName);
            fingerDirs[i] = DataReader.readByte(elementName);
            fingerOffsets[i][0] =
                    DataReader.readShort(elementName);
            fingerScales[i][0] = DataReader
                    .readByte(elementName);
            fingerOffsets[i][1] =
                    DataReader.readShort(elementName);
            fingerScales[i][1] = DataReader
                    .readByte(elementName);
            onSteps[i] =
                    new byte[DataReader.readByte(elementName)];
            for (int j = 0; j < onSteps[i].length; j++) {
                onSteps[i][j] = DataReader.readByte(elementName);
            }
            offSteps[i] =
                    new byte[DataReader.readByte(elementName)];
            for (int k = 0; k < offSteps[i].length; k++) {
                offSteps[i][k] = DataReader.readByte(elementName);
            }
        }
        for (int l = 0; l < guideIds.length; l++) {
            int index;
            if ((index = indexOfId(guideIds[l])) >= 0) {
                int n = DeviceInfo.getWidth();
                int n2 = DeviceInfo.getHeight();
                // Each coordinate is the screen size times the scale percent, plus the offset:
                // width 480, scale 50 and offset -100 give x 140. Results are cast to short.
                rects[index][0] =
                        (short) (n * offsetScales[index][0] / 100 + offsets[index][0]);
                rects[index][1] =
                        (short) (n2 * offsetScales[index][1] / 100 + offsets[index][1]);
                rects[index][2] =
                        (short) (n * offsetScales[index][2] / 100 + offsets[index][2]);
                // The height fits the title, a colon and the text wrapped to width - 25, plus 20.
                // It is capped at the scaled maximum n6 and raised to 70 only when not over that
                // cap. A measured 40 gives 60, which becomes 70; a measured 280 against a maximum
                // of 200 gives 200.
                int n5 =
                        TipPanel
                                .measureWrappedText(
                                        titles[index]
                                                + ":" + texts[index],
                                        (rects[index][2] -
                                                25))
                                + 20;
                int n6 =
                        offsetScales[index][3] * DeviceInfo.getHeight() / 100 + offsets[index][3];
                if (n5 > n6) {
                    n5 = n6;
                } else if (n5 < 70) {
                    n5 = 70;
                }
                rects[index][3] = (short) n5;
                headPositions[index][1] = rects[index][1];
                // Direction 1 pins the head to the dialog's top-left corner, and any other value
                // pins it to the top-right.
                if (headDirs[index] == 1) {
                    headPositions[index][0] = rects[index][0];
                } else {
                    headPositions[index][0] = (short) (rects[index][0] + rects[index][2]);
                }
                finalRects[index][0] =
                        (short) (n * baseScales[index][0] / 100 + baseOffsets[index][0]);
                finalRects[index][1] =
                        (short) (n2 * baseScales[index][1] / 100 + baseOffsets[index][1]);
                finalRects[index][2] =
                        (short) (n * baseScales[index][2] / 100 + baseOffsets[index][2]);
                finalRects[index][3] =
                        (short) (n2 * baseScales[index][3] / 100 + baseOffsets[index][3]);
                fingerPositions[index][0] =
                        (short) (n * fingerScales[index][0] / 100 + fingerOffsets[index][0]);
                fingerPositions[index][1] =
                        (short) (n2 * fingerScales[index][1] / 100 + fingerOffsets[index][1]);
            }
        }
    }

    /**
     * Linear scan for the first matching position, returning -1 when none matches.
     */
    private static int indexOfId(short id) {
        int n = -1;
        for (int i = 0; i < guideIds.length; i++) {
            if (guideIds[i] == id) {
                n = i;
                break;
            }
        }
        return n;
    }

    /**
     * Writes an entry made of the role id, the flag count as a byte and one boolean per flag, plus
     * record 1 holding savedCount. The entry overwrites the record already holding this role, or
     * otherwise goes to record savedCount + 1. On a first run with no store and savedCount 1, the
     * entry lands in record 2 and record 1 holds 1. Nothing is written while enabled is null.
     */
    private static void save() {
        if (enabled != null) {
            DataReader.beginOutput("king_guide_1321313");
            DataReader.writeLong("king_guide_1321313", SaveRecord.getRoleId());
            DataReader.writeByte("king_guide_1321313", (byte) enabled.length);
            for (int i = 0; i < enabled.length; i++) {
                DataReader.writeBoolean("king_guide_1321313", enabled[i]);
            }
            byte[] array = DataReader.toByteArray("king_guide_1321313");
            DataReader.closeOutput("king_guide_1321313");
            DataReader.beginOutput("king_guide_1321313");
            DataReader.writeInt("king_guide_1321313", savedCount);
            byte[] array2 = DataReader.toByteArray("king_guide_1321313");
            DataReader.closeOutput("king_guide_1321313");
            int b = -1;
            // a matching record leaves the store open here; it is closed after the write below
            search:
            {
                if (DataReader.exists("king_guide_1321313")) {
                    DataReader.open("king_guide_1321313");
                    DataReader.setChunk(
                            DataReader.getRecord("king_guide_1321313", 1),
                            "king_guide_1321313");
                    int d = DataReader.readInt("king_guide_1321313");
                    DataReader.closeInput("king_guide_1321313");
                    if (d > 0) {
                        byte[] array4;
                        for (int i = 0; i < d; i++) {
                            if (DataReader.hasRecord("king_guide_1321313", i + 2)
                                    && (array4 = DataReader
                                    .getRecord("king_guide_1321313", i + 2)) != null) {
                                DataReader.setChunk(array4, "king_guide_1321313");
                                if (DataReader.readLong("king_guide_1321313") == SaveRecord.getRoleId()) {
                                    DataReader.closeInput("king_guide_1321313");
                                    b = i + 2;
                                    break search;
                                }
                                DataReader.closeInput("king_guide_1321313");
                            }
                        }
                    }
                    DataReader.close("king_guide_1321313");
                }
            }
            // b is still -1 when no record matched, so the entry goes after the last counted one.
            if (b < 2) {
                b = savedCount + 1;
            }
            DataReader.open("king_guide_1321313");
            DataReader.setRecord("king_guide_1321313",
                    b, array);
            DataReader.setRecord("king_guide_1321313", 1, array2);
            DataReader.close("king_guide_1321313");
        }
    }

    /**
     * The name ArmyMenu uses for triggerGuide.
     */
    public static boolean trigger(byte kind) {
        return triggerGuide(kind);
    }
}
