/*
 * Holds package-wide static key, name and value arrays, with no methods.
 */
package unnamed;

/** 表数据 */
final class TableData {

    static short[] keys;

    static String[][] names;

    static byte[][] values;
}
