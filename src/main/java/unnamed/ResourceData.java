/*
 * Groups package-private static arrays as shared data, with no methods of its own.
 */
package unnamed;

/** 数据容器 */
final class ResourceData {

    static short[] ids;

    static String[] urls;

    static byte[] types;

    static byte[][] levels;

    static byte[][] states;

    static byte[][] extras;

    static String[][] texts;
}
