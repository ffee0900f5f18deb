/*
 * Tests NewRealTime: the line header, picking a waiting station, the order of the buses, the star,
 * the timed refresh, the bus map and the direction switch. The page is reached from the search tab
 * through the helpers of SearchJobsTest. Bus positions are changed by editing the server's "buses"
 * array, and each check waits on the service. The last test builds NewLineExpandableListAdapter by
 * hand to check the order of two buses at one station without the server.
 */
package com.dradelio.nextbus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dradelio.nextbus.AppHarness;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.NewLineExpandableListAdapter;
import com.dradelio.nextbus.db.RealBus;
import com.dradelio.nextbus.db.StationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The real-time view (NewRealTime) and the bus map, and the order of the buses. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeJobsTest {

	@Test
	public void theViewShowsTheLineAndItsBusesAndFollowsTheService() throws Exception {
		QueryActivity query = SearchJobsTest.queryTab();
		SearchJobsTest.chooseCity(query, 0);
		// two buses at 海港区政府 (3): the one in the station is listed first
		JSONArray buses = AppHarness.startServer().data().getJSONArray("buses");
		// Bus index 1 is put in its station. A fifth bus is added at stationNo 3, direction 0, not
		// in its station, so two buses share that stop.
		buses.getJSONObject(1).put("inStation", 1);
		buses.put(new JSONObject().put("gprsId", 101).put("direction", 0).put("licensePlate", "冀C10105").put("stationNo", 3).put("inStation", 0));
		// A refresh time of 1 lets the later 1.5 s sleep see at least one timed refresh.
		MyApp.refreshTime = 1;
		NewRealTime line = SearchJobsTest.pick(SearchJobsTest.type(SearchJobsTest.openSearch(query), "1路"), 0);
		assertEquals(Arrays.asList("1路", "开发区公交站方向", "06:00-21:00", "1元"), Arrays.asList(SearchJobsTest.text(line, R.id.line_name),
				SearchJobsTest.text(line, R.id.end_point), SearchJobsTest.text(line, R.id.operation_time), SearchJobsTest.text(line, R.id.price)));
		ExpandableListView stations = line.findViewById(R.id.simulateLine);
		// Group 0 is the first station, which cannot be the waiting station.
		stations.performItemClick(null, 0, 0);
		assertEquals("起点站不能作为候车点", ShadowToast.getTextOfLatestToast());

		// task 2: waiting at 港城大街 (4); the buses in order, nearest to come first
		stations.performItemClick(null, 3, 3);
		AppHarness.waitForService();
		// Buses in order, nearest to come first. Of the two at stop 3, the bus in its station
		// comes before the added 冀C10105.
		assertEquals(Arrays.asList("冀C10103", "冀C10102", "冀C10105", "冀C10101"), plates(MyApp.RealTimeBusList));
		// Stops and minutes for the next three buses. In this data each stop counts 2 minutes: 1
		// stop is 2 minutes, 3 stops are 6.
		assertEquals("[1站, 2分钟, 1站, 2分钟, 3站, 6分钟]", coming(stations, 3));

		// the star: tasks 15 and 16
		stations.getExpandableListAdapter().getGroupView(3, true, null, stations).findViewById(R.id.isCollectLayout).performClick();
		AppHarness.waitForService();
		// The first star tap on group 3 adds that station as the favourite. The second tap removes
		// it and leaves the list null, not empty.
		assertEquals("港城大街公交站", MyApp.currentCityCollectLines.get(0).getStation());
		stations.getExpandableListAdapter().getGroupView(3, true, null, stations).findViewById(R.id.isCollectLayout).performClick();
		AppHarness.waitForService();
		assertNull(MyApp.currentCityCollectLines);
		// that row reused for a station that takes no star: a tap does nothing
		View row = stations.getExpandableListAdapter().getGroupView(3, true, null, stations);
		stations.getExpandableListAdapter().getGroupView(5, false, row, stations).findViewById(R.id.isCollectLayout).performClick();
		AppHarness.waitForService();
		assertNull(MyApp.currentCityCollectLines);

		// task 5 every refreshTime seconds: the bus at the first station moves on
		buses.getJSONObject(0).put("stationNo", 2);
		// Bus index 0 was moved to stationNo 2, so after a refresh the third bus is 2 stops and 4
		// minutes away.
		Thread.sleep(1500);
		AppHarness.waitForService();
		assertEquals("[1站, 2分钟, 1站, 2分钟, 2站, 4分钟]", coming(stations, 3));

		// the map of the line's buses
		line.findViewById(R.id.more).performClick();
		Intent map = shadowOf(line).getNextStartedActivity();
		// The map page is built from the intent the more button started, and it counts 4 running
		// buses.
		assertEquals("1路共有4辆车在运行", SearchJobsTest.text(Robolectric.buildActivity(BusMapActivity.class, map).setup().get(), R.id.busInfo));

		// task 3: the other direction
		line.findViewById(R.id.switchover).performClick();
		AppHarness.waitForService();
		assertEquals("火车站公交站方向", SearchJobsTest.text(line, R.id.end_point));
		// After the switch, the first station is the end that the other direction started from.
		assertEquals("开发区公交站", ((StationInfo) stations.getExpandableListAdapter().getGroup(0)).getStationName());
		line.findViewById(R.id.go_back).performClick();
	}

	@Test
	public void aOneWayLineSaysSoAndKeepsFollowingItsBuses() throws Exception {
		QueryActivity query = SearchJobsTest.queryTab();
		NewRealTime line = SearchJobsTest.pick(SearchJobsTest.type(SearchJobsTest.openSearch(query), "K5"), 0);
		line.findViewById(R.id.switchover).performClick();
		AppHarness.waitForService();
		// K5 has one direction only: the toast "单向线路" shows and the end point stays.
		assertEquals("单向线路", ShadowToast.getTextOfLatestToast());
		assertEquals("北戴河公交站方向", SearchJobsTest.text(line, R.id.end_point));

		// the refresh (task 2) still asks for the direction shown
		AppHarness.startServer().data().getJSONArray("buses").getJSONObject(5).put("stationNo", 2);
		line.findViewById(R.id.refresh).performClick();
		AppHarness.waitForService();
		// The first bus now has orderNo 2, the stationNo just set on bus index 5.
		assertEquals(2, MyApp.RealTimeBusList.get(0).getOrderNo());
		line.findViewById(R.id.go_back).performClick();
	}

	@Test
	public void thePageOpensBeforeTheServiceHasALine() throws Exception {
		AppHarness.startServer();
		AppHarness.start(true);
		// Built straight after start with no intent, so line_name shows "暂无数据".
		NewRealTime line = Robolectric.buildActivity(NewRealTime.class).setup().get();
		assertEquals("暂无数据", SearchJobsTest.text(line, R.id.line_name));
		line.findViewById(R.id.go_back).performClick();
	}

	@Test
	public void ofTwoBusesAtOneStationTheOneInItComesFirst() {
		// Only built, never created, so it serves as the adapter's context without running the
		// page.
		NewRealTime page = Robolectric.buildActivity(NewRealTime.class).get();
		List<StationInfo> stations = new ArrayList<StationInfo>();
		for (int i = 1; i <= 4; i++) {
			StationInfo s = new StationInfo();
			s.setOrderNo(i);
			s.setStationName("站" + i);
			stations.add(s);
		}
		// Both buses are at orderNo 3, one in its station and one not, and the adapter's last
		// argument is 3.
		NewLineExpandableListAdapter adapter = new NewLineExpandableListAdapter(page, Arrays.asList(bus(3, 1, "在站"), bus(3, 0, "进站中")), stations, 3);
		// The group view is asked for before its child, the same order that coming uses below.
		adapter.getGroupView(3, true, null, null);
		// The child row has three slots: the in-station bus first, then the other, and 暂无信息 where
		// no bus is left.
		assertEquals("[在站, 进站中, 暂无信息]", AppHarness.texts(adapter.getChildView(3, 0, true, null, null)).toString());
		// a refresh with no buses leaves none in the row
		adapter.refresh(new ArrayList<RealBus>(), null, 3);
		// After a refresh with an empty bus list and a null argument, every slot reads 暂无信息.
		adapter.getGroupView(3, true, null, null);
		assertEquals("[暂无信息, 暂无信息, 暂无信息]", AppHarness.texts(adapter.getChildView(3, 0, true, null, null)).toString());
	}

	private static RealBus bus(int orderNo, int inStation, String toNextStop) {
		RealBus bus = new RealBus();
		bus.OrderNo = orderNo;
		bus.inStation = inStation;
		bus.toNextStop = toNextStop;
		// An empty time text, so the row texts hold only the toNextStop values.
		bus.toNextStopTime = "";
		return bus;
	}

	private static List<String> plates(List<RealBus> buses) {
		List<String> out = new ArrayList<String>();
		for (RealBus bus : buses) {
			out.add(bus.licensePlate);
		}
		return out;
	}

	/** The waiting station's row of the nearest buses to come. */
	private static String coming(ExpandableListView stations, int group) {
		// The group view first, then child 0 of that group, whose texts are the nearest buses to
		// come.
		stations.getExpandableListAdapter().getGroupView(group, true, null, stations);
		return AppHarness.texts(stations.getExpandableListAdapter().getChildView(group, 0, true, null, stations)).toString();
	}
}
