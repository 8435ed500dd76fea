/*
 * Holds static tables; indexOfId finds the position of an id in ids.
 */
package unnamed;

final class GameData {
	static short[] ids;
	static byte[] flags;
	static String[] names;
	static String[] titles;
	static short[] levels;
	static short[][] shortGrid;
	static short[] costs;
	static byte[][] byteTableH;
	static byte[][] byteTableI;
	static byte[][] byteTableJ;
	static byte[][] byteTableK;
	static byte[][] byteTableL;
	static byte[][] byteTableM;
	static int[][] intTableN;
	static int[][] intTableO;
	static int[][] intTableP;
	static int[][] intTableQ;
	static int[][] intTableR;
	static int[][] intTableS;
	static int[][] intTableT;
	static int[][] intTableU;
	static int[][] intTableV;
	static int[][] intTableW;
	static int[][] intTableX;
	static int[][] intTableY;
	static byte[][] byteTableZ;

	/**
	 * Linear scan that returns the first matching position, or -1 when the id is absent.
	 */
	static int indexOfId(int value) {
		for (int i = 0; i < ids.length; ++i) {
			if (value != ids[i]) continue;
			return i;
		}
		return -1;
	}
}
