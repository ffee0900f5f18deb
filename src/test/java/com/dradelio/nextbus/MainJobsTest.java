/*
 * Tests MainActivity's own jobs under Robolectric, each test starting the replacement bus server
 * and the app through AppHarness: switching tabs and their selected look, leaving with two back
 * presses, and the update flow in which the offer dialog shown at start leads to a download
 * dialog. The download tests rely on AppHarness.waitForService to let MainService's threads finish
 * before checking the dialog, the toast and whether an install was started.
 */
package com.dradelio.nextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradelio.nextbus.activity.MoreActivity;
import com.dradelio.nextbus.activity.QueryActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's jobs: the tabs, leaving the app and the update. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Test
	public void aTappedTabTakesTheSelectedLookAndShowsItsPageAndTappingItAgainChangesNothing() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		int white = main.getResources().getColor(R.color.white);
		main.findViewById(R.id.channel2).performClick();
		// The harness built and showed the page for channel2, so its texts can be read from
		// tabcontent.
		assertTrue(AppHarness.tab(main, MainActivity.TAB_TAG_FIND) instanceof QueryActivity);
		assertTrue(AppHarness.texts(main.findViewById(android.R.id.tabcontent)).contains("附近站点"));
		main.findViewById(R.id.channel4).performClick();
		MoreActivity more = (MoreActivity) AppHarness.tab(main, MainActivity.TAB_TAB_MORE);
		// The settings page's decor view sits in tabcontent, so it really replaced the previous
		// page.
		assertSame(more.getWindow().getDecorView(), ((ViewGroup) main.findViewById(android.R.id.tabcontent)).getChildAt(0));
		assertEquals(R.drawable.tab_more1, icon(main, R.id.imageView4));
		assertEquals(white, ((TextView) main.findViewById(R.id.textView4)).getCurrentTextColor());
		assertEquals(R.drawable.tab_find, icon(main, R.id.imageView2));
		// The tab left behind got its plain icon back and lost the white text color.
		assertNotEquals(white, ((TextView) main.findViewById(R.id.textView2)).getCurrentTextColor());
		// the shown tab again: no slide, still the settings page
		View current = main.getTabHost().getCurrentView();
		// Clearing any leftover animation first means a null animation after the click proves the
		// repeat tap started none.
		current.clearAnimation();
		main.findViewById(R.id.channel4).performClick();
		assertNull(current.getAnimation());
		assertEquals(MainActivity.TAB_TAB_MORE, main.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.tab_more1, icon(main, R.id.imageView4));
	}

	@Test
	public void backTwiceWithinTwoSecondsClosesTheAppButNotAfterMore() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		back(main);
		assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
		// MainActivity reads the host's clock (app classes are not instrumented)
		Thread.sleep(2100);
		back(main);
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		// This press follows the previous one at once, inside two seconds, so the activity
		// finishes.
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aDownloadThatBreaksOffClosesItsDialogAndSaysSo() throws Exception {
		AppHarness.startServer();
		AppHarness.start(true);
		Dialog offer = ShadowDialog.getLatestDialog();
		// A server is started and stopped on the configured port before the download is chosen, so
		// the download breaks off.
		AppHarness.startServer().stop();
		offer.findViewById(R.id.btn_pos).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		AppHarness.waitForService();
		assertFalse(download.isShowing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theUpdateDownloadsAndTheSignatureCheckDeletesTheFileThatIsNoApkOfThisApp() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		// where MainActivity saves the update (external storage as the first test in this JVM had it)
		Field saved = MainActivity.class.getDeclaredField("saveFileName");
		saved.setAccessible(true);
		// saveFileName is static, hence get(null); deleting the file first makes the length check
		// below measure only this download.
		File apk = new File((String) saved.get(null));
		apk.delete();
		long served = getClass().getResourceAsStream("/apk/nextbus-2.apk").readAllBytes().length;
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.texts(offer.getWindow().getDecorView()).contains("1.实时公交更准确\n2.修复已知问题"));
		offer.findViewById(R.id.btn_pos).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download.isShowing());
		// the whole file arrives before the main thread checks it
		for (int i = 0; i < 500 && apk.length() < served; i++) {
			Thread.sleep(10);
		}
		assertEquals(served, apk.length());
		AppHarness.waitForService();
		assertTrue(((ProgressBar) download.findViewById(R.id.progress)).getProgress() >= 99);
		assertFalse(download.isShowing());
		assertFalse(apk.exists());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// No activity was started, so nothing tried to install the deleted file.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		download.findViewById(R.id.btn_cancel).performClick();
		AppHarness.waitForService();
		assertFalse(download.isShowing());
		// the file is never checked nor installed
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static int icon(MainActivity main, int id) {
		// Returns the resource id the icon's drawable was created from, so it can be compared with
		// R.drawable ids.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
