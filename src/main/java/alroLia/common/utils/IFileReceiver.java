/*
 * Turns incoming raw bytes into a cFile and may throw any Throwable.
 */
package alroLia.common.utils;

public interface IFileReceiver extends IFileConsts {
    cFile onReceivedBytes(byte bytes[]) throws Throwable;
}
