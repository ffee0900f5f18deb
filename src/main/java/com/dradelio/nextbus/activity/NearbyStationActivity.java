/*
 * Nearby-stop screen: it copies MyApp.nearbyLineList into its own lineList and shows the stop name
 * from QueryActivity.nearbyStationName, the line count and the lines through NearbyStatusAdapter.
 * A refresh or an item tap shows the waiting dialog and sends a task through
 * MainActivity.myBinder. The service answers with a broadcast, which NearbyStationBroadcast turns
 * into a tip, a reload from MyApp.nearbyLineList, or the NewRealTime screen. Every broadcast with
 * the matching action closes the dialog. The receiver lives from onCreate to onDestroy.
 */
package com.dradelio.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.NearbyStatusAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近站牌页面展示的Activity
 * 
 */
public class NearbyStationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, IConstants {
	private String TAG = "NearbyStationActivity";
	private TextView nearby_number, nearby_name;
	private ListView nearby_station_list;
	/**
	 * Local copy of the shared list. A refresh clears and refills this same object and passes it
	 * back to the adapter.
	 */
	private List<LineInfo> lineList = new ArrayList<LineInfo>();
	private NearbyStatusAdapter mAdapter;
	private NearbyStationBroadcast mBroadcast;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_station);
		// If the shared list is null, the screen opens with an empty list and "共0条线路".
		if (MyApp.nearbyLineList != null) {
			lineList.addAll(MyApp.nearbyLineList);
		}
		initView();
		registerBroadcast();
	}

	private void registerBroadcast() {
		mBroadcast = new NearbyStationBroadcast();
		IntentFilter mFilter = new IntentFilter("com.dradelio.nextbus.activity.NearbyStationActivity.broadcast");
		mFilter.addAction("com.dradelio.nextbus.activity.NearbyStationActivity.broadcast");
		// Registered in onCreate and unregistered in onDestroy.
		registerReceiver(mBroadcast, mFilter, MyApp.BROADCAST_PERMISSION, null);
	}

	/**
	 * 初始化各种控件
	 */
	private void initView() {
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);

		nearby_name = (TextView) findViewById(R.id.nearby_name);
		nearby_number = (TextView) findViewById(R.id.nearby_number);

		nearby_name.setText(QueryActivity.nearbyStationName);
		// Count is set here and again by a refresh (type 33).
		nearby_number.setText("共" + lineList.size() + "条线路");

		nearby_station_list = (ListView) findViewById(R.id.nearby_station_list);
		mAdapter = new NearbyStatusAdapter(NearbyStationActivity.this, lineList);
		nearby_station_list.setAdapter(mAdapter);
		nearby_station_list.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			onBackPressed();
			break;
		case R.id.refresh:
			delayedAlert();
			// The refresh task carries no parameters; the service supplies the new list through
			// MyApp.nearbyLineList.
			MainActivity.myBinder.callMethod(new Task(Task.TASK_NEARBY_REFRENSH, null));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		delayedAlert();

		// 告诉MainService去执行任务
		Map<String, Object> param = new HashMap<String, Object>();
		// The whole LineInfo at the tapped position is sent under the key "nearLine".
		param.put("nearLine", mAdapter.getItem(position));
		MainActivity.myBinder.callMethod(new Task(Task.TASK_CLICK_NEARBY, param));
	}

	private class NearbyStationBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stays 0 for other actions. A missing extra also reads as 0.
			int NewsType = 0;
			if (intent.getAction().equals("com.dradelio.nextbus.activity.NearbyStationActivity.broadcast")) {
				NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				switch (NewsType) {
				case NO_NETWORK:
					Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
					break;
				case NO_CONNECT_SERVICE:
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case OK_CLICK_NEARBY:
					// NewRealTime opens only when getDialog() returns true; this screen stays
					// underneath it.
					if (getDialog()) {
						startActivity(new Intent(NearbyStationActivity.this, NewRealTime.class));
					}
					break;
				case OK_NEARBY_REFRESH:
					Utils.showTips(R.drawable.tips_smile, "已刷新！", getApplicationContext());
					// If the shared list is null, the tip still says refreshed, but the old list
					// and count remain.
					if(MyApp.nearbyLineList != null){
						if (lineList != null) {
							lineList.clear();
						}
						lineList.addAll(MyApp.nearbyLineList);
						nearby_number.setText("共" + lineList.size() + "条线路");
						mAdapter.refreshItem(lineList);
					}
					break;
				default:
					break;
				}
				// Runs for every type, including unknown ones, so the dialog from delayedAlert
				// always closes.
				cancelDialog();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcast);
	}

}
