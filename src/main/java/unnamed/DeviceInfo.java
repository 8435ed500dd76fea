package unnamed;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 设备信息：屏幕尺寸、时间、数字解析、日志、内存、等待与矩形几何、声音
 */
public final class DeviceInfo {
    /** 主画布（MainCanvas 构造时设置） */
    public static Canvas canvas = null;

    /** 内存限制（字节）与初始化时已用的内存 */
    private static int memoryLimit = 0;
    private static long memoryBase = 0L;

    /** 正在播放的音乐 */
    private static Player music = null;

    // ---------------------------------------------------------------- 屏幕尺寸

    /**
     * The design size: the canvas size that MainCanvas read in full-screen mode.
     */
    public static int getScreenWidth() {
        return ScreenConfig.designWidth;
    }

    public static int getScreenHeight() {
        return ScreenConfig.designHeight;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getHeight() {
        return getScreenHeight();
    }

    public static int width() {
        return getScreenWidth();
    }

    public static int height() {
        return getScreenHeight();
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int screenHeight() {
        return getScreenHeight();
    }

    // ---------------------------------------------------------------- 时间

    /** 本机时间（毫秒） */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return currentTime();
    }

    public static long now() {
        return currentTime();
    }

    public static long getTime() {
        return currentTime();
    }

    /**
     * Milliseconds from now until the time `end`; negative once it has passed.
     */
    public static long timeLeft(long end) {
        return end - currentTime();
    }

    /**
     * A java.util.Calendar field of the time in milliseconds, in the device's time zone: 1 year,
     * 2 month (1 to 12, not Calendar's 0 to 11), 5 day of month, 11 hour of day, 12 minute,
     * 13 second.
     */
    public static int getTimeField(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int value = calendar.get(field);
        if (field == Calendar.MONTH) {
            value += 1;
        }
        return value;
    }

    public static int getDateField(long time, int field) {
        return getTimeField(time, field);
    }

    public static int datePart(long time, int field) {
        return getTimeField(time, field);
    }

    // ---------------------------------------------------------------- 数字与文本

    /** 是否为非空的纯数字串 */
    public static boolean isNumber(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    public static boolean isNumeric(String text) {
        return isNumber(text);
    }

    public static boolean isDigits(String text) {
        return isNumber(text);
    }

    public static boolean isValidPage(String text) {
        return isNumber(text);
    }

    /**
     * An account or password may hold only ASCII letters, digits and "_", and not be empty.
     */
    public static boolean isValidAccount(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_')) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValid(String text) {
        return isValidAccount(text);
    }

    /**
     * The decimal number in the text (surrounding spaces allowed), or 0 when it is not one.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            log("parseInt: \"" + text + "\"");
            return 0;
        }
    }

    public static int parseNumber(String text) {
        return parseInt(text);
    }

    public static int parseId(String text) {
        return parseInt(text);
    }

    public static int parsePage(String text) {
        return parseInt(text);
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    /**
     * The decimal long in the text, or 0 when it is not one.
     */
    public static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            log("parseLong: \"" + text + "\"");
            return 0L;
        }
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    /**
     * "#ff8000" style colour text without the "#": six hex digits to 0xRRGGBB; 0 when malformed.
     */
    public static int parseColor(String text) {
        try {
            return Integer.parseInt(text.trim(), 16) & 0xFFFFFF;
        } catch (RuntimeException e) {
            log("parseColor: \"" + text + "\"");
            return 0;
        }
    }

    public static String[] split(String text, String separator, boolean skipEmpty) {
        return TextUtils.splitText(text, separator, skipEmpty);
    }

    /**
     * The text with the one character at `pos` (a "#" marker) replaced by `value`; unchanged when
     * pos is outside the text.
     */
    public static String replaceAt(String text, int pos, String value) {
        if (text == null || pos < 0 || pos >= text.length()) {
            return text;
        }
        return text.substring(0, pos) + value + text.substring(pos + 1);
    }

    public static String replaceMarker(String text, int pos, String value) {
        return replaceAt(text, pos, value);
    }

    /** 在数组中查找字符串，找不到返回 -1 */
    public static int indexOf(String value, String[] values) {
        if (values == null) {
            return -1;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null && values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * UTF-8 bytes as text; null gives "".
     */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    public static String toText(byte[] data) {
        return bytesToString(data);
    }

    public static String decodeText(byte[] data) {
        return bytesToString(data);
    }

    // ---------------------------------------------------------------- 日志

    public static void log(String message) {
        System.out.println(message);
    }

    public static void debug(String message) {
        System.out.println(message);
    }

    public static void logError(String message) {
        System.err.println(message);
    }

    /**
     * A usage event (name and two values) for the log.
     */
    public static void record(String event, int value, int detail) {
        log("record " + event + " " + value + " " + detail);
    }

    /**
     * A message for the log; the screen shows its own dialog beside this call.
     */
    public static void showMessage(String message) {
        log(message);
    }

    // ---------------------------------------------------------------- 内存

    /**
     * Collects garbage and notes the memory in use at start.
     */
    public static void init() {
        Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        memoryBase = runtime.totalMemory() - runtime.freeMemory();
        log("memory in use " + memoryBase + " of " + runtime.totalMemory());
    }

    /**
     * The memory limit in bytes; the image cache is held under it.
     */
    public static void setLimit(int bytes) {
        memoryLimit = bytes;
        Background.setMemoryLimit(bytes);
    }

    public static int getLimit() {
        return memoryLimit;
    }

    /** 初始化以来多用的内存（字节） */
    public static long usedMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.totalMemory() - runtime.freeMemory() - memoryBase;
    }

    // ---------------------------------------------------------------- 等待

    /**
     * Waits on the caller's thread; the canvas is asked to repaint first, so a waiting screen
     * stays drawn while the loop is held.
     */
    public static void sleep(long ms) {
        if (canvas != null) {
            canvas.repaint();
        }
        sleepInBackground(ms);
    }

    /**
     * Waits without touching the screen (worker threads).
     */
    public static void sleepInBackground(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void pause(long ms) {
        sleepInBackground(ms);
    }

    // ---------------------------------------------------------------- 几何

    /** 点是否在矩形内 */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** 向上取整的除法（正数） */
    public static int ceilDiv(int value, int divisor) {
        return (value + divisor - 1) / divisor;
    }

    /**
     * How rectangle 1 lies against rectangle 2: 1 apart (no overlap), 2 wholly inside it,
     * 3 wholly covering it, 4 partly overlapping.
     */
    public static int classify(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 >= x2 + w2 || x1 + w1 <= x2 || y1 >= y2 + h2 || y1 + h1 <= y2) {
            return 1;
        }
        if (x1 >= x2 && y1 >= y2 && x1 + w1 <= x2 + w2 && y1 + h1 <= y2 + h2) {
            return 2;
        }
        if (x2 >= x1 && y2 >= y1 && x2 + w2 <= x1 + w1 && y2 + h2 <= y1 + h1) {
            return 3;
        }
        return 4;
    }

    public static int compareRects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return classify(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    public static int rectRelation(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return classify(x1, y1, w1, h1, x2, y2, w2, h2);
    }

    // ---------------------------------------------------------------- 程序流程

    /**
     * After the start screen's last stage the program ends.
     */
    public static void openNextScreen() {
        Platform.exit();
    }

    // ---------------------------------------------------------------- 声音

    /** 声音是否开启（默认关闭） */
    public static boolean isSoundOn() {
        return ScreenConfig.soundEnabled && !ScreenConfig.soundMuted;
    }

    public static void playClick() {
        playSound("click.wav", 0);
    }

    public static void playKeySound() {
        playSound("key.wav", 0);
    }


    /**
     * Plays the sound resource `name` from the jar, looping when `loop` is 1. Returns at once when
     * sound is off or the program carries no such resource.
     */
    public static void playSound(String name, int loop) {
        if (!isSoundOn() || name == null) {
            return;
        }
        InputStream in = DeviceInfo.class.getResourceAsStream("/" + name);
        if (in == null) {
            return;
        }
        String type = name.endsWith(".mid") ? "audio/midi" : name.endsWith(".amr") ? "audio/amr" : "audio/x-wav";
        try {
            Player player = Manager.createPlayer(in, type);
            player.realize();
            if (loop == 1) {
                player.setLoopCount(-1);
                if (music != null) {
                    music.close();
                }
                music = player;
            } else {
                player.addPlayerListener(new PlayerListener() {
                    public void playerUpdate(Player p, String event, Object data) {
                        if (PlayerListener.END_OF_MEDIA.equals(event)) {
                            p.close();
                        }
                    }
                });
            }
            player.start();
        } catch (Exception e) {
            log("playSound " + name + ": " + e);
        }
    }

    /**
     * Stops the looping sound that playSound started.
     */
    public static void stopSound() {
        if (music != null) {
            music.close();
            music = null;
        }
    }
}
