/*
 * Acts as the client core between the platform and the view: it takes lifecycle, key, pointer and
 * render callbacks from the platform, receives typed files from the transport, and passes each on
 * to the view, the style sheet code or the session code. Rendering has three phases. First comes a
 * frame-rate probe of at least one second, then `init()` loads a start page, and after that frames
 * go to the view renderer. Key events update a pending flag set that is copied into the working
 * set once per frame. Storage holds the language, the measured frame rate, style sheets and their
 * configs, and two session records. On each connection, `onConnectionInit` loads the stored
 * session values before sending them in the start file.
 */
package alroLia.client;

import client.IClentEventHandler;
import client.IClient;
import client.IClientPlatform;
import client.IGraphics;
import client.IImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import alroLia.common.cAnimConfig;
import alroLia.common.objs.cApp;
import alroLia.common.objs.colors.cPalette;
import alroLia.common.objs.colors.cPalettes;
import alroLia.common.objs.font.cFontPool;
import alroLia.common.objs.font.cFontset;
import alroLia.common.objs.objs.cElem;
import alroLia.common.objs.renderable.cSimpleImage;
import alroLia.common.objs.style.cSkin;
import alroLia.common.objs.style.cSkins;
import alroLia.common.objs.style.cStyleSheet;
import alroLia.common.script.cEngine;
import alroLia.common.script.utils;
import alroLia.common.utils.ITransport;
import alroLia.common.utils.ITransportQuery;
import alroLia.common.utils.ITransportReceiver;
import alroLia.common.utils.IView;
import alroLia.common.utils.IViewRender;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.U;
import alroLia.common.utils.cByteUtils;
import alroLia.common.utils.cDebugConsole;
import alroLia.common.utils.cFile;
import alroLia.common.utils.cFileCache;
import alroLia.common.utils.cFilesInfo;
import alroLia.common.utils.cRenderUtils;
import alroLia.common.utils.cStrUtils;
import alroLia.consts.cKeyConst;

/**
 * Besides the platform callbacks, it answers the transport and the view through getters for tick,
 * pointer, key and session state. Much of that state is plain fields with no locking.
 */
public class cClient implements IClentEventHandler, ITransportReceiver, ITransportQuery, IClient {

	/**
	 * Storage keys for the three 24-byte session records. DSE and DSL both hold the device record:
	 * DSE is read first and DSL is only a fallback. The CS key holds the client record.
	 */
	public static final String DSE_FILE = "sd_dse";
	public static final String DSL_FILE = "sd_dsl";
	public static final String CS_FILE = "sd_cs";

	private cView m_view;
	private IViewRender m_render;

	// fps test
	private int m_fpsTest;
	/**
	 * A 6x6 tile that `renderFpsTest` repeats across the whole screen during the probe.
	 * `m_fpsTestImageR` wraps it for `cRenderUtils`.
	 */
	private IImage m_fpsTestImage;
	private cSimpleImage m_fpsTestImageR;
	/**
	 * Deadline for drawing the frame-rate number in the corner, set to five seconds after
	 * construction.
	 */
	private long m_showFps;
	/**
	 * Rate measured in this run. `m_fpsTest` may instead hold the value read from storage in the
	 * constructor.
	 */
	private int m_fpsTest0;

	/**
	 * Set only at the end of a successful `init()`. Until then `onRender` draws the probe or the
	 * plain initializing screen.
	 */
	private boolean m_initalized;
	private boolean m_fpsChecked;
	private int m_fpsFrames;
	private long m_fpsTime;

	/** переменная, показывающая период проверки обновления нажатых кнопок */
	public int m_gameKeyRepeatTime = 250;
	/** переменная, показывающая период проверки обновления нажатых кнопок */
	public int m_gameKeyRepeatInterval = 50;
	/**
	 * Default mask is 30 (bits 2, 4, 8 and 16). Flags inside the mask count as game keys: they are
	 * not forwarded to the view on press, and their repeat is throttled by `isReadyGameKeys`.
	 */
	public int m_gameKeysMask = (2 | 4 | 8 | 16);
	/**
	 * Key events change only `m_keyFlagsQuery`. `onRender` copies it into `m_keyFlags` when they
	 * differ, so key queries made during one frame all see the same snapshot.
	 */
	private int m_keyFlags;
	private int m_keyFlagsQuery;
	private boolean m_paused;
	/**
	 * Counts how many times `getGameKeyFlags` has returned keys since the last reset. At 0 the
	 * next check fires at once, at 1 it waits `m_gameKeyRepeatTime`, and from then on it waits
	 * `m_gameKeyRepeatInterval`.
	 */
	private int m_gameKeysRepeat;
	private long m_gameKeysTime;
	private int m_tick = 0;
	/**
	 * Monitor for `waitForTick` and `notifyTick`, which increments `m_tick` under it.
	 */
	private final Object m_syncTick = new Object();
	/**
	 * Static frame counter that drives the busy dot in `renderProgress`. It is shared by every
	 * instance.
	 */
	private static int _liveTick;
	public boolean __event = false;
	private long __paintTimeFirst;
	private boolean __waitEvent;
	private String __storage;
	private String __heap;
	private cApp m_app0;
	private IClientPlatform m_platform;
	private cDebugConsole m_debugConsole;
	private ITransport m_transport;

	/**
	 * Time at which the last `onRender` finished. It starts at construction time, so
	 * `getPaintTimeout` before the first frame counts from construction.
	 */
	private long m_paintTimeout = System.currentTimeMillis();

	private String m_ip;
	private long m_csid;
	private long m_dsid;

	private String m_lang;

	/**
	 * The order matters. The engine and the language exist before the file cache and the view are
	 * built, and the render wraps the view before `setRender` links it back.
	 */
	public cClient(IClientPlatform platform) {
		this.m_platform = platform;

		m_debugConsole = new cDebugConsole(false, true);

		m_transport = m_platform.queryTransport(this);

		m_engine = cEngine.newEngine(null);

		loadLang();

		m_fileCache = new cFileCache(platform, this);

		m_view = new cView(this);
		m_render = new cViewRender(m_view);

		m_view.setRender(m_render);

		// A stored rate from an earlier run is used only when at least four bytes were saved.
		// Otherwise `m_fpsTest` stays 0 until the probe ends.
		byte[] data = m_platform.getStorage().load("fps");
		if (data != null) {
			if (data.length >= 4) {
				m_fpsTest = cByteUtils.readInt(data, 0);
			}
		}

		m_fpsTestImage = platform.newImage(6, 6);
		// fill black
		IGraphics g = m_fpsTestImage.getGraphics();
		g.setColor(0x40000000);
		g.fillRect();

		m_fpsTestImageR = new cSimpleImage(m_fpsTestImage);

		m_showFps = System.currentTimeMillis() + 5000;
	}

