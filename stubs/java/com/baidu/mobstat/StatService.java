// Stand-in for Baidu's statistics service (mobstat): nothing is sent anywhere, it adds up in memory
// how long each page (activity class) was shown between onResume and onPause.
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class StatService {

	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();
	private static final Map<String, Long> shownMillis = new HashMap<String, Long>();

	public static synchronized void onResume(Context context) {
		resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		long now = SystemClock.elapsedRealtime();
		Long from = resumedAt.remove(page);
		shownMillis.merge(page, now - (from == null ? now : from), Long::sum);
	}
}
