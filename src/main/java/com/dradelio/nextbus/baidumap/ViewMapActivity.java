/*
 * Shows one transit route on a Baidu map. onCreate reads the route from a static field on
 * TransferSelectActivity, draws it with a TransitRouteOverlay, fits the view to it, logs the
 * fitted zoom and then animates to zoom level 13. The pause, resume and destroy callbacks pass
 * lifecycle events to the MapView alongside StatService. Tapping the map hides any info window,
 * and the back control ends the activity.
 */
package com.dradelio.nextbus.baidumap;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.activity.TransferSelectActivity;

import java.text.DecimalFormat;

public class ViewMapActivity extends Activity implements BaiduMap.OnMapClickListener{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private MapStatusUpdate u;
	private LinearLayout map_go_back;
	private RouteLine route = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置无标题
				requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_map);
		mMapView = (MapView) findViewById(R.id.BmapView);
		// 获取地图控制器
		mBaiduMap = mMapView.getMap();
		mBaiduMap.clear();
		// 设置地图点击事件
		mBaiduMap.setOnMapClickListener(this);
		// The static route must be assigned, as a TransitRouteLine, before this activity starts:
		// it is cast below and dereferenced in the log.
		route = TransferSelectActivity.route;
		TransitRouteOverlay overlay = new TransitRouteOverlay(mBaiduMap);
		// Registering the overlay as marker listener lets taps on its markers reach it.
		mBaiduMap.setOnMarkerClickListener(overlay);
		overlay.setData((TransitRouteLine)route);
		overlay.addToMap();
		overlay.zoomToSpan();
		// Pattern ".0" has no leading zero, so 800 metres logs ".8" and 12345 logs "12.3".
		DecimalFormat myformat1 = new DecimalFormat(".0");
		MapStatus ms = mBaiduMap.getMapStatus();
		Log.e("ViewMapActivity"," 地图缩放级别"+ms.zoom+"\n"+route.getDistance()+
				"米\n 长度 = "+myformat1.format((double)route.getDistance()/1000)+"公里"+"  = ");
		// Replaces the zoom just fitted by zoomToSpan with a fixed level 13.
		u = MapStatusUpdateFactory.zoomTo(13);
		mBaiduMap.animateMapStatus(u);
		
		map_go_back = (LinearLayout) findViewById(R.id.map_go_back);
		map_go_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewMapActivity.this.finish();
				ViewMapActivity.this.onBackPressed();
			}
		});
	}
	@Override
	protected void onPause() {
		// The MapView needs these lifecycle calls from its host activity.
		mMapView.onPause();
		super.onPause();
		StatService.onPause(this);//百度统计 结束时间
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		StatService.onResume(this);//百度统计 启动时间
	}
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		// Dropped after destroy so the map view is not used again.
		mMapView = null;
		super.onDestroy();
	}
	@Override
	public void onMapClick(LatLng arg0) {
		mBaiduMap.hideInfoWindow();
	}
	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		// Returning false leaves POI taps unhandled here.
		return false;
	}
}
