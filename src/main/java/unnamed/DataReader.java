package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Named streams and record stores. Everything is reached by a String name: under one name there
 * can be at the same time one input stream (opened on bytes or on a jar file), one output stream
 * (its bytes taken with toBytes) and one record store (MIDP RMS, records addressed by chunk
 * index from 1). Numbers are big-endian and strings are writeUTF/readUTF, as DataInput/
 * DataOutput do. Reading past the end, or from a name that has no input, gives 0, false or "".
 * The specific close members end one part of a name; release, end, clear, remove, reset and
 * close end all of it (close also drops an HTTP request of that name).
 */
public final class DataReader {
	/** name -> DataInputStream */
	private static Hashtable inputs = new Hashtable();
	/** name -> DataOutputStream, and its ByteArrayOutputStream under the same name in buffers */
	private static Hashtable outputs = new Hashtable();
	private static Hashtable buffers = new Hashtable();
	/** name -> open RecordStore */
	private static Hashtable stores = new Hashtable();
	/** item id (Long) -> the item's sub-item record bytes */
	private static Hashtable subItems = new Hashtable();
	/** The remembered login account and password (load). */
	private static String account = "";
	private static String password = "";
	private static final DataInputStream EMPTY = new DataInputStream(new ByteArrayInputStream(new byte[0]));

	// ---------------------------------------------------------------- output streams

	/** Starts an empty output stream under the name, replacing one left open. */
	public static void begin(String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		buffers.put(name, bytes);
		outputs.put(name, new DataOutputStream(bytes));
	}

	public static void create(String name) {
		begin(name);
	}

	public static void start(String name) {
		begin(name);
	}

	public static void beginWrite(String name) {
		begin(name);
	}

	public static void beginOutput(String name) {
		begin(name);
	}

	public static void createPacket(String name) {
		begin(name);
	}

	/** One name only: an output stream (a record store of the name opens when a record is used). */
	public static void open(String name) {
		begin(name);
	}

	private static DataOutputStream out(String name) {
		DataOutputStream dos = (DataOutputStream) outputs.get(name);
		if (dos == null) {
			begin(name);
			dos = (DataOutputStream) outputs.get(name);
		}
		return dos;
	}

	public static void writeByte(String name, int value) {
		try {
			out(name).writeByte(value);
		} catch (IOException e) {
			DeviceInfo.log("writeByte " + name + ": " + e);
		}
	}

	public static void writeShort(String name, int value) {
		try {
			out(name).writeShort(value);
		} catch (IOException e) {
			DeviceInfo.log("writeShort " + name + ": " + e);
		}
	}

	public static void writeInt(String name, int value) {
		try {
			out(name).writeInt(value);
		} catch (IOException e) {
			DeviceInfo.log("writeInt " + name + ": " + e);
		}
	}

	public static void writeLong(String name, long value) {
		try {
			out(name).writeLong(value);
		} catch (IOException e) {
			DeviceInfo.log("writeLong " + name + ": " + e);
		}
	}

	public static void writeBoolean(String name, boolean value) {
		try {
			out(name).writeBoolean(value);
		} catch (IOException e) {
			DeviceInfo.log("writeBoolean " + name + ": " + e);
		}
	}

	/** A null string is written as "". */
	public static void writeString(String name, String value) {
		try {
			out(name).writeUTF(value == null ? "" : value);
		} catch (IOException e) {
			DeviceInfo.log("writeString " + name + ": " + e);
		}
	}

	public static void writeBool(String name, boolean value) {
		writeBoolean(name, value);
	}

	public static void putByte(String name, int value) {
		writeByte(name, value);
	}

	public static void putShort(String name, int value) {
		writeShort(name, value);
	}

	public static void putInt(String name, int value) {
		writeInt(name, value);
	}

	public static void putLong(String name, long value) {
		writeLong(name, value);
	}

	public static void putString(String name, String value) {
		writeString(name, value);
	}

	/** write(name, v) writes v in the width of its type. */
	public static void write(String name, byte value) {
		writeByte(name, value);
	}

	public static void write(String name, short value) {
		writeShort(name, value);
	}

	public static void write(String name, int value) {
		writeInt(name, value);
	}

	public static void write(String name, long value) {
		writeLong(name, value);
	}

	public static void write(String name, boolean value) {
		writeBoolean(name, value);
	}

	public static void write(String name, String value) {
		writeString(name, value);
	}

	/** The bytes written so far under the name; the stream stays open. */
	public static byte[] toBytes(String name) {
		ByteArrayOutputStream bytes = (ByteArrayOutputStream) buffers.get(name);
		if (bytes == null) {
			return new byte[0];
		}
		try {
			((DataOutputStream) outputs.get(name)).flush();
		} catch (IOException e) {
			DeviceInfo.log("toBytes " + name + ": " + e);
		}
		return bytes.toByteArray();
	}

