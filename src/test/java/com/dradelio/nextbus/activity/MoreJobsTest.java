/*
 * Runs the settings tab after a start in which the server offers a chosen version number. It
 * checks the version texts, the about, terms and refresh-time pages, the update offer and the
 * feedback form. start keeps the server and MainActivity in fields. After each test, that
 * MainActivity is taken off the default EventBus, so a later test's activity alone handles the
 * version row. Pages are opened by clicking a row and taking the activity it started through
 * AppHarness.next.
 */
package com.dradelio.nextbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradelio.nextbus.AppHarness;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;

import busserver.BusServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

/** The settings tab's jobs: versions, about, terms, refresh time, feedback and the update offer from the version row. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	private BusServer server;
	private MainActivity main;

	@After
	public void leave() {
		// only the next test's MainActivity is to answer the version row
		EventBus.getDefault().unregister(main);
	}

	@Test
	public void theSettingsTabShowsTheVersionsOpensItsPagesAndSavesTheRefreshTime() throws Exception {
		// Server version 2 against the app's V1.0: the start already shows an offer, and isUpdata
		// reads "有新版本".
		MoreActivity more = start(2);
		assertEquals("软件版本:V1.0", text(more, R.id.myVersion));
		assertEquals("有新版本", text(more, R.id.isUpdata));
		assertTrue(open(more, R.id.about) instanceof AboutUsActivity);
		assertTrue(open(more, R.id.protocol) instanceof ProtocolActivity);
		// Tapping time_15 sets MyApp.refreshTime to 15 and stores it under "myTime" in the
		// "refreshTime" preferences.
		open(more, R.id.set_time).findViewById(R.id.time_15).performClick();
		assertEquals(15, MyApp.refreshTime);
		assertEquals(15, more.getSharedPreferences("refreshTime", 0).getInt("myTime", 0));
		Activity again = open(more, R.id.set_time);
		// On reopening, the page shows only the mark beside 15, not the one beside 10.
		assertEquals(View.VISIBLE, again.findViewById(R.id.Itime_15).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.Itime_10).getVisibility());
		// the offer declined at start comes again from the version row
		Dialog offer = ShadowDialog.getLatestDialog();
		// Declining hides the offer; the version row below must then build and show a new dialog.
		offer.findViewById(R.id.btn_neg).performClick();
		assertFalse(offer.isShowing());
		more.findViewById(R.id.version).performClick();
		// AppHarness.idle lets the work queued by the click run before the latest dialog is read.
		AppHarness.idle();
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(offer, second);
		assertTrue(second.isShowing());
		assertTrue(AppHarness.texts(second.getWindow().getDecorView()).contains("1.实时公交更准确\n2.修复已知问题"));
	}

	@Test
	public void noOfferWhenTheServersVersionIsNotAboveTheApps() throws Exception {
		// Server version 1 is not above the app's: no dialog at start, and the row answers only
		// with the toast "已是最新版本".
		MoreActivity more = start(1);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("已是最新版本", text(more, R.id.isUpdata));
		more.findViewById(R.id.version).performClick();
		AppHarness.idle();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void feedbackSendsTheTypeTheContentAndTheContactAndCloses() throws Exception {
		FeedBackActivity feedback = (FeedBackActivity) open(start(2), R.id.feedback);
		// rb_2 is the type that arrives at the server as "故障".
		feedback.findViewById(R.id.rb_2).performClick();
		((TextView) feedback.findViewById(R.id.content)).setText("  车来得太慢 ");
		((TextView) feedback.findViewById(R.id.phone)).setText("13800000000");
		submit(feedback);
		// Up to 500 polls of 10 ms, about 5 s, for the page to finish once the server has replied.
		for (int i = 0; i < 500 && !feedback.isFinishing(); i++) {
			Thread.sleep(10);
			AppHarness.idle();
		}
		assertTrue(feedback.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONArray opinions = server.data().getJSONArray("opinions");
		// The content arrives without its leading and trailing spaces, and cityId is the default
		// city 101091101.
		assertEquals("{\"cityId\":101091101,\"feedbackType\":\"故障\",\"feedbackContent\":\"车来得太慢\",\"contact\":\"13800000000\"}",
				opinions.getJSONObject(opinions.length() - 1).toString());
	}

	@Test
	public void anEmptyOpinionSendsNothingAndAFailedOneKeepsThePage() throws Exception {
		FeedBackActivity feedback = (FeedBackActivity) open(start(2), R.id.feedback);
		// The stored opinions as text, or "null" when the key is absent, so the check below shows
		// nothing was added.
		String stored = String.valueOf(server.data().opt("opinions"));
		((TextView) feedback.findViewById(R.id.content)).setText("   ");
		// Content of only spaces counts as empty and gives the toast "请输入您的意见".
		submit(feedback);
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, String.valueOf(server.data().opt("opinions")));
		// the server's reply 0
		feedback.myHandler.sendEmptyMessage(0);
		// Run the handler for message 0 so the toast "提交失败" shows. The page stays open after it.
		AppHarness.idle();
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	/** Starts the app with the server offering that version, and shows the settings tab. */
	private MoreActivity start(int serverVersion) throws Exception {
		server = AppHarness.startServer();
		server.data().getJSONObject("version").put("currentVersion", serverVersion);
		main = AppHarness.start(true);
		// channel4 is clicked first so the settings tab is shown before tab() fetches its
		// activity.
		main.findViewById(R.id.channel4).performClick();
		return (MoreActivity) AppHarness.tab(main, MainActivity.TAB_TAB_MORE);
	}

	/** Taps the row and runs the page it starts. */
	private static Activity open(Activity from, int row) throws Exception {
		from.findViewById(row).performClick();
		return AppHarness.next(from);
	}

	private static void submit(FeedBackActivity feedback) {
		ViewGroup form = (ViewGroup) feedback.findViewById(R.id.content).getParent();
		// Submit is taken by position, as the last child of the form that holds the content field.
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
