/*
 * Shows the stations of the line currently held by MainService, marks the ones the user has
 * collected, and lets the user flip the line's direction. It works on copies: getData copies
 * MainService.currentStationList and deep-copies MainService.currentLine into the static meline,
 * then setCollectStation flags the collected stations. A direction switch sends a task through
 * MainActivity's binder. The OK_SWITCHOVER broadcast on the OkCollectActivity action then makes
 * switchFunc reload both copies and redraw the adapter. Taps on stations only toggle a per-station
 * click flag.
 */
package com.dradelio.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.StationListAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.popupwindow.ActionItem;
import com.dradelio.nextbus.popupwindow.TitlePopup;
import com.dradelio.nextbus.service.MainService;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线路站点收藏页面
 */
public class CollectActivityThree extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, IConstants {
	private String TAG = "CollectActivityThree";
	private LinearLayout collect_me;// 弹出菜单按钮
	private TextView collect_line_name;//路线名 
	private TextView collect_end_point;//终点站
	private ListView collect_stationList;//站列表
	/**
	 * Replaced by a fresh deep copy in getData and on each successful direction switch. Being
	 * public and static, it outlives this activity.
	 */
	public static LineInfo meline;//当前线
	private StationListAdapter mAdapter;//站点适配器
	private int flag;//来源标记，为 11 时返回键直接回退
	/**
	 * The same list object is given to the adapter, so switchFunc refills it in place instead of
	 * replacing it.
	 */
	private List<StationInfo> meStationList;//站点集合
	private OkCollectBroadcast mOkCollectBroadcast;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ok_collect);
		// Read before getData and initView. It defaults to 0 when the caller sets no flag, which
		// makes the return button open CollectActivityTwo.
		flag = getIntent().getIntExtra("flag", 0);
		getData();
		initView();
		registerBroadcast();
	}

	/**
	 * 注册广播。
	 */
	private void registerBroadcast() {
		mOkCollectBroadcast = new OkCollectBroadcast();
		IntentFilter filter = new IntentFilter("com.dradelio.nextbus.activity.OkCollectActivity.broadcast");
		filter.addAction("com.dradelio.nextbus.activity.OkCollectActivity.broadcast");
		registerReceiver(mOkCollectBroadcast, filter, MyApp.BROADCAST_PERMISSION, null);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		meStationList = new ArrayList<StationInfo>();
		// addAll copies only references, so the StationInfo objects are shared with MainService,
		// and setIsCollect or setIsClick changes are visible there too.
		meStationList.addAll(MainService.currentStationList);
		try {
			// If deepCopy throws, meline stays this empty LineInfo instead of null, so initView
			// can still read it.
			meline = new LineInfo();
			meline = (LineInfo) MainService.currentLine.deepCopy();
		} catch (Exception e) {
			Log.e(TAG, "deepCopy");
			e.printStackTrace();
		}
		setCollectStation();
	}

	/**
	 * 设定用户收藏站名
	 */
	private void setCollectStation() {

		// Nothing is marked when Utils.isNullOrEmpty reports any of the three inputs as empty.
		if (Utils.isNullOrEmpty(meStationList) 
				|| Utils.isNullOrEmpty(meline) 
				|| Utils.isNullOrEmpty(MyApp.currentCityCollectLines)) {
			return;
		}
		// A collected entry matches only when both GPRS id and direction equal the shown line.
		// Record is the 1-based station order, so Record 3 marks index 2. Several collected
		// entries on one line mark several stations.
		for (LineInfo line : MyApp.currentCityCollectLines) {
			//判断是否为当前线路。是否为同一方向
			if (line.getGprsId() == meline.getGprsId() && line.getDirection() == meline.getDirection()) {
				//标记收藏的站点（Record 为站序，从 1 开始）
				meStationList.get(line.getRecord() - 1).setIsCollect(1);
			} 
		}
	}

	private LinearLayout collect_retrun, collect_switchover;//回退布局  换向
	private TitlePopup titlePopup;// 状态选择弹出框

	/**
	 * 初始化界面
	 */
	private void initView() {
		collect_retrun = (LinearLayout) findViewById(R.id.collect_retrun);
		collect_switchover = (LinearLayout) findViewById(R.id.collect_switchover);
		collect_me = (LinearLayout) findViewById(R.id.collect_me);
		collect_retrun.setOnClickListener(this);
		collect_switchover.setOnClickListener(this);
		collect_me.setOnClickListener(this);
		collect_line_name = (TextView) findViewById(R.id.collect_line_name);
		collect_end_point = (TextView) findViewById(R.id.collect_end_point);
		collect_stationList = (ListView) findViewById(R.id.collect_stationList);
		// The adapter also receives meline; after a switch, switchFunc passes the new copy through
		// refreshAllItem.
		mAdapter = new StationListAdapter(this, meStationList, meline);
		collect_stationList.setAdapter(mAdapter);
		collect_stationList.setOnItemClickListener(this);

		//终点站
		collect_end_point.setText(meline.getEndStation());
		collect_line_name.setText(meline.getLineName());

		// 状态选择弹出框 popupwindow
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "查看地图"));
		titlePopup.addAction(new ActionItem(this, "待确定1"));
		titlePopup.addAction(new ActionItem(this, "待确定2"));
		titlePopup.addAction(new ActionItem(this, "待确定3"));
		titlePopup.addAction(new ActionItem(this, "待确定4"));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					break;
				case 1:
					break;
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// Toggles the click flag between 0 and 1 and leaves any other value unchanged, then
		// redraws the whole list.
		if (meStationList.get(position).getIsClick() == 0) {
			meStationList.get(position).setIsClick(1);
		} else if (meStationList.get(position).getIsClick() == 1) {
			meStationList.get(position).setIsClick(0);
		}
		mAdapter.refreshAllItem(meStationList, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_retrun:
			// Flag 11 returns to the previous screen. Otherwise CollectActivityTwo is started and
			// this activity is finished, so it is not left on the back stack.
			if (flag == 11) {// 由换成站点调转到我的收藏
				onBackPressed();
			} else {
				startActivity(new Intent(this, CollectActivityTwo.class));
				finish();
			}
			break;
		case R.id.collect_switchover:// 切换
			delayedAlert();
			// Only the local copy is flipped before sending. On OK_SWITCHOVER, switchFunc replaces
			// meline with a copy of MainService's line.
			if(meline.getDirection()==0){
				meline.setDirection(1);
			}else if(meline.getDirection()==1){
				meline.setDirection(0);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("addCollectLine", meline);
			// The line travels in the task map under the key addCollectLine; the outcome arrives
			// as one of the broadcast types handled below.
			MainActivity.myBinder.callMethod(new Task(Task.TASK_SWITCHOVER_COLLECT, map));
			break;
		case R.id.collect_me:
			titlePopup.show(v);
			break;
		default:
			break;
		}
	}

	/**
	 * 换向后重新获取当前线路及站点集合，并刷新适配器
	 */
	private void switchFunc() {
		// 获取数据
		try {
			meline = (LineInfo) MainService.currentLine.deepCopy();
		} catch (Exception e) {
			Log.e(TAG, "deepCopy 异常");
			e.printStackTrace();
		}
		// A null station list leaves the old stations in place. Otherwise the list is cleared and
		// refilled in place, keeping the adapter's reference valid.
		if (MainService.currentStationList != null) {
			meStationList.clear();
			meStationList.addAll(MainService.currentStationList);
		}
		// 终点站
		collect_end_point.setText(meline.getEndStation());
		// Collected marks are reapplied because matching depends on direction, which has just
		// changed.
		setCollectStation();
		mAdapter.refreshAllItem(meStationList, meline);
	}

	@Override
	protected void onDestroy() {// 注销广播
		// Pairs with registerBroadcast in onCreate; the receiver must be removed before the
		// activity goes away, or it is leaked.
		unregisterReceiver(mOkCollectBroadcast);
		super.onDestroy();

	}

	// 接收本页面的广播
	private class OkCollectBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.dradelio.nextbus.activity.OkCollectActivity.broadcast")) {
				// 发过来的请求类型
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);

				switch (NewsType) {
				case NO_NETWORK: // 无网络
					Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
					break;
				case NO_CONNECT_SERVICE: // 服务器忙
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case NO_STATION://单行线
					Utils.showTips(R.drawable.tips_smile, "单行线！", getApplicationContext());
					break;
				// Only a successful switch reloads data. The failure cases show a tip and leave
				// the list as it was.
				case OK_SWITCHOVER:// 换向
					 switchFunc();
					break;
				default:
					break;
				}
				
				// Runs after every message type, including unmatched ones.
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
}
