package alroLia.common.utils;

/**
 * 16-bit size values: a positive value is pixels, a negative value -p is p percent of the parent
 * size, and 0 means none.
 */
public class cRelative {

	public static boolean isRelative(short v) {
		return v < 0;
	}

	public static boolean isAbsolute(int v) {
		// Only the low 16 bits count, so 0xFFFF reads as -1 and is relative.
		return (short) v >= 0;
	}

	public static boolean isAbsolutePositive(short v) {
		return v > 0;
	}

	public static int toPercent(short v) {
		return -v;
	}

	public static int toAbsolute(short v, int size) {
		// For v = -50 and size 320 this gives 160; multiplying before dividing keeps small
		// percentages.
		return v < 0 ? -v * size / 100 : v;
	}

	/** Cell sizes are read unsigned; the cast to short keeps their meaning. */
	public static int toAbsolute(int v, int size) {
		return toAbsolute((short) v, size);
	}

	public static boolean hasAbsolutePositiveSizeLimit(cSizeLimit l) {
		return (short) l.m_min > 0 || (short) l.m_max > 0;
	}
}
