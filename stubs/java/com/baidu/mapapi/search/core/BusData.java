// Not a Baidu class: the Baidu stand-ins' shared reading of the classpath data busdata.json, the
// same data the bus company's server replacement serves. Its "places" are what the POI search,
// the route planner and the map know; the bus stops are the places whose name ends in 公交站.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusData {

	private static JSONObject data;

	public static synchronized JSONObject get() {
		if (data == null) {
			InputStream in = BusData.class.getClassLoader().getResourceAsStream("busdata.json");
			try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				data = new JSONObject(s.next());
			} catch (JSONException e) {
				throw new IllegalStateException("busdata.json", e);
			}
		}
		return data;
	}

	/** All places, each with its city's name. */
	public static List<PoiInfo> places() {
		try {
			Map<Integer, String> cities = new HashMap<Integer, String>();
			JSONArray c = get().getJSONArray("cities");
			for (int i = 0; i < c.length(); i++) {
				cities.put(c.getJSONObject(i).getInt("codeValue"), c.getJSONObject(i).getString("name"));
			}
			List<PoiInfo> places = new ArrayList<PoiInfo>();
			JSONArray p = get().getJSONArray("places");
			for (int i = 0; i < p.length(); i++) {
				JSONObject o = p.getJSONObject(i);
				PoiInfo info = new PoiInfo();
				info.name = o.getString("name");
				info.address = o.getString("address");
				info.city = cities.get(o.getInt("cityId"));
				info.location = new LatLng(o.getDouble("lat"), o.getDouble("lon"));
				places.add(info);
			}
			return places;
		} catch (JSONException e) {
			throw new IllegalStateException("busdata.json", e);
		}
	}
}
