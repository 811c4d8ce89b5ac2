package com.renrato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.renrato.activity.R;
import com.renrato.httpcall.comHttpToDataPlatform;
import com.renrato.uitl.FileOperator;

import java.io.File;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** The tests' part of the host: the platform server replacement, the satellites, and waiting as a user waits. */
public class Platform {
	public static final String URL = "http://server1.example:8080/DBehaviorServer/";
	private static Process server;
	/**
	 * Seeded from the clock, so separate runs start from different numbers.
	 */
	private static int phones = (int) (System.currentTimeMillis() % 10000000);

	public static synchronized void startServer() throws Exception {
		if (server == null) {
			// Runs the stub server's source file with the test JVM's own java. Its output is
			// discarded.
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/DBehaviorServer.java")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Kills the server if the JVM exits without stopServer.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// Ready once port 8080 accepts a connection, within 30 s.
			waitFor(() -> {
				try (Socket s = new Socket("127.0.0.1", 8080)) {
					return true;
				} catch (Exception e) {
					return false;
				}
			}, 30000);
		}
	}

	public static synchronized void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
	}

	/** A phone number no account has yet. */
	public static synchronized String newPhone() {
		// Always 11 digits: ++phones is reduced modulo 10^8 and padded to 8, so 1234567 gives
		// "13801234568".
		return "138" + String.format("%08d", ++phones % 100000000);
	}

	/** Idles the main looper, as the phone's UI thread runs, until the condition holds. */
	public static void waitFor(BooleanSupplier done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			// The condition is checked before the deadline, so it is never reported as timed out
			// once it holds.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Only the main-looper thread idles; other threads just poll every 50 ms.
			if (Looper.myLooper() == Looper.getMainLooper())
				shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Waits for the screen the app starts next; returns its intent. */
	public static Intent nextScreen(long millis) throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so the array keeps it to return.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when there is no dialog or the latest one was dismissed.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_tv_msg)).getText().toString();
	}

	public static void clickDialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
	}

	/** Uploads one finished trip for the logged-in user as the app does: CSV rows gzipped into a block, sent by FileOperator. */
	public static void uploadTrip(Context context, String tripId, long start, double[][] fixes) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		StringBuffer csv = new StringBuffer();
		for (int i = 0; i < fixes.length; i++) {
			// One gps row per second. Each {lat, lon, speed} fix is written as speed, then
			// longitude, then latitude.
			csv.append(f.format(new Date(start + i * 1000L))).append(",gps,")
					.append(String.format("%.6f,0,5,%.6f,%.6f,", fixes[i][2], fixes[i][1], fixes[i][0]))
					.append("0, ,\n");
		}
		// A folder per trip keeps each trip's block apart.
		File folder = new File(context.getCacheDir(), "up" + tripId);
		FileOperator op = new FileOperator();
		op.creatFileFolder(folder.getPath());
		String name = folder + "/trip.csv";
		op.createCSVFile(name);
		op.writeCSVFileAndCompress(name, csv);
		op.uploadFile(true, folder.getPath(), 1, tripId, new comHttpToDataPlatform(context));
	}

	/** The device's LocationManager with satellites: keeps GpsStatus listeners, as a phone does for an app of the code's era. */
	@Implements(LocationManager.class)
	public static class Satellites extends ShadowLocationManager {
		public final List<GpsStatus.Listener> listeners = new ArrayList<GpsStatus.Listener>();

		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			listeners.add(listener);
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners.remove(listener);
		}

		public void sendSatelliteStatus() {
			// Iterates over a copy, so a listener can remove itself inside the callback.
			for (GpsStatus.Listener l : new ArrayList<GpsStatus.Listener>(listeners))
				l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
