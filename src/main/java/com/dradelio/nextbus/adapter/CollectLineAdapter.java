/*
 * Backs a list of saved lines. Each row shows the station, the end station after the "开往 " prefix,
 * the line name, and a to-stop text that reads "刷新中..." until a value is known. Callers replace
 * the data through refreshItem or drop one entry through RemoveItem, and both end in
 * notifyDataSetChanged. getLineList hands back the live list.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.LineInfo;

import java.util.ArrayList;
import java.util.List;

public class CollectLineAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	/**
	 * May become null after refreshItem(null); every reader checks for that, and getCount then
	 * reports zero.
	 */
	List<LineInfo> LineList = new ArrayList<LineInfo>();
	LayoutInflater inflater = null;
	Activity activity;

	/**
	 * Copies the given rows, so the caller's list stays separate from the adapter's.
	 */
	public CollectLineAdapter(Activity activity, List<LineInfo> data) {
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
	 * Removes only the first entry whose line id matches, then passes the shortened list to
	 * refreshItem, which copies it and redraws. The break also stops the loop from walking on over
	 * the replaced list. Nothing happens when no id matches or the list is null.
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
			v = inflater.inflate(R.layout.item_collect_listview, null);
			mHolder = new ViewHolder();
			mHolder.endTv = (TextView) v.findViewById(R.id.collect_line_end);
			mHolder.lineNameTv = (TextView) v.findViewById(R.id.collect_line_name);
			mHolder.stationName = (TextView) v.findViewById(R.id.collect_station);
			mHolder.toStopInfo = (TextView) v.findViewById(R.id.toStopInfo);
			mHolder.notification = (LinearLayout) v.findViewById(R.id.notification);
			v.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) v.getTag();
		}
		LineInfo entity = getItem(position);
		// The notification area is hidden on every bind, whatever the layout or a recycled row had
		// set.
		mHolder.notification.setVisibility(View.GONE);
		mHolder.stationName.setText(entity.getStation());
		mHolder.endTv.setText("开往 " + entity.getEndStation());
        mHolder.lineNameTv.setText(entity.getLineName());
        if(entity.getToStop() != null){
        	mHolder.toStopInfo.setText(entity.getToStop());
        } else {
        	mHolder.toStopInfo.setVisibility(View.VISIBLE);
        	mHolder.toStopInfo.setText("刷新中...");
        }
		return v;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	static class ViewHolder {
		TextView lineNameTv;
		TextView endTv;
		TextView stationName;
		TextView toStopInfo;
		LinearLayout notification;
	}

}
