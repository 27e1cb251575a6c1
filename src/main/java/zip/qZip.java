/*
 * Collects deflated bytes in memory. Callers write through getZipStream, then close finishes
 * compression and returns the bytes, which getUnzipStream reads back through an inflater.
 */
package zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/** Compresses a payload (deflate); callers write their own flags and lengths around it. */
public class qZip {
	private final ByteArrayOutputStream m_bytes = new ByteArrayOutputStream();
	private final DeflaterOutputStream m_zip = new DeflaterOutputStream(m_bytes);

	public static DataInputStream getUnzipStream(ByteArrayInputStream in) throws IOException {
		return new DataInputStream(new InflaterInputStream(in));
	}

	public qZip() {
	}

	public OutputStream getZipStream() {
		return m_zip;
	}

	/**
	 * Closing the deflater first writes its remaining data and trailer; reading m_bytes before
	 * that would give a truncated stream. After close the deflater takes no more writes, so one
	 * instance serves one payload.
	 */
	public byte[] close() throws IOException {
		m_zip.close();
		return m_bytes.toByteArray();
	}
}
