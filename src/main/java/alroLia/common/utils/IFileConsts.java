/*
 * Codes for the file command and for its block priorities.
 */
package alroLia.common.utils;

public interface IFileConsts {
    public final static int CMD_FILE = 0x03;

    public final static int CMD_FILE_BLOCK_IDLE = 0x00;

    public final static int CMD_FILE_BLOCK_NORMAL = 0x01;

    public final static int CMD_FILE_BLOCK_REALTIME = 0x02;
}
