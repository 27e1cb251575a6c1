/*
 * Packs anchor, relative flag and value into one int (bit 0 flag, bits 1-4 anchor, bits 5 up
 * value), which the other methods unpack.
 */
package alroLia.common.utils;

public class cAncRelative {


	public static int toRelative(int anchor, boolean relative, int value) {
		if ( relative && value < 0)
			value = 0;
		// Anchor 3, relative, 50 gives 6+1+1600 = 1607.
		return ((anchor & 0xf) << 1) + (((value != 0 & relative) ? 1 : 0)) + (value << 5);
	}
	
	public static int getAnchor(int anc) {
		return (anc >> 1) & 15;
	}
	
	public static boolean isAbsolute(int anc) {
		return !isRelative(anc);
	}
	
	public static boolean isRelative(int anc) {
		return (anc & 1) != 0;
	}
	
	public static int toAbsolute(int anc, int size) {
		return isRelative(anc) ? ((anc >> 5) * size / 100): (anc >> 5);
	}
	
	public static int toPercent(int anc) {
		return (anc >> 5);
	}
}
