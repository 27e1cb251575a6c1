/*
 * Command codes for the transport; every value is a multiple of 4, so the two low bits stay clear
 * for a priority under ITransport.MASK_PRIORITY.
 */
package alroLia.common.utils;

public interface ITransportCmds {
    
    public static final int CMD_DISCONNECT = 0;

    public static final int CMD_RESTART = 4;

    public static final int CMD_BYTE = 8;

    public static final int CMD_SHORT = 12;

    public static final int CMD_INT = 16;

    public static final int CMD_LONG = 20;

    public final static int CMD_FILE_W = 28;

    public final static int CMD_FILE_B = 24;

    public static final int CMD_FILE_BLOCK = 32;

    public static final int CMD_TIMEOUT_BYTE = 36;
}
