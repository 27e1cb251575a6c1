/*
 * TCP transport for the client. open starts a reader thread that connects to the host and port
 * taken from the URL and creates a cSocketSendThread for outgoing data. The reader then reads
 * frames (an unsigned 16-bit length, then the payload) into a cFileBlockReceiver, which assembles
 * cFile messages for the receiver. Outgoing files are queued in a cFileBlockSender as normal, idle
 * or realtime, and each call wakes the send thread. terminate, reached on read errors, send errors
 * or outside calls, stops both sides, resets both block buffers, notifies the receiver and
 * releases the connection to the platform.
 */
package android.impl.poker_release3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import alroLia.common.utils.ITransport;
import alroLia.common.utils.ITransportCmds;
import alroLia.common.utils.ITransportReceiver;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.cFile;
import alroLia.common.utils.cFileBlockReceiver;
import alroLia.common.utils.cFileBlockSender;
import alroLia.common.utils.cInputStream;
import alroLia.common.utils.cOutputStream;

class cSocketCon implements Runnable, ITransport, ITransportCmds {
	int _openCounter;
	private ITransportReceiver m_receiver;
	private String m_url;
	private Socket m_con;
	private cInputStream m_cis;
	private cOutputStream m_cos;
	private cPlatform m_platform;
	private boolean m_waitConnection = true, m_running;
	private String m_lastError;
	/**
	 * Updated on every length header and every chunk read, and exposed through getTimeLastReceive.
	 */
	private long m_timeLastReceive;
	private final cFileBlockReceiver m_fileReceiver = new cFileBlockReceiver();
	private final cFileBlockSender m_fileSender = new cFileBlockSender();
	private cSocketSendThread m_socketSendThread;
	int m_openCounter;
	long m_openTime;

	public cSocketCon(cPlatform platform, String url, ITransportReceiver receiver) {
		m_platform = platform;
		m_url = url;
		m_receiver = receiver;
	}

	public long getTimeLastReceive() {
		return m_timeLastReceive;
	}

	@Override
	public void open() {
		// Calling open again while running starts no second reader.
		if (!m_running) {
			_openCounter++;
			m_openCounter++;
			m_openTime = System.currentTimeMillis();
			TRACE.trace("opening connection: time="+m_openTime);
			m_running = true;
			new Thread(this).start();
		}
	}

	@Override
	public void run() {
		TRACE.trace("******      cSocketCon.run : BEGIN");
		try
		{
			boolean m_discon = false; 

			try {
				TRACE.trace("url: "+m_url);
				// A socket left over from an earlier run is closed first.
				Socket con = m_con;
				m_con = null;
				if (con != null) {
					// close previous
					try {
						con.close();
					} catch (Throwable err) {
						err.printStackTrace();
					}
				}
				m_receiver.onConnectionInit(this, m_url);

				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				m_con = _openSocket(m_url);

				InputStream dis = m_con.getInputStream();
				OutputStream dos = m_con.getOutputStream();
				m_cis = new cInputStream(dis);
				m_cos = new cOutputStream(dos);

				DataInputStream nis = new DataInputStream(dis);
				DataOutputStream nos = new DataOutputStream(dos);
				m_socketSendThread = new cSocketSendThread(this, m_fileSender, nos);
				// Synchronized with terminate, so a terminate that happened while connecting is
				// seen here. The send side is then stopped and the read loop is skipped.
				synchronized (this) {
					if (!m_running) {
						// terminated while opening
						m_socketSendThread.disconnect();
						dis.close();
					}
				}
				
				m_discon = false;
				while (m_running) {
					// read Msg 
					int len = nis.readUnsignedShort();
					m_timeLastReceive = System.currentTimeMillis();
					if (len > 0) {
						byte[] b = new byte[len];
						int ofs = 0;
						while (len > 0) {
							// A read may return fewer bytes than asked, so a 300-byte frame can
							// arrive as 200 and then 100. A return of -1 means the peer closed in
							// the middle of a frame.
							int bb = nis.read(b, ofs, len);
							if (bb == -1) {
								throw new EOFException();
							}
							ofs += bb;
							len -= bb;
							m_timeLastReceive = System.currentTimeMillis();
							m_platform.onProgressChanged();
						}
						cFile f = m_fileReceiver.onReceivedBytes(b);
						// The receiver returns null until a whole file has been assembled from its
						// blocks.
						if (f != null) {
							// onConnect fires on the first complete file, not when the socket
							// opens. m_discon then tells the error callback whether that point was
							// reached.
							if (!m_discon) {
								// first packet receive
								m_discon = true;
								m_receiver.onConnect(m_url);
								m_discon = true;
							}
							onReceivedFile(f);
						}
					}
				}

			} catch (Throwable err) {
				TRACE.trace("connection exception: m_openTime="+m_openTime+" m_openCounter="+m_openCounter+" _openCounter="+_openCounter);
				err.printStackTrace();
				m_lastError = err.toString();
				// Errors that arrive after terminate are not reported.
				if (m_running) {
					m_receiver.onConnectionError(m_url, err.toString(), m_discon);
				}
			} finally {
				// Ensures cleanup on every exit path of the reader.
				terminate();
			}
		}
		finally {
			TRACE.trace("******      cSocketCon.run : END");
		}
	}
	
