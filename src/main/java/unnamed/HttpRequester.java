/*
 * Runs one HTTP request at a time per instance on its own background thread. A caller submits a
 * URL, which sets pendingUrl. While running, the thread polls every 300 ms and opens the
 * connection either directly or through a gateway that carries the real host in an X-Online-Host
 * header. It reads a 200 response into a fixed buffer, stores a copy as responseData and clears
 * pendingUrl. Callers poll hasPendingRequest, then read or take the response. All instances share
 * the static useProxy and proxyConfigured flags, and POST requests are refused until detectProxy
 * has set proxyConfigured.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class HttpRequester implements Runnable {
	/**
	 * Each thread reads this when it opens a connection, so a change affects only requests that
	 * have not started yet.
	 */
	public static boolean useProxy = true;
	public static boolean proxyConfigured = false;
	private boolean running = false;
	private String pendingUrl = null;
	private byte requestMethod = 0;
	private byte[] postData = null;
	private byte[] responseData = null;
	private HttpConnection connection = null;
	private int bufferSize = 10240;
	private byte[] buffer = new byte[this.bufferSize];

	// Races a direct and a proxied request; whichever answers first decides the mode.
	public static int detectProxy(String domain) {
		String testUrl = "http://" + domain;
		HttpRequester directRequester = new HttpRequester(10240);
		HttpRequester proxyRequester = new HttpRequester(10240);
		useProxy = false;
		directRequester.submitRequest(testUrl, false);
		// The pause lets the direct requester's thread, which polls every 300 ms, pick up its URL
		// while useProxy is still false.
		DeviceInfo.sleep(1000);
		useProxy = true;
		proxyRequester.submitRequest(testUrl, false);
		long startTime = System.currentTimeMillis();
		while (!proxyConfigured && System.currentTimeMillis() - startTime < 30000) {
			if (directRequester.responseData != null) {
				proxyConfigured = true;
				useProxy = false;
				break;
			}
			if (proxyRequester.responseData != null) {
				proxyConfigured = true;
				useProxy = true;
				break;
			}
			DeviceInfo.sleep(100);
		}
		// Both test threads stop after their current loop pass.
		directRequester.running = false;
		proxyRequester.running = false;
		// 0 means proxy and 1 means direct; a 30-second timeout gives -1 and falls back to direct.
		int result = useProxy ? 0 : 1;
		if (!proxyConfigured) {
			DeviceInfo.log("配置失败，默认使用直连！");
			proxyConfigured = true;
			useProxy = false;
			result = -1;
		}
		return result;
	}

	/**
	 * Starts the worker thread at once; bufSize caps the largest response that is kept.
	 */
	public HttpRequester(int bufSize) {
		this.bufferSize = bufSize;
		this.buffer = new byte[bufSize];
		this.startThread();
	}

	private void startThread() {
		this.running = true;
		new Thread(this).start();
	}

	public final void stop() {
		this.running = false;
	}

	public final boolean requestGet(String url) {
		this.requestMethod = 0;
		this.postData = null;
		return this.submitRequest(url, false);
	}

	public final boolean requestPost(String url, byte[] data) {
		this.requestMethod = 1;
		this.postData = data;
		return this.submitRequest(url, true);
	}

	private boolean submitRequest(String url, boolean isPost) {
		if (isPost && !proxyConfigured) {
			DeviceInfo.log("HTTP启动异常，代理未配置！请调用configAgent方法进行配置！");
			return false;
		}
		// Only one request may be in flight, so later ones are rejected until pendingUrl clears.
		if (this.hasPendingRequest()) {
			return false;
		}
		if (this.responseData != null) {
			DeviceInfo.log("缓冲数据非空，强制启动新请求！上一次响应数据丢失");
		}
		// A stopped instance is restarted so that the new URL is served.
		if (!this.running) {
			this.startThread();
		}
		this.pendingUrl = url;
		return true;
	}

	public final byte[] getResponseData() {
		return this.responseData;
	}

	public final byte[] takeResponseData() {
		byte[] tmp = this.responseData;
		this.responseData = null;
		return tmp;
	}

	@Override
	public final void run() {
		while (this.running) {
			try {
				DataOutputStream output;
				block15:
				{
					HttpConnection conn;
					if (this.pendingUrl == null) {
						DeviceInfo.pause(300);
						continue;
					}
					String url = this.pendingUrl;
					byte method = this.requestMethod;
					output = null;
					if (useProxy) {
						conn = (HttpConnection) Connector.open(HttpRequester.resolveUrl(url, true));
						conn.setRequestProperty("X-Online-Host", HttpRequester.resolveUrl(url, false));
					} else {
						conn = (HttpConnection) Connector.open(url);
					}
					conn.setRequestMethod(method == 0 ? "GET" : "POST");
					this.connection = conn;
					if (this.requestMethod == 1 && this.postData != null) {
						output = ((OutputConnection) this.connection).openDataOutputStream();
						output.write(this.postData);
					}
					if (this.connection.getResponseCode() == 200) {
						DataInputStream input = ((InputConnection) this.connection).openDataInputStream();
						int bytesRead;
						int totalRead = 0;
						// Each read appends at totalRead into the remaining space; for example,
						// with a 10240-byte buffer, a 3000-byte body ends with totalRead at 3000
						// and a 3000-byte copy.
						for (bytesRead = input.read(this.buffer); bytesRead >= 0; bytesRead = input.read(this.buffer, totalRead, this.buffer.length - totalRead)) {
							if ((totalRead += bytesRead) >= this.buffer.length) {
								DeviceInfo.log("HTTP响应缓冲区溢出：" + this.pendingUrl);
								break;
							}
						}
						// A response that filled the whole buffer is dropped.
						if (totalRead < this.buffer.length) {
							this.responseData = new byte[totalRead];
							System.arraycopy(this.buffer, 0, this.responseData, 0, this.responseData.length);
						}
						input.close();
						((Connection) this.connection).close();
						break block15;
					}
					// A non-200 reply leaves responseData unset; pendingUrl is still cleared below
					// so the next request can run.
					DeviceInfo.log("HTTP请求得到异常响应码：" + this.connection.getResponseCode() + " | " + this.pendingUrl);
				}
				if (output != null) {
					output.close();
				}
				this.pendingUrl = null;
			} catch (Exception ex) {
				DeviceInfo.log("HTTP连接异常：" + ex.toString() + " | " + this.pendingUrl);
				// Clearing the URL on any failure frees the requester; without this, the same URL
				// would be tried again on every loop.
				this.pendingUrl = null;
			}
		}
	}

	public final boolean hasPendingRequest() {
		if (this.pendingUrl != null) {
			return true;
		}
		return false;
	}

	// Returns either the gateway URL with the original path, or the original host for X-Online-Host.
	private static String resolveUrl(String url, boolean isProxy) {
		String gameUrl;
		String online;
		int start = url.indexOf("//");
		int end = url.indexOf('/', start + 2);
		if (end != -1) {
			gameUrl = url.substring(start + 2, end);
			online = "http://10.0.0.172:80" + url.substring(end);
		} else {
			gameUrl = url.substring(start + 2);
			online = "http://10.0.0.172:80";
		}
		DeviceInfo.log("httpUrl = " + (isProxy ? online : gameUrl));
		if (isProxy) {
			return online;
		}
		return gameUrl;
	}
}
