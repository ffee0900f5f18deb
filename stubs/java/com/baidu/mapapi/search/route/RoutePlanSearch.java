// Stand-in for Baidu's search SDK route planner: plans transit routes between two points from
// busdata.json (see BusData) and answers the listener on the main thread. An end given by name is
// the first place of its city (of any city when none is given) whose name holds it. It always
// offers walking the whole way; and when the bus stops of the option's city nearest the two ends
// differ and lie in that order on one direction of a line, a route per such line: walk to the
// stop, ride, walk on. Distances are great-circle metres, walks take WALK_SPEED, rides busdata's
// minutesPerStop a stop.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoutePlanSearch {

	/** Metres a second. */
	private static final double WALK_SPEED = 1.2;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Only drops the listener; there are no SDK resources to free, and an answer already posted
	 * still goes to the listener that transitSearch captured.
	 */
	public void destroy() {
		listener = null;
	}

	/**
	 * Plans synchronously on the calling thread and only posts the answer to the main thread,
	 * whereas Baidu's SDK sends the request to its servers and returns at once.
	 */
	public void transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = plan(option);
		final OnGetRoutePlanResultListener to = listener;
		main.post(() -> to.onGetTransitRouteResult(result));
	}

	private static TransitRouteResult plan(TransitRoutePlanOption option) {
		LatLng from = locate(option.from);
		LatLng to = locate(option.to);
		if (from == null || to == null || (from.latitude == to.latitude && from.longitude == to.longitude)) {
			return new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		RouteNode start = new RouteNode("起点", from);
		RouteNode end = new RouteNode("终点", to);
		List<TransitRouteLine> routes = new ArrayList<TransitRouteLine>();
		List<TransitStep> walk = new ArrayList<TransitStep>();
		walk.add(walk(start, end));
		routes.add(new TransitRouteLine("步行", start, end, walk));
		try {
			routes.addAll(busRoutes(option.city, start, end));
		} catch (JSONException e) {
			throw new IllegalStateException("busdata.json", e);
		}
		Comparator<TransitRouteLine> order = Comparator.comparingInt(TransitRouteLine::getDuration);
		if (option.policy == TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST) {
			order = Comparator.comparingInt(RoutePlanSearch::walked).thenComparing(order);
		} else if (option.policy == TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST) {
			order = Comparator.comparingInt(RoutePlanSearch::rides).thenComparing(order);
		}
		routes.sort(order);
		return new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR, routes);
	}

	private static List<TransitRouteLine> busRoutes(String city, RouteNode start, RouteNode end)
			throws JSONException {
		Map<String, PoiInfo> stops = new HashMap<String, PoiInfo>();
		for (PoiInfo place : BusData.places()) {
			if (place.name.endsWith("公交站") && place.city.equals(city)) {
				stops.put(place.name, place);
			}
		}
		List<TransitRouteLine> routes = new ArrayList<TransitRouteLine>();
		PoiInfo on = nearest(stops, start.getLocation());
		PoiInfo off = nearest(stops, end.getLocation());
		if (on == off) {
			return routes;
		}
		JSONObject data = BusData.get();
		JSONArray lines = data.getJSONArray("lines");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONObject directions = line.getJSONObject("stations");
			for (Iterator<String> d = directions.keys(); d.hasNext();) {
				List<String> names = new ArrayList<String>();
				JSONArray stations = directions.getJSONArray(d.next());
				for (int j = 0; j < stations.length(); j++) {
					names.add(stations.getString(j));
				}
				int a = names.indexOf(on.name), b = names.indexOf(off.name);
				if (a < 0 || b <= a) {
					continue;
				}
				int metres = 0;
				for (int j = a; j < b; j++) {
					metres += (int) Math.round(DistanceUtil.getDistance(stops.get(names.get(j)).location,
							stops.get(names.get(j + 1)).location));
				}
				RouteNode in = new RouteNode(on.name, on.location);
				RouteNode out = new RouteNode(off.name, off.location);
				String lineName = line.getString("lineName");
				List<TransitStep> steps = new ArrayList<TransitStep>();
				addWalk(steps, start, in);
				steps.add(new TransitStep(TransitRouteStepType.BUSLINE,
						"乘坐" + lineName + ",经过" + (b - a) + "站,到达" + off.name, in, out, metres,
						(b - a) * data.getInt("minutesPerStop") * 60,
						new VehicleInfo(String.valueOf(line.getInt("id")), lineName, b - a,
								Integer.parseInt(line.getString("ticketPrice").replaceAll("\\D", "")))));
				addWalk(steps, out, end);
				routes.add(new TransitRouteLine(lineName, start, end, steps));
			}
		}
		return routes;
	}

	private static LatLng locate(PlanNode node) {
		if (node == null || node.location != null || node.name == null) {
			return node == null ? null : node.location;
		}
		for (PoiInfo place : BusData.places()) {
			if ((node.city == null || place.city.equals(node.city)) && place.name.contains(node.name)) {
				return place.location;
			}
		}
		return null;
	}

	private static PoiInfo nearest(Map<String, PoiInfo> stops, LatLng point) {
		PoiInfo best = null;
		for (PoiInfo stop : stops.values()) {
			if (best == null || DistanceUtil.getDistance(point, stop.location)
					< DistanceUtil.getDistance(point, best.location)) {
				best = stop;
			}
		}
		return best;
	}

	/** Adds the walk unless the two nodes are less than a metre apart. */
	private static void addWalk(List<TransitStep> steps, RouteNode from, RouteNode to) {
		TransitStep walk = walk(from, to);
		if (walk.distance > 0) {
			steps.add(walk);
		}
	}

	private static TransitStep walk(RouteNode from, RouteNode to) {
		int metres = (int) Math.round(DistanceUtil.getDistance(from.getLocation(), to.getLocation()));
		return new TransitStep(TransitRouteStepType.WAKLING, "步行" + metres + "米,到达" + to.getTitle(),
				from, to, metres, (int) Math.round(metres / WALK_SPEED), null);
	}

	private static int walked(TransitRouteLine route) {
		int metres = 0;
		for (TransitStep step : route.getAllStep()) {
			if (step.type == TransitRouteStepType.WAKLING) {
				metres += step.distance;
			}
		}
		return metres;
	}

	private static int rides(TransitRouteLine route) {
		int rides = 0;
		for (TransitStep step : route.getAllStep()) {
			if (step.type == TransitRouteStepType.BUSLINE) {
				rides++;
			}
		}
		return rides;
	}
}
