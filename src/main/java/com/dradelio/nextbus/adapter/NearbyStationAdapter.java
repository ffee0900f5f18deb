/*
 * Shows a list of Baidu PoiInfo results as rows of name and address, and reuses row views through
 * a ViewHolder kept in each view's tag. refreshAllItem replaces the whole list and tells the
 * ListView to redraw.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dradelio.nextbus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby bus stops found by the POI search: each row shows the stop's name and address.
 */
public class NearbyStationAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before the first refresh.
	 */
	List<PoiInfo> poiList = new ArrayList<PoiInfo>();
	LayoutInflater inflater = null;
	Activity activity;

	public NearbyStationAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return poiList.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		return poiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the rows with a copy of data; null leaves no rows.
	 */
	public void refreshAllItem(List<PoiInfo> data) {
		// Building a fresh list means later changes to the caller's list do not alter the rows
		// shown.
		List<PoiInfo> newdatas = new ArrayList<PoiInfo>();
		if (data != null) {
			newdatas.addAll(data);
		}
		this.poiList = newdatas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder mHolder;
		if (v == null) {
			// With a null root, the row layout's own layout_ attributes are dropped and the
			// ListView supplies its defaults.
			v = inflater.inflate(R.layout.item_nearby_station, null);
			mHolder = new ViewHolder();
			mHolder.nameTv = (TextView) v.findViewById(R.id.nearby_name);
			mHolder.addressTv = (TextView) v.findViewById(R.id.info);
			v.setTag(mHolder);
		} else {
			// A recycled row already carries its holder in the tag, so the findViewById lookups
			// are not repeated.
			mHolder = (ViewHolder) v.getTag();
		}
		PoiInfo entity = getItem(position);
		mHolder.nameTv.setText(entity.name);
		mHolder.addressTv.setText(entity.address);
		return v;
	}

	static class ViewHolder {
		TextView nameTv;
		TextView addressTv;
	}
}
