// Stand-in for Baidu's search SDK transit-route answer: the routes planned, in the policy's order.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {

	private final List<TransitRouteLine> routes;

	TransitRouteResult(ERRORNO error, List<TransitRouteLine> routes) {
		this.error = error;
		this.routes = routes;
	}

	public List<TransitRouteLine> getRouteLines() {
		return routes;
	}
}
