/*
 * Installs itself as the process-wide default uncaught-exception handler: each crash is logged
 * with the thread name and package name, then passed to the handler that was default before. init
 * has to run before any crash, since uncaughtException reads the saved context.
 */
package com.dradelio.nextbus.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs any uncaught exception, then hands it on to the handler that was the default before.
 */
public class CatchHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CatchHandler";
	private static final CatchHandler instance = new CatchHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CatchHandler() {
	}

	public static CatchHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Skipping a repeated init keeps this handler from saving itself as the previous one,
		// which would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + thread.getName() + " (" + context.getPackageName() + ")", ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
