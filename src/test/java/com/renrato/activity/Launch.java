package com.renrato.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as the phone's launcher does: the host's part, run in Robolectric with
 * `mvn test -Dtest=Launch`. Prints the screen the app opens, or the text of its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Idles the main looper until the app starts another screen or shows a dialog; returns that screen's intent. */
	static Intent waitForNextScreen(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Returns null on timeout as well as when a dialog appears.
		while (System.currentTimeMillis() < end) {
			// Idles first, so work posted by the screen runs before each check.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A dialog ends the wait with a null intent, which the caller reads as "show the
			// dialog".
			if (next != null || ShadowDialog.getLatestDialog() != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void start() throws Exception {
		// The launcher sees external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(Activity_FirstTime.class).setup();
		Intent next = waitForNextScreen(20000);
		if (next != null) {
			// Builds the started screen from its intent, so that screen's own setup runs.
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
		} else {
			Dialog dialog = ShadowDialog.getLatestDialog();
			System.out.println("Dialog: " + (dialog == null ? "none"
					: ((TextView) dialog.findViewById(R.id.dialog_tv_msg)).getText()));
		}
	}
}
