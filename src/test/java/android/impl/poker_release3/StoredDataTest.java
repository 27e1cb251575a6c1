/*
 * Checks the state the client keeps between runs: pages saved with page_save and read back, the
 * page started after a restart, cookies, and a cObj stream cut short. pageRequests decodes the
 * page requests the server received and reads the name from each one. That lets a test tell a page
 * fetched from the server from one read from storage. restart reuses the same ClientRun, and the
 * tests read the values both runs leave in status.
 */
package android.impl.poker_release3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import alroLia.common.objs.cPage;
import alroLia.common.objs.cTextItem;
import alroLia.common.objs.objs.cObj;
import alroLia.common.objs.objs.cProgress;
import alroLia.common.utils.cFile;
import gameserver.Pages;

/** Jobs 9 and 10: pages kept in storage, and cookies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoredDataTest {

	/** The names of the pages the client asked the server for (type 3). */
	static List<String> pageRequests(ClientRun run) {
		List<String> names = new ArrayList<String>();
		// Iterates over a copy of the received list, so the loop reads a fixed snapshot.
		for (cFile f : new ArrayList<cFile>(run.server.received)) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(f.getBytes()));
			try {
				// Only type 3 files are page requests; the page name is their fifth field.
				if (f.getType() == 3) {
					in.readUTF(); // app, screen, view id and bounds
					in.readInt();
					in.readUTF();
					in.readLong();
					names.add(in.readUTF());
				}
			} catch (IOException e) {
				// A request that cannot be parsed fails the test, and the unchecked error lets
				// this run inside the lambdas given to run.until.
				throw new AssertionError(e);
			}
		}
		return names;
	}

	@Test
	public void savedPagesLoadBackAndTheOfflinePageStartsNext() throws Throwable {
		try (ClientRun run = new ClientRun()) {
			// The home page saves itself as offline and then loads store.
			run.home("form_open(\"main\"); page_save(@owner, \"offline\"); page_load(\"store\", \"store\");");
			// a page kept in the pool (cached) that the server sends zipped: on_pad makes its body big
			cPage store = run.server.pages.newPage("demo", "store");
			// setCache keeps store in the pool.
			store.setCache(true);
			store.getScripts().put(run.server.pages.script(store, null, "on_pad", "item(\"status\").value = \""
					+ "x".repeat(3000) + "\";"), null);
			// On its first start store saves itself and loads itself again, now from storage; on
			// that second start page_exists is true, so it unloads and removes itself and appends
			// each result.
			store.getScripts().put(run.server.pages.script(store, null, "on_start",
					"if(page_exists(\"store\")) {"
					+ " item(\"status\").value = str_format(\"%1; loaded %2;\", item(\"status\").value, page_unload(\"store\"));"
					+ " page_remove(\"store\");"
					+ " item(\"status\").value = str_format(\"%1; exists %2;\", item(\"status\").value, page_exists(\"store\"));"
					+ "} else {"
					+ " item(\"status\").value = str_format(\"saved %1;\", page_save(@owner));"
					+ " page_load(\"store\");"
					+ "}"), null);
			run.server.servedPages.put("store", store);
			// the flags follow style id and version, tag, format, version, "demo" and "store"
			assertTrue((ByteBuffer.wrap(Pages.bytes(store)).getInt(35) & cPage.F_ZIPPED) != 0);
			run.start();
			run.until("the stored page loaded back", () -> String.valueOf(run.value("status")).contains("exists"));
			// Traced: saved 1, then loaded 1, then exists gives an empty string once removed,
			// which leaves the trailing space.
			assertEquals("saved 1 loaded 1 exists ", run.value("status"));
			// Only two requests were made, so the second start of store came from storage.
			assertEquals(List.of("home", "store"), pageRequests(run));
			// page_remove also deletes the stored file.
			assertFalse(run.platform().getStorage().exists("pg_demo_store.f"));

			run.restart();
			// After the restart the new request is store, not home, so the client began from the
			// saved offline page.
			run.until("the page asked again", () -> pageRequests(run).size() == 3);
			assertEquals(List.of("home", "store", "store"), pageRequests(run));
		}
	}

	@Test
	public void cookiesAreKeptAcrossRestarts() throws Exception {
		try (ClientRun run = new ClientRun()) {
			run.home("form_open(\"main\");"
					+ "if(cookie_get(\"g\", \"seen\")) {"
					+ " item(\"status\").value = str_format(\"again %1; %2; group h at %3;\", cookie_get(\"g\", \"seen\"), cookie_get(\"h\", \"id\", \"none\"), index_of(cookie_get(), \"h\"));"
					+ "} else {"
					+ " cookie_set(\"g\", \"seen\", \"1\"); cookie_set(\"h\", \"id\", \"x\");"
					+ " item(\"status\").value = str_format(\"%1; %2;\", cookie_get(\"g\", \"seen\"), cookie_get(\"h\", \"id\"));"
					+ " cookie_reset(\"h\");"
					+ " item(\"status\").value = str_format(\"%1; %2;\", item(\"status\").value, cookie_get(\"h\", \"id\", \"none\"));"
					+ "}");
			run.start();
			// The first run sets both cookies, then resets group h, so h.id falls back to none: "1
			// x none".
			run.until("the cookies set", () -> "1 x none".equals(run.value("status")));
			run.restart();
			// After the restart g.seen is found, h.id is still none and h is missing from the
			// group list, so index_of gives -1.
			run.until("the cookie read after the restart", () -> "again 1 none group h at -1".equals(run.value("status")));
		}
	}

	/** An object cut short fails to load, so the page around it is not read from a misaligned stream. */
	@Test
	public void anObjCutShortFailsToLoad() throws Throwable {
		Pages pages = new Pages();
		cTextItem item = pages.label(pages.newForm(pages.newPage("demo", "home"), "main"), "board", "");
		cObj obj = new cObj(item);
		obj.getElems().add(new cProgress());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		obj.save(new DataOutputStream(bytes));
		// Two bytes are dropped from the end of the saved obj.
		byte[] cut = Arrays.copyOf(bytes.toByteArray(), bytes.size() - 2);
		assertThrows(EOFException.class, () -> new cObj(item).load(new DataInputStream(new ByteArrayInputStream(cut)), 2));
	}
}
