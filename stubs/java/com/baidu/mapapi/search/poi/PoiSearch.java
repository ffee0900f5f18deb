// Stand-in for Baidu's search SDK POI search: searches the places of busdata.json (see BusData)
// and answers the listener on the main thread, the way the SDK calls back.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.BusData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

	private static final int PAGE_CAPACITY = 10;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/** Page pageNum of the places within the radius whose name holds the keyword, nearest first. */
	public void searchNearby(final PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : BusData.places()) {
			if (place.name.contains(option.keyword)
					&& DistanceUtil.getDistance(option.location, place.location) <= option.radius) {
				found.add(place);
			}
		}
		found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(option.location, p.location)));
		int from = Math.min(option.pageNum * PAGE_CAPACITY, found.size());
		answer(new PoiResult(SearchResult.ERRORNO.NO_ERROR,
				new ArrayList<PoiInfo>(found.subList(from, Math.min(from + PAGE_CAPACITY, found.size())))));
	}

	/** The places of the city whose name holds the keyword, in data order; RESULT_NOT_FOUND if none. */
	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : BusData.places()) {
			if (place.name.contains(option.keyword) && place.city.equals(option.city)) {
				found.add(place);
			}
		}
		answer(new PoiResult(found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
				: SearchResult.ERRORNO.NO_ERROR, found));
	}

	private void answer(final PoiResult result) {
		final OnGetPoiSearchResultListener to = listener;
		main.post(() -> to.onGetPoiResult(result));
	}
}
