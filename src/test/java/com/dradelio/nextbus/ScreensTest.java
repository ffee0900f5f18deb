/*
 * Opens every activity the app's manifest declares, plus the dialogs no activity opens by itself,
 * checking that each builds with its layouts and resources. Before the pages open it seeds the
 * shared static state they read while being created: a line passed through MainService, the line
 * being edited, the nearby station and nearby line list, and one intent with transfer extras that
 * every page receives.
 */
package com.dradelio.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.PopupWindow;

import com.dradelio.nextbus.activity.CollectActivity;
import com.dradelio.nextbus.activity.CollectActivityThree;
import com.dradelio.nextbus.activity.QueryActivity;
import com.dradelio.nextbus.activity.TransferSelectActivity;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.service.Task;
import com.dradelio.nextbus.ui.LongPressDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyScreenAndDialogOpensWithItsResources() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		// the update offer (MyDialog) shows at start: the server's version is above the app's
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// a line with its stations, as opening a favourite leaves it in MainService
		LineInfo line = new LineInfo();
		line.setLineId(1);
		line.setStation("人民广场公交站");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("collectLine", line);
		// Task 1 carries the line in collectLine; waitForService lets the service thread handling
		// it finish before any page reads the result.
		MainActivity.myBinder.callMethod(new Task(1, map));
		AppHarness.waitForService();
		CollectActivity.editLine = line;
		QueryActivity.nearbyStationName = "人民广场公交站";
		MyApp.nearbyLineList.add(line);

		Intent transfer = new Intent().putExtra("origin", "火车站公交站").putExtra("destination", "开发区公交站")
				.putExtra("start_lat", "39.9350").putExtra("start_lon", "119.5900").putExtra("end_lat", "39.9320").putExtra("end_lon", "119.6400");
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities;
		int opened = 0;
		for (ActivityInfo info : activities) {
			Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
			// new Intent(transfer) copies the extras, so each page starts from the same values.
			Activity page = Robolectric.buildActivity(type, new Intent(transfer)).setup().get();
			AppHarness.waitForService();
			if (page instanceof TransferSelectActivity) {
				// the route map opens on the first route of the plan
				TransferSelectActivity.route = TransferSelectActivity.list.get(0);
			}
			opened++;
		}
		// opened counts every loop round, so this asserts the manifest declares 22 activities and
		// each setup returned.
		assertEquals(22, opened);

		// the other dialogs: the waiting dialog, the download dialog, the delete confirmation, the popup menu
		((CollectActivity) AppHarness.tab(main, MainActivity.TAB_TAG_COLLECT)).delayedAlert();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		main.ShowDownLoad();
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download.findViewById(R.id.progress) != null);
		LongPressDialog press = Robolectric.buildActivity(LongPressDialog.class).setup().get();
		// cancel_this with a null view opens the delete confirmation, recognised below by its
		// myconfirm button.
		press.cancel_this(null);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.myconfirm) != null);
		CollectActivityThree three = Robolectric.buildActivity(CollectActivityThree.class).setup().get();
		three.findViewById(R.id.collect_me).performClick();
		// Tapping collect_me shows the popup menu; Robolectric records the latest popup window on
		// the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Waiting once more means no thread started by the pages is still running when the test
		// ends.
		AppHarness.waitForService();
	}
}
