/*
 * Second step of adding a favourite line: the user types a query, and each non-empty change is
 * sent as a collect-query task through MainActivity.myBinder. Answers come back as broadcasts
 * handled by AllLineBroadcast, which fills the adapter from MainService.mCollectQueryList or shows
 * the no-result label or a tip. Tapping a result builds a LineInfo from the chosen QueryInfo and
 * sends it as an add-collect task. When the broadcast reports that the click succeeded,
 * CollectActivityThree opens and this screen closes. The receiver is registered after initView
 * because it uses the adapter and label that initView creates, and it is unregistered in
 * onDestroy.
 */
package com.dradelio.nextbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加收藏的二级页面
 * 
 */
public class CollectActivityTwo extends BaseActivity implements IConstants,
		AdapterView.OnItemClickListener {
	private ListView queryList;
	private QueryCollectAdapter adapter;
	private Button cancel;
	private AllLineBroadcast mLineBroadcast;
	private TextView collect_no_find;
	private ClearEditText mClearEditText;
	/**
	 * Result tapped last; getThisLine reads it.
	 */
	private QueryInfo mQueryInfo;
	/**
	 * Line sent with the add-collect task; replaced by a new object on each tap.
	 */
	private LineInfo thisLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_collect);
		initView();
		registerBroadcast();
	}

	/**
	 * One receiver gets the replies to both the query task and the click task; only senders
	 * holding MyApp.BROADCAST_PERMISSION reach it.
	 */
	private void registerBroadcast() {
		mLineBroadcast = new AllLineBroadcast();
		IntentFilter intentFilter = new IntentFilter("com.dradelio.nextbus.activity.AddCollectActivity.broadcast");
		intentFilter.addAction("com.dradelio.nextbus.activity.AddCollectActivity.broadcast");
		registerReceiver(mLineBroadcast, intentFilter, MyApp.BROADCAST_PERMISSION, null);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		collect_no_find = (TextView) findViewById(R.id.collect_no_find);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		cancel = (Button) findViewById(R.id.canceladd);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				View view = getWindow().peekDecorView();
				// peekDecorView can return null, so the keyboard is hidden only when a decor view
				// exists. Going back happens either way.
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
				CollectActivityTwo.this.onBackPressed();
			}
		});

		// The adapter starts with no data; refreshAllItem later swaps in results or null to clear
		// them.
		adapter = new QueryCollectAdapter(CollectActivityTwo.this, null);
		queryList = (ListView) findViewById(R.id.queryList);
		queryList.setAdapter(adapter);
		queryList.setOnItemClickListener(this);
		// 设置在进入页面的时候就显示出小键盘
		mClearEditText.setFocusable(true);
		mClearEditText.setFocusableInTouchMode(true);
		mClearEditText.requestFocus();
		// One-shot timer: it shows the keyboard once after 498 ms and then cancels itself, so the
		// timer's thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mClearEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mClearEditText, 0);
				timer.cancel();
			}

		}, 498);
		/**
		 * EditText添加文本改变监听
		 */
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 方法描述：当字符改变时触发的方法

				if (s.length() >= 1) {
					// If the binder is not set, typing sends nothing and the list keeps its old
					// contents.
					if (!Utils.isNullOrEmpty(MainActivity.myBinder)) {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("query", s.toString());
						MainActivity.myBinder.callMethod(new Task(Task.TASK_COLLECT_QUERY, param));
					}
          
				} else {
					collect_no_find.setVisibility(View.INVISIBLE);
					adapter.refreshAllItem(null);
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
		// The waiting dialog opens before the task is sent; the receiver closes it on any reply.
		delayedAlert();
		mQueryInfo = adapter.getItem(position);
		getThisLine();
		// 告诉MainService去执行任务
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("addCollectLine", thisLine);
		MainActivity.myBinder.callMethod(new Task(Task.TASK_CLICK_ADD_COLLECT, param));
	}

	/**
	 * Copies direction, line id and name from the tapped result. The station name goes to a
	 * different field depending on attribute: 0 puts it in the end station, 1 puts it in the
	 * station, and any other value sets neither.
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

	private class AllLineBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			// A missing NEWS_TYPE extra reads as 0.
			if (intent.getAction().equals("com.dradelio.nextbus.activity.AddCollectActivity.broadcast")) {
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				switch (NewsType) {
				case NO_DATA:
					System.out.println("COLLECT_QUERY--------------NO_DATA");
					adapter.refreshAllItem(null);
					collect_no_find.setVisibility(View.VISIBLE);
					break;
				case OK_COLLECT_QUERY: // queryList
					collect_no_find.setVisibility(View.INVISIBLE);
					// Results are read from the static list held by MainService, not from the
					// intent.
					adapter.refreshAllItem(MainService.mCollectQueryList);
					break;
				case OK_CLICK_COLLECT_QUERY:
				// This screen finishes after opening the third page, so going back from there
				// skips it.
				startActivity(new Intent(CollectActivityTwo.this, CollectActivityThree.class));
				finish();
					break;
				case NO_NETWORK:
					adapter.refreshAllItem(null);
					collect_no_find.setVisibility(View.INVISIBLE);
					Utils.showTips(R.drawable.tips_smile, "无网络！", getApplicationContext());
					break;
				case NO_CONNECT_SERVICE:
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case NO_STATION:
					Utils.showTips(R.drawable.tips_smile, "服务器忙", getApplicationContext());
					break;
				case NO_LINE: //无信息
					Utils.showTips(R.drawable.tips_smile, "无信息！", getApplicationContext());
					break;
				default:
					break;
				}
				// The dialog is closed after every type, including ones matched only by default.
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
