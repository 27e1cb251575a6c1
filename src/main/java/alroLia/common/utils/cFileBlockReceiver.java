/*
 * Rebuilds files from frames made by cFileBlockSender. The header byte's top two bits name a
 * channel: 3 means the frame holds a whole file, while 0 to 2 each carry a file split into blocks,
 * with their own offset, expected size and buffer, so blocks on different channels can interleave.
 * The first block on a channel starts with a four-byte total size. onReceivedBytes returns null
 * until the block that reaches that size arrives, then clears the channel for the next file.
 */
package alroLia.common.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class cFileBlockReceiver implements IFileReceiver {


    private int[] fileOffsets = new int[]{0, 0, 0};
    private int[] fileSizes = new int[]{0, 0, 0};
    private byte[][] files = new byte[3][];

    /**
     * 处理接受到的字节流，并返回一个File对象
     * 如果该File还未接受完整，返回null
     *
     * @param bytes 接受到的字节流
     * @return 返回一个File对象，如果该File还未接受完整，返回null
     * @throws Throwable 处理过程中出现的异常
     */
    @Override
    public cFile onReceivedBytes(byte[] bytes) throws Throwable {
        final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        final int ch = in.readUnsignedByte();
        // The byte is read as 0 to 255, so the shifted and masked channel is always 0 to 3.
        final int channel = (ch >>> 6) & 0x3;
        final int fileType = ch & 0x3F;

        cFile file;
        switch (channel) {
            case 0:
            case 1:
            case 2:
                // The length passed excludes the header byte.
                file = readBlock(in, channel, fileType, bytes.length - 1);
                break;
            case 3:
                file = new cFile(fileType, bytes, 1, bytes.length - 1);
                break;

            default:
                throw new Exception("onReceivedBytes : unknown command");
        }

        return file;
    }

    private cFile readBlock(DataInputStream in, int channel, int fileType, int size) throws Throwable {
        cFile result = null;
        int offset = fileOffsets[channel];
        // Offset 0 means nothing is pending on this channel, so this block must carry the total
        // size, and the data size shrinks by those four bytes.
        if (offset == 0) {
            // 第一块以文件总长度开头
            int fileSize = in.readInt();
            size -= 4;
            if (fileSize < 0) {
                throw new Exception("readBlock : invalid file size");
            }
            fileSizes[channel] = fileSize;
            files[channel] = new byte[0];
        }

        final int fileSize = fileSizes[channel];
        // Rejects a block that would run past the declared total size.
        if (size < 0 || size > fileSize - offset) {
            throw new Exception("readBlock : invalid block size");
        }

        byte[] file = files[channel];
        if (file.length < offset + size) {
            // Grows to fit the block or to double the buffer, whichever is larger, capped at the
            // file size; 1000 bytes in 252-byte blocks give buffers of 252, 504, then 1000. The
            // long arithmetic keeps the doubling from overflowing.
            long capacity = Math.max((long) offset + size, (long) file.length * 2);
            byte[] grown = new byte[(int) Math.min(capacity, fileSize)];
            System.arraycopy(file, 0, grown, 0, offset);
            file = grown;
            files[channel] = file;
        }
        in.readFully(file, offset, size);

        int end;
        // Because of the cap, the buffer is exactly fileSize long here, so the returned payload
        // has no spare bytes.
        if ((end = offset + size) == fileSize) {
            fileOffsets[channel] = 0;
            files[channel] = null;

            result = new cFile(fileType, file);
            // The priority records which channel delivered the file.
            result.setPriority(channel);
        } else {
            fileOffsets[channel] = end;
            Thread.yield();
        }

        return result;
    }

    /**
     * 用于复位接收器
     */
    public void reset() {
        fileOffsets[0] = 0;
        fileOffsets[1] = 0;
        fileOffsets[2] = 0;

        fileSizes[0] = 0;
        fileSizes[1] = 0;
        fileSizes[2] = 0;

        files[0] = null;
        files[1] = null;
        files[2] = null;
    }

    /**
     * 返回正在接受指定通道的可能已经被部分接收到的文件对象的接收位置
     *
     * @param priority 接受的通道的优先级
     * @return 返回一个文件对象的接收位置
     */
    public int getReceivingPos(int priority) {
        return fileOffsets[priority];
    }

    /**
     * 返回正在接受指定通道的可能已经被部分接收到的文件对象的大小
     *
     * @param priority 接受的通道的优先级
     * @return 返回一个文件对象的大小
     */
    public int getReceivingSize(int priority) {
        final byte[] buffer = files[priority];
        // Reports 0 when no file is in progress on that channel.
        return buffer == null ? 0 : fileSizes[priority];
    }


}
