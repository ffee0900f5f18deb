/*
 * Reads the bus positions the service last stored in a static list, puts one marker titled with
 * the line name on the map for each, and fits the view to the box around all of them. The MapView
 * is told of each resume, pause and destroy so the map follows the activity's life.
 */
package com.dradelio.nextbus.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.db.BusGpsInfo;
import com.dradelio.nextbus.service.MainService;
import com.dradelio.nextbus.utils.Utils;

import java.util.List;

/**
 * 线路车辆地图：把MainService最近取到的车辆位置（busgpslist）标在地图上，标题为线路名（extra "bus"）。
 */
public class BusMapActivity extends BaseActivity {

	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_busmap);
		closeBackGesture();
		String lineName = getIntent().getStringExtra("bus");
		((TextView) findViewById(R.id.title)).setText(lineName);
		TextView busInfo = (TextView) findViewById(R.id.busInfo);
		mMapView = (MapView) findViewById(R.id.mapview);
		BaiduMap map = mMapView.getMap();

		List<BusGpsInfo> buses = MainService.busgpslist;
		// With no positions the markers and the bounds step are skipped, and the map keeps its
		// default view.
		if (Utils.isNullOrEmpty(buses)) {
			busInfo.setText("暂无车辆位置");
			return;
		}
		// Grows to cover every bus, so after the loop the map can frame all of them at once.
		LatLngBounds.Builder box = new LatLngBounds.Builder();
		for (BusGpsInfo bus : buses) {
			// Coordinates arrive as strings; Double.valueOf throws NumberFormatException on a
			// value that is not a number.
			LatLng at = new LatLng(Double.valueOf(bus.getLatitude()), Double.valueOf(bus.getLongitude()));
			map.addOverlay(new MarkerOptions().position(at).title(lineName));
			box.include(at);
		}
		map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(box.build()));
		busInfo.setText(lineName + "共有" + buses.size() + "辆车在运行");
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
