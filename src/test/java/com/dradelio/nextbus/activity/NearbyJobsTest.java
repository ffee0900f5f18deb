/*
 * Tests the nearby list on the search tab with the phone's fix set through the system property
 * "nextbus.location", given as two comma-separated numbers or as text that is no fix. nearby sets
 * the property, opens the search tab and taps nearby_text. A stop's lines page and a line's
 * real-time view are then built from the intents each page started. Their rows and texts are read
 * with the helpers of SearchJobsTest.
 */
package com.dradelio.nextbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.dradelio.nextbus.AppHarness;
import com.dradelio.nextbus.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Nearby stops from the location fix, the lines through one, their real-time view. */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

	@Test
	public void nearbyStopsNearestFirstOpenTheirLinesWithLiveText() throws Exception {
		QueryActivity query = nearby("39.9380,119.6000");
		ListView stops = query.findViewById(R.id.nearby_station);
		// within 10 km of 人民广场, nearest first; 北戴河 and the places that are no stops are left out
		assertEquals(9, stops.getCount());
		assertEquals("[人民广场公交站, 海港区文化路]", SearchJobsTest.rows(query, R.id.nearby_station).get(0));

		shadowOf(stops).performItemClick(0);
		AppHarness.waitForService();
		// The controller is kept so the page can be paused, stopped and destroyed at the end.
		ActivityController<NearbyStationActivity> page = Robolectric.buildActivity(NearbyStationActivity.class, shadowOf(query).getNextStartedActivity()).setup();
		NearbyStationActivity lines = page.get();
		assertEquals("共4条线路", SearchJobsTest.text(lines, R.id.nearby_number));
		assertEquals(Arrays.asList("[1路, 开往 开发区公交站, 即将到达]", "[1路, 开往 火车站公交站, 还有3站]", "[3路, 开往 北部工业区公交站, 还有1站]",
				"[3路, 开往 开发区公交站, 无实时服务]"), SearchJobsTest.rows(lines, R.id.nearby_station_list));
		ListView list = lines.findViewById(R.id.nearby_station_list);
		// The first row's notification view is visible.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.notification).getVisibility());

		// task 22: the 3路 bus reaches the stop before
		AppHarness.startServer().data().getJSONArray("buses").getJSONObject(4).put("inStation", 1);
		lines.findViewById(R.id.refresh).performClick();
		AppHarness.waitForService();
		assertEquals("已刷新！", ShadowToast.getTextOfLatestToast());
		assertEquals("[3路, 开往 北部工业区公交站, 即将到达]", SearchJobsTest.rows(lines, R.id.nearby_station_list).get(2));

		// task 21: the line's real-time view, waiting at this stop
		list.performItemClick(null, 2, 2);
		AppHarness.waitForService();
		NewRealTime line = Robolectric.buildActivity(NewRealTime.class, shadowOf(lines).getNextStartedActivity()).setup().get();
		assertEquals("3路", SearchJobsTest.text(line, R.id.line_name));
		assertEquals("人民广场公交站", NewRealTime.currentLine.getStation());
		line.findViewById(R.id.go_back).performClick();

		// leaving the page ends its receiver
		lines.findViewById(R.id.go_back).performClick();
		// After the page is destroyed, no registered receiver's class name may start with
		// NearbyStationActivity's name, which also covers its inner classes.
		page.pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(NearbyStationActivity.class.getName()));
		}
	}

	@Test
	public void afterAFailedFixTheNearbyListLocatesAgain() throws Exception {
		// Cleared so a fix left by an earlier test does not count.
		QueryActivity.cenpt = null;
		QueryActivity query = nearby("no fix");
		// "no fix" gives no location, so cenpt stays null.
		assertNull(QueryActivity.cenpt);
		System.setProperty("nextbus.location", "39.9380,119.6000");
		// With a fix now set, tapping the nearby text locates again and fills the list.
		query.findViewById(R.id.nearby_text).performClick();
		AppHarness.idle();
		assertEquals(9, ((ListView) query.findViewById(R.id.nearby_station)).getCount());
	}

	@Test
	public void withNoStopInRangeThePageSaysSo() throws Exception {
		// At this fix no stop is in range: the list is empty and no_record shows "附近无公交站".
		QueryActivity query = nearby("39.0000,117.0000");
		assertEquals(0, ((ListView) query.findViewById(R.id.nearby_station)).getCount());
		assertEquals("附近无公交站", SearchJobsTest.text(query, R.id.no_record));
		assertEquals(View.VISIBLE, query.findViewById(R.id.no_record).getVisibility());
	}

	/** The search tab from the start with the phone at that fix, on its nearby list. */
	private static QueryActivity nearby(String location) throws Exception {
		System.setProperty("nextbus.location", location);
		QueryActivity query = SearchJobsTest.queryTab();
		query.findViewById(R.id.nearby_text).performClick();
		AppHarness.idle();
		return query;
	}
}
