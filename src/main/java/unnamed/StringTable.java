/*
 * Returns the value paired with the first matching byte key, or an empty string when none matches.
 */
package unnamed;

final class StringTable {
	static byte keys[];
        static String values[];

	static String lookupValue(int key) {
		int idx;
		for (idx = 0; idx < keys.length ; ++idx) {
			if (keys[idx] == key) {
				break;
			}
		}
		return (idx < keys.length) ? values[idx] : "";
	}
}
