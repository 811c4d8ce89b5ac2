/*
 * Checks how trips fetched from the platform land in the local database, get place names, and
 * appear on the my-trips and result screens. Trips are uploaded the way the app uploads them. They
 * are then either synced directly with DataSynchronization or left to the home screen, which syncs
 * and fills in places in the background. Expected distances and positions follow from the fixed
 * routes of HomeTest.trip.
 */
package com.renrato.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.renrato.Platform;
import com.renrato.entity.TripDrivingData;
import com.renrato.uitl.DataBaseServer;
import com.renrato.uitl.DataSynchronization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The sync rules, trip places, my trips with their figures and markers.
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * The Earth's radius of 6371 km times one 1/1024-degree step in radians gives about 0.1086 km
	 * per step.
	 */
	static final double KM = 6371 * Math.PI / 180 / 1024; // one step of HomeTest.trip

	static List<TripDrivingData> trips(DataBaseServer db, String phone, boolean unplaced) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// With the last flag set, only trips still lacking a place are returned; the early fixed
		// start and the current time cover every test trip.
		return db.selectTripDrvingData(phone, "2014-01-01 00:00:00", now, unplaced);
	}

	/** What the reverse geocoding of a GPS position answers. */
	static String place(double lat) {
		LatLng p = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, 120)).convert();
		return String.format(Locale.US, "%f,%f", p.latitude, p.longitude);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void secondSyncAddsOnlyTheNewTripAndUnplacedTripsComeNewestFirst() throws Exception {
		String phone = Platform.newPhone();
		Application app = HomeTest.signUp(phone);
		long now = System.currentTimeMillis();
		Platform.uploadTrip(app, phone + "1", now - 1200000, HomeTest.trip(11, 10));
		Platform.uploadTrip(app, phone + "2", now - 600000, HomeTest.trip(21, 10));
		DataBaseServer db = new DataBaseServer(app);
		db.createDataBaseAndTables(app);
		assertTrue(new DataSynchronization(app).startDataSyn(phone));
		// The start is rounded down to a whole second, and the sleep below lets at least 1.1 s
		// pass after it before the second sync.
		long t3 = System.currentTimeMillis() / 1000 * 1000;
		Platform.uploadTrip(app, phone + "3", t3, HomeTest.trip(2, 10));
		Thread.sleep(Math.max(0, t3 + 1100 - System.currentTimeMillis()));
		assertTrue(new DataSynchronization(app).startDataSyn(phone));
		// The count is three, not five: the second sync added only trip 3 and did not copy trips 1
		// and 2 again.
		assertEquals(3, trips(db, phone, false).size());
		// Distance counts the steps between fixes: 10 + 20 + 1 = 31 steps of KM.
		assertEquals(31 * KM, db.getPersonSumDataFromDataBase(phone).getPersonTotalDistance(), 1e-3);

		db.updateTripDrivingDataPositon(phone + "3", "A", "B");
		db.updateTripDrivingDataPositon(phone + "1", "A", "");
		// Trip 3 now has both places and trip 1 still lacks its end, so trips 2 and 1 remain,
		// newest first.
		List<TripDrivingData> unplaced = trips(db, phone, true);
		assertEquals(2, unplaced.size());
		assertEquals(phone + "2", unplaced.get(0).getTripID());
		assertEquals(phone + "1", unplaced.get(1).getTripID());
	}

	@Test
	public void tripsGetPlacesAndMyTripShowsTheirFiguresAndMarkers() throws Exception {
		String phone = Platform.newPhone();
		Application app = HomeTest.signUp(phone);
		long start = System.currentTimeMillis() - 600000;
		Platform.uploadTrip(app, phone + "1", start - 600000, HomeTest.trip(6, 10));
		Platform.uploadTrip(app, phone + "2", start, HomeTest.trip(4, 10, 20, 10));
		Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
		DataBaseServer db = new DataBaseServer(app);
		// Waits until the home screen has synced and no trip lacks a place; a null list, not an
		// empty one, marks that none remain.
		Platform.waitFor(() -> trips(db, phone, false) != null && trips(db, phone, true) == null, 40000);
		List<TripDrivingData> all = trips(db, phone, false);
		// Index 1 is the older trip 1, with six fixes, so its end lies five steps north of 30N.
		assertEquals(place(30), all.get(1).getStartPositon());
		assertEquals(place(30 + 5 / 1024.0), all.get(1).getEndPostion());

		Activity_MyTrip my = Robolectric.buildActivity(Activity_MyTrip.class, HomeTest.click(home, R.id.btn_myTrip)).setup().get();
		ListView list = my.findViewById(R.id.lv_tripinfo);
		assertEquals(2, list.getCount());
		View item = list.getChildAt(0);
		SimpleDateFormat f = new SimpleDateFormat("MM月dd日 HH时mm分");
		assertEquals(f.format(new Date(start)), text(item, R.id.startTime));
		// Trip 2 has four fixes one second apart, so it ends 3 s after its start and three steps
		// further north.
		assertEquals(f.format(new Date(start + 3000)), text(item, R.id.endTime));
		assertEquals(place(30), text(item, R.id.startPosition));
		assertEquals(place(30 + 3 / 1024.0), text(item, R.id.endPosition));
		assertEquals("90", text(item, R.id.score));

		list.performItemClick(item, 0, 0);
		Intent show = shadowOf(app).getNextStartedActivity();
		Activity_ResInfoShow res = Robolectric.buildActivity(Activity_ResInfoShow.class, show).setup().get();
		View r = res.getWindow().getDecorView();
		assertEquals("90", text(r, R.id.tv_resTripScore));
		assertEquals("95", text(r, R.id.tv_resTotalScore));
		// Three steps of about 0.1086 km come to about 0.33 km, shown here as 0.3.
		assertEquals("0.3", text(r, R.id.tv_resTripDistance));
		assertEquals("1", text(r, R.id.tv_resBreakTimes));
		assertEquals("1", text(r, R.id.tv_resAccTimes));
		assertEquals("0", text(r, R.id.tv_resOverSpeedTimes));
		Thread.sleep(1000);
		assertEquals(4, ((MapView) res.findViewById(R.id.mapView)).getMap().getMarkers().size());

		// With no listener set, the reverse-geocoding run below leaves trip 3's end empty.
		home.mSearch.setOnGetGeoCodeResultListener(null); // the geocoder gives no answer: the new trip stays unplaced
		long t3 = System.currentTimeMillis() / 1000 * 1000;
		Platform.uploadTrip(app, phone + "3", t3, HomeTest.trip(2, 10));
		Thread.sleep(Math.max(0, t3 + 1100 - System.currentTimeMillis()));
		assertTrue(new DataSynchronization(app).startDataSyn(phone));
		db.updateTripDrivingDataPositon(phone + "3", "A", "");
		// This runs on the test thread, so it finishes before the assert.
		home.new GeoReverseCodeThread().run();
		// Index 0 is the newest trip, trip 3.
		assertEquals("", trips(db, phone, false).get(0).getEndPostion());
	}
}
