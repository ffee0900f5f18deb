// Stand-in for Baidu's search SDK place: one place of busdata.json (see BusData).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	/** Name of the place's city. */
	public String city;
	public LatLng location;
}
