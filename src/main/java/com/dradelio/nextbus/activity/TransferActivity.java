/*
 * Lets the user pick a start and an end point, search a public-transit route between them, and
 * keep past searches as a history list. Each endpoint is set in one of several ways: a map picker
 * returns coordinates through activity results, a location search sends them back by broadcast,
 * dictated speech fills in only the name, and a history row supplies both. Each endpoint keeps its
 * coordinate pair in both string and LatLng form, and these always change together. A search
 * result fills in any coordinate that was missing, saves the pair to history if it is new, and
 * opens the route selection screen.
 */
package com.dradelio.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mobstat.StatService;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.TransferAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.DataBase;
import com.dradelio.nextbus.db.TransferInfo;
import com.dradelio.nextbus.db.TransferInfoDao;
import com.dradelio.nextbus.utils.JsonParser;
import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own route-search listener, click listener and holder of the shared constants such as
 * GET_CITYINFO.
 */
public class TransferActivity extends BaseActivity implements OnGetRoutePlanResultListener, View.OnClickListener, IConstants{

	private String TAG = "TransferActivity";
	
	private LinearLayout select_city;
	
	private SQLiteDatabase mDb;
	private DataBase mReleaseDataBaseActivity;
	private TransferInfoDao mTransferInfoDao;
	
	private SearchLocationBroadcast mSearchLocationBroadcast;
	private TextView origin_, destination_ , city_view;
	private ImageView switch_point, start_point, end_point;
	private ListView transfer_list;
	int[] point = { R.drawable.location1, R.drawable.location2,
			R.drawable.transfer_start };
	/**
	 * String copies of the coordinates, used for the history record and the intent extras; the
	 * field's own LatLng must be updated whenever these change.
	 */
	private String start_lat , start_lon, end_lat, end_lon;
	private Button search_;
	/**
	 * Request codes for the map picker; onActivityResult uses them to tell whether the start or
	 * the end was chosen.
	 */
	private int Begin=1, End=2;
	/**
	 * "1" means the origin field shows the "my location" hint and "2" means the destination field
	 * does; each swap flips it.
	 */
	private String type = "1";
	ArrayList<TransferInfo> list = new ArrayList<TransferInfo>();
	private TransferAdapter adapter;
	// 搜索相关
	private RoutePlanSearch mSearch = null;
	public static RouteLine route = null;

	public String origin = "" ;
	public String destination = "" ;

	// 起始和终点
	private PlanNode stNode;
	private PlanNode enNode;
	/**
	 * Null when the endpoint has only a name (dictated or cleared), in which case search looks it
	 * up by city and name instead of by location.
	 */
	private LatLng start;// 起点坐标
	private LatLng end;// 终点坐标
	private String city;// 出行城市

