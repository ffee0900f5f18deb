/*
 * Backs a list of nearby lines, each row showing the end station, the line name, and either a
 * to-stop text or a notification area. Its data handling matches the saved-line adapter:
 * refreshItem copies or nulls the list, and RemoveItem drops the first entry with a matching line
 * id. Each ends in notifyDataSetChanged, so getView runs again.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class NearbyStatusAdapter extends BaseAdapter {

	/**
	 * Set to null by refreshItem(null); getCount then returns zero and RemoveItem does nothing.
	 */
	List<LineInfo> LineList = new ArrayList<LineInfo>();
	LayoutInflater inflater = null;
	Activity activity;

	public NearbyStatusAdapter(Activity activity, List<LineInfo> data) {
		this.activity = activity;
		if (data != null) {
			LineList.addAll(data);
		}
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return LineList == null ? 0 : LineList.size();
	}

	@Override
	public LineInfo getItem(int position) {
		return LineList == null || LineList.size() == 0 ? null : LineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refreshItem(List<LineInfo> data) {
		if (data != null) {
			List<LineInfo> newdatas = new ArrayList<LineInfo>();
			newdatas.addAll(data);
			this.LineList = newdatas;
		} else {
			this.LineList = null;
		}
		notifyDataSetChanged();
	}

	/**
	 * Only the first match is removed; after the removal the list is handed to refreshItem, which
	 * copies it and redraws.
	 */
	public void RemoveItem(LineInfo item) {
		for (int i = 0; LineList != null && i < LineList.size(); i++) {
			if (LineList.get(i).getLineId() == item.getLineId()) {
				this.LineList.remove(i);
				refreshItem(LineList);
				break;
			}
		}
	}

	public List<LineInfo> getLineList() {
		return this.LineList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder mHolder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_nearby_status, null);
			mHolder = new ViewHolder();
			mHolder.endTv = (TextView) v.findViewById(R.id.nearby_line_end);
			mHolder.lineNameTv = (TextView) v.findViewById(R.id.nearby_line_name);
			mHolder.toStopInfo = (TextView) v.findViewById(R.id.toStopInfo);
			mHolder.notification = (LinearLayout) v.findViewById(R.id.notification);
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) v.getTag();
		}
		LineInfo entity = getItem(position);
		// Recycled rows keep the visibility from their last item, so each bind first hides the
		// notification, and every branch below sets the to-stop text's visibility again.
		mHolder.notification.setVisibility(View.GONE);
		mHolder.endTv.setText("开往 " + entity.getEndStation());
        mHolder.lineNameTv.setText(entity.getLineName());
        if(entity.getToStop() != null){
        	// An exact match on "即将到达" swaps the to-stop text for the notification area. Any other
        	// text is shown as is, and a missing value shows "刷新中...".
        	if(entity.getToStop().equals("即将到达")){
        		mHolder.toStopInfo.setVisibility(View.GONE);
        		mHolder.notification.setVisibility(View.VISIBLE); 
        	} else {
        		mHolder.toStopInfo.setVisibility(View.VISIBLE);
        		mHolder.toStopInfo.setText(entity.getToStop());
        	} 
        } else {
        	mHolder.toStopInfo.setVisibility(View.VISIBLE);
        	mHolder.toStopInfo.setText("刷新中...");
        }
		return v;
	}

	static class ViewHolder {
		TextView lineNameTv;
		TextView endTv;
		TextView toStopInfo;
		LinearLayout notification; 
	}

}
