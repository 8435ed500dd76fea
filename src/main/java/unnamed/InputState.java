package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import main.MainCanvas;

/**
 * 输入层：MainCanvas 的按键锁存、指针状态与文本输入框
 *
 * Key masks: up 1, down 2, left 4, right 8, digits 1 to 9 = 16 to 4096, 0 = 8192, star 0x4000,
 * pound 0x8000, fire 0x10000, left soft 0x20000, right soft 0x40000. Pointer states: press 1,
 * drag 8.
 */
public final class InputState {
    /** 指针按下 */
    public static final byte POINTER_PRESS = 1;
    /** 指针拖动 */
    public static final byte POINTER_DRAG = 8;

    /**
     * The pointer release of this frame, taken over from MainCanvas by beginFrame: the last
     * position and state the pointer had while down.
     */
    private static boolean tapped = false;
    private static int tapX = -1;
    private static int tapY = -1;
    private static byte tapState = 0;

    /**
     * Texts typed into the editor, by the name it was opened with. The editor's OK writes here;
     * setText does the same without an editor.
     */
    public static final Hashtable texts = new Hashtable();

    /** 最近打开的输入框名字（没有时为 null） */
    public static String editorName = null;

    /** navigate 的触摸方式：0 先聚焦，1 直接激活 */
    private static int navigateMode = 0;

    // ---------------------------------------------------------------- 帧

    /**
     * Called by the loop before each frame's update: a pointer release since the last frame
     * becomes this frame's tap.
     */
    public static void beginFrame() {
        if (MainCanvas.released) {
            MainCanvas.released = false;
            tapped = true;
            tapX = MainCanvas.releasedX;
            tapY = MainCanvas.releasedY;
            tapState = MainCanvas.releasedState;
        } else {
            tapped = false;
        }
    }

    // ---------------------------------------------------------------- 按键

    /**
     * Whether a key of the mask was pressed since it was last consumed; consumes it.
     */
    public static boolean isPressed(int keyMask) {
        return MainCanvas.consumeKey(keyMask);
    }

    public static boolean isKeyPressed(int keyMask) {
        return isPressed(keyMask);
    }

    public static boolean isKeyDown(int keyMask) {
        return isPressed(keyMask);
    }

    public static boolean isKey(int keyMask) {
        return isPressed(keyMask);
    }

    public static boolean keyPressed(int keyMask) {
        return isPressed(keyMask);
    }

    public static boolean hasAction(int keyMask) {
        return isPressed(keyMask);
    }

    /**
     * Whether a key of the mask is down now (true every frame while it is held).
     */
    public static boolean isHeld(int keyMask) {
        return MainCanvas.isKeyHeld(keyMask);
    }

    public static boolean isKeyHeld(int keyMask) {
        return isHeld(keyMask);
    }

    public static boolean keyHeld(int keyMask) {
        return isHeld(keyMask);
    }

    public static boolean isDown(int keyMask) {
        return isHeld(keyMask);
    }

    public static boolean isKeyRepeated(int keyMask) {
        return isHeld(keyMask);
    }

    public static boolean isRepeated(int keyMask) {
        return isHeld(keyMask);
    }

    /**
     * Whether a key of the mask was pressed and is up again; consumes the press. A key still held
     * is left latched.
     */
    public static boolean isReleased(int keyMask) {
        if (MainCanvas.isKeyHeld(keyMask)) {
            return false;
        }
        return MainCanvas.consumeKey(keyMask);
    }

    public static boolean isKeyReleased(int keyMask) {
        return isReleased(keyMask);
    }

    // ---------------------------------------------------------------- 指针

    /**
     * Whether the pointer is down (state 1, press) or dragging (state 8) inside the rectangle.
     */
    public static boolean isPointerIn(int state, int x, int y, int w, int h) {
        return MainCanvas.checkPointerArea((byte) state, x, y, w, h);
    }

