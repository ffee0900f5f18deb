// Stand-in for Baidu's map SDK map controller: holds the camera (MapStatus, Beijing at level 12 until
// moved), the markers, the info window (the title of the marker last tapped) and the listeners of
// its MapView. The base map's places are those of busdata.json (see BusData). A tap on a marker goes
// to the marker listener, on a place to onMapPoiClick, elsewhere to onMapClick with its coordinates.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.BusData;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	final List<Marker> markers = new ArrayList<Marker>();
	final List<PoiInfo> places = BusData.places();
	Marker infoWindow;
	private OnMapClickListener clickListener;
	private OnMarkerClickListener markerListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
		List<Marker> in = new ArrayList<Marker>();
		for (Marker marker : markers) {
			if (bounds.contains(marker.getPosition())) {
				in.add(marker);
			}
		}
		return in;
	}

	public void clear() {
		markers.clear();
		infoWindow = null;
		view.invalidate();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.invalidate();
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.apply(status, view.mapWidth(), view.mapHeight());
		view.invalidate();
	}

	/** Moves at once: the stand-in does not animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** Screen x and y of the point. */
	float[] toScreen(LatLng point) {
		double scale = status.scale();
		return new float[] {
				(float) (view.mapWidth() / 2.0 + (point.longitude - status.target.longitude) * scale),
				(float) (view.mapHeight() / 2.0 - (point.latitude - status.target.latitude) * scale
						/ Math.cos(Math.toRadians(status.target.latitude))) };
	}

	void tap(float x, float y, float reach) {
		for (Marker marker : markers) {
			if (near(marker.getPosition(), x, y, reach)) {
				infoWindow = marker;
				view.invalidate();
				if (markerListener != null) {
					markerListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (clickListener == null) {
			return;
		}
		for (PoiInfo place : places) {
			if (near(place.location, x, y, reach)) {
				clickListener.onMapPoiClick(new MapPoi(place.name, place.location));
				return;
			}
		}
		double scale = status.scale();
		clickListener.onMapClick(new LatLng(status.target.latitude - (y - view.mapHeight() / 2.0) / scale
				* Math.cos(Math.toRadians(status.target.latitude)),
				status.target.longitude + (x - view.mapWidth() / 2.0) / scale));
	}

	private boolean near(LatLng point, float x, float y, float reach) {
		float[] at = toScreen(point);
		return Math.hypot(at[0] - x, at[1] - y) <= reach;
	}
}
