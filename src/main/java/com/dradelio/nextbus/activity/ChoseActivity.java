/*
 * Lets the user pick a transfer start or end point on a Baidu map. A tap on open map records the
 * point and starts a nearby POI search whose reply names it. A tap on a map POI names the point at
 * once. show() turns a name into the pending answer, and the confirm button will not return until
 * one exists. A single location fix centres the map at zoom 15, and then the client stops.
 */
package com.dradelio.nextbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.utils.Utils;

import java.util.Locale;

/**
 * 在地图上选择换乘的起点或终点：点击地图（或地图上的地点）选定位置，"确定"后把 address、Lat、Lon
 * 作为结果交还TransferActivity。地址取选定位置100米内最近的地点名，没有则为坐标。
 */
public class ChoseActivity extends BaseActivity implements BaiduMap.OnMapClickListener,
		OnGetPoiSearchResultListener, View.OnClickListener {

	/**
	 * Search radius in metres around a tapped point.
	 */
	private static final int NEAR = 100;

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView locationName;
	private PoiSearch mPoiSearch;
	private LocationClient mLocClient;
	/**
	 * chosen and address together form the answer. After a plain tap, address stays null until the
	 * search reply arrives, and onClick treats null as not ready.
	 */
	private LatLng chosen;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chose);
		closeBackGesture();
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapClickListener(this);
		locationName = (TextView) findViewById(R.id.locationName);
		findViewById(R.id.sure).setOnClickListener(this);
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		// 定位一次，把地图移到当前位置
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes that Utils.isLocated rejects are ignored, and the client keeps running
				// until a usable one arrives.
				if (!Utils.isLocated(location)) {
					return;
				}
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
						new LatLng(location.getLatitude(), location.getLongitude()), 15));
				// Stopped after the first good fix, so later fixes do not pull the map away from
				// where the user has panned.
				mLocClient.stop();
			}
		});
		mLocClient.start();
	}

	@Override
	public void onMapClick(LatLng point) {
		chosen = point;
		// Cleared so that a confirm pressed before the search answers is refused, rather than
		// returning the previous place's name with the new point.
		address = null;
		locationName.setText("正在获取地址...");
		mPoiSearch.searchNearby(new PoiNearbySearchOption().location(point).keyword("")
				.radius(NEAR).pageNum(0));
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		chosen = poi.getPosition();
		show(poi.getName());
		return true;
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Takes the first POI in the reply. On an error or an empty page the coordinates
		// themselves become the name, written with six decimals, for example 39.935000,119.600000.
		if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi().size() > 0) {
			show(result.getAllPoi().get(0).name);
		} else {
			// Locale.US keeps the decimal separator a dot, whatever the device locale.
			show(String.format(Locale.US, "%.6f,%.6f", chosen.latitude, chosen.longitude));
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// 只做周边搜索，不请求地点详情
	}

	private void show(String name) {
		address = name;
		locationName.setText(name);
		// Clearing first leaves only the latest marker on the map.
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(chosen).title(name));
	}

	@Override
	public void onClick(View v) {
		if (address == null) {
			Toast.makeText(this, "请先在地图上选择位置", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("address", address);
		// Latitude and longitude are sent as strings under the keys Lat and Lon, not as doubles.
		intent.putExtra("Lat", String.valueOf(chosen.latitude));
		intent.putExtra("Lon", String.valueOf(chosen.longitude));
		setResult(RESULT_OK, intent);
		finish();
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
		// The client is stopped again here because it is still running if no usable fix ever came.
		mLocClient.stop();
		mMapView.onDestroy();
		super.onDestroy();
	}
}
