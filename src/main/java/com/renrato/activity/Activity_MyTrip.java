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

import java.io.Serializable;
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
	private SimpleDateFormat queryDataFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private ImageView back;
	private DataBaseServer dataBS = new DataBaseServer(this);

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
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

		if (savedInstanceState != null) {
			super.onBackPressed();
		} else {

			histroyDrivingData = dataBS.selectTripDrvingData(MyAplication
					.getMyInfo().getuserId(), "2014-01-01 00:00:00",
					queryDataFormat.format(new Date()), false);

			mListView = (ListView) findViewById(R.id.lv_tripinfo);
			mListView.setDivider(null);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					Intent resTripInfoIntent = new Intent(
							Activity_MyTrip.this, Activity_ResInfoShow.class);
					resTripInfoIntent.putExtra("resInfo",
							(Serializable) histroyDrivingData.get(arg2));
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
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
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

			return histroyDrivingData == null ? 0 : histroyDrivingData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;

			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = mInflater.inflate(R.layout.item, null);
				holder.startTime = (TextView) arg1
						.findViewById(R.id.startTime);
				holder.startPosition = (TextView) arg1
						.findViewById(R.id.startPosition);
				holder.endTime = (TextView) arg1.findViewById(R.id.endTime);
				holder.endPosition = (TextView) arg1
						.findViewById(R.id.endPosition);
				holder.drivingScore = (TextView) arg1.findViewById(R.id.score);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			try {
				SimpleDateFormat stringToDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				SimpleDateFormat dateToString = new SimpleDateFormat(
						"MM月dd日 HH时mm分");
				holder.startTime.setText(dateToString.format(stringToDate
						.parse(histroyDrivingData.get(arg0).getStartTime())));
				holder.endTime.setText(dateToString.format(stringToDate
						.parse(histroyDrivingData.get(arg0).getEndTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			DecimalFormat doubleFormat = new DecimalFormat("####0.000000");
			doubleFormat.setRoundingMode(RoundingMode.FLOOR);

			if (!histroyDrivingData.get(arg0).getStartPositon().equals(""))
				holder.startPosition.setText(histroyDrivingData.get(arg0)
						.getStartPositon());
			else
				holder.startPosition
						.setText(doubleFormat.format(histroyDrivingData.get(
								arg0).getStartLatitude())
								+ ";"
								+ doubleFormat.format(histroyDrivingData.get(
										arg0).getStartLongitude()));

			if (!histroyDrivingData.get(arg0).getEndPostion().equals(""))
				holder.endPosition.setText(histroyDrivingData.get(arg0)
						.getEndPostion());
			else
				holder.endPosition.setText(doubleFormat
						.format(histroyDrivingData.get(arg0).getEndLatitude())
						+ ";"
						+ doubleFormat.format(histroyDrivingData.get(arg0)
								.getEndLongitude()));
			holder.drivingScore.setText(String.valueOf(histroyDrivingData.get(
					arg0).getTripScore()));
			return arg1;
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
