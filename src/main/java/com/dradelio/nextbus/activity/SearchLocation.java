/*
 * Searches places in the current city as the user types and returns the tapped one by broadcast,
 * not as an activity result. Each edit of the field starts a new city POI search. Replies land in
 * onGetPoiResult, which either replaces the list or shows the not-found text. The action string
 * and the extras point, poiInfoName, lat and lon must match whatever receiver listens for that
 * action.
 */
package com.dradelio.nextbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mobstat.StatService;
import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.R;
import com.dradelio.nextbus.adapter.QueryLocationAdapter;
import com.dradelio.nextbus.base.BaseActivity;
import com.dradelio.nextbus.utils.Utils;

/**
 * 换乘的起点/终点搜索：在当前城市中按输入的文字搜索地点，选中的地点连同"point"（1 起点，2 终点）
 * 广播给TransferActivity后关闭。
 */
public class SearchLocation extends BaseActivity implements OnGetPoiSearchResultListener {

	private EditText filter_edit;
	private ListView queryList;
	private TextView query_no_find;
	private QueryLocationAdapter mAdapter;
	private PoiSearch mPoiSearch;
	/**
	 * Which end is being chosen, copied from the launching intent; it is 0 when the extra is
	 * absent.
	 */
	private int point;
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_location);
		point = getIntent().getIntExtra("point", 0);
		// 首次启动未选城市时按秦皇岛搜索，同TransferSelectActivity
		city = Utils.isNullOrEmpty(MyApp.currentCityInfo.getName()) ? "秦皇岛" : MyApp.currentCityInfo.getName();
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

		filter_edit = (EditText) findViewById(R.id.filter_edit);
		queryList = (ListView) findViewById(R.id.queryList);
		query_no_find = (TextView) findViewById(R.id.query_no_find);
		mAdapter = new QueryLocationAdapter(this, null);
		queryList.setAdapter(mAdapter);

		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString().trim();
				// An empty or all-space field clears the list and hides the not-found text without
				// running a search.
				if (keyword.equals("")) {
					mAdapter.refreshAllItem(null);
					query_no_find.setVisibility(View.INVISIBLE);
				} else {
					// A search starts on every change to the text. Each reply replaces the whole
					// list, so the reply that arrives last decides what is shown.
					mPoiSearch.searchInCity(new PoiCitySearchOption()
							.city(city).keyword(keyword));
				}
			}
		});

		queryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's current rows, which are the rows the user
				// sees.
				PoiInfo info = mAdapter.getItem(position);
				Intent intent = new Intent("com.dradelio.nextbus.activity.TransferActivity.broadcast");
				intent.putExtra("point", point);
				intent.putExtra("poiInfoName", info.name);
				// Coordinates go out as strings, in the same form as ChoseActivity's result.
				intent.putExtra("lat", String.valueOf(info.location.latitude));
				intent.putExtra("lon", String.valueOf(info.location.longitude));
				sendBroadcast(intent);
				// Closes right after sending; no reply to the broadcast is awaited.
				finish();
			}
		});
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Any error empties the list and makes the not-found text visible; a success hides that
		// text again.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mAdapter.refreshAllItem(result.getAllPoi());
			query_no_find.setVisibility(View.INVISIBLE);
		} else {
			mAdapter.refreshAllItem(null);
			query_no_find.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// 此页面只做城市内搜索，不请求地点详情
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
