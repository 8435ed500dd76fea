/*
 * Holds global sound flags, a 240 by 320 design size and one small plain proportional font, all
 * public and static.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/** 配置类 */
public final class ScreenConfig {
    public static boolean soundMuted = false;
    public static boolean soundEnabled = true;

    public static int designWidth = 240;
    public static int designHeight = 320;

    /** 字体 */
    public static final Font uiFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
