package android.impl.poker_release3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import alroLia.client.cClient;
import alroLia.client.cView;
import alroLia.common.objs.cForm;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.struc.cBounds;
import gameserver.GameServer;
import host.Start;

/** The stand-in server and cLauncher under Robolectric, driven frame by frame as a device would. */
public class ClientRun implements AutoCloseable {
	public final GameServer server;
	public ActivityController<cLauncher> controller;
	public cLauncher launcher;
	public Bitmap screen;

	public ClientRun() throws Exception {
		server = new GameServer();
		// Granted before start, so the launcher has phone state, contacts and SMS allowed from its
		// first run.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
	}

	public ClientRun start() {
		controller = Robolectric.buildActivity(cLauncher.class).setup();
		launcher = controller.get();
		return this;
	}

	/** Ends the activity and starts cLauncher again on the same storage, as the next start on a device. */
	public ClientRun restart() {
		// Destroying the activity keeps the app's storage, so files and settings written before
		// are there on the next start.
		controller.pause().stop().destroy();
		return start();
	}

	/** Builds the page the stand-in serves as home: form "main" with label "status", and on_start. */
	public cPage home(String onStart) throws Exception {
		// Registered under "home", the page the client is served on start.
		cPage page = server.pages.newPage("demo", "home");
		server.pages.label(server.pages.newForm(page, "main"), "status", "ready");
		page.getScripts().put(server.pages.script(page, null, "on_start", onStart), null);
		server.servedPages.put("home", page);
		return page;
	}

	public cPlatform platform() {
		return launcher.m_platform;
	}

	public cClient client() {
		return (cClient) platform().getClient();
	}

	public cView view() {
		return (cView) platform().getView();
	}

	/** The value of an item of the form shown. */
	public String value(String itemId) {
		cForm form = view().getMainForm();
		cItem item = form == null ? null : form.findById(itemId, null);
		return item == null ? null : item.getValue();
	}

	/** A finger on the canvas, as the device delivers it. */
	public void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Metadata state 0; the event is recycled after dispatch because obtain takes it from a
		// pool.
		MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
		platform().getCanvas().dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up on the middle of an item of the form that has the focus. */
	public void tap(String id) {
		// The item must be laid out already: m_layout is read with no null check.
		cBounds b = view().getFormFocused().findById(id, null).m_layout.bnd;
		touch(MotionEvent.ACTION_DOWN, b.x + b.w / 2, b.y + b.h / 2);
		// A frame between down and up, so the press is seen before the release.
		frame();
		touch(MotionEvent.ACTION_UP, b.x + b.w / 2, b.y + b.h / 2);
	}

	public void frame() {
		screen = Start.frame(launcher);
	}

	/** Runs frames until the condition holds; fails after the deadline. */
	public void until(String what, BooleanSupplier condition) throws InterruptedException {
		// 400 tries with 25 ms sleeps bound the wait at about ten seconds plus the frames' own
		// time.
		for (int i = 0; i < 400; i++) {
			frame();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out waiting for " + what);
	}

	@Override
	public void close() throws Exception {
		// start may never have run; the server is closed either way.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		server.close();
	}
}
