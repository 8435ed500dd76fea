package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Request body (what HostPoller posts to "http://" + ServerConfig.channel, one HTTP POST per
 * request, all numbers big-endian as DataOutputStream writes them):
 *   long  session  - the game session (setSession from the login answer, or init from answer
 *                    0x8001); 0 before there is one
 *   long  ack      - the highest answer packet id processed so far (0 after init); the server
 *                    need not send those again
 *   byte  count    - packets that follow (1..127)
 *   count packets, each framed by Packet.write: long sequence (1, 2, 3... per session, a resent
 *   packet keeps its number), long timestamp, 2 bytes length inverted (~length, low byte first),
 *   2 bytes request code (low byte first), then the body obfuscated as Packet.write does.
 * The answer is read by HostPoller (byte groupCount, per group byte packetCount, per packet:
 * long server time, long id, short length, short type, boolean resend, byte[length]). Its
 * bodies are obfuscated as Packet.write obfuscates, with the key taken from the length and the
 * low 16 bits of the id instead of the code: key = (byte)(len >>> 8) ^ (byte)len ^
 * (byte)(id >>> 8) ^ (byte)id, then each plain byte is the sent byte XOR key and the key becomes
 * that sent byte. A packet with resend set asks the client to send its own packet again: its id
 * is that packet's sequence and its type the request code (its body is not used).
 */
public final class NetSender {
	/** Packets queued and not yet taken by pendingData. */
	public static int pendingCount = 0;
	/** At most this many packets go in one request. */
	private static final int MAX_BATCH = 127;
	/** Sent packets kept for a resend request: {Long sequence, Short code, byte[] plain body}. */
	private static final int HISTORY = 64;
	/** HTTP answers are kept up to this size (a larger one is dropped by HttpRequester). */
	private static final int BUFFER_SIZE = 65536;

	private static long session = 0L;
	private static long ackId = 0L;
	private static long nextSequence = 1L;
	/** Packets sent by the screens since the last flush. */
	private static Vector staged = new Vector();
	/** Packets ready to go, in order. */
	private static Vector queue = new Vector();
	private static Vector history = new Vector();
	/** host -> HttpRequester */
	private static Hashtable requesters = new Hashtable();
	/** Server texts waiting to be shown, and the one ready for pollMessage. */
	private static Vector messages = new Vector();
	private static String readyMessage = null;

	// ---------------------------------------------------------------- packet queue

	/** Queues a request packet; it goes out with the next request after the next flush. */
	public static void send(short code, byte[] body) {
		staged.addElement(new Packet(code, body == null ? new byte[0] : body));
	}

	public static void sendPacket(short code, byte[] body) {
		send(code, body);
	}

	/** A passport/billing request (GET path below the passport server), see SyncTask. */
	public static void send(int type, String url) {
		SyncTask.scheduleSync(type, url);
	}

	public static void request(int type, String url) {
		SyncTask.scheduleSync(type, url);
	}

	/** The passport session key that the passport requests carry. */
	public static String getSession() {
		return SyncTask.getSessionKey();
	}

	/** The game session sent at the head of every request. */
	public static void setSession(long sessionId) {
		session = sessionId;
	}

	/**
	 * Answer 0x8001: the session the server opened. Sequences start again at 1, and what was
	 * kept for resending or acknowledged belongs to the old session.
	 */
	public static void init(long sessionId) {
		session = sessionId;
		nextSequence = 1L;
		ackId = 0L;
		history.removeAllElements();
		// packets already numbered are numbered again in the new session
		for (int i = 0; i < queue.size(); i++) {
			((Packet) queue.elementAt(i)).setSequence(nextSequence++);
		}
	}

	/**
	 * Moves the packets sent since the last poll behind those already queued, numbering them,
	 * and counts what is pending.
	 */
	public static void flush() {
		for (int i = 0; i < staged.size(); i++) {
			Packet p = (Packet) staged.elementAt(i);
			if (p.getSequence() == 0L) {
				p.setSequence(nextSequence++);
			}
			queue.addElement(p);
		}
		staged.removeAllElements();
		pendingCount = queue.size();
	}

	/** The body of the next request (see the top), taking up to MAX_BATCH queued packets. */
	public static byte[] pendingData() {
		int count = queue.size() < MAX_BATCH ? queue.size() : MAX_BATCH;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		try {
			dos.writeLong(session);
			dos.writeLong(ackId);
			dos.writeByte(count);
			for (int i = 0; i < count; i++) {
				Packet p = (Packet) queue.elementAt(0);
				queue.removeElementAt(0);
				// Packet.write obfuscates the body in place, so the plain body is kept first
				byte[] plain = new byte[p.getLength()];
				System.arraycopy(p.getBody(), 0, plain, 0, plain.length);
				history.addElement(new Object[]{new Long(p.getSequence()), new Short(p.getCode()), plain});
				if (history.size() > HISTORY) {
					history.removeElementAt(0);
				}
				Packet.write(dos, p, true);
			}
			dos.flush();
		} catch (IOException e) {
			DeviceInfo.log("pendingData: " + e);
		}
		pendingCount = queue.size();
		return bytes.toByteArray();
	}

	/**
	 * Takes one answer packet: returns its body de-obfuscated (see the top) and, for a packet that
	 * is not a resend request, notes its id as processed.
	 */
	public static byte[] processPacket(long id, byte[] data, boolean resend) {
		byte[] plain = new byte[data.length];
		short s = (short) data.length;
		short c = (short) id;
		byte key = (byte) ((byte) (s >>> 8) ^ (byte) s ^ (byte) (c >>> 8) ^ (byte) c);
		for (int i = 0; i < data.length; i++) {
			plain[i] = (byte) (data[i] ^ key);
			key = data[i];
		}
		if (!resend && id > ackId) {
			ackId = id;
		}
		return plain;
	}

