/*
 * Binds a list of QueryInfo records to list rows, where each row is a line entry, a station entry
 * or a clear row, chosen by the record's attribute. The constructor and refreshAllItem copy the
 * given entries into the adapter's own list, and each refresh calls notifyDataSetChanged so the
 * list view redraws. getView inflates a row only when no recycled view is passed in, and keeps its
 * child views in a ViewHolder stored as the view's tag.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradelio.nextbus.R;
import com.dradelio.nextbus.db.QueryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询线路、站点的适配器
 */
public class QureyAdapter extends BaseAdapter {
	/**
	 * The adapter's own list; entries are added into it rather than keeping the caller's list
	 * object, so later changes to the caller's list do not reach the rows.
	 */
	List<QueryInfo> queryList = new ArrayList<QueryInfo>();
	LayoutInflater inflater = null;
	Activity activity;
	/**
	 * Row icons by kind: index 0 is used for line rows (attribute 0), index 1 for station rows.
	 */
	int[] flag = { R.drawable.big_bus2, R.drawable.big_station };

	public QureyAdapter(Activity activity, List<QueryInfo> queryList) {
		this.activity = activity;
		this.queryList.addAll(queryList);
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return queryList == null ? 0 : queryList.size();
	}

	@Override
	public QueryInfo getItem(int position) {
		// An empty list gives null here, and getView would then fail on query.getAttribute(), so
		// getView should only be called for positions below getCount().
		return queryList == null || queryList.size() == 0 ? null : queryList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the content with the entries of the given list; a null list just empties it. Either
	 * way the view is told to redraw.
	 */
	public void refreshAllItem(List<QueryInfo> list) {
		if (list != null && queryList != null) {
			this.queryList.clear();
			this.queryList.addAll(list);
		} else {
			this.queryList.clear();
		}

		notifyDataSetChanged();
	}

	public void RemoveAllItem() {
		for (int i = 0; i < queryList.size(); i++) {
			queryList.remove(i);
		}
		refreshAllItem(queryList);
	}

	/**
	 * Returns the internal list itself, so a caller that changes it must call refreshAllItem or
	 * notifyDataSetChanged for the rows to follow.
	 */
	public List<QueryInfo> getQueryList() {
		return queryList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.item_query_listview, null);
			mHolder = new ViewHolder();
			mHolder.info = (RelativeLayout) view.findViewById(R.id.info1);
			mHolder.flagIV = (ImageView) view.findViewById(R.id.flag_view);
			mHolder.mainTv = (TextView) view.findViewById(R.id.qurey_main);
			mHolder.auxiliaryTv = (TextView) view
					.findViewById(R.id.query_auxiliary);
			mHolder.clear = (RelativeLayout) view.findViewById(R.id.clearLayout);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// 恢复View的可见状态
		mHolder.info.setVisibility(View.VISIBLE);
		mHolder.clear.setVisibility(View.INVISIBLE);

		QueryInfo query = getItem(position);

		// Attribute 0 shows the line name with the station as its direction, attribute 2 shows
		// only the clear layout, and any other value shows the station name with the line name
		// below it.
		if (query.getAttribute() == 0) {
			mHolder.mainTv.setText(query.getLineName());
			mHolder.auxiliaryTv.setText(query.getStationName() + "方向");
			mHolder.flagIV.setImageResource(flag[0]);
		} else if (query.getAttribute() == 2) {
			// Text and icon are left as they were; INVISIBLE rather than GONE keeps the row's
			// height the same as a normal row.
			mHolder.info.setVisibility(View.INVISIBLE);
			mHolder.clear.setVisibility(View.VISIBLE);
		} else {
			mHolder.mainTv.setText(query.getStationName());
			mHolder.auxiliaryTv.setText(query.getLineName());
			mHolder.flagIV.setImageResource(flag[1]);
		}
		return view;
	}

	/**
	 * Caches the child views found at inflation so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView mainTv, auxiliaryTv;
		ImageView flagIV;
		RelativeLayout clear;
		RelativeLayout info;
	}
}