    public static boolean isPressedIn(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean isTouchIn(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean touchIn(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean isTouched(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean hitInRect(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean hitTest(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean pointerIn(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean inRect(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean isInRect(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean isPointerInRect(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean isKeyInRect(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    public static boolean checkInput(int state, int x, int y, int w, int h) {
        return isPointerIn(state, x, y, w, h);
    }

    /**
     * Whether the pointer was let go this frame inside the rectangle, having been down (state 1)
     * or dragged (state 8) until then.
     */
    public static boolean isPointerReleasedIn(int state, int x, int y, int w, int h) {
        return tapped && (tapState & state) != 0
                && DeviceInfo.contains(tapX, tapY, x, y, w, h);
    }

    /**
     * A tap: pressed and let go inside the rectangle (tested on the release).
     */
    public static boolean isTapped(int state, int x, int y, int w, int h) {
        return isPointerReleasedIn(state, x, y, w, h);
    }

    public static boolean isTappedIn(int state, int x, int y, int w, int h) {
        return isTapped(state, x, y, w, h);
    }

    public static boolean isTapIn(int state, int x, int y, int w, int h) {
        return isTapped(state, x, y, w, h);
    }

    /** 指针坐标，没有按下时为 -1 */
    public static int getPointerX() {
        return MainCanvas.pointerX;
    }

    public static int getPointerY() {
        return MainCanvas.pointerY;
    }

    public static int pointerX() {
        return getPointerX();
    }

    public static int pointerY() {
        return getPointerY();
    }

    // ---------------------------------------------------------------- 清除

    /**
     * Clears all input: latched and held keys, the pointer and this frame's tap.
     */
    public static void clear() {
        MainCanvas.resetInput();
        MainCanvas.released = false;
        tapped = false;
    }

    public static void consume() {
        clear();
    }

    public static void consumeAll() {
        clear();
    }

    public static void consumeKey() {
        clear();
    }

    public static void reset() {
        clear();
    }

    public static void flush() {
        clear();
    }

    public static void release() {
        clear();
    }

    public static void clearInput() {
        clear();
    }

    public static void resetInput() {
        clear();
    }

    /** 清除按键（锁存与按住），指针保留 */
    public static void clearKeys() {
        MainCanvas.clearKeys();
    }

    public static void resetKeys() {
        clearKeys();
    }

    public static void releaseKeys() {
        clearKeys();
    }

    public static void clearActions() {
        clearKeys();
    }

    /**
     * Clears the held keys so a key kept down stops repeating. MainCanvas clears held and latched
     * keys together.
     */
    public static void clearHold() {
        MainCanvas.clearKeys();
    }

    /** 清除已锁存的按键（按住状态保留） */
    public static void clearPressed() {
        MainCanvas.consumeKey(-1);
    }

    /** 清除指针与本帧的点击，按键保留 */
    public static void clearPointer() {
        MainCanvas.clearPointer();
        tapped = false;
    }

    // ---------------------------------------------------------------- 焦点

    /**
     * Sets how navigate treats a touch on a field that is not focused: 0 focuses it, 1 activates
     * it at once.
     */
    public static void setMode(int mode) {
        navigateMode = mode;
    }

    /**
     * Moves a focus cursor over the rectangles `fields` ({x, y, w, h} each). Returns 100 + n to
     * activate field n (fire, or a touch on it), -100 - n to focus field n only (a touch on a
     * field not focused, in mode 0), fields.length when the focus leaves past the last field,
     * another value for the new cursor, or -1 for no change.
     */
    public static int navigate(int cursor, short[][] fields) {
        for (int i = 0; i < fields.length; i++) {
            short[] r = fields[i];
            if (r != null && isPointerIn(POINTER_PRESS, r[0], r[1], r[2], r[3])) {
                clear();
                if (i == cursor || navigateMode == 1) {
                    return 100 + i;
                }
                return -100 - i;
            }
        }
        if (isPressed(0x10000)) {
            clear();
            return 100 + cursor;
        }
        if (isPressed(1 | 4)) {
            clear();
            return cursor > 0 ? cursor - 1 : -1;
        }
        if (isPressed(2 | 8)) {
            clear();
            return cursor + 1;
        }
        return -1;
    }

    // ---------------------------------------------------------------- 文本输入

    /**
     * Shows a MIDP TextBox over the canvas. OK stores the typed text under `name` (when it has at
     * least minLength characters) and returns to the canvas, where the caller reads it with
     * getText(name); Cancel returns and leaves the stored text as it was.
     *
     * @param name      name the text is stored under
     * @param title     the box's title
     * @param text      text shown at first
     * @param flags     extra TextField constraint flags (0 for none)
     * @param minLength fewest characters OK accepts
     * @param maxLength most characters
     * @param type      0 any text, 1 digits, 3 letters and digits
     * @param password  whether the characters are masked
     */
    public static void openEditor(String name, String title, String text, int flags, int minLength,
            int maxLength, int type, boolean password) {
        editorName = name;
        MIDlet midlet = Platform.getMidlet();
        if (midlet == null) {
            // Without a MIDlet (tests) the text is given through setText.
            return;
        }
        int constraints = type == 1 ? TextField.NUMERIC : TextField.ANY;
        if (type == 3) {
            constraints |= TextField.NON_PREDICTIVE;
        }
        if (password) {
            constraints |= TextField.PASSWORD;
        }
        constraints |= flags;
        if (maxLength < 1) {
            maxLength = 1;
        }
        String shown = text == null ? "" : text;
        if (shown.length() > maxLength) {
            shown = shown.substring(0, maxLength);
        }
        TextBox box;
        try {
            box = new TextBox(title, shown, maxLength, constraints);
        } catch (IllegalArgumentException e) {
            // The initial text does not fit the constraints (e.g. letters in a digit box).
            box = new TextBox(title, "", maxLength, constraints);
        }
        box.addCommand(new Command("确定", Command.OK, 1));
        box.addCommand(new Command("取消", Command.CANCEL, 2));
        box.setCommandListener(new Editor(name, minLength));
        Display.getDisplay(midlet).setCurrent(box);
    }

    public static void openInput(String name, String title, String text, int flags, int minLength,
            int maxLength, int type, boolean password) {
        openEditor(name, title, text, flags, minLength, maxLength, type, password);
    }

    public static void openTextInput(String name, String title, String text, int flags, int minLength,
            int maxLength, int type, boolean password) {
        openEditor(name, title, text, flags, minLength, maxLength, type, password);
    }

    public static void openTextEditor(String name, String title, String text, int flags, int minLength,
            int maxLength, int type, boolean password) {
        openEditor(name, title, text, flags, minLength, maxLength, type, password);
    }

    public static void promptInput(String name, String title, String text, int flags, int minLength,
            int maxLength, int type, boolean password) {
        openEditor(name, title, text, flags, minLength, maxLength, type, password);
    }

    /** 输入框的确定/取消处理 */
    private static final class Editor implements CommandListener {
        private final String name;
        private final int minLength;

        Editor(String name, int minLength) {
            this.name = name;
            this.minLength = minLength;
        }

        public void commandAction(Command command, Displayable displayable) {
            if (command.getCommandType() == Command.OK) {
                String typed = ((TextBox) displayable).getString();
                if (typed.length() < minLength) {
                    // Too short: the box stays until the text is long enough or cancelled.
                    return;
                }
                setText(name, typed);
            }
            editorName = null;
            MainCanvas canvas = MainCanvas.getInstance();
            MIDlet midlet = Platform.getMidlet();
            if (canvas != null && midlet != null) {
                Display.getDisplay(midlet).setCurrent(canvas);
            }
        }
    }

    /** 保存名为 name 的输入文本 */
    public static void setText(String name, String text) {
        texts.put(name, text == null ? "" : text);
    }

    /** 名为 name 的输入文本，没有时为 "" */
    public static String getText(String name) {
        Object text = texts.get(name);
        return text == null ? "" : (String) text;
    }

    public static String getInputText(String name) {
        return getText(name);
    }

    public static String readText(String name) {
        return getText(name);
    }

    public static String getInput(String name) {
        return getText(name);
    }

    public static String getParam(String name) {
        return getText(name);
    }

    /** 清除名为 name 的输入文本 */
    public static void clearText(String name) {
        texts.remove(name);
    }

    public static void clearInputText(String name) {
        clearText(name);
    }

    public static void clearParam(String name) {
        clearText(name);
    }

    public static void clearInput(String name) {
        clearText(name);
    }

    public static void resetInput(String name) {
        clearText(name);
    }

    /**
     * Drops every stored text, so fields just set by the screen are not overwritten by old input.
     */
    public static void resetText() {
        texts.clear();
    }

    public static void commitInput() {
        resetText();
    }

    public static void startTextInput() {
        resetText();
    }
}
