/*
 * Runs the favourites page from a fresh app start. It covers adding a favourite through the search
 * and stations pages, opening it in the real-time view, editing and deleting it from the
 * long-press dialog, the timed refresh and the error toasts. Each test calls start, which empties
 * MyApp.currentCityCollectLines, starts the server and app, and keeps the favourites page. The
 * After method then stops that page's refresh thread. Helpers click the real views and wait on the
 * service after each step. favourites polls for a text, because the page refreshes its rows on its
 * own thread.
 */
package com.dradelio.nextbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradelio.nextbus.AppHarness;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.ui.LongPressDialog;

import busserver.BusServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The favourites page (CollectActivity) and its add, open, edit and delete jobs, from the start. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

	/**
	 * Kept so tests can edit the served data or stop the server to change the replies.
	 */
	private BusServer server;
	private MainActivity main;
	private CollectActivity collect;

	private void start() throws Exception {
		// as in a new process (the statics outlive the test before)
		MyApp.currentCityCollectLines = new ArrayList<LineInfo>();
		server = AppHarness.startServer();
		main = AppHarness.start(true);
		collect = (CollectActivity) AppHarness.tab(main, MainActivity.TAB_TAG_COLLECT);
	}

	/** The page's refresh thread stops, so no other test's page refreshes the favourites. */
	@After
	public void destroy() {
		// collect is set only in start, so every test must call start; otherwise this would fail
		// on a null page.
		collect.onDestroy();
	}


	private static ListView list(Activity page, int id) {
		ListView list = page.findViewById(id);
		// Rows are created here so getChildAt, getCount and the texts see them.
		shadowOf(list).populateItems();
		return list;
	}

	private static void type(CollectActivityTwo two, String text) {
		((TextView) two.findViewById(R.id.filter_edit)).setText(text);
		// The search runs on the text change; the wait lets it finish before the list is read.
		AppHarness.waitForService();
	}

	/** add_line, search the word, pick the first line found: its stations page. */
	private CollectActivityThree openStations(String word) throws Exception {
		collect.findViewById(R.id.add_line).performClick();
		CollectActivityTwo two = (CollectActivityTwo) AppHarness.next(collect);
		type(two, word);
		shadowOf((ListView) two.findViewById(R.id.queryList)).performItemClick(0);
		AppHarness.waitForService();
		return (CollectActivityThree) AppHarness.next(two);
	}

	/** Taps the star of the station at that position. */
	private static void star(CollectActivityThree three, int position) {
		// The star is the view relativeLayout1 inside the row, clicked directly rather than
		// through an item click on the list.
		list(three, R.id.collect_stationList).getChildAt(position).findViewById(R.id.relativeLayout1).performClick();
		AppHarness.waitForService();
	}

	/** The favourites page's rows, waiting (up to 5 s) until they hold the text. */
	private List<String> favourites(String text) throws Exception {
		// At most 50 rounds of 100 ms, about 5 s in all. The rows are returned either way, so the
		// caller's assertion fails if the text never came.
		for (int i = 0; i < 50 && !AppHarness.texts(list(collect, R.id.often_lineList)).contains(text); i++) {
			Thread.sleep(100);
			AppHarness.waitForService();
		}
		return AppHarness.texts(list(collect, R.id.often_lineList));
	}

	private LongPressDialog longPress() throws Exception {
		ListView list = list(collect, R.id.often_lineList);
		// The listener is called directly, as a long press on the first row; the dialog it starts
		// is taken as the next activity.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		return (LongPressDialog) AppHarness.next(collect);
	}

	@Test
	public void addAFavouriteAtFirstStartThenItIsListedLiveAndOpensOnItsStation() throws Exception {
		start();
		collect.findViewById(R.id.add_line).performClick();
		CollectActivityTwo two = (CollectActivityTwo) AppHarness.next(collect);
		View noFind = two.findViewById(R.id.collect_no_find);
		// "xyz" matches no line, so collect_no_find becomes visible; "1路" below hides it again.
		type(two, "xyz");
		assertEquals(View.VISIBLE, noFind.getVisibility());
		type(two, "1路");
		assertEquals(View.INVISIBLE, noFind.getVisibility());
		// the line twice (towards each end), then its stations
		assertEquals(Arrays.asList("1路", "开发区公交站", "1路", "火车站公交站"), AppHarness.texts(list(two, R.id.queryList)));
		// An empty filter leaves the result list with no rows.
		type(two, "");
		assertEquals(0, list(two, R.id.queryList).getCount());
		type(two, "1路");
		shadowOf((ListView) two.findViewById(R.id.queryList)).performItemClick(0);
		AppHarness.waitForService();
		CollectActivityThree three = (CollectActivityThree) AppHarness.next(two);
		assertEquals(6, list(three, R.id.collect_stationList).getCount());
		// Stars the fourth of the six stations, position 3, which becomes the favourite's station
		// 港城大街公交站.
		star(three, 3);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

		// listed on the favourites page (no city chosen yet), with the live text of task 18
		assertEquals(View.INVISIBLE, collect.findViewById(R.id.no_collect).getVisibility());
		// Four texts: name, direction, station and the live text. The live text comes only from a
		// refresh, which is why favourites waits for it.
		assertEquals(Arrays.asList("1路", "开往 开发区公交站", "港城大街公交站", "还有1站"), favourites("还有1站"));

		// a tap runs task 1 and opens the real-time view on that line at that station
		shadowOf((ListView) collect.findViewById(R.id.often_lineList)).performItemClick(0);
		AppHarness.waitForService();
		NewRealTime real = (NewRealTime) AppHarness.next(collect);
		// The started page receives the favourite as the serializable extra "lineNews".
		assertEquals("港城大街公交站", ((LineInfo) real.getIntent().getSerializableExtra("lineNews")).getStation());
		assertEquals("1路", NewRealTime.currentLine.getLineName());
		assertEquals("港城大街公交站", NewRealTime.currentLine.getStation());
	}

	@Test
	public void aSavedStationIsMarkedAndItsStarRemovesItAndTheOtherDirectionShows() throws Exception {
		start();
		// The first pass saves station 3. Opening the same line again then shows that station
		// marked with getIsCollect 1, and a second star removes it.
		star(openStations("1路"), 3);
		CollectActivityThree three = openStations("1路");
		ListView stations = list(three, R.id.collect_stationList);
		assertEquals(1, ((StationInfo) stations.getAdapter().getItem(3)).getIsCollect());
		star(three, 3);
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		// Removing the only favourite leaves the list empty and shows no_collect again.
		assertEquals(0, list(collect, R.id.often_lineList).getCount());
		assertEquals(View.VISIBLE, collect.findViewById(R.id.no_collect).getVisibility());

		// task 14: the other direction's stations, towards the other end
		three.findViewById(R.id.collect_switchover).performClick();
		AppHarness.waitForService();
		assertEquals("火车站公交站", ((TextView) three.findViewById(R.id.collect_end_point)).getText().toString());
		assertEquals("开发区公交站", ((StationInfo) list(three, R.id.collect_stationList).getAdapter().getItem(0)).getStationName());
	}

	@Test
	public void editReturnsToTheListAndDeleteAsksFirst() throws Exception {
		start();
		star(openStations("1路"), 3);

		// edit: task 17, the stations page with flag 11, whose back goes back
		LongPressDialog press = longPress();
		// modification and cancel_this are the dialog's click handlers, called here with a null
		// view.
		press.modification(null);
		AppHarness.waitForService();
		assertTrue(press.isFinishing());
		CollectActivityThree three = (CollectActivityThree) AppHarness.next(press);
		// Flag 11 marks the edit case. Its back button finishes the page and starts no other.
		assertEquals(11, three.getIntent().getIntExtra("flag", 0));
		assertEquals(1, ((StationInfo) list(three, R.id.collect_stationList).getAdapter().getItem(3)).getIsCollect());
		three.findViewById(R.id.collect_retrun).performClick();
		assertTrue(three.isFinishing());
		assertNull(AppHarness.next(three));

		// delete: cancel keeps the line, confirm runs task 16 and the list drops it
		longPress().cancel_this(null);
		// cancel_this opens a confirm dialog. Its cancel button keeps the count at 1, and its
		// confirm button drops it to 0.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("确定删除?", "删除", "取消"), AppHarness.texts(confirm.getWindow().getDecorView()));
		confirm.findViewById(R.id.mycancel).performClick();
		AppHarness.waitForService();
		assertEquals(1, list(collect, R.id.often_lineList).getCount());
		longPress().cancel_this(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.myconfirm).performClick();
		AppHarness.waitForService();
		assertEquals(0, list(collect, R.id.often_lineList).getCount());
		assertEquals(View.VISIBLE, collect.findViewById(R.id.no_collect).getVisibility());
	}

	@Test
	public void refreshRunsEveryRefreshTimeOnlyWhileThePageIsInFront() throws Exception {
		start();
		// A refresh time of 1 makes the page refresh often enough for each change below to show
		// within favourites' 5 s wait.
		MyApp.refreshTime = 1;
		// K5路 at its first stop: no bus has passed yet, so no live service
		star(openStations("K5"), 0);
		assertEquals("无实时服务", favourites("无实时服务").get(3));
		// The bus at index 5 of the server's array is the one these rows follow. Moving it to
		// stationNo 1 changes the text to 即将到达.
		JSONObject bus = server.data().getJSONArray("buses").getJSONObject(5);
		bus.put("stationNo", 1);
		assertEquals("即将到达", favourites("即将到达").get(3));
		// While paused the bus moves again and 2.5 s pass, more than two refresh periods, yet the
		// row keeps its old text.
		collect.onPause();
		bus.put("stationNo", 3);
		Thread.sleep(2500);
		AppHarness.waitForService();
		assertEquals("即将到达", AppHarness.texts(list(collect, R.id.often_lineList)).get(3));
	}

	@Test
	public void errorsOnTheFavouritesPages() throws Exception {
		start();
		// K5路 runs one way only
		CollectActivityThree three = openStations("K5");
		// K5路 has no second direction, so the switch only shows the toast "单行线！".
		three.findViewById(R.id.collect_switchover).performClick();
		AppHarness.waitForService();
		assertEquals("单行线！", ShadowToast.getTextOfLatestToast());
		star(three, 0);

		ListView favourites = list(collect, R.id.often_lineList);
		// Network off gives "无网络！". Network on with the server stopped gives "服务器忙", leaves no
		// dialog open and starts no page.
		AppHarness.setNetwork(false);
		favourites.performItemClick(favourites.getChildAt(0), 0, 0);
		AppHarness.waitForService();
		assertEquals("无网络！", ShadowToast.getTextOfLatestToast());
		AppHarness.setNetwork(true);
		server.stop();
		favourites.performItemClick(favourites.getChildAt(0), 0, 0);
		AppHarness.waitForService();
		assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
		assertFalse(collect.getDialog());
		assertNull(AppHarness.next(collect));
	}
}
