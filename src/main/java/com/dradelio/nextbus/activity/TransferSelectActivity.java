/*
 * Shows the transit routes between two places handed in through the intent, using Baidu route
 * planning, and lets the user open one route on a map. onCreate reads the place names and
 * coordinates, starts a time-first transit search and starts a location client. When results
 * arrive, onGetTransitRouteResult adds an empty step to the end of each route and passes the
 * routes to the expandable list. Each radio button runs the search again with a different policy.
 * Clicking that empty last step stores the chosen route in the static field route and opens the
 * map activity.
 */
package com.dradelio.nextbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.TransferRouteAdapter2;
import com.dradelio.nextbus.baidumap.ViewMapActivity;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.utils.Utils;

import java.util.List;

public class TransferSelectActivity extends BaseActivity implements
		OnGetRoutePlanResultListener, View.OnClickListener, ExpandableListView.OnChildClickListener {

	private TextView start, end, loadText;
	private ExpandableListView listView;
	private LinearLayout go_back;
	private TransferRouteAdapter2 mAdapter;
	// 定位相关
	private LocationClient mLocClient;
	private MyLocationListenner myListener;
	private LatLng cenpt;
	/**
	 * Static, so the names outlive this activity; both must be non-null, because onCreate and the
	 * location listener call equals on them.
	 */
	public static String origin, destination;
	private String start_lat, start_lon, end_lat, end_lon;
	private LatLng start_info, end_info;
	private RadioButton time_first, transfer_first, walk_first, no_subway;
	private String city;
	private String TAG = "LocationActivity";
	/**
	 * Holds the routes of the latest result in adapter order, so onChildClick can turn a group
	 * position straight into a route.
	 */
	public static List<TransitRouteLine> list;
	/**
	 * Set by onChildClick just before the map activity is started.
	 */
	public static RouteLine route = null;
	int[] color = { R.drawable.arrows,R.drawable.arrows  };
	private RoutePlanSearch mSearch = null;    // 搜索模块

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity provides showProgressDialog, dimissProgressDialog and closeBackGesture.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_route);
		closeBackGesture();

		// Falls back to a fixed city name when the app has no current city, because transitSearch
		// needs a city.
		if (!Utils.isNullOrEmpty(MyApp.currentCityInfo.getName())) {
			city = MyApp.currentCityInfo.getName();
		} else {
			city = "秦皇岛";
		}
		origin = getIntent().getStringExtra("origin");
		destination = getIntent().getStringExtra("destination");
		start_lon = getIntent().getStringExtra("start_lon");
		start_lat = getIntent().getStringExtra("start_lat");
		end_lon = getIntent().getStringExtra("end_lon");
		end_lat = getIntent().getStringExtra("end_lat");
		// Double.valueOf throws on a missing or non-numeric extra, so the intent must carry all
		// four coordinates as decimal strings.
		start_info = new LatLng(Double.valueOf(start_lat), Double.valueOf(start_lon));
		end_info = new LatLng(Double.valueOf(end_lat), Double.valueOf(end_lon));
		initView();
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// These first nodes come only from the intent coordinates; the location listener may
		// replace one of them later, but only searches started after that use the fix.
		stNode = PlanNode.withLocation(start_info);
		enNode = PlanNode.withLocation(end_info);
		// A search starts only when both names are non-empty; otherwise the loading text stays
		// visible and the list stays hidden.
		if (!origin.equals("") && !destination.equals("")) {
			showProgressDialog(true);
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(city).to(enNode)
					.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST));
		}

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 5000 ms; the listener stops the client after the first valid
		// fix.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// The adapter starts with no routes; onGetTransitRouteResult fills it later.
		mAdapter = new TransferRouteAdapter2(this, null);
		listView.setAdapter(mAdapter);
		listView.setGroupIndicator(null);
		loadText.setVisibility(View.VISIBLE);
		listView.setVisibility(View.INVISIBLE);
		// Only one route can be open at a time: opening a group collapses every other group and
		// puts back the group divider that a collapse removed.
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int count = listView.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < count; i++) {
					if (groupPosition != i) {// 关闭其他分组
						listView.collapseGroup(i);
						listView.setDivider(null);
					} else {
						listView.setChildDivider(null);
						listView.setDivider(getResources().getDrawable(R.drawable.divider));				
					}
			    }
			}
		});
		listView.setOnChildClickListener(this);
	}

	private void initView() {
		start = (TextView) findViewById(R.id.start);
		end = (TextView) findViewById(R.id.common_point);
		end.setText(destination);
		start.setText(origin);
		loadText = (TextView) findViewById(R.id.loadText);
		listView = (ExpandableListView) findViewById(R.id.listview);
		go_back = (LinearLayout) findViewById(R.id.go_back);
		time_first = (RadioButton) findViewById(R.id.time_first);
		transfer_first = (RadioButton) findViewById(R.id.transfer_first);
		walk_first = (RadioButton) findViewById(R.id.walk_first);
		no_subway = (RadioButton) findViewById(R.id.no_subway);
		go_back.setOnClickListener(this);
		time_first.setOnClickListener(this);
		transfer_first.setOnClickListener(this);
		walk_first.setOnClickListener(this);
		no_subway.setOnClickListener(this);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A failed fix gives no point, and the client goes on locating.
			if (!Utils.isLocated(location))
				return;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			TransferSelectActivity.this.cenpt = new LatLng(latitude, longitude);
			// Only one node is replaced: if both names are the "我的位置" marker, only the start takes
			// the current position.
			if (origin.equals("我的位置")) {
				stNode = PlanNode.withLocation(cenpt);
			} else if (destination.equals("我的位置")) {
				enNode = PlanNode.withLocation(cenpt);
			}
			// Stopping here makes one valid fix enough, even with the 5000 ms scan span.
			mLocClient.stop();
			Log.e(TAG, "定位成功");
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}


	private PlanNode stNode;
	private PlanNode enNode;

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// The progress dialog is dismissed before any check, so it also closes when the search
		// fails.
		dimissProgressDialog();
		// A null result or any error code shows a toast and returns; the loading text stays
		// visible and the list stays hidden until a later search succeeds.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(TransferSelectActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			list = result.getRouteLines();
			for (int i = 0; i < list.size(); i++) {
				List<TransitRouteLine.TransitStep> all = list.get(i)
						.getAllStep();
				// 末尾追加一个空的路段，在适配器中作为最后一个子项显示，点击后进入地图
				TransitRouteLine.TransitStep last = new TransitRouteLine.TransitStep();
				// The step list from getAllStep is changed in place and then set back. The extra
				// step has null instructions, and onChildClick uses that null to know the map
				// entry was clicked.
				all.add(last);
				list.get(i).setSteps(all);
			}
			mAdapter.refreshRoute(list);
			loadText.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			// 所有子分组折叠
			int i = 0;
			// 获取group的数量
			int count = listView.getExpandableListAdapter().getGroupCount();
			// Routes loaded earlier may have left a group open, so every group is collapsed to
			// start the new list folded.
			for (i = 0; i < count; i++) {
				listView.collapseGroup(i);
			}
		}

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			// finish follows onBackPressed so the screen is closed even if BaseActivity changes
			// back handling.
			onBackPressed();
			finish();
			break;
		// Each policy case does the same four things: it starts a search with its policy, checks
		// only its own button, empties the adapter and shows the loading text until the result
		// callback shows the list again. The current stNode and enNode are used, so a location fix
		// received since onCreate now takes effect.
		case R.id.time_first:
			showProgressDialog(true);
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(city).to(enNode)
					.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST));
			time_first.setChecked(true);
			transfer_first.setChecked(false);
			walk_first.setChecked(false);
			no_subway.setChecked(false);
			mAdapter.refreshRoute(null);
			loadText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			break;
		case R.id.transfer_first:
			showProgressDialog(true);
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(city).to(enNode)
					.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST));
			time_first.setChecked(false);
			transfer_first.setChecked(true);
			walk_first.setChecked(false);
			no_subway.setChecked(false);
			mAdapter.refreshRoute(null);
			loadText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			break;
		case R.id.walk_first:
			showProgressDialog(true);
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(city).to(enNode)
					.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST));
			time_first.setChecked(false);
			transfer_first.setChecked(false);
			walk_first.setChecked(true);
			no_subway.setChecked(false);
			mAdapter.refreshRoute(null);
			loadText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			break;
		case R.id.no_subway:
			showProgressDialog(true);
			mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city(city).to(enNode)
					.policy(TransitRoutePlanOption.TransitPolicy.EBUS_NO_SUBWAY));
			time_first.setChecked(false);
			transfer_first.setChecked(false);
			walk_first.setChecked(false);
			no_subway.setChecked(true);
			mAdapter.refreshRoute(null);
			loadText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Only logs each route's distance, duration, step details and summed walking metres. The count
	 * walkMetres is reset for each route line.
	 */
	private void display(List<TransitRouteLine> list) {
		int routeIndex = 0;
		for (TransitRouteLine RouteLine : list) {
			int walkMetres = 0;
			// 总距离
			int dietance = RouteLine.getDistance();
			// 线路完成所需要的时间
			int duration = RouteLine.getDuration();
			// 线路的名称
			String title = RouteLine.getTitle();
			Log.e(TAG, "长度:" + dietance + " 耗时:" + duration + " 名称:" + title);
			// 路线的起点和终点
			RouteNode entrace = RouteLine.getStarting();
			RouteNode exit = RouteLine.getTerminal();
			Log.e(TAG, "起点: " + entrace.getTitle() + " 终点: " + exit.getTitle());
			// For each step, a bus or subway step logs its entry, exit and vehicle details, and a
			// walking step may add to walkMetres.
			for (int i = 0; i < RouteLine.getAllStep().size(); i++) {
				TransitRouteLine.TransitStep mTS = RouteLine.getAllStep()
						.get(i);
				// 该路段的换乘说明
				String Instructions = mTS.getInstructions();
				Log.e(TAG, "该路段换乘说明: " + Instructions);
				// flag is 1 for a bus step, 2 for a subway step and stays 0 for walking or any
				// other step type.
				int flag = 0;
				TransitRouteLine.TransitStep.TransitRouteStepType type = mTS
						.getStepType();
				if (type == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE) {
					Log.e(TAG, "type: 公交路段");
					flag = 1;
				} else if (type == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY) {
					Log.e(TAG, "type: 地铁路段");
					flag = 2;
				} else if (type == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
					Log.e(TAG, "type: 步行路段");
				}
				if (flag == 1 || flag == 2) {
					// 该路段的入口
					RouteNode Entrace = mTS.getEntrace();
					// 路段的出口
					RouteNode Exit = mTS.getExit();
					Log.e(TAG, "入口: " + Entrace.getTitle());
					Log.e(TAG, "出口信息: " + Exit.getTitle());
					VehicleInfo VI = mTS.getVehicleInfo();
					// 所经过的站点数量
					int stationNum = VI.getPassStationNum();
					// 路线的名称
					String title1 = VI.getTitle();
					// 总价
					VI.getTotalPrice();
					// 线路的uid
					VI.getUid();
					// 所在区域的价格
					VI.getZonePrice();
					Log.e(TAG, "所乘站数:" + stationNum + " 路线的名称:" + title1);
				} else if (Instructions != null) {
					// Only instructions whose one and only "步行" is at index 0 are counted. For
					// "步行200米", start becomes 2 (the length of "步行"), end is 5 (the index of "米"),
					// and substring(2, 5) gives "200", which is parsed and added to walkMetres.
					int start = Instructions.lastIndexOf("步行");
					if (start == 0) {
						start = "步行".length();
						Log.e(TAG, "start---" + start);
						int end = Instructions.indexOf("米");
						Log.e(TAG, "end---" + end);
						String dis = Instructions.substring(start, end);
						Log.e(TAG, "步行---" + dis);
						int distance = Integer.parseInt(dis);
						walkMetres = walkMetres + distance;
					}
				}
				Log.e(TAG, "每条线路有" + i + " 个行路记录");
			}
			Log.e(TAG, "步行共--------" + walkMetres + "米");
			Log.e(TAG, routeIndex + "--------条路线");
			routeIndex++;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The adapter's children are the steps of each route, so the last child of every group is
		// the empty step added in onGetTransitRouteResult.
		TransitRouteLine.TransitStep mTS = (TransitRouteLine.TransitStep) mAdapter.getChild(groupPosition,
				childPosition);
		// Only that empty step opens the map; clicks on real steps are taken in and do nothing.
		if (mTS.getInstructions() == null) {// 如果所点击的是最后一个进入地图界面并把路线带进去
			route = list.get(groupPosition);
			Intent intent = new Intent(this, ViewMapActivity.class);
			startActivity(intent);
		}
		// Returning true marks every child click as handled.
		return true;
	}
	
	
	public void onResume() {
		super.onResume();
		// 消耗统计SDK
		StatService.onResume(this);
	}

	public void onPause() 
	{
		super.onPause();
		// 消耗统计SDK
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The location client and the search module are released before super.onDestroy, so their
		// listeners are not called on a destroyed activity.
		mLocClient.stop();
		mSearch.destroy();
		super.onDestroy();
	}

}
