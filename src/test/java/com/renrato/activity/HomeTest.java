/*
 * Tests the home screen: the totals and map position it shows after syncing, the offline-map
 * screen it opens, and how cancel and back leave the app. HistoryTest shares signUp, trip and
 * click with these tests. signUp registers a fresh account directly and fills MyAplication as a
 * finished login would. trip builds routes of known length. click keeps clicking, because the home
 * screen opens nothing while a sync runs.
 */
package com.renrato.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.renrato.Platform;
import com.renrato.httpcall.comHttpToDataPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

// The home screen's totals and map, offline maps, leaving.
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** A new account on the platform, logged in as the login screen leaves it. */
	static Application signUp(String phone) throws Exception {
		Platform.startServer();
		Application app = RuntimeEnvironment.getApplication();
		// The URL must be stored before the client below is built, since the client reads it in
		// its constructor.
		app.getSharedPreferences("vaildServiceUrl", 0).edit().putString("url", Platform.URL).commit();
		assertEquals(200, new comHttpToDataPlatform(app).Register(phone, "model", phone.substring(5)));
		// Fills the shared UserInfo the way a login leaves it, without going through the login
		// screen.
		MyAplication.getMyInfo().setuserId(phone);
		MyAplication.getMyInfo().setpsw(phone.substring(5));
		// External storage is reported as mounted, so code that checks for it can go ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return app;
	}

	/** n fixes northward from 30N 120E, 1/1024 degree apart; fix i at speed v[i] (the last one repeats). */
	static double[][] trip(int n, double... v) {
		double[][] f = new double[n][];
		for (int i = 0; i < n; i++)
			f[i] = new double[] { 30 + i / 1024.0, 120, v[Math.min(i, v.length - 1)] };
		return f;
	}

	/** Clicks as a user does until the app opens the next screen (it refuses while syncing). */
	static Intent click(Activity a, int id) throws Exception {
		Intent[] next = new Intent[1];
		Platform.waitFor(() -> {
			// Each retry clicks again, because a click made during a sync opens nothing.
			a.findViewById(id).performClick();
			return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
		}, 20000);
		return next[0];
	}

	@Test
	public void homeShowsSyncedTotalsAndWhereThePhoneIsAndZooms() throws Exception {
		Application app = signUp(Platform.newPhone());
		long now = System.currentTimeMillis();
		// The totals expected below come from 10 + 20 = 30 steps of about 0.1086 km, roughly 3.26
		// km, which the screen shows as 3.2.
		Platform.uploadTrip(app, "a" + now, now - 1200000, trip(11, 10));
		Platform.uploadTrip(app, "b" + now, now - 600000, trip(21, 40));
		Location here = new Location("gps");
		here.setLatitude(30.5);
		here.setLongitude(114.3);
		// This is the last known GPS fix that the home map is expected to centre on.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", here);
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		TextView total = home.findViewById(R.id.tv_totalTrip);
		Platform.waitFor(() -> "3.2".equals(total.getText().toString()), 20000);
		assertEquals("98", ((TextView) home.findViewById(R.id.tv_averageScore)).getText().toString());

		BaiduMap map = ((MapView) home.findViewById(R.id.bmapView)).getMap();
		Platform.waitFor(() -> map.getLocationData() != null, 5000);
		assertEquals(30.5, map.getLocationData().latitude, 0.02);
		assertEquals(114.3, map.getLocationData().longitude, 0.02);
		// The map starts at zoom 15, and each zoom button moves it one level.
		assertEquals(15, map.getMapStatus().zoom, 0);
		assertEquals(114.3, map.getMapStatus().target.longitude, 0.02);
		home.findViewById(R.id.btn_zoom_in).performClick();
		assertEquals(16, map.getMapStatus().zoom, 0);
		home.findViewById(R.id.btn_zoom_out).performClick();
		home.findViewById(R.id.btn_zoom_out).performClick();
		assertEquals(14, map.getMapStatus().zoom, 0);
	}

	@Test
	public void offlineMapDownloadsPausesAndRemovesACity() throws Exception {
		signUp(Platform.newPhone());
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		OfflineDemo off = Robolectric.buildActivity(OfflineDemo.class, click(home, R.id.iv_offlineMap)).setup().get();
		ListView local = off.findViewById(R.id.localmaplist);
		((ListView) off.findViewById(R.id.allcitylist)).performItemClick(null, 0, 0);
		off.findViewById(R.id.start).performClick();
		// Waits until the city appears in the local list and has moved past 0% before pausing it.
		Platform.waitFor(() -> local.getCount() == 1 && !local.getItemAtPosition(0).toString().contains(" 0%"), 5000);
		off.findViewById(R.id.stop).performClick();
		String paused = local.getItemAtPosition(0).toString();
		// A paused entry shows the city, a non-zero multiple of ten percent, and 暂停.
		assertTrue(paused, paused.matches("北京市  [1-9]0%  暂停"));
		// Once paused, letting time pass and idling the looper must not change the progress.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(paused, local.getItemAtPosition(0).toString());

		off.findViewById(R.id.start).performClick();
		Platform.waitFor(() -> "北京市  100%  完成".equals(local.getItemAtPosition(0).toString()), 5000);
		off.findViewById(R.id.remove).performClick();
		assertEquals(0, local.getCount());
	}

	@Test
	public void cancelOpensLoginWithoutAutoLoginAndBackClosesEveryScreen() throws Exception {
		String phone = Platform.newPhone();
		Application app = signUp(phone);
		// These are remembered credentials that an auto-login would use, so the test can show that
		// cancel turns auto-login off.
		app.getSharedPreferences("lastusername", 0).edit().putString("lastuser", phone).commit();
		app.getSharedPreferences("userinfo", 0).edit().putString(phone, phone.substring(5)).commit();
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		Intent next = click(home, R.id.tv_cancel);
		assertEquals(Activity_Login.class.getName(), next.getComponent().getClassName());
		assertTrue(home.isFinishing());
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class, next).setup().get();
		// The login screen opened by cancel starts no login service, even though credentials are
		// remembered.
		assertNull(shadowOf(app).getNextStartedService());

		Activity_Home again = Robolectric.buildActivity(Activity_Home.class).setup().get();
		// Dismisses any other dialog and presses back again until the exit question is the dialog
		// showing.
		Platform.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null)
				d.dismiss();
			again.onBackPressed();
			return "是否退出程序?".equals(Platform.dialogText());
		}, 20000);
		Platform.clickDialogOk();
		// Confirming exit finishes every registered screen, including the login screen built
		// earlier.
		assertTrue(login.isFinishing());
		assertTrue(again.isFinishing());
	}
}
