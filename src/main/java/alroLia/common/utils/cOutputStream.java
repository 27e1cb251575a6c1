/*
 * Forwards every write, flush and close to the wrapped stream and counts the bytes written, so
 * getCounter gives the size written so far.
 */
package alroLia.common.utils;

import java.io.IOException;
import java.io.OutputStream;

public class cOutputStream extends OutputStream {

	private OutputStream m_os;

	/** Counts bytes written through this stream. */
	private long m_counter = 0;

	public long getCounter() {
		return m_counter;
	}

	public cOutputStream(OutputStream os) {
		m_os = os;
	}

	public void write(int b) throws IOException {
		m_os.write(b);
		m_counter++;
	}

	/**
	 * len is added only after the wrapped write returns, so the bytes of a write that throws are
	 * not counted.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		m_os.write(b, off, len);
		m_counter += len;
	}

	public void flush() throws IOException {
		m_os.flush();
	}

	public void close() throws IOException {
		m_os.close();
	}
}
