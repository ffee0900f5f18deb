/*
 * Shows the static terms-of-use layout without a title bar; beyond that it only reports resume and
 * pause to Baidu Mobile Stats.
 */
package com.dradelio.nextbus.activity;

import android.os.Bundle;
import android.view.Window;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.base.BaseActivity;

/**
 * Terms of use page.
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.protocol);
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
