/*
 * Feeds a list view with SortModel rows, each showing a name and a destination. refresh swaps the
 * backing list and notifies the view, which then calls getCount, getItem and getView again.
 * getView reuses recycled rows through a ViewHolder tag.
 */
package com.dradelio.nextbus.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradelio.nextbus.R;
import com.dradelio.nextbus.line.SortModel;

import java.util.ArrayList;
import java.util.List;

public class AllLineAdapter extends BaseAdapter {

	private List<SortModel> list = new ArrayList<SortModel>();
	LayoutInflater inflater = null;
	Activity activity;

	public AllLineAdapter(Activity activity, List<SortModel> list) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public SortModel getItem(int position) {
		return list == null || list.size() == 0 ? null : list.get(position); 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Non-null data is copied into a new list, so later edits by the caller don't reach the
	 * adapter. Null empties the current list in place, which also empties the caller's list if it
	 * is still the one given to the constructor.
	 */
	public void refresh(List<SortModel> data) {
		if(data != null){
			List<SortModel> newdatas = new ArrayList<SortModel>();
			newdatas.addAll(data);
			this.list = newdatas;
		}else if (this.list != null){
			this.list.clear(); 
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder mHolder;
		if (v == null) {
			v = inflater.inflate(R.layout.item_all_line, null);
			mHolder = new ViewHolder();
			mHolder.line_num = (TextView) v.findViewById(R.id.line_num);
			mHolder.line_end = (TextView) v.findViewById(R.id.line_end);
			v.setTag(mHolder); 
		} else {
			mHolder = (ViewHolder) v.getTag();
		}
		SortModel entity = getItem(position);
		// Appending an empty string turns the value into text, so a null value shows as "null".
		mHolder.line_num.setText(entity.getName() + "");
		mHolder.line_end.setText(entity.getDestination() + "");
		return v;
	}

	static class ViewHolder {
		TextView line_num;
		TextView line_end; 
	}  
}
