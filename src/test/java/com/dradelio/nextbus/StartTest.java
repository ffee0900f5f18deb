/*
 * Starts the local bus server and then the app with the network on, and checks what the first
 * start leaves behind. After the start, MainActivity.myBinder is set and the server holds one
 * registered device. MyApp.allCityInfos holds the server's two cities, and the favourites tab
 * shows its empty-state view with all four tab labels on screen.
 */
package com.dradelio.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dradelio.nextbus.activity.CollectActivity;

import busserver.BusServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startBindsTheServiceWhichRegistersTheDeviceAndLoadsTheCities() throws Exception {
		BusServer server = AppHarness.startServer();
		MainActivity main = AppHarness.start(true);

		assertNotNull(MainActivity.myBinder);
		// task 6: the device is registered and the cities are loaded from the server
		assertEquals(1, server.data().getJSONObject("devices").length());
		assertEquals(2, MyApp.allCityInfos.size());
		assertEquals("秦皇岛", MyApp.allCityInfos.get(0).getName());
		// The second city's ylzd2 must end in its /city/ path followed by MyApp.surplusYlzd2, not
		// in the path alone.
		assertTrue(MyApp.allCityInfos.get(1).getYlzd2().endsWith("/city/101090501" + MyApp.surplusYlzd2));
		// the first tab shows the favourites page, with no favourites yet
		CollectActivity collect = (CollectActivity) AppHarness.tab(main, MainActivity.TAB_TAG_COLLECT);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.no_collect).getVisibility());
		// The labels are collected from the whole window's view tree, so this passes whichever tab
		// is showing.
		assertTrue(AppHarness.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("常用", "查询", "换乘", "更多")));
	}
}
