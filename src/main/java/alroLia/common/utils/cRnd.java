/*
 * Shares one java.util.Random for bounded non-negative ints and random longs.
 */
package alroLia.common.utils;

import java.util.Random;

public class cRnd
{
	private static final Random _random=new Random();

	/**
	 * Masking the sign keeps results in 0..range-1; range 0 throws.
	 */
	public static int rnd(int range) { int nRet=0; nRet=(_random.nextInt()&0x7FFFFFFF)%range; return nRet; }
	public static long rndLong() { return _random.nextLong(); }

	public long rndLongNotZero()
	{
		long nRet;
		do { nRet=rndLong(); } while (0==nRet);
		return nRet;
	}
}
