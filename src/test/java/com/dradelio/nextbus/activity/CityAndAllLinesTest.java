/*
 * Drives the city choice and the all-lines page through the real activities against the local
 * server. Each test calls start, which first puts back the MyApp statics for the current city,
 * because they outlive a test in the same process. Favourites and searches are written straight to
 * the database beforehand, so each page has rows that tell the cities apart. Page changes are
 * followed with AppHarness.next, and AppHarness.waitForService is called after each step that goes
 * through the service, before its result is asserted.
 */
package com.dradelio.nextbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelio.nextbus.AppHarness;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.CityInfo;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.LineInfoDao;
import com.dradelio.nextbus.db.QueryInfo;
import com.dradelio.nextbus.db.QueryInfoDao;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing the city (SelectCityActivity, task 11) and all lines (AllLineActivity, tasks 23 and 24). */
@RunWith(RobolectricTestRunner.class)
public class CityAndAllLinesTest {

	/**
	 * Read when the class loads, before any test has changed MyApp.currentCityURL, so start can
	 * restore the URL a fresh process would have after a test chose another city.
	 */
	private static final String FIRST_URL = MyApp.currentCityURL;

	/** Starts the app as a new process would: the current city as MyApp starts it. */
	private static MainActivity start(boolean network) throws Exception {
		// The CityInfo, id and URL are reset together; a city chosen in an earlier test would
		// otherwise still be current when this start runs.
		MyApp.currentCityInfo = new CityInfo();
		MyApp.currentCityId = 101091101;
		MyApp.currentCityURL = FIRST_URL;
		AppHarness.startServer();
		return AppHarness.start(network);
	}


	private static List<String> texts(Activity page, int id) {
		ListView list = page.findViewById(id);
		// Robolectric does not lay out list rows by itself; populateItems creates the child views
		// so their texts can be read.
		shadowOf(list).populateItems();
		return AppHarness.texts(list);
	}

	private static String city(Activity page) {
		return ((TextView) page.findViewById(R.id.city_view)).getText().toString();
	}

	private static void saveFavourite(int cityId, String lineName, String station) {
		LineInfo line = new LineInfo();
		line.setCityId(cityId);
		line.setLineName(lineName);
		line.setStation(station);
		line.setEndStation("终点公交站");
		// Saved through the DAO and not the UI, so the pages find the row already there at start;
		// the end station text is the same for every row.
		new LineInfoDao(RuntimeEnvironment.getApplication()).saveOneLineInfo(line);
	}

	private static void saveSearch(int cityId, String lineName) {
		QueryInfo query = new QueryInfo();
		query.setCityId(cityId);
		query.setLineName(lineName);
		query.setStationName("终点公交站");
		// A search row for the given city, with the same end station text as the favourites.
		new QueryInfoDao(RuntimeEnvironment.getApplication()).saveQueryInfo(query);
	}

	@Test
	public void aChosenCityShowsItsNameFavouritesAndSearchesOnTheThreePagesAndIsBackAtTheNextStart() throws Exception {
		// Favourites in both cities but a search only in the second: the first row then shows the
		// default city 101091101, and the rows after the choice show the switch to 101090501.
		saveFavourite(101091101, "1路", "人民广场公交站");
		saveFavourite(101090501, "2路", "新华道公交站");
		saveSearch(101090501, "2路");
		MainActivity main = start(true);
		CollectActivity collect = (CollectActivity) AppHarness.tab(main, MainActivity.TAB_TAG_COLLECT);
		// no city chosen yet: the favourites of the default city
		assertEquals("1路", texts(collect, R.id.often_lineList).get(0));

		collect.findViewById(R.id.select_city).performClick();
		SelectCityActivity select = (SelectCityActivity) AppHarness.next(collect);
		assertEquals(Arrays.asList("秦皇岛", "唐山"), texts(select, R.id.listview));
		// Position 1 is the second entry, 唐山, under which the 2路 favourite and search were saved.
		shadowOf((ListView) select.findViewById(R.id.listview)).performItemClick(1);
		assertTrue(select.isFinishing());
		// The choice goes through the service, so the pages show the new city only after this
		// wait.
		AppHarness.waitForService();

		assertEquals("唐山", city(collect));
		// A favourite row gives three texts in turn: line name, "开往 " plus the end station, and
		// the station.
		assertEquals(Arrays.asList("2路", "开往 终点公交站", "新华道公交站"), texts(collect, R.id.often_lineList).subList(0, 3));
		Activity query = AppHarness.showTab(main, MainActivity.TAB_TAG_FIND);
		AppHarness.waitForService();
		assertEquals("唐山", city(query));
		assertEquals("2路", texts(query, R.id.station_list).get(0));
		assertEquals("唐山", city(AppHarness.showTab(main, MainActivity.TAB_TAG_TRANSFER)));

		// the next start restores the city from the database
		main = start(true);
		collect = (CollectActivity) AppHarness.tab(main, MainActivity.TAB_TAG_COLLECT);
		// start has reset the statics to the default city, so 唐山 can only have come back from the
		// database.
		assertEquals("唐山", city(collect));
		assertTrue(MyApp.currentCityURL.endsWith("/city/101090501/realBus/CXFWebService/bus"));
		assertEquals("2路", texts(collect, R.id.often_lineList).get(0));
	}

	@Test
	public void allLinesLoadAndAPickOpensTheLinesRealTimeView() throws Exception {
		CollectActivity collect = (CollectActivity) AppHarness.tab(start(true), MainActivity.TAB_TAG_COLLECT);
		collect.findViewById(R.id.allLine).performClick();
		AppHarness.waitForService();
		AllLineActivity all = (AllLineActivity) AppHarness.next(collect);
		// Each line appears once per direction, as two texts per row: name and direction. Five
		// rows, so position 4 below is the fifth, K5路.
		assertEquals(Arrays.asList("1路", "开发区公交站方向", "1路", "火车站公交站方向", "3路", "北部工业区公交站方向", "3路", "开发区公交站方向",
				"K5路", "北戴河公交站方向"), texts(all, R.id.line_list));
		shadowOf((ListView) all.findViewById(R.id.line_list)).performItemClick(4);
		AppHarness.waitForService();
		AppHarness.next(all);
		assertEquals("K5路", NewRealTime.currentLine.getLineName());
		assertEquals("火车站公交站", NewRealTime.currentLine.getStation());
	}

	@Test
	public void withoutCitiesNoPageOpensTheCityChoiceAndAFailedLoadOfAllLinesAsksToRetry() throws Exception {
		// With the network off at start no cities are loaded.
		MainActivity main = start(false);
		for (String tab : new String[] { MainActivity.TAB_TAG_COLLECT, MainActivity.TAB_TAG_FIND, MainActivity.TAB_TAG_TRANSFER }) {
			Activity page = AppHarness.showTab(main, tab);
			// Cleared so the toast checked is the one from this tab's click, not a leftover from
			// the tab before.
			ShadowToast.reset();
			page.findViewById(R.id.select_city).performClick();
			// The tab tag is the assertion message, so a failure names the page.
			assertEquals(tab, "服务器忙", ShadowToast.getTextOfLatestToast());
			assertNull(tab, AppHarness.next(page));
		}
		CollectActivity collect = (CollectActivity) AppHarness.tab(main, MainActivity.TAB_TAG_COLLECT);
		collect.findViewById(R.id.allLine).performClick();
		AppHarness.waitForService();
		assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(AppHarness.next(collect));
		// After the failed load getDialog must report false, and no page may have been started.
		assertFalse(collect.getDialog());
	}
}
