/*
 * Feedback form: the user picks a type in the radio group (建议 by default), writes the content and
 * an optional contact, and UpLoad sends them with MyApp.currentCityURL through
 * AllApiImpl.InsertOpinion on a new thread. The reply string is parsed as an integer and posted to
 * myHandler as the message code. Code 1 shows success and closes the screen, and code 0 shows
 * failure. A WSError or a non-numeric reply also sends 0.
 */
package com.dradelio.nextbus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.web.AllApiImpl;
import com.dradelio.nextbus.web.WSError;

public class FeedBackActivity extends BaseActivity {

	private EditText content,phone;
	private String feedbackContent, contact;
	private RadioGroup radio_menu;
	public Handler myHandler;
	private String feedbackType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		radio_menu=(RadioGroup)findViewById(R.id.radio_menu);
		content = (EditText) findViewById(R.id.content);
		phone = (EditText) findViewById(R.id.phone);
		// Matches rb_1, so the type is set even if the user never touches the radio group.
		feedbackType="建议";
		// Built in onCreate on the main thread, so handleMessage runs there. Codes other than 0
		// and 1 show nothing and leave the screen open.
		myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					showToatWithShort("提交失败");
					break;
				case 1:
					showToatWithShort("提交成功");
					FeedBackActivity.this.finish();
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		radio_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_1:
					feedbackType="建议";
					break;
				case R.id.rb_2:
					feedbackType="故障";
					break;
				case R.id.rb_3:
					feedbackType="其他";
					break;
				default:
					break;
				}
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 提交意见反馈
	 */
	public void UpLoad(View v) {
		// Empty content keeps focus on the field and sends nothing. The contact may be empty.
		if (checkEditContentIsNull(content)) {
			showToatWithShort("请输入您的意见");
			content.requestFocus();
		} else {
			feedbackContent = content.getText().toString().trim();
			contact = phone.getText().toString().trim();
			// The network call runs off the main thread; its result returns only through
			// myHandler.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String returnJson=new AllApiImpl().InsertOpinion(feedbackType, feedbackContent, contact, MyApp.currentCityURL);
						Log.e("returnJson", "returnJson="+returnJson);
						Message message=new Message();
						// A reply of "1" becomes what=1 (success). A reply of "abc" throws
						// NumberFormatException, which is caught below.
						message.what=Integer.valueOf(returnJson);
						myHandler.sendMessage(message);
					} catch (WSError | NumberFormatException e) {
						e.printStackTrace();
						// An unreachable server or a reply that is not a number shows "提交失败".
						Log.e("error", "连接不到服务器");
						myHandler.sendEmptyMessage(0);
					}
					
				}
			}).start();
		}
	}

	/**
	 * 点击标题栏返回按钮
	 */
	@Override
	public void Back(View v) {
		onBackPressed();
		finish();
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
