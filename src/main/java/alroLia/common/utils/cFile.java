/*
 * Holds a type code, a priority and a payload, and turns them into a frame whose first byte is a
 * header. The constructors fill the payload from an int, a string or a copy of an array.
 * toBytes(int) packs a channel number into the header's top two bits and the type into the low
 * six, which is the layout cFileBlockSender writes and cFileBlockReceiver reads.
 */
package alroLia.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class cFile {
    /**
     * Defaults to normal; the sender overwrites it with the queue it uses, and the receiver sets
     * it to the channel the file arrived on.
     */
    int m_priority = 1;
    int m_type;
    byte[] m_bytes;

    public cFile(int type) {
        m_type = type;
        m_bytes = new byte[0];
    }

    public cFile(int type, int value) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            // DataOutputStream writes the int as four big-endian bytes.
            out.writeInt(value);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        m_type = type;
        m_bytes = baos.toByteArray();
    }

    public cFile(int type, String s) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);

        try {
            // writeUTF puts a two-byte length before the modified UTF-8 bytes.
            out.writeUTF(s);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }

        m_type = type;
        m_bytes = baos.toByteArray();
    }

    public cFile(int type, byte[] bytes) {
        m_type = type;
        m_bytes = new byte[bytes.length];
        if (bytes.length > 0) {
            System.arraycopy(bytes, 0, m_bytes, 0, bytes.length);
        }
    }

    public cFile(int type, byte[] bytes, int offset, int size) {
        m_type = type;
        // A zero size stores null rather than an empty array, and toBytes and the sender both
        // treat null as an empty payload.
        m_bytes = size == 0 ? null : new byte[size];
        if (size > 0) System.arraycopy(bytes, offset, m_bytes, 0, size);
    }


    public int getPriority() {
        return m_priority;
    }

    /**
     * 0 is idle
     * 1 is normal
     * 2 is realtime
     *
     * @param priority 0-2 acceptable values
     */
    public void setPriority(int priority) {
        m_priority = priority;
    }


    public int getType() {
        return m_type;
    }

    public byte[] getBytes() {
        return m_bytes;
    }

    public byte[] toBytes() {
        int size = m_bytes == null ? 0 : m_bytes.length;
        // One extra byte holds the header, so a 4-byte payload gives a 5-byte result.
        size++;
        byte[] result = new byte[size];

        if (result.length > 1) {
            System.arraycopy(m_bytes, 0, result, 1, m_bytes.length);
        }

        result[0] = (byte) m_type;

        return result;
    }

    public byte[] toBytes(int priority) {
        int size = m_bytes == null ? 0 : m_bytes.length;
        size++;
        byte[] result = new byte[size];

        if (result.length > 1) {
            System.arraycopy(m_bytes, 0, result, 1, result.length - 1);
        }

        // Priority 3 with type 5 gives (3 << 6) | 5 = 197; types above 63 lose their high bits.
        result[0] = (byte) ((priority << 6) | (m_type & 0x3F));

        return result;
    }

}
