/*
 * Hosts the app's four tabbed pages and runs a self-update flow. onCreate builds the tabs, binds
 * to MainService (which is asked for data once connected) and starts UpdateVersion, which posts
 * message 1 to mHandler when the server reports a higher version than the installed versionCode.
 * mHandler runs on the main thread and shows the confirm dialog; confirming opens a progress
 * dialog and starts downloadApkThread, which streams the APK to external storage and reports
 * progress and completion back through mHandler. Before the system installer is launched,
 * isSignedLikeInstalled requires the archive's package name and signatures to match the installed
 * app. Clicks on the bottom bar switch tabs with slide animations.
 */
package com.dradelio.nextbus;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradelio.nextbus.activity.CollectActivity;
import com.dradelio.nextbus.activity.MoreActivity;
import com.dradelio.nextbus.activity.QueryActivity;
import com.dradelio.nextbus.activity.TransferActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.SettingInfo;
import com.dradelio.nextbus.service.MainService;
import com.dradelio.nextbus.service.MyInterface;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.utils.Utils;
import com.dradelio.nextbus.view.MyDialog;
import com.dradelio.nextbus.web.AllApiImpl;
import com.dradelio.nextbus.web.WSError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends TabActivity implements View.OnClickListener, IConstants
{
	/**
	 * Null until onServiceConnected assigns it, so readers must expect null before the service has
	 * connected.
	 */
	public static MainService.MyBinder myBinder;
	/**
	 * Static so setCurrentTabByTag can switch tabs from other code; it is assigned in setupIntent.
	 */
	public static TabHost mTabHost;
	LinearLayout mainLayout;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long mExitTime;
	Intent CollectItent, QueryIntent, TransferIntent, mMoreIntent;
	ImageView mBut1, mBut2, mBut3, mBut4;
	TextView mCateText1, mCateText2, mCateText3, mCateText4;
	private Animation left_in, left_out, right_in, right_out;

	/**
	 * Message codes for mHandler; they sit after the literal codes 1 to 3 that handleMessage also
	 * handles.
	 */
	private final static int DOWNLOAD = 4;
	private final static int INSTALLAPK = 5;
	private ProgressBar mProgress;
	private static final String savePath = Environment.getExternalStorageDirectory() + "/Lty_app/";// apk保存到SD卡的路径
	private static final String saveFileName = savePath + "QhdBus.apk";// apk文件路径
	private Dialog downloadDialog; // 下载框
	/**
	 * Written by the download thread and read on the main thread when a DOWNLOAD message arrives.
	 */
	private int progress;

	private MyInterface mBinder;
	int[] background = new int[0];

	private String TAG = "MainActivity";
	/**
	 * Stays 0 if the package lookup in onCreate fails, so any positive server version then counts
	 * as newer.
	 */
	public static int localVersion = 0;
	public static long serverVersion = 0;
	private Intent mService;
	private MyServiceConnection conn;
	boolean update = false; // 跳转到更新界面
	// 记录当前选择的选项卡的id；
	int mCurTabId = R.id.channel1;
	// 设置是否是洛阳市的标志 默认为非洛阳
	public static boolean isLuoYan = false;

	MainBroadcast mainBroadcast;
	public static String TAB_TAG_COLLECT = "collect";
	public static String TAB_TAG_FIND = "query";
	public static String TAB_TAG_TRANSFER = "transfer";
	public static String TAB_TAB_MORE = "more";
	/**
	 * Replaced by the server's appFilePath when an update is found, then appended to the server
	 * base address in downloadApkThread.
	 */
	String url = "0";
	String des = "";

	/**
	 * Set by the dialog's Cancel button and checked by the download loop after each chunk; the
	 * thread resets it to false once the loop ends.
	 */
	private boolean interceptFlag = false;

	/* 自动跳至指定tag页面 */
	public static void setCurrentTabByTag(String tab)
	{
		// Requires MainActivity's onCreate to have run setupIntent, otherwise mTabHost is still
		// null.
		mTabHost.setCurrentTabByTag(tab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The window feature has to be requested before setContentView, so this must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 添加渐变效果
		prepareAnim();
		// 实例化跳转
		prepareIntent();
		// 标签下加上图套
		setupIntent();
		// 设置控件
		prepareView();

		// Setting the package makes the service intent resolve only to this app, which newer
		// Android versions require for bindService.
		mService = new Intent("com.dradelio.nextbus.service.MainService").setPackage(getPackageName());
		conn = new MyServiceConnection();
		bindService(mService, conn, Context.BIND_AUTO_CREATE);// 绑定服务

		// Registers so the @Subscriber method myUpdate receives "VERSION_UPDATA" events; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		try
		{
			// Read before UpdateVersion starts, since that thread compares the server version
			// against it.
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// 版本更新
		new UpdateVersion().start();
	}

	/* 注册消息广,区分不同消息,处理不同的动作 */
	private void registerReceiver()
	{
		mainBroadcast = new MainBroadcast();
		IntentFilter filter = new IntentFilter("com.dradelio.nextbus.MainActivity.broadcast");
		filter.addAction("com.dradelio.nextbus.MainActivity.broadcast");
		// Only broadcasts from senders holding MyApp.BROADCAST_PERMISSION are delivered; the null
		// handler runs onReceive on the main thread.
		registerReceiver(mainBroadcast, filter, MyApp.BROADCAST_PERMISSION, null);
	}

	/* 上下页切换加载动画 */
	private void prepareAnim()
	{
		left_in = AnimationUtils.loadAnimation(this, R.anim.left_in);
		left_out = AnimationUtils.loadAnimation(this, R.anim.left_out);
		right_in = AnimationUtils.loadAnimation(this, R.anim.right_in);
		right_out = AnimationUtils.loadAnimation(this, R.anim.right_out);
	}

	/* 初始化视图 */
	private void prepareView()
	{

		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		/* 加载底端菜单各按钮 */
		mBut1 = (ImageView) findViewById(R.id.bus_out);
		mBut2 = (ImageView) findViewById(R.id.imageView2);
		mBut3 = (ImageView) findViewById(R.id.imageView3);
		mBut4 = (ImageView) findViewById(R.id.imageView4);

		findViewById(R.id.channel1).setOnClickListener(this);
		findViewById(R.id.channel2).setOnClickListener(this);
		findViewById(R.id.channel3).setOnClickListener(this);
		findViewById(R.id.channel4).setOnClickListener(this);

		mCateText1 = (TextView) findViewById(R.id.textView1);
		mCateText2 = (TextView) findViewById(R.id.textView2);
		mCateText3 = (TextView) findViewById(R.id.textView3);
		mCateText4 = (TextView) findViewById(R.id.textView4);

	}

	private void prepareIntent()
	{

		CollectItent = new Intent(this, CollectActivity.class);
		QueryIntent = new Intent(this, QueryActivity.class);
		TransferIntent = new Intent(this, TransferActivity.class);
		mMoreIntent = new Intent(this, MoreActivity.class);
	}

	private void setupIntent()
	{
		// Must run after prepareIntent, because each tab spec takes one of the intents built
		// there.
		mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec(TAB_TAG_COLLECT, R.string.category_collect, R.drawable.tab_collect, CollectItent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_FIND, R.string.category_find, R.drawable.tab_find, QueryIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAG_TRANSFER, R.string.category_transfer, R.drawable.tab_transfer, TransferIntent));
		mTabHost.addTab(buildTabSpec(TAB_TAB_MORE, R.string.category_more, R.drawable.tab_more, mMoreIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content)
	{
		// The tag given here is what setCurrentTabByTag and the click handler use to select the
		// tab.
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks on the tab that is already selected do nothing; mCurTabId starts as channel1.
		if (mCurTabId != v.getId())
		{
			// Resets all four icons and labels to the unselected look; the switch below then
			// highlights only the chosen one.
			mBut1.setImageResource(R.drawable.tab_collect);
			mBut2.setImageResource(R.drawable.tab_find);
			mBut3.setImageResource(R.drawable.tab_transfer);
			mBut4.setImageResource(R.drawable.tab_more);
			mCateText1.setTextColor(getResources().getColor(R.color.tab_gray));
			mCateText2.setTextColor(getResources().getColor(R.color.tab_gray));
			mCateText3.setTextColor(getResources().getColor(R.color.tab_gray));
			mCateText4.setTextColor(getResources().getColor(R.color.tab_gray));
			int checkedId = v.getId();

			boolean goRight = false;
			// Direction comes from comparing the view ids numerically: a clicked id larger than
			// the current one plays the left_* animations, otherwise the right_* ones.
			if (mCurTabId < checkedId)
			{
				goRight = true;
			} else
			{
				goRight = false;
			}
			if (goRight)
			{
				// Animates the outgoing page; after setCurrentTabByTag, getCurrentView returns the
				// new page, which receives the matching "in" animation below.
				mTabHost.getCurrentView().startAnimation(left_out);
			} else
			{
				mTabHost.getCurrentView().startAnimation(right_out);
			}

			switch (checkedId)
			{
			case R.id.channel1:
				mTabHost.setCurrentTabByTag(TAB_TAG_COLLECT);
				mBut1.setImageResource(R.drawable.tab_collect1);
				mCateText1.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.channel2:
				mTabHost.setCurrentTabByTag(TAB_TAG_FIND);
				mBut2.setImageResource(R.drawable.tab_find1);
				mCateText2.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.channel3:
				mTabHost.setCurrentTabByTag(TAB_TAG_TRANSFER);
				mBut3.setImageResource(R.drawable.tab_transfer1);
				mCateText3.setTextColor(getResources().getColor(R.color.white));
				break;
			case R.id.channel4:
				mTabHost.setCurrentTabByTag(TAB_TAB_MORE);
				mBut4.setImageResource(R.drawable.tab_more1);
				mCateText4.setTextColor(getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
			if (goRight)
			{
				mTabHost.getCurrentView().startAnimation(left_in);
			} else
			{
				mTabHost.getCurrentView().startAnimation(right_in);
			}

			mCurTabId = checkedId;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean result = true;
		// Only the first ACTION_DOWN of the back key is handled here; key-up events, repeats and
		// all other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
		{
			// Two back presses within 2000 ms exit: a second press 1500 ms after the hint calls
			// finish, while one 2500 ms later shows the hint again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000)
			{
				Utils.showTips(R.drawable.tips_smile, "再次点击退出程序", getApplicationContext());
				mExitTime = System.currentTimeMillis();
			} else
			{
				this.finish();
			}
		} else
		{
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the bindService and EventBus registration made in onCreate.
		unbindService(conn);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 异步更新返回结果
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			// Codes: 1 asks about an update, 2 reports success and installs, 3 reports an
			// IOException during download, DOWNLOAD moves the progress bar, INSTALLAPK runs after
			// the stream ends.
			switch (msg.what)
			{
			case 1:
				AlertUpdateDialog();
				break;
			case 2:
				Utils.showTips(R.drawable.tips_smile, "下载成功", getApplicationContext());
				insertApp();
				break;
			case 3:
				downloadDialog.cancel();
				Utils.showTips(R.drawable.tips_smile, "下载失败", getApplicationContext());
				break;
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case INSTALLAPK:
				downloadDialog.cancel();
				// A signature mismatch deletes the file inside isSignedLikeInstalled, so only a
				// failure tip is shown.
				if (!isSignedLikeInstalled(saveFileName))
				{
					Utils.showTips(R.drawable.tips_smile, "下载失败", getApplicationContext());
					break;
				}
				Log.e("system", "安装");
				insertApp();
				// Ends the process right after handing the APK to the installer; insertApp repeats
				// the signature check first.
				System.exit(0);
				break;
			default:
				break;
			}
		}
	};

	/* 服务器接收消息,显示更新对话框 */
	@Subscriber(tag = "VERSION_UPDATA")
	private void myUpdate(String isUpdata)
	{
		// 显示
		AlertUpdateDialog();
	}

	/**
	 * 显示是否更新对话框
	 */
	protected void AlertUpdateDialog()
	{
		final MyDialog builder = new MyDialog(MainActivity.this).builder();
		// Not cancelable, so only the two buttons close it; des holds the update text taken from
		// the server reply.
		builder.setTitle("有新的版本，是否下载更新！").setMsg(des).setCancelable(false).setPositiveButton("确认", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
				ShowDownLoad();
			}
		}).setNegativeButton("取消", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				builder.dismiss();
			}
		}).show();
	}

	/**
	 * 弹出下载的软件框，有信息和进度条
	 */
	public void ShowDownLoad()
	{

		// 构造软件下载对话框
		downloadDialog = new Dialog(this, R.style.dialog_style);
		// 给下载对话框增加布局
		downloadDialog.setContentView(R.layout.dialog_download);
		// Outside touches cannot close it, so the Cancel button is the way to stop the download.
		downloadDialog.setCanceledOnTouchOutside(false);
		// 取消键的监听事件，停止下载更新
		mProgress = (ProgressBar) downloadDialog.findViewById(R.id.progress);
		Button Cancel = (Button) downloadDialog.findViewById(R.id.btn_cancel);
		Cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The download loop stops after its current chunk once it sees this flag.
				interceptFlag = true;
				downloadDialog.dismiss();
			}
		});

		// 获取当前屏幕
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// 获取屏幕的宽、高
		WindowManager.LayoutParams lp = downloadDialog.getWindow().getAttributes(); // 对话框本身属性
		// Stretches the dialog to the full screen width.
		lp.width = display.getWidth(); // 设置宽度为屏幕宽度
		downloadDialog.getWindow().setAttributes(lp); // 设置对话框的宽高
		downloadDialog.show();
		// Starts the download only after mProgress exists, since the first DOWNLOAD message writes
		// to it.
		downloadApk();
	}

	/**
	 * 装载APK
	 */
	private void insertApp()
	{
		if (!isSignedLikeInstalled(saveFileName))
		{
			Utils.showTips(R.drawable.tips_smile, "下载失败", getApplicationContext());
			return;
		}
		// 安装应用
		Uri uri = Uri.fromFile(new File(saveFileName));
		// ACTION_VIEW with the APK MIME type passes the file to the system package installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 下载的APK须与当前应用包名及签名一致，否则删除
	 */
	private boolean isSignedLikeInstalled(String archivePath)
	{
		PackageManager pm = getPackageManager();
		boolean match = false;
		try
		{
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// The archive is null when the file cannot be parsed as a package; all listed
			// conditions must hold before the signatures are compared at all.
			if (archive != null && archive.signatures != null && archive.signatures.length > 0 && installed.signatures != null
					&& getPackageName().equals(archive.packageName))
			{
				// Compared as sets, so signature order does not matter and duplicates are ignored.
				match = new HashSet<Signature>(Arrays.asList(archive.signatures)).equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (!match)
		{
			// Any mismatch, unparsable file or lookup failure deletes the downloaded file.
			new File(archivePath).delete();
		}
		return match;
	}

	/**
	 * 下载APP的新线程
	 */
	private void downloadApk()
	{
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread
	{
		@Override
		public void run()
		{
			// The download address is the configured server IP and port plus "/ltybus", followed
			// by the server-supplied path kept in url.
			String httpAddress = "http://" + SettingInfo.SHARED_SERVERIP + ":" + SettingInfo.SHARED_SERVERPORT + "/ltybus";
			String DocumentFullPath = httpAddress + url; // apk下载地址

			try
			{
				URL url = new URL(DocumentFullPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Asking for uncompressed transfer keeps getContentLength equal to the bytes
				// actually read, which the progress percentage depends on.
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists())
				{
					// mkdir creates only the last directory of savePath.
					file.mkdir();
				}
				File ApkFile = new File(saveFileName);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];

				do
				{
					// Reads up to 1024 bytes per pass; at the end of the stream read returns -1,
					// which sends INSTALLAPK and leaves the loop.
					int numread = is.read(buf);
					count += numread;
					// Percentage of the reported length, e.g. 1024 of 2048 bytes gives
					// (1024/2048)*100 = 50.
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD);
					if (numread <= 0)
					{
						// 下载完成
						mHandler.sendEmptyMessage(INSTALLAPK);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);
				// 点击取消就停止下载.
				interceptFlag = false;
				fos.close();
				is.close();
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
				// Message 3 closes the progress dialog and shows a failure tip; a malformed URL is
				// only logged.
				mHandler.sendEmptyMessage(3);
			}

		}
	}

	/* 主页BroadCast,各类消息交互处理 */
	private class MainBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent.getAction().equals("com.dradelio.nextbus.MainActivity.broadcast"))
			{
				// A missing NEWS_TYPE extra reads as 0 and falls to the default case.
				int news_type = intent.getIntExtra("NEWS_TYPE", 0);
				switch (news_type)
				{
				/* 用户信息更新 */
				case 1:

					break;

				default:
					break;
				}

			}

		}
	}

	/* 连接MainService */
	public class MyServiceConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			System.out.println("MainActivity----------------->ServiceConnected");
			// The cast requires the bound service to return a MainService.MyBinder.
			myBinder = (MainService.MyBinder) service;
			// Sends a TASK_GET_DATA task with no argument as soon as the connection is up.
			myBinder.callMethod(new Task(Task.TASK_GET_DATA, null));

		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	}

	/**
	 * 检查软件更新
	 */
	class UpdateVersion extends Thread
	{
		@Override
		public void run()
		{
			try
			{

				AllApiImpl allApi = new AllApiImpl();
				String returnJson = allApi.queryVersion();
				Log.e(TAG, "returnJson=" + returnJson);
				JSONObject jsonObject = new JSONObject(returnJson);
				// getLong throws JSONException when "currentVersion" is missing or not numeric;
				// that is caught below and no dialog appears.
				serverVersion = jsonObject.getLong("currentVersion");
				Log.e(TAG, "serverVersion=" + serverVersion);
				// For example, an installed versionCode of 12 and a server version of 13 trigger
				// the update prompt.
				if (serverVersion > localVersion)
				{
					// optString yields an empty string when a key is absent.
					url = jsonObject.optString("appFilePath");
					des = jsonObject.optString("updateContent");
					// The dialog is shown through mHandler because this runs on a worker thread.
					mHandler.sendEmptyMessage(1);
				}
			} catch (WSError e)
			{
				Log.e(TAG, "版本更新-->连接不到服务器");
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

}
