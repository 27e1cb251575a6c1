// Stand-in for the game server, which is not rebuilt here. It speaks the client's protocol on the
// loopback port that res/raw/manifest's Server setting names, and answers each file the client
// sends from what that file asks: client info and session data for the start file, pages built
// with the client's own classes for page requests, its style sheet, and its content files.
package gameserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import alroLia.common.objs.cPage;
import alroLia.common.utils.U;
import alroLia.common.utils.cContentInfo;
import alroLia.common.utils.cFile;
import alroLia.common.utils.cFileBlockReceiver;
import alroLia.common.utils.cFileBlockSender;

public class GameServer implements Runnable {

	public final Pages pages;
	/** Every complete file the client sent, in order. */
	public final Vector<cFile> received = new Vector<cFile>();
	/** Pages served by name before the built-in ones, such as those a test builds. */
	public final Hashtable<String, cPage> servedPages = new Hashtable<String, cPage>();
	/** Content files whose answers wait while their id is here (a test holds one to see the client wait). */
	public final Set<Integer> heldFiles = ConcurrentHashMap.newKeySet();
	/** A client older than this is told its version is invalid. */
	public volatile String minClientVersion = "0";

	private final ServerSocket m_socket;
	private final String m_homePage;
	private final Vector<Connection> m_connections = new Vector<Connection>();
	private final Random m_random = new Random();

	public GameServer() throws Exception {
		pages = new Pages();
		String server = manifest("Server");
		m_socket = new ServerSocket(Integer.parseInt(server.substring(server.lastIndexOf(':') + 1)), 8,
				InetAddress.getByName(server.substring(server.indexOf("://") + 3, server.lastIndexOf(':'))));
		m_homePage = manifest("home-page");
		Thread thread = new Thread(this, "game server");
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		new GameServer();
		System.out.println("game server stand-in on " + manifest("Server"));
		Thread.sleep(Long.MAX_VALUE);
	}

