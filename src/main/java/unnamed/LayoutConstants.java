/*
 * The static block runs once at class load, storing screen width and height and an edit-box margin
 * scaled from them. The local arrays and the TipPanel and Canvas2 results are discarded; only
 * spaceText is visible to other classes.
 */
package unnamed;

/**
 * 布局参数
 */
public final class LayoutConstants {

	public static String spaceText;
	/**
	 * 屏幕实际宽高
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * 编辑框默认空白
	 */
	private static int margin;

	static {
		short[] imageIds = {1755, 1762, 1760};
		short[] extraIds = {};
		String[] labels = {"", "", "",
				"", "", ""};
		String[] texts = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
		spaceText = " ";
		String[] options = {"", ""};
		TipPanel.getFrameWidth((byte) 1);
		TipPanel.getFrameWidth((byte) 2);
		TipPanel.getFrameWidth((byte) 8);
		Canvas2.getFontHeight();
		screenWidth = DeviceInfo.getScreenWidth();
		screenHeight = DeviceInfo.getScreenHeight();
		Canvas2.getFontHeight();
		// 编辑框空白
		margin = 5 * screenWidth / 240;
		TipPanel.getFrameWidth((byte) 8);
		Canvas2.getFontHeight();
	}
}
