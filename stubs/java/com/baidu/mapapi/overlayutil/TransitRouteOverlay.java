// Stand-in for the overlay helper of Baidu's map SDK samples (overlayutil) that shows a transit
// route: a marker for the route's start and one where each step ends (the empty step callers append
// has no end), titled with the node's name; zoomToSpan shows them all.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	private final List<Marker> markers = new ArrayList<Marker>();
	private TransitRouteLine route;

	public TransitRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(TransitRouteLine route) {
		this.route = route;
	}

	public void addToMap() {
		add(route.getStarting());
		for (TransitRouteLine.TransitStep step : route.getAllStep()) {
			if (step.getExit() != null) {
				add(step.getExit());
			}
		}
	}

	private void add(RouteNode node) {
		markers.add(map.addOverlay(new MarkerOptions().position(node.getLocation()).title(node.getTitle())));
	}

	public void zoomToSpan() {
		LatLngBounds.Builder box = new LatLngBounds.Builder();
		for (Marker marker : markers) {
			box.include(marker.getPosition());
		}
		map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(box.build()));
	}

	/** True (handled) for the route's own markers. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return markers.contains(marker);
	}
}
