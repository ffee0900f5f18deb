package com.dradelio.nextbus.base;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Closes the activity on a fling that starts near the left edge and moves clearly to the right.
 */
public class BackGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final BaseActivity activity;

	public BackGestureListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The detector can deliver a fling without its starting event; with no start point there
		// is nothing to measure.
		if (e1 == null) {
			return false;
		}
		// Thresholds are in dp; at density 2 the edge zone is 100 px and the minimum travel 200
		// px.
		float density = activity.getResources().getDisplayMetrics().density;
		float dx = e2.getX() - e1.getX();
		float dy = Math.abs(e2.getY() - e1.getY());
		// starts within 50dp of the left edge, moves at least 100dp right, mostly sideways
		if (e1.getX() < 50 * density && dx > 100 * density && dx > 2 * dy) {
			activity.finish();
			return true;
		}
		return false;
	}
}
