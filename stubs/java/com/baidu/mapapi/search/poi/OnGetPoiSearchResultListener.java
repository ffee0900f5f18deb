// Stand-in for Baidu's search SDK POI listener: receives a PoiSearch's answers on the main thread.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
