/*
 * Shows the about page without a title bar and fills the installed version name into its version
 * text; each resume and pause is reported to Baidu Mobile Stats.
 */
package com.dradelio.nextbus.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.utils.Utils;

/**
 * About page: the app's name and installed version.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because asking for a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_qhd);

		TextView version = (TextView) findViewById(R.id.myVersion);
		version.setText("版本:V" + Utils.getAppVersionName(getApplicationContext()));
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
