/*
 * Global switches that turn form, scroll, move and general animation on or off.
 */
package alroLia.common;

public class cAnimConfig
{
	public static boolean _bFormAnimation = true;
	public static boolean _bScrollAnimation = true;
	public static boolean _bMoveAnimation = true;
	public static boolean _bAnimation = true;
}
