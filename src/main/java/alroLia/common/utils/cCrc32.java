package alroLia.common.utils;

import java.util.zip.CRC32;

public class cCrc32 {
	/** The CRC-32 of PNG chunks and zlib. */
	public static int crc32(byte[] data, int offset, int length) {
		CRC32 crc = new CRC32();
		crc.update(data, offset, length);
		// The cast keeps all 32 bits, so CRCs of 2^31 or more turn negative.
		return (int) crc.getValue();
	}
}
