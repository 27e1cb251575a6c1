package alroLia.common.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class cInputStream extends InputStream {

	private InputStream m_is;

	/**
	 * Counts bytes delivered through this stream, including skipped ones.
	 */
	private long m_counter = 0;

	public long getCounter() {
		return m_counter;
	}

	public cInputStream(InputStream is) {
		m_is = is;
	}

	/**
	 * Mark and reset do nothing, matching markSupported returning false.
	 */
	public synchronized void mark(int minBufSize) {

	}

	public synchronized void reset() {

	}

	public int read() throws IOException {
		int res = m_is.read();
		if (res != -1) {
			m_counter++;
		} else {
			new EOFException();
		}
		return res;
	}
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}
	public int read(byte[] b,int off,int len) throws IOException {
		if (b == null) {
		    throw new NullPointerException();
		} else if (off < 0 || len < 0 || len > b.length - off) {
		    throw new IndexOutOfBoundsException();
		} else if (len == 0) {
		    return 0;
		}

		int c = read();
		if (c == -1) {
		    return -1;
		}
		b[off] = (byte)c;

		int i = 1;
		try {
			// Reads byte by byte so each byte updates the counter; stops early at end of stream.
			for (int l=len; (i<l) && ((c = read()) != -1); i++) {
				b[off + i] = (byte)c;
			}
		} catch (IOException ee) {
		    
		}
		// Returns how many bytes were filled, which is less than len if the stream ended.
		return i;
	}

	public long skip(long n) throws IOException {
		if (n > 0) {
			// A skip beyond what available reports fails rather than skipping partly.
			long m = Math.min(n, available());
			
			if (n > m) {
				throw new EOFException();
			}
			m_counter += n;
			
		}
		
		return m_is.skip(n);
	}

	public int available() throws IOException {
		return m_is.available();
	}

	public void close() throws IOException {
		m_is.close();
	}

	public boolean markSupported() {
		return false;
	}

}
