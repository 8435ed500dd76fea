/*
 * Runs one HTTP request at a time on the "passport" channel, polled by processSync each tick.
 * scheduleSync stores a request type and path only when nothing is pending. The next processSync
 * sends the request, waits for the reply, routes its text to a handler chosen by syncType, then
 * clears the slot. On timeout, types 0 and 1 drop the current server from a copy of serverUrls and
 * retry on the next one left, while other types are dropped. retryIndex and baseUrl record which
 * server is in use.
 */
package unnamed;

/**
 * 网页处理对象
 */
public final class SyncTask {

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private static String sessionKey = "";
	/**
	 * 请求编号
	 */
	private static byte syncType = 0;
	/**
	 * 请求路径
	 */
	private static String pendingData = null;
	/**
	 * 当前请求状态
	 */
	private static boolean pending = false;
	/**
	 * 请求开始时间
	 */
	private static long startTime = 0;

	/**
	 * 超时连接长度（毫秒）
	 */
	private static long timeoutMillis = 30000L;
	/**
	 * 超时记录网址
	 */
	private static String[] retryUrls = null;
	/**
	 * 当前使用的服务器地址序号
	 */
	private static int retryIndex = 0;

	/**
	 * 处理请求事件
	 */
	public static void processSync() {
		// 当前时间
		long now = DeviceInfo.currentTime();
		// 新建连接
		if(!pending && pendingData != null) {
			String url = ServerConfig.baseUrl;
			// The type picks the server: above 100 the mirror, 21–100 the backup (both branches
			// agree), otherwise baseUrl. syncType is a byte, so a requestId of 200 becomes -56 and
			// goes to baseUrl.
			if (syncType > 100) {
				url = ServerConfig.mirrorUrl;
			} else if (syncType > 80) {
				url = ServerConfig.backupUrl;
			} else if (syncType > 20) {
				url = ServerConfig.backupUrl;
			}

			// The last argument calls buildPasswordUrl, which can set baseUrl when it is null.
			NetSender.request("passport", new StringBuffer().append(url).append(pendingData).toString(), null, ServerConfig.buildPasswordUrl());
			// Records the send time that the timeout check below measures from.
			startTime = now;
			pending = true;
		}

		// 读取返回数据

		if(NetSender.hasResponse("passport")) {
			byte[] data = NetSender.takeResponse("passport");
			String string = DeviceInfo.bytesToString(data);
			if(syncType == 0) {
				// 登录
				LoginScreen.onLoginResult(string);
			}
			else if(syncType == 1) {
				// 注册
				LoginScreen.onRegisterResult(string);
			}
			else if(syncType == 2) {
				// 重置密码
				LoginScreen.showPasswordResult(string);
			}
			else if(syncType == 4) {
				// 登录回应
				LoginScreen.setBindKey(string);
			}
			else if(syncType == 3) {
				// 登录确认
				LoginScreen.setBindTime(string);
			}
			else if(syncType == 5) {
				// 绑定电话号码
				LoginScreen.onBindResult(string);
			}
			else if(syncType == 6) {
				// 找回密码
				LoginScreen.onFindPasswordResult(string);
			}
			else if(syncType == 7) {
				// 获取道具详细信息列表
				LoginScreen.parseItemList(string);
			}
			else if(syncType == 8) {
				// 获取道具详细信息
				LoginScreen.onItemInfo(string);
			}
			else if(syncType == 9) {
				// 获取服务器地址列表
				LoginScreen.applyServerList(string);
			}

			// A separate if-chain, but each syncType value matches at most one branch, so only one
			// handler runs; unknown types are still cleared below.
			if(syncType == 11) {
				// 请求充值系统
				Recharge.parseChannels(string);
			}
			else if(syncType == 12) {
				// 提交订单结果
				Recharge.onOrderSubmitted(string);
			}
			else if(syncType == 13) {
				// 创建订单结果
				Recharge.onOrderCreated(string);
			}

			if(syncType == 21) {
				// 远程游戏初始化列表
				GameConfig.parseList(string);
			}
			else if(syncType == 81) {
				// 获取客户端访问地址
				LoginScreen.onClientUrl(string);
			}
			else if(syncType == 101) {
				LoginScreen.onTransferResult(string);
			}
			else if(syncType == 102) {
				LoginScreen.onTransferPrompt(string);
			}
			else if(syncType == 103) {
				LoginScreen.onPendingUrl(string);
			}

			// 清空当前同步数据
			pending = false;
			pendingData = null;

			// 记录当前服务器网址
			if (retryUrls != null) {
				// A non-null retryUrls means a failover happened, so the server that finally
				// answered is saved before the list is dropped.
				GameConfig.savePassportUrl();
			}
			retryUrls = null;
		}

		// Reads the time afresh; a request pending for 30000 ms or more counts as timed out.
		if (pending && (DeviceInfo.currentTime() - startTime) >= timeoutMillis) {
			// 连接超时
			DataReader.close("passport");
			if (syncType == 0 || syncType == 1) {
				// 登陆和注册使用
				if (retryUrls == null) {
					// 重新设置当前的服务器地址
					retryUrls = new String[ServerConfig.serverUrls.length];
					for (int i = 0; i < retryUrls.length; i++) {
						retryUrls[i] = ServerConfig.serverUrls[i];
					}
				}
				// 移除当前服务器地址
				retryUrls[retryIndex] = null;
				// 切换到下一个服务器地址
				boolean allNull = true;
				for (int i = 0; i < retryUrls.length; i++) {
					if (retryUrls[i] != null) {
						retryIndex = i;
						ServerConfig.baseUrl = retryUrls[i];
						allNull = false;
						break;
					}
				}

				// Every server has been removed, so the request is abandoned and the list reset
				// for the next login or register attempt.
				if (allNull) {
					// 重置请求无法连接
					retryUrls = null;
					// 清除连接
					pending = false;
					pendingData = null;
				} else {
					// 重新连接
					pending = false;
				}
			} else {
				// 清除连接
				pending = false;
				// Other request types are not retried; their slot is simply cleared.
				pendingData = null;
			}

		}
	}

	/**
	 * 设置请求参数
	 */
	public static void scheduleSync(int requestId, String data) {
		// A call made while a request is pending is ignored, not queued.
		if (!pending) {
			syncType = (byte) requestId;
			pendingData = data;
		}
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	public static void setSessionKey(String sessionKey) {
		SyncTask.sessionKey = sessionKey;
	}

	/**
	 * 当前使用的服务器地址序号
	 */
	public static int getRetryIndex() {
		return retryIndex;
	}

	public static void setRetryIndex(int retryIndex) {
		SyncTask.retryIndex = retryIndex;
	}


	/**
	 * 清空当前请求
	 */
	public static void cancelSync() {
		// 关闭连接
		DataReader.close("passport");
	}
}