	/**
	 * Any `Throwable` from the render is swallowed, and the answer is then false.
	 */
	@Override
	public boolean isNeedRepaint() {
		boolean needAnimation = false;
		try {
			needAnimation = m_render.isNeedAnimation();
		} catch (Throwable t) {
		}
		return needAnimation;
	}

	/**
	 * Leaves `m_lang` null when nothing is stored.
	 */
	private void loadLang() {
		byte[] data = m_platform.getStorage().load("cfg_lang");
		if (data != null) {
			m_lang = U.fromBytes(data);
		}
		TRACE.trace("loadLang: " + m_lang);
	}

	/**
	 * A null language deletes the stored key instead of saving an empty value.
	 */
	private void saveLang() {
		if (m_lang == null) {
			m_platform.getStorage().remove("cfg_lang");
		} else {
			m_platform.getStorage().save("cfg_lang", U.toBytes(m_lang));
		}
		TRACE.trace("saveLang: " + m_lang);
	}

	@Override
	public boolean isRunning() {
		return m_platform.isRunning();
	}

	@Override
	public boolean isPaused() {
		return m_paused;
	}

	@Override
	public IClientPlatform getPlatform() {
		return m_platform;
	}

	@Override
	public boolean hasConnection() {
		ITransport transport = m_transport;
		return transport != null && transport.isRunning();
	}

	public boolean isWaitConnection() {
		ITransport transport = m_transport;
		return transport != null && transport.isWaitConnection();
	}

	/**
	 * Creates the transport again after `closeTransport` has cleared it, and calls `open()` on
	 * every call, not only the first.
	 */
	@Override
	public ITransport getTransport() {
		if (m_transport == null) {
			m_transport = m_platform.queryTransport(this);
		}
		m_transport.open();
		return m_transport;
	}

	/**
	 * Clearing the field makes the next `getTransport` query the platform for a new transport.
	 */
	@Override
	public void closeTransport() {
		if (m_transport != null) {
			m_transport.terminate();
		}
		m_transport = null;
	}

	@Override
	public int getTick() {
		return m_tick;
	}

	@Override
	public void onStart() {
		utils.str_num_short(1060, ",", " ", "KMB"); // just warmup
		utils.str_num_short(1065, ",", " ", "KMB"); // just warmup

		m_render.canvasInvalidated();

		m_paused = false;
	}

	/**
	 * Pausing and closing happen while holding the render's sync object, so they cannot interleave
	 * with code that holds the same lock. The tick notification afterwards wakes any thread
	 * blocked in `waitForTick`.
	 */
	@Override
	public void onStop() {
		synchronized (m_render.getSyncObject()) {
			m_paused = true;
			m_view.inputCancel();
			m_view.close();
			m_fileCache.close();
		}
		notifyTick();
	}

	@Override
	public void onPause() {
		m_paused = true;
	}

	@Override
	public void onResume() {
		m_render.canvasInvalidated();
		m_paused = false;
	}

	/**
	 * The click range is a tenth of the shorter side, at least 64. For example, 480x800 gives
	 * max(64, 48) = 64, while 1080x1920 gives 108.
	 */
	@Override
	public void onSizeChanged(int w, int h) {
		m_view.updateCoords(0, 0, w, h);
		m_clickRange = Math.max(64, Math.min(w, h) / 10);
	}

