// Stand-in for Baidu's search SDK walking-route answer: the stand-in plans transit routes only
// (their walking legs included), so none is ever produced.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
