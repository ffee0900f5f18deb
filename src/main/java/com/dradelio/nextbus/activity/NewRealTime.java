/*
 * Shows live bus positions along one line's stations and lets the user pick a waiting station,
 * flip direction or refresh. On create it copies the line, stations and buses held in
 * MainService's static fields, builds the expandable list over those copies, registers a receiver
 * and sets up a polling thread. User actions and the thread send Task objects carrying currentLine
 * through MainActivity.myBinder. Results return as broadcasts whose NEWS_TYPE picks a handler that
 * reloads data from MyApp's static fields and refreshes the adapter. The thread is suspended or
 * resumed from the lifecycle callbacks and after each broadcast.
 */
package com.dradelio.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.NewLineExpandableListAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.RealBus;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.popupwindow.ActionItem;
import com.dradelio.nextbus.popupwindow.TitlePopup;
import com.dradelio.nextbus.service.BaseThread;
import com.dradelio.nextbus.service.MainService;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRealTime extends BaseActivity implements View.OnClickListener,
		IConstants {
	private ExpandableListView busList;
	private TextView end_point, line_name, price, operation_time;
	private LinearLayout more, refresh, switchover, retrun_;
	private TitlePopup titlePopup;
	private NewLineExpandableListAdapter mAdapter;
	private RealTimeBroadcast mRealTimeBroadcast;
	private RealBus recentlyBus;
	private BaseThread mBaseThread;
	String TAG = "NewRealTime";
	private List<StationInfo> currentStationList;
	private List<RealBus> mRealBusList;
	private String recentlyBusInfo;
	private int orderNo = 1;
	/**
	 * Zero-based index of the waiting station in currentStationList; getData overwrites the
	 * initial 3 from the line's record.
	 */
	private int currentPosition = 3;
	private int currentDirection = 0;
	private ImageView switchoverImage;
	public boolean isCollect = false;
	/**
	 * Static, so it holds the line of whichever instance last ran getData, and other classes can
	 * read it.
	 */
	public static LineInfo currentLine;
	/**
	 * getData must run before initview, which reads currentLine and hands both lists to the
	 * adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_real_time);
		getData();
		initview();
		registerRecerver();
		realRefreshThread();
	}

	private void registerRecerver() {
		mRealTimeBroadcast = new RealTimeBroadcast();
		IntentFilter myIntentFilter = new IntentFilter(
				"com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast");
		myIntentFilter
				.addAction("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast");
		// Only senders holding MyApp.BROADCAST_PERMISSION can reach this receiver.
		registerReceiver(mRealTimeBroadcast, myIntentFilter, MyApp.BROADCAST_PERMISSION, null);
	}

	/**
	 * If deepCopy throws, currentLine stays the empty LineInfo made above. The lists are new
	 * ArrayLists filled with addAll, so clearing them later leaves MainService's lists untouched,
	 * though the element objects are shared.
	 */
	private void getData() {
		currentLine = new LineInfo();
		mRealBusList = new ArrayList<RealBus>();
		currentStationList = new ArrayList<StationInfo>();
		try {
			if (MainService.currentLine != null) {
				currentLine =  (LineInfo) MainService.currentLine.deepCopy();
			}
			Log.e("getGprsId", "" + currentLine.getGprsId());
			Log.e("getDirection", "" + currentLine.getDirection());
		} catch (Exception e) {
			Log.e(TAG, "deepCopy");
			e.printStackTrace();
		}
		if (MainService.currentStationList != null) {
			currentStationList.addAll(MainService.currentStationList);
		}
		if (MainService.myRealBusList != null) {
			mRealBusList.addAll(MainService.myRealBusList);
		}
		// Runs before the adapter exists, so moved buses are shown at station 1 from the first
		// draw.
		adjusRealBus();
		setCollectStation();
		// The record is one-based. With an empty station list or a record of 0 there is no
		// station to wait at, and the list stays empty.
		currentPosition = currentLine.getRecord() - 1;
		if (currentPosition >= 0 && currentPosition < currentStationList.size())
			currentLine.setStation((currentStationList.get(currentPosition)
					.getStationName()));

	}

	/**
	 * Marks the station at each matching collected line's record as collected. Each matching
	 * record must lie between 1 and the station count, or get(record - 1) throws. Marks are only
	 * set here, never cleared.
	 */
	private void setCollectStation() {
		if (Utils.isNullOrEmpty(currentStationList)
				|| Utils.isNullOrEmpty(currentLine)
				|| Utils.isNullOrEmpty(MyApp.currentCityCollectLines)) {
			return;
		}
		for (LineInfo line : MyApp.currentCityCollectLines) {
			if (line.getGprsId() == currentLine.getGprsId()
					&& line.getDirection() == currentLine.getDirection()) {
				currentStationList.get(line.getRecord() - 1)
						.setIsCollect(1);
			}
		}
	}

	/**
	 * Each process() call posts TASK_REAL_BUS and then sleeps refreshTime seconds, for example 10
	 * gives 10000 ms. While myBinder is null it returns at once without sleeping.
	 */
	private void realRefreshThread() {
		mBaseThread = new BaseThread("RealTimeThread", true) {
			@Override
			public void process() {
				if (MainActivity.myBinder != null) {
					commitService(Task.TASK_REAL_BUS);
					try {
						Thread.sleep(MyApp.refreshTime * 1000);
					} catch (Exception e) {
					}
				}
			}
		};
	}

	private void initview() {
		switchoverImage = (ImageView) findViewById(R.id.switchoverImage);
		end_point = (TextView) findViewById(R.id.end_point);
		line_name = (TextView) findViewById(R.id.line_name);
		operation_time = (TextView) findViewById(R.id.operation_time);
		price = (TextView) findViewById(R.id.price);
		if (currentLine.getLineName() == null || "".equals(currentLine.getLineName())) {
			line_name.setText("暂无数据");
		} else {
			line_name.setText(currentLine.getLineName());
		}
		if (currentLine.getEndStation() == null || "".equals(currentLine.getEndStation())) {
			end_point.setText("暂无数据");
		} else {
			end_point.setText(currentLine.getEndStation() + "方向");
		}
		if (currentLine.getOpTime() == null || "".equals(currentLine.getOpTime())) {
			operation_time.setText("暂无数据");
		} else {
			operation_time.setText(currentLine.getOpTime());
		}
		if (currentLine.getTicketPrice() == null || "".equals(currentLine.getTicketPrice())) {
			price.setText("暂无数据");
		} else {
			price.setText(currentLine.getTicketPrice());
		}

		more = (LinearLayout) findViewById(R.id.more);
		refresh = (LinearLayout) findViewById(R.id.refresh);
		retrun_ = (LinearLayout) findViewById(R.id.go_back);
		switchover = (LinearLayout) findViewById(R.id.switchover);
		retrun_.setOnClickListener(this);
		switchover.setOnClickListener(this);
		more.setOnClickListener(this);
		refresh.setOnClickListener(this);
		busList = (ExpandableListView) findViewById(R.id.simulateLine);
		mAdapter = new NewLineExpandableListAdapter(this, mRealBusList,
				currentStationList, currentPosition);
		busList.setAdapter(mAdapter);
		busList.setGroupIndicator(null);
		Log.e("getRecord", "" + currentLine.getRecord());
		// Scrolls so the waiting station sits fourth from the top: record 10 is index 9, selection
		// 6 leaves rows 6 to 8 above it. Records up to 4 show from the top.
		if (currentLine.getRecord() > 4) {
			busList.setSelection(currentLine.getRecord() - 4);
		} else {
			busList.setSelection(0);
		}
		// Collapses every group except the one just expanded, so at most one stays open. When
		// group 0 is expanded it is collapsed too, so the first station never stays open.
		busList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				int i;
				int count = busList.getExpandableListAdapter().getGroupCount();
				for (i = 0; i < count; i++) {
					if (groupPosition == 0) {
						busList.collapseGroup(0);
					}
					if (groupPosition != i) {
						busList.collapseGroup(i);
					}
				}
			}
		});

		// Returning true consumes the click so group 0 never expands. Returning false lets the
		// list expand the clicked group, which fires the listener above.
		busList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 起点站不能点击，其他分组正常点击
				if (groupPosition != 0) {
					currentPosition = groupPosition;
					StationInfo station = (StationInfo) mAdapter
							.getGroup(groupPosition);
					currentDirection = station.getDirection();
					currentLine.setDirection(currentDirection);
					currentLine.setRecord(station.getOrderNo());
					currentLine.setStation(station.getStationName());
					// 标记当前点击站，重置其他站
					for (int j = 0; j < currentStationList.size(); j++) {
						if (j == currentPosition) {
							currentStationList.get(j).setIsClick(1);
						} else {
							currentStationList.get(j).setIsClick(0);
						}
					}
					mAdapter.refresh(null, currentStationList,
							currentPosition);
					// The service answers with OK_CLICK_STATION, which the receiver turns into a
					// bus list refresh.
					commitService(Task.TASK_CLICK_STATION);
				} else {
					Utils.showTips(R.drawable.tips_smile, "起点站不能作为候车点",
							getApplicationContext());
					return true;
				}
				return false;
			}
		});

		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "查看地图"));
		titlePopup.addAction(new ActionItem(this, "待确定1"));
		titlePopup.addAction(new ActionItem(this, "待确定2"));
		titlePopup.addAction(new ActionItem(this, "待确定3"));
		titlePopup.addAction(new ActionItem(this, "待确定4"));

		// Only position 0 opens the map; the other items fall through the switch with no action.
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					startActivity(new Intent(getApplicationContext(),
							BusMapActivity.class).putExtra("bus",
							currentLine.getLineName()));
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			// Stops the polling thread before finishing so no more tasks are posted for this
			// screen.
			mBaseThread.stop();
			finish();
			break;

		case R.id.more:// 查看地图
			startActivity(new Intent(getApplicationContext(),
					BusMapActivity.class).putExtra("bus",
					currentLine.getLineName()));
			break;

		case R.id.refresh:// 刷新
			// The broadcast receiver calls cancelDialog after every reply, closing what
			// delayedAlert brought up.
			commitService(Task.TASK_CLICK_STATION);
			delayedAlert();
			break;

		case R.id.switchover:
			// Toggles 0 and 1. Any other direction value leaves currentDirection as it was before
			// it is written back.
			if (currentLine.getDirection() == 0) {
				currentDirection = 1;
			} else if (currentLine.getDirection() == 1) {
				currentDirection = 0;
			}
			currentLine.setDirection(currentDirection);
			commitService(Task.TASK_SWITCHOVER);
			delayedAlert();
			break;
		}
	}

	/**
	 * Sends currentLine under the key "realLine". MainActivity.myBinder must be set, or this
	 * throws NullPointerException. The polling thread checks for null, but the click paths do not.
	 */
	private void commitService(int task) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("realLine", currentLine);
		MainActivity.myBinder.callMethod(new Task(task, map));
	}

	/**
	 * For example, a bus at orderNo 2 with inStation 0 becomes orderNo 1 with inStation 1. Within
	 * this class it runs only from getData, not on broadcast updates.
	 */
	public void adjusRealBus() { // 第2站未进站的车调整为第1站在站
		for (int i = 0; i < mRealBusList.size(); i++) {
			if (mRealBusList.get(i).getOrderNo() == 2
					&& mRealBusList.get(i).getInStation() == 0) {
				mRealBusList.get(i).setOrderNo(1);
				mRealBusList.get(i).setInStation(1);
			}
		}
	}

	@Override
	protected void onResume() {
		// mRealBusList is assigned in getData before this runs and is never set to null here, so
		// the thread is resumed.
		if (mRealBusList != null) {
			mBaseThread.resume();
		} else {
			mBaseThread.suspend();
		}
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		// Suspending here stops polling while the screen is hidden.
		mBaseThread.suspend();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBaseThread.stop();
		Log.e(TAG, "onDestroy:线程停止");
		unregisterReceiver(mRealTimeBroadcast);
	}

	/**
	 * After any NEWS_TYPE, including unknown ones, the dialog is closed. The thread is then
	 * resumed if any buses are known and suspended otherwise, but only while isIsrun reports it
	 * running.
	 */
	private class RealTimeBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast")) {
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				switch (NewsType) {
				case OK_CLICK_STATION:// 站点点击后
					clickStationFunc();
					break;
				case OK_SWITCHOVER:// 换向后
					switchFunc(intent);
					break;
				case OK_RENEWAL:// 更新UI
					renewal();
					break;
				case NO_NETWORK:
					Utils.showTips(R.drawable.tips_smile, "无网络",
							getApplicationContext());
					break;
				case NO_CONNECT_SERVICE:
					Utils.showTips(R.drawable.tips_smile, "连接失败",
							getApplicationContext());
					break;
				case NO_LINE:
					Utils.showTips(R.drawable.tips_smile, "暂无数据",
							getApplicationContext());
					break;
				}
				cancelDialog();
				if (mRealBusList.size() > 0) {
					if (mBaseThread.isIsrun())
						mBaseThread.resume();
				} else {
					if (mBaseThread.isIsrun())
						mBaseThread.suspend();
				}
			}
		}

		private void renewal() {
			clickStationFunc();
		}

		/**
		 * An empty or null MyApp.RealTimeBusList keeps the current buses. Passing null stations
		 * refreshes only the buses.
		 */
		private void clickStationFunc() {
			if (!Utils.isNullOrEmpty(MyApp.RealTimeBusList)) {
				mRealBusList.clear();
				mRealBusList.addAll(MyApp.RealTimeBusList);
			}
			mAdapter.refresh(mRealBusList, null, currentPosition);
		}

		/**
		 * The icon follows currentDirection as set before the request. The new line comes from
		 * MyApp.RealTimeLine, and currentPosition becomes its record minus one.
		 */
		private void switchFunc(Intent intent) {
			if (currentDirection == 1) {
				switchoverImage.setImageResource(R.drawable.my_switch2);
			} else if (currentDirection == 0) {
				switchoverImage.setImageResource(R.drawable.my_switch1);
			}
			if (!Utils.isNullOrEmpty(MyApp.RealTimeLine)) {
				try {
					currentLine = (LineInfo) MyApp.RealTimeLine
							.deepCopy();
					currentPosition = currentLine.getRecord() - 1;

					end_point.setText(currentLine.getEndStation() + "方向");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showTips(R.drawable.tips_smile, "暂无数据",
						getApplicationContext());
			}
			if (!Utils.isNullOrEmpty(MyApp.RealTimeStationList)) {
				currentStationList.clear();
				currentStationList.addAll(MyApp.RealTimeStationList);
			} else {
				// An empty station list from the service means the line has no reverse direction,
				// so the old stations stay in place and the line goes back to their direction.
				Utils.showTips(R.drawable.tips_smile, "单向线路",
						getApplicationContext());
				// Needs at least one old station, or get(0) throws.
				currentDirection = currentStationList.get(0).getDirection();
				currentLine.setDirection(currentDirection);
			}
			if (!Utils.isNullOrEmpty(MyApp.RealTimeBusList)) {
				mRealBusList.clear();
				mRealBusList.addAll(MyApp.RealTimeBusList);
			}
			setCollectStation();
			uiRefresh();
		}

		/**
		 * expandGroup fires the expand listener, which collapses the other groups. Example:
		 * currentPosition 8 selects row 6, so two rows show above the station; positions up to 4
		 * show from the top.
		 */
		private void uiRefresh() {
			busList.expandGroup(currentPosition);
			mAdapter.refresh(mRealBusList, currentStationList,
					currentPosition);
			if (currentPosition > 4) {
				busList.setSelection(currentPosition - 2);
			} else {
				busList.setSelection(0);
			}
		}

		private void getNewData() {
			if (MainService.myRealBusList != null) {
				List<RealBus> list = new ArrayList<RealBus>();
				list.addAll(MainService.myRealBusList);
				mRealBusList = list;
			}
			if (mRealBusList.size() > 0) {
				if (mBaseThread.isIsrun())
					mBaseThread.resume();
			} else {
				if (mBaseThread.isIsrun())
					mBaseThread.suspend();
			}
			if (MainService.currentStationList != null) {
				currentStationList.clear();
				currentStationList.addAll(MainService.currentStationList);
			}
			setCollectStation();
		}
	}
}
