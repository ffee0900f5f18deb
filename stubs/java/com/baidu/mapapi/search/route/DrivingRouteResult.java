// Stand-in for Baidu's search SDK driving-route answer: the stand-in plans transit routes only, so
// none is ever produced.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