	/**
	 * Keyed by the result's sn field; the insertion order of the LinkedHashMap keeps partial
	 * results in the order they arrived.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private String mEngineType = "cloud";
	private RecognizerDialog mIatDialog;
	private SpeechRecognizer mIat;
	private Toast mToast;
	int ret = 0; // 函数调用返回值
	/**
	 * Selects which text field receives the dictated text: "1" for the origin, "2" for the
	 * destination.
	 */
	private String voice_type = "1";
	private int number = 1;
	private ArrayList<String> addresslist = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		// The speech utility is created with the app id from resources before the recognizer and
		// dialog are built further down this method.
		SpeechUtility.createUtility(TransferActivity.this, "appid="
				+ getString(R.string.voice_id));
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_transfer);
		this.closeBackGesture();
		mReleaseDataBaseActivity = new DataBase(this);
		mDb = mReleaseDataBaseActivity.OpenDataBase();
		
		mTransferInfoDao = new TransferInfoDao(getApplicationContext());
		// 获取当前城市信息
		if (!Utils.isNullOrEmpty(MyApp.currentCityInfo)) {
			this.city = MyApp.currentCityInfo.getName();
		} else {
			this.city = "秦皇岛";
		}

		initview();
		// 初始化搜索模块，注册事件监听
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// 注册搜索地址监听器
		mSearchLocationBroadcast = new SearchLocationBroadcast();
		IntentFilter filter = new IntentFilter(
				"com.dradelio.nextbus.activity.TransferActivity.broadcast");
		filter.addAction("com.dradelio.nextbus.activity.TransferActivity.broadcast");
		// Registered with MyApp.BROADCAST_PERMISSION, so only senders holding that permission can
		// deliver location picks here; it is unregistered in onDestroy.
		registerReceiver(mSearchLocationBroadcast, filter, MyApp.BROADCAST_PERMISSION, null);
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(TransferActivity.this, mInitListener);
		// 初始化识别Dialog
		mIatDialog = new RecognizerDialog(TransferActivity.this, mInitListener);
		
		// 提示对象
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	}
	/**
	 * Reuses one Toast, so each new tip replaces the shown text instead of queueing another toast.
	 */
	private void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Reloads history on every resume, so entries saved during a search appear when the user
		// comes back.
		getData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	/**
	 * Replaces the list with a fresh copy from the DAO and builds a new adapter, so the item-click
	 * handler reads the same list the adapter shows.
	 */
	public void getData(){
		list.clear();
		list = mTransferInfoDao.getTransferInfo();
		adapter = new TransferAdapter(TransferActivity.this, list);
		transfer_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		Log.e("list.size()", "" + list.size());
	}

	private void initview() {
		switch_point = (ImageView) findViewById(R.id.switch_point);
		start_point = (ImageView) findViewById(R.id.start_point);
		end_point = (ImageView) findViewById(R.id.end_point);

		origin_ = (TextView) findViewById(R.id.origin_);
		destination_ = (TextView) findViewById(R.id.destination_);
		city_view = (TextView) findViewById(R.id.city_view);

		transfer_list = (ListView) findViewById(R.id.transfer_list);
		
		if (!Utils.isNullOrEmpty(MyApp.currentCityInfo)) {
			city_view.setText(MyApp.currentCityInfo.getName());
		}

		search_ = (Button) findViewById(R.id.search_);

		select_city = (LinearLayout) findViewById(R.id.select_city);
		
		if(MainActivity.isLuoYan){
			select_city.setVisibility(View.GONE);
		}else{
			select_city.setOnClickListener(this);
		}

		search_.setOnClickListener(this);
		switch_point.setOnClickListener(this);

		origin_.setOnClickListener(this);
		destination_.setOnClickListener(this);

		transfer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 最后一项为清空历史记录
				if(position != list.size()){
					showProgressDialog(true);
					TransferInfo Info = (TransferInfo) arg0.getAdapter().getItem(
							position);
					origin = Info.getOrigin();
					destination = Info.getDestination();
		
					start_lon = Info.getOrigin_lon();
					start_lat = Info.getOrigin_lat();
					end_lon = Info.getDestination_lon();
					end_lat = Info.getDestination_lat();
		
					// History rows store coordinates as strings; they are parsed back here so the
					// search goes by location rather than by name.
					start = new LatLng(Double.valueOf(Info.getOrigin_lat()), Double.valueOf(Info.getOrigin_lon()));// 起点坐标
					end = new LatLng(Double.valueOf(Info.getDestination_lat()), Double.valueOf(Info.getDestination_lon()));// 终点坐标
					stNode = PlanNode.withLocation(start);
					enNode = PlanNode.withLocation(end);
					showProgressDialog(true);
					mSearch.transitSearch((new TransitRoutePlanOption())
							.from(stNode).city(city).to(enNode)
							.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST));
				}else{
					
					mTransferInfoDao.clearTransfer();
					getData();
					
				}
				
	
			}

		});

		origin_.setHint("我的位置");
		destination_.setHint("终点");
		origin_.setHintTextColor(TransferActivity.this.getResources().getColor(R.color.black));
		destination_.setHintTextColor(TransferActivity.this.getResources().getColor(R.color.gray_gray));
	}

	public void GotoMap1(View v) {
		Intent data_notice = new Intent(getApplicationContext(),
				ChoseActivity.class);
		startActivityForResult(data_notice, Begin);
	}

	public void GotoMap2(View v) {
		Intent data_notice = new Intent(getApplicationContext(),
				ChoseActivity.class);
		startActivityForResult(data_notice, End);
	}

	/**
	 * Clears the chosen field and its LatLng before dictation, so the spoken name is later
	 * searched by city and name rather than with stale coordinates.
	 */
	public void Voice(View v) {
		Log.e("1111111", "11111");
		switch (v.getId()) {
		case R.id.end_point:
			voice_type = "2";
			destination_.setText("");
			end = null;
			break;
		case R.id.start_point:
			voice_type = "1";
			origin_.setText("");
			start = null;
			break;

		default:
			break;
		}

	
		// Drops earlier results so that a new dictation does not append to the previous text.
		mIatResults.clear();
		// 设置参数
		setParam();
		boolean isShowDialog = true;
		if (isShowDialog) {
			// 显示听写对话框
			mIatDialog.setListener(recognizerDialogListener);
			mIatDialog.show();
			showTip(getString(R.string.text_begin));
		} 

	}

	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};
	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			printResult(results);
		}

		/**
		 * 识别回调错误.
		 */
		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};
	/**
	 * 参数设置
	 */
	public void setParam() {

		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		String lag = "mandarin";
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号
		mIat.setParameter("asr_ptt", "0");

		// 设置音频保存路径
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
		mIat.setParameter("asr_dwa", "0");
	}
	/**
	 * 识别结果
	 *
	 * @param results
	 */
	private void printResult(RecognizerResult results) {
		// Each callback carries one JSON segment; its text is stored under its sn and the whole
		// field is rebuilt from every stored segment.
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If the JSON parse fails, sn stays null, and all such segments share and overwrite the
		// single null key.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// Concatenates in arrival order; for example, segments sn 1 to "a" and sn 2 to "b" give
		// "ab" in the target field.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		if (voice_type.equals("1")) {

			origin_.setText(resultBuffer.toString());

		} else {
			destination_.setText(resultBuffer.toString());
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancelled picks; on success, the Lat and Lon extras must be numeric strings, or
		// Double.valueOf throws.
		if (requestCode == Begin && resultCode == RESULT_OK) {
			String address = data.getStringExtra("address");

			start_lon = data.getStringExtra("Lon");
			start_lat = data.getStringExtra("Lat");

			origin_.setText(address);
			start = new LatLng(Double.valueOf(start_lat),
					Double.valueOf(start_lon));
		} else if (requestCode == End && resultCode == RESULT_OK) {
			String address = data.getStringExtra("address");
			end_lon = data.getStringExtra("Lon");
			end_lat = data.getStringExtra("Lat");

			destination_.setText(address);
			end = new LatLng(Double.valueOf(end_lat),
					Double.valueOf(end_lon));
		}

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_city:
			if(Utils.isNullOrEmpty(MyApp.allCityInfos)){
				Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
			}else{
				startActivity(new Intent(TransferActivity.this,SelectCityActivity.class));
			}
			break;
		case R.id.switch_point:
			Log.e("type", type);
			if (type.equals("1")) {
				origin_.setHint("起点");
				destination_.setHint("我的位置");
				origin_.setHintTextColor(TransferActivity.this.getResources().getColor(R.color.gray_gray));
				destination_.setHintTextColor(TransferActivity.this.getResources().getColor(R.color.black));
				type = "2";
			} else if (type.equals("2")) {
				origin_.setHint("我的位置");
				destination_.setHint("终点");
				origin_.setHintTextColor(TransferActivity.this.getResources().getColor(R.color.black));
				destination_.setHintTextColor(TransferActivity.this.getResources().getColor(R.color.gray_gray));
				type = "1";
			}
			// Swaps the names, string coordinates and LatLng of the two endpoints together, so a
			// search after a swap keeps each name paired with its own location.
			String qi = origin_.getText().toString().trim();
			String zhong = destination_.getText().toString().trim();
			origin_.setText(zhong);
			destination_.setText(qi);
			// 坐标随起终点一起交换
			LatLng point = start;
			String lat = start_lat, lon = start_lon;
			start = end; start_lat = end_lat; start_lon = end_lon;
			end = point; end_lat = lat; end_lon = lon;
			break;
		case R.id.origin_:
			Intent intent_location = new Intent(TransferActivity.this,
					SearchLocation.class);
			intent_location.putExtra("point", 1);
			startActivity(intent_location);
			break;
		case R.id.destination_:
			Intent intent_location1 = new Intent(TransferActivity.this,
					SearchLocation.class);
			intent_location1.putExtra("point", 2);
			startActivity(intent_location1);
			break;
		case R.id.search_:
			search();
			break;
			default:
			break;
		}

	}

	/**
	 * Empty origin or destination text only shows a prompt; otherwise it starts one transit
	 * search, and the result comes back in onGetTransitRouteResult.
	 */
	private void search() {

		origin = origin_.getText().toString().trim();
		destination = destination_.getText().toString().trim();

		if (origin.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入起点", Toast.LENGTH_SHORT)
					.show();
		} else if (destination.equals("")) {
			Toast.makeText(getApplicationContext(), "请输入终点", Toast.LENGTH_SHORT)
					.show();
		} else {
			number = 1;
			// 语音输入的起终点没有坐标，按城市和名称查找
			stNode = start != null ? PlanNode.withLocation(start) : PlanNode.withCityNameAndPlaceName(city, origin);
			enNode = end != null ? PlanNode.withLocation(end) : PlanNode.withCityNameAndPlaceName(city, destination);

			showProgressDialog(true);

			mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode)
					.city(city).to(enNode)
					.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST));

		}

	}
	
	
	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(mSearchLocationBroadcast);
		mSearch.destroy();
		mIat.destroy();
		mDb.close();
		super.onDestroy();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult arg0) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult arg0) {

		dimissProgressDialog();
		// Hides the progress dialog before either branch, so it is dismissed for both success and
		// failure.
		if (arg0.error == SearchResult.ERRORNO.NO_ERROR) {
			// 按名称查找的起终点，坐标取自路线
			RouteLine found = arg0.getRouteLines().get(0);
			if (start == null) {
				start_lat = found.getStarting().getLocation().latitude + "";
				start_lon = found.getStarting().getLocation().longitude + "";
			}
			if (end == null) {
				end_lat = found.getTerminal().getLocation().latitude + "";
				end_lon = found.getTerminal().getLocation().longitude + "";
			}
			
			TransferInfo info = new TransferInfo();
			info.setOrigin(origin);
			info.setDestination(destination);
			info.setOrigin_lat(start_lat);
			info.setOrigin_lon(start_lon);
			info.setDestination_lat(end_lat);
			info.setDestination_lon(end_lon);
			
			// Saves only combinations not already stored, so repeating a search adds no duplicate
			// history row.
			if(!mTransferInfoDao.hasThisData(info)){
				mTransferInfoDao.saveTransferInfo(info);
			}
			
			// Coordinates travel as strings, matching the form stored in history.
			Intent intent = new Intent(TransferActivity.this,TransferSelectActivity.class);
			intent.putExtra("origin", origin);
			intent.putExtra("destination", destination);
			
			intent.putExtra("start_lon", start_lon);
			intent.putExtra("start_lat", start_lat);
			intent.putExtra("end_lon", end_lon);
			intent.putExtra("end_lat", end_lat);
			Log.e("info", origin + "\n" + destination + "\n" + start_lon);
			startActivity(intent);
		} else {
			Toast.makeText(TransferActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	/**
	 * Receives the point chosen in the location search screen and city changes, both on the same
	 * action.
	 */
	private class SearchLocationBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.dradelio.nextbus.activity.TransferActivity.broadcast")) {
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				int flag = intent.getIntExtra("point", 0);
				String name = intent.getStringExtra("poiInfoName");
				String flag_lat = intent.getStringExtra("lat");
				String flag_lon = intent.getStringExtra("lon");
				Log.e("flag_lat", "" + flag_lat);
				Log.e("flag_lon", "" + flag_lon);

				// The point extra is 1 for origin and 2 for destination, matching the value sent
				// by the origin and destination click handlers; any other value, including the
				// default 0, leaves both endpoints unchanged.
				if (flag == 1) {
					origin_.setText(name);
					start_lat = flag_lat;
					start_lon = flag_lon;
					start = new LatLng(Double.valueOf(start_lat),
							Double.valueOf(start_lon));
				} else if (flag == 2) {
					destination_.setText(name);
					end_lat = flag_lat;
					end_lon = flag_lon;
					end = new LatLng(Double.valueOf(end_lat),
							Double.valueOf(end_lon));
				}
				// A GET_CITYINFO broadcast refreshes both the displayed city and the city used by
				// later searches from MyApp.currentCityInfo.
				switch (NewsType) {
				case GET_CITYINFO:
					city_view.setText(MyApp.currentCityInfo.getName());
					city = MyApp.currentCityInfo.getName();
					break;
				}
			}
		}

	}

}
