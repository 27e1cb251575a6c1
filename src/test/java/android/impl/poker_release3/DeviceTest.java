/*
 * Drives the client end to end under Robolectric against the in-process GameServer. Each test
 * builds a home page whose scripts call device functions, starts cLauncher through ClientRun, taps
 * items and pushes server messages. It then checks what the scripts wrote into the status label
 * and what the Android shadows recorded. The Device provider answers the contact and picked-image
 * queries the client makes.
 */
package android.impl.poker_release3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Contacts;
import android.provider.MediaStore.MediaColumns;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowVibrator;

import alroLia.common.objs.cContainer;
import alroLia.common.objs.cPage;
import alroLia.common.utils.cFileCache;
import gameserver.GameServer;

/** Jobs 15, 16 and 17: device info and settings, sound, phone services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {

	/**
	 * The first container of the first form is the body that newForm built for form "main", so
	 * buttons added here sit beside the status label.
	 */
	static cContainer body(cPage page) {
		return (cContainer) page.getForms().get(0).getContainers().get(0);
	}

	@Test
	public void deviceInfoAndSettings() throws Exception {
		try (ClientRun run = new ClientRun()) {
			// On the first run there is no notes.f, so the script reports ten |-separated device
			// values, sets sound and vibration to 0 and creates notes.f. After a restart the file
			// exists, and the other branch reports the saved settings.
			cPage home = run.home("form_open(\"main\");"
					+ "if(file_exists(\"notes.f\")) {"
					+ " item(\"status\").value = str_format(\"again %1; %2;\", sound_get(), vibra_get());"
					+ "} else {"
					+ " item(\"status\").value = str_format(\"%1;|%2;|%3;|%4;|%5;|%6;|%7;|%8;|%9;|%10;\", sys_width(), sys_height(),"
					+ "  view_x(), view_y(), view_w(), view_h(), sys_app_prop(\"app-name\"), sys_os(), sys_locale(), sys_time());"
					+ " sound_set(0); vibra_set(0); file_create(\"notes.f\", \"hi\");"
					+ "}");
			// The lock button calls sys_input_lock; the on_server_error script added below undoes
			// it with sys_input_unlock.
			run.server.pages.button(body(home), "lock", "Lock", "sys_input_lock(); item(\"status\").value = \"locked\";");
			run.server.pages.button(body(home), "count", "Count", "item(\"status\").value = \"tapped\";");
			run.server.pages.button(body(home), "exit", "Exit", "sys_exit();");
			home.getScripts().put(run.server.pages.script(home, null, "on_server_error",
					"sys_input_unlock(); item(\"status\").value = \"unlocked\";"), null);
			// Taken before start, so the reported sys_time must fall between this value and the
			// moment of the check.
			long before = System.currentTimeMillis();
			run.start();
			// Waits for a "|" because the initial value "ready" has none and only the first branch
			// writes one.
			run.until("the device info", () -> String.valueOf(run.value("status")).contains("|"));
			String[] info = run.value("status").split("\\|");
			int w = run.platform().getCanvas().getWidth();
			int h = run.platform().getCanvas().getHeight();
			// The view fills the canvas from 0,0, so view_x, view_y, view_w and view_h read 0 0 w
			// h. Only the first nine fields are compared, because the tenth is a time.
			assertEquals(w + " " + h + " 0 0 " + w + " " + h + " " + GameServer.manifest("app-name") + " Android Sdk "
					+ android.os.Build.VERSION.SDK_INT + " " + java.util.Locale.getDefault().toLanguageTag(),
					String.join(" ", Arrays.copyOf(info, 9)));
			long time = Long.parseLong(info[9]);
			assertTrue(time >= before && time <= System.currentTimeMillis());

			// After sys_input_lock the count tap must change nothing: ten frames give it time to
			// act, and status stays "locked".
			run.tap("lock");
			run.until("locked", () -> "locked".equals(run.value("status")));
			run.tap("count");
			for (int i = 0; i < 10; i++) {
				run.frame();
			}
			assertEquals("locked", run.value("status"));
			// A type-4 message whose body is a writeUTF string runs on_server_error, which unlocks
			// input, so the next count tap goes through.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF("unlock");
			run.server.sendToAll(4, bytes.toByteArray());
			run.until("unlocked", () -> "unlocked".equals(run.value("status")));
			run.tap("count");
			run.until("the tap after the unlock", () -> "tapped".equals(run.value("status")));

			// Restart keeps the storage, so notes.f exists and sound_get and vibra_get return the
			// 0 stored earlier, giving "again 0 0".
			run.restart();
			run.until("the settings after a restart", () -> "again 0 0".equals(run.value("status")));
			// sys_exit ends the activity, which isFinishing then reports.
			run.tap("exit");
			run.until("the activity finishing", () -> run.launcher.isFinishing());
		}
	}

	@Test
	public void soundPlaysThroughMediaPlayer() throws Exception {
		// Every source reports a 1000 ms duration and no preparation delay, so a started player
		// completes and can be watched reaching PLAYBACK_COMPLETED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		try (ClientRun run = new ClientRun()) {
			// Page variable p holds the player for the button scripts, and on_start plays it once.
			cPage home = run.home("form_open(\"main\"); var_page(\"p\", player_new(\"click.wav\")); player_play(@p);");
			run.server.pages.button(body(home), "play", "Play", "player_play(@p); player_click_set(@p); item(\"status\").value = \"played\";");
			run.server.pages.button(body(home), "close", "Close", "player_close(@p); item(\"status\").value = \"closed\";");
			// The on_server_error script takes the message as @msg and calls play_click.
			home.getScripts().put(run.server.pages.script(home, null, "on_server_error", "play_click(); item(\"status\").value = \"chimed\";", "msg"), null);
			run.start();
			cFileCache cache = run.client().getFileCache();
			int sound = run.server.pages.soundId;
			// Waits until the cache holds the sound's bytes, so the play tap finds the file
			// already loaded.
			run.until("the sound fetched (type 5)", () -> cache.indexOf(sound) != -1 && cache.get(cache.indexOf(sound)).bytes != null);
			run.tap("play");
			run.until("the sound played", () -> "played".equals(run.value("status")));
			// The play tap's script called player_click_set on p, and this is the player the
			// platform now returns.
			MediaPlayer player = (MediaPlayer) run.platform().getPlayerClick();
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			run.until("the sound ended", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
			// A tap on the plain status label must restart the click player, which the STARTED
			// check shows.
			run.tap("status");
			run.until("the tap played it", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
			run.until("the sound ended again", () -> shadowOf(player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
			// Two zero bytes are a writeUTF length prefix of 0, so @msg is empty.
			run.server.sendToAll(4, new byte[] {0, 0}); // an empty error message: its script has play_click
			run.until("play_click played it", () -> "chimed".equals(run.value("status"))
					&& shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
			run.tap("close");
			run.until("closed", () -> "closed".equals(run.value("status")));
			// After player_close the player is in END and the platform no longer holds a click
			// player.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			assertNull(run.platform().getPlayerClick());
		}
	}

	/** The device's contacts and its picked image, as the device's providers answer. */
	public static class Device extends ContentProvider {
		/**
		 * Set by phoneServices before the picker answers. A query on any path other than the
		 * contact paths returns this file's path.
		 */
		static File picked;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c;
			if (uri.getPath().equals("/people")) {
				c = new MatrixCursor(new String[] {Contacts.People._ID, Contacts.People.DISPLAY_NAME, Contacts.People.PRIMARY_PHONE_ID});
				c.addRow(new Object[] {7, "Ann", 1});
			} else if (uri.getPath().startsWith("/phones")) {
				c = new MatrixCursor(new String[] {Contacts.Phones.NUMBER});
				c.addRow(new Object[] {"555 0101"});
			} else {
				c = new MatrixCursor(new String[] {MediaColumns.DATA});
				c.addRow(new Object[] {picked.getPath()});
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Once the script waits in upload_image for the image picker, answers as the picker would. */
	static void pick(ClientRun run, int result, Intent data) throws InterruptedException {
		// Both conditions must hold: a pick request was started for a result, and some thread is
		// WAITING inside cPlatform.uploadFile. This way the result is delivered only once the
		// script thread is blocked waiting for it.
		run.until("the image picker", () -> shadowOf(run.launcher).peekNextStartedActivityForResult() != null
				&& Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getState() == Thread.State.WAITING
						&& Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("uploadFile")
								&& f.getClassName().equals(cPlatform.class.getName()))));
		// Taking the request off the queue makes the next pick call wait for the following
		// upload_image.
		ShadowActivity.IntentForResult request = shadowOf(run.launcher).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		run.launcher.onActivityResult(request.requestCode, result, data);
	}

	@Test
	public void phoneServices() throws Exception {
		// The same provider class serves both authorities: contacts for contacts_info, and picked
		// for the image URI.
		Robolectric.buildContentProvider(Device.class).create("contacts");
		Robolectric.buildContentProvider(Device.class).create("picked");
		Device.picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "box.png");
		// The path is relative to the working directory of the test run.
		byte[] image = Files.readAllBytes(new File("stubs/gameserver/box.png").toPath());
		Files.write(Device.picked.toPath(), image);
		try (ClientRun run = new ClientRun()) {
			// The start script opens a URL, shares text, then writes the sms_send result and the
			// first two contacts_info items into status.
			cPage home = run.home("form_open(\"main\"); orientation_auto();"
					+ "url_open(\"http://example.com/x\"); share_msg(\"Share\", \"Title\", \"Body\");"
					+ "item(\"status\").value = str_format(\"%1; %2; %3;\", sms_send(\"5551234\", \"hello\"), array_item(contacts_info(), 0), array_item(contacts_info(), 1));");
			run.server.pages.button(body(home), "pick", "Pick", "vibra_set(0); orientation_landscape();"
					+ "item(\"status\").value = str_format(\"%1; %2; %3;\", upload_image(\"image/*\", 0, 0),"
					+ " upload_image(\"image/*\", 0, 0), upload_image(\"image/*\", 0, 0));");
			run.server.pages.button(body(home), "probe", "Probe", "item(\"status\").value = \"probe\";");
			run.start();
			// sms_send gives 1; item 0 is the name and item 1 the number the Device provider
			// returned.
			run.until("sms and contacts", () -> "1 Ann 555 0101".equals(run.value("status")));
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			assertEquals("5551234 hello", sms.getDestinationAddress() + " " + sms.getText());
			// Intents come off the queue newest first, so share is taken before url. The share was
			// started as a wrapper whose EXTRA_INTENT holds the SEND intent.
			Intent share = shadowOf(run.launcher).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT); // the last one
			Intent url = shadowOf(run.launcher).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " http://example.com/x", url.getAction() + " " + url.getData());
			assertEquals(Intent.ACTION_SEND + " Title Body", share.getAction() + " " + share.getStringExtra(Intent.EXTRA_SUBJECT)
					+ " " + share.getStringExtra(Intent.EXTRA_TEXT));
			// orientation_auto shows up as SCREEN_ORIENTATION_SENSOR.
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, run.launcher.getRequestedOrientation());

			ShadowVibrator vibrator = shadowOf(run.launcher.getSystemService(Vibrator.class));
			// The tap on pick vibrates for 50 ms before its script turns vibration off. Its three
			// upload_image calls each wait for one of the picks below.
			run.tap("pick");
			// A picked image returns its byte length, a cancel returns -1, and an OK without data
			// returns -4, giving the status checked below.
			pick(run, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/box")));
			pick(run, Activity.RESULT_CANCELED, null);
			pick(run, Activity.RESULT_OK, null); // the picker failed
			run.until("the uploads", () -> (image.length + " -1 -4").equals(run.value("status")));
			assertEquals(50, vibrator.getMilliseconds());
			// The first type-7 file holds the app name, the mime type and the byte count, followed
			// by the image bytes.
			DataInputStream upload = new DataInputStream(new ByteArrayInputStream(run.server.await(7, 1, 5000).getBytes()));
			assertEquals("demo image/* " + image.length, upload.readUTF() + " " + upload.readUTF() + " " + upload.readInt());
			assertArrayEquals(image, upload.readAllBytes());
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, run.launcher.getRequestedOrientation());

			// Clears the recorded vibration, so the probe tap, made with vibration off, must leave
			// 0 ms.
			ShadowVibrator.reset();
			run.tap("probe");
			run.until("the tap with vibration off", () -> "probe".equals(run.value("status")));
			assertEquals(0, vibrator.getMilliseconds());
		}
	}
}
