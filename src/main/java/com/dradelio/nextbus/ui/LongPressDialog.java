/*
 * Activity shown as a dialog for a collected line chosen in CollectActivity, offering edit and
 * delete through button handlers. Both actions pass CollectActivity.editLine to the service
 * through MainActivity.myBinder. Delete finishes right after it is confirmed. Edit shows a loading
 * dialog and waits for a broadcast reporting OK_EDIT_COLLECT, then opens CollectActivityThree. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dradelio.nextbus.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.activity.CollectActivity;
import com.dradelio.nextbus.activity.CollectActivityThree;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.widget.LoadingDialog;
import com.dradelio.nextbus.widget.NetworkToast;

import java.util.HashMap;
import java.util.Map;

public class LongPressDialog extends Activity implements IConstants {

	private Context context;
	private LinearLayout linear;
	public static NetworkToast tipsToast;


	public LoadingDialog dialog;
	private DialogBroadcast mDialogBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_long_press_dialog);

		context = this;
		
		linear = (LinearLayout) findViewById(R.id.linear);
		dialog = new LoadingDialog(LongPressDialog.this, "载入中...");


		dialog.setCancelable(true);
		mDialogBroadcast = new DialogBroadcast();
		IntentFilter dialogfilter = new IntentFilter(
				"com.dradelio.nextbus.ui.LongPressDialog.broadcast");
		dialogfilter.addAction("com.dradelio.nextbus.ui.LongPressDialog.broadcast");
		// Senders must hold MyApp.BROADCAST_PERMISSION for their broadcasts to be received. This
		// registration must stay paired with the unregisterReceiver call in onDestroy.
		LongPressDialog.this.registerReceiver(mDialogBroadcast, dialogfilter, MyApp.BROADCAST_PERMISSION, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch not consumed by a child view closes the activity.
		finish();
		return true;
	}

	public void modification(View view){
		
		Map map = new HashMap();
		map.put("editCollectLine", CollectActivity.editLine);
		MainActivity.myBinder.callMethod(new Task(Task.TASK_EDIT_COLLECT, map));
		// The loading dialog stays up until DialogBroadcast sees OK_EDIT_COLLECT, or until the
		// user cancels it, which setCancelable(true) allows.
		dialog.show();
	}
	
	public void cancel_this(View view){
		
		final ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定删除?", "删除", "取消");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

			@Override
			public void doConfirm() {
				confirmDialog.dismiss();
				Map params = new HashMap();
				//将收藏中选中的线路交给服务取消收藏
				params.put("cancelLine", CollectActivity.editLine);
				MainActivity.myBinder.callMethod(new Task(Task.TASK_CANCEL_COLLECT, params));
				
				
				((Activity) context).finish();
			}

			@Override
			public void doCancel() {
				
				confirmDialog.dismiss();
				((Activity) context).finish();
			}

		});
	}
	
	

	/**
	 * Reuses one static toast across instances, created once from the application's base context.
	 * On SDK versions below 14 the previous toast is cancelled before it is shown again.
	 */
	public void showTips(int resId, String tips) {
		if (tipsToast != null) {
			if (Build.VERSION.SDK_INT < 14) {
				tipsToast.cancel();
			}
		} else {
			tipsToast = NetworkToast.makeText_2(getApplication().getBaseContext(), tips, Toast.LENGTH_SHORT);
		}
		tipsToast.show();
		// Text is set after show, so a reused toast displays the newest tips rather than the text
		// it was created with.
		tipsToast.setText(tips);
	}
	
	private class DialogBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(
						"com.dradelio.nextbus.ui.LongPressDialog.broadcast")) {
				// Types other than OK_EDIT_COLLECT fall through to the default case and do
				// nothing.
				int NewsType = intent.getIntExtra("NEWS_TYPE", 0);
				switch (NewsType) {

				
				case OK_EDIT_COLLECT:
					
					Intent intent2 = new Intent();
					// Flag 11 is passed on to CollectActivityThree as an extra. The loading dialog
					// and this activity then close.
					intent2.putExtra("flag", 11);
					intent2.setClass(LongPressDialog.this, CollectActivityThree.class);
					startActivity(intent2);
					dialog.dismiss();
					finish();
					
					break;
				
				default:
					break;
				}
			}
		}

	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		unregisterReceiver(mDialogBroadcast);
	}

}