	private Socket _openSocket(String url) throws Exception {
		try {
				int i = url.indexOf("://");
				int j = url.lastIndexOf(':');
				String host;
				if (i == -1) {
					host = url.substring(0, j);
				} else {
					host = url.substring(i + 3, j);
				}
				int port = Integer.parseInt(url.substring(j+1));
				return new Socket(host, port);
		} catch (Throwable err) {
			throw err;
		}
	}	

	private void onReceivedFile(cFile f) {
		if (m_running) {
			m_receiver.onReceivedFile(this, f.getType(), f.getBytes());
		}
	}

	@Override
	synchronized
	public void terminate() {
		// The flag makes terminate act only once, even when the reader and the send thread fail
		// together.
		if (m_running) {
			m_running = false;
			TRACE.trace("terminate connection: m_openTime="+m_openTime+" m_openCounter="+m_openCounter+" _openCounter="+_openCounter);
			// The disconnect callback is sent only if a socket was actually opened.
			boolean discon = m_con != null;
			if (m_socketSendThread != null) {
				m_socketSendThread.disconnect();
			}
			if (m_cis != null) {
				m_cis = null;
			}
			if (m_cos != null) {
				m_cos = null;
			}
			if (m_con != null) {
				try {
					m_con.close();
				} catch (Throwable err) {
					err.printStackTrace();
				}
				m_con = null;
			}
			m_fileReceiver.reset();
			m_fileSender.reset();
			if (discon) {
				m_receiver.onConnectionDisconnect(m_url);
			}
			m_platform.closeConnection(this);
		}
	}

	public void onSendError(cSocketSendThread sst) {
		// Errors from a send thread of an earlier open are ignored.
		if (sst == m_socketSendThread) {
			terminate();
		}	
	}

	@Override
	public void queryDisconect() {
		// Queues cFile(0) as realtime, ahead of normal traffic.
		sendFileRealtime(new cFile(0));
	}

	@Override
	public boolean isWaitConnection() {
		return m_waitConnection;
	}

	@Override
	public boolean isRunning() {
		// Both the platform and this connection must be running.
		return m_platform.isRunning() && m_running;
	}

	@Override
	public long getTrafficIn() {
		// Valid only while connected: m_cis and m_cos are null before the connection is made and
		// after terminate.
		return m_cis.getCounter();
	}

	@Override
	public long getTrafficOut() {
		return m_cos.getCounter();
	}

	@Override
	public String getLastError() {
		return m_lastError;
	}

	public int getMaxFileBlockSize() {
		return m_fileSender.getMaxFileBlockSize();
	}

	@Override
	public void setMaxFileBlockSize(int size) {
		m_fileSender.setMaxFileBlockSize(size);
	}

	@Override
	public void sendFile(cFile f) {
		// Before the send thread exists, the file is only queued.
		m_fileSender.sendFile(f);
		if (m_socketSendThread != null) {
			m_socketSendThread.wakeupSendingThread();
		}
	}

	@Override
	public void sendFileIdle(cFile f) {
		m_fileSender.sendFileIdle(f);
		if (m_socketSendThread != null) {
			m_socketSendThread.wakeupSendingThread();
		}
	}

	@Override
	public void sendFileRealtime(cFile f) {
		m_fileSender.sendFileRealtime(f);
		if (m_socketSendThread != null) {
			m_socketSendThread.wakeupSendingThread();
		}
	}

	@Override
	public int getReceivingPos(int type) {
		return m_fileReceiver.getReceivingPos(type);
	}

	@Override
	public int getReceivingSize(int type) {
		return m_fileReceiver.getReceivingSize(type);
	}
	
}
