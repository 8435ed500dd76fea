/*
 * Static holder for server addresses and settings that other classes read and write. It also
 * assembles a password-change address from baseUrl and a key from two Platform parts.
 */
package unnamed;

/**
 * 服务器配置
 */
public final class ServerConfig {

	public static String channel;
	/**
	 * 各个服务器地址
	 */
	public static String[] serverUrls;
	/**
	 * 基地址
	 */
	public static String baseUrl;
	public static String backupUrl;
	public static String mirrorUrl;
	/**
	 * 转服时选中的服务器地址
	 */
	public static String serverName;
	private static int retryCount;

	/**
	 * 生成密码修改地址
	 */
	public static String buildPasswordUrl() {
		// 如果没有地址，使用第一个服务器地址
		if (baseUrl == null) {
			// Falls back to the first entry and stores it, so later readers of baseUrl see it too;
			// serverUrls must then be non-empty.
			baseUrl = serverUrls[0];
		}
		String url = baseUrl;

		String s = "http://";
		if (url.startsWith(s)) {
			url = url.substring(s.length(), url.length());
		}

		String s1 = "/";
		if (!url.endsWith(s1)) {
			url = new StringBuffer().append(url).append(s1).toString();
		}
		url = new StringBuffer().append(url).append("system/user/password.action").toString();
		return url;
	}

	/**
	 * 检测连接方式（直连/代理）时访问的地址
	 */
	public static String getProxyAddress() {
		// Returns the same string as buildPasswordUrl, including its baseUrl fallback.
		return buildPasswordUrl();
	}

	public static int getIntSetting() {
		return DeviceInfo.toInt(Platform.getIntSettingText());
	}

	public static long getLongSetting() {
		return DeviceInfo.toLong(Platform.getLongSettingText());
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static void setRetryCount(int retryCount) {
		ServerConfig.retryCount = retryCount;
	}

	public static String buildSessionKey() {
		return new StringBuffer().append(Platform.getKeyPrefix()).append(Platform.getKeySuffix()).toString();
	}
}
