/*
 * Checks the basic exchange between cLauncher and the in-process GameServer. The default home page
 * appears and is drawn. server_request and page_load bring back pages that echo their name and
 * pairs. Content files are served and cached, or marked as failed.
 */
package android.impl.poker_release3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import alroLia.common.utils.cFileCache;
import gameserver.Content;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInTest {

	/**
	 * Scans every pixel, ignoring alpha, and stops at the first match; for w by h pixels that is
	 * up to w * h reads.
	 */
	static boolean shows(android.graphics.Bitmap screen, int rgb) {
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if ((screen.getPixel(x, y) & 0xFFFFFF) == rgb) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void startShowsTheHomePage() throws Exception {
		// home() is not called here, so the server's default home page is shown.
		try (ClientRun run = new ClientRun().start()) {
			run.until("the home form", () -> run.view().getMainForm() != null);
			assertEquals("home", run.view().getMainForm().getPage().getName());
			assertEquals("Tap a button", run.value("status"));
			run.until("the page drawn", () -> shows(run.screen, 0x1565c0) && shows(run.screen, 0xFFFFFF));
			assertTrue(shows(run.screen, 0x263238)); // the panel behind the labels
		}
	}

	@Test
	public void serverRequestShowsThePageThatComesBack() throws Exception {
		try (ClientRun run = new ClientRun()) {
			// The returned page x shows its name in label page and the first pair as "a=1" in
			// arg0.
			run.home("form_open(\"main\"); server_request(\"x\", \"a\", \"1\");");
			run.start();
			run.until("page x", () -> run.view().getMainForm() != null
					&& run.view().getMainForm().getPage().getName().equals("x"));
			assertEquals("x", run.value("page"));
			assertEquals("a=1", run.value("arg0"));
		}
	}

	@Test
	public void pageLoadWithAUrlAsksTheServerWithItsPairs() throws Exception {
		try (ClientRun run = new ClientRun()) {
			run.home("form_open(\"main\"); page_load(\"y\", \"y\", \"demo\", \"b\", \"2\");");
			run.start();
			run.until("page y", () -> "y".equals(run.value("page")));
			assertEquals("b=2", run.value("arg0"));
		}
	}

	@Test
	public void contentFilesAreServedAndCachedOrFail() throws Exception {
		try (ClientRun run = new ClientRun()) {
			run.home("form_open(\"main\"); player_play(player_new(\"missing.wav\"));");
			run.start();
			int font = run.server.pages.content.register(Content.BASE_URL + "font.rfnt", null, null).getId();
			int missing = run.server.pages.content.register(Content.BASE_URL + "missing.wav", null, null).getId();
			cFileCache cache = run.client().getFileCache();
			// missing.wav cannot be served, so its cache entry is marked as a failed load.
			run.until("the missing file failed", () -> cache.indexOf(missing) != -1
					&& cache.get(cache.indexOf(missing)).isLoadFromServerFail());
			assertNotNull(run.server.await(5, 1, 0));
			// The font is kept in storage as f_<id>.f.
			run.until("the font kept", () -> run.platform().getStorage().load("f_" + font + ".f") != null);
		}
	}
}
