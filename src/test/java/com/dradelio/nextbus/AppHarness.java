package com.dradelio.nextbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dradelio.nextbus.service.MainService;

import busserver.BusServer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays Android's part for the app under Robolectric, as the start and the tests share it: a phone
 * on Wi-Fi, MainService bound to MainActivity, and TabHost hosting each tab's activity.
 */
public final class AppHarness {

	private AppHarness() {
	}

	/** Starts MyApp's MainActivity with MainService bound, then the first tab's page, and waits for task 6. */
	public static MainActivity start(boolean network) {
		Application app = RuntimeEnvironment.getApplication();
		setNetwork(network);
		MainService service = Robolectric.buildService(MainService.class).create().get();
		// bindService then hands this binder back for the MainService component, so the activity
		// talks to a real service object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				service.onBind(new Intent("com.dradelio.nextbus.service.MainService")));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = controller.get();
		// TabHost's part: the tab shown gets its activity, started from its intent during onCreate as the
		// real TabHost does, before the service connection arrives.
		main.getTabHost().setOnTabChangedListener(tag -> showTab(main, tag));
		// The first tab is no tab change, so the listener doesn't fire for it; it is shown here.
		showTab(main, main.getTabHost().getCurrentTabTag());
		// visible() attaches the window so views get measured and drawn, which the screenshot
		// needs.
		controller.start().postCreate(null).resume().visible();
		waitForService();
		return main;
	}

	/** Starts the bus company's server replacement on the port that the setting nextbus.server names. */
	public static BusServer startServer() throws Exception {
		// Only the port of host:port is used; with the setting unset that is 18089. A value
		// without a colon throws ArrayIndexOutOfBoundsException.
		return BusServer.start(Integer.parseInt(System.getProperty("nextbus.server", "127.0.0.1:18089").split(":")[1]));
	}

	public static void setNetwork(boolean wifi) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Always TYPE_WIFI, connected or not; with false, no network counts as connected, and
		// isNetworkConnected, which wants mobile, is false either way.
		NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Starts the tab's activity from its TabSpec's intent the first time, and shows it in tabcontent. */
	@SuppressWarnings("unchecked")
	public static Activity showTab(MainActivity main, String tag) {
		TabHost host = main.getTabHost();
		TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tag);
		View content = shadowOf(spec).getContentView();
		// Null only the first time: afterwards the spec's content factory returns the saved decor
		// view.
		if (content == null) {
			Intent intent = shadowOf(spec).getContentAsIntent();
			Class<? extends Activity> type;
			try {
				type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			Activity page = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
			final View decor = page.getWindow().getDecorView();
			// The tag leads from the view back to its activity, for tab() and for the return
			// below.
			decor.setTag(page);
			spec.setContent(t -> decor);
			content = decor;
		}
		ViewGroup frame = main.findViewById(android.R.id.tabcontent);
		// One page at a time in tabcontent, as TabHost shows only the current tab.
		frame.removeAllViews();
		frame.addView(content);
		return (Activity) content.getTag();
	}

	/** The activity of a tab that was shown. */
	public static Activity tab(MainActivity main, String tag) {
		// Only valid after showTab ran for this tag; before that the content view is null and this
		// throws.
		return (Activity) shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentView().getTag();
	}

	/** Runs the activity the given one started, as Android would; null when none was started. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create through resume and makes the activity visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no thread runs a MainService task (or another app thread), delivering broadcasts meanwhile. */
	public static void waitForService() {
		// Gives up after 20 seconds and returns anyway, so a stuck task fails the test's checks
		// rather than hanging it.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling each round delivers posted results, which can start the next task.
			idle();
			if (!appThreadRunning()) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		idle();
	}

	private static boolean appThreadRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			// a task thread just started (MainService's are unnamed) shows no frame of the app yet
			if (e.getValue().length <= 1 && e.getKey().getName().startsWith("Thread-")) {
				return true;
			}
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				// Any thread with a frame of MainService or of a MainActivity inner class counts
				// as app work.
				if (c.startsWith("com.dradelio.nextbus.service.MainService") || c.startsWith("com.dradelio.nextbus.MainActivity$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides its children too, so none of them are collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
