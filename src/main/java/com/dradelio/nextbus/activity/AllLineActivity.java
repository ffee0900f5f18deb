/*
 * Turns the app-wide line list into rows showing each line's name and end station, and hands a
 * tapped line to the background service through MainActivity's binder. The reply comes back later
 * on EventBus, so the activity registers in onCreate and unregisters in onDestroy. A waiting
 * dialog is shown on the tap and closed when the reply arrives.
 */
package com.dradelio.nextbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.AllLineAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.line.SortModel;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All lines of the current city. A pick asks the service for the line (task 24); the station list
 * comes back through EventBus on "OK_GET_ONE_LINE" and opens the real-time view.
 */
public class AllLineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<LineInfo> lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_line);
		// Registration has to happen before any tap, or the reply to the first request would have
		// no subscriber.
		EventBus.getDefault().register(this);

		// Keeps the very list the rows are built from, in the same order, so a row position in
		// onItemClick indexes straight into it.
		lines = MyApp.allLines;
		List<SortModel> models = new ArrayList<SortModel>();
		for (LineInfo line : lines) {
			SortModel model = new SortModel();
			model.setName(line.getLineName());
			model.setDestination(line.getEndStation());
			models.add(model);
		}
		ListView lineList = (ListView) findViewById(R.id.line_list);
		lineList.setAdapter(new AllLineAdapter(this, models));
		lineList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog goes up before the request is sent, so it is already showing whenever the
		// service answers.
		delayedAlert();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("oneLine", lines.get(position));
		MainActivity.myBinder.callMethod(new Task(Task.TASK_CLICK_ONE_ALL_LINE, map));
	}

	/**
	 * The service posts its station list for the picked line, or null when the line could not be
	 * loaded.
	 */
	@Subscriber(tag = "OK_GET_ONE_LINE")
	public void onGetOneLine(List<StationInfo> stations) {
		// Closed first on both outcomes, so an empty reply does not leave the waiting dialog on
		// screen.
		cancelDialog();
		// A null list and an empty list both count as no data and only show a tip; the activity
		// stays open.
		if (Utils.isNullOrEmpty(stations)) {
			Utils.showTips(R.drawable.tips_smile, "暂无数据", getApplicationContext());
		} else {
			startActivity(new Intent(this, NewRealTime.class));
			overridePendingTransition(R.anim.move_right_in_activity, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps a late reply from reaching an activity that has been destroyed.
		EventBus.getDefault().unregister(this);
	}
}
