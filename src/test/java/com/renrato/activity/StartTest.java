/*
 * Launches the first screen in three settings: the platform reachable, the server stopped, and no
 * active network. Launch.waitForNextScreen idles until a screen starts or a dialog shows. The
 * tests then check the screen opened, the saved platform URL, or the dialog's text.
 */
package com.renrato.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.renrato.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

// The launcher finds the platform and opens the login screen, or says why it can't.
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void reachablePlatformIsKeptAndLoginOpens() throws Exception {
		Platform.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(Activity_FirstTime.class).setup();
		Intent next = Launch.waitForNextScreen(20000);
		assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
		// The launcher stores the URL it could reach, which later HTTP clients read.
		assertEquals(Platform.URL, RuntimeEnvironment.getApplication()
				.getSharedPreferences("vaildServiceUrl", 0).getString("url", null));
	}

	@Test
	public void noServerShowsTheExitDialog() throws Exception {
		Platform.stopServer();
		try {
			Robolectric.buildActivity(Activity_FirstTime.class).setup();
			Launch.waitForNextScreen(20000);
			assertEquals("无法连接服务器！", Platform.dialogText());
			Platform.clickDialogOk();
		} finally {
			// Restarted in finally, so later tests in the same JVM find the server running again.
			Platform.startServer();
		}
	}

	@Test
	public void noNetworkAsksToCheckItAndRetries() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the launcher report that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Activity_FirstTime.class).setup();
		Launch.waitForNextScreen(10000);
		assertEquals("请检查网络连接！", Platform.dialogText());

		Platform.startServer();
		// The network and server come back before OK is pressed, so the retry succeeds and opens
		// the login screen.
		shadowOf(cm).setActiveNetworkInfo(network);
		Platform.clickDialogOk();
		Intent next = Platform.nextScreen(20000);
		assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
	}
}