	public static byte[] build(String name) {
		return toBytes(name);
	}

	public static byte[] getBytes(String name) {
		return toBytes(name);
	}

	public static byte[] toByteArray(String name) {
		return toBytes(name);
	}

	/** Ends the output stream of the name. */
	public static void closeWrite(String name) {
		DataOutputStream dos = (DataOutputStream) outputs.remove(name);
		buffers.remove(name);
		if (dos != null) {
			try {
				dos.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeOutput(String name) {
		closeWrite(name);
	}

	public static void endWrite(String name) {
		closeWrite(name);
	}

	public static void releasePacket(String name) {
		closeWrite(name);
	}

	// ---------------------------------------------------------------- input streams

	/** Opens an input stream on the bytes under the name, replacing one left open. */
	public static void openStream(byte[] data, String name) {
		inputs.put(name, new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data)));
	}

	public static void open(byte[] data, String name) {
		openStream(data, name);
	}

	public static void parse(byte[] data, String name) {
		openStream(data, name);
	}

	public static void restoreChunk(byte[] data, String name) {
		openStream(data, name);
	}

	public static void setChunk(byte[] data, String name) {
		openStream(data, name);
	}

	public static void openBytes(byte[] data, String name) {
		openStream(data, name);
	}

	/**
	 * Opens an input stream on a file of the program's jar (path from the jar root). A missing
	 * file gives an empty stream.
	 */
	public static void open(String path, String name) {
		openStream(readResource(path), name);
	}

	public static void load(String path, String name) {
		open(path, name);
	}

	public static void loadFile(String path, String name) {
		open(path, name);
	}

	public static void downloadFile(String path, String name) {
		open(path, name);
	}

	private static byte[] readResource(String path) {
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		InputStream is = DataReader.class.getResourceAsStream(path);
		if (is == null) {
			DeviceInfo.log("no file " + path);
			return new byte[0];
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			int n;
			while ((n = is.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
		} catch (IOException e) {
			DeviceInfo.log("read " + path + ": " + e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		return bytes.toByteArray();
	}

	private static DataInputStream in(String name) {
		DataInputStream dis = (DataInputStream) inputs.get(name);
		return dis == null ? EMPTY : dis;
	}

	public static byte readByte(String name) {
		try {
			return in(name).readByte();
		} catch (IOException e) {
			return 0;
		}
	}

	public static short readShort(String name) {
		try {
			return in(name).readShort();
		} catch (IOException e) {
			return 0;
		}
	}

	public static int readInt(String name) {
		try {
			return in(name).readInt();
		} catch (IOException e) {
			return 0;
		}
	}

	public static long readLong(String name) {
		try {
			return in(name).readLong();
		} catch (IOException e) {
			return 0L;
		}
	}

	public static boolean readBoolean(String name) {
		try {
			return in(name).readBoolean();
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean readBool(String name) {
		return readBoolean(name);
	}

	public static String readString(String name) {
		try {
			return in(name).readUTF();
		} catch (IOException e) {
			return "";
		}
	}

	/** Fills the whole array (as far as the stream goes). */
	public static void readFully(String name, byte[] data) {
		try {
			in(name).readFully(data);
		} catch (IOException e) {
			DeviceInfo.log("readFully " + name + ": " + e);
		}
	}

	/** A field: a short count, then that many bytes. */
	public static byte[] readField(String name) {
		short count = readShort(name);
		byte[] data = new byte[count < 0 ? 0 : count];
		readFully(name, data);
		return data;
	}

	/** Everything not yet read (a whole file or record just opened). */
	public static byte[] readBytes(String name) {
		DataInputStream dis = in(name);
		try {
			byte[] data = new byte[dis.available()];
			dis.readFully(data);
			return data;
		} catch (IOException e) {
			return new byte[0];
		}
	}

	public static byte[] readFile(String name) {
		return readBytes(name);
	}

	public static byte[] getData(String name) {
		return readBytes(name);
	}

	/** Passes over one byte. */
	public static void skip(String name) {
		readByte(name);
	}

	public static boolean isAtEnd(String name) {
		try {
			return in(name).available() <= 0;
		} catch (IOException e) {
			return true;
		}
	}

	/** Ends the input stream of the name. */
	public static void closeStream(String name) {
		DataInputStream dis = (DataInputStream) inputs.remove(name);
		if (dis != null) {
			try {
				dis.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeRead(String name) {
		closeStream(name);
	}

	public static void closeInput(String name) {
		closeStream(name);
	}

	public static void endRead(String name) {
		closeStream(name);
	}

	public static void closeFile(String name) {
		closeStream(name);
	}

	// ---------------------------------------------------------------- whole names

	/** Ends the input, the output and the record store of the name. */
	public static void release(String name) {
		closeStream(name);
		closeWrite(name);
		closeRecord(name);
	}

	public static void end(String name) {
		release(name);
	}

	public static void clear(String name) {
		release(name);
	}

	public static void remove(String name) {
		release(name);
	}

	public static void reset(String name) {
		release(name);
	}

	/** As release, and an HTTP request under the name is dropped. */
	public static void close(String name) {
		release(name);
		NetSender.cancelRequest(name);
	}

	// ---------------------------------------------------------------- record stores

	/** Whether a record store of the name exists. */
	public static boolean hasRecord(String name) {
		if (stores.get(name) != null) {
			return true;
		}
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean exists(String name) {
		return hasRecord(name);
	}

	public static boolean hasStore(String name) {
		return hasRecord(name);
	}

	/** Opens (creating it if needed) the record store of the name. */
	public static void openRecord(String name) {
		store(name, true);
	}

	public static void openStore(String name) {
		openRecord(name);
	}

	private static RecordStore store(String name, boolean create) {
		RecordStore rs = (RecordStore) stores.get(name);
		if (rs == null && (create || hasRecord(name))) {
			try {
				rs = RecordStore.openRecordStore(name, true);
				stores.put(name, rs);
			} catch (Exception e) {
				DeviceInfo.log("openRecordStore " + name + ": " + e);
			}
		}
		return rs;
	}

	/** Whether chunk (record id) index of the store holds data. */
	public static boolean hasChunk(String name, int index) {
		RecordStore rs = store(name, false);
		try {
			return rs != null && index > 0 && index < rs.getNextRecordID() && rs.getRecordSize(index) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean hasRecord(String name, int index) {
		return hasChunk(name, index);
	}

	/** The data of a chunk, null when it is absent or empty. */
	public static byte[] readChunk(String name, int index) {
		RecordStore rs = store(name, false);
		if (rs == null) {
			return null;
		}
		try {
			return rs.getRecord(index);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] getRecord(String name, int index) {
		return readChunk(name, index);
	}

	public static byte[] readRecord(String name, int index) {
		return readChunk(name, index);
	}

	/** Stores data as chunk index, adding empty chunks before it where the store is shorter. */
	public static void writeChunk(String name, int index, byte[] data) {
		RecordStore rs = store(name, true);
		if (rs == null) {
			return;
		}
		try {
			while (rs.getNextRecordID() <= index) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(index, data, 0, data == null ? 0 : data.length);
		} catch (Exception e) {
			DeviceInfo.log("writeChunk " + name + "#" + index + ": " + e);
		}
	}

	public static void setRecord(String name, int index, byte[] data) {
		writeChunk(name, index, data);
	}

	public static void closeRecord(String name) {
		RecordStore rs = (RecordStore) stores.remove(name);
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static void closeStore(String name) {
		closeRecord(name);
	}

	// ---------------------------------------------------------------- small settings

	/** The small int settings are GameConfig's slots, saved in its "king_Info" record. */
	public static int get(int index) {
		return GameConfig.getSlot(index);
	}

	public static void set(int index, int value) {
		GameConfig.setSlot(index, value);
	}

	public static void save() {
		GameConfig.saveInfo();
	}

	// ---------------------------------------------------------------- sub-item records

	/** Keeps the rest of the stream as the sub-item record of the item. */
	public static void load(String name, long itemId) {
		subItems.put(new Long(itemId), readBytes(name));
	}

	/** Drops the sub-item record kept for the item. */
	public static void clear(long itemId) {
		subItems.remove(new Long(itemId));
	}

	/** Drops what is kept under one sub id. */
	public static void release(long subId) {
		subItems.remove(new Long(subId));
	}

	// ---------------------------------------------------------------- remembered account

	/** Reads back the account SaveRecord.saveAccount keeps ("king_account", chunk 1). */
	public static void load() {
		account = "";
		password = "";
		String name = "king_account";
		if (hasRecord(name)) {
			openRecord(name);
			byte[] data = readChunk(name, 1);
			if (data != null) {
				openStream(data, name);
				account = readString(name);
				password = readString(name);
				closeStream(name);
			}
			closeRecord(name);
		}
	}

	/** The account read by load, "" when none is kept. */
	public static String getAccount() {
		return account;
	}

	/** The password read by load, "" when it was not kept. */
	public static String getPassword() {
		return password;
	}

	// ---------------------------------------------------------------- login bodies

	/** Body of the account login (request 4096): account, password. */
	public static byte[] encode(String account, String password) {
		String name = "loginPacket";
		begin(name);
		writeString(name, account);
		writeString(name, password);
		byte[] data = toBytes(name);
		closeWrite(name);
		return data;
	}

	/** Body of the passport-session login (request 4097): account, passport session key. */
	public static byte[] login(String account, String sessionKey) {
		String name = "loginPacket";
		begin(name);
		writeString(name, account);
		writeString(name, sessionKey);
		byte[] data = toBytes(name);
		closeWrite(name);
		return data;
	}
}
