/*
 * Holds bag data read from a DataReader stream: two raw byte fields, parallel keys and values
 * arrays of item id and count, a capacity and a loaded flag. load and read consume the same field
 * order; load also ends the read, while read leaves the stream open for the caller. Both set
 * loaded, which consumeLoaded and hasUpdate report once and then clear. The select and sum methods
 * scan keys linearly and dereference it, so they fail after reset or before any load; keys and
 * values must stay the same length. sendHandshake and requestRefresh send message 4356 to ask for
 * new data.
 */
package unnamed;

public final class ItemTable2 {

	/**
	 * 键列表
	 */
	private static short[] keys;
	/**
	 * 值列表
	 */
	private static short[] values;
	/**
	 * 列表规模
	 */
	private static short count;
	/**
	 * 列表是否已经加载
	 */
	private static boolean loaded;

	/**
	 * 重置列表数据
	 */
	public static void reset() {
		// count, loaded, types and marks keep their values.
		keys = null;
		values = null;
	}

	/**
	 * 读取列表数据
	 */
	public static void load(String playerName) {
		// Field order matters: two length-prefixed fields, a short length, id/count pairs,
		// inventory data, capacity, then two shorts.
		ItemTable2.setTypes(DataReader.readField(playerName));
		ItemTable2.setMarks(DataReader.readField(playerName));
		// 列表长度
		short len = DataReader.readShort(playerName);
		// A negative length is clamped to zero, giving empty arrays instead of an exception.
		if (len < 0) {
			len = 0;
		}
		keys = new short[len];
		values = new short[len];
		// Pairs are interleaved in the stream: id, then count.
		for (int i = 0; i < len; i++) {
			keys[i] = DataReader.readShort(playerName);
			values[i] = DataReader.readShort(playerName);
		}

		// 读取道具信息
		InventoryData.read(playerName);
		// 列表规模
		count = DataReader.readShort(playerName);
		// Two shorts are read and discarded to keep the stream aligned before endRead.
		DataReader.readShort(playerName);
		DataReader.readShort(playerName);
		DataReader.endRead(playerName);
		loaded = true;
	}

	public static void sendHandshake() {
		NetSender.send((short) 4356, new byte[]{0});
	}

	/**
	 * 获取键列表
	 */
	public static short[] getKeys() {
		return keys;
	}

	/**
	 * 获取值列表
	 */
	public static short[] getValues() {
		return values;
	}

	/**
	 * Two passes: the first counts matches so the second can fill an array of exactly that size;
	 * no match gives an empty array.
	 */
	public static short[] selectKeysByKind(int index) {
		Object objectList = null;
		int counter = 0;
		for (int i = 0; i < keys.length; i++) {
			if (ItemInfo.getKind(keys[i]) == index) {
				counter++;
			}
		}

		short[] array = new short[counter];
		counter = 0;
		for (int i = 0; i < keys.length; i++) {
			if (ItemInfo.getKind(keys[i]) == index) {
				array[counter++] = keys[i];
			}
		}
		return array;
	}

	/**
	 * Filters on keys but copies values at the same positions, so the result lines up index for
	 * index with selectKeysByKind for the same kind.
	 */
	public static short[] selectValuesByKind(int index) {
		Object objectList = null;
		int counter = 0;
		for (int i = 0; i < keys.length; i++) {
			if (ItemInfo.getKind(keys[i]) == index) {
				counter++;
			}
		}

		short[] array = new short[counter];
		counter = 0;
		for (int i = 0; i < keys.length; i++) {
			if (ItemInfo.getKind(keys[i]) == index) {
				array[counter++] = values[i];
			}
		}
		return array;
	}

	/**
	 * 累加指定键对应的值
	 */
	public static int sumValuesForKey(long key) {
		int counter = 0;

		for (int i = 0; i < keys.length; i++) {
			// Duplicate keys add up: id 5 stored twice with counts 3 and 2 gives 5; the short key
			// is widened to long for the comparison.
			if (keys[i] == key) {
				counter += values[i];
			}
		}
		return counter;
	}

	/**
	 * 获取列表规模
	 */
	public static int getCount() {
		return count;
	}

	/**
	 * 列表是否加载（读取后清除标记）
	 */
	public static boolean consumeLoaded() {
		if (loaded) {
			loaded = false;
			return true;
		}
		return false;
	}

	/**
	 * 背包的两组标记字节（类型与标记，各为 short 长度加字节）
	 */
	private static byte[] types;
	private static byte[] marks;

	public static void setTypes(byte[] data) {
		types = data;
	}

	public static void setMarks(byte[] data) {
		marks = data;
	}

	/**
	 * 读取背包数据（与 load 相同的格式，但不关闭数据流，后面的字段由调用方继续读取）：
	 * 两个字段（short 长度 + 字节）、short 数量、每项 short 道具 id 与 short 个数、装备数据
	 * （InventoryData.read）、short 背包容量、两个 short 保留值
	 */
	public static void read(String source) {
		setTypes(DataReader.readField(source));
		setMarks(DataReader.readField(source));
		short len = DataReader.readShort(source);
		if (len < 0) {
			len = 0;
		}
		keys = new short[len];
		values = new short[len];
		for (int i = 0; i < len; i++) {
			keys[i] = DataReader.readShort(source);
			values[i] = DataReader.readShort(source);
		}
		InventoryData.read(source);
		count = DataReader.readShort(source);
		DataReader.readShort(source);
		DataReader.readShort(source);
		// loaded is set even though the caller has not finished reading the stream.
		loaded = true;
	}

	/**
	 * 请求刷新背包
	 */
	public static void requestRefresh() {
		sendHandshake();
	}

	/**
	 * 背包是否有更新（读取后清除标记）
	 */
	public static boolean hasUpdate() {
		return consumeLoaded();
	}

	public static short[] getItemIds() {
		return keys;
	}

	/**
	 * Returns the same array as getItemIds and getKeys.
	 */
	public static short[] getItems() {
		return keys;
	}

	public static short[] getItemCounts() {
		return values;
	}

	public static short[] getTabCounts(int kind) {
		return selectValuesByKind(kind);
	}

	/**
	 * 背包容量
	 */
	public static int getCapacity() {
		// The same field that getCount() returns.
		return count;
	}

	/**
	 * 指定道具的个数
	 */
	public static int getCount(long key) {
		return sumValuesForKey(key);
	}

	public static int countOf(long key) {
		return sumValuesForKey(key);
	}
}
