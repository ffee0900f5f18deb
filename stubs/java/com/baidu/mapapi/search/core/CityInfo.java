// Stand-in for Baidu's search SDK city suggestion: a city where an ambiguous keyword has results.
package com.baidu.mapapi.search.core;

public class CityInfo {

	public String city;
}
