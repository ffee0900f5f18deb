/*
 * Shows two tabs for the current city: a history list of saved queries read through QueryInfoDao,
 * and a list of bus stops near the device. onCreate loads the history, builds the views, starts
 * the Baidu location client and POI search, then registers a receiver. A location fix stores cenpt
 * and runs a nearby search whose results fill NearbyStationAdapter. Taps on either list hand a
 * Task to MainActivity.myBinder. QueryBroadcast reacts to result codes by reloading history,
 * showing tips, or opening NewRealTime or NearbyStationActivity. isNearby tracks the tab and
 * whether nearby results have arrived, and onResume uses it to restore list visibility.
 */
package com.dradelio.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.NearbyStationAdapter;
import com.dradelio.nextbus.adapter.QureyAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.DataBase;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.QueryInfo;
import com.dradelio.nextbus.db.QueryInfoDao;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;
import com.dradelio.nextbus.widget.NetworkToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements its own click, list-item and POI-result listeners, so this instance is passed as the
 * listener to the views and to mPoiSearch.
 */
public class QueryActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, IConstants,OnGetPoiSearchResultListener {
	private TextView city_view, query_text, nearby_text, query_big, no_record;
	private LinearLayout select_city;
	/**
	 * Public static, so the last tapped nearby stop name stays readable from other classes; in
	 * this class it is set in onItemClick.
	 */
	public static String nearbyStationName = null;
	private String TAG = " TestQuery ";
	private LineInfo historyLine;
	private ListView station_list, nearby_station_list;
	private DataBase mReleaseDataBaseActivity;
	private QureyAdapter mAdapter;
	private NearbyStationAdapter nearbyStationAdapter;
	/**
	 * Public static; holds the history row last tapped, which getHistoryLine reads to build
	 * historyLine.
	 */
	public static QueryInfo mQueryInfo;
	private QueryInfoDao mQueryInfoDao;
	private List<QueryInfo> allQueryList;
	private QueryBroadcast mQueryBroadcast;
	/**
	 * 0 while the history tab is shown, 1 after the nearby tab is chosen and before a successful
	 * POI result, 2 once that result has been applied; onResume switches list visibility only for
	 * 0 and 1.
	 */
	private int isNearby = 0;
	private NetworkToast tipsToast;
	private PoiSearch mPoiSearch = null;
	/**
	 * Public static point from the last location fix, in bd09ll coordinates; while it is empty,
	 * onClick restarts location instead of searching.
	 */
	public static LatLng cenpt;
	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Current city id as text, the key passed to QueryInfoDao.getQueryInfo; refreshed from
	 * MyApp.currentCityInfo in getData, initView and each broadcast.
	 */
	private String cityid = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 窗口样式为无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_query);
		closeBackGesture();
		mReleaseDataBaseActivity = new DataBase(this);
		mQueryInfoDao = new QueryInfoDao(getApplicationContext());
		// History must load before initView, which reads allQueryList to pick the empty-state text
		// and build the adapter; mapInit follows initView because POI results are written into
		// nearbyStationAdapter, which initView creates.
		getData();
		initView();
		mapInit();
		// 注册广播
		registerBroadcast();
	}

	private void getData() {
		allQueryList = new ArrayList<QueryInfo>();
		allQueryList.clear();
		// History is loaded only when MyApp.currentCityQueryInfos has entries; otherwise
		// allQueryList stays an empty list, which initView treats as no records.
		if (MyApp.currentCityQueryInfos.size() > 0) {
			cityid = MyApp.currentCityInfo.getId() + "";
			allQueryList = mQueryInfoDao.getQueryInfo(cityid);
			Log.e("getData", cityid);
		}
	}

	private void registerBroadcast() {
		mQueryBroadcast = new QueryBroadcast();
		IntentFilter filter = new IntentFilter("com.dradelio.nextbus.activity.QueryActivity.broadcast");
		filter.addAction("com.dradelio.nextbus.activity.QueryActivity.broadcast");
		// Registered with MyApp.BROADCAST_PERMISSION, so only senders holding that permission
		// reach QueryBroadcast; onDestroy unregisters it.
		registerReceiver(mQueryBroadcast, filter, MyApp.BROADCAST_PERMISSION, null);
	}

	private void mapInit() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 5000 ms; onReceiveLocation stops the client after a usable fix, so
		// polling continues only while fixes fail.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
		mLocClient.setLocOption(option);
		mLocClient.start();
		mPoiSearch = PoiSearch.newInstance();
		// Results arrive in this activity's onGetPoiResult and onGetPoiDetailResult; the search
		// object is destroyed in onDestroy.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
	}

	private void initView() {
		nearby_station_list = (ListView) findViewById(R.id.nearby_station);
		station_list = (ListView) findViewById(R.id.station_list);
		no_record = (TextView) findViewById(R.id.no_record);
		city_view = (TextView) findViewById(R.id.city_view);
		if (!Utils.isNullOrEmpty(MyApp.currentCityInfo)) {
			city_view.setText(MyApp.currentCityInfo.getName());
			cityid = MyApp.currentCityInfo.getId() + "";
		}
		query_text = (TextView) findViewById(R.id.query_text);
		nearby_text = (TextView) findViewById(R.id.nearby_text);
		query_big = (TextView) findViewById(R.id.query_big);
		select_city = (LinearLayout) findViewById(R.id.select_city);
		// When MainActivity.isLuoYan is set, the city picker is hidden and gets no click listener,
		// so the city cannot be changed from this screen.
		if (MainActivity.isLuoYan) {
			select_city.setVisibility(View.GONE);
		} else {
			select_city.setOnClickListener(this);
		}

		query_big.setOnClickListener(this);
		query_text.setOnClickListener(this);
		nearby_text.setOnClickListener(this);
		// A non-empty history gets one extra QueryInfo with attribute 2 as its last row;
		// onItemClick treats a tap on the last row as clear-all, so three saved queries give four
		// rows and position 3 clears.
		if (allQueryList != null && allQueryList.size() > 0) {
			no_record.setVisibility(View.GONE);
			QueryInfo q = new QueryInfo();
			q.setAttribute(2);
			allQueryList.add(q);
		} else {
			no_record.setText("自动收藏搜索记录");
			no_record.setVisibility(View.VISIBLE);
		}
		mAdapter = new QureyAdapter(this, allQueryList);
		station_list.setAdapter(mAdapter);
		station_list.setOnItemClickListener(this);
		nearbyStationAdapter = new NearbyStationAdapter(this);
		nearby_station_list.setAdapter(nearbyStationAdapter);
		nearby_station_list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.select_city:
			// SelectCityActivity opens only when MyApp.allCityInfos holds data; otherwise a
			// server-busy tip is shown.
			if (Utils.isNullOrEmpty(MyApp.allCityInfos)) {
				Utils.showTips(R.drawable.tips_smile, "服务器忙",
						getApplicationContext());
			} else {
				intent = new Intent(this, SelectCityActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.query_big:
			startActivity(new Intent(this, PopupQueryActivity.class));
			break;
		case R.id.query_text:
			query_text
					.setBackgroundColor(getResources().getColor(R.color.main_bg));
			nearby_text
					.setBackgroundColor(getResources().getColor(R.color.white));
			query_text.setTextColor(getResources().getColor(R.color.white));
			nearby_text.setTextColor(getResources().getColor(R.color.main_bg));
			nearby_station_list.setVisibility(View.GONE);
			station_list.setVisibility(View.VISIBLE);
			isNearby = 0;
			// getCount includes the appended attribute-2 row, so any shown history hides the
			// empty-state text.
			if (station_list.getCount() > 0) {
				no_record.setVisibility(View.GONE);
			} else {
				no_record.setText("自动收藏搜索记录");
				no_record.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.nearby_text:
			nearby_text
					.setBackgroundColor(getResources().getColor(R.color.main_bg));
			query_text
					.setBackgroundColor(getResources().getColor(R.color.white));
			nearby_text.setTextColor(getResources().getColor(R.color.white));
			query_text.setTextColor(getResources().getColor(R.color.main_bg));
			isNearby = 1;
			no_record.setText("");
			nearby_station_list.setVisibility(View.VISIBLE);
			station_list.setVisibility(View.GONE);
			// With a known point, the search runs at once; without one, restarting the client lets
			// onReceiveLocation run the search when a fix arrives.
			if (!Utils.isNullOrEmpty(cenpt)) {
				searchNearby();
			} else {
				mLocClient.start();
				Log.e(TAG, "再次定位");
			}
			break;
		default:
			break;
		}
	}
	private void searchNearby(){
		// Searches the first page (pageNum 0) for the keyword within a 10000 m radius of cenpt;
		// the result comes back asynchronously in onGetPoiResult.
		mPoiSearch
		.searchNearby(new PoiNearbySearchOption().location(cenpt)
				.keyword("公交站").radius(10000).pageNum(0));
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Both lists share this handler, so the adapter identity decides which list was tapped.
		if (adapter.getAdapter() == nearbyStationAdapter) {
			PoiInfo mPoiInfo = (PoiInfo) adapter.getAdapter().getItem(position);
			Log.e(TAG, "ClickNearbyStation" + mPoiInfo.name);
			nearbyStationName = mPoiInfo.name;
			delayedAlert();
			Map<String, String> map = new HashMap<String, String>();
			map.put("query", nearbyStationName);
			// The tapped stop name is sent to MainActivity.myBinder as a TASK_NEARBY task under
			// the key query.
			MainActivity.myBinder.callMethod(new Task(Task.TASK_NEARBY, map));
		} else if (adapter.getAdapter() == mAdapter) {
			// 所有的历史搜索记录
			mQueryInfo = (QueryInfo) adapter.getAdapter().getItem(position);
			getHistoryLine();
			Map<String, LineInfo> map = new HashMap<String, LineInfo>();
			map.put("clickQureyLine", historyLine);
			// The last row is the attribute-2 entry, so tapping it empties the adapter and sends
			// TASK_CLEAR_QUERY; any other row sends TASK_CLICK_QUERY1 with historyLine rebuilt
			// from the tapped record.
			if (position == mAdapter.getCount() - 1) {
				no_record.setVisibility(View.VISIBLE);
				mAdapter.refreshAllItem(null);
				MainActivity.myBinder.callMethod(new Task(Task.TASK_CLEAR_QUERY, map));
			} else {
				delayedAlert();
				// 汇报已点击的搜索记录
				MainActivity.myBinder.callMethod(new Task(Task.TASK_CLICK_QUERY1, map));
			}
		}
	}

	// 根据不同情况获取搜索记录
	private void getHistoryLine() {
		historyLine = new LineInfo();
		historyLine.setDirection(mQueryInfo.getDirection());
		historyLine.setLineId(mQueryInfo.getLineId());
		historyLine.setLineName(mQueryInfo.getLineName());
		// Attribute 0 stores the station name as the end station and 1 stores it as the station;
		// any other value, such as the attribute-2 clear row, sets neither.
		if (mQueryInfo.getAttribute() == 0) {
			historyLine.setEndStation(mQueryInfo.getStationName());
		} else if (mQueryInfo.getAttribute() == 1) {
			historyLine.setStation(mQueryInfo.getStationName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止定位
		mLocClient.stop();
		// The location listener, POI search and receiver were all created in onCreate through
		// mapInit and registerBroadcast, so each is released here.
		mLocClient.unRegisterLocationListener(myListener);
		mPoiSearch.destroy();
		unregisterReceiver(mQueryBroadcast);
	}

	@Override
	protected void onResume() {
		// Visibility is restored from allQueryList and isNearby before super.onResume; with
		// isNearby at 2, the lists keep whatever visibility onGetPoiResult left.
		if (allQueryList != null && allQueryList.size() > 0) {
			no_record.setVisibility(View.GONE);
		} else {
			no_record.setVisibility(View.VISIBLE);
		}
		if (isNearby == 0) {
			nearby_station_list.setVisibility(View.GONE);
			station_list.setVisibility(View.VISIBLE);
		} else if (isNearby == 1) {
			nearby_station_list.setVisibility(View.VISIBLE);
			station_list.setVisibility(View.GONE);
		}
		super.onResume();
		// SDK初始化到 Activity resume事件
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// SDK初始化到 Activity stop事件
		StatService.onPause(this);
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Any error shows a not-found tip; otherwise a short toast shows the place name and
		// address.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Utils.showTips(R.drawable.tips_smile, "抱歉，未找到结果",
					getApplicationContext());
		} else {
			Toast.makeText(this,
					result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or RESULT_NOT_FOUND shows a tip and leaves the nearby list as it was.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			Utils.showTips(R.drawable.tips_smile, "抱歉，未找到结果",
					getApplicationContext());
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			nearbyStationAdapter.refreshAllItem(result.getAllPoi());
			// The tab switch and empty-state text are applied only to the first successful result
			// after the nearby tab is chosen; setting isNearby to 2 stops later results from
			// changing visibility, though the adapter is still refreshed.
			if (isNearby == 1) {
				if (result.getAllPoi().size() > 0) {
					no_record.setVisibility(View.GONE);
					station_list.setVisibility(View.GONE);
					nearby_station_list.setVisibility(View.VISIBLE);
				} else {
					no_record.setVisibility(View.VISIBLE);
					no_record.setText("附近无公交站");
				}
				isNearby = 2;
			}
			return;
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

			// Builds a tip from the suggested cities, each followed by a comma: cities A and B
			// give 在A,B,找到结果. Error codes other than those checked here produce no feedback.
			String strInfo = "在";
			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo += cityInfo.city;
				strInfo += ",";
			}
			strInfo += "找到结果";
			Utils.showTips(R.drawable.tips_smile, strInfo,
					getApplicationContext());
		}
	}

	
	/**
	 * Inner class, so it can reach mLocClient and searchNearby; registered in mapInit and
	 * unregistered in onDestroy.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A failed fix gives no point, and the client goes on locating.
			if (!Utils.isLocated(location))
				return;
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			cenpt = new LatLng(latitude, longitude);
			// Stopping the client after the search ends the 5000 ms polling; after that, cenpt
			// keeps this point, so the nearby tab searches around it without locating again.
			if (!Utils.isNullOrEmpty(cenpt)) {
				searchNearby();
				mLocClient.stop();
				Log.e(TAG, "cenpt " + cenpt);
			} else {
				Log.e(TAG, "cenpt = null");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	// 广播接收到新消息时处理
	private class QueryBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getAction().equals("com.dradelio.nextbus.activity.QueryActivity.broadcast")) {
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				// Each matching broadcast first reloads history for the current city and appends
				// the attribute-2 row when the list is non-empty, so the cases below start from
				// fresh data.
				cityid = MyApp.currentCityInfo.getId() + "";
				allQueryList.clear();
				allQueryList = mQueryInfoDao.getQueryInfo(cityid);
				if (allQueryList.size() > 0) {
					QueryInfo q = new QueryInfo();
					q.setAttribute(2);
					allQueryList.add(q);
				}
				switch (NewsType) {
				case OK_CLICK_QUERY:
					// When MyApp.isSaveQueryOk is set, the list is reloaded again and the
					// attribute-2 row is appended even if the reload is empty; NewRealTime opens
					// only when getDialog() returns true.
					if (MyApp.isSaveQueryOk) {
						mAdapter.refreshAllItem(null);
						allQueryList.clear();
						allQueryList = mQueryInfoDao.getQueryInfo(cityid);
						if (allQueryList.size() > 0) {
							no_record.setVisibility(View.GONE);
						}
						QueryInfo query = new QueryInfo();
						query.setAttribute(2);
						allQueryList.add(query);
						mAdapter.refreshAllItem(allQueryList);
					}
					if (getDialog()) {
						startActivity(new Intent(QueryActivity.this,
								NewRealTime.class));
					}
					break;
				case GET_CITYINFO:
					// The city label and cityid follow MyApp.currentCityInfo; the list was already
					// reloaded at the top of onReceive with the id read there.
					city_view.setText(MyApp.currentCityInfo.getName());
					cityid = MyApp.currentCityInfo.getId() + "";
					Log.e("GET_CITYINFO", cityid);
					mAdapter.refreshAllItem(allQueryList);
					break;
				case OK_QUERY:
					no_record.setVisibility(View.GONE);
					mAdapter.refreshAllItem(allQueryList);
					break;
				case NO_NETWORK:
					// Empties the adapter and hides the empty-state text while a no-network tip is
					// shown.
					mAdapter.refreshAllItem(null);
					no_record.setVisibility(View.GONE);
					Utils.showTips(R.drawable.tips_smile, "无网络！",
							getApplicationContext());
					break;
				case NO_DATA:
					Utils.showTips(R.drawable.tips_smile, "未开通实时服务",
							getApplicationContext());
					break;
				case NO_BUS:
					// Same reload as OK_CLICK_QUERY, followed by a no-vehicle tip.
					if (MyApp.isSaveQueryOk) {
						mAdapter.refreshAllItem(null);
						allQueryList.clear();
						allQueryList = mQueryInfoDao.getQueryInfo(cityid);
						if (allQueryList.size() > 0) {
							no_record.setVisibility(View.GONE);
						}
						QueryInfo query = new QueryInfo();
						query.setAttribute(2);
						allQueryList.add(query);
						mAdapter.refreshAllItem(allQueryList);
					}
					if (getDialog()) {
						startActivity(new Intent(QueryActivity.this,
								NewRealTime.class));
					}
					Utils.showTips(R.drawable.tips_smile, "无车辆！",
							getApplicationContext());
					break;
				case NO_NETWORK_BUS:
					Utils.showTips(R.drawable.tips_smile, "无网络！",
							getApplicationContext());
					break;
				case NO_CONNECT_SERVICE:
				case NO_STATION:
					Utils.showTips(R.drawable.tips_smile, "服务器忙",
							getApplicationContext());
					break;
				case NO_LINE:
					Utils.showTips(R.drawable.tips_smile, "无信息!",
							getApplicationContext());
					break;
				case GET_QUERYINFO:
					// Unlike the reload at the top of onReceive, this case also sets the
					// empty-state visibility from the reloaded size.
					no_record.setVisibility(View.GONE);
					allQueryList.clear();
					allQueryList = mQueryInfoDao.getQueryInfo(cityid);
					if (allQueryList.size() > 0) {
						no_record.setVisibility(View.GONE);
						QueryInfo query = new QueryInfo();
						query.setAttribute(2);
						allQueryList.add(query);
						mAdapter.refreshAllItem(allQueryList);
					} else {
						no_record.setVisibility(View.VISIBLE);
						mAdapter.refreshAllItem(null);
					}
					break;
				case OK_NEARBY:
					if (Utils.isNullOrEmpty(MyApp.nearbyLineList)) {
						Utils.showTips(R.drawable.tips_smile, "未开通实时服务",
								getApplicationContext());
					} else {
						if (getDialog()) {
							startActivity(new Intent(QueryActivity.this,
									NearbyStationActivity.class));
						}
					}
					break;
				case OK_CLICK_QUERY1:
					startActivity(new Intent(QueryActivity.this,
							NewRealTime.class));
					break;
				case OK_CLEAR:
					no_record.setText("自动收藏搜索记录");
					no_record.setVisibility(View.VISIBLE);
					// Deletes the saved queries through the DAO, then shows the empty list with
					// the empty-state text.
					mQueryInfoDao.clearQuery();
					allQueryList.clear();
					mAdapter.refreshAllItem(allQueryList);
					break;
				default:
					break;
				}
			}
			// Runs for every received broadcast, whatever its NEWS_TYPE; a missing extra reads as
			// 0.
			cancelDialog();
		}
	}

}
