/*
 * Queues files in three priority queues and, on each onSendBytes call, cuts the next frame from
 * the first file of the highest non-empty queue. A file not yet started that fits within the block
 * limit goes out as one frame on channel 3; otherwise its first frame carries the header and a
 * four-byte total size, and later frames only the header. Per-channel offsets keep progress, so a
 * realtime file queued mid-transfer goes first and the partly sent file resumes later, matching
 * the receiver's per-channel state.
 */
package alroLia.common.utils;

import java.util.Vector;

public class cFileBlockSender implements IFileSender {
    private int m_fileCount;

    /**
     * Each queue is locked while a file is added or removed, and m_fileCount changes only while
     * holding that queue and this object.
     */
    private final Vector m_vSendIdle = new Vector();
    private final Vector m_vSendNormal = new Vector();
    private final Vector m_vSendRealtime = new Vector();
    private final int[] fileOffsets = new int[]{0, 0, 0};
    private int m_maxFileBlockSize = 255 - 3;


    @Override
    public int getMaxFileBlockSize() {
        return m_maxFileBlockSize;
    }

    /**
     * 设置系统发送文件的最大块大小。
     *
     * @param value 文件块的最大尺寸
     */
    @Override
    public void setMaxFileBlockSize(int value) {
        m_maxFileBlockSize = value;
    }

    /**
     * 发送一个文件到队列中，默认是普通优先级
     *
     * @param file 文件对象
     */
    @Override
    public void sendFile(cFile file) {
        // The queue chosen here, not any priority set earlier, decides the channel, so this
        // overwrites it.
        file.setPriority(1);

        synchronized (m_vSendNormal) {
            m_vSendNormal.addElement(file);
            synchronized (this) {
                m_fileCount++;
            }
        }
    }

    /**
     * 发送一个文件到队列中，最低优先级
     *
     * @param file 文件对象
     */
    @Override
    public void sendFileIdle(cFile file) {
        file.setPriority(0);

        synchronized (m_vSendIdle) {
            m_vSendIdle.addElement(file);
            synchronized (this) {
                m_fileCount++;
            }
        }
    }

    /**
     * 发送一个文件到队列中，最高优先级
     *
     * @param file 文件对象
     */
    @Override
    public void sendFileRealtime(cFile file) {
        file.setPriority(2);

        synchronized (m_vSendRealtime) {
            m_vSendRealtime.addElement(file);
            synchronized (this) {
                m_fileCount++;
            }
        }
    }

    /**
     * 当要发送的文件队列不为空时，处理队列前面的文件对象，并返回要发送给对方的字节数组，
     * 这是带有优先级编号的文件类型和编号
     *
     * @param maxFileBlockSize 本次发送的块大小上限，大于0时生效
     * @return 处理完成后的要发送给对方的字节流，当要发送的文件队列为空时，返回null
     */
    @Override
    public byte[] onSendBytes(int maxFileBlockSize) {
        if (m_fileCount == 0) return null;

        final Vector vFiles;
        final int sendChannel;

        // Strict order: realtime, then normal, then idle, so lower queues wait while a higher one
        // has files.
        if (m_vSendRealtime.size() > 0) {
            vFiles = m_vSendRealtime;
            sendChannel = 2;
        } else if (m_vSendNormal.size() > 0) {
            vFiles = m_vSendNormal;
            sendChannel = 1;
        } else if (m_vSendIdle.size() > 0) {
            vFiles = m_vSendIdle;
            sendChannel = 0;
        } else {
            return null;
        }

        byte[] textBytes;
        final cFile file = (cFile) vFiles.firstElement();
        final byte[] bytes = file.getBytes();

        final int textOffset = fileOffsets[sendChannel];
        final int fileSize = (bytes == null ? 0 : bytes.length);
        int size = fileSize - textOffset;
        int maxSize = m_maxFileBlockSize;
        // A positive argument can only lower the limit: with the default 252, an argument of 100
        // gives 100, and 0 keeps 252.
        if (maxFileBlockSize > 0 && maxSize > maxFileBlockSize) {
            maxSize = maxFileBlockSize;
        }

        // A 100-byte file under a 252 limit goes as one 101-byte frame, and an empty file becomes
        // a one-byte frame.
        if (textOffset == 0 && fileSize <= maxSize) {
            // 整个文件一次发送，通道号为3
            textBytes = file.toBytes(3);
            size = fileSize;
        } else {
            if (size > maxSize) {
                size = maxSize;
            }

            final int headerSize;
            if (textOffset == 0) {
                // The header byte plus the four-byte total size the receiver reads before the
                // first block's data.
                headerSize = 1 + 4;
            } else {
                headerSize = 1;
            }

            textBytes = new byte[headerSize + size];

            textBytes[0] = (byte) ((sendChannel << 6) | (file.getType() & 0x3F));

            if (textOffset == 0) {
                // Puts the total size in bytes 1 to 4, where the receiver reads it with readInt.
                U.writeInt(fileSize, textBytes, 1);
            }

            System.arraycopy(bytes, textOffset, textBytes, headerSize, size);

            fileOffsets[sendChannel] += size;
        }

        // A 600-byte file with a 252 limit goes out as 252, 252 and 96 payload bytes; after the
        // third, 504 + 96 equals 600, so the offset resets and the file leaves its queue.
        if (textOffset + size == fileSize) {
            fileOffsets[sendChannel] = 0;

            synchronized (vFiles) {
                vFiles.removeElementAt(0);
                synchronized (this) {
                    m_fileCount--;
                }
            }
        }

        return textBytes;
    }


    /**
     * 获取当前发送队列中所有通道的总文件数量
     *
     * @return 返回队列中所有通道中的文件数量的总和
     */
    @Override
    public int getFileCount() {
        return m_fileCount;
    }

    /**
     * 复位所有文件对象的偏移量
     */
    public void resetOffsets() {
        // The queues are kept, so a partly sent file starts over from its first block, the same
        // start the receiver expects after its own reset.
        fileOffsets[0] = 0;
        fileOffsets[1] = 0;
        fileOffsets[2] = 0;
    }

    /**
     * 清空发送队列，并复位所有的文件对象的偏移量
     */
    public void reset() {
        resetOffsets();

        m_vSendIdle.removeAllElements();
        m_vSendNormal.removeAllElements();
        m_vSendRealtime.removeAllElements();
        m_fileCount = 0;
    }
}
