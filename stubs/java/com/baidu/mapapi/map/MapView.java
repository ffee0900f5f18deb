// Stand-in for Baidu's map SDK map view (inflatable as com.baidu.mapapi.map.MapView): no tiles are
// rendered; it draws a plain ground, the base map's places as small grey dots with their names, the
// markers as blue dots with their titles and the info window as a white box, and passes taps to its
// BaiduMap. While paused (onPause until onResume) it draws the ground only; onDestroy clears the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.search.core.PoiInfo;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp = getResources().getDisplayMetrics().density;
	private boolean paused;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		map.clear();
	}

	/** The view's size, or the screen's before the first layout. */
	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
		if (paused) {
			return;
		}
		paint.setTextSize(11 * dp);
		for (PoiInfo place : map.places) {
			float[] at = map.toScreen(place.location);
			paint.setColor(Color.GRAY);
			canvas.drawCircle(at[0], at[1], 3 * dp, paint);
			canvas.drawText(place.name, at[0] + 5 * dp, at[1] + 4 * dp, paint);
		}
		paint.setTextSize(13 * dp);
		for (Marker marker : map.markers) {
			float[] at = map.toScreen(marker.getPosition());
			paint.setColor(Color.rgb(0x16, 0x77, 0xC9));
			canvas.drawCircle(at[0], at[1], 7 * dp, paint);
			paint.setColor(Color.rgb(0x33, 0x33, 0x33));
			canvas.drawText(marker.getTitle(), at[0] + 9 * dp, at[1] - 9 * dp, paint);
		}
		if (map.infoWindow != null) {
			float[] at = map.toScreen(map.infoWindow.getPosition());
			float width = paint.measureText(map.infoWindow.getTitle());
			paint.setColor(Color.WHITE);
			canvas.drawRect(at[0] - width / 2 - 6 * dp, at[1] - 40 * dp, at[0] + width / 2 + 6 * dp,
					at[1] - 14 * dp, paint);
			paint.setColor(Color.rgb(0x33, 0x33, 0x33));
			canvas.drawText(map.infoWindow.getTitle(), at[0] - width / 2, at[1] - 22 * dp, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.tap(event.getX(), event.getY(), 16 * dp);
			performClick();
		}
		return true;
	}
}
