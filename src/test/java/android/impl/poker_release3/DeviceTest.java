package android.impl.poker_release3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import android.media.MediaPlayer;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cItem;
import alroLia.common.objs.cPage;
import alroLia.common.utils.cFileCache;
import gameserver.GameServer;

/** Jobs 15, 16 and 17: device info and settings, sound, phone services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {

	/** A finger down and up on the middle of an item of the form shown. */
	static void tap(ClientRun run, String id) {
		cItem item = run.view().getMainForm().findById(id, null);
		int x = item.getTopContainerCellX(item.getCellWidth() / 2);
		int y = item.getTopContainerCellY(item.getCellHeight() / 2);
		run.platform().getCanvas().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		run.frame();
		run.platform().getCanvas().dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y, 0));
	}

	static cContainer body(cPage page) {
		return (cContainer) page.getForms().get(0).getContainers().get(0);
	}

	@Test
	public void deviceInfoAndSettings() throws Exception {
		try (ClientRun run = new ClientRun()) {
			cPage home = run.home("form_open(\"main\");"
					+ "if(file_exists(\"notes.f\")) {"
					+ " item(\"status\").value = str_format(\"again %1; %2;\", sound_get(), vibra_get());"
					+ "} else {"
					+ " item(\"status\").value = str_format(\"%1;|%2;|%3;|%4;|%5;|%6;|%7;|%8;|%9;|%10;\", sys_width(), sys_height(),"
					+ "  view_x(), view_y(), view_w(), view_h(), sys_app_prop(\"app-name\"), sys_os(), sys_locale(), sys_time());"
					+ " sound_set(0); vibra_set(0); file_create(\"notes.f\", \"hi\");"
					+ "}");
			run.server.pages.button(body(home), "lock", "Lock", "sys_input_lock(); item(\"status\").value = \"locked\";");
			run.server.pages.button(body(home), "count", "Count", "item(\"status\").value = \"tapped\";");
			run.server.pages.button(body(home), "exit", "Exit", "sys_exit();");
			home.getScripts().put(run.server.pages.script(home, null, "on_server_error",
					"sys_input_unlock(); item(\"status\").value = \"unlocked\";"), null);
			long before = System.currentTimeMillis();
			run.start();
			run.until("the device info", () -> String.valueOf(run.value("status")).contains("|"));
			String[] info = run.value("status").split("\\|");
			int w = run.platform().getCanvas().getWidth();
			int h = run.platform().getCanvas().getHeight();
			assertEquals(w + " " + h + " 0 0 " + w + " " + h + " " + GameServer.manifest("app-name") + " Android Sdk "
					+ android.os.Build.VERSION.SDK_INT + " " + java.util.Locale.getDefault().toLanguageTag(),
					String.join(" ", java.util.Arrays.copyOf(info, 9)));
			long time = Long.parseLong(info[9]);
			assertTrue(time >= before && time <= System.currentTimeMillis());

			tap(run, "lock");
			run.until("locked", () -> "locked".equals(run.value("status")));
			tap(run, "count");
			for (int i = 0; i < 10; i++) {
				run.frame();
			}
			assertEquals("locked", run.value("status"));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF("unlock");
			run.server.sendToAll(4, bytes.toByteArray());
			run.until("unlocked", () -> "unlocked".equals(run.value("status")));
			tap(run, "count");
			run.until("the tap after the unlock", () -> "tapped".equals(run.value("status")));

			run.controller.pause().stop().destroy();
			run.start();
			run.until("the settings after a restart", () -> "again 0 0".equals(run.value("status")));
			tap(run, "exit");
			run.until("the activity finishing", () -> run.launcher.isFinishing());
		}
	}

	@Test
	public void soundPlaysThroughMediaPlayer() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		try (ClientRun run = new ClientRun()) {
			cPage home = run.home("form_open(\"main\"); var_page(\"p\", player_new(\"click.wav\")); player_play(@p);");
			run.server.pages.button(body(home), "play", "Play", "player_play(@p); player_click_set(@p); item(\"status\").value = \"played\";");
			run.server.pages.button(body(home), "close", "Close", "player_close(@p); item(\"status\").value = \"closed\";");
			run.start();
			cFileCache cache = run.client().getFileCache();
			int sound = run.server.pages.soundId;
			run.until("the sound fetched (type 5)", () -> cache.indexOf(sound) != -1 && cache.get(cache.indexOf(sound)).bytes != null);
			tap(run, "play");
			run.until("the sound played", () -> "played".equals(run.value("status")));
			MediaPlayer player = (MediaPlayer) run.platform().getPlayerClick();
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			run.until("the sound ended", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
			tap(run, "status");
			run.until("the tap played it", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
			tap(run, "close");
			run.until("closed", () -> "closed".equals(run.value("status")));
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			assertNull(run.platform().getPlayerClick());
		}
	}
}
