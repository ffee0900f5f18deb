/*
 * Search popup for bus lines and stations. Each text change with at least one character posts
 * TASK_QUERY with the text through MainActivity.myBinder, and replies come back as broadcasts.
 * OK_QUERY fills the list from MainService.mQueryList, while error types clear the list or show a
 * toast. Tapping a result builds a LineInfo from the chosen QueryInfo and sends TASK_CLICK_QUERY.
 * On OK_CLICK_QUERY the NewRealTime screen opens and reads the line the service prepared.
 */
package com.dradelio.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.QueryCollectAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.QueryInfo;
import com.dradelio.nextbus.line.ClearEditText;
import com.dradelio.nextbus.service.MainService;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.widget.NetworkToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PopupQueryActivity extends BaseActivity implements IConstants,
		AdapterView.OnItemClickListener {
	private AllLineBroadcast mLineBroadcast;
	private QueryCollectAdapter mAdapter;
	private ListView queryList;
	private Handler mHandler;
	private TextView query_no_find;
	private Button cancel;
	private ClearEditText mClearEditText;
	/**
	 * Static, holding the result tapped last.
	 */
	public static QueryInfo mQueryInfo;
	private LineInfo thisLine;
	/**
	 * Static and shared by every instance; it is made once from the application context and
	 * reused.
	 */
	public static NetworkToast tipsToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_query);
		initView();
		mLineBroadcast = new AllLineBroadcast();
		IntentFilter myIntentFilter = new IntentFilter(
				"com.dradelio.nextbus.activity.PopupQueryActivity.broadcast");
		myIntentFilter.addAction("com.dradelio.nextbus.activity.PopupQueryActivity.broadcast");
		// Only senders holding MyApp.BROADCAST_PERMISSION can reach this receiver.
		registerReceiver(mLineBroadcast, myIntentFilter, MyApp.BROADCAST_PERMISSION, null);
	}

	public void initView() {
		query_no_find = (TextView) findViewById(R.id.query_no_find);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving so it does not stay up over the previous
				// screen.
				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
							0);
				}
				onBackPressed();
			}
		});
		mAdapter = new QueryCollectAdapter(this, null);
		queryList = (ListView) findViewById(R.id.queryList);
		queryList.setAdapter(mAdapter);
		queryList.setOnItemClickListener(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		mClearEditText.setFocusable(true);
		mClearEditText.setFocusableInTouchMode(true);
		mClearEditText.requestFocus();
		final Timer timer = new Timer();
		// Runs once on the timer thread 498 ms later and cancels the timer so that thread ends.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mClearEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mClearEditText, 0);
				timer.cancel();
			}
		}, 498);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change sends a new query. Clearing the text empties the list and hides the
				// no-result label without contacting the service.
				if (s.length() >= 1) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("query",s.toString());
					MainActivity.myBinder.callMethod(new Task(Task.TASK_QUERY, map));
				} else {
					query_no_find.setVisibility(View.INVISIBLE);
					mAdapter.refreshAllItem(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mQueryInfo = mAdapter.getItem(position);
		// getThisLine must run first, because the task map carries thisLine.
		getThisLine();
		delayedAlert();

        Map<String,Object> map = new HashMap<String, Object>();
        map.put("qureyLine",thisLine);
        MainActivity.myBinder.callMethod(new Task(Task.TASK_CLICK_QUERY, map));
	}

	/**
	 * Attribute 0 puts the station name into the end station and 1 into the waiting station. Other
	 * values set neither. Direction, line id and line name are always copied.
	 */
	private void getThisLine() {
		thisLine = new LineInfo();
		thisLine.setDirection(mQueryInfo.getDirection());
		thisLine.setLineId(mQueryInfo.getLineId());
		thisLine.setLineName(mQueryInfo.getLineName());
		if (mQueryInfo.getAttribute() == 0) {
			thisLine.setEndStation(mQueryInfo.getStationName());
		} else if (mQueryInfo.getAttribute() == 1) {
			thisLine.setStation(mQueryInfo.getStationName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLineBroadcast);
	}

	public void showTips(int iconResId, String tips) {
		// After the first call the same toast is reused. Below API level 14 the previous toast is
		// cancelled before it is shown again. The text is set after show.
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = NetworkToast.makeText_2(getApplication()
					.getBaseContext(), tips, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		tipsToast.setText(tips);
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

	// 广播
	private class AllLineBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// cancelDialog runs after every NEWS_TYPE, closing what delayedAlert in onItemClick
			// brought up. NO_DATA is the only case that shows the no-result label, and
			// NO_CONNECT_SERVICE and NO_STATION show the same message.
			if (intent.getAction().equals("com.dradelio.nextbus.activity.PopupQueryActivity.broadcast")) {
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				switch (NewsType) {
				case OK_CLICK_QUERY:
					System.out.println("--------------OK_CLICK_QUERY");
					startActivity(new Intent(PopupQueryActivity.this, NewRealTime.class));
					break;
				case OK_QUERY:
					query_no_find.setVisibility(View.INVISIBLE);
					mAdapter.refreshAllItem(MainService.mQueryList);
					break;
				// 错误
				case NO_NETWORK:
					mAdapter.refreshAllItem(null);
					query_no_find.setVisibility(View.INVISIBLE);
					showTips(R.drawable.tips_smile, "无网络！");
					break;
				case NO_DATA:
					System.out.println("QUERY--------------NO_DATA");
					mAdapter.refreshAllItem(null);
					query_no_find.setVisibility(View.VISIBLE);
					break;
				case NO_CONNECT_SERVICE:
					showTips(R.drawable.tips_smile, "服务器忙");
					break;
				case NO_STATION:
					showTips(R.drawable.tips_smile, "服务器忙");
					break;
				case NO_LINE:
					showTips(R.drawable.tips_smile, "无信息！");
					break;
				}
				cancelDialog();
			}
		}
	}
}