	/** The server asks again for the packet of this sequence and code: it is queued again. */
	public static void onResendPacket(long sequence, short code) {
		for (int i = history.size() - 1; i >= 0; i--) {
			Object[] sent = (Object[]) history.elementAt(i);
			if (((Long) sent[0]).longValue() == sequence && ((Short) sent[1]).shortValue() == code) {
				byte[] plain = (byte[]) sent[2];
				byte[] body = new byte[plain.length];
				System.arraycopy(plain, 0, body, 0, body.length);
				Packet p = new Packet(code, body);
				p.setSequence(sequence);
				history.removeElementAt(i);
				staged.addElement(p);
				return;
			}
		}
		DeviceInfo.log("resend of unknown packet " + sequence + " code " + code);
	}

	// ---------------------------------------------------------------- HTTP, one requester per host

	private static HttpRequester requester(String host) {
		HttpRequester r = (HttpRequester) requesters.get(host);
		if (r == null) {
			r = new HttpRequester(BUFFER_SIZE);
			requesters.put(host, r);
		}
		return r;
	}

	private static String fullUrl(String url) {
		return url.indexOf("://") < 0 ? "http://" + url : url;
	}

	/**
	 * Posts data for host to url (without "http://" it is added). Before the first request the
	 * connection mode is settled (applyConnection with the test address).
	 */
	public static boolean sendRequest(String host, String url, byte[] data, String testAddress) {
		if (!HttpRequester.proxyConfigured) {
			applyConnection(testAddress);
		}
		return requester(host).requestPost(fullUrl(url), data == null ? new byte[0] : data);
	}

	/** As sendRequest, but a GET when there is no data. */
	public static boolean request(String host, String url, byte[] data, String testAddress) {
		if (data != null) {
			return sendRequest(host, url, data, testAddress);
		}
		if (!HttpRequester.proxyConfigured) {
			applyConnection(testAddress);
		}
		return requester(host).requestGet(fullUrl(url));
	}

	public static boolean hasResponse(String host) {
		HttpRequester r = (HttpRequester) requesters.get(host);
		return r != null && r.getResponseData() != null;
	}

	public static byte[] takeResponse(String host) {
		HttpRequester r = (HttpRequester) requesters.get(host);
		return r == null ? null : r.takeResponseData();
	}

	/**
	 * Drops the host's request: its worker ends after the request it is in, its answer is never
	 * read, and the next request gets a new worker.
	 */
	public static void cancelRequest(String host) {
		HttpRequester r = (HttpRequester) requesters.remove(host);
		if (r != null) {
			r.stop();
		}
	}

	// ---------------------------------------------------------------- connection mode

	/** The MIDlet setting Net-Mode: 1 direct, 2 proxy, 0 when it leaves the choice open. */
	private static int settingMode() {
		String mode = Platform.getProperty("Net-Mode");
		if ("direct".equals(mode)) {
			return 1;
		}
		if ("proxy".equals(mode)) {
			return 2;
		}
		return 0;
	}

	private static void useMode(int mode) {
		HttpRequester.useProxy = mode == 2;
		HttpRequester.proxyConfigured = true;
	}

	/**
	 * Settles how to connect: by the Net-Mode setting when it has one, else by racing a direct
	 * and a gateway request to the test address. Returns 0 proxy, 1 direct, -1 nothing answered
	 * (direct is used).
	 */
	public static int applyConnection(String testAddress) {
		int mode = settingMode();
		if (mode != 0) {
			useMode(mode);
			return mode == 2 ? 0 : 1;
		}
		return HttpRequester.detectProxy(testAddress);
	}

	/** 0 not settled yet, 1 direct, 2 proxy (the values of the connection setting). */
	public static int getConnectionMode() {
		if (!HttpRequester.proxyConfigured) {
			return 0;
		}
		return HttpRequester.useProxy ? 2 : 1;
	}

	/**
	 * The player's connection setting (GameConfig slot 0): 0 automatic, 1 direct, 2 proxy. The
	 * Net-Mode MIDlet setting wins over it. Automatic leaves the mode to applyConnection.
	 */
	public static void setKingLevel(int mode) {
		if (settingMode() != 0) {
			mode = settingMode();
		}
		if (mode == 1 || mode == 2) {
			useMode(mode);
		}
	}

	// ---------------------------------------------------------------- server messages

	/** A server text to be shown to the player in a dialog (GameState state 68). */
	public static void addMessage(String text) {
		if (text != null && text.length() > 0) {
			messages.addElement(text);
		}
	}

	/**
	 * The messages section of the sync answer (0x8110, HostPoller): byte count, then count
	 * strings, each queued to be shown.
	 */
	public static void readSync(String name) {
		byte count = DataReader.readByte(name);
		for (int i = 0; i < count; i++) {
			addMessage(DataReader.readString(name));
		}
	}

	/** Once a frame: when no message waits to be taken, the next queued one gets ready. */
	public static void advance() {
		if (readyMessage == null && messages.size() > 0) {
			readyMessage = (String) messages.elementAt(0);
			messages.removeElementAt(0);
		}
	}

	/** The ready message, once; null when there is none. */
	public static String pollMessage() {
		String text = readyMessage;
		readyMessage = null;
		return text;
	}
}
