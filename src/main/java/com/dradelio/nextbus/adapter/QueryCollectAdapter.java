/*
 * Adapts a list of saved QueryInfo records to list rows, each with a title, a second line and an
 * icon chosen by the record's attribute. The list is held by reference: refreshAllItem swaps in a
 * new list and redraws, RemoveAllItem empties the held list in place, and getQueryList returns
 * that same list.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.QueryInfo;

import java.util.List;

public class QueryCollectAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	List<QueryInfo> queryList;
	Activity activity;
	/**
	 * flag[0] marks a record with attribute 0, flag[1] any other attribute.
	 */
	int[] flag={R.drawable.big_bus2,R.drawable.big_station};

	public QueryCollectAdapter(Activity activity,List<QueryInfo> queryList) {
		this.activity=activity;
		this.queryList = queryList;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return queryList == null ? 0 : queryList.size();
	}

	@Override
	public QueryInfo getItem(int position) {
		// Null for a null or empty list; otherwise position must be within range.
		return (queryList == null || queryList.size() == 0) ? null : queryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 public void refreshAllItem(List<QueryInfo > myList) {
		 queryList =myList;
		   notifyDataSetChanged();
	 }

	 public void RemoveAllItem(){
		  // Clears the list object itself, so any caller holding the same reference sees it
		  // emptied too; the held list must be non-null.
		  queryList.clear();
		  refreshAllItem(queryList);
	 }
	 
	 public List<QueryInfo> getQueryList() {
		return queryList;
	 }

	static class ViewHolder {
		TextView lineName ;
		TextView startStation ;
		TextView endStation ;
		ImageView bus_view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_query_collect_listview, null);
			mHolder = new ViewHolder();
			
			mHolder.lineName = (TextView) convertView.findViewById(R.id.lineName);
			mHolder.startStation=(TextView) convertView.findViewById(R.id.startStation);
			mHolder.endStation = (TextView) convertView.findViewById(R.id.endStation);
			mHolder.bus_view = (ImageView) convertView.findViewById(R.id.bus_view);

			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		// endStation is hidden on every row, recycled ones included.
		mHolder.endStation.setVisibility(View.INVISIBLE);

		QueryInfo query=getItem(position);
		// Attribute 0 puts the line name on top and the station below; any other value swaps the
		// two fields and uses the station icon.
		if(query.getAttribute()==0){  //公交线路
			mHolder.lineName.setText(query.getLineName());  
			mHolder.startStation.setText(query.getStationName());
			mHolder.bus_view.setImageResource(flag[0]);
		}else{  //公交站台
			mHolder.lineName.setText(query.getStationName());  
			mHolder.startStation.setText(query.getLineName());  
			mHolder.bus_view.setImageResource(flag[1]);
		}

		return convertView;
	}


}
