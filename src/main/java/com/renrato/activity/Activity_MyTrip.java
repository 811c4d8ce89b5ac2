/*
 * Lists the logged-in user's stored trips, newest data read once from DataBaseServer when the
 * activity starts fresh. The query runs from a fixed start time up to the current time. MyAdapter
 * renders each TripDrivingData as start and end time, start and end place and score. Tapping a row
 * opens Activity_ResInfoShow with that trip as the "resInfo" extra. A recreated instance does not
 * rebuild the list but goes straight back.
 */
package com.renrato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrato.entity.TripDrivingData;
import com.renrato.uitl.DataBaseServer;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class Activity_MyTrip extends Activity implements View.OnClickListener {

	private ListView mListView;
	MyAdapter adapter;
	private List<TripDrivingData> histroyDrivingData;
	/**
	 * Formats the upper bound of the query as the current time, in the same pattern the stored
	 * trips use.
	 */
	private SimpleDateFormat queryDataFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private ImageView back;
	private DataBaseServer dataBS = new DataBaseServer(this);

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores a marker beside the framework state; onCreate only tests whether the restored
		// bundle is non-null.
		savedInstanceState.putString("iskilles", "1");

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mytrip);
		MyAplication.getInstance().addActivity(this);

		// A non-null bundle means the activity is being recreated, and it returns at once; the
		// list, adapter and back button are set up only on a fresh start.
		if (savedInstanceState != null) {
			super.onBackPressed();
		} else {

			// The last argument, false, is passed through unchanged to selectTripDrvingData.
			histroyDrivingData = dataBS.selectTripDrvingData(MyAplication
					.getMyInfo().getuserId(), "2014-01-01 00:00:00",
					queryDataFormat.format(new Date()), false);

			mListView = (ListView) findViewById(R.id.lv_tripinfo);
			mListView.setDivider(null);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent resTripInfoIntent = new Intent(
							Activity_MyTrip.this, Activity_ResInfoShow.class);
					// The list position indexes histroyDrivingData directly, which holds because
					// the list has no header rows and getView reads the same list.
					resTripInfoIntent.putExtra("resInfo",
							histroyDrivingData.get(position));
					startActivity(resTripInfoIntent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}
			});

			adapter = new MyAdapter(this);
			mListView.setAdapter(adapter);

			back = (ImageView) findViewById(R.id.iv_back);
			back.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Acts as the system back key, with a slide animation that reverses the one used when
			// opening a trip.
			super.onBackPressed();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// Returns 0 when the query gave null, so the list shows no rows.
			return histroyDrivingData == null ? 0 : histroyDrivingData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item, null);
				holder.startTime = (TextView) convertView
						.findViewById(R.id.startTime);
				holder.startPosition = (TextView) convertView
						.findViewById(R.id.startPosition);
				holder.endTime = (TextView) convertView.findViewById(R.id.endTime);
				holder.endPosition = (TextView) convertView
						.findViewById(R.id.endPosition);
				holder.drivingScore = (TextView) convertView.findViewById(R.id.score);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Stored times in yyyy-MM-dd HH:mm:ss are shown as month, day, hour and minute,
			// dropping year and seconds. If either time fails to parse, the error is logged and
			// that row keeps whatever text its recycled view held.
			try {
				SimpleDateFormat stringToDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				SimpleDateFormat dateToString = new SimpleDateFormat(
						"MM月dd日 HH时mm分");
				holder.startTime.setText(dateToString.format(stringToDate
						.parse(histroyDrivingData.get(position).getStartTime())));
				holder.endTime.setText(dateToString.format(stringToDate
						.parse(histroyDrivingData.get(position).getEndTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Six fixed decimals with FLOOR rounding turn 31.2345678 into 31.234567 and
			// -121.4737019 into -121.473702, because floor moves toward negative infinity. At
			// least one integer digit is kept, so 0.5 prints as 0.500000.
			DecimalFormat doubleFormat = new DecimalFormat("####0.000000");
			doubleFormat.setRoundingMode(RoundingMode.FLOOR);

			// A stored place name is shown when present; an empty one falls back to
			// latitude;longitude in the format above.
			if (!histroyDrivingData.get(position).getStartPositon().equals(""))
				holder.startPosition.setText(histroyDrivingData.get(position)
						.getStartPositon());
			else
				holder.startPosition
						.setText(doubleFormat.format(histroyDrivingData.get(
								position).getStartLatitude())
								+ ";"
								+ doubleFormat.format(histroyDrivingData.get(
										position).getStartLongitude()));

			if (!histroyDrivingData.get(position).getEndPostion().equals(""))
				holder.endPosition.setText(histroyDrivingData.get(position)
						.getEndPostion());
			else
				holder.endPosition.setText(doubleFormat
						.format(histroyDrivingData.get(position).getEndLatitude())
						+ ";"
						+ doubleFormat.format(histroyDrivingData.get(position)
								.getEndLongitude()));
			holder.drivingScore.setText(String.valueOf(histroyDrivingData.get(
					position).getTripScore()));
			return convertView;
		}

		class ViewHolder {
			TextView startTime;
			TextView startPosition;
			TextView endTime;
			TextView endPosition;
			TextView drivingScore;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
