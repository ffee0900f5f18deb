// Stand-in for Baidu's map SDK camera change: a new middle point, a new zoom, or a box to show whole.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	/** The status after this change on a map of the given size; a box fills at most 80% of it. */
	MapStatus apply(MapStatus now, int width, int height) {
		if (bounds != null) {
			LatLng middle = bounds.getCenter();
			double lon = bounds.northeast.longitude - bounds.southwest.longitude;
			double lat = (bounds.northeast.latitude - bounds.southwest.latitude)
					/ Math.cos(Math.toRadians(middle.latitude));
			return new MapStatus(middle, MapStatus.zoomForScale(0.8 * Math.min(width / lon, height / lat)));
		}
		return new MapStatus(target != null ? target : now.target, Float.isNaN(zoom) ? now.zoom : zoom);
	}
}
