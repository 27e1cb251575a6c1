/*
 * Checks how the client deals with the in-process GameServer across starts. It covers session ids
 * in start files, a server error followed by reconnection, style sheet caching, precaching with
 * sys_wait_loading, and script errors traced to the server. Each test builds pages with the page
 * helper, starts or restarts the client through ClientRun, and inspects the files the server
 * received. The first number given to await and received is a file type; await's second number
 * picks which file of that type.
 */
package android.impl.poker_release3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cPage;
import alroLia.common.utils.TRACE;
import alroLia.common.utils.U;
import alroLia.common.utils.cFile;
import alroLia.common.utils.cFilesInfo;
import gameserver.Pages;

/** The server session, server pages, style sheets, content files and debug traces, from cLauncher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerSessionTest {

	/** Page "home" of app demo: form "main" with the given labels; scripts as id, source pairs, each able to read its first argument as @msg. */
	static cPage page(ClientRun run, String[] labels, String... scripts) throws Exception {
		// Uses the same demo/home names as ClientRun.home, so the result can be put under "home"
		// in servedPages.
		Pages pages = run.server.pages;
		cPage page = pages.newPage("demo", "home");
		cContainer body = pages.newForm(page, "main");
		for (String label : labels) {
			pages.label(body, label, "-");
		}
		// Scripts come as id, source pairs, so i steps by 2; an odd count makes scripts[i + 1]
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < scripts.length; i += 2) {
			page.getScripts().put(pages.script(page, null, scripts[i], scripts[i + 1], "msg"), null);
		}
		return page;
	}

	/** The six session longs of a start file: device id and keys, client id and keys; the model it names is checked. */
	static long[] session(cFile start) throws IOException {
		// Skips two ints and a UTF string, then reads nine short strings, of which the fifth (i ==
		// 4) must be the model.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(start.getBytes()));
		in.readInt();
		in.readInt();
		in.readUTF();
		for (int i = 0; i < 9; i++) {
			String field = U.readShortString(in);
			if (i == 4) {
				assertEquals("the model", Build.MODEL, field);
			}
		}
		// Skips 2 + 2 + 3 * 8 = 28 bytes to reach the six longs.
		in.skipBytes(2 + 2 + 3 * 8);
		long[] ids = new long[6];
		for (int i = 0; i < 6; i++) {
			ids[i] = in.readLong();
		}
		return ids;
	}

	/** Whether a type-5 file request asks for this content id. */
	static boolean asks(cFile request, int id) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(request.getBytes()));
		try {
			// Each record is a four-byte id followed by seven skipped bytes, an 11-byte stride,
			// and an id of -1 ends the list. Running off the end throws EOFException, which is
			// caught below, so a request without the id gives false.
			for (int asked; (asked = in.readInt()) != -1; in.skipBytes(7)) {
				if (asked == id) {
					return true;
				}
			}
		} catch (IOException e) {
		}
		return false;
	}

	/** How many files of this type the client sent that pass the test. */
	static long received(ClientRun run, int type, Predicate<cFile> test) {
		// Holds the list's lock while streaming over it.
		synchronized (run.server.received) {
			return run.server.received.stream().filter(f -> f.getType() == type && test.test(f)).count();
		}
	}

	@Test
	public void sessionIdsComeBackAndAnOldClientIsToldToUpdate() throws Throwable {
		ShadowBuild.setModel("Покер"); // two bytes a letter in the start file
		try (ClientRun run = new ClientRun()) {
			run.server.servedPages.put("home", page(run, new String[] { "status", "dsid", "csid" },
					"on_start", "form_open(\"main\"); item(\"dsid\").value = sys_os_prop(\"dsid\");"
							+ " item(\"csid\").value = sys_os_prop(\"csid\"); item(\"status\").value = \"started\";"));
			run.start();
			run.until("the home page started", () -> "started".equals(run.value("status")));
			// The first start file carries device id 0, yet the scripts then read nonzero dsid and
			// csid values.
			assertEquals(0, session(run.server.await(1, 1, 0))[0]);
			String dsid = run.value("dsid");
			String csid = run.value("csid");
			assertNotEquals("0", dsid);
			assertNotEquals("0", csid);

			// the next start: from the offline page, by a client the server finds too old
			run.platform().getStorage().save("pg_offline.f", Pages.bytes(page(run, new String[] { "status" },
					"on_start", "form_open(\"main\"); server_request(\"next\");",
					"on_connect", "item(\"status\").value = \"connected\";",
					"on_client_update", "item(\"status\").value = str_format(\"%1; update\", item(\"status\").value);")));
			run.server.minClientVersion = "99";
			run.restart();
			// on_connect writes "connected" and on_client_update appends " update"; after that the
			// client must hold no connection.
			run.until("on_client_update", () -> "connected update".equals(run.value("status")));
			// The second start file sends back the ids from the first session: the device id at
			// index 0 and the client id at index 3.
			long[] ids = session(run.server.await(1, 2, 0));
			assertEquals(dsid, "" + ids[0]);
			assertEquals(csid, "" + ids[3]);
			assertFalse(run.client().hasConnection());
		}
	}

	@Test
	public void serverErrorThenDisconnectAndReconnect() throws Exception {
		try (ClientRun run = new ClientRun()) {
			run.server.servedPages.put("home", page(run, new String[] { "status" },
					"on_start", "form_open(\"main\");",
					"on_server_error", "item(\"status\").value = @msg; server_disconnect();",
					"on_disconnect", "server_request(\"back\", \"status\", item(\"status\").value);"));
			run.start();
			run.until("the home form", () -> "-".equals(run.value("status")));
			ByteArrayOutputStream error = new ByteArrayOutputStream();
			new DataOutputStream(error).writeUTF("table closed");
			// A type-4 message carrying "table closed" runs on_server_error, which shows it and
			// disconnects. on_disconnect then requests page back with the status as a pair, so the
			// served page shows "status=table closed" in arg0.
			run.server.sendToAll(4, error.toByteArray());
			run.until("page back", () -> "back".equals(run.value("page")));
			assertEquals("status=table closed", run.value("arg0"));
			assertNotNull(run.server.await(1, 2, 0)); // a new connection, a new start file
		}
	}

	@Test
	public void styleSheetIsAskedForOnceAndKept() throws Exception {
		try (ClientRun run = new ClientRun()) {
			run.home("form_open(\"main\");");
			run.start();
			run.until("the home form", () -> run.view().getMainForm() != null);
			// The first type-4 file the client sent begins with the style id, and the sheet is
			// kept in storage as st_<id>.f.
			assertEquals(Pages.STYLE_ID, new DataInputStream(new ByteArrayInputStream(run.server.await(4, 1, 0).getBytes())).readInt());
			assertNotNull(run.platform().getStorage().load("st_" + Pages.STYLE_ID + ".f"));

			run.restart();
			// Two type-3 files and the panel colour on screen show the page was asked for and
			// drawn again. No second type-4 file means the sheet came from storage.
			run.until("the home page drawn again", () -> received(run, 3, f -> true) == 2
					&& run.view().getMainForm() != null && StandInTest.shows(run.screen, 0x263238));
			assertNull(run.server.await(4, 2, 0));
		}
	}

	@Test
	public void precachePortLoadsItsFilesAndWaitLoadingWaitsForThem() throws Exception {
		try (ClientRun run = new ClientRun()) {
			cPage port = run.server.pages.newPage("demo", "port");
			port.setFileInfo(new cFilesInfo()); // where the compiler notes the files the page uses
			port.getScripts().put(run.server.pages.script(port, null, "on_start", "player_new(\"click.wav\");"), null);
			run.server.servedPages.put("port", port);
			run.server.servedPages.put("home", page(run, new String[] { "status" },
					"on_start", "form_open(\"main\"); item(\"status\").value = \"waiting\"; precache_port(\"port\");"
							+ " sys_wait_loading(); item(\"status\").value = \"loaded\";"));
			int sound = run.server.pages.soundId;
			// Holding the sound keeps its file from being served, so the precache cannot finish
			// until the sound is released.
			run.server.heldFiles.add(sound);
			run.start();
			run.until("the sound asked for", () -> received(run, 5, f -> asks(f, sound)) > 0);
			// The type-8 file names the app and the port to precache.
			DataInputStream precache = new DataInputStream(new ByteArrayInputStream(run.server.await(8, 1, 0).getBytes()));
			assertEquals("demo", precache.readUTF());
			assertEquals("port", precache.readUTF());
			// Ten frames with the sound held leave status at "waiting", because sys_wait_loading
			// has not returned.
			for (int i = 0; i < 10; i++) {
				run.frame();
			}
			assertEquals("waiting", run.value("status"));
			// Releasing the sound lets loading finish, and the script goes on to write "loaded".
			run.server.heldFiles.remove(sound);
			run.until("loaded", () -> "loaded".equals(run.value("status")));
		}
	}

	@Test
	public void scriptErrorRunsOnClientErrorAndTracesReachTheServer() throws Exception {
		TRACE._debugLevel = 2; // as cPlatform sets it from q-debug-level
		try (ClientRun run = new ClientRun()) {
			// 1 / @z with z = 0 is a script error, which runs on_client_error.
			run.server.servedPages.put("home", page(run, new String[] { "status" },
					"on_start", "form_open(\"main\"); var(\"z\", 0); item(\"status\").value = 1 / @z;",
					"on_client_error", "item(\"status\").value = \"client error\";"));
			run.start();
			run.until("on_client_error", () -> "client error".equals(run.value("status")));
			// At debug level 2 the error trace reaches the server as a type-6 file containing
			// [SCRIPT ERROR].
			run.until("the error traced to the server", () -> received(run, 6,
					f -> new String(f.getBytes(), StandardCharsets.UTF_8).contains("[SCRIPT ERROR]")) > 0);
		} finally {
			// _debugLevel is static, so it is reset even when the test fails, keeping later tests
			// at level 0.
			TRACE._debugLevel = 0;
		}
	}
}
