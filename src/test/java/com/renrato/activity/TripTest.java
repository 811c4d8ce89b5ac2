/*
 * Drives Activity_Home under Robolectric through the recording of a trip: sign up a new phone,
 * press the record button, feed fake GPS fixes, satellite status and sensor events, end the trip,
 * then check the trip saved in the local database against the home screen's fields. The
 * Platform.Satellites shadow is registered on LocationManager for every test, so satellite status
 * can be sent just before each fix. Other tests cover the GPS-off prompt, removal of every sensor,
 * location and satellite listener when the screen is destroyed, the order in which pending blocks
 * are uploaded, and an upload that must log in again against a restarted server.
 */
package com.renrato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.renrato.Platform;
import com.renrato.entity.TripDrivingData;
import com.renrato.httpcall.comHttpToDataPlatform;
import com.renrato.uitl.DataBaseServer;
import com.renrato.uitl.FileOperator;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

// Recording a trip, from the start button to the trip's result on the home screen.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Platform.Satellites.class)
public class TripTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/**
	 * Signs the phone up through HomeTest first, then setup() takes the activity through create,
	 * start and resume, so its views can be read and clicked at once.
	 */
	private Activity_Home home(String phone) throws Exception {
		HomeTest.signUp(phone);
		return Robolectric.buildActivity(Activity_Home.class, new Intent(app, Activity_Home.class)).setup().get();
	}

	/**
	 * Clicks again on every poll, because one click may not take effect at once; polling stops at
	 * the first dialog (for example the GPS prompt) or once the recording light is visible, and
	 * fails after 20000.
	 */
	private static void clickStart(Activity_Home h) throws Exception {
		Platform.waitFor(() -> {
			h.findViewById(R.id.btn_startRecord).performClick();
			return Platform.dialogText() != null || h.findViewById(R.id.iv_light).getVisibility() == View.VISIBLE;
		}, 20000);
	}

	private static String text(Activity_Home h, int id) {
		return ((TextView) h.findViewById(id)).getText().toString();
	}

	@Test
	public void gpsOffAsksToOpenLocationSettings() throws Exception {
		// GPS is switched off before the activity is built, so the first press of the start button
		// meets the disabled provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity_Home h = home(Platform.newPhone());
		clickStart(h);
		assertEquals("请开启GPS！", Platform.dialogText());
		Platform.clickDialogOk();
		// OK on the dialog must start the system location settings screen; nextScreen waits up to
		// 5000 for the next started intent.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Platform.nextScreen(5000).getAction());
	}

	@Test
	public void recordedTripWithHardBrakingShowsTheServersResult() throws Exception {
		// The three sensor types are registered before the activity starts, and kept in sensors,
		// so that each event below can be addressed to one of them.
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		int[] types = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD };
		Sensor[] sensors = new Sensor[3];
		for (int i = 0; i < 3; i++)
			shadowOf(sm).addSensor(sensors[i] = ShadowSensor.newInstance(types[i]));
		String phone = Platform.newPhone();
		Activity_Home h = home(phone);
		clickStart(h);
		assertEquals(View.VISIBLE, h.findViewById(R.id.iv_light).getVisibility());

		// The Satellites shadow sends a satellite status update before each fix.
		Platform.Satellites sat = Shadow.extract(lm);
		double metres = 0;
		// Four fixes at 30 m/s, then five at 15 m/s: the drop from 30 to 15 between two fixes
		// about one second apart is the hard braking the test expects.
		float[] speeds = { 30, 30, 30, 30, 15, 15, 15, 15, 15 };
		for (int i = 0; i < speeds.length; i++) {
			// Each step moves on by its speed times one second, so after all nine fixes the point
			// lies 4 × 30 + 5 × 15 = 195 m north of the base latitude.
			metres += speeds[i];
			Location l = new Location("gps");
			// 111195 is metres per degree of latitude on a sphere of radius 6371 km (2π × 6371000
			// / 360), so this turns the metres walked into degrees.
			l.setLatitude(31.2304 + metres / 111195);
			l.setLongitude(121.4737);
			l.setSpeed(speeds[i]);
			l.setAccuracy(5);
			// The fix time comes from the real clock, so the Thread.sleep below is what spaces the
			// fixes about a second apart.
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			sat.sendSatelliteStatus();
			shadowOf(lm).simulateLocation(l);
			for (int s = 0; s < 3; s++)
				shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors[s])
						.setValues(new float[] { 0.1f, speeds[i] > 20 ? 0.2f : -4f, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			// The main looper is moved on one second of fake time so posted UI work runs, and the
			// real sleep advances the wall clock that the fix times are read from.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(1000);
			// i == 3 is the fourth and last fix at 30 m/s; 30 m/s × 3.6 = 108 km/h, matching the
			// expected speed text.
			if (i == 3) {
				assertEquals("108.0", text(h, R.id.tv_realSpeed));
				assertEquals("0.0", text(h, R.id.tv_tripDistance));
			}
		}
		// An extra wait and looper run let the work triggered by the last fix reach the screen; 15
		// m/s × 3.6 gives the 54.0 expected next.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("54.0", text(h, R.id.tv_realSpeed));
		assertEquals("0.1", text(h, R.id.tv_tripDistance));

		// The same button now ends the recording, and it must ask for confirmation first.
		h.findViewById(R.id.btn_startRecord).performClick();
		assertEquals("确定结束行程？", Platform.dialogText());
		Platform.clickDialogOk();
		// A one-element array, because the lambda below cannot assign to a local variable.
		TripDrivingData[] trip = new TripDrivingData[1];
		DataBaseServer db = new DataBaseServer(app);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Polls the local database until a list of this phone's trips from 2014 to now is
		// returned, then keeps its first trip.
		Platform.waitFor(() -> {
			List<TripDrivingData> l = db.selectTripDrvingData(phone, "2014-01-01 00:00:00", f.format(new Date()), false);
			return (trip[0] = l == null ? null : l.get(0)) != null;
		}, 30000);
		// Waits, then runs the main looper's pending tasks, so the result reaches the home
		// screen's fields before they are read.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		TripDrivingData t = trip[0];
		// The six figures are joined into one string, so a failing run shows all six at once:
		// brakes, accelerations, sharp turns, overspeeds, trip score, total score.
		assertEquals("1 0 0 0 95 95", t.getBreakTimes() + " " + t.getAccTimes() + " " + t.getSharpTurnTimes() + " "
				+ t.getOverSpeedTimes() + " " + t.getTripScore() + " " + t.getTotalScore());
		assertEquals("1 0 0 0 95 95", text(h, R.id.tv_breakTimes) + " " + text(h, R.id.tv_accTimes) + " "
				+ text(h, R.id.tv_sharpTurnTimes) + " " + text(h, R.id.tv_overSpeedTimes) + " "
				+ text(h, R.id.tv_tripScore) + " " + text(h, R.id.tv_totalScore));
		assertTrue(t.getTripDistance() > 0.1 && t.getTripDistance() < 0.14 && t.getTripAvgVelocity() > 40);
		assertEquals(t.getTripAvgVelocity(), Double.parseDouble(text(h, R.id.tv_averageSpeed)), 0.1);
		assertEquals(View.GONE, h.findViewById(R.id.iv_light).getVisibility());
	}

	@Test
	public void destroyingTheHomeScreenWhileRecordingStopsTheRecording() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// One accelerometer is enough here: the test only checks that a sensor listener is added
		// and later removed.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		HomeTest.signUp(Platform.newPhone());
		ActivityController<Activity_Home> c = Robolectric.buildActivity(Activity_Home.class).setup();
		clickStart(c.get());
		// Shows that recording really registered a listener, so the empty checks after destroy
		// prove it was removed.
		assertFalse(shadowOf(sm).getListeners().isEmpty());
		c.pause().stop().destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertTrue(((Platform.Satellites) Shadow.extract(lm)).listeners.isEmpty());
	}

	@Test
	public void pendingBlocksUploadOldestFirstAndTheLastEndsTheTrip() throws Exception {
		// Four empty files are named c, a, d, b in that order and given modification times 180000
		// ms (three minutes) apart, so c is the oldest and b the newest.
		File folder = new File(app.getCacheDir(), "blocks");
		FileOperator op = new FileOperator();
		op.creatFileFolder(folder.getPath());
		String[] made = { "c", "a", "d", "b" };
		for (int i = 0; i < made.length; i++) {
			File f = new File(folder, made[i] + ".csv.gz");
			f.createNewFile();
			f.setLastModified(1500000000000L + i * 180000);
		}
		List<String> sent = new ArrayList<String>();
		// The anonymous subclass replaces the network call: it records each file's first letter
		// plus its block id and answers 200.
		op.uploadFile(true, folder.getPath(), 1, "t", new comHttpToDataPlatform(app) {
			@Override
			public int sendSensorData(String tripId, int blockId, String gzPath) {
				sent.add(new File(gzPath).getName().charAt(0) + "" + blockId);
				return 200;
			}
		});
		// Files are sent oldest first with block ids 1, 2, 3, and the last one is sent as -1.
		assertEquals("[c1, a2, d3, b-1]", sent.toString());
	}

	@Test
	public void uploadLogsInAgainWhenTheSessionIsGone() throws Exception {
		// The server is restarted, so this test starts against a fresh one.
		Platform.stopServer();
		Platform.startServer();
		String phone = Platform.newPhone();
		// The account is registered with a raw HttpURLConnection, outside the app's own HTTP code;
		// the app only gets the credentials set below. The password is the phone number from its
		// sixth character on.
		HttpURLConnection c = (HttpURLConnection) new URL(Platform.URL + "register").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("account=" + phone + "&password=" + phone.substring(5) + "&model=x").getBytes());
		}
		assertEquals(200, c.getResponseCode());
		// Stores the test server's URL under the key url in the vaildServiceUrl preferences before
		// any of the app's own requests.
		app.getSharedPreferences("vaildServiceUrl", 0).edit().putString("url", Platform.URL).commit();
		MyAplication.getMyInfo().setuserId(phone);
		MyAplication.getMyInfo().setpsw(phone.substring(5));
		// Two points whose third value falls from 20 to 10, which the assertions below expect to
		// count as exactly one hard braking.
		Platform.uploadTrip(app, "t1", System.currentTimeMillis() - 60000, new double[][] { { 31.23, 121.47, 20 }, { 31.2302, 121.47, 10 } });
		// Fetches this account's trips from 2014 to now, which must list the single uploaded trip.
		List<TripDrivingData> trips = new comHttpToDataPlatform(app).getTripDrivingData("2014-01-01 00:00:00",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		assertNotNull(trips);
		assertEquals(1, trips.size());
		assertEquals(1, trips.get(0).getBreakTimes());
	}
}
