/*
 * "More" tab: three rows open the about, set-time and protocol screens with a slide transition,
 * and the version row checks for an update. Both the update label and the version tap compare the
 * static MainActivity.serverVersion with localVersion. onResume refreshes the label each time the
 * tab shows. A tap posts an EventBus event tagged VERSION_UPDATA when the server version is
 * higher; otherwise it shows a tip.
 */
package com.dradelio.nextbus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.utils.Utils;

import org.simple.eventbus.EventBus;

public class MoreActivity extends Activity implements View.OnClickListener{
	
	RelativeLayout about;
	RelativeLayout set_time;
	TextView isUpdata,myVersion;
	String TAG="MoreActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_more);
		
		// 查找组件
		
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.set_time).setOnClickListener(this);
		findViewById(R.id.protocol).setOnClickListener(this);
		findViewById(R.id.version).setOnClickListener(this);
		
		myVersion=(TextView) findViewById(R.id.myVersion);
		// The label is the app's version name with the prefix "软件版本:V".
		myVersion.setText("软件版本:V"+Utils.getAppVersionName(getApplicationContext()));
		
		isUpdata=(TextView) findViewById(R.id.isUpdata);
		
	}
	
	@Override
	protected void onResume() {
		Log.e(TAG, "localVersion="+MainActivity.localVersion);
		Log.e(TAG, "serverVersion="+MainActivity.serverVersion);
		
		// Recomputed on every resume from the static values as they are at that moment. Equal
		// versions count as up to date.
		if (MainActivity.serverVersion>MainActivity.localVersion) {
			isUpdata.setTextColor(Color.RED);
			isUpdata.setText("有新版本");
		}else{
			isUpdata.setTextColor(Color.BLACK);
			isUpdata.setText("已是最新版本");
		}
		
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Takes a View so it can serve as a click handler. It is not one of the ids handled in
	 * onClick.
	 */
	public void Feedback(View v){
		startActivity(new Intent(getApplicationContext(), FeedBackActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about:			
			startActivity(new Intent(this,AboutUsActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
			break;

		case R.id.set_time:
			startActivity(new Intent(this,SetTimeActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
			break;
			
		case R.id.protocol:
			startActivity(new Intent(this,ProtocolActivity.class));
			overridePendingTransition(R.anim.move_right_in_activity,R.anim.move_left_out_activity);
			break;
			
		case R.id.version:
			isUpdataFuc();
			break;
		}
	}
	
	private void isUpdataFuc(){
		if (MainActivity.serverVersion>MainActivity.localVersion) {
			// Subscribers registered for the tag VERSION_UPDATA receive the string "IS_UPDATA".
			// Nothing is posted when the versions are equal.
			EventBus.getDefault().post("IS_UPDATA", "VERSION_UPDATA");
		}else{
			Utils.showTips(R.drawable.tips_smile, "已是最新版本", getApplicationContext());
		}
	};
}
