/*
 * Sends the message to TRACE.trace with "unexpected: " in front of it.
 */
package alroLia.common.utils;

public class cLogger {
	public static void logUnexpected(String msg) {
		TRACE.trace("unexpected: " + msg);
	}
}
