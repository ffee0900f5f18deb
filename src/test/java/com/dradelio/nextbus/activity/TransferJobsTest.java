/*
 * Drives the transfer tab from a first start, with no city chosen yet, through Robolectric. The
 * ends are chosen by place search, by a tap on the map, or by voice. The plan button starts
 * TransferSelectActivity, passing the ends' names and coordinates as string extras, and the tab's
 * history list can replan an entry or clear them all. MyApp's city fields are static, so
 * firstStart resets them before each test; otherwise a city chosen in one test would carry into
 * the next.
 */
package com.dradelio.nextbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dradelio.nextbus.AppHarness;
import com.dradelio.nextbus.MainActivity;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.baidumap.ViewMapActivity;
import com.dradelio.nextbus.db.CityInfo;
import com.dradelio.nextbus.db.TransferInfo;
import com.dradelio.nextbus.db.TransferInfoDao;
import com.iflytek.cloud.ui.RecognizerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The transfer tab at first start (no city chosen yet): choosing the ends, planning, the history and voice input. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	/**
	 * Read when the class loads, before any test can change the field, so that firstStart can put
	 * the first-start URL back each time.
	 */
	private static final String FIRST_URL = MyApp.currentCityURL;

	@Test
	public void chooseTheEndsThenPlanAndOpenTheRouteMap() throws Exception {
		TransferActivity t = open();
		// No city has been chosen, so the city info has no name.
		assertNull(MyApp.currentCityInfo.getName());
		searchPlace(t, R.id.origin_, "火车站");
		// The origin shows the full name of the place found, not the words typed.
		assertEquals("火车站公交站", text(t, R.id.origin_));
		// the destination's 地图: a tap on the map's centre (the phone's fix) picks 人民广场公交站
		((ViewGroup) t.findViewById(R.id.destination_).getParent()).getChildAt(3).performClick();
		// The picker is started for a result, so the same intent is handed back with the result at
		// the receiveResult call below.
		Intent pick = shadowOf(t).getNextStartedActivityForResult().intent;
		ChoseActivity chose = Robolectric.buildActivity(ChoseActivity.class, pick).setup().get();
		AppHarness.idle();
		MapView map = chose.findViewById(R.id.bmapView);
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		// A down and an up at the same time and point make a single tap at the map's centre.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
		chose.findViewById(R.id.sure).performClick();
		// Robolectric does not deliver results by itself, so ChoseActivity's result code and
		// intent are passed into the tab's onActivityResult here.
		shadowOf(t).receiveResult(pick, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
		assertEquals("人民广场公交站", text(t, R.id.destination_));
		// the swap turns the ends and their hints round, and so the plan
		t.findViewById(R.id.switch_point).performClick();
		// Order is origin text, origin hint, destination text, destination hint: the ends have
		// traded places, and 起点 is now the origin's hint.
		assertEquals(Arrays.asList("人民广场公交站", "起点", "火车站公交站", "我的位置"), Arrays.asList(text(t, R.id.origin_),
				((TextView) t.findViewById(R.id.origin_)).getHint().toString(), text(t, R.id.destination_), ((TextView) t.findViewById(R.id.destination_)).getHint().toString()));
		t.findViewById(R.id.search_).performClick();
		AppHarness.idle();
		Intent plan = shadowOf(t).getNextStartedActivity();
		// The coordinates travel as strings; the origin 人民广场公交站 sits at 39.938, 119.6 and the
		// destination at 39.935, 119.59.
		assertEquals(Arrays.asList("人民广场公交站", "39.938", "119.6", "火车站公交站", "39.935", "119.59"), Arrays.asList(plan.getStringExtra("origin"),
				plan.getStringExtra("start_lat"), plan.getStringExtra("start_lon"), plan.getStringExtra("destination"), plan.getStringExtra("end_lat"), plan.getStringExtra("end_lon")));

		TransferSelectActivity select = Robolectric.buildActivity(TransferSelectActivity.class, plan).setup().get();
		select.findViewById(R.id.walk_first).performClick();
		AppHarness.idle();
		assertTrue(((RadioButton) select.findViewById(R.id.walk_first)).isChecked());
		ExpandableListView routes = select.findViewById(R.id.listview);
		// Group 0 is expanded so that its child rows appear in the texts below.
		routes.expandGroup(0);
		AppHarness.idle();
		// 1路 one stop (2 minutes, 904 m), then walking the whole way
		assertEquals(Arrays.asList("01", " 1路 ", "0小时2分钟  |  0.9公里   | 步行0米", "乘坐1路,经过1站,到达火车站公交站", "查看地图",
				"02", "0小时12分钟  |  0.9公里   | 步行916米"), AppHarness.texts(routes));
		// Flat position 2 is group 0's second child, the 查看地图 row: the header is 0 and the ride
		// description is 1.
		routes.performItemClick(null, 2, 2);
		// The click stores the chosen route in a static field, and it must be the very object from
		// the plan list.
		assertSame(TransferSelectActivity.list.get(0), TransferSelectActivity.route);
		ViewMapActivity view = Robolectric.buildActivity(ViewMapActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
		BaiduMap shown = ((MapView) view.findViewById(R.id.BmapView)).getMap();
		List<String> markers = new ArrayList<String>();
		// Bounds that span the whole globe, so no marker on the map is left out.
		for (Marker m : shown.getMarkersInBounds(new LatLngBounds.Builder().include(new LatLng(-90, -180)).include(new LatLng(90, 180)).build())) {
			markers.add(m.getTitle());
		}
		// The start marker is titled 起点 rather than with its place name, while the end marker
		// carries the place name.
		assertEquals(Arrays.asList("起点", "火车站公交站"), markers);
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void historyListsNewestFirstPlansAgainOnceAndClears() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		TransferInfoDao dao = new TransferInfoDao(RuntimeEnvironment.getApplication());
		// Both pairs are saved straight through the DAO before the tab opens, so the tab has to
		// read them from the database.
		dao.saveTransferInfo(pair("火车站公交站", "39.935", "119.59", "开发区公交站", "39.932", "119.64"));
		dao.saveTransferInfo(pair("人民医院", "39.939", "119.603", "燕山大学", "39.915", "119.52"));
		main.findViewById(R.id.channel3).performClick();
		TransferActivity t = (TransferActivity) AppHarness.tab(main, MainActivity.TAB_TAG_TRANSFER);
		ListView history = t.findViewById(R.id.transfer_list);
		AppHarness.idle();
		// Newest first: the pair saved second heads the list, each entry shows its two ends, and
		// the clear row comes last.
		assertEquals(Arrays.asList("起点:\t人民医院", "终点:\t燕山大学", "起点:\t火车站公交站", "终点:\t开发区公交站", "清空历史记录"), AppHarness.texts(history));
		shadowOf(history).performItemClick(0);
		AppHarness.idle();
		Intent plan = shadowOf(t).getNextStartedActivity();
		// Replanning takes the saved entry's values, so end_lat is the stored 39.915.
		assertEquals(Arrays.asList("人民医院", "燕山大学", "39.915"), Arrays.asList(plan.getStringExtra("origin"), plan.getStringExtra("destination"), plan.getStringExtra("end_lat")));
		// Planning a saved pair again does not add a row; there are still two.
		assertEquals(2, dao.getTransferInfo().size());
		// Position 2 is the clear row, after the two entries.
		shadowOf(history).performItemClick(2);
		AppHarness.idle();
		assertEquals(0, dao.getTransferInfo().size());
		// After clearing, not even the clear row is left.
		assertTrue(AppHarness.texts(history).isEmpty());
	}

	@Test
	public void voiceFillsTheEndItWasAskedFor() throws Exception {
		TransferActivity t = open();
		// The destination is spoken first to show that each button fills its own end; the space in
		// "人民 医院" is dropped.
		speak(t, R.id.end_point, "人民 医院");
		speak(t, R.id.start_point, "火车站");
		assertEquals(Arrays.asList("火车站", "人民医院"), Arrays.asList(text(t, R.id.origin_), text(t, R.id.destination_)));
		// spoken ends are looked up by name, and the plan takes their places' coordinates
		t.findViewById(R.id.search_).performClick();
		AppHarness.idle();
		Intent plan = shadowOf(t).getNextStartedActivity();
		// The origin's 39.935, 119.59 are the same coordinates 火车站公交站 had in the first test.
		assertEquals(Arrays.asList("39.935", "119.59", "39.939", "119.603"), Arrays.asList(plan.getStringExtra("start_lat"),
				plan.getStringExtra("start_lon"), plan.getStringExtra("end_lat"), plan.getStringExtra("end_lon")));
	}

	@Test
	public void aCityChosenOnTheTabIsWhereSpokenPlacesAreLookedUp() throws Exception {
		TransferActivity t = open();
		t.findViewById(R.id.select_city).performClick();
		Activity select = AppHarness.next(t);
		shadowOf((ListView) select.findViewById(R.id.listview)).performItemClick(1);
		AppHarness.waitForService();
		// Row 1 of the city list is 唐山, and the tab's city label follows the choice.
		assertEquals("唐山", text(t, R.id.city_view));
		speak(t, R.id.start_point, "唐山站");
		speak(t, R.id.end_point, "人民医院");
		t.findViewById(R.id.search_).performClick();
		AppHarness.idle();
		// 39.632 is not the 39.939 that 人民医院 has for the first-start city, so the spoken name was
		// looked up in 唐山.
		assertEquals("39.632", shadowOf(t).getNextStartedActivity().getStringExtra("end_lat"));
	}

	@Test
	public void missingEndsNoRouteAndSilenceShowTheirTips() throws Exception {
		TransferActivity t = open();
		t.findViewById(R.id.search_).performClick();
		// With both ends empty, the origin is checked first.
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		searchPlace(t, R.id.origin_, "火车站");
		t.findViewById(R.id.search_).performClick();
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		// both ends at one place: no route, nothing saved, nothing opened
		searchPlace(t, R.id.destination_, "火车站");
		t.findViewById(R.id.search_).performClick();
		AppHarness.idle();
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		// No activity was started; the planned route was not opened.
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals(0, new TransferInfoDao(t).getTransferInfo().size());
		// no words heard: the SpeechError's text, and the end stays cleared
		System.clearProperty("nextbus.voice");
		// A null word list stands for nothing heard.
		speak(t, R.id.end_point, null);
		assertEquals("您好像没有说话哦(错误码:10118)", ShadowToast.getTextOfLatestToast());
		// The destination field was cleared when its voice button was tapped and stays empty after
		// the error.
		assertEquals("", text(t, R.id.destination_));
	}

	@Before
	public void firstStart() {
		// a new process: no city chosen yet
		MyApp.currentCityInfo = new CityInfo();
		MyApp.currentCityId = 101091101;
		MyApp.currentCityURL = FIRST_URL;
	}

	/**
	 * Opens the transfer tab the way a user does, by clicking channel3 after the server and the
	 * app have started.
	 */
	private static TransferActivity open() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		main.findViewById(R.id.channel3).performClick();
		return (TransferActivity) AppHarness.tab(main, MainActivity.TAB_TAG_TRANSFER);
	}

	/** Opens SearchLocation from the end's view, types the words and picks the first place found. */
	private static void searchPlace(TransferActivity t, int end, String words) {
		t.findViewById(end).performClick();
		Activity search = Robolectric.buildActivity(SearchLocation.class, shadowOf(t).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.filter_edit)).setText(words);
		AppHarness.idle();
		shadowOf((ListView) search.findViewById(R.id.queryList)).performItemClick(0);
		AppHarness.idle();
	}

	/** Taps the end's voice button with the words to be heard. */
	private static void speak(TransferActivity t, int end, String words) {
		// The words are set before the tap, so the dialog that the tap opens reports them.
		RecognizerDialog.setSpokenWords(words);
		t.findViewById(end).performClick();
		AppHarness.idle();
	}

	/**
	 * Builds a history entry from its two ends, each given as a name and a latitude and longitude
	 * kept as strings.
	 */
	private static TransferInfo pair(String origin, String lat, String lon, String destination, String lat2, String lon2) {
		TransferInfo info = new TransferInfo();
		info.setOrigin(origin);
		info.setOrigin_lat(lat);
		info.setOrigin_lon(lon);
		info.setDestination(destination);
		info.setDestination_lat(lat2);
		info.setDestination_lon(lon2);
		return info;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