	/** A "name: value" line of res/raw/manifest, the settings the client reads too. */
	public static String manifest(String key) throws IOException {
		for (String line : Files.readAllLines(new File("res/raw/manifest").toPath())) {
			int colon = line.indexOf(':');
			if (colon != -1 && line.substring(0, colon).trim().equals(key)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	public void close() throws IOException {
		m_socket.close();
		for (Connection con : new Vector<Connection>(m_connections)) {
			con.close();
		}
	}

	/** Sends a file to every connected client. */
	public void sendToAll(int type, byte[] bytes) throws IOException {
		for (Connection con : new Vector<Connection>(m_connections)) {
			con.send(type, bytes);
		}
	}

	/** Waits for the n-th file of this type from the client (n from 1), or null after timeoutMs. */
	public cFile await(int type, int n, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received) {
			while (true) {
				int seen = 0;
				for (cFile f : received) {
					if (f.getType() == type && ++seen == n) {
						return f;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				received.wait(left);
			}
		}
	}

	/** A page served by name, else the home page or a page that echoes the request. */
	private cPage page(String app, String name, String[] names, String[] values) throws Exception {
		cPage page = servedPages.get(name);
		return page != null ? page : name.equals(m_homePage) ? pages.home(app, name) : pages.echo(app, name, names, values);
	}

	/** Compares dotted version numbers part by part. */
	static boolean older(String version, String than) {
		String[] a = version.split("\\.");
		String[] b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x < y;
			}
		}
		return false;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Connection con = new Connection(m_socket.accept());
				m_connections.add(con);
				new Thread(con, "game server connection").start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private class Connection implements Runnable {
		private final Socket m_con;
		private final DataOutputStream m_out;
		private final cFileBlockReceiver m_receiver = new cFileBlockReceiver();
		private final cFileBlockSender m_sender = new cFileBlockSender();

		Connection(Socket con) throws IOException {
			m_con = con;
			m_out = new DataOutputStream(con.getOutputStream());
			// a frame is a u16 length: the type byte and block header must fit beside the data
			m_sender.setMaxFileBlockSize(0xFFFF - 5);
		}

		void close() throws IOException {
			m_con.close();
		}

		synchronized void send(int type, byte[] bytes) throws IOException {
			m_sender.sendFile(new cFile(type, bytes));
			byte[] frame;
			while ((frame = m_sender.onSendBytes(0)) != null) {
				m_out.writeShort(frame.length);
				m_out.write(frame);
			}
			m_out.flush();
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(m_con.getInputStream());
				while (true) {
					int len = in.readUnsignedShort();
					if (len == 0xFFFF) {
						break; // the client closes
					}
					byte[] frame = new byte[len];
					in.readFully(frame);
					cFile file = len == 0 ? null : m_receiver.onReceivedBytes(frame);
					if (file != null) {
						synchronized (received) {
							received.add(file);
							received.notifyAll();
						}
						answer(file.getType(), new DataInputStream(new ByteArrayInputStream(file.getBytes())));
					}
				}
			} catch (EOFException e) {
				// the client went away
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				m_connections.remove(this);
				try {
					m_con.close();
				} catch (IOException e) {
				}
			}
		}

		private void answer(int type, DataInputStream in) throws Throwable {
			switch (type) {
			case 1:
				onStart(in);
				break;
			case 3:
				onPageRequest(in);
				break;
			case 4:
				onStyleQuery(in.readInt());
				break;
			case 5:
				onFileRequest(in);
				break;
			case 6:
				System.out.println("client trace: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
				break;
			case 7:
				String app = in.readUTF();
				String mask = in.readUTF();
				System.out.println("upload from " + app + " (" + mask + "): " + in.readInt() + " bytes");
				break;
			case 8:
				onPrecachePort(in.readUTF(), in.readUTF());
				break;
			}
		}

		private void onStart(DataInputStream in) throws IOException {
			in.readInt(); // tag
			in.readInt(); // format
			String clientVersion = in.readUTF();
			for (int i = 0; i < 9; i++) {
				U.readShortString(in); // app, url, os, os version, model, time zone, locale, imei, smsc
			}
			in.readShort(); // screen
			in.readShort();
			in.readLong(); // memory and storage
			in.readLong();
			in.readLong();
			long[] session = new long[6];
			for (int i = 0; i < 6; i++) {
				session[i] = in.readLong();
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(older(clientVersion, minClientVersion));
			out.writeUTF(""); // update url
			out.writeUTF(minClientVersion);
			out.writeUTF(clientVersion); // the latest version
			send(1, bytes.toByteArray());

			// a device or client that had no session gets new ids and keys
			bytes.reset();
			for (int i = 0; i < 6; i += 3) {
				boolean known = session[i] != 0;
				for (int k = i; k < i + 3; k++) {
					out.writeLong(known ? session[k] : m_random.nextLong() & Long.MAX_VALUE);
				}
			}
			out.writeShort(4096);
			send(2, bytes.toByteArray());
		}

		private void onPageRequest(DataInputStream in) throws Throwable {
			String app = in.readUTF();
			in.readShort(); // screen
			in.readShort();
			in.readUTF(); // view id and bounds
			for (int i = 0; i < 4; i++) {
				in.readShort();
			}
			String name = in.readUTF();
			int n = in.readUnsignedShort();
			String[] names = new String[n];
			String[] values = new String[n];
			for (int i = 0; i < n; i++) {
				names[i] = in.readUTF();
				values[i] = in.readUTF();
			}
			send(5, Pages.bytes(page(app, name, names, values)));
		}

		private void onStyleQuery(int id) throws IOException {
			if (id == Pages.STYLE_ID) {
				send(6, pages.styleSheetBytes());
			} else {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				new DataOutputStream(bytes).writeUTF("no style sheet " + id);
				send(4, bytes.toByteArray());
			}
		}

		private void onFileRequest(DataInputStream in) throws Exception {
			int id;
			while ((id = in.readInt()) != -1) {
				short index = in.readShort();
				in.readShort(); // the size the client has
				in.readShort();
				int flags = in.readUnsignedByte();
				while (heldFiles.contains(id) && !m_con.isClosed()) {
					Thread.sleep(10);
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeShort(index);
				out.writeInt(id);
				byte[] data = pages.content.bytes(id);
				if (data == null) {
					send(9, bytes.toByteArray());
					continue;
				}
				cContentInfo info = pages.content.get(id);
				out.writeInt(info.getVersion());
				out.writeShort(info.getWidth());
				out.writeShort(info.getHeight());
				out.writeInt(data.length);
				out.write(data);
				out.writeByte(flags);
				send(8, bytes.toByteArray());
			}
		}

		/** The port is a page: the files it uses, then the style sheet it needs. */
		private void onPrecachePort(String app, String port) throws Throwable {
			cPage page = page(app, port, new String[0], new String[0]);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			page.collectUsedFiles().save(out);
			out.writeShort(1);
			out.writeInt(Pages.STYLE_ID);
			out.writeInt(Pages.STYLE_VERSION);
			out.writeLong(System.currentTimeMillis());
			send(10, bytes.toByteArray());
		}
	}
}