	/**
	 * Tries three page sources in turn: the `pg_offline.f` entry in storage, then the resource of
	 * the same name, then a page request built from the app properties and sent to the server. A
	 * failure in either of the first two is printed and the next source is tried.
	 */
	public void init() {
		__event = false;
		try {
			m_view.setLocation(0, 0, m_platform.getWidth(), m_platform.getHeight());

			// try to load offline
			boolean offlineLoaded = false;
			// The stored bytes are handed to the view both as a stream and as the raw array.
			try {
				byte[] offline = m_platform.getStorage().load("pg_offline.f");
				if (offline != null) {
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(offline));
					m_view.onReceivedPage(dis, offline, true);
					offlineLoaded = true;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// try to load offline from resource
			if (!offlineLoaded) {
				// The resource is read into an array sized by `available()`, then reopened over
				// that array, so it can be passed in the same stream-plus-bytes form as the stored
				// copy.
				try {
					InputStream resOffline = m_platform.getResources().loadResourceFile("pg_offline.f");
					if (resOffline != null) {
						DataInputStream dis = new DataInputStream(resOffline);
						byte[] offline = new byte[dis.available()];
						dis.readFully(offline);

						dis = new DataInputStream(new ByteArrayInputStream(offline));
						m_view.onReceivedPage(dis, offline, true);
						offlineLoaded = true;
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}

			// create from app-settings
			if (!offlineLoaded) {
				String appName = m_platform.getAppProperty("app-name");
				String tittle = m_platform.getAppProperty("home-page");
				if (appName != null && appName.length() > 0) {
					// Writes, in order: app name, screen width and height, an empty string, a
					// rectangle 0,0,width,height, the home-page title, and a closing zero short.
					// These go out as transport file type 3. Nothing is sent when `app-name` is
					// missing or empty.
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(bas);
					dos.writeUTF(appName);
					dos.writeShort(m_platform.getWidth());
					dos.writeShort(m_platform.getHeight());
					dos.writeUTF("");
					dos.writeShort(0);
					dos.writeShort(0);
					dos.writeShort(m_platform.getWidth());
					dos.writeShort(m_platform.getHeight());
					dos.writeUTF(tittle == null ? "" : tittle);
					dos.writeShort(0);
					byte[] offline = bas.toByteArray();
					bas.reset();

					getTransport().sendFile(new cFile(3, offline));
				}
			}

			// Reached only when nothing above threw. Sending the type-3 request also counts as
			// success, even though no page has arrived yet.
			m_initalized = true;
		} catch (Throwable t) {
			// `m_initalized` stays false here. `onRender` then keeps drawing the initializing
			// screen and does not call `init()` again.
			t.printStackTrace();
			__paintTimeFirst = 0;
			__waitEvent = true;
			__event = false;
		}
	}

	/** wait for render tick for <i>ms</i> or tick signal */
	public void waitForTick(int ms) {
		try {
			synchronized (m_syncTick) {
				// `Object.wait` returns on timeout, on `notifyAll` from `notifyTick`, or
				// spuriously. With ms of 0 it waits with no time limit.
				m_syncTick.wait(ms);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void waitForTick() {
		try {
			synchronized (m_syncTick) {
				m_syncTick.wait();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Called at the end of every `onRender` and from `onStop`, so waiters wake once per frame.
	 * `getTick` reads the counter without the lock.
	 */
	private void notifyTick() {
		synchronized (m_syncTick) {
			m_tick++;
			m_syncTick.notifyAll();
		}
	}

	/**
	 * Milliseconds since the last frame finished. The long difference is cut to int.
	 */
	@Override
	public int getPaintTimeout() {
		long t = System.currentTimeMillis();
		int timeout = (int) (t - m_paintTimeout);
		return timeout;
	}

	/**
	 * Advances element animation and movement only. Unlike `onUpdate`, it does not update the
	 * view.
	 */
	@Override
	public void onUpdateBackground() {
		try {
			cElem._processAnimation();
			cElem._processMoving();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * The view update runs after animation and movement have advanced.
	 */
	@Override
	public void onUpdate() {
		try {
			cElem._processAnimation();
			cElem._processMoving();
			if (m_view != null) {
				m_view.onUpdate();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Each call runs one of three branches. After `init` it renders normally. Before `init` and
	 * before the probe is done, it counts a probe frame. Otherwise it paints the initializing
	 * screen. The finally block ticks and stamps the paint time on every path, including the early
	 * returns.
	 */
	@Override
	public void onRender(IGraphics g) {
		try {
			if (m_initalized) {
				// Bumped once per rendered frame, so the file cache can tell which frame last used
				// an object.
				m_fileCache.m_objectsUseTick++;
				m_render.render(g);

				// When every game key in the mask has been released, the repeat state is reset, so
				// the next press fires at once.
				if (m_keyFlags != m_keyFlagsQuery) {
					m_keyFlags = m_keyFlagsQuery;
					int keyFlags = peekGameKeyFlags();

					if (keyFlags == 0) {
						resetGameKeyRepeat();
					}
				}
				// The generic progress bar is skipped when the renderer draws its own.
				if (!m_render.hasCustomLoadingProgress()) {
					renderProgress(g);
				}
				// Draws the number twice, black one pixel down and right, then white on top, as a
				// shadow.
				if (m_showFps > System.currentTimeMillis()) {
					g.resetClip();
					g.setColor(0xff000000);
					g.drawString("" + m_fpsTest0, 1, 1);
					g.setColor(0xffffffff);
					g.drawString("" + m_fpsTest0, 0, 0);
				}
				return;
			} else if (!m_fpsChecked) {
				// The first probe call only records the start time, and later calls count frames.
				// For example, if the window closes at 1200 ms after 50 counted frames, the rate
				// is (50000 + 1199) / 1200 = 42.
				if (m_fpsTime == 0) {
					m_fpsTime = System.currentTimeMillis();
					m_fpsFrames = 0;
				} else {
					m_fpsFrames++;
					long deltaMs = System.currentTimeMillis() - m_fpsTime;
					if (deltaMs >= 1000) {
						// Frames per second over the measured window: e.g. 45 frames counted
						// over 1000 ms gives (45*1000+999)/1000 = 45; rounding up keeps any
						// partial frame count from dropping a borderline device to the lower tier.
						m_fpsTest = (int) ((m_fpsFrames * 1000L + deltaMs - 1) / deltaMs);
						m_fpsTest0 = m_fpsTest;
						// At 16 frames per second or fewer, all three animation switches in
						// `cAnimConfig` are turned off, for the whole process.
						if (m_fpsTest <= 16) {
							cAnimConfig._bAnimation = false;
							cAnimConfig._bMoveAnimation = false;
							cAnimConfig._bScrollAnimation = false;
						}
						// Saved under `fps` as four bytes, which the constructor reads back on the
						// next start.
						byte[] data = new byte[4];
						cByteUtils.writeInt(m_fpsTest, data, 0);
						m_platform.getStorage().save("fps", data);
						m_fpsChecked = true;
						// `init()` runs inside this render call, after the grey screen has been
						// drawn.
						renderInitializing(g);
						init();
						return;
					}
				}
				renderFpsTest(g);
				return;
			}
			renderInitializing(g);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			// The tick and the paint timestamp update even when rendering threw.
			notifyTick();
			m_paintTimeout = System.currentTimeMillis();
		}
	}

	/**
	 * Tiles the small image over the full screen on every probe frame, so the measured rate
	 * includes that drawing work.
	 */
	private void renderFpsTest(IGraphics g) {
		g.resetClip();
		g.setColor(0);
		g.fillRect();
		cRenderUtils.renderTile(g, 0, 0, m_platform.getWidth(), m_platform.getHeight(), m_fpsTestImageR, -1, false);
	}

	/**
	 * Only the top strip of progress height is invalidated, not the whole screen.
	 */
	public void onLoadingBytes() {
		// invalidate the progress area
		m_platform.invalidateScreen(0, 0, m_platform.getWidth(), m_platform.getProgressH());
	}

	/**
	 * The bar shows overall file progress from the cache counters, blended with the byte progress
	 * of the file being received. The busy dot appears only while the view has input locked.
	 */
	private void renderProgress(IGraphics g) {
		int width = m_platform.getWidth();
		int size = 0;
		int pos = 0;
		int height = m_platform.getHeight();
		boolean hasProgress = false;
		int progressWidth = 0;
		ITransport transport = m_transport;
		if (transport != null) {
			// Takes the first receiving type, counting down from 2, whose size is nonzero. Its
			// position becomes the byte progress.
			for (int fileTypeId = 2; fileTypeId >= 0; fileTypeId--) {
				size = transport.getReceivingSize(fileTypeId);
				if (size > 0) {
					pos = transport.getReceivingPos(fileTypeId);
					break;
				}
			}
		}

		int progressRenderY = 0; // used to place the top progress line and render the 3px point
		int progressBarHeight = 1;

		// When files were queried, each loaded file fills an equal share of the width.
		int queryCount = m_fileCache.m_queryCount;
		if (queryCount > 0) {
			// render load file progress
			int loadCount = m_fileCache.m_loadCount;
			progressWidth = width * loadCount / queryCount;
			// Blends from this step's width toward the next step's by pos/size. For example, width
			// 400, 4 queries, 1 loaded, pos 500 of 1000 gives (100*500 + 200*500) / 1000 = 150.
			if (size > 0) {
				// render current file load percent
				progressWidth = progressWidth * (size - pos) + (width * (loadCount + 1) / queryCount) * pos;
				progressWidth /= size;
			}
			hasProgress = true;
			progressRenderY = 2; // offset if render files progress
			// The bar is a fortieth of the screen height, for example 20 px on an 800 px screen.
			// The busy dot then moves down to y = 2.
			progressBarHeight = height / 40;
		} else if (size > 0) {
			// render current file load percent
			progressWidth = pos * width / size;
			hasProgress = true;
			progressRenderY = 2;
			progressBarHeight = height / 40;
		}
		// Draws three nested rectangles, each one pixel inset from the last. Only the innermost
		// takes the progress width.
		if (hasProgress) {
			g.resetClip();
			g.setColor(0x000000);
			g.fillRect(0, 0, width, progressBarHeight);
			g.setColor(0x008000);
			g.fillRect(0, 1, width, progressBarHeight - 2);
			g.setColor(0x00ff00);
			g.fillRect(0, 2, progressWidth, progressBarHeight - 4);
		}
		// A 3x3 grey square with a white centre pixel that swings back and forth around the screen
		// centre.
		if (m_view.isInputLocked()) {
			g.resetClip();
			// Folds the counter into a 0..10..1 triangle, then shifts it to range from width/2-5
			// to width/2+5. For example, tick 13 becomes 7, which is width/2+2.
			int dx = _liveTick++ % 20;
			if (dx > 10) {
				dx = 20 - dx;
			}
			dx = width / 2 + dx - 5;
			g.setColor(0x808080);
			g.fillRect(dx - 1, 0 + progressRenderY - 1, 3, 3);
			g.setColor(0xffffff);
			g.fillRect(dx, 0 + progressRenderY, 1, 1);

		}
	}

	private void renderInitializing(IGraphics g) {
		g.resetClip();
		g.setColor(0x404040);
		g.fillRect();
	}

	/**
	 * True if any requested bit is set in this frame's key snapshot.
	 */
	public boolean hasAnyKeyFlags(int flags) {
		return (m_keyFlags & flags) != 0;
	}

	/**
	 * True only if every requested bit is set. A zero argument is always true.
	 */
	public boolean hasKeyFlags(int flags) {
		return (m_keyFlags & flags) == flags;
	}

	public int getGameKeysMask() {
		return m_gameKeysMask;
	}

	/**
	 * A new mask also resets the repeat timing, so the next game-key press fires at once.
	 */
	public void setGameKeysMask(int mask) {
		m_gameKeysMask = mask;
		m_gameKeysTime = 0;
		m_gameKeysRepeat = 0;
	}

	private void resetGameKeyRepeat() {
		m_gameKeysRepeat = 0;
		m_gameKeysTime = 0;
	}

	/**
	 * Получение вектора клавиш
	 * 
	 * @return вектор ключей
	 */
	public int peekGameKeyFlags() {
		// Reads the snapshot without advancing the repeat counter or its timestamp.
		return (m_keyFlags & m_gameKeysMask);
	}

	/**
	 * Decides whether held game keys should fire now, using the count and time of the last firing.
	 * For example, a press at t=0 fires and sets the count to 1. At t=200 it is blocked because
	 * 200 ≤ 250. At t=260 it fires again, and after that it fires only when more than 50 ms have
	 * passed since the previous firing.
	 */
	public boolean isReadyGameKeys() {
		boolean yes = (peekGameKeyFlags() != 0);
		if (yes) {
			long time = System.currentTimeMillis();
			if (m_gameKeysRepeat == 0) {
				; // first buttons pressed -> action (yes)
			} else {
				int deltaTime = m_gameKeysTime == 0 ? 0 : (int) (time - m_gameKeysTime);
				if (m_gameKeysRepeat == 1) {
					if (deltaTime <= m_gameKeyRepeatTime) {
						yes = false;
					}
				} else if (deltaTime <= m_gameKeyRepeatInterval) {
					yes = false;
				}
			}
		}
		return yes;
	}

	/**
	 * Получение вектора клавиш игры
	 * 
	 * @return вектор ключей
	 */
	@Override
	public int getGameKeyFlags() {
		// Unlike `peekGameKeyFlags`, a successful read counts as a firing and restarts the timing.
		// Callers that poll it each frame get throttled repeats.
		int f = 0;
		if (isReadyGameKeys()) {
			m_gameKeysRepeat++;
			m_gameKeysTime = System.currentTimeMillis();
			f = m_keyFlags & m_gameKeysMask;
		}

		return f;
	}

	@Override
	public int getGameKeyRepeat() {
		return m_gameKeysRepeat;
	}

	/**
	 * Clears both the snapshot and the pending set, so keys still held count as released until
	 * they are pressed again.
	 */
	@Override
	public void resetKeyStates() {
		m_keyFlags = 0;
		m_keyFlagsQuery = 0;
		resetGameKeyRepeat();
	}

	/**
	 * Last pressed key code and character. They are cleared only when that same code is released.
	 */
	public int keyCodePressed;
	public char keyCharPressed;

	/**
	 * `cKeyConst._keyMap` is read as triples: platform code, flag bit, view key code. Every
	 * matching triple is applied, so one code can set several flags. Flags inside the game mask
	 * are recorded but not sent to the view, and a nonzero character is always sent.
	 */
	@Override
	public void onKeyPressed(int keyCode, char keyChar) {
		__event = true;
		keyCodePressed = keyCode;
		keyCharPressed = keyChar;
		for (int i = 0; i < cKeyConst._keyMap.length; i += 3) {
			if (keyCode == cKeyConst._keyMap[i]) {
				int keyFlag = cKeyConst._keyMap[i + 1];
				m_keyFlagsQuery |= keyFlag;
				if ((keyFlag & m_gameKeysMask) == 0) {
					m_view.key_pressed(cKeyConst._keyMap[i + 2], keyFlag);
				}
			}
		}
		if (keyChar != 0) {
			m_view.char_pressed(keyChar);
		}
	}

	/**
	 * Release clears the flag and notifies the view for every matching triple, game keys included.
	 * This differs from the press path.
	 */
	@Override
	public void onKeyReleased(int keyCode, char keyChar) {

		for (int i = 0; i < cKeyConst._keyMap.length; i += 3) {
			if (keyCode == cKeyConst._keyMap[i]) {
				int keyFlag = cKeyConst._keyMap[i + 1];
				m_keyFlagsQuery &= ~keyFlag;
				m_view.key_released(cKeyConst._keyMap[i + 2], keyFlag);
			}
		}
		if (keyChar != 0) {
			m_view.char_released(keyChar);
		}
		// Pressing a second key before releasing the first means releasing the first leaves these
		// fields untouched.
		if (keyCodePressed == keyCode) {
			keyCodePressed = 0;
			keyCharPressed = 0;
		}
	}

	int m_pointerButton;

	/**
	 * Pointer gesture state, reset on each press.
	 */
	boolean m_pointer;
	long m_pointerTime;
	long m_pointerTimeRelease;
	boolean m_pointerHold;
	boolean m_pointerClickFail;
	boolean m_pointerAutoFocus;
	/**
	 * `X0`/`Y0` hold the press point, `X`/`Y` the latest point, and `DXmax`/`DYmax` the largest
	 * distance from the press point seen on each axis.
	 */
	int m_pointerX0, m_pointerY0;
	int m_pointerX, m_pointerY;
	int m_pointerDYmax, m_pointerDXmax;

	/**
	 * Milliseconds the pointer has been down, or 0 when it is up.
	 */
	public int getPointerTime() {
		return (m_pointer) ? (int) (System.currentTimeMillis() - m_pointerTime) : 0;
	}

	@Override
	public boolean isClickFail() {
		return m_pointerClickFail;
	}

	/**
	 * Marks the click as failed when the pointer moved too far or was held too long.
	 * 
	 * @return true if the current press is no longer a click
	 */
	@Override
	public boolean updateClickFail() {
		// Once the press has failed as a click, it stays failed until the next press. With the
		// pointer up this returns false. For example, with range 64, a 70 px sideways drift fails
		// the click, and so does holding for 650 ms or more.
		if (m_pointer && !m_pointerClickFail) {
			if ((!m_pointerClickFail && m_pointerDXmax > m_clickRange) || m_pointerDYmax > m_clickRange) {
				m_pointerClickFail = true;
			}
			if (!m_pointerClickFail && getPointerTime() >= m_clickTimeout) {
				m_pointerClickFail = true;
			}
			return m_pointerClickFail;
		}
		return false;
	}

	@Override
	public void clickFail() {
		m_pointerClickFail = true;
	}

	/**
	 * Starts a gesture. The view's return value is kept as the hold flag and passed back to it on
	 * release.
	 */
	@Override
	public void onPointerPressed(int x, int y, int button) {
		m_pointer = true;
		m_pointerClickFail = false;
		m_pointerX0 = x;
		m_pointerY0 = y;
		m_pointerDXmax = 0;
		m_pointerDYmax = 0;
		m_pointerX = m_pointerX0;
		m_pointerY = m_pointerY0;
		m_pointerTime = System.currentTimeMillis();
		m_pointerHold = m_view.onPointerPressed(m_pointerX0, m_pointerY0, button);
	}

	/**
	 * `dx` and `dy` are relative to the previous event. Drags reach the view only after the click
	 * has failed, so small or short movements within range are held back.
	 */
	@Override
	public void onPointerDraged(int x, int y, int button) {
		if (m_pointer) {
			int dx = x - m_pointerX;
			int dy = y - m_pointerY;
			m_pointerX = x;
			m_pointerY = y;
			m_pointerDXmax = Math.max(m_pointerDXmax, Math.abs(m_pointerX - m_pointerX0));
			m_pointerDYmax = Math.max(m_pointerDYmax, Math.abs(m_pointerY - m_pointerY0));
			updateClickFail();

			if (m_pointerClickFail) {
				int time = (int) (System.currentTimeMillis() - m_pointerTime);

				m_view.onPointerDragged(m_pointerX, m_pointerY, m_pointerButton, time, dx, dy, m_pointerX0, m_pointerY0, m_pointerDXmax, m_pointerDYmax);

			}
		}
	}

	/**
	 * Release is always forwarded with the hold flag and the press duration. It closes the gesture
	 * first, so later drag events are ignored.
	 */
	@Override
	public void onPointerReleased(int x, int y, int button) {
		if (m_pointer) {
			m_pointer = false;

			int dx = x - m_pointerX;
			int dy = y - m_pointerY;
			m_pointerX = x;
			m_pointerY = y;
			m_pointerDXmax = Math.max(m_pointerDXmax, Math.abs(m_pointerX - m_pointerX0));
			m_pointerDYmax = Math.max(m_pointerDYmax, Math.abs(m_pointerY - m_pointerY0));
			updateClickFail();
			m_view.onPointerReleased(m_pointerX, m_pointerY, m_pointerButton, m_pointerHold,
				(int) (System.currentTimeMillis() - m_pointerTime), dx, dy, m_pointerX0, m_pointerY0, m_pointerDXmax, m_pointerDYmax);
		}

	}

	public void onPointerMoved(int x, int y) {
		m_view.onPointerMove(x, y);

	}

	@Override
	public void onConnectionTrace(String s) {
		m_view.onConnectionTrace(s);
	}

	@Override
	public void onConnect(String s) {
		m_view.onConnect(s);
	}

	/**
	 * The file cache hears of the connection loss before the view does.
	 */
	@Override
	public void onConnectionError(String errorInfo1, String errorInfo2, boolean fatal) {
		m_fileCache.onDisconnect();
		m_view.onConnectionError(errorInfo1, errorInfo2, fatal);
	}

	@Override
	public void onConnectionDisconnect(String s) {
		m_fileCache.onDisconnect();
		m_view.onConnectionDisconnect(s);
	};

	/**
	 * Routes incoming files by type id: 1 client version, 2 session data, 4 server error, 5 page,
	 * 6 style sheet, 8 and 9 file result, 10 precache list. Other ids are ignored, and any
	 * exception is only printed.
	 */
	@Override
	public void onReceivedFile(ITransport transport, int type, byte[] data) {
		// With null data, the stream passed on is null too.
		DataInputStream dis = data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
		try {
			switch (type) {
				case 4:
					m_view.onReceivedServerError(dis, this);
					break;
				case 2:
					processSessionData(transport, dis);
					break;
				case 6:
					onReceivedStyle(dis);
					break;
				case 5:
					m_view.onReceivedPage(dis, data, false);
					break;
				case 10:
					onReceivedPrecacheInfo(dis);
					break;
				case 8:
					m_view.onReceivedFile(dis, this);
					break;
				case 9:
					m_view.onReceivedFileFail(dis, this);
					break;
				case 1:
					processClientVersion(transport, dis);
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file list first and starts precaching. An optional trailer then lists style sheets
	 * to check.
	 */
	private void onReceivedPrecacheInfo(DataInputStream dis) {
		cFilesInfo fileInfo = new cFilesInfo();
		try {
			fileInfo.load(dis);
			m_fileCache.precacheFiles(fileInfo);

			try {
				// The trailer is read only if at least two bytes remain. A failure inside it is
				// caught here, without affecting the precache already started.
				if (dis.available() >= 2) {
					// Only the low byte of the count is kept. For example, 0x0102 gives 2.
					int size = dis.readShort() & 0xff;
					for (int i = 0; i < size; i++) {
						System.out.println(" checking style " + i + "/" + size);
						int id = dis.readInt();
						int ver = dis.readInt();
						cStyleSheet peekStyleSheet = peekStyleSheet(id, ver);
						System.out.println(" check style id: " + id + " ver:" + ver + " " + peekStyleSheet);
						// A style sheet not available locally at the listed version or newer is
						// requested from the server.
						if (peekStyleSheet == null) {
							queryStyleSheetFromServer(id);
						}
					}

					// The long is read and discarded. The load count is then raised once for this
					// trailer.
					dis.readLong();
					m_fileCache.incLoadCount();
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNeedClientUpdate() {
		m_view.onNeedClientUpdate();
	}

	@Override
	public void onClientInfo(String name, String version, String vendorName, String vendorUrl) {
		m_platform.setClientInfo(name, version, vendorUrl, vendorName);
	}

	@Override
	public void stopInput() {
		m_pointer = false;
		pointerCancel();
	}

	@Override
	public cFileCache getFileCache() {
		return m_fileCache;
	}

	@Override
	public void pointerCancel() {
		m_view._pointerCancel();
	}

	/**
	 * Stored under `st_<id>.f`, the same key `peekStyleSheet` reads.
	 */
	@Override
	public void saveStyleSheet(cStyleSheet ss) {
		try {
			m_platform.getStorage().save("st_" + ss.getId() + ".f", ss.getBytes());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns a local style sheet only if its id matches and its version is at least the one
	 * requested. Otherwise it returns null, including when loading throws. For example, a stored
	 * version 3 asked for as version 5 gives null.
	 */
	@Override
	public cStyleSheet peekStyleSheet(int id, int version) {
		cStyleSheet ss = null;
		byte[] data = m_platform.getStorage().load("st_" + id + ".f");
		DataInputStream dis = data != null ? new DataInputStream(new ByteArrayInputStream(data)) : null;
		// When a resource with the same name exists, it replaces the stored copy as the source.
		InputStream resFis = m_platform.getResources().loadResourceFile("st_" + id + ".f");
		if (resFis != null) {
			dis = new DataInputStream(resFis);
		}
		if (dis != null) {
			cStyleSheet temp = new cStyleSheet(m_fileCache);

			try {
				temp.load(dis);
				// On acceptance, the saved fontset, palette and skin choices are applied right
				// away.
				if (temp.getId() == id && temp.getVersion() >= version) {
					ss = temp;
					loadStyleSheetConfig(ss);
				}
			} catch (Throwable t) {
			}
		}
		return ss;
	}

	/**
	 * The view-config key is the style sheet id plus `.stc`, for example `12.stc`.
	 */
	public String getSheetConfigFilename(cStyleSheet ss) {
		return ss.getId() + ".stc";
	}

	/**
	 * Reads three nullable names in the order fontset, palette, skin, the same order
	 * `saveStyleSheetConfig` writes them. Each is applied only if the style sheet has an entry of
	 * that name, and unknown names are skipped.
	 */
	public void loadStyleSheetConfig(cStyleSheet ss) {
		try {
			String filenameSheetConfig = getSheetConfigFilename(ss);
			byte[] data = m_platform.getStorage().load(filenameSheetConfig);
			if (data != null) {
				ByteArrayInputStream bas = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bas);
				String fontset = U.readNullOrUTF(dis);
				String palette = U.readNullOrUTF(dis);
				String skin = U.readNullOrUTF(dis);

				// set fontset
				if (fontset != null) {
					cFontPool fontPool = ss.getFontPool();
					int idx = fontPool.fontsetIndex(fontset);
					if (idx != -1) {
						cFontset fontsetObj = fontPool.fontsetGet(idx);
						ss._setFontset(fontsetObj);
					}
				}

				// set palette
				if (palette != null) {
					cPalettes palettes = ss.getPalettes();
					int idx = palettes.indexOf(palette);
					if (idx != -1) {
						cPalette activePalette = palettes.get(idx);
						ss._setPalette(activePalette);
					}
				}

				// set skin
				if (skin != null) {
					cSkins skins = ss.getSkins();
					int idx = skins.indexOf(skin);
					if (idx != -1) {
						cSkin activeSkin = skins.get(idx);
						ss._setSkin(activeSkin);
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Writes the active fontset, palette and skin ids. A missing one is written as null.
	 */
	@Override
	public void saveStyleSheetConfig(cStyleSheet ss) {
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);

			String fontsetId = null;
			String paletteId = null;
			String skinId = null;
			cFontset fontset = ss.getFontPool().fontset();
			if (fontset != null) {
				fontsetId = fontset.getId();
			}
			cPalette palette = ss.getPalettes().getActive();
			if (palette != null) {
				paletteId = palette.getId();
			}
			cSkin skin = ss.getSkins().skin();
			if (skin != null) {
				skinId = skin.getId();
			}

			U.writeNullOrUTF(dos, fontsetId);
			U.writeNullOrUTF(dos, paletteId);
			U.writeNullOrUTF(dos, skinId);

			TRACE.trace("SAVE: fontset:" + fontsetId + " palette:" + paletteId + " skin:" + skinId);

			String filenameSheetConfig = getSheetConfigFilename(ss);
			m_platform.getStorage().save(filenameSheetConfig, bas.toByteArray());
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Saved view choices are applied before the view sees the style sheet.
	 */
	void onReceivedStyle(DataInputStream dis) throws Throwable {
		try {
			cStyleSheet ss = new cStyleSheet(m_fileCache);
			ss.load(dis);

			loadStyleSheetConfig(ss);// load view config

			TRACE.trace("onReceivedStyle id:" + ss.getId() + " ver:" + ss.getVersion());
			m_view.onReceivedStyle(ss);
		} finally {
			// The load count rises even when loading throws, so the progress bar still moves on.
			m_fileCache.incLoadCount();
		}
	}

	@Override
	public int getPointerX() {
		return m_pointerX;
	}

	@Override
	public int getPointerY() {
		return m_pointerY;
	}

	@Override
	public int getPointerButton() {
		return m_pointerButton;
	}

	@Override
	public boolean isPointerClickFail() {
		return m_pointerClickFail;
	}

	@Override
	public int getClickTimeout() {
		return m_clickTimeout;
	}

	@Override
	public int getHoldTimeout() {
		return m_holdTimeout;
	}

	/**
	 * Gesture defaults in pixels and milliseconds. `onSizeChanged` replaces `m_clickRange`.
	 */
	public int m_clickRange = 64;
	public int m_clickTimeout = 650;
	public int m_holdTimeout = 800;
	public int m_hotkeyClickTime = 125;
	private cFileCache m_fileCache;
	private cEngine m_engine;
	/**
	 * Maps an app name to its app object. Every access synchronizes on the table itself.
	 */
	private final Hashtable m_apps = new Hashtable();
	/**
	 * Session values from the last stored records. They are sent in the start file and compared in
	 * `saveSessionData` to skip rewrites when nothing changed.
	 */
	private long m_clientSesId_prev = 0;
	private long m_clientSesKey1_prev = 0;
	private long m_clientSesKey2_prev = 0;
	private long m_deviceSesId_prev = 0;
	private long m_deviceSesKey1_prev = 0;
	private long m_deviceSesKey2_prev = 0;

	/**
	 * Sends file type 4 holding only the id.
	 */
	@Override
	public void queryStyleSheetFromServer(int id) {
		try {
			TRACE.trace("queryStyleFromServer id:" + id);
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeInt(id);

			// The query is counted before it is sent, so the progress bar shows it while the reply
			// is outstanding.
			m_fileCache.incQueryCount();
			getTransport().sendFile(new cFile(4, bas.toByteArray()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public cEngine getEngine() {
		return m_engine;
	}

	@Override
	public String getLang() {
		return m_lang;
	}

	/**
	 * A null language is ignored. The check compares references, so an equal string in a different
	 * object is still saved.
	 */
	@Override
	public void setLang(String lang) {
		if (lang != null && m_lang != lang) {
			m_lang = lang;
			saveLang();
		}
	}

	@Override
	public long getHotKeyClickTime() {
		return m_hotkeyClickTime;
	}

	@Override
	public long getCsid() {
		return m_csid;
	}

	public void setCsid(long csid) {
		m_csid = csid;
	}

	@Override
	public long getDsid() {
		return m_dsid;
	}

	public void setDsid(long dsid) {
		m_dsid = dsid;
	}

	@Override
	public String getIp() {
		return m_ip;
	}

	public void setIp(String ip) {
		m_ip = ip;
	}

	/**
	 * Returns the cached app for the name, or creates and registers one.
	 */
	@Override
	public cApp queryApp(String name) {
		synchronized (m_apps) {
			cApp app = (cApp) m_apps.get(name);
			if (app == null) {
				app = new cApp(this, name);
			}
			// Runs on both paths. For an existing app it just puts the same object back.
			m_apps.put(name, app);
			return app;
		}
	}

	@Override
	public void removeApp(cApp cApp) {
		synchronized (m_apps) {
			m_apps.remove(cApp.getName());
		}
	}

	public IView getView() {
		return m_view;
	}

	/**
	 * Each record is three longs at offsets 0, 8 and 16. A record of any length other than 24
	 * leaves the current values in place, and a read error resets that group to 0.
	 */
	private void loadSessionData() {
		try {
			byte[] d = m_platform.getStorage().load(CS_FILE);
			// Client record.
			if (d != null && d.length == 24) {
				m_clientSesId_prev = U.readLong(d, 0);
				m_clientSesKey1_prev = U.readLong(d, 8);
				m_clientSesKey2_prev = U.readLong(d, 16);
			}
		} catch (Throwable t) {
			m_clientSesId_prev = 0;
			m_clientSesKey1_prev = 0;
			m_clientSesKey2_prev = 0;
		}
		try {
			// If the DSE entry is missing, the DSL copy is used and written back under DSE.
			byte[] d = m_platform.getStorage().load(DSE_FILE);
			if (d == null) {
				d = m_platform.getStorage().load(DSL_FILE);
				if (d != null) {
					m_platform.getStorage().save(DSE_FILE, d, true, false);
				}
			}
			if (d != null && d.length == 24) {
				m_deviceSesId_prev = U.readLong(d, 0);
				m_deviceSesKey1_prev = U.readLong(d, 8);
				m_deviceSesKey2_prev = U.readLong(d, 16);
			}
		} catch (Throwable t) {
			m_deviceSesId_prev = 0;
			m_deviceSesKey1_prev = 0;
			m_deviceSesKey2_prev = 0;
		}
	}

	/**
	 * The device record always goes into the buffer. It is written only when the session id
	 * changed or, for DSE, when that entry is missing. The client record is written only when any
	 * of its three values differ.
	 */
	private void saveSessionData(long deviceSesId, long deviceSesKey1, long deviceSesKey2, long clientSesId, long clientSesKey1, long clientSesKey2) {
		byte[] d = new byte[24];
		U.writeLong(deviceSesId, d, 0);
		U.writeLong(deviceSesKey1, d, 8);
		U.writeLong(deviceSesKey2, d, 16);
		if (deviceSesId != m_deviceSesId_prev) {
			m_platform.getStorage().save(DSL_FILE, d, null, false, false);
		}
		if (deviceSesId != m_deviceSesId_prev || !m_platform.getStorage().exists(DSE_FILE)) {
			try {
				m_platform.getStorage().save(DSE_FILE, d, null, true, false);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		if (clientSesId != m_clientSesId_prev || clientSesKey1 != m_clientSesKey1_prev || clientSesKey2 != m_clientSesKey2_prev) {
			d = new byte[24];
			U.writeLong(clientSesId, d, 0);
			U.writeLong(clientSesKey1, d, 8);
			U.writeLong(clientSesKey2, d, 16);
			m_platform.getStorage().save(CS_FILE, d, null, false, false);
		}
	}

	private boolean m_invalidClientVersion;

	/**
	 * Reads six longs (device id and two keys, then client id and two keys), stores them, and
	 * adopts both ids. It then reads the block size as unsigned, so 0xFFFF gives 65535.
	 */
	private void processSessionData(ITransport transport, DataInputStream dis) {
		try {
			long deviceSesId = dis.readLong();
			long deviceSesKey1 = dis.readLong();
			long deviceSesKey2 = dis.readLong();
			long clientSesId = dis.readLong();
			long clientSesKey1 = dis.readLong();
			long clientSesKey2 = dis.readLong();
			saveSessionData(deviceSesId, deviceSesKey1, deviceSesKey2, clientSesId, clientSesKey1, clientSesKey2);
			setDsid(deviceSesId);
			setCsid(clientSesId);
			int maxFileBlockSize = dis.readUnsignedShort();
			transport.setMaxFileBlockSize(maxFileBlockSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A server flag of true marks this client version invalid.
	 */
	private void processClientVersion(ITransport transport, DataInputStream dis) {
		// Starts as invalid, so a reply that fails to parse also terminates the transport and asks
		// for an update.
		m_invalidClientVersion = true;

		try {
			m_invalidClientVersion = dis.readBoolean();
			String name = dis.readUTF();
			String vendorName = dis.readUTF();
			String vendorUrl = dis.readUTF();
			String clientVersion = m_platform.getClientVersion();
			onClientInfo(name, clientVersion, vendorName, vendorUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The transport is terminated before the view is told an update is needed.
		if (m_invalidClientVersion) {
			transport.terminate();
			onNeedClientUpdate();
		}

	}

	/**
	 * Builds the type-1 start file and sends it right away. If writing throws an `IOException`,
	 * nothing is sent and no trace is left.
	 */
	private void sendStartFiles(ITransport transport, String connectionTag) {

		try {
			String appName = m_platform.getAppName();
			String osName = m_platform.getOsName();
			String osVersion = m_platform.getOsVersion();
			String locale = m_platform.getLocale();
			String info = m_platform.getInfo();
			String timeZone = m_platform.getTimeZone();
			String imei = m_platform.getIMEI();
			String smsc = m_platform.getSMSC();

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			// The file starts with a fixed int, then format number 1, then the client version as
			// UTF.
			dos.writeInt(-462954034);
			dos.writeInt(1);
			dos.writeUTF(m_platform.getClientVersion());
			U.writeShortString(dos, appName == null ? "" : appName);
			U.writeShortString(dos, connectionTag);
			U.writeShortString(dos, osName);
			U.writeShortString(dos, osVersion);
			U.writeShortString(dos, info);
			U.writeShortString(dos, timeZone);
			U.writeShortString(dos, locale);
			U.writeShortString(dos, imei);
			U.writeShortString(dos, smsc);
			dos.writeShort(m_platform.getWidth());
			dos.writeShort(m_platform.getHeight());
			dos.writeLong(Runtime.getRuntime().freeMemory());
			dos.writeLong(Runtime.getRuntime().totalMemory());
			dos.writeLong(m_platform.getStorage().freeSpace());
			dos.writeLong(m_deviceSesId_prev);
			dos.writeLong(m_deviceSesKey1_prev);
			dos.writeLong(m_deviceSesKey2_prev);
			dos.writeLong(m_clientSesId_prev);
			dos.writeLong(m_clientSesKey1_prev);
			dos.writeLong(m_clientSesKey2_prev);
			// user define properties
			String propsStr = m_platform.getAppProperty("q-export-props");
			if (propsStr != null && propsStr.trim().length() > 0) {
				String[] propsKeys = cStrUtils.split(propsStr, ',');
				dos.writeShort(propsKeys.length);
				// Properties listed in `q-export-props` are written from last to first. A missing
				// value is sent as an empty string.
				for (int i = propsKeys.length - 1; i >= 0; i--) {
					String k = propsKeys[i];
					String v = m_platform.getAppProperty(k);
					dos.writeUTF(k);
					dos.writeUTF(v == null ? "" : v);
				}
			} else {
				dos.writeShort(0);
			}
			transport.sendFileRealtime(new cFile(1, bas.toByteArray()));
		} catch (IOException e) {
		}
	}

	/**
	 * Session data must be loaded first, because the start file carries the stored ids and keys.
	 */
	@Override
	public void onConnectionInit(ITransport transport, String connectionTag) {
		loadSessionData();
		sendStartFiles(transport, connectionTag);
	}

	/**
	 * True once the frame-rate probe has finished in this run.
	 */
	@Override
	public boolean isFspTestCompleted() {
		return m_fpsChecked;
	}

}
