/*
 * Base activity that the app's screens can extend to share one loading dialog, one reusable toast,
 * text-field helpers and a common way to close. onCreate must run first, because it builds the
 * gesture detector and the dialog that cancelDialog and getDialog use without a null check. While
 * the back gesture is on, each touch event reaches the gesture detector before the view hierarchy,
 * and each finish plays a slide-out exit animation. delayedAlert pairs a Timer thread with a
 * main-thread Handler, so a dialog still showing after CHECK_TIME is dismissed and a timeout tip
 * is shown.
 */
package com.dradelio.nextbus.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dradelio.nextbus.R;
import com.dradelio.nextbus.utils.Utils;
import com.dradelio.nextbus.widget.LoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends FragmentActivity  {
    
    //此类存放所有activity需要的变量方法 通过super.方法名 调用
    
    GestureDetector mGestureDetector;
    /**
     * Read on every dispatched touch; closeBackGesture or setNeedBackGesture(false) makes touches
     * skip the detector.
     */
    private boolean mNeedBackGesture = true;
    /**
     * A single toast is reused, so a new message replaces the shown text instead of queuing
     * another toast.
     */
    private Toast toast;
    private LoadingDialog dialog = null;
    /**
     * Timeout in milliseconds for delayedAlert: 30 * 1000 = 30000, that is 30 seconds.
     */
    public static final int CHECK_TIME = 30 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加手势识别
        initGestureDetector();
        
        dialog = new LoadingDialog(this, "载入中...");
    }
    
    public void closeBackGesture() {
        mNeedBackGesture = false;
    }
    
    /**
     *  强行取消进度条
     */
	public void cancelDialog() {
		if (getDialog()) {
			dialog.cancel();
		}
	}

	/** 是否正在显示进度框 */
	public boolean getDialog() {
		return dialog.isShowing();
	}

	/**
	 * Shows a cancelable dialog and starts a one-shot timer; if the dialog is still up when the
	 * timer fires, mHandler dismisses it and shows a timeout tip.
	 */
	public void delayedAlert() {
		if (dialog == null)
			dialog = new LoadingDialog(this, "载入中...");
		dialog.setCancelable(true);
		dialog.show();
		final Timer timer = new Timer();
		// The task runs on the Timer's own thread, so it only posts a message and leaves the UI
		// work to mHandler.
		timer.schedule(new TimerTask() { // 延迟30秒关闭进度
			@Override
			public void run() {
				Message message = new Message();
				message.what = 2;
				mHandler.sendMessage(message);
				// Cancelling after the single run lets the timer thread end.
				timer.cancel();
			}
		}, CHECK_TIME);
	}

	/**
	 * The Handler binds to the thread that builds the activity, normally the main thread, so
	 * handleMessage may touch the dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what == 2 is the delayedAlert timeout; if the dialog was already closed, no tip is
			// shown.
			if (getDialog() && msg.what == 2) {
				dialog.dismiss();
				Utils.showTips(R.drawable.tips_smile,
                        "请求超时", getApplicationContext());
			}
		}
	};
    
	public void showProgressDialog(boolean isCancelable) {
        if (dialog == null)
            dialog = new LoadingDialog(this, "载入中...");
        dialog.setCancelable(isCancelable);
        dialog.show();
    }
    
    public void dimissProgressDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
    
    //判断输入框输入的内容是否为空
    public boolean checkEditContentIsNull(EditText et){
      
      // The text is trimmed before the check, so a field holding only spaces counts as empty, and
      // a null field does too.
      if(et == null || getEditTextString(et).equals("")){
          return true;
      }else{
          return false;
      }
    }
    
    public String getEditTextString(EditText e) {
        if (e == null) {
            return "";
        } else {
            return e.getText().toString().trim();
        }
    }
    
    public void showToatWithShort(String s){
        
        if(toast == null){
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        // The duration is reset on each call because the shared toast may have been created by the
        // other show method.
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(s);
        toast.show();
        
    }
    public void showToatWithLong(String s){
        
        if(toast == null){
            toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
        }
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(s);
        toast.show();
        
    }
    
    private void initGestureDetector() {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(getApplicationContext(), new BackGestureListener(this));
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mNeedBackGesture) {
            // When the detector reports the event as handled, || short-circuits and the views
            // never receive that event.
            return mGestureDetector.onTouchEvent(ev)
                    || super.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
    
    public void setNeedBackGesture(boolean mNeedBackGesture) {
        this.mNeedBackGesture = mNeedBackGesture;
    }
    
    @Override
    public void finish() {
        super.finish();
        // Called after finish: 0 means no enter animation, and this activity leaves with the
        // slide-out animation.
        overridePendingTransition(0, R.anim.move_right_out_activity);
    }
    
    /**
     * Public with a single View parameter, so a layout can bind it through android:onClick; it
     * hides the soft keyboard before closing.
     */
    public void Back(View v) {
    	
		// 隐藏软键盘
    	View view = getWindow().peekDecorView();
    	// peekDecorView returns null when no window decor exists yet, and then there is no
    	// keyboard to hide.
    	if (view != null) {
    	    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
    	}

		finish();
	}
}
