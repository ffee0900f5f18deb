/*
 * Drives the search tab through Robolectric, the way a user would. Each test starts the local bus
 * server and the app, switches to the search tab, and opens the search popup. It then types words,
 * taps result rows, and checks the texts the lists show and the activities that get started. The
 * helpers return the activity they open, so steps chain, as in pick(type(openSearch(query), ...),
 * row). After every click or text change, AppHarness.waitForService is called so background
 * answers land before anything is asserted.
 */
package com.dradelio.nextbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelio.nextbus.AppHarness;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search (query_big → PopupQueryActivity) and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Test
	public void aPickedResultOpensItsLineAndIsSavedOnce() throws Exception {
		QueryActivity query = queryTab();
		PopupQueryActivity popup = openSearch(query);
		type(popup, "1路");
		// The two rows share the line name and differ in the second text, the terminus; picking
		// row 0 below shows it as 开发区公交站方向.
		assertEquals(Arrays.asList("[1路, 开发区公交站]", "[1路, 火车站公交站]"), rows(popup, R.id.queryList));

		// Row 0 leads to NewRealTime, whose end_point label is the row's terminus with 方向 added.
		NewRealTime line = pick(popup, 0);
		assertEquals("1路", text(line, R.id.line_name));
		assertEquals("开发区公交站方向", text(line, R.id.end_point));
		// Picking the same row a second time must not add a second entry: the history below holds
		// a single 1路 row before the clear row.
		pick(popup, 0);
		// The history is shown on the tab's station_list, and its last row is always the clear
		// row.
		assertEquals(Arrays.asList("[1路, 开发区公交站方向]", "[清空搜索记录]"), rows(query, R.id.station_list));
	}

	@Test
	public void noMatchShowsNotFoundAndAnEmptiedFieldClearsTheList() throws Exception {
		PopupQueryActivity popup = openSearch(queryTab());
		type(popup, "无此站");
		assertEquals(View.VISIBLE, popup.findViewById(R.id.query_no_find).getVisibility());
		type(popup, "人民");
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.query_no_find).getVisibility());
		// For a station match the station name comes first and the line second, the reverse of
		// line matches; each line appears twice here.
		assertEquals(Arrays.asList("[人民广场公交站, 1路]", "[人民广场公交站, 1路]", "[人民广场公交站, 3路]", "[人民广场公交站, 3路]"),
				rows(popup, R.id.queryList));
		// An emptied field leaves the list with no rows at all rather than listing everything.
		type(popup, "");
		assertEquals(0, ((ListView) popup.findViewById(R.id.queryList)).getCount());
	}

	@Test
	public void theHistoryIsTheCitysNewestFirstATapOpensItsLineAndTheClearRowEmptiesIt() throws Exception {
		QueryActivity query = queryTab();
		// A city is chosen first so that the history below belongs to a known city row.
		chooseCity(query, 0);
		pick(type(openSearch(query), "3路"), 1);
		pick(type(openSearch(query), "K5"), 0);
		// Newest first: K5 was picked last, so it heads the list, and the clear row stays last.
		List<String> history = Arrays.asList("[K5路, 北戴河公交站方向]", "[3路, 开发区公交站方向]", "[清空搜索记录]");
		assertEquals(history, rows(query, R.id.station_list));
		chooseCity(query, 1);
		// Another city shows an empty list, so entries are kept per city and are not deleted by
		// switching.
		assertEquals(0, ((ListView) query.findViewById(R.id.station_list)).getCount());
		chooseCity(query, 0);
		assertEquals(history, rows(query, R.id.station_list));

		// task 20: 3路 has no bus towards 开发区
		shadowOf((ListView) query.findViewById(R.id.station_list)).performItemClick(1);
		// The tap shows the toast but still starts NewRealTime, as the next assertion checks.
		AppHarness.waitForService();
		assertEquals("无车辆！", ShadowToast.getTextOfLatestToast());
		assertEquals(NewRealTime.class.getName(), shadowOf(query).getNextStartedActivity().getComponent().getClassName());

		// task 10: the clear row
		shadowOf((ListView) query.findViewById(R.id.station_list)).performItemClick(2);
		AppHarness.waitForService();
		// Clearing removes the clear row too, and the no_record hint takes the list's place.
		assertEquals(0, ((ListView) query.findViewById(R.id.station_list)).getCount());
		assertEquals("自动收藏搜索记录", text(query, R.id.no_record));
		assertEquals(View.VISIBLE, query.findViewById(R.id.no_record).getVisibility());
	}

	/** From the start to the search tab, shown by its channel as the user taps it. */
	static QueryActivity queryTab() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		// The tab is switched by clicking its channel view, as a user would, rather than by
		// setting the tab directly.
		main.findViewById(R.id.channel2).performClick();
		AppHarness.waitForService();
		return (QueryActivity) AppHarness.tab(main, MainActivity.TAB_TAG_FIND);
	}

	static void chooseCity(QueryActivity query, int row) {
		query.findViewById(R.id.select_city).performClick();
		// Robolectric records a started activity's intent but does not launch it, so the city list
		// is built here from that intent.
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
		shadowOf((ListView) cities.findViewById(R.id.listview)).performItemClick(row);
		AppHarness.waitForService();
	}

	static PopupQueryActivity openSearch(QueryActivity query) {
		query.findViewById(R.id.query_big).performClick();
		return Robolectric.buildActivity(PopupQueryActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
	}

	static PopupQueryActivity type(PopupQueryActivity popup, String words) {
		((EditText) popup.findViewById(R.id.filter_edit)).setText(words);
		AppHarness.waitForService();
		return popup;
	}

	/** Picks a result (task 9) and opens the real-time view it starts. */
	static NewRealTime pick(PopupQueryActivity popup, int row) {
		shadowOf((ListView) popup.findViewById(R.id.queryList)).performItemClick(row);
		AppHarness.waitForService();
		// The picked row's intent is turned into a running NewRealTime so that its labels can be
		// read.
		return Robolectric.buildActivity(NewRealTime.class, shadowOf(popup).getNextStartedActivity()).setup().get();
	}

	static String text(android.app.Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The visible texts of each row of a list. */
	static List<String> rows(android.app.Activity page, int id) {
		ListView list = page.findViewById(id);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each position, so rows off
			// screen are read too; each row becomes the bracketed list of its texts, for example
			// "[1路, 开发区公交站]".
			out.add(AppHarness.texts(list.getAdapter().getView(i, null, list)).toString());
		}
		return out;
	}
}
