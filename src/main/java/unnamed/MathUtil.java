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
		return Math.abs(v);
	}

	/**
	 * 求较大值
	 */
	public static int getMaxInt(int a, int b) {
		return Math.max(a, b);
	}

	/**
	 * 求幂值
	 */
	public static long powLong(int base, int exponent) {
		long result = 1;
		int counter = 0;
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
