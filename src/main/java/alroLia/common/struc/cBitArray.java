/*
 * Stores a fixed count of bits packed eight per byte, least significant bit first, so bit i lives
 * in byte i/8 under mask 1 << (i%8). Callers size it with setSize before reading or writing bits.
 * fillInRadius treats the bits as a row-major grid of a given width.
 */
package alroLia.common.struc;

public class cBitArray {
    /**
     * 位数据
     */
    byte[] m_data;

    int m_iSize = 0;

    public int getSize() {
        return m_iSize;
    }

    public void setSize(int size) {
        // Rounds the bit count up to whole bytes, e.g. 10 bits need (10+7)>>3 = 2 bytes.
        int bytes = (size + 7) >> 3;
        if (m_data == null || m_data.length != bytes) {
            byte[] bits = m_data;
            m_data = new byte[bytes];
            // Old bits are copied only when growing from a non-zero size; shrinking to a new byte
            // count leaves a fresh all-zero array.
            if (size > m_iSize && m_iSize > 0) {
                System.arraycopy(bits, 0, m_data, 0, bits.length);
            }
        }
        m_iSize = size;
    }

    public byte[] getBytes() {
        return m_data;
    }

    public void setBytes(byte[] data) {
        // The bytes are copied, but m_iSize is left unchanged.
        m_data = new byte[data.length];
        System.arraycopy(data, 0, m_data, 0, m_data.length);
    }

    public int getBit(int idx) {
        // Only the low bit is kept after a shift of at most 7, so the byte's sign extension does
        // no harm; e.g. idx 10 reads byte 1, bit 2.
        return m_data[idx >> 3] >>> (idx & 7) & 0x1;
    }

    public void setBit(int idx, int bit) {
        final int n = idx >>> 3;
        final int m = idx & 7;
        if (bit == 0) {
            m_data[n] = (byte) (m_data[n] & ~(1 << m));
        } else {
            m_data[n] = (byte) (m_data[n] | (1 << m));
        }
    }

    /**
     * Sets the cells of a diamond of Manhattan radius around (x, y), clamped to the grid; the row
     * count is getSize()/width, so width must be positive.
     */
    public void fillInRadius(int x, int y, int width, int radius, int value) {
        final int fromY = Math.max(0, y - radius);
        final int toY = Math.min(getSize() / width - 1, y + radius);
        for (int row = fromY; row <= toY; row++) {
            // The half-width shrinks with row distance: with radius 2, a row one away covers
            // columns x-1..x+1.
            int r = radius - Math.abs(y - row);
            int fromX = Math.max(0, x - r);
            int toX = Math.min(width - 1, x + r);
            for (int col = fromX; col <= toX; col++) {
                setBit(row * width + col, value);
            }
        }
    }

    /**
     * This also sets the padding bits past m_iSize in the last byte.
     */
    public void setAllBits(int value) {
        byte b = (byte) ((value == 0) ? 0x00 : 0xFF);
        for (int i = 0; i < m_data.length; i++) {
            m_data[i] = b;
        }
    }
}
