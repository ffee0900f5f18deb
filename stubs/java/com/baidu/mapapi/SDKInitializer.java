// Stand-in for Baidu's map SDK initializer: there is no native engine to start, it only keeps the
// application context the SDK was started with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}
}
