// The start on this host, where Robolectric stands in for the device: the game server's stand-in,
// then cLauncher as a user would open it, its main looper run for some seconds; it writes the
// screen to target/screen.png. Run: mvn -B -ntp test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
package host;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.impl.poker_release3.cLauncher;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import alroLia.common.utils.TRACE;
import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TRACE._debugLevel = 1; // the client prints its traces
		GameServer server = new GameServer();
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS);
			Activity launcher = Robolectric.buildActivity(cLauncher.class).setup().get();
			for (int frame = 0; frame < Integer.getInteger("seconds", 8) * 25; frame++) {
				frame(launcher);
				Thread.sleep(40);
			}
			screenshot(launcher, "target/screen.png");
			System.out.println("screen written to target/screen.png");
		} finally {
			server.close();
		}
	}

	/**
	 * One frame of the device: the main looper runs what was posted to it, and the window is drawn,
	 * as a display draws it; the client's updates wait for its frames.
	 */
	public static Bitmap frame(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Draws the activity's window into a PNG file. */
	public static Bitmap screenshot(Activity activity, String file) throws Exception {
		Bitmap bitmap = frame(activity);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}
}
