package com.dradelio.nextbus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.base.BaseActivity;

/**
 * Chooses the real-time refresh interval in seconds. The choice goes to MyApp.refreshTime and is
 * kept as "myTime" in the "refreshTime" preferences, where MyApp reads it at start.
 */
public class SetTimeActivity extends BaseActivity implements View.OnClickListener {

	// No 0 choice: the refresh loops sleep refreshTime seconds between requests.
	private static final int[] TIMES = { 5, 10, 15, 20 };
	/**
	 * ROWS, TICKS and TIMES are parallel: the same index means the same interval.
	 */
	private static final int[] ROWS = { R.id.time_5, R.id.time_10, R.id.time_15, R.id.time_20 };
	private static final int[] TICKS = { R.id.Itime_5, R.id.Itime_10, R.id.Itime_15, R.id.Itime_20 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_time);

		for (int row : ROWS) {
			findViewById(row).setOnClickListener(this);
		}
		// A stored time not in TIMES leaves every tick hidden.
		showChosen(MyApp.refreshTime);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < ROWS.length; i++) {
			// Row ids are distinct, so at most one index matches a click.
			if (ROWS[i] == v.getId()) {
				MyApp.refreshTime = TIMES[i];
				// commit writes to disk before returning, so the stored time is in place when this
				// call finishes.
				getSharedPreferences("refreshTime", MODE_PRIVATE).edit().putInt("myTime", TIMES[i]).commit();
				showChosen(TIMES[i]);
			}
		}
	}

	private void showChosen(int time) {
		for (int i = 0; i < TICKS.length; i++) {
			findViewById(TICKS[i]).setVisibility(TIMES[i] == time ? View.VISIBLE : View.INVISIBLE);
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
}
