/*
 * Shows the current city's collected bus lines in a list and keeps them live. A background
 * BaseThread periodically posts a real-time refresh task to the binder held by MainActivity, and
 * it is resumed only while the list is non-empty and the screen is in the foreground. Results come
 * back as broadcasts on the LineActivity action. LineBroadcast handles each one by reloading the
 * list from MyApp.currentCityCollectLines and then acting on the NEWS_TYPE code. Item taps also
 * send tasks through the binder, and the matching broadcast later opens the next screen using the
 * line saved in collectLine.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.CollectLineAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.service.BaseThread;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.ui.LongPressDialog;
import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常用线ACtivity
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IConstants, AdapterView.OnItemLongClickListener {
	//常用线列表
	private ListView collectList;
	//标签 
	private TextView no_collect, city_view;
	//常用线适配器
	private CollectLineAdapter mAdapter;
	//城市选择 
	private LinearLayout select_city,often_line;
	/**
	 * Created once in onCreate. onResume, onPause and the GET_COLLECTINFO broadcast switch it
	 * between resumed and suspended, and onDestroy stops it.
	 */
	private BaseThread mBaseThread; // 线程类
	private String TAG = "-------CollectActivity";
	private boolean isrun = true;//默认线程开启 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_collect);
		closeBackGesture();// 禁止从最左侧拖动开启手势处理
		initview();
		// Paired with the unregisterReceiver call in onDestroy; a receiver still registered when
		// the activity is destroyed is leaked.
		registerReceiver();
		recentlyBusRefreshThread();
	}

	private LineBroadcast mLineBroadcast;

	private void registerReceiver() {
		mLineBroadcast = new LineBroadcast();
		IntentFilter filter = new IntentFilter("com.dradelio.nextbus.activity.LineActivity.broadcast");
		filter.addAction("com.dradelio.nextbus.activity.LineActivity.broadcast");
		// Only senders holding MyApp.BROADCAST_PERMISSION reach this receiver. The null handler
		// makes onReceive run on the main thread, so it can update views directly.
		registerReceiver(mLineBroadcast, filter, MyApp.BROADCAST_PERMISSION, null);
	}

	/**
	 * 按刷新间隔定时刷新常用线路
	 */
	private void recentlyBusRefreshThread() {
		mBaseThread = new BaseThread("CollectThread", isrun) {

			@Override
			public void process() {
				// The binder is a static field on MainActivity and may be null; in that case this
				// pass only sleeps.
				if (MainActivity.myBinder != null) {
					Log.e("刷新", "刷新");
					MainActivity.myBinder.callMethod(new Task(Task.TASK_COLLECT_REAL_BUS, null));
				}
				try {
					// refreshTime is in seconds, so a value of 30 gives a 30000 ms pause. An
					// interruption ends the pause early and is ignored.
					Thread.sleep(MyApp.refreshTime * 1000);
				} catch (Exception e) {
				}
			}
		};

	}

	@Override
	protected void onResume() {

		// Polling runs only when there is something to refresh. A null or empty list keeps the
		// thread suspended until a GET_COLLECTINFO broadcast reports lines.
		if (collectLineList != null && collectLineList.size() > 0) {
			mBaseThread.resume(); // 恢复当前线程
		} else {
			mBaseThread.suspend(); // 挂起当前线程
		}
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		// Suspended unconditionally so no refresh tasks are posted while the screen is hidden.
		mBaseThread.suspend(); // 挂起当前线程
		super.onPause();
		StatService.onPause(this);
	}
	/**
	 * 	控件初始化
	 */
	private void initview() {
		// 是否已有常用线路信息
		often_line = (LinearLayout) findViewById(R.id.often_line1);
		no_collect = (TextView) findViewById(R.id.no_collect);
		collectList = (ListView) findViewById(R.id.often_lineList);
		addLine = (Button) findViewById(R.id.add_line);
		findViewById(R.id.allLine).setOnClickListener(this);////查看所有公交车
		select_city = (LinearLayout) findViewById(R.id.select_city);//城市选择
		// When MainActivity.isLuoYan is set, the city picker is hidden and gets no listener, so
		// the city cannot be changed from here.
		if (MainActivity.isLuoYan) {
			select_city.setVisibility(View.GONE);
		} else {
			select_city.setOnClickListener(this);//城市选择监听。
		}
		city_view = (TextView) findViewById(R.id.city_view);//当前城市 
		addLine.setOnClickListener(this);
		collectList.setOnItemLongClickListener(this);//长按item事件
		// The adapter gets a private copy of the app-wide list. Later updates reach it through
		// refreshItem.
		collectLineList = new ArrayList<LineInfo>();
		//当前城市收藏的线路集合
		if (MyApp.currentCityCollectLines != null)
			collectLineList.addAll(MyApp.currentCityCollectLines);
		//常用线路适配器初始化
		mAdapter = new CollectLineAdapter(this, collectLineList);
		collectList.setAdapter(mAdapter);
		collectList.setOnItemClickListener(this);
		isCollect();
	}
	/**
	 * 	判断是否有常用线路，从而显示不同的布局。
	 */
	private void isCollect() {
		if (!Utils.isNullOrEmpty(collectLineList)) {
			// INVISIBLE rather than GONE keeps each view's space in the layout, so switching
			// between the empty label and the list does not reflow the screen.
			no_collect.setVisibility(View.INVISIBLE);
			often_line.setVisibility(View.VISIBLE);
		} else {
			no_collect.setVisibility(View.VISIBLE);
			often_line.setVisibility(View.INVISIBLE);
		}
	}
	//新增线路按钮。
	private Button addLine;
	//当前选中的常用线路
	private LineInfo collectLine;
	/**
	 * 列表集合。
	 */
	private List<LineInfo> collectLineList;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_city://选择城市。
			// If the city list is still null or empty, the picker is not opened and a server-busy
			// tip is shown instead.
			if (Utils.isNullOrEmpty(MyApp.allCityInfos)) {
				Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
			} else {
				startActivity(new Intent(this, SelectCityActivity.class));
				overridePendingTransition(R.anim.move_right_in_activity, 0);
			}
			break;
		case R.id.add_line://新增线路。
			startActivity(new Intent(this, CollectActivityTwo.class));
			overridePendingTransition(R.anim.move_right_in_activity, 0);
			break;
		case R.id.allLine://全部公交车。
			// With no lines cached, a TASK_GET_ALL_LINE request is sent instead of navigating. The
			// receiver's OK_GET_ALL_LINE case later calls getAllLine, which opens the screen once
			// MyApp.allLines is filled.
			if (Utils.isNullOrEmpty(MyApp.allLines)) {
				delayedAlert();
				MainActivity.myBinder.callMethod(new Task(Task.TASK_GET_ALL_LINE, null));
			} else {
				startActivity(new Intent(this, AllLineActivity.class));
				overridePendingTransition(R.anim.move_right_in_activity, 0);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 列表项的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		delayedAlert();
		// Kept in a field because it is used later, when the OK_CLICK_COLLECT broadcast opens
		// NewRealTime with this line.
		collectLine = mAdapter.getItem(position);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("collectLine", collectLine);
		MainActivity.myBinder.callMethod(new Task(Task.TASK_CLICK_COLLECT, map));
	}

	/**
	 * 获取全部公交车信息监听回调 网络结束回调
	 * 获取全部线路信息
	 */
	private void getAllLine() {
		// Checks the cache again rather than trusting the broadcast. An empty result shows a retry
		// tip instead of opening the screen.
		if (!Utils.isNullOrEmpty(MyApp.allLines)) {
			// 跳转到线路页面
			startActivity(new Intent(this, AllLineActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity, 0);
		} else {
			Utils.showTips(R.drawable.tips_smile, "请稍后重试", getApplicationContext());
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopped here, unlike onPause, which only suspends it.
		mBaseThread.stop();// 停止线程
		Log.e(TAG, "onDestroy:线程停止");
		unregisterReceiver(mLineBroadcast);//注销 广播
	}

	// 接收常用线路页面的广播
	private class LineBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dradelio.nextbus.activity.LineActivity.broadcast")) {
				// 发过来的请求类型
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				if (MyApp.currentCityCollectLines != null) {
					// Every broadcast first rebuilds the local list from the app-wide collected
					// lines, or sets it to null when there are none. Each case below and the next
					// onResume therefore see the latest data.
					collectLineList = new ArrayList<LineInfo>(MyApp.currentCityCollectLines);
				} else {
					collectLineList = null;
				}
				Intent mIntent = null;
				switch (NewsType) {
				case OK_CLICK_COLLECT: // 实时路线
					mIntent = new Intent(CollectActivity.this, NewRealTime.class);
					mIntent.putExtra("lineNews", collectLine);
					startActivity(mIntent);
					overridePendingTransition(R.anim.move_right_in_activity, 0);
					break;
				case OK_GET_ALL_LINE: // 跳转到全部线路
					getAllLine();
					break;
				case NO_NETWORK: // 无网络
					Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
					dimissProgressDialog();
					break;
				case NO_CONNECT_SERVICE: // 服务器忙
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					dimissProgressDialog();
					break;
				case GET_CITYINFO: // 切换城市成功
					city_view.setText(MyApp.currentCityInfo.getName());
					break;
				case GET_COLLECTINFO: // 刷新常用线路。
					// After redrawing, polling is resumed for a non-empty list and suspended for
					// an empty or null one. Both are skipped when isIsrun() is false.
					mAdapter.refreshItem(collectLineList);
					isCollect();
					if (collectLineList != null) {

						if (collectLineList.size() > 0) {
							if (mBaseThread.isIsrun()) {
								mBaseThread.resume();
								Log.e(TAG, "开启线程---");
							}

						} else {
							if (mBaseThread.isIsrun())
								mBaseThread.suspend();
						}

					} else {
						if (mBaseThread.isIsrun())
							mBaseThread.suspend();
					}
					break;
				case OK_COLLECT_BUS: // 定时刷新当前城市收藏的线路。
					// A timed real-time result only redraws the list and leaves the thread state
					// alone.
					mAdapter.refreshItem(collectLineList);
					Log.e("刷新适配器", "刷新适配器");
					isCollect();
					break;
				default:
					break;

				}
				
				// Runs for every NEWS_TYPE, including unmatched ones, not only for the cases that
				// call dimissProgressDialog.
				cancelDialog();
			}

		}

	}

	/**
	 	长按item。
	 */
	public static LineInfo editLine;

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			int position, long id) {
		// The pressed line is passed to LongPressDialog through this public static field rather
		// than an intent extra. Returning true consumes the long press, so onItemClick does not
		// also fire.
		editLine = mAdapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(this, LongPressDialog.class);
		startActivity(intent);
		return true;
	}
}
