package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import main.MainCanvas;

/**
 * 平台信息：MIDlet 属性（服务器地址、渠道、版本、客户端信息等）、打开网址与退出程序
 *
 * The MIDlet's application properties (JAD or manifest) read here, with the value used when one
 * is absent:
 * <pre>
 * Server-Urls       game server URLs, separated by ","; the first is the base URL
 *                   (getServerUrls, getServers)        default "http://127.0.0.1:8080/"
 * Server-Url        URL opened by the start screen's enter choice (getServerUrl)   default ""
 * Base-Url          URL of StartScreen.getVisitUrl (getBaseUrl)                   default ""
 * Homepage          home page opened before quitting (getHomepage)                default ""
 * Platform          distribution platform, e.g. "UC" (getPlatform)               default ""
 * Platform-Name     runtime platform name; "j2me" turns sound off (getPlatformName) default ""
 * Client-Type       client edition: 1 full (scenes included), 2 standard, 3 lite
 *                   (getClientType, getEdition, getPlatformType, getDeviceType)  default "1"
 * Channel           channel code (getChannel)                                     default ""
 * Channel-Id        channel id (getChannelId)                                     default ""
 * MIDlet-Version    version shown to the player (getVersion)                      default "1.0"
 * Client-Id         client id stored with the server index (getClientId)          default ""
 * Client-Name       client file name for updates (getClientName)                  default ""
 * Client-Version    client version path for updates (getClientVersion)   default MIDlet-Version
 * Key-Prefix        first part of the client type key (getKeyPrefix)              default ""
 * Key-Suffix        second part of the client type key (getKeySuffix)             default ""
 * Version-Code      client version number (getIntSettingText)                     default "0"
 * Data-Timestamp    timestamp of the bundled game data (getLongSettingText)       default "0"
 * Layout-Flag       non-empty selects the screen-size tip texts (getLayoutFlag)   default ""
 * Net-Mode          "direct" or "proxy", read by NetSender through getProperty    default unset
 * </pre>
 */
public final class Platform {
    /** 程序的 MIDlet 与画布 */
    private static MIDlet midlet = null;
    private static Canvas canvas = null;

    private static String[] serverUrls = new String[] { "http://127.0.0.1:8080/" };
    private static String serverUrl = "";
    private static String baseUrl = "";
    private static String homepage = "";
    private static String platform = "";
    private static String platformName = "";
    private static int clientType = 1;
    private static String channel = "";
    private static String channelId = "";
    private static String version = "1.0";
    private static String clientId = "";
    private static String clientName = "";
    private static String clientVersion = "1.0";
    private static String keyPrefix = "";
    private static String keySuffix = "";
    private static String intSettingText = "0";
    private static String longSettingText = "0";
    private static String layoutFlag = "";

    /**
     * Keeps the MIDlet and its canvas, then reads the properties.
     */
    public static void init(MIDlet app, Canvas screen) {
        midlet = app;
        canvas = screen;
        init();
    }

    /**
     * Reads every property listed above again; absent ones keep their defaults.
     */
    public static void init() {
        String urls = getProperty("Server-Urls");
        if (urls != null && urls.trim().length() > 0) {
            serverUrls = TextUtils.splitText(urls.trim(), ",", true);
            for (int i = 0; i < serverUrls.length; i++) {
                serverUrls[i] = serverUrls[i].trim();
            }
        }
        serverUrl = read("Server-Url", serverUrl);
        baseUrl = read("Base-Url", baseUrl);
        homepage = read("Homepage", homepage);
        platform = read("Platform", platform);
        platformName = read("Platform-Name", platformName);
        clientType = DeviceInfo.toInt(read("Client-Type", "" + clientType));
        channel = read("Channel", channel);
        channelId = read("Channel-Id", channelId);
        version = read("MIDlet-Version", version);
        clientId = read("Client-Id", clientId);
        clientName = read("Client-Name", clientName);
        clientVersion = read("Client-Version", version);
        keyPrefix = read("Key-Prefix", keyPrefix);
        keySuffix = read("Key-Suffix", keySuffix);
        intSettingText = read("Version-Code", intSettingText);
        longSettingText = read("Data-Timestamp", longSettingText);
        layoutFlag = read("Layout-Flag", layoutFlag);
    }

    private static String read(String name, String fallback) {
        String value = getProperty(name);
        return value == null ? fallback : value.trim();
    }

    /**
     * The MIDlet's application property, or null when it is absent or before init.
     */
    public static String getProperty(String name) {
        if (midlet == null) {
            return null;
        }
        return midlet.getAppProperty(name);
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    public static String[] getServerUrls() {
        return serverUrls;
    }

    public static String[] getServers() {
        return getServerUrls();
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getHomepage() {
        return homepage;
    }

    public static String getPlatform() {
        return platform;
    }

    public static String getPlatformName() {
        return platformName;
    }

    public static int getClientType() {
        return clientType;
    }

    public static int getEdition() {
        return getClientType();
    }

    public static int getPlatformType() {
        return getClientType();
    }

    public static int getDeviceType() {
        return getClientType();
    }

    public static String getChannel() {
        return channel;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getVersion() {
        return version;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getClientName() {
        return clientName;
    }

    public static String getClientVersion() {
        return clientVersion;
    }

    public static String getKeyPrefix() {
        return keyPrefix;
    }

    public static String getKeySuffix() {
        return keySuffix;
    }

    public static String getIntSettingText() {
        return intSettingText;
    }

    public static String getLongSettingText() {
        return longSettingText;
    }

    public static String getLayoutFlag() {
        return layoutFlag;
    }

    /**
     * Asks the device to open the URL (browser, download). An empty URL or a missing MIDlet does
     * nothing.
     */
    public static void openUrl(String url) {
        if (midlet == null || url == null || url.length() == 0) {
            return;
        }
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            DeviceInfo.log("platformRequest: " + url + " " + e);
        }
    }

    /**
     * Ends the program: the canvas loop stops and then asks the MIDlet to quit.
     */
    public static void exit() {
        MainCanvas main = canvas instanceof MainCanvas ? (MainCanvas) canvas : null;
        if (main != null) {
            main.stop();
        } else if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }

    public static void quit() {
        exit();
    }

    /**
     * Leaves through the start screen's stage: stage 1 shows the enter/quit choice on the
     * platforms that have one and ends the program on the others.
     */
    public static void quit(int stage) {
        StartScreen.setStage(stage);
    }
}
