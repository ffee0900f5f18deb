/*
 * Runs the app once as a launch would: starts the replacement bus server, starts MainActivity on
 * Wi-Fi, then prints the cities loaded at start, the texts of the main screen and of any dialog
 * still showing, and saves a PNG of the main screen. Log output reaches the console only while the
 * app starts.
 */
package com.dradelio.nextbus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (see README): runs the app under Robolectric as Android would, prints the texts on
 * the screen and saves a screenshot. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AppHarness.startServer();
		MainActivity main = AppHarness.start(true);
		ShadowLog.stream = null;
		System.out.println("==== cities loaded at start (MyApp.allCityInfos) ====");
		for (com.dradelio.nextbus.db.CityInfo city : MyApp.allCityInfos) {
			System.out.println(city.getName() + " " + city.getYlzd2());
		}
		System.out.println("==== screen ====");
		View screen = main.getWindow().getDecorView();
		for (String text : AppHarness.texts(screen)) {
			System.out.println(text);
		}
		// Only the latest dialog is printed, and only when it is still open, such as the update
		// offer shown at start.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("==== dialog ====");
			for (String text : AppHarness.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
				System.out.println(text);
			}
		}
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		// A new bitmap is transparent; painting it white first makes areas the views leave
		// unpainted come out white in the PNG.
		canvas.drawColor(Color.WHITE);
		screen.draw(canvas);
		// The nextbus.screenshot property can choose the file; its parent folders are made first
		// so the output stream can open.
		File file = new File(System.getProperty("nextbus.screenshot", "target/nextbus-start.png")).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("==== screenshot: " + file + " ====");
	}
}
