package android.impl.poker_release3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

	@Test
	public void launcherStartsPlatformClientAndCanvas() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		cLauncher launcher = Robolectric.buildActivity(cLauncher.class).setup().get();

		cPlatform platform = launcher.m_platform;
		assertEquals(gameserver.GameServer.manifest("Server"), platform.getAppProperty("Server"));
		assertNotNull(platform.getClient());
		assertNotNull(platform.getCanvas());
		assertSame(platform.getCanvas(), launcher.findViewById(android.R.id.content) == null ? null
				: ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0));
	}
}
