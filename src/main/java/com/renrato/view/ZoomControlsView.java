/*
 * A layout holding two buttons that zoom an attached MapView in or out. The buttons are found
 * after inflation, so the layout must contain btn_zoom_in and btn_zoom_out. Clicks do nothing
 * until setMapView has been called.
 */
package com.renrato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.renrato.activity.R;

// 地图缩放按钮
public class ZoomControlsView extends LinearLayout implements View.OnClickListener {
	private Button btnZoomIn;
	private Button btnZoomOut;
	private MapView mapView;

	public ZoomControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		btnZoomIn = (Button) findViewById(R.id.btn_zoom_in);
		btnZoomOut = (Button) findViewById(R.id.btn_zoom_out);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut.setOnClickListener(this);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		// Clicks made before setMapView are ignored instead of failing.
		if (mapView == null) {
			return;
		}
		// Any clicked view other than the zoom-in button zooms out; only the two zoom buttons have
		// this listener.
		if (v == btnZoomIn) {
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomIn());
		} else {
			mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomOut());
		}
	}
}
