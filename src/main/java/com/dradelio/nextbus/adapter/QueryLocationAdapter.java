/*
 * Shows map search results, held as PoiInfo items, as list rows with each place's name and
 * address. The list is kept by reference: refreshAllItem replaces it and redraws, RemoveAllItem
 * clears it in place, and getQueryList returns it.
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

import java.util.List;

public class QueryLocationAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	List<PoiInfo> PoiInfolist;
	Activity activity;

	public QueryLocationAdapter(Activity activity,List<PoiInfo> PoiInfolist) {
		this.activity=activity;
		this.PoiInfolist = PoiInfolist;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return PoiInfolist == null ? 0 : PoiInfolist.size();
	}

	@Override
	public PoiInfo getItem(int position) {
		// Null for a null or empty list; otherwise position must be within range.
		return (PoiInfolist == null || PoiInfolist.size() == 0) ? null : PoiInfolist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 public void refreshAllItem(List<PoiInfo > myList) {
		 PoiInfolist =myList;
		   notifyDataSetChanged();
	 }

	 public void RemoveAllItem(){
		  // Empties the shared list object, so a caller holding the same reference sees it
		  // cleared; the list must be non-null.
		  PoiInfolist.clear();
		  refreshAllItem(PoiInfolist);
	 }
	 
	 public List<PoiInfo> getQueryList() {
		return PoiInfolist;
	 }

	static class ViewHolder {
		TextView locationName ;
		TextView district;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_query_location, null);
			mHolder = new ViewHolder();
			
			mHolder.locationName = (TextView) convertView.findViewById(R.id.locationName);
			mHolder.district=(TextView) convertView.findViewById(R.id.district);

			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		
		PoiInfo mPoiInfo=getItem(position);
		// Both labels are set on every call, so a recycled row keeps nothing from the place it
		// showed before.
		mHolder.locationName.setText(mPoiInfo.name);  
		mHolder.district.setText(mPoiInfo.address);  

		return convertView;
	}


}
