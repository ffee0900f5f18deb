// Stand-in for Baidu's map SDK camera: the point at the middle of the map and the zoom level
// (3 to 19; at level z a pixel spans 2^(18 - z) metres of longitude at the equator).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
	private static final double METRES_PER_DEGREE = 111320;

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** Pixels per degree of longitude. */
	double scale() {
		return METRES_PER_DEGREE * Math.pow(2, zoom - 18);
	}

	static float zoomForScale(double scale) {
		return (float) (18 + Math.log(scale / METRES_PER_DEGREE) / Math.log(2));
	}
}
