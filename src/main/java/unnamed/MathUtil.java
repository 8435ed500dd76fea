/*
 * Static integer helpers: absolute value, maximum, bounded random, rounding, powers and
 * first-index searches over byte, int and long arrays. Several methods are aliases that delegate
 * to one another, and randomInt draws from the single shared Random field.
 */
package unnamed;

import java.util.Random;

/**
 * 常用算法
 */
public final class MathUtil {

	static {
		// 创建随机数生成器
		new Random();
	}

	/**
	 * 求绝对值
	 */
	public static int getAbsInt(int v) {
		// Integer.MIN_VALUE has no positive int, so Math.abs returns it unchanged.
		return Math.abs(v);
	}

	/**
	 * 求较大值
	 */
	public static int getMaxInt(int a, int b) {
		return Math.max(a, b);
	}

	/** 随机数生成器 */
	private static final Random random = new Random();

	/**
	 * 求绝对值
	 */
	public static int abs(int v) {
		// Same as Math.abs, including -Integer.MIN_VALUE overflowing back to Integer.MIN_VALUE.
		return v < 0 ? -v : v;
	}

	public static int absInt(int v) {
		return abs(v);
	}

	/**
	 * 求较大值
	 */
	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/**
	 * 0 到 bound - 1 的随机数（bound 不大于 0 时为 0）
	 */
	public static int randomInt(int bound) {
		if (bound <= 0) {
			return 0;
		}
		return random.nextInt(bound);
	}

	/**
	 * 一半（保留小数）
	 */
	public static float halve(int v) {
		// Dividing by a float keeps the fraction: 7 gives 3.5.
		return v / 2f;
	}

	/**
	 * 四舍五入：1.5 gives 2, 0.5 gives 1, -0.5 gives 0.
	 */
	public static int round(float v) {
		return (int) Math.floor(v + 0.5f);
	}

	/**
	 * The threshold a stored value stands for; the value is the threshold itself.
	 */
	public static long computeThreshold(long value) {
		return value;
	}

	/**
	 * 求幂值
	 */
	public static long powLong(int base, int exponent) {
		long result = 1;
		int counter = 0;
		// An exponent of zero or less leaves result at 1; overflow wraps silently, so powLong(2,
		// 64) returns 0.
		while (counter < exponent) {
			result *= base;
			counter++;
		}
		return result;
	}

	public static int absOf(int value) {
		return MathUtil.abs(value);
	}

	/**
	 * 计算Byte数组索引
	 */
	public static int indexOfByte(int payment, byte[] array) {
		int i = 0;
		// 保存找到的序列
		int result = -1;
		while (i < array.length) {
			// Returns the first matching index or -1, including for an empty array; the byte is
			// widened to int, so a value such as 200 can never match.
			if (array[i] == payment) {
				result = i;
				break;
			}
			i++;
		}
		return result;
	}

	/**
	 * 计算Int数组索引
	 */
	public static int indexOfInt(int type, int[] array) {
		int i = 0;
		int result = -1;
		while (i < array.length) {
			if (array[i] == type) {
				result = i;
				break;
			}
			i++;
		}
		return result;
	}

	/**
	 * 计算Long数组索引
	 */
	public static int indexOfLong(long type, long[] array) {
		int i = 0;
		// 保存找到的序列
		int result = -1;
		while (i < array.length) {
			if (array[i] == type) {
				result = i;
				break;
			}
			i++;
		}
		return result;
	}


}
